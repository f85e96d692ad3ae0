/*
 * Looks up each DefineUnSchVisitsFragment field by its id under source and assigns it. Three of
 * those views also take taps: btnBack calls back, lblSaveInterval calls saveTapped and lblNew
 * calls newTapped. The other fields are plain lookups, including the CustomDD dropdowns and
 * CustomSwitch toggles. unbind nulls every field first and then removes the three listeners.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

/**
 * Binds DefineUnSchVisitsFragment's views and click handlers, in the form ButterKnife generates. A required view
 * missing from the layout makes the constructor throw. unbind() must run at most once.
 */
public class DefineUnSchVisitsFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null here is what makes a second unbind throw.
   */
  private DefineUnSchVisitsFragment target;

  /**
   * Kept only so unbind can remove the new label's listener.
   */
  private View viewlblNew;

  /**
   * Kept only so unbind can remove the back button's listener.
   */
  private View viewbtnBack;

  /**
   * Kept only so unbind can remove the save label's listener.
   */
  private View viewlblSaveInterval;

  public DefineUnSchVisitsFragment_ViewBinding(DefineUnSchVisitsFragment target, View source) {
    this.target = target;

    View view;
    // Here the back tap is on btnBack itself, which is also a field; the host manager screens use
    // layoutBack instead.
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'back'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    viewbtnBack = view;
    // The debouncing listener ignores a tap that comes before the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    // A TextView serves as the save button, calling saveTapped.
    view = Utils.findRequiredView(source, R.id.lblSaveInterval, "field 'lblSaveInterval' and method 'saveTapped'");
    target.lblSaveInterval = Utils.castView(view, R.id.lblSaveInterval, "field 'lblSaveInterval'", TextView.class);
    viewlblSaveInterval = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.lblReadOnly = Utils.findRequiredViewAsType(source, R.id.lblReadOnly, "field 'lblReadOnly'", TextView.class);
    target.lblVersion = Utils.findRequiredViewAsType(source, R.id.lblVersion, "field 'lblVersion'", TextView.class);
    target.lblTableStyle = Utils.findRequiredViewAsType(source, R.id.lblTableStyle, "field 'lblTableStyle'", TextView.class);
    target.lblName = Utils.findRequiredViewAsType(source, R.id.lblName, "field 'lblName'", TextView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", EditText.class);
    // Both switches must be CustomSwitch views, or the typed lookup throws.
    target.swCyclical1 = Utils.findRequiredViewAsType(source, R.id.swCyclical1, "field 'swCyclical1'", CustomSwitch.class);
    target.swFixed1 = Utils.findRequiredViewAsType(source, R.id.swFixed1, "field 'swFixed1'", CustomSwitch.class);
    target.lblIncludedForms = Utils.findRequiredViewAsType(source, R.id.lblIncludedForms, "field 'lblIncludedForms'", TextView.class);
    target.lyIncludedForms = Utils.findRequiredViewAsType(source, R.id.lyIncludedForms, "field 'lyIncludedForms'", LinearLayout.class);
    // lblNew is both a field and the tap target for newTapped.
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    viewlblNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
    // ddVersion and ddTableStyle must be CustomDD views in the layout.
    target.ddVersion = Utils.findRequiredViewAsType(source, R.id.ddVersion, "field 'ddVersion'", CustomDD.class);
    target.lblUnsheduledEvents = Utils.findRequiredViewAsType(source, R.id.lblUnsheduledEvents, "field 'lblUnsheduledEvents'", TextView.class);
    target.ddTableStyle = Utils.findRequiredViewAsType(source, R.id.ddTableStyle, "field 'ddTableStyle'", CustomDD.class);
    // The ll_table id binds to the field llTable; the id and field names differ.
    target.llTable = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'llTable'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DefineUnSchVisitsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, including the three clickable ones.
    target.btnBack = null;
    target.scrollContent = null;
    target.navTitle = null;
    target.lblSaveInterval = null;
    target.lblReadOnly = null;
    target.lblVersion = null;
    target.lblTableStyle = null;
    target.lblName = null;
    target.txtName = null;
    target.swCyclical1 = null;
    target.swFixed1 = null;
    target.lblIncludedForms = null;
    target.lyIncludedForms = null;
    target.lblNew = null;
    target.lblDefineNew = null;
    target.ddVersion = null;
    target.lblUnsheduledEvents = null;
    target.ddTableStyle = null;
    target.llTable = null;

    // Each stored clickable view loses its listener and is then dropped.
    viewlblNew.setOnClickListener(null);
    viewlblNew = null;
    viewbtnBack.setOnClickListener(null);
    viewbtnBack = null;
    viewlblSaveInterval.setOnClickListener(null);
    viewlblSaveInterval = null;
  }
}
