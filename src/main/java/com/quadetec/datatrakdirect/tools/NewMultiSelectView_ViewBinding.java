/*
 * Binds NewMultiSelectView's query button, choose button, content area and selection label to its
 * fields, and wires the query button's click to queryTapped. Each lookup is required, so the
 * view's layout must already be inflated before the binding is built. unbind may be called only
 * once; it nulls those fields and removes the one click listener it installed.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class NewMultiSelectView_ViewBinding implements Unbinder {
  private NewMultiSelectView target;

  /**
   * Kept only so unbind can clear the one listener this binding sets.
   */
  private View btnQueryView;

  public NewMultiSelectView_ViewBinding(NewMultiSelectView target) {
    this(target, target);
  }

  public NewMultiSelectView_ViewBinding(final NewMultiSelectView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
    target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    btnQueryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryTapped();
      }
    });
    target.btnChoose = Utils.findRequiredViewAsType(source, R.id.btnChoose, "field 'btnChoose'", ImageButton.class);
    // The rlContent layout is bound to the field named spinner; NewMultiSelectView sets its own
    // click listener on that view to open the dialog.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'spinner'", RelativeLayout.class);
    target.lblSelection = Utils.findRequiredViewAsType(source, R.id.lblSelection, "field 'lblSelection'", TextView.class);
  }

  @Override
  public void unbind() {
    NewMultiSelectView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQuery = null;
    target.btnChoose = null;
    target.spinner = null;
    target.lblSelection = null;

    // Only the query button's listener is removed here; the listener NewMultiSelectView set on
    // spinner is not touched by this binding.
    btnQueryView.setOnClickListener(null);
    btnQueryView = null;
  }
}
