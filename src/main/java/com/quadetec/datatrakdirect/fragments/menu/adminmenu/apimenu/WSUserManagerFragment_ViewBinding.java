/*
 * Connects WSUserManagerFragment's annotated fields to views in the inflated layout and wires the
 * layoutBack click to back(). The constructor looks up every view once. unbind reverses it by
 * nulling the fragment's fields and the click listener, so the two must run in that order and
 * unbind only once per instance.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class WSUserManagerFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null here marks a binding that has already
   * been released.
   */
  private WSUserManagerFragment target;

  /**
   * Kept only so unbind can detach the click listener from this view.
   */
  private View layoutBackView;

  @UiThread
  public WSUserManagerFragment_ViewBinding(final WSUserManagerFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the quoted field if the id is missing from the layout
    // or the view has another type, so the layout and the field types must stay in step.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblTitleUsers = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitleUsers'", TextView.class);
    target.lblAddNew = Utils.findRequiredViewAsType(source, R.id.lblAddNew, "field 'lblAddNew'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.txtAccessKey = Utils.findRequiredViewAsType(source, R.id.txtAccessKey, "field 'txtAccessKey'", EditText.class);
    target.ddCompany = Utils.findRequiredViewAsType(source, R.id.ddCompany, "field 'ddCompany'", CSpinner.class);
    target.ddController = Utils.findRequiredViewAsType(source, R.id.ddController, "field 'ddController'", CSpinner.class);
    target.tableUsers = Utils.findRequiredViewAsType(source, R.id.tableUsers, "field 'tableUsers'", RecyclerView.class);
    target.tableMethods = Utils.findRequiredViewAsType(source, R.id.tableMethods, "field 'tableMethods'", RecyclerView.class);
    target.swFullAccess = Utils.findRequiredViewAsType(source, R.id.swFullAccess, "field 'swFullAccess'", CustomSwitch.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    // The debouncing listener ignores a click that arrives before it has re-enabled itself after
    // the previous one, so a quick double tap calls back() once.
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
    WSUserManagerFragment target = this.target;
    // Clearing target before the fields means a second unbind call throws instead of nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblTitleUsers = null;
    target.lblAddNew = null;
    target.lblSave = null;
    target.txtAccessKey = null;
    target.ddCompany = null;
    target.ddController = null;
    target.tableUsers = null;
    target.tableMethods = null;
    target.swFullAccess = null;

    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
