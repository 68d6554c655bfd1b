package com.cyberia.ui.fragments;

public interface SentFragment_GeneratedInjector {
  /**
   * The component implements this to set the fragment's injected fields.
   */
  void injectSentFragment(SentFragment sentFragment);
}
