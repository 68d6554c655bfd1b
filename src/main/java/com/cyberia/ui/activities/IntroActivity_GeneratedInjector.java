package com.cyberia.ui.activities;

public interface IntroActivity_GeneratedInjector {
  /**
   * The component implements this to set the activity's injected fields.
   */
  void injectIntroActivity(IntroActivity introActivity);
}
