/*
 * Sets the three view fields of a PDFViewHolder from its row view and clears them in unbind, which
 * throws on a second call.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class PDFViewHolder_ViewBinding implements Unbinder {
  private PDFViewHolder target;

  public PDFViewHolder_ViewBinding(PDFViewHolder target, View source) {
    this.target = target;

    target.btnImage = Utils.findRequiredViewAsType(source, R.id.btnImage, "field 'btnImage'", ImageButton.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    // layoutRow must be a RelativeLayout here, while LabelViewHolder expects a LinearLayout under
    // the same id, so each holder needs its own row layout.
    target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PDFViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnImage = null;
    target.lblTitle = null;
    target.layoutRow = null;
  }
}
