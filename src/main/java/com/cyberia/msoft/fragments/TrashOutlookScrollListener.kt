/*
 * Drives paging for the trash list as the user scrolls. It reads and sets state on the owning
 * fragment: isFetching, needMore, fromRefresh and clear. When enough items are loaded, more are
 * wanted, no fetch is running and the network is up, it marks a fetch in progress and launches
 * fetchFolderData on the main dispatcher. Otherwise it only updates the loader or stops the
 * refresh spinner.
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

class TrashOutlookScrollListener(
        manager: LinearLayoutManager?,
        private val fragment: TrashOutlookFragment,
        private val binding: FragmentOutlookInboxBinding

) : EndlessRecyclerViewScrollListener(manager) {
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView, loading: Boolean) {
        // Below 10 loaded items no page is requested, and the else branch only ends the
        // pull-to-refresh spinner.
        if (totalItemsCount >= 10) {
            // The footer loader mirrors whether a fetch is already running.
            if (fragment.isFetching) {
                fragment.mAdapter.setLoading(true)
            } else {
                fragment.mAdapter.setLoading(false)
            }

            Log.e("TAG", "onLoadMore: isFetching : ${fragment.isFetching}")

            if (fragment.needMore) {

                if (!fragment.isFetching && Util().isInternetAvailable(fragment.activity, true)) {
                    // Setting this before launching makes later scroll callbacks fail the check
                    // above, so only one request starts at a time.
                    fragment.isFetching = true
                    fragment.mAdapter.setLoading(true)
                    fragment.fromRefresh = false
                    fragment.clear = false
                    CoroutineScope(Dispatchers.Main).launch {

                        fragment.fetchFolderData(
                                SharePref.readString(
                                        fragment.activity,
                                        "MICROSOFT_ACCESS_TOKEN", ""
                                )
                        )
                        // Hides the footer loader once the fetch call returns.
                        fragment.mAdapter.setLoading(false)
                    }
                } else {
                    // Also reached while a fetch is running or when no connection is available.
                    Log.e("TAG", "onLoadMore1: No more data")
                }
            }
        } else {
            binding.refreshMessages.isRefreshing = false
        }
    }
}
