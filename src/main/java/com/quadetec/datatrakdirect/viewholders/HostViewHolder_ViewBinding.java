/*
 * Binds the five HostViewHolder fields to the row's views and clears them on unbind. Each required
 * lookup casts to the field's type and throws if the id is missing, so the layout must define all
 * five; a second unbind throws.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class HostViewHolder_ViewBinding implements Unbinder {
  private HostViewHolder target;

  public HostViewHolder_ViewBinding(HostViewHolder target, View source) {
    this.target = target;

    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    // The two labels are found by the ids lblHostName and lblHostDesc but stored in lblTitle and
    // lblDesc, as the description strings show.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblHostName, "field 'lblTitle'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblHostDesc, "field 'lblDesc'", TextView.class);
    target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    HostViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnInfo = null;
    target.lblTitle = null;
    target.lblDesc = null;
    target.layoutRow = null;
    target.progressBar = null;
  }
}
