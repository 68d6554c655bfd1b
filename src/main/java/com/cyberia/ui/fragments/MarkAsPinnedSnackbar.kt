/*
 * Shows a snackbar on the fragment's root view confirming that a mail was pinned.
 */
package com.cyberia.ui.fragments

import com.cyberia.R
import com.cyberia.utils.Util
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.markAsPinnedSnackbar(
    fragment: AllMailFragment
) {
    Util().showSnackbar(
        fragment.binding.root,
        fragment.getString(R.string.mail_pinned)
    )

}
