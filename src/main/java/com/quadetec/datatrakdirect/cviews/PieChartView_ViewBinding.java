/*
 * Binds four views of a PieChartView, two progress bars and two labels, by looking them up by id
 * in a source view with ButterKnife's required-view helper and storing them in the target's
 * fields; unbind later sets those fields back to null.
 */
package com.quadetec.datatrakdirect.cviews;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class PieChartView_ViewBinding implements Unbinder {
  private PieChartView target;

  public PieChartView_ViewBinding(PieChartView target) {
    // The one-argument form uses the target itself as the view to search, so the ids must be found
    // among its own descendants.
    this(target, target);
  }

  public PieChartView_ViewBinding(PieChartView target, View source) {
    this.target = target;

    target.pbBackground = Utils.findRequiredViewAsType(source, R.id.pbBackground, "field 'pbBackground'", ProgressBar.class);
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pbProgress, "field 'pbProgress'", ProgressBar.class);
    target.lblProgress = Utils.findRequiredViewAsType(source, R.id.lblProgress, "field 'lblProgress'", TextView.class);
    target.lblCaption = Utils.findRequiredViewAsType(source, R.id.lblCaption, "field 'lblCaption'", TextView.class);
  }

  @Override
  public void unbind() {
    PieChartView target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pbBackground = null;
    target.pbProgress = null;
    target.lblProgress = null;
    target.lblCaption = null;
  }
}
