/*
 * Picks the ViewModel factory: the lazily resolved owner's default factory if the owner has one,
 * otherwise the fragment's own default factory.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class ViewModelFactorySupplier(private val fragment: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    Lambda<Factory>(0), Function0<Factory> {
    /**
     * The as? cast yields null for owners without a default factory, and that null triggers the
     * fragment fallback.
     */
    override fun invoke(): Factory =
        (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}
