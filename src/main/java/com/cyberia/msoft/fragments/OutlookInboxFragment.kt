/*
 * Builds the inbox page's view and wires up its data flow. onCreateView runs initUI, which sets
 * the adapter over the shared list, starts the MSAL account load and registers the folder and page
 * observers; on the first view only, it also adds the swipe helper and the scroll listener.
 * Refresh, paging and swipes then call back into fetchFolderData and the archive, spam and delete
 * methods. Each of these reads the access token or a saved folder id from SharePref at call time
 * and sends its request through viewModel or emailViewModel.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Lists the Outlook inbox (Graph's well-known folder "inbox") in pages of 10, with pull-to-refresh,
 * paging and a right swipe that deletes. The helpers of this page (OutlookInboxAccountsCallback,
 * LoadAccountBlock, OutlookInboxScrollListener, OutlookInboxRefreshAction,
 * OutlookInboxSwipeDirectionAction, ArchiveOutlookMessageBlock, DeleteOutlookMessageBlock,
 * spamOutlookInboxMessage) read its internal members.
 */
@AndroidEntryPoint(OutlookFolderFragment::class)
class OutlookInboxFragment : Hilt_OutlookInboxFragment(), MoveToStarredMessage, MailSelection {

    /**
     * Lazy, so the same binding and its RecyclerView are reused when the view is created again;
     * listSetUp relies on that.
     */
    internal val binding by lazy { FragmentOutlookInboxBinding.inflate(layoutInflater) }
    /**
     * Set in onAttach; because it is named activity, it hides Fragment's activity property inside
     * this class, which is why mailSelected calls getActivity().
     */
    lateinit var activity: Context
    /**
     * A second view model, used for read and flag updates and handed to the adapter.
     */
    private val emailViewModel: EmailViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // onAttach has run by now, so initUI can read activity.
        initUI()
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context
    }

    private fun initUI() {
        // The label shows the saved PLATFORM value, with a fixed default when none is saved.
        binding.tvLabel.text = SharePref.readString(activity, "PLATFORM", "Outlook")
        // A LinearLayoutManager already on the reused RecyclerView is kept; a missing manager, or
        // one of another kind, is replaced by a new one.
        val linearLayoutManager = binding.rvView.layoutManager as? LinearLayoutManager ?: LinearLayoutManager(activity)
        binding.rvView.layoutManager = linearLayoutManager
        // Overwrites the app-wide MyApp.label each time the view is built.
        MyApp.label = "outlookInbox"
        // The lazy binding keeps its list when the page is shown again: its swipe helper and
        // scroll listener are added the first time only, and it keeps the layout manager that the
        // listener reads
        val firstView = !listSetUp
        // listSetUp is read into firstView just above because this assignment makes it true.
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

        // Runs on every view creation, so a new MSAL application is built and its accounts are
        // loaded each time the page is shown.
        loadAccount()
        // Only registers observers; no request is sent from it.
        fetchOutlookDataWithToken()
        if (firstView) setUpSwipeActions()

        // Example: with 30 rows loaded, a pull asks for 10 messages at offset 0; messages already
        // listed are skipped, and new ones go above the old rows.
        binding.refreshMessages.setOnRefreshListener {
            binding.refreshMessages.isRefreshing = true
            if (Util().isInternetAvailable(activity, true)) {
                // fromRefresh true with clear false selects offset 0 in fetchFolderData and the
                // insert-on-top merge in showPages.
                fromRefresh = true
                clear = false
                CoroutineScope(Dispatchers.Main).launch {
                    OutlookInboxRefreshAction(this@OutlookInboxFragment).execute()
                }
            } else {
                Log.e("TAG", "getMessagesFromDB: Internet not available")
                // Offline, the spinner is stopped at once and nothing is fetched.
                binding.refreshMessages.isRefreshing = false
            }
        }
        if (firstView) binding.rvView.addOnScrollListener(
            OutlookInboxScrollListener(linearLayoutManager, this, binding)
        )
    }

    private fun loadAccount() {
        try {
            // Builds a multiple-account MSAL application from the R.raw.auth_config resource;
            // onCreated stores it in MyApp.msalApp before loading accounts through
            // OutlookInboxAccountsCallback.
            PublicClientApplication.createMultipleAccountPublicClientApplication(
                activity,
                R.raw.auth_config,
                object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication?) {
                        // A null application is ignored: no accounts are loaded and nothing is
                        // logged.
                        if (application != null) {
                            MyApp.msalApp = application
                            MyApp.msalApp.getAccounts(OutlookInboxAccountsCallback(this@OutlookInboxFragment))
                        }
                    }

                    override fun onError(exception: MsalException) {
                        Log.e("TAG", "onError: ${exception.message}")
                    }
                })
        } catch (e: Exception) {
            // Exceptions from the setup call are logged and swallowed, so the page still shows
            // with no account loaded.
            Log.e("TAG", "acquireTokenInteractively: ${e.message}")
        }
    }

    /**
     * Asks for the folder list (for the Archive and Junk Email ids) and for the next page of 10:
     * from offset 0 on a refresh, otherwise after the rows already loaded.
     */
    fun fetchFolderData(token: String) {
        // Both requests use the same token; the folder list feeds the observer that saveFolderIds
        // registers.
        viewModel.getFolderList(token)
        // Example: with 25 rows loaded and fromRefresh false, this asks for 10 messages at offset
        // 25.
        viewModel.getOutlookList(token, "inbox", 10, if (fromRefresh) 0 else outlookInboxList.size)
    }

    private fun fetchOutlookDataWithToken() {
        saveFolderIds(activity)
        // The inbox page observes viewModel.message; the merge, the paging flags and the empty
        // state are the shared ones.
        showPages(viewModel.message, binding.rvView, binding.ivNoData, binding.refreshMessages)
    }

    private fun setUpSwipeActions() {
        swipeRight(activity, binding.rvView) { direction, message ->
            Log.e("TAG", "onSwiped: ${message.id}")
            // The action starts on IO; the archive and delete methods it calls launch their own
            // coroutines on Main.
            CoroutineScope(Dispatchers.IO).launch {
                OutlookInboxSwipeDirectionAction(direction, this@OutlookInboxFragment, message).execute()
            }
        }
    }

    fun archiveOutlookMessage(messageId: String?) {
        // Reads the Archive folder id at call time; until saveFolderIds has stored one, the
        // request carries the default.
        val request = MoveToArchiveRequest(
            SharePref.readString(activity, "ARCHIVE_PARENT_FOLDER_ID", "")
        )
        CoroutineScope(Dispatchers.Main).launch {
            ArchiveOutlookMessageBlock(messageId, this@OutlookInboxFragment, request).execute()
        }
    }

    fun spamOutlookMessage(messageId: String?) {
        // Uses the saved Junk Email folder id with the same request type as archiving.
        val request = MoveToArchiveRequest(
            SharePref.readString(activity, "SPAM_PARENT_FOLDER_ID", "")
        )
        CoroutineScope(Dispatchers.Main).launch {
            // Runs on Main because spamOutlookInboxMessage edits the list and notifies the
            // adapter.
            spamOutlookInboxMessage(messageId, request, this@OutlookInboxFragment)
        }
    }

    fun deleteOutlookMessage(messageId: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            DeleteOutlookMessageBlock(messageId, this@OutlookInboxFragment).execute()
        }
    }

    fun moveToUnreadMessage(messageId: String?) {
        // A null id is ignored; the token is read at call time.
        if (messageId != null) {
            emailViewModel.readMessage(
                SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId,
                MarkAsReadOrUnreadRequest(false)
            )
        }
    }

    fun changeFlagStatus(messageId: String?) {
        if (messageId != null) {
            // Always sends the flagged status, so calling it again does not unflag the message.
            emailViewModel.flagUpdateMessage(
                SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId,
                UpdateFlagStatusRequest(FlagStatus("flagged"))
            )
        }
    }

    /**
     * Requires the host activity to be an InboxActivity; the cast throws otherwise.
     */
    override fun mailSelected(pos: Int, toString: String, list: ArrayList<IdWithPosition>) {
        (getActivity() as InboxActivity).changeLayout(list, pos)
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
