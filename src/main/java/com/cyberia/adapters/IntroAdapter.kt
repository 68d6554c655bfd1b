/*
 * Shows the intro screens in a RecyclerView, one IntroViewBinding page per IntroModel, and each
 * page only displays the model's img drawable.
 */
package com.cyberia.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyberia.IntroModel
import com.cyberia.databinding.IntroViewBinding
import com.cyberia.ui.activities.IntroActivity

import java.util.ArrayList

class IntroAdapter(private val activity: IntroActivity, private val list: ArrayList<IntroModel>) : RecyclerView.Adapter<IntroAdapter.ViewData>() {


    class ViewData(val binding: IntroViewBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewData {

        /**
         * Inflates from the activity and leaves attaching to the RecyclerView, as the adapter
         * contract requires.
         */
        val binding = IntroViewBinding.inflate(LayoutInflater.from(activity), parent, false)
        return ViewData(binding)

    }

    override fun getItemCount(): Int {

        // The count reads the held list directly, so later changes to it need a notify call before
        // they show.
        return list.size
    }

    override fun onBindViewHolder(holder: ViewData, position: Int) {

        with(holder.binding) {

            val model = list[position]
            ivView.setImageResource(model.img)
        }


    }


}
