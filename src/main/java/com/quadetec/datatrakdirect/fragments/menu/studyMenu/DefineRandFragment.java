/*
 * Defines study randomizations: it lists the existing ones, edits one or creates a new one, and
 * posts it to the web service. On creation it fetches four lists in a chain: randomizations,
 * forms, visit intervals, then roles. Each request starts from the previous one's success
 * callback, and one progress dialog covers the whole chain; only when the roles arrive does
 * isLoaded turn true and displaySystem fill the dropdowns, table and role switches. Shared fields
 * carry the form state: currObject is the item being edited (null for a new one), bNew and
 * randAllocated decide what is sent and what is editable, and field_list and role_list hold the
 * switch views so saveTapped can read them back. bChanged tracks unsaved edits and routes New,
 * Back and row taps through a confirmation prompt.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.randomization.UploadRandFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.randomization.ViewAllocFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IOnBackPressed so the hosting activity can let this screen intercept the back action;
 * see onBackPressed.
 */
public class DefineRandFragment extends Fragment implements IOnBackPressed {

    private static final String TAG = "DefineRand";
    /**
     * Progress dialog built in onCreate. loadForm shows it, and the end of the fetch chain or its
     * first failing step dismisses it; delete and save requests use it too.
     */
    private AlertDialog activityIndicator;
    /**
     * The form_list entry whose form_id matches the form dropdown. displayStratFields sets it, and
     * it keeps its old value when no form matches.
     */
    private JSONObject currFormObject;

    @BindView(R.id.labNew)  TextView labNew;
    @BindView(R.id.labInterval) TextView labInterval;
    @BindView(R.id.labForm) TextView labForm;
    @BindView(R.id.labName) TextView labName;
    @BindView(R.id.labStratFields) TextView labStratFields;
    @BindView(R.id.labCurrent) TextView labCurrent;
    @BindView(R.id.labOtherSettings) TextView labOtherSettings;
    @BindView(R.id.labUpload) TextView labUpload;

    @BindView(R.id.lyParent) LinearLayout lyParent;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.llRoles) LinearLayout llRoles;
    @BindView(R.id.llRolesParent) LinearLayout llRolesParent;

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblSaveRand) TextView lblSaveRand;
    @BindView(R.id.lblDefineNew) TextView lblDefineNew;
    @BindView(R.id.lblUpload) TextView lblUpload;
    @BindView(R.id.lblViewRand) TextView lblViewRand;

    @BindView(R.id.btnBack) ImageButton btnBack;

    @BindView(R.id.tfName) EditText txtName;

    @BindView(R.id.ddForm)  CustomDD ddForm;
    @BindView(R.id.ddInterval) CustomDD ddInterval;
    @BindView(R.id.viewStratFields) LinearLayout viewStratFields;
    @BindView(R.id.swTableLookUp1) CustomSwitch swTableLookUp1;
    @BindView(R.id.swUnivSeq1) CustomSwitch swUnivSeq1;
    @BindView(R.id.swUnblind1) CustomSwitch swUnblind1;
    @BindView(R.id.swRI1) CustomSwitch swRI1;
    @BindView(R.id.swSPI1) CustomSwitch swSPI1;
    @BindView(R.id.swCentral1) CustomSwitch swCentral1;
    @BindView(R.id.swStratSiteID) CustomSwitch swStratSiteID;

    @BindView(R.id.scrollParent) ScrollView scrollParent;
    @BindView(R.id.scrBtnsRand) HorizontalScrollView scrBtnsRand;

    @BindView(R.id.tableRand) RecyclerView tableRand;

    /**
     * Study settings passed in the "Info" argument: the web service base URL, colors, rights and
     * the user's role hierarchy level.
     */
    private Info info;
    private TableAdapter tableAdapter;

    /**
     * Set by edits to the name, dropdowns and switches. While true, New, Back and row taps ask
     * before discarding the form.
     */
    private boolean bChanged = false;
    /**
     * Becomes true only once the role list arrives, so a displaySystem call from onCreateView
     * before then does nothing.
     */
    private boolean isLoaded = false;
    /**
     * The randomization shown for editing; null means the form describes a new one.
     */
    private JSONObject currObject;
    private JSONObject pendingObject;
    /**
     * The last RecyclerView given a SwipeHelper, compared in displaySystem.
     */
    private RecyclerView swipeTable;
    /**
     * Validation messages collected during saveTapped, one per line; reset to empty at the start
     * of each save.
     */
    private String errorList;
    /**
     * When true, saveTapped sends rand_id -1 instead of currObject's id.
     */
    private boolean bNew;
    /**
     * Copied from the loaded item's rand_allocated flag; it decides whether new strat-field
     * switches and several controls start disabled.
     */
    private boolean randAllocated;
    /**
     * Comma-separated role ids from the loaded item's rand_blindedroles, for example "3,7". It is
     * empty on a new form, which makes every role switch start checked.
     */
    private String blinded_roles = "";

    /**
     * Filled by the fetch chain with the JSON objects as returned. role_list entries later also
     * get a "switch" key holding their view.
     */
    private JSONArray rand_list;
    private JSONArray interval_list;
    private JSONArray form_list;
    private JSONArray role_list;
    private JSONArray external_list;
    /**
     * Strat-field candidates for the selected form, built by displayStratFields. Each one holds
     * its switch view under "switch" for saveTapped.
     */
    private JSONArray field_list;

    public DefineRandFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments nothing is fetched, so isLoaded stays false and displaySystem never
        // shows the form.
        Bundle args = getArguments();
        if (args != null) {
            info = args.getParcelable("Info");

            activityIndicator = Utilities.progressDialog(getContext());
            // Starts the four-request chain. Its callbacks may arrive before or after
            // onCreateView, which is why displaySystem is called from both places and checks
            // isLoaded.
            loadForm();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_define_rand, container, false);
        ButterKnife.bind(this, view);

        addTextChangeListener(txtName);
        setColors();
        // Does nothing on first creation while data is still loading; if the view is recreated
        // after loading, it rebuilds the form from the lists already held.
        displaySystem();

        // The view starts with no unsaved edits.
        setChanged(false);
        return view;
    }

    private void setColors() {
        // Keeps the form hidden until displaySystem has data to show.
        scrollParent.setVisibility(View.GONE);

        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.table_look_up_config));
        lyParent.setBackgroundColor(info.bgColor);

        swCentral1.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        swRI1.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        swSPI1.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        swTableLookUp1.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        swUnblind1.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        swUnivSeq1.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));

        // Hides the role section while unblind is on, since saveTapped then sends no blinded
        // roles.
        swUnblind1.setCallBack(unblind -> llRolesParent.setVisibility(unblind ? View.GONE : View.VISIBLE));

        labForm.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        labInterval.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        labName.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        labNew.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));

        General.makeBuilderButton(lblSaveRand, info.segColor);
        General.makeBuilderButton(lblUpload, info.segColor);
        General.makeBuilderButton(lblViewRand, info.segColor);

        labUpload.setText(String.format("* %s", getString(R.string.see_documentation_to_upload)));
    }

    /**
     * First link of the load chain: shows the dialog and fetches randomizations from "/rand/1". A
     * failed request only dismisses the dialog; a JSON exception is logged.
     */
    private void loadForm() {
        activityIndicator.show();
        // The save post in saveTapped uses this same "/rand/1" path.
        String url = info.wsURL.concat("/rand/1");

        APIHelper api = new APIHelper(requireContext(),info);
        api.jsonObjectGetRequest(url,(result, success) -> {
            if (success) {
                try {
                    processRands(result);
                } catch (JSONException e) { Log.e(TAG,e.toString()); }
            }
            else { activityIndicator.dismiss(); }
        });
    }

    /**
     * Second link: stores rand_list and requests the forms from "/form/2". A web-service error
     * dismisses the dialog, shows the message and ends the chain.
     */
    private void processRands(JSONObject result) throws JSONException {
        String error = General.getErrorFromObject(result);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(),getString(R.string.error_getting_study_forms),error);
            return;
        }

        // getJSONArray throws when "rand_list" is absent; the exception goes back to loadForm's
        // callback, where it is logged.
        rand_list = result.getJSONArray("rand_list");

        String url = info.wsURL.concat("/form/2");
        APIHelper api = new APIHelper(requireContext(),info);
        api.jsonObjectGetRequest(url,(result1, success1) -> {
            if (success1) {
                try {
                    processForms(result1);
                } catch (JSONException e) { Log.e(TAG,e.toString()); }
            }
            else { activityIndicator.dismiss(); }
        });
    }

    /**
     * Third link: stores form_list and requests visit intervals from "/visit/4"; an error ends the
     * chain as in processRands.
     */
    private void processForms(JSONObject result) throws JSONException {
        String error = General.getErrorFromObject(result);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(),getString(R.string.error_getting_study_forms),error);
            return;
        }

        form_list = result.getJSONArray("form_list");

        String url = info.wsURL.concat("/visit/4");
        APIHelper api = new APIHelper(requireContext(),info);
        api.jsonObjectGetRequest(url,(result1, success1) -> {
            if (success1) {
                try {
                    processIntervals(result1);
                } catch (JSONException e) { Log.e(TAG,e.toString()); }
            }
            else { activityIndicator.dismiss(); }
        });
    }

    /**
     * Fourth link: stores "int_list" as interval_list, then requests roles from "/role/1".
     */
    private void processIntervals(JSONObject result) throws JSONException {
        String error = General.getErrorFromObject(result);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(),getString(R.string.error_geting_visit_intervals),error);
            return;
        }

        interval_list = result.getJSONArray("int_list");

        String url = info.wsURL.concat("/role/1");
        APIHelper api = new APIHelper(requireContext(),info);
        api.jsonObjectGetRequest(url,(result1, withSuccess) -> {
            // The last request dismisses the dialog whether or not it succeeds, so processRoles
            // never has to.
            activityIndicator.dismiss();
            if (withSuccess) {
                try {
                    processRoles(result1);
                } catch (JSONException e) { Log.e(TAG,e.toString()); }
            }
        });
    }

    /**
     * Last link: stores role_list, marks the data as loaded and builds the screen. An error here
     * only shows a message, as the dialog is already gone.
     */
    private void processRoles(JSONObject result) throws JSONException {
        String error = General.getErrorFromObject(result);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(),getString(R.string.error_getting_data),error);
            return;
        }

        role_list = General.getJsonArrayFormObject(result,"role_list");

        // Must be set before displaySystem, which returns early while it is false.
        isLoaded = true;
        displaySystem();
    }

    /**
     * Fills the screen once all lists are loaded. It builds the dropdown choices, shows either a
     * blank form or currObject, creates the table adapter and swipe-to-delete, and builds the role
     * switches. It runs after the fetch chain, again from onCreateView and again after each save's
     * reload. Any exception is logged and skips the rest of the setup.
     */
    private void displaySystem() {
        try {
            if (!isLoaded) return;
            scrollParent.setVisibility(View.VISIBLE);

            // Each choice pairs a form_name label with its form_id value. The -1 below leaves
            // nothing selected, which saveTapped reports as a missing form.
            JSONArray formOptions = General.makeFieldChoices(form_list,"form_name","form_id");
            ddForm.setFieldValue(formOptions, -1);
            // Changing the form rebuilds the strat-field switches for the new form. An empty saved
            // list is passed, so none start checked.
            ddForm.setEventListener((l, i, s) -> {
                JSONArray a = new JSONArray();
                displayStratFields(a);
                setChanged(true);
            });

            JSONArray intervalOptions = General.makeFieldChoices(interval_list,"int_name","int_id");
            ddInterval.setFieldValue(intervalOptions, -1);
            ddInterval.setEventListener((l, i, s) -> setChanged(true));

            // New-entry defaults; when currObject is set, goAheadLoad below turns bNew false and
            // shows labNew again.
            labNew.setVisibility(View.GONE);
            bNew = true;

            // currObject survives a view recreation, so an open randomization is shown again.
            // After a save, goAheadNew has already cleared it, so a blank form follows.
            if (currObject == null) { goAheadNew(); }
            else { goAheadLoad(); }

            // A new adapter on each call, so the table reads the rand_list stored by the latest
            // load.
            tableAdapter = new TableAdapter();
            CommonFunctions.decorateTable(getContext(),0,tableRand, tableAdapter);

            // Attached once per table view, as a save reloads into the same view.
            if (swipeTable != tableRand) new SwipeHelper(getContext(), tableRand) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder,
                                                      List<SwipeHelper.UnderlayButton> underlayButtons)
                {
                    // The delete callback gets the swiped row's position, which indexes rand_list
                    // because the adapter binds rows in list order.
                    underlayButtons.add(new SwipeHelper.UnderlayButton(
                            DefineRandFragment.this.getString(R.string.delete),
                            ContextCompat.getColor(DefineRandFragment.this.getContext(), R.color.deleteColor),
                            pos -> {
                                try {
                                    JSONObject item = rand_list.getJSONObject(pos);
                                    deleteRand(item);
                                } catch (Exception e) { Log.e(TAG,e.toString()); }
                            }));
                }
            };
            swipeTable = tableRand;

            // Runs after goAheadNew or goAheadLoad, so blinded_roles already matches the item
            // shown.
            buildRoleView();

            // Resets bChanged at the end, so the freshly loaded form counts as unedited.
            setChanged(false);
        } catch (Exception e) { Log.e(TAG,e.toString()); }
    }

    /**
     * Asks for confirmation, then posts the item's rand_id to "/rand/2"; choosing "No" passes
     * null, so nothing is sent. On success processDeleteRand removes the row locally, with no
     * reload of the list.
     */
    private void deleteRand(JSONObject item) {
        // Returns when the fragment is detached, since the dialog needs a context.
        if (getContext() == null) return;
        Utilities.customAlert(getContext(),getString(R.string.confirm_delete_randomization), getString(R.string.delete_randomization_alert),
                getString(R.string.yes),getString(R.string.no), () -> {
                    try {
                        String randId = General.getStringFromObject(item,"rand_id");
                        activityIndicator.show();
                        String url = info.wsURL.concat("/rand/2");
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("rand_id", randId);
                        APIHelper api = new APIHelper(requireContext(), info);
                        api.jsonObjectPostRequest(url, jsonParam, (result, withSuccess) -> {
                            activityIndicator.dismiss();
                            if (withSuccess) {
                                try {
                                    processDeleteRand(result,item);
                                } catch (JSONException e) { Log.e(TAG, e.toString()); }
                            }
                        });
                    } catch (Exception e) { Log.e(TAG,e.toString()); }
        },null);
    }

    /**
     * Removes the deleted item from rand_list, refreshes the table and clears the form. A
     * web-service error shows a message and leaves the list unchanged.
     */
    private void processDeleteRand(JSONObject result, JSONObject item) throws JSONException {
        String error = General.getErrorFromObject(result);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(),getString(R.string.delete_randomization_failed),error);
            return;
        }

        for (int i=0;i<rand_list.length();i++) {
            // Compares by identity (==), which matches the exact JSONObject the swipe handler read
            // from rand_list.
            if (rand_list.getJSONObject(i) == item) rand_list.remove(i);
        }

        tableAdapter.notifyDataSetChanged();
        // Clears the form and currObject no matter which randomization was open.
        goAheadNew();
    }

    @OnClick(R.id.labNew)
    public void newTapped() {
        // "New" falls to the default branch of showAlert, which calls goAheadNew once confirmed.
        if(bChanged) showAlert("New");
        else goAheadNew();
    }

    /**
     * Resets to a blank new-entry state. It clears currObject and randAllocated, empties the name,
     * dropdowns and switches, shows no strat fields, and re-enables every control that goAheadLoad
     * disables. It also hides the upload and view button row and relabels the section and save
     * button for adding.
     */
    private void goAheadNew() {
        bNew = true;
        labNew.setVisibility(View.GONE);
        currObject = null;
        setChanged(false);
        // Cleared before displayStratFields below, which disables its new switches when
        // randAllocated is true.
        randAllocated = false;

        txtName.setText(null);
        // -1 means no selection, as in the first dropdown setup.
        ddForm.setSelection(-1);
        ddInterval.setSelection(-1);

        swSPI1.setChecked(false);
        swUnblind1.setChecked(false);
        swCentral1.setChecked(false);
        swTableLookUp1.setChecked(false);
        swUnivSeq1.setChecked(false);
        swRI1.setChecked(false);
        swStratSiteID.setChecked(false);

        JSONArray emptyList = new JSONArray();
        // With the form cleared above, no form matches in displayStratFields, so field_list ends
        // up empty and its label is hidden.
        displayStratFields(emptyList);

        lblDefineNew.setText(getString(R.string.add_new_randomization));
        lblSaveRand.setText(getString(R.string.save_new_randomization));

        labForm.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        labInterval.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));

        // Undoes the disabling done by goAheadLoad.
        swUnblind1.setDisabled(false);
        swRI1.setDisabled(false);
        swSPI1.setDisabled(false);
        swCentral1.setDisabled(false);
        swTableLookUp1.setDisabled(false);
        swUnivSeq1.setDisabled(false);
        swStratSiteID.setDisabled(false);
        ddInterval.setEnabled(true);
        ddForm.setEnabled(true);

        // The buttons in this row work on a saved currObject, so they are hidden for a new entry.
        scrBtnsRand.setVisibility(View.GONE);
        llRolesParent.setVisibility(View.VISIBLE);

        // The role view is rebuilt only when a previous randomization left blinded roles. With
        // blinded_roles empty, isBlindedRole checks every role again.
        if (blinded_roles.length() > 0) {
            blinded_roles = "";
            buildRoleView();
        }
    }

    private void setChanged(boolean value) {
        bChanged = value;
    }

    /**
     * Rebuilds the strat-field switches for the form chosen in ddForm. It finds that form in
     * form_list by form_id and keeps only its fields of type "select" or "radio". Each kept field
     * is marked selected and takes its rs_id when stratFields has an entry with rs_type 1 and the
     * same rs_fld. Exceptions are logged, which can leave the switches part-built.
     */
    private void displayStratFields(JSONArray stratFields) {
        try {
            // Clears the old switches first, so repeated calls don't stack them.
            viewStratFields.removeAllViews();
            int currFormId = ddForm.getCurrentValue();

            boolean formFound = false;
            for (int i=0;i<form_list.length();i++) {
                JSONObject formObject = form_list.getJSONObject(i);
                int formId = General.getIntFromObject(formObject,"form_id");
                if (formId == currFormId) {
                    currFormObject = formObject;
                    formFound = true;
                    break;
                }
            }

            // Replaced, not appended to, so switches from a previously chosen form never reach
            // saveTapped.
            field_list = new JSONArray();
            if (formFound) {
                JSONArray fieldList = currFormObject.getJSONArray("form_fields");
                for (int i=0;i<fieldList.length();i++) {
                    JSONObject field = fieldList.getJSONObject(i);
                    String fType = General.getStringFromObject(field,"type");
                    if  ((fType.equals("select")) || (fType.equals("radio")) ) {
                        int fldId = General.getIntFromObject(field,"_uid_");
                        String fName = General.getStringFromObject(field,"fname");
                        JSONObject fld = new JSONObject();
                        fld.put("rs_fld",fldId);
                        fld.put("rs_type",1);
                        fld.put("rs_name",fName);
                        int strat_id = -1;
                        boolean strat_selected = false;
                        for (int j=0;j<stratFields.length();j++) {
                            JSONObject stratField = stratFields.getJSONObject(j);
                            int rs_type = General.getIntFromObject(stratField,"rs_type");
                            int rs_fld = General.getIntFromObject(stratField,"rs_fld");
                            // Example: a saved entry {rs_type:1, rs_fld:42, rs_id:9} marks the
                            // field with _uid_ 42 as selected with rs_id 9. A field with _uid_ 43
                            // gets rs_selected false and rs_id -1.
                            if ((rs_type == 1) && (rs_fld == fldId)){
                                strat_id = General.getIntFromObject(stratField,"rs_id");
                                strat_selected = true;
                                break;
                            }
                        }
                        fld.put("rs_selected",strat_selected);
                        fld.put("rs_id",strat_id);
                        field_list.put(fld);
                    }
                }
            }
            displayFieldsInView();
        } catch (Exception e) { Log.e(TAG,e.toString()); }
    }

    /**
     * Creates one themed switch per field_list entry, checked from rs_selected, and shows the
     * strat-field label only when there is at least one.
     */
    private void displayFieldsInView() throws JSONException {
        labStratFields.setVisibility(field_list.length() == 0 ? View.GONE : View.VISIBLE);

        for (int i=0;i<field_list.length();i++){
            JSONObject fld = field_list.getJSONObject(i);

            ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.customSwitch);
            CustomSwitch swFld = new CustomSwitch(ctw);

            String caption = General.getStringFromObject(fld,"rs_name");
            // org.json stores any object value, so the view sits inside the entry itself.
            // saveTapped copies only the rs_ keys, so this key is never part of the request.
            fld.put("switch",swFld);
            swFld.setText(caption);
            swFld.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
            swFld.setChecked(General.getBooleanFromObject(fld,"rs_selected"));
            addSwitchListener(swFld);
            // Locked while the loaded randomization has allocations; goAheadLoad also disables the
            // whole container afterwards.
            swFld.setDisabled(randAllocated);
            viewStratFields.addView(swFld);
        }
    }

    private void addSwitchListener(CustomSwitch sw){
        // Any toggle of a strat-field switch counts as an unsaved edit.
        sw.setCallBack(checked -> setChanged(true));
    }

    /**
     * Checks the name and form, then posts the whole definition to "/rand/1". It creates a new
     * record when bNew is true and otherwise updates currObject's rand_id. Strat fields are sent
     * only for checked switches, and blinded roles only while unblind is off.
     */
    @OnClick(R.id.lblSaveRand)
    public void saveTapped() {
        String blindedRoles = "";
        errorList = "";

        // Disabled first so a second tap can't post again while a request runs; every exit path
        // except an exception enables it again.
        lblSaveRand.setEnabled(false);
        if (requireActivity().getCurrentFocus() != null) {
            requireActivity().getCurrentFocus().clearFocus();
        }

        // A name made only of spaces counts as empty; the untrimmed text is what gets sent below.
        if (txtName.getText().toString().trim().isEmpty()) {
            addToErrorList(txtName);
        }
        else { clearError(txtName); }

        if (ddForm.getCurrentValue() == -1) {
            ddForm.setError(true);
            // Each message is added after a line separator, so two failures read as two separate
            // lines under the alert heading.
            errorList = String.format("%s%n%s",errorList, getString(R.string.form_required));
        }
        else {
            ddForm.setError(false);
        }

        // Any message means failure: the label is enabled again and nothing is sent.
        if (!errorList.trim().isEmpty()) {
            lblSaveRand.setEnabled(true);
            Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), String.format("%s:%n%s", getString(R.string.error_saving_external_variable), errorList));
            return;
        }

        activityIndicator.show();
        JSONObject jsonParam = new JSONObject();
        try {
            // currObject is read only for an edit; for a new entry it is null and -1 is sent.
            jsonParam.put("rand_id",(!bNew ? General.getIntFromObject(currObject,"rand_id") : -1));
            jsonParam.put("rand_name",txtName.getText().toString());
            jsonParam.put("rand_form_id",ddForm.getCurrentValue());
            // Sends -1 when no interval is chosen; the interval is not checked above.
            jsonParam.put("rand_int_id",ddInterval.getCurrentValue());

            jsonParam.put("rand_central",swCentral1.isChecked());
            jsonParam.put("rand_table",swTableLookUp1.isChecked());
            jsonParam.put("rand_univseq",swUnivSeq1.isChecked());
            jsonParam.put("rand_unblind",swUnblind1.isChecked());
            jsonParam.put("rand_ret_sp",swSPI1.isChecked());
            jsonParam.put("rand_ret_id",swRI1.isChecked());
            jsonParam.put("rand_strat_site_id",swStratSiteID.isChecked());

            JSONArray strat_array = new JSONArray();
            for (int i=0;i<field_list.length();i++){
                JSONObject fld = field_list.getJSONObject(i);
                // The switch that displayFieldsInView stored; only CustomSwitch views are put
                // under this key, so the cast holds.
                CustomSwitch sw = (CustomSwitch) fld.get("switch");
                if (sw.isChecked()) {
                    JSONObject stratItem = new JSONObject();
                    int rsId = General.getIntFromObject(fld,"rs_id");
                    int rsField = General.getIntFromObject(fld,"rs_fld");
                    int rsType = General.getIntFromObject(fld,"rs_type");
                    String rsName = General.getStringFromObject(fld,"rs_name");
                    stratItem.put("rs_id",rsId);
                    stratItem.put("rs_fld",rsField);
                    stratItem.put("rs_type",rsType);
                    stratItem.put("rs_name",rsName);
                    strat_array.put(stratItem);
                }
            }
            jsonParam.put("rand_fld_list",strat_array);
            // With unblind on, the role loop is skipped and an empty string is sent.
            if (!swUnblind1.isChecked()) {
                for (int i=0;i<role_list.length();i++){
                    JSONObject role = role_list.getJSONObject(i);
                    int roleId = General.getIntFromObject(role,"role_id");
                    // Only roles that buildRoleView gave a switch are considered, so roles above
                    // the user's hierarchy level are never sent as blinded.
                    if (role.has("switch")) {
                        CustomSwitch sw = (CustomSwitch) role.get("switch");
                        if (sw.isChecked()) {
                            // Joins ids with commas; checked roles 3 and 7 give "3,7", the format
                            // isBlindedRole splits when an item is loaded.
                            if (blindedRoles.length() > 0) {
                                blindedRoles = blindedRoles.concat(",");
                            }
                            blindedRoles = blindedRoles.concat(String.format("%s",roleId));
                        }
                    }
                }
            }
            jsonParam.put("rand_blindedroles",blindedRoles);

            String url = info.wsURL.concat("/rand/1");
            APIHelper api = new APIHelper(requireContext(), info);
            // On a failed request only the label and dialog are reset, and the form keeps its
            // values.
            api.jsonObjectPostRequest(url, jsonParam, (result, withSuccess) -> {
                lblSaveRand.setEnabled(true);
                activityIndicator.dismiss();
                if (withSuccess) {
                    processSave(result);
                    scrollParent.scrollTo(0,0);
                }
            });
        } catch (Exception e) { Log.e(TAG,e.toString()); }
    }

    /**
     * On success, clears the form and reloads all four lists so the table includes the saved
     * randomization. A web-service error keeps the entered values so the user can try again.
     */
    private void processSave(JSONObject result) {
        String error = General.getErrorFromObject(result);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(),getString(R.string.save_randomization_failed),error);
            return;
        }

        goAheadNew();
        // Re-runs the whole chain, which ends in displaySystem building a new adapter from the new
        // rand_list.
        loadForm();
        setChanged(false);
    }

    /**
     * Used only for the name field: it adds the name-required message and gives the view an error
     * background.
     */
    private void addToErrorList(View view){
        errorList = String.format("%s%n%s",errorList, getString(R.string.randomization_name_required));
        view.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.error_box_white));
    }

    private void clearError(View view){
        view.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.empty_box));
    }

    /**
     * Returns true after showing the unsaved-changes prompt, whose "Yes" pops this fragment.
     * Returns false when there are no edits, leaving the back action to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if(bChanged) {
            showAlert("Back");
            return true;
        }
        return false;
    }

    @OnClick({R.id.btnBack})
    public void back() {
        // Same prompt as onBackPressed; with no edits it pops this fragment straight away.
        if(bChanged) showAlert("Back");
        else {
            FragmentManager fm = getParentFragmentManager();
            fm.popBackStack();
        }
    }

    private void addTextChangeListener(EditText txt){
        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the name counts as a change only for an existing item. On a new form an
                // empty name is the starting state; for example, goAheadNew clears currObject
                // before setText(null), so that reset doesn't mark the form as changed.
                if(txt.getText().toString().isEmpty()) {
                    if (currObject != null) setChanged(true);
                } else {
                    // Any text removes the error background left by a failed save.
                    clearError(txt);
                    setChanged(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
    }

    /**
     * Shows currObject in the form and switches the labels and buttons to edit mode. Controls are
     * first locked or unlocked from rand_allocated. The form, the interval, five of the switches
     * and the strat fields are then locked for any loaded item, so only swUnblind1 and
     * swStratSiteID still follow rand_allocated. The name and role switches stay editable. Any
     * exception is logged and skips the remaining steps.
     */
    private void goAheadLoad() {
        try{
            JSONArray stratFields;
            JSONObject this_item = currObject;

            // Throws when "rand_fld_list" is absent, which skips the whole load and leaves the
            // previous form contents in place.
            stratFields = this_item.getJSONArray("rand_fld_list");

            String name = General.getStringFromObject(this_item,"rand_name");
            int intervalId =  General.getIntFromObject(this_item,"rand_int_id");
            int formId =  General.getIntFromObject(this_item,"rand_form_id");

            boolean unBlind = General.getBooleanFromObject(this_item,"rand_unblind");
            boolean retSP = General.getBooleanFromObject(this_item,"rand_ret_sp");
            boolean retRi = General.getBooleanFromObject(this_item,"rand_ret_id");
            boolean central = General.getBooleanFromObject(this_item,"rand_central");
            boolean table = General.getBooleanFromObject(this_item,"rand_table");
            boolean univSeq = General.getBooleanFromObject(this_item,"rand_univseq");
            boolean stratSiteId = General.getBooleanFromObject(this_item,"rand_strat_site_id");

            // Must be set before buildRoleView below, which checks each role switch against it.
            blinded_roles = General.getStringFromObject(this_item,"rand_blindedroles");
            randAllocated = General.getBooleanFromObject(currObject,"rand_allocated");

            txtName.setText(name);
            // Set before displayStratFields, which finds the form through ddForm's current value.
            ddForm.setSelection(formId);
            ddInterval.setSelection(intervalId);

            swSPI1.setChecked(retSP);
            swRI1.setChecked(retRi);
            swUnblind1.setChecked(unBlind);
            swCentral1.setChecked(central);
            swTableLookUp1.setChecked(table);
            swUnivSeq1.setChecked(univSeq);
            swStratSiteID.setChecked(stratSiteId);

            // Passes the saved strat list so the form's matching fields start checked and carry
            // their rs_id.
            displayStratFields(stratFields);

            ddInterval.setEnabled(!randAllocated);
            ddForm.setEnabled(!randAllocated);
            swUnblind1.setDisabled(randAllocated);
            swRI1.setDisabled(randAllocated);
            swSPI1.setDisabled(randAllocated);
            swCentral1.setDisabled(randAllocated);
            swTableLookUp1.setDisabled(randAllocated);
            swUnivSeq1.setDisabled(randAllocated);
            swStratSiteID.setDisabled(randAllocated);

            // Labels of locked dropdowns turn light gray; otherwise they use the study's title
            // color.
            labForm.setTextColor(randAllocated ? Color.LTGRAY : info.titleColor);
            labInterval.setTextColor(randAllocated ? Color.LTGRAY : info.titleColor);
            lblDefineNew.setText(getString(R.string.edit_existing_random));
            lblSaveRand.setText(getString(R.string.save_existing_random));

            General.makeBuilderButton(lblSaveRand, info.segColor);
            General.makeBuilderButton(labNew,info.segColor);

            // From here on saveTapped sends this item's rand_id, so a save updates it.
            bNew = false;

            labNew.setVisibility(View.VISIBLE);
            scrBtnsRand.setVisibility(View.VISIBLE);

            // Hides the allocation view button unless info.rightGranted allows it for the values
            // passed.
            if (!info.rightGranted(95, 1, info.study_rights_list)) {
                lblViewRand.setVisibility(View.GONE);
            }

            buildRoleView();
            // Clears bChanged after the controls were filled in code.
            setChanged(false);

            // Applied to every loaded item, even one without allocations, overriding the
            // randAllocated-based settings above.
            ddForm.setEnabled(false);
            ddInterval.setEnabled(false);
            swRI1.setDisabled(true);
            swSPI1.setDisabled(true);
            swCentral1.setDisabled(true);
            swTableLookUp1.setDisabled(true);
            swUnivSeq1.setDisabled(true);

            Common.enableControls(false,viewStratFields);
        }catch (Exception e) { Log.e(TAG,e.toString()); }
    }

    /**
     * Opens the upload screen for the open randomization, passing info and its rand_id.
     */
    @OnClick(R.id.lblUpload)
    void uploadTapped() {
        int randId = General.getIntFromObject(currObject,"rand_id");
        Bundle args = new Bundle();
        args.putParcelable("Info", info);
        args.putInt("rand_id",randId);

        Fragment infoFragment = new UploadRandFragment();
        infoFragment.setArguments(args);
        ((HomeActivity)requireActivity()).goToFragment(infoFragment);
    }

    /**
     * Opens the allocation view, passing the open randomization as a JSON string under "randItem".
     */
    @OnClick(R.id.lblViewRand)
    void viewTapped() {
        Bundle args = new Bundle();
        args.putParcelable("Info", info);
        args.putString("randItem",currObject.toString());

        Fragment infoFragment = new ViewAllocFragment();
        infoFragment.setArguments(args);
        ((HomeActivity)requireActivity()).goToFragment(infoFragment);
    }

    /**
     * "Back" pops the fragment, "Load" opens the tapped row, and any other value clears the form
     * for a new entry. Choosing "No" passes null, so nothing happens.
     */
    private void showAlert(String forWhat){
        if (getContext() == null) return;
        Utilities.customAlert(getContext(),getString(R.string.changes_not_saved),getString(R.string.clear_form_for_new_randomization),
                getString(R.string.yes),getString(R.string.no), () -> {
                    switch (forWhat) {
                        case "Back":
                            getParentFragmentManager().popBackStack();
                            break;
                        case "Load":
                            // Only now does the tapped row replace the current item.
                            currObject = pendingObject;
                            goAheadLoad();
                            break;
                        default:
                            goAheadNew();
                            break;
                    }
        },null);
    }

    /**
     * Rebuilds the role switches for the roles the user may assign: those whose role_hierarchy is
     * at or below info.userCurrentStudyRoleHierarchy. Each switch starts checked when
     * isBlindedRole matches its id, and is stored in its role entry under "switch" for saveTapped.
     */
    private void buildRoleView() {
        try {
            llRoles.removeAllViews();
            // Hidden for an empty role list; the unblind switch sets the final visibility at the
            // end.
            llRolesParent.setVisibility(role_list.length() == 0 ? View.GONE : View.VISIBLE);

            for (int i=0;i<role_list.length();i++) {
                JSONObject role = role_list.getJSONObject(i);
                int roleId = General.getIntFromObject(role,"role_id");
                String roleName = General.getStringFromObject(role,"role_desc");
                int roleLevel = General.getIntFromObject(role,"role_hierarchy");
                boolean approveRights;
                // Example: with the user at level 3, roles at levels 1 to 3 get a switch and a
                // role at level 4 does not.
                if (roleLevel <= info.userCurrentStudyRoleHierarchy) {
                    approveRights = true;
                }
                else {
                    approveRights = false;
                }
                if (approveRights) {
                    CustomSwitch sw = new CustomSwitch(getContext());
                    sw.setText(roleName);
                    boolean isInRole = isBlindedRole(roleId);
                    sw.setChecked(isInRole);
                    llRoles.addView(sw, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    role.put("switch",sw);
                }
            }
            // The final visibility follows the unblind switch, matching its callback in setColors.
            llRolesParent.setVisibility(swUnblind1.isChecked() ? View.GONE : View.VISIBLE);
        } catch (Exception e) { Log.e(TAG, e.toString()); }
    }

    /**
     * Splits blinded_roles on commas and compares each part as an integer, so "3,7" matches role
     * ids 3 and 7. A non-numeric part makes Integer.parseInt throw, which buildRoleView's catch
     * logs, ending its role loop.
     */
    private boolean isBlindedRole(int roleId) {
        String[] roles = blinded_roles.split(",");

        if ((blinded_roles.length() == 0)) return true;
        for (String role : roles) {
            if (Integer.parseInt(role) == roleId) return true;
        }

        return false;
    }

    /**
     * Lists rand_list by name. Tapping a row loads it into the form, after the unsaved-changes
     * prompt when bChanged is set.
     */
    private class TableAdapter extends RecyclerView.Adapter<CardViewHolder> {

        @NonNull @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_detail, parent, false);
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final CardViewHolder holder, int position) {
            try {
                JSONObject oneRand = rand_list.getJSONObject(position);
                String randName = General.getStringFromObject(oneRand,"rand_name");

                holder.lblTitle.setText(randName);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));
                holder.lblTitle.setPadding(Utilities.dpToPx(5),Utilities.dpToPx(5),Utilities.dpToPx(5),Utilities.dpToPx(5));
                // The row's id holds its position so the click listener can find the item in
                // rand_list.
                holder.row.setId(position);
                holder.row.setOnClickListener(view -> {
                    try {
                        // Kept aside before the unsaved-changes prompt; it becomes currObject only
                        // when the row is opened, so "No" leaves the edited one current.
                        pendingObject = rand_list.getJSONObject(view.getId());
                    } catch (Exception e) { Log.e(TAG,e.toString()); }

                    if(bChanged) showAlert("Load");
                    else { currObject = pendingObject; goAheadLoad(); }
                });
            } catch (Exception e) { Log.e(TAG, e.toString()); }
        }

        @Override
        public int getItemCount() {
            // Zero until the first fetch stores rand_list.
            return rand_list != null ? rand_list.length() : 0;
        }
    }
}
