/*
 * Starts the first load for the current label without clearing.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp

internal class InitialLoadAction(private val fragment: InboxFragment) {
    operator fun invoke() {
        fragment.getEmailsByLabel(MyApp.label,false)
    }
}
