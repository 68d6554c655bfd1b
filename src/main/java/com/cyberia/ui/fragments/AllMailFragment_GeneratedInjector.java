package com.cyberia.ui.fragments;

public interface AllMailFragment_GeneratedInjector {
  /**
   * The component implements this to set the fragment's injected fields.
   */
  void injectAllMailFragment(AllMailFragment allMailFragment);
}
