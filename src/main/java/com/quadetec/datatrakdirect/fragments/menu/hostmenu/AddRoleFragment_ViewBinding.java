/*
 * Connects AddRoleFragment's annotated fields and click methods to its inflated layout;
 * ButterKnife.bind in onCreateView constructs it. The constructor looks up each required view by
 * id, casts it to the field's type and assigns it. For the five clickable views it also keeps the
 * view and sets a listener that calls the matching fragment method. unbind reverses this by
 * nulling the fragment's fields and removing those listeners, and it may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class AddRoleFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private AddRoleFragment target;

    /**
     * These hold the views given click listeners so unbind can remove them; btnInfo and layoutBack
     * have no fragment field, so these are their only references here.
     */
    private View view7f090500;
    private View view7f090401;
    private View view7f0904e9;
    private View view7f09009f;
    private View view7f09030f;

    public AddRoleFragment_ViewBinding(AddRoleFragment target, View source) {
        this.target = target;

        View view;
        // A required lookup throws if the id is missing or the view is not of the given class; the
        // quoted text names the field in that error.
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.lblDBID = Utils.findRequiredViewAsType(source, R.id.lblDBID, "field 'lblDBID'", TextView.class);
        target.lblRoleDesc = Utils.findRequiredViewAsType(source, R.id.lblRoleDesc, "field 'lblRoleDesc'", TextView.class);
        target.swChangeRole = Utils.findRequiredViewAsType(source, R.id.swChangeRole, "field 'swChangeRole'", CustomSwitch.class);
        target.lblRoleType = Utils.findRequiredViewAsType(source, R.id.lblRoleType, "field 'lblRoleType'", TextView.class);
        target.txtRoleDesc = Utils.findRequiredViewAsType(source, R.id.txtRoleDesc, "field 'txtRoleDesc'", EditText.class);
        target.txtRoleHierarchy = Utils.findRequiredViewAsType(source, R.id.txtRoleHierarchy, "field 'txtRoleHierarchy'", EditText.class);
        target.ddRoleType = Utils.findRequiredViewAsType(source, R.id.ddRoleType, "field 'ddRoleType'", CustomDD.class);
        // A view that is both a field and a click target is found once as a View, then cast for
        // the field, and the same instance gets the listener.
        view = Utils.findRequiredView(source, R.id.lblSaveRole, "field 'lblSaveRole' and method 'saveRole'");
        target.lblSaveRole = Utils.castView(view, R.id.lblSaveRole, "field 'lblSaveRole'", TextView.class);
        view7f090500 = view;
        // The debouncing listener ignores clicks that arrive before its posted reset runs, so a
        // rapid double tap calls saveRole once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveRole();
            }
        });
        target.lblHierarchy = Utils.findRequiredViewAsType(source, R.id.lblHierarchy, "field 'lblHierarchy'", TextView.class);
        view = Utils.findRequiredView(source, R.id.lblFormRights, "field 'lblFormRights' and method 'formRightsTapped'");
        target.lblFormRights = Utils.castView(view, R.id.lblFormRights, "field 'lblFormRights'", TextView.class);
        view7f090401 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.formRightsTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.lblRolePermissions, "field 'lblRolePermissions' and method 'moveToRights'");
        target.lblRolePermissions = Utils.castView(view, R.id.lblRolePermissions, "field 'lblRolePermissions'", TextView.class);
        view7f0904e9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.moveToRights();
            }
        });
        target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
        // btnInfo and layoutBack are bound only for their clicks and have no field in the
        // fragment.
        view = Utils.findRequiredView(source, R.id.btnInfo, "method 'rightsTapped'");
        view7f09009f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rightsTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'onButtonClick'");
        view7f09030f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        AddRoleFragment target = this.target;
        // target is cleared before anything else, so calling unbind again throws instead of
        // clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navTitle = null;
        target.btnBack = null;
        target.lblDBID = null;
        target.lblRoleDesc = null;
        target.swChangeRole = null;
        target.lblRoleType = null;
        target.txtRoleDesc = null;
        target.txtRoleHierarchy = null;
        target.ddRoleType = null;
        target.lblSaveRole = null;
        target.lblHierarchy = null;
        target.lblFormRights = null;
        target.lblRolePermissions = null;
        target.scrollContent = null;

        // Removing the listeners stops the views from calling into the fragment after unbinding.
        view7f090500.setOnClickListener(null);
        view7f090500 = null;
        view7f090401.setOnClickListener(null);
        view7f090401 = null;
        view7f0904e9.setOnClickListener(null);
        view7f0904e9 = null;
        view7f09009f.setOnClickListener(null);
        view7f09009f = null;
        view7f09030f.setOnClickListener(null);
        view7f09030f = null;
    }
}
