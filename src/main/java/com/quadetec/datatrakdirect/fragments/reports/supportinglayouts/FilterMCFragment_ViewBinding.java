/*
 * Connects a FilterMCFragment to the views of its inflated layout and later lets go of them. The
 * constructor looks up twenty required views by id and writes them into the fragment's fields: ten
 * text labels, a scroll view, two date pickers, three dropdowns, two text inputs and two switches.
 * It then makes a tap on the layoutBack view call saveTapped. unbind undoes both steps and may run
 * only once per instance.
 */
package com.quadetec.datatrakdirect.fragments.reports.supportinglayouts;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;

public class FilterMCFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, so it also serves as the "already unbound" flag.
   */
  private FilterMCFragment target;

  /**
   * The layoutBack view, kept so that unbind can detach its click listener.
   */
  private View view7f080197;

  @UiThread
  public FilterMCFragment_ViewBinding(final FilterMCFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, if the id is missing from the layout or the view has a
    // different type. A layout change therefore fails at bind time rather than as a null later on.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.dtLowDate = Utils.findRequiredViewAsType(source, R.id.dtLowDate, "field 'dtLowDate'", CustomDate.class);
    target.dtHighDate = Utils.findRequiredViewAsType(source, R.id.dtHighDate, "field 'dtHighDate'", CustomDate.class);
    target.lblRange = Utils.findRequiredViewAsType(source, R.id.lblRange, "field 'lblRange'", TextView.class);
    target.lblLowDate = Utils.findRequiredViewAsType(source, R.id.lblLowDate, "field 'lblLowDate'", TextView.class);
    target.lblHighDate = Utils.findRequiredViewAsType(source, R.id.lblHighDate, "field 'lblHighDate'", TextView.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CustomDD.class);
    target.lblMatchStatus = Utils.findRequiredViewAsType(source, R.id.lblMatchStatus, "field 'lblMatchStatus'", TextView.class);
    target.lblRecordStatus = Utils.findRequiredViewAsType(source, R.id.lblRecordStatus, "field 'lblRecordStatus'", TextView.class);
    target.ddMatchStatus = Utils.findRequiredViewAsType(source, R.id.ddMatchStatus, "field 'ddMatchStatus'", CustomDD.class);
    target.ddRecordStatus = Utils.findRequiredViewAsType(source, R.id.ddRecordStatus, "field 'ddRecordStatus'", CustomDD.class);
    target.lblSubProfileID = Utils.findRequiredViewAsType(source, R.id.lblSubProfileID, "field 'lblSubProfileID'", TextView.class);
    target.lblMedicalTerm = Utils.findRequiredViewAsType(source, R.id.lblMedicalTerm, "field 'lblMedicalTerm'", TextView.class);
    target.txtSubProfileID = Utils.findRequiredViewAsType(source, R.id.txtSubProfileID, "field 'txtSubProfileID'", EditText.class);
    target.txtMedicalTerm = Utils.findRequiredViewAsType(source, R.id.txtMedicalTerm, "field 'txtMedicalTerm'", EditText.class);
    target.swUncodedOnly = Utils.findRequiredViewAsType(source, R.id.swUncodedOnly, "field 'swUncodedOnly'", CustomSwitch.class);
    target.swChangedSinceReview = Utils.findRequiredViewAsType(source, R.id.swChangedSinceReview, "field 'swChangedSinceReview'", CustomSwitch.class);
    // Tapping the back area saves through saveTapped rather than only leaving. lblDone is bound as
    // a field but gets no click handling here.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'saveTapped'");
    view7f080197 = view;
    // The debouncing listener drops a tap that arrives while a previous one is still being
    // handled, so a double tap does not run saveTapped twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterMCFragment target = this.target;
    // A second call throws instead of doing nothing, so a double unbind shows up at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding on to the destroyed view tree.
    target.navTitle = null;
    target.lblDone = null;
    target.scrollContent = null;
    target.dtLowDate = null;
    target.dtHighDate = null;
    target.lblRange = null;
    target.lblLowDate = null;
    target.lblHighDate = null;
    target.lblSite = null;
    target.ddSite = null;
    target.lblMatchStatus = null;
    target.lblRecordStatus = null;
    target.ddMatchStatus = null;
    target.ddRecordStatus = null;
    target.lblSubProfileID = null;
    target.lblMedicalTerm = null;
    target.txtSubProfileID = null;
    target.txtMedicalTerm = null;
    target.swUncodedOnly = null;
    target.swChangedSinceReview = null;

    // The anonymous listener refers to the fragment, so it must be removed to break the view's
    // link back to it.
    view7f080197.setOnClickListener(null);
    view7f080197 = null;
  }
}
