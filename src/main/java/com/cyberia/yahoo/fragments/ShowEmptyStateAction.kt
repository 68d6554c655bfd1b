package com.cyberia.yahoo.fragments

import android.view.View
import com.cyberia.databinding.FragmentOutlookInboxBinding

class ShowEmptyStateAction(
    private val fragment: YahooArchiveFragment
) {

    /**
     * Returns the binding itself, so callers can chain more view changes after this.
     */
    suspend fun run(): FragmentOutlookInboxBinding = fragment.binding.apply {
        // Shows the empty-state UI.
        rvView.visibility = View.GONE
        ivNoData.visibility = View.VISIBLE
    }
}
