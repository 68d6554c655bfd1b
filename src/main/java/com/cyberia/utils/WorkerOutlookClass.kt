/*
 * Sends mail in the background as a WorkManager job through Microsoft Graph, and also holds
 * helpers that build and send Gmail messages as MIME. doWork reads recipients, subject, body,
 * reply/forward flags and a message id from the input data and hands them to loadAccount.
 * loadAccount creates the MSAL client, takes the first signed-in account, gets a token silently
 * and stores it in SharePref. createOutlookMessage then builds a Graph message from those fields
 * and from MyApp.tempAttachList, reads the token back from SharePref and posts the message on an
 * IO coroutine. The Gmail path is separate: createEmail builds a MimeMessage,
 * createMessageWithEmail encodes it and sendMailTask sends it.
 */
package com.cyberia.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.models.AttachmentModel
import com.cyberia.msoft.models.Attachment
import com.cyberia.msoft.models.Bodies
import com.cyberia.msoft.models.RecipientAddress
import com.cyberia.msoft.models.EmailMessage
import com.cyberia.msoft.models.Message
import com.cyberia.msoft.models.Recipient
import com.cyberia.network.ApiService
import com.google.android.material.snackbar.Snackbar
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.util.Base64
import com.google.api.services.gmail.Gmail
import com.google.gson.Gson
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Properties
import javax.activation.DataHandler
import javax.mail.MessagingException
import javax.mail.Multipart
import javax.mail.Session
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.util.ByteArrayDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The class is open, and both it and the Gmail helpers use the context that WorkManager passes in,
 * which this class keeps as a public property.
 */
open class WorkerOutlookClass(val context: Context, workParams: WorkerParameters) :
    Worker(context, workParams) {

    /**
     * The worker returns Result.success() as soon as loadAccount has started the asynchronous MSAL
     * setup. The token request and the Graph call run later on callbacks and coroutines, so their
     * failures are only logged and never change this result.
     */
    override fun doWork(): Result {

        // A missing array key gives null here. Those nulls are passed on, and createOutlookMessage
        // turns them into recipient lists with !!.
        val toAddresses = inputData.getStringArray("TO_ADDRESS")?.toList()
        val ccAddresses = inputData.getStringArray("CC_ADDRESS")?.toList()
        val bccAddresses = inputData.getStringArray("BCC_ADDRESS")?.toList()
        val accountName = inputData.getString("accountName")
        val subject = inputData.getString("SUBJECT")
        val body = inputData.getString("MESSAGE")
        val replyAddress = inputData.getString("ORIGINAL_SENDER")
        val originalSubject = inputData.getString("ORIGINAL_SUBJECT")
        val originalRecipients = inputData.getString("ORIGINAL_RECIPIENTS")

        // These boolean keys default to false, so input that omits all three routing flags is sent
        // as a new message.
        val isReply = inputData.getBoolean("REPLY", false)
        val isReplyAll = inputData.getBoolean("REPLY_ALL", false)
        val isForward = inputData.getBoolean("FORWARD", false)
        val isSending = inputData.getBoolean("IS_SENDING", false)
        val messageId = inputData.getString("OUTLOOK_MESSAGE_ID")
        val contentType = inputData.getString("OUTLOOK_CONTENT_TYPE")

        // replyAddress and accountName are read above but not passed on. Only these values reach
        // the Graph path.
        loadAccount(subject, body, toAddresses, ccAddresses, isReply, isReplyAll, isForward, isSending, bccAddresses, originalSubject, originalRecipients,messageId,contentType)
        return Result.success()
    }

    private fun loadAccount(
        subject: String?, body: String?, toAddresses: List<String>?, ccAddresses: List<String>?,
        isReply: Boolean, isReplyAll: Boolean, isForward: Boolean, isSending: Boolean,
        bccAddresses: List<String>?, originalSubject: String?, originalRecipients: String?,
        messageId: String?, contentType: String?
    ) {
        try {
            PublicClientApplication.createMultipleAccountPublicClientApplication(
                context,
                R.raw.auth_config,
                object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication?) {
                        if (application != null) {
                            // Later calls go through the shared MyApp.msalApp field, so it
                            // must be assigned before getAccounts.
                            MyApp.msalApp = application
                            MyApp.msalApp.getAccounts(object :
                                IPublicClientApplication.LoadAccountsCallback {
                                override fun onTaskCompleted(result: MutableList<IAccount>?) {
                                    Log.e("TAG", "onTaskCompleted: " + result?.firstOrNull().toString())
                                    CoroutineScope(Dispatchers.IO).launch {
                                        var account: IAccount? = null
                                        // The check looks at result[0], but the account used is
                                        // read again from MyApp.msalApp.accounts. With no
                                        // accounts, account stays null and nothing is sent, with
                                        // no log entry.
                                        if (result != null && result.getOrNull(0) != null && result[0].id != null) {
                                            account =
                                                MyApp.msalApp.accounts[0]
                                        }
                                        if (account != null) try {
                                            // This overload, which takes an authority string,
                                            // blocks until a token or an MsalException comes back.
                                            // That is why it runs inside the Dispatchers.IO
                                            // coroutine rather than on the callback thread.
                                            val authResult =
                                                MyApp.msalApp.acquireTokenSilent(
                                                    MyApp.outlookScope,
                                                    account,
                                                    MyApp.msalApp.configuration.defaultAuthority.authorityURL.toString()
                                                )
                                            val accessToken = authResult.accessToken
                                            // The token travels to createOutlookMessage only
                                            // through SharePref under this key, and every send
                                            // branch reads it back from there. It must be saved
                                            // before the call below.
                                            SharePref.saveString(context,"MICROSOFT_ACCESS_TOKEN",accessToken)
                                            Log.e(
                                                "TAG",
                                                "acquireTokenSilently: " + authResult.account.username
                                            )
                                            withContext(Dispatchers.Main) {
                                                createOutlookMessage(
                                                    subject.toString(),
                                                    body.toString(),
                                                    toAddresses,
                                                    ccAddresses,
                                                    isReply,
                                                    isReplyAll,
                                                    isForward,
                                                    isSending,
                                                    bccAddresses,
                                                    originalSubject,
                                                    originalRecipients,
                                                    messageId,
                                                    contentType
                                                )
                                            }

                                        } catch (e: MsalException) {
                                            Log.e("TAG", "acquireTokenSilently: " + e.message)
                                        }
                                    }
                                }

                                override fun onError(exception: MsalException) {
                                    Log.e("TAG", "onError: " + exception.message)
                                }

                            })

                        }
                    }

                    override fun onError(exception: MsalException) {
                        Log.e("TAG", "onError: " + exception.message)
                    }

                })
        } catch (e: Exception) {
            Log.e("TAG", "acquireTokenInteractively: " + e.message)
        }
    }

    /**
     * subject and body are already strings here, because loadAccount passes them through
     * toString(), so a null becomes the text "null".
     */
    fun createOutlookMessage(
        subject: String?, body: String?, toAddresses: List<String>?, ccAddresses: List<String>?,
        isReply: Boolean, isReplyAll: Boolean, isForward: Boolean, isSending: Boolean,
        bccAddresses: List<String>?, originalSubject: String?, originalRecipients: String?,
        messageId: String?, contentType: String?
    ) {

        // Each address becomes a Recipient wrapping a RecipientAddress. A null list stays null and
        // throws NullPointerException at the !! in the Message constructor.
        val toRecipients = toAddresses?.map { Recipient(RecipientAddress(it)) }
        val ccRecipients = ccAddresses?.map { Recipient(RecipientAddress(it)) }
        val bccRecipients = bccAddresses?.map { Recipient(RecipientAddress(it)) }

        val attachmentList = mutableListOf<Attachment>()

        // MyApp.tempAttachList is shared app state. It is read in full on the calling thread, and
        // each file is read and base64-encoded into memory before any request is sent.
        for (attach in MyApp.tempAttachList) {
            attachmentList.add(createFileAttachment(attach.name, attach.uri, attach.type))
        }

        // A new mail has no original content type; its typed text goes as plain text.
        val type = contentType ?: "text"
        // For example, contentType "html" with body "<p>Hi</p>" gives Bodies("html", "<p>Hi</p>").
        // With both null, the result is Bodies("text", "").
        val content = body ?: ""
        val messageBody = Bodies(type, content)

        val message = Message(
            subject ?: "",
            messageBody,
            toRecipients!!,
            ccRecipients!!,
            attachmentList,
            bccRecipients!!
        )

        // saveToSentItems is passed as the string "true", not a Boolean, so Gson writes it as a
        // JSON string.
        val emailMessage = EmailMessage(message, saveToSentItems = "true")
        val m = Gson().toJson(emailMessage)
        // Only the logged string gets the "@odata.type" key. The request body is serialized again
        // from emailMessage by GsonConverterFactory, so this replacement never reaches Graph.
        Log.e("TAG", "createOutlookMessage: " + m.replace("odataType", "@odata.type"))

        // A new Retrofit instance and ApiService are built on every call. Gson serializes
        // emailMessage again for the request body.
        val retrofit = Retrofit.Builder()
            .baseUrl("https://graph.microsoft.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(ApiService::class.java)

        val jsonContentType = "application/json"
        // Routing precedence: no flag means a new message via sendMail. Otherwise reply-all wins
        // over forward, and forward wins over plain reply.
        if (!isReply && !isReplyAll && !isForward) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // The empty default means that a missing token still sends a request, with the
                    // header "Bearer " and nothing after it.
                    val accessToken = SharePref.readString(context,"MICROSOFT_ACCESS_TOKEN","")
                    val response = service.sendMail(
                        "Bearer $accessToken",
                        jsonContentType,
                        emailMessage
                    )
                    if (response.isSuccessful) {
                        Log.e("TAG", "createOutlookMessage: ${response.body()}")
                    } else {
                        Log.e("TAG", "createOutlookMessage: ${response.errorBody()}")
                    }

                } catch (e: Exception) {
                    Log.e("TAG", "createOutlookMessage: " + e.message)
                }
            }
        } else {
            if (isReplyAll) {
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val accessToken = SharePref.readString(context,"MICROSOFT_ACCESS_TOKEN","")
                        // messageId.toString() turns a null id into the literal "null", which goes
                        // into the Graph request.
                        val response = service.replyAllMail(
                            "Bearer $accessToken",
                            jsonContentType,
                            messageId = messageId.toString(),
                            emailMessage
                        )
                        if (response.isSuccessful) {
                            Log.e("TAG", "replyAllMail: ${response.body()}")
                            // Only the reply, reply-all and forward branches clear
                            // MyApp.outlookMessageContent, and only after a successful response.
                            // The sendMail branch leaves it unchanged.
                            MyApp.outlookMessageContent = ""
                        } else {
                            Log.e("TAG", "replyAllMail: ${response.errorBody()}")
                        }
                    } catch (e: Exception) {
                        Log.e("TAG", "replyAllMail: " + e.message)
                    }
                }
            }else if (isForward) {
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val accessToken = SharePref.readString(context,"MICROSOFT_ACCESS_TOKEN","")
                        val response = service.forwardMail(
                            "Bearer $accessToken",
                            jsonContentType,
                            messageId = messageId.toString(),
                            emailMessage
                        )
                        if (response.isSuccessful) {
                            Log.e("TAG", "forwardMail: ${response.body()}")
                            MyApp.outlookMessageContent = ""
                        } else {
                            Log.e("TAG", "forwardMail: ${response.errorBody()}")
                        }
                    } catch (e: Exception) {
                        Log.e("TAG", "forwardMail: " + e.message)
                    }
                }
            } else {
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val accessToken = SharePref.readString(context,"MICROSOFT_ACCESS_TOKEN","")
                        val response = service.replyMail(
                            "Bearer $accessToken",
                            jsonContentType,
                            messageId = messageId.toString(),
                            emailMessage
                        )
                        if (response.isSuccessful) {
                            Log.e("TAG", "replyMail: ${response.body()}")
                            MyApp.outlookMessageContent = ""
                        } else {
                            Log.e("TAG", "replyMail: ${response.errorBody()}")
                        }
                    } catch (e: Exception) {
                        Log.e("TAG", "replyMail: " + e.message)
                    }
                }
            }
        }


    }

    /**
     * The type argument is not used. The attachment is marked as a Graph file attachment by its
     * odataType value, and its bytes are sent as base64 text.
     */
    fun createFileAttachment(name: String, fileUri: Uri, type: String?): Attachment {


        // Convert the file to a base64 string
        val fileBase64 = convertFileToBase64(fileUri)

        return Attachment(
            odataType = "#microsoft.graph.fileAttachment",
            name = name,
            contentType = "text/plain",
            contentBytes = fileBase64,

        )
    }

    /**
     * The whole file is read into memory and encoded with standard base64, where every 3 input
     * bytes become 4 characters. For example, a 300-byte file gives 400 characters.
     */
    private fun convertFileToBase64(fileUri: Uri): String {
        val inputStream = context.contentResolver.openInputStream(fileUri)
        val outputStream = ByteArrayOutputStream()
        try {
            // If openInputStream returned null, nothing is copied and the empty buffer encodes to
            // "". use closes the input stream even when copyTo throws.
            inputStream?.use { input ->
                input.copyTo(outputStream)
            }
            val byteArray = outputStream.toByteArray()
            return Base64.encodeBase64String(byteArray)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                outputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Reached only after an IOException in the try block, so a failed read gives an empty
        // attachment instead of an exception.
        return ""
    }

    @Throws(IOException::class, MessagingException::class)
    fun createEmail(
        to: MutableList<String?>?,
        cc: MutableList<String?>?,
        bcc: MutableList<String?>?,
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
        credential: GoogleAccountCredential
    ): MimeMessage {
        val props = Properties()
        // getDefaultInstance with empty Properties gives a Session that is only used to build the
        // MIME structure. Nothing here connects to a mail server.
        val session = Session.getDefaultInstance(props, null)
        val email = MimeMessage(session)


        // InternetAddress parses from strictly and throws AddressException, a MessagingException,
        // if it is malformed. For replies and forwards, this sender is replaced further down.
        email.setFrom(InternetAddress(from))


        if (to != null) {
            // A null entry becomes the text "null" through toString(), which InternetAddress then
            // tries to parse.
            for (address in to) {
                email.addRecipient(
                    javax.mail.Message.RecipientType.TO,
                    InternetAddress(address.toString())
                )
            }
        }
        if (cc != null && !cc.isNullOrEmpty()) {
            for (address in cc) {
                email.addRecipient(
                    javax.mail.Message.RecipientType.CC,
                    InternetAddress(address.toString())
                )
            }
        }
        if (bcc != null && !bcc.isNullOrEmpty()) {
            for (address in bcc) {
                email.addRecipient(
                    javax.mail.Message.RecipientType.BCC,
                    InternetAddress(address.toString())
                )
            }
        }


        // The when checks isReply first, then isReplyAll, then isForward. For example,
        // originalSubject "Budget" gives "Fwd: Budget" when only isForward is set, and "Re:
        // Budget" when isReply is also set. A null originalSubject gives "Re: null". The caller's
        // subject is ignored on this path.
        if (isReply || isReplyAll || isForward) {
            // Setting the subject
            val emailSubject = when {
                isReply -> "Re: $originalSubject"
                isReplyAll -> "Re: $originalSubject"
                isForward -> "Fwd: $originalSubject"
                else -> subject
            }
            email.subject = emailSubject

            // Set the from address, this will be the current user's email
            email.setFrom(InternetAddress(credential.selectedAccountName))

            // For reply and reply all, add the original sender to the recipients
            if (isReply || isReplyAll) {
                // addRecipient appends, so an original sender already in the to list appears twice
                // in the To header.
                originalSender?.let { email.addRecipient(javax.mail.Message.RecipientType.TO, InternetAddress(it)) }
            }

            // If it's a reply all, add the original recipients to the recipients list
            if (isReplyAll) {
                originalRecipients?.let {
                    for (recipient in InternetAddress.parse(it)) {
                        email.addRecipient(
                            javax.mail.Message.RecipientType.TO,
                            recipient
                        )
                    }
                }
            }
        } else {
            // For plain email sending, use the regular subject
            email.subject = subject
        }

        // Email body
        val multipart: Multipart = MimeMultipart()
        // setText makes a plain-text part. An HTML body would show its tags as literal text.
        val textPart = MimeBodyPart()
        textPart.setText(bodyText)
        multipart.addBodyPart(textPart)


        // Adding attachments
        attachments?.forEach {
            val fileUri = it.uri
            val attachmentName = it.name
            val attachmentPart = MimeBodyPart()

            // Each attachment is read fully into memory. If no stream is returned, the part is
            // still added with zero bytes under its name.
            val inputStream = applicationContext?.contentResolver?.openInputStream(fileUri)
            val bytes = inputStream?.readBytes() ?: ByteArray(0)

            // Every attachment is labelled application/octet-stream, whatever the file type.
            val dataSource = ByteArrayDataSource(bytes, "application/octet-stream")
            attachmentPart.dataHandler = DataHandler(dataSource)
            attachmentPart.fileName = attachmentName
            multipart.addBodyPart(attachmentPart)
        }

        email.setContent(multipart)
        return email
    }

    @Throws(MessagingException::class, IOException::class)
    fun createMessageWithEmail(email: MimeMessage): com.google.api.services.gmail.model.Message {
        val buffer = ByteArrayOutputStream()
        // writeTo produces the full RFC 822 message, with headers and multipart body. It is then
        // encoded as URL-safe base64, which is the form the Gmail API expects in the raw field.
        email.writeTo(buffer)

        val encodedEmail = Base64.encodeBase64URLSafeString(buffer.toByteArray())
        val message = com.google.api.services.gmail.model.Message()
        message.raw = encodedEmail

        return message
    }

    /**
     * isSending is not used. execute() sends the request synchronously on the calling thread, so
     * this method must not be called from the main thread.
     */
    fun sendMailTask(email: MimeMessage, gmailService: Gmail, isSending: Boolean) {
        try {
            val message = createMessageWithEmail(email)
            // "me" tells the Gmail API to use the account behind the credential in gmailService.
            gmailService.users().messages().send("me", message)
                .execute()
        } catch (e: Exception) {
            // Every failure, whether MIME encoding, network or an API error, ends here and is only
            // logged. The caller cannot tell whether the message was sent.
            Log.e("SendEmailTask", "Error sending email : " + e.message)
        }
    }

    /**
     * Both arguments must be non-null. A null view or message throws NullPointerException at the
     * !! before any Snackbar is made.
     */
    fun showSnackbar(view: View?, message: String?) {
        Snackbar.make(view!!, message!!, Snackbar.LENGTH_LONG).show()
    }

}
