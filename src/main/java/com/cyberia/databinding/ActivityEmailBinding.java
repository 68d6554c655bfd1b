/*
 * Binds the activity_email layout to typed fields so callers can reach its views without repeated
 * lookups. A caller either inflates the layout through one of the two inflate methods, which both
 * end in bind, or passes an already-inflated root straight to bind. bind looks up every required
 * child by resource ID in a fixed order, and the private constructor only stores the results, so
 * an instance exists only when every view was found. The root must be a ConstraintLayout and is
 * exposed twice, through getRoot and through the lytParent field.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;

/**
 * Instances are immutable: every view reference is final and set once in the constructor, so a
 * binding stays tied to the single view tree it was built from.
 */
public final class ActivityEmailBinding implements ViewBinding {
  /**
   * Top of the inflated tree; kept private and handed out through getRoot to meet the ViewBinding
   * contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar aviLoadingIndicator;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final ConstraintLayout cvDetails;

  @NonNull
  public final ConstraintLayout cvReplyMenu;

  @NonNull
  public final ImageView ivArchieve;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final ImageView ivOption;

  @NonNull
  public final ImageView ivReply;

  @NonNull
  public final ImageView ivRotate;

  @NonNull
  public final ImageView ivUnread;

  @NonNull
  public final LinearLayout llForward;

  @NonNull
  public final LinearLayout llReply;

  @NonNull
  public final LinearLayout llReplyAll;

  @NonNull
  public final LinearLayout lytError;

  @NonNull
  public final ConstraintLayout lytFromPreviewParent;

  /**
   * Refers to the same object as rootView, because bind assigns the cast root here instead of
   * searching for it.
   */
  @NonNull
  public final ConstraintLayout lytParent;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final RecyclerView rvAttachment;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView tvFrom;

  @NonNull
  public final TextView tvMailName;

  @NonNull
  public final TextView tvSubDate;

  @NonNull
  public final TextView tvTo;

  /**
   * Typed as a ConstraintLayout, so callers must treat it as a container and cannot call TextView
   * methods on it.
   */
  @NonNull
  public final ConstraintLayout tvToMe;

  @NonNull
  public final TextView tvView;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtFrom;

  @NonNull
  public final TextView txtFromPreview;

  @NonNull
  public final TextView txtSubject;

  @NonNull
  public final WebView webView;

  /**
   * Called only from bind, after every argument has been checked for null. The argument order must
   * match bind's constructor call exactly, because many neighbouring parameters share a type and a
   * swap would still compile but wire the wrong view to a field.
   */
  private ActivityEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar aviLoadingIndicator, @NonNull Button btnRetry,
      @NonNull ConstraintLayout constraintLayout2, @NonNull ConstraintLayout cvDetails,
      @NonNull ConstraintLayout cvReplyMenu, @NonNull ImageView ivArchieve,
      @NonNull ImageView ivBack, @NonNull ImageView ivDelete, @NonNull ImageView ivMenu,
      @NonNull ImageView ivOption, @NonNull ImageView ivReply, @NonNull ImageView ivRotate,
      @NonNull ImageView ivUnread, @NonNull LinearLayout llForward, @NonNull LinearLayout llReply,
      @NonNull LinearLayout llReplyAll, @NonNull LinearLayout lytError,
      @NonNull ConstraintLayout lytFromPreviewParent, @NonNull ConstraintLayout lytParent,
      @NonNull NestedScrollView nestedScrollView, @NonNull RecyclerView rvAttachment,
      @NonNull TextView textView11, @NonNull TextView textView8, @NonNull TextView textView9,
      @NonNull TextView tvFrom, @NonNull TextView tvMailName, @NonNull TextView tvSubDate,
      @NonNull TextView tvTo, @NonNull ConstraintLayout tvToMe, @NonNull TextView tvView,
      @NonNull TextView txtDate, @NonNull TextView txtFrom, @NonNull TextView txtFromPreview,
      @NonNull TextView txtSubject, @NonNull WebView webView) {
    this.rootView = rootView;
    this.aviLoadingIndicator = aviLoadingIndicator;
    this.btnRetry = btnRetry;
    this.constraintLayout2 = constraintLayout2;
    this.cvDetails = cvDetails;
    this.cvReplyMenu = cvReplyMenu;
    this.ivArchieve = ivArchieve;
    this.ivBack = ivBack;
    this.ivDelete = ivDelete;
    this.ivMenu = ivMenu;
    this.ivOption = ivOption;
    this.ivReply = ivReply;
    this.ivRotate = ivRotate;
    this.ivUnread = ivUnread;
    this.llForward = llForward;
    this.llReply = llReply;
    this.llReplyAll = llReplyAll;
    this.lytError = lytError;
    this.lytFromPreviewParent = lytFromPreviewParent;
    this.lytParent = lytParent;
    this.nestedScrollView = nestedScrollView;
    this.rvAttachment = rvAttachment;
    this.textView11 = textView11;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.tvFrom = tvFrom;
    this.tvMailName = tvMailName;
    this.tvSubDate = tvSubDate;
    this.tvTo = tvTo;
    this.tvToMe = tvToMe;
    this.tvView = tvView;
    this.txtDate = txtDate;
    this.txtFrom = txtFrom;
    this.txtFromPreview = txtFromPreview;
    this.txtSubject = txtSubject;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the layout's top-level ConstraintLayout, the same instance held in lytParent.
    return rootView;
  }

  @NonNull
  public static ActivityEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent with no attachment, so the root gets no LayoutParams from a parent and
    // its own layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes attachToRoot as false even when attaching. This makes inflate return the layout's own
    // root rather than parent, and bind relies on that; parent only supplies LayoutParams, and the
    // view is added separately below.
    View root = inflater.inflate(R.layout.activity_email, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before bind, so if a view is missing the exception is thrown after the
    // root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityEmailBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The labeled block acts as a single failure exit. Each lookup stores its ID in id before
    // searching, so a break leaves id naming the view that was absent. Lookups run in field order:
    // if tvFrom and webView were both missing, only tvFrom's ID would be reported.
    missingId: {
      id = R.id.aviLoadingIndicator;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // when no descendant has the ID. Its generic result is cast to the declared type, so a view
      // of a different class fails with ClassCastException rather than with the missing-view
      // error.
      ProgressBar aviLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (aviLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.cvDetails;
      ConstraintLayout cvDetails = ViewBindings.findChildViewById(rootView, id);
      if (cvDetails == null) {
        break missingId;
      }

      id = R.id.cvReplyMenu;
      ConstraintLayout cvReplyMenu = ViewBindings.findChildViewById(rootView, id);
      if (cvReplyMenu == null) {
        break missingId;
      }

      id = R.id.ivArchieve;
      ImageView ivArchieve = ViewBindings.findChildViewById(rootView, id);
      if (ivArchieve == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivMenu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.ivOption;
      ImageView ivOption = ViewBindings.findChildViewById(rootView, id);
      if (ivOption == null) {
        break missingId;
      }

      id = R.id.ivReply;
      ImageView ivReply = ViewBindings.findChildViewById(rootView, id);
      if (ivReply == null) {
        break missingId;
      }

      id = R.id.ivRotate;
      ImageView ivRotate = ViewBindings.findChildViewById(rootView, id);
      if (ivRotate == null) {
        break missingId;
      }

      id = R.id.ivUnread;
      ImageView ivUnread = ViewBindings.findChildViewById(rootView, id);
      if (ivUnread == null) {
        break missingId;
      }

      id = R.id.llForward;
      LinearLayout llForward = ViewBindings.findChildViewById(rootView, id);
      if (llForward == null) {
        break missingId;
      }

      id = R.id.llReply;
      LinearLayout llReply = ViewBindings.findChildViewById(rootView, id);
      if (llReply == null) {
        break missingId;
      }

      id = R.id.llReplyAll;
      LinearLayout llReplyAll = ViewBindings.findChildViewById(rootView, id);
      if (llReplyAll == null) {
        break missingId;
      }

      id = R.id.lytError;
      LinearLayout lytError = ViewBindings.findChildViewById(rootView, id);
      if (lytError == null) {
        break missingId;
      }

      id = R.id.lytFromPreviewParent;
      ConstraintLayout lytFromPreviewParent = ViewBindings.findChildViewById(rootView, id);
      if (lytFromPreviewParent == null) {
        break missingId;
      }

      // lytParent is taken from the root itself rather than searched for, because
      // findChildViewById only matches descendants. No null check applies here, and a root of
      // another class throws ClassCastException at this point, before the remaining lookups run.
      ConstraintLayout lytParent = (ConstraintLayout) rootView;

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.rvAttachment;
      RecyclerView rvAttachment = ViewBindings.findChildViewById(rootView, id);
      if (rvAttachment == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.tvFrom;
      TextView tvFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvFrom == null) {
        break missingId;
      }

      id = R.id.tvMailName;
      TextView tvMailName = ViewBindings.findChildViewById(rootView, id);
      if (tvMailName == null) {
        break missingId;
      }

      id = R.id.tvSubDate;
      TextView tvSubDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSubDate == null) {
        break missingId;
      }

      id = R.id.tvTo;
      TextView tvTo = ViewBindings.findChildViewById(rootView, id);
      if (tvTo == null) {
        break missingId;
      }

      id = R.id.tvToMe;
      ConstraintLayout tvToMe = ViewBindings.findChildViewById(rootView, id);
      if (tvToMe == null) {
        break missingId;
      }

      id = R.id.tvView;
      TextView tvView = ViewBindings.findChildViewById(rootView, id);
      if (tvView == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtFrom;
      TextView txtFrom = ViewBindings.findChildViewById(rootView, id);
      if (txtFrom == null) {
        break missingId;
      }

      id = R.id.txtFromPreview;
      TextView txtFromPreview = ViewBindings.findChildViewById(rootView, id);
      if (txtFromPreview == null) {
        break missingId;
      }

      id = R.id.txtSubject;
      TextView txtSubject = ViewBindings.findChildViewById(rootView, id);
      if (txtSubject == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; rootView is cast again for the private
      // root field, the same instance as lytParent.
      return new ActivityEmailBinding((ConstraintLayout) rootView, aviLoadingIndicator, btnRetry,
          constraintLayout2, cvDetails, cvReplyMenu, ivArchieve, ivBack, ivDelete, ivMenu, ivOption,
          ivReply, ivRotate, ivUnread, llForward, llReply, llReplyAll, lytError,
          lytFromPreviewParent, lytParent, nestedScrollView, rvAttachment, textView11, textView8,
          textView9, tvFrom, tvMailName, tvSubDate, tvTo, tvToMe, tvView, txtDate, txtFrom,
          txtFromPreview, txtSubject, webView);
    }
    // id still holds the last attempted ID. getResourceName turns it into a package:type/entry
    // string for the message, and would itself throw Resources.NotFoundException if the ID were
    // unknown to the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning a partly filled binding, means callers never receive a
    // binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
