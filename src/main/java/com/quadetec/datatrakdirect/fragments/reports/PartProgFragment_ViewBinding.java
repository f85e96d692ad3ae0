/*
 * Connects PartProgFragment's annotated fields and its back-area click to the inflated layout. The
 * constructor looks up each view by id and stores it on the fragment, and unbind clears those
 * references and the listener again. Each lookup throws when the id is missing or the view has
 * another type, so the layout must hold every id listed here. The binding keeps the fragment and
 * the back view so that unbind can undo both.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.view.View;
import android.widget.ImageButton;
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
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class PartProgFragment_ViewBinding implements Unbinder {
  private PartProgFragment target;

  private View layoutBackView;

  @UiThread
  public PartProgFragment_ViewBinding(final PartProgFragment target, View source) {
    this.target = target;

    View view;
    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rlHeader, "field 'rlHeader'", RelativeLayout.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.llSubject = Utils.findRequiredViewAsType(source, R.id.llSubject, "field 'llSubject'", LinearLayout.class);
    target.ddSubject = Utils.findRequiredViewAsType(source, R.id.ddSubject, "field 'ddSubject'", CustomDD.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
    target.tableProgress = Utils.findRequiredViewAsType(source, R.id.tableProgress, "field 'tableProgress'", RecyclerView.class);
    // layoutBack only receives a listener and is not stored on the fragment; the debouncing
    // listener drops a tap that follows right after another.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PartProgFragment target = this.target;
    // unbind may run once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlHeader = null;
    target.navTitle = null;
    target.btnBack = null;
    target.llSubject = null;
    target.ddSubject = null;
    target.llHeader = null;
    target.tableProgress = null;

    // The listener is removed so the view no longer calls into the fragment after unbinding.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
