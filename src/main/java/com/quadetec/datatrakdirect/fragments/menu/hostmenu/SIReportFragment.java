/*
 * Shows a sign-in audit table with ten columns and lets the user narrow it by email, host or
 * study. configure reads "Info" and "Level", sizes the columns, attaches one search listener per
 * box, builds the header and starts loadForm. loadForm fetches the saved filter texts from
 * "/report/14" and puts them into the boxes, then fetches the report ("/report/15" when level is
 * 1, otherwise "/report/13") into orig_list and a working copy all_list that the RecyclerView
 * displays. Tapping a row opens MapFragment at that row's coordinates. Save posts the three box
 * texts to "/report/13" and Export hands a bundle to Common.exportFile.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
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
import com.quadetec.datatrakdirect.fragments.subjects.MapFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SIReportFragment extends Fragment {

    private final static String TAG = "SIReportFragment";

    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.sbEmail) SearchView sbEmail;
    @BindView(R.id.sbHost) SearchView sbHost;
    @BindView(R.id.sbStudy) SearchView sbStudy;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.ll_header) LinearLayout ll_header;
    @BindView(R.id.tableView) RecyclerView tableView;

    /**
     * Filter texts returned by "/report/14", copied into the three search boxes on load.
     */
    private String us_si_st, us_si_host, us_si_email;

    private AlertDialog activityIndicator;
    private Info info;

    /**
     * colWidth is shared by the header and every row so the columns line up; level chooses which
     * report endpoint is read.
     */
    private int colWidth, level;
    private ReportAdapter adapter;

    // For filtering
    private JSONArray all_list;
    /**
     * orig_list keeps the report rows as received and is only read by filtering; all_list is what
     * the adapter shows and is rebuilt on every filterList call.
     */
    private JSONArray orig_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sireport, container, false);
        ButterKnife.bind(this, view);

        configure();

        return view;
    }

    private void configure() {
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            level = getArguments().getInt("Level");
        }

        navTitle.setText(getString(R.string.user_signin_audit));
        btnBack.setVisibility(View.VISIBLE);
        activityIndicator = Utilities.progressDialog(getContext());

        // Ten equal columns fill one screen width on a tablet and 1.5 widths elsewhere; for
        // example a 1080 px phone gives 1620 px used and colWidth 162.
        int usedSpace = Utilities.isTablet(requireContext()) ? Utilities.getScreenWidth(requireActivity()) : (int)(Utilities.getScreenWidth(requireActivity()) * 1.5);
        colWidth = usedSpace / 10;

        // Make the button
        General.makeBuilderButton(lblSave, ContextCompat.getColor(requireContext(), R.color.seg_color));
        General.makeBorder(sbEmail);
        General.makeBorder(sbHost);
        General.makeBorder(sbStudy);

        // Focus is cleared so none of the boxes grabs focus when the screen opens.
        sbEmail.clearFocus();
        sbHost.clearFocus();
        sbStudy.clearFocus();

        // Each box filters by its own field alone, starting again from the full list; returning
        // false keeps SearchView's default handling of the event.
        sbEmail.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) { return false; }
            @Override public boolean onQueryTextChange(String newText) {
                filterList(newText, "Email"); return false;
            }
        });

        sbHost.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) { return false; }
            @Override public boolean onQueryTextChange(String newText) {
                filterList(newText, "Host"); return false;
            }
        });

        sbStudy.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) { return false; }
            @Override public boolean onQueryTextChange(String newText) {
                filterList(newText, "Study"); return false;
            }
        });

        // Add the header
        addHeader();

        // loadForm runs last because its replies fill the search boxes and the table that the
        // steps above set up.
        loadForm();
    }

    /**
     * Runs two requests in a chain: saved filters from "/report/14", then the report itself. The
     * progress dialog stays up across both and is dismissed on any failure, on a reply that comes
     * after the screen was left, or in processReport().
     */
    private void loadForm() {
        // Get the filters
        String url = info.wsURL.concat("/report/14");
        activityIndicator.show();

        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (summary, success) -> {
           // The isAdded check keeps requireContext in processFilterReport from throwing when the
           // reply arrives after the screen was left.
           if (success && isAdded()) {
               processFilterReport(summary);
           } else {
               activityIndicator.dismiss();
           }
        });
    }

    private void processFilterReport(JSONObject summary) {
        String error = General.getErrorFromObject(summary);

        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_plan), error);
        } else {
            // Get the fields
            us_si_st = General.getStringFromObject(summary, "us_si_st");
            us_si_host = General.getStringFromObject(summary, "us_si_host");
            us_si_email = General.getStringFromObject(summary, "us_si_email");
            // Setting a query with submit true also fires that box's change listener; on first
            // load orig_list is not filled yet, so the filtering is redone in processReport.
            sbEmail.setQuery(us_si_email, true);
            sbHost.setQuery(us_si_host, true);
            sbStudy.setQuery(us_si_st, true);

            // Now get the event report
            String url = String.format("%s/report/%s", info.wsURL, level == 1 ? 15 : 13);
            // The dialog stays up from the first request through the second one; processReport or
            // the failure branch dismisses it.
            activityIndicator.show();

            new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (report, success) -> {
                if (success && isAdded()) {
                    processReport(report);
                } else {
                    activityIndicator.dismiss();
                }
            });
        }
    }

    private void processReport(JSONObject report) {
        // Dismissed first so the dialog closes on both the error and the success branch.
        activityIndicator.dismiss();

        String error = General.getErrorFromObject(report);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_plan), error);
        } else {
            // Both lists are read from the reply separately, one to filter and display, the other
            // to stay complete.
            all_list = General.getJsonArrayFormObject(report, "return_report_data");
            orig_list = General.getJsonArrayFormObject(report, "return_report_data");

            adapter = new ReportAdapter();
            // The adapter is created only here, so filterList before this point has no adapter to
            // notify.
            CommonFunctions.decorateTable(requireContext(), 0, tableView, adapter);
            // Text the boxes got before the report came is applied now, box by box as typing it would.
            if (sbEmail.getQuery().length() > 0) filterList(sbEmail.getQuery().toString(), "Email");
            if (sbHost.getQuery().length() > 0) filterList(sbHost.getQuery().toString(), "Host");
            // Each call replaces all_list, so when several boxes hold text the last non-empty one
            // decides the rows: with Email "ann" and Study "trial", only rows whose st_name
            // contains "trial" remain.
            if (sbStudy.getQuery().length() > 0) filterList(sbStudy.getQuery().toString(), "Study");
        }
    }

    private void addHeader() {
        // Clearing first lets addHeader run again without duplicating the labels.
        ll_header.removeAllViews();
        ll_header.setOrientation(LinearLayout.HORIZONTAL);
        ll_header.setGravity(Gravity.CENTER_VERTICAL);

        // The ten labels follow the same order as the values in addRow, so header and cells stay
        // in the same columns.
        Common.makeLabelWithColor(ll_header, getString(R.string.date), Color.WHITE, Gravity.START, colWidth);
        Common.makeLabelWithColor(ll_header, getString(R.string.user), Color.WHITE, Gravity.START, colWidth);
        Common.makeLabelWithColor(ll_header, getString(R.string.email), Color.WHITE, Gravity.START, colWidth);
        Common.makeLabelWithColor(ll_header, getString(R.string.host), Color.WHITE, Gravity.START, colWidth);
        Common.makeLabelWithColor(ll_header, getString(R.string.study), Color.WHITE, Gravity.START, colWidth);
        Common.makeLabelWithColor(ll_header, getString(R.string.platform), Color.WHITE, Gravity.START, colWidth);
        Common.makeLabelWithColor(ll_header, getString(R.string.longitude), Color.WHITE, Gravity.START, colWidth);
        Common.makeLabelWithColor(ll_header, getString(R.string.latitude), Color.WHITE, Gravity.START, colWidth);
        Common.makeLabelWithColor(ll_header, getString(R.string.ip_address), Color.WHITE, Gravity.START, colWidth);
        Common.makeLabelWithColor(ll_header, getString(R.string.type), Color.WHITE, Gravity.START, colWidth);
    }

    @OnClick(R.id.btnBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    private class ReportAdapter extends RecyclerView.Adapter<EmptyViewHolder> {
        @Override
        public EmptyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EmptyViewHolder holder, int position) {
            try {
                // Rows are read from all_list, so the table always reflects the latest filter.
                JSONObject row = all_list.getJSONObject(position);

                // The row's id carries its position so the click handler can find the same row in
                // all_list at tap time.
                holder.layoutRow.setId(position);
                addRow(holder.layoutRow, row);

                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(v -> {
                    try {
                        int rowPosition = v.getId();

                        JSONObject item = all_list.getJSONObject(rowPosition);

                        Bundle bundle = new Bundle();

                        // getDouble throws when a coordinate is missing or not numeric; that is
                        // logged and no map opens.
                        double latitude = item.getDouble("sd_lat");
                        double longitude = item.getDouble("sd_long");

                        bundle.putDouble("lat", latitude);
                        bundle.putDouble("long", longitude);

                        MapFragment fragment = new MapFragment();
                        fragment.setArguments(bundle);

                        ((HomeActivity)requireActivity()).goToFragment(fragment);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });

                // Rows alternate colors: even positions use bg_color, odd positions card_color.
                int color = position % 2 == 0 ? R.color.bg_color : R.color.card_color;
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), color));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows are shown until the report arrives and sets all_list.
            return all_list != null? all_list.length() : 0;
        }
    }

    private void addRow(LinearLayout layoutRow, JSONObject row) {
        // Recycled rows still hold the labels of their previous data, so they are cleared before
        // the new labels are added.
        layoutRow.removeAllViews();
        layoutRow.setGravity(Gravity.CENTER_VERTICAL);
        layoutRow.setOrientation(LinearLayout.HORIZONTAL);

        String date = General.getStringFromObject(row, "usi_date");
        String user = General.getStringFromObject(row, "user_name");
        String email = General.getStringFromObject(row, "user_email");
        String host = General.getStringFromObject(row, "host_name");
        String study = General.getStringFromObject(row, "st_name");
        String platform = General.getStringFromObject(row, "usi_platform");
        // Coordinates show three decimals, e.g. -0.12345 becomes "-0.123"; Locale.ENGLISH keeps
        // the dot as separator on any device locale.
        String longitude = String.format(Locale.ENGLISH, "%.3f", General.getFloatFromObject(row, "sd_long"));
        String latitude = String.format(Locale.ENGLISH, "%.3f", General.getFloatFromObject(row, "sd_lat"));
        String ip = General.getStringFromObject(row, "sd_ip");
        String type = General.getStringFromObject(row, "sd_type");
        // An sd_type of "1" is shown as "Device"; any other value is shown as "API".
        if (type.equals("1")) type = "Device";
        else type = "API";

        int color = ContextCompat.getColor(requireContext(), R.color.text_color);
        Common.makeLabelWithColor(layoutRow, date, color, Gravity.START, colWidth);
        Common.makeLabelWithColor(layoutRow, user, color, Gravity.START, colWidth);
        Common.makeLabelWithColor(layoutRow, email, color, Gravity.START, colWidth);
        Common.makeLabelWithColor(layoutRow, host, color, Gravity.START, colWidth);
        Common.makeLabelWithColor(layoutRow, study, color, Gravity.START, colWidth);
        Common.makeLabelWithColor(layoutRow, platform, color, Gravity.START, colWidth);
        Common.makeLabelWithColor(layoutRow, longitude, color, Gravity.START, colWidth);
        Common.makeLabelWithColor(layoutRow, latitude, color, Gravity.START, colWidth);
        Common.makeLabelWithColor(layoutRow, ip, color, Gravity.START, colWidth);
        Common.makeLabelWithColor(layoutRow, type, color, Gravity.START, colWidth);
    }

    private void filterList(String text, String filter) {
        try {
            // Each call restarts from an empty list and copies matching rows from orig_list;
            // matching is a case-insensitive substring test, so empty text keeps every row and
            // "north" matches a host named "Northside".
            all_list = new JSONArray();
            // Only the branch named by filter runs; a name other than the three leaves the list
            // empty.
            if (filter.equals("Email")) {
                for (int i = 0; i < orig_list.length(); i++) {
                    JSONObject row = orig_list.getJSONObject(i);
                    String email = General.getStringFromObject(row, "user_email").toLowerCase();

                    if (email.contains(text.toLowerCase())) {
                        all_list.put(row);
                    }
                }
            }

            if (filter.equals("Host")) {
                for (int i = 0; i < orig_list.length(); i++) {
                    JSONObject row = orig_list.getJSONObject(i);
                    String host = General.getStringFromObject(row, "host_name").toLowerCase();

                    if (host.contains(text.toLowerCase())) {
                        all_list.put(row);
                    }
                }
            }

            if (filter.equals("Study")) {
                for (int i = 0; i < orig_list.length(); i++) {
                    JSONObject row = orig_list.getJSONObject(i);
                    String st = General.getStringFromObject(row, "st_name").toLowerCase();

                    if (st.contains(text.toLowerCase())) {
                        all_list.put(row);
                    }
                }
            }

            // Before processReport creates the adapter this call throws, and the catch only logs
            // it.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @OnClick(R.id.lblExport)
    void exportTapped() {
        // The sheet name is built from the user id, e.g. id 42 gives "42_EventReport.xlsx".
        String sheetName = String.format("%s_EventReport.xlsx", info.userID);
        Bundle bundle = Common.exportBundle(info, -16, -1, sheetName);
        Common.exportFile(requireActivity(), bundle, activityIndicator);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Focus is cleared from whichever box still holds it as the fragment is destroyed.
        if (sbEmail.hasFocus()) sbEmail.clearFocus();
        if (sbHost.hasFocus()) sbHost.clearFocus();
        if (sbStudy.hasFocus()) sbStudy.clearFocus();
    }

    @OnClick(R.id.lblSave)
    void saveTapped() {
        JSONObject post_data = new JSONObject();

        try {
            // The texts are posted under the same keys that processFilterReport reads back from
            // "/report/14".
            post_data.put("us_si_email", sbEmail.getQuery().toString());
            post_data.put("us_si_st", sbStudy.getQuery().toString());
            post_data.put("us_si_host", sbHost.getQuery().toString());
            post_data.put("user_id", info.userID);
            activityIndicator.show();

            String url = info.wsURL.concat("/report/13");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, post_data, (response, success) -> {
                // The dialog is dismissed before the isAdded check so it never stays up; an error
                // is shown only while the fragment is still attached, and a failed request shows
                // nothing.
                activityIndicator.dismiss();
                if (!isAdded()) return;
                if (success) {
                    String error = General.getErrorFromObject(response);
                    if (!error.isEmpty()) {
                        Utilities.showWsError(requireContext(), getString(R.string.save_filter_failed), error);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
