/*
 * Wires SIReportFragment to the views of its layout: the constructor finds each required view in
 * source, casts it into the fragment's field and attaches click listeners that call back,
 * saveTapped and exportTapped. unbind reverses this once, clearing the fields and the listeners.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

/**
 * Binds SIReportFragment's views under source and sends the back, export and save taps to its methods.
 */
public class SIReportFragment_ViewBinding implements Unbinder {
  private SIReportFragment target;

  private View btnBackView;

  private View lblSaveView;

  private View lblExportView;

  @UiThread
  public SIReportFragment_ViewBinding(final SIReportFragment target, View source) {
    this.target = target;

    View view;
    // A missing view fails here with this description in the message.
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'back'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    btnBackView = view;
    // The debouncing listener drops a repeated tap that arrives before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.sbEmail = Utils.findRequiredViewAsType(source, R.id.sbEmail, "field 'sbEmail'", SearchView.class);
    target.sbHost = Utils.findRequiredViewAsType(source, R.id.sbHost, "field 'sbHost'", SearchView.class);
    target.sbStudy = Utils.findRequiredViewAsType(source, R.id.sbStudy, "field 'sbStudy'", SearchView.class);
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    lblSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", LinearLayout.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    // Export has no field, only a handler, so this view is kept solely so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.lblExport, "method 'exportTapped'");
    lblExportView = view;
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
    SIReportFragment target = this.target;
    // A second unbind throws, because the target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.sbEmail = null;
    target.sbHost = null;
    target.sbStudy = null;
    target.lblSave = null;
    target.ll_header = null;
    target.tableView = null;

    // Removing the listeners stops the views from keeping the fragment reachable through them.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    lblSaveView.setOnClickListener(null);
    lblSaveView = null;
    lblExportView.setOnClickListener(null);
    lblExportView = null;
  }
}
