/*
 * Hands back the stored fragment on each call, unchanged.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

class FragmentGetter2(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
