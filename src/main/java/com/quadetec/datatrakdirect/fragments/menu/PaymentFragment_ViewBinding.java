/*
 * Binds PaymentFragment's eight annotated views from its inflated layout and routes clicks on
 * layoutBack to its back method; unbind reverses this once. Each lookup is required and cast to
 * the field's type, and the listener view is kept privately because the fragment has no field for
 * it.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class PaymentFragment_ViewBinding implements Unbinder {
  private PaymentFragment target;

  /**
   * Only reference to the layoutBack view, held so unbind can remove its listener.
   */
  private View layoutBackView;

  public PaymentFragment_ViewBinding(final PaymentFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblDesc1 = Utils.findRequiredViewAsType(source, R.id.lblDesc1, "field 'lblDesc1'", TextView.class);
    target.lblDesc2 = Utils.findRequiredViewAsType(source, R.id.lblDesc2, "field 'lblDesc2'", TextView.class);
    target.lblDesc3 = Utils.findRequiredViewAsType(source, R.id.lblDesc3, "field 'lblDesc3'", TextView.class);
    target.lblDesc4 = Utils.findRequiredViewAsType(source, R.id.lblDesc4, "field 'lblDesc4'", TextView.class);
    target.lblCreditcard = Utils.findRequiredViewAsType(source, R.id.lblCreditcard, "field 'lblCreditcard'", TextView.class);
    target.lblInvoice = Utils.findRequiredViewAsType(source, R.id.lblInvoice, "field 'lblInvoice'", TextView.class);
    // The description names the bound method, which appears in the error if layoutBack is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    // Debounced so a burst of taps triggers one back() at a time; the listener captures target
    // until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblDesc1 = null;
    target.lblDesc2 = null;
    target.lblDesc3 = null;
    target.lblDesc4 = null;
    target.lblCreditcard = null;
    target.lblInvoice = null;

    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
