/*
 * Binds the ten subjects-row views into a SubjectsViewHolder by id and nulls them on unbind. Every
 * view, including the five the holder hides, must be present in the layout, because each lookup is
 * required.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class SubjectsViewHolder_ViewBinding implements Unbinder {
  private SubjectsViewHolder target;

  public SubjectsViewHolder_ViewBinding(SubjectsViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view is not the named class; the
    // description string supplies the field name for that message.
    target.row = Utils.findRequiredViewAsType(source, R.id.row, "field 'row'", RelativeLayout.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDetail = Utils.findRequiredViewAsType(source, R.id.lblDetail, "field 'lblDetail'", TextView.class);
    target.lblSubDetail = Utils.findRequiredViewAsType(source, R.id.lblSubDetail, "field 'lblSubDetail'", TextView.class);
    target.lblDisclosure = Utils.findRequiredViewAsType(source, R.id.lblDisclosure, "field 'lblDisclosure'", TextView.class);
    target.btnStatus = Utils.findRequiredViewAsType(source, R.id.btnStatus, "field 'btnStatus'", ImageButton.class);
    target.btnMap = Utils.findRequiredViewAsType(source, R.id.btnMap, "field 'btnMap'", ImageButton.class);
    target.btnDisclosure = Utils.findRequiredViewAsType(source, R.id.btnDisclosure, "field 'btnDisclosure'", ImageButton.class);
    target.btnPDF = Utils.findRequiredViewAsType(source, R.id.btnPDF, "field 'btnPDF'", ImageButton.class);
    // Here the field name and the id differ: llStatus reads the view with id llImage, so an error
    // message mentions llStatus, not llImage.
    target.llStatus = Utils.findRequiredViewAsType(source, R.id.llImage, "field 'llStatus'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SubjectsViewHolder target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding itself stops referring to the holder.
    this.target = null;

    // All ten fields become null. The holder's constructor only touches them while they are bound,
    // so calling unbind after construction leaves that code unaffected.
    target.row = null;
    target.lblTitle = null;
    target.lblDetail = null;
    target.lblSubDetail = null;
    target.lblDisclosure = null;
    target.btnStatus = null;
    target.btnMap = null;
    target.btnDisclosure = null;
    target.btnPDF = null;
    target.llStatus = null;
  }
}
