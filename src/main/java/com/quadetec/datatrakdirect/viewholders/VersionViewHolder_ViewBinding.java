/*
 * Stores the five version-row views of a VersionViewHolder from the source view by id and nulls
 * them on unbind. unbind works only once.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class VersionViewHolder_ViewBinding implements Unbinder {
  private VersionViewHolder target;

  public VersionViewHolder_ViewBinding(VersionViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or holds a view of
    // another class.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDetail = Utils.findRequiredViewAsType(source, R.id.lblDetail, "field 'lblDetail'", TextView.class);
    target.lblPublish = Utils.findRequiredViewAsType(source, R.id.lblPublish, "field 'lblPublish'", TextView.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", ImageButton.class);
    target.row = Utils.findRequiredViewAsType(source, R.id.row, "field 'row'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VersionViewHolder target = this.target;
    // A repeated unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding releases the holder.
    this.target = null;

    target.lblTitle = null;
    target.lblDetail = null;
    target.lblPublish = null;
    target.btnDelete = null;
    target.row = null;
  }
}
