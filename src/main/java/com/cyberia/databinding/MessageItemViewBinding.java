/*
 * Binds the message_item_view layout, a ConstraintLayout row with a btnStar image, an ivLogo
 * container, and date, message, title, subtitle and txtFromPreview text views. Either inflate
 * overload inflates the layout and hands the root to bind, and bind can also wrap an existing
 * root. bind resolves the children by id in a fixed order, takes cView directly from the root, and
 * either returns a complete instance or throws naming the first id not found.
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

public final class MessageItemViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnStar;

  /**
   * cView is the root itself, so this field and getRoot return the same view.
   */
  @NonNull
  public final ConstraintLayout cView;

  /**
   * ivLogo is typed as a ConstraintLayout, not as an image view; a view with this id of another
   * type fails with ClassCastException when bind assigns it.
   */
  @NonNull
  public final ConstraintLayout ivLogo;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView txtFromPreview;

  private MessageItemViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnStar,
      @NonNull ConstraintLayout cView, @NonNull ConstraintLayout ivLogo, @NonNull TextView tvDate,
      @NonNull TextView tvMessage, @NonNull TextView tvSubTitle, @NonNull TextView tvTitle,
      @NonNull TextView txtFromPreview) {
    this.rootView = rootView;
    this.btnStar = btnStar;
    this.cView = cView;
    this.ivLogo = ivLogo;
    this.tvDate = tvDate;
    this.tvMessage = tvMessage;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.txtFromPreview = txtFromPreview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so bind gets the row root; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.message_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageItemViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnStar;
      ImageView btnStar = ViewBindings.findChildViewById(rootView, id);
      if (btnStar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout with no id set for it, so a failure here is a
      // ClassCastException rather than the missing-view message.
      ConstraintLayout cView = (ConstraintLayout) rootView;

      id = R.id.ivLogo;
      ConstraintLayout ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Last lookup: if only txtFromPreview is missing, the six earlier lookups succeed and the
      // exception names R.id.txtFromPreview.
      id = R.id.txtFromPreview;
      TextView txtFromPreview = ViewBindings.findChildViewById(rootView, id);
      if (txtFromPreview == null) {
        break missingId;
      }

      return new MessageItemViewBinding((ConstraintLayout) rootView, btnStar, cView, ivLogo, tvDate,
          tvMessage, tvSubTitle, tvTitle, txtFromPreview);
    }
    // The id is turned into its resource name only on this failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
