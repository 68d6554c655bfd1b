/*
 * Adapts a Kotlin function to a LiveData Observer: each value given to onChanged goes straight to
 * the wrapped function, which the adapter also exposes as its delegate.
 */
package com.cyberia.msoft.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class OutboxOutlookObserver(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    // Two adapters are equal when they wrap the same function
    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    /**
     * The hash comes from the delegate, so it agrees with equals for any two adapters that wrap
     * the same function.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
