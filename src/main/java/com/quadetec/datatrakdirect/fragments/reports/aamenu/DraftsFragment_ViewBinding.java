/*
 * Connects DraftsFragment to its inflated layout for ButterKnife.bind in onCreateView. The
 * constructor finds each required view in the root and assigns it to the fragment's fields. It
 * also attaches debounced click listeners that call backTapped and exportTapped. unbind clears
 * those fields and listeners and may run only once.
 */
package com.quadetec.datatrakdirect.fragments.reports.aamenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class DraftsFragment_ViewBinding implements Unbinder {
    private DraftsFragment target;

    private View layoutBackView;
    private View btnExportView;

    @UiThread
    public DraftsFragment_ViewBinding(final DraftsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception if the id is not in the layout or the
        // view has another type, naming the field in the message.
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
        target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
        target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
        target.toolBar = Utils.findRequiredViewAsType(source, R.id.aaToolbar, "field 'toolBar'", AAToolBar.class);

        View view;
        view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
        layoutBackView = view;
        // Butter Knife's debouncing listener ignores a second click that arrives right after the
        // first.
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
        DraftsFragment mtarget = target;
        // Clearing target first makes a second unbind throw instead of clearing things twice.
        if (mtarget == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        mtarget.navTitle = null;
        mtarget.btnBack = null;
        mtarget.tableView = null;
        mtarget.llHeader = null;
        mtarget.toolBar = null;

        layoutBackView.setOnClickListener(null);
        layoutBackView = null;
        btnExportView.setOnClickListener(null);
        btnExportView = null;
    }
}
