/*
 * After a load, shows the empty-state image when there are no messages, otherwise turns off the
 * adapter's loading state, then stops any running pull-to-refresh and returns the binding.
 */
package com.cyberia.ui.fragments

import android.view.View
import com.cyberia.databinding.FragmentInboxBinding

suspend fun DraftsFragment.updateLabelViews(): FragmentInboxBinding =
    binding.apply {
        if (messageList.isEmpty()) {
            ivNoData.visibility = View.VISIBLE
            rvView.visibility = View.GONE
        } else {
            messageAdapter.setLoading(false)
        }
        if (binding.refreshMessages.isRefreshing) {
            binding.refreshMessages.isRefreshing = false
        }
    }
