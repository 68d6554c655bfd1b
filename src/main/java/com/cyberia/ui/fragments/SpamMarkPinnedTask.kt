/*
 * Shows a confirmation snackbar after a message is pinned; the list itself is left unchanged.
 */
package com.cyberia.ui.fragments

import com.cyberia.R
import com.cyberia.utils.Util

class SpamMarkPinnedTask(private val fragment: SpamFragment) {

    fun execute() {
        Util().showSnackbar(
            fragment.binding.root,
            fragment.getString(R.string.mail_pinned)
        )
    }
}
