/*
 * Binds the intro screen's layout, rooted at a ConstraintLayout, to six required child views: a
 * ViewPager2, a DotsIndicator, four TextViews for title, subtitle, next and skip. Both inflate
 * overloads end in bind, which looks up each id in turn and throws a NullPointerException naming
 * the first id it cannot find.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.cyberia.R;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public final class ActivityIntroBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView btnNext;
    @NonNull
    public final TextView btnSkip;
    /**
     * A third-party indicator view. bind only finds and casts it, so connecting it to viewPager is
     * left to the caller.
     */
    @NonNull
    public final DotsIndicator dotsIndicator;
    @NonNull
    public final TextView tvSubTitle;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final ViewPager2 viewPager;

    private ActivityIntroBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnNext, @NonNull TextView btnSkip, @NonNull DotsIndicator dotsIndicator, @NonNull TextView tvSubTitle, @NonNull TextView tvTitle, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.btnNext = btnNext;
        this.btnSkip = btnSkip;
        this.dotsIndicator = dotsIndicator;
        this.tvSubTitle = tvSubTitle;
        this.tvTitle = tvTitle;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityIntroBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityIntroBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the returned view is the layout's ConstraintLayout
        // root rather than parent. Attaching happens separately and requires a non-null parent
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_intro, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityIntroBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress so the failure path can name it. For example, a
        // missing dotsIndicator leaves it at R.id.dotsIndicator.
        int id;
        missingId:
        {
            id = R.id.btnNext;
            TextView btnNext = ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.btnSkip;
            TextView btnSkip = ViewBindings.findChildViewById(rootView, id);
            if (btnSkip == null) {
                break missingId;
            }

            id = R.id.dotsIndicator;
            DotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
            if (dotsIndicator == null) {
                break missingId;
            }

            id = R.id.tvSubTitle;
            TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSubTitle == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Reached only after all six lookups succeed. The cast throws a ClassCastException if
            // the root is not a ConstraintLayout.
            return new ActivityIntroBinding((ConstraintLayout) rootView, btnNext, btnSkip, dotsIndicator, tvSubTitle, tvTitle, viewPager);
        }
        // Turns the stored id into its resource name for the message of the exception thrown next.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
