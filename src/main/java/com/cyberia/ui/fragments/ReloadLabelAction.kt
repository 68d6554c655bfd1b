/*
 * Each invoke makes TrashFragment reload MyApp.label, passing false.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp

/*
 * Reloads the emails of the current label
 */

class ReloadLabelAction(private val fragment: TrashFragment) {
    fun invoke() {
        fragment.getEmailsByLabel(MyApp.label, false)
    }
}
