/*
 * Connects a FontSelectorDialog to its inflated layout. The constructor looks up each required
 * view by id and stores it in the dialog's fields. It also wires five clickable views to the
 * dialog's remView, applyTapped, colorTapped, underLineTapped and strikeThroughTapped methods
 * through debouncing click listeners. Those five views are also kept in this object's own fields
 * so that unbind can later detach their listeners. unbind may run at most once after construction;
 * it nulls all thirteen bound fields of the dialog and each kept view, so the dialog no longer
 * holds the layout.
 */
package com.quadetec.datatrakdirect.cviews;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class FontSelectorDialog_ViewBinding implements Unbinder {
  /**
   * The dialog whose fields are filled. unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private FontSelectorDialog target;

  private View view7f0901d3;

  private View view7f0901d1;

  private View view7f0901cd;

  private View view7f090500;

  private View view7f090065;

  public FontSelectorDialog_ViewBinding(final FontSelectorDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup here is required: a missing id or a view of the wrong type makes the Utils call
    // fail with an exception that names the quoted field.
    target.lblAvailableFonts = Utils.findRequiredViewAsType(source, R.id.lblAvailableFonts, "field 'lblAvailableFonts'", TextView.class);
    // A view that is both a field and a click target is found once, cast for the field, remembered
    // in a field here and then given a listener.
    view = Utils.findRequiredView(source, R.id.lblCancel, "field 'lblCancel' and method 'remView'");
    target.lblCancel = Utils.castView(view, R.id.lblCancel, "field 'lblCancel'", TextView.class);
    view7f0901d3 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap on Cancel
    // does not call remView twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.remView();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblApply, "field 'lblApply' and method 'applyTapped'");
    target.lblApply = Utils.castView(view, R.id.lblApply, "field 'lblApply'", TextView.class);
    view7f0901d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.applyTapped();
      }
    });
    target.lblSize = Utils.findRequiredViewAsType(source, R.id.lblSize, "field 'lblSize'", TextView.class);
    target.lblFontSize = Utils.findRequiredViewAsType(source, R.id.lblFontSize, "field 'lblFontSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblColor, "field 'lblColor' and method 'colorTapped'");
    target.lblColor = Utils.castView(view, R.id.lblColor, "field 'lblColor'", TextView.class);
    view7f0901cd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.colorTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnUnderLine, "field 'btnUnderLine' and method 'underLineTapped'");
    target.btnUnderLine = Utils.castView(view, R.id.btnUnderLine, "field 'btnUnderLine'", ImageButton.class);
    view7f090500 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.underLineTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnStrikeThrough, "field 'btnStrikeThrough' and method 'strikeThroughTapped'");
    target.btnStrikeThrough = Utils.castView(view, R.id.btnStrikeThrough, "field 'btnStrikeThrough'", ImageButton.class);
    view7f090065 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.strikeThroughTapped();
      }
    });
    target.skFontSize = Utils.findRequiredViewAsType(source, R.id.skFontSize, "field 'skFontSize'", SeekBar.class);
    target.colorPicker = Utils.findRequiredViewAsType(source, R.id.colorPicker, "field 'colorPicker'", ColorPicker.class);
    // The field ll_table is bound to the rl_table id, so here the field name and the layout id
    // differ.
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.rl_table, "field 'll_table'", RelativeLayout.class);
    target.tableFonts = Utils.findRequiredViewAsType(source, R.id.tableFonts, "field 'tableFonts'", RecyclerView.class);
    target.rl_parent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'rl_parent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FontSelectorDialog target = this.target;
    // A second call finds target already null and throws IllegalStateException instead of touching
    // fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblAvailableFonts = null;
    target.lblCancel = null;
    target.lblApply = null;
    target.lblSize = null;
    target.lblFontSize = null;
    target.lblColor = null;
    target.btnUnderLine = null;
    target.btnStrikeThrough = null;
    target.skFontSize = null;
    target.colorPicker = null;
    target.ll_table = null;
    target.tableFonts = null;
    target.rl_parent = null;

    // Removing the listeners stops the layout's views from keeping the dialog reachable through
    // the anonymous listeners, each of which refers to target.
    view7f0901d3.setOnClickListener(null);
    view7f0901d3 = null;
    view7f0901d1.setOnClickListener(null);
    view7f0901d1 = null;
    view7f0901cd.setOnClickListener(null);
    view7f0901cd = null;
    view7f090500.setOnClickListener(null);
    view7f090500 = null;
    view7f090065.setOnClickListener(null);
    view7f090065 = null;
  }
}
