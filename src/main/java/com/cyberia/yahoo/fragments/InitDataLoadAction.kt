/*
 * Runs YahooArchiveFragment's first, non-refresh load as the action its onLoadMails runs.
 */
package com.cyberia.yahoo.fragments

class InitDataLoadAction(
    private val fragment: YahooArchiveFragment
) {

    suspend fun run() {
        // Passes false to initData, unlike the refresh action, which passes true.
        fragment.initData(false)
    }
}
