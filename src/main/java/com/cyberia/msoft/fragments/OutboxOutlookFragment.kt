/*
 * Shows a paged list of Outlook messages from the mailbox folder named "Outbox" in a RecyclerView,
 * with pull-to-refresh, scroll paging and swipe actions. On view creation, initUI builds the
 * adapter over outlookInboxList, creates an MSAL multiple-account app whose account list goes to
 * OutboxOutlookAccountsCallback, and starts observing viewModel.message, the one place where
 * fetched pages are merged into the list. fetchFolderData finds folder ids by display name, saves
 * the archive and junk ids to SharePref for later moves, and asks for a page of 10 whose offset
 * depends on fromRefresh. The refresh, scroll, swipe and account helper classes each receive this
 * fragment, so its public and internal flags are the state they share with it.
 */
package com.cyberia.msoft.fragments

import android.annotation.SuppressLint
import android.content.Context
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.adapters.MessageAdapter
import com.cyberia.databinding.FragmentOutlookInboxBinding
import com.cyberia.interfaces.MailSelection
import com.cyberia.interfaces.MoveToStarredMessage
import com.cyberia.models.IdWithPosition
import com.cyberia.msoft.AuthenticationManager
import com.cyberia.msoft.adapter.OutlookMessageAdapter
import com.cyberia.msoft.models.FlagStatus
import com.cyberia.msoft.models.MarkAsReadOrUnreadRequest
import com.cyberia.msoft.models.MoveToArchiveRequest
import com.cyberia.msoft.models.UpdateFlagStatusRequest
import com.cyberia.msoft.models.Value
import com.cyberia.msoft.viewmodel.MSViewModel
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.utils.SharePref
import com.cyberia.utils.Util
import com.cyberia.viewmodels.EmailViewModel
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint(Fragment::class)
class OutboxOutlookFragment : Hilt_OutboxOutlookFragment(), MoveToStarredMessage, MailSelection {
    /**
     * Inflated once per fragment instance without a parent, and the same root is returned from
     * every onCreateView, so rows, adapter and listeners outlive a view being destroyed and
     * rebuilt.
     */
    internal val binding by lazy {
        FragmentOutlookInboxBinding.inflate(layoutInflater)
    }
    /**
     * Backing list of the adapter; the observer appends to it or inserts into it, and the remove
     * paths delete by the position knowId returns, so every change must be followed by a matching
     * adapter notification.
     */
    val outlookInboxList: ArrayList<Value> = ArrayList()
    var loading = false
    /**
     * True when the last non-empty page held 10 or more messages, which is the requested page
     * size.
     */
    var needMore = false
    internal val viewModel: MSViewModel by viewModels()
    lateinit var mAdapter: OutlookMessageAdapter
    lateinit var activityContext: Context
    val visibleThreshold = 5
    private var firstTime: Boolean = true
    private val emailViewModel: EmailViewModel by viewModels()

    /**
     * Holds the selection list last passed to mailSelected.
     */
    private var tempOutList: ArrayList<IdWithPosition> = ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        initUI()

        return binding.root
    }


    /**
     * onAttach runs before onCreateView, so activityContext is set before initUI and every
     * callback that reads it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityContext = context
    }

    /**
     * Cleared whenever a page response arrives, whether empty or not.
     */
    internal var isFetching = false
    /**
     * When true, the next folder fetch asks for offset 0 and new rows are put at the top instead
     * of appended.
     */
    var fromRefresh = false
    /**
     * Only together with fromRefresh does it empty the list before a page is merged.
     */
    internal var clear = false

    @SuppressLint("SetTextI18n")


    private fun initUI() = with(binding) {
        // Rebuilt on every view creation; it is built from the activity, not the stored context.
        authManager = AuthenticationManager(requireActivity())
        // The header text comes from the "PLATFORM" preference, "Outlook" when nothing is saved.
        val label = SharePref.readString(activityContext, "PLATFORM", "Outlook")
        tvLabel.text = label
        // A rebuilt view keeps the layout manager it already has, which the scroll listener from
        // the first pass still holds.
        val layoutManager = rvView.layoutManager as? LinearLayoutManager ?: LinearLayoutManager(activityContext)
        rvView.layoutManager = layoutManager
        MyApp.label = "outlookInbox"
        // The lazy binding keeps its list when the page is shown again: its swipe helper and
        // scroll listener are added the first time only, and it keeps the layout manager that the
        // listener reads
        val firstView = !this@OutboxOutlookFragment::mAdapter.isInitialized
        mAdapter = OutlookMessageAdapter(
            activityContext, outlookInboxList,
            this@OutboxOutlookFragment,
            this@OutboxOutlookFragment,
            isFromSearch = false,
            fragmentTag = "fragOutlookInbox",
            emailViewModel
        )
        rvView.adapter = mAdapter

        // Account loading is asynchronous; the MSAL callbacks arrive later, after the observer
        // below is already registered.
        loadAccount()


        // The observer is tied to viewLifecycleOwner, so it is removed with the view and added
        // again on each view creation.
        fetchOutlookDataWithToken()
        if (firstView) setUpSwipeActions()

        refreshMessages.setOnRefreshListener {
            refreshMessages.isRefreshing = true
            // Without a connection the spinner is stopped at once and no refresh runs.
            if (Util().isInternetAvailable(activityContext, true)) {
                fromRefresh = true
                // clear stays false so a refresh merges unseen messages on top instead of
                // replacing the list.
                clear = false
                CoroutineScope(Dispatchers.Main).launch {
                    OutboxOutlookRefreshAction(this@OutboxOutlookFragment).execute()

                }
            } else {
                Log.e("TAG", "getMessagesFromDB: Internet not available")
                refreshMessages.isRefreshing = false
            }
        }

        if (firstView) rvView.addOnScrollListener(OutboxOutlookScrollListener(layoutManager, this@OutboxOutlookFragment, binding))
    }


    private lateinit var authManager: AuthenticationManager

    private fun setUpSwipeActions() {
        // Only right swipes are enabled and drags are never accepted, since onMove returns false.
        val itemTouchHelper = object : ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.RIGHT
        ) {
            private val deleteBackground = ColorDrawable(Color.RED)
            private val archiveBackground = ColorDrawable(Color.BLUE)
            private val deleteIcon: Drawable? = ContextCompat.getDrawable(activityContext, R.drawable.ic_delete)
            private val archiveIcon: Drawable? = ContextCompat.getDrawable(activityContext, R.drawable.ic_archieve)

            override fun onMove(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The adapter position is used directly as an index into outlookInboxList, which
                // relies on the adapter showing that list in the same order.
                val position = viewHolder.adapterPosition
                val message = outlookInboxList[position]
                Log.e("TAG", "onSwiped: ${message.id}")

                // The swipe action runs off the main thread, with the swipe direction and the
                // swiped message.
                CoroutineScope(Dispatchers.IO).launch {
                    OutboxOutlookSwipeDirectionAction(direction, this@OutboxOutlookFragment, message).execute()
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
                // The base call moves the row by dX; the background and icon are then drawn on the
                // RecyclerView canvas at the uncovered side.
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
                val itemHeight = itemView.height

                // Loader rows get no decoration, and getMovementFlags returns 0 for them so they
                // cannot be swiped at all.
                if (viewHolder is MessageAdapter.LoaderViewData) {
                    return@onChildDraw
                }

                if (dX > 0) { // Swiping to the right (Delete)
                    // The red area reaches 20 pixels past the swipe distance so no gap shows
                    // between it and the moving row.
                    deleteBackground.setBounds(
                        itemView.left, itemView.top, itemView.left + dX.toInt() + 20, itemView.bottom
                    )
                    // Icon is 35% of the row height and centred vertically: for a 200-pixel row it
                    // is 70 pixels, inset (200 - 70) / 2 = 65 from top and bottom and 25 from the
                    // left edge.
                    val iconSize = (itemHeight * 0.35).toInt()
                    deleteIcon?.setBounds(
                        itemView.left + 25, itemView.top + (itemHeight - iconSize) / 2,
                        itemView.left + 25 + iconSize, itemView.bottom - (itemHeight - iconSize) / 2
                    )

                    // SRC_IN keeps the drawable's shape but replaces its colour with the tint.
                    val deleteIconColor = ContextCompat.getColor(activityContext, R.color.white)
                    deleteIcon?.setTint(deleteIconColor)
                    deleteIcon?.setTintMode(PorterDuff.Mode.SRC_IN)

                } else if (dX < 0) { // Swiping to the left (Archive)
                    archiveBackground.setBounds(
                        itemView.right + dX.toInt() - 20, itemView.top, itemView.right, itemView.bottom
                    )
                    val iconSize = (itemHeight * 0.35).toInt()
                    archiveIcon?.setBounds(
                        itemView.right - 25 - iconSize, itemView.top + (itemHeight - iconSize) / 2,
                        itemView.right - 25, itemView.bottom - (itemHeight - iconSize) / 2
                    )
                    val archiveIconColor = ContextCompat.getColor(activityContext, R.color.white)
                    archiveIcon?.setTint(archiveIconColor)
                    archiveIcon?.setTintMode(PorterDuff.Mode.SRC_IN)
                }

                // Backgrounds are drawn before icons so the icons stay visible on top.
                if (dX > 0) {
                    deleteBackground.draw(c) // Draw delete background
                } else if (dX < 0) {
                    archiveBackground.draw(c) // Draw archive background
                }

                if (dX > 0) {
                    deleteIcon?.draw(c) // Draw delete icon
                } else if (dX < 0) {
                    archiveIcon?.draw(c) // Draw archive icon
                }
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                return if (viewHolder is MessageAdapter.LoaderViewData) {
                    0
                } else {
                    super.getMovementFlags(recyclerView, viewHolder)
                }
            }
        }
        ItemTouchHelper(itemTouchHelper).attachToRecyclerView(binding.rvView)
    }

    fun changeFlagStatus(messageId: String?) {
        // The request always sets the status to "flagged"; there is no path that clears a flag.
        val request = UpdateFlagStatusRequest(
            flag = FlagStatus(
                flagStatus = "flagged",
            ),
        )
        // A null id sends nothing; the token is read from SharePref at call time.
        messageId?.let {
            emailViewModel.flagUpdateMessage(
                SharePref.readString(activityContext, "MICROSOFT_ACCESS_TOKEN", ""),
                it, request
            )
        }
    }

    fun spamOutlookMessage(messageId: String?) {
        // The destination is the junk folder id that fetchFolderData saved from the folder list.
        val request = MoveToArchiveRequest(
            DestinationId = SharePref.readString(activityContext, "SPAM_PARENT_FOLDER_ID", "")
        )
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Calls the spamOutlookMessage overload that takes the fragment, not this method.
                spamOutlookMessage(this@OutboxOutlookFragment, messageId, request)
            } catch (e: GoogleJsonResponseException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    val pos = mAdapter.knowId(messageId.toString())
                    outlookInboxList.removeAt(pos)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(pos)
                }
            } catch (e: Exception) {
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }

    fun archiveOutlookMessage(messageId: String?) {
        // The destination is the archive folder id that fetchFolderData saved.
        val request = MoveToArchiveRequest(
            DestinationId = SharePref.readString(activityContext, "ARCHIVE_PARENT_FOLDER_ID", "")
        )
        CoroutineScope(Dispatchers.Main).launch {
            try {
                OutboxOutlookFragmentArchiveOutlookMessage(messageId, this@OutboxOutlookFragment, request).execute()
            } catch (e: GoogleJsonResponseException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    val pos = mAdapter.knowId(messageId.toString())
                    outlookInboxList.removeAt(pos)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(pos)
                }
            } catch (e: Exception) {
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }

    fun moveToUnreadMessage(messageId: String?) {
        // isRead set to false marks the message unread.
        val request = MarkAsReadOrUnreadRequest(
            isRead = false
        )
        messageId?.let {
            emailViewModel.readMessage(
                SharePref.readString(activityContext, "MICROSOFT_ACCESS_TOKEN", ""),
                it, request
            )
        }
    }

    /**
     * The MSAL app is built from the auth_config raw resource; creation and account lookup both
     * report through callbacks, and a null application is ignored.
     */
    private fun loadAccount() {

        try {
            PublicClientApplication.createMultipleAccountPublicClientApplication(activityContext,
                R.raw.auth_config,
                object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication?) {
                        if (application != null) {
                            // The app is stored in MyApp so other screens can reach the same
                            // instance before accounts are queried.
                            MyApp.msalApp = application

                            MyApp.msalApp.getAccounts(OutboxOutlookAccountsCallback(this@OutboxOutlookFragment))


                        }

                    }

                    override fun onError(exception: MsalException) {
                        Log.e("TAG", "onError: ${exception.message}")

                    }
                })
        } catch (exception: Exception) {
            Log.e("TAG", "acquireTokenInteractively: ${exception.message}")
        }
    }

    /**
     * The folder request is sent first and its result arrives through the observed LiveData, which
     * also triggers the message request for the Outbox id found.
     */
    fun fetchFolderData(token: String) {
        viewModel.getFolderList(
            token
        )

        val folders = viewModel.folders
        folders.observe(viewLifecycleOwner) {
            var outboxId = ""

            // Ids are matched by exact display name; if several folders share a name the last one
            // in the list wins.
            for (folder in it.value) {
                if (folder.displayName == "Outbox") {
                    outboxId = folder.id
                }
                if (folder.displayName == "Archive") {
                    SharePref.saveString(activityContext, "ARCHIVE_PARENT_FOLDER_ID", folder.id)
                }
                if (folder.displayName == "Junk Email") {
                    SharePref.saveString(activityContext, "SPAM_PARENT_FOLDER_ID", folder.id)
                }
            }
            // firstTime is set here but not read anywhere in the code shown.
            firstTime = true

            // Offset example: a scroll fetch with 23 rows listed asks for messages from 23, while
            // a refresh always asks from 0.
            val offset = if (fromRefresh) 0 else outlookInboxList.size
            viewModel.getOutlookList(
                token,            // Access Token
                outboxId,         // Folder ID
                10,              // Limit
                offset            // Dynamic Offset
            )
        }
    }

    private fun fetchOutlookDataWithToken() {
        val messages = viewModel.message

        messages.observe(viewLifecycleOwner) { response ->
            isFetching = false
            if (response.value.isNotEmpty()) {
                // Example: a page of 10 leaves needMore true so paging may continue; a page of 7
                // sets it false and the loader row is turned off below.
                needMore = response.value.size >= 10

                Log.e("TAG", "needMore: $needMore")
                Log.e("TAG", "clear: $clear")

                // Only a refresh that asked for clearing wipes the list; plain refreshes merge.
                if (clear && fromRefresh){
                    outlookInboxList.clear()
                    mAdapter.setLoading(false)
                }

                var top = 0
                for (message in response.value) {
                    // Rows are matched by id, so a refreshed first page adds only messages not yet
                    // shown and repeated pages add nothing.
                    val exists = outlookInboxList.any { it.id == message.id }
                    if (!exists) {
                        if (fromRefresh && !clear) {
                            // New rows go on top in the page's own order, newest first
                            outlookInboxList.add(top, message)
                            // Example: a page of A, B with neither listed puts A at 0 and B at 1,
                            // each insertion animated, then the list jumps to the top.
                            mAdapter.notifyItemInserted(top++)
                            binding.rvView.scrollToPosition(0)
                        } else {
                            outlookInboxList.add(message)
                        }
                    }
                }
                // After the per-row notifications the whole list is rebound anyway, which also
                // covers the appended and cleared cases.
                mAdapter.notifyDataSetChanged()
                // A list an empty first page hid shows again
                binding.rvView.visibility = View.VISIBLE
                binding.ivNoData.visibility = View.GONE

                if (!needMore) {
                    mAdapter.setLoading(false)
                }

                if (binding.refreshMessages.isRefreshing){
                    binding.refreshMessages.isRefreshing = false
                }

            } else {
                // An empty page ends paging and the spinner; the no-data image replaces the list
                // only when nothing is listed at all.
                mAdapter.setLoading(false)
                if (binding.refreshMessages.isRefreshing){
                    binding.refreshMessages.isRefreshing = false
                }
                if (outlookInboxList.isEmpty()) {
                    binding.rvView.visibility = View.GONE
                    binding.ivNoData.visibility = View.VISIBLE
                }
            }
        }
    }


    fun deleteOutlookMessage(messageId: String?) {
        // Deletion runs in a main-thread coroutine with the same error handling as the spam and
        // archive paths.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                OutboxOutlookFragmentDeleteOutlookMessage(messageId, this@OutboxOutlookFragment).execute()
            } catch (e: GoogleJsonResponseException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    val pos = mAdapter.knowId(messageId.toString())
                    outlookInboxList.removeAt(pos)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(pos)
                }
            } catch (e: Exception) {
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }


    /**
     * The hosting activity is cast to InboxActivity, so hosting this fragment in any other
     * activity throws ClassCastException here.
     */
    override fun mailSelected(pos: Int, toString: String, list: ArrayList<IdWithPosition>) {
        tempOutList = list
        // Change the layout of the hosting activity
        (activity as InboxActivity).changeLayout(list, pos)
    }

    /**
     * The unselect, move and remove callbacks only log their argument.
     */
    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselectedOutlook: $pos")
    }

    override fun move(messageId: String) {
        Log.e("TAG", "moveOutlook: $messageId")
    }

    override fun remove(messageId: String) {
        Log.e("TAG", "removeOutlook: $messageId")
    }

}
