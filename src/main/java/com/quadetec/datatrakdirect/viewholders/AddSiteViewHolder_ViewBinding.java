/*
 * Looks up four views in the row by id, checks each type and stores it in AddSiteViewHolder's
 * public fields; a missing id or wrong type makes the constructor throw. unbind may run only once.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

/**
 * Fills AddSiteViewHolder's view fields from its row layout and clears them again on unbind.
 */
public class AddSiteViewHolder_ViewBinding implements Unbinder {
  private AddSiteViewHolder target;

  public AddSiteViewHolder_ViewBinding(AddSiteViewHolder target, View source) {
    this.target = target;

    target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", CardView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDetail = Utils.findRequiredViewAsType(source, R.id.lblDetail, "field 'lblDetail'", TextView.class);
    // The swInclude view in the layout must be a CustomSwitch or a subclass of it.
    target.swInclude = Utils.findRequiredViewAsType(source, R.id.swInclude, "field 'swInclude'", CustomSwitch.class);
  }

  @Override
  public void unbind() {
    AddSiteViewHolder target = this.target;
    // A null target means unbind already ran, since the line below clears it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutRow = null;
    target.lblTitle = null;
    target.lblDetail = null;
    target.swInclude = null;
  }
}
