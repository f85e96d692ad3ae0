/*
 * Shows a product's inventory levels, for one site or for all sites, through three GET requests
 * that each start in the callback of the one before: the product list with the current product and
 * site, then the site list, then the level report. The report step fills the floor and ceiling
 * labels, both drop-downs, a header row and the table, whose column count and widths depend on
 * whether all sites are shown. Changing either drop-down posts the new current value and, on
 * success, reruns the whole chain. The list fields, the column layout fields and the all-sites
 * flag are written by the load chain and read by the header builder and the row adapter.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryLevelsFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "InventoryLevelsFrag";
    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblProduct) TextView lblProduct;
    @BindView(R.id.ddProduct) CustomDD ddProduct;
    @BindView(R.id.lblSite) TextView lblSite;
    @BindView(R.id.ddSite) CustomDD ddSite;
    @BindView(R.id.lblFloor) TextView lblFloor;
    @BindView(R.id.labFloor) TextView labFloor;
    @BindView(R.id.lblCeiling) TextView lblCeiling;
    @BindView(R.id.labCeiling) TextView labCeiling;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.tableView) RecyclerView tableView;
    /**
     * Shown in onCreateView and on each drop-down change; dismissed when a step of the load chain
     * fails or when the report request returns.
     */
    private AlertDialog activityIndicator;
    private Info info;
    /**
     * Percent of screen width for each column, set by setUpMenu; both layouts add up to 100 (20 +
     * 5×16 and 15 + 15 + 5×14).
     */
    private Integer[] colPer;
    /**
     * inv_list feeds the product drop-down and level_list drives the adapter; level_list_total
     * holds the same row objects as level_list, not copies of them.
     */
    private JSONArray inv_col_list, inv_list, level_list, level_list_total;
    /**
     * True when the current site id is zero or below; it picks the all-sites report URL, the
     * seven-column layout and whether the site column is shown.
     */
    private boolean bAllSites;
    /**
     * colWdith is the width the next makeLabel or makeDetailLabel call uses, so it is set just
     * before each call; row_index is the tapped row's position, -1 meaning none.
     */
    private int ic_floor, ic_ceiling, colWdith, noCols, row_index = -1;
    private final int p = Utilities.dpToPx(3);
    private JSONArray site_list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory_levels, container, false);
        ButterKnife.bind(this, view);

        lblDone.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.inventory_level_size));

        // The screen works on the Info it is opened with; the indicator stays up across the load
        // chain.
        Bundle bundle = getArguments();
        // Without arguments, info stays null and no request is made, so the screen stays empty.
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(requireContext());
            activityIndicator.show();
            loadReport();
        }

        return view;
    }

    /**
     * Must run before addHeader and the adapter, which both read noCols, colPer and bAllSites.
     */
    private void setUpMenu() {
        colPer = new Integer[0];

        if (info.invSiteID > 0) { // single site
            noCols = 6;
            colPer = new Integer[noCols];
            colPer[0] = 20;
            colPer[1] = 16;
            colPer[2] = 16;
            colPer[3] = 16;
            colPer[4] = 16;
            colPer[5] = 16;
            bAllSites = false;
        } else { // all sites
            noCols = 7;
            colPer = new Integer[noCols];
            colPer[0] = 15;
            colPer[1] = 15;
            colPer[2] = 14;
            colPer[3] = 14;
            colPer[4] = 14;
            colPer[5] = 14;
            colPer[6] = 14;
            bAllSites = true;
        }
    }

    /**
     * First step of the load chain, also rerun after each successful drop-down change; on a failed
     * response the indicator is dismissed and nothing is shown.
     */
    private void loadReport() {
        String target_url = info.wsURL.concat("/inventory/2");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(target_url, (json_response, response_ok) -> {
            if (response_ok) {
                try {
                    processProds(json_response);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    activityIndicator.dismiss();
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processProds(JSONObject json_response) throws JSONException {
        String error = General.getErrorFromObject(json_response);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_products), error);
            return;
        }

        inv_list = json_response.getJSONArray("inv_list");
        // The current product and site ids are stored into info, where the later report URL and
        // the drop-down selections read them.
        info.invSiteID = General.getIntFromObject(json_response, "curr_site_id");
        info.invID = General.getIntFromObject(json_response, "curr_inv_id");
        // Set here because processSites picks its URL from this flag before setUpMenu runs.
        bAllSites = (info.invSiteID <= 0);

        String target_url = info.wsURL.concat("/actionitem/1");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(target_url, (json_response1, response_ok1) -> {
            if (response_ok1) {
                try {
                    processSites(json_response1);
                } catch (Exception ex) {
                    // An exception here is only logged, so the indicator stays up.
                    Log.e(TAG, ex.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processSites(JSONObject json_response) throws JSONException {
        String error = General.getErrorFromObject(json_response);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_action_items), error);
            return;
        }

        site_list = json_response.getJSONArray("site_list");
        // String.format ignores unused arguments, so with wsURL "x", invID 5 and invSiteID 2 this
        // gives "x/Inventory/4/5/2", or "x/Inventory/7/5" for all sites.
        String target_url = String.format(bAllSites ? "%s/Inventory/7/%s" : "%s/Inventory/4/%s/%s", info.wsURL, info.invID, info.invSiteID);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(target_url, (json_response1, response_ok1) -> {
            // Last request of the chain, so the indicator is dismissed before the outcome is
            // checked.
            activityIndicator.dismiss();
            if (response_ok1) {
                try {
                    processReport(json_response1);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        });
    }

    private void processReport(JSONObject json_response) throws JSONException {
        String error = General.getErrorFromObject(json_response);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_running_report), error);
            return;
        }

        // A missing key makes getJSONArray throw JSONException, which the caller only logs,
        // leaving the table unchanged.
        level_list = json_response.getJSONArray("level_list");
        inv_col_list = json_response.getJSONArray("type_desc_list");
        ic_floor = General.getIntFromObject(json_response, "ic_floor");
        ic_ceiling = General.getIntFromObject(json_response, "ic_ceiling");

        labFloor.setText(String.valueOf(ic_floor));
        labCeiling.setText(String.valueOf(ic_ceiling));

        level_list_total = new JSONArray();

        for (int i = 0; i < level_list.length(); i++) {
            JSONObject json_level_row = level_list.getJSONObject(i);
            level_list_total.put(json_level_row);
        }

        // Choices are built from each product's inv_name and inv_id, with the current product
        // preselected.
        JSONArray inv_chs = General.makeFieldChs(inv_list, "inv_name", "inv_id");
        ddProduct.setNoErase(true);
        ddProduct.setFieldValue(inv_chs, info.invID);
        ddProduct.setEventListener((v, id, value) -> ddProductChanged());

        JSONArray site_chs = new JSONArray();
        // The first choice has id -1, the value selected below when all sites are shown.
        site_chs.put(General.makeChoice(getString(R.string.all_sites), -1, true));
        for (int i = 0; i < site_list.length(); i++) {
            JSONObject json_site_row = site_list.getJSONObject(i);
            int site_id = General.getIntFromObject(json_site_row, "site_id");
            site_chs.put(General.makeChoice(General.getStringFromObject(json_site_row, "site_name"), site_id, true));
        }
        ddSite.setNoErase(true);
        ddSite.setFieldValue(site_chs, bAllSites ? -1 : info.invSiteID);
        ddSite.setEventListener((v, id, value) -> ddSiteChanged());

        // set up table
        setUpMenu();
        addHeader();
        CommonFunctions.decorateTable(getContext(), 1, tableView, new MonitorReportAdapter());
    }

    /**
     * Width of column i: its share (colPer) of the screen width.
     */
    private int columnWidth(int i) {
        // Integer arithmetic rounds down: on a 1080 px screen a 16 percent column is 17280 / 100 =
        // 172 px.
        return Utilities.getScreenWidth(requireActivity()) * colPer[i] / 100;
    }

    /**
     * The header row sits above the table in ll_table and is replaced on every load. With all
     * sites, the site column comes first.
     */
    private void addHeader() {
        // More than one child means a header from an earlier load sits at index 0; removing it
        // keeps headers from stacking.
        if (ll_table.getChildCount() > 1) ll_table.removeViewAt(0);
        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(info.segColor);
        String[] captions = {getString(R.string.site), getString(R.string.type), getString(R.string.awaiting_acceptance),
                getString(R.string.in_inventory), getString(R.string.assigned_to_subject), getString(R.string.total),
                getString(R.string.status)};
        // With a single site the captions start at index 1, skipping the site caption: column 0
        // shows "type" and column 5 shows "status".
        int first = bAllSites ? 0 : 1;
        for (int i = 0; i < noCols; i++) {
            colWdith = columnWidth(i);
            // Text columns (site and type with all sites, type alone otherwise) start-align;
            // numbers and status are centered.
            makeLabel(header, captions[first + i], i < 2 - first ? Gravity.START : Gravity.CENTER);
        }
        ll_table.addView(header, 0);
    }

    private void ddProductChanged() {
        JSONObject json_send_obj = new JSONObject();
        try {
            // Posts the chosen product as the current one; the report reloads only after the
            // server accepts it.
            json_send_obj.put("inv_id", ddProduct.getCurrentValue());
            activityIndicator.show();
            String target_url = info.wsURL.concat("/inventory/21");

            new APIHelper(requireContext(), info).jsonObjectPostRequest(target_url, json_send_obj, (json_response, response_ok) -> {
                activityIndicator.dismiss();
                if (response_ok) {
                    // Trimming means an error of only whitespace counts as no error.
                    String error = General.getStringFromObject(json_response, "error").trim();
                    if (!error.isEmpty()) {
                        Utilities.showWsError(requireContext(), getString(R.string.save_current_failed), error);
                    } else {
                        loadReport();
                    }
                }
            });

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private void ddSiteChanged() {
        JSONObject json_send_obj = new JSONObject();
        try {
            json_send_obj.put("site_id", ddSite.getCurrentValue());
            activityIndicator.show();
            String target_url = info.wsURL.concat("/inventory/22");

            new APIHelper(requireContext(), info).jsonObjectPostRequest(target_url, json_send_obj, (json_response, response_ok) -> {
                activityIndicator.dismiss();
                if (response_ok) {
                    String error = General.getStringFromObject(json_response, "error").trim();
                    if (!error.isEmpty()) {
                        Utilities.showWsError(requireContext(), getString(R.string.save_current_site_failed), error);
                    } else {
                        // Set locally before the reload, though processProds then replaces it with
                        // the server's curr_site_id.
                        info.invSiteID = ddSite.getCurrentValue();
                        loadReport();
                    }
                }
            });

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Pops this fragment off the parent's back stack.
     */
    @OnClick(R.id.layoutBack)
    public void backTapped() {
        getParentFragmentManager().popBackStack();
    }

    // adapter for the inventory levels table
    private class MonitorReportAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
            try {
                // Rows come from level_list; position matches the index because getItemCount uses
                // its length.
                JSONObject row = level_list.getJSONObject(position);

                // One cell a column, in the header's order.
                holder.layoutRow.removeAllViews();
                String[] cells = {General.getStringFromObject(row, "site_name"), General.getStringFromObject(row, "type_desc"),
                        General.getStringFromObject(row, "lvl_awaiting"), General.getStringFromObject(row, "lvl_inventory"),
                        General.getStringFromObject(row, "lvl_assigned"), General.getStringFromObject(row, "lvl_total"),
                        General.getStringFromObject(row, "lvl_status")};
                // Same offset and alignment rule as addHeader, so each cell lines up under its
                // caption; recycled rows are cleared first because cells are appended.
                int first = bAllSites ? 0 : 1;
                for (int i = 0; i < noCols; i++) {
                    colWdith = columnWidth(i);
                    makeDetailLabel(holder.layoutRow, cells[first + i], i < 2 - first ? Gravity.START : Gravity.CENTER);
                }

                // format detail row
                holder.layoutRow.setId(position);
                // The row id holds its position so the listener can read it back; rebinding every
                // row removes the gray from the row marked before.
                holder.layoutRow.setOnClickListener(v -> { // mark the selected row
                    row_index = v.getId();
                    notifyDataSetChanged();
                });
                // Even positions get hl_color, odd ones card_color; the gray below is set after
                // the stripe, so it wins for the tapped row.
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(),
                        position % 2 == 0 ? R.color.hl_color : R.color.card_color)); // starts with 0

                // mark the current row
                if (row_index == position) {
                    holder.layoutRow.setBackgroundColor(Color.LTGRAY);
                }
            } catch (Exception ex) {
                // A row that fails to parse keeps whatever cells were added before the failure.
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // level_list is null until the first report arrives, so the table starts with no rows.
            return level_list != null ? level_list.length() : 0;
        }
    }

    /**
     * Header cell: white text on the segColor header, sized by the colWdith field, which the
     * caller sets first.
     */
    private void makeLabel(LinearLayout ll_parent, String caption, int algin) {
        TextView lblDesc = new TextView(getContext());
        lblDesc.setText(caption);
        lblDesc.setGravity(algin);
        lblDesc.setTextColor(Color.WHITE);
        lblDesc.setTextSize(14f);
        lblDesc.setPadding(p, p, p, p);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colWdith, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_parent.addView(lblDesc, lp);
    }

    /**
     * Detail cell: segColor text, one point smaller than the header, sized by colWdith the same
     * way.
     */
    private void makeDetailLabel(LinearLayout ll_parent, String caption, int algin) {
        TextView lblDesc = new TextView(getContext());
        lblDesc.setText(caption);
        lblDesc.setGravity(algin);
        lblDesc.setTextColor(info.segColor);
        lblDesc.setTextSize(13f);
        lblDesc.setPadding(p, p, p, p);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colWdith, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_parent.addView(lblDesc, lp);
    }
}
