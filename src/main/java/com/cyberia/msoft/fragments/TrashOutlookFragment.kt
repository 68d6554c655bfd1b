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
import androidx.lifecycle.Observer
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
class TrashOutlookFragment: Hilt_TrashOutlookFragment(), MoveToStarredMessage,
    MailSelection {
    /**
     * Inflated lazily once per fragment instance, so later onCreateView calls return the same root
     * view.
     */
    internal val binding: FragmentOutlookInboxBinding by lazy {
        FragmentOutlookInboxBinding.inflate(layoutInflater)
    }
    /**
     * Set in onAttach, which runs before onCreateView, so initUI can rely on it being initialised.
     */
    lateinit var activity: Context
    internal val outlookInboxList = ArrayList<Value>()
    internal lateinit var mAdapter: OutlookMessageAdapter
    private lateinit var authManager: AuthenticationManager

    internal val viewModel: MSViewModel by viewModels()

    val visibleThreshold = 5
    internal var clear = false
    internal var isFetching = false
    var loading = false
    internal var needMore = false
    private var firstTime = true
    var fromRefresh = false

    //emails
    private val emailViewModel: EmailViewModel by viewModels()
    private var tempOutList = ArrayList<IdWithPosition>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        initUI()

        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context
    }

    private fun initUI() {
        authManager=AuthenticationManager(requireActivity())
        // The header shows the stored PLATFORM value, falling back to "Outlook".
        binding.tvLabel.text = SharePref.readString(activity, "PLATFORM", "Outlook")
        val linearLayoutManager = binding.rvView.layoutManager as? LinearLayoutManager ?: LinearLayoutManager(activity)
        binding.rvView.layoutManager= linearLayoutManager
        // A global label that marks the current screen as Outlook trash.
        MyApp.label = "outlookTrash"
        // The lazy binding keeps its list when the page is shown again: its swipe helper and
        // scroll listener are added the first time only, and it keeps the layout manager that the
        // listener reads
        val firstView = !this::mAdapter.isInitialized
        mAdapter=OutlookMessageAdapter(activity,outlookInboxList,this,this,false,"fragOutlookInbox",emailViewModel)
        binding.rvView.adapter=mAdapter
        //Account init

        loadAccount()
        fetchOutlookDataWithToken()

        if (firstView) setUpSwipeActions()

        binding.refreshMessages.setOnRefreshListener {
            // The spinner stays on until a trash page arrives, or until the connectivity check
            // fails just below.
            binding.refreshMessages.isRefreshing = true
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


        if (firstView) binding.rvView.addOnScrollListener(
            TrashOutlookScrollListener(linearLayoutManager,this, binding)
        )

    }
    private fun loadAccount() {
        try {

            // The MSAL app is built from the raw auth_config resource. It is stored only if
            // creation returns a non-null instance; failures are only logged.
            PublicClientApplication.createMultipleAccountPublicClientApplication(activity,
                R.raw.auth_config,
                object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication?) {
                        if (application != null) {
                            // Stored on MyApp, so the single instance is shared beyond this
                            // fragment.
                            MyApp.msalApp = application
                            //scan for existing account.
                            MyApp.msalApp.getAccounts(TrashOutlookAccountsCallback(this@TrashOutlookFragment))
                        }
                    }

                    override fun onError(exception: MsalException) {
                        Log.e("TAG", "onError: ${exception.message}")
                    }
                })

        } catch (e: java.lang.Exception) {
            Log.e("TAG", "acquireTokenInteractively: ${e.message}")
        }


    }

    private fun setUpSwipeActions() {
        // Only swiping to the right is enabled
        ItemTouchHelper(object :
            ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            // The drawables are built once per callback and reused on every frame instead of being
            // allocated inside onChildDraw.
            private val deleteBackground =
                ColorDrawable(Color.RED) // Customize background color here
            private val archiveBackground =
                ColorDrawable(Color.BLUE) // Customize background color here
            private val deleteIcon: Drawable? =
                ContextCompat.getDrawable(activity, R.drawable.ic_delete)
            private val archiveIcon: Drawable? =
                ContextCompat.getDrawable(activity, R.drawable.ic_archieve)

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean {

                // Returning false disables drag-to-reorder; only swipes are handled.
                return false
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // The loader row gets no movement flags, so it can never be swiped away.
                if (viewHolder is OutlookMessageAdapter.LoaderViewData)
                    return 0
                return super.getMovementFlags(recyclerView, viewHolder)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                // The adapter position indexes outlookInboxList directly, so adapter rows and list
                // entries must stay one-to-one, with no headers or offsets.
                val entity = outlookInboxList[position]
                Log.e("TAG", "onSwiped: ${entity.id}")

                // The swipe action runs on the IO dispatcher, off the main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    handleSwipedMessage(direction, entity)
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
                val itemHeight = itemView.height

                // This return comes after super.onChildDraw, so the loader row is still drawn but
                // never gets a swipe background.
                if (viewHolder is MessageAdapter.LoaderViewData)
                    return
                if (dX > 0) { // Swiping to the right
                    deleteBackground.setBounds(
                        itemView.left,
                        itemView.top,
                        itemView.left + dX.toInt() + 20,
                        itemView.bottom
                    )
                    deleteIcon?.apply {
                        // The icon is 35% of the row height and centred vertically. For a 200 px
                        // row that gives a 70 px icon with (200 - 70) / 2 = 65 px above and below.
                        val iconSize = (itemHeight * 0.35).toInt()
                        val iconMargin = 25
                        setBounds(
                            itemView.left + iconMargin,
                            itemView.top + (itemHeight - iconSize) / 2,
                            itemView.left + iconMargin + iconSize,
                            itemView.bottom - (itemHeight - iconSize) / 2
                        )
                        setTint(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            )
                        ) // Set icon color here
                        // SRC_IN keeps the icon's own shape (its alpha) and replaces every colour
                        // with the white tint.
                        setTintMode(PorterDuff.Mode.SRC_IN)
                    }

                } else if (dX < 0) { // Swiping to the left
                    archiveBackground.setBounds(
                        itemView.right + dX.toInt() - 20,
                        itemView.top,
                        itemView.right,
                        itemView.bottom
                    )
                    archiveIcon?.apply {
                        val iconSize = (itemHeight * 0.35).toInt()
                        val iconMargin = 25
                        setBounds(
                            itemView.right - iconMargin - iconSize,
                            itemView.top + (itemHeight - iconSize) / 2,
                            itemView.right - iconMargin,
                            itemView.bottom - (itemHeight - iconSize) / 2
                        )

                        setTint(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            )
                        ) // Set icon color here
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
        }).attachToRecyclerView(binding.rvView)
    }


    fun changeFlagStatus(messageId: String?) {
        // The status "flagged" marks the message as flagged; the request is skipped when messageId
        // is null.
        val flagStatus = FlagStatus("flagged")
        val updateFlagStatusRequest = UpdateFlagStatusRequest(flagStatus)

        if (messageId != null) {
            emailViewModel.flagUpdateMessage(
                SharePref.readString(
                    activity,
                    "MICROSOFT_ACCESS_TOKEN",
                    ""
                ), messageId, updateFlagStatusRequest
            )
        }
    }

    fun spamOutlookMessage(messageId: String?) {
        // The destination is the Junk Email id saved by fetchFolderData. Until that has run,
        // the stored default is what gets sent.
        val moveToArchiveRequest = MoveToArchiveRequest(
            SharePref.readString(
                activity,
                "SPAM_PARENT_FOLDER_ID",
                ""
            )
        )
        CoroutineScope(Dispatchers.Main).launch {
            try {
                spamOutlookMessage(messageId, moveToArchiveRequest)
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

    fun archiveOutlookMessage(messageId: String?) {
        // The destination is the Archive id saved by fetchFolderData, so the folder list must
        // load before this target is meaningful.
        val moveToArchiveRequest = MoveToArchiveRequest(
            SharePref.readString(
                activity,
                "ARCHIVE_PARENT_FOLDER_ID",
                ""
            )
        )
        CoroutineScope(Dispatchers.Main).launch {
            try {
                archiveOutlookMessageTask(messageId, moveToArchiveRequest)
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

    fun moveToUnreadMessage(messageId: String?) {
        // False marks the message as unread.
        val markAsReadOrUnreadRequest = MarkAsReadOrUnreadRequest(false)
        if (messageId != null) {
            emailViewModel.readMessage(
                SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId,
                markAsReadOrUnreadRequest
            )
        }
    }

    fun fetchFolderData(token: String) {
        viewModel.getFolderList(token)
        // Every emission of folders starts another getTrashList call, so the trash request depends
        // on the folder list arriving first.
        viewModel.folders.observe(viewLifecycleOwner, Observer {
            var parentFolderId = ""
            it.value.forEach { value ->
                if (value.displayName == "Deleted Items") {
                    parentFolderId = value.id
                }
                if (value.displayName == "Archive") {
                    SharePref.saveString(activity, "ARCHIVE_PARENT_FOLDER_ID", value.id)
                }
                if (value.displayName == "Junk Email") {
                    SharePref.saveString(activity, "SPAM_PARENT_FOLDER_ID", value.id)
                }
            }
            firstTime = true
            // On refresh, skip 0 so the newest trash page is read again. Otherwise paging
            // continues from what is already loaded: with 30 rows shown, skip is 30 and the next
            // 10 are requested.
            val skip =if (fromRefresh) 0 else outlookInboxList.size
            // The page size of 10 must match the `>= 10` test on needMore. A page shorter than
            // this is taken as the last one.
            viewModel.getTrashList(token,parentFolderId, 10, skip)

        })

    }

    private fun fetchOutlookDataWithToken() {
        viewModel.trashMessage.observe(viewLifecycleOwner, Observer {
            // Cleared on every emission, empty or not, so a finished request never leaves fetching
            // stuck on.
            isFetching = false

            if (it.value.isNotEmpty()) {
                // A full page of 10 means more may exist. A shorter page turns the loader row off
                // below.
                needMore = it.value.size >= 10
                Log.e("TAG", "needMore: $needMore")
                Log.e("TAG", "clear: $clear")
                if (clear && fromRefresh) {
                    outlookInboxList.clear()
                    mAdapter.setLoading(false)
                }

                var top = 0
                it.value.forEach { value ->
                    if (!outlookInboxList.any { it.id == value.id }) {
                        if (fromRefresh && !clear) {
                            // New rows go on top in the page's own order, newest first
                            outlookInboxList.add(top, value)
                            mAdapter.notifyItemInserted(top++)
                            binding.rvView.scrollToPosition(0)
                        } else {
                            outlookInboxList.add(value)
                        }
                    }
                }
                // This full rebind is what shows the rows appended for paging, since that branch
                // sends no per-item notification.
                mAdapter.notifyDataSetChanged()
                // A list an empty first page hid shows again
                binding.rvView.visibility = View.VISIBLE
                binding.ivNoData.visibility = View.GONE

                if (!needMore)
                    mAdapter.setLoading(false)

                if (binding.refreshMessages.isRefreshing) {
                    binding.refreshMessages.isRefreshing = false
                }

            } else {
                mAdapter.setLoading(false)

                if (binding.refreshMessages.isRefreshing) {
                    binding.refreshMessages.isRefreshing = false
                }

                // The empty-state view replaces the list only when nothing at all is loaded. An
                // empty later page leaves the existing rows visible.
                if (outlookInboxList.isEmpty()) {
                    binding.rvView.visibility = View.GONE
                    binding.ivNoData.visibility = View.VISIBLE
                }
            }
        })
    }

    fun deleteOutlookMessage(messageId: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                deleteOutlookMessageTask(messageId)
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
        // The selection list is kept so later actions can use the chosen ids and positions.
        tempOutList = list
        (getActivity() as InboxActivity).changeLayout(list, pos)
    }

    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselectedOutlook: $pos")
    }

    override fun remove(messageId: String) {
        Log.e("TAG", "removeOutlook: $messageId")
    }

    override fun move(messageId: String) {
        Log.e("TAG", "moveOutlook: $messageId")
    }

}
