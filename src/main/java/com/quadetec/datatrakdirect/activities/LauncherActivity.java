package com.quadetec.datatrakdirect.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.quadetec.datatrakdirect.models.Info;

/**
 * Launcher. Creates the Info the app works on, restores what Common.savePref keeps in the
 * "UserCredentials" preferences, and hands it to OpeningPageActivity under "Info". A saved
 * tocWSURL or helpWSURL wins over Info's defaults.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Info info = new Info();
        SharedPreferences prefs = getSharedPreferences("UserCredentials", MODE_PRIVATE);
        if (prefs.contains("id")) {
            info.userID = prefs.getInt("id", 0);
            info.userEmail = prefs.getString("email", info.userEmail);
            info.userPassword = prefs.getString("pwd", info.userPassword);
            info.wsURL = prefs.getString("wsURL", info.wsURL);
            info.wsName = prefs.getString("wsName", info.wsName);
            info.bRemember = prefs.getBoolean("bRemember", false);
            info.userType = prefs.getInt("userType", info.userType);
        }
        info.tocWSURL = prefs.getString("tocWSURL", null) != null ? prefs.getString("tocWSURL", null) : info.tocWSURL;
        info.helpWSURL = prefs.getString("helpWSURL", null) != null ? prefs.getString("helpWSURL", null) : info.helpWSURL;
        startActivity(new Intent(this, OpeningPageActivity.class).putExtra("Info", info));
        finish();
    }
}
