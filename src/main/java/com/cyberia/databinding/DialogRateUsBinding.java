/*
 * Holds typed references to the rate dialog's feedback button, smile rating widget, close and mood
 * images and "later" text, under a CardView root. inflate creates the view tree and passes it to
 * bind, which resolves the five children by ID in order. The constructor is reached only when all
 * five are present; otherwise bind throws, naming the first absent view.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.hsalf.smilerating.SmileRating;

import com.cyberia.R;

/**
 * Views of dialog_rate_us, the content of the rate dialog built in SettingActivity.rateDialog.
 * emojiRatingBar is a SmileRating: the code sets its listener, selection and face names and reads
 * its rating.
 */
public final class DialogRateUsBinding implements ViewBinding {
  /**
   * A CardView, enforced by the cast in bind.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnFeedback;

  /**
   * Its type comes from the SmileRating library, so the layout must declare this view with that
   * class, or bind throws ClassCastException on the assignment.
   */
  @NonNull
  public final SmileRating emojiRatingBar;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgMoodPreview;

  @NonNull
  public final TextView tvLater;

  private DialogRateUsBinding(@NonNull CardView rootView, @NonNull Button btnFeedback,
      @NonNull SmileRating emojiRatingBar, @NonNull ImageView imgClose,
      @NonNull ImageView imgMoodPreview, @NonNull TextView tvLater) {
    this.rootView = rootView;
    this.btnFeedback = btnFeedback;
    this.emojiRatingBar = emojiRatingBar;
    this.imgClose = imgClose;
    this.imgMoodPreview = imgMoodPreview;
    this.tvLater = tvLater;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRateUsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent, so root layout params from the XML are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRateUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value the CardView itself; attachment, if wanted,
    // happens right after via addView.
    View root = inflater.inflate(R.layout.dialog_rate_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRateUsBinding bind(@NonNull View rootView) {
    // The variable 'id' is being used to store the id of the first missing view, if any.
    int id;
    // Lookup order is btnFeedback, emojiRatingBar, imgClose, imgMoodPreview, tvLater; the break
    // leaves id at whichever of these failed first.
    missingId: {
      id = R.id.btnFeedback;
      Button btnFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnFeedback == null) {
        break missingId;
      }

      id = R.id.emojiRatingBar;
      SmileRating emojiRatingBar = ViewBindings.findChildViewById(rootView, id);
      if (emojiRatingBar == null) {
        break missingId;
      }

      id = R.id.imgClose;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.imgMoodPreview;
      ImageView imgMoodPreview = ViewBindings.findChildViewById(rootView, id);
      if (imgMoodPreview == null) {
        break missingId;
      }

      id = R.id.tvLater;
      TextView tvLater = ViewBindings.findChildViewById(rootView, id);
      if (tvLater == null) {
        break missingId;
      }

      return new DialogRateUsBinding((CardView) rootView, btnFeedback, emojiRatingBar, imgClose,
          imgMoodPreview, tvLater);
    }
    // Converts the failed ID into its resource name so the exception states which view was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
