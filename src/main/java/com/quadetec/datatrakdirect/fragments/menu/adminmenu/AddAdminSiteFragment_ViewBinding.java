/*
 * Assigns AddAdminSiteFragment's navTitle and btnBack fields from views found by id in the
 * inflated layout, and clears them again on unbind.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class AddAdminSiteFragment_ViewBinding implements Unbinder {
  private AddAdminSiteFragment target;

  public AddAdminSiteFragment_ViewBinding(AddAdminSiteFragment target, View source) {
    this.target = target;

    // A missing view or a view of the wrong type fails here, and the quoted description names the
    // field in the error.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AddAdminSiteFragment target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
  }
}
