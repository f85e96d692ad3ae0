/*
 * Wires a RegPrepackageFragment to its inflated layout using ButterKnife. The constructor looks up
 * each required view by id, casts it and stores it on the fragment's fields. It also attaches
 * debounced click listeners that forward taps on lblNew, lblSave and layoutBack to newTapped,
 * saveTapped and back. The clickable views are kept in this object's own fields so unbind can
 * detach their listeners later. unbind may run only once after construction: it nulls every view
 * field on the fragment and releases the listeners, and a second call throws.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class RegPrepackageFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in; unbind sets it to null, which is how a repeated
   * unbind is detected.
   */
  private RegPrepackageFragment target;

  /**
   * The clickable views are held here only so unbind can clear the listeners set in the
   * constructor; the fragment's own lblNew and lblSave fields are nulled separately.
   */
  private View lblNewClick;

  private View lblSaveClick;

  private View layoutBackClick;

  public RegPrepackageFragment_ViewBinding(final RegPrepackageFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class; the quoted text names the field in that error message.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.navTitle, "field 'navTitle'", TextView.class);
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scrollContent, "field 'scrollContent'", ScrollView.class);
    target.lblPrepackage = Utils.findRequiredViewAsType(source, R.id.lblPrepackage, "field 'lblPrepackage'", TextView.class);
    target.lblDefineNew = Utils.findRequiredViewAsType(source, R.id.lblDefineNew, "field 'lblDefineNew'", TextView.class);
    // lblNew both fills a field and receives a click handler, so the view is fetched once untyped,
    // then cast for the field, and the same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.lblNew, "field 'lblNew' and method 'newTapped'");
    target.lblNew = Utils.castView(view, R.id.lblNew, "field 'lblNew'", TextView.class);
    lblNewClick = view;
    // DebouncingOnClickListener ignores a second click that arrives before the main thread has
    // finished handling the first, so a quick double tap does not run newTapped twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newTapped();
      }
    });
    target.lblObjectID = Utils.findRequiredViewAsType(source, R.id.lblObjectID, "field 'lblObjectID'", TextView.class);
    target.lblObjectDesc = Utils.findRequiredViewAsType(source, R.id.lblObjectDesc, "field 'lblObjectDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lblSave, "field 'lblSave' and method 'saveTapped'");
    target.lblSave = Utils.castView(view, R.id.lblSave, "field 'lblSave'", TextView.class);
    lblSaveClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    target.txtObjectID = Utils.findRequiredViewAsType(source, R.id.txtObjectID, "field 'txtObjectID'", EditText.class);
    target.txtObjectDesc = Utils.findRequiredViewAsType(source, R.id.txtObjectDesc, "field 'txtObjectDesc'", EditText.class);
    target.tableObjects = Utils.findRequiredViewAsType(source, R.id.tableObjects, "field 'tableObjects'", RecyclerView.class);
    target.lyTableBg = Utils.findRequiredViewAsType(source, R.id.lyTableBg, "field 'lyTableBg'", LinearLayout.class);
    // layoutBack has no field on the fragment, only a handler, so it is looked up untyped and
    // never cast.
    view = Utils.findRequiredView(source, R.id.layoutBack, "method 'back'");
    layoutBackClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    RegPrepackageFragment target = this.target;
    // this.target is cleared right after this check, so any later call to unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.navTitle = null;
    target.scrollContent = null;
    target.lblPrepackage = null;
    target.lblDefineNew = null;
    target.lblNew = null;
    target.lblObjectID = null;
    target.lblObjectDesc = null;
    target.lblSave = null;
    target.txtObjectID = null;
    target.txtObjectDesc = null;
    target.tableObjects = null;
    target.lyTableBg = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reference the fragment after unbind.
    lblNewClick.setOnClickListener(null);
    lblNewClick = null;
    lblSaveClick.setOnClickListener(null);
    lblSaveClick = null;
    layoutBackClick.setOnClickListener(null);
    layoutBackClick = null;
  }
}
