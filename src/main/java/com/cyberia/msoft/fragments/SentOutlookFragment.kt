package com.cyberia.msoft.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RequiresApi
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
class SentOutlookFragment: Hilt_SentOutlookFragment(), MoveToStarredMessage, MailSelection {

    /**
     * The binding is inflated once per fragment instance, without a parent, and the same root is
     * returned each time onCreateView runs.
     */
    val binding by lazy { FragmentOutlookInboxBinding.inflate(layoutInflater) }
    lateinit var activity: Context
    internal lateinit var mAdapter: OutlookMessageAdapter
    private var authManager: AuthenticationManager? = null
    internal val viewModel: MSViewModel by viewModels()
    val outlookInboxList = ArrayList<Value>()
    val visibleThreshold = 5
    var loading = false
    var isFetching = false
    var clear = false
    var needMore = false
    var fromRefresh = false
    private var firstTime = true

    private val emailViewModel: EmailViewModel by viewModels()
    private var tempOutList = ArrayList<IdWithPosition>()


    @SuppressLint("FragmentLiveDataObserve")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        initUI()

        return binding.root
    }

    /**
     * onAttach runs before onCreateView, so this field is set by the time initUI uses it for
     * SharePref, the layout manager and the adapter.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context
    }

    private fun initUI() {
        authManager = AuthenticationManager(requireActivity())


        val platform = SharePref.readString(activity, "PLATFORM", "Outlook")
        binding.tvLabel.text = platform

        binding.rvView.layoutManager = binding.rvView.layoutManager ?: LinearLayoutManager(activity)


        MyApp.label = "outlookSent"
        // The lazy binding keeps its list when the page is shown again: its swipe helper and
        // scroll listener are added the first time only, and it keeps the layout manager that the
        // listener reads
        val firstView = !this::mAdapter.isInitialized
        mAdapter = OutlookMessageAdapter(
            this.activity,
            outlookInboxList,
            this,
            this,
            false,
            "fragOutlookInbox",
            emailViewModel
        )

        // The adapter is attached before any fetch starts, because the sent-messages observer
        // notifies mAdapter.
        binding.rvView.adapter = mAdapter
        loadAccount()


        fetchOutlookDataWithToken()

        if (firstView) setUpSwipeActions()


        // A pull-to-refresh marks the load as a refresh without clearing, so fetched messages are
        // added on top of the existing list.
        binding.refreshMessages.setOnRefreshListener {
            binding.refreshMessages.isRefreshing = true
            if (Util().isInternetAvailable(activity,true)) {
                fromRefresh = true
                clear = false
                CoroutineScope(Dispatchers.Main).launch {
                    fetchFolderCoroutine()
                }

            }else{
                Log.e("TAG", "getMessagesFromDB: Internet not available" )
                binding.refreshMessages.isRefreshing = false
            }
        }
        if (firstView) binding.rvView.addOnScrollListener(
            SentOutlookScrollListener(
                layoutManager = binding.rvView.layoutManager as LinearLayoutManager,
                fragment = this,
                binding = binding
            )
        )
    }

    /**
     * Creating the MSAL client is asynchronous. The account lookup starts only from onCreated, and
     * failures are only logged.
     */
    private fun loadAccount() {
        try {
            PublicClientApplication.createMultipleAccountPublicClientApplication(
                activity,
                R.raw.auth_config,
                object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication?) {
                        application?.let {
                            MyApp.msalApp = it
                            MyApp.msalApp.getAccounts(SentOutlookAccountsCallback(this@SentOutlookFragment))
                        }
                    }

                    override fun onError(exception: MsalException) {
                        Log.e("TAG", "onError: ${exception.message}")
                    }
                })
        } catch (ex: java.lang.Exception) {
            Log.e("TAG", "acquireTokenInteractively: ${ex.message}")
        }
    }

    /**
     * This only ever sets the status to "flagged". A null id sends no request.
     */
    fun changeFlagStatus(messageId: String?){
        val request = UpdateFlagStatusRequest(
            flag = FlagStatus(flagStatus = "flagged")
        )
        messageId?.let {
            emailViewModel.flagUpdateMessage(
                SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                id = it,
                updateFlag = request
            )
        }
    }

    fun spamOutlookMessage(messageId: String?){
        val request = MoveToArchiveRequest(
            SharePref.readString(
                activity,
                "SPAM_PARENT_FOLDER_ID",
                ""
            )
        )
        CoroutineScope(Dispatchers.Main).launch {
            try {
                spamOutlookMessage(messageId,request)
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

    fun archiveOutlookMessage(messageId: String?){
        val request = MoveToArchiveRequest(
            SharePref.readString(
                activity,
                "ARCHIVE_PARENT_FOLDER_ID",
                ""
            )
        )
        CoroutineScope(Dispatchers.Main).launch {
            try {
                archiveOutlookMessageCoroutine(messageId,request)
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

    fun deleteOutlookMessage(messageId: String?){
        CoroutineScope(Dispatchers.Main).launch {
            try {
                deleteOutlookMessageCoroutine(messageId)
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



    fun fetchFolderData(
        token: String,
    ) {
        viewModel.getFolderList(token)

        viewModel.folders.observe(viewLifecycleOwner) {
            // Folders are matched by display name. If none is named "Sent Items", folderId stays
            // empty and the sent list is requested with it as is.
            var folderId = ""
            it.value.forEach {
                if (it.displayName == "Sent Items") {
                    folderId = it.id
                }
                // The Archive and Junk Email ids are stored for archiveOutlookMessage and
                // spamOutlookMessage, which read them back from SharePref.
                if (it.displayName == "Archive") {
                    SharePref.saveString(activity, "ARCHIVE_PARENT_FOLDER_ID", it.id)
                }
                if (it.displayName == "Junk Email") {
                    SharePref.saveString(
                        activity,
                        "SPAM_PARENT_FOLDER_ID",
                        it.id
                    )
                }
            }
            firstTime = true

            // Paging resumes after the rows already shown; a refresh restarts at 0. For example,
            // with 30 rows loaded, the next request is 10 messages from offset 30.
            var skip = 0

            if (fromRefresh) {
                skip = 0
            }else{
                skip = outlookInboxList.size
            }

            viewModel.getSentList(token, folderId, 10, skip)

        }


    }

    @SuppressLint("NotifyDataSetChanged")
    private fun fetchOutlookDataWithToken() {
        viewModel.sentMessages.observe(viewLifecycleOwner) {

            // Any page result, even an empty one, ends the current fetch, so another page can be
            // requested.
            isFetching = false
            if (it.value.isNotEmpty()) {
                // The page size requested in fetchFolderData is 10, so a full page of 10 suggests
                // more may follow; a shorter page ends paging.
                needMore = it.value.size >= 10
                Log.e("TAG", "needMore: $needMore", )
                Log.e("TAG", "clear: $clear", )

                if (clear && fromRefresh) {
                    outlookInboxList.clear()
                    mAdapter.setLoading(false)
                }
                var top = 0
                for (message in it.value){
                    // Messages already in the list, matched by id, are skipped, so a refresh or an
                    // overlapping page adds no duplicates.
                    val alreadyAdded = outlookInboxList.any { it.id == message.id }
                    if (!alreadyAdded) {
                        // A refresh puts new messages on top and scrolls there; a paging load, or
                        // a refresh that cleared the list, appends them at the bottom.
                        if (fromRefresh && !clear) {
                            // New rows go on top in the page's own order, newest first
                            outlookInboxList.add(top, message)
                            mAdapter.notifyItemInserted(top++)
                            binding.rvView.scrollToPosition(0)
                        } else {
                            outlookInboxList.add(message)
                        }
                    }
                }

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
            }
            else{
                mAdapter.setLoading(false)
                if (binding.refreshMessages.isRefreshing) {
                    binding.refreshMessages.isRefreshing = false
                }
                // The empty view appears only when nothing has been loaded at all; an empty later
                // page leaves the current list showing.
                if(outlookInboxList.isEmpty()){
                    binding.rvView.visibility = View.GONE
                    binding.ivNoData.visibility = View.VISIBLE
                }
            }

        }
    }

    private fun setUpSwipeActions() {
        val itemTouchHelper = ItemTouchHelper(object :
            ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {


            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Loader rows get no movement flags, so the loading footer can never be swiped.
                return if (viewHolder is OutlookMessageAdapter.LoaderViewData)
                    0
                else
                    super.getMovementFlags(recyclerView, viewHolder)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

                // The position is read when the swipe ends and picks the item from the same list
                // the adapter shows.
                val position = viewHolder.adapterPosition
                val item = outlookInboxList[position]
                Log.e("TAG", "onSwiped: ${item.id}")
                // handleSwipedMessage is started from the IO dispatcher; it moves to Main.
                CoroutineScope(Dispatchers.IO).launch {
                    handleSwipedMessage(direction,item)
                }

            }

            private val deleteBackground = ColorDrawable(Color.RED)
            private val archiveBackground =
                ColorDrawable(Color.BLUE)
            private val deleteIcon: Drawable? =
                ContextCompat.getDrawable(
                    activity,
                    R.drawable.ic_delete
                )
            private val archiveIcon: Drawable? =
                ContextCompat.getDrawable(
                    activity,
                    R.drawable.ic_archieve
                )

            @RequiresApi(Build.VERSION_CODES.M)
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

                // The background and icon drawables are built once per callback and given new
                // bounds on every frame.
                val itemView = viewHolder.itemView

                // super.onChildDraw has already moved the row, so for loader rows only the colored
                // background and icon are skipped.
                if (viewHolder is MessageAdapter.LoaderViewData)
                    return

                if (dX > 0) {
                    // Right swipe for deletion
                    deleteBackground.setBounds(
                        itemView.left,
                        itemView.top,
                        itemView.left + dX.toInt() + 20,
                        itemView.bottom
                    )

                    // Calculate icon dimensions as a percentage of the list item height
                    val iconHeightPercentage = 0.35
                    // The icon is a square whose side is 35% of the row height. For example, a 200
                    // px row gives a 70 px icon, set 65 px from the top and 25 px in from the
                    // edge.
                    val iconHeight =
                        (itemView.height * iconHeightPercentage).toInt()

                    // Center the icon vertically and align it to the left side
                    val iconMargin = 25
                    val iconTop = itemView.top + (itemView.height - iconHeight) / 2
                    val iconBottom = itemView.bottom - (itemView.height - iconHeight) / 2
                    val iconLeft = itemView.left + iconMargin
                    val iconRight = iconLeft + iconHeight

                    deleteIcon?.bounds = Rect(iconLeft, iconTop, iconRight, iconBottom)
                    deleteIcon?.setTint(ContextCompat.getColor(activity, R.color.white))
                    deleteIcon?.setTintMode(PorterDuff.Mode.SRC_IN)

                } else if (dX < 0) {

                    archiveBackground.setBounds(
                        itemView.right + dX.toInt() - 20,
                        itemView.top,
                        itemView.right,
                        itemView.bottom
                    )
                    // Calculate icon dimensions as a percentage of the list item height
                    val iconHeightPercentage = 0.35
                    val iconHeight =
                        (itemView.height * iconHeightPercentage).toInt()

                    // Center the icon vertically and align it to the right side
                    val iconMargin = 25
                    val iconTop = itemView.top + (itemView.height - iconHeight) / 2
                    val iconBottom = itemView.bottom - (itemView.height - iconHeight) / 2
                    // Mirrors the right-swipe layout: the square icon sits 25 px in from the right
                    // edge.
                    val iconLeft = itemView.right - iconMargin - iconHeight
                    val iconRight = itemView.right - iconMargin

                    archiveIcon?.bounds = Rect(iconLeft, iconTop, iconRight, iconBottom)
                    archiveIcon?.setTint(ContextCompat.getColor(activity, R.color.white))
                    archiveIcon?.setTintMode(PorterDuff.Mode.SRC_IN)

                }

                // Backgrounds are drawn before icons so the icons stay visible on top.
                if (dX > 0) {
                    // Right swipe for deletion
                    deleteBackground.draw(c)
                } else if (dX < 0) {
                    // Left swipe for archiving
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
     * The request is built with false. A null id sends no request.
     */
    fun moveToUnreadMessage(messageId:String?){
        val request = MarkAsReadOrUnreadRequest(
            false
        )
        messageId?.let {
            emailViewModel.readMessage(
                SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                id = it,
                markAsRead = request
            )
        }
    }

    override fun move(messageId: String) {
        Log.e("TAG", "moveOutlook: $messageId")
    }

    override fun remove(messageId: String) {
        Log.e("TAG", "removeOutlook: $messageId")
    }

    override fun mailSelected(pos: Int, toString: String, list: ArrayList<IdWithPosition>) {
        // The latest selection list is kept so later actions can use it.
        tempOutList = list

        (getActivity() as InboxActivity).changeLayout(list,pos)
    }

    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselectedOutlook: $pos")
    }
}
