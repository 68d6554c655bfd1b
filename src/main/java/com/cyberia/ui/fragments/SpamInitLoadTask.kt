/*
 * Starts a non-refresh load of the current label's emails through the fragment.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp

class SpamInitLoadTask(private val fragment: SpamFragment) {

    fun execute() {
        fragment.getEmailsByLabel(MyApp.label, false)
    }
}
