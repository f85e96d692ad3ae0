/*
 * Connects EDReportFragment's annotated view fields and its back action to views found by id in
 * the inflated layout, and disconnects them again. The constructor looks up each required view,
 * casts it and stores it on the target, and wires layoutBack's click to moveBack. unbind nulls
 * those fields and removes the click listener. It can run only once per binding.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class EDReportFragment_ViewBinding implements Unbinder {

    private EDReportFragment target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View layoutBack;

    public EDReportFragment_ViewBinding(EDReportFragment target, View source) {
        this.target = target;

        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
        target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
        target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CSpinner.class);
        target.ddSubject = Utils.findRequiredViewAsType(source, R.id.ddSubject, "field 'ddSubject'", CSpinner.class);
        target.rlParent = Utils.findRequiredViewAsType(source, R.id.rlParent, "field 'rlParent'", RelativeLayout.class);

        layoutBack = Utils.findRequiredView(source, R.id.layoutBack, "method 'moveBack'");
        // The debouncing listener passes a tap through to moveBack while ignoring quick repeated
        // taps.
        layoutBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.moveBack();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is cleared before the fields, so a second unbind finds null and throws
        // IllegalStateException.
        EDReportFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navTitle = null;
        target.btnBack = null;
        target.tableView = null;
        target.llHeader = null;
        target.ddSite = null;
        target.ddSubject = null;
        target.rlParent = null;

        layoutBack.setOnClickListener(null);
        layoutBack = null;
    }
}
