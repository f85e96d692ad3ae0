/*
 * Shows the blinded-field audit report as a scrolling six-column table. On view creation the
 * fragment reads the Info argument, builds the header row and posts an empty JSON body to the
 * /report/11 endpoint. The reply's field_blind_list array becomes logRecs, which the inner adapter
 * reads row by row. Header cells and row cells share the columnWidth field, so addHeader sets it
 * before any row is bound and runs again on configuration changes. The export button passes an
 * xlsx file name to the shared export helper, and the back control pops this fragment.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldBlindAuditFragment extends Fragment {
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.btnInfo) ImageButton btnInfo;
    @BindView(R.id.tableAudit) RecyclerView tableAudit;
    @BindView(R.id.ll_header) LinearLayout ll_header;
    @BindView(R.id.btnExport) FloatingActionButton btnExport;
    /**
     * Null until a report reply arrives; getItemCount treats null as zero rows, so the table
     * starts empty.
     */
    private JSONArray logRecs;
    /**
     * Scratch holder for the previous record's date, assigned anew on every bind, so it carries
     * nothing from one bind to the next.
     */
    private String cdate;
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * Both widths are recomputed by addHeader; rows read columnWidth when they are bound, not when
     * the adapter is created.
     */
    private int tableWidth;
    private int columnWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_field_blind_audit, container, false);
        // Binding must happen before configure, which uses navTitle, btnBack and ll_header.
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the header for the new screen width; rows bound after this call also use the
        // new columnWidth.
        addHeader();
    }

    /**
     * Order matters: info and the dialog must exist before loadSystem uses them, and addHeader
     * sets columnWidth before any row can bind.
     */
    private void configure() {
        // Setup view
        btnBack.setVisibility(View.VISIBLE);
        // Get arguments
        if (getArguments() != null) {
            // loadSystem builds its URL from info.wsURL, so info has to be read first.
            info = getArguments().getParcelable("Info");
        }
        // Set title
        navTitle.setText(getString(R.string.blinded_field_audit));
        // Create activity indicator
        activityIndicator = Utilities.progressDialog(getContext());
        // Add headers
        addHeader();
        // Load system
        loadSystem();
    }

    private void loadSystem() {
        // The dialog is dismissed whether or not the request succeeds; only a successful reply
        // reaches processReport.
        String strURL = info.wsURL.concat("/report/11");
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectPostRequest(strURL, new JSONObject(), (object, success) -> {
            activityIndicator.dismiss();
            if (success) {
                processReport(object);
            }
        });
    }

    private void processReport(JSONObject object) {
        // Check for error
        String strError = General.getErrorFromObject(object);
        // A non-empty error string shows the message and returns, leaving the table as it was.
        if (!strError.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_running_report), strError);
            return;
        }
        // Process response
        logRecs = General.getJsonArrayFormObject(object, "field_blind_list");
        // Load data
        TableAdapter adapter = new TableAdapter();
        // A fresh adapter is built for each reply; it reads the logRecs field directly rather than
        // holding its own copy.
        CommonFunctions.decorateTable(getContext(), 0, tableAudit, adapter);
    }

    private void addHeader() {
        try {
            // Calculate width
            int screenWidth = Utilities.getScreenWidth(requireActivity());
            // Phones get a table wider than the screen so it can scroll sideways; for example,
            // 1080 px becomes 1620 px, giving columns of 270 px.
            this.tableWidth = Utilities.isTablet(requireActivity()) ? screenWidth : (int)(screenWidth * 1.5);
            columnWidth = this.tableWidth / 6;
            // Add headers
            ArrayList<String> strHeaders = new ArrayList<>(Arrays.asList(getString(R.string.date), getString(R.string.function), getString(R.string.user),
                    getString(R.string.role), getString(R.string.form), getString(R.string.field)));
            // Clear existing headers
            ll_header.removeAllViews();
            // Process new headers
            for (String strHeader : strHeaders) {
                // Header labels use the same columnWidth as the row cells, which keeps each header
                // above its column.
                Common.makeLabelWithColor(ll_header, strHeader, Color.WHITE, Gravity.START, columnWidth);
            }
        } catch (Exception ex) {
            Log.e("Siteusrsu", ex.toString());
        }
    }

    @OnClick(R.id.btnExport)
    public void exportTapped() {
        // For example, userID 42 gives the file name 42_FieldBlindAudit.xlsx.
        String strFile = String.format("%s_FieldBlindAudit.xlsx", info.userID);
        Bundle actInfo = Common.exportBundle(info, -15, -1, strFile);
        Common.exportFile(requireActivity(), actInfo, activityIndicator);
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Rows are plain containers that are filled from scratch on every bind, so the view holder
     * keeps no per-row state.
     */
    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @Override
        public EmptyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EmptyViewHolder holder, int position) {
            try {
                // Get record
                JSONObject object = logRecs.getJSONObject(position);
                // A recycled row still holds the labels of its last record, and clearing it first
                // stops cells from piling up.
                holder.layoutRow.removeAllViews();
                holder.layoutRow.setPadding(0, Utilities.dpToPx(5), 0, Utilities.dpToPx(5));
                // Alternates row shading by position: rows 0, 2, 4 use bg_color and rows 1, 3, 5
                // use card_color.
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), position % 2 == 0 ? R.color.bg_color : R.color.card_color));
                // Create fields
                String strDate = General.getStringFromObject(object, "fba_date_txt");
                String strUser = General.getStringFromObject(object, "user_email");
                String strRole = General.getStringFromObject(object, "role_name");
                String strForm = General.getStringFromObject(object, "form_name");
                String strField = General.getStringFromObject(object, "field_name");
                String strFunc = General.getStringFromObject(object, "fba_func_txt");
                // Blank out a date equal to the previous record's date
                cdate = position > 0 ? General.getStringFromObject(logRecs.getJSONObject(position - 1), "fba_date_txt") : null;
                if (cdate != null && cdate.equals(strDate)) {
                    strDate = "";
                }
                // Cells are added in the same order as the headers: date, function, user, role,
                // form, field.
                Common.makeLabel(holder.layoutRow, strDate, Gravity.START, columnWidth);
                Common.makeLabel(holder.layoutRow, strFunc, Gravity.START, columnWidth);
                Common.makeLabel(holder.layoutRow, strUser, Gravity.START, columnWidth);
                Common.makeLabel(holder.layoutRow, strRole, Gravity.START, columnWidth);
                Common.makeLabel(holder.layoutRow, strForm, Gravity.START, columnWidth);
                Common.makeLabel(holder.layoutRow, strField, Gravity.START, columnWidth);
            } catch (Exception ex) {
                Log.e("SiteUserAudit", ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            return logRecs != null ? logRecs.length() : 0;
        }
    }
}
