/*
 * Binds the compose layout's seventeen child views into one object of typed fields, among them
 * three ContactsCompletionView inputs, two EditTexts, a RecyclerView and a WebView. inflate
 * creates the layout and hands the root to bind. bind looks up every child by id in a fixed order
 * and builds the binding only when all of them are found. The first missing id stops the lookup
 * and is reported by resource name in a NullPointerException, so a layout edit that drops or
 * retypes an id surfaces at bind time.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;
import com.cyberia.utils.ContactsCompletionView;

public final class ActivityComposeBinding implements ViewBinding {
  /**
   * The outer ConstraintLayout of the compose layout, exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Three fields use the app's ContactsCompletionView, so the generic lookup's cast needs the
   * layout to declare a compatible class for these ids, or the assignment throws
   * ClassCastException.
   */
  @NonNull
  public final ContactsCompletionView autoCompleteTextView;

  @NonNull
  public final ImageView btnDropDown;

  @NonNull
  public final ConstraintLayout constraintLayout3;

  @NonNull
  public final ImageView ivAttachment;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivSend;

  @NonNull
  public final LinearLayout llBcc;

  @NonNull
  public final LinearLayout llCV;

  @NonNull
  public final RecyclerView rvView;

  @NonNull
  public final ContactsCompletionView txtBCC;

  @NonNull
  public final ContactsCompletionView txtCC;

  @NonNull
  public final TextView txtFrom;

  @NonNull
  public final EditText txtMessage;

  @NonNull
  public final EditText txtSubject;

  @NonNull
  public final View viewOne;

  @NonNull
  public final View viewTwo;

  /**
   * The WebView is looked up last, so a missing webView is reported only after every other view
   * has been found.
   */
  @NonNull
  public final WebView webView;

  /**
   * Private, so instances come only from bind, once every view is known to be non-null.
   */
  private ActivityComposeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ContactsCompletionView autoCompleteTextView, @NonNull ImageView btnDropDown,
      @NonNull ConstraintLayout constraintLayout3, @NonNull ImageView ivAttachment,
      @NonNull ImageView ivBack, @NonNull ImageView ivSend, @NonNull LinearLayout llBcc,
      @NonNull LinearLayout llCV, @NonNull RecyclerView rvView, @NonNull ContactsCompletionView txtBCC,
      @NonNull ContactsCompletionView txtCC, @NonNull TextView txtFrom, @NonNull EditText txtMessage,
      @NonNull EditText txtSubject, @NonNull View viewOne, @NonNull View viewTwo,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.autoCompleteTextView = autoCompleteTextView;
    this.btnDropDown = btnDropDown;
    this.constraintLayout3 = constraintLayout3;
    this.ivAttachment = ivAttachment;
    this.ivBack = ivBack;
    this.ivSend = ivSend;
    this.llBcc = llBcc;
    this.llCV = llCV;
    this.rvView = rvView;
    this.txtBCC = txtBCC;
    this.txtCC = txtCC;
    this.txtFrom = txtFrom;
    this.txtMessage = txtMessage;
    this.txtSubject = txtSubject;
    this.viewOne = viewOne;
    this.viewTwo = viewTwo;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root that bind received.
    return rootView;
  }

  @NonNull
  public static ActivityComposeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root layout params from the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent only decides the addView below; inflation itself never attaches, and parent
    // must be non-null when attaching.
    View root = inflater.inflate(R.layout.activity_compose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityComposeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after the break it holds exactly the failed one;
      // for example, if txtCC is absent, id equals R.id.txtCC and the later views are never
      // searched.
      id = R.id.autoCompleteTextView;
      ContactsCompletionView autoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (autoCompleteTextView == null) {
        break missingId;
      }

      id = R.id.btnDropDown;
      ImageView btnDropDown = ViewBindings.findChildViewById(rootView, id);
      if (btnDropDown == null) {
        break missingId;
      }

      // constraintLayout3 is a child container, distinct from the root ConstraintLayout.
      id = R.id.constraintLayout3;
      ConstraintLayout constraintLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout3 == null) {
        break missingId;
      }

      id = R.id.ivAttachment;
      ImageView ivAttachment = ViewBindings.findChildViewById(rootView, id);
      if (ivAttachment == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivSend;
      ImageView ivSend = ViewBindings.findChildViewById(rootView, id);
      if (ivSend == null) {
        break missingId;
      }

      id = R.id.llBcc;
      LinearLayout llBcc = ViewBindings.findChildViewById(rootView, id);
      if (llBcc == null) {
        break missingId;
      }

      id = R.id.llCV;
      LinearLayout llCV = ViewBindings.findChildViewById(rootView, id);
      if (llCV == null) {
        break missingId;
      }

      id = R.id.rvView;
      RecyclerView rvView = ViewBindings.findChildViewById(rootView, id);
      if (rvView == null) {
        break missingId;
      }

      id = R.id.txtBCC;
      ContactsCompletionView txtBCC = ViewBindings.findChildViewById(rootView, id);
      if (txtBCC == null) {
        break missingId;
      }

      id = R.id.txtCC;
      ContactsCompletionView txtCC = ViewBindings.findChildViewById(rootView, id);
      if (txtCC == null) {
        break missingId;
      }

      id = R.id.txtFrom;
      TextView txtFrom = ViewBindings.findChildViewById(rootView, id);
      if (txtFrom == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      EditText txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtSubject;
      EditText txtSubject = ViewBindings.findChildViewById(rootView, id);
      if (txtSubject == null) {
        break missingId;
      }

      id = R.id.viewOne;
      View viewOne = ViewBindings.findChildViewById(rootView, id);
      if (viewOne == null) {
        break missingId;
      }

      id = R.id.viewTwo;
      View viewTwo = ViewBindings.findChildViewById(rootView, id);
      if (viewTwo == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, and the root cast requires a
      // ConstraintLayout root.
      return new ActivityComposeBinding((ConstraintLayout) rootView, autoCompleteTextView,
          btnDropDown, constraintLayout3, ivAttachment, ivBack, ivSend, llBcc, llCV, rvView, txtBCC,
          txtCC, txtFrom, txtMessage, txtSubject, viewOne, viewTwo, webView);
    }
    // Reached only through a break; getResourceName turns the stored id into its name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
