/*
 * Lets the user list, create, edit and delete medical coding review configurations for a study
 * through a web service. Loading is a chain of three GET requests: roles, then existing
 * configurations, then forms. Each callback stores its array and starts the next request, and one
 * progress dialog spans the chain until a failure or the last reply. Once forms arrive, the
 * dropdowns and the configuration table are filled, and tapping a row copies it into the form and
 * sets mcID, which the save request sends (-1 for a new one). Save and swipe-to-delete each post
 * to the service and, on success, reset the form and rerun the whole load, while a changed flag
 * set by field edits makes Done and the back key ask before leaving.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IOnBackPressed so that a back press can be intercepted while edits are unsaved.
 */
public class CodingConfigFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "CodingConfig";

    @BindView(R.id.scrollContent)
    ScrollView scrollContent;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.tableCodingConfig)
    RecyclerView tableCodingConfig;
    @BindView(R.id.lblNew)
    TextView lblNew;
    @BindView(R.id.lblCurrCodConfig)
    TextView lblCurrCodConfig;
    @BindView(R.id.lblDefineNew)
    TextView lblDefineNew;
    @BindView(R.id.lblMedicalCodingReview)
    TextView lblMedicalCodingReview;
    @BindView(R.id.lblConfigName)
    TextView lblConfigName;
    @BindView(R.id.lblCodingType)
    TextView lblCodingType;
    @BindView(R.id.lblLevel1Desc)
    TextView lblLevel1Desc;
    @BindView(R.id.lblLevel2Desc)
    TextView lblLevel2Desc;
    @BindView(R.id.lblLevel1Role)
    TextView lblLevel1Role;
    @BindView(R.id.lblLevel2Role)
    TextView lblLevel2Role;
    @BindView(R.id.lblForm)
    TextView lblForm;
    @BindView(R.id.lblDone)
    TextView lblDone;
    @BindView(R.id.navTitle)
    TextView navTitle;

    @BindView(R.id.txtConfigName)
    EditText txtConfigName;
    @BindView(R.id.txtLevel1Desc)
    EditText txtLevel1Desc;
    @BindView(R.id.txtLevel2Desc)
    EditText txtLevel2Desc;

    @BindView(R.id.ddType)
    CustomDD ddType;
    @BindView(R.id.ddForm)
    CustomDD ddForm;
    @BindView(R.id.ddRole1)
    CustomDD ddRole1;
    @BindView(R.id.ddRole2)
    CustomDD ddRole2;

    /**
     * Comes from the "Info" argument and supplies the service base URL, the colour passed for the
     * buttons and the study rights checked before enabling delete.
     */
    private Info info;
    /**
     * Progress dialog shown around every request; it is created only when arguments are present.
     */
    private AlertDialog activityIndicator;
    /**
     * role_list feeds both role dropdowns; mc_list holds the configurations shown in the table,
     * and table positions index straight into it.
     */
    private JSONArray role_list, mc_list;
    /**
     * Validation messages gathered by saveTapped, each preceded by a line separator.
     */
    private String errList;
    /**
     * True when a watched field or dropdown has been edited since the form was last cleared or
     * loaded.
     */
    private boolean bChanged;
    /**
     * Id of the configuration currently in the form, or -1 when defining a new one; it is sent as
     * mc_id on save.
     */
    private int mcID = -1;
    /**
     * The table view a SwipeHelper has already been attached to, so that reloads into the same
     * view do not attach a second one.
     */
    private RecyclerView swipeTable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coding_config, container, false);
        // Views must be bound before the watchers below are attached to them.
        ButterKnife.bind(this, view);
        addTextChangeListener(txtConfigName);
        addTextChangeListener(txtLevel1Desc);
        addTextChangeListener(txtLevel2Desc);

        Bundle bundle = this.getArguments();
        // Without arguments no data is requested and the form stays as laid out.
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }

        return view;
    }

    //MARK: colors
    private void setColors() {
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));
        navTitle.setText(getString(R.string.edit_existing_review_level));

        // Content stays hidden until the form list arrives in processForms, so nothing can be
        // edited before the dropdowns are filled.
        scrollContent.setVisibility(View.GONE);
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblConfigName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblCodingType.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblLevel1Desc.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblLevel2Desc.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblLevel1Role.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblLevel2Role.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblForm.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        // New is offered only while an existing configuration is in the form; goAheadLoad shows it
        // and goAheadNew hides it again.
        lblNew.setVisibility(View.GONE);
        lblCurrCodConfig.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblDefineNew.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblMedicalCodingReview.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        General.makeBuilderButton(lblNew, info.segColor);
        General.makeBuilderButton(lblSave, info.segColor);
    }

    //MARK: load
    private void loadForm() {
        // Runs on first load and again after every successful save or delete, so the content is
        // hidden and restyled each time before the requests start.
        setColors();

        // Dismissed by whichever step ends the chain: a failed request, a service error, or the
        // forms reply.
        activityIndicator.show();

        // First link of the chain; roles are needed later by both role dropdowns, and processRoles
        // starts the next request.
        String strURL = info.wsURL.concat("/role/1");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(strURL, (response, success) -> {
            if (success) {
                try {
                    processRoles(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
            else {
                activityIndicator.dismiss();
            }
        });
    }

    //MARK: processRoles
    private void processRoles(JSONObject response) throws JSONException {
        String errMess = General.getErrorFromObject(response);
        // A non-empty message stops the chain here, so configurations and forms are not requested.
        if (!errMess.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_roles), errMess);
            return;
        }

        role_list = response.getJSONArray("role_list");

        // Second link, started only after the roles are stored.
        String strURL = info.wsURL.concat("/medcode/1");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(strURL, (response1, success1) -> {
            if (success1) {
                try {
                    processMC(response1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
            else {
                activityIndicator.dismiss();
            }
        });
    }

    //MARK: processMC
    private void processMC(JSONObject response) throws JSONException {
        String errMess = General.getErrorFromObject(response);
        if (!errMess.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_config), errMess);
            return;
        }

        mc_list = response.getJSONArray("mc_config");

        // Last link; the dialog is dismissed as soon as this reply arrives, whether or not it
        // succeeded, because nothing follows it.
        String strURL = info.wsURL.concat("/form/2");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(strURL, (response1, success1) -> {
            activityIndicator.dismiss();
            if (success1) {
                try {
                    processForms(response1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    //MARK: processForms
    private void processForms(JSONObject response) throws JSONException {
        String errMess = General.getErrorFromObject(response);
        // A forms error leaves the content hidden, since the visibility change below is skipped.
        if (!errMess.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_forms), errMess);
            return;
        }

        scrollContent.setVisibility(View.VISIBLE);

        // Turns the raw list into dropdown choices labelled by form_name and keyed by form_id.
        JSONArray form_list = General.makeFieldChoices(response.getJSONArray("form_list"), "form_name", "form_id");
        // -1 starts with nothing chosen, which is the value saveTapped rejects for type and form.
        ddForm.setFieldValue(form_list, -1);
        // Any selection change marks the form unsaved.
        ddForm.setEventListener((view, pos, id) -> setChanged(true));

        JSONArray roles = General.makeFieldChoices(role_list, "role_desc", "role_id");
        ddRole1.setFieldValue(roles, -1);
        ddRole1.setEventListener((view, pos, id) -> setChanged(true));

        // Built again from role_list for the second dropdown rather than reusing the first array.
        roles = General.makeFieldChoices(role_list, "role_desc", "role_id");
        ddRole2.setFieldValue(roles, -1);
        ddRole2.setEventListener((view, pos, id) -> setChanged(true));

        // Coding type choices come from three fixed strings rather than from the service.
        String[] coding_dicts = {getString(R.string.medDRA), getString(R.string.WHO_drug), getString(R.string.WHO_drug_format)};
        JSONArray choices = General.makeFieldChoicesStringArr(coding_dicts);
        ddType.setFieldValue(choices, -1);
        ddType.setEventListener((view, pos, id) -> setChanged(true));

        // A fresh adapter on every reload makes the table read the current mc_list.
        TableAdapter tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableCodingConfig, tableAdapter);

        // Only users holding this right get swipe-to-delete. Everyone else can still view and edit
        // rows. It is attached once per table view, as a save or delete reloads into the same view.
        if (swipeTable != tableCodingConfig && info.rightGranted(81, 20, info.study_rights_list)) {
            swipeTable = tableCodingConfig;
            new SwipeHelper(getContext(), tableCodingConfig) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                    underlayButtons.add(new UnderlayButton(CodingConfigFragment.this.getString(R.string.delete),
                            ContextCompat.getColor(CodingConfigFragment.this.getContext(), R.color.deleteColor),
                            pos -> {
                                try {
                                    // The swiped position indexes mc_list directly, matching the
                                    // order the adapter binds rows in.
                                    JSONObject jsonProc = mc_list.getJSONObject(pos);
                                    deleteConfig(jsonProc);
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                            }));
                }
            };
        }
    }

    //MARK: deleteConfig
    private void deleteConfig(JSONObject jsonObject) {
        // The service call runs only on Yes; the null callback makes No just close the dialog.
        Utilities.customAlert(
                getContext(),
                getString(R.string.confirm_coding_config_delete),
                getString(R.string.delete_medical_coding_config_alert),
                getString(R.string.yes),
                getString(R.string.no),
                () -> {
                    JSONObject jsonLog = new JSONObject();
                    try {
                        activityIndicator.show();
                        // The row's id is sent on its own, so mcID keeps the form's mode. A
                        // successful delete resets mcID to -1 through goAheadNew.
                        int delID = General.getIntFromObject(jsonObject, "mc_id");
                        String strURL = info.wsURL.concat("/medcode/12");
                        jsonLog.put("mc_id", delID);

                        APIHelper apiHelper = new APIHelper(requireContext(), info);
                        // Only a transport success reaches processDelete; the service's own error
                        // is checked there.
                        apiHelper.jsonObjectPostRequest(strURL, jsonLog, (response, success) -> {
                            activityIndicator.dismiss();
                            if (success) {
                                processDelete(response);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                },
                null);
    }

    //MARK: processDelete
    private void processDelete(JSONObject response) {
        String errMess = General.getErrorFromObject(response);
        if (!errMess.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.delete_configuration_failed), errMess);
            return;
        }
        // Clears the form first, since the deleted row may be the one loaded, then refetches
        // everything so the table no longer shows it.
        goAheadNew();
        loadForm();
    }

    //MARK: saveTapped
    @OnClick(R.id.lblSave)
    public void saveTapped() {
        // Reset so that messages from an earlier attempt do not repeat.
        errList = "";

        // Disabled to block repeated taps; it is turned back on when validation fails or when the
        // reply arrives.
        lblSave.setEnabled(false);
        clearFocus();

        // Only the name, type and form are required; descriptions and roles may be left empty and
        // are sent as they are.
        if (txtConfigName.getText().toString().trim().isEmpty()) {
            addToErrorList(txtConfigName);
        }
        else {
            clearError(txtConfigName);
        }

        if (ddType.getCurrentValue() == -1) {
            ddType.setError(true);
            // Example: with the name and type both missing, errList becomes a line separator, the
            // name message, another separator and the type message.
            errList = String.format("%s%n%s", errList, getString(R.string.provide_coding_type));
        }
        else {
            ddType.setError(false);
        }

        if (ddForm.getCurrentValue() == -1) {
            ddForm.setError(true);
            errList = String.format("%s%n%s", errList, getString(R.string.provide_form_to_code_from));
        }
        else {
            ddForm.setError(false);
        }

        // Trimming ignores the leading separators, so any message at all blocks the save.
        if (!errList.trim().isEmpty()) {
            String strMess = String.format("%s:%n%s", getString(R.string.fix_error_prior_saving_config), errList);
            Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), strMess);
            lblSave.setEnabled(true);
            return;
        }

        activityIndicator.show();
        JSONObject jsonLog = new JSONObject();
        try {
            jsonLog.put("mc_name", txtConfigName.getText().toString());
            // -1 when the form was cleared or never loaded, otherwise the id of the row loaded by
            // goAheadLoad.
            jsonLog.put("mc_id", mcID);
            // Dropdown values are sent, not their labels, and an unset role goes out as -1.
            jsonLog.put("mc_type", ddType.getCurrentValue());
            jsonLog.put("mc_form", ddForm.getCurrentValue());
            jsonLog.put("mc_desc_1", txtLevel1Desc.getText().toString());
            jsonLog.put("mc_role_1", ddRole1.getCurrentValue());
            jsonLog.put("mc_desc_2", txtLevel2Desc.getText().toString());
            jsonLog.put("mc_role_2", ddRole2.getCurrentValue());

            lblSave.setEnabled(false);
            String strURL = info.wsURL.concat("/medcode/11");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            // The dialog and button are released on any reply, and only a transport success goes
            // on to check the service's own error.
            apiHelper.jsonObjectPostRequest(strURL, jsonLog, (response, success) -> {
                activityIndicator.dismiss();
                lblSave.setEnabled(true);
                if (success) {
                    processSave(response);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    //MARK: processSave
    private void processSave(JSONObject response) {
        String errMess = General.getErrorFromObject(response);
        if (!errMess.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_config_failed), errMess);
            return;
        }
        // Returns the view to the top, where the table will show the reloaded list.
        scrollContent.scrollTo(0,0);
        // The reload is asynchronous, so the form below is cleared before its replies arrive.
        loadForm();
        goAheadNew();
        // goAheadNew already clears the changed flag. This call keeps it clear.
        setChanged(false);
        clearFocus();
    }

    //MARK: clearFocus
    private void clearFocus() {
        // Removes focus from whichever view in the activity holds it, ending any text edit in
        // progress.
        if (requireActivity() != null && requireActivity().getCurrentFocus() != null)
            requireActivity().getCurrentFocus().clearFocus();
    }

    //MARK: newTapped
    @OnClick(R.id.lblNew)
    public void newTapped() {
        // Clears the form back to adding a new configuration without saving or asking; the loaded
        // row on the server is left as it was.
        goAheadNew();
    }

    //MARK: showAlert
    private void showAlert() {
        // Skipped when the fragment has no context. Yes pops this fragment off the back stack and
        // discards the edits; No keeps the user here.
        if (getContext() != null)
            Utilities.customAlert(
                    getContext(),
                    getString(R.string.changes_not_saved),
                    getString(R.string.leave_workflow_config_before_saving),
                    getString(R.string.yes),
                    getString(R.string.no),
                    () -> getParentFragmentManager().popBackStack(),
                    null);
    }

    //MARK: goAheadNew
    private void goAheadNew() {
        // Back to new-configuration mode, so the next save sends -1.
        mcID = -1;
        // Clearing the text fires the watchers, which set the changed flag; the setChanged(false)
        // at the end undoes that.
        txtConfigName.setText(null);
        ddType.setSelection(-1);
        ddRole2.setSelection(-1);
        ddRole1.setSelection(-1);
        ddForm.setSelection(-1);
        txtLevel1Desc.setText(null);
        txtLevel2Desc.setText(null);
        lblNew.setVisibility(View.GONE);
        lblDefineNew.setText(getString(R.string.define_new_config));
        lblSave.setText(getString(R.string.add_config));
        clearFocus();
        setChanged(false);
    }

    //MARK: goAheadLoad
    private void goAheadLoad(JSONObject jsonProc) {
        try {
            // The dropdowns below are selected by the stored ids of form, roles and type.
            mcID = General.getIntFromObject(jsonProc, "mc_id");
            String mc_name = General.getStringFromObject(jsonProc, "mc_name");

            int mc_form = General.getIntFromObject(jsonProc, "mc_form");
            ddForm.setSelection(mc_form);

            int mc_role_1 = General.getIntFromObject(jsonProc, "mc_role_1");
            ddRole1.setSelection(mc_role_1);

            String mc_desc_1 = General.getStringFromObject(jsonProc, "mc_desc_1");

            int mc_role_2 = General.getIntFromObject(jsonProc, "mc_role_2");
            ddRole2.setSelection(mc_role_2);

            String mc_desc_2 = General.getStringFromObject(jsonProc, "mc_desc_2");

            int mc_type = General.getIntFromObject(jsonProc, "mc_type");
            ddType.setSelection(mc_type);

            // Setting the text fires the watchers, which mark the form changed; the
            // setChanged(false) after the try clears that again.
            txtConfigName.setText(mc_name);
            txtLevel1Desc.setText(mc_desc_1);
            txtLevel2Desc.setText(mc_desc_2);

            lblNew.setVisibility(View.VISIBLE);
            lblDefineNew.setText(getString(R.string.edit_existing_config));
            lblSave.setText(getString(R.string.update_config));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // Runs even when reading the row failed, so a load never leaves the form marked unsaved.
        setChanged(false);
    }

    //MARK: setChanged
    private void setChanged(boolean changed) {
        bChanged = changed;
        // Unsaved edits show as the done text followed by a space and two asterisks.
        String title = bChanged ? String.format("%s **", getString(R.string.done)) : getString(R.string.done);
        lblDone.setText(title);
    }

    //MARK: addToErrorList
    private void addToErrorList(View view) {
        // Only the name field is passed in here, so the message is always the missing-name one.
        errList = String.format("%s%n%s", errList, getString(R.string.provide_config_name));
        // The field keeps the error outline until clearError replaces it, either on a valid save
        // attempt or when text is typed.
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    //MARK: clearError
    private void clearError(View view) {
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    //MARK: back
    @OnClick(R.id.lblDone)
    public void back() {
        // Leaves at once when nothing is unsaved; otherwise asks first.
        if (bChanged)
            showAlert();
        else
            getParentFragmentManager().popBackStack();
    }

    //MARK: onBackPressed
    @Override
    public boolean onBackPressed() {
        // Returns true after showing the prompt, and false when there is nothing unsaved, leaving
        // the back press to the default handling.
        if (bChanged) {
            showAlert();
            return true;
        }

        return false;
    }

    //MARK: addTextChangeListener
    private void addTextChangeListener(EditText txt) {
        // The watcher captures the field it watches, so clearError acts on that same field.
        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to a watched field, including emptying it, marks the form changed.
                // Typing into a field also removes its error outline.
                if (!txt.getText().toString().isEmpty())
                    clearError(txt);
                setChanged(true);
            }
        });
    }

    /**
     * Shows one row per entry in mc_list and loads the tapped row into the form.
     */
    private class TableAdapter extends RecyclerView.Adapter<CardViewHolder> {

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, because RecyclerView adds the row
            // itself.
            @SuppressLint("InflateParams") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_detail, parent, false);
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final CardViewHolder holder, int position) {
            try {
                JSONObject jsonProc = mc_list.getJSONObject(position);

                String mc_name = General.getStringFromObject(jsonProc, "mc_name");
                String mc_version = General.getStringFromObject(jsonProc, "mc_version");
                // Example: the name Drugs with version 3 gives the title Drugs (3).
                holder.lblTitle.setText(String.format("%s (%s)", mc_name, mc_version));

                // An empty version replaces that title with the name alone, dropping the
                // parentheses.
                if (mc_version.equals("")) {
                    holder.lblTitle.setText(mc_name);
                }
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                holder.row.setOnClickListener(view -> {
                    try {
                        // The position is read at tap time, not captured at bind time, so it
                        // matches mc_list even if rows have moved since binding.
                        goAheadLoad(mc_list.getJSONObject(holder.getAdapterPosition()));
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero until the configuration reply has been stored.
            return mc_list != null ? mc_list.length() : 0;
        }
    }
}
