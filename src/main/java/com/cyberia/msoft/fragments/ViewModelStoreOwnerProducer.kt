/*
 * Casts each result of the producer to ViewModelStoreOwner; any other result throws
 * ClassCastException.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreOwnerProducer(
    private val ownerProducer: () -> Any
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer() as ViewModelStoreOwner
    }
}
