/*
 * Shows the message log for one device and lets the user send a new message to it. onCreateView
 * binds the views and calls setColors, which reads the "Info" parcelable and the "item" JSON
 * string from the fragment arguments, styles the screen, builds the header and starts
 * loadMessages. The GET response goes through procesGetMessage into loadTable, which fills the
 * RecyclerView. sendTapped posts the typed text for the same devID and, when the response carries
 * no error, clears the field and calls loadMessages again. The info, devID and activityIndicator
 * fields set in setColors are shared by both requests, so setColors has to run first.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.adapters.RecComAdapter;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailViewHolder;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment implements IOnBackPressed {

    /**
     * These fields are assigned by MessageFragment_ViewBinding when ButterKnife.bind runs in
     * onCreateView.
     */
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.labelSend) TextView labelSend;
    @BindView(R.id.lblMsgLog) TextView lblMsgLog;
    @BindView(R.id.lblMsgTxt) TextView lblMsgTxt;
    @BindView(R.id.lblSendNewMsg) TextView lblSendNewMsg;
    @BindView(R.id.txtMessage) EditText txtMessage;
    @BindView(R.id.tableMessages) RecyclerView tableMessages;
    @BindView(R.id.scrollContent) ScrollView scrollContent;

    private static final String TAG = "MessageFrag";

    /**
     * info, item and activityIndicator come from setColors; msg_list holds the last fetched list.
     */
    private Info info;
    private JSONObject item;
    private JSONArray msg_list;
    private AlertDialog activityIndicator;
    /**
     * devID is read from the item's "dev_id" and used in both URLs; row_index starts at -1 and
     * keeps the last tapped row across adapter rebuilds.
     */
    private int devID, row_index = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // Binding must come before setColors, which reads the bound views.
        ButterKnife.bind(this,view);
        btnBack.setVisibility(View.VISIBLE);
        setColors();
        return view;
    }

    private void setColors() {
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                info = bundle.getParcelable("Info");
                // requireNonNull turns a missing "item" string into an exception, which the catch
                // below only logs, leaving the screen without a title or messages.
                item = new JSONObject(Objects.requireNonNull(bundle.getString("item")));
                // The same dialog instance is shown and dismissed around every request.
                activityIndicator = Utilities.progressDialog(getContext());
            }

            scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.bg_color));
            lblMsgTxt.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
            labelSend.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));
            General.makeBuilderButton(lblSendNewMsg, info.segColor);

            String deviceType = General.getStringFromObject(item, "device_type");
            String device = info.deviceNameFromCode(deviceType);
            String lastName = General.getStringFromObject(item, "user_last_name");
            String firstName = General.getStringFromObject(item, "user_first_name");
            String role = General.getStringFromObject(item, "role_name");
            devID = General.getIntFromObject(item, "dev_id");
            // %n inserts a line separator, so the title has two lines: the messages label, then
            // "last, first - role - device"; the smaller text size below fits it in the bar.
            String title = String.format("%s %n %s, %s - %s - %s", getString(R.string.push_notification_messages),
                    lastName, firstName, role, device);
            navTitle.setText(title);
            navTitle.setTextSize(14);
            // Loading starts only after devID is set, because the request URL uses it.
            loadMessages();
        }catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void loadMessages() {
        // Reads use path segment 2 plus the device id, for example ".../device/2/57" for devID 57;
        // sending uses "/device/1".
        String url = String.format("%s/device/2/%s", info.tocWSURL, devID);
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (JSONObject wsResponse, boolean success) -> {
            // The dialog is dismissed before the isAdded check so it closes even when the fragment
            // has been detached; the check then stops requireContext and view calls on a detached
            // fragment.
            activityIndicator.dismiss();
            if (!isAdded()) return;
            // When success is false, this code only dismisses the dialog and shows nothing.
            if(success) {
                try {
                    procesGetMessage(wsResponse);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void procesGetMessage(JSONObject result) throws JSONException {
        // A non-empty error string is shown in a dialog, and msg_list and the table are left
        // unchanged.
        String errorMessage = General.getErrorFromObject(result);
        if (!errorMessage.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_messages), errorMessage);
        } else {
            // getJSONArray throws JSONException when "msg_list" is missing or not an array;
            // loadMessages catches and logs it.
            msg_list = result.getJSONArray("msg_list");
            loadTable();
        }
    }

    private void loadTable() {
        // An empty list hides both the log label and the table.
        lblMsgLog.setVisibility(msg_list.length()>0 ? View.VISIBLE : View.GONE);
        tableMessages.setVisibility(msg_list.length()>0 ? View.VISIBLE : View.GONE);

        // A new adapter is built on every load, and row_index carries the previous selection into
        // it.
        RecComAdapter adapter = new RecComAdapter(msg_list, row_index, new RecComAdapter.Listener() {
            @Override
            public void bindViewHolder(DetailViewHolder viewHolder, int i, JSONObject json) {
                String note_date = General.getStringFromObject(json, "note_date");
                String note_msg = General.getStringFromObject(json, "note_msg");
                viewHolder.lblTitle.setText(note_date);
                viewHolder.lblDetail.setVisibility(View.VISIBLE);
                viewHolder.lblDetail.setText(note_msg);
                viewHolder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                viewHolder.lblDetail.setTextSize(13);
                viewHolder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            }
            @Override
            public void selectedRow(int pos, JSONObject json) {
                // Tapping a row stores its position and copies that message into the input, so it
                // can be edited and sent again.
                row_index = pos;
                txtMessage.setText(General.getStringFromObject(json,"note_msg"));
            }
        });
        CommonFunctions.decorateTable(getContext(), 0, tableMessages, adapter);
    }

    @OnClick(R.id.lblSendNewMsg)
    void sendTapped() {
        // Text that is only whitespace counts as empty, but the untrimmed text is what gets sent.
        if (txtMessage.getText().toString().trim().isEmpty()) {
            Utilities.showAlert(getContext(), getString(R.string.no_message_text), getString(R.string.enter_message_text));
        }else {
            String url = info.tocWSURL.concat("/device/1");
            JSONObject json = new JSONObject();
            try {
                // The request body looks like {"device_id": 57, "msg": "..."}.
                json.put("device_id", devID);
                json.put("msg", txtMessage.getText().toString());
                activityIndicator.show();
                new APIHelper(requireContext(), info).jsonObjectPostRequest(url, json, (JSONObject wsResponse, boolean success) -> {
                    activityIndicator.dismiss();
                    if (!isAdded()) return;
                    if(success) {
                        String errorMessage = General.getErrorFromObject(wsResponse);
                        if (!errorMessage.isEmpty()) {
                            Utilities.showWsError(requireContext(), getString(R.string.send_message_failed), errorMessage);
                        } else {
                            Utilities.showAlert(getContext(), getString(R.string.message_sent), getString(R.string.message_was_sent));
                            // Clearing the input and reloading makes the new message appear in the
                            // log; row_index is not reset.
                            txtMessage.setText(null);
                            loadMessages();
                        }
                    }
                });
            } catch (Exception e){
                Log.e(TAG, e.toString());
            }
        }
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // Bound to the layoutBack view, this returns to the previous fragment on the back stack.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press, with no handling of its own.
        return false;
    }
}
