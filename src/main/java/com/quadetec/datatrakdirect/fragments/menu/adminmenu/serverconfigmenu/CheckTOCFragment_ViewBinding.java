/*
 * Binds CheckTOCFragment's view fields to its inflated layout and routes the scan and back clicks
 * to scanTapped and backTapped, keeping both clicked views so unbind can detach their listeners
 * and clear the fields.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class CheckTOCFragment_ViewBinding implements Unbinder {
  private CheckTOCFragment target;

  /**
   * Holds the lblScan view so unbind can remove its click listener.
   */
  private View view7f0b01cf;

  /**
   * Holds the layoutBack view, which is bound only for its click handler and has no field on the
   * fragment.
   */
  private View view7f0b0034;

  public CheckTOCFragment_ViewBinding(final CheckTOCFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.lblScan, "field 'lblScan' and method 'scanTapped'");
    target.lblScan = Utils.castView(view, R.id.lblScan, "field 'lblScan'", TextView.class);
    view7f0b01cf = view;
    // The listener is debounced, so a fast double tap starts one scan rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanTapped();
      }
    });
    target.ddServer = Utils.findRequiredViewAsType(source, R.id.ddServer, "field 'ddServer'", CSpinner.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", CRelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    view7f0b0034 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
  }

  @Override
  public void unbind() {
    CheckTOCFragment target = this.target;
    // Throws on a second unbind, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblScan = null;
    target.ddServer = null;
    target.tableView = null;
    target.rlContent = null;

    // Detaching the listeners drops the views' references to the fragment.
    view7f0b01cf.setOnClickListener(null);
    view7f0b01cf = null;
    view7f0b0034.setOnClickListener(null);
    view7f0b0034 = null;
  }
}
