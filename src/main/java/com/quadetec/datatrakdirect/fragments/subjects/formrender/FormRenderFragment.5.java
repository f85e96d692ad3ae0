package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.ComputeField;
import com.quadetec.datatrakdirect.models.ConditionalAction;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.Page;
import com.quadetec.datatrakdirect.tools.AudioView;
import com.quadetec.datatrakdirect.tools.BarCodeView;
import com.quadetec.datatrakdirect.tools.CheckBoxView;
import com.quadetec.datatrakdirect.tools.DateTimeView;
import com.quadetec.datatrakdirect.tools.ImageCView;
import com.quadetec.datatrakdirect.tools.LabelView;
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
import com.quadetec.datatrakdirect.tools.VideoCView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormRenderFragment extends Fragment implements OnSuccess, IOnBackPressed {

    @BindView(R.id.render_toolbar)
    public RenderToolBar toolBar;

    @BindView(R.id.btnInfo)
    ImageButton btnConfigureRBM;

    @BindView(R.id.lblExit)
    TextView saveBtn;

    @BindView(R.id.rl_container)
    public RelativeLayout rl_container;

    public Info info;
    public Dialog activityIndicator;
    public Form f;
    public ArrayList<Field> fields, masterFields;
    public Page p;
    public int sub_id, site_id, form_id, form_ver_id, transID, level;
    public int formStatus;
    private int form_int_id;
    private JSONArray form_table_list, allQueryList;
    private JSONArray dest_value_list, field_value_list, rand_id_list;
    private JSONArray rbmFLSV;
    private JSONArray changedTableRowsList;
    private JSONArray rec_change_list;
    private JSONArray change_fields, event_list;
    JSONArray form_errors;
    private String spi;
    public String seq;

    private int fkID = -1;
    public int formType = 0;
    public ArrayList<Integer> hiddenFields, disabledFields;
    public ArrayList<Object> hiddenTabs;

    private int edID;
    private int veeID;
    private JSONArray flsv;
    private boolean bUseAdj, bModerator, bSaveOccurred, bResend = false;
    boolean bReasonReq;

    private JSONArray blinded_field_list;
    private FormRenderFragment adjFragment;
    public boolean bHandoffMode, bDefineRBMMode, bSaveAsDraft, bReadOnly;
    public boolean bAdjudicateWindow = false;
    private int inv_fld_id;
    private String inv_value;
    public boolean bFormDraftEligible;

    /**
     * Re-applies the conditional-action state to the current page. Any exception is only logged,
     * so a failure can leave the page partly updated.
     */
    public void redisplayForm() {
        try {
            createDisabledAndHiddenList();
            setDisabledAndHiddenFields();
            for (Field field : masterFields) {
                if (field.fType == FType.TABLE) {
                    NormTableView tView = (NormTableView) field.fldView;
                    if(tView != null ) tView.rebuildTable();
                }
            }

            // reSpaceForm runs in a post so it sees the layout after the visibility changes above.
            // The tabs are hidden both now and again after that layout pass.
            rl_container.post(() -> {
                reSpaceForm();
                rl_container.setVisibility(View.VISIBLE);
                if (hiddenTabs != null) {
                    toolBar.hideTabs();
                }
            });
            if (hiddenTabs != null) {
                toolBar.hideTabs();
            }
        } catch (Exception ex) {
            Log.e("FormRenderFrag",  ex.toString());
        }
    }

    /**
     * Rebuilds disabledFields and hiddenFields from scratch on every call, and resets each field's
     * dynamic flags to false first. Stale entries from an earlier pass therefore cannot survive.
     */
    private void createDisabledAndHiddenList() throws JSONException {
        disabledFields = new ArrayList<>();
        hiddenFields = new ArrayList<>();

        if (hiddenTabs == null) hiddenTabs = new ArrayList<>();

        JSONArray valA = dest_value_list;

        for (Field field : masterFields) {
            field.fldDynaHidden = General.numberWithBool(false);
            field.fldDisabled = General.numberWithBool(false);
            if (field.fldCAs.length() > 0) {
                for (int i = 0; i < field.fldCAs.length(); i++) {
                    Object o = field.fldCAs.get(i);
                    if (o instanceof ConditionalAction) {
                        ConditionalAction ca = (ConditionalAction) o;
                        // caType 1 is checked first, so a type-1 action only disables, even on a
                        // field marked fldHidden. Any other action on a fldHidden field is treated
                        // as a hide action.
                        if (ca.caType == 1) ca.addToDisabledList(valA);
                        else if (ca.caType == 2 || General.boolWithNumber(field.fldHidden)) {
                            ca.bIntCompare = false;
                            ca.addToHiddenList(valA);
                        }
                    }
                }
            }
        }
        // Blinded fields are always hidden whatever the conditional actions say.
        // blinded_field_list must be non-null here, or the whole redisplay stops at this point.
        for (int i = 0; i < blinded_field_list.length(); i++) {
            JSONObject obj = blinded_field_list.getJSONObject(i);
            int fld_id = General.getIntFromObject(obj, "fld_id");
            if (!hiddenFields.contains(fld_id))
                hiddenFields.add(fld_id);
        }
        // Labels tied to a disabled field through fldRelatedID are disabled too. They are gathered
        // in a separate list because adding to disabledFields while iterating it would throw
        // ConcurrentModificationException. This only reaches one level: a label related to one of
        // these labels is not picked up.
        ArrayList<Integer> flist = new ArrayList<>();
        for (int fld : disabledFields) {
            for (Field fld1 : masterFields) {
                if (fld1.fType == FType.LABEL && fld1.fldRelatedID == fld) {
                    fld1.fldDisabled = General.numberWithBool(true);
                    flist.add(fld1.fldID);
                }
            }
        }
        for (int i : flist)
            if (!disabledFields.contains(i))
                disabledFields.add(i);

        // Same label propagation for hidden fields, with the same one-level limit.
        ArrayList<Integer> hList = new ArrayList<>();
        for (int fld : hiddenFields) {
            for (Field fld1 : masterFields) {
                if (fld1.fType == FType.LABEL && fld1.fldRelatedID == fld) {
                    fld1.fldDynaHidden = General.numberWithBool(true);
                    hList.add(fld1.fldID);
                }
            }
        }
        for (int i : hList)
            if (!hiddenFields.contains(i))
                hiddenFields.add(i);
    }

    /**
     * Only touches the fields of one page. The adjudication window always uses page 0; otherwise
     * the toolbar's current page is used.
     */
    private void setDisabledAndHiddenFields() throws JSONException {
        p = bAdjudicateWindow ? f.pages.get(0) : toolBar.currPage;
        fields = p.pFields;
        for (Field field : fields) {
            if (General.boolWithNumber(field.fldHidden) || hiddenFields.contains(field.fldID)) {
                field.fldDynaHidden = General.numberWithBool(true);
                field.fldView.setVisibility(View.GONE);
                // Data is cleared only for fields hidden by the dynamic lists, not for fields that
                // are just statically fldHidden, and only when the form does not preserve hidden
                // values.
                if (!General.boolWithNumber(f.formPreserve) && hiddenFields.contains(field.fldID))
                    clearData(field);
            } else {
                field.fldDynaHidden = General.numberWithBool(false);
                // Labels recompute their dimensions before being shown again, since their size may
                // not be set while they are GONE.
                if (field.fldView instanceof LabelView) {
                    LabelView lbv = (LabelView)field.fldView;
                    lbv.buildFieldDimensions();
                }
                field.fldView.setVisibility(View.VISIBLE);
            }

            if (disabledFields.contains(field.fldID)) {
                field.fldDisabled = General.numberWithBool(true);
                setFieldDisabled(true, field);
            } else {
                field.fldDisabled = General.numberWithBool(false);
                setFieldDisabled(false, field);
            }
        }

        // Reviewed field-level entries (row_pk -1) are disabled after the loop above. Running this
        // first would let that loop re-enable them. Table-row entries are not handled here.
        if ((flsv != null) && (flsv.length() > 0)) {
            for (int i = 0; i < flsv.length(); i++) {
                JSONObject obj = flsv.getJSONObject(i);
                boolean reviewed = General.getBooleanFromObject(obj, "reviewed");
                if (reviewed) {
                    int fldID = General.getIntFromObject(obj, "fld_id");
                    int tableRowPK = General.getIntFromObject(obj, "row_pk");
                    // Looked up in masterFields, so a reviewed field on another page is disabled
                    // as well.
                    if (tableRowPK == -1) setFieldDisabled(true, General.getFieldFromID(masterFields, fldID));
                }
            }
        }
    }

    private void clearData(Field field) {
        // cases are FType ordinals
        switch (field.fType.ordinal()) {
            case 1, 2, 10, 16 -> ((TextFieldView) field.fldView).clearField();
            case 8 -> ((DateTimeView) field.fldView).clearField();
            case 9 -> ((PartialDateView) field.fldView).clearField();
            case 11 -> ((PainScaleView) field.fldView).clearField();
            case 12 -> ((NumberSliderView) field.fldView).clearField();
            case 5 -> ((SketchpadView) field.fldView).clearField();
            case 6 -> ((SignatureView) field.fldView).clearField();
            case 13 -> ((ImageCView) field.fldView).clearField();
            case 22 -> ((VideoCView) field.fldView).videoURL = null;
            case 14 -> ((RadioView) field.fldView).setSelection(-1);
            case 7 -> ((SelectView) field.fldView).displayCurrentValue(-1);
            case 23 -> ((AudioView) field.fldView).setAudioURL(null);
            case 15 -> ((CheckBoxView) field.fldView).setCheck(false);
            case 24 -> ((BarCodeView) field.fldView).clearBarCode();
            default -> {
            }
        }
    }

    public void setFieldDisabled(boolean disable, Field field) {
        switch (field.fType) {
            case LABEL -> {
                LabelView lView = (LabelView) field.fldView;
                lView.setDisabled(disable);
            }
            case TEXT, NUMBER, EMAIL, MEMO -> {
                TextFieldView tfView = (TextFieldView) field.fldView;
                tfView.setDisabled(disable);
            }
            case DATETIME -> {
                DateTimeView dView = (DateTimeView) field.fldView;
                dView.setDisabled(disable);
            }
            case SELECT -> {
                SelectView sView = (SelectView) field.fldView;
                sView.setDisabled(disable);
            }
            case PAINSCALE -> {
                PainScaleView paView = (PainScaleView) field.fldView;
                paView.setDisabled(disable);
            }
            case SLIDER -> {
                NumberSliderView nView = (NumberSliderView) field.fldView;
                nView.setDisabled(disable);
            }
            // IMAGELABEL fields are backed by a SketchpadView.
            case SKETCHPAD, IMAGELABEL -> {
                SketchpadView sView = (SketchpadView) field.fldView;
                sView.setDisabled(disable);
            }
            case SIGNATURE -> {
                SignatureView sView = (SignatureView) field.fldView;
                sView.setDisabled(disable);
            }
            case IMAGE -> {
                ImageCView iView = (ImageCView) field.fldView;
                iView.setDisabled(disable);
            }
            case AV -> {
                VideoCView vView = (VideoCView) field.fldView;
                vView.setDisabled(disable);
            }
            case AUDIO -> {
                AudioView aView = (AudioView) field.fldView;
                aView.setDisabled(disable);
            }
            case TABLE -> {
                NormTableView tView = (NormTableView) field.fldView;
                tView.setDisabled(disable);
            }
            case CHECK -> {
                CheckBoxView cView = (CheckBoxView) field.fldView;
                cView.setDisabled(disable);
            }
            case BARCODE -> {
                BarCodeView bView = (BarCodeView) field.fldView;
                bView.setDisabled(disable);
            }
            case RADIO -> {
                RadioView rView = (RadioView) field.fldView;
                rView.setDisabled(disable);
            }
            case PARTDATE -> {
                PartialDateView pView = (PartialDateView) field.fldView;
                pView.setDisabled(disable);
            }
        }
    }

    private void setRightBarSaveButton() {
        // && binds tighter than ||, so this reads as (adjudication and not moderator) or
        // (editable, no reason required, not defining RBM). If neither branch matches, the button
        // visibility is left unchanged.
        if (bAdjudicateWindow && !bModerator || (!bReadOnly && !bReasonReq && !bDefineRBMMode)) {
            btnConfigureRBM.setVisibility(View.GONE);
            saveBtn.setVisibility(View.VISIBLE);
            toolBar.btnSave.setEnabled(true);
        } else if (bDefineRBMMode) {
            btnConfigureRBM.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btnInfo)
    void configureRBM() {
        ConfigureRBMFragment configureRBMFragment = new ConfigureRBMFragment();
        Bundle args = new Bundle();

        args.putParcelable("Info", info);
        args.putInt("formID", form_id);
        args.putInt("transID", transID);
        // Passed as a string because a Bundle cannot hold a JSONArray. rbmFLSV must be non-null
        // here.
        args.putString("rbmFLSV", rbmFLSV.toString());

        configureRBMFragment.setArguments(args);
        configureRBMFragment.show(requireActivity().getSupportFragmentManager(), "sheet");
    }

    @OnClick(R.id.lblExit)
    public void saveForm() {
        // In adjudication mode the inner fragment does the whole save, and this fragment's buttons
        // are not disabled.
        if (bUseAdj) {
            adjFragment.saveForm();
            return;
        }
        enableSave(false);
        save();
    }

    /**
     * Computed fields are recomputed before form values are gathered, so the request carries
     * current results. A withdrawal-date stop re-enables saving and sends nothing.
     */
    private void save() {
        try {
            recomputeAll();
            getValuesFromForm();
            if (isAfterWDDate()) {
                enableSave(true);
                return;
            }
            // A zero latitude or longitude counts as "no fix". Both must be non-zero to save
            // straight away.
            if (info.coorLongitude != 0 && info.coorLatitude != 0) saveForms();
            else getLocation();
        } catch (JSONException ex) {
            Log.e("FormRenderFrag",  ex.toString());
        }
    }

    private void enableSave(boolean enable) {
        toolBar.btnSave.setEnabled(enable);
        saveBtn.setEnabled(enable);
    }

    private void saveForms() throws JSONException {
        // The signature check applies only to the first save, while transID is still -1.
        // validateResult later sets transID from the response.
        if (transID == -1 && !checkRequiredSignature()) { // first save, check for signature
            Utilities.showAlert(requireContext(), getString(R.string.signature_required), getString(R.string.provide_signature));
            enableSave(true);
            setRightBarSaveButton();
            return;
        }

        JSONObject p = new JSONObject();
        p.put("form_id", form_id);
        p.put("form_type", formType);
        p.put("field_value_list", dest_value_list);
        if (bAdjudicateWindow) p.put("src_trans_id", transID);
        int vid = form_ver_id;
        int pkID = getPkID();
        if (seq == null) seq = "1";
        // Any negative edID is sent as -1.
        if (edID < 0) edID = -1;
        p.put("pk_id", pkID);
        p.put("ver_id", vid);
        p.put("seq", seq);
        p.put("int_id", form_int_id);
        p.put("sub_id", sub_id);
        p.put("site_id", site_id);
        p.put("fk_id", fkID);
        p.put("vee_id", veeID);
        p.put("ed_id", edID);
        p.put("dev_type", info.deviceTypeRes);
        p.put("level", level);
        p.put("save_as_draft", General.numberWithBool(bSaveAsDraft));
        p.put("handoff_mode", General.numberWithBool(bHandoffMode));
        p.put("resend", General.numberWithBool(bResend));

        // A handoff on Info forces handoff_mode to 1 and overrides bHandoffMode.
        if (info.bHandoff) p.put("handoff_mode", General.numberWithBool(true));
        if (spi == null) spi = "";
        p.put("sub_profile_id", spi);
        if (info.coorLongitude != 0 && info.coorLatitude != 0) {
            p.put("latitude", info.coorLatitude);
            p.put("longitude", info.coorLongitude);
        }
        // changedTableRowsList is rebuilt here, just before it is added to the request.
        getTableRowsList();
        p.put("table_rows_list", changedTableRowsList);

        String url = info.wsURL.concat("/form/7");
        activityIndicator.show();
        APIHelper apiH = new APIHelper(requireContext(), info);
        // The save buttons are re-enabled whatever the outcome. The indicator is dismissed here
        // only on a transport failure.
        apiH.jsonObjectPostRequest(url, p, (o, resultOK) -> {
            saveBtn.setEnabled(true);
            toolBar.btnSave.setEnabled(true);
            if (resultOK) {
                try {
                    validateResult(o);
                } catch (Exception ex) {
                    Log.e("FormRenderFrag", ex.toString());
                }
            } else activityIndicator.dismiss();
        });
    }

    private void validateResult(JSONObject result) throws Exception {
        String err = General.getErrorFromObject(result);

        // A server error stops before any saved state is updated, so a retry is still treated as
        // the same save.
        if (!err.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.form_save_failed), err);
            return;
        }
        bResend = false; bSaveOccurred  = true;
        form_errors = General.getJsonArrayFormObject(result, "form_errors");
        transID = General.getIntFromObject(result, "pk_id");
        sub_id = General.getIntFromObject(result, "sub_id");
        formStatus = General.getIntFromObject(result, "form_status");
        form_table_list = General.getJsonArrayFormObject(result, "form_table_list");
        allQueryList =  General.getJsonArrayFormObject(result, "field_list");
        field_value_list = dest_value_list;
        rec_change_list = General.getJsonArrayFormObject(result, "record_change_list");
        change_fields = General.getJsonArrayFormObject(result, "change_fields");
        event_list = General.getJsonArrayFormObject(result, "event_list");
        bReasonReq = General.getBooleanFromObject(result, "form_req_reason");
        // Cleared on every successful save. It is kept only when the response's inv_form_id
        // matches this form.
        inv_value = null;
        if (result.has("inv_value")) {
            int iformID = General.getIntFromObject(result, "inv_form_id");
            if (iformID == form_id) {
                inv_fld_id = General.getIntFromObject(result, "inv_fld_id");
                inv_value = General.getStringFromObject(result, "inv_value");
            }
        }
        // Form type 3 keeps its existing seq. Every other type takes seq from the response,
        // formatted from an int, e.g. 4 becomes "4".
        if(formType != 3) {
            seq = String.format("%s", General.getIntFromObject(result, "seq"));
        }

        boolean bSavedAsDraft = General.getBooleanFromObject(result, "saved_as_draft");
        // A successful non-draft save clears draft eligibility. Nothing here ever sets it back to
        // true.
        if(!bSavedAsDraft) bFormDraftEligible = false;
        rand_id_list = General.getJsonArrayFormObject(result, "rand_id_list");
        if (rand_id_list.length() > 0) {
            for (int i = 0; i < rand_id_list.length(); i++) {
                JSONObject s = rand_id_list.getJSONObject(i);
                int fld_id = General.getIntFromObject(s, "fld_id");
                String allocRI = General.getStringFromObject(s, "alloc_ri");

                // Entries with fld_id 0 or below are skipped. The allocated value is written into
                // the text field and then read back into the value list.
                if (fld_id > 0) {
                    Field fldTmp = General.getFieldFromID(masterFields, fld_id);
                    TextFieldView pTxt = (TextFieldView) fldTmp.fldView;
                    if (pTxt != null) pTxt.setText(allocRI);
                }
                getValuesFromForm();
            }
        }
        // Runs after transID is updated, so newly inserted table rows can be matched to their
        // server keys.
        getRowPKsFromSeq();
        assignQueriesToFields();
        checkFormQuery();
        saveMM();
        setFormChanged(false);
    }

    /**
     * Only caType 5 actions on text or date-time views are computed. A null result leaves the
     * stored value as it is. An exception stops the remaining fields.
     */
    private void recomputeAll() {
        try {
            ComputeField compute;
            for (Field field : masterFields) {
                if (field.fldCAs != null && field.fldCAs.length() > 0) {
                    for (int i = 0; i < field.fldCAs.length(); i++) {
                        Object o = field.fldCAs.get(i);
                        if (o instanceof ConditionalAction) {
                            ConditionalAction ca = (ConditionalAction) o;
                            if (ca.caType == 5) {
                                EditText eText = null;
                                if (field.fldView instanceof TextFieldView) {
                                    eText = ((TextFieldView) field.fldView).txtView;
                                } else if (field.fldView instanceof DateTimeView) {
                                    eText = ((DateTimeView) field.fldView).txtDate;
                                }
                                if (eText != null) {
                                    compute = new ComputeField(this, field);
                                    String stmp = compute.computeThisField(eText);
                                    if (stmp != null) placeInValueArray(stmp, field);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
    }

    private void placeInValueArray(String s, Field field) {
        try {
            JSONObject p = getValueDictionary(field, dest_value_list);
            // A null value is stored as an empty string.
            if (s == null) s = "";
            p.put("fld_value", s);
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
    }

    private void getTableRowsList() {
        try {
            changedTableRowsList = new JSONArray();
            for (Field field : masterFields) {
                if (field.fType == FType.TABLE) {
                    getChangedTableRows(field);
                }
            }

        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
    }

    private void getChangedTableRows(Field field) throws Exception {
        NormTableView tView = (NormTableView) field.fldView;
        if (tView == null) return;
        // A table whose only row is empty counts as empty and sends no rows. Otherwise every row
        // is sent, not just the edited ones.
        boolean tableEmpty = tView.tableDataArray.size() == 1 && tView.isRowEmpty(tView.tableDataArray.get(0));
        if (tableEmpty) return;

        int tableID = field.fldID;

        for (JSONObject o : tView.tableDataArray) {
            int ntID = General.getIntFromObject(o, "ntID"); //ntID.. -1 for new rows
            int ntSeq = General.getIntFromObject(o, "ntSeq");
            JSONArray cols = o.getJSONArray("colArray");
            JSONArray valA = new JSONArray();
            for (int i = 0; i < cols.length(); i++) {
                JSONObject t = cols.getJSONObject(i);
                JSONObject value = new JSONObject();
                Field rField = (Field) t.get("field");
                value.put("fld_id", rField.fldID);
                value.put("fld_name", rField.fldName);

                String fldval = General.getStringFromObject(t, "field_value");
                // Image, sketchpad and signature cells send the lowercased type name in place of
                // their content.
                if (rField.fType == FType.IMAGE || rField.fType == FType.SKETCHPAD || rField.fType == FType.SIGNATURE) {
                    fldval = rField.fType.toString().toLowerCase();
                }
                value.put("fld_value", fldval);
                valA.put(value);
            }
            JSONObject t = new JSONObject();
            t.put("table_id", tableID);
            t.put("nt_id", ntID);
            t.put("nt_seq", ntSeq);
            t.put("field_value_list", valA);
            changedTableRowsList.put(t);
        }
    }

    /**
     * After a save, rows still marked ntID -1 take the server key found for their table field id
     * and ntSeq. If no key is found, the row stays -1 and is sent as new again.
     */
    private void getRowPKsFromSeq() {
        try {
            for (Field f : masterFields) {
                if (f.fType == FType.TABLE) {
                    NormTableView nt = (NormTableView) f.fldView;
                    if (nt == null) continue;

                    for (JSONObject o : nt.tableDataArray) {
                        int ntID = General.getIntFromObject(o, "ntID");
                        int ntSeq = General.getIntFromObject(o, "ntSeq");

                        if (ntID == -1) {
                            int rpk = getTableRowPK(f.fldID, ntSeq);
                            if (rpk != -1) o.put("ntID", rpk);
                        }
                    }
                    // Only tables that still have rows are refreshed.
                    if (!nt.tableDataArray.isEmpty()) getTable(f);
                }
            }
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
    }
}
