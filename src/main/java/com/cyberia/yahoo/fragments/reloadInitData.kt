package com.cyberia.yahoo.fragments

suspend fun YahooFlaggedFragment.reloadInitData() {
    // Passes true to initData, unlike resumeInitData, which passes false.
    initData(true)
}
