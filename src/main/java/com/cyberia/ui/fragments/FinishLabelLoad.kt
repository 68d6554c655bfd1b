/*
 * Sets the screen state after a label load by showing an empty-data placeholder or stopping the
 * loading indicator, then ending pull-to-refresh.
 */
package com.cyberia.ui.fragments

import android.view.View
import com.cyberia.databinding.FragmentInboxBinding

suspend fun SentFragment.finishLabelLoad(): FragmentInboxBinding {
    val loadedBinding = binding
    if (messageList.isEmpty()){
        loadedBinding.ivNoData.visibility = View.VISIBLE
        loadedBinding.rvView.visibility = View.GONE
    }else {
        messageAdapter.setLoading(false)
    }
    // Clears the refresh spinner only when one is showing.
    if (binding.refreshMessages.isRefreshing) {
        binding.refreshMessages.isRefreshing = false
    }
    return loadedBinding
}
