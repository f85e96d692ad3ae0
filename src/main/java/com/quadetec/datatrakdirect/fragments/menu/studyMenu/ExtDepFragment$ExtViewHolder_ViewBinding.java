/*
 * Wires the views of one dependency row into an ExtDepFragment.ExtViewHolder, then clears them
 * again. The constructor looks up each required view by id in the row's source view and stores it
 * in the matching holder field. unbind later sets those same fields to null. unbind may run only
 * once per binding, because the first call clears the stored target.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ExtDepFragment$ExtViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled in; unbind sets this to null, which is how a second unbind call
   * is detected.
   */
  private ExtDepFragment.ExtViewHolder target;

  public ExtDepFragment$ExtViewHolder_ViewBinding(ExtDepFragment.ExtViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from the row or the view is not a
    // TextView, and the quoted field name appears in that failure message. In ExtDepFragment the
    // label* group only receives a text color, while the lab* group receives the row values.
    target.labelFieldLabel = Utils.findRequiredViewAsType(source, R.id.labelLabel, "field 'labelFieldLabel'", TextView.class);
    target.labelFieldName = Utils.findRequiredViewAsType(source, R.id.labelField, "field 'labelFieldName'", TextView.class);
    target.labelFormName = Utils.findRequiredViewAsType(source, R.id.labelForm, "field 'labelFormName'", TextView.class);
    target.labelVersion = Utils.findRequiredViewAsType(source, R.id.labelVersion, "field 'labelVersion'", TextView.class);
    target.labelCAType = Utils.findRequiredViewAsType(source, R.id.labelCAType, "field 'labelCAType'", TextView.class);
    target.labelCAName = Utils.findRequiredViewAsType(source, R.id.labelCAName, "field 'labelCAName'", TextView.class);
    target.labelTable = Utils.findRequiredViewAsType(source, R.id.labelTable, "field 'labelTable'", TextView.class);
    target.labFieldLabel = Utils.findRequiredViewAsType(source, R.id.lblLabel, "field 'labFieldLabel'", TextView.class);
    target.labFieldName = Utils.findRequiredViewAsType(source, R.id.lblField, "field 'labFieldName'", TextView.class);
    target.labFormName = Utils.findRequiredViewAsType(source, R.id.lblForm, "field 'labFormName'", TextView.class);
    target.labVersion = Utils.findRequiredViewAsType(source, R.id.lblVersion, "field 'labVersion'", TextView.class);
    target.labCAType = Utils.findRequiredViewAsType(source, R.id.lblCAType, "field 'labCAType'", TextView.class);
    target.labCAName = Utils.findRequiredViewAsType(source, R.id.lblCAName, "field 'labCAName'", TextView.class);
    target.labTable = Utils.findRequiredViewAsType(source, R.id.lblTable, "field 'labTable'", TextView.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.headerLayout, "field 'headerLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ExtDepFragment.ExtViewHolder target = this.target;
    // Reading the target into a local first lets this guard reject a repeated unbind before any
    // field is touched, so a double unbind fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelFieldLabel = null;
    target.labelFieldName = null;
    target.labelFormName = null;
    target.labelVersion = null;
    target.labelCAType = null;
    target.labelCAName = null;
    target.labelTable = null;
    target.labFieldLabel = null;
    target.labFieldName = null;
    target.labFormName = null;
    target.labVersion = null;
    target.labCAType = null;
    target.labCAName = null;
    target.labTable = null;
    target.headerLayout = null;
  }
}
