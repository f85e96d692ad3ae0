/*
 * Binds the four FitViewHolder fields to views found by id under the row and nulls them on unbind.
 * Every lookup is required, so the layout must hold all four ids with matching types or
 * construction throws.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class FitViewHolder_ViewBinding implements Unbinder {
  private FitViewHolder target;

  public FitViewHolder_ViewBinding(FitViewHolder target, View source) {
    this.target = target;

    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.lblCount = Utils.findRequiredViewAsType(source, R.id.lblCount, "field 'lblCount'", TextView.class);
    target.llDetail = Utils.findRequiredViewAsType(source, R.id.llDetail, "field 'llDetail'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FitViewHolder target = this.target;
    // Reading target into a local and clearing the field first means a repeated unbind sees null
    // and throws rather than running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblDesc = null;
    target.lblCount = null;
    target.llDetail = null;
  }
}
