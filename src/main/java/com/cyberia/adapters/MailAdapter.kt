/*
 * Lists account names in a RecyclerView, with each entry's toString shown in tvMail. Tapping an
 * entry's imageView3 stores that text under the "accountName" key in SharePref and then opens
 * InboxActivity.
 */
package com.cyberia.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.cyberia.databinding.MailViewBinding
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.utils.SharePref

/**
 * The list is untyped (List<*>), so any element is accepted, and only its toString reaches the
 * screen and the stored preference.
 */
class MailAdapter(private val activity: FragmentActivity, private val list: List<*>) : RecyclerView.Adapter<MailAdapter.ViewData>() {


    class ViewData(val binding: MailViewBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewData {

        val binding = MailViewBinding.inflate(LayoutInflater.from(activity), parent, false)
        return ViewData(binding)

    }

    override fun getItemCount(): Int {

        return list.size
    }

    override fun onBindViewHolder(holder: ViewData, position: Int) {

        with(holder.binding) {

            val model = list[position]
            tvMail.text = model.toString()

            imageView3.setOnClickListener {
                // The name is saved before startActivity is called, so the stored value is in
                // place when the launch is requested.
                SharePref.saveString(activity, "accountName", model.toString())
                activity.startActivity(
                    Intent(
                        activity,
                        InboxActivity::class.java
                    )
                )
            }
        }


    }


}
