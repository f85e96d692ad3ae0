/*
 * Fills a ScanInventoryFragment's ten view fields from an inflated layout and wires two click
 * handlers, `lblScanNew` to `scanTapped` and `layoutBack` to `back`. Every lookup is a required
 * one, done in the constructor. `unbind` undoes all of it once, clearing the fields and listeners,
 * and throws if it is called again.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class ScanInventoryFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; it is cleared by `unbind`, and a null value marks the bindings as
     * already released.
     */
    private ScanInventoryFragment target;

    /**
     * These two hold the `lblScanNew` and `layoutBack` views so `unbind` can detach their
     * listeners.
     */
    private View view7f090506;
    private View view7f09030f;

    public ScanInventoryFragment_ViewBinding(final ScanInventoryFragment target, View source) {
        this.target = target;

        View view;
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
        target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
        target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CustomDD.class);
        target.lblBarcode = Utils.findRequiredViewAsType(source, R.id.lblBarcode, "field 'lblBarcode'", TextView.class);
        target.lblItemScanned = Utils.findRequiredViewAsType(source, R.id.lblItemScanned, "field 'lblItemScanned'", TextView.class);
        // `lblScanNew` is both a field and a click target, so it is found once as a View and then
        // cast for the field. Its debounced listener stops a rapid double tap from starting two
        // scans.
        view = Utils.findRequiredView(source, R.id.lblScanNew, "field 'lblScanNew' and method 'scanTapped'");
        target.lblScanNew = Utils.castView(view, R.id.lblScanNew, "field 'lblScanNew'", TextView.class);
        view7f090506 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.scanTapped();
            }
        });
        target.ll_scanner = Utils.findRequiredViewAsType(source, R.id.ll_scanner, "field 'll_scanner'", LinearLayout.class);
        target.cbReturn = Utils.findRequiredViewAsType(source, R.id.cbReturn, "field 'cbReturn'", SvCheckBox.class);
        // `layoutBack` has no field in the fragment, so only its listener and the saved reference
        // are set up.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        view7f09030f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read and cleared before any other work, so a repeated `unbind` throws
        // instead of clearing twice.
        final ScanInventoryFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.btnBack = null;
        target.navTitle = null;
        target.scrollContent = null;
        target.lblSite = null;
        target.ddSite = null;
        target.lblBarcode = null;
        target.lblItemScanned = null;
        target.lblScanNew = null;
        target.ll_scanner = null;
        target.cbReturn = null;

        // The listeners hold the fragment, so they are removed from the views before the saved
        // references are dropped.
        view7f090506.setOnClickListener(null);
        view7f090506 = null;
        view7f09030f.setOnClickListener(null);
        view7f09030f = null;
    }
}
