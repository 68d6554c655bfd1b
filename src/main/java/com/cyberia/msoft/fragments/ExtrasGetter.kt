/*
 * Supplies the CreationExtras used to build a ViewModel: extras from a caller-given producer win,
 * then the owner's default extras, and otherwise an empty set.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy
import kotlin.jvm.functions.Function0

class ExtrasGetter(
    private val extrasProducer: Function0<@JvmSuppressWildcards CreationExtras>?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        // A null producer skips straight to the owner.
        val extrasVal: CreationExtras? = extrasProducer?.invoke()
        if (extrasVal != null) {
            return extrasVal
        }
        // Reading the Lazy resolves the owner only here, after the producer has supplied nothing.
        val ownerValue: ViewModelStoreOwner = ownerDelegate.value
        if (ownerValue is HasDefaultViewModelProviderFactory) {
            val defaultViewModelCreationExtras: CreationExtras =
                ownerValue.defaultViewModelCreationExtras
            return defaultViewModelCreationExtras
        } else {
            return CreationExtras.Empty
        }

    }
}
