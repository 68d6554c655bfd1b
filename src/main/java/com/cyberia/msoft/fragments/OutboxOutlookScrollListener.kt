/*
 * Pages the outbox list as the user scrolls. Each load-more callback brings the adapter's loading
 * state in line with isFetching. When more data is expected, nothing is in flight and the device
 * is online, the listener marks the fragment as fetching in paging mode and launches
 * OutboxOutlookLoadMoreAction on the main dispatcher. The isFetching, needMore, fromRefresh and
 * clear flags belong to the fragment and are shared with its other helpers.
 */
package com.cyberia.msoft.fragments

import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyberia.databinding.FragmentOutlookInboxBinding
import com.cyberia.utils.EndlessRecyclerViewScrollListener
import com.cyberia.utils.Util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Example: with 25 items, needMore true, isFetching false and a connection, one call sets
 * isFetching and launches one load; a second call before that load ends only switches loading on.
 */
class OutboxOutlookScrollListener(manager: LinearLayoutManager, private val fragment: OutboxOutlookFragment, private val binding: FragmentOutlookInboxBinding) :EndlessRecyclerViewScrollListener(manager) {
    override fun onLoadMore(
        page: Int,
        totalItemsCount: Int,
        view: RecyclerView,
        loading: Boolean
    ) {
        // Lists shorter than ten items never page; they only stop the pull-to-refresh spinner.
        if (totalItemsCount >= 10) {
                        // The indicator mirrors the current fetch state before deciding whether to
                        // request another page.
                        if ((fragment).isFetching) {
                            fragment.mAdapter.setLoading(true)
                        } else {
                            fragment.mAdapter.setLoading(false)
                        }
                        Log.e(
                            "TAG",
                            "onLoadMore: isFetching : ${(fragment).isFetching}"
                        )
                        // When needMore is false, no page is requested even if nothing is
                        // fetching.
                        if ((fragment).needMore) {
                            // isFetching is set before the coroutine starts, so repeated scroll
                            // callbacks skip instead of overlapping requests.
                            if ((!(fragment).isFetching) && (Util().isInternetAvailable(fragment.activityContext, true))) {
                                (fragment).isFetching=true
                                // Loading is switched on before the launch; the load-more action
                                // turns it off again once the fetch call returns.
                                fragment.mAdapter.setLoading(true)
                                (fragment).fromRefresh = false
                                (fragment).clear = false
                                // Dispatchers.Main keeps the action, and the adapter call it ends
                                // with, on the main thread.
                                CoroutineScope(Dispatchers.Main).launch {
                                    OutboxOutlookLoadMoreAction(fragment).execute()
                                }
                            } else {
                                Log.e(
                                    "TAG",
                                    "onLoadMore1: No more data"
                                )
                            }
                        }
                    }else{
                        binding.refreshMessages.isRefreshing = false

        }
    }

}
