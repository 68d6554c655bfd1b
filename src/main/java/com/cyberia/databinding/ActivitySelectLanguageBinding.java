/*
 * Binds the language selection layout to typed final fields: fifteen RadioButton fields, back and
 * next image views, an ad frame, a container layout and an included layout. Callers either use an
 * inflate overload, which builds the layout and passes its root to bind, or call bind directly on
 * an existing view tree. bind performs twenty lookups by id in a fixed order and builds the object
 * only if all of them succeed; otherwise it throws, naming the first missing id. The included
 * layout differs from the other views. Its root is found like any other view, then wrapped by
 * LayoutBigNativeShimmerBinding.bind, so that field holds a nested binding object instead of a
 * View.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;

public final class ActivitySelectLanguageBinding implements ViewBinding {
    /**
     * Private and reached only through getRoot, as ViewBinding requires; it is the exact view
     * passed to bind, cast to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout adFrameBig;

    /**
     * Holds a nested binding for the included layout rather than its root View, so the included
     * layout's children are reached through this object's own fields.
     */
    @NonNull
    public final LayoutBigNativeShimmerBinding adInclude;

    @NonNull
    public final ConstraintLayout constraintLayout2;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivNext;

    /**
     * The fifteen RadioButton fields are independent references. Nothing in this class groups
     * them, keeps their checked states exclusive, or links them to a language setting.
     */
    @NonNull
    public final RadioButton rbArabic;

    @NonNull
    public final RadioButton rbBengali;

    @NonNull
    public final RadioButton rbChinese;

    @NonNull
    public final RadioButton rbDeutsch;

    @NonNull
    public final RadioButton rbEnglish;

    @NonNull
    public final RadioButton rbEspanol;

    @NonNull
    public final RadioButton rbFrance;

    @NonNull
    public final RadioButton rbHindi;

    @NonNull
    public final RadioButton rbItaliano;

    @NonNull
    public final RadioButton rbJapanese;

    @NonNull
    public final RadioButton rbMalaysian;

    @NonNull
    public final RadioButton rbPersian;

    @NonNull
    public final RadioButton rbPort;

    @NonNull
    public final RadioButton rbRussian;

    @NonNull
    public final RadioButton rbUrdu;

    private ActivitySelectLanguageBinding(@NonNull ConstraintLayout rootView,
                                          @NonNull FrameLayout adFrameBig, @NonNull LayoutBigNativeShimmerBinding adInclude,
                                          @NonNull ConstraintLayout constraintLayout2, @NonNull ImageView ivBack,
                                          @NonNull ImageView ivNext, @NonNull RadioButton rbArabic,
                                          @NonNull RadioButton rbBengali, @NonNull RadioButton rbChinese,
                                          @NonNull RadioButton rbDeutsch, @NonNull RadioButton rbEnglish,
                                          @NonNull RadioButton rbEspanol, @NonNull RadioButton rbFrance,
                                          @NonNull RadioButton rbHindi, @NonNull RadioButton rbItaliano,
                                          @NonNull RadioButton rbJapanese, @NonNull RadioButton rbMalaysian,
                                          @NonNull RadioButton rbPersian, @NonNull RadioButton rbPort,
                                          @NonNull RadioButton rbRussian, @NonNull RadioButton rbUrdu) {
        this.rootView = rootView;
        this.adFrameBig = adFrameBig;
        this.adInclude = adInclude;
        this.constraintLayout2 = constraintLayout2;
        this.ivBack = ivBack;
        this.ivNext = ivNext;
        this.rbArabic = rbArabic;
        this.rbBengali = rbBengali;
        this.rbChinese = rbChinese;
        this.rbDeutsch = rbDeutsch;
        this.rbEnglish = rbEnglish;
        this.rbEspanol = rbEspanol;
        this.rbFrance = rbFrance;
        this.rbHindi = rbHindi;
        this.rbItaliano = rbItaliano;
        this.rbJapanese = rbJapanese;
        this.rbMalaysian = rbMalaysian;
        this.rbPersian = rbPersian;
        this.rbPort = rbPort;
        this.rbRussian = rbRussian;
        this.rbUrdu = rbUrdu;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as calling the three-argument overload with no parent and no attach, so the root gets
     * no layout params from any parent.
     */
    @NonNull
    public static ActivitySelectLanguageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySelectLanguageBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach. The parent is passed only so the root's
        // layout params can be built from it, and attaching happens by hand just below, so passing
        // true for attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_select_language, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Preconditions: rootView must be a ConstraintLayout, because of the cast at construction, and
     * it must contain all twenty ids looked up below, including the root of the included layout.
     */
    @NonNull
    public static ActivitySelectLanguageBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Any failed lookup breaks out of this block with id holding the id that failed. Later
        // lookups never run, so when several views are absent, only the first one in this order is
        // named; for example, a layout missing both ivNext and rbUrdu reports ivNext.
        missingId: {
            id = R.id.adFrameBig;
            FrameLayout adFrameBig = ViewBindings.findChildViewById(rootView, id);
            if (adFrameBig == null) {
                break missingId;
            }

            // This lookup is typed as a plain View because only the included layout's root is
            // needed here. The null check comes first, so the nested bind never receives null.
            id = R.id.adInclude;
            View adInclude = ViewBindings.findChildViewById(rootView, id);
            if (adInclude == null) {
                break missingId;
            }
            // The nested bind runs before the remaining lookups, so any exception it raises
            // propagates before later ids in this block are checked.
            LayoutBigNativeShimmerBinding binding_adInclude = LayoutBigNativeShimmerBinding.bind(adInclude);

            id = R.id.constraintLayout2;
            ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout2 == null) {
                break missingId;
            }

            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivNext;
            ImageView ivNext = ViewBindings.findChildViewById(rootView, id);
            if (ivNext == null) {
                break missingId;
            }

            // The radio buttons are checked in declaration order, Arabic through Urdu, and that
            // order decides which missing button is reported.
            id = R.id.rbArabic;
            RadioButton rbArabic = ViewBindings.findChildViewById(rootView, id);
            if (rbArabic == null) {
                break missingId;
            }

            id = R.id.rbBengali;
            RadioButton rbBengali = ViewBindings.findChildViewById(rootView, id);
            if (rbBengali == null) {
                break missingId;
            }

            id = R.id.rbChinese;
            RadioButton rbChinese = ViewBindings.findChildViewById(rootView, id);
            if (rbChinese == null) {
                break missingId;
            }

            id = R.id.rbDeutsch;
            RadioButton rbDeutsch = ViewBindings.findChildViewById(rootView, id);
            if (rbDeutsch == null) {
                break missingId;
            }

            id = R.id.rbEnglish;
            RadioButton rbEnglish = ViewBindings.findChildViewById(rootView, id);
            if (rbEnglish == null) {
                break missingId;
            }

            id = R.id.rbEspanol;
            RadioButton rbEspanol = ViewBindings.findChildViewById(rootView, id);
            if (rbEspanol == null) {
                break missingId;
            }

            id = R.id.rbFrance;
            RadioButton rbFrance = ViewBindings.findChildViewById(rootView, id);
            if (rbFrance == null) {
                break missingId;
            }

            id = R.id.rbHindi;
            RadioButton rbHindi = ViewBindings.findChildViewById(rootView, id);
            if (rbHindi == null) {
                break missingId;
            }

            id = R.id.rbItaliano;
            RadioButton rbItaliano = ViewBindings.findChildViewById(rootView, id);
            if (rbItaliano == null) {
                break missingId;
            }

            id = R.id.rbJapanese;
            RadioButton rbJapanese = ViewBindings.findChildViewById(rootView, id);
            if (rbJapanese == null) {
                break missingId;
            }

            id = R.id.rbMalaysian;
            RadioButton rbMalaysian = ViewBindings.findChildViewById(rootView, id);
            if (rbMalaysian == null) {
                break missingId;
            }

            id = R.id.rbPersian;
            RadioButton rbPersian = ViewBindings.findChildViewById(rootView, id);
            if (rbPersian == null) {
                break missingId;
            }

            id = R.id.rbPort;
            RadioButton rbPort = ViewBindings.findChildViewById(rootView, id);
            if (rbPort == null) {
                break missingId;
            }

            id = R.id.rbRussian;
            RadioButton rbRussian = ViewBindings.findChildViewById(rootView, id);
            if (rbRussian == null) {
                break missingId;
            }

            id = R.id.rbUrdu;
            RadioButton rbUrdu = ViewBindings.findChildViewById(rootView, id);
            if (rbUrdu == null) {
                break missingId;
            }

            // The cast to ConstraintLayout happens only here, after every lookup has passed, so a
            // root of any other type fails with ClassCastException, not with the missing-view
            // message.
            return new ActivitySelectLanguageBinding((ConstraintLayout) rootView, adFrameBig,
                    binding_adInclude, constraintLayout2, ivBack, ivNext, rbArabic, rbBengali,
                    rbChinese, rbDeutsch, rbEnglish, rbEspanol, rbFrance, rbHindi, rbItaliano,
                    rbJapanese, rbMalaysian, rbPersian, rbPort, rbRussian, rbUrdu);
        }
        // getResourceName turns the failing numeric id into its full resource name for the
        // message, and the throw keeps the @NonNull return contract.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
