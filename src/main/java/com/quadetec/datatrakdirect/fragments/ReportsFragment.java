/*
 * Shows a reports menu for the current study, built from a web-service response and the user's
 * rights, and opens the matching report screen when a row is tapped. onCreateView reads the Info
 * argument and builds a pull-to-refresh list in code. onViewCreated either reuses an already built
 * menu or calls loadSystem, which requests the study config and hands the response to process.
 * process fills arrMenuItems, and setUpSystem puts it in the list. Taps go through selectRow and
 * moveToViews, which pass the same Info on to the chosen fragment. isLoaded, arrMenuItems and
 * row_index outlive a recreated view, so returning to this screen skips the request.
 */
package com.quadetec.datatrakdirect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.adapters.MenuAdapter;
import com.quadetec.datatrakdirect.fragments.reports.ActionItemFragment;
import com.quadetec.datatrakdirect.fragments.reports.AdjReportFragment;
import com.quadetec.datatrakdirect.fragments.reports.AuditMenuFragment;
import com.quadetec.datatrakdirect.fragments.reports.ConsentReportFragment;
import com.quadetec.datatrakdirect.fragments.reports.EDReportFragment;
import com.quadetec.datatrakdirect.fragments.reports.MCSelectFragment;
import com.quadetec.datatrakdirect.fragments.reports.ModeratorReportFragment;
import com.quadetec.datatrakdirect.fragments.reports.MonitorReportFragment;
import com.quadetec.datatrakdirect.fragments.reports.NewQueryReportFragment;
import com.quadetec.datatrakdirect.fragments.reports.OutcomeSummaryFragment;
import com.quadetec.datatrakdirect.fragments.reports.PDFReportsFragment;
import com.quadetec.datatrakdirect.fragments.reports.PartProgFragment;
import com.quadetec.datatrakdirect.fragments.reports.QuerySummaryFragment;
import com.quadetec.datatrakdirect.fragments.reports.RBFormsFragment;
import com.quadetec.datatrakdirect.fragments.reports.StudyEventFragment;
import com.quadetec.datatrakdirect.fragments.reports.aamenu.AAMenuFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IOnBackPressed with a handler that returns true whatever the fragment's state.
 */
public class ReportsFragment extends Fragment implements IOnBackPressed {

    // region "VARIABLES"
    private Info info;
    /**
     * Set only after a response without an error has been processed; onViewCreated then rebuilds
     * the list from arrMenuItems instead of fetching again.
     */
    private boolean isLoaded;
    /**
     * Entries built by General.menu, each carrying a numeric code that selectRow maps to a screen;
     * null until the first successful load.
     */
    private JSONArray arrMenuItems;
    /**
     * Position of the last tapped row, -1 before any tap; handed to MenuAdapter on every rebuild.
     */
    private int row_index = -1;
    /**
     * Progress dialog shown for the duration of the config request.
     */
    private AlertDialog activityIndicator;
    /**
     * Recreated in configureView each time the view is created, so setUpSystem always attaches the
     * adapter to the current list.
     */
    private RecyclerView tableMenu;

    // endregion

    // region "INITIALIZATION METHODS"
    public ReportsFragment() {
        // Required empty public constructor
    }

    /**
     * The caller must supply the Info parcel under the key "Info"; loadSystem and process read its
     * fields without checking for null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //get info object
        Bundle bundle = getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
        }

        // A new dialog is made per view creation, tied to the current context.
        activityIndicator = Utilities.progressDialog(getContext());
        return configureView();
    }

    /**
     * Builds the layout in code: a SwipeRefreshLayout with 5dp padding on each side, wrapping a
     * single RecyclerView.
     */
    private View configureView() {
        int padding = Utilities.dpToPx(5);
        SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(requireContext());
        refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        refreshLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        refreshLayout.setPadding(padding, padding, padding, padding);

        tableMenu = new RecyclerView(requireContext());
        refreshLayout.addView(tableMenu, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        // The user must pull 100dp before a refresh fires.
        refreshLayout.setDistanceToTriggerSync(Utilities.dpToPx(100));
        // The swipe spinner is stopped at once because loadSystem shows its own progress dialog; a
        // refresh re-requests the config and rebuilds the whole list.
        refreshLayout.setOnRefreshListener(() -> {
            loadSystem();
            refreshLayout.setRefreshing(false);
        });
        return refreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a recreated view with a loaded menu, the stored list is shown without a network call.
        if (isLoaded) {
            setUpSystem();
        } else {
            loadSystem();
        }
    }

    @Override
    public void onStart() {
        // The casts require the fragment to be hosted by HomeActivity; each time the fragment
        // starts, it shows the toolbar and unlocks the drawer.
        super.onStart();
        ((HomeActivity) requireActivity()).toolbar.setVisibility(View.VISIBLE);
        ((HomeActivity) requireActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    // endregion

    // region "HELPER METHODS"
    public void loadSystem() {
        activityIndicator.show();
        // The study config path is appended to info.wsURL; for a base ending in /api the request
        // goes to /api/study/5.
        String url = String.format("%s/study/5", info.wsURL);

        APIHelper helper = new APIHelper(requireContext(), info);
        helper.jsonObjectGetRequest(url, (response, success) -> {
            // The dialog is dismissed before the isAdded check, so it never stays up even when the
            // fragment has already left its activity.
            activityIndicator.dismiss();
            // The response can arrive after the fragment is detached, when process's
            // requireContext and getString calls would throw.
            if (!isAdded()) return;

            // On a failed request nothing changes: isLoaded and the previous menu keep their
            // values.
            if (success) {
                process(response);
            }
        });
    }

    private void process(JSONObject response) {
        //check for errors
        String strError = General.getStringFromObject(response, "error").trim();
        if (!strError.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_study_config), strError);
            return;
        }

        // A fresh array on every call keeps a refresh from duplicating rows; the order of the puts
        // below is the display order.
        isLoaded = true;
        arrMenuItems = new JSONArray();

        //query report
        if (info.rightGranted(22, 1, info.study_rights_list)) {
            // Each guarded entry is added only when info.rightGranted passes for its pair of
            // numbers; the third argument to General.menu is the code selectRow switches on, here
            // 1 for NewQueryReportFragment.
            arrMenuItems.put(General.menu(getString(R.string.queries_report), getString(R.string.manage_all_queries), 1,
                    R.drawable.query_new));
        }

        //query summary table
        if (info.rightGranted(33, 1, info.study_rights_list)) {
            arrMenuItems.put(General.menu(getString(R.string.query_summary_table), getString(R.string.query_summary_desc), 11,
                    R.drawable.ic_grid));
        }

        //action items report
        if (info.rightGranted(19, 1, info.study_rights_list)) {
            // This entry uses code 22, which selectRow sends to AAMenuFragment.
            arrMenuItems.put(General.menu(getString(R.string.action_items_report), getString(R.string.view_remaining_tasks), 22,
                    R.drawable.actionitems));
        }

        //monitor report
        if (info.rightGranted(84, 1, info.study_rights_list)) {
            arrMenuItems.put(General.menu(getString(R.string.monitor_report), getString(R.string.view_status_activity), 7,
                    R.drawable.monitorreport));
        }


        //audit reports
        boolean bExport = info.rightGranted(11, 1, info.host_rights_list) ||
                (info.rightGranted(14, 70, info.study_rights_list)) ||
                (info.rightGranted(21, 1, info.study_rights_list));
        // The only entry that also checks the host rights list; any one of the three checks is
        // enough to show it.
        if (bExport) {
            arrMenuItems.put(General.menu(getString(R.string.regulatory_audit_reports), getString(R.string.report_all_changes),
                    3, R.drawable.regaudit_new));
        }

        //AA report
        if (info.rightGranted(99, 10, info.study_rights_list) && info.bUseAdj) {
            // The adjudication entries also require info.bUseAdj, whatever the rights say.
            arrMenuItems.put(General.menu(getString(R.string.adjudication_aa), getString(R.string.access_adjudication_report), 8,
                    R.drawable.adjudication));
        }

        //moderator report
        if (info.rightGranted(99, 20, info.study_rights_list) && info.bUseAdj) {
            arrMenuItems.put(General.menu(getString(R.string.moderate_adjudication), getString(R.string.moderate_adjudicated_forms), 9,
                    R.drawable.moderator));
        }

        //study events report
        if (info.rightGranted(103, 1, info.study_rights_list)) {
            arrMenuItems.put(General.menu(getString(R.string.study_events_report), getString(R.string.examine_all_events), 10,
                    R.drawable.changehost_new));
        }

        //consent report
        if (info.rightGranted(105, 30, info.study_rights_list)) {
            arrMenuItems.put(General.menu(getString(R.string.consent_report), getString(R.string.consent_report_desc), 12,
                    R.drawable.consent));
        }

        //part progress report
        boolean bEProStudy = (response.length() <= 0) || (General.getBooleanFromObject(response, "epro"));
        // bEProStudy is true when the response has no keys at all or its epro flag is true; for
        // {"epro":false} the part progress, eDiary and report builder entries are all hidden. This
        // entry also needs info.bDispTL, with no rights check.
        if (bEProStudy && info.bDispTL) {
            arrMenuItems.put(General.menu(getString(R.string.part_prog), getString(R.string.part_prog_desc), 14,
                    R.drawable.patient));
        }

        //ediary report
        if (info.rightGranted(15, 1, info.study_rights_list) && bEProStudy) {
            arrMenuItems.put(General.menu(getString(R.string.ediary_report), getString(R.string.ediary_report_desc), 15,
                    R.drawable.ic_diary));
        }

        //report builder
        if (info.rightGranted(23, 1, info.study_rights_list) && bEProStudy) {
            arrMenuItems.put(General.menu(getString(R.string.report_builder), getString(R.string.report_builder_desc), 16,
                    R.drawable.ic_reports));
        }

        //outcome summary reports
        arrMenuItems.put(General.menu(getString(R.string.outcome_summary_reports), getString(R.string.outcome_summary_reports_desc), 4,
                R.drawable.pdf));

        //pdf reports
        arrMenuItems.put(General.menu(getString(R.string.pdf_reports), getString(R.string.pdf_reports_desc), 5,
                R.drawable.pdfreports));

        //medical coding
        arrMenuItems.put(General.menu(getString(R.string.medical_coding), getString(R.string.medical_coding_desc), 6,
                R.drawable.medicalcoding));

        //EMPOWER study report
        if (info.userCurrentStudyName.equals("EMPOWER")) {
            // The outcome summary, PDF and medical coding entries above are added for every user.
            // This entry requires the study name to equal "EMPOWER" exactly and uses code 100,
            // which selectRow routes to EDReportFragment like code 15, so such a study can list
            // two eDiary rows.
            arrMenuItems.put(General.menu(getString(R.string.ediary_report), getString(R.string.ediary_report_desc), 100,
                    R.drawable.patient));
        }

        // Rebuilds the list with the new entries, replacing whatever was shown before.
        setUpSystem();
    }

    /**
     * Expects arrMenuItems to be filled; it is called only after process or when isLoaded is
     * already true.
     */
    private void setUpSystem() {

        // The tap callback opens the screen first and only then records the position, which the
        // adapter receives at its next rebuild.
        MenuAdapter menuAdapter = new MenuAdapter(requireContext(), null, arrMenuItems, info, row_index, (position, cellType) -> {
            selectRow(cellType);
            row_index = position;
        });

        CommonFunctions.decorateTable(getContext(), 0, tableMenu, menuAdapter);
    }

    /**
     * The case codes must match the third argument given to General.menu in process.
     */
    private void selectRow(int cellType) {
        // Codes with no case here (13 or any other) do nothing when tapped.
        switch (cellType) {
            case 1:
                moveToViews(new NewQueryReportFragment());
                break;
            case 2:
                moveToViews(new ActionItemFragment());
                break;
            case 3:
                moveToViews(new AuditMenuFragment());
                break;
            case 4:
                moveToViews(new OutcomeSummaryFragment());
                break;
            case 5:
                moveToViews(new PDFReportsFragment());
                break;
            case 6:
                moveToViews(new MCSelectFragment());
                break;
            case 7:
                moveToViews(new MonitorReportFragment());
                break;
            case 8:
                moveToViews(new AdjReportFragment());
                break;
            case 9:
                moveToViews(new ModeratorReportFragment());
                break;

            case 10:
                moveToViews(new StudyEventFragment());
                break;
            case 11:
                moveToViews(new QuerySummaryFragment());
                break;
            case 12:
                moveToViews(new ConsentReportFragment());
                break;
            case 14:
                moveToViews(new PartProgFragment());
                break;
            case 15:
            case 100:
                moveToViews(new EDReportFragment());
                break;
            case 16:
                moveToViews(new RBFormsFragment());
                break;
            case 22:
                moveToViews(new AAMenuFragment());
                break;
        }
    }

    /**
     * Forwards the same Info under the key "Info", the key onCreateView reads, and leaves the
     * actual navigation to HomeActivity.goToFragment.
     */
    private void moveToViews(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        fragment.setArguments(bundle);

        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    // endregion
}
