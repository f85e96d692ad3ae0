/*
 * Binds the version-manager screen's views into a VersionManagerFragment and sends four click
 * targets to its handler methods. The constructor looks up each view by id from the inflated root,
 * stores it in the fragment's fields, and attaches debounced click listeners. It keeps the
 * clickable views in its own fields so that unbind() can later detach them. The constructor must
 * run once per inflated layout, and unbind() exactly once after it. A second unbind() throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class VersionManagerFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are filled in; unbind() sets it to null, which is how a repeated
     * unbind() is detected.
     */
    private VersionManagerFragment target;

    /**
     * The views that have click listeners, kept so that unbind() can remove those listeners. Only
     * one of the four, layoutInfo, has no matching field on the fragment.
     */
    private View lblAddNewClick;
    private View lblSaveClick;
    private View layoutInfoClick;
    private View layoutBackClick;

    public VersionManagerFragment_ViewBinding(final VersionManagerFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view is not of
        // the given class, so a layout change that drops or retypes any of these views fails here
        // at bind time.
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        // The field lblMigrate is filled from the view with id lblExit, so the layout must contain
        // lblExit for binding to succeed.
        target.lblMigrate = Utils.findRequiredViewAsType(source, R.id.lblExit, "field 'lblMigrate'", TextView.class);
        View view;
        // The view is looked up once and then serves two roles: castView stores it as the
        // lblAddNew field, and it also carries the addNewTapped click listener.
        view = Utils.findRequiredView(source, R.id.lblAddNew, "field 'lblAddNew' and method 'addNewTapped'");
        target.lblAddNew = Utils.castView(view, R.id.lblAddNew, "field 'lblAddNew'", TextView.class);
        lblAddNewClick = view;
        // DebouncingOnClickListener drops a click that arrives before the previous click's
        // re-enable has run on the main thread, so a fast double tap calls addNewTapped only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addNewTapped();
            }
        });
        target.lblAddNewVersion = Utils.findRequiredViewAsType(source, R.id.lblAddNewVersion, "field 'lblAddNewVersion'", TextView.class);
        // The save handler is attached to the view with id lblAddVersion, and the same view is
        // stored in the fragment as lblSave.
        view = Utils.findRequiredView(source, R.id.lblAddVersion, "field 'lblSave' and method 'saveTapped'");
        target.lblSave = Utils.castView(view, R.id.lblAddVersion, "field 'lblSave'", TextView.class);
        lblSaveClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveTapped();
            }
        });
        target.txtVersion = Utils.findRequiredViewAsType(source, R.id.txtVersion, "field 'txtVersion'", EditText.class);
        target.dtEffectiveDate = Utils.findRequiredViewAsType(source, R.id.dtEffectiveDate, "field 'dtEffectiveDate'", CustomDate.class);
        target.tableVersions = Utils.findRequiredViewAsType(source, R.id.tableVersions, "field 'tableVersions'", RecyclerView.class);
        target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
        target.cbDonotCond = Utils.findRequiredViewAsType(source, R.id.cbDonotCond, "field 'cbDonotCond'", CustomSwitch.class);
        target.lblOnlyOne = Utils.findRequiredViewAsType(source, R.id.lblOnlyOne, "field 'lblOnlyOne'", TextView.class);
        target.txtDesc = Utils.findRequiredViewAsType(source, R.id.txtDesc, "field 'txtDesc'", EditText.class);
        // layoutInfo is bound only for its click, which calls migrateTapped; the fragment gets no
        // field for it.
        view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'migrateTapped'");
        layoutInfoClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.migrateTapped();
            }
        });
        // Tapping the layoutBack container, not the btnBack image inside it, is what triggers
        // backTapped.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
        layoutBackClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backTapped();
            }
        });
    }

    @Override
    public void unbind() {
        // Takes a local copy before clearing the field so the fragment's view fields can still be
        // nulled below.
        VersionManagerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field means the fragment no longer refers to views from a destroyed
        // layout.
        target.btnBack = null;
        target.navTitle = null;
        target.lblMigrate = null;
        target.lblAddNew = null;
        target.lblAddNewVersion = null;
        target.lblSave = null;
        target.txtVersion = null;
        target.dtEffectiveDate = null;
        target.tableVersions = null;
        target.scrollContent = null;
        target.cbDonotCond = null;
        target.lblOnlyOne = null;
        target.txtDesc = null;

        // Each listener is removed before the reference is dropped, because the anonymous
        // listeners capture target and would otherwise keep the fragment reachable through the
        // views.
        lblAddNewClick.setOnClickListener(null);
        lblAddNewClick = null;
        lblSaveClick.setOnClickListener(null);
        lblSaveClick = null;
        layoutInfoClick.setOnClickListener(null);
        layoutInfoClick = null;
        layoutBackClick.setOnClickListener(null);
        layoutBackClick = null;
    }
}
