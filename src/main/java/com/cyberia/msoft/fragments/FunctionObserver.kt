/*
 * Adapts a Kotlin function into a LiveData Observer that forwards each emitted value, which may be
 * null, to that function.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver<T>(private val function: Function1<T?, Unit>) :
    Observer<T?>,
    FunctionAdapter {
    override fun onChanged(o: T?) {
        function.invoke(o)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Two such observers are equal when they wrap the same function, so a fresh wrapper matches
     * one that is already registered.
     */
    override fun equals(other: Any?): Boolean {
        val thisFunction = functionDelegate
        return (other is Observer<*>) && (other is FunctionAdapter) && thisFunction == other.functionDelegate
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
