/*
 * Fetches the role rights audit report from the web service and shows it as a six-column table
 * with a matching header row. Work starts in onCreateView only when arguments carry an Info, which
 * supplies the service URL and user id. setSize works out the column width and rebuilds the
 * header; it runs before the request and again on each configuration change, after which the
 * adapter rebinds rows at the new width. The response's rights_list array is stored and read by
 * the inner adapter, one JSON object per row. The export button builds a bundle from the same Info
 * and passes the file name to the shared export helper.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.content.Context;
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
import androidx.fragment.app.FragmentManager;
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

public class RoleRightsAuditFragment extends Fragment {

    // widgets
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.tableAudit)
    RecyclerView tableAudit;
    @BindView(R.id.ll_header)
    LinearLayout llHeader;

    // variables
    private int colWidth;

    // objects
    private Info info;
    private AlertDialog activityIndicator;
    private TableAdapter tableAdapter;
    /**
     * Null until a response without error arrives; the adapter reads it directly for both row
     * count and cell values.
     */
    private JSONArray arrReport;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_site_user_audit,
                container, false);
        ButterKnife.bind(this, view);
        // Without arguments no Info is read and no request is sent, so the header and table stay
        // empty.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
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
        navTitle.setText(getString(R.string.rights_audit));
        btnBack.setVisibility(View.VISIBLE);
        int screenWidth = Utilities.getScreenWidth((requireActivity()));
        // Phones get a table wider than the screen: a 1080 px screen gives 1620, so each column is
        // 270 px; on a tablet 1200 px gives 200 px columns.
        int width = (!Utilities.isTablet(getContext())) ? (int) (screenWidth * 1.50) : screenWidth;
        colWidth = width / 6;
        addHeader();
    }

    private void addHeader() {
        // setSize runs more than once, so the old labels are cleared first to avoid a duplicated
        // header.
        llHeader.removeAllViews();
        Common.makeLabel(llHeader, getString(R.string.date), colWidth);
        Common.makeLabel(llHeader, getString(R.string.app), colWidth);
        Common.makeLabel(llHeader, getString(R.string.role), colWidth);
        Common.makeLabel(llHeader, getString(R.string.right), colWidth);
        Common.makeLabel(llHeader, getString(R.string.transaction), colWidth);
        Common.makeLabel(llHeader, getString(R.string.user), colWidth);
    }

    // Fetch role rights audit report from web service
    private void loadReport() {
        // The header is built before the request, so it shows while the report loads.
        setSize();
        activityIndicator.show();
        String URL = info.wsURL.concat("/report/7");
        // The request body is an empty JSON object.
        JSONObject obj = new JSONObject();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectPostRequest(URL, obj, (objReport, success) -> {
            // The spinner is dismissed first, so it closes even when the fragment has already left
            // the screen.
            activityIndicator.dismiss();
            // Stops here if the fragment was detached while waiting, since the code below needs a
            // context; a failed request only closes the spinner.
            if (!isAdded()) return;
            if (success) processReport(objReport);
        });
    }

    private void processReport(JSONObject objReport) {
        // A non-empty error string means the service reported a failure; the message is shown and
        // the table is left unchanged.
        String error = General.getErrorFromObject(objReport);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_running_report), error);
            return;
        }
        arrReport = General.getJsonArrayFormObject(objReport, "rights_list");
        // A new adapter is made on each load and handed to the shared table setup with the stored
        // array.
        tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableAudit, tableAdapter);
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {
        FragmentManager fragmentManager = getParentFragmentManager();
        fragmentManager.popBackStack();
    }

    @OnClick(R.id.btnExport)
    public void exportTapped(View view) {
        // For user id 42 this gives "42_RightsReport.xlsx".
        String excelFileName = String.format("%s_RightsReport.xlsx", info.userID);
        Bundle bundle = Common.exportBundle(info, -12, -1, excelFileName);
        Common.exportFile(requireActivity(), bundle, activityIndicator);
    }

    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @Override
        @NonNull
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int section_index) {
            try {
                // Holders are recycled, so the previous row's labels are removed before the new
                // ones are added.
                holder.layoutRow.removeAllViews();
                JSONObject jsonObject = arrReport.getJSONObject(section_index);
                String date = General.getStringFromObject(jsonObject, "rra_date_txt");
                String app = General.getStringFromObject(jsonObject, "app_name");
                String role = General.getStringFromObject(jsonObject, "role_name");
                String right = General.getStringFromObject(jsonObject, "right_name");
                String transaction = General.getStringFromObject(jsonObject, "right_transaction");
                String user = General.getStringFromObject(jsonObject, "user_name");

                Common.makeLabel(holder.layoutRow, date, Gravity.LEFT | Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, app, Gravity.LEFT | Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, role, Gravity.LEFT | Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, right, Gravity.LEFT | Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, transaction, Gravity.LEFT | Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, user, Gravity.LEFT | Gravity.START, colWidth);

                // Rows alternate in color: index 0 uses bg_color, index 1 card_color, index 2
                // bg_color again.
                int colorID = (section_index % 2 == 0) ?
                        R.color.bg_color : R.color.card_color;

                holder.layoutRow.setBackgroundColor(
                        ContextCompat.getColor(requireContext(), colorID));
                holder.layoutRow.setPadding(0, Utilities.dpToPx(5), 0, Utilities.dpToPx(5));
            } catch (Exception ex) {
                Log.e("RoleRightsAudit", ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until a report has loaded.
            return arrReport != null ? arrReport.length() : 0;
        }

    }
}
