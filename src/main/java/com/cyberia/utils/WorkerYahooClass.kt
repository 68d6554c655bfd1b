/*
 * Runs as a WorkManager job that sends one mail over authenticated SMTP. doWork reads the
 * recipients, subject, body and reply or forward flags from the input data and passes them to
 * sendYahooMail. sendYahooMail builds a multipart MIME message whose attachments come from the
 * shared MyApp.tempAttachList, so that list must be filled before the job runs. Each attachment is
 * first copied into the cache directory by getFileFromUri. The remaining helpers build message
 * objects without sending them: one uses base64 attachment records, the other builds a MimeMessage
 * whose sender comes from a Google account credential.
 */
package com.cyberia.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cyberia.MyApp
import com.cyberia.models.AttachmentModel
import com.cyberia.msoft.models.Attachment
import com.cyberia.msoft.models.Bodies
import com.cyberia.msoft.models.RecipientAddress
import com.cyberia.msoft.models.EmailMessage
import com.cyberia.msoft.models.Recipient
import com.google.android.material.snackbar.Snackbar
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Properties
import javax.activation.DataHandler
import javax.activation.FileDataSource
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.util.ByteArrayDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The context is kept as a property because the helpers below need its contentResolver and
 * cacheDir.
 */
class WorkerYahooClass(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * WorkManager runs doWork on a background thread, so the blocking SMTP send in sendYahooMail
     * can run here.
     */
    override fun doWork(): Result {
        // A missing key yields null here, and sendYahooMail then adds no recipients of that kind.
        val toAddresses = inputData.getStringArray("TO_ADDRESS")?.toList()
        val ccAddresses = inputData.getStringArray("CC_ADDRESS")?.toList()
        val bccAddresses = inputData.getStringArray("BCC_ADDRESS")?.toList()
        val accountName = inputData.getString("accountName")
        val subject = inputData.getString("SUBJECT")
        val body = inputData.getString("MESSAGE")
        val originalSender = inputData.getString("ORIGINAL_SENDER")
        val originalSubject = inputData.getString("ORIGINAL_SUBJECT")
        val originalRecipients = inputData.getString("ORIGINAL_RECIPIENTS")
        // Absent flags default to false, so a request without them is treated as a new mail.
        val isReply = inputData.getBoolean("REPLY", false)
        val isReplyAll = inputData.getBoolean("REPLY_ALL", false)
        val isForward = inputData.getBoolean("FORWARD", false)
        val isSending = inputData.getBoolean("IS_SENDING", false)
        val originalMessageId = inputData.getString("OUTLOOK_MESSAGE_ID")
        val originalContentType = inputData.getString("OUTLOOK_CONTENT_TYPE")


        // The send result goes straight back to WorkManager, so the job reports success only after
        // Transport.send returns. No path here returns a retry.
        return sendYahooMail(
            subject,
            body,
            toAddresses,
            ccAddresses,
            isReply,
            isReplyAll,
            isForward,
            isSending,
            bccAddresses,
            originalSubject,
            originalRecipients,
            originalMessageId,
            originalContentType
        )
    }

    private fun sendYahooMail(
        subject: String?,
        body: String?,
        toAddresses: List<String>?,
        ccAddresses: List<String>?,
        isReply: Boolean,
        isReplyAll: Boolean,
        isForward: Boolean,
        isSending: Boolean,
        bccAddresses: List<String>?,
        originalSubject: String?,
        originalRecipients: String?,
        originalMessageId: String?,
        originalContentType: String?,
    ): Result {
        // The outer catch handles any other exception from setup or sending by logging it and
        // returning failure. The inner catch handles MessagingException, including malformed
        // addresses.
        return try {
            val properties = Properties()
            // Auth with STARTTLS on port 587 means the connection starts in plain text and is
            // upgraded before the credentials are sent.
            properties["mail.smtp.auth"] = "true"
            properties["mail.smtp.starttls.enable"] = "true"
            properties["mail.smtp.host"] = "smtp.mail.yahoo.com"
            properties["mail.smtp.port"] = "587"

            // The stored user id serves both as the SMTP login and as the From address.
            val userId = SharePref.readString(context, "TEMP_YAHOO_MAIL", "")
            val password = SharePref.readString(context, "TEMP_YAHOO_PASSWORD", "")
            // The session calls this authenticator back when the transport connects, which
            // supplies the stored user id and password.
            val session = Session.getInstance(properties, object : Authenticator() {
                override fun getPasswordAuthentication(): PasswordAuthentication {
                    return PasswordAuthentication(userId, password)
                }
            })

            try {
                val message = MimeMessage(session)
                // InternetAddress throws AddressException, a MessagingException, for an unparsable
                // address. The inner catch below turns that into failure, and nothing is sent.
                message.setFrom(InternetAddress(userId))
                if (toAddresses != null) {
                    for (address in toAddresses) {
                        message.addRecipient(
                            Message.RecipientType.TO,
                            InternetAddress(address)
                        )
                    }
                }
                if (ccAddresses != null) {
                    for (address in ccAddresses) {
                        message.addRecipient(
                            Message.RecipientType.CC,
                            InternetAddress(address)
                        )
                    }
                }
                if (bccAddresses != null) {
                    for (address in bccAddresses) {
                        message.addRecipient(
                            Message.RecipientType.BCC,
                            InternetAddress(address)
                        )
                    }
                }

                // A null subject is sent as an empty subject line.
                message.setSubject(subject ?: "")

                // The body starts with the prefixed original subject on its own line; a reply wins
                // over a forward. For example, isReply with originalSubject "Hello" and body
                // "Thanks" gives "Re: Hello\nThanks". A new mail (no original subject) is its body alone.
                val bodyText = StringBuilder()
                    .append(if (isReply) "Re: " else if (isForward) "Fwd: " else "")
                    .append(originalSubject?.let { it + "\n" } ?: "")
                    .append(body)

                // The text part is added first and the attachments after it, so mail clients show
                // the text as the main content.
                val multipart = MimeMultipart()
                val messageBodyPart = MimeBodyPart()
                messageBodyPart.setText(bodyText.toString())
                multipart.addBodyPart(messageBodyPart)

                // The list is read when the job runs, not when it is queued. An attachment whose
                // copy throws makes getFileFromUri return null and is left out, while the mail is
                // still sent.
                for (attachment in MyApp.tempAttachList) {
                    val file = getFileFromUri(attachment.uri)
                    if (file != null) {
                        val attachmentPart = MimeBodyPart()
                        val source = FileDataSource(file)
                        attachmentPart.dataHandler = DataHandler(source)
                        // The part takes the attachment's own name rather than the temporary cache
                        // file name, so recipients see the original file name.
                        attachmentPart.fileName = attachment.name
                        multipart.addBodyPart(attachmentPart)
                    }
                }

                message.setContent(multipart)

                // Transport.send connects with the session properties, sends the message and
                // closes the connection, blocking the worker thread until the server answers.
                Transport.send(message)
                Result.success()
            } catch (e: MessagingException) {
                e.printStackTrace()
                Result.failure()
            }
        } catch (e: java.lang.Exception) {
            Log.e("TAG", "sendYahooMail: " + e.message)
            Result.failure()
        }

    }

    // Copies the content behind the uri into a file in the cache directory
    private fun getFileFromUri(uri: Uri): File? {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri)
            // The nanoTime suffix gives each copy its own name, so several attachments in one send
            // do not overwrite each other.
            val tempFile = File(context.cacheDir, "temp_attachment_" + System.nanoTime())
            // The nested use calls close both streams even if copyTo throws. The exception then
            // reaches the catch below and the method returns null.
            inputStream?.use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                }
            }
            tempFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Requires toAddresses and ccAddresses to be non-null, because the !! below throws
     * NullPointerException otherwise. Every attachment in MyApp.tempAttachList is read fully and
     * base64-encoded. A FileNotFoundException from an unreadable uri leaves the method. The flags
     * then pick one branch: new mail when none is set, otherwise reply-all is checked before
     * forward, and plain reply comes last.
     */
    @Throws(FileNotFoundException::class)
    private fun createOutlookMessage(
        subject: String?,
        body: String?,
        toAddresses: List<String>?,
        ccAddresses: List<String>?,
        isReply: Boolean,
        isReplyAll: Boolean,
        isForward: Boolean,
        isSending: Boolean,
        bccAddresses: List<String>?,
        originalSubject: String?,
        originalRecipients: String?,
        originalMessageId: String?,
        originalContentType: String?,

        ) {
        val toRecipients = toAddresses?.map { Recipient(RecipientAddress(it)) }
        val ccRecipients = ccAddresses?.map { Recipient(RecipientAddress(it)) }
        val bccRecipients = bccAddresses?.map { Recipient(RecipientAddress(it)) }

        // Each attachment is turned into a record holding its whole content in memory as base64,
        // so large files grow by about a third.
        val attachments = mutableListOf<Attachment>()
        for (attachment in MyApp.tempAttachList) {
            val fileAttachment = createFileAttachment(attachment.name, attachment.uri, attachment.type)
            attachments.add(fileAttachment)
        }

        // The body holds the content type passed in and the text kept in
        // MyApp.outlookMessageContent, not the body parameter.
        val bodys = Bodies(originalContentType.toString(), MyApp.outlookMessageContent)
        val outlookMessage = com.cyberia.msoft.models.Message(
            subject ?: "",
            bodys,
            toRecipients!!,
            ccRecipients!!,
            attachments
        )
        val emailMessage = EmailMessage(outlookMessage, "true")

        if (!isReply && !isReplyAll && !isForward) {
            try {
                CoroutineScope(Dispatchers.IO).launch { }
            } catch (e: Exception) {
                Log.e("TAG", "createOutlookMessage: " + e.message)
            }
        } else {
            if (isReplyAll) {
                try {
                    CoroutineScope(Dispatchers.IO).launch { }
                } catch (e: Exception) {
                    Log.e("TAG", "replyAllMail: " + e.message)
                }
            } else if (isForward) {
                try {
                    CoroutineScope(Dispatchers.IO).launch { }
                } catch (e: Exception) {
                    Log.e("TAG", "forwardMail: " + e.message)
                }
            } else {
                try {
                    CoroutineScope(Dispatchers.IO).launch { }
                } catch (e: Exception) {
                    Log.e("TAG", "replyMail: " + e.message)
                }
            }
        }
    }

    /**
     * The type tag and the media type are fixed strings, so every attachment gets the same media
     * type whatever its file is.
     */
    @Throws(FileNotFoundException::class)
    fun createFileAttachment(name: String, fileUri: Uri, type: String?): Attachment {
        val contentBase64 = convertFileToBase64(fileUri)
        return Attachment(
            "#microsoft.graph.fileAttachment",
            name,
            "text/plain",
            contentBase64
        )
    }

    /**
     * openInputStream is called outside the try, so FileNotFoundException reaches the caller as
     * declared. An IOException during copying is only logged and yields empty content. A null
     * stream also leaves the buffer empty.
     */
    @Throws(FileNotFoundException::class)
    private fun convertFileToBase64(fileUri: Uri): String {
        val inputStream = context.contentResolver.openInputStream(fileUri)
        val outputStream = ByteArrayOutputStream()
        return try {
            inputStream?.use { input ->
                input.copyTo(outputStream)
            }
            Base64.encodeBase64String(outputStream.toByteArray())
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        } finally {
            try {
                outputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    @Throws(IOException::class, MessagingException::class)
    fun createEmail(
        to: List<String>?,
        cc: List<String>?,
        bcc: List<String>?,
        from: String?,
        subject: String?,
        bodyText: String?,
        attachments: List<AttachmentModel>?,
        isReply: Boolean,
        isReplyAll: Boolean,
        isForward: Boolean,
        originalSubject: String?,
        originalSender: String?,
        originalRecipients: String?,
        mCredential: GoogleAccountCredential
    ): MimeMessage {
        val props = Properties()
        // getDefaultInstance returns a process-wide shared session. No authenticator is needed
        // because this method only builds the message.
        val session = Session.getDefaultInstance(props, null)

        val email = MimeMessage(session)
        email.setFrom(InternetAddress(from))
        if (to != null) {
            for (recipient in to) {
                email.addRecipient(Message.RecipientType.TO, InternetAddress(recipient.toString()))
            }
        }
        // A null or empty cc or bcc list adds nothing.
        if (!cc.isNullOrEmpty()) {
            for (ccRecipient in cc) {
                email.addRecipient(
                    Message.RecipientType.CC,
                    InternetAddress(ccRecipient.toString())
                )
            }
        }
        if (!bcc.isNullOrEmpty()) {
            for (bccRecipient in bcc) {
                email.addRecipient(
                    Message.RecipientType.BCC,
                    InternetAddress(bccRecipient.toString())
                )
            }
        }

        if (isReply || isReplyAll || isForward) {
            if (isReply) {
                email.setSubject("Re: $originalSubject")
            } else if (isReplyAll) {
                email.setSubject("Re: $originalSubject")
            } else if (isForward) {
                email.setSubject("Fwd: $originalSubject")
            }
            // This overwrites the From set from the from parameter, so replies and forwards always
            // carry the signed-in account's address.
            email.setFrom(InternetAddress(mCredential.selectedAccountName))
            if (isReply || isReplyAll) {
                if (originalSender != null) {
                    email.addRecipient(Message.RecipientType.TO, InternetAddress(originalSender))
                }
                if (isReplyAll && originalRecipients != null) {
                    // InternetAddress.parse splits a comma-separated header string into addresses
                    // and throws AddressException if the string cannot be parsed.
                    for (recipient in InternetAddress.parse(originalRecipients)) {
                        email.addRecipient(
                            Message.RecipientType.TO,
                            InternetAddress(recipient.toString())
                        )
                    }
                }
            }
        } else {
            email.setSubject(subject)
        }

        val multipart = MimeMultipart()

        val textPart = MimeBodyPart()
        textPart.setText(bodyText)
        multipart.addBodyPart(textPart)

        if (attachments != null) {
            for (attachment in attachments) {
                val attachmentPart = MimeBodyPart()
                val inputStream =
                    applicationContext.contentResolver.openInputStream(attachment.uri)
                // An unreadable uri that gives a null stream still adds the attachment, as a
                // zero-length part with its name.
                val buffer = inputStream?.readBytes() ?: ByteArray(0)
                // Every attachment is labelled as generic binary, whatever its real type.
                val dataSource = ByteArrayDataSource(buffer, "application/octet-stream")
                attachmentPart.dataHandler = DataHandler(dataSource)
                attachmentPart.fileName = attachment.name
                multipart.addBodyPart(attachmentPart)
            }
        }

        email.setContent(multipart)
        return email
    }

    /**
     * Both arguments must be non-null, or the !! throws NullPointerException. As with any view
     * call, this has to run on the main thread, not on the worker thread that runs doWork.
     */
    fun showSnackbar(view: View?, message: String?) {
        Snackbar.make(view!!, message!!, Snackbar.LENGTH_LONG).show()
    }
}
