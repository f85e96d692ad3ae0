/*
 * Connects a RegistryEnrollActivity to views in a given root view. It fills its seven view fields
 * and sends taps on lblSubmit to submitTapped, and taps on both layoutBack and btnBack to back. A
 * missing id or wrong type makes binding fail at once. unbind nulls the fields, detaches all three
 * listeners and throws if called again.
 */
package com.quadetec.datatrakdirect.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class RegistryEnrollActivity_ViewBinding implements Unbinder {
  private RegistryEnrollActivity target;

  private View view7f090552;

  private View view7f09030f;

  private View view7f090072;

  @UiThread
  public RegistryEnrollActivity_ViewBinding(RegistryEnrollActivity target) {
    // The window's decor view is the root, so ids are searched across the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegistryEnrollActivity_ViewBinding(final RegistryEnrollActivity target, View source) {
    this.target = target;

    View view;
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    // lblSubmit is looked up once and then cast, so the same view is both the bound field and the
    // click source; the description names both uses for error messages.
    view = Utils.findRequiredView(source, R.id.lblSubmit, "field 'lblSubmit' and method 'submitTapped'");
    target.lblSubmit = Utils.castView(view, R.id.lblSubmit, "field 'lblSubmit'", TextView.class);
    // Kept so unbind can remove this listener.
    view7f090552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitTapped();
      }
    });
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", EditText.class);
    target.txtCode = Utils.findRequiredViewAsType(source, R.id.txtCode, "field 'txtCode'", EditText.class);
    target.lblCode = Utils.findRequiredViewAsType(source, R.id.lblCode, "field 'lblCode'", TextView.class);
    target.llDetail = Utils.findRequiredViewAsType(source, R.id.llDetail, "field 'llDetail'", LinearLayout.class);
    target.lblEnrollTitle = Utils.findRequiredViewAsType(source, R.id.lblEnrollTitle, "field 'lblEnrollTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view7f09030f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // btnBack only gets a listener here; the activity has no field for it, so unbind nulls nothing
    // for it beyond the listener.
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
    RegistryEnrollActivity target = this.target;
    // A null target means unbind already ran; repeating it throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableView = null;
    target.lblSubmit = null;
    target.txtEmail = null;
    target.txtCode = null;
    target.lblCode = null;
    target.llDetail = null;
    target.lblEnrollTitle = null;

    // Listeners are detached before the references are dropped, so no tap reaches the released
    // activity.
    view7f090552.setOnClickListener(null);
    view7f090552 = null;
    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
    view7f090072.setOnClickListener(null);
    view7f090072 = null;
  }
}
