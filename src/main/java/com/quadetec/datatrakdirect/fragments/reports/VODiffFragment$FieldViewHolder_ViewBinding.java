/*
 * Copies the six views of a field-difference row into a FieldViewHolder's fields, and unbind()
 * nulls them again; ButterKnife.bind on the holder resolves to this class by name.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class VODiffFragment$FieldViewHolder_ViewBinding implements Unbinder {
  private VODiffFragment.FieldViewHolder target;

  public VODiffFragment$FieldViewHolder_ViewBinding(VODiffFragment.FieldViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or the view has another type; the quoted
    // description names the field in that error message.
    target.lblForm = Utils.findRequiredViewAsType(source, R.id.lblForm, "field 'lblForm'", TextView.class);
    target.lblField = Utils.findRequiredViewAsType(source, R.id.lblField, "field 'lblField'", TextView.class);
    target.lblType = Utils.findRequiredViewAsType(source, R.id.lblType, "field 'lblType'", TextView.class);
    target.lblChange = Utils.findRequiredViewAsType(source, R.id.lblChange, "field 'lblChange'", TextView.class);
    target.lblAttributes = Utils.findRequiredViewAsType(source, R.id.lblAttributes, "field 'lblAttributes'", TextView.class);
    target.row = Utils.findRequiredViewAsType(source, R.id.row, "field 'row'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VODiffFragment.FieldViewHolder target = this.target;
    // A second unbind() fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblForm = null;
    target.lblField = null;
    target.lblType = null;
    target.lblChange = null;
    target.lblAttributes = null;
    target.row = null;
  }
}
