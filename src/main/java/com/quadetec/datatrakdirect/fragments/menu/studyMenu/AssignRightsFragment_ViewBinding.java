/*
 * Connects an AssignRightsFragment to its layout. The constructor stores the four required views
 * in the fragment's fields and makes taps on lblSave and btnClose call saveTapped and closeTapped.
 * unbind clears the fields and both listeners, and it may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;

public class AssignRightsFragment_ViewBinding implements Unbinder {
  private AssignRightsFragment target;

  private View view7f080224;

  private View view7f0801fa;

  public AssignRightsFragment_ViewBinding(final AssignRightsFragment target, View source) {
    this.target = target;

    View view;
    // This view serves both as a field and as a click target, so it is looked up once, cast to its
    // type, and remembered so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    view7f080224 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveTapped();
      }
    });
    target.lblRoleDesc = Utils.findRequiredViewAsType(source, R.id.lblRoleDesc, "field 'lblRoleDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'closeTapped'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ProgressCloseButton.class);
    view7f0801fa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.closeTapped();
      }
    });
    target.llPermissions = Utils.findRequiredViewAsType(source, R.id.llPermissions, "field 'llPermissions'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AssignRightsFragment target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblSave = null;
    target.lblRoleDesc = null;
    target.btnClose = null;
    target.llPermissions = null;

    // Detaching the listeners drops their references to the fragment, so the views no longer keep
    // it reachable.
    view7f080224.setOnClickListener(null);
    view7f080224 = null;
    view7f0801fa.setOnClickListener(null);
    view7f0801fa = null;
  }
}
