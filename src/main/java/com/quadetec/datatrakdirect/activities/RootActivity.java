/*
 * Base class for the app's screens that applies the dark theme, locks phones to portrait, plays
 * slide transitions, reports resume and pause to MyApplication, and runs an idle timeout. The
 * timeout starts only after setInfo supplies an Info whose bUseTimeOut is true. From then on, each
 * user interaction cancels and restarts a 60-second countdown. When the countdown ends, a
 * non-cancelable warning counts elapsed seconds for up to 120 seconds. Tapping it dismisses the
 * warning; if it is still showing at the end, the screen opens OpeningPageActivity with the Info
 * and finishes.
 */
package com.quadetec.datatrakdirect.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.application.MyApplication;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.LocaleUtils;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

public abstract class RootActivity extends AppCompatActivity {

    /**
     * Until this is set with bUseTimeOut true, startIdleTimer creates no countdown; on timeout it
     * is forwarded to the opening page.
     */
    private Info info;

    /**
     * The running idle countdown, or null when none; cancel() relies on the null to know there is
     * nothing to stop.
     */
    private CountDownTimer timer ;

    private CountDownTimer warningTimer;

    public RootActivity() {
        // The locale is applied in the constructor, so it is in place before onCreate inflates
        // anything.
        LocaleUtils.updateConfig(this);
    }

    /**
     * Chooses the transition: a fresh create sets 1, and the first onStart bumps it to 2 without
     * an override, so only later starts slide from the right; a recreation from saved state sets 2
     * at once.
     */
    int onStartCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.setUpDarkTheme(this);

        if (!Utilities.isTablet(getApplicationContext())) {
            // Tablets keep free rotation; only phones are forced to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        onStartCount = 1;
        if (savedInstanceState == null) { // 1st time
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        } else { // already created so reverse animation
            onStartCount = 2;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (onStartCount > 1) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

        } else if (onStartCount == 1){
            onStartCount++;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A failure here is only logged so resuming the screen is never interrupted.
            MyApplication.activityResumed();
        } catch (Exception e) {
            Log.e("MyAppOncreate", e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.activityPaused();

    }

    @Override
    protected void onDestroy() {
        // Both timers are stopped so neither the warning nor the navigation can fire after the
        // activity is gone.
        cancel();
        if (warningTimer != null) {
            warningTimer.cancel();
            warningTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any use restarts the idle countdown.
        startIdleTimer();
    }

    private void startIdleTimer(){

        // The old countdown is cancelled first so only one idle timer ever runs, even if the new
        // one is not started.
        cancel();

        if (info != null) {
            if (info.bUseTimeOut) {

                // 60000 ms total with 1000 ms ticks; the ticks do nothing and only onFinish
                // matters.
                timer =  new CountDownTimer(60000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        showIdleWarning();
                    }
                };
                timer.start();
            }
        }
    }


    public void setInfo(Info info) {
        this.info = info;
        // Setting the Info starts the countdown immediately instead of waiting for the first
        // interaction.
        startIdleTimer();
    }

    private void showIdleWarning() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(RootActivity.this);

            View view = View.inflate(this, R.layout.card_idle_warning, null);
            builder.setView(view);
            AlertDialog alertDialog = builder.create();
            // Not cancelable, so back or an outside touch cannot close it; only the lblTap handler
            // dismisses it.
            alertDialog.setCancelable(false);
            TextView lblDesc = view.findViewById(R.id.lblDesc);
            TextView lblElapsedTime = view.findViewById(R.id.lblElapsedTime);

            lblDesc.setTextColor(ContextCompat.getColor(this, R.color.text_color));
            lblElapsedTime.setTextColor(ContextCompat.getColor(this, R.color.text_color));

            TextView lblTap = view.findViewById(R.id.lblTap);
            lblTap.setOnClickListener(view1 -> {
                cancel();
                alertDialog.dismiss();
            });

            General.makeBuilderButton(lblTap, info.segColor);

            if (alertDialog.getWindow() != null)
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            alertDialog.show();

            // The warning runs for 120000 ms with 1000 ms ticks; sec starts at 1, so the label
            // reads 1, 2, 3 and so on.
            warningTimer = new CountDownTimer(120000, 1000) {
                int sec = 1;
                public void onTick(long millisUntilFinished) {
                    lblElapsedTime.setText(String.format("Elapsed Seconds: %s", sec));
                    sec++;
                }

                public void onFinish() {
                    // only leave if the user did not dismiss the warning in time
                    if (alertDialog.isShowing()) {
                        moveToOpening();
                    }
                    alertDialog.dismiss();

                }
            }.start();

       } catch (Exception e) {
            Log.e("root_dosome", e.toString());
        }

    }


    /**
     * Stops only the idle countdown; warningTimer is left alone and is stopped in onDestroy.
     */
    private void cancel() {
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    private void moveToOpening(){
        cancel();

        Intent intent = new Intent(this, OpeningPageActivity.class);

        Bundle bundle = new Bundle();
        // The Info is passed under the key "Info", the same key SignUpActivity reads from its
        // extras.
        bundle.putParcelable("Info", info);
        intent.putExtras(bundle);

        startActivity(intent);
        // The current screen is finished so back does not return to the screen that timed out.
        finish();


    }


}
