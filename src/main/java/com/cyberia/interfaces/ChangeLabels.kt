/*
 * Single-method callback interface; labelChanged takes no arguments and returns nothing.
 */
package com.cyberia.interfaces

interface ChangeLabels {
    fun labelChanged()
}
