/*
 * Wires a NewQueryViewFragment to its layout with ButterKnife. The constructor finds each required
 * view by ID, casts it to the declared type and assigns it to a fragment field. Six of those views
 * also get debounced click listeners, which call hideKeyBrd, addNewQueryTapped, saveTapped, dummy
 * or back on the fragment. Each view with a listener is remembered in a private field so unbind
 * can detach the listener later. Construction comes first, and unbind may run only once: it clears
 * the target, nulls all twenty-four view fields and removes the six listeners.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.cviews.DLabel;

public class NewQueryViewFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind, which treats a null value here as a repeated
   * call.
   */
  private NewQueryViewFragment target;

  private View scrollParentView;

  private View llContentView;

  private View lblAddNewQueryView;

  private View lblSaveQueryView;

  private View progressBarView;

  private View btnCloseView;

  /**
   * findRequiredView and findRequiredViewAsType throw IllegalStateException when an ID is missing
   * from source. castView throws when the view is not of the requested class. Each error message
   * uses the quoted description.
   */
  public NewQueryViewFragment_ViewBinding(final NewQueryViewFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    // The scroll container and the content layout below both call hideKeyBrd, so a tap on either
    // background runs it.
    view = Utils.findRequiredView(source, R.id.scrollParent, "field 'scrollParent' and method 'hideKeyBrd'");
    target.scrollParent = Utils.castView(view, R.id.scrollParent, "field 'scrollParent'", NestedScrollView.class);
    scrollParentView = view;
    // Each listener is an anonymous class that holds the final target, which is why unbind must
    // detach them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideKeyBrd();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content' and method 'hideKeyBrd'");
    target.ll_content = Utils.castView(view, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    llContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideKeyBrd();
      }
    });
    target.lblExistingQueries = Utils.findRequiredViewAsType(source, R.id.lblExistingQueries, "field 'lblExistingQueries'", TextView.class);
    // Four DLabel fields bind to IDs ending in 1 (lblForm1, lblValue1, lblTable1, lblRow1).
    // Renaming either the field or the layout ID means editing this line and the matching null in
    // unbind.
    target.lblForm = Utils.findRequiredViewAsType(source, R.id.lblForm1, "field 'lblForm'", DLabel.class);
    target.lblValue = Utils.findRequiredViewAsType(source, R.id.lblValue1, "field 'lblValue'", DLabel.class);
    target.lblTable = Utils.findRequiredViewAsType(source, R.id.lblTable1, "field 'lblTable'", DLabel.class);
    target.lblRow = Utils.findRequiredViewAsType(source, R.id.lblRow1, "field 'lblRow'", DLabel.class);
    target.ll_tableQueries = Utils.findRequiredViewAsType(source, R.id.ll_tableQueries, "field 'll_tableQueries'", LinearLayout.class);
    target.ll_tableDialog = Utils.findRequiredViewAsType(source, R.id.ll_tableDialog, "field 'll_tableDialog'", LinearLayout.class);
    target.tableQueries = Utils.findRequiredViewAsType(source, R.id.tableQueries, "field 'tableQueries'", RecyclerView.class);
    target.tableDialog = Utils.findRequiredViewAsType(source, R.id.tableDialog, "field 'tableDialog'", RecyclerView.class);
    target.lblNewQuery = Utils.findRequiredViewAsType(source, R.id.lblNewQuery, "field 'lblNewQuery'", TextView.class);
    // The add-query label is stored in lblAddNewQuery and also made clickable, calling
    // addNewQueryTapped.
    view = Utils.findRequiredView(source, R.id.lblAddNewQuery, "field 'lblAddNewQuery' and method 'addNewQueryTapped'");
    target.lblAddNewQuery = Utils.castView(view, R.id.lblAddNewQuery, "field 'lblAddNewQuery'", TextView.class);
    lblAddNewQueryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewQueryTapped();
      }
    });
    target.lblQueryDesc = Utils.findRequiredViewAsType(source, R.id.lblQueryDesc, "field 'lblQueryDesc'", TextView.class);
    target.swClose = Utils.findRequiredViewAsType(source, R.id.swClose, "field 'swClose'", CustomSwitch.class);
    target.lblQueryDialog = Utils.findRequiredViewAsType(source, R.id.lblQueryDialog, "field 'lblQueryDialog'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", EditText.class);
    // Save taps reach saveTapped. The debouncing listener drops a second tap that lands before the
    // first has finished being handled.
    view = Utils.findRequiredView(source, R.id.lblSaveQuery, "field 'lblSaveQuery' and method 'saveTapped'");
    target.lblSaveQuery = Utils.castView(view, R.id.lblSaveQuery, "field 'lblSaveQuery'", TextView.class);
    lblSaveQueryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.lblReason = Utils.findRequiredViewAsType(source, R.id.lblReason, "field 'lblReason'", TextView.class);
    target.layoutRoles = Utils.findRequiredViewAsType(source, R.id.layoutRoles, "field 'layoutRoles'", LinearLayout.class);
    target.ddQueryType = Utils.findRequiredViewAsType(source, R.id.ddQueryType, "field 'ddQueryType'", CustomDD.class);
    target.ddQueryReason = Utils.findRequiredViewAsType(source, R.id.ddQueryReason, "field 'ddQueryReason'", CustomDD.class);
    // The field is named progressBar, but its view ID is rl_progress and it is cast to
    // RelativeLayout. Taps on it go to dummy.
    view = Utils.findRequiredView(source, R.id.rl_progress, "field 'progressBar' and method 'dummy'");
    target.progressBar = Utils.castView(view, R.id.rl_progress, "field 'progressBar'", RelativeLayout.class);
    progressBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dummy();
      }
    });
    // btnClose has no fragment field, so btnCloseView is its only reference. Its listener calls
    // back.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'back'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    NewQueryViewFragment target = this.target;
    // Copying target into a local and then nulling the field makes a second call throw instead of
    // repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here, so a field added there needs a
    // matching line.
    target.navTitle = null;
    target.scrollParent = null;
    target.ll_content = null;
    target.lblExistingQueries = null;
    target.lblForm = null;
    target.lblValue = null;
    target.lblTable = null;
    target.lblRow = null;
    target.ll_tableQueries = null;
    target.ll_tableDialog = null;
    target.tableQueries = null;
    target.tableDialog = null;
    target.lblNewQuery = null;
    target.lblAddNewQuery = null;
    target.lblQueryDesc = null;
    target.swClose = null;
    target.lblQueryDialog = null;
    target.tvDesc = null;
    target.lblSaveQuery = null;
    target.lblReason = null;
    target.layoutRoles = null;
    target.ddQueryType = null;
    target.ddQueryReason = null;
    target.progressBar = null;

    // Detaching each listener drops the view's reference to the anonymous class that holds the
    // fragment.
    scrollParentView.setOnClickListener(null);
    scrollParentView = null;
    llContentView.setOnClickListener(null);
    llContentView = null;
    lblAddNewQueryView.setOnClickListener(null);
    lblAddNewQueryView = null;
    lblSaveQueryView.setOnClickListener(null);
    lblSaveQueryView = null;
    progressBarView.setOnClickListener(null);
    progressBarView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
