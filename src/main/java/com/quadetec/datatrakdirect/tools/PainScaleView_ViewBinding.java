/*
 * Connects PainScaleView to its inflated layout: it finds each bound view by id, fails if one is
 * missing or of the wrong type, and stores it in the view's package-visible fields. The query
 * button also gets a debounced click listener that calls queryTapped. unbind clears the fields and
 * removes that listener, and a second unbind throws IllegalStateException.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class PainScaleView_ViewBinding implements Unbinder {
  private PainScaleView target;

  /**
   * Held so unbind can remove the click listener from the query button.
   */
  private View view7f0900be;

  public PainScaleView_ViewBinding(PainScaleView target) {
    // Looks the views up inside the target itself, which holds the layout inflated in its init.
    this(target, target);
  }

  public PainScaleView_ViewBinding(final PainScaleView target, View source) {
    this.target = target;

    View view;
    target.lblNotAtAll = Utils.findRequiredViewAsType(source, R.id.lblNotAtAll, "field 'lblNotAtAll'", TextView.class);
    target.lblMildly = Utils.findRequiredViewAsType(source, R.id.lblMildly, "field 'lblMildly'", TextView.class);
    target.lblModerately = Utils.findRequiredViewAsType(source, R.id.lblModerately, "field 'lblModerately'", TextView.class);
    target.lblMarkedly = Utils.findRequiredViewAsType(source, R.id.lblMarkedly, "field 'lblMarkedly'", TextView.class);
    target.lblExtremely = Utils.findRequiredViewAsType(source, R.id.lblExtremely, "field 'lblExtremely'", TextView.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
    // A single lookup both fills btnQuery and receives the click listener.
    view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
    target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    view7f0900be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryTapped();
      }
    });
  }

  @Override
  public void unbind() {
    PainScaleView target = this.target;
    // target is nulled on the first unbind, which is how a repeated call is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblNotAtAll = null;
    target.lblMildly = null;
    target.lblModerately = null;
    target.lblMarkedly = null;
    target.lblExtremely = null;
    target.rlContent = null;
    target.btnQuery = null;

    view7f0900be.setOnClickListener(null);
    view7f0900be = null;
  }
}
