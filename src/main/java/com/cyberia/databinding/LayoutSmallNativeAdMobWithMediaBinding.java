/*
 * Binds the small native ad layout whose root is a NativeAdView, exposing its text fields,
 * call-to-action button, llMain container and two media views as typed, non-null fields. An
 * inflate overload inflates the layout and passes the root to bind, and bind can also be called on
 * an existing root. bind looks up each child by id in declaration order, returning a complete
 * instance or throwing with the name of the first missing id.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class LayoutSmallNativeAdMobWithMediaBinding implements ViewBinding {
  /**
   * The same object as adView: bind stores the root, cast to NativeAdView, in both.
   */
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final AppCompatTextView adAdvertiser;

  @NonNull
  public final AppCompatTextView adAttribute;

  @NonNull
  public final AppCompatTextView adDescription;

  @NonNull
  public final TextView adTitle;

  @NonNull
  public final NativeAdView adView;

  @NonNull
  public final AppCompatButton callToAction;

  @NonNull
  public final LinearLayout llMain;

  /**
   * mediaView is a MediaView while mediaView1 is a plain ImageView; both are required, and bind
   * fails if either id is absent.
   */
  @NonNull
  public final MediaView mediaView;

  @NonNull
  public final ImageView mediaView1;

  private LayoutSmallNativeAdMobWithMediaBinding(@NonNull NativeAdView rootView,
      @NonNull AppCompatTextView adAdvertiser, @NonNull AppCompatTextView adAttribute,
      @NonNull AppCompatTextView adDescription, @NonNull TextView adTitle,
      @NonNull NativeAdView adView, @NonNull AppCompatButton callToAction,
      @NonNull LinearLayout llMain, @NonNull MediaView mediaView, @NonNull ImageView mediaView1) {
    this.rootView = rootView;
    this.adAdvertiser = adAdvertiser;
    this.adAttribute = adAttribute;
    this.adDescription = adDescription;
    this.adTitle = adTitle;
    this.adView = adView;
    this.callToAction = callToAction;
    this.llMain = llMain;
    this.mediaView = mediaView;
    this.mediaView1 = mediaView1;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSmallNativeAdMobWithMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSmallNativeAdMobWithMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root; attaching
    // afterwards through addView keeps that root for bind.
    View root = inflater.inflate(R.layout.layout_small_native_ad_mob_with_media, parent, false);
    // Needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A root that is not a NativeAdView fails with ClassCastException, separately from the
   * NullPointerException raised for missing children.
   */
  @NonNull
  public static LayoutSmallNativeAdMobWithMediaBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.adAdvertiser;
      AppCompatTextView adAdvertiser = ViewBindings.findChildViewById(rootView, id);
      if (adAdvertiser == null) {
        break missingId;
      }

      id = R.id.adAttribute;
      AppCompatTextView adAttribute = ViewBindings.findChildViewById(rootView, id);
      if (adAttribute == null) {
        break missingId;
      }

      id = R.id.adDescription;
      AppCompatTextView adDescription = ViewBindings.findChildViewById(rootView, id);
      if (adDescription == null) {
        break missingId;
      }

      id = R.id.adTitle;
      TextView adTitle = ViewBindings.findChildViewById(rootView, id);
      if (adTitle == null) {
        break missingId;
      }

      // adView needs no lookup because it is the root; id still holds R.id.adTitle here, but no
      // break can happen until id is reassigned.
      NativeAdView adView = (NativeAdView) rootView;

      id = R.id.callToAction;
      AppCompatButton callToAction = ViewBindings.findChildViewById(rootView, id);
      if (callToAction == null) {
        break missingId;
      }

      id = R.id.llMain;
      LinearLayout llMain = ViewBindings.findChildViewById(rootView, id);
      if (llMain == null) {
        break missingId;
      }

      id = R.id.mediaView;
      MediaView mediaView = ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      id = R.id.mediaView1;
      ImageView mediaView1 = ViewBindings.findChildViewById(rootView, id);
      if (mediaView1 == null) {
        break missingId;
      }

      return new LayoutSmallNativeAdMobWithMediaBinding((NativeAdView) rootView, adAdvertiser,
          adAttribute, adDescription, adTitle, adView, callToAction, llMain, mediaView, mediaView1);
    }
    // For example, if llMain cannot be found, id is R.id.llMain when the block is left, and the
    // message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
