/*
 * Wraps the inflated settings screen and holds direct references to its twelve child views, so
 * callers need no findViewById calls. Callers either use an inflate method, which inflates the
 * layout and passes its root to bind, or call bind with a view they inflated themselves. bind
 * looks up every view in a fixed order. It then either returns a filled binding or throws, naming
 * the first view it could not find. After construction nothing in the object changes.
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
import com.google.android.material.switchmaterial.SwitchMaterial;

import com.cyberia.R;

/**
 * Views of activity_setting read by SettingActivity: the back arrow, the rows that open other
 * screens, the dark-mode and notification switches, the current language and the notification
 * banner.
 */
public final class ActivitySettingBinding implements ViewBinding {
  /**
   * This is the layout's root, and bind casts the passed view to ConstraintLayout, so only that
   * type reaches here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout btnChangeLanguage;

  @NonNull
  public final ConstraintLayout constraintLayoutNotification;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final SwitchMaterial msDarkMode;

  @NonNull
  public final SwitchMaterial msNotificationMode;

  @NonNull
  public final TextView tvAboutUs;

  @NonNull
  public final TextView tvFeedback;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvRate;

  @NonNull
  public final TextView tvReportBug;

  @NonNull
  public final TextView tvShare;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private ActivitySettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout btnChangeLanguage,
      @NonNull ConstraintLayout constraintLayoutNotification, @NonNull ImageView ivBack,
      @NonNull SwitchMaterial msDarkMode, @NonNull SwitchMaterial msNotificationMode,
      @NonNull TextView tvAboutUs, @NonNull TextView tvFeedback, @NonNull TextView tvLanguage,
      @NonNull TextView tvPrivacy, @NonNull TextView tvRate, @NonNull TextView tvReportBug,
      @NonNull TextView tvShare) {
    this.rootView = rootView;
    this.btnChangeLanguage = btnChangeLanguage;
    this.constraintLayoutNotification = constraintLayoutNotification;
    this.ivBack = ivBack;
    this.msDarkMode = msDarkMode;
    this.msNotificationMode = msNotificationMode;
    this.tvAboutUs = tvAboutUs;
    this.tvFeedback = tvFeedback;
    this.tvLanguage = tvLanguage;
    this.tvPrivacy = tvPrivacy;
    this.tvRate = tvRate;
    this.tvReportBug = tvReportBug;
    this.tvShare = tvShare;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching, so the root gets no layout params
   * from a container.
   */
  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout's own root rather than
    // parent; attaching is done by hand below when asked.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable with a view inflated elsewhere, as long as it is a ConstraintLayout holding all
   * twelve child IDs.
   */
  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // The variable 'id' is being used to store the id of the first missing view, if any.
    int id;
    // Each lookup sets id before searching, so a break leaves id at the view that failed. For
    // example, if ivBack is absent, the first two lookups succeed, id becomes R.id.ivBack, and the
    // error below names it.
    missingId: {
      id = R.id.btnChangeLanguage;
      // findChildViewById searches below rootView and returns null when no view carries the ID.
      ConstraintLayout btnChangeLanguage = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeLanguage == null) {
        break missingId;
      }

      id = R.id.constraintLayoutNotification;
      ConstraintLayout constraintLayoutNotification = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutNotification == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.msDarkMode;
      SwitchMaterial msDarkMode = ViewBindings.findChildViewById(rootView, id);
      if (msDarkMode == null) {
        break missingId;
      }

      id = R.id.msNotificationMode;
      SwitchMaterial msNotificationMode = ViewBindings.findChildViewById(rootView, id);
      if (msNotificationMode == null) {
        break missingId;
      }

      id = R.id.tvAboutUs;
      TextView tvAboutUs = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutUs == null) {
        break missingId;
      }

      id = R.id.tvFeedback;
      TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.tvLanguage;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tvPrivacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tvRate;
      TextView tvRate = ViewBindings.findChildViewById(rootView, id);
      if (tvRate == null) {
        break missingId;
      }

      id = R.id.tvReportBug;
      TextView tvReportBug = ViewBindings.findChildViewById(rootView, id);
      if (tvReportBug == null) {
        break missingId;
      }

      id = R.id.tvShare;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      // Only reached when all twelve lookups returned non-null; the cast throws ClassCastException
      // if the root is another type.
      return new ActivitySettingBinding((ConstraintLayout) rootView, btnChangeLanguage,
          constraintLayoutNotification, ivBack, msDarkMode, msNotificationMode, tvAboutUs,
          tvFeedback, tvLanguage, tvPrivacy, tvRate, tvReportBug, tvShare);
    }
    // getResourceName turns the numeric ID into a readable name of the form package:id/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A view missing from the layout makes this fail at once, instead of returning a binding with
    // null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
