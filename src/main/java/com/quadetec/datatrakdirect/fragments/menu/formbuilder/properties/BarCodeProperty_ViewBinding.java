/*
 * Connects a BarCodeProperty card to the views of its inflated layout and routes close-button taps
 * to its dismiss method. unbind undoes that wiring.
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

public class BarCodeProperty_ViewBinding implements Unbinder {
  private BarCodeProperty target;

  private View btnCloseView;

  public BarCodeProperty_ViewBinding(BarCodeProperty target) {
    // The card itself is the source because its layout is inflated into it.
    this(target, target);
  }

  public BarCodeProperty_ViewBinding(final BarCodeProperty target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has a different type, so the layout must
    // keep all of these ids.
    target.lblHead = Utils.findRequiredViewAsType(source, R.id.lblHead, "field 'lblHead'", TextView.class);
    target.lblML = Utils.findRequiredViewAsType(source, R.id.lblML, "field 'lblML'", TextView.class);
    target.txtML = Utils.findRequiredViewAsType(source, R.id.txtML, "field 'txtML'", EditText.class);
    target.lblBarcodeType = Utils.findRequiredViewAsType(source, R.id.lblBarcodeType, "field 'lblBarcodeType'", TextView.class);
    target.ddBarcodeType = Utils.findRequiredViewAsType(source, R.id.ddBarcodeType, "field 'ddBarcodeType'", CustomDD.class);
    target.ll_Property = Utils.findRequiredViewAsType(source, R.id.ll_Property, "field 'll_Property'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'dismiss'");
    btnCloseView = view;
    // The debouncing listener filters rapid repeat taps, so dismiss is not fired twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    BarCodeProperty target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblHead = null;
    target.lblML = null;
    target.txtML = null;
    target.lblBarcodeType = null;
    target.ddBarcodeType = null;
    target.ll_Property = null;

    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
