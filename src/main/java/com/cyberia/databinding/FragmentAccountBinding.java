/*
 * Gives the account screen typed access to the five child views of fragment_account and to its
 * ConstraintLayout root. Both inflate overloads build the view tree unattached, add it to the
 * given parent if asked, and then pass the root to bind. bind searches the children by id in a
 * fixed order. It either returns a binding with every field filled or throws, so a public field of
 * an instance is never null.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.imageview.ShapeableImageView;

import com.cyberia.R;

/**
 * Views of fragment_account read by AccountFragment.
 */
public final class FragmentAccountBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. bind casts whatever view it receives to
   * ConstraintLayout, so a layout with any other root type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAddAccount;

  @NonNull
  public final ShapeableImageView ivMailLogo;

  @NonNull
  public final RecyclerView rvView;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView tvName;

  private FragmentAccountBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAddAccount,
      @NonNull ShapeableImageView ivMailLogo, @NonNull RecyclerView rvView,
      @NonNull TextView textView12, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.btnAddAccount = btnAddAccount;
    this.ivMailLogo = ivMailLogo;
    this.rvView = rvView;
    this.textView12 = textView12;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root comes back unattached, and the caller must add getRoot() to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true. The parent only supplies layout
    // params here, and the addView below does the attaching, so the view passed to bind is always
    // the layout's own root and never the parent.
    View root = inflater.inflate(R.layout.fragment_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull View rootView) {
    // The variable 'id' is being used to store the id of the first missing view, if any.
    int id;
    // Lookups run in the order btnAddAccount, ivMailLogo, rvView, textView12, tvName. For example,
    // if rvView is absent, the break leaves id at R.id.rvView, and textView12 and tvName are never
    // searched.
    missingId: {
      id = R.id.btnAddAccount;
      Button btnAddAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAccount == null) {
        break missingId;
      }

      id = R.id.ivMailLogo;
      ShapeableImageView ivMailLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivMailLogo == null) {
        break missingId;
      }

      id = R.id.rvView;
      RecyclerView rvView = ViewBindings.findChildViewById(rootView, id);
      if (rvView == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      return new FragmentAccountBinding((ConstraintLayout) rootView, btnAddAccount, ivMailLogo,
          rvView, textView12, tvName);
    }
    // Turns the int id into its resource name, so the exception message names the view instead of
    // giving a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
