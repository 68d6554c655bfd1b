package com.cyberia.ui.fragments

/** Empty placeholder for label load start. Currently a no-op. */
internal suspend fun StarredFragment.emptyLabelLoad() {}
