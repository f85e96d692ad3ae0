/*
 * Connects a RevokeReasonFragment to its close button, reason box and revoke label. Both clickable
 * views are routed to closeTapped, which receives the tapped view so it can tell them apart.
 * unbind nulls all three fields and detaches both listeners, and it throws if it runs twice.
 */
package com.quadetec.datatrakdirect.fragments.reports.supportinglayouts;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;

public class RevokeReasonFragment_ViewBinding implements Unbinder {
  private RevokeReasonFragment target;

  /**
   * The close-button view, kept so that unbind can remove its listener.
   */
  private View view7f080160;
  /**
   * The revoke-label view, kept for the same reason.
   */
  private View view7f0804fd;

  @UiThread
  public RevokeReasonFragment_ViewBinding(final RevokeReasonFragment target, View source) {
    this.target = target;

    View view;
    // This view is both a field and a click source, so it is looked up once and then cast to its
    // field type.
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'closeTapped'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ProgressCloseButton.class);
    view7f080160 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed through so that closeTapped can compare its id.
        target.closeTapped(p0);
      }
    });
    target.txtReason = Utils.findRequiredViewAsType(source, R.id.txtReason, "field 'txtReason'", EditText.class);
    // The same pattern as the close button: one lookup serves both the field and the click
    // handler.
    view = Utils.findRequiredView(source, R.id.lblRevoke, "field 'lblRevoke' and method 'closeTapped'");
    target.lblRevoke = Utils.castView(view, R.id.lblRevoke, "field 'lblRevoke'", TextView.class);
    view7f0804fd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeTapped(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RevokeReasonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnClose = null;
    target.txtReason = null;
    target.lblRevoke = null;

    // Both listeners refer to the fragment and are removed so the views do not keep it alive.
    view7f080160.setOnClickListener(null);
    view7f080160 = null;
    view7f0804fd.setOnClickListener(null);
    view7f0804fd = null;
  }
}
