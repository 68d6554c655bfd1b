/*
 * Lets the user pick one of fifteen app languages and saves the choice. On creation, initUI reads
 * the saved code and name from SharePref and checks the matching radio button, then initClick
 * routes every radio button, next and back through the single onClick. A tapped button only
 * updates languageCode and languageName in memory. The next button writes them to preferences,
 * applies the locale through LocalManager, and then opens ExistingMailActivity or SettingActivity
 * depending on the FROM_INTRO extra.
 */
package com.cyberia.ui.activities

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import com.cyberia.BaseActivity
import com.cyberia.R
import com.cyberia.databinding.ActivitySelectLanguageBinding
import com.cyberia.utils.FROM_INTRO
import com.cyberia.utils.LocalManager
import com.cyberia.utils.SharePref
import com.cyberia.utils.WITHOUT_SELECT_LANGUAGE

/**
 * Needed because onBackPressed and the single-argument getDrawable used below are deprecated
 * platform calls.
 */
@Suppress("DEPRECATION")
class SelectLanguageActivity : BaseActivity() , View.OnClickListener{
    /**
     * Lazy, so inflation waits until layoutInflater is available; the first access is
     * setContentView in onCreate.
     */
    private val binding by lazy { ActivitySelectLanguageBinding.inflate(layoutInflater)}
    /**
     * Read from preferences in initUI to pick which button starts checked and to seed languageCode.
     */
    private var currentLanguage = "en"
    /**
     * Starts as the saved language (read in initUI) and changes through changeLanguage, so
     * pressing next without tapping a language keeps the saved one.
     */
    private var languageCode = "en"
    /**
     * Replaced in initUI by the saved "language_name", and by the label passed to changeLanguage;
     * the English button stores "English (United kingdom)" rather than this default.
     */
    private var languageName = "English"
    /**
     * Set from the FROM_INTRO extra in initUI; it decides whether back is shown and where next and
     * back lead.
     */
    private var fromIntro = false
    /**
     * Assigned only in initLayout, which runs only when the saved code matches one of the when
     * branches in initUI; changeLanguage reads it afterwards.
     */
    private lateinit var colorStateList : ColorStateList
    /**
     * initUI must run before initClick so that fromIntro, languageCode and colorStateList are set
     * before any click can reach onClick.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initUI()
        initClick()
    }

    /**
     * super runs first and finishes this screen as usual. Outside the intro flow it then opens
     * SettingActivity. In the intro flow, finishAffinity also closes the activities beneath it in
     * the task, so back leaves the app.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!fromIntro) {
            startActivity(Intent(this@SelectLanguageActivity, SettingActivity::class.java))
            finish()
        }
        else finishAffinity()
    }

    private fun initUI() {
        // Clears the WITHOUT_SELECT_LANGUAGE flag every time the screen opens.
        SharePref.saveBoolean(this, WITHOUT_SELECT_LANGUAGE, false)
        binding.apply {
            fromIntro = intent.getBooleanExtra(FROM_INTRO, false)
            // In the intro flow there is no settings screen to return to, so the back icon is
            // hidden.
            ivBack.visibility = if (fromIntro) View.GONE else View.VISIBLE
            currentLanguage = SharePref.readString(this@SelectLanguageActivity, "language", "en")
            languageCode = currentLanguage
            languageName = SharePref.readString(this@SelectLanguageActivity, "language_name", languageName)
            // A saved code with no branch here checks no button and leaves colorStateList
            // unassigned.
            when(currentLanguage) {
                "en" -> initLayout(rbEnglish)
                "ar" -> initLayout(rbArabic)
                "bn" -> initLayout(rbBengali)
                "de" -> initLayout(rbDeutsch)
                "es" -> initLayout(rbEspanol)
                "fr" -> initLayout(rbFrance)
                "hi" -> initLayout(rbHindi)
                "it" -> initLayout(rbItaliano)
                "ja" -> initLayout(rbJapanese)
                "ms" -> initLayout(rbMalaysian)
                "fa" -> initLayout(rbPersian)
                "pt" -> initLayout(rbPort)
                "ru" -> initLayout(rbRussian)
                "zh" -> initLayout(rbChinese)
                "ur" -> initLayout(rbUrdu)
            }
        }
    }

    private fun initClick() {
        binding.apply {
            rbArabic.setOnClickListener(this@SelectLanguageActivity)
            rbBengali.setOnClickListener(this@SelectLanguageActivity)
            rbDeutsch.setOnClickListener(this@SelectLanguageActivity)
            rbEnglish.setOnClickListener(this@SelectLanguageActivity)
            rbEspanol.setOnClickListener(this@SelectLanguageActivity)
            rbPersian.setOnClickListener(this@SelectLanguageActivity)
            rbFrance.setOnClickListener(this@SelectLanguageActivity)
            rbHindi.setOnClickListener(this@SelectLanguageActivity)
            rbItaliano.setOnClickListener(this@SelectLanguageActivity)
            rbJapanese.setOnClickListener(this@SelectLanguageActivity)
            rbMalaysian.setOnClickListener(this@SelectLanguageActivity)
            rbPort.setOnClickListener(this@SelectLanguageActivity)
            rbRussian.setOnClickListener(this@SelectLanguageActivity)
            rbUrdu.setOnClickListener(this@SelectLanguageActivity)
            rbChinese.setOnClickListener(this@SelectLanguageActivity)
            ivNext.setOnClickListener(this@SelectLanguageActivity)
            ivBack.setOnClickListener(this@SelectLanguageActivity)
        }
    }

    /**
     * Handles every button through identity checks against the binding's views. A language tap
     * only records the choice. For example, with "fr" saved, tapping Hindi sets languageCode to
     * "hi" and languageName to "Hindi". Nothing is saved until next is pressed.
     */
    override fun onClick(p0: View?) {
        binding.apply {
            if (p0 == rbArabic) {
                changeLanguage("ar", rbArabic, "Arabic")
            } else if (p0 == rbBengali) {
                changeLanguage("bn", rbBengali, "Bengali")
            } else if (p0 == rbDeutsch) {
                changeLanguage("de", rbDeutsch, "Deutsch")
            } else if (p0 == rbEnglish) {
                changeLanguage("en", rbEnglish, "English (United kingdom)")
            } else if (p0 == rbEspanol) {
                changeLanguage("es", rbEspanol, "Espanol")
            } else if (p0 == rbPersian) {
                changeLanguage("fa", rbPersian, "Persian")
            } else if (p0 == rbFrance) {
                changeLanguage("fr", rbFrance, "France")
            } else if (p0 == rbHindi) {
                changeLanguage("hi", rbHindi, "Hindi")
            } else if (p0 == rbItaliano) {
                changeLanguage("it", rbItaliano, "Italian")
            } else if (p0 == rbJapanese) {
                changeLanguage("ja", rbJapanese, "Japanese")
            } else if (p0 == rbMalaysian) {
                changeLanguage("ms", rbMalaysian, "Malaysian")
            } else if (p0 == rbPort) {
                changeLanguage("pt", rbPort, "Portuguese")
            } else if (p0 == rbRussian) {
                changeLanguage("ru", rbRussian, "Russian")
            } else if (p0 == rbUrdu) {
                changeLanguage("ur", rbUrdu, "Urdu")
            } else if (p0 == rbChinese) {
                changeLanguage("zh", rbChinese, "Chinese")
            } else if (p0 == ivBack) {
                startActivity(Intent(this@SelectLanguageActivity, SettingActivity::class.java))
                finish()
            } else if (p0 == ivNext) {
                // The code and name are persisted together so initUI can restore both next time;
                // "show_ad" is also cleared here.
                SharePref.saveString(this@SelectLanguageActivity, "language", languageCode)
                SharePref.saveString(this@SelectLanguageActivity, "language_name", languageName)
                SharePref.saveBoolean(this@SelectLanguageActivity, "show_ad", false)
                // The locale is applied before the next screen starts, so that screen is created
                // with the new language.
                LocalManager.setLocale(this@SelectLanguageActivity, languageCode)
                if(fromIntro){
                    startActivity(Intent(this@SelectLanguageActivity, ExistingMailActivity::class.java))
                    finish()
                }
                else {
                    startActivity(Intent(this@SelectLanguageActivity, SettingActivity::class.java))
                    finish()
                }
            }
        }
    }

    /**
     * Resets the background of all fifteen buttons through disableRadioButton, then tints the
     * tapped one with the shared colorStateList.
     */
    private fun changeLanguage(language:String, radioButton: RadioButton, lName: String) {
        languageCode = language
        languageName = lName
        disableRadioButton()
        radioButton.buttonTintList = colorStateList
    }
    private fun initLayout(radioButton: RadioButton) {
        // The first matching state wins, so the checked entry must come before the empty set,
        // which matches any state. Checked buttons get main_color; all others get grey_80.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(),
        )

        val colors = intArrayOf(
            ContextCompat.getColor(this, R.color.main_color),
            ContextCompat.getColor(this, R.color.grey_80),
        )

        colorStateList = ColorStateList(states, colors)
        radioButton.buttonTintList = colorStateList
        // Marks the saved language as checked and tints that button.
        radioButton.isChecked = true
    }
    /**
     * Gives every language button the gray shape background, so no earlier highlight is left
     * behind.
     */
    private fun disableRadioButton() {
        binding.apply {
            rbArabic.background = getDrawable(R.drawable.btn_shape_gray)
            rbBengali.background = getDrawable(R.drawable.btn_shape_gray)
            rbDeutsch.background = getDrawable(R.drawable.btn_shape_gray)
            rbEnglish.background = getDrawable(R.drawable.btn_shape_gray)
            rbEspanol.background = getDrawable(R.drawable.btn_shape_gray)
            rbPersian.background = getDrawable(R.drawable.btn_shape_gray)
            rbFrance.background = getDrawable(R.drawable.btn_shape_gray)
            rbHindi.background = getDrawable(R.drawable.btn_shape_gray)
            rbItaliano.background = getDrawable(R.drawable.btn_shape_gray)
            rbJapanese.background = getDrawable(R.drawable.btn_shape_gray)
            rbMalaysian.background = getDrawable(R.drawable.btn_shape_gray)
            rbPort.background = getDrawable(R.drawable.btn_shape_gray)
            rbRussian.background = getDrawable(R.drawable.btn_shape_gray)
            rbUrdu.background = getDrawable(R.drawable.btn_shape_gray)
            rbChinese.background = getDrawable(R.drawable.btn_shape_gray)
        }
    }

}
