/*
 * Endless-scroll listener that loads the next page of folder data once the list holds at least ten
 * items. It reads and writes the fragment's shared paging flags. isFetching guards against
 * overlapping loads, and needMore being false stops further loads. fromRefresh and clear are reset
 * before each fetch, which uses the saved token.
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

class SpamOutlookScrollListener(
    layoutManager: LinearLayoutManager,
    private val fragment: SpamOutlookFragment,
    private val binding: FragmentOutlookInboxBinding
) : EndlessRecyclerViewScrollListener(layoutManager) {

    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView, loading: Boolean) {
        // With fewer than ten items, no page is requested and the pull-to-refresh spinner is
        // simply stopped.
        if (totalItemsCount >= 10) {
            fragment.mAdapter.setLoading(fragment.isFetching)
            Log.e("TAG", "onLoadMore: isFetching : ${fragment.isFetching}")
            if (fragment.needMore) {
                // A load starts only when none is already in progress and Util reports a network
                // connection.
                if (!fragment.isFetching && Util().isInternetAvailable(
                        fragment.mActivity,
                        true
                    )
                ) {
                    // isFetching is set before the coroutine launches, so later scroll callbacks
                    // cannot start a second fetch.
                    fragment.isFetching = true
                    fragment.mAdapter.setLoading(true)
                    fragment.fromRefresh = false
                    CoroutineScope(Dispatchers.Main).launch {
                        fragment.clear = false
                        val token = SharePref.readString(
                            fragment.mActivity, "MICROSOFT_ACCESS_TOKEN", ""
                        )
                        fragment.fetchFolderData(token)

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
