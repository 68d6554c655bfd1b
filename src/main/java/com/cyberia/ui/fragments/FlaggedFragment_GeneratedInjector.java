package com.cyberia.ui.fragments;

public interface FlaggedFragment_GeneratedInjector {
  /**
   * The component implements this to set the fragment's injected fields.
   */
  void injectFlaggedFragment(FlaggedFragment flaggedFragment);
}
