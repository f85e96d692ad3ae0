/*
 * Connects a FilterHostFragment to its layout: the constructor finds each required view by id,
 * stores it in the fragment's matching field, and wires click listeners. scrollContent and
 * ll_content both call hideKeyBoards, and layoutBack calls back. These three clicked views are
 * kept so that unbind can remove their listeners after nulling every view field. unbind works once
 * and throws IllegalStateException on a second call.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class FilterHostFragment_ViewBinding implements Unbinder {
  /**
   * Fragment receiving the views; unbind sets it to null, which marks the binding as cleared.
   */
  private FilterHostFragment target;

  private View scrollContentClick;

  private View llContentClick;

  private View backClick;

  public FilterHostFragment_ViewBinding(FilterHostFragment target, View source) {
    this.target = target;

    View view;
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    // scrollContent is both a field and a click target, so one lookup is cast for the field and
    // kept in scrollContentClick for unbind.
    view = Utils.findRequiredView(source, R.id.scrollContent, "field 'scrollContent' and method 'hideKeyBoards'");
    target.scrollContent = Utils.castView(view, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    scrollContentClick = view;
    // DebouncingOnClickListener filters out repeat clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideKeyBoards();
      }
    });
    // ll_content gets its own listener to the same hideKeyBoards, so a tap on either the scroll
    // view or its inner layout hides the keyboard.
    view = Utils.findRequiredView(source, R.id.ll_content, "field 'll_content' and method 'hideKeyBoards'");
    target.ll_content = Utils.castView(view, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    llContentClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideKeyBoards();
      }
    });
    // The remaining views are plain fields; a missing id or a mismatched class throws here, naming
    // the field, when the fragment's view is bound.
    target.lblSortBy = Utils.findRequiredViewAsType(source, R.id.lblSortBy, "field 'lblSortBy'", TextView.class);
    target.lblSortOrder = Utils.findRequiredViewAsType(source, R.id.lblSortOrder, "field 'lblSortOrder'", TextView.class);
    target.lblHostName = Utils.findRequiredViewAsType(source, R.id.lblHostName, "field 'lblHostName'", TextView.class);
    target.lblStudies = Utils.findRequiredViewAsType(source, R.id.lblStudies, "field 'lblStudies'", TextView.class);
    target.lblTo = Utils.findRequiredViewAsType(source, R.id.lblTo, "field 'lblTo'", TextView.class);
    target.lblLanguage = Utils.findRequiredViewAsType(source, R.id.lblLanguage, "field 'lblLanguage'", TextView.class);
    target.lblPlan = Utils.findRequiredViewAsType(source, R.id.lblPlan, "field 'lblPlan'", TextView.class);
    target.lblStatus = Utils.findRequiredViewAsType(source, R.id.lblStatus, "field 'lblStatus'", TextView.class);
    target.txtHostName = Utils.findRequiredViewAsType(source, R.id.txtHostName, "field 'txtHostName'", EditText.class);
    target.txtLow = Utils.findRequiredViewAsType(source, R.id.txtLow, "field 'txtLow'", EditText.class);
    target.txtHigh = Utils.findRequiredViewAsType(source, R.id.txtHigh, "field 'txtHigh'", EditText.class);
    target.ddSortBy = Utils.findRequiredViewAsType(source, R.id.ddSortBy, "field 'ddSortBy'", CustomDD.class);
    target.ddSortOrder = Utils.findRequiredViewAsType(source, R.id.ddSortOrder, "field 'ddSortOrder'", CustomDD.class);
    target.ddLanguage = Utils.findRequiredViewAsType(source, R.id.ddLanguage, "field 'ddLanguage'", CustomDD.class);
    target.ddOpPlan = Utils.findRequiredViewAsType(source, R.id.ddOpPlan, "field 'ddOpPlan'", CustomDD.class);
    target.ddPlan = Utils.findRequiredViewAsType(source, R.id.ddPlan, "field 'ddPlan'", CustomDD.class);
    target.ddStatus = Utils.findRequiredViewAsType(source, R.id.ddStatus, "field 'ddStatus'", CustomDD.class);
    // layoutBack has no field on the fragment; it is looked up only to attach the listener that
    // calls back.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    backClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    FilterHostFragment target = this.target;
    // target doubles as the bound flag, so a second unbind throws instead of touching a fragment
    // that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblDone = null;
    target.navTitle = null;
    target.scrollContent = null;
    target.ll_content = null;
    target.lblSortBy = null;
    target.lblSortOrder = null;
    target.lblHostName = null;
    target.lblStudies = null;
    target.lblTo = null;
    target.lblLanguage = null;
    target.lblPlan = null;
    target.lblStatus = null;
    target.txtHostName = null;
    target.txtLow = null;
    target.txtHigh = null;
    target.ddSortBy = null;
    target.ddSortOrder = null;
    target.ddLanguage = null;
    target.ddOpPlan = null;
    target.ddPlan = null;
    target.ddStatus = null;

    // Clearing each listener removes the view's reference, through the anonymous listener, to the
    // fragment before the held views are dropped.
    scrollContentClick.setOnClickListener(null);
    scrollContentClick = null;
    llContentClick.setOnClickListener(null);
    llContentClick = null;
    backClick.setOnClickListener(null);
    backClick = null;
  }
}
