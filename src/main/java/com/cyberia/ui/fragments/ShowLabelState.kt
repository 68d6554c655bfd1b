/*
 * Updates the trash screen's views after a label load and returns the binding from apply.
 */
package com.cyberia.ui.fragments

import android.view.View
import com.cyberia.databinding.FragmentInboxBinding

internal fun TrashFragment.showLabelState(): FragmentInboxBinding = binding.apply {
    // An empty list swaps the list for the no-data image; otherwise only the adapter's loading
    // flag is cleared.
    if (messageList.isEmpty()) {
        ivNoData.visibility = View.VISIBLE
        rvView.visibility = View.GONE
    } else {
        messageAdapter.setLoading(false)
    }
    // Ends the pull-to-refresh spinner in either case.
    if (binding.refreshMessages.isRefreshing) {
        binding.refreshMessages.isRefreshing = false
    }
}
