/*
 * Connects a ModeratorReportFragment to the views of its inflated layout, then undoes that
 * connection. The constructor looks up each view by id under the source view and stores it in the
 * fragment's matching field. It also sets the save label's click handler, which calls
 * completeTapped on the fragment. unbind nulls those same fields and removes the click listener,
 * and it may run only once per binding. Each lookup goes through ButterKnife's Utils, which throws
 * when a required id is absent or the view has the wrong type; the quoted description names the
 * field in that error.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class ModeratorReportFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled here; unbind sets it to null, which also marks the binding as
   * already cleared.
   */
  private ModeratorReportFragment target;

  /**
   * Kept separately from target.lblSave so unbind can still detach the click listener after the
   * fragment's field has been nulled.
   */
  private View lblSaveClick;

  public ModeratorReportFragment_ViewBinding(final ModeratorReportFragment target, View source) {
    this.target = target;

    View view;
    // The field navTitile is bound to the view with id navTitle; the field name and the id differ,
    // so searches by either name alone miss the link.
    target.navTitile = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitile'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblAdjForm = Utils.findRequiredViewAsType(source, R.id.lblAdjForm, "field 'lblAdjForm'", TextView.class);
    target.lblExisting = Utils.findRequiredViewAsType(source, R.id.lblExisting, "field 'lblExisting'", TextView.class);
    target.lblAdjList = Utils.findRequiredViewAsType(source, R.id.lblAdjList, "field 'lblAdjList'", TextView.class);
    target.lblAdjText = Utils.findRequiredViewAsType(source, R.id.lblAdjText, "field 'lblAdjText'", TextView.class);
    target.lblAdjSummary = Utils.findRequiredViewAsType(source, R.id.lblAdjSummary, "field 'lblAdjSummary'", TextView.class);
    target.lblConclusion = Utils.findRequiredViewAsType(source, R.id.lblConclusion, "field 'lblConclusion'", TextView.class);
    // ddFinal is filled from the ddConclusion id, not from an id with its own name.
    target.ddFinal = Utils.findRequiredViewAsType(source, R.id.ddConclusion, "field 'ddFinal'", CustomDD.class);
    target.ddAdjForm = Utils.findRequiredViewAsType(source, R.id.ddAdjForm, "field 'ddAdjForm'", CustomDD.class);
    // A single lookup serves both the lblSave field and the completeTapped handler, so the
    // description names both for the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'completeTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    lblSaveClick = view;
    // ButterKnife's debouncing listener drops further taps that arrive before the previous click
    // has been handled, so a quick double tap calls completeTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.completeTapped();
      }
    });
    target.ll_exist_table = Utils.findRequiredViewAsType(source, R.id.ll_exist_table, "field 'll_exist_table'", LinearLayout.class);
    target.recordTable = Utils.findRequiredViewAsType(source, R.id.recordTable, "field 'recordTable'", RecyclerView.class);
    target.ll_adj_table = Utils.findRequiredViewAsType(source, R.id.ll_adj_table, "field 'll_adj_table'", LinearLayout.class);
    target.adjTable = Utils.findRequiredViewAsType(source, R.id.adjTable, "field 'adjTable'", RecyclerView.class);
    target.ll_AdjSummary = Utils.findRequiredViewAsType(source, R.id.ll_AdjSummary, "field 'll_AdjSummary'", LinearLayout.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.ll_toolbarContent = Utils.findRequiredViewAsType(source, R.id.ll_toolbarContent, "field 'll_toolbarContent'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ModeratorReportFragment target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitile = null;
    target.btnBack = null;
    target.lblAdjForm = null;
    target.lblExisting = null;
    target.lblAdjList = null;
    target.lblAdjText = null;
    target.lblAdjSummary = null;
    target.lblConclusion = null;
    target.ddFinal = null;
    target.ddAdjForm = null;
    target.lblSave = null;
    target.ll_exist_table = null;
    target.recordTable = null;
    target.ll_adj_table = null;
    target.adjTable = null;
    target.ll_AdjSummary = null;
    target.scrollContent = null;
    target.ll_toolbarContent = null;

    // Always non-null here, because the constructor either set it or threw before the binding
    // existed.
    lblSaveClick.setOnClickListener(null);
    lblSaveClick = null;
  }
}
