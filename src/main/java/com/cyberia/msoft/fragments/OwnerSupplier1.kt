/*
 * Defers to the wrapped producer, calling it anew on each invoke.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.ViewModelStoreOwner

class OwnerSupplier1(private val ownerProducer: Function0<ViewModelStoreOwner>) :
    Function0<ViewModelStoreOwner> {
    override fun invoke() = ownerProducer()
}
