/*
 * Lets a user add a mail account by choosing a provider from a four-row list, then running that
 * provider's sign-in. The adapter calls back into this activity through three interfaces.
 * getAccountNames starts the Gmail flow, yahooClick starts the Yahoo flow, and outlookClick starts
 * the Microsoft flow. The Gmail flow checks Play services, then the GET_ACCOUNTS permission, then
 * opens the account picker; onActivityResult records the chosen account, makes one Gmail call to
 * confirm access and opens InboxActivity. The Yahoo flow checks the credentials with a direct IMAP
 * connection, stores them in SharePref and opens the inbox; both flows also add the address to the
 * shared MAIL_LIST.
 */
package com.cyberia.ui.activities

import android.Manifest
import android.accounts.AccountManager
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.webkit.WebView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.cyberia.IntroModel
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.adapters.AddMailAdapter
import com.cyberia.databinding.ActivityAddAccountBinding
import com.cyberia.interfaces.ChooseAccountInterface
import com.cyberia.interfaces.MicrosoftClick
import com.cyberia.interfaces.YahooClick
import com.cyberia.msoft.AuthenticationManager
import com.cyberia.msoft.viewmodel.MSViewModel
import com.cyberia.utils.MAIL_LIST
import com.cyberia.utils.REQUEST_ACCOUNT_PICKER
import com.cyberia.utils.REQUEST_AUTHORIZATION
import com.cyberia.utils.REQUEST_GOOGLE_PLAY_SERVICES
import com.cyberia.utils.REQUEST_PERMISSION_GET_ACCOUNTS
import com.cyberia.utils.SharePref
import com.cyberia.yahoo.model.YahooAccountModel
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.gmail.Gmail
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.AndroidEntryPoint
import java.util.Properties
import javax.mail.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthorizationService
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Passes itself to the adapter as all three provider callbacks, so a row tap always lands in one
 * of getAccountNames, yahooClick or outlookClick.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class AddAccountActivity : Hilt_AddAccountActivity(), ChooseAccountInterface, YahooClick,
    MicrosoftClick {
    private var webView: WebView? = null
    /**
     * Inflated on first access, which is the setContentView call in onCreate, so every later use
     * gets the same view tree.
     */
    private val binding: ActivityAddAccountBinding by lazy {
        ActivityAddAccountBinding.inflate(
            layoutInflater
        )
    }
    /**
     * The provider rows, filled once by addData and handed to the adapter as the same list
     * instance.
     */
    private val list: ArrayList<IntroModel> = arrayListOf()
    private lateinit var adapter: AddMailAdapter
    /**
     * Built by initData; every Gmail step (picker intent, selected account, Gmail client) reads it
     * after onCreate has finished.
     */
    private lateinit var mCredential: GoogleAccountCredential
    private lateinit var authService: AuthorizationService
    private lateinit var fAuth: FirebaseAuth
    /**
     * Cleared and rebuilt for each picked account, so a client never carries an earlier account's
     * credential.
     */
    private var mService: Gmail? = null
    private lateinit var authManager: AuthenticationManager
    /**
     * Replaced by each progressDialog call; dismissDialog only ever closes the most recent one.
     */
    lateinit var dialog: Dialog
    val viewModel: MSViewModel by viewModels()

    /**
     * Both init steps run on the main thread before any row can be tapped, so the lateinit fields
     * are set before any callback reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initUI()
        initData()
    }

    private fun initMicrosoft() {
        // The adapter is handed to the authentication manager along with the interactive token
        // request.
        authManager.acquireTokenInteractively(adapter)
    }

    private fun initData() {
        mCredential =
            GoogleAccountCredential.usingOAuth2(applicationContext, listOf(*MyApp.SCOPES))
                .setBackOff(ExponentialBackOff())
    }

    /**
     * addData must run before the adapter is built, because the adapter receives the list as it is
     * at that moment.
     */
    private fun initUI() {
        addData()
        authService = AuthorizationService(this)
        authManager = AuthenticationManager(this)
        fAuth = FirebaseAuth.getInstance()
        binding.apply {
            include.tvTitle.text = "Add Accounts"
            adapter = AddMailAdapter(this@AddAccountActivity, list, this@AddAccountActivity,this@AddAccountActivity,this@AddAccountActivity)
            rvView.adapter = adapter
            include.ivBack.setOnClickListener { finish() }
        }
    }

    private fun addData() {
        // Row order on screen is Gmail, Yahoo, Outlook/Hotmail, Office365; each row's third field
        // is empty.
        list.add(IntroModel(R.drawable.ic_google_logo, "Gmail", ""))
        list.add(IntroModel(R.drawable.ic_yahoo, "Yahoo Mail", ""))
        list.add(IntroModel(R.drawable.ic_outlook, "Outlook / Hotmail", ""))
        list.add(IntroModel(R.drawable.ic_office, "Office365", ""))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatches on the request code that chooseAccount, the Gmail authorization step and the
        // Play services dialog each passed out.
        when (requestCode) {
            // A picker result counts only when it is OK and carries extras; a cancelled picker
            // leaves every stored value as it was.
            REQUEST_ACCOUNT_PICKER -> if (resultCode == RESULT_OK && data != null && data.extras != null) {
                val accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                if (accountName != null) {
                    SharePref.saveString(this, "accountName", accountName)
                    // The name is read back from preferences, and the read-back value is what the
                    // credential and MAIL_LIST use.
                    val email = SharePref.readString(this, "accountName", "")
                    if (email != "") {
                        mCredential.setSelectedAccountName(email)
                        val existingListJson = SharePref.readString(this, MAIL_LIST, "")
                        // This is a substring test on the stored JSON text, so the address is
                        // appended only when its text does not already appear anywhere in it.
                        if (!existingListJson.contains(email)) {
                            val typeToken = object : TypeToken<MutableList<String>>() {}.type
                            val existingList = Gson().fromJson<MutableList<String>>(existingListJson,typeToken) ?: mutableListOf()
                            existingList.add(email)
                            val updatedListJson = Gson().toJson(existingList)
                            SharePref.saveString(this@AddAccountActivity, MAIL_LIST, updatedListJson)
                        }
                    }
                    // Empties every shared folder cache in MyApp so the inbox starts without
                    // messages loaded for a previous account.
                    MyApp.inboxList.clear()
                    MyApp.unreadList.clear()
                    MyApp.attachmentList.clear()
                    MyApp.flaggedList.clear()
                    MyApp.draftsList.clear()
                    MyApp.sentList.clear()
                    MyApp.allMailList.clear()
                    MyApp.trashList.clear()
                    MyApp.spamList.clear()
                    MyApp.starredList.clear()
                    // Marks Google as the active platform; the Yahoo flow writes "Yahoo" to the
                    // same key.
                    SharePref.saveString(this@AddAccountActivity,"PLATFORM","Google")
                    mService = null
                    val accountName1 = SharePref.readString(this, "accountName", "")
                    if (accountName1 != "") {
                        mCredential.setSelectedAccountName(accountName1)
                        val transport = AndroidHttp.newCompatibleTransport()
                        val jsonFactory: JsonFactory = JacksonFactory.getDefaultInstance()
                        // The Gmail client signs its requests with mCredential, which now holds
                        // the selected account name.
                        mService = Gmail.Builder(transport, jsonFactory, mCredential)
                            .setApplicationName(getString(R.string.app_name))
                            .build()
                        // The Gmail request blocks, so it runs on the IO dispatcher; dialog and
                        // navigation work switch to Main.
                        val mainScope = CoroutineScope(Dispatchers.IO)
                        mainScope.launch {
                            try {
                                withContext(Dispatchers.Main) {
                                    progressDialog()
                                }
                                // The returned message list is not used; a request that completes
                                // without throwing is what lets the flow go on to InboxActivity.
                                mService!!.users()
                                    .messages()
                                    .list("me")
                                    .execute()
                                withContext(Dispatchers.Main) {
                                    dismissDialog()
                                    val intent = Intent(this@AddAccountActivity, InboxActivity::class.java)
                                    startActivity(intent)
                                }
                            } catch (e: UserRecoverableAuthIOException) {
                                dismissDialog()
                                Log.e("TAG", "onActivityResult: " + e.message)
                                startActivityForResult(e.intent, REQUEST_AUTHORIZATION)
                            } catch (e: java.lang.Exception) {
                                dismissDialog()
                                Log.e("TAG", "onActivityResult: " + e.message)
                            }
                        }
                    }
                }
            }

            // After consent is granted the inbox opens straight away, without repeating the test
            // request; a refusal only shows a dismissible notice.
            REQUEST_AUTHORIZATION -> if (resultCode == RESULT_OK) {
                startActivity(Intent(this@AddAccountActivity, InboxActivity::class.java))
            } else {
                val builder = AlertDialog.Builder(this@AddAccountActivity)
                builder.setMessage("App required auth")
                builder.setPositiveButton(getString(android.R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                val dialog = builder.create()
                dialog.show()
            }

            // If Play services was not fixed, the dialog's button closes the whole task through
            // finishAffinity; if it was fixed, the flow resumes at the account picker.
            REQUEST_GOOGLE_PLAY_SERVICES -> if (resultCode != RESULT_OK) {
                val alert = MaterialAlertDialogBuilder(this)
                    .setMessage(R.string.this_app_requires_google_play_services)
                    .setPositiveButton(android.R.string.cancel) { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                        finishAffinity()
                    }
                    .create()
                alert.show()
            } else {
                chooseAccount()
            }
        }
    }

    /**
     * The annotation makes EasyPermissions call this method again once GET_ACCOUNTS is granted;
     * this depends on the forwarding in onRequestPermissionsResult.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private fun chooseAccount() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            // The picker's result returns to onActivityResult under REQUEST_ACCOUNT_PICKER.
            startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER)
        } else {
            EasyPermissions.requestPermissions(
                this,
                "This app needs to access your Google account (via Contacts)",
                REQUEST_PERMISSION_GET_ACCOUNTS,
                Manifest.permission.GET_ACCOUNTS
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result here is what lets EasyPermissions fire the @AfterPermissionGranted
        // method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        if (requestCode == REQUEST_PERMISSION_GET_ACCOUNTS) {
            EasyPermissions.permissionPermanentlyDenied(
                this,
                Manifest.permission.GET_ACCOUNTS
            )
        }
    }

    /**
     * The OK button leads to the system settings screen for this app, through openAppSettings.
     */
    private fun showPermissionSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Permission Required")
        builder.setMessage("This app needs to access your Google account. Please go to app settings to grant the required permission.")
        builder.setPositiveButton("OK") { _, _ ->
            openAppSettings()
        }
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package: URI built from this app's package name makes the settings screen open on this
        // app's own details page.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    private fun isGooglePlayServicesAvailable(): Boolean {
        val connectionStatusCode =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        // Only SUCCESS counts as available; every other status code sends getAccountNames to
        // acquireGooglePlayServices.
        return connectionStatusCode == ConnectionResult.SUCCESS
    }

    private fun acquireGooglePlayServices() {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this)
        // Only errors the user can resolve get a dialog; for any other status nothing is shown and
        // the Gmail flow stops here.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode)
        }
    }

    private fun showGooglePlayServicesAvailabilityErrorDialog(
        connectionStatusCode: Int
    ) {
        val apiAvailability = GoogleApiAvailability.getInstance()
        // Whatever the user does in this system dialog comes back to onActivityResult as
        // REQUEST_GOOGLE_PLAY_SERVICES.
        val dialog = apiAvailability.getErrorDialog(
            this@AddAccountActivity,
            connectionStatusCode,
            REQUEST_GOOGLE_PLAY_SERVICES
        )
        dialog!!.show()
    }

    /**
     * Called by the adapter for the Gmail row; Play services must be usable before the account
     * picker can be opened.
     */
    override fun getAccountNames() {
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices()
        } else {
            chooseAccount()
        }
    }

    /**
     * Runs on the IO coroutine started by yahooClick, because connect blocks on the network; UI
     * calls are posted to Main.
     */
    private fun initYahooLogin(email: String, password: String) {
        CoroutineScope(Dispatchers.Main).launch {
            progressDialog()
        }
        val properties = Properties()
        // IMAP over SSL against Yahoo's host on port 993; the host is passed again to connect.
        properties["mail.store.protocol"] = "imaps"
        properties["mail.imaps.host"] ="imap.mail.yahoo.com"
        properties["mail.imaps.port"] = "993"
        try {
            // No authenticator is set, so the address and password passed to connect are the only
            // credentials.
            val session = Session.getInstance(properties, null)
            val store = session.getStore("imaps")
            store.connect("imap.mail.yahoo.com",email, password)
            if (store.isConnected) {
                val list: MutableList<YahooAccountModel> = arrayListOf()
                // ALL_ACCOUNT_YAHOO holds a JSON array of YahooAccountModel entries, one per saved
                // Yahoo address.
                val existingListJson = SharePref.readString(this, "ALL_ACCOUNT_YAHOO", "")
                val typeToken = object : TypeToken<List<YahooAccountModel>>() {}.type
                if (existingListJson.isNotEmpty()) {
                    val existingList = Gson().fromJson<MutableList<YahooAccountModel>>(existingListJson, typeToken)
                    // The account goes in once, with this password, in place of a saved entry for
                    // the same address.
                    list.add(YahooAccountModel(email,password))
                    // With saved [ann, bob], signing in as bob gives [bob, ann]: the new entry
                    // comes first, then the others in their saved order.
                    existingList.forEach {
                        if (email != it.email) {
                            list.add(it)
                        }
                    }
                }else {
                    list.add(YahooAccountModel(email,password))
                }
                val listFinal = Gson().toJson(list)
                SharePref.saveString(this@AddAccountActivity, "ALL_ACCOUNT_YAHOO", listFinal)
                // The TEMP_YAHOO keys and accountName hold the account currently signed in, and
                // each Yahoo sign-in overwrites them.
                SharePref.saveString(this@AddAccountActivity,"TEMP_YAHOO_MAIL",email)
                SharePref.saveString(this@AddAccountActivity,"TEMP_YAHOO_PASSWORD",password)
                SharePref.saveString(this@AddAccountActivity,"accountName",email)
                SharePref.saveString(this@AddAccountActivity,"PLATFORM","Yahoo")
                // Reads back the address just saved and adds it to MAIL_LIST with the same
                // substring test and empty-string handling as the Gmail path.
                val email = SharePref.readString(this, "accountName", "")
                if (email != "") {
                    val existingListJson = SharePref.readString(this, MAIL_LIST, "")
                    if (!existingListJson.contains(email)) {
                        val typeToken = object : TypeToken<MutableList<String>>() {}.type
                        val existingList = Gson().fromJson<MutableList<String>>(existingListJson,typeToken) ?: mutableListOf()
                        existingList.add(email)
                        val updatedListJson = Gson().toJson(existingList)
                        SharePref.saveString(this@AddAccountActivity,MAIL_LIST, updatedListJson)
                    }
                }
            }
            // The connection only confirms the credentials and is closed before leaving; unlike
            // the Gmail path, this activity finishes after opening the inbox.
            store.close()
            CoroutineScope(Dispatchers.Main).launch {
                dismissDialog()
            }
            val intent = Intent(this@AddAccountActivity, InboxActivity::class.java)
            startActivity(intent)
            finish()
        }catch (e: Exception) {
            Log.e("TAG", "initYahooLogin: " + e.message, )
            CoroutineScope(Dispatchers.Main).launch {
                dismissDialog()
            }
        }
    }

    /**
     * Each call builds a new dialog that cannot be cancelled, by tapping outside or by back, so
     * the user cannot interrupt a sign-in in progress.
     */
    internal fun progressDialog() {
        dialog = Dialog(this)
        dialog.setContentView(R.layout.loading_dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val window = dialog.window
        if (window != null) {
            // A transparent window background leaves only the loading layout visible.
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.show()
    }

    internal fun dismissDialog() {
        // Guards against a dismiss before any dialog has been created and against closing one that
        // is already hidden.
        if (::dialog.isInitialized) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    override fun yahooClick(email : String,password : String) {
        // Moves the blocking IMAP sign-in off the main thread.
        val mainScope = CoroutineScope(Dispatchers.IO)
        mainScope.launch {
            initYahooLogin(email,password)
        }
    }

    override fun outlookClick() {
        initMicrosoft()
    }

}
