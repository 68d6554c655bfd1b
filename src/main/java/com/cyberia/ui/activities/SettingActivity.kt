/*
 * Shows the app's settings screen and sends each tap to another screen, a share sheet or a rating
 * dialog. The dark-mode switch first saves its state to SharePref. It then starts a fresh copy of
 * this activity, applies the new night mode and finishes, so the new copy reads the saved flag in
 * initUI. The notification switch asks for the notification permission through Dexter on Android
 * 13 and later, and onResume hides the notification row once notifications are enabled. Both the
 * back icon and a back press go through onBackPressed, which opens InboxActivity with FROM_SETTING
 * set.
 */
package com.cyberia.ui.activities

import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.Log
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.cyberia.BaseActivity
import com.cyberia.R
import com.cyberia.databinding.ActivitySettingBinding
import com.cyberia.databinding.DialogRateUsBinding
import com.cyberia.utils.DARK_MODE
import com.cyberia.utils.FROM_SETTING
import com.cyberia.utils.LocalManager
import com.cyberia.utils.SharePref
import com.cyberia.utils.Util
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

class SettingActivity : BaseActivity(), OnClickListener {

    /**
     * Holds the dark-mode flag read from SharePref in initUI; it is only used to set the switch's
     * starting state.
     */
    private var isDarkMode = false
    /**
     * Inflated on first access in onCreate, so setContentView, initUI and the listeners all work
     * on the same view tree.
     */
    private val binding: ActivitySettingBinding by lazy {
        ActivitySettingBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // initUI runs before initClick, so setting the switch to its saved state happens before
        // the dark-mode listener exists and cannot trigger a restart.
        initUI()
        initClick()
    }

    private fun initClick() {
        binding.apply {
            ivBack.setOnClickListener(this@SettingActivity)
            btnChangeLanguage.setOnClickListener(this@SettingActivity)
            tvReportBug.setOnClickListener(this@SettingActivity)
            tvPrivacy.setOnClickListener(this@SettingActivity)
            tvFeedback.setOnClickListener(this@SettingActivity)
            tvShare.setOnClickListener(this@SettingActivity)
            tvRate.setOnClickListener(this@SettingActivity)
            tvAboutUs.setOnClickListener(this@SettingActivity)
            // The new state is saved before the comparison. For example, checking the switch while
            // MODE_NIGHT_YES is already the default only stores true and returns without
            // restarting.
            msDarkMode.setOnCheckedChangeListener { switch, isChecked ->
                run<Unit> {
                    SharePref.saveBoolean(this@SettingActivity, DARK_MODE, isChecked)
                    var nightMode: Int
                    if (isChecked) {
                        nightMode = AppCompatDelegate.MODE_NIGHT_YES
                    } else {
                        nightMode = AppCompatDelegate.MODE_NIGHT_NO
                    }
                    if (nightMode == AppCompatDelegate.getDefaultNightMode()) return@run;
                    // A new copy of this activity is started with a fade, then the night mode is
                    // applied and this copy finishes.
                    startActivity(
                        Intent(
                            this@SettingActivity, this@SettingActivity::class.java
                        )
                    )
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    AppCompatDelegate.setDefaultNightMode(nightMode);
                    finish();
                }
            }
            // Turning the switch off does nothing here; only turning it on asks for the
            // permission, and onResume updates the row's visibility.
            msNotificationMode.setOnCheckedChangeListener { switch, isChecked ->
                run {
                    if (isChecked) {
                        askForPermission()
                    }
                }
            }
        }
    }

    /**
     * TIRAMISU is API 33, the first release with the POST_NOTIFICATIONS runtime permission.
     */
    private fun isSdkVersion13Above(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    private fun askForPermission() {
        // Below API 33 no request is made.
        if (isSdkVersion13Above()) {
            Dexter.withContext(this).withPermission(
                Manifest.permission.POST_NOTIFICATIONS
            ).withListener(object : PermissionListener {
                override fun onPermissionRationaleShouldBeShown(
                    request: PermissionRequest?, token: PermissionToken?
                ) {
                    // Goes straight on to the system prompt without showing an explanation first.
                    token?.continuePermissionRequest()
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                    response?.let {
                        // Only a permanent denial opens this app's system details page, where
                        // notifications can be turned on by hand. A plain denial leaves the switch
                        // as it is.
                        if (response.isPermanentlyDenied) {
                            try {
                                val intent =
                                    Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName))
                                startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // Nothing is done on grant; onResume checks notification state again and hides the
                // row.
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                }

            }).check()
        }
    }

    /**
     * On API 33 and above this reports whether the app's notifications are enabled. Below that it
     * returns false, so onResume keeps the notification row visible on older devices.
     */
    private fun isNotificationPermissionGranted(): Boolean {
        if (isSdkVersion13Above()) {
            val notificationManagerCompat = ContextCompat.getSystemService(
                this, NotificationManager::class.java
            )!!
            return notificationManagerCompat.areNotificationsEnabled()
        }
        return false
    }

    private fun initUI() {
        isDarkMode = SharePref.readBoolean(this, DARK_MODE, false)
        binding.msDarkMode.isChecked = isDarkMode
    }

    /**
     * Matches the tapped view by identity against the bound views; a view not listed here causes
     * no action.
     */
    override fun onClick(view: View) {
        binding.apply {
            when (view) {
                ivBack -> {
                    onBackPressed()
                }

                // This screen finishes after starting language selection, so it does not remain on
                // the back stack behind it.
                btnChangeLanguage -> {
                    startActivity(Intent(this@SettingActivity, SelectLanguageActivity::class.java))
                    finish()
                }

                tvAboutUs -> {
                    startActivity(
                        Intent(
                            this@SettingActivity,
                            AboutUsActivity::class.java
                        )
                    )
                }

                tvReportBug -> {
                    startActivity(
                        Intent(
                            this@SettingActivity,
                            ReportBugActivity::class.java
                        )
                    )
                }

                tvPrivacy -> {
                    // Starts WebActivity without an is_from extra, which WebActivity reads as 0
                    // and so shows the privacy policy.
                    startActivity(Intent(this@SettingActivity, WebActivity::class.java))
                }

                // Opens ComposeActivity filled in with a feedback subject, sender and opening
                // body. rateDialog builds the same intent for low ratings.
                tvFeedback -> {
                    startActivity(
                        Intent(this@SettingActivity, ComposeActivity::class.java).putExtra(
                            "ORIGINAL_SUBJECT",
                            "Sub: Feedback (Email GO)"
                        ).putExtra("ORIGINAL_SENDER", "feedback@mailhost.example").putExtra(
                            "ORIGINAL_BODY_TEXT",
                            "Dear CybeRia Team,\nI wanted to share the following feedback:\n\n"
                        )
                    )
                }

                tvShare -> {
                    shareApp()
                }

                tvRate -> {
                    rateDialog()
                }
            }
        }
    }

    /**
     * After the default back handling, this opens InboxActivity with FROM_SETTING set to true and
     * finishes, so leaving settings this way lands on the inbox.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(
                this, InboxActivity::class.java
            ).putExtra(FROM_SETTING, true)
        )
        finish()
    }

    /**
     * Builds a dialog that cannot be cancelled and is 90% of the screen width: on a screen 1080
     * pixels wide it is 972 pixels wide. Only Later, Close or the feedback button dismiss it,
     * because back presses and outside taps are turned off.
     */
    private fun rateDialog() {
        // This local binding hides the activity's binding, so every binding reference in this
        // method means the dialog's views.
        val binding: DialogRateUsBinding by lazy {
            DialogRateUsBinding.inflate(layoutInflater)
        }
        val dialog = Dialog(this)
        dialog.setContentView(binding.root)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.imgMoodPreview.setImageResource(R.drawable.img_preview_rating1)
        // Reads the bar's rating rather than the smiley argument. Ratings 1 to 4 pick the matching
        // preview image, and any other value, including 5, shows the fifth.
        binding.emojiRatingBar.setOnSmileySelectionListener { smiley, reselected ->
            binding.imgMoodPreview.setImageDrawable(
                getDrawable(
                    when (binding.emojiRatingBar.rating) {
                        1 -> R.drawable.img_preview_rating1
                        2 -> R.drawable.img_preview_rating2
                        3 -> R.drawable.img_preview_rating3
                        4 -> R.drawable.img_preview_rating4
                        else -> R.drawable.img_preview_rating5
                    }
                )
            )
        }
        binding.tvLater.setOnClickListener {
            dialog.dismiss()
        }
        binding.emojiRatingBar.setSelectedSmile(0)
        binding.btnFeedback.setOnClickListener {
            // A rating of 3 or more closes the dialog and hands off to Util.rateApp. A rating of
            // 2, for example, closes it and opens the same feedback compose screen as the Feedback
            // row.
            if (binding.emojiRatingBar.rating >= 3) {
                Util().rateApp(this@SettingActivity)
                dialog.dismiss()
            } else {
                dialog.dismiss()
                startActivity(
                    Intent(this, ComposeActivity::class.java).putExtra(
                        "ORIGINAL_SUBJECT",
                        "Sub: Feedback (Email GO)"
                    ).putExtra("ORIGINAL_SENDER", "feedback@mailhost.example").putExtra(
                        "ORIGINAL_BODY_TEXT",
                        "Dear CybeRia Team,\nI wanted to share the following feedback:\n\n"
                    )
                )
            }
        }
        // Labels the five smileys by index 0 to 4, from terrible to great.
        binding.emojiRatingBar.apply {
            setNameForSmile(
                0, getString(R.string.smile_rating_terrible)
            )
            setNameForSmile(
                1, getString(R.string.smile_rating_bad)
            )
            setNameForSmile(
                2, getString(R.string.smile_rating_okay)
            )
            setNameForSmile(
                3, getString(R.string.smile_rating_good)
            )
            setNameForSmile(
                4, getString(R.string.smile_rating_great)
            )
        }
        binding.imgClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Shares promotional plain text through the system chooser, with a store link built from this
     * app's packageName; if starting it fails, the error is only logged.
     */
    private fun shareApp() {
        try {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Seamless Access, Infinite Connectivity – Email Go, your all-in-one gateway to Gmail, Yahoo, Outlook, and beyond. Elevate your email experience, anytime, anywhere. Download now: https://play.google.com/store/apps/details?id=$packageName #CybeRia"
            )
            startActivity(Intent.createChooser(sendIntent, null))
        } catch (e: Exception) {
            Log.e("TAG", "shareApp: " + e.message)
        }
    }

    override fun onResume() {
        super.onResume()
        // Applies the saved language again on every resume, with "en" as the default, and shows
        // the saved display name so the label matches the last stored choice.
        LocalManager.setLocale(this, SharePref.readString(this, "language", "en"))
        binding.tvLanguage.text = SharePref.readString(this, "language_name", "English (United Kingdom)")
        // Recalculated on each resume, so the row disappears once notifications are enabled, for
        // example after returning from the permission prompt or the system settings page.
        binding.constraintLayoutNotification.visibility =
            if (isNotificationPermissionGranted()) View.GONE else View.VISIBLE
    }
}
