/*
 * Shows the signed-in user's flagged Outlook messages in a paged list with pull-to-refresh, swipe
 * actions and multi-select. Pages are requested from MSViewModel with a flagged filter and arrive
 * through its flaggedResponse LiveData, whose observer merges them into outlookInboxList, the list
 * the adapter draws. Helper classes that receive this fragment run the refresh, paging, swipe,
 * spam, archive and delete work and read its shared fields (fromRefresh, clear, needMore,
 * isFetching, mAdapter, binding). The MSAL application is built in loadAccount, and its accounts
 * callback is handed this fragment as well.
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
import com.cyberia.R
import com.cyberia.adapters.MessageAdapter
import com.cyberia.databinding.FragmentUnreadOutlookBinding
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
class FlaggedOutlookFragment : Hilt_FlaggedOutlookFragment(), MoveToStarredMessage, MailSelection {
    /**
     * Inflated once per fragment instance rather than per view, so onCreateView returns the same
     * root each time. That is why initUI must tell a first view from a repeat one.
     */
    internal val binding: FragmentUnreadOutlookBinding by lazy {
        FragmentUnreadOutlookBinding.inflate(
            layoutInflater
        )
    }

    private val emailViewModel: EmailViewModel by viewModels()
    /**
     * Scoped to this fragment by viewModels(), so its LiveData outlives view recreation.
     */
    internal val viewModel: MSViewModel by viewModels()
    private lateinit var authManager: AuthenticationManager
    /**
     * Set in onAttach, which runs before onCreateView, so initUI can read it. It hides
     * Fragment.getActivity for property access, so mailSelected calls getActivity() explicitly to
     * reach the host.
     */
    lateinit var activity: Context
    internal lateinit var mAdapter: OutlookMessageAdapter
    /**
     * The adapter holds this same instance. Every insert or removal here must be followed by a
     * notify call on mAdapter.
     */
    internal val outlookInboxList = ArrayList<Value>()
    val visibleThreshold = 5
    /**
     * Cleared by the response observer once any page arrives, empty or not.
     */
    internal var isFetching = false
    internal var clear = false
    /**
     * True when the last page was full (10 rows), meaning another page may exist.
     */
    internal var needMore = false
    var loading: Boolean = false
    private var firstTime = true
    /**
     * Replaced by the list passed to mailSelected.
     */
    private var tempOutList = ArrayList<IdWithPosition>()

    /**
     * When true, fetchFolderData asks for the first page again and the observer puts new rows on
     * top instead of appending them.
     */
    var fromRefresh = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Everything is wired here because the view is the persistent lazy binding root.
        initUI()

        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activity = context
    }

    private fun initUI() {
        authManager = AuthenticationManager(requireActivity())
        // The header shows the stored platform name, or "Outlook" if none is stored.
        val platform = SharePref.readString(activity, "PLATFORM", "Outlook")
        binding.tvLabel.text = platform

        // Reuses any layout manager already on the RecyclerView, so the scroll listener added on
        // the first view keeps reading the manager that is actually attached.
        val linearLayoutManager = binding.rvView.layoutManager as? LinearLayoutManager ?: LinearLayoutManager(activity)
        binding.rvView.layoutManager = linearLayoutManager

        MyApp.label = "outlookFlagged"
        // The lazy binding keeps its list when the page is shown again: its swipe helper and
        // scroll listener are added the first time only, and it keeps the layout manager that the
        // listener reads
        val firstView = !this::mAdapter.isInitialized
        // A fresh adapter is built on each view but wraps the same outlookInboxList, so rows
        // fetched earlier show again without a new request.
        mAdapter =
            OutlookMessageAdapter(
                activity,
                outlookInboxList,
                this,
                this,
                false,
                "fragOutlookInbox",
                emailViewModel
            )
        binding.rvView.adapter = mAdapter

        // MSAL setup is asynchronous. The account lookup and any fetch it triggers happen later,
        // in callbacks.
        loadAccount()
        // The observer is tied to viewLifecycleOwner and dropped with each view. A new observer
        // gets the LiveData's last page at once, and the id check in the loop keeps that page from
        // being added twice.
        fetchOutlookDataWithToken()
        if (firstView) setUpSwipeActions()
        binding.refreshMessages.setOnRefreshListener {
            binding.refreshMessages.isRefreshing = true
            // Without a connection the spinner is stopped at once and no request is made.
            if (Util().isInternetAvailable(activity, true)) {
                fromRefresh = true
                CoroutineScope(Dispatchers.Main).launch {
                    FlaggedOutlookRefreshAction(this@FlaggedOutlookFragment)()
                }
            } else {
                Log.e("TAG", "getMessagesFromDB: Internet not available")
                binding.refreshMessages.isRefreshing = false
            }
        }

        if (firstView) binding.rvView.addOnScrollListener(FlaggedOutlookScrollListener(linearLayoutManager, this, binding))
    }

    private fun loadAccount() {
        try {
            // Builds a multiple-account MSAL client from the raw auth_config resource. Failures
            // here or in onError are only logged, so the list stays empty.
            PublicClientApplication.createMultipleAccountPublicClientApplication(
                activity,
                R.raw.auth_config,
                object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication?) {
                        if (application != null) {
                            // Stored globally before the accounts are read, so the callback and
                            // other screens can use the same client.
                            MyApp.msalApp = application
                            MyApp.msalApp
                                .getAccounts(FlaggedOutlookAccountsCallback(this@FlaggedOutlookFragment))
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

    private fun setUpSwipeActions() {
        // Swipe flags allow only a rightward swipe. Drag flags are 0, so rows cannot be reordered.
        val swipeHandler = object :
            ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

            private val deleteBackground = ColorDrawable(Color.RED)
            private val archiveBackground = ColorDrawable(Color.BLUE)
            private val deleteIcon: Drawable? = ContextCompat.getDrawable(
                activity,
                R.drawable.ic_delete
            )
            private val archiveIcon: Drawable? = ContextCompat.getDrawable(
                activity,
                R.drawable.ic_archieve
            )

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Returning 0 for the loader row makes the progress footer impossible to swipe.
                return when (viewHolder) {
                    is OutlookMessageAdapter.LoaderViewData -> 0
                    else -> {
                        super.getMovementFlags(recyclerView, viewHolder)
                    }
                }
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Adapter position indexes outlookInboxList directly, so the list and the adapter
                // rows must stay in the same order.
                val pos = viewHolder.adapterPosition
                val message = outlookInboxList[pos]
                Log.e("TAG", "onSwiped: " + message.id)
                // The swipe direction and message are handed to the action on the IO dispatcher.
                CoroutineScope(Dispatchers.IO).launch {
                    FlaggedOutlookSwipeDirectionAction(
                        direction,
                        this@FlaggedOutlookFragment,
                        message
                    )()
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
                // The default drawing translates the row by dX first. The background and icon are
                // then painted on the same canvas in the space the row uncovers.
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
                if (viewHolder is MessageAdapter.LoaderViewData) return

                if (dX > 0) {
                    // The red background reaches 20 px past the swiped distance, so no gap shows
                    // at its edge.
                    deleteBackground.setBounds(
                        itemView.left, itemView.top,
                        itemView.left + dX.toInt() + 20, itemView.bottom
                    )
                    deleteIcon?.apply {
                        // Icon is 35% of the row height, inset 25 px and centred vertically. For a
                        // 200 px row: iconSize 70, vertical margin (200-70)/2 = 65, so the icon
                        // spans left+25..left+95 and top+65..bottom-65.
                        val iconSize = (itemView.height * 0.35).toInt()
                        setBounds(
                            itemView.left + 25,
                            itemView.top + (itemView.height - iconSize) / 2,
                            itemView.left + 25 + iconSize,
                            itemView.bottom - (itemView.height - iconSize) / 2
                        )
                        // SRC_IN keeps the icon's shape but fills it white, so it shows against
                        // the coloured background.
                        setTint(ContextCompat.getColor(activity, R.color.white))
                        setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                } else if (dX < 0) {
                    // Mirror of the right-swipe case, anchored to the row's right edge.
                    archiveBackground.setBounds(
                        itemView.right + dX.toInt() - 20, itemView.top,
                        itemView.right, itemView.bottom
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

                when {
                    // Backgrounds are drawn before icons so each icon sits on top of its colour.
                    dX > 0 -> deleteBackground.draw(c)
                    dX < 0 -> archiveBackground.draw(c)
                }

                when {
                    dX > 0 -> deleteIcon?.draw(c)
                    dX < 0 -> archiveIcon?.draw(c)
                }
            }
        }

        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(binding.rvView)
    }

    /**
     * The archive folder id is read from preferences, with an empty default. The move itself runs
     * in ArchiveOutlookMessageTask.
     */
    fun archiveOutlookMessage(messageId: String?) {
        val body = MoveToArchiveRequest(
            SharePref.readString(
                activity,
                "ARCHIVE_PARENT_FOLDER_ID",
                ""
            )
        )
        CoroutineScope(Dispatchers.Main).launch {
            try {
                ArchiveOutlookMessageTask(messageId, this@FlaggedOutlookFragment, body)()
            } catch (e: GoogleJsonResponseException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    val position = mAdapter.knowId(messageId.toString())
                    outlookInboxList.removeAt(position)
                    // Cached row views are dropped before the removal is announced, so none are
                    // reused at shifted positions.
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(position)
                }
            } catch (e: Exception) {
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }

    fun moveToUnreadMessage(messageId: String?) {
        // false marks the message unread. A null id sends nothing.
        val body = MarkAsReadOrUnreadRequest(false)
        if (messageId != null) {
            emailViewModel.readMessage(
                SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId, body
            )
        }
    }

    fun changeFlagStatus(messageId: String?) {
        // Sets the flag to notFlagged. Because pages are fetched with the flagged filter, later
        // fetches no longer return this message.
        val body = UpdateFlagStatusRequest(
            FlagStatus(
                "notFlagged"
            )
        )

        if (messageId != null) {
            emailViewModel.flagUpdateMessage(
                SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId, body
            )
        }
    }

    fun spamOutlookMessage(messageId: String?) {
        // Same flow as archiving, but it targets the spam folder id from preferences and runs its
        // task through run().
        val body = MoveToArchiveRequest(
            SharePref.readString(activity, "SPAM_PARENT_FOLDER_ID", "")
        )
        CoroutineScope(Dispatchers.Main).launch {
            try {
                FlaggedOutlookSpamMessage(messageId, this@FlaggedOutlookFragment, body).run()
            } catch (e: GoogleJsonResponseException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    val position = mAdapter.knowId(messageId.toString())
                    outlookInboxList.removeAt(position)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(position)
                }
            } catch (e: Exception) {
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }

    fun fetchFolderData(token: String) {
        firstTime = true
        // Requests 10 flagged messages, skipping the rows already shown unless refreshing. For
        // example, with 23 rows loaded the skip is 23, so the next page starts at the 24th flagged
        // message, while a refresh always starts at 0.
        viewModel.getFlaggedList(
            token,
            "flag/flagStatus eq 'flagged'",
            10,
            if (fromRefresh) 0 else outlookInboxList.size
        )
    }

    private fun fetchOutlookDataWithToken() {
        viewModel.flaggedResponse.observe(viewLifecycleOwner) { res ->
            isFetching = false
            if (res.value.isNotEmpty()) {
                // Matches the page size of 10. A page of 7 sets needMore to false, and the loader
                // footer is hidden below.
                needMore = res.value.size >= 10
                Log.e("TAG", "needMore: " + needMore)
                Log.e("TAG", "clear: " + clear)

                // A refresh that asks to clear replaces the whole list with this page, which is
                // then appended in order.
                if (clear && fromRefresh) {
                    outlookInboxList.clear()
                    mAdapter.setLoading(false)
                }

                var top = 0
                // Skip messages already in the list; refreshed ones go on top
                for (value in res.value) {
                    if (outlookInboxList.any { it.id == value.id }) {
                        continue
                    }
                    // A refresh without clearing inserts unseen rows at top, top+1, ... So for a
                    // page [A, B, C] where only A and B are new, A lands at 0 and B at 1, keeping
                    // the page's order above the old rows.
                    if (fromRefresh && !clear) {
                        // New rows go on top in the page's own order, newest first
                        outlookInboxList.add(top, value)
                        mAdapter.notifyItemInserted(top++)
                        binding.rvView.scrollToPosition(0)
                    } else {
                        outlookInboxList.add(value)
                    }
                }
                // Redraws every row after the per-item inserts, so the adapter matches the list
                // even after a clear or appends.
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
                // An empty page ends paging. The empty-state image replaces the list only when
                // nothing has ever been loaded, so an empty follow-up page keeps the existing
                // rows.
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

    fun deleteOutlookMessage(messageId: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Same error handling as archive: the row is dropped locally only on
                // GoogleJsonResponseException.
                DeleteOutlookMessageTask(messageId, this@FlaggedOutlookFragment)()
            } catch (e: GoogleJsonResponseException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    val position = mAdapter.knowId(messageId.toString())
                    outlookInboxList.removeAt(position)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(position)
                }
            } catch (e: Exception) {
                Log.e("TAG", "deleteMessage: ${e.message}")
            }
        }
    }

    override fun mailSelected(pos: Int, toString: String, list: ArrayList<IdWithPosition>) {
        this.tempOutList = list
        (getActivity() as InboxActivity).changeLayout(list, pos)
    }

    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselectedOutlook: " + pos)
    }

    override fun move(messageId: String) {
        Log.e("TAG", "moveOutlook: " + messageId)
    }

    override fun remove(messageId: String) {
        Log.e("TAG", "removeOutlook: " + messageId)
    }
}
