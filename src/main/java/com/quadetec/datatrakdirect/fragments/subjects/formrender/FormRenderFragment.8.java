package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.reports.supportinglayouts.RevokeReasonFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.GpsUtils;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.Page;
import com.quadetec.datatrakdirect.pdf.PdfForm;
import com.quadetec.datatrakdirect.pdf.PdfViewer;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormRenderFragment extends Fragment implements OnSuccess, IOnBackPressed {
    public ArrayList<Field> masterFields;
    public ArrayList<Field> fields;
    public ArrayList<Integer> disabledFields;
    private CallBack callBack;
    public Page p;
    public Form f;
    public Info info;
    public Dialog activityIndicator;
    public int level;
    public int formStatus;
    public int sub_id;
    public int form_id;


    public int site_id;


    public int transID;


    public int formType = 0;

    public JSONArray getAllQueryList() {
        return allQueryList;
    }

    public void setRbmFLSV(JSONArray rbmFLSV) {
        this.rbmFLSV = rbmFLSV;
    }

    void setAllQueryList(JSONArray allQueryList) {
        this.allQueryList = allQueryList;
    }

    public void displayConsentPDF() {
        // The indicator shown here is dismissed on every path: request failure here, a server
        // error in processCfg, or the download callback.
        activityIndicator.show();
        String surl = info.wsURL + "/form/8";

        new APIHelper(requireContext(), info).jsonObjectGetRequest(surl, (response, status) -> {
            if (status) {
                processCfg(response);
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processCfg(JSONObject response) {
        // A non-empty error string from the server stops the flow before any download is started.
        String sErr = General.getErrorFromObject(response);
        if (!sErr.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showAlert(requireContext(), getString(R.string.error_getting_site_document_forms), sErr);
            return;
        }


        // Get the PDF
        int icConsForm = General.getIntFromObject(response, "ic_cons_form");
        int icConsFld = General.getIntFromObject(response, "ic_cons_fld");

        // The consent form and field ids come from the configuration response; site_id selects the
        // site's document.
        String surl = String.format("%s/image/%s/%s/%s/%s/%s",
                info.wsURL, 3, icConsForm, icConsFld, site_id, -1);

        new APIHelper(requireContext(), info).downLoadFile(surl, (data, status) -> {
            activityIndicator.dismiss();
            if (status) {
                writeBytesToFileClassic(data, requireContext());
            }
        });
    }


    private void writeBytesToFileClassic(byte[] data, Context ctx) {
        File wFile;
        // The PDF always overwrites the same Reports/Informed_Consent.pdf; the viewer is given the
        // name without the .pdf extension.
        wFile = Common.mkFile(ctx, "Reports", "Informed_Consent.pdf");
        try (FileOutputStream fos = new FileOutputStream(wFile)) {
            fos.write(data);
            fos.flush();
        } catch (IOException e) {
            Toast.makeText(ctx, "Download Failed" + e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            moveToPdfViewer("Informed Consent", "Informed_Consent");
        }
    }

    private void moveToPdfViewer(String inTitle, String inFile) {
        Bundle args = new Bundle();
        args.putString("title", inTitle);
        args.putString("fileName", inFile);

        PdfViewer viewer = new PdfViewer();
        viewer.setArguments(args);
        viewer.show(requireActivity().getSupportFragmentManager(), null);
    }

    private JSONArray flsv;
    private JSONArray rec_change_list;

    public void displayFieldAudit() {
        Bundle args = new Bundle();
        args.putParcelable("Info", info);
        // rec_change_list must be set before this is called; it is passed as a string because a
        // Bundle cannot hold a JSONArray.
        args.putString("rec_change_list", rec_change_list.toString());
        FieldAuditFragment fieldAudit = new FieldAuditFragment();
        fieldAudit.setArguments(args);
        fieldAudit.show(requireActivity().getSupportFragmentManager(), null);

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


    private void checkPatientSave() {
        // Callers may already have dismissed the indicator, hence the isShowing check.
        if (activityIndicator != null && activityIndicator.isShowing()) {
            activityIndicator.dismiss();
        }
        // Only patient users on a form with status 1 get the confirmation, and OK returns via
        // goBack.
        if (info.bPatient && formStatus == 1) {
            String msg = "Congratulations, you have successfully saved this form. When you tap OK, you will be returned to the My Forms page.\n\nThank you for your continued support!";
            Utilities.customAlert(requireContext(), "Form Saved Successfully!", msg, getString(R.string.yes), null, this::goBack, null);
        }
    }

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    private void getLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity());

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        GpsUtils gpsUtils = new GpsUtils(requireActivity());
        gpsUtils.turnGPSOn((shouldContinue) -> {


        });

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result still continues the save, just without coordinates.
                if (locationResult == null) {
                    proceedSave();
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        info.coorLatitude = location.getLatitude();
                        info.coorLongitude = location.getLongitude();
                        // Only the first received location stops the updates and continues the save
                        if (mFusedLocationClient != null) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                            mFusedLocationClient = null;
                            proceedSave();
                        }
                    }
                }
            }
        };

        // Either fine or coarse permission is enough to go on. Without both, only fine location is
        // requested, and the save resumes in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions();
        } else {
            // The cached last location is tried first so the save need not wait for a fresh fix;
            // live updates (every 10 s, at most every 5 s) are requested only when no cached
            // location exists.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(requireActivity(), location -> {
                if (location != null) {
                    info.coorLatitude = location.getLatitude();
                    info.coorLongitude = location.getLongitude();
                    proceedSave();
                } else {
                    mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                }
            });
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000 must match the request code used in requestPermissions. A grant re-enters
        // getLocation; a denial or empty result saves without coordinates.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else {
                proceedSave();
            }
        }
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
    }

    private void proceedSave() {
        try {
            saveForms();
        } catch (JSONException e) {

            Log.e("proceedSave", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFusedLocationClient = null;
        locationRequest = null;
        locationCallback = null;
    }

    private boolean bRevokeRight;

    private JSONArray rbmFLSV;

    public boolean isbRevokeRight() {
        return bRevokeRight;
    }

    private JSONArray field_value_list;
    private JSONArray allQueryList;

    private JSONArray form_table_list;

    private Date dateWD;
    public JSONArray invItemArray;
    public JSONArray invColArray;
    private void assignReviewFieldsToFieldObjects() {
    }

    @OnClick(R.id.btnClose)
    void closeAdjudication() {
    }

    public void getFieldReason(Field field, JSONObject object) {
    }

    public void lockAllFields() {
        try {
            for (int i = 0; i < flsv.length(); i++) {
                JSONObject fld_lev_sub_value = flsv.getJSONObject(i);
                int fld_id = General.getIntFromObject(fld_lev_sub_value, "fld_id");
                int row_pk = General.getIntFromObject(fld_lev_sub_value, "row_pk");
                Field f = General.getFieldFromID(masterFields, fld_id);
                boolean bIsFieldLocked = isFieldLocked(fld_id, row_pk);
                // Fields with query state 1 are never locked here, and the toggle is only applied
                // to entries isFieldLocked reports as unlocked.
                if (General.returnQueryState(f) != 1) {
                    if (!bIsFieldLocked) {
                        boolean nLock = toggleLocked(fld_id, row_pk);
                        // Fields listed in disabledFields are toggled locally but not posted.
                        if (!disabledFields.contains(fld_id))
                            postFieldLock(f, nLock, row_pk, "", -1);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("lockAllFields", e.toString());
        }
    }

    private String formName;
    private boolean bResend;

    public void revokeConsent() {
        Utilities.customAlert(requireContext(), getString(R.string.confirm_revoke_consent), getString(R.string.confirm_revoke_consent_desc), getString(R.string.ok), getString(R.string.cancel), () -> {
            Bundle b = new Bundle();
            b.putParcelable("Info", info);
            b.putBoolean("revoke", true);
            RevokeReasonFragment revokeFragment = new RevokeReasonFragment();
            revokeFragment.setArguments(b);
            revokeFragment.setCallBack((reason) -> {
                revokeIT(reason);
            });
            revokeFragment.show(requireActivity().getSupportFragmentManager(), null);

        }, null);

    }

    private void revokeIT(String reason) {
        JSONObject obj = new JSONObject();
        try {
            String surl = info.wsURL + "/form/14";
            obj.put("sub_id", sub_id);
            obj.put("reason", reason);
            activityIndicator.show();
            APIHelper api = new APIHelper(requireContext(), info);
            api.jsonObjectPostRequest(surl, obj, (resp, status) -> {
                activityIndicator.dismiss();
                if (status) {
                    String r = General.getErrorFromObject(resp);
                    // A server error keeps this screen open and only shows the message.
                    if (!r.isEmpty()) {
                        Utilities.showAlert(requireContext(), getString(R.string.failed), r);
                        return;
                    }
                    // The back stack is popped only when a callback is registered, and the pop
                    // comes before the callback runs.
                    if (callBack != null) {
                        getParentFragmentManager().popBackStack();
                        callBack.onSuccess();

                    }

                }
            });


        } catch (Exception e) {
            Log.e("revokeIT", e.toString());
        }
    }

    private void handleConsentDocs() {
        try {
            if (!activityIndicator.isShowing()) {
                activityIndicator.show();
            }
            // Every PdfForm property is set before loadPDFFormData. Loading leads to
            // continueAfterPDFLoad, which displays the CRF; the finishWait listener then uploads
            // the resulting IC_CRF.pdf.
            pdfform = new PdfForm();
            pdfform.initForIndependence(requireContext(), info, transID, info.userCurrentStudyID);
            pdfform.setCallBack(() -> {
                continueAfterPDFLoad();
            });
            pdfform.setListener(this::finishWait);
            pdfform.formType = formType;


            pdfform.pkID = transID;
            pdfform.bSingle = false;
            pdfform.mainFormName = formName;
            pdfform.mainFormID = form_id;
            pdfform.field_value_list = field_value_list;
            pdfform.level = level;
            pdfform.pdfFormData = pdfFormData;

            pdfform.form_table_list = form_table_list;
            pdfform.bIC = true;

            pdfform.printMode = 4;
            pdfform.f = f;
            pdfform.loadPDFFormData();
        } catch (Exception e) {
            Log.e("handleConsentDocs", e.toString());
        }
    }

    private void finishWait() {

        try {
            // The file name must match the IC_CRF.pdf that PdfForm is expected to write at
            // Common.getPath.
            File fpdf = new File(Common.getPath(requireContext(), "IC_CRF.pdf"));
            if (!fpdf.exists()) {
                Utilities.showAlert(requireContext(), "Consenting Failed", "Consenting Failed. Failed to create form PDF.");
                activityIndicator.dismiss();
                return;
            }
            byte[] rawBytes = getBytesFromFile(fpdf);
            // Upload the generated consent PDF
            String url = String.format("%s/image/%s/%s/%s/%s/%s/%s",
                    info.wsURL, level, form_id, -99999, transID, -1, 1);
            APIHelper api = new APIHelper(requireContext(), info);
            api.saveMMField(url, "IC_CRF.pdf", rawBytes, (resp, status) -> {
                // The indicator is dismissed whether or not the upload succeeds; only success
                // moves on to processUploadPDF.
                activityIndicator.dismiss();
                if (status) {
                    processUploadPDF();

                }
            });
        } catch (Exception e) {
            Log.e("finishWait", e.toString());
        }

    }

    private void processUploadPDF() {
        String surl = info.wsURL + "/form/12";
        JSONObject obj = new JSONObject();

        try {
            obj.put("trans_id", transID);
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(surl, obj, (response, status) -> {
                if (status) {
                    String sErr = General.getErrorFromObject(response);
                    if (!sErr.isEmpty()) {
                        Utilities.showAlert(getContext(), "Alert!", General.getErrorFromObject(response));
                        return;
                    }
                    // Reached only after both the PDF upload and this post succeed without an
                    // error message.
                    checkPatientSave();
                }
            });
        } catch (Exception ex) {
            Log.e("FormRenderFrag", ex.toString());
        }
    }

    private JSONObject pdfFormData;


    private void continueAfterPDFLoad() {
        if (pdfform != null) {
            pdfform.displayCRF();
        }


    }

    private byte[] ReadBytes(Uri path) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            FileInputStream fis = new FileInputStream(path.getPath());
            int readNum;
            byte[] buf = new byte[1024];
            while ((readNum = fis.read(buf)) != -1) {
                bos.write(buf, 0, readNum);
            }
        } catch (Exception e) {
            Log.e("ReadBytes", e.toString());
        }
        return bos.toByteArray();
    }

    public static byte[] getBytesFromFile(File file) throws Exception {
        // Get the size of the file
        long length = file.length();

        // Java arrays are indexed by int, so a longer file cannot fit in one byte array.
        if (length > Integer.MAX_VALUE) {
            // File is too large
            throw new IOException("File is too large!");
        }

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int) length];

        // Read in the bytes
        int offset = 0;
        try (InputStream is = new FileInputStream(file)) {
            int numRead;
            // read may return fewer bytes than asked, so the loop keeps reading until the array is
            // full or the stream ends. An empty file yields an empty array.
            while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        return bytes;
    }

    public JSONObject getSubInfo() {
        return subInfo;
    }

    public void resendCreds() {
        // The flag is set before saveForm so that the save can read it.
        bResend = true;
        saveForm();
    }

    public interface CallBack {
        void onSuccess();
    }

    private JSONObject subInfo;

    private PdfForm pdfform;


    private boolean isAfterWDDate() {
        // Side effect: p and fields are left pointing at the page being scanned when the loop
        // stops, or at the last page if no field matched.
        for (Page pg : f.pages) {

            p = pg;
            fields = p.pFields;

            try {
                for (Field f : fields) {
                    // Only the field whose id equals the form's formVDField is checked; the first
                    // such field decides the result.
                    if (this.f.formVDField != f.fldID) {
                        continue;
                    }
                    String StrVal = getFieldData(f, true /*Force value*/);
                    Date sd = General.dateFromString(StrVal, f.fldTimeType == null ? 0 : f.fldTimeType, info.dateFmtX, info.timeFmtX);

                    // With no dateWD set the visit date is never rejected. A date that cannot be
                    // parsed throws, is logged, and the method returns false.
                    if (dateWD != null && Objects.requireNonNull(sd).after(dateWD)) {
                        activityIndicator.dismiss();
                        Utilities.showAlert(requireContext(), getString(R.string.invalid_visit_date), getString(R.string.invalid_visit_date_desc));
                        return true;
                    }
                    return false;

                }

            } catch (Exception ex) {
                Log.e("FormRenderFrag", ex.toString());
                break;
            }
        }
        return false;
    }

    private void getInvItemsAsChoices(Field f) throws Exception {

        // fldSpecial carries the inventory item id offset by 1000, e.g. fldSpecial 1007 selects id
        // 7.
        int item_id = f.fldSpecial - 1000;
        JSONArray itemlist = new JSONArray();

        for (int i = 0; i < invItemArray.length(); i++) {
            JSONObject item = invItemArray.getJSONObject(i);
            if (General.getIntFromObject(item, "id") != item_id) {
                continue;
            }
            itemlist = General.getJsonArrayFormObject(item, "list");
            break;
        }

        JSONArray columnlist = new JSONArray();

        for (int i = 0; i < invColArray.length(); i++) {
            JSONObject item = invColArray.getJSONObject(i);
            if (General.getIntFromObject(item, "id") != item_id) {
                continue;
            }
            columnlist = General.getJsonArrayFormObject(item, "cols");
            break;
        }
        String colName = "";
        for (int i = 0; i < columnlist.length(); i++) {
            JSONObject c = columnlist.getJSONObject(i);
            if (General.getBooleanFromObject(c, "isIDCol")) {
                colName = General.getStringFromObject(c, "name");
                break;
            }
        }
        // Without an ID column there is no label source, so the field's existing choices are left
        // untouched.
        if (colName.trim().isEmpty()) {
            return;
        }
        // Clean the fieldchoices
        f.fldChoices = new JSONArray();
        // now load them in...
        f.fldChoices.put(General.makeChoice("", -1, false));
        for (int i = 0; i < itemlist.length(); i++) {
            JSONObject invEntry = itemlist.getJSONObject(i);
            int entryItemId = General.getIntFromObject(invEntry, "item_id");
            String fName = General.getStringFromObject(invEntry, colName);
            // Each choice is labelled from the ID column's value in the entry and keyed by its
            // item_id.
            f.fldChoices.put(General.makeChoice(fName, entryItemId, false));
        }
    }

    public void displayInventoryItems(Field f) {
        SelectItemDialogFragment itemFragment = new SelectItemDialogFragment();
        // Not cancelable, so the dialog can only be closed through its own controls.
        itemFragment.setCancelable(false);
        itemFragment.setField(f);
        // Only MULTISELECT fields allow picking more than one item.
        if (f.fType == FType.MULTISELECT) {

            itemFragment.setbMultiSelect(true);
        }
        // Request code 1 is the code the result is delivered back to this fragment with.
        itemFragment.setTargetFragment(this, 1);
        itemFragment.show(getParentFragmentManager(), "dialog2");
    }


}
