/*
 * Connects RightsFragment to its layout: the constructor looks up each required view by ID,
 * assigns it to the fragment's matching field and sends clicks on layoutBack to back(), and unbind
 * reverses all of this.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class RightsFragment_ViewBinding implements Unbinder {
  private RightsFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View layoutBackView;

  public RightsFragment_ViewBinding(final RightsFragment target, View source) {
    this.target = target;

    View view;
    target.lblRole = Utils.findRequiredViewAsType(source, R.id.lblRole, "field 'lblRole'", TextView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblApp = Utils.findRequiredViewAsType(source, R.id.lblApplication, "field 'lblApp'", TextView.class);
    target.labelRole = Utils.findRequiredViewAsType(source, R.id.labelRole, "field 'labelRole'", TextView.class);
    target.ddApplication = Utils.findRequiredViewAsType(source, R.id.ddApplication, "field 'ddApplication'", CustomDD.class);
    target.layoutRights = Utils.findRequiredViewAsType(source, R.id.layoutRights, "field 'layoutRights'", LinearLayout.class);
    target.scrollParent = Utils.findRequiredViewAsType(source, R.id.scrollParent, "field 'scrollParent'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    // The debouncing listener ignores clicks posted in quick succession, so a double tap does not
    // start two saves through back().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    RightsFragment target = this.target;
    // A second unbind throws, since target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding views of a torn-down layout; any later
    // use of them in the fragment fails with a NullPointerException.
    target.lblRole = null;
    target.lblDone = null;
    target.navTitle = null;
    target.lblApp = null;
    target.labelRole = null;
    target.ddApplication = null;
    target.layoutRights = null;
    target.scrollParent = null;

    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
