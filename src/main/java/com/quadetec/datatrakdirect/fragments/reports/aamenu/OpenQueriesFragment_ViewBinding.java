/*
 * Wires OpenQueriesFragment's annotated view fields and click handlers to an inflated layout and
 * clears them again. The constructor fills five fields with required view lookups by id and gives
 * the back and export views debouncing click listeners that call backTapped and exportTapped.
 * unbind nulls the fields and listeners and can run only once for each binding.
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

public class OpenQueriesFragment_ViewBinding implements Unbinder {

  private OpenQueriesFragment target;

  private View layoutBackView;
  private View btnExportView;

  /**
   * Each lookup is a required one, and its message names the field or method being bound.
   */
  public OpenQueriesFragment_ViewBinding(final OpenQueriesFragment target, View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.aaToolbar, "field 'toolBar'", AAToolBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackView = view;
    // ButterKnife's debouncing listener drops rapid repeated clicks before calling backTapped.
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
    OpenQueriesFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.tableView = null;
    target.llHeader = null;
    target.toolBar = null;

    // The listeners are removed so the views no longer call into the fragment once the binding is
    // cleared.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    btnExportView.setOnClickListener(null);
    btnExportView = null;
  }
}
