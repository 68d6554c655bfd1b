/*
 * Callback interface whose one method receives a code string and returns nothing.
 */
package com.cyberia.interfaces

interface ChangeLanguage {
    fun setLanguage(code: String)
}
