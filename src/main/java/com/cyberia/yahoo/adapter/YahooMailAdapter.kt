/*
 * Shows a list of Yahoo mail messages in a RecyclerView, with an optional loading footer row after
 * the last message. Each bound row shows sender, date, plain-text preview, subject and a star
 * button styled from the message's flag string. Taps either open the message in EmailActivity or,
 * in multi-select mode, toggle the row in groupList and report the change through MailSelection. A
 * star tap updates the local flag string and redraws the row at once, while a background coroutine
 * sets the FLAGGED flag on the server over IMAP. Multi-select mode lives in the shared
 * MyApp.isSelectAllMode, which a long-press turns on.
 */
package com.cyberia.yahoo.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.databinding.BottomLoaderViewBinding
import com.cyberia.databinding.MessageItemViewBinding
import com.cyberia.interfaces.MailSelection
import com.cyberia.interfaces.MoveToStarredMessage
import com.cyberia.models.IdWithPosition
import com.cyberia.ui.activities.EmailActivity
import com.cyberia.utils.SharePref
import com.cyberia.utils.Util
import com.cyberia.yahoo.model.YahooAttachment
import com.cyberia.yahoo.model.YahooMessageModel
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Properties
import javax.mail.Flags
import javax.mail.Folder
import javax.mail.Message
import javax.mail.Session
import javax.mail.Store
import javax.mail.search.MessageIDTerm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The adapter reads and changes list in place, so star changes made here are visible to whoever
 * owns the same ArrayList.
 */
class YahooMailAdapter(
    val activity: Context,
    private val list: ArrayList<YahooMessageModel>,
    private val mStar: MoveToStarredMessage,
    private val mailSelection: MailSelection,
    private val isFromSearch: Boolean,
    private val fragmentTag: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the rows picked in multi-select mode. The same list instance is passed to
     * MailSelection on every change, so the receiver sees the current selection.
     */
    private val groupList = arrayListOf<IdWithPosition>()
    /**
     * Positions read during bind to force the star's look after the flag-based styling.
     */
    private val starredPositions = hashSetOf<Int>()
    private val unstarredPositions = hashSetOf<Int>()
    /**
     * Starts true, so a footer row is shown before any setLoading call.
     */
    private var isLoading = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            LOADING_MORE -> {
                val bottomLoaderBinding = BottomLoaderViewBinding.inflate(
                    LayoutInflater.from(activity), parent, false
                )
                LoaderViewData(bottomLoaderBinding)
            }

            ITEM -> {
                val messageViewBinding = MessageItemViewBinding.inflate(
                    LayoutInflater.from(activity),
                    parent,
                    false
                )
                ViewData(messageViewBinding)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With 10 messages and isLoading true, itemCount is 11 and position 10 becomes the footer;
        // with isLoading false, every position is a message.
        return if (position == itemCount - 1 && isLoading) {
            LOADING_MORE
        } else {
            ITEM
        }
    }

    override fun getItemCount(): Int {
        return list.size + if (isLoading) 1 else 0
    }

    /**
     * A full refresh is used because the item count changes by one and the last row's view type
     * flips between footer and message.
     */
    fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewData) {
            val binding = holder.binding
            // Safe only because the footer, the one row past the list, never reaches this branch.
            val model = list[position]
            // "Sam <s@h>" shows "Sam"; an address without a display name shows itself.
            val pair = parseEmailAddress(model.from) ?: (model.from to model.from)
            binding.tvTitle.text = pair.first
            binding.tvDate.text = convertLongToDateString(model.mailTime.toLong())
            binding.tvMessage.text =
                Util().htmlToPlainText(model.description)
            binding.tvSubTitle.text = model.title

            // Views are recycled, so the avatar colour, initial and background are first reset to
            // the unselected look; selected rows are restyled further down.
            val drawable = binding.ivLogo.background
            if (drawable is GradientDrawable) {
                // The avatar colour is picked from the sender's first letter in upper case. An
                // empty from string would make substring(0, 1) throw.
                drawable.setColor(Util().getColorForLetter(model.from.substring(0, 1).uppercase(Locale.ENGLISH).first()))
            }
            binding.txtFromPreview.text = model.from.substring(0, 1).uppercase(Locale.ENGLISH)
            binding.cView.setBackgroundColor(activity.getColor(android.R.color.transparent))

            if (isFromSearch) {
                binding.btnStar.visibility = View.GONE
            }
            // A substring test, so both "Flagged" and the "\Flagged" token written by moveToStar
            // count as starred.
            if (model.flags.contains("Flagged")) {
                binding.btnStar.setColorFilter(
                    ContextCompat.getColor(
                        activity,
                        R.color.yellow
                    ), android.graphics.PorterDuff.Mode.SRC_IN
                )
                binding.btnStar.setImageResource(R.drawable.ic_star)
            } else {
                binding.btnStar.setColorFilter(
                    ContextCompat.getColor(activity, R.color.subtitle_list_color),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
                binding.btnStar.setImageResource(R.drawable.ic_star_outline)
            }

            // Restores the selected look for rows whose id is in groupList, so a selection
            // survives scrolling and rebinding.
            for (i in groupList) {
                if (i.mId == model.mId) {
                    val drawable = binding.ivLogo.background
                    if (drawable is GradientDrawable) {
                        drawable.setColor(activity.getColor(R.color.main_color))
                    }
                    binding.txtFromPreview.text = "✓"
                    binding.cView.background = activity.getDrawable(R.drawable.ic_selected)
                }
            }

            // The click listener captures position and model from this bind, and the
            // IdWithPosition entries store that position.
            binding.cView.setOnClickListener {
                if (Util().isInternetAvailable(activity)) {
                    if (MyApp.isSelectAllMode) {
                        // The preview text doubles as the selection state: a check mark means the
                        // row is selected, so this tap deselects it.
                        if (binding.txtFromPreview.text.toString() == "✓") {
                            YoYo.with(Techniques.FlipInY).repeat(0).duration(750).playOn(binding.ivLogo)

                            val drawable = binding.ivLogo.background
                            if (drawable is GradientDrawable) {
                                drawable.setColor(Util().getColorForLetter(model.from.substring(0, 1).uppercase(Locale.ENGLISH).first()))
                            }
                            binding.cView.setBackgroundColor(activity.getColor(android.R.color.transparent))
                            binding.txtFromPreview.text = model.from.substring(0, 1)
                                .uppercase(Locale.ENGLISH)

                            // Removal relies on IdWithPosition equality with a freshly built
                            // instance holding the same position and id.
                            groupList.remove(IdWithPosition(position, model.mId))
                            mailSelection.mailSelected(position, model.mId, groupList)
                        } else {
                            binding.cView.background = activity.getDrawable(R.drawable.ic_selected)
                            YoYo.with(Techniques.FlipInY).repeat(0).duration(750).playOn(binding.ivLogo)

                            val drawable = binding.ivLogo.background
                            if (drawable is GradientDrawable) {
                                drawable.setColor(activity.getColor(R.color.main_color))
                            }
                            binding.txtFromPreview.text = "✓"
                            groupList.add((IdWithPosition(position, model.mId)))
                            mailSelection.mailSelected(position, model.mId, groupList)
                        }
                    } else {
                        // The full model and its attachments go through MyApp fields, while the
                        // intent carries only ids and strings.
                        MyApp.passYahooList = null
                        MyApp.passYahooList = model
                            MyApp.yahooAttachmentList = model.attachment as ArrayList<YahooAttachment>
                            activity.startActivity(
                                Intent(activity, EmailActivity::class.java)
                                    .putExtra(
                                        "messageId",
                                        model.mId
                                    )
                                    .putExtra("position", position)
                                    .putExtra("isFromSearch", isFromSearch)
                                    .putExtra("YAHOO_TITLE", model.title)
                                    .putExtra("YAHOO_SENDER_NAME", model.from)
                                    .putExtra("YAHOO_SENDER_MAIL", model.from)
                                    .putExtra("YAHOO_MAIL_DATE", model.mailTime.toLong())
                                    .putExtra("YAHOO_DESCRIPTION", model.description)
                                    .putExtra("YAHOO_TO", model.to)
                            )
                    }
                } else {
                    Util().showSnackbar(binding.root, activity.getString(R.string.device_is_offline))
                }
            }
                // Returns true so the long-press is consumed. It always adds the row and switches
                // the app-wide flag, so later taps on any row toggle selection instead of opening
                // mail.
                binding.cView.setOnLongClickListener {
                    if (!isFromSearch) {
                        YoYo.with(Techniques.FlipInY).repeat(0).duration(750).playOn(binding.ivLogo)

                        val drawable = binding.ivLogo.background
                        if (drawable is GradientDrawable) {
                            drawable.setColor(activity.getColor(R.color.main_color))
                        }
                        binding.txtFromPreview.text = "✓"
                        binding.cView.background = activity.getDrawable(R.drawable.ic_selected)

                        groupList.add((IdWithPosition(position, model.mId)))
                        mailSelection.mailSelected(position, model.mId, groupList)
                        MyApp.isSelectAllMode = true
                    }
                    true
                }

                // The action is chosen from the current flag string, so each tap toggles between
                // star and unstar.
                binding.btnStar.setOnClickListener {
                    if (model.flags.contains("Flagged")) {
                        moveToUnstar(model.mId)
                    } else {
                        moveToStar(model.mId)
                    }
                }

                // Checked after the flag-based styling, so these sets override it. If a position
                // is in both sets, the unstarred look wins because it is applied last.
                if (starredPositions.contains(position)) {
                    binding.btnStar.setImageResource(R.drawable.ic_star)
                    binding.btnStar.setColorFilter(ContextCompat.getColor(activity, R.color.yellow),
                        android.graphics.PorterDuff.Mode.SRC_IN)
                }
                if (unstarredPositions.contains(position)) {
                    binding.btnStar.setImageResource(R.drawable.ic_star_outline)
                    binding.btnStar.setColorFilter(ContextCompat.getColor(activity, R.color.subtitle_list_color),
                        android.graphics.PorterDuff.Mode.SRC_IN)
                }
        }
            else if (holder is LoaderViewData) {
            Log.e("TAG", "onLoadMore3: No more data $position")
            val progressBar = holder.pBinding.progressBar
            // Only the loader row reaches this branch; the bar is hidden only when it sits at
            // list.size and loading is off.
            progressBar.visibility = if (position == list.size && !isLoading) View.GONE else View.VISIBLE
        } else {
            throw IllegalArgumentException("Invalid view type")
        }
    }

    inner class LoaderViewData(val pBinding: BottomLoaderViewBinding) :
        RecyclerView.ViewHolder(pBinding.root)

    inner class ViewData(val binding: MessageItemViewBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Formats epoch milliseconds as day and short month in the device locale and time zone.
     */
    private fun convertLongToDateString(time: Long): String {
        val date = Date(time)
        val sdf = SimpleDateFormat("dd MMM", Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * The IMAP update runs in the background, so the local list and row change at once without
     * waiting for the server.
     */
    fun moveToUnstar(messageId: String) {
        markAsStarYahooMail(messageId, false)
        val index = knowId(messageId)
        // Strips the token and trims, e.g. "\Flagged \Seen" becomes " \Seen", then "\Seen".
        list[index].flags = list[index].flags.replace("\\Flagged", "").trim().toString()
        Log.e("TAG", "moveToStar: ${list[index].flags}")
        notifyItemChanged(index)
    }

    fun moveToStar(messageId: String) {
        markAsStarYahooMail(messageId, true)
        val index = knowId(messageId)
        // Prepends the token so the flag string contains "Flagged" and the rebind draws the filled
        // star.
        list[index].flags = "\\Flagged " + list[index].flags
        Log.e("TAG", "moveToStar: ${list[index].flags}")
        notifyItemChanged(index)
    }

    // Sets or clears the IMAP flagged state of the message in the Yahoo inbox
    private fun markAsStarYahooMail(messageID: String, set: Boolean) {
        // The coroutine scope is not tied to any lifecycle, so the update keeps running even if
        // the screen goes away.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val yahooUsername = SharePref.readString(activity, "TEMP_YAHOO_MAIL", "")
                val yahooPassword = SharePref.readString(activity, "TEMP_YAHOO_PASSWORD", "")

                val properties = Properties()
                properties["mail.store.protocol"] = "imaps"
                val session: Session = Session.getInstance(properties, null)
                val yahooStore: Store = session.getStore("imaps")

                yahooStore.connect("imap.mail.yahoo.com", yahooUsername, yahooPassword)

                val yahooInbox: Folder = yahooStore.getFolder("INBOX")
                yahooInbox.open(Folder.READ_WRITE)

                // Matches on the Message-ID header inside INBOX only; only the first match is
                // flagged.
                val searchTerm = MessageIDTerm(messageID)
                val messages: Array<Message> = yahooInbox.search(searchTerm)

                if (messages.isNotEmpty()) {
                    val message: Message = messages[0]
                    message.setFlag(Flags.Flag.FLAGGED, set)

                    // Toasts must be shown on the main thread. No toast appears when no message
                    // matched.
                    withContext(Dispatchers.Main) {
                        if (set) {
                            Toast.makeText(activity, "Marked as starred", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(activity, "Removed as starred", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // Passing true to close expunges messages marked deleted in the folder.
                yahooInbox.close(true)
                yahooStore.close()
            } catch (e: Exception) {
                Log.e("TAG", "Error marking email as starred: ${e.message}")
            }
        }
    }

    companion object {
        /**
         * View types returned by getItemViewType; any other value makes onCreateViewHolder throw.
         */
        const val LOADING_MORE = 1
        const val ITEM = 0
    }

    /**
     * The X pattern accepts offsets such as "Z" or "+0530". The output keeps the input's own
     * offset and is not converted to the local zone.
     */
    private fun convertDateFormat(originalDateString: String): String {
        val inputPattern = "yyyy-MM-dd'T'HH:mm:ssX"
        val outputPattern = "dd MMM"

        val inputFormatter = DateTimeFormatter.ofPattern(inputPattern, Locale.ENGLISH)
        val zonedDateTime = ZonedDateTime.parse(originalDateString, inputFormatter)

        val outputFormatter = DateTimeFormatter.ofPattern(outputPattern, Locale.ENGLISH)
        return zonedDateTime.format(outputFormatter)
    }

    /**
     * Same day and short month output as convertLongToDateString, built through a Calendar.
     */
    private fun timestampToDate(timestamp: Long): String {
        val cal = Calendar.getInstance(Locale.ENGLISH)
        cal.timeInMillis = timestamp
        var date = DateFormat.format("dd MMM", cal).toString()
        return date
    }

    /**
     * Returns the text before the first '<', trimmed; "Hi <b>x</b>" gives "Hi". With no '<',
     * indexOf is -1, substring throws, and the original content comes back untrimmed.
     */
    private fun getOnlyText(content: String): String {
        var text = content
        try {
            text = content.substring(0, content.indexOf('<'))
            text = text.trim()
        } catch (e: Exception) {
            Log.e("TAG", "getOnlyText: ${e.message}")
        }
        return text
    }

    /**
     * A linear scan that returns the first matching index, or -1 when no message has that id.
     */
    fun knowId(messageId: String): Int {
        for ((index, i) in list.withIndex()) {
            if (i.mId == messageId) {
                return index
            }
        }
        return -1
    }

    /**
     * Needs a '<' before the first '>'. "<a@b>" yields an empty name, while "a>b<" or a bare
     * address yields null.
     */
    fun parseEmailAddress(input: String): Pair<String, String>? {
        val startIndex = input.indexOf("<")
        val endIndex = input.indexOf(">")

        return if (startIndex != -1 && endIndex != -1 && startIndex < endIndex) {
            val name = input.substring(0, startIndex).trim()
            val email = input.substring(startIndex + 1, endIndex).trim()
            name to email
        } else {
            null
        }
    }
}
