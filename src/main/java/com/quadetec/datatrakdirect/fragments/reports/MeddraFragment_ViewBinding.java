/*
 * Connects a MeddraFragment's view fields and two click handlers to views found under a source
 * view, and undoes this on unbind. The constructor looks up each required view by resource id and
 * assigns it to the fragment. It gives the info and back layouts debouncing listeners that call
 * filterTapped and back. unbind may run only once: it clears every bound field and detaches both
 * listeners.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class MeddraFragment_ViewBinding implements Unbinder {
  private MeddraFragment target;

  /**
   * Kept only so unbind can remove this view's click listener; the fragment gets no field for it.
   */
  private View layoutInfo;

  private View layoutBack;

  public MeddraFragment_ViewBinding(final MeddraFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another class throws here, and the quoted text names the field in
    // that error.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblAutoCode = Utils.findRequiredViewAsType(source, R.id.lblAutoCode, "field 'lblAutoCode'", TextView.class);
    target.lblDict = Utils.findRequiredViewAsType(source, R.id.lblDict, "field 'lblDict'", TextView.class);
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblSave, "field 'lblSave'", TextView.class);
    target.lblReviewAll = Utils.findRequiredViewAsType(source, R.id.lblReviewAll, "field 'lblReviewAll'", TextView.class);
    target.btnAutoCode = Utils.findRequiredViewAsType(source, R.id.btnAutoCode, "field 'btnAutoCode'", ImageButton.class);
    target.btnDict = Utils.findRequiredViewAsType(source, R.id.btnDict, "field 'btnDict'", ImageButton.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", ImageButton.class);
    target.btnReviewAll = Utils.findRequiredViewAsType(source, R.id.btnReviewAll, "field 'btnReviewAll'", ImageButton.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.tableReports = Utils.findRequiredViewAsType(source, R.id.tableReports, "field 'tableReports'", RecyclerView.class);
    // The quoted text names the handler method in the error raised if the view is absent.
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'filterTapped'");
    layoutInfo = view;
    // The debouncing listener drops rapid repeat taps, so filterTapped is not triggered twice by
    // one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.filterTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    MeddraFragment target = this.target;
    // A second unbind call fails here instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first marks the bindings as released before any field is touched.
    this.target = null;

    target.btnBack = null;
    target.btnInfo = null;
    target.navTitle = null;
    target.lblAutoCode = null;
    target.lblDict = null;
    target.lblSave = null;
    target.lblReviewAll = null;
    target.btnAutoCode = null;
    target.btnDict = null;
    target.btnSave = null;
    target.btnReviewAll = null;
    target.rl_content = null;
    target.tableReports = null;

    // Removing the listeners drops their hold on the fragment, which each anonymous listener
    // captured as target.
    layoutInfo.setOnClickListener(null);
    layoutInfo = null;
    layoutBack.setOnClickListener(null);
    layoutBack = null;
  }
}
