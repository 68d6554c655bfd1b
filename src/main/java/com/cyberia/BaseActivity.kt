/*
 * Shared activity base that reads the saved language and platform preferences, defaulting to "en"
 * and "Google", and applies that language as the locale.
 */
package com.cyberia

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cyberia.utils.LocalManager
import com.cyberia.utils.SharePref

open class BaseActivity : AppCompatActivity() {

    var language = "en"
    var platform = "Google"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        language = SharePref.readString(this, "language", "en")
        platform = SharePref.readString(this, "PLATFORM", "Google")
        // This runs inside super.onCreate of subclasses, so the locale is set before they inflate
        // layouts.
        LocalManager.setLocale(this, language)
    }
}
