/*
 * Validates the prompt texts and the device, then shows an androidx BiometricPrompt and turns its
 * results into BiometricCallback calls. The checks run in a fixed order. Each failed check reports
 * once and returns, so no prompt follows it. Weak-class biometrics are accepted. The prompt's
 * results reach the callback through the context's main executor.
 */
package com.quadetec.datatrakdirect.biometric;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Shows the system biometric prompt (androidx.biometric) and reports the outcome to a
 * BiometricCallback. Built through BiometricBuilder with the prompt's texts; the context must be
 * the hosting FragmentActivity.
 */
public class BiometricManager {

    /**
     * Used for the capability and permission checks, and cast to FragmentActivity to host the
     * prompt.
     */
    private final Context context;
    private final String title;
    private final String subtitle;
    private final String description;
    private final String negativeButtonText;

    /**
     * The texts are copied from the builder once, so later builder calls do not change this
     * instance.
     */
    private BiometricManager(BiometricBuilder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.description = builder.description;
        this.negativeButtonText = builder.negativeButtonText;
    }

    /**
     * Checks the SDK level, the hardware, the enrolled biometrics and the permission first; the
     * first check that fails is reported and no prompt is shown.
     */
    public void authenticate(@NonNull final BiometricCallback biometricCallback) {
        // PromptInfo.Builder.build requires a title and, without device credentials, a negative
        // button text; checking first turns a missing one into an internal-error callback instead
        // of an exception.
        if (title == null) {
            biometricCallback.onBiometricAuthenticationInternalError("Biometric Dialog title cannot be null");
            return;
        }
        if (negativeButtonText == null) {
            biometricCallback.onBiometricAuthenticationInternalError("Biometric Dialog negative button text cannot be null");
            return;
        }
        // Below API 23 (Android 6.0), no biometric path is offered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            biometricCallback.onSdkVersionNotSupported();
            return;
        }

        // BIOMETRIC_WEAK accepts Class 2 sensors as well as strong ones.
        int canAuthenticate = androidx.biometric.BiometricManager.from(context)
                .canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK);
        // Hardware present with nothing enrolled is reported as not available. Every other
        // non-success, such as no hardware or hardware unavailable, is reported as not supported.
        if (canAuthenticate == androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            biometricCallback.onBiometricAuthenticationNotAvailable();
            return;
        }
        if (canAuthenticate != androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS) {
            biometricCallback.onBiometricAuthenticationNotSupported();
            return;
        }

        // USE_BIOMETRIC exists from API 28 (Android 9); earlier releases check USE_FINGERPRINT.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Manifest.permission.USE_BIOMETRIC : Manifest.permission.USE_FINGERPRINT;
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            biometricCallback.onBiometricAuthenticationPermissionNotGranted();
            return;
        }

        // BiometricPrompt needs a FragmentActivity to host its fragment, so any other Context ends
        // here with an internal error.
        if (!(context instanceof FragmentActivity)) {
            biometricCallback.onBiometricAuthenticationInternalError("Biometric prompt needs a FragmentActivity");
            return;
        }

        // Exceptions from building or showing the prompt become an internal-error callback
        // carrying the exception text.
        try {
            BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title)
                    .setNegativeButtonText(negativeButtonText);
            // Subtitle and description are optional and are set only when given.
            if (subtitle != null) promptBuilder.setSubtitle(subtitle);
            if (description != null) promptBuilder.setDescription(description);

            // The main executor delivers every prompt callback on the main thread, so a
            // BiometricCallback can update views directly.
            BiometricPrompt prompt = new BiometricPrompt((FragmentActivity) context,
                    ContextCompat.getMainExecutor(context), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    // The user closing the prompt is a cancellation, not an error.
                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON || errorCode == BiometricPrompt.ERROR_USER_CANCELED
                            || errorCode == BiometricPrompt.ERROR_CANCELED) {
                        biometricCallback.onAuthenticationCancelled();
                    } else {
                        // Other codes, such as lockout or timeout, pass through with the
                        // platform's code and message.
                        biometricCallback.onAuthenticationError(errorCode, errString);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    biometricCallback.onAuthenticationSuccessful();
                }

                @Override
                public void onAuthenticationFailed() {
                    biometricCallback.onAuthenticationFailed();
                }
            });
            // Returns at once; the outcome arrives later through the callback above.
            prompt.authenticate(promptBuilder.build());
        } catch (Exception e) {
            Log.e("BiometricManager", e.toString());
            biometricCallback.onBiometricAuthenticationInternalError(e.toString());
        }
    }

    /**
     * Collects the prompt texts. Each setter returns the builder for chaining, and texts never set
     * stay null until authenticate checks them.
     */
    public static class BiometricBuilder {

        private String title;
        private String subtitle;
        private String description;
        private String negativeButtonText;

        private final Context context;

        /**
         * context should be the FragmentActivity that will host the prompt.
         */
        public BiometricBuilder(Context context) {
            this.context = context;
        }

        public BiometricBuilder setTitle(@NonNull final String title) {
            this.title = title;
            return this;
        }

        public BiometricBuilder setSubtitle(@NonNull final String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public BiometricBuilder setDescription(@NonNull final String description) {
            this.description = description;
            return this;
        }

        public BiometricBuilder setNegativeButtonText(@NonNull final String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public BiometricManager build() {
            return new BiometricManager(this);
        }
    }
}
