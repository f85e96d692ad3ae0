/*
 * Connects a DetailViewHolder to the views of its inflated row and releases them again. The
 * constructor looks up each of the nine fields by id under the source view and casts it to the
 * declared type; unbind then sets all nine back to null.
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

public class DetailViewHolder_ViewBinding implements Unbinder {
  private DetailViewHolder target;

  public DetailViewHolder_ViewBinding(DetailViewHolder target, View source) {
    this.target = target;

    // Each lookup is required. A missing id, or a view of another type, makes the lookup throw an
    // IllegalStateException naming the field from the description string, so the layout must hold
    // all nine ids.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDetail = Utils.findRequiredViewAsType(source, R.id.lblDetail, "field 'lblDetail'", TextView.class);
    target.lblSubDetail = Utils.findRequiredViewAsType(source, R.id.lblSubDetail, "field 'lblSubDetail'", TextView.class);
    target.row = Utils.findRequiredViewAsType(source, R.id.row, "field 'row'", RelativeLayout.class);
    target.imgBtn = Utils.findRequiredViewAsType(source, R.id.imgBtn, "field 'imgBtn'", ImageButton.class);
    target.lblDisclosure = Utils.findRequiredViewAsType(source, R.id.lblDisclosure, "field 'lblDisclosure'", TextView.class);
    target.btnDisclosure = Utils.findRequiredViewAsType(source, R.id.btnDisclosure, "field 'btnDisclosure'", ImageButton.class);
    target.ll_image = Utils.findRequiredViewAsType(source, R.id.ll_image, "field 'll_image'", LinearLayout.class);
    target.ll_disclosure = Utils.findRequiredViewAsType(source, R.id.ll_disclosure, "field 'll_disclosure'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DetailViewHolder target = this.target;
    // A second call finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblDetail = null;
    target.lblSubDetail = null;
    target.row = null;
    target.imgBtn = null;
    target.lblDisclosure = null;
    target.btnDisclosure = null;
    target.ll_image = null;
    target.ll_disclosure = null;
  }
}
