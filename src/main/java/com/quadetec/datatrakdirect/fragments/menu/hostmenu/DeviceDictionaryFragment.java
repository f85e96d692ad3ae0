/*
 * Shows the device dictionary: a list of device entries fetched from the web service, with a form
 * below it for adding a new entry or editing one picked from the list. loadForm fetches the list,
 * then processGetDevices fills the dropdown choices, hooks change tracking to every input, resets
 * the form via newForm and builds the table with loadTable. Tapping a row copies that entry into
 * the form; saveTapped validates and posts it, and a swipe on a row posts a delete, with each
 * successful save or delete calling loadForm again. The bChanged flag, raised by input edits and
 * lowered after loads and saves, decides whether back asks before leaving.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.adapters.RecComAdapter;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDictionaryFragment extends Fragment {

    private final String TAG = "DeviceDictFrag";
    /**
     * Read from the fragment arguments; supplies the service base URL and the segment color, and
     * setColors, loadForm and every request read it, so the fragment expects an Info argument.
     */
    private Info info;

    /**
     * bNew is true while the form describes a new entry and decides whether saveTapped sends dd_id
     * -1 or the selected entry's id; bChanged marks unsaved edits for back.
     */
    private boolean
            bNew,
            bChanged;

    /**
     * Validation messages collected by saveTapped; reset to an empty string on each save attempt,
     * so an empty value after the checks means the form passed.
     */
    private String
            errList;

    private JSONObject
            currObject;

    /**
     * arrTypeChoices is the type choice list shared by the dropdown and the table rows;
     * device_list holds the entries from the last fetch, indexed by table row for delete.
     */
    private JSONArray
            arrTypeChoices,
            device_list;

    /**
     * selIndex is the last tapped row, starting at -1 for none, and is handed to each new adapter;
     * ddID holds the id of the entry being saved or deleted.
     */
    private int
            ddID,
            selIndex = -1;

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.lblExisting) TextView lblExisting;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.tableDevice) RecyclerView tableDevice;
    @BindView(R.id.lblDefineNew) TextView lblDefineNew;
    @BindView(R.id.lblLanguage) TextView lblLanguage;
    @BindView(R.id.lblDeviceType) TextView lblDeviceType;
    @BindView(R.id.lblDesc) TextView lblDesc;
    @BindView(R.id.lblScreenWidth) TextView lblScreenWidth;
    @BindView(R.id.ddLanguage) CustomDD ddLanguage;
    @BindView(R.id.ddDeviceType) CustomDD ddDeviceType;
    @BindView(R.id.txtDesc) EditText txtDesc;
    @BindView(R.id.txtScreenWidth) EditText txtScreenWidth;
    @BindView(R.id.lblAddNew) TextView lblAddNew;

    /**
     * Progress dialog shown around each request; it is created only when arguments are present.
     */
    private AlertDialog activityIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_device_dictionary, group, false);
        ButterKnife.bind(this, view);

        // Arguments are read before setColors and loadForm, which both use info and
        // activityIndicator.
        Bundle bundle1 = getArguments();
        if (bundle1 != null) {
            info = bundle1.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }

        setColors();
        loadForm();

        return view;
    }

    private void setColors() {
        // Content stays hidden until processGetDevices receives a reply without an error text.
        scrollContent.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);

        navTitle.setText(getString(R.string.device_dict));

        String exText = getString(R.string.existing_devices) + " " + getString(R.string.tap_to_edit);
        lblExisting.setText(exText);

        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblExisting.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDefineNew.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblScreenWidth.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDeviceType.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblLanguage.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        General.makeBuilderButton(lblAddNew, info.segColor);

        General.makeBuilderButton(lblNew, info.segColor);
    }

    private void loadForm() {
        // The list is read from the devicedictionary path ending in 1; saves post to the same path
        // and deletes to the path ending in 2.
        String url = info.wsURL.concat("/devicedictionary/" + 1);

        activityIndicator.show();

        APIHelper api = new APIHelper(requireContext(), info);
        // The dialog is dismissed whether or not the request succeeded; on failure nothing else
        // happens, so the content stays hidden, and a JSONException while reading the reply is
        // only logged.
        api.jsonObjectGetRequest(url, (object, success) -> {
            activityIndicator.dismiss();
            if (success) {
                try { processGetDevices(object); } catch (JSONException e) { Log.e(TAG, e.toString()); }
            }
        });
    }

    private void processGetDevices(JSONObject object) throws JSONException {

        // A non-empty error text is shown and the form is left as it was.
        String err = General.getErrorFromObject(object);
        if (!err.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_device_list), err);
            return;
        }

        scrollContent.setVisibility(View.VISIBLE);
        device_list = object.getJSONArray("device_list");

        // Each choice list starts with a blank entry of id -1, the value that stands for nothing
        // selected and that saveTapped rejects; the types are Phone with id 1 and Tablet with id
        // 2.
        arrTypeChoices = new JSONArray();
        arrTypeChoices.put(General.makeChoice("", -1, false));
        arrTypeChoices.put(General.makeChoice("Phone", 1, true));
        arrTypeChoices.put(General.makeChoice("Tablet", 2, true));
        ddDeviceType.setFieldValue(arrTypeChoices, -1);
        ddDeviceType.setEventListener((value, id, selected) -> setChanged(true));

        JSONArray arrLangChoices = new JSONArray();
        arrLangChoices.put(General.makeChoice("", -1, false));
        // Labels read as "desc - abbr" and the value is the language id, so a stored dd_lang can
        // be selected directly with setSelection.
        for (int i=0; i<Utilities.getLanguages().length(); i++) {
            JSONObject json = Utilities.getLanguages().getJSONObject(i);
            String desc = General.getStringFromObject(json, "desc") + " - " + General.getStringFromObject(json, "abbr");
            arrLangChoices.put(General.makeChoice(desc, General.getIntFromObject(json, "id"), true));
        }
        ddLanguage.setFieldValue(arrLangChoices, -1);
        ddLanguage.setEventListener((value, id, selected) -> setChanged(true));

        // Any text edit, including those made in code by newForm and selectedRow, raises bChanged
        // through these watchers.
        addTextChangeListener(txtDesc);
        addTextChangeListener(txtScreenWidth);

        // newForm runs after the listeners are attached and ends with setChanged(false),
        // cancelling the flag raised by its own setText calls.
        newForm();

        loadTable();

        // The swipe helper adds one Delete button per row, which passes the holder's current
        // adapter position to deleteDevice when pressed.
        new SwipeHelper(getContext(), tableDevice) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> buffer) {
                buffer.add(new UnderlayButton(
                        getString(R.string.delete),
                        ContextCompat.getColor(requireContext(), R.color.deleteColor),
                        pos -> deleteDevice(viewHolder.getAdapterPosition())
                ));
            }
        };
    }

    private void loadTable() {
        // A new adapter is built on every load from the freshly fetched list and the previously
        // selected row index.
        RecComAdapter adapter = new RecComAdapter(device_list, selIndex, new RecComAdapter.Listener() {
            @Override
            public void bindViewHolder(DetailViewHolder holder, int row, JSONObject json) {
                String desc = General.getStringFromObject(json, "dd_desc");
                String width = General.getStringFromObject(json, "dd_width");
                String type = General.getStringFromObject(json, "dd_type");
                // The stored type is passed through General.decodeField with arrTypeChoices, the
                // same list the type dropdown shows.
                type = General.decodeField(type, arrTypeChoices);

                int intLang = General.getIntFromObject(json, "dd_lang");
                JSONObject jsonLang = General.findDictKeyNumber(Utilities.getLanguages(), "id", intLang);
                // The table shows the language as "desc (abbr)", unlike the dropdown's "desc -
                // abbr"; e.g. desc "Front desk", language English with abbr "en" and width 768
                // give the title "Front desk - English (en)" and the detail "<type> - <width
                // label>: 768".
                String language = String.format("%s (%s)", General.getStringFromObject(jsonLang, "desc"), General.getStringFromObject(jsonLang, "abbr"));

                holder.lblTitle.setText(String.format("%s - %s", desc, language));
                String detail = type + " - " + getString(R.string.width) + ": " + width;
                holder.lblDetail.setText(detail);
                holder.lblDetail.setVisibility(View.VISIBLE);

                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            }

            @Override
            public void selectedRow(int row, JSONObject json) {
                // Selecting a row switches the form to edit mode: fields are filled from the
                // entry, bNew is cleared so a save sends its dd_id, and lblNew is shown to return
                // to a blank form.
                selIndex = row;

                currObject = json;

                String desc = General.getStringFromObject(currObject, "dd_desc");
                txtDesc.setText(desc);

                int id = General.getIntFromObject(currObject, "dd_type");
                ddDeviceType.setSelection(id);

                int iLang = General.getIntFromObject(currObject, "dd_lang");
                ddLanguage.setSelection(iLang);

                int width = General.getIntFromObject(currObject, "dd_width");
                txtScreenWidth.setText(String.valueOf(width));

                lblNew.setVisibility(View.VISIBLE);
                bNew = false;

                lblDefineNew.setText(getString(R.string.edit_existing_device));
                lblAddNew.setText(getString(R.string.update_device));

                // Called last because the setText calls above fire the text watchers and mark the
                // form changed.
                setChanged(false);
            }
        });

        CommonFunctions.decorateTable(getContext(), 0, tableDevice, adapter);
    }

    private void addTextChangeListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int before, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { setChanged(true); }
        });
    }

    private void newForm() {
        // Clearing currObject and selecting -1 in both dropdowns returns the form to the blank
        // choices.
        currObject = null;
        ddDeviceType.setSelection(-1);
        ddLanguage.setSelection(-1);
        txtDesc.setText(null);
        txtScreenWidth.setText(null);

        bNew = true;

        lblNew.setVisibility(View.GONE);
        lblDefineNew.setText(getString(R.string.define_new_device));
        lblAddNew.setText(getString(R.string.add_new_device));
        General.makeBuilderButton(lblAddNew, info.segColor);

        setChanged(false);
    }

    private void addToErrorList(View view, String msg) {
        // %n inserts the platform line separator before every message, including the first; e.g.
        // an empty errList plus "X" gives a separator followed by "X".
        errList = String.format("%s%n%s", errList, msg);
        // The error box stays until a later save finds the field filled and clearError swaps it
        // back.
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View view) {
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    private void setChanged(boolean bChanged) {
        this.bChanged = bChanged;
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        // With unsaved edits the user must confirm first; otherwise the fragment is popped at
        // once.
        if (bChanged) { showAlert(); }
        else { getParentFragmentManager().popBackStack(); }
    }

    private void showAlert() {
        // Yes leaves without saving; No passes null, so it has no action and the form is kept.
        Utilities.customAlert(getContext(),
                getString(R.string.changes_not_saved),
                getString(R.string.leave_form_before_saving),
                getString(R.string.yes), getString(R.string.no),
                () -> getParentFragmentManager().popBackStack(),
                null);
    }

    @OnClick(R.id.lblAddNew)
    public void saveTapped() {

        // Disabled to block a second submit while this one is checked and sent; it is enabled
        // again when validation fails or when the request returns.
        lblAddNew.setEnabled(false);

        errList = "";
        View focused = requireActivity().getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }

        // Every check runs even after one fails, so all missing inputs are marked and listed in a
        // single alert; whitespace-only text counts as empty.
        if (txtDesc.getText().toString().trim().isEmpty()) {
            addToErrorList(txtDesc, getString(R.string.device_description_required));
        } else {
            clearError(txtDesc);
        }

        if (txtScreenWidth.getText().toString().trim().isEmpty()) {
            addToErrorList(txtScreenWidth, getString(R.string.width_required));
        } else {
            clearError(txtScreenWidth);
        }

        if (ddDeviceType.getCurrentValue() == -1) {
            ddDeviceType.setError(true);
            // Dropdown messages get a trailing period, which the text-field messages from
            // addToErrorList do not.
            errList = String.format("%s%n%s.", errList, getString(R.string.type_required));
        } else {
            ddDeviceType.setError(false);
        }

        if (ddLanguage.getCurrentValue() == -1) {
            ddLanguage.setError(true);
            errList = String.format("%s%n%s.", errList, getString(R.string.lang_required));
        } else {
            ddLanguage.setError(false);
        }

        if (!errList.equals("")) {
            lblAddNew.setEnabled(true);
            Utilities.showAlert(getContext(), getString(R.string.save_interval_unsuccessful), String.format("%s: %s", getString(R.string.fix_errors_prior_saving_interval), errList));
            return;
        }

        JSONObject json = new JSONObject();
        try {
            activityIndicator.show();

            // A new entry is sent with dd_id -1; an edit sends the id of the row picked in
            // selectedRow.
            ddID = !bNew ? General.getIntFromObject(currObject, "dd_id") : -1;

            json.put("dd_desc", txtDesc.getText().toString());
            // Width is sent as the raw text of the field, not parsed to a number.
            json.put("dd_width", txtScreenWidth.getText().toString());
            json.put("dd_type", ddDeviceType.getCurrentValue());
            json.put("dd_lang", ddLanguage.getCurrentValue());
            json.put("dd_id", ddID);

            String url = info.wsURL.concat("/devicedictionary/" + 1);
            APIHelper api = new APIHelper(requireContext(), info);
            // The reply handler dismisses the dialog, re-enables the button and scrolls to the top
            // whatever the outcome, and clears bChanged even when the request failed.
            api.jsonObjectPostRequest(url, json, (object, success) -> {
                activityIndicator.dismiss();
                lblAddNew.setEnabled(true);
                scrollContent.scrollTo(0,0);

                if (success) { processSaveForm(object); }

                setChanged(false);
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void processSaveForm(JSONObject object) {

        // A reply with an error text shows it and leaves the form filled in for correction;
        // otherwise loadForm refetches the list and newForm blanks the form.
        String err = General.getErrorFromObject(object);
        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_device_failed), err);
            return;
        }

        setChanged(false);

        loadForm();
    }

    @OnClick(R.id.lblNew)
    public void newTapped() {
        // Discards the current form contents without checking bChanged.
        newForm();
    }

    /**
     * row is read when the swipe button is pressed; the entry's dd_id is looked up in device_list
     * only after the user confirms, and on success loadForm rebuilds the list and resets the form.
     */
    private void deleteDevice(int row) {
        Utilities.customAlert(getContext(),
                getString(R.string.confirm_device_delete),
                getString(R.string.delete_device_alert),
                getString(R.string.yes), getString(R.string.no),
                () -> {
                    activityIndicator.show();

                    String url = info.wsURL.concat("/devicedictionary/" + 2);

                    JSONObject json = new JSONObject();
                    try {
                        // getJSONObject throws JSONException for a row outside the list, which the
                        // catch below logs.
                        ddID = General.getIntFromObject(device_list.getJSONObject(row), "dd_id");
                        json.put("dd_id", ddID);

                        APIHelper api = new APIHelper(requireContext(), info);
                        api.jsonObjectPostRequest(url, json, (object, success) -> {
                            activityIndicator.dismiss();
                            // A failed request only dismisses the dialog; an error text in the
                            // reply is shown and the list is left unchanged.
                            if (success) {
                                String err = General.getErrorFromObject(object);
                                if (!err.isEmpty()) {
                                    Utilities.showWsError(requireContext(), getString(R.string.delete_device_failed), err);
                                    return;
                                }

                                loadForm();
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }, null);
    }
}
