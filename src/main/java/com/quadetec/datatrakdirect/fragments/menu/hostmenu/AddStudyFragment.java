/*
 * Drives a form that creates a new study or edits an existing one, then sends it to a web service.
 * Arguments are read once the views are bound, and the form stays hidden until the
 * therapeutic-area list loads; then the dropdowns, switches and area rows are filled and change
 * listeners are attached. Edits set a shared dirty flag that decides whether leaving asks for
 * confirmation. Saving checks the required fields, builds a JSON body from the widgets and the
 * include flags stored on the loaded area list, and handles the response differently for creation
 * and update. A separate request toggles a study between archived and active.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.AddSiteViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IOnBackPressed so that onBackPressed applies the same leave check as the Done label.
 */
public class AddStudyFragment extends Fragment implements IOnBackPressed {
    /**
     * Progress dialog built in configure. loadForm, archiveStudyTapped and saveStudy show it, and
     * their response callbacks dismiss it.
     */
    private AlertDialog activityIndicator;
    private Info info;
    /**
     * Study being edited, parsed from the "studyInfo" argument. Null means the form creates a new
     * study, and most visibility choices follow from that.
     */
    private JSONObject studyInfo;
    /**
     * Therapeutic areas from the service. onBindViewHolder writes an "include" flag into each
     * bound entry, and saveStudy reads those flags back.
     */
    private JSONArray taList;
    /**
     * Existing studies for the default-study dropdown. A null or empty list sets bNoDefault.
     */
    private JSONArray studiesList;
    /**
     * Becomes true in processTA when there are no studies to copy from, and stays false until that
     * response arrives.
     */
    private boolean bNoDefault = false;
    /**
     * Database id of the edited study, or -1 for a new one. Many checks below test against -1.
     */
    private int studyID = -1;
    /**
     * Newline-separated validation messages. saveStudy resets it to "" before addToErrorList
     * appends, and that append needs it non-null.
     */
    private String errorList;
    /**
     * Dirty flag. setChanged sets it so the Done label shows the marker, and it is read when the
     * user leaves the form.
     */
    private boolean bChanged;
    private boolean bOriginUser;
    /**
     * Set only after a create request returns no error. Together with bOriginUser it makes goBack
     * open the study manager instead of popping the back stack.
     */
    private boolean bStudyCreated;
    /**
     * Archived state shown by lblArchiveStudy. processTA derives it from st_active, and it flips
     * after each successful status change.
     */
    private boolean bStudyArchived;
    /**
     * Area ids already attached to the edited study (st_ta), or an empty array for a new one. It
     * is used only to seed each row's first include value.
     */
    private JSONArray actTaList;


    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblMemberSince) TextView lblMemberSince;
    @BindView(R.id.lblDBID) TextView lblDBID;
    @BindView(R.id.lblArchiveStudy) TextView lblArchiveStudy;
    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.txtStudyName) EditText txtStudyName;
    @BindView(R.id.lblStudyName) TextView lblStudyName;
    @BindView(R.id.txtStudyDesc) EditText txtStudyDesc;
    @BindView(R.id.lblStudyDesc) TextView lblStudyDesc;
    @BindView(R.id.txtProtocolId) EditText txtProtocolId;
    @BindView(R.id.lblStudyProID) TextView lblStudyProID;
    @BindView(R.id.ddStudyType) CustomDD ddStudyType;
    @BindView(R.id.lblStudyType) TextView lblStudyType;
    @BindView(R.id.ddDefaultStudy) CustomDD ddDefaultStudy;
    @BindView(R.id.lblDefaultStudy) TextView lblDefaultStudy;
    @BindView(R.id.swCopySite) CustomSwitch swCopySite;
    @BindView(R.id.swCopySubject) CustomSwitch swCopySubject;
    @BindView(R.id.swCopyFile) CustomSwitch swCopyFile;
    @BindView(R.id.lblSubInves) TextView lblSubInves;
    @BindView(R.id.swPatInves) CustomSwitch swPatInves;
    @BindView(R.id.lblThArea) TextView lblThArea;
    @BindView(R.id.tableThList) RecyclerView tableThList;
    @BindView(R.id.cardThList) CardView cardThList;
    @BindView(R.id.txtKeyWord) EditText txtKeyWord;
    @BindView(R.id.lblKeyWord) TextView lblKeyWord;
    @BindView(R.id.ll_copyRights) LinearLayout llCopyrights;
    @BindView(R.id.lblSaveStudy) TextView lblSaveStudy;

    private final String TAG = "AddStudyFragment";

    /**
     * Binding must happen before configure, because configure touches the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_study, container, false);
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    /**
     * A missing Bundle leaves everything unset. Any parse error is logged and stops setup midway,
     * so the form never loads.
     */
    private void configure() {
        Bundle args = getArguments();
        if (args != null) {
            try {
                info = args.getParcelable("Info");
                bOriginUser = args.containsKey("origin") && args.getBoolean("origin");
                // "studies_list" and "studyInfo" arrive as JSON strings and are parsed here. A
                // malformed string throws into the catch below.
                studiesList = args.containsKey("studies_list") ? new JSONArray(args.getString("studies_list")) : null;
                studyInfo = args.containsKey("studyInfo") && args.getString("studyInfo") != null ?
                        new JSONObject(args.getString("studyInfo")) : null;
                // A missing studyInfo or a missing st_id leaves -1, so the form behaves as a
                // creation.
                studyID = studyInfo != null && studyInfo.has("st_id") ? General.getIntFromObject(studyInfo, "st_id") : -1;

                // Created before setColors, because setColors ends in loadForm, which shows this
                // dialog.
                activityIndicator = Utilities.progressDialog(getContext());
                setColors();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Applies texts and theme colors, then runs adjustFields and loadForm in that order. The
     * scroll view is hidden here and is shown again only by processTA, after the area request
     * succeeds.
     */
    private void setColors() {
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));

        boolean bEdit = studyInfo != null;
        navTitle.setText(bEdit ? getString(R.string.edit_existing_study) : getString(R.string.add_new_study));
        lblMemberSince.setVisibility(bEdit ? View.VISIBLE : View.GONE);
        lblDBID.setVisibility(bEdit ? View.VISIBLE : View.GONE);
        if (bEdit) {
            String membersince = String.format("%s: %s", getString(R.string.member_since),
                    General.getStringFromObject(studyInfo, "date_created"));
            lblMemberSince.setText(membersince);
            String studyid = String.format("%s: %s", getString(R.string.database_ID),
                    General.getStringFromObject(studyInfo, "st_id"));
            lblDBID.setText(studyid);
        }

        scrollContent.setBackgroundColor(info.bgColor);
        scrollContent.setVisibility(View.GONE);

        lblMemberSince.setTextColor(info.titleColor);
        lblDBID.setTextColor(info.titleColor);
        lblStudyDesc.setTextColor(info.titleColor);
        lblStudyName.setTextColor(info.titleColor);
        lblStudyProID.setTextColor(info.titleColor);
        lblStudyType.setTextColor(info.titleColor);
        lblDefaultStudy.setTextColor(info.titleColor);
        lblThArea.setTextColor(info.titleColor);
        swCopyFile.setTextColor(info.titleColor);
        swCopySite.setTextColor(info.titleColor);
        swCopySubject.setTextColor(info.titleColor);

        lblSubInves.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblKeyWord.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        General.makeBuilderButton(lblSaveStudy, info.segColor);

        adjustFields();
        loadForm();
    }

    /**
     * Recomputes visibility from the current study type, bNoDefault, studyID and the user's
     * rights. It runs once before the area request returns, again in processTA, and on every
     * study-type change, so each pass must give the full result on its own.
     */
    private void adjustFields() {
        // 30 = standalone medical coding study type
        boolean standalone = ddStudyType.getCurrentValue() == 30;
        lblDefaultStudy.setVisibility(standalone ? View.GONE : View.VISIBLE);
        ddDefaultStudy.setVisibility(standalone ? View.GONE : View.VISIBLE);
        llCopyrights.setVisibility(standalone ? View.GONE : View.VISIBLE);

        // Before processTA runs, bNoDefault is still false, so this branch applies on the first
        // call even when no studies exist.
        if (!bNoDefault) {
            if (studyID != -1) {
                lblDefaultStudy.setTextColor(Color.LTGRAY);
                ddDefaultStudy.setEnabled(false);
            }
        } else {
            // With nothing to copy from, the copy switches and the archive link are hidden, and
            // the dropdown is relabeled as a prepopulate choice.
            llCopyrights.setVisibility(View.GONE);
            lblArchiveStudy.setVisibility(View.GONE);
            lblDefaultStudy.setText(getString(R.string.prepopulate_study));
            lblDefaultStudy.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        }

        // The same right check gates both the archive link, which also needs an existing study,
        // and the save label.
        boolean rightGranted = info.rightGranted(13, 1, info.host_rights_list);
        if (!rightGranted || studyID == -1) {
            lblArchiveStudy.setVisibility(View.GONE);
        }
        lblSaveStudy.setVisibility(rightGranted ? View.VISIBLE : View.GONE);

        // Copy options apply only at creation, so editing hides them whatever the study type.
        if (studyID != -1) {
            llCopyrights.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the therapeutic areas. Only a successful response reaches processTA; a failed one
     * dismisses the dialog and leaves the form hidden.
     */
    private void loadForm() {
        activityIndicator.show();
        String taUrl = info.wsURL.concat("/ta/1");

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(taUrl, (response, bSuccess) -> {
            activityIndicator.dismiss();
            if (bSuccess) {
                try {
                    processTA(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * A service error stops here with a dialog and leaves the form hidden. Otherwise the areas,
     * dropdowns, switches and rows are set up, and values are filled before the text and switch
     * listeners are added.
     */
    private void processTA(JSONObject jsonObject) throws JSONException {
        String error = General.getErrorFromObject(jsonObject);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_therapeutic_areas), error);
            return;
        }
        scrollContent.setVisibility(View.VISIBLE);

        taList = jsonObject.getJSONArray("ta_list");
        // Decided here, after the response, because the empty-studies branch of adjustFields
        // depends on it.
        if (studiesList == null || studiesList.length() == 0) {
            bNoDefault = true;
        }
        if (!bNoDefault) {
            ddDefaultStudy.setVisibility(View.VISIBLE);
            int color = studyID != -1 ? Color.LTGRAY : info.titleColor;
            lblDefaultStudy.setTextColor(color);
            JSONArray defaultStudies = General.makeFieldChoices(studiesList, "st_name",
                    "st_id");
            ddDefaultStudy.setFieldValue(defaultStudies, -1);
            // Choosing a default study only marks the form dirty. Its value is read at save time.
            ddDefaultStudy.setEventListener((item, itemPosition, itemId) -> {
                setChanged(true);
            });
            // The default study can be chosen only for a new study.
            ddDefaultStudy.setEnabled(studyID == -1);
        }

        // Each choice carries its stored number. The blank -1 entry means none chosen, which
        // saveStudy rejects. 20 is always offered, while 10 and 30 are added only when
        // userAdminRoleHierarchy exceeds 200.
        JSONArray studyTypes = new JSONArray();
        studyTypes.put(General.makeChoice("", -1, false));
        studyTypes.put(General.makeChoice(getString(R.string.testing_or_training), 20,
                true));
        if (info.userAdminRoleHierarchy > 200) {
            studyTypes.put(General.makeChoice(getString(R.string.production), 10,
                    true));
            studyTypes.put(General.makeChoice(getString(R.string.standalone_medical_coding), 30, true));
        }
        ddStudyType.setFieldValue(studyTypes, -1);
        // A type change reruns adjustFields, because type 30 hides the default-study and copy
        // controls.
        ddStudyType.setEventListener((item, itemPosition, itemId) -> {
            adjustFields();
            setChanged(true);
        });

        swCopyFile.setChecked(false);
        swCopySite.setChecked(false);
        swCopySubject.setChecked(false);
        // Second pass, now that bNoDefault is known.
        adjustFields();

        if (studyInfo != null) {
            // getJSONArray throws if st_ta is absent. The exception reaches loadForm's catch, and
            // the rest of this setup is skipped.
            actTaList = studyInfo.getJSONArray("st_ta");

            txtKeyWord.setText(General.getStringFromObject(studyInfo, "st_keyword"));
            txtStudyName.setText(General.getStringFromObject(studyInfo, "st_name"));
            txtStudyDesc.setText(General.getStringFromObject(studyInfo, "st_desc"));
            txtProtocolId.setText(General.getStringFromObject(studyInfo, "st_protocol_id"));

            int studyType = General.getIntFromObject(studyInfo, "st_type");
            int defaultStudy = General.getIntFromObject(studyInfo, "st_default");
            ddStudyType.setSelection(studyType);
            ddDefaultStudy.setSelection(defaultStudy);

            String studyActive = General.getStringFromObject(studyInfo, "st_active");
            // The study counts as archived only when st_active is present, not blank, and reads
            // false. A missing or blank value means active.
            bStudyArchived = studyActive != null && !studyActive.trim().isEmpty() && !General
                    .getBooleanFromObject(studyInfo, "st_active");
            lblArchiveStudy.setText(getString(bStudyArchived ? R.string.activate_study : R.string
                    .archive_study));

            swPatInves.setChecked(General.getBooleanFromObject(studyInfo, "st_list"));
        } else {
            lblSubInves.setVisibility(View.GONE);
            lblMemberSince.setVisibility(View.GONE);
            lblDBID.setVisibility(View.GONE);
            tableThList.setVisibility(View.GONE);
            cardThList.setVisibility(View.GONE);
            lblKeyWord.setVisibility(View.GONE);
            txtKeyWord.setVisibility(View.GONE);
            lblThArea.setVisibility(View.GONE);
            swPatInves.setVisibility(View.GONE);
            // An empty list makes every area row start with its switch off.
            actTaList = new JSONArray();
        }

        // Rows are built from taList, so the adapter is attached only after taList is set above.
        RecyclerAdapter recyclerAdapter = new RecyclerAdapter();
        CommonFunctions.decorateTable(getContext(), LinearLayoutManager.VERTICAL, tableThList,
                recyclerAdapter);

        // Listeners are attached after the fields are filled, so loading an existing study does
        // not mark the form dirty.
        addTextChangeListener(txtStudyName);
        addTextChangeListener(txtProtocolId);
        addTextChangeListener(txtStudyDesc);
        addTextChangeListener(txtKeyWord);

        // Switch listeners are added after the setChecked calls above for the same reason.
        swPatInves.setCallBack(isChecked -> setChanged(true));
        swCopyFile.setCallBack(isChecked -> setChanged(true));
        swCopySite.setCallBack(isChecked -> setChanged(true));
        swCopySubject.setCallBack(isChecked -> setChanged(true));

    }

    /**
     * The watcher captures txt, so clearError resets the background of that same field.
     */
    private void addTextChangeListener(EditText txt) {
        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying any watched field also counts as a change. Any non-empty text clears
                // that field's error box and sets the flag.
                if (txt.getText().toString().isEmpty()) {
                    setChanged(true);
                } else {
                    clearError(txt);
                    setChanged(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
    }

    /**
     * Shows the dirty state on the Done label by appending " **". For example, a done text of Done
     * becomes Done ** and returns to Done when false is passed.
     */
    private void setChanged(boolean changes) {
        bChanged = changes;
        String done = bChanged ? String.format("%s **", getString(R.string.done)) : getString
                (R.string.done);
        lblDone.setText(done);
    }

    /**
     * Appends the message on a new line and outlines the view with the error drawable. clearError
     * restores the plain box.
     */
    private void addToErrorList(View view, String string) {
        errorList = errorList.concat("\n").concat(string);
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View view) {
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    /**
     * With unsaved edits the user must confirm leaving; otherwise the form closes at once.
     */
    @OnClick(R.id.lblDone)
    void onButtonClick() {
        if (bChanged) {
            showAlert();
        } else {
            goBack();
        }
    }

    /**
     * Always returns true, so the press counts as handled here in both cases.
     */
    @Override
    public boolean onBackPressed() {
        if (bChanged) {
            showAlert();
        } else {
            goBack();
        }
        return true;
    }

    /**
     * Only the yes button runs goBack. No dismisses the alert and keeps the edits.
     */
    private void showAlert() {
        Utilities.customAlert(getContext(), getString(R.string.changes_not_saved),
                getString(R.string.leave_study_form_before_saving), getString(R.string.yes), getString
                        (R.string.no), this::goBack, null);
    }

    /**
     * After a successful creation started from the user flow, this fragment is removed and a study
     * manager is opened with bAdminMode false. Every other case pops the back stack.
     */
    private void goBack() {
        if (bOriginUser && bStudyCreated) {
            FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commit();

            Bundle bundle = new Bundle();
            bundle.putParcelable("Info", info);
            bundle.putBoolean("bAdminMode", false);
            StudyMangerFragment studyMangerFragment = new StudyMangerFragment();
            studyMangerFragment.setArguments(bundle);
            ((HomeActivity)requireActivity()).goToFragment(studyMangerFragment);
        } else if (bOriginUser) {
            getParentFragmentManager().popBackStack();
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Posts the study id and the requested state. The label does not change until processActivate
     * sees a response without an error.
     */
    @OnClick(R.id.lblArchiveStudy)
    void archiveStudyTapped() {
        activityIndicator.show();
        JSONObject postObject = new JSONObject();

        try {
            String activateURL = info.wsURL.concat("/study/2");
            postObject.put("st_id", General.getStringFromObject(studyInfo, "st_id"));

            // An archived study is sent for activation. processActivate flips the flag only when
            // the request succeeds, and picks the label from the flag.
            postObject.put("activate", General.numberWithBool(bStudyArchived));

            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(activateURL, postObject, (response, bSuccess) -> {
                activityIndicator.dismiss();
                if (bSuccess) {
                    processActivate(response);
                }
            });

        } catch (Exception e) {
            Log.e("Archive", e.toString());
        }
    }

    /**
     * For example, an archived study whose label reads the activate text becomes active, and the
     * label switches to the archive text.
     */
    private void processActivate(JSONObject jsonObject) {
        String error = General.getErrorFromObject(jsonObject);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.change_study_status_failed), error);
            return;
        }
        bStudyArchived = !bStudyArchived;
        String archiveStudy = bStudyArchived ? getString(R.string.activate_study) : getString(R.string.archive_study);
        lblArchiveStudy.setText(archiveStudy);
    }

    /**
     * Checks the name, protocol id and study type, then posts the whole form. The label is
     * disabled first so repeated taps cannot send duplicate requests. It is enabled again when a
     * check fails or when the response arrives.
     */
    @OnClick(R.id.lblSaveStudy)
    void saveStudy() {
        lblSaveStudy.setEnabled(false);
        // Reset on every attempt so that messages from an earlier try do not carry over.
        errorList = "";
        if (txtStudyName.getText().toString().trim().isEmpty()) {
            addToErrorList(txtStudyName, getString(R.string.study_name_required));
        } else {
            clearError(txtStudyName);
        }
        if (txtProtocolId.getText().toString().trim().isEmpty()) {
            addToErrorList(txtProtocolId, getString(R.string.protocol_ID));
        } else {
            clearError(txtProtocolId);
        }
        if (ddStudyType.getCurrentValue() == -1) {
            ddStudyType.setError(true);
            errorList = errorList.concat("\n").concat(getString(R.string.study_type_required));
        } else {
            ddStudyType.setError(false);
        }
        // Each message starts with a newline, so trimming shows whether any check failed. For
        // instance, a missing name and a missing type give two lines after the prefix text.
        if (!errorList.trim().isEmpty()) {
            lblSaveStudy.setEnabled(true);
            Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), String.format
                    ("%s %s", getString(R.string.fix_error_prior_saving_study), errorList));
            return;
        }
        activityIndicator.show();
        JSONObject postObject = new JSONObject();

        try {
            postObject.put("st_name", txtStudyName.getText().toString());
            postObject.put("st_desc", txtStudyDesc.getText().toString());
            postObject.put("st_protocol_id", txtProtocolId.getText().toString());
            postObject.put("st_inc_sites", General.numberWithBool(swCopySite.isChecked()));
            postObject.put("st_inc_subjects", General.numberWithBool(swCopySubject.isChecked()));
            postObject.put("st_inc_files", General.numberWithBool(swCopyFile.isChecked()));
            // Sending -1 as st_id marks the request as a creation, and the response handling below
            // branches on the same test.
            postObject.put("st_id", studyID);
            // A new study always sends a true list flag, because its switch is hidden. Edits send
            // the switch state.
            postObject.put("st_list", General.numberWithBool(studyID == -1 || swPatInves.isChecked()));
            postObject.put("st_type", ddStudyType.getCurrentValue());
            // With no studies to copy from, -1 is sent whatever the hidden dropdown holds.
            postObject.put("st_default", !bNoDefault ? ddDefaultStudy.getCurrentValue() : -1);
            postObject.put("st_src", 2);

            // Only areas whose stored include flag reads true are sent, as their ta_id values. For
            // example, entries with ids 4 and 7 where only 7 is included give [7].
            JSONArray studyTA = new JSONArray();
            for (int i = 0; i < taList.length(); i++) {
                JSONObject taObject = taList.getJSONObject(i);
                if (General.getBooleanFromObject(taObject, "include")) {
                    int taID = General.getIntFromObject(taObject, "ta_id");
                    studyTA.put(taID);
                }
            }
            postObject.put("st_ta", studyTA);
            postObject.put("st_keyword", txtKeyWord.getText().toString());

            String saveURL = info.wsURL.concat("/study/3");


            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(saveURL, postObject, (response, bSuccess) -> {
                lblSaveStudy.setEnabled(true);
                activityIndicator.dismiss();
                if (bSuccess) {
                    // A creation reports errors through processBuild and marks success here. An
                    // edit goes through processSave, which clears the dirty flag through
                    // setChanged.
                    if (studyID == -1) {
                        processBuild(response);
                        if (General.getErrorFromObject(response).isEmpty()) {
                            bStudyCreated = true;
                            // Cleared directly, so a later back press leaves without the
                            // unsaved-changes prompt.
                            bChanged = false;
                        }
                        alertSaveStudy(response);
                    } else {
                        processSave(response);
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Only a successful create request gets this success alert, and its OK button runs goBack.
     */
    private void alertSaveStudy(JSONObject jsonObject) {
        if (bStudyCreated && studyID == -1) {
            Utilities.customAlert(getContext(), getString(R.string.study_successfully_saved),
                    getString(R.string.study_in_building_process), getString(
                                    R.string.ok),
                    null, this::goBack, null);
        }
    }

    /**
     * Only reports a service error. The caller handles success.
     */
    private void processBuild(JSONObject jsonObject) {
        String error = General.getErrorFromObject(jsonObject);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_study_failed), error);
        }
    }

    /**
     * On success it clears the dirty flag, so leaving no longer prompts, and then confirms the
     * save.
     */
    private void processSave(JSONObject jsonObject) {
        String error = General.getErrorFromObject(jsonObject);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_study_failed), error);
            return;
        }
        setChanged(false);
        Utilities.showAlert(getContext(), getString(R.string.save_successful), String.format("%s, %s",
                getString(R.string.study_saved_successfully), getString(R.string.congratulations)));
    }


    /**
     * Shows one row per entry in taList, each with an include switch. The switch state is stored
     * on the JSON entry itself, so it survives row recycling and is what saveStudy reads.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<AddSiteViewHolder> {

        @NonNull
        @Override
        public AddSiteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_adduser_study, parent, false);
            return new AddSiteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AddSiteViewHolder holder, int position) {
            try {
                JSONObject dataObject = taList.getJSONObject(position);
                String desc = General.getStringFromObject(dataObject, "ta_desc");
                int taID = General.getIntFromObject(dataObject, "ta_id");

                holder.lblTitle.setText(desc);
                holder.lblDetail.setVisibility(View.GONE);

                // The first bind of an entry seeds include from actTaList and stores it. Later
                // binds and the save use the stored value rather than the original study data.
                if (!dataObject.has("include")) {
                    holder.swInclude.setChecked(taIncluded(taID));
                    dataObject.put("include", General.numberWithBool(holder.swInclude.isChecked()));
                } else {
                    holder.swInclude.setChecked(General.getBooleanFromObject(dataObject, "include"));
                }
                // Toggling writes the new value into the same taList entry and marks the form
                // dirty.
                holder.swInclude.setCallBack(isChecked -> {
                    try {
                        dataObject.put("include", General.numberWithBool(isChecked));
                        setChanged(true);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        /**
         * Searches actTaList in order for taID, comparing each element as an Integer. A duplicate
         * id makes no difference.
         */
        private boolean taIncluded(int taID) throws JSONException {
            boolean bFound = false;
            for (int i = 0; i < actTaList.length(); i++) {
                if ((Integer) actTaList.get(i) == taID) {
                    bFound = true;
                    break;
                }
            }
            return bFound;
        }

        @Override
        public int getItemCount() {
            // Zero rows until processTA has set taList.
            return taList != null ? taList.length() : 0;
        }
    }

}
