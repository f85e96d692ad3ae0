/*
 * Shows a bottom sheet listing the forms in the server's form library, used either to import a
 * library form or to export a form passed in by the caller into a chosen library. After
 * onActivityCreated reads the arguments, loadForm fetches the libraries from /formlibrary/1 and,
 * inside that request's callback, the forms from /formlibrary/2. loadView then fills the library
 * dropdown and the table. The chosen library is kept in info.currFormLib, which both the dropdown
 * and buildFormList read, and the table adapter only ever indexes filt_form_list. A successful
 * export reruns the whole load chain, while a successful import notifies the target fragment and
 * closes the sheet.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.formmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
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

public class FormLibraryFragment extends BottomSheetDialogFragment implements IOnBackPressed {
    private static final String TAG = "FormLibrary";

    // bundle
    private Info info;
    /**
     * True when a tapped row should be imported; false when the sheet exports exportItem and a
     * tapped row is only highlighted.
     */
    private boolean bImportMode;

    // fragment
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblFormLibrary) TextView lblFormLibrary;
    @BindView(R.id.ddLibrary) CustomDD ddLibrary;
    @BindView(R.id.lblManage) TextView lblManage;
    @BindView(R.id.lblExisting) TextView lblExisting;
    @BindView(R.id.lblTapToEdit) TextView lblTapToEdit;
    @BindView(R.id.lblFormToExport) TextView lblFormToExport;
    @BindView(R.id.lblExportForm) TextView lblExportFormName;
    @BindView(R.id.lblExport) TextView lblExport;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.tableLibForms) RecyclerView tableLibForms;

    // root
    @BindView(R.id.rl_parent) RelativeLayout rl_parent;
    @BindView(R.id.rl_content) RelativeLayout rl_content;

    // vars
    private JSONArray lib_list;
    /**
     * Every form returned by /formlibrary/2, across all libraries; filt_form_list is the subset
     * the table shows.
     */
    private JSONArray form_list;
    private JSONArray filt_form_list;
    /**
     * Position in filt_form_list of the last tapped row, drawn highlighted; -1 means no row is
     * highlighted.
     */
    private int row_index = -1;

    // export
    private JSONObject exportItem;

    // mark: - Dialog overrides

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.fragment_form_library, null);
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);

        // The sheet's parent view sits in a CoordinatorLayout, so its layout params can carry a
        // behaviour; the default one is replaced with CustomBottomSheetBehaviour.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CustomBottomSheetBehaviour behavior = new CustomBottomSheetBehaviour();
        layoutParams.setBehavior(behavior);
        BottomSheetBehavior bsBehaviour = BottomSheetBehavior.from((View) contentView.getParent());
        // Added Default Height Of View
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int cHeight = Utilities.getScreenHeight(requireActivity());
        // The peek height is the full screen height, so the sheet opens at full height rather than
        // partly collapsed.
        bsBehaviour.setPeekHeight(cHeight);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments nothing is loaded and the sheet stays empty.
        if (args != null) {
            try {
                info = args.getParcelable("Info");
                bImportMode = args.getBoolean("bImport");

                // In export mode "Item" must hold the form as a JSON string; if it does not parse,
                // the JSONException skips loadForm and the list never loads.
                if (!bImportMode) {
                    exportItem = new JSONObject(args.getString("Item"));
                }

                loadForm();
            } catch (JSONException ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    private void setColors() {
        lblExportFormName.setVisibility(bImportMode ? View.GONE : View.VISIBLE);
        lblExport.setVisibility(bImportMode ? View.GONE : View.VISIBLE);
        lblFormToExport.setVisibility(bImportMode ? View.GONE : View.VISIBLE);
        lblTapToEdit.setVisibility(bImportMode ? View.VISIBLE : View.GONE);
        navTitle.setText(getString(bImportMode ? R.string.import_form : R.string.export_form));

        String exportFormName = bImportMode && exportItem != null ? "" :
                General.getStringFromObject(exportItem, "form_name");
        lblExportFormName.setText(exportFormName);
        rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

        lblTapToEdit.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblExportFormName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblFormToExport.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblFormLibrary.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblExisting.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

        // buttons
        General.makeBuilderButton(lblManage, info.segColor);
        General.makeBuilderButton(lblExport, info.segColor);
    }

    private void loadForm() {
        String api = "/formlibrary/1";
        String sUrl = info.wsURL.concat(api);
        General.showActivity(rl_content, "Please wait...");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(sUrl, (object, success) -> {
            // isAdded guards against a reply that arrives after the sheet was dismissed, when
            // requireContext would throw.
            if (success && isAdded()) {
                try {
                    processLL(object);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString());
                }
            } else {
                // A failed or late first request ends the chain, so the spinner is hidden here.
                General.hideActivity(rl_content);
            }
        });
    }

    private void processLL(JSONObject json) throws JSONException {
        String wsError = General.getErrorFromObject(json);
        // A non-empty error string means the server refused the request; the spinner is hidden
        // here because the second request is never sent.
        if (!wsError.isEmpty()) { //WS error
            General.hideActivity(rl_content);
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_form_library), wsError);
            return;
        }
        // getJSONArray throws when the key is missing; the caller's catch logs it and the list is
        // left unloaded.
        lib_list = json.getJSONArray("lib_list");

        // get forms
        String api = "/formlibrary/2";
        String sUrl = info.wsURL.concat(api);
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(sUrl, (object, success) -> {
            // The spinner shown in loadForm is hidden here whatever the outcome, because this
            // callback ends the two-request chain.
            General.hideActivity(rl_content);
            if (!isAdded()) return;
            if (success) {
                try {
                    processFL(object);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        });
    }

    private void processFL(JSONObject json) throws JSONException {
        String wsError = General.getErrorFromObject(json);
        if (!wsError.isEmpty()) { //WS error
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_form_library), wsError);
            return;
        }
        form_list = json.getJSONArray("form_list");
        loadView();
    }

    private void loadView() {
        try {
            rl_content.setVisibility(View.VISIBLE);

            // The first choice, id -1, stands for all libraries and matches the -1 that
            // buildFormList treats as "no filter".
            JSONArray libs = new JSONArray();
            libs.put(General.makeChoice(getString(R.string.all_form_libraries), -1, true));
            for (int i = 0; i < lib_list.length(); i++) {
                JSONObject item = lib_list.getJSONObject(i);
                // Each library is labelled with its name followed by its availability text, e.g.
                // lib_name "Shared" and lib_avail_txt "Public" give "Shared (Public)".
                String name = String.format("%s (%s)",
                        General.getStringFromObject(item, "lib_name"),
                        General.getStringFromObject(item, "lib_avail_txt"));
                int id = General.getIntFromObject(item, "lib_id");
                libs.put(General.makeChoice(name, id, true));
            }
            // Preselects the library last chosen, kept in info across openings of this sheet.
            ddLibrary.setFieldValue(libs, info.currFormLib);
            ddLibrary.setEventListener((view, id, text) -> libraryChanged(id));

            // The Manage button is shown only when info.rightGranted passes for these arguments
            // against the host rights list.
            boolean bShowManage = info.rightGranted(9, 1, info.host_rights_list);
            lblManage.setVisibility(bShowManage ? View.VISIBLE : View.GONE);

            setColors();
            buildFormList();
            TableAdapter ta = new TableAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableLibForms, ta);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Rebuilds filt_form_list from form_list: with currFormLib -1 every form is kept, otherwise
     * only forms whose lib_id equals it, e.g. currFormLib 3 over lib_ids 3, 5, 3 keeps the first
     * and third.
     */
    private void buildFormList() throws JSONException {
        filt_form_list = new JSONArray();
        for (int i = 0; i < form_list.length(); i++) {
            int libId = General.getIntFromObject(form_list.getJSONObject(i), "lib_id");
            if (info.currFormLib == -1 || info.currFormLib == libId) {
                filt_form_list.put(form_list.getJSONObject(i));
            }
        }
    }

    /**
     * The chosen library becomes info.currFormLib, which filters the list and receives exports.
     */
    private void libraryChanged(int libId) {
        info.currFormLib = libId;
        // The old highlight position would point into the previous filtered list, so it is
        // cleared.
        row_index = -1;
        try {
            buildFormList();
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());
        }
        // The adapter is null until loadView has attached it.
        if (tableLibForms.getAdapter() != null) tableLibForms.getAdapter().notifyDataSetChanged();
    }

    // mark: - Actions

    /**
     * Copies the form passed in as "Item" into the chosen library with /formlibrary/2; the list is
     * then reloaded so the exported form shows.
     */
    @OnClick(R.id.lblExport)
    void exportTapped() {
        int libId = ddLibrary.getCurrentValue();
        // -1 is the "all libraries" entry, which is not a real library to export into, so the user
        // is asked to choose one.
        if (libId == -1) {
            Utilities.showAlert(getContext(), getString(R.string.export_form), getString(R.string.choose_library_export));
            return;
        }
        try {
            // The body carries the target lib_id plus the id, name, type and data fields read from
            // exportItem.
            JSONObject body = new JSONObject();
            body.put("lib_id", libId);
            body.put("form_id", General.getIntFromObject(exportItem, "form_id"));
            body.put("form_name", General.getStringFromObject(exportItem, "form_name"));
            body.put("form_type", General.getIntFromObject(exportItem, "form_type"));
            body.put("form_data", General.getStringFromObject(exportItem, "form_data"));
            General.showActivity(rl_content, "Please wait...");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(info.wsURL.concat("/formlibrary/2"), body, (object, success) -> {
                General.hideActivity(rl_content);
                if (!isAdded()) return;
                if (!success) return;
                String wsError = General.getErrorFromObject(object);
                if (!wsError.isEmpty()) {
                    Utilities.showWsError(requireContext(), getString(R.string.export_form_failed), wsError);
                    return;
                }
                // Reloads both libraries and forms so the newly exported form appears in the
                // table.
                loadForm();
            });
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Copies the tapped library form into the builder's forms with /formlibrary/3, tells the form
     * manager that opened this sheet to reload its list, and closes.
     */
    private void importForm(JSONObject item) throws JSONException {
        JSONObject body = new JSONObject();
        // Only the form's id is sent; the server copies the rest.
        body.put("form_id", General.getIntFromObject(item, "form_id"));
        General.showActivity(rl_content, "Please wait...");
        new APIHelper(requireContext(), info).jsonObjectPostRequest(info.wsURL.concat("/formlibrary/3"), body, (object, success) -> {
            General.hideActivity(rl_content);
            if (!isAdded()) return;
            if (!success) return;
            String wsError = General.getErrorFromObject(object);
            if (!wsError.isEmpty()) {
                Utilities.showWsError(requireContext(), getString(R.string.import_form_failed), wsError);
                return;
            }
            // The target and its request code are set by whoever opened this sheet; with no target
            // the sheet just closes.
            Fragment target = getTargetFragment();
            if (target != null) target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            dismiss();
        });
    }

    /**
     * The library manager (request 101) has closed: its changes show after a reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // info is null after onDestroyView, and loadForm reads info.wsURL, so the reload is
        // skipped once the view is gone.
        if (requestCode == 101 && info != null) loadForm();
    }

    @OnClick(R.id.lblManage)
    void manageTapped() {
        Bundle args = new Bundle();
        args.putParcelable("Info", info);

        ManageLibFragment fragment = new ManageLibFragment();
        // Not cancelable, so the manager closes only through its own controls.
        fragment.setCancelable(false);
        // Request code 101 is the value onActivityResult checks before reloading.
        fragment.setTargetFragment(this, 101);
        fragment.setArguments(args);

        FragmentManager fm = getParentFragmentManager();
        fragment.show(fm, null);
    }

    @OnClick(R.id.btnBack)
    public void back() {
        dismiss();
    }

    // mark: - Dialog overidees

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references after the view is destroyed is why later callbacks check
        // isAdded and onActivityResult checks info.
        info = null;
        form_list = null;
        filt_form_list = null;
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    // mark: - Table

    // mark: - adapter functions

    private class TableAdapter extends RecyclerView.Adapter<FolderViewHolder> {
        /**
         * Rows reuse the row_folder layout and FolderViewHolder, filling its title and detail
         * labels.
         */
        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.row_folder, parent, false);
            return new FolderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int pos) {
            try {
                final JSONObject item = filt_form_list.getJSONObject(pos);
                String name = General.getStringFromObject(item, "form_name");
                String type = General.getStringFromObject(item, "form_type_txt");
                String date = General.getStringFromObject(item, "date_created_txt");

                // The detail line has the form "<type label>: <type> - <created label>: <date>".
                String dateType = String.format("%s: %s - %s: %s", getString(R.string.form_type), type,
                        getString(R.string.date_created), date);
                holder.lblTitle.setText(name);
                holder.lblDetail.setText(dateType);

                holder.lblTitle.setTextSize(15f);
                holder.lblDetail.setTextSize(11f);

                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                holder.lblDetail.setVisibility(View.VISIBLE);

                // The row's view id stores its position so the click listener can read the index
                // back from v.getId(); a recycled row gets its id overwritten on each bind.
                holder.row.setId(pos);
                holder.row.setOnClickListener(v -> {
                    int index = v.getId();
                    row_index = index;
                    // Redrawing every row moves the highlight to the tapped row alone.
                    notifyDataSetChanged();

                    try {
                        JSONObject libForm = filt_form_list.getJSONObject(index);
                        // In export mode a tap only highlights the row.
                        if (bImportMode) importForm(libForm);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }

                });

                holder.row.setBackgroundColor(ContextCompat.getColor(requireContext(),
                        row_index == pos ? R.color.hl_color : R.color.card_color));

            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows are shown until the forms have loaded.
            return filt_form_list != null ? filt_form_list.length() : 0;
        }
    }

}
