/*
 * Shows and saves a study's five health-data integration flags as checkboxes. onCreateView binds
 * the views and calls configure, which reads the Info argument, hides the content and starts
 * loadSystem. loadSystem fetches /activity/1, and processWSCall stores its flags in the state
 * fields and then fetches /epro/1. processInts then reveals the content and applies the stored
 * flags, so the two replies are used strictly in that order. saveTapped posts the current checkbox
 * states to /activity/3.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONObject;

public class HKIntegrateFragment extends Fragment {

    /**
     * One progress dialog is shared by the load chain and the save call; each path that shows it
     * must also dismiss it.
     */
    private AlertDialog activityIndicator;
    private Info info;
    /**
     * Flags from the first reply, held until the second reply succeeds and processInts copies them
     * onto the checkboxes.
     */
    private boolean sleepState, hrvState, rhrState, activityState, oxygenState;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.cbSleep) SvCheckBox cbSleep;
    @BindView(R.id.cbRHR) SvCheckBox cbRHR;
    @BindView(R.id.cbHRV) SvCheckBox cbHRV;
    @BindView(R.id.cbActivityRings) SvCheckBox cbActivityRings;
    @BindView(R.id.cbOxygen) SvCheckBox cbOxygen;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.llContent) LinearLayout llContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hk_integrate, container, false);

        ButterKnife.bind(this, view);

        configure();

        return view;
    }

    /**
     * Configure the view.
     */
    private void configure() {

        btnBack.setVisibility(View.VISIBLE);

        // Without an "Info" argument, info stays null and loadSystem fails when it reads
        // info.wsURL, so callers must pass it.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
        }

        navTitle.setText(getString(R.string.healthkit_integration));

        activityIndicator = Utilities.progressDialog(getContext());

        // The checkboxes stay hidden until both requests succeed, because llContent is made
        // visible only in processInts.
        llContent.setVisibility(View.GONE);

        General.makeBuilderButton(lblSave, ContextCompat.getColor(getContext(), R.color.seg_color));

        loadSystem();
    }

    /**
     * Retrieve the HK Integration details.
     */
    private void loadSystem() {
        String url = info.wsURL.concat("/activity/1");

        // The indicator stays up across both requests. It is dismissed on a failed first call, on
        // a first reply that comes after the screen was left, on an error in the first body, or
        // when the second call returns.
        activityIndicator.show();

        APIHelper APIHelper = new APIHelper(requireContext(), info);
        // If the call succeeds and the fragment is still attached, the indicator is left up for
        // the second request; in every other case it is closed here.
        APIHelper.jsonObjectGetRequest(url, (response, success) -> {
            if (success && isAdded()) {
                processWSCall(response);
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Process the objects returned by the WS call.
     * @param object <code>JSONObject</code> object returned by the WS call.
     */
    private void processWSCall(JSONObject object) {
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_device_list), error);
            return;
        }

        // Values are read by key into fields, not onto the checkboxes, so a failed or errored
        // second call leaves the content hidden and these values unused.
        sleepState = General.getBooleanFromObject(object, "hk_sleep");
        hrvState = General.getBooleanFromObject(object, "hk_hrv");
        rhrState = General.getBooleanFromObject(object, "hk_rhr");
        activityState = General.getBooleanFromObject(object, "hk_activity");
        oxygenState = General.getBooleanFromObject(object, "hk_oxygen");


        String url = info.wsURL.concat("/epro/1");
        APIHelper APIHelper = new APIHelper(requireContext(), info);
        APIHelper.jsonObjectGetRequest(url, (response, success) -> {
            // Dismissed before any check, so the indicator closes whether the reply succeeded,
            // failed or came after the screen was left. The isAdded check keeps requireContext in
            // processInts from throwing after detach.
            activityIndicator.dismiss();
            if (!isAdded()) return;
            if (!success) {
                return;
            }
            processInts(response);
        });
    }

    /**
     * Process the objects returned by the WS call.
     * @param object <code>JSONObject</code> object returned by the WS call.
     */
    private void processInts( JSONObject object) {
        // The second reply is inspected only for an error; the checkbox states come from the
        // fields set earlier by processWSCall.
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_device_list), error);
            return;
        }
        llContent.setVisibility(View.VISIBLE);
        cbActivityRings.setChecked(activityState);
        cbHRV.setChecked(hrvState);
        cbRHR.setChecked(rhrState);
        cbOxygen.setChecked(oxygenState);
        cbSleep.setChecked(sleepState);
    }

    /**
     * Save the selected HK integration settings.
     */
    @OnClick(R.id.lblSave)
    public void saveTapped() {
        try {
            JSONObject params = new JSONObject();
            // The keys match those read in processWSCall, so a saved setting is shown again on the
            // next load.
            params.put("hk_sleep", cbSleep.isChecked());
            params.put("hk_hrv", cbHRV.isChecked());
            params.put("hk_rhr", cbRHR.isChecked());
            // No checkbox exists for hk_ecg, so it is always sent as false.
            params.put("hk_ecg", false);
            params.put("hk_activity", cbActivityRings.isChecked());
            params.put("hk_oxygen", cbOxygen.isChecked());

            activityIndicator.show();

            String url = info.wsURL.concat("/activity/3");

            APIHelper APIHelper = new APIHelper(getContext(), info);
            APIHelper.jsonObjectPostRequest(url, params, (response, success) -> {
                // Only a successful reply that carries an error produces a message. A failed
                // request, or a reply with no error, just closes the dialog.
                activityIndicator.dismiss();
                if (!isAdded()) return;
                if (!success) {
                    return;
                }
                String error = General.getErrorFromObject(response);
                if (!error.isEmpty()) {
                    Utilities.showWsError(requireContext(), getString(R.string.save_hk_integration_failed), error);
                }
            });
        } catch (Exception e) {
            // JSONObject.put declares JSONException; any exception thrown here is only logged, and
            // the save is dropped without notice to the user.
            Log.e("HK_saveTapped", e.toString());
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Once this screen is popped, the isAdded checks in pending request callbacks fail, and
        // those callbacks skip their UI work.
        getParentFragmentManager().popBackStack();
    }
}
