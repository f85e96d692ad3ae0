/*
 * Shows a card whose slider-specific inputs are filled from FB_Fragment's currField, followed by a
 * PropertyMain block. Nothing is written while the user types. When the card is detached from the
 * window, saveProperties compares every input with the field. Only if something differs does it
 * store all values, mark the form as needing a save, and replace the field's view with a freshly
 * built VsliderView. After that it registers gesture, highlight and undo with the form builder.
 * init(FB_Fragment) must be called after construction; until then nothing is bound to a field and
 * saving does nothing.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.tools.VsliderView;

/**
 * Floating property card for vertical slider fields: tick sizes, number of minor ticks and their
 * spacing, ball size, the upper and lower descriptors, steps (count, increment, start), the score
 * box (width, title, hidden) and then the shared PropertyMain block. Closing the card saves the
 * edits and rebuilds the slider view, as the other property cards do.
 */
public class VSliderProperty extends CardView {

    private FB_Fragment fb;
    private Field f;

    private LinearLayout ll_Property;
    private EditText txtMajorWidth, txtMajorHeight, txtMinorWidth, txtMinorHeight, txtMinorTicks, txtSpace,
            txtBallSize, txtUpper, txtLower, txtSteps, txtIncrement, txtStartStep, txtBoxWidth, txtScoreTitle;
    private CustomSwitch swHide;

    /**
     * Every constructor funnels into the three-argument one, so the layout is inflated exactly
     * once whichever constructor is used.
     */
    public VSliderProperty(Context context) {
        this(context, null);
    }

    public VSliderProperty(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSliderProperty(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflates prop_vslider with this card as parent, so the findViewById calls that follow
        // search the inflated layout.
        inflate(context, R.layout.prop_vslider, this);
        ll_Property = findViewById(R.id.ll_Property);
        txtMajorWidth = findViewById(R.id.txtMajorWidth);
        txtMajorHeight = findViewById(R.id.txtMajorHeight);
        txtMinorWidth = findViewById(R.id.txtMinorWidth);
        txtMinorHeight = findViewById(R.id.txtMinorHeight);
        txtMinorTicks = findViewById(R.id.txtMinorTicks);
        txtSpace = findViewById(R.id.txtSpace);
        txtBallSize = findViewById(R.id.txtBallSize);
        txtUpper = findViewById(R.id.txtUpper);
        txtLower = findViewById(R.id.txtLower);
        txtSteps = findViewById(R.id.txtSteps);
        txtIncrement = findViewById(R.id.txtIncrement);
        txtStartStep = findViewById(R.id.txtStartStep);
        txtBoxWidth = findViewById(R.id.txtBoxWidth);
        txtScoreTitle = findViewById(R.id.txtScoreTitle);
        swHide = findViewById(R.id.swHide);
        // Close only calls dismiss; the save happens later, when the card detaches.
        findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
        setElevation(Utilities.dpToPx(8));
        setClickable(true);
    }

    public void init(FB_Fragment fb) {
        this.fb = fb;
        // With no current field f stays null, the inputs stay empty, and saveProperties returns at
        // once; PropertyMain is still added.
        if (fb.currField != null) {
            f = fb.currField;
            txtMajorWidth.setText(String.valueOf(f.fldTickMajorWidth));
            txtMajorHeight.setText(String.valueOf(f.fldTickMajorHeight));
            txtMinorWidth.setText(String.valueOf(f.fldTickMinorWidth));
            txtMinorHeight.setText(String.valueOf(f.fldTickMinorHeight));
            txtMinorTicks.setText(String.valueOf(f.fldNumberMinorTicks));
            txtSpace.setText(String.valueOf(f.fldSpaceBetweenTicks));
            txtBallSize.setText(String.valueOf(f.fldBallSize));
            txtUpper.setText(f.fldUpperDescriptor);
            txtLower.setText(f.fldLowerDescriptor);
            txtSteps.setText(String.valueOf(f.fldNumberSteps));
            txtIncrement.setText(String.valueOf(f.fldStepIncrement));
            txtStartStep.setText(String.valueOf(f.fldStartStep));
            txtBoxWidth.setText(String.valueOf(f.fldBoxWidth));
            txtScoreTitle.setText(f.fldScoreLabelTitle);
            // The stored value becomes text, then a number, then a boolean; saveProperties repeats
            // the same conversion when comparing, so an unchanged switch does not count as an
            // edit.
            swHide.setChecked(General.boolWithNumber(Utilities.convertStringNumber(String.valueOf(f.fldHideScoreBox))));
        }
        // Added after the slider inputs fill in, so the shared block sits below them in
        // ll_Property.
        PropertyMain pm = new PropertyMain(getContext());
        pm.init(fb);
        ll_Property.addView(pm);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saving is tied to detaching, so edits are kept however the card is removed, not only
        // through the close button.
        saveProperties();
    }

    /**
     * A number left blank or not a number keeps the stored value.
     */
    private int number(EditText txt, int old) {
        // Trimming lets " 12 " parse as 12. A blank entry, "abc" or a number too large for int
        // throws and yields old, while "-3" parses to -3.
        String text = txt.getText().toString().trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return old;
        }
    }

    public void saveProperties() {
        // Returns without saving while the form builder is exiting, or when init(FB_Fragment) has
        // not bound a field.
        if (fb == null || f == null || fb.bExiting) return;
        // Parsed once and reused in both the comparison and the assignment; the old value goes
        // through the same text-to-number conversion as in init.
        int boxWidth = number(txtBoxWidth, Utilities.convertStringNumber(String.valueOf(f.fldBoxWidth)));
        // Each input is compared with what would be stored, so an entry that fails to parse counts
        // as unchanged. Text fields are compared exactly, so an added trailing space counts as a
        // change.
        boolean changed = f.fldTickMajorWidth != number(txtMajorWidth, f.fldTickMajorWidth)
                || f.fldTickMajorHeight != number(txtMajorHeight, f.fldTickMajorHeight)
                || f.fldTickMinorWidth != number(txtMinorWidth, f.fldTickMinorWidth)
                || f.fldTickMinorHeight != number(txtMinorHeight, f.fldTickMinorHeight)
                || f.fldNumberMinorTicks != number(txtMinorTicks, f.fldNumberMinorTicks)
                || f.fldSpaceBetweenTicks != number(txtSpace, f.fldSpaceBetweenTicks)
                || f.fldBallSize != number(txtBallSize, f.fldBallSize)
                || f.fldNumberSteps != number(txtSteps, f.fldNumberSteps)
                || f.fldStepIncrement != number(txtIncrement, f.fldStepIncrement)
                || f.fldStartStep != number(txtStartStep, f.fldStartStep)
                || boxWidth != Utilities.convertStringNumber(String.valueOf(f.fldBoxWidth))
                || !txtUpper.getText().toString().equals(f.fldUpperDescriptor)
                || !txtLower.getText().toString().equals(f.fldLowerDescriptor)
                || !txtScoreTitle.getText().toString().equals(f.fldScoreLabelTitle)
                || swHide.isChecked() != (General.boolWithNumber(Utilities.convertStringNumber(String.valueOf(f.fldHideScoreBox))));
        // Without a change nothing is written, saveNeeded stays as it was and no undo step is
        // recorded.
        if (!changed) return;

        f.fldTickMajorWidth = number(txtMajorWidth, f.fldTickMajorWidth);
        f.fldTickMajorHeight = number(txtMajorHeight, f.fldTickMajorHeight);
        f.fldTickMinorWidth = number(txtMinorWidth, f.fldTickMinorWidth);
        f.fldTickMinorHeight = number(txtMinorHeight, f.fldTickMinorHeight);
        f.fldNumberMinorTicks = number(txtMinorTicks, f.fldNumberMinorTicks);
        f.fldSpaceBetweenTicks = number(txtSpace, f.fldSpaceBetweenTicks);
        f.fldBallSize = number(txtBallSize, f.fldBallSize);
        f.fldNumberSteps = number(txtSteps, f.fldNumberSteps);
        f.fldStepIncrement = number(txtIncrement, f.fldStepIncrement);
        f.fldStartStep = number(txtStartStep, f.fldStartStep);
        f.fldBoxWidth = boxWidth;
        f.fldUpperDescriptor = txtUpper.getText().toString();
        f.fldLowerDescriptor = txtLower.getText().toString();
        f.fldScoreLabelTitle = txtScoreTitle.getText().toString();
        f.fldHideScoreBox = General.numberWithBool(swHide.isChecked());
        // Set only after every value is copied into f, so the flag never marks a half-written
        // field.
        fb.saveNeeded = true;

        // The slider reads its settings only when it is built, so a new view replaces the old one.
        if (f.fldView != null && f.fldView.getParent() instanceof ViewGroup) {
            ((ViewGroup) f.fldView.getParent()).removeView(f.fldView);
        }
        // The new view is built after f holds the new values, because it takes them from f in
        // init.
        VsliderView vs = new VsliderView(fb.getContext());
        vs.init(f, fb);
        f.fldView = vs;
        // Gesture handling and highlighting are registered on the new view, and the undo step is
        // taken last, after f points at it.
        fb.addFieldGesture(f);
        fb.highlightField(f);
        fb.addUndo();
    }

    public void dismiss() {
        // Does nothing when init(FB_Fragment) never ran, since fb is still null.
        if (fb != null) fb.removeExternalViews();
    }
}
