/*
 * Shows a sign-in dialog with e-mail and password fields, a sign-in button and label, and a
 * fingerprint icon. A tap on either sign-in control checks the fields locally and then posts to
 * the server; a successful biometric check posts through the same path. The server reply is parsed
 * into a JSON object and either shows an error message or reports success to the target fragment
 * and closes the dialog. Closing the dialog reports failure to the same listener. The shared Info
 * object carries the request settings and receives the credentials used for the attempt.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.biometric.BiometricCallback;
import com.quadetec.datatrakdirect.biometric.BiometricManager;
import com.quadetec.datatrakdirect.cviews.ProcessButton;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SignInDialogFragment extends DialogFragment implements BiometricCallback {
    @BindView(R.id.img_fingerprint)
    ImageView img_fingerprint;
    @BindView(R.id.txtEmail)
    EditText txtEmail;
    @BindView(R.id.txtPassword)
    EditText txtPassword;
    @BindView(R.id.btnSignIn)
    ProcessButton btnSingIn;
    @BindView(R.id.lblError)
    TextView lblError;
    @BindView(R.id.frmParent)
    FrameLayout frmParent;
    @BindView(R.id.scrollContent)
    ScrollView scrollContent;
    @BindView(R.id.lblSignIn)
    TextView lblSignIn;

    /**
     * Comes from the "Info" argument; signIn writes the credentials for each attempt into it, so
     * the caller's Info is changed as a side effect.
     */
    private Info info;
    /**
     * Rebuilt by each validate call; empty means every check passed.
     */
    private String errList;
    /**
     * Taken from the target fragment in onAttach and called with true on sign-in success or false
     * on close.
     */
    private OnSuccess mListener;

    public SignInDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies the app's dialog theme before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NewDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in_dialog, container, false);
        ButterKnife.bind(this, view);

        frmParent.setBackgroundColor(Color.TRANSPARENT);
        scrollContent.setBackgroundColor(Color.TRANSPARENT);

        // The arguments must hold a Parcelable under "Info", because info.segColor is read a few
        // lines below.
        Bundle bundle = getArguments();
        if (bundle != null)
            info = bundle.getParcelable("Info");

        // Makes the window itself transparent, matching the transparent frame and scroll view, so
        // only the styled content shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        addTextChangedListener(txtEmail);
        addTextChangedListener(txtPassword);
        General.makeBuilderButton(lblSignIn, info.segColor);
        // The fingerprint icon is shown only on API 23 (Marshmallow) and above; on older devices
        // it is removed from the layout.
        boolean isFingerPrintAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        img_fingerprint.setVisibility(isFingerPrintAvailable ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Animation dialog transition here.
        if (getDialog().getWindow() != null) {
            // Set once the activity exists so the dialog's window uses the custom enter/exit
            // animation.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }

    @OnClick(R.id.btnSignIn)
    void signInTapped1() {
        // Unlike the label path below, this button hides any earlier error before validating.
        lblError.setVisibility(View.GONE);
        if (!validate())
            return;
        signIn(false);
    }

    @OnClick(R.id.lblSignIn)
    void signInTapped() {
        if (!validate())
            return;
        signIn(false);
    }

    private void signIn(boolean fromBiometric) {
        JSONObject jObject = new JSONObject();
        try {
            // A biometric attempt uses the access key as the e-mail and the literal "accessKey" as
            // the password; otherwise the trimmed field values are used.
            info.userEmail = fromBiometric ? info.accessKey : txtEmail.getText().toString().trim();
            info.userPassword = fromBiometric ? String.format("%s", "accessKey") : txtPassword.getText().toString().trim();
            // The request body carries only the access key and device type; the typed credentials
            // travel only through info.
            jObject.put("access_key", info.accessKey);
            jObject.put("dev_type", info.deviceType);

            // For a base URL U, a patient gives U/toc/12 and anyone else U/toc/11.
            String link = String.format("%s/toc/%s", info.tocWSURL, Integer.valueOf(info.bPatient ? 12 : 11));

            // The spinner started here is stopped in processLogin when the reply arrives.
            btnSingIn.showProcess("Processing...");

            APIHelper api = new APIHelper(requireContext(), info);
            // The success flag is ignored; the response text alone decides the outcome.
            api.stringPostRequest(link, jObject, (serverResponse, success) -> processLogin(serverResponse));
        } catch (Exception e) {
            Log.e("loginWithFingerPrint", e.toString());
        }
    }

    private void processLogin(String serverResponse) {
        // Re-enables the label that validate disabled, whatever the reply turns out to be.
        lblSignIn.setEnabled(true);
        btnSingIn.hideProcess();

        try {
            // Accepts either a single object or an array; from an array only the first object is
            // used. Any other value is ignored, and parse errors are only logged.
            Object json = new JSONTokener(serverResponse).nextValue();
            if (json instanceof JSONObject)
                signInGood((JSONObject) json);
            else if (json instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) json;
                signInGood(jsonArray.getJSONObject(0));
            }
        } catch (Exception e) {
            Log.e("processSignIn", e.toString());
        }
    }

    private void signInGood(JSONObject obj) {
        // An empty reply neither shows an error nor closes the dialog.
        if (obj == null || obj.length() == 0)
            return;

        // Any non-empty "error" value counts as failure and is shown with the generic fingerprint
        // sign-in message unless a code below matches.
        String error = General.getStringFromObject(obj, "error").trim();
        if (!error.isEmpty()) {
            String sError = getResources().getString(R.string.sign_in_fp);

            if (error.contains("403"))
                sError = getResources().getString(R.string.account_susp_desc);

            // Checked after "403", so an error containing both, e.g. "403/300", shows the
            // multiple-users message.
            if (error.contains("300"))
                sError = getResources().getString(R.string.si_mult_users);

            lblError.setVisibility(View.VISIBLE);
            lblError.setText(sError);
            return;
        }

        // Success is reported before dismissing, so the listener runs while the dialog is still
        // attached.
        mListener.onSuccess(true, "SignIn");
        dismiss();
    }

    private boolean validate() {
        errList = "";
        // Disabled while checking; re-enabled on failure here, or by processLogin after a request.
        lblSignIn.setEnabled(false);

        boolean emailIsEmpty = txtEmail.getText().toString().trim().isEmpty();
        if (emailIsEmpty)
            addToErrorList(txtEmail, getString(R.string.email_required));
        else
            clearError(txtEmail);

        if (txtPassword.getText().toString().trim().isEmpty())
            addToErrorList(txtPassword, "Password is required");
        else
            clearError(txtPassword);

        // The format check runs only when an e-mail was entered, so an empty field reports only
        // "required".
        if (!emailIsEmpty && !Utilities.isValidEmail(txtEmail.getText().toString()))
            addToErrorList(txtEmail, "The E-Mail Address entered is not a legal E-Mail Address");
        else if (!emailIsEmpty)
            clearError(txtEmail);

        // With both fields empty, errList is "\n<email required>\nPassword is required", so the
        // label begins with a blank line.
        if (!errList.equals("")) {
            lblError.setVisibility(View.VISIBLE);
            lblError.setText(errList);
            lblSignIn.setEnabled(true);
            return false;
        }

        return true;
    }

    private void addToErrorList(View v, String errorMsg) {
        // Each message is prefixed with a newline, so messages stack one per line.
        errList = errList.concat("\n").concat((errorMsg));
        v.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View v) {
        Drawable dw = ContextCompat.getDrawable(requireContext(), R.drawable.empty_box);
        v.setBackground(dw);
    }

    @OnClick(R.id.llClose)
    public void close() {
        // Tells the listener the sign-in did not happen before the dialog is dismissed.
        mListener.onSuccess(false, "SignIn");
        dismiss();
    }

    private void addTextChangedListener(final EditText txt) {
        txt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Any edit hides the error label, both before and during the change.
                lblError.setVisibility(View.GONE);
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                lblError.setVisibility(View.GONE);
            }

            public void afterTextChanged(Editable s) {
                // Compares the same EditText references, so only the edited field's red box is
                // reset.
                if (txt.equals(txtEmail)) {
                    clearError(txtEmail);
                } else if (txt.equals(txtPassword))
                    clearError(txtPassword);
            }
        });
    }

    // FingerPrint :
    @OnClick(R.id.img_fingerprint)
    void fpTapped() {
        lblError.setVisibility(View.GONE);
        // The result arrives through this fragment's BiometricCallback methods; only
        // onAuthenticationSuccessful starts a sign-in.
        BiometricManager mBiometricManager = new BiometricManager.BiometricBuilder(getContext())
                .setTitle(getString(R.string.biometric_title))
                .setSubtitle(getString(R.string.biometric_subtitle))
                .setDescription(getString(R.string.biometric_description))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();

        //start authentication
        mBiometricManager.authenticate(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The listener is the fragment set as target by the caller; if it does not implement
            // OnSuccess, the cast error is logged and mListener stays null.
            mListener = (OnSuccess) getTargetFragment();
        } catch (ClassCastException e) {
            Log.e("SignInDialog", e.toString());
        }
    }

    @Override
    public void onAuthenticationCancelled() {
    }

    @Override
    public void onSdkVersionNotSupported() {
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {
        // The remaining failure callbacks show a short toast, while cancel, failure, error and
        // help are ignored.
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

    @Override
    public void onAuthenticationFailed() {
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationSuccessful() {
        // A passed biometric check signs in with the stored access key instead of the typed
        // fields.
        signIn(true);
    }
}
