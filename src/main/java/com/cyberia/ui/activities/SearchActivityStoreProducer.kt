/*
 * Returns the activity's ViewModelStore, read from the activity each time it is invoked.
 */
package com.cyberia.ui.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class SearchActivityStoreProducer(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
