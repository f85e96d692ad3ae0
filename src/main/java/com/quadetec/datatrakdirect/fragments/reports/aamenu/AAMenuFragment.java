/*
 * Builds the action-items menu from two chained web-service answers and routes each tapped row to
 * its screen. onCreateView styles the view and starts loadSystem. processRights keeps rc_right,
 * review_right and the user's role id, then requests the review levels. processReviewLevels keeps
 * review_levels, builds arrMenu and hands it to a MenuAdapter whose tap callback calls selectRow.
 * Row ids 1 to 4 open record lists and 5 opens the job status dialog. Ids from 100 upward map back
 * to a review level by index, and the HomeActivity host performs the navigation.
 */
package com.quadetec.datatrakdirect.fragments.reports.aamenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.adapters.MenuAdapter;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action items hub. It reads the user's action-item rights and the study's review levels, then
 * lists the four record lists (data changes, missed visits, drafts, open queries), one row per
 * review level the user may see, and the background job status.
 */
public class AAMenuFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "AAMenuFragment";

    @BindView(R.id.tableMenu) RecyclerView tableMenu;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.ll_parent) LinearLayout ll_parent;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;

    private Info info;
    private AlertDialog activityIndicator;
    /**
     * review_levels is kept after the menu is built because selectRow looks levels up by index.
     */
    private JSONArray review_levels, arrMenu;
    /**
     * From /actionitem/1: rc_right gates the record lists, review_right 1 shows every review
     * level, and user_role_id is matched against each level's wf_role_1.
     */
    private int user_role_id, review_right;
    private boolean rc_right;
    /**
     * Index of the last tapped row, -1 until a row is tapped.
     */
    private int row_index = -1;

    public AAMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_items, container, false);
        ButterKnife.bind(this, view);

        navTitle.setText(getString(R.string.action_items));
        btnBack.setVisibility(View.VISIBLE);
        ll_table.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        ll_parent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        // Without arguments no request is made and the menu stays empty.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadSystem();
        }
        return view;
    }

    /**
     * Two requests in a chain: the action-item rights, then the review levels. The menu is built
     * only after both have answered without an error.
     */
    private void loadSystem() {
        // The dialog spans both requests and is closed in the review-level callback or on an
        // earlier failure.
        activityIndicator.show();
        String url = info.wsURL.concat("/actionitem/1");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            if (success) {
                processRights(response);
            } else {
                // A failed first request only closes the dialog; no menu is built.
                activityIndicator.dismiss();
            }
        });
    }

    private void processRights(JSONObject response) {
        String error = General.getErrorFromObject(response);
        if (!error.isEmpty()) {
            // Dismissed here because returning skips the second request, whose callback would
            // otherwise close it.
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_action_item), error);
            return;
        }
        rc_right = General.getBooleanFromObject(response, "rc_right");
        review_right = General.getIntFromObject(response, "review_right");
        // The role id is read from the nested user_role_info object.
        user_role_id = General.getIntFromObject(General.getJsonObjectFormObject(response, "user_role_info"), "role_id");

        String url = info.wsURL.concat("/reviewlevel/1");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response1, success1) -> {
            // Closed before success is checked, so a failed second request leaves the menu empty.
            activityIndicator.dismiss();
            if (success1) {
                processReviewLevels(response1);
            }
        });
    }

    private void processReviewLevels(JSONObject response) {
        String error = General.getErrorFromObject(response);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_review_levels), error);
            return;
        }
        review_levels = General.getJsonArrayFormObject(response, "review_level_config");
        // If a level cannot be read, the error is logged and the adapter still shows the rows
        // added before it.
        try {
            buildMenu();
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        // The callback opens the screen first and then records the tapped row; row_index is handed
        // to the adapter only when it is made, so later taps change just the field.
        MenuAdapter adapter = new MenuAdapter(getContext(), null, arrMenu, info, row_index, (row, menu_id) -> {
            selectRow(menu_id);
            this.row_index = row;
        });
        CommonFunctions.decorateTable(getContext(), 0, tableMenu, adapter);
    }

    /**
     * The four record lists need rc_right. Review levels follow, each shown when the user has
     * review_right 1 or holds the level's wf_role_1; a level's row value is 100 plus its index in
     * review_levels. The job status row comes last.
     */
    private void buildMenu() throws JSONException {
        arrMenu = new JSONArray();
        if (rc_right) {
            arrMenu.put(General.menu(getString(R.string.data_changes_with_out_reason), getString(R.string.provide_reason_for_data_changes), 1,
                    R.drawable.ic_redflag));
            arrMenu.put(General.menu(getString(R.string.missing_scheduled_visits), getString(R.string.missing_scheduled_visits), 2,
                    R.drawable.mv));
            arrMenu.put(General.menu(getString(R.string.saved_draft_records), getString(R.string.records_saved_as_draft), 3,
                    R.drawable.draft_new));
            arrMenu.put(General.menu(getString(R.string.open_query), getString(R.string.view_one_open_query), 4,
                    R.drawable.ic_open));
        }
        for (int i = 0; i < review_levels.length(); i++) {
            JSONObject level = review_levels.getJSONObject(i);
            int wf_role_1 = General.getIntFromObject(level, "wf_role_1");
            // Example: with review_right 0 and role 4, only levels whose wf_role_1 is 4 are
            // listed. A hidden level still uses up its index, so level 2 stays row 102 even when
            // levels 0 and 1 are hidden.
            if (review_right == 1 || wf_role_1 == user_role_id) {
                arrMenu.put(General.menu(General.getStringFromObject(level, "wf_name"), General.getStringFromObject(level, "wf_desc"),
                        100 + i, R.drawable.review1));
            }
        }
        // Added after every level whatever the rights, once the loop completes.
        arrMenu.put(General.menu(getString(R.string.job_status), getString(R.string.job_status_desc), 5, R.drawable.ic_grid));
    }

    private void selectRow(int menu_id) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        switch (menu_id) {
            case 1:
                moveToList(new DataChangesFragment(), bundle);
                break;
            case 2:
                moveToList(new MVVFragment(), bundle);
                break;
            case 3:
                moveToList(new DraftsFragment(), bundle);
                break;
            case 4:
                moveToList(new OpenQueriesFragment(), bundle);
                break;
            // Job status opens as a dialog over this menu instead of replacing it.
            case 5:
                JobStatusFragment jobStatus = new JobStatusFragment();
                jobStatus.setArguments(bundle);
                jobStatus.show(getParentFragmentManager(), null);
                break;
            default:
                // Any other id is a review level at index id minus 100, so 102 reads review_levels
                // index 2; an index out of range throws and is only logged.
                try {
                    // ReviewReportFragment reads these public fields while its view is created.
                    JSONObject level = review_levels.getJSONObject(menu_id - 100);
                    ReviewReportFragment review = new ReviewReportFragment();
                    review.wf_id = General.getIntFromObject(level, "wf_id");
                    review.review_name = General.getStringFromObject(level, "wf_name");
                    review.currReviewLevel = level;
                    moveToList(review, bundle);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
        }
    }

    private void moveToList(Fragment fragment, Bundle bundle) {
        // The target receives the shared Info bundle; the host must be HomeActivity, or the cast
        // throws.
        fragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
