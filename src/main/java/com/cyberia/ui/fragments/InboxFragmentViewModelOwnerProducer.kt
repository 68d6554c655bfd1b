package com.cyberia.ui.fragments

import androidx.lifecycle.ViewModelStoreOwner

// supplies the ViewModelStoreOwner produced by the given owner producer
private class InboxFragmentViewModelOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : Function0<ViewModelStoreOwner> {
    /**
     * Invokes the producer on every call and does not cache the resulting owner.
     */
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
