/*
 * Shows a paged table of saved draft form records, sorted and filtered on the server, and opens a
 * tapped record in the form renderer. onCreateView binds the views and runs configure, which reads
 * the Info argument, sizes the five header columns and calls loadReport. loadReport GETs
 * /report/20, and processMVReport stores the rows, the dropdown lists, the current ids and the
 * sort and paging state, then rebuilds the header, the toolbar and a new TableAdapter. A header
 * tap POSTs the sort choice to /actionitem/6 and reloads. Paging POSTs the toolbar filters to
 * /report/21, and processSaveFilter replaces mv_list in place. Every request URL is built from
 * info.wsURL.
 */
package com.quadetec.datatrakdirect.fragments.reports.aamenu;

import android.annotation.SuppressLint;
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

public class DraftsFragment extends Fragment {
    private static final String TAG = "AAMenuFragment";
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.tableView)
    RecyclerView tableView;
    @BindView(R.id.aaToolbar)
    AAToolBar toolBar;
    @BindView(R.id.ll_header)
    LinearLayout llHeader;
    /**
     * mv_list holds the report rows that the adapter reads at bind and click time; the other three
     * arrays fill the toolbar's site, subject and group dropdowns.
     */
    private JSONArray mv_list, group_list, sub_list, site_list;
    private JSONObject groupObject;
    /**
     * sortColumn is a header column index from 0 to 4 and is also that label's view id. sortOrder
     * is 1 or 2. colWidth is the pixel width shared by each header label and each row cell.
     */
    private int sortColumn, sortOrder,  mvPage, mvRows, colWidth, groupID;
    private int  curr_site_id, curr_sub_id;

    /**
     * Null until the first successful report load, so onConfigurationChanged checks it before
     * notifying.
     */
    private TableAdapter tableAdapter;
    /**
     * Created in configure and shown and dismissed around every server request in this class and
     * around the export.
     */
    private AlertDialog activityIndicator;
    private Info info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mvv, container, false);
        ButterKnife.bind(this, rootView);
        configure();
        return rootView;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The rows pick up the new colWidth because onBindViewHolder reads the field on each
        // rebind that notifyDataSetChanged triggers.
        setSize();
        if (tableAdapter != null) {
            tableAdapter.notifyDataSetChanged();
        }
        super.onConfigurationChanged(newConfig);
    }


    //////////////////////////////////////  CONFIGURE ///////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////
    private void setSize() {
        // Example: a phone 800 wide becomes 1200, giving colWidth 240. A tablet 1280 wide keeps
        // 1280, giving 256. The compound `*=` truncates back to int, so 801 becomes 1201.
        int width = Utilities.getScreenWidth(requireActivity());
        // phones get wider columns so the table scrolls horizontally
        if (!Utilities.isTablet(requireContext())) {
            width *= 1.5;
        }
        colWidth = width / 5;
        addHeader();
    }

    private void addHeader() {
        // The header is rebuilt from setSize, loadReport and processMVReport, so old labels are
        // removed first to keep exactly five.
        llHeader.removeAllViews();

        // The last argument becomes the label's view id and is the column number sent as
        // mv_sort_col, so it must match the field order in onBindViewHolder.
        makeHeaderLabel(llHeader,  getString(R.string.site), colWidth, 0);
        makeHeaderLabel(llHeader, getString(R.string.subject), colWidth, 1);
        makeHeaderLabel(llHeader, getString(R.string.visit), colWidth, 2);
        makeHeaderLabel(llHeader, getString(R.string.visit_date), colWidth, 3);
        makeHeaderLabel(llHeader, getString(R.string.form), colWidth, 4);

        // Each rebuild creates new label views, so the click listeners have to be attached again
        // every time.
        setHeaderTap();
    }

    private void setHeaderTap() {
        for (int i = 0; i < llHeader.getChildCount(); i++) {
            View labelView = llHeader.getChildAt(i);
            if (labelView != null) {
                labelView.setOnClickListener(view -> handleHeaderTap(view.getId()));
            }
        }
    }

    /**
     * Tapping the current sort column flips the order between 1 and 2, and any value other than 1
     * becomes 1. Tapping another column keeps the order and only switches the column. Example:
     * column 2, order 1: tap 2 gives order 2, then tap 4 gives column 4, order 2.
     */
    private void handleHeaderTap(int id) {
        try {
            if (sortColumn == id) {
                if (sortOrder == 1) {
                    sortOrder = 2;
                } else {
                    sortOrder = 1;
                }
            }
            sortColumn = id;

            // The new sort is applied locally before the server confirms it. If the request fails,
            // these values stay until the next report load overwrites them.
            JSONObject json = new JSONObject();
            json.put("mv_sort_col", sortColumn);
            json.put("mv_sort_ord", sortOrder);

            activityIndicator.show();
            String urlStr = info.wsURL.concat("/actionitem/6");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(urlStr, json, (response, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    String errMsg = General.getErrorFromObject(response);
                    if (!errMsg.isEmpty()) {
                        activityIndicator.dismiss();
                        Utilities.showWsError(requireContext(), getString(R.string.error_mv_report), errMsg);
                    } else {
                        // A fresh report load returns the rows in the new order, along with the
                        // server's sort values that drive the yellow highlight.
                        loadReport();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void makeHeaderLabel(LinearLayout layoutHeader, String title, int width, int id) {
        TextView label = new TextView(layoutHeader.getContext());
        label.setText(title);
        // handleHeaderTap reads this id back through view.getId() to learn which column was
        // tapped.
        label.setId(id);
        label.setGravity(Gravity.START);
        // Only the active sort column is drawn in yellow; the others are white.
        int textColor = id == sortColumn ? Color.YELLOW : Color.WHITE;
        label.setTextColor(textColor);
        // Screens narrower than 600 by Utilities.getScreenWidth get the smaller 12 text size.
        float fontSize = Utilities.getScreenWidth(requireActivity()) < 600 ? 12.0f : 13.0f;
        label.setTextSize(fontSize);
        int padding = Utilities.dpToPx( 2);
        label.setPadding(padding, 0, padding, 0);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutHeader.addView(label, params);
    }

    /**
     * The order matters. info and activityIndicator must exist before loadReport builds its URL
     * and shows the dialog, and setSize must set colWidth before any rows are bound. Any exception
     * is logged and leaves the screen partly set up.
     */
    private void configure() {
        try {
            if (getArguments() != null) {
                info = getArguments().getParcelable("Info");
            }
            btnBack.setVisibility(View.VISIBLE);
            navTitle.setText(getString(R.string.saved_draft_records));

            activityIndicator = Utilities.progressDialog(getContext());

            setSize();
            toolBarCallBacks();

            loadReport();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void toolBarCallBacks() {
        toolBar.setCallBack(new AAToolBar.CallBack() {

            // Left empty, so this toolbar callback does nothing on this screen.
            @Override
            public void rebuildTapped() {

            }

            @Override
            public void advancePage(int direction) {
                // The direction code goes straight to prepAdvancePage, which decides whether a
                // request is sent.
                prepAdvancePage(direction);
            }
        });
    }

    ////////////////////////////////////  LOAD REPORT  ///////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////
    private void loadReport() {
        // The header is redrawn at once with the current column width and highlight, before the
        // server replies.
        addHeader();

        activityIndicator.show();
        String urlStr = info.wsURL.concat("/report/20");

        new APIHelper(requireContext(), info).jsonObjectGetRequest(urlStr, (response, success) -> {
            // On failure the dialog is closed and no message is shown. On success processMVReport
            // closes the dialog itself.
            if (success) {
                processMVReport(response);
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processMVReport(JSONObject response) {
        String errorMsg = General.getErrorFromObject(response);
        if (!errorMsg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_mv_report), errorMsg);
        } else {
            activityIndicator.dismiss();
            // The dropdown lists and their selected ids come from this response and are applied in
            // loadToolbar below.
            group_list = General.getJsonArrayFormObject(response, "group_list");
            groupID = General.getIntFromObject(response, "curr_grp_id");
            groupObject = General.findDictKeyNumber(group_list, "group_id", groupID);

            sub_list = General.getJsonArrayFormObject(response, "sub_list");
            curr_site_id = General.getIntFromObject(response, "curr_site_id");
            curr_sub_id = General.getIntFromObject(response, "curr_sub_id");

            site_list = General.getJsonArrayFormObject(response, "site_list");

            mv_list = General.getJsonArrayFormObject(response, "return_report_data");

            // The server's sort values replace the local ones, and addHeader then redraws the
            // highlight from them.
            sortOrder = General.getIntFromObject(response, "mv_sort_ord");
            sortColumn = General.getIntFromObject(response, "mv_sort_col");
            addHeader();
            // mvRows and mvPage are the paging state that prepAdvancePage checks before moving to
            // another page.
            mvRows = General.getIntFromObject(response, "mv_rows");
            mvPage = General.getIntFromObject(response, "mv_page");

            toolBar.setInfo(info);
            loadToolbar();

            // A new adapter is built on every full load. processSaveFilter only notifies the
            // existing one.
            tableAdapter = new TableAdapter();
            CommonFunctions.decorateTable(requireContext(), 0, tableView, tableAdapter);
        }
    }

    /////////////////////////////////////  LOAD TOOLBAR  /////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////
    private void loadToolbar() {
        // Each dropdown is built from its list with the matching current id selected.
        toolBar.createSiteDD(site_list, curr_site_id);
        toolBar.createSubjectDD(sub_list, curr_sub_id);
        toolBar.createGroupDD(group_list, groupID);
        // A row count or page of 0 or less is shown as an empty field rather than a number.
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

    ////////////////////////////////////////  BACK  //////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////
    @OnClick(R.id.layoutBack)
    void backTapped() {
        // Back removes this fragment from the parent fragment manager's back stack.
        getParentFragmentManager().popBackStack();
    }


    //////////////////////////////////////  TOOLBAR  /////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////
    private void advancePage() {
        // Saves the toolbar's filters and paging on the server and shows the page it returns. Go
        // and the arrows are disabled so a second request can't start while this one runs.
        // They are enabled again as soon as the request finishes, whether it succeeded or not.
        try {
            toolBar.lblGo.setEnabled(false);
            toolBar.btnLeft.setEnabled(false);
            toolBar.btnRight.setEnabled(false);

            activityIndicator.show();

            JSONObject json = new JSONObject();

            // The selected dropdown values are sent, so the server applies any filter the user
            // changed along with the page request.
            json.put("curr_grp_id", toolBar.ddGroup.getCurrentValue());
            json.put("curr_sub_id", toolBar.ddSubject.getCurrentValue());
            json.put("curr_site_id", toolBar.ddSite.getCurrentValue());
            // The page and row counts are sent as the trimmed text in the toolbar fields.
            // prepAdvancePage may already have written the target page there.
            json.put("mv_page", toolBar.txtPage.getText().toString().trim());
            json.put("mv_rows", toolBar.txtRows.getText().toString().trim());
            json.put("rpt_type", "2");

            String urlStr = info.wsURL.concat("/report/21");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(urlStr, json, (response, success) -> {
                activityIndicator.dismiss();
                toolBar.lblGo.setEnabled(true);
                toolBar.btnLeft.setEnabled(true);
                toolBar.btnRight.setEnabled(true);
                // This runs before processSaveFilter. If the request fails, the field goes back to
                // the last page the server confirmed. If it succeeds, processSaveFilter then
                // writes the new page.
                toolBar.txtPage.setText(mvPage > 0 ? String.valueOf(mvPage) : "");
                if (success) {
                    processSaveFilter(response);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Replaces the rows and paging and filter state from the save response and refreshes the
     * existing adapter. group_list and the sort values are left unchanged.
     */
    private void processSaveFilter(JSONObject response) {
        String errMsg = General.getErrorFromObject(response);

        if (!errMsg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.save_report_filter_failed), errMsg);
        } else {
            mv_list = General.getJsonArrayFormObject(response, "return_report_data");

            mvPage = General.getIntFromObject(response, "mv_page");
            mvRows = General.getIntFromObject(response, "mv_rows");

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

            curr_site_id = General.getIntFromObject(response, "curr_site_id");
            curr_sub_id = General.getIntFromObject(response, "curr_sub_id");
            groupID = General.getIntFromObject(response, "curr_grp_id");
            site_list = General.getJsonArrayFormObject(response, "site_list");
            sub_list = General.getJsonArrayFormObject(response, "sub_list");

            toolBar.lblGo.setEnabled(true);
            toolBar.btnLeft.setEnabled(true);
            toolBar.btnRight.setEnabled(true);
            // This relies on tableAdapter having been created by an earlier processMVReport;
            // mv_list was replaced just above.
            tableAdapter.notifyDataSetChanged();
            loadToolbar();
        }
    }

    /**
     * Direction 3 moves forward one page and 2 moves back one; 1 resends the current filters
     * unchanged. Any other value does nothing. Example with mvPage 4 and mvRows 25: 3 writes 5 and
     * 2 writes 3. Going back needs mvPage above 1, so it never goes below page 1. Going forward
     * has no upper check, and the page the server returns replaces the one written.
     */
    private void prepAdvancePage(int direction) {
        if (direction == 3) {
            if (mvRows > 0 && mvPage > 0) {
                toolBar.txtPage.setText(String.valueOf(mvPage + 1));
                advancePage();
            }
        } else if (direction == 2) {
            if (mvRows > 0) {
                if (mvPage > 1) {
                    toolBar.txtPage.setText(String.valueOf(mvPage - 1));
                    advancePage();
                }
            }
        } else if (direction == 1) {
            advancePage();
        }
    }

    ////////////////////////////////////////  EXPORT  ///////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////
    @OnClick(R.id.btnExport)
    void exportTapped() {
        String fileName = String.format("%s", "FormsSavedDraft.xlsx");

        // The export bundle is built from info and the fixed file name, and exportFile uses the
        // shared activityIndicator while it runs.
        Bundle bundle = Common.exportBundle(info, -19, -1, fileName);

        Common.exportFile(requireActivity(), bundle, activityIndicator);
    }


    ////////////////////////////////////  TABLE ADAPTER  //////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////
    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @Override
        public @NonNull EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a container filled with one label per column at bind time.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(itemView);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
            try {
                // Recycled rows still hold the labels from their last position, so they are
                // cleared before the new labels are added.
                holder.layoutRow.removeAllViews();

                JSONObject record = mv_list.getJSONObject(position);

                String siteName = General.getStringFromObject(record, "site_name");
                String profileID = General.getStringFromObject(record, "sub_profile_id");
                String intName = General.getStringFromObject(record, "int_name");
                String dateText = General.getStringFromObject(record, "int_date_txt");
                String formName = General.getStringFromObject(record, "form_name");

                // The five labels follow the same column order and colWidth as the header, so the
                // cells line up under their titles.
                Common.makeLabel(holder.layoutRow, siteName, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, profileID, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, intName, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, dateText, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, formName, Gravity.START, colWidth);

                // Even and odd positions use different background colours to stripe the rows.
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(),
                        position % 2 == 0 ? R.color.bg_color : R.color.card_color));
                holder.layoutRow.setPadding(0, Utilities.dpToPx( 5), 0, Utilities.dpToPx(5));

                // The row's view id stores its position. The click handler reads it back and looks
                // up the record in mv_list at the moment of the click.
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(view -> {
                    try {
                        JSONObject r = mv_list.getJSONObject(view.getId());

                        // These ids point the form renderer at this draft's saved data.
                        int formID = General.getIntFromObject(r, "form_id");
                        int transID = General.getIntFromObject(r, "trans_id");
                        int intID = General.getIntFromObject(r, "int_id");
                        int siteID = General.getIntFromObject(r, "site_id");
                        int subID = General.getIntFromObject(r, "sub_id");
                        int verID = General.getIntFromObject(r, "ver_id");
                        int veeID = General.getIntFromObject(r, "vee_id");

                        FRModel model = new FRModel();
                        model.setIntID(intID);
                        model.setSiteID(siteID);
                        model.setFormID(formID);
                        model.setTransID(transID);
                        model.setVeeID(veeID);
                        model.setVerID(verID);
                        model.setSubID(subID);
                        // fkID, level and formType are fixed values that are the same for every
                        // draft opened from this list.
                        model.setFkID(-1);
                        model.setLevel(3);
                        model.setFormType(3);

                        model.setInfo(info);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("FRModel", model);

                        // present form
                        FormRenderFragment frag = new FormRenderFragment();
                        frag.setArguments(bundle);
                        // When the form renderer signals back, prepAdvancePage(1) resends the
                        // current filters so the list reflects the edited draft.
                        frag.setCallBack(() -> {
                            // report refresh
                            prepAdvancePage(1);
                        });
                        ((HomeActivity) requireActivity()).goToFragment(frag);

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
            // Before the first report loads, or when the response has no rows, the table is empty.
            return mv_list != null ? mv_list.length() : 0;
        }
    }

}
