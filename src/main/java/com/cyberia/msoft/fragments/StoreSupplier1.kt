/*
 * Gives the ViewModelStore of the lazily resolved owner; the first invoke forces the Lazy, and
 * later calls reuse that owner.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class StoreSupplier1(private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    Function0<ViewModelStore> {
    override fun invoke() = ownerDelegate.value.viewModelStore
}
