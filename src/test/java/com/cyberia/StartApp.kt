/*
 * Runs the app under Robolectric as a scripted session. start() prepares the simulated device, and
 * run() launches SplashActivity and carries out each step that steps() reads. After a step, pass()
 * lets time go by and settle() takes over. settle() idles the main looper and follows activity
 * starts and finishes onto the stack. It also draws a frame, completes WebView loads and prints
 * the screen tree. Activities started for a result wait in pending until a choose, grant or pick
 * step answers them. The stack, seen and finished collections form shared state that follow()
 * keeps in line with what Robolectric reports.
 */
package com.cyberia

import android.accounts.AccountManager
import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Picture
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.OpenableColumns
import android.text.Html
import android.text.Spanned
import android.text.style.ClickableSpan
import androidx.startup.InitializationProvider
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowView
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URLConnection
import java.time.Duration
import java.util.WeakHashMap

/**
 * The README's start command: starts the app as a phone's launcher would and lets a person use it,
 * one step at a time, from -Dstart.steps=FILE (a step a line) and/or -Dstart.do="step; step".
 * Steps: see STEPS below. Not a test: the name does not end in Test, so `mvn test` leaves it out.
 * The screen is 360x640 dp at xxhdpi, i.e. 1080x1920 px. It plays the device only: input, display,
 * time (frames, alarms), the permission dialog, the account chooser, the document picker, contacts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, qualifiers = "w360dp-h640dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val app get() = RuntimeEnvironment.getApplication()
    private val mainLooper get() = shadowOf(Looper.getMainLooper())
    /** The back stack, bottom first; the last one is shown and resumed. */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * This throws when the stack is empty. run() checks for that before each step, and show() and
     * finishLoads() return early instead.
     */
    private val top: Activity get() = stack.last().get()
    /**
     * This is the count of toasts already reported. show() prints a toast only when the count has
     * grown since the last settle.
     */
    private var toastsSeen = 0
    /**
     * HashSet.add returns false for a notification already printed, so each notification prints
     * once across all settles.
     */
    private val notificationsSeen = HashSet<Any>()
    /** What the shown screens asked of the device and still wait for: the asking screen and the request. */
    private val pending = ArrayList<Pair<ActivityController<out Activity>, Intent>>()
    /** The instance of each screen as last seen, and the instances destroyed after they had finished. */
    private val seen = HashMap<ActivityController<out Activity>, Activity>()
    /**
     * Filled by the lifecycle callback in start(). follow() drops a controller whose last-seen
     * instance is in this set, even when the controller now returns a newer instance.
     */
    private val finished = HashSet<Activity>()
    /** Each WebView's last load as last seen, and its content as text (or its URL). */
    private val loads = WeakHashMap<WebView, List<Any?>>()
    /**
     * dump() prints this text for a WebView. Because the map is weak, entries go away once a
     * WebView is otherwise unreachable.
     */
    private val pages = WeakHashMap<WebView, String>()
    /**
     * One Picture serves every frame. Its recording is thrown away, since only the views' draw
     * passes matter.
     */
    private val picture = Picture()

    /**
     * The device setup comes before run(), so the first screen already finds accounts, network and
     * providers. The finally block stops the servers even when a step fails through stop().
     */
    @Test
    fun start() {
        // the device: online, with the run's Google accounts; the stand-in servers up; the app's
        // androidx.startup provider run (WorkManager, process lifecycle), as a device does at start
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.cyberia.androidx-startup")
        // view animations run as the frames draw them (their end callbacks too), not on a timer of Robolectric's
        ShadowView.setUseRealViewAnimations(true)
        StandInServers.start()
        StandInServers.addGoogleAccounts(app)
        // The active network is given the internet capability, so connectivity checks made by the
        // app see the device online.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Each element of the data's "contacts" array becomes a (name, email) pair, and a missing
        // array gives an empty list. This must be set before the provider below answers any query.
        Contacts.list = StandInServers.defaultData().getAsJsonArray("contacts")
            ?.map { it.asJsonObject.let { c -> c["name"].asString to c["email"].asString } }.orEmpty()
        // Registering under ContactsContract.AUTHORITY sends the app's contacts queries to
        // Contacts.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        // Registering here lets pick() hand out content URIs whose name, size and type Files can
        // answer.
        Robolectric.setupContentProvider(Files::class.java, Files.AUTHORITY)
        app.registerActivityLifecycleCallbacks(object : android.app.Application.ActivityLifecycleCallbacks {
            // Only activities that were finishing when destroyed are recorded. An activity
            // destroyed for recreation is left out, so follow() keeps it on the stack.
            override fun onActivityDestroyed(activity: Activity) { if (activity.isFinishing) finished += activity }
            override fun onActivityCreated(activity: Activity, state: android.os.Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: android.os.Bundle) {}
        })
        try {
            run()
        } finally {
            StandInServers.stop()
        }
    }

    /** The launcher starts SplashActivity, and its time passes. */
    private fun launch() {
        // This is the intent a home screen sends: MAIN with LAUNCHER in a new task, aimed at the
        // splash.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // setup() takes the activity through create, start, resume and becoming visible before it
        // is put on the stack.
        stack += Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
        settle()
        println("> wait $SPLASH_MS   (the splash)")
        // This is the same 2500 ms that SplashActivityTest gives the splash before checking what
        // it started. The settle that follows moves onto that next screen.
        pass(SPLASH_MS)
        settle()
    }

    private fun run() {
        launch()
        for (step in steps()) {
            if (stack.isEmpty()) stop("the app has closed; '$step' and the steps after it did not run")
            println("> $step")
            // With limit 3 the rest of the step stays whole in words[2]. For example, "type query
            // hello world" types "hello world" into the field with id query.
            val words = step.split(Regex("\\s+"), limit = 3)
            when (words[0]) {
                "tap" -> {
                    // A quoted third word names a link's text: tap body "Read more" calls
                    // tapLink("body", "Read more"). Otherwise the third word is the index N, and
                    // both a missing word and a non-number give 1.
                    val link = words.getOrNull(2)?.takeIf { it.length > 1 && it.startsWith('"') && it.endsWith('"') }
                    if (link != null) tapLink(words.arg(1), link.trim('"')) else tap(words.arg(1), words.getOrNull(2)?.toIntOrNull() ?: 1)
                    pass(SETTLE_MS)
                }
                "scroll" -> { scroll(words.arg(1)); pass(SETTLE_MS) }
                "pull" -> { pull(words.arg(1)); pass(SETTLE_MS) }
                "hold" -> { find(words.arg(1), words.getOrNull(2)?.toIntOrNull() ?: 1).performLongClick(); pass(SETTLE_MS) }
                "type" -> { type(words.arg(1), words.getOrElse(2) { "" }); pass(SETTLE_MS) }
                "back" -> { back(); pass(SETTLE_MS) }
                "wait" -> pass(words.arg(1).toLongOrNull() ?: stop("wait takes milliseconds: '$step'"))
                "shot" -> { shot(words.arg(1)); continue }
                "print" -> {}
                "choose" -> { choose(words.arg(1)); pass(SETTLE_MS) }
                "grant" -> { grant("android.permission." + words.arg(1)); pass(SETTLE_MS) }
                "swipe" -> { swipe(words.arg(1), step.split(Regex("\\s+")).drop(2)); pass(SETTLE_MS) }
                "pick" -> { pick(File(words.arg(1))); pass(SETTLE_MS) }
                "relaunch" -> { relaunch(); continue }
                else -> stop("unknown step '$step'; the steps are: $STEPS")
            }
            // This runs after every other step, so the next step and the printed tree both see the
            // screen after what the step caused.
            settle()
        }
    }

    /**
     * File lines come first, then the inline steps split on ';'. Each is trimmed, and blank lines
     * and lines starting with # are dropped. For example, -Dstart.do="tap send; back" gives ["tap
     * send", "back"].
     */
    private fun steps(): List<String> {
        val fromFile = System.getProperty("start.steps")?.let { File(it).readLines() }.orEmpty()
        val inline = System.getProperty("start.do")?.split(';').orEmpty()
        return (fromFile + inline).map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
    }

    /**
     * A missing argument stops the run, and the message quotes the whole step.
     */
    private fun List<String>.arg(i: Int) = getOrNull(i) ?: stop("'${joinToString(" ")}' is missing an argument")

    /** The oldest request still waiting that [matches], taken off the list. */
    private fun request(what: String, matches: (Intent) -> Boolean): Pair<ActivityController<out Activity>, Intent> =
        pending.firstOrNull { matches(it.second) }?.also { pending.remove(it) }
            ?: stop("nothing on ${top.javaClass.simpleName} waits for $what")

    /**
     * The result goes back, as RESULT_OK, to the activity that asked. Its shadow matches the
     * result to that request intent, which then delivers it to the activity's onActivityResult.
     */
    private fun answer(request: Pair<ActivityController<out Activity>, Intent>, result: Intent) =
        shadowOf(request.first.get()).receiveResult(request.second, Activity.RESULT_OK, result)

    /** Answers the device's account chooser that the shown screen waits on, with that account. */
    private fun choose(account: String) {
        // Requests are matched by the component class name of the system's account chooser.
        val request = request("an account") { it.component?.className == "android.accounts.ChooseTypeAndAccountActivity" }
        // The answer carries both the account name and the type com.google, the type used for
        // Google accounts.
        answer(request, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account)
            .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"))
    }

    /** The user allows [permission]: at once, and as the answer (Allow) to a request for it that waits. */
    private fun grant(permission: String) {
        // The permission is granted first, so the checkSelfPermission calls below already report
        // it as granted.
        shadowOf(app).grantPermissions(permission)
        // These are the extra names used by the intent that Activity.requestPermissions starts for
        // a result.
        val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        // If no request for this permission waits, the grant still holds and nothing is answered.
        val request = pending.firstOrNull { it.second.getStringArrayExtra(names)?.contains(permission) == true } ?: return
        pending.remove(request)
        val asked = request.second.getStringArrayExtra(names)!!
        // The results report each asked permission's current state. For example, if [CAMERA,
        // RECORD_AUDIO] was asked and only CAMERA is granted, the results are [PERMISSION_GRANTED,
        // PERMISSION_DENIED].
        answer(request, Intent().putExtra(names, asked).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
            asked.map { app.checkSelfPermission(it) }.toIntArray()))
    }

    /** Answers the document picker that the shown screen waits on with [file] of this machine. */
    private fun pick(file: File) {
        // A missing file stops the run before any request is taken off pending.
        if (!file.isFile) stop("no file $file")
        val request = request("a document") { it.action == Intent.ACTION_OPEN_DOCUMENT || it.action == Intent.ACTION_GET_CONTENT }
        val uri = Uri.parse("content://${Files.AUTHORITY}/${Files.picked.size}/${Uri.encode(file.name)}")
        Files.picked[uri] = file
        // Each openInputStream on the URI gets a fresh stream of the file.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        // The data is returned with read and persistable grant flags, the way a document picker's
        // result comes.
        answer(request, Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION))
    }

    /** Every screen closes; the launcher starts the app again, in the same app data. */
    private fun relaunch() {
        // Screens close top first, and each controller runs the rest of its lifecycle down to
        // destroy.
        for (c in stack.reversed()) c.close()
        stack.clear()
        // The requests are cleared because the screens that made them are gone.
        pending.clear()
        // Idling here runs what the closing screens posted, before the new launch starts.
        mainLooper.idle()
        launch()
    }

    /**
     * The message is printed first so that it appears in the output next to the steps. The
     * AssertionError then fails the run.
     */
    private fun stop(message: String): Nothing {
        println("!! $message")
        throw AssertionError(message)
    }

    /** Runs what is due on the main thread, follows the activities started or finished, prints the screen. */
    private fun settle() {
        // The order matters. The first idle lets the app queue its starts, and follow() acts on
        // them. frame() lays out the new screens before their WebViews are read. The second idle
        // runs what the page callbacks posted, and show() prints the result.
        mainLooper.idle()
        follow()
        frame()
        finishLoads()
        mainLooper.idle()
        show()
    }

    /** Starts the app's screens (those its manifest declares) as a device does, and keeps what it asks of the device. */
    private fun follow() {
        while (true) {
            // A start-for-result made by the top screen is kept in pending rather than launched.
            // The loop then checks again before it looks at plain starts.
            val forResult = stack.lastOrNull()?.let { c -> shadowOf(c.get()).nextStartedActivityForResult?.let { c to it.intent } }
            if (forResult != null) {
                pending += forResult
                continue
            }
            // The loop ends once Robolectric reports no further started activity.
            val intent = shadowOf(app).nextStartedActivity ?: break
            // getActivityInfo throws for a component the manifest does not declare, and
            // runCatching turns that into null. Intents without a component are treated the same
            // way, so both are reported as started outside the app.
            val info = intent.component?.let { runCatching { app.packageManager.getActivityInfo(it, 0) }.getOrNull() }
            if (info == null) {
                println("-> started outside the app: $intent")
                continue
            }
            val cls = Class.forName(info.name).asSubclass(Activity::class.java)
            // singleTask: the instance there comes forward, the screens above it finish, and it gets the intent
            val existing = stack.lastOrNull { it.get().javaClass == cls && !it.get().isFinishing }
            // Only singleTask brings the existing instance forward. Any other launch mode pushes a
            // new instance, even when one of that class is already on the stack.
            if (existing != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                println("-> ${cls.simpleName} comes forward")
                // The screens above are only finished here. The finished-screens loop below closes
                // them and removes them from the stack.
                stack.subList(stack.indexOf(existing) + 1, stack.size).forEach { it.get().finish() }
                existing.newIntent(intent)
                mainLooper.idle()
                continue
            }
            println("-> starts ${cls.simpleName}")
            // The order copies a device's: the screen below pauses before the new one starts, and
            // stops only after the new one has resumed.
            val below = stack.lastOrNull()?.pause()
            stack += Robolectric.buildActivity(cls, intent).setup()
            below?.stop()
            mainLooper.idle()
        }
        // This is the top screen before the cleanup, kept so the code can tell whether a different
        // screen is now on top.
        val shown = stack.lastOrNull()
        // an activity that has finished leaves, even when AppCompat recreated it since
        for (c in stack.filter { it.get().isFinishing || seen[it] in finished }) {
            println("-> ${c.get().javaClass.simpleName} finished")
            c.close()
            stack.remove(c)
            seen.remove(c)
            // Requests from a closed screen can no longer be answered, so they are dropped.
            pending.removeAll { it.first === c }
        }
        // This records each controller's current instance, so a later recreation can be checked
        // against finished.
        for (c in stack) seen[c] = c.get()
        // When the top screen has changed, the one now on top returns from being stopped: it
        // restarts, resumes and becomes the top resumed activity. For example, when Compose
        // finishes, the Inbox below it resumes.
        if (stack.isNotEmpty() && stack.last() !== shown) stack.last().restart().resume().topActivityResumed(true)
        // the shown screen's window has the focus (a text field's suggestions show only then)
        stack.lastOrNull()?.let { if (!it.get().hasWindowFocus()) it.windowFocusChanged(true) }
        mainLooper.idle()
    }

    /** Draws the shown windows, as a device draws a frame: scrolls and drawer slides move on in computeScroll. */
    private fun frame() {
        // The frame covers the activity's window, the showing dialog's window and the showing
        // popup's root view.
        val windows = listOfNotNull(stack.lastOrNull()?.get()?.window?.decorView, shownDialog()?.window?.decorView, shownPopup()?.contentView?.rootView)
        // Windows not yet laid out have zero size, and they are skipped.
        for (w in windows.filter { it.width > 0 && it.height > 0 }) {
            // the frame's time, which view animations (a refresh spinner's) run by
            ReflectionHelpers.getField<Any>(w, "mAttachInfo")?.let { ReflectionHelpers.setField(it, "mDrawingTime", SystemClock.uptimeMillis()) }
            // Drawing runs each view's draw pass, including computeScroll and the animation steps.
            // The recording itself is discarded.
            w.draw(picture.beginRecording(w.width, w.height))
            picture.endRecording()
        }
    }

    /** Each WebView's new load finishes, as a device's does: its clients' page callbacks run. */
    private fun finishLoads() {
        // This collects the WebViews in the view tree depth first. A WebView's own children are
        // not searched.
        fun webViews(v: View): List<WebView> =
            if (v is WebView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } }.orEmpty()
        if (stack.isEmpty()) return
        for (web in webViews(top.window.decorView)) {
            val s = shadowOf(web)
            // Index 0 is a URL load, index 1 is loadDataWithBaseURL and index 2 is loadData. The
            // shadow keeps the last load of each kind.
            val now = listOf(s.lastLoadedUrl, s.lastLoadDataWithBaseURL, s.lastLoadData)
            val before = loads[web]
            // The first kind whose value is set and is not the same object as last seen counts as
            // the new load. When there is none, the WebView is skipped, so the callbacks below run
            // once per load.
            val changed = now.indices.firstOrNull { now[it] != null && (before == null || before[it] !== now[it]) } ?: continue
            loads[web] = now
            // Data loads are stored as readable text for dump(). A URL load is stored as the URL
            // itself.
            pages[web] = when (val load = now[changed]) {
                is ShadowWebView.LoadDataWithBaseURL -> text(load.data)
                is ShadowWebView.LoadData -> text(load.data)
                else -> load.toString()
            }
            // Only a URL load carries a String. Data loads report about:blank to the callbacks.
            val url = (now[changed] as? String) ?: "about:blank"
            // The callbacks run in a device's order: page started, progress at 100, then page
            // finished.
            web.webViewClient?.onPageStarted(web, url, null)
            web.webChromeClient?.onProgressChanged(web, 100)
            web.webViewClient?.onPageFinished(web, url)
        }
    }

    /** A page's HTML as the text a person reads. */
    private fun text(html: String?): String =
        Html.fromHtml(html.orEmpty().replace(Regex("(?is)<(style|script)[^>]*>.*?</\\1>"), ""), Html.FROM_HTML_MODE_LEGACY)
            .toString().replace(Regex("\\s+"), " ").trim()

    /**
     * Only the most recently created dialog is considered, and only while it is showing.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Likewise, only the latest popup counts, and only while it is showing.
     */
    private fun shownPopup(): PopupWindow? = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }

    private fun show() {
        if (stack.isEmpty()) return println("== (the app has closed)")
        println("== ${top.javaClass.simpleName}   [back stack: ${stack.joinToString(" > ") { it.get().javaClass.simpleName }}]")
        dump(top.window.decorView, 1)
        shownDialog()?.let { println("-- dialog ${it.javaClass.simpleName}"); dump(it.window!!.decorView, 1) }
        shownPopup()?.let { println("-- popup"); dump(it.contentView, 1) }
        val toasts = shadowOf(app).shownToasts.size
        // When several toasts were shown since the last settle, only the newest one's text is
        // printed.
        if (toasts > toastsSeen) println("-- toast \"${ShadowToast.getTextOfLatestToast()}\"")
        toastsSeen = toasts
        for (n in shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications) {
            // The title and text come from the notification's extras and are clipped like the view
            // text.
            if (notificationsSeen.add(n)) println("-- notification \"${clip(n.extras.getCharSequence(Notification.EXTRA_TITLE))}\": \"${clip(n.extras.getCharSequence(Notification.EXTRA_TEXT))}\"")
        }
    }

    private fun dump(v: View, depth: Int) {
        // An invisible or gone view is left out together with all of its children.
        if (v.visibility != View.VISIBLE) return
        val line = StringBuilder("  ".repeat(depth))
            .append(v.javaClass.simpleName.ifEmpty { v.javaClass.name }).append(' ').append(idName(v))
        if (v is TextView) {
            line.append(" \"").append(clip(v.text)).append('"')
            // The hint is printed only when the field is empty, as a person would see it.
            if (v.text.isNullOrEmpty() && !v.hint.isNullOrEmpty()) line.append(" hint=\"").append(clip(v.hint)).append('"')
        }
        v.contentDescription?.let { line.append(" desc=\"").append(clip(it)).append('"') }
        if (v is CompoundButton) line.append(if (v.isChecked) " [x]" else " [ ]")
        if (v is WebView) line.append(" \"").append(clip(pages[v] ?: "")).append('"')
        // scrolled out of sight, clipped away or of no size: said, and its children left out
        val onScreen = v.getGlobalVisibleRect(Rect()) || v is WebView && v.height == 0 && v.width > 0 // sized by its page on a device
        if (!onScreen) line.append("   (not on screen)")
        println(line)
        // Children are printed only for a view that is on screen, one indent deeper.
        if (onScreen && v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    /**
     * Newlines are escaped, and text over 100 characters is cut to 99 characters plus an ellipsis.
     * A 150-character text prints as 100 characters.
     */
    private fun clip(s: CharSequence?) = s.toString().replace("\n", "\\n").let { if (it.length > 100) it.take(99) + "…" else it }

    /** Ids made at run time (View.generateViewId, below 0x01000000) have no name. */
    private fun idName(v: View) =
        if (v.id == View.NO_ID || v.id ushr 24 == 0) "-" else runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("-")

    /**
     * The [nth] (1-based) shown view with that id name, looked for in the popup, then the dialog,
     * then the activity's window; a list's rows share their ids, and those on screen come first.
     */
    private fun find(id: String, nth: Int = 1): View {
        // The first root holding at least nth matches wins. If the popup has one match for id and
        // nth is 2, the search moves on to the dialog, then the window.
        val roots = listOfNotNull(shownPopup()?.contentView, shownDialog()?.window?.decorView, top.window.decorView)
        return roots.firstNotNullOfOrNull { root ->
            findIn(root, id).sortedBy { !it.getGlobalVisibleRect(Rect()) }.getOrNull(nth - 1)
        }
            ?: stop("no view with id '$id'${if (nth > 1) " number $nth" else ""} on ${top.javaClass.simpleName}")
    }

    /**
     * The search stops at a matching view and does not look at its children. Invisible subtrees
     * are skipped.
     */
    private fun findIn(v: View, id: String): List<View> = when {
        v.visibility != View.VISIBLE -> emptyList()
        idName(v) == id -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { findIn(v.getChildAt(it), id) }
        else -> emptyList()
    }

    /** A finger's tap: the view, or the nearest parent that takes the touch; a row of an AdapterView is picked. */
    private fun tap(id: String, nth: Int) {
        var v = find(id, nth)
        // A disabled view takes no action, and the step only says so.
        if (!v.isEnabled) return println("   ($id is disabled: nothing happens)")
        while (true) {
            val parent = v.parent
            // A child of an AdapterView is clicked as an item at its position. A Spinner is left
            // out, so a tap inside it goes up to the Spinner's own click.
            if (parent is AdapterView<*> && parent !is Spinner) {
                val position = parent.getPositionForView(v)
                parent.performItemClick(v, position, parent.getItemIdAtPosition(position))
                return
            }
            // The walk goes up until it reaches a clickable view, a view with a listener, or the
            // root.
            if (v.isClickable || v.hasOnClickListeners() || parent !is View) break
            v = parent
        }
        // A CompoundButton toggles on performClick even with no listener, so it gets no message.
        if (!v.performClick() && v !is CompoundButton) println("   ($id has no click listener)")
    }

    /** Drags the [args]' Nth row (of the list with that id, or the Nth view with that id) left or right, as a finger does. */
    private fun swipe(id: String, args: List<String>) {
        val nth = args.getOrNull(0)?.toIntOrNull() ?: stop("swipe takes ID N left|right")
        val toLeft = when (args.getOrNull(1)) { "left" -> true; "right" -> false; else -> stop("swipe takes ID N left|right") }
        val list = find(id)
        // For a RecyclerView, N counts the rows currently laid out, not adapter positions.
        // Otherwise the row is the Nth view with that id.
        val row = if (list is RecyclerView) list.getChildAt(nth - 1) ?: stop("'$id' shows no row $nth") else find(id, nth)
        val at = IntArray(2).also { row.getLocationInWindow(it) }
        val y = at[1] + row.height / 2f
        // The drag runs across the middle of the row, from 90% to 10% of its width for left. A row
        // at x 0 that is 1080 px wide is dragged from 972 to 108.
        drag(at[0] + row.width * (if (toLeft) 0.9f else 0.1f), y, at[0] + row.width * (if (toLeft) 0.1f else 0.9f), y)
    }

    /** A finger put down at (x0, y0) of the shown window, moved to (x1, y1) in 160 ms and lifted (after a rest, to [hold]). */
    private fun drag(x0: Float, y0: Float, x1: Float, y1: Float, hold: Boolean = false) {
        val window = top.window.decorView
        // All events share one down time, and each carries the current uptime as its event time.
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, y: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            .also { window.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, x0, y0)
        // There are ten moves 16 ms apart, about 160 ms in all. A frame is drawn after each move,
        // so scrolls and slides follow the finger.
        for (i in 1..10) {
            mainLooper.idleFor(Duration.ofMillis(FRAME_MS))
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
            frame()
        }
        // With hold, the pointer rests at the end point for ten more frames before it lifts.
        if (hold) repeat(10) { mainLooper.idleFor(Duration.ofMillis(FRAME_MS)); touch(MotionEvent.ACTION_MOVE, x1, y1); frame() }
        touch(MotionEvent.ACTION_UP, x1, y1)
    }

    /** Drags the view with that id up, fling after fling, until it reaches its end (at most 50 times). */
    private fun scroll(id: String) {
        val v = find(id)
        repeat(50) {
            // The loop ends as soon as the view cannot scroll further down. It is capped at 50
            // drags.
            if (!v.canScrollVertically(1)) return
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            val x = at[0] + v.width / 2f
            // The finger moves from 80% to 20% of the view's height. For a 1000 px view that is a
            // 600 px drag.
            drag(x, at[1] + v.height * 0.8f, x, at[1] + v.height * 0.2f)
            // Sixty frames, about 960 ms, let the fling run out before the next check.
            repeat(60) { mainLooper.idleFor(Duration.ofMillis(FRAME_MS)); frame() }
        }
    }

    /** Pulls the view with that id down from its top by half the screen, as a finger pulls to refresh. */
    private fun pull(id: String) {
        val v = find(id)
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2f
        // The pull starts 10 px below the view's top and moves HEIGHT / 2, that is 960 px, down.
        drag(x, at[1] + 10f, x, at[1] + 10f + HEIGHT / 2, hold = true)
    }

    /** Taps the link (ClickableSpan) whose text is [link] in the text view with that id. */
    private fun tapLink(id: String, link: String) {
        val v = find(id) as? TextView ?: stop("'$id' is not a text view")
        val text = v.text as? Spanned ?: stop("'$id' has no links")
        val span = text.getSpans(0, text.length, ClickableSpan::class.java)
            .firstOrNull { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == link }
            ?: stop("no link \"$link\" in '$id'")
        // a finger on the middle of the link's text, where the text view's layout draws it
        val middle = (text.getSpanStart(span) + text.getSpanEnd(span)) / 2
        val line = v.layout.getLineForOffset(middle)
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        // x is the view's place in the window, plus padding, minus scroll, plus the layout's
        // horizontal position of that offset.
        val x = at[0] + v.totalPaddingLeft - v.scrollX + v.layout.getPrimaryHorizontal(middle)
        val y = at[1] + v.totalPaddingTop - v.scrollY + (v.layout.getLineTop(line) + v.layout.getLineBottom(line)) / 2f
        // Start and end are the same point, so this is a down, moves that do not move, and an up.
        // The text view's own touch handling then finds the span as it would for a real tap.
        drag(x, y, x, y)
    }

    /**
     * The field gets focus and its whole content is replaced. No key events are sent.
     */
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
            // A showing popup is dismissed first, then a showing dialog gets Back. Only when
            // neither is shown does the activity get it.
            popup != null -> popup.dismiss()
            dialog != null -> dialog.onBackPressed()
            // the Back key of a device at this target SDK: the activity's own onBackPressed
            else -> top.onBackPressed()
        }
    }

    /**
     * Lets MS pass on the main looper, in 100 ms slices of real time so that background threads can run;
     * each slice draws a frame and delivers the alarms that fall due.
     */
    private fun pass(ms: Long) {
        // Time passes in slices of at most 100 ms. For example, 250 ms passes as 100, 100, then
        // 50.
        var left = ms
        while (left > 0) {
            val slice = minOf(100L, left)
            // Sleeping in real time lets background threads move forward in step with the main
            // looper's virtual clock.
            Thread.sleep(slice)
            mainLooper.idleFor(Duration.ofMillis(slice))
            val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
            // The alarms are iterated from a copy, because fireAlarm changes the scheduled list.
            for (alarm in ArrayList(alarms.scheduledAlarms)) {
                // RTC alarms are due by the wall clock, and other alarm types by elapsed realtime.
                val rtc = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP
                if (alarm.triggerAtTime <= if (rtc) System.currentTimeMillis() else SystemClock.elapsedRealtime()) alarms.fireAlarm(alarm)
            }
            frame()
            left -= slice
        }
    }

    /** Draws the activity's window at 1080x1920 (and a shown dialog over it, centred and dimmed) to a PNG. */
    private fun shot(name: String) {
        // A relative name is written under target/screens.
        val file = File(name).let { if (it.isAbsolute) it else File("target/screens", name) }
        file.parentFile?.mkdirs()
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val decor = top.window.decorView
        // The decor view is measured and laid out at exactly the full screen size before it is
        // drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, WIDTH, HEIGHT)
        decor.draw(canvas)
        shownDialog()?.window?.decorView?.let {
            // The screen is dimmed with translucent black, and the dialog is centred using its own
            // measured size.
            canvas.drawColor(0x99000000.toInt())
            canvas.translate((WIDTH - it.width) / 2f, (HEIGHT - it.height) / 2f)
            it.draw(canvas)
        }
        // The bitmap is saved as PNG, for which the quality value is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   wrote ${file.path}")
    }

    /** The device's contacts: the data file's "contacts" (name and email), for the Email data kind. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * With no projection, the name and address columns are used. In each row, the ADDRESS
         * column gets the email and every other column gets the name. The selection, arguments and
         * sort order are ignored, so every query returns all contacts.
         */
        override fun query(uri: Uri, projection: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(projection ?: arrayOf(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY, ContactsContract.CommonDataKinds.Email.ADDRESS)).apply {
                for ((name, email) in list) addRow(columnNames.map { if (it == ContactsContract.CommonDataKinds.Email.ADDRESS) email else name })
            }
        /**
         * The provider is read-only: no type, and no inserts, deletes or updates take effect.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        /**
         * start() fills this from the data file before the provider is registered.
         */
        companion object { var list: List<Pair<String, String>> = emptyList() }
    }

    /** The document picker's files: name, size and type of each picked file (its bytes are registered with the resolver). */
    class Files : ContentProvider() {
        override fun onCreate() = true
        /**
         * The projection is ignored. A picked URI gives one row with its name and size, and any
         * other URI gives an empty cursor.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { picked[uri]?.let { addRow(arrayOf<Any>(it.name, it.length())) } }
        /**
         * The type is guessed from the file name's extension, falling back to
         * application/octet-stream. An unknown URI gives null.
         */
        override fun getType(uri: Uri): String? = picked[uri]?.let { URLConnection.guessContentTypeFromName(it.name) ?: "application/octet-stream" }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        companion object {
            const val AUTHORITY = "com.cyberia.start.files"
            /**
             * This is filled by pick() and never emptied, so its size keeps the URIs unique.
             */
            val picked = HashMap<Uri, File>()
        }
    }

    private companion object {
        /**
         * This list is printed when a step's verb is unknown.
         */
        const val STEPS = "tap ID [N], tap ID \"TEXT\", hold ID [N], type ID TEXT, swipe ID N left|right, scroll ID, pull ID, back, wait MS, " +
            "shot FILE.png, print, " +
            "choose ACCOUNT, grant PERMISSION, pick FILE, relaunch"
        const val SPLASH_MS = 2500L
        /**
         * One frame lasts 16 ms, about 60 frames a second. It paces drag(), scroll() and the hold.
         */
        const val FRAME_MS = 16L
        /** What a person's tap, typing or back lets pass before the screen is read: animations end. */
        const val SETTLE_MS = 500L
        /**
         * shot() uses these for the PNG size, and pull() uses HEIGHT for the length of its drag.
         */
        const val WIDTH = 1080
        const val HEIGHT = 1920
    }
}
