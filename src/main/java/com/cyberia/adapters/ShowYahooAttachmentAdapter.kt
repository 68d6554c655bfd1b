/*
 * Shows a list of Yahoo attachments as rows, each with an icon picked from its file name, the name
 * itself and the raw size. Tapping a row's ivCancel view passes that row's file name and position
 * to checkPermissions. From there, downloadAttachmentDataAsFile reads the bytes of
 * `list[position]` on an IO coroutine and writes them to the public Downloads directory. The
 * adapter's `activity` is used to inflate rows, show toasts and reach the notification service.
 */
package com.cyberia.adapters

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyberia.R
import com.cyberia.databinding.ShowAttachmentViewBinding
import com.cyberia.ui.activities.EmailActivity
import com.cyberia.yahoo.model.YahooAttachment
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShowYahooAttachmentAdapter(
    val activity: EmailActivity,
    private val messageId: String,
    private val list: ArrayList<YahooAttachment>
) : RecyclerView.Adapter<ShowYahooAttachmentAdapter.ViewData>() {

    /**
     * Holds the generated binding, so bind code reaches row views without findViewById.
     */
    class ViewData(val binding: ShowAttachmentViewBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewData {
        /**
         * attachToParent is false because RecyclerView attaches the row itself.
         */
        val binding = ShowAttachmentViewBinding.inflate(
            LayoutInflater.from(activity), parent, false
        )
        return ViewData(binding)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * The icon is chosen by case-sensitive substring checks, tried in order: image, audio, video,
     * pdf, then default. For "notes.pdf" the first three groups fail, so the pdf icon is used.
     * "PHOTO.PNG" matches none of them and gets the default icon. The image checks have no leading
     * dot, so "jpgs.txt" counts as an image. Every branch hides ivImageAttachment.
     */
    override fun onBindViewHolder(holder: ViewData, position: Int) {
        holder.binding.apply {
            val attachmentList = list[position]

            // Set attachment image based on type
            if (attachmentList.fileName.contains("png") ||
                attachmentList.fileName.contains("jpg") ||
                attachmentList.fileName.contains("jpeg")) {
                ivAttachmentType.setImageResource(R.drawable.ic_attachment_image)

                ivImageAttachment.visibility=View.GONE
            } else if (attachmentList.fileName.contains(".mp3") ||
                attachmentList.fileName.contains(".wav")) {
                ivAttachmentType.setImageResource(R.drawable.ic_attachment_audio)

                ivImageAttachment.visibility=View.GONE
            } else if (attachmentList.fileName.contains(".mp4") ||
                attachmentList.fileName.contains(".mov") ||
                attachmentList.fileName.contains(".wmv") ||
                attachmentList.fileName.contains(".avi") ||
                attachmentList.fileName.contains(".webm")) {
                ivAttachmentType.setImageResource(R.drawable.ic_attachment_video)
                ivImageAttachment.visibility=View.GONE
            } else if (attachmentList.fileName.contains(".pdf")) {
                ivAttachmentType.setImageResource(R.drawable.ic_attachment_pdf)

                ivImageAttachment.visibility=View.GONE

            } else {
                ivAttachmentType.setImageResource(R.drawable.ic_attachment_default)

                ivImageAttachment.visibility=View.GONE
            }

            tvAttachmentName.text = attachmentList.fileName
            // Shows the size exactly as stored, with no unit or formatting.
            tvAttachmentSize.text = attachmentList.size.toString()

            // The position is the one captured when this row was bound. This catch only covers
            // exceptions thrown before the coroutine starts; failures inside the coroutine are
            // handled there.
            ivCancel.setOnClickListener {
                try {
                    checkPermissions(attachmentList.fileName,position)
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Reads everything left in the attachment's stream into one array in memory.
     */
    private fun readAttachmentContent(position: Int): ByteArray {
        val inputStream = list.get(position).inputStream.readBytes()
        return inputStream
    }

    private fun downloadAttachmentDataAsFile(
        filename: String,
        position: Int
    ) {
        // Reading and writing run off the main thread, and every Toast switches back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The part's stream is already decoded from its transfer encoding
                val bs = readAttachmentContent(position = position)

                // Save the attachment data to a file
                val downloadsDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                )

                // This strips every character outside letters, digits, space, dot, underscore and
                // hyphen, for example "my report(1).pdf" becomes "my report1.pdf". The local
                // shadows the parameter.
                val filename = filename.replace("[^a-zA-Z0-9 ._-]".toRegex(), "")
                // A random UUID prefix keeps a repeated download of the same name from overwriting
                // the earlier file, giving names like "<uuid>_my report1.pdf".
                val fileNameServe = UUID.randomUUID().toString() + "_" + filename

                val file = File(downloadsDir, fileNameServe)

                // `use` closes the stream even if write or flush throws, and control then jumps to
                // the catch blocks.
                FileOutputStream(file).use { outputStream ->
                    outputStream.write(bs)
                    outputStream.flush()
                }


                withContext(Dispatchers.Main){
                    // Show a confirmation message
                    Toast.makeText(
                        activity,
                        "Attachment download in $downloadsDir",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: IllegalArgumentException) {
                withContext(Dispatchers.Main){
                    Toast.makeText(activity, e.message.toString(), Toast.LENGTH_SHORT)
                        .show()
                }
                Log.e("TAG", "Base64 decoding error: ${e.message}")
                e.printStackTrace()
            } catch (e: Exception) {
                withContext(Dispatchers.Main){
                    Toast.makeText(activity, e.message.toString(), Toast.LENGTH_SHORT)
                        .show()
                }
                Log.e("TAG", "downloadAttachmentDataAsFile: ${e.message.toString()}")
                e.printStackTrace()
            }

        }
    }

    /**
     * Only forwards its arguments to the download; the method itself checks nothing.
     */
    private fun checkPermissions(fileName: String, position: Int) {

        downloadAttachmentDataAsFile(filename = fileName, position = position)

    }

    private fun showNotification(
        context: Context,
        filePath: String,
        title: String
    ) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            val uri = Uri.fromFile(File(filePath))
            setDataAndType(uri, "application/*")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(
            context,
            "default"
        )
            .setContentTitle(title)
            .setContentText("File downloaded")
            .setSmallIcon(R.drawable.ic_download)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()


        // Show the notification
        val manager = activity.getSystemService(
            NotificationManager::class.java
        ) as NotificationManager
        // Notification id 0 is fixed, so each new notification replaces the previous one instead
        // of stacking.
        manager.notify(0, notification)
    }

}
