/*
 * Connects HelpReportFragment to its inflated view. The constructor looks up btnBack, navTitle,
 * llHeader and tableReports by id and fails if any of them is missing or has another type. It also
 * routes clicks on layoutBack to backTapped through a debouncing listener. unbind reverses this by
 * nulling the fields and removing the click listener.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class HelpReportFragment_ViewBinding implements Unbinder {
    private HelpReportFragment target;

    /**
     * Holds the layoutBack view so that unbind can remove its click listener.
     */
    private View view7f09030f;

    @UiThread
    public HelpReportFragment_ViewBinding(final HelpReportFragment target, View source) {
        this.target = target;

        View view;
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.llHeader = Utils.findRequiredViewAsType(source, R.id.llHeader, "field 'llHeader'", LinearLayout.class);
        target.tableReports = Utils.findRequiredViewAsType(source, R.id.tableReports, "field 'tableReports'", RecyclerView.class);
        // layoutBack receives the back click, not btnBack.
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
        view7f09030f = view;
        // The debouncing listener suppresses rapid repeat clicks, so a quick double tap is
        // unlikely to pop the back stack twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backTapped();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HelpReportFragment target = this.target;
        // A null target marks the bindings as already cleared, so a second call to unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.navTitle = null;
        target.llHeader = null;
        target.tableReports = null;

        // Removing the listener drops its reference to the fragment held through target.
        view7f09030f.setOnClickListener(null);
        view7f09030f = null;
    }
}
