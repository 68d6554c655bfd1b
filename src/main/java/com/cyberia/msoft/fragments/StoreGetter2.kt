/*
 * Returns the ViewModelStore of the owner held in the Lazy, which resolves that owner the first
 * time it is read.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy
import kotlin.jvm.functions.Function0

class StoreGetter2(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
