/*
 * Receives a broadcast, such as the repeating alarm from MyPeriodicTask, and hands the mail check
 * to WorkManager as a one-time NewMainWorker job.
 */
package com.cyberia.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

class BroadcastReceiverForNewMail : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Schedule the work immediately triggered by the receiver
        scheduleEmailCheck(context)
    }

    private fun scheduleEmailCheck(context: Context?) {
        val workRequest = OneTimeWorkRequest.Builder(NewMainWorker::class.java)
            .build()
        // Each broadcast enqueues a separate request, so repeated triggers are not merged into
        // one.
        WorkManager.getInstance(context!!).enqueue(workRequest)
    }
}
