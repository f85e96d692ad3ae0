/*
 * Connects a ColorPicker to its inflated layout. The constructor looks up each view by id, checks
 * its type and assigns it to the matching field, then routes clicks on lblDone to doneTapped.
 * unbind reverses this by clearing the fields and the click listener, and it can run only once.
 */
package com.quadetec.datatrakdirect.cviews;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class ColorPicker_ViewBinding implements Unbinder {
  private ColorPicker target;

  /**
   * Holds the Done view so unbind can remove its click listener.
   */
  private View view7f0903be;

  /**
   * Searches the picker itself, which works because init inflates the layout into the picker.
   */
  public ColorPicker_ViewBinding(ColorPicker target) {
    this(target, target);
  }

  public ColorPicker_ViewBinding(final ColorPicker target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has the wrong type, so the layout must
    // contain every bound view.
    target.skRed = Utils.findRequiredViewAsType(source, R.id.skRed, "field 'skRed'", SeekBar.class);
    target.skGreen = Utils.findRequiredViewAsType(source, R.id.skGreen, "field 'skGreen'", SeekBar.class);
    target.skBlue = Utils.findRequiredViewAsType(source, R.id.skBlue, "field 'skBlue'", SeekBar.class);
    target.txtRed = Utils.findRequiredViewAsType(source, R.id.txtRed, "field 'txtRed'", EditText.class);
    target.txtGreen = Utils.findRequiredViewAsType(source, R.id.txtGreen, "field 'txtGreen'", EditText.class);
    target.txtBlue = Utils.findRequiredViewAsType(source, R.id.txtBlue, "field 'txtBlue'", EditText.class);
    target.lblColor = Utils.findRequiredViewAsType(source, R.id.lblColor, "field 'lblColor'", TextView.class);
    target.rl_color_disp = Utils.findRequiredViewAsType(source, R.id.rl_color_disp, "field 'rl_color_disp'", RelativeLayout.class);
    target.lblColor2 = Utils.findRequiredViewAsType(source, R.id.lblColor2, "field 'lblColor2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblDone, "field 'lblDone' and method 'doneTapped'");
    target.lblDone = Utils.castView(view, R.id.lblDone, "field 'lblDone'", TextView.class);
    view7f0903be = view;
    // The debouncing listener drops a second tap that comes before it re-enables itself, so a
    // quick double tap calls doneTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneTapped();
      }
    });
  }

  @Override
  public void unbind() {
    ColorPicker target = this.target;
    // The first call clears target, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skRed = null;
    target.skGreen = null;
    target.skBlue = null;
    target.txtRed = null;
    target.txtGreen = null;
    target.txtBlue = null;
    target.lblColor = null;
    target.rl_color_disp = null;
    target.lblColor2 = null;
    target.lblDone = null;

    view7f0903be.setOnClickListener(null);
    view7f0903be = null;
  }
}
