/*
 * Binds each view field of a ReasonViewHolder to the matching child of a row view by resource ID,
 * and later clears those fields. The constructor looks up every field at once. unbind nulls the
 * same fields and may run only once per binding.
 */
package com.quadetec.datatrakdirect.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CEdittext;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.DLabel;

public class ReasonsAdapter$ReasonViewHolder_ViewBinding implements Unbinder {
  private ReasonsAdapter.ReasonViewHolder target;

  public ReasonsAdapter$ReasonViewHolder_ViewBinding(ReasonsAdapter.ReasonViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is absent from source or the view is not of the
    // given class. The quoted field name goes into that error message.
    target.ll_row = Utils.findRequiredViewAsType(source, R.id.ll_row, "field 'll_row'", LinearLayout.class);
    target.lblDate1 = Utils.findRequiredViewAsType(source, R.id.lblDate1, "field 'lblDate1'", DLabel.class);
    target.lblUser1 = Utils.findRequiredViewAsType(source, R.id.lblUser1, "field 'lblUser1'", DLabel.class);
    target.lblField1 = Utils.findRequiredViewAsType(source, R.id.lblField1, "field 'lblField1'", DLabel.class);
    target.lblOldValue1 = Utils.findRequiredViewAsType(source, R.id.lblOldValue1, "field 'lblOldValue1'", DLabel.class);
    target.lblNewValue1 = Utils.findRequiredViewAsType(source, R.id.lblNewValue1, "field 'lblNewValue1'", DLabel.class);
    target.lblTable1 = Utils.findRequiredViewAsType(source, R.id.lblTable1, "field 'lblTable1'", DLabel.class);
    target.lblUseForAll1 = Utils.findRequiredViewAsType(source, R.id.lblUseForAll1, "field 'lblUseForAll1'", TextView.class);
    target.ddReason = Utils.findRequiredViewAsType(source, R.id.ddReason, "field 'ddReason'", CSpinner.class);
    target.txtReason = Utils.findRequiredViewAsType(source, R.id.txtReason, "field 'txtReason'", CEdittext.class);
  }

  @Override
  public void unbind() {
    ReasonsAdapter.ReasonViewHolder target = this.target;
    // A second unbind lands here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means any repeat call fails at once instead of silently
    // nulling the fields again.
    this.target = null;

    target.ll_row = null;
    target.lblDate1 = null;
    target.lblUser1 = null;
    target.lblField1 = null;
    target.lblOldValue1 = null;
    target.lblNewValue1 = null;
    target.lblTable1 = null;
    target.lblUseForAll1 = null;
    target.ddReason = null;
    target.txtReason = null;
  }
}
