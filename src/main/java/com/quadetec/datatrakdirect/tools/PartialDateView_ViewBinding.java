/*
 * Connects PartialDateView's annotated fields and click handlers to the views in its layout, and
 * later undoes that link. The constructor looks up each id in source and casts it into the
 * matching target field. For the three text boxes and the clear and query buttons, it also
 * installs a listener that calls the matching method; btnPV and ll_parent are only assigned.
 * unbind works once: it nulls the target's fields, detaches the listeners, and throws
 * IllegalStateException on a second call.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class PartialDateView_ViewBinding implements Unbinder {
  private PartialDateView target;

  /**
   * Kept so unbind can remove the listeners installed here.
   */
  private View txtMonthView;
  private View txtDayView;
  private View txtYearView;
  private View btnClearView;
  private View btnQueryView;

  public PartialDateView_ViewBinding(PartialDateView target) {
    // Uses the target itself as the root, since its layout is inflated into it.
    this(target, target);
  }

  public PartialDateView_ViewBinding(final PartialDateView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the text names the field and method in that
    // error.
    view = Utils.findRequiredView(source, R.id.txtMonth, "field 'txtMonth' and method 'monthTapped'");
    target.txtMonth = Utils.castView(view, R.id.txtMonth, "field 'txtMonth'", EditText.class);
    txtMonthView = view;
    // DebouncingOnClickListener ignores further clicks until the current one is handled, so a
    // quick double tap opens one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.monthTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtDay, "field 'txtDay' and method 'dayTapped'");
    target.txtDay = Utils.castView(view, R.id.txtDay, "field 'txtDay'", EditText.class);
    txtDayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dayTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtYear, "field 'txtYear' and method 'yearTapped'");
    target.txtYear = Utils.castView(view, R.id.txtYear, "field 'txtYear'", EditText.class);
    txtYearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.yearTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'clearField'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", ImageButton.class);
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearField();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
    target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    btnQueryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryTapped();
      }
    });
    // These two get no listener from this class.
    target.btnPV = Utils.findRequiredViewAsType(source, R.id.btnPV, "field 'btnPV'", ImageButton.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PartialDateView target = this.target;
    // A second unbind fails at once instead of acting on cleared bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtMonth = null;
    target.txtDay = null;
    target.txtYear = null;
    target.btnClear = null;
    target.btnQuery = null;
    target.btnPV = null;
    target.ll_parent = null;

    // Removing each listener drops its reference to the target.
    txtMonthView.setOnClickListener(null);
    txtMonthView = null;
    txtDayView.setOnClickListener(null);
    txtDayView = null;
    txtYearView.setOnClickListener(null);
    txtYearView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    btnQueryView.setOnClickListener(null);
    btnQueryView = null;
  }
}
