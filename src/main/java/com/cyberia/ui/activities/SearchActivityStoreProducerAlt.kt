/*
 * Gives the activity's ViewModelStore, fetched from the activity on every invocation.
 */
package com.cyberia.ui.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class SearchActivityStoreProducerAlt(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
