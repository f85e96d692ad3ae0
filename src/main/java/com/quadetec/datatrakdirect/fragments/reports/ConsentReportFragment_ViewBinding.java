/*
 * Connects ConsentReportFragment's bound fields to its layout and wires two taps: the revoke label
 * calls revokeTapped and the back area calls backTapped. Every lookup is required, so a layout
 * missing one of these ids fails at construction. unbind nulls the six fields, removes both
 * listeners, and throws if the bindings were already cleared.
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
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class ConsentReportFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private ConsentReportFragment target;

  /**
   * Kept so unbind can remove this view's listener.
   */
  private View lblRevokeView;

  /**
   * The back area has no field in the fragment; this reference exists only so unbind can detach
   * its listener.
   */
  private View layoutBackView;

  @UiThread
  public ConsentReportFragment_ViewBinding(final ConsentReportFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
    target.tableConsent = Utils.findRequiredViewAsType(source, R.id.tableConsent, "field 'tableConsent'", RecyclerView.class);
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cbSelectAll, "field 'cbSelectAll'", SvCheckBox.class);
    // The same view fills the lblRevoke field and is the tap source for revokeTapped.
    view = Utils.findRequiredView(source, R.id.lblRevoke, "field 'lblRevoke' and method 'revokeTapped'");
    target.lblRevoke = Utils.castView(view, R.id.lblRevoke, "field 'lblRevoke'", TextView.class);
    lblRevokeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.revokeTapped();
      }
    });
    // Looked up only for its click handler.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackView = view;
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
    ConsentReportFragment target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.llHeader = null;
    target.tableConsent = null;
    target.cbSelectAll = null;
    target.lblRevoke = null;

    // Removing the listeners stops taps from reaching a fragment whose fields are now null.
    lblRevokeView.setOnClickListener(null);
    lblRevokeView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
