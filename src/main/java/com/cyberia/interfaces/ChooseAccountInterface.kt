/*
 * Interface with one method, getAccountNames, which takes no arguments and returns nothing.
 */
package com.cyberia.interfaces

interface ChooseAccountInterface {
    fun getAccountNames()
}
