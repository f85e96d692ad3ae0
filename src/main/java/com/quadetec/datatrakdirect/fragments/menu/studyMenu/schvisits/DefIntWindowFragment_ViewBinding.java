/*
 * Attaches a DefIntWindowFragment to the views of its inflated layout by storing each required
 * view in one of the fragment's fields, and routes taps on the cancel and save labels to its
 * closeTapped and saveTapped methods. The constructor runs once on the UI thread after the layout
 * exists, and unbind later reverses every assignment. The binding and the fragment share state
 * only through those fields, so unbind must come before the views are thrown away and may run only
 * once.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class DefIntWindowFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; unbind sets it to null, which is also how a second unbind
   * call is detected.
   */
  private DefIntWindowFragment target;

  /**
   * Kept only so unbind can remove the click listener from the cancel label.
   */
  private View lblCancelView;

  private View lblSaveView;

  @UiThread
  public DefIntWindowFragment_ViewBinding(DefIntWindowFragment target, View source) {
    this.target = target;

    // ButterKnife's Utils throws an IllegalStateException naming the quoted field if the id is
    // missing or the view has the wrong type, so a layout edit that drops or retypes any of these
    // views fails here at bind time.
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", RelativeLayout.class);
    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rlHeader, "field 'rlHeader'", RelativeLayout.class);
    View view;
    // The view is looked up first and cast afterwards because the same object both fills the field
    // and receives the click listener.
    view = Utils.findRequiredView(source, R.id.lblCancel, "field 'lblCancel' and method 'closeTapped'");
    target.lblCancel = Utils.castView(view, R.id.lblCancel, "field 'lblCancel'", TextView.class);
    lblCancelView = view;
    // DebouncingOnClickListener ignores repeat taps that arrive in quick succession, so one burst
    // of taps triggers closeTapped only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    // Kept so unbind can detach the save listener.
    lblSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveTapped();
      }
    });
    target.ddVDFrom = Utils.findRequiredViewAsType(source, R.id.ddVDFrom, "field 'ddVDFrom'", CustomDD.class);
    target.ddRelative = Utils.findRequiredViewAsType(source, R.id.ddRelative, "field 'ddRelative'", CustomDD.class);
    target.ddTimeUnit = Utils.findRequiredViewAsType(source, R.id.ddTimeUnit, "field 'ddTimeUnit'", CustomDD.class);
    target.txtIntervalName = Utils.findRequiredViewAsType(source, R.id.txtIntervalName, "field 'txtIntervalName'", EditText.class);
    target.txtPost = Utils.findRequiredViewAsType(source, R.id.txtPost, "field 'txtPost'", EditText.class);
    target.txtLowRange = Utils.findRequiredViewAsType(source, R.id.txtLowRange, "field 'txtLowRange'", EditText.class);
    target.txtHighRange = Utils.findRequiredViewAsType(source, R.id.txtHighRange, "field 'txtHighRange'", EditText.class);
    target.lblIntervalName = Utils.findRequiredViewAsType(source, R.id.lblIntervalName, "field 'lblIntervalName'", TextView.class);
    target.lblTimeUnit = Utils.findRequiredViewAsType(source, R.id.lblTimeUnit, "field 'lblTimeUnit'", TextView.class);
    target.lblPost = Utils.findRequiredViewAsType(source, R.id.lblPost, "field 'lblPost'", TextView.class);
    target.lblLowRange = Utils.findRequiredViewAsType(source, R.id.lblLowRange, "field 'lblLowRange'", TextView.class);
    target.lblHighRange = Utils.findRequiredViewAsType(source, R.id.lblHighRange, "field 'lblHighRange'", TextView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DefIntWindowFragment target = this.target;
    // Calling unbind twice throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields so the binding holds no reference to the
    // fragment once unbind finishes.
    this.target = null;

    target.rlContent = null;
    target.rlHeader = null;
    target.lblCancel = null;
    target.lblSave = null;
    target.ddVDFrom = null;
    target.ddRelative = null;
    target.ddTimeUnit = null;
    target.txtIntervalName = null;
    target.txtPost = null;
    target.txtLowRange = null;
    target.txtHighRange = null;
    target.lblIntervalName = null;
    target.lblTimeUnit = null;
    target.lblPost = null;
    target.lblLowRange = null;
    target.lblHighRange = null;
    target.lblTitle = null;

    // Removing the listeners drops the anonymous listeners, which still reference the fragment
    // through the captured constructor parameter.
    lblCancelView.setOnClickListener(null);
    lblCancelView = null;
    lblSaveView.setOnClickListener(null);
    lblSaveView = null;
  }
}
