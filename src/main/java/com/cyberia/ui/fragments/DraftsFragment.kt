/*
 * Shows a list of mail messages in a RecyclerView, filled first from the MyApp.draftsList cache
 * and then from the Gmail API for the label in MyApp.label. Each action (important, spam, pinned,
 * trash, block, unread, star, archive) sends a Gmail modify request on an IO coroutine and then
 * updates the list on the main thread. Delete and archive remove the row at once and put it back
 * if the request throws IOException. Fetched pages pass through handleResult, which merges them
 * into messageList and copies the list to the view model and to MyApp.draftsList. Setup depends on
 * onAttach running before onCreateView, and initUI running before any action or fetch touches
 * messageAdapter, job or mService.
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

@AndroidEntryPoint(Fragment::class)
class DraftsFragment : Hilt_DraftsFragment(), ChangeLabels, SearchListener, MoveToStarredMessage,
    MailSelection, AdapterRefreshListener {
    /**
     * Created once per fragment instance on first access, so every later onCreateView returns the
     * same root view.
     */
    internal val binding by lazy { FragmentInboxBinding.inflate(layoutInflater) }
    private val viewModel: InboxViewModel by viewModels()
    /**
     * Assigned in onAttach; any method that reads it before attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: Context
    internal var messageList = arrayListOf<Message>()
    internal var needMore = true
    private var accountName = ""
    internal var itemCount = 0
    /**
     * Built in initUI; reloadFragment checks isInitialized to tell a first creation from a return
     * to this fragment.
     */
    internal lateinit var messageAdapter: MessageAdapter
    private lateinit var job: Job
    internal var fromRefresh = false
    internal var isDataAvailable = false
    internal var pageToken: String? = null
    private var mCredential: GoogleAccountCredential? = null
    /**
     * Stays null when no account name is stored, so every later mService?. chain skips its request
     * and evaluates to null.
     */
    internal var mService: Gmail? = null

    /**
     * Replaced by the list that mailSelected receives; no other code in this file reads it.
     */
    private var selectedMails = arrayListOf<IdWithPosition>()

    /**
     * Replaces messageList with the view model's latest list on each emission and redraws the
     * whole adapter; observing through viewLifecycleOwner ends the observation when the view is
     * destroyed.
     */
    private fun loadData() {
        viewModel.mailData.observe(viewLifecycleOwner) { list ->
            messageList = list
            binding.rvView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Calls reloadFragment with the shared drafts cache before returning the root, so the list is
     * filled or a load has started by the time the view is shown.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        reloadFragment(MyApp.draftsList)
        return binding.root
    }

    /**
     * On the first creation the adapter does not exist yet, so initUI runs whatever the cache
     * holds. Later, with a non-empty cache, the cache is copied into messageList and the adapter
     * is redrawn without a network call. Exceptions are caught and only logged.
     */
    private fun reloadFragment(cachedList: ArrayList<Message>) {
        Log.e("TAG", "reloadFragment: ${MyApp.label}")
        try {
            if (cachedList.isNotEmpty() && ::messageAdapter.isInitialized) {
                messageList.clear()
                messageList.addAll(cachedList)
                Log.e("CHECK", "reloadFragment: ${messageList}")
                messageAdapter.notifyDataSetChanged()
                loadData()
            } else initUI()
        } catch (e: Exception) {
            Log.e("TAG", "reloadFragment: ${e.message}")
        }
    }


    /**
     * Keeps the context for the adapter, the credential, intents and drawables used later in this
     * fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context
    }


    /**
     * Order matters. The adapter must exist before initViews notifies it, and job must be assigned
     * before loadFirstPage reaches getEmailsByLabel, which cancels it.
     */
    private fun initUI() {
        // The adapter receives this fragment twice, once for each listener parameter, plus the tag
        // "fragDrafts".
        messageAdapter =
            MessageAdapter(activity, messageList, this, this, isFromSearch = false,"fragDrafts")
        binding.rvView.adapter = messageAdapter
        job = Job()
        mCredential =
            GoogleAccountCredential.usingOAuth2(activity, mutableListOf(*MyApp.SCOPES))
                .setBackOff(ExponentialBackOff())
        mService = null

        // An empty string means no account was saved; the next branch treats it as "not signed
        // in".
        accountName = SharePref.readString(activity, "accountName", "")


        // With an account, the credential is bound to it and a Gmail client is built on the
        // Android HTTP transport and the Jackson JSON factory.
        if (accountName != "") {
            mCredential!!.selectedAccountName = accountName
            val transport = AndroidHttp.newCompatibleTransport()

            val jsonFactory = JacksonFactory.getDefaultInstance()
            mService =
                Gmail.Builder(transport, jsonFactory, mCredential).setApplicationName(getString(R.string.app_name))
                    .build()
        } else {
            // Without an account, the account screen is opened and the host activity finishes, but
            // initViews and loadFirstPage below still run with mService null.
            startActivity(Intent(activity, ExistingMailActivity::class.java))
            requireActivity().finish()
        }

        initViews()

        loadFirstPage()
        setUpSwipeActions()
    }

    /**
     * Adds the IMPORTANT label and, once the request returns, calls markAsImportantUi on Main.
     * Only IOException is caught and logged. If mService is null, the chain yields null without
     * throwing, so the UI step still runs.
     */
    fun markAsImportant(messageId: String?, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {

                val modifyRequest = ModifyMessageRequest().setAddLabelIds(listOf("IMPORTANT"))
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)
                    ?.execute()
                withContext(Dispatchers.Main) {
                    markAsImportantUi(messageId, size)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as important: ${e.message}")
            }
        }
    }

    /**
     * Adds the SPAM label and then runs markAsSpamUi on Main; pos is not used here.
     */
    fun markAsSpam(messageId: String?, pos: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().setAddLabelIds(listOf("SPAM"))

                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    markAsSpamUi(messageId)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as spam: ${e.message}")
            }
        }
    }

    /**
     * Adds the PINNED label, then calls markAsPinnedUi on Main after the request completes.
     */
    fun markAsPinned(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().setAddLabelIds(listOf("PINNED"))

                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    markAsPinnedUi()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as pinned: ${e.message}")
            }
        }
    }


    /**
     * Moves the message to TRASH and takes it out of INBOX. The row is removed on Main at once,
     * and the server request runs in a separate IO coroutine. The local removal does not wait for
     * that request; a failed request puts the row back.
     */
    fun deleteMessage(messageId: String?) {
        // The removed row's position and mail, put back if the request fails
        var removed: Pair<Int, Message>? = null
        // This Main coroutine and the IO coroutine below are launched independently, so the row
        // removal and the server request are not ordered against each other.
        CoroutineScope(Dispatchers.Main).launch {
            val pos = messageAdapter.knowId(messageId.toString())
            // knowId maps the id to a row position; the pair is kept so a failed request can
            // reinsert the same message near the same place.
            removed = pos to messageAdapter.removeAt(pos)
            // Clearing the recycled view pool keeps ViewHolders bound to the old positions from
            // being reused after the shift.
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(pos)

        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest =
                    ModifyMessageRequest().setAddLabelIds(listOf("TRASH")).setRemoveLabelIds(listOf("INBOX"))

                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
            } catch (e: IOException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                // Reinserts on Main with the index capped at the list size. Example: a row removed
                // at 5 while the list now holds 3 goes back at 3. The whole adapter is redrawn
                // because earlier positions may have moved.
                CoroutineScope(Dispatchers.Main).launch {
                    removed?.let { (index, message) -> messageList.add(index.coerceAtMost(messageList.size), message) }
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                // Errors other than IOException are only logged, and the removed row is not
                // restored for them.
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }

    /**
     * Adds SPAM and removes INBOX in one request; blockEmailUpdate runs on Main only after that
     * request returns without an IOException.
     */
    fun blockEmail(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest =
                    ModifyMessageRequest().setAddLabelIds(listOf("SPAM")).setRemoveLabelIds(listOf("INBOX"))
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    blockEmailUpdate(messageId)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error blocking email: ${e.message}")
            }
        }
    }

    /**
     * Adds the UNREAD label, then bumps the shared unread counter and updates the row.
     */
    fun moveToUnread(messageId: String?, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().setAddLabelIds(listOf("UNREAD"))
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                // Incremented on the IO thread, and only after the request returned without
                // throwing.
                MyApp.unReadCount++
                withContext(Dispatchers.Main) {
                    moveToUnreadUi(messageId, size)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error moving to unread: ${e.message}")
            }
        }
    }


    /**
     * Reached through move(). Adds STARRED, then runs StarMessageAction on Main. A null id reaches
     * the action as the string "null".
     */
    private fun starMessage(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().setAddLabelIds(listOf("STARRED"))

                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    StarMessageAction(this@DraftsFragment, messageId.toString()).invoke()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error starring message: ${e.message}")
            }
        }
    }

    /**
     * Same optimistic pattern as deleteMessage, but only INBOX is removed and no label is added.
     * An IOException restores the row without logging; other exceptions are not caught here.
     */
    fun archiveMessage(messageId: String?) {
        // The removed row's position and mail, put back if the request fails
        var removed: Pair<Int, Message>? = null
        CoroutineScope(Dispatchers.Main).launch {
            val pos = messageAdapter.knowId(messageId.toString())
            removed = pos to messageAdapter.removeAt(pos)
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(pos)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest =
                    ModifyMessageRequest().setAddLabelIds(null)
                        .setRemoveLabelIds(listOf("INBOX"))

                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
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
     * Reached through remove(). Drops the STARRED label, then runs UnstarMessageAction on Main
     * with the id as a string.
     */
    private fun unStarMessage(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().setRemoveLabelIds(listOf("STARRED"))
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    UnstarMessageAction(this@DraftsFragment, messageId.toString()).invoke()
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error un-starring message: ${e.message}")
            }
        }
    }

    /**
     * Forwards the checked state to the adapter's markAll; the binding is not used in the block.
     */
    fun markAllMail(checked: Boolean) {
        binding.also {
            messageAdapter.markAll(checked)

        }

    }


    /**
     * Attaches swipe handling to the list. No drag directions are set, and swipes go both ways. A
     * right swipe draws the red delete background and icon; a left swipe draws the blue archive
     * ones.
     */
    private fun setUpSwipeActions() {
        val swipeCallback = object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT
        ) {
            // Built once when the callback is created and reused on every frame instead of being
            // reallocated while drawing.
            private val deleteBackground = ColorDrawable(Color.RED)
            private val archiveBackground = ColorDrawable(Color.BLUE)

            private val deleteIcon = ContextCompat.getDrawable(activity, R.drawable.ic_delete)
            private val archiveIcon =
                ContextCompat.getDrawable(activity, R.drawable.ic_archieve)

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Zero flags make the loading row impossible to swipe; every other row keeps both
                // swipe directions from the constructor.
                return if (viewHolder is MessageAdapter.LoaderViewData) {
                    0
                } else {
                    super.getMovementFlags(recyclerView, viewHolder)
                }
            }


            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // adapterPosition indexes the adapter's shown rows (the search's result while the
                // field filters).
                val position = viewHolder.adapterPosition
                // Indexes messageAdapter.list rather than messageList, so the message matches the
                // row actually shown.
                val message = messageAdapter.list[position]

                Log.e("TAG", "onSwiped: ${message.id}")

                // handleSwipedMessage runs off the main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    // The swipe direction decides the action inside handleSwipedMessage, which
                    // receives the message captured above.
                    handleSwipedMessage(direction, message)
                }

            }


            // super.onChildDraw moves the item by dX. The background and icon are then drawn on
            // the canvas for the uncovered side only.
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
                    return
                }

                // A positive dX is a right swipe. The red background runs from the item's left
                // edge to 20 px past the swipe distance, so no gap shows at the moving edge.
                if (dX > 0) {
                    deleteBackground.setBounds(
                        itemView.left,
                        itemView.top,
                        itemView.left + dX.toInt() + 20,
                        itemView.bottom
                    )

                    deleteIcon?.apply {
                        // Worked example: a 100 px row gives iconSize 35, a vertical offset of
                        // (100 - 35) / 2 = 32, and bounds from top + 32 to bottom - 32. The icon
                        // is centered and starts 25 px in from the left edge.
                        val iconSize = (itemView.height * 0.35).toInt() // 35% of item height
                        val iconMargin = 25

                        setBounds(
                            itemView.left + iconMargin,
                            itemView.top + (itemView.height - iconSize) / 2,
                            itemView.left + iconSize + iconMargin,
                            itemView.bottom - (itemView.height - iconSize) / 2
                        )

                        // SRC_IN tinting with white recolors the icon's opaque pixels and keeps
                        // its shape.
                        setTint(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            )
                        )
                        setTintMode(PorterDuff.Mode.SRC_IN)

                    }
                } else if (dX < 0) {
                    // A negative dX is a left swipe. The background starts 20 px before the moved
                    // edge (dX is negative) and ends at the item's right side.
                    archiveBackground.setBounds(
                        itemView.right + dX.toInt() - 20,
                        itemView.top,
                        itemView.right,
                        itemView.bottom
                    )

                    archiveIcon?.apply {
                        val iconSize = (itemView.height * 0.35).toInt() // 35% of item height
                        val iconMargin = 25
                        // Mirrors the delete icon: it sits 25 px in from the right edge and is
                        // centered vertically.
                        setBounds(
                            itemView.right - (iconMargin + iconSize),
                            itemView.top + (itemView.height - iconSize) / 2,
                            itemView.right - iconMargin,
                            itemView.bottom - (itemView.height - iconSize) / 2
                        )

                        setTint(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            )
                        )
                        setTintMode(PorterDuff.Mode.SRC_IN)

                    }
                }

                when {
                    // The background is drawn before the icon so the icon stays on top. At dX == 0
                    // neither is drawn.
                    dX > 0 -> deleteBackground.draw(c)
                    dX < 0 -> archiveBackground.draw(c)
                    else -> {}
                }

                when {
                    dX > 0 -> deleteIcon?.draw(c)
                    dX < 0 -> archiveIcon?.draw(c)
                    else -> {}
                }


            }
        }

        // Binds the callback to the list; without this call no swipe is detected.
        ItemTouchHelper(swipeCallback).attachToRecyclerView(binding.rvView)
    }


    /**
     * Sets up pull-to-refresh, the layout manager, the paging scroll listener and the compose
     * button. It needs messageAdapter to exist already.
     */
    private fun initViews() {

        binding.refreshMessages.setColorSchemeResources(R.color.main_color)

        // A refresh drops the page token so paging restarts from the first page. fromRefresh tells
        // handleResult to put new messages at the top.
        binding.refreshMessages.setOnRefreshListener {
            pageToken = null
            binding.refreshMessages.isRefreshing = true
            if (Util().isInternetAvailable(activity, true)) {
                fromRefresh = true
                CoroutineScope(Dispatchers.IO).launch {
                    refreshMessagesFromServer()
                }
            } else {
                Log.e("TAG", "loadFirstPage: Internet not available")
                // Without a connection the spinner is stopped at once, because nothing will arrive
                // to stop it later.
                binding.refreshMessages.isRefreshing = false
            }
        }

        val linearLayoutManager = LinearLayoutManager(activity)
        binding.rvView.layoutManager = linearLayoutManager
        binding.rvView.itemAnimator = DefaultItemAnimator()

        // The scroll listener gets the layout manager, this fragment and the binding, so it can
        // read and change the paging fields above.
        binding.rvView.addOnScrollListener(createScrollListener(linearLayoutManager, this@DraftsFragment, binding))
        messageAdapter.notifyDataSetChanged()
        binding.btnCompose.setOnClickListener {
            val intent = Intent(activity, ComposeActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Marks more pages as wanted, then starts the first fetch for the current label with clear
     * set, so the first page replaces the list.
     */
    private fun loadFirstPage() {
        try {
            needMore = true
            if (Util().isInternetAvailable(activity, true))
                // getEmailsByLabel itself cancels and relaunches job, so this outer coroutine only
                // hands off the call.
                CoroutineScope(Dispatchers.IO).launch { getEmailsByLabel(MyApp.label, true) }
            else Log.e("TAG", "loadFirstPage: Internet not available")
        } catch (ex: Exception) {
            // Only exceptions thrown while checking the connection or launching the coroutine
            // reach this catch; failures inside the coroutine do not.
            Log.e("TAG", "loadFirstPage: ${ex.message}")
        }
    }


    /**
     * Shows the Play Services resolution dialog for the given status code; the !! throws if
     * getErrorDialog returns null.
     */
    private fun showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode: Int) {
        val apiAvailability = GoogleApiAvailability.getInstance()
        // REQUEST_GOOGLE_PLAY_SERVICES is the request code for the Play Services dialog.
        // REQUEST_AUTHORIZATION is used for auth recovery.
        val dialog = apiAvailability.getErrorDialog(
            requireActivity(), connectionStatusCode,
            REQUEST_GOOGLE_PLAY_SERVICES
        )
        dialog!!.show()
    }


    /**
     * Passes the result to EasyPermissions with this fragment as receiver, so its permission
     * callbacks can reach the fragment.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // REQUEST_AUTHORIZATION comes from handleException on UserRecoverableAuthIOException.
            // When consent is granted, the load is retried unless one is already running. When it
            // is refused, the whole task finishes, because nothing can load without auth.
            REQUEST_AUTHORIZATION ->
                if (resultCode == Activity.RESULT_OK) {
                    if (!isFetching)
                        if (Util().isInternetAvailable(activity, true))
                            loadFirstPage()
                } else {
                    // The dialog's only button closes every activity in the task.
                    val dialogBuilder = AlertDialog.Builder(activity)
                    dialogBuilder.setMessage("App required auth")
                        .setPositiveButton(
                            getString(android.R.string.cancel)
                        ) { p0, p1 ->
                            p0.dismiss()
                            ActivityCompat.finishAffinity(requireActivity())
                        }
                    val alert = dialogBuilder.create()
                    alert.show()
                }
        }
    }


    /**
     * Read by onActivityResult to avoid starting a second load; handleResult and handleException
     * both reset it to false.
     */
    internal var isFetching = false


    /**
     * Cancels any running fetch before launching a new one, so results from an older request for
     * another label or page are dropped. job must already be set, which initUI does.
     */
    internal fun getEmailsByLabel(label: String, clear: Boolean) {
        itemCount = 0
        job.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            fetchEmailsByLabel(label, clear)
        }

    }

    /**
     * Touches views, so it must run on the main thread. An empty output stops the loader and the
     * spinner. If clear is also set, it swaps the list for the no-data image; otherwise, as at the
     * end of paging, the current rows stay.
     */
    internal fun handleResult(output: List<Message>, clear: Boolean) {
        binding.ivNoData.visibility = View.GONE
        binding.rvView.visibility = View.VISIBLE
        isFetching = false
        if (output.isNotEmpty()) {
            val adapter = binding.rvView.adapter
            // With clear, the old rows are dropped before the merge, so the result holds only this
            // output plus nothing older.
            if (clear) {
                messageList.clear()

            }
            messageAdapter.setLoading(false)

            for (msg in output) {
                // Messages already in the list, matched by messageId, are skipped, so overlapping
                // pages never produce duplicate rows.
                if (!messageList.any { it.messageId == msg.messageId }) {
                    // During a refresh without clear, each new message goes to index 0, so a batch
                    // appears in reverse order. Example: output [A, B] yields [B, A, old...].
                    // Outside a refresh, each is appended with its own insert notification.
                    if (fromRefresh) {
                        if (!clear) {
                            messageList.add(0, msg)
                            adapter?.notifyItemInserted(0)
                            binding.rvView.scrollToPosition(0)
                        } else continue
                    } else {
                        messageList.add(msg)
                        adapter?.notifyItemInserted(messageList.size - 1)
                    }

                }
            }
            // The merged list is pushed to the view model and copied into the shared cache, which
            // reloadFragment reads when the fragment comes back.
            viewModel.updateMailData(messageList)
            MyApp.draftsList.clear()
            MyApp.draftsList.addAll(messageList)
            if (binding.refreshMessages.isRefreshing)
                binding.refreshMessages.isRefreshing = false
        } else {
            messageAdapter.setLoading(false)

            if (binding.refreshMessages.isRefreshing)
                binding.refreshMessages.isRefreshing = false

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
     * Always clears the fetching and refreshing state. A Play Services error shows its dialog. A
     * recoverable auth error opens the consent screen with REQUEST_AUTHORIZATION, so
     * onActivityResult can retry. Any other exception only resets state.
     */
    internal fun handleException(ex: Exception?) {
        isFetching = false
        binding.refreshMessages.isRefreshing = false
        if (ex is GooglePlayServicesAvailabilityIOException) {
            showGooglePlayServicesAvailabilityErrorDialog(
                ex.connectionStatusCode
            )
        } else if (ex is UserRecoverableAuthIOException) {
            // The consent screen's result comes back to this fragment's onActivityResult under
            // REQUEST_AUTHORIZATION.
            startActivityForResult(
                ex.intent,
                REQUEST_AUTHORIZATION
            )
        }
    }

    /**
     * Shows the message as a snackbar anchored to cvView.
     */
    private fun handleFailure(message: String) {
        Util().showSnackbar(binding.cvView, message)
    }


    /**
     * Does nothing when the fragment is null or not added. Otherwise it posts the action to the
     * host activity's UI thread, which runs it at once if the caller is already on that thread.
     */
    fun runOnUiThread(fragment: Fragment?, action: () -> Unit) {
        if (fragment == null) return // If there's no way to get an activity, bail out
        if (!fragment.isAdded) return // If it's not on screen, bail out
        val activity = fragment.activity
        activity?.runOnUiThread(action)
    }

    /**
     * The adapter's filter does the matching. If getFilter returns null the query is ignored.
     */
    override fun onSearch(query: String) {
        messageAdapter.getFilter()?.filter(query)
    }

    /**
     * Starring callback from the list; it sends the request through starMessage.
     */
    override fun move(messageId: String) {
        starMessage(messageId)
    }

    /**
     * Unstarring callback; it sends the request through unStarMessage.
     */
    override fun remove(messageId: String) {
        unStarMessage(messageId)
    }

    /**
     * Stores the selection and tells the host to switch layout. The cast requires the host to be
     * InboxActivity and throws ClassCastException under any other activity.
     */
    override fun mailSelected(pos: Int, mId: String, list: ArrayList<IdWithPosition>) {
        Log.e("TAG", "mailSelected: $pos")
        selectedMails = list
        (getActivity() as InboxActivity).changeLayout(list,pos)
    }

    /**
     * Only logs the position; the stored selection is left unchanged.
     */
    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselected: $pos")

    }

    /**
     * Redraws every row, for callers that changed the adapter's data from outside.
     */
    override fun refreshAdapter() {
        messageAdapter.notifyDataSetChanged()
    }

    /**
     * Label changes need no handling in this fragment; the callback body is empty.
     */
    override fun labelChanged() {

    }

}
