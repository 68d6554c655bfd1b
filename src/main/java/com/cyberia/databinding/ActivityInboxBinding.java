/*
 * Wraps the inbox screen's inflated view tree, whose root is a DrawerLayout, and exposes each
 * required child view as a final field so callers avoid repeated lookups. Callers either use an
 * inflate overload, which always ends in bind, or pass an already inflated root to bind directly.
 * bind resolves every id in a fixed order and wraps the included ad layout in its own nested
 * binding. If an id cannot be found, bind throws a NullPointerException naming the first missing
 * id. Once built, the object holds only references and does no further lookups, so its fields stay
 * tied to the views under the root given to bind.
 */
package com.cyberia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.cyberia.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

@SuppressWarnings("deprecation")
public final class ActivityInboxBinding implements ViewBinding {
    /**
     * Root of the bound hierarchy, returned by getRoot. It is the same object stored in
     * drawerView, because bind casts the root itself rather than searching for it.
     */
    @NonNull
    private final androidx.drawerlayout.widget.DrawerLayout rootView;
    @NonNull
    public final android.widget.FrameLayout adFrameSmall;
    /**
     * A nested binding rather than a plain view: bind wraps the view with id adInclude in its own
     * binding, so the included layout's children are reached through this field's members.
     */
    @NonNull
    public final com.cyberia.databinding.LayoutSmallNativeAdMobForListShimmerBinding adInclude;
    /**
     * Two BottomNavigationView fields of the same type are resolved from distinct ids, so swapping
     * them in the constructor call would still compile but store each view in the wrong field.
     */
    @NonNull
    public final BottomNavigationView bottomMenuNavigation;
    @NonNull
    public final BottomNavigationView bottomNavigationView;
    @NonNull
    public final android.widget.ImageView btnAccMenu;
    @NonNull
    public final android.widget.ImageView btnAccSearch;
    @NonNull
    public final android.widget.ImageView btnMenu;
    @NonNull
    public final android.widget.CheckBox cbCheck;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout constraintLayout;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout constraintLayout4;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout cvAccount;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout cvBottomLayouts;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout cvSearch;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout cvSelectAll;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout cvView;
    /**
     * Never looked up by id. bind fills it with the root view cast to DrawerLayout, so it and
     * getRoot() always refer to the same object.
     */
    @NonNull
    public final androidx.drawerlayout.widget.DrawerLayout drawerView;
    @NonNull
    public final android.widget.EditText edtMail;
    @NonNull
    public final androidx.viewpager2.widget.ViewPager2 fragmentContainer;
    @NonNull
    public final android.widget.ImageView ivBack;
    @NonNull
    public final android.widget.ImageView ivSearch;
    @NonNull
    public final com.google.android.material.navigation.NavigationView navigationView;
    @NonNull
    public final TextView tvTotalMail;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null. Several parameters share a type, so the argument order in bind must match this list
     * exactly.
     */
    private ActivityInboxBinding(@NonNull androidx.drawerlayout.widget.DrawerLayout rootView, @NonNull android.widget.FrameLayout adFrameSmall, @NonNull com.cyberia.databinding.LayoutSmallNativeAdMobForListShimmerBinding adInclude, @NonNull BottomNavigationView bottomMenuNavigation, @NonNull BottomNavigationView bottomNavigationView, @NonNull android.widget.ImageView btnAccMenu, @NonNull android.widget.ImageView btnAccSearch, @NonNull android.widget.ImageView btnMenu, @NonNull android.widget.CheckBox cbCheck, @NonNull androidx.constraintlayout.widget.ConstraintLayout constraintLayout, @NonNull androidx.constraintlayout.widget.ConstraintLayout constraintLayout4, @NonNull androidx.constraintlayout.widget.ConstraintLayout cvAccount, @NonNull androidx.constraintlayout.widget.ConstraintLayout cvBottomLayouts, @NonNull androidx.constraintlayout.widget.ConstraintLayout cvSearch, @NonNull androidx.constraintlayout.widget.ConstraintLayout cvSelectAll, @NonNull androidx.constraintlayout.widget.ConstraintLayout cvView, @NonNull androidx.drawerlayout.widget.DrawerLayout drawerView, @NonNull android.widget.EditText edtMail, @NonNull androidx.viewpager2.widget.ViewPager2 fragmentContainer, @NonNull android.widget.ImageView ivBack, @NonNull android.widget.ImageView ivSearch, @NonNull com.google.android.material.navigation.NavigationView navigationView, @NonNull TextView tvTotalMail) {
        this.rootView = rootView;
        this.adFrameSmall = adFrameSmall;
        this.adInclude = adInclude;
        this.bottomMenuNavigation = bottomMenuNavigation;
        this.bottomNavigationView = bottomNavigationView;
        this.btnAccMenu = btnAccMenu;
        this.btnAccSearch = btnAccSearch;
        this.btnMenu = btnMenu;
        this.cbCheck = cbCheck;
        this.constraintLayout = constraintLayout;
        this.constraintLayout4 = constraintLayout4;
        this.cvAccount = cvAccount;
        this.cvBottomLayouts = cvBottomLayouts;
        this.cvSearch = cvSearch;
        this.cvSelectAll = cvSelectAll;
        this.cvView = cvView;
        this.drawerView = drawerView;
        this.edtMail = edtMail;
        this.fragmentContainer = fragmentContainer;
        this.ivBack = ivBack;
        this.ivSearch = ivSearch;
        this.navigationView = navigationView;
        this.tvTotalMail = tvTotalMail;
    }

    /**
     * Returns the root typed as DrawerLayout, narrowing the ViewBinding return type so callers can
     * use drawer methods without a cast.
     */
    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no layout params from a container, and the
     * caller must attach the returned root itself, for example through setContentView.
     */
    @NonNull
    public static ActivityInboxBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. With true and a null parent,
     * parent.addView throws a NullPointerException.
     */
    @NonNull
    public static ActivityInboxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false and adding the view manually below lets the inflater use parent to build
        // layout params while still returning the layout's own root instead of parent, which bind
        // needs for its DrawerLayout cast.
        View root = inflater.inflate(R.layout.activity_inbox, parent, false);
        // Attaching happens before bind, so if an id is missing, the exception is thrown after the
        // root has already been added to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Expects a root whose class is DrawerLayout. Once the lookups before drawerView succeed, any
     * other root type throws a ClassCastException instead of the missing-view exception.
     */
    @NonNull
    public static ActivityInboxBinding bind(@NonNull View rootView) {
        // id is assigned before each lookup and left unchanged on failure, so after a break it
        // holds exactly the id that was not found. For example, a missing cbCheck leaves id equal
        // to R.id.cbCheck.
        int id;
        // A labeled block used as a single failure exit: each null check breaks out to the
        // exception code below, and success returns from inside the block.
        missingId:
        {
            id = R.id.adFrameSmall;
            FrameLayout adFrameSmall = ViewBindings.findChildViewById(rootView, id);
            if (adFrameSmall == null) {
                break missingId;
            }

            id = R.id.adInclude;
            View adInclude = ViewBindings.findChildViewById(rootView, id);
            if (adInclude == null) {
                break missingId;
            }
            // Any exception from the nested binding's bind propagates from here, before the ids
            // after adInclude are checked.
            com.cyberia.databinding.LayoutSmallNativeAdMobForListShimmerBinding binding_adInclude = com.cyberia.databinding.LayoutSmallNativeAdMobForListShimmerBinding.bind(adInclude);

            id = R.id.bottomMenuNavigation;
            BottomNavigationView bottomMenuNavigation = ViewBindings.findChildViewById(rootView, id);
            if (bottomMenuNavigation == null) {
                break missingId;
            }

            id = R.id.bottomNavigationView;
            BottomNavigationView bottomNavigationView = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigationView == null) {
                break missingId;
            }

            id = R.id.btnAccMenu;
            ImageView btnAccMenu = ViewBindings.findChildViewById(rootView, id);
            if (btnAccMenu == null) {
                break missingId;
            }

            id = R.id.btnAccSearch;
            ImageView btnAccSearch = ViewBindings.findChildViewById(rootView, id);
            if (btnAccSearch == null) {
                break missingId;
            }

            id = R.id.btnMenu;
            ImageView btnMenu = ViewBindings.findChildViewById(rootView, id);
            if (btnMenu == null) {
                break missingId;
            }

            id = R.id.cbCheck;
            CheckBox cbCheck = ViewBindings.findChildViewById(rootView, id);
            if (cbCheck == null) {
                break missingId;
            }

            id = R.id.constraintLayout;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.constraintLayout4;
            ConstraintLayout constraintLayout4 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout4 == null) {
                break missingId;
            }

            id = R.id.cvAccount;
            ConstraintLayout cvAccount = ViewBindings.findChildViewById(rootView, id);
            if (cvAccount == null) {
                break missingId;
            }

            id = R.id.cvBottomLayouts;
            ConstraintLayout cvBottomLayouts = ViewBindings.findChildViewById(rootView, id);
            if (cvBottomLayouts == null) {
                break missingId;
            }

            id = R.id.cvSearch;
            ConstraintLayout cvSearch = ViewBindings.findChildViewById(rootView, id);
            if (cvSearch == null) {
                break missingId;
            }

            id = R.id.cvSelectAll;
            ConstraintLayout cvSelectAll = ViewBindings.findChildViewById(rootView, id);
            if (cvSelectAll == null) {
                break missingId;
            }

            id = R.id.cvView;
            ConstraintLayout cvView = ViewBindings.findChildViewById(rootView, id);
            if (cvView == null) {
                break missingId;
            }

            // No lookup or null check happens here. The cast succeeds only if rootView is a
            // DrawerLayout.
            DrawerLayout drawerView = (DrawerLayout) rootView;

            id = R.id.edtMail;
            EditText edtMail = ViewBindings.findChildViewById(rootView, id);
            if (edtMail == null) {
                break missingId;
            }

            id = R.id.fragmentContainer;
            ViewPager2 fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivSearch;
            ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
            if (ivSearch == null) {
                break missingId;
            }

            id = R.id.navigationView;
            NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
            if (navigationView == null) {
                break missingId;
            }

            id = R.id.tvTotalMail;
            TextView tvTotalMail = ViewBindings.findChildViewById(rootView, id);
            if (tvTotalMail == null) {
                break missingId;
            }

            // Casts rootView again for the private root field. drawerView receives the same
            // reference, so those two constructor arguments are identical.
            return new ActivityInboxBinding((DrawerLayout) rootView, adFrameSmall, binding_adInclude, bottomMenuNavigation, bottomNavigationView, btnAccMenu, btnAccSearch, btnMenu, cbCheck, constraintLayout, constraintLayout4, cvAccount, cvBottomLayouts, cvSearch, cvSelectAll, cvView, drawerView, edtMail, fragmentContainer, ivBack, ivSearch, navigationView, tvTotalMail);
        }
        // Converts the numeric id into its full resource name so the message identifies the view.
        // Only the first missing id in lookup order is reported, even if several views are absent.
        String missingId = rootView.getResources().getResourceName(id);
        // The lookups run in alphabetical order of the ids. For example, if both cbCheck and
        // tvTotalMail are missing, the message names only cbCheck.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
