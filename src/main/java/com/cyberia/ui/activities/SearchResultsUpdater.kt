/*
 * Runnable that hands a non-null Gmail list response with at least one field set to the search
 * activity.
 */
package com.cyberia.ui.activities

import com.google.api.services.gmail.model.ListMessagesResponse

class SearchResultsUpdater(private val response: ListMessagesResponse?, private val activity: SearchActivity) : Runnable {
    override fun run() {
        response?.let {
            if (response.isNotEmpty()) {
                activity.handleSearchResults(response)
            }
        }
    }
}
