/*
 * Shows the mail-pinned text as a snackbar over the fragment's root view.
 */
package com.cyberia.ui.fragments

import com.cyberia.R
import com.cyberia.utils.Util

fun FlaggedFragment.showPinnedSnackbar() {
    Util().showSnackbar(binding.root, getString(R.string.mail_pinned))
}
