/*
 * Shows a study's status history and lets the user move the study to another status, reset it to
 * In Development, or delete all its data, each through a web-service POST. configure reads the
 * arguments, styles the screen and builds the form, and setChoices offers only the statuses other
 * than the current one. A successful save or reset updates study_status and status_history on the
 * device, and the history table reads that same array. On leaving, the callback gets both values,
 * and bChanged decides whether the user is first asked to confirm leaving unsaved edits.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyStatusFragment extends Fragment implements IOnBackPressed {

    private static final String TAG = "StudyStatus";
    /**
     * Set to true by any edit of the reason or any pick in the dropdown, cleared after a
     * successful save or reset, and read by goBack.
     */
    private boolean bChanged;
    /**
     * Reset to "" on each save tap; each problem is appended as a newline plus a message, so a
     * non-blank value means validation failed.
     */
    private String errList;

    private AlertDialog activityIndicator;
    private Info info;
    private int study_status; //1=In Development, 2=Live, 3=Suspended, 4=Locked, 5=Completed
    /**
     * Entries hold ss_status_txt, ss_date_txt and ss_comment. The adapter reads this field by
     * position, so any append or replacement must be followed by notifyDataSetChanged.
     */
    private JSONArray status_history;
    private TableAdapter tableAdapter;
    /**
     * Labels of the statuses the user may move to; the current status is never among them.
     */
    private ArrayList<String> status_list;
    private CallBack callBack;

    /**
     * Receives the final status code and history when the form is left, so the opener can refresh
     * its copy.
     */
    public interface CallBack {
        void onSuccess(int study_status, JSONArray status_history);
    }

    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblHistory) TextView lblHistory;
    @BindView(R.id.lblChange) TextView lblChange;
    @BindView(R.id.lblNewStatus) TextView lblNewStatus;
    @BindView(R.id.lblReason) TextView lblReason;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.lblResetStatus) TextView lblResetStatus;
    @BindView(R.id.lblRemoveAll) TextView lblRemoveAll;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.tableStatus) RecyclerView tableStatus;
    @BindView(R.id.txtReason) EditText txtReason;
    @BindView(R.id.ddStatus) CustomDD ddStatus;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.ll_content) LinearLayout ll_content;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_status, container, false);
        // Binding must come before configure, which touches the bound views.
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    private void configure() {
        Bundle args = getArguments();
        // Without arguments the method returns before info, the progress dialog and the adapter
        // exist, so the form stays unstyled and empty.
        if (args == null){return;}
        // Any failure, such as malformed history JSON, is only logged and stops setup at that
        // step.
        try {
            info = args.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(requireContext());

            study_status = args.getInt("study_status"); //passed to frag.
            // The history arrives as a JSON string; when the key is absent an empty array is used,
            // so the table shows no rows.
            status_history = args.containsKey("status_history") ?
                    new JSONArray(args.getString("status_history")) : new JSONArray();
            // Must follow the parcel read, because setColors takes the button colour from info.
            setColors();
            loadForm();
        } catch (Exception ex) {Log.e(TAG, ex.toString());}
    }

    private void setColors() {
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.view_change_study_status));
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblChange.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblReason.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblHistory.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblNewStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        General.makeBuilderButton(lblSave, info.segColor);
        General.makeBuilderButton(lblResetStatus, info.segColor);
        General.makeBuilderButton(lblRemoveAll, info.segColor);
    }

    private void loadForm() {
        setChoices();
        // When this rights check fails, every control for changing or resetting the status is
        // hidden, leaving the history and, if the second check passes, the remove-all button.
        if (!info.rightGranted(18,20,info.study_rights_list)){
            lblSave.setVisibility(View.GONE);
            lblResetStatus.setVisibility(View.GONE);
            lblChange.setVisibility(View.GONE);
            lblNewStatus.setVisibility(View.GONE);
            ddStatus.setVisibility(View.GONE);
            lblReason.setVisibility(View.GONE);
            txtReason.setVisibility(View.GONE);
        }
        if (!info.rightGranted(7,62,info.study_rights_list)){
            lblRemoveAll.setVisibility(View.GONE);
        }
        // Added here and not in setChoices, which runs again after each save or reset, so the
        // reason field keeps a single watcher.
        addTextChangeListener(txtReason);
        tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(requireContext(), 1, tableStatus, tableAdapter);
    }

    /**
     * Builds the dropdown from the current status. From 1 only Live is offered, and from 2
     * Suspended, Locked and Completed are offered. From 3, 4 or 5, Live is offered with the two
     * other states.
     */
    private void setChoices() {
        switch (study_status) {
            case 1:
                status_list = new ArrayList<>(Collections.singletonList(getString(R.string.live)));
                break;
            case 2:
                status_list = new ArrayList<>(Arrays.asList(getString(R.string.suspended),
                        getString(R.string.locked), getString(R.string.completed)));
                break;
            case 3:
                status_list = new ArrayList<>(Arrays.asList(getString(R.string.live),
                        getString(R.string.locked), getString(R.string.completed)));
                break;
            case 4:
                status_list = new ArrayList<>(Arrays.asList(getString(R.string.live),
                        getString(R.string.suspended), getString(R.string.completed)));
                break;
            case 5:
                status_list = new ArrayList<>(Arrays.asList(getString(R.string.live),
                        getString(R.string.suspended), getString(R.string.locked)));
                break;
        }
        // The leading blank choice has value -1; the dropdown starts on it and saveTapped treats
        // it as no selection.
        JSONArray choices = new JSONArray();
        choices.put(General.makeChoice("", -1, false));
        // Values are positions counted from 2, not status codes. From status 2, Suspended gets 2,
        // Locked 3 and Completed 4, while Locked's status code is 4. For this reason saveTapped
        // maps the chosen text and not the value.
        int code = 2;
        for(String status : status_list){
            choices.put(General.makeChoice(status, code, true));
            code++;
        }
        ddStatus.setFieldValue(choices, -1);
        // Any change of selection marks the form as changed.
        ddStatus.setEventListener((view, choice1, label) -> ddStatusChanged());
    }

    private void addToErrorList(View view){
        // Only the reason message is added here; the missing-status message is appended directly
        // in saveTapped.
        errList = errList.concat("\n").concat(getString(R.string.provide_reason_for_changing_study_status));
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View view){
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    private void setChanged(boolean changed){
        bChanged = changed;
    }

    private void ddStatusChanged(){
        setChanged(true);
    }

    private void addTextChangeListener(EditText txt){
        txt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override public void onTextChanged(CharSequence s, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable s) {
                // This also fires when processSave clears the field with setText(""), which marks
                // the form as changed again.
                setChanged(true);
                clearError(txt);
            }
        });
    }

    @OnClick(R.id.lblSave)
    public void saveTapped() {
        errList = "";
        // Disabled so that a second tap cannot start another save; it is enabled again on a
        // validation failure or when the response arrives.
        lblSave.setEnabled(false);
        if (requireActivity() != null && requireActivity().getCurrentFocus() != null) {
            requireActivity().getCurrentFocus().clearFocus();
        }
        // A reason made only of whitespace counts as missing.
        if (txtReason.getText().toString().trim().isEmpty()) {
            addToErrorList(txtReason);
        } else {clearError(txtReason);}
        if (ddStatus.getCurrentValue() == -1) {
            ddStatus.setError(true);
            errList = errList.concat("\n").concat(getString(R.string.provide_new_study_status));
        } else {ddStatus.setError(false);}

        // Both checks run before anything is reported, so one alert lists every missing field.
        if (!errList.trim().isEmpty()) {
            lblSave.setEnabled(true);
            Utilities.showAlert(requireContext(), getString(R.string.save_unsuccessful),
                    String.format("%s:%n%s", getString(R.string.fix_errors_prior_saving_interval), errList));
            return;
        }

        activityIndicator.show();
        try {
            // Stays 1 only if the text matches none of the four labels; since status_list holds
            // only these labels, any real choice maps to a code from 2 to 5.
            int new_status = 1;
            String status_selected = ddStatus.getCurrentText();
            if (status_selected.equals(getString(R.string.live))){
                new_status = 2;
            } else if (status_selected.equals(getString(R.string.suspended))){
                new_status = 3;
            } else if (status_selected.equals(getString(R.string.locked))){
                new_status = 4;
            } else if (status_selected.equals(getString(R.string.completed))) {
                new_status = 5;
            }

            JSONObject studyStatus = new JSONObject();
            studyStatus.put("ss_status", new_status);
            studyStatus.put("ss_comment", txtReason.getText().toString());

            String wsStudyUrl = info.wsURL.concat("/study/7");
            // The dialog is dismissed and the button enabled again whether or not the call
            // succeeded; when success is false this callback does nothing more.
            new APIHelper(requireContext(), info).jsonObjectPostRequest(wsStudyUrl, studyStatus, (response, success) -> {
                activityIndicator.dismiss();
                lblSave.setEnabled(true);
                if (success){
                    try {
                        processSave(response);
                    } catch (JSONException e) {Log.e(TAG, e.toString());}
                }
            });
        } catch (Exception ex) {Log.e(TAG, ex.toString());}
    }

    /**
     * An error string in the response wins. Otherwise the server's ss_status becomes the current
     * status, and a history row built on the device is appended instead of reloading the history.
     * The row holds the current time in the user's date and time formats, the chosen label and the
     * reason.
     */
    private void processSave(JSONObject response) throws JSONException {
        String errStr = General.getErrorFromObject(response);
        if (!errStr.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.change_study_status_failed), errStr);
        } else {
            study_status = General.getIntFromObject(response, "ss_status");
            setChanged(false);
            String statusDate = CommonFunctions.stringFromDate(new Date(), 0, info.dateFmtX, info.timeFmtX);
            JSONObject statusHx = new JSONObject();
            // Read before the dropdown and the reason are cleared below, so the row records what
            // was actually saved.
            statusHx.put("ss_status_txt", ddStatus.getCurrentText());
            statusHx.put("ss_date_txt", statusDate);
            statusHx.put("ss_comment", txtReason.getText().toString());
            status_history.put(statusHx);
            tableAdapter.notifyDataSetChanged();
            // Returns the dropdown to the blank choice and rebuilds the choice list for the new
            // status.
            ddStatus.setSelection(-1);
            txtReason.setText("");
            // Uses the study_status just read from the response, so the new list leaves out the
            // status just set.
            setChoices();
            // Repeated because the setText("") above fires the text watcher, which sets bChanged
            // back to true.
            setChanged(false);
            Utilities.showAlert(requireContext(), getString(R.string.study_status_changed),
                    getString(R.string.study_status_change_succeed));
        }
    }

    @OnClick(R.id.lblResetStatus)
    void resetStatusTapped() {
        // resetStatus runs only when the user answers yes.
        Utilities.customAlert(requireContext(), getString(R.string.confirm_reset_study_status),
                getString(R.string.reset_study_status),
                getString(R.string.yes), getString(R.string.no),
                this::resetStatus, null);
    }

    private void resetStatus() {
        // The body is empty, so the endpoint alone selects the action.
        JSONObject study = new JSONObject();
        String wsStudyUrl = info.wsURL.concat("/study/8");
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectPostRequest(wsStudyUrl, study, (response, success) -> {
            activityIndicator.dismiss();
            if (success){
                try {
                    processReset(response);
                } catch (JSONException e) {Log.e(TAG, e.toString());}
            }
        });
    }

    /**
     * On success the history is replaced, not appended to, with one local row, and the status is
     * set to 1 instead of being read from the response. After setChoices only Live is offered.
     */
    private void processReset(JSONObject response) throws JSONException {
        String errStr = General.getErrorFromObject(response);
        if (!errStr.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.reset_study_status_failed), errStr);
        } else {
            status_history = new JSONArray();
            study_status = 1; //code in devl.
            setChanged(false);
            String statusDate = CommonFunctions.stringFromDate(new Date(), 0, info.dateFmtX, info.timeFmtX);
            JSONObject statusHx = new JSONObject();
            statusHx.put("ss_status_txt", "In Development");
            statusHx.put("ss_date_txt", statusDate);
            statusHx.put("ss_comment", "Study Status has been Reset");
            status_history.put(statusHx);
            tableAdapter.notifyDataSetChanged();
            ddStatus.setSelection(-1);
            setChoices();
            Utilities.showAlert(requireContext(), getString(R.string.study_status_reset),
                    getString(R.string.study_status_resetted));
        }
    }

    @OnClick(R.id.lblRemoveAll)
    void removeAllTapped() {
        // Deletion takes two confirmations: a yes here opens the dialog in deleteData, and only a
        // second yes there sends the request.
        Utilities.customAlert(requireContext(), getString(R.string.delete_all_study_data),
                getString(R.string.delete_all_study_data_alert),
                getString(R.string.yes), getString(R.string.no),
                this::deleteData, null);
    }

    private void deleteData() {
        Utilities.customAlert(requireContext(), getString(R.string.absolutely_confirm_delete_data),
                getString(R.string.last_chance_to_abandon_deletion),
                getString(R.string.yes), getString(R.string.no),
                () -> {
                    activityIndicator.show();
                    String wsStudyUrl = info.wsURL.concat("/study/9");
                    // A POST like save and reset: GET /study/9 is the admin's wipe-log read.
                    new APIHelper(requireContext(), info).jsonObjectPostRequest(wsStudyUrl, new JSONObject(), (response, success) -> {
                        activityIndicator.dismiss();
                        if (success){processDelete(response);}
                    });
                }, null);
    }

    /**
     * On success only an alert is shown; the status and the history on the device are left as they
     * were.
     */
    private void processDelete(JSONObject response) {
        String errStr = General.getErrorFromObject(response);
        if (!errStr.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.delete_subject_data_failed), errStr);
        } else {
            Utilities.showAlert(requireContext(), getString(R.string.all_subject_data_deleted),
                    getString(R.string.data_deleted_from_study));
        }
    }

    @OnClick(R.id.ll_content)
    void hideKeyBoards() { Common.hideKeyboard(requireActivity()); }

    @OnClick(R.id.layoutBack)
    public void back() {goBack();}

    /**
     * Returns true so the host treats the back press as handled; leaving always goes through
     * goBack.
     */
    @Override public boolean onBackPressed() {
        goBack();
        return true;
    }

    /**
     * With unsaved edits the user must confirm leaving; otherwise the form closes at once.
     */
    private void goBack() {
        if (bChanged){
            Utilities.customAlert(requireContext(), getString(R.string.changes_not_saved),
                    getString(R.string.leave_study_status_form), getString(R.string.yes),
                    getString(R.string.no),
                    this::popBackWithResult, null);
        } else {popBackWithResult();}
    }

    /**
     * Pops only when a callback is set, so the opener must call setCallBack or the form never
     * closes. The pop comes first, then the caller gets the current code and the same history
     * array.
     */
    private void popBackWithResult() {
        if (callBack != null) {
            getParentFragmentManager().popBackStack();
            callBack.onSuccess(study_status, status_history);
        }
    }

    public void setCallBack(CallBack callBack){this.callBack = callBack;}

    /**
     * Inner class that reads the fragment's status_history directly, one row per entry.
     */
    private class TableAdapter extends RecyclerView.Adapter<DetailViewHolder> {

        @NonNull
        @Override
        public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_detail, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
            try {
                JSONObject obj = status_history.getJSONObject(position);
                String status = General.getStringFromObject(obj,"ss_status_txt");
                String status_date  = General.getStringFromObject(obj, "ss_date_txt");
                String status_comment = General.getStringFromObject(obj,"ss_comment");
                // Shown as, for example, "Live - " followed by the formatted date.
                String label = String.format("%s - %s", status, status_date);
                holder.lblTitle.setText(label);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setText(status_comment);
                // The detail line is hidden when the comment is blank.
                holder.lblDetail.setVisibility(status_comment.trim().isEmpty() ? View.GONE : View.VISIBLE);
            } catch (Exception ex) {Log.e(TAG, ex.toString());}
        }

        @Override public int getItemCount() {
            // Guards against a null history, giving zero rows.
            return status_history != null ? status_history.length() : 0 ;
        }
    }

}
