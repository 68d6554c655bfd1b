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

/**
 * A view binding class for {@code R.layout.top_bar_view}.
 *
 * <p>The binding instance contains references to {@code View} elements that are defined in the
 * corresponding layout. For each of the referenced {@code View} elements, the binding instance
 * contains an object reference to the corresponding {@code View} instance with a field name
 * matching the {@code id} of the {@code View} element in the layout.
 *
 * <p>Additionally, the binding instance provides the binding interface to the root {@code View}
 * together with an {@link TopBarViewBinding#inflate} methods for initialiating the
 * binding for a particular layout inflater and a {@link TopBarViewBinding#bind}
 * method when the {@code View} element is already inflated in your code. To access the root
 * {@code View} for this binding, use the {@link TopBarViewBinding#getRoot} method defined
 * in the {@link androidx.viewbinding.ViewBinding} base interface.
 */
@SuppressWarnings("unused")
public final class TopBarViewBinding implements ViewBinding {
  /**
   * Root of top_bar_view. bind() casts it to ConstraintLayout, so the layout root must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind() calls this, after both views were found.
   */
  private TopBarViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopBarViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's layout_* attributes are not resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned root is this layout, not the parent.
    View root = inflater.inflate(R.layout.top_bar_view, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopBarViewBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it.
    int id;
    // ivBack is checked before tvTitle; id holds the last one tried, so the first missing view is
    // reported.
    missingId: {
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new TopBarViewBinding((ConstraintLayout) rootView, ivBack, tvTitle);
    }
    // Name has the form package:id/entry, e.g. ending in id/tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
