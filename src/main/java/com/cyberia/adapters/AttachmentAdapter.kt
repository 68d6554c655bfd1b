/*
 * Lists the attachments chosen in ComposeActivity, picking a type icon from each file name and
 * showing an image preview only for image files. The cancel button removes the entry from the list
 * that was passed in and redraws every row.
 */
package com.cyberia.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyberia.R
import com.cyberia.databinding.AttachmentViewBinding
import com.cyberia.models.AttachmentModel
import com.cyberia.ui.activities.ComposeActivity

/**
 * The list is the same MutableList object the caller supplied, so removals made here are visible
 * to the caller.
 */
class AttachmentAdapter(
    private val activity: ComposeActivity,
    private val list: MutableList<AttachmentModel>
) :
    RecyclerView.Adapter<AttachmentAdapter.ViewData>() {

    class ViewData(val binding: AttachmentViewBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewData {
        val binding = AttachmentViewBinding.inflate(LayoutInflater.from(activity), parent, false)

        return ViewData(binding)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewData, position: Int) {
        val binding = holder.binding
        val model = list[position]
        // The test checks whether the extension text appears anywhere in the name and is
        // case-sensitive. For example, "photo.PNG" gets the default icon, and "a.jpg.pdf" is
        // treated as an image because the image test comes first.
        if (model.name.contains(".png") || model.name.contains(".jpg") || model.name.contains(".jpeg")) {
            binding.ivAttachmentType.setImageResource(R.drawable.ic_attachment_image)
            binding.ivImageAttachment.visibility = View.VISIBLE
        } else if (model.name.contains(".mp3") || model.name.contains(".wav")) {
            binding.ivAttachmentType.setImageResource(R.drawable.ic_attachment_audio)
            binding.ivImageAttachment.visibility = View.GONE
        } else if (model.name.contains(".mp4") || model.name.contains(".mov") || model.name.contains(
                ".wmv"
            ) || model.name.contains(".avi") || model.name.contains(".webm")
        ) {
            binding.ivAttachmentType.setImageResource(R.drawable.ic_attachment_video)
            binding.ivImageAttachment.visibility = View.GONE
        } else if (model.name.contains(".pdf")) {
            binding.ivAttachmentType.setImageResource(R.drawable.ic_attachment_pdf)
            binding.ivImageAttachment.visibility = View.GONE
        } else {
            binding.ivAttachmentType.setImageResource(R.drawable.ic_attachment_default)
            binding.ivImageAttachment.visibility = View.GONE
        }

        // The URI is set on every row, even though the preview view is hidden for all non-image
        // types.
        binding.ivImageAttachment.setImageURI(model.uri)
        binding.tvAttachmentName.text = model.name
        binding.tvAttachmentSize.text = model.size

        // The entry is removed at the position captured when this row was bound.
        // notifyDataSetChanged() then rebinds all rows, so every remaining row gets a fresh
        // listener.
        binding.ivCancel.setOnClickListener {
            list.removeAt(position)
            notifyDataSetChanged()
        }
    }
}
