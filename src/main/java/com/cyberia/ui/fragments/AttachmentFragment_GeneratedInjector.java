package com.cyberia.ui.fragments;

public interface AttachmentFragment_GeneratedInjector {
  /**
   * The component implements this to set the fragment's injected fields.
   */
  void injectAttachmentFragment(AttachmentFragment attachmentFragment);
}
