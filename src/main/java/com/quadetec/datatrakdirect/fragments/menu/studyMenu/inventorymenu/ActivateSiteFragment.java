/*
 * Lets the user choose a study product and activate sites for it. After binding, loadForm chains
 * web-service calls: first the product list and current product id, then that product's site list.
 * The site list fills the product dropdown and the site table and triggers a fetch of product
 * details. Picking another product posts it and, on success, reloads the whole form. Tapping a
 * site row posts its activation, then refreshes the details and marks the row activated locally.
 * The shared info object carries the service URL, current product id and label color, and
 * site_list backs the table adapter.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailLabelViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivateSiteFragment extends Fragment implements IOnBackPressed {

    /**
     * Read from the arguments under "Info"; its invID is rewritten after each product load and
     * after each successful product change.
     */
    private Info info;
    /**
     * Created once per view; it is shown before each request and dismissed in that request's
     * callback.
     */
    private AlertDialog activityIndicator;
    /**
     * inv_list holds the product choices. site_list holds the sites of the current product and
     * stays null until the site request succeeds, which getItemCount treats as an empty table.
     */
    private JSONArray inv_list, site_list;
    private TableAdapter tableAdapter;
    /**
     * The site_list entry of the last tapped row, updated in place once the server confirms its
     * activation.
     */
    private JSONObject activateObject;
    /**
     * Width of each product-info column, a fifth of the screen width; it is set before the labels
     * that use it are made.
     */
    private int colWdith;
    /**
     * Padding in pixels applied on every side of each product-info label.
     */
    private final int p = Utilities.dpToPx(3);

    private static final String TAG = "ActivateSiteFrag";

    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblProduct) TextView lblProduct;
    @BindView(R.id.ddProduct) CustomDD ddProduct;
    @BindView(R.id.lblSites) TextView lblSites;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.tableSites) RecyclerView tableSites;
    @BindView(R.id.lblLevel) TextView lblLevel;
    @BindView(R.id.ll_prodInfo) LinearLayout ll_prodInfo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activate_site, container, false);
        ButterKnife.bind(this, view);

        Bundle args = getArguments();
        // Without arguments, info and the progress dialog stay null and no request is made.
        if (args != null) {
            info = args.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }

        return view;
    }

    private void setColors() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.activate_site));
    }
    /**
     * Also rerun by processSaveProduct after a product change, which rebuilds the dropdown, table
     * and details from fresh data.
     */
    private void loadForm() {
        setColors();
        activityIndicator.show();
        String url = info.wsURL.concat("/inventory/2");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (responseObject, success) -> {
            // A failed request or a parse error only dismisses the dialog; nothing is shown to the
            // user from here.
            if (success) {
                try {
                    processProds(responseObject);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    activityIndicator.dismiss();
                }
            } else activityIndicator.dismiss();
        });
    }
    private void processProds(JSONObject responseObject) throws JSONException {
        // A non-blank error field stops the load before any list is read.
        String errMsg = General.getStringFromObject(responseObject, "error").trim();
        if (!errMsg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_study_products), errMsg);
            return;
        }
        inv_list = responseObject.getJSONArray("inv_list");
        // The server's current product becomes info.invID, which the site request, the dropdown
        // selection and the detail request all use.
        info.invID = General.getIntFromObject(responseObject, "curr_inv_id");
        // Now, get sites
        String url = String.format("%s/inventory/6/%s", info.wsURL, info.invID);
        // Example: an invID of 4 makes the site path end in /inventory/6/4.
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (responseObject1, success) -> {
            // The dialog is dismissed before parsing, so a failure in processSites cannot leave it
            // showing.
            activityIndicator.dismiss();
            if (success) {
                try {
                    processSites(responseObject1);
                }
                catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        });
    }
    /**
     * Runs only after processProds has stored inv_list, which the dropdown is built from here.
     */
    private void processSites(JSONObject responseObject) throws JSONException {
        String errMsg = General.getErrorFromObject(responseObject);
        if (!errMsg.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_sites), errMsg);
            return;
        }
        site_list = responseObject.getJSONArray("site_list");

        String idName = "inv_name", id = "inv_id";
        // Dropdown choices are built from inv_list with the inv_name and inv_id keys, and the
        // current invID is then selected.
        JSONArray ds = General.makeFieldChs(inv_list, idName, id);
        ddProduct.setNoErase(true);
        ddProduct.setFieldValue(ds, info.invID);
        ddProduct.setEventListener((itemView, position, data) -> ddProductChanged());
        getProductInformation();

        // A fresh adapter is made over the new site_list on each load and handed with tableSites
        // to decorateTable.
        tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableSites, tableAdapter);
    }
    /**
     * Saves the picked product on the server; invID changes and the form reloads only when that
     * save succeeds.
     */
    private void ddProductChanged() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("inv_id", ddProduct.getCurrentValue());
            activityIndicator.show();
            String url = info.wsURL.concat("/inventory/21");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, jo, (responseObject, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    processSaveProduct(responseObject);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }
    private void processSaveProduct(JSONObject obj) {
        String errMsg = General.getErrorFromObject(obj);
        if (! errMsg.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_product_failed), errMsg);
        }
        else {
            info.invID = ddProduct.getCurrentValue();
            loadForm();
        }
    }
    /**
     * Shows the dialog itself because it runs both during the first load, after the site callback
     * has dismissed it, and after each activation.
     */
    private void getProductInformation() {
        String url = String.format("%s/inventory/5/%s", info.wsURL, info.invID);
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (responseObject, success) -> {
            activityIndicator.dismiss();
            if (success) {
                try {
                    processProdInfo(responseObject);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        });
    }
    private void processProdInfo(JSONObject obj) throws JSONException {
        String errMsg = General.getErrorFromObject(obj);
        if (! errMsg.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_product_info), errMsg);
        }
        else {
            displayProductInformation(obj);
        }
    }
    private void displayProductInformation(JSONObject lines) throws JSONException {
        // A caption row over a value row: the product's name, floor, ceiling, item count and
        // activated-site count. lblLevel stays first; the rows of an earlier fetch are replaced.
        ll_prodInfo.removeViews(1, ll_prodInfo.getChildCount() - 1);
        // Five equal columns: on a screen 1080 pixels wide, each label is 216 pixels wide.
        colWdith = Utilities.getScreenWidth(requireActivity()) / 5;
        String[] captions = {getString(R.string.product), getString(R.string.floor), getString(R.string.ceiling),
                getString(R.string.items), getString(R.string.activated_sites)};
        // Keys pair with captions by index, so both arrays must keep the same order and length.
        String[] keys = {"inv_name", "ic_floor", "ic_ceiling", "item_count", "site_count"};
        LinearLayout captionRow = new LinearLayout(getContext());
        LinearLayout valueRow = new LinearLayout(getContext());
        for (int i = 0; i < keys.length; i++) {
            makeDetailLabel(captionRow, captions[i], Gravity.CENTER);
            makeDetailLabel(valueRow, General.getStringFromObject(lines, keys[i]), Gravity.CENTER);
        }
        ll_prodInfo.addView(captionRow);
        ll_prodInfo.addView(valueRow);
    }

    @OnClick(R.id.layoutBack)
    public void backTapped() {
        // Pops this screen off the parent's back stack; it is bound to layoutBack, not btnBack.
        this.getParentFragmentManager().popBackStack();
    }

    /**
     * Rows are site_list entries, bound by position; each row shows the site name over its
     * activation state and site type.
     */
    private class TableAdapter extends RecyclerView.Adapter<DetailLabelViewHolder> {
        @NonNull
        @Override
        public DetailLabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View cellForRow = layoutInflater.inflate(R.layout.row_unsch_visits, parent,false);
            return new DetailLabelViewHolder(cellForRow);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailLabelViewHolder holder, int position) {
            try {
                JSONObject jo = site_list.getJSONObject(position);
                String name = General.getStringFromObject(jo, "site_name");
                boolean site_activated = General.getBooleanFromObject(jo, "site_activated");
                int site_type = General.getIntFromObject(jo, "site_type");
                // site_type 1 is shown as provider and every other value as administrative.
                String stp; if (site_type == 1) stp = getString(R.string.provider);
                else stp = getString(R.string.administrative);

                // Example: an activated site of type 1 reads as the activated string, a dash, then
                // the provider string.
                String detail = String.format("%s - %s",
                        site_activated ? getString(R.string.activated) : getString(R.string.not_activated), stp);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblTitle.setTextSize(15.0f);
                holder.lblDetail.setTextSize(12.0f);
                // The row's id is reset to its position on every bind, so a recycled row leads the
                // click handler to its new site entry.
                holder.layoutRow.setId(position);
                // A tap activates the row's site for the product.
                holder.layoutRow.setOnClickListener(v -> activatePublish(v.getId()));
                holder.lblTitle.setText(name);
                holder.lblDetail.setText(detail);
            }
            catch (Exception ex) {
                // A bad entry is only logged.
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until site_list has loaded.
            return site_list != null ? site_list.length() : 0;
        }

    }
    /**
     * idx is the row position taken from the view id and indexes site_list. The request always
     * sends site_activated as true, so a tap never deactivates a site from here.
     */
    private void activatePublish(int idx) {
        JSONObject jo = new JSONObject();
        try {
            // Kept in a field so processActivate can mark this entry once the server confirms.
            activateObject = site_list.getJSONObject(idx);
            int site_id = General.getIntFromObject(activateObject, "site_id");
            activityIndicator.show();
            String url = info.wsURL.concat("/inventory/20");
            jo.put("inv_id", info.invID);
            jo.put("site_id", site_id);
            jo.put("site_activated", General.numberWithBool(true));
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, jo, (responseObject, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    try {
                        processActivate(responseObject);
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.toString());
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }
    /**
     * On success the product counts are fetched again and the local entry is set to activated, so
     * the table updates without reloading site_list.
     */
    private void processActivate(JSONObject obj) throws JSONException {
        String errMsg = General.getErrorFromObject(obj);
        if (! errMsg.isEmpty())
            Utilities.showWsError(requireContext(), getString(R.string.activate_site_failed), errMsg);
        else {
            getProductInformation();
            activateObject.put("site_activated", General.numberWithBool(true));
            tableAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Adds one fixed-width label to a row; colWdith must already be set, as
     * displayProductInformation does before calling this.
     */
    private void makeDetailLabel(LinearLayout layoutRow, String text, int gravity) {
        TextView lblDetail = new TextView(getContext());
        lblDetail.setText(text);
        lblDetail.setGravity(gravity);
        lblDetail.setTextColor(info.segColor);
        lblDetail.setTextSize(13.0f);
        lblDetail.setPadding(p, p, p, p);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colWdith, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutRow.addView(lblDetail, params);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
