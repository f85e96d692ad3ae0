/*
 * Shows and edits the ordered workflow levels of one product: a role, a description, a
 * patient-allocation flag and contact fields for each level. On creation it reads Info from the
 * arguments. loadForm then requests roles and, once they arrive, products. processProds fills both
 * dropdowns, and handleProductChange copies the chosen product's "workflow" array into wf_list and
 * builds the table over it. Tapping a row loads it into the form for editing. Saving posts the
 * form and patches wf_list locally. Dragging posts a new sequence for each row and polls until all
 * have replied. Swiping to delete posts the removal and reloads everything from the server.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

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
 * Passes itself to the adapter as the StartDragListener, so a drag started from a row reaches
 * requestDrag and then touchHelper.
 */
public class InventoryWorkflowFragment extends Fragment implements IOnBackPressed, StartDragListener {
    private static final String TAG = "InventoryWorkFlowFrag";
    /**
     * These views are filled by ButterKnife.bind in onCreateView and cannot be used before it.
     */
    @BindView(R.id.scrollContent)      ScrollView    scrollContent;
    @BindView(R.id.navTitle)           TextView      navTitle;
    @BindView(R.id.btnBack)            ImageButton   btnBack;
    @BindView(R.id.btnPatAssn)         ImageButton   btnPatAssn;
    @BindView(R.id.lblWorkflow)        TextView      lblWorkflow;
    @BindView(R.id.lblProduct)         TextView      lblProduct;
    @BindView(R.id.lblPatAssn)         TextView      lblPatAssn;
    @BindView(R.id.lblContact)         TextView      lblContact;
    @BindView(R.id.lblATTN)            TextView      lblATTN;
    @BindView(R.id.lblEmail)           TextView      lblEmail;
    @BindView(R.id.lblPostalAddress)   TextView      lblPostalAddress;
    @BindView(R.id.lblRole)            TextView      lblRole;
    @BindView(R.id.lblDefineNew)       TextView      lblDefineNew;
    @BindView(R.id.lblDesc)            TextView      lblDesc;
    @BindView(R.id.lblSave)            TextView      lblSave;
    @BindView(R.id.lblAddNew)          TextView      lblAddNew;
    @BindView(R.id.ddProduct)          CustomDD      ddProduct;
    @BindView(R.id.ddRole)             CustomDD      ddRole;
    @BindView(R.id.txtDesc)            EditText      txtDesc;
    @BindView(R.id.txtATTN)            EditText      txtATTN;
    @BindView(R.id.txtEmail)           EditText      txtEmail;
    @BindView(R.id.txtPostalAddress)   EditText      txtPostalAddress;
    @BindView(R.id.ll_table)         LinearLayout ll_table;

    private Info                info;
    private AlertDialog         activityIndicator;
    /**
     * Raw arrays from the two GET replies. inv_list must be set before handleProductChange runs,
     * because that method scans it.
     */
    private JSONArray           role_list, inv_list;
    /**
     * Rows of the selected product's workflow. handleProductChange replaces the list, processSave
     * appends to it, and configureTable hands it to a new adapter.
     */
    private ArrayList<JSONObject>    wf_list;
    private DMRecViewAdapter mAdapter;
    /**
     * bChanged is set by description edits and role changes and cleared by newForm, didSelectRow
     * and processSave; back reads it. bNew marks the form as adding a level rather than updating
     * one.
     */
    private boolean             bChanged, bNew, assignChecked;
    private String              errList;
    /**
     * wfSeq and wfID are -1 while a new level is being defined; otherwise they come from the
     * selected row or from the save reply. seqCount counts reorder posts still unanswered.
     */
    private int                 wfSeq, wfID, seqCount;
    private ItemTouchHelper     touchHelper;
    /**
     * The object last tapped in the table. processSave removes it from wf_list by object match
     * when an update succeeds.
     */
    private JSONObject          listRow;

    public InventoryWorkflowFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments bundle nothing is loaded and info stays null, so the inflated layout
        // is returned as it is.
        View view = inflater.inflate(R.layout.fragment_inventory_workflow, container, false);
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            // Created before loadForm because loadForm shows it straight away.
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }
        return view;
    }

    /**
     * Hides scrollContent until products arrive; processProds makes it visible again, so a failed
     * load leaves the form hidden.
     */
    private void setColors() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.product_workflow));
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblRole.setTextColor(       ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDesc.setTextColor(       ContextCompat.getColor(requireContext(), R.color.title_color));
        lblProduct.setTextColor(    ContextCompat.getColor(requireContext(), R.color.title_color));
        lblPatAssn.setTextColor(    ContextCompat.getColor(requireContext(), R.color.text_color));
        lblContact.setTextColor(    ContextCompat.getColor(requireContext(), R.color.title_color));
        lblATTN.setTextColor(       ContextCompat.getColor(requireContext(), R.color.title_color));
        lblEmail.setTextColor(      ContextCompat.getColor(requireContext(), R.color.title_color));
        lblPostalAddress.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblWorkflow.setTextColor(   ContextCompat.getColor(requireContext(), R.color.text_color));
        lblDefineNew.setTextColor(  ContextCompat.getColor(requireContext(), R.color.text_color));
        General.makeBuilderButton(lblAddNew, info.segColor);
        General.makeBuilderButton(lblSave, info.segColor);
        scrollContent.setVisibility(View.GONE);
    }

    /**
     * First step of a two-request chain: roles here, then products in processRoles. On success the
     * progress dialog stays up until the products request answers. processDeleteWf also calls this
     * to reload after a delete.
     */
    private void loadForm() {
        setColors();
        String urlString = info.wsURL + "/role/1";
        activityIndicator.show();
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(urlString, (result, success) -> {
            if (success && isAdded()) {
                try {
                    processRoles(result);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * A non-empty error string from the reply stops the chain and shows the error. Otherwise the
     * roles are stored and the products request is sent.
     */
    private void processRoles(JSONObject result) throws JSONException {
        String errMsg = General.getErrorFromObject(result);
        if (!errMsg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_study_roles), errMsg);
            return;
        }
        role_list = result.getJSONArray("role_list");
        String urlString = info.wsURL + "/inventory/2";
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(urlString, (retObject, success) -> {
            // Dismissed first, so the dialog closes whether or not the request succeeded or the
            // fragment is still attached.
            activityIndicator.dismiss();
            if (!isAdded()) return;
            if (success) {
                try {
                    processProds(retObject);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Sets up the visible form in a required order: both dropdowns get their choices, the workflow
     * for the preselected product is loaded, the description watcher is attached, and the form is
     * reset to add mode.
     */
    private void processProds(JSONObject result) throws JSONException {
        String errMsg = General.getErrorFromObject(result);
        if (!errMsg.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_products), errMsg);
            return;
        }
        inv_list = result.getJSONArray("inv_list");
        scrollContent.setVisibility(View.VISIBLE);
        wf_list = new ArrayList<>();
        JSONArray choices = General.makeFieldChoices(role_list, "role_desc", "role_id");
        // -1 selects no role. saveTapped treats a current value of -1 as a missing role.
        ddRole.setFieldValue(choices, -1);
        ddRole.setEventListener((view, id, value) -> {
            ddRoleChanged();
        });
        choices = General.makeFieldChoices(inv_list, "inv_name", "inv_id");
        // Preselects the product held in info.invID, which handleProductChange then reads back.
        ddProduct.setFieldValue(choices, info.invID);
        ddProduct.setEventListener((view, id, value) -> {
            handleProductChange();
        });
        handleProductChange();
        addTextChnageListener();
        // The watcher is attached before this call, so clearing txtDesc here fires it. newForm
        // ends with setChanged(false), which leaves the new form marked unchanged.
        newForm();
        configureTable();
    }

    /**
     * Throws away the previous RecyclerView and builds a new one over the current wf_list. Every
     * change to wf_list is followed by a call here so the table matches the list.
     */
    private void configureTable() {
        mAdapter = null;
        ll_table.removeAllViews();
        RecyclerView recyclerView = new RecyclerView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(Utilities.dpToPx(3), Utilities.dpToPx(3), Utilities.dpToPx(3), Utilities.dpToPx(3));
        ll_table.addView(recyclerView, params);

        // Routes adapter events: binding a row, tapping a row, and finishing a drag, which
        // supplies the list in its new order.
        DMRecViewAdapter.Listener listener = new DMRecViewAdapter.Listener() {
            @Override
            public void bindViewHolder(CardViewHolder holder, int position, JSONObject object) {
                bindRow(holder, position, object);
            }

            @Override
            public void selectedRow(int position, JSONObject object) {
                didSelectRow(object);
            }

            @Override
            public void onMoved(ArrayList<JSONObject> listData) {
                saveRowSequences(listData);
            }
        };
        mAdapter = new DMRecViewAdapter(wf_list, this, listener);
        ItemMoveCallback callback = new ItemMoveCallback(mAdapter, true,true, recyclerView, getContext()) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // Adds one swipe button per row that asks for confirmation. Yes deletes the level
                // at that adapter position; No calls notifyDataSetChanged so all rows are bound
                // again.
                underlayButtons.add(new ItemMoveCallback.UnderlayButton(pos -> {
                    Utilities.customAlert(InventoryWorkflowFragment.this.getContext(),
                            getString(R.string.confirm_workflow_level_delete),
                            getString(R.string.delete_workflow_level_alert),
                            getString(R.string.yes),
                            getString(R.string.no),
                            () -> {
                                deleteWorkflowLevel(pos);
                            },
                            InventoryWorkflowFragment.this.mAdapter::notifyDataSetChanged);
                }));
            }
        };
        // Kept in a field because requestDrag needs it after this method returns.
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Called by the adapter when a row asks to be dragged. It relies on configureTable having
     * created touchHelper.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    /**
     * Builds the title as "seq: description" with an optional suffix. For example, wf_seq "2",
     * wf_desc "Ship" and wf_pat_alloc true give "2: Ship - " followed by the patient-allocation
     * text. The role name goes on the detail line.
     */
    private void bindRow(CardViewHolder holder, int position, JSONObject object) {
        String roleName = General.getStringFromObject(object, "role_name");
        String wf_desc = General.getStringFromObject(object, "wf_desc");
        String wf_seq = General.getStringFromObject(object, "wf_seq");
        boolean patAlloc = General.getBooleanFromObject(object, "wf_pat_alloc");
        String patAllocStr;
        if (patAlloc) {
            patAllocStr = String.format(" - %s", getString(R.string.patient_allocation));
        } else {
            patAllocStr = "";
        }
        String title = String.format("%s: %s%s", wf_seq, wf_desc, patAllocStr);
        holder.lblTitle.setText(title);
        holder.lblDetail.setText(roleName);
        holder.lblDetail.setVisibility(View.VISIBLE);
        holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        holder.lblTitle.setTextSize(15);
        holder.lblDetail.setTextSize(11);
        holder.row.setId(position);
    }

    /**
     * Loads the tapped row into the form and switches it to edit mode: bNew becomes false, the Add
     * button shows and the labels change to update wording. setChanged(false) comes last because
     * filling txtDesc fires the watcher.
     */
    private void didSelectRow(JSONObject object) {
        listRow = object;
        wfSeq = General.getIntFromObject(object, "wf_seq");
        wfID = General.getIntFromObject(object, "wf_id");
        String wf_role_id = General.getStringFromObject(object, "wf_role_id");
        txtDesc.setText(General.getStringFromObject(object, "wf_desc"));
        assignChecked = General.getBooleanFromObject(object, "wf_pat_alloc");
        txtATTN.setText(General.getStringFromObject(object, "wf_attn"));
        txtEmail.setText(General.getStringFromObject(object, "wf_email"));
        txtPostalAddress.setText(General.getStringFromObject(object, "wf_address"));
        // wf_role_id is read as a string and converted to a number for the role dropdown.
        int roleID = Utilities.convertStringNumber(wf_role_id);
        ddRole.setSelection(roleID);
        bNew = false;
        lblAddNew.setVisibility(View.VISIBLE);
        General.makeBuilderButton(lblAddNew, info.segColor);
        lblDefineNew.setText(getString(R.string.edit_existing_product_workflow));
        lblSave.setText(getString(R.string.update_product_workflow));
        displayAssignCheck();
        setChanged(false);
    }

    /**
     * Copies the array's objects into a list. The try surrounds the loop, so a JSONException stops
     * the copy and returns the objects gathered up to that point.
     */
    private ArrayList<JSONObject> convertJsonToArr(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                list.add(object);
            }
        }  catch (JSONException exc) {
            Log.e(TAG, exc.toString());
        }
        return list;
    }

    /**
     * Numbers the rows from 1 in their new order. Each row's local wf_seq is set and one post is
     * sent per row. For example, three rows after a drag get sequences 1, 2 and 3, three posts go
     * out and seqCount reaches 3.
     */
    private void saveRowSequences(ArrayList<JSONObject> listData) {
        try {
            int sequence = 1;
            // Counts the requests still waiting. Each reply lowers it, and checkFinished waits for
            // it to reach zero.
            seqCount = 0;
            for (JSONObject obj : listData) {
                JSONObject jsonObject = new JSONObject();
                int wf_id = General.getIntFromObject(obj, "wf_id");
                jsonObject.put("wf_seq", sequence);
                jsonObject.put("wf_id", wf_id);
                jsonObject.put("inv_id", info.invID);
                obj.put("wf_seq", sequence);
                String urlString = info.wsURL + "/inventory/3";
                APIHelper api = new APIHelper(requireContext(), info);
                api.jsonObjectPostRequest(urlString, jsonObject, (retObj, success) -> {
                    // Lowered before the attachment check, so a reply that arrives after the
                    // fragment is gone still counts as answered.
                    seqCount -= 1;
                    if (!isAdded()) return;
                    if (success) {
                        processSaveSeq(retObj);
                    }
                });
                sequence += 1;
                seqCount += 1;
            }
            // The first completion check runs 100 ms after the last post is issued; checkFinished
            // then re-arms itself.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                checkFinished();
            }, 100);
        } catch (Exception error) {
            Log.e(TAG, error.toString());
        }
    }

    /**
     * Checks again every 500 ms while replies are pending, and stops as soon as the fragment is no
     * longer attached. Rebuilding the table at the end redraws the titles with the new numbers.
     */
    private void checkFinished() {
        if (!isAdded()) return;
        // The table is rebuilt only once the count reaches zero, that is once every request has
        // answered, with or without an error.
        if (seqCount > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                checkFinished();
            }, 500);
            return;
        }
        configureTable();
    }

    /**
     * Only reports a failure. On success nothing is left to do, because saveRowSequences already
     * set wf_seq on the local rows.
     */
    private void processSaveSeq(JSONObject result) {
        String errMsg = General.getErrorFromObject(result);
        if (!errMsg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.save_sequence_failed), errMsg);
            return;
        }
    }

    /**
     * Resets the form to add mode. wfSeq and wfID become -1, which is what saveTapped posts for a
     * new level. setChanged(false) comes last because clearing txtDesc fires the watcher.
     */
    private void newForm() {
        wfSeq = -1;
        wfID = -1;
        txtDesc.setText("");
        txtATTN.setText("");
        txtEmail.setText("");
        txtPostalAddress.setText("");
        ddRole.setSelection(-1);
        bNew = true;
        lblAddNew.setVisibility(View.GONE);
        lblDefineNew.setText(getString(R.string.define_new_product_workflow));
        lblSave.setText(getString(R.string.add_product_workflow));
        // Sets the unchecked drawable directly, which matches displayAssignCheck with
        // assignChecked false.
        btnPatAssn.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bn_cb_unchecked));
        assignChecked = false;
        setChanged(false);
    }

    @OnClick(R.id.btnPatAssn)
    void patAssignTapped() {
        // Toggling the checkbox does not call setChanged, so this change alone does not trigger
        // the unsaved-changes prompt.
        assignChecked = !assignChecked;
        displayAssignCheck();
    }

    private void displayAssignCheck() {
        int drawable = assignChecked ? R.drawable.bn_cb_checked : R.drawable.bn_cb_unchecked;
        btnPatAssn.setBackground(ContextCompat.getDrawable(requireContext(), drawable));
    }

    /**
    * Gets called when 'Add' button tapped. Resets the form for a new workflow level.
    */
    @OnClick(R.id.lblAddNew)
    public void newTapped() {
        newForm();
    }

    /**
    * Gets called when 'Save/Update' button tapped. Validates the form and posts the workflow level.
    */
    @OnClick(R.id.lblSave)
    public void saveTapped() {
        // errList collects messages, each with a leading newline. The save button is disabled here
        // and enabled again on a validation failure or when the reply arrives, which blocks double
        // posts.
        errList = "";
        lblSave.setEnabled(false);
        General.hideKeyboard(getContext());
        if (txtDesc.getText().toString().trim().isEmpty()) {
            addToErrorList(txtDesc);
        } else {
            clearError(txtDesc);
        }
        if (ddRole.getCurrentValue() == -1) {
            ddRole.setError(true);
            errList = errList.concat("\n").concat(getString(R.string.provide_role_for_workflow_level));
        } else {
            ddRole.setError(false);
        }
        if (!errList.trim().isEmpty()) {
            // With both fields missing, errList is "\n" + name message + "\n" + role message. The
            // heading and %n are then placed in front before the alert is shown.
            errList = String.format("%s:%n%s", getString(R.string.fix_errors_prior_saving_workflow_level), errList);
            Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), errList);
            lblSave.setEnabled(true);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wf_seq", wfSeq);
            jsonObject.put("wf_id", wfID);
            jsonObject.put("inv_id", info.invID);
            jsonObject.put("wf_desc", txtDesc.getText().toString());
            jsonObject.put("wf_role_id", ddRole.getCurrentValue());
            // The flag is sent as a number made by numberWithBool rather than as a JSON boolean.
            jsonObject.put("wf_pat_alloc", General.numberWithBool(assignChecked));
            jsonObject.put("wf_attn", txtATTN.getText().toString());
            jsonObject.put("wf_email", txtEmail.getText().toString());
            jsonObject.put("wf_address", txtPostalAddress.getText().toString());
            // The same path as the products GET in processRoles, but sent here as a POST with the
            // form body.
            String urlString = info.wsURL + "/inventory/2";
            activityIndicator.show();
            APIHelper api = new APIHelper(requireContext(), info);
            api.jsonObjectPostRequest(urlString, jsonObject, (result, success) -> {
                activityIndicator.dismiss();
                lblSave.setEnabled(true);
                if (!isAdded()) return;
                if (success) {
                    try {
                        processSave(result);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        } catch (Exception error) {
            Log.e(TAG, error.toString());
        }
    }

    /**
     * On success it takes the wf_seq and wf_id the server returned and builds a local row from the
     * form values. role_name comes from the dropdown text so bindRow can show it without a reload.
     */
    private void processSave(JSONObject result) throws JSONException {
        String errMsg = General.getErrorFromObject(result);
        if (!errMsg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.save_review_level_failed), errMsg);
            return;
        }
        scrollContent.scrollTo(0, 0);
        wfSeq = General.getIntFromObject(result, "wf_seq");
        wfID = General.getIntFromObject(result, "wf_id");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("wf_seq", wfSeq);
        jsonObject.put("inv_id", info.invID);
        jsonObject.put("wf_desc", txtDesc.getText().toString());
        jsonObject.put("wf_role_id", ddRole.getCurrentValue());
        jsonObject.put("role_name", ddRole.getCurrentText());
        jsonObject.put("wf_id", wfID);
        jsonObject.put("wf_attn", txtATTN.getText().toString());
        jsonObject.put("wf_email", txtEmail.getText().toString());
        jsonObject.put("wf_address", txtPostalAddress.getText().toString());
        jsonObject.put("wf_pat_alloc", General.numberWithBool(assignChecked));
        // A new level is appended and the form is reset for the next one. An update removes the
        // old object and appends the new one, so the updated row is listed last until the next
        // reload.
        if (bNew) {
            wf_list.add(jsonObject);
            newForm();
        } else {
            wf_list.remove(listRow);
            wf_list.add(jsonObject);
            bNew = false;
        }
        configureTable();
        setChanged(false);
    }

    /**
     * The position comes from the swiped row. An out-of-range index makes ArrayList.get throw; the
     * catch below logs it and no request is sent.
     */
    private void deleteWorkflowLevel(int position) {
        try {
            JSONObject jsonObj = wf_list.get(position);
            if (jsonObj == null) {
                return;
            }
            int wf_id = General.getIntFromObject(jsonObj, "wf_id");
            // inv_id is read from the row itself rather than from info.invID.
            int inv_id = General.getIntFromObject(jsonObj, "inv_id");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("wf_id", wf_id);
            jsonObject.put("inv_id", inv_id);
            String urlString = info.wsURL + "/inventory/4";
            activityIndicator.show();
            APIHelper api = new APIHelper(requireContext(), info);
            api.jsonObjectPostRequest(urlString, jsonObject, (result, success) -> {
                activityIndicator.dismiss();
                if (!isAdded()) return;
                if (success) {
                    processDeleteWf(result);
                }
            });
        } catch (Exception error) {
            Log.e(TAG, error.toString());
        }
    }

    /**
     * On success the whole form is reloaded through loadForm. That fetches roles and products
     * again, rebuilds the table and resets the form to add mode.
     */
    private void processDeleteWf(JSONObject result) {
        String errMsg = General.getErrorFromObject(result);
        if (!errMsg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.delete_review_level_failed), errMsg);
            return;
        }
        loadForm();
    }

    /**
     * Only the description field marks the form as changed. The contact fields have no watcher.
     */
    private void addTextChnageListener() {
        txtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                setChanged(true);
            }
        });
    }

    private void ddRoleChanged() {
        setChanged(true);
    }

    /**
     * Writes the chosen product into info.invID, which the save and reorder posts then send as
     * inv_id. If no product in inv_list matches, wf_list stays empty. If the match has no
     * "workflow" array, the exception is logged and configureTable is skipped.
     */
    private void handleProductChange() {
        try {
            int inv_id = ddProduct.getCurrentValue();
            info.invID = inv_id;
            wf_list = new ArrayList<>();
            for (int i = 0; i < inv_list.length(); i++) {
                JSONObject object = inv_list.getJSONObject(i);
                if (General.getIntFromObject(object, "inv_id") == inv_id) {
                    JSONArray workflow = object.getJSONArray("workflow");
                    wf_list = convertJsonToArr(workflow);
                    break;
                }
            }
            configureTable();
        } catch (Exception error) {
            Log.e(TAG, error.toString());
        }
    }

    private void setChanged(boolean changed) {
        bChanged = changed;
    }

    /**
     * Appends the workflow-level name message whichever view is passed; the view only receives the
     * error background.
     */
    private void addToErrorList(View view) {
        errList = errList.concat("\n").concat(getString(R.string.name_workflow_level));
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View view) {
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    /**
     * Returns false in every case. The unsaved-changes prompt is attached to btnBack, not to this
     * method.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
    
    /**
     * If the form is marked changed, it asks for confirmation first: OK leaves through goBack and
     * Cancel passes null.
     */
    @OnClick(R.id.btnBack)
    public void back() {
        if (bChanged) {
            Utilities.customAlert(getContext(),
                    getString(R.string.changes_not_saved),
                    getString(R.string.leave_workflow_config_before_saving),
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    this::goBack,
                    null);
        } else {
            goBack();
        }
    }

    /**
     * Leaves by popping the parent fragment manager's back stack.
     */
    private void goBack() {
        getParentFragmentManager().popBackStack();
    }
}
