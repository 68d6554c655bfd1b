/*
 * Lists flagged mail in a RecyclerView and changes message labels on the server through Gmail API
 * modify requests. onCreateView goes through reloadFragment, which on a new instance runs initUI.
 * initUI builds the adapter over messageList, creates the credential and Gmail service from the
 * stored account name, wires the views, starts the first page fetch and attaches swipe handling.
 * Fetched pages come back through handleResult, which merges them into messageList and copies the
 * result to MyApp.flaggedList and the view model, while fetch errors go to handleException. Each
 * label action runs its request in its own IO coroutine and switches to Main for UI work; delete
 * and archive remove the row first and put it back if the request throws IOException.
 */
package com.cyberia.ui.fragments

import android.app.Activity
import android.content.Context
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

/**
 * The annotation names Fragment as the real base while the class extends Hilt_FlaggedFragment, the
 * Hilt form that lets the viewModels delegate below be injected. The class passes itself to
 * MessageAdapter as listener twice and receives search, star, selection and refresh callbacks
 * through the interfaces it implements.
 */
@AndroidEntryPoint(Fragment::class)
class FlaggedFragment : Hilt_FlaggedFragment(), ChangeLabels, SearchListener, MoveToStarredMessage, MailSelection,
    AdapterRefreshListener {
    /**
     * Read from SharePref in initUI. An empty value means no account is chosen: initUI then opens
     * ExistingMailActivity and finishes the host activity.
     */
    private var accountName: String = ""
    /**
     * Inflated once, on first access in onCreateView, and kept for the life of this fragment
     * instance, so every onCreateView returns the same root view.
     */
    internal val binding by lazy {
        FragmentInboxBinding.inflate(layoutInflater)
    }
    /**
     * Assigned only in initUI; reloadFragment checks isInitialized before using it.
     */
    lateinit var messageAdapter: MessageAdapter
    /**
     * Set in onAttach, so it is ready before onCreateView. This field hides Fragment's own
     * activity property, which is why mailSelected calls getActivity() to reach the host.
     */
    lateinit var activity: Context
    /**
     * Holds the running fetch. getEmailsByLabel cancels it and replaces it with a new one.
     */
    private lateinit var job: Job
    /**
     * Built in initUI; its selected account name comes from SharePref.
     */
    private var mCredential: GoogleAccountCredential? = null
    /**
     * The rows the adapter shows. initUI passes it to MessageAdapter, and handleResult and the
     * delete and archive rollbacks change it in place.
     */
    var messageList: ArrayList<Message> = ArrayList()
    /**
     * Cleared by handleResult and handleException. While it is true, onActivityResult does not
     * start another first page load.
     */
    var isFetching: Boolean = false
    /**
     * Set by pull-to-refresh. handleResult reads it to choose whether new rows go to the top.
     */
    var fromRefresh: Boolean = false
    var mService: Gmail? = null
    /**
     * Reset to 0 each time getEmailsByLabel starts a fetch.
     */
    var itemCount = 0
    /**
     * Reset to null on pull-to-refresh before a new fetch begins.
     */
    var pageToken: String? = null
    var isDataAvailable: Boolean = false
    /**
     * Scoped to this fragment. handleResult pushes the merged list into it, and loadData observes
     * its mailData.
     */
    private val viewModel: InboxViewModel by viewModels()
    /**
     * Set back to true whenever loadFirstPage runs.
     */
    var needMore: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Shared cache filled by handleResult. It lets a reused instance show rows before any
        // network call.
        reloadFragment(MyApp.flaggedList)
        return binding.root
    }

    /**
     * Runs initUI when the cache is empty or the adapter has not been built, which covers every
     * new instance even if the cache has rows. Otherwise it copies the cache into the existing
     * messageList in place and observes the view model. Any exception is only logged, so the view
     * stays as it was bound.
     */
    private fun reloadFragment(cachedList: ArrayList<Message>) {
        Log.e("TAG", "reloadFragment: ${MyApp.label}")
        try {
            if (cachedList.isEmpty() || !this::messageAdapter.isInitialized) {
                initUI()
            } else {
                // Clearing and refilling keeps the same list object, so the adapter built over
                // messageList sees the cached rows.
                messageList.clear()
                messageList.addAll(cachedList)
                Log.e("CHECK", "reloadFragment: $messageList")
                messageAdapter.notifyDataSetChanged()
                loadData()
            }
        } catch (e: Exception) {
            Log.e("TAG", "reloadFragment: ${e.message}")
        }

    }

    /**
     * The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. Each
     * emission makes messageList point to the view model's list and redraws whatever adapter
     * rvView holds.
     */
    private fun loadData() {
        viewModel.mailData.observe(viewLifecycleOwner) {
            this.messageList = it
            binding.rvView.adapter?.notifyDataSetChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activity = context
    }

    /**
     * The order matters. The adapter must exist before initViews, which notifies it. mService must
     * be set up before loadFirstPage starts a fetch. With no account, mService stays null and
     * setup still finishes, so every later mService?. call does nothing.
     */
    private fun initUI() {
        messageAdapter =
            MessageAdapter(activity, messageList, this, this, false, "fragFlagged")
        binding.rvView.adapter = messageAdapter
        // Must be set before loadFirstPage below, which reaches getEmailsByLabel and cancels
        // job. A lateinit job that was never assigned would throw there.
        job = Job()
        // MyApp.SCOPES is spread into a list of OAuth scopes, and the credential backs off
        // exponentially between retries.
        mCredential = GoogleAccountCredential.usingOAuth2(
            activity, mutableListOf(*MyApp.SCOPES)
        ).setBackOff(ExponentialBackOff())
        mService = null
        accountName = SharePref.readString(activity, "accountName", "")
        if (accountName != "") {
            mCredential!!.selectedAccountName = accountName
            // Transport and JSON factory for the Gmail client; the app name comes from resources.
            val transport = AndroidHttp.newCompatibleTransport()
            val jsonFactory = JacksonFactory.getDefaultInstance()
            mService = Gmail.Builder(transport, jsonFactory, mCredential)
                .setApplicationName(getString(R.string.app_name)).build()
        } else {
            startActivity(Intent(activity, ExistingMailActivity::class.java))
            requireActivity().finish()
        }
        initViews()
        loadFirstPage()
        setUpSwipeActions()
    }


    /**
     * "me" is the Gmail API alias for the signed-in user. Only IOException is caught, and the Main
     * callback runs only after execute returns, so a failed request leaves the list untouched. A
     * null messageId reaches markedImportantUpdate as the text "null".
     */
    fun markAsImportant(messageId: String?, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = ModifyMessageRequest()
                request.addLabelIds = listOf("IMPORTANT")
                mService?.users()?.messages()?.modify("me", messageId, request)?.execute()
                withContext(Dispatchers.Main) {
                    markedImportantUpdate(messageId.toString(), size)

                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as important: ${e.message}")
            }
        }
    }

    /**
     * Same request shape as markAsImportant, with the SPAM label added; spamUpdate runs on Main
     * only after the request succeeds.
     */
    fun markAsSpam(messageId: String?, pos: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = ModifyMessageRequest()
                request.addLabelIds = listOf("SPAM")
                mService?.users()?.messages()?.modify("me", messageId, request)?.execute()
                withContext(Dispatchers.Main) {
                    spamUpdate(messageId.toString())
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as spam: ${e.message}")
            }
        }
    }

    /**
     * Only REQUEST_AUTHORIZATION is handled. Other request codes pass through to super and nothing
     * else.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // REQUEST_AUTHORIZATION is the request code used by handleException when it launches
            // the auth intent. A declined result leaves only a button that closes the whole task
            // through finishAffinity.
            REQUEST_AUTHORIZATION -> if (resultCode != Activity.RESULT_OK) {
                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setMessage("App required auth")
                alertDialog.setPositiveButton(getString(android.R.string.cancel)) { dialog, which ->
                    dialog.dismiss()
                    ActivityCompat.finishAffinity(requireActivity())
                }
                val dialog = alertDialog.create()
                dialog.show()
            } else {
                // After a granted consent, the first page is reloaded only when no fetch is
                // running and the device is online.
                if (!isFetching) {
                    if (Util().isInternetAvailable(activity, true)) {
                        loadFirstPage()
                    }
                }
            }
        }
    }

    /**
     * Adds the label named PINNED; the snackbar shows only after execute returns without an
     * IOException.
     */
    fun markAsPinned(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = ModifyMessageRequest()
                request.addLabelIds = listOf("PINNED")
                mService?.users()?.messages()?.modify("me", messageId, request)?.execute()
                withContext(Dispatchers.Main) {
                    showPinnedSnackbar()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as pinned: ${e.message}")
            }
        }
    }

    /**
     * The row removal on Main and the server request on IO are launched independently, so the row
     * disappears at once and comes back if the request fails. The position from knowId is used
     * both to remove from messageList and to notify the adapter, which keeps the two in step.
     */
    fun deleteMessage(messageId: String?) {
        // The removed row's position and mail, put back if the request fails
        var removed: Pair<Int, Message>? = null
        CoroutineScope(Dispatchers.Main).launch {
            val position = messageAdapter.knowId(messageId.toString())
            // The pair is written on Main and read by the IO rollback below.
            removed = position to messageAdapter.removeAt(position)
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(position)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = ModifyMessageRequest()
                request.addLabelIds = listOf("TRASH")
                // Adding TRASH and removing INBOX in one request moves the mail to trash in a
                // single call.
                request.removeLabelIds = listOf("INBOX")
                mService?.users()?.messages()?.modify("me", messageId, request)
                    ?.execute()
            } catch (e: IOException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    // coerceAtMost keeps the index within bounds so add cannot throw. For example,
                    // a row removed at 5 from a list that now has 3 rows goes back at index 3, the
                    // end. The whole set is redrawn because positions may have moved.
                    removed?.let { (index, message) -> messageList.add(index.coerceAtMost(messageList.size), message) }
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                // Any other exception is only logged, and the row stays removed.
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }

    /**
     * Unlike deleteMessage, the row is removed only after the server confirms, through
     * removeBlockedMessage on Main. Adding SPAM and removing INBOX happen in one request.
     */
    fun blockEmail(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = ModifyMessageRequest()
                request.addLabelIds = listOf("SPAM")
                request.removeLabelIds = listOf("INBOX")
                mService?.users()?.messages()?.modify("me", messageId, request)?.execute()

                withContext(Dispatchers.Main) {
                    removeBlockedMessage(messageId.toString())
                }

            } catch (e: IOException) {
                Log.e("TAG", "Error blocking email: ${e.message}")
            }
        }
    }

    /**
     * The counter goes up on the IO thread and only after execute returns, because a failed
     * request throws before this line.
     */
    fun moveToUnread(messageId: String?, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = ModifyMessageRequest()
                request.addLabelIds = listOf("UNREAD")
                mService?.users()?.messages()?.modify("me", messageId, request)?.execute()
                MyApp.unReadCount = MyApp.unReadCount + 1
                withContext(Dispatchers.Main) {
                    unreadUpdate(messageId.toString(), size)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error moving to unread: ${e.message}")
            }
        }
    }

    /**
     * Reached through move from MoveToStarredMessage. The Main step builds
     * FlaggedFragmentStarMessage with this fragment and the id, then invokes it.
     */
    private fun starMessage(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = ModifyMessageRequest()
                request.addLabelIds = listOf("STARRED")
                mService?.users()?.messages()?.modify("me", messageId, request)?.execute()
                withContext(Dispatchers.Main) {
                    FlaggedFragmentStarMessage(this@FlaggedFragment, messageId)()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error starring message: ${e.message}")
            }
        }
    }

    /**
     * The row goes at once, as in deleteMessage. The request only removes INBOX, and with
     * addLabelIds null no label is added. Only IOException brings the row back.
     */
    fun archiveMessage(messageId: String?) {
        // The removed row's position and mail, put back if the request fails
        var removed: Pair<Int, Message>? = null
        CoroutineScope(Dispatchers.Main).launch {
            val position = messageAdapter.knowId(messageId.toString())
            removed = position to messageAdapter.removeAt(position)
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(position)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = ModifyMessageRequest()
                request.addLabelIds = null
                request.removeLabelIds = listOf("INBOX")
                mService?.users()?.messages()?.modify("me", messageId, request)
                    ?.execute()
            } catch (e: IOException) {
                CoroutineScope(Dispatchers.Main).launch {
                    removed?.let { (index, message) -> messageList.add(index.coerceAtMost(messageList.size), message) }
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Reached through remove from MoveToStarredMessage; it removes STARRED and then invokes
     * FlaggedFragmentUnStarMessage on Main.
     */
    private fun unStarMessage(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = ModifyMessageRequest()
                request.removeLabelIds = listOf("STARRED")
                mService?.users()?.messages()?.modify("me", messageId, request)?.execute()
                withContext(Dispatchers.Main) {
                    FlaggedFragmentUnStarMessage(this@FlaggedFragment, messageId)()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error un-starring message: ${e.message}")
            }
        }
    }

    /**
     * Passes the checked state straight to the adapter's markAll.
     */
    fun markAllMail(checked: Boolean) {
        with(binding) {
            messageAdapter.markAll(checked)
        }
    }

    /**
     * The callback sets no drag directions (0) and allows swipes both ways. Swiping right draws
     * the red delete background, and swiping left draws the blue archive background. The message
     * and direction are handed to applySwipe.
     */
    private fun setUpSwipeActions() {
        val itemTouchHelperCallback = object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        ) {

            // Created once per callback and reused on every frame. The icons may be null if the
            // resource fails to load, so each use goes through ?.
            private val deleteBackground = ColorDrawable(Color.RED)
            private val archiveBackground = ColorDrawable(Color.BLUE)
            private val deleteIcon = ContextCompat.getDrawable(activity, R.drawable.ic_delete)
            private val archiveIcon =
                ContextCompat.getDrawable(activity, R.drawable.ic_archieve)

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Returning 0 flags also means ItemTouchHelper never calls onSwiped for the loader
                // row.
                return if (viewHolder is MessageAdapter.LoaderViewData) {
                    0 // Return 0 to disable swiping for the LoaderViewData item
                } else {
                    super.getMovementFlags(recyclerView, viewHolder)
                }
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Returning false rejects every move, which together with the 0 drag flags means
                // rows cannot be reordered.
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // adapterPosition indexes the rows the adapter shows, which a search may have
                // narrowed.
                val position = viewHolder.adapterPosition
                // Reads from messageAdapter.list, not messageList, so the message matches the row
                // the user sees under a search filter.
                val message: Message = messageAdapter.list[position]
                Log.e("TAG", "onSwiped: ${message.id}")
                // applySwipe runs on IO; whatever it does to the UI has to switch back to Main
                // itself.
                CoroutineScope(Dispatchers.IO).launch {
                    applySwipe(direction, message)
                }
            }

            // super moves the row by dX first. The background and icon are then drawn onto the
            // same canvas.
            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
                val itemView = viewHolder.itemView

                if (viewHolder is MessageAdapter.LoaderViewData) {
                    // Don't perform any drawing operations for the LoaderViewData item
                    return
                }

                if (dX > 0) {
                    // The background runs from the row's left edge to 20 px past the swipe
                    // distance, so it reaches under the row as it slides. For dX = 150 it covers
                    // left to left + 170.
                    deleteBackground.setBounds(
                        itemView.left,
                        itemView.top,
                        itemView.left + dX.toInt() + 20,
                        itemView.bottom
                    )
                    deleteIcon?.let {
                        // The icon is a square 35% of the row height, inset 25 px from the edge
                        // and centred vertically. For a 200 px row, iconSize is 70, so the icon
                        // spans top + 65 to bottom − 65, which is 70 px.
                        val iconSize = (itemView.height * 0.35).toInt()
                        it.setBounds(
                            itemView.left + 25,
                            itemView.top + ((itemView.height - iconSize) / 2),
                            itemView.left + 25 + iconSize,
                            itemView.bottom - ((itemView.height - iconSize) / 2)
                        )
                        // SRC_IN keeps the icon's shape and replaces its colours with white.
                        it.setTint(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            )
                        )
                        it.setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                } else if (dX < 0) {
                    // Mirror of the right-swipe case. dX is negative, so for dX = −150 the
                    // background covers right − 170 to right.
                    archiveBackground.setBounds(
                        itemView.right + dX.toInt() - 20,
                        itemView.top,
                        itemView.right,
                        itemView.bottom
                    )
                    archiveIcon?.let {
                        // Same geometry as the delete icon, inset 25 px from the right edge
                        // instead of the left.
                        val iconSize = (itemView.height * 0.35).toInt()
                        it.setBounds(
                            itemView.right - 25 - iconSize,
                            itemView.top + ((itemView.height - iconSize) / 2),
                            itemView.right - 25,
                            itemView.bottom - ((itemView.height - iconSize) / 2)
                        )
                        it.setTint(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            )
                        )
                        it.setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                }

                // Backgrounds are drawn before icons so the icon sits on top. When dX is 0 nothing
                // is drawn.
                if (dX > 0) {
                    deleteBackground.draw(c)
                } else if (dX < 0) {
                    archiveBackground.draw(c)
                }

                if (dX > 0) {
                    deleteIcon?.draw(c)
                } else if (dX < 0) {
                    archiveIcon?.draw(c)
                }


            }
        }
        // Attaching binds the callback to rvView; the touch helper does nothing until it is
        // attached.
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(binding.rvView)
    }


    private fun initViews() {
        binding.let {
            it.refreshMessages.setColorSchemeResources(R.color.main_color)
            // Pull-to-refresh resets paging and turns on fromRefresh, so handleResult puts new
            // rows at the top. When offline, it only stops the spinner.
            it.refreshMessages.setOnRefreshListener {
                pageToken = null
                binding.refreshMessages.isRefreshing = true
                if (Util().isInternetAvailable(activity, true)) {
                    fromRefresh = true
                    CoroutineScope(Dispatchers.IO).launch {
                        loadFlaggedEmails()
                    }
                } else {
                    Log.e("TAG", "loadFirstPage: Internet not available")
                    binding.refreshMessages.isRefreshing = false
                }
            }
            val linearLayoutManager = LinearLayoutManager(activity)
            it.rvView.layoutManager = linearLayoutManager
            it.rvView.itemAnimator = DefaultItemAnimator()
            // The scroll listener gets the layout manager, this fragment and the binding.
            it.rvView.addOnScrollListener(
                FlaggedInboxScrollListener(
                    linearLayoutManager,
                    this, it
                )
            )
            messageAdapter.notifyDataSetChanged()
            it.btnCompose.setOnClickListener {
                startActivity(Intent(activity, ComposeActivity::class.java))
            }
        }
    }

    /**
     * The first page is always fetched with clear = true, so handleResult empties the list before
     * merging. The label comes from MyApp.label, and any exception is only logged.
     */
    private fun loadFirstPage() {
        try {
            needMore = true
            if (Util().isInternetAvailable(activity, true)) {
                CoroutineScope(Dispatchers.IO).launch {
                    getEmailsByLabel(MyApp.label, true)
                }
            } else {
                Log.e("TAG", "loadFirstPage: Internet not available")
            }
        } catch (e: Exception) {
            Log.e("TAG", "loadFirstPage: ${e.message}")
        }
    }

    private fun showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode: Int) {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val dialog = apiAvailability.getErrorDialog(
            requireActivity(),
            connectionStatusCode,
            REQUEST_GOOGLE_PLAY_SERVICES
        )
        // REQUEST_GOOGLE_PLAY_SERVICES is the request code the Play Services dialog reports back
        // with.
        dialog!!.show()
    }

    /**
     * Forwards the result to EasyPermissions, passing this fragment as the receiver of its
     * callbacks.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Called from IO coroutines. Cancelling the previous job first means a newer call takes over
     * from an older fetch that is still running.
     */
    internal fun getEmailsByLabel(label: String, clear: Boolean) {
        itemCount = 0
        job.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            fetchEmails(label, clear)
        }
    }

    /**
     * Merges one fetched page into messageList. With clear = true the list is emptied first and
     * rows are appended. When fromRefresh is set and clear is false, new
     * rows go to the top and the view scrolls to them. In every other case they are appended. An
     * empty page only stops the loader and the spinner, and on a clearing load it shows the
     * no-data image instead of the list.
     */
    internal fun handleResult(output: List<Message>, clear: Boolean) {
        // The list is made visible again up front; only an empty clearing load hides it again
        // below.
        binding.ivNoData.visibility = View.GONE
        binding.rvView.visibility = View.VISIBLE
        isFetching = false
        if (output.isNotEmpty()) {
            val adapter = binding.rvView.adapter
            if (clear) {
                messageList.clear()
            }
            messageAdapter.setLoading(false)

            for (data in output) {
                // Rows are matched by messageId. For example, if the list holds 50 rows and a page
                // of 20 has 3 already present, 17 are added. On a clearing load the list is empty,
                // so only repeats within the page itself are dropped.
                val isNewItem = messageList.none { it.messageId == data.messageId }
                if (isNewItem) {
                    if (fromRefresh) {
                        if (!clear) {
                            messageList.add(0, data)
                            adapter?.notifyItemInserted(0)
                            binding.rvView.scrollToPosition(0)
                        }
                    } else {
                        messageList.add(data)
                        // Appended rows are notified one by one at the last index, so the animator
                        // can show each insertion.
                        adapter?.notifyItemInserted(messageList.size - 1)
                    }
                }
            }
            // The merged list is pushed to the view model and copied into MyApp.flaggedList, the
            // shared list that reloadFragment reads on the next onCreateView.
            viewModel.updateMailData(messageList)
            MyApp.flaggedList.clear()
            MyApp.flaggedList.addAll(messageList)
            if (binding.refreshMessages.isRefreshing) {
                binding.refreshMessages.isRefreshing = false
            }
        } else {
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
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Fetch state and the spinner are always reset. Only the Play Services and user-recoverable
     * auth errors get a visible response; the auth case re-enters through onActivityResult with
     * REQUEST_AUTHORIZATION.
     */
    internal fun handleException(exception: Exception) {
        isFetching = false
        binding.refreshMessages.isRefreshing = false
        if (exception is GooglePlayServicesAvailabilityIOException) {
            showGooglePlayServicesAvailabilityErrorDialog(
                exception.connectionStatusCode
            )
        } else if (exception is UserRecoverableAuthIOException) {
            startActivityForResult(
                exception.intent,
                REQUEST_AUTHORIZATION
            )
        }
    }

    /**
     * Shows the message in a snackbar anchored to cvView.
     */
    private fun handleFailure(message: String) {
        Util().showSnackbar(binding.cvView, message)
    }

    /**
     * A member extension that drops the action when the fragment is null or not added. Here
     * this.activity is the receiver's host activity, not the Context field.
     */
    fun Fragment?.runOnUiThread(action: () -> Unit) {
        this ?: return
        if (!this.isAdded) return
        this.activity?.runOnUiThread(action)
    }

    /**
     * The adapter narrows its own list; swipes then index the filtered rows.
     */
    override fun onSearch(query: String) {
        messageAdapter.getFilter()?.filter(query)
    }

    override fun move(messageId: String) {
        starMessage(messageId)
    }

    override fun remove(messageId: String) {
        unStarMessage(messageId)
    }

    /**
     * Replaced by the list the adapter passes to each mailSelected call.
     */
    private var selectedMails = ArrayList<IdWithPosition>()

    override fun mailSelected(pos: Int, mId: String, list: ArrayList<IdWithPosition>) {
        Log.e("TAG", "mailSelected: $pos")
        selectedMails = list
        (getActivity() as InboxActivity).changeLayout(list, pos)
    }

    /**
     * Only logs; selectedMails is not changed on unselect.
     */
    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselected: $pos")
    }

    /**
     * Redraws every row from the adapter's current data.
     */
    override fun refreshAdapter() {
        messageAdapter.notifyDataSetChanged()
    }

    override fun labelChanged() {
    }
}
