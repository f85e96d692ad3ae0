/*
 * Binds the TextWindow's layout to its fields and click handlers in the ButterKnife style. The
 * constructor looks up each view by id in the given source, stores it on the target, and attaches
 * a debouncing click listener; unbind undoes all of this. Nine views route clicks to optionsTapped
 * with the clicked view, and two of those are buttons that get no field on the target, while done,
 * cancel and font each call their own no-argument handler. The binding keeps its own reference to
 * every clickable view so unbind can remove their listeners after the target's fields are nulled.
 * Call unbind exactly once per binding.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadetec.datatrakdirect.R;

public class TextWindow_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as cleared and makes a second unbind
   * throw.
   */
  private TextWindow target;

  /**
   * Kept apart from target.lblBold so unbind can still detach the listener after clearing the
   * target's fields; each ...View field below serves the same purpose for its view.
   */
  private View lblBoldView;

  private View lblItalicView;

  private View lblUnderlineView;

  private View lblStrikeThroughView;

  private View lblSubscriptView;

  private View lblSuperScriptView;

  private View lblFSView;

  private View lblDoneView;

  private View lblCancelView;

  private View lblFontView;

  private View btnColorPickerView;

  private View btnFSView;

  /**
   * source is the root searched for every id; findRequiredView throws, naming the quoted field or
   * method, when an id is absent, so the layout must contain every id bound here.
   */
  public TextWindow_ViewBinding(TextWindow target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.lblBold, "field 'lblBold' and method 'optionsTapped'");
    // castView checks that the found view is a TextView before it is assigned to the target field;
    // the same find, cast, store and listen sequence repeats for each label below.
    target.lblBold = Utils.castView(view, R.id.lblBold, "field 'lblBold'", TextView.class);
    lblBoldView = view;
    // DebouncingOnClickListener suppresses a click that arrives right after another, so a quick
    // double tap invokes the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed through so the shared optionsTapped handler can tell which
        // formatting control fired.
        target.optionsTapped(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblItalic, "field 'lblItalic' and method 'optionsTapped'");
    target.lblItalic = Utils.castView(view, R.id.lblItalic, "field 'lblItalic'", TextView.class);
    lblItalicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.optionsTapped(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblUnderline, "field 'lblUnderline' and method 'optionsTapped'");
    target.lblUnderline = Utils.castView(view, R.id.lblUnderline, "field 'lblUnderline'", TextView.class);
    lblUnderlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.optionsTapped(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblStrikeThrough, "field 'lblStrikeThrough' and method 'optionsTapped'");
    target.lblStrikeThrough = Utils.castView(view, R.id.lblStrikeThrough, "field 'lblStrikeThrough'", TextView.class);
    lblStrikeThroughView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.optionsTapped(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblSubscript, "field 'lblSubscript' and method 'optionsTapped'");
    target.lblSubscript = Utils.castView(view, R.id.lblSubscript, "field 'lblSubscript'", TextView.class);
    lblSubscriptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.optionsTapped(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblSuperScript, "field 'lblSuperScript' and method 'optionsTapped'");
    target.lblSuperScript = Utils.castView(view, R.id.lblSuperScript, "field 'lblSuperScript'", TextView.class);
    lblSuperScriptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.optionsTapped(clicked);
      }
    });
    // txtText has no click handler, so it is found and cast in one call and needs no separate View
    // field for unbind.
    target.txtText = Utils.findRequiredViewAsType(source, R.id.txtText, "field 'txtText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.lblFS, "field 'lblFS' and method 'optionsTapped'");
    target.lblFS = Utils.castView(view, R.id.lblFS, "field 'lblFS'", TextView.class);
    lblFSView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.optionsTapped(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.lblDone, "field 'lblDone' and method 'doneTapped'");
    target.lblDone = Utils.castView(view, R.id.lblDone, "field 'lblDone'", TextView.class);
    lblDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Done, cancel and font handlers take no argument because each is bound to a single view.
        target.doneTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblCancel, "field 'lblCancel' and method 'cancelTapped'");
    target.lblCancel = Utils.castView(view, R.id.lblCancel, "field 'lblCancel'", TextView.class);
    lblCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cancelTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.lblFont, "field 'lblFont' and method 'fontTapped'");
    target.lblFont = Utils.castView(view, R.id.lblFont, "field 'lblFont'", TextView.class);
    lblFontView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.fontTapped();
      }
    });
    // Bound only for its click, so the target gets no field for this button and the only reference
    // is btnColorPickerView; btnFS below is bound the same way.
    view = Utils.findRequiredView(source, R.id.btnColorPicker, "method 'optionsTapped'");
    btnColorPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.optionsTapped(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFS, "method 'optionsTapped'");
    btnFSView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.optionsTapped(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    TextWindow target = this.target;
    // Rejects a second unbind, which would otherwise call setOnClickListener on View fields that
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this.target first lets the local copy finish the cleanup while any later unbind call
    // is rejected.
    this.target = null;

    // Dropping the target's view references lets the inflated views be released while the
    // TextWindow object lives on.
    target.lblBold = null;
    target.lblItalic = null;
    target.lblUnderline = null;
    target.lblStrikeThrough = null;
    target.lblSubscript = null;
    target.lblSuperScript = null;
    target.txtText = null;
    target.lblFS = null;
    target.lblDone = null;
    target.lblCancel = null;
    target.lblFont = null;

    // Each anonymous listener holds the target and this binding, so removing it breaks the link
    // from the view back to them; the View field is nulled right after.
    lblBoldView.setOnClickListener(null);
    lblBoldView = null;
    lblItalicView.setOnClickListener(null);
    lblItalicView = null;
    lblUnderlineView.setOnClickListener(null);
    lblUnderlineView = null;
    lblStrikeThroughView.setOnClickListener(null);
    lblStrikeThroughView = null;
    lblSubscriptView.setOnClickListener(null);
    lblSubscriptView = null;
    lblSuperScriptView.setOnClickListener(null);
    lblSuperScriptView = null;
    lblFSView.setOnClickListener(null);
    lblFSView = null;
    lblDoneView.setOnClickListener(null);
    lblDoneView = null;
    lblCancelView.setOnClickListener(null);
    lblCancelView = null;
    lblFontView.setOnClickListener(null);
    lblFontView = null;
    btnColorPickerView.setOnClickListener(null);
    btnColorPickerView = null;
    btnFSView.setOnClickListener(null);
    btnFSView = null;
  }
}
