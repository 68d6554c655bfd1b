/*
 * Pages DraftsOutlookFragment's message list as the user scrolls. The base
 * EndlessRecyclerViewScrollListener calls onLoadMore. This listener uses the fragment's shared
 * isFetching and needMore flags to decide whether to start another fetchFolderData with the saved
 * token. The adapter's loading indicator is turned on while that fetch runs and off once it
 * returns. isFetching is shared with the fragment, so only one paging fetch starts from here at a
 * time.
 */
package com.cyberia.msoft.fragments

import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyberia.databinding.FragmentOutlookInboxBinding
import com.cyberia.utils.EndlessRecyclerViewScrollListener
import com.cyberia.utils.SharePref
import com.cyberia.utils.Util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DraftsOutlookScrollListener(
    layoutManager: LinearLayoutManager,
    private val fragment: DraftsOutlookFragment,
    private val binding: FragmentOutlookInboxBinding
) : EndlessRecyclerViewScrollListener(layoutManager) {

    /**
     * Worked case: 25 items, needMore true, isFetching false and a connection present start a
     * fetch. The same call with isFetching true only logs. With 8 items, nothing is fetched at
     * all.
     */
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView, loading: Boolean) {
        // With fewer than 10 items no page is requested; only the refresh spinner is stopped.
        if (totalItemsCount >= 10) {
            // The loading indicator first mirrors isFetching, before anything else is decided.
            if (fragment.isFetching) {
                fragment.mAdapter.setLoading(true)
            } else {
                fragment.mAdapter.setLoading(false)
            }
            Log.e("TAG", "onLoadMore: isFetching : ${fragment.isFetching}")

            // When needMore is false, onLoadMore does nothing beyond that indicator update.
            if (fragment.needMore) {
                if (!fragment.isFetching && Util().isInternetAvailable(fragment.activity, true)) {
                    // Set before launching, so later scroll callbacks skip the fetch while this
                    // one runs.
                    fragment.isFetching = true
                    fragment.mAdapter.setLoading(true)
                    // fromRefresh and clear are both set to false for this paging fetch before it
                    // starts.
                    fragment.fromRefresh = false
                    fragment.clear = false

                    CoroutineScope(Dispatchers.Main).launch {
                        fragment.fetchFolderData(
                            SharePref.readString(
                                fragment.activity,
                                "MICROSOFT_ACCESS_TOKEN", ""
                            )
                        )
                        // Runs on the main thread once fetchFolderData returns.
                        fragment.mAdapter.setLoading(false)
                    }
                } else {
                    // Also reached when a fetch is already running or there is no connection.
                    Log.e("TAG", "onLoadMore1: No more data")
                }
            }
        } else {
            binding.refreshMessages.isRefreshing = false
        }
    }
}
