/*
 * Connects SiteDocFragment to its layout. The constructor looks up each required view by id,
 * stores it in the fragment's fields, and wires lblSave to saveATE and layoutBack to back. unbind
 * reverses this: it clears the fields and click listeners so the views no longer point at the
 * fragment.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.sitedocs;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class SiteDocFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; this null is how a repeat unbind is detected.
     */
    private SiteDocFragment target;
    private View lblSaveView;
    private View layoutBackView;

    public SiteDocFragment_ViewBinding(final SiteDocFragment target, View source) {
        this.target = target;

        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);

        // The lblSave view is kept here as well, so unbind can remove its listener.
        lblSaveView = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveATE'");
        target.lblSave = Utils.castView(lblSaveView, R.id.lblSave, "field 'lblSave'", TextView.class);
        // ButterKnife's debouncing listener filters rapid repeat clicks before it calls saveATE.
        lblSaveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveATE();
            }
        });

        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.swRule1 = Utils.findRequiredViewAsType(source, R.id.swRule1, "field 'swRule1'", SvCheckBox.class);
        target.swRule2 = Utils.findRequiredViewAsType(source, R.id.swRule2, "field 'swRule2'", SvCheckBox.class);
        target.swRule3 = Utils.findRequiredViewAsType(source, R.id.swRule3, "field 'swRule3'", SvCheckBox.class);
        target.ddForm = Utils.findRequiredViewAsType(source, R.id.ddForm, "field 'ddForm'", CustomDD.class);
        target.ddCB = Utils.findRequiredViewAsType(source, R.id.ddCB, "field 'ddCB'", CustomDD.class);
        target.ddDate = Utils.findRequiredViewAsType(source, R.id.ddDate, "field 'ddDate'", CustomDD.class);
        target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
        target.llEnrollment = Utils.findRequiredViewAsType(source, R.id.llEnrollment, "field 'llEnrollment'", LinearLayout.class);

        // layoutBack is wired only for its click; it is kept here, not in a fragment field.
        layoutBackView = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
        layoutBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        SiteDocFragment target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navTitle = null;
        target.lblSave = null;
        target.btnBack = null;
        target.swRule1 = null;
        target.swRule2 = null;
        target.swRule3 = null;
        target.ddForm = null;
        target.ddCB = null;
        target.ddDate = null;
        target.tableView = null;
        target.llEnrollment = null;

        // Removing the listeners ends the views' hold on the fragment through the anonymous
        // listener classes.
        lblSaveView.setOnClickListener(null);
        lblSaveView = null;
        layoutBackView.setOnClickListener(null);
        layoutBackView = null;
    }
}
