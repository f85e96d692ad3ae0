/*
 * Attaches a ForgotDialog to its layout. The constructor stores the title, detail, submit, email
 * and close views in the dialog's fields and routes clicks on submit to sendPin and on close to
 * closeTapped through debouncing listeners. The two clicked views are also kept here so that
 * unbind can remove their listeners. unbind nulls all five bound fields and throws if called a
 * second time.
 */
package com.quadetec.datatrakdirect.cviews;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ForgotDialog_ViewBinding implements Unbinder {
  private ForgotDialog target;

  private View view7f0901d6;

  private View view7f090043;

  public ForgotDialog_ViewBinding(final ForgotDialog target, View source) {
    this.target = target;

    View view;
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDetail = Utils.findRequiredViewAsType(source, R.id.lblDetail, "field 'lblDetail'", TextView.class);
    // The submit view is found once and used both for the lblSubmit field and for the sendPin
    // listener; view7f0901d6 keeps it for unbind.
    view = Utils.findRequiredView(source, R.id.lblSubmit, "field 'lblSubmit' and method 'sendPin'");
    target.lblSubmit = Utils.castView(view, R.id.lblSubmit, "field 'lblSubmit'", TextView.class);
    view7f0901d6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendPin();
      }
    });
    // The view under rtxtEmail must be a REdittext; a view of another type under that id makes the
    // lookup throw.
    target.rtxtEmail = Utils.findRequiredViewAsType(source, R.id.rtxtEmail, "field 'rtxtEmail'", REdittext.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'closeTapped'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ProgressCloseButton.class);
    view7f090043 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeTapped();
      }
    });
  }

  @Override
  public void unbind() {
    ForgotDialog target = this.target;
    // target is cleared before anything else, so any later unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblDetail = null;
    target.lblSubmit = null;
    target.rtxtEmail = null;
    target.btnClose = null;

    view7f0901d6.setOnClickListener(null);
    view7f0901d6 = null;
    view7f090043.setOnClickListener(null);
    view7f090043 = null;
  }
}
