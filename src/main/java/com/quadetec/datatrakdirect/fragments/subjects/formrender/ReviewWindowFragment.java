/*
 * Shows a review-confirmation dialog that, based on the review level passed in its arguments, asks
 * for a drawn signature, an email-and-password sign-in or a biometric login before posting the
 * review to the web service. setUpSystem reads the arguments and builds the signature pad.
 * adjustControls swaps the visible controls for the current reviewSignMode. reviewTapped, or a
 * successful biometric login, leads to doConfirm. When the target fragment is AAReportFragment or
 * ReviewReportFragment the batch chain runs (doBatchConform, validateBatchResult,
 * processSaveFirstSig); otherwise a single form's review is posted and validateResult uploads the
 * signature image. Every successful path ends in finishAndReturn, which dismisses the dialog and
 * fires the OnSuccess callback.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.biometric.BiometricCallback;
import com.quadetec.datatrakdirect.biometric.BiometricManager;
import com.quadetec.datatrakdirect.fragments.reports.AAReportFragment;
import com.quadetec.datatrakdirect.fragments.reports.aamenu.ReviewReportFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.listeners.OnSuccess;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.tools.SketchpadView;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements BiometricCallback so fpTapped can pass itself to BiometricManager; only a successful
 * authentication and the four not-supported, not-available, permission and internal-error
 * callbacks do anything.
 */
public class ReviewWindowFragment extends DialogFragment implements BiometricCallback {

    /**
     * May stay null; finishAndReturn then only dismisses the dialog.
     */
    private OnSuccess callBack;

    @BindView(R.id.lblTitle) TextView lblTitle;
    @BindView(R.id.lblDesc) TextView lblDesc;
    @BindView(R.id.lblSig) TextView lblSig;
    @BindView(R.id.lblReview) TextView lblReview;
    @BindView(R.id.rl_sign) RelativeLayout rl_sign;
    @BindView(R.id.lblSwitchSign) TextView lblSwitchSign;
    @BindView(R.id.imgFingerPrint) ImageView imgFingerPrint;
    @BindView(R.id.txtEmail) EditText txtEmail;
    @BindView(R.id.txtPassword) EditText txtPassword;
    @BindView(R.id.lblError) TextView lblError;

    /**
     * Created only when arguments are present; it is shown during the access-key login and the
     * batch post, and dismissed when their responses arrive.
     */
    private AlertDialog activityIndicator;

    private Info info;
    /**
     * selectedRecs comes from the arguments, is null when absent and is sent as record_batch;
     * return_rec_list carries the server's list from validateBatchResult over to
     * processSaveFirstSig.
     */
    private JSONArray selectedRecs, return_rec_list;
    // Sign mode: 1 = signature, 2 = fingerprint, 3 = sign in
    private int formId, transId, reviewSignMode;
    /**
     * Review-level JSON from the arguments; its wf_sign, wf_status, wf_id, wf_desc and wf_name or
     * review_level_name keys drive both the labels and the request parameters.
     */
    private JSONObject currReviewLevel;
    /**
     * bSig mirrors wf_sign and decides whether any signature UI exists; bBypass picks the bypass
     * label and the /reviewlevel/8 batch endpoint.
     */
    private boolean bSig, bBypass;
    /**
     * Only created when bSig is true; every read of skView sits behind a bSig check plus
     * reviewSignMode 1.
     */
    private SketchpadView skView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.NewDialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_review_window, container, false);
        // Binding must come before setUpSystem, because setUpSystem writes to the bound views
        // straight away.
        ButterKnife.bind(this, view);
        setUpSystem();
        return view;
    }


    private void setUpSystem() {
        try {
            // Default before the arguments are read; it is overwritten from bSig further down.
            reviewSignMode = 1;
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                info = bundle.getParcelable("Info");
                formId = bundle.getInt("formId");
                transId = bundle.getInt("transId");
                // A missing currReviewLevel throws here, and the catch at the end only logs, so
                // the rest of the setup is skipped for that dialog.
                currReviewLevel = new JSONObject(Objects.requireNonNull(bundle.getString("currReviewLevel")));
                // A missing key counts as false, so the normal endpoints and labels are used.
                bBypass = bundle.containsKey("bBypass") && bundle.getBoolean("bBypass");
                selectedRecs = bundle.containsKey("selectedRecs") ? new JSONArray(bundle.getString("selectedRecs")) : null;
                activityIndicator = Utilities.progressDialog(getContext());
            }

            // Label precedence is bypass first, then single form, then batch; adjustControls may
            // replace it again through reviewLabel in modes 1 and 2.
            if (bBypass) {
                lblReview.setText(getString(R.string.bypass_review_batch));
            } else if (getTargetFragment() instanceof FormRenderFragment) {
                lblReview.setText(getString(R.string.confirm_review));
            } else {
                lblReview.setText(getString(R.string.confirm_review_batch));
            }

            lblDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            lblSig.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

            General.makeBuilderButton(lblReview, info.segColor);
            General.makeBuilderButton(lblSwitchSign, info.segColor);

            // Both branches read wf_sign and wf_desc; only the title key differs, wf_name for a
            // single form and review_level_name for a batch.
            if(getTargetFragment() instanceof FormRenderFragment) {
                bSig = General.getBooleanFromObject(currReviewLevel, "wf_sign");
                lblTitle.setText(General.getStringFromObject(currReviewLevel, "wf_name"));
                lblDesc.setText(General.getStringFromObject(currReviewLevel, "wf_desc"));
            } else {
                bSig = General.getBooleanFromObject(currReviewLevel, "wf_sign");
                lblTitle.setText(General.getStringFromObject(currReviewLevel, "review_level_name"));
                lblDesc.setText(General.getStringFromObject(currReviewLevel, "wf_desc"));
            }

            lblSwitchSign.setVisibility(bSig ? View.VISIBLE : View.GONE);
            // With no signature required the mode becomes 3, but adjustControls hides the sign-in
            // fields and reviewTapped skips straight to doConfirm in that case.
            reviewSignMode = bSig ? 1 : 3;

            if(bSig) {
                // Describes the signature pad: origin 8,8, height 110, black two-unit brush, and a
                // width of screen width minus 20dp; for example, a 1080 px screen where dpToPx(20)
                // gives 60 yields 1020.
                Field fld = new Field();
                fld.fldX = 8;
                fld.fldY = 8;
                fld.fldHeight = 110;
                fld.fType = FType.SIGNATURE;
                fld.fldText = "";
                fld.fldWidth = Utilities.getScreenWidth(requireActivity()) - Utilities.dpToPx(20);
                fld.fldColor = "#000000";
                fld.fldBrushSize = 2;
                fld.fldID = -1;
                skView = new SketchpadView(getContext());
                skView.init(fld, null);
                RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int nMargin = Utilities.dpToPx(5);
                prms.setMargins(nMargin, nMargin, nMargin, nMargin);
                // The pad goes into rl_sign, whose visibility adjustControls toggles to show or
                // hide signing.
                rl_sign.addView(skView);
            }

            // Must run after bSig and reviewSignMode are set, since it reads both to choose the
            // visible controls.
            adjustControls();

        } catch (Exception e) {
            Log.e("ReviewWindow", e.toString());
        }
    }


    /**
     * Applies the layout for the current reviewSignMode; it is rerun after every toggle in
     * signInTapped.
     */
    private void adjustControls() {

        if(bSig) {
            switch (reviewSignMode) {

                // Modes 1 and 2 share one layout: the signature pad is shown and the switch offers
                // sign-in instead.
                case 1:
                case 2:
                    txtEmail.setVisibility(View.GONE);
                    txtPassword.setVisibility(View.GONE);
                    rl_sign.setVisibility(View.VISIBLE);
                    lblSig.setText(String.format("%s", "Please provide your signature in the box below this text"));
                    lblReview.setText(reviewLabel());
                    lblSwitchSign.setText(String.format("%s", "Use Sign In"));
                    break;

                case 3:
                    txtEmail.setVisibility(View.VISIBLE);
                    txtPassword.setVisibility(View.VISIBLE);
                    rl_sign.setVisibility(View.GONE);
                    lblSig.setText(String.format("%s", "By signing in I am in effect providing my electronic signature"));
                    lblReview.setText(String.format("%s", "Sign In to Confirm Review"));
                    lblSwitchSign.setText(String.format("%s", "Use Signature"));
                    break;
            }

        } else {
            // Without a signature requirement everything but the confirm button is hidden, and
            // lblReview keeps the text set in setUpSystem.
            txtEmail.setVisibility(View.GONE);
            txtPassword.setVisibility(View.GONE);
            rl_sign.setVisibility(View.GONE);
            lblSwitchSign.setVisibility(View.GONE);
            lblSig.setVisibility(View.GONE);

        }

        // The fingerprint icon appears on API 23 and above regardless of bSig, but never when the
        // target is AAReportFragment.
        int nFP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE : View.GONE;
        if (getTargetFragment() instanceof AAReportFragment) {
            nFP = View.GONE;
        }
        imgFingerPrint.setVisibility(nFP);
    }


    /**
     * Same precedence as setUpSystem, except the single-form case uses a literal text instead of a
     * string resource.
     */
    private String reviewLabel() {
        if (bBypass) return getString(R.string.bypass_review_batch);
        if (getTargetFragment() instanceof FormRenderFragment) return String.format("%s", "Confirm Review");
        return getString(R.string.confirm_review_batch);
    }


    @OnClick(R.id.lblSwitchSign)
    void signInTapped() {
        // Toggles between 1 and 3; from mode 2 it goes to 1, because anything other than 1 maps to
        // 1.
        reviewSignMode = (reviewSignMode == 1) ? 3 : 1;
        if(reviewSignMode == 3) {
            // Pre-fills the email only when the stored one is valid, leaving the field as it was
            // otherwise.
            if(Utilities.isValidEmail(info.userEmail)) {
                txtEmail.setText(info.userEmail);
            }
        }
        adjustControls();
    }


    @OnClick(R.id.imgFingerPrint)
    void fpTapped() {
        // Prompts for biometrics; the outcome comes back through the BiometricCallback methods
        // below, and success leads to signInTouch.
        BiometricManager biometricManager = new BiometricManager.BiometricBuilder(getContext())
                .setTitle(getString(R.string.biometric_title))
                .setSubtitle(getString(R.string.biometric_subtitle))
                .setDescription(getString(R.string.biometric_description))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();

        //start authentication
        biometricManager.authenticate(this);
    }


    @OnClick(R.id.llClose)
    public void close() {
        dismiss();
    }


    /**
     * Mode 1 requires a changed signature pad, mode 3 checks the typed credentials, and mode 2
     * goes straight to doConfirm; exceptions are only logged.
     */
    @OnClick(R.id.lblReview)
    public void reviewTapped() {

        try {
            if (bSig) {

                if (reviewSignMode == 1) {

                    if (!skView.bChanged) {
                        Utilities.showAlert(getContext(), "Signature Required", "Before review can be completed and the form locked, you must first sign in the alloted space within the review window.");
                        return;
                    }
                }

                if (reviewSignMode == 3) {
                    processSignInButton();
                    return;
                }
            }

            doConfirm();

        } catch (Exception e) {
            Log.e("reviewTapped", e.toString());
        }
    }


    /**
     * Report targets take the batch path; otherwise one form is posted to /reviewlevel/1 with
     * sea_sign_type set to the mode when wf_sign is true, else -1 (for example, 2 after a
     * biometric login).
     */
    private void doConfirm() throws Exception {

        if (getTargetFragment() instanceof AAReportFragment) {
            doBatchConform();
            return;
        }

        if (getTargetFragment() instanceof ReviewReportFragment) {
            doBatchConform();
            return;
        }

        JSONObject paramsJo = new JSONObject();
        paramsJo.put("form_id", formId);
        paramsJo.put("trans_id", transId);
        paramsJo.put("rl_status", General.getIntFromObject(currReviewLevel, "wf_status"));
        paramsJo.put("sea_sign_type", General.getBooleanFromObject(currReviewLevel, "wf_sign") ? reviewSignMode : -1);

        String wsURL = info.wsURL.concat("/reviewlevel/1");

        // Nothing happens when bSuccess is false, so the dialog stays open for another try.
        new APIHelper(getContext(), info).jsonObjectPostRequest(wsURL, paramsJo, (jo, bSuccess) -> {
            if(bSuccess) {
                try {
                    validateResult(jo);
                } catch (Exception e) {
                    Log.e("validateResult", e.toString());
                }
            }
        });
    }


    /**
     * A server error shows an alert and keeps the dialog open; otherwise only signature mode 1
     * uploads an image before finishing.
     */
    private void validateResult(JSONObject jo) {

        String strError = General.getErrorFromObject(jo);
        if (!strError.isEmpty()) {
            Utilities.showAlert(getContext(), getString(R.string.review_form_failed), strError);
            return;
        }

        if(bSig) {
            if (reviewSignMode == 1) {

                Bitmap displayImage = skView.displayImage;
                int seaId = General.getIntFromObject(jo, "sea_id");

                // The image is uploaded only when the pad produced a bitmap and the server
                // returned a positive sea_id; otherwise the review finishes without it.
                if (displayImage != null && seaId > 0) {
                    int nWFID = General.getIntFromObject(currReviewLevel, "wf_id");
                    // For example, sea_id 41, wf_id 7 and transId 900 give
                    // "<wsURL>/image/3/41/7/900/-999".
                    String strURL = String.format("%s/image/%s/%s/%s/%s/%s", info.wsURL, 3, seaId, nWFID, transId, -999);

                    byte[] imgData;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG at quality 100, collected in memory and sent as the upload body.
                    Objects.requireNonNull(displayImage).compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    imgData = stream.toByteArray();

                    String fileName = String.format("%s", "IOS_RS.jpg");

                    new APIHelper(getContext(), info).saveMMField(strURL, fileName, imgData, (strError1, bSuccess) -> {
                        if (bSuccess) {
                            // The isShowing check lets this path run whether or not the indicator
                            // was ever shown.
                            if (activityIndicator.isShowing()) activityIndicator.dismiss();
                            finishAndReturn();

                        } else {
                            // A failed upload leaves the dialog open after the review post already
                            // succeeded.
                            Utilities.showWsError(requireContext(), getString(R.string.failed), getString(R.string.review_form_failed));
                        }
                    });

                } else {
                    finishAndReturn();
                }

            } else {
                finishAndReturn();
            }

        } else {
            finishAndReturn();
        }
    }


    /**
     * Dismisses before notifying, so the callback runs with the dialog already closing.
     */
    private void finishAndReturn() {
        dismiss();

        if (callBack != null) {
            callBack.onSuccess();
        }
    }


    /**
     * Clears the window background so only the layout's own drawing is visible; the dialog and its
     * window must exist by this point or requireNonNull throws.
     */
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Error, help, failure, unsupported-SDK and cancel callbacks do nothing, leaving the dialog in
     * its current mode.
     */
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }


    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    }


    @Override
    public void onAuthenticationFailed() {
    }


    /**
     * The four availability problems only show a toast; the review mode is unchanged.
     */
    @Override
    public void onBiometricAuthenticationNotSupported() {
        Toast.makeText(getContext(), "Biometric Authentication Not Supported", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onBiometricAuthenticationNotAvailable() {
        Toast.makeText(getContext(), "Biometric Authentication Not Available", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {
        Toast.makeText(getContext(), "Biometric Authentication  Permission Not Granted", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onBiometricAuthenticationInternalError(String error) {
        Toast.makeText(getContext(), "Biometric Authentication Internal Error", Toast.LENGTH_SHORT).show();
    }


    /**
     * A recognized biometric triggers a server login with the stored access key.
     */
    @Override
    public void onAuthenticationSuccessful() {
        signInTouch();
    }


    @Override
    public void onSdkVersionNotSupported() {
    }


    @Override
    public void onAuthenticationCancelled() {
    }


    /*
     * Sign In Process
     */

    private void signInTouch() {
        // Replaces userEmail and userPassword on this fragment's Info with access-key values,
        // which processSignInButton later compares typed credentials against.
        JSONObject jo = new JSONObject();
        try {
            info.userEmail = info.accessKey;
            info.userPassword = String.format("%s", "accessKey");

            jo.put("access_key", info.accessKey);
            jo.put("dev_type", info.deviceType);

            // Login endpoint 12 is used for patients and 11 otherwise.
            String strURL = String.format("%s/toc/%s", info.tocWSURL, info.bPatient ? 12 : 11);

            activityIndicator.show();
            // The callback ignores bSuccess and hands the raw result straight to processLogin.
            new APIHelper(requireContext(), info).stringPostRequest(strURL, jo, (result, bSuccess) -> processLogin(result));

        } catch (Exception e) {
            Log.e("loginWithFingerPrint", e.toString());
        }
    }


    private void processLogin(String result) {

        // Dismissed first so the indicator closes whether parsing succeeds or throws.
        activityIndicator.dismiss();
        try {
            // The response may be a JSON object or an array; for an array only the first element
            // is checked for an error.
            Object json = new JSONTokener(result).nextValue();
            JSONObject jo = null;
            if (json instanceof JSONObject) {
                jo = (JSONObject) json;
            } else if (json instanceof JSONArray) {
                JSONArray arr = (JSONArray) json;
                jo = arr.getJSONObject(0);
            }
            String strError = General.getErrorFromObject(jo);
            if (!strError.isEmpty()) {
                Utilities.showAlert(requireContext(), getString(R.string.failed), "Authentication Failed");

            } else {
                // Records biometric as the sign type sent to the server, then confirms without any
                // further button tap.
                reviewSignMode = 2;
                doConfirm();
            }

        } catch (Exception e) {
            Log.e("processSignIn", e.toString());
        }
    }


    /**
     * Credentials are checked locally against the stored Info values after trimming both sides; no
     * server call is made here.
     */
    private void processSignInButton() {

        try {
            if (!validate()) return;

            lblReview.setEnabled(true);

            String eml = txtEmail.getText().toString().trim();
            String pss = txtPassword.getText().toString().trim();

            if (eml.equals(info.userEmail.trim()) && pss.equals(info.userPassword.trim())) {
                doConfirm();
                return;
            }

            Utilities.showWsError(requireContext(), getString(R.string.sign_in_unsuccessful), getString(R.string.invalid_credentials));

        } catch (Exception e) {
            Log.e("processSignInButton", e.toString());
        }
    }


    /**
     * Only the first failing check is reported; for example, an empty email and an empty password
     * show just the email-required message.
     */
    private boolean validate() {
        String strError = "";

        if (txtEmail.getText().toString().trim().isEmpty())
            strError = strError.concat(getString(R.string.email_is_required));
        else if (txtPassword.getText().toString().trim().isEmpty())
            strError = strError.concat(getString(R.string.password_required));
        else if (!Utilities.isValidEmail(txtEmail.getText().toString().trim()))
            strError = strError.concat(getString(R.string.invalid_email));

        // The error label is hidden when validation passes, which clears any earlier message.
        lblError.setVisibility(strError.trim().isEmpty() ? View.GONE : View.VISIBLE);
        lblError.setText(strError);

        return strError.trim().isEmpty();
    }


    /*
     *  Batch Confirm
     */

    private void doBatchConform() throws Exception {

        // Posts all selected records to /reviewlevel/8 when bypassing or /reviewlevel/7 otherwise;
        // org.json drops record_batch when selectedRecs is null.
        JSONObject paramsJo = new JSONObject();
        int wfID = General.getIntFromObject(currReviewLevel, "wf_id");

        paramsJo.put("record_batch", selectedRecs);
        paramsJo.put("wf_id", wfID);
        paramsJo.put("sea_sign_type", bSig ? reviewSignMode : -1);

        activityIndicator.show();

        String wsURL = info.wsURL.concat(bBypass ? "/reviewlevel/8" : "/reviewlevel/7");

        // The indicator is dismissed before bSuccess is checked, so it closes even on failure.
        new APIHelper(requireContext(), info).jsonObjectPostRequest(wsURL, paramsJo, (jo, bSuccess) -> {
            activityIndicator.dismiss();
            if(bSuccess) {
                validateBatchResult(jo);
            }
        });
    }


    /**
     * A server error shows a dialog and keeps the window open; in signature mode 1 one image is
     * uploaded for the first returned record.
     */
    private void validateBatchResult(JSONObject jo) {

        String strError = General.getErrorFromObject(jo);
        if (!strError.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.review_form_failed), strError);
            return;
        }

        try {
            if(bSig) {
                if (reviewSignMode == 1) {

                    // Only the first returned record's trans_id, sea_id and wf_id build the upload
                    // URL; an empty or missing list throws here and is only logged.
                    return_rec_list = General.getJsonArrayFormObject(jo, "return_rec_list");
                    JSONObject firstRec = return_rec_list.getJSONObject(0);

                    int trnId = General.getIntFromObject(firstRec, "trans_id");
                    int recSeaId = General.getIntFromObject(firstRec, "sea_id");
                    int recWfId = General.getIntFromObject(firstRec, "wf_id");

                    Bitmap displayImage = skView.displayImage;
                    int seaId = General.getIntFromObject(jo, "sea_id");

                    // The condition checks the top-level sea_id, while the URL uses the first
                    // record's sea_id.
                    if (displayImage != null && seaId > 0) {
                        String strURL = String.format("%s/image/%s/%s/%s/%s/%s", info.wsURL, 3, recSeaId, recWfId, trnId, -999);

                        byte[] imgData;
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Objects.requireNonNull(displayImage).compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        imgData = stream.toByteArray();

                        String fileName = String.format("%s", "IOS_RS.jpg");

                        // On a failed upload nothing further happens and the dialog stays open.
                        new APIHelper(getContext(), info).saveMMField(strURL, fileName, imgData, (strError1, bSuccess) -> {
                            if (bSuccess) {
                                processSaveFirstSig(strError1);
                            }
                        });

                    } else {
                        finishAndReturn();
                    }

                } else {
                    finishAndReturn();
                }

            } else {
                finishAndReturn();
            }

        } catch (Exception e) {
            Log.e("validateBatchResult", e.toString());
        }
    }


    /**
     * Parses the upload response text, then posts the whole return_rec_list to /reviewlevel/10 and
     * finishes only if that reply carries no error.
     */
    private void processSaveFirstSig(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            String strError = General.getErrorFromObject(jo);
            if (!strError.isEmpty()) {
                Utilities.showWsError(requireContext(), getString(R.string.review_form_failed), strError);
                return;
            }

            JSONObject paramsJo = new JSONObject();
            paramsJo.put("rec_list", return_rec_list);

            String wsURL = info.wsURL.concat("/reviewlevel/10");

            new APIHelper(requireContext(), info).jsonObjectPostRequest(wsURL, paramsJo, (jo1, bSuccess) -> {
                if(bSuccess) {
                    String strError1 = General.getErrorFromObject(jo1);
                    if (!strError1.isEmpty()) {
                        Utilities.showWsError(requireContext(), getString(R.string.review_form_failed), strError1);
                        return;
                    }
                    finishAndReturn();
                }
            });


        } catch (Exception e) {
            Log.e("processSaveFirstSig", e.toString());
        }
    }


    /**
     * Must be set before confirmation completes, or success is reported to no one.
     */
    public void setCallBack(OnSuccess callBack) {
        this.callBack = callBack;
    }
}
