/*
 * Binds a WhoATCFragment's title label and table container to their views by id, and clears them
 * again in unbind. There are no click handlers, so unbind only nulls the two fields and throws on
 * a second call.
 */
package com.quadetec.datatrakdirect.fragments.reports.supportinglayouts;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class WhoATCFragment_ViewBinding implements Unbinder {
  private WhoATCFragment target;

  @UiThread
  public WhoATCFragment_ViewBinding(WhoATCFragment target, View source) {
    this.target = target;

    // Throws, naming the field, if the view is missing or has the wrong type.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WhoATCFragment target = this.target;
    // The cleared target marks this binding as already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.ll_table = null;
  }
}
