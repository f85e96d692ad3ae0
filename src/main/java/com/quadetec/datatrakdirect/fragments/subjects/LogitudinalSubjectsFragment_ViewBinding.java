/*
 * Binds the fragment's annotated fields and click handlers to its inflated view, and later
 * releases them. The constructor looks up each view by id, assigns it to the matching fragment
 * field, and routes taps on layoutBack and layoutInfo to backToSubjectsTab and showKeyTapped
 * through debouncing listeners. unbind nulls those fields, removes both listeners and may run only
 * once per binding.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.DLabel;

public class LogitudinalSubjectsFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the fragment; a null value marks the bindings as already cleared.
   */
  private LogitudinalSubjectsFragment target;

  /**
   * The clickable views are kept only so unbind can detach their listeners.
   */
  private View viewLayoutBack;

  private View viewLayoutInfo;

  @UiThread
  public LogitudinalSubjectsFragment_ViewBinding(final LogitudinalSubjectsFragment target,
      View source) {
    this.target = target;

    View view;
    // The lookup fails with an exception naming the field if the layout has no such view or it has
    // the wrong type.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.recyLongSubjects = Utils.findRequiredViewAsType(source, R.id.recyLongSubjects, "field 'recyLongSubjects'", RecyclerView.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.lblSite = Utils.findRequiredViewAsType(source, R.id.lblSite1, "field 'lblSite'", DLabel.class);
    target.lblSubject = Utils.findRequiredViewAsType(source, R.id.lblSubject1, "field 'lblSubject'", DLabel.class);
    target.lblVersion = Utils.findRequiredViewAsType(source, R.id.lblVersion1, "field 'lblVersion'", DLabel.class);
    target.spiLongForm = Utils.findRequiredViewAsType(source, R.id.spiLongForm, "field 'spiLongForm'", CSpinner.class);
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backToSubjectsTab'");
    viewLayoutBack = view;
    // The debouncing listener ignores a click that follows another too closely, so a double tap
    // fires the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToSubjectsTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'showKeyTapped'");
    viewLayoutInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showKeyTapped();
      }
    });
  }

  @Override
  public void unbind() {
    LogitudinalSubjectsFragment target = this.target;
    // A second call fails here instead of dereferencing the cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.btnInfo = null;
    target.navTitle = null;
    target.recyLongSubjects = null;
    target.ll_content = null;
    target.lblSite = null;
    target.lblSubject = null;
    target.lblVersion = null;
    target.spiLongForm = null;

    viewLayoutBack.setOnClickListener(null);
    viewLayoutBack = null;
    viewLayoutInfo.setOnClickListener(null);
    viewLayoutInfo = null;
  }
}
