/*
 * Connects a HomeActivity to the views of its layout by looking each one up by id inside a source
 * view and storing it in the activity's fields. The constructor also attaches click listeners to
 * four of those views, each forwarding taps to a handler method on the activity. The binding keeps
 * its own references to the target and to the clicked views so that unbind can later clear every
 * field and detach each listener. Unbind is meant to be called once, after the views are no longer
 * needed.
 */
package com.quadetec.datatrakdirect.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomBottomMenu;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null once unbind runs, which is how a second unbind call is detected.
   */
  private HomeActivity target;

  /**
   * This field and the three below keep the views that got click listeners, so unbind can detach
   * exactly those listeners.
   */
  private View actionItemsView;

  private View studyView;

  private View menuView;

  private View userProfileView;

  public HomeActivity_ViewBinding(HomeActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception if the id is absent or the view has the wrong
    // type; the quoted description is used in that error message.
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigationView'", BottomNavigationView.class);
    target.navLeftView = Utils.findRequiredViewAsType(source, R.id.nav_left_view, "field 'navLeftView'", NavigationView.class);
    target.navRightView = Utils.findRequiredViewAsType(source, R.id.nav_right_view, "field 'navRightView'", NavigationView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.lblMessages = Utils.findRequiredViewAsType(source, R.id.lblMessages, "field 'lblMessages'", TextView.class);
    // Found and cast in two steps because the same view feeds both a field and a click handler,
    // which the description names together.
    view = Utils.findRequiredView(source, R.id.lblActionItems, "field 'lblActionItems' and method 'actionItemTapped'");
    target.lblActionItems = Utils.castView(view, R.id.lblActionItems, "field 'lblActionItems'", TextView.class);
    actionItemsView = view;
    // A debouncing listener keeps a rapid double tap from running the handler twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionItemTapped();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", LinearLayout.class);
    target.lblNameRole = Utils.findRequiredViewAsType(source, R.id.lblNameRole, "field 'lblNameRole'", TextView.class);
    target.lblStudy = Utils.findRequiredViewAsType(source, R.id.lblStudy, "field 'lblStudy'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llStudy, "field 'llStudy' and method 'studyTapped'");
    target.llStudy = Utils.castView(view, R.id.llStudy, "field 'llStudy'", LinearLayout.class);
    studyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.studyTapped();
      }
    });
    target.llProfileItems = Utils.findRequiredViewAsType(source, R.id.llProfileItems, "field 'llProfileItems'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnMenu, "field 'btnMenu' and method 'toggleDrawer'");
    target.btnMenu = Utils.castView(view, R.id.btnMenu, "field 'btnMenu'", ImageButton.class);
    menuView = view;
    // btnMenu and btnUserProfile both call toggleDrawer, and the tapped view passed in is the only
    // thing that tells the two apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleDrawer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnUserProfile, "field 'btnUserProfile' and method 'toggleDrawer'");
    target.btnUserProfile = Utils.castView(view, R.id.btnUserProfile, "field 'btnUserProfile'", ImageButton.class);
    userProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleDrawer(p0);
      }
    });
    target.bottomMenu = Utils.findRequiredViewAsType(source, R.id.bottomMenu, "field 'bottomMenu'", CustomBottomMenu.class);
    target.rlRightNaviation = Utils.findRequiredViewAsType(source, R.id.rlRightNaviation, "field 'rlRightNaviation'", RelativeLayout.class);
    target.rlLeftNavigation = Utils.findRequiredViewAsType(source, R.id.rlLeftNavigation, "field 'rlLeftNavigation'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A repeated unbind throws here instead of failing later on the cleared view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the check above catches any later call.
    this.target = null;

    target.bottomNavigationView = null;
    target.navLeftView = null;
    target.navRightView = null;
    target.drawerLayout = null;
    target.lblMessages = null;
    target.lblActionItems = null;
    target.toolbar = null;
    target.lblNameRole = null;
    target.lblStudy = null;
    target.llStudy = null;
    target.llProfileItems = null;
    target.btnMenu = null;
    target.btnUserProfile = null;
    target.bottomMenu = null;
    target.rlRightNaviation = null;
    target.rlLeftNavigation = null;

    // Listeners are removed because each one captures the activity, and a view that outlived the
    // binding would otherwise keep it reachable.
    actionItemsView.setOnClickListener(null);
    actionItemsView = null;
    studyView.setOnClickListener(null);
    studyView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    userProfileView.setOnClickListener(null);
    userProfileView = null;
  }
}
