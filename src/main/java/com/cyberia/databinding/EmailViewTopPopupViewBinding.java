/*
 * Binds the four options of the message top-bar popup (change label, mark as important, report
 * spam and unsubscribe) under a ViewAnimator root. inflate creates the tree and passes it to bind.
 * bind finds the children by ID in that order and builds the binding only when all exist.
 * Otherwise it throws with the name of the first one absent.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;

/**
 * Views of email_view_top_popup_view, the options popup of EmailActivity's top bar. The root is a
 * ViewGroup because the code inflates the same layout a second time into it.
 */
public final class EmailViewTopPopupViewBinding implements ViewBinding {
  @NonNull
  private final ViewAnimator rootView;

  @NonNull
  public final TextView tChangeLable;

  @NonNull
  public final TextView tMarkAsImp;

  @NonNull
  public final TextView tReportSpam;

  @NonNull
  public final TextView tUnsubscribe;

  /**
   * Called only from bind, with every view already checked for null.
   */
  private EmailViewTopPopupViewBinding(@NonNull ViewAnimator rootView,
      @NonNull TextView tChangeLable, @NonNull TextView tMarkAsImp, @NonNull TextView tReportSpam,
      @NonNull TextView tUnsubscribe) {
    this.rootView = rootView;
    this.tChangeLable = tChangeLable;
    this.tMarkAsImp = tMarkAsImp;
    this.tReportSpam = tReportSpam;
    this.tUnsubscribe = tUnsubscribe;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailViewTopPopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflater ignores root layout params from the XML and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailViewTopPopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the ViewAnimator root. addView then attaches it only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.email_view_top_popup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailViewTopPopupViewBinding bind(@NonNull View rootView) {
    // The variable 'id' is being used to store the id of the first missing view, if any.
    int id;
    // If tChangeLable is missing, the search stops there, so the error names it even when the
    // other three are also absent.
    missingId: {
      id = R.id.tChangeLable;
      TextView tChangeLable = ViewBindings.findChildViewById(rootView, id);
      if (tChangeLable == null) {
        break missingId;
      }

      id = R.id.tMarkAsImp;
      TextView tMarkAsImp = ViewBindings.findChildViewById(rootView, id);
      if (tMarkAsImp == null) {
        break missingId;
      }

      id = R.id.tReportSpam;
      TextView tReportSpam = ViewBindings.findChildViewById(rootView, id);
      if (tReportSpam == null) {
        break missingId;
      }

      id = R.id.tUnsubscribe;
      TextView tUnsubscribe = ViewBindings.findChildViewById(rootView, id);
      if (tUnsubscribe == null) {
        break missingId;
      }

      // All four lookups passed; the cast requires the root to be a ViewAnimator.
      return new EmailViewTopPopupViewBinding((ViewAnimator) rootView, tChangeLable, tMarkAsImp,
          tReportSpam, tUnsubscribe);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
