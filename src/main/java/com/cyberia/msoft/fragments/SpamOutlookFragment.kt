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
import com.cyberia.databinding.FragmentOutlookInboxBinding
import com.cyberia.interfaces.MailSelection
import com.cyberia.interfaces.MoveToStarredMessage
import com.cyberia.models.IdWithPosition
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
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import dagger.hilt.android.AndroidEntryPoint

/**
 * Lists the Outlook junk folder (Graph's well-known folder "junkemail") in pages of 10, with
 * pull-to-refresh, paging and a right swipe that deletes. The helpers of this page
 * (SpamOutlookAccountsCallback, fetchTokenForAccounts, SpamOutlookScrollListener,
 * resetAndFetchFolder, handleSwipeDirection, archiveMessageInBackground,
 * deleteMessageInBackground, removeSpamMessage) read its internal members.
 */
@AndroidEntryPoint(Fragment::class)
class SpamOutlookFragment : Hilt_SpamOutlookFragment(), MoveToStarredMessage, MailSelection {

    internal val binding by lazy { FragmentOutlookInboxBinding.inflate(layoutInflater) }
    lateinit var mActivity: Context
    internal val viewModel: MSViewModel by viewModels()
    private val emailViewModel: EmailViewModel by viewModels()
    internal lateinit var mAdapter: OutlookMessageAdapter
    internal val outlookInboxList = ArrayList<Value>()
    internal var isFetching = false
    internal var needMore = false
    internal var clear = false
    var fromRefresh = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        initUI()
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context
    }

    private fun initUI() {
        binding.tvLabel.text = SharePref.readString(mActivity, "PLATFORM", "Outlook")
        val linearLayoutManager = LinearLayoutManager(mActivity)
        binding.rvView.layoutManager = linearLayoutManager
        MyApp.label = "outlookSpam"
        mAdapter = OutlookMessageAdapter(
            mActivity,
            outlookInboxList,
            this,
            this,
            false,
            "fragOutlookInbox",
            emailViewModel
        )
        binding.rvView.adapter = mAdapter

        loadAccount()
        fetchOutlookDataWithToken()
        deleteTodoItem()

        binding.refreshMessages.setOnRefreshListener {
            binding.refreshMessages.isRefreshing = true
            if (Util().isInternetAvailable(mActivity, true)) {
                fromRefresh = true
                resetAndFetchFolder()
            } else {
                Log.e("TAG", "getMessagesFromDB: Internet not available")
                binding.refreshMessages.isRefreshing = false
            }
        }
        binding.rvView.addOnScrollListener(
            SpamOutlookScrollListener(linearLayoutManager, this, binding)
        )
    }

    private fun loadAccount() {
        try {
            PublicClientApplication.createMultipleAccountPublicClientApplication(
                mActivity,
                R.raw.auth_config,
                object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication?) {
                        if (application != null) {
                            MyApp.mSingleAccountApp = application
                            MyApp.mSingleAccountApp.getAccounts(SpamOutlookAccountsCallback(this@SpamOutlookFragment))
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
     * Asks for the folder list (for the Archive and Junk Email ids) and for the next page of 10:
     * from offset 0 on a refresh, otherwise after the rows already loaded.
     */
    fun fetchFolderData(token: String) {
        viewModel.getFolderList(token)
        viewModel.getSpamList(token, "junkemail", 10, if (fromRefresh) 0 else outlookInboxList.size)
    }

    /**
     * Registered once per view: the folder list saves the ids that archiveOutlookMessage and
     * spamOutlookMessage read, and each page is merged into outlookInboxList.
     */
    private fun fetchOutlookDataWithToken() {
        viewModel.folders.observe(viewLifecycleOwner) { folders ->
            folders.value.forEach {
                if (it.displayName == "Archive") {
                    SharePref.saveString(mActivity, "ARCHIVE_PARENT_FOLDER_ID", it.id)
                }
                if (it.displayName == "Junk Email") {
                    SharePref.saveString(mActivity, "SPAM_PARENT_FOLDER_ID", it.id)
                }
            }
        }
        viewModel.spamMessages.observe(viewLifecycleOwner) { response ->
            isFetching = false
            if (response.value.isNotEmpty()) {
                needMore = response.value.size >= 10
                if (clear && fromRefresh) {
                    outlookInboxList.clear()
                    mAdapter.setLoading(false)
                }
                for (message in response.value) {
                    if (outlookInboxList.any { it.id == message.id }) {
                        continue
                    }
                    if (fromRefresh) {
                        if (!clear) {
                            outlookInboxList.add(0, message)
                            mAdapter.notifyItemInserted(0)
                            binding.rvView.scrollToPosition(0)
                        }
                    } else {
                        outlookInboxList.add(message)
                    }
                }
                mAdapter.notifyDataSetChanged()
                if (!needMore) {
                    mAdapter.setLoading(false)
                }
                binding.rvView.visibility = View.VISIBLE
                binding.ivNoData.visibility = View.GONE
            } else {
                mAdapter.setLoading(false)
                if (outlookInboxList.isEmpty()) {
                    binding.rvView.visibility = View.GONE
                    binding.ivNoData.visibility = View.VISIBLE
                }
            }
            if (binding.refreshMessages.isRefreshing) {
                binding.refreshMessages.isRefreshing = false
            }
        }
    }

    private fun deleteTodoItem() {
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            private val deleteBackground = ColorDrawable(Color.RED)
            private val deleteIcon: Drawable? = ContextCompat.getDrawable(mActivity, R.drawable.ic_delete)

            // The loader row cannot be swiped.
            override fun getMovementFlags(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder
            ): Int {
                return if (viewHolder is OutlookMessageAdapter.LoaderViewData) 0
                else super.getMovementFlags(recyclerView, viewHolder)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val message = outlookInboxList[viewHolder.adapterPosition]
                Log.e("TAG", "onSwiped: ${message.id}")
                handleSwipeDirection(direction, message)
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
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                if (viewHolder is OutlookMessageAdapter.LoaderViewData || dX <= 0) return
                val itemView = viewHolder.itemView
                // Red background behind the row and a white delete icon, 35% of the row height.
                deleteBackground.setBounds(
                    itemView.left, itemView.top, itemView.left + dX.toInt() + 20, itemView.bottom
                )
                deleteBackground.draw(c)
                deleteIcon?.apply {
                    val iconSize = (itemView.height * 0.35).toInt()
                    setBounds(
                        itemView.left + 25,
                        itemView.top + (itemView.height - iconSize) / 2,
                        itemView.left + 25 + iconSize,
                        itemView.bottom - (itemView.height - iconSize) / 2
                    )
                    setTint(ContextCompat.getColor(mActivity, R.color.white))
                    setTintMode(PorterDuff.Mode.SRC_IN)
                    draw(c)
                }
            }
        }).attachToRecyclerView(binding.rvView)
    }

    fun archiveOutlookMessage(messageId: String?) {
        val request = MoveToArchiveRequest(
            SharePref.readString(mActivity, "ARCHIVE_PARENT_FOLDER_ID", "")
        )
        archiveMessageInBackground(messageId, request)
    }

    fun spamOutlookMessage(messageId: String?) {
        val request = MoveToArchiveRequest(
            SharePref.readString(mActivity, "SPAM_PARENT_FOLDER_ID", "")
        )
        removeSpamMessage(messageId, request)
    }

    fun deleteOutlookMessage(messageId: String?) {
        deleteMessageInBackground(messageId)
    }

    fun moveToUnreadMessage(messageId: String?) {
        if (messageId != null) {
            emailViewModel.readMessage(
                SharePref.readString(mActivity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId,
                MarkAsReadOrUnreadRequest(false)
            )
        }
    }

    fun changeFlagStatus(messageId: String?) {
        if (messageId != null) {
            emailViewModel.flagUpdateMessage(
                SharePref.readString(mActivity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId,
                UpdateFlagStatusRequest(FlagStatus("flagged"))
            )
        }
    }

    override fun mailSelected(pos: Int, toString: String, list: ArrayList<IdWithPosition>) {
        (activity as InboxActivity).changeLayout(list, pos)
    }

    override fun mainUnselected(pos: Int) {
        Log.e("TAG", "mailUnselectedOutlook: $pos")
    }

    override fun move(messageId: String) {
        Log.e("TAG", "moveOutlook: $messageId")
    }

    override fun remove(messageId: String) {
        Log.e("TAG", "removeOutlook: $messageId")
    }
}
