/*
 * Builds an anonymous EndlessRecyclerViewScrollListener that drives DraftsFragment paging. It uses
 * the fragment's isFetching, needMore and fromRefresh flags, shows the adapter's loading footer,
 * and runs getEmailsByLabel for MyApp.label on an IO coroutine.
 */
package com.cyberia.ui.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyberia.MyApp
import com.cyberia.databinding.FragmentInboxBinding
import com.cyberia.utils.EndlessRecyclerViewScrollListener
import com.cyberia.utils.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Requests the next drafts page for the current label when the list scrolls toward its end.
 */
internal fun createScrollListener(
    layoutManager: LinearLayoutManager,
    fragment: DraftsFragment,
    binding: FragmentInboxBinding
): RecyclerView.OnScrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView, loading: Boolean) {
        // Under 10 items the first page was already the last one, so only the spinner stops.
        if (totalItemsCount >= 10) {
            // The footer follows whether a fetch is already running.
            fragment.messageAdapter.setLoading(fragment.isFetching)
            // Nothing is requested when there are no more pages, a fetch is running, or the
            // network is down.
            if (fragment.needMore && !fragment.isFetching &&
                Util().isInternetAvailable(fragment.activity, true)
            ) {
                // This is set before launching, so repeated scroll events are skipped while the
                // page loads.
                fragment.isFetching = true
                fragment.messageAdapter.setLoading(true)
                fragment.fromRefresh = false
                CoroutineScope(Dispatchers.IO).launch {
                    fragment.getEmailsByLabel(MyApp.label, false)
                }
            }
        } else {
            binding.refreshMessages.isRefreshing = false
        }
    }
}
