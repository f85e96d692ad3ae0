/*
 * Binds NormTableView's add-row label, switch, scroll container and four layout containers to its
 * fields, and wires two of them to click handlers. Tapping the add-row label calls addRowTapped,
 * and tapping the scroll area calls hideKeyBoards. Both clicked views are also stored here, so
 * unbind can detach their listeners after nulling the target's fields. Every lookup is required,
 * so building the binding fails if any ID is missing. A second unbind call throws.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.MaxHeightScrollView;

public class NormTableView_ViewBinding implements Unbinder {
  private NormTableView target;

  /**
   * The two views with click handlers, stored so unbind can remove those listeners.
   */
  private View lblAddRowView;

  private View scrollContentView;

  public NormTableView_ViewBinding(NormTableView target) {
    this(target, target);
  }

  public NormTableView_ViewBinding(final NormTableView target, View source) {
    this.target = target;

    View view;
    // The quoted description appears in the exception if lblAddRow is missing or has the wrong
    // type.
    view = Utils.findRequiredView(source, R.id.lblAddRow, "field 'lblAddRow' and method 'addRowTapped'");
    target.lblAddRow = Utils.castView(view, R.id.lblAddRow, "field 'lblAddRow'", TextView.class);
    lblAddRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addRowTapped();
      }
    });
    target.switchOn = Utils.findRequiredViewAsType(source, R.id.switchOn, "field 'switchOn'", Switch.class);
    // The scroll container is cast to MaxHeightScrollView, so the layout must declare that exact
    // type or a subclass of it, or castView throws.
    view = Utils.findRequiredView(source, R.id.scrollContent, "field 'scrollContent' and method 'hideKeyBoards'");
    target.scrollContent = Utils.castView(view, R.id.scrollContent, "field 'scrollContent'", MaxHeightScrollView.class);
    scrollContentView = view;
    // A debounced tap on the scroll area runs hideKeyBoards.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideKeyBoards();
      }
    });
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.ll_tableHeader = Utils.findRequiredViewAsType(source, R.id.ll_tableHeader, "field 'll_tableHeader'", LinearLayout.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    target.rl_bottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rl_bottom'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NormTableView target = this.target;
    // Guards against a double unbind: the target reference is the only record that the bindings
    // are still live.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblAddRow = null;
    target.switchOn = null;
    target.scrollContent = null;
    target.ll_content = null;
    target.ll_tableHeader = null;
    target.ll_parent = null;
    target.rl_bottom = null;

    // Listeners are removed after the fields are nulled, which drops the anonymous listeners'
    // references to the target.
    lblAddRowView.setOnClickListener(null);
    lblAddRowView = null;
    scrollContentView.setOnClickListener(null);
    scrollContentView = null;
  }
}
