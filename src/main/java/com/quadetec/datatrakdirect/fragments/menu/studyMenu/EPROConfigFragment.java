/*
 * Shows a notification settings form, loads its values from the web service and saves them back.
 * When arguments are present, onCreateView reads the Info object, and loadForm issues a GET to
 * wsURL plus "/epro/3". processConfig then fills the dropdown, switches and text fields and resets
 * the changed flag. saveTapped checks that the three text fields and the dropdown have values,
 * collects messages in errList, and POSTs the values to "/epro/7"; processSave reloads the form
 * after a successful save. The shared bChanged flag records unsaved edits; both back paths ask for
 * confirmation while it is set.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

public class EPROConfigFragment extends Fragment implements IOnBackPressed {
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.scrollContent)
    ScrollView scrollContent;
    @BindView(R.id.lblDone)
    TextView lblDone;
    @BindView(R.id.labNoteText)
    TextView labNoteText;
    @BindView(R.id.labDays1)
    TextView labDays1;
    @BindView(R.id.labDays2)
    TextView labDays2;
    @BindView(R.id.labSend1)
    TextView labSend1;
    @BindView(R.id.labSend2)
    TextView labSend2;
    @BindView(R.id.labRepeat1)
    TextView labRepeat1;
    @BindView(R.id.labRepeat2)
    TextView labRepeat2;
    @BindView(R.id.labSave)
    TextView labSave;
    @BindView(R.id.tvNoteText)
    EditText txtNoteText;
    @BindView(R.id.tfDays1)
    EditText txtDays1;
    @BindView(R.id.tfDays2)
    EditText txtDays2;
    @BindView(R.id.swBadge1)
    CustomSwitch swBadge1;
    @BindView(R.id.swTone1)
    CustomSwitch swTone1;
    @BindView(R.id.swNote1)
    CustomSwitch swNote1;
    @BindView(R.id.ddBefore)
    CustomDD ddBefore;

    /**
     * Progress dialog shown during the load and save requests and dismissed in each request's
     * callback. It is created only when arguments are present.
     */
    private AlertDialog activityIndicator;
    /**
     * True after any edit to a text field, switch or dropdown since the last load or save. It
     * drives the Done label suffix and the leave-without-saving prompt.
     */
    private boolean bChanged;
    /**
     * Supplies the service base URL, the color for the Save button, and the context object passed
     * to each APIHelper.
     */
    private Info info;
    /**
     * Validation messages for the current save attempt. Each message is prefixed with a newline,
     * and the list is reset to an empty string at the start of every saveTapped call.
     */
    private String errList;

    private final static String TAG="ePROConfig";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_eproconfig, container, false);
        ButterKnife.bind(this, v);
        // The text watchers are attached before any data arrives, so they also fire when
        // processConfig fills the fields.
        addTextChangeListener(txtNoteText);
        addTextChangeListener(txtDays1);
        addTextChangeListener(txtDays2);
        Bundle args = getArguments();
        if (args != null) {
            info = args.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(this.getContext());
            loadForm();
        }
        return v;
    }

    /**
     * Applies fixed texts and colors before each load. It hides the scroll content, so the form
     * only appears after processConfig accepts a response.
     */
    private void setColors() {
        lblDone.setText(getString(R.string.done));
        lblDone.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.notification_manager));
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        scrollContent.setVisibility(View.GONE);
        swBadge1.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        swNote1.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        swTone1.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labNoteText.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labDays1.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        labDays2.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        labSend1.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        labSend2.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        labRepeat1.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        labRepeat2.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        General.makeBuilderButton(labSave, info.segColor);
    }

    /**
     * Runs on creation and again after every successful save. The callback dismisses the dialog
     * whether or not the request succeeded. On failure nothing else happens, so the content stays
     * hidden.
     */
    private void loadForm() {
        setColors();
        String url = info.wsURL.concat("/epro/3");
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (resp, success) -> {
            activityIndicator.dismiss();
            if (success) {
                processConfig(resp);
            }
        });
    }

    /**
     * A non-empty error string from the response shows the service error and returns early,
     * leaving the form hidden and the fields unfilled.
     */
    private void processConfig(JSONObject resp) {
        String strErr = General.getErrorFromObject(resp);
        if(!strErr.isEmpty()) {
            Utilities.showWsError(requireContext(),getString(R.string.error_getting_review_levels),strErr);
            return;
        }
        scrollContent.setVisibility(View.VISIBLE);

        // DaysBA is used directly as the dropdown index and is sent back unchanged as the
        // dropdown's current value when saving.
        int daysBA=General.getIntFromObject(resp,"DaysBA");

        JSONArray ary = General.makeFieldChoicesStringArr(new String[] {getString(R.string.before),getString(R.string.after)});

        // The -1 passed here is the same value saveTapped treats as "no choice made".
        ddBefore .setFieldValue(ary,-1);
        ddBefore.setEventListener((item, indx, id) -> setChanged(true));
        ddBefore.setSelection(daysBA);

        boolean iconBadge=General.getBooleanFromObject(resp,"IconBadge");
        boolean audibleTone=General.getBooleanFromObject(resp,"AudibleTone");
        boolean notifyText = General.getBooleanFromObject(resp,"NotifyTextMessage");
        swBadge1.setChecked(iconBadge);
        swNote1.setChecked(notifyText);
        swTone1.setChecked(audibleTone);

        String notifyTxt=General.getStringFromObject(resp,"NotifyText");
        txtNoteText.setText(notifyTxt);
        String startDays=General.getStringFromObject(resp,"StartDays");
        txtDays1.setText(startDays);
        String daysRepeat = General.getStringFromObject(resp,"DaysRepeat");
        txtDays2.setText(daysRepeat);

        // Switch callbacks are added only after the loaded states have been applied with
        // setChecked.
        addSwithListener(swBadge1);
        addSwithListener(swNote1);
        addSwithListener(swTone1);
        // Clears any change flag raised while the values were set: the text watchers fire on the
        // setText calls above, and the dropdown listener is installed before setSelection.
        setChanged(false);
    }

    private void addSwithListener(CustomSwitch sw){
        sw.setCallBack(checked -> setChanged(true));
    }

    private void addTextChangeListener(EditText txt) {
        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied field sets the changed flag. Any other edit also removes the field's
                // error box.
                if(txt.getText().toString().isEmpty()) {
                    setChanged(true);
                } else {
                    EPROConfigFragment.this.clearError(txt);
                    EPROConfigFragment.this.setChanged(true);
                }
            }
        });
    }

    /**
     * Appends a message and marks the field with the error box. For example, two failures give
     * errList "\nA\nB".
     */
    private void addToErrorList(View fld,String msg) {
        errList = errList.concat("\n").concat(msg);
        fld.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.error_box_white));
    }

    /**
     * Restores the normal box background on a field that had been marked with an error.
     */
    private void clearError(View fld) {
        fld.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.empty_box));
    }

    /**
     * Keeps the flag and the Done label in step. When changed, the label shows the done text
     * followed by " **"; when cleared, it shows the plain text.
     */
    private void setChanged(boolean changed) {
        bChanged=changed;
        lblDone.setText(bChanged ? String.format("%s **",getString(R.string.done)) : getString(R.string.done));
    }

    /**
     * Leaves the screen directly only when nothing is unsaved; otherwise it asks first.
     */
    @OnClick(R.id.layoutBack)
    public void back() {
        if (bChanged) {
            showAlert();
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Returns true only when it has shown the confirmation, so the caller handles the back press
     * itself only when there are no unsaved changes.
     */
    @Override
 public boolean onBackPressed() {
        if (bChanged) {
            showAlert();
            return true;
        }
        return false;
    }

    /**
     * Only the first button has an action, which pops the fragment. No action is passed for the
     * second button.
     */
    private void showAlert() {
        Utilities.customAlert(getContext(), getString(R.string.changes_not_saved), getString(R.string.leave_form_before_saving),
              getString(R.string.yes), getString(R.string.no), () -> {
                    getParentFragmentManager().popBackStack();
                },
                null
        );
    }

    /**
     * Save is disabled at once so a second tap cannot submit while this attempt is running. It is
     * re-enabled when validation fails or when the request's callback runs.
     */
    @OnClick(R.id.labSave)
    public void saveTapped() {
        labSave.setEnabled(false);
        errList="";
        // Removes focus from the field being edited before its value is checked.
        if(this.requireActivity() != null && this.requireActivity().getCurrentFocus() !=null){
            requireActivity().getCurrentFocus().clearFocus();
        }

        // Values are trimmed before the check, so a field holding only spaces fails. A failing
        // field is marked; a passing field has its mark cleared.
        if(txtNoteText.getText().toString().trim().isEmpty()) {
            addToErrorList(txtNoteText,getString(R.string.provide_review_verfication_text));
        } else {
            clearError(txtNoteText);
        }

        if(txtDays1.getText().toString().trim().isEmpty()) {
            addToErrorList(txtDays1,getString(R.string.provide_from_status_to_save));
        } else {
            clearError(txtDays1);
        }

        if(txtDays2.getText().toString().trim().isEmpty()) {
            addToErrorList(txtDays2,getString(R.string.please_name_review_level));
        } else {
            clearError(txtDays2);
        }

        // -1 is the dropdown's no-selection value set in processConfig. The dropdown shows its own
        // error state instead of a box background.
        if(ddBefore.getCurrentValue()==-1) {
            ddBefore.setError(true);
            errList=errList.concat("\n").concat(getString(R.string.provide_role_for_review_level));
        } else {
            ddBefore.setError(false);
        }

        // errList always begins with a newline once a message is added, so the trim lets an empty
        // list pass. The alert shows the prompt, a colon, a line break, and then the list.
        if(!errList.trim().isEmpty()) {
            labSave.setEnabled(true);
            Utilities.showAlert(getContext(),getString(R.string.save_unsuccessful),String.format("%s:%n%s",getString(R.string.fix_errors_prior_saving_host),errList));
            return;
        }

        activityIndicator.show();
        // The text fields are sent as the strings typed, not parsed as numbers. The switch states
        // go through numberWithBool rather than as booleans.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DaysBA",ddBefore.getCurrentValue());
            jsonObject.put("StartDays",txtDays1.getText().toString());
            jsonObject.put("DaysRepeat",txtDays2.getText().toString());
            jsonObject.put("IconBadge",General.numberWithBool(swBadge1.isChecked()));
            jsonObject.put("NotifyTextMessage",General.numberWithBool(swNote1.isChecked()));
            jsonObject.put("AudibleTone",General.numberWithBool(swTone1.isChecked()));
            jsonObject.put("NotifyText",txtNoteText.getText().toString());

            String url = info.wsURL.concat("/epro/7");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, jsonObject, (resp, isSuccess) -> {
                activityIndicator.dismiss();
                labSave.setEnabled(true);
                if (isSuccess) {
                    processSave(resp);
                }
            });

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * After a successful save, the form is reloaded from the service and the flag is cleared.
     * Because loadForm is asynchronous, setChanged(false) runs before the reloaded values arrive.
     */
    private void processSave(JSONObject resp) {
        String errStr=General.getErrorFromObject(resp);
        if(!errStr.isEmpty()) {
            Utilities.showWsError(requireContext(),getString(R.string.save_notification_config_failed),errStr);
            return;
        }
        loadForm();
        setChanged(false);
    }
}
