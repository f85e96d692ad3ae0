/*
 * Binds a PrintSubjectFragment to its layout: tableList and lblTitle are found by id and must
 * exist with the right types, and a tap on llClose calls close(). unbind() clears these and the
 * listener.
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

public class PrintSubjectFragment_ViewBinding implements Unbinder {
  private PrintSubjectFragment target;

  /**
   * Kept so unbind() can still reach the close view and remove its listener, since the fragment
   * has no field for it.
   */
  private View llCloseView;

  @UiThread
  public PrintSubjectFragment_ViewBinding(final PrintSubjectFragment target, View source) {
    this.target = target;

    View view;
    target.tableList = Utils.findRequiredViewAsType(source, R.id.tableList, "field 'tableList'", RecyclerView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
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
    PrintSubjectFragment target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableList = null;
    target.lblTitle = null;

    llCloseView.setOnClickListener(null);
    llCloseView = null;
  }
}
