/*
 * Shows one subject's progress, visit by visit, as a four-column table filled from the web
 * service. onCreateView reads the Info argument. In report mode it first fetches the subject list
 * to fill the picker and choose a subject, then fetches that subject's progress. In embedded mode
 * it goes straight to the progress request for the preset currSub. One progress dialog spans the
 * chained requests and is normally closed by the progress callback. The inner adapter reads the
 * parsed progress_list and the shared colWidth on every bind, and setSize runs before any request,
 * so header and cells share one column width.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Participant progress: one row per scheduled visit of a subject with its date, the forms done out
 * of the forms due and its status. As a report it lets staff pick the subject; embedded in the
 * participant's home (bPartView) it shows only the given subject, without title bar or picker.
 */
public class PartProgFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "PartProg";

    @BindView(R.id.rlHeader) RelativeLayout rlHeader;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.llSubject) LinearLayout llSubject;
    @BindView(R.id.ddSubject) CustomDD ddSubject;
    @BindView(R.id.ll_header) LinearLayout llHeader;
    @BindView(R.id.tableProgress) RecyclerView tableProgress;

    /**
     * Set before the view is created: true shows only currSub's progress.
     */
    public boolean bPartView;
    /**
     * Subject id placed in the progress URL; -1 until the host sets it or processSubjects chooses
     * one.
     */
    public int currSub = -1;

    private Info info;
    private AlertDialog activityIndicator;
    private JSONArray progress_list;
    private TableAdapter tableAdapter;
    /**
     * Pixel width of each of the four columns, used by the header labels and by every row cell.
     */
    private int colWidth;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_part_prog, container, false);
        ButterKnife.bind(this, view);
        // Without arguments nothing is loaded and the table stays empty; Info supplies the service
        // URL for every request.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            navTitle.setText(getString(R.string.part_prog));
            btnBack.setVisibility(View.VISIBLE);
            rlHeader.setVisibility(bPartView ? View.GONE : View.VISIBLE);
            llSubject.setVisibility(bPartView ? View.GONE : View.VISIBLE);
            // Runs before any request, so colWidth is set and the header exists before the adapter
            // binds rows.
            setSize();
            if (bPartView) {
                loadProgress();
            } else {
                loadSubjects();
            }
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The screen width changes on rotation, so the header is rebuilt and existing rows are
        // rebound with the new colWidth; each bind clears its row first, so labels do not pile up.
        setSize();
        if (tableAdapter != null) tableAdapter.notifyDataSetChanged();
        super.onConfigurationChanged(newConfig);
    }

    private void setSize() {
        // Embedded, the fragment sits in a frame as wide as the screen; four columns share it.
        colWidth = Utilities.getScreenWidth(requireActivity()) / 4;
        // Cleared first because setSize runs again on every configuration change; on a
        // 1080-pixel-wide screen each column gets 270 pixels.
        llHeader.removeAllViews();
        Common.makeLabel(llHeader, getString(R.string.visit), colWidth);
        Common.makeLabel(llHeader, getString(R.string.date), colWidth);
        Common.makeLabel(llHeader, getString(R.string.completed), colWidth);
        Common.makeLabel(llHeader, getString(R.string.status), colWidth);
    }

    /**
     * Report mode: the subjects of the user's active sites fill the picker, and the server's
     * current subject (or the first one) is shown.
     */
    private void loadSubjects() {
        // The dialog stays up through processSubjects into loadProgress, which shows it only when
        // it is not already showing.
        activityIndicator.show();
        String url = info.wsURL.concat("/site/2");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            if (success) {
                processSubjects(response);
            } else {
                // A failed request only closes the dialog: the picker stays empty and no progress
                // is requested.
                activityIndicator.dismiss();
            }
        });
    }

    private void processSubjects(JSONObject response) {
        String error = General.getErrorFromObject(response);
        if (!error.isEmpty()) {
            // Dismissed here because returning skips loadProgress, whose callback would otherwise
            // close it.
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_loading_site), error);
            return;
        }
        try {
            JSONArray sites = General.getJsonArrayFormObject(response, "site_list");
            JSONArray subjects = General.getJsonArrayFormObject(response, "subject_list");
            JSONArray choices = new JSONArray();
            int first = -1;
            boolean bFound = false;
            int curr = General.getIntFromObject(response, "curr_sub_id");
            // Only subjects whose site is found in site_list and flagged site_active become
            // choices. Example: subjects 7 (inactive site), 9 and 12 with curr_sub_id 12 give
            // choices 9 and 12 and select 12. With curr_sub_id 7 the server's subject is skipped,
            // and 9, the first active one, is selected.
            for (int i = 0; i < subjects.length(); i++) {
                JSONObject sub = subjects.getJSONObject(i);
                JSONObject site = General.findDictKeyNumber(sites, "site_id", General.getIntFromObject(sub, "site_id"));
                if (site == null || !General.getBooleanFromObject(site, "site_active")) continue;
                int subID = General.getIntFromObject(sub, "sub_id");
                if (first == -1) first = subID;
                if (subID == curr) bFound = true;
                choices.put(General.makeChoice(General.getStringFromObject(sub, "sub_profile_id"), subID, true));
            }
            // With no active subject, first stays -1 and so does currSub.
            currSub = bFound ? curr : first;
            ddSubject.setFieldValue(choices, currSub);
            // Each pick replaces currSub and reloads the table; the dialog is shown here because
            // no other request is running at that moment.
            ddSubject.setEventListener((view, id, text) -> {
                currSub = id;
                activityIndicator.show();
                loadProgress();
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // Sits after the try block, so progress is requested even when parsing threw, using
        // whatever currSub then holds.
        loadProgress();
    }

    private void loadProgress() {
        if (!activityIndicator.isShowing()) activityIndicator.show();
        // For subject 12 the request goes to the service URL followed by /report/18/12.
        String url = String.format("%s/report/18/%s", info.wsURL, currSub);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            // Closed before success is checked, so a failed request also ends the dialog.
            activityIndicator.dismiss();
            if (success) processProgress(response);
        });
    }

    private void processProgress(JSONObject response) {
        String error = General.getErrorFromObject(response);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_accessing_subject), error);
            return;
        }
        progress_list = General.getJsonArrayFormObject(response, "progress_list");
        // A fresh adapter on each load, so changing the subject replaces the whole table.
        tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableProgress, tableAdapter);
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
            try {
                // View holders are reused, so the previous labels are removed before the four new
                // ones are added.
                holder.layoutRow.removeAllViews();
                JSONObject rec = progress_list.getJSONObject(position);
                // Example: forms_done 3 and forms_total 5 appear as "3 / 5".
                String done = String.format("%s / %s", General.getIntFromObject(rec, "forms_done"),
                        General.getIntFromObject(rec, "forms_total"));
                Common.makeLabel(holder.layoutRow, General.getStringFromObject(rec, "int_name"), Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, General.getStringFromObject(rec, "int_date_txt"), Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, done, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, General.getStringFromObject(rec, "status_txt"), Gravity.START, colWidth);
                // Rows alternate colour: even positions use bg_color, odd ones card_color.
                int colorID = (position % 2 == 0) ? R.color.bg_color : R.color.card_color;
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), colorID));
                holder.layoutRow.setPadding(0, Utilities.dpToPx(5), 0, Utilities.dpToPx(5));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first progress response has been parsed.
            return progress_list != null ? progress_list.length() : 0;
        }
    }
}
