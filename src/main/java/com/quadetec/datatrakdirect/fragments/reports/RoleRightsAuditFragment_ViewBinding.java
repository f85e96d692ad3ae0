/*
 * Binds the audit fragment's four view fields and wires the back layout and export button to its
 * tap handlers, then reverses this in unbind. The click views are also kept here so their
 * listeners can be removed. The target field marks whether the binding is still live, so unbind
 * works only once.
 */
package com.quadetec.datatrakdirect.fragments.reports;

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

public class RoleRightsAuditFragment_ViewBinding implements Unbinder {
  private RoleRightsAuditFragment target;

  /**
   * The back layout and the export button have no fields on the fragment; these references exist
   * only so unbind can detach their listeners.
   */
  private View layoutBackView;

  private View btnExportView;

  @UiThread
  public RoleRightsAuditFragment_ViewBinding(final RoleRightsAuditFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.tableAudit = Utils.findRequiredViewAsType(source, R.id.tableAudit, "field 'tableAudit'", RecyclerView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
    // The export handler receives the tapped view, which the listener passes through as p0.
    view = Utils.findRequiredView(source, R.id.btnExport, "method 'exportTapped'");
    btnExportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportTapped(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RoleRightsAuditFragment target = this.target;
    // A second call throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.tableAudit = null;
    target.llHeader = null;

    // Removing the listeners releases the fragment that each anonymous listener captured.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    btnExportView.setOnClickListener(null);
    btnExportView = null;
  }
}
