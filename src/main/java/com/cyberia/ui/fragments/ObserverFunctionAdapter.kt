/*
 * Wraps a lambda as a LiveData Observer whose equality and hash follow the wrapped function, so
 * two wrappers around one lambda count as the same observer.
 */
package com.cyberia.ui.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverFunctionAdapter(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Any Observer that is also a FunctionAdapter is compared by its delegate.
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode() = functionDelegate.hashCode()

    override fun onChanged(value: Any?) = function.invoke(value)
}
