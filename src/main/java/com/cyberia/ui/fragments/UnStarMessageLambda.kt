/*
 * Removes the star from one message in SpamFragment's list, mirroring the star coroutine body in
 * the same package: invoke creates a fresh instance and runs invokeSuspend once, without
 * suspending. It finds the message's adapter position, records it in MyApp's unstar lists, redraws
 * that row and shows a removal snackbar.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.cyberia.ui.fragments

import com.cyberia.MyApp
import com.cyberia.R
import com.cyberia.utils.Util
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class UnStarMessageLambda(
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
        // Clearing both lists leaves tempNoStarList with just this position, so no leftover star
        // position remains; tempRemoveFromList only grows.
        MyApp.tempNoStarList.clear()
        MyApp.tempStarList.clear()
        MyApp.tempNoStarList.add(position)
        MyApp.tempRemoveFromList.add(messageId.toString())
        // With no adapter attached the redraw is skipped, yet the position and id are still
        // recorded in MyApp above.
        if (fragment.binding.rvView.adapter != null) {
            fragment.binding.rvView.adapter!!.notifyItemChanged(position, false)
        }
        Util().showSnackbar(
            fragment.binding.root,
            fragment.getString(R.string.removed_from_starred_mail)
        )
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return UnStarMessageLambda(fragment, messageId, completion as Continuation<Any?>) as Continuation<Unit>
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return (create(scope, continuation) as UnStarMessageLambda).invokeSuspend(Result.success(Unit))
    }
}
