/*
 * Shows a sortable, paged table of data changes made without a reason, built from JSON returned by
 * the web service's report endpoint. configure reads Info from the arguments, sizes five equal
 * columns, wires the toolbar and runs the first GET; processMVReport then stores the lists, sort
 * state and paging in fields, fills the toolbar and attaches an adapter that reads mv_list
 * directly. Header taps post a new sort and then reload the whole report. Toolbar page moves post
 * the filters and refresh rows in place, and returning from a row's form reruns that same post.
 */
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

public class DataChangesFragment extends Fragment {

    private static final String TAG = "AAMenuFragment";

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

    /**
     * Arrays from the last response; mv_list feeds the adapter and stays null until the first
     * successful load, so the table shows no rows before then.
     */
    private JSONArray group_list, mv_list, site_list, sub_list;
    /**
     * sortColumn is a header index from 0 to 4 and sortOrder toggles between 1 and 2; mvRows and
     * mvPage come from the server, and values of 0 or less show as empty toolbar fields.
     */
    private int groupID, curr_site_id, curr_sub_id, sortOrder, sortColumn, mvRows, mvPage;
    private TableAdapter tableAdapter;
    /**
     * Pixel width shared by header labels and row cells so the columns line up.
     */
    private int colWidth;

    private Info info;
    /**
     * Progress dialog created in configure, shown before each request and dismissed in its
     * callback.
     */
    private AlertDialog activityIndicator;
    private JSONObject groupObject;

    public DataChangesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_mvv, container, false);
        // configure touches bound views, so it must run after bind.
        ButterKnife.bind(this, mView);
        configure();
        return mView;
	}

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Rotation changes the screen width, so colWidth and the header are rebuilt; notifying the
        // adapter re-binds rows at the new width. The adapter is null until the first report
        // arrives.
        setSize();
        if ( tableAdapter != null ) {
			tableAdapter.notifyDataSetChanged();
		}
        super.onConfigurationChanged(newConfig);
    }

    private void setSize() {
        int screenWidth;
        screenWidth = Utilities.getScreenWidth(requireActivity());
        if (!Utilities.isTablet(requireContext())) {
            // Phones get 1.5 times the width so columns are wider than the screen, e.g. 1080
            // becomes 1620 and each column 324.
            screenWidth = (int) (screenWidth * 1.5);
        }
        colWidth = screenWidth / 5;
        addHeader();
    }


    private void addHeader() {
        // Clearing first lets this run repeatedly without stacking duplicate labels, and redraws
        // the yellow sort highlight.
        llHeader.removeAllViews();
        // The last argument becomes both the view id and the column number sent as the sort
        // column.
        makeHeaderLabel(llHeader, getString(R.string.site), colWidth, 0);
        makeHeaderLabel(llHeader, getString(R.string.subject), colWidth, 1);
        makeHeaderLabel(llHeader, getString(R.string.visit), colWidth, 2);
        makeHeaderLabel(llHeader, getString(R.string.visit_date), colWidth, 3);
        makeHeaderLabel(llHeader, getString(R.string.form), colWidth, 4);
        setHeaderTap();
    }

    private void setHeaderTap() {
        for ( int i = 0 ; i < llHeader.getChildCount() ; i++ ) {
            View v = llHeader.getChildAt(i);
            if ( v != null ) {
                // The label's id is its column index, which handleHeaderTap treats as the sort
                // column.
                v.setOnClickListener(view -> handleHeaderTap(view.getId()));
            }
        }
    }

    private void handleHeaderTap(int id) {
        try {
            // Tapping the current column flips the order between 1 and 2; tapping another column
            // keeps the order. E.g. column 2 order 1, tap 2 gives order 2; then tap 3 gives column
            // 3 with order 2.
            if (sortColumn == id) {
                if (sortOrder == 1) {
                    sortOrder = 2;
                } else {
                    sortOrder = 1;
                }
            }
            sortColumn = id;
            JSONObject wsObject = new JSONObject();
            wsObject.put("mv_sort_col",sortColumn);
            wsObject.put("mv_sort_ord",sortOrder);
            activityIndicator.show();
            // On success with no service error the report is reloaded, which brings back the sort
            // column and order stored by the server; if the request fails only the dialog is
            // dismissed.
            String urlString = info.wsURL.concat("/actionitem/6");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(urlString, wsObject, (jResp, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    String error = General.getErrorFromObject(jResp);
                    if (!error.isEmpty()) {
                        activityIndicator.dismiss();
                        Utilities.showWsError(requireContext(),
                                getString(R.string.error_mv_report),
                                error);
                    } else {
                        loadReport();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void makeHeaderLabel(LinearLayout llHeader, String text, int colWidth, int id) {
        TextView txt = new TextView(llHeader.getContext());
        txt.setText(text);
        txt.setId(id);
        txt.setGravity(Gravity.START);
        // The current sort column is drawn yellow.
        int txtColor = Color.WHITE;
        if (id == sortColumn) {
            txtColor = Color.YELLOW;
        }
        txt.setTextColor(txtColor);
        txt.setTextSize(12);
        // Labels get size 13 instead of 12 when Utilities.getScreenWidth returns 600 or more.
        if (Utilities.getScreenWidth(requireActivity()) >= 600) {
            txt.setTextSize(13);
        }
        int pad = Utilities.dpToPx(2);
        txt.setPadding(pad, 0, pad, 0);
        // Fixed width colWidth keeps each header label above its row column.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        llHeader.addView(txt, params);
    }

    private void configure() {
        try {
            if ( getArguments() != null ) {
                // Without arguments info stays null, and the later info.wsURL in loadReport throws
                // inside this try, so the error is only logged.
                info = getArguments().getParcelable("Info");
            }
            btnBack.setVisibility(View.VISIBLE);
            navTitle.setText(getString(R.string.data_changes_with_out_reason));
            // The dialog must exist before loadReport shows it, and setSize sets colWidth before
            // any header or row uses it.
            activityIndicator = Utilities.progressDialog(getContext());
            setSize();
            toolBarCallBacks();
            loadReport();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void toolBarCallBacks() {
        // Direction codes are handled by prepAdvancePage: 1 resends the current fields, 2 goes
        // back a page, 3 goes forward.
        toolBar.setCallBack(new AAToolBar.CallBack() {
            @Override
            public void advancePage(int direction) {
                prepAdvancePage(direction);
            }

            @Override
            public void rebuildTapped() {

            }
        });
    }

    private void loadReport() {
        addHeader();
        activityIndicator.show();
        String urlString = info.wsURL.concat("/report/21");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        // A successful response goes to processMVReport, which dismisses the dialog itself; on
        // failure only the dialog is dismissed.
        apiHelper.jsonObjectGetRequest(urlString, (response, success) -> {
            if (success) {
                processMVReport(response);
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processMVReport(JSONObject jResponse) {
        String error = General.getErrorFromObject(jResponse);
        // A service error leaves every field and the table as they were.
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(),
                    getString(R.string.error_mv_report),
                    error);
            return;
        }
        activityIndicator.dismiss();
        group_list = General.getJsonArrayFormObject(jResponse, "group_list");
        groupID = General.getIntFromObject(jResponse,"curr_grp_id");
        // Picks the entry of group_list whose group_id matches the current group.
        groupObject = General.findDictKeyNumber(group_list,"group_id",groupID);
        sub_list = General.getJsonArrayFormObject(jResponse, "sub_list");
        curr_site_id = General.getIntFromObject(jResponse,"curr_site_id");
        curr_sub_id = General.getIntFromObject(jResponse,"curr_sub_id");

        site_list = General.getJsonArrayFormObject(jResponse, "site_list");
        mv_list = General.getJsonArrayFormObject(jResponse,"return_report_data");
        // The server's sort state replaces the local one, then the header is rebuilt so the yellow
        // label marks the server's column.
        sortOrder = General.getIntFromObject(jResponse,"mv_sort_ord");
        sortColumn = General.getIntFromObject(jResponse,"mv_sort_col");
        addHeader();
        mvRows = General.getIntFromObject(jResponse, "mv_rows");
        mvPage = General.getIntFromObject(jResponse, "mv_page");
        // The toolbar gets info before its dropdowns are built.
        toolBar.setInfo(info);

        loadToolbar();

        // A full load always creates a new adapter, attached through decorateTable.
        tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(requireContext(), 0, tableView, tableAdapter);
    }

    private void loadToolbar() {
        toolBar.createSiteDD(site_list, curr_site_id);
        toolBar.createSubjectDD(sub_list, curr_sub_id);
        toolBar.createGroupDD(group_list, groupID);
        // Zero or negative counts show as an empty field instead of "0".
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
        // adjustControls receives the current site id once the dropdowns are filled.
        toolBar.adjustControls(curr_site_id);
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {
		getParentFragmentManager().popBackStack();
    }

    private void advancePage() {
        try {
            // Go and the page arrows stay disabled while a request is out, which blocks repeat
            // requests. They are turned back on when the request ends, whether or not it succeeds.
            toolBar.lblGo.setEnabled(false);
            toolBar.btnLeft.setEnabled(false);
            toolBar.btnRight.setEnabled(false);
            activityIndicator.show();
            JSONObject wsObject = new JSONObject();
            // Sends the dropdown selections plus the page and row fields as trimmed strings, so
            // page text set by prepAdvancePage is what the server sees.
            wsObject.put("curr_grp_id", toolBar.ddGroup.getCurrentValue());
            wsObject.put("curr_sub_id", toolBar.ddSubject.getCurrentValue());
            wsObject.put("curr_site_id", toolBar.ddSite.getCurrentValue());
            wsObject.put("mv_page", toolBar.txtPage.getText().toString().trim());
            wsObject.put("mv_rows", toolBar.txtRows.getText().toString().trim());
            wsObject.put("rpt_type","3");
            String urlString = info.wsURL.concat("/report/21");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            // Same report path as loadReport but posted; success goes to processSaveFilter,
            // failure to restorePaging.
            apiHelper.jsonObjectPostRequest(urlString, wsObject, (jResp, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    processSaveFilter(jResp);
                } else {
                    restorePaging();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void processSaveFilter(JSONObject jResp) {
        String error = General.getErrorFromObject(jResp);
        // On a service error restorePaging re-enables the controls and puts the page field back to
        // the last known page, undoing the step prepAdvancePage wrote.
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(),
                    getString(R.string.save_report_filter_failed),
                    error);
            restorePaging();
            return;
        }
        // Only rows, paging and the site and subject data are refreshed; group_list and sort state
        // keep their values from processMVReport.
        mv_list = General.getJsonArrayFormObject(jResp,"return_report_data");
        mvPage = General.getIntFromObject(jResp, "mv_page");
        mvRows = General.getIntFromObject(jResp, "mv_rows");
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
        curr_site_id = General.getIntFromObject(jResp,"curr_site_id");
        curr_sub_id = General.getIntFromObject(jResp,"curr_sub_id");
        groupID = General.getIntFromObject(jResp,"curr_grp_id");
        site_list = General.getJsonArrayFormObject(jResp, "site_list");
        sub_list = General.getJsonArrayFormObject(jResp, "sub_list");

        toolBar.lblGo.setEnabled(true);
        toolBar.btnLeft.setEnabled(true);
        toolBar.btnRight.setEnabled(true);

        // Reuses the adapter made by processMVReport; since it reads mv_list directly, notifying
        // shows the new rows.
        tableAdapter.notifyDataSetChanged();
        // Rebuilds the dropdowns from the new lists and rewrites the page and row fields.
        loadToolbar();
    }

    private void restorePaging() {
        toolBar.lblGo.setEnabled(true);
        toolBar.btnLeft.setEnabled(true);
        toolBar.btnRight.setEnabled(true);
        // Only the page field is reset to mvPage; the rows field keeps whatever was typed.
        toolBar.txtPage.setText(mvPage > 0 ? String.valueOf(mvPage) : "");
    }

    private void prepAdvancePage(int advance) {
        // Next needs mvRows and mvPage above 0 and writes mvPage + 1 before sending, e.g. page 4
        // sends "5"; previous needs mvPage above 1 so page 1 never becomes 0; code 1 sends the
        // fields unchanged.
        if (advance == 3) {
            if ( mvRows > 0) {
                if ( mvPage > 0 ) {
                    toolBar.txtPage.setText(String.valueOf(mvPage + 1));
                    advancePage();
                }
            }
        } else if (advance == 2) {
            if ( mvRows > 0) {
                if ( mvPage > 1 ) {
                    toolBar.txtPage.setText(String.valueOf(mvPage - 1));
                    advancePage();
                }
            }
        } else if (advance == 1) {
            advancePage();
        }
    }

    @OnClick(R.id.btnExport)
    void exportTapped() {
        String filename = String.format("%s", "DataChangesNoReason.xlsx");
        // Common.exportBundle builds the export request from info, two fixed codes and the file
        // name; exportFile runs it with the shared progress dialog.
        Bundle bundle = Common.exportBundle(info, -20, -1, filename);
        Common.exportFile(requireActivity(), bundle, activityIndicator);
    }

    /**
     * Reads mv_list and colWidth from the fragment at bind time, so replacing mv_list and
     * notifying is enough to refresh rows.
     */
    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @Override
        public int getItemCount() {
            return mv_list != null
                    ? mv_list.length() : 0;
        }

        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, final int position) {
            try {
                // Recycled rows still hold old labels, so they are cleared before the five new
                // cells are added.
                holder.layoutRow.removeAllViews();
                JSONObject rObject = mv_list.getJSONObject(position);
                String siteName = General.getStringFromObject(rObject,"site_name");
                String subjectID = General.getStringFromObject(rObject,"sub_profile_id");
                String visitName = General.getStringFromObject(rObject,"int_name");
                String visitDate = General.getStringFromObject(rObject,"int_date_txt");
                String formName = General.getStringFromObject(rObject,"form_name");

                Common.makeLabel(holder.layoutRow, siteName, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, subjectID, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, visitName, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, visitDate, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, formName, Gravity.START, colWidth);
                // Even positions use bg_color and odd positions card_color, giving alternating row
                // shades.
                int bgColor = R.color.bg_color;
                if ( (position % 2) != 0 ) {
                    bgColor = R.color.card_color;
                }
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), bgColor));
                holder.layoutRow.setPadding(0, Utilities.dpToPx(5), 0,  Utilities.dpToPx(5));
                // The row's id stores its position so the click listener can look the row up in
                // mv_list by view id.
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(view -> {
                    try {
                        JSONObject selectObj = mv_list.getJSONObject(view.getId());
                        int formID = General.getIntFromObject(selectObj,"form_id");
                        int transID = General.getIntFromObject(selectObj,"trans_id");
                        int intID = General.getIntFromObject(selectObj,"int_id");
                        int siteID = General.getIntFromObject(selectObj,"site_id");
                        int subID = General.getIntFromObject(selectObj,"sub_id");
                        int verID = General.getIntFromObject(selectObj,"ver_id");
                        int veeID = General.getIntFromObject(selectObj,"vee_id");

                        // The form model gets the row's IDs plus fixed values for fkID, level and
                        // form type.
                        FRModel frModel = new FRModel();
                        frModel.setIntID(intID);
                        frModel.setSiteID(siteID);
                        frModel.setFormID(formID);
                        frModel.setTransID(transID);
                        frModel.setVeeID(veeID);
                        frModel.setVerID(verID);
                        frModel.setSubID(subID);
                        frModel.setFkID(-1);
                        frModel.setLevel(3);
                        frModel.setFormType(3);
                        frModel.setInfo(info);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("FRModel", frModel);
                        FormRenderFragment formRenderFragment = new FormRenderFragment();
                        formRenderFragment.setArguments(bundle);
						// When the form calls back, code 1 resends the current filters and page so
						// edited rows refresh.
						formRenderFragment.setCallBack(() -> prepAdvancePage(1));
                        ((HomeActivity) requireActivity()).goToFragment(formRenderFragment);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
