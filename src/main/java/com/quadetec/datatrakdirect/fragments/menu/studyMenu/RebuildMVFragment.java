/*
 * Shows the screen that rebuilds the missed-visit table. It reads the Info argument and styles the
 * labels. A tap on lblRebuild posts a request with sub_id -1 to the service's missedvisit endpoint
 * while a progress dialog covers the call. On a successful response the error field is checked:
 * either an error dialog is shown or lblDesc2 is revealed. Back navigation pops the parent
 * fragment manager's back stack.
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
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONObject;

public class RebuildMVFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "RebuildMVFrag";
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblDesc1)
    TextView lblDesc1;
    @BindView(R.id.lblDesc2)
    TextView lblDesc2;
    @BindView(R.id.lblRebuild)
    TextView lblRebuild;
    @BindView(R.id.lyContent)
    LinearLayout lyContent;

    /**
     * Both are set only when an Info argument is present. rebuildTapped uses them directly, so the
     * fragment must be created with that argument.
     */
    private AlertDialog activityIndicator;
    private Info info;

    public RebuildMVFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rebuild_mv, container, false);
        ButterKnife.bind(this, view);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            setColors();
        }

        return view;
    }


    private void setColors() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.rebuild_visit_table));

        lyContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblDesc1.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblDesc2.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        // Styles the rebuild label as a button in info.segColor.
        General.makeBuilderButton(lblRebuild, info.segColor);
    }

    @OnClick(R.id.lblRebuild)
    void rebuildTapped() {
        String url = this.info.wsURL.concat("/missedvisit/-1");
        JSONObject param = new JSONObject();
        try {
            // put may throw JSONException, which the catch below logs. Because put runs before
            // show, such a failure never leaves the progress dialog on screen.
            param.put("sub_id", -1);
            activityIndicator.show();
            APIHelper apiHelper = new APIHelper(requireContext(), this.info);

            apiHelper.jsonObjectPostRequest(url, param, (response, returnStatus) -> {
                // Dismissed before the status check so the dialog also closes when the request
                // fails; a failed request shows nothing further.
                activityIndicator.dismiss();
                if (returnStatus) {
                    process(response);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private void process(JSONObject response) {
        String error = General.getErrorFromObject(response);
        // A non-empty error string from the response means the rebuild failed, and lblDesc2 stays
        // hidden.
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.missed_visit_build_failed), error);
            return;
        }

        lblDesc2.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.layoutBack)
    public void back() {

        getParentFragmentManager().popBackStack();
    }

    /**
     * Returns false in every case; leaving the screen is done through back().
     */
    @Override
    public boolean onBackPressed() {

        return false;
    }
}
