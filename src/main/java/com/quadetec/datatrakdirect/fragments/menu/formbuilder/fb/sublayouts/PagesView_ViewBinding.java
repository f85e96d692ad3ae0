/*
 * Connects PagesView's annotated fields and click handler to the views of its inflated layout,
 * which ButterKnife.bind uses for PagesView. The constructor looks up each id in the source view,
 * casts it to the field's type and assigns it. A click on lblAddPage is routed through a
 * DebouncingOnClickListener to addPageTapped. unbind clears those fields and the listener, and a
 * second call throws IllegalStateException.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.google.android.material.textfield.TextInputLayout;

public class PagesView_ViewBinding implements Unbinder {
  private PagesView target;

  /**
   * Kept so unbind can remove the click listener it installed.
   */
  private View lblAddPageView;

  public PagesView_ViewBinding(PagesView target) {
    // Uses the PagesView itself as the view to search for ids.
    this(target, target);
  }

  public PagesView_ViewBinding(final PagesView target, View source) {
    this.target = target;

    View view;
    target.cardPages = Utils.findRequiredViewAsType(source, R.id.cardPages, "field 'cardPages'", CardView.class);
    target.errPageName = Utils.findRequiredViewAsType(source, R.id.errPageName, "field 'errPageName'", TextInputLayout.class);
    target.txtPageName = Utils.findRequiredViewAsType(source, R.id.txtPageName, "field 'txtPageName'", EditText.class);
    // The description strings name the field and method for the error raised when a view with that
    // id is missing.
    view = Utils.findRequiredView(source, R.id.lblAddPage, "field 'lblAddPage' and method 'addPageTapped'");
    target.lblAddPage = Utils.castView(view, R.id.lblAddPage, "field 'lblAddPage'", TextView.class);
    lblAddPageView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before calling addPageTapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addPageTapped();
      }
    });
    target.lblDeletePage = Utils.findRequiredViewAsType(source, R.id.lblDeletePage, "field 'lblDeletePage'", TextView.class);
    target.tablePages = Utils.findRequiredViewAsType(source, R.id.tablePages, "field 'tablePages'", RecyclerView.class);
    target.lblError = Utils.findRequiredViewAsType(source, R.id.lblError, "field 'lblError'", TextView.class);
  }

  @Override
  public void unbind() {
    PagesView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind hit the exception above.
    this.target = null;

    target.cardPages = null;
    target.errPageName = null;
    target.txtPageName = null;
    target.lblAddPage = null;
    target.lblDeletePage = null;
    target.tablePages = null;
    target.lblError = null;

    lblAddPageView.setOnClickListener(null);
    lblAddPageView = null;
  }
}
