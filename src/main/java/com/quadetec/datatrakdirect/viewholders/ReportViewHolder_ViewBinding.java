/*
 * Looks up the six report-row views by id in the source view and stores them in a
 * ReportViewHolder, then clears them again on unbind. unbind may run only once per binding.
 */
package com.quadetec.datatrakdirect.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ReportViewHolder_ViewBinding implements Unbinder {
  private ReportViewHolder target;

  public ReportViewHolder_ViewBinding(ReportViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or its view is not of the named class; the
    // description string names the field in that message.
    target.lblRow1 = Utils.findRequiredViewAsType(source, R.id.lblRow1, "field 'lblRow1'", TextView.class);
    target.lblRow2 = Utils.findRequiredViewAsType(source, R.id.lblRow2, "field 'lblRow2'", TextView.class);
    target.lblRow3 = Utils.findRequiredViewAsType(source, R.id.lblRow3, "field 'lblRow3'", TextView.class);
    target.lblRow4 = Utils.findRequiredViewAsType(source, R.id.lblRow4, "field 'lblRow4'", TextView.class);
    target.btnStatus = Utils.findRequiredViewAsType(source, R.id.btnStatus, "field 'btnStatus'", ImageButton.class);
    target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ReportViewHolder target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared, so the binding no longer refers to the holder after
    // unbinding.
    this.target = null;

    // After this the holder's six view fields are null, and code that still uses the holder must
    // not touch them.
    target.lblRow1 = null;
    target.lblRow2 = null;
    target.lblRow3 = null;
    target.lblRow4 = null;
    target.btnStatus = null;
    target.layoutRow = null;
  }
}
