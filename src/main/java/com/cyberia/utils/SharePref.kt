/*
 * Reads and writes string and boolean settings, plus Gson JSON lists, in one private preferences
 * file named by PREF_NAME. Every call opens that file from the context it is given.
 */
package com.cyberia.utils

import android.content.Context
import com.google.gson.Gson

/**
 * The app's saved settings and account state, in one private SharedPreferences file.
 * A null context reads the default and saves nothing.
 */
object SharePref {
    private const val PREF_NAME = "cyberia_pref"

    private fun prefs(context: Context?) =
        context?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun readString(context: Context?, key: String, default: String): String {
        return prefs(context)?.getString(key, default) ?: default
    }

    fun saveString(context: Context?, key: String, value: String) {
        // apply commits in memory at once and writes to disk in the background, so later reads in
        // this process already see the value.
        prefs(context)?.edit()?.putString(key, value)?.apply()
    }

    fun readBoolean(context: Context?, key: String, default: Boolean): Boolean {
        return prefs(context)?.getBoolean(key, default) ?: default
    }

    fun saveBoolean(context: Context?, key: String, value: Boolean) {
        prefs(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    /**
     * Saves the list as Gson JSON under key, like the app's other stored lists.
     */
    fun <T> writeList(context: Context?, key: String, list: List<T>) {
        // The list is stored as one string, so reading it back means parsing the same Gson JSON
        // shape.
        saveString(context, key, Gson().toJson(list))
    }
}
