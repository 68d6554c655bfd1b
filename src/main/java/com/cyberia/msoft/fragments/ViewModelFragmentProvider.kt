/*
 * Hands back the same fragment given at construction on every call.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment

internal class ViewModelFragmentProvider(
    private val fragment: Fragment
) : Function0<Fragment> {

    override fun invoke(): Fragment = fragment
}
