/*
 * Callback interface whose changePage receives an Int position chosen by the caller.
 */
package com.cyberia.interfaces

interface ViewPagerInteraction {
    fun changePage(position: Int)
}
