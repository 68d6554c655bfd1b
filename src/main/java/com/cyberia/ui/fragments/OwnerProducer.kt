/*
 * Casts whatever the wrapped producer returns to ViewModelStoreOwner. Any other object throws
 * ClassCastException when invoked.
 */
package com.cyberia.ui.fragments

import androidx.lifecycle.ViewModelStoreOwner

class OwnerProducer(private val ownerProducer: () -> Any) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer() as ViewModelStoreOwner
    }
}
