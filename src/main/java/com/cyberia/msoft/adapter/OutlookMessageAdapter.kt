/*
 * Shows Outlook messages in a RecyclerView with a trailing loader row, and handles selecting,
 * opening and starring each row. onBindViewHolder draws a row from list and attaches its click,
 * long-click and star listeners. Those listeners update groupList and the shared
 * MyApp.isSelectAllMode flag, or call moveToStar and moveToUnstar. The star methods send the new
 * flag through emailViewModel, set it on the local message and redraw the row found by knowId.
 * getFilter points list at a filtered copy of messageList, and setLoading adds or removes the
 * loader row, so itemCount depends on both.
 */
package com.cyberia.msoft.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyberia.utils.VIEW_TYPE_ITEM
import com.cyberia.utils.VIEW_TYPE_LOADING
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.databinding.BottomLoaderViewBinding
import com.cyberia.databinding.MessageItemViewBinding
import com.cyberia.interfaces.MailSelection
import com.cyberia.interfaces.MoveToStarredMessage
import com.cyberia.models.IdWithPosition
import com.cyberia.msoft.models.FlagStatus
import com.cyberia.msoft.models.UpdateFlagStatusRequest
import com.cyberia.msoft.models.Value
import com.cyberia.ui.activities.EmailActivity
import com.cyberia.utils.SharePref
import com.cyberia.utils.Util
import com.cyberia.viewmodels.EmailViewModel
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Calendar
import java.util.HashSet
import java.util.Locale

/**
 * Lists the page's Outlook messages (or the filter's result), with a loader row after the last
 * message while isLoading is true. Selected ids are kept in groupList, and star changes are sent through emailViewModel.
 */
class OutlookMessageAdapter(
    private val activity: Context,
    private val messageList: ArrayList<Value>,
    private val mStar: MoveToStarredMessage,
    private val mailSelection: MailSelection,
    private val isFromSearch: Boolean,
    private val fragmentTag: String,
    private val emailViewModel: EmailViewModel
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The rows, the count and knowId read the filter's result, or the page's messages before any filter
    private val list get() = messageListFiltered ?: messageList
    /**
     * Stays null until the first publishResults, so list falls back to messageList until then.
     */
    private var messageListFiltered: List<Value>? = null
    /**
     * Holds one entry per selected row: the row's position when it was selected and the message
     * id. It is kept across rebinds so a recycled row can redraw its check mark.
     */
    private val groupList = ArrayList<IdWithPosition>()
    private val starredPositions = HashSet<Int>()
    private val unstarredPositions = HashSet<Int>()
    /**
     * Starts true, so the loader row shows before the first page arrives.
     */
    private var isLoading = true


    /**
     * The view type comes from getItemViewType. Any other value throws, and that path is only
     * reached if the two constants are out of step.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                val binding =
                    MessageItemViewBinding.inflate(LayoutInflater.from(activity), parent, false)
                ViewData(binding)
            }

            VIEW_TYPE_LOADING -> {
                val pBinding =
                    BottomLoaderViewBinding.inflate(LayoutInflater.from(activity), parent, false)
                LoaderViewData(pBinding)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The loader takes the extra last slot. With 10 messages and isLoading true, itemCount is
        // 11 and position 10 is the loader; when isLoading is false, every position is a message.
        return if (position == itemCount - 1 && isLoading) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    override fun getItemCount(): Int {
        // Adds one slot for the loader row while loading.
        return list.size + if (isLoading) 1 else 0
    }

    fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading

        // The full refresh is needed because the loader row appears or disappears, which changes
        // itemCount.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewData) {
            val binding = holder.binding
            // Only item rows reach this branch, and they always have a position below list.size,
            // so the index is in range.
            val data = list[position]

            binding.tvTitle.text = data.from.emailAddress.name
            binding.tvSubTitle.text = data.subject

            binding.tvMessage.text = data.bodyPreview

            binding.tvDate.text = convertDateFormat(data.receivedDateTime)


            val drawable = binding.ivLogo.background as? GradientDrawable
            // The avatar colour comes from the sender's first letter, uppercased. An empty name
            // gives no letter, so ' ' is passed instead.
            drawable?.setColor(Util().getColorForLetter(data.from.emailAddress.name.take(1).uppercase(Locale.ENGLISH).firstOrNull() ?: ' '))

            binding.txtFromPreview.text = data.from.emailAddress.name.take(1).uppercase(Locale.ENGLISH)

            // Views are recycled, so the selected background left over from another message must
            // be cleared before the selection check below.
            binding.cView.setBackgroundColor(activity.getColor(android.R.color.transparent))

            if (isFromSearch) {
                binding.btnStar.visibility = View.GONE
            }

            // Only the exact string "flagged" draws a filled yellow star. Any other status draws
            // the grey outline.
            if (data.flag.flagStatus == "flagged") {
                binding.btnStar.setColorFilter(
                    ContextCompat.getColor(activity, R.color.yellow),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
                binding.btnStar.setImageResource(R.drawable.ic_star)
            } else {
                binding.btnStar.setColorFilter(
                    ContextCompat.getColor(activity, R.color.subtitle_list_color),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
                binding.btnStar.setImageResource(R.drawable.ic_star_outline)
            }


            // Positions in starredPositions and unstarredPositions override the server flag drawn
            // above. The no-star set is checked last, so it wins if a position is in both.
            if (starredPositions.contains(position)) {
                binding.btnStar.setImageResource(R.drawable.ic_star)
                binding.btnStar.setColorFilter(
                    ContextCompat.getColor(activity, R.color.yellow),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            }

            if (unstarredPositions.contains(position)) {
                binding.btnStar.setImageResource(R.drawable.ic_star_outline)
                binding.btnStar.setColorFilter(
                    ContextCompat.getColor(activity, R.color.subtitle_list_color),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            }

            // Selection is matched by message id, not position, so a selected message keeps its
            // check mark when filtering moves it to another position.
            groupList.forEach {
                if (it.mId == data.id) {
                    val drawable = binding.ivLogo.background as? GradientDrawable
                    drawable?.setColor(activity.getColor(R.color.main_color))

                    binding.txtFromPreview.text = "✓"
                    binding.cView.background = activity.getDrawable(R.drawable.ic_selected)
                }
            }

            // Nothing happens offline except a snackbar, not even selecting a row.
            binding.cView.setOnClickListener {
                if(Util().isInternetAvailable(activity)){
                    if (MyApp.isSelectAllMode) {
                        // The check mark shown in the row is read as the selection state, so a tap
                        // toggles between selected and unselected.
                        if (binding.txtFromPreview.text.toString() == "✓") {
                            YoYo.with(Techniques.FlipInY).repeat(0).duration(750)
                                .playOn(binding.ivLogo)
                            val drawable = binding.ivLogo.background as? GradientDrawable
                            drawable?.setColor(Util().getColorForLetter(data.from.emailAddress.name.take(1).uppercase(Locale.ENGLISH).firstOrNull() ?: ' '))

                            binding.cView.setBackgroundColor(
                                activity.getColor(android.R.color.transparent)
                            )

                            binding.txtFromPreview.text = data.from.emailAddress.name.take(1).uppercase(Locale.ENGLISH)
                            // Removes the entry built from this row's bound position and id, then
                            // reports the updated groupList to mailSelection.
                            groupList.remove(IdWithPosition(position, data.id))
                            mailSelection.mailSelected(position, data.id, groupList)
                        } else {
                            binding.cView.background = activity.getDrawable(R.drawable.ic_selected)
                            YoYo.with(Techniques.FlipInY).repeat(0).duration(750)
                                .playOn(binding.ivLogo)
                            val drawable = binding.ivLogo.background as? GradientDrawable
                            drawable?.setColor(activity.getColor(R.color.main_color))

                            binding.txtFromPreview.text = "✓"
                            groupList.add(IdWithPosition(position, data.id))
                            mailSelection.mailSelected(position, data.id, groupList)
                        }
                    } else {
                        // The whole message goes to EmailActivity through the static
                        // MyApp.passOutlookList. The key fields are also sent as extras.
                        MyApp.passOutlookList = null
                        MyApp.passOutlookList = data
                        activity.startActivity(
                            Intent(activity, EmailActivity::class.java)
                                .putExtra("messageId", data.id)
                                .putExtra("position", position)
                                .putExtra("isFromSearch", isFromSearch)
                                .putExtra("OUTLOOK_TITLE", data.subject)
                                .putExtra("OUTLOOK_SENDER_NAME", data.from.emailAddress.name)
                                .putExtra("OUTLOOK_SENDER_MAIL", data.from.emailAddress.address)
                                .putExtra("OUTLOOK_MAIL_DATE", data.receivedDateTime)
                        )
                    }
                } else {
                    Util().showSnackbar(binding.root, activity.getString(R.string.device_is_offline))
                }
            }

            // A long press starts selection mode and selects this row. Later taps on any row then
            // toggle selection instead of opening the message.
            binding.cView.setOnLongClickListener {
                if(!isFromSearch) {
                    YoYo.with(Techniques.FlipInY).repeat(0).duration(750)
                        .playOn(binding.ivLogo)
                    val drawable = binding.ivLogo.background as? GradientDrawable
                    drawable?.setColor(activity.getColor(R.color.main_color))

                    binding.txtFromPreview.text = "✓"
                    binding.cView.background = activity.getDrawable(R.drawable.ic_selected)
                    groupList.add(IdWithPosition(position, data.id))
                    mailSelection.mailSelected(position, data.id, groupList)
                    MyApp.isSelectAllMode = true
                }
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                true
            }

            binding.btnStar.setOnClickListener {
                // data is the message captured at bind time. After moveToStar or moveToUnstar,
                // notifyItemChanged rebinds the row, so the next tap reads the new status.
                if (data.flag.flagStatus == "flagged") {
                    moveToUnstar(data.id)
                } else {
                    moveToStar(data.id)
                }
            }
        } else if (holder is LoaderViewData) {
            Log.e("TAG", "onLoadMore3: No more data $position")

            val progressBar = holder.pBinding.progressBar

            // The bar is hidden only when the row sits just after the last message and loading is
            // off. Otherwise it stays visible.
            progressBar.visibility =
                if (position == list.size && !isLoading) View.GONE else View.VISIBLE
        } else {
            throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * The request uses the stored access token, or an empty string if none is saved. The local
     * flag changes straight away, without waiting for the server reply.
     */
    fun moveToUnstar(messageId: String) {
        val request = UpdateFlagStatusRequest(
            FlagStatus("notFlagged")
        )
        emailViewModel.flagUpdateMessage(
            SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
            messageId,
            request
        )
        // Looks the message up by id in list, so the position matches whatever is currently shown,
        // filtered or not.
        val foundIndex = knowId(messageId)
        list[foundIndex].flag.flagStatus = "notFlagged"
        notifyItemChanged(foundIndex)
    }

    /**
     * Mirrors moveToUnstar with the "flagged" status: it sends the update, sets the local flag and
     * redraws the row at once.
     */
    fun moveToStar(messageId: String) {
        val request = UpdateFlagStatusRequest(
            FlagStatus("flagged")
        )
        emailViewModel.flagUpdateMessage(
            SharePref.readString(activity, "MICROSOFT_ACCESS_TOKEN", ""),
            messageId,
            request
        )
        val foundIndex = knowId(messageId)
        list[foundIndex].flag.flagStatus = "flagged"
        notifyItemChanged(foundIndex)
    }

    /**
     * Takes text with whole seconds and an offset or Z, and gives day and short month in the
     * message's own zone. For example, month 3 day 5 gives "05 Mar". Text in any other shape makes
     * parse throw, and the exception is passed on to the caller.
     */
    private fun convertDateFormat(originalDateString: String): String {
        val inputFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssX", Locale.ENGLISH)
        val dateTime = ZonedDateTime.parse(originalDateString, inputFormatter)

        val outputFormatter = DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH)

        return dateTime.format(outputFormatter)
    }

    /**
     * Formats epoch milliseconds as day and short month in the device's default time zone.
     */
    private fun timestampToDate(timestampMillis: Long): String {
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = timestampMillis

        return DateFormat.format("dd MMM", calendar).toString()
    }

    /**
     * Keeps the trimmed text before the first '<'. If there is no '<', indexOf gives -1 and
     * substring throws; the catch then returns the content unchanged.
     */
    private fun getOnlyText(content: String): String {
        var resultText = content
        try {
            val endIndex = content.indexOf('<')
            resultText = content.substring(0, endIndex).trim()
        } catch (e: Exception) {
            Log.e("TAG", "getOnlyText: ${e.message}")
        }

        return resultText
    }

    // Returns the position of the message with the given id, or -1 if it is not in the list
    fun knowId(messageId: String): Int{
        // A linear scan over the list; the first match wins, so a duplicate id later in the list
        // is never returned.
        var index = -1
        for ((r,item) in list.withIndex()){
            if(item.id == messageId){
                index = r
                break
            }
        }
        return index
    }

    fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                // Removes leading and trailing characters up to space, then lowercases, so
                // matching ignores case.
                val charString = constraint.toString().trim { it <= ' ' }.lowercase(Locale.getDefault())

                // An empty query gives back the page's own messages, so all of them show again.
                val filtered = if (charString.isEmpty()) {
                    messageList
                } else {
                    val filteredList = ArrayList<Value>()
                    // A row matches if the query appears in the sender name, subject, preview or
                    // formatted date. For example, "mar" matches every message received in March.
                    for (row in messageList) {
                        if (row.from.emailAddress.name.lowercase(Locale.getDefault()).contains(charString) ||
                            row.subject.lowercase(Locale.getDefault()).contains(charString) ||
                            row.bodyPreview.lowercase(Locale.getDefault()).contains(charString) ||
                            convertDateFormat(row.receivedDateTime).lowercase(Locale.getDefault()).contains(charString)
                        ) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }

                val filterResults = FilterResults()
                // Filtering runs off the main thread, so this only builds the result and leaves
                // the shared list alone.
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Set only here, on the main thread: the rows read it through list.
                messageListFiltered = results.values as List<Value>
                // A full refresh is needed because the filter can change the number of rows, not
                // just their contents.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Inner, so bind code can reach the adapter's fields, though the holder itself only carries
     * the binding.
     */
    inner class ViewData(val binding: MessageItemViewBinding) : RecyclerView.ViewHolder(binding.root)
    inner class LoaderViewData(val pBinding: BottomLoaderViewBinding) : RecyclerView.ViewHolder(pBinding.root)

}
