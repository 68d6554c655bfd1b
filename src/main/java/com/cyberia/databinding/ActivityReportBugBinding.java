/*
 * Binds the bug-report form screen, rooted at a ConstraintLayout, to its twenty-one required child
 * views, including EditTexts, a Spinner, TextViews, several layouts, a RecyclerView, a ScrollView,
 * ImageViews, an animation view and two Buttons. Callers use either inflate overload or call bind
 * on an existing root, and both paths reach bind. bind resolves each id in sequence and throws a
 * NullPointerException naming the first id it cannot find. Fields are final and set once in the
 * private constructor, so a binding keeps pointing at the views under the root it was built from.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.cyberia.R;

@SuppressWarnings("deprecation")
public final class ActivityReportBugBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView addMoreAttachment;
    @NonNull
    public final EditText answer1;
    @NonNull
    public final EditText answer2;
    @NonNull
    public final EditText answer3;
    @NonNull
    public final EditText answer4;
    /**
     * Unlike answer1 to answer4 and answer6, this is a FrameLayout rather than an EditText. The
     * Spinner is a separate field, answer5Spinner, resolved by its own id.
     */
    @NonNull
    public final FrameLayout answer5;
    @NonNull
    public final Spinner answer5Spinner;
    @NonNull
    public final EditText answer6;
    /**
     * A RelativeLayout, so no text can be read from it directly the way it can from the EditText
     * answers.
     */
    @NonNull
    public final RelativeLayout answer7;
    @NonNull
    public final TextView attachmentBackground;
    @NonNull
    public final RecyclerView attachmentList;
    @NonNull
    public final LinearLayout attachmentView;
    @NonNull
    public final ConstraintLayout constraintLayout2;
    /**
     * Error TextViews exist only for the ids error1, error5 and error6; the other answer indexes
     * have no matching error field.
     */
    @NonNull
    public final TextView error1;
    @NonNull
    public final TextView error5;
    @NonNull
    public final TextView error6;
    @NonNull
    public final ScrollView formLayout;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final LottieAnimationView lottieAnimationView;
    @NonNull
    public final Button selectImagesClick;
    @NonNull
    public final Button submitForm;

    /**
     * Private, so only bind can create instances, after checking every view. Several parameters
     * share a type, such as the four EditText answers in a row, so the argument order in bind must
     * match this list exactly.
     */
    private ActivityReportBugBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView addMoreAttachment, @NonNull EditText answer1, @NonNull EditText answer2, @NonNull EditText answer3, @NonNull EditText answer4, @NonNull FrameLayout answer5, @NonNull Spinner answer5Spinner, @NonNull EditText answer6, @NonNull RelativeLayout answer7, @NonNull TextView attachmentBackground, @NonNull RecyclerView attachmentList, @NonNull LinearLayout attachmentView, @NonNull ConstraintLayout constraintLayout2, @NonNull TextView error1, @NonNull TextView error5, @NonNull TextView error6, @NonNull ScrollView formLayout, @NonNull ImageView ivBack, @NonNull LottieAnimationView lottieAnimationView, @NonNull Button selectImagesClick, @NonNull Button submitForm) {
        this.rootView = rootView;
        this.addMoreAttachment = addMoreAttachment;
        this.answer1 = answer1;
        this.answer2 = answer2;
        this.answer3 = answer3;
        this.answer4 = answer4;
        this.answer5 = answer5;
        this.answer5Spinner = answer5Spinner;
        this.answer6 = answer6;
        this.answer7 = answer7;
        this.attachmentBackground = attachmentBackground;
        this.attachmentList = attachmentList;
        this.attachmentView = attachmentView;
        this.constraintLayout2 = constraintLayout2;
        this.error1 = error1;
        this.error5 = error5;
        this.error6 = error6;
        this.formLayout = formLayout;
        this.ivBack = ivBack;
        this.lottieAnimationView = lottieAnimationView;
        this.selectImagesClick = selectImagesClick;
        this.submitForm = submitForm;
    }

    /**
     * Narrows the ViewBinding return type to ConstraintLayout, so callers need no cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityReportBugBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null or parent.addView throws. Inflating
     * with attachToRoot false keeps the returned view as the layout root instead of parent, which
     * bind then casts to ConstraintLayout.
     */
    @NonNull
    public static ActivityReportBugBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_report_bug, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup sets id first, so on a break the failure path knows which view was absent. The
     * root itself is never searched for, only cast at the end.
     */
    @NonNull
    public static ActivityReportBugBinding bind(@NonNull View rootView) {
        int id;
        // A labeled block: every failed null check breaks to the code after it, and the only way
        // out without throwing is the return inside.
        missingId:
        {
            id = R.id.addMoreAttachment;
            ImageView addMoreAttachment = ViewBindings.findChildViewById(rootView, id);
            if (addMoreAttachment == null) {
                break missingId;
            }

            id = R.id.answer1;
            EditText answer1 = ViewBindings.findChildViewById(rootView, id);
            if (answer1 == null) {
                break missingId;
            }

            id = R.id.answer2;
            EditText answer2 = ViewBindings.findChildViewById(rootView, id);
            if (answer2 == null) {
                break missingId;
            }

            id = R.id.answer3;
            EditText answer3 = ViewBindings.findChildViewById(rootView, id);
            if (answer3 == null) {
                break missingId;
            }

            id = R.id.answer4;
            EditText answer4 = ViewBindings.findChildViewById(rootView, id);
            if (answer4 == null) {
                break missingId;
            }

            // Shows the order rule: if answer5 and error6 are both missing, the break happens here
            // with id equal to R.id.answer5, and error6 is never checked.
            id = R.id.answer5;
            FrameLayout answer5 = ViewBindings.findChildViewById(rootView, id);
            if (answer5 == null) {
                break missingId;
            }

            id = R.id.answer5Spinner;
            Spinner answer5Spinner = ViewBindings.findChildViewById(rootView, id);
            if (answer5Spinner == null) {
                break missingId;
            }

            id = R.id.answer6;
            EditText answer6 = ViewBindings.findChildViewById(rootView, id);
            if (answer6 == null) {
                break missingId;
            }

            id = R.id.answer7;
            RelativeLayout answer7 = ViewBindings.findChildViewById(rootView, id);
            if (answer7 == null) {
                break missingId;
            }

            id = R.id.attachmentBackground;
            TextView attachmentBackground = ViewBindings.findChildViewById(rootView, id);
            if (attachmentBackground == null) {
                break missingId;
            }

            id = R.id.attachmentList;
            RecyclerView attachmentList = ViewBindings.findChildViewById(rootView, id);
            if (attachmentList == null) {
                break missingId;
            }

            id = R.id.attachmentView;
            LinearLayout attachmentView = ViewBindings.findChildViewById(rootView, id);
            if (attachmentView == null) {
                break missingId;
            }

            id = R.id.constraintLayout2;
            ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout2 == null) {
                break missingId;
            }

            id = R.id.error1;
            TextView error1 = ViewBindings.findChildViewById(rootView, id);
            if (error1 == null) {
                break missingId;
            }

            id = R.id.error5;
            TextView error5 = ViewBindings.findChildViewById(rootView, id);
            if (error5 == null) {
                break missingId;
            }

            id = R.id.error6;
            TextView error6 = ViewBindings.findChildViewById(rootView, id);
            if (error6 == null) {
                break missingId;
            }

            id = R.id.formLayout;
            ScrollView formLayout = ViewBindings.findChildViewById(rootView, id);
            if (formLayout == null) {
                break missingId;
            }

            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.lottieAnimationView;
            LottieAnimationView lottieAnimationView = ViewBindings.findChildViewById(rootView, id);
            if (lottieAnimationView == null) {
                break missingId;
            }

            id = R.id.selectImagesClick;
            Button selectImagesClick = ViewBindings.findChildViewById(rootView, id);
            if (selectImagesClick == null) {
                break missingId;
            }

            id = R.id.submitForm;
            Button submitForm = ViewBindings.findChildViewById(rootView, id);
            if (submitForm == null) {
                break missingId;
            }

            // Reached only when all twenty-one lookups succeed. The ConstraintLayout cast can
            // still throw a ClassCastException for a root of another type.
            return new ActivityReportBugBinding((ConstraintLayout) rootView, addMoreAttachment, answer1, answer2, answer3, answer4, answer5, answer5Spinner, answer6, answer7, attachmentBackground, attachmentList, attachmentView, constraintLayout2, error1, error5, error6, formLayout, ivBack, lottieAnimationView, selectImagesClick, submitForm);
        }
        // getResourceName turns the stored id into its full name for the message. Only one missing
        // id is ever reported per call.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as a NullPointerException, like the other bindings in this package, so callers
        // see the same exception type for any missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
