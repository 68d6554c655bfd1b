/*
 * Returns the fragment given at construction each time it is called, as a producer lambda.
 */
package com.cyberia.ui.fragments

import androidx.fragment.app.Fragment

class ViewModelsFragmentProducer(private val thisViewModels: Fragment) : () -> Fragment {
    /**
     * Always returns the same fragment passed in at construction.
     */
    override operator fun invoke() = thisViewModels
}
