/*
 * Binds MVVFragment to its layout: five required view fields, plus taps on layoutBack and
 * btnExport routed to backTapped() and exportTapped(). unbind() clears the fields and both
 * listeners. A second call throws IllegalStateException because target is already null by then.
 */
package com.quadetec.datatrakdirect.fragments.reports.aamenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class MVVFragment_ViewBinding implements Unbinder {
    /**
     * Kept so unbind() can clear the fragment's fields; set to null once unbound.
     */
    private MVVFragment target;

    /**
     * The two tapped views are not fragment fields, so they are kept here for their listeners to
     * be removed in unbind().
     */
    private View layoutBackView;
    private View btnExportView;

    public MVVFragment_ViewBinding(MVVFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException when the id is missing from the layout or the
        // view has another type.
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
        target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
        target.toolBar = Utils.findRequiredViewAsType(source, R.id.aaToolbar, "field 'toolBar'", AAToolBar.class);

        View view;
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
        layoutBackView = view;
        // The debouncing listener ignores a tap that follows another before the first has been
        // handled, so a double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnExport, "method 'exportTapped'");
        btnExportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.exportTapped();
            }
        });
    }

    @Override
    public void unbind() {
        MVVFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navTitle = null;
        target.btnBack = null;
        target.tableView = null;
        target.llHeader = null;
        target.toolBar = null;

        // Removing both listeners drops their hold on the old fragment through these views.
        layoutBackView.setOnClickListener(null);
        layoutBackView = null;
        btnExportView.setOnClickListener(null);
        btnExportView = null;
    }
}
