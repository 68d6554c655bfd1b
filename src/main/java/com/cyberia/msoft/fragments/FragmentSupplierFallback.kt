/*
 * Wraps one fixed fragment as a function that returns that same instance on each call.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class FragmentSupplierFallback(private val fragment: Fragment) : Lambda<Fragment>(0), Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
