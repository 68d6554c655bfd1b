/*
 * Returns the activity's default ViewModel provider factory, read afresh from the activity on each
 * invocation.
 */
package com.cyberia.ui.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class SearchActivityFactoryProducer(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
