/*
 * Binds the six views of a field-difference row to a FieldViewHolder's fields by resource ID, and
 * clears them again on unbind. The constructor looks up each view in the row and casts it to its
 * declared type. unbind() may run only once, because a second call finds target already null and
 * throws.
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

public class VersionDiffFragment$FieldViewHolder_ViewBinding implements Unbinder {
  private VersionDiffFragment.FieldViewHolder target;

  @UiThread
  public VersionDiffFragment$FieldViewHolder_ViewBinding(VersionDiffFragment.FieldViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the ID or the view has another type, so the
    // layout and the holder's fields must stay in step.
    target.lblForm = Utils.findRequiredViewAsType(source, R.id.lblForm, "field 'lblForm'", TextView.class);
    target.lblField = Utils.findRequiredViewAsType(source, R.id.lblField, "field 'lblField'", TextView.class);
    target.lblType = Utils.findRequiredViewAsType(source, R.id.lblType, "field 'lblType'", TextView.class);
    target.lblChange = Utils.findRequiredViewAsType(source, R.id.lblChange, "field 'lblChange'", TextView.class);
    target.lblAttributes = Utils.findRequiredViewAsType(source, R.id.lblAttributes, "field 'lblAttributes'", TextView.class);
    // The row container is bound too, so the adapter can set its alternating background.
    target.row = Utils.findRequiredViewAsType(source, R.id.row, "field 'row'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VersionDiffFragment.FieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblForm = null;
    target.lblField = null;
    target.lblType = null;
    target.lblChange = null;
    target.lblAttributes = null;
    target.row = null;
  }
}
