/*
 * Runs as a WorkManager job that pulls recent inbox messages from Gmail, merges any not yet stored
 * into the app's local mail list, and alerts the user about each one. doWork builds an OAuth2
 * Gmail client and, when a network is present, hands it to fetchInboxMails. That method blocks the
 * worker thread while it lists and downloads messages on the IO dispatcher, then passes the batch
 * to handleResult on the main thread. handleResult checks message IDs against the Paper book key
 * "mail", updates the shared MyApp.inboxList, posts a MessageEvent and calls fireNotification for
 * each new message.
 */
package com.cyberia.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.database.Message
import com.cyberia.ui.activities.InboxActivity
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.util.ExponentialBackOff
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.gmail.Gmail
import io.paperdb.Paper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class NewMainWorker(val context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {

    override fun doWork(): Result {
        Log.e("TAG", "doWork: Work Manager Started")
        // The credential takes its scopes from MyApp.SCOPES and its account name from the value
        // SharePref stores under "accountName".
        var credential = GoogleAccountCredential.usingOAuth2(
            context,
            listOf(*MyApp.SCOPES)
        ).setBackOff(ExponentialBackOff())

        // Set the selected Google account name for credential
        credential.selectedAccountName = SharePref.readString(context, "accountName", "")

        // Build a new Gmail service object for interacting with the Gmail API
        val transport = AndroidHttp.newCompatibleTransport()
        val jsonFactory = JacksonFactory.getDefaultInstance()
        var mService = Gmail.Builder(transport, jsonFactory, credential)
            .setApplicationName(context.getString(R.string.app_name))
            .build()


        // Without a network the fetch is skipped, and the work still reports success, so
        // WorkManager treats the run as complete.
        if (Util().isInternetAvailable(context)) {

            fetchInboxMails(mService)

        }
        return Result.success()
    }

    // method to fetch inbox emails; returns when they are stored, so the work ends with the fetch
    private fun fetchInboxMails(mService: Gmail) {
        var totalItems = 0

        // runBlocking keeps doWork from returning until the Gmail calls and the main-thread merge
        // have finished. Any exception inside, including auth or network failures, is only logged,
        // so doWork still returns success.
        runBlocking(Dispatchers.IO) {
            try {
                // Only the first page is read, so each run sees at most 10 inbox messages and any
                // beyond those are not fetched in this run.
                val messageList = mService.users().messages().list("me")
                    .setQ("in:INBOX") // only messages in the inbox
                    .setMaxResults(10)
                    .setPageToken(null)
                    .execute()
                var mMessages = ArrayList<Message>()

                var messages = messageList.messages
                if (messages != null) {
                    if (messages.isNotEmpty()) {
                        for (message in messages) {
                            // The list call returns only message IDs, so each message needs its
                            // own get request; ten listed messages mean eleven API calls in total.
                            val fullMessage =
                                mService.users().messages().get("me", message.id).execute()

                            // get header
                            val map = hashMapOf<String, String>()
                            val headers = fullMessage.payload.headers
                            // Header names become map keys, so a header that repeats, such as
                            // Received, keeps only its last value.
                            for (header in headers) {
                                map[header.name] = header.value
                            }

                            // Every message gets the same colour, the one getColorForLetter
                            // returns for 'E'.
                            mMessages.add(
                                Message(
                                    fullMessage.id,
                                    fullMessage.labelIds,
                                    fullMessage.snippet,
                                    fullMessage.payload.mimeType,
                                    map,
                                    fullMessage.payload.parts,
                                    fullMessage.internalDate,
                                    Util().getColorForLetter('E'),
                                    fullMessage.payload
                                )
                            )
                            totalItems++
                        }
                        // Switching to Main runs the list mutation, the EventBus post and the
                        // notifications on the UI thread; handleResult is reached only when the
                        // list call returned at least one message.
                        withContext(Dispatchers.Main) {
                            handleResult(mMessages)
                        }

                    }
                }

            } catch (e: Exception) {
                Log.e("TAG", e.message.toString())
            }
        }
    }

    /**
     * Each unseen message is stored and announced on its own. If a batch of 10 has 3 unseen IDs,
     * Paper is written 3 times, MessageEvent(0) is posted 3 times and 3 notifications fire.
     * Because each one is inserted at index 0 in batch order, the last new message of the batch
     * ends up at the head of the stored list. IDs already stored are skipped, so repeated runs add
     * no duplicates.
     */
    fun handleResult(output: List<Message>) {
        // The read falls back to an empty list, so the first run starts from nothing; this list is
        // then changed in place and becomes the new stored contents.
        val existingMessages: ArrayList<Message> =
            Paper.book().read("mail", arrayListOf<Message>())!!

        if (!output.isNullOrEmpty()) {
            for (newMessage in output) {
                val isMessageExist =
                    existingMessages.any { it.messageId == newMessage.messageId }
                if (!isMessageExist) {
                    existingMessages.add(0, newMessage)
                    // MyApp.inboxList is cleared and refilled rather than replaced, so any code
                    // holding that same list object sees the merged contents.
                    MyApp.inboxList.clear()
                    MyApp.inboxList.addAll(existingMessages)
                    EventBus.getDefault().post(MessageEvent(0))
                    Paper.book().write("mail", MyApp.inboxList)
                    fireNotification(newMessage)
                }

            }
        }
    }

    /**
     * Tapping the notification opens InboxActivity. FLAG_CANCEL_CURRENT replaces any earlier
     * pending intent with request code 0, and FLAG_IMMUTABLE stops other apps from changing it.
     */
    private fun fireNotification(newMessage: Message) {
        // Create an explicit intent for the InboxActivity
        val intent = Intent(context, InboxActivity::class.java)
        val flag = PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, flag)

        // Build the notification
        val builder = NotificationCompat.Builder(context, "CHANNEL_ID")
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(newMessage.from)
            .setContentText(newMessage.subject)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)

        // Show the notification
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as
                NotificationManager
        // The channel ID must match the one passed to the builder; creating a channel that already
        // exists does not make a second one.
        val channel =
            NotificationChannel("CHANNEL_ID", "New Email Channel", NotificationManager.IMPORTANCE_HIGH)
        notificationManager.createNotificationChannel(channel)
        // All notifications share one fixed ID, so each new one replaces the previous one rather
        // than stacking.
        notificationManager.notify(6425, builder.build())
    }
}
