/*
 * Binds AddInventoryFragment's annotated fields to views in its layout and wires the add, reset
 * and back tap handlers, then undoes all of it on unbind. The constructor looks up each ID in the
 * source view and fails if a required view is missing or has the wrong type. It keeps the three
 * clickable views so that unbind can detach their listeners. unbind may run only once; a second
 * call throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class AddInventoryFragment_ViewBinding implements Unbinder {
  private AddInventoryFragment target;

  private View viewLblAddNew;

  private View viewLblReset;

  private View viewLayoutBack;

  /**
   * Each click listener is a DebouncingOnClickListener, which debounces repeated taps on add,
   * reset and back before they reach the fragment's handler.
   */
  public AddInventoryFragment_ViewBinding(AddInventoryFragment target, View source) {
    this.target = target;

    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.lblAddNew, "field 'lblAddNew' and method 'newTapped'");
    target.lblAddNew = Utils.castView(view, R.id.lblAddNew, "field 'lblAddNew'", TextView.class);
    viewLblAddNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.lblExisting = Utils.findRequiredViewAsType(source, R.id.lblExisting, "field 'lblExisting'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblReset, "field 'lblReset' and method 'resetTapped'");
    target.lblReset = Utils.castView(view, R.id.lblReset, "field 'lblReset'", TextView.class);
    viewLblReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetTapped();
      }
    });
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.tableInventory = Utils.findRequiredViewAsType(source, R.id.tableInventory, "field 'tableInventory'", RecyclerView.class);
    // layoutBack has no field in the fragment. It is looked up only to attach the back handler.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    viewLayoutBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    AddInventoryFragment target = this.target;
    // Clearing target first makes a second unbind fail here instead of touching views that were
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.rl_content = null;
    target.lblAddNew = null;
    target.lblExisting = null;
    target.lblReset = null;
    target.ll_table = null;
    target.tableInventory = null;

    // Listeners are removed so that these views no longer reference the fragment after unbinding.
    viewLblAddNew.setOnClickListener(null);
    viewLblAddNew = null;
    viewLblReset.setOnClickListener(null);
    viewLblReset = null;
    viewLayoutBack.setOnClickListener(null);
    viewLayoutBack = null;
  }
}
