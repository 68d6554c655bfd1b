/*
 * Hands out the ViewModelStore of a lazily resolved owner, so ViewModels are kept in that owner's
 * store.
 */
package com.cyberia.ui.fragments

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelsStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    /**
     * The first call resolves the lazy owner; later calls reuse that same owner.
     */
    override operator fun invoke() = ownerDelegate.value.viewModelStore
}
