/*
 * Shows the user's sent mail in a RecyclerView and sends Gmail label changes for single messages.
 * On its first view creation the fragment builds a Gmail client from the stored account name, sets
 * up the list, pull-to-refresh and swipe gestures, then fetches the first page; later view
 * creations reuse the shared MyApp.sentList cache. A fetch goes loadFirstPage → getEmailsByLabel,
 * whose coroutine is tracked in job, and its results come back through handleResult or
 * handleException. Each label action sends a ModifyMessageRequest on an IO coroutine and then
 * updates the row on the main thread. The fragment, its adapter and those callbacks share
 * messageList, pageToken, fromRefresh, needMore and job.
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
import androidx.lifecycle.lifecycleScope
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

@AndroidEntryPoint(Fragment::class)
class SentFragment : Hilt_SentFragment(), ChangeLabels, SearchListener, MoveToStarredMessage,
    MailSelection, AdapterRefreshListener {
    /**
     * Context stored in onAttach, before onCreateView needs it. It is used for the adapter, the
     * credential, the drawables, toasts and dialogs.
     */
    lateinit var activity: Context
    /**
     * Cleared by handleResult and handleException. onActivityResult starts a new load after
     * authorization only while this is false.
     */
    var isFetching = false
    lateinit var messageAdapter: MessageAdapter
    /**
     * Paging cursor for the fetch. Both loadFirstPage and pull-to-refresh reset it to null, so the
     * next fetch starts again from the first page.
     */
    var pageToken: String? = null
    var isDataAvailable = false
    /**
     * Set by pull-to-refresh and cleared by loadFirstPage. handleResult reads it to choose between
     * inserting new messages at the top and appending them.
     */
    var fromRefresh = false
    /**
     * OAuth2 credential built in initUI. The Gmail client below signs its requests with it.
     */
    private var mCredential: GoogleAccountCredential? = null
    private var accountName = ""
    var itemCount = 0
    /**
     * Stays null when no account name is stored. Every modify call reaches it through safe calls,
     * so in that case no request is sent.
     */
    var mService: Gmail? = null
    /**
     * Inflated lazily, once per fragment instance, so each onCreateView call returns the same view
     * tree.
     */
    internal val binding by lazy { FragmentInboxBinding.inflate(layoutInflater) }
    /**
     * Rows backing the adapter. The list is passed to MessageAdapter at creation, and handleResult
     * fills it.
     */
    var messageList = arrayListOf<Message>()
    private val viewModel: InboxViewModel by viewModels()
    /**
     * loadFirstPage resets it to true whenever a fresh load starts.
     */
    var needMore = true
    /**
     * Last selection received through mailSelected.
     */
    private var selectedMails: ArrayList<IdWithPosition> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // MyApp.sentList is the cache that handleResult fills after each fetch, so it lets a
        // recreated view show messages without waiting for the network.
        reloadFragment(MyApp.sentList)
        return binding.root
    }

    /**
     * Any exception during setup or reuse is logged and swallowed, so onCreateView still returns
     * the view.
     */
    private fun reloadFragment(cachedList: ArrayList<Message>) {
        Log.e("TAG", "reloadFragment: ${MyApp.label}")
        try {
            // On the first view creation the adapter is unset, so full setup always runs. After
            // that, the list and its listeners stay: the cached sent list is reused when it has
            // entries, else the first page is fetched again.
            if (!this::messageAdapter.isInitialized) {
                initUI()
            } else if (cachedList.isEmpty()) {
                loadFirstPage()
            } else {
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
     * Registered only on the cached-list path. Each list the view model emits, while the view
     * lifecycle is active, replaces the messageList reference and rebinds every row.
     */
    private fun loadData() {
        viewModel.mailData.observe(viewLifecycleOwner) { labelList ->
            messageList = labelList
            binding.rvView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Captures the host context as early as possible, since initUI runs from onCreateView.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context
    }

    /**
     * Handle of the running fetch coroutine. getEmailsByLabel cancels it and replaces it, so only
     * the most recent fetch keeps going.
     */
    private lateinit var job: Job
    /**
     * Full first-time setup. It creates the adapter and job, builds the Gmail service, prepares
     * the views, starts the first page and attaches the swipe handling.
     */
    private fun initUI() {
        messageAdapter =
            MessageAdapter(activity, messageList, this, this, false, "fragSent")
        binding.rvView.adapter = messageAdapter
        // A fresh Job must exist before loadFirstPage runs, because getEmailsByLabel cancels
        // the current job first and reading an unset lateinit job would throw.
        job = Job()

        // The credential asks for MyApp.SCOPES and retries with exponential back-off.
        mCredential = GoogleAccountCredential.usingOAuth2(
            activity, mutableListOf<String>(*MyApp.SCOPES)
        )
            .setBackOff(ExponentialBackOff())
        mService = null
        // An empty stored name means no account has been chosen. The user is sent to
        // ExistingMailActivity and the host activity is finished.
        accountName = SharePref.readString(activity, "accountName", "")
        if (accountName != "") {
            mCredential!!.selectedAccountName = accountName
            // The client uses the Android HTTP transport and Jackson JSON parsing, and names
            // itself with the app_name string.
            mService = Gmail.Builder(
                AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(),
                mCredential
            ).setApplicationName(getString(R.string.app_name))
                .build()
        } else {
            startActivity(Intent(activity, ExistingMailActivity::class.java))
            requireActivity().finish()
        }
        // The views are set up before the first fetch so that the layout manager and refresh
        // listener already exist when results arrive. Swipes are attached last.
        initViews()
        loadFirstPage()
        setUpSwipeActions()
    }

    /**
     * Adds the IMPORTANT label. The size argument is used as the index into messageList for the
     * local flag, while the row to redraw is looked up by id.
     */
    fun markAsImportant(messageId: String?, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("IMPORTANT")
                }
                // "me" is the Gmail API's alias for the authenticated user. With mService null the
                // safe-call chain yields null without throwing, and the main-thread block below
                // still runs.
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)
                    ?.execute()

                withContext(Dispatchers.Main) {
                    // A fragment detached by the time the request returns has no activity, and
                    // the update is skipped. Else it runs in the host activity's lifecycleScope.
                    with(getActivity() ?: return@withContext) {
                        lifecycleScope.launch {
                            messageList[size].isImp = true
                            // knowId yields -1 when no shown row has this id, and every caller
                            // here treats -1 as "not shown".
                            val indexWithMessageId = messageAdapter.knowId(messageId.toString())
                            Log.e("TAG", "markAsImportant: $indexWithMessageId")
                            if (indexWithMessageId != -1) {
                                messageAdapter.notifyItemChanged(indexWithMessageId)
                            }
                            showToast("Message marked as important")
                            // Shared counter in MyApp, incremented after each successful
                            // important, spam or pinned change.
                            MyApp.readCount++
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as important: ${e.message}")
            }
        }
    }

    /**
     * Adds the SPAM label, then removes the row only if the adapter still shows it. Both readCount
     * and spamCount are incremented.
     */
    fun markAsSpam(messageId: String?, pos: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("SPAM")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)
                    ?.execute()

                withContext(Dispatchers.Main) {
                    with(getActivity() ?: return@withContext) {
                        lifecycleScope.launch {
                            val indexWithMessageId = messageAdapter.knowId(messageId.toString())
                            if (indexWithMessageId != -1) {
                                removeBlockedMessage(messageId.toString())
                            }
                            MyApp.readCount++
                            MyApp.spamCount++
                            showToast("Message marked as spam")
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as spam: ${e.message}")
            }
        }
    }


    /**
     * Adds a label named PINNED. No row changes, only the counter and a toast.
     */
    fun markAsPinned(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("PINNED")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)
                    ?.execute()

                withContext(Dispatchers.Main) {
                    with(getActivity() ?: return@withContext) {
                        lifecycleScope.launch {
                            MyApp.readCount++
                            showToast("Message marked as pinned")
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as pinned: ${e.message}")
            }
        }
    }


    /**
     * Optimistic delete. The Main launch removes the row right away, while the IO launch
     * independently adds TRASH and removes INBOX on the server, so the row disappears without
     * waiting for the reply.
     */
    fun deleteMessage(messageId: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            val indexWithMessageId = messageAdapter.knowId(messageId.toString())
            messageAdapter.removeAt(indexWithMessageId)
            // Pooled view holders are dropped before the removal is announced to the adapter.
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(indexWithMessageId)
        }
        // A GoogleJsonResponseException triggers a guarded second removal on the main thread. Any
        // other exception is only logged.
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
                    val indexWithMessageId = messageAdapter.knowId(messageId.toString())
                        .takeIf { it != -1 } ?: return@launch
                    messageAdapter.removeAt(indexWithMessageId)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(indexWithMessageId)
                }

            } catch (e: Exception) {
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }

    /**
     * Adds SPAM and removes INBOX on the server. The row stays as it is, and only spamCount
     * changes, after a toast.
     */
    fun blockEmail(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("SPAM")
                    removeLabelIds = listOf("INBOX")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)
                    ?.execute()

                withContext(Dispatchers.Main) {
                    with(getActivity() ?: return@withContext) {
                        lifecycleScope.launch {
                            showToast("Email blocked")

                            MyApp.spamCount++
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error blocking email: ${e.message}")
            }
        }
    }


    /**
     * Adds the UNREAD label. unReadCount is incremented on the IO thread once the request returns,
     * and readCount is decremented on the main thread.
     */
    fun moveToUnread(messageId: String?, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("UNREAD")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)
                    ?.execute()
                MyApp.unReadCount++
                withContext(Dispatchers.Main) {
                    with(getActivity() ?: return@withContext) {
                        lifecycleScope.launch {
                            MyApp.readCount--
                            val indexWithMessageId = messageAdapter.knowId(messageId.toString())
                            if (indexWithMessageId != -1) {
                                // The id lookup only guards the update. The size argument is the
                                // index used both to flip isRead and to redraw the row.
                                messageList[size].isRead = false
                                messageAdapter.notifyItemChanged(size)
                            }
                            showToast("Marked as unread")

                        }
                    }
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error moving to unread: ${e.message}")
            }
        }
    }


    /**
     * Reached through move(). On success it sets isStarred on the adapter's own list entry and
     * redraws that single row.
     */
    private fun starMessage(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("STARRED")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)
                    ?.execute()

                withContext(Dispatchers.Main) {
                    with(getActivity() ?: return@withContext) {
                        lifecycleScope.launch {
                            val indexWithMessageId = messageAdapter.knowId(messageId.toString())
                            if (indexWithMessageId != -1) {
                                messageAdapter.list[indexWithMessageId].isStarred = true
                                messageAdapter.notifyItemChanged(indexWithMessageId)
                            }
                            showToast("Message starred")
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error starring message: ${e.message}")
            }
        }
    }


    /**
     * Optimistic archive, in the same shape as deleteMessage. The server change removes only
     * INBOX, and a null addLabelIds adds nothing.
     */
    fun archiveMessage(messageId: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            val indexWithMessageId = messageAdapter.knowId(messageId.toString())
            messageAdapter.removeAt(indexWithMessageId)
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(indexWithMessageId)
        }
        // GoogleJsonResponseException is an IOException, so API errors also reach the guarded
        // second removal below.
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
                    val indexWithMessageId = messageAdapter.knowId(messageId.toString())
                        .takeIf { it != -1 } ?: return@launch
                    messageAdapter.removeAt(indexWithMessageId)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(indexWithMessageId)
                }

            }
        }
    }


    /**
     * Reached through remove(). It removes STARRED and clears the adapter entry's isStarred flag
     * when the row is still shown.
     */
    private fun unStarMessage(messageId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    removeLabelIds = listOf("STARRED")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)
                    ?.execute()
                withContext(Dispatchers.Main) {
                    with(getActivity() ?: return@withContext) {
                        lifecycleScope.launch {
                            val indexWithMessageId = messageAdapter.knowId(messageId.toString())
                            if (indexWithMessageId != -1) {
                                messageAdapter.list[indexWithMessageId].isStarred = false
                                messageAdapter.notifyItemChanged(indexWithMessageId)
                            }
                            showToast("Message un-Starred")


                        }
                    }
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error un-starring message: ${e.message}")
            }
        }
    }


    /**
     * Checking or unchecking all rows is left entirely to the adapter's markAll.
     */
    fun markAllMail(checked: Boolean) {
        binding.apply {
            messageAdapter.markAll(checked)
        }
    }

    /**
     * Swipes act on the server through the label methods. Left archives and right deletes; drag is
     * disabled by the zero drag flags.
     */
    private fun setUpSwipeActions() {
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        ) {

            // The drawables and backgrounds are created once per callback and reused on every
            // frame, with only their bounds changing.
            private val deleteIcon =
                ContextCompat.getDrawable(activity, R.drawable.ic_delete)

            private val deleteBackground = ColorDrawable(Color.RED)
            private val archiveBackground = ColorDrawable(Color.BLUE)
            private val archiveIcon =
                ContextCompat.getDrawable(activity, R.drawable.ic_archieve)

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Returning 0 makes loader rows unswipeable, which onSwiped depends on when it
                // indexes adapter.list.
                if (viewHolder is MessageAdapter.LoaderViewData) {
                    return 0
                }
                return super.getMovementFlags(recyclerView, viewHolder)
            }


            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Drag is never enabled, so no reordering happens here.
                return false
            }


            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The adapter position is used as an index into the shown rows. This relies on
                // loader rows never being swiped, which the flags above ensure.
                val pos = viewHolder.adapterPosition
                val message = messageAdapter.list[pos]
                Log.e("TAG", "onSwiped: ${message.id}")

                // Both archiveMessage and deleteMessage launch their own coroutines, so this IO
                // launch only hands off the choice.
                CoroutineScope(Dispatchers.IO).launch {
                    if (direction == ItemTouchHelper.LEFT) {
                        archiveMessage(message.messageId)
                    } else if (direction == ItemTouchHelper.RIGHT) {
                        deleteMessage(message.messageId)
                    }
                }

            }

            // Paints a colored band and an icon on the RecyclerView canvas, in the gap uncovered
            // as super.onChildDraw translates the row by dX.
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
                // A right swipe shows the red delete band, 20 px wider than the drag. For example,
                // with left = 0 and dX = 100, the band covers x 0 to 120.
                if (dX > 0) {
                    deleteBackground.setBounds(
                        itemView.left,
                        itemView.top,
                        itemView.left + dX.toInt() + 20,
                        itemView.bottom
                    )
                    deleteIcon?.let {
                        // The icon is 35% of the row height and centered vertically. With a row
                        // height of 200, iconSize is 70 and the inset is (200 − 70) / 2 = 65, so
                        // the icon spans x left+25 to left+95.
                        val iconSize = (itemView.height * 0.35).toInt()
                        it.setBounds(
                            itemView.left + 25,
                            itemView.top + (itemView.height - iconSize) / 2,
                            itemView.left + 25 + iconSize,
                            itemView.bottom - (itemView.height - iconSize) / 2
                        )
                        it.setTint(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            )
                        )
                        // SRC_IN keeps the icon's shape and paints its opaque pixels white.
                        it.setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                } else if (dX < 0) {
                    // A left swipe mirrors this from the right edge. The blue band starts 20 px
                    // before right + dX, and the icon sits 25 px in from the right.
                    archiveBackground.setBounds(
                        itemView.right + dX.toInt() - 20,
                        itemView.top,
                        itemView.right,
                        itemView.bottom
                    )
                    archiveIcon?.let {
                        val iconSize = (itemView.height * 0.35).toInt()
                        it.setBounds(

                            itemView.right - 25 - iconSize,
                            itemView.top + (itemView.height - iconSize) / 2,
                            itemView.right - 25,
                            itemView.bottom - (itemView.height - iconSize) / 2
                        )
                        it.setTint(
                            ContextCompat.getColor(
                                activity, R.color.white
                            )
                        )
                        it.setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                }

                when {
                    // Bounds are set first, then the band, then the icon, so the icon lies on top.
                    // At dX = 0 nothing is drawn.
                    dX > 0 -> deleteBackground.draw(c)
                    dX < 0 -> archiveBackground.draw(c)
                }

                when {
                    dX > 0 -> deleteIcon?.draw(c)
                    dX < 0 -> archiveIcon?.draw(c)
                }
            }
        })
        itemTouchHelper.attachToRecyclerView(binding.rvView)
    }


    /**
     * Initializes the UI components.
     */

    private fun initViews() {
        // Sets up pull-to-refresh, the layout manager, the paging scroll listener and the compose
        // button.
        binding.apply {
            refreshMessages.setColorSchemeResources(R.color.main_color)

            // Set OnRefreshListener to handle pull-to-refresh action
            refreshMessages.setOnRefreshListener {

                // A refresh always starts from the first page of results.
                pageToken = null

                refreshMessages.isRefreshing = true

                // Check if internet connection is available
                if (Util().isInternetAvailable(activity, true)) {
                    // With fromRefresh set, handleResult places unseen messages above the existing
                    // ones instead of appending them.
                    fromRefresh = true
                    CoroutineScope(Dispatchers.IO).launch {
                        reloadLabel()
                    }

                } else {
                    Log.e("TAG", "loadFirstPage: Internet not available")
                    // When offline, the spinner is stopped at once and nothing is fetched.
                    // Otherwise handleResult or handleException stops it.
                    refreshMessages.isRefreshing = false
                }
            }


            // Initialize the RecyclerView layout manager
            val mLayoutManager = LinearLayoutManager(activity)
            // The same layout manager instance is handed to SentScrollListener together with this
            // fragment and the binding.
            rvView.layoutManager = mLayoutManager
            rvView.itemAnimator = DefaultItemAnimator()

            // Add scroll listener
            rvView.addOnScrollListener(
                SentScrollListener(
                    mLayoutManager,
                    this@SentFragment,
                    binding
                )
            )

            // Notify adapter of data changes
            messageAdapter.notifyDataSetChanged()

            // Set click listener for the compose button
            btnCompose.setOnClickListener {
                // Opens ComposeActivity for a new message; nothing is returned to this fragment.
                startActivity(Intent(activity, ComposeActivity::class.java))
            }
        }
    }


    /**
     * Fetches messages for the current label when internet is available.
     */
    private fun loadFirstPage() {
        try {
            // Each fresh load starts from the first page, appends in order and allows more pages
            // to be requested again.
            needMore = true
            pageToken = null
            fromRefresh = false
            if (Util().isInternetAvailable(activity, true)) {
                CoroutineScope(Dispatchers.IO).launch {
                    // Fetches MyApp.label with clear = true, so handleResult replaces the list
                    // contents instead of merging into them.
                    getEmailsByLabel(MyApp.label, true)
                }
            } else {
                Log.e("TAG", "loadFirstPage: Internet not available")
            }
        } catch (e: Exception) {
            Log.e("TAG", "loadFirstPage: ${e.message}")
        }

    }

    /**
     * Shows a dialog for Google Play Services availability error.
     */
    private fun showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode: Int) {
        // The error dialog comes from GoogleApiAvailability and reports back under
        // REQUEST_GOOGLE_PLAY_SERVICES.
        val apiAvailability = GoogleApiAvailability.getInstance()
        val dialog = apiAvailability.getErrorDialog(
            requireActivity(),
            connectionStatusCode,
            REQUEST_GOOGLE_PLAY_SERVICES
        )
        dialog!!.show()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to EasyPermissions, with this fragment as the receiver of its
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(
            requestCode, permissions, grantResults, this
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the authorization request started in handleException is handled here.
        if (requestCode == REQUEST_AUTHORIZATION) {

            if (resultCode == Activity.RESULT_OK) {
                // The load is retried only when no fetch is running and the device is online.
                if (!isFetching && Util().isInternetAvailable(activity, true)) {
                    loadFirstPage()
                }
            } else {
                // Declining authorization shows a dialog whose single button closes every activity
                // in the task through finishAffinity.
                val builder = AlertDialog.Builder(activity)
                builder.setMessage("App required auth")
                builder.setPositiveButton(getString(android.R.string.cancel)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    ActivityCompat.finishAffinity(requireActivity())
                }
                val dialog = builder.create()
                dialog.show()
            }
        }
    }

    /**
     * Fetches emails based on the provided label.
     *
     * @param label The label to filter emails by.
     * @param clear Whether to reload emails
     */

    fun getEmailsByLabel(label: String, clear: Boolean) {
        // itemCount restarts at zero, and the previous fetch is cancelled before the new one
        // starts. Coroutine cancellation is cooperative, so the old job stops only at its next
        // suspension point.
        itemCount = 0
        job.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            getEmailsByLabelCoroutine(label, clear)
        }
    }

    /**
     * Handles the result of the email fetch operation.
     *
     * @param output The list of messages fetched.
     */
    fun handleResult(output: List<Message>, clear: Boolean) {
        // Touches views, so it has to be called on the main thread. It shows the list and marks
        // the fetch as finished.
        binding.ivNoData.visibility = View.GONE
        binding.rvView.visibility = View.VISIBLE
        isFetching = false

        if (output.isNotEmpty()) {
            val adapter = binding.rvView.adapter
            // A clearing load empties the list and hides the loader row. Per-item insert
            // notifications are sent only when clear is false.
            if (clear) {
                messageList.clear()
                messageAdapter.setLoading(false)
            }

            // A refresh's new messages go above the shown ones, newest first, as the server lists
            // them.
            var top = 0
            output.forEach { message ->
                if (!messageList.any { it.messageId == message.messageId }) {
                    if (fromRefresh) {
                        if (!clear) {
                            // Refreshed messages go to the top in arrival order, and the view
                            // scrolls up to show them.
                            messageList.add(top, message)
                            adapter?.notifyItemInserted(top++)
                            binding.rvView.scrollToPosition(0)
                        }
                    } else {
                        messageList.add(message)
                        if (!clear) adapter?.notifyItemInserted(messageList.size - 1)
                    }
                }
            }

            // The merged list is pushed to the view model and copied into MyApp.sentList, the
            // cache reloadFragment reads on the next view creation.
            viewModel.updateMailData(messageList)
            MyApp.sentList.clear()
            MyApp.sentList.addAll(messageList)

            if (binding.refreshMessages.isRefreshing) {
                binding.refreshMessages.isRefreshing = false
            }
        } else {
            // An empty result hides the loader and stops the spinner. For a clearing load it also
            // swaps the list for the no-data image.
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

    /**
     * Shows a toast message.
     *
     * @param message The message to display.
     */
    private fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Both handled cases hand control to the user: a Play Services dialog or the authorization
     * screen. Any other exception only resets isFetching and the spinner.
     */
    fun handleException(e: Exception) {
        isFetching = false
        binding.refreshMessages.isRefreshing = false
        when (e) {
            is GooglePlayServicesAvailabilityIOException -> {
                showGooglePlayServicesAvailabilityErrorDialog(e.connectionStatusCode)
            }

            is UserRecoverableAuthIOException -> {
                // Request code REQUEST_AUTHORIZATION is handled in onActivityResult: on success the
                // load is retried, and otherwise the app is closed.
                startActivityForResult(e.intent, REQUEST_AUTHORIZATION)
            }
        }
    }


    /**
     * Shows the message as a snackbar on cvView.
     */
    private fun handleFailure(message: String) {
        Util().showSnackbar(binding.cvView, message)
    }

    /**
     * Fragment extension function to run an action on the UI thread.
     *
     * @param action The action to run.
     */
    fun Fragment?.runOnUiThread(action: () -> Unit) {
        if (this == null) return
        if (!isAdded) return // Fragment not attached to an Activity
        this.activity?.runOnUiThread {
            action()
        }
    }

    /**
     * Filtering is done by the adapter's filter. A null filter leaves the list unchanged.
     */
    override fun onSearch(query: String) {
        messageAdapter.getFilter()?.filter(query)
    }

    /**
     * The MoveToStarredMessage callbacks map to starring (move) and un-starring (remove).
     */
    override fun move(messageId: String) {
        starMessage(messageId)
    }

    override fun remove(messageId: String) {
        unStarMessage(messageId)
    }

    /**
     * Keeps the selection list and passes it to the host. The cast throws a ClassCastException if
     * the host isn't an InboxActivity.
     */
    override fun mailSelected(pos: Int, mId: String, list: java.util.ArrayList<IdWithPosition>) {
        Log.e("TAG", "mailSelected: $pos")
        selectedMails = list
        (getActivity() as InboxActivity).changeLayout(list, pos)
    }

    /**
     * Unselecting only logs the position; selectedMails and the layout are left unchanged.
     */
    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselected: $pos")

    }

    /**
     * Rebinds every row, for callers that changed adapter data themselves.
     */
    override fun refreshAdapter() {
        messageAdapter.notifyDataSetChanged()
    }

    /**
     * Label changes need no handling in this list.
     */
    override fun labelChanged() {

    }
}
