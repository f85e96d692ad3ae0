/*
 * Binds StudyMenuFragment's five view fields and its back click for ButterKnife. The constructor
 * finds each required view by id and wires layoutBack to backMainMenu, and unbind, which may run
 * only once, clears the fields and the listener.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class StudyMenuFragment_ViewBinding implements Unbinder {
  private StudyMenuFragment target;

  private View layoutBackView;

  @UiThread
  public StudyMenuFragment_ViewBinding(final StudyMenuFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong view type throws here, naming the field, instead of leaving the
    // field null.
    target.tableMenu = Utils.findRequiredViewAsType(source, R.id.tableMenu, "field 'tableMenu'", RecyclerView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backMainMenu'");
    layoutBackView = view;
    // The debouncing listener ignores repeat clicks until the main thread re-enables it, so a
    // double tap pops the back stack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backMainMenu();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StudyMenuFragment target = this.target;
    // A second unbind fails here because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableMenu = null;
    target.ll_table = null;
    target.ll_parent = null;
    target.navTitle = null;
    target.btnBack = null;

    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
