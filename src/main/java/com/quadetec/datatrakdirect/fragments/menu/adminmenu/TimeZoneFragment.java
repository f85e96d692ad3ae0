/*
 * Lists the time zones from /timezone/1 and lets an admin add, update or delete one. processTZ
 * stores tz_list, attaches the adapter and a swipe-to-delete helper, and ends in add mode. Tapping
 * a row moves the form to update mode for that row, and lblNew brings it back to add mode.
 * saveTapped checks the fields and POSTs to /timezone/1, and a swipe delete POSTs tz_id to
 * /timezone/2. Both pass the answer to processSave, which reloads the whole screen on success.
 * bChanged, set by the text watchers, makes New, Back and row taps ask before dropping unsaved
 * edits.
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
import com.quadetec.datatrakdirect.activities.HomeActivity;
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

/**
 * Admin screen that lists the time zones and adds, updates or deletes them through the web
 * service. Each time zone has a name and its offset from GMT in hours. Every list read from the
 * server also replaces info.tzArray, the choices of the profile and time zone screens.
 */
public class TimeZoneFragment extends Fragment implements IOnBackPressed {
    private final String TAG = "TimeZoneFrag";
    private AlertDialog activityIndicator;

    private Info info;
    /**
     * Kept so that a declined delete can redraw the rows.
     */
    private TableAdapter tableAdapter;
    /**
     * The row being updated, or null in add mode; its tz_id is sent on an update.
     */
    private JSONObject currObject;
    /**
     * The row last tapped, held until goAheadLoad copies it to currObject, so declining the
     * unsaved-changes alert leaves currObject as it was.
     */
    private JSONObject pendingObject;
    /**
     * Replaced on every load; row positions index it for binding, row taps and swipe deletes.
     */
    private JSONArray tz_list;
    /**
     * bNew picks tz_id -1 on save. bChanged is set by any edit of the two fields and cleared after
     * code fills or empties them.
     */
    private boolean bNew, bChanged;
    /**
     * Rebuilt by each saveTapped; every message is added with a leading line break.
     */
    private String errList;

    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblCurrent) TextView lblCurrent;
    @BindView(R.id.lblAddNew) TextView lblAddNew;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.lblDesc) TextView lblDesc;
    @BindView(R.id.lblOffset) TextView lblOffset;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.tableTZ) RecyclerView tableTZ;
    @BindView(R.id.txtDesc) EditText txtDesc;
    @BindView(R.id.txtOffset) EditText txtOffset;

    public TimeZoneFragment() { } // Required empty public constructor
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_time_zone, container, false);
        ButterKnife.bind(this, root);
        if(getArguments() != null){
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        loadForm();
        return root;
    }

    private void setColors() {
        // Hidden until processTZ gets a list without errors, so a failed load shows only the
        // header.
        scrollContent.setVisibility(View.GONE);
        navTitle.setText(getString(R.string.add_or_edit_timezone));
        btnBack.setVisibility(View.VISIBLE);
        lblNew.setVisibility(View.GONE);
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblOffset.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblAddNew.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblCurrent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        General.makeBuilderButton(lblSave, info.segColor);
        General.makeBuilderButton(lblNew, info.segColor);
    }

    /**
     * Also runs after every accepted save or delete, and through processTZ it resets the form each
     * time.
     */
    private void loadForm() {
        setColors();
        activityIndicator.show();
        String url = info.wsURL.concat("/timezone/1");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (object, success) -> {
            activityIndicator.dismiss();
            if(success){
                try {
                    processTZ(object);
                } catch(JSONException e){
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processTZ(JSONObject object) throws JSONException {
        String errors = General.getErrorFromObject(object);
        if(!errors.isEmpty()){
            Utilities.showWsError(requireContext(), "Error getting time zones", errors);
            return;
        }

        scrollContent.setVisibility(View.VISIBLE);
        // getJSONArray throws if the answer has no tz_list array, and loadForm's catch logs it.
        tz_list = object.getJSONArray("tz_list");
        // The profile and time zone screens choose from info.tzArray, so it follows the list.
        info.tzArray = tz_list;
        if (requireActivity() instanceof HomeActivity) {
            ((HomeActivity) requireActivity()).getInfo().tzArray = tz_list;
        }
        addTextChangeListener(txtDesc);
        addTextChangeListener(txtOffset);
        tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableTZ, tableAdapter);
        // Each row gets a Delete underlay button; its callback gets the row position, which
        // indexes tz_list.
        new SwipeHelper(getContext(), tableTZ) {
            @Override public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        TimeZoneFragment.this.getString(R.string.delete),
                        ContextCompat.getColor(TimeZoneFragment.this.requireContext(), R.color.deleteColor),
                        pos -> {
                            try{
                                deleteTZ(tz_list.getJSONObject(pos));
                            } catch (Exception e) { Log.e(TAG, e.toString()); }
                        }
                ));
            }
        };
        // Every load without errors, including the ones after a save or delete, ends with an empty
        // form in add mode.
        goAheadNew();
    }

    private void deleteTZ(JSONObject tObject) {
        // The confirmation dialog needs a context, so without one the delete is dropped.
        if(getContext() == null) return;

        // Nothing is sent until yes. On no, the adapter redraws every row after the swipe.
        Utilities.customAlert(
                getContext(),
                "Confirm Delete Time Zone",
                String.format("Delete the time zone %s?", General.getStringFromObject(tObject, "tz_desc")),
                getString(R.string.yes),
                getString(R.string.no),
                () -> {
                    try {
                        activityIndicator.show();
                        String url = info.wsURL.concat("/timezone/2");
                        JSONObject tzObject = new JSONObject();
                        // Only tz_id goes in the request; the description appears only in the
                        // question.
                        tzObject.put("tz_id", General.getIntFromObject(tObject, "tz_id"));
                        new APIHelper(requireContext(), info).jsonObjectPostRequest(url, tzObject, (object, success) -> {
                            activityIndicator.dismiss();
                            // A successful delete reloads through processSave, which replaces
                            // tz_list and info.tzArray with the server's new list.
                            if (success) processSave(object, "Delete time zone failed");
                        });
                    }catch(Exception e){ Log.e(TAG, e.toString()); }
                },
                () -> tableAdapter.notifyDataSetChanged()
        );
    }

    /**
     * Returns the form to add mode; the next save sends tz_id -1.
     */
    private void goAheadNew() {
        bNew = true;
        lblNew.setVisibility(View.GONE);
        currObject = null;
        txtDesc.setText(null);
        txtOffset.setText(null);
        lblAddNew.setText("Add New Time Zone");
        lblSave.setText("Add New Time Zone");
        // Must come after the setText calls, because clearing the fields fires the watchers and
        // sets bChanged.
        setChanged(false);
    }

    /**
     * Switches to update mode with the row in pendingObject; lblNew appears so the admin can go
     * back to add mode.
     */
    private void goAheadLoad() {
        bNew = false;
        currObject = pendingObject;
        lblNew.setVisibility(View.VISIBLE);
        lblAddNew.setText("Update Time Zone");
        lblSave.setText("Update Time Zone");
        txtDesc.setText(General.getStringFromObject(currObject, "tz_desc"));
        txtOffset.setText(General.getStringFromObject(currObject, "tz_offset"));
        // Filling the fields fires the watchers.
        setChanged(false);
    }

    /**
     * With unsaved edits it asks first. "New" is neither "Back" nor "Load", so a yes ends in
     * goAheadNew.
     */
    @OnClick(R.id.lblNew) public void newTapped () { if(bChanged) showAlert("New");
    else goAheadNew();}

    @OnClick(R.id.lblSave) public void saveTapped() {
        // Repeat taps do nothing while the label is disabled. It is enabled again on a validation
        // error or when the answer arrives.
        lblSave.setEnabled(false);
        errList = "";
        if (requireActivity().getCurrentFocus() != null) {
            Objects.requireNonNull(requireActivity().getCurrentFocus()).clearFocus();
        }
        if (txtDesc.getText().toString().trim().isEmpty())
            addToErrorList(txtDesc, getString(R.string.description_is_required));
        else clearError(txtDesc);

        // The offset is in hours, between -12 and +14, e.g. -5 or 5.5.
        double offset = 0;
        try {
            // Empty or non-numeric text throws NumberFormatException and is reported as missing:
            // "abc" or "" gives the required message, "15" gives the range message and "5.5"
            // passes. parseDouble also accepts "NaN", which the isNaN test rejects.
            offset = Double.parseDouble(txtOffset.getText().toString().trim());
            if (Double.isNaN(offset) || offset < -12 || offset > 14) addToErrorList(txtOffset, "GMT offset must be between -12 and 14 hours");
            else clearError(txtOffset);
        } catch (NumberFormatException e) {
            addToErrorList(txtOffset, "GMT offset is required");
        }

        // The messages follow the fix_errors_to_save text one per line, so two bad fields give two
        // lines.
        if (!errList.trim().isEmpty()) {
            Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), String.format("%s %s",
                    getString(R.string.fix_errors_to_save), errList));
            lblSave.setEnabled(true);
            return;
        }

        activityIndicator.show();
        try {
            JSONObject object = new JSONObject();
            // The description is sent as typed, without the trim used by the check above.
            object.put("tz_desc", txtDesc.getText().toString());
            // offset holds the parsed number here, because any parse failure returned above.
            object.put("tz_offset", offset);
            // -1 marks a new time zone; otherwise the id of the row loaded into the form is sent.
            object.put("tz_id", bNew ? -1 : General.getIntFromObject(currObject, "tz_id"));
            String url = info.wsURL.concat("/timezone/1");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, object, (resp, success) -> {
                activityIndicator.dismiss();
                // Re-enabled whatever the result, including a failed request.
                lblSave.setEnabled(true);
                if (success) processSave(resp, "Save time zone failed");
            });
        } catch (Exception e) { Log.e(TAG, e.toString()); }
    }

    /**
     * Shared by save and delete; failTitle names the failed action in the error dialog.
     */
    private void processSave(JSONObject object, String failTitle) {
        String errors = General.getErrorFromObject(object);
        if (!errors.isEmpty()) {
            Utilities.showWsError(requireContext(), failTitle, errors);
            return;
        }
        // The list is read again, which also refreshes info.tzArray.
        loadForm();
    }

    private void setChanged(boolean change){ this.bChanged = change; }

    /**
     * action decides what a yes does: "Back" leaves the screen, "Load" loads pendingObject and
     * anything else clears the form. A no keeps the edits and bChanged.
     */
    private void showAlert(String action) {
        if(getContext() == null) return;

        Utilities.customAlert(
                getContext(),
                getString(R.string.changes_not_saved),
                "Clear the form without saving the time zone?",
                getString(R.string.yes),
                getString(R.string.no),
                () -> {
                    if (action.equals("Back")) getParentFragmentManager().popBackStack();
                    else if (action.equals("Load")) goAheadLoad();
                    else goAheadNew();
                },
                null
        );
    }

    private void addTextChangeListener(EditText txt){
        txt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                // Any text change clears the field's error box and marks the form as changed,
                // including text set by goAheadNew and goAheadLoad before they reset bChanged.
                clearError(txt);
                setChanged(true);
            }
        });
    }

    /**
     * Adds the message to the dialog text and gives the field the error background; saveTapped
     * must reset errList first.
     */
    private void addToErrorList(View V, String msg) {
        errList = errList.concat("\n").concat(msg);
        V.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View V) { V.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box)); }

    @OnClick(R.id.layoutBack) public void back() {
        if(bChanged) showAlert("Back");
        else {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override public boolean onBackPressed() { return false; }

    private class TableAdapter extends RecyclerView.Adapter<CardViewHolder> {
        @NonNull @Override public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_detail, parent, false);
            return new CardViewHolder(listItem);
        }

        @Override public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            try {
                JSONObject jsonObject = tz_list.getJSONObject(position);
                // A row shows as "desc (GMT offset)", for example "(UTC-05:00) Eastern Time (GMT -5.0)".
                holder.lblTitle.setText(String.format("%s (GMT %s)", General.getStringFromObject(jsonObject, "tz_desc"),
                        General.getStringFromObject(jsonObject, "tz_offset")));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                // The row view's id carries its position, so the click listener can find the row's
                // entry in tz_list.
                holder.row.setId(position);
                holder.row.setOnClickListener(view -> {
                    try {
                        pendingObject = tz_list.getJSONObject(view.getId());
                    } catch(Exception e){
                        Log.e(TAG, e.toString());
                    }
                    // A tap asks for confirmation before loading only when the form has unsaved
                    // edits.
                    if(bChanged) showAlert("Load");
                    else goAheadLoad();
                });
            } catch(Exception e){
                Log.e(TAG, e.toString());
            }
        }

        @Override public int getItemCount() { return tz_list != null ? tz_list.length() : 0; }
    }
}
