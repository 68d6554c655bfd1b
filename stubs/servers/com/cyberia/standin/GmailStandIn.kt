// Stand-in for the Gmail REST API v1 (tests and the start only): only the calls the app makes, on data the run gives.
// Served under /gmail/v1/users/{me|own address}/: profile, messages (list, get, modify, delete, send)
// and messages/{id}/attachments/{id}. Each message is kept once, as its RFC 822 bytes plus labels.
package com.cyberia.standin

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.OffsetDateTime
import java.util.Base64
import java.util.Date
import java.util.Properties
import java.util.zip.GZIPInputStream
import javax.activation.DataHandler
import javax.mail.Message.RecipientType
import javax.mail.Part
import javax.mail.Session
import javax.mail.internet.ContentType
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.internet.MimeUtility
import javax.mail.util.ByteArrayDataSource

class GmailStandIn(seed: JsonArray?) : HttpHandler {
    /** One message of one mailbox; [raw] is the only copy of its content. */
    private class Stored(
        val id: String, val threadId: String, val raw: ByteArray, val internalDate: Long, val seq: Long,
        val labels: MutableSet<String>, var historyId: Long, val info: Info,
    )

    /** What list queries and responses read from the content, taken once from [Stored.raw]. */
    private class Info(
        val subject: String, val from: String, val to: String, val text: String,
        val snippet: String, val hasAttachment: Boolean,
    )

    private class ApiError(val code: Int, val status: String, message: String, val reason: String, val detail: String = message) :
        Exception(message)

    private val session = Session.getInstance(Properties())
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val boxes = LinkedHashMap<String, MutableMap<String, Stored>>() // lower-case address -> id -> message
    private val addresses = HashMap<String, String>() // lower-case address -> address as given
    private var seq = 0L
    /**
     * One history counter serves every mailbox here, so a change in one mailbox raises the
     * historyId that another mailbox reports, while Gmail keeps history ids per mailbox.
     */
    private var history = 100000L

    init {
        for (account in seed ?: JsonArray()) {
            val acc = account.asJsonObject
            val email = acc["email"].asString
            box(email)
            for (m in acc.getAsJsonArray("messages") ?: JsonArray()) addMessage(email, m.asJsonObject)
        }
    }

    // ---- for tests and the starter

    @Synchronized
    fun addMessage(email: String, message: JsonObject): String {
        val mime = MimeMessage(session)
        fun addrs(key: String): Array<InternetAddress> = when (val v = message[key]) {
            null, is JsonNull -> emptyArray()
            is JsonArray -> v.flatMap { InternetAddress.parse(it.asString).toList() }.toTypedArray()
            else -> InternetAddress.parse(v.asString)
        }
        addrs("from").firstOrNull()?.let { mime.setFrom(it) }
        mime.setRecipients(RecipientType.TO, addrs("to").ifEmpty { arrayOf(InternetAddress(email)) })
        mime.setRecipients(RecipientType.CC, addrs("cc"))
        mime.setRecipients(RecipientType.BCC, addrs("bcc"))
        mime.setSubject(message["subject"]?.asString ?: "", "UTF-8")
        val date = message["date"]?.asString?.let { parseDate(it) } ?: Instant.now()
        val body = message["body"]?.asString ?: ""
        val subtype = if (message["html"]?.asBoolean == true) "html" else "plain"
        val attachments = message.getAsJsonArray("attachments") ?: JsonArray()
        if (attachments.isEmpty) {
            mime.setText(body, "UTF-8", subtype)
        } else {
            val mixed = MimeMultipart("mixed").apply { addBodyPart(MimeBodyPart().apply { setText(body, "UTF-8", subtype) }) }
            for (a in attachments.map { it.asJsonObject }) {
                val bytes = a["base64"]?.let { Base64.getMimeDecoder().decode(it.asString) }
                    ?: (a["text"]?.asString ?: "").toByteArray()
                val type = (a["mimeType"] ?: a["contentType"])?.asString ?: "application/octet-stream"
                mixed.addBodyPart(MimeBodyPart().apply {
                    dataHandler = DataHandler(ByteArrayDataSource(bytes, type))
                    fileName = a["name"]?.asString ?: "attachment"
                    disposition = Part.ATTACHMENT
                })
            }
            mime.setContent(mixed)
        }
        mime.saveChanges()
        mime.sentDate = Date.from(date)
        val labels = message.getAsJsonArray("labels")?.map { it.asString } ?: listOf("INBOX")
        return store(email, bytesOf(mime), date.toEpochMilli(), labels, message["id"]?.asString).id
    }

    @Synchronized
    fun labelsOf(email: String, id: String): Set<String>? = box(email)[id]?.labels?.toSet()

    @Synchronized
    fun messageIds(email: String, label: String? = null): List<String> =
        newestFirst(box(email).values).filter { label == null || label in it.labels }.map { it.id }

    @Synchronized
    fun find(email: String, subject: String): List<String> =
        newestFirst(box(email).values).filter { it.info.subject == subject }.map { it.id }

    @Synchronized
    fun rawOf(email: String, id: String): String? = box(email)[id]?.raw?.toString(Charsets.UTF_8)

    // ---- HTTP

    override fun handle(exchange: HttpExchange) {
        try {
            val (code, body) = try {
                val input = exchange.requestBody.readBytes()
                val content = if (exchange.requestHeaders.getFirst("Content-Encoding").equals("gzip", true))
                    GZIPInputStream(ByteArrayInputStream(input)).readBytes() else input
                val account = authorize(exchange.requestHeaders.getFirst("Authorization"))
                synchronized(this) { route(exchange.requestMethod, exchange.requestURI.rawPath, params(exchange.requestURI.rawQuery), content, account) }
            } catch (x: Exception) {
                val e = x as? ApiError ?: ApiError(500, "INTERNAL", "Internal error encountered.", "backendError")
                if (e.code == 401) exchange.responseHeaders.add("WWW-Authenticate", "Bearer realm=\"https://accounts.google.com/\"")
                e.code to errorBody(e)
            }
            if (body == null) {
                exchange.sendResponseHeaders(code, -1)
            } else {
                val bytes = gson.toJson(body).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
                exchange.sendResponseHeaders(code, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
        } finally {
            exchange.close()
        }
    }

    private fun authorize(header: String?): String {
        val token = header?.trim()?.let { Regex("(?i)^Bearer\\s+(\\S+)$").find(it)?.groupValues?.get(1) }
        val hint = "Expected OAuth 2 access token, login cookie or other valid authentication credential. " +
            "See https://developers.google.com/identity/sign-in/web/devconsole-project."
        if (token == null) throw ApiError(401, "UNAUTHENTICATED", "Request is missing required authentication credential. $hint", "required", "Login Required.")
        if (!IssuedTokens.isValid(token) || IssuedTokens.providerOf(token) != "google") {
            throw ApiError(401, "UNAUTHENTICATED", "Request had invalid authentication credentials. $hint", "authError", "Invalid Credentials")
        }
        return IssuedTokens.accountOf(token)!!
    }

    private fun route(method: String, path: String, q: Map<String, List<String>>, body: ByteArray, account: String): Pair<Int, JsonObject?> {
        val s = path.trimEnd('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        // "", "gmail", "v1", "users", userId, ...
        if (s.size < 6 || s[1] != "gmail" || s[2] != "v1" || s[3] != "users") throw notFound()
        if (s[4] != "me" && !s[4].equals(account, true)) throw ApiError(403, "PERMISSION_DENIED", "Delegation denied for ${s[4]}", "forbidden")
        val box = box(account)
        val rest = s.drop(5)
        fun message(id: String) = box[id] ?: throw notFound()
        return when {
            method == "GET" && rest == listOf("profile") -> 200 to profile(account, box)
            method == "GET" && rest == listOf("messages") -> 200 to list(box, q)
            method == "POST" && rest == listOf("messages", "send") -> 200 to send(account, body)
            rest.size == 2 && rest[0] == "messages" -> when (method) {
                "GET" -> 200 to messageJson(message(rest[1]), q["format"]?.firstOrNull() ?: "full", q["metadataHeaders"].orEmpty())
                "DELETE" -> { message(rest[1]); box.remove(rest[1]); 204 to null }
                else -> throw notFound()
            }
            method == "POST" && rest.size == 3 && rest[0] == "messages" && rest[2] == "modify" -> 200 to modify(message(rest[1]), body)
            method == "GET" && rest.size == 4 && rest[0] == "messages" && rest[2] == "attachments" ->
                200 to attachment(message(rest[1]), rest[3])
            else -> throw notFound()
        }
    }

    private fun profile(account: String, box: Map<String, Stored>) = JsonObject().apply {
        addProperty("emailAddress", addresses[account.lowercase()] ?: account)
        addProperty("messagesTotal", box.size)
        // Every message is its own thread here, so this always equals messagesTotal, unlike Gmail,
        // where a thread can hold several messages.
        addProperty("threadsTotal", box.values.map { it.threadId }.toSet().size)
        addProperty("historyId", history.toString())
    }

    private fun list(box: Map<String, Stored>, q: Map<String, List<String>>): JsonObject {
        val labelIds = q["labelIds"].orEmpty()
        val query = q["q"]?.firstOrNull().orEmpty()
        val max = (q["maxResults"]?.firstOrNull()?.toIntOrNull() ?: 100).coerceIn(1, 500)
        val terms = terms(query)
        // Like Gmail, SPAM and TRASH stay out unless asked for by name or includeSpamTrash.
        val named = labelIds.map { it.uppercase() } + terms.filter { !it.negated }.mapNotNull { it.label }
        val spamTrash = q["includeSpamTrash"]?.firstOrNull() == "true" || named.any { it == "SPAM" || it == "TRASH" || it == "*" }
        val matching = newestFirst(box.values).filter { m ->
            (spamTrash || ("SPAM" !in m.labels && "TRASH" !in m.labels)) &&
                labelIds.all { it in m.labels } && terms.all { it.test(m) != it.negated }
        }
        val after = q["pageToken"]?.firstOrNull()?.takeIf { it.isNotEmpty() }?.let { token ->
            runCatching { String(Base64.getUrlDecoder().decode(token)).split(':').let { it[0].toLong() to it[1].toLong() } }
                .getOrElse { throw ApiError(400, "INVALID_ARGUMENT", "Invalid pageToken", "invalidArgument") }
        }
        val rest = if (after == null) matching
        else matching.filter { it.internalDate < after.first || (it.internalDate == after.first && it.seq < after.second) }
        val page = rest.take(max)
        return JsonObject().apply {
            if (page.isNotEmpty()) add("messages", JsonArray().apply {
                page.forEach { add(JsonObject().apply { addProperty("id", it.id); addProperty("threadId", it.threadId) }) }
            })
            if (rest.size > max) page.last().let {
                addProperty("nextPageToken", Base64.getUrlEncoder().withoutPadding().encodeToString("${it.internalDate}:${it.seq}".toByteArray()))
            }
            // The count here is the exact number of matches across all pages, where Gmail gives
            // only an estimate.
            addProperty("resultSizeEstimate", matching.size)
        }
    }

    /** One search term: in:/is:/label: X, has:attachment, from:/to:/subject: X or a word (a leading "-" negates). */
    private class Term(val negated: Boolean, val label: String?, val test: (Stored) -> Boolean)

    private fun terms(query: String): List<Term> =
        Regex("(-)?(?:(\\w+):)?(\"([^\"]*)\"|\\S+)").findAll(query).map { m ->
            val neg = m.groupValues[1].isNotEmpty()
            val op = m.groupValues[2].lowercase()
            val value = (if (m.groupValues[3].startsWith('"')) m.groupValues[4] else m.groupValues[3]).lowercase()
            fun has(s: String) = s.lowercase().contains(value)
            when {
                op in setOf("in", "is", "label", "category") -> {
                    val label = when {
                        op == "category" -> "CATEGORY_" + value.uppercase()
                        value == "anywhere" -> "*"
                        value == "drafts" -> "DRAFT"
                        else -> value.uppercase()
                    }
                    fun norm(l: String) = l.lowercase().replace(Regex("[ /_-]+"), "-")
                    Term(neg, label) { s ->
                        when (label) {
                            "*", "ALL" -> true
                            "READ" -> "UNREAD" !in s.labels
                            else -> s.labels.any { norm(it) == norm(label) }
                        }
                    }
                }
                op == "has" && value == "attachment" -> Term(neg, null) { it.info.hasAttachment }
                op == "from" -> Term(neg, null) { has(it.info.from) }
                op == "to" -> Term(neg, null) { has(it.info.to) }
                op == "subject" -> Term(neg, null) { has(it.info.subject) }
                else -> {
                    // Any operator not handled above, such as after:, before:, larger: or has:
                    // with a value other than attachment, is kept as literal text. Every term is a
                    // case-insensitive substring test, and all terms are joined by AND. Gmail
                    // filters by date and size for those operators, matches whole words and
                    // honours OR and grouping, so such queries give other results here.
                    val word = (if (op.isEmpty()) "" else "$op:") + value
                    Term(neg, null) { s -> listOf(s.info.subject, s.info.from, s.info.to, s.info.text).any { it.lowercase().contains(word) } }
                }
            }
        }.toList()

    private fun modify(m: Stored, body: ByteArray): JsonObject {
        val req = json(body)
        fun ids(key: String) = req.getAsJsonArray(key)?.map { it.asString }.orEmpty()
        // Label ids are applied as given, whether or not any label has that id, while Gmail
        // rejects an unknown label id with a 400 error.
        m.labels.addAll(ids("addLabelIds"))
        m.labels.removeAll(ids("removeLabelIds").toSet())
        m.historyId = ++history
        return idJson(m)
    }

    /** What modify and send answer: id, threadId and labelIds. */
    private fun idJson(m: Stored) = JsonObject().apply {
        addProperty("id", m.id)
        addProperty("threadId", m.threadId)
        if (m.labels.isNotEmpty()) add("labelIds", JsonArray().apply { m.labels.forEach { add(it) } })
    }

    /** Keeps the message for the sender as SENT and delivers a copy (INBOX, UNREAD) to each held recipient mailbox. */
    private fun send(account: String, body: ByteArray): JsonObject {
        // Only the raw field of the request is read. A threadId sent with it is ignored, so a
        // reply never joins the thread that Gmail would place it in.
        val raw = json(body)["raw"]?.asString?.takeIf { it.isNotBlank() }
            ?: throw ApiError(400, "INVALID_ARGUMENT", "'raw' RFC822 payload message string or uploading message via /upload/* URL required", "invalidArgument")
        val bytes = runCatching { Base64.getUrlDecoder().decode(raw.replace(Regex("\\s"), "").replace('+', '-').replace('/', '_')) }
            .getOrElse { throw ApiError(400, "INVALID_ARGUMENT", "Invalid value for ByteString: $raw".take(120), "invalidArgument") }
        val mime = runCatching { MimeMessage(session, ByteArrayInputStream(bytes)).also { it.allHeaders } }
            .getOrElse { throw ApiError(400, "INVALID_ARGUMENT", "Invalid RFC822 message", "invalidArgument") }
        val recipients = listOf("To", "Cc", "Bcc").flatMap { h ->
            mime.getHeader(h, ",")?.let { InternetAddress.parseHeader(it, false).toList() }.orEmpty()
        }.mapNotNull { it.address?.lowercase() }.distinct()
        if (recipients.isEmpty()) throw ApiError(400, "INVALID_ARGUMENT", "Recipient address required", "invalidArgument")
        if (mime.getHeader("From") == null) mime.setFrom(InternetAddress(account))
        if (mime.getHeader("Date") == null) mime.sentDate = Date()
        if (mime.getHeader("Message-ID") == null) mime.setHeader("Message-ID", "<${newId()}@gmail.standin>")
        val now = System.currentTimeMillis()
        val own = account.lowercase()
        val sent = store(account, bytesOf(mime), now, if (own in recipients) listOf("SENT", "INBOX", "UNREAD") else listOf("SENT"), null)
        mime.removeHeader("Bcc")
        val copy = bytesOf(mime)
        for (r in recipients) if (r != own && r in boxes) store(r, copy, now, listOf("INBOX", "UNREAD"), null)
        return idJson(sent)
    }

    private fun attachment(m: Stored, attachmentId: String): JsonObject {
        val partId = runCatching { String(Base64.getUrlDecoder().decode(attachmentId)) }.getOrNull()
            ?.takeIf { it.startsWith(m.id + "/") }?.substringAfter('/') ?: throw ApiError(400, "INVALID_ARGUMENT", "Invalid attachment token", "invalidArgument")
        var part: Part = parse(m.raw)
        for (i in partId.split('.')) {
            part = i.toIntOrNull()?.let { idx -> children(part).getOrNull(idx) } ?: throw notFound()
        }
        val data = part.inputStream.readBytes()
        return JsonObject().apply { addProperty("size", data.size); addProperty("data", b64(data)) }
    }

    // ---- message JSON

    private fun messageJson(m: Stored, format: String, metadataHeaders: List<String>): JsonObject {
        if (format !in setOf("full", "metadata", "minimal", "raw")) {
            throw ApiError(400, "INVALID_ARGUMENT", "Invalid value at 'format' (type.googleapis.com/google.apps.gmail.v1.Message.Format), \"$format\"", "invalid")
        }
        return idJson(m).apply {
            addProperty("snippet", m.info.snippet)
            addProperty("historyId", m.historyId.toString())
            addProperty("internalDate", m.internalDate.toString())
            when (format) {
                "full" -> add("payload", partJson(parse(m.raw), "", m.id))
                "metadata" -> parse(m.raw).let { mime ->
                    add("payload", JsonObject().apply { addProperty("mimeType", baseType(mime)); add("headers", headers(mime, metadataHeaders)) })
                }
            }
            addProperty("sizeEstimate", m.raw.size)
            if (format == "raw") addProperty("raw", b64(m.raw))
        }
    }

    private fun partJson(p: Part, partId: String, messageId: String): JsonObject = JsonObject().apply {
        addProperty("partId", partId)
        addProperty("mimeType", baseType(p))
        val name = fileName(p)
        addProperty("filename", name)
        add("headers", headers(p, emptyList()))
        val body = JsonObject()
        add("body", body)
        if (p.isMimeType("multipart/*")) {
            body.addProperty("size", 0)
            add("parts", JsonArray().apply {
                children(p).forEachIndexed { i, c -> add(partJson(c, if (partId.isEmpty()) "$i" else "$partId.$i", messageId)) }
            })
        } else {
            val data = p.inputStream.readBytes()
            // The id encodes the message id and part path, so it is the same on every fetch, while
            // Gmail's attachment ids are opaque and can differ between fetches of the same
            // message.
            if (name.isNotEmpty()) body.addProperty("attachmentId", b64("$messageId/$partId".toByteArray()))
            body.addProperty("size", data.size)
            if (name.isEmpty() && data.isNotEmpty()) body.addProperty("data", b64(data))
        }
    }

    private fun headers(p: Part, only: List<String>) = JsonArray().apply {
        for (h in p.allHeaders.toList()) {
            if (only.isNotEmpty() && only.none { it.equals(h.name, true) }) continue
            add(JsonObject().apply { addProperty("name", h.name); addProperty("value", decoded(h.value)) })
        }
    }

    /** A header value on one line, with its RFC 2047 words decoded. */
    private fun decoded(value: String): String = value.replace(Regex("[ \\t]*\\r?\\n[ \\t]+"), " ")
        .let { runCatching { MimeUtility.decodeText(it) }.getOrDefault(it) }

    private fun baseType(p: Part) = runCatching { ContentType(p.contentType).baseType.lowercase() }.getOrDefault("text/plain")

    private fun fileName(p: Part) = runCatching { p.fileName?.let { MimeUtility.decodeText(it) } }.getOrNull().orEmpty()

    private fun textOf(p: Part): String {
        val charset = runCatching { ContentType(p.contentType).getParameter("charset") }.getOrNull() ?: "UTF-8"
        return String(p.inputStream.readBytes(), runCatching { charset(MimeUtility.javaCharset(charset)) }.getOrDefault(Charsets.UTF_8))
    }

    private fun children(p: Part): List<Part> = if (!p.isMimeType("multipart/*")) emptyList()
    else MimeMultipart(p.dataHandler.dataSource).let { mp -> (0 until mp.count).map { mp.getBodyPart(it) } }

    private fun info(raw: ByteArray): Info {
        val mime = parse(raw)
        val parts = ArrayList<Part>()
        fun walk(p: Part) { parts += p; children(p).forEach(::walk) }
        walk(mime)
        val leaves = parts.filter { !it.isMimeType("multipart/*") && fileName(it).isEmpty() }
        val plain = leaves.firstOrNull { it.isMimeType("text/plain") }?.let(::textOf)
        val text = plain ?: leaves.firstOrNull { it.isMimeType("text/html") }?.let { html ->
            textOf(html).replace(Regex("(?is)<(style|script)[^>]*>.*?</\\1>"), " ")
                .replace(Regex("(?i)</?(br|p|div|li|tr|td|h\\d)\\b[^>]*>"), " ").replace(Regex("<[^>]*>"), "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&")
        }.orEmpty()
        // Gmail's snippet: the start of the text on one line, HTML-escaped.
        val snippet = text.replace(Regex("\\s+"), " ").trim().take(200)
            .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")
        fun header(name: String) = mime.getHeader(name, ", ")?.let(::decoded).orEmpty()
        return Info(
            mime.subject.orEmpty(), header("From"), listOf("To", "Cc", "Bcc").joinToString(" ") { header(it) },
            text, snippet, parts.any { fileName(it).isNotEmpty() },
        )
    }

    // ---- storage helpers

    private fun box(email: String): MutableMap<String, Stored> {
        addresses.putIfAbsent(email.lowercase(), email)
        return boxes.getOrPut(email.lowercase()) { LinkedHashMap() }
    }

    private fun store(email: String, raw: ByteArray, internalDate: Long, labels: List<String>, id: String?): Stored {
        val box = box(email)
        val newId = id ?: generateSequence { newId() }.first { it !in box }
        // The thread id is always the message's own id, so no two messages share a thread, while
        // Gmail groups a message and its replies into one thread.
        return Stored(newId, newId, raw, internalDate, ++seq, labels.toMutableSet(), ++history, info(raw)).also { box[newId] = it }
    }

    private fun newestFirst(messages: Collection<Stored>) =
        messages.sortedWith(compareByDescending<Stored> { it.internalDate }.thenByDescending { it.seq })

    private fun newId() = (1..16).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")

    private fun parse(raw: ByteArray) = MimeMessage(session, ByteArrayInputStream(raw))

    private fun bytesOf(mime: MimeMessage) = ByteArrayOutputStream().also { mime.writeTo(it) }.toByteArray()

    private fun parseDate(s: String): Instant =
        s.toLongOrNull()?.let { Instant.ofEpochMilli(it) } ?: runCatching { Instant.parse(s) }.getOrElse { OffsetDateTime.parse(s).toInstant() }

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().encodeToString(bytes)

    private fun json(body: ByteArray): JsonObject = runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject }
        .getOrElse { throw ApiError(400, "INVALID_ARGUMENT", "Invalid JSON payload received.", "badRequest") }

    private fun params(rawQuery: String?): Map<String, List<String>> =
        rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }.groupBy({ it.first }, { it.second })

    private fun notFound() = ApiError(404, "NOT_FOUND", "Requested entity was not found.", "notFound")

    private fun errorBody(e: ApiError) = JsonObject().apply {
        add("error", JsonObject().apply {
            addProperty("code", e.code)
            addProperty("message", e.message)
            add("errors", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("message", e.detail); addProperty("domain", "global"); addProperty("reason", e.reason)
                    if (e.code == 401) { addProperty("location", "Authorization"); addProperty("locationType", "header") }
                })
            })
            addProperty("status", e.status)
        })
    }
}
