/*
 * Wires the inventory levels fragment to its layout: the constructor looks up every required view,
 * assigns it to the fragment's fields and routes clicks on the back area to backTapped. unbind
 * reverses this once by clearing the fields and detaching the click listener, and throws if called
 * again.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.view.View;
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

public class InventoryLevelsFragment_ViewBinding implements Unbinder {
  private InventoryLevelsFragment target;

  private View layoutBackView;

  /**
   * Each lookup fails with an exception when the view is missing from source or has another type,
   * so the layout must contain all these ids.
   */
  @UiThread
  public InventoryLevelsFragment_ViewBinding(final InventoryLevelsFragment target, View source) {
    this.target = target;

    View view;
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblProduct = Utils.findRequiredViewAsType(source, R.id.lblProduct, "field 'lblProduct'", TextView.class);
    target.ddProduct = Utils.findRequiredViewAsType(source, R.id.ddProduct, "field 'ddProduct'", CustomDD.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CustomDD.class);
    target.lblFloor = Utils.findRequiredViewAsType(source, R.id.lblFloor, "field 'lblFloor'", TextView.class);
    target.labFloor = Utils.findRequiredViewAsType(source, R.id.labFloor, "field 'labFloor'", TextView.class);
    target.lblCeiling = Utils.findRequiredViewAsType(source, R.id.lblCeiling, "field 'lblCeiling'", TextView.class);
    target.labCeiling = Utils.findRequiredViewAsType(source, R.id.labCeiling, "field 'labCeiling'", TextView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    // Kept in a field only so unbind can remove its click listener.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackView = view;
    // The debouncing listener ignores clicks that arrive right after one it has just handled, so a
    // double tap pops the back stack once.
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
    InventoryLevelsFragment target = this.target;
    // Nulling target first makes a second call fail here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the fragment drop its references to the old views.
    target.lblDone = null;
    target.navTitle = null;
    target.lblProduct = null;
    target.ddProduct = null;
    target.lblSite = null;
    target.ddSite = null;
    target.lblFloor = null;
    target.labFloor = null;
    target.lblCeiling = null;
    target.labCeiling = null;
    target.ll_table = null;
    target.tableView = null;

    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
