/*
 * Uses the same binding pattern for a form-difference row: three views are looked up in the row
 * layout and assigned to a FormViewHolder, and unbind() clears them.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class VODiffFragment$FormViewHolder_ViewBinding implements Unbinder {
  private VODiffFragment.FormViewHolder target;

  public VODiffFragment$FormViewHolder_ViewBinding(VODiffFragment.FormViewHolder target,
      View source) {
    this.target = target;

    // A missing id fails here, at bind time, rather than later when onBindViewHolder sets text.
    target.lblFormName = Utils.findRequiredViewAsType(source, R.id.lblFormName, "field 'lblFormName'", TextView.class);
    target.lblChanges = Utils.findRequiredViewAsType(source, R.id.lblChanges, "field 'lblChanges'", TextView.class);
    target.row = Utils.findRequiredViewAsType(source, R.id.row, "field 'row'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VODiffFragment.FormViewHolder target = this.target;
    // Clearing target first makes unbind() single-use, so a repeat call throws instead of nulling
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblFormName = null;
    target.lblChanges = null;
    target.row = null;
  }
}
