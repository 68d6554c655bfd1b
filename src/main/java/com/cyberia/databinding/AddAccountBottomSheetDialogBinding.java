/*
 * Gives typed access to the two buttons, the email and password fields and the progress bar of the
 * add-account sheet layout, whose root is a LinearLayout. inflate creates the tree and passes it
 * to bind. bind resolves each child by ID and fails with a NullPointerException naming the first
 * one it cannot find. The binding holds only view references and keeps no other state.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;

/**
 * Views of add_account_bottom_sheet_dialog, the Yahoo sign-in sheet shown by AddMailAdapter.
 */
public final class AddAccountBottomSheetDialogBinding implements ViewBinding {
  /**
   * The cast in bind fixes this as a LinearLayout, so the layout's root must be that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final EditText editPassword;

  @NonNull
  public final EditText edtEmail;

  @NonNull
  public final ProgressBar progressBar;

  private AddAccountBottomSheetDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnLogin, @NonNull EditText editPassword,
      @NonNull EditText edtEmail, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnLogin = btnLogin;
    this.editPassword = editPassword;
    this.edtEmail = edtEmail;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddAccountBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without a parent; the caller places the root where it needs it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddAccountBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; passing false keeps the return value the
    // inflated root.
    View root = inflater.inflate(R.layout.add_account_bottom_sheet_dialog, parent, false);
    // When attachToParent is true, parent must not be null, as addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddAccountBottomSheetDialogBinding bind(@NonNull View rootView) {
    // The variable 'id' is being used to store the id of the first missing view, if any.
    int id;
    // The lookups run in declaration order. A break skips the constructor and falls through to the
    // throw, with id still holding the failed lookup's ID.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.editPassword;
      EditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.edtEmail;
      EditText edtEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtEmail == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only when all five child lookups succeeded.
      return new AddAccountBottomSheetDialogBinding((LinearLayout) rootView, btnCancel, btnLogin,
          editPassword, edtEmail, progressBar);
    }
    // Builds the error text from the ID's resource name, so the missing view is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
