/*
 * Shows the Gmail messages for the app-wide label MyApp.label in a paged, swipeable RecyclerView
 * and sends label edits (star, unstar, spam, trash, archive, unread, important, pinned) to the
 * Gmail API. onResume drives it: the first resume builds the adapter, credential and Gmail service
 * through initUI, and later resumes reuse them and reload the first page. getEmailsByLabel lists
 * message ids one page at a time through pageToken, fetches each full message on the IO
 * dispatcher, and passes the result to handleResult on the main thread. handleResult merges the
 * result into messageList and mirrors it into the view model and MyApp.starredList. Errors go to
 * handleException, which can start a consent screen whose result returns through onActivityResult
 * and retries loadFirstPage. The paging flags (pageToken, needMore, isFetching, fromRefresh,
 * fromStartRefresh) are shared by the scroll listener, the refresh listener and the fetch
 * coroutines.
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
 * Hilt generates the Hilt_StarredFragment base class from this annotation. The implemented
 * interfaces let the adapter and the host activity call back into this fragment for starring,
 * search, selection and adapter refresh.
 */
@AndroidEntryPoint(Fragment::class)
class StarredFragment : Hilt_StarredFragment(), ChangeLabels, SearchListener, MoveToStarredMessage,
    MailSelection, AdapterRefreshListener {

    /**
     * Set in onAttach and used as the Context for the adapter, credential, preferences, drawables
     * and dialogs, so none of those may run before the fragment is attached.
     */
    lateinit var activity: Context

    /**
     * With clear false, handleResult reads this flag and fromStartRefresh together. Both true
     * appends new rows at the end, fromRefresh alone inserts them at the top, and fromRefresh
     * false appends.
     */
    var fromRefresh = false
    var fromStartRefresh = false
    var isDataAvailable = false
    /**
     * Set true by the scroll listener and by each fetch, and set false by handleResult or
     * handleException. While it is true, no further page load starts and no auth retry reloads.
     */
    var isFetching = false
    /**
     * Assigned in initUI and cancelled by getEmailsByLabel, so a fetch must not start before
     * initUI has run.
     */
    private lateinit var job: Job
    private var mCredential: GoogleAccountCredential? = null
    var mService: Gmail? = null
    lateinit var messageAdapter: MessageAdapter
    /**
     * Null asks for the first page. After each list call it holds the server's nextPageToken,
     * which is null after the last page and so also stops scroll paging.
     */
    var pageToken: String? = null
    private var accountName = ""
    var itemCount: Int = 0
    /**
     * Inflated once and kept for the life of the fragment object, so every onCreateView returns
     * the same root view.
     */
    internal val binding by lazy { FragmentInboxBinding.inflate(layoutInflater) }
    /**
     * This same list object is handed to the adapter in initUI, so clear and add calls on it reach
     * the screen once the adapter is notified.
     */
    var messageList: ArrayList<Message> = arrayListOf()
    private val viewModel: InboxViewModel by viewModels()
    /**
     * Cleared when a list response has no nextPageToken. The scroll listener will not request
     * another page while it is false.
     */
    var needMore = true
    /**
     * Replaced, not merged, by the list passed to mailSelected.
     */
    private var selectedMails = arrayListOf<IdWithPosition>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // MyApp.starredList works as a cache. handleResult overwrites it after every non-empty
        // load, so a resume first shows the previous rows and then fetches again.
        reloadFragment(MyApp.starredList)

    }

    /**
     * Any exception from the three branches is logged and swallowed, so a failed reload leaves the
     * current rows on screen.
     */
    private fun reloadFragment(cachedList: ArrayList<Message>) {
        Log.e("TAG", "reloadFragment: ${MyApp.label}")
        try {
            // The first resume builds the adapter, credential, service and listeners; a later one
            // keeps them and only starts a new fetch. The cached list is copied in only when an
            // adapter already exists, that is, on a later resume.
            if (cachedList.isNotEmpty() && ::messageAdapter.isInitialized) {
                messageList.clear()
                messageList.addAll(cachedList)
                Log.e("CHECK", "reloadFragment: $messageList")
                loadData()
                loadFirstPage()
                messageAdapter.notifyDataSetChanged()
            } else if (::messageAdapter.isInitialized) {
                loadFirstPage()
            } else {
                initUI()
            }
        } catch (e: Exception) {
            Log.e("TAG", "reloadFragment: ${e.message}")
        }

    }

    private fun loadData() {
        // The old observer is removed first, so repeated resumes do not stack observers on
        // mailData. Each emission replaces the messageList reference and redraws the RecyclerView.
        viewModel.mailData.removeObservers(viewLifecycleOwner)
        viewModel.mailData.observe(viewLifecycleOwner) { newList ->
            messageList = newList
            binding.rvView.adapter?.notifyDataSetChanged()
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context
    }

    private fun initUI() {
        // The adapter receives messageList itself, and the fragment is passed twice as its
        // callback target.
        messageAdapter = MessageAdapter(
            activity,
            messageList,
            this,
            this,
            false,
            "fragStarred"
        )
        binding.rvView.adapter = messageAdapter

        // A fresh Job exists before the first getEmailsByLabel, which cancels the previous job
        // before launching the next one.
        job = Job()

        // The OAuth2 credential uses the scopes from MyApp.SCOPES and retries with exponential
        // backoff. Its account name is set below, before the Gmail client is built.
        mCredential = GoogleAccountCredential.usingOAuth2(
            activity,
            mutableListOf(*MyApp.SCOPES)
        )
            .setBackOff(ExponentialBackOff())
        mService = null
        accountName = SharePref.readString(activity, "accountName", "")
        // With no stored account the host activity is finished and ExistingMailActivity is opened,
        // but mService stays null. The rest of initUI still runs, every mService?. call is
        // skipped, and a fetch yields an empty list, which shows the no-data image.
        if (accountName == "") {
            startActivity(Intent(activity, ExistingMailActivity::class.java))
            requireActivity().finish()
        } else {
            mCredential!!.selectedAccountName = accountName
            // The Gmail client combines Android's compatible HTTP transport, the Jackson JSON
            // factory and the account credential.
            mService = Gmail.Builder(
                AndroidHttp.newCompatibleTransport(),
                JacksonFactory.getDefaultInstance(),
                mCredential
            )
                .setApplicationName(getString(R.string.app_name))
                .build()
        }
        // initViews needs messageAdapter and the binding, and loadFirstPage needs job, so both
        // calls must follow the assignments above. The swipe helper is attached last.
        initViews()
        loadFirstPage()
        setUpSwipeActions()
    }

    fun markAsImportant(messageId: String, size: Int) {
        // The label is added on the IO dispatcher. Then, on the main thread, the row at index size
        // is moved to the top if its id matches. For example, size 4 takes messageList[4] to index
        // 0, animates the move from 4 to 0 and scrolls to the top.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("IMPORTANT") // Adding IMPORTANT label
                }
                // "me" is the Gmail API alias for the signed-in account.
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()


                withContext(Dispatchers.Main) {
                    for (i in messageList.indices) {
                        if (messageList[size].messageId == messageId) {
                            val message = messageList.removeAt(size)
                            messageList.add(0, message)  // Add it back at the top
                            binding.rvView.adapter?.notifyItemMoved(
                                size,
                                0
                            )  // Notify RecyclerView about the move
                            binding.rvView.adapter?.notifyItemChanged(0) // Ensure UI is updated
                            binding.rvView.scrollToPosition(0) // Automatically scroll to the moved message
                            break
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as important: ${e.message}")
            }
        }
    }

    fun markAsSpam(messageId: String, pos: Int) {
        // Only SPAM is added, so INBOX stays on the server. The row is removed locally only after
        // the request returns without an IOException.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("SPAM") // Adding SPAM label
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()


                withContext(Dispatchers.Main) {
                    val position = messageAdapter.knowId(messageId)
                    messageAdapter.removeAt(position)
                    messageAdapter.notifyItemRemoved(position)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as spam: ${e.message}")
            }
        }
    }

    fun markAsPinned(messageId: String) {
        // Only the server request is made, and the local list is left unchanged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("PINNED") // Adding PINNED label
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()


                withContext(Dispatchers.Main) {
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as pinned: ${e.message}")
            }
        }
    }

    /**
     * The row is removed from the screen at once, and the trash request runs concurrently on IO.
     * The server message gains TRASH and loses INBOX, and a GoogleJsonResponseException leads to a
     * second removal attempt instead of restoring the row.
     */
    fun deleteMessage(messageId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            val position = messageAdapter.knowId(messageId)
            messageAdapter.removeAt(position)
            // Drops cached view holders so that rows rebind from the adapter's list after the
            // removal.
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(position)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val trashRequest = ModifyMessageRequest()
                trashRequest.addLabelIds = listOf("TRASH")  // Adding TRASH label
                trashRequest.removeLabelIds = listOf("INBOX") // Remove from INBOX

                mService?.users()?.messages()
                    ?.modify("me", messageId, trashRequest)
                    ?.execute()
            } catch (e: GoogleJsonResponseException){
                Log.e("TAG", "Error deleting message: ${e.message}")

                CoroutineScope(Dispatchers.Main).launch {
                    // the launch above has most often removed the row already
                    val position = messageAdapter.knowId(messageId).takeIf { it != -1 } ?: return@launch
                    messageAdapter.removeAt(position)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(position)

                }
            }
            catch (e:Exception){
                // Any other failure, such as an auth or network error, is only logged, and the row
                // stays removed.
                Log.e("TAG", "deleteMessage: ${e.message}" )
            }
        }
    }

    fun blockEmail(messageId: String) {
        // Same labels as a delete-style move to SPAM that also drops INBOX. Unlike deleteMessage
        // and archiveMessage, the row disappears only after the request succeeds.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("SPAM")  // Moves the message to Spam (similar to blocking)
                    removeLabelIds = listOf("INBOX")
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()


                withContext(Dispatchers.Main) {
                    val position = messageAdapter.knowId(messageId)
                    messageAdapter.removeAt(position)
                    messageAdapter.notifyItemRemoved(position)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error blocking email: ${e.message}")
            }
        }
    }

    fun moveToUnread(messageId: String, size: Int) {
        // After the UNREAD label is added, the row check calls move(messageId), and in this
        // fragment move stars the message through starMessage.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    addLabelIds = listOf("UNREAD")  // Adding UNREAD label
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                // The app-wide counter is raised on the IO thread whenever execute did not throw,
                // including when mService is null and the call was skipped.
                MyApp.unReadCount = MyApp.unReadCount + 1


                withContext(Dispatchers.Main) {
                    for (i in messageList.indices) {
                        if (messageList[size].messageId == messageId) {
                            move(messageId)
                            break
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error moving to unread: ${e.message}")
            }
        }
    }

    private fun starMessage(messageId: String) {
        // On success the adapter's star state is toggled, the local Message is flagged starred,
        // and the message is put at index 0 of MyApp.starredList, so the cache shows it first on
        // the next resume.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("STARRED")  // Adding STARRED label

                mService?.users()?.messages()
                    ?.modify("me", messageId, modifyRequest)
                    ?.execute()

                withContext(Dispatchers.Main) {
                    for (i in messageList.indices) {
                        if (messageList[i].messageId == messageId) {
                            messageAdapter.changeStarred(messageId)
                            messageList[i].starred = true
                            MyApp.starredList.add(0, messageList[i])
                            break
                        }
                    }
                }
            } catch (e:IOException){
                Log.e("TAG", "Error starring message: ${e.message}")
            }
        }
    }

    fun archiveMessage(messageId: String) {
        // This follows the same optimistic pattern as deleteMessage: the row goes first and the
        // server request follows.
        CoroutineScope(Dispatchers.Main).launch {
            val position = messageAdapter.knowId(messageId)
            messageAdapter.removeAt(position)
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(position)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    // Only INBOX is removed and no label is added, which keeps the message in the
                    // mailbox outside the inbox.
                    addLabelIds = null
                    removeLabelIds = listOf("INBOX")  // Moves the email to Archive
                }
                mService?.users()
                    ?.messages()
                    ?.modify("me", messageId, modifyRequest)
                    ?.execute()

            } catch (e: IOException){
                CoroutineScope(Dispatchers.Main).launch {
                    // the launch above has most often removed the row already
                    val position = messageAdapter.knowId(messageId).takeIf { it != -1 } ?: return@launch
                    messageAdapter.removeAt(position)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(position)
                }
            }
        }
    }

    private fun unStarMessage(messageId: String) {
        // This reverses starMessage. The adapter's star state is toggled back, the flag is
        // cleared, and the first element of MyApp.starredList equal to this Message is removed.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest().apply {
                    removeLabelIds = listOf("STARRED")  // Unstars the email
                }
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()

                withContext(Dispatchers.Main) {
                    for (i in messageList.indices) {
                        if (messageList[i].messageId == messageId) {
                            messageAdapter.changeStarred(messageId)
                            messageList[i].starred = false
                            MyApp.starredList.remove(messageList[i])
                            break
                        }
                    }
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error un-starring message: ${e.message}")
            }
        }
    }

    fun markAllMail(checked: Boolean) {
        // Passes the select-all state straight to the adapter.
        messageAdapter.markAll(checked)
    }

    private fun setUpSwipeActions() {
        // Drag flags are 0 and swipe flags are LEFT and RIGHT, so rows can only be swiped
        // sideways.
        ItemTouchHelper(object :
            ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

            // These are created once for the callback and reused on every draw frame. The icons
            // come from the attached context.
            private val deleteBackground = ColorDrawable(Color.RED)
            private val archiveBackground = ColorDrawable(Color.BLUE)
            private val deleteIcon: Drawable? =
                ContextCompat.getDrawable(activity, R.drawable.ic_delete)
            private val archiveIcon: Drawable? =
                ContextCompat.getDrawable(activity, R.drawable.ic_archieve)

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
            ): Int {
                // If the ViewHolder is of type LoaderViewData, disable swipe
                return if (viewHolder is MessageAdapter.LoaderViewData) {
                    0  // No swipe for loader view
                } else {
                    super.getMovementFlags(recyclerView, viewHolder)
                }
            }

            // No row can be dragged, and returning false also rejects any move.
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position is read when the swipe completes and indexes the adapter's own
                // list, which can differ from messageList after a filter.
                val position = viewHolder.adapterPosition
                val mail = messageAdapter.list[position]
                Log.e("TAG", "onSwiped: ${mail.id}")
                // The launch happens on IO, but deleteMessage and archiveMessage each start their
                // own coroutines and do their UI removal on Main.
                CoroutineScope(Dispatchers.IO).launch {
                    // Right swipe deletes, left swipe archives
                    if (direction == ItemTouchHelper.RIGHT) {
                        deleteMessage(mail.messageId)
                    } else {
                        archiveMessage(mail.messageId)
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
                isCurrentlyActive: Boolean,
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
                // Check if this is the loader view and skip drawing the background
                if (viewHolder is MessageAdapter.LoaderViewData) {
                    return  // Do nothing for loader view
                }
                // Example with dX 120 on a row at left 0 and height 200. The red area spans x 0 to
                // 140, that is 20 px past the finger. iconSize is 70, so the icon sits at x 25 to
                // 95 and y 65 to 135 within the row.
                if (dX > 0) { // Right swipe (Delete)
                    deleteBackground.setBounds(
                        itemView.left,
                        itemView.top,
                        itemView.left + dX.toInt() + 20,
                        itemView.bottom
                    )
                    deleteIcon?.apply {
                        val iconSize = (itemView.height * 0.35).toInt()
                        setBounds(
                            itemView.left + 25,
                            itemView.top + (itemView.height - iconSize) / 2,
                            itemView.left + 25 + iconSize,
                            itemView.bottom - (itemView.height - iconSize) / 2
                        )
                        setTint(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            )
                        )
                        // SRC_IN keeps the icon's shape and paints it fully in the white tint.
                        setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                } else if (dX < 0) { // Left swipe (Archive)
                    // Mirror of the right swipe. With dX -120 and the row's right edge at 1080,
                    // the blue area spans x 940 to 1080 and the icon ends 25 px from the right
                    // edge.
                    archiveBackground.setBounds(
                        itemView.right + dX.toInt() - 20,
                        itemView.top,
                        itemView.right,
                        itemView.bottom
                    )
                    archiveIcon?.apply {
                        val iconSize = (itemView.height * 0.35).toInt()
                        setBounds(
                            itemView.right - 25 - iconSize,
                            itemView.top + (itemView.height - iconSize) / 2,
                            itemView.right - 25,
                            itemView.bottom - (itemView.height - iconSize) / 2
                        )
                        setTint(ContextCompat.getColor(activity, R.color.white))
                        setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                }
                // Backgrounds are drawn before icons so that the icons stay visible. At dX 0
                // neither is drawn.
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

    private fun initViews() {
        binding.refreshMessages.setColorSchemeResources(R.color.main_color)
        // A refresh restarts from the first page with clear false. fromRefresh true and
        // fromStartRefresh false make handleResult insert only unseen messages at the top and keep
        // the current rows.
        binding.refreshMessages.setOnRefreshListener {
            pageToken = null
            binding.refreshMessages.isRefreshing = true
            // When offline, the spinner started just above is stopped at once. isShowToast asks
            // Util to tell the user.
            if (Util().isInternetAvailable(activity, isShowToast = true)) {
                fromRefresh = true
                fromStartRefresh = false
                CoroutineScope(Dispatchers.IO).launch {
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
                // Load the next page once the last item becomes visible
                if (dy > 0 && !isFetching && needMore && pageToken != null &&
                    mLayoutManager.findLastVisibleItemPosition() >= messageList.size - 1
                ) {
                    isFetching = true
                    fromRefresh = false
                    // handleResult calls setLoading(false) only for a first-page result or an
                    // empty result.
                    messageAdapter.setLoading(true)
                    getEmailsByLabel(MyApp.label, false)
                }
            }
        })

        // This runs on the main thread before loadFirstPage fills the list.
        messageAdapter.notifyDataSetChanged()

        binding.btnCompose.setOnClickListener {
            startActivity(Intent(activity, ComposeActivity::class.java))
        }

    }

    private fun loadFirstPage() {
        try {
            // An initial load re-enables paging from the first page and marks results to be
            // appended in order.
            needMore = true
            pageToken = null
            fromRefresh = false
            fromStartRefresh = true
            // clear true makes handleResult empty the list before adding, and shows the no-data
            // image when the first page is empty. getEmailsByLabel launches its own IO job, so
            // this outer coroutine only starts it.
            if (Util().isInternetAvailable(activity, isShowToast = true)) {
                CoroutineScope(Dispatchers.IO).launch {
                    getEmailsByLabel(MyApp.label, true)
                }
            } else {
                Log.e("TAG", "loadFirstPage: Internet not available")
            }
        }catch (e:Exception){
            Log.e("TAG", "loadFirstPage: ${e.message}", )
        }

    }

    private fun showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode: Int) {
        // REQUEST_GOOGLE_PLAY_SERVICES is the request code passed with the Play services error
        // dialog.
        GoogleApiAvailability.getInstance()
            .getErrorDialog(
                requireActivity(), connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES
            )!!.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the permission result to EasyPermissions, with this fragment as the receiver of
        // its callbacks.
        EasyPermissions.onRequestPermissionsResult(
            requestCode, permissions, grantResults, this
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_AUTHORIZATION is the request code used by startActivityForResult in
        // handleException for a recoverable auth error. After consent the load is retried, unless a
        // fetch is already running.
        if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == Activity.RESULT_OK) {
                if (!isFetching) {
                    if (Util().isInternetAvailable(activity, isShowToast = true)) {
                        loadFirstPage()
                    }
                }
            } else {
                // When consent is refused, the only button, labelled with the platform cancel
                // text, closes every activity in the task through finishAffinity.
                val dialog = AlertDialog.Builder(activity).run {
                    setMessage("App required auth")
                    setPositiveButton(getString(android.R.string.cancel)) { dialog, _ ->
                        dialog.dismiss()
                        ActivityCompat.finishAffinity(requireActivity())
                    }
                    create()
                }
                dialog.show()
            }
        }
    }

    fun getEmailsByLabel(label: String?, clear: Boolean) {
        // The job cancel below stops the previous fetch's coroutine. The blocking calls of that
        // fetch are not interrupted, but the following withContext checks for cancellation, so its
        // results never reach handleResult.
        itemCount = 0
        job.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                isFetching = true
                // The label is uppercased to match Gmail system label ids, for example "starred"
                // becomes STARRED. A null label gives an empty filter list.
                val response = mService?.users()?.messages()?.list("me")
                    ?.setLabelIds(listOfNotNull(label?.uppercase()))
                    ?.setPageToken(pageToken)
                    ?.execute()
                // Paging trace: the first call sends a null token and stores T1, and the next
                // scroll call sends T1. A response without nextPageToken leaves both pageToken and
                // needMore cleared.
                pageToken = response?.nextPageToken
                needMore = pageToken != null
                // The list call returns only ids, so each row is built from the full message. When
                // mService is null or the call returns nothing, orEmpty gives an empty list, and
                // handleResult treats that as "no data".
                val output = response?.messages.orEmpty().map { item ->
                    val full = mService!!.users().messages().get("me", item.id).execute()
                    // Headers are flattened with associate, so for a repeated header name the last
                    // value wins.
                    Message(full.id, full.labelIds, full.snippet, full.payload.mimeType, full.payload.headers.associate { it.name to it.value },
                        full.payload.parts, full.internalDate, 0, full.payload)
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
     * Runs on the main thread. The list is shown and the fetch flag cleared before the result is
     * inspected.
     */
    fun handleResult(output: List<Message>, clear: Boolean) {
        binding.ivNoData.visibility = View.GONE
        binding.rvView.visibility = View.VISIBLE
        isFetching = false

        if (output.isNotEmpty()) {
            val adapter = binding.rvView.adapter

            // Only a first-page load empties the list, so paging and refresh results are merged
            // into the existing rows.
            if (clear) {
                messageList.clear()
                messageAdapter.setLoading(false)
            }

            Log.e("TAG", "handleResult: list Size : ${messageList.size}")

            // Skip messages that are already in the list A refresh's new messages go above the
            // shown ones, newest first, as the server lists them.
            var top = 0
            // Example refresh: the list holds [o1, o2] and the server returns [n2, n1, o1]. n2
            // goes to 0, n1 goes to 1 and o1 is skipped, giving [n2, n1, o1, o2]. With fromRefresh
            // and clear both true, nothing is added.
            for (message in output) {
                if (!messageList.any { it.messageId == message.messageId }) {
                    if (fromRefresh) {
                        if (!clear) {
                            if (fromStartRefresh) {
                                messageList.add(message)
                            } else {
                                messageList.add(top, message)
                                adapter?.notifyItemInserted(top++)
                                binding.rvView.scrollToPosition(0)
                            }
                        }
                    }else{
                        messageList.add(message)
                    }
                }
            }

            // The merged list is published to the view model and copied into MyApp.starredList,
            // which onResume reads as its cache on the next resume.
            viewModel.updateMailData(messageList)
            MyApp.starredList.clear()
            MyApp.starredList.addAll(messageList)

            adapter?.notifyDataSetChanged()  // Batch update

            if (binding.refreshMessages.isRefreshing) binding.refreshMessages.isRefreshing = false
        } else {
            // An empty page ends loading and refreshing but keeps the existing rows. The no-data
            // image appears only for an empty first page.
            messageAdapter.setLoading(false)
            if (binding.refreshMessages.isRefreshing) binding.refreshMessages.isRefreshing = false

            if (clear) {
                binding.rvView.visibility = View.GONE
                binding.ivNoData.visibility = View.VISIBLE
            }
        }
    }


    private fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    fun handleException(exception: Exception) {
        // Both the fetch flag and the spinner are reset for every failure. Exceptions other than
        // these two types stop here with no further message.
        isFetching = false
        binding.refreshMessages.isRefreshing = false
        if (exception is GooglePlayServicesAvailabilityIOException) {
            showGooglePlayServicesAvailabilityErrorDialog(
                exception.connectionStatusCode
            )
        } else if (exception is UserRecoverableAuthIOException) {
            // The result comes back in onActivityResult under the same REQUEST_AUTHORIZATION code.
            startActivityForResult(exception.intent, REQUEST_AUTHORIZATION)

        }
    }

    private fun handleFailure(message: String) {
        Util().showSnackbar(binding.cvView, message)
    }

    /**
     * Does nothing for a null or detached fragment. Otherwise it posts action through the
     * receiver's host activity.
     */
    fun Fragment?.runOnUiThread(action: () -> Unit) {
        this ?: return
        if (!isAdded) return // Fragment not attached to an Activity
        activity?.runOnUiThread(action)
    }

    override fun onSearch(query: String) {
        // Filtering is done by the adapter's own filter, and messageList stays unchanged.
        messageAdapter.getFilter()?.filter(query)
    }

    /**
     * In this fragment the MoveToStarredMessage callbacks map move to starring and remove to
     * unstarring.
     */
    override fun move(messageId: String) {
        starMessage(messageId)
    }

    override fun remove(messageId: String) {
        unStarMessage(messageId)
    }


    /**
     * Stores the adapter's selection list and asks the host to switch layout. The cast requires
     * the host activity to be an InboxActivity, or a ClassCastException is thrown.
     */
    override fun mailSelected(pos: Int, mId: String, list: ArrayList<IdWithPosition>) {
        Log.e("TAG", "mailSelected: $pos")
        selectedMails = list
        (getActivity() as InboxActivity).changeLayout(list, pos)

    }

    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselected: $pos")
    }

    override fun refreshAdapter() {
        // Redraws every row from the adapter's current list.
        messageAdapter.notifyDataSetChanged()
    }

    override fun labelChanged() {
    }


}
