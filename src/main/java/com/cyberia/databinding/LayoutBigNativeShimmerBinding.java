/*
 * Wraps the root of layout_big_native_shimmer without looking up any child views. inflate builds
 * the tree unattached, adds it to the parent only on request, and passes it to bind, which checks
 * it and casts it.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.facebook.shimmer.ShimmerFrameLayout;

import com.cyberia.R;

/**
 * Binding for layout_big_native_shimmer, included by activity_select_language as adInclude. None of
 * its views is read, so only the ShimmerFrameLayout root is kept.
 */
public final class LayoutBigNativeShimmerBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  private LayoutBigNativeShimmerBinding(@NonNull ShimmerFrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBigNativeShimmerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBigNativeShimmerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_big_native_shimmer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBigNativeShimmerBinding bind(@NonNull View rootView) {
    // There is no id lookup here, so this null check is the only test made before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The passed view itself must be a ShimmerFrameLayout, or this cast throws ClassCastException.
    return new LayoutBigNativeShimmerBinding((ShimmerFrameLayout) rootView);
  }
}
