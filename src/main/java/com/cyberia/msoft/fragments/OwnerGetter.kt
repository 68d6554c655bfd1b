/*
 * Defers to the wrapped producer on each call, so the owner is obtained only when invoked.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0

class OwnerGetter(private val ownerProducer: Function0<@JvmSuppressWildcards ViewModelStoreOwner>) :
    Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke()
}
