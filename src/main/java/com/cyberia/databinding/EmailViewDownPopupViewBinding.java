/*
 * Binds the four actions of the sender popup (add star, forward, mark as unread and reply all)
 * under a ViewAnimator root. inflate produces the tree and passes it to bind. bind resolves the
 * children in that order, throwing a NullPointerException with the first missing view's name.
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
 * Views of email_view_down_popup_view, the actions popup next to the sender in EmailActivity. The
 * root is a ViewGroup because the code inflates the same layout a second time into it.
 */
public final class EmailViewDownPopupViewBinding implements ViewBinding {
  @NonNull
  private final ViewAnimator rootView;

  @NonNull
  public final TextView dAddStar;

  @NonNull
  public final TextView dForward;

  @NonNull
  public final TextView dMarkAsUnread;

  @NonNull
  public final TextView dReplyAll;

  /**
   * Private constructor; bind passes views it has already found, so none is null.
   */
  private EmailViewDownPopupViewBinding(@NonNull ViewAnimator rootView, @NonNull TextView dAddStar,
      @NonNull TextView dForward, @NonNull TextView dMarkAsUnread, @NonNull TextView dReplyAll) {
    this.rootView = rootView;
    this.dAddStar = dAddStar;
    this.dForward = dForward;
    this.dMarkAsUnread = dMarkAsUnread;
    this.dReplyAll = dReplyAll;
  }

  @Override
  @NonNull
  public ViewAnimator getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailViewDownPopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root is neither placed nor given container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmailViewDownPopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate never attaches here; the following branch does, and it requires parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.email_view_down_popup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailViewDownPopupViewBinding bind(@NonNull View rootView) {
    // The variable 'id' is being used to store the id of the first missing view, if any.
    int id;
    // For example, if dAddStar and dForward exist but dMarkAsUnread does not, id holds
    // R.id.dMarkAsUnread at the break and dReplyAll is never searched.
    missingId: {
      id = R.id.dAddStar;
      TextView dAddStar = ViewBindings.findChildViewById(rootView, id);
      if (dAddStar == null) {
        break missingId;
      }

      id = R.id.dForward;
      TextView dForward = ViewBindings.findChildViewById(rootView, id);
      if (dForward == null) {
        break missingId;
      }

      id = R.id.dMarkAsUnread;
      TextView dMarkAsUnread = ViewBindings.findChildViewById(rootView, id);
      if (dMarkAsUnread == null) {
        break missingId;
      }

      id = R.id.dReplyAll;
      TextView dReplyAll = ViewBindings.findChildViewById(rootView, id);
      if (dReplyAll == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ViewAnimator.
      return new EmailViewDownPopupViewBinding((ViewAnimator) rootView, dAddStar, dForward,
          dMarkAsUnread, dReplyAll);
    }
    // getResourceName gives a name of the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
