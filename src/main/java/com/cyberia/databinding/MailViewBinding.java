/*
 * Binds the mail_view layout, a ConstraintLayout root holding imageView3, the ivMailLogo
 * ShapeableImageView and the tvMail text view. inflate produces the root and delegates to bind,
 * which resolves the three children by id in that order and throws naming the first one missing.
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

public final class MailViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ShapeableImageView ivMailLogo;

  @NonNull
  public final TextView tvMail;

  private MailViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView3,
      @NonNull ShapeableImageView ivMailLogo, @NonNull TextView tvMail) {
    this.rootView = rootView;
    this.imageView3 = imageView3;
    this.ivMailLogo = ivMailLogo;
    this.tvMail = tvMail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root; the addView
    // call below needs a non-null parent.
    View root = inflater.inflate(R.layout.mail_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // id is set before each lookup, so a break leaves it naming the failed view; if only tvMail is
    // missing, imageView3 and ivMailLogo resolve and the exception reports tvMail.
    missingId: {
      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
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

      // The root is cast only after all three children are found, so a wrong root type shows up as
      // a ClassCastException only when the children exist.
      return new MailViewBinding((ConstraintLayout) rootView, imageView3, ivMailLogo, tvMail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
