/*
 * Connects the unscheduled-visits fragment to its inflated layout. The constructor fills the
 * fragment's view fields from the source view and sends taps on the back and info areas to
 * fragment methods. unbind() undoes that and may run only once per binding, because a second call
 * finds the target already cleared and throws.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.DLabel;

public class UncheduledVisitsFragment_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind() can reach the fragment; it is set to null there, which is how a repeated
   * unbind is detected.
   */
  private UncheduledVisitsFragment target;

  /**
   * The fragment has no field for this view, so the binding keeps it itself to detach its click
   * listener later.
   */
  private View layoutBackView;

  private View layoutInfoView;

  public UncheduledVisitsFragment_ViewBinding(final UncheduledVisitsFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the id is missing from source or the view
    // has another type, so the layout must contain every id used here.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.labelUnSchVisits = Utils.findRequiredViewAsType(source, R.id.labelUnSchVisits, "field 'labelUnSchVisits'", TextView.class);
    target.tableUnSchVisits = Utils.findRequiredViewAsType(source, R.id.tableUnSchVisits, "field 'tableUnSchVisits'", RecyclerView.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    // The three label fields read ids ending in 1 (lblSite1, lblSubject1, lblVersion1), not ids
    // with the field names.
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite1, "field 'lblSite'", DLabel.class);
    target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject1, "field 'lblSubject'", DLabel.class);
    target.lblVersion = Utils.findRequiredViewAsType(source, R.id.lblVersion1, "field 'lblVersion'", DLabel.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    // layoutBack is bound for its click handler only, so no fragment field receives it.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backToSubjectsTab'");
    layoutBackView = view;
    // The debouncing listener drops taps that arrive in quick succession, so the fragment method
    // is not run twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToSubjectsTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'showKeyView'");
    layoutInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showKeyView();
      }
    });
  }

  @Override
  public void unbind() {
    UncheduledVisitsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.btnInfo = null;
    target.labelUnSchVisits = null;
    target.tableUnSchVisits = null;
    target.ll_content = null;
    target.lblSite = null;
    target.lblSubject = null;
    target.lblVersion = null;
    target.lblDesc = null;

    // Clearing the listeners releases the anonymous classes that capture the fragment, so the
    // views no longer reach it after unbind.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    layoutInfoView.setOnClickListener(null);
    layoutInfoView = null;
  }
}
