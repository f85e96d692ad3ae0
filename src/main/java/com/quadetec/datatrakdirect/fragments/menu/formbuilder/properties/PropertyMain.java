/*
 * Holds the properties that every form-builder field shares: id, type, name, report label,
 * tooltip, the hidden, source-verification, log-column and required switches, position and size.
 * The type-specific property cards each embed one. init(FB_Fragment) loads fb.currField into the
 * views and hides rows that do not apply to the field's type. When the panel is detached from its
 * window, saveProperties reads the views back. It checks names and size ranges, writes changes
 * into the same Field, resizes the field's on-screen view and sets fb.saveNeeded. If anything
 * changed, it records a single undo step.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.CAFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;

public class PropertyMain extends LinearLayout implements TextWatcher {
    private FB_Fragment fb;
    /**
     * Null until setUpFields runs. saveProperties returns early while it is null.
     */
    public Field f;
    /**
     * Collects whether any property changed during a single saveProperties call. It is reset at
     * the start of that call and is also set inside processNewBool.
     */
    private boolean undo;
    private Info info;

    @BindView(R.id.ll_content) LinearLayout ll_content;
    @BindView(R.id.lblHead) TextView lblHead;
    @BindView(R.id.lblHeadSize) TextView lblHeadSize;
    @BindView(R.id.labFldId) TextView labFldId;
    @BindView(R.id.lblFldId) TextView lblFldId;
    @BindView(R.id.labFldType) TextView labFldType;
    @BindView(R.id.lblFldType) TextView lblFldType;
    @BindView(R.id.labCA) TextView labCA;
    @BindView(R.id.labFldName) TextView labFldName;
    @BindView(R.id.txtFldName) EditText txtFldName;
    @BindView(R.id.labReportLabel)
    TextView labReportLabel;
    @BindView(R.id.txtReportLabel)
    EditText txtReportLabel;
    @BindView(R.id.labDescTooltip) TextView labDescTooltip;
    @BindView(R.id.txtDescTooltip) EditText txtDescTooltip;
    @BindView(R.id.swHidden) CustomSwitch swHidden;
    @BindView(R.id.swSrcVer) CustomSwitch swSrcVer;
    @BindView(R.id.swShowLog) CustomSwitch swShowLog;
    @BindView(R.id.labBlinding) TextView labBlinding;
    @BindView(R.id.swRequired) CustomSwitch swRequired;
    @BindView(R.id.labXPos) TextView labXPos;
    @BindView(R.id.txtXPos) EditText txtXPos;
    @BindView(R.id.labYPos) TextView labYPos;
    @BindView(R.id.txtYPos) EditText txtYPos;
    @BindView(R.id.labWidth) TextView labWidth;
    @BindView(R.id.txtWidth) EditText txtWidth;
    @BindView(R.id.labHeight) TextView labHeight;
    @BindView(R.id.txtHeight) EditText txtHeight;

    public PropertyMain(Context context) {
        super(context);
        init();
    }

    private void init() {
        ButterKnife.bind(this, inflate(getContext(), R.layout.property_main, this));
    }

    /**
     * fb must not be null. info is fetched first because setUpFields reads its colors for the
     * buttons and text.
     */
    public void init(FB_Fragment fb) {
        this.fb = fb;
        info = fb.getInfo();
        if (this.fb.currField != null)
            setUpFields();
    }

    private void setUpFields() {
        f = fb.currField;

        lblFldId.setText(String.valueOf(f.fldID));

        // Set CA and blinding button colors
        General.makeBuilderButton(labCA, info.segColor);
        General.makeBuilderButton(labBlinding, info.segColor);

        // Set type text property
        FType fType = f.fType;
        // Shows the enum constant name in lower case, so that for example SKETCHPAD shows as
        // "sketchpad".
        lblFldType.setText(fType.toString().toLowerCase());

        // Set field name property
        boolean fldNameVis = fType != FType.LABEL && fType != FType.IMAGELABEL && fType != FType.TABLE;
        txtFldName.setText(f.fldName);
        labFldName.setVisibility(fldNameVis ? View.VISIBLE : View.GONE);
        txtFldName.setVisibility(fldNameVis ? View.VISIBLE : View.GONE);

        // Set report label
        boolean reportLabelVis = fType != FType.LABEL && fType != FType.IMAGELABEL;
        txtReportLabel.setText(f.fldReportLabel);
        labReportLabel.setVisibility(reportLabelVis ? View.VISIBLE : View.GONE);
        txtReportLabel.setVisibility(reportLabelVis ? View.VISIBLE : View.GONE);

        // Set hidden field bool
        swHidden.setChecked(General.boolWithNumber(f.fldHidden));
        swHidden.setVisibility(fldNameVis ? View.VISIBLE : View.GONE);

        // Set derivative property visibility (based on form type)
        int formType = fb.f.formType;
        swSrcVer.setChecked(General.boolWithNumber(f.fldFLSV));
        // The switch appears only when the name row is shown and the form's formType is 3.
        swSrcVer.setVisibility(fldNameVis && formType == 3 ? View.VISIBLE : View.GONE);

        // Set tool tip property
        txtDescTooltip.setText(f.fldToolTip);
        swShowLog.setChecked(General.boolWithNumber(f.fldLogCol));
        swShowLog.setVisibility(fldNameVis ? View.VISIBLE : View.GONE);

        // Set required property
        swRequired.setChecked(General.boolWithNumber(f.fldReq));
        swRequired.setVisibility(fldNameVis ? View.VISIBLE : View.GONE);

        // Set blinding button
        boolean blindingVis = fType != FType.TABLE;
        labBlinding.setVisibility(blindingVis ? View.VISIBLE : View.GONE);
        labBlinding.setVisibility(blindingVis ? View.VISIBLE : View.GONE);

        // Set position properties
        txtXPos.setText(String.valueOf(f.fldX));
        txtYPos.setText(String.valueOf(f.fldY));

        // Set size properties
        txtWidth.setText(String.valueOf(f.fldWidth));
        txtHeight.setText(String.valueOf(f.fldHeight));

        // Text listeners
        txtWidth.addTextChangedListener(this);
        txtHeight.addTextChangedListener(this);
        txtReportLabel.addTextChangedListener(this);

        // Position properties are not directly editable
        txtXPos.setFocusable(false);
        txtYPos.setFocusable(false);

        doColors();

        // Runs after doColors so that its light-gray text overrides the regular text color just
        // applied to the width box.
        disableWidthForAutoGen();
    }

    private void disableWidthForAutoGen() {
        // For SELECT, RADIO and DATETIME fields the width box is disabled and greyed out. Its
        // stored width is then only compared, never changed from here.
        if (f.fType == FType.SELECT || f.fType == FType.RADIO || f.fType == FType.DATETIME) {
            txtWidth.setEnabled(false);
            txtWidth.setTextColor(Color.LTGRAY);
            txtWidth.setClickable(false);
        }
    }

    @OnClick (R.id.labCA)
    public void caTapped() {
        CAFragment fragment = new CAFragment();
        // The dialog is targeted at the builder fragment with request code 101, so its result is
        // delivered back to fb.
        fragment.setTargetFragment(fb, 101);

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        fragment.show(fb.requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * Returns the stored value unchanged when the switch matches it. Otherwise it returns the
     * switch state converted to a number, and it also sets the save and undo flags as a side
     * effect. For example, a stored 0 with the switch on gives the number for true and marks a
     * change.
     */
    private int processNewBool(int oldBool, CustomSwitch sw) {
        int newBool = oldBool;

        if (General.boolWithNumber(oldBool) != sw.isChecked()) {
            newBool = General.numberWithBool(sw.isChecked());
            fb.saveNeeded = true;
            undo = true;
        }
        return newBool;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching is the only save trigger shown, so a panel that is removed from the screen
        // commits whatever its views hold.
        saveProperties();
    }

    public void saveProperties() {
        // Skips the save when setUpFields never ran, for example when there was no current field.
        if (f == null)
            return;

        boolean isDerivative = fb.f.formType == 3;   // Check if form is a derivative
        // undo must be false before the property checks below, because any of them, including the
        // processNewBool calls, may set it.
        undo = false;

        FType fType = f.fType;
        // Name is read back only for types outside this list.
        boolean checkForValidName = fType != FType.LABEL && fType != FType.NORM && fType != FType.IMAGELABEL && fType != FType.TABLE;

        // Get new field name
        if (checkForValidName) {
            // Names with illegal characters raise an alert and leave the name as it was. The
            // remaining properties are still saved.
            if (General.validateFieldNameChars(txtFldName.getText().toString())) {
                // validateFieldName is given every page of the form. A null result leaves the name
                // unchanged. The upper-cased comparison means a change of case alone is ignored,
                // so typing "age" over a stored "AGE" changes nothing.
                String newName = General.validateFieldName(fb.f.pages, f, txtFldName.getText().toString());

                if (newName != null && !newName.toUpperCase().equals(f.fldName)) {
                    f.fldName = newName;
                    undo = true;
                    fb.saveNeeded = true;
                }
            } else
                Utilities.showAlert(getContext(), getContext().getString(R.string.illegal_field_name), getContext().getString(R.string.field_name_contains));
        }

        // Get report label
        if (fType != FType.LABEL && fType != FType.IMAGELABEL) {
            if (!f.fldReportLabel.equals(txtReportLabel.getText().toString())) {
                f.fldReportLabel = txtReportLabel.getText().toString();
                undo = true;
                fb.saveNeeded = true;

                // If table, make sure to update name as well
                if (fType == FType.TABLE)
                    f.fldTableName = f.fldReportLabel;
            }
        }

        // Get description tool tip
        if (!f.fldToolTip.equals(txtDescTooltip.getText().toString())) {
            f.fldToolTip = txtDescTooltip.getText().toString();
            undo = true;
            fb.saveNeeded = true;
        }

        // Get hidden bool
        if (fType != FType.LABEL && fType != FType.IMAGELABEL) {
            f.fldHidden = processNewBool(f.fldHidden, swHidden);

            // Get derivative bool
            if (isDerivative)
                f.fldFLSV = processNewBool(f.fldFLSV, swSrcVer);

            // Get log column bool
            f.fldLogCol = processNewBool(f.fldLogCol, swShowLog);

            // Get required bool
            f.fldReq = processNewBool(f.fldReq, swRequired);
        }

        // Get the new width
        int width = Utilities.convertStringNumber(txtWidth.getText().toString());
        // Only widths from 20 to 2000 that differ from the stored value are applied. For example,
        // with 250 stored, "300" sets the view's layout width to dpToPx(300) and stores 300, while
        // "15" is ignored.
        if (width >= 20 && width <= 2000 && f.fldWidth != width) {
            f.fldView.getLayoutParams().width = Utilities.dpToPx(width);
            // Changing the layout params alone does not resize the view on screen. requestLayout
            // makes the new size take effect.
            f.fldView.requestLayout();
            f.fldWidth = width;

            // Regenerate all label text on new width
            if (fType == FType.LABEL)
                fb.populateLabelField(f, f.fldText);

            undo = true;
            fb.saveNeeded = true;
        }

        // Get the new height
        int height = Utilities.convertStringNumber(txtHeight.getText().toString());
        // Uses the same rules as width: for example, "2500" is out of range and leaves the height
        // unchanged.
        if (height >= 20 && height <= 2000 && f.fldHeight != height) {
            f.fldView.getLayoutParams().height = Utilities.dpToPx(height);
            f.fldView.requestLayout();
            f.fldHeight = height;

            // Regenerate all label text on new height
            if (fType == FType.LABEL)
                fb.populateLabelField(f, f.fldText);

            undo = true;
            fb.saveNeeded = true;
        }

        // Get the new X position
        int xPos = Utilities.convertStringNumber(txtXPos.getText().toString());
        // A new X value is accepted only from 0 up to the field's width, and that width may
        // already have been updated above in this same call.
        if (xPos >= 0 && xPos <= f.fldWidth && xPos != f.fldX) {
            f.fldX = xPos;
            undo = true;
            fb.saveNeeded = true;
        }

        // Get the new Y position
        int yPos = Utilities.convertStringNumber(txtYPos.getText().toString());
        if (yPos >= 0 && yPos <= f.fldHeight && yPos != f.fldY) {
            f.fldY = yPos;
            undo = true;
            fb.saveNeeded = true;
        }

        // Add to undo
        if (undo)
            fb.addUndo();

        // If changes were made, show back button on top toolbar
        fb.displayLeftNavButton();
    }

    // Color screen building elements
    // ===============================
    private void doColors() {
        // Headings and read-only values use the form's title color, while captions and inputs use
        // its regular text color.
        int titleTextColor = info.titleColor;
        int regTextColor = info.textColor;

        lblHead.setTextColor(titleTextColor);
        lblHeadSize.setTextColor(titleTextColor);

        labFldId.setTextColor(regTextColor);
        lblFldId.setTextColor(titleTextColor);

        labFldType.setTextColor(regTextColor);
        lblFldType.setTextColor(titleTextColor);

        labFldName.setTextColor(regTextColor);
        txtFldName.setTextColor(regTextColor);

        labReportLabel.setTextColor(regTextColor);
        txtReportLabel.setTextColor(regTextColor);

        labDescTooltip.setTextColor(regTextColor);

        labXPos.setTextColor(regTextColor);
        txtXPos.setTextColor(regTextColor);

        labYPos.setTextColor(regTextColor);
        txtYPos.setTextColor(regTextColor);

        labWidth.setTextColor(regTextColor);
        txtWidth.setTextColor(regTextColor);

        labHeight.setTextColor(regTextColor);
        txtHeight.setTextColor(regTextColor);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void afterTextChanged(Editable s) {}
}
