/*
 * Shrinks and fades ViewPager2 pages as they move away from the centred position.
 */
package com.cyberia.utils

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class MyPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val minScale = 0.85f
        val minAlpha = 0.5f
        // Apply scaling
        val scale = (1 - minScale) * (1 - abs(position)) + minScale
        page.scaleY = scale
        page.scaleX = scale

        // Apply alpha fade
        page.alpha = 1 - abs(position) * minAlpha
    }
}
