/*
 * Resolves CreationExtras: the producer's result when present, else the owner's default extras,
 * else CreationExtras.Empty.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class SpamOutlookViewModelsDefault9(private val extrasProducer: Function0<CreationExtras>?, private val ownerDelegate: kotlin.Lazy<ViewModelStoreOwner>) :
    Lambda<CreationExtras>(0), Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        val extras = extrasProducer?.invoke()
        // With no producer, or a null result from it, resolution continues with the owner.
        if (extras != null) return extras
        val owner = ownerDelegate.value
        // Only owners with a default factory carry default extras; any other owner gets Empty.
        return if (owner is HasDefaultViewModelProviderFactory)
            owner.defaultViewModelCreationExtras
        else
            CreationExtras.Empty
    }
}
