/*
 * Wraps the loader footer layout, a FrameLayout holding a single ProgressBar. inflate builds it
 * and passes it to bind. bind checks that the progress bar exists before returning the binding,
 * and otherwise throws with the bar's resource name.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;

/**
 * Views of bottom_loader_view, the loading footer row of the message adapters.
 */
public final class BottomLoaderViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private; bind supplies both views after its null check.
   */
  private BottomLoaderViewBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomLoaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomLoaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the FrameLayout itself is returned; parent, if given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.bottom_loader_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomLoaderViewBinding bind(@NonNull View rootView) {
    // The variable 'id' is being used to store the id of the first missing view, if any.
    int id;
    // With a single lookup, progressBar is the only possible failure, and id then still holds
    // R.id.progressBar for the error message.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a FrameLayout.
      return new BottomLoaderViewBinding((FrameLayout) rootView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
