/*
 * A zero-argument function that always returns the fragment passed to its constructor.
 */
package com.cyberia.msoft.fragments

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class SpamOutlookViewModelsDefault6(private val fragment: Fragment) : Lambda<Fragment>(0), Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
