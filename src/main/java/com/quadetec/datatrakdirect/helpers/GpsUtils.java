/*
 * Reports through OnGpsListener whether GPS can be used, and asks Play services to resolve the
 * location settings when the GPS provider is off. The constructor builds one high-accuracy
 * settings request, and every turnGPSOn call reuses it. The listener is called at once when GPS is
 * already on, or later on the activity's callbacks after the settings check. When the resolution
 * dialog is started the listener is not called at all, since that answer comes back through the
 * host's onActivityResult.
 */
package com.quadetec.datatrakdirect.helpers;

import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;

/**
 * Makes sure the device's GPS is on before a location is read. When it is off, the Play services
 * settings dialog is shown for a result (GPS_REQUEST), which the host activity forwards to the
 * form.
 */
public class GpsUtils {

    public interface OnGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }

    /**
     * Request code the host matches in onActivityResult; it must differ from the activity's other
     * request codes so the settings answer is not mistaken for another result.
     */
    public static final int GPS_REQUEST = 1000;

    private final FragmentActivity activity;
    private final SettingsClient mSettingsClient;
    private final LocationSettingsRequest mLocationSettingsRequest;
    private final LocationManager locationManager;

    public GpsUtils(FragmentActivity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        mSettingsClient = LocationServices.getSettingsClient(activity);

        // This request only describes what the settings check must allow (high accuracy, 10 s
        // interval, 2 s fastest); no location updates are requested here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(2 * 1000);
        // setAlwaysShow(true) tells Play services that location is needed to continue, which
        // shapes the resolution dialog.
        mLocationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build();
    }

    public void turnGPSOn(OnGpsListener onGpsListener) {
        // A null LocationManager skips this shortcut and falls through to the settings check.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (onGpsListener != null) onGpsListener.gpsStatus(true);
            return;
        }
        try {
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(activity, response -> {
                        if (onGpsListener != null) onGpsListener.gpsStatus(true);
                    })
                    .addOnFailureListener(activity, e -> {
                        // Exceptions that are not an ApiException get -1, so they always take the
                        // failure branch below.
                        int statusCode = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
                        if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED && e instanceof ResolvableApiException) {
                            try {
                                // The answer arrives in the host's onActivityResult with GPS_REQUEST.
                                ((ResolvableApiException) e).startResolutionForResult(activity, GPS_REQUEST);
                            } catch (IntentSender.SendIntentException sie) {
                                Log.i("GpsUtils", "PendingIntent unable to execute request.");
                                if (onGpsListener != null) onGpsListener.gpsStatus(false);
                            }
                        } else {
                            Log.e("GpsUtils", "Location settings are inadequate: " + e);
                            if (onGpsListener != null) onGpsListener.gpsStatus(false);
                        }
                    });
        } catch (RuntimeException e) {
            // No Play services on this device: the location request itself decides.
            Log.e("GpsUtils", e.toString());
            // Here the exception is thrown while starting the check, before any listener is
            // attached, so false is reported directly.
            if (onGpsListener != null) onGpsListener.gpsStatus(false);
        }
    }
}
