/*
 * YahooFlaggedFragment's first list load, run by its onLoadMails override.
 */
package com.cyberia.yahoo.fragments

suspend fun YahooFlaggedFragment.loadInitData() {
    // Passes false to initData, unlike reloadInitData, which passes true.
    initData(false)
}
