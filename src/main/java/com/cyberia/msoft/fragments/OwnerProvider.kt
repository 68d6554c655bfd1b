/*
 * Adapts a producer lambda into a Function0 class, calling the producer on every invoke.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.ViewModelStoreOwner

class OwnerProvider(private val ownerProducer: () -> ViewModelStoreOwner) : Function0<ViewModelStoreOwner> {
    override fun invoke() = ownerProducer.invoke()
}
