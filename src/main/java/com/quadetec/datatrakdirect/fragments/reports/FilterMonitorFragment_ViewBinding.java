/*
 * Fills FilterMonitorFragment's fields with the views of its filter form: the subject text box,
 * two CustomDate views, four CustomDD views, their labels, the title and the done label. It also
 * sends taps on the back area to back(). Every lookup is required, so a layout missing any of
 * these ids fails when the binding is made rather than at first use. unbind nulls all 17 fields
 * and detaches the back listener, and throws if the bindings were already cleared.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;

public class FilterMonitorFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private FilterMonitorFragment target;

  /**
   * The only view kept, because it is the only one given a listener.
   */
  private View layoutBackView;

  @UiThread
  public FilterMonitorFragment_ViewBinding(final FilterMonitorFragment target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.txtSubject = Utils.findRequiredViewAsType(source, R.id.txtSubject, "field 'txtSubject'", EditText.class);
    // lblDone is bound only as a field; no click handler is wired for it here.
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.dtLowDate = Utils.findRequiredViewAsType(source, R.id.dtLowDate, "field 'dtLowDate'", CustomDate.class);
    target.dtHighDate = Utils.findRequiredViewAsType(source, R.id.dtHighDate, "field 'dtHighDate'", CustomDate.class);
    target.ddStatus = Utils.findRequiredViewAsType(source, R.id.ddStatus, "field 'ddStatus'", CustomDD.class);
    target.ddForm = Utils.findRequiredViewAsType(source, R.id.ddForm, "field 'ddForm'", CustomDD.class);
    target.ddSite = Utils.findRequiredViewAsType(source, R.id.ddSite, "field 'ddSite'", CustomDD.class);
    target.ddVisit = Utils.findRequiredViewAsType(source, R.id.ddVisit, "field 'ddVisit'", CustomDD.class);
    // Each of these labels is set only as a field.
    target.lblRange = Utils.findRequiredViewAsType(source, R.id.lblRange, "field 'lblRange'", TextView.class);
    target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject, "field 'lblSubject'", TextView.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.lblStatus = Utils.findRequiredViewAsType(source, R.id.lblStatus, "field 'lblStatus'", TextView.class);
    target.lblForm = Utils.findRequiredViewAsType(source, R.id.lblForm, "field 'lblForm'", TextView.class);
    target.lblVisit = Utils.findRequiredViewAsType(source, R.id.lblVisit, "field 'lblVisit'", TextView.class);
    target.lblLowDate = Utils.findRequiredViewAsType(source, R.id.lblLowDate, "field 'lblLowDate'", TextView.class);
    target.lblHighDate = Utils.findRequiredViewAsType(source, R.id.lblHighDate, "field 'lblHighDate'", TextView.class);
    // The back area is looked up only for its click handler and is not stored on the fragment.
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
  @CallSuper
  public void unbind() {
    FilterMonitorFragment target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.txtSubject = null;
    target.lblDone = null;
    target.dtLowDate = null;
    target.dtHighDate = null;
    target.ddStatus = null;
    target.ddForm = null;
    target.ddSite = null;
    target.ddVisit = null;
    target.lblRange = null;
    target.lblSubject = null;
    target.lblSite = null;
    target.lblStatus = null;
    target.lblForm = null;
    target.lblVisit = null;
    target.lblLowDate = null;
    target.lblHighDate = null;

    // Removing the listener keeps the view from calling back() on a fragment whose fields are now
    // null.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
