/*
 * Shows one label's mail (the label in MyApp.label) in a swipeable RecyclerView, loads it from
 * Gmail page by page, and sends label changes such as trash, archive, star and spam as Gmail
 * modify requests. When the view is created, reloadFragment either refills the existing adapter
 * from the MyApp.attachmentList cache or, the first time, builds the adapter, the Gmail credential
 * and service, the views and swipe handling, and then loads the first page. Every load goes
 * through getEmailsByLabel, which cancels the previous job and ends in handleResult or
 * handleException. These steps share messageList, pageToken, needMore, isFetching and fromRefresh.
 * initUI must run before any load, swipe or label call, because it sets messageAdapter, job and
 * mService.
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

/**
 * Implements the search, label, starring, selection and refresh listener interfaces, so the
 * adapter and host activity can call back into it, and it is passed to MessageAdapter as two of
 * those listeners.
 */
@AndroidEntryPoint(Fragment::class)
class AttachmentFragment : Hilt_AttachmentFragment(), SearchListener, ChangeLabels, MoveToStarredMessage,
    MailSelection, AdapterRefreshListener {

    /**
     * Set in onAttach and used for the adapter, credential, drawables and dialogs; this property
     * hides Fragment's own activity property, which is why mailSelected calls getActivity()
     * explicitly.
     */
    lateinit var activity: Context

    /**
     * Inflated lazily once per fragment instance, so onCreateView returns the same root view
     * whenever it runs again on this instance.
     */
    internal val binding by lazy {
        FragmentInboxBinding.inflate(
            layoutInflater
        )
    }
    /**
     * Null means the next fetch starts from the first page; it is reset on pull-to-refresh and
     * when a load is started with clear set.
     */
    internal var pageToken: String? = null
    /**
     * The list handed to the adapter in initUI; handleResult inserts into it and notifies the
     * adapter with positions in this list.
     */
    internal var messageList = ArrayList<Message>()
    /**
     * getEmailsByLabel and the scroll listener only fetch while this is true; loadFirstPage and
     * pull-to-refresh set it back to true.
     */
    internal var needMore = true
    internal lateinit var messageAdapter: MessageAdapter
    /**
     * Tells handleResult where new mail goes: true puts unseen mail at the top, false appends it
     * at the end for scroll paging.
     */
    var fromRefresh = false
    private val viewModel: InboxViewModel by viewModels()
    /**
     * Replaced wholesale by the adapter's list on each mailSelected call.
     */
    private var selectedMails: ArrayList<IdWithPosition> = ArrayList()
    var itemCount = 0

    /**
     * True while a load coroutine is running; cleared by handleResult, handleException and by
     * getEmailsByLabel when it cancels the previous job, and it blocks scroll paging and the auth
     * retry.
     */
    var isFetching = false
    var isDataAvailable = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Starts from the app-wide cache, so a recreated view can show the last merged list before
        // any network call.
        reloadFragment(MyApp.attachmentList)
        return binding.root
    }

    /**
     * The cache path runs only when the cache is non-empty and the adapter already exists on this
     * instance; on first creation initUI runs even if the cache has mail. Any exception is logged
     * and swallowed, which leaves the view as it was.
     */
    private fun reloadFragment(cachedList: ArrayList<Message>) {
        Log.e("TAG", "reloadFragment: ${MyApp.label}")
        try {
            if (cachedList.isNotEmpty() && this::messageAdapter.isInitialized) {
                messageList.clear()
                messageList.addAll(cachedList)
                Log.e("CHECK", "reloadFragment: $messageList")
                messageAdapter.notifyDataSetChanged()//clear and new data added
                // After refilling from the cache, later view model updates keep the list current.
                loadData()
            } else {
                initUI()
            }
        } catch (e: Exception) {
            Log.e("TAG", "reloadFragment: ${e.message}")
        }
    }

    /**
     * Observes with viewLifecycleOwner so the observer stops when the view is destroyed; each
     * emission replaces the messageList reference and redraws all rows.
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
     * Order matters: the adapter must exist before initViews calls notifyDataSetChanged, job must
     * exist before getEmailsByLabel cancels it, and mService should be built before the first
     * fetch.
     */
    private fun initUI() {
        messageAdapter =
            MessageAdapter(
                activity,
                messageList,
                this,
                this,
                false,
                "fragAttach"
            )

        binding.rvView.adapter = messageAdapter
        // Gives the first getEmailsByLabel call a job to cancel, since job is lateinit.
        job = Job()

        // OAuth2 credential for the scopes in MyApp.SCOPES, retrying failed token requests with
        // exponential back-off.
        mCredential = GoogleAccountCredential.usingOAuth2(
            activity,
            mutableListOf(*MyApp.SCOPES)
        )
            .setBackOff(ExponentialBackOff())
        mService = null

        // An empty stored name means no account has been chosen yet.
        accountName = SharePref.readString(activity, "accountName", "")
        if (accountName != "") {
            // The Gmail client is built only once an account is set, so mService stays null
            // otherwise and every Gmail call below skips the request.
            mCredential!!.selectedAccountName = accountName
            val transport = AndroidHttp.newCompatibleTransport()
            val jsonFactory: JsonFactory = JacksonFactory.getDefaultInstance()
            mService = Gmail.Builder(transport, jsonFactory, mCredential)
                .setApplicationName(getString(R.string.app_name))
                .build()
        } else {
            // With no account, the account screen is opened and the host is finished; initViews
            // and loadFirstPage still run after this branch.
            startActivity(Intent(activity, ExistingMailActivity::class.java))
            requireActivity().finish()
        }

        initViews()

        loadFirstPage()

        //ON SWIPE CODE
        setUpSwipeActions()
    }


    /**
     * Adds the IMPORTANT label on an IO coroutine and shows a snackbar on the main thread after
     * the request returns. Only IOException is caught. If mService is null the request is skipped,
     * but the snackbar still shows.
     */
    fun markAsImportant(messageId: String, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("IMPORTANT")
                // "me" is the Gmail API's id for the signed-in account.
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()

                withContext(Dispatchers.Main) {
                    Util().showSnackbar(binding.cvView, "Marked as important")
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as important: ${e.message}")
            }
        }
    }

    /**
     * Adds SPAM but leaves INBOX in place and does not remove the row, unlike blockEmail.
     */
    fun markAsSpam(messageId: String, pos: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("SPAM")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    Util().showSnackbar(binding.cvView, "Message moved to spam")
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as spam: ${e.message}")
            }
        }
    }

    /**
     * Adds the PINNED label id with the same IO-then-snackbar pattern as the other label changes.
     */
    fun markAsPinned(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("PINNED")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()

                withContext(Dispatchers.Main) {
                    Util().showSnackbar(binding.cvView, "Pinned Mail")
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as pinned: ${e.message}")
            }
        }
    }

    /**
     * Removes the row at once on the main thread, then sends the label change on IO. Trashing is
     * done by adding TRASH and removing INBOX through modify. If the request throws an
     * IOException, the removed mail is put back; other exceptions are only logged.
     */
    fun deleteMessage(messageId: String) {
        // The removed row's position and mail, put back if the request fails
        var removed: Pair<Int, Message>? = null
        CoroutineScope(Dispatchers.Main).launch {
            // knowId gives the row's position in the adapter, and removeAt takes that row's
            // mail out of messageList and the shown rows.
            val pos = messageAdapter.knowId(messageId)
            removed = pos to messageAdapter.removeAt(pos)
            // Drops cached row views so no holder bound before the removal is reused for the
            // shifted rows.
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(pos)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("TRASH")
                modifyRequest.removeLabelIds = listOf("INBOX")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
            } catch (e: IOException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    // The old index is clamped to the current size: a mail removed at 5 when the
                    // list now holds 3 goes back at index 3, the end.
                    removed?.let { (index, message) -> messageList.add(index.coerceAtMost(messageList.size), message) }
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }

    /**
     * Unlike markAsSpam, this also removes INBOX, though the row is not removed from the list
     * here.
     */
    fun blockEmail(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("SPAM")
                modifyRequest.removeLabelIds = listOf("INBOX")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()

                withContext(Dispatchers.Main) {
                    Util().showSnackbar(binding.cvView, "Message moved to spam")
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error blocking email: ${e.message}")
            }
        }
    }

    /**
     * Adds UNREAD and, only when execute returns without an IOException, bumps the app-wide unread
     * counter from the IO thread.
     */
    fun moveToUnread(messageId: String, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("UNREAD")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                MyApp.unReadCount++

                withContext(Dispatchers.Main) {
                    Util().showSnackbar(binding.cvView, "Move to Unread")
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error moving to unread: ${e.message}")
            }
        }
    }

    /**
     * Reached through move(), the MoveToStarredMessage callback.
     */
    private fun starMessage(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("STARRED")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()

                withContext(Dispatchers.Main) {
                    Util().showSnackbar(binding.cvView, "Email marked as starred")
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error starring message: ${e.message}")
            }
        }
    }

    /**
     * Same optimistic pattern as deleteMessage, but it only removes INBOX and adds nothing
     * (addLabelIds is null). The row is restored only on IOException.
     */
    fun archiveMessage(messageId: String) {
        // The removed row's position and mail, put back if the request fails
        var removed: Pair<Int, Message>? = null
        CoroutineScope(Dispatchers.Main).launch {
            val pos = messageAdapter.knowId(messageId)
            removed = pos to messageAdapter.removeAt(pos)
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(pos)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = null
                modifyRequest.removeLabelIds = listOf("INBOX")//to be remove from inbox label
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
     * Reached through remove(); takes STARRED off the mail.
     */
    private fun unStarMessage(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.removeLabelIds = listOf("STARRED")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()

                withContext(Dispatchers.Main) {
                    Util().showSnackbar(binding.cvView, "Email marked as unstarred")
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error un-starring message: ${e.message}")
            }
        }
    }

    /**
     * Sets up left and right swipes with no drag directions (the 0 passed first), and attaches
     * them to rvView.
     */
    private fun setUpSwipeActions() {
        val itemTouchHelperCallback = object : ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        ) {
            // A movement flag of 0 for the loader footer makes it unswipeable; every other row
            // keeps the left and right flags from the constructor.
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Disable swiping for the footer
                if (viewHolder is MessageAdapter.LoaderViewData) {
                    return 0
                }
                return super.getMovementFlags(recyclerView, viewHolder)
            }

            // Backgrounds and icons are created once per callback and re-bounded on every draw,
            // not allocated per frame.
            private val deleteBackground = ColorDrawable(Color.RED)
            private val archiveBackground = ColorDrawable(Color.BLUE)
            private val deleteIcon = ContextCompat.getDrawable(
                activity,
                R.drawable.ic_delete
            )
            private val archiveIcon = ContextCompat.getDrawable(
                activity,
                R.drawable.ic_archieve
            )

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Returning false means rows are never reordered by dragging.
                return false
            }

            // The swiped row's mail is read from the adapter's list at its current position;
            // delete and archive post their own UI work to the main thread, so launching them from
            // IO is fine.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                val message = messageAdapter.list[position]
                Log.e("TAG", "onSwiped: ${message.id}")
                CoroutineScope(Dispatchers.IO).launch {
                    // Right swipe trashes the mail, left swipe archives it
                    if (direction == ItemTouchHelper.RIGHT) {
                        deleteMessage(message.messageId)
                    } else {
                        archiveMessage(message.messageId)
                    }
                }
            }

            // Paints under a row being swiped: red with the delete icon while dX is positive, blue
            // with the archive icon while dX is negative, and nothing at dX 0.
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
                    c, recyclerView, viewHolder, dX,
                    dY, actionState, isCurrentlyActive
                )

                val itemView = viewHolder.itemView
                // Check if viewHolder is the loader footer
                if (viewHolder is MessageAdapter.LoaderViewData) {
                    return // Do not draw swipe background for footer
                }
                // Check if the swipe direction is to the right (delete action)
                if (dX > 0) {
                    // The red area runs from the row's left edge to 20 px past the swipe distance;
                    // for a row at left 0 swiped 100 px it covers 0 to 120.
                    deleteBackground.setBounds(
                        itemView.left, itemView.top,
                        itemView.left + dX.toInt() + 20, itemView.bottom
                    )
                    // Set up the delete icon drawable
                    deleteIcon?.let { icon ->
                        val iconSize = (itemView.height * 0.35).toInt()
                        // The icon is 35% of the row height and centred vertically: for a 200 px
                        // row it is 70 px, with 65 px above and below.
                        val iconTop = itemView.top + (itemView.height - iconSize) / 2
                        // Pinned 25 px in from the left edge, where the row has moved away.
                        val iconLeft = itemView.left + 25
                        val iconRight = iconLeft + iconSize
                        val iconBottom = itemView.bottom - (itemView.height - iconSize) / 2

                        icon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
                        icon.setTint(ContextCompat.getColor(activity, R.color.white))
                        icon.setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                }
                // Check if the swipe direction is to the left (archive action)
                else if (dX < 0) {
                    // Mirror of the delete case: for right 1080 and dX -100 the blue area covers
                    // 960 to 1080.
                    archiveBackground.setBounds(
                        itemView.right + dX.toInt() - 20, itemView.top,
                        itemView.right, itemView.bottom
                    )

                    // Set up the archive icon drawable
                    archiveIcon?.let { icon ->
                        val iconSize = (itemView.height * 0.35).toInt()
                        val iconTop = itemView.top + (itemView.height - iconSize) / 2
                        // Pinned 25 px in from the right edge.
                        val iconLeft = itemView.right - 25 - iconSize
                        val iconRight = itemView.right - 25
                        val iconBottom = itemView.bottom - (itemView.height - iconSize) / 2

                        icon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
                        icon.setTint(ContextCompat.getColor(activity, R.color.white))
                        icon.setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                }
                // Draw the appropriate background and icon based on swipe direction
                if (dX > 0) { // Swiping to the right (delete)
                    deleteBackground.draw(c)
                } else if (dX < 0) { // Swiping to the left (archive)
                    archiveBackground.draw(c)
                }

                // Draw the icon on top of the background
                if (dX > 0) {
                    deleteIcon?.draw(c)
                } else if (dX < 0) {
                    archiveIcon?.draw(c)
                }
            }
        }
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(binding.rvView)
    }

    /**
     * Wires pull-to-refresh, paging on scroll and the compose button; it must run after
     * messageAdapter is created because it ends with notifyDataSetChanged.
     */
    private fun initViews() {
        binding.refreshMessages.setColorSchemeResources(R.color.main_color)
        binding.refreshMessages.setOnRefreshListener {
            // Refresh reloads from the first page but with clear false, so handleResult puts
            // unseen mail on top and skips ids already shown.
            pageToken = null
            binding.refreshMessages.isRefreshing = true
            if (Util().isInternetAvailable(activity, true)) {
                fromRefresh = true
                CoroutineScope(Dispatchers.IO).launch {
                    needMore = true
                    getEmailsByLabel(MyApp.label, false)
                }
            } else {
                Log.e("TAG", "loadFirstPage: Internet not available")
                // Without a connection the spinner is stopped at once, since no load will clear
                // it.
                binding.refreshMessages.isRefreshing = false
            }
        }
        val myLayoutManager1 = LinearLayoutManager(activity)
        binding.rvView.layoutManager = myLayoutManager1
        binding.rvView.itemAnimator = DefaultItemAnimator()
        // The next page loads only on a downward scroll while more pages exist, no load or refresh
        // is running, and the last fully visible row is the last mail; with 10 mails that is
        // position 9.
        binding.rvView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Load the next page once the last item becomes visible
                val lastVisible = myLayoutManager1.findLastCompletelyVisibleItemPosition()
                if (dy > 0 && needMore && !isFetching && !binding.refreshMessages.isRefreshing
                    && messageList.isNotEmpty() && lastVisible == messageList.size - 1
                ) {
                    fromRefresh = false
                    messageAdapter.setLoading(true)
                    // Called on the main thread; getEmailsByLabel launches its own IO coroutine.
                    getEmailsByLabel(MyApp.label, false)
                }
            }
        })
        messageAdapter.notifyDataSetChanged()
        binding.btnCompose.setOnClickListener {
            startActivity(
                Intent(
                    activity, ComposeActivity::class.java
                )
            )
        }
    }

    /**
     * clear is true, so pageToken is reset and handleResult replaces the list instead of merging
     * into it. Without internet nothing is fetched and only a log line is written.
     */
    private fun loadFirstPage() {
        try {
            needMore = true//to start fetching again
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


    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    private fun showGooglePlayServicesAvailabilityErrorDialog(
        connectionStatusCode: Int
    ) {
        // Builds the standard Play Services error dialog for the status code carried by the
        // exception in handleException.
        val apiAvailability = GoogleApiAvailability.getInstance()
        // REQUEST_GOOGLE_PLAY_SERVICES is the request code passed to the Play Services error
        // dialog.
        val dialog = apiAvailability.getErrorDialog(
            requireActivity(),
            connectionStatusCode,
            REQUEST_GOOGLE_PLAY_SERVICES
        )
        dialog!!.show()
    }


    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands permission results to EasyPermissions, which dispatches them to this fragment's
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // REQUEST_AUTHORIZATION is the request code used in handleException for the recoverable
            // auth intent. If the user declines, the whole task is closed.
            REQUEST_AUTHORIZATION ->
                if (resultCode == Activity.RESULT_OK) {
                    // After the user grants access, the first page is retried unless a load is
                    // already running.
                    if (!isFetching && Util().isInternetAvailable(activity, true)) {
                        loadFirstPage()
                    }
                } else {
                    val builder = AlertDialog.Builder(activity)
                    builder.setMessage("App required auth")
                    builder.setPositiveButton(getString(android.R.string.cancel)) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        ActivityCompat.finishAffinity(requireActivity())
                    }
                    val alertDialog: AlertDialog = builder.create()
                    alertDialog.show()
                }
        }
    }


    /**
     * Built in initUI; holds the chosen account and the OAuth2 scopes used by mService.
     */
    private var mCredential: GoogleAccountCredential? = null
    /**
     * Null until initUI finds a stored account; every Gmail call uses safe calls on it.
     */
    var mService: Gmail? = null
    /**
     * The current load coroutine; lateinit, so initUI must set it before the first
     * getEmailsByLabel.
     */
    private lateinit var job: Job
    private var accountName: String = ""

    /**
     * Cancels any running load and loads the mails of [label] in the background.
     */
    internal fun getEmailsByLabel(label: String, clear: Boolean) {
        // Cancelling first means only the newest request can deliver a page, for example when a
        // refresh starts during scroll paging.
        itemCount = 0
        job.cancel()
        // The cancelled load never reaches handleResult or handleException, so it is no longer
        // in flight.
        isFetching = false
        // Since isFetching was just cleared, only needMore can stop this load; when it is false,
        // the snackbar below is shown instead.
        job = CoroutineScope(Dispatchers.IO).launch {
            if (needMore && !isFetching) {
                isFetching = true
                if (clear) pageToken = null
                try {
                    // Lists the label's mail from Gmail (FetchEmailsByLabel.kt), ten at a time.
                    fetchEmailsByLabel(label, clear)
                } catch (e: Exception) {
                    // Switches to the main thread because handleException touches views and may
                    // start activities.
                    withContext(Dispatchers.Main) {
                        handleException(e)
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    handleFailure("No more attachments to load")
                }
            }
        }
    }

    /**
     * Must run on the main thread, as it changes views and the adapter. Mail already in the list
     * (same messageId) is skipped. With fromRefresh false, new mail is appended; with fromRefresh
     * true and clear false, each new mail is inserted at 0, so an output [C, D] over [A, B] gives
     * [D, C, A, B].
     */
    fun handleResult(output: List<Message>, clear: Boolean) {
        // Any delivered page, even an empty one, first shows the list and hides the empty-state
        // image.
        binding.ivNoData.visibility = View.GONE
        binding.rvView.visibility = View.VISIBLE
        isFetching = false
        if (output.isNotEmpty()) {
            val adapter = binding.rvView.adapter
            if (clear) {
                messageList.clear()
            }
            messageAdapter.setLoading(false)
            for (mail in output) {
                val ifListContains = messageList.any { msg ->
                    msg.messageId == mail.messageId
                }
                if (!ifListContains) {
                    if (fromRefresh) {
                        if (!clear) {
                            messageList.add(0, mail)
                            adapter?.notifyItemInserted(0)
                            binding.rvView.scrollToPosition(0)
                        }
                    } else {
                        messageList.add(mail)
                        adapter?.notifyItemInserted(messageList.size - 1)
                    }
                }
            }


            // The merged list is pushed back to the view model and copied into
            // MyApp.attachmentList, which reloadFragment reads when the view is created again.
            viewModel.updateMailData(messageList)
            MyApp.attachmentList.clear()
            MyApp.attachmentList.addAll(messageList)
            if (binding.refreshMessages.isRefreshing) {
                binding.refreshMessages.isRefreshing = false
            }
        } else {
            messageAdapter.setLoading(false)
            if (binding.refreshMessages.isRefreshing) {
                binding.refreshMessages.isRefreshing = false
            }
            // An empty page shows the empty-state image only for a first-page load; an empty later
            // page just ends paging quietly.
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
     * Clears the loading flags, then handles only two recoverable cases: a Play Services problem
     * shows its dialog, and a recoverable auth error launches the consent screen, whose answer
     * comes back in onActivityResult. Other exceptions only stop the spinner.
     */
    fun handleException(exception: Exception) {
        isFetching = false
        binding.refreshMessages.isRefreshing = false
        if (exception is GooglePlayServicesAvailabilityIOException) {
            showGooglePlayServicesAvailabilityErrorDialog(
                exception
                    .connectionStatusCode
            )
        } else if (exception is UserRecoverableAuthIOException) {
            startActivityForResult(exception.intent, REQUEST_AUTHORIZATION)
        }
    }

    /**
     * Used when getEmailsByLabel finds no more pages to load.
     */
    private fun handleFailure(message: String) {
        Util().showSnackbar(binding.cvView, message)
    }

    override fun onSearch(query: String) {
        // The query goes to the adapter's filter; if getFilter returns null, the search does
        // nothing.
        messageAdapter.getFilter()?.filter(query)
    }

    override fun move(messageId: String) {//starring message
        starMessage(messageId)
    }

    override fun remove(messageId: String) {//deStarring message
        unStarMessage(messageId)
    }

    override fun labelChanged() {

    }

    /**
     * Checks or unchecks every row through the adapter.
     */
    fun markAllMail(checked: Boolean) {
        messageAdapter.markAll(checked)
    }

    /**
     * The fragment must be hosted by InboxActivity, or the cast below throws. The list from the
     * adapter replaces selectedMails and is passed to the host with the tapped position.
     */
    override fun mailSelected(pos: Int, mId: String, list: ArrayList<IdWithPosition>) {
        Log.e("TAG", "mailSelected: $pos")
        selectedMails = list
        (getActivity() as InboxActivity).changeLayout(list, pos)
    }

    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselected: $pos")
    }

    /**
     * Redraws every row, for example after the adapter's data was changed from outside.
     */
    override fun refreshAdapter() {
        messageAdapter.notifyDataSetChanged()
    }

    /**
     * Does nothing if the fragment is null, not added, or has no host activity; the local activity
     * here is the given fragment's host, not the Context field.
     */
    fun runOnUiThread(fragment: Fragment?, action: () -> Unit) {
        if (fragment == null) {
            return
        }
        if (!fragment.isAdded) {
            return
        }
        val activity = fragment.activity ?: return
        activity.runOnUiThread(action)
    }

}
