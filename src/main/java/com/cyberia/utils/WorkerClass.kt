/*
 * Runs as a WorkManager worker: doWork reads everything from its input Data, builds an OAuth2
 * credential and a Gmail client for the named account, and passes the fields plus that credential
 * to the inherited builder before sending.
 */
package com.cyberia.utils

import android.content.Context
import androidx.work.WorkerParameters
import com.cyberia.MyApp
import com.cyberia.R
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.gmail.Gmail

/**
 * Sends a Gmail message queued by ComposeActivity: the MIME message with its attachments is built
 * by createEmail and sent by sendMailTask, both inherited from WorkerOutlookClass.
 */
class WorkerClass(context: Context, workParams: WorkerParameters) :
    WorkerOutlookClass(context, workParams) {

    override fun doWork(): Result {
        val accountName = inputData.getString("accountName")
        // Exponential back-off is set on the credential for its token requests.
        val credential = GoogleAccountCredential.usingOAuth2(context, listOf(*MyApp.SCOPES))
            .setBackOff(ExponentialBackOff())
        credential.selectedAccountName = accountName
        val service = Gmail.Builder(
            AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential
        ).setApplicationName(context.getString(R.string.app_name)).build()

        // Absent address arrays arrive as null lists and absent flags as false; the attachments
        // are not in the input Data but are read from MyApp.tempAttachList at the moment the work
        // runs.
        val email = createEmail(
            inputData.getStringArray("TO_ADDRESS")?.toMutableList(),
            inputData.getStringArray("CC_ADDRESS")?.toMutableList(),
            inputData.getStringArray("BCC_ADDRESS")?.toMutableList(),
            accountName,
            inputData.getString("SUBJECT"),
            inputData.getString("MESSAGE"),
            MyApp.tempAttachList,
            inputData.getBoolean("REPLY", false),
            inputData.getBoolean("REPLY_ALL", false),
            inputData.getBoolean("FORWARD", false),
            inputData.getString("ORIGINAL_SUBJECT"),
            inputData.getString("ORIGINAL_SENDER"),
            inputData.getString("ORIGINAL_RECIPIENTS"),
            credential
        )
        sendMailTask(email, service, inputData.getBoolean("IS_SENDING", false))
        // Success whenever sendMailTask returns without throwing.
        return Result.success()
    }
}
