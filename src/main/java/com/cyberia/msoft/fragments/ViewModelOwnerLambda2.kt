/*
 * Adapts an untyped producer into a ViewModelStoreOwner supplier by casting each result.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerLambda2(private val ownerProducer: () -> Any?) :
    () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        // Null or non-owner results throw here.
        return ownerProducer() as ViewModelStoreOwner
    }

}
