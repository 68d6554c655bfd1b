package com.cyberia.ui.activities

import android.os.Bundle
import android.view.View
import androidx.core.view.GravityCompat
import com.cyberia.BaseActivity
import com.cyberia.MyApp
import com.cyberia.databinding.ActivityInboxBinding
import com.cyberia.models.IdWithPosition
import dagger.hilt.android.AndroidEntryPoint

/**
 * The inbox screen: hosts the mail pages of the saved platform, the drawer, the top bars and the
 * selection bar that the list pages drive through changeLayout.
 */
@AndroidEntryPoint(BaseActivity::class)
class InboxActivity : Hilt_InboxActivity() {
    lateinit var binding: ActivityInboxBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInboxBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnMenu.setOnClickListener { binding.drawerView.openDrawer(GravityCompat.START) }
        binding.btnAccMenu.setOnClickListener { binding.drawerView.openDrawer(GravityCompat.START) }
        binding.ivBack.setOnClickListener { leaveSelection() }
        leaveSelection()
    }

    /**
     * Called by every list page on each select and deselect with the adapter's selected rows;
     * an empty list leaves selection mode.
     */
    fun changeLayout(list: ArrayList<IdWithPosition>, position: Int) {
        if (list.isEmpty()) {
            leaveSelection()
            return
        }
        binding.cvSelectAll.visibility = View.VISIBLE
        binding.cvSearch.visibility = View.GONE
        binding.cvBottomLayouts.visibility = View.VISIBLE
        binding.tvTotalMail.text = list.size.toString()
    }

    private fun leaveSelection() {
        MyApp.isSelectAllMode = false
        binding.cvSelectAll.visibility = View.GONE
        binding.cvBottomLayouts.visibility = View.GONE
        binding.cvSearch.visibility = View.VISIBLE
    }
}
