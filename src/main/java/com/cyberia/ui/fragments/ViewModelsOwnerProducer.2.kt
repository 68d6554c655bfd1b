package com.cyberia.ui.fragments

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelsOwnerProducer(
    private val producer: () -> ViewModelStoreOwner
): () -> ViewModelStoreOwner {
    /**
     * Calls the producer on every invoke; the result is not cached.
     */
    override fun invoke(): ViewModelStoreOwner = producer()
}
