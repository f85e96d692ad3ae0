/*
 * Shows a list of adjudication records fetched from the web service and lets the user filter it or
 * open a record's form. onCreateView binds the views, reads the Info argument and calls loadForm,
 * which GETs the list and the saved filter. processGetForm then fills the dropdown and attaches a
 * new SubjectAdapter over adj_list. Changing the dropdown POSTs the new filter and, on a non-null
 * reply, calls loadForm again, so the list is always refetched from the server rather than
 * filtered locally. Tapping a row builds a Bundle of record IDs and opens FormRenderFragment
 * through HomeActivity.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.graphics.Color;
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
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdjReportFragment  extends Fragment implements IOnBackPressed {

    private static final String TAG = "AajReport";
    @BindView(R.id.navTitle) TextView navTitile;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.ddRecordType) CustomDD ddRecordType;
    @BindView(R.id.lblRecordType) TextView lblRecordType;
    @BindView(R.id.ll_content) LinearLayout ll_content;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.table) RecyclerView table;

    // -------------------------------- variables ------------------------------
    private Info info;
    /**
     * Record array from the latest GET response. It stays null until the first successful load;
     * getItemCount treats null as an empty table, and row clicks index into it by position.
     */
    private JSONArray adj_list;
    /**
     * Progress dialog shown before each request and dismissed on every response path. It is
     * created only when arguments are present.
     */
    private AlertDialog activityIndicator;

    // -------------------------------- initiations ------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_adj_report, container, false);
        // Binding must happen before loadForm, because setColors and the adapter setup touch the
        // bound views.
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            // Info supplies the base URL, user ID and background colour used here, and it is
            // handed on unchanged to FormRenderFragment.
            this.info = getArguments().getParcelable("Info");
            this.activityIndicator = Utilities.progressDialog(this.getContext());
        }

        // Runs every time the view is created, so coming back to this fragment refetches the list.
        loadForm();
        return view;
    }
    // ----------------------- set color initiations ------------------------------
    private void setColors() {

        navTitile.setText(getString(R.string.adjudication_items));
        btnBack.setVisibility(View.VISIBLE);
        ll_content.setBackgroundColor(info.bgColor);
        lblRecordType.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
    }

    // ----------------------- load form initiations ------------------------------
    private void loadForm() {

        setColors();

        // With wsURL "base" and userID 42 the request goes to "base/adjudicate/6/42".
        String wsURL = String.format("%s/adjudicate/6/%s", this.info.wsURL, this.info.userID);

        this.activityIndicator.show();

        new APIHelper(requireContext(), this.info).jsonObjectGetRequest(wsURL, (response, status) -> {
            if (status) {
                try {
                    // A JSONException here, such as a missing "adj_rec_list", is only logged, so
                    // the table keeps its previous contents.
                    processGetForm(response);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString());
                }
            } else {
                // On failure only the dialog is cleared; the dropdown and table stay as they were.
                this.activityIndicator.dismiss();
            }
        });
    }
    private void processGetForm(JSONObject result) throws JSONException {

        // Dismissing first means the early return on a service error still leaves no dialog on
        // screen.
        this.activityIndicator.dismiss();

        // A non-empty error string means the server reported a failure; the user sees it and
        // nothing is rebound.
        String wsError = General.getErrorFromObject(result);
        if (!wsError.isEmpty()) {
            Utilities.showWsError(this.requireContext(), getString(R.string.error_retrieving_adjudication_items), wsError);
            return;
        }

        this.adj_list = result.getJSONArray("adj_rec_list");
        // The filter saved on the server, used to preselect the dropdown.
        int adjFilterType = General.getIntFromObject(result, "adj_filter_type");

        JSONArray choices = new JSONArray();
        // The first entry has an empty label and value -1. Values 0, 1 and 2 are the filters that
        // ddRecordChanged posts back.
        choices.put(General.makeChoice("", -1, false));
        choices.put(General.makeChoice(getString(R.string.all_records), 0, true));
        choices.put(General.makeChoice(getString(R.string.records_not_adjudicated), 1, true));
        choices.put(General.makeChoice(getString(R.string.completed_records), 2, true));

        this.ddRecordType.setFieldValue(choices, adjFilterType);
        // The listener is re-set on every load; any change triggers the save-and-reload round
        // trip.
        this.ddRecordType.setEventListener((view, id, text) -> {
            ddRecordChanged();
        });

        // A fresh adapter is attached on every load, and it reads adj_list directly, so it always
        // shows the latest array.
        SubjectAdapter adapter = new SubjectAdapter();
        CommonFunctions.decorateTable(getContext(), 1, this.table, adapter);

    }
    private void ddRecordChanged() {
        try {
            JSONObject params = new JSONObject();
            // Posts the dropdown's current value; for example, choosing completed records sends 2.
            params.put("adj_filter_type", this.ddRecordType.getCurrentValue());

            String wsURL = this.info.wsURL.concat("/adjudicate/2");
            this.activityIndicator.show();

            // On success processSaveFilter reloads the list. On failure the dialog is dismissed
            // and the list is unchanged.
            new APIHelper(this.requireContext(), this.info).jsonObjectPostRequest(wsURL, params, (response, status) -> {
                this.activityIndicator.dismiss();
                if (status) {
                    processSaveFilter(response);
                }
            });
        } catch (Exception ex) {
            // Catches JSONException from params.put as well as any other error raised while
            // starting the request.
            Log.e(TAG, ex.toString());
        }
    }
    private void processSaveFilter(JSONObject result) {
        if (result != null) {
            // The reload's GET returns the list filtered by the saved type, together with that
            // type for the dropdown.
            loadForm();
        }
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {
        // Removes this fragment from the parent's back stack.
        this.getParentFragmentManager().popBackStack();
    }
    @Override
    public boolean onBackPressed() {
        return false;
    }

    // ----------------------- subject adapter initiations ------------------------------
    private class SubjectAdapter extends RecyclerView.Adapter<SubjectViewHolder> {
        @NonNull
        @Override
        public SubjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reuses the site row layout; onBindViewHolder hides the two labels this screen
            // doesn't need.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sites, parent, false);
            return new SubjectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectViewHolder holder, int position) {
            try {
                // Throws if position is beyond adj_list; the exception is logged and the row is
                // left unbound.
                JSONObject adj_rec = adj_list.getJSONObject(position);

                String formName = General.getStringFromObject(adj_rec, "form_name");
                String siteName = General.getStringFromObject(adj_rec, "site_name");
                String trans_date = General.getStringFromObject(adj_rec, "trans_date_txt");
                String subjectID = General.getStringFromObject(adj_rec, "sub_profile_id");

                int adj_trans_id = General.getIntFromObject(adj_rec, "adj_trans_id");

                // lblDate shows "site: subject" and lblSubjectId shows "form: date". For example,
                // "Site A: 1001" and "Visit 1: <trans_date_txt>".
                String siteAndSubject = String.format("%s: %s", siteName, subjectID);
                String formAndDate = String.format("%s: %s", formName, trans_date);

                holder.lblDate.setText(siteAndSubject);
                holder.lblDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDate.setTextSize(14);
                holder.lblSubjectId.setTextSize(12);
                holder.lblSubjectId.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblSubjectId.setText(formAndDate);
                holder.lblSiteName.setVisibility(View.GONE);
                holder.lblCrfs.setVisibility(View.GONE);
                // A record with adj_trans_id > 0 gets the #f2fbf1 tint and the gk_small icon. With
                // 0 or less, for example 0, the row is transparent and shows redx.
                holder.layoutRow.setBackgroundColor(adj_trans_id > 0 ? Color.parseColor("#f2fbf1") : Color.TRANSPARENT);
                holder.imgSiteStatus.setBackground(ContextCompat.getDrawable(requireContext(), adj_trans_id > 0? R.drawable.gk_small : R.drawable.redx));
                // The row position is stored as the view's id so the click listener can read it
                // back. A tap on row 3 opens adj_list.getJSONObject(3).
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener((v)-> {
                    try {
                        moveToFormRender(adj_list.getJSONObject(v.getId()));
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                });

            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
        /**
         * Copies the record's IDs into the Bundle FormRenderFragment reads. prot_id is sent under
         * "verID", and formType and level are fixed at 3. The cast requires the host activity to
         * be HomeActivity.
         */
        private void moveToFormRender(JSONObject adjRecord) {
            int formID = General.getIntFromObject(adjRecord, "form_id");
            int transID = General.getIntFromObject(adjRecord, "trans_id");
            int intID = General.getIntFromObject(adjRecord, "int_id");
            int siteID = General.getIntFromObject(adjRecord, "site_id");
            int verID = General.getIntFromObject(adjRecord, "prot_id");
            int subID = General.getIntFromObject(adjRecord, "sub_id");
            int veeID = General.getIntFromObject(adjRecord, "vee_id");
            int fkID = General.getIntFromObject(adjRecord, "fk_id");

            Bundle args = new Bundle();
            args.putInt("intID", intID);
            args.putInt("siteID", siteID);
            args.putInt("formID", formID);
            args.putInt("fkID", fkID);
            args.putInt("transID", transID);
            args.putInt("verID", verID);
            args.putInt("subID", subID);
            args.putInt("formType", 3);
            args.putInt("veeID", veeID);
            args.putInt("level", 3);
            args.putParcelable("Info", info);

            FormRenderFragment fragment = new FormRenderFragment();
            fragment.setArguments(args);
            ((HomeActivity) requireActivity()).goToFragment(fragment);
        }
        @Override
        public int getItemCount() {
            // Returns 0 before the first successful load, so the table renders empty.
            return adj_list != null ? adj_list.length() : 0;
        }
    }
}
