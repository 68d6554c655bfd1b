/*
 * Pages more messages into the flagged inbox list as the user scrolls. The base scroll listener
 * calls onLoadMore. When at least 10 items are loaded, the adapter's loading state is set from the
 * fragment's isFetching flag. If the fragment reports needMore and the device is online,
 * getEmailsByLabel runs for MyApp.label on an IO coroutine. The listener and the fragment share
 * state through the fragment's isFetching, needMore and fromRefresh fields.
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

class FlaggedInboxScrollListener(
    manager: LinearLayoutManager,
    private val fragment: FlaggedFragment,
    private val binding: FragmentInboxBinding
) : EndlessRecyclerViewScrollListener(manager) {

    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView, loading: Boolean) {
        // Fewer than 10 loaded items is treated as "nothing more to page in"
        if (totalItemsCount >= 10) {
            if (fragment.isFetching) {
                fragment.messageAdapter.setLoading(true)
            } else {
                fragment.messageAdapter.setLoading(false)
            }
            Log.e("TAG", "onLoadMore: isFetching : ${fragment.isFetching}")
            if (fragment.needMore) {
                if (!fragment.isFetching && Util().isInternetAvailable(fragment.activity, true)) {
                    // Set before the coroutine starts, so scroll callbacks that arrive during the
                    // fetch take the else branch instead of launching a second request.
                    fragment.isFetching = true
                    fragment.messageAdapter.setLoading(true)
                    fragment.fromRefresh = false
                    CoroutineScope(Dispatchers.IO).launch {
                        fragment.getEmailsByLabel(MyApp.label, false)
                    }
                } else {
                    Log.e("TAG", "onLoadMore1: No more data")
                }
            }
        } else {
            Log.e("TAG", "onLoadMore2: No more data ${fragment.pageToken}")
            // With too few items to page, a pull-to-refresh spinner that is still showing is
            // stopped here.
            binding.refreshMessages.isRefreshing = false
        }
    }
}
