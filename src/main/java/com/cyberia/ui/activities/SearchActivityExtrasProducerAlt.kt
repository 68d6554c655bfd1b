/*
 * Yields creation extras from the optional producer, falling back to the activity's default extras
 * when the producer is absent or returns null.
 */
package com.cyberia.ui.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class SearchActivityExtrasProducerAlt(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
