/*
 * Shows one subject's scheduled visits: loads them, lets the user pick a visit interval and set
 * its date, and lists that interval's forms followed by its activities. Loading is a chain of
 * three GET requests: /subject/2 gives the current interval id, /subject/3/{subID} gives subject
 * details and access rights, and /subject/4/{subID} gives the interval list, which
 * processIntervals renders. Picking another interval posts to /subject/1, and saving the interval
 * date posts to /subject/9; both then run loadSystem again. The fields intForms, intActs and
 * currIntDict are rebuilt on each load and read later by the adapter, the swipe handler and the
 * row click handlers. setSubDict has to run before the view is created, because every subject URL
 * uses subID.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CRecyclerView;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.DLabel;
import com.quadetec.datatrakdirect.fragments.DeleteEventFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits.SVViewFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.listeners.OnHelpPressed;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the help listener, turning the container's help mode on or off through helpPressed.
 */
public class SchVisitFragment extends Fragment implements OnHelpPressed {

    private static final String TAG = "SchVisit";

    @BindView(R.id.btnInfo)
    ImageButton btnInfo;
    @BindView(R.id.btnBack)
     ImageButton btnBack;
    @BindView(R.id.rlContainer)
    CRelativeLayout rlContainer;
    @BindView(R.id.navTitle)
    TextView navTitle;

    @BindView(R.id.lblSite)
    DLabel lblSiteName;
    @BindView(R.id.lblSubject)
    DLabel lblSubject;
    @BindView(R.id.lblCohort)
    DLabel lblCohort;
    @BindView(R.id.lblVersion)
    DLabel lblVersion;
    @BindView(R.id.spiVisit)
    CSpinner spiVisit;
    @BindView(R.id.lblVisitWindow)
    DLabel lblVisitWindow;
    @BindView(R.id.rl_intervalDate)
    RelativeLayout layoutIntervalDate;
    @BindView(R.id.labIntervalDate)
    TextView labIntervalDate;
    @BindView(R.id.dtVisitDate)
    CustomDate dtVisitDate;
    @BindView(R.id.lblSaveInterval)
    TextView lblSaveInterval;
    @BindView(R.id.recySchVisits)
    CRecyclerView tableSchVisits;

    @BindView(R.id.lblUnschVisits)
    TextView lblUnschVisits;
    @BindView(R.id.lblLogForms)
    TextView lblLogForms;
    @BindView(R.id.lblGridView)
    TextView lblGridView;
    @BindView(R.id.lblLongitudinalRecords)
    TextView lblLongitudinalRecords;

    /**
     * Read from the "Info" argument in onCreateView; supplies the service base URL, date formats,
     * colours and study rights used throughout.
     */
    private Info info;
    /**
     * subInfo is the whole /subject/3 response, subAccessRights is its "subject_access_rights"
     * object, and currIntDict is the interval object that is displayed.
     */
    private JSONObject subInfo, currIntDict,subAccessRights;

    /**
     * subID is set only by setSubDict and stays 0 until then; currIntID starts as the server's
     * current interval and may fall back to the first listed interval.
     */
    private int subID, currIntID;
    /**
     * Adapter rows come from these two arrays: forms first, then activities. Both are replaced on
     * every load.
     */
    private JSONArray intForms, intActs;
    private AlertDialog activityIndicator;
    /**
     * bFirst limits the withdrawal warning to the first completed load; useIDE and bUseTime are
     * copied from the interval data for later use in saveTapped and the activity rows.
     */
    private boolean useIDE, bUseTime,bFirst = true;
    private String siteName, subject, version;
    private ScheduledVisitsAdapter adapterRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schvisit,container,false);
        ButterKnife.bind(this, view);
        // Loading runs only when arguments exist, because setColors and loadSystem both
        // dereference info.
        if(getArguments() != null){
            info = getArguments().getParcelable("Info");
            setColors();
            activityIndicator = Utilities.progressDialog(getContext());
            loadSystem();
        }
        return view;
    }
    public void setSubDict(JSONObject subDictionary){
        // Only "sub_id" is kept; the rest of the subject data comes from /subject/3 during
        // loading.
        subID =  General.getIntFromObject(subDictionary, "sub_id");
    }
    public Info getInfo(){
        return info;
    }
    // Custom methods
    private void setColors(){
        btnInfo.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.sch_visits));

        // The content stays hidden until processIntervals has filled it in. Each reload hides it
        // again through this method.
        rlContainer.setVisibility(View.GONE);
        rlContainer.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        General.makeWhiteButton(lblSaveInterval);
        // Three of the buttons use the segment colour from info; the other two are styled white.
        General.makeBuilderButton(lblUnschVisits, info.segColor);
        General.makeBuilderButton(lblLogForms, info.segColor);
        General.makeWhiteButton(lblGridView);
        General.makeBuilderButton(lblLongitudinalRecords, info.segColor);
    }
    // Webservice calls
    public void loadSystem(){

        setColors();
        activityIndicator.show();

        String urlString = info.wsURL.concat("/subject/2");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(urlString, (result, success) -> {
            if (success) {
                try {
                    processCurrentInt(result);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                // On a transport failure the indicator is closed and the chain stops at this step.
                activityIndicator.dismiss();
            }
        });
    }
    private void processCurrentInt(JSONObject result) throws Exception {

        // The server can answer successfully yet carry an error message; a non-empty message stops
        // the chain and is shown to the user.
        String errMsg = General.getErrorFromObject(result);
        if (!errMsg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_geting_visit_intervals), errMsg);
            return;
        }

        // Stored so that processIntervals can select the matching interval and set the spinner to
        // it.
        currIntID = result.getInt("curr_int_id");
        String urlString = String.format("%s/subject/3/%s", info.wsURL, subID);
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(urlString, (result1, success) -> {
            if (success) {
                try {
                    processSubAudit(result1);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }
    private void processSubAudit(JSONObject result) throws Exception {

        String errMsg = General.getErrorFromObject(result);
        if (!errMsg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_geting_visit_intervals), errMsg);
            return;
        }

        // Kept whole because the adapter, checkWD and the navigation buttons read several more
        // keys from it later.
        subInfo = result;
        subAccessRights = General.getJsonObjectFormObject(subInfo, "subject_access_rights");
        siteName = result.getString("site_name");
        subject = result.getString("sub_profile_id");
        version = result.getString("sub_ver_txt");

        String urlString = String.format("%s/subject/4/%s", info.wsURL, subID);
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        // This last step does not check the success flag. processIntervals closes the indicator
        // itself and then checks the response's error text.
        apiHelper.jsonObjectGetRequest(urlString, (result1, success) -> {
            try {
                processIntervals(result1);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        });
    }

    private void processIntervals(JSONObject result) throws JSONException {

        // Closed first, so both the error return and the normal path leave no progress dialog on
        // screen.
        activityIndicator.dismiss();

        String errMsg = General.getErrorFromObject(result);
        if (!errMsg.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_geting_visit_intervals), errMsg);
            return;
        }

        lblSiteName.setText(siteName);
        lblSubject.setText(subject);

        lblCohort.setText(General.getStringFromObject(subInfo, "coh_desc"));
        lblVersion.setText(String.format("%s - %s", getString(R.string.version), version));

        rlContainer.setVisibility(View.VISIBLE);

        // Each interval entry is expected to carry int_id, int_name, form_list and act_list,
        // because those are read with throwing getters below.
        JSONArray intList = General.getJsonArrayFormObject(result, "int_list");

        useIDE = General.getBooleanFromObject(result, "use_ide");

        // Fallback example: if currIntID is 12 but the listed int_ids are 5 and 7, or if currIntID
        // is 0 or below, the first entry is used and currIntID becomes 5. With an empty list
        // nothing changes.
        JSONObject intDict = General.findDictKeyNumber(intList, "int_id", currIntID);
        if (intList.length() > 0 && (intDict == null || currIntID <= 0)) {
            currIntDict = intList.getJSONObject(0);
            currIntID = General.getIntFromObject(currIntDict, "int_id");
        }

        JSONArray intArray = new JSONArray();

        // Converts every interval into a spinner choice that pairs its name with its id, so the
        // spinner reports interval ids.
        for (int x = 0; x < intList.length(); x++) {

            JSONObject int_object = intList.getJSONObject(x);
            int int_id = int_object.getInt("int_id");
            String int_name = int_object.getString("int_name");
            JSONObject dict = General.makeChoice(int_name, int_id, true);
            intArray.put(dict);

        }

        spiVisit.setFieldValue(intArray, currIntID);
        // A user selection passes the chosen interval id to ddVisitChanged, which saves it on the
        // server and reloads.
        spiVisit.setEventListener((view, value, text) -> ddVisitChanged(value));

        // Reset to empty arrays, so the list shows no rows when no interval matches currIntID.
        intForms = new JSONArray();
        intActs = new JSONArray();

        for (int x = 0; x < intList.length(); x++) {

            JSONObject intervalObject = intList.getJSONObject(x);

            // The first match wins; its forms, activities and dictionary drive the rest of this
            // method and the adapter.
            if (intervalObject.getInt("int_id") == currIntID) {

                intForms = intervalObject.getJSONArray("form_list");
                intActs = intervalObject.getJSONArray("act_list");
                currIntDict = intervalObject;
                break;
            }
        }

        // The interval date editor appears only when the response's use_ide flag is set.
        layoutIntervalDate.setVisibility(useIDE ? View.VISIBLE : View.GONE);

        bUseTime =  General.getBooleanFromObject(currIntDict, "int_use_time");
        // The last argument selects date-and-time entry (1) when the interval uses time, otherwise
        // date only (0).
        dtVisitDate.init(getContext(),info.dateFmtX,info.timeFmtX,bUseTime ? 1 : 0);

        dtVisitDate.setText(General.getStringFromObject(currIntDict, "int_date"));

        String hi_date = General.getStringFromObject(currIntDict, "int_hi_date");
        String lo_date = General.getStringFromObject(currIntDict, "int_lo_date");
        // Shows the visit window as "low - high", with the low date first.
        lblVisitWindow.setText(String.format("%s - %s", lo_date, hi_date));

        // A new adapter on every load, so it always reads the freshly replaced intForms and
        // intActs.
        adapterRecycler = new ScheduledVisitsAdapter();
        tableSchVisits.setAdpater(adapterRecycler, 0);

        // Swipe-to-delete is enabled only when study right 7/30 is granted. The swiped row index
        // follows the adapter's order, forms first.
        if (info.rightGranted(7, 30, info.study_rights_list)) { // delete scheduled event
            tableSchVisits.setListeners(row -> {
                try {
                    // activity rows cannot be deleted, just restore the swiped row
                    if (row >= intForms.length()) {
                        adapterRecycler.notifyDataSetChanged();
                        return;
                    }
                    deleteScheduledVisit(intForms.getJSONObject(row));
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }, null);
        }

        boolean grant110 = info.rightGranted(7, 110, info.study_rights_list);
        // The longitudinal records button is visible only when right 7/110 is not granted.
        lblLongitudinalRecords.setVisibility(grant110 ? View.GONE : View.VISIBLE);

        if(bFirst){
            checkWD();
        }
        // Cleared after the first render, so later reloads from interval changes or date saves do
        // not repeat the withdrawal note.
        bFirst = false;
    }

    private void checkWD(){
        // Only a subject flagged "sub_wd" gets the note. The message puts wd_date between the two
        // warning texts and adds a blank line before the second.
        if(General.getBooleanFromObject(subInfo,"sub_wd")){
            String sWDDate = General.getStringFromObject(subInfo,"wd_date");
            String mssg = String.format("%s %s.%n%n%s",getString(R.string.wd_warning_1),sWDDate,getString(R.string.wd_warning_2));
            Common.showHelpView(rlContainer,"Note!",mssg);
        }
    }

    /**
     * Positions 0 to intForms.length()-1 are forms and the rest are activities. Example: 3 forms
     * and 2 activities give 5 rows, and position 4 shows activity index 1.
     */
    private class ScheduledVisitsAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {
            try {
                holder.lblDisclosure.setVisibility(View.VISIBLE);
                if(position >= intForms.length() ){
                    // The position is converted into an index within intActs before the activity
                    // row is built.
                    getActivityRow(holder, position - intForms.length());
                }else {
                    JSONObject dictionary = intForms.getJSONObject(position);
                    String sVisitDate = General.getStringFromObject(dictionary, "trans_date_txt");
                    // A form with no transaction date shows "mi_date_txt" in the pink-red colour;
                    // a form that has a date shows it in the title colour.
                    if(sVisitDate.trim().isEmpty()){
                        String s = General.getStringFromObject(dictionary,"mi_date_txt");
                        holder.lblDisclosure.setText(s);
                        holder.lblDisclosure.setTextColor(Color.parseColor("#f56e80"));
                    }else {
                        holder.lblDisclosure.setText(sVisitDate);
                        holder.lblDisclosure.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                    }
                    String  title = dictionary.getString("form_name");

                    holder.lblTitle.setText(title);
                    holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                    holder.lblTitle.setTextSize(15);
                    holder.lblDisclosure.setTextSize(11);
                    if(getContext() != null) {
                        Drawable drawable = CommonFunctions.getSatusIcon(getContext(), dictionary, "form_status");
                        holder.btnStatus.setBackground(drawable);
                    }

                    // The row's view id holds the position, so the click listener below can read
                    // the form index back from v.getId().
                    holder.row.setId(position);

                    holder.row.setOnClickListener((View v) -> {

                        int row = v.getId();
                        try {
                            if(row >= intForms.length()){
                                Utilities.showAlert(getContext(), "Not Available","Only available with iOS devices");
                                return;
                            }
                            JSONObject element = intForms.getJSONObject(row);
                            int subVerID = General.getIntFromObject(subInfo, "sub_ver_id");
                            int tablet_site_id = General.getIntFromObject(subInfo, "site_id");
                            int tablet_sub_id = General.getIntFromObject(subInfo, "sub_id");
                            int tablet_trans_id = General.getIntFromObject(element, "trans_id");
                            int tablet_form_id = General.getIntFromObject(element, "form_id");
                            int tablet_int_id = General.getIntFromObject(element, "int_id");

                            // Access right "22" is needed only to open an existing record
                            // (trans_id > 0). A form without a transaction opens without it.
                            boolean b22 =  General.getBooleanFromObject(subAccessRights,"22");
                            if (!b22 && tablet_trans_id > 0 ) {
                                Utilities.showAlert(getContext(), getString(R.string.no_view_subject_event_rights),getString(R.string.no_view_subject_event_access));
                                return;
                            }
                            // Arguments read by FormRenderFragment. fkID and veeID are always -1
                            // here, and formType and level are always 3.
                            Bundle bundle = new Bundle();
                            bundle.putInt("intID",tablet_int_id);
                            bundle.putInt("siteID",tablet_site_id);
                            bundle.putInt("formID",tablet_form_id);
                            bundle.putInt("fkID",-1);
                            bundle.putInt("transID",tablet_trans_id);
                            bundle.putInt("veeID",-1);
                            bundle.putInt("verID",subVerID);
                            bundle.putInt("formType",3);
                            bundle.putInt("subID",tablet_sub_id);
                            bundle.putInt("level",3);
                            bundle.putParcelable("Info",info);

                            FormRenderFragment formRenderFragment = new FormRenderFragment();
                            formRenderFragment.setArguments(bundle);
                            ((HomeActivity) requireActivity()).goToFragment(formRenderFragment);

                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }

                    });
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Total rows are forms plus activities. When both are empty the ternary and the sum
            // both give 0.
            return ( intForms.length() == 0 && intActs.length() == 0) ? 0 : intForms.length() + intActs.length();
        }

        /**
         * position is already an index within intActs, not the adapter position.
         */
        private void getActivityRow(SubjectsViewHolder holder, int position) {
            try {
                JSONObject dictionary = intActs.getJSONObject(position);
                String title = General.getStringFromObject(dictionary, "act_desc");
                holder.lblTitle.setText(title);
                int activityID = General.getIntFromObject(dictionary, "act_id");
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.activity);

                // Without "act_results" the default activity icon is kept and the disclosure text
                // is not set in this method.
                JSONObject resDictionary = null;
                if(dictionary.has("act_results")) {
                    resDictionary = General.getJsonObjectFormObject(dictionary, "act_results");
                }
                if (resDictionary != null) {

                    // activity 6 only counts as done with a valid average heart rate
                    boolean bDrawOff = true;
                    if (activityID == 6 && resDictionary.has("avg_hr")) {
                        String sAvgHr = General.getStringFromObject(resDictionary, "avg_hr");
                        // Both "-1.0" and "-1" are treated as no reading. Example: "72" marks the
                        // activity done, while "-1.0" or a blank value does not.
                        if(sAvgHr.equals("-1.0")){
                            sAvgHr = "-1";
                        }
                        if(!sAvgHr.equals("-1") && !sAvgHr.trim().isEmpty()){
                            bDrawOff = false;
                        }
                    }

                    // && binds tighter than ||, so each activity id is paired with its own key: 3
                    // needs fe_max_flex, 4 needs st_steps, and 6 needs the valid heart rate
                    // checked above.
                    if (activityID == 3 && resDictionary.has("fe_max_flex") || activityID == 4 && resDictionary.has("st_steps")
                            || activityID == 6 && !bDrawOff) {

                        drawable = ContextCompat.getDrawable(requireContext(), R.drawable.activitycomplete);

                        String actDateTxt = General.getStringFromObject(resDictionary, "act_date_txt");

                        // Only the text before the first space is shown; for example "d t" becomes
                        // "d".
                        if (actDateTxt.contains(" ")) {
                            actDateTxt = actDateTxt.substring(0, actDateTxt.indexOf(" "));
                        }
                        holder.lblDisclosure.setText(actDateTxt);
                        holder.lblDisclosure.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

                    } else {

                        // A pending activity shows the entered interval date when IDE is on and a
                        // date was entered; otherwise it shows the window's low date.
                        if (useIDE && !dtVisitDate.getText().trim().isEmpty()) {
                            holder.lblDisclosure.setText(dtVisitDate.getText().trim());
                        } else {
                            String s = General.getStringFromObject(currIntDict, "int_lo_date");

                            holder.lblDisclosure.setText(s);
                        }
                        holder.lblDisclosure.setTextColor(Color.parseColor("#f56e80"));
                    }

                }
                if (drawable != null) {
                    holder.btnStatus.setBackground(drawable);
                }
                // Unlike form rows, the id here is the index within intActs, which is what
                // navigateToTest expects.
                holder.row.setId(position);
                holder.row.setOnClickListener((View v) -> navigateToTest(v.getId()));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        
    }



    /**
     * The confirmation's cancel action refreshes the adapter, which redraws the swiped row back
     * into place.
     */
    private void deleteScheduledVisit(JSONObject dictionary){

        Utilities.customAlert(getContext(), getString(R.string.confirm_delete_visit), getString(R.string.remove_visit_from_subject),
                getString(R.string.ok), getString(R.string.cancel), () -> {

                        String form = General.getStringFromObject(dictionary, "form_name");
                        int transID = General.getIntFromObject(dictionary, "trans_id");
                        String trans_date_txt = General.getStringFromObject(dictionary, "trans_date_txt");
                        String int_name = General.getStringFromObject(dictionary, "int_name");
                        String desc = getString(R.string.delete_scheduled_visit);

                        // A trans_id of -1 means the form has no saved record, so there is nothing
                        // to delete and only an alert is shown.
                        if(transID == -1){
                            Utilities.showAlert(getContext(), getString(R.string.record_not_exist),
                                    getString(R.string.no_swipe_delete_record));

                            return;
                        }

                        // Arguments that describe the event to DeleteEventFragment: site, subject,
                        // form, visit name and date, and the transaction id to delete.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Info",info);
                        bundle.putString("site",siteName);
                        bundle.putString("sub",subject);
                        bundle.putString("form",form);
                        bundle.putString("visit",int_name);
                        bundle.putString("visit_date",trans_date_txt);
                        bundle.putString("desc",desc);
                        bundle.putInt("trans_id",transID);
                        bundle.putString("title",getString(R.string.delete_scheduled_visit));


                        DeleteEventFragment deleteEventFragment = new DeleteEventFragment();
                        // Inside the lambda, this still refers to the fragment, so the fragment
                        // itself is registered as the delete screen's target.
                        deleteEventFragment.setTargetFragment(this,-1);
                        deleteEventFragment.setArguments(bundle);
                        ((HomeActivity) requireActivity()).goToFragment(deleteEventFragment);
                }, () -> adapterRecycler.notifyDataSetChanged());
    }
    /**
     * row is an index into intActs. The flexion/extension activity (3) opens ExtFlexFragment with
     * its results, or with the test panel when it has none yet.
     */
    private void navigateToTest(int row) {
        try {
            // row must be a valid intActs index; getJSONObject throws otherwise, and the exception
            // is logged.
            JSONObject dictionary = intActs.getJSONObject(row);
            if (General.getIntFromObject(dictionary, "act_id") != 3) {
                Utilities.showAlert(getContext(), "Not Available","Only available with iOS devices");
                return;
            }
            JSONObject results = General.getJsonObjectFormObject(dictionary, "act_results");
            Bundle bundle = new Bundle();
            bundle.putParcelable("Info", info);
            bundle.putInt("intId", currIntID);
            bundle.putInt("subId", subID);
            bundle.putInt("stId", info.userCurrentStudyID);
            // "Result" opens the saved flexion results when fe_max_flex is present; otherwise
            // "Test" starts a new test. dicResult falls back to "{}" when there are no results.
            bundle.putString("Type", results != null && results.has("fe_max_flex") ? "Result" : "Test");
            bundle.putString("dicResult", results != null ? results.toString() : "{}");
            ExtFlexFragment extFlexFragment = new ExtFlexFragment();
            extFlexFragment.setArguments(bundle);
            ((HomeActivity) requireActivity()).goToFragment(extFlexFragment);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    // Actions
    @OnClick(R.id.btnInfo)
    void showKeyView(){
        // Opens the key view for the current study info.
        Common.showKeyView(getParentFragmentManager(),info);
    }

    @OnClick(R.id.btnBack)
    public void backToSubjectsTab(){
        // Goes back by popping this fragment off the parent's back stack.
        getParentFragmentManager().popBackStack();
    }

    @OnClick({R.id.lblLogForms, R.id.lblUnschVisits, R.id.lblLongitudinalRecords})
    void moveToUnscheduledVisits(View v){
        // lblLogForms and any id not matched here fall to the default branch and open
        // LogFormFragment. Every target gets info plus the full subject data through setInfo.
        switch(v.getId()){
            case R.id.lblLongitudinalRecords: {
                LogitudinalSubjectsFragment longitudinalSubjectsFragment = new LogitudinalSubjectsFragment();
                longitudinalSubjectsFragment.setInfo(info, subInfo);
                ((HomeActivity) requireActivity()).goToFragment(longitudinalSubjectsFragment);
                break;
            }
            case R.id.lblUnschVisits: {
                UncheduledVisitsFragment uncheduledVisitsFragment = new UncheduledVisitsFragment();
                uncheduledVisitsFragment.setInfo(info,subInfo);
                ((HomeActivity) requireActivity()).goToFragment(uncheduledVisitsFragment);
                break;
            }
            case R.id.lblLogForms:
            default: {
                LogFormFragment logFormFragment = new LogFormFragment();
                logFormFragment.setInfo(info,subInfo);
                ((HomeActivity) requireActivity()).goToFragment(logFormFragment);
            }
        }
    }
    @OnClick(R.id.lblGridView)
    void gridTapped(){

        Bundle bundle = new Bundle();
        bundle.putParcelable("Info",info);
        // The grid view opens with this subject preselected through "defaultSubject".
        bundle.putInt("defaultSubject",subID);

        SVViewFragment fragment = new SVViewFragment();
        fragment.setArguments(bundle);
        // Registers this fragment as the target with request code 1.
        fragment.setTargetFragment(this,1);

        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }
    @OnClick(R.id.lblSaveInterval)
    public void saveTapped(){

        // The button stays disabled until the response arrives, which blocks duplicate save
        // requests.
        lblSaveInterval.setEnabled(false);
        activityIndicator.show();

        try {

            JSONObject params = new JSONObject();
            params.put("int_id",currIntID);
            params.put("sub_id",subID);
            // The date is sent as the editor's text, and the time flag is converted to the numeric
            // form the service receives.
            params.put("int_date",dtVisitDate.getText());
            params.put("int_use_time",General.numberWithBool(bUseTime));

            String url = info.wsURL.concat("/subject/9");

            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, params, ((result, success) -> {
                lblSaveInterval.setEnabled(true);
                activityIndicator.dismiss();
                // Button and indicator are reset first. This check then stops the rest of the
                // handling once the fragment is detached, since processNewEventRecord needs a
                // context.
                if (!isAdded()) return;
                if (success) {
                    processNewEventRecord(result);
                }
            }));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Saves the chosen interval as the current one on the server, then reloads through loadSystem,
     * which starts again by reading the current interval id.
     */
    private void ddVisitChanged(int intID){

        // A new dialog replaces the stored indicator, so loadSystem later shows and dismisses this
        // same instance.
        activityIndicator = Utilities.progressDialog(getContext());
        activityIndicator.show();
        try {

            JSONObject params = new JSONObject();
            // The spinner's value, the interval id, is sent as curr_int_id.
            params.put("curr_int_id",intID);

            String url = info.wsURL.concat("/subject/1");

            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, params, ((result, success) -> {
                // The dialog is cancelled whatever the result; a failed request leaves the screen
                // as it was, without reloading.
                activityIndicator.cancel();
                if (!isAdded()) return;
                if (success) {
                    loadSystem();
                }
            }));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    // Webservice data processing
    private void processNewEventRecord(JSONObject result) {
        // A service error is shown under the add-interval-date title; otherwise the whole screen
        // is reloaded to show the saved date.
        String errMsg = General.getErrorFromObject(result);
        if (!errMsg.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_adding_interval_date), errMsg);
            return;
        }
       loadSystem();
    }
    @Override
    public void helpPressed(boolean show) {
        // Passes the show flag, together with info and the fixed value 8, to the container's help
        // mode.
        rlContainer.enableHelpMode(info,show,8);
    }
}
