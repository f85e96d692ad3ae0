package com.quadetec.datatrakdirect.fragments.reports.aamenu;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FRModel;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

// Fragment - Open Queries
public class OpenQueriesFragment extends Fragment {

    private static final String TAG = "AAMenuFragment";
    private JSONObject groupObject;
    /**
     * Lists copied from the latest report or filter response; mv_list holds the rows the adapter
     * shows, one JSON object per row.
     */
    private JSONArray sub_list, site_list, mv_list, group_list;
    /**
     * Page size and current page as returned by the server; values of 0 or less are shown as an
     * empty text field.
     */
    private int groupID, mvRows, mvPage;
    private int curr_sub_id, curr_site_id;
    private TableAdapter tableAdapter;
    private AlertDialog activityIndicator;
    private Info info;
    /**
     * sortColumn is a header index from 0 to 4, and sortOrder switches between 1 and 2 when the
     * same column is tapped again.
     */
    private int colWidth, sortColumn, sortOrder;

    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.tableView)
    RecyclerView tableView;
    @BindView(R.id.ll_header)
    LinearLayout llHeader;
    @BindView(R.id.aaToolbar)
    AAToolBar toolBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mvv, container, false);
        // Binding must come before configure, which uses navTitle, llHeader, tableView and
        // toolBar.
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    // Re-measure UI elements when the configuration changes
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Set up UI design size based on parent
        setSize();
        // The adapter is null until the first report response has been processed.
        if (tableAdapter != null) {
            tableAdapter.notifyDataSetChanged();
        }
        super.onConfigurationChanged(newConfig);
    }

    // Setup UI design size based on parent
    private void setSize() {
        int screenWidth = Utilities.getScreenWidth(requireActivity());
        int fullSize;
        // Phones get a table wider than the screen
        if (Utilities.isTablet(requireContext())) {
            fullSize = screenWidth;
        } else {
            // Example: on a 400 px wide phone the table is 600 px wide, so colWidth becomes 120
            // px.
            fullSize = (int) (screenWidth * 1.5);
        }
        // Give a fifth of the table width to each column
        // Header and row labels both use colWidth, so it must be set before the header is built
        // and rows are bound.
        colWidth = fullSize / 5;
        // The header is rebuilt here so its labels use the new colWidth.
        addHeader();
    }

    // Adds headers to the table view
    private void addHeader() {
        // Clearing first keeps repeated calls from setSize and processMVReport from stacking
        // duplicate labels.
        llHeader.removeAllViews();
        // One header label per column at column width
        makeHeaderLabel(llHeader, getString(R.string.site), colWidth, 0);
        makeHeaderLabel(llHeader, getString(R.string.subject), colWidth, 1);
        makeHeaderLabel(llHeader, getString(R.string.visit), colWidth, 2);
        makeHeaderLabel(llHeader, getString(R.string.visit_date), colWidth, 3);
        makeHeaderLabel(llHeader, getString(R.string.form), colWidth, 4);
        setHeaderTap();
    }

    // Add tap gesture to header for sorting report
    private void setHeaderTap() {
        // Each label's id is its column index, so the listener passes that index straight to
        // handleHeaderTap.
        for (int i=0; i < llHeader.getChildCount(); i++) {
            View view = llHeader.getChildAt(i);
            if (view != null) {
                view.setOnClickListener(v -> {
                    handleHeaderTap(v.getId());
                });
            }
        }
    }

    // Header column tapped
    private void handleHeaderTap(int index) {
        try {
            // Example: with column 2 sorted in order 1, tapping column 2 sets order 2; tapping
            // column 4 instead moves the sort to column 4 and keeps order 2.
            if (sortColumn == index) {
                if (sortOrder == 1) {
                    sortOrder = 2;
                } else {
                    sortOrder = 1;
                }
            }
            sortColumn = index;
            JSONObject json = new JSONObject();
            json.put("mv_sort_col", sortColumn);
            json.put("mv_sort_ord", sortOrder);
            activityIndicator.show();
            String url = info.wsURL.concat("/actionitem/6");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, json, (response, success) -> {
                // A failed request only dismisses the indicator; the table and header keep their
                // old sort.
                activityIndicator.dismiss();
                if (success) {
                    String error = General.getErrorFromObject(response);
                    if (!error.isEmpty()) {
                        activityIndicator.dismiss();
                        Utilities.showWsError(requireContext(), getString(R.string.error_mv_report), error);
                    } else {
                        // Reloading fetches the re-sorted rows, and processMVReport reads
                        // mv_sort_col and mv_sort_ord back, which moves the yellow highlight.
                        loadReport();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    // Make label for each column in the table header with an id
    private void makeHeaderLabel(LinearLayout layout, String title, int size, int id) {
        // Create text view
        TextView lbl = new TextView(layout.getContext());
        lbl.setText(title);
        // The id is the value handleHeaderTap sends as mv_sort_col.
        lbl.setId(id);
        lbl.setGravity(Gravity.START);
        // Highlight the sort column
        if (id == sortColumn) {
            lbl.setTextColor(Color.YELLOW);
        } else {
            lbl.setTextColor(Color.WHITE);
        }
        // Set the style dependent upon the screen width
        if (Utilities.getScreenWidth(requireActivity()) < 600) {
            lbl.setTextSize(12);
        } else {
            lbl.setTextSize(13);
        }
        int marge = Utilities.dpToPx(2);
        lbl.setPadding(marge, 0, marge, 0);
        // Add text view to layout view
        layout.addView(lbl, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    // Set up screen field titles and fetch the report
    private void configure() {
        try {
            // Get data sent from the calling activity or fragment
            if (getArguments() != null) {
                // info stays null without arguments, yet loadReport and the other requests read
                // info.wsURL.
                info = getArguments().getParcelable("Info");
            }
            btnBack.setVisibility(View.VISIBLE);
            navTitle.setText(getString(R.string.open_queries));
            // Activity indicator lets the user know progress in done
            activityIndicator = Utilities.progressDialog(getContext());
            // Set up UI design size based on parent
            setSize();
            // Setup tool bar actions
            toolBarCallBacks();
            // Fetched last so the header and toolbar callbacks are already in place when the
            // response arrives.
            loadReport();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    // Create callback to handle rebuild and advance page actions from tool bar
    private void toolBarCallBacks() {
        toolBar.setCallBack(new AAToolBar.CallBack() {
            @Override
            public void rebuildTapped() {
            }

            @Override
            public void advancePage(int move) {
                // Page moves from the toolbar go through prepAdvancePage, which checks the paging
                // state before any request.
                prepAdvancePage(move);
            }
        });
    }

    // Load report from the web service
    private void loadReport() {
        activityIndicator.show();
        String urlComplete = info.wsURL.concat("/report/22");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        // On success processMVReport dismisses the indicator itself; on failure it is dismissed
        // here and nothing else changes.
        apiHelper.jsonObjectGetRequest(urlComplete, (response, success) -> {
            if (success) {
                processMVReport(response);
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    // Process the report response and build the table
    private void processMVReport(JSONObject jsonObj) {
        String error = General.getErrorFromObject(jsonObj);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_mv_report), error);
        } else {
            activityIndicator.dismiss();
            group_list = General.getJsonArrayFormObject(jsonObj, "group_list");
            groupID = General.getIntFromObject(jsonObj, "curr_grp_id");
            // groupObject is the entry in group_list whose group_id equals the current group id.
            groupObject = General.findDictKeyNumber(group_list, "group_id", groupID);
            sub_list = General.getJsonArrayFormObject(jsonObj, "sub_list");
            curr_site_id = General.getIntFromObject(jsonObj, "curr_site_id");
            curr_sub_id = General.getIntFromObject(jsonObj, "curr_sub_id");
            site_list = General.getJsonArrayFormObject(jsonObj, "site_list");
            mv_list = General.getJsonArrayFormObject(jsonObj, "return_report_data");
            // Sort state is read before addHeader so the highlighted label matches the server's
            // sort.
            sortOrder = General.getIntFromObject(jsonObj, "mv_sort_ord");
            sortColumn = General.getIntFromObject(jsonObj, "mv_sort_col");
            addHeader();
            mvRows = General.getIntFromObject(jsonObj, "mv_rows");
            mvPage = General.getIntFromObject(jsonObj, "mv_page");

            toolBar.setInfo(info);
            loadToolbar();

            // Each full load builds a new adapter and attaches it through decorateTable, so the
            // table starts from the new mv_list.
            tableAdapter = new TableAdapter();
            CommonFunctions.decorateTable(requireContext(), 0, tableView, tableAdapter);
        }
    }

    private void loadToolbar() {
        // Each dropdown is rebuilt from its list with the current id selected; the group list is
        // only refreshed by a full report load.
        toolBar.createSiteDD(site_list, curr_site_id);
        toolBar.createSubjectDD(sub_list, curr_sub_id);
        toolBar.createGroupDD(group_list, groupID);
        // Example: mvRows 25 shows "25", while mvRows 0 leaves the field empty.
        if (mvRows > 0) {
            toolBar.txtRows.setText(String.valueOf(mvRows));
        } else {
            toolBar.txtRows.setText("");
        }
        if (mvPage > 0) {
            toolBar.txtPage.setText(String.valueOf(mvPage));
        } else {
            toolBar.txtPage.setText("");
        }
        toolBar.adjustControls(curr_site_id);
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {
        // Returns to the previous screen by popping this fragment off the parent back stack.
        getParentFragmentManager().popBackStack();
    }

    // Advance page
    private void advancePage() {
        try {
            // Disable tool bar buttons
            toolBar.lblGo.setEnabled(false);
            toolBar.btnLeft.setEnabled(false);
            toolBar.btnRight.setEnabled(false);
            // Show the activity indicator dialog
            activityIndicator.show();
            JSONObject json = new JSONObject();
            // The filter sent is whatever the toolbar shows now, including the page number
            // prepAdvancePage may have just written; page and rows are sent as trimmed strings.
            json.put("curr_grp_id", toolBar.ddGroup.getCurrentValue());
            json.put("curr_sub_id", toolBar.ddSubject.getCurrentValue());
            json.put("curr_site_id", toolBar.ddSite.getCurrentValue());
            json.put("mv_page", toolBar.txtPage.getText().toString().trim());
            json.put("mv_rows", toolBar.txtRows.getText().toString().trim());
            json.put("rpt_type", "4");
            String urlComplete = info.wsURL.concat("/report/21");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(urlComplete, json, (response, success) -> {
                activityIndicator.dismiss();
                // Re-enable tool bar buttons whatever the outcome
                toolBar.lblGo.setEnabled(true);
                toolBar.btnLeft.setEnabled(true);
                toolBar.btnRight.setEnabled(true);
                // This runs before processSaveFilter, so a failed request puts the page field back
                // to the last known mvPage, and a successful one is then overwritten with the
                // server's page.
                toolBar.txtPage.setText(mvPage > 0 ? String.valueOf(mvPage) : "");
                if (success) {
                    processSaveFilter(response);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    // Process the saved filter response
    private void processSaveFilter(JSONObject jsonObj) {
        String error = General.getErrorFromObject(jsonObj);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.save_report_filter_failed), error);
        } else {
            // Only the rows, paging and site and subject state are replaced; the existing adapter
            // is notified instead of being rebuilt.
            mv_list = General.getJsonArrayFormObject(jsonObj, "return_report_data");
            mvPage = General.getIntFromObject(jsonObj, "mv_page");
            mvRows = General.getIntFromObject(jsonObj, "mv_rows");
            // Update text views
            if (mvRows > 0) {
                toolBar.txtRows.setText(String.valueOf(mvRows));
            } else {
                toolBar.txtRows.setText("");
            }
            if (mvPage > 0) {
                toolBar.txtPage.setText(String.valueOf(mvPage));
            } else {
                toolBar.txtPage.setText("");
            }
            curr_site_id = General.getIntFromObject(jsonObj, "curr_site_id");
            curr_sub_id = General.getIntFromObject(jsonObj, "curr_sub_id");
            groupID = General.getIntFromObject(jsonObj, "curr_grp_id");
            site_list = General.getJsonArrayFormObject(jsonObj, "site_list");
            sub_list = General.getJsonArrayFormObject(jsonObj, "sub_list");
            // Re-enable tool bar buttons
            toolBar.lblGo.setEnabled(true);
            toolBar.btnLeft.setEnabled(true);
            toolBar.btnRight.setEnabled(true);
            // tableAdapter is created by processMVReport, so this path relies on a report having
            // loaded first.
            tableAdapter.notifyDataSetChanged();
            loadToolbar();
        }
    }

    // Tool bar page actions: 3 next page, 2 previous page, 1 reload current page
    private void prepAdvancePage(int action) {
        // Advance page to the RIGHT
        if (action == 3) {
            // Example: with mvRows 25 and mvPage 3, the field becomes "4" and the request asks for
            // page 4; with mvRows 0 nothing happens.
            if (mvRows > 0) {
                if (mvPage > 0) {
                    // Update text field
                    toolBar.txtPage.setText(String.valueOf(mvPage + 1));
                    advancePage();
                }
            }
        }
        // Advance page to the LEFT
        else if (action == 2) {
            if (mvRows > 0) {
                // Requiring mvPage above 1 keeps a previous-page request from going below page 1.
                if (mvPage > 1) {
                    // Update text field
                    toolBar.txtPage.setText(String.valueOf(mvPage - 1));
                    advancePage();
                }
            }
        }
        else if (action == 1) {
            // Reloading resends the current toolbar values without the paging checks.
            advancePage();
        }
    }

    @OnClick(R.id.btnExport)
    void exportTapped() {
        String xlsName = String.format("%s", "CRFWithOpenQuery.xlsx");
        // The export bundle carries info and the spreadsheet file name, and Common.exportFile
        // receives the same activity indicator.
        Bundle bundle = Common.exportBundle(info, -21, -1, xlsName);
        Common.exportFile(requireActivity(), bundle, activityIndicator);
    }

    // Table view adapter
    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @Override
        public EmptyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates row_query_report, and the cells are added at bind time.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EmptyViewHolder holder, int position) {
            try {
                // Remove all views from layout row
                holder.layoutRow.removeAllViews();
                // Add row content
                JSONObject json = mv_list.getJSONObject(position);

                String siteName = General.getStringFromObject(json, "site_name");
                String subName = General.getStringFromObject(json, "sub_profile_id");
                String visitName = General.getStringFromObject(json, "int_name");
                String visitDate = General.getStringFromObject(json, "int_date_txt");
                String formName = General.getStringFromObject(json, "form_name");

                // Add content to row
                Common.makeLabel(holder.layoutRow, siteName, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, subName, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, visitName, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, visitDate, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, formName, Gravity.START, colWidth);

                // Color background cell
                int bgColor;
                // Rows alternate colours: positions 0, 2, 4 use bg_color and 1, 3, 5 use
                // card_color.
                if (position % 2 == 0) {
                    bgColor = ContextCompat.getColor(requireContext(), R.color.bg_color);
                } else {
                    bgColor = ContextCompat.getColor(requireContext(), R.color.card_color);
                }
                holder.layoutRow.setBackgroundColor(bgColor);
                holder.layoutRow.setPadding(0, Utilities.dpToPx(5), 0, Utilities.dpToPx(5));
                // Use the View's id to keep the position for the onclick event
                holder.layoutRow.setId(position);
                // Set listener for when the user places a tap on the row
                holder.layoutRow.setOnClickListener(view -> {
                    try {
                        // The row is read from mv_list at tap time, so it reflects the latest list
                        // rather than the one present at bind time.
                        JSONObject mvTapped = mv_list.getJSONObject(view.getId());
                        int formID = General.getIntFromObject(mvTapped, "form_id");
                        int transID = General.getIntFromObject(mvTapped, "trans_id");
                        int intID = General.getIntFromObject(mvTapped, "int_id");
                        int siteID = General.getIntFromObject(mvTapped, "site_id");
                        int subID = General.getIntFromObject(mvTapped, "sub_id");
                        int verID = General.getIntFromObject(mvTapped, "ver_id");
                        int veeID = General.getIntFromObject(mvTapped, "vee_id");
                        // Go to form render
                        FRModel model = new FRModel();
                        model.setIntID(intID);
                        model.setSiteID(siteID);
                        model.setFormID(formID);
                        model.setTransID(transID);
                        model.setVeeID(veeID);
                        model.setVerID(verID);
                        model.setSubID(subID);
                        model.setFkID(-1);
                        model.setLevel(3);
                        model.setFormType(3);
                        model.setInfo(info);

                        // Pass info down
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("FRModel", model);
                        FormRenderFragment fragment = new FormRenderFragment();
                        fragment.setArguments(bundle);
                        // When the form screen calls back, the current page is fetched again
                        // through prepAdvancePage(1).
                        fragment.setCallBack(() -> prepAdvancePage(1));
                        ((HomeActivity) requireActivity()).goToFragment(fragment);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Shows no rows before the first report has loaded.
            return mv_list != null ? mv_list.length() : 0;
        }
    }
}
