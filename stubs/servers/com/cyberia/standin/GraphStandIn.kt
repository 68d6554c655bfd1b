// Stand-in for Microsoft Graph's mail API (tests and the start only): only the calls the app makes, on data the run gives.
// The calls are the 14 of com.cyberia.network.ApiService: folders, folder pages ($top/$skip), the inbox $filter,
// $search with $skiptoken paging, one message, its attachments, PATCH isRead/flag, move, DELETE, sendMail, reply,
// replyAll and forward. Mailboxes live in memory; a token issued by IssuedTokens for "outlook" opens its account's
// mailbox. Messages keep their id when moved (Graph would give them a new one unless asked for immutable ids), and
// DELETE removes them (Graph's soft delete, which does not put them in Deleted Items either).
package com.cyberia.standin

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets.UTF_8
import java.security.SecureRandom
import java.time.Instant
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID

class GraphStandIn(seed: JsonArray?) : HttpHandler {
    private class Addr(val name: String, val address: String)
    private class Att(val id: String, val name: String, val contentType: String, val bytes: ByteArray)
    private class Msg(
        val id: String, var folder: String, val subject: String, val bodyType: String, val body: String,
        val from: Addr, val to: List<Addr>, val cc: List<Addr>, val bcc: List<Addr>, val received: Instant,
        val atts: List<Att>, val conversationId: String, val importance: String, val seq: Long,
    ) {
        var isRead = false
        var flag = "notFlagged"
        var modified: Instant = received
        var changes = 0
    }
    private class Box(val email: String, val name: String) { val msgs = LinkedHashMap<String, Msg>() }
    private class GraphError(val status: Int, val code: String, message: String) : Exception(message)

    private val boxes = HashMap<String, Box>()
    private var seq = 0L
    private val random = SecureRandom()
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    init {
        seed?.forEach { entry ->
            val o = entry.asJsonObject
            val box = box(o.str("email") ?: throw IllegalArgumentException("outlook seed entry without email"), o.str("name"))
            o.getAsJsonObject("folders")?.entrySet()?.forEach { (folder, list) ->
                list.asJsonArray.forEach { add(box, displayName(folder), it.asJsonObject) }
            }
        }
    }

    // ---- for tests and the starter ----

    @Synchronized fun addMessage(email: String, folder: String, message: JsonObject): String = add(box(email, null), displayName(folder), message)
    @Synchronized fun folderOf(email: String, id: String): String? = msg(email, id)?.folder
    @Synchronized fun isRead(email: String, id: String): Boolean? = msg(email, id)?.isRead
    @Synchronized fun flagStatus(email: String, id: String): String? = msg(email, id)?.flag
    @Synchronized fun messageIds(email: String, folder: String): List<String> =
        newestFirst(boxes[email.lowercase()]?.msgs?.values?.filter { it.folder == displayName(folder) }.orEmpty()).map { it.id }
    @Synchronized fun find(email: String, subject: String): List<String> =
        newestFirst(boxes[email.lowercase()]?.msgs?.values?.filter { it.subject == subject }.orEmpty()).map { it.id }
    @Synchronized fun messageJson(email: String, id: String): JsonObject? =
        boxes[email.lowercase()]?.let { b -> b.msgs[id]?.let { json(b, it) } }

    private fun msg(email: String, id: String) = boxes[email.lowercase()]?.msgs?.get(id)

    // ---- HTTP ----

    override fun handle(exchange: HttpExchange) {
        try {
            val (status, body) = synchronized(this) { route(exchange) }
            reply(exchange, status, body)
        } catch (e: GraphError) {
            if (e.status == 401) exchange.responseHeaders.set("WWW-Authenticate", "Bearer realm=\"\", authorization_uri=\"https://login.microsoftonline.com/common/oauth2/authorize\"")
            reply(exchange, e.status, error(e.code, e.message ?: ""))
        } catch (e: Exception) {
            reply(exchange, 500, error("generalException", e.toString()))
        } finally {
            exchange.close()
        }
    }

    private fun route(ex: HttpExchange): Pair<Int, JsonObject?> {
        val box = authorize(ex.requestHeaders.getFirst("Authorization"))
        // Path segments are percent-decoded one by one, so an id holding an encoded '/' stays one segment.
        val seg = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it.replace("+", "%2B"), UTF_8) }
        // Only /v1.0/me paths are served here; a /users/{id} path or the beta version gets 400,
        // while Graph serves both.
        if (seg.size < 3 || seg[0] != "v1.0" || !seg[1].equals("me", true)) bad("Resource not found for the segment '${seg.getOrElse(1) { "" }}'.")
        val rest = seg.drop(2)
        val r = rest.map { it.lowercase() }
        val q = query(ex.requestURI.rawQuery)
        val method = ex.requestMethod.uppercase()
        fun only(m: String) { if (method != m) notAllowed(method) }
        return when {
            r == listOf("mailfolders") -> { only("GET"); 200 to folders(box) }
            r.size == 3 && r[0] == "mailfolders" && r[2] == "messages" -> {
                only("GET")
                val folder = folderName(box, rest[1]) ?: notFound()
                200 to page(box, box.msgs.values.filter { it.folder == folder }, q, "$BASE/me/mailFolders/${enc(rest[1])}/messages")
            }
            r == listOf("messages") -> { only("GET"); 200 to page(box, box.msgs.values, q, "$BASE/me/messages") }
            r.size == 2 && r[0] == "messages" -> {
                val m = box.msgs[rest[1]] ?: notFound()
                when (method) {
                    "GET" -> 200 to json(box, m)
                    "PATCH" -> { patch(m, body(ex)); 200 to json(box, m) }
                    "DELETE" -> { box.msgs.remove(m.id); 204 to null }
                    else -> notAllowed(method)
                }
            }
            r.size == 3 && r[0] == "messages" && r[2] == "attachments" -> {
                only("GET")
                val m = box.msgs[rest[1]] ?: notFound()
                200 to JsonObject().apply {
                    addProperty("@odata.context", "$BASE/\$metadata#users('${enc(box.email)}')/messages('${m.id}')/attachments")
                    add("value", JsonArray().apply { m.atts.forEach { add(attachmentJson(m, it)) } })
                }
            }
            r.size == 3 && r[0] == "messages" && r[2] in setOf("move", "reply", "replyall", "forward") -> {
                only("POST")
                val m = box.msgs[rest[1]] ?: notFound()
                val b = body(ex)
                if (r[2] == "move") {
                    val dest = b.entrySet().firstOrNull { it.key.equals("destinationId", true) }?.value?.takeIf { it.isJsonPrimitive }?.asString
                    if (dest.isNullOrBlank()) throw GraphError(400, "ErrorInvalidIdMalformed", "Id is malformed.")
                    m.folder = folderName(box, dest) ?: notFound()
                    touch(m)
                    201 to json(box, m)
                } else { respond(box, m, r[2], b); 202 to null }
            }
            r == listOf("sendmail") -> {
                only("POST")
                val b = body(ex)
                val m = b.get("message")?.takeIf { it.isJsonObject }?.asJsonObject ?: bad("The 'message' parameter is missing.", "ErrorInvalidParameter")
                val save = b.get("saveToSentItems")?.asString?.let { it.toBooleanStrictOrNull() ?: bad("Invalid value for saveToSentItems.", "RequestBodyRead") } ?: true
                val body = m.get("body")?.takeIf { it.isJsonObject }?.asJsonObject
                deliver(box, m.str("subject") ?: "", body?.str("contentType")?.let(::bodyType) ?: "text", body?.str("content") ?: "",
                    addrs(m["toRecipients"]), addrs(m["ccRecipients"]), addrs(m["bccRecipients"]), attachments(m["attachments"]), newId("AAQkAD"), save)
                202 to null
            }
            else -> bad("Resource not found for the segment '${rest.first()}'.")
        }
    }

    private fun authorize(header: String?): Box {
        if (header.isNullOrBlank()) throw GraphError(401, "InvalidAuthenticationToken", "Access token is empty.")
        if (!header.startsWith("Bearer ", true)) throw GraphError(401, "InvalidAuthenticationToken", "CompactToken parsing failed with error code: 80049217")
        val token = header.substring(7).trim()
        if (!IssuedTokens.isValid(token) || IssuedTokens.providerOf(token) != "outlook")
            throw GraphError(401, "InvalidAuthenticationToken", "Access token has expired or is not yet valid.")
        return box(IssuedTokens.accountOf(token)!!, null)
    }

    private fun reply(ex: HttpExchange, status: Int, body: JsonObject?) {
        if (body == null) { ex.sendResponseHeaders(status, -1); return }
        val bytes = gson.toJson(body).toByteArray(UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json;odata.metadata=minimal;odata.streaming=true;IEEE754Compatible=false;charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun error(code: String, message: String) = JsonObject().apply {
        add("error", JsonObject().apply {
            addProperty("code", code); addProperty("message", message)
            add("innerError", JsonObject().apply {
                addProperty("date", iso(Instant.now())); addProperty("request-id", UUID.randomUUID().toString())
                addProperty("client-request-id", UUID.randomUUID().toString())
            })
        })
    }

    private fun bad(message: String, code: String = "BadRequest"): Nothing = throw GraphError(400, code, message)
    private fun notAllowed(method: String): Nothing = throw GraphError(405, "BadRequest", "The HTTP method '$method' is not allowed for this resource.")
    private fun notFound(): Nothing = throw GraphError(404, "ErrorItemNotFound", "The specified object was not found in the store.")

    private fun body(ex: HttpExchange): JsonObject {
        val text = ex.requestBody.readBytes().toString(UTF_8)
        if (text.isBlank()) bad("Empty Payload. JSON content expected.", "ErrorInvalidRequest")
        val e = try { JsonParser.parseString(text) } catch (e: Exception) { bad("Invalid JSON: ${e.message}", "RequestBodyRead") }
        return if (e.isJsonObject) e.asJsonObject else bad("A JSON object was expected.", "RequestBodyRead")
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { p ->
        val i = p.indexOf('=')
        val key = URLDecoder.decode(if (i < 0) p else p.substring(0, i), UTF_8).lowercase().removePrefix("$")
        key to (if (i < 0) "" else URLDecoder.decode(p.substring(i + 1), UTF_8))
    }

    // ---- listing: $filter, $search, $top, $skip / $skiptoken ----

    private fun page(box: Box, all: Collection<Msg>, q: Map<String, String>, self: String): JsonObject {
        // Listings here are always newest first, and $select, $orderby and $expand are ignored, so
        // every message comes back with all its fields; Graph honours those options.
        var list = newestFirst(all)
        q["filter"]?.takeIf { it.isNotBlank() }?.let { f -> list = list.filter(filter(f)) }
        // $search here tests each word as a case-insensitive substring of subject, sender, preview
        // and plain body, so KQL forms such as from:x or OR are matched as literal text, unlike
        // Graph's indexed search.
        val search = q["search"]?.replace("\"", "")?.lowercase()?.split(Regex("\\s+"))?.filter { it.isNotEmpty() }
        if (search != null) list = list.filter { m -> val text = searchText(m); search.all { text.contains(it) } }
        val top = q["top"]?.let { it.toIntOrNull()?.takeIf { n -> n in 0..1000 } ?: bad("Invalid value '$it' for \$top.") } ?: 10
        val token = q["skiptoken"]?.takeIf { it.isNotEmpty() }
        val skip = when {
            token != null -> decodeToken(token)
            search != null && q["skip"] != null -> bad("\$skip is not supported on this API. Only URLs returned by the API can be used to page.", "ErrorInvalidUrlQuery")
            else -> q["skip"]?.let { it.toIntOrNull()?.takeIf { n -> n >= 0 } ?: bad("Invalid value '$it' for \$skip.") } ?: 0
        }
        val next = skip + top
        return JsonObject().apply {
            addProperty("@odata.context", "$BASE/\$metadata#users('${enc(box.email)}')/messages")
            add("value", JsonArray().apply { list.drop(skip).take(top).forEach { add(json(box, it)) } })
            if (next < list.size && top > 0) {
                // The $ of each option is percent-encoded, as Android's Uri.getQueryParameter("$skiptoken") expects.
                val options = listOfNotNull(q["filter"]?.let { "%24filter=${enc(it)}" }, q["search"]?.let { "%24search=${enc(it)}" }, "%24top=$top",
                    if (search != null || token != null) "%24skiptoken=${encodeToken(next)}" else "%24skip=$next")
                addProperty("@odata.nextLink", "$self?" + options.joinToString("&"))
            }
        }
    }

    /**
     * Only eq and ne on isRead, flag/flagStatus, hasAttachments and importance, joined by and, are
     * understood here; or, not, gt, startswith and other properties get 400, though Graph accepts
     * them.
     */
    private fun filter(expr: String): (Msg) -> Boolean {
        val clause = Regex("^\\(?\\s*([A-Za-z]+(?:/[A-Za-z]+)?)\\s+(eq|ne)\\s+('([^']*)'|true|false)\\s*\\)?$", RegexOption.IGNORE_CASE)
        val tests = expr.trim().split(Regex("\\s+and\\s+", RegexOption.IGNORE_CASE)).map { c ->
            val m = clause.find(c.trim()) ?: bad("Invalid filter clause: '${c.trim()}'.", "ErrorInvalidUrlQueryFilter")
            val (_, field, op, literal, quoted) = m.groupValues
            val value = if (literal.startsWith("'")) quoted else literal
            val get: (Msg) -> String = when (field.lowercase()) {
                "isread" -> { x -> x.isRead.toString() }
                "flag/flagstatus" -> { x -> x.flag }
                "hasattachments" -> { x -> x.atts.isNotEmpty().toString() }
                "importance" -> { x -> x.importance }
                else -> bad("Could not find a property named '$field' on type 'microsoft.graph.message'.", "ErrorInvalidProperty")
            }
            val negate = op.equals("ne", true)
            val test: (Msg) -> Boolean = { x -> get(x).equals(value, true) != negate }
            test
        }
        return { x -> tests.all { it(x) } }
    }

    private fun searchText(m: Msg) = listOf(m.subject, m.from.name, m.from.address, preview(m), plain(m)).joinToString("\n").lowercase()
    private fun encodeToken(n: Int) = "MSCLiB" + Base64.getUrlEncoder().withoutPadding().encodeToString("skip=$n".toByteArray(UTF_8))
    private fun decodeToken(t: String): Int = runCatching {
        String(Base64.getUrlDecoder().decode(t.removePrefix("MSCLiB")), UTF_8).removePrefix("skip=").toInt()
    }.getOrNull()?.takeIf { it >= 0 } ?: bad("The \$skiptoken is not valid.", "ErrorInvalidUrlQuery")

    // ---- changes ----

    private fun patch(m: Msg, b: JsonObject) {
        // Only isRead and flag can be changed here; Graph's PATCH also sets categories, importance
        // and other properties, which get 400 in this stub.
        for ((key, v) in b.entrySet()) when (key) {
            "isRead" -> m.isRead = if (v.isJsonPrimitive && v.asJsonPrimitive.isBoolean) v.asBoolean else bad("Cannot convert the literal '$v' to the expected type 'Edm.Boolean'.", "RequestBodyRead")
            "flag" -> {
                val s = v.takeIf { it.isJsonObject }?.asJsonObject?.str("flagStatus") ?: bad("Invalid flag.", "RequestBodyRead")
                m.flag = listOf("notFlagged", "flagged", "complete").firstOrNull { it.equals(s, true) } ?: bad("Requested value '$s' was not found.", "RequestBodyRead")
            }
            else -> bad("The property '$key' does not exist on type 'microsoft.graph.message'.", "RequestBodyRead")
        }
        touch(m)
    }

    private fun touch(m: Msg) { m.changes++; m.modified = Instant.now() }

    /** reply: the original's sender; replyAll: also its other recipients; forward: only the given ones. Given recipients are added. */
    private fun respond(box: Box, orig: Msg, kind: String, b: JsonObject) {
        val m = b.get("message")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val self: (Addr) -> Boolean = { it.address.equals(box.email, true) }
        val given = addrs(m["toRecipients"]) + (if (kind == "forward") addrs(b["toRecipients"]) else emptyList())
        val to = when (kind) {
            "reply" -> listOf(orig.from) + given
            "replyall" -> listOf(orig.from) + orig.to.filterNot(self) + given
            else -> given
        }.distinctBy { it.address.lowercase() }
        val cc = ((if (kind == "replyall") orig.cc.filterNot(self) else emptyList()) + addrs(m["ccRecipients"])).distinctBy { it.address.lowercase() }
        val body = m.get("body")?.takeIf { it.isJsonObject }?.asJsonObject
        val type = body?.str("contentType")?.let(::bodyType) ?: orig.bodyType
        val text = listOfNotNull(b.str("comment"), body?.str("content")).joinToString(if (type == "html") "<br>" else "\n")
        val atts = (if (kind == "forward") orig.atts else emptyList()) + attachments(m["attachments"])
        deliver(box, (if (kind == "forward") "FW: " else "RE: ") + orig.subject, type, text + quote(orig, type),
            to, cc, addrs(m["bccRecipients"]), atts, orig.conversationId, true)
    }

    /** Saves the sender's copy in Sent Items and puts an unread copy in the Inbox of every recipient mailbox held here. */
    private fun deliver(from: Box, subject: String, type: String, content: String, to: List<Addr>, cc: List<Addr>, bcc: List<Addr>,
                        atts: List<Att>, conversation: String, save: Boolean) {
        if (to.isEmpty() && cc.isEmpty() && bcc.isEmpty()) bad("At least one recipient is required, but none were found.", "ErrorInvalidRecipients")
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        fun copy(box: Box, folder: String, read: Boolean, withBcc: Boolean) {
            val id = newId("AAMkAD")
            box.msgs[id] = Msg(id, folder, subject, type, content, Addr(from.name, from.email), to, cc, if (withBcc) bcc else emptyList(),
                now, atts, conversation, "normal", ++seq).also { it.isRead = read }
        }
        // Only recipients whose mailbox is held here get a copy; other addresses are dropped
        // without an error, where Graph would send the mail out.
        if (save) copy(from, "Sent Items", true, true)
        (to + cc + bcc).map { it.address.lowercase() }.distinct().forEach { a -> boxes[a]?.let { copy(it, "Inbox", false, false) } }
    }

    private fun quote(o: Msg, type: String): String {
        val head = listOf("From: ${show(o.from)}", "Sent: ${iso(o.received)}", "To: ${o.to.joinToString("; ") { show(it) }}", "Subject: ${o.subject}")
        return if (type == "html") "<hr><div>${head.joinToString("<br>") { esc(it) }}</div><br>" + (if (o.bodyType == "html") o.body else "<pre>${esc(o.body)}</pre>")
        else "\n\n________________________________\n${head.joinToString("\n")}\n\n${plain(o)}"
    }

    // ---- data ----

    private fun box(email: String, name: String?) = boxes.getOrPut(email.lowercase()) { Box(email, name ?: email) }

    private fun add(box: Box, folder: String, m: JsonObject): String {
        val id = m.str("id") ?: newId("AAMkAD")
        require(id !in box.msgs) { "message id $id is already used in ${box.email}" }
        val msg = Msg(id, folder, m.str("subject") ?: "", if (m.bool("html") == true) "html" else "text", m.str("body") ?: "",
            addr(m["from"] ?: JsonPrimitive(box.email)), addrs(m["to"]), addrs(m["cc"]), addrs(m["bcc"]),
            m.str("date")?.let { OffsetDateTime.parse(it).toInstant() } ?: Instant.now(), attachments(m["attachments"]),
            m.str("conversationId") ?: newId("AAQkAD"), m.str("importance") ?: "normal", ++seq)
        msg.isRead = m.bool("isRead") ?: (folder == "Sent Items" || folder == "Drafts")
        msg.flag = if (m.bool("flagged") == true) "flagged" else "notFlagged"
        box.msgs[id] = msg
        return id
    }

    private fun addrs(e: JsonElement?): List<Addr> = when {
        e == null || e.isJsonNull -> emptyList()
        e.isJsonArray -> e.asJsonArray.map { addr(it) }
        else -> listOf(addr(e))
    }

    /** "Name <a@b>", "a@b" or Graph's {"emailAddress": {"name", "address"}}; Graph names an unknown person by the address. */
    private fun addr(e: JsonElement): Addr {
        if (e.isJsonPrimitive) {
            val s = e.asString.trim()
            val m = Regex("^\"?(.*?)\"?\\s*<([^>]+)>$").find(s) ?: return Addr(s, s)
            return Addr(m.groupValues[1].ifBlank { m.groupValues[2] }, m.groupValues[2].trim())
        }
        val o = e.asJsonObject.let { it.get("emailAddress")?.takeIf { a -> a.isJsonObject }?.asJsonObject ?: it }
        val address = o.str("address")?.trim()?.takeIf { it.contains('@') } ?: bad("The recipient address '${o.str("address") ?: ""}' is not valid.", "ErrorInvalidRecipients")
        return Addr(o.str("name") ?: address, address)
    }

    private fun attachments(e: JsonElement?): List<Att> = (e?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()).map { el ->
        val a = el.asJsonObject
        // fileAttachment is the only kind taken here; Graph also accepts itemAttachment and
        // referenceAttachment.
        a.str("@odata.type")?.let { if (!it.equals("#microsoft.graph.fileAttachment", true)) bad("Only file attachments are supported here, not '$it'.", "ErrorInvalidParameter") }
        val bytes = a.str("contentBytes")?.let { runCatching { Base64.getMimeDecoder().decode(it) }.getOrNull() ?: bad("contentBytes is not valid base64.", "RequestBodyRead") }
            ?: (a.str("text") ?: "").toByteArray(UTF_8)
        Att(newId("AAMkADAtt"), a.str("name") ?: "attachment", a.str("contentType") ?: "application/octet-stream", bytes)
    }

    private fun bodyType(s: String) = listOf("text", "html").firstOrNull { it.equals(s, true) } ?: bad("Requested value '$s' was not found.", "RequestBodyRead")

    private fun displayName(folder: String) = FOLDERS.values.firstOrNull { it.equals(folder, true) } ?: FOLDERS[folder.lowercase()]
        ?: throw IllegalArgumentException("unknown mail folder '$folder' (known: ${FOLDERS.values})")

    /** A folder given by its id or by a well-known name ("inbox", "junkemail", ...). */
    private fun folderName(box: Box, id: String) = FOLDERS[id.lowercase()] ?: FOLDERS.values.firstOrNull { folderId(box, it) == id }

    private fun folderId(box: Box, name: String) =
        "AQMkAD" + Base64.getUrlEncoder().encodeToString("${box.email.lowercase()}/${FOLDERS.entries.first { it.value == name }.key}".toByteArray(UTF_8))

    private fun folders(box: Box) = JsonObject().apply {
        addProperty("@odata.context", "$BASE/\$metadata#users('${enc(box.email)}')/mailFolders")
        add("value", JsonArray().apply {
            FOLDERS.values.sorted().forEach { name ->
                val msgs = box.msgs.values.filter { it.folder == name }
                add(JsonObject().apply {
                    addProperty("id", folderId(box, name)); addProperty("displayName", name)
                    addProperty("parentFolderId", "AQMkAD" + Base64.getUrlEncoder().encodeToString("${box.email.lowercase()}/msgfolderroot".toByteArray(UTF_8)))
                    addProperty("childFolderCount", 0); addProperty("unreadItemCount", msgs.count { !it.isRead })
                    // sizeInBytes here is body characters plus attachment bytes, an estimate and
                    // not the store size Graph reports.
                    addProperty("totalItemCount", msgs.size); addProperty("sizeInBytes", msgs.sumOf { it.body.length + it.atts.sumOf { a -> a.bytes.size } })
                    addProperty("isHidden", false)
                })
            }
        })
    }

    private fun json(box: Box, m: Msg): JsonObject = JsonObject().apply {
        val changeKey = "CQAAABYAAAA" + Base64.getUrlEncoder().withoutPadding().encodeToString("${m.id}#${m.changes}".hashCode().toString().toByteArray())
        addProperty("@odata.etag", "W/\"$changeKey\"")
        addProperty("id", m.id)
        addProperty("createdDateTime", iso(m.received)); addProperty("lastModifiedDateTime", iso(m.modified))
        // categories is always an empty array here, as is replyTo below, whatever the message was
        // given.
        addProperty("changeKey", changeKey); add("categories", JsonArray())
        // sentDateTime is the received time here, not the time the sender sent the message.
        addProperty("receivedDateTime", iso(m.received)); addProperty("sentDateTime", iso(m.received))
        addProperty("hasAttachments", m.atts.isNotEmpty())
        addProperty("internetMessageId", "<${Integer.toHexString(m.id.hashCode())}.${m.seq}@${m.from.address.substringAfter('@')}>")
        addProperty("subject", m.subject); addProperty("bodyPreview", preview(m)); addProperty("importance", m.importance)
        addProperty("parentFolderId", folderId(box, m.folder)); addProperty("conversationId", m.conversationId)
        addProperty("conversationIndex", Base64.getEncoder().encodeToString(m.conversationId.toByteArray(UTF_8).copyOf(22)))
        addProperty("isDeliveryReceiptRequested", false); addProperty("isReadReceiptRequested", false)
        addProperty("isRead", m.isRead); addProperty("isDraft", m.folder == "Drafts")
        addProperty("webLink", "https://outlook.live.com/owa/?ItemID=${enc(m.id)}&exvsurl=1&viewmodel=ReadMessageItem")
        // Every message is reported as focused, while Graph classifies messages as focused or
        // other.
        addProperty("inferenceClassification", "focused")
        add("body", JsonObject().apply { addProperty("contentType", m.bodyType); addProperty("content", m.body) })
        add("sender", person(m.from)); add("from", person(m.from))
        add("toRecipients", people(m.to)); add("ccRecipients", people(m.cc)); add("bccRecipients", people(m.bcc))
        add("replyTo", JsonArray())
        add("flag", JsonObject().apply { addProperty("flagStatus", m.flag) })
    }

    private fun attachmentJson(m: Msg, a: Att) = JsonObject().apply {
        addProperty("@odata.type", "#microsoft.graph.fileAttachment"); addProperty("@odata.mediaContentType", a.contentType)
        addProperty("id", a.id); addProperty("lastModifiedDateTime", iso(m.received)); addProperty("name", a.name)
        // isInline is always false and contentId null, so inline images are not modelled here.
        addProperty("contentType", a.contentType); addProperty("size", a.bytes.size); addProperty("isInline", false)
        add("contentId", null); add("contentLocation", null)
        addProperty("contentBytes", Base64.getEncoder().encodeToString(a.bytes))
    }

    private fun person(a: Addr) = JsonObject().apply {
        add("emailAddress", JsonObject().apply { addProperty("name", a.name); addProperty("address", a.address) })
    }
    private fun people(list: List<Addr>) = JsonArray().apply { list.forEach { add(person(it)) } }

    private fun newestFirst(list: Collection<Msg>) = list.sortedWith(compareByDescending<Msg> { it.received }.thenByDescending { it.seq })
    private fun plain(m: Msg) = if (m.bodyType != "html") m.body else m.body
        .replace(Regex("(?is)<(script|style)[^>]*>.*?</\\1>"), " ").replace(Regex("(?i)<br\\s*/?>|</p>|</div>"), "\n").replace(Regex("<[^>]+>"), " ")
        .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&")
    private fun preview(m: Msg) = plain(m).replace(Regex("\\s+"), " ").trim().take(255)
    private fun show(a: Addr) = if (a.name == a.address) a.address else "${a.name} <${a.address}>"
    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    private fun iso(t: Instant) = t.truncatedTo(ChronoUnit.SECONDS).toString()
    private fun enc(s: String) = URLEncoder.encode(s, UTF_8).replace("+", "%20")
    private fun newId(prefix: String) = prefix + Base64.getUrlEncoder().encodeToString(ByteArray(33).also { random.nextBytes(it) }) + "AAA="
    private fun JsonObject.str(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.bool(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asBoolean

    private companion object {
        const val BASE = "https://graph.microsoft.com/v1.0"
        /** Well-known name to displayName, the folders every mailbox here has. */
        val FOLDERS = linkedMapOf("inbox" to "Inbox", "drafts" to "Drafts", "sentitems" to "Sent Items", "deleteditems" to "Deleted Items",
            "junkemail" to "Junk Email", "archive" to "Archive", "outbox" to "Outbox")
    }
}
