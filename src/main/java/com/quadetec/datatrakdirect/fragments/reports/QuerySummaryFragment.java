/*
 * Shows a query summary table fetched from the web service. On view creation it reads the Info
 * argument, posts an empty JSON body to the report endpoint and, on success, stores the returned
 * headers and report arrays in fields. Those two fields are shared by three consumers: the header
 * row builder, the RecyclerView adapter, which draws one row per report object, and the PDF
 * export, which rebuilds the same seven columns as JSON for PdfForm. Headers and report are only
 * assigned after a successful response, so the table and the PDF both depend on that load having
 * finished.
 */
package com.quadetec.datatrakdirect.fragments.reports;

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
import com.quadetec.datatrakdirect.pdf.PdfForm;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuerySummaryFragment extends Fragment {
    private static final String TAG = "QuerySummary";

    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.llHeader)
    LinearLayout llHeader;
    @BindView(R.id.tableView)
    RecyclerView tableView;

    /**
     * Column titles from the response's "headers" array; null until processGetForm runs.
     */
    private JSONArray headers;
    /**
     * Row objects from "report"; each is read by the keys "type", "number" and "0" to "4".
     */
    private JSONArray report;
    /**
     * Shared width for every header and cell label, set once in setColors.
     */
    private int colWidth;

    /**
     * Connection details from the "Info" argument; supplies the base web-service URL and is handed
     * to APIHelper, the export helper and PdfForm.
     */
    private Info info;
    /**
     * Progress dialog shown while the report request runs, also handed to the export helper.
     */
    private AlertDialog activityIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_query_summary, container, false);
        // Binding must come before setColors, which immediately uses btnBack and navTitle.
        ButterKnife.bind(this, view);
        // The PDF button is wired by hand here, not through @OnClick, so the generated binding
        // class does not touch it.
        view.findViewById(R.id.btnPdf).setOnClickListener(b -> pdfTapped());
        setColors();
        return view;
    }

    private void setColors() {
        // The Info parcelable is read from the "Info" key; loadForm below uses both info and the
        // dialog.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }

        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.query_summary_table));
        // Seven columns per row (type, number, five values), so each gets a seventh of the screen;
        // e.g. 1080 px gives 154 px by integer division.
        colWidth = Utilities.getScreenWidth(requireActivity()) / 7;

        loadForm();
    }

    private void loadForm() {
        // Report 9 path is appended to the base URL; the request body is an empty JSON object.
        String wsURL = info.wsURL.concat("/report/9");
        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectPostRequest(wsURL, new JSONObject(), (object, isSuccess) -> {
            // Dismissed before the success check so the dialog closes on both outcomes; a failed
            // request leaves the table empty.
            activityIndicator.dismiss();
            if (isSuccess) {
                try {
                    processGetForm(object);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processGetForm(JSONObject object) throws JSONException {
        // A non-empty error string from the response shows an error dialog instead of building the
        // table.
        String error = General.getErrorFromObject(object);
        if (error.isEmpty()) {
            headers = General.getJsonArrayFormObject(object, "headers");
            report = General.getJsonArrayFormObject(object, "report");

            // Clearing first keeps a reload from appending a second set of header labels.
            llHeader.removeAllViews();
            llHeader.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < headers.length(); i++) {
                String title = headers.getString(i);
                // Column 0 is left aligned as the row title; the rest are right aligned to sit
                // over the numeric cells.
                Common.makeLabelWithColor(llHeader, title, Color.WHITE, i == 0 ? Gravity.START : Gravity.END, colWidth);
            }
            QuerySummaryAdapter adapter = new QuerySummaryAdapter();
            // The adapter reads the report field directly, so report must be assigned before this
            // point.
            CommonFunctions.decorateTable(getContext(), 1, tableView, adapter);
        } else {
            Utilities.showWsError(requireContext(), getString(R.string.error_running_report), error);
        }
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {
        getParentFragmentManager().popBackStack();
    }

    @OnClick(R.id.btnExport)
    void exportTapped(View view) {
        // Builds the export request from info and the output file name, passing -13 and -1 as they
        // stand.
        Bundle bundle = Common.exportBundle(info, -13, -1, "QuerySummaryTable.xlsx");
        Common.exportFile(requireActivity(), bundle, activityIndicator);
    }

    /** Saves the table shown as Reports/<screen title>.pdf and opens it in the PDF viewer. */
    private void pdfTapped() {
        // Any failure while building the PDF is only logged; nothing is shown to the user.
        try {
            PdfForm pdfForm = new PdfForm();
            // The PDF title is whatever text the nav bar currently shows.
            pdfForm.setupPDFPage(100, info, navTitle.getText().toString(), "");
            formatReport(pdfForm);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    // PDF reports
    private void formatReport(PdfForm pdfForm) throws Exception {
        // Only column 0 is left aligned; every other header gets END alignment.
        final int colTitleIndex = 0;
        JSONArray headerCols = new JSONArray();
        int colIndex = 0;
        while (colIndex < headers.length()) {
            String header = headers.getString(colIndex);
            int allignment = colIndex == colTitleIndex ? Gravity.START : Gravity.END;
            headerCols.put(General.makeObject(header, allignment));
            colIndex++;
        }

        JSONArray rows = new JSONArray();
        // Each report object becomes one JSON array of seven cells in the same order as the
        // on-screen row: type, number, then keys "0" to "4".
        for (int rowIndex = 0; rowIndex < report.length(); rowIndex++) {
            JSONObject object = report.getJSONObject(rowIndex);
            JSONArray cols = new JSONArray();

            String title = General.getStringFromObject(object, "type");
            String number = General.getStringFromObject(object, "number");
            cols.put(General.makeColObject(title, Gravity.START));
            cols.put(General.makeColObject(number, Gravity.END));

            for (int i = 0; i < 5; i++) {
                // String.format("%s", i) yields the same key as String.valueOf(i) in the adapter,
                // e.g. "3".
                String value = General.getStringFromObject(object, String.format("%s", i));
                cols.put(General.makeColObject(value, Gravity.END));
            }
            rows.put(cols);
        }
        if (requireActivity() != null) {
            // Header and row arrays go to PdfForm together with the activity's fragment manager.
            pdfForm.makePdf(getContext(), headerCols, rows, requireActivity().getSupportFragmentManager());
        }
    }

    // adapter
    private class QuerySummaryAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the same layout; its layoutRow is refilled on each bind.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
            try {
                JSONObject object = report.getJSONObject(position);

                // Recycled holders still hold the labels of an earlier position, so they are
                // removed before adding new ones.
                holder.layoutRow.removeAllViews();
                holder.layoutRow.setGravity(Gravity.CENTER_VERTICAL);
                holder.layoutRow.setOrientation(LinearLayout.HORIZONTAL);

                String title = General.getStringFromObject(object, "type");
                String number = General.getStringFromObject(object, "number");

                Common.makeLabel(holder.layoutRow, title, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, number, Gravity.END, colWidth);
                for (int i = 0; i < 5; i++) {
                    String value = General.getStringFromObject(object, String.valueOf(i));
                    Common.makeLabel(holder.layoutRow, value, Gravity.END, colWidth);
                }
                // Alternating backgrounds: even positions (0, 2, 4...) use card_color, odd ones
                // bg_color.
                int color = position % 2 == 0 ? R.color.card_color : R.color.bg_color;
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), color));
            } catch (Exception ex) {
                // A JSON error is logged and the row is built only up to the point of failure.
                Log.e(TAG, ex.toString());
            }
        }


        @Override
        public int getItemCount() {
            // Zero before the first successful load, since report is still null until then.
            return report != null ? report.length() : 0;
        }
    }
}
