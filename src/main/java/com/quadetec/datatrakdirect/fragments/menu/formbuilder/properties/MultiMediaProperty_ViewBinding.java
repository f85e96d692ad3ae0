/*
 * Connects MultiMediaProperty's four view fields to the views in its layout and sends taps on the
 * close button to dismiss(). unbind() undoes this exactly once.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class MultiMediaProperty_ViewBinding implements Unbinder {
  private MultiMediaProperty target;

  private View view196;

  public MultiMediaProperty_ViewBinding(MultiMediaProperty target) {
    // The card itself is the source, because its layout is inflated straight into it.
    this(target, target);
  }

  public MultiMediaProperty_ViewBinding(final MultiMediaProperty target, View source) {
    this.target = target;

    View view;
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.ll_prop_sig = Utils.findRequiredViewAsType(source, R.id.ll_prop_sig, "field 'll_prop_sig'", LinearLayout.class);
    target.ll_draw_attr = Utils.findRequiredViewAsType(source, R.id.ll_draw_attr, "field 'll_draw_attr'", LinearLayout.class);
    target.ll_Property = Utils.findRequiredViewAsType(source, R.id.ll_Property, "field 'll_Property'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'dismiss'");
    // Keeps the close button so that unbind can detach its listener later.
    view196 = view;
    // ButterKnife's debouncing listener drops repeated taps that arrive in quick succession, so a
    // double tap calls dismiss() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    MultiMediaProperty target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the object cannot be unbound again even if a
    // later step fails.
    this.target = null;

    target.lblTitle = null;
    target.ll_prop_sig = null;
    target.ll_draw_attr = null;
    target.ll_Property = null;

    view196.setOnClickListener(null);
    view196 = null;
  }
}
