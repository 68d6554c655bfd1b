/*
 * Hook that runs when a trash label load starts; its body does nothing.
 */
package com.cyberia.ui.fragments

internal fun TrashFragment.onLabelLoadStart() {
}
