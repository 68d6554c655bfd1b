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

/**
 * A view binding class for {@code R.layout.suggestion_item}.
 *
 * <p>The binding instance contains references to {@code View} elements that are defined in the
 * corresponding layout. For each of the referenced {@code View} elements, the binding instance
 * contains an object reference to the corresponding {@code View} instance with a field name
 * matching the {@code id} of the {@code View} element in the layout.
 *
 * <p>Additionally, the binding instance provides the binding interface to the root {@code View}
 * together with an {@link SuggestionItemBinding#inflate} methods for initialiating the
 * binding for a particular layout inflater and a {@link SuggestionItemBinding#bind}
 * method when the {@code View} element is already inflated in your code. To access the root
 * {@code View} for this binding, use the {@link SuggestionItemBinding#getRoot} method defined
 * in the {@link androidx.viewbinding.ViewBinding} base interface.
 */
@SuppressWarnings("unused")
public final class SuggestionItemBinding implements ViewBinding {
  /**
   * Root of suggestion_item. bind() casts it to ConstraintLayout, so the layout's root must be
   * one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emailTextView;

  @NonNull
  public final ConstraintLayout lytFromPreviewParent;

  @NonNull
  public final TextView txtFromPreview;

  /**
   * Only bind() calls this, and only after every view was found, so no field is null.
   */
  private SuggestionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emailTextView, @NonNull ConstraintLayout lytFromPreviewParent,
      @NonNull TextView txtFromPreview) {
    this.rootView = rootView;
    this.emailTextView = emailTextView;
    this.lytFromPreviewParent = lytFromPreviewParent;
    this.txtFromPreview = txtFromPreview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuggestionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root's layout_* attributes are not applied against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuggestionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the returned view is the layout root, not the parent.
    View root = inflater.inflate(R.layout.suggestion_item, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuggestionItemBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it.
    int id;
    // Lookups run in field order; id keeps the last one tried, so the error names the first
    // missing view.
    missingId: {
      id = R.id.emailTextView;
      TextView emailTextView = ViewBindings.findChildViewById(rootView, id);
      if (emailTextView == null) {
        break missingId;
      }

      id = R.id.lytFromPreviewParent;
      ConstraintLayout lytFromPreviewParent = ViewBindings.findChildViewById(rootView, id);
      if (lytFromPreviewParent == null) {
        break missingId;
      }

      id = R.id.txtFromPreview;
      TextView txtFromPreview = ViewBindings.findChildViewById(rootView, id);
      if (txtFromPreview == null) {
        break missingId;
      }

      // Only reached when all three views exist. A non-ConstraintLayout root throws
      // ClassCastException here.
      return new SuggestionItemBinding((ConstraintLayout) rootView, emailTextView,
          lytFromPreviewParent, txtFromPreview);
    }
    // Name has the form package:id/entry, e.g. ending in id/txtFromPreview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
