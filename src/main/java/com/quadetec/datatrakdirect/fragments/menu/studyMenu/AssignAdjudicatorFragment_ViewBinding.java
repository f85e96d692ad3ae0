/*
 * Connects an AssignAdjudicatorFragment to its layout. The constructor looks up each required view
 * under the given root, stores it in the fragment's matching field, and routes taps on the back
 * area to the fragment's back method. unbind reverses all of this. The constructor must run before
 * unbind, and unbind may run only once, because a second call finds the target already cleared and
 * throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class AssignAdjudicatorFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind so the fragment's fields can be cleared then; null afterwards marks the
   * binding as spent.
   */
  private AssignAdjudicatorFragment target;

  /**
   * The back-tap view is kept so unbind can detach its listener, since this view is never stored
   * in a fragment field.
   */
  private View view7f080395;

  public AssignAdjudicatorFragment_ViewBinding(final AssignAdjudicatorFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field if the layout lacks the id or the view has
    // a different type, so the layout and the fragment's fields must stay in step.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblForms = Utils.findRequiredViewAsType(source, R.id.lblForms, "field 'lblForms'", TextView.class);
    target.ddForms = Utils.findRequiredViewAsType(source, R.id.ddForms, "field 'ddForms'", CustomDD.class);
    target.lblAdjudicators = Utils.findRequiredViewAsType(source, R.id.lblAdjudicators, "field 'lblAdjudicators'", TextView.class);
    target.ll_tableAdj = Utils.findRequiredViewAsType(source, R.id.ll_tableAdj, "field 'll_tableAdj'", LinearLayout.class);
    target.tableAdj = Utils.findRequiredViewAsType(source, R.id.tableAdj, "field 'tableAdj'", RecyclerView.class);
    target.lblCompletedForms = Utils.findRequiredViewAsType(source, R.id.lblCompletedForms, "field 'lblCompletedForms'", TextView.class);
    target.ll_tableForm = Utils.findRequiredViewAsType(source, R.id.ll_tableForm, "field 'll_tableForm'", LinearLayout.class);
    target.tableForm = Utils.findRequiredViewAsType(source, R.id.tableForm, "field 'tableForm'", RecyclerView.class);
    target.lblRecordStatus = Utils.findRequiredViewAsType(source, R.id.lblRecordStatus, "field 'lblRecordStatus'", TextView.class);
    target.ll_tableRS = Utils.findRequiredViewAsType(source, R.id.ll_tableRS, "field 'll_tableRS'", LinearLayout.class);
    target.tableRS = Utils.findRequiredViewAsType(source, R.id.tableRS, "field 'tableRS'", RecyclerView.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    // The debouncing listener drops a repeat tap that lands before the previous one has been
    // handled, so a quick double tap calls back only once.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view7f080395 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    AssignAdjudicatorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field before the views makes any later call fail at the check above.
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblForms = null;
    target.ddForms = null;
    target.lblAdjudicators = null;
    target.ll_tableAdj = null;
    target.tableAdj = null;
    target.lblCompletedForms = null;
    target.ll_tableForm = null;
    target.tableForm = null;
    target.lblRecordStatus = null;
    target.ll_tableRS = null;
    target.tableRS = null;
    target.ll_content = null;

    // Removing the listener drops the anonymous listener's reference to the fragment, so the view
    // no longer keeps the fragment reachable.
    view7f080395.setOnClickListener(null);
    view7f080395 = null;
  }
}
