/*
 * Binds a ConfigureROFragment to its inflated layout: the constructor looks up each required view
 * by id, casts it to the type of the matching fragment field and stores it there. It also attaches
 * debounced click handlers that forward taps on lblNew, lblSave and layoutBack to newTapped,
 * saveTapped and back. The views carrying those handlers are kept in this object so unbind can
 * detach them later. unbind must run at most once per instance; it clears every fragment field the
 * constructor set and then removes the three listeners.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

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
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class ConfigureROFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets this to null, which is how a second unbind
   * call is detected.
   */
  private ConfigureROFragment target;

  /**
   * Views with click listeners are kept here so unbind can remove their listeners after the
   * fragment's own fields have been cleared; layoutBack has no fragment field, so its entry is the
   * only reference to it.
   */
  private View lblNewView;

  private View lblSaveView;

  private View layoutBackView;

  public ConfigureROFragment_ViewBinding(final ConfigureROFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has another type,
    // and the quoted description goes into that error message, so a layout that drops any of these
    // ids fails here at bind time instead of later with a null field.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblCurrent = Utils.findRequiredViewAsType(source, R.id.lblCurrent, "field 'lblCurrent'", TextView.class);
    target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
    // lblNew is fetched once as a plain View so the same reference can be cast into the fragment
    // field and also receive the click listener.
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    lblNewView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap reaches
    // newTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.lblReportName = Utils.findRequiredViewAsType(source, R.id.lblReportName, "field 'lblReportName'", TextView.class);
    target.lblReportType = Utils.findRequiredViewAsType(source, R.id.lblReportType, "field 'lblReportType'", TextView.class);
    target.lblPackObject = Utils.findRequiredViewAsType(source, R.id.lblPackObject, "field 'lblPackObject'", TextView.class);
    target.lblStudy = Utils.findRequiredViewAsType(source, R.id.lblStudy, "field 'lblStudy'", TextView.class);
    target.lblChart = Utils.findRequiredViewAsType(source, R.id.lblChart, "field 'lblChart'", TextView.class);
    target.lblWidth = Utils.findRequiredViewAsType(source, R.id.lblWidth, "field 'lblWidth'", TextView.class);
    target.lblHeight = Utils.findRequiredViewAsType(source, R.id.lblHeight, "field 'lblHeight'", TextView.class);
    target.lblForm = Utils.findRequiredViewAsType(source, R.id.lblForm, "field 'lblForm'", TextView.class);
    target.lblField1 = Utils.findRequiredViewAsType(source, R.id.lblField1, "field 'lblField1'", TextView.class);
    target.lblField2 = Utils.findRequiredViewAsType(source, R.id.lblField2, "field 'lblField2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    lblSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.ddReportType = Utils.findRequiredViewAsType(source, R.id.ddReportType, "field 'ddReportType'", CustomDD.class);
    target.ddPackObject = Utils.findRequiredViewAsType(source, R.id.ddPackObject, "field 'ddPackObject'", CustomDD.class);
    target.ddStudy = Utils.findRequiredViewAsType(source, R.id.ddStudy, "field 'ddStudy'", CustomDD.class);
    target.ddChart = Utils.findRequiredViewAsType(source, R.id.ddChart, "field 'ddChart'", CustomDD.class);
    target.ddForm = Utils.findRequiredViewAsType(source, R.id.ddForm, "field 'ddForm'", CustomDD.class);
    target.ddField1 = Utils.findRequiredViewAsType(source, R.id.ddField1, "field 'ddField1'", CustomDD.class);
    target.ddField2 = Utils.findRequiredViewAsType(source, R.id.ddField2, "field 'ddField2'", CustomDD.class);
    target.txtReportName = Utils.findRequiredViewAsType(source, R.id.txtReportName, "field 'txtReportName'", EditText.class);
    target.txtWidth = Utils.findRequiredViewAsType(source, R.id.txtWidth, "field 'txtWidth'", EditText.class);
    target.txtHeight = Utils.findRequiredViewAsType(source, R.id.txtHeight, "field 'txtHeight'", EditText.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.tableObjects = Utils.findRequiredViewAsType(source, R.id.tableObjects, "field 'tableObjects'", RecyclerView.class);
    target.sw3D = Utils.findRequiredViewAsType(source, R.id.sw3D, "field 'sw3D'", CustomSwitch.class);
    target.swVertLayout = Utils.findRequiredViewAsType(source, R.id.swVertLayout, "field 'swVertLayout'", CustomSwitch.class);
    target.llTable = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'llTable'", LinearLayout.class);
    // layoutBack is bound for its click only: it is found and kept locally but never assigned to a
    // fragment field.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    ConfigureROFragment target = this.target;
    // A null target means unbind already ran, and a second call is treated as an error, not a
    // no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the cleanup below, so the guard above trips on any later call.
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.lblCurrent = null;
    target.lblDefineNew = null;
    target.lblNew = null;
    target.lblReportName = null;
    target.lblReportType = null;
    target.lblPackObject = null;
    target.lblStudy = null;
    target.lblChart = null;
    target.lblWidth = null;
    target.lblHeight = null;
    target.lblForm = null;
    target.lblField1 = null;
    target.lblField2 = null;
    target.lblSave = null;
    target.ddReportType = null;
    target.ddPackObject = null;
    target.ddStudy = null;
    target.ddChart = null;
    target.ddForm = null;
    target.ddField1 = null;
    target.ddField2 = null;
    target.txtReportName = null;
    target.txtWidth = null;
    target.txtHeight = null;
    target.scrollContent = null;
    target.tableObjects = null;
    target.sw3D = null;
    target.swVertLayout = null;
    target.llTable = null;

    // Removing the listeners drops the anonymous handlers, each of which holds the fragment
    // through the captured target.
    lblNewView.setOnClickListener(null);
    lblNewView = null;
    lblSaveView.setOnClickListener(null);
    lblSaveView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
