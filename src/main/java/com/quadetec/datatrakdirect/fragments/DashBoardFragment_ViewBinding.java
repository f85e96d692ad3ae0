/*
 * Binds the dashboard fragment's layout to its fields. The constructor resolves 30 views by id and
 * assigns each one straight onto the fragment: text labels, LinearLayout containers, a card, a
 * site CSpinner, a frame, a swipe-refresh layout and a CRelativeLayout. unbind clears the same 30
 * fields. There are no click handlers, so unbind has no listener state to undo. The constructor
 * needs the inflated root that holds every id, and unbind must be called at most once.
 */
package com.quadetec.datatrakdirect.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CSpinner;

public class DashBoardFragment_ViewBinding implements Unbinder {
  /**
   * Bound fragment. unbind sets it to null, and that null is the guard against clearing twice.
   */
  private DashBoardFragment target;

  /**
   * Runs on the UI thread because it touches views. source must contain every id below. The first
   * id that is missing or of the wrong class throws, so the fields before it are assigned and the
   * fields after it stay unset.
   */
  @UiThread
  public DashBoardFragment_ViewBinding(DashBoardFragment target, View source) {
    this.target = target;

    // Each lookup checks the view's class against the given type. A layout that turns one of these
    // containers into a different view class therefore fails here, when the screen is bound,
    // rather than at first use.
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", NestedScrollView.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.lblSSProgress = Utils.findRequiredViewAsType(source, R.id.lblSSProgress, "field 'lblSSProgress'", TextView.class);
    target.lblStudyProgress = Utils.findRequiredViewAsType(source, R.id.lblStudyProgress, "field 'lblStudyProgress'", TextView.class);
    target.lblQrySummary = Utils.findRequiredViewAsType(source, R.id.lblQrySummary, "field 'lblQrySummary'", TextView.class);
    target.lblAdverseEvents = Utils.findRequiredViewAsType(source, R.id.lblAdverseEvents, "field 'lblAdverseEvents'", TextView.class);
    target.lblStudyWithdrawal = Utils.findRequiredViewAsType(source, R.id.lblStudyWithdrawal, "field 'lblStudyWithdrawal'", TextView.class);
    target.lblReviewLevels = Utils.findRequiredViewAsType(source, R.id.lblReviewLevels, "field 'lblReviewLevels'", TextView.class);
    target.lblSiteProgress = Utils.findRequiredViewAsType(source, R.id.lblSiteProgress, "field 'lblSiteProgress'", TextView.class);
    target.ll_TableSSProgress = Utils.findRequiredViewAsType(source, R.id.ll_TableSSProgress, "field 'll_TableSSProgress'", LinearLayout.class);
    target.ll_TableStudyProgress = Utils.findRequiredViewAsType(source, R.id.ll_TableStudyProgress, "field 'll_TableStudyProgress'", LinearLayout.class);
    target.ll_TableQrySummary = Utils.findRequiredViewAsType(source, R.id.ll_TableQrySummary, "field 'll_TableQrySummary'", LinearLayout.class);
    target.ll_TableAdverseEvents = Utils.findRequiredViewAsType(source, R.id.ll_TableAdverseEvents, "field 'll_TableAdverseEvents'", LinearLayout.class);
    target.ll_TableStudyWithdrawal = Utils.findRequiredViewAsType(source, R.id.ll_TableStudyWithdrawal, "field 'll_TableStudyWithdrawal'", LinearLayout.class);
    target.ll_TableRLChart = Utils.findRequiredViewAsType(source, R.id.ll_TableRLChart, "field 'll_TableRLChart'", LinearLayout.class);
    target.ll_TableSPChart = Utils.findRequiredViewAsType(source, R.id.ll_TableSPChart, "field 'll_TableSPChart'", LinearLayout.class);
    target.ll_BarProgressChart = Utils.findRequiredViewAsType(source, R.id.ll_BarProgressChart, "field 'll_BarProgressChart'", LinearLayout.class);
    target.ll_BarRLChart = Utils.findRequiredViewAsType(source, R.id.ll_BarRLChart, "field 'll_BarRLChart'", LinearLayout.class);
    target.ll_BarSPChart = Utils.findRequiredViewAsType(source, R.id.ll_BarSPChart, "field 'll_BarSPChart'", LinearLayout.class);
    target.ll_PieSSProgressChart = Utils.findRequiredViewAsType(source, R.id.ll_PieSSProgressChart, "field 'll_PieSSProgressChart'", LinearLayout.class);
    target.ll_PieAEChart = Utils.findRequiredViewAsType(source, R.id.ll_PieAEChart, "field 'll_PieAEChart'", LinearLayout.class);
    target.ll_PieQueryChart = Utils.findRequiredViewAsType(source, R.id.ll_PieQueryChart, "field 'll_PieQueryChart'", LinearLayout.class);
    target.ll_PieSubWithdrawn = Utils.findRequiredViewAsType(source, R.id.ll_PieSubWithdrawn, "field 'll_PieSubWithdrawn'", LinearLayout.class);
    target.cardSW = Utils.findRequiredViewAsType(source, R.id.cardSW, "field 'cardSW'", CardView.class);
    target.ll_SP = Utils.findRequiredViewAsType(source, R.id.ll_SP, "field 'll_SP'", LinearLayout.class);
    // CSpinner and CRelativeLayout are project view classes. The element in the layout must be
    // that class or a subclass of it for the cast to pass.
    target.ddSite1 = Utils.findRequiredViewAsType(source, R.id.ddSite1, "field 'ddSite1'", CSpinner.class);
    target.flContent = Utils.findRequiredViewAsType(source, R.id.flContent, "field 'flContent'", FrameLayout.class);
    // The swipe-refresh layout is bound like any other field here. Any refresh listener has to be
    // attached by the fragment itself.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", CRelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the field to a local so the fragment can still be reached after this.target is
    // cleared on the next lines.
    DashBoardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field lets the fragment outlive its view without holding on to the destroyed
    // view tree. Any fragment code that reads these fields after unbind gets null.
    target.ll_content = null;
    target.scrollContent = null;
    target.lblSite = null;
    target.lblSSProgress = null;
    target.lblStudyProgress = null;
    target.lblQrySummary = null;
    target.lblAdverseEvents = null;
    target.lblStudyWithdrawal = null;
    target.lblReviewLevels = null;
    target.lblSiteProgress = null;
    target.ll_TableSSProgress = null;
    target.ll_TableStudyProgress = null;
    target.ll_TableQrySummary = null;
    target.ll_TableAdverseEvents = null;
    target.ll_TableStudyWithdrawal = null;
    target.ll_TableRLChart = null;
    target.ll_TableSPChart = null;
    target.ll_BarProgressChart = null;
    target.ll_BarRLChart = null;
    target.ll_BarSPChart = null;
    target.ll_PieSSProgressChart = null;
    target.ll_PieAEChart = null;
    target.ll_PieQueryChart = null;
    target.ll_PieSubWithdrawn = null;
    target.cardSW = null;
    target.ll_SP = null;
    target.ddSite1 = null;
    target.flContent = null;
    target.refreshLayout = null;
    target.rlContainer = null;
  }
}
