/*
 * Connects the fragment's header, labels, layouts and four RecyclerViews to their views by
 * resource ID, and wires the back area's click to back(). Each required lookup throws when the
 * layout lacks that ID or the view has another type. unbind() reverses all of this exactly once:
 * it nulls every view field and detaches the click listener, and it throws if the bindings were
 * already cleared.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class VersionDiffFragment_ViewBinding implements Unbinder {
  private VersionDiffFragment target;

  /**
   * Kept only so unbind() can remove the click listener installed below.
   */
  private View layoutBack;

  @UiThread
  public VersionDiffFragment_ViewBinding(final VersionDiffFragment target, View source) {
    this.target = target;

    View view;
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.lblDiff = Utils.findRequiredViewAsType(source, R.id.lblDiff, "field 'lblDiff'", TextView.class);
    target.lblFormDiff = Utils.findRequiredViewAsType(source, R.id.lblFormDiff, "field 'lblFormDiff'", TextView.class);
    target.lblFieldDiff = Utils.findRequiredViewAsType(source, R.id.lblFieldDiff, "field 'lblFieldDiff'", TextView.class);
    target.lblIntervalDiff = Utils.findRequiredViewAsType(source, R.id.lblIntervalDiff, "field 'lblIntervalDiff'", TextView.class);
    target.ll_FormDiff = Utils.findRequiredViewAsType(source, R.id.ll_FormDiff, "field 'll_FormDiff'", LinearLayout.class);
    target.ll_FieldDiff = Utils.findRequiredViewAsType(source, R.id.ll_FieldDiff, "field 'll_FieldDiff'", LinearLayout.class);
    target.ll_IntervalDiff = Utils.findRequiredViewAsType(source, R.id.ll_IntervalDiff, "field 'll_IntervalDiff'", LinearLayout.class);
    target.tableCurrentVersions = Utils.findRequiredViewAsType(source, R.id.tableCurrentVersions, "field 'tableCurrentVersions'", RecyclerView.class);
    target.tableFieldDiff = Utils.findRequiredViewAsType(source, R.id.tableFieldDiff, "field 'tableFieldDiff'", RecyclerView.class);
    target.tableFormDiff = Utils.findRequiredViewAsType(source, R.id.tableFormDiff, "field 'tableFormDiff'", RecyclerView.class);
    target.tableIntervalDiff = Utils.findRequiredViewAsType(source, R.id.tableIntervalDiff, "field 'tableIntervalDiff'", RecyclerView.class);
    // The back area is looked up as a plain View because it is used only for its click and is not
    // stored on the fragment.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBack = view;
    // DebouncingOnClickListener drops further taps until the current one has been handled, so a
    // quick double tap calls back() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VersionDiffFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind() call hits the check above and throws.
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.scrollContent = null;
    target.lblDiff = null;
    target.lblFormDiff = null;
    target.lblFieldDiff = null;
    target.lblIntervalDiff = null;
    target.ll_FormDiff = null;
    target.ll_FieldDiff = null;
    target.ll_IntervalDiff = null;
    target.tableCurrentVersions = null;
    target.tableFieldDiff = null;
    target.tableFormDiff = null;
    target.tableIntervalDiff = null;

    // Removing the listener stops a later tap from calling back() on a fragment whose views have
    // been released.
    layoutBack.setOnClickListener(null);
    layoutBack = null;
  }
}
