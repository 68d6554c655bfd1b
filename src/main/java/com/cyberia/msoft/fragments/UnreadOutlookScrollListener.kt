/*
 * Loads the next page of unread messages as the list scrolls. EndlessRecyclerViewScrollListener
 * calls onLoadMore with the number of loaded rows. A fetch starts only when there are 10 or more
 * rows, needMore is true, no fetch is running and the device is online. It then sets isFetching,
 * shows the adapter's loading footer and calls fetchFolderData with the saved token. This listener
 * only ever sets isFetching to true, so a further page is requested only after something else
 * resets it.
 */
package com.cyberia.msoft.fragments

import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyberia.databinding.FragmentUnreadOutlookBinding
import com.cyberia.utils.EndlessRecyclerViewScrollListener
import com.cyberia.utils.SharePref
import com.cyberia.utils.Util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UnreadOutlookScrollListener(
    manager: LinearLayoutManager,
    private val fragment: UnreadOutlookFragment, private val binding: FragmentUnreadOutlookBinding
) : EndlessRecyclerViewScrollListener(manager) {

    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView, loading: Boolean) {
        // Below 10 loaded rows paging never starts; the refresh spinner is just stopped.
        if (totalItemsCount >= 10) {
            if (fragment.isFetching) {
                fragment.mAdapter.setLoading(true)
            } else {
                fragment.mAdapter.setLoading(false)
            }
            Log.e("TAG", "onLoadMore: isFetching : " + fragment.isFetching)
            // needMore gates paging at all, and isFetching keeps a second load from starting while
            // one is still running.
            if (fragment.needMore) {
                if (!fragment.isFetching && Util().isInternetAvailable(fragment.activity, true)) {
                    // Set before launching, so scroll events arriving during the fetch skip this
                    // branch until the flag is reset.
                    fragment.isFetching = true
                    fragment.mAdapter.setLoading(true)
                    // With fromRefresh false, fetchFolderData starts at outlookInboxList.size:
                    // with 20 rows loaded the request is for rows 20 to 29.
                    fragment.fromRefresh = false
                    fragment.clear = false
                    // Runs on the main thread; the loading footer is hidden once fetchFolderData
                    // returns.
                    CoroutineScope(Dispatchers.Main).launch {
                        fragment.fetchFolderData(SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", ""))
                        fragment.mAdapter.setLoading(false)
                    }
                } else {
                    // Reached when a fetch is already running or no connection is found.
                    Log.e("TAG", "onLoadMore1: No more data")
                }
            }
        } else {
            binding.refreshMessages.setRefreshing(false)
        }
    }
}
