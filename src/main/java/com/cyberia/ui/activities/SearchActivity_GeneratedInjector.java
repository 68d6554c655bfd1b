package com.cyberia.ui.activities;

public interface SearchActivity_GeneratedInjector {
  /**
   * The component implements this to set the activity's injected fields.
   */
  void injectSearchActivity(SearchActivity searchActivity);
}
