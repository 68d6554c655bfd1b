/*
 * Loads further pages of the Outlook inbox as the list scrolls toward its end, using flags held on
 * the fragment. The adapter's loading row mirrors isFetching. A fetch starts only when needMore is
 * set, no fetch is running and the network is available. It then marks a fetch as running, turns
 * off fromRefresh and clear, and fetches on the main thread with the saved token.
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

class OutlookInboxScrollListener(
    manager: LinearLayoutManager,
    private val fragment: OutlookInboxFragment,
    private val binding: FragmentOutlookInboxBinding
) : EndlessRecyclerViewScrollListener(manager) {
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView, loading: Boolean) {
        // Lists with fewer than 10 items do no paging and only stop the pull-to-refresh spinner.
        if (totalItemsCount >= 10) {
            if (fragment.isFetching) {
                fragment.mAdapter.setLoading(true)
            } else {
                fragment.mAdapter.setLoading(false)
            }
            Log.e("TAG", "onLoadMore: isFetching : " + fragment.isFetching)

            if (fragment.needMore) {
                if (!fragment.isFetching && Util().isInternetAvailable(fragment.activity, true)) {
                    // Set before launching so a second scroll event cannot start a parallel fetch.
                    fragment.isFetching = true
                    fragment.mAdapter.setLoading(true)
                    fragment.fromRefresh = false
                    fragment.clear = false
                    CoroutineScope(Dispatchers.Main).launch {
                        fragment.fetchFolderData(
                            SharePref.readString(
                                fragment.activity,
                                "MICROSOFT_ACCESS_TOKEN",
                                ""
                            )
                        )
                        fragment.mAdapter.setLoading(false)
                    }
                } else {
                    Log.e("TAG", "onLoadMore1: No more data")
                }
            }
        } else {
            binding.refreshMessages.isRefreshing = false
        }
    }

}
