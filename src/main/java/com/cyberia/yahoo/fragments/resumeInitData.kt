package com.cyberia.yahoo.fragments

suspend fun YahooFlaggedFragment.resumeInitData() {
    // Passes false to initData, unlike reloadInitData, which passes true.
    initData(false)
}
