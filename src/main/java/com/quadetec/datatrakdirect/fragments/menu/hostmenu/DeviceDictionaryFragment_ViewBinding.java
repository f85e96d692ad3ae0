/*
 * Wires a DeviceDictionaryFragment to its inflated layout. The constructor looks up each required
 * view by resource id, casts it to the field's type and stores it on the fragment. It also
 * attaches click listeners that call newTapped, saveTapped and back. The three clicked views are
 * kept in fields so unbind can detach their listeners later. unbind nulls every view field on the
 * fragment and works once per binding; a second call throws IllegalStateException.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;

public class DeviceDictionaryFragment_ViewBinding implements Unbinder {
  /**
   * Fragment receiving the views; unbind sets it to null, and that null is how a repeat unbind is
   * detected.
   */
  private DeviceDictionaryFragment target;

  /**
   * Holds the view whose listener calls newTapped, only so unbind can clear that listener again.
   */
  private View newTappedClick;

  private View saveTappedClick;

  private View backClick;

  public DeviceDictionaryFragment_ViewBinding(DeviceDictionaryFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws, naming the quoted field, if the id is absent from
    // source or the view is not of the given class, so a layout mismatch fails here rather than as
    // a later null.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.lblExisting = Utils.findRequiredViewAsType(source, R.id.lblExisting, "field 'lblExisting'", TextView.class);
    target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
    // lblNew is both a bound field and a click target, so it is found once as a plain View, cast
    // for the field and kept in newTappedClick for unbind.
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    newTappedClick = view;
    // DebouncingOnClickListener filters out repeat clicks that arrive in quick succession, so a
    // double tap does not call newTapped twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.lblScreenWidth = Utils.findRequiredViewAsType(source, R.id.lblScreenWidth, "field 'lblScreenWidth'", TextView.class);
    target.lblDeviceType = Utils.findRequiredViewAsType(source, R.id.lblDeviceType, "field 'lblDeviceType'", TextView.class);
    target.lblLanguage = Utils.findRequiredViewAsType(source, R.id.lblLanguage, "field 'lblLanguage'", TextView.class);
    // Same pattern as lblNew: one lookup feeds both the lblAddNew field and the saveTapped
    // listener.
    view = Utils.findRequiredView(source, R.id.lblAddNew, "field 'lblAddNew' and method 'saveTapped'");
    target.lblAddNew = Utils.castView(view, R.id.lblAddNew, "field 'lblAddNew'", TextView.class);
    saveTappedClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.tableDevice = Utils.findRequiredViewAsType(source, R.id.tableDevice, "field 'tableDevice'", RecyclerView.class);
    target.txtDesc = Utils.findRequiredViewAsType(source, R.id.txtDesc, "field 'txtDesc'", EditText.class);
    target.txtScreenWidth = Utils.findRequiredViewAsType(source, R.id.txtScreenWidth, "field 'txtScreenWidth'", EditText.class);
    target.ddDeviceType = Utils.findRequiredViewAsType(source, R.id.ddDeviceType, "field 'ddDeviceType'", CustomDD.class);
    target.ddLanguage = Utils.findRequiredViewAsType(source, R.id.ddLanguage, "field 'ddLanguage'", CustomDD.class);
    // layoutBack has no field on the fragment; it is bound only for its click, which calls back.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    backClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceDictionaryFragment target = this.target;
    // target doubles as the bound flag, so a second unbind throws instead of touching a fragment
    // that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.scrollContent = null;
    target.lblExisting = null;
    target.lblDefineNew = null;
    target.lblNew = null;
    target.lblDesc = null;
    target.lblScreenWidth = null;
    target.lblDeviceType = null;
    target.lblLanguage = null;
    target.lblAddNew = null;
    target.tableDevice = null;
    target.txtDesc = null;
    target.txtScreenWidth = null;
    target.ddDeviceType = null;
    target.ddLanguage = null;

    // Clearing each listener removes the view's reference, through the anonymous listener, to the
    // fragment.
    newTappedClick.setOnClickListener(null);
    newTappedClick = null;
    saveTappedClick.setOnClickListener(null);
    saveTappedClick = null;
    backClick.setOnClickListener(null);
    backClick = null;
  }
}
