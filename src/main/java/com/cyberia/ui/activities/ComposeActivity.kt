/*
 * Composes and sends an email, optionally as a reply, reply-all or forward of a message whose
 * details arrive as intent extras. onCreate reads those extras and prefills the sender, recipient,
 * subject and an HTML preview. It wires contact suggestions into the To, CC and BCC token fields
 * once READ_CONTACTS is granted, and collects picked files into attachmentList. sendMail gathers
 * and validates addresses, then enqueues a WorkManager worker chosen by platform; attachments
 * travel through the shared MyApp.tempAttachList rather than the work Data. A second path,
 * SendEmailTask with createEmail and createMessageWithEmail, sends through the Gmail client built
 * in initUI and sends authorization recovery back through onActivityResult into sendMail.
 */
package com.cyberia.ui.activities

import com.cyberia.BaseActivity
import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.cyberia.utils.REQUEST_AUTHORIZATION
import com.cyberia.utils.REQUEST_GOOGLE_PLAY_SERVICES
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.adapters.AttachmentAdapter
import com.cyberia.adapters.FilterAdapter
import com.cyberia.databinding.ActivityComposeBinding
import com.cyberia.databinding.CustomPopupMenuAttachmentBinding
import com.cyberia.models.AttachmentModel
import com.cyberia.models.Person
import com.cyberia.utils.SharePref
import com.cyberia.utils.Util
import com.cyberia.utils.WorkerClass
import com.cyberia.utils.WorkerOutlookClass
import com.cyberia.utils.WorkerYahooClass
import com.cyberia.viewmodels.ComposeMailViewModel
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.Base64
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.gmail.Gmail
import com.tokenautocomplete.TokenCompleteTextView
import dagger.hilt.android.AndroidEntryPoint
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Properties
import java.util.regex.Pattern
import javax.activation.DataHandler
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.Session
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.util.ByteArrayDataSource
import pub.devrel.easypermissions.EasyPermissions
import xyz.teamgravity.checkinternet.CheckInternet

/**
 * Hilt injects this activity, including the view model. The class is its own click listener, token
 * listener and EasyPermissions callback, so every registration below passes this.
 */
@AndroidEntryPoint(BaseActivity::class)
class ComposeActivity : Hilt_ComposeActivity(), View.OnClickListener,
    TokenCompleteTextView.TokenListener<Person>, EasyPermissions.PermissionCallbacks {
    /**
     * Rebuilt each time the suggestion LiveData emits, and one instance is shared by the To, CC
     * and BCC fields.
     */
    private var filterAdapter: FilterAdapter? = null
    /**
     * These three address lists are cleared and refilled on every sendMail call, so a second tap
     * on send never duplicates recipients.
     */
    private var ccAddresses: MutableList<String> = mutableListOf()
    private var bccAddresses: MutableList<String> = mutableListOf()
    private var toAddresses: MutableList<String> = mutableListOf()
    /**
     * Lazy, so the binding is inflated on its first access in onCreate's setContentView, before
     * any other view is touched.
     */
    private val binding by lazy { ActivityComposeBinding.inflate(layoutInflater) }
    private var contacts: ArrayList<Person>? = null
    /**
     * Grows by one entry per picked file and is never cleared here. AttachmentAdapter displays it,
     * and sendMail copies it into MyApp.tempAttachList.
     */
    private val attachmentList = mutableListOf<AttachmentModel>()
    /**
     * Assigned in initViews; the launch calls in openPopupMenu use ?. and do nothing while it is
     * still null.
     */
    private var attachmentPickerLauncher: ActivityResultLauncher<Intent>? = null
    private val viewModel: ComposeMailViewModel by viewModels()
    /**
     * The four original values are replaced in getDataFirst by getStringExtra, which returns null
     * when an extra is absent, so the empty-string defaults do not survive onCreate.
     */
    private var originalSubject: String? = ""
    private var originalBodyText: String? = ""
    private var originalSender: String? = ""
    private var originalRecipients: String? = ""
    /**
     * These flags are not mutually exclusive; where more than one is set, the reply check comes
     * first, both here and in createEmail.
     */
    private var isReply: Boolean = false
    private var isReplyAll: Boolean = false
    private var isForward: Boolean = false
    /**
     * Set to true only in SendEmailTask.doInBackground and reset when that task ends or is
     * cancelled. sendMail refuses to enqueue while it is true and also copies its value into the
     * work Data.
     */
    private var isSending: Boolean = false
    /**
     * Built in initUI with the account name read from SharePref; the workers receive its
     * selectedAccountName.
     */
    private var mCredential: GoogleAccountCredential? = null
    private var mService: Gmail? = null
    /**
     * Passed only to the Outlook worker and to the fallback worker, together with
     * outlookContentType.
     */
    private var outlookMessageId: String? = ""


    /**
     * setContentView runs first so the binding views exist when getDataFirst fills them. initUI
     * then builds the Gmail client, registers the attachment launcher and attaches the click
     * listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        getDataFirst()
        initUI()
        askPermission()

    }


    //get data from intent
    private fun getDataFirst() {
        // Any of these may be null when the caller omits the extra. Later string templates then
        // render the text "null", so originalSubject absent gives the subject "Re: null".
        originalSubject = intent.getStringExtra("ORIGINAL_SUBJECT")
        originalBodyText = intent.getStringExtra("ORIGINAL_BODY_TEXT")
        originalSender = intent.getStringExtra("ORIGINAL_SENDER")
        originalRecipients = intent.getStringExtra("ORIGINAL_RECIPIENTS")
        isReply = intent.getBooleanExtra("REPLY", false)
        isReplyAll = intent.getBooleanExtra("REPLY_ALL", false)
        isForward = intent.getBooleanExtra("FORWARD", false)

        // These Outlook extras are forwarded unchanged to the workers in sendMail.
        outlookMessageId = intent.getStringExtra("OUTLOOK_MESSAGE_ID")
        outlookContent = intent.getStringExtra("OUTLOOK_CONTENT")
        outlookContentType = intent.getStringExtra("OUTLOOK_CONTENT_TYPE")
        // Kotlin's toString on a null String? yields the text "null", so a missing OUTLOOK_CONTENT
        // stores "null" in MyApp.outlookMessageContent.
        MyApp.outlookMessageContent = outlookContent.toString()
        Log.e(
            "TAG",
            "getDataFirst: originalSubject : $originalSubject" +
                    "\noriginalBodyText : $originalBodyText" +
                    "\noriginalSender : $originalSender" +
                    "\noriginalRecipients : $originalRecipients" +
                    "\n"
        )
        // The From label prefers the stored account name. readString's default is "", so
        // originalSender is shown only when no account name is stored.
        binding.txtFrom.text = SharePref.readString(this, "accountName", "")
        val sval = binding.txtFrom.text.toString()
        if (sval.isEmpty()) {
            binding.txtFrom.text = originalSender
        }

        binding.apply {
            webView.visibility = View.VISIBLE
            // A null base URL loads the original body as standalone HTML, and a null body shows
            // the literal text "null" through toString.
            webView.loadDataWithBaseURL(
                null, originalBodyText.toString(), "text/html", "UTF-8", null
            )
            // A forward goes to recipients the user types, not back to the sender.
            if (!isForward) autoCompleteTextView.setText(originalSender)
            // With originalSubject "Budget", reply and reply-all give "Re: Budget" and forward
            // gives "Fwd: Budget"; a new message keeps the subject as passed.
            if (isReply || isReplyAll) {
                txtSubject.setText("Re: $originalSubject")
            } else if (isForward) {
                txtSubject.setText("Fwd: $originalSubject")
            } else {
                txtSubject.setText(originalSubject)
            }


        }
        // With the permission already held, suggestions are wired at once. Otherwise the request's
        // result arrives through onRequestPermissionsResult, and onPermissionsGranted repeats the
        // same wiring.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            viewModel.fetchMailSuggestion(this)
            // Each emission builds a new FilterAdapter and reassigns it, with the token listener
            // and click style, to all three fields.
            viewModel.mailSuggestions.observe(this) { mailList ->
                filterAdapter = FilterAdapter(this, R.layout.item_contact, mailList)

                binding.apply {
                    autoCompleteTextView.setAdapter(filterAdapter)
                    autoCompleteTextView.setTokenListener(this@ComposeActivity)
                    autoCompleteTextView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select)

                    txtCC.setAdapter(filterAdapter)
                    txtCC.setTokenListener(this@ComposeActivity)
                    txtCC.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select)

                    txtBCC.setAdapter(filterAdapter)
                    txtBCC.setTokenListener(this@ComposeActivity)
                    txtBCC.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select)
                }
            }
        } else {
            // requestCode is declared further down, but property initializers run during
            // construction, before onCreate, so it already holds 2003 here.
            EasyPermissions.requestPermissions(
                this,
                "This app needs permission to access contacts for suggestion of mails.",
                requestCode,
                Manifest.permission.READ_CONTACTS
            )
        }

    }

    /**
     * EasyPermissions passes this code back with the request's result.
     */
    private var requestCode = 2003

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Forwarding the results lets EasyPermissions decide between onPermissionsGranted and
        // onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Mirrors the granted branch of getDataFirst, so a change to one should be made to the other.
     * Each call adds another observer on mailSuggestions.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        viewModel.fetchMailSuggestion(this)
        viewModel.mailSuggestions.observe(this) { mailList ->
            filterAdapter = FilterAdapter(this, R.layout.item_contact, mailList)

            binding.apply {
                autoCompleteTextView.setAdapter(filterAdapter)
                autoCompleteTextView.setTokenListener(this@ComposeActivity)
                autoCompleteTextView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select)

                txtCC.setAdapter(filterAdapter)
                txtCC.setTokenListener(this@ComposeActivity)
                txtCC.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select)

                txtBCC.setAdapter(filterAdapter)
                txtBCC.setTokenListener(this@ComposeActivity)
                txtBCC.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select)
            }
        }
    }

    /**
     * Acts only when the user has chosen not to be asked again; a plain denial leaves the fields
     * without suggestions.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            EasyPermissions.requestPermissions(
                this,
                "This app needs permission to access contacts for suggestion of mails.",
                requestCode
            )
        }
    }


    private fun askPermission() {
    }

    private fun initUI() {
        // The credential requests the OAuth2 scopes in MyApp.SCOPES and uses an exponential
        // back-off policy for retries.
        mCredential = GoogleAccountCredential.usingOAuth2(
            this, listOf(*MyApp.SCOPES)
        )
            .setBackOff(ExponentialBackOff())
        mService = null


        // The default is "", so with no stored account the credential gets an empty account name.
        val accountName = SharePref.readString(this, "accountName", "")

        // Assigned just above, so it is not null at this point.
        mCredential!!.selectedAccountName = accountName

        // The Android-compatible HTTP transport and the Jackson JSON factory back the Gmail
        // client, which SendEmailTask uses as mService.
        val transport: HttpTransport = AndroidHttp.newCompatibleTransport()
        val jsonFactory: JsonFactory = JacksonFactory.getDefaultInstance()
        mService = Gmail.Builder(
            transport, jsonFactory, mCredential
        )
            .setApplicationName(getString(R.string.app_name))
            .build()

        // registerForActivityResult has to be called before the activity reaches STARTED, so
        // initViews must keep running from onCreate.
        initViews()
        initClick()

    }

    /**
     * All four buttons share onClick, which dispatches by view.
     */
    private fun initClick() {
        binding.apply {
            ivSend.setOnClickListener(this@ComposeActivity)
            ivAttachment.setOnClickListener(this@ComposeActivity)
            btnDropDown.setOnClickListener(this@ComposeActivity)

            ivBack.setOnClickListener(this@ComposeActivity)
        }

    }

    /**
     * Tracks whether the CC and BCC rows are visible; dropDownOpenClose flips it.
     */
    private var isDetailsShown = false
    /**
     * Created in rotateView, which dropDownOpenClose always calls before start, so it is
     * initialised before first use.
     */
    private lateinit var rotateAnimator: ObjectAnimator

    private fun initViews() {
        // Runs after the document picker returns. Any result other than RESULT_OK, or a result
        // with no URI, is ignored.
        attachmentPickerLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.data?.let { uri ->
                        val contentResolver = contentResolver

                        // query may return null, which skips the block; use closes the cursor
                        // afterwards.
                        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)

                            // The pick is dropped silently unless both the name and size columns
                            // exist and the cursor has a row.
                            if (nameIndex != -1 && sizeIndex != -1 && cursor.moveToFirst()) {
                                val name = cursor.getString(nameIndex)
                                val size = cursor.getLong(sizeIndex)
                                // getType can return null, in which case the attachment is stored
                                // with no content type.
                                val contentType = contentResolver.getType(uri)

                                // Keeps read access to the URI beyond this activity's lifetime, so
                                // it can still be read when the mail is built. The call throws
                                // SecurityException if the grant is not persistable.
                                contentResolver.takePersistableUriPermission(
                                    uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )

                                // formatSize turns the byte count into text such as "1.50 KB" for
                                // display.
                                val formattedSize = formatSize(size)
                                attachmentList.add(
                                    AttachmentModel(
                                        name,
                                        formattedSize,
                                        uri,
                                        contentType
                                    )
                                )
                                Log.d(
                                    "TAG",
                                    "Selected Attachment: $name, $formattedSize, $uri, $contentType"
                                )

                                // A fresh adapter over the same growing list replaces the previous
                                // one on every pick.
                                binding.rvView.adapter =
                                    AttachmentAdapter(this@ComposeActivity, attachmentList)
                            }
                        }
                    }
                }
            }
    }

    override fun onClick(view: View?) {
        // The when branches compare the clicked view against each binding view; a null view
        // matches no branch and does nothing.
        when (view) {
            binding.ivBack -> {
                finish()
            }

            binding.ivSend -> {
                sendMail()
            }

            binding.ivAttachment -> {
                openPopupMenu()
            }

            binding.btnDropDown -> {
                dropDownOpenClose()
            }
        }
    }

    private fun dropDownOpenClose() {
        // Both branches rebuild and start the rotation; only the visibility, the fade-in and the
        // arrow icon differ.
        if (!isDetailsShown) {
            isDetailsShown = true
            rotateView(binding.btnDropDown)
            rotateAnimator.start()
            binding.llCV.visibility = View.VISIBLE
            binding.llBcc.visibility = View.VISIBLE
            binding.viewOne.visibility = View.VISIBLE
            binding.viewTwo.visibility = View.VISIBLE
            // The four staggered durations of 100 to 250 ms make the rows and dividers slide in
            // one after another.
            YoYo.with(Techniques.FadeInDown).repeat(0).duration(150).playOn(binding.llCV)
            YoYo.with(Techniques.FadeInDown).repeat(0).duration(100).playOn(binding.viewOne)
            YoYo.with(Techniques.FadeInDown).repeat(0).duration(250).playOn(binding.llBcc)
            YoYo.with(Techniques.FadeInDown).repeat(0).duration(200).playOn(binding.viewTwo)
            binding.btnDropDown.setImageResource(R.drawable.ic_arrow_down)

        } else {
            isDetailsShown = false
            rotateView(binding.btnDropDown)
            rotateAnimator.start()
            binding.llCV.visibility = View.GONE
            binding.llBcc.visibility = View.GONE
            binding.viewOne.visibility = View.GONE
            binding.viewTwo.visibility = View.GONE
            binding.btnDropDown.setImageResource(R.drawable.ic_arraw_up)
        }
    }

    /**
     * Always turns from 180 to 0 degrees over 200 ms. The arrow's final direction comes from the
     * image resource swapped in dropDownOpenClose, not from the rotation.
     */
    private fun rotateView(iv: ImageView) {
        rotateAnimator =
            ObjectAnimator.ofFloat(iv, "rotation", 180f, 0f).apply {
                duration = 200
                interpolator = AccelerateDecelerateInterpolator()
            }

    }

    private fun openPopupMenu() {
        // Lazy, but read on the next line, so the popup layout is inflated on every call and each
        // call makes a new PopupWindow.
        val pBinding by lazy { CustomPopupMenuAttachmentBinding.inflate(layoutInflater) }
        val view = pBinding.root

        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A drawable background together with isOutsideTouchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true

        // Handle clicks
        pBinding.tvImage.setOnClickListener {
            Log.e("TAG", "openPopupMenu: Image option clicked")
            // Handle Image selection

            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "image/*"
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            attachmentPickerLauncher?.launch(intent)

            popupWindow.dismiss()
        }
        // Same flow as the image option, filtered to video MIME types.
        pBinding.tvVideo.setOnClickListener {
            Log.e("TAG", "openPopupMenu: Video option clicked")
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "video/*"
            }
            attachmentPickerLauncher?.launch(intent)
            popupWindow.dismiss()
        }
        // Same flow, filtered to audio MIME types.
        pBinding.tvAudio.setOnClickListener {
            Log.e("TAG", "openPopupMenu: Audio option clicked")
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "audio/*"
            }
            attachmentPickerLauncher?.launch(intent)
            popupWindow.dismiss()
        }
        pBinding.tvDoc.setOnClickListener {
            Log.e("TAG", "openPopupMenu: Document option clicked")
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                type = "*/*"
            }
            attachmentPickerLauncher?.launch(intent)
            popupWindow.dismiss()
        }


        // Anchored below the attachment icon with no offset.
        popupWindow.showAsDropDown(
            binding.ivAttachment,
            0,
            0
        )
        popupWindow.animationStyle = R.style.PopupAnimation
    }


    /**
     * 1536 bytes gives 1.5 KB, shown as "1.50 KB"; 5,242,880 bytes gives 5120 KB, which is not
     * under 1024, so the result is "5.00 MB". format uses the default locale, so the decimal
     * separator can be a comma.
     */
    fun formatSize(sizeInBytes: Long): String {
        val sizeInKB = sizeInBytes / 1024.0
        return if (sizeInKB < 1024) {
            "%.2f KB".format(sizeInKB)
        } else {
            "%.2f MB".format(sizeInKB / 1024)
        }
    }


    /**
     * Declared here, but initialised at construction, so getDataFirst already sees them.
     */
    private var outlookContent: String? = ""
    private var outlookContentType: String? = ""
    /**
     * Handles the authorization screen launched from SendEmailTask.onCancelled. Success retries
     * sendMail; refusal shows a dialog whose only button closes every activity in the task through
     * finishAffinity.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_AUTHORIZATION -> if (resultCode == Activity.RESULT_OK) {
                sendMail()
            } else {
                val builder = MaterialAlertDialogBuilder(this)
                builder.setMessage("App required authorisation")
                builder.setPositiveButton(getString(android.R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                    ActivityCompat.finishAffinity(this@ComposeActivity)
                }
                val dialog = builder.create()
                dialog.show()
            }
        }
    }

    /**
     * Reads each address field, validates the To list and any filled CC and BCC lists, fills in
     * defaults, then enqueues a worker and leaves the screen. Every rejection shows a toast and
     * keeps the screen open.
     */
    private fun sendMail() {
        CheckInternet().check { connected ->
            if (!connected) {
                Util().showSnackbar(binding.root, "No Internet available")
            }
        }
        binding.apply {


            toAddresses.clear()
            if (autoCompleteTextView.objects.isEmpty()) {
                val text = autoCompleteTextView.text.toString().trim()
                if (text.isNotEmpty()) toAddresses.add(text)
            } else {
                toAddresses.addAll(autoCompleteTextView.objects.map { person ->
                    Log.e("TAG", "sendMail: ${person.userMail}")
                    person.userMail
                })
            }

            ccAddresses.clear()
            if (txtCC.objects.isEmpty()) {
                val text = txtCC.text.toString().trim()
                if (text.isNotEmpty()) ccAddresses.add(text)
            } else {
                ccAddresses.addAll(txtCC.objects.map { person ->
                    person.userMail
                })
            }

            bccAddresses.clear()
            if (txtBCC.objects.isEmpty()) {
                val text = txtBCC.text.toString().trim()
                if (text.isNotEmpty()) bccAddresses.add(text)
            } else {
                bccAddresses.addAll(txtBCC.objects.map { person ->
                    person.userMail
                })
            }
            Log.e(
                "TAG",
                "getDataFirst: ${binding.autoCompleteTextView.text.toString().trim()}"
            )

            // At least one To address is required; otherwise the user sees "Empty field".
            if (toAddresses.isNotEmpty()) {
                // CC addresses are checked only when the CC field has text, and a single invalid
                // entry blocks the send.
                if (txtCC.text.toString().trim().isNotEmpty()) {
                    val invalidCC = ccAddresses.any { !isValidEmail(it) }
                    if (invalidCC) {
                        Toast.makeText(this@ComposeActivity, "Invalid CC email(s)", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                if (txtBCC.text.toString().trim().isNotEmpty()) {
                    val invalidBCC = bccAddresses.any { !isValidEmail(it) }
                    if (invalidBCC) {
                        Toast.makeText(this@ComposeActivity, "Invalid BCC email(s)", Toast.LENGTH_SHORT).show()
                        return
                    }
                }

                // A blank subject is sent as "No Subject" and a blank body as a single space.
                var sub = txtSubject.text.toString().trim()
                if (sub.isEmpty()) {
                    sub = "No Subject"
                }

                var msg = txtMessage.text.toString().trim()
                if (msg.isEmpty()) {
                    msg = " "
                }

                // This is the same list as toAddresses, not a copy. The loop stops at the first
                // invalid address and sets chk to false.
                val listEmailValidation = toAddresses
                var chk = true
                for (e in listEmailValidation) {

                    Log.e("TAG", "sendMail: $e")
                    if (!isValidEmail(e)) {
                        chk = false
                        break
                    }
                }


                if (chk) {
                    if (!isSending) {
                        try {
                            // platform selects the worker: "Google" uses WorkerClass, "Outlook"
                            // uses WorkerOutlookClass, and any other value uses WorkerYahooClass.
                            // Only the last two receive the OUTLOOK_* keys.
                            if (platform == "Google") {
                                val workManager = WorkManager.getInstance(this@ComposeActivity)
                                // These key names are what the workers read, so renaming one here
                                // breaks them. Attachments are not put in Data, which WorkManager
                                // caps at about 10 KB.
                                val inputData = Data.Builder()
                                    .putStringArray("TO_ADDRESS", toAddresses.toTypedArray())
                                    .putStringArray("CC_ADDRESS", ccAddresses.toTypedArray())
                                    .putStringArray("BCC_ADDRESS", bccAddresses.toTypedArray())
                                    .putString(
                                        "accountName",
                                        mCredential!!.selectedAccountName
                                    )
                                    .putString("SUBJECT", sub)
                                    .putString("MESSAGE", msg)
                                    .putString("ORIGINAL_SENDER", originalSender)
                                    .putString("ORIGINAL_SUBJECT", originalSubject)
                                    .putString("ORIGINAL_RECIPIENTS", originalRecipients)
                                    .putBoolean("IS_SENDING", isSending)
                                    .putBoolean("REPLY", isReply)
                                    .putBoolean("REPLY_ALL", isReplyAll)
                                    .putBoolean("FORWARD", isForward)
                                    .build()
                                // Clearing before addAll leaves only this message's attachments in
                                // the shared list. Whatever the last sendMail stored is what the
                                // worker sees.
                                MyApp.tempAttachList.clear()
                                MyApp.tempAttachList.addAll(attachmentList)
                                val myWorkRequest = OneTimeWorkRequestBuilder<WorkerClass>()
                                    .setInputData(inputData)
                                    .build()
                                // enqueue returns at once; the send itself happens later, outside
                                // this activity.
                                workManager.enqueue(myWorkRequest)
                            } else if (platform == "Outlook") {
                                val workManager = WorkManager.getInstance(this@ComposeActivity)
                                val inputData = Data.Builder()
                                    .putStringArray("TO_ADDRESS", toAddresses.toTypedArray())
                                    .putStringArray("CC_ADDRESS", ccAddresses.toTypedArray())
                                    .putStringArray("BCC_ADDRESS", bccAddresses.toTypedArray())
                                    .putString(
                                        "accountName",
                                        mCredential!!.selectedAccountName
                                    )
                                    .putString("SUBJECT", sub)
                                    .putString("MESSAGE", msg)
                                    .putString("ORIGINAL_SENDER", originalSender)
                                    .putString("ORIGINAL_SUBJECT", originalSubject)
                                    .putString("ORIGINAL_RECIPIENTS", originalRecipients)
                                    .putBoolean("IS_SENDING", isSending)
                                    .putBoolean("REPLY", isReply)
                                    .putBoolean("REPLY_ALL", isReplyAll)
                                    .putBoolean("FORWARD", isForward)
                                    .putString("OUTLOOK_MESSAGE_ID", outlookMessageId)
                                    .putString("OUTLOOK_CONTENT_TYPE", outlookContentType)
                                    .build()
                                MyApp.tempAttachList.clear()
                                MyApp.tempAttachList.addAll(attachmentList)
                                val myWorkRequest = OneTimeWorkRequestBuilder<WorkerOutlookClass>()
                                    .setInputData(inputData)
                                    .build()
                                workManager.enqueue(myWorkRequest)
                            } else {
                                val workManager = WorkManager.getInstance(this@ComposeActivity)
                                val inputData = Data.Builder()
                                    .putStringArray("TO_ADDRESS", toAddresses.toTypedArray())
                                    .putStringArray("CC_ADDRESS", ccAddresses.toTypedArray())
                                    .putStringArray("BCC_ADDRESS", bccAddresses.toTypedArray())
                                    .putString(
                                        "accountName",
                                        mCredential!!.selectedAccountName
                                    )
                                    .putString("SUBJECT", sub)
                                    .putString("MESSAGE", msg)
                                    .putString("ORIGINAL_SENDER", originalSender)
                                    .putString("ORIGINAL_SUBJECT", originalSubject)
                                    .putString("ORIGINAL_RECIPIENTS", originalRecipients)
                                    .putBoolean("IS_SENDING", isSending)
                                    .putBoolean("REPLY", isReply)
                                    .putBoolean("REPLY_ALL", isReplyAll)
                                    .putBoolean("FORWARD", isForward)
                                    .putString("OUTLOOK_MESSAGE_ID", outlookMessageId)
                                    .putString("OUTLOOK_CONTENT_TYPE", outlookContentType)
                                    .build()
                                MyApp.tempAttachList.clear()
                                MyApp.tempAttachList.addAll(attachmentList)
                                val myWorkRequest = OneTimeWorkRequestBuilder<WorkerYahooClass>()
                                    .setInputData(inputData)
                                    .build()
                                workManager.enqueue(myWorkRequest)
                            }
                            // The screen closes right after enqueueing, without waiting for the
                            // worker's result.
                            onBackPressed()
                        } catch (e: Exception) {
                            // A failure while building or enqueueing is only printed, and the user
                            // sees no message.
                            e.printStackTrace()
                        }
                    } else {
                        Toast.makeText(
                            this@ComposeActivity, "Sending in progress", Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(this@ComposeActivity, "Invalid email(s)", Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                Toast.makeText(this@ComposeActivity, "Empty field", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * An inner AsyncTask that sends an already built MimeMessage through mService and so holds a
     * reference to the activity. Any exception is stored in mLastError and cancel(true) is called,
     * so onCancelled runs instead of onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class SendEmailTask(var email: MimeMessage) :
        AsyncTask<Void?, Void?, com.google.api.services.gmail.model.Message>() {
        private var mLastError: Exception? = null
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg voids: Void?): com.google.api.services.gmail.model.Message? {
            isSending = true

            try {
                showSnackbar(binding.root, getString(R.string.sending))
                val message = createMessageWithEmail(email)
                // "me" is the Gmail API's alias for the authenticated account selected in
                // mCredential.
                return mService!!.users().messages().send("me", message)
                    .execute()
            } catch (e: Exception) {

                mLastError = e
                Log.e("SendEmailTask", "Error sending email : ${e.message}")
                cancel(true)
            }
            return null

        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(output: com.google.api.services.gmail.model.Message?) {

            // A non-null result means Gmail accepted the message, and the screen then closes.
            isSending = false
            if (output != null) {
                showSnackbar(binding.root, "Message sent")
                onBackPressed()
            } else {
                showSnackbar(binding.root, "An error occurred")
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onCancelled() {
            isSending = false
            // A Play services problem shows the resolution dialog, and an auth problem launches
            // the consent screen, whose result returns as REQUEST_AUTHORIZATION in
            // onActivityResult. Any other error, or none, shows a generic snackbar.
            if (mLastError != null) {
                if (mLastError is GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(
                        (mLastError as GooglePlayServicesAvailabilityIOException)
                            .connectionStatusCode
                    )
                } else if (mLastError is UserRecoverableAuthIOException) {
                    startActivityForResult(
                        (mLastError as UserRecoverableAuthIOException)
                            .intent,
                        REQUEST_AUTHORIZATION
                    )
                } else {

                    showSnackbar(binding.root, "An error occurred")
                }
            } else {

                showSnackbar(binding.root, "An error occurred")
            }
        }
    }

    /**
     * Shows the Play services resolution dialog for the given status code, tagged with
     * REQUEST_GOOGLE_PLAY_SERVICES; the !! throws if getErrorDialog returns null.
     */
    fun showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode: Int) {
        val apiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        val dialog = apiAvailability.getErrorDialog(
            this@ComposeActivity,
            connectionStatusCode,
            REQUEST_GOOGLE_PLAY_SERVICES
        )
        dialog!!.show()
    }

    /**
     * Builds a MIME message, adding To, then CC, then BCC recipients in list order;
     * InternetAddress throws AddressException on a malformed address. For a reply, reply-all or
     * forward, the subject argument is ignored and rebuilt from originalSubject, and the From
     * address is replaced by the credential's account. The empty Properties session is used only
     * to build the message; this method never sends it.
     */
    @Throws(MessagingException::class, IOException::class)
    fun createEmail(
        to: List<String>?,
        cc: List<String>?,
        bcc: List<String>?,
        from: String?,  // Add 'from' as an argument
        subject: String?,
        bodyText: String?,
        attachments: List<AttachmentModel>?
    ): MimeMessage {
        val props = Properties()
        val session = Session.getDefaultInstance(props, null)

        val email = MimeMessage(session)

        email.setFrom(InternetAddress(from))  // Use the passed 'from' email

        // Add 'To' recipients
        to?.forEach { recipient ->
            email.addRecipient(Message.RecipientType.TO, InternetAddress(recipient))
        }

        // Add 'Cc' recipients
        cc?.takeIf { it.isNotEmpty() }?.forEach { ccRecipient ->
            email.addRecipient(Message.RecipientType.CC, InternetAddress(ccRecipient))
        }

        // Add 'Bcc' recipients
        bcc?.takeIf { it.isNotEmpty() }?.forEach { bccRecipient ->
            email.addRecipient(Message.RecipientType.BCC, InternetAddress(bccRecipient))
        }

        // Handle reply, replyAll, and forward scenarios
        if (isReply || isReplyAll || isForward) {
            email.subject = when {
                isReply -> "Re: $originalSubject"
                isReplyAll -> "Re: $originalSubject"
                isForward -> "Fwd: $originalSubject"
                else -> originalSubject
            }

            val currentUserEmail = mCredential!!.selectedAccountName  // Get the logged-in email
            email.setFrom(InternetAddress(currentUserEmail))

            if (isReply || isReplyAll) {
                // Add original sender as recipient in reply/replyAll scenarios
                if (originalSender != null) {
                    email.addRecipient(Message.RecipientType.TO, InternetAddress(originalSender))
                }

                // Add original recipients in replyAll scenario
                if (isReplyAll) {
                    originalRecipients?.forEach { recipient ->
                        email.addRecipient(Message.RecipientType.TO, InternetAddress(recipient.toString()))
                    }
                }
            }
        } else {
            email.subject = subject
        }

        // Prepare the message body and attachments
        val multipart = MimeMultipart()

        // Text part (message body)
        val bodyPart = MimeBodyPart()
        // The body becomes a text/plain part placed first in the multipart, ahead of the
        // attachments.
        bodyPart.setText(bodyText)
        multipart.addBodyPart(bodyPart)

        // Attach files (if any)
        attachments?.forEach { attachment ->
            val filePart = MimeBodyPart()

            // Convert the URI into a byte array and add it as an attachment
            val inputStream = contentResolver.openInputStream(attachment.uri)
            // Each file is read fully into memory; a null stream gives a zero-byte attachment.
            val fileBytes = inputStream?.readBytes() ?: ByteArray(0)

            // Every attachment is labelled application/octet-stream whatever its picked content
            // type, and it carries the display name from the picker.
            val dataSource = ByteArrayDataSource(fileBytes, "application/octet-stream")
            filePart.dataHandler = DataHandler(dataSource)
            filePart.fileName = attachment.name

            multipart.addBodyPart(filePart)
        }

        email.setContent(multipart)

        return email
    }


    /**
     * Serialises the whole MIME message and stores it as URL-safe Base64, using - and _ in place
     * of + and / and adding no padding, in the raw field that messages.send accepts.
     */
    @Throws(MessagingException::class, IOException::class)
    fun createMessageWithEmail(email: MimeMessage): com.google.api.services.gmail.model.Message {
        val buffer = ByteArrayOutputStream()
        email.writeTo(buffer)
        val bytes = buffer.toByteArray()
        val encodedEmail: String = Base64.encodeBase64URLSafeString(bytes)
        val message = com.google.api.services.gmail.model.Message()
        message.raw = encodedEmail
        return message
    }

    private fun isValidEmail(email: String): Boolean {
        val emailPattern =
            Pattern.compile("^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$")
        return emailPattern.matcher(email).matches()
    }

    fun showSnackbar(view: View?, message: String?) {
        // The !! operators throw NullPointerException on a null view or message.
        Snackbar.make(view!!, message!!, Snackbar.LENGTH_LONG).show()
    }


    /**
     * The token callbacks only log; sendMail reads the tokens directly from each field when
     * sending.
     */
    override fun onTokenAdded(token: Person?) {
        Log.d("Main", "A Token added")
    }

    override fun onTokenRemoved(token: Person?) {
        Log.d("Main", "A Token removed")
    }

    override fun onTokenIgnored(token: Person?) {
        Log.d("Main", "A Token ignored")
    }


}
