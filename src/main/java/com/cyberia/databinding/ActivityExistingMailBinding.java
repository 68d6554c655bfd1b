/*
 * Binds the activity_existing_mail layout's seven child views to final fields of an immutable
 * holder. Both inflate overloads end in bind, which searches the root's descendants in a fixed
 * order and throws on the first absent ID. When all are found, bind hands every view to the
 * private constructor. The root must be a ConstraintLayout and is what getRoot returns.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ActivityExistingMailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnAddAccount;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ShapeableImageView imageView2;

  @NonNull
  public final RecyclerView rvView;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView tvDiscloser;

  @NonNull
  public final TextView tvTerm;

  private ActivityExistingMailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnAddAccount, @NonNull Guideline guideline,
      @NonNull ShapeableImageView imageView2, @NonNull RecyclerView rvView,
      @NonNull TextView textView4, @NonNull TextView tvDiscloser, @NonNull TextView tvTerm) {
    this.rootView = rootView;
    this.btnAddAccount = btnAddAccount;
    this.guideline = guideline;
    this.imageView2 = imageView2;
    this.rvView = rvView;
    this.textView4 = textView4;
    this.tvDiscloser = tvDiscloser;
    this.tvTerm = tvTerm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExistingMailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExistingMailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, not parent; parent only
    // supplies LayoutParams, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_existing_mail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExistingMailBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is set before every lookup, so a break leaves it naming the first absent view. For
    // example, with textView4 and tvTerm both missing, only textView4 is reported.
    missingId: {
      id = R.id.btnAddAccount;
      TextView btnAddAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAccount == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ShapeableImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.rvView;
      RecyclerView rvView = ViewBindings.findChildViewById(rootView, id);
      if (rvView == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      // The lookup uses the resource ID tv_discloser, while the field is named tvDiscloser, so a
      // search for this ID must use the underscored form.
      id = R.id.tv_discloser;
      TextView tvDiscloser = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscloser == null) {
        break missingId;
      }

      id = R.id.tvTerm;
      TextView tvTerm = ViewBindings.findChildViewById(rootView, id);
      if (tvTerm == null) {
        break missingId;
      }

      // Casting rootView here throws ClassCastException if the layout root is not a
      // ConstraintLayout, even after all seven lookups succeeded.
      return new ActivityExistingMailBinding((ConstraintLayout) rootView, btnAddAccount, guideline,
          imageView2, rvView, textView4, tvDiscloser, tvTerm);
    }
    // getResourceName renders the recorded ID as package:type/entry for the message, and the
    // NullPointerException means a caller never receives a partly bound instance.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
