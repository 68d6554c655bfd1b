package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment

/**
 * Returns the same fragment instance on every call.
 */
private class FragmentSupplier(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
