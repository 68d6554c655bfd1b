/*
 * Turns a producer of any value into a ViewModelStoreOwner producer by casting its result on each
 * call, so a result that is not an owner fails the cast.
 */
package com.cyberia.ui.fragments

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelOwnerProducer(private val ownerProducer: () -> Any?) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer() as ViewModelStoreOwner
    }
}
