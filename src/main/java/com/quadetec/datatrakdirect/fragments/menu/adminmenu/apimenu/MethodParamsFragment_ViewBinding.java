/*
 * Binds MethodParamsFragment's thirteen view fields to an inflated layout and routes clicks on the
 * back layout to its back method. Every lookup is required and type-checked, so a missing id or a
 * mismatched view type fails in the constructor. unbind nulls the same thirteen fields, detaches
 * the listener, and throws if it is called again.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class MethodParamsFragment_ViewBinding implements Unbinder {
  private MethodParamsFragment target;

  /**
   * Kept only so unbind can take its click listener off again.
   */
  private View view7f09030f;

  public MethodParamsFragment_ViewBinding(final MethodParamsFragment target, View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    // The four spinner fields need the custom CSpinner type in the layout, or the type check
    // fails.
    target.ddController = Utils.findRequiredViewAsType(source, R.id.ddController, "field 'ddController'", CSpinner.class);
    target.ddMethod = Utils.findRequiredViewAsType(source, R.id.ddMethod, "field 'ddMethod'", CSpinner.class);
    target.ddParamType = Utils.findRequiredViewAsType(source, R.id.ddParamType, "field 'ddParamType'", CSpinner.class);
    target.ddPParamType = Utils.findRequiredViewAsType(source, R.id.ddPParamType, "field 'ddPParamType'", CSpinner.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    target.txtParamKey = Utils.findRequiredViewAsType(source, R.id.txtParamKey, "field 'txtParamKey'", EditText.class);
    target.txtParamDesc = Utils.findRequiredViewAsType(source, R.id.txtParamDesc, "field 'txtParamDesc'", EditText.class);
    // The switch must be the custom CustomSwitch type for the cast to pass.
    target.swComment = Utils.findRequiredViewAsType(source, R.id.swComment, "field 'swComment'", CustomSwitch.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.lblAddNew = Utils.findRequiredViewAsType(source, R.id.lblAddNew, "field 'lblAddNew'", TextView.class);
    view7f09030f = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    // Clicks are debounced, so a quick double tap pops the back stack only once.
    view7f09030f.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    MethodParamsFragment target = this.target;
    // Nulling target before clearing fields makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.ddController = null;
    target.ddMethod = null;
    target.ddParamType = null;
    target.ddPParamType = null;
    target.tableView = null;
    target.txtParamKey = null;
    target.txtParamDesc = null;
    target.swComment = null;
    target.lblTitle = null;
    target.lblSave = null;
    target.lblAddNew = null;

    // Removing the listener ends the link from the view back to the fragment.
    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
  }
}
