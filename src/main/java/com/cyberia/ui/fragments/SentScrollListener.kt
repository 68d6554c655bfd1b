/*
 * Paging listener for SentFragment built on EndlessRecyclerViewScrollListener. Each onLoadMore
 * call first sets the adapter's loading footer to match isFetching. A new fetch starts only when
 * more pages remain, no fetch is running and the network is available. In that case it marks the
 * fetch as started, clears fromRefresh and runs getEmailsByLabel for MyApp.label on an IO
 * coroutine. The flags live on the fragment and are shared with the fetch code.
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

/**
 * Requests the next page for the current label when the list scrolls toward its end.
 */
internal class SentScrollListener(
    layoutManager: LinearLayoutManager,
    private val fragment: SentFragment,
    private val binding: FragmentInboxBinding
) : EndlessRecyclerViewScrollListener(layoutManager) {
    override fun onLoadMore(
        page: Int,
        totalItemsCount: Int,
        view: RecyclerView,
        loading: Boolean
    ) {
        // Under 10 items means the first page was already short, so no further page is requested
        // and only the refresh spinner stops.
        if (totalItemsCount >= 10) {
            // This runs on every load-more call, before the checks below, so the footer always
            // matches the current fetch state.
            if (fragment.isFetching) {
                fragment.messageAdapter.setLoading(true)
            } else {
                fragment.messageAdapter.setLoading(false)
            }
            Log.e("TAG", "onLoadMore: isFetching : ${fragment.isFetching}")
            // needMore becomes false once a page returns fewer than 10 messages.
            if (fragment.needMore) {
                if (!fragment.isFetching && Util().isInternetAvailable(fragment.activity, true)) {
                    // The flag is set before launching so repeated scroll callbacks do not start a
                    // second fetch.
                    fragment.isFetching = true
                    fragment.messageAdapter.setLoading(true)
                    fragment.fromRefresh = false
                    // A new scope is created for each call; the launched job is not kept or
                    // cancelled here.
                    CoroutineScope(Dispatchers.IO).launch {
                        fragment.getEmailsByLabel(MyApp.label, false)
                    }
                } else {
                    // This is also logged when offline or when a fetch is already running, not
                    // only when data has run out.
                    Log.e("TAG", "onLoadMore1: No more data")
                }
            }
        } else {
            // The current pageToken is logged alongside the message.
            Log.e("TAG", "onLoadMore2: No more data ${fragment.pageToken}")
            binding.refreshMessages.isRefreshing = false
        }
    }
}
