/*
 * Shows the Gmail messages under the label in MyApp.label as a paged RecyclerView, fetched through
 * the Gmail API for the account name stored in SharePref, and changes labels on single messages
 * when the user swipes or picks an action. onCreateView either builds the screen through initUI or
 * reuses the existing adapter with the cached MyApp.spamList. initUI creates the Gmail client and
 * wires pull-to-refresh, scroll paging and swipe handling, then loads the first page.
 * getEmailsByLabel runs the list request and one get per message on the IO dispatcher, then hands
 * the output to handleResult or handleException on the UI thread. The shared fields pageToken,
 * needMore, isFetching and fromRefresh decide whether a page is appended, put on top or replaces
 * the list.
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
 * Hilt entry point. The explicit Fragment base in the annotation goes with extending
 * Hilt_SpamFragment directly. The implemented interfaces let the adapter and the host activity
 * call back into this fragment for starring, selection, search and refresh.
 */
@AndroidEntryPoint(Fragment::class)
class SpamFragment : Hilt_SpamFragment(), ChangeLabels,SearchListener,MoveToStarredMessage,MailSelection,
    AdapterRefreshListener {
    /**
     * Inflated once, on first access, and kept for the fragment instance's lifetime, so every
     * onCreateView returns the same view tree with its adapter still attached.
     */
    val binding by lazy { (FragmentInboxBinding.inflate(layoutInflater)) }
    /**
     * Filled from SharePref in initUI. An empty value means no account has been chosen.
     */
    private var accountName = ""
    /**
     * Passed to MessageAdapter when it is built. handleResult changes this list in place before it
     * sends notify calls, so positions in the list and in the adapter must agree.
     */
    internal var messageList = arrayListOf<Message>()
    /**
     * Set in onAttach, which runs before onCreateView, so initUI and the swipe callback can use
     * it.
     */
    lateinit var activityContext: Context
    /**
     * Stays null when no account name is stored. Every call through it uses ?., so with null the
     * label requests send nothing and the list request yields no messages, which handleResult
     * treats as an empty page.
     */
    internal var mService: Gmail? = null
    internal var isDataAvailable = false
    internal lateinit var messageAdapter: MessageAdapter
    private val viewModel: InboxViewModel by viewModels()
    /**
     * True while the last list response carried a nextPageToken. The scroll listener only asks for
     * another page while it is true.
     */
    internal var needMore: Boolean = true
    /**
     * Set before a request starts and cleared in handleResult or handleException. The scroll
     * listener checks it so one scroll gesture cannot start several page loads.
     */
    internal var isFetching: Boolean = false
    /**
     * Null asks the server for the first page. Otherwise it holds the token returned by the
     * previous list call.
     */
    internal var pageToken: String? = null
    /**
     * True only for pull-to-refresh requests. It makes handleResult insert new messages at the top
     * instead of appending them.
     */
    internal var fromRefresh = false
    /**
     * Counts the messages in the page being fetched. It is reset at the start of each request.
     */
    internal var itemCount = 0
    private var mCredential: GoogleAccountCredential? = null
    /**
     * The fetch currently running. getEmailsByLabel cancels it before starting the next one, so it
     * must be assigned in initUI before any fetch.
     */
    private lateinit var job: Job
    /**
     * The last selection list reported by the adapter through mailSelected.
     */
    private var selectedMails = arrayListOf<IdWithPosition>()

    /**
     * The cached list is applied before the root is returned, so a recreated view shows the last
     * loaded messages at once.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        reloadFragment(MyApp.spamList)
        return binding.root
    }
    /**
     * Picks one of three start-up paths, depending on whether the adapter already exists and
     * whether the cache has messages. Any exception is only logged, so onCreateView still returns
     * the view.
     */
    private fun reloadFragment(cachedList: ArrayList<com.cyberia.database.Message>) {
        Log.e("TAG", "reloadFragment: "+MyApp.label )
        try {
            // On first creation messageAdapter is not yet initialized, so this branch is skipped
            // and initUI builds everything. A later creation with an empty cache keeps the list and
            // its listeners and only fetches again.
            if (cachedList.isNotEmpty() && ::messageAdapter.isInitialized) {
                messageList.apply {
                    clear()
                    addAll(cachedList)
                }
                Log.e("CHECK", "reloadFragment: "+messageList )
                messageAdapter.notifyDataSetChanged()
                loadData()
            } else if (::messageAdapter.isInitialized) {
                loadFirstPage()
            } else {
                initUI()
            }
            } catch (e: Exception) {
                Log.e("TAG", "reloadFragment: "+e.message )
            }
        }
    /**
     * Observes with viewLifecycleOwner, so updates stop when the view is destroyed. Each emission
     * swaps messageList for the emitted list and then redraws the whole adapter.
     */
    private fun loadData() {
        viewModel.mailData.observe(viewLifecycleOwner) { data ->
            this.messageList = data
            binding.rvView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Keeps the context for code that runs before the view exists and for the swipe callback.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityContext = context
    }

    /**
     * The order matters here. The adapter needs messageList and activityContext, job must exist
     * before loadFirstPage because getEmailsByLabel cancels it, and initViews sets the layout
     * manager before any rows arrive. With no stored account, the account screen is started and
     * the host finishes, while this method still runs to the end with mService left null.
     */
    private fun initUI() {
        messageAdapter = MessageAdapter(activityContext, messageList, this, this, false, "fragSpam")
        binding.rvView.adapter = messageAdapter
        job = Job()
        // The OAuth2 credential uses the scopes in MyApp.SCOPES and retries token requests with
        // exponential backoff.
        mCredential = GoogleAccountCredential.usingOAuth2(activityContext, mutableListOf(*MyApp.SCOPES)).setBackOff(
            ExponentialBackOff()
        )
        mService = null
        // The empty default stands for a missing key, which the next check treats as no account.
        accountName = SharePref.readString(activityContext, "accountName", "")
        if (accountName != "") {
            mCredential!!.selectedAccountName = accountName
            val transport = AndroidHttp.newCompatibleTransport()
            val jsonFactory = JacksonFactory.getDefaultInstance()
            mService = Gmail.Builder(transport, jsonFactory, mCredential)
                .setApplicationName(getString(R.string.app_name))
                .build()
        } else {
            startActivity(Intent(activityContext, ExistingMailActivity::class.java))
            requireActivity().finish()
        }
        initViews()
        loadFirstPage()
        setUpSwipeActions()
    }

    /**
     * Adds the IMPORTANT label on the server, then redraws only that row. Its position is looked
     * up by id with knowId, because positions may have shifted while the request ran.
     */
    fun markAsImportant(messageId: String, size: Int){
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("IMPORTANT")
                }
                // Blocking network call. That is why the coroutine runs on Dispatchers.IO and
                // switches to Main only for adapter work.
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    binding.rvView.adapter?.notifyItemChanged(messageAdapter.knowId(messageId))
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as important: ${e.message}")
            }
        }
    }
    /**
     * The row is removed only after the server call returns without throwing. An IOException
     * leaves the list unchanged and is logged.
     */
    fun markAsSpam(messageId: String,pos:Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("SPAM")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    val index = messageAdapter.knowId(messageId)
                    messageAdapter.removeAt(index)
                    binding.rvView.adapter?.notifyItemRemoved(index)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as spam: ${e.message}")
            }
        }
    }
    /**
     * Adds the PINNED label and then redraws the whole list rather than a single row.
     */
    fun markAsPinned(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("PINNED")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    binding.rvView.adapter?.notifyDataSetChanged()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as pinned: ${e.message}")
            }
        }
    }
    /**
     * Removes the row on the main thread at once and sends the request to the server in a separate
     * coroutine. The user sees the row go away before the request finishes. The request adds TRASH
     * and removes INBOX.
     */
    fun deleteMessage(messageId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            val pos = messageAdapter.knowId(messageId)
            messageAdapter.removeAt(pos)
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(pos)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("TRASH")
                    removeLabelIds = listOf("INBOX")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
            } catch (e: GoogleJsonResponseException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    // the launch above has most often removed the row already
                    val pos = messageAdapter.knowId(messageId).takeIf { it != -1 } ?: return@launch
                    messageAdapter.removeAt(pos)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(pos)
                }
            } catch (e:Exception){
                Log.e("TAG", "deleteMessage: "+e.message )
            }
        }
    }

    /**
     * Adds SPAM and removes INBOX in one request. The row is removed only after that request
     * succeeds.
     */
    fun blockEmail(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("SPAM")
                    removeLabelIds = listOf("INBOX")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    val index = messageAdapter.knowId(messageId)
                    messageAdapter.removeAt(index)
                    binding.rvView.adapter?.notifyItemRemoved(index)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error blocking email: ${e.message}")
            }
        }
    }
    /**
     * MyApp.unReadCount is raised only after execute returns without throwing, so a failed request
     * leaves the count alone.
     */
    fun moveToUnread(messageId: String, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("UNREAD")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                MyApp.unReadCount += 1
                withContext(Dispatchers.Main) {
                    binding.rvView.adapter?.notifyItemChanged(messageAdapter.knowId(messageId))
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error moving to unread: ${e.message}")
            }
        }
    }
    /**
     * Reached through move from the MoveToStarredMessage callback. It adds STARRED and then
     * redraws that row.
     */
    private fun starMessage(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("STARRED")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    binding.rvView.adapter?.notifyItemChanged(messageAdapter.knowId(messageId))
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error starring message: ${e.message}")
            }
        }
    }
    /**
     * Archiving here means only removing INBOX. A null addLabelIds adds no label. Like
     * deleteMessage, the row is removed before the server answers.
     */
    fun archiveMessage(messageId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            val pos = messageAdapter.knowId(messageId)
            messageAdapter.removeAt(pos)
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(pos)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = null
                    removeLabelIds = listOf("INBOX")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
            } catch (e: IOException) {
                CoroutineScope(Dispatchers.Main).launch {
                    // the launch above has most often removed the row already
                    val pos = messageAdapter.knowId(messageId).takeIf { it != -1 } ?: return@launch
                    messageAdapter.removeAt(pos)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(pos)
                }
            }
        }
    }
    /**
     * Reached through remove from the MoveToStarredMessage callback. It takes STARRED off and
     * redraws the row.
     */
    private fun unStarMessage(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    removeLabelIds = listOf("STARRED")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    binding.rvView.adapter?.notifyItemChanged(messageAdapter.knowId(messageId))
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error un-starring message: ${e.message}")
            }
        }
    }
    /**
     * Selection state lives in the adapter. This only forwards the checked flag to markAll.
     */
    fun markAllMail(checked: Boolean) {
        binding.apply {
            messageAdapter.markAll(checked)
        }
    }

    /**
     * Swipes are allowed both ways and dragging is not, because the drag directions are 0. A right
     * swipe deletes and a left swipe archives, and onChildDraw paints the matching color and icon
     * behind the row.
     */
    private fun setUpSwipeActions() {
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            private val deleteBackground = ColorDrawable(Color.RED)
            private val archiveBackground = ColorDrawable(Color.BLUE)
            // Loaded once per callback object, not on every frame. A missing resource leaves the
            // icon null, and the ?. calls below then skip it.
            private val deleteIcon: Drawable? = ContextCompat.getDrawable(activityContext, R.drawable.ic_delete)
            private val archiveIcon: Drawable? = ContextCompat.getDrawable(activityContext, R.drawable.ic_archieve)
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            // The movement flags decide per row whether swiping can start.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return if (viewHolder is MessageAdapter.LoaderViewData) {
                    // Return 0 for loader items to prevent swipe
                    0
                } else {
                    super.getMovementFlags(recyclerView, viewHolder)
                }
            }
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position at the moment of the swipe, used to index messageAdapter.list.
                val pos = viewHolder.adapterPosition
                val message = messageAdapter.list[pos]
                Log.e("TAG", "onSwiped: "+message.id)
                // deleteMessage and archiveMessage start their own main and IO coroutines, so
                // launching them from the IO dispatcher does not change where the adapter is
                // touched.
                CoroutineScope(Dispatchers.IO).launch {
                    // Swiping right deletes, swiping left archives
                    if (direction == ItemTouchHelper.RIGHT) {
                        deleteMessage(message.messageId.toString())
                    } else {
                        archiveMessage(message.messageId.toString())
                    }
                }
            }

            // super moves the row by dX. The code below then paints behind it on the same canvas.
            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                val itemView = viewHolder.itemView
                if (viewHolder is MessageAdapter.LoaderViewData) {
                    return
                }
                // A positive dX is a right swipe. The red area runs from the row's left edge to 20
                // px past the swipe distance, so no gap shows at the row's edge.
                if (dX > 0) {
                    deleteBackground.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt()+20, itemView.bottom)
                    deleteIcon?.apply {
                        // The icon is 35% of the row height and vertically centered. For a 200 px
                        // row, iconSize is 70 and the vertical inset is (200 − 70) / 2 = 65, so
                        // the icon spans top+65 to bottom−65, 25 px in from the left edge.
                        val iconSize = (itemView.height * 0.35).toInt()
                        setBounds(
                            itemView.left + 25,
                            itemView.top + (itemView.height - iconSize) / 2,
                            itemView.left + 25 + iconSize,
                            itemView.bottom - (itemView.height - iconSize) / 2
                        )
                        // SRC_IN keeps the icon's shape from its alpha and replaces its colors
                        // with white.
                        setTint(ContextCompat.getColor(activityContext, R.color.white))
                        setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                } else if (dX < 0) {
                    // A negative dX is a left swipe. With dX = −300, the blue area starts 320 px
                    // before the right edge and ends at it.
                    archiveBackground.setBounds(itemView.right + dX.toInt()-20, itemView.top, itemView.right, itemView.bottom)
                    archiveIcon?.apply {
                        val iconSize = (itemView.height * 0.35).toInt()
                        setBounds(
                            itemView.right - 25 - iconSize,
                            itemView.top + (itemView.height - iconSize) / 2,
                            itemView.right - 25,
                            itemView.bottom - (itemView.height - iconSize) / 2
                        )
                        setTint(ContextCompat.getColor(activityContext, R.color.white))
                        setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                }

                // Backgrounds are drawn before icons so that each icon sits on top of its color.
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
        }).attachToRecyclerView(binding.rvView)
    }

    /**
     * Sets up pull-to-refresh, infinite scroll and the compose button. Both loaders call
     * getEmailsByLabel with clear = false, so they add to the list rather than replacing it.
     */
    private fun initViews() {
        binding.apply {
            refreshMessages.setColorSchemeResources(R.color.main_color)
            refreshMessages.setOnRefreshListener {
                // A refresh always asks for the first page again. With fromRefresh set, its unseen
                // messages go on top of the list.
                pageToken = null
                refreshMessages.isRefreshing = true
                if (Util().isInternetAvailable(activityContext, true)) {
                    fromRefresh = true
                    CoroutineScope(Dispatchers.IO).launch { getEmailsByLabel(MyApp.label, false) }
                } else {
                    Log.e("TAG", "loadFirstPage: Internet not available")
                    // With no connection, the spinner is stopped here, because no fetch will reach
                    // handleResult or handleException to stop it.
                    refreshMessages.isRefreshing = false
                }
            }
            val mLayoutManager = LinearLayoutManager(activityContext)
            rvView.layoutManager = mLayoutManager
            rvView.itemAnimator = DefaultItemAnimator()
            rvView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Load the next page once the last item becomes visible
                    val lastVisible = mLayoutManager.findLastVisibleItemPosition()
                    // Example: with 20 messages, the next page is requested when position 19
                    // becomes visible. isFetching is set at once so later scroll callbacks do not
                    // start a second request before the coroutine runs.
                    if (!isFetching && needMore && lastVisible == messageList.size - 1) {
                        isFetching = true
                        fromRefresh = false
                        getEmailsByLabel(MyApp.label, false)
                    }
                }
            })
            messageAdapter.notifyDataSetChanged()
            btnCompose.setOnClickListener {
                startActivity(Intent(activityContext, ComposeActivity::class.java))
            }
        }
    }

    /**
     * Without a connection, it only logs, and the list keeps whatever it showed before.
     */
    private fun loadFirstPage() {
        try {
            // Reset so scrolling can page again from the first page, appending in order. The
            // request passes clear = true, which replaces the list.
            needMore = true
            pageToken = null
            fromRefresh = false
            if (Util().isInternetAvailable(activityContext, true)) {
                CoroutineScope(Dispatchers.IO).launch { getEmailsByLabel(MyApp.label, true) }
            } else {
                Log.e("TAG", "loadFirstPage: Internet not available")
            }
        } catch (e: Exception) {
            Log.e("TAG", "loadFirstPage: ${e.message}")
        }
    }

    /**
     * The dialog comes from Google Play services and lets the user resolve the reported connection
     * status.
     */
    private fun showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode: Int) {
        val apiAvailability = GoogleApiAvailability.getInstance()
        // REQUEST_GOOGLE_PLAY_SERVICES is the request code for this dialog; onActivityResult does
        // not handle it.
        val dialog = apiAvailability.getErrorDialog(
            requireActivity(), connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES
        )
        dialog!!.show()
    }

    /**
     * Forwards results to EasyPermissions, with this fragment as the receiver of its callbacks.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Handles only the authorization result. Any other request code is ignored.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // REQUEST_AUTHORIZATION matches the startActivityForResult call in handleException for
            // the recoverable auth error.
            REQUEST_AUTHORIZATION -> if (resultCode == Activity.RESULT_OK) {
                // The reload is skipped while a fetch is running, so the reload does not overlap a
                // fetch that is already running.
                if (!isFetching && Util().isInternetAvailable(activityContext, true)) {
                    loadFirstPage()
                }
            } else {
                val builder = AlertDialog.Builder(activityContext)
                builder.setMessage("App required auth")
                builder.setPositiveButton(getString(android.R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                    // finishAffinity closes this activity and the ones below it in the task, which
                    // ends the app's screens when the user refuses access.
                    ActivityCompat.finishAffinity(requireActivity())
                }
                val dialog = builder.create()
                dialog.show()
            }
        }
    }

    /**
     * Fetches one page of messages for the label, starting from pageToken. It updates pageToken
     * and needMore for the next call and passes the output to handleResult with the given clear
     * flag.
     */
    internal fun getEmailsByLabel(label: String, clear: Boolean) {
        itemCount = 0
        job.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                isFetching = true
                // Label ids are sent upper-cased, so a MyApp.label of spam becomes SPAM, matching
                // Gmail's system label ids.
                val response = mService?.users()?.messages()?.list("me")
                    ?.setLabelIds(listOf(label.uppercase()))
                    ?.setPageToken(pageToken)
                    ?.execute()
                pageToken = response?.nextPageToken
                // When the server returns no next token, this was the last page and the scroll
                // listener stops asking for more.
                needMore = pageToken != null
                val output = arrayListOf<Message>()
                // Each listed id gets its own get request, one after another. A page of N ids
                // therefore costs N + 1 requests before anything is shown.
                response?.messages?.forEach { item ->
                    itemCount++
                    output.add(run {
                        val full = mService!!.users().messages().get("me", item.id).execute()
                        // Headers become a name-to-value map. If a header name repeats, associate
                        // keeps the last value.
                        Message(full.id, full.labelIds, full.snippet, full.payload.mimeType, full.payload.headers.associate { it.name to it.value },
                            full.payload.parts, full.internalDate, 0, full.payload)
                    })
                }
                // If the fragment is no longer added when the page arrives, the result is dropped
                // by the runOnUiThread extension below.
                this@SpamFragment.runOnUiThread { handleResult(output, clear) }
            } catch (e: Exception) {
                this@SpamFragment.runOnUiThread { handleException(e) }
            }
        }
    }

    /**
     * Merges a fetched page into messageList, skipping ids already present, then saves the result
     * to the view model and to MyApp.spamList for the next onCreateView. The clear flag replaces
     * the list. Otherwise fromRefresh chooses between putting new messages on top and appending
     * them at the end.
     */
    internal fun handleResult(output: List<com.cyberia.database.Message>, clear: Boolean) {
        binding.ivNoData.visibility = View.GONE
        binding.rvView.visibility = View.VISIBLE
        isFetching = false
        if (output.isNotEmpty()) {
            val mAdapter = binding.rvView.adapter
            if (clear) {
                messageList.clear()
                messageAdapter.setLoading(false)
            }
            // A refresh's new messages go above the shown ones, newest first, as the server lists
            // them.
            var top = 0
            for (email in output) {
                // The duplicate check compares messageId. This matters for a refresh, which
                // refetches the first page and mostly returns messages already shown.
                if (messageList.any { it.messageId == email.messageId }) continue
                // Example: the list holds [C, D] and a refresh returns [A, B, C]. A goes to 0 and
                // B to 1, and C is skipped, giving [A, B, C, D].
                if (fromRefresh) {
                    if (!clear) {
                        messageList.add(top, email)
                        mAdapter?.notifyItemInserted(top++)
                        binding.rvView.scrollToPosition(0)
                    }
                } else {
                    // Paging appends in server order. With clear set, the list was emptied above
                    // and is rebuilt without per-item notifications.
                    messageList.add(email)
                    if (!clear) mAdapter?.notifyItemInserted(messageList.size - 1)
                }
            }

             viewModel.updateMailData(messageList)
            // MyApp.spamList receives a copy of the current elements. reloadFragment feeds it back
            // into messageList when the view is created again.
            MyApp.spamList.clear()
            MyApp.spamList.addAll(messageList)

            if (binding.refreshMessages.isRefreshing) binding.refreshMessages.isRefreshing = false
        } else {
            messageAdapter.setLoading(false)
            if (binding.refreshMessages.isRefreshing) binding.refreshMessages.isRefreshing = false
            if (clear) {
                binding.rvView.visibility = View.GONE
                binding.ivNoData.visibility = View.VISIBLE
            }
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(activityContext, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Clears isFetching so scrolling or refreshing can try again. Exception types other than the
     * two handled here only stop the spinner.
     */
    internal fun handleException(exception: Exception) {
        isFetching = false
        binding.refreshMessages.isRefreshing = false
        if (exception is GooglePlayServicesAvailabilityIOException) {
            showGooglePlayServicesAvailabilityErrorDialog(exception.connectionStatusCode)
        } else if (exception is UserRecoverableAuthIOException) {
            // The returned intent asks the user to grant access; the answer arrives in
            // onActivityResult with code REQUEST_AUTHORIZATION.
            startActivityForResult(exception.intent, REQUEST_AUTHORIZATION)
        }
    }

    /**
     * Shows the message in a snackbar anchored to cvView.
     */
    private fun handleFailure(message: String) {
        Util().showSnackbar(binding.cvView, message)
    }

    /**
     * Posts the action to the activity's main thread. It does nothing when the receiver is null,
     * the fragment is not added, or the activity is gone, so late network results never touch a
     * detached view.
     */
    fun Fragment?.runOnUiThread(action: () -> Unit) {
        if (this == null) return
        if (!isAdded) return
        activity?.runOnUiThread {
            action()
        }
    }
    /**
     * Filtering is left to the adapter's filter. If getFilter returns null, the query is ignored.
     */
    override fun onSearch(query: String) {
        messageAdapter.getFilter()?.filter(query)
    }

    override fun labelChanged() {
    }

    override fun move(messageId: String) {
        starMessage(messageId)
    }

    override fun remove(messageId: String) {
        unStarMessage(messageId)
    }

    /**
     * Stores the selection and passes it to the host so it can change its layout. It requires the
     * host to be InboxActivity, and any other host makes the cast throw.
     */
    override fun mailSelected(pos: Int,mId: String,list : ArrayList<IdWithPosition>) {
        Log.e("TAG", "mailSelected: $pos" )
        selectedMails = list
        (activity as InboxActivity).changeLayout(list,pos)
    }

    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselected: $pos" )
    }

    /**
     * Redraws every row. The adapter calls this when its data changed outside this fragment.
     */
    override fun refreshAdapter() {
        messageAdapter.notifyDataSetChanged()
    }


}
