/*
 * Connects a DateTimeProperty card to the title, heading, type label, type dropdown and container
 * views of its inflated layout, and wires the close button to dismiss. unbind clears all of it.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class DateTimeProperty_ViewBinding implements Unbinder {
  private DateTimeProperty target;

  private View btnCloseView;

  public DateTimeProperty_ViewBinding(DateTimeProperty target) {
    // The card is its own source because its layout is inflated into it.
    this(target, target);
  }

  public DateTimeProperty_ViewBinding(final DateTimeProperty target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type makes the lookup throw, so any layout change must
    // keep these ids.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblHead = Utils.findRequiredViewAsType(source, R.id.lblHead, "field 'lblHead'", TextView.class);
    target.lblDtType = Utils.findRequiredViewAsType(source, R.id.lblDtType, "field 'lblDtType'", TextView.class);
    target.ddDtType = Utils.findRequiredViewAsType(source, R.id.ddDtType, "field 'ddDtType'", CustomDD.class);
    target.ll_Property = Utils.findRequiredViewAsType(source, R.id.ll_Property, "field 'll_Property'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'dismiss'");
    btnCloseView = view;
    // Debouncing stops a quick double tap from dismissing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    DateTimeProperty target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblHead = null;
    target.lblDtType = null;
    target.ddDtType = null;
    target.ll_Property = null;

    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
