/*
 * Shows the version-override audit report as a five-column table. onCreateView inflates the layout
 * and binds the views, then configure reads the Info argument, sets the title, builds the header
 * row and requests report 16 from the service at info.wsURL. The response's report_data array is
 * stored in report and rendered by the inner TableAdapter, which uses the columnWidth computed by
 * addHeader. Tapping a row opens VODiffFragment for that override's id, and the export button and
 * back layout are wired through ButterKnife.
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
import com.quadetec.datatrakdirect.activities.HomeActivity;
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

public class VOAuditFragment extends Fragment {
    /**
     * Read from the "Info" argument in configure. loadSystem, exportTapped and row taps all
     * dereference it, so the fragment needs that argument before its view is created.
     */
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * columnWidth is one fifth of the screen width and is shared by the header labels and every
     * row so the columns line up; a 1080 px screen gives 216 px per column.
     */
    private int screenWidth, columnWidth;
    /**
     * This stays null until a successful response arrives, and getItemCount reports 0 rows while
     * it is null.
     */
    private JSONArray report;

    @BindView(R.id.ll_header)       LinearLayout ll_header;
    @BindView(R.id.navTitle)        TextView navTitle;
    @BindView(R.id.btnBack)         ImageButton btnBack;
    @BindView(R.id.tableAudit)      RecyclerView tableAudit;
    @BindView(R.id.btnExport)       FloatingActionButton btnExport;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_field_blind_audit,container,false);
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    /**
     * Rerunning addHeader on rotation recomputes columnWidth for the new width. Rows pick up the
     * new width only when they are next bound.
     */
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        addHeader();
    }

    private void configure() {
        btnBack.setVisibility(View.VISIBLE);
        if(getArguments() != null) info = getArguments().getParcelable("Info");
        navTitle.setText(getString(R.string.ver_override_audit));
        // A single dialog is created here and reused by both loadSystem and exportTapped.
        activityIndicator = Utilities.progressDialog(getContext());
        // addHeader runs before loadSystem, so columnWidth is set before any row can be bound.
        addHeader();
        loadSystem();
    }

    private void loadSystem() {
        String url = info.wsURL.concat("/report/16");
        activityIndicator.show();
        // The dialog is dismissed before the isAdded check so it closes even if the fragment has
        // detached; the check then stops the requireContext calls in processReport from throwing.
        // When success is false, nothing further is done here.
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (object, success) -> {
            activityIndicator.dismiss();
            if (!isAdded()) return;
            if (success) processReport(object);
        });
    }

    private void processReport(JSONObject object) {
        // A non-empty message means the service reported an error. An error dialog is shown and
        // report keeps its previous value.
        String message = General.getErrorFromObject(object);
        if (!message.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_running_report), message);
            return;
        }
        report = General.getJsonArrayFormObject(object, "report_data");

        // The adapter reads the report field at bind time, so it is created only after report has
        // been assigned.
        TableAdapter adapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 1, tableAudit, adapter);
    }

    private void addHeader() {
        // requireActivity throws when the fragment is detached. Any failure is logged, and the
        // header is left as far as it got.
        try {
            screenWidth = Utilities.getScreenWidth(requireActivity());
            columnWidth = screenWidth / 5;

            ArrayList<String> header = new ArrayList<>(Arrays.asList(getString(R.string.date), getString(R.string.form),
                    getString(R.string.version), getString(R.string.user), getString(R.string.reason)));

            // The old labels are cleared first so that repeated calls after rotation do not append
            // a second set of columns.
            ll_header.removeAllViews();
            for (String column : header) Common.makeLabelWithColor(ll_header, column, Color.WHITE, Gravity.START, columnWidth);
        } catch (Exception ex) {
            Log.e("Siteusrsu", ex.toString());
        }
    }

    @OnClick(R.id.btnExport) public void exportTapped() {
        // The export file name is built from the user id; for example, userID 42 gives
        // "42_VOAudit.xlsx".
        String fileName = String.format("%s_VOAudit.xlsx", info.userID);
        Bundle bundle = Common.exportBundle(info, -17, -1, fileName);
        Common.exportFile(requireActivity(), bundle, activityIndicator);
    }

    @OnClick(R.id.layoutBack) public void back() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Builds one row per element of report, and each row is a horizontal set of five labels
     * rebuilt on every bind.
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
                JSONObject object = report.getJSONObject(position);
                // Holders are recycled, so the previous row's labels are removed before this row's
                // five labels are added.
                holder.layoutRow.removeAllViews();
                holder.layoutRow.setPadding(0, Utilities.dpToPx(5), 0, Utilities.dpToPx(5));
                // Rows alternate colours: even positions 0, 2, 4 use bg_color and odd positions
                // use card_color.
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), (position % 2 == 0) ? R.color.bg_color: R.color.card_color));

                String date = General.getStringFromObject(object,"override_date_txt");
                String form = General.getStringFromObject(object, "form_name");
                String version = General.getStringFromObject(object, "prot_version");
                String user = General.getStringFromObject(object, "user_name");
                String reason = General.getStringFromObject(object, "reason");

                Common.makeLabel(holder.layoutRow, date, Gravity.START, columnWidth);
                Common.makeLabel(holder.layoutRow, form, Gravity.START, columnWidth);
                Common.makeLabel(holder.layoutRow, version, Gravity.START, columnWidth);
                Common.makeLabel(holder.layoutRow, user, Gravity.START, columnWidth);
                Common.makeLabel(holder.layoutRow, reason, Gravity.START, columnWidth);

                // The position is stored as the view id so the click listener can find its entry;
                // position 3 gives id 3 and reads report element 3.
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(view -> {
                    try {
                        JSONObject obj = report.getJSONObject(view.getId());
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Info", info);
                        // The entry's "id" value becomes the ov_id argument that VODiffFragment
                        // receives along with Info.
                        bundle.putInt("ov_id", General.getIntFromObject(obj, "id"));

                        VODiffFragment fragment = new VODiffFragment();
                        fragment.setArguments(bundle);
                        ((HomeActivity) requireActivity()).goToFragment(fragment);
                    } catch (Exception ex) {
                        Log.e("VO_V", ex.toString());
                    }
                });
            } catch (Exception ex) {
                Log.e("SiteUserAudit", ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            return report != null ? report.length() : 0;
        }
    }
}
