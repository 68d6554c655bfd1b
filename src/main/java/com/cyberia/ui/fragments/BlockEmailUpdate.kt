package com.cyberia.ui.fragments

suspend fun DraftsFragment.blockEmailUpdate(messageId: String?) {
    val position = messageAdapter.knowId(messageId.toString())
    messageList.removeAt(position)
    binding.rvView.recycledViewPool.clear()
    // The list entry is removed first, so adapter and list agree.
    binding.rvView.adapter?.notifyItemRemoved(position)
}
