/*
 * Looks up seven views in source by id and stores each in the fragment's matching field. It then
 * wires the layoutBack view to back() through a debouncing listener, which ignores repeated taps
 * in quick succession. unbind reverses both steps: it nulls the fields and removes the back
 * listener.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quadetec.datatrakdirect.R;

/**
 * Binds DeviceManagerFragment's views under source and sends the back tap to its method.
 */
public class DeviceManagerFragment_ViewBinding implements Unbinder {
  private DeviceManagerFragment target;

  private View layoutBackView;

  @UiThread
  public DeviceManagerFragment_ViewBinding(final DeviceManagerFragment target, View source) {
    this.target = target;

    View view;
    target.lblDeviceCount = Utils.findRequiredViewAsType(source, R.id.lblCount, "field 'lblDeviceCount'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.tableDevices = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableDevices'", RecyclerView.class);
    target.btnAddNew = Utils.findRequiredViewAsType(source, R.id.btnAddNew, "field 'btnAddNew'", FloatingActionButton.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.searchBar, "field 'searchBar'", SearchView.class);
    // layoutBack has no field on the fragment; only its View is kept, in layoutBackView, so unbind
    // can detach the listener.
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
  @CallSuper
  public void unbind() {
    DeviceManagerFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblDeviceCount = null;
    target.navTitle = null;
    target.btnBack = null;
    target.tableDevices = null;
    target.btnAddNew = null;
    target.rl_content = null;
    target.searchBar = null;

    // Removing the listener stops later taps on the view from reaching the fragment after
    // unbinding.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
