/*
 * Shows the current mail account on an account page. It reads the saved account name, platform and
 * account list from SharePref, picks a platform logo, lists the accounts through
 * AllAccountMailAdapter, and fetches the Gmail profile on a background coroutine to show the
 * message total. The credential is built from the context saved in onAttach, so attachment must
 * come before initUI runs from onCreateView. The fragment is passed to the adapter as its
 * ViewPagerInteraction, so changePage swaps the covers in InboxActivity and moves its pager.
 */
package com.cyberia.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.adapters.AllAccountMailAdapter
import com.cyberia.databinding.FragmentAccountBinding
import com.cyberia.interfaces.ViewPagerInteraction
import com.cyberia.ui.activities.AddAccountActivity
import com.cyberia.ui.activities.InboxActivity
import com.cyberia.utils.MAIL_LIST
import com.cyberia.utils.SharePref
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.gmail.Gmail
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountFragment : Fragment(), ViewPagerInteraction {
    /**
     * Inflated from the fragment's own layoutInflater on first access, so every later onCreateView
     * returns this same root view.
     */
    private val binding: FragmentAccountBinding by lazy {
        FragmentAccountBinding.inflate(layoutInflater)
    }
    private var accountName:String = ""

    private var mCredential: GoogleAccountCredential? = null
    private var mService: Gmail? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        initUI()
        return binding.root
    }

    private var attachedContext: Context? = null

    /**
     * Save the attached context. It is used for the Gmail credential and for switching pages in [InboxActivity].
     * */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
    }

    private fun initUI() {
        val savedAccountName = SharePref.readString(requireActivity(),"accountName","")
        // The platform defaults to "Google" when nothing is stored; any stored value other than
        // "Google" or "Outlook" falls to the Yahoo logo.
        val platform = SharePref.readString(requireActivity(),"PLATFORM","Google")
        if(platform=="Google"){
            binding.ivMailLogo.setImageResource(R.drawable.ic_google_logo)
        }else if(platform=="Outlook"){
            binding.ivMailLogo.setImageResource(R.drawable.ic_outlook)
        }else{
            binding.ivMailLogo.setImageResource(R.drawable.ic_yahoo)
        }
        binding.tvName.text  = savedAccountName
        // The profile fetch starts before the account list is built and finishes on its own
        // thread, so the list does not wait for it.
        fetchMessage(savedAccountName)

       val mailList = SharePref.readString(requireActivity(), MAIL_LIST,"")
        // Parsed into a raw MutableList with no element type, so the adapter receives Gson's
        // generic element values, not a model class; the adapter is set only when parsing yields a
        // non-null list.
        val model = Gson().fromJson(mailList,MutableList::class.java)
        if(model!=null){
            binding.rvView.adapter = AllAccountMailAdapter(requireActivity(),model,this)
        }
        binding.btnAddAccount.setOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(),AddAccountActivity::class.java))
        }
    }

    private fun fetchMessage(mail:String){
        // The blocking Gmail request runs on the IO dispatcher; any exception, such as a network
        // or authorization failure, is caught and only logged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // OAuth2 credential over the app's SCOPES with exponential back-off, bound to the
                // saved account name, which is also passed to getProfile as the user id.
                val credential = GoogleAccountCredential.usingOAuth2(
                    attachedContext,
                    MyApp.SCOPES.toMutableList()
                )
                    .setBackOff(ExponentialBackOff())
                credential!!.selectedAccountName = mail

                val httpTransport = AndroidHttp.newCompatibleTransport()
                val jsonFactory = JacksonFactory.getDefaultInstance()

                // Create Gmail API service instance
                val service = Gmail.Builder(
                    httpTransport,
                    jsonFactory,
                    credential
                )
                    .setApplicationName(getString(R.string.app_name))
                    .build()

                // User's profile information, such as username and email address.
                val userProfile = service!!.users().getProfile(mail).execute()
                val emailAddress = userProfile.emailAddress
                val messagesTotal = userProfile.messagesTotal
                val threadsTotal = userProfile.getThreadsTotal()
                Log.e("TAG", "fetchMessage: $threadsTotal", )
                // Views may only be changed on the main thread, so the total is posted there.
                withContext(Dispatchers.Main){
                    binding. textView12.text = messagesTotal.toString()
                }


                // Print user profile information
                Log.e("TAG", "User Email Address: $emailAddress")
                Log.e("TAG", "Total Messages: $messagesTotal")
                Log.e("TAG", "Total Threads: $threadsTotal")
            } catch (e: Exception) {
                Log.e("TAG", "Error getting user profile: ${e.message}")
            }
        }
    }

    override fun changePage(position: Int) {
        // Requires the host to be InboxActivity; any other host makes this cast throw
        // ClassCastException.
        val nav = attachedContext as InboxActivity
        val vp2 = nav.findViewById<ViewPager2>(R.id.fragmentContainer)!!
        val cover = nav.findViewById<ConstraintLayout>(R.id.cvAccount)!!
        val coverSelectAll = nav.findViewById<ConstraintLayout>(R.id.cvSelectAll)!!
        val coverSearch = nav.findViewById<ConstraintLayout>(R.id.cvSearch)!!
        // Hides the account and select-all covers and shows the search cover before switching
        // pages.
        cover.visibility = View.GONE
        coverSelectAll.visibility = View.GONE
        coverSearch.visibility = View.VISIBLE
        // Jumps without smooth scrolling, and only when the pager is not already on that page.
        if (vp2.currentItem != position) {
            vp2.setCurrentItem(position, false)
        }
    }
}
