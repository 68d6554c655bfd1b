/*
 * Wraps an owner-producing function as a Function0 of ViewModelStoreOwner, calling the producer
 * again on every invoke.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class SpamOutlookViewModelsDefault2(private val ownerProducer: Function0<ViewModelStoreOwner>) :
    Lambda<ViewModelStoreOwner>(0), Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke()
    }
}
