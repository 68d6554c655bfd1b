/*
 * Shows one email in a detail screen for Gmail, Outlook or Yahoo, chosen by platform, and turns
 * the toolbar and popup actions into provider requests or into hand-offs to the screen that opened
 * it. initUI reads the message id, list position and search flag from the launching Intent. The
 * Gmail path renders MyApp.openedMessage through initViews and setUpWebView, the Outlook path
 * fetches the message and its attachments through EmailViewModel LiveData, and the Yahoo path
 * fills the view from Intent extras. Gmail label changes run as Gmail API modify calls on IO
 * coroutines, Yahoo flag changes open a new IMAP session per call, and Outlook read and flag
 * changes go through EmailViewModel. Delete, archive and spam on Outlook and Yahoo, and on Gmail
 * when not opened from search, send nothing here: they write a code and an IdWithPosition into
 * MyApp and finish. Reply, reply all and forward copy the original message's fields into extras
 * for ComposeActivity.
 */
package com.cyberia.ui.activities

import android.Manifest
import com.cyberia.BaseActivity
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.format.DateFormat
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.adapters.ShowAttachmentAdapter
import com.cyberia.adapters.ShowYahooAttachmentAdapter
import com.cyberia.database.Message
import com.cyberia.databinding.ActivityEmailBinding
import com.cyberia.databinding.EmailViewDownPopupViewBinding
import com.cyberia.databinding.EmailViewTopPopupViewBinding
import com.cyberia.models.AttachmentValues
import com.cyberia.models.IdWithPosition
import com.cyberia.msoft.models.FlagStatus
import com.cyberia.msoft.models.MarkAsReadOrUnreadRequest
import com.cyberia.msoft.models.UpdateFlagStatusRequest
import com.cyberia.msoft.models.Value
import com.cyberia.msoft.viewmodel.MSViewModel
import com.cyberia.utils.SharePref
import com.cyberia.utils.Util
import com.cyberia.viewmodels.EmailViewModel
import com.cyberia.yahoo.model.YahooMailDetails
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.ModifyMessageRequest
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.transitionseverywhere.TransitionManager
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Properties
import javax.mail.Flags
import javax.mail.Folder
import javax.mail.Session
import javax.mail.Store
import javax.mail.search.MessageIDTerm
import javax.mail.search.SearchTerm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Hilt supplies the two view models obtained through viewModels(). The activity is its own
 * View.OnClickListener, so every control wired in initClick is dispatched by onClick, which
 * compares the clicked view against the binding's views.
 */
@AndroidEntryPoint(BaseActivity::class)
class EmailActivity : Hilt_EmailActivity(), View.OnClickListener {
    /**
     * Inflated on first access, which happens in onCreate's setContentView, so every later use
     * sees the same view tree.
     */
    internal val binding by lazy { ActivityEmailBinding.inflate(layoutInflater) }
    /**
     * Used only to build the Gmail client in the Google branch of initUI.
     */
    private val jsonFactory: JsonFactory = JacksonFactory.getDefaultInstance()
    /**
     * Assigned only in the Google branch of initUI; on the Outlook and Yahoo paths it stays unset,
     * and any read of it would throw UninitializedPropertyAccessException.
     */
    private lateinit var mCredential: GoogleAccountCredential
    /**
     * Built only when platform is "Google"; on the other paths it stays null, and the Gmail calls
     * below, all chained with ?., then send no request.
     */
    internal var mService: Gmail? = null
    /**
     * Taken from MyApp.openedMessage on the Gmail path; initViews, setUpWebView and nextActivity
     * read the subject, headers, body parts and id from it.
     */
    private var mMessage: Message? = null
    /**
     * Tracks whether the details card cvDetails is open; onClick flips it on each tap of tvToMe.
     */
    private var isDetailsShown = false
    /**
     * Starts as the "messageId" Intent extra; on the Gmail path initViews overwrites it with
     * mMessage's own id before any action can use it.
     */
    internal var messageId = ""
    /**
     * List position from the Intent, passed back inside IdWithPosition so the list screen can find
     * the row the hand-off refers to.
     */
    internal var position = 0
    /**
     * Drives the Outlook path: message fetch (emailData), attachment fetch (attachmentData), and
     * the read/unread and flag requests.
     */
    private val emailViewModel: EmailViewModel by viewModels()
    /**
     * Replaced by rotateView before every start, so each tap on tvToMe runs a fresh animator.
     */
    private lateinit var rotateAnimator: ObjectAnimator
    /**
     * Holds at most one entry, the last message the emailData observer received; nextActivity
     * reads index 0 on the Outlook path.
     */
    private val tempOutlookValueList = ArrayList<Value>()
    /**
     * When true, Gmail actions use the "New" methods, which call the API directly and finish with
     * MyApp.messageIdNew, instead of handing the id and position back through MyApp.onBackList.
     */
    private var isFromSearch = false
    /**
     * Used only by saveOutlookFolderIds to fetch the Outlook folder list.
     */
    private val viewModel: MSViewModel by viewModels()
    /**
     * Overwritten with each attachment part's filename in getAttachmentDetails, so it ends holding
     * the last one.
     */
    private var filename = ""
    /**
     * Filled from the "To" header in parseEmailJson and passed to ComposeActivity on the Gmail
     * path.
     */
    private var originalRecipients = ""
    /**
     * Sender address taken from the "From" header in parseEmailJson (the text inside angle
     * brackets when present), passed to ComposeActivity on the Gmail path.
     */
    private var originalSender = ""

    /**
     * setContentView runs before initUI so the view tree is attached before initUI fills it and
     * possibly finishes the activity; click listeners are wired last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initUI()
        initClick()
    }

    /**
     * Account picked from SharePref for the Gmail credential; it starts empty until the Google
     * branch of initUI reads it.
     */
    private var accountName = ""
    /**
     * Routes all eleven controls to onClick; a control missing here never reacts to taps.
     */
    private fun initClick() {
        binding.apply {
            tvToMe.setOnClickListener(this@EmailActivity)
            ivBack.setOnClickListener(this@EmailActivity)
            ivDelete.setOnClickListener(this@EmailActivity)
            ivOption.setOnClickListener(this@EmailActivity)
            ivMenu.setOnClickListener(this@EmailActivity)
            ivArchieve.setOnClickListener(this@EmailActivity)
            ivUnread.setOnClickListener(this@EmailActivity)
            llReply.setOnClickListener(this@EmailActivity)
            llForward.setOnClickListener(this@EmailActivity)
            llReplyAll.setOnClickListener(this@EmailActivity)
            ivReply.setOnClickListener(this@EmailActivity)

        }
    }

    /**
     * The permission prompt is started first. Any platform other than "Google" or "Outlook" falls
     * into the Yahoo branch.
     */
    private fun initUI() {
        askForPermission()
        binding.apply {
            // The !! makes the screen throw on open if the caller did not put a "messageId" extra.
            messageId = intent.getStringExtra("messageId")!!
            position = intent.getIntExtra("position", 0)
            isFromSearch = intent.getBooleanExtra("isFromSearch", false)
            Log.e("TAG", "initUI: $messageId")
            if (platform == "Google") {
                // OAuth2 credential over MyApp.SCOPES; ExponentialBackOff makes the client retry
                // failed token requests with growing waits.
                mCredential =
                    GoogleAccountCredential.usingOAuth2(this@EmailActivity, MyApp.SCOPES.toMutableList())
                        .setBackOff(ExponentialBackOff())
                accountName = SharePref.readString(this@EmailActivity, "accountName", "")
                // Gives the credential the stored account, which the Gmail client uses for every
                // request it signs.
                accountName?.let { mCredential.selectedAccountName = it }

                // The Gmail client is built once here and kept in mService for all later label
                // changes and attachment downloads.
                val transport = AndroidHttp.newCompatibleTransport()
                mService = Gmail.Builder(transport, jsonFactory, mCredential)
                    .setApplicationName(getString(R.string.app_name)).build()
                mMessage = MyApp.openedMessage
                // initViews and setUpWebView both use mMessage!!. Without a message passed through
                // MyApp.openedMessage, the screen closes instead.
                if (mMessage != null) {
                    initViews()
                    setUpWebView()
                } else
                    onBackPressed()
            } else if (platform == "Outlook") {
                // Outlook needs the Microsoft token in SharePref under "MICROSOFT_ACCESS_TOKEN";
                // initOutlookUI reads it for each request.
                initOutlookUI()
            } else {
                // Yahoo content comes only from Intent extras and MyApp.yahooAttachmentList; no
                // request is made to open it.
                initYahooUI()
            }
        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE through Dexter when the screen opens. Granting and denying
     * both do nothing here; the attachment download writes to the Downloads folder without
     * checking the result.
     */
    private fun askForPermission() {
        Dexter.withContext(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                }

                override fun onPermissionRationaleShouldBeShown(
                    request: PermissionRequest?,
                    token: PermissionToken?
                ) {
                    // Continuing the request lets the system permission dialog still show when a
                    // rationale would be due, instead of stopping there.
                    token?.continuePermissionRequest()
                }
            }).check()
    }

    /**
     * Fills the header and body from the YAHOO_* extras, records the message in tempYahooDetails
     * for nextActivity, and lists attachments from MyApp.yahooAttachmentList when that list is
     * non-empty.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initYahooUI() {
        binding.apply {
            txtSubject.text = intent.getStringExtra("YAHOO_TITLE")
            // "Name <user@host>" gives its name and address; a sender without "<address>" (a bare
            // address, as a sender with no display name comes) stands for both.
            val sender = parseEmailAddress(intent.getStringExtra("YAHOO_SENDER_NAME")!!)
                ?: intent.getStringExtra("YAHOO_SENDER_NAME")!!.let { it to it }
            // The avatar letter is the first character of the display name, uppercased: "ann
            // <user@host>" gives "A".
            txtFromPreview.text = sender.first.substring(0, 1).uppercase(Locale.ENGLISH)
            txtFrom.text = intent.getStringExtra("YAHOO_SENDER_NAME")
            txtDate.text = formatDate(intent.getLongExtra("YAHOO_MAIL_DATE", 0))
            tvFrom.text = intent.getStringExtra("YAHOO_SENDER_MAIL")
            tvMailName.text = sender.first
            // This overwrites the YAHOO_SENDER_MAIL value set two lines above, so tvFrom ends with
            // the parsed address (or the whole sender string when it has no brackets).
            tvFrom.text = sender.second
            tvTo.text = intent.getStringExtra("YAHOO_TO")
            val background: Drawable =
                binding.lytFromPreviewParent.background
            // The cast throws ClassCastException if lytFromPreviewParent's background is not a
            // shape drawable; the same cast is repeated on the Outlook and Gmail paths.
            val shape: GradientDrawable = background as GradientDrawable
            // The avatar colour is picked from the first character of the raw sender string, so
            // the same sender always gets the same colour.
            shape.setColor(Util().getColorForLetter(intent.getStringExtra("YAHOO_SENDER_NAME")!!.first()))

            // Cleared first so index 0, which nextActivity reads, is always the message on screen.
            tempYahooDetails.apply {
                clear()
                add(
                    YahooMailDetails(
                        intent.getStringExtra("YAHOO_TITLE").toString(),
                        sender.first,
                        sender.second,
                        intent.getStringExtra("YAHOO_TO").toString(),
                        intent.getStringExtra("YAHOO_SENDER_NAME").toString(),
                        intent.getStringExtra("YAHOO_DESCRIPTION").toString()
                    )
                )
            }
            // isNullOrEmpty guards both a null list and an empty one, so the !! below cannot fail.
            if (!MyApp.yahooAttachmentList.isNullOrEmpty()) {
                binding.rvAttachment.visibility = View.VISIBLE
                binding.rvAttachment.adapter =
                    ShowYahooAttachmentAdapter(this@EmailActivity, "", MyApp.yahooAttachmentList!!)
            }

            val settings = binding.webView.settings
            // The description is loaded as HTML with no base URL, so relative links and images
            // inside it do not resolve.
            binding.webView.loadDataWithBaseURL(
                null,
                intent.getStringExtra("YAHOO_DESCRIPTION").toString(),
                "text/html",
                "UTF-8",
                null
            )
            // JavaScript stays off for message HTML on every path; only layout and storage
            // settings differ.
            settings.javaScriptEnabled = false
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.domStorageEnabled = true
            binding.webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            binding.webView.isScrollbarFadingEnabled = true
            binding.webView.webViewClient = object : WebViewClient() {
                // The spinner is hidden and the WebView shown only once the page has finished
                // loading.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    binding.aviLoadingIndicator.visibility = View.GONE
                    binding.webView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Formats epoch milliseconds as day without padding and short month name in the device locale,
     * for example the fifth of March gives "5 Mar".
     */
    fun formatDate(longDate: Long): String {
        val date = Date(longDate)
        val formatter = SimpleDateFormat("d MMM", Locale.getDefault())
        return formatter.format(date)
    }

    /**
     * Uses the first '<' and first '>': "Ann Lee <user@host>" gives ("Ann Lee", "user@host"). A
     * string without both brackets, or with '>' before '<', gives null.
     */
    private fun parseEmailAddress(input: String): Pair<String, String>? {
        val startIndex = input.indexOf("<")
        val endIndex = input.indexOf(">")

        if (startIndex != -1 && endIndex != -1 && startIndex < endIndex) {
            val num1 = input.substring(0, startIndex).trim()
            val num2 = input.substring(startIndex + 1, endIndex).trim()
            return Pair(num1, num2)
        }

        // If valid format not found, return null
        return null
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" with the default locale and time zone.
     */
    private fun convertLongToTime(time: Long): String {
        val date = Date(time)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return format.format(date)
    }

    /**
     * Needs API 26 because convertDateFormat uses java.time. The header is filled from OUTLOOK_*
     * extras first, then overwritten when the full message arrives through emailData.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun initOutlookUI() {
        // Builds the MSAL app so MyApp.msalApp is set and the Archive and Junk folder ids get
        // saved while this screen loads the message.
        loadAccount()

        binding.apply {
            txtSubject.text = intent.getStringExtra("OUTLOOK_TITLE")
            txtFromPreview.text =
                intent.getStringExtra("OUTLOOK_SENDER_NAME")!!.substring(0, 1)
                    .uppercase(Locale.ENGLISH)
            txtFrom.text = intent.getStringExtra("OUTLOOK_SENDER_NAME")
            // The extra must match convertDateFormat's pattern exactly, or DateTimeParseException
            // propagates out of onCreate.
            txtDate.text = convertDateFormat(intent.getStringExtra("OUTLOOK_MAIL_DATE")!!)
            tvFrom.text = intent.getStringExtra("OUTLOOK_SENDER_MAIL")
            val background: Drawable =
                binding.lytFromPreviewParent.background
            val shape: GradientDrawable = background as GradientDrawable
            shape.setColor(Util().getColorForLetter(intent.getStringExtra("OUTLOOK_SENDER_NAME")!!.first()))

            // Passing true marks the message as read on the server as soon as it is opened;
            // moveToUnreadMessage sends the same request with false.
            val markAsReadOrUnreadRequest = MarkAsReadOrUnreadRequest(true)
            emailViewModel.readMessage(
                SharePref.readString(this@EmailActivity, "MICROSOFT_ACCESS_TOKEN", "").toString(),
                messageId,
                markAsReadOrUnreadRequest
            )
            // The spinner stays until the WebView's onPageFinished, which fires only after
            // emailData delivers a body.
            binding.aviLoadingIndicator.visibility = View.VISIBLE
            // The observer is registered before getMailData so the response is handled when it
            // arrives. tempOutlookValueList keeps only the latest message, and nextActivity reads
            // index 0, so reply and forward on this path need this to have fired once.
            emailViewModel.emailData.observe(this@EmailActivity) {
                // A null value carries no message, so the previous content and
                // tempOutlookValueList stay as they are.
                if (it == null) return@observe
                tempOutlookValueList.clear()
                tempOutlookValueList.add(it)

                // Attachments are fetched only when the message reports them; the result arrives
                // through the attachmentData observer below.
                if (it.hasAttachments) {
                    binding.rvAttachment.visibility = View.VISIBLE
                    emailViewModel.getAttachment(
                        SharePref.readString(
                            this@EmailActivity,
                            "MICROSOFT_ACCESS_TOKEN",
                            ""
                        ).toString(), messageId
                    )
                }
                binding.txtSubject.text = it.subject
                binding.txtFromPreview.text =
                    it.from.emailAddress.name.substring(0, 1).uppercase(Locale.ENGLISH)
                binding.txtFrom.text = it.from.emailAddress.name
                binding.txtDate.text = convertDateFormat(it.receivedDateTime)
                // The raw receivedDateTime string goes to the details card, while txtDate gets the
                // short "dd MMM" form.
                binding.tvSubDate.text = it.receivedDateTime
                binding.tvFrom.text = it.from.emailAddress.address
                // Only the first recipient is shown, as nextActivity passes only the first one.
                if (!it.toRecipients.isNullOrEmpty()) {
                    val to = it.toRecipients[0]
                    binding.tvTo.text = to.emailAddress.address
                }
                binding.tvMailName.text = it.from.emailAddress.name
                // Reuses the shape cast above, recolouring the avatar from the server's sender
                // name, which may differ from the extra.
                shape.setColor(Util().getColorForLetter(it.from.emailAddress.name.first()))
                val settings = binding.webView.settings
                // The HTML body is loaded with no base URL, and the settings that follow apply to
                // this WebView for later loads too.
                binding.webView.loadDataWithBaseURL(
                    null,
                    it.body.content,
                    "text/html",
                    "UTF-8",
                    null
                )
                settings.javaScriptEnabled = false
                // With a wide viewport off and overview mode on, the page is fitted to the WebView
                // width rather than laid out at a desktop width.
                settings.useWideViewPort = false
                settings.loadWithOverviewMode = true
                settings.cacheMode = WebSettings.LOAD_DEFAULT
                settings.domStorageEnabled = true
                binding.webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
                binding.webView.isScrollbarFadingEnabled = true
                binding.webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        binding.aviLoadingIndicator.visibility = View.GONE
                        binding.webView.visibility = View.VISIBLE
                    }
                }
            }
            // Requested only after the observer exists, so the response cannot arrive before there
            // is anyone to show it.
            emailViewModel.getMailData(
                SharePref.readString(
                    this@EmailActivity,
                    "MICROSOFT_ACCESS_TOKEN",
                    ""
                ).toString(), messageId
            )

            // The third AttachmentValues field carries each Outlook attachment's bytes. mService is
            // null on this path, since only the Google branch of initUI builds it.
            emailViewModel.attachmentData.observe(this@EmailActivity) { attachments ->
                if (attachments == null) return@observe
                // One AttachmentValues per attachment, with its name, id and the whole attachment
                // object.
                val attachmentList = ArrayList<AttachmentValues>()
                for (attachment in attachments.value) {
                    attachmentList.add(AttachmentValues(attachment.name, attachment.id, attachment))
                }
                // messageId is passed as well, and the last argument is empty on this path.
                binding.rvAttachment.adapter =
                    ShowAttachmentAdapter(this@EmailActivity, attachmentList, mService, messageId, "")
            }

        }
    }

    /**
     * Creates the MSAL multiple-account app from R.raw.auth_config and stores it in
     * MyApp.msalApp. When at least one account exists, folder ids are refreshed with the
     * stored token. Failures are only logged, and no token is acquired here.
     */
    private fun loadAccount() {
        // Creation is asynchronous; success and failure both arrive on the listener below.
        try {
            PublicClientApplication.createMultipleAccountPublicClientApplication(this,
                R.raw.auth_config,
                object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication?) {
                        if (application != null) {
                            MyApp.msalApp = application
                            // Account loading is also asynchronous; only a non-empty account list
                            // leads to the folder id refresh.
                            MyApp.msalApp?.getAccounts(object :
                                IPublicClientApplication.LoadAccountsCallback {
                                override fun onTaskCompleted(result: List<IAccount>?) {
                                    if (!result.isNullOrEmpty()) {
                                        saveOutlookFolderIds(
                                            SharePref.readString(
                                                this@EmailActivity,
                                                "MICROSOFT_ACCESS_TOKEN",
                                                ""
                                            ).toString(), false
                                        )
                                    }
                                }

                                override fun onError(exception: MsalException?) {
                                    Log.e("TAG", "onError: " + exception?.message)
                                }
                            })
                        }
                    }

                    @SuppressLint("SuspiciousIndentation")
                    override fun onError(exception: MsalException) {
                        Log.e("TAG", "onError: " + exception.message)
                    }

                })
        } catch (e: Exception) {
            // Catches only what the create call throws synchronously; failures reported later go
            // to the listener's onError.
            Log.e("TAG", "acquireTokenInteractively: " + e.message)
        }
    }

    /**
     * Requests the folder list, then observes folders; for each folder named exactly "Archive" or
     * "Junk Email" the id is saved to SharePref under ARCHIVE_PARENT_FOLDER_ID or
     * SPAM_PARENT_FOLDER_ID. Names are matched case-sensitively in English, and if two folders
     * share a name the later one's id wins.
     */
    internal fun saveOutlookFolderIds(token: String, clear: Boolean) {
        viewModel.getFolderList(token)
        // LiveData delivers its latest value when the observer becomes active, so observing after
        // the request still gets the response.
        viewModel.folders.observe(this) { folders ->
            for (folder in folders.value) {
                if (folder.displayName == "Inbox") {
                    var DefaultFolderId = folder.id
                }
                if (folder.displayName == "Archive") {
                    SharePref.saveString(
                        this@EmailActivity,
                        "ARCHIVE_PARENT_FOLDER_ID",
                        folder.id
                    )
                }
                if (folder.displayName == "Junk Email") {
                    SharePref.saveString(
                        this@EmailActivity,
                        "SPAM_PARENT_FOLDER_ID",
                        folder.id
                    )
                }
            }
        }
    }

    /**
     * Parses seconds followed by a zone offset, such as "...T10:15:30Z", and returns two-digit day
     * and English month abbreviation, for example "05 Mar". Fractional seconds or a missing offset
     * throw DateTimeParseException, which this method does not catch.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun convertDateFormat(originalDateString: String): String {
        val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssX", Locale.ENGLISH)
        val dateTime = ZonedDateTime.parse(originalDateString, inputFormatter)
        val outputFormatter = DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH)
        return dateTime.format(outputFormatter)
    }

    /**
     * Builds the rotation animator but does not start it; callers start it through rotateAnimator
     * right after.
     */
    private fun rotateView(iv: ImageView, from: Float, to: Float) {
        val animator = ObjectAnimator.ofFloat(iv, "rotation", from, to)
        animator.duration = 200 // Rotation duration in milliseconds
        animator.interpolator = AccelerateDecelerateInterpolator()
        rotateAnimator = animator
    }

    /**
     * Each call inflates a new popup anchored below ivOption. Mark-as-important sends Gmail labels
     * on Google and a flag request through changeFlagStatus on every other platform; report spam
     * hands off with code 4, 23 or 33 per platform.
     */
    private fun openTopPopupMenu() {
        // The window shows popupBinding's own views, so the listeners set on them are live.
        val popupBinding by lazy { EmailViewTopPopupViewBinding.inflate(layoutInflater) }
        val popupView = popupBinding.root
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A background drawable together with isOutsideTouchable lets a tap outside the window
        // dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupBinding.apply {
            // spamToInbox goes through mService, so it sends a request only on the Gmail path.
            tChangeLable.setOnClickListener {
                spamToInbox(messageId)
                popupWindow.dismiss()
            }
            tMarkAsImp.setOnClickListener {
                if (platform == "Google") {
                    if (isFromSearch)
                        markAsImportantNew(messageId)
                    else
                        markAsImportant(messageId, position)
                } else {
                    changeFlagStatus(messageId)
                }
                popupWindow.dismiss()
            }
            // On Gmail this runs the same spam action as report spam below; other platforms only
            // show a toast.
            tUnsubscribe.setOnClickListener {
                if (platform == "Google") {
                    if (isFromSearch)
                        markAsSpamNew(messageId)
                    else
                        handOffGmailAction(messageId, position, 4)
                } else {
                    Toast.makeText(
                        this@EmailActivity,
                        "This features is in beta version.. Coming soon..",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                popupWindow.dismiss()
            }
            tReportSpam.setOnClickListener {
                if (platform == "Google") {
                    if (isFromSearch)
                        markAsSpamNew(messageId)
                    else
                        handOffGmailAction(messageId, position, 4)
                } else if (platform == "Outlook") {
                    handOffOutlookAction(messageId, position, 23)
                } else
                    CoroutineScope(Dispatchers.IO).launch {
                        handOffYahooAction(messageId, position, 33)
                    }
                popupWindow.dismiss()
            }
            popupWindow.showAsDropDown(binding.ivOption, 0, 0)
            popupWindow.animationStyle = R.style.PopupAnimation
        }
    }

    /**
     * Each call inflates a new popup anchored below ivMenu. The star item is hidden when platform
     * is "Google", so only Outlook and Yahoo users see it.
     */
    private fun openDownPopupMenu() {
        val popupBinding by lazy { EmailViewDownPopupViewBinding.inflate(layoutInflater) }
        val popupView = popupBinding.root
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupBinding.apply {
            dAddStar.visibility = if (platform == "Google") View.GONE else View.VISIBLE
            dReplyAll.setOnClickListener {
                // Reply all and forward go through the same nextActivity path as the toolbar
                // buttons, with one flag set.
                nextActivity(false, true, false)
                popupWindow.dismiss()
            }
            dForward.setOnClickListener {
                nextActivity(false, false, true)
                popupWindow.dismiss()
            }
            // Outlook flags the message through EmailViewModel; Yahoo sets the IMAP FLAGGED flag.
            dAddStar.setOnClickListener {
                if (platform == "Google") {
                    if (isFromSearch)
                        starMessageNew(messageId)
                    else
                        starMessage(messageId)
                } else if (platform == "Outlook") {
                    changeFlagStatus(messageId)
                } else {
                    //yahoo
                    markAsStarYahooMail(messageId)
                }
                popupWindow.dismiss()
            }
            dMarkAsUnread.setOnClickListener {
                if (platform == "Google") {
                    if (isFromSearch)
                        moveToUnreadNew(messageId)
                    else
                        moveToUnread(messageId, position)
                } else if (platform == "Outlook") {
                    moveToUnreadMessage(messageId)
                } else
                    markAsUnreadYahooMail(messageId)
                popupWindow.dismiss()
            }
            popupWindow.showAsDropDown(binding.ivMenu, 0, 0)
            popupWindow.animationStyle = R.style.PopupAnimation
        }
    }

    /**
     * Sends read=false for the message through EmailViewModel with the stored Microsoft token; a
     * null id sends nothing.
     */
    fun moveToUnreadMessage(messageId: String?) {
        val request = MarkAsReadOrUnreadRequest(false)
        if (messageId != null) {
            emailViewModel.readMessage(
                SharePref.readString(this, "MICROSOFT_ACCESS_TOKEN", "").toString(),
                messageId,
                request
            )
        }
    }

    /**
     * Always sets the flag status to "flagged"; there is no request here that clears it. A null id
     * sends nothing.
     */
    fun changeFlagStatus(messageId: String?) {
        val request = UpdateFlagStatusRequest(FlagStatus("flagged"))
        if (messageId != null) {
            emailViewModel.flagUpdateMessage(
                SharePref.readString(this, "MICROSOFT_ACCESS_TOKEN", "").toString(),
                messageId,
                request
            )
        }
    }


    /**
     * Formats epoch milliseconds as "dd/MM/yyyy" in the default time zone, for example the fifth
     * of March gives "05/03/" followed by the year.
     */
    private fun timestampToDate(timestamp: Long): String {
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = timestamp
        return DateFormat.format("dd/MM/yyyy", calendar).toString()
    }

    /**
     * Reads "Date", "From" and "To" from the stored header JSON into the details card and into
     * originalSender and originalRecipients. A missing key throws JSONException, which is printed
     * and swallowed; views set before the failing key keep their new text.
     */
    private fun parseEmailJson(jsonString: String) {
        try {
            val jsonObject = JSONObject(jsonString)
            binding.apply {
                tvSubDate.text = jsonObject.getString("Date")
                tvFrom.text = jsonObject.getString("From")
                tvTo.text = jsonObject.getString("To")
                // When "From" holds "Name <user@host>", tvMailName shows "user@host"; without a
                // '<' the whole header is shown.
                if (jsonObject.getString("From").contains("<"))
                    tvMailName.text = extractEmail(jsonObject.getString("From"))
                else
                    tvMailName.text = jsonObject.getString("From")

                originalSender = if (jsonObject.getString("From").contains("<"))
                    extractEmail(jsonObject.getString("From")).toString()
                else
                    jsonObject.getString("From")
                originalRecipients = jsonObject.optString("To")
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The lazy match takes the first bracketed part only: "A <user@host> <other@host>" gives
     * "user@host". With no bracket pair it returns null.
     */
    private fun extractEmail(input: String): String? {
        val regex = Regex("<(.*?)>")
        val matchResult = regex.find(input)
        return matchResult?.groupValues?.get(1)
    }

    /**
     * Fills the Gmail header from mMessage and configures the WebView; the body itself is loaded
     * by setUpWebView, which initUI calls right after. Retry reruns setUpWebView, which resets the
     * error, spinner and WebView visibility each time.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initViews() {
        binding.apply {
            // messageId is replaced with the stored message's id, so every later Gmail action and
            // the compose hand-off use that id.
            messageId = mMessage!!.messageId.toString()
            txtSubject.text = mMessage!!.subject
            txtFromPreview.text =
                mMessage!!.from!!.substring(0, 1).uppercase(Locale.ENGLISH)
            txtFrom.text = getOnlyText(mMessage!!.from.toString())
            txtDate.text = timestampToDate(mMessage!!.timestamp)
            // Also fills originalSender and originalRecipients, which nextActivity needs on the
            // Gmail path.
            parseEmailJson(mMessage!!.headersJson.toString())
            val background: Drawable =
                binding.lytFromPreviewParent.background
            val shape: GradientDrawable = background as GradientDrawable
            // The avatar colour is taken from the stored message rather than computed from the
            // sender letter as on the other paths.
            shape.setColor(mMessage!!.color)
            val settings = binding.webView.settings
            settings.javaScriptEnabled = false
            settings.useWideViewPort = false
            settings.loadWithOverviewMode = true
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.domStorageEnabled = true
            binding.webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            binding.webView.isScrollbarFadingEnabled = true
            binding.webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    binding.aviLoadingIndicator.visibility = View.GONE
                    binding.webView.visibility = View.VISIBLE
                }
            }

            btnRetry.setOnClickListener { setUpWebView() }
        }
    }

    /**
     * Shows the spinner, lists attachments from parentPartJson, then loads the body: directly from
     * body.data when body.size is non-zero, otherwise from the first HTML or plain part found by
     * getData in partsJson. Any exception, or no usable part, shows lytError.
     */
    private fun setUpWebView() {
        binding.apply {
            TransitionManager.beginDelayedTransition(binding.lytParent)
            webView.visibility = View.GONE
            lytError.visibility = View.GONE
            aviLoadingIndicator.visibility = View.VISIBLE
            try {
                val gsonObj = JSONObject(mMessage!!.parentPartJson)
                getAttachmentDetails(gsonObj)
                // A zero size means the content lives in sub-parts rather than in the top-level
                // body.
                if (gsonObj.getJSONObject("body").getInt("size") != 0) {
                    val dataJson = gsonObj.getJSONObject("body").getString("data")
                    // Gmail sends body data in the base64url alphabet ('-' and '_').
                    var data = Base64.decode(dataJson, Base64.URL_SAFE)
                    val stringBase = String(data, charset("UTF-8"))
                    // The message's own mimetype is used as the content type, so a plain-text body
                    // is shown as text rather than parsed as HTML.
                    webView.loadDataWithBaseURL(
                        null,
                        stringBase,
                        mMessage!!.mimetype,
                        "UTF-8",
                        null
                    )
                    Log.d("TAG", mMessage!!.mimetype!!)
                } else {
                    val jsonArray = JSONArray(mMessage!!.partsJson)
                    val data = getData(jsonArray)
                    // getData leaves both slots null when it finds neither a text/html nor a
                    // text/plain part.
                    if (data[0] != null && data[1] != null) {
                        binding.webView.loadDataWithBaseURL(
                            null,
                            data[1]!!,
                            data[0],
                            "UTF-8",
                            null
                        )
                    } else {
                        // Posted to lytParent so the change runs later on the UI thread, after
                        // this method has returned.
                        binding.lytParent.post {
                            binding.webView.visibility = View.GONE
                            binding.lytError.visibility = View.VISIBLE
                            binding.aviLoadingIndicator.visibility = View.GONE
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("TAG", e.message.toString())
                e.printStackTrace()
                // Every failure lands here, including JSON without a "body" object and bad base64;
                // the retry button then calls setUpWebView again.
                TransitionManager.beginDelayedTransition(binding.lytParent)
                webView.visibility = View.GONE
                lytError.visibility = View.VISIBLE
                aviLoadingIndicator.visibility = View.GONE
            }
        }

    }

    /**
     * Lists every part after the first one that has filename, mimeType and body keys, as
     * AttachmentValues with no data. The list is shown only if the last such part has an
     * attachmentId. A message JSON without "parts" throws, is logged, and no adapter is set.
     */
    private fun getAttachmentDetails(iobject: JSONObject) {
        try {
            val jsonArrayAttachment: JSONArray = iobject.getJSONArray(
                "parts"
            )
            val dataList = ArrayList<AttachmentValues>()
            var attachmentId = ""
            // The loop starts at index 1, so the part at index 0 is never listed.
            for (i in 1 until jsonArrayAttachment.length()) {
                val output = jsonArrayAttachment.getJSONObject(i)
                if (output.has("filename") && output.has("mimeType") && output.has("body")) {
                    filename = output.getString("filename")
                    val mimeType = output.getString("mimeType")
                    // optString gives an empty id for a part whose body has no attachmentId.
                    attachmentId = output.getJSONObject("body")
                        .optString("attachmentId")
                    Log.e("TAG", "getAttachmentDetails: "+attachmentId )
                    dataList.add(AttachmentValues(filename, attachmentId, null))
                    binding.rvAttachment.visibility =
                        if (attachmentId.isEmpty()) View.GONE else View.VISIBLE
                }
            }
            // The adapter receives the id of the last listed part, alongside the whole list.
            binding.rvAttachment.adapter =
                ShowAttachmentAdapter(this, dataList, mService, messageId, attachmentId)
        } catch (e: Exception) {
            Log.e("TAG", "getAttachmentDetails: " + e.message)
        }
    }

    /**
     * Fetches one attachment through the Gmail API on an IO coroutine, decodes it, writes it to
     * the public Downloads folder and reports it through showNotification on the main thread. An
     * existing file with the same name is overwritten, and failures inside the coroutine are only
     * logged.
     */
    fun downloadAttachmentDataAsFile(
        gmailService: Gmail, userId: String, messageId: String, attachmentId: String,
        context: Context, filename: String
    ) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val attachment = gmailService.users().messages().attachments()
                        .get(userId, messageId, attachmentId).execute()
                    val data = com.google.api.client.util.Base64.decodeBase64(attachment.data)
                    // Only the last path segment is used so the name cannot leave the download folder
                    val file = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        File(filename).name
                    )
                    file.writeBytes(data)
                    withContext(Dispatchers.Main) {
                        showNotification(context, file.absolutePath, filename)
                    }
                } catch (e: Exception) {
                    Log.e("TAG", "downloadAttachmentDataAsFile: " + e.message)
                }
            }
        } catch (e: java.lang.Exception) {
            Log.e("TAG", "downloadAttachmentDataAsFile: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Show notification alert after download file
     *
     * @param filePath File Path where file saved
     */
    private fun showNotification(context: Context, filePath: String, title: String) {
        val downloadManager = context.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        // The file is already written, so it is added as a completed download, which shows the
        // notification; a download request takes only http and https URIs.
        val file = File(filePath)
        // Registers the written file with the download manager: the title doubles as description,
        // the file is made visible to the media scanner, its MIME type is generic binary, and the
        // final true shows the notification.
        val downloadId = downloadManager.addCompletedDownload(
            title, title, true, "application/octet-stream", file.absolutePath, file.length(), true
        )
    }


    /**
     * Returns [mimeType, decoded text] for the body, or two nulls. The search descends into the
     * first part that has its own parts and returns whatever that finds without looking at later
     * parts; otherwise a text/html part is preferred, then text/plain. Example:
     * [multipart/alternative{text/plain, text/html}, attachment] gives ["text/html", the HTML
     * body].
     */
    @Throws(JSONException::class)
    private fun getData(parts: JSONArray): Array<String?> {
        val result = arrayOfNulls<String>(2)
        val len = parts.length()
        for (i in 0 until len) {
            val part = JSONObject(parts.getString(i))
            if (part.has("parts")) {
                // also has parts. call recursively:
                return getData(JSONArray(part.getString("parts")))
            }
            if (part.getString("mimeType") == "text/html") {
                // here's the body's data:
                result[0] = part.getString("mimeType")
                // Body data is base64-encoded in the part's body; it is decoded and read as UTF-8
                // text.
                val data = com.google.api.client.util.Base64.decodeBase64(
                    part.getJSONObject("body").getString("data")
                )
                result[1] = String(data, Charset.forName("UTF-8"))
                return result
            }
        }

        // in case it does not have text/html part:
        for (i in 0 until len) {
            val part = JSONObject(parts.getString(i))
            if (part.getString("mimeType") == "text/plain") {
                result[0] = part.getString("mimeType")
                val data = com.google.api.client.util.Base64.decodeBase64(
                    part.getJSONObject("body").getString("data")
                )
                result[1] = String(data, Charset.forName("UTF-8"))
                return result
            }
        }
        return result
    }

    /**
     * Delete, archive and report spam hand the id back with codes 1, 2 and 4 on Gmail, 21, 22 and
     * 23 on Outlook, and 31, 32 and 33 on Yahoo; Gmail opened from search calls the API instead.
     */
    override fun onClick(view: View?) {
        binding.apply {
            when (view) {
                ivBack -> {
                    // Back sets MyApp.onBack to 11 before finishing, so the previous screen can
                    // tell a plain back from the action codes.
                    MyApp.onBack = 11
                    finish()
                }

                tvToMe -> {
                    // Toggles the details card; the arrow icon is swapped so it matches the new
                    // state.
                    if (!isDetailsShown) {
                        isDetailsShown = true
                        rotateView(ivRotate, 180f, 0f)
                        rotateAnimator.start()
                        cvDetails.visibility = View.VISIBLE
                        ivRotate.setImageResource(R.drawable.ic_arrow_down)
                    } else {
                        isDetailsShown = false
                        rotateView(ivRotate, 180f, 0f)
                        rotateAnimator.start()
                        cvDetails.visibility = View.GONE
                        ivRotate.setImageResource(R.drawable.ic_arraw_up)
                    }
                }

                ivDelete -> {
                    if (platform == "Google") {
                        if (isFromSearch)
                            deleteMessageNew(messageId)
                        else
                            handOffGmailAction(messageId, position, 1)
                    } else if (platform == "Outlook") {
                        handOffOutlookAction(messageId, position, 21)
                    } else {
                        // The Yahoo hand-off runs on an IO coroutine, so finish is called from a
                        // background thread on this path.
                        CoroutineScope(Dispatchers.IO).launch {
                            handOffYahooAction(messageId, position, 31)
                        }
                    }
                }

                ivOption -> {
                    openTopPopupMenu()
                }

                ivMenu -> {
                    openDownPopupMenu()
                }

                ivArchieve -> {
                    if (platform == "Google") {
                        if (isFromSearch)
                            archiveMessageNew(messageId)
                        else
                            handOffGmailAction(messageId, position, 2)
                    } else if (platform == "Outlook") {
                        handOffOutlookAction(messageId, position, 22)
                    } else {
                        CoroutineScope(Dispatchers.IO).launch {
                            handOffYahooAction(messageId, position, 32)
                        }
                    }
                }

                // Gmail adds the UNREAD label, Outlook sends read=false, and Yahoo clears the IMAP
                // SEEN flag.
                ivUnread -> {
                    if (platform == "Google") {
                        if (isFromSearch)
                            moveToUnreadNew(messageId)
                        else
                            moveToUnread(messageId, position)
                    } else if (platform == "Outlook") {
                        moveToUnreadMessage(messageId)
                    } else
                        markAsUnreadYahooMail(messageId)
                }

                // ivReply and llReply both start a plain reply.
                ivReply -> nextActivity(true, false, false)
                llReply -> nextActivity(true, false, false)
                llReplyAll -> nextActivity(false, true, false)
                llForward -> nextActivity(false, false, true)
            }
        }
    }

    /**
     * Callers set exactly one of reply, replyAll and forward. The Google path sends mMessage.messageId
     * under the OUTLOOK_MESSAGE_ID key as well, so that key carries the message id for both
     * platforms.
     */
    private fun nextActivity(reply: Boolean, replyAll: Boolean, forward: Boolean) {
        val toActivity = Intent(this, ComposeActivity::class.java)
        if (platform == "Google") {
            toActivity.apply {
                putExtra("ORIGINAL_SUBJECT", mMessage?.subject)
                putExtra("ORIGINAL_BODY_TEXT", mMessage?.snippet)
                putExtra("ORIGINAL_SENDER", originalSender)
                putExtra("ORIGINAL_RECIPIENTS", originalRecipients)
                putExtra("OUTLOOK_MESSAGE_ID", mMessage?.messageId)
            }
        } else if (platform == "Outlook") {
            // Until the emailData observer has run there is no message to answer, so nothing opens.
            if (tempOutlookValueList.isEmpty()) return
            toActivity.apply {
                // A message without To recipients gives no ORIGINAL_RECIPIENTS.
                putExtra("ORIGINAL_SUBJECT", tempOutlookValueList[0].subject)
                putExtra("ORIGINAL_BODY_TEXT", tempOutlookValueList[0].bodyPreview)
                putExtra("ORIGINAL_SENDER", tempOutlookValueList[0].sender.emailAddress.address)
                putExtra(
                    "ORIGINAL_RECIPIENTS",
                    tempOutlookValueList[0].toRecipients.getOrNull(0)?.emailAddress?.address
                )
                putExtra("OUTLOOK_MESSAGE_ID", tempOutlookValueList[0].id)
                putExtra("OUTLOOK_CONTENT", tempOutlookValueList[0].body.content)
                putExtra("OUTLOOK_CONTENT_TYPE", tempOutlookValueList[0].body.contentType)
            }
        } else {
            // The Yahoo branch uses the entry initYahooUI stored and sends no OUTLOOK_MESSAGE_ID.
            toActivity.apply {
                putExtra("ORIGINAL_SUBJECT", tempYahooDetails[0].title)
                putExtra("ORIGINAL_BODY_TEXT", tempYahooDetails[0].desc.toString())
                putExtra(
                    "ORIGINAL_SENDER",
                    extractEmailAddress(tempYahooDetails[0].senderAddress).toString()
                )
                putExtra("ORIGINAL_RECIPIENTS", tempYahooDetails[0].to)
                putExtra("OUTLOOK_CONTENT", tempYahooDetails[0].desc)
            }
        }
        // The three mode flags are added for every platform, after the platform-specific fields.
        toActivity.apply {
            putExtra("REPLY", reply)
            putExtra("REPLY_ALL", replyAll)
            putExtra("FORWARD", forward)
            startActivity(this)
        }
    }

    /**
     * Holds the one Yahoo message on screen; initYahooUI clears and refills it, and nextActivity
     * reads index 0.
     */
    private val tempYahooDetails = ArrayList<YahooMailDetails>()
    /**
     * Unlike extractEmail, this falls back to the input: "Ann <user@host>" gives "user@host",
     * while "user@host" with no brackets is returned unchanged.
     */
    private fun extractEmailAddress(emailWithBrackets: String): String {
        val startIndex = emailWithBrackets.indexOf('<')
        val endIndex = emailWithBrackets.indexOf('>')

        return if (startIndex != -1 && endIndex != -1 && startIndex < endIndex) {
            // Extract text between < and >
            emailWithBrackets.substring(startIndex + 1, endIndex)
        } else {
            // If there are no < > brackets or they are not properly formatted, return the original string
            emailWithBrackets
        }
    }

    /**
     * Adds the IMPORTANT label for the signed-in user ("me") on an IO coroutine and toasts on the
     * main thread; IOExceptions, which include API error responses, are only logged.
     */
    fun markAsImportant(messageId: String?, pos: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("IMPORTANT")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@EmailActivity, "Marked as important", Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as important: ${e.message}")
            }
        }
    }

    /**
     * Adds the "PINNED" label the same way as markAsImportant and toasts on success.
     */
    fun markAsPinned(messageId: String?, pos: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("PINNED")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@EmailActivity, "Marked as pinned", Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as pinned: ${e.message}")
            }
        }
    }

    /**
     * Sends nothing to Gmail: it stores the action code and a single IdWithPosition in MyApp, then
     * finishes so the list screen can act on that row.
     */
    private fun handOffGmailAction(messageId: String, position: Int, type: Int) {
        try {
            MyApp.apply {
                onBack = type
                onBackList.clear()
                onBackList.add(IdWithPosition(position, messageId))
                this@EmailActivity.finish()
            }
        } catch (e: IOException) {
            Log.e("TAG", "Error deleting message: ${e.message}")
        }
    }

    /**
     * Same hand-off as handOffGmailAction, used with the Outlook codes 21 to 23.
     */
    private fun handOffOutlookAction(messageId: String, position: Int, type: Int) {
        try {
            MyApp.apply {
                onBack = type
                onBackList.clear()
                onBackList.add(IdWithPosition(position, messageId))
                this@EmailActivity.finish()
            }
        } catch (e: Exception) {
            Log.e("TAG", "outlookDeleteMessage: Error in deleting message : " + e.message)
        }
    }

    /**
     * Same hand-off, used with the Yahoo codes 31 to 33 and called from IO coroutines.
     */
    internal fun handOffYahooAction(messageId: String, position: Int, type: Int) {
        try {
            MyApp.apply {
                onBack = type
                onBackList.clear()
                onBackList.add(IdWithPosition(position, messageId))
                this@EmailActivity.finish()
            }
        } catch (e: Exception) {
            Log.e("TAG", "outlookDeleteMessage: Error in deleting message : " + e.message)
        }
    }

    /**
     * Hands off with code 3 and the given position, like the other hand-offs.
     */
    fun blockEmail(messageId: String?, pos: Int) {
        try {
            MyApp.apply {
                onBack = 3
                onBackList.clear()
                onBackList.add(IdWithPosition(pos, messageId))
                this@EmailActivity.finish()
            }
        } catch (e: IOException) {
            Log.e("TAG", "Error blocking email: ${e.message}")
        }
    }

    /**
     * Adds the UNREAD label through the Gmail API on an IO coroutine and toasts once the request
     * returns.
     */
    fun moveToUnread(messageId: String?, pos: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("UNREAD")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@EmailActivity, "Marked as unread", Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error moving to unread: ${e.message}")
            }
        }
    }

    /**
     * Adds the STARRED label and removes none.
     */
    private fun starMessage(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("STARRED")
                modifyRequest.removeLabelIds = null
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@EmailActivity, "Marked as starred", Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error starring message: ${e.message}")
            }
        }
    }

    /**
     * Returns the text before the first '<', trimmed: "Ann Lee <user@host>" gives "Ann Lee". With
     * no '<', indexOf gives -1, substring throws, and the whole input is returned.
     */
    private fun getOnlyText(content: String): String {
        return try {
            content.substring(0, content.indexOf('<')).trim()
        } catch (e: Exception) {
            Log.e("TAG", "getOnlyText: " + e.message)
            content
        }
    }

    /**
     * Same request as markAsImportant, used when the screen was opened from search.
     */
    private fun markAsImportantNew(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("IMPORTANT")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@EmailActivity, "Marked as important", Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as important: ${e.message}")
            }
        }
    }

    /**
     * Moves a message out of spam by adding INBOX and removing SPAM in one modify call.
     */
    fun spamToInbox(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("INBOX")
                modifyRequest.removeLabelIds = listOf("SPAM")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@EmailActivity, "Moved to inbox", Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as spam: ${e.message}")
            }
        }
    }

    /**
     * Search-path spam: labels the message SPAM, then sets MyApp.onBack to 4 and
     * MyApp.messageIdNew to the id instead of filling onBackList, and finishes.
     */
    fun markAsSpamNew(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("SPAM")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    MyApp.onBack = 4
                    MyApp.messageIdNew = messageId.orEmpty()
                    this@EmailActivity.finish()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as spam: ${e.message}")
            }
        }
    }

    /**
     * Adds the "PINNED" label like markAsPinned, logging the id before the toast.
     */
    fun markAsPinnedNew(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("PINNED")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    Log.d("TAG", "markAsPinnedNew: $messageId")
                    Toast.makeText(this@EmailActivity, "Marked as pinned", Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as pinned: ${e.message}")
            }
        }
    }

    /**
     * Adds TRASH and removes INBOX, then sets code 1 and MyApp.messageIdNew and finishes, all
     * inside the IO coroutine without switching to the main thread.
     */
    private fun deleteMessageNew(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("TRASH")
                modifyRequest.removeLabelIds = listOf("INBOX")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                MyApp.onBack = 1
                MyApp.messageIdNew = ""
                MyApp.messageIdNew = messageId!!
                this@EmailActivity.finish()
            } catch (e: IOException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
            }
        }
    }

    /**
     * Adds SPAM and removes INBOX, then reports code 3 with MyApp.messageIdNew and finishes on the
     * main thread.
     */
    fun blockEmailNew(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("SPAM")
                modifyRequest.removeLabelIds = listOf("INBOX")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    MyApp.onBack = 3
                    MyApp.messageIdNew = messageId.orEmpty()
                    this@EmailActivity.finish()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error blocking email: ${e.message}")
            }
        }
    }

    /**
     * Search-path twin of moveToUnread, adding the UNREAD label.
     */
    private fun moveToUnreadNew(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("UNREAD")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@EmailActivity, "Marked as unread", Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error moving to unread: ${e.message}")
            }
        }
    }

    /**
     * Search-path twin of starMessage, adding the STARRED label.
     */
    private fun starMessageNew(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("STARRED")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@EmailActivity, "Marked as starred", Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error starring message: ${e.message}")
            }
        }
    }

    /**
     * Archiving only removes the INBOX label; the code 2 and the id go to MyApp before finishing.
     */
    private fun archiveMessageNew(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = null
                modifyRequest.removeLabelIds = listOf("INBOX")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    MyApp.onBack = 2
                    MyApp.messageIdNew = messageId
                    this@EmailActivity.finish()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error archiving message: ${e.message}")
            }
        }
    }

    /**
     * Removes STARRED and adds INBOX in the same request.
     */
    private fun unstarMessageNew(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("INBOX")
                modifyRequest.removeLabelIds = listOf("STARRED")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    Log.d("TAG", "unstarMessageNew: $messageId")
                    Toast.makeText(this@EmailActivity, "Removed star", Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error un-starring message: ${e.message}")
            }
        }
    }


    /**
     * Opens a new IMAPS session with the Yahoo credentials stored in SharePref, finds the message
     * in INBOX by its Message-ID header, clears SEEN on the first match and toasts. A message
     * outside INBOX or with no match changes nothing and shows no toast; errors are only logged.
     */
    private fun markAsUnreadYahooMail(messageID: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val email = SharePref.readString(this@EmailActivity, "TEMP_YAHOO_MAIL", "")
                val password = SharePref.readString(this@EmailActivity, "TEMP_YAHOO_PASSWORD", "")

                val properties = Properties().apply {
                    put("mail.store.protocol", "imaps")
                }

                val session: Session = Session.getInstance(properties, null)
                val store: Store = session.getStore("imaps")
                // Each call connects and logs in again, since no store is kept between actions.
                store.connect("imap.mail.yahoo.com", email, password)

                val inbox: Folder = store.getFolder("INBOX")
                // READ_WRITE is needed for setFlag to reach the server.
                inbox.open(Folder.READ_WRITE)

                // Search for the message with the given Message-ID
                val searchTerm: SearchTerm = MessageIDTerm(messageID)
                // Matches on the Message-ID header, so messageId must hold that header's value for
                // this path.
                val messages: Array<javax.mail.Message> = inbox.search(searchTerm)

                if (messages.isNotEmpty()) {
                    val message: javax.mail.Message = messages[0]

                    // Set the message as unread
                    message.setFlag(Flags.Flag.SEEN, false)

                    // Toasts must run on the UI thread, and this code is on an IO coroutine.
                    runOnUiThread {
                        Toast.makeText(this@EmailActivity, "Marked as unread", Toast.LENGTH_SHORT).show()
                    }
                }

                // Passing true expunges any INBOX messages already marked deleted when the folder
                // closes.
                inbox.close(true)
                store.close()
            } catch (e: Exception) {
                Log.e("TAG", "Error marking email as unread: ${e.message}")
            }
        }
    }

    /**
     * Same IMAP steps as markAsUnreadYahooMail, but sets FLAGGED on the first match.
     */
    private fun markAsStarYahooMail(messageID: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val email = SharePref.readString(this@EmailActivity, "TEMP_YAHOO_MAIL", "")
                val password = SharePref.readString(this@EmailActivity, "TEMP_YAHOO_PASSWORD", "")

                val properties = Properties().apply {
                    put("mail.store.protocol", "imaps")
                }

                val session: Session = Session.getInstance(properties, null)
                val store: Store = session.getStore("imaps")
                store.connect("imap.mail.yahoo.com", email, password)

                val inbox: Folder = store.getFolder("INBOX")
                inbox.open(Folder.READ_WRITE)

                // Search for the message with the given Message-ID
                val searchTerm: SearchTerm = MessageIDTerm(messageID)
                val messages: Array<javax.mail.Message> = inbox.search(searchTerm)

                if (messages.isNotEmpty()) {
                    val message: javax.mail.Message = messages[0]

                    // Set the message as flagged (starred)
                    message.setFlag(Flags.Flag.FLAGGED, true)

                    runOnUiThread {
                        Toast.makeText(this@EmailActivity, "Marked as starred", Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                inbox.close(true)
                store.close()
            } catch (e: Exception) {
                Log.e("TAG", "Error marking email as starred: ${e.message}")
            }
        }
    }
}
