package com.cyberia.yahoo.fragments

suspend fun YahooFlaggedFragment.reloadInitData() {
    // Passes true to initData, unlike loadInitData, which passes false.
    initData(true)
}
