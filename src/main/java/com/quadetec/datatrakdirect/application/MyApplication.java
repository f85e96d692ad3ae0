/*
 * Applies the saved app language at start-up and again after configuration changes. It also keeps
 * a static flag for whether an activity is in the foreground. When getLangID returns -1, it adopts
 * the default locale and saves it with id -1. Otherwise it reapplies the stored language tag and
 * saves it again. handleUncaughtException offers a stack trace for sending by e-mail.
 */
package com.quadetec.datatrakdirect.application;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.NonNull;

import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.LocaleUtils;

import java.util.Locale;

public class MyApplication extends Application {


    /**
     * Changed only through activityResumed and activityPaused, so it reflects whichever of the two
     * ran last.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }


    /**
     * The message/rfc822 type targets e-mail apps, with the full stack trace as the body.
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the Application
     * context, not from an activity.
     */
    public void handleUncaughtException (Throwable e) {
        String stack = Log.getStackTraceString(e);

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL,new String[] {
                "crash.reports@mail.example"
        });
        i.putExtra(Intent.EXTRA_SUBJECT, "App Crash log file");
        i.putExtra(Intent.EXTRA_TEXT,stack);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {

            int langID = CommonFunctions.getLangID(this);

            if (langID == -1) {
                Locale currentLocale = CommonFunctions.getDefaultLocale();
                LocaleUtils.setLocale(currentLocale);
                LocaleUtils.updateConfig(this, getBaseContext().getResources().getConfiguration());

                CommonFunctions.saveLocale(this, currentLocale.toString(), -1);
            } else {
                String lang = CommonFunctions.getLangLocale(this);
                langID = CommonFunctions.getLangID(this);

                // If no language tag is stored, the current locale is left as it is and nothing is
                // saved.
                if (lang == null) {
                    return;
                }

                LocaleUtils.setLocale(Locale.forLanguageTag(lang));
                LocaleUtils.updateConfig(this, getBaseContext().getResources().getConfiguration());
                CommonFunctions.saveLocale(this, lang, langID);
            }

        } catch (Exception ex) {
            Log.e("MyAppOncreate", ex.toString());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes every new configuration through the same locale update used at start-up.
        LocaleUtils.updateConfig(this, newConfig);
    }
}
