/*
 * Connects NewActionItemFragment's annotated view fields and click methods to the views of its
 * inflated layout, and releases them on unbind. Each required view is found by id and assigned to
 * the fragment's field as its declared type, including the custom CSpinner and SvCheckBox. Three
 * views also get debouncing click listeners: lblSignSelected calls btnSignSelectedTapped,
 * lblByPass calls btnByPassTapped and layoutBack calls back. Those three are kept in fields so
 * unbind can detach their listeners, and unbind can run only once per binding.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class NewActionItemFragment_ViewBinding implements Unbinder {
  private NewActionItemFragment target;

  /**
   * Keeps the lblSignSelected view, which is both a field of the fragment and the trigger for
   * btnSignSelectedTapped.
   */
  private View view2131296468;

  private View view2131296469;

  /**
   * Keeps the layoutBack view, which has no matching field on the fragment and serves only as the
   * back click target.
   */
  private View view2131296395;

  public NewActionItemFragment_ViewBinding(final NewActionItemFragment target, View source) {
    this.target = target;

    View view;
    target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CSpinner.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.tableQueries = Utils.findRequiredViewAsType(source, R.id.tableQueries, "field 'tableQueries'", RecyclerView.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", RelativeLayout.class);
    target.llReportItems = Utils.findRequiredViewAsType(source, R.id.llReportItems, "field 'llReportItems'", LinearLayout.class);
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cbSelectAll, "field 'cbSelectAll'", SvCheckBox.class);
    target.lblSignAll = Utils.findRequiredViewAsType(source, R.id.lblSignAll, "field 'lblSignAll'", TextView.class);
    // The view is looked up once and used twice: it is cast into the fragment's field and also
    // receives the click listener.
    view = Utils.findRequiredView(source, R.id.lblSignSelected, "field 'lblSignSelected' and method 'btnSignSelectedTapped'");
    target.lblSignSelected = Utils.castView(view, R.id.lblSignSelected, "field 'lblSignSelected'", TextView.class);
    view2131296468 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSignSelectedTapped();
      }
    });
    // As with lblSignSelected, the same lookup supplies both the lblByPass field and the
    // btnByPassTapped listener.
    view = Utils.findRequiredView(source, R.id.lblByPass, "field 'lblByPass' and method 'btnByPassTapped'");
    target.lblByPass = Utils.castView(view, R.id.lblByPass, "field 'lblByPass'", TextView.class);
    view2131296469 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnByPassTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view2131296395 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  /**
   * Throws IllegalStateException if the binding was already cleared. Otherwise it nulls all eleven
   * view fields and removes the three click listeners.
   */
  @Override
  public void unbind() {
    NewActionItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ddSite = null;
    target.lblSite = null;
    target.navTitle = null;
    target.btnBack = null;
    target.tableQueries = null;
    target.rlContent = null;
    target.llReportItems = null;
    target.cbSelectAll = null;
    target.lblSignAll = null;
    target.lblSignSelected = null;
    target.lblByPass = null;

    view2131296468.setOnClickListener(null);
    view2131296468 = null;
    view2131296469.setOnClickListener(null);
    view2131296469 = null;
    view2131296395.setOnClickListener(null);
    view2131296395 = null;
  }
}
