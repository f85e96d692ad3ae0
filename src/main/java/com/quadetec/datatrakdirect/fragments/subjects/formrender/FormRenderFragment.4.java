package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Page;
import com.quadetec.datatrakdirect.tools.AudioView;
import com.quadetec.datatrakdirect.tools.BarCodeView;
import com.quadetec.datatrakdirect.tools.CheckBoxView;
import com.quadetec.datatrakdirect.tools.DateTimeView;
import com.quadetec.datatrakdirect.tools.ImageCView;
import com.quadetec.datatrakdirect.tools.NewMultiSelectView;
import com.quadetec.datatrakdirect.tools.NormTableView;
import com.quadetec.datatrakdirect.tools.NumberSliderView;
import com.quadetec.datatrakdirect.tools.PainScaleView;
import com.quadetec.datatrakdirect.tools.PartialDateView;
import com.quadetec.datatrakdirect.tools.RadioView;
import com.quadetec.datatrakdirect.tools.RenderToolBar;
import com.quadetec.datatrakdirect.tools.SelectView;
import com.quadetec.datatrakdirect.tools.SignatureView;
import com.quadetec.datatrakdirect.tools.SketchpadView;
import com.quadetec.datatrakdirect.tools.TextFieldView;
import com.quadetec.datatrakdirect.tools.UploadView;
import com.quadetec.datatrakdirect.tools.VideoCView;
import com.quadetec.datatrakdirect.tools.VsliderView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormRenderFragment extends Fragment implements OnSuccess, IOnBackPressed {

    @BindView(R.id.rl_container)
    public RelativeLayout rl_container;

    @BindView(R.id.render_toolbar)
    public RenderToolBar toolBar;

    @BindView(R.id.ll_adjudication)  LinearLayout ll_adjudication;
    @BindView(R.id.lblAdjudicate)    TextView lblAdjudicate;
    @BindView(R.id.adjudicationLayout)   AdjudicationLayout adjudicationLayout;

    private JSONArray blinded_field_list;
    private JSONArray form_table_list;
    JSONArray form_errors;
    private JSONArray dest_value_list;

    public Page p;
    public String keyID;
    public ArrayList<Field> fields;
    public int formStatus, formType = 0;
    public Form f;

    public Field selMMField;
    public boolean bReadOnly, bHandoffMode, bFormChanged, bFormDraftEligible,bDefineRBMMode;
    private boolean bInitial;
    public boolean bAdjudicateWindow = false;
    private boolean is_changed = false;
    int adj_id;

    private void displayBarcodeField(Field fld, RelativeLayout rl) throws Exception {
        BarCodeView vBarcode;
        String value;
        if (fld.fldView == null) {
            value = getFieldData(fld, true);
            vBarcode = new BarCodeView(requireContext());
            vBarcode.init(fld, this);
            vBarcode.setValue(value);
            fld.fldView = vBarcode;
            rl.addView(vBarcode);
        } else {
            // The view is kept on the Field across renders, and its value is loaded only when it
            // is first created. It is added again only when it is no longer in the container,
            // since a view that still has a parent cannot be added twice.
            if (rl_container.findViewWithTag(fld.fldID) != null) {
                vBarcode = (BarCodeView) fld.fldView;
                vBarcode.buildFieldDimensions();
            } else {
                vBarcode = (BarCodeView) fld.fldView;
                vBarcode.buildFieldDimensions();
                rl.addView(vBarcode);
            }
        }

        checkAddFieldError(fld, fld.fldView);
    }

    /**
     * Returns the value of the first entry with a matching fld_id, or an empty string when no
     * entry matches. bWithDecode chooses the display value over the raw one.
     */
    private String getFieldData(Field fld, boolean bWithDecode) throws Exception {
        JSONObject detail;
        for(int i = 0; i < dest_value_list.length(); i++) {
            detail = dest_value_list.getJSONObject(i);
            if(General.getIntFromObject(detail, "fld_id") == fld.fldID)
                return General.getStringFromObject(detail, bWithDecode ? "fld_value_decode" : "fld_value");
        }
        return "";
    }
    /**
     * Functions to get rawDataVal from Field Value
     */
    public void getValuesFromForm() {
        try {
            // In the adjudication window the first page of the form is read; otherwise the
            // toolbar's current page is read. With no page, nothing is collected.
            p = this.bAdjudicateWindow ? f.pages.get(0) : toolBar.currPage;
            if (p == null) return;

            fields = p.pFields;

            for (Field fld : fields) {
                // Only saveable fields and tables are written back into the value list.
                if (General.saveableField(fld) || fld.fType == FType.TABLE) {
                    getDataFromField(fld, dest_value_list);
                }
            }

        } catch (JSONException e) {
            Log.e("FormRenderFrag", e.toString());
        }
    }
    private void getDataFromField(Field fld, JSONArray list) throws JSONException {
        // A table column gets a fresh object, so what the getters write for it is never stored in
        // the value list. Any other field uses its existing entry, found by fld_id.
        JSONObject detail = fld.tableField ? new JSONObject() : getValueDictionary(fld, list);

        switch (fld.fType) {
            case CHECK:
                getCheck(fld, detail);
                break;
            case TEXT:
            case NUMBER:
            case EMAIL:
            case MEMO:
                getText(fld, detail);
                break;
            case UPLOAD:
                getUpload(fld, detail);
                break;
            case VSLIDER:
                getVSlider(fld, detail);
                break;
            case DATETIME:
                getDateTime(fld, detail);
                break;
            case IMAGE:
                getImage(fld, detail);
                break;
            case PAINSCALE:
                getPainScale(fld, detail);
                break;
            case PARTDATE:
                getPartialDate(fld, detail);
                break;
            case BARCODE:
                getBarCode(fld, detail);
                break;
            case RADIO:
                getRadio(fld, detail);
                break;
            case SELECT:
                getSelect(fld, detail);
                break;
            case SLIDER:
                getSlider(fld, detail);
                break;
            case SKETCHPAD:
                getSketchPad(fld, detail);
                break;
            case SIGNATURE:
                getSignature(fld, detail);
                break;
            case AUDIO:
                getAudio(fld, detail);
                break;
            case AV:
                getAV(fld, detail);
                break;
            case TABLE:
                getTable(fld);
                break;
            case MULTISELECT:
                getMultiSelect(fld, detail);
                break;
        }
    }
    private void getText(Field fld, JSONObject value_dict) throws JSONException {
        // Blinded fields are skipped, so their stored values stay exactly as they were.
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        TextFieldView fldView = (TextFieldView) fld.fldView;
        String dest_str = (fldView == null || fldView.getText() == null ? "" : fldView.getText());

        if (!src_str.equals(dest_str)) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            // Hidden fields have their value updated without marking the form changed.
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    private void getPainScale(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        // An empty stored value is compared as -1, so it only matches a bubble value of -1.
        src_str = src_str.trim().isEmpty() ? "-1" : src_str;

        PainScaleView fldView = (PainScaleView) fld.fldView;
        int bubble = fldView.getBubble();
        // A non-empty value is compared numerically, so stored "3" and bubble 3 count as equal.
        if (bubble != Utilities.convertStringNumber(src_str)) {
            value_dict.put("fld_value", bubble);
            value_dict.put("fld_value_decode", bubble);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    private void getDateTime(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        // The stored decoded value is what gets compared against the view's date, and both keys
        // receive the same string.
        String src_str = General.getStringFromObject(value_dict, "fld_value_decode");
        DateTimeView fldView = (DateTimeView)fld.fldView;
        String dest_str = (fldView != null ? fldView.getDate() : "");

        if (!src_str.equals(dest_str)) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    private void getPartialDate(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        PartialDateView fldView = (PartialDateView)fld.fldView;
        String dest_str = (fldView != null ? fldView.getDate() : "");
        if(!src_str.equals(dest_str)) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }

    }
    private void getRadio(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        RadioView fldView = (RadioView)fld.fldView;
        String currVal = (fldView != null ? fldView.getCurrValue() : "");
        String currValText = (fldView != null ? fldView.getCurrText() : "");

        // The raw value decides whether anything changed, while the display text is stored
        // separately as the decoded value.
        if(!currVal.equals(src_str)) {
            value_dict.put("fld_value", currVal);
            value_dict.put("fld_value_decode", currValText);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    private void getCheck(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        CheckBoxView fldView = (CheckBoxView)fld.fldView;
        boolean bval = (fldView != null && fldView.currValue());

        // A table column always counts as changed here. Unlike the other getters, a hidden
        // checkbox also marks the form changed.
        if ((bval && !Utilities.strToBool(src_str)) || (!bval && Utilities.strToBool(src_str)) ||
                fld.tableField) {
            value_dict.put("fld_value", General.numberWithBool(bval));
            value_dict.put("fld_value_decode", bval ? "Checked" : "Unchecked");
            setFormChanged(true);
        }
    }
    private void getSelect(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "value");
        if(isFieldBlinded(fld)) return;

        SelectView fldView = (SelectView)fld.fldView;
        // With no view the value falls back to "-1" and the text to an empty string. This getter
        // does not call setFormChanged.
        String currValue = (fldView != null ? String.valueOf(fldView.getCurrentValue()) : "-1");
        String currText = (fldView != null ? fldView.getCurrentText() : "");

        if(!src_str.equals(currValue)) {
            value_dict.put("fld_value", currValue);
            value_dict.put("fld_value_decode", currText);
        }
    }
    private void getSlider(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        NumberSliderView fldView = (NumberSliderView) fld.fldView;
        String dest_str = (fldView != null ? fldView.getValue() : "");

        if(!src_str.equals(dest_str)) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    private void getVSlider(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str  = General.getStringFromObject(value_dict, "fld_value");
        VsliderView fldView = (VsliderView) fld.fldView;
        String dest_str = (fldView != null ? fldView.getValue() : "");

        if(!src_str.equals(dest_str)) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    private void getBarCode(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str  = General.getStringFromObject(value_dict, "fld_value");
        BarCodeView fldView = ((BarCodeView)fld.fldView);
        String dest_str = fldView == null ? "" : fldView.getValue();

        if(!src_str.equals(dest_str)) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    /**
     * Image, signature, sketchpad, audio, video and upload fields store only a "t"/"f" presence
     * flag and never mark the form changed. Each needs fld.fldView to be set.
     */
    private void getImage(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        ImageCView fldView = ((ImageCView)fld.fldView);
        value_dict.put("fld_value",  (fldView.img != null ? "t" : "f"));
        value_dict.put("fld_value_decode", (fldView.img != null ? "t" : "f"));
    }
    private void getSignature(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        SignatureView fldView = ((SignatureView)fld.fldView);
        value_dict.put("fld_value",  (fldView.getDisplayImage() != null ? "t" : "f"));
        value_dict.put("fld_value_decode", (fldView.getDisplayImage() != null ? "t" : "f"));
    }
    private void getSketchPad(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        SketchpadView fldView = ((SketchpadView)fld.fldView);
        value_dict.put("fld_value",  (fldView.displayImage != null ? "t" : "f"));
        value_dict.put("fld_value_decode", (fldView.displayImage != null ? "t" : "f"));
    }
    private void getAudio(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        AudioView fldView = ((AudioView)fld.fldView);
        value_dict.put("fld_value",  (fldView.getAudioURL() != null ? "t" : "f"));
        value_dict.put("fld_value_decode", (fldView.getAudioURL() != null ? "t" : "f"));
    }
    private void getAV(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        VideoCView fldView = ((VideoCView)fld.fldView);
        value_dict.put("fld_value",  (fldView.videoURL != null ? "t" : "f"));
        value_dict.put("fld_value_decode", (fldView.videoURL != null ? "t" : "f"));
    }
    private void getMultiSelect(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        NewMultiSelectView fldView = (NewMultiSelectView) fld.fldView;
        // A null selection leaves the stored value as it is. Hidden multiselect fields still mark
        // the form changed.
        String dest_str = fldView.getSelectedValues();
        if(src_str.equals(dest_str)) return;

        if (dest_str != null) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            setFormChanged(true);
        }
    }
    private void getUpload(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        UploadView fldView = ((UploadView)fld.fldView);
        if(fldView.nfileList.size() > 0 || fldView.efileList.size() > 0) {
            value_dict.put("fld_value",  "t");
            value_dict.put("fld_value_decode", "t");
        } else {
            value_dict.put("fld_value",  "f");
            value_dict.put("fld_value_decode", "f");
        }
    }
    /**
     * Whether the table field itself is blinded is checked before anything else. Column values
     * come from the view after getTableFieldValues has run, so that call must stay ahead of the
     * loop. The rows are stored only when a form table entry with a matching table_id exists;
     * otherwise they are built and dropped.
     */
    private void getTable(Field fld) throws JSONException {
        if(isFieldBlinded(fld)) return;

        JSONObject table_dict = null;

        for(int i = 0; i < form_table_list.length(); i++) {
            JSONObject detail = form_table_list.getJSONObject(i);
            if(General.getIntFromObject(detail, "table_id") == fld.fldID) {
                table_dict = detail;
                break;
            }
        }

        JSONArray table_arr = new JSONArray();
        NormTableView fldView = (NormTableView)fld.fldView;
        fldView.getTableFieldValues();

        for(JSONObject dict : fldView.tableDataArray) {
            JSONObject value_dict = new JSONObject();
            int nt_id = General.getIntFromObject(dict, "ntID");
            int nt_seq = General.getIntFromObject(dict, "ntSeq");
            value_dict.put("nt_id", nt_id);
            value_dict.put("nt_seq", nt_seq);

            JSONArray col_arr = (JSONArray)dict.getJSONArray("colArray");
            for(int i = 0; i < col_arr.length(); i++) {
                JSONObject col_dict = col_arr.getJSONObject(i);
                Field col_fld = (Field) col_dict.get("field");
                boolean col_changed = General.getBooleanFromObject(col_dict, "col_changed");
                Object col_value = col_dict.get("field_value");
                String col_decode = General.getStringFromObject(col_dict, "field_value_decoded");

                // Each column is keyed by its field id with a "fld_" prefix, so field 42 becomes
                // "fld_42" inside the row object.
                String fldID =String.format("fld_%s", col_fld.fldID);

                JSONObject fld_value_dict = new JSONObject();
                fld_value_dict.put("fld_name", col_fld.fldName);
                fld_value_dict.put("fld_id", col_fld.fldID);
                fld_value_dict.put("fld_changed", General.numberWithBool(col_changed));
                fld_value_dict.put("fld_value", col_value);
                fld_value_dict.put("fld_value_decode", col_decode);
                fld_value_dict.put("fld_disabled", col_fld.fldDisabled);

                value_dict.put(fldID, fld_value_dict);
            }
            table_arr.put(value_dict);
        }

        if(table_dict != null) {
            table_dict.put("table_data", table_arr);
        }
    }
    /**
     * Functions to get field error
     */
    private void checkAddFieldError(Field fld, View v) {
        if(General.boolWithNumber(fld.fldHidden))
            fld.fldView.setVisibility(View.GONE);
        // The tag is the field id, which displayBarcodeField later uses with findViewWithTag to
        // tell whether the view is still attached.
        v.setTag(fld.fldID);

        // With formType 3, an error is shown only when the field has at least one query. The
        // background is only ever set to the error box here and is never cleared, so a reused view
        // keeps it.
        boolean hasError = getFieldError(fld.fldID, -1);
        if (hasError && formType == 3 && (fld.fldQueryArray == null || fld.fldQueryArray.length() == 0))
            hasError = false;
        if (hasError && !fld.tableField && !bFormDraftEligible)
            v.setBackgroundResource(hasError ? R.drawable.error_box : 0);
    }
    /**
     * Only the first error entry whose fld_id matches decides the answer. If ntID is -1 and that
     * entry has an nt_id above 0, the result is false even when a later whole-field entry exists.
     * For example, with an entry {fld_id 7, fld_table_nt_id 3}, (7, -1) gives false and (7, 3)
     * gives true, while (7, 4) moves on to the next entry. Any parse failure is logged and
     * reported as no error.
     */
    public boolean getFieldError(int fldID, int ntID) {
        try {
            for(int i = 0; i < form_errors.length(); i++) {
                JSONObject err_dict = form_errors.getJSONObject(i);
                int fld_id = General.getIntFromObject(err_dict, "fld_id");
                int fld_table_nt_id = General.getIntFromObject(err_dict, "fld_table_nt_id");
                if(fld_id == fldID) {
                    if(fld_table_nt_id > 0) {
                        if(ntID == -1)
                            return false;
                    }
                    if(ntID == -1)
                        return true;

                    if(fld_table_nt_id == ntID)
                        return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
            return false;
        }
    }
    /**
     * Misc Functions
     */
    private boolean isFieldBlinded(Field fld) throws JSONException {
        // A null list means no field is blinded.
        if(blinded_field_list != null) {
            for (int i = 0; i < blinded_field_list.length(); i++) {
                JSONObject blind_detail = blinded_field_list.getJSONObject(i);
                if (General.getIntFromObject(blind_detail, "fld_id") == fld.fldID)
                    return true;
            }
        }
        return false;
    }
    private JSONObject getValueDictionary(Field fld, JSONArray list) throws JSONException {
        for(int i = 0; i < list.length(); i++) {
            JSONObject detail = list.getJSONObject(i);
            if(General.getIntFromObject(detail, "fld_id") == fld.fldID)
                return detail;
        }
        return null;
    }

    @OnClick (R.id.lblAdjudicate) void adjudicateTapped() {
        lblAdjudicate.setVisibility(View.GONE);
        ll_adjudication.setVisibility(View.VISIBLE);
        adjudicationLayout.load();
        // The signature and audio are loaded only for an existing adjudication, that is, when
        // adj_id is above 0.
        if(adjudicationLayout.bUseSig && adj_id > 0) adjudicationLayout.loadSig();
        if(adjudicationLayout.bUseAudio && adj_id > 0) adjudicationLayout.loadAudio();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1000, any result other than OK still goes on to save. The result is then
        // passed to the selected media field's view whatever the request code was. The video and
        // barcode views do not receive the result code.
        if(requestCode == 1000 && resultCode != Activity.RESULT_OK) {
            proceedSave();
        }
        if(selMMField != null) {
            switch (selMMField.fType) {
                case UPLOAD:
                    ((UploadView) selMMField.fldView).onActivityResult(requestCode, resultCode, data);
                    break;
                case IMAGE:
                    ((ImageCView) selMMField.fldView).onActivityResult(requestCode, resultCode, data);
                    break;
                case AV:
                    ((VideoCView) selMMField.fldView).onActivityResult(requestCode, data);
                    break;
                case BARCODE:
                    ((BarCodeView) selMMField.fldView).onActivityResult(requestCode, data);
                    break;
            }
        }
    }

    /**
     * Functions to Update Form Status
     * @param bchg whether the form now has unsaved changes
     */
    public void setFormChanged(boolean bchg) {
        this.is_changed  = bchg;
        this.bFormChanged = bchg;

        // The handoff flag is only ever set here, never cleared.
        if(bHandoffMode && (bchg)) toolBar.bChangedInHandoff = true;
        if(bDefineRBMMode) {
            toolBar.lblFormStatus.setText(getString(R.string.risk_based_monitoring));
        } else if(!bAdjudicateWindow && bReadOnly && bchg) {
            if(!bInitial) Utilities.showAlert(requireContext(),
                    getString(R.string.read_only_form), String.format("%s. %s",
                    getString(R.string.form_read_only),
                    getString(R.string.changes_make_form_not_saved)));
        } else {
            toolBar.btnReview.setVisibility(View.GONE);
            toolBar.arrangeToolBar();
            toolBar.lblFormStatus.setTextColor(Color.parseColor("#852828"));
            // With formType 3 the status counts "queries"; any other type counts "error".
            String err = getString(R.string.queries);
            if(formType != 3)
                err = getString(R.string.error);
            toolBar.lblFormStatus.setTextColor(Color.parseColor("#852828"));

            // A null keyID becomes an empty string so the status text never shows "null".
            keyID = keyID == null ? "" : keyID;
            // formStatus 5 shows the draft message ahead of any error count.
            if(formStatus == 5) {
                String msg = getString(R.string.form_saved_in_draft_mode);
                toolBar.lblFormStatus.setText(msg);
                toolBar.arrangeToolBar();
            } else if(form_errors != null && form_errors.length() > 0){
                // The count is the number of error entries; for example, with keyID "A1" and two
                // errors the text begins "A1: " and ends with "2" and the error label. Once
                // nothing is unsaved, the "saved, continues" wording is used.
                String txt = String.format("%s: %s %s %s", keyID,
                        getString(R.string.form_requires_save), form_errors.length(), err);
                if(!is_changed) txt = String.format("%s: %s %s %s", keyID,
                        getString(R.string.form_saved_continues), form_errors.length(), err);
                toolBar.lblFormStatus.setText(txt);
                toolBar.arrangeToolBar();
            } else if(formStatus == -1){
                String txt = String.format("%s: %s", keyID, getString(R.string.this_is_new_form));
                toolBar.lblFormStatus.setText(txt);
            } else {
                String txt = String.format("%s: %s %s", keyID, getString(R.string.form_save_and_contains), err);
                // With nothing unsaved and no errors, the text switches to the saved wording and
                // the colour to #32CD32.
                if(!is_changed) {
                    txt = String.format("%s: %s %s", keyID, getString(R.string.form_has_saved), err);
                    toolBar.lblFormStatus.setTextColor(Color.parseColor("#32CD32"));
                }
                toolBar.lblFormStatus.setText(txt);
                toolBar.arrangeToolBar();
            }
        }
    }
}
