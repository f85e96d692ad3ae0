/*
 * Shows a waiting screen after an enrollment request and polls the server until it reports the
 * request as verified. configure reads Info, the registry name and the verification id from the
 * intent, then starts a one-hour timer that ticks every second. Every 20th tick calls checkTimer,
 * which posts the id to the registry service. A busy flag keeps only one poll in flight at a time.
 * Once a reply says verified, a navigate label appears; tapping it hands a positive result back to
 * the enrolling screen and closes this one, and onDestroy cancels the timer.
 */
package com.quadetec.datatrakdirect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import java.util.Locale;

import org.json.JSONObject;

public class RegistryMsgActivity extends RootActivity {
    @BindView(R.id.lblStudyName)                TextView                      lblStudyName;
    @BindView(R.id.lblVerify)                   TextView                      lblVerify;
    @BindView(R.id.lblNavigate)                 TextView                      lblNavigate;
    @BindView(R.id.lblEnrTime)                  TextView                      lblEnrTime;
    @BindView(R.id.lblEnrSuccess)               TextView                      lblEnrSuccess;
    private Info            info;
    private String          stName;
    private int             verificationID;
    private boolean         bVerified;
    private AlertDialog activityIndicator;
    /**
     * True while a poll is outstanding; checkTimer returns early while it is set, and each
     * callback path clears it.
     */
    private boolean         bInHere;
    private CountDownTimer  timer;

    /**
     * Elapsed time: seconds goes up once per tick and recorderTime rolls it into minute and hour.
     */
    int minute = 0,seconds = 0,hour = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registry_msg);
        ButterKnife.bind(this);
        configure();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the ticks, so no polls start after the activity is destroyed.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
    //==============================================================================
    //region Configuration
    private void configure() {
        info                    = this.getIntent().getParcelableExtra("Info");
        stName                  = this.getIntent().getStringExtra("stName");
        // Defaults to 0 when the extra is missing.
        verificationID          = this.getIntent().getIntExtra("verificationID",0);
        activityIndicator       = Utilities.progressDialog(this);
        lblStudyName.setText(stName);
        lblNavigate.setVisibility(View.GONE);
        lblEnrSuccess.setVisibility(View.GONE);
        // Each tick shows the time remaining from the timer, e.g. 59:59 after the first tick.
        lblEnrTime.setText(String.format("%s  60:00",getString(R.string.enr_msg_time_rem)));
        General.makeBuilderButton(lblNavigate,info.segColor);
        // ticks every second for an hour; polls verification status every 20 seconds
        timer = new CountDownTimer(60 * 60 * 1000, 1000) {
            public void onTick(long l) {
                // Tick 60 makes seconds 60, recorderTime resets it to 0, and 0 % 20 is 0; polls
                // therefore fire at ticks 20, 40 and 60 of each minute.
                seconds++;
                // The returned string is discarded; only the rollover of the counters matters
                // here.
                recorderTime();
                // l is milliseconds left, so 3,540,000 gives rem 3540, shown as 59:00.
                long rem = l / 1000;
                setTimeRemain(String.format(Locale.ENGLISH, "%s:  %02d:%02d",getString(R.string.enr_msg_time_rem),rem / 60,rem % 60));
                if (seconds % 20 == 0) {
                    checkTimer();
                }
            }

            public void onFinish() {
            }
        }.start();
    }
    //endregion

    //==============================================================
    //region WS Methods
    public void checkTimer() {
        if (bInHere) return;
        bInHere = true;
        JSONObject json = new JSONObject();
        try {
            // wsURL was set by RegistryEnrollActivity to the chosen registry's server.
            String ws_url   = String.format("%s/registry/2",info.wsURL);
            json.put("auth_key", "YOUR_AUTH_KEY");
            json.put("verification_id", verificationID);
            APIHelper apiHelper = new APIHelper(this, info);
            apiHelper.jsonObjectPostRequest(ws_url, json, (obj, status) -> {
                if (status) {
                    process(obj);
                } else bInHere = false;
            });
        } catch (Exception e) {
            Log.e("", e.toString());
        }
    }

    private void process(JSONObject jObj) {
        String error = General.getStringFromObject(jObj,"error").trim();
        if (!error.isEmpty()) {
            // The flag is cleared before the alert so polling can resume.
            bInHere = false;
            Utilities.showWsError(this,getString(R.string.load_registries_failed),error);
            return;
        }
        bVerified = General.getBooleanFromObject(jObj,"verified");
        // Only a true value shows the controls; a later false reply does not hide them.
        if (bVerified) {
            lblNavigate.setVisibility(View.VISIBLE);
            lblEnrSuccess.setVisibility(View.VISIBLE);
        }
        bInHere = false;
    }
    //endregion

    //==============================================================
    //region Private Methods
    private void setTimeRemain(String msg) {lblEnrTime.setText(msg);};
    /**
     * hour is counted but not displayed. Example: after 59:59, the next tick wraps minute 60 to
     * hour 1 and returns "00:00".
     */
    public String recorderTime() {
        if (seconds == 60) {
            minute++;
            seconds = 0;
        }
        if (minute == 60) {
            hour++;
            minute = 0;
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minute, seconds);
    }
    //endregion

    //==============================================================
    //region Actions
    @OnClick({R.id.layoutBack,R.id.btnBack})
    public void back() {finish();}
    /**
     * Finishing without setResult leaves the caller's data null, so the enrolling screen stays
     * open.
     */
    @Override
    public void onBackPressed() {finish();}

    @OnClick(R.id.lblNavigate)
    void navigateTapped() {
        Intent i = new Intent();
        i.putExtra("result",true);
        // The caller checks only the request code and the "result" extra, not this result code.
        setResult(2,i);
        finish();
    }
    //endregion


}
