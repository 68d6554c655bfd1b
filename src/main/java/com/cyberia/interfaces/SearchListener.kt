/*
 * Listener interface whose onSearch receives the query string and returns nothing.
 */
package com.cyberia.interfaces

interface SearchListener {
    fun onSearch(query: String)
}
