package com.cyberia.ui.activities;

public interface EmailActivity_GeneratedInjector {
  /**
   * The component implements this to set the activity's injected fields.
   */
  void injectEmailActivity(EmailActivity emailActivity);
}
