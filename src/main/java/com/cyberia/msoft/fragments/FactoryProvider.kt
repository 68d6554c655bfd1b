/*
 * Picks the ViewModelProvider.Factory for a fragment's ViewModel: the resolved owner's default
 * factory when the owner offers one, otherwise the fragment's own default factory.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

public class FactoryProvider(private val fragment: Fragment, private val ownerLazy: Lazy<ViewModelStoreOwner>) : Function0<ViewModelProvider.Factory> {
    /**
     * Reading ownerLazy.value resolves the owner on the first call. An owner that does not
     * implement HasDefaultViewModelProviderFactory, or that gives null, falls through to the
     * fragment's factory.
     */
    public override operator fun invoke(): ViewModelProvider.Factory {
        val owner: ViewModelStoreOwner = this.ownerLazy.value
        val defaultFactory: HasDefaultViewModelProviderFactory? = owner as? HasDefaultViewModelProviderFactory
        if (defaultFactory != null) {
            val result: ViewModelProvider.Factory? = defaultFactory.defaultViewModelProviderFactory
            if (result != null) {
                return result
            }
        }
        var factory: ViewModelProvider.Factory = this.fragment.defaultViewModelProviderFactory
        return factory
    }
}
