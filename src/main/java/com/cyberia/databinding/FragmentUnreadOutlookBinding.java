/*
 * Holds typed references to the four child views of fragment_unread_outlook and to its
 * ConstraintLayout root. inflate creates the tree without attaching it, adds it to the parent only
 * on request, and calls bind. bind finds the children by id one after another. The first absent
 * one becomes a NullPointerException carrying its resource name, so no binding is ever returned
 * partly filled.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;

/**
 * Views of fragment_unread_outlook, used by FlaggedOutlookFragment and its scroll listeners.
 */
public final class FragmentUnreadOutlookBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView ivNoData;

  @NonNull
  public final SwipeRefreshLayout refreshMessages;

  @NonNull
  public final RecyclerView rvView;

  @NonNull
  public final TextView tvLabel;

  private FragmentUnreadOutlookBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView ivNoData, @NonNull SwipeRefreshLayout refreshMessages,
      @NonNull RecyclerView rvView, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.ivNoData = ivNoData;
    this.refreshMessages = refreshMessages;
    this.rvView = rvView;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnreadOutlookBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller is left to attach getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnreadOutlookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only. addView does the attaching, so bind always
    // receives the layout root itself.
    View root = inflater.inflate(R.layout.fragment_unread_outlook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnreadOutlookBinding bind(@NonNull View rootView) {
    // The variable 'id' is being used to store the id of the first missing view, if any.
    int id;
    // Order is ivNoData, refreshMessages, rvView, tvLabel. For example, if refreshMessages is
    // missing, id stays R.id.refreshMessages, and rvView and tvLabel are never looked up.
    missingId: {
      id = R.id.ivNoData;
      TextView ivNoData = ViewBindings.findChildViewById(rootView, id);
      if (ivNoData == null) {
        break missingId;
      }

      id = R.id.refreshMessages;
      SwipeRefreshLayout refreshMessages = ViewBindings.findChildViewById(rootView, id);
      if (refreshMessages == null) {
        break missingId;
      }

      id = R.id.rvView;
      RecyclerView rvView = ViewBindings.findChildViewById(rootView, id);
      if (rvView == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // All four children were found. The cast requires the root of fragment_unread_outlook to be
      // a ConstraintLayout.
      return new FragmentUnreadOutlookBinding((ConstraintLayout) rootView, ivNoData,
          refreshMessages, rvView, tvLabel);
    }
    // Resolves the numeric id of the first missing view to its name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
