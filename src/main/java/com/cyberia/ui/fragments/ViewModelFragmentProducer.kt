/*
 * Wraps a fragment as a producer function that returns the same instance on every call.
 */
package com.cyberia.ui.fragments

import androidx.fragment.app.Fragment

internal class ViewModelFragmentProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
