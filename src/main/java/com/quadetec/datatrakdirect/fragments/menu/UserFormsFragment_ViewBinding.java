/*
 * Connects UserFormsFragment to its inflated layout. The constructor looks up each required view
 * by id and assigns it to the matching fragment field, then attaches a click listener on
 * layoutBack that calls back(). unbind reverses this by clearing those fields and the listener. It
 * works only once, and a second call throws IllegalStateException.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class UserFormsFragment_ViewBinding implements Unbinder {
  private UserFormsFragment target;

  /**
   * Kept so unbind can detach the click listener that the constructor set.
   */
  private View layoutBackView;

  public UserFormsFragment_ViewBinding(final UserFormsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted string names the field in that error.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.lblHost = Utils.findRequiredViewAsType(source, R.id.lblHost, "field 'lblHost'", TextView.class);
    target.labelUser = Utils.findRequiredViewAsType(source, R.id.labelUser, "field 'labelUser'", TextView.class);
    target.lblUrf = Utils.findRequiredViewAsType(source, R.id.lblUrf, "field 'lblUrf'", TextView.class);
    target.tableForms = Utils.findRequiredViewAsType(source, R.id.tableForms, "field 'tableForms'", RecyclerView.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackView = view;
    // The debouncing listener filters rapid repeat clicks before calling back() on the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    UserFormsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the null check above rejects any later call.
    this.target = null;

    target.navTitle = null;
    target.btnBack = null;
    target.lblHost = null;
    target.labelUser = null;
    target.lblUrf = null;
    target.tableForms = null;
    target.ll_content = null;

    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
