/*
 * Supplies the CreationExtras for creating a ViewModel, trying three sources in order: the
 * optional producer's result, then the owner's default extras, then CreationExtras.Empty.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy

public class CreationExtrasProvider(private val extrasProducer: Function0<CreationExtras>?, private val ownerLazy: Lazy<ViewModelStoreOwner>) : Function0<CreationExtras> {
    /**
     * The owner lazy is read only when there is no producer or the producer returns null, so a
     * non-null producer result never makes the owner resolve.
     */
    public override operator fun invoke(): CreationExtras {
        val extrasProducer: Function0<CreationExtras>? = this.extrasProducer
        if (extrasProducer != null) {
            val result: CreationExtras? = extrasProducer.invoke()
            if (result != null) {
                return result
            }
        }
        val owner: ViewModelStoreOwner = this.ownerLazy.value
        val factory: HasDefaultViewModelProviderFactory? = owner as? HasDefaultViewModelProviderFactory
        return if (factory != null) factory.defaultViewModelCreationExtras else CreationExtras.Empty
    }
}
