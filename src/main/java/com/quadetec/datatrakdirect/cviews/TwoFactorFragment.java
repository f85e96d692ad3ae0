/*
 * Shows a dialog that asks for a verification code, posts it with a device id to the web service
 * and hands the reply to a registered callback. onCreateView reads the "Info", "dev_id" and
 * "bPatient" arguments. Info supplies the service base URL and the segColor accent used for
 * styling. The submit, resend and close taps arrive through ButterKnife bindings. A successful
 * verification closes the dialog only when setCallBack was called beforehand; without a callback
 * the dialog stays open.
 */
package com.quadetec.datatrakdirect.cviews;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONObject;

public class TwoFactorFragment extends DialogFragment {

    @BindView(R.id.lblTitle) TextView lblTitle;
    @BindView(R.id.lblDesc) TextView lblDesc;
    @BindView(R.id.rtxtCode) REdittext rtxtCode;
    @BindView(R.id.lblSubmit) TextView lblSubmit;
    @BindView(R.id.btnSubmit) ProcessButton btnSubmit;
    @BindView(R.id.lblResend) TextView lblResend;
    @BindView(R.id.progressBar) ProgressBar progressBar;


    /**
     * Holds the service base URL and accent colour; both network calls and setColors dereference
     * it, so it must arrive in the arguments.
     */
    private Info info;
    /**
     * Device id sent with both the verify and the resend requests.
     */
    private int dev_id;
    private AlertDialog activityIndicator;
    /**
     * Not used here; it is passed through unchanged to the callback on success.
     */
    private boolean bPatient;


    private CallBackTF callBackTF;

    public TwoFactorFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_two_factor, container, false);
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();

        // Without arguments none of the fields are set and setColors is skipped, so the styling
        // never happens and the progress bar keeps its layout visibility.
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            dev_id = bundle.getInt("dev_id");
            bPatient = bundle.getBoolean("bPatient");

            activityIndicator = Utilities.progressDialog(getContext());

            setColors();
        }


        return view;
    }


    private void setColors(){
        lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        General.makeBuilderButton(lblSubmit, info.segColor);

        // The resend string is split at its first newline: the text before it gets the plain text
        // colour, and the text after it gets the accent colour, bold and underline. The string
        // must contain a newline, because indexOf returns -1 otherwise and that becomes the span
        // end.
        String hint_str = getResources().getString(R.string.resend_code);
        Spannable wordToSpan = new SpannableString(hint_str);

        int end_index = hint_str.indexOf('\n');
        ForegroundColorSpan color_span = new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.text_color));
        wordToSpan.setSpan(color_span, 0, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        color_span = new ForegroundColorSpan(info.segColor);
        wordToSpan.setSpan(color_span, end_index+1, hint_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), end_index+1, hint_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan( new UnderlineSpan(),end_index+1, hint_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        lblResend.setText(wordToSpan);

        // Hidden until a resend request is in flight.
        progressBar.setVisibility(View.GONE);
    }

    @OnClick(R.id.lblResend) void resendTapped(){
        sendAnotherCode();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The transparent window background lets the layout's own shape show. Tablets get a fixed
        // 350dp width, and phones get 90% of the screen width, for example 1080px becomes 972px.
        // The height always wraps the content.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width;
            if (Utilities.isTablet(getContext())) {
                width = Utilities.dpToPx(350);
            } else {
                double multiplier = 0.9;
                width = (int) (getResources().getDisplayMetrics().widthPixels * multiplier);
            }
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @OnClick(R.id.btnClose) void closeTapped(){
        dismiss();
    }


    @OnClick(R.id.btnSubmit) void submitCodeTapped2(){

        // A blank or whitespace-only code shows an alert and sends nothing.
        if(rtxtCode.getText().trim().isEmpty()){
            Utilities.showAlert(getContext(), getResources().getString(R.string.tf_code_req),
                    getResources().getString(R.string.tf_code_req_desc));
            return;
        }


        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("code", rtxtCode.getText().trim());
            jsonObject.put("dev_id", dev_id);

            String url = info.tocWSURL.concat("/toc/22");

            // Locks input and shows progress while the request runs. Both are restored in the
            // response handler whether the request succeeded or not.
            rtxtCode.setEnabled(false);
            btnSubmit.showProcess("Saving...");


            APIHelper apiHelper = new APIHelper(getContext(), info);
            apiHelper.jsonObjectPostRequest(url, jsonObject, (jsonObject1, bSuccess) -> {

                rtxtCode.setEnabled(true);
                btnSubmit.hideProcess();

                // On failure nothing more is shown here, and the user can simply resubmit.
                if(bSuccess){
                    codeProcess(jsonObject1);
                }
            });


        }catch (Exception ex){
            Log.e("TF_closeTapped", ex.toString());
        }

    }


    /**
     * An "error" string in the reply, after trimming, means the code was rejected, so it is shown
     * and the dialog stays open for another try. Otherwise the reply and bPatient go to the
     * callback before dismissing.
     */
    private void codeProcess(JSONObject jsonObject) {

        String error = General.getStringFromObject(jsonObject, "error").trim();

        if(!error.isEmpty()){
            Utilities.showWsError(requireContext(),
                    getResources().getString(R.string.tf_error_head), error);
        }else{

            if(callBackTF != null){
                callBackTF.onSucces(jsonObject, bPatient);
                dismiss();
            }

        }

    }


    private void sendAnotherCode(){

        JSONObject jsonObject = new JSONObject();

        try {

            // The spinner stays visible until the response handler hides it.
            progressBar.setVisibility(View.VISIBLE);

            jsonObject.put("dev_id", dev_id);
            String url = info.tocWSURL.concat("/toc/21");

            APIHelper apiHelper = new APIHelper(getContext(), info);
            apiHelper.jsonObjectPostRequest(url, jsonObject, (jsonObject1, bSuccess) -> {

                progressBar.setVisibility(View.GONE);

                // The context check skips the toast when the fragment is no longer attached by the
                // time the reply arrives.
                if(bSuccess && getContext() != null){
                    Toast.makeText(getContext(), "Code has been sent to E-mail Successfully, Please check your E-mail.", Toast.LENGTH_SHORT).show();
                }
            });

        }catch (Exception e){
            Log.e("TW_sendAnotherCode", e.toString());
        }

    }





    /**
     *
     *  Set call Back
     *
     */

    public void setCallBack(CallBackTF callBackTF_) {
        // Must be set before a successful verification, or codeProcess will not dismiss the
        // dialog.
        this.callBackTF = callBackTF_;
    }

    public interface CallBackTF{
        void onSucces(JSONObject jsonObject, boolean bIsPatient);
    }

}
