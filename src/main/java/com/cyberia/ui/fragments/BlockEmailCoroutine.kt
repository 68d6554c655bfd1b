package com.cyberia.ui.fragments

suspend fun AttachmentFragment.blockEmailCoroutine(messageId: String) {
    val index = messageAdapter.knowId(messageId)
    // Remove from the backing list before notifyItemRemoved so the adapter count matches.
    messageList.removeAt(index)

    // Clear RecyclerView's internal view pool
    binding.rvView.recycledViewPool.clear()

    // Notify adapter about item removal
    binding.rvView.adapter?.notifyItemRemoved(index)
}
