/*
 * Returns the ViewModelStore of the lazily resolved owner; the owner is worked out on the first
 * call and reused after that.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

public class StoreProvider(private val ownerLazy: Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    public override operator fun invoke(): ViewModelStore {
        return ownerLazy.value.viewModelStore
    }
}
