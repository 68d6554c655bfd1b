package com.cyberia.ui.activities;

public interface InboxActivity_GeneratedInjector {
  /**
   * The component implements this to set the activity's injected fields.
   */
  void injectInboxActivity(InboxActivity inboxActivity);
}
