/*
 * Updates the list screen after a load returns no messages. It shows the empty placeholder if
 * nothing is listed, otherwise it clears the adapter's loading state, and it always stops the
 * pull-to-refresh spinner.
 */
package com.cyberia.ui.fragments

import android.view.View
import com.cyberia.databinding.FragmentInboxBinding

internal fun SpamFragment.refreshLabelViews(): FragmentInboxBinding {

    binding.apply {
        if (messageList.isEmpty()) {
            ivNoData.visibility = View.VISIBLE
            rvView.visibility = View.GONE
        } else {
            messageAdapter.setLoading(false)
        }

        if (binding.refreshMessages.isRefreshing) binding.refreshMessages.isRefreshing = false

    }
    return this.binding
}
