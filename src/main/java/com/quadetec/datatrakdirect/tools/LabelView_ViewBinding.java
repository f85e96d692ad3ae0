/*
 * Connects a LabelView to its children by looking up lblText and rl_field by id in the source view
 * and casting them to their types, and lets unbind clear those references exactly once.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class LabelView_ViewBinding implements Unbinder {
  private LabelView target;

  public LabelView_ViewBinding(LabelView target) {
    // Using the view as its own source searches the LabelView's inflated children.
    this(target, target);
  }

  public LabelView_ViewBinding(LabelView target, View source) {
    this.target = target;

    target.lblText = Utils.findRequiredViewAsType(source, R.id.lblText, "field 'lblText'", HtmlTextView.class);
    target.rl_field = Utils.findRequiredViewAsType(source, R.id.rl_field, "field 'rl_field'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    LabelView target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblText = null;
    target.rl_field = null;
  }
}
