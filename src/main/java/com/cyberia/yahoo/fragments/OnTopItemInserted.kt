package com.cyberia.yahoo.fragments

suspend fun YahooFlaggedFragment.onTopItemInserted() {
    binding.refreshMessages.isRefreshing = false
    adapter.notifyItemInserted(0)
    // Scroll to the top so the newly inserted first item is visible.
    binding.rvView.scrollToPosition(0)
}
