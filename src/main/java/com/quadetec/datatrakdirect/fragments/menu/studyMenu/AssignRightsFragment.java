/*
 * Shows a bottom sheet that lists one application's rights for a role as check boxes, and posts
 * the edited set to the web service. setupDialog inflates the layout, binds the views and calls
 * configure. configure reads the user info, role, level and the application's rights JSON from the
 * fragment arguments, then builds one check box per entry of the app_rights array. Each tap flips
 * the granted flag inside that same array, so rightsList is the shared state that saveTapped later
 * copies into the request body. When the reply carries no error message, the registered Callback
 * receives the copied rights.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.ProgressCloseButton;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignRightsFragment extends BottomSheetDialogFragment implements IOnBackPressed {
    private final String TAG = "FilterUserFragment";
    /**
     * Supplies the user's email, which decides whether sequence numbers are shown, and the service
     * base URL; it is also passed to APIHelper.
     */
    private Info info;

    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.lblRoleDesc)
    TextView lblRoleDesc;
    @BindView(R.id.btnClose)
    ProgressCloseButton btnClose;
    @BindView(R.id.llPermissions)
    LinearLayout llPermissions;

    /**
     * The application's entry as received in the arguments; its app_name, app_rights and app_id
     * keys are read here.
     */
    private JSONObject appRight;
    private String roleDesc;
    private int roleID, level;
    /**
     * The app_rights array taken from appRight. Check box ids are indices into it, and taps edit
     * its objects in place.
     */
    private JSONArray rightsList;

    /**
     * Rebuilt on every save and kept as a field so the reply handler can hand the array that was
     * sent to the Callback.
     */
    private JSONArray newRights;

    public interface Callback {
        void onSuccess(JSONArray rights);
    }
    private Callback callback;

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.fragment_assign_rights, null);
        // Views must be bound before configure runs, because configure fills lblRoleDesc and
        // llPermissions.
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);

        configure();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private void configure() {
        try {
            // Any exception in the steps below ends configure early and is only logged, and check
            // boxes already added stay on screen.
            if (getArguments() != null) {
                info        = getArguments().getParcelable("Info");
                appRight    = new JSONObject(getArguments().getString("appRight"));
                roleDesc    = getArguments().getString("roleDesc");
                roleID      = getArguments().getInt("roleID");
                level       = getArguments().getInt("level");
            }

            lblRoleDesc.setText(General.getStringFromObject(appRight, "app_name"));
            rightsList = General.getJsonArrayFormObject(appRight, "app_rights");

            // Clearing first keeps a repeated configure from listing each right twice.
            llPermissions.removeAllViews();

            for (int i = 0; i < rightsList.length(); i++) {
                JSONObject rights = rightsList.getJSONObject(i);
                String rightDesc = General.getStringFromObject(rights, "right_desc");
                boolean granted = General.getBooleanFromObject(rights, "granted");

                String displayText = rightDesc;

                // Display right sequence if company level
                if (General.isCompany(info.userEmail)) {
                    String rightSeq = General.getStringFromObject(rights, "right_seq");
                    displayText = String.format("%s (%s)", rightDesc, rightSeq);
                }

                SvCheckBox cb = new SvCheckBox(getContext());
                cb.setText(displayText);
                cb.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                // The id is the index into rightsList, which the tap handler uses to find the
                // right it edits.
                cb.setId(i);
                cb.setChecked(granted);
                // Each tap inverts the granted value stored in rightsList rather than reading the
                // box's state. The two agree only while setChecked above sets the starting state
                // and every later change arrives through this callback.
                cb.setCallBack(checkBox -> {
                    try {
                        JSONObject right = rightsList.getJSONObject(checkBox.getId());
                        boolean gantedValue = General.getBooleanFromObject(right, "granted");
                        right.put("granted", !gantedValue);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });
                llPermissions.addView(cb, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @OnClick(R.id.btnClose)
    void closeTapped() {
        this.dismiss();
    }

    @OnClick(R.id.lblSave)
    void saveTapped() {
        try {
            // The close button shows progress until the reply arrives, and the reply handler
            // switches it off.
            btnClose.showProgress(true);
            APIHelper api = new APIHelper(getContext(), info);

            JSONObject data = new JSONObject();
            data.put("role_id", roleID);
            data.put("level", level);
            data.put("app_id", General.getIntFromObject(appRight, "app_id"));

            newRights = new JSONArray();

            // Loop through the originals rights to collect values from checkboxes
            for (int i = 0; i < rightsList.length(); i++) {
                JSONObject rights = rightsList.getJSONObject(i);
                int right_seq = General.getIntFromObject(rights, "right_seq");
                String right_desc = General.getStringFromObject(rights, "right_desc");
                int right_id = General.getIntFromObject(rights, "right_id");
                boolean granted = General.getBooleanFromObject(rights, "granted");

                JSONObject obj = new JSONObject();
                obj.put("right_id", right_id);
                obj.put("right_seq", right_seq);
                obj.put("right_desc", right_desc);
                // granted goes through General.numberWithBool instead of being sent as a JSON
                // boolean.
                obj.put("granted", General.numberWithBool(granted));

                newRights.put(obj);
            }

            data.put("rights", newRights);

            // Role rights endpoint
            String url = info.wsURL.concat("/role/3");

            // Save new rights
            api.jsonObjectPostRequest(url, data, (result, error) -> {
                btnClose.showProgress(false);
                String errorMsg = General.getErrorFromObject(result);
                if (!errorMsg.isEmpty()) {
                    Utilities.showWsError(requireContext(), getString(R.string.error_loading_form), errorMsg);
                } else {
                    if (callback != null)
                        callback.onSuccess(newRights);
                }
            });
        }
        catch (Exception ex) { Log.e(TAG, ex.toString()); }
    }

    /**
     * Must be set before a save completes for the caller to hear of it; without a callback, a
     * successful save goes unreported.
     */
    public void setCallback(Callback callback) { this.callback = callback; }
}
