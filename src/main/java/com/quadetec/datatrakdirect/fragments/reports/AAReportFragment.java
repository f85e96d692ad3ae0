/*
 * Shows one action-item report as a list. onCreateView reads the Info and aaType arguments, then
 * buildMenu picks a loader by aatype. Types 1, 3, 4 and 5 fetch the action-item endpoint directly,
 * type 2 first posts a missed-visit request and then fetches, and any other type fetches review
 * levels and keeps the level whose status equals aatype. Each loader fills mainArray with server
 * records and arrMenu with display rows at matching indexes, then loadTable attaches
 * AAReportAdapter. Row taps open FormRenderFragment for that record; the sign and bypass buttons
 * gather rows into selectedRecords and open ReviewWindowFragment, whose callback reruns buildMenu.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.ReviewWindowFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.AAReportViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is filled in a fixed order: setSite_list and setCurr_site_id before the view is created,
 * arguments in onCreateView, then server data in the request callbacks.
 */
public class AAReportFragment extends Fragment implements IOnBackPressed {

    /**
     * Log tag for every caught exception here; most failures are only logged, not shown to the
     * user.
     */
    private static final String TAG = "AAReport";

    /**
     * Session and study context from the "Info" argument; it supplies wsURL for every request, the
     * rights list, segColor and the user's study role id, and is passed on to the form and review
     * fragments.
     */
    private Info info;

    /*
    action item type:
    1. REASON FOR DATA CHANGE
    2. MISSED VISITS
    3. SAVED DRAFTS
    4. CRF WITH MANUAL QUERIES
    5. CRFs WITH ERROR
    10. (RECORD AND REVIEW LEVELS)
    */
    private int aatype;

    /**
     * Bound in onCreateView by ButterKnife.bind; these fields are null before that and after the
     * binding is unbound.
     */
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.tableQueries) RecyclerView tableQueries;

    @BindView(R.id.rlContent) RelativeLayout rlContent;
    /**
     * Created once in onCreateView before buildMenu runs; each request shows it and its callback
     * dismisses it.
     */
    private AlertDialog activityIndicator;

    @BindView(R.id.lblSignAll) TextView lblSignAll;
    @BindView(R.id.lblSignSelected) TextView lblSignSelected;
    @BindView(R.id.lblByPass) TextView lblByPass;
    @BindView(R.id.btnBack) ImageButton btnBack;

    /**
     * mainArray holds the raw server records and arrMenu the display rows built from them at the
     * same index; the adapter reads arrMenu while row taps read mainArray by the same position.
     * site_list is only read when loading missed visits.
     */
    private JSONArray arrMenu, site_list, mainArray;
    /**
     * Default row icon for the current report; review-level rows carry their own icon and fall
     * back to this one.
     */
    private Drawable tableIcon;
    /**
     * row_index -1 means no row is highlighted; curr_site_id of 0 or less means missed visits are
     * requested for all sites of type 1.
     */
    private int row_index = -1, curr_site_id;
    /**
     * Rebuilt by getSelectedRecs before each sign or bypass dialog.
     */
    private JSONArray selectedRecords;
    /**
     * Set only by processRLReport when a review level matches aatype; showSignDialog sends it to
     * the review window.
     */
    private JSONObject currReviewLevel;
    /**
     * Control the bypass and sign buttons and the row checkboxes; they start from study rights in
     * buildMenu and later steps only clear them.
     */
    private boolean bBypass, bBatchLock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aareport,container,false);

        // Bind Controls
        ButterKnife.bind(this,view);

        // Get arguments
        Bundle bundle = getArguments();

        // Back button - visible = true
        btnBack.setVisibility(View.VISIBLE);

        // Retrieve arguments received
        if (bundle != null) {
            // Without arguments info stays null and aatype 0, so buildMenu fails on its first use
            // of info and only logs the exception.
            info = bundle.getParcelable("Info");
            aatype = bundle.getInt("aaType");
        }

        // Must exist before buildMenu, because every loader shows it.
        activityIndicator = Utilities.progressDialog(getContext());

        // Build Menu
        buildMenu();

        return view;
    }

    /**
     * Reapplies button colors and visibility from the current flags when the configuration
     * changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        adjustControls();
    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* Build menu - Get Data From server and parse                                                                                                      */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    private void buildMenu(){
        // Any exception here, including a JSON error while building the missed-visit request, is
        // logged and leaves rlContent hidden.
        try {
            // Hide content until data is loaded
            rlContent.setVisibility(View.GONE);

            //Set background color
            rlContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

            // Read fresh on every buildMenu run, so a rerun after the review window starts again
            // from the study rights.
            bBatchLock = info.rightGranted(7, 37, info.study_rights_list); // Lock records
            bBypass = info.rightGranted(7, 40, info.study_rights_list); // Bypass reasons

            // checking action item type to filter records
            switch (aatype){
                case 1:
                    // Report - CRF CHANGES WITHOUT ANY REASONS
                    loadReports("reason_records");

                    navTitle.setText(getString(R.string.reason_for_data_change));
                    tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_redflag);
                    break;
                // Missed visits need a post to the server before the generic fetch runs; see
                // loadMissedVisitReport.
                case 2:
                    // Report - MISSED VISITS
                    loadMissedVisitReport();

                    navTitle.setText(getString(R.string.missing_visits));
                    tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_redflag);
                    break;
                case 3:
                    // Report - DRAFTS RECORDS
                    loadReports("draft_records");

                    navTitle.setText(getString(R.string.draft_record));
                    tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.draft_new);
                    break;
                case 4:
                    // Report - CRF WITH OPEN MANUAL QUERY
                    loadReports("openquery_records");

                    navTitle.setText(String.format("%s", "CRFs with Open Query"));
                    tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_open);

                    break;
                case 5:
                    // Report - CRF WITH ERROR
                    loadReports("crferror_records");

                    navTitle.setText(String.format("%s", "CRFs with Errors"));
                    tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_open);
                    break;
                // Title and icon for this path are set later in processRLReport from the matched
                // review level.
                default:
                    processReviewLevel();
                    break;
            }

            // Overwrite - disable batch signing / bypass
            if (aatype < 10) {
                bBatchLock = false;
                bBypass = false;
            }

            // Applies the flags right away; the review-level path calls it again once its response
            // may clear them further.
            adjustControls();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Builds a site filter, posts it, and on success hands over to rebuildMV. Example:
     * curr_site_id 0 with sites {id 4, type 1}, {id 7, type 2}, {id 9, type 1} gives "4,9", while
     * curr_site_id 12 gives "12".
     */
    private void loadMissedVisitReport() throws Exception {

        String vs_site="";

        if(curr_site_id>0)
            vs_site =String.format("%s",curr_site_id);
        else {
            // Only sites whose site_type is 1 are included; site_list must have been set through
            // setSite_list before this runs.
            for (int i = 0; i < site_list.length(); i++) {
                JSONObject jsonObject = site_list.getJSONObject(i);
                int sVal = General.getIntFromObject(jsonObject, "site_id");
                int sType = General.getIntFromObject(jsonObject,"site_type");

                if (sType==1) {
                    // Puts a comma before every id except the first, so the string never starts or
                    // ends with one.
                    if (vs_site.length()>0)
                        vs_site = vs_site.concat(",");
                    vs_site = vs_site.concat(String.format("%s",sVal));
                }
            }
        }

        // Show activity indicator
        activityIndicator.show();

        // Request
        JSONObject jsonObject = new JSONObject();
        // site_id is sent as the comma-separated string, not as a number.
        jsonObject.put("sub_id",-1);
        jsonObject.put("site_id",vs_site);

        String url = info.wsURL.concat("/missedvisit/-1");

        // Post data to server
        new APIHelper(getContext(), info).jsonObjectPostRequest(url, jsonObject, (result, success) -> {
            if (success) {
                rebuildMV(result);
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Only checks the post response for an error; the list itself comes from the following
     * loadReports fetch, read under the "missed_visits" key.
     */
    private void rebuildMV(JSONObject result)
    {
        String error = General.getErrorFromObject(result);

        // On an error the indicator is closed and the server message shown, and the report is not
        // fetched.
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_review_levels), error);
            return;
        }

        // loadReports shows the already visible indicator again, and its callback is what finally
        // dismisses it.
        loadReports("missed_visits");
    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* Other functions                                                                                                                                  */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    private void adjustControls() {

        // Set / update buttons color
        General.makeBuilderButton(lblByPass, info.segColor);
        // Colors are reapplied on every call, while visibility is only ever set to GONE here,
        // based on the two flags.
        General.makeBuilderButton(lblSignAll, info.segColor);
        General.makeBuilderButton(lblSignSelected, info.segColor);

        // Show / hide batch sign buttons
        if (!bBatchLock) {
            // Sign all and sign selected both depend on the lock right alone.
            lblSignAll.setVisibility(View.GONE);
            lblSignSelected.setVisibility(View.GONE);
        }

        // Show / hide bypass buttons
        if (!bBypass)
            lblByPass.setVisibility(View.GONE);

    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* Load Reports base on action item selected (missed visits/open query/crf errors/reason for change/draft records)                                  */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    private void loadReports(String recordsKey) {
        // Example: aatype 3 gives "<wsURL>/actionitem/2/3". recordsKey is the JSON key of the
        // record array in the response.
        String url = String.format("%s/actionitem/2/%s", info.wsURL, aatype);

        // The callback dismisses the indicator whatever the outcome; a failed request leaves
        // rlContent hidden and the list as it was.
        activityIndicator.show();

        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (result, success) -> {
            activityIndicator.dismiss();

            if (success) {
                try {
                    // Parsing errors are logged, which can leave the content visible with the
                    // previous table.
                    processData(result, recordsKey);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* Parsing data and display into the Recycle View                                                                                                   */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    private void processData(JSONObject jsonObject, String recordsKey) throws JSONException {
        // Shown on any successful response, even one with no records.
        rlContent.setVisibility(View.VISIBLE);

        // A response without the key gives an empty list rather than an exception.
        mainArray = jsonObject.has(recordsKey) ? jsonObject.getJSONArray(recordsKey) : new JSONArray();

        //New Array List to hold values of records
        arrMenu = new JSONArray();

        //Filter creation/event date based on some report number
        int temp_aatype =0;
        // Query and error reports (types 4 and 5) show the transaction date; all other record
        // reports show event_date.
        if (aatype == 4 || aatype == 5)
            temp_aatype = 1;

        // Load data
        int option_index = 0;
        // Each row keeps the index of its record, which rowSelected relies on. Example: site_name
        // "A", sub_profile_id "S1", form_name "F", int_name "V" and event_date "D" give the title
        // "A - S1" and the detail "F - V - D".
        for (int row = 0; row < mainArray.length(); row++) {
            JSONObject record = mainArray.getJSONObject(row); // Entire record/each dictionary

            String subject_id = General.getStringFromObject(record, "sub_profile_id");
            String date = General.getStringFromObject(record, temp_aatype > 0 ? "trans_date" : "event_date");
            String site_name = General.getStringFromObject(record, "site_name");
            String column_form_name = General.getStringFromObject(record, "form_name");
            String interv_name = General.getStringFromObject(record, "int_name");

            String option = String.format("%s - %s", site_name, subject_id);
            String detail = String.format("%s - %s - %s", column_form_name, interv_name, date);

            JSONObject rowObject = new JSONObject();
            rowObject.put("menu_option_txt", option);
            rowObject.put("menu_detail_txt", detail);
            rowObject.put("menu_option", option_index);
            arrMenu.put(rowObject);

            option_index++;
        }

        // Rows built here carry no icon_image or recDict, so the adapter uses tableIcon for them.
        loadTable();
    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* Record Review level                                                                                                                              */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    private void processReviewLevel() {
        // The same endpoint serves every review level; the level to show is chosen on the client
        // by matching aatype.
        String url = info.wsURL.concat("/actionitem/2/10");

        activityIndicator.show();

        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (result, success) -> {
            activityIndicator.dismiss();

            if (success) {
                try {
                    processRLReport(result);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Keeps the review level whose review_level_status equals aatype, and counts the levels before
     * it to pick one of five icons.
     */
    private void processRLReport(JSONObject jsonObject) throws JSONException {
        rlContent.setVisibility(View.VISIBLE);

        // A response without "review_lists" throws; processReviewLevel logs it, with the content
        // already visible and the list unchanged.
        JSONArray reviewLevelArray = jsonObject.getJSONArray("review_lists");

        mainArray = new JSONArray();

        // Get the review level we want
        int Idx = 0; // Used for icon color
        // Stays -1 when no level matches, which clears both flags below unless the user's role id
        // is also -1.
        int reviewLevelRole = -1;

        for (int row = 0; row < reviewLevelArray.length(); row++) {
            JSONObject reviewLevelObject = reviewLevelArray.getJSONObject(row);

            int iStatus = General.getIntFromObject(reviewLevelObject, "review_level_status");
            // Idx counts the levels skipped before the match. Example: a match in the third entry
            // leaves Idx at 2, which picks review3; with no match Idx ends at the array length.
            if (iStatus != aatype) {
                Idx += 1;
                continue;
            }

            // mainArray is replaced only on a match; otherwise it stays the empty array created
            // above.
            mainArray = reviewLevelObject.getJSONArray("review_level_records");

            String level_name = General.getStringFromObject(reviewLevelObject, "review_level_name");
            reviewLevelRole = General.getIntFromObject(reviewLevelObject, "review_level_role");

            navTitle.setText(level_name);

            // Needed later by showSignDialog, which sends it to the review window.
            currReviewLevel = reviewLevelObject; // Save this review level for later use

            break;
        }

        // Override permission if needed
        if (reviewLevelRole != info.userCurrentStudyRoleID) {
            bBypass = false;
            bBatchLock = false;
        }

        // Runs again here because this response arrives after buildMenu has already applied the
        // flags.
        adjustControls();

        // Set icon
        switch (Idx) {
            case 0:
                tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.review1);
                break;
            case 1:
                tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.review2);
                break;
            case 2:
                tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.review3);
                break;
            case 3:
                tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.review4);
                break;
            case 4:
                tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.review5);
                break;
        }

        // Parse records
        arrMenu = new JSONArray();

        if (mainArray.length() > 0) {
            int option_index = 0;

            int softErrorCount;
            Drawable drawable;

            for (int row = 0; row < mainArray.length(); row++) {
                JSONObject record = mainArray.getJSONObject(row); // Entire record/each dictionary

                // Soft query?
                softErrorCount = General.getIntFromObject(record, "query_count");
                drawable = tableIcon;
                if (softErrorCount > 0)
                    drawable = ContextCompat.getDrawable(requireContext(), R.drawable.softreview1);

                // Get values
                String subject_id = General.getStringFromObject(record, "sub_profile_id");
                String date = General.getStringFromObject(record, "event_date");
                String site_name = General.getStringFromObject(record, "site_name");
                String column_form_name = General.getStringFromObject(record, "form_name");
                // Review records give the visit from visit_type, where the record reports use
                // int_name.
                String interv_name = General.getStringFromObject(record, "visit_type");

                String option = String.format("%s - %s", site_name, subject_id);
                String detail = String.format("%s - %s - %s", column_form_name, interv_name, date);

                // Set content
                JSONObject rowObject = new JSONObject();
                rowObject.put("menu_option_txt", option);
                rowObject.put("menu_detail_txt", detail);
                rowObject.put("menu_option", option_index);
                // The Drawable is stored as a plain object in the JSON row and cast back in
                // onBindViewHolder; recDict keeps the full record for rowSelected and for signing.
                rowObject.put("icon_image", drawable);
                rowObject.put("recDict", record);

                arrMenu.put(rowObject);

                option_index++;
            }
        }

        loadTable();
    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* Recycler view to display                                                                                                                         */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    private void loadTable() {
        // A fresh adapter on every load; it reads arrMenu, the flags and aatype at bind time.
        AAReportAdapter adapter = new AAReportAdapter();

        CommonFunctions.decorateTable(getContext(), 0, tableQueries, adapter);
    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* Report Adapter                                                                                                                                   */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    private class AAReportAdapter extends RecyclerView.Adapter<AAReportViewHolder> {

        @NonNull
        @Override
        public AAReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each holder inflates its own row layout.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_aa_report, parent, false);
            return new AAReportViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull AAReportViewHolder holder, int position) {
            // Any failure while binding is logged and leaves the holder partly bound.
            try {
                // Data parsing
                JSONObject jsonObject = arrMenu.getJSONObject(position);
                String menu = General.getStringFromObject(jsonObject, "menu_option_txt");
                String desc = General.getStringFromObject(jsonObject, "menu_detail_txt");
                // Only review-level rows carry icon_image; record-report rows fall back to
                // tableIcon.
                Drawable iconImage = jsonObject.has("icon_image") ? (Drawable) jsonObject.get("icon_image") : null;

                JSONObject rec = General.getJsonObjectFormObject(jsonObject, "recDict"); // Review level records
                // Read from the review record; rows from record reports have no recDict.
                boolean bNeedUnlock = General.getBooleanFromObject(rec, "needs_flsv");

                // Get icon image if exists
                Drawable lIconImage = iconImage != null ? iconImage : tableIcon;

                // Set icon images
                switch (aatype) {
                    case 1:
                        lIconImage = ContextCompat.getDrawable(requireContext(), R.drawable.redflag);
                        holder.checkbox.setVisibility(View.GONE);
                        break;
                    case 2:
                        lIconImage = ContextCompat.getDrawable(requireContext(), R.drawable.ic_open);
                        holder.checkbox.setVisibility(View.GONE);
                        break;
                    case 3:
                        lIconImage = ContextCompat.getDrawable(requireContext(), R.drawable.draft_new);
                        holder.checkbox.setVisibility(View.GONE);
                        break;
                    case 4:
                        lIconImage = ContextCompat.getDrawable(requireContext(), R.drawable.ic_manualquery);
                        holder.checkbox.setVisibility(View.GONE);
                        break;
                }

                // The icon is applied as the background of the status button.
                holder.btnStatus.setBackground(lIconImage);

                // Set label/title
                holder.lblTitle.setText(menu);
                holder.lblDesc1.setText(desc);
                holder.lblTitle.setTextSize(15);
                holder.lblDesc1.setTextSize(11);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDesc1.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                // Set id/Tag
                holder.layoutRow.setId(position);

                // Show / hide lock status
                if (bNeedUnlock)
                    holder.btnUnlock.setVisibility(View.VISIBLE);
                else
                    holder.btnUnlock.setVisibility(View.GONE);

                // Show / hide checkbox
                int visible = bNeedUnlock ? View.GONE : View.VISIBLE;
                holder.checkbox.setVisibility(visible);

                // Show / hide checkbox - Batch Sign / Bypass
                if (!bBypass && !bBatchLock)
                    holder.checkbox.setVisibility(View.GONE);

                // Checkbox state
                holder.checkbox.setId(position);

                // The checked state lives in the arrMenu row, not in the holder, so a recycled
                // holder shows the right state for its new position.
                boolean bChecked = General.getBooleanFromObject(jsonObject, "isChecked");
                holder.checkbox.setChecked(bChecked);

                holder.checkbox.setCallBack(vw -> {
                    try {
                        JSONObject json = arrMenu.getJSONObject(vw.getId());
                        // Writes the new state back into the row, where getSelectedRecs reads it
                        // when a sign or bypass button is tapped.
                        json.put("isChecked", vw.isChecked());
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });

                // Set click event
                holder.layoutRow.setOnClickListener(v -> {
                    int index = v.getId();

                    // Highlights the tapped row by rebinding the whole list before moving on to
                    // the form.
                    row_index = index;
                    notifyDataSetChanged();

                    try {
                        rowSelected(index);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });

                // Set background color
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), row_index == position ? R.color.hl_color : R.color.card_color));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        private void rowSelected(int index) throws JSONException {

            // Reads the raw record at the same index as the tapped display row, because both
            // arrays are built in the same order.
            JSONObject jsonObject = mainArray.getJSONObject(index);

            if (jsonObject == null)
                return;

            int form_id = General.getIntFromObject(jsonObject, "form_id");
            int trans_id = General.getIntFromObject(jsonObject, "trans_id");
            int int_id = General.getIntFromObject(jsonObject, "int_id");
            int site_id = General.getIntFromObject(jsonObject, "site_id");
            int prot_id = General.getIntFromObject(jsonObject, "prot_id");
            int sub_id = General.getIntFromObject(jsonObject, "sub_id");
            int fk_id = General.getIntFromObject(jsonObject, "fk_id");

            Bundle bundle = new Bundle();
            bundle.putInt("intID", int_id);
            bundle.putInt("siteID", site_id);
            bundle.putInt("formID", form_id);
            bundle.putInt("fkID", fk_id);
            bundle.putInt("transID", trans_id);
            // veeID is always -1 here, and verID takes the record's prot_id.
            bundle.putInt("veeID", -1);
            bundle.putInt("verID", prot_id);
            bundle.putInt("formType", 3); //formType - CRFs is tied to Study Event
            bundle.putInt("subID", sub_id);
            bundle.putInt("level", 3); // form_name - Actionables - level is 3 - look up parent directly
            bundle.putParcelable("Info", info);

            // Move to Render Fragment
            FormRenderFragment frmRenderFragment = new FormRenderFragment();
            frmRenderFragment.setArguments(bundle);

            ((HomeActivity) requireActivity()).goToFragment(frmRenderFragment);
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first response has been parsed.
            return arrMenu != null ? arrMenu.length() : 0;
        }
    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* Sign Buttons and By pass (Batch Sign and Batch By Pass)                                                                                          */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    @OnClick(R.id.lblSignAll) void btnSignAllTapped() {

        // Get All Records
        getSelectedRecs(false);

        // No selected records
        if (selectedRecords.length() == 0) {
            // getSelectedRecs(false) collected every row, so this only shows when the list has no
            // rows to collect.
            Utilities.showAlert(getContext(), getString(R.string.no_records), getString(R.string.no_records_to_tag));
            return;
        }

        // Sign all still signs normally, passing false for bypass.
        showSignDialog(false); // Show Review Window
    }

    @OnClick(R.id.lblSignSelected) void btnSignSelectedTapped() {

        // Get Selected Records
        getSelectedRecs(true);

        // No selected records
        if (selectedRecords.length() == 0) {
            // Only rows whose checkbox is ticked count here.
            Utilities.showAlert(getContext(), getString(R.string.no_records_selected), getString(R.string.not_selected_any_records));
            return;
        }

        showSignDialog(false); // Show Review Window
    }

    @OnClick(R.id.lblByPass) void btnByPassTapped() {

        // Get Selected Records
        getSelectedRecs(true);

        // No selected records
        if (selectedRecords.length() == 0) {
            Utilities.showAlert(getContext(), getString(R.string.no_records_selected), getString(R.string.not_selected_any_records));
            return;
        }

        // The only path that opens the review window in bypass mode.
        showSignDialog(true); // Show Review Window
    }

    // Get selected records
    private void getSelectedRecs(boolean selected) {

        // An exception ends the loop early and keeps only the rows gathered so far. Example: rows
        // from a record report have no recDict, so the first row throws and the list stays empty,
        // and the callers show their no-records alert.
        try {
            // Reset on every call, so earlier selections don't carry over.
            selectedRecords = new JSONArray();

            for (int row = 0; row < arrMenu.length(); row++) {
                JSONObject jsonObject = arrMenu.getJSONObject(row);

                // Get status
                boolean isChecked = General.getBooleanFromObject(jsonObject, "isChecked");

                // With selected true, unticked rows are skipped; with false, every row is taken.
                if (selected && !isChecked)
                    continue;

                // Get dictionary
                JSONObject rec = jsonObject.getJSONObject("recDict");

                selectedRecords.put(rec);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    // Show Review Window
    private void showSignDialog(boolean bBypassValue) {
        // Records and the review level travel to the dialog as JSON strings; currReviewLevel must
        // already have been set by processRLReport.
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putBoolean("bBypass", bBypassValue);
        bundle.putString("selectedRecs", selectedRecords.toString()); // Selected records
        bundle.putString("currReviewLevel", currReviewLevel.toString()); // Current/this review level

        ReviewWindowFragment reviewWindow = new ReviewWindowFragment();
        // Registers this fragment as the dialog's target with request code 101.
        reviewWindow.setTargetFragment(this, 101); // Specified code

        reviewWindow.setArguments(bundle);

        // Call Back function
        reviewWindow.setCallBack(this::buildMenu);

        reviewWindow.show(getParentFragmentManager(), "dialog");
    }

    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* Go Back                                                                                                                                          */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    @OnClick(R.id.layoutBack) public void back(){
        // Pops this fragment off the parent manager's back stack.
        getParentFragmentManager().popBackStack();
    }

     /**
      * Both setters must run before the view is created, because buildMenu reads these values for
      * missed visits during onCreateView.
      */
     public void setSite_list(JSONArray arr) {
                 site_list =arr; }
     public void setCurr_site_id(int _siteId) {
                 curr_site_id =_siteId; }

     /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    /*  Go to Previous Fragment                                                                                                                          */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------ */
    @Override
    public boolean onBackPressed() {

        // Returns false in every case; on-screen back navigation goes through back().
        return false;
    }
}
