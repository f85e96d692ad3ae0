/*
 * A bottom sheet that edits a user filter (email, first name, last name and status) and posts it
 * to the server. setupDialog inflates the layout, binds the views and then calls configure, which
 * reads the "Info", "bOmit" and optional "filters" arguments and fills the fields only when the
 * saved filters object has at least one key. Both Apply and the back press call saveFilter, which
 * posts the fields to "/toc/31" with the button's progress shown and the content disabled. A reply
 * without an "error" key dismisses the sheet and then calls the registered Callback. The close
 * button dismisses without saving.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CEdittext;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterUserFragment extends BottomSheetDialogFragment implements IOnBackPressed {

    private final String TAG = "FilterUserFragment";

    @BindView(R.id.ddStatus) CSpinner ddStatus;
    @BindView(R.id.txtFirstName1) CEdittext txtFirstName;
    @BindView(R.id.txtLastName1) CEdittext txtLastName;
    @BindView(R.id.txtEmail1) CEdittext txtEmail;
    @BindView(R.id.btnClose) ProgressCloseButton btnClose;
    @BindView(R.id.llContent) LinearLayout llContent;

    private AlertDialog activityIndicator;
    private Info info;
    /**
     * Read from the arguments once and sent on every save as "umf_omit" through
     * General.numberWithBool.
     */
    private boolean bOmit;

    /**
     * Optional listener; when it is null, a successful save only dismisses the sheet.
     */
    private Callback callback;
    public interface Callback{
        void onSuccess();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.fragment_filter_user, null);
        dialog.setContentView(contentView);

        // Binding has to come before configure, which writes straight into the bound fields and
        // would fail on null views.
        ButterKnife.bind(this, contentView);

        configure();
    }

    private void configure() {
        try {
            if (getArguments() != null) {
                info = getArguments().getParcelable("Info");
                bOmit = getArguments().getBoolean("bOmit");

                JSONObject filters_obj;
                // "filters" arrives as a JSON string; when the key is absent an empty object
                // stands in, so the pre-fill block below is skipped and the fields keep their
                // layout values.
                if (getArguments().containsKey("filters")){
                    filters_obj = new JSONObject(Objects.requireNonNull(requireArguments().getString("filters")));
                }else filters_obj = new JSONObject();

                // Activity Indicator
                activityIndicator = Utilities.progressDialog(getContext());

                // For the ddUserFilter
                if (filters_obj.length() > 0) {
                    // The three labels become the spinner's choices, and the stored umf_status is
                    // passed to setFieldValue together with them to pick the selected entry.
                    String[] filters = {"All Users", "Active Users", "Suspended Users"};
                    JSONArray list =  General.makeChoices(filters);

                    txtEmail.setText(General.getStringFromObject(filters_obj, "umf_email"));
                    txtFirstName.setText(General.getStringFromObject(filters_obj, "umf_first_name"));
                    txtLastName.setText(General.getStringFromObject(filters_obj, "umf_last_name"));

                    int status = General.getIntFromObject(filters_obj, "umf_status");
                    ddStatus.setFieldValue(list, status);
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a malformed filters string, is only logged, so the sheet
            // can open with some fields filled and others not.
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The button progress follows the flag and enableControls gets its inverse, so the controls
     * are disabled while the progress shows.
     */
    private void displayActivity(boolean isShown) {
        btnClose.showProgress(isShown);
        Common.enableControls(!isShown, llContent);
    }

    @OnClick(R.id.btnClose)
    void closeTapped() { dismiss(); }

    @OnClick(R.id.lblApply)
    void applyFilter() { saveFilter(); }

    @Override
    public boolean onBackPressed() {
        saveFilter();
        // Returning true marks the back press as handled; the sheet then closes only when
        // processSave gets a reply without an error.
        return true;
    }

    private void saveFilter() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("umf_email", txtEmail.getText());
            obj.put("umf_first_name", txtFirstName.getText());
            obj.put("umf_last_name", txtLastName.getText());
            obj.put("umf_status", ddStatus.getCurrentValue());
            obj.put("umf_omit", General.numberWithBool(bOmit));
            // Progress starts only after every put succeeded; if building the body throws, the
            // controls stay enabled and nothing is sent.
            displayActivity(true);

            // info comes from the arguments; if "Info" was missing this dereference throws, and
            // the catch below only logs it.
            String url = info.tocWSURL.concat("/toc/31");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, obj, (response, success) -> {
                // Controls are restored before the reply is examined, so a failed request leaves
                // the sheet open and editable with no message.
                displayActivity(false);
                if (success) {
                    try {
                        processSave(response);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void processSave(JSONObject response) throws JSONException {
        if (response.has("error")) {
            // When the server returns an "error" key, the sheet stays open with the user's input
            // and the message is shown.
            activityIndicator.dismiss();
            String error = response.getString("error");
            Utilities.showWsError(requireContext(),"Save Filter Failed", error);
        } else {
            // The sheet is dismissed before the callback runs, so the callback sees the filter
            // already saved and the sheet on its way out.
            dismiss();
            if (callback != null)
                callback.onSuccess();
        }
    }

    public void setCallback(Callback callback) { this.callback = callback; }

    @Override
    public int getTheme() { return R.style.BottomSheetDialogTheme; }

}
