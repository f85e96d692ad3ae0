/*
 * Binds a CheckBoxView to its inflated children: it finds each required view by id, casts it and
 * stores it in the view's fields. The query button's clicks are routed to queryTapped through a
 * debouncing listener. unbind undoes this, and calling it twice throws.
 */
package com.quadetec.datatrakdirect.tools;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class CheckBoxView_ViewBinding implements Unbinder {
  private CheckBoxView target;

  private View btnQueryView;

  public CheckBoxView_ViewBinding(CheckBoxView target) {
    this(target, target);
  }

  /**
   * The source is the view searched for the ids. The one-argument constructor searches the target
   * itself.
   */
  public CheckBoxView_ViewBinding(final CheckBoxView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnQuery, "field 'btnQuery' and method 'queryTapped'");
    target.btnQuery = Utils.castView(view, R.id.btnQuery, "field 'btnQuery'", ImageButton.class);
    btnQueryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.queryTapped();
      }
    });
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", AppCompatCheckBox.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    target.lblCBText = Utils.findRequiredViewAsType(source, R.id.lblCBText, "field 'lblCBText'", TextView.class);
  }

  @Override
  public void unbind() {
    CheckBoxView target = this.target;
    // Clearing target first makes a second unbind fail at once, not null out views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQuery = null;
    target.checkBox = null;
    target.ll_parent = null;
    target.lblCBText = null;

    // Removing the listener stops later clicks from calling the unbound view.
    btnQueryView.setOnClickListener(null);
    btnQueryView = null;
  }
}
