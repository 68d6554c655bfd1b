/*
 * Shows one of three policy pages in a WebView, chosen by the integer is_from extra. A value of 0,
 * or no extra at all, gives the privacy policy, 1 gives the terms of service, and any other value
 * gives the user data policy. The same value picks both the header and the URL, so the two when
 * blocks must keep matching cases. A progress bar shows until a page finishes loading, and a
 * snackbar warns when no internet connection is found.
 */
package com.cyberia.ui.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cyberia.BaseActivity
import com.cyberia.R
import com.cyberia.databinding.ActivityWebBinding
import com.cyberia.utils.Util
import xyz.teamgravity.checkinternet.CheckInternet

class WebActivity : BaseActivity() {

    private val binding: ActivityWebBinding by lazy {
        ActivityWebBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initUI()
        initClick()
        // The check runs after the page load has started, so a missing connection only adds a
        // warning and does not stop the load.
        CheckInternet().check { connected ->
            if (!connected) {
                Util().showSnackbar(binding.root, "No Internet available")
            }
        }
    }

    private fun initClick() {
        binding.apply {
            ivBack.setOnClickListener {
                finish()
            }
        }
    }

    private fun initUI() {
        val isFrom = intent.getIntExtra("is_from", 0)

        binding.apply {
            when (isFrom) {
                0 -> tvHeader.text = getString(R.string.privacy_policy)
                1 -> tvHeader.text = "Terms of Service"
                else -> tvHeader.text = "User Data Policy"
            }
            webView.settings.javaScriptEnabled = true
            progressBar.visibility = View.VISIBLE
            // Returning true after loadUrl keeps every followed link inside this WebView instead
            // of handing it to a browser.
            webView.setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?, url: String
                ): Boolean {
                    view?.loadUrl(url)
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Hidden when any page finishes. It is only made visible once, in initUI, so
                    // later navigations within the view show no progress bar.
                    progressBar.visibility = View.GONE
                }
            })
            when (isFrom) {
                0 -> webView.loadUrl("https://www.privacypolicycenter.com/view_custom.php?v=ek8zZXJWRzBZTFNsN1luMXZVMlVLZz09&n=Privacy-Policy")
                1 -> webView.loadUrl("https://www.privacypolicycenter.com/view_custom.php?v=S3FkMFBwb1ROcld6bS9rRlhHS1BVdz09&n=Terms-of-Service")
                else -> webView.loadUrl("https://developers.google.com/terms/api-services-user-data-policy")
            }
        }
    }
}
