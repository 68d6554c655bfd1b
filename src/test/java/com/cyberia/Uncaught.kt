/*
 * Collects every exception that reaches the default uncaught handler while the action and the
 * looper-driven wait after it run.
 */
package com.cyberia

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.Collections

/**
 * Runs [action], then lets [ms] milliseconds pass with the main looper run every 50 ms, and returns
 * what escaped to the threads' default handler meanwhile (an exception no coroutine caught).
 */
fun uncaughtDuring(ms: Long = 2000, action: () -> Unit): List<Throwable> {
    val caught = Collections.synchronizedList(mutableListOf<Throwable>())
    val before = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { _, e -> caught.add(e) }
    try {
        action()
        // Runs ms / 50 rounds, so 2000 ms gives 40. A remainder under 50 ms is dropped.
        repeat((ms / 50).toInt()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
    } finally {
        // Restored even when the action throws, so later code sees the earlier handler again.
        Thread.setDefaultUncaughtExceptionHandler(before)
    }
    return caught.toList()
}
