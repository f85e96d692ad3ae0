/*
 * Shows a host-list filter form that is filled from a web service and written back when the user
 * leaves. On creation, if arguments are present, loadForm starts a chain of three GET requests:
 * saved filters (/host/4), then languages (/host/2), then plans (/host/3). Each step starts the
 * next only when its response carries no error, and the last step fills every dropdown, restores
 * the saved values and reveals the form. Leaving by the back layout or the back key posts the
 * current values to /host/1. The fragment is popped only when that reply has no error.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterHostFragment extends Fragment implements IOnBackPressed {

    @BindView(R.id.lblDone)
    TextView lblDone;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.scrollContent)
    ScrollView scrollContent;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;
    @BindView(R.id.lblSortBy)
    TextView lblSortBy;
    @BindView(R.id.lblSortOrder)
    TextView lblSortOrder;
    @BindView(R.id.lblHostName)
    TextView lblHostName;
    @BindView(R.id.lblStudies)
    TextView lblStudies;
    @BindView(R.id.lblTo)
    TextView lblTo;
    @BindView(R.id.lblLanguage)
    TextView lblLanguage;
    @BindView(R.id.lblPlan)
    TextView lblPlan;
    @BindView(R.id.lblStatus)
    TextView lblStatus;
    @BindView(R.id.txtHostName)
    EditText txtHostName;
    @BindView(R.id.txtLow)
    EditText txtLow;
    @BindView(R.id.txtHigh)
    EditText txtHigh;
    @BindView(R.id.ddSortBy)
    CustomDD ddSortBy;
    @BindView(R.id.ddSortOrder)
    CustomDD ddSortOrder;
    @BindView(R.id.ddLanguage)
    CustomDD ddLanguage;
    @BindView(R.id.ddOpPlan)
    CustomDD ddOpPlan;
    @BindView(R.id.ddPlan)
    CustomDD ddPlan;
    @BindView(R.id.ddStatus)
    CustomDD ddStatus;

    private final String TAG = "FilterHostFrag";
    /**
     * Connection settings from the arguments bundle; supplies the service base URL and background
     * colour and is handed to each APIHelper.
     */
    private Info info;
    /**
     * Response of the /host/4 request, kept until processGetPlan can apply it after the dropdowns
     * are filled.
     */
    private JSONObject filters;
    /**
     * Language entries from /host/2, stored because they become dropdown choices only in
     * processGetPlan, once the plans have arrived.
     */
    private JSONArray lang_list;
    /**
     * One progress dialog reused for both the load chain and the save request.
     */
    private AlertDialog activityIndicator;

    public FilterHostFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_host, container, false);
        ButterKnife.bind(this, view);
        Bundle bundle = this.getArguments();
        // Only with arguments are info, the dialog and the load chain set up; setColors runs
        // before loadForm so the form is hidden before any request starts.
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            setColors();
            loadForm();
        }
        return view;
    }

    /**
     * First link of the load chain; the dialog shown here stays up until processGetPlan or a
     * failed request dismisses it.
     */
    private void loadForm() {
        String url = info.wsURL.concat("/host/4");
        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        // status is false when the request itself fails; the dialog is then dismissed and the form
        // stays hidden, with no message shown here.
        apiHelper.jsonObjectGetRequest(url, (object, status) -> {
            if (status) {
                processFilters(object);
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Second link: an error message in the reply ends the chain with an error dialog; otherwise
     * the object is kept as the saved filters and the languages are requested.
     */
    private void processFilters(JSONObject object) {
        String errStr = General.getErrorFromObject(object);
        if (!errStr.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.get_filter_failed), errStr);
        } else {
            filters = object;
            String url = info.wsURL.concat("/host/2");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectGetRequest(url, (object1, status) -> {
                if (status) {
                    try {
                        processLang(object1);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                } else {
                    activityIndicator.dismiss();
                }
            });
        }
    }

    /**
     * Third link: stores lang_list and requests the plan list; getJSONArray throws if lang_list is
     * absent, and the caller logs that.
     */
    private void processLang(JSONObject object) throws JSONException {
        String errStr = General.getErrorFromObject(object);
        if (!errStr.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.get_languages_failed), errStr);
        } else {
            lang_list = object.getJSONArray("lang_list");
            String url = info.wsURL.concat("/host/3");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectGetRequest(url, (object1, status) -> {
                if (status) {
                    try {
                        processGetPlan(object1);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                } else {
                    activityIndicator.dismiss();
                }
            });
        }
    }

    /**
     * Last link: dismisses the dialog and shows the form before checking for an error, so an error
     * reply still leaves the form visible. Otherwise it builds every dropdown and then applies the
     * saved filters.
     */
    private void processGetPlan(JSONObject object) throws JSONException {
        activityIndicator.dismiss();
        scrollContent.setVisibility(View.VISIBLE);
        String errStr = General.getErrorFromObject(object);
        if (!errStr.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.get_roles_failed), errStr);
        } else {
            JSONArray results = object.getJSONArray("plan_list");
            JSONArray eleArray = new JSONArray();
            // An All Plans entry with value -1 leads the list, followed by one choice per plan,
            // e.g. plans with ids 3 and 7 give values -1, 3, 7.
            eleArray.put(General.makeChoice("All Plans", -1, true));
            for (int i = 0; i < results.length(); i++) {
                JSONObject tmp = results.getJSONObject(i);
                int plan_id = General.getIntFromObject(tmp, "plan_id");
                String plan_desc = General.getStringFromObject(tmp, "plan_desc");
                eleArray.put(General.makeChoice(plan_desc, plan_id, true));
            }
            ddPlan.setFieldValue(eleArray, -1);

            // Status, sort-by, sort-order and plan-operator choices are fixed in the app rather
            // than read from the server.
            String[] list = {getString(R.string.all_statuses), getString(R.string.active_hosts), getString(R.string.suspended_hosts)};
            JSONArray statusArray = General.makeFieldChoicesStringArr(list);
            ddStatus.setFieldValue(statusArray, -1);

            list = new String[]{getString(R.string.host_name), getString(R.string.no_of_studies_range), getString(R.string.plan)};
            JSONArray ddArr = General.makeFieldChoicesStringArr(list);
            ddSortBy.setFieldValue(ddArr, -1);

            list = new String[]{"Ascending", "Descending"};
            ddArr = General.makeFieldChoicesStringArr(list);
            ddSortOrder.setFieldValue(ddArr, -1);

            list = new String[]{"Equal", "Not Equal"};
            ddArr = General.makeFieldChoicesStringArr(list);
            ddOpPlan.setFieldValue(ddArr, -1);

            eleArray = new JSONArray();
            eleArray.put(General.makeChoice("All Languages", -1, true));
            // Languages take the same shape as plans: -1 for All Languages, then one choice per
            // lang_id.
            for (int i = 0; i < lang_list.length(); i++) {
                JSONObject tmp = lang_list.getJSONObject(i);
                int lang_id = General.getIntFromObject(tmp, "lang_id");
                String lang_desc = General.getStringFromObject(tmp, "lang_desc");
                eleArray.put(General.makeChoice(lang_desc, lang_id, true));
            }
            ddLanguage.setFieldValue(eleArray, -1);

            // Saved values are applied only after every choice list has been filled, each read
            // from the hmf_ key that saveFilter writes.
            if (filters != null) {
                int lang_id = General.getIntFromObject(filters, "hmf_lang_id");
                String host_name = General.getStringFromObject(filters, "hmf_host_name");
                int plan_id = General.getIntFromObject(filters, "hmf_plan_id");
                int sort_by = General.getIntFromObject(filters, "hmf_sort_by");
                int study_low = General.getIntFromObject(filters, "hmf_study_low");
                int study_high = General.getIntFromObject(filters, "hmf_study_high");
                int sort_order = General.getIntFromObject(filters, "hmf_sort_order");
                int host_status = General.getIntFromObject(filters, "hmf_host_status");
                int op_plan = General.getIntFromObject(filters, "hmf_op_plan");
                txtHostName.setText(host_name);
                // A stored study bound of -1 shows as an empty box, e.g. low -1 and high 20
                // display as blank and 20.
                txtHigh.setText(String.valueOf(study_high == -1 ? "" : study_high));
                txtLow.setText(String.valueOf(study_low == -1 ? "" : study_low));
                ddLanguage.setSelection(lang_id);
                ddSortOrder.setSelection(sort_order);
                ddPlan.setSelection(plan_id);
                ddSortBy.setSelection(sort_by);
                ddStatus.setSelection(host_status);
                ddOpPlan.setSelection(op_plan);
            }
        }
    }

    /**
     * Sets static text and colours and hides scrollContent, which processGetPlan makes visible
     * once the data is in; it reads info.bgColor, so info must already be set.
     */
    private void setColors() {
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));
        navTitle.setText(getString(R.string.filter_host_manager));
        scrollContent.setVisibility(View.GONE);
        scrollContent.setBackgroundColor(info.bgColor);
        lblLanguage.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblTo.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblPlan.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblSortBy.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblStudies.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblHostName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblSortOrder.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
    }

    /**
     * The back layout does not leave directly; saveFilter pops the fragment only after the save
     * succeeds.
     */
    @OnClick(R.id.layoutBack)
    public void back() {
        saveFilter();
    }

    /**
     * Returns true right after starting the save; actual navigation waits for processSave.
     */
    @Override
    public boolean onBackPressed() {
        saveFilter();
        return true;
    }

    /**
     * Collects the form under the same hmf_ keys that processGetPlan reads, then posts them to
     * /host/1. The study bounds go out as the typed text, so an empty box is sent as an empty
     * string rather than -1.
     */
    private void saveFilter() {
        JSONObject object = new JSONObject();
        try {
            object.put("hmf_host_name", txtHostName.getText().toString());
            object.put("hmf_study_high", txtHigh.getText().toString());
            object.put("hmf_study_low", txtLow.getText().toString());
            object.put("hmf_host_status", ddStatus.getCurrentValue());
            object.put("hmf_sort_order", ddSortOrder.getCurrentValue());
            object.put("hmf_sort_by", ddSortBy.getCurrentValue());
            object.put("hmf_lang_id", ddLanguage.getCurrentValue());
            object.put("hmf_plan_id", ddPlan.getCurrentValue());
            object.put("hmf_op_plan", ddOpPlan.getCurrentValue());

            activityIndicator.show();
            String url = info.wsURL.concat("/host/1");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            // The dialog is dismissed before status is checked, so it closes whether or not the
            // request succeeded; on failure the fragment stays open.
            apiHelper.jsonObjectPostRequest(url, object, (object1, status) -> {
                activityIndicator.dismiss();
                if (status) {
                    try {
                        processSave(object1);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Unlike the load steps, an error here is detected by an error key rather than
     * General.getErrorFromObject; without one the fragment is popped off the back stack.
     */
    private void processSave(JSONObject object) throws JSONException {
        if (object.has("error")) {
            Utilities.showWsError(requireContext(), "Save Host Filter Failed", object.getString("error"));
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Taps on the empty form background hide the soft keyboard.
     */
    @OnClick({R.id.scrollContent, R.id.ll_content})
    void hideKeyBoards() {
        Common.hideKeyboard(requireActivity());
    }
}
