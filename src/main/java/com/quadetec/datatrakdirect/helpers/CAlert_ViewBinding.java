/*
 * Connects CAlert's annotated fields to the views in its layout by id, and sends taps on both
 * labels to CAlert.btnTapped. ButterKnife.bind in CAlert.onCreate reaches this binding. It comes
 * after setContentView, so the views can be found. unbind reverses all of this exactly once.
 */
package com.quadetec.datatrakdirect.helpers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class CAlert_ViewBinding implements Unbinder {
  private CAlert target;

  private View viewLblOk;

  private View viewLblCancel;

  @UiThread
  public CAlert_ViewBinding(CAlert target) {
    // Searches the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CAlert_ViewBinding(final CAlert target, View source) {
    this.target = target;

    View view;
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblMsg = Utils.findRequiredViewAsType(source, R.id.lblMsg, "field 'lblMsg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblOk, "field 'lblOk' and method 'btnTapped'");
    target.lblOk = Utils.castView(view, R.id.lblOk, "field 'lblOk'", TextView.class);
    viewLblOk = view;
    // The debouncing listener drops a second tap that arrives before the first has been handled,
    // so btnTapped is not run twice by a fast double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnTapped(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblCancel, "field 'lblCancel' and method 'btnTapped'");
    target.lblCancel = Utils.castView(view, R.id.lblCancel, "field 'lblCancel'", TextView.class);
    viewLblCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnTapped(clicked);
      }
    });
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", RelativeLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.llList = Utils.findRequiredViewAsType(source, R.id.llList, "field 'llList'", LinearLayout.class);
    target.scrlList = Utils.findRequiredViewAsType(source, R.id.scrlList, "field 'scrlList'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CAlert target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.lblMsg = null;
    target.lblOk = null;
    target.lblCancel = null;
    target.rlContent = null;
    target.listView = null;
    target.llList = null;
    target.scrlList = null;

    // Removes the click listeners from the label views, so the labels no longer call back into the
    // dialog.
    viewLblOk.setOnClickListener(null);
    viewLblOk = null;
    viewLblCancel.setOnClickListener(null);
    viewLblCancel = null;
  }
}
