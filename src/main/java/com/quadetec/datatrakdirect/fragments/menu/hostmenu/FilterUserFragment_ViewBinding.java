/*
 * Wires FilterUserFragment to its layout: the constructor finds each required view in source,
 * casts it into the fragment's field, and attaches debounced click listeners that call closeTapped
 * and applyFilter. unbind reverses this by nulling the fields and removing both listeners, and it
 * may run only once per binding.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CEdittext;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;

public class FilterUserFragment_ViewBinding  implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private FilterUserFragment target;
    /**
     * Hold the btnClose and lblApply views so unbind can remove the click listeners it attached to
     * them.
     */
    private View view7f09007c;
    private View view7f090346;

    public FilterUserFragment_ViewBinding(FilterUserFragment target, View source) {
        this.target = target;

        // The description string goes into the error raised when the view is missing or has
        // another type, so a layout change surfaces here at bind time.
        target.ddStatus = Utils.findRequiredViewAsType(source, R.id.ddStatus, "field 'ddStatus'", CSpinner.class);
        target.txtFirstName = Utils.findRequiredViewAsType(source, R.id.txtFirstName1, "field 'txtFirstName'", CEdittext.class);
        target.txtLastName = Utils.findRequiredViewAsType(source, R.id.txtLastName1, "field 'txtLastName'", CEdittext.class);
        target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail1, "field 'txtEmail'", CEdittext.class);
        // A single lookup serves both the btnClose field and its click binding.
        View view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'closeTapped'");
        target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ProgressCloseButton.class);
        view7f09007c = view;
        // The debouncing listener makes a quick double tap call closeTapped once instead of twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) { target.closeTapped(); }
        });
        target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
        // lblApply has no field in the fragment; it is looked up only to attach the applyFilter
        // click.
        view = Utils.findRequiredView(source, R.id.lblApply, "method 'applyFilter'");
        view7f090346 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) { target.applyFilter(); }
        });
    }

    @Override
    public void unbind() {
        FilterUserFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ddStatus = null;
        target.txtFirstName = null;
        target.txtLastName = null;
        target.txtEmail = null;
        target.btnClose = null;
        target.llContent = null;

        // Removing the listeners drops the views' references to the fragment through the anonymous
        // classes.
        view7f09007c.setOnClickListener(null);
        view7f09007c = null;
        view7f090346.setOnClickListener(null);
        view7f090346 = null;
    }

}
