/*
 * Chooses the ViewModel factory: the owner's default factory when the owner provides one,
 * otherwise the fragment's own default factory.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelFactoryProvider(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
    ) : Function0<ViewModelProvider.Factory> {

        /**
         * Reading ownerDelegate.value forces the lazy owner, so it is resolved on the first call,
         * not at construction.
         */
        override fun invoke(): ViewModelProvider.Factory = (ownerDelegate.value as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
