/*
 * Loads the pending changes into changeList and shows each as a row with its old and new value and
 * a text box whose edits write straight back into that change's reason entry. Save reads the same
 * array, refuses to send while any reason is blank, and on success dismisses the dialog and tells
 * the target FormRenderFragment to reload. showProgress() covers the screen and disables Save for
 * the length of each request.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.DLabel;
import com.quadetec.datatrakdirect.cviews.Progress;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the reasons for the changes saved on a record that requires them. Shown by the form
 * (its target) with "Info" and "transID". The record's changes still lacking a reason come from
 * GET form/11/<transID>; Save posts one reason per change to form/11 and has the form reload, so
 * it is editable again once every change has its reason.
 */
public class ReasonsFragment extends DialogFragment {

    private static final String TAG = "ReasonsFragment";

    @BindView(R.id.lblSubject1)
    DLabel lblSubject1;
    @BindView(R.id.lblInterval1)
    DLabel lblInterval1;
    @BindView(R.id.lblForm1)
    DLabel lblForm1;
    @BindView(R.id.llUser)
    LinearLayout llUser;
    @BindView(R.id.lblUser)
    DLabel lblUser;
    @BindView(R.id.lblDate)
    DLabel lblDate;
    @BindView(R.id.tableReason)
    RecyclerView tableReason;
    @BindView(R.id.rl_parent)
    RelativeLayout rl_parent;
    @BindView(R.id.lblSave)
    TextView lblSave;
    @BindView(R.id.progressBar)
    Progress progress;
    @BindView(R.id.btnClose)
    ImageButton btnClose;
    @BindView(R.id.vuOverLay)
    View vuOverLay;

    private Info info;
    private int transID;
    /**
     * Starts empty so the adapter count and the Save loop see zero changes until the load returns
     * and replaces it.
     */
    private JSONArray changeList = new JSONArray();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reasons, container, false);
        ButterKnife.bind(this, view);
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Bundle args = getArguments();
        if (args != null) {
            info = args.getParcelable("Info");
            // Bundle.getInt returns 0 when transID is missing.
            transID = args.getInt("transID");
            General.makeBuilderButton(lblSave, info.segColor);
            loadReasons();
        }
        return view;
    }

    private void showProgress(boolean bShow) {
        // The overlay and the disabled Save keep the user from posting again while a request is
        // running.
        vuOverLay.setVisibility(bShow ? View.VISIBLE : View.GONE);
        if (bShow) progress.show(); else progress.hide();
        lblSave.setEnabled(!bShow);
    }

    private void loadReasons() {
        showProgress(true);
        String url = String.format("%s/form/11/%s", info.wsURL, transID);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            // Progress is hidden before the isAdded() check so it never stays up; the fragment may
            // be gone by the time the response arrives, and requireContext() would then throw.
            showProgress(false);
            if (!isAdded()) return;
            // A failed request leaves the labels and the table unfilled.
            if (!success) return;
            String error = General.getErrorFromObject(response);
            if (!error.isEmpty()) {
                Utilities.showWsError(requireContext(), getString(R.string.error_accessing_records), error);
                return;
            }
            lblSubject1.setText(General.getStringFromObject(response, "sub_profile_id"));
            lblInterval1.setText(General.getStringFromObject(response, "int_name"));
            lblForm1.setText(General.getStringFromObject(response, "form_name"));
            String user = General.getStringFromObject(response, "change_user");
            // The user row is hidden when the name is blank or only spaces.
            llUser.setVisibility(user.trim().isEmpty() ? View.GONE : View.VISIBLE);
            lblUser.setText(user);
            lblDate.setText(General.getStringFromObject(response, "change_date"));
            // Each change object is read for rc_id, fld_label, oldvalue, newvalue and reason; the
            // adapter writes reason back into it.
            changeList = General.getJsonArrayFormObject(response, "change_list");
            CommonFunctions.decorateTable(requireContext(), 0, tableReason, new ReasonAdapter());
        });
    }

    @OnClick(R.id.lblSave)
    void saveFormReasons() {
        // A JSON error while building the body is only logged and nothing is posted.
        try {
            JSONArray reasons = new JSONArray();
            // Reasons come from changeList, where the row text boxes store them as typed, so rows
            // scrolled off screen still count.
            for (int i = 0; i < changeList.length(); i++) {
                JSONObject change = changeList.getJSONObject(i);
                String reason = General.getStringFromObject(change, "reason").trim();
                // Every change needs its reason before anything is sent.
                if (reason.isEmpty()) {
                    Utilities.showAlert(getContext(), getString(R.string.reason_required), getString(R.string.provide_reason_for_each_change));
                    return;
                }
                JSONObject item = new JSONObject();
                // Each item holds the change's rc_id and its trimmed reason: a reason typed with
                // spaces around typo is sent as typo.
                item.put("rc_id", General.getIntFromObject(change, "rc_id"));
                item.put("reason", reason);
                reasons.put(item);
            }
            JSONObject params = new JSONObject();
            params.put("trans_id", transID);
            // The body is trans_id and the reason list, one entry per change in the loaded order.
            params.put("change_list", reasons);

            showProgress(true);
            new APIHelper(requireContext(), info).jsonObjectPostRequest(info.wsURL.concat("/form/11"), params, (response, success) -> {
                showProgress(false);
                if (!isAdded()) return;
                // A failed save keeps the dialog open with the typed reasons, so Save can be tried
                // again.
                if (!success) return;
                String error = General.getErrorFromObject(response);
                if (!error.isEmpty()) {
                    Utilities.showWsError(requireContext(), getString(R.string.form_save_failed), error);
                    return;
                }
                // The target is taken before dismiss(); a target that is not a FormRenderFragment
                // just gets no reload.
                FormRenderFragment fr = getTargetFragment() instanceof FormRenderFragment ? (FormRenderFragment) getTargetFragment() : null;
                dismiss();
                if (fr != null) {
                    // The form asks for reasons again on a later save that needs them.
                    fr.reasonsFragment = null;
                    fr.loadSystem();
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    @OnClick(R.id.llClose)
    void closeTapped() {
        // The keyboard is hidden first, as a reason box may still have focus when the dialog
        // closes.
        Common.hideKeyboard(requireActivity());
        dismiss();
    }

    private class ReasonAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
            try {
                // Recycled rows still hold the cells of another change.
                holder.layoutRow.removeAllViews();
                // The row is stacked vertically: the change text above its reason box.
                holder.layoutRow.setOrientation(LinearLayout.VERTICAL);
                JSONObject change = changeList.getJSONObject(position);

                TextView lblChange = new TextView(requireContext());
                lblChange.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                // For example, a field labelled Weight changed from 70 to 72 reads Weight: 70 ->
                // 72.
                lblChange.setText(String.format("%s: %s -> %s", General.getStringFromObject(change, "fld_label"),
                        General.getStringFromObject(change, "oldvalue"), General.getStringFromObject(change, "newvalue")));
                holder.layoutRow.addView(lblChange);

                EditText txtReason = new EditText(requireContext());
                // The tag carries the row's position, which the watcher reads to find the change
                // to update.
                txtReason.setTag(position);
                txtReason.setHint(getString(R.string.reason));
                // setText runs before the watcher is added, so filling in the stored reason does
                // not write it back.
                txtReason.setText(General.getStringFromObject(change, "reason"));
                txtReason.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            // Every keystroke stores the full text untrimmed; trimming happens
                            // only on Save.
                            changeList.getJSONObject((int) txtReason.getTag()).put("reason", s.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                holder.layoutRow.addView(txtReason, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            return changeList != null ? changeList.length() : 0;
        }
    }
}
