/*
 * Edits the saved filter for the monitor report. Loading runs as a chain of GET requests: forms,
 * then sites, then visit intervals, then the current filter from /report/8. Each request starts
 * only from the success callback of the one before, because processFilter needs form_list,
 * site_list and visit_list already filled to build its dropdowns. The progress dialog is shown
 * once at the start and dismissed at whichever step fails or returns an error, or in
 * processFilter. Tapping the back/Done control posts the edited values to /report/2 and pops the
 * fragment only when the server reports no error.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterMonitorFragment extends Fragment {
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.txtSubject) EditText txtSubject;
    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.dtLowDate) CustomDate dtLowDate;
    @BindView(R.id.dtHighDate) CustomDate dtHighDate;
    @BindView(R.id.ddStatus) CustomDD ddStatus;
    @BindView(R.id.ddForm) CustomDD ddForm;
    @BindView(R.id.ddSite) CustomDD ddSite;
    @BindView(R.id.ddVisit) CustomDD ddVisit;
    @BindView(R.id.lblRange) TextView lblRange;
    @BindView(R.id.lblSubject) TextView lblSubject;
    @BindView(R.id.lblSite) TextView lblSite;
    @BindView(R.id.lblStatus) TextView lblStatus;
    @BindView(R.id.lblForm) TextView lblForm;
    @BindView(R.id.lblVisit) TextView lblVisit;
    @BindView(R.id.lblLowDate) TextView lblLowDate;
    @BindView(R.id.lblHighDate) TextView lblHighDate;
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * These three lists are filled by successive requests in the chain and read together in
     * processFilter.
     */
    private JSONArray form_list;
    private JSONArray site_list;
    private JSONArray visit_list;

    private static final String TAG = "FilterMonitor";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_monitor, container, false);
        ButterKnife.bind(this, view);
        // Without arguments no request is made, and the controls keep their layout defaults.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            // Activity indicator
            activityIndicator = Utilities.progressDialog(getContext());
            // Load system
            loadSystem();
        }
        return view;
    }

    private void loadSystem() {
        // Set strings
        setColors();
        // Get forms
        String strURL = info.wsURL.concat("/form/1");
        activityIndicator.show();
        // On a failed request the chain stops here and only the dialog is closed; on success the
        // dialog stays up for the next request.
        new APIHelper(requireContext(), info).jsonObjectGetRequest(strURL, (object, success) -> {
            if (success) {
                try {
                    processFormRequest(object);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * A server error ends the chain with a message; otherwise the forms are stored and the site
     * request starts from inside this callback.
     */
    private void processFormRequest(JSONObject object) throws JSONException {
        // Process error
        String strError = General.getErrorFromObject(object);
        if (!strError.isEmpty()) {
            activityIndicator.dismiss();
            // Show message
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_forms), strError);
            return;
        }
        // Process forms
        form_list = object.getJSONArray("form_list");
        // Get sites
        String strURL = info.wsURL.concat("/site/2");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(strURL, (objectX, successX) -> {
            if (successX) {
                try {
                    processSite(objectX);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Same pattern as the form step: an error stops the chain, otherwise site_list is stored and
     * the visit request follows.
     */
    private void processSite(JSONObject object) throws JSONException {
        // Process error
        String strError = General.getErrorFromObject(object);
        if (!strError.isEmpty()) {
            activityIndicator.dismiss();
            // Show message
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_filters), strError);
            return;
        }
        // Process sites
        site_list = object.getJSONArray("site_list");
        // Get visits
        String strURL = info.wsURL.concat("/visit/1/-1");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(strURL, (objectX, successX) -> {
            if (successX) {
                try {
                    processVisit(objectX);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processVisit(JSONObject object) throws JSONException {
        // Process error
        String strError = General.getErrorFromObject(object);
        if (!strError.isEmpty()) {
            activityIndicator.dismiss();
            // Show message
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_filters), strError);
            return;
        }
        // Process visits
        visit_list = object.getJSONArray("int_list");
        // Get filters
        String strURL = info.wsURL.concat("/report/8");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(strURL, (objectX, successX) -> {
            if (successX) {
                try {
                    processFilter(objectX);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processFilter(JSONObject object) throws JSONException {
        // This is the last link of the chain, so the dialog is closed before any outcome is
        // handled.
        activityIndicator.dismiss();
        // Process error
        String strError = General.getErrorFromObject(object);
        if (!strError.isEmpty()) {
            // Show message
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_filters), strError);
            return;
        }
        // Process filters
        dtLowDate.init(getContext(), info.dateFmtX, info.timeFmtX, 0);
        dtLowDate.setText(General.getStringFromObject(object, "mr_init_date_lo_txt"));
        dtHighDate.init(getContext(), info.dateFmtX, info.timeFmtX, 0);
        dtHighDate.setText(General.getStringFromObject(object, "mr_init_date_hi_txt"));
        txtSubject.setText(General.getStringFromObject(object, "mr_subject"));
        // Process forms
        JSONArray fields = new JSONArray();
        // Every choice list starts with a blank entry (value 0, last flag false) and an "all"
        // entry (-1), followed by the server's items with their own ids.
        fields.put(General.makeChoice("", 0, false));
        fields.put(General.makeChoice(getString(R.string.all_forms), -1, true));
        for (int i = 0; i < form_list.length(); i++) {
            JSONObject fObj = form_list.getJSONObject(i);
            fields.put(General.makeChoice(General.getStringFromObject(fObj, "form_name"), General.getIntFromObject(fObj, "form_id"), true));
        }
        int nForm = General.getIntFromObject(object, "mr_form");
        // The saved mr_form id is passed with the list as the dropdown's current value.
        ddForm.setFieldValue(fields, nForm);
        // Picking a choice only hides the keyboard; the chosen values are read back in back().
        ddForm.setEventListener((view, id, text) -> Common.hideKeyboard(requireActivity()));
        // Process sites
        fields = new JSONArray();
        fields.put(General.makeChoice("", 0, false));
        fields.put(General.makeChoice(getString(R.string.all_sites), -1, true));
        for (int i = 0; i < site_list.length(); i++) {
            JSONObject fObj = site_list.getJSONObject(i);
            fields.put(General.makeChoice(General.getStringFromObject(fObj, "site_name"), General.getIntFromObject(fObj, "site_id"), true));
        }
        int nSite = General.getIntFromObject(object, "mr_site");
        ddSite.setFieldValue(fields, nSite);
        ddSite.setEventListener((view, id, text) -> Common.hideKeyboard(requireActivity()));
        // Process visits
        fields = new JSONArray();
        fields.put(General.makeChoice("", 0, false));
        fields.put(General.makeChoice(getString(R.string.all_visits), -1, true));
        // Visits get two more fixed entries, -2 for unscheduled visits and -3 for log forms, ahead
        // of the server's intervals.
        fields.put(General.makeChoice(getString(R.string.unscheduled_visits), -2, true));
        fields.put(General.makeChoice(getString(R.string.log_forms), -3, true));
        for (int i = 0; i < visit_list.length(); i++) {
            JSONObject fObj = visit_list.getJSONObject(i);
            fields.put(General.makeChoice(General.getStringFromObject(fObj, "int_name"), General.getIntFromObject(fObj, "int_id"), true));
        }
        int nVisit = General.getIntFromObject(object, "mr_visit");
        ddVisit.setFieldValue(fields, nVisit);
        ddVisit.setEventListener((view, id, text) -> Common.hideKeyboard(requireActivity()));
        // Process status
        fields = General.makeFieldChoicesStringArr(new String[] {getString(R.string.all_records), getString(R.string.records_awaiting), getString(R.string.records_changed)});
        int nStatus = General.getIntFromObject(object, "mr_status");
        ddStatus.setFieldValue(fields, nStatus);
        ddStatus.setEventListener((view, id, text) -> Common.hideKeyboard(requireActivity()));
    }

    /**
     * Bound to the back/Done area, this saves instead of simply leaving. It gathers each control's
     * current value under the mr_ keys that processFilter read, except the dates, which go out as
     * mr_init_date_lo and mr_init_date_hi instead of the _txt keys received.
     */
    @OnClick(R.id.layoutBack)
    public void back() {
        activityIndicator.show();
        // Get filter object
        JSONObject filter = new JSONObject();
        try {
            filter.put("mr_init_date_lo", dtLowDate.getText());
            filter.put("mr_init_date_hi", dtHighDate.getText());
            filter.put("mr_status", ddStatus.getCurrentValue());
            filter.put("mr_form", ddForm.getCurrentValue());
            filter.put("mr_site", ddSite.getCurrentValue());
            filter.put("mr_visit", ddVisit.getCurrentValue());
            filter.put("mr_subject", txtSubject.getText().toString());
            // Send filter
            String strURL = info.wsURL.concat("/report/2");
            // The dialog closes whichever way the request ends, and only a successful reply
            // reaches processSave.
            new APIHelper(requireContext(), info).jsonObjectPostRequest(strURL, filter, (object, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    processSave(object);
                }
            });
        } catch (Exception ex) {
            activityIndicator.dismiss();
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * On an error message the fragment stays open with the edited values so the save can be
     * retried; only an error-free reply leaves the screen.
     */
    private void processSave(JSONObject object) {
        // Get error
        String strError = General.getErrorFromObject(object);
        if (!strError.isEmpty()) {
            // Show message
            Utilities.showWsError(requireContext(), getString(R.string.save_filter_failed), strError);
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Also sets the title and shows the Done label. Section labels use title_color, while the two
     * date labels use text_color.
     */
    private void setColors() {
        navTitle.setText(getString(R.string.filter_monitor_report));
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));
        lblRange.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblSite.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblSubject.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblForm.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblVisit.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblLowDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblHighDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    }
}
