/*
 * Connects a MonitorReportFragment to the views of its inflated layout, and undoes that connection
 * in unbind. The constructor fills six view fields by id. It sets click handlers on three views:
 * the export button calls exportTapped, the layoutInfo view calls filterQuery and the layoutBack
 * view calls back. Lookups throw when a required id is missing or has the wrong type. unbind nulls
 * the fields and detaches all three listeners, and a second call throws.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MonitorReportFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value means the binding was already cleared.
   */
  private MonitorReportFragment target;

  /**
   * The three clicked views are kept here so unbind can remove their listeners; two of them have
   * no field in the fragment.
   */
  private View btnExportClick;

  private View layoutInfoClick;

  private View layoutBackClick;

  public MonitorReportFragment_ViewBinding(final MonitorReportFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", LinearLayout.class);
    target.tableMonitorReport = Utils.findRequiredViewAsType(source, R.id.tableMonitorReport, "field 'tableMonitorReport'", RecyclerView.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.btnExport, "field 'btnExport' and method 'exportTapped'");
    target.btnExport = Utils.castView(view, R.id.btnExport, "field 'btnExport'", FloatingActionButton.class);
    btnExportClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportTapped();
      }
    });
    // layoutInfo and layoutBack are looked up only for their click handlers and are never stored
    // in fragment fields.
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'filterQuery'");
    layoutInfoClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterQuery();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    MonitorReportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.ll_header = null;
    target.tableMonitorReport = null;
    target.btnInfo = null;
    target.btnExport = null;

    // Each listener is removed so the views no longer call into the fragment after unbinding.
    btnExportClick.setOnClickListener(null);
    btnExportClick = null;
    layoutInfoClick.setOnClickListener(null);
    layoutInfoClick = null;
    layoutBackClick.setOnClickListener(null);
    layoutBackClick = null;
  }
}
