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

import com.cyberia.R;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * A view binding class for {@code R.layout.show_attachment_view}.
 *
 * <p>The binding instance contains references to {@code View} elements that are defined in the
 * corresponding layout. For each of the referenced {@code View} elements, the binding instance
 * contains an object reference to the corresponding {@code View} instance with a field name
 * matching the {@code id} of the {@code View} element in the layout.
 *
 * <p>Additionally, the binding instance provides the binding interface to the root {@code View}
 * together with an {@link ShowAttachmentViewBinding#inflate} methods for initialiating the
 * binding for a particular layout inflater and a {@link ShowAttachmentViewBinding#bind}
 * method when the {@code View} element is already inflated in your code. To access the root
 * {@code View} for this binding, use the {@link ShowAttachmentViewBinding#getRoot} method defined
 * in the {@link androidx.viewbinding.ViewBinding} base interface.
 */
@SuppressWarnings("unused")
public final class ShowAttachmentViewBinding implements ViewBinding {
  /**
   * Root of show_attachment_view. bind() casts the root to ConstraintLayout, so the layout's root
   * must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAttachmentType;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final ShapeableImageView ivImageAttachment;

  @NonNull
  public final ShapeableImageView shapeableImageView;

  @NonNull
  public final TextView tvAttachmentName;

  @NonNull
  public final TextView tvAttachmentSize;

  /**
   * Private: instances come only from bind(), after all six views were found, so no field is ever
   * null.
   */
  private ShowAttachmentViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivAttachmentType, @NonNull ImageView ivCancel,
      @NonNull ShapeableImageView ivImageAttachment,
      @NonNull ShapeableImageView shapeableImageView, @NonNull TextView tvAttachmentName,
      @NonNull TextView tvAttachmentSize) {
    this.rootView = rootView;
    this.ivAttachmentType = ivAttachmentType;
    this.ivCancel = ivCancel;
    this.ivImageAttachment = ivImageAttachment;
    this.shapeableImageView = shapeableImageView;
    this.tvAttachmentName = tvAttachmentName;
    this.tvAttachmentSize = tvAttachmentSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowAttachmentViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes from the XML are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShowAttachmentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent only supplies layout params, and the result is
    // the layout root rather than the parent.
    View root = inflater.inflate(R.layout.show_attachment_view, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowAttachmentViewBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it.
    int id;
    // Views are looked up below rootView in field order. id always holds the one last tried, so
    // the exception names the first missing view.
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

      id = R.id.shapeableImageView;
      ShapeableImageView shapeableImageView = ViewBindings.findChildViewById(rootView, id);
      if (shapeableImageView == null) {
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

      // Reached only when all six views exist. A root that is not a ConstraintLayout still fails
      // here with ClassCastException.
      return new ShowAttachmentViewBinding((ConstraintLayout) rootView, ivAttachmentType, ivCancel,
          ivImageAttachment, shapeableImageView, tvAttachmentName, tvAttachmentSize);
    }
    // Yields a name of the form package:id/entry, e.g. one ending in id/ivCancel when that view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
