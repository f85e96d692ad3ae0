/*
 * Shows and saves a study's site documentation settings: the site list, one chosen rule, and a
 * form with a check field and a date field. onCreateView binds the views and calls configure,
 * which reads Info from the arguments, hooks up the rule switches and starts loadForm. The GET
 * response goes to processWSCall, which fills the shared JSON arrays, IDs and rule flags, builds
 * the form dropdown and then the dependent check and date dropdowns, and attaches the site table.
 * A rule tap posts the rule at once through ruleTapped and displayCBs. The Save button posts the
 * three dropdown values only after checking that each one is chosen.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.sitedocs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteDocFragment extends Fragment {
    private static final String TAG = "SiteDocFragment";
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.swRule1)
    SvCheckBox swRule1;
    @BindView(R.id.swRule2)
    SvCheckBox swRule2;
    @BindView(R.id.swRule3)
    SvCheckBox swRule3;
    @BindView(R.id.ddForm)
    CustomDD ddForm;
    @BindView(R.id.ddCB)
    CustomDD ddCB;
    @BindView(R.id.ddDate)
    CustomDD ddDate;
    @BindView(R.id.tableView)
    RecyclerView tableView;
    @BindView(R.id.llEnrollment)
    LinearLayout llEnrollment;

    /**
     * Read from the "Info" argument in configure and used for the service URL, the button colour
     * and the rights check; configure dereferences it, so the arguments must carry it.
     */
    private Info info;

    /**
     * siteList feeds the table; each ateFormList entry carries form_id, form_name and fld_array;
     * ateFldList holds the fld_array of the form now chosen and is rebuilt by buildOtherDDs.
     */
    private JSONArray siteList;
    private JSONArray ateFormList;
    private JSONArray ateFldList;
    private int ateFormID;
    private int ateCBFldID;
    private int ateDateFldID;
    private int ateRule;
    /**
     * Progress dialog shown while the form loads and while the dropdown choices are saved.
     */
    private AlertDialog activityIndicator;

    /**
     * At most one flag is true; they mirror the three rule switches, and bRule1 also adds
     * enrollment progress to the table titles.
     */
    private boolean bRule1;
    private boolean bRule2;
    private boolean bRule3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site_doc, container, false);
        ButterKnife.bind(this, view);

        configure();

        return view;
    }

    private void configure() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.sitedocs));

        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
        }

        // If no arguments were given, info is still null and this line throws a
        // NullPointerException.
        General.makeBuilderButton(lblSave, info.segColor);
        activityIndicator = Utilities.progressDialog(requireContext());

        // The enrollment section is shown only when info.rightGranted returns true for these
        // arguments.
        boolean bEnroll = info.rightGranted(26, 10, info.study_rights_list);
        llEnrollment.setVisibility(bEnroll ? View.VISIBLE: View.GONE);
        // A tap on a rule makes it the only one chosen (a second tap clears it) and saves it.
        swRule1.setCallBack(box -> ruleTapped(1, box.isChecked()));
        swRule2.setCallBack(box -> ruleTapped(2, box.isChecked()));
        swRule3.setCallBack(box -> ruleTapped(3, box.isChecked()));

        // Runs after the rule callbacks are set, so the switch states set by the loaded data use
        // the listeners already in place.
        loadForm();
    }

    private void loadForm () {
        // The dialog is dismissed in the callback before the isAdded check, so it closes even if
        // the fragment has been detached.
        activityIndicator.show();
        // GET to the service base URL plus "/site/9".
        String URL = info.wsURL.concat("/site/9");
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(URL, (object, success) -> {
            activityIndicator.dismiss();
            // The response can arrive after the fragment is removed; without this check,
            // requireContext would throw.
            if (!isAdded()) return;
            // On a failed request nothing is shown here.
            if (success) {
                try {
                    processWSCall(object);
                } catch (JSONException e) {
                    Log.e(TAG,e.toString());
                }
            }
        });
    }

    /**
     * When the response carries no error, stores the lists, IDs and rule, then builds the
     * switches, dropdowns and table; otherwise it shows the service error.
     */
    private void processWSCall (JSONObject object) throws JSONException {
        String error = General.getErrorFromObject(object);
        if (error.isEmpty()) {
            siteList = General.getJsonArrayFormObject(object, "site_list");
            ateFormList = General.getJsonArrayFormObject(object, "ate_form_list");
            ateFormID = General.getIntFromObject(object, "ate_form_id");
            ateCBFldID = General.getIntFromObject(object, "ate_cb_fld_id");
            ateDateFldID = General.getIntFromObject(object, "ate_date_fld_id");
            ateRule = General.getIntFromObject(object, "ate_rule");

            // Flags are reset first, so an ateRule outside 1 to 3 (for example 0) leaves every
            // switch unchecked.
            bRule1 = false;
            bRule2 = false;
            bRule3 = false;
            switch (ateRule) {
                case 1:
                    bRule1 = true;
                    break;
                case 2:
                    bRule2 = true;
                    break;
                case 3:
                    bRule3 = true;
                    break;
            }

            // With false, only the switch states are set; nothing is posted.
            displayCBs(false);
            JSONArray formChoices = new JSONArray();
            // A blank first choice with value -1 stands for "none chosen"; saveATE tests for -1.
            formChoices.put(General.makeChoice("", -1, false));
            for (int i = 0; i < ateFormList.length(); ++i) {
                JSONObject jsonObject = ateFormList.getJSONObject(i);
                formChoices.put(General.makeChoice(General.getStringFromObject(jsonObject,"form_name"),
                        General.getIntFromObject(jsonObject,"form_id"),true));
            }
            // The form starts at the loaded ateFormID, and its check and date fields at the loaded
            // ones.
            ddForm.setFieldValue(formChoices,ateFormID);
            // Changing the form rebuilds the check and date lists for the newly chosen form.
            ddForm.setEventListener((view, position, value) -> buildOtherDDs());
            // buildOtherDDs resets ddCB and ddDate to -1, so the loaded field IDs must be selected
            // after it. For example, with ateCBFldID 42, the list is rebuilt and then 42 is
            // selected.
            buildOtherDDs();
            ddCB.setSelection(ateCBFldID);
            ddDate.setSelection(ateDateFldID);

            // The adapter reads siteList and bRule1 when rows are bound, so the table is built
            // only after both are set.
            TableAdapter adapter = new TableAdapter();
            CommonFunctions.decorateTable(requireContext(), 0, tableView, adapter);
        }
        else {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_sites), error);
        }
    }

    /**
     * Finds the fld_array of the chosen form and builds two dropdowns from it: "check" fields for
     * ddCB and "datetime" fields for ddDate, each headed by a blank -1 choice. When no form
     * matches, for example -1, ateFldList stays empty and both lists hold only the blank.
     */
    private void buildOtherDDs () {

        try {
            ateFldList = new JSONArray();
            int currentFormID = ddForm.getCurrentValue();
            // The stored field IDs are cleared only when the form is cleared; picking another form
            // keeps them.
            if (currentFormID == -1) {
                ateCBFldID = -1;
                ateDateFldID = -1;
            }

            for (int i = 0; i < ateFormList.length(); ++i) {
                JSONObject jsonObject = ateFormList.getJSONObject(i);
                int _formID = General.getIntFromObject(jsonObject, "form_id");
                // If several entries share a form_id, the last one wins.
                if (_formID == currentFormID) {
                    ateFldList = General.getJsonArrayFormObject(jsonObject, "fld_array");
                }
            }

            JSONArray cbChoices = new JSONArray();
            cbChoices.put(General.makeChoice("", -1, false));
            for (int i = 0; i < ateFldList.length(); ++i) {
                JSONObject jsonObject = ateFldList.getJSONObject(i);
                String type = General.getStringFromObject(jsonObject, "type");
                if (type.equals("check")) {
                    int _fldID = General.getIntFromObject(jsonObject,"_uid_");
                    cbChoices.put(General.makeChoice(General.getStringFromObject(jsonObject,"fname"),
                            _fldID,true));
                }
            }

            // Selection goes back to the blank -1 choice; processWSCall restores the loaded ID
            // afterwards.
            ddCB.setFieldValue(cbChoices,-1);
            ddCB.buildFieldDimension();

            JSONArray dateChoices = new JSONArray();
            dateChoices.put(General.makeChoice("", -1, false));
            for (int i = 0; i < ateFldList.length(); ++i) {
                JSONObject jsonObject = ateFldList.getJSONObject(i);
                String type = General.getStringFromObject(jsonObject, "type");
                if (type.equals("datetime")) {
                    int _fldID = General.getIntFromObject(jsonObject,"_uid_");
                    dateChoices.put(General.makeChoice(General.getStringFromObject(jsonObject,"fname"),
                            _fldID,true));
                }
            }

            ddDate.setFieldValue(dateChoices,-1);
            ddDate.buildFieldDimension();
        }
        catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Sets the switches from the flags; with bSave it also posts the rule. The rule number is that
     * of the first true flag, or 0 if none is true. For example, bRule2 alone gives
     * {"ate_rule":2}.
     */
    private void displayCBs(boolean bSave) throws JSONException {
        swRule1.setChecked(bRule1);
        swRule2.setChecked(bRule2);
        swRule3.setChecked(bRule3);

        if (!bSave) return;
        // The switches stay disabled until the post answers, so a second tap can't send a
        // competing save.
        swRule1.setEnabled(false);
        swRule2.setEnabled(false);
        swRule3.setEnabled(false);

        JSONObject obj = new JSONObject();
        int rule = 0;
        if (bRule1) rule = 1;
        else if (bRule2) rule = 2;
        else if (bRule3) rule = 3;
        obj.put("ate_rule",rule);

        // POST to the service base URL plus "/site/12".
        String URL = info.wsURL.concat("/site/12");
        APIHelper api = new APIHelper(requireContext(), info);
        // The switches are enabled again when the post answers, whatever the outcome.
        api.jsonObjectPostRequest(URL, obj, (object, success) -> {
            swRule1.setEnabled(true);
            swRule2.setEnabled(true);
            swRule3.setEnabled(true);
            if (!isAdded()) return;
            if (success) {
                try {
                    processWSSaveRule(object);
                } catch (Exception e) {
                    Log.e(TAG,e.toString());
                }
            }
        });
    }

    /**
     * Keeps at most one rule chosen. For example, checking rule 2 gives false, true, false;
     * unchecking it gives all false, which saves rule 0.
     */
    private void ruleTapped(int rule, boolean checked) {
        bRule1 = checked && rule == 1;
        bRule2 = checked && rule == 2;
        bRule3 = checked && rule == 3;
        try {
            displayCBs(true);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Acts only on an error reply, by dismissing the dialog and showing the service error; a
     * successful save shows nothing.
     */
    private void processWSSaveRule(JSONObject object) {
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.save_ate_failed), error);
        }
    }

    //Listeners

    @OnClick(R.id.lblSave)
    public void saveATE () {
        // Checks the form, then the check field, then the date field; the first one still at -1
        // shows its alert and stops before anything is posted.
        try {
            if (ddForm.getCurrentValue() == -1) {
                Utilities.showAlert(requireContext(), getString(R.string.ate_form_req),
                        getString(R.string.ate_form_req_desc));
                return;
            }

            if (ddCB.getCurrentValue() == -1) {
                Utilities.showAlert(requireContext(), getString(R.string.ate_cb_req),
                        getString(R.string.ate_cb_req_desc));
                return;
            }

            if (ddDate.getCurrentValue() == -1) {
                Utilities.showAlert(requireContext(), getString(R.string.ate_date_req),
                        getString(R.string.ate_date_req_desc));
                return;
            }
            // Disabled until the post answers, to block a second save.
            lblSave.setEnabled(false);

            JSONObject obj = new JSONObject();
            obj.put("ate_form", ddForm.getCurrentValue());
            obj.put("ate_cb", ddCB.getCurrentValue());
            obj.put("ate_date", ddDate.getCurrentValue());

            activityIndicator.show();
            // POST to the service base URL plus "/site/11" with the three chosen IDs.
            String URL = info.wsURL.concat("/site/11");
            APIHelper api = new APIHelper(requireContext(), info);
            api.jsonObjectPostRequest(URL, obj, (object, success) -> {
                // The button and dialog are reset before the isAdded check, so they recover even
                // if the fragment is detached.
                lblSave.setEnabled(true);
                activityIndicator.dismiss();
                if (!isAdded()) return;
                if (success) {
                    String error = General.getErrorFromObject(object);
                    if (!error.isEmpty()) {
                        Utilities.showWsError(requireContext(), getString(R.string.save_ate_failed), error);
                    }
                }
            });
        }
        catch (Exception ex) {
            Log.e("saveATE",ex.toString());
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Returns to the previous screen on the back stack.
        getParentFragmentManager().popBackStack();
    }

    /**
     * One card per siteList entry, showing the site title and details; tapping a card opens that
     * site for editing.
     */
    private class TableAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @Override
        public SubjectsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View layoutView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_subjects, viewGroup, false);
            return new SubjectsViewHolder(layoutView);
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder viewHolder, int i) {
            try {
                JSONObject jsonObject = siteList.getJSONObject(i);
                String name = General.getStringFromObject(jsonObject,"site_name");
                String type = General.getStringFromObject(jsonObject, "site_type_txt");
                String id = General.getStringFromObject(jsonObject,"site_id_no");
                String siteID = General.getStringFromObject(jsonObject, "site_id");
                // Stays "0.00%" when site_enroll_progress is empty; otherwise the value is parsed
                // and given two decimals, with Locale.ENGLISH keeping a dot, so "12.5" becomes
                // "12.50%". A non-numeric value throws and is caught below, leaving the row
                // unbound.
                String progress = "0.00%";
                String siteProgress = General.getStringFromObject(jsonObject,"site_enroll_progress");
                if (!siteProgress.isEmpty()) {
                    float _siteProgress = Float.parseFloat(siteProgress);
                    progress = String.format(Locale.ENGLISH,"%.2f",_siteProgress).concat("%");
                }
                // Gives "site_id: site_name", plus " - " and the progress when rule 1 is on. For
                // example, id 7 with progress 12.5 gives "7: <name> - 12.50%".
                String title = String.format("%s: %s", siteID, name);
                if (bRule1) title = title.concat(" - ");
                if (bRule1) title = title.concat(progress);
                viewHolder.lblTitle.setText(title);
                String siteInfo = String.format("%s: %s - %s: %s", getString(R.string.type), type,
                        getString(R.string.site_ID_number), id);
                viewHolder.lblDetail.setText(siteInfo);
                viewHolder.lblDetail.setVisibility(View.VISIBLE);
                viewHolder.btnStatus.setVisibility(View.GONE);
                viewHolder.btnDisclosure.setVisibility(View.GONE);
                // The row id stores the position so the click handler can fetch the matching site;
                // recycled rows get it again when rebound.
                viewHolder.row.setId(i);
                viewHolder.row.setOnClickListener(v -> {
                    try {
                        JSONObject siteObject = siteList.getJSONObject(v.getId());
                        Bundle bundle = new Bundle();
                        // EditSDFragment receives the site as a JSON string along with Info; the
                        // cast requires the host activity to be HomeActivity.
                        bundle.putString("siteObject", siteObject.toString());
                        bundle.putParcelable("Info", info);
                        EditSDFragment editFragment = new EditSDFragment();
                        editFragment.setArguments(bundle);
                        ((HomeActivity)requireActivity()).goToFragment(editFragment);
                    }
                    catch (Exception ex) {
                        Log.e(TAG,ex.toString());
                    }
                });
            } catch (Exception e) {
                Log.e(TAG,e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // 0 until the load has filled siteList.
            return (siteList != null ? siteList.length() : 0);
        }
    }
}
