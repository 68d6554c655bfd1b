/*
 * A single flagStatus string declared var, so it can change after construction.
 */
package com.cyberia.msoft.models

data class Flag(
    var flagStatus: String
)
