/*
 * Connects a FolderViewHolder's six fields to the row's views and releases them. The constructor
 * uses only required lookups, each casting to the field's type and throwing if the id is absent.
 * unbind nulls the six fields once and throws on any later call.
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

public class FolderViewHolder_ViewBinding implements Unbinder {
  private FolderViewHolder target;

  public FolderViewHolder_ViewBinding(FolderViewHolder target, View source) {
    this.target = target;

    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDetail = Utils.findRequiredViewAsType(source, R.id.lblDetail, "field 'lblDetail'", TextView.class);
    target.btnFolder = Utils.findRequiredViewAsType(source, R.id.btnFolder, "field 'btnFolder'", ImageButton.class);
    // The row field comes from the id rl_row. The description string uses the field name, so an
    // error message reports 'row' rather than the id.
    target.row = Utils.findRequiredViewAsType(source, R.id.rl_row, "field 'row'", RelativeLayout.class);
    target.lblExport = Utils.findRequiredViewAsType(source, R.id.lblExport, "field 'lblExport'", TextView.class);
    target.svCheck = Utils.findRequiredViewAsType(source, R.id.svCheck, "field 'svCheck'", SvCheckBox.class);
  }

  @Override
  public void unbind() {
    FolderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblDetail = null;
    target.btnFolder = null;
    target.row = null;
    target.lblExport = null;
    target.svCheck = null;
  }
}
