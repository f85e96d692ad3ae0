/*
 * Fills the five user-site row fields of a UserSitesViewHolder from the source view by id and
 * clears them on unbind. unbind may be called once.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class UserSitesViewHolder_ViewBinding implements Unbinder {
  private UserSitesViewHolder target;

  public UserSitesViewHolder_ViewBinding(UserSitesViewHolder target, View source) {
    this.target = target;

    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDetail = Utils.findRequiredViewAsType(source, R.id.lblDetail, "field 'lblDetail'", TextView.class);
    // The view at ddRole must be a CustomDD, or the cast inside the lookup fails and construction
    // throws.
    target.ddRole = Utils.findRequiredViewAsType(source, R.id.ddRole, "field 'ddRole'", CustomDD.class);
    target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", RelativeLayout.class);
    target.btnSelect = Utils.findRequiredViewAsType(source, R.id.btnSelect, "field 'btnSelect'", Button.class);
  }

  @Override
  public void unbind() {
    UserSitesViewHolder target = this.target;
    // Throws on a second call, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is dropped first so the binding holds no reference to the holder afterwards.
    this.target = null;

    target.lblTitle = null;
    target.lblDetail = null;
    target.ddRole = null;
    target.layoutRow = null;
    target.btnSelect = null;
  }
}
