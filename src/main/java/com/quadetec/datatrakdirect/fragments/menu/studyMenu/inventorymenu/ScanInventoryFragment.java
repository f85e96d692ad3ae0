/*
 * Runs a screen where the user scans a barcode to move an inventory item in or out, and posts each
 * scan to the server. Loading is a chain of GET requests sent through `apiCall`: sites, then
 * roles, then the inventory list, then one more inventory request. Each handler stores its list
 * and starts the next request, and the last handler shows the form, fills the site dropdown, works
 * out the user's workflow step and starts the scanner. A scanned value is posted with the item id,
 * the return flag and, when the dropdown is visible, the site. The server's `direction` reply
 * picks the result text. `info` is shared with the caller and may have `invSiteID` and `invID`
 * written into it during loading.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.inventorymenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.barcodereader.BarcodeScanView;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.gms.vision.barcode.Barcode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanInventoryFragment extends Fragment implements IOnBackPressed {
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;

    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.lblSite) TextView lblSite;
    @BindView(R.id.ddSite) CustomDD ddSite;
    @BindView(R.id.lblBarcode) TextView lblBarcode;
    @BindView(R.id.lblItemScanned) TextView lblItemScanned;
    @BindView(R.id.lblScanNew) TextView lblScanNew;
    @BindView(R.id.ll_scanner) LinearLayout ll_scanner;
    @BindView(R.id.cbReturn) SvCheckBox cbReturn;

    private static final String TAG = "ScanInventoryFrag";

    /**
     * `info` comes from the "Info" argument and supplies `wsURL`, the item and site ids, the role
     * id and `segColor`; `processSites` and `processProds` may write ids back into it.
     */
    private Info info;
    /**
     * Shown when the load chain starts and before each scan post, and dismissed when the chain
     * ends, on any error, or when the post returns.
     */
    private AlertDialog activityIndicator;

    /**
     * The workflow fields are set only by `setSiteWFLevel`, from the current item's workflow and
     * `role_list`, and describe the user's step and the step after it.
     */
    private int currWFID;
    private int nextWFID;
    private boolean bCurrSiteWFLevel;
    private boolean bNextSiteWFLevel;
    private JSONObject currWFItem;
    private JSONObject nextWFItem;
    /**
     * These lists are filled one per step of the load chain, so they are only usable once the
     * matching handler has run; `setSiteWFLevel` needs `inv_list` and `role_list` together.
     */
    private JSONArray site_list;
    private JSONArray role_list;
    private JSONArray inv_list;
    private JSONArray wf_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_inventory, container, false);
        ButterKnife.bind(this, view);
        Bundle args = getArguments();
        // Without arguments, `info` and `activityIndicator` stay null and nothing loads;
        // `setColors` and every request read `info`, so they must not run in that case.
        if (args != null) {
            info = args.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }
        return view;
    }

    private void setColors() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.scan_item));

        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        // The form stays hidden from here until `processDisp` makes it visible at the end of the
        // load chain.
        scrollContent.setVisibility(View.GONE);

        lblSite.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblBarcode.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblItemScanned.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        General.makeBuilderButton(lblScanNew, info.segColor);
    }

    private void loadForm() {
        setColors();
        String webURL = info.wsURL + "/site/2";
        // The indicator stays up across all four requests; only `processDisp` or a failure in
        // `apiCall` dismisses it.
        activityIndicator.show();
        apiCall(webURL, "processSites", getString(R.string.error_getting_sites));
    }

    private void processSites(JSONObject response) throws JSONException {
        int current_site_id = General.getIntFromObject(response, "current_site_id");
        site_list = response.getJSONArray("site_list");
        // 0 or -1 means no site has been chosen (Info starts it at 0). Only then is the server's
        // current site used, so a site already set in info is kept.
        if (info.invSiteID <= 0) {
            info.invSiteID = current_site_id;
        }
        // The request order matters: `processDisp` calls `setSiteWFLevel`, which reads both
        // `role_list` and `inv_list`, so both must be loaded before the last step.
        String webURL = info.wsURL + "/role/1";
        apiCall(webURL, "processRoles", getString(R.string.error_getting_study_roles));
    }

    private void processRoles(JSONObject response) throws JSONException {
        role_list = response.getJSONArray("role_list");
        String webURL = info.wsURL + "/inventory/2";
        apiCall(webURL, "processProds", getString(R.string.error_getting_study_roles));
    }

    private void processProds(JSONObject response) throws JSONException {
        inv_list = response.getJSONArray("inv_list");
        // The first item is chosen only when the list is non-empty and `invID` is still -1. For
        // example, with `invID` -1 and a first item whose `inv_id` is 12, the next URL ends in
        // "/inventory/1/12". With an empty list, -1 stays in the URL.
        if (inv_list != null && inv_list.length() > 0) {
            if (info.invID == -1) {
                JSONObject object = inv_list.getJSONObject(0);
                info.invID = General.getIntFromObject(object, "inv_id");
            }
        }

        String webURL = String.format("%s/inventory/1/%s", info.wsURL, info.invID);
        apiCall(webURL, "processDisp", getString(R.string.error_getting_disposition_report));
    }

    /**
     * The response is not read here; this handler only ends the chain and sets up the form.
     */
    private void processDisp(JSONObject response) {
        activityIndicator.dismiss();
        scrollContent.setVisibility(View.VISIBLE);
        JSONArray site_choices = General.makeFieldChoices(site_list, "site_name", "site_id");
        ddSite.setNoErase(true);
        // The choices are built from `site_name` and `site_id`, and the entry matching
        // `info.invSiteID` is the one selected.
        ddSite.setFieldValue(site_choices, info.invSiteID);
        setSiteWFLevel();
        captureBarCode();
    }

    /**
     * This finds the workflow of the item whose `inv_id` equals `info.invID`. It then takes the
     * first step whose `wf_role_id` matches the user's role as the current step, and the step
     * right after it as the next step. For example, with step roles [3, 5, 7] and user role 5, the
     * current step is the one with role 5 and the next step is the one with role 7.
     * `bNextSiteWFLevel` becomes true only if role 7's `role_type` in `role_list` is 1.
     */
    private void setSiteWFLevel() {
        try {
            // The next-step values are reset on each call, but `currWFID` and `currWFItem` are
            // not, so they keep earlier values when no step matches.
            nextWFID = -1;
            bCurrSiteWFLevel = false;
            bNextSiteWFLevel = false;
            for (int i = 0; i < inv_list.length(); i ++) {
                JSONObject invObject = inv_list.getJSONObject(i);
                int inv_id = General.getIntFromObject(invObject, "inv_id");
                if (inv_id == info.invID) {
                    wf_list = invObject.getJSONArray("workflow");
                    break;
                }
            }
            boolean bFlag = false;
            for (int i = 0; i < wf_list.length(); i ++) {
                JSONObject wfObject = wf_list.getJSONObject(i);
                // This check comes before the role test, so the step right after the current one
                // is taken as the next step whatever its own role is.
                if (bFlag) {
                    nextWFID = General.getIntFromObject(wfObject, "wf_id");
                    nextWFItem = wfObject;
                    break;
                }
                int wf_role_id = General.getIntFromObject(wfObject, "wf_role_id");
                if (wf_role_id == info.userCurrentStudyRoleID) {
                    bFlag = true;
                    currWFID = General.getIntFromObject(wfObject, "wf_id");
                    currWFItem = wfObject;
                    int role_type = General.getIntFromObject(wfObject, "role_type");
                    bCurrSiteWFLevel = role_type == 1;
                }
            }
            // When the user's role is on the last step or on no step, there is no next step, and
            // `bNextSiteWFLevel` stays false.
            if (nextWFID == -1) {
                return;
            }
            int next_wf_role_id = General.getIntFromObject(nextWFItem, "wf_role_id");
            for (int i = 0; i < role_list.length(); i ++) {
                JSONObject roleObject = role_list.getJSONObject(i);
                int role_id = General.getIntFromObject(roleObject, "role_id");
                if (role_id == next_wf_role_id) {
                    int role_type = General.getIntFromObject(roleObject, "role_type");
                    bNextSiteWFLevel = role_type == 1;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void captureBarCode() {
        // Clearing first means repeated taps on `lblScanNew` leave only one scanner in the
        // container.
        ll_scanner.removeAllViews();
        BarcodeScanView bc = new BarcodeScanView(getContext());
        // Width and height both match the parent, so the scanner fills ll_scanner.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll_scanner.addView(bc, layoutParams);
        bc.startScan();
        bc.setCallBack(new BarcodeScanView.BarcodeReceived() {
            @Override
            public void barcodeReceived(Barcode barcode) {
                // `displayValue` is the decoded text from Mobile Vision's Barcode, and it is the
                // only part of the result passed on.
                doneSacn(barcode.displayValue);
            }
        });
    }

    private void doneSacn(String barcode) {
        // View changes are moved onto the UI thread; `requireActivity` throws if the fragment is
        // no longer attached when the scan arrives.
        requireActivity().runOnUiThread(() -> {
            // Removing the scanner makes each capture a single scan; the user taps `lblScanNew` to
            // start another one.
            ll_scanner.removeAllViews();
            processInventory(barcode);
        });
    }

    @OnClick(R.id.lblScanNew)
    void scanTapped() {
        captureBarCode();
    }

    /**
     * The post body holds `inv_id`, the scanned text and the return checkbox converted by
     * `numberWithBool`; `site_id` is added only while the site dropdown is visible.
     */
    private void processInventory(String barcode) {
        try {
            JSONObject invDic = new JSONObject();
            invDic.put("inv_id", info.invID);
            invDic.put("barcode", barcode);
            invDic.put("return", General.numberWithBool(cbReturn.isChecked()));
            if (ddSite.getVisibility() == View.VISIBLE) {
                invDic.put("site_id", ddSite.getCurrentValue());
            }
            String webURL = info.wsURL + "/inventory/10";
            activityIndicator.show();
            APIHelper api = new APIHelper(requireContext(), info);
            api.jsonObjectPostRequest(webURL, invDic, (response, success) -> {
                activityIndicator.dismiss();
                // On success the reply is handed on for its error and direction; on failure no
                // message is shown and only the rescan button comes back.
                if (success) {
                    try {
                        processScanInventory(response);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                } else {
                    lblScanNew.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void processScanInventory(JSONObject response) throws JSONException {
        String error = General.getErrorFromObject(response);
        // On a server error the screen shows the error and offers a new scan.
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_adjust_inventory), error);
            lblScanNew.setVisibility(View.VISIBLE);
            return;
        }
        // A direction of 2 shows the "scanned to inventory" text; any other value shows the
        // "scanned out of inventory" text.
        int direction = General.getIntFromObject(response, "direction");
        int message = direction == 2 ? R.string.item_scanned_to_inventory : R.string.item_scanned_out_of_inventory;
        lblItemScanned.setText(getString(message));
        lblItemScanned.setVisibility(View.VISIBLE);
        lblScanNew.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Leaving the screen pops the parent manager's back stack, not the child's.
        getParentFragmentManager().popBackStack();
    }

    /**
     * Sends a GET request and routes a successful reply to the handler named by `action`. A
     * server-reported error stops the chain and shows a dialog with `errorMsg`. A transport
     * failure or a handler exception stops it silently apart from the log. An action name not
     * listed matches no handler, so nothing runs and the indicator is left showing.
     */
    private void apiCall(String webURL, String action, String errorMsg) {
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(webURL, (response, success) -> {
            if (success) {
                String error = General.getErrorFromObject(response);
                if (!error.isEmpty()) {
                    activityIndicator.dismiss();
                    Utilities.showWsError(requireContext(), errorMsg, error);
                    return;
                }
                int what = -1;
                try {
                    // The action name is first mapped to a number and then dispatched on that
                    // number; `what` stays -1 for unknown names, which falls to the default case.
                    switch (action) {
                        case "processSites":
                            what = 0;
                            break;
                        case "processRoles":
                            what = 1;
                            break;
                        case "processProds":
                            what = 2;
                            break;
                        case "processDisp":
                            what = 3;
                            break;
                        default: break;
                    }
                    switch (what) {
                        case 0: processSites(response); break;
                        case 1: processRoles(response); break;
                        case 2: processProds(response); break;
                        case 3: processDisp(response); break;
                        default: break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    activityIndicator.dismiss();
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * This method answers false on every call; back navigation on this screen is handled by `back`
     * through `layoutBack`.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
