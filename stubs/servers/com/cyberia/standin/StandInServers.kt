// Starts and stops the stand-in mail servers (tests and the start only, not app code): one HTTPS
// server on 127.0.0.1:443 for Gmail's REST API and Microsoft Graph (by Host), and GreenMail's IMAPS
// on 993 and SMTP on 587 for Yahoo, all seeded from a data file of accounts and messages. The JVM
// points the app's host names here and trusts the stand-ins' certificate (build/standin-certs.sh).
package com.cyberia.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.icegreen.greenmail.smtp.auth.UsernameAuthentication
import com.icegreen.greenmail.user.MessageDeliveryHandler
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import jakarta.activation.DataHandler
import jakarta.mail.Flags
import jakarta.mail.Message.RecipientType
import jakarta.mail.Session
import jakarta.mail.internet.InternetAddress
import jakarta.mail.internet.MimeBodyPart
import jakarta.mail.internet.MimeMessage
import jakarta.mail.internet.MimeMultipart
import jakarta.mail.util.ByteArrayDataSource
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.time.Instant
import java.util.Date
import java.util.Properties
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandInServers {
    /** The folders a Yahoo mailbox always has (the app opens them by these names). */
    val YAHOO_FOLDERS = listOf("INBOX", "Draft", "Sent", "Archive", "Trash", "Bulk")

    lateinit var gmail: GmailStandIn
        private set
    lateinit var graph: GraphStandIn
        private set
    lateinit var yahoo: GreenMail
        private set
    private var https: HttpsServer? = null
    private var executor: ExecutorService? = null

    /** The default data of the start: stubs/data/default.json (or -Dstandin.data=FILE). */
    fun defaultData(): JsonObject =
        JsonParser.parseString(File(System.getProperty("standin.data", "stubs/data/default.json")).readText()).asJsonObject

    @Synchronized
    fun start(data: JsonObject = defaultData()) {
        stop()
        // the MSAL stand-in signs in the Outlook account that the run's data names
        data.getAsJsonArray("outlook")?.firstOrNull()?.let {
            if (System.getProperty("standin.outlook.account") == null) {
                System.setProperty("standin.outlook.account", it.asJsonObject["email"].asString)
            }
        }
        gmail = GmailStandIn(data.getAsJsonArray("gmail"))
        graph = GraphStandIn(data.getAsJsonArray("outlook"))
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("standin.keystore")).use { keys.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keys, password)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keyManagers.keyManagers, null, null)
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { exchange ->
            val host = exchange.requestHeaders.getFirst("Host")?.substringBefore(':')
            if (host == "graph.microsoft.com") graph.handle(exchange) else gmail.handle(exchange)
        }
        executor = Executors.newCachedThreadPool().also { server.executor = it }
        server.start()
        https = server

        yahoo = GreenMail(
            arrayOf(
                ServerSetup(993, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS),
                ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)
            )
        )
        yahoo.start()
        // Yahoo keeps a copy of each mail an authenticated sender submits in the sender's Sent
        // (GreenMail asks the handler once per recipient: the first one stands for the mail). The
        // Sent copy is a new MimeMessage, since appendMessage sets its flags on the one it is given.
        val users = yahoo.managers.userManager
        val deliver = users.messageDeliveryHandler
        users.messageDeliveryHandler = MessageDeliveryHandler { msg, to ->
            val sender = (msg.authenticationState as? UsernameAuthentication)?.let { users.getUser(it.username) }
            if (sender != null && to == msg.toAddresses.first()) {
                val imap = yahoo.managers.imapHostManager
                (imap.listMailboxes(sender, "Sent").firstOrNull() ?: imap.createMailbox(sender, "Sent"))
                    .appendMessage(MimeMessage(msg.message), Flags(Flags.Flag.SEEN), Date())
            }
            deliver.handle(msg, to)
        }
        for (account in data.getAsJsonArray("yahoo") ?: JsonArray()) {
            val acc = account.asJsonObject
            val email = acc["email"].asString
            yahoo.setUser(email, email, acc["password"].asString)
            val folders = acc.getAsJsonObject("folders") ?: JsonObject()
            for (folder in YAHOO_FOLDERS + folders.keySet().filter { it !in YAHOO_FOLDERS }) {
                // a mailbox holds its mail in arrival order: oldest first
                val messages = (folders.getAsJsonArray(folder) ?: JsonArray()).map { it.asJsonObject }
                for (message in messages.sortedBy { it["date"]?.asString?.let(Instant::parse) ?: Instant.MAX }) {
                    addYahooMessage(email, folder, message)
                }
            }
        }
    }

    /** Puts the run's Google accounts on the device, where the account chooser finds them. */
    fun addGoogleAccounts(context: android.content.Context, data: JsonObject = defaultData()) {
        val manager = android.accounts.AccountManager.get(context)
        for (account in data.getAsJsonArray("gmail") ?: JsonArray()) {
            val email = account.asJsonObject["email"].asString
            manager.addAccountExplicitly(android.accounts.Account(email, "com.google"), null, null)
        }
    }

    /** Puts one message of the data file's shape into a Yahoo folder (created when missing). */
    fun addYahooMessage(email: String, folder: String, message: JsonObject) {
        val user = yahoo.managers.userManager.getUserByEmail(email)
        val imap = yahoo.managers.imapHostManager
        val mailbox = if (folder == "INBOX") imap.getInbox(user)
        else imap.listMailboxes(user, folder).firstOrNull() ?: imap.createMailbox(user, folder)
        val flags = Flags()
        if (message["isRead"]?.asBoolean == true) flags.add(Flags.Flag.SEEN)
        if (message["flagged"]?.asBoolean == true) flags.add(Flags.Flag.FLAGGED)
        val mime = mimeOf(message)
        mailbox.appendMessage(mime, flags, mime.sentDate)
    }

    /** The messages of a Yahoo folder, as GreenMail holds them. */
    fun yahooMessages(email: String, folder: String): List<MimeMessage> {
        val user = yahoo.managers.userManager.getUserByEmail(email)
        val imap = yahoo.managers.imapHostManager
        val mailbox = if (folder == "INBOX") imap.getInbox(user) else imap.listMailboxes(user, folder).firstOrNull()
        return mailbox?.messages?.map { it.mimeMessage } ?: emptyList()
    }

    private fun addresses(value: JsonElement?): Array<InternetAddress> = when {
        value == null || value.isJsonNull -> emptyArray()
        value.isJsonArray -> value.asJsonArray.flatMap { InternetAddress.parse(it.asString).toList() }.toTypedArray()
        else -> InternetAddress.parse(value.asString)
    }

    private fun mimeOf(message: JsonObject): MimeMessage {
        val mime = MimeMessage(Session.getInstance(Properties()))
        mime.setFrom(addresses(message["from"]).first())
        mime.setRecipients(RecipientType.TO, addresses(message["to"]))
        mime.setRecipients(RecipientType.CC, addresses(message["cc"]))
        mime.subject = message["subject"]?.asString ?: ""
        mime.sentDate = Date.from(Instant.parse(message["date"]?.asString ?: Instant.now().toString()))
        val body = message["body"]?.asString ?: ""
        val type = if (message["html"]?.asBoolean == true) "html" else "plain"
        val attachments = message.getAsJsonArray("attachments") ?: JsonArray()
        if (attachments.isEmpty) {
            mime.setText(body, "UTF-8", type)
        } else {
            val parts = MimeMultipart()
            parts.addBodyPart(MimeBodyPart().apply { setText(body, "UTF-8", type) })
            for (a in attachments) {
                val att = a.asJsonObject
                val contentType = (att["contentType"] ?: att["mimeType"])?.asString ?: "application/octet-stream"
                parts.addBodyPart(MimeBodyPart().apply {
                    dataHandler = DataHandler(ByteArrayDataSource(att["text"].asString.toByteArray(), contentType))
                    fileName = att["name"].asString
                })
            }
            mime.setContent(parts)
        }
        mime.saveChanges()
        return mime
    }

    @Synchronized
    fun stop() {
        https?.stop(0)
        https = null
        executor?.shutdownNow()
        executor = null
        if (this::yahoo.isInitialized) yahoo.stop()
    }
}
