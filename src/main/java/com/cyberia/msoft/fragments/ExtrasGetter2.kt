/*
 * Resolves CreationExtras for ViewModel creation by falling back in order: the optional producer's
 * result, the owner's default creation extras, then CreationExtras.Empty.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy
import kotlin.jvm.functions.Function0

class ExtrasGetter2(
    private val extrasProducer: Function0<@JvmSuppressWildcards CreationExtras>?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        // Without a producer, or with a null result, control moves on to the owner.
        val extrasVal: CreationExtras? = extrasProducer?.invoke()
        if (extrasVal != null) {
            return extrasVal
        }
        // The owner is first resolved here from the Lazy, only when the producer gave no extras.
        val ownerValue: ViewModelStoreOwner = ownerDelegate.value
        return if (ownerValue is HasDefaultViewModelProviderFactory) {
            val defaultViewModelCreationExtras: CreationExtras =
                ownerValue.defaultViewModelCreationExtras
            defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
