package com.cyberia.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cyberia.databinding.ActivityAboutUsBinding

class AboutUsActivity : AppCompatActivity() {
    /**
     * Inflation is lazy and deferred until onCreate first reads binding.root.
     */
    private val binding: ActivityAboutUsBinding by lazy {
        ActivityAboutUsBinding.inflate(
            layoutInflater
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        initClick()

    }

    /**
     * Tapping the back icon goes through onBackPressed, so it leaves the screen the same way as
     * the system back action.
     */
    private fun initClick(){
        binding.ivBack.setOnClickListener{
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
