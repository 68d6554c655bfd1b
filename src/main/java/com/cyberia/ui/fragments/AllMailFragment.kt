/*
 * Lists the mail for the label held in MyApp.label and applies Gmail label changes to single
 * messages. When the view is first created, initUI builds the adapter over messageList, then
 * builds the credential and Gmail client from the stored account name, and then starts a fetch on
 * IO. Results come back through handleResult on the main thread. handleResult grows messageList,
 * sends it to the view model and copies it into MyApp.allMailList. When the view is recreated with
 * a cached list and the adapter already exists, the rows are refilled from that cache and the view
 * model is observed, and no fetch starts. Each label action sends a ModifyMessageRequest from its
 * own IO coroutine and then runs a follow-up on the main thread.
 */
package com.cyberia.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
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
import com.google.api.client.json.JsonFactory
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

@AndroidEntryPoint(Fragment::class)
class AllMailFragment : Hilt_AllMailFragment(), ChangeLabels, SearchListener, MoveToStarredMessage,
    MailSelection, AdapterRefreshListener {
    /**
     * Set in onAttach. initUI and the swipe drawables read it, so both need the fragment to be
     * attached first.
     */
    lateinit var activityContext: Context
    /**
     * Created only in initUI. reloadFragment checks isInitialized to choose between reusing the
     * cache and running the full setup.
     */
    lateinit var messageAdapter: MessageAdapter
    /**
     * OAuth credential for MyApp.SCOPES with exponential backoff. It is given an account name only
     * when one is stored.
     */
    private var mCredential: GoogleAccountCredential? = null
    /**
     * Stays null when no account name is stored. Every request below goes through ?., so the
     * request is then skipped, but any main-thread follow-up after it still runs.
     */
    var mService: Gmail? = null
    /**
     * handleResult and handleException clear it. onActivityResult reruns the first page only while
     * it is false.
     */
    var isFetching = false
    /**
     * Lazy, so the binding is inflated once per fragment instance and a recreated view returns the
     * same root.
     */
    internal val binding by lazy { FragmentInboxBinding.inflate(layoutInflater) }
    /**
     * The rows handleResult builds. initUI hands this list to the adapter, and loadData replaces
     * the reference with each list the view model emits.
     */
    var messageList: ArrayList<Message> = arrayListOf()
    private val viewModel: InboxViewModel by viewModels()
    /**
     * Set back to null when the user pulls to refresh, before the label is reloaded.
     */
    var pageToken: String? = null
    /**
     * loadFirstPage sets it to true before every first-page fetch.
     */
    var needMore = true
    /**
     * getEmailsByLabel resets it to 0 before launching each fetch.
     */
    var itemCount = 0
    private var accountName: String = ""
    /**
     * Created in initUI. getEmailsByLabel cancels it and replaces it, so it always refers to the
     * most recent fetch coroutine.
     */
    private lateinit var job: Job
    private var selectedMails: ArrayList<IdWithPosition> = arrayListOf()
    /**
     * Set to true by pull-to-refresh. No method here sets it back to false, so afterwards
     * handleResult puts each new item at the top of the list.
     */
    var fromRefresh = false
    var isDataAvailable = false
    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // MyApp.allMailList is the app-wide copy that handleResult fills. Passing it lets a
        // recreated view show the earlier rows again.
        reloadFragment(MyApp.allMailList)
        return binding.root
    }
    @SuppressLint("NotifyDataSetChanged")
    private fun reloadFragment(cachedList: ArrayList<Message>) {
        Log.e("TAG", "reloadFragment: ${MyApp.label}" )
        try {
            // Both conditions must hold. On a first creation there is no adapter yet, and an empty
            // cache leaves nothing to show. Either case runs initUI, which includes the first
            // fetch.
            if(cachedList.isNotEmpty() && this::messageAdapter.isInitialized){
                messageList.clear()
                messageList.addAll(cachedList)
                Log.e("CHECK", "reloadFragment: $messageList" )
                messageAdapter.notifyDataSetChanged()
                // Only this branch observes the view model, so later emissions update a recreated
                // view without a new network request.
                loadData()
            }else{
                initUI()
            }
        }catch (e:Exception){
            Log.e("TAG", "reloadFragment: ${e.message}" )
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadData() {
        // The observer is tied to the view lifecycle, so it is removed when the view is destroyed.
        // Each emission replaces the messageList reference and then redraws every row.
        viewModel.mailData.observe(viewLifecycleOwner) { list ->
            messageList = list
            binding.rvView.adapter?.notifyDataSetChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityContext = context
    }

    private fun initUI() {
        // Built over messageList, with this fragment passed twice as a callback.
        messageAdapter = MessageAdapter(
            activityContext, messageList, this, this, false, "fragAll"
        )
        binding.rvView.adapter = messageAdapter
        // A fresh Job, so that getEmailsByLabel has something to cancel on its first call.
        job= Job()
        mCredential = GoogleAccountCredential.usingOAuth2(
            activityContext, listOf(*MyApp.SCOPES)
        )
            .setBackOff(ExponentialBackOff())
        mService = null
        // The empty-string default is what the check below treats as "no stored account".
        accountName = SharePref.readString(activityContext, "accountName","")
        if (accountName != "") {
            mCredential!!.selectedAccountName = accountName
            val transport = AndroidHttp.newCompatibleTransport()
            val jsonFactory: JsonFactory = JacksonFactory.getDefaultInstance()
            mService = Gmail.Builder(
                transport, jsonFactory, mCredential
            )
                .setApplicationName(getString(R.string.app_name))
                .build()
        } else {
            // Without an account, this opens ExistingMailActivity and finishes the host. initViews
            // and loadFirstPage below still run.
            startActivity(Intent(activityContext, ExistingMailActivity::class.java))
            requireActivity().finish()
        }
        // initViews sets the layout manager and scroll listener before loadFirstPage starts
        // the fetch. Swipe handling is attached last.
        initViews()
        loadFirstPage()
        setUpSwipeActions()
    }

    fun markAsImportant(messageId: String, size: Int) {
        // A new CoroutineScope is made for each call, so the request is not bound to the
        // fragment's lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("IMPORTANT")
                // "me" is the Gmail API alias for the authenticated user. size is passed to
                // markAsImportantUpdate unchanged.
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    markAsImportantUpdate(this@AllMailFragment, messageId, size)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as important: ${e.message}")
            }
        }
    }

    fun markAsSpam(messageId: String, pos: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                // Adds SPAM but leaves INBOX, unlike blockEmail, which removes INBOX as well.
                modifyRequest.addLabelIds = listOf("SPAM")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    markAsSpamUpdate(this@AllMailFragment,messageId)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as spam: ${e.message}")
            }
        }
    }

    fun markAsPinned(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                // "PINNED" is sent as a label id exactly as written.
                modifyRequest.addLabelIds = listOf("PINNED")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    markAsPinnedSnackbar(this@AllMailFragment)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error marking as pinned: ${e.message}")
            }
        }
    }

    fun deleteMessage(messageId: String) {
        // The removed row's position and mail, put back if the request fails
        var removed: Pair<Int, Message>? = null
        // The row is removed at once on the main thread, while the request runs separately on IO,
        // so the list changes before the outcome is known.
        CoroutineScope(Dispatchers.Main).launch {
            // The position comes from messageAdapter.knowId for this id. The same index is then
            // used both to remove the row and to notify the adapter.
            val pos=messageAdapter.knowId(messageId)
            removed = pos to messageAdapter.removeAt(pos)
            // Clearing the recycled view pool discards cached holders, so no holder bound to the
            // old positions is reused after the removal.
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(pos)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("TRASH")
                // The message is trashed by adding TRASH and removing INBOX through modify, not by
                // the API's delete call.
                modifyRequest.removeLabelIds = listOf("INBOX")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
            } catch (e: IOException) {
                Log.e("TAG", "Error deleting message: ${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    // coerceAtMost keeps the index inside the list. If the row was removed at 5
                    // and the list now holds 3 items, it goes back at index 3, the end.
                    removed?.let { (index, message) -> messageList.add(index.coerceAtMost(messageList.size), message) }
                    binding.rvView.recycledViewPool.clear()
                    // A full redraw is used because positions may have moved since the removal.
                    binding.rvView.adapter?.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                Log.e("TAG", "deleteMessage: ${e.message}" )
            }
        }
    }

    fun blockEmail(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("SPAM")
                modifyRequest.removeLabelIds = listOf("INBOX")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    removeBlockedMessage(messageId)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error blocking email: ${e.message}")
            }
        }
    }

    fun moveToUnread(messageId: String, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("UNREAD")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                // The counter is raised on the IO thread, only after the request returns, and
                // before the main-thread update.
                MyApp.unReadCount += 1
                withContext(Dispatchers.Main) {
                    moveToUnreadUpdate(this@AllMailFragment, messageId, size)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error moving to unread: ${e.message}")
            }
        }
    }

    private fun starMessage(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.addLabelIds = listOf("STARRED")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    applyStarUpdate(messageId)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error starring message: ${e.message}")
            }
        }
    }

    fun archiveMessage(messageId: String) {
        // The removed row's position and mail, put back if the request fails
        var removed: Pair<Int, Message>? = null
        CoroutineScope(Dispatchers.Main).launch {
            val pos=messageAdapter.knowId(messageId)
            removed = pos to messageAdapter.removeAt(pos)
            binding.rvView.recycledViewPool.clear()
            binding.rvView.adapter?.notifyItemRemoved(pos)
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                // With addLabelIds null, only the removal of INBOX is requested.
                modifyRequest.addLabelIds = null
                modifyRequest.removeLabelIds = listOf("INBOX")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
            } catch (e: IOException) {
                // Same restore as deleteMessage: the row is put back into messageList at its
                // clamped old index and the whole list is redrawn.
                CoroutineScope(Dispatchers.Main).launch {
                    removed?.let { (index, message) -> messageList.add(index.coerceAtMost(messageList.size), message) }
                    binding.rvView.recycledViewPool.clear()
                    binding.rvView.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    private fun unStarMessage(messageId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val modifyRequest = ModifyMessageRequest()
                modifyRequest.removeLabelIds = listOf("STARRED")
                mService?.users()?.messages()?.modify("me", messageId, modifyRequest)?.execute()
                withContext(Dispatchers.Main) {
                    applyUnstarUpdate(messageId)
                }
            } catch (e: IOException) {
                Log.e("TAG", "Error un-starring message: ${e.message}")
            }
        }
    }

    /**
     * Every row's checked state is delegated to the adapter's markAll.
     */
    fun markAllMail(checked: Boolean) {
        with(binding) {
            messageAdapter.markAll(checked)
        }
    }

    private fun setUpSwipeActions() {
        // A drag flag of 0 disables reordering. Swipes are allowed both left and right.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        ) {
            // The backgrounds and icons are created once per callback and reused on every draw
            // frame.
            val deleteBackground = ColorDrawable(Color.RED)
            val archiveBackground = ColorDrawable(Color.BLUE)
            val deleteIcon = ContextCompat.getDrawable(activityContext, R.drawable.ic_delete)
            val archiveIcon = ContextCompat.getDrawable(activityContext, R.drawable.ic_archieve)

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // The loader row reports no movement flags, so it can neither be swiped nor
                // dragged.
                if(viewHolder is MessageAdapter.LoaderViewData){
                    return 0
                }
                return super.getMovementFlags(recyclerView, viewHolder)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The adapter position indexes the shown rows, which are the search's result while
                // the field filters.
                val position = viewHolder.adapterPosition
                // messageAdapter.list is indexed by the swiped holder's adapter position.
                val message = messageAdapter.list[position]
                Log.e("TAG", "onSwiped: ${message.id}")
                CoroutineScope(Dispatchers.IO).launch {
                    // The swipe direction goes to swipeMessageAction on IO. The drawing below shows
                    // right as delete and left as archive.
                    swipeMessageAction(direction, message)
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
                // super offsets the row by dX first. This canvas is the RecyclerView's, drawn
                // beneath the child views, so the colour shows only in the gap the swipe opens.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

                val itemView = viewHolder.itemView
                if(viewHolder is MessageAdapter.LoaderViewData){
                    return
                }
                if (dX > 0) {  // Swipe to the right (delete action)
                    // The red area runs from the row's left edge to 20 px past the swiped
                    // distance. With left 0 and dX 150, it spans 0 to 170.
                    deleteBackground.setBounds(
                        itemView.left, itemView.top,
                        itemView.left + dX.toInt() + 20, itemView.bottom
                    )
                    deleteIcon?.let {
                        // The icon is a square 35% of the row height, centred vertically and 25 px
                        // from the edge. For a row 200 px tall, iconSize is 70 and the vertical
                        // offset is (200 - 70) / 2 = 65, so the icon covers top+65 to bottom-65.
                        val iconSize = (itemView.height * 0.35).toInt()
                        it.setBounds(
                            itemView.left + 25, itemView.top + (itemView.height - iconSize) / 2,
                            itemView.left + 25 + iconSize, itemView.bottom - (itemView.height - iconSize) / 2
                        )
                        it.setTint(ContextCompat.getColor(activityContext, R.color.white))
                        it.setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                } else if (dX < 0) {  // Swipe to the left (archive action)
                    // Mirror of the delete case. With right 1080 and dX -150, the blue area spans
                    // 910 to 1080.
                    archiveBackground.setBounds(
                        itemView.right + dX.toInt() - 20, itemView.top,
                        itemView.right, itemView.bottom
                    )
                    archiveIcon?.let {
                        // Same sizing as the delete icon, but placed 25 px in from the right edge.
                        val iconSize = (itemView.height * 0.35).toInt()
                        it.setBounds(
                            itemView.right - 25 - iconSize, itemView.top + (itemView.height - iconSize) / 2,
                            itemView.right - 25, itemView.bottom - (itemView.height - iconSize) / 2
                        )

                        it.setTint(ContextCompat.getColor(activityContext, R.color.white))
                        it.setTintMode(PorterDuff.Mode.SRC_IN)
                    }
                }

                // The backgrounds are drawn before the icons so that the icons appear on top of
                // them.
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
        // Pull-to-refresh clears pageToken, sets fromRefresh and calls reloadLabel on IO.
        binding.refreshMessages.setOnRefreshListener {
            pageToken = null
            binding.refreshMessages.isRefreshing = true
            if (Util().isInternetAvailable(activityContext, true)) {
                fromRefresh = true
                CoroutineScope(Dispatchers.IO).launch {
                    reloadLabel(this@AllMailFragment)
                }
            } else {
                Log.e("TAG", "loadFirstPage: Internet not available")
                // With no connection, no result will arrive to stop the spinner, so it is stopped
                // here.
                binding.refreshMessages.isRefreshing = false
            }
        }
        val lm = LinearLayoutManager(activityContext)
        binding.rvView.layoutManager = lm
        val animator = DefaultItemAnimator()
        binding.rvView.itemAnimator = animator
        // The scroll listener gets the layout manager, this fragment and the binding.
        binding.rvView.addOnScrollListener(AllMailScrollListener(lm, this, binding))
        messageAdapter.notifyDataSetChanged()
        // The compose button opens ComposeActivity. This fragment does not wait for a result from
        // it.
        binding.btnCompose.setOnClickListener {
            startActivity(Intent(activityContext, ComposeActivity::class.java))
        }
    }

    private fun loadFirstPage() {
        try {
            needMore = true
            if (Util().isInternetAvailable(activityContext, true)) {
                // getEmailsByLabel launches its own IO job, so this outer coroutine only starts
                // that job and ends.
                CoroutineScope(Dispatchers.IO).launch {
                    getEmailsByLabel(MyApp.label, true)
                }
            } else {
                Log.e("TAG", "loadFirstPage: Internet not available")
            }
        } catch (e: Exception) {
            Log.e("TAG", "loadFirstPage: ${e.message}")
        }
    }

    private fun showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode: Int) {
        val apiAvailability = GoogleApiAvailability.getInstance()
        // REQUEST_GOOGLE_PLAY_SERVICES is the request code the dialog's resolution result is
        // returned with.
        val dialog: Dialog? = apiAvailability.getErrorDialog(
            requireActivity(),
            connectionStatusCode,
            REQUEST_GOOGLE_PLAY_SERVICES
        )
        dialog!!.show()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions with this fragment as the receiver of its callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // REQUEST_AUTHORIZATION must match the request code handleException uses for
            // UserRecoverableAuthIOException. If auth is refused, the only button closes every
            // activity in the task. If auth succeeds, the fetch reruns unless one is already
            // running or there is no connection.
            REQUEST_AUTHORIZATION -> if (resultCode != Activity.RESULT_OK) {
                val builder = AlertDialog.Builder(
                    activityContext
                )
                builder.setMessage("App required auth")
                // The only button uses the platform's cancel label. After dismissing the dialog,
                // finishAffinity closes every activity in the task.
                builder.setPositiveButton(getString(android.R.string.cancel)
                ) { dialog, _ ->
                    dialog.dismiss()
                    ActivityCompat.finishAffinity(requireActivity())
                }
                val alertDialog = builder.create()
                alertDialog.show()
            } else if (!isFetching && Util().isInternetAvailable(activityContext, true)) loadFirstPage()
        }
    }

    fun getEmailsByLabel(label: String, clear: Boolean) {
        itemCount = 0
        // cancel only takes effect at the old coroutine's suspension points, so blocking work
        // already running in it is not interrupted.
        job.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            loadEmailsByLabel(label, clear)
        }
    }

    /**
     * Touches views, so it must be called on the main thread. With clear set this is a first page:
     * the list is emptied before items are added. Messages whose messageId is already listed are
     * skipped.
     */
    fun handleResult(output: List<Message>, clear: Boolean) {
        // The list is shown before the output is checked. The empty-output branch below may hide
        // it again.
        binding.ivNoData.visibility = View.GONE
        binding.rvView.visibility = View.VISIBLE
        isFetching = false
        if (output.isNotEmpty()) {
            val adapter = binding.rvView.adapter
            if (clear) {
                messageList.clear()
            }
            messageAdapter.setLoading(false)
            output.forEach {
                // Each new item is compared against the whole list. A page of 50 items over 500
                // listed rows costs 25,000 comparisons.
                val isDuplicate = messageList.any { message -> message.messageId == it.messageId }
                if (!isDuplicate) {
                    if (fromRefresh) {
                        if (!clear) {
                            // Each item goes to index 0 in turn, so a batch arrives reversed.
                            // Output A, B becomes B, A at the top.
                            messageList.add(0, it)
                            adapter?.notifyItemInserted(0)
                            binding.rvView.scrollToPosition(0)
                        }
                    } else {
                        // Outside a refresh, items are appended, and the adapter is told about the
                        // last index each time.
                        messageList.add(it)
                        adapter?.notifyItemInserted(messageList.size - 1)
                    }
                }
            }
            // Publishes the list to the view model, which loadData observes, and to the app-wide
            // cache that onCreateView reads.
            viewModel.updateMailData(messageList)
            MyApp.allMailList.clear()
            MyApp.allMailList.addAll(messageList)
            if (binding.refreshMessages.isRefreshing) binding.refreshMessages.isRefreshing = false
        } else {
            messageAdapter.setLoading(false)
            if (binding.refreshMessages.isRefreshing) binding.refreshMessages.isRefreshing = false
            // An empty first page swaps the list for the no-data image. An empty later page leaves
            // the current rows in place.
            if (clear) {
                binding.rvView.visibility = View.GONE
                binding.ivNoData.visibility = View.VISIBLE
            }
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(activityContext, message, Toast.LENGTH_SHORT).show()
    }


    fun handleException(exception: Exception) {
        // Every exception stops the spinner and clears isFetching. Only the two cases below also
        // show UI.
        isFetching = false
        binding.refreshMessages.isRefreshing = false
        when (exception) {
            is GooglePlayServicesAvailabilityIOException -> showGooglePlayServicesAvailabilityErrorDialog(
                exception.connectionStatusCode
            )

            is UserRecoverableAuthIOException -> startActivityForResult(
                exception.intent,
                REQUEST_AUTHORIZATION
            )
        }
    }

    private fun handleFailure(message: String) {
        // The message is shown as a snackbar anchored on cvView.
        Util().showSnackbar(binding.cvView, message)
    }

    /**
     * A member extension, so it is callable only inside this class. It returns silently if the
     * receiver is null or the fragment is not added. Otherwise it posts the action through the
     * host activity.
     */
    fun Fragment?.runOnUiThread(action: () -> Unit) {
        this ?: return
        if (!isAdded) return // Fragment not attached to an Activity
        activity?.runOnUiThread(action)
    }


    override fun onSearch(query: String) {
        // The adapter's filter changes the rows that are shown, and onSwiped indexes into them.
        messageAdapter.getFilter()?.filter(query)
    }

    /**
     * The MoveToStarredMessage callbacks map move to starring a message and remove to unstarring
     * it.
     */
    override fun move(messageId: String) {
        starMessage(messageId)
    }

    override fun remove(messageId: String) {
        unStarMessage(messageId)

    }

    /**
     * Keeps the selection and forwards it to the host. The host must be InboxActivity, or the cast
     * throws.
     */
    override fun mailSelected(pos: Int, mId: String, list: ArrayList<IdWithPosition>) {
        Log.e("TAG", "mailSelected: $pos")
        selectedMails = list
        (activity as InboxActivity).changeLayout(list,pos)
    }

    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselected: $pos")
    }

    override fun labelChanged() {
    }

    override fun refreshAdapter() {
        // Redraws every row without changing messageList.
        messageAdapter.notifyDataSetChanged()

    }

}
