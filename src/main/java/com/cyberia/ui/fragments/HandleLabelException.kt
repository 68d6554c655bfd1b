/*
 * Routes a label-loading failure unchanged to the fragment's general exception handler.
 */
package com.cyberia.ui.fragments

internal fun SpamFragment.handleLabelException(e: Exception) {
    this.handleException(e)
}
