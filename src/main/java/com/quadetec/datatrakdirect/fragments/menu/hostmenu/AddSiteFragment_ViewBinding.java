/*
 * Wires an AddSiteFragment to its inflated layout. The constructor looks up each view by resource
 * id under the source view, casts it to the expected widget class and stores it in a fragment
 * field. It also attaches click listeners so taps on three views call fragment methods. Those
 * three views are kept here so that unbind can detach the listeners later. unbind may run once
 * after construction; it clears the fragment's view fields and the listeners.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class AddSiteFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null afterwards means the bindings were
     * already released.
     */
    private AddSiteFragment target;

    /**
     * Kept only so unbind can remove each listener: view11 is the select-all label, view12 the
     * save label and view13 the back layout.
     */
    private View view11;
    private View view12;
    private View view13;

    public AddSiteFragment_ViewBinding(final AddSiteFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent or the view is not of the given class; the quoted
        // text names the field in that error.
        target.navTitle         = Utils.findRequiredViewAsType(source, R.id.navTitle,               "field 'navTitle'", TextView.class);
        target.lblDone          = Utils.findRequiredViewAsType(source, R.id.lblDone,                "field 'lblDone'", TextView.class);
        target.lblMemberSince   = Utils.findRequiredViewAsType(source, R.id.lblMemberSince,         "field 'lblMemberSince'", TextView.class);
        target.lblDBID          = Utils.findRequiredViewAsType(source, R.id.lblDBID,                "field 'lblDBID'", TextView.class);
        target.lblSiteName      = Utils.findRequiredViewAsType(source, R.id.lblSiteName,            "field 'lblSiteName'", TextView.class);
        target.lblSiteID        = Utils.findRequiredViewAsType(source, R.id.lblSiteID,              "field 'lblSiteID'", TextView.class);
        target.lblSiteType      = Utils.findRequiredViewAsType(source, R.id.lblSiteType,            "field 'lblSiteType'", TextView.class);
        target.lblSiteStudies   = Utils.findRequiredViewAsType(source, R.id.lblSiteStudies,         "field 'lblSiteStudies'", TextView.class);

        // Fetched as a plain View first because it is both a field and a click target, so a
        // missing-view error names both uses.
        view = Utils.findRequiredView(source, R.id.lblSelectAllStudies, "field 'lblSelectAllStudies' and method 'selectAllTapped'");
        target.lblSelectAllStudies = Utils.castView(view, R.id.lblSelectAllStudies, "field 'lblSelectAllStudies'", TextView.class);
        view11 = view;
        // The debouncing listener ignores taps that arrive before it is re-enabled on the next
        // main-thread pass, so a quick double tap calls selectAllTapped once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectAllTapped();
            }
        });

        view = Utils.findRequiredView(source, R.id.lblSaveSite, "field 'lblSaveSite' and method 'saveTapped'");
        target.lblSaveSite = Utils.castView(view, R.id.lblSaveSite, "field 'lblSaveSite'", TextView.class);
        view12 = view;
        // Same pattern as select-all: one debounced tap calls saveTapped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveTapped();
            }
        });

        target.txtSiteName      = Utils.findRequiredViewAsType(source, R.id.txtSiteName,            "field 'txtSiteName'", EditText.class);
        target.txtSiteID        = Utils.findRequiredViewAsType(source, R.id.txtSiteID,              "field 'txtSiteID'", EditText.class);
        target.swDeactivate     = Utils.findRequiredViewAsType(source, R.id.swDeactivate,           "field 'swDeactivate'", CustomSwitch.class);
        target.ddSiteType       = Utils.findRequiredViewAsType(source, R.id.ddSiteType,             "field 'ddSiteType'", CustomDD.class);
        target.tableStudies     = Utils.findRequiredViewAsType(source, R.id.tableStudies,           "field 'tableStudies'", RecyclerView.class);
        target.scrollContent    = Utils.findRequiredViewAsType(source, R.id.scrollContent,          "field 'scrollContent'", ScrollView.class);
        target.cardStudies      = Utils.findRequiredViewAsType(source, R.id.cardStudies,            "field 'cardStudies'", CardView.class);

        // layoutBack is only a click target with no field, so it is never cast.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        view13 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        AddSiteFragment target = this.target;
        // A second unbind call fails here, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references lets the old view hierarchy be freed while the fragment object
        // stays alive.
        target.navTitle         = null;
        target.lblDone          = null;
        target.lblMemberSince   = null;
        target.lblDBID          = null;
        target.lblSiteName      = null;
        target.lblSiteID        = null;
        target.lblSiteType      = null;
        target.lblSiteStudies   = null;
        target.lblSelectAllStudies = null;
        target.lblSaveSite      = null;
        target.txtSiteName      = null;
        target.txtSiteID        = null;
        target.swDeactivate     = null;
        target.ddSiteType       = null;
        target.tableStudies     = null;
        target.scrollContent    = null;
        target.cardStudies      = null;

        // Removing the listeners ends the anonymous classes' reference to the fragment through the
        // captured target.
        view11.setOnClickListener(null);
        view11 = null;
        view12.setOnClickListener(null);
        view12 = null;
        view13.setOnClickListener(null);
        view13 = null;
    }
}
