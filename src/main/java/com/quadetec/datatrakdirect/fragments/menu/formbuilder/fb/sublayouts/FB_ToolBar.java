/*
 * A toolbar of image buttons for the form-builder screen that inflates its own layout, binds its
 * buttons and routes every tap to the FB_Fragment passed to init. Each tap first asks the fragment
 * to remove external views, then runs the button's action, then updates the tints so the tapped
 * button toggles while the other toggle buttons return to unselected. Selection lives in each
 * button's tag, with 1 meaning unselected and 2 meaning selected. Taps do nothing until init has
 * been called, because onClick returns early while fb is null.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.sublayouts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;

public class FB_ToolBar extends RelativeLayout implements View.OnClickListener {
  @BindView(R.id.rl_parent)
  RelativeLayout rlParent;

  @BindView(R.id.btnDictionary)
  public ImageButton btnDictionary;

  @BindView(R.id.btnNewForm)
  ImageButton btnNewForm;

  @BindView(R.id.btnUndo)
  public ImageButton btnUndo;

  @BindView(R.id.btnRedo)
  public ImageButton btnRedo;

  @BindView(R.id.btnText)
  ImageButton btnText;

  @BindView(R.id.btnTools)
  ImageButton btnTools;

  @BindView(R.id.btnProperties)
  ImageButton btnProperties;

  @BindView(R.id.btnPages)
  ImageButton btnPages;

  @BindView(R.id.btnPreview)
  ImageButton btnPreview;

  private FB_Fragment fb;

  public FB_ToolBar(Context context) {
    super(context);
  }

  /**
   * This two-argument constructor, which the layout inflater uses, inflates fb_toolbar_tab into
   * this view so the bound children exist by the time onFinishInflate runs.
   */
  public FB_ToolBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.fb_toolbar_tab, this);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Binding must come before setColor and the listener loop, since both dereference the bound
    // buttons.
    ButterKnife.bind(this);

    setColor();

    // Every direct child of rlParent sends its taps to onClick; undo and redo are then given the
    // same listener explicitly.
    for(int i=0; i<rlParent.getChildCount(); i++) {
      rlParent.getChildAt(i).setOnClickListener(this);
    }

    btnUndo.setOnClickListener(this);
    btnRedo.setOnClickListener(this);
  }

  public void init(FB_Fragment fb) {
    this.fb = fb;
  }

  /**
   * isText is true only for the text button. Any other button clears fb.canAddLbl, so label adding
   * stays on only while the text button was the last one tapped.
   */
  private void setColorState(View v, boolean isText) {
    if(!isText) fb.canAddLbl = false;
    // Tag 1 means unselected; toggling it marks the button selected (2)
    boolean isVis = v.getTag() != null && Integer.parseInt(String.valueOf(v.getTag())) == 1;
    // The old tag is read before setColor resets every toggle tag to 1. Example: tapping a button
    // tagged 1 gives state 2 and the seg_color tint; tapping it again gives state 1 and the
    // unselected tint.
    int state = isVis ? 2 : 1;
    setColor();

    // setColor never resets undo and redo, so their tag and tint alternate on each of their own
    // taps.
    if(v instanceof ImageButton) {
      v.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), state == 1 ? R.color.tool_unsel_clr : R.color.seg_color)));
      v.setTag(state);
    }
  }

  @Override
  public void onClick(View v) {
    if(null == fb) return;
    // External views are removed before every action, including the Tools, Properties and Pages
    // actions that then ask to show them again.
    fb.removeExternalViews();
    boolean isTxt = false;
    switch (v.getId()) {
      case R.id.btnDictionary:
        fb.moveToDataDictionary();
        break;

      case R.id.btnNewForm:
        fb.openFormLib();
        break;

      case R.id.btnText:
        fb.canAddLbl = !fb.canAddLbl;
        isTxt = true;
        break;

      case R.id.btnPreview:
        fb.previewTapped();
        break;

      case R.id.btnUndo:
        fb.undoTapped();
        break;

      case R.id.btnRedo:
        fb.redoTapped();
        break;

      case R.id.btnTools:
        // The tag still holds the state from before this tap, because setColorState runs only
        // after the switch.
        showExtView("Tools", v.getTag());
        break;

      case R.id.btnProperties:
        showExtView("Properties", v.getTag());
        break;

      case R.id.btnPages:
        showExtView("Pages", v.getTag());
        break;
    }
    setColorState(v, isTxt);
  }

  private void showExtView(String tag, Object tagState) {
    // A missing or non-Integer tag maps to -1 and requests false. Tag 1 (currently unselected)
    // requests true, and tag 2 requests false.
    int state = (tagState instanceof Integer ? ((int) tagState) : -1);
    fb.displayExtViews(tag, state == 1);
  }

  private void setTags() {
    int state = 1;
    btnDictionary.setTag(state);
    btnPreview.setTag(state);
    btnNewForm.setTag(state);
    btnText.setTag(state);
    btnTools.setTag(state);
    btnProperties.setTag(state);
    btnPages.setTag(state);
  }

  public void setColor() {
    ColorStateList csl = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.tool_unsel_clr));
    btnDictionary.setBackgroundTintList(csl);
    btnPreview.setBackgroundTintList(csl);
    btnNewForm.setBackgroundTintList(csl);
    btnText.setBackgroundTintList(csl);
    btnTools.setBackgroundTintList(csl);
    btnProperties.setBackgroundTintList(csl);
    btnPages.setBackgroundTintList(csl);
    setTags();
  }

  /**
   * Performs the same reset as setColor but leaves btnText's tint and tag alone, so a selected
   * text button stays selected.
   */
  public void setPartialColor() {
    ColorStateList csl = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.tool_unsel_clr));
    btnDictionary.setBackgroundTintList(csl);
    btnPreview.setBackgroundTintList(csl);
    btnNewForm.setBackgroundTintList(csl);
    btnTools.setBackgroundTintList(csl);
    btnProperties.setBackgroundTintList(csl);
    btnPages.setBackgroundTintList(csl);
    
    int state = 1;
    btnDictionary.setTag(state);
    btnPreview.setTag(state);
    btnNewForm.setTag(state);
    btnTools.setTag(state);
    btnProperties.setTag(state);
    btnPages.setTag(state);
  }
}
