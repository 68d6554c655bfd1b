/*
 * Picks the ViewModelProvider.Factory for a ViewModel lookup from a lazily resolved owner, with
 * the fragment's factory as the fallback.
 */
package com.cyberia.ui.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelsFactoryProducer(private val thisViewModels: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    /**
     * Prefer the owner's own default factory, and fall back to the fragment's when the owner
     * doesn't provide one.
     */
    override operator fun invoke(): ViewModelProvider.Factory {
        // Reading the lazy value resolves the owner on the first call and reuses it afterwards.
        val owner = ownerDelegate.value
        var factory : ViewModelProvider.Factory?
        if (owner is HasDefaultViewModelProviderFactory) {
            factory = owner.defaultViewModelProviderFactory
            if (factory != null) {
                return factory
            }
        }
        // Reached when the owner has no default factory, for example a plain ViewModelStoreOwner.
        factory = thisViewModels.defaultViewModelProviderFactory
        return factory
    }
}
