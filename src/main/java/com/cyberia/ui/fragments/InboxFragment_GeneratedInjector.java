package com.cyberia.ui.fragments;

public interface InboxFragment_GeneratedInjector {
  /**
   * The component implements this to set the fragment's injected fields.
   */
  void injectInboxFragment(InboxFragment inboxFragment);
}
