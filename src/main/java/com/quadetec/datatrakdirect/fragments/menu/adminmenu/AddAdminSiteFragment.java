/*
 * Shows the study list returned by the service in a table and lets the user pick one; a tap posts
 * that study's st_id and then reloads the list. onCreateView binds the views and calls configure,
 * which reads the Info argument, builds the progress dialog and starts loadForm. The GET response
 * goes to processStudies, which stores study_list and attaches a TableAdapter. The adapter reads
 * the shared studyList by position. The progress dialog is shown before each request and dismissed
 * when its response arrives.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAdminSiteFragment extends Fragment {

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;

    /**
     * Supplies wsURL for every request and is handed to each APIHelper; it stays null when the
     * fragment has no "Info" argument.
     */
    private Info info;
    /**
     * Holds the study_list array from the last successful load; until then it is null, which makes
     * the adapter report zero rows.
     */
    private JSONArray studyList;
    private AlertDialog activityIndicator;
    private RecyclerView tableView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_admin_site, container, false);
        ButterKnife.bind(this, view);
        // tableView has no @BindView, so it is looked up by hand here; it must be set before the
        // asynchronous response reaches processStudies.
        tableView = view.findViewById(R.id.tableView);
        configure();
        return view;
    }

    private void configure() {
        // Any exception here is logged by the catch below instead of failing view creation,
        // including the NullPointerException that loadForm raises when info is null.
        try {
            if (getArguments() != null) {
                info = getArguments().getParcelable("Info");
            }
            activityIndicator = Utilities.progressDialog(requireContext());
            btnBack.setVisibility(View.VISIBLE);
            navTitle.setText(getString(R.string.add_admin_site));
            loadForm();
        } catch (Exception ignored) {
            Log.e("AppNoteConfig", ignored.toString());
        }
    }

    private void loadForm() {
        activityIndicator.show();
        // The path suffix is appended to the service base URL; the success path expects the
        // response to carry a study_list array.
        String wsUrl = info.wsURL.concat("/study/13");
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(wsUrl, (object, result) -> {
            if (result) {
                processStudies(object);
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processStudies(JSONObject object) {
        activityIndicator.dismiss();
        // A non-empty service error shows an alert and returns early, leaving studyList and the
        // table as they were.
        String wsError = General.getErrorFromObject(object);
        if (!wsError.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_admin_sites), wsError);
            return;
        }
        studyList = General.getJsonArrayFormObject(object, "study_list");
        // A fresh adapter is attached on every load, so after the reload that a row tap triggers
        // the table shows the new studyList.
        CommonFunctions.decorateTable(requireContext(), 0, tableView, new TableAdapter());
    }

    /* ******************** TABLE ADAPTER ******************** */
    private class TableAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int i) {
            try {
                configureRow(holder);
                JSONObject object = studyList.getJSONObject(i);
                String studyName = General.getStringFromObject(object, "st_name");
                String hostName = General.getStringFromObject(object, "host_name");

                holder.lblTitle.setText(studyName);
                holder.lblDetail.setText(hostName);
                // The row's view id carries its position so the click listener can find its item;
                // rebinding a recycled row overwrites it with the new position.
                holder.row.setId(i);

                holder.row.setOnClickListener(v -> {
                    try {
                        // Reads st_id as a string from the tapped study and sends it as the only
                        // request parameter.
                        JSONObject object1 = studyList.getJSONObject(v.getId());
                        JSONObject params = new JSONObject();
                        params.put("st_id", General.getStringFromObject(object1, "st_id"));

                        String wsUrl = info.wsURL.concat("/study/18");
                        activityIndicator.show();
                        APIHelper api = new APIHelper(getContext(), info);
                        // A service error is shown and the list is left as is. Otherwise the list is
                        // fetched again.
                        api.jsonObjectPostRequest(wsUrl, params, (object2, result1) -> {
                            activityIndicator.dismiss();
                            // A failed request only closes the indicator; no alert is shown.
                            if (result1) {
                                String wsError = General.getErrorFromObject(object2);
                                if (!wsError.isEmpty()) {
                                    Utilities.showWsError(requireContext(), getString(R.string.error_setting_admin_sites), wsError);
                                }
                                else {
                                    loadForm();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        Log.e("TAG_note", ex.toString());
                    }
                });
            } catch (Exception ignored) {
                Log.e("TAG_note", ignored.toString());
            }
        }

        /**
         * Resets every styled property on each bind, so a recycled card shows only its title and
         * detail at 15sp, with all three buttons hidden.
         */
        private void configureRow(SubjectsViewHolder holder) {
            holder.btnPDF.setVisibility(View.GONE);
            holder.btnDisclosure.setVisibility(View.GONE);
            holder.btnStatus.setVisibility(View.GONE);
            holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            holder.lblTitle.setTextSize(15f);
            holder.lblDetail.setTextSize(15f);
            holder.lblDetail.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until the first load has stored studyList.
            return (studyList != null)? studyList.length() : 0;
        }
    }
}
