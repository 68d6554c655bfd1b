/*
 * Fills a RecyclerView with one card per IntroModel, showing its image and title, and routes a tap
 * on a card by its exact title text. "Yahoo Mail" opens a bottom sheet that collects an email and
 * password and hands them to YahooClick. "Gmail" asks ChooseAccountInterface for account names.
 * Both Microsoft titles first show a non-cancelable loading dialog and then call MicrosoftClick,
 * while any other title only shows a coming-soon toast. The loading dialog is kept in a field so
 * that dismissDialog can close it later.
 */
package com.cyberia.adapters

import android.app.Dialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.cyberia.IntroModel
import com.cyberia.R
import com.cyberia.databinding.AddAccountBottomSheetDialogBinding
import com.cyberia.databinding.AddMailViewBinding
import com.cyberia.interfaces.ChooseAccountInterface
import com.cyberia.interfaces.MicrosoftClick
import com.cyberia.interfaces.YahooClick
import com.cyberia.ui.activities.AddAccountActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.ArrayList

class AddMailAdapter(
    private val activity: AddAccountActivity,
    private val list: ArrayList<IntroModel>,
    private val chooseAccount: ChooseAccountInterface,
    private val yClick: YahooClick,
    private val microsoftClick: MicrosoftClick
) : RecyclerView.Adapter<AddMailAdapter.ViewData>() {

    class ViewData(val binding: AddMailViewBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Holds only the latest loading dialog, since each progressDialog call overwrites it, so
     * dismissDialog reaches only that one.
     */
    lateinit var dialog: Dialog

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewData {
        val binding = AddMailViewBinding.inflate(LayoutInflater.from(activity), parent, false)
        return ViewData(binding)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewData, position: Int) {
        val binding = holder.binding
        val value = list[position]


        binding.ivMailLogo.setImageResource(value.img)
        binding.tvMail.text = value.title

        binding.cvView.setOnClickListener {
            // Titles must match exactly, so a title spelled any other way, such as "Office 365",
            // falls through to the coming-soon toast.
            when (value.title) {
                "Yahoo Mail" -> {
                    showPopup()
                }

                "Gmail" -> {
                    getAccount()
                }

                "Outlook / Hotmail" -> {
                    // The loading dialog goes up before the callback, so the user is blocked until
                    // something calls dismissDialog.
                    progressDialog()
                    getMicrosoftAccounts()
                }

                "Office365" -> {
                    progressDialog()
                    getMicrosoftAccounts()
                }


                else -> {
                    /**
                     * Coming soon on the menu for upcoming Email services
                     */
                    Toast.makeText(activity, "${activity.getString(R.string.coming_soon)}", Toast.LENGTH_SHORT).show()
                }


            }
        }

    }

    fun progressDialog() {
        dialog = Dialog(activity)
        dialog.setContentView(R.layout.loading_dialog)
        // Neither an outside touch nor the back button closes it, so it stays until dismissDialog
        // runs.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }


    fun dismissDialog() {
        // The isInitialized check lets this run before any Microsoft tap without throwing
        // UninitializedPropertyAccessException.
        if (::dialog.isInitialized && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun getMicrosoftAccounts() {
        microsoftClick.outlookClick()
    }


    private fun getAccount() {
        chooseAccount.getAccountNames()
    }

    private fun showPopup() {
        // The binding is inflated on its first use by setContentView below.
        val binding by lazy { AddAccountBottomSheetDialogBinding.inflate(activity.layoutInflater) }
        // This local sheet shadows the dialog field, so dismissDialog never closes the sheet.
        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(binding.root)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        binding.btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        binding.btnLogin.setOnClickListener {
            // The button turns into a spinner before validation, so a failed check must restore
            // it.
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.btnLogin.setText("");
            binding.btnLogin.setEnabled(false);

            val email = binding.edtEmail.text.toString().trim()
            val password = binding.editPassword.text.toString().trim()

            // Both checks run on their own, so empty email and password together show two toasts.
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(activity, "Password Missing", Toast.LENGTH_SHORT).show()
            }

            if (TextUtils.isEmpty(email)) {
                Toast.makeText(activity, "Email Missing", Toast.LENGTH_SHORT).show()
            }

            // A missing field keeps the sheet open, with the button ready for another try.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                binding.progressBar.setVisibility(View.GONE);
                binding.btnLogin.setText("${activity.getString(R.string.login)}")
                binding.btnLogin.setEnabled(true);
                return@setOnClickListener
            }

            // The sheet closes and the button resets before the trimmed credentials go to the
            // callback.
            dialog.dismiss()
            binding.progressBar.setVisibility(View.GONE);
            binding.btnLogin.setText("${activity.getString(R.string.login)}")
            yClick.yahooClick(email, password)
        }
        dialog.show()
    }

}
