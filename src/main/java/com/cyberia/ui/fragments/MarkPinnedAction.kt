/*
 * Shows the pinned-mail snackbar on the trash fragment's root view and changes nothing else.
 */
package com.cyberia.ui.fragments

import com.cyberia.R
import com.cyberia.utils.Util

class MarkPinnedAction(private val fragment: TrashFragment) {
    fun invoke() {
        Util().showSnackbar(fragment.binding.root, fragment.getString(R.string.mail_pinned))
    }
}
