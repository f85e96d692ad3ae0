/*
 * A screen that loads and saves the filter for one medical-coding record, identified by mc_id.
 * onCreateView reads the arguments and starts a chain of three GET requests: review levels, where
 * only the error is checked; sites, stored in site_list; and this record's current filter, which
 * fills every control. One progress dialog stays up from the first request until the chain fails
 * or the last reply arrives. Both Back and the layoutBack tap post the controls' values and pop
 * the fragment only when the save succeeds.
 */
package com.quadetec.datatrakdirect.fragments.reports.supportinglayouts;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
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
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.quadetec.datatrakdirect.helpers.General.getBooleanFromObject;
import static com.quadetec.datatrakdirect.helpers.General.getErrorFromObject;
import static com.quadetec.datatrakdirect.helpers.General.getIntFromObject;
import static com.quadetec.datatrakdirect.helpers.General.getStringFromObject;
import static com.quadetec.datatrakdirect.helpers.General.makeFieldChoices;
import static com.quadetec.datatrakdirect.helpers.General.makeFieldChoicesStringArr;
import static com.quadetec.datatrakdirect.helpers.General.numberWithBool;
import static com.quadetec.datatrakdirect.helpers.Utilities.showWsError;

public class FilterMCFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "FilterMC";
    private Info info;
    @BindView(R.id.scrollContent)
    ScrollView scrollContent;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblRange)
    TextView lblRange;
    @BindView(R.id.lblDone)
    TextView lblDone;
    @BindView(R.id.lblSite)
    TextView lblSite;
    @BindView(R.id.lblHighDate)
    TextView lblHighDate;
    @BindView(R.id.lblLowDate)
    TextView lblLowDate;
    @BindView(R.id.dtLowDate)
    CustomDate dtLowDate;
    @BindView(R.id.dtHighDate)
    CustomDate dtHighDate;
    @BindView(R.id.lblSubProfileID)
    TextView lblSubProfileID;
    @BindView(R.id.txtSubProfileID)
    EditText txtSubProfileID;
    @BindView(R.id.lblMedicalTerm)
    TextView lblMedicalTerm;
    @BindView(R.id.txtMedicalTerm)
    EditText txtMedicalTerm;
    @BindView(R.id.lblRecordStatus)
    TextView lblRecordStatus;
    @BindView(R.id.lblMatchStatus)
    TextView lblMatchStatus;
    @BindView(R.id.swUncodedOnly)
    CustomSwitch swUncodedOnly;
    @BindView(R.id.swChangedSinceReview)
    CustomSwitch swChangedSinceReview;
    @BindView(R.id.ddSite)
    CustomDD ddSite;
    @BindView(R.id.ddMatchStatus)
    CustomDD ddMatchStatus;
    @BindView(R.id.ddRecordStatus)
    CustomDD ddRecordStatus;
    /**
     * Created once per view in onCreateView and shared by the load chain and the save, which show
     * and dismiss it.
     */
    private AlertDialog activityIndicator;
    /**
     * Set by processSites and read by processFilters, so the site reply must arrive before the
     * filter reply is handled.
     */
    private JSONArray site_list;
    private int mc_id;
    /**
     * Each value is the awaiting text, a space, then the description from the arguments.
     * processFilters compares them with the awaiting text plus a trailing space to detect an empty
     * description.
     */
    private String mc_desc_1, mc_desc_2;
    /**
     * Without arguments nothing loads, and info and activityIndicator stay null. A later save then
     * ends in the catch in saveRecords.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_filter_mc, container, false);
        ButterKnife.bind(this, view);
        final Bundle args = getArguments();
        if (args != null) {
            info = args.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            mc_id = args.getInt("mc_id");
            mc_desc_1 = String.format("%s %s", getString(R.string.awaiting), args.getString("mc_desc_1"));
            mc_desc_2 = String.format("%s %s", getString(R.string.awaiting), args.getString("mc_desc_2"));
            loadForm();
        }
        return view;
    }

    private void setColors() {
        navTitle.setText(getString(R.string.filter_medical_coding));
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        final int label_color = info.textColor;
        lblRange.setTextColor(label_color);
        lblLowDate.setTextColor(label_color);
        lblHighDate.setTextColor(label_color);
        lblSite.setTextColor(label_color);
        lblSubProfileID.setTextColor(label_color);
        lblRecordStatus.setTextColor(label_color);
        lblMatchStatus.setTextColor(label_color);
        lblMedicalTerm.setTextColor(label_color);
    }

    /**
     * Shows the spinner and starts the request chain. Each step runs the next one only when its
     * reply succeeds.
     */
    private void loadForm() {
        setColors();
        //get review levels.
        final String url = info.wsURL.concat("/reviewlevel/1");
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (result, success) -> {
            // A failed request only dismisses the spinner. The form stays unfilled.
            if (success) {
                processFormRequest(result);
            } else {
                activityIndicator.dismiss();
            }
        });

    }

    /**
     * The review-level reply is checked only for an error message. Its contents are not otherwise
     * read.
     */
    private void processFormRequest(final JSONObject result) {
        final String errorMsg = getErrorFromObject(result);
        if (!errorMsg.isEmpty()) {
            activityIndicator.dismiss();
            showWsError(requireContext(), getString(R.string.error_getting_review_level), errorMsg);
        } else {
            final String siteURL = info.wsURL.concat("/site/2");
            new APIHelper(requireContext(), info).jsonObjectGetRequest(siteURL, (result1, success) -> {
                if (success) {
                    try {
                        processSites(result1);
                    } catch (JSONException e) {
                        activityIndicator.dismiss();
                        Log.e(TAG, e.toString());
                    }
                } else {
                    activityIndicator.dismiss();
                }
            });
        }
    }

    private void processSites(final JSONObject result) throws JSONException {
        final String errorMsg = getErrorFromObject(result);
        if (!errorMsg.isEmpty()) {
            activityIndicator.dismiss();
            showWsError(requireContext(), getString(R.string.error_getting_sites), errorMsg);
        } else {
            site_list = result.getJSONArray("site_list");
            // With mc_id 12, this requests wsURL plus "/medcode/2/12".
            final String filtersURL = String.format("%s/medcode/2/%s", info.wsURL, mc_id);
            new APIHelper(requireContext(), info).jsonObjectGetRequest(filtersURL, (result1, success) -> {
                // Dismissed before checking success, because this is the last reply in the chain.
                activityIndicator.dismiss();
                if (success) {
                    processFilters(result1);
                }
            });
        }
    }

    private void processFilters(final JSONObject result) {
        final String errorMsg = getErrorFromObject(result);
        if (!errorMsg.isEmpty()) {
            activityIndicator.dismiss();
            showWsError(requireContext(), getString(R.string.error_getting_filters), errorMsg);
        } else {
            // These values select entries in the dropdowns filled below.
            final int match_status = getIntFromObject(result, "match_status");
            final int record_sta = getIntFromObject(result, "mc_status");
            final int site_id = getIntFromObject(result, "site_id");
            txtSubProfileID.setText(getStringFromObject(result, "spi"));
            txtMedicalTerm.setText(getStringFromObject(result, "mc_term"));
            // The site dropdown is built from site_list, labelled by site_name with site_id as the
            // value. The filter's site_id picks the selected entry.
            final JSONArray site_choice = makeFieldChoices(site_list, "site_name", "site_id");
            ddSite.setFieldValue(site_choice, site_id);
            final JSONArray match_status_choice = makeFieldChoicesStringArr(new String[]{getString(R.string.all_match_statuses), getString(R.string.exact_matches_only), getString(R.string.partial_matches_only), getString(R.string.manual_coded_records)});
            ddMatchStatus.setFieldValue(match_status_choice, match_status);
            List<String> stringList = new ArrayList<>();
            stringList.add(getString(R.string.all_records));
            stringList.add(getString(R.string.awaiting_coding));
            // Each description is added only if it was not empty, except that mc_desc_1 is kept
            // whenever mc_desc_2 is added, so mc_desc_2 always stays at position 3.
            if(!mc_desc_1.equals(String.format("%s ", getString(R.string.awaiting))) || !mc_desc_2.equals(String.format("%s ", getString(R.string.awaiting)))){
                stringList.add(mc_desc_1);
            }
            if(!mc_desc_2.equals(String.format("%s ", getString(R.string.awaiting)))){
                stringList.add(mc_desc_2);
            }
            // The record-status list holds two to four entries. Both descriptions empty gives 2,
            // only mc_desc_1 set gives 3, and mc_desc_2 set gives 4.
            final JSONArray record_status_choice = makeFieldChoicesStringArr(stringList.toArray(new String[0]));
            ddRecordStatus.setFieldValue(record_status_choice, record_sta);
            // Each date control is set up with info's date and time formats before its stored
            // bound is written into it.
            dtLowDate.init(getContext(), info.dateFmtX, info.timeFmtX, 0);
            dtLowDate.setText(getStringFromObject(result, "lo_date"));
            dtHighDate.init(getContext(), info.dateFmtX, info.timeFmtX, 0);
            dtHighDate.setText(getStringFromObject(result, "hi_date"));
            // Saved as numbers through numberWithBool and read back here as booleans.
            final boolean uncode = getBooleanFromObject(result, "uncode");
            swUncodedOnly.setChecked(uncode);
            final boolean changed = getBooleanFromObject(result, "changed");
            swChangedSinceReview.setChecked(changed);
        }
    }

    /**
     * Always consumes Back. The fragment is popped only by processSave, so a failed save keeps the
     * user on this screen.
     */
    @Override
    public boolean onBackPressed() {
        saveRecords();
        return true;
    }
    @OnClick(R.id.layoutBack)
    public void saveTapped(){
        saveRecords();
    }
    /**
     * Sends the same keys that processFilters reads, plus mc_id in the body, because the save URL
     * carries no id.
     */
    private void saveRecords() {
        try{
            final JSONObject header = new JSONObject();
            header.put("lo_date", dtLowDate.getText());
            header.put("hi_date", dtHighDate.getText());
            header.put("spi", txtSubProfileID.getText().toString());
            header.put("mc_term", txtMedicalTerm.getText().toString());
            header.put("site_id", ddSite.getCurrentValue());
            header.put("match_status", ddMatchStatus.getCurrentValue());
            header.put("mc_status", ddRecordStatus.getCurrentValue());
            header.put("uncode", numberWithBool(swUncodedOnly.isChecked()));
            header.put("changed", numberWithBool(swChangedSinceReview.isChecked()));
            header.put("mc_id", mc_id);
            // The spinner is shown only after the body is built. A failure while building it is
            // logged, and no request is sent.
            activityIndicator.show();
            final String url = info.wsURL.concat("/medcode/2");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, header, (result, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    processSave(result);
                }
            });
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * On an error the message is shown and the screen stays. Otherwise the fragment is popped.
     */
    private void processSave(final JSONObject result) {
        final String errorMsg = getErrorFromObject(result);
        if (!errorMsg.isEmpty()) {
            showWsError(requireContext(), getString(R.string.save_filter_failed), errorMsg);
        } else {
            getParentFragmentManager().popBackStack();
        }
    }
}
