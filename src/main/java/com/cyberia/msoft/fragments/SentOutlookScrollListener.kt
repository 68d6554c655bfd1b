/*
 * Pages the sent list as the user scrolls. Each call brings the adapter's loading state in line
 * with isFetching. When needMore is set, nothing is fetching and the device is online, it marks
 * the fragment as paging, fetches with the saved token on the main dispatcher, then switches
 * loading off. Short lists only stop the refresh spinner.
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

class SentOutlookScrollListener(
    layoutManager: LinearLayoutManager,
    private val fragment: SentOutlookFragment,
    private val binding: FragmentOutlookInboxBinding
) : EndlessRecyclerViewScrollListener(layoutManager) {
    /**
     * Example: with 15 items, needMore true, nothing fetching and a connection, one fetch starts;
     * while isFetching stays true, further calls only keep loading on; with needMore false,
     * nothing is requested.
     */
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView, loading: Boolean) {
        // With fewer than ten items, no further page is requested and the pull-to-refresh spinner
        // is stopped.
        if(totalItemsCount >= 10){
            if(fragment.isFetching){

                // The footer stays visible while an earlier fetch is still running.
                fragment.mAdapter.setLoading(true)
            }else
                fragment.mAdapter.setLoading(false)
            Log.e("TAG", "onLoadMore: isFetching : ${fragment.isFetching}")
            // only request another page while more data is expected
            if(fragment.needMore){
                if(!fragment.isFetching && Util().isInternetAvailable(fragment.activity,true) ){
                    // The flag is set before launching, so repeated scroll callbacks during the
                    // request cannot start a second fetch.
                    fragment.isFetching = true
                    fragment.mAdapter.setLoading(true)
                    // fromRefresh and clear are both reset, so the fragment treats this fetch as a
                    // next page rather than a refresh.
                    fragment.fromRefresh = false
                    fragment.clear=false
                    CoroutineScope(Dispatchers.Main).launch {
                        fragment.fetchFolderData(SharePref.readString(fragment.activity,"MICROSOFT_ACCESS_TOKEN", ""))
                        // The loading footer is hidden once fetchFolderData returns.
                        fragment.mAdapter.setLoading(false)
                    }

                }else{
                    Log.e("TAG", "onLoadMore1: No more data")
                }
            }
        }
        else{
            binding.refreshMessages.isRefreshing=false
        }
    }
}
