package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment

/**
 * Always returns the fragment it was built with.
 */
public class FragmentSupplier(private val fragment: Fragment) : Function0<Fragment> {
    public override operator fun invoke(): Fragment {
        return fragment
    }
}
