/*
 * Binds one provider row layout: a FrameLayout root holding a card, a logo image and a label.
 * inflate builds the row and passes it to bind. bind looks up cvView, ivMailLogo and tvMail in
 * that order and returns a binding only when all three exist.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;

/**
 * Views of add_mail_view, one mail provider row of AddMailAdapter. cvView is the tap target.
 */
public final class AddMailViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView cvView;

  @NonNull
  public final ImageView ivMailLogo;

  @NonNull
  public final TextView tvMail;

  /**
   * Private; bind is the only caller and passes views it has already null-checked.
   */
  private AddMailViewBinding(@NonNull FrameLayout rootView, @NonNull CardView cvView,
      @NonNull ImageView ivMailLogo, @NonNull TextView tvMail) {
    this.rootView = rootView;
    this.cvView = cvView;
    this.ivMailLogo = ivMailLogo;
    this.tvMail = tvMail;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddMailViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a list's parent with attachToParent false gives the row that parent's layout params
   * while leaving the adding to the caller.
   */
  @NonNull
  public static AddMailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.add_mail_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddMailViewBinding bind(@NonNull View rootView) {
    // The variable 'id' is being used to store the id of the first missing view, if any.
    int id;
    // If cvView is absent, the block exits at once and the error names cvView, even when the later
    // two views are also missing.
    missingId: {
      id = R.id.cvView;
      CardView cvView = ViewBindings.findChildViewById(rootView, id);
      if (cvView == null) {
        break missingId;
      }

      id = R.id.ivMailLogo;
      ImageView ivMailLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivMailLogo == null) {
        break missingId;
      }

      id = R.id.tvMail;
      TextView tvMail = ViewBindings.findChildViewById(rootView, id);
      if (tvMail == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other type throws ClassCastException here.
      return new AddMailViewBinding((FrameLayout) rootView, cvView, ivMailLogo, tvMail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
