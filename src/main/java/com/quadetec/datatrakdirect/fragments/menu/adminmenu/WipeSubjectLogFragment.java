/*
 * Shows a log of wiped subjects, filtered by study. loadForm sends a GET for the study list and
 * the current study, and only after that reply is parsed does processStudies send a second GET for
 * the log rows. processSubs then fills the study dropdown and the table. Picking a study posts the
 * choice, and a reply without an error runs loadForm again, so both lists are fetched anew. The
 * fields study_list, curr_study_id and sub_list carry data between these steps and to the table
 * adapter, so processSubs depends on processStudies having run first.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailLabelViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects an "Info" parcelable in its arguments; it supplies the service base URL and is handed to
 * every APIHelper request.
 */
public class WipeSubjectLogFragment extends Fragment implements IOnBackPressed {
    
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.ll_content) LinearLayout ll_content;
    @BindView(R.id.lblStudy) TextView lblStudy;
    @BindView(R.id.lblWiped) TextView lblWiped;
    @BindView(R.id.ddStudy) CustomDD ddStudy;
    @BindView(R.id.tableSubjects) RecyclerView tableSubjects;
    @BindView(R.id.btnBack) ImageButton btnBack;

    /**
     * Built once per view and shared by the initial load, the filter post and every reload.
     */
    private AlertDialog activityIndicator;
    private int curr_study_id;
    /**
     * study_list feeds the dropdown choices; sub_list is read by TableAdapter at bind time, one
     * entry per row.
     */
    private JSONArray study_list, sub_list;
    private Info info;
    private final String TAG = "WipeSubjectLog";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wipe_subject_log, container, false);
        ButterKnife.bind(this, v);
        // Without arguments, info and activityIndicator stay null and no request is sent, so the
        // screen keeps only its inflated layout.
        if(getArguments() != null) {
            this.info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }
        return v;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void setColors() {
        navTitle.setText(getString(R.string.wipe_subject_log));
        btnBack.setVisibility(View.VISIBLE);

        ll_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        // Kept hidden until processSubs has the second reply; a reload after a filter change hides
        // it again while the requests run.
        ll_content.setVisibility(View.GONE);

        lblStudy.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblWiped.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    }

    private void loadForm() {
        setColors();

        // One indicator covers both chained GET requests. It is dismissed here when the first
        // fails or its reply cannot be processed; otherwise the second callback dismisses it.
        activityIndicator.show();
        String url = this.info.wsURL.concat("/study/9");
        new APIHelper(requireContext(), this.info).jsonObjectGetRequest(url, (response, isSuccess) -> {
            if(isSuccess) {
                try {
                    processStudies(response);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    activityIndicator.dismiss();
                }
            }else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stores the current study id and the study list, then chains the log request. getJSONArray
     * throws if "study_list" is absent; that exception reaches the catch in loadForm, which
     * dismisses the indicator, and the second request is never sent.
     */
    private void processStudies(JSONObject jsonResponse) throws JSONException {
        curr_study_id = General.getIntFromObject(jsonResponse, "curr_study_id");
        study_list = jsonResponse.getJSONArray("study_list");

        String url = this.info.wsURL.concat("/study/10");
        new APIHelper(requireContext(), this.info).jsonObjectGetRequest(url, (response, success) -> {
            // Dismissed before the result is looked at, so the indicator goes away whether the
            // request failed, succeeded or processSubs throws.
            activityIndicator.dismiss();
            if(success) {
                try {
                    processSubs(response);
                }catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processSubs(JSONObject jsonResponse) throws JSONException {
        // Content becomes visible before parsing, so a reply without "sub_list" leaves the form
        // shown while the dropdown and table are not refreshed.
        ll_content.setVisibility(View.VISIBLE);
        sub_list = jsonResponse.getJSONArray("sub_list");

        // Choices run: a blank entry (-1), "All Studies" (0), then each study by its numeric
        // st_id. With study_list holding ids "3" and "7" the values are -1, 0, 3, 7, and
        // curr_study_id selects one of them.
        JSONArray studyChoices = new JSONArray();
        studyChoices.put(General.makeChoice("", -1, false));
        studyChoices.put(General.makeChoice("All Studies", 0, true));
        JSONObject study;
        String study_id;
        for(int x =0; x < study_list.length(); x++) {
            study = study_list.getJSONObject(x);
            study_id = General.getStringFromObject(study, "st_id");
            studyChoices.put(General.makeChoice(
                    General.getStringFromObject(study, "st_name"),
                    Utilities.convertStringNumber(study_id), true));
        }
        ddStudy.setFieldValue(studyChoices, -1);
        // The listener reads the dropdown's own current value rather than the callback arguments
        // and posts it as the new filter.
        ddStudy.setEventListener(((view1, position, value) -> ddChangedStudy(ddStudy.getCurrentValue())));
        ddStudy.setSelection(curr_study_id);

        // A fresh adapter is attached on every load; it reads sub_list when rows are bound, so it
        // shows the list from the latest reply.
        TableAdapter tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 1, tableSubjects, tableAdapter);
    }

    /**
     * Posts the chosen study id as the filter. On a failed request only the indicator is dismissed
     * and the table keeps its old rows. A payload error is logged before the indicator is shown or
     * any request is sent.
     */
    private void ddChangedStudy(int studyId) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("st_id", studyId);
            String url = this.info.wsURL.concat("/study/14");
            activityIndicator.show();
            new APIHelper(requireContext(), this.info).jsonObjectPostRequest(url, payload, (response, success) -> {
                activityIndicator.dismiss();
                if(success) {
                    processStudyFilter(response);
                }
            });
        }catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * A non-empty error string means the filter was not saved and is shown to the user; otherwise
     * loadForm refetches both lists so the table follows the new filter.
     */
    private void processStudyFilter(JSONObject jsonResponse) {
        String errorString = General.getErrorFromObject(jsonResponse);
        if(!errorString.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_saving_study_filter), errorString);
        }else {
            loadForm();
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * One row per entry of sub_list, showing the wiped subject and who wiped it and when.
     */
    private class TableAdapter extends RecyclerView.Adapter<DetailLabelViewHolder> {

        @NonNull
        @Override
        public DetailLabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_unsch_visits, parent, false);
            return new DetailLabelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailLabelViewHolder holder, int position) {
            try {
                JSONObject row = sub_list.getJSONObject(position);
                String sub_profile_id = General.getStringFromObject(row, "sub_profile_id");
                String study_name = General.getStringFromObject(row, "st_name");
                String site_name = General.getStringFromObject(row, "site_name");
                String wipe_date = General.getStringFromObject(row, "wipe_date");
                String wiped_username = General.getStringFromObject(row, "user_name");
                String user_email =  General.getStringFromObject(row, "user_email");
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.layoutRow.setId(position);
                // With st_name "A", sub_profile_id "001" and site_name "S" the title reads "A -
                // 001  - S", with two spaces before the second dash. The detail line holds the
                // wipe date and user name, then the email in parentheses.
                String lblTitle = String.format("%s - %s  - %s", study_name, sub_profile_id, site_name);
                holder.lblTitle.setText(lblTitle);
                String lblDetail = String.format("%s - %s (%s)", wipe_date, wiped_username, user_email);
                holder.lblDetail.setText(lblDetail);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero until the second reply has set sub_list.
            return sub_list != null ? sub_list.length() : 0;
        }
    }
}
