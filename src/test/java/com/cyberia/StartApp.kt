package com.cyberia

import android.accounts.AccountManager
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.startup.InitializationProvider
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.cyberia.standin.StandInServers
import com.cyberia.ui.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The README's start command: starts the app as a phone's launcher would and lets a person use it,
 * one step at a time, from -Dstart.steps=FILE (a step a line) and/or -Dstart.do="step; step".
 * Steps: tap ID [N], hold ID [N], type ID TEXT, back, wait MS, shot FILE.png, print, choose ACCOUNT, grant PERMISSION. Not a test: the name does not
 * end in Test, so `mvn test` leaves it out. The screen is 360x640 dp at xxhdpi, i.e. 1080x1920 px.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, qualifiers = "w360dp-h640dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val app get() = RuntimeEnvironment.getApplication()
    private val mainLooper get() = shadowOf(Looper.getMainLooper())
    /** The back stack, bottom first; the last one is shown and resumed. */
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val top: Activity get() = stack.last().get()
    private var toastsSeen = 0

    @Test
    fun start() {
        // the device: online, with the run's Google accounts; the stand-in servers up; the app's
        // androidx.startup provider run (WorkManager, process lifecycle), as a device does at start
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.cyberia.androidx-startup")
        StandInServers.start()
        StandInServers.addGoogleAccounts(app)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        try {
            run()
        } finally {
            StandInServers.stop()
        }
    }

    private fun run() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        stack += Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
        settle()
        println("> wait $SPLASH_MS   (the splash)")
        pass(SPLASH_MS)
        settle()
        for (step in steps()) {
            if (stack.isEmpty()) stop("the app has closed; '$step' and the steps after it did not run")
            println("> $step")
            val words = step.split(Regex("\\s+"), limit = 3)
            when (words[0]) {
                "tap" -> { tap(words.arg(1), words.getOrNull(2)?.toIntOrNull() ?: 1); pass(SETTLE_MS) }
                "hold" -> { find(words.arg(1), words.getOrNull(2)?.toIntOrNull() ?: 1).performLongClick(); pass(SETTLE_MS) }
                "type" -> { type(words.arg(1), words.getOrElse(2) { "" }); pass(SETTLE_MS) }
                "back" -> { back(); pass(SETTLE_MS) }
                "wait" -> pass(words.arg(1).toLongOrNull() ?: stop("wait takes milliseconds: '$step'"))
                "shot" -> { shot(words.arg(1)); continue }
                "print" -> {}
                "choose" -> { choose(words.arg(1)); pass(SETTLE_MS) }
                "grant" -> shadowOf(app).grantPermissions("android.permission." + words.arg(1))
                else -> stop("unknown step '$step'; the steps are: tap ID [N], hold ID [N], type ID TEXT, back, wait MS, shot FILE.png, print, choose ACCOUNT, grant PERMISSION")
            }
            settle()
        }
    }

    private fun steps(): List<String> {
        val fromFile = System.getProperty("start.steps")?.let { File(it).readLines() }.orEmpty()
        val inline = System.getProperty("start.do")?.split(';').orEmpty()
        return (fromFile + inline).map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
    }

    private fun List<String>.arg(i: Int) = getOrNull(i) ?: stop("'${joinToString(" ")}' is missing an argument")

    /** Answers the device's account chooser that the shown screen waits on, with that account. */
    private fun choose(account: String) {
        val request = shadowOf(top).nextStartedActivityForResult
            ?: stop("nothing on ${top.javaClass.simpleName} waits for an account")
        val answer = Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account)
            .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google")
        shadowOf(top).receiveResult(request.intent, Activity.RESULT_OK, answer)
    }

    private fun stop(message: String): Nothing {
        println("!! $message")
        throw AssertionError(message)
    }

    /** Runs what is due on the main thread, follows the activities started or finished, prints the screen. */
    private fun settle() {
        mainLooper.idle()
        follow()
        show()
    }

    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            val cls = intent.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
            if (cls == null || !Activity::class.java.isAssignableFrom(cls) || !cls.name.startsWith("com.cyberia.")) {
                println("-> started outside the app: $intent")
                continue
            }
            println("-> starts ${cls.simpleName}")
            val below = stack.lastOrNull()?.pause()
            stack += Robolectric.buildActivity(cls.asSubclass(Activity::class.java), intent).setup()
            below?.stop()
            mainLooper.idle()
        }
        val shown = stack.lastOrNull()
        for (c in stack.filter { it.get().isFinishing }) {
            println("-> ${c.get().javaClass.simpleName} finished")
            c.close()
            stack.remove(c)
        }
        if (stack.isNotEmpty() && stack.last() !== shown) stack.last().restart().resume().topActivityResumed(true)
        mainLooper.idle()
    }

    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun shownPopup(): PopupWindow? = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }

    private fun show() {
        if (stack.isEmpty()) return println("== (the app has closed)")
        println("== ${top.javaClass.simpleName}   [back stack: ${stack.joinToString(" > ") { it.get().javaClass.simpleName }}]")
        dump(top.window.decorView, 1)
        shownDialog()?.let { println("-- dialog ${it.javaClass.simpleName}"); dump(it.window!!.decorView, 1) }
        shownPopup()?.let { println("-- popup"); dump(it.contentView, 1) }
        val toasts = shadowOf(app).shownToasts.size
        if (toasts > toastsSeen) println("-- toast \"${ShadowToast.getTextOfLatestToast()}\"")
        toastsSeen = toasts
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val line = StringBuilder("  ".repeat(depth))
            .append(v.javaClass.simpleName.ifEmpty { v.javaClass.name }).append(' ').append(idName(v))
        if (v is TextView) {
            line.append(" \"").append(clip(v.text)).append('"')
            if (v.text.isNullOrEmpty() && !v.hint.isNullOrEmpty()) line.append(" hint=\"").append(clip(v.hint)).append('"')
        }
        v.contentDescription?.let { line.append(" desc=\"").append(clip(it)).append('"') }
        if (v is CompoundButton) line.append(if (v.isChecked) " [x]" else " [ ]")
        // scrolled out of sight, clipped away or of no size: said, and its children left out
        val onScreen = v.getGlobalVisibleRect(Rect())
        if (!onScreen) line.append("   (not on screen)")
        println(line)
        if (onScreen && v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    private fun clip(s: CharSequence?) = s.toString().replace("\n", "\\n").let { if (it.length > 100) it.take(99) + "…" else it }

    /** Ids made at run time (View.generateViewId, below 0x01000000) have no name. */
    private fun idName(v: View) =
        if (v.id == View.NO_ID || v.id ushr 24 == 0) "-" else runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("-")

    /** The first visible view with that id name: in the popup, then the dialog, then the activity's window. */
    /** The [nth] (1-based) shown view with that id name: a list's rows share their ids. */
    private fun find(id: String, nth: Int = 1): View {
        val roots = listOfNotNull(shownPopup()?.contentView, shownDialog()?.window?.decorView, top.window.decorView)
        return roots.firstNotNullOfOrNull { findIn(it, id).getOrNull(nth - 1) }
            ?: stop("no view with id '$id'${if (nth > 1) " number $nth" else ""} on ${top.javaClass.simpleName}")
    }

    private fun findIn(v: View, id: String): List<View> = when {
        v.visibility != View.VISIBLE -> emptyList()
        idName(v) == id -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { findIn(v.getChildAt(it), id) }
        else -> emptyList()
    }

    private fun tap(id: String, nth: Int) {
        val v = find(id, nth)
        if (!v.isEnabled) println("   ($id is disabled: nothing happens)")
        else if (!v.performClick()) println("   ($id has no click listener)")
    }

    private fun type(id: String, text: String) {
        val v = find(id) as? EditText ?: stop("'$id' is not a text field")
        v.requestFocus()
        v.setText(text)
    }

    @Suppress("DEPRECATION")
    private fun back() {
        val popup = shownPopup()
        val dialog = shownDialog()
        when {
            popup != null -> popup.dismiss()
            dialog != null -> dialog.onBackPressed()
            top is ComponentActivity -> (top as ComponentActivity).onBackPressedDispatcher.onBackPressed()
            else -> top.onBackPressed()
        }
    }

    /** Lets MS pass on the main looper, in 100 ms slices of real time so that background threads can run. */
    private fun pass(ms: Long) {
        var left = ms
        while (left > 0) {
            val slice = minOf(100L, left)
            Thread.sleep(slice)
            mainLooper.idleFor(Duration.ofMillis(slice))
            left -= slice
        }
    }

    /** Draws the activity's window at 1080x1920 (and a shown dialog over it, centred and dimmed) to a PNG. */
    private fun shot(name: String) {
        val file = File(name).let { if (it.isAbsolute) it else File("target/screens", name) }
        file.parentFile?.mkdirs()
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val decor = top.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, WIDTH, HEIGHT)
        decor.draw(canvas)
        shownDialog()?.window?.decorView?.let {
            canvas.drawColor(0x99000000.toInt())
            canvas.translate((WIDTH - it.width) / 2f, (HEIGHT - it.height) / 2f)
            it.draw(canvas)
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   wrote ${file.path}")
    }

    private companion object {
        const val SPLASH_MS = 2500L
        /** What a person's tap, typing or back lets pass before the screen is read: animations end. */
        const val SETTLE_MS = 500L
        const val WIDTH = 1080
        const val HEIGHT = 1920
    }
}
