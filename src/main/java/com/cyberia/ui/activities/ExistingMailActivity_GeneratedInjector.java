package com.cyberia.ui.activities;

public interface ExistingMailActivity_GeneratedInjector {
  /**
   * The component implements this to set the activity's injected fields.
   */
  void injectExistingMailActivity(ExistingMailActivity existingMailActivity);
}
