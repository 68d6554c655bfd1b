/*
 * Holds the list, adapter and paging flags that the folder pages and their helpers share, plus the
 * code those pages run alike. saveFolderIds and showPages register observers on the view
 * lifecycle. The fetch methods in the subclasses only start requests, and pages are merged into
 * the list in the showPages observer. isFetching is cleared whenever a page arrives, needMore
 * comes from the last page's size, and fromRefresh with clear picks where new rows go. swipeRight
 * reads outlookInboxList by adapter position, so the list and the adapter must stay in the same
 * order.
 */
package com.cyberia.msoft.fragments

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyberia.R
import com.cyberia.msoft.adapter.OutlookMessageAdapter
import com.cyberia.msoft.models.MicrosoftMessage
import com.cyberia.msoft.models.Value
import com.cyberia.msoft.viewmodel.MSViewModel
import com.cyberia.utils.SharePref

/**
 * What the Outlook inbox, unread and spam pages share: the list and paging state their helpers
 * read, the merge of each page of 10 into the list, the saved Archive and Junk Email folder ids,
 * and the right swipe.
 */
abstract class OutlookFolderFragment : Fragment() {
    /**
     * Scoped to this fragment by viewModels(), so it outlives view re-creation and keeps the
     * folders and message LiveData that the observers below read.
     */
    internal val viewModel: MSViewModel by viewModels()
    internal lateinit var mAdapter: OutlookMessageAdapter
    /**
     * Handed to the adapter by the subclasses and changed in place; each change here has to be
     * followed by a notify call on mAdapter.
     */
    internal val outlookInboxList = ArrayList<Value>()
    /**
     * True while a page request is outstanding; showPages clears it on every delivered response,
     * empty or not.
     */
    internal var isFetching = false
    /**
     * True when the last non-empty page held at least 10 messages; an empty page leaves it
     * unchanged.
     */
    internal var needMore = false
    /**
     * clear together with fromRefresh empties the list before merging; fromRefresh alone puts new
     * rows on top; with fromRefresh false, rows are appended at the end.
     */
    internal var clear = false
    var fromRefresh = false

    /** Whether the page's list was set up: the lazy binding keeps it when the page is shown again. */
    protected val listSetUp get() = ::mAdapter.isInitialized

    /** Saves the folder ids that archiveOutlookMessage and spamOutlookMessage read. */
    protected fun saveFolderIds(context: Context) {
        // Each folders update writes the ids again; only exact display names match, and if two
        // folders share a name, the later one in the list is saved.
        viewModel.folders.observe(viewLifecycleOwner) { folders ->
            folders.value.forEach {
                if (it.displayName == "Archive") {
                    SharePref.saveString(context, "ARCHIVE_PARENT_FOLDER_ID", it.id)
                }
                if (it.displayName == "Junk Email") {
                    SharePref.saveString(context, "SPAM_PARENT_FOLDER_ID", it.id)
                }
            }
        }
    }

    /**
     * Registered once per view: each page is merged into outlookInboxList, new rows on top after a
     * refresh, otherwise at the end; an empty first page shows the empty state.
     */
    protected fun showPages(
        pages: LiveData<MicrosoftMessage>, rvView: RecyclerView, ivNoData: View, refresh: SwipeRefreshLayout
    ) {
        // Tied to viewLifecycleOwner, the observer is dropped with the view, and LiveData hands
        // its last response to a new observer, so a page shown again merges that response again;
        // the id check below stops duplicates.
        pages.observe(viewLifecycleOwner) { response ->
            isFetching = false
            if (response.value.isNotEmpty()) {
                // Example: a page of 10 sets needMore true; a page of 7 sets it false and, further
                // down, switches loading off.
                needMore = response.value.size >= 10
                if (clear && fromRefresh) {
                    outlookInboxList.clear()
                    mAdapter.setLoading(false)
                }
                // Insert index for refresh rows. Example: a page A, B, C with B already listed
                // puts A at 0 and C at 1, keeping the page's order above the old rows.
                var top = 0
                for (message in response.value) {
                    // Messages already listed by id are skipped, so a page delivered twice or
                    // overlapping earlier rows adds nothing.
                    if (outlookInboxList.any { it.id == message.id }) {
                        continue
                    }
                    if (fromRefresh && !clear) {
                        // New rows go on top in the page's own order, newest first
                        outlookInboxList.add(top, message)
                        mAdapter.notifyItemInserted(top++)
                        rvView.scrollToPosition(0)
                    } else {
                        outlookInboxList.add(message)
                    }
                }
                // This full change notice follows the per-row insert notices as well, so every
                // bound row is rebuilt after any merge.
                mAdapter.notifyDataSetChanged()
                if (!needMore) {
                    mAdapter.setLoading(false)
                }
                rvView.visibility = View.VISIBLE
                ivNoData.visibility = View.GONE
            } else {
                // An empty page keeps the existing rows; the empty state shows only when the list
                // holds nothing.
                mAdapter.setLoading(false)
                if (outlookInboxList.isEmpty()) {
                    rvView.visibility = View.GONE
                    ivNoData.visibility = View.VISIBLE
                }
            }
            // The pull-to-refresh spinner is stopped whatever the page held.
            if (refresh.isRefreshing) {
                refresh.isRefreshing = false
            }
        }
    }

    /** A right swipe hands the row's message to onSwiped; the loader row cannot be swiped. */
    protected fun swipeRight(context: Context, rvView: RecyclerView, onSwiped: (Int, Value) -> Unit) {
        // Drag is off (0) and only rightward swipes are enabled for message rows.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            private val deleteBackground = ColorDrawable(Color.RED)
            private val deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete)

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Zero flags for the loader row mean it can neither be swiped nor dragged; every
                // message row gets the flags given to the constructor.
                return if (viewHolder is OutlookMessageAdapter.LoaderViewData) 0
                else super.getMovementFlags(recyclerView, viewHolder)
            }

            override fun onMove(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Indexes outlookInboxList by adapter position, so the list must match the adapter
                // row for row; the row is not removed here, and onSwiped decides what happens.
                onSwiped(direction, outlookInboxList[viewHolder.adapterPosition])
            }

            override fun onChildDraw(
                c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
            ) {
                // super applies the swipe offset to the row; the red area and the icon are then
                // drawn in the strip the row uncovers.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                // Nothing is drawn at rest or for leftward offsets (dX <= 0).
                if (viewHolder is OutlookMessageAdapter.LoaderViewData || dX <= 0) return
                val itemView = viewHolder.itemView
                // Red background behind the row and a white delete icon, 35% of the row height.
                deleteBackground.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt() + 20, itemView.bottom)
                // Example: a 200 px swipe paints red from the row's left edge to 220 px past it.
                deleteBackground.draw(c)
                // If the drawable could not be loaded, only the red background is drawn.
                deleteIcon?.apply {
                    // Example: a 120 px row gives a 42 px icon, placed 39 px below the row top and
                    // 25 px in from the left.
                    val iconSize = (itemView.height * 0.35).toInt()
                    val top = itemView.top + (itemView.height - iconSize) / 2
                    setBounds(itemView.left + 25, top, itemView.left + 25 + iconSize, top + iconSize)
                    // The SRC_IN tint recolours the icon's opaque pixels white and keeps its
                    // shape.
                    setTint(ContextCompat.getColor(context, R.color.white))
                    setTintMode(PorterDuff.Mode.SRC_IN)
                    draw(c)
                }
            }
        }).attachToRecyclerView(rvView)
    }
}
