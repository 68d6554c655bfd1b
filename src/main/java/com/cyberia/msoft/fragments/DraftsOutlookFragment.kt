/*
 * Shows the Outlook drafts folder of the signed-in account as a paged, swipeable list. initUI
 * builds the adapter over the shared outlookInboxList, starts MSAL account loading and registers
 * the draftMessages observer. fetchFolderData looks up the folder ids, stores the Archive and Junk
 * Email ids in SharePref, and requests drafts ten at a time. Each request starts at the current
 * list size, or at zero after a pull to refresh. Each page that arrives is merged into the list by
 * id: appended, or inserted at the top on a refresh that doesn't clear. Archive and spam actions
 * read the folder ids stored here, and all row actions read the stored access token.
 */
package com.cyberia.msoft.fragments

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
class DraftsOutlookFragment : Hilt_DraftsOutlookFragment(), MoveToStarredMessage, MailSelection {

    internal val binding by lazy { FragmentOutlookInboxBinding.inflate(layoutInflater) }
    /**
     * Set in onAttach, which runs before onCreateView, so initUI and every SharePref read or
     * drawable lookup below can use it.
     */
    lateinit var activity: Context
    var loading = false
    /**
     * Cleared whenever a drafts page arrives, whether or not the page held any messages.
     */
    var isFetching = false
    val visibleThreshold = 5
    /**
     * Set by pull to refresh. While true, the next folder fetch asks for offset 0, and new rows
     * either go on top or replace the list, depending on clear.
     */
    var fromRefresh = false
    lateinit var mAdapter: OutlookMessageAdapter
    private var authManager: AuthenticationManager? = null
    /**
     * True when the last page held ten or more messages, the page size fetchFolderData requests,
     * so another page may exist.
     */
    var needMore = false
    /**
     * Only read together with fromRefresh: when both are true, the next non-empty page replaces
     * the whole list.
     */
    var clear = false
    internal val viewModel: MSViewModel by viewModels()
    /**
     * The same instance is handed to the adapter, so each change made here is followed by a notify
     * call on mAdapter.
     */
    internal val outlookInboxList = ArrayList<Value>()
    private var firstTime = true
    private val emailViewModel: EmailViewModel by viewModels()
    /**
     * Holds the selection list last passed to mailSelected.
     */
    private var tempOutList = ArrayList<IdWithPosition>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        initUI()
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context
    }

    private fun initUI() {
        authManager = AuthenticationManager(requireActivity())
        binding.tvLabel.text = SharePref.readString(activity, "PLATFORM", "Outlook")
        // Reuses the layout manager the kept binding already has, because the scroll listener
        // added on the first view holds that same instance.
        val linearLayoutManager = binding.rvView.layoutManager as? LinearLayoutManager ?: LinearLayoutManager(activity)
        binding.rvView.layoutManager = linearLayoutManager
        MyApp.label = "outlookDrafts"
        // The lazy binding keeps its list when the page is shown again: its swipe helper and
        // scroll listener are added the first time only, and it keeps the layout manager that the
        // listener reads
        val firstView = !this::mAdapter.isInitialized
        // A new adapter is built on every view creation but over the same list, so rows loaded
        // during an earlier view show at once.
        mAdapter = OutlookMessageAdapter(
            activity,
            outlookInboxList,
            this,
            this,
            false,
            "fragOutlookInbox",
            emailViewModel
        )
        binding.rvView.adapter = mAdapter
        // Account loading is asynchronous; the drafts observer is registered right after and
        // handles pages whenever they are posted.
        loadAccount()
        fetchOutlookDataWithToken()
        if (firstView) setUpSwipeActions()
        binding.refreshMessages.setOnRefreshListener {
            binding.refreshMessages.isRefreshing = true  // Show the spinner while loading data
            // With no connection, the spinner is stopped at once, nothing is fetched and
            // fromRefresh is left unchanged.
            if (Util().isInternetAvailable(activity, true)) {
                fromRefresh = true
                CoroutineScope(Dispatchers.Main).launch {
                    resetAndFetchFolder()
                }
            } else {
                Log.e("TAG", "getMessagesFromDB: Internet not available")
                binding.refreshMessages.isRefreshing = false
            }
        }
        if (firstView) binding.rvView.addOnScrollListener(DraftsOutlookScrollListener(linearLayoutManager, this, binding))
    }


    private fun loadAccount() {
        try {
            // Builds the MSAL client from the raw auth_config resource; the result arrives through
            // the listener below, not as a return value.
            PublicClientApplication.createMultipleAccountPublicClientApplication(
                activity,
                com.cyberia.R.raw.auth_config,
                object :
                    IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication?) {

                        // A null application is ignored, and MyApp.msalApp keeps its
                        // previous value. MSAL creation errors are only logged.
                        if (application != null) {
                            MyApp.msalApp = application
                            // The account list goes to DraftsOutlookAccountsCallback, which
                            // receives this fragment.
                            MyApp.msalApp.getAccounts(DraftsOutlookAccountsCallback(this@DraftsOutlookFragment))
                        }
                    }

                    override fun onError(exception: MsalException) {
                        Log.e("TAG", "onError: ${exception.message}")
                    }
                })
        } catch (e: Exception) {
            Log.e("TAG", "acquireTokenInteractively: ${e.message}")
        }
    }

    /**
     * Requests the folder list with the given token. The drafts request is issued from inside the
     * folder observer, so it only runs once the folder list has arrived and the Drafts id is
     * known.
     */
    fun fetchFolderData(token: String) {
        viewModel.getFolderList(
            token
        )
        viewModel.folders.observe(viewLifecycleOwner) {
            var draftsId = ""
            // If several folders share a display name, the last one in the list wins, both for
            // draftsId and for the ids saved to SharePref.
            it.value.forEach { item ->
                if (item.displayName == "Drafts") {
                    draftsId = item.id
                }
                if (item.displayName == "Archive") {
                    SharePref.saveString(
                        activity,
                        "ARCHIVE_PARENT_FOLDER_ID",
                        item.id
                    )
                }
                if (item.displayName == "Junk Email") {
                    SharePref.saveString(
                        activity,
                        "SPAM_PARENT_FOLDER_ID",
                        item.id
                    )
                }

            }
            firstTime = true
            // With 23 rows loaded, the next request starts at offset 23; after a pull to refresh
            // it starts at 0, whatever is shown.
            val size = if (fromRefresh) 0 else outlookInboxList.size
            viewModel.getDraftsList(
                token, draftsId, 10, size
            )
        }
    }

    /**
     * Registers the observer that merges each drafts page into outlookInboxList and switches
     * between the list, the no-data image, the loader row and the refresh spinner.
     */
    private fun fetchOutlookDataWithToken() {
        viewModel.draftMessages.observe(viewLifecycleOwner) {
            isFetching = false
            if (it.value.isNotEmpty()) {
                // A full page of ten means more may follow. For example, a page of 7 sets needMore
                // false, and the loader row is switched off further down.
                needMore = it.value.size >= 10
                Log.e("TAG", "needMore: $needMore")
                Log.e("TAG", "clear: $clear")
                // Clearing happens before the merge, so a cleared refresh rebuilds the list from
                // this page alone.
                if (clear && fromRefresh) {
                    outlookInboxList.clear()
                    mAdapter.setLoading(false)
                }
                // Insert index for refresh rows. For a page [A, B, C] where A is already shown, B
                // goes to 0 and C to 1, keeping B above C.
                var top = 0
                it.value.forEach { item ->
                    if (!outlookInboxList.any { outlookMessage -> outlookMessage.id == item.id }) {
                        if (fromRefresh && !clear) {
                            // New rows go on top in the page's own order, newest first
                            outlookInboxList.add(top, item)
                            mAdapter.notifyItemInserted(top++)
                            binding.rvView.scrollToPosition(0)
                        } else {
                            outlookInboxList.add(item)
                        }

                    }
                }
                // A full notify is still needed, because appended rows got no per-row notify.
                mAdapter.notifyDataSetChanged()
                // A list an empty first page hid shows again
                binding.rvView.visibility = View.VISIBLE
                binding.ivNoData.visibility = View.GONE
                if (!needMore) {
                    mAdapter.setLoading(false)
                }
                if (binding.refreshMessages.isRefreshing) {
                    binding.refreshMessages.isRefreshing = false
                }
            } else {
                // An empty page hides the loader and stops the spinner. The no-data image appears
                // only when nothing has been loaded at all, so an empty later page leaves the
                // shown rows in place.
                mAdapter.setLoading(false)
                if (binding.refreshMessages.isRefreshing) {
                    binding.refreshMessages.isRefreshing = false
                }
                if (outlookInboxList.isEmpty()) {
                    binding.rvView.visibility = View.GONE
                    binding.ivNoData.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Attaches one ItemTouchHelper to rvView. It is called only for the first view, because the
     * helper stays attached to the kept RecyclerView.
     */
    private fun setUpSwipeActions() {
        // Drag flags are 0 and the only swipe direction allowed is RIGHT.
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.RIGHT
        ) {
            private val deleteBackground = ColorDrawable(Color.RED)
            private val archiveBackground = ColorDrawable(Color.BLUE)
            private val deleteIcon: Drawable? = ContextCompat.getDrawable(
                activity, com.cyberia.R.drawable.ic_delete
            )
            private val archiveIcon: Drawable? = ContextCompat.getDrawable(
                activity, com.cyberia.R.drawable.ic_archieve
            )

            override fun getMovementFlags(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Check if the viewHolder is an instance of LoaderViewData
                if (viewHolder is OutlookMessageAdapter.LoaderViewData) {
                    return 0 // Disable swipe flags for LoaderViewData
                }
                return super.getMovementFlags(recyclerView, viewHolder) // Enable default swipe behavior for other viewHolders
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Returning false refuses any move, so rows are never reordered.
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

                // The message is read from the list on the main thread before the coroutine
                // starts. The IO work therefore gets a fixed Value, not an index that may shift.
                val position = viewHolder.adapterPosition

                val outlookMessage = outlookInboxList[position]
                Log.e("TAG", "onSwiped: ${outlookMessage.id}")
                // applySwipeAction runs off the main thread and receives the swipe direction, so
                // it decides what the swipe does.
                CoroutineScope(Dispatchers.IO).launch {
                    applySwipeAction(direction, outlookMessage)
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

                // Check if the viewHolder is an instance of LoaderViewData
                if (viewHolder is MessageAdapter.LoaderViewData)
                    return // Skip drawing swipe effects for LoaderViewData

                if (dX > 0) { // Swiping to the right (Delete)
                    // The background runs from the row's left edge to 20 px past the swipe offset;
                    // for example, dX 150 on a row at x 0 covers x 0 to 170.
                    deleteBackground.setBounds(
                        itemView.left, itemView.top, itemView.left + dX.toInt() + 20, itemView.bottom
                    )
                    deleteIcon?.apply {
                        // The icon is a square sized to 35% of the row height, centred vertically
                        // and 25 px from the edge. A 200 px row gives a 70 px icon spanning top+65
                        // to bottom-65.
                        val iconSize = (itemView.height * 0.35).toInt()
                        setBounds(
                            itemView.left + 25,
                            itemView.top + (itemView.height - iconSize) / 2,
                            itemView.left + 25 + iconSize,
                            itemView.bottom - (itemView.height - iconSize) / 2
                        )
                        setTint(
                            ContextCompat.getColor(
                                activity, com.cyberia.R.color.white
                            )
                        )
                        // SRC_IN keeps the icon's shape and fills it with the white tint.
                        setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                } else if (dX < 0) { // Swiping to the left (Archive)
                    // Mirror of the right-swipe branch, anchored at the row's right edge and
                    // reaching 20 px past the offset.
                    archiveBackground.setBounds(
                        itemView.right + dX.toInt() - 20, itemView.top, itemView.right, itemView.bottom
                    )
                    archiveIcon?.apply {
                        val iconSize = (itemView.height * 0.35).toInt()
                        setBounds(
                            itemView.right - 25 - iconSize,
                            itemView.top + (itemView.height - iconSize) / 2,
                            itemView.right - 25,
                            itemView.bottom - (itemView.height - iconSize) / 2
                        )
                        setTint(
                            ContextCompat.getColor(
                                activity, com.cyberia.R.color.white
                            )
                        )
                        setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                }

                // Backgrounds are drawn before icons, so the icon stays visible on top of its
                // colour.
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
        })
        itemTouchHelper.attachToRecyclerView(binding.rvView)
    }

    /**
     * Moves a message to the folder whose id fetchFolderData saved under ARCHIVE_PARENT_FOLDER_ID.
     */
    fun archiveOutlookMessage(
        messageId: String?
    ) {
        // Create the request body to move the message to the "Archive" folder
        val moveRequest = MoveToArchiveRequest(
            SharePref.readString(activity, "ARCHIVE_PARENT_FOLDER_ID", "")
        )
        CoroutineScope(Dispatchers.Main).launch {
            try {
                archiveMessageAndRemove(
                    messageId, moveRequest
                )
            } catch (e: GoogleJsonResponseException) {
                // On a GoogleJsonResponseException the row is still removed locally. Its index is
                // found through knowId, and the view pool is cleared so no pooled holder is reused
                // with the old content.
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    val index = mAdapter.knowId(messageId.toString())
                    outlookInboxList.removeAt(index)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(index)
                }

            } catch (e: Exception) {
                // Any other failure is only logged, and the row stays in the list.
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }

    /**
     * Marks the message unread through emailViewModel with the stored access token. A null id
     * sends nothing.
     */
    fun moveToUnreadMessage(messageId: String?) {
        val unreadMessageRequest = MarkAsReadOrUnreadRequest(isRead = false)
        if (messageId != null) {
            emailViewModel.readMessage(
                SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId,
                unreadMessageRequest
            )
        }

    }

    fun changeFlagStatus(messageId: String?) {
        // Always sets the status to flagged; it never toggles it back.
        val updateFlagStatusRequest = UpdateFlagStatusRequest(FlagStatus("flagged"))
        if (messageId != null) {
            emailViewModel.flagUpdateMessage(
                SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId,
                updateFlagStatusRequest
            )
        }
    }

    /**
     * Same flow as archiveOutlookMessage, but targets the folder fetchFolderData took from the one
     * named Junk Email.
     */
    fun spamOutlookMessage(
        messageId: String?
    ) {
        // Create the request body to move the message to the spam folder
        val moveRequest = MoveToArchiveRequest(
            SharePref.readString(activity, "SPAM_PARENT_FOLDER_ID", "")
        )
        CoroutineScope(Dispatchers.Main).launch {
            try {
                runSpamOutlookMessage(
                    this@DraftsOutlookFragment, messageId, moveRequest
                )
            } catch (e: GoogleJsonResponseException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    val index = mAdapter.knowId(messageId.toString())
                    outlookInboxList.removeAt(index)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(index)
                }

            } catch (e: Exception) {
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }

    /**
     * Same error handling as the archive and spam actions, with no target folder in the request.
     */
    fun deleteOutlookMessage(
        messageId: String?
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                deleteMessageAndRemove(
                    messageId
                )
            } catch (e: GoogleJsonResponseException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    val index = mAdapter.knowId(messageId.toString())
                    outlookInboxList.removeAt(index)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(index)
                }

            } catch (e: Exception) {
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }

    /**
     * Keeps the selection and asks the host to switch layout. The as cast throws if the host is
     * not an InboxActivity.
     */
    override fun mailSelected(pos: Int, toString: String, list: ArrayList<IdWithPosition>) {
        tempOutList = list
        (getActivity() as InboxActivity).changeLayout(list, pos)
    }

    /**
     * On this page, unselection only logs the position; move and remove below likewise only log
     * the id.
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
