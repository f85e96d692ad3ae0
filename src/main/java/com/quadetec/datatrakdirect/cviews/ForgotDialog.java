/*
 * Shows a modal dialog that asks for an email address and requests either a temporary password or
 * a PIN from the web service, chosen by the "Type" argument. onCreateView reads the Info and Type
 * arguments, sets bPwd and fills in the texts and button colour. Tapping submit runs bValid and
 * then send, which posts the email and shows progress on the close button until the callback
 * arrives. A successful response goes to processSendPwd, which shows either the server's error or
 * a success alert whose OK button dismisses the dialog. onActivityCreated makes the window
 * transparent and fixes its width.
 */
package com.quadetec.datatrakdirect.cviews;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotDialog extends DialogFragment {

    @BindView(R.id.lblTitle) TextView lblTitle;
    @BindView(R.id.lblDetail) TextView lblDetail;
    @BindView(R.id.lblSubmit) TextView lblSubmit;
    @BindView(R.id.rtxtEmail) REdittext rtxtEmail;
    @BindView(R.id.btnClose) ProgressCloseButton btnClose;
    /**
     * Read from the arguments. It supplies the segment colour for the submit button and the
     * service base URL used by send, and it is passed to APIHelper.
     */
    private Info info;
    /**
     * True when the Type argument is "PWD"; any other value selects the PIN texts and the PIN
     * endpoint.
     */
    private boolean bPwd;

    public ForgotDialog() { }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.view_forgot, container, false);
        ButterKnife.bind(this, v);
        Bundle bundle = getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            String msgType = bundle.getString("Type");
            bPwd = msgType.equals("PWD");
            // setColors reads info, so it is called only after the arguments have been read.
            setColors();
        }

        // Back presses and outside taps do not close the dialog; it closes through closeTapped or
        // the success alert.
        setCancelable(false);
        return v;
    }

    private void setColors() {
        lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblSubmit.setText(getString((bPwd) ? R.string.send_temporary_password : R.string.send_PIN));
        lblTitle.setText(getString((bPwd) ? R.string.forgot_password : R.string.forgot_pin));
        lblDetail.setText(getString((bPwd) ? R.string.provide_email : R.string.enter_email));
        // Styles the submit label as a button in the segment colour taken from info.
        General.makeBuilderButton(lblSubmit, info.segColor);
    }

    private boolean bValid() {
        String email = rtxtEmail.getText().trim();
        // Empty input is tested first, so Common.isValidEmail is never called with empty text.
        // Either failure shows the same combined message.
        if (email.isEmpty() || !Common.isValidEmail(email)) {
            // %n inserts the platform line separator, so the two messages end up separated by a
            // blank line.
            String errMsg = String.format("%s %n%n%s", getString(R.string.email_required),
                    getString(R.string.invalid_email));
            Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    @OnClick(R.id.btnClose)
    void closeTapped() {
        dismiss();
    }

    @OnClick(R.id.lblSubmit)
    void sendPin() {
        if(!bValid()) return;
        send();
    }
    public void send() {
        JSONObject postData = new JSONObject();
        try {
            postData.put("email", rtxtEmail.getText().trim());
            postData.put("auth_key", "YOUR_AUTH_KEY");

            // Progress is shown and submit is disabled before the request so a second tap cannot
            // send again. The callback restores both, whatever the outcome.
            btnClose.showProgress(true);
            lblSubmit.setEnabled(false);
            // bPwd true posts to /tocreg/6 and false to /tocreg/7; either path is appended to
            // info.tocWSURL.
            String path = String.format("%s", (bPwd) ? "/tocreg/6" : "/tocreg/7");
            String url = info.tocWSURL + path;
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, postData, ((response, success) -> {
                btnClose.showProgress(false);
                lblSubmit.setEnabled(true);
                // On failure the callback only resets the controls and shows no message.
                if (success) {
                    try {
                        processSendPwd(response);
                    } catch (JSONException e1) {
                        Log.d("FP_log", e1.toString());
                    }
                }
            }));

        } catch (Exception e) {
            // Exceptions from building the JSON or starting the request are only logged, and the
            // dialog stays open.
            Log.d("FP_log", e.toString());
        }
    }

    private void processSendPwd(JSONObject response) throws JSONException {
        String title = getString((bPwd) ? R.string.reset_password_failed : R.string.send_PIN_failed);
        String titleSuccess = getString((bPwd) ? R.string.reset_password_successful : R.string.send_PIN_successful);
        String msg = getString((bPwd) ? R.string.emailed_new_password : R.string.send_PIN);

        // An empty error string means success. Any other text is shown under the failure title,
        // and the dialog stays open.
        String error = General.getErrorFromObject(response);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), title, error);
            return;
        }

        // dismiss runs only when the user taps OK in the success alert.
        Utilities.customAlert(getContext(), titleSuccess, msg,
                getString(R.string.ok), null,
                this::dismiss, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getWindow may return null, and then the sizing is skipped. Otherwise the window becomes
        // transparent and 300 dp wide, converted to pixels by Utilities.dpToPx, with its height
        // wrapping the content.
        if (requireDialog().getWindow() != null) {
            requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            requireDialog().getWindow().setLayout(Utilities.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
