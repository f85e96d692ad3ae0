/*
 * Connects the fragment's view fields and click handlers to views found under a given root, and
 * clears them again on unbind. The constructor looks up each required view by id, assigns it to
 * the target's field, and attaches debouncing click listeners that call addNewLogForm,
 * backToSubjectsTab and showKeyTapped. The three clickable views are kept so unbind can remove
 * their listeners, and unbind can run only once.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.DLabel;

public class LogFormFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; null marks the bindings as cleared.
   */
  private LogFormFragment target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View addNewLogFormView;

  private View backView;

  private View infoView;

  @UiThread
  public LogFormFragment_ViewBinding(final LogFormFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view is of another type, so the layout must contain all
    // these views.
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    // This view is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.lblAddNewLogForm, "field 'lblAddNewLogForm' and method 'addNewLogForm'");
    target.lblAddNewLogForm = Utils.castView(view, R.id.lblAddNewLogForm, "field 'lblAddNewLogForm'", TextView.class);
    addNewLogFormView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not open two form
    // screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addNewLogForm();
      }
    });
    target.tableLogs = Utils.findRequiredViewAsType(source, R.id.tableLogs, "field 'tableLogs'", RecyclerView.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite1, "field 'lblSite'", DLabel.class);
    target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject1, "field 'lblSubject'", DLabel.class);
    target.lblVersion = Utils.findRequiredViewAsType(source, R.id.lblVersion1, "field 'lblVersion'", DLabel.class);
    target.spiLogForm = Utils.findRequiredViewAsType(source, R.id.spiLogForm, "field 'spiLogForm'", CSpinner.class);
    // The back and info layouts have click handlers but no fields in the fragment.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backToSubjectsTab'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.backToSubjectsTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'showKeyTapped'");
    infoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showKeyTapped();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LogFormFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so the fragment no longer refers to the released views.
    target.rl_content = null;
    target.btnBack = null;
    target.btnInfo = null;
    target.navTitle = null;
    target.lblAddNewLogForm = null;
    target.tableLogs = null;
    target.lblSite = null;
    target.lblSubject = null;
    target.lblVersion = null;
    target.spiLogForm = null;

    // Listeners are removed so the views stop calling into the fragment after unbinding.
    addNewLogFormView.setOnClickListener(null);
    addNewLogFormView = null;
    backView.setOnClickListener(null);
    backView = null;
    infoView.setOnClickListener(null);
    infoView = null;
  }
}
