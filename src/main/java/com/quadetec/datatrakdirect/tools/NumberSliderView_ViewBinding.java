/*
 * Binds NumberSliderView's four child view fields by id within the given source view, and sends
 * clicks on the query button through a debouncing listener to queryTapped. unbind nulls those
 * fields, removes the click listener and throws if it is called a second time.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class NumberSliderView_ViewBinding implements Unbinder {
  private NumberSliderView target;

  private View btnQueryView;

  public NumberSliderView_ViewBinding(NumberSliderView target) {
    this(target, target);
  }

  public NumberSliderView_ViewBinding(final NumberSliderView target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the source; the description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
    target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    btnQueryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryTapped();
      }
    });
    target.seekBarValue = Utils.findRequiredViewAsType(source, R.id.seekBarValue, "field 'seekBarValue'", SeekBar.class);
    target.txtValue = Utils.findRequiredViewAsType(source, R.id.txtValue, "field 'txtValue'", EditText.class);
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rlParent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NumberSliderView target = this.target;
    // A cleared target marks the binding as already undone, so a repeat call fails instead of
    // acting twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQuery = null;
    target.seekBarValue = null;
    target.txtValue = null;
    target.rlParent = null;

    btnQueryView.setOnClickListener(null);
    btnQueryView = null;
  }
}
