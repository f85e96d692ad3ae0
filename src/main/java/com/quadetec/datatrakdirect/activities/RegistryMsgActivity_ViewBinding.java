/*
 * Connects a RegistryMsgActivity to views in a given root view. It fills its five TextView fields
 * and sends taps on lblNavigate to navigateTapped, and taps on both layoutBack and btnBack to
 * back. A missing id or wrong type makes binding fail at once. unbind nulls the fields, removes
 * the three listeners and throws if called twice.
 */
package com.quadetec.datatrakdirect.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class RegistryMsgActivity_ViewBinding implements Unbinder {
  private RegistryMsgActivity target;

  private View view7f090474;

  private View view7f09030f;

  private View view7f090072;

  @UiThread
  public RegistryMsgActivity_ViewBinding(RegistryMsgActivity target) {
    // The window's decor view is the root, so ids are searched across the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegistryMsgActivity_ViewBinding(final RegistryMsgActivity target, View source) {
    this.target = target;

    View view;
    // lblNavigate is looked up once and cast, so the same view serves as the bound field and as
    // the click source.
    view = Utils.findRequiredView(source, R.id.lblNavigate, "field 'lblNavigate' and method 'navigateTapped'");
    target.lblNavigate = Utils.castView(view, R.id.lblNavigate, "field 'lblNavigate'", TextView.class);
    view7f090474 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigateTapped();
      }
    });
    target.lblStudyName = Utils.findRequiredViewAsType(source, R.id.lblStudyName, "field 'lblStudyName'", TextView.class);
    target.lblVerify = Utils.findRequiredViewAsType(source, R.id.lblVerify, "field 'lblVerify'", TextView.class);
    target.lblEnrTime = Utils.findRequiredViewAsType(source, R.id.lblEnrTime, "field 'lblEnrTime'", TextView.class);
    target.lblEnrSuccess = Utils.findRequiredViewAsType(source, R.id.lblEnrSuccess, "field 'lblEnrSuccess'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view7f09030f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // btnBack is only a click source; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'back'");
    view7f090072 = view;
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
    RegistryMsgActivity target = this.target;
    // A null target means unbind already ran; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblNavigate = null;
    target.lblStudyName = null;
    target.lblVerify = null;
    target.lblEnrTime = null;
    target.lblEnrSuccess = null;

    // Each listener is detached before its reference is dropped, so taps no longer reach the
    // released activity.
    view7f090474.setOnClickListener(null);
    view7f090474 = null;
    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
    view7f090072.setOnClickListener(null);
    view7f090072 = null;
  }
}
