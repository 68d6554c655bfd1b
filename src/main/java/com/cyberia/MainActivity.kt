/*
 * Hilt-injected screen that shows activity_main; the annotation makes it inherit BaseActivity, so
 * the saved locale is applied first.
 */
package com.cyberia

import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
