/*
 * Binds a MeddraCommentFragment's comment box and makes a tap on lblClose call its close method.
 * unbind clears both, and it throws if called a second time.
 */
package com.quadetec.datatrakdirect.fragments.reports.supportinglayouts;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class MeddraCommentFragment_ViewBinding implements Unbinder {
  private MeddraCommentFragment target;

  /**
   * The lblClose view, kept only so that unbind can remove its click listener.
   */
  private View view7f0801bd;

  @UiThread
  public MeddraCommentFragment_ViewBinding(final MeddraCommentFragment target, View source) {
    this.target = target;

    View view;
    target.txtComments = Utils.findRequiredViewAsType(source, R.id.txtComments, "field 'txtComments'", EditText.class);
    // Throws with the given description if the layout has no lblClose view.
    view = Utils.findRequiredView(source, R.id.lblClose, "method 'close'");
    view7f0801bd = view;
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
    MeddraCommentFragment target = this.target;
    // Guards against a second unbind once target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtComments = null;

    // Removing the listener drops the view's reference to the fragment held through the anonymous
    // class.
    view7f0801bd.setOnClickListener(null);
    view7f0801bd = null;
  }
}
