/*
 * Connects AddHostFragment's view fields and click handlers to an inflated layout, and later
 * undoes that. The constructor finds each view by id, casts it to the field's type and stores it
 * in the fragment. It also attaches click listeners to the save, activate and back views, which
 * call saveTapped, activateTapped and back. unbind nulls the fragment's fields, removes those
 * listeners and works once per instance, because the cleared target is what a second call checks.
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

public class AddHostFragment_ViewBinding implements Unbinder {
    private AddHostFragment target;

    /**
     * The clickable views are kept here so unbind can remove their listeners after the fragment's
     * fields are cleared.
     */
    private View layoutBack, lblSaveHost, lblActivateHost;

    public AddHostFragment_ViewBinding(final AddHostFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.lblMemberSince = Utils.findRequiredViewAsType(source, R.id.lblMemberSince, "field 'lblMemberSince'", TextView.class);
        target.lblDBID = Utils.findRequiredViewAsType(source, R.id.lblDBID, "field 'lblDBID'", TextView.class);
        target.lblHostName = Utils.findRequiredViewAsType(source, R.id.lblHostName, "field 'lblHostName'", TextView.class);
        target.lblLanguage = Utils.findRequiredViewAsType(source, R.id.lblLanguage, "field 'lblLanguage'", TextView.class);
        target.lblServer = Utils.findRequiredViewAsType(source, R.id.lblServer, "field 'lblServer'", TextView.class);
        // The view is looked up once and used for both the field and the click listener.
        View view = Utils.findRequiredView(source, R.id.lblSaveHost, "field 'lblSaveHost' and method 'saveTapped'");
        target.lblSaveHost = Utils.castView(view, R.id.lblSaveHost, "field 'lblSaveHost'", TextView.class);
        lblSaveHost = view;
        // DebouncingOnClickListener ignores a quick repeat click, so a double tap does not start
        // two saves.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.saveTapped();
            }
        });
        target.txtHostName = Utils.findRequiredViewAsType(source, R.id.txtHostName, "field 'txtHostName'", EditText.class);
        view = Utils.findRequiredView(source, R.id.lblActivateHost, "field 'lblActivateHost' and method 'activateTapped'");
        target.lblActivateHost = Utils.castView(view, R.id.lblActivateHost, "field 'lblActivateHost'", TextView.class);
        lblActivateHost = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.activateTapped();
            }
        });
        target.lblPlan = Utils.findRequiredViewAsType(source, R.id.lblPlan, "field 'lblPlan'", TextView.class);
        target.ddPlan = Utils.findRequiredViewAsType(source, R.id.ddPlan, "field 'ddPlan'", CustomDD.class);
        target.ddLanguage = Utils.findRequiredViewAsType(source, R.id.ddLanguage, "field 'ddLanguage'", CustomDD.class);
        target.ddServer = Utils.findRequiredViewAsType(source, R.id.ddServer, "field 'ddServer'", CustomDD.class);
        target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
        // The back area has no fragment field, only a listener, so only the local reference keeps
        // it.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        layoutBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        AddHostFragment target = this.target;
        // A second unbind on the same instance throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the fields, so the binding no longer holds the fragment.
        this.target = null;

        target.btnBack = null;
        target.navTitle = null;
        target.lblMemberSince = null;
        target.lblDBID = null;
        target.lblHostName = null;
        target.lblLanguage = null;
        target.lblServer = null;
        target.lblSaveHost = null;
        target.txtHostName = null;
        target.lblActivateHost = null;
        target.lblPlan = null;
        target.ddPlan = null;
        target.ddLanguage = null;
        target.ddServer = null;
        target.scrollContent = null;

        // Removing the listeners keeps the views from calling into the fragment after unbinding.
        lblSaveHost.setOnClickListener(null);
        lblSaveHost = null;
        lblActivateHost.setOnClickListener(null);
        lblActivateHost = null;
        layoutBack.setOnClickListener(null);
        layoutBack = null;
    }
}
