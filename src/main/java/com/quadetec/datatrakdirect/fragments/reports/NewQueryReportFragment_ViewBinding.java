/*
 * Connects NewQueryReportFragment's annotated view fields and click methods to the views of its
 * inflated layout, and releases them on unbind. Each required view is found by id and assigned to
 * the fragment's field as its declared type. Five views get debouncing click listeners: btnBack
 * calls moveBack, lblBulkClose calls bulkCloseTapped, btnExport calls exportTapped, layoutInfo
 * calls filterQuery and layoutBack calls back. btnBack and lblBulkClose are fields as well as
 * click targets, while btnExport, layoutInfo and layoutBack exist only as click targets. All five
 * are kept in fields so unbind can detach their listeners.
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

public class NewQueryReportFragment_ViewBinding implements Unbinder {
  private NewQueryReportFragment target;

  /**
   * Keeps btnBack for listener removal; it runs moveBack, while its layoutBack container runs a
   * different method, back.
   */
  private View view2131296370;

  private View view2131296389;

  private View view2131296403;

  private View view2131296381;

  private View view2131296395;

  public NewQueryReportFragment_ViewBinding(final NewQueryReportFragment target, View source) {
    this.target = target;

    View view;
    target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", LinearLayout.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    // The same lookup fills the btnBack field and receives the moveBack listener.
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'moveBack'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    view2131296370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveBack();
      }
    });
    // btnInfo is bound as a field only; taps on the info area reach filterQuery through the
    // layoutInfo view.
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    // lblBulkClose acts both as a field and as the trigger for bulkCloseTapped.
    view = Utils.findRequiredView(source, R.id.lblBulkClose, "field 'lblBulkClose' and method 'bulkCloseTapped'");
    target.lblBulkClose = Utils.castView(view, R.id.lblBulkClose, "field 'lblBulkClose'", TextView.class);
    view2131296389 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bulkCloseTapped();
      }
    });
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cbSelectAll, "field 'cbSelectAll'", SvCheckBox.class);
    target.llSelectAll = Utils.findRequiredViewAsType(source, R.id.llSelectAll, "field 'llSelectAll'", LinearLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.tableQueryReport = Utils.findRequiredViewAsType(source, R.id.tableQueryReport, "field 'tableQueryReport'", RecyclerView.class);
    target.llReportItems = Utils.findRequiredViewAsType(source, R.id.llReportItems, "field 'llReportItems'", LinearLayout.class);
    target.llTable = Utils.findRequiredViewAsType(source, R.id.llTable, "field 'llTable'", LinearLayout.class);
    // btnExport has no field on the fragment; the view is kept here only so its listener can be
    // removed.
    view = Utils.findRequiredView(source, R.id.btnExport, "method 'exportTapped'");
    view2131296403 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'filterQuery'");
    view2131296381 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterQuery();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view2131296395 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  /**
   * Throws IllegalStateException on a second call. Otherwise it nulls all eleven view fields and
   * removes the five listeners, so the fragment keeps no reference to the old layout.
   */
  @Override
  public void unbind() {
    NewQueryReportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_header = null;
    target.navTitle = null;
    target.btnBack = null;
    target.btnInfo = null;
    target.lblBulkClose = null;
    target.cbSelectAll = null;
    target.llSelectAll = null;
    target.bottomLayout = null;
    target.tableQueryReport = null;
    target.llReportItems = null;
    target.llTable = null;

    view2131296370.setOnClickListener(null);
    view2131296370 = null;
    view2131296389.setOnClickListener(null);
    view2131296389 = null;
    view2131296403.setOnClickListener(null);
    view2131296403 = null;
    view2131296381.setOnClickListener(null);
    view2131296381 = null;
    view2131296395.setOnClickListener(null);
    view2131296395 = null;
  }
}
