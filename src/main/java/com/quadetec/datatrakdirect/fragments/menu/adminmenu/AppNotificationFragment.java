/*
 * Manages admin notes. It lists existing notes from the service and fills a form with start and
 * stop dates, title, text and a brand choice; notes are saved or deleted through POST requests.
 * configure reads the Info argument and calls loadForm, whose GET response goes to processNotes;
 * that stores noteList, clears the form through updateRow(null), sets up the date and dropdown
 * controls and builds the table. Tapping a row loads that note into the form through updateRow,
 * which also sets currObject and bNew for saveTapped to read. Every successful save or delete
 * calls loadForm again, so the list and form are refreshed from the server.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppNotificationFragment extends Fragment {

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.lblDefine) TextView lblDefine;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.dtStartDate) CustomDate dtStartDate;
    @BindView(R.id.dtStopDate) CustomDate dtStopDate;
    @BindView(R.id.txtNoteTitle) EditText txtNoteTitle;
    @BindView(R.id.txtNoteText) EditText txtNoteText;
    @BindView(R.id.tableView) RecyclerView tableView;
    @BindView(R.id.ddBrand) CustomDD ddBrand;

    private JSONArray noteList;
    /**
     * The note last loaded into the form, or null while a new note is being defined; saveTapped
     * takes its note_id from here.
     */
    private JSONObject currObject;
    private AlertDialog activityIndicator;

    private Info info;
    /**
     * Set only by updateRow. It is true after the form was cleared, which makes saveTapped send
     * note_id -1, and false while an existing note is loaded.
     */
    private boolean bNew;               // new object?

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_notification, container, false);
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    private void configure() {
        try {
            if (getArguments() != null) {
                info = getArguments().getParcelable("Info");
            }
            activityIndicator = Utilities.progressDialog(requireContext());
            btnBack.setVisibility(View.VISIBLE);
            navTitle.setText(getString(R.string.note_manager));

            // info.segColor is read here, so a missing Info argument throws before loadForm runs,
            // and the exception is logged below.
            General.makeBuilderButton(lblNew, info.segColor);
            General.makeBuilderButton(lblSave, info.segColor);
            loadForm();
        } catch (Exception ignored) {
            Log.e("AppNoteConfig", ignored.toString());
        }
    }

    private void loadForm() {
        activityIndicator.show();
        String wsUrl = info.wsURL.concat("/user/17");
        APIHelper api = new APIHelper(requireContext(), info);
        // The indicator is closed whatever the result; on a failed request noteList and the table
        // keep their previous contents.
        api.jsonObjectGetRequest(wsUrl, (object, result) -> {
            activityIndicator.dismiss();
            if (result) {
                processNotes(object);
            }
        });
    }

    private void processNotes(JSONObject object) {
        activityIndicator.dismiss();
        String wsError = General.getErrorFromObject(object);
        if (!wsError.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_note_list), wsError);
            return;
        }
        noteList = General.getJsonArrayFormObject(object, "note_list");

        // The form is cleared on every load, so after a save or delete the user starts on a blank
        // new-note form.
        updateRow(null);
        // Both date controls are re-initialised with the date and time formats from info on each
        // load.
        dtStartDate.init(getContext(), info.dateFmtX, info.timeFmtX, 1);
        dtStopDate.init(getContext(), info.dateFmtX, info.timeFmtX, 1);

        // The first choice has value -1 and an empty label, and saveTapped treats -1 as no brand
        // chosen. Values 2 and 3 are what note_type holds, and the adapter maps them back to a
        // label.
        JSONArray fieldValues = new JSONArray();
        fieldValues.put(General.makeChoice("", -1, false));
        fieldValues.put(General.makeChoice("Trialkit", 2, true));
        fieldValues.put(General.makeChoice("Quadetec Direct", 3, true));
        // Passing -1 starts the dropdown on the empty choice.
        ddBrand.setFieldValue(fieldValues, -1);
        loadTable();
    }

    private void loadTable() {
        // Each call attaches a new adapter and a new SwipeHelper to tableView; it runs after every
        // load and again when a delete is cancelled.
        TableAdapter adapter = new TableAdapter();

        CommonFunctions.decorateTable(requireContext(), 0, tableView, adapter);
        new SwipeHelper(requireContext(), tableView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                String deleteString = getString(R.string.delete);
                int deleteColor = ContextCompat.getColor(requireContext(), R.color.deleteColor);
                underlayButtons.add(new UnderlayButton(deleteString, deleteColor,
                        (pos) -> deleteNote(pos)
                ));
            }
        };
    }

    // delete note after receiving confirmation from user
    private void deleteNote(int i) {
        // OK posts the note_id found at position i; cancel rebuilds the table through loadTable.
        // On a failed request only the indicator closes. A service error shows an alert and leaves
        // the list as it is.
        Utilities.customAlert(requireContext(), getString(R.string.confirm_note_delete), getString(R.string.delete_note_alert), getString(R.string.ok), getString(R.string.cancel),
                () -> {
                    try {
                        JSONObject object2 = noteList.getJSONObject(i);
                        int noteID1 = General.getIntFromObject(object2, "note_id");

                        JSONObject jsonParams = new JSONObject();
                        jsonParams.put("note_id", noteID1);

                        String wsUrl = info.wsURL.concat("/user/31");
                        activityIndicator.show();
                        APIHelper api = new APIHelper(requireContext(), info);
                        api.jsonObjectPostRequest(wsUrl, jsonParams, (object1, result) -> {
                            activityIndicator.dismiss();
                            if (result) {
                                String wsError = General.getErrorFromObject(object1);
                                if (!wsError.isEmpty()) {
                                    Utilities.showAlert(requireContext(), getString(R.string.delete_note_failed), wsError);
                                    return;
                                }
                                loadForm(); // refresh form on success
                            }
                        });
                    }
                    catch (Exception ex) {
                        Log.e("deleteNote", ex.toString());
                    }
                }, this::loadTable);
    }

    private void updateRow(JSONObject object) {
        currObject = object;
        // With a null object every field falls back to empty text and brand -1; this is how
        // newTapped and processNotes clear the form.
        String startDateText = (object != null)? General.getStringFromObject(object, "start_date_txt") : "";
        String stopDateText = (object != null)? General.getStringFromObject(object, "stop_date_txt") : "";
        String txtNoteText1 = (object != null)? General.getStringFromObject(object, "txt") : "";
        String txtNoteTitle1 = (object != null)? General.getStringFromObject(object, "title") : "";
        int brandId = (object != null)? General.getIntFromObject(object, "note_type") : -1;

        // update UI
        dtStartDate.setText(startDateText);
        dtStopDate.setText(stopDateText);
        txtNoteTitle.setText(txtNoteTitle1);
        txtNoteText.setText(txtNoteText1);
        // lblNew is visible only while an existing note is being edited, because tapping it
        // returns the form to the new-note state.
        lblNew.setVisibility((object != null)? View.VISIBLE : View.GONE);
        bNew = (object == null);
        lblDefine.setText(getString((object == null) ? R.string.define_new_note : R.string.edit_existing_note));
        lblSave.setText(getString((object == null) ? R.string.add_new_note : R.string.update_note));
        ddBrand.setSelection(brandId);
    }

    @OnClick(R.id.lblNew)
    void newTapped() {
        updateRow(null);
    }

    @OnClick(R.id.lblSave)
    void saveTapped() {
        // The button stays disabled until validation fails or the request answers, which blocks
        // further taps in between.
        lblSave.setEnabled(false);
        // Errors accumulate in wsError, one line each. The first format call adds a leading space
        // and line break: a missing start date and brand give " " + newline + start message +
        // newline + brand message. The trim check below still treats that as non-empty.
        String wsError = "";
        if (dtStartDate.getText().trim().isEmpty()) {
            dtStartDate.setError(true);
            wsError = String.format("%s %n%s", wsError, getString(R.string.start_date_required));
        }
        else {
            dtStartDate.setError(false);
        }
        if (dtStopDate.getText().trim().isEmpty()) {
            dtStopDate.setError(true);
            wsError = String.format("%s %n%s", wsError, getString(R.string.stop_date_required));
        }
        else {
            dtStopDate.setError(false);
        }
        if (txtNoteText.getText().toString().trim().isEmpty()) {
            wsError = Utilities.addToErrorList(txtNoteText, wsError, getString(R.string.note_txt_required));
        }
        else {
            Utilities.clearError(txtNoteText);
        }
        if (txtNoteTitle.getText().toString().trim().isEmpty()) {
            wsError = Utilities.addToErrorList(txtNoteTitle, wsError, getString(R.string.note_title_required));
        }
        else {
            Utilities.clearError(txtNoteTitle);
        }
        // -1 is the empty placeholder choice set up in processNotes.
        if (ddBrand.getCurrentValue() == -1) {
            ddBrand.setError(true);
            wsError = String.format("%s%n%s", wsError, getString(R.string.brand_required));
        }
        else {
            ddBrand.setError(false);
        }
        // trim() makes the check ignore the leading whitespace added by the format calls.
        if (!wsError.trim().isEmpty()) {
            String message = String.format("%s:%n %s", getString(R.string.fix_error_prior_saving_note), wsError);
            Utilities.showAlert(requireContext(), getString(R.string.save_unsuccessful), message);
            lblSave.setEnabled(true);
            return;
        }

        activityIndicator.show();
        JSONObject jsonParams = new JSONObject();
        try {
            // currObject is read only when bNew is false, which holds only after a row was tapped,
            // so it is non-null there.
            jsonParams.put("note_id", (bNew)? -1 : General.getIntFromObject(currObject, "note_id"));
            jsonParams.put("note_start_date", dtStartDate.getText());
            jsonParams.put("note_stop_date", dtStopDate.getText());
            jsonParams.put("note_txt", txtNoteText.getText().toString());
            jsonParams.put("note_title", txtNoteTitle.getText().toString());
            jsonParams.put("note_type", ddBrand.getCurrentValue());

            String wsUrl = info.wsURL.concat("/user/30");
            APIHelper api = new APIHelper(requireContext(), info);
            // lblSave is re-enabled as soon as any response arrives; only a successful request
            // reaches processSave.
            api.jsonObjectPostRequest(wsUrl, jsonParams, (object, result) -> {
                activityIndicator.dismiss();
                lblSave.setEnabled(true);
                if (result) {
                    processSave(object);
                }
            });
        } catch (Exception ex) {
            Log.e("NotEx", ex.toString());
        }
    }

    private void processSave(JSONObject object) {
        activityIndicator.dismiss();
        lblSave.setEnabled(true);
        String wsError = General.getErrorFromObject(object);
        // A service error shows an alert and keeps the form contents, so the user can correct them
        // and retry; otherwise loadForm reloads the list and clears the form.
        if (!wsError.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_review_level_failed), wsError);
            return;
        }
        loadForm();
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {
        // The host activity must be a HomeActivity, or this cast throws; popping the back stack
        // leaves this screen.
        HomeActivity activity = (HomeActivity) requireActivity();
        activity.getSupportFragmentManager().popBackStack();
    }

    /* ******************** TABLE ADAPTER ******************** */
    private class TableAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int i) {
            try {
                configureRow(holder);
                JSONObject object = noteList.getJSONObject(i);
                String startDate = General.getStringFromObject(object, "start_date_txt");
                String stopDate = General.getStringFromObject(object, "stop_date_txt");
                String subject = General.getStringFromObject(object, "title");
                int brandID = General.getIntFromObject(object, "note_type");
                // Any note_type other than 2 gets the second brand label.
                String brandName = (brandID == 2)? "Trialkit" : "Quadetec Direct";

                // The title shows the date range as "start - stop", and the detail shows "title -
                // brand".
                holder.lblTitle.setText(String.format("%s - %s", startDate, stopDate));
                holder.lblDetail.setText(String.format("%s - %s", subject, brandName));
                // The row position doubles as the noteList index and is stored in the view id for
                // the click listener; rebinding overwrites it.
                holder.row.setId(i);

                holder.row.setOnClickListener(v -> {
                    try {
                        JSONObject object2 = noteList.getJSONObject(v.getId());
                        // Loads the tapped note into the form and switches it to update mode.
                        updateRow(object2); // update UI
                    } catch (Exception ex) {
                        Log.e("TAG_note", ex.toString());
                    }
                });
            } catch (Exception ignored) {
                Log.e("TAG_note", ignored.toString());
            }
        }

        /**
         * Resets every styled property on each bind, so a recycled card shows only title and
         * detail at 15sp, with its buttons hidden.
         */
        private void configureRow(SubjectsViewHolder holder) {
            holder.btnPDF.setVisibility(View.GONE);
            holder.btnDisclosure.setVisibility(View.GONE);
            holder.btnStatus.setVisibility(View.GONE);
            holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            holder.lblTitle.setTextSize(15f);
            holder.lblDetail.setTextSize(15f);
            holder.lblDetail.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until the first load has stored noteList.
            return (noteList != null)? noteList.length() : 0;
        }
    }
}
