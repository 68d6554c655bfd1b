/*
 * Calls the producer on every invocation and casts its result to ViewModelStoreOwner; null or any
 * other type throws.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelOwnerSupplier(
    private val ownerProducer: Function0<Any?>
) : Function0<ViewModelStoreOwner> {

    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke() as ViewModelStoreOwner
}
