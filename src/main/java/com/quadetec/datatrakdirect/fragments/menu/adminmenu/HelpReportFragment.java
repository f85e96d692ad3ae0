/*
 * Shows a read-only table of help texts fetched from a web service, with seven fixed columns.
 * onCreateView reads the "Info" argument, then setColors sizes the columns from the screen width,
 * builds the header row and calls loadForm, which requests "/help/1" under info.helpWSURL while a
 * progress dialog is shown. On success the "all_help" array is stored and a HelpAdapter is
 * attached to the RecyclerView, and each row is rebuilt by addRow from one JSON object. Header
 * cells and row cells take their widths from the same colWidth array, so the columns line up.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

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
import androidx.fragment.app.FragmentManager;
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
import org.json.JSONObject;

public class HelpReportFragment extends Fragment {
    private final String TAG = "DeviceByUser";
    private AlertDialog activityIndicator;
    private Info info;

    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;

    @BindView(R.id.llHeader) LinearLayout llHeader;
    @BindView(R.id.tableReports) RecyclerView tableReports;
    /**
     * Pixel width of each column, filled by setColors from colPer and tableWidth. makeHeader and
     * makeLabel index it by column number 0 to 6, so it must be filled before either of them runs.
     */
    private Integer[] colWidth;
    /**
     * Each column's share of tableWidth in percent; the seven values add up to 100.
     */
    private Integer[] colPer;
    private int tableWidth;
    private int noCols;
    private JSONArray all_list;
    /**
     * The array the adapter reads; while it is null, getItemCount reports zero rows.
     */
    private JSONArray help_list;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_report, container, false);
        ButterKnife.bind(this, v);

        // Without arguments, info and activityIndicator stay null and setColors never runs, so no
        // header or data is built and the screen stays empty.
        if(getArguments() != null){
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            setColors();
        }

        return  v;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void setColors() {
        navTitle.setText(String.format("%s", "Help Report"));
        btnBack.setVisibility(View.VISIBLE);

        int width = Utilities.getScreenWidth(requireActivity());
        // On a non-tablet the table is laid out at twice the screen width, so the columns together
        // are wider than the visible screen.
        if (!Utilities.isTablet(getContext())) width = width * 2;
        // For example, a 1080 px wide phone gives 2160 px, minus the pixel size of 6 dp.
        tableWidth = width - Utilities.dpToPx(6);

        noCols = 7;
        colPer = new Integer[noCols];
        colPer[0]=5;
        colPer[1]=13;
        colPer[2]=10;
        colPer[3]=15;
        colPer[4]=7;
        colPer[5]=10;
        colPer[6]=40;

        colWidth = new Integer[noCols];
        // Each width is the integer part of percent/100 times tableWidth. With tableWidth 2000,
        // column 0 (5) gets 100 px and column 6 (40) gets 800 px. Truncation can leave the row a
        // few pixels narrower than tableWidth.
        for(int i=0;i<noCols;i++){
            double intPer = (double)colPer[i]/100;
            double w = intPer * tableWidth;
            colWidth[i] = (int)w;
        }

        // Clearing first keeps header cells from piling up if setColors runs again on the same
        // header layout.
        llHeader.removeAllViews();
        llHeader.setMinimumHeight(Utilities.dpToPx(50));
        llHeader.setOrientation(LinearLayout.HORIZONTAL);

        // The order of these calls sets the left-to-right order of the header cells, and it
        // matches the order in which addRow fills each data row.
        makeHeader(getString(R.string.id), 0);
        makeHeader(getString(R.string.page), 1);
        makeHeader(getString(R.string.ctrl_id), 2);
        makeHeader(getString(R.string.ctrl), 3);
        makeHeader(getString(R.string.ctrl_type), 4);
        makeHeader(getString(R.string.language), 5);
        makeHeader(getString(R.string.text), 6);

        // Loading starts only after colWidth is filled, because binding rows reads it.
        loadForm();
    }

    private void loadForm() {
        activityIndicator.show();

        // The path is appended to helpWSURL exactly as given, with no handling of slashes.
        String url = info.helpWSURL.concat("/help/1");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (json, ok) -> {
            // The dialog is dismissed before ok is checked, so it also closes when the request
            // fails; a failed request shows nothing else here.
            activityIndicator.dismiss();
            if (ok) {
                try {
                    processGetAllHelp(json);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processGetAllHelp(JSONObject json) {
        // A non-empty error text in the response is shown in a dialog and stops processing before
        // any list or adapter is set.
        String error = General.getErrorFromObject(json);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_help), error);
            return;
        }
        all_list = General.getJsonArrayFormObject(json, "all_help");
        help_list = General.getJsonArrayFormObject(json, "all_help");
        // A new adapter is created on each successful load and passed to decorateTable together
        // with the RecyclerView.
        HelpAdapter helpAdapter = new HelpAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableReports, helpAdapter);
    }

    /**
     * Adapter over help_list. Every row inflates row_query_report into an EmptyViewHolder, and
     * addRow refills its layoutRow on each bind.
     */
    private class HelpAdapter extends RecyclerView.Adapter<EmptyViewHolder> {
        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View rowView = inflater.inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder viewHolder, int position) {
            try {
                JSONObject jHelp = help_list.getJSONObject(position);

                addRow(viewHolder.layoutRow, jHelp);

                viewHolder.layoutRow.setId(position);
                int colorBg = ContextCompat.getColor(requireContext(), R.color.bg_color);
                int colorRow = ContextCompat.getColor(requireContext(), R.color.card_color);
                // Even positions get bg_color and odd positions get card_color, so rows 0 and 2
                // share one colour and rows 1 and 3 the other, which gives stripes.
                int color = position % 2 == 0 ? colorBg : colorRow;
                viewHolder.layoutRow.setBackgroundColor(color);
            } catch (Exception ex) {
                Log.e("DDFrag", ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            return help_list != null ? help_list.length() : 0;
        }
    }

    /**
     * Fills one row with seven cells in header order, reading the keys hp_id through txt from the
     * given object.
     */
    private void addRow(LinearLayout llData, JSONObject jHelp) {
        // Recycled rows still hold the cells of their previous item, so those are removed before
        // the new cells are added.
        llData.removeAllViews();
        llData.setGravity(Gravity.CENTER_VERTICAL);
        llData.setOrientation(LinearLayout.HORIZONTAL);

        String hp_id = General.getStringFromObject(jHelp,"hp_id");
        String hp_description = General.getStringFromObject(jHelp,"hp_description");
        String hpc_id = General.getStringFromObject(jHelp,"hpc_id");
        String hpc_desc = General.getStringFromObject(jHelp,"hpc_desc");
        String hpc_type = General.getStringFromObject(jHelp,"hpc_type");
        String lang_cult_abbr = General.getStringFromObject(jHelp,"lang_cult_abbr");
        String txt = General.getStringFromObject(jHelp,"txt");

        // IDs, the type and the language are centred; the three text columns are start-aligned.
        makeLabel(llData,hp_id,0,Gravity.CENTER);
        makeLabel(llData,hp_description,1,Gravity.START);
        makeLabel(llData,hpc_id,2,Gravity.CENTER);
        makeLabel(llData,hpc_desc,3,Gravity.START);
        makeLabel(llData,hpc_type,4,Gravity.CENTER);
        makeLabel(llData,lang_cult_abbr,5,Gravity.CENTER);
        makeLabel(llData,txt,6,Gravity.START);
    }

    /**
     * Adds one header cell whose width is colWidth[col] and which fills the header's height, with
     * white text on seg_color.
     */
    private void makeHeader(String text, int col){
        double w = colWidth[col];
        TextView lbl = new TextView(getContext());

        lbl.setMinimumHeight(Utilities.dpToPx(40));
        lbl.setText(text);
        lbl.setGravity(Gravity.CENTER);
        lbl.setTextColor(Color.WHITE);
        int segColor = ContextCompat.getColor(getContext(), R.color.seg_color);
        lbl.setBackgroundColor(segColor);
        float ts = 13;
        lbl.setTextSize(ts);
        int p3 = Utilities.dpToPx(3);
        lbl.setPadding(p3,p3,p3,p3);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) w, LinearLayout.LayoutParams.MATCH_PARENT);
        llHeader.addView(lbl, params);
    }

    /**
     * Adds a data cell whose width is colWidth[col] and whose height wraps its text, so a long txt
     * value makes its row taller.
     */
    private void makeLabel(LinearLayout ll, String text, int col, int gravity){
        double w = colWidth[col];
        TextView lbl = new TextView(getContext());
        lbl.setMinimumHeight(Utilities.dpToPx(40));
        lbl.setText(text);
        lbl.setGravity(gravity);
        int tcolor = ContextCompat.getColor(requireContext(), R.color.title_color);
        lbl.setTextColor(tcolor);
        lbl.setBackgroundColor(Color.TRANSPARENT);
        float width = Utilities.getScreenWidth(requireActivity());
        // The value from getScreenWidth is compared with 600 as it is returned: below 600 the text
        // size is 13, otherwise 14.
        float ts = (width < 600) ? 13 : 14;
        lbl.setTextSize(ts);
        int p3 = Utilities.dpToPx(3);
        lbl.setPadding(p3,p3,p3,p3);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) w, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.addView(lbl, params);
    }

    /*  ==============================================
     backTapped
     ============================================== */
    @OnClick(R.id.layoutBack) void backTapped(){
        // popBackStack removes the top entry of the parent manager's back stack asynchronously.
        final FragmentManager fm = getParentFragmentManager();
        fm.popBackStack();
    }
}
