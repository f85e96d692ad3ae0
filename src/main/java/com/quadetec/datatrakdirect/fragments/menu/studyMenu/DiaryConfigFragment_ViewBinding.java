/*
 * Connects a DiaryConfigFragment to the views of its inflated layout. The constructor looks up
 * each required view in the given source view, stores it in the matching fragment field, and wires
 * three clickable views to the fragment's newTapped, saveTapped and back methods. unbind undoes
 * this once: it clears the fragment's view fields and removes the three click listeners. Any field
 * access or click handling on the fragment depends on the constructor having run against a layout
 * that holds every listed id.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;

public class DiaryConfigFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; set to null by unbind, which then serves as the "already unbound"
   * marker.
   */
  private DiaryConfigFragment target;

  /**
   * The clickable views are kept in the next three fields only so that unbind can remove their
   * listeners later.
   */
  private View lblNewView;

  private View lblAddNewView;

  private View layoutBackView;

  /**
   * Runs every lookup in a fixed order against source. Each required lookup throws if the id is
   * absent or the view has the wrong type, so a layout without any of these ids fails here, before
   * the fragment uses its fields.
   */
  public DiaryConfigFragment_ViewBinding(final DiaryConfigFragment target, View source) {
    this.target = target;

    View view;
    // The quoted text only names the field in the exception message if the lookup fails; it does
    // not affect which view is found.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblExisting = Utils.findRequiredViewAsType(source, R.id.lblExisting, "field 'lblExisting'", TextView.class);
    target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
    // One lookup serves two purposes: it fills the lblNew field and becomes the click target for
    // newTapped. That is why the view is fetched untyped first and cast separately.
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    lblNewView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap runs newTapped
    // once. The listener holds the final target, so it keeps the fragment reachable until unbind
    // removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.lblName = Utils.findRequiredViewAsType(source, R.id.lblName, "field 'lblName'", TextView.class);
    target.lblForm = Utils.findRequiredViewAsType(source, R.id.lblForm, "field 'lblForm'", TextView.class);
    target.lblStartingInterval = Utils.findRequiredViewAsType(source, R.id.lblStartingInterval, "field 'lblStartingInterval'", TextView.class);
    target.lblFrequency = Utils.findRequiredViewAsType(source, R.id.lblFrequency, "field 'lblFrequency'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.lblExpiration = Utils.findRequiredViewAsType(source, R.id.lblExpiration, "field 'lblExpiration'", TextView.class);
    target.lblDaysExp = Utils.findRequiredViewAsType(source, R.id.lblDaysExp, "field 'lblDaysExp'", TextView.class);
    target.lblCompletion = Utils.findRequiredViewAsType(source, R.id.lblCompletion, "field 'lblCompletion'", TextView.class);
    target.lblDaysCompletion = Utils.findRequiredViewAsType(source, R.id.lblDaysCompletion, "field 'lblDaysCompletion'", TextView.class);
    // The field lblAddNew is filled from the view with id lblAddNewDiary. The names differ, so a
    // layout change must keep that id.
    view = Utils.findRequiredView(source, R.id.lblAddNewDiary, "field 'lblAddNew' and method 'saveTapped'");
    target.lblAddNew = Utils.castView(view, R.id.lblAddNewDiary, "field 'lblAddNew'", TextView.class);
    lblAddNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", EditText.class);
    target.txtExpiration = Utils.findRequiredViewAsType(source, R.id.txtExpiration, "field 'txtExpiration'", EditText.class);
    target.txtCompletion = Utils.findRequiredViewAsType(source, R.id.txtCompletion, "field 'txtCompletion'", EditText.class);
    target.txtFrequency = Utils.findRequiredViewAsType(source, R.id.txtFrequency, "field 'txtFrequency'", EditText.class);
    target.lblMaxForms = Utils.findRequiredViewAsType(source, R.id.lblMaxForms, "field 'lblMaxForms'", TextView.class);
    target.txtMaxForms = Utils.findRequiredViewAsType(source, R.id.txtMaxForms, "field 'txtMaxForms'", EditText.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.llLogForms = Utils.findRequiredViewAsType(source, R.id.llLogForms, "field 'llLogForms'", LinearLayout.class);
    target.logFormContainer = Utils.findRequiredViewAsType(source, R.id.logFormContainer, "field 'logFormContainer'", CardView.class);
    target.lblSelectDays = Utils.findRequiredViewAsType(source, R.id.lblSelectDays, "field 'lblSelectDays'", TextView.class);
    target.llSelectDays = Utils.findRequiredViewAsType(source, R.id.llSelectDays, "field 'llSelectDays'", LinearLayout.class);
    // ddInterval is bound to the id ddInterval1, not to an id matching the field name.
    target.ddInterval = Utils.findRequiredViewAsType(source, R.id.ddInterval1, "field 'ddInterval'", CSpinner.class);
    target.ddDiaryType = Utils.findRequiredViewAsType(source, R.id.ddDiaryType, "field 'ddDiaryType'", CSpinner.class);
    target.ddEventForm = Utils.findRequiredViewAsType(source, R.id.ddEventForm, "field 'ddEventForm'", CSpinner.class);
    target.ddTimeType = Utils.findRequiredViewAsType(source, R.id.ddTimeType, "field 'ddTimeType'", CSpinner.class);
    target.cbNotify = Utils.findRequiredViewAsType(source, R.id.cbNotify, "field 'cbNotify'", SvCheckBox.class);
    target.cbNoNotify = Utils.findRequiredViewAsType(source, R.id.cbNoNotify, "field 'cbNoNotify'", SvCheckBox.class);
    target.daysContainer = Utils.findRequiredViewAsType(source, R.id.daysContainer, "field 'daysContainer'", HorizontalScrollView.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", CRelativeLayout.class);
    target.lblMsgTxt = Utils.findRequiredViewAsType(source, R.id.lblMsgTxt, "field 'lblMsgTxt'", TextView.class);
    target.txtMsgTxt = Utils.findRequiredViewAsType(source, R.id.txtMsgTxt, "field 'txtMsgTxt'", EditText.class);
    // layoutBack supplies only a click handler; the fragment has no field for this view.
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
    // Reading the field into a local first lets this.target be cleared before the fragment's
    // fields are.
    DiaryConfigFragment target = this.target;
    // A second unbind call fails here instead of touching a fragment that is no longer bound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field stops the fragment from holding views after its view hierarchy is
    // gone; any later use of these fields gets null.
    target.btnBack = null;
    target.navTitle = null;
    target.lblExisting = null;
    target.lblDefineNew = null;
    target.lblNew = null;
    target.lblName = null;
    target.lblForm = null;
    target.lblStartingInterval = null;
    target.lblFrequency = null;
    target.lblDesc = null;
    target.lblExpiration = null;
    target.lblDaysExp = null;
    target.lblCompletion = null;
    target.lblDaysCompletion = null;
    target.lblAddNew = null;
    target.txtName = null;
    target.txtExpiration = null;
    target.txtCompletion = null;
    target.txtFrequency = null;
    target.lblMaxForms = null;
    target.txtMaxForms = null;
    target.scrollContent = null;
    target.ll_table = null;
    target.llLogForms = null;
    target.logFormContainer = null;
    target.lblSelectDays = null;
    target.llSelectDays = null;
    target.ddInterval = null;
    target.ddDiaryType = null;
    target.ddEventForm = null;
    target.ddTimeType = null;
    target.cbNotify = null;
    target.cbNoNotify = null;
    target.daysContainer = null;
    target.rlContainer = null;
    target.lblMsgTxt = null;
    target.txtMsgTxt = null;

    // Removing each listener cuts the reference from the view back to the fragment held by the
    // anonymous listener. After this, taps on these views no longer reach newTapped, saveTapped or
    // back.
    lblNewView.setOnClickListener(null);
    lblNewView = null;
    lblAddNewView.setOnClickListener(null);
    lblAddNewView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
