/*
 * Reads MyApp.label on every call, so it follows label changes made elsewhere.
 */
package com.cyberia.ui.fragments

import com.cyberia.MyApp

/**
 * Loads the first page for the app-wide label, with clear false.
 */
internal fun SentFragment.reloadLabel() {
    getEmailsByLabel(MyApp.label, false)
}
