/*
 * Edits the conditional actions of a form, or of the form builder's current field, in a bottom
 * sheet opened over an FB_Fragment target. The list is a JSONArray taken from that fragment; a
 * table shows it, tapping a row loads that action into the editor controls, and Save writes the
 * controls back into the same object or appends a new one. currCA links the editor to the list by
 * _cid_, with -1 meaning an action not saved yet. Conditions, formulas and override roles are
 * edited in overlay views added to rlContainer. Save, delete and paste set the builder's
 * saveNeeded flag.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailLabelViewHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAFragment extends BottomSheetDialogFragment implements IOnBackPressed {
    @BindView(R.id.rl_parent) RelativeLayout rlParent;
    @BindView(R.id.swOverride) CustomSwitch swOverride;
    @BindView(R.id.lblFormula) TextView lblFormula;
    @BindView(R.id.tableCA) RecyclerView tableCA;
    @BindView(R.id.lblCondition) TextView lblCondition;
    @BindView(R.id.lblName) TextView lblName;
    @BindView(R.id.txtName) EditText txtName;
    @BindView(R.id.lblType) TextView lblType;
    @BindView(R.id.ddFldCaType) CustomDD ddFldCaType;
    @BindView(R.id.lblErrMsg) TextView lblErrMsg;
    @BindView(R.id.txtErrMsg) EditText txtErrMsg;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.lblPopUpMsg) TextView lblPopUpMsg;
    @BindView(R.id.txtPopUpMsg) EditText txtPopUpMsg;
    @BindView(R.id.lblNotification) TextView lblNotification;
    @BindView(R.id.ddNotification) CustomDD ddNotification;
    @BindView(R.id.lblDistList) TextView lblDistList;
    @BindView(R.id.ddDistList) CustomDD ddDistList;
    @BindView(R.id.btnCopy) ImageButton btnCopy;
    @BindView(R.id.btnPaste) ImageButton btnPaste;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnClear) ImageButton btnClear;
    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.rl_container) RelativeLayout rlContainer;
    @BindView(R.id.rl_header) RelativeLayout rlHeader;

    //region Variables
    private static final String TAG = "CAFragment";
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * currCA holds the _cid_ of the action shown in the editor, or -1 while a new one is being
     * entered; only currCA starts at -1 here, and the other ints start at 0. override is 1 when a
     * loaded edit-check action allows override.
     */
    private int xCoor, blockLevel, buildMode, currFormula, itemNo, override, recursionDepth, bigRowCounter, currCA = -1;
    /**
     * cond is the same JSONArray object held by the form or current field, so removals and appends
     * made here reach the builder directly; it is assigned back only when it was null or after a
     * paste. mainFormula holds the formula of a computed or populate action until Save copies it
     * into citems.
     */
    private JSONArray formula, mainFormula, cond, criteriaFormula1, criteriaFormula2, override_roles, currChoices;
    /**
     * Conditions entered for an action that has not been saved yet; its first save takes them.
     */
    private JSONArray newItems;
    /**
     * bselEnabled switches a row tap from loading that action to toggling its selection for copy.
     */
    private boolean logOperator, bChanged, bselEnabled = false;
    /**
     * Positions, not _cid_ values, of the rows chosen in multi-select mode; copy reads the actions
     * at these positions.
     */
    private ArrayList<Integer> selItems = new ArrayList<>();
    /**
     * Position highlighted by a normal row tap; -1 when none.
     */
    private int selIndex = -1;
    private Info info;
    private ArrayList<String> errorList;
    private ArrayList<JSONObject> choiceList;
    private String[] typeDesc;
    private BuilderTableAdapter caAdapter;
    private ArrayList<Field> masterFields;
    private boolean showError, showPopup, showOverride, showNotification, showFormula;
    private FB_Fragment fb;
    //endregion
    public CAFragment (){
        // One parameter object is shared by the condition and formula overlays, each of which adds
        // the align-bottom rule to it before attaching.
        this.layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    //region Default Methods
    @Override
    public void setupDialog(Dialog dialog, int style){
        View contentView = View.inflate(getContext(), R.layout.fragment_ca, null);
        dialog.setContentView(contentView);
        ButterKnife.bind(this, contentView);
        // Setting the peek height to the screen height makes the collapsed sheet as tall as the
        // screen, so it opens showing the whole editor.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) contentView.getParent());
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        behavior.setPeekHeight(Utilities.getScreenHeight(requireActivity()));
    }
    @Override public int getTheme(){return R.style.BottomSheetDialogTheme;}
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The opener must have set an FB_Fragment as target; the cast and the getInfo call fail
        // otherwise. The target supplies the action list, the Info object whose cond array serves
        // as the clipboard, and the id counter.
        fb = (FB_Fragment)getTargetFragment();
        info = fb.getInfo();
        loadCAs();
    }
    @Override public void onConfigurationChanged(Configuration newConfig){super.onConfigurationChanged(newConfig);}
    @Override public boolean onBackPressed(){return false;}
    //endregion
    private void setColors(){
        // Besides colouring labels, this resets the editor through initializeControls, styles the
        // builder buttons with the segment colour, and shows Paste only when the clipboard holds
        // at least one action.
        lblType.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblErrMsg.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblPopUpMsg.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDistList.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblNotification.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        txtName.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        txtPopUpMsg.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        txtErrMsg.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        initializeControls();
        General.makeBuilderButton(lblFormula, info.segColor);
        General.makeBuilderButton(lblCondition, info.segColor);
        General.makeBuilderButton(lblSave, info.segColor);
        General.makeBuilderButton(lblNew, info.segColor);
        btnPaste.setVisibility(info.cond != null && info.cond.length() > 0 ? View.VISIBLE : View.GONE);
        lblNew.setVisibility(View.GONE);
    }
    private void loadCAs(){
        // With no current field the form-level list is edited, otherwise the field's own list.
        // Copy is offered only when that list is not empty.
        cond = fb.currField == null ? fb.f.formCond : fb.currField.fldCAs;
        btnCopy.setVisibility(cond != null && cond.length() > 0 ? View.VISIBLE : View.GONE);
        setColors();
        // setColors has already reset the editor, so setNewConfig then shows only the controls the
        // dropdown's current type needs, and the Done marker starts cleared.
        loadTable();
        setNewConfig();
        setChanged(false);
    }
    private void loadTable(){
        // Builds a fresh adapter each time, which drops the single-row highlight and redraws every
        // row from cond and selItems; swiping a row offers Delete for its position.
        selIndex = -1;
        caAdapter = new BuilderTableAdapter();
        CommonFunctions.decorateTable(getContext(), 1, tableCA, caAdapter);
        new SwipeHelper(getContext(), tableCA){
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons){
                underlayButtons.add(new UnderlayButton(getString(R.string.delete), ContextCompat.getColor(getContext(), R.color.deleteColor), pos -> deleteCA(pos)));
            }
        };
    }
    private void deleteCA(int pos){
        try {
            // Deletion waits for the confirm button of the alert; pos is the adapter position, so
            // it indexes cond directly. Afterwards the editor is cleared, since the removed action
            // may be the one loaded, and the builder is told a save is needed.
            Utilities.customAlert(getContext(), getString(R.string.confirm_delete_action), getString(R.string.delete_conditional_action), getString(R.string.ok), getString(R.string.cancel),
                    () -> {
                        cond.remove(pos);
                        caAdapter.notifyDataSetChanged();
                        initializeControls();
                        setChanged(false);
                        fb.saveNeeded = true;
                        fb.displayLeftNavButton();
                    }, null);
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
    private void initializeControls(){
        // Returns the editor to a blank new action: no _cid_, no pending conditions, formula or
        // override roles, empty text boxes, and each dropdown reloaded with -1 as its value. It
        // ends by rebuilding the table, so selection highlights are redrawn from selItems.
        currCA = -1;
        newItems = null;
        mainFormula = null;
        override = 0;
        override_roles = null;
        swOverride.setChecked(false);
        // The order of typeDesc matters: the table labels an action of type n with typeDesc[n-1],
        // so type 3 shows the edit-check text and type 7 the notification text.
        typeDesc = new String[]{ getString(R.string.disable), getString(R.string.hide), getString(R.string.edit_check), getString(R.string.popup_message), getString(R.string.computed), getString(R.string.populate), getString(R.string.notification)};
        JSONArray choices = General.makeFieldChoicesStringArr(typeDesc);
        ddFldCaType.setFieldValue(choices, -1);
        ddFldCaType.setEventListener((event, type, item) -> {
            ddChangedCAType(type);
        });

        // Notification and distribution list choices come from Info's lists, keyed by message and
        // list ids; picking either only marks the editor as changed.
        JSONArray emails = General.makeFieldChoices(info.messageList, "msg_name", "msg_id");
        ddNotification.setFieldValue(emails, -1);
        ddNotification.setVisibility(View.GONE);
        ddNotification.setEventListener((event, position, item) -> setChanged(true));

        JSONArray dLists = General.makeFieldChoices(info.distList, "dl_name", "dl_id");
        ddDistList.setFieldValue(dLists, -1);
        ddDistList.setVisibility(View.GONE);
        ddDistList.setEventListener((event, position, item) -> setChanged(true));

        lblDistList.setVisibility(View.GONE);
        lblNotification.setVisibility(View.GONE);
        lblFormula.setVisibility(View.GONE);
        lblCondition.setVisibility(View.VISIBLE);

        txtName.setText(null);
        txtErrMsg.setText(null);
        txtPopUpMsg.setText(null);
        loadTable();
    }
    @OnClick({R.id.lblDone, R.id.lblSave, R.id.btnSelectAll, R.id.btnCopy, R.id.btnPaste})
    void backTapped(View view){
        // One handler serves Done, Save, Select All, Copy and Paste; an exception from any of them
        // is logged rather than passed on.
        try {
            switch (view.getId()) {
                case R.id.btnCopy:
                    copyPasteTapped(true);
                    break;
                case R.id.btnPaste:
                    copyPasteTapped(false);
                    break;
                case R.id.lblDone:
                    dismiss();
                    break;
                case R.id.lblSave:
                    saveButtonTapped();
                    break;
                case R.id.btnSelectAll:
                    // Select All marks every position in cond and shows Copy; bselEnabled is left
                    // as it is, so row taps keep their current meaning.
                    selItems = new ArrayList<>();
                    for (int i = 0; i < cond.length(); i++) {
                        selItems.add(i);
                    }
                    caAdapter.notifyDataSetChanged();
                    btnCopy.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Copy puts the selected action objects themselves into Info's clipboard. Paste appends a copy
     * of each clipboard entry, made by a string round trip, so pasted actions do not share objects
     * with the clipboard; each copy gets a new _cid_, and the list goes back to the field or form.
     */
    private void copyPasteTapped(boolean bCopy) throws Exception {
        if (bCopy){
            info.cond = new JSONArray();
            for (Integer index:selItems) {
                info.cond.put(cond.getJSONObject(index));
            }
            Toast.makeText(getContext(), "Copied", Toast.LENGTH_SHORT).show();
        } else { // paste
            if (cond == null) cond = new JSONArray();
            for (int i = 0; info.cond != null && i < info.cond.length(); i++) {
                JSONObject obj = new JSONObject(info.cond.getJSONObject(i).toString());
                // getNewCAID numbers the copies after the builder's last id: with last id 4,
                // pasting two actions gives them 5 and 6.
                obj.put("_cid_", getNewCAID());
                cond.put(obj);
            }
            if (fb.currField == null) fb.f.formCond = cond;
            else fb.currField.fldCAs = cond;
            fb.saveNeeded = true;
            fb.displayLeftNavButton();
            // initializeControls rebuilds the table, so the pasted rows appear, and clears any
            // action loaded in the editor.
            initializeControls();
        }
    }
    //region Save Button
    private void saveButtonTapped() throws Exception {
        Common.hideKeyboard(requireActivity());
        // A blank or whitespace-only name stops the save before anything changes.
        if (txtName.getText().toString().trim().isEmpty()){
            Utilities.showAlert(getContext(),getString(R.string.name_required), getString(R.string.name_action));
            return;
        }
        if (fb == null) return;
        int itemType = ddFldCaType.getCurrentValue();
        JSONObject caItem = new JSONObject();
        boolean isEdit = false;
        // When editing, caItem becomes the matching element of cond itself, so every put below
        // changes that action in place. Keys of other types are not removed, so an action switched
        // from type 3 to 4 keeps its old vmsg. After a new action is saved currCA keeps its id, so
        // a second Save edits that action instead of appending another.
        if (currCA != -1) {
            isEdit = true;
            for (int i = 0; i < cond.length(); i++) {
                JSONObject obj = cond.getJSONObject(i);
                int id = General.getIntFromObject(obj, "_cid_");
                if (id == currCA) {
                    caItem = obj;
                    break;
                }
            }
        } else currCA = getNewCAID();
        caItem.put("_cid_", currCA);
        caItem.put("type", itemType);

        if (itemType == 3){
            // For an edit check, roles are stored only when the switch is on and at least one role
            // is chosen; otherwise an earlier override pair is removed, but only when both keys
            // are present.
            if (swOverride.isChecked()) {
                if (override_roles == null || override_roles.length() == 0) {
                    if (caItem.has("override") && caItem.has("override_roles")){
                        caItem.remove("override");
                        caItem.remove("override_roles");
                    }
                } else {
                    caItem.put("override", 1);
                    caItem.put("override_roles", override_roles);
                }
            } else if (caItem.has("override") && caItem.has("override_roles")){
                caItem.remove("override");
                caItem.remove("override_roles");
            }
        }
        caItem.put("name", txtName.getText().toString());
        String errMsg = txtErrMsg.getText().toString();
        // vmsg is saved only for type 3 and pmsg only for types 3 and 4, matching the boxes
        // setNewConfig shows for them.
        if (itemType == 3) caItem.put("vmsg", errMsg);

        String popMsg = txtPopUpMsg.getText().toString();
        if (itemType == 3 || itemType == 4) caItem.put("pmsg", popMsg);

        if (itemType == 7){
            // Type 7 stores the chosen distribution list under emailto and the message under
            // email, the keys getCA reads back.
            caItem.put("emailto", ddDistList.getCurrentValue());
            caItem.put("email", ddNotification.getCurrentValue());
        }
        if (itemType == 5 || itemType == 6) {
            // Without a formula no citems key is written; for an edited action mainFormula was
            // loaded from its citems, so it is normally that same array.
            if (mainFormula != null) caItem.put("citems", mainFormula);
        }
        cond = cond == null?new JSONArray():cond;
        bigRowCounter = 0;
        JSONArray items = new JSONArray();
        // A new action takes the conditions entered before its first save; when editing, the
        // object's own items are kept.
        JSONObject obj = getCurrentCAitem();
        if (obj != null && obj.has("items"))
            items = obj.getJSONArray("items");
        else if (!isEdit && newItems != null)
            items = newItems;
        // Cleared so the next new action starts with no conditions.
        newItems = null;
        caItem.put("items", items);
        // Only new actions are appended; an edited one is already in cond because caItem is that
        // element.
        if (!isEdit) cond.put(caItem);

        String whichon = getString(R.string.field).toLowerCase();
        // Writing cond back matters when it started as null, since the array created above is not
        // yet held by the form or field; the form or field word also fills the confirmation text.
        if (fb.currField == null) {
            fb.f.formCond = cond;
            whichon = getString(R.string.form).toLowerCase();
        } else fb.currField.fldCAs = cond;
        caAdapter.notifyDataSetChanged();
        String msg = String.format("%s %s %s %s %s.\r\n\r\n%s", getString(R.string.this_key), whichon, getString(R.string.action_based), whichon, getString(R.string.ca_properties), getString(R.string.conditional_action_to_save_form));
        fb.saveNeeded = true;
        Utilities.showAlert(getContext(), getString(R.string.action_added), msg);
        setChanged(false);
    }
    private int getNewCAID(){
        // Reads the builder's last id, stores it plus one and returns it: with last id 9 the new
        // action gets 10 and the next call 11.
        int caid = fb.getLastcaid() + 1;
        fb.setLastcaid(caid);
        return caid;
    }
    //endregion
    @OnClick({R.id.lblNew})
    void addNewCaTapped(){
        // Starts a new action; lblNew, shown when a row is loaded, hides again, and
        // initializeControls clears the editor and rebuilds the table.
        currCA = -1;
        caAdapter.notifyDataSetChanged();
        lblNew.setVisibility(View.GONE);
        initializeControls();
    }
    private void setChanged(boolean bChanged){
        // Unsaved edits are flagged only on the Done button, as two asterisks after its text;
        // nothing here blocks dismissing with changes pending.
        this.bChanged = bChanged;
        lblDone.setText(this.bChanged?String.format("%s **", getString(R.string.done)):getString(R.string.done));
    }
    private void ddChangedCAType(int type){
        // The formula button appears only for types 5 and 6, while the condition button stays
        // visible for every type; setNewConfig then handles the other type-specific controls.
        setChanged(true);
        boolean showFormula = false;
        if ((type == 5) || (type == 6)) showFormula = true;
        lblFormula.setVisibility(showFormula? View.VISIBLE : View.GONE);
        lblCondition.setVisibility(View.VISIBLE);
        setNewConfig();
    }
    private boolean bAdded(int index){
        // Toggles one position in selItems and returns true when it was added, false when removed.
        // The Integer cast makes remove drop that value, not the element at that index: with
        // selItems [3, 0], toggling 0 leaves [3]. Copy stays visible while anything remains
        // selected.
        boolean bReturn = selItems.contains(index);
        if (bReturn){
            selItems.remove((Integer) index);
        }else selItems.add(index);
        bEnable(!selItems.isEmpty());
        return !bReturn;
    }
    private void bEnable(boolean bEnable){
        bselEnabled = bEnable;
        btnCopy.setVisibility(bEnable?View.VISIBLE:View.GONE);
    }
    private void rowSelectedECT(int pos) throws JSONException {
        lblNew.setVisibility(View.VISIBLE);
        // currCA briefly holds the row position to read that object, then is replaced by its
        // _cid_, which every later lookup uses.
        currCA = pos;
        JSONObject obj = cond.getJSONObject(currCA);
        currCA = General.getIntFromObject(obj, "_cid_");
        getCA();
    }
    //region GetCA
    private void getCA() throws JSONException {
        // Fills the editor from the action whose _cid_ is currCA. The type dropdown is set first
        // because the notification check and setNewConfig read its current value.
        for (int i = 0; i < cond.length(); i++) {
            JSONObject obj = cond.getJSONObject(i);
            int id = General.getIntFromObject(obj, "_cid_");
            if (id == currCA) {
                txtName.setText(General.getStringFromObject(obj, "name"));
                int type = General.getIntFromObject(obj, "type");
                ddFldCaType.setSelection(type);

                if (type == 3){ //override_roles, override
                    // Override state is read only for edit checks; an action without
                    // override_roles gets an empty array, so displayForm can call length on it.
                    override = General.getIntFromObject(obj, "override"); // 1 = allow
                    if (obj.has("override_roles"))
                        override_roles = obj.getJSONArray("override_roles");
                    else override_roles = new JSONArray();
                }
                // Both messages are loaded for every type; their boxes stay hidden unless the type
                // uses them.
                String vmsg = General.getStringFromObject(obj, "vmsg");
                txtErrMsg.setText(vmsg);

                String pmsg = General.getStringFromObject(obj, "pmsg");
                txtPopUpMsg.setText(pmsg);
                if (ddFldCaType.getCurrentValue() == 7){
                    int email = General.getIntFromObject(obj, "email");
                    ddNotification.setSelection(email);
                    int users = General.getIntFromObject(obj, "emailto");
                    ddDistList.setSelection(users);
                }
                setNewConfig();
                if ((type == 5) || (type == 6)){
                    criteriaFormula1 = criteriaFormula2 = null;
                    // An action saved without citems loads with no formula.
                    mainFormula = obj.optJSONArray("citems");
                    currFormula = 0;
                    lblFormula.setVisibility(View.VISIBLE);
                } else mainFormula = null;
                break;
            }
        }
    }
    //endregion
    //region New Config
    private void setNewConfig(){
        // Decides which optional controls the chosen type needs: 3 shows the error and popup
        // boxes, plus the override switch when the builder's level is 3; 4 shows the popup box; 7
        // shows the notification pickers; any other type shows none of them.
        int ctype = ddFldCaType.getCurrentValue();
        showError = false; showPopup = false; showOverride = false;
        showNotification = false; showFormula = true;
        switch (ctype){
            case 3: // edit check
                showPopup = true;
                showError = true;
                if (fb.getLevel() == 3) showOverride = true;
                break;
            case 4:
                showPopup = true;
                break;
            case 7:
                showNotification = true;
                break;
        }
        displayForm();
    }
    private void displayForm(){
        try {
            lblErrMsg.setVisibility(showError ? View.VISIBLE:View.GONE);
            txtErrMsg.setVisibility(showError ? View.VISIBLE:View.GONE);
            lblPopUpMsg.setVisibility(showPopup ? View.VISIBLE:View.GONE);
            txtPopUpMsg.setVisibility(showPopup ? View.VISIBLE:View.GONE);
            lblNotification.setVisibility(showNotification ? View.VISIBLE:View.GONE);
            ddNotification.setVisibility(showNotification ? View.VISIBLE:View.GONE);
            lblDistList.setVisibility(showNotification ? View.VISIBLE:View.GONE);
            ddDistList.setVisibility(showNotification ? View.VISIBLE:View.GONE);
            swOverride.setVisibility(showOverride ? View.VISIBLE:View.GONE);
            // The switch is turned on only for a loaded action with override 1 and at least one
            // role; displayForm never turns it off, initializeControls does.
            if (showOverride && (override == 1) && (override_roles.length() > 0)){
                swOverride.setChecked(true);
                for (int i = 0; i < override_roles.length(); i++) {
                    int roleID = override_roles.getInt(i);
                    swOverride.setChecked(true);
                }
            }
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
    //endregion
    class BuilderTableAdapter extends RecyclerView.Adapter<DetailLabelViewHolder> {
        @NonNull
        @Override
        public DetailLabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_unsch_visits, parent, false);
            return new DetailLabelViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull DetailLabelViewHolder holder, int position){
            try {
                JSONObject obj = cond.getJSONObject(position);
                int type = General.getIntFromObject(obj, "type");
                if (type == -1) return;
                // A type of 4, for example, gives a title of "4: " followed by typeDesc[3], the
                // popup-message text, with the action's name as detail.
                String c_name = typeDesc[type - 1];
                String c_detail = General.getStringFromObject(obj, "name");
                String title = String.format("%s: %s", type, c_name);
                holder.lblTitle.setText(title);
                holder.lblTitle.setTextSize(15.0f);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setText(c_detail);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblDetail.setTextSize(11.0f);
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(v -> {
                    try {
                        int index = v.getId();
                        // In multi-select mode a tap only toggles this row's highlight; otherwise
                        // the row becomes the single highlighted one and is loaded into the
                        // editor.
                        if (bselEnabled) {
                            boolean added = bAdded(index);
                            v.setBackgroundColor(added && !selItems.isEmpty() ? info.hlColor : Color.TRANSPARENT);
                        } else {
                            selIndex = index;
                            caAdapter.notifyDataSetChanged();
                            rowSelectedECT(index);
                        }
                    } catch (JSONException e){
                        Log.e(TAG, e.toString());
                    }
                });
                holder.layoutRow.setOnLongClickListener(v -> {
                    // A long press turns on multi-select mode and selects the row;
                    // initializeControls clears the editor and rebuilds the table so the highlight
                    // is drawn.
                    bselEnabled = true;
                    int index = v.getId();
                    bAdded(index);
                    initializeControls();
                    return true;
                });
                int bgColor = Color.TRANSPARENT;
                // A row is highlighted when it is in the multi-selection or is the row last loaded
                // by a tap.
                if (selItems.contains(position) || selIndex == position) bgColor = info.hlColor;
                holder.layoutRow.setBackgroundColor(bgColor);
            } catch (Exception e){
                Log.e(TAG, e.toString());
            }
        }
        @Override
        public int getItemCount(){
            // Zero rows while the form or field has no action list.
            return cond != null ? cond.length() : 0;
        }
    }
    @OnClick({R.id.lblCondition})
    void conditionsTapped(){
        // Opens a ConditionView over the sheet with the conditions of the loaded action, or those
        // pending for a new one; an action without an items key starts empty. The master field
        // list is rebuilt from the form's pages on each tap.
        masterFields = General.buildMasterFieldList2(fb.f.pages);
        JSONArray currItems = new JSONArray();
        JSONObject obj = null;
        try {
            obj = getCurrentCAitem();
            // Conditions are loaded from and saved to the action whose _cid_ is currCA; an action
            // not saved yet shows the conditions entered for it so far.
            if (obj != null && obj.has("items")){
                currItems = obj.getJSONArray("items");
            } else if (obj == null && newItems != null) {
                currItems = newItems;
            }
            ConditionView conView = new ConditionView(getContext());
            // The overlay is bottom-aligned in rlContainer and brought to the front, so it covers
            // the editor until saved or cancelled.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlContainer.addView(conView, layoutParams);
            rlContainer.setVisibility(View.VISIBLE);
            rlParent.bringChildToFront(rlContainer);
            conView.init(info, masterFields, currItems);
            conView.setCallBack(new ConditionView.CallBack() {
                @Override
                public void saveTapped(JSONArray itemsJArr) {
                    processCondtions(conView, false, itemsJArr);
                }

                @Override
                public void cancelTapped() {
                    processCondtions(conView, true, null);
                }
            });
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
    private void processCondtions(View view, boolean cnacel, JSONArray items){
        // The overlay is removed in both cases; a cancel returns before anything is stored or
        // marked changed. setChanged below only updates the Done label and does not set the
        // builder's saveNeeded.
        rlContainer.setVisibility(View.GONE);
        rlContainer.removeView(view);
        if (cnacel) return;
        try {
            JSONObject obj = getCurrentCAitem();
            // Conditions of an action already in the list go straight into it; those of a new
            // action wait for its first save.
            if (obj != null)
                obj.put("items", items);
            else
                newItems = items;
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
        setChanged(true);
    }
    private JSONObject getCurrentCAitem() throws Exception {
        // Linear search by _cid_; returns null when cond is null, when no action carries currCA,
        // or when a new action's id has not been appended yet.
        JSONObject obj = null;
        for (int i = 0; cond != null && i < cond.length(); i++) {
            obj = cond.getJSONObject(i);
            int id = General.getIntFromObject(obj, "_cid_");
            if (id == currCA)
                return obj;
        }
        return null;
    }
    @OnClick({R.id.lblFormula})
    void formulasTapped() {
        // The formula view starts from mainFormula, and its save replaces only that field; the
        // action's citems changes when Save is tapped. Cancel keeps the previous formula, and
        // neither path marks the editor changed.
        masterFields = General.buildMasterFieldList2(fb.f.pages);
        FormulaView frmView = new FormulaView(getContext());
        frmView.init(info, fb.currField, masterFields, mainFormula);
        frmView.setCallBack(new FormulaView.CallBack() {
            @Override
            public void saveTapped(JSONArray formula) {
                mainFormula = formula;
                closeOverlay(frmView);
            }

            @Override
            public void cancelTapped() {closeOverlay(frmView);}
        });
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlContainer.addView(frmView, layoutParams);
        rlContainer.setVisibility(View.VISIBLE);
        rlParent.bringChildToFront(rlContainer);
    }
    private void closeOverlay(View view){
        rlContainer.setVisibility(View.GONE);
        rlContainer.removeView(view);
    }
    @OnClick({R.id.swOverride})
    void overrideRolesTapped(){
        // The role overlay starts from the roles currently held, and its callback replaces them.
        OverrideRoleView orView = new OverrideRoleView(getContext());
        orView.init(info, override_roles);
        orView.setCallback(override_roles -> {
            this.override_roles = override_roles;
            // The tap opened the role list instead of toggling the switch: it shows whether any
            // role may override, which the save reads.
            swOverride.setChecked(override_roles.length() > 0);
            closeOverlay(orView);
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlContainer.addView(orView, params);
        rlContainer.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.closeBtn})
    void closeTapped(){
        // Dismisses without saving the editor; conditions already written into an action in cond
        // stay in the list.
        dismiss();
    }
    /**
     * Leaves multi-select mode and clears the selected rows.
     */
    @OnClick({R.id.btnClear})
    void clearTappped(){
        selItems = new ArrayList<>();
        bEnable(false);
        caAdapter.notifyDataSetChanged();
    }
}
