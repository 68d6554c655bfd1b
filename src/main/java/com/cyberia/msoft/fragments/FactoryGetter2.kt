/*
 * Yields the factory for creating a ViewModel, preferring the default factory of the lazily
 * resolved owner over the fragment's.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy
import kotlin.jvm.functions.Function0

class FactoryGetter2(private val fragment: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        val ownerValue: ViewModelStoreOwner = ownerDelegate.value
        // Owners without HasDefaultViewModelProviderFactory fall back to the fragment's default
        // factory.
        return if (ownerValue is HasDefaultViewModelProviderFactory) ownerValue.defaultViewModelProviderFactory else fragment.defaultViewModelProviderFactory
    }
}
