/*
 * Chooses the ViewModelProvider.Factory for a ViewModel: the lazily resolved owner's default
 * factory when it has one, otherwise the fragment's own default factory.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryLambda5(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {


        // The Lazy resolves the owner on first read and returns that same owner afterwards.
        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory)
            owner.defaultViewModelProviderFactory else fragment.defaultViewModelProviderFactory

    }
}
