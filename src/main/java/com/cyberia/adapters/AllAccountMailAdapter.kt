/*
 * Shows one card per mail account, using each list element only through its toString() text, which
 * serves as both the account name and the hint for which provider it is. Binding picks a provider
 * logo from that text and starts a background Gmail profile request that fills in the card's total
 * message count. A tap stores the provider in SharePref under "PLATFORM" and the account under
 * "accountName". For the account already stored there, the tap only moves the ViewPagerInteraction
 * to a page; for any other account, it resets MyApp state and opens InboxActivity.
 */
package com.cyberia.adapters

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.databinding.MailViewInFragmentBinding
import com.cyberia.interfaces.ViewPagerInteraction
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.utils.SharePref
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.util.ExponentialBackOff
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.gmail.Gmail
import com.google.api.services.gmail.model.Profile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The list has element type List<*>, so nothing is assumed about its items beyond toString(),
 * which is called again each time it is needed.
 */
class AllAccountMailAdapter(
    private val activity: FragmentActivity,
    private val list: List<*>,
    private val viewPagerInteraction: ViewPagerInteraction
) :
    RecyclerView.Adapter<AllAccountMailAdapter.ViewData>() {

    class ViewData(val binding: MailViewInFragmentBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewData {
        val binding =
            MailViewInFragmentBinding.inflate(LayoutInflater.from(activity), parent, false)

        return ViewData(binding)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewData, @SuppressLint("RecyclerView") position: Int) {
        val binding = holder.binding
        val model = list[position]
        // The "gmail" check runs first, so text containing both "gmail" and "outlook" gets the
        // Google logo. "yahoo" is only tested when neither of the first two words matches, and if
        // none match, no logo is set here.
        when {
            model.toString().lowercase().contains("gmail") -> {
                binding.ivMailLogo.setImageResource(R.drawable.ic_google_logo)
            }

            model.toString().lowercase().contains("outlook") -> {
                binding.ivMailLogo.setImageResource(R.drawable.ic_outlook)
            }

            else -> {
                if (model.toString().lowercase().contains("yahoo")) {
                    binding.ivMailLogo.setImageResource(R.drawable.ic_yahoo)
                } else if (model.toString().lowercase().contains("gmail") && model.toString()
                        .lowercase().contains("outlook")
                ) {
                    binding.ivMailLogo.setImageResource(R.drawable.ic_office)
                }
            }
        }

        // Every bind, including a rebind of a recycled holder, starts a new profile request for
        // this row's account.
        fetchMessage(model.toString(),binding.tvTotalMail)
        binding.tvName.text = model.toString()

        binding.cvMail.setOnClickListener {
            if (model.toString().lowercase().contains("gmail")) {
                SharePref.saveString(activity, "PLATFORM", "Google")
            } else if (model.toString().lowercase().contains("outlook")) {
                SharePref.saveString(activity, "PLATFORM", "Outlook")
            } else {
                SharePref.saveString(activity, "PLATFORM", "Yahoo")
            }
            val readString = SharePref.readString(activity, "PLATFORM", "Google")
            // A tap on the account that is already active only switches the pager, using a fixed
            // page index per provider: 0, 11 or 19.
            if (model.toString() == SharePref.readString(activity, "accountName", "")) {
                if (readString == "Google") {
                    SharePref.saveString(activity, "PLATFORM", "Google")
                    viewPagerInteraction.changePage(0)
                } else if (readString == "Outlook") {
                    SharePref.saveString(activity, "PLATFORM", "Outlook")
                    viewPagerInteraction.changePage(11)
                } else {
                    SharePref.saveString(activity, "PLATFORM", "Yahoo")
                    viewPagerInteraction.changePage(19)
                }
            } else {
                // A tap on a different account first stores it as the active account, so a later
                // tap on the same card takes the page-switch branch above.
                SharePref.saveString(activity, "accountName", model.toString())
                Log.e("TAG", "onBindViewHolder: $readString")
                // For Google, every cached folder list in MyApp is cleared before InboxActivity
                // starts, so no messages from the previous account remain in them. Outlook instead
                // raises isNewoutlookAccount, and Yahoo only changes the label.
                if (readString == "Google") {
                    MyApp.label = "inbox"
                    MyApp.inboxList.clear()
                    MyApp.unreadList.clear()
                    MyApp.attachmentList.clear()
                    MyApp.flaggedList.clear()
                    MyApp.draftsList.clear()
                    MyApp.sentList.clear()
                    MyApp.allMailList.clear()
                    MyApp.trashList.clear()
                    MyApp.spamList.clear()
                    MyApp.starredList.clear()
                    SharePref.saveString(activity, "PLATFORM", "Google")
                } else if (readString == "Outlook") {
                    MyApp.label = "outlookInbox"
                    MyApp.isNewoutlookAccount = true
                    SharePref.saveString(activity, "PLATFORM", "Outlook")
                } else {

                    MyApp.label = "yahooInbox"
                    SharePref.saveString(activity, "PLATFORM", "Yahoo")

                }

                activity.startActivity(Intent(activity, InboxActivity::class.java))


            }

        }
    }

    /**
     * Runs on Dispatchers.IO because execute() is a blocking network call. The account text is
     * used both as the credential's selected account and as the Gmail userId. Only messagesTotal
     * reaches the UI; the address and thread count are just logged.
     */
    private fun fetchMessage(mail:String,tvTotalMail:TextView) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val credential =
                    GoogleAccountCredential.usingOAuth2(activity, MyApp.SCOPES.toMutableList())
                        .setBackOff(ExponentialBackOff())
                credential.selectedAccountName = mail

                val gmail = Gmail.Builder(
                    AndroidHttp.newCompatibleTransport(),
                    JacksonFactory.getDefaultInstance(),
                    credential
                )
                    .setApplicationName(activity.getString(R.string.app_name))
                    .build()

                val profile: Profile = gmail.users().getProfile(mail).execute()
                val emailAddress = profile.emailAddress
                val totalMessages = profile.messagesTotal
                val totalThreads = profile.threadsTotal
                Log.e("TAG", "fetchMessage: $totalThreads")
                // The TextView may only be changed on the main thread, so the count is posted back
                // through Dispatchers.Main.
                withContext(Dispatchers.Main) {
                    tvTotalMail.text = totalMessages.toString()
                }

                Log.e("TAG", "User Email Address: $emailAddress")
                Log.e("TAG", "Total Messages: $totalMessages")
                Log.e("TAG", "Total Threads: $totalThreads")

            } catch (e: Exception) {
                Log.e("TAG", "Error getting user profile: ${e.message}")
            }
        }
    }
}
