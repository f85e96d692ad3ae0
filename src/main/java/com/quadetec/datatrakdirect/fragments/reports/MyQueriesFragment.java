/*
 * Fetches the user's queries from the web service, counts them into eight categories and shows one
 * tappable row per category with its count. onCreateView reads the Info argument and creates the
 * progress dialog. loadSystem then issues the GET request, and its callback hands the response to
 * processQueryReports. That method stores the query and site arrays, runs tallyQueries to fill
 * queryTally, then buildMenu to turn those counts into arrMenu, which QueryAdapter renders.
 * tallyQueries must run before buildMenu because the captions read queryTally. Tapping a row opens
 * NewQueryReportFragment for that category, and the filter icon opens QueryFilterFragment as a
 * dialog.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQueriesFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "MyQueries";
    /**
     * Created only when arguments are present, and shown and dismissed around each request in
     * loadSystem.
     */
    private AlertDialog activityIndicator;
    /**
     * Position of the last tapped row, which is drawn in the highlight colour; -1 means no row is
     * highlighted.
     */
    private int row_index = -1;
    /**
     * query_list and site_list come from the server response, and arrMenu holds the eight rows
     * built from the counts.
     */
    private JSONArray query_list, site_list, arrMenu;
    /**
     * Eight counters whose index equals both the menu row position and that row's recId in
     * buildMenu.
     */
    private int [] queryTally;
    /**
     * Session data from the fragment arguments; it supplies wsURL and is passed on to APIHelper
     * and to every fragment opened from here.
     */
    private Info info;

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblQueryReports) TextView lblQueryReports;
    @BindView(R.id.tableQueries) RecyclerView tableQueries;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.btnInfo) ImageButton btnInfo;
    @BindView(R.id.llContent) LinearLayout llContent;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_queries, container, false);
        // Binding must happen before loadSystem, because setColors writes to the bound views.
        ButterKnife.bind(this,v);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        // Runs on every view creation, so returning to this screen refetches the list and
        // recomputes the counts.
        loadSystem();
        return v;
    }

    private void setColors() {
        llContent.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.bg_color));
        lblQueryReports.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        navTitle.setText(getString(R.string.my_queries));
        btnBack.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        // btnInfo is reused as a filter button: its icon becomes the filter drawable, and its
        // layoutInfo container opens filterQuery.
        btnInfo.setBackgroundResource(R.drawable.ic_filter);
    }

    private void loadSystem() {
        setColors();
        String query = info.wsURL.concat("/query/5");
        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(),info);
        // The dialog is dismissed before parsing, so it closes even when parsing fails; a
        // JSONException is only logged and the table stays empty.
        apiHelper.jsonObjectGetRequest(query, (JSONObject r, boolean completed) -> {
            activityIndicator.dismiss();
            try {
                processQueryReports(r);
            } catch (JSONException e){ Log.e(TAG,e.toString());}
        });
    }

    private void processQueryReports(JSONObject r) throws JSONException{
        // A non-empty error message shows an error dialog instead, and no adapter is attached, so
        // the table shows nothing.
        String errMsg = General.getErrorFromObject(r);
        if (!errMsg.isEmpty()) {
            Utilities.showWsError(requireContext(),getString(R.string.error_retrieving_queries),errMsg);
        } else {
            // getJSONArray throws if either key is missing, and that exception ends up in the log
            // in loadSystem's callback.
            query_list = r.getJSONArray("query_list");
            site_list = r.getJSONArray("site_list");
            tallyQueries();
            buildMenu();
            QueryAdapter queryAdapter = new QueryAdapter();
            CommonFunctions.decorateTable(getContext(),0,tableQueries,queryAdapter);
        }
    }

    private void tallyQueries() throws JSONException{
        // A new array each time, so a reload does not add to the previous counts.
        queryTally = new int[8];
        for(int i=0; i<=7;i++){
            queryTally[i] = 0;
        }

        int type,msgtype;
        String user;
        // Example: one query with qu_type 3, qu_last_msg_type 2 and a blank user name adds one to
        // indices 1, 4, 5 and 7.
        for (int i=0; i<query_list.length(); i++){
            JSONObject o = query_list.getJSONObject(i);
            type = General.getIntFromObject(o,"qu_type");
            user = General.getStringFromObject(o,"qu_user_name");
            msgtype = General.getIntFromObject(o,"qu_last_msg_type");
            // A blank or whitespace-only user name is counted as a system query.
            if (user.trim().isEmpty()) user = "System";

            // Only message types 1, 2 and 3 are counted here, so indices 0 to 2 may add up to less
            // than the total in index 7.
            if (msgtype == 1) {
                queryTally[0]++;
            } else if (msgtype == 2) {
                queryTally[1]++;
            } else if (msgtype == 3) {
                queryTally[2]++; //closed
            }

            // These two pairs split every query, so index 3 plus index 4 equals index 7, and so
            // does index 5 plus index 6.
            if (!user.equals("System")) queryTally[3]++; //manual queries
            if (user.equals("System")) queryTally[4]++; //system queries
            if (type == 3)queryTally[5]++; //field level queries
            if (type != 3)queryTally[6]++; //form level queries
            queryTally[7]++; //all queries
        }
    }

    private void buildMenu() throws JSONException {
        // Rows are added in the same order as their recId 0 to 7, so arrMenu position, recId and
        // tally index all match.
        arrMenu = new JSONArray();
        JSONObject o   = buildMenuItem(getString(R.string.open_query_site),getString(R.string.list_of_all_open_queries),0,R.drawable.querymain);
        arrMenu.put(o);
        o = buildMenuItem(getString(R.string.open_query_monitor),getString(R.string.list_of_all_open_queries_waiting),1,R.drawable.queryresponse);
        arrMenu.put(o);
        o = buildMenuItem(getString(R.string.closed_queries),getString(R.string.list_of_all_closed_queries),2,R.drawable.queryclose);
        arrMenu.put(o);
        o = buildMenuItem(getString(R.string.manual_queries),getString(R.string.list_of_all_manual_queries),3,R.drawable.info);
        arrMenu.put(o);
        o = buildMenuItem(getString(R.string.system_queries),getString(R.string.list_of_all_generated_queries),4,R.drawable.redx);
        arrMenu.put(o);
        o = buildMenuItem(getString(R.string.field_level_queries),getString(R.string.provide_all_field_queries),5,R.drawable.queryclose);
        arrMenu.put(o);
        o = buildMenuItem(getString(R.string.form_level_queries),getString(R.string.provide_all_form_queries),6,R.drawable.queryclose);
        arrMenu.put(o);
        o = buildMenuItem(getString(R.string.all_queries),getString(R.string.list_all_queries),7,R.drawable.queryresponse);
        arrMenu.put(o);
    }

    /**
     * Builds one row object that holds the caption, the detail text, the option number and the
     * icon.
     */
    private JSONObject buildMenuItem(String caption, String detail, int recId, int iResource) throws JSONException{
        JSONObject o = new JSONObject();
        // Example: with queryTally[2] equal to 4, the caption becomes the closed-queries text
        // followed by " (4)".
        String c = String.format("%s (%s)",caption,queryTally[recId]);
        o.put("menu_option_txt",c);
        o.put("menu_detail_txt",detail);
        // Stored one-based, so row 0 gives option 1 and row 7 gives option 8; this value is passed
        // as aaType when the row is tapped.
        o.put("menu_option",recId+1);
        o.put("menu_image",iResource);
        return o;
    }

    /**
     * Renders arrMenu as cards, reading each row object by its adapter position.
     */
    private class QueryAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, @SuppressLint("RecyclerView") int position) {
            try {
                JSONObject o = arrMenu.getJSONObject(position);
                holder.lblTitle.setText(General.getStringFromObject(o,"menu_option_txt"));
                holder.lblDetail.setText(General.getStringFromObject(o,"menu_detail_txt"));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));
                holder.lblDetail.setVisibility(View.VISIBLE);
                // Lets the status icon keep its own size, centred in a container of at least 50 dp
                // by 50 dp.
                holder.btnStatus.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                holder.llStatus.setMinimumWidth(Utilities.dpToPx(50));
                holder.llStatus.setGravity(Gravity.CENTER);
                holder.llStatus.setMinimumHeight(Utilities.dpToPx(50));
                holder.btnStatus.setVisibility(View.VISIBLE);
                holder.btnStatus.setBackgroundColor(Color.TRANSPARENT);
                holder.btnStatus.setImageResource(General.getIntFromObject(o,"menu_image"));

                // The position is stored as the row's view id so the click handler can look up the
                // matching arrMenu entry; it is reset on every bind.
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    try {
                        int id = v.getId();
                        row_index = id;
                        // Rebinds every row so the previously highlighted row goes back to the
                        // card colour and the tapped row gets the highlight.
                        notifyDataSetChanged();
                        JSONObject r = arrMenu.getJSONObject(id);
                        int aaType = General.getIntFromObject(r,"menu_option");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Info", info);
                        bundle.putInt("aaType",aaType);
                        // Sends "[]" when no site list has been loaded, so the next fragment
                        // always receives a JSON array string.
                        bundle.putString("site_list",site_list != null ? site_list.toString() : new JSONArray().toString());
                        NewQueryReportFragment fragment = new NewQueryReportFragment();
                        fragment.setArguments(bundle);
                        ((HomeActivity)requireActivity()).goToFragment(fragment);
                    } catch (Exception ex){ Log.e(TAG,ex.toString());}
                });
                // The colour is set on every bind, because recycled views would otherwise keep a
                // previous row's highlight.
                int rowColor = R.color.card_color;
                if (row_index == position) rowColor = R.color.hl_color;
                holder.row.setBackgroundColor(ContextCompat.getColor(requireContext(),rowColor));
            }catch (Exception e){Log.e(TAG,e.toString());}
        }

        @Override
        public int getItemCount() {
            // Zero until buildMenu has run, so the table is empty while the request is pending or
            // after an error.
            return arrMenu != null ? arrMenu.length() : 0;
        }
    }

    @OnClick(R.id.layoutBack)
    public void moveBack() { getParentFragmentManager().popBackStack(); }

    @OnClick (R.id.layoutInfo)
    void filterQuery(){
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putString("site_list",site_list != null ? site_list.toString() : new JSONArray().toString());
        QueryFilterFragment fragment = new QueryFilterFragment();
        fragment.setArguments(bundle);
        fragment.show(getParentFragmentManager(),null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == 101) {
            boolean bReload = data.getBooleanExtra("bReload",false);
            if (bReload) loadSystem();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
