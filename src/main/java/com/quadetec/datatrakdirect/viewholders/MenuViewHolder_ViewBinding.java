/*
 * Assigns the eight view fields of a MenuViewHolder from its row layout and clears them again in
 * unbind, which may be called only once before it throws.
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

public class MenuViewHolder_ViewBinding implements Unbinder {
  private MenuViewHolder target;

  public MenuViewHolder_ViewBinding(MenuViewHolder target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is absent under source or names a
    // view of another type, so the row layout must contain all eight.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDetail = Utils.findRequiredViewAsType(source, R.id.lblDetail, "field 'lblDetail'", TextView.class);
    target.lblSubDetail = Utils.findRequiredViewAsType(source, R.id.lblSubDetail, "field 'lblSubDetail'", TextView.class);
    target.row = Utils.findRequiredViewAsType(source, R.id.row, "field 'row'", RelativeLayout.class);
    target.imgBtn = Utils.findRequiredViewAsType(source, R.id.imgBtn, "field 'imgBtn'", ImageButton.class);
    target.lblDisclosure = Utils.findRequiredViewAsType(source, R.id.lblDisclosure, "field 'lblDisclosure'", TextView.class);
    target.btnDisclosure = Utils.findRequiredViewAsType(source, R.id.btnDisclosure, "field 'btnDisclosure'", ImageButton.class);
    target.ll_image = Utils.findRequiredViewAsType(source, R.id.ll_image, "field 'll_image'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Kept in a local so target can be nulled first; a later call then sees null and throws.
    MenuViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After clearing, every view field is null, so adapter code that still uses this holder would
    // throw NullPointerException.
    target.lblTitle = null;
    target.lblDetail = null;
    target.lblSubDetail = null;
    target.row = null;
    target.imgBtn = null;
    target.lblDisclosure = null;
    target.btnDisclosure = null;
    target.ll_image = null;
  }
}
