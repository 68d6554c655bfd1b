/*
 * Loads more spam emails as the list is scrolled, by overriding onLoadMore from the endless scroll
 * listener. The fragment's isFetching and needMore flags decide whether a fetch starts. isFetching
 * is set before the launch, and getEmailsByLabel then runs on the IO dispatcher.
 */
package com.cyberia.ui.fragments

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyberia.MyApp
import com.cyberia.databinding.FragmentInboxBinding
import com.cyberia.utils.EndlessRecyclerViewScrollListener
import com.cyberia.utils.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpamScrollListener(
    layoutManager: LinearLayoutManager,
    private val fragment: SpamFragment,
    private val binding: FragmentInboxBinding
) : EndlessRecyclerViewScrollListener(layoutManager) {

    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView, isRefresh: Boolean) {
        // Fewer than 10 loaded items means there is nothing more to page in
        if (totalItemsCount >= 10) {
            // Sets the adapter's loading indicator to match the current fetch state.
            if (fragment.isFetching) {
                fragment.messageAdapter.setLoading(true)
            } else {
                fragment.messageAdapter.setLoading(false)
            }

            Log.e("TAG", "onLoadMore: isFetching : " + fragment.isFetching)

            if (fragment.needMore) {
                // The internet check runs only when no fetch is in progress. When needMore is
                // false, nothing is fetched or logged.
                if (!fragment.isFetching && Util().isInternetAvailable(fragment.activityContext, true)) {
                    // Set before the coroutine starts, so a quick second scroll sees that a fetch
                    // is under way.
                    fragment.isFetching = true
                    fragment.messageAdapter.setLoading(true)
                    fragment.fromRefresh = false
                    // The load runs off the main thread on a new coroutine that has no lifecycle
                    // scope.
                    CoroutineScope(Dispatchers.IO).launch {
                        fragment.getEmailsByLabel(MyApp.label, false)
                    }
                } else {
                    Log.e("TAG", "onLoadMore1: No more data")
                }
            }
        } else {
            Log.e("TAG", "onLoadMore2: No more data " + fragment.pageToken)
            // Stops the pull-to-refresh spinner, because no load will run.
            binding.refreshMessages.isRefreshing = false
        }
    }
}
