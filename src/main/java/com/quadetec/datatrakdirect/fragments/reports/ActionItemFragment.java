/*
 * Builds an action-item menu for the chosen provider site by chaining seven GET requests, each
 * started from the previous one's success callback, so the shared fields fill in a fixed order:
 * site list and user rights, review-level configuration, missed visits, draft records, open
 * queries, reason records, then review-level records. Only the last step dismisses the progress
 * dialog on success, fills the site dropdown and builds the menu. An error message, a JSON error
 * or a failed request dismisses the dialog and stops the chain. QueryAdapter shows the rows that
 * buildMenu collects, a tapped row opens AAReportFragment, and changing the site posts it and
 * reruns the whole chain.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionItemFragment extends Fragment implements IOnBackPressed {
    @BindView(R.id.ddSite) CSpinner ddSite;
    @BindView(R.id.lblSite) TextView lblSite;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.tableQueries) RecyclerView tableQueries;
    @BindView(R.id.flContent) FrameLayout flContent;

    private static final String TAG = "ActionItems";

    /**
     * Read from the "Info" argument; its wsURL is the base of every request URL in this class.
     */
    private Info info;
    /**
     * Created only when arguments are present; loadSystem shows it, and each path that ends the
     * chain dismisses it.
     */
    private AlertDialog activityIndicator;
    /**
     * Each chain step fills one of these response arrays; arrMenu is rebuilt by buildMenu and read
     * by QueryAdapter.
     */
    private JSONArray site_list, arrMenu, open_queries, missed_visits, reason_records, draft_records, review_levels, review_level_rpt;
    /**
     * Taken from the first response; review_right equal to 1 makes every configured review level
     * visible in buildMenu.
     */
    private int curr_site_id, user_role_id, review_right;
    private boolean rc_right;
    /**
     * Position of the last tapped menu row, drawn with the highlight color; -1 means no row is
     * highlighted.
     */
    private int row_index = -1;

    public ActionItemFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_action_item, container, false);
        // Views must be bound before loadSystem, because setColors touches them immediately.
        ButterKnife.bind(this, v);
        Bundle bundle = getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        loadSystem();

        return v;
    }

    private void setColors() {
        navTitle.setText(getString(R.string.action_items));
        btnBack.setVisibility(View.VISIBLE);
        // Kept hidden until processRLReport receives the last response without an error.
        flContent.setVisibility(View.GONE);
        flContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
    }

    private void loadSystem() {
        setColors();
        // The same URL also takes the POST in ddChangeSite, and its reply feeds processReport.
        String action_item_site_list = info.wsURL.concat("/actionitem/1");
        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        // On a failed request the dialog is only dismissed and no message is shown; a
        // JSONException while processing shows the error text instead.
        apiHelper.jsonObjectGetRequest(action_item_site_list, (object, success) -> {
            if (success) {
                try {
                    processReport(object);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    activityIndicator.dismiss();
                    Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_action_item), e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stores the site list and rights from the first response, then requests the review-level
     * configuration; a missing "site_list" or "user_role_info" throws JSONException to the
     * caller's catch.
     */
    private void processReport(JSONObject object) throws JSONException {
        if (processError(object)) {
            return;
        }
        curr_site_id = General.getIntFromObject(object, "curr_site_id");
        site_list = object.getJSONArray("site_list");
        JSONObject objGeneral = object.getJSONObject("user_role_info");
        rc_right = General.getBooleanFromObject(object, "rc_right");
        review_right = General.getIntFromObject(object, "review_right");
        // role_id comes from the nested user_role_info object, not from the top level.
        user_role_id = General.getIntFromObject(objGeneral, "role_id");
        String action_item_reviewlevels = info.wsURL.concat("/reviewlevel/1");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(action_item_reviewlevels, (object1, success1) -> {
            if (success1) {
                try {
                    processReviewLevel(object1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    activityIndicator.dismiss();
                    Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_review_levels), e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Checks for an error inline rather than through processError, so the message shown uses the
     * review-level error title.
     */
    private void processReviewLevel(JSONObject object) throws JSONException {
        String reviewError = General.getErrorFromObject(object);
        if (!reviewError.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_review_levels), reviewError);
            return;
        }
        review_levels = object.getJSONArray("review_level_config");
        String action_item_missed_visits = info.wsURL.concat("/actionitem/2/2");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(action_item_missed_visits, (reportObject, reportSuccess) -> {
            if (reportSuccess) {
                try {
                    processAAReport(reportObject);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    activityIndicator.dismiss();
                    Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_action_item), e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stores missed_visits, then requests the draft records.
     */
    private void processAAReport(JSONObject missedObject) throws JSONException {
        if (processError(missedObject)) {
            return;
        }
        missed_visits = missedObject.getJSONArray("missed_visits");
        String action_item_partial_lists = info.wsURL.concat("/actionitem/2/3");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(action_item_partial_lists, (draftObject, draftSuccess) -> {
            if (draftSuccess) {
                try {
                    processDraftReport(draftObject);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    activityIndicator.dismiss();
                    Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_action_item), e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stores draft_records, then requests the open queries.
     */
    private void processDraftReport(JSONObject reportObject) throws JSONException {
        if (processError(reportObject)) {
            return;
        }
        draft_records = reportObject.getJSONArray("draft_records");
        String action_item_open_queries = info.wsURL.concat("/actionitem/2/4");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(action_item_open_queries, (queryObject, success) -> {
            if (success) {
                try {
                    processOQReport(queryObject);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    activityIndicator.dismiss();
                    Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_action_item), e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });

    }

    /**
     * Stores openquery_records, then requests the reason records.
     */
    private void processOQReport(JSONObject queryObject) throws JSONException {
        if (processError(queryObject)) {
            return;
        }
        open_queries = queryObject.getJSONArray("openquery_records");
        String action_item_discrepancies = info.wsURL.concat("/actionitem/2/1");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(action_item_discrepancies, (reasonObject, success) -> {
            if (success) {
                try {
                    processDCReport(reasonObject);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    activityIndicator.dismiss();
                    Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_action_item), e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stores reason_records, then requests the review-level records, the last step of the chain.
     */
    private void processDCReport(JSONObject reasonObject) throws JSONException {
        if (processError(reasonObject)) {
            return;
        }
        reason_records = reasonObject.getJSONArray("reason_records");
        String action_item_review_level = info.wsURL.concat("/actionitem/2/10");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(action_item_review_level, (arrObject, success) -> {
            if (success) {
                try {
                    processRLReport(arrObject);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    activityIndicator.dismiss();
                    Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_action_item), e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });

    }

    /**
     * Keeps only each review_lists entry's review_level_records array, in order, so index k holds
     * the records of the k-th list; two entries with 3 and 0 records give an array of two arrays
     * of length 3 and 0.
     */
    private JSONArray returnReportArray(JSONObject reviewObject) throws JSONException {
        JSONArray arrResult = new JSONArray();
        JSONArray arrReviewList = reviewObject.getJSONArray("review_lists");
        for (int i = 0; i < arrReviewList.length(); i++) {
            JSONObject obj1 = arrReviewList.getJSONObject(i);
            JSONArray arr1 = obj1.getJSONArray("review_level_records");
            arrResult.put(arr1);
        }
        return arrResult;
    }

    private void processRLReport(JSONObject reviewObject) throws JSONException {
        // Dismissed before the error check because this is the final request; processError
        // dismisses it again only on an error.
        activityIndicator.dismiss();
        if (processError(reviewObject)) {
            return;
        }

        flContent.setVisibility(View.VISIBLE);

        // Must be set before buildMenu, which counts the records in each inner array.
        review_level_rpt = returnReportArray(reviewObject);

        JSONObject data;
        JSONArray arrSites = new JSONArray();
        // The dropdown starts with a blank choice valued -1, then "all provider sites" valued 0,
        // then one choice per site carrying its site_id.
        arrSites.put(General.makeChoice("", -1, false));
        arrSites.put(General.makeChoice(getString(R.string.all_provider_sites), 0, true));
        for (int i = 0; i < site_list.length(); i++) {
            data = site_list.getJSONObject(i);
            int site_id = General.getIntFromObject(data, "site_id");
            String site_name = General.getStringFromObject(data, "site_name");
            arrSites.put(General.makeChoice(site_name, site_id, true));
        }
        ddSite.setFieldValue(arrSites, -1);
        // The listener is attached after the choices are set, so each selection change goes
        // through ddChangeSite.
        ddSite.setEventListener((view, value, text) -> ddChangeSite(value));

        ddSite.setSelection(curr_site_id);
        // buildMenu must run before the adapter is attached, since getItemCount and
        // onBindViewHolder read arrMenu.
        buildMenu();
        QueryAdapter queryAdapter = new QueryAdapter();
        // build Query table
        CommonFunctions.decorateTable(getContext(), 0, tableQueries, queryAdapter);
    }

    /**
     * Returns true after dismissing the dialog and showing the message when the response carries
     * error text; each caller then returns, so the chain stops there.
     */
    private boolean processError(JSONObject obj) {
        String errorMsg = General.getErrorFromObject(obj);
        if (!errorMsg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_action_item), errorMsg);
            return true;
        }
        return false;
    }

    /**
     * Shows one card_subjects row per arrMenu entry, with its option text as the title and its
     * detail text below.
     */
    private class QueryAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {
            try {
                JSONObject data = arrMenu.getJSONObject(position);
                String menu_option_txt = General.getStringFromObject(data, "menu_option_txt");
                String menu_detail_txt = General.getStringFromObject(data, "menu_detail_txt");
                holder.lblTitle.setText(menu_option_txt);
                holder.lblDetail.setText(menu_detail_txt);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.btnStatus.setVisibility(View.GONE);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                // The row id is set to the adapter position so the click listener can read the
                // position back from the view.
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    int i = v.getId();
                    row_index = i;
                    // Rebinds every row so that only the tapped row gets hl_color on the next
                    // bind.
                    notifyDataSetChanged();
                    try {
                        JSONObject menuData = arrMenu.getJSONObject(i);
                        int menu_option = General.getIntFromObject(menuData, "menu_option");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Info", info);
                        // aaType carries menu_option: 1 to 4 for the fixed rows, or a level's
                        // wf_status for review-level rows.
                        bundle.putInt("aaType", menu_option);
                        AAReportFragment aaReport = new AAReportFragment();
                        aaReport.setArguments(bundle);
                        // The site list and current site id are handed over directly rather than
                        // through the bundle.
                        aaReport.setSite_list(site_list);
                        aaReport.setCurr_site_id(curr_site_id);
                        ((HomeActivity) requireActivity()).goToFragment(aaReport);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });
                // Set on every bind so that a recycled view does not keep the highlight of another
                // position.
                holder.row.setBackgroundColor(ContextCompat.getColor(requireContext(), row_index == position ? R.color.hl_color : R.color.card_color));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero until buildMenu has run, so the table stays empty before the chain completes.
            return arrMenu != null ? arrMenu.length() : 0;
        }
    }

    /**
     * Posts {"curr_site_id": site_id} and, only when the request succeeds and the reply has a
     * "success" key, reruns loadSystem, which refetches every list and rebuilds the dropdown and
     * menu; any other outcome is ignored.
     */
    private void ddChangeSite(int site_id) {
        // post site_id here
        try {
            JSONObject obj = new JSONObject();
            obj.put("curr_site_id", site_id);
            String change_site_url = info.wsURL.concat("/actionitem/1");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(change_site_url, obj, (object, success) -> {
                if (success && object.has("success")) {
                    loadSystem();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Starts from an empty arrMenu each time, so a reload replaces the old rows instead of
     * appending to them.
     */
    private void buildMenu() throws JSONException {
        arrMenu = new JSONArray();
        JSONObject data;
        // With rc_right, four fixed rows are added whose titles carry a count, e.g. "label (3)"
        // when reason_records holds three entries.
        if (rc_right) {
            data = new JSONObject();
            data.put("menu_option_txt", String.format("%s (%s)", getString(R.string.data_changes_with_out_reason), reason_records.length()));
            data.put("menu_detail_txt", getString(R.string.provide_reason_for_data_changes));
            data.put("menu_option", 1);
            arrMenu.put(data);

            data = new JSONObject();
            data.put("menu_option_txt", String.format("%s (%s)", getString(R.string.missing_scheduled_visits), missed_visits.length()));
            data.put("menu_detail_txt", getString(R.string.missing_scheduled_visits));
            data.put("menu_option", 2);
            arrMenu.put(data);

            data = new JSONObject();
            data.put("menu_option_txt", String.format("%s (%s)", getString(R.string.saved_draft_records), draft_records.length()));
            data.put("menu_detail_txt", getString(R.string.records_saved_as_draft));
            data.put("menu_option", 3);
            arrMenu.put(data);

            data = new JSONObject();
            data.put("menu_option_txt", String.format("%s (%s)", getString(R.string.open_query), open_queries.length()));
            data.put("menu_detail_txt", getString(R.string.view_one_open_query));
            data.put("menu_option", 4);
            arrMenu.put(data);
        }

        // Review-level rows are added only after returnReportArray has produced at least one
        // review list.
        if (review_level_rpt != null) {
            int cnt = 0;
            if (review_level_rpt.length() > 0) {
                // A cursor cnt walks review_level_rpt only for visible levels, so the k-th visible
                // configured level takes the k-th review list; with levels A (wf_role_1 5) and B
                // (wf_role_1 7), role 7 and review_right 0, only B is shown and takes list 0.
                for (int i = 0; i < review_levels.length(); i++) {
                    data = review_levels.getJSONObject(i);
                    int wf_role_1 = General.getIntFromObject(data, "wf_role_1");
                    if (review_right == 1 || wf_role_1 == user_role_id) {
                        JSONArray arr1 = review_level_rpt.getJSONArray(cnt++);
                        String wf_name = General.getStringFromObject(data, "wf_name");
                        String wf_desc = General.getStringFromObject(data, "wf_desc");
                        int wf_status = General.getIntFromObject(data, "wf_status");
                        // Appends the record count with no space, e.g. "Level(2)", unlike the
                        // fixed rows.
                        wf_name = wf_name.concat("(").concat(String.valueOf(arr1.length())).concat(")");
                        JSONObject obj = new JSONObject();
                        obj.put("menu_option_txt", wf_name);
                        obj.put("menu_detail_txt", wf_desc);
                        obj.put("menu_option", wf_status);
                        arrMenu.put(obj);
                    }
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Pops the parent fragment manager's back stack, removing this screen.
        getParentFragmentManager().popBackStack();
    }
}
