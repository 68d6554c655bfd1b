package com.cyberia.ui.fragments

import androidx.fragment.app.Fragment

class ViewModelsFragmentProducer(private val fragment: Fragment): () -> Fragment {
    /**
     * Always returns the same fragment passed in at construction.
     */
    override fun invoke(): Fragment = fragment
}
