/*
 * Wraps a one-argument function as a lifecycle Observer that forwards each changed value to it, so
 * wrappers around the same function compare and hash alike.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapter for a [Function1] into an [Observer].
 */
internal class LifecycleObserverAdapter<T>(private val function: Function1<T?, Unit>) : Observer<T>, FunctionAdapter {

    override fun onChanged(value: T) = function(value)

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Equality holds against any Observer that is also a FunctionAdapter with an equal
        // delegate, matching hashCode.
        if (other !is Observer<*> || other !is FunctionAdapter) {
            return false
        }
        val otherFunction = other
        return functionDelegate == otherFunction.functionDelegate
    }

    override fun hashCode(): Int = functionDelegate.hashCode()
}
