/*
 * Wraps a single Int so it can be passed around as an event object.
 */
package com.cyberia.utils

class MessageEvent(val message: Int)
