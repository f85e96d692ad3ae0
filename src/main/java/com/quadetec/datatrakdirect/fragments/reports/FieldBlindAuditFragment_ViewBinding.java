/*
 * Connects FieldBlindAuditFragment's annotated fields and click handlers to the views of an
 * inflated layout, and later undoes that link. The constructor looks up each required view by id,
 * stores it in the fragment and attaches debounced click listeners that call exportTapped and
 * back. It keeps the two clicked views so that unbind can detach their listeners and drop every
 * reference.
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

public class FieldBlindAuditFragment_ViewBinding implements Unbinder {
  private FieldBlindAuditFragment target;

  private View btnExportView;

  private View layoutBackView;

  public FieldBlindAuditFragment_ViewBinding(FieldBlindAuditFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails, using the quoted description, if the id is missing or the view has the
    // wrong type.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.tableAudit = Utils.findRequiredViewAsType(source, R.id.tableAudit, "field 'tableAudit'", RecyclerView.class);
    target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", LinearLayout.class);
    // btnExport is both stored in the fragment and wired to exportTapped, so one lookup serves
    // both uses.
    view = Utils.findRequiredView(source, R.id.btnExport, "field 'btnExport' and method 'exportTapped'");
    target.btnExport = Utils.castView(view, R.id.btnExport, "field 'btnExport'", FloatingActionButton.class);
    btnExportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportTapped();
      }
    });
    // The fragment has no field for layoutBack; only its click handler is wired, so the view is
    // kept here for unbind.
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
    FieldBlindAuditFragment target = this.target;
    // A second call to unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.btnInfo = null;
    target.tableAudit = null;
    target.ll_header = null;
    target.btnExport = null;

    btnExportView.setOnClickListener(null);
    btnExportView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
