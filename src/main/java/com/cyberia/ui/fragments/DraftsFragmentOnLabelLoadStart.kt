package com.cyberia.ui.fragments

// Runs on the main thread before loading; currently does nothing
suspend fun DraftsFragment.onLabelLoadStart() {
}
