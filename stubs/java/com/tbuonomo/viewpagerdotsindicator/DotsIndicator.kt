// Stand-in for DotsIndicator (5.x, the version with attachTo, cannot be resolved here: its POM
// imports a Compose BOM that the registry does not serve): a row of dots following a ViewPager2.
package com.tbuonomo.viewpagerdotsindicator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2

class DotsIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun attachTo(viewPager: ViewPager2) {
        // The dot count is read once, so later adapter changes add or remove no dots here. The
        // library updates its dots when the pager's adapter changes.
        val count = viewPager.adapter?.itemCount ?: 0
        removeAllViews()
        // Dot size, spacing and colours are fixed and no XML attributes are read, unlike the
        // library, which styles its dots from attributes.
        val size = (8 * resources.displayMetrics.density).toInt()
        repeat(count) {
            addView(View(context).apply {
                layoutParams = LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) }
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
            })
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = select(position)
        })
        select(viewPager.currentItem)
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) {
            val dot = getChildAt(i)
            (dot.background as GradientDrawable).setColor(if (i == position) Color.rgb(21, 101, 192) else Color.LTGRAY)
            dot.isSelected = i == position
        }
    }
}
