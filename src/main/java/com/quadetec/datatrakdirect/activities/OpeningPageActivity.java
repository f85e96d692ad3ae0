/*
 * Start-up screen that fills the shared Info object with theme colours and device flags, checks
 * connectivity, and then either shows the participant/clinician choice or signs a remembered user
 * back in. Auto sign-in chains callbacks: a POST to the TOC service returns the server URL, a GET
 * on that server checks the user, an optional token POST registers the device, and
 * continueWithLoad opens HomeActivity. Server errors and failed requests along the chain fall back
 * to displayPrelogin. An empty TOC reply instead shows the not-reachable panel with a restart
 * button. Info arrives in the launching intent and is passed on as a parcelable extra to
 * HomeActivity or LoginActivity.
 */
package com.quadetec.datatrakdirect.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.Progress;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONException;
import org.json.JSONObject;

public class OpeningPageActivity extends RootActivity {
    /**
     * These view fields are filled by ButterKnife.bind in onCreate, and they are null before that
     * call.
     */
    @BindView(R.id.rl_parent)
    CRelativeLayout rl_parent;

    @BindView(R.id.layoutNotReachable)
    LinearLayout layoutNotReachable;
    @BindView(R.id.ll_userSelection)
    LinearLayout ll_userSelection;
    @BindView(R.id.ll_loader)
    LinearLayout ll_loader;
    @BindView(R.id.progressBar)
    Progress progressBar;

    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblDesc)
    TextView lblDesc;
    @BindView(R.id.lblParticipant)
    TextView lblParticipant;
    @BindView(R.id.lblClinician)
    TextView lblClinician;
    @BindView(R.id.lblPowered)
    TextView lblPowered;
    @BindView(R.id.lblRestart)
    TextView lblRestart;
    @BindView(R.id.lblError)
    TextView lblError;
    @BindView(R.id.lblInitialize)
    TextView lblInitialize;

    /**
     * Received from the "Info" intent extra and changed in place by nearly every method here.
     * setUpSystem writes into it directly, so this screen expects the extra to be present.
     */
    private Info info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opening_page);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        info = getIntent().getParcelableExtra("Info");
        // When the intent asks for logout, the exit prompt is shown first, but setUpSystem still
        // runs behind it.
        if(getIntent().hasExtra("Logout") && getIntent().getBooleanExtra("Logout", false)) {
            showExitAlert();
        }
        setUpSystem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    } // func onDestroy end

    private void setUpSystem() {
        // These resource colours are copied into info so that later screens receiving Info can use
        // the same theme.
        info.fromString = getString(R.string.from_string);
        info.bgColor = ContextCompat.getColor(this, R.color.bg_color);
        // ubgColor is taken from the same resource as bgColor.
        info.ubgColor = ContextCompat.getColor(this, R.color.bg_color);
        info.titleColor = ContextCompat.getColor(this, R.color.title_color);
        info.textColor = ContextCompat.getColor(this, R.color.text_color);
        info.tableBorderColor = ContextCompat.getColor(this, R.color.table_border_color);
        info.tableBGColor = ContextCompat.getColor(this, R.color.table_bg_color);
        info.tableTitleColor = ContextCompat.getColor(this, R.color.table_title_color);
        info.tableTextColor = ContextCompat.getColor(this, R.color.table_text_color);
        info.segColor = ContextCompat.getColor(this, R.color.seg_color);
        info.hlColor = ContextCompat.getColor(this, R.color.hl_color);
        info.ivLogo = "Something";
        info.bSimulator = General.isEmulator();

        lblTitle.setTextColor(ContextCompat.getColor(this, R.color.title_color));
        lblDesc.setTextColor(ContextCompat.getColor(this, R.color.text_color));
        info.langArray = Utilities.getLanguages();

        General.makeBuilderButton(lblParticipant, info.segColor);
        General.makeBuilderButton(lblClinician, info.segColor);

        // On tablets the selection panel is fixed to 350dp wide; on phones it keeps the width from
        // the layout.
        int DP350 = Utilities.dpToPx(350);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(DP350, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (Utilities.isTablet(this))
            ll_userSelection.setLayoutParams(parms);

        lblPowered.setTextSize(8);
        lblPowered.setText(getString(R.string.powered_by));
        // The powered-by line is shown only when the App_ID integer resource equals 1.
        boolean bShow = getResources().getInteger(R.integer.App_ID) == 1;
        lblPowered.setVisibility(bShow ? View.VISIBLE : View.GONE);

        lblTitle.setText(getString(R.string.app_name));
        lblInitialize.setText(getString(R.string.initializing));

        lblRestart.setText(getString(R.string.restart_system));
        General.makeBuilderButton(lblRestart, info.segColor);
        lblError.setText(getString(R.string.no_internet_connection));

        progressBar.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.seg_color));
        // The spinner starts before the network check. When offline, showIntialize(false) swaps it
        // for the not-reachable panel and setup stops before accessKey and deviceType are set.
        progressBar.show();
        if(!isNetworkAvailable()){
            showIntialize(false);
            return;
        }
        info.accessKey = General.getAccessKey();
        info.deviceType = 999999;
        // bUseTimeOut forces the role choice even for a remembered user. Auto sign-in needs
        // bRemember and a positive userID; for example, userID 0 or -1 goes to prelogin.
        if(info.bUseTimeOut) {
            displayPrelogin();
        } else if(info.bRemember && info.userID > 0)
            autoSignIn();
        else displayPrelogin();
    } // function setUpSystem ends.

    private boolean isNetworkAvailable() {
        // Checks only that some network is connected, not that the servers answer.
        // getActiveNetworkInfo returns null when there is no active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void autoSignIn() {
        // Posts the access key to the TOC service. Success hands the reply to processTOC and
        // failure shows prelogin. A JSON exception here is only logged.
        final String url = info.tocWSURL.concat("/toc/23");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_key", info.accessKey);
            APIHelper APIHelper = new APIHelper(this, info);
            APIHelper.jsonObjectPostRequest(url, jsonObject, (result, bSuccess) -> {
                if(bSuccess) processTOC(result);
                else {
                    displayPrelogin();
                }
            });
        }catch (Exception ex) {
            Log.e("autoSignIn", ex.toString());
        }
    } // autoSignIn ends.

    private void processTOC(JSONObject jsonObject) {
        // An empty reply is treated like having no connection (restart panel), not like a sign-in
        // rejection.
        if(jsonObject.length() == 0){
            showIntialize(false);
            return;
        }
        String error = General.getStringFromObject(jsonObject, "error");
        if(!error.trim().isEmpty()) {
            displayPrelogin();
            return;
        }
        // The user check goes to the server named in the TOC reply (wsURL), not to tocWSURL.
        info.wsURL = General.getStringFromObject(jsonObject, "server_webservice_url");
        info.wsName = General.getStringFromObject(jsonObject, "server_name");
        info.currServerID = General.getIntFromObject(jsonObject, "server_id");

        final String url = info.wsURL.concat("/user/11");
        APIHelper APIHelper = new APIHelper(this, info);
        APIHelper.jsonObjectGetRequest(url, (result, bSuccess) -> {
            if (bSuccess) {
                try {
                    processData(result);
                }catch (JSONException ex) {
                    Log.e("OP_processTOC", ex.toString());
                }
            } else {
                displayPrelogin();
            }
        });
    }

    private void processData(JSONObject result) throws JSONException {
        String error = General.getStringFromObject(result, "error");
        // A server error wipes the saved UserCredentials preferences and sets userID to -1. The
        // userID > 0 check in setUpSystem then stops the next start from auto signing in.
        if (error != null && !error.trim().isEmpty()) {
            SharedPreferences userCredentialPrefs = getSharedPreferences("UserCredentials", MODE_PRIVATE);
            userCredentialPrefs.edit().clear().apply();
            info.userID = -1;
            info.userPassword = null;
            info.userEmail = null;

            displayPrelogin();
            return;
        }

        // Post the Token to server.
        if(info.bSimulator || info.deviceToken == null || info.deviceToken.length() == 0) {
            // Token registration is skipped on an emulator or when there is no device token, and
            // loading continues straight away.
            continueWithLoad();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("device_token", info.deviceToken);
        jsonObject.put("post_type", "TK");
        jsonObject.put("dev_type", info.deviceType);
        jsonObject.put("dev_tech", "2");

        // A null or blank schema becomes the literal "(null)" so the URL always has a path
        // segment; for example, "" gives tocWSURL + "/token/(null)". The substitute is also stored
        // back into info.
        info.userCurrentStudySchema = info.userCurrentStudySchema != null && !info.userCurrentStudySchema.trim().isEmpty()
                ? info.userCurrentStudySchema : "(null)";
        String wsURL = String.format("%s/token/%s", info.tocWSURL, info.userCurrentStudySchema);
        APIHelper APIHelper = new APIHelper(this, info);
        // A failed token post does not block start-up: an error continues loading at once, and a
        // JSONObject reply continues through checkTokenError.
        APIHelper.jsonObjectPostRequestWithError(wsURL, jsonObject, (result1, error1) -> {
            if(error1 != null) {
                continueWithLoad();
                return;
            }
            if(result1 instanceof  JSONObject) {
                checkTokenError((JSONObject) result1);
            }
        });
    }

    private void checkTokenError(JSONObject jsonObject) {
        // A token error is only logged, and loading goes on either way.
        String error = General.getStringFromObject(jsonObject, "error").trim();
        if(!error.trim().isEmpty())
            Log.e("OpeningPageActivity", "Rgister Token Failed - " + error);
        continueWithLoad();
    }

    private void continueWithLoad () {
        // Waits 300 ms on the main looper, then opens HomeActivity with info and finishes this
        // screen, so back from Home does not return here.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("Info", info);
            startActivity(intent);
            this.finish();
        }, 300); // Millisecound
    }

    /**
     * Hides the loader and shows the two role buttons.
     */
    private void displayPrelogin(){
        ll_loader.setVisibility(View.GONE);
        ll_userSelection.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.lblClinician)
    public void clinicianTapped() {
        // The clinician path sets userType to 3 and the participant path to 2 before Info is
        // passed to LoginActivity. This screen stays on the back stack.
        info.userType = 3;
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.lblParticipant)
    public void patientTapped() {
        info.userType = 2;
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * true shows the initializing text and spinner and hides the not-reachable panel; false does
     * the reverse.
     */
    private void showIntialize(boolean bValue){
        lblInitialize.setVisibility(bValue ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(bValue ? View.VISIBLE : View.GONE);
        if(bValue) progressBar.show();
        else progressBar.hide();
        layoutNotReachable.setVisibility(bValue ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.lblRestart)
    public void restart() {
        // Shows the loader, then after 400 ms reruns the whole of setUpSystem, which re-reads
        // every colour and repeats the network check.
        showIntialize(true);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            setUpSystem();
        }, 400);
    }

    @OnClick(R.id.btnHelp)
    void helpTapped(View view) {
        // Tints the tapped help button and switches the parent layout into help mode using info.
        view.setBackgroundTintList(ContextCompat.getColorStateList(OpeningPageActivity.this,R.color.seg_color));
        rl_parent.enableHelpMode(info, true, 1);
    }

    private void showExitAlert() {
        // Choosing yes launches the home screen via ACTION_MAIN with CATEGORY_HOME. The no action
        // is null, and this activity is not finished in either case.
        Utilities.customAlert(this, "Alert!", getString(R.string.exit_title), getString(R.string.yes), getString(R.string.no), () -> {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
        }, null);
    }
    @Override
    protected void onResume() { super.onResume(); }
} // class ends.
