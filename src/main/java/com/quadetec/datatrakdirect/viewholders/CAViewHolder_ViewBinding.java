/*
 * Binds the condition row by finding each of CAViewHolder's views by id in the inflated source and
 * writing it into the holder's matching public field. Each lookup is type-checked, so a missing id
 * or a view of another class throws while the holder is being bound, not later when the row is
 * used. unbind hands every field back as null and drops the target, so one binding can be released
 * exactly once.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;

/**
 * Fills CAViewHolder's view fields from row_condition and clears them again on unbind.
 */
public class CAViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder until unbind; null afterwards is what marks the binding as already cleared.
   */
  private CAViewHolder target;

  /**
   * Fills all thirteen fields in declaration order; if any lookup throws, the fields after it are
   * never assigned.
   */
  public CAViewHolder_ViewBinding(CAViewHolder target, View source) {
    this.target = target;

    // The quoted field name is only used in the exception message when the id is absent or has the
    // wrong type.
    target.row = Utils.findRequiredViewAsType(source, R.id.row, "field 'row'", LinearLayout.class);
    target.lblOpenParam = Utils.findRequiredViewAsType(source, R.id.lblOpenParam, "field 'lblOpenParam'", TextView.class);
    target.ddBlockLogop = Utils.findRequiredViewAsType(source, R.id.ddBlockLogop, "field 'ddBlockLogop'", CustomDD.class);
    target.ll_block = Utils.findRequiredViewAsType(source, R.id.ll_block, "field 'll_block'", LinearLayout.class);
    target.ddLogOperator = Utils.findRequiredViewAsType(source, R.id.ddLogOperator, "field 'ddLogOperator'", CustomDD.class);
    target.ddCriteria1 = Utils.findRequiredViewAsType(source, R.id.ddCriteria1, "field 'ddCriteria1'", CustomDD.class);
    target.btnEditCri1 = Utils.findRequiredViewAsType(source, R.id.btnEditCri1, "field 'btnEditCri1'", ImageButton.class);
    target.ddOperator = Utils.findRequiredViewAsType(source, R.id.ddOperator, "field 'ddOperator'", CustomDD.class);
    target.ddCriteria2 = Utils.findRequiredViewAsType(source, R.id.ddCriteria2, "field 'ddCriteria2'", CustomDD.class);
    target.btnEditCri2 = Utils.findRequiredViewAsType(source, R.id.btnEditCri2, "field 'btnEditCri2'", ImageButton.class);
    target.tfDirect = Utils.findRequiredViewAsType(source, R.id.tfDirect, "field 'tfDirect'", EditText.class);
    target.dtDirect = Utils.findRequiredViewAsType(source, R.id.dtDirect, "field 'dtDirect'", CustomDate.class);
    target.lblCloseParam = Utils.findRequiredViewAsType(source, R.id.lblCloseParam, "field 'lblCloseParam'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local first so the fields can still be nulled after this.target is
    // set to null on the next line.
    CAViewHolder target = this.target;
    // A second unbind on the same binding fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.row = null;
    target.lblOpenParam = null;
    target.ddBlockLogop = null;
    target.ll_block = null;
    target.ddLogOperator = null;
    target.ddCriteria1 = null;
    target.btnEditCri1 = null;
    target.ddOperator = null;
    target.ddCriteria2 = null;
    target.btnEditCri2 = null;
    target.tfDirect = null;
    target.dtDirect = null;
    target.lblCloseParam = null;
  }
}
