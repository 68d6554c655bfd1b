/*
 * Connects to Yahoo over IMAPS for each load or change, with the address and password saved in
 * SharePref, and keeps the page's rows in yahooInboxList, which the adapter shares. A load reads
 * envelopes and flags in one pass, skips Message-IDs already listed and adds rows on the main
 * thread; a change searches the folder again by Message-ID, applies itself and expunges on close.
 * Swipes, the refresh gesture and onResume all end in these suspend methods, and subclasses
 * replace only the on* hooks.
 */
package com.cyberia.yahoo.fragments

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.databinding.FragmentOutlookInboxBinding
import com.cyberia.interfaces.MailSelection
import com.cyberia.interfaces.MoveToStarredMessage
import com.cyberia.models.IdWithPosition
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.utils.SharePref
import com.cyberia.utils.Util
import com.cyberia.yahoo.adapter.YahooMailAdapter
import com.cyberia.yahoo.model.YahooAttachment
import com.cyberia.yahoo.model.YahooMessageModel
import com.sun.mail.imap.IMAPMessage
import java.util.Properties
import javax.mail.FetchProfile
import javax.mail.Flags
import javax.mail.Folder
import javax.mail.Message
import javax.mail.Multipart
import javax.mail.Part
import javax.mail.Session
import javax.mail.Store
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeUtility
import javax.mail.search.MessageIDTerm
import javax.mail.search.SearchTerm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * One Yahoo folder page: lists folderName (only the mails matching searchTerm when it is given)
 * from the saved Yahoo account, newest first. The list updates after each server change go through
 * the open on* members, which YahooArchiveFragment and YahooFlaggedFragment hand to their helpers.
 */
abstract class YahooFolderFragment(
    private val folderName: String,
    private val label: String,
    private val searchTerm: SearchTerm? = null
) : Fragment(), MoveToStarredMessage, MailSelection {

    /**
     * The page's rows, passed to the adapter as the same list object; every change shown here
     * happens on the main thread and is followed by the matching notify call.
     */
    val yahooInboxList: ArrayList<YahooMessageModel> = arrayListOf()

    /**
     * Inflated once per fragment instance, without a parent container, and reused as the root
     * view.
     */
    val binding by lazy {
        FragmentOutlookInboxBinding.inflate(layoutInflater)
    }

    lateinit var adapter: YahooMailAdapter

    private lateinit var mContext: Context

    // One load at a time, so a refresh started during the first load sees every listed mail.
    private val loadLock = Mutex()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding.tvLabel.text = SharePref.readString(mContext, "PLATFORM", "Yahoo")
        binding.rvView.layoutManager = LinearLayoutManager(mContext)
        // A shared app field: each page's onCreateView writes its own label, so it holds the label
        // of the page whose view was created last.
        MyApp.label = label

        adapter = YahooMailAdapter(mContext, yahooInboxList, this, this, false, label)
        binding.rvView.adapter = adapter

        binding.refreshMessages.setOnRefreshListener {
            // The spinner is turned on here; initData turns it off when the load ends, and
            // onMailAddedAtTop already at the first new mail.
            binding.refreshMessages.isRefreshing = true
            // Without a connection the spinner is stopped here, since no load will stop it.
            if (Util().isInternetAvailable(mContext, true)) {
                // Goes through the open onRefreshMails hook, which some pages override; the base
                // runs initData(true).
                CoroutineScope(Dispatchers.IO).launch { onRefreshMails() }
            } else {
                binding.refreshMessages.isRefreshing = false
            }
        }
        swipeMails()

        // Every view creation starts a load; yahooInboxList and binding outlive the view, so a
        // recreated view keeps its earlier rows and the load adds only Message-IDs not yet shown.
        CoroutineScope(Dispatchers.IO).launch { onLoadMails() }
        return binding.root
    }

    /**
     * Takes EmailActivity's hand-off for a mail of this list: 31 delete, 32 archive, 33 spam.
     */
    override fun onResume() {
        super.onResume()
        val type = MyApp.onBack
        val mId = MyApp.onBackList.firstOrNull()?.mId
        // Acts only for a mail listed on this page, a knowId of -1 meaning not found; otherwise
        // onBack is left set.
        if (type in 31..33 && mId != null && adapter.knowId(mId) != -1) {
            // Cleared before the change starts, so a later resume does not repeat it.
            MyApp.onBack = 0
            CoroutineScope(Dispatchers.IO).launch {
                when (type) {
                    31 -> deleteYahooMails(mId)
                    32 -> moveYahooMailToArchive(mId)
                    else -> moveYahooMailToSpam(mId)
                }
            }
        }
    }

    /**
     * fromRefresh puts the mails not yet listed on top; otherwise they are added at the end. The
     * loader row stays until the whole folder is read.
     */
    suspend fun initData(fromRefresh: Boolean) = loadLock.withLock {
        // A failure opening or reading the folder is logged and ends the read early; the
        // main-thread block after the try runs either way.
        try {
            // Snapshot of the listed Message-IDs, taken on the main thread because yahooInboxList
            // is only changed there; it is not updated during the loop.
            val shown = withContext(Dispatchers.Main) { yahooInboxList.map { it.mId }.toHashSet() }
            withContext(Dispatchers.IO) {
                val store = openYahooStore()
                val folder = store.getFolder(folderName)
                // Read-only, so listing does not mark the mails as seen.
                folder.open(Folder.READ_ONLY)
                // With a searchTerm the server picks the matching messages, for example unread or
                // flagged INBOX mails; without one the whole folder is read.
                val messages = searchTerm?.let { folder.search(it) } ?: folder.messages
                // Envelope and flags for all messages come in one batch, so the loop reads
                // subject, sender, date and flags without a request per field; bodies and
                // attachments are still read per message.
                folder.fetch(messages, FetchProfile().apply {
                    add(FetchProfile.Item.ENVELOPE)
                    add(FetchProfile.Item.FLAGS)
                })
                // Folder order is oldest first. A refresh keeps it, because each new mail goes on
                // top and the newest therefore ends up first.
                if (!fromRefresh) messages.reverse()

                for (message in messages) {
                    try {
                        val iMapMessage = message as IMAPMessage
                        // Rows and every later change are keyed by Message-ID, so mails without
                        // one are never listed.
                        val messageId = iMapMessage.messageID ?: continue
                        if (messageId in shown) continue
                        val model = toYahooMessage(iMapMessage, messageId)
                        withContext(Dispatchers.Main) {
                            // Checked again on the main thread because shown is a fixed snapshot:
                            // if the folder holds two messages with one Message-ID, the first is
                            // added and the second fails this check.
                            if (yahooInboxList.none { it.mId == messageId }) {
                                if (fromRefresh) {
                                    // Example: new mails A and then the newer B come in folder
                                    // order; A goes to position 0, then B goes to 0 above it,
                                    // giving B, A, then the rows already listed.
                                    yahooInboxList.add(0, model)
                                    onMailAddedAtTop()
                                } else {
                                    // Reported before the add: the size is then the new row's
                                    // position, just above the loader row.
                                    onMailAddedAtEnd()
                                    yahooInboxList.add(model)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("TAG", "Error processing email: ${e.message}")
                    }
                }
                folder.close(false)
                store.close()
            }
        } catch (e: Exception) {
            Log.e("TAG", "initData: ${e.message}")
        }
        // Runs after success or failure, so the loader row goes and the spinner stops even when
        // nothing could be read.
        withContext(Dispatchers.Main) {
            adapter.setLoading(false)
            binding.refreshMessages.isRefreshing = false
            // A non-empty result also undoes an earlier empty state, putting the list back in view
            // and hiding the empty image.
            if (yahooInboxList.isEmpty()) {
                onNoMail()
            } else {
                binding.rvView.visibility = View.VISIBLE
                binding.ivNoData.visibility = View.GONE
            }
        }
    }

    // Server changes for the mail with this Message-ID in this page's folder. The on* member runs
    // only when the change was made; otherwise the rows are redrawn, which brings back a swiped one.

    suspend fun deleteYahooMails(mId: String) =
        showChange(moveYahooMail(mId, if (folderName == TRASH) null else TRASH)) { onMailDeleted(mId) }

    /**
     * The server change runs to its end on IO before showChange switches to the main thread,
     * because its result is an argument and is evaluated first.
     */
    suspend fun moveYahooMailToArchive(mId: String) =
        showChange(moveYahooMail(mId, ARCHIVE)) { onMailArchived(mId) }

    /**
     * From the spam page, whose folder is Bulk, this is refused and only redraws.
     */
    suspend fun moveYahooMailToSpam(mId: String) =
        showChange(moveYahooMail(mId, SPAM)) { onMailSpam(mId) }

    /**
     * From pages whose folder is INBOX (inbox, unread, flagged) this is refused and only redraws.
     */
    suspend fun moveYahooMailToInbox(mId: String) =
        showChange(moveYahooMail(mId, INBOX)) { onMailNotSpam(mId) }

    /**
     * No move: \Seen is cleared on the server copy in this folder, and onMailUnread updates the
     * row in place instead of removing it.
     */
    suspend fun markAsUnreadYahooMail(mId: String) =
        showChange(changeYahooMail(mId) { _, message -> message.setFlag(Flags.Flag.SEEN, false) }) {
            onMailUnread(mId)
        }

    suspend fun markAsStarYahooMail(mId: String) =
        showChange(changeYahooMail(mId) { _, message -> message.setFlag(Flags.Flag.FLAGGED, true) }) {
            onMailStarred(mId)
        }

    // List updates after the changes above. The other pages use these; YahooArchiveFragment and
    // YahooFlaggedFragment give them to their helpers.

    protected open suspend fun onMailDeleted(mId: String) = removeRow(mId)

    protected open suspend fun onMailArchived(mId: String) = removeRow(mId)

    protected open suspend fun onMailSpam(mId: String) = removeRow(mId)

    protected open suspend fun onMailNotSpam(mId: String) = removeRow(mId)

    protected open suspend fun onMailUnread(mId: String) {
        val position = adapter.knowId(mId)
        // Edits the flags text the row shows, e.g. \Seen \Flagged becomes \Flagged once the space
        // left behind is trimmed.
        yahooInboxList[position].flags = yahooInboxList[position].flags.replace("\\Seen", "").trim()
        adapter.notifyItemChanged(position)
    }

    protected open suspend fun onMailStarred(mId: String) {
        val position = adapter.knowId(mId)
        // Prepends \Flagged unless the text already contains Flagged, so starring twice adds it
        // only once.
        if (!yahooInboxList[position].flags.contains("Flagged")) {
            yahooInboxList[position].flags = "\\Flagged ${yahooInboxList[position].flags}"
        }
        adapter.notifyItemChanged(position)
    }

    /**
     * Reports an insert at the current size, which is why initData calls it before the add: with 5
     * rows listed the new row is position 5, the index the add then fills.
     */
    protected open suspend fun onMailAddedAtEnd() = adapter.notifyItemInserted(yahooInboxList.size)

    protected open suspend fun onMailAddedAtTop() {
        binding.refreshMessages.isRefreshing = false
        adapter.notifyItemInserted(0)
        binding.rvView.scrollToPosition(0)
    }

    protected open suspend fun onNoMail() {
        binding.rvView.visibility = View.GONE
        binding.ivNoData.visibility = View.VISIBLE
    }

    protected open suspend fun onRefreshMails() = initData(true)

    protected open suspend fun onLoadMails() = initData(false)

    /** ItemTouchHelper.LEFT archives, any other direction deletes. */
    protected open suspend fun onMailSwiped(direction: Int, mail: YahooMessageModel) {
        if (direction == ItemTouchHelper.LEFT) {
            moveYahooMailToArchive(mail.mId)
        } else {
            deleteYahooMails(mail.mId)
        }
    }

    /**
     * yahooInboxList is the adapter's own list, so removing at the adapter's position for mId and
     * notifying that same position keeps both in step.
     */
    private fun removeRow(mId: String) {
        val position = adapter.knowId(mId)
        yahooInboxList.removeAt(position)
        binding.rvView.recycledViewPool.clear()
        adapter.notifyItemRemoved(position)
    }

    private suspend fun showChange(done: Boolean, update: suspend () -> Unit) =
        withContext(Dispatchers.Main) {
            if (done) update() else adapter.notifyDataSetChanged()
        }

    /**
     * Moves the mail to the folder target, or deletes it for good when target is null. A mail
     * already in target is left alone.
     */
    private suspend fun moveYahooMail(mId: String, target: String?): Boolean {
        // A move into this page's own folder does nothing and returns false, e.g. archiving from
        // the Archive page.
        if (target == folderName) return false
        return changeYahooMail(mId) { folder, message ->
            if (target != null) {
                // A move is a copy into target followed by marking the original deleted here;
                // changeYahooMail's close(true) then expunges it from this folder.
                folder.copyMessages(arrayOf(message), folder.store.getFolder(target))
            }
            // With target null only the deleted flag is set, so the mail is expunged with no copy
            // kept.
            message.setFlag(Flags.Flag.DELETED, true)
        }
    }

    /**
     * Runs change on the first mail of this page's folder whose Message-ID is mId; false when none
     * matches or the server fails. Closing the folder expunges the mails marked deleted.
     */
    private suspend fun changeYahooMail(mId: String, change: (Folder, Message) -> Unit): Boolean =
        withContext(Dispatchers.IO) {
            // Any failure, the connect included, gives false, so showChange redraws instead of
            // running the hook.
            try {
                val store = openYahooStore()
                val folder = store.getFolder(folderName)
                folder.open(Folder.READ_WRITE)
                // Searched on the server by Message-ID; only the first match is changed when
                // several share it.
                val messages = folder.search(MessageIDTerm(mId))
                if (messages.isNotEmpty()) change(folder, messages[0])
                // close(true) expunges every message marked deleted in this folder, not only the
                // one changed here.
                folder.close(true)
                store.close()
                messages.isNotEmpty()
            } catch (e: Exception) {
                Log.e("TAG", "changeYahooMail: ${e.message}")
                false
            }
        }

    private fun openYahooStore(): Store {
        val properties = Properties()
        properties["mail.store.protocol"] = "imaps"
        properties["mail.imaps.host"] = "imap.mail.yahoo.com"
        properties["mail.imaps.port"] = "993"
        // With peek, reading bodies does not set \Seen, so listing and conversion never mark mails
        // read.
        properties["mail.imaps.peek"] = "true"
        // attachment streams are read after the folder closes, so parts are fetched whole
        properties["mail.imaps.partialfetch"] = "false"
        // Read on every connect, so loads and changes use whatever account is saved under these
        // keys at that moment.
        val email: String = SharePref.readString(mContext, "TEMP_YAHOO_MAIL", "")
        val password: String = SharePref.readString(mContext, "TEMP_YAHOO_PASSWORD", "")

        val store: Store = Session.getInstance(properties, null).getStore("imaps")
        store.connect("imap.mail.yahoo.com", email, password)
        return store
    }

    /**
     * The same fields as SearchActivity's Yahoo list: the body is the first HTML part, else the
     * first plain-text part.
     */
    private fun toYahooMessage(message: IMAPMessage, messageId: String): YahooMessageModel {
        val attachment = arrayListOf<YahooAttachment>()
        findAttachments(message, attachment)
        // The date is kept as epoch milliseconds in text and the flags as Flags.toString(); the
        // first of all recipients stands for the recipient, and a mail with none gives an empty
        // string.
        return YahooMessageModel(
            message.subject ?: "",
            message.from[0].toString(),
            (message.from[0] as InternetAddress).address,
            message.allRecipients?.firstOrNull()?.toString() ?: "",
            findText(message, "text/html") ?: findText(message, "text/plain") ?: "",
            message.receivedDate.time.toString(),
            message.flags.toString(),
            messageId,
            attachment
        )
    }

    /**
     * Depth-first: attachment parts are skipped with everything under them, and the first part of
     * the type in tree order wins. Example: for multipart/alternative holding text/plain then
     * text/html, toYahooMessage's html pass returns the second part, and the plain pass runs only
     * when no html part exists.
     */
    private fun findText(part: Part, type: String): String? {
        if (Part.ATTACHMENT.equals(part.disposition, ignoreCase = true)) return null
        if (part.isMimeType(type)) return part.content.toString()
        if (part.isMimeType("multipart/*")) {
            val multipart = part.content as Multipart
            for (i in 0 until multipart.count) {
                findText(multipart.getBodyPart(i), type)?.let { return it }
            }
        }
        return null
    }

    private fun findAttachments(part: Part, attachment: ArrayList<YahooAttachment>) {
        // Same walk as findText: a part with attachment disposition is collected and not descended
        // into, while parts without that disposition are never collected.
        if (Part.ATTACHMENT.equals(part.disposition, ignoreCase = true)) {
            // The stream is kept unread, as in SearchActivity.
            attachment.add(
                YahooAttachment(
                    MimeUtility.decodeText(part.fileName ?: ""),
                    part.size,
                    part.contentType,
                    part.inputStream
                )
            )
        } else if (part.isMimeType("multipart/*")) {
            val multipart = part.content as Multipart
            for (i in 0 until multipart.count) findAttachments(multipart.getBodyPart(i), attachment)
        }
    }

    /** Right swipe deletes, left swipe archives; the loader row does not swipe. */
    private fun swipeMails() {
        val callback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            private val deleteBackground = ColorDrawable(Color.RED)
            private val archiveBackground = ColorDrawable(Color.BLUE)
            // Loaded once per callback from mContext, which onAttach has set before onCreateView
            // calls swipeMails.
            private val deleteIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_delete)
            private val archiveIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_archieve)

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return if (viewHolder is YahooMailAdapter.LoaderViewData) 0
                else super.getMovementFlags(recyclerView, viewHolder)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The row is not removed here; the server change decides through showChange
                // whether it goes.
                val item = yahooInboxList[viewHolder.adapterPosition]
                CoroutineScope(Dispatchers.IO).launch { onMailSwiped(direction, item) }
            }

            override fun onChildDraw(
                c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
            ) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                if (viewHolder is YahooMailAdapter.LoaderViewData || dX == 0f) return
                val itemView = viewHolder.itemView
                // A square icon 35% of the row height, centred vertically, 25px from the edge.
                val iconSize = (itemView.height * 0.35).toInt()
                val iconTop = itemView.top + (itemView.height - iconSize) / 2
                val background = if (dX > 0) deleteBackground else archiveBackground
                val icon = if (dX > 0) deleteIcon else archiveIcon
                if (dX > 0) {
                    // Right swipe: red from the row's left edge to 20px past the offset, e.g. dX
                    // 100 covers left to left+120.
                    background.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt() + 20, itemView.bottom)
                    icon?.setBounds(itemView.left + 25, iconTop, itemView.left + 25 + iconSize, iconTop + iconSize)
                } else {
                    // Left swipe, mirrored: dX -100 gives blue from right-120 to the right edge.
                    background.setBounds(itemView.right + dX.toInt() - 20, itemView.top, itemView.right, itemView.bottom)
                    icon?.setBounds(itemView.right - 25 - iconSize, iconTop, itemView.right - 25, iconTop + iconSize)
                }
                icon?.setTint(ContextCompat.getColor(mContext, R.color.white))
                background.draw(c)
                icon?.draw(c)
            }
        }
        ItemTouchHelper(callback).attachToRecyclerView(binding.rvView)
    }

    /**
     * The host must be InboxActivity, which shows the batch actions for the selected mails.
     */
    override fun mailSelected(pos: Int, mailId: String, ids: ArrayList<IdWithPosition>) {
        (requireActivity() as InboxActivity).changeLayout(ids, position = pos)
    }

    override fun mailUnselected(pos: Int) {
        Log.e("TAG", "mailUnselectedYahoo: $pos")
    }

    override fun move(messageId: String) {
        Log.e("TAG", "moveYahoo: $messageId")
    }

    override fun remove(messageId: String) {
        Log.e("TAG", "removeYahoo: $messageId")
    }

    companion object {
        const val INBOX = "INBOX"
        const val ARCHIVE = "Archive"
        const val TRASH = "Trash"
        const val SPAM = "Bulk"
    }
}
