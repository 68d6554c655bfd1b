/*
 * Schedules and cancels a repeating wake-up alarm that broadcasts to BroadcastReceiverForNewMail,
 * which then enqueues the mail-check worker. startPeriodicTask and stopPeriodicTask build matching
 * PendingIntents with the same receiver, action and request code 123, so stop can cancel what
 * start registered.
 */
package com.cyberia.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import android.util.Log

class MyPeriodicTask(private val context: Context) {

    /**
     * One minute between alarms; on recent Android versions setRepeating is inexact, so the actual
     * spacing may be longer.
     */
    private val intervalMillis = DateUtils.MINUTE_IN_MILLIS

    fun startPeriodicTask() {
        Log.e("TAG", "startPeriodicTask: ")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, BroadcastReceiverForNewMail::class.java).apply {
            action = "com.cyberia.ACTION_TRIGGER_WORK"
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context, 123, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The first trigger fires immediately, and calling start again with the same PendingIntent
        // replaces the earlier alarm rather than adding a second one.
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis(),
            intervalMillis,
            pendingIntent
        )
    }

    fun stopPeriodicTask() {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Must match the PendingIntent used in startPeriodicTask for the alarm to be cancelled
        val intent = Intent(context, BroadcastReceiverForNewMail::class.java).apply {
            action = "com.cyberia.ACTION_TRIGGER_WORK"
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context, 123, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        alarmManager.cancel(pendingIntent)
    }
}
