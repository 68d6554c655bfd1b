/*
 * Single-method interface; yahooClick receives an email string and a password string.
 */
package com.cyberia.interfaces

interface YahooClick {
    fun yahooClick(email: String, password: String)
}
