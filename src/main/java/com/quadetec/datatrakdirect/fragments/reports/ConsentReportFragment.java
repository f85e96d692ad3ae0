/*
 * Shows a six-column consent report loaded with a GET of /report/17. onCreateView binds the views,
 * builds the header with setSize and calls loadReport. processReport stores consent_list and
 * attaches a TableAdapter that reads from it. Tick state is kept as a "checked" key on the JSON
 * records themselves: the row boxes and setAll write it, and revokeTapped reads it. revokeTapped
 * collects the ticked sub_ids and asks RevokeReasonFragment for a reason; bulkRevoke then posts to
 * the same URL and reloads.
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
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.fragments.reports.supportinglayouts.RevokeReasonFragment;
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
 * Consent report: one row per subject with its site, consent status and the date of the consent
 * or its revocation. Consented subjects can be ticked and their consent revoked in one go, with a
 * reason asked for by RevokeReasonFragment.
 */
public class ConsentReportFragment extends Fragment implements IOnBackPressed {
    /**
     * Tag used for the error log lines.
     */
    private static final String TAG = "ConsentReport";

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.ll_header) LinearLayout llHeader;
    @BindView(R.id.tableConsent) RecyclerView tableConsent;
    @BindView(R.id.cbSelectAll) SvCheckBox cbSelectAll;
    @BindView(R.id.lblRevoke) TextView lblRevoke;

    private Info info;
    private AlertDialog activityIndicator;
    /**
     * Report rows from the last successful load; each row also carries its "checked" flag, so a
     * selection lasts until the next reload replaces the array.
     */
    private JSONArray consent_list;
    /**
     * A new adapter is created on each successful load.
     */
    private TableAdapter tableAdapter;
    /**
     * Pixel width shared by all six header labels and body cells so the columns line up; setSize
     * recomputes it.
     */
    private int colWidth;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consent_report, container, false);
        ButterKnife.bind(this, view);
        // Without arguments nothing is set up or loaded, so the bound views stay empty.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            navTitle.setText(getString(R.string.consent_report));
            btnBack.setVisibility(View.VISIBLE);
            lblRevoke.setText(getString(R.string.bulk_revoke_consent));
            General.makeBuilderButton(lblRevoke, info.segColor);
            // Select all ticks only the rows that can be revoked.
            cbSelectAll.setCallBack(box -> setAll(box.isChecked()));
            // The header is built first so colWidth is set before any row is bound.
            setSize();
            loadReport();
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        setSize();
        if (tableAdapter != null) tableAdapter.notifyDataSetChanged();
        super.onConfigurationChanged(newConfig);
    }

    private void setSize() {
        int screenWidth = Utilities.getScreenWidth(requireActivity());
        // On a phone the table is 1.5 times the screen width, wider than the screen: 1080 px gives
        // 1620 / 6 = 270 px per column, while a 1080 px tablet gets 180.
        int width = (!Utilities.isTablet(getContext())) ? (int) (screenWidth * 1.50) : screenWidth;
        colWidth = width / 6;
        // Old labels are removed so repeated calls do not stack extra columns.
        llHeader.removeAllViews();
        Common.makeLabel(llHeader, getString(R.string.site), colWidth);
        Common.makeLabel(llHeader, getString(R.string.subject), colWidth);
        Common.makeLabel(llHeader, getString(R.string.status), colWidth);
        Common.makeLabel(llHeader, getString(R.string.date), colWidth);
        Common.makeLabel(llHeader, getString(R.string.reason), colWidth);
        Common.makeLabel(llHeader, getString(R.string.select), colWidth);
    }

    /**
     * On success the reply goes to processReport; on a failed request only the dialog is
     * dismissed.
     */
    private void loadReport() {
        activityIndicator.show();
        String url = info.wsURL.concat("/report/17");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            activityIndicator.dismiss();
            if (success) processReport(response);
        });
    }

    /**
     * A service error is shown and the previous table is kept; otherwise consent_list is replaced
     * and a new adapter is attached.
     */
    private void processReport(JSONObject response) {
        String error = General.getErrorFromObject(response);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_running_report), error);
            return;
        }
        consent_list = General.getJsonArrayFormObject(response, "consent_list");
        // Freshly loaded records have no "checked" keys, so the select-all box is cleared to
        // match.
        cbSelectAll.setChecked(false);
        tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableConsent, tableAdapter);
    }

    /**
     * Writes the flag onto every consented record and then rebinds, so the visible boxes show the
     * change; records that are not consented are left alone.
     */
    private void setAll(boolean checked) {
        try {
            for (int i = 0; i < consent_list.length(); i++) {
                JSONObject rec = consent_list.getJSONObject(i);
                if (General.getBooleanFromObject(rec, "sub_consent")) {
                    rec.put("checked", checked);
                }
            }
            if (tableAdapter != null) tableAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @OnClick(R.id.lblRevoke)
    void revokeTapped() {
        // Collects the sub_id of every record whose checked flag is true; if none are ticked, it
        // shows an alert and stops.
        JSONArray sub_list = new JSONArray();
        try {
            // The null test covers a tap that comes before the first load finishes.
            for (int i = 0; consent_list != null && i < consent_list.length(); i++) {
                JSONObject rec = consent_list.getJSONObject(i);
                if (General.getBooleanFromObject(rec, "checked")) {
                    sub_list.put(General.getIntFromObject(rec, "sub_id"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        if (sub_list.length() == 0) {
            Utilities.showAlert(getContext(), getString(R.string.no_records_selected), getString(R.string.not_selected_any_records));
            return;
        }
        // Without a "revoke" key the dialog reads as a bulk revoke.
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        RevokeReasonFragment revokeFragment = new RevokeReasonFragment();
        revokeFragment.setArguments(bundle);
        // The callback captures this sub_list, so the reason is sent with exactly the ids gathered
        // at this tap.
        revokeFragment.setCallBack(reason -> bulkRevoke(sub_list, reason));
        revokeFragment.show(getParentFragmentManager(), null);
    }

    /**
     * Posts the ids and the reason to the same /report/17 URL the GET uses; on success with no
     * error it reloads the report, which replaces consent_list and so clears all selections.
     */
    private void bulkRevoke(JSONArray sub_list, String reason) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("sub_list", sub_list);
            obj.put("reason", reason);
            activityIndicator.show();
            String url = info.wsURL.concat("/report/17");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, obj, (response, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    String error = General.getErrorFromObject(response);
                    if (!error.isEmpty()) {
                        // A service error is shown and no reload happens, so the ticked boxes stay
                        // ticked.
                        Utilities.showAlert(requireContext(), getString(R.string.failed), error);
                        return;
                    }
                    loadReport();
                }
            });
        } catch (Exception e) {
            // Failures while building or sending the request are only logged.
            Log.e(TAG, e.toString());
        }
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Binds one row per consent_list entry into a row_query_report layout, building the cells in
     * code on every bind.
     */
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
                // Holders are reused, so cells left from a previously bound row are cleared first.
                holder.layoutRow.removeAllViews();
                JSONObject rec = consent_list.getJSONObject(position);
                boolean consented = General.getBooleanFromObject(rec, "sub_consent");
                boolean revoked = General.getBooleanFromObject(rec, "sub_revoked");
                // Consented takes priority over revoked: a record flagged as both shows as
                // consented, and one flagged as neither shows as not consented.
                String status = getString(consented ? R.string.consented : revoked ? R.string.consent_revoked : R.string.not_consented);
                // Revoked records show the revoke date; all others show the consent date.
                String date = General.getStringFromObject(rec, revoked ? "revoke_date_txt" : "consent_date_txt");

                Common.makeLabel(holder.layoutRow, General.getStringFromObject(rec, "site_name"), Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, General.getStringFromObject(rec, "sub_profile_id"), Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, status, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, date, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, General.getStringFromObject(rec, "revoke_reason"), Gravity.START, colWidth);

                // Only a current consent can be revoked, so only those rows get a box.
                LinearLayout cell = new LinearLayout(getContext());
                cell.setGravity(Gravity.CENTER);
                if (consented) {
                    SvCheckBox cb = new SvCheckBox(getContext());
                    cb.setChecked(General.getBooleanFromObject(rec, "checked"));
                    // The box writes straight into the record, which is the flag that setAll and
                    // revokeTapped use.
                    cb.setCallBack(box -> {
                        try {
                            rec.put("checked", box.isChecked());
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    });
                    cell.addView(cb);
                }
                // The cell is added even when it is empty so the select column keeps its width and
                // the rows stay aligned.
                holder.layoutRow.addView(cell, new LinearLayout.LayoutParams(colWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

                // Even rows use bg_color and odd rows card_color.
                int colorID = (position % 2 == 0) ? R.color.bg_color : R.color.card_color;
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), colorID));
                holder.layoutRow.setPadding(0, Utilities.dpToPx(5), 0, Utilities.dpToPx(5));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero until the first load has set consent_list.
            return consent_list != null ? consent_list.length() : 0;
        }
    }
}
