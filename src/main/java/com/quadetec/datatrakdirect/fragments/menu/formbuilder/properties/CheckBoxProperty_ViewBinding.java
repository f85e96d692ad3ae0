/*
 * Connects a CheckBoxProperty card to the label, text, switch and container views of its inflated
 * layout and routes close-button taps to dismiss. unbind reverses this.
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

public class CheckBoxProperty_ViewBinding implements Unbinder {
  private CheckBoxProperty target;

  private View btnCloseView;

  public CheckBoxProperty_ViewBinding(CheckBoxProperty target) {
    // The card is its own source because its layout is inflated into it.
    this(target, target);
  }

  public CheckBoxProperty_ViewBinding(final CheckBoxProperty target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is absent or the view has a different type.
    target.lblHead = Utils.findRequiredViewAsType(source, R.id.lblHead, "field 'lblHead'", TextView.class);
    target.lblText = Utils.findRequiredViewAsType(source, R.id.lblText, "field 'lblText'", TextView.class);
    target.txtText = Utils.findRequiredViewAsType(source, R.id.txtText, "field 'txtText'", EditText.class);
    target.ll_Property = Utils.findRequiredViewAsType(source, R.id.ll_Property, "field 'll_Property'", LinearLayout.class);
    target.swPaperConsent = Utils.findRequiredViewAsType(source, R.id.swPaperConsent, "field 'swPaperConsent'", CustomSwitch.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'dismiss'");
    btnCloseView = view;
    // Debouncing keeps a fast double tap from calling dismiss twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    CheckBoxProperty target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblHead = null;
    target.lblText = null;
    target.txtText = null;
    target.ll_Property = null;
    target.swPaperConsent = null;

    // Removing the listener drops the anonymous listener's hold on the card.
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
