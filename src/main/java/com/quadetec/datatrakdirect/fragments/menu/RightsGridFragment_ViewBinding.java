/*
 * Connects RightsGridFragment's annotated fields to views in the inflated layout and wires three
 * click targets to its saveTapped, exportTapped and back methods, in the way ButterKnife.bind
 * expects. Each lookup uses a required-view helper, so a layout missing any of these ids fails
 * during construction. unbind reverses the work by nulling the fields and detaching the listeners.
 * Note that lblSave is bound to the R.id.lblExit view.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class RightsGridFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private RightsGridFragment target;

  /**
   * The clicked views are kept so that unbind can remove their listeners.
   */
  private View layoutInfoView;

  private View btnExportView;

  private View layoutBackView;

  @UiThread
  public RightsGridFragment_ViewBinding(final RightsGridFragment target, View source) {
    this.target = target;

    target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", LinearLayout.class);
    target.tableRights = Utils.findRequiredViewAsType(source, R.id.tableRights, "field 'tableRights'", RecyclerView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    // The field named lblSave receives the view whose id is lblExit.
    target.lblSave = Utils.findRequiredViewAsType(source, R.id.lblExit, "field 'lblSave'", TextView.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'saveTapped'");
    layoutInfoView = view;
    // ButterKnife's debouncing listener ignores a second click that arrives before the first has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExport, "method 'exportTapped'");
    btnExportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportTapped();
      }
    });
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
    RightsGridFragment target = this.target;
    // Calling unbind twice throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_header = null;
    target.tableRights = null;
    target.lblDone = null;
    target.navTitle = null;
    target.lblSave = null;
    target.rl_content = null;

    // Detaching the listeners releases the lambdas that reference the fragment.
    layoutInfoView.setOnClickListener(null);
    layoutInfoView = null;
    btnExportView.setOnClickListener(null);
    btnExportView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
