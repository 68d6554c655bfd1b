/*
 * Adapts a plain lambda into a lifecycle Observer that forwards each value it receives.
 */
package com.cyberia.ui.fragments

import androidx.lifecycle.Observer

class SpamObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(param: Any?) {
        function(param)
    }
}
