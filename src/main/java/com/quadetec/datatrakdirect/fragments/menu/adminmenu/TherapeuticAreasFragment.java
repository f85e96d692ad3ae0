/*
 * Shows the therapeutic-area list from the web service above a one-field form that either adds a
 * new area or updates the row the user tapped. loadForm fetches the list with a GET to "/ta/1",
 * and processTA stores it in ta_list and builds a fresh adapter. Swiping a row offers delete
 * through "/ta/2". Saving posts the description to "/ta/1" and then reloads everything. Shared
 * fields drive the form: bNew picks add or update, currObject holds the row being edited, and
 * bChanged, set by the text watcher, makes New, Back and row taps ask before discarding typed
 * text.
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

public class TherapeuticAreasFragment extends Fragment implements IOnBackPressed {
    private final String TAG = "TheraAreasFrag";
    /**
     * Progress dialog shown while each web request runs and dismissed in that request's callback.
     */
    private AlertDialog activityIndicator;

    private Info info;
    private TableAdapter tableAdapter;
    /**
     * The ta_list entry being edited, held by reference; null while the form is in add mode.
     */
    private JSONObject currObject;
    /**
     * Rows from the service; the adapter reads this array directly by position, so any change to
     * it must be followed by a notify call.
     */
    private JSONArray ta_list;
    /**
     * bNew true makes save send ta_id -1 (add); bChanged is true while the description box holds
     * non-empty text that has not been saved or cleared.
     */
    private boolean bNew, bChanged;
    /**
     * Validation messages gathered during one saveTapped call, each prefixed by a newline; reset
     * to empty at the start of every save.
     */
    private String errList;
    /**
     * Remembers which EditText already has the text watcher, so later reloads attach neither the
     * watcher nor the swipe helper a second time.
     */
    private EditText watchedTxt;

    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblCurrent) TextView lblCurrent;
    @BindView(R.id.lblAddNew) TextView lblAddNew;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.lblDesc) TextView lblDesc;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.tableTA) RecyclerView tableTA;
    @BindView(R.id.txtDesc) EditText txtDesc;

    public TherapeuticAreasFragment() { } // Required empty public constructor
    /**
     * Binds the views before loadForm, which touches them at once; the "Info" parcelable and the
     * progress dialog are set up only when arguments are present.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_therapeutic_areas, container, false);
        ButterKnife.bind(this, root);
        if(getArguments() != null){
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        loadForm();
        return root;
    }

    /**
     * Hides the content until the list arrives and hides the New button because the form starts in
     * add mode; both buttons take info.segColor.
     */
    private void setColors() {
        scrollContent.setVisibility(View.GONE);
        navTitle.setText(getString(R.string.therapeutic_areas));
        btnBack.setVisibility(View.VISIBLE);
        lblNew.setVisibility(View.GONE);
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblAddNew.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblCurrent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        General.makeBuilderButton(lblSave, info.segColor);
        General.makeBuilderButton(lblNew, info.segColor);
    }

    /**
     * If the request reports failure, the spinner is dismissed and the content stays hidden; JSON
     * errors while processing are only logged.
     */
    private void loadForm() {
        setColors();
        activityIndicator.show();
        String url = info.wsURL.concat("/ta/1");
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (object, success) -> {
            activityIndicator.dismiss();
            if(success){
                try {
                    processTA(object);
                } catch(JSONException e){
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * A non-empty error string in the response ends processing with an alert and leaves the
     * content hidden.
     */
    private void processTA(JSONObject object) throws JSONException {
        String errors = General.getErrorFromObject(object);
        if(!errors.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_therapeutic_areas), errors);
            return;
        }

        scrollContent.setVisibility(View.VISIBLE);
        ta_list = object.getJSONArray("ta_list");
        // first is true only on the first successful load, because watchedTxt starts null; reloads
        // after a save see the same txtDesc and skip re-adding the watcher and swipe helper.
        boolean first = watchedTxt != txtDesc;
        watchedTxt = txtDesc;
        if(first) addTextChangeListener(txtDesc);
        tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableTA, tableAdapter);
        // The delete button's callback gets a position, uses it as an index into the current
        // ta_list, and passes that entry to deleteTA for confirmation.
        if(first) new SwipeHelper(getContext(), tableTA) {
            @Override public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        TherapeuticAreasFragment.this.getString(R.string.delete),
                        ContextCompat.getColor(TherapeuticAreasFragment.this.requireContext(), R.color.deleteColor),
                        pos -> {
                            try{
                                JSONObject tObject = ta_list.getJSONObject(pos);
                                deleteTA(tObject);
                            } catch (Exception e) { Log.e(TAG, e.toString()); }
                        }
                ));
            }
        };
        setChanged(false);
        goAheadNew();
    }

    /**
     * Returns early when the fragment has no context; the "no" choice has a null action, so only
     * "yes" posts {"ta_id": id} to "/ta/2".
     */
    private void deleteTA(JSONObject tObject) {
        if(getContext() == null) return;

        Utilities.customAlert(
                getContext(),
                getString(R.string.confirm_delete_therapeutic_area),
                getString(R.string.delete_therapeutic_area_alert),
                getString(R.string.yes),
                getString(R.string.no),
                () -> {
                    try {
                        // The id is read here as a string, while saveTapped reads it as an int.
                        String thera_id = General.getStringFromObject(tObject, "ta_id");
                        activityIndicator.show();
                        String url = info.wsURL.concat("/ta/2");
                        JSONObject theraObject = new JSONObject();
                        theraObject.put("ta_id", thera_id);
                        new APIHelper(requireContext(), info).jsonObjectPostRequest(url, theraObject, (object, success) -> {
                            activityIndicator.dismiss();
                            if (success) {
                                try {
                                    processDeleteTA(object, tObject);
                                } catch (JSONException e) {
                                    Log.e(TAG, e.toString());
                                }
                            }
                        });
                    }catch(Exception e){ Log.e(TAG, e.toString()); }
                },
                null
        );

    }

    /**
     * After a successful delete, the entry is removed from the local list instead of being
     * reloaded from the server, and the form returns to add mode.
     */
    private void processDeleteTA(JSONObject object, JSONObject tObject) throws JSONException {
        String errors = General.getErrorFromObject(object);
        if (!errors.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.delete_therapeutic_area_failed), errors);
            return;
        }

        for(int i=0; i<ta_list.length(); i++){
            // == compares references, so only the same JSONObject instance that was taken from
            // ta_list matches.
            if(ta_list.getJSONObject(i) == tObject) ta_list.remove(i);
        }

        tableAdapter.notifyDataSetChanged();
        goAheadNew();
    }

    /**
     * Setting the text to null fires the watcher, which sees empty text and leaves bChanged false.
     */
    private void goAheadNew() {
        bNew = true;
        lblNew.setVisibility(View.GONE);
        currObject = null;
        setChanged(false);
        txtDesc.setText(null);
        lblAddNew.setText(getString(R.string.add_new_therapeutic_area));
        lblSave.setText(getString(R.string.add_new_therapeutic_area));
    }

    /**
     * With unsaved text, asks before clearing the form; otherwise clears it directly.
     */
    @OnClick(R.id.lblNew) public void newTapped () { if(bChanged) showAlert("New");
    else goAheadNew();}

    /**
     * The button stays disabled until validation fails or the request's callback runs, which
     * blocks repeat submissions.
     */
    @OnClick(R.id.lblSave) public void saveTapped() {
        lblSave.setEnabled(false);
        errList = "";
        if (requireActivity().getCurrentFocus() != null) {
            Objects.requireNonNull(requireActivity().getCurrentFocus()).clearFocus();
        }
        // Whitespace-only input counts as empty ("   " trims to ""), but the text sent on save is
        // not trimmed.
        if (txtDesc.getText().toString().trim().isEmpty())
            addToErrorList(txtDesc);
        else clearError(txtDesc);

        // The alert body is the fix-prior-errors text followed by "\n" and the
        // description-required message.
        if (!errList.trim().isEmpty()) {
            Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), String.format("%s %s",
                    getString(R.string.fix_prior_error_saving_version), errList));
            lblSave.setEnabled(true);
            return;
        }

        activityIndicator.show();
        try {
            JSONObject object = new JSONObject();
            object.put("ta_desc", txtDesc.getText().toString());
            // -1 marks a new area; in update mode the id comes from currObject.
            object.put("ta_id", bNew ? -1 : General.getIntFromObject(currObject, "ta_id"));
            String url = info.wsURL.concat("/ta/1");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, object, (resp, success) -> {
                activityIndicator.dismiss();
                lblSave.setEnabled(true);
                if (success) processSave(resp);
            });
        } catch (Exception e) { Log.e(TAG, e.toString()); }
    }

    /**
     * On success, resets to add mode and reloads the whole list from the server so the table shows
     * server-side ids.
     */
    private void processSave(JSONObject object) {
        String errors = General.getErrorFromObject(object);
        if (!errors.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_therapeutic_area_failed), errors);
            return;
        }

        setChanged(false);
        goAheadNew();
        loadForm();
    }

    private void setChanged(boolean change){ this.bChanged = change; }

    /**
     * The "Back" action pops this fragment once the user confirms; any other action, including
     * "Load", clears the form back to add mode through goAheadNew.
     */
    private void showAlert(String action) {
        if(getContext() == null) return;

        Utilities.customAlert(
                getContext(),
                getString(R.string.changes_not_saved),
                getString(R.string.clear_form_for_new_therapeutic_area),
                getString(R.string.yes),
                getString(R.string.no),
                () -> {
                    if (action.equals("Back")) getParentFragmentManager().popBackStack();
                    else goAheadNew();
                },
                null
        );
    }

    /**
     * Also fires for setText calls made in code, which is why goAheadLoad resets bChanged after
     * filling the box.
     */
    private void addTextChangeListener(EditText txt){
        txt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Empty text marks the form unchanged; non-empty text removes the red error outline
            // and marks it changed.
            @Override public void afterTextChanged(Editable s) {
                if(txt.getText().toString().isEmpty()) setChanged(false);
                else {
                    clearError(txt);
                    setChanged(true);
                }
            }
        });
    }

    /**
     * Always appends the description-required message, whatever V is, and outlines V with the
     * error box.
     */
    private void addToErrorList(View V) {
        errList = errList.concat("\n").concat(getString(R.string.description_is_required));
        V.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View V) { V.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box)); }

    /**
     * Same confirmation rule as newTapped, but a confirmed back pops the fragment.
     */
    @OnClick(R.id.layoutBack) public void back() {
        if(bChanged) showAlert("Back");
        else {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override public boolean onBackPressed() { return false; }

    /**
     * Reads ta_list directly; processTA creates a new instance on every load.
     */
    private class TableAdapter extends RecyclerView.Adapter<CardViewHolder> {
        @NonNull @Override public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View listItem = layoutInflater.inflate(R.layout.row_text_detail, parent, false);
            return new CardViewHolder(listItem);
        }

        /**
         * Row text is "id: desc", so id 7 with "Oncology" shows "7: Oncology"; the row's view id
         * is set to its position so the click handler can find the entry.
         */
        @Override public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            try {
                JSONObject jsonObject = ta_list.getJSONObject(position);
                String desc = General.getStringFromObject(jsonObject, "ta_desc");
                String id = General.getStringFromObject(jsonObject, "ta_id");
                holder.lblTitle.setText(String.format("%s: %s", id, desc));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.row.setId(position);
                holder.row.setOnClickListener(view -> {
                    // Starts from currObject, so a failed lookup leaves the current selection
                    // unchanged.
                    JSONObject tapped = currObject;
                    try {
                        tapped = ta_list.getJSONObject(view.getId());
                    } catch(Exception e){
                        Log.e(TAG, e.toString());
                    }
                    // With unsaved changes, the tapped row is not stored; only the confirmation
                    // dialog runs.
                    if(bChanged) showAlert("Load");
                    else {
                        currObject = tapped;
                        goAheadLoad();
                    }
                });
            } catch(Exception e){
                Log.e(TAG, e.toString());
            }
        }

        /**
         * Switches to update mode and shows New so the user can return to add mode.
         */
        private void goAheadLoad(){
            JSONObject obj = currObject;
            bNew = false;
            lblNew.setVisibility(View.VISIBLE);
            setChanged(false);
            lblAddNew.setText(getString(R.string.update_therapeutic_area));
            lblSave.setText(getString(R.string.update_therapeutic_area));
            lblSave.setVisibility(View.VISIBLE);
            String desc = General.getStringFromObject(obj, "ta_desc");

            txtDesc.setText(desc);
            // Needed again because setText above fires the watcher, which sets bChanged true for
            // any non-empty description.
            setChanged(false);
        }

        /**
         * Zero before the first load, when ta_list is still null.
         */
        @Override public int getItemCount() { return ta_list != null ? ta_list.length() : 0; }
    }
}
