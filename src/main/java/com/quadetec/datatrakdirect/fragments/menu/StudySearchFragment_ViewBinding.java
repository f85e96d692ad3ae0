/*
 * Connects StudySearchFragment's layout views to its fields and click handlers, and undoes that in
 * unbind. The constructor looks up each view by id, casts it to the field's type and assigns it.
 * Three views get listeners that call moveToHelp, searchStudy and back. Those three views are also
 * kept so that unbind can remove their listeners later.
 */
package com.quadetec.datatrakdirect.fragments.menu;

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
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class StudySearchFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private StudySearchFragment target;

  /**
   * The click views are kept only so unbind can detach their listeners.
   */
  private View btnHelpClickView;

  private View labSearchStudyClickView;

  private View layoutBackClickView;

  @UiThread
  public StudySearchFragment_ViewBinding(final StudySearchFragment target, View source) {
    this.target = target;

    View view;
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    // ButterKnife throws if the id is missing from the layout; the description string names the
    // field and method for that message.
    view = Utils.findRequiredView(source, R.id.btnHelp, "field 'btnHelp' and method 'moveToHelp'");
    target.btnHelp = Utils.castView(view, R.id.btnHelp, "field 'btnHelp'", ImageButton.class);
    btnHelpClickView = view;
    // ButterKnife's debouncing listener drops rapid repeated clicks, so one tap runs moveToHelp
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.moveToHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.labSearchStudy, "field 'labSearchStudy' and method 'searchStudy'");
    target.labSearchStudy = Utils.castView(view, R.id.labSearchStudy, "field 'labSearchStudy'", TextView.class);
    labSearchStudyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.searchStudy();
      }
    });
    target.labTA = Utils.findRequiredViewAsType(source, R.id.labTA, "field 'labTA'", TextView.class);
    target.ddTA = Utils.findRequiredViewAsType(source, R.id.ddTA, "field 'ddTA'", CustomDD.class);
    target.txtKeyWord = Utils.findRequiredViewAsType(source, R.id.txtKeyWord, "field 'txtKeyWord'", EditText.class);
    target.labKeywords = Utils.findRequiredViewAsType(source, R.id.labKeywords, "field 'labKeywords'", TextView.class);
    target.labsearcCriteria = Utils.findRequiredViewAsType(source, R.id.labsearcCriteria, "field 'labsearcCriteria'", TextView.class);
    target.labelSearchResults = Utils.findRequiredViewAsType(source, R.id.labelSearchResults, "field 'labelSearchResults'", TextView.class);
    target.tableStudies = Utils.findRequiredViewAsType(source, R.id.tableStudies, "field 'tableStudies'", RecyclerView.class);
    target.ll_table = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'll_table'", LinearLayout.class);
    // layoutBack has no field, so only its listener is bound.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StudySearchFragment target = this.target;
    // A second unbind call fails here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblDone = null;
    target.navTitle = null;
    target.btnHelp = null;
    target.labSearchStudy = null;
    target.labTA = null;
    target.ddTA = null;
    target.txtKeyWord = null;
    target.labKeywords = null;
    target.labsearcCriteria = null;
    target.labelSearchResults = null;
    target.tableStudies = null;
    target.ll_table = null;

    // Removing listeners drops the anonymous classes, and with them their reference to the
    // fragment.
    btnHelpClickView.setOnClickListener(null);
    btnHelpClickView = null;
    labSearchStudyClickView.setOnClickListener(null);
    labSearchStudyClickView = null;
    layoutBackClickView.setOnClickListener(null);
    layoutBackClickView = null;
  }
}
