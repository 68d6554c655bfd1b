/*
 * Loads further pages of the fragment's messages when the base scroll listener reports the end of
 * the list. It turns the adapter's loading row on or off to match the fragment's isFetching flag.
 * When needMore is set, no fetch is running and the network is up, it marks a fetch as started and
 * calls fetchFolderData in a main-thread coroutine.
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

class FlaggedOutlookScrollListener(
    layoutManager: LinearLayoutManager,
    private val fragment: FlaggedOutlookFragment,
    private val binding: FragmentUnreadOutlookBinding
) : EndlessRecyclerViewScrollListener(layoutManager) {

    override fun onLoadMore(
        page: Int,
        totalItemsCount: Int,
        view: RecyclerView,
        isScrolled: Boolean
    ) {
        // With fewer than 10 loaded items no page is requested, and only the pull-to-refresh
        // spinner is stopped.
        if (totalItemsCount >= 10) {
            if (fragment.isFetching) {
                fragment.mAdapter.setLoading(true)
            } else {
                fragment.mAdapter.setLoading(false)
            }

            Log.e("TAG", "onLoadMore: isFetching : " + fragment.isFetching)
            if (fragment.needMore) {
                if (!fragment.isFetching && Util().isInternetAvailable(activity = fragment.activity, true)
                ) {
                    // Setting isFetching before the launch means later scroll callbacks take the
                    // else branch until the fragment clears the flag, so a second fetch is not
                    // started.
                    fragment.isFetching = true
                    fragment.mAdapter.setLoading(true)
                    fragment.fromRefresh = false
                    // Both flags are reset to false for this scroll-driven fetch, which
                    // fetchFolderData can then read.
                    fragment.clear = false


                    CoroutineScope(Dispatchers.Main).launch {
                        fragment.fetchFolderData(
                            SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", "")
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
