/*
 * Connects SiteUserAuditFragment's annotated fields and its three click handlers to the inflated
 * layout. The constructor looks up each id and stores the views on the fragment. It wires btnInfo
 * to filterTapped, layoutBack to backTapped and btnExport to exportTapped, and unbind reverses all
 * of this. Every lookup throws when the id is missing or the view has another type, so the layout
 * must contain each of them.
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

public class SiteUserAuditFragment_ViewBinding implements Unbinder {
  private SiteUserAuditFragment target;

  private View btnInfoView;

  private View layoutBackView;

  private View btnExportView;

  @UiThread
  public SiteUserAuditFragment_ViewBinding(final SiteUserAuditFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    // btnInfo is both a field and a click target: the view is found once, cast for the field and
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.btnInfo, "field 'btnInfo' and method 'filterTapped'");
    target.btnInfo = Utils.castView(view, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    btnInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterTapped();
      }
    });
    target.tableAudit = Utils.findRequiredViewAsType(source, R.id.tableAudit, "field 'tableAudit'", RecyclerView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
    // layoutBack and btnExport only receive listeners and are not stored on the fragment.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExport, "method 'exportTapped'");
    btnExportView = view;
    // exportTapped receives the tapped view; the debouncing listener drops a second tap that
    // follows at once.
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
    SiteUserAuditFragment target = this.target;
    // unbind may run once; the second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.btnInfo = null;
    target.tableAudit = null;
    target.llHeader = null;

    // Listeners are removed so the views no longer call into the fragment after unbinding.
    btnInfoView.setOnClickListener(null);
    btnInfoView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    btnExportView.setOnClickListener(null);
    btnExportView = null;
  }
}
