/*
 * Runs a three-page intro carousel and then opens the language selection screen. onCreate fills
 * the page list, binds it to the pager and dot indicator, and wires the two buttons. Each page
 * change copies that page's title and subtitle into the text views above the pager. On the last
 * page, Next opens SelectLanguageActivity with FROM_INTRO set to true and finishes this activity,
 * so back does not return here; Skip does the same from any page.
 */
package com.cyberia.ui.activities

import androidx.appcompat.app.AppCompatActivity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.cyberia.IntroModel
import com.cyberia.R
import com.cyberia.adapters.IntroAdapter
import com.cyberia.databinding.ActivityIntroBinding
import com.cyberia.utils.FROM_INTRO
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class IntroActivity : Hilt_IntroActivity(), View.OnClickListener {

    private var currentPos = 0
    private val binding by lazy { ActivityIntroBinding.inflate(layoutInflater) }
    /**
     * Backing data for both the pager adapter and the title text views; a pager position indexes
     * straight into it.
     */
    private val list = ArrayList<IntroModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Must run before initUI, because the adapter is built from this list and updateTitleText
        // reads it by position.
        addData()
        initUI()
        initClick()
    }

    private fun initClick() {
        binding.btnNext.setOnClickListener(this)
        binding.btnSkip.setOnClickListener(this)
    }

    private fun initUI() {
        binding.viewPager.adapter = IntroAdapter(this, list)
        binding.dotsIndicator.attachTo(binding.viewPager)
        // Keeps the title and subtitle in step with the page, whether it changed by swiping or by
        // the Next button.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPos = position
                updateTitleText(position)
            }
        })
    }

    private fun updateTitleText(position: Int) {
        binding.tvTitle.text = list.get(position).title
        binding.tvSubTitle.text = list.get(position).subTitle
    }

    override fun onClick(v: View?) {

        if (v === binding.btnNext) {
            // With three pages, Next on page 0 or 1 moves to page 1 or 2; on page 2 nextItem is 3,
            // which is not below the size, so the intro ends.
            val nextItem = binding.viewPager.currentItem + 1
            if (nextItem < list.size) {
                binding.viewPager.currentItem = nextItem
            } else {
                startActivity(Intent(this, SelectLanguageActivity::class.java).putExtra(
                    FROM_INTRO,true))
                finish()
            }
        } else if (v === binding.btnSkip) {
            startActivity(Intent(this, SelectLanguageActivity::class.java).putExtra(FROM_INTRO,true))
            finish()
        }

    }

    private fun addData() {
        list.add(
            IntroModel(
                R.drawable.ic_intro_one,
                "All-in-One",
                "Connect all of your mail accounts and check all mail inbox in the same place"
            )
        )
        list.add(
            IntroModel(
                R.drawable.ic_intro_two,
                "Manage Emails",
                "A fast mail login access and a better way to check mail and help me write"
            )
        )
        list.add(
            IntroModel(
                R.drawable.ic_intro_three,
                "Large Files",
                "Transmit an Image with Uncompromised Quality for Seamless Email Sharing"
            )
        )
    }
}
