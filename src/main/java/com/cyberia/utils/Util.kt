/*
 * Groups stateless helpers for screens and the background worker: starting Play Store and Gmail
 * intents, checking connectivity, turning HTML into text, showing snackbars, stopping a spinner
 * dropdown from taking focus, and mapping letters to colours. The class has no fields, so every
 * instance behaves the same and callers can create one per call.
 */
package com.cyberia.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cyberia.R
import com.google.android.material.snackbar.Snackbar
import java.util.Random

class Util {

    // rate our app
    fun rateApp(activity: AppCompatActivity): Intent {
        // Opens the Play Store page for this app's own package and returns the same intent;
        // NEW_TASK lets it start as its own task. If no app can handle the link, startActivity
        // throws to the caller.
        return Intent(Intent.ACTION_VIEW).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")
        }.also { activity.startActivity(it) }
    }

    fun isInternetAvailable(activity: Context, isShowToast: Boolean = true): Boolean {
        val connMgr = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // A network counts as available when there is an active network and the system reports
        // capabilities for it; which capabilities are present is not checked.
        val isAvailable =
            connMgr.activeNetwork != null && connMgr.getNetworkCapabilities(connMgr.activeNetwork) != null
        Log.e("TAG", "isInternetAvailable: " + isAvailable)

        return isAvailable
    }

    fun htmlToPlainText(html: String): String {
        // Legacy mode separates block elements such as paragraphs with blank lines, and toString
        // drops the styling spans, leaving plain text.
        val mMsg = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
        return mMsg
    }

    /**
     * Returns the started intent on success, or Unit after showing a toast when starting it fails,
     * so callers get Any and must check its type.
     */
    fun sendFeedback(activity: Context): Any {
        return try {
            val intent = Intent(Intent.ACTION_SEND).apply {
                // The intent does not have a URI, so declare the "text/html" MIME type
                putExtra(
                    Intent.EXTRA_EMAIL,
                    arrayOf(activity.resources.getString(R.string.feedback_email))
                )
                putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Regarding query in ${activity.getString(R.string.app_name)}"
                )
                type = "text/html"
                // Pinning the Gmail package makes startActivity throw when Gmail is absent, which
                // sends control to the catch and its toast.
                setPackage("com.google.android.gm")
            }
            activity.startActivity(intent)
            intent
        } catch (ex: Exception) {
            Toast.makeText(
                activity,
                activity.getString(R.string.gmail_is_not_installed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun avoidSpinnerDropdownFocus(spinner: Spinner?) {
        try {
            // Reaches the spinner's private popup field through reflection, then the PopupWindow
            // inside it when it is a ListPopupWindow, and makes that window non-focusable so
            // opening the dropdown does not take focus. If a field name does not exist on the
            // running platform, the stack trace is printed and the spinner is left unchanged. A
            // null spinner makes the field read throw NullPointerException, which these catches do
            // not handle.
            val popup = Spinner::class.java.getDeclaredField("mPopup")
            popup.isAccessible = true
            val popupWindow = popup.get(spinner)

            if (popupWindow is android.widget.ListPopupWindow) {
                val listPopupWindow = ListPopupWindow::class.java.getDeclaredField("mPopup")
                listPopupWindow.isAccessible = true
                val popupWindow2 = listPopupWindow.get(popupWindow)

                if (popupWindow2 is PopupWindow) {
                    popupWindow2.isFocusable = false
                }
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    fun showSnackbar(view: View?, message: String?) {
        // Both arguments must be non-null; a null view or message throws NullPointerException
        // before anything is shown.
        val snackBar = Snackbar.make(view!!, message!!, Snackbar.LENGTH_LONG)

        snackBar.show()
    }


    fun getColorForLetter(letter: Char): Int {
        // Matching ignores case, so 'e' and 'E' give the same colour; digits, punctuation and
        // non-Latin letters fall through to Color.GRAY.
        return when (letter.uppercaseChar()) {
            'A' -> Color.rgb(0, 0, 180)
            'B' -> Color.rgb(175, 13, 102)
            'C' -> Color.rgb(146, 248, 70)
            'D' -> Color.rgb(255, 200, 47)
            'E' -> Color.rgb(255, 118, 0)
            'F' -> Color.rgb(185, 185, 185)
            'G' -> Color.rgb(235, 235, 222)
            'H' -> Color.rgb(100, 100, 100)
            'I' -> Color.rgb(255, 255, 0)
            'J' -> Color.rgb(55, 19, 112)
            'K' -> Color.rgb(255, 255, 150)
            'L' -> Color.rgb(202, 62, 94)
            'M' -> Color.rgb(205, 145, 63)
            'N' -> Color.rgb(12, 75, 100)
            'O' -> Color.rgb(255, 0, 0)
            'P' -> Color.rgb(175, 155, 50)
            'Q' -> Color.rgb(0, 0, 0)
            'R' -> Color.rgb(37, 70, 25)
            'S' -> Color.rgb(121, 33, 135)
            'T' -> Color.rgb(83, 140, 208)
            'U' -> Color.rgb(0, 154, 37)
            'V' -> Color.rgb(178, 220, 205)
            'W' -> Color.rgb(255, 152, 213)
            'X' -> Color.rgb(0, 0, 74)
            'Y' -> Color.rgb(175, 200, 74)
            'Z' -> Color.rgb(63, 25, 12)
            else -> Color.GRAY
        }
    }

    /**
     * A new Random is created on each call, so each call draws its own opaque colour, with every
     * channel in the range 0 to 255.
     */
    private fun generateRandomColors(): Int {
        val random = Random()

        return Color.argb(
            255,  // Alpha component (fully opaque)
            random.nextInt(256),  // Red component (0-255)
            random.nextInt(256),  // Green component (0-255)
            random.nextInt(256)   // Blue component (0-255)
        )
    }
}
