/*
 * Keeps a bottom sheet's list of cohort rows and a single edit form in step. buildList draws one
 * tappable row per entry in cohortList. Tapping a row points currObject at that entry and loads
 * its values into the form, while newCohort clears currObject for adding. saveTapped sends the
 * form, takes the reply's coh_list as the new list, redraws it, returns the form to add mode and
 * tells the caller through the optional callback.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sheet that adds and edits the study's cohorts. Args: "Info" and "cohort_list" (the grid's
 * [{coh_id,coh_desc,coh_default}] as JSON text). A row tap loads that cohort for editing; Save posts
 * it to /visit/7 (coh_id -1 for a new one), and the callback lets the grid reload.
 */
public class DefCohortFragment extends BottomSheetDialogFragment {

    private Info info;
    private JSONArray cohortList = new JSONArray();
    /**
     * Null while adding; otherwise the cohortList entry being edited. The form never writes into
     * it; only its coh_id is read on save.
     */
    private JSONObject currObject;
    private CallBack callBack;
    private AlertDialog activityIndicator;

    private LinearLayout llCohorts;
    private EditText txtCohort;
    private CustomSwitch swDefault;
    private TextView lblSave;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_def_cohort, container, false);
        RelativeLayout rlContent = view.findViewById(R.id.rlContent);
        RelativeLayout rlHeader = view.findViewById(R.id.rlHeader);
        rlContent.setBackground(Common.bgDrawable(ContextCompat.getColor(requireContext(), R.color.bg_color)));
        rlHeader.setBackground(Common.bgDrawable(ContextCompat.getColor(requireContext(), R.color.seg_color)));
        llCohorts = view.findViewById(R.id.ll_table);
        txtCohort = view.findViewById(R.id.txtCohort);
        swDefault = view.findViewById(R.id.swDefault);
        lblSave = view.findViewById(R.id.lblSave);
        view.findViewById(R.id.lblCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.lblNew).setOnClickListener(v -> newCohort());
        lblSave.setOnClickListener(v -> saveTapped());

        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            try {
                // A missing key gives an empty list. A parse failure is logged and also leaves the
                // list empty, so no rows are drawn.
                cohortList = new JSONArray(getArguments().getString("cohort_list", "[]"));
            } catch (Exception e) {
                Log.e("DefCohort", e.toString());
            }
        }
        activityIndicator = Utilities.progressDialog(getContext());
        // info must arrive in the arguments: it supplies the button colour here and the server
        // address for saving.
        General.makeBuilderButton(lblSave, info.segColor);
        buildList();
        // Opens in add mode, with no row selected.
        newCohort();
        return view;
    }

    private void buildList() {
        llCohorts.removeAllViews();
        for (int index = 0; index < cohortList.length(); index++) {
            JSONObject dict = cohortList.optJSONObject(index);
            // Entries that are not JSON objects are skipped rather than drawn as blank rows.
            if (dict == null) continue;
            TextView row = new TextView(requireContext());
            int pad = Utilities.dpToPx(10);
            row.setPadding(pad, pad, pad, pad);
            row.setTextSize(16);
            row.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            boolean bDefault = General.getBooleanFromObject(dict, "coh_default");
            // A non-default cohort keeps a trailing space, e.g. "Adults " against "Adults
            // (Default)".
            row.setText(String.format("%s %s", General.getStringFromObject(dict, "coh_desc"), bDefault ? "(Default)" : ""));
            // Each row's listener captures its own entry, so a tap opens exactly that cohort.
            row.setOnClickListener(v -> editCohort(dict));
            llCohorts.addView(row);
        }
    }

    private void newCohort() {
        currObject = null;
        txtCohort.setText("");
        swDefault.setChecked(false);
        lblSave.setText(String.format("%s", "Add Cohort"));
    }

    private void editCohort(JSONObject dict) {
        currObject = dict;
        txtCohort.setText(General.getStringFromObject(dict, "coh_desc"));
        swDefault.setChecked(General.getBooleanFromObject(dict, "coh_default"));
        lblSave.setText(String.format("%s", "Save Cohort"));
    }

    private void saveTapped() {
        // Trimmed, so a name made only of spaces counts as empty and is rejected before any
        // request.
        String desc = txtCohort.getText().toString().trim();
        if (desc.isEmpty()) {
            Utilities.showAlert(requireContext(), "Cohort Not Saved", "A cohort name is required.");
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("coh_id", currObject == null ? -1 : General.getIntFromObject(currObject, "coh_id"));
            params.put("coh_desc", desc);
            params.put("coh_default", General.numberWithBool(swDefault.isChecked()));
            // Shown only after the params are built, so a JSON error while building them reaches
            // the catch without leaving the indicator up.
            activityIndicator.show();
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(info.wsURL.concat("/visit/7"), params, (response, success) -> {
                activityIndicator.dismiss();
                if (!success) return;
                String error = General.getErrorFromObject(response);
                if (!error.isEmpty()) {
                    Utilities.showWsError(requireContext(), "Cohort Not Saved", error);
                    return;
                }
                // After saving, the list shown is the server's coh_list, not a local edit of the
                // old one.
                cohortList = General.getJsonArrayFormObject(response, "coh_list");
                buildList();
                // Clears currObject, which pointed into the list that was just replaced.
                newCohort();
                if (callBack != null) callBack.onChanged();
            });
        } catch (Exception e) {
            Log.e("DefCohort", e.toString());
        }
    }

    /**
     * Optional. When it is unset, a save still refreshes this sheet but nothing else is told.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void onChanged();
    }
}
