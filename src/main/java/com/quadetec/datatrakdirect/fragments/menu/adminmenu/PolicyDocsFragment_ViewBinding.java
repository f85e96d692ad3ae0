/*
 * Connects PolicyDocsFragment's annotated fields and click methods to an inflated layout. The
 * constructor finds each view by id, stores it in the target's field, and gives lblSave, lblNew
 * and layoutBack debounced listeners that call saveTapped, newTapped and back. It keeps those
 * three views so unbind can detach them. unbind clears every field it set and those listeners, and
 * works only once per binding.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.EditText;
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
import com.quadetec.datatrakdirect.cviews.CustomDate;

public class PolicyDocsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a second unbind is detected.
   */
  private PolicyDocsFragment target;

  /**
   * Held only so unbind can remove its listener.
   */
  private View lblSaveClickView;

  private View lblNewClickView;

  private View layoutBackClickView;

  @UiThread
  public PolicyDocsFragment_ViewBinding(PolicyDocsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    View view;
    // lblSave is both a field and a click target, so one lookup serves the cast and the listener.
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    lblSaveClickView = view;
    // The debouncing listener ignores a rapid repeat tap before it reaches saveTapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    lblNewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.lblDefine = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefine'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.tableView = Utils.findRequiredViewAsType(source, R.id.tableView, "field 'tableView'", RecyclerView.class);
    target.dtReleaseDate = Utils.findRequiredViewAsType(source, R.id.dtReleaseDate, "field 'dtReleaseDate'", CustomDate.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", EditText.class);
    // layoutBack has no field, only the back method.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackClickView = view;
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
    PolicyDocsFragment target = this.target;
    // Clearing target first makes this check fail on any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.lblSave = null;
    target.lblNew = null;
    target.lblDefine = null;
    target.btnBack = null;
    target.tableView = null;
    target.dtReleaseDate = null;
    target.llContent = null;
    target.tvDesc = null;

    lblSaveClickView.setOnClickListener(null);
    lblSaveClickView = null;
    lblNewClickView.setOnClickListener(null);
    lblNewClickView = null;
    layoutBackClickView.setOnClickListener(null);
    layoutBackClickView = null;
  }
}
