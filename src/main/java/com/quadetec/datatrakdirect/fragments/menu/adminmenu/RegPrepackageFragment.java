/*
 * Lists prepackaged report objects from the web service, with a form to create or edit one by id
 * and description and a swipe action to delete one. When arguments are present, onCreateView reads
 * Info and calls setColors, which styles the screen, attaches change watchers and starts
 * loadSystem with a GET to wsURL plus "/reportobjects/1". processObjects keeps "object_list",
 * resets the form, attaches PackageAdapter and sets up a swipe Delete button that confirms and
 * POSTs pr_id to "/reportobjects/2". saveTapped checks both fields and POSTs them to
 * "/reportobjects/1"; a save or delete with no error in the reply reloads the list. bChanged, kept
 * by the watchers, decides whether leaving asks for confirmation first.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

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
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegPrepackageFragment extends Fragment implements IOnBackPressed {

    private final String TAG = "RegPrePackageFrag";
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.lblObjectID) TextView lblObjectID;
    @BindView(R.id.lblObjectDesc) TextView lblObjectDesc;
    @BindView(R.id.lblPrepackage) TextView lblPrepackage;
    @BindView(R.id.lblDefineNew) TextView lblDefineNew;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.lblNew) TextView lblNew;

    @BindView(R.id.tableObjects) RecyclerView tableObjects;
    @BindView(R.id.txtObjectID) EditText txtObjectID;
    @BindView(R.id.txtObjectDesc) EditText txtObjectDesc;
    @BindView(R.id.lyTableBg) LinearLayout lyTableBg;

    /**
     * Settings from the "Info" argument: the endpoint base, the button colour, and the object
     * passed to every APIHelper.
     */
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * Rows of the last successful load; adapter positions, row ids and swipe positions all index
     * into it.
     */
    private JSONArray obj_list;
    /**
     * Messages of one save attempt, reset to an empty string at the start of saveTapped.
     */
    private String errorList;
    /**
     * Read by back and onBackPressed to decide whether to confirm before leaving; a save with no
     * error and a row tap clear it.
     */
    private boolean bChanged;

    public RegPrepackageFragment() {}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reg_prepackage, container, false);
        ButterKnife.bind(this, view);
        // Without arguments, info, the progress dialog and setColors are all skipped, so nothing
        // loads and the content stays as inflated.
        if(getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(requireContext());
            setColors();
        }
        return view;
    }

    private void setColors() {
        navTitle.setText(getString(R.string.register_packaged_report));
        btnBack.setVisibility(View.VISIBLE);
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        // Hidden until processObjects gets a reply with no error.
        scrollContent.setVisibility(View.GONE);
        lblObjectID.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblObjectDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblPrepackage.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDefineNew.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

        General.makeBuilderButton(lblNew, info.segColor);
        General.makeBuilderButton(lblSave, info.segColor);

        // The watchers are attached once, before newForm, so its clearing runs through them and
        // leaves bChanged false.
        addTextChangeListener(txtObjectDesc);
        addTextChangeListener(txtObjectID);

        loadSystem();
    }

    private void loadSystem() {
        activityIndicator.show();
        String urlString = info.wsURL.concat("/reportobjects/").concat("1");
        APIHelper api = new APIHelper(requireContext(), info);
        // The dialog is dismissed first so it closes on failure too; a failed request leaves the
        // screen as it was.
        api.jsonObjectGetRequest(urlString, (object, success) -> {
            activityIndicator.dismiss();
            if(success) {
                try{
                    // getJSONArray throws JSONException when object_list is missing or not an
                    // array; it is logged, and newForm and the adapter setup are then skipped even
                    // though the content was already shown.
                    processObjects(object);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        });
    }

    private void processObjects(JSONObject object) throws JSONException {
        String errMsg = General.getErrorFromObject(object);
        if(!errMsg.isEmpty()) {
            Utilities.showWsError(requireContext(),
                    getString(R.string.error_getting_objects),errMsg);
            return;
        }
        scrollContent.setVisibility(View.VISIBLE);
        obj_list = object.getJSONArray("object_list");

        // Every load, including the reload after a save or delete, leaves the form blank in new
        // mode.
        newForm();
        PackageAdapter objAdapter = new PackageAdapter();
        CommonFunctions.decorateTable(requireContext(), 0, tableObjects, objAdapter);
        // The swipe underlay gets one Delete button per row; its callback is given the row
        // position, which indexes obj_list.
        new SwipeHelper(requireContext(), tableObjects) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(getString(R.string.delete),
                        ContextCompat.getColor(requireContext(), R.color.deleteColor),
                        pos -> {
                    try {
                        // A position beyond obj_list makes getJSONObject throw; it is logged and
                        // no dialog opens.
                        JSONObject obj = obj_list.getJSONObject(pos);
                        deleteObject(obj);
                    } catch (Exception ex){
                        Log.e(TAG, ex.toString());
                    }
                    }));
            }
        };
    }

    /**
     * Asks for confirmation and, on the yes action, POSTs the row's pr_id to "/reportobjects/2";
     * the dialog is shown only for a non-null row.
     */
    private void deleteObject(JSONObject obj) {
        if(obj == null) {
            return;
        }
        Utilities.customAlert(requireContext(),
                getString(R.string.confirm_object_delete),
                getString(R.string.delete_prepackaged_report_alert),
                getString(R.string.yes),
                getString(R.string.no),
                () -> {
            try {
                // pr_id is read as an int here, while saveTapped sends it as the typed text.
                int objID = General.getIntFromObject(obj, "pr_id");
                String urlString = info.wsURL.concat("/reportobjects/").concat("2");
                JSONObject data = new JSONObject();
                data.put("pr_id", objID);

                // The indicator appears only after the user confirms, just before the request.
                activityIndicator.show();
                APIHelper api = new APIHelper(requireContext(), info);
                api.jsonObjectPostRequest(urlString, data, (output, success) -> {
                    activityIndicator.dismiss();
                    if(success) {
                        processDelete(output);
                    }
                });
            } catch (Exception ex){
                Log.e(TAG, ex.toString());
                }
            }, null);
    }

    /**
     * A reply error is shown and the list is kept; otherwise the list is reloaded so the deleted
     * row disappears.
     */
    private void processDelete(JSONObject object) {
        String errMsg = General.getErrorFromObject(object);
        if(!errMsg.isEmpty()) {
            Utilities.showWsError(requireContext(),
                    getString(R.string.delete_failed),errMsg);
            return;
        }
        loadSystem();
    }

    /**
     * Blanks both inputs, hides lblNew, and sets the labels and save button style for a new
     * object.
     */
    private void newForm() {
        txtObjectID.setText(null);
        txtObjectDesc.setText(null);

        lblNew.setVisibility(View.GONE);
        lblDefineNew.setText(getString(R.string.define_new_object));
        lblSave.setText(getString(R.string.save_new_object));

        General.makeBuilderButton(lblSave, info.segColor);
    }

    @OnClick(R.id.lblSave)
    public void saveTapped() {
        // Save stays disabled from here until validation fails or the reply arrives, blocking a
        // second tap while a save is pending.
        lblSave.setEnabled(false);
        errorList = "";
        
        if(requireActivity().getCurrentFocus() != null) {
            Objects.requireNonNull(requireActivity().getCurrentFocus()).clearFocus();
        }
        
        // Checked without trim, so text of only spaces counts as present.
        if(txtObjectDesc.getText().toString().isEmpty()) {
            addToErrorList(txtObjectDesc, getString(R.string.description_is_required));
        } else {
            clearError(txtObjectDesc);
        }

        if(txtObjectID.getText().toString().isEmpty()) {
            addToErrorList(txtObjectID, getString(R.string.id_required));
        } else {
            clearError(txtObjectID);
        }

        // trim is only for the test; the text keeps its leading newline. With both fields empty
        // the alert reads the heading, ": ", a line break, then "\n" plus the description message,
        // "\n" and the id message.
        if(!errorList.trim().isEmpty()) {
            lblSave.setEnabled(true);
            errorList = String.format("%s: %n%s",
                    getString(R.string.fix_error_to_save_prepackaged_object),
                    errorList);
            Utilities.showAlert(requireContext(),getString(R.string.save_unsuccessful), errorList);
            return;
        }

        activityIndicator.show();
        JSONObject data = new JSONObject();
        try{
            // pr_id goes as the typed text; the same endpoint serves the GET in loadSystem.
            data.put("pr_id", txtObjectID.getText().toString());
            data.put("pr_desc", txtObjectDesc.getText().toString());

            String urlString = info.wsURL.concat("/reportobjects/").concat("1");
            APIHelper api = new APIHelper(requireContext(), info);
            api.jsonObjectPostRequest(urlString, data, (object, success) -> {
                activityIndicator.dismiss();
                // Re-enabled on any reply, whether or not the save worked.
                lblSave.setEnabled(true);
                if(success) {
                    processSave(object);
                }
            });

        } catch(Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private void processSave(JSONObject object) {
        String errMsg = General.getErrorFromObject(object);
        if(!errMsg.isEmpty()) {
            Utilities.showWsError(requireContext(),
                    getString(R.string.save_prepackaged_object_failed),errMsg);
            return;
        }
        // Cleared before reloading; loadSystem's newForm then empties the fields as well.
        setChanged(false);
        loadSystem();
    }

    @OnClick(R.id.lblNew)
    public void newTapped() {
        newForm();
    }

    /**
     * Confirms first when bChanged is set, otherwise leaves at once.
     */
    @OnClick(R.id.layoutBack)
    public void back() {
        if(bChanged) {
            showAlert();
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Same choice as back; returns true in every case.
     */
    @Override
    public boolean onBackPressed() {
        if(bChanged) {
            showAlert();
        } else {
            getParentFragmentManager().popBackStack();
        }
        return true;
    }

    /**
     * Appends after a newline and marks the view with the error background; for example "" becomes
     * "\n" plus the message.
     */
    private void addToErrorList(View view, String msg) {
        errorList = errorList.concat("\n").concat(msg);
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View view) {
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    /**
     * Both inputs share this watcher, so editing either one re-evaluates both.
     */
    private void addTextChangeListener(EditText txt) {
        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // The flag is set while either field holds non-blank text.
                setChanged(!txtObjectID.getText().toString().trim().isEmpty()
                        || !txtObjectDesc.getText().toString().trim().isEmpty());
            }
        });
    }

    private void setChanged(boolean bChanged) {
        this.bChanged = bChanged;
    }

    /**
     * Its yes action pops the back stack, dropping the unsaved entries.
     */
    private void showAlert() {
        Utilities.customAlert(requireContext(),
                getString(R.string.confirm_abandon_change),
                getString(R.string.exit_prepackaged_form_before_saving),
                getString(R.string.yes),
                getString(R.string.no),
                () -> getParentFragmentManager().popBackStack(), null);
    }

    /**
     * Reads obj_list on every bind, so it reflects the list stored by the latest load.
     */
    private class PackageAdapter extends RecyclerView.Adapter<CardViewHolder> {
        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_detail, parent, false);
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            try{
                JSONObject objItem = obj_list.getJSONObject(position);
                String objDesc = General.getStringFromObject(objItem,"pr_desc");
                int objID = General.getIntFromObject(objItem,"pr_id");

                holder.lblTitle.setTextSize(14.0f);
                // Title is id then description, e.g. pr_id 12 with pr_desc "Sales" shows "12:
                // Sales".
                holder.lblTitle.setText(String.format("%s: %s", objID, objDesc));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                // Position kept in the row's id for the click listener, set again each bind
                // because holders are recycled.
                holder.row.setId(position);
                holder.row.setOnClickListener(row -> {
                    try{
                        JSONObject obj = obj_list.getJSONObject(row.getId());
                        String objectDesc = General.getStringFromObject(obj, "pr_desc");
                        int objectID = General.getIntFromObject(obj, "pr_id");
                        // Filling the fields fires the watchers, which set bChanged while a field
                        // is non-blank; the setChanged(false) below must come after them, or a
                        // freshly loaded row would count as changed.
                        txtObjectID.setText(String.valueOf(objectID));
                        txtObjectDesc.setText(objectDesc);

                        lblNew.setVisibility(View.VISIBLE);
                        lblDefineNew.setText(getString(R.string.edit_existing_object));
                        lblSave.setText(getString(R.string.save_existing_object));
                        setChanged(false);
                    } catch(JSONException ex) {
                        Log.e(TAG, ex.toString());
                    }
                });
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero before the first load, when obj_list is still null.
            return obj_list != null ? obj_list.length():0;
        }
    }
}
