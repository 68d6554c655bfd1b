/*
 * Binds one attachment row: a ConstraintLayout root with a type icon, a cancel icon, a shaped
 * image preview, and name and size labels. inflate creates the row and passes it to bind. bind
 * finds the five child views by ID in a fixed order and throws, naming the first one absent. Once
 * built, the binding only hands out the same view references.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.imageview.ShapeableImageView;

import com.cyberia.R;

/**
 * Views of attachment_view, one attachment row of AttachmentAdapter. ivCancel removes the row.
 */
public final class AttachmentViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAttachmentType;

  @NonNull
  public final ImageView ivCancel;

  /**
   * The layout must declare this view as a ShapeableImageView, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final ShapeableImageView ivImageAttachment;

  @NonNull
  public final TextView tvAttachmentName;

  @NonNull
  public final TextView tvAttachmentSize;

  /**
   * Takes the views in the same order bind finds them; only bind calls it.
   */
  private AttachmentViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivAttachmentType, @NonNull ImageView ivCancel,
      @NonNull ShapeableImageView ivImageAttachment, @NonNull TextView tvAttachmentName,
      @NonNull TextView tvAttachmentSize) {
    this.rootView = rootView;
    this.ivAttachmentType = ivAttachmentType;
    this.ivCancel = ivCancel;
    this.ivImageAttachment = ivImageAttachment;
    this.tvAttachmentName = tvAttachmentName;
    this.tvAttachmentSize = tvAttachmentSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so root layout params from the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate from attaching and makes it return the row itself instead of parent.
    View root = inflater.inflate(R.layout.attachment_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentViewBinding bind(@NonNull View rootView) {
    // The variable 'id' is being used to store the id of the first missing view, if any.
    int id;
    // For example, with ivAttachmentType and ivCancel present but ivImageAttachment missing, id is
    // R.id.ivImageAttachment when the break happens, and that name goes into the exception.
    missingId: {
      id = R.id.ivAttachmentType;
      ImageView ivAttachmentType = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachmentType == null) {
        break missingId;
      }

      id = R.id.ivCancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.ivImageAttachment;
      ShapeableImageView ivImageAttachment = ViewBindings.findChildViewById(rootView, id);
      if (ivImageAttachment == null) {
        break missingId;
      }

      id = R.id.tvAttachmentName;
      TextView tvAttachmentName = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentName == null) {
        break missingId;
      }

      id = R.id.tvAttachmentSize;
      TextView tvAttachmentSize = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentSize == null) {
        break missingId;
      }

      // Only reached with all five views found; the root cast requires a ConstraintLayout.
      return new AttachmentViewBinding((ConstraintLayout) rootView, ivAttachmentType, ivCancel,
          ivImageAttachment, tvAttachmentName, tvAttachmentSize);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
