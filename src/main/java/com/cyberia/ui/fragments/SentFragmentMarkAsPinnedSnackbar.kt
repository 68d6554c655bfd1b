/*
 * Shows the snackbar confirming that a mail was pinned.
 */
package com.cyberia.ui.fragments

import com.cyberia.utils.Util

internal fun SentFragment.markAsPinnedSnackbar() {
    Util().showSnackbar(binding.root, getString(com.cyberia.R.string.mail_pinned))
}
