/*
 * A card panel that shows and edits the settings of the form open in the form builder. After
 * construction, init(FB_Fragment) must be called: it keeps the builder and its Info, then
 * adjustFields copies the Form's values into inputs and switches, hides study-only controls unless
 * the form type is 3, applies colors, and fills the drop-downs. When the panel leaves the window,
 * saveProperties writes the inputs back into the same Form, raising the builder's saveNeeded flag
 * for each changed value and adding an undo step if the flag is set. The line height input also
 * resizes the builder's selected fields.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.cviews.fontcontrol.FontSelector;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.tools.BarCodeView;
import com.quadetec.datatrakdirect.tools.CheckBoxView;
import com.quadetec.datatrakdirect.tools.DateTimeView;
import com.quadetec.datatrakdirect.tools.RadioView;
import com.quadetec.datatrakdirect.tools.SelectView;
import com.quadetec.datatrakdirect.tools.TextFieldView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bound views are filled from fb.f when init(FB_Fragment) runs and are read back into fb.f when
 * the view detaches, so fb.f is both the source and the target of every edit.
 */
public class FormProperty extends CardView {

    /**
     * Text inputs for the form's string and number settings; numbers are shown with String.valueOf
     * and parsed back with Utilities.convertStringNumber.
     */
    @BindView(R.id.txtName) EditText txtName;
    @BindView(R.id.txtDesc) EditText txtDesc;
    @BindView(R.id.txtSeq) EditText txtSeq;
    @BindView(R.id.txtSaveBtnText) EditText txtSaveBtnText;
    @BindView(R.id.txtFormFooter) TextView txtFormFooter;
    @BindView(R.id.txtWidth) EditText txtWidth;
    @BindView(R.id.txtHeight) EditText txtHeight;
    @BindView(R.id.txtFldPrefix)EditText txtFldPrefix;
    @BindView(R.id.txtLineHeight) EditText txtLineHeight;


    /**
     * Drop-downs whose choices are built in adjustFields; their getCurrentValue is stored as an
     * int on the Form.
     */
    @BindView(R.id.ddType) CustomDD ddType;
    @BindView(R.id.ddBuildTarget) CustomDD ddBuildTarget;
    @BindView(R.id.ddRecRelation) CustomDD ddRecRelation;
    @BindView(R.id.ddLocation) CustomDD ddLocation;

    @BindView(R.id.swLogForm) CustomSwitch swLogForm;
    @BindView(R.id.swSingleCol) CustomSwitch swSingleCol;


    /**
     * Study-only controls: doColors hides them unless formType is 3, and saveProperties reads most
     * of them only in that case.
     */
    @BindView(R.id.ddVD) CustomDD ddVD;
    @BindView(R.id.ddDatePrecision) CustomDD ddDatePrecision;
    @BindView(R.id.ddDDE) CustomDD ddDDE;
    @BindView(R.id.ddStudyFormType) CustomDD ddStudyFormType;

    @BindView(R.id.swIDE) CustomSwitch swIDE;
    @BindView(R.id.swSupVOW) CustomSwitch swSupVOW;
    @BindView(R.id.swOmitErr) CustomSwitch swOmitErr;
    @BindView(R.id.swEpro) CustomSwitch swEpro;
    @BindView(R.id.swSaveDraft) CustomSwitch swSaveDraft;
    @BindView(R.id.swOmit1) CustomSwitch swOmit1;
    @BindView(R.id.swOmit2) CustomSwitch swOmit2;
    @BindView(R.id.swOmit3) CustomSwitch swOmit3;
    @BindView(R.id.swOmit4) CustomSwitch swOmit4;
    @BindView(R.id.swOmit5) CustomSwitch swOmit5;
    @BindView(R.id.swPreserve) CustomSwitch swPreserve;

    @BindView(R.id.ddAdjlevel) CustomDD ddAdjLevel;
    @BindView(R.id.ddAdjForm) CustomDD ddAdjForm;
    @BindView(R.id.ddAdjRole) CustomDD ddAdjRole;
    @BindView(R.id.ddModRole) CustomDD ddModRole;
    @BindView(R.id.swAdjForm) CustomSwitch swAdjForm;
    @BindView(R.id.swAdjudicate) CustomSwitch swAdjudicate;
    @BindView(R.id.ddDevice) CustomDD ddDevice;

    /**
     * Containers that are hidden as whole groups for forms whose type is not 3.
     */
    @BindView(R.id.ll_review) LinearLayout ll_review;
    @BindView(R.id.ll_adjudication) LinearLayout ll_adjudication;
    @BindView(R.id.ll_device) LinearLayout ll_device;
    /**
     * Labels that are only recolored by doColors and never read.
     */
    @BindView(R.id.labType) TextView labType;
    @BindView(R.id.labModRole) TextView labModRole;

    @BindView(R.id.labBuildTarget) TextView labBuildTarget;
    @BindView(R.id.labRecRelation) TextView labRecRelation;
    @BindView(R.id.labLocation) TextView labLocation;
    @BindView(R.id.labSaveBtnTxt) TextView labSaveBtnTxt;
    @BindView(R.id.labDefaultText) TextView labDefaultText;
    @BindView(R.id.labName) TextView labName;
    @BindView(R.id.labDesc) TextView labDesc;
    @BindView(R.id.labSeq) TextView labSeq;
    @BindView(R.id.labWidth) TextView labWidth;
    @BindView(R.id.labHeight) TextView labHeight;
    @BindView(R.id.labLineHeight) TextView labLineHeight;

    @BindView(R.id.labDDE) TextView labDDE;
    @BindView(R.id.labDatePrecision) TextView labDatePrecision;
    @BindView(R.id.labVD) TextView labVD;

    @BindView(R.id.labReviewLevels) TextView labReviewLevels;
    @BindView(R.id.labAdjForm2) TextView labAdjForm2;
    @BindView(R.id.labStudyFormType) TextView labStudyFormType;
    @BindView(R.id.labAdjRole) TextView labAdjRole;
    @BindView(R.id.labAdjudication) TextView labAdjudication;
    @BindView(R.id.labAdjlevel) TextView labAdjlevel;

    @BindView(R.id.labFormFooter) TextView labFormFooter;
    @BindView(R.id.labGenProp) TextView labGenProp;
    @BindView(R.id.labFormMetrics) TextView labFormMetrics;
    @BindView(R.id.labFormId) TextView labFormId;
    @BindView(R.id.labFormInfo) TextView labFormInfo;
    @BindView(R.id.lblFormId) TextView lblFormId;
    @BindView(R.id.labDeviceTF) TextView labDeviceTF;
    @BindView(R.id.labDevice) TextView labDevice;
    @BindView(R.id.labFldPrefix) TextView labFldPrefix;
    @BindView(R.id.labTitFormFooter) TextView labTitFormFooter;

    @BindView(R.id.lblBuildTF) TextView lblBuildTF;
    @BindView(R.id.lblFont) TextView lblFont;
    @BindView(R.id.lblFontName) TextView lblFontName;
    @BindView(R.id.labDefaultFont) TextView labDefaultFont;

    /**
     * Owning builder, set by init(FB_Fragment) and cleared on detach; saveProperties dereferences
     * it, so it must be set before the panel can be detached.
     */
    private FB_Fragment fb;
    /**
     * Supplies the text, title and segment colors plus the role choices; taken from fb.getInfo().
     */
    private Info info;

    /**
     * Both shorter constructors chain to the three-argument one, so every path inflates and binds
     * the layout.
     */
    public FormProperty(Context context) {
        this(context, null);
    }
    public FormProperty(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public FormProperty(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates prop_form into this card and binds the fields; it runs before any bound field is
     * touched. Being clickable lets the card consume touches instead of passing them to views
     * behind it.
     */
    private void init(Context context){
        View view = View.inflate(context, R.layout.prop_form, this);
        ButterKnife.bind(this, view);

        setElevation(Utilities.dpToPx(8));
        setClickable(true);
    }

    /**
     * Second setup step, needed because the builder is not available at construction time;
     * fillData and doColors both read fb and info, so these fields must be assigned first.
     */
    public void init(FB_Fragment fb){
        this.fb = fb;
        this.info = fb.getInfo();

        adjustFields();
    }


    //PRIVATE METHODS
    private void adjustFields(){
        try{
            // A formID of -1 shows the placeholder text; any other ID is shown as its number.
            lblFormId.setText(String.valueOf(fb.f.formID == -1 ? "New or Local Form" : fb.f.formID));
            // Inputs and colors are set first, so an exception while building the choice lists
            // below does not leave them empty.
            fillData();
            doColors();
            JSONArray data;

            // Default list of all five types; the switch below swaps in a subset with explicit
            // values (User 1, Site 2, Participant 3, Host 4, Study 5) for builder levels 1 to 3,
            // and any other level keeps this default.
            data = General.makeFieldChoicesStringArr(new String[]{"User", "Site", "Participant","Host","Study"});
            JSONObject rec = new JSONObject();
            switch (fb.getLevel()){
                case 1:
                    rec.put("User", 1);
                    rec.put("Host", 4);
                    data = General.makeFieldChoicesFromJsonObj(rec);
                    break;
                case 2:
                    rec.put("User", 1);
                    rec.put("Site", 2);
                    rec.put("Study", 5);
                    data = General.makeFieldChoicesFromJsonObj(rec);
                    break;
                case 3:
                    rec.put("Site", 2);
                    rec.put("Participant", 3);
                    rec.put("Study", 5);
                    data = General.makeFieldChoicesFromJsonObj(rec);
                    break;
            }

            // setFieldValue fills the choices and selects the stored value.
            ddType.setFieldValue(data, fb.f.formType);

            data = General.makeFieldChoicesStringArr(new String[]{"App", "Web"});
            ddBuildTarget.setFieldValue(data, fb.f.formBuildTarget);

            data = General.makeFieldChoicesStringArr(new String[]{"One", "Many", "Batch"});
            ddRecRelation.setFieldValue(data, fb.f.formRecordRelation);

            data = General.makeFieldChoicesStringArr(new String[]{"Registration", "Subject Record", "Batch"});
            ddLocation.setFieldValue(data, fb.f.formOneToOneLocation);

            // The validation-date drop-down offers only fields of type "datetime", gathered from
            // every page of the form.
            ArrayList<String> dateFields = new ArrayList<>(Collections.singletonList("datetime"));
            ArrayList<Field> fieldList = General.buildMasterFieldList2(fb.f.pages);
            data = General.getFieldDD(fieldList, dateFields);
            ddVD.setFieldValue(data, fb.f.formVDField);

            data = General.makeFieldChoicesStringArr(new String[]{"Second", "Minute", "Hour", "Day"});
            ddDatePrecision.setFieldValue(data, fb.f.formDateGran);

            data = General.makeFieldChoicesStringArr(new String[]{"2x Data Entry", "3x Data Entry", "4x Data Entry","5x Data Entry"});
            ddDDE.setFieldValue(data, fb.f.formDDE);

            data = General.makeFieldChoicesStringArr(new String[]{"Registration", "Deviation", "Withdrawal","Medications Log","Adverse Event"});
            ddStudyFormType.setFieldValue(data, (int) fb.f.formStudyType);

            // The same role choices feed both the adjudicator role and the moderator role
            // drop-downs.
            data = info.roleChoices;
            ddAdjRole.setFieldValue(data, fb.f.formAdjRole);
            ddModRole.setFieldValue(data, fb.f.formModRole);

            data = General.makeFieldChoices(fb.getAdjudicatorFormList(), "form_name","form_id");
            ddAdjForm.setFieldValue(data, fb.f.formAdjForm);

            // The adjudication level list is a blank entry with value -1, then a fixed entry with
            // value 0, then one entry per workflow record, labelled by wf_name and valued by
            // wf_id.
            data = new JSONArray();
            data.put(General.makeChoice("", -1, false));
            data.put(General.makeChoice("Form Saved, no Open Queries", 0, true));
            for (int i = 0; i < fb.getRlList().length(); i++) {
                JSONObject record = fb.getRlList().getJSONObject(i);
                int ansVal = General.getIntFromObject(record, "wf_id");
                data.put(General.makeChoice(General.getStringFromObject(record, "wf_name"), ansVal, true));
            }
            ddAdjLevel.setFieldValue(data, fb.f.formAdjLevel);

            data = General.makeFieldChoices(fb.getDeviceList(), "dd_desc", "dd_id");
            // The device selection is not stored on the Form; it always starts at -1, and
            // buildTapped checks it.
            ddDevice.setFieldValue(data, -1);
        }catch (Exception e){
            // A failure in any lookup stops the remaining drop-downs from being filled; it is only
            // logged, and the panel still shows.
            Log.e("PropForm_adjust", e.toString());
        }
    }

    /**
     * Copies the Form into the inputs; boolWithNumber turns each stored number into a switch
     * state. Every switch is set here whatever the type, even though the hidden ones are saved
     * back only for type 3.
     */
    private void fillData(){
        Form f = fb.f;

        txtName.setText(f.formName);
        txtDesc.setText(f.formToolTip);
        txtFormFooter.setText(f.formFooter);
        txtSeq.setText(String.valueOf(f.formSeq));
        txtSaveBtnText.setText(f.formSubBtnText);
        txtWidth.setText(String.valueOf(f.formWidth));
        txtHeight.setText(String.valueOf(f.formHeight));
        txtFldPrefix.setText(f.formFieldPrefix);
        txtLineHeight.setText(String.valueOf(f.formLineHeight));

        swLogForm.setChecked(General.boolWithNumber(f.formLog));
        swIDE.setChecked(General.boolWithNumber(f.formIDE));
        swSupVOW.setChecked(General.boolWithNumber(f.formSVOW));
        swOmitErr.setChecked(General.boolWithNumber(f.formOME));
        swEpro.setChecked(General.boolWithNumber(f.formEPRO));
        swSaveDraft.setChecked(General.boolWithNumber(f.formSaveDraft));
        swOmit1.setChecked(General.boolWithNumber(f.formOmitLevel1));
        swOmit2.setChecked(General.boolWithNumber(f.formOmitLevel2));
        swOmit3.setChecked(General.boolWithNumber(f.formOmitLevel3));
        swOmit4.setChecked(General.boolWithNumber(f.formOmitLevel4));
        swOmit5.setChecked(General.boolWithNumber(f.formOmitLevel5));
        swAdjudicate.setChecked(General.boolWithNumber(f.formAdjudicate));
        swAdjForm.setChecked(General.boolWithNumber(f.formAdjudicator));
        swPreserve.setChecked(General.boolWithNumber(f.formPreserve));
    }

    //OVERRIDES
    @Override protected void onDetachedFromWindow() {
        // Edits are saved as the panel leaves the window; this has to come before fb is cleared,
        // since saveProperties reads fb.
        super.onDetachedFromWindow();
        saveProperties();

        fb = null;
        info = null;
    }


    //SUPPORT METHODS
    public void saveProperties(){
        Form f = fb.f;

        // The type is saved first so the type-3 check below follows the type chosen now, not the
        // one shown when the panel opened.
        f.formType = valNumber(ddType.getCurrentValue(), f.formType);

        // Type 3 forms carry the extra study options
        boolean mbo = f.formType == 3;

        // A blank name is ignored and the old name kept; the save-button text below follows the
        // same rule.
        if (!txtName.getText().toString().trim().isEmpty() && !txtName.getText().toString().equals(f.formName)) {
            f.formName = (txtName.getText().toString());
            fb.saveNeeded = true;
        }

        // Unlike the name, the description and footer accept empty text.
        if (!f.formToolTip.equals(txtDesc.getText().toString())){
            f.formToolTip = (txtDesc.getText().toString());
            fb.saveNeeded = true;
        }

        if (!f.formFooter.equals(txtFormFooter.getText().toString())){
            f.formFooter = (txtFormFooter.getText().toString());
            fb.saveNeeded = true;
        }

        int seq = Utilities.convertStringNumber(txtSeq.getText().toString());
        // valNumber raises the save flag when the parsed number differs and returns it; width and
        // height below follow the same pattern.
        seq = valNumber(seq, f.formSeq);
        if (seq != f.formSeq) f.formSeq = seq;

        if (!txtSaveBtnText.getText().toString().trim().isEmpty() && !txtSaveBtnText.getText().toString().equals(f.formSubBtnText)) {
            f.formSubBtnText = (txtSaveBtnText.getText().toString());
            fb.saveNeeded = true;
        }

        int fmW = Utilities.convertStringNumber(txtWidth.getText().toString());
        fmW = valNumber(fmW, f.formWidth);
        if (fmW != f.formWidth) f.formWidth = fmW;

        int fmH = Utilities.convertStringNumber(txtHeight.getText().toString());
        fmH = valNumber(fmH, f.formHeight);
        if (fmH != f.formHeight) f.formHeight = fmH;

        // The prefix is compared ignoring case and stored in upper case, so typing "ab" over a
        // stored "AB" changes nothing and raises no save.
        if (!txtFldPrefix.getText().toString().toUpperCase().equals(f.formFieldPrefix.toUpperCase())){
            f.formFieldPrefix = (txtFldPrefix.getText().toString().toUpperCase());
            fb.saveNeeded = true;
        }

        // boolTest holds the stored state; valBoolean turns the switch into 1 or 0 and raises the
        // save flag if the two differ.
        boolean boolTest = General.boolWithNumber(f.formLog);
        f.formLog = valBoolean(swLogForm.isChecked(), boolTest);

        f.formBuildTarget = valNumber(ddBuildTarget.getCurrentValue(), f.formBuildTarget);
        f.formRecordRelation = valNumber(ddRecRelation.getCurrentValue(), f.formRecordRelation);
        f.formOneToOneLocation = valNumber(ddLocation.getCurrentValue(), f.formOneToOneLocation);

        // For any type but 3, the study settings keep their stored values even if their hidden
        // switches or drop-downs differ.
        if (mbo){
            boolTest = General.boolWithNumber(f.formIDE);
            f.formIDE = valBoolean(swIDE.isChecked(), boolTest);

            boolTest = General.boolWithNumber(f.formSVOW);
            f.formSVOW = valBoolean(swSupVOW.isChecked(), boolTest);

            boolTest = General.boolWithNumber(f.formOME);
            f.formOME = valBoolean(swOmitErr.isChecked(), boolTest);

            boolTest = General.boolWithNumber(f.formEPRO);
            f.formEPRO = valBoolean(swEpro.isChecked(), boolTest);

            boolTest = General.boolWithNumber(f.formSaveDraft);
            f.formSaveDraft = valBoolean(swSaveDraft.isChecked(), boolTest);

            boolTest = General.boolWithNumber(f.formOmitLevel1);
            f.formOmitLevel1 = valBoolean(swOmit1.isChecked(), boolTest);

            boolTest = General.boolWithNumber(f.formOmitLevel2);
            f.formOmitLevel2 = valBoolean(swOmit2.isChecked(), boolTest);

            boolTest = General.boolWithNumber(f.formOmitLevel3);
            f.formOmitLevel3 = valBoolean(swOmit3.isChecked(), boolTest);

            boolTest = General.boolWithNumber(f.formOmitLevel4);
            f.formOmitLevel4 = valBoolean(swOmit4.isChecked(), boolTest);

            boolTest = General.boolWithNumber(f.formOmitLevel5);
            f.formOmitLevel5 = valBoolean(swOmit5.isChecked(), boolTest);

            boolTest = General.boolWithNumber(f.formPreserve);
            f.formPreserve = valBoolean(swPreserve.isChecked(), boolTest);

            f.formStudyType = valNumber(ddStudyFormType.getCurrentValue(), f.formStudyType);
            f.formVDField = valNumber(ddVD.getCurrentValue(), f.formVDField);
            f.formDDE = valNumber(ddDDE.getCurrentValue(), f.formDDE);

            boolTest = General.boolWithNumber(f.formAdjudicator);
            f.formAdjudicator = valBoolean(swAdjForm.isChecked(), boolTest);

            boolTest = General.boolWithNumber(f.formAdjudicate);
            f.formAdjudicate = valBoolean(swAdjudicate.isChecked(), boolTest);

            f.formAdjRole = valNumber(ddAdjRole.getCurrentValue(), f.formAdjRole);
            f.formAdjLevel = valNumber(ddAdjLevel.getCurrentValue(), f.formAdjLevel);

            f.formModRole = valNumber(ddModRole.getCurrentValue(), f.formModRole);
            f.formAdjForm = valNumber(ddAdjForm.getCurrentValue(), f.formAdjForm);
        }

        // Date precision is saved for every form type, and doColors never hides its control.
        f.formDateGran = valNumber(ddDatePrecision.getCurrentValue(), f.formDateGran);

        // Values under 10 are ignored, so the form and the builder keep their previous line
        // height.
        int lineHeight = Utilities.convertStringNumber(txtLineHeight.getText().toString());
        if (lineHeight >= 10) {
            f.formLineHeight = lineHeight;
            fb.lineHeight = lineHeight;
            // Each selected field ID is looked up in the current page's fields; radio and
            // text-like fields take the value as fldSize, the other listed types as fldHeight, and
            // each view rebuilds its size. For example, entering 24 with a selected SELECT field
            // sets its fldHeight to 24 and rebuilds it. Other field types are left unchanged.
            if (fb.selectedFields != null && fb.selectedFields.size() > 0) {
                for (int fldID : fb.selectedFields) {
                    Field field = General.getFieldFromID(fb.p.pFields, fldID);
                    switch (field.fType) {
                        case RADIO:
                            field.fldSize = lineHeight;
                            // The cast relies on fldView being the view class that matches the
                            // field's type.
                            RadioView radioView = (RadioView) field.fldView;
                            radioView.buildRadio();
                            fb.saveNeeded = true;
                            break;
                        case MEMO:
                        case TEXT:
                        case NUMBER:
                        case EMAIL:
                            field.fldSize = lineHeight;
                            TextFieldView tfv = (TextFieldView) field.fldView;
                            tfv.buildFieldDimensions();
                            fb.saveNeeded = true;
                            break;
                        case SELECT:
                            field.fldHeight = lineHeight;
                            SelectView sv = (SelectView) field.fldView;
                            sv.buildFieldDimensions();
                            fb.saveNeeded = true;
                            break;
                        case DATETIME:
                            field.fldHeight = lineHeight;
                            DateTimeView dtv = (DateTimeView) field.fldView;
                            dtv.buildFieldDimensions();
                            fb.saveNeeded = true;
                            break;
                        case CHECK:
                            field.fldHeight = lineHeight;
                            CheckBoxView cbv = (CheckBoxView) field.fldView;
                            cbv.buildFieldDimensions();
                            fb.saveNeeded = true;
                            break;
                        case BARCODE:
                            field.fldHeight = lineHeight;
                            BarCodeView bcv = (BarCodeView) field.fldView;
                            bcv.buildFieldDimensions();
                            fb.saveNeeded = true;
                            break;
                    }
                }
            }
        }

        // All changes from one save become a single undo step.
        if (fb.saveNeeded) fb.addUndo();
    }

    /**
     * Hides the study-only controls for types other than 3, then applies the colors. It only ever
     * hides, so views keep the layout's default visibility for type 3.
     */
    private void doColors(){
        if (fb.f.formType != 3) {
            labVD.setVisibility(View.GONE);
            ddVD.setVisibility(View.GONE);
            labStudyFormType.setVisibility(View.GONE);
            ddStudyFormType.setVisibility(View.GONE);
            labDDE.setVisibility(View.GONE);
            ddDDE.setVisibility(View.GONE);
            swIDE.setVisibility(View.GONE);
            swSupVOW.setVisibility(View.GONE);
            swOmitErr.setVisibility(View.GONE);
            swEpro.setVisibility(View.GONE);
            swSaveDraft.setVisibility(View.GONE);
            labReviewLevels.setVisibility(View.GONE);
            ll_review.setVisibility(View.GONE);
            ll_adjudication.setVisibility(View.GONE);
            ll_device.setVisibility(View.GONE);
            swPreserve.setVisibility(View.GONE);
        }

        // Section headings take the title color and field labels take the text color; the font
        // name uses a fixed resource color.
        int textColor = info.textColor;
        int titleColor = info.titleColor;

        labFormId.setTextColor(titleColor);
        labFormInfo.setTextColor(titleColor);
        labFormMetrics.setTextColor(titleColor);
        labGenProp.setTextColor(titleColor);
        labReviewLevels.setTextColor(titleColor);
        labDefaultText.setTextColor(titleColor);
        labAdjudication.setTextColor(titleColor);
        labDeviceTF.setTextColor(titleColor);
        labTitFormFooter.setTextColor(titleColor);
        lblFontName.setTextColor(ContextCompat.getColor(getContext(), R.color.seg_color));

        lblFormId.setTextColor(textColor);
        labDefaultFont.setTextColor(textColor);
        labFldPrefix.setTextColor(textColor);
        labHeight.setTextColor(textColor);
        labFormId.setTextColor(textColor);
        labLocation.setTextColor(textColor);
        labName.setTextColor(textColor);
        labLineHeight.setTextColor(textColor);
        labRecRelation.setTextColor(textColor);
        labBuildTarget.setTextColor(textColor);
        labSaveBtnTxt.setTextColor(textColor);
        labSeq.setTextColor(textColor);
        labType.setTextColor(textColor);
        labWidth.setTextColor(textColor);
        labDDE.setTextColor(textColor);
        labDesc.setTextColor(textColor);
        labDatePrecision.setTextColor(textColor);
        labVD.setTextColor(textColor);
        labStudyFormType.setTextColor(textColor);
        labAdjRole.setTextColor(textColor);
        labModRole.setTextColor(textColor);
        labAdjForm2.setTextColor(textColor);
        labAdjForm2.setTextColor(textColor);
        labDevice.setTextColor(textColor);
        labFormFooter.setTextColor(textColor);

        // The build and font labels are styled as builder buttons in the segment color.
        General.makeBuilderButton(lblBuildTF, info.segColor);
        General.makeBuilderButton(lblFont, info.segColor);
    }


    /**
     * vis is the switch state and fldVis the stored state; the result is 1 or 0. For example, a
     * switch that is on over a stored 0 raises saveNeeded and returns 1. It never clears the flag.
     */
    private int valBoolean(boolean vis, boolean fldVis) {
        if (vis) {
            if (!fldVis) fb.saveNeeded = true;
            return 1;
        } else {
            if (fldVis) fb.saveNeeded = true;
            return 0;
        }
    }

    /**
     * Always returns the new value, raising saveNeeded only when it differs; it never clears the
     * flag.
     */
    private int valNumber(int newVal, int origVal) {
        if (newVal != origVal) fb.saveNeeded = true;
        return newVal;
    }


    //PUBLIC METHODS
    @OnClick(R.id.lblBuildTF)
    public void buildTapped() {
        // Only warns when no device is chosen (a value of 0 or less, including the initial -1);
        // otherwise this tap does nothing here.
        if (ddDevice.getCurrentValue() <=0)
            Utilities.showAlert(getContext(), "Select Target Device", "You must select the target device in which to build this form.");
    }

    @OnClick(R.id.lblFont)
    public void fontTapped() {
        try {
            // Climbs five parents to reach the container that will host the font selector; if any
            // ancestor is missing, the exception is caught below and only logged.
            ViewParent v =  getParent().getParent().getParent().getParent().getParent();
            if (v instanceof RelativeLayout){
                // The selector is given the full width and the ancestor's current height, so it
                // covers that layout.
                int hh = ((RelativeLayout) v).getHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, hh);

                FontSelector fontSelector = new FontSelector(getContext());
                // The selector gets the shared Info and this panel.
                fontSelector.initProp(info, this);

                ((RelativeLayout) v).addView(fontSelector, params);
            }
        }catch (Exception e){
            Log.e("PropForm_fontTapped", e.toString());
        }
    }

    @OnClick(R.id.btnDismiss)
    public void dismiss() {
        // fb is null before init(FB_Fragment) runs and after detach, so a tap at those times does
        // nothing.
        if (fb != null) fb.removeExternalViews();
    }
}
