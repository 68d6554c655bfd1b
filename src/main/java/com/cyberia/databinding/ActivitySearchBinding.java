/*
 * Binds the search screen layout's child views to typed final fields, so callers can reach them
 * without looking each one up by id. Callers either use an inflate overload, which builds the
 * layout and hands its root to bind, or call bind directly on a view tree that is already
 * inflated. bind looks up nine required child views by id in a fixed order. The object is built
 * only when all nine are found; otherwise bind throws, naming the first id it could not find.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyberia.R;

public final class ActivitySearchBinding implements ViewBinding {
    /**
     * Private and reached only through getRoot, as ViewBinding requires; it is the exact view
     * passed to bind, cast to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView btnMenu;

    @NonNull
    public final ConstraintLayout cvSearch;

    @NonNull
    public final EditText edtMail;

    @NonNull
    public final ImageView ivNoData;

    @NonNull
    public final ImageView ivSearch;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView rvView;

    @NonNull
    public final RecyclerView rvViewOutlook;

    @NonNull
    public final TextView textView15;

    /**
     * Only bind calls this, and only after every lookup has returned a view, so each field really
     * is non-null as its annotation states.
     */
    private ActivitySearchBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnMenu,
                                  @NonNull ConstraintLayout cvSearch, @NonNull EditText edtMail,
                                  @NonNull ImageView ivNoData, @NonNull ImageView ivSearch,
                                  @NonNull ProgressBar progressBar, @NonNull RecyclerView rvView,
                                  @NonNull RecyclerView rvViewOutlook, @NonNull TextView textView15) {
        this.rootView = rootView;
        this.btnMenu = btnMenu;
        this.cvSearch = cvSearch;
        this.edtMail = edtMail;
        this.ivNoData = ivNoData;
        this.ivSearch = ivSearch;
        this.progressBar = progressBar;
        this.rvView = rvView;
        this.rvViewOutlook = rvViewOutlook;
        this.textView15 = textView15;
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
    public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // The inflater is always told not to attach. The parent is still passed so the root's
        // layout params can be built from it, and attaching is done by hand just below, so passing
        // true for attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Preconditions: rootView must be a ConstraintLayout, because of the cast at construction, and
     * it must contain every id looked up below.
     */
    @NonNull
    public static ActivitySearchBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the id that
        // failed. Because lookups run in the listed order, the first absent view is the one
        // reported; if ivSearch and rvView were both missing, the message would name ivSearch.
        missingId: {
            id = R.id.btnMenu;
            ImageView btnMenu = ViewBindings.findChildViewById(rootView, id);
            if (btnMenu == null) {
                break missingId;
            }

            id = R.id.cvSearch;
            ConstraintLayout cvSearch = ViewBindings.findChildViewById(rootView, id);
            if (cvSearch == null) {
                break missingId;
            }

            id = R.id.edtMail;
            EditText edtMail = ViewBindings.findChildViewById(rootView, id);
            if (edtMail == null) {
                break missingId;
            }

            id = R.id.ivNoData;
            ImageView ivNoData = ViewBindings.findChildViewById(rootView, id);
            if (ivNoData == null) {
                break missingId;
            }

            id = R.id.ivSearch;
            ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
            if (ivSearch == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.rvView;
            RecyclerView rvView = ViewBindings.findChildViewById(rootView, id);
            if (rvView == null) {
                break missingId;
            }

            id = R.id.rvViewOutlook;
            RecyclerView rvViewOutlook = ViewBindings.findChildViewById(rootView, id);
            if (rvViewOutlook == null) {
                break missingId;
            }

            id = R.id.textView15;
            TextView textView15 = ViewBindings.findChildViewById(rootView, id);
            if (textView15 == null) {
                break missingId;
            }

            return new ActivitySearchBinding((ConstraintLayout) rootView, btnMenu, cvSearch, edtMail,
                    ivNoData, ivSearch, progressBar, rvView, rvViewOutlook, textView15);
        }
        // getResourceName turns the numeric id into its full resource name for the message, and
        // throwing instead of returning null keeps the @NonNull return contract.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
