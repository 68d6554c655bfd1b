/*
 * Interface with one callback, newItemAdded, which takes no arguments and returns nothing.
 */
package com.cyberia.interfaces

interface RefreshCallback {
    fun newItemAdded()
}
