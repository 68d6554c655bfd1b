/*
 * Shows one Gmail label's messages in a paged, swipeable RecyclerView and changes their labels
 * through the Gmail API. When the view is created, the fragment either refills an existing adapter
 * from the cached MyApp.inboxList, or builds the adapter, the OAuth credential, the Gmail client,
 * the refresh and scroll listeners and the swipe handler, and then fetches the first page.
 * getEmailsByLabel lists one page of ids on an IO coroutine and loads each full message. It passes
 * the rows to handleResult on the main thread, which merges them into messageList and copies the
 * result to MyApp.inboxList and Paper. Each label action sends one modify request; trash and
 * archive remove the row first and put it back if the request throws an IOException.
 */
package com.cyberia.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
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
import com.cyberia.msoft.viewmodel.MSViewModel
import com.cyberia.ui.activities.AddAccountActivity
import com.cyberia.ui.activities.ComposeActivity
import com.cyberia.ui.activities.ExistingMailActivity
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.utils.MessageEvent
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
import io.paperdb.Paper
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.EasyPermissions

/**
 * Besides showing the list, the fragment is the callback target for the adapter's star, selection
 * and refresh events and for search, so those interface methods run against the same messageList
 * and Gmail client.
 */
@AndroidEntryPoint(Fragment::class)
class InboxFragment : Hilt_InboxFragment(), ChangeLabels, SearchListener, MoveToStarredMessage,
    MailSelection, AdapterRefreshListener {
    /**
     * Set in onAttach, which runs before onCreateView. Any code that reads it before attachment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Context
    /**
     * True while a page request is in flight. It blocks the scroll listener and the
     * post-authorization retry from starting a second fetch. It is cleared in handleResult or
     * handleException.
     */
    private var isFetching = false
    /**
     * Chooses how handleResult places new rows: true for a pull-to-refresh, where rows go to the
     * top, and false for paging, where rows are appended.
     */
    private var fromRefresh = false
    internal lateinit var messageAdapter: MessageAdapter
    internal var itemCount: Int = 0
    /**
     * Gmail's cursor for the next page. Null means the next list request starts from the first
     * page, which is why a pull-to-refresh resets it.
     */
    internal var pageToken: String? = null
    private var mCredential: GoogleAccountCredential? = null
    private var accountName = ""
    internal var mService: Gmail? = null
    /**
     * False once a response carries no nextPageToken. This stops the scroll listener from asking
     * for more pages until loadFirstPage sets it back to true.
     */
    internal var needMore = true
    /**
     * Inflated on first access, which is onCreateView, and reused for the fragment's lifetime.
     */
    internal val binding by lazy {
        FragmentInboxBinding.inflate(layoutInflater)
    }
    /**
     * The list the adapter was built with. Fetches, the cache reload and the undo paths all change
     * it in place and then notify the adapter.
     */
    internal var messageList: ArrayList<Message> = arrayListOf()
    private val viewModel: InboxViewModel by viewModels()
    internal var isDataAvailable = false
    private val oViewModel: MSViewModel by viewModels()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs the setup once the view is requested. reloadFragment picks between reusing the
        // adapter and a full initUI.
        reloadFragment(MyApp.inboxList)
        return binding.root
    }

    /**
     * The latest selection the adapter reported through mailSelected.
     */
    private var selectedMails: ArrayList<IdWithPosition> = arrayListOf()


    /**
     * A null cachedList throws at the !! below; the exception is caught and logged, so nothing is
     * set up.
     */
    private fun reloadFragment(cachedList: ArrayList<Message>?) {
        // Sets the header to the saved platform name, or "Google" if none is saved. Then it either
        // refills the list or builds everything. The cached path needs a non-empty cache and an
        // adapter from an earlier view. Otherwise, including the first creation when the adapter
        // is still uninitialized, initUI runs.
        Log.e("TAG", "reloadFragment: " + MyApp.label)
        val name = SharePref.readString(activity, "PLATFORM", "Google")
        binding.tvLabel.text = name

        try {
            if (cachedList!!.isNotEmpty() && ::messageAdapter.isInitialized) {
                messageList.clear()
                messageList.addAll(cachedList)
                messageAdapter.notifyDataSetChanged()
                loadData()
            } else {
                initUI()
            }
        } catch (e: Exception) {
            Log.e("TAG", "reloadFragment: ${e.message}")
        }
    }

    /**
     * Watches the view model's mail data for this view's lifetime. On each emission it points
     * messageList at the emitted list and redraws the RecyclerView.
     */
    private fun loadData() {
        viewModel.mailData.observe(viewLifecycleOwner) {
            messageList = it
            binding.rvView.adapter?.notifyDataSetChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context
    }

    /**
     * Builds the adapter over messageList and creates the job that getEmailsByLabel cancels. Then
     * it prepares a Gmail client for the account saved under "accountName". With no saved account,
     * mService stays null and ExistingMailActivity is opened in place of this screen.
     */
    private fun initUI() {
        messageAdapter = MessageAdapter(
            activity,
            messageList,
            this,
            this,
            false,
            "fragInbox"
        )
        binding.rvView.adapter = messageAdapter
        // A fresh, idle Job so that the first getEmailsByLabel call can cancel it before any fetch
        // exists.
        job = Job()
        // Initialize GoogleAccountCredential
        mCredential =
            GoogleAccountCredential.usingOAuth2(activity, mutableListOf(*MyApp.SCOPES))
                .setBackOff(ExponentialBackOff())

        // Reset the Gmail service object
        mService = null

        // Retrieve the account name from SharedPreferences
        accountName = SharePref.readString(activity, "accountName", "")

        // Proceed if the account name is not empty
        if (accountName != "") {
            // The credential must have the account set before the Gmail client uses it to get a
            // token.
            mCredential!!.selectedAccountName = accountName

            // Initialize the Gmail service

            mService = Gmail.Builder(
                AndroidHttp.newCompatibleTransport(),
                JacksonFactory.getDefaultInstance(),
                mCredential
            )
                .setApplicationName(getString(R.string.app_name))
                .build()
        } else {
            // If no account is saved, go to ExistingMailActivity
            startActivity(Intent(activity, ExistingMailActivity::class.java))
            requireActivity().finish()
        }

        // The adapter and job must exist before these calls, because initViews and
        // loadFirstPage both call messageAdapter and the fetch cancels job.
        initMicrosoft()
        initViews()
        loadFirstPage()
        setUpSwipeActions()
    }

    /**
     * Reads the stored Microsoft access token and does not use the value.
     */
    private fun initMicrosoft() {
        SharePref.readString(
            activity,
            "MICROSOFT_ACCESS_TOKEN",
            ""
        )

    }

    /**
     * Adds IMPORTANT to the message with one modify call for the signed-in user ("me"), then
     * redraws every row. When mService is null, the safe-call chain sends nothing and the redraw
     * still happens. The size argument is not read.
     */
    fun markAsImportant(messageId: String?, size: Int) {
        CoroutineScope(Dispatchers.IO).launch { // Coroutine for I/O operation
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("IMPORTANT")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()

                withContext(Dispatchers.Main) { // Switch to main thread for UI update
                    messageAdapter.notifyDataSetChanged()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as important: ${e.message}")
            }
        }
    }

    /**
     * Adds SPAM. Only after the request returns does it find the row by id and remove it. Clearing
     * the recycled view pool keeps recycled holders from showing the removed row.
     */
    fun markAsSpam(messageId: String?, pos: Int) {
        CoroutineScope(Dispatchers.IO).launch { // Coroutine for I/O operation
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("SPAM")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()

                withContext(Dispatchers.Main) { // Switch to main thread for UI update
                    val index = messageAdapter.knowId(messageId.toString())
                    messageAdapter.removeAt(index)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(index)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as spam: ${e.message}")
            }
        }
    }

    /**
     * Adds a PINNED label with the same modify call, then redraws all rows. An IOException is only
     * logged.
     */
    fun markAsPinned(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch { // Coroutine for I/O operation
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("PINNED")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()

                withContext(Dispatchers.Main) { // Switch to main thread for UI update
                    messageAdapter.notifyDataSetChanged()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as pinned: ${e.message}")
            }
        }
    }


    /**
     * Moves the message to the trash before the server confirms. A main-thread coroutine removes
     * the row and records its position. A separate IO coroutine adds TRASH and removes INBOX. If
     * that request throws an IOException, the recorded mail goes back at its old index, clamped to
     * the list size. For example, a row removed at 5 returns at 3 if the list has shrunk to 3
     * items. The two coroutines run independently. If the failure arrives before the removal has
     * been recorded, removed is still null and nothing is restored.
     */
    fun deleteMessage(messageId: String?) {
        // The removed row's position and mail, put back if the request fails
        var removed: Pair<Int, Message>? = null
        CoroutineScope(Dispatchers.Main).launch { // Ensure this runs on the main thread
            val index = messageAdapter.knowId(messageId.toString())
            removed = index to messageAdapter.removeAt(index)

            // Refresh RecyclerView
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(index)
        }

        CoroutineScope(Dispatchers.IO).launch { // I/O operation on a background thread
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("TRASH")
                    removeLabelIds = listOf("INBOX")
                }

                // Perform deletion
                mService?.users()?.messages()
                    ?.modify("me", messageId, modifyRequest)
                    ?.execute()
            } catch (e: IOException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch { // Ensure this runs on the main thread
                    removed?.let { (index, message) -> messageList.add(index.coerceAtMost(messageList.size), message) }
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyDataSetChanged()
                }
            } catch (e: java.lang.Exception) {
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }


    /**
     * Adds SPAM and removes INBOX in one request. The row is taken out only after the call returns
     * without an exception, so a failed request leaves the list unchanged.
     */
    fun blockEmail(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("SPAM")
                    removeLabelIds = listOf("INBOX")
                }
                mService?.users()?.messages()
                    ?.modify("me", messageId, modifyRequest)
                    ?.execute()

                withContext(Dispatchers.Main) {
                    val index = messageAdapter.knowId(messageId.toString())
                    messageAdapter.removeAt(index)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(index)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error blocking email: ${e.message}")
            }
        }
    }

    /**
     * Adds UNREAD and then raises the shared MyApp.unReadCount by one. The increment runs whenever
     * execute does not throw, including when mService is null and no request is sent.
     */
    fun moveToUnread(messageId: String?, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("UNREAD")
                }
                mService?.users()?.messages()
                    ?.modify("me", messageId, modifyRequest)
                    ?.execute()

                MyApp.unReadCount += 1
                withContext(Dispatchers.Main) {
                    messageAdapter.notifyDataSetChanged()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error moving to unread: ${e.message}")
            }
        }
    }

    /**
     * Reached through the move callback. It adds STARRED and then redraws all rows so the adapter
     * can show the new state.
     */
    private fun starMessage(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("STARRED")
                }
                mService?.users()?.messages()
                    ?.modify("me", messageId, modifyRequest)
                    ?.execute()

                withContext(Dispatchers.Main) {
                    messageAdapter.notifyDataSetChanged()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error starring message: ${e.message}")
            }
        }
    }

    /**
     * Archives by removing only the INBOX label (addLabelIds is null, so nothing is added). Like
     * deleteMessage, it removes the row first on the main thread and restores it at the clamped
     * index on an IOException. No log is written here.
     */
    fun archiveMessage(messageId: String?) {
        // The removed row's position and mail, put back if the request fails
        var removed: Pair<Int, Message>? = null
        CoroutineScope(Dispatchers.Main).launch { // Ensure this runs on the main thread
            val index = messageAdapter.knowId(messageId.toString())
            removed = index to messageAdapter.removeAt(index)
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(index)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = null
                    removeLabelIds = listOf("INBOX")
                }
                mService?.users()?.messages()
                    ?.modify("me", messageId, modifyRequest)
                    ?.execute()
            } catch (e: IOException) {
                CoroutineScope(Dispatchers.Main).launch { // Ensure this runs on the main thread
                    removed?.let { (index, message) -> messageList.add(index.coerceAtMost(messageList.size), message) }
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Reached through the remove callback. It takes STARRED off the message and redraws the rows.
     * An IOException is only logged.
     */
    private fun unStarMessage(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    removeLabelIds = listOf("STARRED")
                }
                mService?.users()?.messages()
                    ?.modify("me", messageId, modifyRequest)
                    ?.execute()

                withContext(Dispatchers.Main) {
                    messageAdapter.notifyDataSetChanged()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error un-starring message: ${e.message}")
            }
        }
    }

    /**
     * Passes the select-all state straight to the adapter, which owns the checked flags.
     */
    fun markAllMail(checked: Boolean) {
        messageAdapter.markAll(checked)
    }


    /**
     * Attaches swipe handling to the list. A right swipe trashes the message through
     * deleteMessage, and a left swipe archives it through archiveMessage. While the row moves, a
     * red or blue strip with a white icon is drawn where the row has slid away.
     */
    private fun setUpSwipeActions() {
        // Zero drag directions and both horizontal swipe directions. Rows can be swiped but not
        // reordered.
        val touchHelperCallback = object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        ) {
            // Define background colors and icons for swipe directions
            private val deleteBackground = ColorDrawable(Color.RED)
            private val archiveBackground = ColorDrawable(Color.BLUE)

            private val deleteIcon =
                ContextCompat.getDrawable(this@InboxFragment.activity, R.drawable.ic_delete)
            private val archiveIcon =
                ContextCompat.getDrawable(this@InboxFragment.activity, R.drawable.ic_archieve)

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                if (viewHolder is MessageAdapter.LoaderViewData) {
                    // The loading-indicator row returns no movement flags, so it can never be
                    // swiped.
                    return 0 // Disable swipe for the loader row
                }
                return super.getMovementFlags(recyclerView, viewHolder)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Dragging is disabled, so no move is ever accepted.
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The adapter position indexes the shown rows, which are the search's result while
                // the field filters.
                val position = viewHolder.adapterPosition
                // The row is looked up in the adapter's own list rather than in messageList, so it
                // matches what is shown on screen.
                val message = messageAdapter.list[position]

                Log.e("TAG", "onSwiped: ${message.id}")
                // Launch a coroutine to handle the swipe action
                CoroutineScope(Dispatchers.IO).launch {
                    if (direction == ItemTouchHelper.RIGHT) {
                        // deleteMessage and archiveMessage start their own main-thread and IO
                        // coroutines. This IO launch only hands the call off.
                        deleteMessage(message.messageId)
                    } else {
                        archiveMessage(message.messageId)
                    }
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
                // The base class slides the row by dX. The strip and icon drawn below fill the
                // area the row has uncovered.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

                val itemView = viewHolder.itemView
                val itemHeight = itemView.height

                if (viewHolder is MessageAdapter.LoaderViewData) {
                    return // Nothing to draw for the loader row
                }


                // A positive dX means a swipe to the right. The red strip runs from the row's left
                // edge to 20 px past the moved edge. For example, with left 0 and dX 120, the
                // strip spans 0 to 140.
                if (dX > 0) {
                    // Swipe right
                    deleteBackground.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt() + 20, itemView.bottom)
                    deleteIcon?.apply {
                        // The icon is 35% of the row height and centred vertically. For a 200 px
                        // row that gives 70 px, inset 65 px from both top and bottom, and placed
                        // 25 px from the left edge.
                        val iconSize = (itemHeight * 0.35).toInt()
                        val iconLeft = itemView.left + 25
                        val iconTop = itemView.top + (itemHeight - iconSize) / 2
                        val iconRight = iconLeft + iconSize
                        val iconBottom = itemView.bottom - (itemHeight - iconSize) / 2
                        setBounds(iconLeft, iconTop, iconRight, iconBottom)
                        setTint(ContextCompat.getColor(this@InboxFragment.activity,
                            R.color.white
                        ))
                        // SRC_IN keeps the drawable's shape and fills its opaque pixels with the
                        // white tint.
                        setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                } else if (dX < 0) {
                    // Swipe left
                    archiveBackground.setBounds(itemView.right + dX.toInt() - 20, itemView.top, itemView.right, itemView.bottom)
                    archiveIcon?.apply {
                        val iconSize = (itemHeight * 0.35).toInt()
                        // The archive icon mirrors the delete icon: 35% of the row height, centred
                        // vertically, with its right edge 25 px inside the row.
                        val iconRight = itemView.right - 25
                        val iconLeft = iconRight - iconSize
                        val iconTop = itemView.top + (itemHeight - iconSize) / 2
                        val iconBottom = itemView.bottom - (itemHeight - iconSize) / 2
                        setBounds(iconLeft, iconTop, iconRight, iconBottom)
                        setTint(ContextCompat.getColor(this@InboxFragment.activity,
                            R.color.white
                        ))
                        setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                }

                // Draw the background
                if (dX > 0) {
                    deleteBackground.draw(c)
                } else if (dX < 0) {
                    archiveBackground.draw(c)
                }

                // Draw the icon
                if (dX > 0) {
                    deleteIcon?.draw(c)
                } else if (dX < 0) {
                    archiveIcon?.draw(c)
                }
            }
        }

        // Attach the ItemTouchHelper to the RecyclerView
        ItemTouchHelper(touchHelperCallback).attachToRecyclerView(binding.rvView)
    }

    /**
     * Wires up pull-to-refresh, the layout manager, endless scrolling and the compose button. It
     * runs after the adapter exists because the scroll listener and the final notify both use
     * messageAdapter.
     */
    private fun initViews() {
        binding.refreshMessages.setColorSchemeResources(R.color.main_color)

        binding.refreshMessages.setOnRefreshListener {
            // Restarts paging from the first page and marks the fetch as a refresh, so
            // handleResult inserts any unseen messages at the top instead of appending them.
            pageToken = null
            binding.refreshMessages.isRefreshing = true
            if (Util().isInternetAvailable(activity, true)) {
                fromRefresh = true
                CoroutineScope(Dispatchers.IO).launch {
                    getEmailsByLabel(MyApp.label, false)
                }
            } else {
                Log.e("TAG", "loadFirstPage: Internet not available")
                // Without a connection, the spinner is stopped at once and nothing is fetched.
                binding.refreshMessages.isRefreshing = false
            }
        }

        // Initialize Layout Manager
        val mLayoutManager = LinearLayoutManager(activity)
        binding.rvView.layoutManager = mLayoutManager
        binding.rvView.itemAnimator = DefaultItemAnimator()
        binding.rvView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Load the next page once the end of the list is reached
                if (dy > 0 && !isFetching && needMore &&
                    mLayoutManager.findLastVisibleItemPosition() >= messageList.size - 1
                ) {
                    // Set before the fetch starts so that later scroll events in the same gesture
                    // do not trigger it again.
                    isFetching = true
                    fromRefresh = false
                    // Shows the loader row at the end of the list until handleResult turns it off.
                    messageAdapter.setLoading(true)
                    getEmailsByLabel(MyApp.label, false)
                }
            }
        })

        messageAdapter.notifyDataSetChanged()

        // Button to compose a new email
        binding.btnCompose.setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    ComposeActivity::class.java
                )
            )
        }
    }

    /**
     * Starts the first page fetch and allows paging again. A non-empty cache is shown at once and
     * the fetch merges into it (clear false). With an empty cache, the fetch result replaces the
     * list (clear true). When offline, only a log line is written.
     */
    private fun loadFirstPage() {
        try {
            needMore = true
            if (Util().isInternetAvailable(activity, true)) {
                if (MyApp.inboxList.isNotEmpty()) {
                    messageList.clear()
                    messageList.addAll(MyApp.inboxList)
                    messageAdapter.notifyDataSetChanged()
                    CoroutineScope(Dispatchers.IO).launch {
                        getEmailsByLabel(MyApp.label, false)
                    }
                } else {
                    CoroutineScope(Dispatchers.IO).launch {
                        getEmailsByLabel(MyApp.label, true)
                    }
                }
            } else {
                Log.e("TAG", "loadFirstPage: Internet not available")
            }
        } catch (ex: Exception) {
            Log.e("TAG", "loadFirstPage: ${ex.message}")
        }
    }

    /**
     * Shows Play services' own error dialog for the status code. Its result comes back under
     * REQUEST_GOOGLE_PLAY_SERVICES.
     */
    private fun showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode: Int) {
        val alert = GoogleApiAvailability.getInstance().getErrorDialog(
            requireActivity(),
            connectionStatusCode,
            REQUEST_GOOGLE_PLAY_SERVICES
        )
        alert!!.show()
    }

    /**
     * Forwards runtime permission results to EasyPermissions.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // EasyPermissions receives the results too, so it can report granted or denied permissions
        // to this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Handles the result of the authorization request started in handleException.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // REQUEST_AUTHORIZATION is the request code used in handleException for the auth
            // intent. The retry happens only when no fetch is already running.
            REQUEST_AUTHORIZATION ->
                if (resultCode == Activity.RESULT_OK) {
                    // Ready to use the Gmail service, proceed with fetching messages
                    if (!isFetching && Util().isInternetAvailable(activity, true)) {
                        loadFirstPage()
                    }
                } else {
                    // If user denies permission, prompt them to add a mail account
                    val alertDialog = AlertDialog.Builder(activity)
                    // The only button is labelled cancel. It sends the user to AddAccountActivity
                    // and closes the current activity.
                    alertDialog.setMessage("App required auth")
                    alertDialog.setPositiveButton(getString(android.R.string.cancel)) { dialog, _ ->
                        dialog.dismiss()
                        requireActivity().startActivity(
                            Intent(requireActivity(), AddAccountActivity::class.java)
                        )
                        requireActivity().finish()
                    }
                    val dialog = alertDialog.create()
                    dialog.show()
                }
        }
    }

    /**
     * The current fetch coroutine. It is replaced on every getEmailsByLabel call, so at most one
     * fetch started through this field runs at a time.
     */
    private lateinit var job: Job

    /**
     * Fetches one page of the label on an IO coroutine. The label is upper-cased, so "inbox"
     * becomes "INBOX". Any earlier fetch is cancelled first. A cancelled coroutine's withContext
     * then throws, so the replaced fetch never reaches handleResult.
     */
    internal fun getEmailsByLabel(label: String, clear: Boolean) {
        itemCount = 0
        job.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                isFetching = true
                val response = mService?.users()?.messages()?.list("me")
                    ?.setLabelIds(listOf(label.uppercase()))
                    ?.setPageToken(pageToken)
                    ?.execute()
                // A missing nextPageToken ends paging. needMore turns false and the scroll
                // listener stops requesting pages.
                pageToken = response?.nextPageToken
                needMore = pageToken != null
                val output = ArrayList<Message>()
                // Each row is built from the full message: the list call returns only ids.
                response?.messages?.forEach { gmailMessage ->
                    output.add(run {
                        // One get call per listed id, one after another. If any single call
                        // throws, the whole page is abandoned and handleException runs.
                        val full = mService!!.users().messages().get("me", gmailMessage.id).execute()
                        // Headers become a name-to-value map. If a header name repeats, the last
                        // value kept by associate wins.
                        Message(full.id, full.labelIds, full.snippet, full.payload.mimeType, full.payload.headers.associate { it.name to it.value },
                            full.payload.parts, full.internalDate, 0, full.payload)
                    })
                }
                withContext(Dispatchers.Main) {
                    handleResult(output, clear)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    handleException(e)
                }
            }
        }
    }

    /**
     * Runs on the main thread with one fetched page. Messages whose messageId is already in the
     * list are skipped. During a refresh that keeps the list (clear false), each new message is
     * inserted at position 0. Inserting D and then C from one page therefore leaves C above D.
     * When not refreshing, new messages are appended in page order. The merged list then goes to
     * the view model, MyApp.inboxList and Paper under "mail".
     */
    internal fun handleResult(output: List<Message>, clear: Boolean) {
        // The list is shown again before anything else, so an earlier empty state does not linger
        // after a successful fetch.
        binding.ivNoData.visibility = View.GONE
        binding.rvView.visibility = View.VISIBLE
        isFetching = false
        if (output.isNotEmpty()) {
            val adapter = binding.rvView.adapter
            if (clear) {
                // Dropped only for a fresh first load (clear true). Paging and refresh keep the
                // rows already shown.
                messageList.clear()
            }
            messageAdapter.setLoading(false)
            Log.e("TAG", "handleResult: list Size : ${messageList.size}")
            output.forEach { message ->
                val exist = messageList.any { it.messageId == message.messageId }
                if (!exist) {
                    if (fromRefresh) {
                        if (!clear) {
                            messageList.add(0, message)
                            adapter?.notifyItemInserted(0)
                            binding.rvView.scrollToPosition(0)
                        }
                    } else {
                        // If not from refresh, simply add the message to the list without inserting
                        // at a specific position
                        messageList.add(message)
                    }
                }
            }
            viewModel.updateMailData(messageList)
            MyApp.inboxList.clear()
            MyApp.inboxList.addAll(messageList)
            Paper.book().write("mail", MyApp.inboxList)
            adapter?.notifyDataSetChanged()
            if (binding.refreshMessages.isRefreshing) {
                binding.refreshMessages.isRefreshing = false
            }
        } else {
            // An empty page stops the loader and spinner. The no-data image appears only when
            // there are no rows at all, so an empty later page leaves existing rows visible.
            messageAdapter.setLoading(false)
            if (binding.refreshMessages.isRefreshing) {
                binding.refreshMessages.isRefreshing = false
            }
            if (messageList.isEmpty()) {
                binding.rvView.visibility = View.GONE
                binding.ivNoData.visibility = View.VISIBLE
            }
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Resets the fetch flag and spinner for every error, so the next scroll or refresh can fetch
     * again. Only the two recoverable Google errors get a follow-up. Any other exception ends the
     * fetch with no message to the user.
     */
    internal fun handleException(exception: Exception) {
        isFetching = false
        binding.refreshMessages.isRefreshing = false
        when (exception) {
            is GooglePlayServicesAvailabilityIOException -> {
                showGooglePlayServicesAvailabilityErrorDialog(exception.connectionStatusCode)
            }
            is UserRecoverableAuthIOException -> {
                // Starts the account consent screen. The result comes back to onActivityResult,
                // which retries loadFirstPage on RESULT_OK.
                startActivityForResult(exception.intent, REQUEST_AUTHORIZATION)
            }
        }
    }


    private fun handleFailure(message: String) {
        // Shows the message as a snackbar anchored on the cvView container.
        Util().showSnackbar(binding.cvView, message)
    }


    /**
     * Runs the action on the receiver fragment's host activity. Nothing runs if the receiver is
     * null or not added.
     */
    fun Fragment?.runOnUiThread(action: () -> Unit) {
        this ?: return
        if (!isAdded) return // Fragment not attached to an Activity
        activity?.runOnUiThread(action)
    }

    override fun labelChanged() {
    }

    override fun onSearch(query: String) {
        // The adapter filters the rows it shows. If it returns no filter, the search does nothing.
        messageAdapter.getFilter()?.filter(query)
    }

    override fun move(messageId: String) {
        starMessage(messageId)
    }

    override fun remove(messageId: String) {
        unStarMessage(messageId)
    }

    override fun mailSelected(pos: Int, mId: String, list: ArrayList<IdWithPosition>) {
        Log.e("TAG", "mailSelected: $pos")
        selectedMails = list
        (getActivity() as InboxActivity).changeLayout(list, pos)
    }

    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselected: $pos")
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        try {
            viewModel.updateMailData(messageList)
            messageList.clear()
            messageList.addAll(MyApp.inboxList)
            Paper.book().write("mail", MyApp.inboxList)
            messageAdapter.notifyDataSetChanged()
        } catch (e: java.lang.Exception) {
            Log.e("TAG", "onMessageEvent: ${e.message}")
        }
    }
    /**
     * Events arrive only between onStart and onStop. The register and unregister pairing matters
     * because EventBus throws if an already registered subscriber registers again.
     */
    public override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this);
    }

    public override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Lets the adapter ask for a full redraw after it changes rows itself.
     */
    override fun refreshAdapter() {
        messageAdapter.notifyDataSetChanged()
    }
}
