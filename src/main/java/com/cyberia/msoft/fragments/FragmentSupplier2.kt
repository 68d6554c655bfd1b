/*
 * Returns the fragment it was built with on every call.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment

class FragmentSupplier2(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke() = fragment
}
