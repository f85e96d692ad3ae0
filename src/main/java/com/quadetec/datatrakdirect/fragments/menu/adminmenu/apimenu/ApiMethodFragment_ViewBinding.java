/*
 * Binds ApiMethodFragment's fifteen view fields to an inflated layout and wires the back layout's
 * click to its back method. Each lookup requires its id to exist and its view to match the
 * declared type, so a layout missing any of these ids fails at bind time instead of later. unbind
 * nulls every field the constructor set and detaches the listener, and a second call throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class ApiMethodFragment_ViewBinding implements Unbinder {
  private ApiMethodFragment target;

  /**
   * Holds the back layout view so unbind can remove its click listener.
   */
  private View view7f09030f;

  /**
   * target is final so the anonymous listener below can call back on it.
   */
  public ApiMethodFragment_ViewBinding(final ApiMethodFragment target, View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    // The layout must supply the custom CSpinner type for this id; a view of any other type fails
    // the type check when binding.
    target.ddController = Utils.findRequiredViewAsType(source, R.id.ddController, "field 'ddController'", CSpinner.class);
    target.lblAddNew = Utils.findRequiredViewAsType(source, R.id.lblAddNew, "field 'lblAddNew'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.lblInputs = Utils.findRequiredViewAsType(source, R.id.lblInputs, "field 'lblInputs'", TextView.class);
    target.lblOutputs = Utils.findRequiredViewAsType(source, R.id.lblOutputs, "field 'lblOutputs'", TextView.class);
    // The six text inputs are bound here but nothing in the fragment reads or writes them.
    target.txtMethodName = Utils.findRequiredViewAsType(source, R.id.txtMethodName, "field 'txtMethodName'", EditText.class);
    target.txtMethodDesc = Utils.findRequiredViewAsType(source, R.id.txtMethodDesc, "field 'txtMethodDesc'", EditText.class);
    target.txtMethodParams = Utils.findRequiredViewAsType(source, R.id.txtMethodParams, "field 'txtMethodParams'", EditText.class);
    target.txtMethodQMS = Utils.findRequiredViewAsType(source, R.id.txtMethodQMS, "field 'txtMethodQMS'", EditText.class);
    target.txtMethodRoute = Utils.findRequiredViewAsType(source, R.id.txtMethodRoute, "field 'txtMethodRoute'", EditText.class);
    target.txtMethodCallText = Utils.findRequiredViewAsType(source, R.id.txtMethodCallText, "field 'txtMethodCallText'", EditText.class);
    target.ddMethodType = Utils.findRequiredViewAsType(source, R.id.ddMethodType, "field 'ddMethodType'", CSpinner.class);
    // An untyped lookup is enough here, because this view only needs a click listener and no
    // field.
    view7f09030f = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view7f09030f.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    ApiMethodFragment target = this.target;
    // Clearing target first turns a repeated unbind into an immediate exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.lblTitle = null;
    target.btnBack = null;
    target.ddController = null;
    target.lblAddNew = null;
    target.lblSave = null;
    target.lblInputs = null;
    target.lblOutputs = null;
    target.txtMethodName = null;
    target.txtMethodDesc = null;
    target.txtMethodParams = null;
    target.txtMethodQMS = null;
    target.txtMethodRoute = null;
    target.txtMethodCallText = null;
    target.ddMethodType = null;

    // Detaching the listener stops a click on a view that outlives the binding from reaching the
    // cleared fragment.
    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
  }
}
