/*
 * Connects the query filter sheet to its layout. The constructor looks up each view by id, checks
 * its type, stores it in the sheet's fields, and hooks the close button and the apply label to
 * cancelTapped and applyTapped. unbind undoes this once, clearing the fields and both click
 * listeners.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CEdittext;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;

public class QueryFilterFragment_ViewBinding implements Unbinder {
    private QueryFilterFragment target;

    /**
     * Holds the close button view so unbind can still remove its listener after the sheet's field
     * has been cleared.
     */
    private View view7f09007c;
    /**
     * The apply label is kept only so unbind can clear its listener, since the sheet has no field
     * for it.
     */
    private View view7f090346;

    /**
     * findRequiredViewAsType throws with the field's name when the id is missing or the view has
     * another type, so layout mismatches show up at bind time.
     */
    public QueryFilterFragment_ViewBinding(final QueryFilterFragment target, View source) {
        this.target = target;

        View view;
        target.dtLowDate1 = Utils.findRequiredViewAsType(source, R.id.dtLowDate1, "field 'dtLowDate1'", CustomDate.class);
        target.dtHighDate1 = Utils.findRequiredViewAsType(source, R.id.dtHighDate1, "field 'dtHighDate1'", CustomDate.class);
        target.txtQueryId1 = Utils.findRequiredViewAsType(source, R.id.txtQueryId1, "field 'txtQueryId1'", CEdittext.class);
        target.txtSubProfileId1 = Utils.findRequiredViewAsType(source, R.id.txtSubProfileId1, "field 'txtSubProfileId1'", CEdittext.class);
        target.ddSite1 = Utils.findRequiredViewAsType(source, R.id.ddSite1, "field 'ddSite1'", CSpinner.class);
        target.ddForm1 = Utils.findRequiredViewAsType(source, R.id.ddForm1, "field 'ddForm1'", CSpinner.class);
        target.ddField1 = Utils.findRequiredViewAsType(source, R.id.ddField1, "field 'ddField1'", CSpinner.class);
        target.ddVisitInterval1 = Utils.findRequiredViewAsType(source, R.id.ddVisitInterval1, "field 'ddVisitInterval1'", CSpinner.class);
        target.ddStatus1 = Utils.findRequiredViewAsType(source, R.id.ddStatus1, "field 'ddStatus1'", CSpinner.class);
        target.ddCloseReason1 = Utils.findRequiredViewAsType(source, R.id.ddCloseReason1, "field 'ddCloseReason1'", CSpinner.class);
        target.ddMessageType1 = Utils.findRequiredViewAsType(source, R.id.ddMessageType1, "field 'ddMessageType1'", CSpinner.class);
        target.ddQueryType1 = Utils.findRequiredViewAsType(source, R.id.ddQueryType1, "field 'ddQueryType1'", CSpinner.class);
        target.ddGeneratedBy1 = Utils.findRequiredViewAsType(source, R.id.ddGeneratedBy1, "field 'ddGeneratedBy1'", CSpinner.class);
        target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", NestedScrollView.class);
        // btnClose is both a field and a click target, so it is found once as a plain view and
        // then cast.
        view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'cancelTapped'");
        target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ProgressCloseButton.class);
        view7f09007c = view;
        // DebouncingOnClickListener drops a tap that arrives right after another, so a quick
        // double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelTapped();
            }
        });
        target.llRoles = Utils.findRequiredViewAsType(source, R.id.llRoles, "field 'llRoles'", LinearLayout.class);
        // lblApply is bound only for its click and has no field in the sheet.
        view = Utils.findRequiredView(source, R.id.lblApply, "method 'applyTapped'");
        view7f090346 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.applyTapped();
            }
        });
    }

    @Override
    public void unbind() {
        QueryFilterFragment target = this.target;
        // A second call throws because the first call clears target, so unbind must be called
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dtLowDate1 = null;
        target.dtHighDate1 = null;
        target.txtQueryId1 = null;
        target.txtSubProfileId1 = null;
        target.ddSite1 = null;
        target.ddForm1 = null;
        target.ddField1 = null;
        target.ddVisitInterval1 = null;
        target.ddStatus1 = null;
        target.ddCloseReason1 = null;
        target.ddMessageType1 = null;
        target.ddQueryType1 = null;
        target.ddGeneratedBy1 = null;
        target.scrollContent = null;
        target.btnClose = null;
        target.llRoles = null;

        // Removing the listeners drops their reference to the sheet, so views that outlive it do
        // not keep it in memory.
        view7f09007c.setOnClickListener(null);
        view7f09007c = null;
        view7f090346.setOnClickListener(null);
        view7f090346 = null;
    }
}
