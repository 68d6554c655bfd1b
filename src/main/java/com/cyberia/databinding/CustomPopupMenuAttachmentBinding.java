/*
 * Binds the four text options of the attachment popup (audio, document, image and video) under a
 * ViewAnimator root. inflate builds the tree and passes it to bind. bind finds each option by ID
 * in that order and returns the binding, or throws with the first missing ID's name.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;

/**
 * Views of custom_popup_menu_attachment, the attachment type popup of ComposeActivity. The root is
 * a ViewGroup because the code inflates the same layout a second time into it.
 */
public final class CustomPopupMenuAttachmentBinding implements ViewBinding {
  /**
   * Typed as ViewAnimator because bind casts the root to that class; a different root type in the
   * layout makes bind throw.
   */
  @NonNull
  private final ViewAnimator rootView;

  @NonNull
  public final TextView tvAudio;

  @NonNull
  public final TextView tvDoc;

  @NonNull
  public final TextView tvImage;

  @NonNull
  public final TextView tvVideo;

  /**
   * Each field is fixed at construction and never reassigned, so the binding always points at the
   * views of the tree it was built from.
   */
  private CustomPopupMenuAttachmentBinding(@NonNull ViewAnimator rootView,
      @NonNull TextView tvAudio, @NonNull TextView tvDoc, @NonNull TextView tvImage,
      @NonNull TextView tvVideo) {
    this.rootView = rootView;
    this.tvAudio = tvAudio;
    this.tvDoc = tvDoc;
    this.tvImage = tvImage;
    this.tvVideo = tvVideo;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomPopupMenuAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params for the root and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomPopupMenuAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root, not parent, because attachToRoot is false. addView below attaches
    // it when asked, and then needs parent to be non-null.
    View root = inflater.inflate(R.layout.custom_popup_menu_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomPopupMenuAttachmentBinding bind(@NonNull View rootView) {
    // The variable 'id' is being used to store the id of the first missing view, if any.
    int id;
    // tvAudio is looked up first, so if it and tvDoc are both missing the error names tvAudio.
    missingId: {
      id = R.id.tvAudio;
      TextView tvAudio = ViewBindings.findChildViewById(rootView, id);
      if (tvAudio == null) {
        break missingId;
      }

      id = R.id.tvDoc;
      TextView tvDoc = ViewBindings.findChildViewById(rootView, id);
      if (tvDoc == null) {
        break missingId;
      }

      id = R.id.tvImage;
      TextView tvImage = ViewBindings.findChildViewById(rootView, id);
      if (tvImage == null) {
        break missingId;
      }

      id = R.id.tvVideo;
      TextView tvVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvVideo == null) {
        break missingId;
      }

      return new CustomPopupMenuAttachmentBinding((ViewAnimator) rootView, tvAudio, tvDoc, tvImage,
          tvVideo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
