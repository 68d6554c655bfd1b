/*
 * Shows the splash layout for 2.5 seconds, then opens the next screen and finishes itself. It sets
 * show_ad to true on every launch and picks where to go from two saved flags. A returning user
 * goes to InboxActivity. A first-time user goes to SelectLanguageActivity, flagged FROM_INTRO,
 * when WITHOUT_SELECT_LANGUAGE is false, and to IntroActivity otherwise.
 */
package com.cyberia.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.cyberia.BaseActivity
import com.cyberia.R
import com.cyberia.utils.FROM_INTRO
import com.cyberia.utils.SharePref
import com.cyberia.utils.WITHOUT_SELECT_LANGUAGE

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        moveToNext()
    }

    private fun initEU() {
        initializeMobileAdsSdk()
    }

    private fun initializeMobileAdsSdk() {
        moveToNext()
    }

    private fun moveToNext() {
        // Both flags are read before the delay, so the values used are the ones stored when the
        // splash started; first_time counts as true if it was never saved.
        val isFirstTime = SharePref.readBoolean(this, "first_time", true)
        SharePref.saveBoolean(this, "show_ad", true)
        val isSelectLanguage = SharePref.readBoolean(this, WITHOUT_SELECT_LANGUAGE, true)
        Handler(mainLooper).postDelayed({
            if (isFirstTime) {
                if (!isSelectLanguage) {
                    startActivity(Intent(this, SelectLanguageActivity::class.java).putExtra(FROM_INTRO, true))
                } else {
                    startActivity(Intent(this, IntroActivity::class.java))
                }
            } else {
                startActivity(
                    Intent(
                        this, InboxActivity::class.java
                    )
                )
            }
            // Finishing removes the splash, so a back press on the next screen does not return
            // here.
            finish()
        }, 2500)
    }
}
