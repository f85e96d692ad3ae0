/*
 * Connects a ChangePasswordFragment to its inflated view. The constructor looks up three REdittext
 * fields and a ProcessButton by id, stores them on the fragment, and wires the submit and close
 * views to the fragment's changePassword and back methods. unbind undoes all of it and may be
 * called only once.
 */
package com.quadetec.datatrakdirect.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ProcessButton;
import com.quadetec.datatrakdirect.cviews.REdittext;

public class ChangePasswordFragment_ViewBinding implements Unbinder {
  /**
   * Bound fragment. unbind sets it to null, and that null is how a second unbind call is detected.
   */
  private ChangePasswordFragment target;

  /**
   * Submit view, kept only so unbind can remove its click listener.
   */
  private View view7f090126;

  /**
   * Close view, kept for the same reason.
   */
  private View view7f0901e4;

  @UiThread
  public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
    this.target = target;

    View view;
    target.rtxtCurrent = Utils.findRequiredViewAsType(source, R.id.rtxtCurrent, "field 'rtxtCurrent'", REdittext.class);
    target.rtxtNew = Utils.findRequiredViewAsType(source, R.id.rtxtNew, "field 'rtxtNew'", REdittext.class);
    target.rtxtConfirm = Utils.findRequiredViewAsType(source, R.id.rtxtConfirm, "field 'rtxtConfirm'", REdittext.class);
    // The submit view is both a field and a click target, so it is looked up once as a plain View
    // and then cast. Either step throws with the quoted field or method name if the id is absent
    // or the class differs.
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'changePassword'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", ProcessButton.class);
    view7f090126 = view;
    // The debouncing listener drops a tap that arrives before it re-enables itself on the next
    // main-thread pass, so a double tap does not run changePassword twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.llClose, "method 'back'");
    view7f0901e4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordFragment target = this.target;
    // A second call fails here with a clear message instead of reaching the null view fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rtxtCurrent = null;
    target.rtxtNew = null;
    target.rtxtConfirm = null;
    target.btnSubmit = null;

    // Removing the listeners drops the anonymous listeners' references to the fragment, so the old
    // views no longer keep it reachable.
    view7f090126.setOnClickListener(null);
    view7f090126 = null;
    view7f0901e4.setOnClickListener(null);
    view7f0901e4 = null;
  }
}
