/*
 * Runs a bottom sheet that lists forms from the web service so the user can open one into the form
 * builder, pick a save target, or export, import or delete forms. setupDialog binds the views
 * first; onActivityCreated then reads info, level, version and form id from the FB_Fragment
 * target, and loadForm fetches the form list and, only at level 3, the version list before carryOn
 * builds the dropdowns, filters the list and creates the adapter. Dropdown changes and
 * cloud/device tab taps rebuild filt_form_list or files and redraw the table. A row tap either
 * loads that form into FB_Fragment and closes the sheet, or in save mode records it as the target;
 * row checkboxes store a checked flag in the row JSON, which select-all and delete read.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.formmanager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.FolderViewHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The caller must set the target fragment to an FB_Fragment and set bSaveMode before the sheet
 * reaches onActivityCreated, because both are read there.
 */
public class FormManagerFragment extends BottomSheetDialogFragment implements IOnBackPressed, View.OnClickListener {

    private static final String TAG = "FormManager";
    @BindView(R.id.btnClose)
    ProgressCloseButton btnClose;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblCloud)
    TextView lblCloud;
    @BindView(R.id.lblDevice)
    TextView lblDevice;
    @BindView(R.id.ddDevice1)
    CSpinner ddDevice;
    @BindView(R.id.ddVersion1)
    CSpinner ddVersion;
    @BindView(R.id.lblImportForm)
    TextView lblImportForm;
    @BindView(R.id.lblSelectAll)
    TextView lblSelectAll;
    @BindView(R.id.tableForms)
    RecyclerView tableForms;
    @BindView(R.id.btnDelete)
    ImageButton btnDelete;

    /**
     * Target fragment: it supplies the starting state and receives the chosen form. It is nulled
     * in onDestroy and onDestroyView, so late callbacks must check it.
     */
    private FB_Fragment fb;
    private Info info;
    /**
     * Sent as the last path segment of the form-list request. Only level 3 fetches versions and
     * shows the version dropdown.
     */
    private int level;
    /**
     * Both start from fb. formVersion follows the version dropdown, and in save mode both take the
     * tapped row's values; formID also picks the highlighted row once bInitial is false.
     */
    private int formVersion, formID;
    /**
     * Picks the adapter's data source: filt_form_list when true, files when false.
     */
    private boolean bCloudMode;
    /**
     * bUseVer is copied from fb.bUseVC and turns on version filtering and checks. bSelected holds
     * the current select-all state that the next tap flips.
     */
    private boolean bUseVer, bSelected;

    /**
     * form_list is the raw web list. ver_list stays unset unless level is 3. filt_form_list is the
     * subset shown in cloud mode and also carries the per-row checked flags.
     */
    private JSONArray form_list, ver_list, filt_form_list;
    /**
     * files holds the device-mode rows built by prepareData.
     */
    private JSONArray arrLocalForms, files;
    private CallBack callBack;
    /**
     * Chooses the title suffix (Open or Save As) and whether a cloud row tap loads the form or
     * only records it as the save target.
     */
    public boolean bSaveMode;

    /**
     * Position of the last tapped or exported row, -1 before any. It controls highlighting only
     * while bInitial is true.
     */
    private int row_index = -1;
    /**
     * Stays true until the first row tap, which switches the highlight rule from row_index to
     * formID.
     */
    private boolean bInitial = true;
    private TableAdapter tableAdapter;
    /**
     * Set from the tapped row in save mode. validateForm applies the visit-date and version checks
     * only when it is 3.
     */
    private int formType;

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    public interface CallBack {
        void onSuccess(boolean bSuccess);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        @SuppressLint("InflateParams") View contentView = View.inflate(getContext(), R.layout.fragment_form_manager, null);
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);

        CustomBottomSheetBehaviour b = new CustomBottomSheetBehaviour();
        // contentView has a parent only after setContentView above has placed it in the sheet
        // container, so this cast needs that order.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();

        params.setBehavior(b);

        BottomSheetBehavior bsBehaviour = BottomSheetBehavior.from((View) contentView.getParent());
        contentView.measure(0, 0);
        // A peek height equal to the screen height makes the sheet open at full height instead of
        // a partial peek.
        bsBehaviour.setPeekHeight(Utilities.getScreenHeight(requireActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fb = (FB_Fragment) getTargetFragment();
        if (fb == null) return;

        info = fb.getInfo();
        level = fb.getLevel();
        formVersion = fb.getFormVersion();
        formID = fb.getFormID();

        bCloudMode = fb.bCloudMode;
        bUseVer = fb.bUseVC;

        // setColors goes first because it needs bSaveMode and the tab views in place before the
        // list arrives.
        setColors();
        loadForm();
    }

    private void setColors() {
        Utilities.isTablet(requireActivity());
        // With bSaveMode false the title reads the form-manager label followed by " - " and the
        // open label; otherwise it uses the save-as label.
        navTitle.setText(String.format("%s - %s", getString(R.string.form_manager), getString((!bSaveMode) ? R.string.open : R.string.save_as)));
        info.rightGranted(7, 62, info.study_rights_list);
        General.makeWhiteButton(lblImportForm);
        General.makeWhiteButton(lblSelectAll);
        // Cloud gets the left-rounded half and Device the right-rounded half, which together look
        // like one pill-shaped switch.
        lblCloud.setBackground(halfDrawable(false));
        lblDevice.setBackground(halfDrawable(true));
        setSelection(bCloudMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fb = null;
        callBack = null;
    }

    @OnClick({R.id.lblCloud})
    void cloudTapped() {
        if (bCloudMode) return;

        setSelection(true);
        bCloudMode = true;
        // The adapter may not exist yet if the first load has not finished, hence the null check.
        // getItemCount reads bCloudMode, so the notify switches the data source.
        if (tableAdapter != null) tableAdapter.notifyDataSetChanged();
        showFolderOptions();
        checkAddLongPress();
    }

    @OnClick(R.id.lblDevice)
    void deviceTapped() {
        if (!bCloudMode) return;

        // The device rows are rebuilt before the mode flips so the redraw reads a fresh files
        // array.
        prepareData();
        setSelection(false);
        bCloudMode = false;
        if (tableAdapter != null) tableAdapter.notifyDataSetChanged();
        showFolderOptions();
        checkAddLongPress();
    }

    @OnClick(R.id.lblImportForm)
    void importTapped() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putString("Item", "");
        bundle.putBoolean("bImport", true);
        FormLibraryFragment formLibraryFragment = new FormLibraryFragment();
        // The library sheet can't be dismissed by tapping outside it or by pressing back.
        formLibraryFragment.setCancelable(false);
        // Request 2: an imported form is listed once the library sheet reports back.
        formLibraryFragment.setTargetFragment(this, 2);
        formLibraryFragment.setArguments(bundle);
        formLibraryFragment.show(requireActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && info != null) loadForm();
    }

    @OnClick(R.id.ic_back)
    public void back() {
        dismiss();
    }

    /**
     * GETs wsURL + "/formcreate/1/" + level, for example ".../formcreate/1/3" at level 3. The
     * spinner on the close button is turned off here only on failure; on success processWebFiles
     * turns it off.
     */
    private void loadForm() {
        String uri = String.format("%s/formcreate/1/%s", info.wsURL, level);
        btnClose.showProgress(true);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(uri, (response, success) -> {
            if (success) {
                try {
                    processWebFiles(response);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString());
                }
            } else btnClose.showProgress(false);
        });
    }

    /**
     * A non-empty error string stops the spinner and shows it. Otherwise form_list is stored, and
     * at level 3 a second request for "/version/1" runs while the spinner stays on until it
     * answers.
     */
    private void processWebFiles(JSONObject response) throws JSONException {
        String wsError = General.getErrorFromObject(response);
        if (!wsError.isEmpty()) {
            btnClose.showProgress(false);
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_forms), wsError);
            return;
        }
        form_list = response.getJSONArray("form_list");

        if (level != 3) {
            btnClose.showProgress(false);
            carryOn();
            return;
        }
        // info is null if the view was destroyed while the request was pending; nothing more runs
        // then.
        if (info == null) return;
        String uri = info.wsURL.concat("/version/1");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(uri, (verResponse, success) -> {
            btnClose.showProgress(false);
            if (!success) return;
            processVersionList(verResponse);
        });
    }

    /**
     * On a web-service error carryOn is skipped, so no dropdowns or adapter are set up.
     */
    private void processVersionList(JSONObject response) {
        String wsError = General.getErrorFromObject(response);
        if (!wsError.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_versions), wsError);
            return;
        }
        ver_list = General.getJsonArrayFormObject(response, "ver_list");
        carryOn();
    }

    /**
     * Builds the dropdowns, filter, rights-based buttons and adapter once the lists are in. Any
     * exception logs and skips every later step, including creating the adapter.
     */
    private void carryOn() {
        try {
            JSONArray deviceChoices = General.makeFieldChoicesStringArr(new String[]{getString(R.string.all_forms), getString(R.string.patient),
                    getString(R.string.child), getString(R.string.phone), getString(R.string.tablet)});
            // Starts at value 1. The filter itself reads info.formDeviceType, which this dropdown
            // updates only when the user changes it.
            ddDevice.setFieldValue(deviceChoices, 1);
            ddDevice.setEventListener((field, index, id) -> ddDeviceTypeChanged());

            JSONArray verChoices = General.makeFieldChoices(ver_list, "ver_version", "ver_id");
            ddVersion.setFieldValue(verChoices, formVersion);
            ddVersion.setEventListener((field, verId, text) -> ddVersionChanged(verId));
            // Version picking shows only when versioning is on and level is 3, the only level that
            // loads ver_list.
            ddVersion.setVisibility(bUseVer && level == 3 ? VISIBLE : GONE);

            furtherFilterForms();
            populateFiles();

            info.rightGranted(6, 2, info.study_rights_list);
            boolean bImport = info.rightGranted(6, 5, info.study_rights_list);
            // The import button shows only when the right checked with 6 and 5 is granted.
            lblImportForm.setVisibility(bImport ? View.VISIBLE : View.GONE);
            boolean bDV = false;
            // bDV becomes true if any version has ver_status 1, the only status validateForm
            // allows saving into. If none has it and versioning is on, the user is warned.
            for (int ii = 0; ver_list != null && ii < ver_list.length(); ii++)
                if (General.getIntFromObject(ver_list.getJSONObject(ii), "ver_status") == 1) {
                    bDV = true;
                    break;
                }
            if (!bDV && bUseVer) Utilities.showAlert(
                    getContext(),
                    getString(R.string.no_develpment_version),
                    getString(R.string.load_Subject_related)
            );

            showFolderOptions();
            tableAdapter = new TableAdapter();
            // tableAdapter is created only here, so before the first successful load it is null
            // and the tab handlers must check it.
            CommonFunctions.decorateTable(getContext(), 0, tableForms, tableAdapter);
            populateFiles();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private void ddDeviceTypeChanged() {
        // The choice is stored on the shared info object, which furtherFilterForms reads.
        info.formDeviceType = ddDevice.getCurrentValue();
        furtherFilterForms();
        tableAdapter.notifyDataSetChanged();
    }

    private void ddVersionChanged(int verId) {
        formVersion = verId;
        // fb receives the dropdown's current value, and formVersion keeps the id from the event;
        // the type-3 filter below then uses the new version.
        fb.setFormVersion(ddVersion.getCurrentValue());
        furtherFilterForms();
        tableAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds filt_form_list from form_list. If form_list is null or a row fails, the exception
     * is logged and the list is left empty or partial.
     */
    private void furtherFilterForms() {
        try {
            filt_form_list = new JSONArray();
            for (int ii = 0; ii < form_list.length(); ii++) {
                boolean bAdd = false;
                JSONObject jo = form_list.getJSONObject(ii);
                int ver = General.getIntFromObject(jo, "form_version");
                int type = General.getIntFromObject(jo, "form_type");
                int parent = General.getIntFromObject(jo, "form_parent");
                int dType = General.getIntFromObject(jo, "device_type");
                // With versioning on, type-3 forms are kept only for the selected version, e.g.
                // form_version 2 is skipped while formVersion is 4. Other types ignore the
                // version.
                if (type == 3 && bUseVer && ver != formVersion) continue;
                String fname = getFormExtension(General.getStringFromObject(jo, "form_name"));
                // A formDeviceType outside 1 to 5 leaves bAdd false for every row, so the list
                // comes out empty.
                switch (info.formDeviceType) {
                    case 1: // ALL
                        bAdd = true;
                        break;
                    case 2: // Patient IDs
                        bAdd = (parent <= 0);
                        break;
                    case 3: // Child IDs
                        bAdd = (parent > 0);
                        break;
                    case 4: // Phone
                        // A form matches either by its name suffix or by device_type, e.g.
                        // "Intake_iPhone" with device_type 0 still counts as a phone form.
                        bAdd = (fname.equals("iphone") || (dType == 1));
                        break;
                    case 5: // Tablet
                        bAdd = (fname.equals("ipad") || (dType == 2));
                        break;
                }
                if (bAdd) filt_form_list.put(jo);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Matches case-insensitively, testing "_iphone" before "_ipad": "Visit_IPAD" gives "ipad", a
     * name with both gives "iphone", and neither gives "".
     */
    private String getFormExtension(String fname) {
        String ret = "";
        if (fname.toLowerCase().contains("_iphone")) ret = "iphone";
        else if (fname.toLowerCase().contains("_ipad")) ret = "ipad";
        return ret;
    }

    /**
     * Device mode hands the tap to handleDeviceTap. Cloud save mode only records the target, and
     * cloud open mode loads the form into the builder.
     */
    private void didSelectRow(final JSONObject item) {
        if (!bCloudMode) handleDeviceTap();
        else if (bSaveMode) handleSaveCloudForm(item);
        else {
            int origin = -1;
            if (item != null) {
                origin = General.getIntFromObject(item, "origin");
            }
            // Rows with origin 1 are the ones labelled "W" in the table; the user must confirm
            // before such a form loads, and answering no leaves everything unchanged.
            if (origin == 1) {
                String appname = getString(R.string.app_name);
                String s1 = getString(R.string.form_builder_not_to_save);
                String s2 = getString(R.string.make_form_builder_changes);
                String s4 = getString(R.string.load_form_alert);
                String formMessage = String.format("%s %s %s %s. %s %s %s?", s1, appname, s2, appname, s4, appname, getString(R.string.form_builder));
                Utilities.customAlert(getContext(), getString(R.string.web_form), formMessage, getString(R.string.yes), getString(R.string.no),
                        () -> continueLoad(item), null);
            } else continueLoad(item);
        }
    }

    /**
     * Loads nothing. It stores the row's id, type and version as the save target and redraws, so
     * the row whose form_id now equals formID is highlighted.
     */
    private void handleSaveCloudForm(final JSONObject item) {
        General.getStringFromObject(item, "form_name");
        int fid = General.getIntFromObject(item, "form_id");
        int ftype = General.getIntFromObject(item, "form_type");
        int fver = General.getIntFromObject(item, "form_version");
        formID = fid;
        formType = ftype;
        formVersion = fver;
        tableAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the chosen row into FB_Fragment. form_study_type is merged into the parsed form_data,
     * and empty form_data clears fb.formData. fb.f.formID is set after formChanged(), then the
     * sheet closes.
     */
    private void continueLoad(JSONObject item) {
        try {
            // fb is null if the sheet was destroyed while the confirmation alert was open.
            if (fb == null) return;
            int fid = General.getIntFromObject(item, "form_id");
            fb.formName = General.getStringFromObject(item, "form_name");
            fb.setFormType(General.getIntFromObject(item, "form_type"));
            fb.setFormID(fid);
            fb.setFormParent(General.getIntFromObject(item, "form_parent"));
            int fStudyType = General.getIntFromObject(item, "form_study_type");
            String fdata = General.getStringFromObject(item, "form_data");
            fb.setFormVersion(General.getIntFromObject(item, "form_version"));
            // The status comes from the version dropdown's current value, not from the row's
            // form_version set just above.
            fb.setVerStatus(getVersionStatus());
            fb.verText = General.getStringFromObject(item, "form_version_txt");
            // If fdata is not valid JSON the exception is logged and the sheet stays open, and the
            // fields already set on fb above keep their new values.
            if (fdata.trim().isEmpty()) fb.formData = null;
            else {
                JSONObject formData = new JSONObject(fdata);
                formData.put("form_study_type", fStudyType);
                fb.formData = formData;
            }
            fb.formChanged();
            fb.f.formID = fid;
            dismiss();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Returns 1 when versioning is off. Otherwise it returns the ver_status of the ver_list entry
     * whose ver_id equals the dropdown value, or -1 when none matches or ver_list is missing.
     */
    private int getVersionStatus() {
        if (!bUseVer) return 1;
        int ver = ddVersion.getCurrentValue();
        try {
            for (int ii = 0; ii < ver_list.length(); ii++) {
                JSONObject jo = ver_list.getJSONObject(ii);
                if (ver == General.getIntFromObject(jo, "ver_id"))
                    return General.getIntFromObject(jo, "ver_status");
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return -1;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @OnClick(R.id.ic_back)
    void closeTapped() {
        dismiss();
    }

    @OnClick(R.id.ic_create)
    void createNewFormTapped() {
        fb.newForm();
        dismiss();
    }

    private void populateFiles() {
        try {
            prepareData();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Returns false after showing an alert. Type 3 forms need fb.f.formVDField above 0 and, with
     * versioning on, a selected version whose ver_status is 1. A target that differs from fb's
     * form id or version (e.g. formID 12 against 10) asks to overwrite, runs continueSave on yes
     * and returns false at once. An exception is logged and true is returned.
     */
    private boolean validateForm() {
        try {
            formVersion = ddVersion.getCurrentValue();
            if (formType == 3) {
                if (fb.f.formVDField <= 0) {
                    Utilities.showAlert(
                            getContext(),
                            getString(R.string.visit_date_field_required),
                            getString(R.string.subject_based_form)
                    );
                    return false;
                }
                if (bUseVer) for (int ii = 0; ii < ver_list.length(); ii++) {
                    JSONObject jo = ver_list.getJSONObject(ii);
                    if (General.getIntFromObject(jo, "ver_id") == formVersion) {
                        if (General.getIntFromObject(jo, "ver_status") != 1) {
                            Utilities.showAlert(
                                    getContext(),
                                    getString(R.string.can_not_save_form),
                                    getString(R.string.selected_version_published)
                            );
                            return false;
                        }
                    }
                }
            }
            if (formID != fb.getFormID() || formVersion != fb.getFormVersion()) {
                Utilities.customAlert(getContext(), getString(R.string.confirm_overwrite_data), "txt", getString(R.string.yes),
                        getString(R.string.no), () -> continueSave(formID), null);
                return false;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return true;
    }

    /**
     * Only logs the id it is given.
     */
    private void continueSave(int formID) {
        Log.e("formID", "" + formID);
    }

    /**
     * Builds three device-mode entries in order: one plain form and two folders with four forms
     * each. An exception leaves files partly filled.
     */
    private void prepareData() {
        try {
            files = new JSONArray();
            files.put(add(false));
            files.put(add(true));
            files.put(add(true));
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Every entry has the same keys: formData, formName, folderName, forms, isFolder and
     * isoOpened. Only folders get four child forms from addArr.
     */
    private JSONObject add(boolean bFolder) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("formData", new JSONObject());
        jo.put("formName", "Test Form");
        jo.put("folderName", bFolder ? "Folder" : "");
        jo.put("forms", bFolder ? addArr() : new JSONArray());
        jo.put("isFolder", bFolder);
        jo.put("isoOpened", false);
        return jo;
    }

    private JSONArray addArr() throws Exception {
        JSONArray ja = new JSONArray();
        for (int ii = 0; ii < 4; ii++) {
            JSONObject jo = new JSONObject();
            jo.put("formData", new JSONObject());
            jo.put("formName", "Test Form");
            jo.put("folderName", "Folder");
            jo.put("forms", new JSONArray());
            jo.put("isFolder", false);
            jo.put("isoOpened", false);
            ja.put(jo);
        }
        return ja;
    }

    /**
     * Reads bCloudMode at bind time to pick filt_form_list or files, so every mode switch must be
     * followed by notifyDataSetChanged.
     */
    private class TableAdapter extends RecyclerView.Adapter<FolderViewHolder> {
        @NonNull
        @Override
        public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_folder, parent, false);
            return new FolderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final FolderViewHolder holder, int position) {
            try {
                if (bCloudMode) {
                    holder.lblTitle.setTextSize(15);
                    holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                    holder.lblDetail.setVisibility(VISIBLE);
                    holder.lblDetail.setTextSize(11);
                    holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                    JSONObject jo = filt_form_list.getJSONObject(position);
                    String fname = General.getStringFromObject(jo, "form_name");
                    String ftidName = General.getStringFromObject(jo, "form_type_txt");
                    String dateCreated = General.getStringFromObject(jo, "date_created");
                    int fid = General.getIntFromObject(jo, "form_id");
                    int fSeq = General.getIntFromObject(jo, "form_seq");
                    int origin = General.getIntFromObject(jo, "origin");
                    String deviceType = General.getStringFromObject(jo, "form_device_type");
                    String o = (origin == 1) ? "W" : "A";
                    // With origin 1, form_seq 4, form_name "Intake" and form_id 12 the title reads
                    // "W4: Intake - " + the id label + ": 12"; any other origin gives "A".
                    String s2 = String.format("%s%s: %s - %s: %s", o, fSeq, fname, getString(R.string.id), fid);
                    String s3 = String.format("%s - %s %s", ftidName, dateCreated, deviceType);
                    holder.lblDetail.setText(s3);
                    holder.lblTitle.setText(s2);
                    holder.lblExport.setText(getString(R.string.export));
                    holder.lblExport.setVisibility(VISIBLE);
                    // The position is kept in the tag because the listener runs later and reads
                    // the row from there, not from a captured value.
                    holder.lblExport.setTag(position);
                    // Export opens the library sheet with the row's JSON and bImport false, and
                    // with no target fragment, so closing it does not reload this list.
                    holder.lblExport.setOnClickListener(view -> {
                        int pos = Utilities.convertStringNumber(String.valueOf(view.getTag()));
                        row_index = pos;
                        this.notifyDataSetChanged();
                        try {
                            JSONObject itm = filt_form_list.getJSONObject(pos);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("Info", info);
                            bundle.putString("Item", itm.toString());
                            bundle.putBoolean("bImport", false);
                            FormLibraryFragment formLibraryFragment = new FormLibraryFragment();
                            formLibraryFragment.setArguments(bundle);
                            formLibraryFragment.show(requireActivity().getSupportFragmentManager(), null);
                        } catch (JSONException ex) {
                            Log.e(TAG, ex.toString());
                        }
                    });
                    holder.btnFolder.setVisibility(GONE);
                    General.makeBuilderButton(holder.lblExport, info.segColor);

                    // Until a row is tapped (bInitial) the row at row_index is highlighted; once any
                    // row has been tapped, the row whose form_id equals formID is.
                    holder.row.setBackgroundColor(((row_index == position && bInitial) || (fid == formID && !bInitial)) ? info.hlColor : 0);

                    // The view id carries the position to the click listener, which reads the row
                    // back through it.
                    holder.row.setId(position);
                    holder.row.setOnClickListener(view -> {
                        bInitial = false;

                        int p = view.getId();
                        row_index = p;
                        notifyDataSetChanged();

                        try {
                            JSONObject itm = filt_form_list.getJSONObject(p);
                            didSelectRow(itm);
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }
                    });
                    holder.svCheck.setVisibility(VISIBLE);
                    holder.svCheck.setId(position);
                    // The box shows the row's stored flag, and its callback writes changes back to
                    // the same JSON, so checks survive rebinding and deleteSelected sees them.
                    holder.svCheck.setChecked(General.getBooleanFromObject(jo, "checked"));
                    holder.svCheck.setCallBack(svCheckBox -> {
                        try {
                            int selectedIndex = svCheckBox.getId();
                            JSONObject itm = filt_form_list.getJSONObject(selectedIndex);
                            itm.put("checked", svCheckBox.isChecked());
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }
                    });

                } else {
                    // Device rows show only the name and the folder button; the detail and export
                    // views are hidden because recycled cloud views may still show them.
                    JSONObject jo = files.getJSONObject(position);
                    holder.lblTitle.setText(jo.getString("formName"));
                    holder.btnFolder.setVisibility(VISIBLE);
                    holder.lblDetail.setVisibility(GONE);
                    holder.lblExport.setVisibility(GONE);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the active list is still null, e.g. before the first load or after
            // onDestroyView.
            return bCloudMode ? (filt_form_list != null) ? filt_form_list.length() : 0 : (files != null) ? files.length() : 0;
        }
    }

    // Toggles a folder between open ("FO") and closed ("FC") and shows or hides its items
    @Override
    public void onClick(View view) {
        String tag = (view.getTag() != null) ? String.valueOf(view.getTag()) : "";
        if (tag.equals("FO") || tag.equals("FC")) {
            View vw1 = ((View) view.getParent());
            // The item container is looked up by its "SIViews" tag among the parent's children.
            // "FO" shows it, then the tag flips so the next click hides it.
            if (vw1 != null && vw1.findViewWithTag("SIViews") != null) {
                vw1.findViewWithTag("SIViews").setVisibility(tag.equals("FO") ? VISIBLE : GONE);
            }

            view.setTag(tag.equals("FO") ? "FC" : "FO");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fb = null;
        info = null;
        form_list = null;
        ver_list = null;
        filt_form_list = null;
        files = null;
        tableAdapter = null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The active tab gets the tab_unsel_color tint and white text; the other gets a white tint and
     * dark gray text.
     */
    private void setSelection(boolean bIsCloud) {
        lblCloud.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), bIsCloud ? R.color.tab_unsel_color : R.color.white)));
        lblDevice.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), bIsCloud ? R.color.white : R.color.tab_unsel_color)));
        lblCloud.setTextColor((bIsCloud) ? Color.WHITE : Color.DKGRAY);
        lblDevice.setTextColor((bIsCloud) ? Color.DKGRAY : Color.WHITE);
    }

    /**
     * The radius is half of lblCloud's measured height, e.g. 40 px gives 20. Radii run in x/y
     * pairs from top-left clockwise, so "round" curves the left corners and "flat" the right ones.
     * Both halves use lblCloud's height so they match.
     */
    private GradientDrawable halfDrawable(boolean bRight) {
        lblCloud.measure(0, 0);
        GradientDrawable shape = new GradientDrawable();
        int h = lblCloud.getMeasuredHeight() / 2;
        float[] round = new float[]{h, h, 0, 0, 0, 0, h, h};
        float[] flat = new float[]{0, 0, h, h, h, h, 0, 0};
        shape.setCornerRadii(bRight ? flat : round);
        return shape;
    }

    @OnClick(R.id.btnDelete)
    void deleteTapped() {
        Utilities.customAlert(getContext(),
                getString(R.string.confirm_delete_selected),
                getString(R.string.confirm_delete_selected),
                getString(R.string.yes),
                getString(R.string.no),
                () -> deleteSelected(),
                null
        );
    }

    /**
     * Only checked rows of the filtered list are sent, e.g. ids 12 and 15 give
     * {"forms":[12,15],"ver_id":v,"level":3} posted to "/formcreate/5". No checked rows shows an
     * alert without a request.
     */
    private void deleteSelected() {
        try {
            JSONArray justIds = new JSONArray();
            for (int ii = 0; ii < filt_form_list.length(); ii++) {
                JSONObject itm = filt_form_list.getJSONObject(ii);
                if (General.getBooleanFromObject(itm, "checked")) justIds.put(General.getIntFromObject(itm, "form_id"));
            }
            if (justIds.length() <= 0) {
                Utilities.showAlert(
                        getContext(),
                        getString(R.string.no_forms_selected),
                        getString(R.string.no_forms_selected_desc)
                );
                return;
            }
            btnClose.showProgress(true);
            JSONObject jo = new JSONObject();
            jo.put("forms", justIds);
            jo.put("ver_id", ddVersion.getCurrentValue());
            jo.put("level", level);

            String uri = info.wsURL.concat("/formcreate/5");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(uri, jo, (response, success) -> {
                btnClose.showProgress(false);
                // A successful delete reloads the list from the server. A failed request only
                // stops the spinner.
                if (success) {
                    String wsError = General.getErrorFromObject(response);
                    if (!wsError.isEmpty()) {
                        Utilities.showWsError(requireContext(), getString(R.string.form_data_delete_failed), wsError);
                        return;
                    }
                    loadForm();
                }
            });
        } catch (Exception ex) {
            Log.e("DeleteT", ex.toString());
        }
    }

    @OnClick(R.id.lblSelectAll)
    void selectAllTapped() {
        lblSelectAll.setText(getString(bSelected ? R.string.select_all : R.string.de_select_all));
        bSelected = !bSelected;
        try {
            for (int ii = 0; ii < filt_form_list.length(); ii++) {
                filt_form_list.getJSONObject(ii).put("checked", bSelected);
            }
            tableAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Log.e("SelectAll", ex.toString());
        }
    }

    private void checkAddLongPress() {

    }

    private void handleDeviceTap() {

    }

    private void showFolderOptions() {

    }
}
