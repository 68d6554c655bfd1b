package com.cyberia.ui.fragments;

public interface StarredFragment_GeneratedInjector {
  /**
   * The component implements this to set the fragment's injected fields.
   */
  void injectStarredFragment(StarredFragment starredFragment);
}
