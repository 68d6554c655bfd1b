/*
 * Adapts a plain function into a LiveData Observer: onChanged passes each value to the function,
 * and getFunctionDelegate exposes that function to Kotlin's function-adapter handling.
 */
package com.cyberia.ui.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t: Any?) {
        function.invoke(t)
    }

    // Two observers wrapping the same function are considered equal
    override fun equals(other: Any?): Boolean {
        return other is FunctionObserver && function == other.function
    }

    override fun hashCode(): Int {
        // Hashes the wrapped function so that it stays consistent with equals.
        return function.hashCode()
    }
}
