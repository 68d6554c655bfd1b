package com.cyberia.yahoo.fragments

import android.view.View

import com.cyberia.databinding.FragmentOutlookInboxBinding

/**
 * Swaps the list for the no-data image and returns the binding.
 */
suspend fun YahooFlaggedFragment.showEmptyState(): FragmentOutlookInboxBinding {
    binding.rvView.visibility = View.GONE
    binding.ivNoData.visibility = View.VISIBLE
    return binding
}
