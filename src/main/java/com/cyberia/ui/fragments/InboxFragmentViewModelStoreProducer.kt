package com.cyberia.ui.fragments

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

// supplies the ViewModelStore of the lazily resolved owner
private class InboxFragmentViewModelStoreProducer(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        // Reading value resolves the lazy owner on first access; later calls reuse that owner.
        return ownerDelegate.value.viewModelStore
    }
}
