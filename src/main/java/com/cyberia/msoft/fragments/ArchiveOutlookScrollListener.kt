/*
 * Drives paging for the archive list. When the endless-scroll base class asks for more items, it
 * checks the fragment's shared flags and starts at most one folder fetch at a time. isFetching
 * guards against overlapping loads, and needMore decides whether any fetch is tried at all.
 * fromRefresh and clear are reset to false before fetchFolderData runs.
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

/**
 * ArchiveOutlookScrollListener - Handles scroll listeners and pagination
 */
class ArchiveOutlookScrollListener(
    manager: LinearLayoutManager,
    private val fragment: ArchiveOutlookFragment,
    private val binding: FragmentOutlookInboxBinding
) : EndlessRecyclerViewScrollListener(manager) {
    
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView, isLoading: Boolean) {
        // Below ten items no paging happens, and the pull-to-refresh spinner is simply stopped.
        if (totalItemsCount >= 10) {
            if (fragment.isFetching) {
                fragment.mAdapter.setLoading(true)
            } else {
                fragment.mAdapter.setLoading(false)
            }
            Log.e("TAG", "onLoadMore: isFetching : ${fragment.isFetching}")
            if (fragment.needMore) {
                if (!fragment.isFetching && Util().isInternetAvailable(fragment.activity, true)) {
                    // The flag is set before launching, so a second scroll callback that arrives
                    // before the fetch starts takes the else branch.
                    fragment.isFetching = true
                    fragment.mAdapter.setLoading(true)
                    fragment.fromRefresh = false
                    fragment.clear = false
                    CoroutineScope(Dispatchers.Main).launch {
                        fragment.fetchFolderData(SharePref.readString(fragment.activity, "MICROSOFT_ACCESS_TOKEN", ""))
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
