/*
 * Connects MapFilterFragment to its inflated layout. The constructor looks up each view by id in
 * source and stores it in the matching fragment field, then routes clicks on layoutBack to
 * target.back(). ButterKnife.bind in the fragment's onCreateView creates it, and unbind undoes
 * every assignment. Each lookup is required, so a missing id or a view of the wrong type throws
 * instead of leaving a null field.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;

public class MapFilterFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, which is how a second unbind is detected.
   */
  private MapFilterFragment target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View layoutBackView;

  public MapFilterFragment_ViewBinding(final MapFilterFragment target, View source) {
    this.target = target;

    View view;
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblRoleColorCode = Utils.findRequiredViewAsType(source, R.id.lblRoleColorCode, "field 'lblRoleColorCode'", TextView.class);
    target.lblDateFilter = Utils.findRequiredViewAsType(source, R.id.lblDateFilter, "field 'lblDateFilter'", TextView.class);
    target.lblLowDate = Utils.findRequiredViewAsType(source, R.id.lblLowDate, "field 'lblLowDate'", TextView.class);
    target.lblHighDate = Utils.findRequiredViewAsType(source, R.id.lblHighDate, "field 'lblHighDate'", TextView.class);
    target.lblContinent = Utils.findRequiredViewAsType(source, R.id.lblContinent, "field 'lblContinent'", TextView.class);
    target.lblCountry = Utils.findRequiredViewAsType(source, R.id.lblCountry, "field 'lblCountry'", TextView.class);
    target.lblRole = Utils.findRequiredViewAsType(source, R.id.lblRole, "field 'lblRole'", TextView.class);
    // The field named lblUSer is filled from the view whose id is lblUser.
    target.lblUSer = Utils.findRequiredViewAsType(source, R.id.lblUser, "field 'lblUSer'", TextView.class);
    target.dtLowDate = Utils.findRequiredViewAsType(source, R.id.dtLowDate, "field 'dtLowDate'", CustomDate.class);
    target.dtHighDate = Utils.findRequiredViewAsType(source, R.id.dtHighDate, "field 'dtHighDate'", CustomDate.class);
    target.ddContinent = Utils.findRequiredViewAsType(source, R.id.ddContinent, "field 'ddContinent'", CustomDD.class);
    target.ddCountry = Utils.findRequiredViewAsType(source, R.id.ddCountry, "field 'ddCountry'", CustomDD.class);
    target.ddRole = Utils.findRequiredViewAsType(source, R.id.ddRole, "field 'ddRole'", CustomDD.class);
    target.ddUser = Utils.findRequiredViewAsType(source, R.id.ddUser, "field 'ddUser'", CustomDD.class);
    target.ll_ColorCode = Utils.findRequiredViewAsType(source, R.id.ll_color_code, "field 'll_ColorCode'", LinearLayout.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    // If layoutBack is absent, the description string goes into the exception message.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    // The debouncing listener drops a click that arrives before the previous click's reset runs,
    // so a quick double tap calls back() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    MapFilterFragment target = this.target;
    // A second call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call hits the check above.
    this.target = null;

    target.lblDone = null;
    target.navTitle = null;
    target.lblRoleColorCode = null;
    target.lblDateFilter = null;
    target.lblLowDate = null;
    target.lblHighDate = null;
    target.lblContinent = null;
    target.lblCountry = null;
    target.lblRole = null;
    target.lblUSer = null;
    target.dtLowDate = null;
    target.dtHighDate = null;
    target.ddContinent = null;
    target.ddCountry = null;
    target.ddRole = null;
    target.ddUser = null;
    target.ll_ColorCode = null;
    target.scrollContent = null;

    // Removing the listener drops the view's hold on the anonymous listener, which captures the
    // fragment.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
