/*
 * Looks up six views in the row by id, checks each against its expected type and stores it in the
 * matching public field of AAReportViewHolder; unbind nulls those fields and the target.
 * Utils.findRequiredViewAsType throws when an id is absent or names a view of another type, so the
 * layout must keep all six ids with these types.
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

/**
 * Fills AAReportViewHolder's view fields from row_aa_report and clears them again on unbind.
 */
public class AAReportViewHolder_ViewBinding implements Unbinder {
  private AAReportViewHolder target;

  public AAReportViewHolder_ViewBinding(AAReportViewHolder target, View source) {
    this.target = target;

    target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", CardView.class);
    target.btnStatus = Utils.findRequiredViewAsType(source, R.id.btnStatus, "field 'btnStatus'", ImageButton.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDesc1 = Utils.findRequiredViewAsType(source, R.id.lblDesc1, "field 'lblDesc1'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", SvCheckBox.class);
    target.btnUnlock = Utils.findRequiredViewAsType(source, R.id.btnUnlock, "field 'btnUnlock'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AAReportViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the fields makes a second unbind fail the check above
    // instead of running twice.
    this.target = null;

    target.layoutRow = null;
    target.btnStatus = null;
    target.lblTitle = null;
    target.lblDesc1 = null;
    target.checkbox = null;
    target.btnUnlock = null;
  }
}
