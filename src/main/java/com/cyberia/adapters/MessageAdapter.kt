/*
 * Shows a page of mail messages in a RecyclerView, one row per mail with the sender's initial,
 * name, subject, snippet and short date, and adds a loader row at the end while `isLoading` is
 * true. Taps, long presses and select-all keep the chosen rows in `groupList` and report every
 * change to `MailSelection`, while star taps go to `MoveToStarredMessage`. The adapter shares
 * state through `MyApp`: it stores the last bound holder and the opened message, reads and sets
 * `isSelectAllMode`, and reads the pending star lists. A search `Filter` swaps the shown rows
 * through `messageListFiltered`, which `list` reads. `markAll` needs at least one row bound first,
 * because it uses the holder that binding stores in `MyApp`.
 */
package com.cyberia.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.database.Message
import com.cyberia.databinding.BottomLoaderViewBinding
import com.cyberia.databinding.MessageItemViewBinding
import com.cyberia.interfaces.MailSelection
import com.cyberia.interfaces.MoveToStarredMessage
import com.cyberia.models.IdWithPosition
import com.cyberia.ui.activities.EmailActivity
import com.cyberia.utils.Util
import java.util.Calendar
import java.util.Locale

/**
 * `isFromSearch` hides the star button and makes a long press do nothing, and a `fragmentTag` of
 * "fragStarred" makes every star tap remove the star and skips the pending star overrides from
 * `MyApp`.
 */
class MessageAdapter(
    private val activity: Context,
    private val messageList: ArrayList<Message>,
    private val mStar: MoveToStarredMessage,
    private val mailSelection: MailSelection,
    private val isFromSearch: Boolean,
    private val fragmentTag: String,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var tempPos = 0
    // The rows, the count, knowId and the pages' swipes read the filter's result, or the page's
    // mails before any filter
    val list get() = messageListFiltered ?: messageList
    /**
     * Stays null until the first `publishResults`; after an empty query it is the very same object
     * as `messageList`, and after any other query it is a new list.
     */
    private var messageListFiltered: List<Message>? = null
    /**
     * The selected rows as `IdWithPosition(position, messageId)`; it is handed whole to
     * `mailSelection.mailSelected` after each change, and bind compares its `mId` with each row's
     * message id to redraw the tick.
     */
    private val groupList = ArrayList<IdWithPosition>()
    /**
     * Positions whose star was shown filled at the last bind; the star button reads it to choose
     * between remove and move.
     */
    private val starredPositions = HashSet<Int>()
    private val unstarredPositions = HashSet<Int>()
    private val starMessagePos = ArrayList<Int>()

    // View types; the loader row is shown at the end while more data is loading
    private val VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADER = 1
    /**
     * Starts true, so the loader row is there from the first layout until `setLoading(false)` is
     * called.
     */
    private var isLoading = true

    // Bottom pagination view
    inner class LoaderViewData(val pBinding: BottomLoaderViewBinding) :
        RecyclerView.ViewHolder(pBinding.root)

    // Message item view holder
    inner class ViewData(val binding: MessageItemViewBinding) :
        RecyclerView.ViewHolder(binding.root)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                val binding =
                    MessageItemViewBinding.inflate(LayoutInflater.from(activity), parent, false)
                ViewData(binding)
            }
            VIEW_TYPE_LOADER -> {
                val footer =
                    BottomLoaderViewBinding.inflate(LayoutInflater.from(activity), parent, false)
                LoaderViewData(footer)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With 20 mails and loading on, the count is 21, and only position 20 gets the loader
        // type.
        return if (position == itemCount - 1 && isLoading) {
            VIEW_TYPE_LOADER
        } else {
            VIEW_TYPE_ITEM
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the loader, so positions 0 to `list.size - 1` are always mails.
        return list.size + if (isLoading) 1 else 0
    }

    fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
        // A full refresh is needed, because both the row count and the type of the last row
        // change.
        notifyDataSetChanged()
    }

    // Binding message item view
    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onBindViewHolder(viewData: RecyclerView.ViewHolder, position: Int) {
        when (viewData) {
            is ViewData -> {
                // `markAll` later plays its flip and tick on this holder, so it is the holder of
                // whichever row was bound most recently.
                MyApp.tempHolder = viewData
                tempPos = position

                val binding = viewData.binding
                val data = list[position]

                // Only the part of the sender before any '<' is shown, trimmed.
                binding.tvTitle.text = getOnlyText(data.from.toString())
                binding.tvSubTitle.text = data.subject
                binding.tvMessage.text = data.snippet
                binding.tvDate.text = timestampToDate(data.timestamp)

                val logox = binding.ivLogo.background
                if (logox is GradientDrawable) {
                    // The sender must be non-null and at least one character long, or
                    // `substring(0,1)` throws here; the circle's colour comes from its upper-cased
                    // first letter.
                    logox.setColor(Util().getColorForLetter(data.from!!.substring(0,1).uppercase(Locale.ENGLISH).first()))
                }
                binding.txtFromPreview.text = data.from!!.substring(0,1).uppercase(Locale.ENGLISH)
                // Holders are recycled, so the background is reset first; otherwise a row reused
                // from a selected one would keep the selected look.
                binding.cView.setBackgroundColor(activity.getColor(android.R.color.transparent))
                if (isFromSearch){
                    // `isFromSearch` is fixed for the adapter, so every row in a search list stays
                    // without a star.
                    binding.btnStar.visibility = View.GONE
                }
                // This is a substring test on the label text, so the label list must be non-null;
                // any label text that contains STARRED marks the row starred.
                if (data.labelsJson!!.contains("STARRED")) {
                    starredPositions.add(position)
                    binding.btnStar.setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.yellow
                        ), PorterDuff.Mode.SRC_IN
                    )
                    binding.btnStar.setImageResource(R.drawable.ic_star)
                } else {
                    unstarredPositions.add(position)
                    starredPositions.remove(position)
                    binding.btnStar.setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.subtitle_list_color
                        ), PorterDuff.Mode.SRC_IN
                    )
                    binding.btnStar.setImageResource(R.drawable.ic_star_outline)
                }

                // Outside the starred page, positions pending in `MyApp.tempStarList` or
                // `tempNoStarList` override the stored labels. The no-star list is applied second,
                // so a position found in both lists ends up unstarred.
                if (fragmentTag != "fragStarred"){
                    if (MyApp.tempStarList.isNotEmpty()) {
                        if (MyApp.tempStarList.contains(position)) {
                            unstarredPositions.remove(position)
                            starredPositions.add(position)
                            binding.btnStar.setImageResource(R.drawable.ic_star)
                            binding.btnStar.setColorFilter(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.yellow
                                ), PorterDuff.Mode.SRC_IN
                            )
                        }
                    }
                    if (MyApp.tempNoStarList.isNotEmpty()) {
                        if (MyApp.tempNoStarList.contains(position)) {
                            unstarredPositions.add(position)
                            starredPositions.remove(position)
                            binding.btnStar.setImageResource(R.drawable.ic_star_outline)
                            binding.btnStar.setColorFilter(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.subtitle_list_color
                                ), PorterDuff.Mode.SRC_IN
                            )
                        }
                    }
                }

                // A row whose message id is already in `groupList` is drawn with the tick, the
                // main colour and the selected background, so a selection survives scrolling and
                // redraws.
                groupList.forEach { selected ->
                    if (selected.mId == data.messageId) {
                        when (val logo1 = binding.ivLogo.background) {
                            is GradientDrawable -> {
                                logo1.setColor(
                                    activity.getColor(R.color.main_color)
                                )
                            }
                        }
                        binding.txtFromPreview.text = "✓"
                        binding.cView.background =
                            activity.getDrawable(R.drawable.ic_selected)
                    }
                }

                // The listeners use the position from this bind. Offline, a tap only shows a
                // message. Online, a tap toggles the row's selection while select mode is on, and
                // otherwise opens the mail.
                binding.cView.setOnClickListener {
                    when (Util().isInternetAvailable(activity)) {
                        true -> {
                            if (MyApp.isSelectAllMode) {
                                // The tick text on the logo is what tells a selected row from an
                                // unselected one here.
                                if (binding.txtFromPreview.text.toString() == "✓") {
                                    YoYo.with(Techniques.FlipInY).repeat(0).duration(750)
                                        .playOn(binding.ivLogo)
                                    when (val logo = binding.ivLogo.background) {
                                        is GradientDrawable -> {
                                            logo.setColor(Util().getColorForLetter(data.from!!.substring(0,1).uppercase(
                                                Locale.ENGLISH).first()))
                                        }
                                    }

                                    binding.cView.setBackgroundColor(
                                        activity.getColor(
                                            android.R.color.transparent
                                        )
                                    )
                                    binding.txtFromPreview.text = data.from!!.substring(0,1).uppercase(Locale.ENGLISH)
                                    // The entry removed is one built from the same position and
                                    // message id that were added for this row.
                                    groupList.remove(
                                        (IdWithPosition(
                                            position,
                                            data.messageId.toString()
                                        ))
                                    )
                                    // The listener always gets the whole current `groupList` after
                                    // the change, so it can, for example, read its size.
                                    mailSelection.mailSelected(
                                        position,
                                        data.messageId.toString(),
                                        groupList
                                    )
                                } else {
                                    binding.cView.background =
                                        activity.getDrawable(R.drawable.ic_selected)
                                    YoYo.with(Techniques.FlipInY).repeat(0).duration(750)
                                        .playOn(binding.ivLogo)
                                    when (val logo = binding.ivLogo.background) {
                                        is GradientDrawable -> {
                                            logo.setColor(
                                                activity.getColor(R.color.main_color)
                                            )
                                        }
                                    }
                                    binding.txtFromPreview.text = "✓"
                                    groupList.add(
                                        (IdWithPosition(
                                            position,
                                            data.messageId.toString()
                                        ))
                                    )
                                    mailSelection.mailSelected(
                                        position,
                                        data.messageId.toString(),
                                        groupList
                                    )
                                }
                            }
                            else {
                                // The mail is left in `MyApp.openedMessage`, and its id, row
                                // position and the search flag go along as extras for
                                // `EmailActivity`.
                                MyApp.openedMessage = data
                                activity.startActivity(
                                    Intent(
                                        activity,
                                        EmailActivity::class.java
                                    ).putExtra("messageId", data.messageId)
                                        .putExtra("position", position)
                                        .putExtra("isFromSearch", isFromSearch)
                                )
                            }
                        }
                        false -> {
                            Util().showSnackbar(binding.root, activity.getString(R.string.device_is_offline))
                        }
                    }
                }

                binding.cView.setOnLongClickListener {
                    // In a search list the long press does nothing, yet it is still consumed by
                    // the `true` returned below.
                    when (isFromSearch){
                        true -> {

                        }
                        false -> {
                            // The long press always selects the row, even if it is already ticked,
                            // and then turns select mode on, so later taps toggle rows instead of
                            // opening them.
                            YoYo.with(Techniques.FlipInY).repeat(0).duration(750)
                                .playOn(binding.ivLogo)

                            when (val logo1 = binding.ivLogo.background) {
                                is GradientDrawable -> {
                                    logo1.setColor(
                                        activity.getColor(R.color.main_color)
                                    )
                                }
                            }

                            binding.txtFromPreview.text = "✓"
                            binding.cView.background =
                                activity.getDrawable(R.drawable.ic_selected)
                            groupList.add(
                                (IdWithPosition(
                                    position,
                                    data.messageId.toString()
                                ))
                            )
                            mailSelection.mailSelected(
                                position,
                                data.messageId.toString(),
                                groupList
                            )
                            MyApp.isSelectAllMode = true
                        }
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return@setOnLongClickListener true
                }

                binding.btnStar.setOnClickListener {
                   // On the starred page every shown mail counts as starred, so a tap only asks
                   // for removal.
                   if (fragmentTag == "fragStarred") {
                       mStar.remove(data.messageId)
                   }
                    else{
                        // starredPositions reflects the last bound state, including the pending
                        // overrides from MyApp, so the button flips the star that is shown.
                        if (starredPositions.contains(position)) {
                            mStar.remove(data.messageId)
                        } else {
                            mStar.move(data.messageId)
                        }
                    }
                }

            }

            is LoaderViewData -> {
                Log.e("TAG", "onLoadMore3: No more data $position")
                // The bar is hidden only when this row sits at `list.size` while loading has
                // stopped; otherwise it stays visible.
                viewData.pBinding.progressBar.visibility =
                    if (position == list.size && !isLoading) View.GONE else View.VISIBLE
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    fun markAll(allSelect: Boolean) {
        // Throws if no mail row has been bound yet, because the holder comes from
        // `MyApp.tempHolder`.
        val holder = MyApp.tempHolder!!
        val binding = holder.binding
        // Every index is added to (after the rows selected before are cleared) or removed from
        // groupList, and the listener is notified once per index. The flip plays on the single
        // holder from MyApp.tempHolder; then every row is redrawn with its tick and colour.
        when (allSelect) {
            true -> {
                groupList.clear()
                // For 3 mails, `groupList` ends with 3 entries, and `mailSelected` is called three
                // times, seeing 1, 2 and then 3 entries.
                list.indices.forEach { id ->
                    YoYo.with(Techniques.FlipInY).repeat(0).duration(750)
                        .playOn(binding.ivLogo)

                    when (val logo1 = binding.ivLogo.background) {
                        is GradientDrawable -> {
                            logo1.setColor(
                                activity.getColor(R.color.main_color)
                            )
                        }
                    }

                    binding.txtFromPreview.text = "✓"
                    groupList.add(
                        (IdWithPosition(
                            id,
                            list[id].messageId.toString()
                        ))
                    )
                    mailSelection.mailSelected(
                        id,
                        list[id].messageId.toString(),
                        groupList
                    )
                }
                MyApp.isSelectAllMode = true
            }
            false -> {
                // Each index is removed with an entry built from the same index and id, so a row
                // selected by tap or long press at that index drops out too.
                list.indices.forEach { id ->
                    YoYo.with(Techniques.FlipInY).repeat(0).duration(750)
                        .playOn(binding.ivLogo)
                    when (val logo = binding.ivLogo.background) {
                        is GradientDrawable -> {
                            logo.setColor(Util().getColorForLetter(list[id].from!!.substring(0,1).uppercase(
                                Locale.ENGLISH).first()))
                        }
                    }
                    binding.txtFromPreview.text = list[id].from!!.substring(0,1).uppercase(Locale.ENGLISH)
                    groupList.remove(
                        (IdWithPosition(
                            id,
                            list[id].messageId.toString()
                        ))
                    )
                    mailSelection.mailSelected(
                        id,
                        list[id].messageId.toString(),
                        groupList
                    )
                }
                MyApp.isSelectAllMode = false
            }
        }
        // Only the single stored holder was changed directly, so every row is redrawn to show the
        // new ticks and colours.
        notifyDataSetChanged()
    }

    //Retrieve simple data from time-stamp
    private fun timestampToDate(timeStamp: Long): String {
        // The time is shown as the day then the short month name; the date follows the device's
        // time zone, so one instant can show a different day on another device.
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = timeStamp
        return DateFormat.format("dd MMM", calendar).toString()
    }

    //Sender name without the "<address>" part; unchanged if there is none
    private fun getOnlyText(content: String): String {
        var text = content
        try {
            // With no '<', `indexOf` gives -1 and `substring(0, -1)` throws, so the catch keeps
            // the whole untrimmed text. For "Support Team <box>" the result is "Support Team", and
            // for text starting with '<' it is empty.
            val index = text.indexOf('<')
            text = text.substring(0, index)
            text = text.trim()
        } catch (e: Exception) {
            Log.e("TAG", "getOnlyText: ${e.message}")
        }
        return text
    }

    //Index of the message with the given id, or -1
    fun knowId(id: String): Int {
        // It searches the shown rows, so while a search is active the index is a position in the
        // filtered list, not in the page's list.
        return list.indexOfFirst { id == it.messageId }
    }

    // Takes the shown row's mail out of the page's mails and, while the search filters, out of the
    // shown rows
    fun removeAt(index: Int): Message {
        val message = list[index]
        messageList.remove(message)
        // After an empty query the two are the same object, so the removal above already covers
        // it. Skipping `minus` keeps `messageListFiltered` pointing at `messageList`, whereas
        // `minus` would make a detached copy.
        if (messageListFiltered !== messageList) messageListFiltered = messageListFiltered?.minus(message)
        return message
    }

    // Redraws the row of the message whose star was just changed
    fun changeStarred(messageId: String) {
        // If the id is not shown, `knowId` returns -1, and that value is passed on unchanged.
        notifyItemChanged(knowId(messageId))
    }

    // Search filter callback
    fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                // The trim drops spaces and control characters at both ends, so " Invoice "
                // becomes "invoice", which matches a subject such as "Your Invoice".
                val query = charSequence.toString().trim { it <= ' ' }.lowercase(Locale.getDefault())
                // An empty query gives back the page's own list, so all its mails show again.
                val filtered = if (query.isEmpty()) {
                    messageList
                } else {
                    // A non-empty query needs each message's from, subject and snippet to be
                    // non-null, otherwise it throws.
                    messageList.filter { dataList ->
                        dataList.from!!.lowercase(Locale.getDefault()).contains(query) ||
                                dataList.subject!!.lowercase(Locale.getDefault()).contains(query) ||
                                dataList.snippet!!.lowercase(Locale.getDefault()).contains(query) ||
                                timestampToDate(dataList.timestamp).lowercase(Locale.getDefault()).contains(query)
                    }

                }
                val filterResults = FilterResults()
                // This work runs off the main thread, and the list is only handed over here, not
                // shown; `publishResults` does the switch.
                filterResults.values = filtered

                return filterResults
            }

            override fun publishResults(constraint: CharSequence, filterResults: FilterResults) {
                // Set only here, on the main thread: the rows read it through list.
                messageListFiltered = filterResults.values as List<Message>?
                notifyDataSetChanged()
            }

        }
    }

}
