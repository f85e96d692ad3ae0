/*
 * Connects AuditFilterFragment's annotated fields to views in its inflated layout and routes taps
 * on the close and apply views to closeTapped and saveFilter. The constructor performs every
 * lookup at once; unbind reverses it by nulling the fragment's view fields and removing both click
 * listeners.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;

public class AuditFilterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already released.
   */
  private AuditFilterFragment target;

  /**
   * Both click views are kept here so that unbind can detach their listeners.
   */
  private View view7f0905f7;

  private View view7f090346;

  @UiThread
  public AuditFilterFragment_ViewBinding(final AuditFilterFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.lblSiteName = Utils.findRequiredViewAsType(source, R.id.lblSiteName, "field 'lblSiteName'", TextView.class);
    target.lblSubProfileId = Utils.findRequiredViewAsType(source, R.id.lblSubProfileId, "field 'lblSubProfileId'", TextView.class);
    target.lblForm = Utils.findRequiredViewAsType(source, R.id.lblForm, "field 'lblForm'", TextView.class);
    target.lblField = Utils.findRequiredViewAsType(source, R.id.lblField, "field 'lblField'", TextView.class);
    target.lblUser = Utils.findRequiredViewAsType(source, R.id.lblUser, "field 'lblUser'", TextView.class);
    target.lblChangeDate = Utils.findRequiredViewAsType(source, R.id.lblChangeDate, "field 'lblChangeDate'", TextView.class);
    target.lblFrom = Utils.findRequiredViewAsType(source, R.id.lblFrom, "field 'lblFrom'", TextView.class);
    target.lblTo = Utils.findRequiredViewAsType(source, R.id.lblTo, "field 'lblTo'", TextView.class);
    target.txtSubProfileId = Utils.findRequiredViewAsType(source, R.id.txtSubProfileId, "field 'txtSubProfileId'", EditText.class);
    target.ddSiteName = Utils.findRequiredViewAsType(source, R.id.ddSiteName, "field 'ddSiteName'", CustomDD.class);
    target.ddForm = Utils.findRequiredViewAsType(source, R.id.ddForm, "field 'ddForm'", CustomDD.class);
    target.ddUser = Utils.findRequiredViewAsType(source, R.id.ddUser, "field 'ddUser'", CustomDD.class);
    target.ddField = Utils.findRequiredViewAsType(source, R.id.ddField, "field 'ddField'", CustomDD.class);
    target.dtFrom = Utils.findRequiredViewAsType(source, R.id.dtFrom, "field 'dtFrom'", CustomDate.class);
    target.dtTo = Utils.findRequiredViewAsType(source, R.id.dtTo, "field 'dtTo'", CustomDate.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.rl_header = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'rl_header'", RelativeLayout.class);
    // Click-only views are looked up without being stored on the fragment.
    view = Utils.findRequiredView(source, R.id.ll_Close, "method 'closeTapped'");
    view7f0905f7 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap does not start
    // two closes or two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblApply, "method 'saveFilter'");
    view7f090346 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveFilter();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AuditFilterFragment target = this.target;
    // A second unbind throws rather than failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblDone = null;
    target.lblSiteName = null;
    target.lblSubProfileId = null;
    target.lblForm = null;
    target.lblField = null;
    target.lblUser = null;
    target.lblChangeDate = null;
    target.lblFrom = null;
    target.lblTo = null;
    target.txtSubProfileId = null;
    target.ddSiteName = null;
    target.ddForm = null;
    target.ddUser = null;
    target.ddField = null;
    target.dtFrom = null;
    target.dtTo = null;
    target.progressBar = null;
    target.ll_content = null;
    target.rl_content = null;
    target.rl_header = null;

    // Removing the listeners drops the views' references to the fragment.
    view7f0905f7.setOnClickListener(null);
    view7f0905f7 = null;
    view7f090346.setOnClickListener(null);
    view7f090346 = null;
  }
}
