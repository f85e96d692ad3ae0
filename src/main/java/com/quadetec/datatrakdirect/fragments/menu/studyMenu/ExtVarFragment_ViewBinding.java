/*
 * Fills ExtVarFragment's nineteen view fields from source and routes taps on four of them to
 * moveBack, newTapped, viewVariable and saveExternal. Each view that has a handler is looked up
 * once as a plain View, kept in a private field for unbind, then cast to the field's type. unbind
 * nulls all nineteen fields first and then detaches the four listeners.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.EditText;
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

/**
 * Binds ExtVarFragment's views and click handlers, in the form ButterKnife generates. A required view
 * missing from the layout makes the constructor throw. unbind() must run at most once.
 */
public class ExtVarFragment_ViewBinding implements Unbinder {
  private ExtVarFragment target;

  /**
   * These four references exist only so unbind can clear the click listeners after the fragment's
   * own fields have been nulled.
   */
  private View viewlblSave;

  private View viewbtnBack;

  private View viewlblTapToView;

  private View viewlblNew;

  /**
   * target is effectively final, so each listener captures the fragment directly rather than
   * reading this.target.
   */
  public ExtVarFragment_ViewBinding(ExtVarFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    // The lookup text names both the field and the method, so an error for a missing view reports
    // every binding that depends on it.
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'moveBack'");
    // castView throws when the view is not an ImageButton, before any listener is attached.
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    viewbtnBack = view;
    // Debounced: repeated taps in quick succession run moveBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveBack();
      }
    });
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.lblForm = Utils.findRequiredViewAsType(source, R.id.lblForm, "field 'lblForm'", TextView.class);
    target.lblName = Utils.findRequiredViewAsType(source, R.id.lblName, "field 'lblName'", TextView.class);
    target.lblField = Utils.findRequiredViewAsType(source, R.id.lblField, "field 'lblField'", TextView.class);
    target.lblInterval = Utils.findRequiredViewAsType(source, R.id.lblInterval, "field 'lblInterval'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    viewlblNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblTapToView, "field 'lblTapToView' and method 'viewVariable'");
    target.lblTapToView = Utils.castView(view, R.id.lblTapToView, "field 'lblTapToView'", TextView.class);
    viewlblTapToView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewVariable();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveExternal'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    viewlblSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveExternal();
      }
    });
    // ddForm, ddField and ddInterval must be CustomDD views in the layout; any other type makes
    // the constructor throw.
    target.ddForm = Utils.findRequiredViewAsType(source, R.id.ddForm, "field 'ddForm'", CustomDD.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", EditText.class);
    target.ddField = Utils.findRequiredViewAsType(source, R.id.ddField, "field 'ddField'", CustomDD.class);
    target.ddInterval = Utils.findRequiredViewAsType(source, R.id.ddInterval, "field 'ddInterval'", CustomDD.class);
    target.tableExternals = Utils.findRequiredViewAsType(source, R.id.tableExternals, "field 'tableExternals'", RecyclerView.class);
    target.ll_TableBg = Utils.findRequiredViewAsType(source, R.id.ll_TableBg, "field 'll_TableBg'", LinearLayout.class);
    target.lblAddEdit = Utils.findRequiredViewAsType(source, R.id.lblAddEdit, "field 'lblAddEdit'", TextView.class);
    target.lblCurrent = Utils.findRequiredViewAsType(source, R.id.lblCurrent, "field 'lblCurrent'", TextView.class);
    target.lblTapRow = Utils.findRequiredViewAsType(source, R.id.lblTapRow, "field 'lblTapRow'", TextView.class);
  }

  @Override
  public void unbind() {
    // The local copy lets this.target be cleared first, so a second call fails at the null check.
    ExtVarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.scrollContent = null;
    target.lblForm = null;
    target.lblName = null;
    target.lblField = null;
    target.lblInterval = null;
    target.lblNew = null;
    target.lblTapToView = null;
    target.lblSave = null;
    target.ddForm = null;
    target.txtName = null;
    target.ddField = null;
    target.ddInterval = null;
    target.tableExternals = null;
    target.ll_TableBg = null;
    target.lblAddEdit = null;
    target.lblCurrent = null;
    target.lblTapRow = null;

    // The views outlive the binding, so a listener left in place would still call into the
    // fragment; each one is cleared and its reference dropped.
    viewlblSave.setOnClickListener(null);
    viewlblSave = null;
    viewbtnBack.setOnClickListener(null);
    viewbtnBack = null;
    viewlblTapToView.setOnClickListener(null);
    viewlblTapToView = null;
    viewlblNew.setOnClickListener(null);
    viewlblNew = null;
  }
}
