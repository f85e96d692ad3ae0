/*
 * Edits the form builder's currently selected field when its type is TEXT, NUMBER, SLIDER, MEMO or
 * EMAIL, inside a card appended with a PropertyMain panel. The constructors inflate and bind the
 * layout, and then init(FB_Fragment) must be called to attach the fragment. If a field is
 * selected, setUpFields copies fb.currField into f, adjustFields loads its values and shows only
 * the controls for that type and form type, and doColors tints the labels. When the card is
 * detached, saveProperties writes changed values back into f, sets the fragment's shared
 * saveNeeded flag, rebuilds the field's view and adds an undo step.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.tools.NumberSliderView;
import com.quadetec.datatrakdirect.tools.TextFieldView;

import org.json.JSONArray;

public class TextBoxProperty extends CardView {
    /**
     * Supplies the current field, info colours, randomisation list, form type and the saveNeeded
     * and bExiting flags; null until init(FB_Fragment) runs.
     */
    private FB_Fragment fb;
    private Info info;
    /**
     * Field being edited; stays null if nothing was selected at init, which makes saveProperties
     * return at once.
     */
    private Field f;

    @BindView(R.id.lblHead)
    TextView lblHead;
    @BindView(R.id.lblML)
    TextView lblML;
    @BindView(R.id.lblRange)
    TextView lblRange;
    @BindView(R.id.lblSize)
    TextView lblSize;
    @BindView(R.id.lblTo)
    TextView lblTo;
    @BindView(R.id.lblDecPlaces)
    TextView lblDecPlaces;
    @BindView(R.id.lblMask)
    TextView lblMask;
    @BindView(R.id.lblRandAutoFill)
    TextView lblRandAutoFill;

    @BindView(R.id.txtML)
    EditText txtML;
    @BindView(R.id.txtDecPlaces)
    EditText txtDecPlaces;
    @BindView(R.id.txtSize)
    EditText txtSize;
    @BindView(R.id.txtHigh)
    EditText txtHigh;
    @BindView(R.id.txtLow)
    EditText txtLow;
    @BindView(R.id.txtMask)
    EditText txtMask;

    @BindView(R.id.ddRand)
    CustomDD ddRand;
    @BindView(R.id.swEraser)
    CustomSwitch swEraser;
    @BindView(R.id.ll_Property)
    LinearLayout ll_Property;
    @BindView(R.id.swSubjectEmail)
    CustomSwitch swSubjectEmail;
    @BindView(R.id.swMaskEmail)
    CustomSwitch swMaskEmail;

    @BindView(R.id.swMedCode)
    CustomSwitch swMedCode;
    @BindView(R.id.swMedTerm)
    CustomSwitch swMedTerm;
    @BindView(R.id.swWhoCode)
    CustomSwitch swWhoCode;
    @BindView(R.id.swWhoTerm)
    CustomSwitch swWhoTerm;
    @BindView(R.id.swHide)
    CustomSwitch swHide;


    public TextBoxProperty(Context context) {
        this(context, null);
    }

    public TextBoxProperty(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextBoxProperty(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root places the layout inside the card, and binding here makes
        // every @BindView field usable before init(FB_Fragment) touches them.
        ButterKnife.bind(this, inflate(context, R.layout.prop_edittext, this));

        setElevation(Utilities.dpToPx(8));
        setClickable(true);
    }

    /**
     * The fragment must be non-null because it is dereferenced at once. Fields are loaded before
     * PropertyMain is added, so PropertyMain sits after this card's own controls in ll_Property.
     */
    public void init(FB_Fragment _fb) {
        this.fb = _fb;
        this.info = this.fb.getInfo();

        if (this.fb.currField != null) {
            this.setUpFields();
        }

        // PropertyMain is added even when no field is selected.
        addMainProperty();
    }

    private void addMainProperty() {
        PropertyMain pm = new PropertyMain(getContext());
        pm.init(this.fb);
        ll_Property.addView(pm);
    }

    // -------------------------------------Set Up Properties-------------------------------------

    public void setUpFields() {
        this.f = this.fb.currField;
        this.adjustFields();
        this.doColors();
    }

    // -------------------------------------Save Properties-------------------------------------

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closing the panel through dismiss removes it, so detaching is what commits the edits.
        this.saveProperties();
    }

    public void saveProperties() {
        // While the builder is exiting, nothing is written back and no undo step is recorded.
        if (this.fb.bExiting) return;
        if (this.f == null) return;

        TextFieldView tv = null;
        NumberSliderView nsv = null;

        // tv and nsv stay null for other view types; they are used later only for the eraser flag
        // and setState.
        if (this.f.fldView instanceof TextFieldView) {
            tv = (TextFieldView) this.f.fldView;
        } else if (this.f.fldView instanceof NumberSliderView) {
            nsv = (NumberSliderView) this.f.fldView;
        }

        // bFrm is 1 only when the form's formType is 3; it gates the coding switches and the
        // randomisation dropdown, which are shown under the same condition.
        int bFrm = 0;
        if (this.fb.f.formType == 3) {
            bFrm = 1;
        }

        int ml = Utilities.convertStringNumber(txtML.getText().toString());
        // Only 1 to 200 is accepted; entering 0 or 250 keeps the old max length and does not mark
        // a change.
        if (ml > 0 && ml <= 200) {
            if (this.f.fldMaxLength != ml) {
                this.f.fldMaxLength = ml;
                this.fb.saveNeeded = true;
            }
        }

        if (this.f.fType == FType.EMAIL) {
            // getInt turns a null subject flag into 0, so an unset value reads as off; the mask
            // flag is passed straight to boolWithNumber.
            if (General.boolWithNumber(this.getInt(this.f.fldSubjectEmail)) != swSubjectEmail.isChecked()) {
                this.f.fldSubjectEmail = General.numberWithBool(swSubjectEmail.isChecked());
                this.fb.saveNeeded = true;
            }
        }

        if (this.f.fType == FType.EMAIL) {
            if (General.boolWithNumber(this.f.fldMaskEmail) != swMaskEmail.isChecked()) {
                this.f.fldMaskEmail = General.numberWithBool(swMaskEmail.isChecked());
                this.fb.saveNeeded = true;
            }
        }

        // medra and who
        if (bFrm != 0) {
            if (this.f.fType == FType.TEXT) {
                // Each value goes through saveSwitch, so a null field is stored as 0 when the
                // switch is off, and saveNeeded is set only when the on/off state differs.
                this.f.fldMeddraTerm = saveSwitch(this.getInt(this.f.fldMeddraTerm), General.numberWithBool(swMedTerm.isChecked()));
                this.f.fldMeddraCode = saveSwitch(this.getInt(this.f.fldMeddraCode), General.numberWithBool(swMedCode.isChecked()));
                this.f.fldWhoTerm = saveSwitch(this.getInt(this.f.fldWhoTerm), General.numberWithBool(swWhoTerm.isChecked()));
                this.f.fldWhoCode = saveSwitch(this.getInt(this.f.fldWhoCode), General.numberWithBool(swWhoCode.isChecked()));
            }
        }

        // Save Range
        if (this.f.fType == FType.NUMBER || this.f.fType == FType.SLIDER) {
            // The range is compared as text, so any textual difference from the stored min or max
            // rebuilds the whole range object.
            String min = General.getStringFromObject(this.f.fldRange, "min");
            String max = General.getStringFromObject(this.f.fldRange, "max");

            if (!min.equals(txtLow.getText().toString()) ||
                    !max.equals(txtHigh.getText().toString())) {
                this.f.fldRange = General.getRange(txtLow.getText().toString(),
                        txtHigh.getText().toString());
                this.fb.saveNeeded = true;
            }
        }

        // decimal places
        if (this.f.fType == FType.NUMBER) {
            // The new count is parsed a second time for the assignment; both parses read the same
            // box text.
            if (getInt(this.f.fldDecimalPlaces) != Utilities.convertStringNumber(txtDecPlaces.getText().toString())) {
                this.fb.saveNeeded = true;
                this.f.fldDecimalPlaces = Utilities.convertStringNumber(txtDecPlaces.getText().toString());
            }
        }

        // hide number box
        if (this.f.fType == FType.SLIDER) {
            if (General.boolWithNumber(this.getInt(this.f.fldHideScoreBox)) != swHide.isChecked()) {
                this.fb.saveNeeded = true;
                this.f.fldHideScoreBox = General.numberWithBool(swHide.isChecked());
            }
        }

        // memo
        if (this.f.fType == FType.MEMO) {
            // Sizes below 5 or above 100 are dropped without marking a change; for example 3
            // leaves fldSize as it was.
            if (this.f.fldSize != Utilities.convertStringNumber(txtSize.getText().toString())) {
                int size = Utilities.convertStringNumber(txtSize.getText().toString());
                if (size < 5 || size > 100) {
                } else {
                    this.f.fldSize = size;
                    this.fb.saveNeeded = true;
                }
            }
        }

        // mask
        if (this.f.fType == FType.TEXT) {
            String mask = txtMask.getText().toString();
            // A null mask counts as empty, so an empty box on a field with no mask is not a
            // change.
            String oldMask = this.f.fldMask == null ? "" : this.f.fldMask.toString();
            if (!oldMask.equals(mask)) {
                this.f.fldMask = mask;
                this.fb.saveNeeded = true;
            }
        }

        // Same type rule as the eraser switch's visibility in adjustFields; the text view's
        // bNoErase is kept as the inverse of the stored flag.
        if (this.f.fType != FType.MEMO && this.f.fType != FType.SLIDER) {
            if (General.boolWithNumber(this.getInt(this.f.fldEraser)) != swEraser.isChecked()) {
                this.f.fldEraser = General.numberWithBool(swEraser.isChecked());
                if (tv != null) tv.bNoErase = !General.boolWithNumber(this.getInt(this.f.fldEraser));
                this.fb.saveNeeded = true;
            }
        }

        if (bFrm != 0) {
            // Saved only under the conditions that show and fill the dropdown, so a hidden
            // dropdown never overwrites the stored id.
            if (this.fb.getRandList().length() > 0) {
                if (this.f.fType == FType.TEXT) {
                    if (this.getInt(this.f.fldRandAutoFillID) != ddRand.getCurrentValue()) {
                        this.f.fldRandAutoFillID = ddRand.getCurrentValue();
                        this.fb.saveNeeded = true;
                    }
                }
            }
        }

        // The views are reset to highlight state whether or not anything changed.
        if (tv != null) tv.setState(true, this.info.hlColor);
        if (nsv != null) nsv.setState(true, this.info.hlColor);

        // The rebuild always runs, even when no value changed.
        this.rebuildField(this.f);

        // saveNeeded is only ever set here, never cleared, so a flag left set by an earlier edit
        // also triggers an undo step.
        if (this.fb.saveNeeded) this.fb.addUndo();
    }

    /**
     * Picks the view cast from fType, so TEXT, NUMBER and MEMO fields must hold a TextFieldView
     * and SLIDER fields a NumberSliderView; EMAIL and other types get no rebuild of their
     * dimensions.
     */
    private void rebuildField(Field f) {
        switch (f.fType) {
            case TEXT:
            case NUMBER:
            case MEMO:
                TextFieldView tv = (TextFieldView) f.fldView;
                tv.buildFieldDimensions();
                break;
            case SLIDER:
                NumberSliderView nsv = (NumberSliderView) f.fldView;
                nsv.buildFieldDimensions();
                break;
            default:
        }

        // Highlight field if not in table
        if (!f.tableField) {
            this.fb.highlightField(f);
        }
    }

    /**
     * Compares truth values, not raw numbers: orig 0 with value 1 returns 1 and sets saveNeeded,
     * while orig 2 with value 1 keeps 2 if boolWithNumber treats both as true.
     */
    private int saveSwitch(int orig, int value) {
        int ret = orig;
        if (General.boolWithNumber(orig) != General.boolWithNumber(value)) {
            this.fb.saveNeeded = true;
            ret = value;
        }
        return ret;
    }

    // -------------------------------------adjustFields-------------------------------------

    private void adjustFields() {
        // Every optional control is hidden first and the matching ones are shown below, so a
        // reused panel keeps no controls from another field type.
        swSubjectEmail.setVisibility(GONE);
        swHide.setVisibility(GONE);
        swMaskEmail.setVisibility(GONE);
        swMedCode.setVisibility(GONE);
        swMedTerm.setVisibility(GONE);
        lblRandAutoFill.setVisibility(GONE);
        ddRand.setVisibility(GONE);
        swWhoCode.setVisibility(GONE);
        swWhoTerm.setVisibility(GONE);
        lblDecPlaces.setVisibility(GONE);
        txtDecPlaces.setVisibility(GONE);

        lblDecPlaces.setVisibility(GONE);
        txtDecPlaces.setVisibility(GONE);

        lblRange.setVisibility(GONE);
        lblTo.setVisibility(GONE);
        txtHigh.setVisibility(GONE);
        txtLow.setVisibility(GONE);

        lblSize.setVisibility(GONE);
        txtSize.setVisibility(GONE);

        lblML.setVisibility(GONE);
        lblML.setVisibility(GONE);
        txtML.setVisibility(GONE);

        lblMask.setVisibility(GONE);
        txtMask.setVisibility(GONE);

        swEraser.setVisibility(GONE);
        txtSize.setVisibility(GONE);

        // Reads fb.currField directly; setUpFields has just stored the same reference in f.
        Field f = this.fb.currField;

        if (f.fType == FType.NUMBER || f.fType == FType.SLIDER) {
            if (f.fType == FType.NUMBER) {
                txtDecPlaces.setText(String.valueOf(this.getInt(f.fldDecimalPlaces)));
            }

            // Expand Range
            General.setRange(txtLow, txtHigh, f.fldRange);

            if (f.fType == FType.SLIDER) {
                swHide.setChecked(General.boolWithNumber(this.getInt(f.fldHideScoreBox)));
                swHide.setVisibility(VISIBLE);
            }
        }

        if (f.fType == FType.EMAIL) {
            swSubjectEmail.setChecked(General.boolWithNumber(this.getInt(f.fldSubjectEmail)));
            swMaskEmail.setChecked(General.boolWithNumber(f.fldMaskEmail));
        }

        if (f.fType == FType.TEXT) {
            // A null flag leaves the switch in its current state instead of forcing it off.
            if (f.fldWhoCode != null) swWhoCode.setChecked(General.boolWithNumber(this.getInt(f.fldWhoCode)));
            if (f.fldWhoTerm != null) swWhoTerm.setChecked(General.boolWithNumber(this.getInt(f.fldWhoTerm)));
            if (f.fldMeddraCode != null) swMedCode.setChecked(General.boolWithNumber(this.getInt(f.fldMeddraCode)));
            if (f.fldMeddraTerm != null) swMedTerm.setChecked(General.boolWithNumber(this.getInt(f.fldMeddraTerm)));

            txtMask.setText(f.fldMask);
        }

        swEraser.setChecked(General.boolWithNumber(this.getInt(f.fldEraser)));

        // max length
        int ml = 25;

        if (f.fldMaxLength > 0) ml = f.fldMaxLength;
        txtML.setText(String.valueOf(ml));


        if (f.fType == FType.MEMO) {
            txtSize.setText(String.valueOf(f.fldSize));
        }

        // The dropdown is filled for any TEXT field when the list is non-empty, but it is only
        // made visible below for formType 3.
        if (this.fb.getRandList().length() > 0) {
            if (f.fType == FType.TEXT) {
                JSONArray ja = General.makeFieldChoices(this.fb.getRandList(),
                        "rand_name", "rand_id");
                ddRand.setFieldValue(ja, getInt(f.fldRandAutoFillID));
            }
        }

        if (f.fType != FType.MEMO && f.fType != FType.SLIDER) {
            swEraser.setVisibility(VISIBLE);
        }

        // Max length is the only editor shown for every field type.
        lblML.setVisibility(VISIBLE);
        txtML.setVisibility(VISIBLE);

        // Email switches are loaded for every email field but shown only on form type 3.
        if (fb.f.formType == 3) {
            if (f.fType == FType.EMAIL) {
                swSubjectEmail.setVisibility(VISIBLE);
                swMaskEmail.setVisibility(VISIBLE);
            }
        }

        if (f.fType == FType.MEMO) {
            lblSize.setVisibility(VISIBLE);
            txtSize.setVisibility(VISIBLE);
        }

        if (f.fType == FType.NUMBER || f.fType == FType.SLIDER) {
            if (f.fType != FType.SLIDER) {
                lblDecPlaces.setVisibility(VISIBLE);
                txtDecPlaces.setVisibility(VISIBLE);
            }
            lblRange.setVisibility(VISIBLE);
            txtLow.setVisibility(VISIBLE);
            lblTo.setVisibility(VISIBLE);
            txtHigh.setVisibility(VISIBLE);
        }

        if (fb.f.formType == 3) {
            if (f.fType == FType.TEXT) {
                // rand
                if (fb.getRandList().length() > 0) {
                    lblRandAutoFill.setVisibility(VISIBLE);
                    ddRand.setVisibility(VISIBLE);
                }

                swMedCode.setVisibility(VISIBLE);
                swMedTerm.setVisibility(VISIBLE);
                swWhoCode.setVisibility(VISIBLE);
                swWhoTerm.setVisibility(VISIBLE);
            }
        }

        // mask
        if (f.fType == FType.TEXT) {
            lblMask.setVisibility(VISIBLE);
            txtMask.setVisibility(VISIBLE);
        }

    }

    /**
     * Tints only the labels, using the form's title colour.
     */
    private void doColors() {
        int titleColor = info.titleColor;
        lblHead.setTextColor(titleColor);
        lblML.setTextColor(titleColor);
        lblRange.setTextColor(titleColor);
        lblSize.setTextColor(titleColor);
        lblTo.setTextColor(titleColor);
        lblDecPlaces.setTextColor(titleColor);
        lblMask.setTextColor(titleColor);
        lblRandAutoFill.setTextColor(titleColor);
    }

    /**
     * Null is read as 0, so unset numeric flags count as off and unset ids as 0.
     */
    private int getInt(Number num) {
        if (num == null) return 0;

        return num.intValue();
    }

    /**
     * Bound to the close button; before init(FB_Fragment) has run, fb is null and the click does
     * nothing.
     */
    @OnClick(R.id.btnClose)
    public void dismiss() {
        if(this.fb != null) {
            this.fb.removeExternalViews();
        }
    }

}
