/*
 * Chooses the ViewModelProvider.Factory for a ViewModel lookup: the resolved owner's default
 * factory when it offers one, else the fragment's own default factory.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy
import kotlin.jvm.functions.Function0

class FactoryGetter(private val fragment: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        val ownerValue: ViewModelStoreOwner = ownerDelegate.value
        // An owner that is only a ViewModelStoreOwner has no default factory, so the fragment's is
        // used.
        return if (ownerValue is HasDefaultViewModelProviderFactory) ownerValue.defaultViewModelProviderFactory else fragment.defaultViewModelProviderFactory
    }
}
