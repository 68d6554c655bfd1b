/*
 * Supplies CreationExtras for ViewModel creation: a non-null result from the explicit producer
 * wins, and only otherwise is the lazy owner resolved.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelExtrasProvider(
    private val extrasProducer: Function0<CreationExtras?>? = null,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        return this.extrasProducer?.invoke()
            ?: ownerDelegate.value.let { owner ->
                if (owner is HasDefaultViewModelProviderFactory)
                    // Owners with a default factory contribute their default extras; any other
                    // owner yields CreationExtras.Empty.
                    owner.defaultViewModelCreationExtras
                else
                    CreationExtras.Empty
            }
    }
}
