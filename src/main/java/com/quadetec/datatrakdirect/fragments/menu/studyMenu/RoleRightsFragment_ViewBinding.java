/*
 * Connects RoleRightsFragment to its layout. The constructor fills the six view fields and routes
 * taps on layoutBack to back through a debouncing listener. unbind, allowed once, clears the
 * fields and detaches that listener.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class RoleRightsFragment_ViewBinding implements Unbinder {
  private RoleRightsFragment target;

  /**
   * layoutBack has no fragment field, so this is the only reference unbind has for removing its
   * listener.
   */
  private View backTapTarget;

  public RoleRightsFragment_ViewBinding(final RoleRightsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, and the quoted text
    // names the field in the message.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    target.lblRole = Utils.findRequiredViewAsType(source, R.id.lblRole, "field 'lblRole'", TextView.class);
    target.lblApp = Utils.findRequiredViewAsType(source, R.id.lblApp, "field 'lblApp'", TextView.class);
    target.labRole = Utils.findRequiredViewAsType(source, R.id.labRole, "field 'labRole'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    backTapTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    RoleRightsFragment target = this.target;
    // Throws on a second call, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.tableView = null;
    target.lblRole = null;
    target.lblApp = null;
    target.labRole = null;

    // The listener captures target, so detaching it stops the view referencing the fragment.
    backTapTarget.setOnClickListener(null);
    backTapTarget = null;
  }
}
