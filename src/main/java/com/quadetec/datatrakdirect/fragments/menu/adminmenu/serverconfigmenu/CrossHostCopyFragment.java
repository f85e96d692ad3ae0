/*
 * Runs an admin screen that copies a study from one host to another. When arguments are present,
 * onCreateView binds the views and loadForm fetches the host list from info.tocWSURL. processHosts
 * then fills the source and destination dropdowns and keeps the raw array in hosts. Choosing a
 * source host loads that host's studies from its own web service URL into the study dropdown.
 * After validation and a confirmation, goCopy posts the copy request with the three option flags.
 * pollJobProgress then posts to the source host every 200 ms and updates a horizontal progress
 * dialog until progress reaches 100, an error arrives or a request fails.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrossHostCopyFragment extends Fragment implements IOnBackPressed {
    
    private final String TAG = "CrossHostCopy";

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.lblSrcHost) TextView lblSrcHost;
    @BindView(R.id.lblSrcStudy) TextView lblSrcStudy;
    @BindView(R.id.lblDestHost) TextView lblDestHost;
    @BindView(R.id.ddSrcHost) CustomDD ddSrcHost;
    @BindView(R.id.ddSrcStudy) CustomDD ddSrcStudy;
    @BindView(R.id.ddDestHost) CustomDD ddDestHost;
    @BindView(R.id.cbIncSiteUser) CheckBox cbIncSiteUser;
    @BindView(R.id.lblIncSiteUser) TextView lblIncSiteUser;
    @BindView(R.id.cbIncSubData) CheckBox cbIncSubData;
    @BindView(R.id.lblIncSubData) TextView lblIncSubData;
    @BindView(R.id.cbIncFileAtt) CheckBox cbIncFileAtt;
    @BindView(R.id.lblIncFileAtt) TextView lblIncFileAtt;
    @BindView(R.id.lblCopyStudy) TextView lblCopyStudy;
    @BindView(R.id.ll_parent) LinearLayout ll_parent;

    /**
     * Spinner shown during web calls. It is created in onCreateView only inside the arguments
     * branch, together with loadForm.
     */
    private AlertDialog activityIndicator = null;
    private Info info;
    /**
     * Raw host_list array kept by processHosts. ddHostChanged and goCopy search it by host_id to
     * find a host's server_webservice_url.
     */
    private JSONArray hosts;
    /**
     * Copy options, false until a label tap flips them. They are mirrored into the checkboxes, and
     * goCopy sends these fields rather than reading the checkboxes.
     */
    private boolean bSAU, bSub, bFile;
    /**
     * Source host's web service URL, set in goCopy and used by pollJobProgress to build each
     * polling URL.
     */
    private String src_ws_url;
    /**
     * Created anew by goCopy for each copy. pollJobProgress configures and shows it on the first
     * poll and reuses it after that.
     */
    private ProgressDialog mProgressDialog;

    public CrossHostCopyFragment() {
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_cross_host_copy, container, false);
        ButterKnife.bind(this, rootView);
        // Without arguments the form is never loaded and the spinner is not created.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }
        return rootView;
    }

    private void setColors() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.cross_host_copy_study));
        ll_parent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblSrcHost.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDestHost.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblSrcStudy.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        General.makeBuilderButton(lblCopyStudy, info.segColor);
        lblIncFileAtt.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblIncSiteUser.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblIncSubData.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        // The form stays hidden until processHosts receives a host list with no error.
        ll_parent.setVisibility(View.GONE);
    }

    private void loadForm() {
        setColors();
        activityIndicator.show();
        final String u = info.tocWSURL.concat("/toc/2");
        final APIHelper wsHelper = new APIHelper(requireContext(), info);
        // On failure the spinner is dismissed and nothing else happens, so the form stays hidden.
        wsHelper.jsonObjectGetRequest(u, (@Nullable final JSONObject jsonObject, final boolean success) -> {
            activityIndicator.dismiss();
            if (success) {
                try { processHosts(jsonObject); }
                catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processHosts(final @Nullable JSONObject jsonObject) throws JSONException {
        // An error reported in the reply wins: the alert is shown and the form remains hidden.
        final String e = General.getErrorFromObject(jsonObject);
        if (!e.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_hosts), e);
            return;
        }
        hosts = jsonObject.getJSONArray("host_list");
        ll_parent.setVisibility(View.VISIBLE);
        // Source choices start with a prompt of value -1, then one entry per host labelled
        // "host_name - server_name" with host_id as its value. For example, host_id 4 named A on
        // server S becomes "A - S" with value 4.
        JSONArray h = new JSONArray();
        h.put(General.makeChoice(getString(R.string.select_host), -1, true));
        for (int i = 0; i < hosts.length(); i++) {
            JSONObject j = hosts.getJSONObject(i);
            int id = General.getIntFromObject(j, "host_id");
            h.put(General.makeChoice(String.format("%s - %s",
                    General.getStringFromObject(j, "host_name"),
                    General.getStringFromObject(j, "server_name")), id, true));
        }
        ddSrcHost.setNoErase(true);
        ddSrcHost.setFieldValue(h, -1);
        // Every change of the source selection triggers ddHostChanged, which reloads the study
        // list.
        ddSrcHost.setEventListener((view, position, col2) -> ddHostChanged());
        // The destination list is built the same way from the same hosts, so the chosen source
        // host also appears as a destination choice.
        h = new JSONArray();
        h.put(General.makeChoice(getString(R.string.select_destination_host), -1, true));
        for (int i = 0; i < hosts.length(); i++) {
            JSONObject j = hosts.getJSONObject(i);
            int id = General.getIntFromObject(j, "host_id");
            h.put(General.makeChoice(String.format("%s - %s",
                    General.getStringFromObject(j, "host_name"),
                    General.getStringFromObject(j, "server_name")), id, true));
        }
        ddDestHost.setNoErase(true);
        ddDestHost.setFieldValue(h, -1);
        // The study dropdown holds a single blank placeholder until a source host is chosen.
        h = new JSONArray();
        h.put(General.makeChoice("", -1, false));
        ddSrcStudy.setNoErase(true);
        ddSrcStudy.setFieldValue(h, -1);
        // Checkboxes show the current flag values, which are false on first load.
        cbIncSiteUser.setChecked(bSAU);
        cbIncSubData.setChecked(bSub);
        cbIncFileAtt.setChecked(bFile);
    }

    private void ddHostChanged() {
        try {
            // A value of 0 or below, such as the -1 prompt, means no host is chosen, so no request
            // is made.
            final int id = ddSrcHost.getCurrentValue();
            if (id <= 0) { return; }
            JSONObject host;
            JSONObject jsonObject = null;
            // Finds the selected host's entry by host_id. If none matches, the method returns
            // before showing the spinner.
            for (int i = 0; i < hosts.length(); i++) {
                host = hosts.getJSONObject(i);
                if (General.getIntFromObject(host, "host_id") == id) {
                    jsonObject = host;
                    break;
                }
            }
            if (jsonObject == null) { return; }
            activityIndicator.show();
            // Studies come from the chosen host's own service URL with the host id appended, so
            // host 4 gives ".../study/2/4".
            String u = String.format("%s/study/2/%s",
                    General.getStringFromObject(jsonObject, "server_webservice_url"), id);
            final APIHelper wsHelper = new APIHelper(requireContext(), info);
            wsHelper.jsonObjectGetRequest(u, (@Nullable final JSONObject jsonObject1, final boolean success) -> {
                activityIndicator.dismiss();
                if (success) {
                    try { processStudies(jsonObject1); }
                    catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });

        } catch (Exception e) { Log.e(TAG, e.toString()); }
    }

    private void processStudies(final @Nullable JSONObject jsonObject) throws JSONException {
        // As with hosts, an error in the reply shows an alert and leaves the study list unchanged.
        final String e = General.getErrorFromObject(jsonObject);
        if (!e.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_studies), e);
            return;
        }
        JSONArray studies = jsonObject.getJSONArray("study_list");
        // Study choices start with a -1 prompt, then each level_name with its level_id converted
        // to a number as the value.
        JSONArray s = new JSONArray();
        s.put(General.makeChoice(getString(R.string.select_host_then_study), -1, true));
        for (int i=0; i < studies.length(); i++) {
            JSONObject j = studies.getJSONObject(i);
            String stId = General.getStringFromObject(j, "level_id");
            s.put(General.makeChoice(General.getStringFromObject(j, "level_name"),
                    Utilities.convertStringNumber(stId), true));
        }
        // Replaces the study list with the fetched entries, passing -1 as the initial value as
        // with the other dropdowns.
        ddSrcStudy.setFieldValue2(s, -1);
    }

    /**
     * Checks source host, then source study, then destination host. The first one missing shows
     * its alert and stops. Only when all three are set is the confirmation shown, and only its yes
     * button runs goCopy.
     */
    @OnClick(R.id.lblCopyStudy)
    void copyTapped() {
        if (ddSrcHost.getCurrentValue() <= 0) {
            Utilities.showAlert(getContext(), getString(R.string.source_host_required),
                    getString(R.string.provide_source_host_to_copy));
            return;
        }
        if (ddSrcStudy.getCurrentValue() <= 0) {
            Utilities.showAlert(getContext(), getString(R.string.source_study_required),
                    getString(R.string.provide_source_study_to_copy));
            return;
        }
        if (ddDestHost.getCurrentValue() <= 0) {
            Utilities.showAlert(getContext(), getString(R.string.destination_host_required),
                    getString(R.string.provide_destination_host_to_copy));
            return;
        }
        Utilities.customAlert(getContext(), getString(R.string.confirm_study_copy),
                getString(R.string.copy_study_alert), getString(R.string.yes),
                getString(R.string.no),
                this::goCopy, null);
    }

    private void goCopy() {
        activityIndicator.show();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject host;
            // Looks up the source host's service URL, which the later polling calls use.
            for (int i = 0; i < hosts.length(); i++) {
                host = hosts.getJSONObject(i);
                if (General.getIntFromObject(host, "host_id") == ddSrcHost.getCurrentValue()) {
                    src_ws_url = General.getStringFromObject(host, "server_webservice_url");
                    break;
                }
            }

            // Request body holds the three selected ids and the three option flags converted by
            // General.numberWithBool.
            String u = info.tocWSURL.concat("/toc/10");
            jsonObject.put("src_host_id", ddSrcHost.getCurrentValue());
            jsonObject.put("src_st_id", ddSrcStudy.getCurrentValue());
            jsonObject.put("dest_host_id", ddDestHost.getCurrentValue());
            jsonObject.put("copy_sites", General.numberWithBool(bSAU));
            jsonObject.put("copy_data", General.numberWithBool(bSub));
            jsonObject.put("copy_attachments", General.numberWithBool(bFile));

            final APIHelper wsHelper = new APIHelper(requireContext(), info);
            // The POST response is not inspected. Polling starts 200 ms later either way, and
            // pollJobProgress dismisses the spinner if it is still showing.
            wsHelper.jsonObjectPostRequest(u, jsonObject, (@Nullable final JSONObject jsonObject1, final boolean success) -> {
                activityIndicator.dismiss();
            });

            // The dialog is created before the poll is scheduled so that pollJobProgress finds it
            // in place.
            mProgressDialog = new ProgressDialog(getContext());
            // The first poll runs 200 ms later on the main thread, whatever the POST returns.
            new Handler(Looper.getMainLooper()).postDelayed(this::pollJobProgress, 200);
        } catch (Exception e) { Log.e(TAG, e.toString()); }
    }

    // Polls the source host for the copy job's progress.
    private void pollJobProgress() {
        // Dismisses the spinner left over from the copy POST if its reply has not arrived yet.
        if (activityIndicator.isShowing()) { activityIndicator.dismiss(); }
        // Setup happens only while the dialog is not showing. Later polls just update its message
        // and progress.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(getString(R.string.copying));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
        // Each poll posts an empty JSON body to the source host's "/study/51" endpoint.
        String u = src_ws_url.concat("/study/51");
        JSONObject jsonObject = new JSONObject();
        final APIHelper wsHelper = new APIHelper(requireContext(), info);
        // A failed request dismisses the dialog and ends polling, with no message shown.
        wsHelper.jsonObjectPostRequest(u, jsonObject, (@Nullable final JSONObject jsonObject1, final boolean success) -> {
            if (success) { processUpdateJobStatus(jsonObject1); }
            else { mProgressDialog.dismiss(); }
        });
    }

    private void processUpdateJobStatus(final @NonNull JSONObject jsonObject) {
        // Any "error" key ends the job: the dialog closes, no further poll is scheduled and the
        // error is shown.
        if (jsonObject.has("error")) {
            final String e = General.getErrorFromObject(jsonObject);
            String m = String.format("%s - %s",
                    getString(R.string.job_terminated), e);
            mProgressDialog.setMessage(m);
            mProgressDialog.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.job_terminated), e);
            return;
        }
        int progress = General.getIntFromObject(jsonObject, "job_progress");
        // With status "Running" and job_progress 40, the message reads "Running: 40% " followed by
        // the complete string.
        String m = String.format("%s: %s%s %s", General.getStringFromObject(jsonObject, "status"),
                progress, "%", getString(R.string.complete));
        mProgressDialog.setMessage(m);
        mProgressDialog.setProgress(progress);
        // Each reply below 100 schedules another poll 200 ms later, so the loop runs until
        // progress is 100 or more, an error key appears or a request fails.
        if (progress < 100) {
            new Handler(Looper.getMainLooper()).postDelayed(this::pollJobProgress, 200);
        } else {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Each label tap flips its flag and mirrors it into the matching checkbox, keeping the two in
     * step.
     */
    @OnClick(R.id.lblIncSiteUser)
    void sauTapped() {
        bSAU = !bSAU;
        cbIncSiteUser.setChecked(bSAU);
    }

    @OnClick(R.id.lblIncFileAtt)
    void fileTapped() {
        bFile = !bFile;
        cbIncFileAtt.setChecked(bFile);
    }

    @OnClick(R.id.lblIncSubData)
    void subTapped() {
        bSub = !bSub;
        cbIncSubData.setChecked(bSub);
    }

    /**
     * Leaves the screen by popping the parent fragment manager's back stack.
     */
    @OnClick(R.id.layoutBack)
    public void backTapped() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Always returns false and takes no action of its own on back presses.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
