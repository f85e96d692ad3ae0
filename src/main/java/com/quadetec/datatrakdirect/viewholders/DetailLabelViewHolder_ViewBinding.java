/*
 * Wires the views of a DetailLabelViewHolder row to its fields and later clears them. The
 * constructor looks each view up by id under the given root view and casts it to the field's type.
 * unbind drops the references and may run only once per binding.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class DetailLabelViewHolder_ViewBinding implements Unbinder {
  private DetailLabelViewHolder target;

  public DetailLabelViewHolder_ViewBinding(DetailLabelViewHolder target, View source) {
    this.target = target;

    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDetail = Utils.findRequiredViewAsType(source, R.id.lblDetail, "field 'lblDetail'", TextView.class);
    target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", CardView.class);
    // The last three lookups are optional. When the layout lacks the id, the field is set to null
    // instead of failing, so holder code must check btnImage, btnCheck and btnAccessory for null
    // before use.
    target.btnImage = Utils.findOptionalViewAsType(source, R.id.btnImage, "field 'btnImage'", ImageButton.class);
    target.btnCheck = Utils.findOptionalViewAsType(source, R.id.btnCheck, "field 'btnCheck'", SvCheckBox.class);
    target.btnAccessory = Utils.findOptionalViewAsType(source, R.id.btnAccessory, "field 'btnAccessory'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DetailLabelViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblDetail = null;
    target.layoutRow = null;
    target.btnImage = null;
    target.btnCheck = null;
    target.btnAccessory = null;
  }
}
