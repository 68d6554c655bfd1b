/*
 * Fetches emails for the label held in MyApp.label through the fragment's getEmailsByLabel.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp

fun FlaggedFragment.loadFlaggedEmails() {
    getEmailsByLabel(MyApp.label, false)
}
