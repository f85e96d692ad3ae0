/*
 * Connects a StudyEventFragment to the views of its inflated layout. The constructor looks up each
 * required view by id and stores typed references in the fragment's fields. It also attaches
 * debounced click listeners that call the fragment's bulkUnlockBatch, filterTapped, exportTapped
 * and back methods. The views that carry listeners are also kept in this object's own fields so
 * that unbind can detach them later. unbind may run only once: it clears the fragment's view
 * fields and the listeners, and a second call throws IllegalStateException.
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
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class StudyEventFragment_ViewBinding implements Unbinder {
  private StudyEventFragment target;

  /**
   * Views that carry listeners are held here as well as in the fragment because unbind nulls the
   * fragment's fields first. layoutInfo, btnExport and layoutBack have no fragment field at all,
   * so this object is their only reference.
   */
  private View lblBulkCloseView;

  private View layoutInfoView;

  private View btnExportView;

  private View layoutBackView;

  public StudyEventFragment_ViewBinding(final StudyEventFragment target, View source) {
    this.target = target;

    View view;
    target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", LinearLayout.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    // lblBulkClose is both a field and a click target, so it is found once untyped. The same View
    // is then cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.lblBulkClose, "field 'lblBulkClose' and method 'bulkUnlockBatch'");
    target.lblBulkClose = Utils.castView(view, R.id.lblBulkClose, "field 'lblBulkClose'", TextView.class);
    lblBulkCloseView = view;
    // A DebouncingOnClickListener drops taps that arrive before the previous debounced click is
    // re-enabled, so a quick double tap runs bulkUnlockBatch only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bulkUnlockBatch();
      }
    });
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cbSelectAll, "field 'cbSelectAll'", SvCheckBox.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.tableQueryReport = Utils.findRequiredViewAsType(source, R.id.tableQueryReport, "field 'tableQueryReport'", RecyclerView.class);
    // These three ids bind only methods, so the untyped view is kept for the listener and never
    // copied into the fragment.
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
    StudyEventFragment target = this.target;
    // The guard makes unbind single-use. The first call nulls target, so a repeated call throws
    // instead of touching views that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_header = null;
    target.navTitle = null;
    target.btnBack = null;
    target.btnInfo = null;
    target.lblBulkClose = null;
    target.cbSelectAll = null;
    target.bottomLayout = null;
    target.tableQueryReport = null;

    // Each listener is an anonymous class that captures the fragment. Detaching it before dropping
    // the view reference stops the views from keeping the fragment reachable.
    lblBulkCloseView.setOnClickListener(null);
    lblBulkCloseView = null;
    layoutInfoView.setOnClickListener(null);
    layoutInfoView = null;
    btnExportView.setOnClickListener(null);
    btnExportView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
