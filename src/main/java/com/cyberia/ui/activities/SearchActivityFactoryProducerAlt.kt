/*
 * Hands back the activity's default ViewModel provider factory, looked up anew every time it runs.
 */
package com.cyberia.ui.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class SearchActivityFactoryProducerAlt(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
