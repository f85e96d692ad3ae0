/*
 * Binds the form-name label, change label and row container of a form-difference row onto a
 * FormViewHolder, which the adapter also uses for interval rows. Construction looks up and casts
 * each view, and unbind() nulls them and throws if called a second time.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class VersionDiffFragment$FormViewHolder_ViewBinding implements Unbinder {
  private VersionDiffFragment.FormViewHolder target;

  @UiThread
  public VersionDiffFragment$FormViewHolder_ViewBinding(VersionDiffFragment.FormViewHolder target, View source) {
    this.target = target;

    target.lblFormName = Utils.findRequiredViewAsType(source, R.id.lblFormName, "field 'lblFormName'", TextView.class);
    target.lblChanges = Utils.findRequiredViewAsType(source, R.id.lblChanges, "field 'lblChanges'", TextView.class);
    target.row = Utils.findRequiredViewAsType(source, R.id.row, "field 'row'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VersionDiffFragment.FormViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeat call hits the check above and fails.
    this.target = null;

    target.lblFormName = null;
    target.lblChanges = null;
    target.row = null;
  }
}
