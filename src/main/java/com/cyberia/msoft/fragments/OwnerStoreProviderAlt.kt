/*
 * Hands out the owner's ViewModelStore, reading ownerDelegate.value so the owner resolves on first
 * invoke.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerStoreProviderAlt(private val ownerDelegate: Lazy<ViewModelStoreOwner>): Function0<ViewModelStore> { override fun invoke() = ownerDelegate.value.viewModelStore }
