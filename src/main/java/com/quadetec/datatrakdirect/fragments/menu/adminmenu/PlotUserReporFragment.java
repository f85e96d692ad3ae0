/*
 * Shows a full-screen dialog that fetches a list of user records from the web service and lays
 * them out as an eleven-column table under a header row whose labels pick the sort column.
 * onCreateView reads the Info and admin flag from the arguments, then loadSystem requests the
 * list. processUserList stores the records and the current sort column, and setUpSystem builds the
 * header and attaches a fresh adapter, whose rows are filled by addRow. Tapping a header label
 * posts the new column to the service and, on success, reloads the list. The shared column width
 * colWdith is set in addHeader before any cell is built, so header and row cells line up.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlotUserReporFragment extends DialogFragment implements View.OnClickListener  {
    private final String TAG = "PlotUserReporFrag";
    private AlertDialog activityIndicator;
    private boolean bAdminMode;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.ll_header) LinearLayout ll_header;
    @BindView(R.id.tableList) RecyclerView tableList;
    private JSONArray coor_list;
    private int sortColumn;
    private Info info;
    private int colWdith;
    public PlotUserReporFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plot_user_repor, container, false);
        ButterKnife.bind(this, view);
        // The arguments bundle is required: info and the progress dialog are only assigned here,
        // and loadSystem uses both right away.
        if (getArguments() != null) {
            this.info = getArguments().getParcelable("Info");
            bAdminMode = getArguments().getBoolean("bAdminMode");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.user_list));
        loadSystem();
        return view;
    }

    private void loadSystem() {
        // Admin mode only changes which endpoint path is requested; both responses are parsed the
        // same way.
        String _url = info.wsURL.concat(bAdminMode ? "/user/7" : "/user/6");
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(_url, (response, bResponse) -> {
            // The progress dialog is dismissed for every response; a JSON parse failure is only
            // logged and leaves the table as it was.
            activityIndicator.dismiss();
            if (bResponse) {
                try {
                    processUserList(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else activityIndicator.dismiss();
        });
    }

    private void processUserList(JSONObject jsObject) throws JSONException {
        String error = General.getErrorFromObject(jsObject);
        // A non-empty error string shows an error dialog and returns early, so the previously
        // loaded rows and header stay unchanged.
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_coordinate_list), error);
            return;
        }
        // getJSONArray throws JSONException when the key is missing; it propagates to the catch in
        // loadSystem.
        this.coor_list = jsObject.getJSONArray("ip_list");
        this.sortColumn = General.getIntFromObject(jsObject, "sortcol");
        setUpSystem();
    }

    /**
     * Runs after every load and on configuration changes, rebuilding the header and replacing the
     * adapter so all rows are rebound with the current column width.
     */
    private void setUpSystem() {
        this.addHeader();
        PlotUserReportAdapter adapter = new PlotUserReportAdapter();
        CommonFunctions.decorateTable(this.getContext(), 0, this.tableList, adapter);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Rebuilding here recomputes colWdith from the new screen width, for example after
        // rotation; if nothing has loaded yet, coor_list is null and the adapter shows no rows.
        setUpSystem();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the dialog window to fill the screen both ways instead of using its default
        // wrapped size.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void addHeader() {
        // Eleven columns of equal width
        this.colWdith = (Utilities.getScreenWidth(requireActivity()) - 4) / 11;
        // Clearing first keeps repeated calls from stacking a second set of labels.
        this.ll_header.removeAllViews();
        this.ll_header.setBackgroundColor(info.segColor);
        this.ll_header.setOrientation(LinearLayout.HORIZONTAL);
        this.ll_header.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.dpToPx(50));
        this.ll_header.setLayoutParams(lp);
        // The last argument is the column number, from 1 to 11. It is stored as the label's tag,
        // sent as sortcol when tapped and compared with sortColumn to pick the highlight.
        this.makeLabel(this.ll_header, this.getString(R.string.date), Gravity.CENTER,1);
        this.makeLabel(this.ll_header, this.getString(R.string.user), Gravity.START,2);
        this.makeLabel(this.ll_header, this.getString(R.string.email), Gravity.START,3);
        this.makeLabel(this.ll_header, this.getString(R.string.continent), Gravity.START,4);
        this.makeLabel(this.ll_header, this.getString(R.string.country), Gravity.START,5);
        this.makeLabel(this.ll_header, this.getString(R.string.region), Gravity.START,6);
        this.makeLabel(this.ll_header, this.getString(R.string.city), Gravity.START,7);
        this.makeLabel(this.ll_header, this.getString(R.string.postal_code), Gravity.START,8);
        this.makeLabel(this.ll_header, this.getString(R.string.time_zone), Gravity.START,9);
        this.makeLabel(this.ll_header, this.getString(R.string.isp), Gravity.START,10);
        this.makeLabel(this.ll_header, this.getString(R.string.origin), Gravity.START,11);
    }

    private void addRow(LinearLayout ll, JSONObject obj) {
        // Rows are recycled by the RecyclerView, so the old cells must be removed before adding
        // new ones.
        ll.removeAllViews();
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        String sic_user = General.getStringFromObject(obj, "user_name");
        String sic_email = General.getStringFromObject(obj, "user_email");
        String sic_date = General.getStringFromObject(obj, "sic_date");
        String sd_cont = General.getStringFromObject(obj, "sd_cont_name");
        String sd_cou = General.getStringFromObject(obj, "sd_cou_name");
        String sd_reg = General.getStringFromObject(obj, "sd_reg_name");
        String city = General.getStringFromObject(obj, "sd_city");
        String sd_zip = General.getStringFromObject(obj, "sd_zip");
        String tz = General.getStringFromObject(obj, "sd_tz");
        String isp = General.getStringFromObject(obj, "sd_isp");
        int sic_app = General.getIntFromObject(obj, "sic_app");
        // The origin defaults to the app name; sic_app 2 and 3 select other labels, and any other
        // value, including a missing one, keeps the default.
        String origen = getString(R.string.app_name);
        if (sic_app == 2)
            origen = "csCoder - App";
        else if (sic_app == 3)
            origen = getString(R.string.clinical_studio);
        // Cells are added in the same order as the header labels so each value sits under its
        // column.
        this.makeDetailLabel(ll, sic_date, Gravity.CENTER);
        this.makeDetailLabel(ll, sic_user, Gravity.START);
        this.makeDetailLabel(ll, sic_email, Gravity.START);
        this.makeDetailLabel(ll, sd_cont, Gravity.START);
        this.makeDetailLabel(ll, sd_cou, Gravity.START);
        this.makeDetailLabel(ll, sd_reg, Gravity.START);
        this.makeDetailLabel(ll, city, Gravity.START);
        this.makeDetailLabel(ll, sd_zip, Gravity.START);
        this.makeDetailLabel(ll, tz, Gravity.START);
        this.makeDetailLabel(ll, isp, Gravity.START);
        this.makeDetailLabel(ll, origen, Gravity.START);
    }

    private void makeLabel(LinearLayout ll, String _val, int align, int tag) {
        TextView tv = new TextView(getContext());
        tv.setText(_val);
        tv.setTag(tag);
        // Horizontal alignment comes from the caller; vertical centering is always added.
        tv.setGravity(align | Gravity.CENTER_VERTICAL);
        tv.setTextColor(tag == this.sortColumn ? Color.YELLOW : Color.WHITE);
        // Screen width under 600 px gives 12 sp text, otherwise 13 sp.
        float _sizeFont = Utilities.getScreenWidth(requireActivity()) < 600 ? 12.0F : 13.0F;
        tv.setTextSize(_sizeFont);
        tv.setOnClickListener(this);
        tv.setPadding(3, 3, 3, 3);
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(colWdith, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.addView(tv, lp);
    }

    @Override
    public void onClick(View view) {
        // Recolors every header label so only the tapped one, matched by its integer tag, is
        // yellow.
        for (int idx = 0; idx < this.ll_header.getChildCount(); ++idx) {
            View iv = this.ll_header.getChildAt(idx);
            if (iv instanceof TextView) {
                TextView tv = (TextView) iv;
                if ((int) iv.getTag() == (int) view.getTag())
                    tv.setTextColor(Color.YELLOW);
                else
                    tv.setTextColor(Color.WHITE);
            }
        }
        // The tag is turned into a string and back into an int to become the new sort column.
        this.sortColumn = Utilities.convertStringNumber(String.valueOf(view.getTag()));
        try {
            JSONObject obj = new JSONObject();
            obj.put("sortcol", this.sortColumn);
            String _url = info.wsURL.concat("/user/23");
            activityIndicator.show();
            // Only a successful response is processed; otherwise the header keeps the new
            // highlight and no reload happens.
            new APIHelper(requireContext(), info).jsonObjectPostRequest(_url, obj, (response, bResponse) -> {
                activityIndicator.dismiss();
                if (bResponse) {
                    this.processSortColumn(response);
                }
            });
        } catch(Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void processSortColumn(JSONObject jsObject) {
        String error = General.getErrorFromObject(jsObject);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.store_sort_failed), error);
            return;
        }
        // Reloading fetches the list again, with the rows and sortcol as the service now returns
        // them.
        this.loadSystem();
    }

    private void makeDetailLabel(LinearLayout ll, String value, int align) {
        TextView tv = new TextView(getContext());
        tv.setText(value);
        tv.setGravity(align);
        tv.setTextColor(this.info.segColor);
        // Detail text is smaller than the header: 10 sp under 600 px of screen width, otherwise 12
        // sp.
        float _sizeFont = Utilities.getScreenWidth(requireActivity()) < 600 ? 10.0F : 12.0F;
        tv.setTextSize(_sizeFont);
        LinearLayout.LayoutParams lp;
        // Uses the same colWdith as the header labels, but the height wraps the text instead of
        // filling the row.
        lp = new LinearLayout.LayoutParams(colWdith, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.addView(tv, lp);
    }

    @OnClick(R.id.layoutBack) public void back() {
        this.dismiss();
    }

    /**
     * Reads the enclosing fragment's coor_list directly, so a reload only shows new data once
     * setUpSystem attaches a new adapter.
     */
    private class PlotUserReportAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rl = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(rl);
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
            try {
                // Any failure while binding, such as an element that is not an object, is logged
                // and the row is left as it was.
                JSONObject obj = coor_list.getJSONObject(position);
                holder.layoutRow.setId(position);
                holder.layoutRow.setId(position);
                PlotUserReporFragment.this.addRow(holder.layoutRow, obj);
                // Even positions get the highlight color and odd positions get the card color,
                // giving alternating stripes.
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), position % 2 == 0  ? R.color.hl_color : R.color.card_color));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until a list has been loaded.
            return (coor_list != null) ? coor_list.length() : 0;
        }
    }
}
