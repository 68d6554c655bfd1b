/*
 * Shows the saved mail accounts, a terms text and a disclosure text with tappable phrases, and a
 * button that adds an account. onCreate inflates the binding, fills the UI, sets the click
 * listener and checks connectivity. onResume then reads the stored list again, so accounts changed
 * on other screens show up. The list is a JSON array stored in SharePref under MAIL_LIST and
 * parsed by Gson into an untyped List. Its first entry is saved back as "accountName". Each
 * tappable phrase opens WebActivity with its own "is_from" value.
 */
package com.cyberia.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.cyberia.R
import com.cyberia.adapters.MailAdapter
import com.cyberia.databinding.ActivityExistingMailBinding
import com.cyberia.utils.MAIL_LIST
import com.cyberia.utils.SharePref
import com.cyberia.utils.Util
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import xyz.teamgravity.checkinternet.CheckInternet

@AndroidEntryPoint(AppCompatActivity::class)
class ExistingMailActivity : Hilt_ExistingMailActivity(), View.OnClickListener {
    /**
     * Inflated on first access, which happens in setContentView, so every later binding use sees
     * the same views.
     */
    private val binding by lazy { ActivityExistingMailBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initUI()
        initClick()
        // Only reports a lost connection; the screen still loads from stored data either way.
        CheckInternet().check { connected ->
            if (!connected)
              Util().showSnackbar(binding.root, "No Internet available")
        }
    }

    private fun initClick() {
        binding.apply { btnAddAccount.setOnClickListener(this@ExistingMailActivity) }
    }

    private fun initUI() {
        // Clears the "first_time" flag every time this screen is created.
        SharePref.saveBoolean(this, "first_time", false)

        val thButtonText = getString(R.string.term_privacy)
        val thDiscText = getString(R.string.term_disc)
        setClickableText(binding.tvTerm, thButtonText, thDiscText, binding.tvDiscloser)

        val mailList = SharePref.readString(this, MAIL_LIST, "")
        // Gson returns null for the empty default, so a missing list skips the block below.
        val mailListList = Gson().fromJson(mailList, List::class.java)

        if (mailListList != null) {
            // The first stored account becomes the current "accountName".
            SharePref.saveString(this, "accountName", "${mailListList[0]}")
            binding.rvView.adapter = MailAdapter(this, mailListList)
        }
    }

    /**
     * Runs after onCreate too, so on launch the adapter is built twice; the repeat picks up
     * accounts added in AddAccountActivity.
     */
    override fun onResume() {
        super.onResume()
        val mailList = SharePref.readString(this, MAIL_LIST, "")
        val mailListList = Gson().fromJson(mailList, List::class.java)

        if (mailListList != null) {
            SharePref.saveString(this, "accountName", "${mailListList[0]}")
            binding.rvView.adapter = MailAdapter(this, mailListList)
        }
    }

    override fun onClick(view: View?) {

        binding.apply {
            // Only the add-account button is registered with this listener.
            if (view == btnAddAccount) {
                startActivity(Intent(this@ExistingMailActivity, AddAccountActivity::class.java))
            }
        }
    }

    // Function to set clickable text
    private fun setClickableText(textView: TextView, fullText: String, discText: String, tvDiscloser: TextView) {

        val spannableString = SpannableString(fullText)

        val spannableDiscText = SpannableString(discText)

        // Each span opens WebActivity with a different "is_from": 1 for the terms phrase, 0 for
        // privacy, 2 for the data policy phrase.
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    Intent(
                        this@ExistingMailActivity,
                        WebActivity::class.java
                    ).putExtra("is_from", 1)
                )
            }
        }

        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    Intent(
                        this@ExistingMailActivity,
                        WebActivity::class.java
                    ).putExtra("is_from", 0)
                )
            }
        }


        val discClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    Intent(
                        this@ExistingMailActivity,
                        WebActivity::class.java
                    ).putExtra("is_from", 2)
                )
            }
        }


        // The spans depend on the resource texts containing these exact phrases. For "Read Terms
        // of Service and Privacy Policy", start1 = 5 and end1 = 5 + 16 = 21.
        val start1 = fullText.indexOf("Terms of Service")
        val end1 = start1 + "Terms of Service".length
        val start2 = fullText.indexOf("Privacy Policy")
        val end2 = start2 + "Privacy Policy".length

        val start3 = discText.indexOf("Google API Services User Data Policy")
        val end3 = start3 + "Google API Services User Data Policy".length

        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a phrase outside its span.
        spannableString.setSpan(clickableSpan1, start1, end1, SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(clickableSpan2, start2, end2, SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableDiscText.setSpan(discClickableSpan, start3, end3, SPAN_EXCLUSIVE_EXCLUSIVE)

        // The colour spans cover the same ranges as the click spans, so only the tappable phrases
        // are highlighted.
        spannableDiscText.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_color)),
            start3, end3,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_color)),
            start1, end1,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_color)),
            start2, end2,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )

        textView.text = spannableString
        tvDiscloser.text = spannableDiscText
        // Without LinkMovementMethod the TextViews would not pass taps to their ClickableSpans.
        textView.movementMethod = LinkMovementMethod.getInstance()
        tvDiscloser.movementMethod = LinkMovementMethod.getInstance()
    }
}
