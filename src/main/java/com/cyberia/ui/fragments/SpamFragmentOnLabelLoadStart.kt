/*
 * Called on the main thread before each label fetch; its body is empty.
 */
package com.cyberia.ui.fragments

internal fun SpamFragment.onLabelLoadStart() {


}
