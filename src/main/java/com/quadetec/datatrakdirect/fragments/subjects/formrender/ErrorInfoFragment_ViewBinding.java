/*
 * Binds the tableList and lblTitle views onto ErrorInfoFragment's fields and routes taps on
 * llClose to close(). unbind() clears both the fields and the listener, and throws
 * IllegalStateException if it is called a second time.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ErrorInfoFragment_ViewBinding implements Unbinder {
  private ErrorInfoFragment target;

  private View llCloseView;

  @UiThread
  public ErrorInfoFragment_ViewBinding(final ErrorInfoFragment target, View source) {
    this.target = target;

    View view;
    target.tableDiaryList = Utils.findRequiredViewAsType(source, R.id.tableList, "field 'tableDiaryList'", RecyclerView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    // llClose has no fragment field; the view is kept only so its listener can be removed.
    view = Utils.findRequiredView(source, R.id.llClose, "method 'close'");
    llCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ErrorInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableDiaryList = null;
    target.lblTitle = null;

    // The listener is removed so that a tap can no longer reach a fragment that has been released.
    llCloseView.setOnClickListener(null);
    llCloseView = null;
  }
}
