/*
 * Connects each annotated VsliderView field to its view in the inflated layout by id, failing with
 * a named message if a view is missing or of the wrong type. It also makes taps on btnQuery call
 * queryTapped through a debouncing listener. unbind reverses all of this and may be called only
 * once.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.VerticalSeekBar;

public class VsliderView_ViewBinding implements Unbinder {
  private VsliderView target;

  /**
   * Kept so unbind can remove the click listener it attached.
   */
  private View view7f0900be;

  public VsliderView_ViewBinding(VsliderView target) {
    // The view serves as both target and view source, since the layout is inflated into itself.
    this(target, target);
  }

  public VsliderView_ViewBinding(final VsliderView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
    target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    view7f0900be = view;
    // DebouncingOnClickListener drops repeat clicks that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.queryTapped();
      }
    });
    target.lblScoreTitle = Utils.findRequiredViewAsType(source, R.id.lblScoreTitle, "field 'lblScoreTitle'", TextView.class);
    target.lblScore = Utils.findRequiredViewAsType(source, R.id.lblScore, "field 'lblScore'", TextView.class);
    target.lblUpper = Utils.findRequiredViewAsType(source, R.id.lblUpper, "field 'lblUpper'", TextView.class);
    target.lblLower = Utils.findRequiredViewAsType(source, R.id.lblLower, "field 'lblLower'", TextView.class);
    target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
    target.rlVslider = Utils.findRequiredViewAsType(source, R.id.rl_vslider, "field 'rlVslider'", RelativeLayout.class);
    target.rlProParent = Utils.findRequiredViewAsType(source, R.id.rl_proParent, "field 'rlProParent'", RelativeLayout.class);
    target.llParent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
    target.llBar = Utils.findRequiredViewAsType(source, R.id.ll_Bar, "field 'llBar'", LinearLayout.class);
    target.llLabels = Utils.findRequiredViewAsType(source, R.id.ll_labels, "field 'llLabels'", LinearLayout.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", VerticalSeekBar.class);
    target.rlScoreBox = Utils.findRequiredViewAsType(source, R.id.rl_scoreBox, "field 'rlScoreBox'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VsliderView target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQuery = null;
    target.lblScoreTitle = null;
    target.lblScore = null;
    target.lblUpper = null;
    target.lblLower = null;
    target.rlProgress = null;
    target.rlVslider = null;
    target.rlProParent = null;
    target.llParent = null;
    target.llBar = null;
    target.llLabels = null;
    target.seekBar = null;
    target.rlScoreBox = null;

    // Removing the listener stops the button from calling back into the released view.
    view7f0900be.setOnClickListener(null);
    view7f0900be = null;
  }
}
