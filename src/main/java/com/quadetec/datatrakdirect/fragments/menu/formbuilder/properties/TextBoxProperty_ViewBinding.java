/*
 * ButterKnife binding for TextBoxProperty. The constructor finds each annotated view by id inside
 * the source view, assigns it to the matching field on the target and wires the close button to
 * dismiss. unbind clears all of these references and the listener. The required lookups throw if a
 * view id is missing from the inflated layout, so the binding has to be created after that layout
 * has been inflated.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class TextBoxProperty_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private TextBoxProperty target;

  /**
   * Kept so unbind can detach the click listener it installed.
   */
  private View btnClose;

  /**
   * Uses the view itself as the search root for its child views.
   */
  public TextBoxProperty_ViewBinding(TextBoxProperty target) {
    this(target, target);
  }

  /**
   * target is final so the anonymous listener can call dismiss on it.
   */
  public TextBoxProperty_ViewBinding(final TextBoxProperty target, View source) {
    this.target = target;

    target.lblHead = Utils.findRequiredViewAsType(source, R.id.lblHead, "field 'lblHead'", TextView.class);
    target.lblML = Utils.findRequiredViewAsType(source, R.id.lblML, "field 'lblML'", TextView.class);
    target.lblRange = Utils.findRequiredViewAsType(source, R.id.lblRange, "field 'lblRange'", TextView.class);
    target.lblSize = Utils.findRequiredViewAsType(source, R.id.lblSize, "field 'lblSize'", TextView.class);
    target.lblTo = Utils.findRequiredViewAsType(source, R.id.lblTo, "field 'lblTo'", TextView.class);
    target.lblDecPlaces = Utils.findRequiredViewAsType(source, R.id.lblDecPlaces, "field 'lblDecPlaces'", TextView.class);
    target.lblMask = Utils.findRequiredViewAsType(source, R.id.lblMask, "field 'lblMask'", TextView.class);
    target.lblRandAutoFill = Utils.findRequiredViewAsType(source, R.id.lblRandAutoFill, "field 'lblRandAutoFill'", TextView.class);
    target.txtML = Utils.findRequiredViewAsType(source, R.id.txtML, "field 'txtML'", EditText.class);
    target.txtDecPlaces = Utils.findRequiredViewAsType(source, R.id.txtDecPlaces, "field 'txtDecPlaces'", EditText.class);
    target.txtSize = Utils.findRequiredViewAsType(source, R.id.txtSize, "field 'txtSize'", EditText.class);
    target.txtHigh = Utils.findRequiredViewAsType(source, R.id.txtHigh, "field 'txtHigh'", EditText.class);
    target.txtLow = Utils.findRequiredViewAsType(source, R.id.txtLow, "field 'txtLow'", EditText.class);
    target.txtMask = Utils.findRequiredViewAsType(source, R.id.txtMask, "field 'txtMask'", EditText.class);
    target.ddRand = Utils.findRequiredViewAsType(source, R.id.ddRand, "field 'ddRand'", CustomDD.class);
    target.swEraser = Utils.findRequiredViewAsType(source, R.id.swEraser, "field 'swEraser'", CustomSwitch.class);
    target.swSubjectEmail = Utils.findRequiredViewAsType(source, R.id.swSubjectEmail, "field 'swSubjectEmail'", CustomSwitch.class);
    target.swMaskEmail = Utils.findRequiredViewAsType(source, R.id.swMaskEmail, "field 'swMaskEmail'", CustomSwitch.class);
    target.swMedCode = Utils.findRequiredViewAsType(source, R.id.swMedCode, "field 'swMedCode'", CustomSwitch.class);
    target.swMedTerm = Utils.findRequiredViewAsType(source, R.id.swMedTerm, "field 'swMedTerm'", CustomSwitch.class);
    target.swWhoCode = Utils.findRequiredViewAsType(source, R.id.swWhoCode, "field 'swWhoCode'", CustomSwitch.class);
    target.swWhoTerm = Utils.findRequiredViewAsType(source, R.id.swWhoTerm, "field 'swWhoTerm'", CustomSwitch.class);
    target.swHide = Utils.findRequiredViewAsType(source, R.id.swHide, "field 'swHide'", CustomSwitch.class);
    target.ll_Property = Utils.findRequiredViewAsType(source, R.id.ll_Property, "field 'll_Property'", LinearLayout.class);
    // The description string appears in the error message if btnClose is absent.
    View view = Utils.findRequiredView(source, R.id.btnClose, "method 'dismiss'");
    btnClose = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks, so a double tap calls
    // dismiss only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    TextBoxProperty target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, any TextBoxProperty method that touches these views would dereference
    // null.
    target.lblHead = null;
    target.lblML = null;
    target.lblRange = null;
    target.lblSize = null;
    target.lblTo = null;
    target.lblDecPlaces = null;
    target.lblMask = null;
    target.lblRandAutoFill = null;
    target.txtML = null;
    target.txtDecPlaces = null;
    target.txtSize = null;
    target.txtHigh = null;
    target.txtLow = null;
    target.txtMask = null;
    target.ddRand = null;
    target.swEraser = null;
    target.swSubjectEmail = null;
    target.swMaskEmail = null;
    target.swMedCode = null;
    target.swMedTerm = null;
    target.swWhoCode = null;
    target.swWhoTerm = null;
    target.swHide = null;
    target.ll_Property = null;

    // Removing the listener drops the button's reference to the target, whose views would
    // otherwise stay reachable.
    btnClose.setOnClickListener(null);
    btnClose = null;
  }
}
