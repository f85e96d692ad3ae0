/*
 * Shows one coding list for the coding config passed in the arguments, so a user can code terms,
 * review them and add comments row by row. configure reads the arguments, and buildMenu then posts
 * to /medcode/1/<mc_id>. processData stores the returned rows in records, and displaySystem works
 * out the user's review level and the toolbar counts before attaching a new MeddraAdapter to the
 * table. Every row button is routed through onClick, which finds the row from the button's tag and
 * opens another screen or calls postRecords; a clean reply there fetches the list again through
 * buildMenu. displaySystem must run before rows are bound, because updateCellStatus reads the
 * review flags and roles it sets.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.reports.supportinglayouts.FilterMCFragment;
import com.quadetec.datatrakdirect.fragments.reports.supportinglayouts.MeddraCommentFragment;
import com.quadetec.datatrakdirect.fragments.reports.supportinglayouts.MeddraSearchFragment;
import com.quadetec.datatrakdirect.fragments.reports.supportinglayouts.WhoATCFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.MeddraViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick receives the taps of every row button,
 * and tells them apart by view id and by the position stored in the tag.
 */
public class MeddraFragment extends Fragment implements IOnBackPressed, View.OnClickListener {

    private static final String TAG = "MeddraFragment";
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.btnInfo)
    ImageButton btnInfo;
    @BindView(R.id.btnReviewAll)
    ImageButton btnReviewAll;
    @BindView(R.id.btnSave)
    ImageButton btnSave;
    @BindView(R.id.btnAutoCode)
    ImageButton btnAutoCode;
    @BindView(R.id.btnDict)
    ImageButton btnDict;
    @BindView(R.id.lblReviewAll)
    TextView lblReviewAll;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblAutoCode)
    TextView lblAutoCode;
    @BindView(R.id.lblDict)
    TextView lblDict;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.tableReports)
    RecyclerView tableReports;
    @BindView(R.id.rl_content)
    RelativeLayout rl_content;

    /**
     * Rows from the last fetch, taken from code_list, each with a changed key added. The array is
     * replaced on every fetch, and onClick and the adapter both index it by adapter position, so
     * positions must follow the array order.
     */
    private JSONArray records;
    /**
     * Set once a fetch has filled records. setUpMenu redraws from memory when it is set and
     * fetches when it is not; filterTapped clears it so the list is fetched again the next time
     * the view is created.
     */
    private boolean isLoaded;
    private Info info;
    private AlertDialog activityIndicator;
    private JSONObject config;
    /**
     * Adapter position of the highlighted row, or -1 when no row has been tapped.
     */
    private int row_index = -1;
    private MeddraAdapter meddraAdapter;
    private String mc_desc_1;
    private String mc_desc_2;
    /**
     * Read from config in buildMenu and sent with every request, either in the path or as the
     * mc_id key.
     */
    private int mc_id;
    /**
     * A value above 1 switches the title and the row labels to the drug dictionary wording.
     */
    private int mc_type;
    /**
     * Set to true in displaySystem when the user's study role equals mc_role_1 or mc_role_2. They
     * decide the review count, the review level sent by reviewTapped and which rows show a review
     * icon.
     */
    private boolean isReview1;
    private boolean isReview2;
    /**
     * updateCellStatus treats an mc_role_1 of -1 as a config with no review step: a saved code
     * then reads as Coding Complete instead of awaiting review.
     */
    private int mc_role_1;
    private int mc_role_2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_meddra, container, false);
        // Must run before any bound view is used; configure sets navTitle right after this.
        ButterKnife.bind(this, v);

        btnBack.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        // The info button is given a search icon, and its tap opens the filter screen through
        // filterTapped.
        btnInfo.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_search));

        // Runs each time the view is created, so coming back from another screen either fetches
        // again or redraws from records, depending on isLoaded.
        configure();

        return v;
    }

    private void configure() {

        try {
            // Expects the keys Info, mc_type and config. Any exception from parsing the config or
            // from setUpMenu lands in the catch below, where it is only logged.
            Bundle extras = getArguments();
            if (extras != null) {
                info = extras.getParcelable("Info");
                mc_type = extras.getInt("mc_type");
                String configString = extras.getString("config");

                config = new JSONObject(configString);

                navTitle.setText(General.getStringFromObject(config, "mc_name"));
                // The config's mc_name is replaced by fixed text for drug dictionaries;
                // displayRowData uses the same mc_type test to change its labels.
                if (mc_type > 1) {
                    navTitle.setText(String.format("%s", "WHO DRUG"));
                }

                // One progress dialog serves every request: it is shown before a post and
                // dismissed first thing in the callback.
                activityIndicator = Utilities.progressDialog(getContext());
            }
            setUpMenu();
        } catch (Exception error) {
            Log.e(TAG, error.toString());
        }
    }

    private void setUpMenu() {
        try {
            if (!isLoaded) {
                buildMenu();
            } else {
                displaySystem();
            }
        } catch (JSONException error) {
            Log.e(TAG, error.toString());
        }
    }

    private void buildMenu() throws JSONException {

        mc_id = General.getIntFromObject(config, "mc_id");

        // With an mc_id of 12, for example, the path ends in /medcode/1/12, so the list is chosen
        // by the path alone.
        String endPoint = String.format("%s/medcode/1/%s", info.wsURL, mc_id);
        activityIndicator.show();

        JSONObject object = new JSONObject();
        // The body holds only this one placeholder key, because the path already identifies the
        // list.
        object.put("empty", "empty");

        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectPostRequest(endPoint, object, (result, success) -> {
            // The dialog is dismissed before the isAdded check, so it is closed even when the
            // fragment has left the screen.
            activityIndicator.dismiss();
            // The reply can arrive after the fragment is detached; processData would then touch
            // views and requireContext, so the callback stops here.
            if (!isAdded()) return;

            if (success) {
                //Process the data
                try {

                    processData(result);
                } catch (JSONException error) {
                    Log.e(TAG, error.toString());
                }
            }
        });
    }

    private void processData(JSONObject data) throws JSONException {
        // If code_list is missing, getJSONArray throws, records keep their previous rows, and the
        // caller logs the error.
        records = data.getJSONArray("code_list");

        for (int i = 0; i < records.length(); i++) {
            JSONObject object = records.getJSONObject(i);
            // Every fetched row starts out unchanged, so the counts and row states treat server
            // data as saved.
            object.put("changed", false);
        }

        // Set before displaySystem so that a later setUpMenu redraws from memory without a new
        // request.
        isLoaded = true;

        displaySystem();
    }

    private void displaySystem() throws JSONException {

        mc_role_1 = General.getIntFromObject(config, "mc_role_1");
        mc_role_2 = General.getIntFromObject(config, "mc_role_2");

        mc_desc_1 = General.getStringFromObject(config, "mc_desc_1");
        mc_desc_2 = General.getStringFromObject(config, "mc_desc_2");


        // When both roles are equal, the first branch wins, and the user is treated as a
        // first-level reviewer.
        if (info.userCurrentStudyRoleID == mc_role_1) {
            //This is the first level of review
            isReview1 = true;
            btnReviewAll.setVisibility(View.VISIBLE);
            lblReviewAll.setVisibility(View.VISIBLE);
            btnReviewAll.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.review1));
            lblReviewAll.setText(mc_desc_1.concat(String.format(" %s", getString(R.string.all))));
        } else if (info.userCurrentStudyRoleID == mc_role_2) {
            //This is the second level of review
            isReview2 = true;
            btnReviewAll.setVisibility(View.VISIBLE);
            lblReviewAll.setVisibility(View.VISIBLE);
            btnReviewAll.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.review2));
            lblReviewAll.setText(mc_desc_2.concat(String.format(" %s", getString(R.string.all))));
        } else {
            //This user does not have a review role
            btnReviewAll.setVisibility(View.GONE);
            lblReviewAll.setVisibility(View.GONE);
        }

        //Calculate number to save, review, etc
        int countS = 0, countR = 0, countA = 0;
        // Rows flagged as changed add only to countS. Other rows add to countA when their medcode
        // is empty, and to countR when the user can review them.
        for (int i = 0; i < records.length(); i++) {

            JSONObject object = records.getJSONObject(i);
            String med_code = General.getStringFromObject(object, "medcode");
            String status = General.getStringFromObject(object, "mcrec_curr_status");

            if (!(General.boolWithNumber(General.getIntFromObject(object, "changed")))) {
                if (med_code.equals(""))
                    countA = countA + 1;

                if (isReview1) {
                    // A first-level reviewer counts a row when it has a code and its status is
                    // null, empty, -1 or 10. For example, medcode A1 with status 10 counts, but
                    // the same row with status 1 does not.
                    if (status == null || status.equals("") || status.equals("-1") || status.equals("10")) {
                        if (!med_code.equals("")) {
                            countR = countR + 1;
                        }
                    }
                } else if (isReview2) {
                    // A second-level reviewer counts only rows whose status is 1, meaning the
                    // first review is done.
                    if (status.equals("1")) {
                        countR = countR + 1;
                    }
                }

            } else
                countS = countS + 1;
        }

        if (isReview1) {
            // With mc_desc_1 set to Review and three reviewable rows, the label reads Review, then
            // the localized word for all, then (3).
            String txt = String.format("%s %s (%s)", mc_desc_1, getString(R.string.all), countR);
            lblReviewAll.setText(txt);
        } else if (isReview2) {
            String txt = String.format("%s %s (%s)", mc_desc_2, getString(R.string.all), countR);
            lblReviewAll.setText(txt);
        }

        // A count of zero disables the button and its label and dims them to half opacity through
        // setState.
        setState(btnReviewAll, countR != 0);
        setState(lblReviewAll, countR != 0);

        String save_txt = String.format("%s (%s)", getString(R.string.save_all), countS);
        lblSave.setText(save_txt);

        setState(btnSave, countS != 0);
        setState(lblSave, countS != 0);

        String autocode_txt = String.format("%s (%s)", getString(R.string.autocode_all), countA);
        lblAutoCode.setText(autocode_txt);

        setState(btnAutoCode, countA != 0);
        setState(lblAutoCode, countA != 0);

        // A new adapter is made on every draw, so rows are rebound from the current records
        // without any notify call.
        meddraAdapter = new MeddraAdapter();
        CommonFunctions.decorateTable(getContext(), 1, tableReports, meddraAdapter);


    }

    /**
     * Enabled views are drawn at full opacity and disabled views at 0.5, so state can be seen
     * without tapping.
     */
    private void setState(View v, boolean flag) {
        v.setEnabled(flag);
        v.setAlpha(flag ? 1.0f : 0.5f);
    }

    @OnClick(R.id.btnInfo)
    public void filterTapped() {

        // The filter screen receives the list id and both review descriptions, so it can name the
        // review levels.
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putInt("mc_id", mc_id);
        bundle.putString("mc_desc_1", mc_desc_1);
        bundle.putString("mc_desc_2", mc_desc_2);

        FilterMCFragment fragment = new FilterMCFragment();
        fragment.setArguments(bundle);
        // The saved filter changes the list, so it is fetched again when this screen returns.
        isLoaded = false;

        ((HomeActivity) requireActivity()).goToFragment(fragment);

    }

    @OnClick(R.id.btnBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View theButton) {

        try {
            // The tag holds the adapter position set in onBindViewHolder. It is used both to find
            // the visible row and to pick the matching record.
            int index = Utilities.convertStringNumber(String.valueOf(theButton.getTag()));
            RecyclerView.ViewHolder holder = tableReports.findViewHolderForAdapterPosition(index);
            // The code box is read when the button is tapped, so the text the user has typed, not
            // the stored medcode, is what saveTapped and dictTapped send.
            EditText medCodeTextBox = holder.itemView.findViewById(R.id.txtMedCode);

            JSONObject object = records.getJSONObject(index);

            switch (theButton.getId()) {
                case R.id.btnATCView:
                    atcViewTapped(object);
                    break;
                case R.id.btnAutoCode:
                    autoCodeTapped(object);
                    break;
                case R.id.btnStatus:
                    navigateToForm(object);
                    break;
                case R.id.btnSave:
                    String text = medCodeTextBox != null ? medCodeTextBox.getText().toString() : "";
                    saveTapped(object, text);
                    break;
                case R.id.btnComment:
                    commentsTapped(object);
                    break;
                case R.id.btnReview:
                    reviewTapped(object);
                    break;
                case R.id.btnDict:
                    String dictText = medCodeTextBox != null ? medCodeTextBox.getText().toString() : "";
                    dictTapped(object, dictText);
                    break;
                case R.id.btnDetails:
                    detailsTapped(object);
                    break;
            }
        } catch (Exception error) {
            Log.e(TAG, error.toString());
        }
    }

    private void detailsTapped(JSONObject object) throws JSONException {


        // The search screen receives the row's medterm and mc_type, so the search starts from that
        // term in the right dictionary.
        MeddraSearchFragment fragment = new MeddraSearchFragment();
        Bundle args = new Bundle();
        args.putInt("mc_type", mc_type);
        args.putParcelable("Info", info);
        args.putString("medterm", General.getStringFromObject(object, "medterm"));
        fragment.setArguments(args);

        if (requireActivity() != null)
            ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    /**
     * Asks the server to code the row's term from the dictionary. The list is fetched again so
     * the row shows the code and match the server chose.
     */
    private void autoCodeRow(JSONObject object) throws JSONException {
        // Sends one record holding the row's keys and its medterm, with no code, so the server
        // picks the code.
        postRecords("/medcode/5", rowList(object, "medterm", General.getStringFromObject(object, "medterm")), null);
    }

    private void addToDict() {

    }

    /**
     * Adds the row's term with the typed code to the study's dictionary, so autocoding finds it.
     */
    private void dictTapped(JSONObject object, String code) throws JSONException {
        // Sends no records array: the term and the typed code go as top-level keys next to mc_id.
        JSONObject extra = new JSONObject();
        extra.put("medterm", General.getStringFromObject(object, "medterm"));
        extra.put("medcode", code);
        postRecords("/medcode/6", null, extra);
    }

    private void atcViewTapped(JSONObject object) throws JSONException {

        WhoATCFragment fragment = new WhoATCFragment();

        if (requireActivity() != null)
            ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    /**
     * Marks the row reviewed at the user's review level (1 or 2).
     */
    private void reviewTapped(JSONObject object) throws JSONException {
        JSONObject extra = new JSONObject();
        // Level 1 is sent when the user holds the first review role; in every other case level 2
        // is sent.
        extra.put("review_level", isReview1 ? 1 : 2);
        postRecords("/medcode/4", rowList(object, null, null), extra);
    }

    private void saveTapped(JSONObject jsonObject, String code) throws JSONException {
        // The text typed in the row's code box is sent as medcode for that row.
        postRecords("/medcode/3", rowList(jsonObject, "medcode", code), null);
    }

    /**
     * The record list a coding call sends: the row's trans_id and meddra_fld_fid, plus one value
     * when key is given.
     */
    private JSONArray rowList(JSONObject object, String key, String value) throws JSONException {
        // For a row with trans_id 5 and meddra_fld_fid 9, a key of medcode and a value of 100 give
        // [{"trans_id":5,"meddra_fld_fid":9,"medcode":"100"}]. With a null key, only the two ids
        // are sent.
        JSONObject rec = new JSONObject();
        rec.put("trans_id", General.getIntFromObject(object, "trans_id"));
        rec.put("meddra_fld_fid", General.getIntFromObject(object, "meddra_fld_fid"));
        if (key != null) {
            rec.put(key, value);
        }
        JSONArray records = new JSONArray();
        records.put(rec);
        return records;
    }

    /**
     * Posts mc_id with the records and extra keys to a /medcode path. A reply without an error
     * refetches the list, so every row shows what the server now holds.
     */
    private void postRecords(String path, JSONArray records, JSONObject extra) throws JSONException {
        // The caller's extra object is reused and changed in place, with mc_id and records added
        // to it.
        JSONObject object = extra != null ? extra : new JSONObject();
        object.put("mc_id", mc_id);
        if (records != null) {
            object.put("records", records);
        }
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectPostRequest(info.wsURL.concat(path), object, (result, success) -> {
            activityIndicator.dismiss();
            if (!isAdded()) return;
            if (success) {
                // A reply can succeed at the transport level and still carry an error text. That
                // text is shown in a dialog, and the list is not fetched again.
                String error = General.getErrorFromObject(result);
                if (!error.isEmpty()) {
                    Utilities.showWsError(requireContext(), getString(R.string.failed), error);
                    return;
                }
                try {
                    // Fetching again replaces records, resets every changed flag and rebuilds the
                    // adapter. Text typed in other rows and not saved is therefore replaced by the
                    // server's values.
                    buildMenu();
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void commentsTapped(JSONObject object) throws JSONException {

        MeddraCommentFragment dialog;

        //Show the comment fragment
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        dialog = new MeddraCommentFragment();
        // Back presses and taps outside the dialog do not close it, so it closes only through its
        // own controls.
        dialog.setCancelable(false);

        Bundle args = new Bundle();
        args.putParcelable("Info", info);
        // The current comment is passed in so the dialog opens with it filled in.
        args.putString("comment", General.getStringFromObject(object, "mcrec_comment"));
        dialog.setArguments(args);
        // A changed comment is saved on the record, and the list is fetched again.
        dialog.setCallBack(comment -> {
            try {
                postRecords("/medcode/7", rowList(object, "mcrec_comment", comment), null);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        });
        dialog.show(ft, "dialog");
    }

    private void autoCodeTapped(JSONObject object) throws JSONException {
        autoCodeRow(object);
    }

    private void navigateToForm(JSONObject object) {
        // Copies the row's ids into the argument keys the form screen reads; note that prot_id is
        // passed under the key verID.
        int trans_id = General.getIntFromObject(object, "trans_id");
        int form_id = General.getIntFromObject(object, "form_id");
        int prot_id = General.getIntFromObject(object, "prot_id");
        int sub_id = General.getIntFromObject(object, "sub_id");
        int site_id = General.getIntFromObject(object, "site_id");
        int vee_id = General.getIntFromObject(object, "vee_id");
        int int_id = General.getIntFromObject(object, "int_id");
        int study_id = info.userCurrentStudyID;
        int field_id = General.getIntFromObject(object, "meddra_fld_fid");

        Bundle b = new Bundle();
        b.putInt("intID", int_id);
        b.putInt("siteID", site_id);
        b.putInt("formID", form_id);
        b.putInt("fkID", -1);
        b.putInt("transID", trans_id);
        b.putInt("veeID", vee_id);
        b.putInt("verID", prot_id);
        b.putInt("formType", 3);
        b.putInt("subID", sub_id);
        b.putInt("level", 3);
        b.putParcelable("Info", info);

        FormRenderFragment fragment = new FormRenderFragment();
        fragment.setArguments(b);

        if (requireActivity() != null)
            ((HomeActivity) requireActivity()).goToFragment(fragment);

    }

    private void displayRowData(JSONObject object, MeddraViewHolder holder) throws Exception {

        //Show the ATC labels for drug dictionaries
        if (mc_type > 1) {
            holder.ll_ATC.setVisibility(View.VISIBLE);
            holder.labMedCode.setText(String.format("%s", "Drug Code"));
            holder.labPreferredTerm.setText(String.format("%s", "Preferred Name"));
        } else {
            holder.ll_ATC.setVisibility(View.GONE);
        }

        String subject = General.getStringFromObject(object, "sub_profile_id");
        String event_date = General.getStringFromObject(object, "event_date_txt");
        String status = General.getStringFromObject(object, "form_status");
        String search = General.getStringFromObject(object, "medterm");
        String code = General.getStringFromObject(object, "medcode");
        String match_status = General.getStringFromObject(object, "match_status");
        String comment = General.getStringFromObject(object, "mcrec_comment");

        // A blank or missing comment shows the info icon, and any other text shows the redx icon,
        // so rows with comments stand out.
        if (comment == null || comment.trim().isEmpty()) {
            holder.btnComment.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.info));
        } else {
            holder.btnComment.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.redx));
        }


        JSONArray matches = new JSONArray();
        // match_details is optional; only its first entry is used, and it supplies the preferred
        // name and the match weight.
        if (object.has("match_details")) {
            matches = object.getJSONArray("match_details");
        }

        String preferred_name = "";
        float matchPercent = 0.0f;
        if (matches.length() > 0) {
            preferred_name = General.getStringFromObject(matches.getJSONObject(0), "llt_name");
            matchPercent = General.getFloatFromObject(matches.getJSONObject(0), "weight");
        }

        int change_flag = General.getIntFromObject(object, "reason_required");
        int man_query = General.getIntFromObject(object, "man_query");
        Drawable statusImage = ContextCompat.getDrawable(requireContext(), R.drawable.gk_small);

        //Set the image and status
        String statusText = getString(R.string.saved_no_errors);

        // The checks are tried in order: reason_required, then a form_status of 2, then an open
        // manual query, then a status from 10 to 20. A row that matches none keeps the gk_small
        // icon and the saved-without-errors text.
        if (change_flag == 1) {
            statusImage = ContextCompat.getDrawable(requireContext(), R.drawable.redflag);
            statusText = getString(R.string.change_reason_required);

        } else if (Utilities.convertStringNumber(status) == 2) {
            statusImage = ContextCompat.getDrawable(requireContext(), R.drawable.redx);
            statusText = getString(R.string.saved_with_errors);

        } else if (man_query == 1) {

            statusImage = ContextCompat.getDrawable(requireContext(), R.drawable.info);
            statusText = getString(R.string.open_manual_query);

        } else if (Utilities.convertStringNumber(status) >= 10 && Utilities.convertStringNumber(status) <= 20) {
            // Statuses 10 to 14 get the greenlock icon. Statuses 15 to 20 keep the default icon
            // but still show the review-completed text.
            switch (Utilities.convertStringNumber(status) - 10) {
                case 0:
                    statusImage = ContextCompat.getDrawable(requireContext(), R.drawable.greenlock);
                    break;
                case 1:
                    statusImage = ContextCompat.getDrawable(requireContext(), R.drawable.greenlock);
                    break;
                case 2:
                    statusImage = ContextCompat.getDrawable(requireContext(), R.drawable.greenlock);
                    break;
                case 3:
                    statusImage = ContextCompat.getDrawable(requireContext(), R.drawable.greenlock);
                    break;
                case 4:
                    statusImage = ContextCompat.getDrawable(requireContext(), R.drawable.greenlock);
                    break;
            }
            statusText = getString(R.string.form_review_completed);

        }

        if (statusImage != null) {
            holder.btnStatus.setBackground(statusImage);
        }

        holder.lblSubject.setText(subject);
        holder.lblEventDate.setText(event_date);
        holder.lblFormStatus.setText(statusText);
        holder.lblSearchTerm.setText(search);
        holder.txtMedCode.setText(code);
        holder.lblPreferredTerm.setText(preferred_name);
        // A weight of 0.87, for example, is printed as the match status followed by (87 %).
        holder.lblMatchStatus.setText(String.format("%s (%2.0f %%)", match_status, (matchPercent * 100)));

        //Enabled and disable
        int status_int = Utilities.convertStringNumber(status);
        // A form status below 10 leaves save, autocode, details and the code box usable. At 10 or
        // above they are locked, and the code is shown in red.
        holder.btnSave.setEnabled(status_int < 10);
        holder.btnSave.setAlpha(status_int < 10 ? 1.0f : 0.5f);
        holder.btnAutoCode.setEnabled(status_int < 10);
        holder.btnAutoCode.setAlpha(status_int < 10 ? 1.0f : 0.5f);
        holder.btnDetails.setEnabled(status_int < 10);
        holder.btnDetails.setAlpha(status_int < 10 ? 1.0f : 0.5f);
        holder.txtMedCode.setEnabled(status_int < 10);
        int color = status_int >= 10 ? Color.RED : Color.BLACK;
        holder.txtMedCode.setTextColor(color);

        //Update the row lifecycle status
        updateCellStatus(object, holder);

        //set background based on changed status
        if (object.has("changed")) {
            // The background set here and in updateCellStatus is replaced by the selection colour
            // that onBindViewHolder applies after displayRowData returns.
            holder.layoutRow.setBackgroundColor(General.getBooleanFromObject(object, "changed") ? Color.LTGRAY : Color.YELLOW);
            if (General.getBooleanFromObject(object, "changed")) {
                holder.lblReviewLevelStatus.setText(String.format("%s", "Save Required"));
                holder.lblReviewLevelStatus.setTextColor(Color.RED);
            }
        }


    }

    private void updateCellStatus(JSONObject object, MeddraViewHolder holder) throws JSONException {

        int changed = General.getIntFromObject(object, "changed");
        String medcode = General.getStringFromObject(object, "medcode");
        String curr_status = General.getStringFromObject(object, "mcrec_curr_status");

        //Disable the save button by default
        holder.btnSave.setEnabled(false);
        holder.btnSave.setAlpha(0.3f);

        // The review background is cleared first, and each branch below then shows or hides the
        // review button.
        holder.btnReview.setBackground(null);

        // Branch order matters. A changed row always shows Save Required, and status 10 is treated
        // as changed since review only when a first review role exists.
        if (changed == 1) {
            //The code needs to be saved first
            holder.lblReviewLevelStatus.setText(String.format("%s", "Save Required"));
            holder.lblReviewLevelStatus.setTextColor(Color.RED);

            holder.btnSave.setEnabled(true);
            holder.btnSave.setAlpha(0.99f);

        } else if (curr_status.equals("10") && (mc_role_1 != -1)) {
            //The term / code has changed since review

            holder.lblReviewLevelStatus.setText(String.format("%s", "Term/Code Changed Since Review"));
            holder.lblReviewLevelStatus.setTextColor(Color.RED);

            // The review icon appears only when the row has a code and the user holds the first
            // review role; otherwise it is hidden.
            if (!medcode.trim().isEmpty()) {
                if (isReview1) {
                    turnOnReviewIcon(holder, this.getResources().getDrawable(R.drawable.review1));
                } else {
                    turnOffReviewIcon(holder);
                }

            } else {
                turnOffReviewIcon(holder);
            }


        } else if (curr_status.equals("1")) {

            //The first level of review is complete
            holder.lblReviewLevelStatus.setText(String.format("%s Complete!", mc_desc_1));
            holder.lblReviewLevelStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            // Once the first review is done, only a second-level reviewer sees the review icon.
            if (isReview2) {
                turnOnReviewIcon(holder, this.getResources().getDrawable(R.drawable.review2));

            } else {
                turnOffReviewIcon(holder);
            }


        } else if (curr_status.equals("2")) {
            //The second level is complete
            holder.lblReviewLevelStatus.setText(String.format("%s Complete!", mc_desc_2));
            holder.lblReviewLevelStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            turnOffReviewIcon(holder);

        } else if (!medcode.trim().isEmpty() && (mc_role_1 != -1)) {
            //The saved medcode requires review
            holder.lblReviewLevelStatus.setText(String.format("Awaiting %s", mc_desc_1));
            holder.lblReviewLevelStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

            if (isReview1) {
                turnOnReviewIcon(holder, this.getResources().getDrawable(R.drawable.review1));

            } else {
                turnOffReviewIcon(holder);
            }
        } else if (!medcode.trim().isEmpty() && mc_role_1 == -1) {
            //The saved medcode needs no review
            holder.lblReviewLevelStatus.setText(String.format("%s", "Coding Complete"));
            holder.lblReviewLevelStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

            turnOffReviewIcon(holder);

        } else {
            //There is no medcode on the form so that needs to be addressed
            holder.lblReviewLevelStatus.setText(String.format("%s", "Awaiting Medical Coding"));
            holder.lblReviewLevelStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

            turnOffReviewIcon(holder);
        }

        // Changed rows get a light tint, and the other rows get colour 0, which is fully
        // transparent.
        int color = changed == 1 ? Color.parseColor("#f2e4e6") : 0;
        holder.layoutRow.setBackgroundColor(color);
    }

    private void turnOffReviewIcon(MeddraViewHolder holder) {
        //There is no change to the record that requires review
        holder.btnReview.setEnabled(false);
        // Gone rather than invisible, so the hidden button also gives up its space in the row.
        holder.btnReview.setVisibility(View.GONE);
    }

    private void turnOnReviewIcon(MeddraViewHolder holder, Drawable drawable) {
        holder.btnReview.setBackground(drawable);
        holder.btnReview.setEnabled(true);
        holder.btnReview.setVisibility(View.VISIBLE);
    }

    /**
     * Reads records and the fragment's fields directly, so it always shows the rows of the current
     * records, and each position is an index into that array.
     */
    private class MeddraAdapter extends RecyclerView.Adapter<MeddraViewHolder> {

        @Override
        public MeddraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_meddra_table, parent, false);
            return new MeddraViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MeddraViewHolder holder, int position) {

            try {
                JSONObject data = records.getJSONObject(position);
                // buildForm is called with info before the row data is set and displayed.
                holder.buildForm(info);
                holder.rowData = data;
                displayRowData(data, holder);

                ArrayList<ImageButton> buttons = new ArrayList<ImageButton>(Arrays.asList(
                        holder.btnAutoCode,
                        holder.btnSave,
                        holder.btnStatus,
                        holder.btnComment,
                        holder.btnReview,
                        holder.btnSave,
                        holder.btnDetails,
                        holder.btnDict,
                        holder.btnATCView));

                for (ImageButton btn : buttons) {
                    // Each row button carries its position and reports to the fragment, which is
                    // how onClick finds the row and its record.
                    btn.setTag(position);
                    btn.setOnClickListener(MeddraFragment.this);
                }

                //Selecting a row
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(v -> {
                    row_index = v.getId();
                    // Rebinds every row, so the row that was highlighted before goes back to the
                    // card colour.
                    notifyDataSetChanged();
                });

                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), row_index == position ? R.color.hl_color : R.color.card_color));
            } catch (Exception error) {
                Log.e(TAG, error.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero until the first fetch has filled records.
            return records != null ? records.length() : 0;
        }
    }
}
