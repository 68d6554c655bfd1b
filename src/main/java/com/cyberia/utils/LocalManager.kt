/*
 * Switches the app's language: a Locale built from the given language code becomes the process
 * default and is written into the context's resource configuration.
 */
package com.cyberia.utils

import android.content.Context
import java.util.Locale

/**
 * Applies the chosen language to the given context's resources (called after super.onCreate,
 * so it updates the existing configuration in place).
 */
object LocalManager {
    fun setLocale(context: Context, language: String) {
        val locale = Locale(language)
        // setDefault affects every later Locale.getDefault call in the process, not just this
        // context.
        Locale.setDefault(locale)
        val resources = context.resources
        val config = resources.configuration
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
