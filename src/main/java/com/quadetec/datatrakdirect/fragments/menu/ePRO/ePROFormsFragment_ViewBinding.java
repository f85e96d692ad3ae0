/*
 * Connects an ePROFormsFragment to the views of its layout and routes taps on four of them to its
 * methods. The constructor looks up each required view by id, checks its type and stores it in the
 * matching fragment field. For lblConsent, cardCompForms, layoutBack and layoutInfo it also
 * installs a click listener that calls consentTapped, completedFormsTapped, backToMenu and
 * refresh. unbind reverses all of this and may run only once, after which the fragment holds none
 * of these views.
 */
package com.quadetec.datatrakdirect.fragments.menu.ePRO;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;

public class ePROFormsFragment_ViewBinding implements Unbinder {
  private ePROFormsFragment target;

  /**
   * The four views with click listeners are kept here so unbind can remove those listeners;
   * layoutBack and layoutInfo have no field on the fragment, so these are the only references to
   * them.
   */
  private View lblConsentView;

  private View cardCompFormsView;

  private View layoutBackView;

  private View layoutInfoView;

  public ePROFormsFragment_ViewBinding(final ePROFormsFragment target, View source) {
    this.target = target;

    View view;
    target.lblDone = Utils.findRequiredViewAsType(source, R.id.lblDone, "field 'lblDone'", TextView.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.btnInfo, "field 'btnInfo'", ImageButton.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblBody = Utils.findRequiredViewAsType(source, R.id.lblBody, "field 'lblBody'", TextView.class);
    target.lblNoteDesc = Utils.findRequiredViewAsType(source, R.id.lblNoteDesc, "field 'lblNoteDesc'", TextView.class);
    target.lblNote = Utils.findRequiredViewAsType(source, R.id.lblNote, "field 'lblNote'", TextView.class);
    // One lookup serves both the lblConsent field and its click binding; castView then checks that
    // the view is a TextView.
    view = Utils.findRequiredView(source, R.id.lblConsent, "field 'lblConsent' and method 'consentTapped'");
    target.lblConsent = Utils.castView(view, R.id.lblConsent, "field 'lblConsent'", TextView.class);
    lblConsentView = view;
    // ButterKnife's debouncing listener ignores a second click that arrives before the first has
    // been handled, so a quick double tap calls consentTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.consentTapped();
      }
    });
    target.tableForms = Utils.findRequiredViewAsType(source, R.id.tableForms, "field 'tableForms'", RecyclerView.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", CRelativeLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.cardConsent = Utils.findRequiredViewAsType(source, R.id.cardConsent, "field 'cardConsent'", CardView.class);
    target.lblEditConsent = Utils.findRequiredViewAsType(source, R.id.lblEditConsent, "field 'lblEditConsent'", TextView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.llHeader, "field 'llHeader'", LinearLayout.class);
    target.lyContent = Utils.findRequiredViewAsType(source, R.id.lyContent, "field 'lyContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.cardCompForms, "field 'cardCompForms' and method 'completedFormsTapped'");
    target.cardCompForms = Utils.castView(view, R.id.cardCompForms, "field 'cardCompForms'", CardView.class);
    cardCompFormsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.completedFormsTapped();
      }
    });
    // Only a method is bound to layoutBack, so the view is found but never stored on the fragment.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'backToMenu'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToMenu();
      }
    });
    // A tap on layoutInfo calls refresh on the fragment.
    view = Utils.findRequiredView(source, R.id.layoutInfo, "method 'refresh'");
    layoutInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
  }

  @Override
  public void unbind() {
    ePROFormsFragment target = this.target;
    // this.target is cleared before any other step, so a second call to unbind fails at this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set to null so the fragment keeps no references to views once they are
    // released.
    target.lblDone = null;
    target.navTitle = null;
    target.btnBack = null;
    target.btnInfo = null;
    target.lblTitle = null;
    target.lblBody = null;
    target.lblNoteDesc = null;
    target.lblNote = null;
    target.lblConsent = null;
    target.tableForms = null;
    target.rlContainer = null;
    target.refreshLayout = null;
    target.cardConsent = null;
    target.lblEditConsent = null;
    target.llHeader = null;
    target.lyContent = null;
    target.cardCompForms = null;

    // Each anonymous listener holds the fragment, so it is removed from its view before the
    // reference is dropped.
    lblConsentView.setOnClickListener(null);
    lblConsentView = null;
    cardCompFormsView.setOnClickListener(null);
    cardCompFormsView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    layoutInfoView.setOnClickListener(null);
    layoutInfoView = null;
  }
}
