/*
 * Fetches all studies and hosts in one GET and shows the studies in a table filtered by the host
 * chosen in a dropdown. loadForm hides the content and calls /study/15. processStudyList keeps
 * study_list, builds the dropdown from host_list and registers filterStudies as its listener.
 * filterStudies rebuilds filteredStudyList from studyList for the current dropdown value and gives
 * the table a new adapter over it, so the list is fetched once and each host change filters it
 * locally.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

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

/**
 * Admin report of the status of every study, by host. The host dropdown shows one host's studies,
 * or every host's with "All Hosts" (-1). Read-only.
 */
public class SSByHostFragment extends Fragment implements IOnBackPressed {
    private Info info;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblHost) TextView lblHost;
    @BindView(R.id.ddHost) CSpinner ddHost;
    @BindView(R.id.table) RecyclerView tableView;
    @BindView(R.id.rl_content) RelativeLayout rl_content;
    /**
     * studyList is the full server list. filteredStudyList holds the same JSONObjects for the
     * chosen host and is what the adapter reads.
     */
    private JSONArray studyList, filteredStudyList;
    private final String TAG = "SSByHostFrag";
    private AlertDialog activityIndicator;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_billing_manager, container, false);
        ButterKnife.bind(this, v);

        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        loadForm();

        return v;
    }

    private void setColors() {
        // The content stays hidden until processStudyList gets a list without errors; a failed or
        // refused request leaves it hidden.
        rl_content.setVisibility(View.GONE);
        navTitle.setText(getString(R.string.study_status_host));
        btnBack.setVisibility(View.VISIBLE);
        lblHost.setText(getString(R.string.host));
        rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
    }

    private void loadForm() {
        setColors();
        activityIndicator.show();
        String url = info.wsURL.concat("/study/15");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (responseObj, success) -> {
            activityIndicator.dismiss();
            if (success) {
                try {
                    processStudyList(responseObj);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processStudyList(JSONObject responseObj) throws JSONException {
        String message = General.getErrorFromObject(responseObj);
        if (!message.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_studies), message);
            return;
        }
        rl_content.setVisibility(View.VISIBLE);
        JSONArray hostList = General.getJsonArrayFormObject(responseObj, "host_list");
        studyList = General.getJsonArrayFormObject(responseObj, "study_list");

        // "All Hosts" comes first with -1, then each host with its host_id.
        JSONArray ddChoices = new JSONArray();
        // A choice's value is what getCurrentValue returns later, so -1 is the value filterStudies
        // treats as no filter.
        ddChoices.put(General.makeChoice(getString(R.string.all_hosts), -1, true));
        for (int u = 0; u < hostList.length(); u++) {
            JSONObject jo = hostList.getJSONObject(u);
            // Each host's value is its host_id, which filterStudies matches against each study's
            // host_id.
            ddChoices.put(General.makeChoice(General.getStringFromObject(jo, "host_name"),
                    General.getIntFromObject(jo, "host_id"), true));
        }
        ddHost.setFieldValue(ddChoices, -1);
        // The listener ignores its arguments and reads the choice back through getCurrentValue.
        ddHost.setEventListener((layout, position, value) -> filterStudies());
        // Called once directly so the table fills without waiting for a dropdown event.
        filterStudies();
    }

    /**
     * Keeps the studies of the chosen host; -1 keeps every study.
     */
    private void filterStudies() {
        try {
            int hostID = ddHost.getCurrentValue();
            // A fresh array on each call, so a new host choice starts from an empty list.
            filteredStudyList = new JSONArray();
            for (int u = 0; u < studyList.length(); u++) {
                JSONObject jo = studyList.getJSONObject(u);
                // For example, with host_ids 3 and 7 in the list, choosing 7 keeps only the
                // studies whose host_id is 7, while -1 keeps every study.
                if (hostID == -1 || hostID == General.getIntFromObject(jo, "host_id")) {
                    filteredStudyList.put(jo);
                }
            }
            // A new adapter per filter redraws the whole table from filteredStudyList.
            CommonFunctions.decorateTable(getContext(), 0, tableView, new StudyStatusAdapter());
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Reuses the subject card; each row shows one study with its status and its host.
     */
    private class StudyStatusAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {
            try {
                JSONObject obj = filteredStudyList.getJSONObject(position);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.btnStatus.setVisibility(View.GONE);
                // TextView.setTextSize(float) takes scaled pixels, so these sizes follow the
                // user's font scale.
                holder.lblTitle.setTextSize(15);
                holder.lblDetail.setTextSize(11);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                // e.g. "Demo Study - Active" above "Demo Research Host".
                holder.lblTitle.setText(String.format("%s - %s", General.getStringFromObject(obj, "st_name"),
                        General.getStringFromObject(obj, "study_status_txt")));
                holder.lblDetail.setText(General.getStringFromObject(obj, "host_name"));
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Null until the first filter runs, so the table starts empty.
            return filteredStudyList != null ? filteredStudyList.length() : 0;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
