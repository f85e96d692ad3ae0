/*
 * Shows the delete log as a wide table. The header labels use fixed percentage widths, and there
 * is one row per record fetched from /form/9. configure reads Info, creates the progress dialog,
 * builds the header and then starts the request. processReport stores rec_list in logRecs and
 * attaches a TableAdapter whose rows size their labels from the same arrColumns as the header. A
 * configuration change rebuilds the header and the column widths for the new screen width.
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
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteLogFragment extends Fragment {
   private Info info;
   /**
    * Records from the reply's rec_list; null until a good reply, which getItemCount reads as zero
    * rows.
    */
   private JSONArray logRecs;
   @BindView(R.id.ll_header) LinearLayout ll_header;
   @BindView(R.id.btnBack) ImageButton btnBack;
   @BindView(R.id.navTitle) TextView navTitle;
   @BindView(R.id.btnInfo) ImageButton btnInfo;
   @BindView(R.id.tableView) RecyclerView tableView;
   private AlertDialog activityIndicator;
   /**
    * Table width in pixels, which the column percentages are taken of.
    */
   private int screenWidth;
   /**
    * Pixel widths of the eight columns, in header order; the header and every row index it 0 to 7,
    * and addHeader recomputes it.
    */
   ArrayList<Integer> arrColumns;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_delete_log,container,false);
        ButterKnife.bind(this, v);
        configure();
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The header is rebuilt so its labels match the new screen width.
        addHeader();
    }

    private void configure() {
        btnBack.setVisibility(View.VISIBLE);
        // info must arrive in the arguments, because loadSystem reads info.wsURL.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
        }
        navTitle.setText(getString(R.string.view_delete_log));
        activityIndicator = Utilities.progressDialog(getContext());
        // The header is built before the request starts, so arrColumns exists before any row can
        // bind.
        addHeader();
        loadSystem();
    }

    private void loadSystem() {
        String wsUrl = info.wsURL.concat("/form/9");
        activityIndicator.show();
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(wsUrl, (responseObj, success) -> {
            activityIndicator.dismiss();
            // If the fragment was detached while waiting, this stops before processReport calls
            // requireContext.
            if (!isAdded()) return;
            if (success) {
                processReport(responseObj);
            }
        });
    }

    private void processReport(JSONObject responseObj) {
        String message = General.getErrorFromObject(responseObj);
        if (!message.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_sites), message);
            return;
        }
        // Replaces any earlier records; decorateTable then attaches a new adapter over them.
        logRecs = General.getJsonArrayFormObject(responseObj, "rec_list");
        TableAdapter tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 1, tableView, tableAdapter);
    }

    private void addHeader() {
        try {
            int twp = Utilities.getScreenWidth(requireActivity());
            // Phones get a table 1.5 times the screen width so it scrolls sideways; for example, a
            // width of 1080 gives 1620, while a tablet keeps 1080.
            screenWidth = Utilities.isTablet(requireActivity()) ? twp : (int) (twp * 1.5);
            // The percentages add up to 100. With a width of 1620, a 12 column gives 12*1620/100 =
            // 194 after integer division, and the 31 column gives 502.
            Integer[] colSize = {12, 12, 12, 12, 31, 7, 7, 7};
            List<Integer> asList = Arrays.asList(colSize);
            ArrayList<Integer> arrSizes = new ArrayList<>(asList);
            arrColumns = new ArrayList<>();
            for (int i : arrSizes) {
                arrColumns.add(i * screenWidth / 100);
            }

            // The titles follow the same order as the widths and as the fields each row writes.
            String[] colTitle = {getString(R.string.date), getString(R.string.user), "Delete Type", getString(R.string.level), getString(R.string.description), "Key 1", "Key 2", "Key 3"};
            List<String> asList2 = Arrays.asList(colTitle);
            ArrayList<String> arrTitle = new ArrayList<>(asList2);

            // Old labels are removed first, so a rebuild after rotation does not append a second
            // header.
            ll_header.removeAllViews();
            for (int i = 0; i < arrTitle.size(); i++) {
                Common.makeLabelWithColor(ll_header, arrTitle.get(i), Color.WHITE, Gravity.START, arrColumns.get(i));
            }
        } catch (Exception e) {
            Log.e("DL_addHeader", e.toString());
        }
    }

    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {
        public TableAdapter() {  }

        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // inflates the row view that holds a list item
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(EmptyViewHolder holder, int position) {
            try {
                JSONObject obj = logRecs.getJSONObject(position);
                // A recycled row still holds the labels of its last record, so they are cleared
                // before new ones are added.
                holder.layoutRow.removeAllViews();
                // Even positions use the background colour and odd positions the card colour,
                // giving alternating stripes.
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), position % 2 == 0 ? R.color.bg_color : R.color.card_color));
                String dl_date = General.getStringFromObject(obj, "dl_date_txt");
                String user_name = General.getStringFromObject(obj, "user_name");
                String dl_function = General.getStringFromObject(obj, "dl_function_txt");
                String level = General.getStringFromObject(obj, "level_name");
                String dl_desc = General.getStringFromObject(obj, "dl_desc");
                String dl_key1 = General.getStringFromObject(obj, "dl_key1");
                String dl_key2 = General.getStringFromObject(obj, "dl_key2");
                String dl_key3 = General.getStringFromObject(obj, "dl_key3");

                // Each label takes the width of the header column at the same index, which keeps
                // the columns lined up.
                Common.makeLabel(holder.layoutRow, dl_date, Gravity.START, arrColumns.get(0));
                Common.makeLabel(holder.layoutRow, user_name, Gravity.START, arrColumns.get(1));
                Common.makeLabel(holder.layoutRow, dl_function, Gravity.START, arrColumns.get(2));
                Common.makeLabel(holder.layoutRow, level, Gravity.START, arrColumns.get(3));
                Common.makeLabel(holder.layoutRow, dl_desc, Gravity.START, arrColumns.get(4));
                Common.makeLabel(holder.layoutRow, dl_key1, Gravity.START, arrColumns.get(5));
                Common.makeLabel(holder.layoutRow, dl_key2, Gravity.START, arrColumns.get(6));
                Common.makeLabel(holder.layoutRow, dl_key3, Gravity.START, arrColumns.get(7));
            } catch (Exception ex) {
                Log.e("SiteUserAudit", ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until processReport has stored the records.
            return logRecs != null ? logRecs.length() : 0;
        }
    }


    @OnClick(R.id.layoutBack)
    public void back() {
        // Returns to the previous screen by popping this fragment off the parent's back stack.
        getParentFragmentManager().popBackStack();
    }
}
