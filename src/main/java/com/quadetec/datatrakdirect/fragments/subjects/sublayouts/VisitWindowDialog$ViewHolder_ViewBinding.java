/*
 * Wires the four row views of VisitWindowDialog.ViewHolder to the views in a row layout and clears
 * those references on unbind. The constructor must run before the holder's fields are used, and
 * unbind may run only once.
 */
package com.quadetec.datatrakdirect.fragments.subjects.sublayouts;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class VisitWindowDialog$ViewHolder_ViewBinding implements Unbinder {
  private VisitWindowDialog.ViewHolder target;

  @UiThread
  public VisitWindowDialog$ViewHolder_ViewBinding(VisitWindowDialog.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is of another class; the
    // quoted field name goes into that message.
    target.lblSubName = Utils.findRequiredViewAsType(source, R.id.lblSubName, "field 'lblSubName'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.imgVisitStatus = Utils.findRequiredViewAsType(source, R.id.imgVisitStatus, "field 'imgVisitStatus'", ImageButton.class);
    target.layoutRow = Utils.findRequiredViewAsType(source, R.id.layoutRow, "field 'layoutRow'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitWindowDialog.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, because target is cleared before the
    // fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblSubName = null;
    target.lblDesc = null;
    target.imgVisitStatus = null;
    target.layoutRow = null;
  }
}
