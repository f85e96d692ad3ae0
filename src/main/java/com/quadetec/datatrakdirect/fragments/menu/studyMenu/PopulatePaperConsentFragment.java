/*
 * Shows one button that asks the web service to add informed consent to the current study. The tap
 * posts an empty JSON object to epro/12 while a progress dialog is shown. When the reply arrives
 * the dialog closes, and only a reported error produces a message; success shows nothing.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONObject;

public class PopulatePaperConsentFragment extends Fragment {

    @BindView(R.id.btnBack)
    ImageButton btnBack;

    @BindView(R.id.navTitle)
    TextView navTitle;

    @BindView(R.id.lblPopulate)
    TextView lblPopulate;

    private AlertDialog activityIndicator;
    private Info info;

    public PopulatePaperConsentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_populate_paper_consent, container, false);

        ButterKnife.bind(this, v);

        configure();

        return v;
    }

    private void configure() {

        // info comes only from the arguments, and populateTapped reads info.wsURL, so the
        // arguments need an "Info" parcelable.
        if (getArguments() != null) {

            info = getArguments().getParcelable("Info");
        }

        // The button colour comes from the app resources, not from info.
        General.makeBuilderButton(lblPopulate, ContextCompat.getColor(requireContext(), R.color.seg_color));

        // Created whether or not arguments exist, so populateTapped can always show it.
        activityIndicator = Utilities.progressDialog(requireContext());

        navTitle.setText(String.format("%s", "Add Informed Consent to Existing Study"));

        btnBack.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.lblPopulate)
    void populateTapped() {

        activityIndicator.show();

        String url = info.wsURL + "/epro/12";
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectPostRequest(url, new JSONObject(), (object, success) -> {

            // Closed on every reply before the attachment check, so it does not stay up after the
            // screen was left; a failed request then shows nothing.
            activityIndicator.dismiss();
            if (!isAdded()) return;

            if (success) {

                processPopPaper(object);
            }

        });
    }

    private void processPopPaper(JSONObject object) {

        // An empty error string means success, and no confirmation is shown for it.
        String error = General.getErrorFromObject(object);

        if (!error.isEmpty()) {

            Utilities.showWsError(
                    requireContext(), "Populate Paper Consent Failed",
                    error
            );
        }
    }

    @OnClick(R.id.layoutBack)
    public void backTapped() {

        getParentFragmentManager().popBackStack();

    }

}
