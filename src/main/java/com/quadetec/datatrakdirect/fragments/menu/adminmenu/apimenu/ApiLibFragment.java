/*
 * Lists API controllers fetched by GET and offers a form to add a new controller or edit an
 * existing one. The form is in create mode (bNew true, currObject null) after loading or after
 * tapping the add-new label. It is in update mode after a row tap or a save, when currObject holds
 * the controller being edited. saveTapped validates both text fields and posts them with id -1 for
 * a new controller or the current ctrl_id otherwise. processSave then swaps in the returned list
 * and reloads the saved controller into the form; the list and the adapter share controllerList.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiLibFragment extends Fragment {
    
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblTitle) TextView lblTitle;
    @BindView(R.id.txtControllerName) EditText txtControllerName;
    @BindView(R.id.txtControllerDesc) EditText txtControllerDesc;
    @BindView(R.id.lblAddNew) TextView lblAddNew;
    @BindView(R.id.lblAdd) TextView lblAdd;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.tableView) RecyclerView tableView;

    private AlertDialog activityIndicator;
    private Info info;
    private JSONArray controllerList;
    /**
     * Collects validation messages for one save; reset to empty at each tap.
     */
    private String errList;

    /**
     * Set together with bNew: null in create mode, the selected list entry in update mode.
     */
    private JSONObject currObject;
    private boolean bNew;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_api_lib, container, false);
        ButterKnife.bind(this, v);
        configure();
        return v;
    }

    private void configure() {
        // Both info and the indicator are set only here, and only when arguments exist; the rest
        // of configure and loadForm read them.
        if(getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(requireContext());
        }
        navTitle.setText(getString(R.string.api_controllers));
        String lblTitle = String.format("%s (%s)", getString(R.string.controller), getString(R.string.tap_row_to_edit));
        this.lblTitle.setText(lblTitle);
        btnBack.setVisibility(View.VISIBLE);
        General.makeBuilderButton(lblAddNew, info.segColor);
        General.makeBuilderButton(lblSave, info.segColor);

        // Replaced by goAheadNew once the list loads without error.
        lblSave.setText(String.format("%s %s", getString(R.string.save), getString(R.string.controller)));
        loadForm();
    }

    private void loadForm() {
        // The same endpoint serves the list GET and the save POST.
        String url = info.tocWSURL.concat("/controller/1");
        activityIndicator.show();

        new APIHelper(requireContext(), this.info).jsonObjectGetRequest(url, ((response, success) -> {
            // Dismissed before the result is looked at; a failed request leaves the table empty
            // and the form as configured.
            activityIndicator.dismiss();
            if(success) {
                processControllers(response);
            }
        }));
    }

    private void processControllers(JSONObject jsonObject) {
        String errorString = General.getErrorFromObject(jsonObject);
        if(!errorString.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_controllers), errorString);
        }else {
            // The list is shown and the form starts in create mode.
            controllerList = General.getJsonArrayFormObject(jsonObject, "controller_list");
            // Create mode is set before the adapter is attached, so the first rows appear beside
            // an empty form.
            goAheadNew();
            CommonFunctions.decorateTable(requireContext(), 0, tableView, new ControllerAdapter());
        }
    }

    /**
     * Switches to update mode for currObject, fills both fields from it and shows the add-new
     * label so the user can return to create mode.
     */
    private void goAheadLoad() {
        bNew = false;
        lblAddNew.setVisibility(View.VISIBLE);
        lblAdd.setText(getString(R.string.update_controller));
        lblSave.setText(getString(R.string.update_controller));
        this.txtControllerName.setText(General.getStringFromObject(currObject, "ctrl_name"));
        this.txtControllerDesc.setText(General.getStringFromObject(currObject, "ctrl_desc"));
    }

    @OnClick(R.id.lblAddNew)
    void goAheadNew() {
        bNew = true;
        lblAddNew.setVisibility(View.GONE);
        currObject = null;

        this.txtControllerName.setText(null);
        this.txtControllerDesc.setText(null);

        lblAdd.setText(getString(R.string.add_new_controller));
        lblSave.setText(getString(R.string.add_new_controller));
    }

    // Validation Methods
    private void addToErrorList(View v, String err) {
        // errList starts empty, so every message gets a leading newline; with both fields blank it
        // becomes a newline, the name message, a newline, then the description message.
        errList = errList.concat("\n").concat(err);
        v.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View v) {
        // Restores the plain box, so a field flagged on an earlier save loses its error box once
        // it is filled.
        v.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    @OnClick(R.id.lblSave)
    void saveTapped() {
        // Disabled for the whole save so repeated taps send one request. It is re-enabled on a
        // validation failure, on a failed request and in processSave.
        lblSave.setEnabled(false);
        errList = "";

        // Text of only spaces counts as empty, but the payload later sends the text untrimmed.
        if(this.txtControllerName.getText().toString().trim().isEmpty()) {
            addToErrorList(this.txtControllerName, getString(R.string.controller_required));
        }else {
            clearError(this.txtControllerName);
        }

        if(this.txtControllerDesc.getText().toString().trim().isEmpty()) {
            addToErrorList(this.txtControllerDesc, getString(R.string.controller_description_required));
        }else {
            clearError(this.txtControllerDesc);
        }

        // Check if has error
        if(!errList.trim().isEmpty()) {
            // The header is followed by a line break and then errList's own leading newline, so a
            // blank line separates it from the first message.
            errList = String.format("%s:%n%s", getString(R.string.fix_errors_to_save), errList);
            Utilities.showAlert(requireContext(), getString(R.string.save_unsuccessful), errList);
            lblSave.setEnabled(true);
            return;
        }

        activityIndicator.show();
        JSONObject payload = new JSONObject();
        try {
            payload.put("ctrl_name", this.txtControllerName.getText().toString());
            payload.put("ctrl_desc", this.txtControllerDesc.getText().toString());
            payload.put("auth_key", "YOUR_AUTH_KEY");
            // -1 marks a new controller; in update mode the id comes from the selected entry.
            int ctrl_id = (bNew ? -1 : General.getIntFromObject(currObject, "ctrl_id"));
            payload.put("ctrl_id", ctrl_id);

            String url = info.tocWSURL.concat("/controller/1");
            new APIHelper(requireContext(), this.info).jsonObjectPostRequest(url, payload, (response, success) -> {
                activityIndicator.dismiss();
                if(success) {
                    processSave(response);
                }else {
                    lblSave.setEnabled(true);
                }
            });
        }catch (Exception e) {
            Log.e("APiLibSave", e.toString());
        }
    }

    /**
     * On success the list is replaced by the one in the reply, and the entry whose ctrl_id matches
     * the returned id is loaded in update mode, so a just-created controller can be edited
     * straight away. The adapter check covers a save made before any list has been shown.
     */
    private void processSave(JSONObject response) {
        String errorString = General.getErrorFromObject(response);
        if(!errorString.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_unsuccessful), errorString);
            lblSave.setEnabled(true);
        }else {
            lblSave.setEnabled(true);
            controllerList = General.getJsonArrayFormObject(response, "controller_list");
            int ctrl_id = General.getIntFromObject(response, "ctrl_id");
            currObject = General.findDictKeyNumber(controllerList, "ctrl_id", ctrl_id);
            goAheadLoad();
            if (tableView.getAdapter() != null) tableView.getAdapter().notifyDataSetChanged();
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * One row per controller; a tap loads it into the form for editing.
     */
    private class ControllerAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {
            try {
                // The card layout's status button is hidden for these rows.
                holder.btnStatus.setVisibility(View.GONE);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                JSONObject ctrl = controllerList.getJSONObject(position);
                holder.lblTitle.setText(General.getStringFromObject(ctrl, "ctrl_name"));
                holder.lblDetail.setText(General.getStringFromObject(ctrl, "ctrl_desc"));

                // The row's id is its position, and the click listener reads it back to fetch the
                // entry from controllerList as it is at tap time; optJSONObject gives null rather
                // than throwing for an index outside the list.
                holder.row.setId(position);
                holder.row.setOnClickListener(row -> {
                    currObject = controllerList.optJSONObject(row.getId());
                    goAheadLoad();
                });
            } catch (Exception e) {
                Log.e("ControllerAdapter", e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero while controllerList is null, as before the first list has loaded.
            return controllerList != null ? controllerList.length() : 0;
        }
    }
}
