/*
 * Loads the inventory screen through a chain of four GET requests, sites, roles, products, then
 * the disposition report for one product, where each request is started from the previous one's
 * success callback. Any failure or error payload dismisses the shared progress dialog and stops
 * the chain. The last response fills the product, direction, destination and site dropdowns and a
 * RecyclerView whose rows are the JSON objects in disp_list. Rows carry a "checked" flag written
 * straight into those objects; the accept button posts the checked rows owned by the user's
 * current study role and then reloads the whole form.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.IMViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryManagerFragment extends Fragment implements IOnBackPressed {

    @BindView(R.id.navTitle)
    TextView navTitle;

    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.lblManageInventory) TextView lblManageInventory;

    @BindView(R.id.rl_content) RelativeLayout rl_content;
    @BindView(R.id.cbSelectAll) SvCheckBox cbSelectAll;

    // Fields
    @BindView(R.id.lblProduct) TextView lblProduct;
    @BindView(R.id.ddProduct) CustomDD ddProduct;

    @BindView(R.id.lblDisposition) TextView lblDisposition;
    @BindView(R.id.ddDirection) CustomDD ddDirection;

    // hidden until needed
    @BindView(R.id.lblSite) TextView lblSite;
    @BindView(R.id.ddSite) CustomDD ddSite;

    @BindView(R.id.lblDest) TextView lblDest;
    @BindView(R.id.ddDest) CustomDD ddDest;

    // Table
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.tableInventory) RecyclerView tableInventory;

    // Buttons
    @BindView(R.id.lblAccept) TextView lblAccept;
    @BindView(R.id.lblScan) TextView lblScan;

    private static final String TAG = "InventoryManagerFrag";
    private Info info;
    private AlertDialog activityIndicator;

    /**
     * Product list; each entry carries its own "workflow" array, which setWFList copies into
     * wf_list for the selected product.
     */
    private JSONArray inv_list;
    /**
     * Rows of the table; the adapter and the accept button read it directly, and the checkboxes
     * write a "checked" key into its objects.
     */
    private JSONArray disp_list;
    private JSONArray site_list;
    private JSONArray wf_list;
    private JSONArray role_list;
    private JSONArray col_list;

    private TableAdapter tableAdapter;
    /**
     * Destination workflow id; setWFList picks a default and setSiteWFLevel overwrites it from
     * ddDest.
     */
    private int wfID;
    private int curr_site_id;
    /**
     * Key of the column shown in each row's level label, lowercased before lookup in
     * onBindViewHolder.
     */
    private String id_col_name;

    /**
     * True when the destination step's role has role_type 1, which is what makes the site dropdown
     * appear for outgoing moves.
     */
    private boolean bSiteWFLevel;

    public InventoryManagerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_inventory_manager, container, false);
        ButterKnife.bind(this, view);

        // Without arguments info stays null and nothing is loaded, so the view comes back with no
        // data.
        Bundle bundle = getArguments();
        if(bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }

        return view;
    }

    /**
     * Runs at the start of every loadForm, so a reload after a post hides the content again until
     * processDisp shows it.
     */
    private void setColors() {

        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.manage_inventory));
        rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblProduct.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblDisposition.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        lblManageInventory.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblDest.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblSite.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        General.makeBuilderButton(lblAccept, info.segColor);
        General.makeBuilderButton(lblScan, info.segColor);

        // hide form until it is loaded
        rl_content.setVisibility(View.GONE);

        // Registered here, before any data exists; checkAllTapped logs the exception if disp_list
        // is still null.
        cbSelectAll.setCallBack(box -> checkAllTapped(box.isChecked()));
    }

    /**
     * First step of the request chain; also called by processItem to refresh everything after a
     * successful post.
     */
    private void loadForm() {
        setColors();

        String URL = info.wsURL.concat("/site/2");
        activityIndicator.show();
        // state false means the request itself failed, so only the dialog is dismissed and the
        // chain stops.
        new APIHelper(requireContext(), info).jsonObjectGetRequest(URL, (jsonItem, state) -> {
            if(state) {
                try {
                    processSites(jsonItem);
                } catch (JSONException error) {
                    Log.e(TAG, error.toString());
                    activityIndicator.dismiss();
                }
            } else {activityIndicator.dismiss();}
        });
    }

    /**
     * Unlike the later steps, no error field is checked here; a missing "site_list" throws and is
     * logged by the caller.
     */
    private void processSites(JSONObject jsonItem) throws JSONException {


        // Used later as the initial selection of ddSite.
        curr_site_id = General.getIntFromObject(jsonItem, "current_site_id");
        site_list = jsonItem.getJSONArray("site_list");

        String URL = info.wsURL.concat("/role/1");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(URL, (jsonItem1, state) -> {
            if(state) {
                try {
                    processRoles(jsonItem1);
                } catch (JSONException error) {
                    Log.e(TAG, error.toString());
                    activityIndicator.dismiss();
                }
            } else {activityIndicator.dismiss();}
        });
    }

    private void processRoles(JSONObject jsonItem1) throws JSONException {

        String errorMsg = General.getErrorFromObject(jsonItem1);

        // An error payload stops the chain here, so the content stays hidden.
        if(!errorMsg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_study_roles), errorMsg);
            return;
        }

        role_list = jsonItem1.getJSONArray("role_list");

        String URL = info.wsURL.concat("/inventory/2");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(URL, (jsonItem2, state) -> {
            if(state) {
                try {
                    processProds(jsonItem2);
                } catch (JSONException error) {
                    Log.e(TAG, error.toString());
                    activityIndicator.dismiss();
                }
            } else {activityIndicator.dismiss();}
        });
    }

    private void processProds(JSONObject json) throws JSONException {

        String errorMsg = General.getErrorFromObject(json);

        if(!errorMsg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_study_roles), errorMsg);
            return;
        }

        inv_list = json.getJSONArray("inv_list");

        // An invID of -1 means no product is chosen yet, so the first product is used; for
        // inv_list [{inv_id:7},{inv_id:9}] it becomes 7. With an empty list invID stays -1 and
        // carryOn requests the report for -1.
        if(inv_list.length() > 0) {
            if(info.invID == -1)
                info.invID = General.getIntFromObject(inv_list.getJSONObject(0), "inv_id");
        }

        // Any value kept here is replaced by the "col_list" that processDisp reads from the
        // report.
        if(json.has("col_list"))
            col_list = json.getJSONArray("col_list");

        carryOn();
    }

    /**
     * Last request of the chain, also reused on its own when the product changes. The dialog is
     * dismissed on every response before parsing, so processDisp never has to dismiss it.
     */
    private void carryOn() {

        // For example, invID 7 produces wsURL + "/inventory/1/7".
        String URL = String.format("%s/inventory/1/%s", info.wsURL, info.invID);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(URL, (jsonIC, state) -> {
            activityIndicator.dismiss();
            if(state) {
                try {
                    processDisp(jsonIC);
                } catch (JSONException error) {
                    Log.e(TAG, error.toString());
                }
            }
        });
    }

    /**
     * Builds the whole form from the report. On an error payload it returns before rl_content is
     * made visible.
     */
    private void processDisp(JSONObject json) throws JSONException {

        String errorMsg = General.getErrorFromObject(json);

        if(!errorMsg.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_disposition_report), errorMsg);
            return;
        }

        rl_content.setVisibility(View.VISIBLE);

        this.disp_list = json.getJSONArray("disp_list");
        this.id_col_name = General.getStringFromObject(json, "id_col_name");
        // getJSONArray throws when the key is absent, so the report must include "col_list" or the
        // rest of the setup is skipped.
        this.col_list = json.getJSONArray("col_list");

        JSONArray prodChoices = General.makeFieldChoices(this.inv_list, "inv_name", "inv_id");
        ddProduct.setFieldValue(prodChoices, info.invID);
        ddProduct.setEventListener((view, pos, txt) -> ddProductChanged());

        JSONArray siteList = General.makeFieldChoices(this.site_list, "site_name", "site_id");
        ddSite.setNoErase(true);
        ddSite.setFieldValue(siteList, curr_site_id);

        JSONArray arr = General.makeFieldChoicesStringArr(new String[]{
                getString(R.string.incoming), getString(R.string.outgoing)});

        ddDirection.setNoErase(true);
        // The choices are Incoming then Outgoing; the rest of the class treats the value 2 as the
        // release direction.
        ddDirection.setFieldValue(arr, info.invDirection);
        ddDirection.setEventListener((view, pos, txt) -> ddDirectionChanged());
        manageAcceptButton();

        // Must run before manageScanButton and the ddDest setup, since both read wf_list and wfID
        // is chosen here.
        setWFList();
        manageScanButton();

        JSONArray wfArr = General.makeFieldChoices(this.wf_list, "wf_desc", "wf_id");
        ddDest.setFieldValue(wfArr, wfID);
        ddDest.setEventListener((view, pos, txt) -> ddDestChanged());

        // setSiteWFLevel reads ddDest's current value, so it has to follow setFieldValue;
        // adjustFields then uses the flag it sets.
        setSiteWFLevel();
        adjustFields();

        // A new adapter is attached on every report load; it reads disp_list from the fragment
        // rather than holding its own copy.
        tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableInventory, tableAdapter);
    }

    /**
     * Only the disposition report is refetched; the site, role and product lists from the earlier
     * steps are kept.
     */
    private void ddProductChanged() {
        activityIndicator.show();
        info.invID = ddProduct.getCurrentValue();
        carryOn();
    }

    /**
     * Marks every row, including rows whose checkbox is hidden; acceptTapped filters by role
     * again, so rows of other roles are never posted.
     */
    void checkAllTapped(boolean state) {
        try {
            for(int i = 0; i < disp_list.length(); i++) {
                JSONObject jsonItem = disp_list.getJSONObject(i);
                jsonItem.put("checked", General.numberWithBool(state));
                tableAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception error) {
            Log.e(TAG, error.toString());
        }
    }

    private void ddDirectionChanged() {
        info.invDirection = this.ddDirection.getCurrentValue();
        // Select-all is offered only for direction 2.
        cbSelectAll.setVisibility(info.invDirection == 2 ? View.VISIBLE : View.GONE);
        manageScanButton();
        manageAcceptButton();
        adjustFields();
        tableAdapter.notifyDataSetChanged();
    }

    /**
     * Hides all four destination and site controls first and then shows only what applies, so
     * switching back to direction 1 leaves none of them visible.
     */
    private void adjustFields() {

        lblDest.setVisibility(View.GONE);
        ddDest.setVisibility(View.GONE);
        lblSite.setVisibility(View.GONE);
        ddSite.setVisibility(View.GONE);

        if(ddDirection.getCurrentValue() == 2) {
            lblDest.setVisibility(View.VISIBLE);
            ddDest.setVisibility(View.VISIBLE);
            if(bSiteWFLevel) {
                lblSite.setVisibility(View.VISIBLE);
                ddSite.setVisibility(View.VISIBLE);
            } else
                ddSite.setSelection(-1);
        }
    }

    private void ddDestChanged() {
        setSiteWFLevel();
        adjustFields();
    }

    /**
     * Follows ddDest's workflow id to its wf_list entry, then that entry's wf_role_id to
     * role_list, and reads role_type. For example wf {wf_id:5, wf_role_id:3} and role {role_id:3,
     * role_type:1} give true. A missing workflow or role leaves the flag false.
     */
    private void setSiteWFLevel() {
        bSiteWFLevel = false;

        try {
            wfID = ddDest.getCurrentValue();

            JSONObject jsonWF = null;

            for(int j = 0; j < wf_list.length(); j++)
            {
                JSONObject wf = wf_list.getJSONObject(j);
                if(General.getIntFromObject(wf, "wf_id") == wfID) {
                    jsonWF = wf;
                    break;
                }
            }

            if(jsonWF == null) return;

            int role_id = General.getIntFromObject(jsonWF, "wf_role_id");

            for(int k = 0; k < role_list.length(); k++)
            {
                JSONObject role = role_list.getJSONObject(k);
                if(General.getIntFromObject(role, "role_id") == role_id)
                {
                    bSiteWFLevel = General.getIntFromObject(role, "role_type") == 1;
                    return;
                }
            }

        }
        catch (Exception error)
        {
            Log.e(TAG, error.toString());
        }
    }

    /**
     * Finds the selected product's workflow, then sets wfID to the step right after the first one
     * whose wf_role_id is the user's role. With step roles [2,3,4] and user role 3, the third
     * step's wf_id is chosen. If the user's step is last or absent, wfID keeps its previous value.
     */
    private void setWFList() {
        try {

            // If no product matches invID, wf_list keeps its previous value; if that is still
            // null, the loop below throws and the exception is logged.
            for(int i = 0; i < inv_list.length(); i++)
            {
                JSONObject invItem = inv_list.getJSONObject(i);

                if(General.getIntFromObject(invItem, "inv_id") == info.invID) {
                    wf_list = invItem.getJSONArray("workflow");
                    break;
                }
            }

            boolean bMakeDest = false;

            for(int i = 0; i < wf_list.length(); i++) {
                JSONObject json = wf_list.getJSONObject(i);

                if(bMakeDest) {
                    this.wfID = General.getIntFromObject(json, "wf_id");
                    break;
                }

                if(General.getIntFromObject(json, "wf_role_id") == info.userCurrentStudyRoleID)
                    bMakeDest = true;
            }
        }
        catch (Exception error) {
            Log.e(TAG, error.toString());
        }
    }

    private void manageAcceptButton() {
        lblAccept.setText(
                Common.valueOf(
                        this.getString(ddDirection.getCurrentValue() == 2 ?
                                R.string.release_items_from_inventory : R.string.accept_items_to_inventory))
        );
    }

    private void manageScanButton() {
        // While wf_list is null, the exception is logged and the button keeps whatever visibility
        // it had.
        try {
            // This only ever makes the scan button visible; nothing here hides it again. It needs
            // a workflow entry whose wf_role_id matches the current role and at least one
            // disposition row.
            for(int i = 0; i < wf_list.length(); i++) {
                JSONObject jsonItem = wf_list.getJSONObject(i);

                if(General.getIntFromObject(jsonItem, "wf_role_id") == info.userCurrentStudyRoleID
                        && disp_list.length() > 0) {
                    lblScan.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        catch (Exception error) {
            Log.e(TAG, error.toString());
        }
    }

    @OnClick(R.id.btnBack)
    public void back() {
        // Leaves this screen by popping the parent fragment manager's back stack.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The scan screen gets info with the invID and invDirection this screen has written into it.
     */
    @OnClick(R.id.lblScan)
    void scanTapped() {
        Bundle extras = new Bundle();
        extras.putParcelable("Info", info);

        ScanInventoryFragment fragment = new ScanInventoryFragment();
        fragment.setArguments(extras);
        ((HomeActivity)requireActivity()).goToFragment(fragment);
    }

    /**
     * Collects the item_id of each checked row assigned to the user's role. curr_wf_id is the
     * item_status of the first such row. For example, checked rows (role 3, id 101, status 12),
     * (role 4, id 102) and (role 3, id 103), with user role 3, give item_list [101,103] and
     * curr_wf_id 12. With nothing selected no request is sent and no message is shown.
     */
    @OnClick(R.id.lblAccept)
    void acceptTapped() {
        try {
            int dispo = 0; // just default
            JSONArray selArray = new JSONArray();

            for(int i = 0; i < disp_list.length(); i++) {
                JSONObject jsonItem = disp_list.getJSONObject(i);
                boolean isMyRole = General.getIntFromObject(jsonItem, "ass_role_id") == info.userCurrentStudyRoleID;
                if(isMyRole && General.getBooleanFromObject(jsonItem, "checked")) {
                    selArray.put(General.getIntFromObject(jsonItem, "item_id"));
                    if(selArray.length() == 1)
                        dispo = General.getIntFromObject(jsonItem, "item_status");
                }
            }

            if(selArray.length() > 0) {
                activityIndicator.show();
                int direction = ddDirection.getCurrentValue();
                String URL = null;

                // Direction 1 posts to /inventory/7 and direction 2 to /inventory/6.
                if(direction == 1)
                    URL = this.info.wsURL.concat("/inventory/7");
                else if(direction == 2)
                    URL = this.info.wsURL.concat("/inventory/6");

                JSONObject jsonPost = new JSONObject();
                if(URL != null) {
                    jsonPost.put("inv_id", ddProduct.getCurrentValue());
                    // dest_wf_id is sent only when releasing, while dest_site_id is sent for both
                    // directions.
                    if(direction == 2)
                        jsonPost.put("dest_wf_id", ddDest.getCurrentValue());
                    jsonPost.put("curr_wf_id", dispo);
                    jsonPost.put("dest_site_id", ddSite.getCurrentValue());
                    jsonPost.put("item_list", selArray);

                    // A failed request only dismisses the dialog; a response goes to processItem,
                    // which shows its error or reloads.
                    new APIHelper(requireContext(), info).jsonObjectPostRequest(URL, jsonPost, (jsonResponse, state) -> {
                        activityIndicator.dismiss();
                        if(state) {
                            processItem(jsonResponse);
                        }
                    });
                }
            }

        }
        catch (Exception error) {
            Log.e(TAG, error.toString());
        }
    }

    /**
     * On success the whole form is refetched, which replaces disp_list and so clears every
     * "checked" flag.
     */
    private void processItem(JSONObject jsonItem) {
        String errorMsg = General.getErrorFromObject(jsonItem);

        if(!errorMsg.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_adjust_inventory), errorMsg);
            return;
        }

        loadForm();
    }

    /**
     * Binds rows straight from the fragment's disp_list, id_col_name and ddDirection, so it must
     * only be used after processDisp has set them.
     */
    private class TableAdapter extends RecyclerView.Adapter<IMViewHolder> {


        @NonNull
        @Override
        public IMViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_imtablecell, parent, false);

            return new IMViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull IMViewHolder holder, int position) {
            try {
                JSONObject jsonItem = disp_list.getJSONObject(position);
                String dateText = General.getStringFromObject(jsonItem, "item_date_txt");
                String wfDesc = General.getStringFromObject(jsonItem, "wf_desc");
                int item_disposition = General.getIntFromObject(jsonItem, "item_disposition");
                String site_text = General.getStringFromObject(jsonItem, "item_site_txt");
                int assigneeType = General.getIntFromObject(jsonItem, "ass_role_type");
                String subjectText = "";

                // Disposition 3 adds a subject suffix, which is shown only for site assignees.
                // wfDesc "Pharmacy", site "Site 1" and subject "S-001" give "Pharmacy: Site 1 -
                // S-001".
                if(item_disposition == 3) {
                    String subject = General.getStringFromObject(jsonItem, "item_subject_txt");
                    subjectText = String.format(" - %s", subject);
                }

                String statusText = Common.getDispText(requireContext(), item_disposition);

                if(assigneeType == 1) { // site
                    String site_location = String.format("%s: %s%s", wfDesc, site_text, subjectText);
                    holder.lblLocation.setText(site_location);
                } else { // study role
                    holder.lblLocation.setText(wfDesc);
                }

                // A null id_col_name throws here, and the catch below skips the rest of this row's
                // binding.
                String id_col_val = General.getStringFromObject(jsonItem, id_col_name.toLowerCase());

                holder.lblDate.setText(dateText);
                holder.lblLevel.setText(id_col_val);
                holder.lblStatus.setText(statusText);

                boolean isChecked = General.getBooleanFromObject(jsonItem, "checked");
                boolean bMyRole = General.getIntFromObject(jsonItem, "ass_role_id") == info.userCurrentStudyRoleID;

                // The checkbox is visible only if the row belongs to the user's role and its
                // item_disposition equals the selected direction value.
                holder.cbCheck.setVisibility(bMyRole ? View.VISIBLE : View.GONE);
                if(General.getIntFromObject(jsonItem, "item_disposition") != ddDirection.getCurrentValue())
                    holder.cbCheck.setVisibility(View.GONE);

                holder.cbCheck.setChecked(isChecked);
                // The position is stored as the view id because holders are recycled; the callback
                // set below reads the id to find its row instead of capturing a position that may
                // change.
                holder.cbCheck.setId(position);
                // Replaced on each bind, and it writes into the disp_list object, so the flag
                // outlives the view and is restored by setChecked on the next bind.
                holder.cbCheck.setCallBack(box -> {
                    try {
                        JSONObject json = disp_list.getJSONObject(box.getId());
                        json.put("checked", General.numberWithBool(box.isChecked()));
                    }
                    catch (Exception error) {
                        Log.e(TAG, error.toString());
                    }
                });

                // Same id-as-position method as the checkbox, used to open the detail screen for
                // the tapped row.
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(view -> {
                    try {
                        JSONObject proItem = InventoryManagerFragment.this.disp_list.getJSONObject(view.getId());
                        // Written into the disp_list row itself, then the row goes to the detail
                        // screen as a JSON string together with the workflow and column lists.
                        proItem.put("key_col_name", InventoryManagerFragment.this.id_col_name);

                        Bundle extras = new Bundle();
                        extras.putInt("invID", InventoryManagerFragment.this.ddProduct.getCurrentValue());
                        extras.putString("prodName", InventoryManagerFragment.this.ddProduct.getCurrentText());
                        extras.putString("wf_list", InventoryManagerFragment.this.wf_list.toString());
                        extras.putString("col_list", InventoryManagerFragment.this.col_list.toString());
                        extras.putString("proItem", proItem.toString());
                        extras.putParcelable("Info", info);

                        InventoryItemFragment fragment = new InventoryItemFragment();
                        fragment.setArguments(extras);
                        ((HomeActivity)requireActivity()).goToFragment(fragment);
                    } catch (JSONException error) {
                        Log.e(TAG, error.toString());
                    }
                });

                holder.lblLevel.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.labDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.labStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.labLocation.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblLevel.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblLocation.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            }
            catch (Exception error) {
                Log.e(TAG, error.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Before the first report loads disp_list is null, so the table shows no rows.
            return disp_list != null ? disp_list.length() : 0;
        }
    }
}
