/*
 * Connects AdjReportFragment's annotated fields and its back handler to views in the inflated
 * layout, and later releases them. The constructor looks up each view by ID, assigns it to the
 * fragment, and routes layoutBack clicks to backTapped. unbind nulls those fields, detaches the
 * listener and marks the binding as used, so it may run only once.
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
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class AdjReportFragment_ViewBinding implements Unbinder {
  private AdjReportFragment target;

  private View layoutBackView;

  @UiThread
  public AdjReportFragment_ViewBinding(final AdjReportFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception if the ID is absent from the layout or the view is not
    // of the expected type.
    target.navTitile = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitile'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblRecordType = Utils.findRequiredViewAsType(source, R.id.lblRecordType, "field 'lblRecordType'", TextView.class);
    target.ddRecordType = Utils.findRequiredViewAsType(source, R.id.ddRecordType, "field 'ddRecordType'", CustomDD.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.table = Utils.findRequiredViewAsType(source, R.id.table, "field 'table'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap pops the back stack
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdjReportFragment target = this.target;
    // A second unbind call throws instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitile = null;
    target.btnBack = null;
    target.lblRecordType = null;
    target.ddRecordType = null;
    target.ll_content = null;
    target.ll_table = null;
    target.table = null;

    // layoutBackView is kept only so the click listener can be detached here, which releases the
    // fragment reference held by the listener.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
