/*
 * Immutable data class pairing a user name with a user mail string.
 */
package com.cyberia.models

data class Person(
    val userName: String,
    val userMail: String
)
