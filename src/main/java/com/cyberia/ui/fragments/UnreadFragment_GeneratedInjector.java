package com.cyberia.ui.fragments;

public interface UnreadFragment_GeneratedInjector {
  /**
   * The component implements this to set the fragment's injected fields.
   */
  void injectUnreadFragment(UnreadFragment unreadFragment);
}
