package com.cyberia.msoft.fragments

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Calls the producer on every invoke and never caches the result.
 */
public class StoreOwnerSupplier(private val ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStoreOwner> {
    public override operator fun invoke(): ViewModelStoreOwner {
        return this.ownerProducer.invoke()
    }
}
