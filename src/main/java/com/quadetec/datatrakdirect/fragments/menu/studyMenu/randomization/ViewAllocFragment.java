/*
 * Shows a five-column table of allocations for the randomization passed in the arguments, and
 * offers an export of the same list. onCreateView parses the argument, builds the header, then
 * starts loadAllocations. The reply fills the shared allocList, and a new AllocAdapter is attached
 * that reads allocList and colWidth for each row. Header and rows use the same width and column
 * order, so they line up.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.randomization;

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

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The allocation table of one randomization ("randItem", the rand_list entry as JSON text):
 * /rand/3/<rand_id> gives alloc_list, one row per allocation, used or still free. The list can be
 * exported as a spreadsheet (document type -3, randomization allocations).
 */
public class ViewAllocFragment extends Fragment {

    private static final String TAG = "ViewAllocFrag";

    private Info info;
    private JSONObject randItem = new JSONObject();
    /**
     * Both start empty so that a missing or unparsable argument still gives a readable object, and
     * the adapter counts zero rows before the reply arrives.
     */
    private JSONArray allocList = new JSONArray();
    private AlertDialog activityIndicator;
    private RecyclerView tableView;
    /**
     * Width of one column in pixels. It is set in onCreateView before loadAllocations attaches the
     * adapter that uses it.
     */
    private int colWidth;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_alloc, container, false);
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            try {
                // A missing key gives an empty object. A parse failure is logged and also keeps
                // the empty object, so the title and the rand_id used below are read from it.
                randItem = new JSONObject(getArguments().getString("randItem", "{}"));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        activityIndicator = Utilities.progressDialog(getContext());
        ImageButton btnBack = view.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        TextView navTitle = view.findViewById(R.id.navTitle);
        navTitle.setText(String.format("%s: %s", getString(R.string.randomization), General.getStringFromObject(randItem, "rand_name")));
        view.findViewById(R.id.layoutBack).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        view.findViewById(R.id.btnExport).setOnClickListener(v -> exportTapped());
        tableView = view.findViewById(R.id.tableView);

        // Screen width split into five equal columns by integer division; a 1080-pixel screen
        // gives 216 pixels each.
        colWidth = Utilities.getScreenWidth(requireActivity()) / 5;
        LinearLayout ll_header = view.findViewById(R.id.ll_header);
        ll_header.setGravity(Gravity.CENTER_VERTICAL);
        ll_header.setMinimumHeight(Utilities.dpToPx(50));
        ll_header.setBackgroundColor(info.segColor);
        // These labels must stay in the same order as the makeLabel calls in onBindViewHolder.
        Common.makeLabel(ll_header, "Seq", colWidth);
        Common.makeLabel(ll_header, "Treatment", colWidth);
        Common.makeLabel(ll_header, "Site", colWidth);
        Common.makeLabel(ll_header, "Subject", colWidth);
        Common.makeLabel(ll_header, "Date", colWidth);

        loadAllocations();
        return view;
    }

    private void loadAllocations() {
        activityIndicator.show();
        String url = String.format("%s/rand/3/%s", info.wsURL, General.getIntFromObject(randItem, "rand_id"));
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (response, success) -> {
            activityIndicator.dismiss();
            if (!success) return;
            String error = General.getErrorFromObject(response);
            if (!error.isEmpty()) {
                Utilities.showWsError(requireContext(), getString(R.string.error_getting_data), error);
                return;
            }
            // Replaces the list and attaches a fresh adapter, so each load redraws the whole table
            // from the new array.
            allocList = General.getJsonArrayFormObject(response, "alloc_list");
            CommonFunctions.decorateTable(getContext(), 0, tableView, new AllocAdapter());
        });
    }

    private void exportTapped() {
        int randId = General.getIntFromObject(randItem, "rand_id");
        // For rand_id 12 the suggested file name is RandomizationAllocations_12.xlsx.
        Bundle bundle = Common.exportBundle(info, -3, randId, String.format("RandomizationAllocations_%s.xlsx", randId));
        Common.exportFile(requireActivity(), bundle, activityIndicator);
    }

    private class AllocAdapter extends RecyclerView.Adapter<EmptyViewHolder> {
        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // row_query_report supplies the layoutRow container that onBindViewHolder fills.
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
            JSONObject dict = allocList.optJSONObject(position);
            LinearLayout layout = holder.layoutRow;
            // A recycled holder still carries the labels of its last position; without clearing
            // them, each bind would add five more.
            layout.removeAllViews();
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // alloc_seq is read as a number and turned into text.
            Common.makeLabel(layout, String.valueOf(General.getIntFromObject(dict, "alloc_seq")), Gravity.START, colWidth);
            Common.makeLabel(layout, General.getStringFromObject(dict, "alloc_value"), Gravity.START, colWidth);
            Common.makeLabel(layout, General.getStringFromObject(dict, "site_name"), Gravity.START, colWidth);
            Common.makeLabel(layout, General.getStringFromObject(dict, "sub_profile_id"), Gravity.START, colWidth);
            Common.makeLabel(layout, General.getStringFromObject(dict, "alloc_date_txt"), Gravity.START, colWidth);
            // Striped by position: rows 0, 2 and 4 use hl_color, rows 1, 3 and 5 use card_color.
            // The colour is set on every bind because holders are reused.
            layout.setBackgroundColor(ContextCompat.getColor(requireContext(), position % 2 == 0 ? R.color.hl_color : R.color.card_color));
        }

        @Override
        public int getItemCount() {
            // Zero until the reply arrives.
            return allocList.length();
        }
    }
}
