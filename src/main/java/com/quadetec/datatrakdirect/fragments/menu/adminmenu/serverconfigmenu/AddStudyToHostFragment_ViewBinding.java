/*
 * Binds AddStudyToHostFragment's view fields to views in its inflated layout and wires the add and
 * back clicks to its handlers, keeping the clicked views so unbind can detach their listeners and
 * clear every field.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CEdittext;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class AddStudyToHostFragment_ViewBinding implements Unbinder {
  private AddStudyToHostFragment target;

  /**
   * Holds the lblAddStudy view so unbind can remove its click listener.
   */
  private View view7f0b0046;

  /**
   * Holds the layoutBack view, which has no field on the fragment and is kept only so its click
   * listener can be removed.
   */
  private View view7f0b0034;

  public AddStudyToHostFragment_ViewBinding(final AddStudyToHostFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, with a message naming the field, if the id is missing from
    // the layout or the view has a different type.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.lblAddStudy, "field 'lblAddStudy' and method 'addStudyTapped'");
    target.lblAddStudy = Utils.castView(view, R.id.lblAddStudy, "field 'lblAddStudy'", TextView.class);
    view7f0b0046 = view;
    // DebouncingOnClickListener drops repeat clicks that arrive before the next frame, so a quick
    // double tap calls addStudyTapped only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addStudyTapped();
      }
    });
    target.ddSourceHost = Utils.findRequiredViewAsType(source, R.id.ddSourceHost, "field 'ddSourceHost'", CSpinner.class);
    target.txtSorceID = Utils.findRequiredViewAsType(source, R.id.txtSorceID, "field 'txtSorceID'", CEdittext.class);
    target.txtStudyName = Utils.findRequiredViewAsType(source, R.id.txtStudyName, "field 'txtStudyName'", CEdittext.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    view7f0b0034 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
  }

  @Override
  public void unbind() {
    AddStudyToHostFragment target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblAddStudy = null;
    target.ddSourceHost = null;
    target.txtSorceID = null;
    target.txtStudyName = null;
    target.ll_parent = null;

    // Removing the listeners stops the views from holding references to the fragment after
    // unbinding.
    view7f0b0046.setOnClickListener(null);
    view7f0b0046 = null;
    view7f0b0034.setOnClickListener(null);
    view7f0b0034 = null;
  }
}
