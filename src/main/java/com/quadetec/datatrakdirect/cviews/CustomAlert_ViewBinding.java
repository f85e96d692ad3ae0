/*
 * Connects a CustomAlert to its inflated view. Each field is looked up by id and type-checked, and
 * clicks on lblDone call doneTapped through a debouncing listener. unbind clears the fields and
 * that listener, and it throws if called a second time.
 */
package com.quadetec.datatrakdirect.cviews;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class CustomAlert_ViewBinding implements Unbinder {
  private CustomAlert target;

  /**
   * Kept so unbind can detach the Done click listener.
   */
  private View view7f0903be;

  /**
   * A lookup throws if custom_alert lacks a bound id or the view has the wrong type; the order of
   * the lookups does not matter.
   */
  public CustomAlert_ViewBinding(final CustomAlert target, View source) {
    this.target = target;

    View view;
    target.statusView = Utils.findRequiredViewAsType(source, R.id.statusView, "field 'statusView'", LinearLayout.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblDone, "field 'lblDone' and method 'doneTapped'");
    target.lblDone = Utils.castView(view, R.id.lblDone, "field 'lblDone'", TextView.class);
    view7f0903be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneTapped();
      }
    });
    target.btnStatus = Utils.findRequiredViewAsType(source, R.id.btnStatus, "field 'btnStatus'", ImageButton.class);
  }

  @Override
  public void unbind() {
    CustomAlert target = this.target;
    // A cleared target means the bindings were already released, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusView = null;
    target.llContent = null;
    target.lblTitle = null;
    target.lblDesc = null;
    target.lblDone = null;
    target.btnStatus = null;

    view7f0903be.setOnClickListener(null);
    view7f0903be = null;
  }
}
