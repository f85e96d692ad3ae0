/*
 * Connects a RadioView to the children of its inflated layout. It looks up the query button, radio
 * group, PV button and parent layout by ID, assigns them to the view's fields, and routes query
 * button clicks through a debouncing listener to queryTapped. unbind reverses this once, clearing
 * the fields and the click listener; a second call throws.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class RadioView_ViewBinding implements Unbinder {
  private RadioView target;

  private View btnQueryView;

  public RadioView_ViewBinding(RadioView target) {
    // With one argument the view itself is searched for its children.
    this(target, target);
  }

  public RadioView_ViewBinding(final RadioView target, View source) {
    this.target = target;

    View view;
    // A required lookup, so a layout lacking this ID fails here rather than later.
    view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
    target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    btnQueryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryTapped();
      }
    });
    target.radioGrp = Utils.findRequiredViewAsType(source, R.id.radioGrp, "field 'radioGrp'", RadioGroup.class);
    target.btnPV = Utils.findRequiredViewAsType(source, R.id.btnPV, "field 'btnPV'", ImageButton.class);
    target.llParent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RadioView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQuery = null;
    target.radioGrp = null;
    target.btnPV = null;
    target.llParent = null;

    // The button view is kept separately so its listener can still be removed after the field is
    // cleared.
    btnQueryView.setOnClickListener(null);
    btnQueryView = null;
  }
}
