/*
 * Runs the sign-in screen for two kinds of user, chosen by info.userType: staff sign in with email
 * and password, and patients (userType 2) sign in with a PIN. A tap on sign-in validates the
 * fields and posts to the "/toc/11" or "/toc/12" endpoint, and processLogin parses the reply.
 * signInGood then checks for errors and may insert a two-factor dialog before processSignIn or
 * processEproSignIn copies the account into the shared Info. registerDevice posts the push token
 * when there is one, and continueOn saves preferences and replaces the task with HomeActivity. A
 * biometric path posts the stored access key instead of typed credentials and sets bUseTouch,
 * which later steps read to choose their messages and stored values.
 */
package com.quadetec.datatrakdirect.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.ForgotDialog;
import com.quadetec.datatrakdirect.cviews.REdittext;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.cviews.TwoFactorFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds the session Info received from the previous screen and fills it in as sign-in progresses;
 * the same object is passed on to HomeActivity, SignUpActivity, RegistryEnrollActivity and the
 * dialogs.
 */
public class LoginActivity extends RootActivity {
    private static final String TAG = "LoginActivity";

    /**
     * Session model taken from the "Info" extra; every request, preference save and next screen
     * uses this one instance.
     */
    private Info info;

    /**
     * Parent layout that also runs help mode and calls back into addTripleTaps when it invokes its
     * callback.
     */
    @BindView(R.id.rl_parent) CRelativeLayout rl_parent;
    /**
     * Server picker, kept hidden until a triple tap on the remember box toggles it.
     */
    @BindView(R.id.ddWS) CustomDD ddWS;

    @BindView(R.id.lblTitle) TextView lblTitle;
    @BindView(R.id.rtxtEmail) REdittext rtxtEmail;
    @BindView(R.id.rtxtPassword) REdittext rtxtPassword;
    @BindView(R.id.rtxtPin) REdittext rtxtPin;
    @BindView(R.id.cbRemember) SvCheckBox cbRemember;
    @BindView(R.id.lblForgotPwd) TextView lblForgotPwd;
    @BindView(R.id.llRegistry) LinearLayout llRegistry;
    @BindView(R.id.ll_Login) LinearLayout ll_Login;
    @BindView(R.id.lblSignIn) TextView lblSignIn;
    @BindView(R.id.lblRegistry) TextView lblRegistry;
    @BindView(R.id.img_fingerprint) ImageView img_fingerprint;

    /**
     * True when info.userType is 2; selects PIN entry, the "/toc/12" endpoint and the ePRO result
     * handling.
     */
    private boolean bPatient;
    /**
     * True only after a biometric success and reset by each sign-in tap; it changes error wording
     * and makes the stored email and password the access key and the literal "accessKey".
     */
    private boolean bUseTouch;
    /**
     * Progress dialog, created in onCreate only when extras are present; shown before each request
     * and dismissed in the response callbacks and in onPause.
     */
    private AlertDialog activityIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            info = extras.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(this);
            // Forces remember off so the checkbox always starts unchecked; setColors copies this
            // value into cbRemember.
            info.bRemember = false;
            // Reads the help service address from the "UserCredentials" preferences, falling back
            // to the default when nothing is stored.
            info.helpWSURL = getSharedPreferences("UserCredentials", MODE_PRIVATE).getString("helpWSURL", "https://webdev.example/api");
            // setColors reads info, so it only runs when the extras supplied it.
            setColors();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width and height change on rotation, so the minimum size of the parent is
        // recomputed.
        setContentSize();
    }

    private void setContentSize() {
        // Leaves 60dp of screen height out; on a 1920 px tall screen at 3x density the minimum is
        // 1920 - 180 = 1740 px.
        rl_parent.setMinimumHeight(Utilities.getScreenHeight(this) - Utilities.dpToPx(60));
        rl_parent.setMinimumWidth(Utilities.getScreenWidth(this));
    }

    private void setColors() {
        setContentSize();
        // Patients see only the PIN field; everyone else sees email and password.
        bPatient = info.userType == 2;
        rtxtEmail.setVisibility(bPatient ? View.GONE : View.VISIBLE);
        rtxtPassword.setVisibility(bPatient ? View.GONE : View.VISIBLE);
        rtxtPin.setVisibility(!bPatient ? View.GONE : View.VISIBLE);
        // The registry row shows only for patients and only when the App_ID resource equals 1.
        boolean bAllowRegistry = getResources().getInteger(R.integer.App_ID) == 1;
        llRegistry.setVisibility(!bPatient || !bAllowRegistry ? View.GONE : View.VISIBLE);

        // Patients get three strings joined by single spaces, while staff see just the app name.
        String sTitle = bPatient ? String.format("%s %s %s", getString(R.string.sign_in_to), getString(R.string.app_name), getString(R.string.patient)) : getString(R.string.app_name);
        lblTitle.setText(sTitle);
        lblForgotPwd.setText(getString(bPatient ? R.string.forgot_pin : R.string.forgot_password));
        TextView lblCreateAccount = findViewById(R.id.lblCreateAccount);
        lblCreateAccount.setVisibility(bPatient ? View.GONE : View.VISIBLE);
        // Links and buttons are tinted with the session's segment colour.
        lblCreateAccount.setTextColor(info.segColor);
        lblCreateAccount.setOnClickListener(view -> moveToSignUp());

        lblTitle.setTextColor(ContextCompat.getColor(this, R.color.title_color));
        lblTitle.setTextColor(ContextCompat.getColor(this, R.color.title_color));
        cbRemember.setChecked(info.bRemember);

        boolean bTablet = Utilities.isTablet(this);
        ViewGroup.LayoutParams params = ll_Login.getLayoutParams();
        // The login column is 300dp wide on tablets and 250dp otherwise.
        params.width = Utilities.dpToPx(bTablet ? 300 : 250);
        ll_Login.requestLayout();

        lblForgotPwd.setTextColor(info.segColor);
        General.makeBuilderButton(lblSignIn, info.segColor);
        General.makeBuilderButton(lblRegistry, info.segColor);
        // Installs the remember-box tap handler and the forgot link listener.
        addTripleTaps();
        // The fingerprint icon shows only on API 23 (M) and above.
        boolean supportFP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        img_fingerprint.setVisibility(!supportFP ? View.GONE : View.VISIBLE);
        cbRemember.setOnLongClickListener(view -> {
            Toast.makeText(LoginActivity.this, "Test", Toast.LENGTH_LONG).show();
            return false;
        });
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.imgBack, R.id.lblBack})
    public void back() {
        finish();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.lblSignIn)
    public void signInTapped() {
        // The sign-in button is disabled to block repeat taps; each later failure or response path
        // enables it again.
        Common.hideKeyboard(this);
        // Marks this attempt as typed credentials, so the later steps use the typed values and
        // their messages.
        bUseTouch = false;
        final TextView tv = lblSignIn;
        tv.setEnabled(false);
        if (bPatient)
            validatePIN();
        else
            validateMailAndPassword();
    }

    private void validateMailAndPassword() {
        // Messages pile up in sErr, one per line, so a single toast can report every empty or
        // invalid field.
        String sErr = "";
        String sMes;
        boolean bValid = true;
        String sEmail = rtxtEmail.getText();
        if (sEmail.isEmpty()) {
            sErr += getString(R.string.email_required);
            bValid = false;
        } else if (!Common.isValidEmail(sEmail)) {
            sMes = "";
            if (!sMes.trim().isEmpty())
                sMes = "%n%s";
            sMes = "%s";
            sErr += String.format(sMes, getString(R.string.invalid_email));
            bValid = false;
        }
        String sPWD = rtxtPassword.getText();
        if (sPWD.isEmpty()) {
            sMes = "%s";
            // When sErr already holds text, the format becomes "%n%s": String.format("%%n%s",
            // "%s") yields "%n%s", so a missing email and a missing password give two lines.
            if (!sErr.trim().isEmpty())
                sMes = String.format("%%n%s", sMes);
            sErr += String.format(sMes, getString(R.string.password_required));
            bValid = false;
        }
        if (bValid) {
            // Credentials are stored on info before the request, which receives info through
            // APIHelper.
            info.userEmail = sEmail;
            info.userPassword = sPWD;
            loginTapped();
        }
        else {
            // Validation failed, so the button comes back and no request is sent.
            lblSignIn.setEnabled(true);
            Toast.makeText(getBaseContext(), sErr, Toast.LENGTH_SHORT).show();
        }
    }

    private void loginTapped() {
        // The posted body carries only the access key and device type; the raw string reply goes
        // to processLogin.
        String sURL = info.tocWSURL.concat("/toc/11");
        JSONObject paramsData = new JSONObject();
        try {
            paramsData.put("access_key", info.accessKey);
            paramsData.put("dev_type", info.deviceType);
            activityIndicator.show();
            APIHelper requestManager = new APIHelper(this, info);
            requestManager.stringPostRequest(sURL, paramsData, (result, success) -> processLogin(result));
        }
        catch (Exception e) {
            // A failure while building the request re-enables the button, since no callback will
            // do so.
            lblSignIn.setEnabled(true);
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the progress dialog when the screen leaves the foreground so it is not left
        // showing.
        if (activityIndicator.isShowing())
            activityIndicator.dismiss();
    }

    private void signInGood(JSONObject rObject) {
        // A null or empty reply is ignored; the callers have already re-enabled the button and
        // dismissed the dialog.
        if ((rObject == null) || (rObject.length() == 0))
            return;
        String sErr = General.getStringFromObject(rObject, "error").trim();
        if (!sErr.isEmpty()) {
            // The default wording depends on whether the biometric path was used; a "403" in the
            // error selects the suspended message and a "300" the multiple-users message. The
            // "300" check runs last, so an error containing both shows the multiple-users text.
            String sMes = bUseTouch ? getResources().getString(R.string.device_not_found) : getResources().getString(R.string.sign_in_fp);
            if (sErr.contains("403")) sMes = getResources().getString(R.string.account_susp_desc);
            if (sErr.contains("300")) sMes = getResources().getString(R.string.si_mult_users);
            Utilities.showStatusAlert(getSupportFragmentManager(), false, sMes);
            return;
        }
        // A "code_required" key sends the user through TwoFactorFragment, which is given info, the
        // patient flag and the reply's dev_id.
        if (rObject.has("code_required")) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("Info", info);
            bundle.putBoolean("bPatient", bPatient);
            bundle.putInt("dev_id", General.getIntFromObject(rObject, "dev_id"));
            TwoFactorFragment twoFFragment = new TwoFactorFragment();
            twoFFragment.setArguments(bundle);
            twoFFragment.setCancelable(false);
            // Here the fragment's authOK flag, not bPatient, picks which handler receives the
            // fragment's result.
            twoFFragment.setCallBack((result, authOK) -> {
                if (authOK)
                    processEproSignIn(result);
                else
                    processSignIn(result);
            });
            twoFFragment.show(getSupportFragmentManager(), null);
        } else {
            // With no second factor, the patient flag picks the handler for the original reply.
            if (bPatient)
                processEproSignIn(rObject);
            else
                processSignIn(rObject);
        }
    }

    private void processSignIn(JSONObject rObject) {
        try {
            info.userLast = General.getStringFromObject(rObject, "last_name");
            info.userFirst = General.getStringFromObject(rObject,  "first_name");
            // After a biometric sign-in, userEmail keeps the access key, while displayEmail always
            // holds the returned email.
            info.userEmail = bUseTouch ? info.accessKey : General.getStringFromObject(rObject, "email");
            info.displayEmail = General.getStringFromObject(rObject, "email");
            info.userID = General.getIntFromObject(rObject, "user_id");
            info.userChangePassword = General.getBooleanFromObject(rObject, "change_password");
            // The biometric path stores the literal "accessKey" in place of a typed password.
            info.userPassword = bUseTouch ? "accessKey" : rtxtPassword.getText().trim();

            info.wsURL = General.getStringFromObject(rObject, "server_webservice_url");
            info.wsName = General.getStringFromObject(rObject, "server_name");
            info.currServerID = General.getIntFromObject(rObject, "server_id");
            String sPin;
            // A positive epro_id means the staff account is also linked to an ePRO record; the
            // auth pin is the prefix plus the PIN, so "1234" becomes "EPROAUTH_1234".
            if (General.getIntFromObject(rObject, "epro_id") > 0) {
                info.epro_id = General.getIntFromObject(rObject, "epro_id");
                sPin = General.getStringFromObject(rObject, "epro_pin");
                info.epro_pin = sPin;
                info.epro_auth_pin =  "EPROAUTH_" + sPin;
                info.epro_email = General.getStringFromObject(rObject, "epro_email");
            }
            registerDevice();
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void registerDevice() throws JSONException {
        // Push registration runs only on a real device that has a non-empty token; otherwise the
        // flow goes straight on to HomeActivity.
        boolean bAllowPush = !info.bSimulator && info.deviceToken != null && info.deviceToken.length() != 0;
        if (bAllowPush) {
            JSONObject paramsData = new JSONObject();
            paramsData.put("device_token", info.deviceToken);
            paramsData.put("post_type", "TK");
            paramsData.put( "dev_type", info.deviceType);
            paramsData.put("dev_tech", "2");
            // An empty or missing study schema becomes the literal "(null)", so the URL path
            // segment is never blank, giving ".../token/(null)".
            info.userCurrentStudySchema = (info.userCurrentStudySchema != null && !info.userCurrentStudySchema.trim().isEmpty()) ? info.userCurrentStudySchema: "(null)";
            String sURL = String.format("%s/token/%s", info.tocWSURL, info.userCurrentStudySchema);
            APIHelper requestManager = new APIHelper(this, info);
            // A network error still continues the sign-in, and a JSONObject reply is checked
            // first. Only these two branches call continueOn.
            requestManager.jsonObjectPostRequestWithError(sURL, paramsData, (result, error) -> {
                if (error != null) {
                    continueOn();
                } else if (result instanceof JSONObject) {
                    checkTokenError((JSONObject) result);
                }
            });
        }
        else
            continueOn();
    }

    private void checkTokenError(JSONObject rObject) {
        // A token error is only logged; sign-in proceeds either way.
        String sErr = General.getStringFromObject(rObject, "error").trim();
        if (!sErr.isEmpty()) {
            Log.e("Login", "Register Token Failed - " + sErr);
        }
        continueOn();
    }

    private void validatePIN() {
        String sPIN = rtxtPin.getText();
        // An empty PIN shows a toast and re-enables the button without a request.
        if (sPIN.isEmpty()) {
            lblSignIn.setEnabled(true);
            Toast.makeText(getBaseContext(), getString(R.string.pin_required), Toast.LENGTH_SHORT).show();
            return;
        }
        String sURL = info.tocWSURL.concat("/toc/12");
        // The PIN login identity is the "EPROAUTH_" prefix plus the PIN, with a blank password,
        // set before the request goes out.
        info.userEmail = String.format("EPROAUTH_%s", sPIN);
        info.userPassword = "";
        JSONObject paramsData = new JSONObject();
        try {
            activityIndicator.show();
            paramsData.put("pin", sPIN);
            paramsData.put("email", info.userEmail);
            paramsData.put("access_key", info.accessKey);
            paramsData.put("dev_type", info.deviceType);
            APIHelper requestManager = new APIHelper(this, info);
            // The callback always re-enables the button and dismisses the dialog; only a
            // successful reply reaches signInGood, and a failed one shows nothing further.
            requestManager.jsonObjectPostRequest(sURL, paramsData, (result, success) -> {
                final TextView tv = lblSignIn;
                tv.setEnabled(true);
                activityIndicator.dismiss();
                if (success) {
                    try {
                        signInGood(result);
                    }
                    catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        }
        catch (Exception e) {
            // A failure while building the request re-enables the button, since no callback will
            // run.
            final TextView tv = lblSignIn;
            tv.setEnabled(true);
            Log.e(TAG, e.toString());
        }
    }

    private void processEproSignIn(JSONObject rObject) {
        try {
            String sErr = General.getStringFromObject(rObject, "error").trim();
            // Any error without "403" shows the generic unsuccessful-sign-in alert, and one with
            // "403" shows the suspended-account alert.
            if (!sErr.isEmpty()) {
                if (!sErr.contains("403")) {
                    Utilities.showAlert(this, getResources().getString(R.string.unsuccessful_signin), getResources().getString(R.string.sign_in_fpin));
                    return;
                }
                if (sErr.contains("403")) {
                    Utilities.showAlert(this, getResources().getString(R.string.account_susp_title), getResources().getString(R.string.account_susp_desc));
                    return;
                }
                Utilities.showAlert(this, getResources().getString(R.string.unsuccessful_signin), getResources().getString(R.string.unmatched_pin));
                return;
            }
            info.epro_id = General.getIntFromObject(rObject, "epro_id");
            // The PIN comes from the field rather than the reply, and the auth pin is rebuilt with
            // the same "EPROAUTH_" prefix.
            info.epro_pin = rtxtPin.getText();
            info.epro_auth_pin = String.format("EPROAUTH_%s", rtxtPin.getText());
            info.epro_email = General.getStringFromObject(rObject, "epro_email");
            // Patients get a fixed display name and never a password-change prompt.
            info.userLast = "ePRO Patient";
            info.userFirst = "";
            info.userEmail = info.epro_email;
            info.userID = General.getIntFromObject(rObject, "epro_user_id");
            info.userChangePassword = false;
            // The account password for later calls is the one returned in "epro_password".
            info.userPassword = General.getStringFromObject(rObject, "epro_password");
            info.wsURL = General.getStringFromObject(rObject, "server_webservice_url");
            registerDevice();
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void continueOn() {
        // The remember choice is copied into info before saving, so preferences reflect the
        // checkbox at the moment sign-in completes.
        info.bRemember = cbRemember.isChecked();
        Common.savePref(this, info);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("Info", info);
        // CLEAR_TASK together with NEW_TASK removes the login screen and everything below it, so
        // back from HomeActivity leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes the screen, the same as the back icon and label.
        finish();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.img_fingerprint)
    public void fpTapped() {
        showBiometric();
    }

    private void showBiometric() {
        // The prompt's callbacks run on this background executor, which is why each one hops to
        // the UI thread with runOnUiThread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        BiometricManager biometricManager = BiometricManager.from(this);
        // Success falls through to the prompt, and the three listed errors show a toast and stop.
        // Any other status code also falls through to the prompt.
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Toast.makeText(LoginActivity.this, getString(R.string.biometric_unavailable), Toast.LENGTH_SHORT).show();
                return;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Toast.makeText(LoginActivity.this, getString(R.string.biometric_associate), Toast.LENGTH_SHORT).show();
                return;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Toast.makeText(LoginActivity.this, getString(R.string.no_biometric), Toast.LENGTH_SHORT).show();
                return;
        }
        BiometricPrompt mBiometricPrompt = new BiometricPrompt(LoginActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                runOnUiThread(() -> Toast.makeText(LoginActivity.this, errString, Toast.LENGTH_SHORT).show());
            }
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Starts the access-key sign-in on the UI thread after a successful scan.
                runOnUiThread(() -> fbAuthentication());
            }
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                runOnUiThread(() -> Toast.makeText(LoginActivity.this, "Authentication Failed", Toast.LENGTH_SHORT).show());
            }
        });

        // The negative button text is required by BiometricPrompt when device-credential fallback
        // is not enabled.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_title1))
                .setDescription(getString(R.string.biometric_subtitle1))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();
        mBiometricPrompt.authenticate(promptInfo);
    }

    // A single tap on the remember box toggles it; a triple tap shows the server picker.
    private void addTripleTaps() {
        cbRemember.setOnTouchListener(new View.OnTouchListener() {
            // Created on the UI thread, so delayed single-tap actions also run there.
            final Handler handler = new Handler();
            int numberOfTaps = 0;
            long lastTapTimeMs = 0;
            long touchDownMs = 0;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Down time is kept to tell a tap from a long press.
                        touchDownMs = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Each release cancels a pending single-tap action, so a second quick tap
                        // stops the first tap's toggle.
                        handler.removeCallbacksAndMessages(null);
                        // A press held longer than the tap timeout is not a tap and resets the
                        // count.
                        if ((System.currentTimeMillis() - touchDownMs) > ViewConfiguration.getTapTimeout()) {
                            numberOfTaps = 0;
                            lastTapTimeMs = 0;
                        }
                        else {
                            // The count grows only while taps come within the double-tap timeout.
                            // With a 300 ms timeout, taps at 0, 200 and 400 ms count 1, 2, 3 and
                            // open the picker.
                            if (numberOfTaps > 0 && (System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout())
                                ++numberOfTaps;
                            else
                                numberOfTaps = 1;
                            lastTapTimeMs = System.currentTimeMillis();
                            // One tap waits out the double-tap timeout before toggling the box,
                            // and two taps post nothing, so a double tap does nothing.
                            if (numberOfTaps == 3)
                                switchServer(numberOfTaps);
                            else if (numberOfTaps == 1)
                                handler.postDelayed(() -> switchServer(numberOfTaps), ViewConfiguration.getDoubleTapTimeout());
                        }
                        break;
                }
                // Every event is consumed, so the checkbox never toggles itself; switchServer(1)
                // does the toggling.
                return true;
            }
        });
        // Set here as well, so calls through the help-mode callback restore this listener too.
        lblForgotPwd.setOnClickListener(view -> moveToForgot());
    }

    private void moveToForgot() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        // Tells the dialog whether to recover a PIN or a password.
        bundle.putString("Type", bPatient ? "PIN" : "PWD");
        ForgotDialog forgotDialog = new ForgotDialog();
        forgotDialog.setArguments(bundle);
        forgotDialog.show(getSupportFragmentManager(), null);
    }

    private void moveToSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("Info", info);
        startActivity(intent);
    }

    private void switchServer(int numberOfTaps) {
        // One tap toggles remember and hides the picker.
        if (numberOfTaps == 1) {
            cbRemember.setChecked(!cbRemember.isChecked());
            ddWS.setVisibility(View.GONE);
            return;
        }
        // A triple tap toggles the picker and rebuilds its choices, with a prompt entry first at
        // value -1.
        ddWS.setVisibility(ddWS.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        JSONArray jArrayChoices = new JSONArray();
        jArrayChoices.put(General.makeChoice(getString(R.string.select_TOC), -1, true));
        jArrayChoices.put(General.makeChoice("TOC - Localhost", 1, true));
        jArrayChoices.put(General.makeChoice("TOC - QA", 2, true));
        jArrayChoices.put(General.makeChoice("TOC - Production", 3, true));
        // Preselects from the current address; both QA addresses map to 2, and any unrecognised
        // address maps to 3.
        int selectedValueID = 0;
        if (info.tocWSURL.equals("http://devhost.example:53653/api")) selectedValueID = 1;
        else if (info.tocWSURL.equals("https://toc-qa.example/api") || info.tocWSURL.equals("https://toc-qa-eu.example/api")) selectedValueID = 2;
        else selectedValueID = 3;
        ddWS.setFieldValue(jArrayChoices, selectedValueID);
        // Positions 1 to 3 follow the list order above and replace tocWSURL, while position 0
        // leaves it unchanged. Preferences are saved on every selection.
        ddWS.setEventListener((view, position, value) -> {
            switch (position) {
                case 1:
                    info.tocWSURL = "http://devhost.example:53653/api";
                    break;
                case 2:
                    info.tocWSURL = "https://toc-qa-eu.example/api";
                    break;
                case 3:
                    info.tocWSURL = "https://toc.example/api";
                    break;
                default:
                    break;
            }
            Common.savePref(this, info);
        });
    }

    private void fbAuthentication() {
        // Set before the request so signInGood and processSignIn take their biometric branches.
        bUseTouch = true;
        loginWithFingerPrint();
    }


    private void loginWithFingerPrint() {
        JSONObject params = new JSONObject();
        try {
            // Biometric sign-in uses the stored access key as the identity and the literal
            // "accessKey" as the password.
            info.userEmail = info.accessKey;
            info.userPassword = String.format("%s", "accessKey");

            params.put("access_key", info.accessKey);
            params.put("dev_type", info.deviceType);
            // Patients use endpoint 12 and staff endpoint 11, the same endpoints as the typed
            // logins.
            int nPage = bPatient ? 12 : 11;
            String sURL = String.format("%s/toc/%s", info.tocWSURL, nPage);
            activityIndicator.show();
            APIHelper requestManager = new APIHelper(LoginActivity.this, info);
            requestManager.stringPostRequest(sURL, params, (result, error) -> processLogin(result));
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void processLogin(String result) {
        // Re-enables the button and dismisses the dialog before parsing, so the UI recovers even
        // when parsing fails.
        final TextView tv = lblSignIn;
        tv.setEnabled(true);
        activityIndicator.dismiss();
        try {
            // The reply may be an object or an array; an array uses only its first element, so
            // [{"user_id":5}] is handled as {"user_id":5}. Any other value is ignored, and parse
            // errors are only logged.
            JSONTokener tokener = new JSONTokener(result);
            Object value = tokener.nextValue();
            if (value instanceof JSONObject)
                signInGood((JSONObject) value);
            else if (value instanceof JSONArray)
                signInGood(((JSONArray) value).getJSONObject(0));
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.imgHelp)
    void helpTapped(View view) {
        // Tints the help icon and puts the parent layout into help mode with this session's info.
        view.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.seg_color));
        rl_parent.enableHelpMode(info, true, 3);
        // Re-runs addTripleTaps when rl_parent invokes the callback, installing the remember-box
        // and forgot listeners again.
        rl_parent.setCallBack(this::addTripleTaps);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.lblRegistry)
    void registryTapped() {
        // Saves the current remember choice into info before handing it to the registry enrolment
        // screen.
        info.bRemember = cbRemember.isChecked();
        Intent intent = new Intent(this, RegistryEnrollActivity.class);
        intent.putExtra("Info", info);
        startActivity(intent);
    }
}
