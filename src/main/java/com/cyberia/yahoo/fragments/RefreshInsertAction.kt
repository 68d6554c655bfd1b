package com.cyberia.yahoo.fragments

class RefreshInsertAction(
    private val fragment: YahooArchiveFragment
) {

    suspend fun run() {
        fragment.binding.refreshMessages.isRefreshing = false
        fragment.adapter.notifyItemInserted(0)
        // Scrolling to position 0 keeps the newly inserted top item in view.
        fragment.binding.rvView.scrollToPosition(0)
    }
}
