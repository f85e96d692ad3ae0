/*
 * Connects the view fields of InventoryFilterFragment to the views in its inflated layout and
 * sends taps on the back layout to back(). Every lookup is required, so the layout must contain
 * each listed id. unbind clears those fields and the click listener, and a second call fails.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;

public class InventoryFilterFragment_ViewBinding implements Unbinder {
  private InventoryFilterFragment target;

  /**
   * The back layout has no field in the fragment, so its view is kept here only to detach its
   * listener in unbind.
   */
  private View layoutBackView;

  public InventoryFilterFragment_ViewBinding(InventoryFilterFragment target, View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.dtLowDate = Utils.findRequiredViewAsType(source, R.id.dtLowDate, "field 'dtLowDate'", CustomDate.class);
    target.dtHighDate = Utils.findRequiredViewAsType(source, R.id.dtHighDate, "field 'dtHighDate'", CustomDate.class);
    target.lblRange = Utils.findRequiredViewAsType(source, R.id.lblRange, "field 'lblRange'", TextView.class);
    target.lblLowDate = Utils.findRequiredViewAsType(source, R.id.lblLowDate, "field 'lblLowDate'", TextView.class);
    target.lblHighDate = Utils.findRequiredViewAsType(source, R.id.lblHighDate, "field 'lblHighDate'", TextView.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.lblLevel = Utils.findRequiredViewAsType(source, R.id.lblLevel, "field 'lblLevel'", TextView.class);
    target.lblDisposition = Utils.findRequiredViewAsType(source, R.id.lblDisposition, "field 'lblDisposition'", TextView.class);
    target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CustomDD.class);
    target.ddLevel = Utils.findRequiredViewAsType(source, R.id.ddLevel, "field 'ddLevel'", CustomDD.class);
    target.ddDisposition = Utils.findRequiredViewAsType(source, R.id.ddDisposition, "field 'ddDisposition'", CustomDD.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    // Only the click handler uses this view, so it is fetched without a cast.
    View view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a double tap calls back() once and posts the filter once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    InventoryFilterFragment target = this.target;
    // The first call sets target to null, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.lblDone = null;
    target.dtLowDate = null;
    target.dtHighDate = null;
    target.lblRange = null;
    target.lblLowDate = null;
    target.lblHighDate = null;
    target.lblSite = null;
    target.lblLevel = null;
    target.lblDisposition = null;
    target.ddSite = null;
    target.ddLevel = null;
    target.ddDisposition = null;
    target.scrollContent = null;

    // Removing the listener drops the anonymous class's reference to the fragment, so the detached
    // view no longer keeps it reachable.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
