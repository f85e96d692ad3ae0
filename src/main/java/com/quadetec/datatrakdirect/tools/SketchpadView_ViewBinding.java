/*
 * Binds SketchpadView's annotated fields to views found in the source view by id and wires click
 * handlers. Each required lookup fails with a message naming the field or method when a view is
 * missing or has the wrong type. The three clickable views are kept so that unbind can remove
 * their listeners. unbind then nulls every bound field, and a second call throws.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.cviews.signpad.view.SignPad;

public class SketchpadView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a second unbind is detected.
   */
  private SketchpadView target;
  /**
   * view7f0900be, view7f09007b and view7f090231 hold the query button, clear button and image
   * view, kept so unbind can remove their click listeners.
   */
  private View view7f0900be;
  private View view7f09007b;
  private View view7f090231;

  public SketchpadView_ViewBinding(SketchpadView view) {
    // Uses the view itself as the search root, since SketchpadView inflates its layout into
    // itself.
    this(view, view);
  }

  public SketchpadView_ViewBinding(SketchpadView target, View source) {
    this.target = target;
    View queryButton = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
    target.btnQuery = Utils.castView(queryButton, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    this.view7f0900be = queryButton;
    // The debouncing listener drops clicks that arrive too close together before calling
    // queryTapped; the clear button and image view are set up the same way.
    queryButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.queryTapped();
      }
    });
    View clearButton = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'clearTapped'");
    target.btnClear = Utils.castView(clearButton, R.id.btnClear, "field 'btnClear'", ImageButton.class);
    this.view7f09007b = clearButton;
    clearButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearTapped();
      }
    });
    target.txtBrushColor = Utils.findRequiredViewAsType(source, R.id.txtBrushColor, "field 'txtBrushColor'", EditText.class);
    target.txtBrushSize = Utils.findRequiredViewAsType(source, R.id.txtBrushSize, "field 'txtBrushSize'", EditText.class);
    target.rlSketchpad = Utils.findRequiredViewAsType(source, R.id.rl_sketchpad, "field 'rlSketchpad'", RelativeLayout.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
    target.llTool = Utils.findRequiredViewAsType(source, R.id.ll_tool, "field 'llTool'", LinearLayout.class);
    target.skPad = Utils.findRequiredViewAsType(source, R.id.skPad, "field 'skPad'", SignPad.class);
    View imageSource = Utils.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'imageTapped'");
    target.imageView = Utils.castView(imageSource, R.id.imageView, "field 'imageView'", ImageView.class);
    this.view7f090231 = imageSource;
    imageSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.imageTapped();
      }
    });
    target.swActivate = Utils.findRequiredViewAsType(source, R.id.swActivate, "field 'swActivate'", CustomSwitch.class);
  }

  @Override // butterknife.Unbinder
  public void unbind() {
    // The target is read into a local and the field cleared first, so a repeated call reaches the
    // exception below.
    SketchpadView target = this.target;
    if (target != null) {
      this.target = null;
      target.btnQuery = null;
      target.btnClear = null;
      target.txtBrushColor = null;
      target.txtBrushSize = null;
      target.rlSketchpad = null;
      target.rlContent = null;
      target.llTool = null;
      target.skPad = null;
      target.imageView = null;
      target.swActivate = null;
      this.view7f0900be.setOnClickListener(null);
      this.view7f0900be = null;
      this.view7f09007b.setOnClickListener(null);
      this.view7f09007b = null;
      this.view7f090231.setOnClickListener(null);
      this.view7f090231 = null;
      return;
    }
    throw new IllegalStateException("Bindings already cleared.");
  }
}
