package com.cyberia.database

/**
 * Used to define basic global data for AppDatabase
 */
object AppDatabase {
    /**
     * Constants
     */
    const val NAME = "AppDatabase"

    /**
     * const val is inlined into callers, so code that reads it must be recompiled after a change.
     */
    const val VERSION = 1
}
