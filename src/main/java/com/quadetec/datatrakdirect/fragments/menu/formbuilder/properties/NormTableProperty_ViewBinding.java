/*
 * Connects NormTableProperty's five view fields, including the max-rows input and the fixed-rows
 * switch, to the views in its layout. Taps on the close button go to dismiss(). unbind() nulls
 * those fields and removes the click listener, and it may run only once.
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
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class NormTableProperty_ViewBinding implements Unbinder {
  private NormTableProperty target;

  private View view196;

  public NormTableProperty_ViewBinding(NormTableProperty target) {
    // The card itself is the source, because its layout is inflated straight into it.
    this(target, target);
  }

  public NormTableProperty_ViewBinding(final NormTableProperty target, View source) {
    this.target = target;

    View view;
    target.lblTableAttr = Utils.findRequiredViewAsType(source, R.id.lblTableAttr, "field 'lblTableAttr'", TextView.class);
    target.lblMaxRows = Utils.findRequiredViewAsType(source, R.id.lblMaxRows, "field 'lblMaxRows'", TextView.class);
    target.txtMaxRows = Utils.findRequiredViewAsType(source, R.id.txtMaxRows, "field 'txtMaxRows'", EditText.class);
    target.swFixedRows = Utils.findRequiredViewAsType(source, R.id.swFixedRows, "field 'swFixedRows'", CustomSwitch.class);
    target.ll_Property = Utils.findRequiredViewAsType(source, R.id.ll_Property, "field 'll_Property'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'dismiss'");
    // Keeps the close button so that unbind can detach the listener it sets here.
    view196 = view;
    // ButterKnife's debouncing listener drops repeated taps in quick succession, so dismiss() is
    // not called twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    NormTableProperty target = this.target;
    // Calling unbind a second time throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTableAttr = null;
    target.lblMaxRows = null;
    target.txtMaxRows = null;
    target.swFixedRows = null;
    target.ll_Property = null;

    // Removing the listener stops the button from holding the now-unbound card through the
    // anonymous class.
    view196.setOnClickListener(null);
    view196 = null;
  }
}
