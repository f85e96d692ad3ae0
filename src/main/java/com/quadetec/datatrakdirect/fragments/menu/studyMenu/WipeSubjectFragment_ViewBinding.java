/*
 * Binds the wipe-subject screen's views into a WipeSubjectFragment's annotated fields and sends
 * taps on layoutBack to backTapped. The constructor fills the fragment's fields from the inflated
 * root. unbind() clears those fields and the one listener, and must be called only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class WipeSubjectFragment_ViewBinding implements Unbinder {
    private WipeSubjectFragment target;

    private View layoutBackClick;

    public WipeSubjectFragment_ViewBinding(final WipeSubjectFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from the layout or has a different view class, so
        // any mismatch fails here instead of later as a null.
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", RelativeLayout.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
        target.lblExistingSubjects = Utils.findRequiredViewAsType(source, R.id.lblExistingSubjects, "field 'lblExistingSubjects'", TextView.class);
        target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CustomDD.class);
        target.ddSite1 = Utils.findRequiredViewAsType(source, R.id.ddSite1, "field 'ddSite1'", CSpinner.class);
        target.tableSubjects = Utils.findRequiredViewAsType(source, R.id.tableSubjects, "field 'tableSubjects'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
        layoutBackClick = view;
        // The debouncing listener ignores a repeat tap arriving before the previous one's
        // re-enable runs, so popBackStack is not triggered twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backTapped();
            }
        });
    }

    @Override
    public void unbind() {
        WipeSubjectFragment target = this.target;
        // A second call finds target already null and throws; that null also marks this binding as
        // spent.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.rlContent = null;
        target.navTitle = null;
        target.lblSite = null;
        target.lblExistingSubjects = null;
        target.ddSite = null;
        target.ddSite1 = null;
        target.tableSubjects = null;

        // The listener holds a reference to the fragment, so it is removed before the view
        // reference is dropped.
        layoutBackClick.setOnClickListener(null);
        layoutBackClick = null;
    }
}
