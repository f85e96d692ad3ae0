/*
 * Connects SaveAndNext to its inflated views. It stores lblSaveNext in the view's field and
 * attaches click listeners that call saveAndNextTappped for the label and moveTapped for either
 * arrow. The found views are kept so unbind can detach their listeners; unbind works once and
 * throws if called again.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class SaveAndNext_ViewBinding implements Unbinder {
  private SaveAndNext target;

  private View lblSaveNextView;
  private View btnLeftArrowView;
  private View btnRightArrowView;

  public SaveAndNext_ViewBinding(SaveAndNext target) {
    // SaveAndNext inflates save_next into itself, so the view is its own search root.
    this(target, target);
  }

  public SaveAndNext_ViewBinding(final SaveAndNext target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the text names the field and method for that
    // error.
    view = Utils.findRequiredView(source, R.id.lblSaveNext, "field 'lblSaveNext' and method 'saveAndNextTappped'");
    target.lblSaveNext = Utils.castView(view, R.id.lblSaveNext, "field 'lblSaveNext'", TextView.class);
    lblSaveNextView = view;
    // Butter Knife's debouncing listener ignores a further click until the current one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveAndNextTappped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLeftArrow, "method 'moveTapped'");
    btnLeftArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveTapped(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRightArrow, "method 'moveTapped'");
    btnRightArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveTapped(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SaveAndNext target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblSaveNext = null;

    lblSaveNextView.setOnClickListener(null);
    lblSaveNextView = null;
    btnLeftArrowView.setOnClickListener(null);
    btnLeftArrowView = null;
    btnRightArrowView.setOnClickListener(null);
    btnRightArrowView = null;
  }
}
