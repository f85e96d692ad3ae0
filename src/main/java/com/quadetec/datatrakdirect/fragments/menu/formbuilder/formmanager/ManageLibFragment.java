/*
 * Shows a full-height bottom sheet that lists form libraries fetched from a web service and lets
 * the user add, rename or delete them. onActivityCreated reads the Info parcelable from the
 * arguments and calls loadForm, which GETs /formlibrary/1; processLL then stores lib_list, builds
 * filt_lib_list and attaches a new adapter and swipe buttons. A swipe Edit fills the name field
 * and sets currItem, and saveTapped posts that item's lib_id (or -1 when currItem is null) with
 * the name to /formlibrary/1. A swipe Delete posts the lib_id to /formlibrary/4 after a
 * confirmation. A save or delete with no server error calls loadForm again, so the list is rebuilt
 * from the server rather than edited in place.
 */
package com.quadetec.datatrakdirect.fragments.menu.formbuilder.formmanager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.CustomBottomSheetBehaviour;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.FolderViewHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageLibFragment extends BottomSheetDialogFragment implements IOnBackPressed {
    private final static String TAG = "ManageLibrary";
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblExist)
    TextView lblExist;
    @BindView(R.id.lblAdd)
    TextView lblAdd;
    @BindView(R.id.lblAddNew)
    TextView lblAddNew;
    @BindView(R.id.lblFormLib)
    TextView lblFormLib;
    @BindView(R.id.txtFormLib)
    EditText txtFormLib;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.tableLibForms)
    RecyclerView tableLibForms;
    @BindView(R.id.rl_content)
    RelativeLayout rl_content;
    @BindView(R.id.rl_add_new)
    RelativeLayout rlAddNew;
    @BindView(R.id.vuDivider)
    View vuDivider;
    @BindView(R.id.btnAddNew)
    FloatingActionButton btnAddNew;
    @BindView(R.id.rl_parent)
    RelativeLayout rl_parent;
    /**
     * Holds wsURL and the colours, and is set only from the arguments. onDestroyView sets it to
     * null, and the POST callbacks test for null to skip work after the view is gone.
     */
    private Info info;
    /**
     * Full library array from the last successful load; replaced on each reload.
     */
    private JSONArray lib_list;
    /**
     * Subset of lib_list that is shown; adapter positions and swipe positions both index into this
     * array.
     */
    private JSONArray filt_lib_list;
    private TableAdapter adapter;
    /**
     * When non-null, the next save sends this item's lib_id, so it renames instead of adding.
     */
    private JSONObject currItem; //library item to be edited
    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        @SuppressLint("InflateParams") View contentView = View.inflate(getContext(), R.layout.fragment_manage_lib, null);
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);

        // The parent exists only after setContentView, and its layout params are cast to
        // CoordinatorLayout params so a behaviour can be attached.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CustomBottomSheetBehaviour behavior = new CustomBottomSheetBehaviour();
        layoutParams.setBehavior(behavior);

        // Reads back the behaviour just set on the same parent view.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View)contentView.getParent());
        contentView.measure(0, 0);
        bottomSheetBehavior.setPeekHeight(Utilities.getScreenHeight(requireActivity()));
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The add or rename panel starts hidden and is shown by btnAddNew or by a swipe Edit.
        rlAddNew.setVisibility(View.GONE);
        navTitle.setText(getString(R.string.form_library_manager));
        // Without arguments no request is made, and the list stays empty.
        if (this.getArguments() != null) {
            info = this.getArguments().getParcelable("Info");
            loadForm();
        }
    }
    @OnClick({R.id.btnAddNew, R.id.lblSave, R.id.rl_add_new})
    void addNewTapped(View sender) {
        switch (sender.getId()) {
            case R.id.btnAddNew:
                rlAddNew.setVisibility(View.VISIBLE);
                break;
            case R.id.lblSave:
                saveTapped();
                break;
            case R.id.rl_add_new:
                rlAddNew.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Needs info set, because the divider and both builder buttons take their colours from it.
     */
    private void setColors() {
        lblAdd.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblExist.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblAdd.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        vuDivider.setBackgroundColor(info.textColor);
        lblFormLib.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        General.makeBuilderButton(lblAddNew, info.segColor);
        General.makeBuilderButton(lblSave, info.segColor);
    }
    /**
     * Runs at start and after every successful save or delete. Each run replaces the lists and the
     * adapter.
     */
    private void loadForm() {
        setColors();
        String url = info.wsURL.concat("/formlibrary/1");
        General.showActivity(rl_content, "Please wait...");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (jsonObject, success) -> {
            // The spinner is hidden whether or not the request succeeded. On failure nothing else
            // changes, so the previous list stays visible.
            General.hideActivity(rl_content);
            if (success) {
                try {
                    processLL(jsonObject);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }
    /**
     * A non-empty error string from the server shows a dialog and returns before lib_list is
     * touched. Otherwise it rebuilds the filtered list and attaches a fresh adapter and a fresh
     * SwipeHelper, so every reload repeats this setup.
     */
    private void processLL(JSONObject jsonObject) throws JSONException {
        String err = General.getErrorFromObject(jsonObject);
        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_form_library), err);
            return;
        }
        lib_list = jsonObject.getJSONArray("lib_list");
        lblAddNew.setVisibility(View.GONE);
        rl_content.setVisibility(View.VISIBLE);
        buildLibList();
        adapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableLibForms, adapter);
        new SwipeHelper(getContext(), tableLibForms) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> buffer) {
                //region delete button
                buffer.add(new UnderlayButton(
                        ManageLibFragment.this.getString(R.string.delete),
                        ContextCompat.getColor(ManageLibFragment.this.getContext(), R.color.deleteColor),
                        pos -> editDelete(pos, true)
                ));
                //endregion
                //region edit button
                buffer.add(new UnderlayButton(
                        "Edit",
                        Color.parseColor("#2f96c6"),
                        pos -> editDelete(pos, false)
                ));
                //endregion
            }
        };
    }
    /**
     * pos is an index into filt_lib_list. A position outside the array throws a JSONException,
     * which is caught and only logged.
     */
    private void editDelete(int pos, boolean delete) {
        try {
            JSONObject item = filt_lib_list.getJSONObject(pos);
            if (delete) {
                deleteLib(item);
            } else {
                // Keeping the item here makes saveTapped send its lib_id.
                currItem = item;
                txtFormLib.setText(General.getStringFromObject(item, "lib_name"));
                rlAddNew.setVisibility(View.VISIBLE);
                // "New" leaves the edit and makes the next save add a library.
                lblAddNew.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    /**
     * The confirm callback posts only lib_id. The decline callback calls notifyDataSetChanged,
     * which rebinds every row.
     */
    private void deleteLib(JSONObject item) {
        String title = getString(R.string.confirm_delete_library);
        String msg = getString(R.string.delete_library_alert);
        String yesTxt = getString(R.string.yes);
        String noTxt = getString(R.string.no);
        Utilities.customAlert(getContext(), title, msg, yesTxt, noTxt, () -> {
            General.showActivity(rl_content, "Please wait...");
            String url = info.wsURL.concat("/formlibrary/4");
            try {
                JSONObject https_body = new JSONObject();
                https_body.put("lib_id", General.getIntFromObject(item, "lib_id"));
                APIHelper apiHelper = new APIHelper(requireContext(), info);
                apiHelper.jsonObjectPostRequest(url, https_body, (jsonObject, success) -> {
                    // info is null once onDestroyView has run, so a reply that arrives after that
                    // returns before touching any view.
                    if (info == null) {
                        return;
                    }
                    General.hideActivity(rl_content);
                    if (success) {
                        // If the deleted item is the one open for editing and the server reported
                        // no error, the edit target is dropped. A later save then adds a new
                        // library instead of sending a deleted lib_id.
                        if (currItem != null && General.getErrorFromObject(jsonObject).isEmpty()
                                && currItem.optInt("lib_id") == item.optInt("lib_id")) {
                            currItem = null;
                        }
                        processDelete(jsonObject);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }, () -> adapter.notifyDataSetChanged());
    }
    /**
     * On a server error the list is not reloaded and the item stays shown.
     */
    private void processDelete(JSONObject jsonObject) {
        String err = General.getErrorFromObject(jsonObject);
        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.delete_library_failed), err);
            return;
        }
        loadForm();
    }
    /**
     * Keeps only items whose lib_avail is 2, in their original order. For example, lib_avail
     * values 2, 1, 2 give a two-item list whose rows 0 and 1 map to lib_list items 0 and 2.
     */
    private void buildLibList() throws JSONException {
        filt_lib_list = new JSONArray();
        for (int i = 0; i < lib_list.length(); i++) {
            JSONObject item = lib_list.getJSONObject(i);
            boolean available = General.getIntFromObject(item, "lib_avail") == 2;
            if (available) {
                filt_lib_list.put(item);
            }
        }
    }
    @OnClick(R.id.lblAddNew)
    public void newTapped() {
        txtFormLib.setText(null);
        lblSave.setText(getString(R.string.add_new_library));
        lblAddNew.setVisibility(View.GONE);
        currItem = null;
    }
    /**
     * The name is checked after trimming. A blank name shows a toast and sends no request.
     */
    private void saveTapped() {
        String txt = txtFormLib.getText().toString().trim();
        if (txt.isEmpty()) {
            String libRequired = getString(R.string.library_name_required);
            String saveLib = getString(R.string.save_library);
            Toast.makeText(getContext(), String.format("%s %n%s", libRequired, saveLib), Toast.LENGTH_SHORT).show();
            return;
        }
        General.showActivity(rl_content, "Saving...");
        String url = info.wsURL.concat("/formlibrary/1");
        try {
            // -1 marks a new library. For example, after editing an item with lib_id 12 the body
            // carries 12, and after newTapped it carries -1.
            int lib_id = -1;
            if (currItem != null) {
                lib_id = General.getIntFromObject(currItem, "lib_id");
            }
            JSONObject https_body = new JSONObject();
            https_body.put("lib_id", lib_id);
            https_body.put("lib_name", txtFormLib.getText().toString());
            APIHelper apiHelper = new APIHelper(requireContext(),info);
            apiHelper.jsonObjectPostRequest(url, https_body, (jsonObject, success) -> {
                if (info == null) {
                    return;
                }
                General.hideActivity(rl_content);
                if (success) {
                    String err = General.getErrorFromObject(jsonObject);
                    if (!err.isEmpty()) {
                        // A server error is shown in a toast and the list is not reloaded.
                        Toast.makeText(getContext(), String.format("%s %n%s", getString(R.string.save_library_failed), err), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // currItem is left as it is, so another save still targets the same lib_id.
                    loadForm();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    /**
     * The form library sheet that opened this one reloads its libraries.
     */
    @OnClick(R.id.btnBack)
    public void back() {
        // The target gets RESULT_OK before the sheet is dismissed.
        if (getTargetFragment() != null)
            getTargetFragment().onActivityResult(getTargetRequestCode(), android.app.Activity.RESULT_OK, null);
        dismiss();
    }
    /**
     * Reads filt_lib_list on each bind rather than copying it, and shows each library's name with
     * its lib_avail_txt as the detail line.
     */
    private class TableAdapter extends RecyclerView.Adapter<FolderViewHolder> {
        @NonNull
        @Override
        public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_folder, parent, false);
            return new FolderViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
            try {
                JSONObject item = filt_lib_list.getJSONObject(position);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblTitle.setTextSize(15);
                holder.lblTitle.setText(General.getStringFromObject(item, "lib_name"));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setTextSize(13);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblDetail.setText(General.getStringFromObject(item, "lib_avail_txt"));
                holder.lblDetail.setPadding(0, 0, 0, Utilities.dpToPx(5));
                // The row's view id is set to its adapter position.
                holder.row.setId(position);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        @Override
        public int getItemCount() {
            // filt_lib_list is null before the first load and after onDestroyView, which gives
            // zero rows.
            return filt_lib_list != null ? filt_lib_list.length() : 0;
        }
    }
    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        info = null;
        filt_lib_list = null;
        lib_list = null;
    }
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
