/*
 * Manages billing for one host: it fetches the host's payment history from the web service, lists
 * it, and lets the user add, update or delete a payment and activate or deactivate the host.
 * onCreateView reads the Info, host id and active flag from the arguments, then loadSystem resets
 * the form and issues a GET. That GET's reply fills pmt_list, wires the field and switch
 * listeners, and attaches the adapter and swipe-to-delete. Tapping a row copies that payment into
 * the form; saving posts it and then reloads the whole list, while deleting removes the row
 * locally once the server confirms. The bChanged flag is set by field edits and cleared whenever
 * the form is reset or loaded, and it decides whether Back, New or a row tap first asks to discard
 * changes.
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailLabelViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IOnBackPressed supplies onBackPressed, which here applies the same unsaved-changes check as the
 * btnBack tap.
 */
public class HostBillingManagerFragment extends Fragment implements IOnBackPressed {

    /**
     * Log tag for every exception that the handlers below catch and only log.
     */
    private final String TAG = "HostBillingManagerFrag";
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.lblAmount) TextView lblAmount;
    @BindView(R.id.lblPmtDate) TextView lblPmtDate;
    @BindView(R.id.lblNextDate) TextView lblNextDate;
    @BindView(R.id.lblCheckNumber) TextView lblCheckNumber;
    @BindView(R.id.lblAmountNext) TextView lblAmountNext;
    @BindView(R.id.lblDefineNew) TextView lblDefineNew;
    @BindView(R.id.lblCurrent) TextView lblCurrent;
    @BindView(R.id.lblReceivePayment) TextView lblReceivePayment;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.dtPmtDate) CustomDate dtPmtDate;
    @BindView(R.id.txtAmount) EditText txtAmount;
    @BindView(R.id.dtNextDate) CustomDate dtNextDate;
    @BindView(R.id.txtAmountNext) EditText txtAmountNext;
    @BindView(R.id.txtCheckNumber) EditText txtCheckNumber;
    @BindView(R.id.tableHosts) RecyclerView tableHosts;
    @BindView(R.id.swActivate) CustomSwitch swActivate;

    /**
     * Supplies wsURL, the date and time formats and segColor used by every request and styling
     * step.
     */
    private Info info;
    /**
     * Payment rows from the last GET, indexed by adapter position; it is null until the first good
     * reply, so getItemCount returns 0 until then.
     */
    private JSONArray pmt_list;
    /**
     * Payment currently loaded into the form; it is null in new mode, when saveTapped sends pmt_id
     * -1 instead of reading it.
     */
    private JSONObject currObject;
    /**
     * Host id placed in the GET URL and in the switch and save request bodies.
     */
    private int currHost;
    /**
     * Activation state the switch shows; it changes only after a successful status reply.
     */
    private boolean bActive;
    private HostAdapter hostAdapter;
    /**
     * bNew selects insert versus update on save; bChanged records unsaved edits for the discard
     * dialog.
     */
    private boolean bNew, bChanged;
    /**
     * Newline-joined validation messages, rebuilt from empty on each save tap.
     */
    private String errList;
    /**
     * Payment awaiting deletion; it is the same reference held in pmt_list, which
     * processDeleteUser relies on to find it.
     */
    private JSONObject actionObject;
    /**
     * Tapped row kept until goAheadLoad runs, either at once or after the user confirms the
     * discard dialog.
     */
    private JSONObject pendingObject;
    /**
     * Shown before each request and dismissed first thing in that request's callback.
     */
    private AlertDialog activityIndicator;

    public HostBillingManagerFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_host_billing_manager, container, false);
        // Binding must happen before any bound view is used, including those used by loadSystem
        // below.
        ButterKnife.bind(this, v);

        // Without arguments no indicator is created and nothing is loaded, so the view keeps its
        // layout defaults.
        if (getArguments() != null) {
            this.info = getArguments().getParcelable("Info");
            this.currHost = getArguments().getInt("sp_id");
            this.bActive = getArguments().getBoolean("sp_activated");

            // Created before loadSystem, which shows it right away.
            this.activityIndicator = Utilities.progressDialog(getContext());
            loadSystem();
        }

        return v;
    }

    /**
     * Resets the screen to its pre-load state: it hides the content until a good reply arrives,
     * styles labels and buttons, sets the date pickers' formats and empties the form through
     * goAheadNew. Because every loadSystem starts here, a reload after a save also hides the
     * content and clears the form.
     */
    private void setColors() {

        this.scrollContent.setVisibility(View.GONE);
        this.navTitle.setText(getString(R.string.host_payment_manager));
        this.btnBack.setVisibility(View.VISIBLE);
        this.scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        this.lblAmount.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblPmtDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblNextDate.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblCheckNumber.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblAmountNext.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblDefineNew.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));
        this.lblCurrent.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        General.makeBuilderButton(this.lblReceivePayment, this.info.segColor);
        General.makeBuilderButton(this.lblNew, this.info.segColor);

        this.dtPmtDate.init(getContext(), this.info.dateFmtX, this.info.timeFmtX, 1);
        this.dtNextDate.init(getContext(), this.info.dateFmtX, this.info.timeFmtX, 1);

        goAheadNew();
    }

    private void loadSystem() {

        setColors();

        this.activityIndicator.show();
        // For host 12 this gives wsURL followed by /billing/1/12.
        String url_string = String.format("%s/billing/1/%s", this.info.wsURL, currHost);
        APIHelper apiHelper = new APIHelper(requireContext(), this.info);
        apiHelper.jsonObjectGetRequest(url_string, (object, success) -> {

            // Dismissed on both outcomes; on a failed request nothing else happens and the content
            // stays hidden.
            this.activityIndicator.dismiss();

            if (success) {
                try {
                    // A parse error, such as a reply without pmt_list, is only logged, and the
                    // later steps such as attaching the adapter are then skipped.
                    processHostBillingHistory(object);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        });
    }

    private void processHostBillingHistory(JSONObject object) throws JSONException {

        //***** check for errors *****
        String err = General.getErrorFromObject(object);

        // A non-empty error text from the reply shows a dialog and leaves the content hidden.
        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_payments), err);
        } else {

            this.scrollContent.setVisibility(View.VISIBLE);
            this.pmt_list = object.getJSONArray("pmt_list");

            addTextChangeListener(this.txtAmount);
            addTextChangeListener(this.txtAmountNext);
            addTextChangeListener(this.txtCheckNumber);

            addChangeListener(this.swActivate);

            displaySwText();

            // A fresh adapter is built on each load, and it reads the pmt_list just stored.
            this.hostAdapter = new HostAdapter();
            CommonFunctions.decorateTable(getContext(), 1, this.tableHosts, this.hostAdapter);

            // The anonymous SwipeHelper gives each row a delete underlay button; pos is the swiped
            // row's adapter position, which indexes pmt_list directly.
            new SwipeHelper(getContext(), this.tableHosts) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                    underlayButtons.add(new UnderlayButton(getString(R.string.delete), ContextCompat.getColor(requireContext(), R.color.deleteColor),
                            pos -> {
                                try {
                                    JSONObject jsonObject = pmt_list.getJSONObject(pos);
                                    deletePayment(jsonObject);
                                } catch (Exception ex) {
                                    Log.e(TAG, ex.toString());
                                }
                            }));
                }
            };
        }
    }

    /**
     * The caption names the opposite action (deactivate while active), and the checked state
     * mirrors bActive. Every outcome of a switch request calls this, so a failed request returns
     * the switch to the last confirmed state.
     */
    private void displaySwText() {

        String caption = this.bActive ? getString(R.string.deactivate_host) : getString(R.string.activate_host);
        this.swActivate.setText(caption);
        this.swActivate.setChecked(this.bActive);
    }

    private void addChangeListener(CustomSwitch sw) {

        // checked is the state the user just chose; it is sent as-is to host/2.
        sw.setCallBack(checked -> {

            String url_string = this.info.wsURL.concat("/host/2");
            this.activityIndicator.show();

            JSONObject object = new JSONObject();
            try {

                object.put("host_id", this.currHost);
                object.put("activate", checked);

                APIHelper apiHelper = new APIHelper(requireContext(), this.info);
                apiHelper.jsonObjectPostRequest(url_string, object, (object1, success) -> {

                    this.activityIndicator.dismiss();

                    if (success) {
                        processChange(object1);
                    } else {
                        // A transport failure redraws the switch from bActive, undoing the user's
                        // toggle on screen.
                        displaySwText();
                    }
                });
            } catch (JSONException ex) {
                Log.e(TAG, ex.toString());
            }
        });
    }

    private void processChange(JSONObject object) {

        //***** check for errors *****
        String err = General.getErrorFromObject(object);

        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.change_host_status_failed), err);
            displaySwText();
        } else {
            // bActive is toggled here rather than read from the reply or from checked.
            this.bActive = !this.bActive;
            displaySwText();
        }
    }

    /**
     * Validates the five fields, collecting one message per missing value, and then either shows
     * the messages or posts the payment. The button is disabled first, and it is re-enabled only
     * after the alert or inside the request callback, so a second tap cannot send a duplicate
     * while one is pending.
     */
    @OnClick(R.id.lblReceivePayment)
    public void saveTapped() {

        this.lblReceivePayment.setEnabled(false);
        this.errList = "";

        // Only a non-null blank date text is flagged here; a null text falls through to the
        // cleared state.
        if ((this.dtPmtDate.getText() != null) && this.dtPmtDate.getText().trim().isEmpty()) {
            this.dtPmtDate.setError(true);
            this.errList = this.errList.concat("\n").concat(getString(R.string.start_date_required));
        } else {
            this.dtPmtDate.setError(false);
        }
        if (this.txtAmount.getText().toString().trim().isEmpty()) {
            addToErrorList(this.txtAmount, getString(R.string.payment_amount_required));
        } else {clearError(this.txtAmount); }

        if (this.txtCheckNumber.getText().toString().trim().isEmpty()) {
            addToErrorList(this.txtCheckNumber, getString(R.string.payment_check_number_required));
        } else {clearError(this.txtCheckNumber); }
        if ((this.dtNextDate.getText() != null) && this.dtNextDate.getText().trim().isEmpty()) {
            this.dtNextDate.setError(true);
            this.errList = this.errList.concat("\n").concat(getString(R.string.next_payment_date));
        } else {
            this.dtNextDate.setError(false);
        }
        if (this.txtAmountNext.getText().toString().trim().isEmpty()) {
            addToErrorList(this.txtAmountNext, getString(R.string.next_payment_amount_required));
        } else {clearError(this.txtAmountNext); }

        // With amount and check number empty, errList is a newline, the amount message, a newline
        // and the check message; the leading newline is why the test trims.
        if (!this.errList.trim().isEmpty()) {

            Utilities.showAlert(getContext(), getString(R.string.save_unsuccessful), String.format("%s: %n%s",
                    getString(R.string.fix_prior_error_saving_version), this.errList));
            this.lblReceivePayment.setEnabled(true);
        } else {

            this.activityIndicator.show();

            JSONObject object = new JSONObject();
            try {

                object.put("pmt_date", this.dtPmtDate.getText());
                object.put("pmt_next_due", this.dtNextDate.getText());
                object.put("pmt_amount", this.txtAmount.getText().toString());
                object.put("pmt_number", this.txtCheckNumber.getText().toString());
                object.put("pmt_next_amount", this.txtAmountNext.getText().toString());
                object.put("host_id", this.currHost);
                // -1 asks the server to insert; otherwise the loaded row's pmt_id makes this an
                // update of that row.
                object.put("pmt_id", (this.bNew ? -1 : General.getIntFromObject(this.currObject, "pmt_id")));

                String url_string = this.info.wsURL.concat("/billing/2");
                APIHelper apiHelper = new APIHelper(requireContext(), this.info);
                apiHelper.jsonObjectPostRequest(url_string, object, (object1, success) -> {

                    this.activityIndicator.dismiss();
                    // Re-enabled on success and failure alike, before the reply is examined.
                    this.lblReceivePayment.setEnabled(true);
                    if (success) {
                        processSave(object1);
                    }
                });
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    /**
     * After a good save the form returns to new mode and the list is fetched again, so the table
     * shows the saved row as the server now holds it.
     */
    private void processSave(JSONObject object) {

        //***** check for errors *****
        String err = General.getErrorFromObject(object);

        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_payment_failed), err);
        } else {

            setChanged(false);
            goAheadNew();
            loadSystem();
        }
    }

    /**
     * Asks for confirmation, then posts the payment's pmt_id to billing/3; the cancel action is
     * null, so declining does nothing.
     */
    private void deletePayment(JSONObject object) {

        // Kept in a field because the dialog callback runs later, after this method has returned.
        this.actionObject = object;

        String templ1 =  getString(R.string.confirm_delete_user_system);
        String templ2 =  getString(R.string.delete_user_entire_system);
        String templ3 = getString(R.string.yes);
        String templ4 = getString(R.string.no);

        Utilities.customAlert(getContext(), templ1, templ2, templ3, templ4, () -> {
            try {

                int pmt_id = General.getIntFromObject(this.actionObject, "pmt_id");
                String url_string = this.info.wsURL.concat("/billing/3");

                JSONObject oBody = new JSONObject();
                oBody.put("pmt_id", pmt_id);
                this.activityIndicator.show();

                APIHelper apiHelper = new APIHelper(requireContext(), this.info);
                apiHelper.jsonObjectPostRequest(url_string, oBody, (object1, success) -> {

                    this.activityIndicator.dismiss();

                    if (success) {
                        try {
                            processDeleteUser(object1);
                        } catch (JSONException ex) {
                            Log.e(TAG, ex.toString());
                        }
                    }
                });
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }, null);
    }

    /**
     * On success it removes the deleted row from the local list instead of fetching it again, then
     * redraws the table and resets the form.
     */
    private void processDeleteUser(JSONObject object) throws JSONException {

        //***** check for errors *****
        String err = General.getErrorFromObject(object);

        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.delete_payment_failed), err);
        } else {

            for (int i = 0; i < this.pmt_list.length(); i++) {

                JSONObject jObj = this.pmt_list.getJSONObject(i);
                // == compares references; it matches because actionObject was taken from this same
                // array by pmt_list.getJSONObject.
                if (jObj == this.actionObject) {
                    this.pmt_list.remove(i);
                }
            }
            this.hostAdapter.notifyDataSetChanged();
            // The form is cleared even if it held unsaved edits or showed the deleted payment.
            goAheadNew();
        }
    }

    private void setChanged(boolean bChanged) { this.bChanged = bChanged; }

    /**
     * Appends the message with a leading newline and swaps the view's background to the error
     * drawable; clearError restores empty_box, so each save tap repaints every checked field from
     * its current content.
     */
    private void addToErrorList(View view, String errText) {

        this.errList = this.errList.concat("\n").concat(errText);
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }
    private void clearError(View view) { view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box)); }

    /**
     * Only afterTextChanged acts; the other two callbacks are empty because TextWatcher requires
     * them.
     */
    private void addTextChangeListener(EditText txt) {

        txt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                // Any edit that leaves this field non-empty marks the form as changed. Emptying
                // this field leaves the flag as it is.
                if (txt.length() != 0) {
                    bChanged = true;
                    setChanged(true);
                }
            }
        });
    }

    /**
     * Unsaved edits trigger the discard dialog before the form is reset.
     */
    @OnClick(R.id.lblNew)
    public void newTapped() {
        if (this.bChanged) { showAlert("New"); } else { goAheadNew(); }
    }

    /**
     * Puts the form in new mode: it hides New, labels the button for adding and clears all fields.
     * Clearing fires the text watchers, but the fields end up empty, so bChanged stays false.
     */
    private void goAheadNew() {

        this.bNew = true;
        this.lblNew.setVisibility(View.GONE);
        this.currObject = null;

        setChanged(false);
        this.lblDefineNew.setText(getString(R.string.add_new_payment));
        this.lblReceivePayment.setText(getString(R.string.add_new_payment));
        General.makeBuilderButton(this.lblReceivePayment, this.info.segColor);
        this.dtPmtDate.setText(null);
        this.dtNextDate.setText(null);
        this.txtAmount.setText(null);
        this.txtAmountNext.setText(null);
        this.txtCheckNumber.setText(null);
    }

    /**
     * Copies pendingObject into the form in update mode. setChanged(false) must stay after the
     * setText calls, because filling the EditTexts fires their watchers, which set bChanged to
     * true for any non-empty value.
     */
    private void goAheadLoad() {

        this.currObject = this.pendingObject;
        JSONObject oPmt = this.currObject;

        this.bNew = false;
        this.lblNew.setVisibility(View.VISIBLE);
        this.lblDefineNew.setText(getString(R.string.update_payment));
        this.lblReceivePayment.setText(getString(R.string.update_payment));
        this.lblReceivePayment.setVisibility(View.VISIBLE);

        String pmt_date_txt = General.getStringFromObject(oPmt, "pmt_date_txt");
        String pmt_amount = General.getStringFromObject(oPmt, "pmt_amount");
        String pmt_next_due_txt = General.getStringFromObject(oPmt, "pmt_next_due_txt");
        String pmt_next_amount = General.getStringFromObject(oPmt, "pmt_next_amount");
        String pmt_number = General.getStringFromObject(oPmt, "pmt_number");
        this.dtPmtDate.setText(pmt_date_txt);
        this.dtNextDate.setText(pmt_next_due_txt);
        this.txtAmount.setText(pmt_amount);
        this.txtAmountNext.setText(pmt_next_amount);
        this.txtCheckNumber.setText(pmt_number);

        setChanged(false);
    }

    @OnClick(R.id.btnBack)
    public void back() {
        // Leaves at once only when there are no unsaved edits; otherwise the discard dialog
        // decides.
        if (this.bChanged) { showAlert("Back"); } else { getParentFragmentManager().popBackStack(); }
    }

    /**
     * On OK it performs the named action. The strings Back, New and Load must match the callers
     * exactly, and any other value does nothing. Cancel passes null, so the form is left as it is.
     */
    private void showAlert(String action) {

        Utilities.customAlert(getContext(), getString(R.string.changes_not_saved), getString(R.string.clear_form_before_saving),
        getString(R.string.ok), getString(R.string.cancel), () -> {

            switch (action) {
                case "Back": getParentFragmentManager().popBackStack();
                    break;
                case "New": goAheadNew();
                    break;
                case "Load": goAheadLoad();
                    break;
            }
        }, null);
    }

    @Override
    public boolean onBackPressed() {

        // Returns true on both branches, so the press is reported as handled whether the fragment
        // pops or the dialog opens.
        if (this.bChanged) { showAlert("Back"); } else { getParentFragmentManager().popBackStack(); }
        return true;
    }

    /**
     * Draws one row per pmt_list entry, reading the field at bind time, so a changed list shows
     * after notifyDataSetChanged.
     */
    private class HostAdapter extends RecyclerView.Adapter<DetailLabelViewHolder> {

        @Override
        public DetailLabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_unsch_visits, parent, false);
            return new DetailLabelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DetailLabelViewHolder holder, final int position) {

            try {
                JSONObject jObj = pmt_list.getJSONObject(position);

                String pmt_date_txt = General.getStringFromObject(jObj, "pmt_date_txt");
                String pmt_amount = General.getStringFromObject(jObj, "pmt_amount");
                String pmt_next_due_txt = General.getStringFromObject(jObj, "pmt_next_due_txt");
                String pmt_next_amount = General.getStringFromObject(jObj, "pmt_next_amount");

                // With pmt_amount 50.00 the title reads the last label, a colon, then $50.00, a
                // dash and the payment date text.
                String pmt_txt = String.format("%s: $%s - %s", getString(R.string.last), pmt_amount, pmt_date_txt);
                String next_txt = String.format("%s: $%s - %s", getString(R.string.next), pmt_next_amount, pmt_next_due_txt);

                // A row with no payment date is shown with the initial sign-up text instead of an
                // amount and date.
                if (pmt_date_txt.trim().isEmpty()) {
                    pmt_txt = getString(R.string.initial_sign_up);
                }

                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblTitle.setTextSize(15);
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setTextSize(11);
                // The click listener recovers the index through v.getId(): a row bound at position
                // 3 reads pmt_list index 3.
                holder.layoutRow.setId(position);

                if (holder.btnAccessory != null) { holder.btnAccessory.setVisibility(View.GONE); }

                holder.lblTitle.setText(pmt_txt);
                holder.lblDetail.setText(next_txt);

                holder.layoutRow.setOnClickListener(v -> {

                    try {

                        // goAheadLoad makes the tapped row currObject, the row that Save will
                        // update, and saveTapped takes its pmt_id when the form is not in new mode.
                        pendingObject = pmt_list.getJSONObject(v.getId());
                        if (bChanged) { showAlert("Load"); } else { goAheadLoad(); }

                    } catch (JSONException ex) {
                        Log.e(TAG, ex.toString());
                    }
                });

            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero until the first good reply sets pmt_list.
            return (pmt_list != null ? pmt_list.length() : 0);
        }
    }
}
