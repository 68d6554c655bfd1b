/*
 * Shows a mail folder's messages from a Microsoft account in a pull-to-refresh list with swipe
 * actions, backed by MSViewModel and EmailViewModel. onCreateView runs initUI, which builds the
 * adapter over outlookInboxList, starts MSAL account loading and registers the observer on
 * viewModel.message. fetchFolderData, once given a token, saves the ids of the Archive and Junk
 * Email folders in SharePref and asks for a page of up to 10 messages from the Archive folder.
 * Each page is merged into outlookInboxList by message id, either at the top on refresh or at the
 * end otherwise. Archive, spam and delete calls read the token and folder ids back from SharePref
 * and drop the row once onNextAnswer sees a new answer.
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
import androidx.lifecycle.LiveData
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

/**
 * Hilt's explicit form: the annotation names Fragment, and the class extends
 * Hilt_ArchiveOutlookFragment.
 */
@AndroidEntryPoint(Fragment::class)
class ArchiveOutlookFragment : Hilt_ArchiveOutlookFragment(), MoveToStarredMessage, MailSelection {

    /**
     * The rows the adapter shows, in display order. Removals index it with positions from
     * mAdapter.knowId, and onSwiped indexes it with the adapter position, so list indexes must
     * match adapter positions for message rows.
     */
    val outlookInboxList: ArrayList<Value> = arrayListOf()
    /**
     * Inflated on first access and kept for the fragment's life, so every onCreateView returns the
     * same root view.
     */
    val binding by lazy {
        FragmentOutlookInboxBinding.inflate(layoutInflater)
    }

    /**
     * This Context set in onAttach uses the same name as Fragment's own activity property. Inside
     * this class, activity means this Context, which is why mailSelected calls getActivity() to
     * reach the host. initUI and the swipe drawables read it, so they must run after onAttach.
     */
    lateinit var activity: Context


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Read before initUI, because initUI assigns mAdapter and the check would then always be
        // false. On the first creation it is true and the swipe helper is attached. On later
        // creations it is false, so a second ItemTouchHelper is not stacked on the same
        // RecyclerView.
        val firstView = !this::mAdapter.isInitialized
        initUI()

        if (firstView) setUpSwipeActions()

        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context
    }


    /**
     * Replaced with a new instance each time initUI runs, always over the same outlookInboxList.
     */
    lateinit var mAdapter: OutlookMessageAdapter
    internal val viewModel: MSViewModel by viewModels()

    private lateinit var authManager: AuthenticationManager

    private fun initUI() {

        authManager = AuthenticationManager(requireActivity())

        // Label text comes from SharePref key PLATFORM, or "Outlook" when nothing is saved.
        val msName = SharePref.readString(activity, "PLATFORM", "Outlook")

        binding.tvLabel.text = msName

        // as? yields null when no manager is set or it is not a LinearLayoutManager; only then is
        // a new one made.
        val linearLayoutManager = binding.rvView.layoutManager as? LinearLayoutManager ?: LinearLayoutManager(activity)
        binding.rvView.layoutManager = linearLayoutManager



        // App-wide label, set again each time the view is built.
        MyApp.label = "outlookArchive"

        // The adapter is given outlookInboxList itself. Every change below edits that list in
        // place and then notifies the adapter.
        // The lazy binding keeps its list when the page is shown again: its swipe helper and
        // scroll listener are added the first time only, and it keeps the layout manager that the
        // listener reads
        val firstView = !this::mAdapter.isInitialized
        // The fragment is passed twice; it implements both MoveToStarredMessage and MailSelection.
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


        // Returns at once. The account lookup continues later in the MSAL listener.
        loadAccount()

        // Only registers the observer for message pages. The request itself is sent from
        // fetchFolderData.
        fetchOutlookDataWithToken()

        binding.refreshMessages.setOnRefreshListener {
            binding.refreshMessages.isRefreshing = true
            // Without a connection no answer will arrive, so the spinner is stopped here instead
            // of by the message observer.
            if (Util().isInternetAvailable(activity, true)) {
                // Set before the refresh action runs, so fetchFolderData asks with skip 0 and the
                // observer puts new rows on top.
                fromRefresh = true
                CoroutineScope(Dispatchers.Main).launch {
                    ArchiveOutlookRefreshAction(this@ArchiveOutlookFragment)()
                }
            } else {
                Log.e("TAG", "getMessagesFromDB: Internet not available")
                binding.refreshMessages.isRefreshing = false
            }
        }
        if (firstView) binding.rvView.addOnScrollListener(ArchiveOutlookScrollListener(linearLayoutManager, this,binding))

    }

    private fun loadAccount() {
        try {

            // MSAL reads its settings from R.raw.auth_config and reports through the listener
            // below, not by return value.
            PublicClientApplication.createMultipleAccountPublicClientApplication(
                activity,
                R.raw.auth_config, object :
                    IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
                    override fun onCreated(application: IMultipleAccountPublicClientApplication?) {
                        // A null application leads to nothing, not even a log line. Otherwise it
                        // is stored in MyApp.msalApp before the accounts are requested, with a
                        // callback that holds this fragment.
                        if (application != null) {
                            MyApp.msalApp = application
                            MyApp.msalApp
                                .getAccounts(ArchiveOutlookAccountsCallback(this@ArchiveOutlookFragment))
                        }
                    }

                    // Failures are only logged, and the list stays as it is.
                    override fun onError(exception: MsalException) {
                        Log.e("TAG", "onError: " + exception.message)
                    }
                })
        } catch (ex: Exception) {
            Log.e("TAG", "acquireTokenInteractively: " + ex.message)
        }
    }


     /**
      * Each call also adds another observer on viewModel.folders for the view's lifecycle. Folder
      * names are matched exactly, case included. destinationFolderId ends as the id of the last
      * folder named "Archive", or stays empty if none is named so.
      */
     fun fetchFolderData(token: String) {

        viewModel.getFolderList(token)
        viewModel.folders.observe(viewLifecycleOwner) { data ->

            var destinationFolderId = ""
            data.value.forEach {
                if (it.displayName == "Archive") {
                    destinationFolderId = it.id
                }
                if (it.displayName == "Archive") {
                    // Saved for archiveOutlookMessage and spamOutlookMessage, which read these
                    // keys. They depend on this having run first.
                    SharePref.saveString(activity, "ARCHIVE_PARENT_FOLDER_ID", it.id)
                }
                if (it.displayName == "Junk Email") {
                    SharePref.saveString(activity, "SPAM_PARENT_FOLDER_ID", it.id)
                }
            }
            firstTime = true
            // Page size is 10. Example: with 23 rows loaded and no refresh, skip is 23, so rows 24
            // to 33 are asked for. On refresh, skip is 0 and the newest page comes again.
            viewModel.getOutlookList(token,destinationFolderId, 10,skip =  if(fromRefresh) 0 else outlookInboxList.size)

        }
    }


    /**
     * Cleared by the message observer whenever a page answer arrives.
     */
    var isFetching = false
    val visibleThreshold = 5
    var loading = false
    var fromRefresh = false
    /**
     * True when the last page had at least 10 items, the page size, so more may follow.
     */
    var needMore = false
    /**
     * Together with fromRefresh, makes the observer empty the list before adding the new page.
     */
    var clear = false
    /**
     * Holds the last selection list handed to mailSelected.
     */
    private var tempOutList: ArrayList<IdWithPosition> = arrayListOf()


    private fun fetchOutlookDataWithToken() {

        // An empty page stops the loader and spinner, and shows the no-data image only if nothing
        // is loaded. Otherwise rows already present by id are skipped. Example: list [A, B],
        // refresh page [C, D, A], clear false: C goes to 0, D to 1, A is skipped, giving [C, D, A,
        // B].
        viewModel.message.observe(viewLifecycleOwner) {
            isFetching = false
            val shouldMove = it.value.isNotEmpty()
            if (shouldMove) {
                needMore = it.value.size >= 10
                Log.e("TAG", "needMore: $needMore")
                Log.e("TAG", "clear: $clear")
                // After the clear, the else branch appends, so the list becomes exactly the new
                // page without repeated ids.
                if(clear && fromRefresh){
                    outlookInboxList.clear()
                    mAdapter.setLoading(false)
                }
                var top = 0
                it.value.forEach { value ->
                    if(!outlookInboxList.any { it.id == value.id }){
                    if (fromRefresh && !clear) {
                        // New rows go on top in the page's own order, newest first
                        outlookInboxList.add(top, value)
                        // Inserts at top, then increments it, so the next new row lands just below
                        // this one.
                        mAdapter.notifyItemInserted(top++)
                        binding.rvView.scrollToPosition(0)
                    } else {
                        outlookInboxList.add(value)
                    }
                }
                }
                // Rebinds every row, which also covers appended rows that got no per-item notice.
                mAdapter.notifyDataSetChanged()
                // A list an empty first page hid shows again
                binding.rvView.visibility = View.VISIBLE
                binding.ivNoData.visibility = View.GONE
                // A short page ends paging. Example: 7 items give needMore false, so the loader
                // row is hidden.
                if (!needMore) {
                    mAdapter.setLoading(false)
                }
                if (binding.refreshMessages.isRefreshing) binding.refreshMessages.isRefreshing =
                    false
            } else {
                mAdapter.setLoading(false)
                if (binding.refreshMessages.isRefreshing)
                    binding.refreshMessages.isRefreshing = false
                // Keeps rows loaded earlier visible when a later page comes back empty.
                if (outlookInboxList.isEmpty()) {
                    binding.rvView.visibility = View.GONE
                    binding.ivNoData.visibility = View.VISIBLE
                }
            }

        }
    }


    /**
     * SimpleCallback(0, RIGHT) allows no drag directions and only right swipes.
     */
    private fun setUpSwipeActions() {
        val itemTouchHelper =
            object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                private val deleteBackground = ColorDrawable(Color.RED)
                private val archiveBackground = ColorDrawable(Color.BLUE)
                // Built once per helper. getDrawable can yield null, hence the ?.let and ?.draw
                // below.
                private val deleteIcon: Drawable? = ContextCompat.getDrawable(activity, R.drawable.ic_delete)
                private val archiveIcon: Drawable? = ContextCompat.getDrawable(activity, R.drawable.ic_archieve)

                // A loader row returns 0 and so cannot be swiped. This keeps onSwiped's position
                // pointing at a message row.
                override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                    // Disable swipe for loader view
                    return if (viewHolder is OutlookMessageAdapter.LoaderViewData) {
                        0
                    } else {
                        super.getMovementFlags(recyclerView, viewHolder)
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
                    // The item is read on the main thread before the IO coroutine starts. The list
                    // itself is not changed here.
                    val position: Int = viewHolder.adapterPosition
                    val item = outlookInboxList[position]
                    Log.e("TAG", "onSwiped: ${item.id}")
                    // Pass the direction to determine which action (delete or archive) to take
                    CoroutineScope(Dispatchers.IO).launch {
                        // The fragment is handed over, so the action can reach its public methods.
                        SwipeDirectionAction(direction, this@ArchiveOutlookFragment, item)()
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
                    val itemView = viewHolder.itemView
                    // ItemTouchHelper calls this from its decoration's onDraw, under the row
                    // views. The shapes drawn below therefore show in the gap the moving row
                    // leaves.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

                    if (viewHolder is MessageAdapter.LoaderViewData) {
                        return
                    }

                    // Set background and icons based on swipe direction
                    if (dX > 0) {
                        // Swiping to the right - Delete action
                        deleteBackground.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt() + 20, itemView.bottom)

                        // Example: row height 200 gives iconSize 70, spanning left+25 to left+95
                        // and top+65 to bottom-65, so it is centred vertically. The background
                        // runs 20px past dX; dX 150 fills left to left+170.
                        deleteIcon?.let {
                            val iconSize: Int = (itemView.height * 0.35).toInt()
                            it.setBounds(
                                itemView.left + 25,
                                itemView.top + (itemView.height - iconSize) / 2,
                                itemView.left + 25 + iconSize,
                                itemView.bottom - (itemView.height - iconSize) / 2
                            )
                            // SRC_IN keeps the icon's shape and paints it white.
                            it.setTint(ContextCompat.getColor(activity, R.color.white))
                            it.setTintMode(PorterDuff.Mode.SRC_IN)
                        }
                    } else if (dX < 0) {
                        // Swiping to the left - Archive action
                        archiveBackground.setBounds(itemView.right + dX.toInt() - 20, itemView.top, itemView.right, itemView.bottom)

                        // Mirrors the delete icon, measured 25px in from the right edge.
                        archiveIcon?.let {
                            val iconSize: Int = (itemView.height * 0.35).toInt()
                            it.setBounds(
                                itemView.right - 25 - iconSize,
                                itemView.top + (itemView.height - iconSize) / 2,
                                itemView.right - 25,
                                itemView.bottom - (itemView.height - iconSize) / 2
                            )
                            it.setTint(ContextCompat.getColor(activity, R.color.white))
                            it.setTintMode(PorterDuff.Mode.SRC_IN)
                        }
                    }

                    // Draw background and icons based on swipe direction
                    if (dX > 0) {
                        // Draw delete background and icon
                        deleteBackground.draw(c)
                    } else if (dX < 0) {
                        // Draw archive background and icon
                        archiveBackground.draw(c)
                    }

                    // Draw delete icon if swiping to the right
                    if (dX > 0) {
                        deleteIcon?.draw(c)
                    }
                    // Draw archive icon if swiping to the left
                    else if (dX < 0) {
                        archiveIcon?.draw(c)
                    }
                }
            }
        // Attaches the callback to the shared binding's list. It runs only on the first view,
        // through the firstView check.
        val itemTouchHelper1 = ItemTouchHelper(itemTouchHelper)
        itemTouchHelper1.attachToRecyclerView(binding.rvView)
    }



    /**
     * Resolved on first access in initUI, after onAttach, even though it is declared here.
     */
    private val emailViewModel: EmailViewModel by viewModels()

    /**
     * A null id sends nothing. Otherwise the request built with false goes out with the token
     * stored in SharePref.
     */
    fun moveToUnreadMessage(messageId: String?) {


        val request = MarkAsReadOrUnreadRequest(false)

        if (messageId != null) {
            emailViewModel.readMessage(
                SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId,
                request,

                )
        }

    }


    /**
     * A null id sends nothing. Otherwise the flag status "flagged" is sent with the stored token.
     */
    fun changeFlagStatus(messageId: String?) {


        val request = UpdateFlagStatusRequest(FlagStatus("flagged"))

        if (messageId != null) {
            emailViewModel.flagUpdateMessage(
                SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                messageId,
                request,

                )
        }

    }

    private var firstTime: Boolean = true

    /**
     * The host must be InboxActivity, or the cast throws ClassCastException. The list is kept in
     * tempOutList before the layout change.
     */
    override fun mailSelected(pos: Int, toString: String, list: ArrayList<IdWithPosition>) {
        tempOutList = list

        (getActivity() as InboxActivity).changeLayout(
            list,
            position = pos
        )

 }

    /**
     * Only logs; nothing in the list changes.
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


    /**
     * Moves the message to the folder id saved under ARCHIVE_PARENT_FOLDER_ID. Any new value on
     * archiveMessages counts as done, and its content is not inspected. The removal runs later
     * from the observer, outside this try, so these catches do not cover it.
     */
    fun archiveOutlookMessage(messageId: String) {

        val request = MoveToArchiveRequest(
            SharePref.readString(activity, "ARCHIVE_PARENT_FOLDER_ID", "")
        )
        CoroutineScope(Dispatchers.Main).launch {
            try {
                viewModel.archiveMessage(
                    SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                    messageId, request
                )
                onNextAnswer(viewModel.archiveMessages) {
                    run {
                        //message is moved successfully to archive folder
                        val position: Int = mAdapter.knowId(messageId.toString())
                        outlookInboxList.removeAt(position)
                        binding.rvView.recycledViewPool.clear()
                        binding.rvView.adapter?.notifyItemRemoved(position)
                    }
                }
            } catch (e: GoogleJsonResponseException) {
                Log.e("TAG", "Error deleting message: " + e.message)
                CoroutineScope(Dispatchers.Main).launch {
                    val position: Int = mAdapter.knowId(messageId.toString())
                    outlookInboxList.removeAt(position)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(position)
                }


            } catch (ex: Exception) {
                Log.e("TAG", "deleteMessage: " + ex.message)
            }
        }

    }


    /**
     * Uses the same request type, call and answer stream as archiving, but with the id saved under
     * SPAM_PARENT_FOLDER_ID.
     */
    fun spamOutlookMessage(messageId: String) {

        val request = MoveToArchiveRequest(
            SharePref.readString(activity, "SPAM_PARENT_FOLDER_ID", "")
        )
        CoroutineScope(Dispatchers.Main).launch {
            try {
                viewModel.archiveMessage(
                    SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                    messageId, request
                )
                onNextAnswer(viewModel.archiveMessages) {
                    run {
                        //message is moved successfully to spam folder
                        val position: Int = mAdapter.knowId(messageId.toString())
                        outlookInboxList.removeAt(position)
                        binding.rvView.recycledViewPool.clear()
                        binding.rvView.adapter?.notifyItemRemoved(position)
                    }
                }
            } catch (e: GoogleJsonResponseException) {
                Log.e("TAG", "Error deleting message: " + e.message)
                CoroutineScope(Dispatchers.Main).launch {
                    val position: Int = mAdapter.knowId(messageId.toString())
                    outlookInboxList.removeAt(position)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(position)
                }


            } catch (ex: Exception) {
                Log.e("TAG", "deleteMessage: " + ex.message)
            }
        }

    }


    /**
     * Deletes through viewModel.deleteMessage and waits for a new value on deleteResponse. The row
     * goes from outlookInboxList at the position knowId reports, and the recycled pool is cleared
     * before notifying.
     */
    fun deleteOutlookMessage(messageId: String) {

        CoroutineScope(Dispatchers.Main).launch {
            try {
                viewModel.deleteMessage(
                    SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
                    messageId
                )
                onNextAnswer(viewModel.deleteResponse) {
                    run {
                        //message is deleted successfully
                        val position1 = mAdapter.knowId(messageId.toString())
                        outlookInboxList.removeAt(position1)
                        binding.rvView.recycledViewPool.clear()
                        binding.rvView.adapter?.notifyItemRemoved(position1)
                    }
                }
            } catch (e: GoogleJsonResponseException) {
                Log.e("TAG", "Error deleting message: " + e.message)
                CoroutineScope(Dispatchers.Main).launch {
                    val position: Int = mAdapter.knowId(messageId.toString())
                    outlookInboxList.removeAt(position)
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyItemRemoved(position)
                }


            } catch (ex: Exception) {
                Log.e("TAG", "deleteMessage: " + ex.message)
            }
        }

    }


    /**
     * Runs remove once, on the next answer that answers posts: an answer held from an earlier
     * move or delete is skipped, and the observer goes after its one run.
     */
    private fun <T> onNextAnswer(answers: LiveData<T>, remove: () -> Unit) {
        // LiveData hands its current value to a new observer, so a value already present shows up
        // as the first onChanged. Example: archiveMessages already holds an earlier answer, so
        // held is true, that replay is skipped, and the next post runs remove. With no value yet,
        // the first post runs it.
        var held = answers.isInitialized
        answers.observe(viewLifecycleOwner, object : Observer<T> {
            override fun onChanged(value: T) {
                if (held) {
                    held = false
                    return
                }
                // Removed before remove runs, so this observer acts at most once even if answers
                // posts again.
                answers.removeObserver(this)
                remove()
            }
        })
    }
}
