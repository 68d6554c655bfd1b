package com.cyberia.ui.fragments;

public interface DraftsFragment_GeneratedInjector {
  /**
   * The component implements this to set the fragment's injected fields.
   */
  void injectDraftsFragment(DraftsFragment draftsFragment);
}
