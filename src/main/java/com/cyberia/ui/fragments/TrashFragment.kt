/*
 * Shows a pageable, refreshable list of Gmail messages for the label in MyApp.label, seeded from
 * the shared MyApp.trashList cache, and applies label changes, deletion and archiving through the
 * Gmail API. On first view creation, initUI builds the adapter and a Gmail client for the account
 * name stored in SharePref, wires the refresh, scroll and swipe handlers, then starts the first
 * page. Fetches run through getEmailsByLabel, which keeps one loading Job at a time. handleResult
 * merges each page into messageList, the view model and the shared cache, and handleException
 * recovers from Play Services and authorization errors. Each label action sends its request on
 * Dispatchers.IO and then updates the UI on Dispatchers.Main.
 */
package com.cyberia.ui.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.adapters.MessageAdapter
import com.cyberia.database.Message
import com.cyberia.databinding.FragmentInboxBinding
import com.cyberia.interfaces.AdapterRefreshListener
import com.cyberia.interfaces.ChangeLabels
import com.cyberia.interfaces.MailSelection
import com.cyberia.interfaces.MoveToStarredMessage
import com.cyberia.interfaces.SearchListener
import com.cyberia.models.IdWithPosition
import com.cyberia.ui.activities.ComposeActivity
import com.cyberia.ui.activities.ExistingMailActivity
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.utils.REQUEST_AUTHORIZATION
import com.cyberia.utils.REQUEST_GOOGLE_PLAY_SERVICES
import com.cyberia.utils.SharePref
import com.cyberia.utils.Util
import com.cyberia.viewmodels.InboxViewModel
import com.google.android.gms.common.GoogleApiAvailability
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.ModifyMessageRequest
import dagger.hilt.android.AndroidEntryPoint
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.EasyPermissions

@AndroidEntryPoint(Fragment::class)
class TrashFragment : Hilt_TrashFragment(), ChangeLabels, SearchListener,
    MoveToStarredMessage, MailSelection, AdapterRefreshListener {

    /**
     * The binding is inflated once per fragment instance, so every onCreateView call returns the
     * same root view.
     */
    internal val binding: FragmentInboxBinding by lazy {
        FragmentInboxBinding.inflate(layoutInflater)
    }

    /**
     * Set in onAttach, which runs before onCreateView, so initUI and the swipe callback can use
     * it.
     */
    internal lateinit var activityContext: Context
    /**
     * Initialized only in initUI, so getEmailsByLabel, which cancels it, must not be called before
     * initUI.
     */
    private lateinit var job: Job
    lateinit var messageAdapter: MessageAdapter
    /**
     * The adapter is built over this list instance, and handleResult adds to and clears it in
     * place.
     */
    var messageList: ArrayList<Message> = arrayListOf()
    private val viewModel: InboxViewModel by viewModels()

    /**
     * Reset to null before a first page or a refresh, so paging starts again from the beginning.
     */
    var pageToken: String? = null
    var mService: Gmail? = null
    private var mCredential: GoogleAccountCredential? = null

    /**
     * Set before a scroll-triggered load and cleared by handleResult or handleException. This
     * keeps a second page request from starting and blocks the authorization retry while a load is
     * running.
     */
    var isFetching: Boolean = false
    private var accountName = ""
    /**
     * Tells handleResult to insert new messages at the top instead of appending them.
     */
    var fromRefresh: Boolean = false
    /**
     * Gates scroll paging. loadFirstPage sets it back to true.
     */
    var needMore: Boolean = true
    var isDataAvailable: Boolean = false
    /**
     * Holds the latest selection reported by the adapter through mailSelected.
     */
    private var selectedMails: ArrayList<IdWithPosition> = arrayListOf()
    /**
     * Reset to zero at the start of every fetch.
     */
    var itemCount = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // MyApp.trashList is refilled by handleResult, so a recreated view first shows the last
        // fetched list.
        reloadFragment(MyApp.trashList)
        return binding.root
    }

    private fun reloadFragment(cachedList: ArrayList<Message>) {
        Log.e("TAG", "reloadFragment: ${MyApp.label}")
        try {
            // The adapter is only initialized by initUI, so the first view creation always takes
            // the initUI branch even if the cache is filled. A later one with an empty cache keeps
            // the list and its listeners and only fetches again.
            if (cachedList.isNotEmpty() && ::messageAdapter.isInitialized) {
                messageList.clear()
                messageList.addAll(cachedList)
                Log.e("CHECK", "reloadFragment: $messageList")
                messageAdapter.notifyDataSetChanged()
                // Registers an observer each time the cached branch runs. Because it is tied to
                // viewLifecycleOwner, it is removed when the view is destroyed.
                loadData()
            } else if (::messageAdapter.isInitialized) {
                loadFirstPage()
            } else {
                initUI()
            }
        } catch (e: Exception) {
            // Any failure during setup is only logged, so the fragment can show an empty list with
            // no error to the user.
            Log.e("TAG", "reloadFragment: ${e.message}")
        }
    }

    private fun loadData() {
        // Observing with viewLifecycleOwner means updates stop after the view is destroyed, even
        // though the fragment may live on.
        viewModel.mailData.observe(viewLifecycleOwner) {
            // Replaces the list reference with the one the view model holds, which handleResult
            // feeds through updateMailData.
            messageList = it
            binding.rvView.adapter?.notifyDataSetChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityContext = context
    }

    private fun initUI() {
        // The fragment itself is passed as two of the listener arguments, so adapter callbacks
        // come back to the overrides at the end of this class.
        messageAdapter = MessageAdapter(
            activityContext, messageList, this, this, false, "fragTrash"
        )
        binding.rvView.adapter = messageAdapter

        job = Job()

        // The credential asks for MyApp.SCOPES and retries token requests with exponential
        // backoff.
        mCredential = GoogleAccountCredential.usingOAuth2(
            activityContext,
            MyApp.SCOPES.toMutableList()
        ).setBackOff(ExponentialBackOff())
        mService = null

        // An empty stored account name opens ExistingMailActivity and finishes the host activity.
        // The rest of initUI still runs in this call, with mService left null.
        accountName = SharePref.readString(activityContext, "accountName", "")
        if (accountName != "") {
            mCredential!!.selectedAccountName = accountName
            // The Gmail client uses the Android-compatible HTTP transport and Jackson for JSON,
            // and sends the app_name string as its application name.
            val transport: HttpTransport = AndroidHttp.newCompatibleTransport()
            val jsonFactory: JsonFactory = JacksonFactory.getDefaultInstance()
            mService = Gmail.Builder(transport, jsonFactory, mCredential).setApplicationName(
                getString(
                    R.string.app_name
                )
            ).build()
        } else {
            startActivity(Intent(activityContext, ExistingMailActivity::class.java))
            requireActivity().finish()
        }

        // initViews must run before loadFirstPage, because it installs the layout manager and the
        // scroll listener that the list needs. The swipe handler is attached last.
        initViews()
        loadFirstPage()
        setUpSwipeActions()
    }

    /**
     * Adds the IMPORTANT label for the authenticated user ("me"), then runs MarkImportantAction on
     * the main thread. When mService is null, no request is sent, but the action still runs.
     * GoogleJsonResponseException is an IOException, so API errors are caught here too.
     */
    fun markAsImportant(messageId: String, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().setAddLabelIds(
                    listOf("IMPORTANT")
                )
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)
                    ?.execute()

                withContext(Dispatchers.Main) {
                    MarkImportantAction(this@TrashFragment, messageId, size).invoke()
                }

            } catch (e: IOException) {
                Log.e("TAG", "Error marking as important: ${e.message}")
            }
        }
    }

    /**
     * Same flow as markAsImportant, with the SPAM label and MarkSpamAction. The pos argument is
     * not passed on.
     */
    fun markAsSpam(messageId: String, pos: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().setAddLabelIds(
                    listOf("SPAM")
                )
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)
                    ?.execute()

                withContext(Dispatchers.Main) {
                    MarkSpamAction(this@TrashFragment, messageId).invoke()
                }

            } catch (e: IOException) {
                Log.e("TAG", "Error marking as spam: ${e.message}")
            }
        }
    }

    /**
     * Adds the label id "PINNED" and then runs MarkPinnedAction on the main thread. Only
     * IOException is caught.
     */
    fun markAsPinned(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().setAddLabelIds(
                    listOf("PINNED")
                )
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)
                    ?.execute()
                withContext(Dispatchers.Main) {
                    MarkPinnedAction(this@TrashFragment).invoke()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as pinned: ${e.message}")
            }
        }
    }

    /** Deletes a message */
    fun deleteMessage(messageId: String) {
        // The row is removed on the main thread at once, while the server call runs in a separate
        // IO coroutine. The two are not ordered against each other.
        CoroutineScope(Dispatchers.Main).launch {
            val index = messageAdapter.knowId(messageId)
            messageAdapter.removeAt(index)
            // Discards cached row views before the removal is announced, so rows that are shown
            // again are rebound rather than reused.
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(index)
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The Gmail API delete call removes the message permanently, not by moving it to
                // trash.
                mService?.users()?.messages()?.delete("me", messageId)?.execute()
            } catch (e: GoogleJsonResponseException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    // the launch above has most often removed the row already
                    val index = messageAdapter.knowId(messageId).takeIf { it != -1 } ?: return@launch
                    messageAdapter.removeAt(index)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(index)
                }
            } catch (e: Exception) {
                // Other failures are only logged, so the row stays removed from the list.
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }

    /** Blocks an email by moving it to spam and out of the inbox */
    fun blockEmail(messageId: String) {
        // Unlike delete and archive, this leaves the row in place until the server accepts the
        // change, and only then calls removeBlockedMessage on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().setAddLabelIds(listOf("SPAM"))
                    .setRemoveLabelIds(listOf("INBOX"))
                mService?.users()?.messages()
                    ?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    removeBlockedMessage(messageId)
                }

            } catch (e: IOException) {
                Log.e("TAG", "Error blocking email: ${e.message}")
            }
        }
    }

    fun moveToUnread(messageId: String, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().setAddLabelIds(listOf("UNREAD"))
                mService?.users()?.messages()
                    ?.modify("me", messageId, modifyRequest)?.execute()

                // The shared unread counter goes up once per call, after the request returns
                // without an exception and before the UI action runs.
                MyApp.unReadCount++
                withContext(Dispatchers.Main) {
                    MoveToUnreadAction(this@TrashFragment, messageId, size).invoke()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error moving to unread: ${e.message}")
            }
        }
    }

    /**
     * Reached through move from the star callback. After the STARRED label is added,
     * updateStarredMessage runs on the main thread.
     */
    private fun starMessage(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest =
                    ModifyMessageRequest().setAddLabelIds(listOf("STARRED"))
                val message =
                    mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    updateStarredMessage(messageId)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error starring message: ${e.message}")
            }
        }
    }

    /** Archives a message by removing the INBOX label */
    fun archiveMessage(messageId: String) {
        // As in deleteMessage, the row is removed before the server answers.
        CoroutineScope(Dispatchers.Main).launch {
            val index = messageAdapter.knowId(messageId)
            messageAdapter.removeAt(index)
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(index)
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest =
                    ModifyMessageRequest().setAddLabelIds(null).setRemoveLabelIds(listOf("INBOX"))
                val message =
                    mService?.users()?.messages()?.modify("me", messageId, modifyRequest)
                        ?.execute()
            } catch (e: IOException) {
                // On an IOException, the row is still taken out if it is present. It is not
                // restored.
                CoroutineScope(Dispatchers.Main).launch {
                    // the launch above has most often removed the row already
                    val index = messageAdapter.knowId(messageId).takeIf { it != -1 } ?: return@launch
                    messageAdapter.removeAt(index)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(index)
                }
            }
        }
    }

    /**
     * Reached through remove. It takes off the STARRED label, then calls updateUnstarredMessage on
     * the main thread.
     */
    private fun unStarMessage(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().setRemoveLabelIds(listOf("STARRED"))
                val message =
                    mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    updateUnstarredMessage(messageId)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error un-starring message: ${e.message}")
            }
        }
    }

    fun markAllMail(checked: Boolean) {
        with(binding) {
            // Selection state lives in the adapter, so this only forwards the flag.
            messageAdapter.markAll(checked)
        }
    }

    private fun setUpSwipeActions() {
        // Drag flags of 0 turn off reordering, while both horizontal swipe directions are enabled.
        // Icons and backgrounds are created once and reused for every frame.
        val itemTouchHelperCallback =
            object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
                private val deleteIcon = ContextCompat.getDrawable(activityContext, R.drawable.ic_delete)
                private val archiveIcon = ContextCompat.getDrawable(activityContext, R.drawable.ic_archieve)
                private val deleteBackground = ColorDrawable(Color.RED)
                private val archiveBackground = ColorDrawable(Color.BLUE)

                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean = false

                override fun getMovementFlags(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
                ): Int {
                    // The loader row at the end of the list returns no flags, so it cannot be
                    // swiped.
                    return if (viewHolder is MessageAdapter.LoaderViewData) {
                        0 // Disable swipe for LoaderViewData
                    } else {
                        super.getMovementFlags(recyclerView, viewHolder)
                    }
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // Reads the message from the adapter's own list at the swiped position, then
                    // hands it and the direction to applySwipe on an IO coroutine.
                    val position = viewHolder.adapterPosition
                    val message = messageAdapter.list[position]
                    Log.e("TAG", "onSwiped: ${message.id}")
                    CoroutineScope(Dispatchers.IO).launch {
                        applySwipe(direction, message)
                    }
                }

                override fun onChildDraw(
                    c: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean
                ) {
                    // ItemTouchHelper calls this from its decoration's onDraw, which runs before
                    // the rows are drawn. So the background and icon painted below sit under the
                    // sliding row and show in the gap it leaves.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

                    val itemView = viewHolder.itemView
                    if (viewHolder is MessageAdapter.LoaderViewData) return

                    // Calculate icon size (35% of item height)
                    val iconMarginPx = 25
                    // Example: for a row 200 px tall, iconSize is 70 and the icon sits 25 px in
                    // from the revealed edge.
                    val iconSize = (itemView.height * 0.35).toInt()

                    // Set background bounds based on swipe direction
                    if (dX > 0) {
                        // Swiping right for delete
                        deleteBackground.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt() + 20, itemView.bottom)

                        // Set delete icon
                        deleteIcon?.apply {
                            // The icon is centered vertically. For a 200 px row, (200 − 70) / 2 =
                            // 65, so it spans top + 65 to bottom − 65, and horizontally from left
                            // + 25 to left + 95.
                            val top = itemView.top + (itemView.height - iconSize) / 2
                            setBounds(
                                itemView.left + iconMarginPx,
                                top,
                                itemView.left + iconMarginPx + iconSize,
                                itemView.bottom - (itemView.height - iconSize) / 2
                            )
                            setTint(ContextCompat.getColor(activityContext, R.color.white))
                            setTintMode(PorterDuff.Mode.SRC_IN)
                        }
                    } else if (dX < 0) {
                        // Swiping left for archive
                        archiveBackground.setBounds(itemView.right + dX.toInt() - 20, itemView.top, itemView.right, itemView.bottom)

                        // Set archive icon
                        archiveIcon?.apply {
                            val top = itemView.top + (itemView.height - iconSize) / 2
                            // Mirrors the right-swipe icon. For a 70 px icon, it spans right − 95
                            // to right − 25.
                            setBounds(
                                itemView.right - iconMarginPx - iconSize,
                                top,
                                itemView.right - iconMarginPx,
                                itemView.bottom - (itemView.height - iconSize) / 2
                            )
                            setTint(ContextCompat.getColor(activityContext, R.color.white))
                            setTintMode(PorterDuff.Mode.SRC_IN)
                        }
                    }

                    // Draw background
                    if (dX > 0) {
                        // The bounds were set above for the same sign of dX. At dX == 0, nothing
                        // extra is drawn.
                        deleteBackground.draw(c)
                    } else if (dX < 0) {
                        archiveBackground.draw(c)
                    }

                    // Draw icon
                    if (dX > 0) {
                        deleteIcon?.draw(c)
                    } else if (dX < 0) {
                        archiveIcon?.draw(c)
                    }
                }
            }

        ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(binding.rvView)
    }


    private fun initViews() {
        binding.refreshMessages.setColorSchemeResources(R.color.main_color)
        binding.refreshMessages.setOnRefreshListener {
            // Clearing pageToken makes the reload start from the first page.
            pageToken = null
            binding.refreshMessages.isRefreshing = true
            if (Util().isInternetAvailable(activityContext, true)) {
                fromRefresh = true
                CoroutineScope(Dispatchers.IO).launch {
                    // ReloadLabelAction runs off the main thread. The spinner stays on until
                    // handleResult or handleException turns it off.
                    ReloadLabelAction(this@TrashFragment).invoke()
                }
            } else {
                Log.e("TAG", "loadFirstPage: Internet not available")
                // When offline, the spinner is stopped at once, since no request will clear it.
                binding.refreshMessages.isRefreshing = false
            }
        }

        // The same manager is captured by the scroll listener below to find the last visible
        // position.
        val manager = LinearLayoutManager(activityContext)
        binding.rvView.layoutManager = manager
        binding.rvView.itemAnimator = DefaultItemAnimator()
        binding.rvView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Load the next page once the last item becomes visible
                if (dy > 0 && !isFetching && needMore &&
                    manager.findLastVisibleItemPosition() >= messageList.size - 1
                ) {
                    // Example: with 20 messages, a downward scroll that shows position 19 triggers
                    // a load. Setting isFetching first stops the next scroll events from starting
                    // another load.
                    isFetching = true
                    fromRefresh = false
                    messageAdapter.setLoading(true)
                    // Called with clear = false, so the page is appended below the current rows.
                    getEmailsByLabel(MyApp.label, false)
                }
            }
        })

        // Rebinds the whole list once the layout manager is in place.
        messageAdapter.notifyDataSetChanged()
        binding.btnCompose.setOnClickListener {
            startActivity(Intent(activityContext, ComposeActivity::class.java))
        }
    }

    private fun loadFirstPage() {
        try {
            // Re-enables paging from the first page, which may have been turned off after a last
            // page; the results are appended in order.
            needMore = true
            pageToken = null
            fromRefresh = false
            if (Util().isInternetAvailable(activityContext, true)) {
                // Passes clear = true, so handleResult replaces the list with this page.
                CoroutineScope(Dispatchers.IO).launch { getEmailsByLabel(MyApp.label, true) }
            } else {
                // When offline, nothing is fetched and no state besides the reset flags changes.
                Log.e("TAG", "loadFirstPage: Internet not available")
            }
        } catch (e: Exception) {
            Log.e("TAG", "loadFirstPage: ${e.message}")
        }
    }

    /**
     * The dialog result returns to the activity under REQUEST_GOOGLE_PLAY_SERVICES. The !! assumes
     * the status code has a dialog.
     */
    private fun showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode: Int) {
        val apiAvailability = GoogleApiAvailability.getInstance()
        // Request code REQUEST_GOOGLE_PLAY_SERVICES is passed to the dialog for its result.
        val dialog: Dialog =
            apiAvailability.getErrorDialog(
                requireActivity(),
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES
            )!!
        dialog.show()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so EasyPermissions can dispatch it to this fragment's permission
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only REQUEST_AUTHORIZATION is handled. Other request codes are ignored.
        when (requestCode) {
            REQUEST_AUTHORIZATION -> if (resultCode == Activity.RESULT_OK) {
                // After access is granted, the first page is reloaded, unless a fetch is already
                // running or the device is offline.
                if (!isFetching && Util().isInternetAvailable(activityContext, true)) {
                    loadFirstPage()
                }
            } else {
                val builder = AlertDialog.Builder(activityContext)
                builder.setMessage("App required auth")
                builder.setPositiveButton(getString(android.R.string.cancel), DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    // The dialog's only button closes the whole task, so refusing authorization
                    // exits the app.
                    ActivityCompat.finishAffinity(requireActivity())
                })
                val dial: Dialog = builder.create()
                dial.show()
            }
        }
    }

    internal fun getEmailsByLabel(label: String, clear: Boolean) {
        // Cancelling the previous job first keeps at most one loadEmailsByLabel coroutine active,
        // and the new one replaces it in job.
        itemCount = 0
        job.cancel()
        job = CoroutineScope(Dispatchers.IO).launch { loadEmailsByLabel(label, clear) }
    }

    internal fun handleResult(output: List<Message>, clear: Boolean) {
        // Touches views and the adapter, so it must run on the main thread.
        binding.ivNoData.visibility = View.GONE
        binding.rvView.visibility = View.VISIBLE
        isFetching = false

        if (output.isNotEmpty()) {
            val adapter = binding.rvView.adapter
            // A clearing load drops all shown messages and hides the loader row before the new
            // ones are added.
            if (clear) {
                messageList.clear()
                messageAdapter.setLoading(false)
            }

            // A refresh's new messages go above the shown ones, newest first, as the server lists
            // them.
            var top = 0
            for (item in output) {
                // Messages whose messageId is already listed are skipped, so a page that overlaps
                // the current rows adds no duplicates.
                val alreadyExists = messageList.any { it.messageId == item.messageId }
                if (!alreadyExists) {
                    if (fromRefresh) {
                        if (!clear) {
                            messageList.add(top, item)
                            // top increases after each insert, so output [A, B] ends up at
                            // positions 0 and 1 in server order.
                            adapter?.notifyItemInserted(top++)
                            binding.rvView.scrollToPosition(0)
                        }
                    } else {
                        messageList.add(item)
                        if (!clear && adapter != null) {
                            // During a clearing load, no per-item notification is sent here.
                            adapter.notifyItemInserted(messageList.size - 1)
                        }
                    }
                }
            }
            // The merged list goes both to the view model observed by loadData and to the shared
            // cache read by reloadFragment.
            viewModel.updateMailData(messageList)
            MyApp.trashList.clear()
            MyApp.trashList.addAll(messageList)
            if (binding.refreshMessages.isRefreshing) {
                binding.refreshMessages.isRefreshing = false
            }
        } else {
            // An empty page stops the loader and the spinner. Only a clearing load switches to the
            // no-data image.
            messageAdapter.setLoading(false)
            if (binding.refreshMessages.isRefreshing) {
                binding.refreshMessages.isRefreshing = false
            }
            if (clear) {
                binding.rvView.visibility = View.GONE
                binding.ivNoData.visibility = View.VISIBLE
            }
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(activityContext, message, Toast.LENGTH_SHORT).show()
    }

    internal fun handleException(exception: Exception) {
        // Resets the fetch flag and the spinner for every exception type. Only the two types below
        // get further handling.
        isFetching = false
        binding.refreshMessages.isRefreshing = false
        if (exception is GooglePlayServicesAvailabilityIOException) {
            showGooglePlayServicesAvailabilityErrorDialog(exception.connectionStatusCode)
        } else if (exception is UserRecoverableAuthIOException) {
            // The result comes back to onActivityResult under request code REQUEST_AUTHORIZATION.
            startActivityForResult(exception.intent, REQUEST_AUTHORIZATION)
        }
    }

    private fun handleFailure(message: String) {
        // Shows the message in a snackbar anchored to cvView.
        Util().showSnackbar(binding.cvView, message)
    }

    fun Fragment?.runOnUiThread(action: () -> Unit) {
        // Does nothing when the receiver is null or not added, so no action is posted for a
        // detached fragment.
        this ?: return
        if (!isAdded) return  // Fragment not attached
        activity?.runOnUiThread(action)
    }

    override fun onSearch(query: String) {
        // Filtering is done by the adapter's filter. When getFilter returns null, the query is
        // ignored.
        messageAdapter.getFilter()?.filter(query)
    }

    override fun move(messageId: String) {
        starMessage(messageId)
    }

    override fun remove(messageId: String) {
        unStarMessage(messageId)
    }

    /**
     * Label changes cause no action in this fragment.
     */
    override fun labelChanged() {

    }

    override fun mailSelected(pos: Int, mId: String, list: ArrayList<IdWithPosition>) {
        Log.e("TAG", "mailSelected: $pos")
        selectedMails = list
        (activity as InboxActivity).changeLayout(list, pos)
    }

    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselected: $pos")
    }

    override fun refreshAdapter() {
        // Rebinds every row, for adapter-side changes that have no finer notification.
        messageAdapter.notifyDataSetChanged()
    }

}
