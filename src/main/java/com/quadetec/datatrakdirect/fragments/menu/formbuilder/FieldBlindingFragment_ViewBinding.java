/*
 * Connects a FieldBlindingFragment to views found under a source view. The constructor looks up
 * seven views by id, stores them in the fragment's fields, and wires the close button to call
 * back() on the fragment. unbind() undoes this exactly once: it nulls those fields and removes the
 * listener, and a second call throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class FieldBlindingFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(), so a null here marks bindings that are already
   * cleared.
   */
  private FieldBlindingFragment target;

  /**
   * The close button is held only so unbind() can detach its listener; the fragment has no field
   * for it.
   */
  private View view7f09007c;

  public FieldBlindingFragment_ViewBinding(final FieldBlindingFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing under source or the view is not the given class. The
    // quoted text names the member in that error. A failure partway leaves the earlier fields
    // already set.
    target.labField = Utils.findRequiredViewAsType(source, R.id.labField, "field 'labField'", TextView.class);
    target.lblField = Utils.findRequiredViewAsType(source, R.id.lblField, "field 'lblField'", TextView.class);
    target.labSelRoles = Utils.findRequiredViewAsType(source, R.id.labSelRoles, "field 'labSelRoles'", TextView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.tableRoles = Utils.findRequiredViewAsType(source, R.id.tableRoles, "field 'tableRoles'", RecyclerView.class);
    target.rl_parent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rl_parent'", RelativeLayout.class);
    target.rl_header = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'rl_header'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'back'");
    view7f09007c = view;
    // The anonymous listener captures target, so the button keeps a reference to the fragment
    // until unbind() clears it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    FieldBlindingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labField = null;
    target.lblField = null;
    target.labSelRoles = null;
    target.ll_table = null;
    target.tableRoles = null;
    target.rl_parent = null;
    target.rl_header = null;

    // Removing the listener drops the button's captured reference to the fragment.
    view7f09007c.setOnClickListener(null);
    view7f09007c = null;
  }
}
