/*
 * Supplies the CreationExtras for a ViewModel lookup. A producer passed by the caller is used
 * first; otherwise the lazily resolved owner's default extras are used, and empty extras when the
 * owner has none.
 */
package com.cyberia.ui.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val defaultViewModelCreationExtras: CreationExtras
        // The owner delegate is read only when no producer was passed, so in that case the Lazy
        // owner is never forced.
        return extrasProducer?.invoke()
            ?: run {
                val owner = ownerDelegate.value
                if (owner is HasDefaultViewModelProviderFactory) {
                    defaultViewModelCreationExtras = owner.defaultViewModelCreationExtras
                } else
                    defaultViewModelCreationExtras =
                        CreationExtras.Empty
                defaultViewModelCreationExtras
            }
    }
}
