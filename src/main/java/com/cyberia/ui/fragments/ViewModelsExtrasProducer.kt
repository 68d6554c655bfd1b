/*
 * Supplies the CreationExtras used when building a ViewModel, choosing between a given extras
 * producer and the defaults of a lazily resolved owner.
 */
package com.cyberia.ui.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelsExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    /**
     * An explicit extras producer wins; otherwise use the owner's default extras, or Empty when
     * the owner has no default factory.
     */
    override operator fun invoke(): CreationExtras {
        val extrasProducer = extrasProducer
        var factory : CreationExtras?
        if (extrasProducer != null) {
            factory = extrasProducer.invoke()
            if (factory != null) {
                return factory
            }
        }
        // The lazy owner is touched only when there is no explicit producer or it returned null,
        // so a producer that returns extras never resolves it.
        val owner = ownerDelegate.value
        factory = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else null
        return factory ?: CreationExtras.Empty
    }
}
