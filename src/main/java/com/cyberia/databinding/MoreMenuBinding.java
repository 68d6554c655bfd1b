/*
 * Binds the more_menu layout, exposing its ConstraintLayout root, the textView10, tvFlag, tvPin
 * and tvSpam text views, and a plain View named view. inflate builds the root and calls bind,
 * which looks up the five children by id in that order and either returns a complete instance or
 * throws naming the first missing id.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;

public final class MoreMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView tvFlag;

  @NonNull
  public final TextView tvPin;

  @NonNull
  public final TextView tvSpam;

  /**
   * Typed only as View, so bind accepts a view of any type with this id.
   */
  @NonNull
  public final View view;

  private MoreMenuBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textView10,
      @NonNull TextView tvFlag, @NonNull TextView tvPin, @NonNull TextView tvSpam,
      @NonNull View view) {
    this.rootView = rootView;
    this.textView10 = textView10;
    this.tvFlag = tvFlag;
    this.tvPin = tvPin;
    this.tvSpam = tvSpam;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false keeps the returned view as the menu root; the addView call below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.more_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.tvFlag;
      TextView tvFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvFlag == null) {
        break missingId;
      }

      id = R.id.tvPin;
      TextView tvPin = ViewBindings.findChildViewById(rootView, id);
      if (tvPin == null) {
        break missingId;
      }

      id = R.id.tvSpam;
      TextView tvSpam = ViewBindings.findChildViewById(rootView, id);
      if (tvSpam == null) {
        break missingId;
      }

      // Checked last; if both tvPin and view are absent, the exception names tvPin because the
      // lookups stop at the first null.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all five children have been found.
      return new MoreMenuBinding((ConstraintLayout) rootView, textView10, tvFlag, tvPin, tvSpam,
          view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
