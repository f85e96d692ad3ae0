/*
 * Connects HandoffFragment's annotated fields to views in its inflated layout, routes clicks on
 * layoutBack to back(), and clears it all again in unbind. Each lookup fails with the given field
 * description when the view id is absent. The click goes through a DebouncingOnClickListener,
 * which drops rapid repeat clicks.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;

public class HandoffFragment_ViewBinding implements Unbinder {
    private HandoffFragment target;

    private View view7f09030f;

    @UiThread
    public HandoffFragment_ViewBinding(final HandoffFragment target, View source) {
        this.target = target;

        View view;
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.lblHandoff = Utils.findRequiredViewAsType(source, R.id.lblHandoff, "field 'lblHandoff'", TextView.class);
        target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", CRelativeLayout.class);
        target.tableHandoff = Utils.findRequiredViewAsType(source, R.id.tableHandoff, "field 'tableHandoff'", RecyclerView.class);
        // The back handler is attached to layoutBack, not btnBack, and the view is kept in
        // view7f09030f so unbind can remove its listener.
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
    @CallSuper
    public void unbind() {
        HandoffFragment target = this.target;
        // target is cleared on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.navTitle = null;
        target.lblHandoff = null;
        target.rlContainer = null;
        target.tableHandoff = null;

        view7f09030f.setOnClickListener(null);
        view7f09030f = null;
    }
}
