/*
 * Runs a mail search screen for the signed-in account, sending the typed query to Gmail, Microsoft
 * Graph or Yahoo IMAP depending on the platform value. onCreate prepares the client for that
 * platform, binds one adapter to its own result list and wires the search button and the keyboard
 * search key to searchFunction. searchMail then runs the query for that platform: Gmail ids go to
 * SearchResultsUpdater and then to handleSearchResults; Outlook pages arrive through the view
 * model's observer; Yahoo messages are read over IMAP on an IO coroutine. Shared flags (needMore,
 * isFetching, clear, fromRefresh) and skipToken tie the Outlook observer to the scroll listener
 * that requests further pages.
 */
package com.cyberia.ui.activities

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyberia.BaseActivity
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.adapters.MessageAdapter
import com.cyberia.database.Message
import com.cyberia.databinding.ActivitySearchBinding
import com.cyberia.interfaces.MailSelection
import com.cyberia.interfaces.MoveToStarredMessage
import com.cyberia.models.IdWithPosition
import com.cyberia.msoft.adapter.OutlookMessageAdapter
import com.cyberia.utils.EndlessRecyclerViewScrollListener
import com.cyberia.utils.SharePref
import com.cyberia.utils.Util
import com.cyberia.viewmodels.EmailViewModel
import com.cyberia.yahoo.adapter.YahooMailAdapter
import com.cyberia.yahoo.model.YahooAttachment
import com.cyberia.yahoo.model.YahooMessageModel
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.ListMessagesResponse
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.sun.mail.imap.IMAPMessage
import dagger.hilt.android.AndroidEntryPoint
import java.io.IOException
import java.util.Base64
import java.util.Properties
import javax.mail.Folder
import javax.mail.MessagingException
import javax.mail.Multipart
import javax.mail.Part
import javax.mail.Session
import javax.mail.Store
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMultipart
import javax.mail.search.SubjectTerm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import xyz.teamgravity.checkinternet.CheckInternet

/**
 * Screen that searches one mail platform at a time; "Google" and "Outlook" have their own branches
 * and any other platform value takes the Yahoo IMAP path, here and in searchMail.
 */
@Suppress("DEPRECATION")
@AndroidEntryPoint(BaseActivity::class)
class SearchActivity : Hilt_SearchActivity(), MoveToStarredMessage, MailSelection {

    lateinit var mAdapter: MessageAdapter
    /**
     * Exists only on the Outlook path; initUI builds it and the Outlook observer and scroll
     * listener use it.
     */
    lateinit var oAdapter: OutlookMessageAdapter
    /**
     * Set by the scroll listener before it asks for a page and cleared when a page arrives, so
     * that scrolling cannot send a second request for the same page.
     */
    var isFetching = false
    /**
     * True while the last Outlook page had a next link; fetchFolderData keeps skipToken only while
     * this is true.
     */
    var needMore = false
    /**
     * Read by the Outlook observer; set to false by the scroll listener.
     */
    var clear = false
    /**
     * When false, the Outlook observer appends items to the end of the list; when true, it inserts
     * them at the top.
     */
    var fromRefresh = false
    lateinit var yAdapter: YahooMailAdapter
    /**
     * Filled by processSearchResults off the main thread and then copied into MyApp.tempList on
     * the main thread.
     */
    var messageListReceived = arrayListOf<Message>()
    val binding: ActivitySearchBinding by lazy {
        ActivitySearchBinding.inflate(layoutInflater)
    }

    /**
     * Backing list of oAdapter; searchMail clears it for each new query, and the observer fills it
     * while skipping ids it already holds.
     */
    private val outlookInboxList = ArrayList<com.cyberia.msoft.models.Value>()
    private val emailViewModel: EmailViewModel by viewModels()
    private val viewModel: com.cyberia.msoft.viewmodel.MSViewModel by viewModels()

    var mService: com.google.api.services.gmail.Gmail? = null
    private var firstTime = true
    var tempQuery = ""
    /**
     * Skip token for the next Outlook page, taken from the last next link; empty means the first
     * page.
     */
    private var skipToken = ""
    /**
     * Holds the running Gmail processing coroutine; it is created in serviceInit, so
     * handleSearchResults works only after the Google setup has run.
     */
    private lateinit var job: Job

    /**
     * Backing list of yAdapter; initYahooData appends to it and checks Message-IDs against it to
     * avoid duplicates.
     */
    val yahooInboxList = ArrayList<YahooMessageModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        // Only Google and Outlook need a client set up before the UI is built; the Yahoo path
        // connects again on each search.
        when (platform) {
            "Google" -> {
                serviceInit()
            }

            "Outlook" -> {
                // The observer is registered before the account load, so it is already in place
                // for any search response.
                observeOutlookSearchResults()
                loadAccount()
            }
        }

        initUI()

        initClick()

    }

    private fun loadAccount() {
        try {
            // Builds the MSAL multi-account client from the raw auth config, stores it in
            // MyApp.msalApp and hands the account list to SearchAccountsLoadCallback; failures are
            // only logged.
            PublicClientApplication.createMultipleAccountPublicClientApplication(this,
                R.raw.auth_config,
                object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication?) {
                        if (application != null) {
                            MyApp.msalApp = application
                            MyApp.msalApp.getAccounts(
                                SearchAccountsLoadCallback(this@SearchActivity)
                            )
                        }

                    }

                    override fun onError(exception: MsalException) {
                        Log.e("TAG", "onError: ${exception.message}")
                    }
                })
        } catch (e: java.lang.Exception) {
            Log.e("TAG", "acquireTokenInteractively: ${e.message}")
        }

    }

    /**
     * Returns the value of the $skiptoken query parameter from a next link, or null when the link
     * lacks it or cannot be parsed.
     */
    fun extractSkipToken(url: String): String? {
        var token: String? = null
        try {
            // The backslash stops Kotlin from reading $skiptoken as a string template, so the
            // literal parameter name is looked up.
            token = Uri.parse(url).getQueryParameter("\$skiptoken")
        } catch (e: Exception) {
        }
        return token
    }

    /**
     * Requests one Outlook page of 10 results; with needMore false the token is reset, so a new
     * query always starts at page one.
     */
    fun fetchFolderData(token: String, query: String) {
        firstTime = true
        if (!needMore) {
            skipToken = ""
        }
        viewModel.getSearchList(token, query, 10, skipToken)
    }


    private fun observeOutlookSearchResults() {
        // Each response clears isFetching, updates needMore and skipToken from its next link and
        // merges items into outlookInboxList by id; an empty page ends loading and shows the
        // no-data view if nothing has been listed.
        viewModel.searchResponse.observe(this) { outlookMessage ->
            isFetching = false

            Log.e("TAG", "observeOutlookSearchResults: ${outlookMessage.nextLink}")

            if (outlookMessage.value.isNotEmpty()) {
                // Check if there are more pages
                needMore = !outlookMessage.nextLink.isNullOrEmpty()

                skipToken = if (needMore) extractSkipToken(outlookMessage.nextLink).toString() else ""
                Log.e("TAG", "needMore: $needMore")
                Log.e("TAG", "clear: $clear")

                // Only a refresh that asks to clear drops the current list before merging.
                if (clear && fromRefresh) {
                    outlookInboxList.clear()
                    oAdapter.setLoading(false)
                }

                // Add the messages to the list
                for (item in outlookMessage.value) {
                    // Items whose id is already listed are skipped, so a page that overlaps an
                    // earlier one adds nothing twice.
                    if (outlookInboxList.none { it.id == item.id }) {
                        // If refresh, add at the top
                        if (fromRefresh) {
                            if (!clear) {
                                outlookInboxList.add(0, item)
                                oAdapter.notifyItemInserted(0)
                                binding.rvViewOutlook.scrollToPosition(0)
                            }
                        } else {
                            outlookInboxList.add(item)
                        }
                    }
                }
                // Notify adapter of data changes
                oAdapter.notifyDataSetChanged()
                // If no more data, stop loading
                if (!needMore) {
                    oAdapter.setLoading(false)
                }
            } else {
                // An empty page ends the spinner even if an earlier page had set needMore.
                oAdapter.setLoading(false)
                if (outlookInboxList.isEmpty()) {
                    binding.rvViewOutlook.visibility = View.GONE
                    binding.rvView.visibility = View.GONE
                    binding.ivNoData.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Sets up the Gmail client: focuses the query field, builds an OAuth2 credential with
     * exponential back-off and the stored account name, then builds the Gmail service on it.
     */
    private fun serviceInit() {
        // Creates the first job so that handleSearchResults can cancel it safely on the first
        // search.
        job = Job()
        binding.edtMail.requestFocus()
        openKeyboard(binding.edtMail)
        mCredential = GoogleAccountCredential.usingOAuth2(
            this,
            mutableListOf(*MyApp.SCOPES)
        ).setBackOff(ExponentialBackOff())

        mService = null

        val accountName = SharePref.readString(this, "accountName", "")
        // The account name must be set before the service is built; an empty stored name leaves
        // the credential without an account.
        mCredential!!.selectedAccountName = accountName
        val transport = AndroidHttp.newCompatibleTransport()
        val jsonFactory = JacksonFactory.getDefaultInstance()
        mService =
            Gmail.Builder(transport, jsonFactory, mCredential).setApplicationName(getString(R.string.app_name))
                .build()
    }

    private var mCredential: GoogleAccountCredential? = null


    private fun initClick() {
        binding.apply {
            ivSearch.setOnClickListener {
                searchFunction(binding)
            }

            edtMail.addTextChangedListener(noOpTextWatcher())

            // Always returns true, so the field consumes every editor action, not just the search
            // key.
            edtMail.setOnEditorActionListener { _, i, _ ->
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchFunction(binding)
                }
                true
            }

            btnMenu.setOnClickListener {
                onBackPressed()
            }
        }
    }

    /**
     * Runs a search for the trimmed query. A blank query does nothing, and a missing connection
     * only shows a snackbar, because the search goes on after the check.
     */
    private fun searchFunction(binding: ActivitySearchBinding) {
        CheckInternet().check {
            if (!it) {
                Util().showSnackbar(this.binding.root, "No Internet available")
            }
        }
        binding.apply {
            val query = edtMail.text.toString().trim()
            if (query.isNotEmpty()) {
                progressBar.visibility = View.VISIBLE
                ivSearch.visibility = View.GONE
                // The spinner shows for a fixed 1200 ms, whether or not the results have arrived
                // by then.
                Handler(mainLooper).postDelayed({
                    progressBar.visibility = View.GONE
                    ivSearch.visibility = View.VISIBLE
                }, 1200)
                this@SearchActivity.binding.ivNoData.visibility = View.GONE

                // Kept so that the Outlook scroll listener can request further pages of the same
                // query.
                tempQuery = query

                searchMail(query)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0)
    }


    private fun searchMail(query: String) {
        if (platform == "Google") {
            // The Gmail call blocks, so it runs on IO and only the hand-off of results moves back
            // to the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Asks for at most 100 message ids matching the query in Gmail's search
                    // syntax; each id is then fetched separately by processSearchResults.
                    val searchResults: ListMessagesResponse? = mService?.users()?.messages()?.list("me")
                        ?.setMaxResults(100)?.setQ(query)?.execute()
                    withContext(Dispatchers.Main) {
                        SearchResultsUpdater(searchResults, this@SearchActivity).run()
                    }
                } catch (e: IOException) {
                    // An IO failure is only logged, so the old results stay on screen.
                    Log.e("TAG", "Error searching mail: ${e.message}")
                }
            }

        } else if (platform == "Outlook") {
            // A new query starts from its own first page, without the last query's results.
            needMore = false
            outlookInboxList.clear()
            oAdapter.setLoading(true)
            // The access token comes from shared preferences and is never refreshed here; an empty
            // stored value is sent as it is.
            val authToken = SharePref.readString(this, "MICROSOFT_ACCESS_TOKEN", "")
            fetchFolderData(authToken, query)
        } else {
            // A new query shows only its own matches.
            yahooInboxList.clear()
            yAdapter.notifyDataSetChanged()
            CoroutineScope(Dispatchers.IO).launch {
                // Passing the query makes initYahooData search by subject instead of listing the
                // whole inbox.
                initYahooData(true, query)
            }
        }

    }

    /**
     * Cancels any earlier processing run before starting a new one. Once the old run is cancelled,
     * its withContext call no longer updates the list, so a slow earlier search cannot overwrite
     * newer results.
     */
    internal fun handleSearchResults(searchResults: ListMessagesResponse?) {
        job.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            processSearchResults(searchResults,this@SearchActivity )
        }
    }

    private fun initUI() {
        // Resets the flag that onResume checks, so a stale value cannot remove a message when the
        // screen first resumes.
        MyApp.onBack = 0
        if (platform == "Google") {

            // The Gmail adapter reads MyApp.tempList directly, so every change to that shared list
            // must be followed by a notify on the main thread.
            mAdapter = MessageAdapter(
                this,
                MyApp.tempList,
                this,
                this,
                isFromSearch = true,
                fragmentTag = "fragStarred"
            )
            binding.rvView.adapter = mAdapter

            binding.rvView.visibility = View.VISIBLE
            binding.rvViewOutlook.visibility = View.GONE
            mAdapter.setLoading(false)

        } else if (platform == "Outlook") {
            // The same layout manager is given to the scroll listener so that it measures position
            // on this list.
            val layoutManager = LinearLayoutManager(this)
            binding.rvViewOutlook.layoutManager = layoutManager
            oAdapter = OutlookMessageAdapter(
                    this,
                    outlookInboxList,
                    this,
                    this,
                    true,
                    "",
                    emailViewModel,
                )
            binding.rvViewOutlook.adapter = oAdapter

            binding.rvView.visibility = View.GONE
            binding.rvViewOutlook.visibility = View.VISIBLE
            oAdapter.setLoading(false)

            // Paging by scroll exists only for Outlook; Gmail and Yahoo each return their full
            // result set in one search.
            binding.rvViewOutlook.addOnScrollListener(outlookSearchScrollListener(layoutManager,this))

        } else {
            yAdapter = YahooMailAdapter(this, yahooInboxList, this, this, isFromSearch = true, fragmentTag = "")
            binding.rvView.adapter = yAdapter
            yAdapter.setLoading(false)

            binding.rvView.visibility = View.VISIBLE
            binding.rvViewOutlook.visibility = View.GONE
        }

    }

    /**
     * Connects to Yahoo IMAP over SSL on port 993 with the stored mail and password, finds
     * messages by subject (or takes every inbox message when searchTerm is null) and adds them to
     * yahooInboxList one at a time, newest first. Any failure in connecting or searching is logged
     * and ends the search.
     */
    private suspend fun initYahooData(fromRefresh: Boolean, searchTerm: String? = null) {
        try {

            val properties = Properties()
            properties["mail.store.protocol"] = "imaps"
            properties["mail.imaps.host"] = "imap.mail.yahoo.com"
            properties["mail.imaps.port"] = "993"
            val email: String = SharePref.readString(this, "TEMP_YAHOO_MAIL", "")
            val password: String = SharePref.readString(this, "TEMP_YAHOO_PASSWORD", "")

            val session = Session.getInstance(properties, null)

            val store: Store = session.getStore("imaps")
            store.connect("imap.mail.yahoo.com", email, password)

            val inbox = store.getFolder("INBOX")
            inbox.open(Folder.READ_WRITE)

            val messages: Array<javax.mail.Message> = searchTerm?.let {
                // SubjectTerm matches messages whose subject contains the term, not only exact
                // subjects.
                val searchTerm = SubjectTerm(it)
                inbox.search(searchTerm)
            } ?: inbox.messages
            // IMAP returns messages in ascending sequence order, so reversing the array puts the
            // latest arrivals first.
            messages.reverse()

            // With no matches, the no-data view is shown and the method returns before loading
            // starts.
            if (messages.isEmpty()) {
                withContext(Dispatchers.Main) {
                    binding.rvView.visibility = View.GONE
                    binding.ivNoData.visibility = View.VISIBLE
                }
                return
            } else {
                withContext(Dispatchers.Main) {
                    yAdapter.setLoading(true)
                }
            }


            for (message in messages) {
                // Each message is handled in its own try, so one message that cannot be parsed is
                // logged and skipped without stopping the rest.
                try {

                    val imapMessage = message as IMAPMessage
                    val messageId = imapMessage.messageID
                    // The Message-ID check keeps a mail from being listed twice.
                    if (yahooInboxList.any { it.mId == messageId }) {
                        continue
                    }


                    val content = extractHtmlContent(imapMessage)
                    val attachment = extractAttachments(imapMessage)
                    // Uses the first sender and the first recipient only; the time is stored as
                    // epoch milliseconds in text form.
                    val emailModel = YahooMessageModel(
                        title = imapMessage.subject.toString(),
                        from = imapMessage.from[0].toString(),
                        senderMail = (imapMessage.from[0] as InternetAddress).address,
                        to = imapMessage.allRecipients[0].toString(),
                        description = content.toString(),
                        mailTime = imapMessage.receivedDate.time.toString(),
                        flags = imapMessage.flags.toString(),
                        mId = messageId,
                        attachment = attachment
                    )

                    yahooInboxList.add(emailModel)

                    // The adapter is told about each message as it is added, so results appear one
                    // by one and not only at the end.
                    withContext(Dispatchers.Main) {
                        YahooInboxNotifier(this@SearchActivity).run()
                    }

                } catch (e: Exception) {
                    Log.e("TAG", "Error processing email: ${e.message}")
                }
            }

            withContext(Dispatchers.Main) {
                yAdapter.setLoading(false)
            }


            // Closing with true expunges messages marked deleted while the folder was open
            // read-write.
            inbox.close(true)
            store.close()
        } catch (e: Exception) {
            Log.e("TAG", "initYahooLogin: ${e.message}")
        }

    }

    override fun onResume() {
        super.onResume()
        if (MyApp.onBack == 1) {
            // A value of 1 means another screen removed MyApp.messageIdNew; its row is dropped
            // from the shared list and the flag is reset so the removal happens only once.
            val pos = mAdapter.knowId(MyApp.messageIdNew)
            MyApp.tempList.removeAt(pos)
            mAdapter.notifyItemRemoved(pos)
            MyApp.onBack = 0
        }
    }


    /**
     * Removes the encoded-word prefix only in this exact case; a name without "UTF" is plain and
     * kept as is, and any decoding error returns the input unchanged.
     */
    private fun decodeBase64Utf8(encodedString: String): String {
        return try {
            // Only the exact uppercase-UTF, lowercase-b prefix is removed; the contains check
            // decides whether decoding runs at all.
            val text = encodedString.replace("=?UTF-8?b?", "")
            val decodedBytes: ByteArray = if (encodedString.contains("UTF")) {
                Base64.getMimeDecoder().decode(text)
            } else {
                // For example, "report.pdf" contains no "UTF", so its own bytes are kept and it
                // comes back unchanged.
                encodedString.toByteArray()
            }
            decodedBytes.decodeToString()
        } catch (e: Exception) {
            encodedString
        }
    }

    @Throws(IOException::class, MessagingException::class)
    private fun extractAttachments(message: javax.mail.Message): MutableList<YahooAttachment> {
        val attachments = mutableListOf<YahooAttachment>()
        // A single-part message has no attachments.
        val multipart = message.content as? Multipart ?: return attachments
        for (i in 0 until multipart.count) {
            val bodyPart = multipart.getBodyPart(i)
            if (Part.ATTACHMENT.equals(bodyPart.disposition, ignoreCase = true)) {
                val fileName = decodeBase64Utf8(bodyPart.fileName) // Decode if necessary
                val fileSize = bodyPart.size
                val contentType = bodyPart.contentType
                // Each attachment keeps an unread stream over the part's content, not a copy of
                // its bytes.
                val inputStream = bodyPart.inputStream
                attachments.add(
                    YahooAttachment(
                        fileName,
                        fileSize,
                        contentType,
                        inputStream
                    )
                )
            }
        }
        return attachments
    }

    @Throws(IOException::class, MessagingException::class)
    private fun extractHtmlContent(message: javax.mail.Message): String? {
        // A single-part body comes back as its text, whether plain or HTML; multipart bodies are
        // searched for HTML; any other content type gives null.
        return when (val content = message.content) {
            is String -> content
            is MimeMultipart -> getHtmlContentFromMultipart(content)
            else -> null
        }
    }

    @Throws(IOException::class, MessagingException::class)
    private fun getHtmlContentFromMultipart(multipart: MimeMultipart): String? {
        for (i in 0 until multipart.count) {
            val bodyPart = multipart.getBodyPart(i)
            if (bodyPart.isMimeType("text/html")) {
                return bodyPart.content as String
            } else if (bodyPart.isMimeType("multipart/*")) {
                return getHtmlContentFromMultipart(bodyPart.content as MimeMultipart)
            }
        }
        return null
    }

    private fun openKeyboard(view: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT asks for the keyboard as a soft request, not a forced one.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The callbacks for starring, moving and selecting only log on this screen.
     */
    override fun remove(messageId: String) {
        Log.e("TAG", "remove: $messageId")
    }

    override fun move(messageId: String) {
        Log.e("TAG", "move: $messageId")
    }

    override fun mailSelected(pos: Int, toString: String, size: ArrayList<IdWithPosition>) {
        Log.e("TAG", "mailSelected: $pos")
    }

    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselected: $pos")
    }
}

/**
 * Watches the query field. The search itself runs only from the search button or the keyboard's
 * search key, so typing changes nothing here.
 */
internal fun noOpTextWatcher(): TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}

/**
 * Fetches each found Gmail message, as the folder pages do, and shows them in place of the last
 * results; with no match the no-data view is shown.
 */
internal suspend fun processSearchResults(searchResults: ListMessagesResponse?, activity: SearchActivity) {
    try {
        activity.messageListReceived = arrayListOf()
        // Fetches each listed id with a full get, one call per message; a null response or one
        // without messages gives an empty list.
        for (item in searchResults?.messages.orEmpty()) {
            val msg = activity.mService!!.users().messages().get("me", item.id).execute()
            val headersMap = HashMap<String, String>()
            for (header in msg.payload.headers) {
                // Repeated header names keep only their last value.
                headersMap[header.name] = header.value
            }
            activity.messageListReceived.add(
                Message(msg.id, msg.labelIds, msg.snippet, msg.payload.mimeType, headersMap,
                    msg.payload.parts, msg.internalDate, Util().getColorForLetter('E'), msg.payload)
            )
        }
        // The shared list is replaced only here on the main thread, after every fetch has
        // succeeded; any failure is logged and leaves the earlier results in place.
        withContext(Dispatchers.Main) {
            MyApp.tempList.clear()
            MyApp.tempList.addAll(activity.messageListReceived)
            activity.mAdapter.notifyDataSetChanged()
            activity.binding.ivNoData.visibility = if (MyApp.tempList.isEmpty()) View.VISIBLE else View.GONE
        }
    } catch (e: Exception) {
        Log.e("TAG", "processSearchResults: ${e.message}")
    }
}

/**
 * Asks for the next page of Outlook results when the list nears its end and the last page had a
 * next link.
 */
internal fun outlookSearchScrollListener(manager: LinearLayoutManager, activity: SearchActivity): RecyclerView.OnScrollListener =
    object : EndlessRecyclerViewScrollListener(manager) {
        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView, loading: Boolean) {
            // Nothing is requested once the last page had no next link, or while a request is
            // still pending.
            if (activity.needMore && !activity.isFetching) {
                activity.isFetching = true
                activity.oAdapter.setLoading(true)
                // Both flags set to false make the observer append the next page after the current
                // items.
                activity.fromRefresh = false
                activity.clear = false
                activity.fetchFolderData(
                    SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""), activity.tempQuery
                )
            }
        }
    }
