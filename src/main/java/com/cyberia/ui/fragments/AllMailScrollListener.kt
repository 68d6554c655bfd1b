/*
 * Endless-scroll listener that loads the next page of the current label into AllMailFragment. It
 * reads and sets the fragment's isFetching, needMore and fromRefresh flags, keeps the adapter's
 * loading footer in step, and starts getEmailsByLabel on an IO coroutine.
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

class AllMailScrollListener(
    manager: LinearLayoutManager,
    private val fragment: AllMailFragment,
    private val binding: FragmentInboxBinding
) : EndlessRecyclerViewScrollListener(manager) {
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView, loading: Boolean) {
        // Fewer than 10 items means the first page was already short, so only the refresh spinner
        // is stopped.
        if (totalItemsCount >= 10) {
            if (fragment.isFetching)
                fragment.messageAdapter.setLoading(true)
            else
                fragment.messageAdapter.setLoading(false)
            Log.e("TAG", "onLoadMore: isFetching : ${fragment.isFetching}")
            if (fragment.needMore) {
                if (!fragment.isFetching && Util().isInternetAvailable(fragment.activityContext, true)) {
                    // This is set before launching, so later scroll callbacks are skipped while
                    // this fetch runs.
                    fragment.isFetching = true
                    fragment.messageAdapter.setLoading(true)
                    fragment.fromRefresh = false
                    CoroutineScope(Dispatchers.IO).launch {
                        fragment.getEmailsByLabel(MyApp.label, false)
                    }
                } else {
                    // This is also reached when offline or while a fetch is already running, not
                    // only when data has run out.
                    Log.e("TAG", "onLoadMore1: No more data")
                }
            }

        } else {
            Log.e("TAG", "onLoadMore2: No more data " + fragment.pageToken)
            binding.refreshMessages.isRefreshing = false
        }
    }
}
