/*
 * Fills the six subject-row fields of a SubjectViewHolder from the source view by id and nulls
 * them again on unbind. A second unbind throws.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class SubjectViewHolder_ViewBinding implements Unbinder {
  private SubjectViewHolder target;

  public SubjectViewHolder_ViewBinding(SubjectViewHolder target, View source) {
    this.target = target;

    target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", LinearLayout.class);
    target.lblDate = Utils.findRequiredViewAsType(source, R.id.lblDate, "field 'lblDate'", TextView.class);
    target.lblSubjectId = Utils.findRequiredViewAsType(source, R.id.lblSubjectId, "field 'lblSubjectId'", TextView.class);
    // Id lblCRFs feeds field lblCrfs; the description string uses the field name, so an error
    // message names lblCrfs.
    target.lblCrfs = Utils.findRequiredViewAsType(source, R.id.lblCRFs, "field 'lblCrfs'", TextView.class);
    target.lblSiteName = Utils.findRequiredViewAsType(source, R.id.lblSiteName, "field 'lblSiteName'", TextView.class);
    target.imgSiteStatus = Utils.findRequiredViewAsType(source, R.id.imgSiteStatus, "field 'imgSiteStatus'", ImageButton.class);
  }

  @Override
  public void unbind() {
    SubjectViewHolder target = this.target;
    // Repeated unbind is rejected because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so this binding keeps no link to the holder.
    this.target = null;

    // The holder keeps its other state, but every bound view field becomes null here.
    target.layoutRow = null;
    target.lblDate = null;
    target.lblSubjectId = null;
    target.lblCrfs = null;
    target.lblSiteName = null;
    target.imgSiteStatus = null;
  }
}
