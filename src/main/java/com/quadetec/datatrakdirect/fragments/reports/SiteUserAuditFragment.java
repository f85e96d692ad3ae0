/*
 * Shows one of three audit tables from the web service. The type read from the arguments selects
 * the title, header labels, row keys and export name. onCreateView reads Info and Type and calls
 * loadReport, which sizes the columns, rebuilds the header and requests the report. processReport
 * stores audit_list and installs a fresh adapter that reads it with the shared colWidth and KEYS.
 * The filter sheet calls loadReport again after it saves, and the export button passes a
 * type-specific document code and file name to the shared export helper.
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
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three audit reports that share the saved audit filter (AuditFilterFragment), chosen by the
 * "Type" argument: 1 site user audit, 2 subject record transaction audit, 3 subject record change
 * audit. Each shows its own columns; the filter button opens the filter sheet, and a saved filter
 * reloads the report.
 */
public class SiteUserAuditFragment extends Fragment {

    private static final String TAG = "SiteUserAudit";

    // widgets
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.btnInfo)
    ImageButton btnInfo;
    @BindView(R.id.tableAudit)
    RecyclerView tableAudit;
    @BindView(R.id.ll_header)
    LinearLayout llHeader;

    // variables
    private int colWidth;
    /**
     * Report type from the "Type" argument, 1 when the argument is absent.
     */
    private int type;

    // objects
    private Info info;
    private AlertDialog activityIndicator;
    private TableAdapter tableAdapter;
    /**
     * Rows of the last report; null until one arrives, so the table starts empty.
     */
    private JSONArray arrReport;

    /**
     * Row keys of each type, in column order. The header labels follow the same order.
     */
    private static final String[][] KEYS = {
            {"aud_date_txt", "site_name", "user_name", "role_name", "aud_txn_txt", "change_user"},
            {"aud_date_txt", "site_name", "sub_profile_id", "int_name", "form_name", "aud_txn_txt", "change_user"},
            {"change_date", "sub_profile_id", "form_name", "fld_label", "oldvalue", "newvalue", "reason", "change_user"}};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_site_user_audit, container, false);
        ButterKnife.bind(this, view);
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            type = getArguments().getInt("Type", 1);
            activityIndicator = Utilities.progressDialog(getContext());
            loadReport();
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Rows are rebound after resizing; each bind clears its row, so labels are replaced, not
        // added.
        setSize();
        if (tableAdapter != null) tableAdapter.notifyDataSetChanged();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Any type other than 2 or 3 gets the site user audit labels; the array length is the column
     * count that setSize divides the width by.
     */
    private int[] titles() {
        if (type == 2) {
            return new int[]{R.string.date, R.string.site, R.string.subject, R.string.visit, R.string.form,
                    R.string.transaction, R.string.user};
        } else if (type == 3) {
            return new int[]{R.string.date, R.string.subject, R.string.form, R.string.field, R.string.old_value,
                    R.string.new_value, R.string.reason, R.string.user};
        }
        return new int[]{R.string.date, R.string.site, R.string.user, R.string.role, R.string.transaction, R.string.user};
    }

    private void setSize() {
        // setSize runs on every load and every configuration change, so it also resets the title
        // and toolbar buttons each time.
        int title = type == 2 ? R.string.subject_record_TNX_audit : type == 3 ? R.string.subject_record_change_audit : R.string.site_user_audit;
        navTitle.setText(getString(title));
        btnBack.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        btnInfo.setBackgroundResource(R.drawable.ic_filter);
        int screenWidth = Utilities.getScreenWidth((requireActivity()));
        // Phones lay the table out 1.5 screens wide, as the other audit tables do.
        int width = (!Utilities.isTablet(getContext())) ? (int) (screenWidth * 1.50) : screenWidth;
        // Example: a 1080-pixel phone is laid out 1620 wide, so type 1's six columns get 270 each
        // and type 3's eight get 202 after integer division. A 1600-pixel tablet gives type 2's
        // seven columns 228 each.
        colWidth = width / titles().length;
        addHeader();
    }

    private void addHeader() {
        // Cleared because addHeader runs on every reload and rotation.
        llHeader.removeAllViews();
        for (int title : titles()) {
            Common.makeLabel(llHeader, getString(title), colWidth);
        }
    }

    // Fetch the audit report of this type from the web service. The server applies the saved filter.
    private void loadReport() {
        setSize();
        activityIndicator.show();
        // For type 3 the request goes to the service URL followed by /report/10/3.
        String URL = String.format("%s/report/10/%s", info.wsURL, type);
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(URL, (objReport, success) -> {
            // Closed before success is checked, so a failed request also ends the dialog.
            activityIndicator.dismiss();
            if (success) processReport(objReport);
        });
    }

    private void processReport(JSONObject objReport) {
        String error = General.getErrorFromObject(objReport);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_running_report), error);
            return;
        }
        arrReport = General.getJsonArrayFormObject(objReport, "audit_list");
        // A new adapter per load, so a reload after filtering replaces every row.
        tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableAudit, tableAdapter);
    }

    @OnClick(R.id.btnInfo)
    void filterTapped() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        AuditFilterFragment filter = new AuditFilterFragment();
        filter.setArguments(bundle);
        // A saved filter changes what the server returns, so the report is fetched again.
        filter.setCallback(this::loadReport);
        filter.show(getParentFragmentManager(), null);
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {
        getParentFragmentManager().popBackStack();
    }

    @OnClick(R.id.btnExport)
    public void exportTapped(View view) {
        // Example: user ID 42 and type 2 give the file 42_SubjectTXNAudit.xlsx and document code
        // -6; types other than 2 and 3 use SiteUserAudit and -1.
        String name = type == 2 ? "SubjectTXNAudit" : type == 3 ? "SubjectChangeAudit" : "SiteUserAudit";
        int docType = type == 2 ? -6 : type == 3 ? -5 : -1;
        String excelFileName = String.format("%s_%s.xlsx", info.userID, name);
        Bundle bundle = Common.exportBundle(info, docType, -1, excelFileName);
        Common.exportFile(requireActivity(), bundle, activityIndicator);
    }

    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @Override
        @NonNull
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
            try {
                holder.layoutRow.removeAllViews();
                JSONObject jsonObject = arrReport.getJSONObject(position);
                // The type is clamped to a KEYS row: 1 reads row 0, 2 reads row 1, 3 reads row 2,
                // and any value at or below 1 falls to row 0.
                for (String key : KEYS[Math.max(0, Math.min(type, 3) - 1)]) {
                    Common.makeLabel(holder.layoutRow, General.getStringFromObject(jsonObject, key), Gravity.START, colWidth);
                }
                // Rows alternate colour: even positions use bg_color, odd ones card_color.
                int colorID = (position % 2 == 0) ? R.color.bg_color : R.color.card_color;
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), colorID));
                holder.layoutRow.setPadding(0, Utilities.dpToPx(5), 0, Utilities.dpToPx(5));
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until a report has been parsed.
            return arrReport != null ? arrReport.length() : 0;
        }
    }
}
