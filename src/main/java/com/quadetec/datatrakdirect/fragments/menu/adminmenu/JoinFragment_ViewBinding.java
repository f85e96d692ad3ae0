/*
 * Connects JoinFragment's annotated view fields to views found in the inflated layout and wires
 * taps on lblJoin to joinTapped and on layoutBack to back, through debouncing click listeners. The
 * constructor runs on the UI thread and must finish before the fragment touches any bound field.
 * unbind nulls every field, detaches both listeners and may run only once.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class JoinFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind so its fields can be cleared.
   */
  private JoinFragment target;

  /**
   * Kept only so unbind can detach the join click listener.
   */
  private View view7f09043e;

  /**
   * Kept only so unbind can detach the back click listener.
   */
  private View view7f09030f;

  @UiThread
  public JoinFragment_ViewBinding(final JoinFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, naming the field in
    // its message.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblHosts = Utils.findRequiredViewAsType(source, R.id.lblHosts, "field 'lblHosts'", TextView.class);
    target.lblStudies = Utils.findRequiredViewAsType(source, R.id.lblStudies, "field 'lblStudies'", TextView.class);
    target.lblJoinFoll = Utils.findRequiredViewAsType(source, R.id.lblJoinFoll, "field 'lblJoinFoll'", TextView.class);
    target.lblJoined = Utils.findRequiredViewAsType(source, R.id.lblJoined, "field 'lblJoined'", TextView.class);
    // One lookup serves both as the lblJoin field and as the joinTapped click source.
    view = Utils.findRequiredView(source, R.id.lblJoin, "field 'lblJoin' and method 'joinTapped'");
    target.lblJoin = Utils.castView(view, R.id.lblJoin, "field 'lblJoin'", TextView.class);
    view7f09043e = view;
    // The debouncing listener drops extra clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.joinTapped();
      }
    });
    target.lblAs = Utils.findRequiredViewAsType(source, R.id.lblAs, "field 'lblAs'", TextView.class);
    target.tableHosts = Utils.findRequiredViewAsType(source, R.id.tableHosts, "field 'tableHosts'", RecyclerView.class);
    target.tableStudies = Utils.findRequiredViewAsType(source, R.id.tableStudies, "field 'tableStudies'", RecyclerView.class);
    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.txtSearch, "field 'txtSearch'", EditText.class);
    target.ddRole = Utils.findRequiredViewAsType(source, R.id.ddRole, "field 'ddRole'", CustomDD.class);
    target.ll_table1 = Utils.findRequiredViewAsType(source, R.id.ll_table1, "field 'll_table1'", LinearLayout.class);
    target.ll_table2 = Utils.findRequiredViewAsType(source, R.id.ll_table2, "field 'll_table2'", LinearLayout.class);
    // layoutBack has no field in the fragment; only its click listener is wired.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    view7f09030f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    JoinFragment target = this.target;
    // A second call fails here because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.scrollContent = null;
    target.navTitle = null;
    target.lblHosts = null;
    target.lblStudies = null;
    target.lblJoinFoll = null;
    target.lblJoined = null;
    target.lblJoin = null;
    target.lblAs = null;
    target.tableHosts = null;
    target.tableStudies = null;
    target.txtSearch = null;
    target.ddRole = null;
    target.ll_table1 = null;
    target.ll_table2 = null;

    // Detaching listeners drops their references to the fragment.
    view7f09043e.setOnClickListener(null);
    view7f09043e = null;
    view7f09030f.setOnClickListener(null);
    view7f09030f = null;
  }
}
