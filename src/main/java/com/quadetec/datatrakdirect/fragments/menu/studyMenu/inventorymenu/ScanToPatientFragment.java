/*
 * Lets the user scan an inventory barcode and post it to the server, optionally tied to a subject
 * picked from a dropdown. When created with arguments, four GET requests run in a fixed chain that
 * loads sites, roles, products and the disposition data. Each handler stores its lists in fields
 * and starts the next request through apiCall. The last handler fills the subject dropdown, works
 * out the workflow step and opens the camera scanner. Each scanned value is posted by
 * processInventory, and processScanToPatient shows the returned product and barcode, or the
 * server's error, then offers another scan.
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
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.gms.vision.barcode.Barcode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanToPatientFragment extends Fragment implements IOnBackPressed {

    /**
     * Holds the web-service base URL, the segment color and the selected site and inventory ids;
     * processSites and processProds write their defaults back into it.
     */
    private Info info;
    /**
     * A single progress dialog reused by every request. It is created only in onCreateView when
     * arguments exist, so every method that shows it depends on that path having run.
     */
    private AlertDialog activityIndicator;
    private static final String TAG = "ScanToPatient";

    // JSON object

    private int curr_site_id;
    /**
     * Filled in chain order: site and subject lists by processSites, roles by processRoles and
     * products by processProds. The subject list feeds the dropdown, and the role and product
     * lists feed setSiteWFLevel.
     */
    private JSONArray site_list;
    private JSONArray sub_list;
    private JSONArray role_list;
    private JSONArray inv_list;

    private JSONArray disp_list;
    @SuppressWarnings({"RedundantSuppression", "unused"})
    private JSONArray col_list;
    @SuppressWarnings({"RedundantSuppression", "unused"})
    private String id_col_name;

    /**
     * Workflow state written only by setSiteWFLevel: the selected product's steps, the user's
     * current step and the step after it.
     */
    private JSONArray wf_list;
    private int currWFID;
    private JSONObject currWFItem;
    /**
     * -1 means no step follows the user's; setSiteWFLevel checks it before reading nextWFItem.
     */
    private int nextWFID;
    private JSONObject nextWFItem;
    private boolean bSiteWFLevel;


    // Controls
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;

    @BindView(R.id.lblSubject)
    TextView lblSubject;
    @BindView(R.id.ddSubject)
    CustomDD ddSubject;

    @BindView(R.id.lblBarCode)
    TextView lblBarCode;
    @BindView(R.id.ll_scanner)
    LinearLayout ll_scanner;
    @BindView(R.id.lblScanned)
    TextView lblScanned;

    @BindView(R.id.labProduct)
    TextView labProduct;
    @BindView(R.id.lblProduct)
    TextView lblProduct;
    @BindView(R.id.labItem)
    TextView labItem;
    @BindView(R.id.lblItem)
    TextView lblItem;
    @BindView(R.id.lblScan)
    TextView lblScanAnother;

    @BindView(R.id.scrollContent)
    ScrollView scrollContent;

    public ScanToPatientFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_scan_to_patient, container, false);

        ButterKnife.bind(this, view);

        // Without arguments no Info is read and no dialog is made, so the form is never styled or
        // loaded.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(requireContext());

            loadForm();
        }

        return view;
    }

    /**
     * Styles the labels and hides the scroll content until processDisp shows it at the end of the
     * load chain.
     */
    private void setColors() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.scan_to_patient));

        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        scrollContent.setVisibility(View.GONE);

        lblBarCode.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblSubject.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

        labProduct.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labItem.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

        lblProduct.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblItem.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblScanned.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        // The scan-another button takes Info's segment color, so info must be set before this
        // runs.
        General.makeBuilderButton(lblScanAnother, info.segColor);
    }

    private void loadForm() {
        setColors();

        // The dialog is shown once here and stays up through all four requests until processDisp
        // or a failure dismisses it.
        String strURL = info.wsURL.concat("/site/2");
        activityIndicator.show();
        apiCall(strURL, "processSites", getString(R.string.error_getting_sites));
    }

    private void processSites(JSONObject j) throws JSONException {
        curr_site_id = General.getIntFromObject(j, "current_site_id");
        site_list = General.getJsonArrayFormObject(j, "site_list");
        sub_list = General.getJsonArrayFormObject(j, "subject_list");
        // 0 or -1 means no site chosen yet (Info starts it at 0), so the server's current site is
        // used.
        if (info.invSiteID <= 0) {
            info.invSiteID = curr_site_id;
        }

        String strURL = info.wsURL.concat("/role/1");
        apiCall(strURL, "processRoles", getString(R.string.error_getting_study_roles));
    }

    private void processRoles(JSONObject j) throws JSONException {
        String strError = General.getStringFromObject(j, "error").trim();
        if (!strError.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_study_roles), strError);
            return;
        }

        // Roles are kept for setSiteWFLevel, which looks up the role type of the next workflow
        // step.
        role_list = General.getJsonArrayFormObject(j, "role_list");
        String strURL = info.wsURL.concat("/inventory/2");
        apiCall(strURL, "processProds", getString(R.string.error_getting_products));
    }

    private void processProds(JSONObject j) throws JSONException {
        inv_list = General.getJsonArrayFormObject(j, "inv_list");
        // An invID of -1 means no product was chosen, so the first product is used. Example:
        // products with ids [12, 30] choose 12, and the next request goes to wsURL +
        // "/inventory/1/12". With an empty list, invID stays -1 and -1 goes into the URL.
        if (info.invID == -1 && inv_list.length() > 0) {
            JSONObject objItem = inv_list.getJSONObject(0);
            info.invID = General.getIntFromObject(objItem, "inv_id");
        }

        col_list = General.getJsonArrayFormObject(j, "col_list");

        String strURL = String.format("%s/inventory/1/%s", info.wsURL, info.invID);
        apiCall(strURL, "processDisp", getString(R.string.error_getting_disposition_report));
    }

    private void processDisp(JSONObject j) throws JSONException {
        // The last step of the chain, so the dialog is dismissed and the form is revealed before
        // the dropdown and scanner are set up.
        activityIndicator.dismiss();
        scrollContent.setVisibility(View.VISIBLE);

        disp_list = General.getJsonArrayFormObject(j, "disp_list");
        id_col_name = General.getStringFromObject(j, "id_col_name");
        // Replaces the col_list stored by processProds with the one from the disposition reply.
        col_list = General.getJsonArrayFormObject(j, "col_list");

        // Dropdown choices are the subjects of subject_list, with no subject preselected.
        final JSONArray subjectList = General.makeFieldChoices(sub_list, "sub_profile_id", "sub_id");
        ddSubject.setNoErase(true);
        ddSubject.setFieldValue(subjectList, -1);

        setSiteWFLevel();
        // The first scan starts as soon as the screen is ready.
        captureBarCode();
    }

    /**
     * Finds the selected inventory item's workflow and the first step whose role equals the user's
     * current study role. The step after it becomes the next step. Example: step roles [3, 5, 8]
     * with user role 5 make the second step current and the third, role 8, next. If no item
     * matches info.invID, or the user's role is last or absent, nextWFID stays -1 and bSiteWFLevel
     * stays false.
     */
    private void setSiteWFLevel() throws JSONException {
        // Reset on each run. An empty wf_list makes the step loop below run zero times when no
        // product matches info.invID.
        nextWFID = -1;
        bSiteWFLevel = false;
        wf_list = new JSONArray();

        for (int i=0; i<inv_list.length(); i++) {
            JSONObject objItem = inv_list.getJSONObject(i);
            int intInvID = General.getIntFromObject(objItem, "inv_id");
            if (intInvID == info.invID) {
                wf_list = General.getJsonArrayFormObject(objItem, "workflow");
                break;
            }
        }
        boolean foundCurr = false;
        for (int i=0; i<wf_list.length(); i++) {
            JSONObject objItem = wf_list.getJSONObject(i);
            if (foundCurr) {
                nextWFID = General.getIntFromObject(objItem, "wf_id");
                nextWFItem = objItem;
                break;
            } else if (General.getIntFromObject(objItem, "wf_role_id") == info.userCurrentStudyRoleID) {
                foundCurr = true;
                currWFID = General.getIntFromObject(objItem, "wf_id");
                currWFItem = objItem;
            }
        }

        if (nextWFID == -1) {
            return;
        }

        // Only the next step's role decides the level: role_type 1 sets bSiteWFLevel, and a role
        // id missing from role_list leaves it false.
        int intNextRoleID = General.getIntFromObject(nextWFItem, "wf_role_id");
        for (int i=0; i<role_list.length(); i++) {
            JSONObject objItem = role_list.getJSONObject(i);
            int intRoleID = General.getIntFromObject(objItem, "role_id");
            if (intRoleID == intNextRoleID) {
                int intRoleType = General.getIntFromObject(objItem, "role_type");
                bSiteWFLevel = (intRoleType == 1);
                break;
            }
        }
    }

    /**
     * Posts the scanned barcode to the scan-to-patient endpoint and passes the reply to
     * processScanToPatient.
     */
    private void processInventory(String barcode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("barcode", barcode);

            // -1 from the dropdown means no subject is chosen, so sub_id is left out of the body.
            if (ddSubject.getCurrentValue() != -1) {
                jsonObject.put("sub_id", ddSubject.getCurrentValue());
            }

            String strURL = info.wsURL.concat("/inventory/15");
            activityIndicator.show();

            new APIHelper(requireContext(), info).jsonObjectPostRequest(strURL, jsonObject, (JSONObject respJ, boolean respB) -> {
                // isAdded skips a reply that arrives after the fragment has left its activity. A
                // failed post only hides the dialog and shows the scan-another button again, with
                // no message.
                if (respB && isAdded()) {
                    processScanToPatient(respJ);
                } else {
                    activityIndicator.dismiss();
                    lblScanAnother.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Uses getErrorFromObject rather than the plain "error" field that apiCall reads. Both
     * outcomes end by showing the scan-another button, which is the only way to start the next
     * scan.
     */
    private void processScanToPatient(JSONObject j) {
        String strError = General.getErrorFromObject(j);
        if (!strError.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.scan_to_patient_failed), strError);
            lblScanAnother.setVisibility(View.VISIBLE);
            return;
        } else {
            activityIndicator.dismiss();

            lblProduct.setText(General.getStringFromObject(j, "product_desc"));
            // Shows the barcode as echoed in the reply, not the locally scanned value.
            lblItem.setText(General.getStringFromObject(j, "barcode"));

            lblScanned.setVisibility(View.VISIBLE);
            labProduct.setVisibility(View.VISIBLE);
            lblProduct.setVisibility(View.VISIBLE);
            labItem.setVisibility(View.VISIBLE);
            lblItem.setVisibility(View.VISIBLE);

            lblScanAnother.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the previous result rows and the button itself, then opens a new scanner.
     */
    @OnClick(R.id.lblScan)
    void scanAnotherTapped() {
        lblScanned.setVisibility(View.GONE);
        labProduct.setVisibility(View.GONE);
        lblProduct.setVisibility(View.GONE);
        labItem.setVisibility(View.GONE);
        lblItem.setVisibility(View.GONE);

        lblScanAnother.setVisibility(View.GONE);

        captureBarCode();
    }

    /**
     * Clears ll_scanner first so only one scanner view exists, then adds a fresh full-size view
     * for each scan. The callback passes the decoded display value to doneSacn.
     */
    private void captureBarCode() {
        ll_scanner.removeAllViews();
        BarcodeScanView scanView = new BarcodeScanView(requireContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ll_scanner.addView(scanView, layoutParams);
        scanView.startScan();
        scanView.setCallBack((Barcode barcode) -> {
            doneSacn(barcode.displayValue);
        });
    }

    /**
     * Runs on the UI thread because it changes views. It removes the scanner before posting, so
     * the scanner is gone while the post is in flight.
     */
    private void doneSacn(String barcodeNumber) {
        requireActivity().runOnUiThread(() -> {
            ll_scanner.removeAllViews();
            processInventory(barcodeNumber);
        });
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Returns to the previous screen by popping the back stack.
        getParentFragmentManager().popBackStack();
    }

    /**
     * Runs one GET and passes the response to the step named by function. Order: processSites,
     * processRoles, processProds, processDisp, and each step starts the next request. A name
     * matching no case runs nothing and leaves the dialog showing. A non-empty "error" field, a
     * failed request, a reply that comes after the screen was left or an exception ends the chain
     * and dismisses the dialog.
     */
    private void apiCall(String strURL, String function, String errMsg) {
        new APIHelper(requireContext(), info).jsonObjectGetRequest(strURL, (JSONObject respJ, boolean respB) -> {
            if (respB && isAdded()) {
                String strError = General.getStringFromObject(respJ, "error").trim();
                if (!strError.isEmpty()) {
                    activityIndicator.dismiss();
                    Utilities.showWsError(requireContext(), errMsg, strError);
                } else {
                    try {
                        switch (function) {
                            case "processSites":
                                processSites(respJ);
                                break;
                            case "processRoles":
                                processRoles(respJ);
                                break;
                            case "processProds":
                                processProds(respJ);
                                break;
                            case "processDisp":
                                processDisp(respJ);
                                break;
                        }
                    } catch (Exception e) {
                        activityIndicator.dismiss();
                        Log.e(TAG, e.toString());
                    }
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every press.
        return false;
    }
}
