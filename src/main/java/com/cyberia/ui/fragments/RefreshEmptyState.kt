package com.cyberia.ui.fragments

import android.view.View
import com.cyberia.databinding.FragmentInboxBinding

/**
 * Shows the empty placeholder when no messages are loaded, and stops the refresher.
 * @return Binding after toggling visibility.
 */
internal suspend fun StarredFragment.refreshEmptyState(): FragmentInboxBinding {
    binding.apply {
        // With nothing loaded, the placeholder replaces the list; otherwise only the adapter's
        // loading state is cleared.
        if (messageList.isEmpty()) {
            ivNoData.visibility = View.VISIBLE
            rvView.visibility  = View.GONE
        } else {
            messageAdapter.setLoading(false)
        }
        // The refresh spinner stops in both cases.
        if (binding.refreshMessages.isRefreshing) {
            binding.refreshMessages.isRefreshing = false
        }
        return this
    }
}
