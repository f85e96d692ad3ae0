/*
 * Fills and clears the two view fields of a LabelViewHolder: the constructor looks each one up by
 * id under the given root and casts it, and unbind nulls them once.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class LabelViewHolder_ViewBinding implements Unbinder {
  private LabelViewHolder target;

  public LabelViewHolder_ViewBinding(LabelViewHolder target, View source) {
    this.target = target;

    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LabelViewHolder target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.layoutRow = null;
  }
}
