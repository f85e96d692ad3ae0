/*
 * Connects TwoFactorFragment to its inflated layout by finding each required view by id, casting
 * it to the field's declared type, and assigning it to the fragment. The submit button, the resend
 * label and the close button get debounced click listeners that forward to submitCodeTapped2,
 * resendTapped and closeTapped. The clickable views are kept in fields so that unbind can detach
 * their listeners later.
 */
package com.quadetec.datatrakdirect.cviews;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class TwoFactorFragment_ViewBinding implements Unbinder {
  private TwoFactorFragment target;

  /**
   * These three fields hold the clickable views so that their listeners can be cleared in unbind.
   */
  private View view7f0900d7;

  private View view7f0904d6;

  private View view7f09007c;

  @UiThread
  public TwoFactorFragment_ViewBinding(final TwoFactorFragment target, View source) {
    this.target = target;

    View view;
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.rtxtCode = Utils.findRequiredViewAsType(source, R.id.rtxtCode, "field 'rtxtCode'", REdittext.class);
    target.lblSubmit = Utils.findRequiredViewAsType(source, R.id.lblSubmit, "field 'lblSubmit'", TextView.class);
    // The view is looked up once, then serves both as the field value and as the listener host.
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'submitCodeTapped2'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", ProcessButton.class);
    view7f0900d7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitCodeTapped2();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblResend, "field 'lblResend' and method 'resendTapped'");
    target.lblResend = Utils.castView(view, R.id.lblResend, "field 'lblResend'", TextView.class);
    view7f0904d6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resendTapped();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The close button only gets a listener; the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'closeTapped'");
    view7f09007c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeTapped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TwoFactorFragment target = this.target;
    // Unbinding is allowed only once; a second call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblDesc = null;
    target.rtxtCode = null;
    target.lblSubmit = null;
    target.btnSubmit = null;
    target.lblResend = null;
    target.progressBar = null;

    // Removing the listeners drops their references to the fragment, so the views no longer call
    // into it after unbinding.
    view7f0900d7.setOnClickListener(null);
    view7f0900d7 = null;
    view7f0904d6.setOnClickListener(null);
    view7f0904d6 = null;
    view7f09007c.setOnClickListener(null);
    view7f09007c = null;
  }
}
