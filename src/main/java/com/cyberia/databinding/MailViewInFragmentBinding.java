/*
 * Binds the mail_view_in_fragment layout, exposing its ConstraintLayout root, the logo and image
 * views, and the tvMail, tvName and tvTotalMail text views. inflate creates the root and passes it
 * to bind. bind casts the root for cvMail and then looks up the remaining children by id in order,
 * throwing with the name of the first missing id.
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

import com.cyberia.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class MailViewInFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as the private rootView; bind assigns the root to both fields.
   */
  @NonNull
  public final ConstraintLayout cvMail;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ShapeableImageView ivMailLogo;

  @NonNull
  public final TextView tvMail;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTotalMail;

  private MailViewInFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cvMail, @NonNull ImageView imageView5,
      @NonNull ShapeableImageView ivMailLogo, @NonNull TextView tvMail, @NonNull TextView tvName,
      @NonNull TextView tvTotalMail) {
    this.rootView = rootView;
    this.cvMail = cvMail;
    this.imageView5 = imageView5;
    this.ivMailLogo = ivMailLogo;
    this.tvMail = tvMail;
    this.tvName = tvName;
    this.tvTotalMail = tvTotalMail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailViewInFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailViewInFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root; when attachToParent is true, parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.mail_view_in_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailViewInFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Taken from the root before any id is set, so this cast can only fail with
      // ClassCastException and never reaches the missing-view branch; every break below follows an
      // id assignment, which Java's definite-assignment rule requires for id to be read after the
      // block.
      ConstraintLayout cvMail = (ConstraintLayout) rootView;

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.ivMailLogo;
      ShapeableImageView ivMailLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivMailLogo == null) {
        break missingId;
      }

      id = R.id.tvMail;
      TextView tvMail = ViewBindings.findChildViewById(rootView, id);
      if (tvMail == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvTotalMail;
      TextView tvTotalMail = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalMail == null) {
        break missingId;
      }

      return new MailViewInFragmentBinding((ConstraintLayout) rootView, cvMail, imageView5,
          ivMailLogo, tvMail, tvName, tvTotalMail);
    }
    // With imageView5 present but tvName missing, id is R.id.tvName on exit and its resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
