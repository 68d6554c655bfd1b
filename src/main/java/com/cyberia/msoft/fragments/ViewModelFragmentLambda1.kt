/*
 * Returns the fragment it was built with, unchanged, on every call.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment

class ViewModelFragmentLambda1(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
