package com.cyberia.ui.fragments;

public interface SpamFragment_GeneratedInjector {
  /**
   * The component implements this to set the fragment's injected fields.
   */
  void injectSpamFragment(SpamFragment spamFragment);
}
