/*
 * Single-method interface; outlookClick takes no arguments and returns nothing.
 */
package com.cyberia.interfaces

interface MicrosoftClick {
    fun outlookClick()
}
