/*
 * Shows the account's messages for MyApp.label in a paged, swipeable RecyclerView, using the Gmail
 * API through a credential built from the saved account name. onCreateView either restores
 * MyApp.unreadList into the existing adapter or builds everything once in initUI. Fetches run on
 * IO through getEmailsByLabel, which keeps one live job, and come back on Main through
 * handleResult. handleResult merges new ids into messageList and mirrors it to the view model and
 * MyApp.unreadList. Star, block, label, delete and archive each send one modify request; delete
 * and archive drop the row locally without waiting for the server.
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
import com.cyberia.ui.activities.AddAccountActivity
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

/**
 * The unread page (pager page 2): the twin of InboxFragment. Loading, row removal after a block,
 * star feedback and swipes go through FetchLabelEmails, BlockEmailRemoval, applyStar/applyUnStar
 * and UnreadSwipeDeleteAction, so the members they read are internal.
 */
@AndroidEntryPoint(Fragment::class)
class UnreadFragment : Hilt_UnreadFragment(), ChangeLabels, SearchListener, MoveToStarredMessage,
    MailSelection, AdapterRefreshListener {
    /**
     * Set in onAttach, before onCreateView. It hides Fragment.getActivity inside this class.
     */
    lateinit var activity: Context
    /**
     * True from a scroll-triggered page request until handleResult or handleException runs; while
     * true, the scroll listener asks for no further page.
     */
    private var isFetching = false
    /**
     * Read by handleResult to choose between inserting unseen messages at the top (refresh) and
     * appending them at the end.
     */
    private var fromRefresh = false
    internal lateinit var messageAdapter: MessageAdapter
    /**
     * Reset to 0 at the start of every getEmailsByLabel call.
     */
    internal var itemCount: Int = 0
    /**
     * Null means the next fetch starts at the first page; both the refresh listener and
     * loadFirstPage reset it.
     */
    internal var pageToken: String? = null
    private var mCredential: GoogleAccountCredential? = null
    private var accountName = ""
    /**
     * Null until initUI finds a saved account. The modify calls use ?., so with no service they
     * send nothing and still run their main-thread update.
     */
    internal var mService: Gmail? = null
    /**
     * The scroll listener requests another page only while this is true; loadFirstPage sets it
     * back to true.
     */
    internal var needMore = true
    /**
     * Inflated on first use and kept for the fragment instance, so every onCreateView returns the
     * same view tree.
     */
    internal val binding by lazy {
        FragmentInboxBinding.inflate(layoutInflater)
    }
    /**
     * The same list instance is handed to MessageAdapter in initUI.
     */
    internal var messageList: ArrayList<Message> = arrayListOf()
    /**
     * Receives the merged list from handleResult; loadData observes it.
     */
    private val viewModel: InboxViewModel by viewModels()
    internal var isDataAvailable = false
    private lateinit var job: Job

    /**
     * Runs on every view creation of this page; reloadFragment uses MyApp.unreadList and whether
     * the adapter exists to pick reuse or first-time setup.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        reloadFragment(MyApp.unreadList)
        return binding.root
    }

    /**
     * There are three cases. A non-empty cache with an existing adapter copies the cache in and
     * starts observing the view model. An existing adapter with an empty cache reloads page one.
     * No adapter means first creation, so initUI runs even when the cache already holds messages.
     */
    private fun reloadFragment(cachedList: ArrayList<Message>) {
        Log.e("TAG", "reloadFragment: " + MyApp.label)
        try {
            if (cachedList.isNotEmpty() && ::messageAdapter.isInitialized) {
                messageList.clear()
                messageList.addAll(cachedList)
                messageAdapter.notifyDataSetChanged()
                // This path starts no network fetch; later changes arrive only through mailData.
                loadData()
            } else if (::messageAdapter.isInitialized) {
                // the list and its listeners stay from the first creation
                loadFirstPage()
            } else {
                initUI()
            }
        } catch (e: Exception) {
            // Any exception here is only logged, and the view is still returned.
            Log.e("TAG", "reloadFragment: ${e.message}")
        }
    }

    /**
     * Each mailData emission is assigned to messageList and the whole adapter is redrawn;
     * observing with viewLifecycleOwner stops when the view is destroyed.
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
     * Runs once per fragment instance. The order matters: initViews and setUpSwipeActions use
     * messageAdapter, and the first fetch needs job.
     */
    private fun initUI() {
        messageAdapter = MessageAdapter(
            activity,
            messageList,
            this,
            this,
            false,
            "fragUnread"
        )
        binding.rvView.adapter = messageAdapter
        // getEmailsByLabel cancels the job first, so it must exist before any fetch.
        job = Job()
        // The credential requests MyApp.SCOPES over OAuth2 and uses exponential back-off between
        // retries.
        mCredential =
            GoogleAccountCredential.usingOAuth2(activity, mutableListOf(*MyApp.SCOPES))
                .setBackOff(ExponentialBackOff())
        mService = null
        accountName = SharePref.readString(activity, "accountName", "")
        // Only a non-empty saved account name builds the Gmail client, signed in as that account
        // through the credential.
        if (accountName != "") {
            mCredential!!.selectedAccountName = accountName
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
            // initViews and loadFirstPage still run after this branch, with mService left null.
            requireActivity().finish()
        }
        initViews()
        loadFirstPage()
        setUpSwipeActions()
    }

    /**
     * Adds IMPORTANT and redraws every row; the message stays in the list.
     */
    fun markAsImportant(messageId: String?, size: Int) =
        addLabel(messageId, "IMPORTANT") { messageAdapter.notifyDataSetChanged() }

    /**
     * Adds SPAM but keeps INBOX, unlike blockEmail, then removes the row through
     * BlockEmailRemoval.
     */
    fun markAsSpam(messageId: String?, pos: Int) =
        addLabel(messageId, "SPAM") { BlockEmailRemoval(this, messageId.toString()).run() }

    /**
     * Sends PINNED as a label id as given; the list is only redrawn.
     */
    fun markAsPinned(messageId: String?) =
        addLabel(messageId, "PINNED") { messageAdapter.notifyDataSetChanged() }

    fun markAllMail(checked: Boolean) = messageAdapter.markAll(checked)

    /** Adds the label on the server, then updates the list on the main thread. */
    private fun addLabel(messageId: String?, label: String, update: () -> Unit) {
        // Each call starts a new IO coroutine that is not tied to the fragment's lifecycle. Only
        // IOException is caught, so update runs only after the request returns, or straight away
        // when mService is null.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply { addLabelIds = listOf(label) }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) { update() }
            } catch (e: IOException) {
                Log.e("TAG", "Error adding $label: ${e.message}")
            }
        }
    }

    /**
     * Moves the message to spam and out of the inbox; the row is removed after the request.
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
                    BlockEmailRemoval(this@UnreadFragment, messageId.toString()).run()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error blocking email: ${e.message}")
            }
        }
    }

    /**
     * The row is removed locally at once; adding TRASH and removing INBOX is sent separately.
     */
    fun deleteMessage(messageId: String?) {
        // The Main and IO coroutines are independent, so the row disappears even if the server
        // request later fails; the position is looked up on Main just before removal.
        CoroutineScope(Dispatchers.Main).launch {
            val index = messageAdapter.knowId(messageId.toString())
            messageAdapter.removeAt(index)
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(index)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("TRASH")
                    removeLabelIds = listOf("INBOX")
                }
                mService?.users()?.messages()
                    ?.modify("me", messageId, modifyRequest)
                    ?.execute()
            } catch (e: IOException) {
                // A failure is only logged; nothing puts the removed row back.
                Log.e("TAG", "Error deleting message: ${e.message}")
            }
        }
    }

    /**
     * Removing only the INBOX label is Gmail's archive.
     */
    fun archiveMessage(messageId: String?) {
        // Same split as deleteMessage: the row is removed on Main and the request is sent on IO,
        // with no restore if it fails.
        CoroutineScope(Dispatchers.Main).launch {
            val index = messageAdapter.knowId(messageId.toString())
            messageAdapter.removeAt(index)
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(index)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    removeLabelIds = listOf("INBOX")
                }
                mService?.users()?.messages()
                    ?.modify("me", messageId, modifyRequest)
                    ?.execute()
            } catch (e: IOException) {
                Log.e("TAG", "Error archiving message: ${e.message}")
            }
        }
    }

    /**
     * Reached through move(); applyStar runs on Main only once execute returns without an
     * IOException, or at once when mService is null.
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
                    applyStar(messageId)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error starring message: ${e.message}")
            }
        }
    }

    /**
     * Reached through remove(); it mirrors starMessage, removing STARRED and then calling
     * applyUnStar on Main.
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
                    applyUnStar(messageId)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error un-starring message: ${e.message}")
            }
        }
    }

    /**
     * Only swipe flags are set: drag flags are 0 and onMove returns false, so rows cannot be
     * reordered.
     */
    private fun setUpSwipeActions() {
        // A right swipe deletes (red) and a left swipe archives (blue).
        val touchHelperCallback = object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        ) {
            // The backgrounds and icons are created once per callback, not on every frame.
            private val deleteBackground = ColorDrawable(Color.RED)
            private val archiveBackground = ColorDrawable(Color.BLUE)

            // getDrawable may return null, so the draw code uses ?.apply and skips a missing icon.
            private val deleteIcon =
                ContextCompat.getDrawable(this@UnreadFragment.activity, R.drawable.ic_delete)
            private val archiveIcon =
                ContextCompat.getDrawable(this@UnreadFragment.activity, R.drawable.ic_archieve)

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                if (viewHolder is MessageAdapter.LoaderViewData) {
                    return 0 // Disable swipe for the loader row
                }
                return super.getMovementFlags(recyclerView, viewHolder)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The message is taken from messageAdapter.list at the swiped position before any
                // removal changes the indices.
                val position = viewHolder.adapterPosition
                val message = messageAdapter.list[position]
                CoroutineScope(Dispatchers.IO).launch {
                    // The action runs on IO, but archiveMessage and deleteMessage launch their own
                    // list updates on Main.
                    UnreadSwipeDeleteAction(direction, this@UnreadFragment, message).run()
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
                // super moves the row by dX; the drawing below fills the strip this uncovers.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                if (viewHolder is MessageAdapter.LoaderViewData) {
                    return // Nothing to draw for the loader row
                }
                val itemView = viewHolder.itemView
                val itemHeight = itemView.height
                // The icon is a square 35% of the row height, 25 px in from the swiped edge.
                val iconSize = (itemHeight * 0.35).toInt()
                // Example: a 200 px row gives iconSize 70 and iconTop = top + 65, centring the
                // icon vertically.
                val iconTop = itemView.top + (itemHeight - iconSize) / 2
                if (dX > 0) {
                    // The red area runs from the left edge to 20 px past the swipe distance; with
                    // dX 100 it spans left to left+120.
                    deleteBackground.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt() + 20, itemView.bottom)
                    deleteBackground.draw(c)
                    deleteIcon?.apply {
                        setBounds(itemView.left + 25, iconTop, itemView.left + 25 + iconSize, iconTop + iconSize)
                        setTint(ContextCompat.getColor(this@UnreadFragment.activity, R.color.white))
                        setTintMode(PorterDuff.Mode.SRC_IN)
                        draw(c)
                    }
                } else if (dX < 0) {
                    // This mirrors the right swipe. dX is negative here, so with dX -100 the blue
                    // area spans right-120 to right.
                    archiveBackground.setBounds(itemView.right + dX.toInt() - 20, itemView.top, itemView.right, itemView.bottom)
                    archiveBackground.draw(c)
                    archiveIcon?.apply {
                        setBounds(itemView.right - 25 - iconSize, iconTop, itemView.right - 25, iconTop + iconSize)
                        setTint(ContextCompat.getColor(this@UnreadFragment.activity, R.color.white))
                        setTintMode(PorterDuff.Mode.SRC_IN)
                        draw(c)
                    }
                }
            }
        }
        ItemTouchHelper(touchHelperCallback).attachToRecyclerView(binding.rvView)
    }

    /**
     * Sets up pull-to-refresh, the layout manager, the paging scroll listener and the compose
     * button; it needs messageAdapter to exist because it calls notifyDataSetChanged.
     */
    private fun initViews() {
        binding.refreshMessages.setColorSchemeResources(R.color.main_color)

        // A refresh restarts paging from the first page and puts new ids at the top.
        binding.refreshMessages.setOnRefreshListener {
            // pageToken is reset before the network check, so even an offline refresh makes the
            // next page request start at page one.
            pageToken = null
            binding.refreshMessages.isRefreshing = true
            if (Util().isInternetAvailable(activity, true)) {
                fromRefresh = true
                CoroutineScope(Dispatchers.IO).launch {
                    // clear is false here, so handleResult keeps the shown rows and, with
                    // fromRefresh set, puts only unseen ids at the top.
                    getEmailsByLabel(MyApp.label, false)
                }
            } else {
                Log.e("TAG", "loadFirstPage: Internet not available")
                binding.refreshMessages.isRefreshing = false
            }
        }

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
                    isFetching = true
                    fromRefresh = false
                    messageAdapter.setLoading(true)
                    getEmailsByLabel(MyApp.label, false)
                }
            }
        })

        messageAdapter.notifyDataSetChanged()

        binding.btnCompose.setOnClickListener {
            startActivity(Intent(activity, ComposeActivity::class.java))
        }
    }

    /**
     * With a cached list, the cache is shown at once and page one is fetched with clear false, so
     * the two merge. With no cache, page one is fetched with clear true.
     */
    private fun loadFirstPage() {
        try {
            // A fresh load starts from the first page and appends in order.
            needMore = true
            pageToken = null
            fromRefresh = false
            if (Util().isInternetAvailable(activity, true)) {
                if (MyApp.unreadList.isNotEmpty()) {
                    messageList.clear()
                    messageList.addAll(MyApp.unreadList)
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
                // Offline, nothing is fetched and the current rows stay.
                Log.e("TAG", "loadFirstPage: Internet not available")
            }
        } catch (ex: Exception) {
            Log.e("TAG", "loadFirstPage: ${ex.message}")
        }
    }

    /**
     * Shows Google Play services' own error dialog for the status code, tagged with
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
     * Handles the result of the authorization request started in handleException.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only REQUEST_AUTHORIZATION is handled; other request codes do nothing here.
        when (requestCode) {
            REQUEST_AUTHORIZATION ->
                if (resultCode == Activity.RESULT_OK) {
                    // A granted authorization retries page one, unless a scroll fetch is still
                    // marked running or the device is offline.
                    if (!isFetching && Util().isInternetAvailable(activity, true)) {
                        loadFirstPage()
                    }
                } else {
                    // If user denies permission, prompt them to add a mail account
                    val alertDialog = AlertDialog.Builder(activity)
                    alertDialog.setMessage("App required auth")
                    // The positive button carries the system Cancel label, yet it opens
                    // AddAccountActivity and finishes the host activity.
                    alertDialog.setPositiveButton(getString(android.R.string.cancel)) { dialog, _ ->
                        dialog.dismiss()
                        requireActivity().startActivity(
                            Intent(requireActivity(), AddAccountActivity::class.java)
                        )
                        requireActivity().finish()
                    }
                    alertDialog.create().show()
                }
        }
    }

    /**
     * Coroutine cancellation is cooperative, so the old job stops only at points where its code
     * checks for cancellation.
     */
    internal fun getEmailsByLabel(label: String, clear: Boolean) {
        // itemCount restarts at 0 for every fetch, including paging.
        itemCount = 0
        // Only the newest fetch may write pageToken and the list.
        job.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            FetchLabelEmails(label, this@UnreadFragment, clear).run()
        }
    }

    /**
     * Runs on the main thread. Ids already listed are skipped; with clear the list is emptied
     * first. The merged list goes to the view model and to MyApp.unreadList.
     */
    internal fun handleResult(output: List<Message>, clear: Boolean) {
        binding.ivNoData.visibility = View.GONE
        binding.rvView.visibility = View.VISIBLE
        // Cleared for every result, empty or not, so the next scroll can page again.
        isFetching = false
        if (output.isNotEmpty()) {
            val adapter = binding.rvView.adapter
            if (clear) {
                messageList.clear()
                messageAdapter.setLoading(false)
            }
            // A refresh's new messages go above the shown ones, newest first, as the server lists
            // them.
            var top = 0
            output.forEach { message ->
                val exist = messageList.any { it.messageId == message.messageId }
                if (!exist) {
                    if (fromRefresh) {
                        // When clear and fromRefresh are both true, no message is added, so the
                        // list stays empty.
                        if (!clear) {
                            messageList.add(top, message)
                            adapter?.notifyItemInserted(top++)
                            binding.rvView.scrollToPosition(0)
                        }
                    } else {
                        messageList.add(message)
                    }
                }
            }
            // The merged list goes to the view model and is copied into MyApp.unreadList, which
            // onCreateView and loadFirstPage read as the cache.
            viewModel.updateMailData(messageList)
            MyApp.unreadList.clear()
            MyApp.unreadList.addAll(messageList)
            // A full redraw follows even after the per-row insert notifications above.
            adapter?.notifyDataSetChanged()
            if (binding.refreshMessages.isRefreshing) {
                binding.refreshMessages.isRefreshing = false
            }
        } else {
            messageAdapter.setLoading(false)
            if (binding.refreshMessages.isRefreshing) {
                binding.refreshMessages.isRefreshing = false
            }
            // An empty result shows the no-data image only when nothing is listed; an empty later
            // page keeps the existing rows.
            if (messageList.isEmpty()) {
                binding.rvView.visibility = View.GONE
                binding.ivNoData.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only these two exception types get a response; any other failure just clears the loading
     * flag and the spinner.
     */
    internal fun handleException(exception: Exception) {
        isFetching = false
        binding.refreshMessages.isRefreshing = false
        when (exception) {
            is GooglePlayServicesAvailabilityIOException -> {
                showGooglePlayServicesAvailabilityErrorDialog(exception.connectionStatusCode)
            }
            is UserRecoverableAuthIOException -> {
                // The authorization result returns to onActivityResult under
                // REQUEST_AUTHORIZATION, which retries page one.
                startActivityForResult(exception.intent, REQUEST_AUTHORIZATION)
            }
        }
    }

    override fun labelChanged() {
    }

    override fun onSearch(query: String) {
        // Filtering goes through the adapter's Filter; if getFilter returns null, nothing happens.
        messageAdapter.getFilter()?.filter(query)
    }

    /**
     * move and remove implement MoveToStarredMessage by adding or removing the STARRED label.
     */
    override fun move(messageId: String) {
        starMessage(messageId)
    }

    override fun remove(messageId: String) {
        unStarMessage(messageId)
    }

    override fun mailSelected(pos: Int, mId: String, list: ArrayList<IdWithPosition>) {
        Log.e("TAG", "mailSelected: $pos")
        // The host must be InboxActivity, or this cast throws ClassCastException.
        (getActivity() as InboxActivity).changeLayout(list, pos)
    }

    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselected: $pos")
    }

    override fun refreshAdapter() {
        messageAdapter.notifyDataSetChanged()
    }
}
