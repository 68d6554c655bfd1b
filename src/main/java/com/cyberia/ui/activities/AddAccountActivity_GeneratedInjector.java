package com.cyberia.ui.activities;

public interface AddAccountActivity_GeneratedInjector {
  /**
   * The component implements this to set the activity's injected fields.
   */
  void injectAddAccountActivity(AddAccountActivity addAccountActivity);
}
