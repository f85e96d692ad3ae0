/*
 * Fills the six FormViewHolder fields from views found by id under the row, and nulls them on
 * unbind. All lookups are required, so a missing id or wrong view type throws while the holder is
 * being built; a second unbind throws as well.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class FormViewHolder_ViewBinding implements Unbinder {
  private FormViewHolder target;

  public FormViewHolder_ViewBinding(FormViewHolder target, View source) {
    this.target = target;

    target.imgVisitStatus = Utils.findRequiredViewAsType(source, R.id.imgVisitStatus, "field 'imgVisitStatus'", ImageButton.class);
    target.imgMap = Utils.findRequiredViewAsType(source, R.id.imgMap, "field 'imgMap'", ImageButton.class);
    target.lblVisitDate = Utils.findRequiredViewAsType(source, R.id.lblVisitDate, "field 'lblVisitDate'", TextView.class);
    // These two lookups cross the names over: the id lblVisit feeds lblVisitName, and the id
    // lblVisitName feeds lblFormName. Changing either label means following the id, not the field
    // name.
    target.lblVisitName = Utils.findRequiredViewAsType(source, R.id.lblVisit, "field 'lblVisitName'", TextView.class);
    target.lblFormName = Utils.findRequiredViewAsType(source, R.id.lblVisitName, "field 'lblFormName'", TextView.class);
    target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FormViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgVisitStatus = null;
    target.imgMap = null;
    target.lblVisitDate = null;
    target.lblVisitName = null;
    target.lblFormName = null;
    target.layoutRow = null;
  }
}
