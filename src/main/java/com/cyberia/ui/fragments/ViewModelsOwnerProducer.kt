/*
 * Wraps an owner producer as a class so it can be passed where a ViewModelStoreOwner lambda is
 * expected.
 */
package com.cyberia.ui.fragments

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelsOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    /**
     * Calls the producer on every invoke; the result is not cached.
     */
    override operator fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke()
    }
}
