/*
 * Builds the junk-folder page the same way as the inbox page. initUI sets the adapter over the
 * shared list, starts the MSAL account load and registers the folder and spamMessages observers;
 * swipe and scroll handling are added on the first view only. Refresh, paging and swipes come back
 * through fetchFolderData and the archive, spam and delete methods. These read the token or a
 * saved folder id at call time and pass the work to helper functions. The host context is kept in
 * mActivity, so activity here still means Fragment's own property.
 */
package com.cyberia.msoft.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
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
@AndroidEntryPoint(OutlookFolderFragment::class)
class SpamOutlookFragment : Hilt_SpamOutlookFragment(), MoveToStarredMessage, MailSelection {

    /**
     * Lazy, so the binding and its RecyclerView are reused when the view is built again, which is
     * what listSetUp detects.
     */
    internal val binding by lazy { FragmentOutlookInboxBinding.inflate(layoutInflater) }
    /**
     * Set in onAttach, before initUI reads it from onCreateView.
     */
    lateinit var mActivity: Context
    /**
     * Handles read and flag updates and is also given to the adapter.
     */
    private val emailViewModel: EmailViewModel by viewModels()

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
        // A LinearLayoutManager left on the reused RecyclerView is kept; otherwise a new one is
        // set.
        val linearLayoutManager = binding.rvView.layoutManager as? LinearLayoutManager ?: LinearLayoutManager(mActivity)
        binding.rvView.layoutManager = linearLayoutManager
        // Overwrites MyApp.label with this page's tag on every view build.
        MyApp.label = "outlookSpam"
        // The lazy binding keeps its list when the page is shown again: its swipe helper and
        // scroll listener are added the first time only, and it keeps the layout manager that the
        // listener reads
        val firstView = !listSetUp
        // firstView is read above because this assignment makes listSetUp true.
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

        // Builds a new MSAL application and loads its accounts on every view build.
        loadAccount()
        // Only registers observers; no request is sent from it.
        fetchOutlookDataWithToken()
        if (firstView) setUpSwipeActions()

        binding.refreshMessages.setOnRefreshListener {
            binding.refreshMessages.isRefreshing = true
            if (Util().isInternetAvailable(mActivity, true)) {
                fromRefresh = true
                // fromRefresh is set first because fetchFolderData and showPages read it to choose
                // offset 0 and the refresh merge; clear is left as it stands.
                resetAndFetchFolder()
            } else {
                Log.e("TAG", "getMessagesFromDB: Internet not available")
                // Offline, the spinner stops at once and nothing is fetched.
                binding.refreshMessages.isRefreshing = false
            }
        }
        if (firstView) binding.rvView.addOnScrollListener(
            SpamOutlookScrollListener(linearLayoutManager, this, binding)
        )
    }

    private fun loadAccount() {
        try {
            // The built application replaces MyApp.msalApp, and its accounts go to
            // SpamOutlookAccountsCallback.
            PublicClientApplication.createMultipleAccountPublicClientApplication(
                mActivity,
                R.raw.auth_config,
                object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication?) {
                        // A null application is dropped without any log.
                        if (application != null) {
                            MyApp.msalApp = application
                            MyApp.msalApp.getAccounts(SpamOutlookAccountsCallback(this@SpamOutlookFragment))
                        }
                    }

                    override fun onError(exception: MsalException) {
                        Log.e("TAG", "onError: ${exception.message}")
                    }
                })
        } catch (e: Exception) {
            // Setup exceptions are logged and swallowed, so the page still shows.
            Log.e("TAG", "acquireTokenInteractively: ${e.message}")
        }
    }

    /**
     * Asks for the folder list (for the Archive and Junk Email ids) and for the next page of 10:
     * from offset 0 on a refresh, otherwise after the rows already loaded.
     */
    fun fetchFolderData(token: String) {
        viewModel.getFolderList(token)
        // Example: with 12 rows loaded and no refresh, this asks for 10 messages at offset 12.
        viewModel.getSpamList(token, "junkemail", 10, if (fromRefresh) 0 else outlookInboxList.size)
    }

    private fun fetchOutlookDataWithToken() {
        saveFolderIds(mActivity)
        // Observes spamMessages; the merge, the paging flags and the empty state are the shared
        // ones.
        showPages(viewModel.spamMessages, binding.rvView, binding.ivNoData, binding.refreshMessages)
    }

    private fun setUpSwipeActions() {
        swipeRight(mActivity, binding.rvView) { direction, message ->
            Log.e("TAG", "onSwiped: ${message.id}")
            // Unlike the inbox page, this page starts no coroutine here; handleSwipeDirection gets
            // the direction and the message directly.
            handleSwipeDirection(direction, message)
        }
    }

    fun archiveOutlookMessage(messageId: String?) {
        // Reads the saved Archive folder id at call time and passes it, with the message id, to
        // archiveMessageInBackground.
        val request = MoveToArchiveRequest(
            SharePref.readString(mActivity, "ARCHIVE_PARENT_FOLDER_ID", "")
        )
        archiveMessageInBackground(messageId, request)
    }

    fun spamOutlookMessage(messageId: String?) {
        // Uses the saved Junk Email folder id with the same request type as archiving.
        val request = MoveToArchiveRequest(
            SharePref.readString(mActivity, "SPAM_PARENT_FOLDER_ID", "")
        )
        removeSpamMessage(messageId, request)
    }

    fun deleteOutlookMessage(messageId: String?) {
        deleteMessageInBackground(messageId)
    }

    fun moveToUnreadMessage(messageId: String?) {
        // A null id is ignored; the token is read on each call.
        if (messageId != null) {
            emailViewModel.readMessage(
                SharePref.readString(mActivity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId,
                MarkAsReadOrUnreadRequest(false)
            )
        }
    }

    fun changeFlagStatus(messageId: String?) {
        // Always sends the flagged status, so calling it again does not unflag the message.
        if (messageId != null) {
            emailViewModel.flagUpdateMessage(
                SharePref.readString(mActivity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId,
                UpdateFlagStatusRequest(FlagStatus("flagged"))
            )
        }
    }

    /**
     * Here activity is Fragment's host activity, because the context is kept in mActivity; it must
     * be an InboxActivity or the cast throws.
     */
    override fun mailSelected(pos: Int, toString: String, list: ArrayList<IdWithPosition>) {
        (activity as InboxActivity).changeLayout(list, pos)
    }

    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselectedOutlook: $pos")
    }

    /**
     * Only logs; no list change follows.
     */
    override fun move(messageId: String) {
        Log.e("TAG", "moveOutlook: $messageId")
    }

    override fun remove(messageId: String) {
        Log.e("TAG", "removeOutlook: $messageId")
    }
}
