/*
 * Connects a PrivacyPolicyActivity to views in a given root view. It fills five view fields and
 * sends taps on two layouts to the activity's navigation methods. Each lookup is required, so a
 * missing id or wrong type fails during binding, not later when the view is used. unbind reverses
 * the work: it nulls the fields, detaches both listeners and refuses to run a second time.
 */
package com.quadetec.datatrakdirect.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class PrivacyPolicyActivity_ViewBinding implements Unbinder {
  private PrivacyPolicyActivity target;

  private View view7f09030f;

  private View view7f090313;

  @UiThread
  public PrivacyPolicyActivity_ViewBinding(PrivacyPolicyActivity target) {
    // The window's decor view is the root, so ids are looked up across the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrivacyPolicyActivity_ViewBinding(final PrivacyPolicyActivity target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webVuTC, "field 'webView'", WebView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblExit = Utils.findRequiredViewAsType(source, R.id.lblExit, "field 'lblExit'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressTC, "field 'progress'", ProgressBar.class);
    // The view is kept so unbind can detach its listener; layoutInfo goes to back() while
    // layoutBack below goes to moveBack().
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'back'");
    view7f090313 = view;
    // ButterKnife's debouncing listener ignores rapid repeat taps, so one burst of clicks triggers
    // a single navigation call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'moveBack'");
    view7f09030f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivacyPolicyActivity target = this.target;
    // A null target means unbind already ran; a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.btnBack = null;
    target.navTitle = null;
    target.lblExit = null;
    target.progress = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // released activity.
    view7f090313.setOnClickListener(null);
    view7f090313 = null;
    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
  }
}
