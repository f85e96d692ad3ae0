/*
 * Lets a user view, add, edit, reorder and delete the review levels of a workflow through a web
 * service. The levels are kept as JSON rows in a list and shown in a RecyclerView that supports
 * dragging and swiping. Loading runs in order: the review levels are fetched, then the roles, and
 * only then is the form shown, the role dropdown filled, the form reset and the table built.
 * Selecting a row copies it into the shared form fields, and the save button either adds a new
 * level or updates that row in the list. Reordering posts a new sequence for every row and reloads
 * once all replies are counted back. A changed flag is set by any edit and cleared after a load,
 * select or save, and it makes both back paths ask before leaving.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.adapters.DMRecViewAdapter;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.moverowcallbacks.ItemMoveCallback;
import com.quadetec.datatrakdirect.moverowcallbacks.StartDragListener;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is passed to the adapter, and requestDrag hands a row holder to the
 * ItemTouchHelper built in configureTable; onBackPressed reports whether unsaved changes stopped
 * the exit.
 */
public class WorkFlowFragment extends Fragment implements IOnBackPressed, StartDragListener {
    private static final String TAG = "WorkflowFragment";
    private DMRecViewAdapter mAdapter;
    private AlertDialog activityIndicator;
    /**
     * Rows of the review-level table, rebuilt from wf_list on every load and then changed in place
     * by processSave; the adapter is created over this same list.
     */
    private ArrayList<JSONObject> arrWFList;
    /**
     * role_list is kept after loading so bindRow can look up each row's role description by id.
     */
    private JSONArray wf_list, role_list;
    private Info info;
    /**
     * Validation messages gathered by savaTapped, each one preceded by a newline.
     */
    private String errList;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.txtReviewName) EditText txtReviewName;
    @BindView(R.id.lblDefineNew) TextView lblDefineNew;
    @BindView(R.id.lblVerText) TextView lblVerText;
    @BindView(R.id.txtVerText) EditText txtVerText;
    @BindView(R.id.ddRole) CustomDD ddRole;
    @BindView(R.id.swESig) CustomSwitch swESig;
    @BindView(R.id.swSoft) CustomSwitch swSoft;
    @BindView(R.id.swFLSV) CustomSwitch swFLSV;
    @BindView(R.id.lblSaveNew) TextView lblSaveNew;
    @BindView(R.id.lblReviewName) TextView lblReviewName;
    @BindView(R.id.lblRole) TextView lblRole;
    /**
     * wfID is -1 for a level not yet saved and otherwise the selected level's id; listRow is the
     * index of the selected row that processSave overwrites.
     */
    private int wfID, listRow, wfSeq, wfStatus;
    /**
     * bNew decides whether processSave appends a row or updates listRow; bChanged drives the
     * leave-without-saving prompt.
     */
    private boolean bNew, bChanged;
    private ItemTouchHelper touchHelper;
    /**
     * Number of sequence requests sent but not yet answered, counted down by their callbacks and
     * polled by checkFinished.
     */
    private int seqCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_flow, container, false);
        ButterKnife.bind(this, view);
        setColors();
        return view;
    }

    /**
     * Besides colouring labels and switches, this reads the Info argument, hides the form until
     * roles arrive, wires the text watchers and starts loading. Info must be present, since its
     * segColor and wsURL are used right away.
     */
    private void setColors() {
        if (getArguments() != null){
            info = getArguments().getParcelable("Info");
        }
        activityIndicator = Utilities.progressDialog(getContext());
        scrollContent.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.edit_review_workflow));
        lblNew.setVisibility(View.GONE);
        swESig.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        swFLSV.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        swSoft.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblReviewName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblRole.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblVerText.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDefineNew.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        // The save label is styled with the colour carried in Info.
        General.makeBuilderButton(lblSaveNew, info.segColor);
        addTxtListner(txtReviewName);
        addTxtListner(txtVerText);
        loadForm();
    }

    private void setChanged(boolean b){
        bChanged=b;
    }

    /**
     * A switch change counts as an edit of the form.
     */
    private void addSwitchListener(CustomSwitch sw){
        sw.setCallBack(selected -> setChanged(true));
    }

    private void addTxtListner(EditText txt ){
        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit of the field marks the form as changed.
                setChanged(true);
            }
        });
    }

    /**
     * First of two chained requests. On success, the progress dialog stays up until the role
     * request in processRL finishes; on failure it is closed here. Delete and the sequence save
     * both call this to refresh the whole screen.
     */
    private void loadForm() {
        String url = info.wsURL.concat("/reviewlevel/1");
        activityIndicator.show();
        new APIHelper(requireContext(),info).jsonObjectGetRequest(url, (response, success) -> {
            if (success){
                try {
                    processRL(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }else{
                activityIndicator.dismiss();
            }
        });
    }
    private void processRL(JSONObject json) throws JSONException {
        // A non-empty error string from the service ends the load with an alert, and the role
        // request is not sent.
        String err = General.getErrorFromObject(json);
        if (!err.isEmpty()){
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_review_levels), err);
            return;
        }
        wf_list = json.getJSONArray("review_level_config");
        // A fresh list is built on each load, so configureTable later gives the new adapter the
        // server's current rows.
        arrWFList = new ArrayList<>();
        for (int i = 0; i < wf_list.length(); i++) {
            arrWFList.add(wf_list.getJSONObject(i));
        }
        String url = info.wsURL.concat("/role/1");
        new APIHelper(requireContext(),info).jsonObjectGetRequest(url, (response, success) -> {
            // The dialog is closed whatever the role request returns.
            activityIndicator.dismiss();
            if (success){
                try {
                    processRoles(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });

    }
    /**
     * Last step of loading. Only here does the form become visible, because the dropdown and the
     * table both need role_list.
     */
    private void processRoles(JSONObject json) throws JSONException {
        String err = General.getErrorFromObject(json);
        if (!err.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_review_levels), err);
            return;
        }
        scrollContent.setVisibility(View.VISIBLE);
        role_list = json.getJSONArray("role_list");
        JSONArray dd_roles = new JSONArray();
        // The first dropdown choice is a blank entry with id -1, so getCurrentValue() == -1 means
        // no role is picked, which savaTapped rejects.
        dd_roles.put(General.makeChoice("",-1,false));
        for (int i = 0; i < role_list.length(); i++) {
            JSONObject row = role_list.getJSONObject(i);
            int id = General.getIntFromObject(row, "role_id");
            String desc = General.getStringFromObject(row, "role_desc");
            dd_roles.put(General.makeChoice(desc,id,true));
        }
        ddRole.setFieldValue(dd_roles, -1);
        ddRole.setEventListener((listItemID, position, text) -> setChanged(true));
        addSwitchListener(swESig);
        addSwitchListener(swFLSV);
        addSwitchListener(swSoft);
        // Listeners are attached before newForm runs; newForm resets the changed flag to false.
        newForm();
        // The table is built after newForm, so the rows bound by bindRow can use the role_list
        // that was just read.
        configureTable();
    }
    /**
     * Every reload throws away the old RecyclerView and adapter and builds new ones inside
     * ll_table.
     */
    private void configureTable(){
        mAdapter=null; ll_table.removeAllViews();
        RecyclerView recyclerView = new RecyclerView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = Utilities.dpToPx(3);
        lp.setMargins(margin,margin,margin,margin);
        ll_table.addView(recyclerView,lp);
        mAdapter = new DMRecViewAdapter(arrWFList, this, new DMRecViewAdapter.Listener(){
            @Override
            public void bindViewHolder(CardViewHolder holder, int position, JSONObject json) {
                bindRow(holder,position,json);
            }
            @Override
            public void selectedRow(int position, JSONObject json) {
                didSelectRow(position,json);
            }
            @Override
            public void onMoved(ArrayList<JSONObject> arrList) {
                // A finished drag hands back the rows in their new order, which are then
                // renumbered on the server.
                saveRowSequences(arrList);
            }
        });
        // handle swipe to delete and dragging
        ItemMoveCallback callback = new ItemMoveCallback(mAdapter,true,true,recyclerView,getContext()) {
            @Override public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // Each swiped row shows one underlay button whose callback gets the row position
                // and starts the delete prompt.
                underlayButtons.add(new UnderlayButton(position -> deleteReviewLevel(position)));
            }
        };
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds the title as "status: name - role". For example, wf_status 11, wf_name "QA" and a
     * wf_role_1 whose role_desc is "Monitor" give "11: QA - Monitor". A role id not found in
     * role_list leaves the text after the dash empty.
     */
    private void bindRow(CardViewHolder holder, int position, JSONObject json) {
        try {
            String name = General.getStringFromObject(json, "wf_name");
            String desc = General.getStringFromObject(json, "wf_desc");
            int role = General.getIntFromObject(json, "wf_role_1");
            int status = General.getIntFromObject(json, "wf_status");
            // get role desc
            String role_desc = "";
            // Linear search through the roles for each bound row; the first matching id wins.
            for (int i = 0; i < role_list.length(); i++) {
                JSONObject row = role_list.getJSONObject(i);
                int id = General.getIntFromObject(row, "role_id");
                String desc1 = General.getStringFromObject(row, "role_desc");
                if (id == role){
                    role_desc = desc1;
                    break;
                }
            }
            holder.lblTitle.setTextSize(getResources().getInteger(R.integer.DEFFONTSIZE));
            holder.lblDetail.setTextSize(getResources().getInteger(R.integer.DEFFONTSIZEDETAIL));
            String title = String.format("%s: %s - %s",status,name,role_desc);
            holder.lblTitle.setText(title);
            holder.lblDetail.setText(desc);
            holder.lblDetail.setVisibility(View.VISIBLE);
            holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            // The row view's id is set to its adapter position.
            holder.row.setId(position);
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Copies the tapped row into the form and switches the save button to update mode. listRow is
     * kept so processSave can overwrite the same entry. Note the mapping: wf_fl goes to swFLSV and
     * wf_sign goes to swESig.
     */
    private void didSelectRow(int position, JSONObject json) {
    wfID = General.getIntFromObject(json, "wf_id");
    wfSeq = General.getIntFromObject(json, "wf_seq");
    listRow = position;
    String name = General.getStringFromObject(json, "wf_name");
    String desc = General.getStringFromObject(json, "wf_desc");
    boolean sig = General.getBooleanFromObject(json, "wf_fl");
    boolean elec = General.getBooleanFromObject(json, "wf_sign");
    boolean soft = General.getBooleanFromObject(json, "wf_soft");
    int role = General.getIntFromObject(json, "wf_role_1");
    wfStatus = General.getIntFromObject(json, "wf_status");
    txtReviewName.setText(name);
    txtVerText.setText(desc);
    swESig.setChecked(elec);
    swSoft.setChecked(soft);
    swFLSV.setChecked(sig);
    ddRole.setSelection(role);
    bNew = false;
    // lblNew becomes visible only while editing an existing level; tapping it returns to a blank
    // new-level form.
    lblNew.setVisibility(View.VISIBLE);
    General.makeBuilderButton(lblNew,info.segColor);
    lblDefineNew.setText(getString(R.string.edit_existing_review_level));
    lblSaveNew.setText(getString(R.string.update_review_level));
    // The setText calls above fire the text watchers and set the changed flag, so the flag is
    // cleared last.
    setChanged(false);
    }
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        // touchHelper is assigned only in configureTable, so a drag can start only after the table
        // has been built.
        touchHelper.startDrag(viewHolder);
    }

    // delete review level
    private void deleteReviewLevel(int pos) {
        if (getContext() != null) {
            Utilities.customAlert(getContext(),
                    getString(R.string.confirm_review_level_delete),
                    getString(R.string.delete_review_level_alert),
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    () -> {
            try {
                // get wf_id
                wfID = General.getIntFromObject(arrWFList.get(pos), "wf_id");
                String url = info.wsURL.concat("/reviewlevel/6");
                JSONObject body = new JSONObject();
                body.put("wf_id", wfID);
                activityIndicator.show();
                new APIHelper(requireContext(),info).jsonObjectPostRequest(url, body, (response, success) -> {
                    activityIndicator.dismiss();
                    if (success){
                        String err = General.getErrorFromObject(response);
                        if (!err.isEmpty()) {
                            Utilities.showWsError(requireContext(), getString(R.string.delete_review_level_failed), err);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        loadForm();
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            },
                    () -> mAdapter.notifyDataSetChanged());
        }
    }

    /**
     * Renumbers rows in their new list order. wf_seq starts at 1 and wf_status starts at 10, so
     * three rows get seq 1, 2, 3 and status 10, 11, 12. One request is sent per row. The local
     * wf_status is updated before sending, and seqCount counts the requests that are still open.
     */
    private void saveRowSequences(ArrayList<JSONObject> arrWFList) {
        try {
            int ordinal = 1;
            int status = 10;
            seqCount = 0;
            for (JSONObject json : arrWFList) {
                json.put("wf_status", status);
                JSONObject body = new JSONObject();
                int wfID = General.getIntFromObject(json, "wf_id");
                body.put("wf_seq", ordinal);
                body.put("wf_status", status);
                body.put("wf_id", wfID);
                activityIndicator.show();
                String url = info.wsURL.concat("/reviewlevel/5");
                new APIHelper(requireContext(), info).jsonObjectPostRequest(url, body, (response, success) -> {
                    if (success) {
                        String err = General.getErrorFromObject(response);
                        if (!err.isEmpty()) {
                            Utilities.showWsError(requireContext(), getString(R.string.save_sequence_failed), err);
                        }
                        // Success and failure both count the request as answered; service errors
                        // are only shown to the user.
                        seqCount --;
                    } else {
                        seqCount --;
                    }
                });
                ordinal++;
                status++;
                seqCount ++;
            }
            // The first completion check runs 500 ms after all requests have been sent.
            new Handler(Looper.getMainLooper()).postDelayed(this::checkFinished, 500);
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Polls every 500 ms until every sequence request has been answered, then closes the dialog
     * and reloads. With an empty list, seqCount is 0, so the first check reloads at once.
     */
    private void checkFinished(){
        if (seqCount <= 0){
            activityIndicator.dismiss();
            loadForm();
        }else{
            new Handler(Looper.getMainLooper()).postDelayed(this::checkFinished, 500);
        }
    }
    private void newForm(){
        wfID = -1;
        // A new level goes after the last one listed, including levels added in this visit. With 3
        // listed levels, wfSeq is 4 and wfStatus is 13, matching the numbering used by
        // saveRowSequences.
        wfSeq = arrWFList.size()+1;
        // Clearing with null empties the fields. The changed flag is reset to false at the end.
        txtReviewName.setText(null);
        txtVerText.setText(null);
        swESig.setChecked(false);
        swFLSV.setChecked(false);
        swSoft.setChecked(false);
        ddRole.setSelection(-1);
        // Marks the form so the next successful save appends a row instead of updating listRow.
        bNew = true;
        lblNew.setVisibility(View.GONE);
        lblDefineNew.setText(getString(R.string.define_new_review_level));
        lblSaveNew.setText(getString(R.string.add_review_level));
        wfStatus = arrWFList.size()+10;
        setChanged(false);

    }
    @OnClick(R.id.lblNew) public void newTapped(){
        newForm();
    }

    /**
     * Checks run in order: the two switch conflicts stop at once with their own alert, then the
     * three field checks are all run so that every missing field is marked together. Only when
     * errList is empty is the level posted, using the same body shape for new and existing levels
     * (wfID -1 for new).
     */
    @OnClick(R.id.lblSaveNew) void savaTapped(){
        if (swSoft.isChecked() && swFLSV.isChecked()){
            Utilities.showAlert(getContext(),
                    getString(R.string.illegal_review_level),
                    getString(R.string.cannot_use_field_level_source));
            return;
        }
        // Soft review is allowed only for the level whose status is 10, which is the first in
        // sequence as saveRowSequences numbers rows, or a new level added to an empty list.
        if (swSoft.isChecked() && wfStatus != 10){
            Utilities.showAlert(getContext(),
                    getString(R.string.illegal_review_level),
                    getString(R.string.soft_review_available));
            return;
        }
        errList = "";
        if (txtVerText.getText().toString().trim().isEmpty()) {
            addToErrorList(txtVerText, getString(R.string.provide_review_verfication_text));
        } else {
            clearError(txtVerText);
        }
        if (ddRole.getCurrentValue() == -1) {
            ddRole.setError(true);
            // The dropdown shows its error through setError instead of a background box, but the
            // message goes into the same list.
            errList = errList.concat("\n").concat(getString(R.string.provide_role_for_review_level));
        }else{
            ddRole.setError(false);
        }
        if (txtReviewName.getText().toString().trim().isEmpty()) {
            addToErrorList(txtReviewName, getString(R.string.please_name_review_level));
        } else {
            clearError(txtReviewName);
        }
        if (!errList.trim().isEmpty()) {
            // Example: with both the verification text and the name missing, errList is "\n<text
            // msg>\n<name msg>". The header is then prepended, followed by a line break.
            errList = String.format("%s:%n%s", getString(R.string.fix_prior_saving_review_label), errList);
            Utilities.showAlert(getContext(),getString(R.string.save_unsuccessful), errList);
            return;
        }
        activityIndicator.show();
        JSONObject body = new JSONObject();
        try {
        body.put("wf_seq", wfSeq);
        body.put("wf_id", wfID);
        body.put("wf_name", txtReviewName.getText().toString());
        body.put("wf_desc", txtVerText.getText().toString());
        body.put("wf_role_1", ddRole.getCurrentValue());
        body.put("wf_sign", swESig.isChecked());
        body.put("wf_soft", swSoft.isChecked());
        body.put("wf_fl", swFLSV.isChecked());
        body.put("wf_status", wfStatus);
        String url = info.wsURL.concat("/reviewlevel/4");
        new APIHelper(requireContext(), info).jsonObjectPostRequest(url, body, (response, success) -> {
            activityIndicator.dismiss();
            if (success) {
                try {
                    processSave(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Uses the wf_id returned by the service, which is the new id for an added level. The form
     * values are then written into the local list, so the table updates without a reload.
     */
    private void processSave(JSONObject json) throws JSONException {
        String err = General.getErrorFromObject(json);
        if (!err.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.save_review_level_failed), err);
            return;
        }
        wfID = General.getIntFromObject(json, "wf_id");
        JSONObject newjson = new JSONObject();
        newjson.put("wf_id", wfID);
        newjson.put("wf_seq", wfSeq);
        newjson.put("wf_status", wfStatus);
        newjson.put("wf_name", txtReviewName.getText().toString());
        newjson.put("wf_desc", txtVerText.getText().toString());
        newjson.put("wf_role_1", ddRole.getCurrentValue());
        newjson.put("wf_sign", swESig.isChecked());
        newjson.put("wf_soft", swSoft.isChecked());
        newjson.put("wf_fl", swFLSV.isChecked());
        if (bNew){
            arrWFList.add(newjson);
            // After the row is appended, newForm resets the form, and its wfSeq and wfStatus now
            // count the new row, so the next level follows it.
            newForm();
        }else{
            // Existing rows are changed field by field on the stored object, at the index saved by
            // didSelectRow.
            arrWFList.get(listRow).put("wf_id",wfID);
            arrWFList.get(listRow).put("wf_seq",wfSeq);
            arrWFList.get(listRow).put("wf_status", wfStatus);
            arrWFList.get(listRow).put("wf_name",txtReviewName.getText().toString());
            arrWFList.get(listRow).put("wf_desc",txtVerText.getText().toString());
            arrWFList.get(listRow).put("wf_role_1",ddRole.getCurrentValue());
            arrWFList.get(listRow).put("wf_sign",swESig.isChecked());
            arrWFList.get(listRow).put("wf_soft",swSoft.isChecked());
            arrWFList.get(listRow).put("wf_fl",swFLSV.isChecked());
            bNew=false;
        }
        mAdapter.notifyDataSetChanged();
        setChanged(false);
    }

    //errors on fields
    private void addToErrorList(View view, String message) {
        // The message is added to errList and the field is outlined with an error box; clearError
        // puts back the plain box.
        errList = errList.concat("\n").concat(message);
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }
    private void clearError(View view){
        view.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.empty_box));
    }

    /**
     * The on-screen back button uses the same check as onBackPressed: with unsaved changes it asks
     * first, otherwise it pops this fragment off the parent back stack.
     */
    @OnClick(R.id.btnBack) public void back(){
        if (bChanged){
            showAlert();
        }else {
            getParentFragmentManager().popBackStack();
        }
    }
    /**
     * OK pops the fragment; no action is passed for cancel, so the user stays on the form.
     */
    private void showAlert(){
        if (getContext() != null) {
            Utilities.customAlert(getContext(),
                    getString(R.string.changes_not_saved),
                    getString(R.string.leave_workflow_config_before_saving),
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    () -> getParentFragmentManager().popBackStack(),
                    null);
        }
    }
    @Override
    public boolean onBackPressed(){
        if (bChanged) {
            showAlert();
            return true;
        }else{
            return false;
        }
    }
}
