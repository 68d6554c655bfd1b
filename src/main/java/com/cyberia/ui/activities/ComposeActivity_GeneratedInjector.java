package com.cyberia.ui.activities;

public interface ComposeActivity_GeneratedInjector {
  /**
   * The component implements this to set the activity's injected fields.
   */
  void injectComposeActivity(ComposeActivity composeActivity);
}
