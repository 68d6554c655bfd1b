/*
 * Callback contract with one method, refreshAdapter, which takes no arguments and returns nothing.
 */
package com.cyberia.interfaces

interface AdapterRefreshListener {
    fun refreshAdapter()
}
