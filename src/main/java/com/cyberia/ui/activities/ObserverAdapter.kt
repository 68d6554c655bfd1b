/*
 * Wraps a lambda as a lifecycle Observer, passing each changed value to it.
 */
package com.cyberia.ui.activities

import androidx.lifecycle.Observer

private class ObserverAdapter<T>(
    private val function: (T?) -> Unit
) : Observer<T?> {
    override fun onChanged(value: T?) = function(value)

    /**
     * Two wrappers of the same function are equal, so they count as one observer.
     */
    override fun equals(other: Any?): Boolean {
        return other is ObserverAdapter<*> && function == other.function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
