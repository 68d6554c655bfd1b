/*
 * Chooses the factory for a ViewModel lookup by preferring the owner's default factory and falling
 * back to the fragment's default factory.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class ViewModelFactorySupplierFallback(private val fragment: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : Lambda<Factory>(0), Function0<Factory> {
    /**
     * Only owners that implement HasDefaultViewModelProviderFactory supply a factory here; any
     * other owner leads to the fragment's factory.
     */
    override fun invoke(): Factory =
        (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}
