/*
 * Binds the add-account layout, which holds a RecyclerView plus an included top bar wrapped in its
 * own TopBarViewBinding. inflate creates the layout and delegates to bind, which fails with the
 * resource name of the first missing view.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;

public final class ActivityAddAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Binding for the included top bar, built by TopBarViewBinding.bind from the view whose id is
   * include.
   */
  @NonNull
  public final TopBarViewBinding include;

  @NonNull
  public final RecyclerView rvView;

  private ActivityAddAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull TopBarViewBinding include, @NonNull RecyclerView rvView) {
    this.rootView = rootView;
    this.include = include;
    this.rvView = rvView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent for its layout params but not attached; when attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.activity_add_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddAccountBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.include;
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      // The include is bound as soon as it is found, before rvView is looked up.
      TopBarViewBinding binding__include = TopBarViewBinding.bind(include);

      id = R.id.rvView;
      RecyclerView rvView = ViewBindings.findChildViewById(rootView, id);
      if (rvView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws.
      return new ActivityAddAccountBinding((ConstraintLayout) rootView, binding__include, rvView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
