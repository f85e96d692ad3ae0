/*
 * Binds the report screen's views into the fragment's fields and sends taps on the back layout,
 * the info layout and the export button to back, filterTapped and exportTapped. The constructor
 * finds each id in the given root and fails on a missing or wrongly typed view. It keeps the three
 * clickable views for unbind, which clears the target first, so a second call throws, and then
 * nulls the fields and removes the listeners.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class InventoryReportFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null to detect a repeated call.
   */
  private InventoryReportFragment target;

  /**
   * These three views are kept only so unbind can remove their click listeners.
   */
  private View layoutBackView;

  private View layoutInfoView;

  private View btnExportView;

  @UiThread
  public InventoryReportFragment_ViewBinding(final InventoryReportFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view is not of the stated class,
    // naming the field in the error.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", LinearLayout.class);
    target.ddProduct = Utils.findRequiredViewAsType(source, R.id.ddProduct, "field 'ddProduct'", CustomDD.class);
    target.lblProduct = Utils.findRequiredViewAsType(source, R.id.lblProduct, "field 'lblProduct'", TextView.class);
    target.tableInventory = Utils.findRequiredViewAsType(source, R.id.tableInventory, "field 'tableInventory'", RecyclerView.class);
    // Bound only for its click, so no fragment field is set from this view.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // Filter taps come from layoutInfo, not from the btnInfo field bound above.
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'filterTapped'");
    layoutInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExport, "method 'exportTapped'");
    btnExportView = view;
    // The debouncing listener drops a tap that arrives before the main thread has handled the
    // previous one, so rapid taps start one export.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportTapped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InventoryReportFragment target = this.target;
    // Reading and clearing target first makes a second unbind fail before it touches released
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.btnInfo = null;
    target.navTitle = null;
    target.rl_content = null;
    target.ll_header = null;
    target.ddProduct = null;
    target.lblProduct = null;
    target.tableInventory = null;

    // Removing the listeners breaks each view's link back to the fragment through target.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    layoutInfoView.setOnClickListener(null);
    layoutInfoView = null;
    btnExportView.setOnClickListener(null);
    btnExportView = null;
  }
}
