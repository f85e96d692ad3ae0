/*
 * Lets a user list, add, edit and delete external variables, each tying a name to a form, a field
 * of that form and a visit interval. On first display it chains three GET requests: forms, then
 * intervals, then the existing externals. Each response handler starts the next request, and the
 * last one fills the screen through displayForm. Row taps load an entry into the editor through
 * pendingObject and goAheadLoad. Save posts the editor contents and then reloads all three lists,
 * and swipe-delete posts a removal or drops an unsaved row locally. The bChanged flag gates
 * leaving the screen, starting a new entry and loading another entry behind a confirmation dialog.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailLabelViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment screen for external variables. Butter Knife binds its views and click handlers, and it
 * takes part in back handling through IOnBackPressed.
 */
@SuppressWarnings("deprecation")
public class ExtVarFragment extends Fragment implements IOnBackPressed {

    private static final String TAG = "ExtVarFrag";

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.lblForm) TextView lblForm;
    @BindView(R.id.lblName) TextView lblName;
    @BindView(R.id.lblField) TextView lblField;
    @BindView(R.id.lblInterval) TextView lblInterval;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.lblTapToView) TextView lblTapToView;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.ddForm) CustomDD ddForm;
    @BindView(R.id.txtName) EditText txtName;
    @BindView(R.id.ddField) CustomDD ddField;
    @BindView(R.id.ddInterval) CustomDD ddInterval;
    @BindView(R.id.tableExternals) RecyclerView tableExternals;
    @BindView(R.id.ll_TableBg) LinearLayout ll_TableBg;
    @BindView(R.id.lblAddEdit) TextView lblAddEdit;
    @BindView(R.id.lblCurrent) TextView lblCurrent;
    @BindView(R.id.lblTapRow) TextView lblTapRow;

    /**
     * Lists from the web service: forms with their fields, intervals, and existing externals;
     * chsForms holds the form dropdown choices built from form_list. They are kept across view
     * recreation so a later onCreateView can redisplay without refetching.
     */
    private JSONArray form_list, interval_list, external_list, chsForms;
    /**
     * currFormObject is the form entry last matched in displayNewField. currObject is the external
     * being edited, or null while bNew is true.
     */
    private JSONObject currFormObject, currObject;
    private Info info;
    /**
     * loaded becomes true once the externals list has been received. bChanged marks unsaved edits.
     * bNew decides whether save sends ext_id -1 or the loaded entry's id.
     */
    private boolean loaded = false, bChanged, bNew;
    private AlertDialog activityIndicator;
    private ExternalsAdapter externalsAdapter;
    /**
     * Validation messages gathered by saveExternal; each failure appends a line separator plus a
     * message.
     */
    private String errList;
    /**
     * Remembers which EditText already has the change watcher, so that redisplaying into the same
     * view does not stack a second watcher.
     */
    private EditText nameWatched;
    /**
     * The RecyclerView that already has a SwipeHelper attached.
     */
    private RecyclerView swipeTable;
    /**
     * Row chosen by a tap, held here so that goAheadLoad can still use it after the
     * unsaved-changes dialog returns.
     */
    private JSONObject pendingObject;

    /**
     * Inflates and binds the view, then reads Info from the arguments. setColors and loadForm
     * dereference info and activityIndicator, so the fragment must be created with an "Info"
     * argument.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate fragment layout
        View view = inflater.inflate(R.layout.fragment_ext_var, container, false);

        // Use Butter Knife
        ButterKnife.bind(this, view);

        // Extract any bundles from arguments
        Bundle bundle = this.getArguments();
        // The progress dialog is created only here, so without arguments activityIndicator stays
        // null.
        if(bundle != null) {
            // Extract current account
            info = bundle.getParcelable("Info");
            // Create activity indicator
            activityIndicator = Utilities.progressDialog(getContext());
        }

        // Set element colors
        setColors();

        // Load or Set Form
        if(!loaded) {
            // First display fetches everything through the forms, intervals and externals chain.
            loadForm();
        }else{
            // The lists are already held, so the new views are filled from them without any
            // network call.
            displayForm();
        }

        // Return View
        return view;
    }

    /**
     * Besides colors, it hides the content until data is ready and styles the save button with the
     * account's segment color.
     */
    private void setColors() {
        scrollContent.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.add_edit_external_variable));
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblForm.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblField.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblInterval.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblTapRow.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblAddEdit.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblCurrent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        General.makeBuilderButton(lblSave, info.segColor);
    }

    /**
     * First step of the load chain. The indicator stays up until a request fails, a response
     * reports an error, or the externals request returns.
     */
    private void loadForm(){

        // Show activity indicator
        activityIndicator.show();

        // Create Form Web Service
        String url = info.wsURL.concat("/form/2");

        // Create API Helper
        APIHelper apiHelper = new APIHelper(requireContext(), info);

        // On failure only the indicator is dismissed and the chain stops; nothing is shown to the
        // user.
        apiHelper.jsonObjectGetRequest(url, (object, success) -> {
            if (success) {
                try {
                    processForms(object);
                }catch(JSONException ex){
                    Log.e(TAG, ex.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stores the forms, then requests the interval list; a server error ends the chain with an
     * alert.
     */
    private void processForms(JSONObject jsonObject) throws JSONException{

        String error = General.getErrorFromObject(jsonObject);

        if(!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_study_forms), error);
            return;
        }

        // A missing key yields an empty list, so later loops over form_list run zero times.
        form_list = jsonObject.has("form_list") ? jsonObject.getJSONArray("form_list") : new JSONArray();

        // Create Externals WS
        String url = info.wsURL.concat("/external/1");

        // Create API Helper
        APIHelper apiHelper = new APIHelper(requireContext(), info);

        apiHelper.jsonObjectGetRequest(url, (object, success) -> {
            if (success) {
                try {
                    processIntervals(object);
                }catch(JSONException ex){
                    Log.e(TAG, ex.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stores the intervals, then requests the existing externals.
     */
    private void processIntervals(JSONObject jsonObject) throws JSONException{

        String error = General.getErrorFromObject(jsonObject);

        if(!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_geting_visit_intervals), error);
            return;
        }

        interval_list = jsonObject.has("int_list") ? jsonObject.getJSONArray("int_list") : new JSONArray();

        // Externals url
        String url = info.wsURL.concat("/external/2");

        // Create API Helper
        APIHelper apiHelper = new APIHelper(requireContext(), info);

        // The indicator is dismissed before success is checked, so it closes whatever the outcome
        // of this last request.
        apiHelper.jsonObjectGetRequest(url, (object, success) -> {
            activityIndicator.dismiss();
            if (success) {
                try {
                    processExternals(object);
                }catch(JSONException ex){
                    Log.e(TAG, ex.toString());
                }
            }
        });
    }

    /**
     * Final step of the chain: stores the externals, builds the form choices and shows the screen.
     */
    private void processExternals(JSONObject jsonObject) throws JSONException{

        String error = General.getErrorFromObject(jsonObject);

        if(!error.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.error_geting_visit_intervals), error);
            return;
        }

        // Set before the list is parsed, so a later onCreateView uses displayForm even if the
        // parsing below throws.
        loaded = true;

        external_list = jsonObject.has("ext_list") ? jsonObject.getJSONArray("ext_list") : new JSONArray();

        // Form choices use form_name as the label and form_id as the value. displayNewField later
        // matches on the same form_id.
        chsForms = General.makeFieldChoices(form_list, "form_name", "form_id");

        displayForm();
    }

    /**
     * Fills the dropdowns, resets the editor to a blank new entry, and builds a fresh adapter over
     * external_list. It runs after each load, including the reload after a save.
     */
    private void displayForm(){

        // Make Scroll Content Visible
        scrollContent.setVisibility(View.VISIBLE);

        try{

            // The form dropdown starts at -1, the value saveExternal treats as no form chosen.
            ddForm.setFieldValue(chsForms, -1);
            // Changing the form rebuilds the field choices for that form and marks the editor
            // changed.
            ddForm.setEventListener((id, value, text) -> {
                displayNewField();
                setChanged(true);
            });

            // Intervals
            JSONArray chsIntervals = new JSONArray();
            // Value 0 is the blank placeholder that saveExternal rejects. The fixed choices
            // Unscheduled (-1) and Most Recent (-2) follow, ahead of the server intervals. For
            // example, two server intervals give five choices in total.
            chsIntervals.put(General.makeChoice("", 0, false));
            chsIntervals.put(General.makeChoice(getString(R.string.unscheduled), -1, true));
            chsIntervals.put(General.makeChoice(getString(R.string.most_recent), -2, true));

            for (int i = 0; i < interval_list.length(); i++){

                // Get Interval Object
                JSONObject choice = interval_list.getJSONObject(i);

                // Each server interval is listed by int_name, with int_id as its value.
                int value = General.getIntFromObject(choice, "int_id");
                String title = General.getStringFromObject(choice, "int_name");

                // Add
                chsIntervals.put(General.makeChoice(title, value, true));
            }

            // Starts on the placeholder, so an untouched interval fails validation.
            ddInterval.setFieldValue(chsIntervals, 0);
            ddInterval.setEventListener((id, value, text) -> setChanged(true));

            // After a view recreation, txtName is a new EditText and gets its own watcher. On a
            // reload into the same view it keeps the one it already has.
            if (nameWatched != txtName) {
                nameWatched = txtName;
                addTextChangeListener(txtName);
            }

            // The editor always opens as a new entry, so the New and Tap-to-view labels are
            // hidden.
            bNew = true;
            lblNew.setVisibility(View.GONE);
            lblTapToView.setVisibility(View.GONE);

            activityIndicator.dismiss();

            // Create Externals Table Adapter
            externalsAdapter = new ExternalsAdapter();

            // A new adapter is made on every display, so the table shows whatever external_list
            // holds after a reload.
            CommonFunctions.decorateTable(getContext(), 0, tableExternals, externalsAdapter);

            // Swipe to delete, attached once per table view, as a save reloads into the same view
            if (swipeTable != tableExternals) new SwipeHelper(getContext(), tableExternals) {
                @SuppressLint("ResourceAsColor")
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                    // Swipe action that asks for confirmation and then deletes the row at the
                    // swiped position.
                    underlayButtons.add(new SwipeHelper.UnderlayButton(
                            getString(R.string.delete),
                            ContextCompat.getColor(requireContext(), R.color.deleteColor),
                            (pos -> {
                                try {
                                    // org.json returns the stored object itself here, which lets
                                    // deleteExternal find the row again by identity.
                                    deleteExternal(external_list.getJSONObject(pos));
                                }catch(Exception ex){
                                    Log.e(TAG, ex.toString());
                                }
                            })
                    ));
                }
            };
            swipeTable = tableExternals;

            // Cleared last, because filling the dropdowns and text above may have marked the
            // editor changed.
            setChanged(false);

        }catch(Exception ex){
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Asks for confirmation, then removes the entry. An ext_id of "-1" is removed from the local
     * list only. Any other id is first posted to the service and removed locally only after the
     * reply carries no error.
     */
    private void deleteExternal(JSONObject external){

        String title = getString(R.string.confirm_external_variable);
        String msg = getString(R.string.delete_external_variable_alert);
        String okTitle = getString(R.string.ok);
        String cancelTitle = getString(R.string.cancel);

        Utilities.customAlert(getContext(), title, msg, okTitle, cancelTitle, () -> {

            try {
                String id = General.getStringFromObject(external, "ext_id");

                // The id is compared as text, so a numeric -1 from the server reads as "-1" here
                // only if getStringFromObject renders it that way.
                if (id.equals("-1")) {

                    // Remove object
                    for (int x = 0; x < external_list.length(); x++) {

                        JSONObject obj = external_list.getJSONObject(x);

                        // Identity comparison (==) rather than equals, so only this exact instance
                        // is removed, even if another row has the same content.
                        if (obj == external) {
                            external_list.remove(x);
                            break;
                        }
                    }

                    // notifyDataSetChanged refreshes the whole table, because the removed position
                    // is not tracked.
                    externalsAdapter.notifyDataSetChanged();

                } else {
                    activityIndicator.show();
                    // Post Delete to WS
                    String url = info.wsURL.concat("/external/2");

                    // The delete request carries only the id and goes to the same endpoint path
                    // used to fetch the externals.
                    JSONObject postObject = new JSONObject();
                    postObject.put("ext_id", id);

                    APIHelper apiHelper = new APIHelper(requireContext(), info);

                    apiHelper.jsonObjectPostRequest(url, postObject, (object, success) -> {
                        activityIndicator.dismiss();
                        if (success) {
                            try {
                                // Any non-blank error text stops the removal and leaves the row in
                                // the table.
                                String error = General.getStringFromObject(object, "error").trim().trim();

                                if (!error.isEmpty()) {
                                    Utilities.showWsError(requireContext(), getString(R.string.delete_external_failed), error);
                                    return;
                                }

                                for (int i = 0; i < external_list.length(); i++) {

                                    JSONObject ext = external_list.getJSONObject(i);
                                    if (ext == external) {
                                        external_list.remove(i);
                                        break;
                                    }
                                }

                                externalsAdapter.notifyDataSetChanged();

                            } catch (Exception ex) {
                                Log.e(TAG, ex.toString());
                            }
                        }
                    });
                }
            }catch(Exception ex){
                Log.e(TAG, ex.toString());
            }

        }, null);

    }

    /**
     * Watches the name field. Any edit marks the form changed, and a non-empty name also clears
     * the red error box that saveExternal sets.
     */
    private void addTextChangeListener(final EditText txt){

        txt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the name also marks the form changed.
                if(txt.getText().toString().isEmpty()){
                    // Emptying the name still counts as a change; the required-name check happens
                    // only on save.
                    setChanged(true);
                }else{
                    // Clear Error
                    clearError(txt);
                    setChanged(true);
                }
            }
        });
    }

    /**
     * Appends the required-name message and marks the element with the error background. Other
     * fields use setError on the dropdown instead.
     */
    private void addToErrorList(View element){
        // %n adds a platform line separator before each message, so errList starts with one; the
        // check in saveExternal trims it away.
        errList = String.format("%s%n%s", errList, getString(R.string.ext_var_required));
        element.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View element){
        element.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    /**
     * Validates every field before posting, so all problems are reported in one alert. The button
     * is disabled until validation fails or the request returns, which blocks double submits.
     */
    @OnClick(R.id.lblSave)
    void saveExternal(){

        lblSave.setEnabled(false);
        errList = "";

        // Clear Current Focus
        View focus = requireActivity().getCurrentFocus();
        // Clearing focus before reading the fields lets any widget that commits its value on focus
        // loss do so first.
        if (focus != null) focus.clearFocus();

        boolean error;

        // Validate Name
        error = txtName.getText().toString().trim().isEmpty();
        // Whitespace-only names fail, but a valid name is posted untrimmed.
        if(error)addToErrorList(txtName);else clearError(txtName);

        // Validate Interval
        error = ddInterval.getCurrentValue() == 0;
        if(error){
            ddInterval.setError(true);
            errList = String.format("%s%n%s", errList, getString(R.string.interval_required));
        } else{
            ddInterval.setError(false);
        }

        // Validate Field
        error = ddField.getCurrentValue() == -1;
        if(error){
            ddField.setError(true);
            errList = String.format("%s%n%s", errList, getString(R.string.field_required));
        } else{
            ddField.setError(false);
        }

        // Validate Form
        error = ddForm.getCurrentValue() == -1;
        if(error){
            ddForm.setError(true);
            errList = String.format("%s%n%s", errList, getString(R.string.form_required));
        } else{
            ddForm.setError(false);
        }

        // Example: a blank name and no form selected leave errList with two messages on separate
        // lines. Trim removes the leading separator, and the alert lists both messages under the
        // save-error heading.
        if(!errList.trim().isEmpty()){
            // Error Present
            lblSave.setEnabled(true);
            Utilities.showAlert(getContext(),
                    getString(R.string.save_unsuccessful),
                    String.format("%s:%n%s", getString(R.string.error_saving_external_variable), errList));
            return;
        }

        // Continue with Web Service
        activityIndicator.show();

        JSONObject postObject = new JSONObject();

        try{

            // The selected dropdown values are posted as the interval, field and form ids.
            postObject.put("ext_int_id", ddInterval.getCurrentValue());
            postObject.put("ext_field_id", ddField.getCurrentValue());
            postObject.put("ext_form_id", ddForm.getCurrentValue());
            postObject.put("ext_name", txtName.getText().toString());
            // A new entry is sent with ext_id -1. An edited one reuses the id of the row loaded by
            // goAheadLoad.
            postObject.put("ext_id", bNew ? -1 : General.getIntFromObject(currObject, "ext_id"));

            // Post Web Service
            String url = info.wsURL.concat("/external/1");

            // Show activity indicator
            activityIndicator.show();

            APIHelper apiHelper = new APIHelper(requireContext(), info);

            // Re-enables the button and hides the indicator before anything else, whatever the
            // outcome.
            apiHelper.jsonObjectPostRequest(url, postObject, (object, success) -> {
                lblSave.setEnabled(true);
                activityIndicator.dismiss();
                if (success) {
                    processSave(object);
                }
            });
        }catch(Exception ex){
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * After a successful save the editor is reset to a new blank entry and all lists are fetched
     * again, so the table shows the data as the server stored it.
     */
    private void processSave(JSONObject jsonObject){

        String error = General.getErrorFromObject(jsonObject);

        if(!error.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.save_external_variable_failed), error);
            return;
        }

        setChanged(false);
        goAheadNew();

        // Scroll to top
        scrollContent.scrollTo(0,0);
        // Reload Externals
        loadForm();
    }

    /**
     * Resets the editor to a blank new entry and rebuilds the field choices for the cleared form.
     */
    private void goAheadNew(){
        bNew = true;
        lblNew.setVisibility(View.GONE);
        // Setting the text fires the name watcher, which marks the editor changed; the
        // setChanged(false) on the next lines clears it again.
        txtName.setText(null);
        currObject = null;
        setChanged(false);
        // Resets the dropdowns to their starting values: form and field to -1, interval to the 0
        // placeholder.
        ddForm.setSelection(-1);
        ddField.setSelection(-1);
        ddInterval.setSelection(0);
        // There is no loaded entry to view, which matches currObject being null.
        lblTapToView.setVisibility(View.GONE);
        displayNewField();
    }

    /**
     * Rebuilds the field dropdown from the currently selected form. It finds that form in
     * form_list by form_id and offers its form_fields, labelled by fname with _uid_ as the value.
     */
    private void displayNewField(){

        try {
            int form_id = ddForm.getCurrentValue();

            JSONArray choices = new JSONArray();
            boolean bFound = false;
            // Linear search; no match, as with the -1 "no form" value, leaves choices empty.
            for (int i = 0; i < form_list.length(); i++) {

                if (General.getIntFromObject(form_list.getJSONObject(i), "form_id") == form_id) {
                    currFormObject = form_list.getJSONObject(i);
                    bFound = true;
                    break;
                }
            }

            // If nothing matches, currFormObject keeps its previous form, but that value is not
            // used further here.
            if (bFound)
                choices = General.makeFieldChoices(currFormObject.getJSONArray("form_fields"), "fname", "_uid_");

            // The field always restarts at -1, so changing the form forces a new field choice.
            ddField.setFieldValue(choices, -1);
            ddField.setEventListener((id, value, text) -> setChanged(true));

        }catch(Exception ex){
            Log.e(TAG, ex.toString());
        }
    }

    private void setChanged(boolean changed) {
        bChanged = changed;
    }

    @Override
    public boolean onBackPressed() {
        if (bChanged){
            showAlert();
            return true;
        } else {
            return false;
        }
    }

    @OnClick(R.id.btnBack)
    public void moveBack(){
        if (bChanged){
            showAlert();
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Leaving is confirmed by popping this fragment; choosing No does nothing.
     */
    private void showAlert(){

        String title = getString(R.string.changes_not_saved);
        String msg = getString(R.string.leave_account_manager_before_saving);
        String yesTitle = getString(R.string.yes);
        String noTitle = getString(R.string.no);

        Utilities.customAlert(getContext(), title, msg, yesTitle, noTitle, () -> getParentFragmentManager().popBackStack(), null);

    }

    /**
     * Opens the detail screen for the loaded entry, passed as JSON text. The label is visible only
     * after goAheadLoad, so currObject is set whenever it can be tapped.
     */
    @OnClick(R.id.lblTapToView)
    void viewVariable(){

        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putString("CurrObject", currObject.toString());

        ExtDepFragment extDepFragment = new ExtDepFragment();
        extDepFragment.setArguments(bundle);

        ((HomeActivity)requireActivity()).goToFragment(extDepFragment);
    }

    @OnClick(R.id.lblNew)
    void newTapped(){
        if(bChanged)
            showAlert("New");
        else
            goAheadNew();
    }

    /**
     * Confirmation for discarding edits. "Load" clears the flag and loads pendingObject; any other
     * action, such as "New", resets to a blank entry.
     */
    private void showAlert(String action){

        String title = getString(R.string.changes_not_saved);
        String msg = getString(R.string.leave_account_manager_before_saving);
        String yesTitle = getString(R.string.yes);
        String noTitle = getString(R.string.no);

        Utilities.customAlert(getContext(), title, msg, yesTitle, noTitle, () -> {
            if(action.equals("Load")) {
                setChanged(false);
                goAheadLoad();
            } else
                goAheadNew();
        }, null);
    }

    private void goAheadLoad(){

        // With unsaved changes, the user is asked first. When the user confirms, the flag is
        // cleared and the second call to goAheadLoad then takes the else branch.
        if(bChanged) {
            showAlert("Load");
        }else{

            // Loading copies the tapped row into currObject, so a later save sends that row's
            // ext_id.
            currObject = pendingObject;
            JSONObject item = currObject;

            String name = General.getStringFromObject(item, "ext_name");
            bNew = false;
            lblNew.setVisibility(View.VISIBLE);
            // Setting the name fires the watcher and marks the editor changed; the
            // setChanged(false) at the end undoes that.
            txtName.setText(name);
            lblTapToView.setVisibility(View.VISIBLE);

            int form_id = General.getIntFromObject(item, "ext_form_id");
            // The form must be selected before displayNewField, because that call rebuilds the
            // field choices from the selected form; only then can the field below be selected.
            ddForm.setSelection(form_id);
            displayNewField();

            int field_id = General.getIntFromObject(item, "ext_field_id");
            ddField.setSelection(field_id);

            int int_id = General.getIntFromObject(item, "ext_int_id");
            ddInterval.setSelection(int_id);

            setChanged(false);
        }
    }

    /**
     * Table adapter over external_list. Each row shows the name and a "form: field - interval"
     * line, and tapping it loads that entry into the editor.
     */
    private class ExternalsAdapter extends RecyclerView.Adapter<DetailLabelViewHolder> {

        @NonNull
        @Override
        public DetailLabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_unsch_visits, parent, false);

            return new DetailLabelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailLabelViewHolder holder, final int position) {

            try {
                JSONObject item = external_list.getJSONObject(position);

                String title = General.getStringFromObject(item, "ext_name");
                String form_name = General.getStringFromObject(item, "ext_form_txt");
                String field_name = General.getStringFromObject(item, "ext_field_txt");
                String int_name = General.getStringFromObject(item, "ext_int_txt");

                holder.lblTitle.setText(title);
                // Example: form text "Vitals", field text "Weight" and interval text "Week 4" give
                // "Vitals: Weight - Week 4".
                String detail = String.format("%s: %s - %s", form_name, field_name, int_name);
                holder.lblDetail.setText(detail);

                // Colors
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                // Set Position
                holder.layoutRow.setId(position);

                holder.layoutRow.setOnClickListener(view -> {

                    try {
                        // If the lookup fails, pendingObject keeps its earlier value and
                        // goAheadLoad still runs with it.
                        pendingObject = external_list.getJSONObject(view.getId());
                    }catch(Exception ex){
                        Log.e(TAG, ex.toString());
                    }

                    goAheadLoad();
                });

            }catch(Exception ex){
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until the externals list has arrived.
            return external_list != null ? external_list.length() : 0;
        }
    }

}
