/*
 * Stars one message in SpamFragment's list as a coroutine body that never suspends: invoke builds
 * a fresh instance through create and runs invokeSuspend once with a success result. That run
 * looks up the message's adapter position, records it in MyApp's shared star lists, redraws the
 * row and shows a confirmation snackbar.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class StarMessageLambda(
    private val fragment: SpamFragment,
    private val messageId: String,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        result.getOrThrow()
        val position = fragment.messageAdapter.knowId(messageId.toString())
        // Both position lists are reset, so tempStarList holds only this row and no stale unstar
        // position remains; tempAddToList is only appended to, so earlier ids stay.
        MyApp.tempStarList.clear()
        MyApp.tempNoStarList.clear()
        MyApp.tempStarList.add(position)
        MyApp.tempAddToList.add(messageId.toString())
        if (fragment.binding.rvView.adapter != null) {
            // The payload asks the adapter to rebind just this row.
            fragment.binding.rvView.adapter!!.notifyItemChanged(position, false)
        }
        Util().showSnackbar(fragment.binding.root, fragment.getString(R.string.mail_starred))
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return StarMessageLambda(fragment, messageId, completion as Continuation<Any?>) as Continuation<Unit>
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return (create(scope, continuation) as StarMessageLambda).invokeSuspend(Result.success(Unit))
    }
}
