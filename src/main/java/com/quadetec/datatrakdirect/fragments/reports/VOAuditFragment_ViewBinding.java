/*
 * Ties a VOAuditFragment to its layout. The constructor finds navTitle, btnBack, tableAudit,
 * ll_header and btnExport by id and stores them in the fragment. It also sets debounced click
 * listeners so that btnExport calls exportTapped and layoutBack calls back. unbind may run only
 * once: it nulls those fields and detaches both listeners, and a second call throws
 * IllegalStateException.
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

public class VOAuditFragment_ViewBinding implements Unbinder {
  private VOAuditFragment target;

  /**
   * These views are kept here because unbind must still reach them after nulling the fragment's
   * fields, and layoutBack has no fragment field at all.
   */
  private View btnExportView;

  private View layoutBackView;

  public VOAuditFragment_ViewBinding(final VOAuditFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.tableAudit = Utils.findRequiredViewAsType(source, R.id.tableAudit, "field 'tableAudit'", RecyclerView.class);
    target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", LinearLayout.class);
    // btnExport is both a field and a click target, so it is found once, cast to
    // FloatingActionButton for the field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.btnExport, "field 'btnExport' and method 'exportTapped'");
    target.btnExport = Utils.castView(view, R.id.btnExport, "field 'btnExport'", FloatingActionButton.class);
    btnExportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    VOAuditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.tableAudit = null;
    target.ll_header = null;
    target.btnExport = null;

    // The listeners capture the fragment, so they are removed before the references are dropped to
    // stop the views from holding the fragment.
    btnExportView.setOnClickListener(null);
    btnExportView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
