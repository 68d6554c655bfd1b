package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util

fun AttachmentFragment.starMessageAction(messageId: String) {
    val indexMail = messageAdapter.knowId(messageId)
    // Both position lists are emptied first, so only this message's position ends up marked.
    MyApp.tempStarList.clear()
    MyApp.tempNoStarList.clear()
    MyApp.tempStarList.add(indexMail)
    MyApp.tempAddToList.add(messageId)
    binding.rvView.adapter?.notifyItemChanged(indexMail, false)
    val util = Util()
    util.showSnackbar(binding.root,getString(R.string.mail_starred))
}
