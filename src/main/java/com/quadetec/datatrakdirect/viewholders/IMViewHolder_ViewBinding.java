/*
 * Links an IMViewHolder's ten fields to views in its row and releases them. The constructor makes
 * one required lookup per field, each finding the view by id under the source and casting it, so
 * the row layout must hold all ten ids with matching types. unbind nulls every field so the holder
 * no longer references the row's views.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class IMViewHolder_ViewBinding implements Unbinder {
  private IMViewHolder target;

  public IMViewHolder_ViewBinding(IMViewHolder target, View source) {
    this.target = target;

    // A failed lookup throws an IllegalStateException whose message includes the quoted field
    // description, which tells which of the ten ids is missing or of the wrong type.
    target.cbCheck = Utils.findRequiredViewAsType(source, R.id.cbCheck, "field 'cbCheck'", SvCheckBox.class);
    target.btnDisclosure = Utils.findRequiredViewAsType(source, R.id.btnDisclosure, "field 'btnDisclosure'", ImageButton.class);
    target.lblLevel = Utils.findRequiredViewAsType(source, R.id.lblLevel, "field 'lblLevel'", TextView.class);
    target.lblDate = Utils.findRequiredViewAsType(source, R.id.lblDate, "field 'lblDate'", TextView.class);
    target.lblStatus = Utils.findRequiredViewAsType(source, R.id.lblStatus, "field 'lblStatus'", TextView.class);
    target.lblLocation = Utils.findRequiredViewAsType(source, R.id.lblLocation, "field 'lblLocation'", TextView.class);
    target.labDate = Utils.findRequiredViewAsType(source, R.id.labDate, "field 'labDate'", TextView.class);
    target.labStatus = Utils.findRequiredViewAsType(source, R.id.labStatus, "field 'labStatus'", TextView.class);
    target.labLocation = Utils.findRequiredViewAsType(source, R.id.labLocation, "field 'labLocation'", TextView.class);
    target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    IMViewHolder target = this.target;
    // The null check allows unbind to run only once: target is cleared before the fields, so a
    // repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbCheck = null;
    target.btnDisclosure = null;
    target.lblLevel = null;
    target.lblDate = null;
    target.lblStatus = null;
    target.lblLocation = null;
    target.labDate = null;
    target.labStatus = null;
    target.labLocation = null;
    target.layoutRow = null;
  }
}
