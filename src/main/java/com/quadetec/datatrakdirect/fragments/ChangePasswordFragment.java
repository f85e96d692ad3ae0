/*
 * Shows a non-cancelable password-change dialog that collects the current, new and confirmation
 * passwords and checks them locally before posting them with the user id to the registration
 * service. If the reply has no error, the new password is stored in the shared Info and a
 * confirmation alert appears. Closing the alert fires the optional OnSuccess callback, then
 * branches on the "src" argument. When src is 1, goAhead fetches the user's names from the auth
 * endpoint before saving preferences and closing. Otherwise goBack saves and closes right away.
 */
package com.quadetec.datatrakdirect.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ProcessButton;
import com.quadetec.datatrakdirect.cviews.REdittext;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangePasswordFragment extends DialogFragment {
    @BindView(R.id.rtxtCurrent)
    REdittext rtxtCurrent;

    @BindView(R.id.rtxtNew)
    REdittext rtxtNew;

    @BindView(R.id.rtxtConfirm)
    REdittext rtxtConfirm;

    @BindView(R.id.btnSubmit)
    ProcessButton btnSubmit;

    /**
     * Created only when arguments are present. goAhead uses it, so the src == 1 path depends on
     * arguments having been supplied.
     */
    private AlertDialog activityIndicator;

    private Info info;
    /**
     * Chooses the ending. 1 means continue into the app through goAhead; any other value just
     * saves and closes.
     */
    private int src;

    public interface OnSuccess {
        void onSuccess();
    }

    private OnSuccess callBack;
    public void setCallBack(OnSuccess callBack) {
        this.callBack = callBack;
    }

    /**
     * Arguments are read here, after binding, so info and src are set before any click handler can
     * run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            src = bundle.getInt("src");
            activityIndicator = Utilities.progressDialog(getContext());
        }

        return view;
    }

    /**
     * All problems are collected into one newline-separated message instead of stopping at the
     * first. For example, an empty current password with new "a" and confirm "b" yields "Password
     * is required", a newline, then "Confirm Password must match new Password".
     */
    @OnClick(R.id.btnSubmit)
    void changePassword() {
        String warning = "";
        boolean bOK = true;
        if (rtxtCurrent.getText().isEmpty()) {
            warning= "Password is required";
            bOK = false;
        }

        if (rtxtNew.getText().isEmpty()) {
            // The newline is added only when earlier text exists, so the message never starts with
            // a blank line.
            warning = warning.concat(String.format(!warning.isEmpty() ? "%n%s" : "%s", "New Password is required"));
            bOK = false;
        }

        if (rtxtConfirm.getText().isEmpty()) {
            warning = warning.concat(String.format(!warning.isEmpty() ? "%n%s" : "%s", "Confirm Password is required"));
            bOK = false;
        }

        // The match check is made only when both fields are filled, so an empty field is reported
        // once as missing, not also as a mismatch.
        if (!rtxtNew.getText().isEmpty() && !rtxtConfirm.getText().isEmpty()) {
            if (!Objects.equals(rtxtNew.getText(), rtxtConfirm.getText())) {
                warning = warning.concat(String.format(warning.isEmpty() ? "%s" : "%n%s",
                        "Confirm Password must match new Password"));
                bOK = false;
            }
        }

        if (bOK) {
            JSONObject body = new JSONObject();
            try {
                body.put("exist_pwd", rtxtCurrent.getText());
                body.put("new_pwd", rtxtNew.getText());
                body.put("confirm_pwd", rtxtConfirm.getText());
                body.put("user_id", info.userID);
                body.put("auth_key", "AUTH_KEY_PLACEHOLDER");

                String url = info.tocWSURL.concat("/tocreg/3");

                btnSubmit.showProcess("Submitting...");
                // The spinner on the button is cleared before the isAdded check, so the button is
                // reset even if the fragment has been detached. Handling that needs a context is
                // skipped once the fragment is detached.
                new APIHelper(requireContext(), info).jsonObjectPostRequest(url, body, (outcome, bSuccess) -> {
                    btnSubmit.hideProcess();
                    if (!isAdded()) return;
                    if (bSuccess) {
                        try {
                            processChangePwd(outcome);
                        } catch (JSONException e) {
                            Log.e("ChangePassword", e.toString());
                        }
                    }
                });
            } catch (Exception ex) {
                Log.e("ChangePassword", ex.toString());
            }

        } else {
            Toast.makeText(getContext(), warning, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any "error" key counts as failure, even one holding an empty string.
     */
    private void processChangePwd(JSONObject outcome) throws JSONException {
        if (outcome.has("error")) {
            String error = outcome.getString("error");
            Utilities.showWsError(requireContext(), "Password Change Failed", error);
        } else {
            // Updating the shared Info here means both goBack and processAuth save the new
            // password and the cleared change-password flag to preferences.
            info.userPassword = rtxtNew.getText();
            info.userChangePassword = false;
            String message = src == 1 ? String.format("You have successfully changed your password. You will now be sent to %s. Thank you!", getString(R.string.app_name)) :
                    "You have successfully changed your password, Congratulations! Thank you!";

            // Closing the alert notifies the callback first, then either continues or closes, so
            // the callback runs in both endings.
            Utilities.customAlert(getContext(), "Password Change Successfully", message, getString(R.string.ok), null, () -> {
                if (callBack != null) callBack.onSuccess();
                if (src == 1) goAhead();
                else goBack();
            }, null);
        }
    }

    /**
     * Saves the updated Info so the new password persists, then closes.
     */
    private void goBack() {
        Common.savePref(requireContext(), info);
        dismiss();
    }

    private void goAhead() {
        String url = info.wsURL.concat("/auth");

        activityIndicator.show();
        new APIHelper(requireContext(), info).stringGetRequest(url, (result, bSuccess) -> {
            activityIndicator.dismiss();
            if (bSuccess) {
                try {
                   // The auth reply may be a single object or an array. For an array only the
                   // first row is used; an empty array throws, the error is logged, and the dialog
                   // stays open.
                   Object object = new JSONTokener(result).nextValue();
                    if (object instanceof JSONObject) processAuth((JSONObject) object);
                    else if (object instanceof  JSONArray) processAuth(((JSONArray) object).getJSONObject(0));
                } catch (Exception ex) {
                    Log.e("ChangePassword", ex.toString());
                }
            }

        });
    }

    /**
     * A null row leaves everything as is and the dialog open; otherwise the names are copied into
     * Info and saved with it before closing.
     */
    private void processAuth(JSONObject row) {
        if (row != null) {
            info.userLast = General.getStringFromObject(row, "last_name");
            info.userFirst = General.getStringFromObject(row, "first_name");
            Common.savePref(requireContext(), info);
            dismiss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back and outside taps cannot close the dialog, so only the close control (llClose) or a
        // completed change dismiss it.
        setCancelable(false);
        // The transparent window background lets the layout's own shape show, and the dialog is
        // fixed at 300dp wide with height fitted to its content.
        if (requireDialog().getWindow() != null) {
            requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            requireDialog().getWindow().setLayout(Utilities.dpToPx(300), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @OnClick(R.id.llClose)
    public void back() {
        dismiss();
    }
}
