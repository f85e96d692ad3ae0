/*
 * Shows a sortable, paged table of the review records for one workflow (wf_id), fetched from the
 * web service, and lets a reviewer check rows and send them to a sign or bypass dialog. configure
 * reads Info from the arguments, sizes the columns in setSize, wires the toolbar and starts
 * loadReport. loadReport posts to /report/24 one page of up to 1000 rows at a time. processReport
 * appends each page to review_list, rebuilds the toolbar, header and adapter, and calls loadReport
 * again until the server reports eof or all_done is set. Sort taps (/actionitem/6) and toolbar
 * paging (/report/21) both restart the chain from page 0 on success. The flags all_done, bInLoop
 * and bWaiting hold back a paging request made while the chain runs until the chain stops.
 */
package com.quadetec.datatrakdirect.fragments.reports.aamenu;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.ReviewWindowFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FRModel;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewReportFragment extends Fragment
{
    private static final String TAG = "AAMenuFragment";
    /**
     * Taken from the "Info" argument in configure; it supplies the service URL, the study rights,
     * the user's role and the segment colour used throughout.
     */
    public Info info;
    private AlertDialog activityIndicator;
    @BindView(R.id.rl_container) RelativeLayout rl_container;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnExport) FloatingActionButton btnExport;
    @BindView(R.id.aaToolbar) AAToolBar toolBar;
    @BindView(R.id.ll_header) LinearLayout llHeader;
    @BindView(R.id.tableView) RecyclerView tableView;
    @BindView(R.id.btnBack) ImageButton btnBack;

    private TableAdapter tableAdapter;
    private int colWidth;
    /**
     * Replaced from every report page response and fed into the toolbar's group and subject
     * dropdowns in loadToolbar.
     */
    private JSONArray group_list,sub_list;
    private JSONArray site_list;
    private int groupID,curr_sub_id;
    /**
     * page_no is the next page index sent to /report/24. mvRows and mvPage are the server's row
     * and page filter shown in the toolbar. sortColumn uses the same numbers 0 to 5 as the header
     * label ids.
     */
    private int page_no,mvRows,mvPage,sortColumn,sortOrder,curr_site_id;
    /**
     * review_list holds every record loaded so far, each with an added "checked" flag.
     * currReviewLevel, review_name and wf_id are never assigned in this class, yet configure and
     * setSize read them, so the creator must set them before the view is created.
     */
    public JSONArray review_list;
    public JSONObject currReviewLevel;
    public String review_name;
    public int wf_id;
    /**
     * all_done stops the page chain after the current response. bInLoop is true while the chain
     * runs. bWaiting marks a paging request held back until the chain ends. bJobMode is only read
     * here and hides the table when set.
     */
    private boolean bEOF,all_done,bUseBatch,bBatch,bBypass,bWaiting,bInLoop,bJobMode;
    private JSONArray mv_list;
    /**
     * Rebuilt by getSelectedRecs before each sign or bypass dialog; it holds the checked records
     * of review_list.
     */
    private JSONArray selectedRecords;
    @BindView(R.id.lyBottom) LinearLayout lyBottom;
    @BindView(R.id.lblSignSelected) TextView lblSignSelected;
    @BindView(R.id.lblByPass) TextView lblByPass;
    @BindView(R.id.cbSelectAll) SvCheckBox cbSelectAll;

    /**
     * The group_list entry whose group_id equals curr_grp_id, looked up on every page.
     */
    private JSONObject groupObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View xmlLayout = inflater.inflate(R.layout.fragment_mvv, container, false);
        // Binding must happen before configure, because configure and setSize touch the bound
        // views.
        ButterKnife.bind(this, xmlLayout);
        configure();
        return xmlLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // colWidth is recomputed first so that the rebind triggered by notifyDataSetChanged lays
        // rows out at the new width.
        setSize();
        if (tableAdapter != null)
        {
            tableAdapter.notifyDataSetChanged();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Recomputes the rights-driven flags and the column width, then refreshes the bottom bar and
     * the header. It is called at creation and again on each configuration change.
     */
    private void setSize()
    {
        bBatch = false;
        bBypass = false;
        int screenWidth = Utilities.getScreenWidth(requireActivity());
        // On a phone the table is made wider than the screen. For example, 400 px becomes 600 px,
        // and with 6 columns each column is 100 px.
        if(!Utilities.isTablet(requireContext())) {screenWidth = (int)(screenWidth * 1.5);}
        // The user counts as a reviewer only when their current study role equals the wf_role_1 of
        // the current review level. Only then are rights (7,37) and (7,40) checked for bBatch and
        // bBypass.
        boolean bReviewer = (General.getIntFromObject(currReviewLevel,"wf_role_1") == info.userCurrentStudyRoleID);
        if(bReviewer)
        {
            bBatch = info.rightGranted(7, 37, info.study_rights_list);
            bBypass = info.rightGranted(7, 40, info.study_rights_list);}
        // an extra "select" column is shown when the user may batch sign or bypass
        int nCols = (bReviewer && (bBatch || bBypass))?6:5;
        if(nCols == 6) {bUseBatch = true;}
        colWidth = screenWidth/nCols;
        lyBottom.setVisibility(View.GONE);
        // Select-all writes its state into the "checked" flag of every record loaded so far, then
        // rebinds so each row's checkbox shows it.
        cbSelectAll.setCallBack(box -> {
            try
            {
                for(int j=0; j<review_list.length(); j++)
                {
                    review_list.getJSONObject(j).put("checked",box.isChecked());}
                if(tableAdapter != null) {tableAdapter.notifyDataSetChanged();}
            }
            catch (Exception e) {Log.e(TAG, e.toString());}
        });
        // Both bottom buttons take the study's segment colour.
        General.makeBuilderButton(lblByPass,info.segColor);
        General.makeBuilderButton(lblSignSelected,info.segColor);
        adjustControls();
        addHeader();
    }

    /**
     * Rebuilds the header labels with ids 0 to 5, the same numbers used as sort columns. The
     * layout is cleared first because setSize and every processed page call this again.
     */
    private void addHeader()
    {
        llHeader.removeAllViews();
        makeHeaderLabel(llHeader, getString(R.string.site), colWidth,0);
        makeHeaderLabel(llHeader, getString(R.string.subject), colWidth,1);
        makeHeaderLabel(llHeader, getString(R.string.visit), colWidth,2);
        makeHeaderLabel(llHeader, getString(R.string.visit_date), colWidth,3);
        makeHeaderLabel(llHeader, getString(R.string.form), colWidth,4);
        if(bUseBatch) {makeHeaderLabel(llHeader, getString(R.string.select), colWidth,5);}
        setHeaderTap();
    }

    /**
     * In job mode, the table and the export button are hidden and nothing else changes. Otherwise
     * the bottom bar appears when either batch sign or bypass is granted, and each button shows
     * only with its own right.
     */
    private void adjustControls()
    {
        if(bJobMode)
        {
            tableView.setVisibility(View.GONE);
            btnExport.hide();
            return;
        }

        btnExport.show();
        tableView.setVisibility(View.VISIBLE);
        lyBottom.setVisibility(View.GONE);
        if(bBatch)
        {
            lyBottom.setVisibility(View.VISIBLE);
            lblSignSelected.setVisibility(View.VISIBLE);
        }
        else
        {
            lyBottom.setVisibility(View.GONE);
            lblSignSelected.setVisibility(View.GONE);
            lblByPass.setVisibility(View.GONE);
        }
        if(bBypass)
        {
            lyBottom.setVisibility(View.VISIBLE);
            lblByPass.setVisibility(View.VISIBLE);
        }
        else
        {
            lblByPass.setVisibility(View.GONE);
        }
    }

    /**
     * Each header label's view id is its column number, so a tap passes that number straight to
     * handleHeaderTap.
     */
    private void setHeaderTap()
    {
        for(int j=0; j < llHeader.getChildCount(); j++)
        {
            View v = llHeader.getChildAt(j);
            if(v != null) {v.setOnClickListener(vw -> handleHeaderTap(vw.getId()));}
        }
    }

    /**
     * Stores the new sort column and order on the server, then reloads from page 0. For example,
     * with column 2 in order 1, tapping column 2 sends column 2 in order 2, while tapping column 3
     * sends column 3 and keeps order 1. A failed request only dismisses the indicator and reloads
     * nothing.
     */
    private void handleHeaderTap(int buttonId)
    {
        try
        {
            // tapping the current sort column toggles the sort order
            if(sortColumn == buttonId)
            {
                if(sortOrder == 1) {sortOrder = 2;} else {sortOrder = 1;}
            }
            sortColumn = buttonId;
            JSONObject jSon = new JSONObject();
            jSon.put("mv_sort_col",sortColumn);
            jSon.put("mv_sort_ord",sortOrder);
            activityIndicator.show();
            String targetUrl  = info.wsURL.concat("/actionitem/6");
            APIHelper apiHelper = new APIHelper(requireContext(),info);
            apiHelper.jsonObjectPostRequest(targetUrl,jSon, (result, is_ok) -> {
                activityIndicator.dismiss();
                if(is_ok)
                {
                    String errMsg = General.getErrorFromObject(result);
                    if(!errMsg.isEmpty())
                    {
                        activityIndicator.dismiss();
                        Utilities.showWsError(requireContext(),getString(R.string.error_mv_report),errMsg);
                        return;
                    }
                    // A new sort invalidates the loaded rows, so the list is emptied and the chain
                    // restarts at page 0.
                    page_no = 0;
                    review_list = new JSONArray();
                    loadReport();
                }
            });
        }
        catch (Exception e) {Log.e(TAG, e.toString());}
    }

    /**
     * Header cells are exactly colWidth wide, like the row cells, so the columns line up. The
     * current sort column is drawn in yellow. Text is 12 sp when the screen width is below 600 and
     * 13 sp otherwise.
     */
    private void makeHeaderLabel(LinearLayout ll, String txt, int width, int buttonId)
    {
        TextView v = new TextView(ll.getContext());
        v.setText(txt);
        v.setId(buttonId);
        v.setGravity(Gravity.START);
        int clr = Color.WHITE;
        if(buttonId == sortColumn) {clr = Color.YELLOW;}
        v.setTextColor(clr);
        int pxPad = Utilities.dpToPx(2);
        float textSize = 13;
        if(Utilities.getScreenWidth(requireActivity()) < 600) {textSize = 12;}
        v.setTextSize(textSize);
        v.setPadding(pxPad,0,pxPad,0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.addView(v,lp);
    }

    private void configure()
    {
        try
        {
            if (getArguments() != null)
            {
                // Without arguments, info keeps whatever value was set on the public field.
                info = getArguments().getParcelable("Info");
            }
            btnBack.setVisibility(View.VISIBLE);
            navTitle.setText(review_name);
            activityIndicator = Utilities.progressDialog(getContext());
            setSize();
            toolBarCallBacks();
            // The table stays hidden until processReport has handled the first page.
            rl_container.setVisibility(View.GONE);
            review_list = new JSONArray();
            page_no = 0;
            loadReport();
        }
        catch (Exception e) {Log.e(TAG, e.toString());}
    }

    private void toolBarCallBacks()
    {
        // Only advancePage does anything; it routes toolbar paging through prepAdvancePage with
        // the direction codes described there.
        toolBar.bExcludePaging = true;
        toolBar.setCallBack(new AAToolBar.CallBack()
        {

            @Override
            public void advancePage(int direction) {
                prepAdvancePage(direction);
            }

            @Override
            public void rebuildTapped() {

            }
        });
    }

    /**
     * Fetches one page. A call with page_no 0 starts a new chain: it clears all_done, marks the
     * loop as running and shows the indicator. A failed request ends the chain without changing
     * the list.
     */
    private void loadReport()
    {
        try
        {
            if(page_no == 0) {all_done = false; bInLoop = true; activityIndicator.show();}
            JSONObject jSon = new JSONObject();
            {
                jSon.put("rrpt_type","2");
                jSon.put("wf_id",wf_id);
                jSon.put("page_no",page_no);
                jSon.put("page_size",1000);
            }
            String targetUrl  = info.wsURL.concat("/report/24");
            APIHelper apiHelper = new APIHelper(requireContext(),info);
            apiHelper.jsonObjectPostRequest(targetUrl,jSon, (result, is_ok) -> {
                if(is_ok)
                {
                    // Exceptions while handling a page are logged, and no further page is
                    // requested.
                    try {processReport(result);}
                    catch (Exception e) {Log.e(TAG, e.toString());}
                }
                else
                {
                    bInLoop = false;
                    activityIndicator.dismiss();
                }
            });
        }
        catch (Exception e) {Log.e(TAG, e.toString());}
    }

    /**
     * Handles one page. A server error ends the chain and shows the message. Otherwise it takes
     * the filter, sort and dropdown data from the response, appends this workflow's records,
     * rebuilds the views and decides whether to fetch the next page.
     */
    private void processReport(JSONObject result) throws Exception
    {
        String errMsg = General.getErrorFromObject(result);
        if(!errMsg.isEmpty())
        {
            bInLoop = false;
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(),getString(R.string.error_mv_report),errMsg);
            return;
        }
        group_list = General.getJsonArrayFormObject(result,"group_list");
        groupID = General.getIntFromObject(result,"curr_grp_id");
        groupObject = General.findDictKeyNumber(group_list, "group_id", groupID);
        sub_list = General.getJsonArrayFormObject(result,"sub_list");
        curr_sub_id = General.getIntFromObject(result,"curr_sub_id");
        site_list = General.getJsonArrayFormObject(result,"site_list");
        curr_site_id = General.getIntFromObject(result,"curr_site_id");
        sortOrder = General.getIntFromObject(result,"mv_sort_ord");
        sortColumn = General.getIntFromObject(result,"mv_sort_col");
        // The header is rebuilt so that the yellow label follows the sort column the server
        // returned.
        addHeader();
        mvRows = General.getIntFromObject(result,"mv_rows");
        mvPage = General.getIntFromObject(result,"mv_page");
        // Only the entry in review_lists whose wf_id matches this fragment is used. If none
        // matches, rows stays empty and the page adds nothing.
        JSONArray lists = General.getJsonArrayFormObject(result,"review_lists");
        JSONArray rows = new JSONArray();
        {
            for(int j=0; j < lists.length(); j++)
            {
                JSONObject jObj = lists.getJSONObject(j);
                if(General.getIntFromObject(jObj,"wf_id") != wf_id) {continue;}
                rows = General.getJsonArrayFormObject(jObj,"review_level_records");
                break;
            }
        }

        // Pages are appended, so review_list must be emptied and page_no set to 0 before a new
        // chain. configure, handleHeaderTap and processSaveFilter all do this.
        review_list = General.concatJSONArray(review_list,rows);
        if(activityIndicator.isShowing()) {activityIndicator.dismiss();}
        toolBar.setInfo(info);
        loadToolbar();
        adjustControls();
        // A new adapter is attached on every page, so the table always shows the whole accumulated
        // review_list.
        tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(requireContext(),0,tableView,tableAdapter);
        rl_container.setVisibility(View.VISIBLE);
        if(tableAdapter != null) {tableAdapter.notifyDataSetChanged();}
        page_no++;
        // keep fetching pages until the server reports eof or loading was cancelled
        bEOF = General.getBooleanFromObject(result,"eof");
        // Example: a page with eof false and no pending request sets page_no to 1 and calls
        // loadReport again. If advancePage ran meanwhile, all_done is true, so the chain ends here
        // and the deferred filter save starts.
        if(bEOF || all_done) {bInLoop = false; if(bWaiting){advancePage();}}
        else {loadReport();}
    }

    /**
     * Fills the toolbar from the latest page. A row count or page number of zero or below is shown
     * as empty text.
     */
    private void loadToolbar()
    {
        toolBar.bExcludePaging = true;
        toolBar.createSiteDD(site_list,curr_site_id);
        toolBar.createSubjectDD(sub_list,curr_sub_id);
        toolBar.createGroupDD(group_list,groupID);

        if(mvRows > 0) { toolBar.txtRows.setText(String.valueOf(mvRows));}
        else { toolBar.txtRows.setText("");}
        if(mvPage > 0) { toolBar.txtPage.setText(String.valueOf(mvPage));}
        else {toolBar.txtPage.setText("");}
        toolBar.adjustControls(curr_site_id);
    }

    @OnClick(R.id.btnBack) void backTapped()
    {
        // Setting all_done stops any page response still in flight from requesting another page
        // after the fragment is left.
        all_done = true;
        getParentFragmentManager().popBackStack();
    }

    /**
     * Marks the chain for stopping. Paging only proceeds at once when no page load is running;
     * otherwise processReport calls this again when the chain ends.
     */
    private void advancePage()
    {
        // when a page load is still running, the request is deferred until it finishes
        all_done = true; bWaiting = true; if(!bInLoop) {continueAdvancePage();}
    }

    /**
     * Sends the toolbar's current group, subject, site, page and row values as the saved report
     * filter (rpt_type 5). Page and rows are sent as the trimmed text of the toolbar fields.
     */
    private void continueAdvancePage()
    {
        try
        {
            // Paging controls stay disabled while the filter is saved. They are re-enabled once
            // the save request returns.
            toolBar.lblGo.setEnabled(false); toolBar.btnLeft.setEnabled(false); toolBar.btnRight.setEnabled(false);
            bWaiting = false;
            activityIndicator.show();
            JSONObject jSon = new JSONObject();
            {
                jSon.put("curr_grp_id",toolBar.ddGroup.getCurrentValue());
                jSon.put("curr_sub_id",toolBar.ddSubject.getCurrentValue());
                jSon.put("curr_site_id",toolBar.ddSite.getCurrentValue());
                jSon.put("mv_page",toolBar.txtPage.getText().toString().trim());
                jSon.put("mv_rows",toolBar.txtRows.getText().toString().trim());
                jSon.put("rpt_type","5");
            }
            String targetUrl  = info.wsURL.concat("/report/21");
            APIHelper apiHelper = new APIHelper(requireContext(),info);
            apiHelper.jsonObjectPostRequest(targetUrl,jSon, (result, is_ok) -> {
                activityIndicator.dismiss();
                if(is_ok)
                {
                    processSaveFilter(result);
                }
                else
                {
                    toolBar.btnLeft.setEnabled(true); toolBar.btnRight.setEnabled(true); toolBar.lblGo.setEnabled(true);
                }
            });
        }
        catch (Exception e) {Log.e(TAG, e.toString());}
    }

    /**
     * On a server error, the paging controls are re-enabled and the message is shown. On success,
     * the list is cleared and reloaded from page 0 so the saved filter takes effect.
     */
    private void processSaveFilter(JSONObject result)
    {
        String errMsg = General.getErrorFromObject(result);
        if(!errMsg.isEmpty())
        {
            activityIndicator.dismiss();
            toolBar.btnLeft.setEnabled(true); toolBar.btnRight.setEnabled(true); toolBar.lblGo.setEnabled(true);
            Utilities.showWsError(requireContext(),getString(R.string.save_report_filter_failed),errMsg);
            return;
        }
        toolBar.btnLeft.setEnabled(true); toolBar.btnRight.setEnabled(true); toolBar.lblGo.setEnabled(true);
        page_no = 0;
        review_list = new JSONArray();
        loadReport();
    }

    /**
     * Each row is rebuilt from its record in the header's order: site, subject, visit, status icon
     * with visit date, form, and a select checkbox when bUseBatch is set.
     */
    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @Override
        public EmptyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View listItemView = layoutInflater.inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(listItemView);
        }

        @Override
        public void onBindViewHolder(EmptyViewHolder holder, int position)
        {
            try
            {
                // Rows are recycled, so the cells of an earlier binding are removed first.
                holder.layoutRow.removeAllViews();
                JSONObject curr_rec = review_list.getJSONObject(position);
                String siteName = General.getStringFromObject(curr_rec,"site_name");
                String subName = General.getStringFromObject(curr_rec,"sub_profile_id");
                String intName = General.getStringFromObject(curr_rec,"int_name");
                String visitDate = General.getStringFromObject(curr_rec,"int_date_txt");
                String formName = General.getStringFromObject(curr_rec,"form_name");
                int rec_id = General.getIntFromObject(curr_rec,"trans_id");

                Common.makeLabel(holder.layoutRow,siteName,Gravity.START,colWidth);
                Common.makeLabel(holder.layoutRow,subName,Gravity.START,colWidth);
                Common.makeLabel(holder.layoutRow,intName,Gravity.START,colWidth);
                makeDetailStatusButton(holder.layoutRow, curr_rec, visitDate);
                Common.makeLabel(holder.layoutRow,formName,Gravity.START,colWidth);

                if(bUseBatch)
                {
                    makeDetailButton(holder.layoutRow,rec_id,General.getBooleanFromObject(curr_rec,"checked"));
                }

                int bgColor = R.color.card_color;
                // Rows alternate colours: even positions use bg_color and odd positions
                // card_color.
                if(position % 2 == 0){bgColor = R.color.bg_color;}

                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(),bgColor));
                holder.layoutRow.setPadding(0,Utilities.dpToPx(5),0,Utilities.dpToPx(5));
                // The row's id is its position, which the click handler uses to find the record in
                // review_list.
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(vw -> {
                    try
                    {
                        // The page chain is stopped before opening the form, then the form
                        // renderer is built from the tapped record's ids. When it calls back, the
                        // list is refreshed through prepAdvancePage(1).
                        all_done = true;
                        JSONObject current_rec = review_list.getJSONObject(vw.getId());
                        int form_id = General.getIntFromObject(current_rec,"form_id");
                        int trans_id = General.getIntFromObject(current_rec,"trans_id");
                        int int_id = General.getIntFromObject(current_rec,"int_id");
                        int site_id = General.getIntFromObject(current_rec,"site_id");
                        int sub_id = General.getIntFromObject(current_rec,"sub_id");
                        int ver_id = General.getIntFromObject(current_rec,"ver_id");
                        int vee_id = General.getIntFromObject(current_rec,"vee_id");
                        FRModel model = new FRModel();
                        {
                            model.setIntID(int_id);
                            model.setSiteID(site_id);
                            model.setFormID(form_id);
                            model.setTransID(trans_id);
                            model.setVeeID(vee_id);
                            model.setVerID(ver_id);
                            model.setSubID(sub_id);
                            model.setFkID(-1);
                            model.setLevel(3);
                            model.setFormType(3);
                            model.setInfo(info);
                        }
                        Bundle bundle = new Bundle();
                        {
                            bundle.putParcelable("FRModel",model);
                        }
                        FormRenderFragment fragment = new FormRenderFragment();
                        {
                            fragment.setArguments(bundle);
                            fragment.setCallBack(()->{prepAdvancePage(1);});
                        }
                        ((HomeActivity) requireActivity()).goToFragment(fragment);
                    }
                    catch (Exception e) {Log.e(TAG, e.toString());}
                });
            }
            catch (Exception e) {Log.e(TAG, e.toString());}
        }

        @Override
        public int getItemCount() {return review_list != null? review_list.length():0;}
    }

    /**
     * Adds the select cell. The checkbox id is the record's trans_id, and the cell width is
     * colWidth.
     */
    private void makeDetailButton(LinearLayout ll, int rec_id, boolean bChecked)
    {
        SvCheckBox cb = new SvCheckBox(getContext());
        {
            cb.setChecked(bChecked);
            cb.setId(rec_id);
        }

        LinearLayout cellLayout = new LinearLayout(getContext());
        {
            cellLayout.setGravity(Gravity.CENTER);
            // toggles the "checked" flag of the record whose trans_id matches the checkbox id
            cb.setCallBack(box -> {
                try
                {
                    for(int j=0; j < review_list.length(); j++)
                    {
                        JSONObject jObj = review_list.getJSONObject(j);
                        if(General.getIntFromObject(jObj,"trans_id") != box.getId()) {continue;}
                        jObj.put("checked",General.numberWithBool(!General.getBooleanFromObject(jObj,"checked")));
                    }
                }
                catch (JSONException e) {Log.e(TAG, e.toString());}
            });
        }
        cellLayout.addView(cb);
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(colWidth,LinearLayout.LayoutParams.WRAP_CONTENT);

        ll.addView(cellLayout,statusLp);
    }

    /**
     * Adds the visit date cell: an icon chosen from the record's form_status, followed by the date
     * text, centred in a colWidth-wide cell.
     */
    private void makeDetailStatusButton(LinearLayout ll, JSONObject curr_rec, String txt)
    {
        ImageButton imgBtn = new ImageButton(getContext());
        {
            Drawable img = CommonFunctions.getSatusIcon(requireContext(),curr_rec,"form_status");
            imgBtn.setBackground(img);
        }
        TextView v = new TextView(getContext());
        {
            v.setText(txt);
            v.setTextSize(14);
        }
        LinearLayout cellLayout = new LinearLayout(getContext());
        {
            cellLayout.setGravity(Gravity.CENTER);
        }
        cellLayout.addView(imgBtn);
        cellLayout.addView(v);
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(colWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.addView(cellLayout,statusLp);
    }

    // direction: 3 = next page, 2 = previous page, 1 = refresh
    private void prepAdvancePage(int direction)
    {
        // Next needs a positive row count and page number; previous needs mvPage above 1, so it
        // never goes below page 1. For example, mvPage 3 with next becomes 4 and is written to the
        // toolbar before saving. Refresh goes straight to advancePage.
        if(direction == 3) {if(mvRows > 0 && mvPage > 0) {mvPage += 1; toolBar.txtPage.setText(String.valueOf(mvPage)); advancePage();}}
        else if(direction == 2) { if(mvRows > 0 && mvPage > 1){mvPage -= 1; toolBar.txtPage.setText(String.valueOf(mvPage)); advancePage();}}
        else if(direction == 1) { advancePage();}
    }

    @OnClick(R.id.btnExport) void exportTapped()
    {
        // The export is requested with a fixed file name, and the progress dialog is handed to the
        // export helper.
        String fileName = String.format("%s","ReviewItems.xlsx");
        Bundle bundle = Common.exportBundle(info,-22,-1,fileName);
        Common.exportFile(requireActivity(),bundle,activityIndicator);
    }

    /**
     * Opens the sign dialog in normal mode, but only when at least one loaded record is checked.
     */
    @OnClick(R.id.lblSignSelected) void btnSignSelectedTapped()
    {
        getSelectedRecs();
        if(selectedRecords.length() == 0)
        {
            Utilities.showAlert(getContext(),getString(R.string.no_records_selected),getString(R.string.not_selected_any_records));
            return;
        }
        showSignDialog(false);
    }

    /**
     * Same as signing, but opens the dialog in bypass mode.
     */
    @OnClick(R.id.lblByPass) void btnByPassTapped()
    {
        getSelectedRecs();
        if(selectedRecords.length() == 0)
        {
            Utilities.showAlert(getContext(),getString(R.string.no_records_selected),getString(R.string.not_selected_any_records));
            return;
        }
        showSignDialog(true);
    }

    /**
     * Collects the checked records of review_list in list order. The array is recreated, so
     * earlier selections don't carry over.
     */
    private void getSelectedRecs()
    {
        try
        {
            selectedRecords = new JSONArray();
            for(int j=0; j < review_list.length(); j++)
            {
                JSONObject jObj = review_list.getJSONObject(j);
                if(!General.getBooleanFromObject(jObj,"checked")) {continue;}
                selectedRecords.put(jObj);
            }
        }
        catch (Exception ex) { Log.e(TAG, ex.toString());}
    }

    /**
     * The dialog receives the selected records and the review level as JSON strings, together with
     * the bypass mode. When it calls back, paging restarts at page 0 through a refresh, which
     * saves the filter and then reloads the list.
     */
    private void showSignDialog(boolean bByPass)
    {
        Bundle bundle = new Bundle();
        {
            bundle.putParcelable("Info",info);
            bundle.putBoolean("bBypass", bByPass);
            bundle.putString("selectedRecs", selectedRecords.toString());
            bundle.putString("currReviewLevel", currReviewLevel.toString());
        }
        ReviewWindowFragment fragment = new ReviewWindowFragment();
        {
            fragment.setTargetFragment(this,101);
            fragment.setArguments(bundle);
            fragment.setCallBack(()->{page_no = 0; prepAdvancePage(1);});
        }
        fragment.show(getParentFragmentManager(),"dialog");
    }
}
