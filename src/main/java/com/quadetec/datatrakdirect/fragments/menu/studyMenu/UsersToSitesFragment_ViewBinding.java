/*
 * Assigns UsersToSitesFragment's thirteen view fields from source, including three tables, the
 * ddRole spinner and the top and bottom containers, and routes taps on btnBack to back(). Only
 * btnBack has a handler, so viewbtnBack is the one View kept for unbind. unbind nulls all thirteen
 * fields and then detaches that single listener.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;

/**
 * Binds UsersToSitesFragment's views and click handlers, in the form ButterKnife generates. A required view
 * missing from the layout makes the constructor throw. unbind() must run at most once.
 */
public class UsersToSitesFragment_ViewBinding implements Unbinder {
  private UsersToSitesFragment target;

  private View viewbtnBack;

  public UsersToSitesFragment_ViewBinding(UsersToSitesFragment target, View source) {
    this.target = target;

    View view;
    target.tableSites = Utils.findRequiredViewAsType(source, R.id.tableSites, "field 'tableSites'", RecyclerView.class);
    target.tableUsers = Utils.findRequiredViewAsType(source, R.id.tableUsers, "field 'tableUsers'", RecyclerView.class);
    target.tableSiteUsers = Utils.findRequiredViewAsType(source, R.id.tableSiteUsers, "field 'tableSiteUsers'", RecyclerView.class);
    // ddRole must be a CSpinner in the layout, or the lookup throws.
    target.ddRole = Utils.findRequiredViewAsType(source, R.id.ddRole, "field 'ddRole'", CSpinner.class);
    target.labSiteUsers = Utils.findRequiredViewAsType(source, R.id.labSiteUsers, "field 'labSiteUsers'", TextView.class);
    target.lblUser = Utils.findRequiredViewAsType(source, R.id.lblUser, "field 'lblUser'", TextView.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite, "field 'lblSite'", TextView.class);
    target.lblRole = Utils.findRequiredViewAsType(source, R.id.lblRole, "field 'lblRole'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    // btnBack is found once as a View, kept for unbind, then cast to ImageButton; a wrong type
    // throws before the listener is set.
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'back'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    viewbtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", RelativeLayout.class);
    // The field and the id are spelled differently: llTopLayout is bound to R.id.ll_topLayout.
    target.llTopLayout = Utils.findRequiredViewAsType(source, R.id.ll_topLayout, "field 'llTopLayout'", LinearLayout.class);
    // ll_bottomLayout is bound to R.id.cardBottomLayout and typed as CardView, so the layout must
    // place a CardView under that id.
    target.ll_bottomLayout = Utils.findRequiredViewAsType(source, R.id.cardBottomLayout, "field 'll_bottomLayout'", CardView.class);
  }

  @Override
  public void unbind() {
    UsersToSitesFragment target = this.target;
    // target is cleared first, so calling unbind twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableSites = null;
    target.tableUsers = null;
    target.tableSiteUsers = null;
    target.ddRole = null;
    target.labSiteUsers = null;
    target.lblUser = null;
    target.lblSite = null;
    target.lblRole = null;
    target.navTitle = null;
    target.btnBack = null;
    target.rlContent = null;
    target.llTopLayout = null;
    target.ll_bottomLayout = null;

    // Detaches the back listener so taps on the view no longer reach back().
    viewbtnBack.setOnClickListener(null);
    viewbtnBack = null;
  }
}
