/*
 * Chooses the ViewModelProvider.Factory for a view model, taking the store owner's default factory
 * when it offers one, otherwise the fragment's.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class FactoryProviderAlt(private val fragment: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>): Function0<ViewModelProvider.Factory> {
    /**
     * An owner without default factory support maps to null, so the elvis falls back to the
     * fragment.
     */
    override fun invoke() =
        ownerDelegate.value.let { owner -> if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelProviderFactory else null }
            ?: fragment.defaultViewModelProviderFactory
}
