/*
 * Yields CreationExtras for building a view model: the given producer's result if present,
 * otherwise extras derived from the owner.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ExtrasProviderAlt(private val extrasProducer: (() -> CreationExtras)?, private val ownerDelegate: Lazy<ViewModelStoreOwner>): Function0<CreationExtras> {
    /**
     * Only a null producer forces ownerDelegate; owners lacking HasDefaultViewModelProviderFactory
     * give CreationExtras.Empty.
     */
    override fun invoke() = extrasProducer?.invoke()
        ?: ownerDelegate.value.let { owner -> if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty }
}
