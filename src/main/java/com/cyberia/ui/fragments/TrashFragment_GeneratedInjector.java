package com.cyberia.ui.fragments;

public interface TrashFragment_GeneratedInjector {
  /**
   * The component implements this to set the fragment's injected fields.
   */
  void injectTrashFragment(TrashFragment trashFragment);
}
