/*
 * Shows a form that creates a new site or edits an existing one, and posts its changes as JSON to
 * endpoints under info.wsURL. onCreateView binds the views and calls configure, which reads the
 * fragment arguments and calls loadForm. loadForm calls setColors, which hides the content. For an
 * existing site it then fetches the site's study list before calling continueToLoad, which fills
 * the fields, builds the studies table and shows the content. Saving, the active switch and each
 * study row's switch each post their own request and then update the local JSON. The shared
 * bChanged flag drives the Done label and the prompt shown before leaving with unsaved edits.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.AddSiteViewHolder;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSiteFragment extends Fragment implements IOnBackPressed {

    /**
     * ButterKnife fills these fields in onCreateView, so no method that touches them may run
     * before that bind.
     */
    @BindView(R.id.lblDone)				TextView lblDone;
    @BindView(R.id.navTitle)			TextView navTitle;
    @BindView(R.id.lblMemberSince)		TextView lblMemberSince;
    @BindView(R.id.lblDBID)				TextView lblDBID;
    @BindView(R.id.scrollContent)		ScrollView scrollContent;
    @BindView(R.id.lblSiteID)			TextView lblSiteID;
    @BindView(R.id.lblSiteName)			TextView lblSiteName;
    @BindView(R.id.lblSiteType)			TextView lblSiteType;
    @BindView(R.id.lblSiteStudies)		TextView lblSiteStudies;
    @BindView(R.id.lblSelectAllStudies)	TextView lblSelectAllStudies;
    @BindView(R.id.lblSaveSite)			TextView lblSaveSite;
    @BindView(R.id.txtSiteName)			EditText txtSiteName;
    @BindView(R.id.txtSiteID)			EditText txtSiteID;
    @BindView(R.id.ddSiteType)			CustomDD ddSiteType;
    @BindView(R.id.swDeactivate)		CustomSwitch swDeactivate;
    @BindView(R.id.tableStudies)		RecyclerView tableStudies;
    @BindView(R.id.cardStudies)			CardView cardStudies;

    /**
     * Created only at the end of continueToLoad, so it stays null until the form has finished
     * loading.
     */
    private RecyclerAdapter recyclerAdapter;
    /**
     * Set when the user edits something and cleared after a successful save or status change. When
     * set, leaving the form needs a confirmation.
     */
    private boolean bChanged;
    private Info info;
    /**
     * Parsed from the "userInfo" argument. An empty object means a new site. It is rebuilt locally
     * after the first successful save.
     */
    private JSONObject siteInfo;
    /**
     * Filled from the /site/3 response, so it is null for a site that has never been saved. Each
     * entry's "member" value is changed in place by the row switches and by select-all.
     */
    private JSONArray studyList;
    private AlertDialog activityIndicator;
    /**
     * -1 while the site has no server id. It turns into the id returned by the first save.
     */
    private int siteID = -1;
    /**
     * Position of the highlighted study row; -1 highlights none.
     */
    private int selIndex = -1;
    /**
     * Validation messages joined by line breaks. saveTapped resets it to empty on each run.
     */
    private String errorList = "";
    private final String TAG = "AddSiteFragment";

    public AddSiteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_site, container, false);
        // Binding has to happen before configure, which reads and writes the bound views.
        ButterKnife.bind(this,view);
        lblDone.setVisibility(VISIBLE);
        lblDone.setText(getString(R.string.done));
        configure();
        return view;
    }

    private void configure() {
        try {
            Bundle args = getArguments();
            if(args != null) {
                info = args.getParcelable("Info");
                siteInfo = new JSONObject(args.getString("userInfo"));
                // site_id is read only when the object has keys. A new site keeps -1, which the
                // rest of the form treats as unsaved.
                siteID = siteInfo.length() > 0?General.getIntFromObject(siteInfo, "site_id") : -1;
            }
            // One progress dialog is shared by every request in the fragment. Each callback
            // dismisses it before handling the result.
            activityIndicator = Utilities.progressDialog(getContext());
            // An empty site object is a new site, which takes the "add" title.
            navTitle.setText(siteInfo.length() > 0?getString(R.string.edit_existing_site):getString(R.string.add_new_site));
            // The watchers are attached before continueToLoad sets the field text, so that text
            // also fires them. continueToLoad clears the changed flag afterwards for that reason.
            addListenerTxt(txtSiteID);
            addListenerTxt(txtSiteName);
            loadForm();
        }catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Runs on every loadForm. After a new site's first save it runs again with a real siteID,
     * which shows the database id, member-since date, switch and studies card.
     */
    private void setColors() {
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        // Stays hidden until continueToLoad runs. If loading the studies fails, the form remains
        // hidden.
        scrollContent.setVisibility(GONE);
        lblMemberSince.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDBID.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblSiteID.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblSiteName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblSiteType.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblSiteStudies.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        General.makeBuilderButton(lblSaveSite, info.segColor);
        General.makeBuilderButton(lblSelectAllStudies, info.segColor);
        lblDBID.setVisibility(siteInfo.length() > 0?VISIBLE:GONE);
        lblMemberSince.setVisibility(siteInfo.length() > 0?VISIBLE:GONE);

        if(siteInfo.length() > 0) {
            lblMemberSince.setText(String.format("%s: %s",getString(R.string.member_since),
                    General.getStringFromObject(siteInfo, "date_created")));

            lblDBID.setText(String.format("%s: %s",getString(R.string.database_ID),
                    General.getStringFromObject(siteInfo, "site_id")));
        }

        // The result of this permission check decides whether the save button shows, and whether
        // the active switch shows for a saved site.
        boolean rightGranted = info.rightGranted(11, 3, info.host_rights_list);
        swDeactivate.setVisibility(rightGranted && siteID != -1?VISIBLE:GONE);
        lblSaveSite.setVisibility(rightGranted?VISIBLE:GONE);
        // Study membership needs a server site id, so the studies table appears only for saved
        // sites.
        tableStudies.setVisibility(siteID != -1?VISIBLE:GONE);
        cardStudies.setVisibility(siteID != -1?VISIBLE:GONE);
        // The asterisk marks the three fields that saveTapped requires.
        lblSiteType.setText(String.format("%s %s",getString(R.string.site_type), "*"));
        lblSiteName.setText(String.format("%s %s",getString(R.string.site_name), "*"));
        lblSiteID.setText(String.format("%s %s",getString(R.string.site_identification_number), "*"));
    }

    /**
     * A saved site first loads its study list from the server. A new site goes straight to
     * continueToLoad.
     */
    private void loadForm() {
        setColors();
        if(siteID != -1) {
            JSONObject params = new JSONObject();
            try {
                params.put("site_id",siteID);
                // POSTs {"site_id": siteID} to /site/3. processLoadForm reads "study_list" from
                // the reply.
                String url = info.wsURL.concat("/site/3");
                activityIndicator.show();
                new APIHelper(requireContext(), info).jsonObjectPostRequest(url, params, (result, success) -> {
                    // If the request does not succeed, nothing else runs and the content stays
                    // hidden.
                    activityIndicator.dismiss();
                    if(success) {
                        try {
                            processLoadForm(result);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
            }catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }else continueToLoad();
    }

    /**
     * An error message in the reply shows a dialog and stops the load. Otherwise the study list is
     * stored before the form is filled, so the adapter can count rows from it.
     */
    private void processLoadForm(JSONObject responseObj) throws JSONException {
        String errMsg = General.getErrorFromObject(responseObj);
        if(!errMsg.isEmpty())
            Utilities.showWsError(requireContext(), getString(R.string.get_studies_failed),errMsg);
        else{
            studyList = responseObj.getJSONArray("study_list");
            continueToLoad();
        }
    }

    /**
     * Fills and reveals the form. It runs once per loadForm, either directly or after the study
     * list arrives.
     */
    private void continueToLoad() {
        scrollContent.setVisibility(VISIBLE);
        JSONArray siteTypes = new JSONArray();
        // The blank first choice has value -1. saveTapped treats -1 as "no type selected".
        siteTypes.put(General.makeChoice("",-1, false));
        siteTypes.put(General.makeChoice(getString(R.string.provider),1, true));
        siteTypes.put(General.makeChoice(getString(R.string.administrative),2, true));
        ddSiteType.setFieldValue(siteTypes, -1);
        // Any event from the dropdown marks the form changed.
        ddSiteType.setEventListener((tag1, tag2, tag3) -> setChanged(true));

        if(siteInfo != null) {
            txtSiteName.setText(General.getStringFromObject(siteInfo, "site_name"));
            txtSiteID.setText(General.getStringFromObject(siteInfo, "site_id_no"));
            ddSiteType.setSelection(General.getIntFromObject(siteInfo, "site_type"));
            String active = General.getStringFromObject(siteInfo, "site_active");
            // A null or empty site_active value counts as active, so a site with no status starts
            // with the switch on.
            boolean bActive = active == null || active.equals("")||General.getBooleanFromObject(siteInfo, "site_active");
            swDeactivate.setChecked(bActive);
            // The label names the action the switch would take next: an active site offers
            // "deactivate".
            swDeactivate.setText(getString(bActive?R.string.deactivate_site:R.string.activate_site));
        }

        // The switch callback is added after setChecked above, so the callback is not registered
        // while the stored state is applied.
        addListenerSw();

        recyclerAdapter = new RecyclerAdapter();
        CommonFunctions.decorateTable(getContext(), 1, tableStudies, recyclerAdapter);

        // Setting the field text above fired the text watchers, so the flag is reset to show a
        // freshly loaded form as unchanged.
        setChanged(false);
    }

    private void addListenerTxt(EditText txt) {
        // Attaches a watcher that reacts only after each edit. The other two watcher methods do
        // nothing.
        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including emptying a field, marks the form changed. Non-empty text
                // also clears the field's error box.
                if(txt.getText().toString().isEmpty())
                    setChanged(true);
                else{
                    clearError(txt);
                    setChanged(true);
                }
            }
        });
    }

    /**
     * Each switch toggle immediately posts the new active state to /site/2 for this site; it does
     * not wait for Save.
     */
    private void addListenerSw() {
        swDeactivate.setCallBack(isChecked -> {
            // Records whether there were unsaved edits before the toggle. A successful status
            // change clears the flag, and this value lets the earlier edits be flagged again.
            final boolean wasChanged = bChanged;
            setChanged(true);
            try {
                String site_status_url = info.wsURL.concat("/site/2");
                JSONObject params = new JSONObject();
                params.put("site_id", General.getIntFromObject(siteInfo, "site_id"));
                // "activate" carries the switch's new checked state as converted by
                // numberWithBool.
                params.put("activate", General.numberWithBool(isChecked));
                activityIndicator.show();
                new APIHelper(requireContext(), info).jsonObjectPostRequest(site_status_url, params, (result, success) -> {
                    activityIndicator.dismiss();
                    if(success) {
                        processDeactivate(result);
                        // Runs after processDeactivate's setChanged(false). If edits were pending
                        // before the toggle, the form is marked changed again.
                        if(wasChanged) setChanged(true);
                    }
                });
            }catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        });
    }

    /**
     * If the server reports an error, the flag set by the toggle stays on. On success, the label
     * updates and the flag clears.
     */
    private void processDeactivate(JSONObject responseObj) {
        String errMsg = General.getErrorFromObject(responseObj);
        if(!errMsg.isEmpty())
            Utilities.showWsError(requireContext(), getString(R.string.site_status_failed),errMsg);
        else {
            // The label follows the switch's current position, as in continueToLoad.
            swDeactivate.setText(getString(
                    swDeactivate.isChecked()?R.string.deactivate_site:R.string.activate_site));
            setChanged(false);
        }
    }

    /*
     Marks the form as changed or unchanged and flags the Done label accordingly
     */
    private void setChanged(boolean change) {
        bChanged = change;
        lblDone.setText(bChanged?String.format("%s **",getString(R.string.done)):getString(R.string.done));
    }


    private void addToErrorList(View target, String errMsg) {
        // Each message is added after a line break. With empty errors, a missing name, then a
        // missing ID, the list is "\n<name msg>\n<ID msg>". The target gets the error background.
        errorList = String.format("%s%n%s", errorList, errMsg);
        target.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View target) {
        // Restores the plain background, undoing the error box from addToErrorList.
        target.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    /*
    Validates the form and submits to the server if the data is valid
     */
    @OnClick(R.id.lblSaveSite)
    public void saveTapped() {
        // Turned off so repeated taps do not send duplicate saves. It comes back on when
        // validation fails or the save response arrives.
        lblSaveSite.setEnabled(false);
        errorList = "";
        // Clearing focus ends any edit in progress before the fields are read.
        if(requireActivity() != null && requireActivity().getCurrentFocus() != null)
            requireActivity().getCurrentFocus().clearFocus();

        if(txtSiteName.getText().toString().trim().isEmpty())
            addToErrorList(txtSiteName, getString(R.string.site_name_required));
        else clearError(txtSiteName);

        if(txtSiteID.getText().toString().trim().isEmpty())
            addToErrorList(txtSiteID, getString(R.string.site_ID_number_required));
        else clearError(txtSiteID);

        // -1 is the blank placeholder choice added in continueToLoad.
        if(ddSiteType.getCurrentValue() == -1) {
            ddSiteType.setError(true);
            // The type message goes in front of the list, not after it. With all three missing,
            // the list becomes "<type msg>\n\n<name msg>\n<ID msg>".
            errorList = String.format("%s%n%s",getString(R.string.site_type_required), errorList);
        }else{
            ddSiteType.setError(false);
        }

        // The list starts with a line break, so trim is what decides whether any message was
        // added.
        if(!errorList.trim().isEmpty()) {
            lblSaveSite.setEnabled(true);
            errorList = String.format("%s %n%s",getString(R.string.fix_errors_prior_saving_host), errorList);
            Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful),errorList);
        }else{
            activityIndicator.show();
            JSONObject param = new JSONObject();
            try {
                param.put("site_name",txtSiteName.getText().toString());
                param.put("site_id_no", txtSiteID.getText().toString());
                param.put("site_dynaca", 1);
                param.put("site_active", swDeactivate.isChecked());
                // Sends -1 when siteInfo is empty. In processSave, a siteID of 0 or below causes
                // the id from the reply to be used.
                param.put("site_id", siteInfo.length() > 0?General.getIntFromObject(siteInfo, "site_id"):-1);
                param.put("site_type", ddSiteType.getCurrentValue());

                JSONArray studyIDArray = new JSONArray();
                // A new site has no study list, so it saves with an empty member_studies array.
                if(studyList != null) {
                    for(int i = 0; i < studyList.length(); i++) {
                        JSONObject stObj = studyList.getJSONObject(i);
                        // Only studies whose "member" value reads as true are sent. For example,
                        // [{st_id 4, member true}, {st_id 7, member false}] gives [4].
                        if(General.getBooleanFromObject(stObj, "member")) {
                            studyIDArray.put(General.getIntFromObject(stObj, "st_id"));
                        }
                    }
                }

                param.put("member_studies", studyIDArray);

                String site_save_url = info.wsURL.concat("/site/1");
                activityIndicator.show();

                new APIHelper(requireContext(), info).jsonObjectPostRequest(site_save_url, param, (result, success) -> {
                    activityIndicator.dismiss();
                    // The button comes back on as soon as a response arrives, whether or not the
                    // request succeeded.
                    lblSaveSite.setEnabled(true);
                    if(success) {
                        try {
                            processSave(result);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });

            }catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private void processSave(JSONObject responseObj) throws JSONException {
        String errMsg = General.getErrorFromObject(responseObj);
        if(!errMsg.isEmpty())
            Utilities.showWsError(requireContext(), getString(R.string.save_site_failed),errMsg);
        else {
            // This branch runs on the first save of a new site: it takes the new id from the reply
            // and builds a local site object.
            if(siteID <= 0) {
                siteID = General.getIntFromObject(responseObj,"site_id");
                siteInfo = new JSONObject();
                siteInfo.put("site_id", siteID);
                // The creation date is the current local time, formatted with the user's date and
                // time formats, so the member-since label has a value without another request.
                String dateMember = CommonFunctions.stringFromDate(Calendar.getInstance().getTime(), 0, info.dateFmtX, info.timeFmtX);

                // Now we can set the site information
                siteInfo.put("date_created",dateMember);
                siteInfo.put("site_id_no", txtSiteID.getText().toString());
                siteInfo.put("site_name", txtSiteName.getText().toString());
                siteInfo.put("site_type", ddSiteType.getCurrentValue());
                siteInfo.put("site_type_txt", ddSiteType.getCurrentText());
                siteInfo.put("site_active", 1);
                siteInfo.put("site_dynaca", 1);
                // siteInfo and siteID must be set before this reload. setColors and loadForm read
                // them to show the studies section and fetch the study list.
                loadForm();
            }

            // Both a first save and an update finish with the form marked unchanged.
            setChanged(false);
        }
    }

    @OnClick(R.id.lblDone)
    public void back() {
        // Tapping Done leaves at once only when nothing is pending. Otherwise it asks first.
        if(bChanged)showAlert();
        else getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller the back press was handled here, so only the
        // confirmation appears.
        if (bChanged) {
            showAlert();
            return true;
        }
        return false;
    }

    private void showAlert() {
        // "Yes" pops the back stack; "No" passes null, so the dialog just closes and the form
        // stays open.
        Utilities.customAlert(getContext(),
                getString(R.string.changes_not_saved),
                getString(R.string.leave_host_form_without_saving),
                getString(R.string.yes),
                getString(R.string.no),
                () -> getParentFragmentManager().popBackStack(), null);
    }

    @OnClick(R.id.lblSelectAllStudies)
    void selectAllTapped() {
        // Marks every study as a member only in local memory. The server learns of it when
        // saveTapped sends member_studies.
        for(int i =0; i < studyList.length(); i++) {
            try {
                JSONObject obj = studyList.getJSONObject(i);
                obj.put("member", true);
            }catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        // Rows are redrawn so their switches show the new member values.
        if(recyclerAdapter != null)
            recyclerAdapter.notifyDataSetChanged();
        setChanged(true);
    }

    /*
    Adds the site to a study or removes it from the study, depending on addSite
     */
    private void addRemSiteToSiteStudies(boolean addSite, JSONObject studyObj) {
        // /site/7 adds the site to a study and /site/8 removes it. Both take the study's st_id and
        // this siteID.
        String url = info.wsURL.concat(addSite?"/site/7":"/site/8");
        JSONObject param = new JSONObject();
        try {
            param.put("st_id", General.getIntFromObject(studyObj, "st_id"));
            param.put("site_id", siteID);
            activityIndicator.show();
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, param, (result, success) -> {
                activityIndicator.dismiss();
                if(success) {
                    try {
                        String errMsg = General.getErrorFromObject(result);
                        if(!errMsg.isEmpty())
                            Utilities.showWsError(requireContext(), getString(addSite?R.string.add_site_failed:R.string.remove_site_failed),errMsg);
                        else{
                            // The local flag changes only after the server accepts the change, and
                            // it is stored as 1 or 0.
                            studyObj.put("member", addSite?1:0);
                        }
                    }catch (Exception e) {
                        Log.e(TAG,e.toString());
                    }
                }
            });
        }catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /*==============================================================================================
    R E C Y L C E  R   A D A P T E R      S T A R T   S    E C T I O N
    ==============================================================================================*/
    private class RecyclerAdapter extends RecyclerView.Adapter<AddSiteViewHolder> {
        @NonNull
        @Override
        public AddSiteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row uses the row_adduser_study layout.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_adduser_study, parent, false);
            return new AddSiteViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull AddSiteViewHolder holder, final int position) {
            try {
                // Each row reads its data straight from studyList by position. The adapter keeps
                // no copy.
                final JSONObject jsonObject = studyList.getJSONObject(position);
                String studyNm = General.getStringFromObject(jsonObject, "st_name");
                String studyID = General.getStringFromObject(jsonObject, "st_id");
                String nbrUsers = General.getStringFromObject(jsonObject, "no_users");

                holder.lblDetail.setVisibility(VISIBLE);
                holder.lblDetail.setText(String.format("%s: %s", getString(R.string.number_of_users), nbrUsers));
                holder.lblTitle.setText(String.format("%s:%s", studyID, studyNm));
                final boolean assigned = General.getBooleanFromObject(jsonObject, "member");
                holder.swInclude.setChecked(assigned);

                // A change on a row switch is sent to the server right away through
                // addRemSiteToSiteStudies.
                holder.swInclude.setCallBack(isChecked -> {
                    try {
                        // Uses the holder's current adapter position rather than the bound
                        // position, so the callback reaches the study the row now shows.
                        final JSONObject jsonObject1 = studyList.getJSONObject(holder.getAdapterPosition());
                        // Membership changes are sent immediately, so they leave the changed flag as it is.
                        setChanged(bChanged);
                        if(isChecked) { // Go ahead and assign site to study
                            addRemSiteToSiteStudies(true, jsonObject1);
                        }else{ // Trying to remove - need to see if it has users or not
                            int nbrUsers1 = General.getIntFromObject(jsonObject1, "no_users");
                            // A study that still has users cannot lose this site. The switch is
                            // turned back on and the user sees why.
                            if(nbrUsers1 > 0) { // Cannot remove - need to reverse
                                holder.swInclude.setChecked(true);
                                if(!bChanged) setChanged(false);
                                Utilities.showAlert(getContext(),
                                        getString(R.string.can_not_remove_site_from_study),
                                        getString(R.string.remove_all_users_from_site));
                            }else {
                                addRemSiteToSiteStudies(false, jsonObject1); // Can proceed
                            }
                        }
                    }catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });

                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));

                // The row's view id holds its position, so the click handler can read which row
                // was tapped.
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(view -> {
                    // Storing the tapped row and redrawing every row moves the highlight there.
                    selIndex = view.getId();
                    notifyDataSetChanged();
                });

                int theRowColor;
                // Only the row at selIndex gets the highlight colour; all other rows use the card
                // colour.
                theRowColor = selIndex == position?R.color.hl_color:R.color.card_color;
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(),theRowColor));
            }catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Gives zero rows while studyList is null, as it is for an unsaved site.
            return studyList != null?studyList.length():0;
        }
    }
    /*==============================================================================================
    R E C Y L C E  R   A D A P T E R      E N D   S    E C T I O N
    ==============================================================================================*/
}
