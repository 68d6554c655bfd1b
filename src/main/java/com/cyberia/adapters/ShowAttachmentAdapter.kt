/*
 * Shows a list of email attachments, each row with an icon chosen from its file name, and saves an
 * attachment to the public Downloads folder when its row's ivCancel view is tapped. The tap
 * handler passes the row's position and attachId to downloadAttachmentDataAsFile. That method
 * starts a coroutine on the IO dispatcher which gets the Base64 bytes in one of two ways: if the
 * activity's platform is "Google" it fetches them through the Gmail API using messageId, and
 * otherwise it reads contentBytes stored on the list item. It then decodes the bytes, writes a new
 * file, and reports the result in a Toast on the main thread. showNotification builds a download
 * notification that opens a file path when tapped.
 */
package com.cyberia.adapters

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyberia.R
import com.cyberia.databinding.ShowAttachmentViewBinding
import com.cyberia.models.AttachmentValues
import com.cyberia.ui.activities.EmailActivity
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.MessagePartBody
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * activity supplies the platform string and acts as the context for the inflater, the toasts and
 * the notification service; mService must be non-null whenever platform is "Google", because the
 * download dereferences it with !!.
 */
class ShowAttachmentAdapter(
    val activity: EmailActivity, private val list: ArrayList<AttachmentValues>, private val mService: Gmail?, private val messageId: String, private val attachmentId: String
) : RecyclerView.Adapter<ShowAttachmentAdapter.ViewData>() {

    class ViewData(val binding: ShowAttachmentViewBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewData {
        val binding = ShowAttachmentViewBinding.inflate(LayoutInflater.from(activity), parent, false)
        return ViewData(binding)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewData, position: Int) {
        val binding = holder.binding
        val attachmentValues = list[position]

        // Branches are tested in order and matched with case-sensitive contains, so the first hit
        // wins. For example, "clip.mp4.png" gets the image icon, and "PHOTO.JPG" falls through to
        // the default icon. Every branch hides ivImageAttachment.
        when {
            attachmentValues.name.contains(".png") || attachmentValues.name.contains(".jpg") || attachmentValues.name.contains(".jpeg") -> {
                binding.ivAttachmentType.setImageResource(R.drawable.ic_attachment_image)
                binding.ivImageAttachment.visibility = View.GONE
            }

            attachmentValues.name.contains(".mp3") || attachmentValues.name.contains(".wav") -> {
                binding.ivAttachmentType.setImageResource(R.drawable.ic_attachment_audio)
                binding.ivImageAttachment.visibility = View.GONE
            }

            attachmentValues.name.contains(".mp4") || attachmentValues.name.contains(".mov") || attachmentValues.name.contains(".wmv") || attachmentValues.name.contains(
                    ".avi"
                ) || attachmentValues.name.contains(".webm") -> {
                binding.ivAttachmentType.setImageResource(R.drawable.ic_attachment_video)
                binding.ivImageAttachment.visibility = View.GONE
            }

            attachmentValues.name.contains(".pdf") -> {
                binding.ivAttachmentType.setImageResource(R.drawable.ic_attachment_pdf)
                binding.ivImageAttachment.visibility = View.GONE
            }

            else -> {
                binding.ivAttachmentType.setImageResource(R.drawable.ic_attachment_default)
                binding.ivImageAttachment.visibility = View.GONE
            }
        }

        binding.tvAttachmentName.text = attachmentValues.name
        binding.tvAttachmentSize.text = "unknown"

        // The tap handler keeps the position from bind time, which is later used to index list
        // inside the coroutine. "me" is the Gmail API alias for the signed-in user.
        binding.ivCancel.setOnClickListener{
            try {
                downloadAttachmentDataAsFile(null, "me", messageId, attachmentValues.attachId, activity, attachmentValues.name, position)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

    }


    private fun downloadAttachmentDataAsFile(
        gmailService: Gmail?, userId: String, messageId: String, attachmentId: String, context: Context, filename: String, position: Int
    ) {
        try {
            // Work inside launch runs on an IO thread, so every Toast here is wrapped in
            // withContext(Dispatchers.Main).
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // On "Google", execute() is a blocking network call, which is allowed here
                    // because this runs on the IO dispatcher; any other platform skips the API.
                    val attachment: MessagePartBody? = if (activity.platform == "Google")
                        mService!!.users().messages()
                            .attachments()
                            .get(userId, messageId, attachmentId)
                            .execute()
                    else
                        null


                    // For non-Google platforms the bytes come from the list item already in
                    // memory, so no network call is made.
                    val attachmentData = if (activity.platform == "Google")
                        null
                    else
                        list[position].attachment?.contentBytes


                    // If neither source yields data, or contentBytes is blank, the coroutine ends
                    // without writing a file or showing any message.
                    if ((attachment?.data != null) || (attachmentData != null && attachmentData.isNotBlank())) {
                        // Gmail delivers attachment data as URL-safe Base64, other providers as standard Base64
                        val fileData = if (activity.platform == "Google")
                            // Decoding happens outside the inner try, so an
                            // IllegalArgumentException from malformed Base64 reaches the outer
                            // catch that logs "Base64 decoding error".
                            Base64.decode(attachment?.data, Base64.URL_SAFE)
                        else
                            Base64.decode(attachmentData, Base64.DEFAULT)

                        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)


                        var outputFile: File


                        try {
                            // File(filename).name keeps only the last path segment, and the random
                            // UUID prefix keeps repeated downloads from overwriting each other.
                            // For example, "docs/report.pdf" becomes "<uuid>_report.pdf".
                            outputFile = File(path, "${UUID.randomUUID()}_${File(filename).name}")
                            FileOutputStream(outputFile).use { outputStream ->
                                outputStream.write(fileData)

                            }
                            // The message shows the Downloads directory, not the generated file
                            // name.
                            withContext(Dispatchers.Main) {
                                Toast.makeText(activity, "Attachment download in $path", Toast.LENGTH_SHORT).show()
                            }
                        } catch (Ex: IllegalArgumentException) {
                            withContext(Dispatchers.Main) {
                                Toast.makeText(activity, Ex.message.toString(), Toast.LENGTH_SHORT).show()
                            }

                            Log.e("TAG", "Base64 decoding error: ${Ex.message}")
                            Ex.printStackTrace()
                        } catch (Ex: Exception) {
                            withContext(Dispatchers.Main) {
                                Toast.makeText(activity, Ex.message.toString(), Toast.LENGTH_SHORT).show()
                            }
                            Log.e("TAG", "downloadAttachmentDataAsFile: ${Ex.message}")
                            Ex.printStackTrace()
                        }


                    }
                } catch (EX: IllegalArgumentException) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(activity, EX.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                    Log.e("TAG", "Base64 decoding error: ${EX.message}")
                    EX.printStackTrace()
                } catch (Ex: Exception) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(activity, Ex.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                    Log.e("TAG", "downloadAttachmentDataAsFile: ${Ex.message}")
                    Ex.printStackTrace()
                }
            }
        } catch (Ex: Exception) {
            Toast.makeText(activity, Ex.message.toString(), Toast.LENGTH_SHORT).show()
            Log.e("TAG", "downloadAttachmentDataAsFile: ${Ex.message}")
            Ex.printStackTrace()
        }
    }


    private fun showNotification(context: Context, filePath: String, title: String) {
        val contentUri = Uri.fromFile(File(filePath))
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(contentUri, "application/*")
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions. Request code 0
        // means calls with an equal intent share one PendingIntent.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        val notification =
            NotificationCompat.Builder(context, "default").setContentTitle(title).setContentText("File downloaded").setSmallIcon(R.drawable.ic_download)
                .setContentIntent(pendingIntent).setAutoCancel(true).build()

        val notificationManager = activity.getSystemService(NotificationManager::class.java) as NotificationManager
        // The fixed notification id 0 makes each new notification replace the previous one instead
        // of stacking.
        notificationManager.notify(0, notification)
    }

}
