/*
 * Attaches the grid-editing fragment's layout views to its fields and sends taps on six views to
 * its handler methods. The constructor looks up each id under the source root, so it can only run
 * once that layout has been inflated. Any missing or wrongly typed view makes it throw before the
 * fragment is used. The views that get click listeners are kept in the fields below so that unbind
 * can detach them. unbind is a one-time call: it clears every fragment field and listener, and a
 * second call throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.DragLinearLayout;

public class SVGridViewFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards is the marker that the bindings are already released.
   */
  private SVGridViewFragment target;

  /**
   * Each ...Click field keeps the exact View given a listener so unbind can remove it; for
   * layoutInfo and layoutBack these are the only references, since the fragment gets no field for
   * them.
   */
  private View btnSaveClick;

  private View lblPreviewClick;

  private View lblNewIntervalClick;

  private View lblAddEditCohortClick;

  private View layoutInfoClick;

  private View layoutBackClick;

  public SVGridViewFragment_ViewBinding(final SVGridViewFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view has
    // another type; the quoted text only feeds that error message.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.lblFormVisit = Utils.findRequiredViewAsType(source, R.id.lblFormVisit, "field 'lblFormVisit'", TextView.class);
    target.lblTimeRange = Utils.findRequiredViewAsType(source, R.id.lblTimeRange, "field 'lblTimeRange'", TextView.class);
    // These two headers and the content table must be DragLinearLayout in this layout, while the
    // list fragment's binding accepts plain LinearLayout for the same ids.
    target.llColumnHeader = Utils.findRequiredViewAsType(source, R.id.llColumnHeader, "field 'llColumnHeader'", DragLinearLayout.class);
    target.llColumnHeader2 = Utils.findRequiredViewAsType(source, R.id.llColumnHeader2, "field 'llColumnHeader2'", DragLinearLayout.class);
    target.tableContent = Utils.findRequiredViewAsType(source, R.id.tableContent, "field 'tableContent'", DragLinearLayout.class);
    target.tableRowHeader = Utils.findRequiredViewAsType(source, R.id.tableRowHeader, "field 'tableRowHeader'", LinearLayout.class);
    // Lookup and cast are split so one View instance serves as the fragment field, the listener
    // owner and the saved reference for unbind.
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'saveGrid'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", ImageButton.class);
    btnSaveClick = view;
    // DebouncingOnClickListener drops taps that arrive before the previous one has been handled,
    // so a double tap runs saveGrid only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveGrid();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblPreview, "field 'lblPreview' and method 'previewTapped'");
    target.lblPreview = Utils.castView(view, R.id.lblPreview, "field 'lblPreview'", TextView.class);
    lblPreviewClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previewTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblNewInterval, "field 'lblNewInterval' and method 'newIntervalTapped'");
    target.lblNewInterval = Utils.castView(view, R.id.lblNewInterval, "field 'lblNewInterval'", TextView.class);
    lblNewIntervalClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newIntervalTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblAddEditCohort, "field 'lblAddEditCohort' and method 'addCohortTapped'");
    target.lblAddEditCohort = Utils.castView(view, R.id.lblAddEditCohort, "field 'lblAddEditCohort'", TextView.class);
    lblAddEditCohortClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCohortTapped();
      }
    });
    target.llTableRowHeader = Utils.findRequiredViewAsType(source, R.id.llTableRowHeader, "field 'llTableRowHeader'", LinearLayout.class);
    // Both scroll views must be SvScrollView, which passes every vertical offset to a callback the
    // fragment can set.
    target.scrollRowHeader = Utils.findRequiredViewAsType(source, R.id.scrollRowHeader, "field 'scrollRowHeader'", SvScrollView.class);
    target.scrolltableContent = Utils.findRequiredViewAsType(source, R.id.scrolltableContent, "field 'scrolltableContent'", SvScrollView.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'rlContent'", RelativeLayout.class);
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rlParent, "field 'rlParent'", RelativeLayout.class);
    target.ddCohort = Utils.findRequiredViewAsType(source, R.id.ddCohort, "field 'ddCohort'", CSpinner.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // Click-only binding: the fragment has no layoutInfo field, so only the listener and
    // layoutInfoClick refer to this view.
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'gridConfigTapped'");
    layoutInfoClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gridConfigTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backTapped'");
    layoutBackClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backTapped();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local first because the field is nulled right away while the fragment's fields
    // still need clearing.
    SVGridViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling before the clearing means a second unbind hits the check above even if this one
    // fails part-way.
    this.target = null;

    // Cleared so the fragment holds no views once its view hierarchy is torn down.
    target.navTitle = null;
    target.lblDone = null;
    target.btnInfo = null;
    target.lblFormVisit = null;
    target.lblTimeRange = null;
    target.llColumnHeader = null;
    target.llColumnHeader2 = null;
    target.tableContent = null;
    target.tableRowHeader = null;
    target.btnSave = null;
    target.lblPreview = null;
    target.lblNewInterval = null;
    target.lblAddEditCohort = null;
    target.llTableRowHeader = null;
    target.scrollRowHeader = null;
    target.scrolltableContent = null;
    target.rlContent = null;
    target.rlParent = null;
    target.ddCohort = null;
    target.recyclerView = null;

    // Each anonymous listener captures target, so the listeners are removed to stop the views from
    // keeping the fragment reachable.
    btnSaveClick.setOnClickListener(null);
    btnSaveClick = null;
    lblPreviewClick.setOnClickListener(null);
    lblPreviewClick = null;
    lblNewIntervalClick.setOnClickListener(null);
    lblNewIntervalClick = null;
    lblAddEditCohortClick.setOnClickListener(null);
    lblAddEditCohortClick = null;
    layoutInfoClick.setOnClickListener(null);
    layoutInfoClick = null;
    layoutBackClick.setOnClickListener(null);
    layoutBackClick = null;
  }
}
