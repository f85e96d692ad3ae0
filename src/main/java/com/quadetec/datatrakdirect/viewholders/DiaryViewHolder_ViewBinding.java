/*
 * Fills the four fields of a DiaryViewHolder from its row view and clears them on unbind, which
 * throws if run a second time.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class DiaryViewHolder_ViewBinding implements Unbinder {
  private DiaryViewHolder target;

  public DiaryViewHolder_ViewBinding(DiaryViewHolder target, View source) {
    this.target = target;

    target.lblSubName = Utils.findRequiredViewAsType(source, R.id.lblSubName, "field 'lblSubName'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    // The id and the field differ here: the view with id imgVisitStatus lands in imgSiteStatus.
    // The quoted description names the field, so a lookup failure points at imgSiteStatus rather
    // than the id.
    target.imgSiteStatus = Utils.findRequiredViewAsType(source, R.id.imgVisitStatus, "field 'imgSiteStatus'", ImageButton.class);
    target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DiaryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblSubName = null;
    target.lblDesc = null;
    target.imgSiteStatus = null;
    target.layoutRow = null;
  }
}
