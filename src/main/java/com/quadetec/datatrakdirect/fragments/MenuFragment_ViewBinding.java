/*
 * Binds a MenuFragment's view fields to views in an inflated layout, wires two click handlers, and
 * undoes all of it in unbind. The constructor looks up each required id in source, casts it to the
 * field's type and stores it on target. It also keeps the lblFunc and btnDismiss views in private
 * fields so unbind can remove their listeners later. unbind may run only once per binding: it
 * clears target first, so a second call throws IllegalStateException.
 */
package com.quadetec.datatrakdirect.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class MenuFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being filled; set to null in unbind, which is how a repeated unbind is detected.
   */
  private MenuFragment target;

  /**
   * Keeps the lblFunc view after binding so unbind can detach the click listener placed on it.
   */
  private View view2131296856;

  /**
   * Keeps the btnDismiss view; only its click listener is bound, the fragment has no field for it.
   */
  private View view2131296398;

  /**
   * Every lookup is required, so a missing id or a view of another type makes construction fail
   * with an exception whose message carries the quoted field or method description.
   */
  public MenuFragment_ViewBinding(MenuFragment target, View source) {
    this.target = target;

    View view;
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", CRelativeLayout.class);
    target.tableconfig = Utils.findRequiredViewAsType(source, R.id.tableConfig, "field 'tableconfig'", RecyclerView.class);
    target.tableMenuItems = Utils.findRequiredViewAsType(source, R.id.tableMenuItems, "field 'tableMenuItems'", RecyclerView.class);
    target.labelHostPlan = Utils.findRequiredViewAsType(source, R.id.labelHostPlan, "field 'labelHostPlan'", TextView.class);
    target.layoutAppDesc = Utils.findRequiredViewAsType(source, R.id.layoutAppDesc, "field 'layoutAppDesc'", LinearLayout.class);
    target.cardDesc = Utils.findRequiredViewAsType(source, R.id.cardDesc, "field 'cardDesc'", CardView.class);
    // lblFunc is both a field and a click target, so it is looked up once as a plain View, then
    // cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.lblFunc, "field 'lblFunc' and method 'funcTapped'");
    target.lblFunc = Utils.castView(view, R.id.lblFunc, "field 'lblFunc'", TextView.class);
    view2131296856 = view;
    // The debouncing listener filters rapid repeated clicks, so one quick double tap does not run
    // funcTapped twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.funcTapped();
      }
    });
    // The field ddRole is bound to the id ddRole2; the names differ, so renaming either side
    // breaks this lookup.
    target.ddRole = Utils.findRequiredViewAsType(source, R.id.ddRole2, "field 'ddRole'", CSpinner.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", NestedScrollView.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", RelativeLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.cardNote = Utils.findRequiredViewAsType(source, R.id.cardNote, "field 'cardNote'", CardView.class);
    target.cardMetrics = Utils.findRequiredViewAsType(source, R.id.cardMetrics, "field 'cardMetrics'", CardView.class);
    target.lblStudyMetrics = Utils.findRequiredViewAsType(source, R.id.lblStudyMetrics, "field 'lblStudyMetrics'", TextView.class);
    target.lblProgress1 = Utils.findRequiredViewAsType(source, R.id.lblProgress1, "field 'lblProgress1'", TextView.class);
    target.lblProgress2 = Utils.findRequiredViewAsType(source, R.id.lblProgress2, "field 'lblProgress2'", TextView.class);
    target.llChart1 = Utils.findRequiredViewAsType(source, R.id.llChart1, "field 'llChart1'", LinearLayout.class);
    target.llChart2 = Utils.findRequiredViewAsType(source, R.id.llChart2, "field 'llChart2'", LinearLayout.class);
    target.llNote = Utils.findRequiredViewAsType(source, R.id.llNote, "field 'llNote'", LinearLayout.class);
    target.lblNoteTitle = Utils.findRequiredViewAsType(source, R.id.lblNoteTitle, "field 'lblNoteTitle'", TextView.class);
    target.lblNoteDismiss = Utils.findRequiredViewAsType(source, R.id.lblNoteDismiss, "field 'lblNoteDismiss'", TextView.class);
    target.llChart = Utils.findRequiredViewAsType(source, R.id.llChart, "field 'llChart'", LinearLayout.class);
    // Looked up only for its click handler, which is why the description names a method and no
    // field.
    view = Utils.findRequiredView(source, R.id.btnDismiss, "method 'dismissTapped'");
    view2131296398 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismissTapped();
      }
    });
  }

  @Override
  public void unbind() {
    MenuFragment target = this.target;
    // Reading and clearing target before anything else makes a second unbind fail fast instead of
    // nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references into the view tree, so the views can be
    // released once the fragment's view is gone.
    target.rlContainer = null;
    target.tableconfig = null;
    target.tableMenuItems = null;
    target.labelHostPlan = null;
    target.layoutAppDesc = null;
    target.cardDesc = null;
    target.lblFunc = null;
    target.ddRole = null;
    target.scrollContent = null;
    target.ll_content = null;
    target.refreshLayout = null;
    target.cardNote = null;
    target.cardMetrics = null;
    target.lblStudyMetrics = null;
    target.lblProgress1 = null;
    target.lblProgress2 = null;
    target.llChart1 = null;
    target.llChart2 = null;
    target.llNote = null;
    target.lblNoteTitle = null;
    target.lblNoteDismiss = null;
    target.llChart = null;

    // The anonymous listeners capture target; detaching them stops a late click from calling into
    // the fragment after unbind.
    view2131296856.setOnClickListener(null);
    view2131296856 = null;
    view2131296398.setOnClickListener(null);
    view2131296398 = null;
  }
}
