/*
 * Wires a JobStatusView to its layout: it finds each required view in source, stores it in the
 * target's field, and attaches debounced click listeners that call clearTapped and returnTapped.
 * The two clickable views are kept so unbind can detach their listeners. unbind nulls every field
 * it set and may run only once.
 */
package com.quadetec.datatrakdirect.fragments.reports.aamenu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.Progress;

public class JobStatusView_ViewBinding implements Unbinder {
  private JobStatusView target;

  private View view7f090373;

  private View view7f0904de;

  @UiThread
  public JobStatusView_ViewBinding(JobStatusView target) {
    // Uses the target itself as the view tree to search, which works because JobStatusView
    // inflates its layout into itself.
    this(target, target);
  }

  @UiThread
  public JobStatusView_ViewBinding(final JobStatusView target, View source) {
    this.target = target;

    View view;
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.llHeader, "field 'llHeader'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.lblClearJob, "field 'lblClearJob' and method 'clearTapped'");
    target.lblClearJob = Utils.castView(view, R.id.lblClearJob, "field 'lblClearJob'", TextView.class);
    // Kept only so unbind can remove this listener later.
    view7f090373 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblReturnToReport, "field 'lblReturnToReport' and method 'returnTapped'");
    target.lblReturnToReport = Utils.castView(view, R.id.lblReturnToReport, "field 'lblReturnToReport'", TextView.class);
    view7f0904de = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.returnTapped();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", Progress.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JobStatusView target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableView = null;
    target.llHeader = null;
    target.lblClearJob = null;
    target.lblReturnToReport = null;
    target.progress = null;

    // Listeners are removed so the views no longer hold references that call back into the
    // detached target.
    view7f090373.setOnClickListener(null);
    view7f090373 = null;
    view7f0904de.setOnClickListener(null);
    view7f0904de = null;
  }
}
