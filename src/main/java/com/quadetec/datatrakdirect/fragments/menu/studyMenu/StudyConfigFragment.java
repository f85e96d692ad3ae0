/*
 * Loads a study's behaviour settings from the web service, shows them in switches and text fields,
 * and keeps an editable, reorderable list of change-reason codes. onCreateView reads Info from the
 * arguments, then loadForm fetches the settings and processConfig fills the controls, copies the
 * reason codes into reason_list and builds the list with configureTable. Adding, editing,
 * reordering and deleting codes act on reason_list. Reorders and deletes of saved codes go to the
 * server at once. Adding or editing a code only changes reason_list, which is sent with every
 * other setting when back() calls saveForm. After a successful save, processSave may run the
 * version request and then pops the fragment.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.adapters.DMRecViewAdapter;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.listeners.OnHelpPressed;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.moverowcallbacks.ItemMoveCallback;
import com.quadetec.datatrakdirect.moverowcallbacks.StartDragListener;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyConfigFragment extends Fragment implements IOnBackPressed, StartDragListener, OnHelpPressed {

    private static final String TAG = "StudyConfig";

    @BindView(R.id.rlContainer) CRelativeLayout rlContainer;
    @BindView(R.id.scrollParent) ScrollView scrollParent;
    @BindView(R.id.labelChangeReason) TextView labelChangeReason;
    @BindView(R.id.labelRecordAudit) TextView labelRecordAudit;
    @BindView(R.id.labelEvents) TextView labelEvents;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.labGeneral) TextView labGeneral;
    @BindView(R.id.labSPI) TextView labSPI;
    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.swInv) CustomSwitch swInv;
    @BindView(R.id.swRand) CustomSwitch swRand;
    @BindView(R.id.swSD) CustomSwitch swSD;
    @BindView(R.id.swSep) CustomSwitch swSep;
    @BindView(R.id.swFauto) CustomSwitch swFauto;
    @BindView(R.id.swOauto) CustomSwitch swOauto;
    @BindView(R.id.swUsite) CustomSwitch swUsite;
    @BindView(R.id.swDraft) CustomSwitch swDraft;
    @BindView(R.id.swIDE) CustomSwitch swIDE;
    @BindView(R.id.swSvow) CustomSwitch swSvow;
    @BindView(R.id.swEPRO) CustomSwitch swEPRO;
    @BindView(R.id.swVC) CustomSwitch swVC;
    @BindView(R.id.swUseTimeOut) CustomSwitch swUseTimeOut;
    @BindView(R.id.swTwoFactor) CustomSwitch swTwoFactor;
    @BindView(R.id.swFLV) CustomSwitch swFLV;
    @BindView(R.id.swNoidx) CustomSwitch swNoidx;
    @BindView(R.id.swOmitDate) CustomSwitch swOmitDate;
    @BindView(R.id.swLRV) CustomSwitch swLRV;
    @BindView(R.id.swGrouped) CustomSwitch swGrouped;
    @BindView(R.id.swAdj) CustomSwitch swAdj;
    @BindView(R.id.swTL) CustomSwitch swTL;
    @BindView(R.id.swBlindEmail) CustomSwitch swBlindEmail;
    @BindView(R.id.swEA) CustomSwitch swEA;
    @BindView(R.id.swDefInterval) CustomSwitch swDefInterval;
    @BindView(R.id.swAudit) CustomSwitch swAudit;
    @BindView(R.id.swRR) CustomSwitch swRR;
    @BindView(R.id.swUseCode) CustomSwitch swUseCode;
    @BindView(R.id.swCopyFirst) CustomSwitch swCopyFirst;
    @BindView(R.id.btnInfo) ImageButton btnInfo;
    @BindView(R.id.tfSseq) EditText tfSseq;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.tfReason) EditText tfReason;
    @BindView(R.id.txtNoSites) EditText txtNoSites;
    @BindView(R.id.txtNoSubjects) EditText txtNoSubjects;
    @BindView(R.id.lblAdd) TextView lblAdd;
    @BindView(R.id.swCohort) CustomSwitch swCohort;
    @BindView(R.id.swSseq) CustomSwitch swSseq;
    @BindView(R.id.swSwide) CustomSwitch swSwide;

    /**
     * Session settings passed in the arguments: base service URL, colours and rights lists; every
     * request builds its URL from wsURL.
     */
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * Version-control switch state as loaded; checkVersionAdminSites compares it with the current
     * switch to detect that version control was just turned on.
     */
    private boolean bOrigVC;
    /**
     * Loaded from the server and overwritten by the StudyStatusFragment callback, so a second
     * visit to the status screen gets the latest value.
     */
    private int study_status;
    /**
     * True when lblAdd appends a new reason code, false when it rewrites selectedCode; lblAdd's
     * text ("add" or "update") is kept in step with it.
     */
    private boolean bNew;
    private JSONArray status_history;
    /**
     * Stays null until a configuration has loaded; back() relies on that to skip saving a form
     * that never arrived.
     */
    private ArrayList<JSONObject> reason_list;
    private JSONObject selectedCode;
    private ItemTouchHelper touchHelper;
    /**
     * Held in a field so the delete request's callback removes the same object it asked the server
     * to delete, rather than an index that may have shifted.
     */
    private JSONObject deleteItem;
    /**
     * Replaced on every configureTable call, so callbacks always reach the adapter of the list
     * currently on screen.
     */
    private DMRecViewAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_config, container, false);
        ButterKnife.bind(this,view);

        Bundle bundle = getArguments();
        if (bundle != null){
            info = bundle.getParcelable("Info");
            // Created before loadForm because loadForm shows it right away, and later requests
            // reuse the same dialog.
            activityIndicator = Utilities.progressDialog(requireContext());
            setColors();
            loadForm();
        }

        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Does nothing but return false; saving on leave happens only through back(), bound to
        // rlBack.
        return false;
    }

    private void loadForm(){
        // Hides scrollParent again, so the form stays invisible until processConfig succeeds; on a
        // failed request or a server error it never appears.
        setColors();
        activityIndicator.show();
        String urlString =  info.wsURL.concat("/study/5");
        APIHelper apiHelper = new APIHelper(requireContext(),info);
        apiHelper.jsonObjectGetRequest(urlString, (response, success) -> {
            activityIndicator.dismiss();
            if (success) {
                // A JSONException stops filling partway, for example when status_history or
                // ch_reason_list is absent, leaving later controls and reason_list unset.
                try {processConfig(response);} catch (JSONException e) {Log.e(TAG, e.toString());}
            }
        });
    }

    private void processConfig(JSONObject response) throws JSONException {
        String err = General.getErrorFromObject(response);
        // On a server error the form stays hidden and reason_list stays null, so back() will leave
        // without saving.
        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_study_config), err);
            return;
        }
        scrollParent.setVisibility(View.VISIBLE);
        swInv.setChecked(General.getBooleanFromObject(response,"use_inventory"));
        swRand.setChecked(General.getBooleanFromObject(response,"userand"));
        swSD.setChecked(General.getBooleanFromObject(response,"usesitedoc"));
        swSep.setChecked(General.getBooleanFromObject(response,"usesev"));
        swFauto.setChecked(General.getBooleanFromObject(response,"forcesp"));
        swOauto.setChecked(General.getBooleanFromObject(response,"omitsp"));
        swUsite.setChecked(General.getBooleanFromObject(response,"use_site_id_no"));
        swDraft.setChecked(General.getBooleanFromObject(response,"save_draft"));
        swIDE.setChecked(General.getBooleanFromObject(response,"use_intdate_entry"));
        swSvow.setChecked(General.getBooleanFromObject(response,"no_vow"));
        swEPRO.setChecked(General.getBooleanFromObject(response,"epro"));
        swVC.setChecked(General.getBooleanFromObject(response,"prot_man"));
        swUseTimeOut.setChecked(General.getBooleanFromObject(response,"use_timeout"));
        swTwoFactor.setChecked(General.getBooleanFromObject(response,"use_two_factor"));
        // Captured right after prot_man is applied to swVC, so it reflects the stored setting and
        // not any later tap.
        bOrigVC = swVC.isChecked();
        swFLV.setChecked(General.getBooleanFromObject(response,"flsv"));
        swNoidx.setChecked(General.getBooleanFromObject(response,"ori"));
        swOmitDate.setChecked(General.getBooleanFromObject(response,"omitdate"));
        swLRV.setChecked(General.getBooleanFromObject(response,"lrv"));
        swCohort.setChecked(General.getBooleanFromObject(response,"use_cohort"));
        swSwide.setChecked(General.getBooleanFromObject(response,"studywide_seq"));
        swSseq.setChecked(General.getBooleanFromObject(response,"start_seq"));
        swAudit.setChecked(General.getBooleanFromObject(response,"audit"));
        swRR.setChecked(General.getBooleanFromObject(response,"audit_reason"));
        swUseCode.setChecked(General.getBooleanFromObject(response,"audit_use_code"));
        swCopyFirst.setChecked(General.getBooleanFromObject(response,"audit_copy_reason"));
        swGrouped.setChecked(General.getBooleanFromObject(response,"grouped_visits"));
        swAdj.setChecked(General.getBooleanFromObject(response,"use_adj"));
        swTL.setChecked(General.getBooleanFromObject(response,"disp_tl"));
        swBlindEmail.setChecked(General.getBooleanFromObject(response,"blind_email"));
        swEA.setChecked(General.getBooleanFromObject(response,"epro_access"));
        swDefInterval.setChecked(General.getBooleanFromObject(response,"def_interval"));
        tfSseq.setText(General.getStringFromObject(response,"def_startseq"));
        study_status = General.getIntFromObject(response,"study_status");
        boolean sub_exist = General.getBooleanFromObject(response,"sub_exist");
        status_history = response.getJSONArray("status_history");
        // Version control may only be changed while the study is in status 1 and has no subjects
        swVC.setClickable(study_status == 1 && !sub_exist);
        swVC.setDisabled(study_status != 1 || sub_exist);
        // Once subjects exist, the sequence fields and the use-code switch are locked; the
        // start-sequence field is also dimmed to half opacity.
        tfSseq.setAlpha(sub_exist ? 0.5f : 1f);
        swSwide.setDisabled(sub_exist);
        swSseq.setDisabled(sub_exist);
        swUseCode.setDisabled(sub_exist);
        // Grouped visits is always shown disabled, whatever the study state; its loaded value is
        // still sent back by saveForm.
        swGrouped.setDisabled(true);
        swUseCode.setClickable(!sub_exist);
        swSseq.setClickable(!sub_exist);
        swSwide.setClickable(!sub_exist);
        tfSseq.setEnabled(!sub_exist);
        JSONArray reasonList = response.getJSONArray("ch_reason_list");
        ArrayList<JSONObject> list = new ArrayList<>();

        // Each server row is copied into a new object holding only qc_desc, qc_id and qc_seq as
        // strings, the same shape setSequence later sends back.
        for (int i = 0; i < reasonList.length(); i++) {
            JSONObject val = reasonList.getJSONObject(i);
            JSONObject newJson = new JSONObject();
            newJson.put("qc_desc",General.getStringFromObject(val,"qc_desc"));
            newJson.put("qc_id",General.getStringFromObject(val,"qc_id"));
            newJson.put("qc_seq",General.getStringFromObject(val,"qc_seq"));
            list.add(newJson);
        }
        // Starts in add mode: the "new" label is hidden and the add button reads "add".
        lblNew.setVisibility(View.GONE);
        lblAdd.setText(getString(R.string.add));
        bNew = true;
        reason_list = list;
        configureTable();
        txtNoSites.setText(General.getStringFromObject(response,"proj_sites"));
        txtNoSubjects.setText(General.getStringFromObject(response,"proj_subs"));
        // Registered only after every switch holds its loaded value, so the exclusion acts on
        // later changes, not on the data just loaded.
        adjustControls();
    }

    /**
     * Makes forcesp and omitsp mutually exclusive: a change to either switch clears the other if
     * it is checked, whatever the new state passed in.
     */
    private void adjustControls(){
        swFauto.setCallBack(on -> {
            if (swOauto.isChecked()){swOauto.setChecked(false);}
        });

        swOauto.setCallBack(on -> {
            if (swFauto.isChecked()){swFauto.setChecked(false);}
        });
    }

    /**
     * Rebuilds the reason list from scratch: removes the old view, then creates a new
     * RecyclerView, adapter and touch helper over reason_list. It is called after loading, after
     * every add or update, and after a reorder is saved.
     */
    private void configureTable() {
        mAdapter = null;
        ll_table.removeAllViews();
        RecyclerView recyclerView = new RecyclerView(requireContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int inset = Utilities.dpToPx(3);
        params.setMargins(inset,inset,inset,inset);
        ll_table.addView(recyclerView,params);

        mAdapter = new DMRecViewAdapter(reason_list, this, new DMRecViewAdapter.Listener() {
            @Override
            public void bindViewHolder(CardViewHolder holder, int position, JSONObject item) {
                bindRow(holder, position, item);
            }

            @Override
            public void selectedRow(int index, JSONObject item) {
                didSelectRow(item);
            }

            @Override
            public void onMoved(ArrayList<JSONObject> list) {
                // A finished drag hands the reordered list straight to the server; no save on
                // leaving is needed for the new order.
                saveRowSequences(list);
            }
        });

        ItemMoveCallback callback = new ItemMoveCallback(mAdapter, true, true, recyclerView, requireContext()) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<ItemMoveCallback.UnderlayButton> underlayButtons) {
                // The swipe action asks for confirmation; "yes" deletes the code at that index,
                // and "no" refreshes the adapter so the swiped row is drawn back in place.
                underlayButtons.add(new ItemMoveCallback.UnderlayButton(i ->
                        Utilities.customAlert(requireContext(), getString(R.string.confirm_delete_reason), getString(R.string.delete_reason_alert),
                                getString(R.string.yes),
                                getString(R.string.no),
                                () -> deleteCode(i),
                                () -> mAdapter.notifyDataSetChanged())));
            }
        };
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder){
        // Called by the adapter, which received this fragment as its StartDragListener, to begin a
        // drag with the helper attached in configureTable.
        touchHelper.startDrag(viewHolder);
    }

    private void bindRow(CardViewHolder holder, int position, JSONObject item) {
        holder.lblTitle.setText(General.getStringFromObject(item,"qc_desc"));
        holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));
        int padding = Utilities.dpToPx(10);
        holder.lblTitle.setPadding(padding,padding,padding,padding);
        holder.row.setId(position);
    }

    /**
     * Switches the editor to update mode for the tapped code: its description fills the text
     * field, and lblNew appears so the user can return to add mode.
     */
    private void didSelectRow(JSONObject item) {
        selectedCode = item;
        tfReason.setText(General.getStringFromObject(item,"qc_desc"));
        bNew = false;
        lblAdd.setText(getString(R.string.update));
        lblNew.setVisibility(View.VISIBLE);
    }

    private void deleteCode(int i) {
        deleteItem = reason_list.get(i);
        String qc_id = General.getStringFromObject(deleteItem,"qc_id");

        // Codes not yet saved on the server are only removed locally
        if (qc_id.equals("-1")){
            reason_list.remove(deleteItem);
            tfReason.setText(null);
            mAdapter.notifyDataSetChanged();
            return;
        }

        // Saved codes are removed from reason_list only after the server confirms the delete; an
        // error message or a failed request leaves the row in the list.
        activityIndicator.show();
        String urlString = info.wsURL.concat("/query/6");
        try {
            JSONObject params = new JSONObject();
            params.put("qc_id",qc_id);
            APIHelper apiHelper = new APIHelper(requireContext(),info);
            apiHelper.jsonObjectPostRequest(urlString,params, (response, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    String err = General.getErrorFromObject(response);
                    if (!err.isEmpty()) {
                        Utilities.showWsError(requireContext(), getString(R.string.delete_query_code_failed), err);
                        return;
                    }
                    reason_list.remove(deleteItem);
                    mAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {Log.e(TAG, e.toString());}
    }

    /**
     * setSequence first renumbers qc_seq in the given list from 1, so the payload matches the new
     * order; codes still marked -1 are sent as well.
     */
    private void saveRowSequences(ArrayList<JSONObject> list){
        try {
            JSONObject params = new JSONObject();
            params.put("reason_list",setSequence(list));
            activityIndicator.show();
            String urlString =  info.wsURL.concat("/study/12");
            APIHelper apiHelper = new APIHelper(requireContext(),info);
            apiHelper.jsonObjectPostRequest(urlString, params,(response, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    processRowSequences(response);
                }
            });
        } catch (Exception e) {Log.e(TAG, e.toString());}
    }

    private void processRowSequences(JSONObject response){
        String err = General.getErrorFromObject(response);
        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_sequence_failed), err);
        }
        // The table is rebuilt even when the server reports an error, so the list shows the
        // renumbered local order either way.
        configureTable();
    }

    /**
     * Leaving a loaded screen always saves. The fragment is popped only after the server accepts
     * the save, so on an error or a failed request the user stays here. A form that never loaded
     * is left without saving.
     */
    @OnClick(R.id.rlBack)
    public void back() {
        if (reason_list == null) {getParentFragmentManager().popBackStack(); return;}
        try {saveForm();} catch (JSONException e) {Log.e(TAG, e.toString());}
    }

    @OnClick(R.id.rlStatus)
    void statusInfoTapped() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info",info);
        // The history is passed as a JSON string; the callback set below returns the updated
        // status and history to this fragment's fields.
        bundle.putString("status_history",status_history.toString());
        bundle.putInt("study_status",study_status);
        StudyStatusFragment frag = new StudyStatusFragment();
        frag.setArguments(bundle);
        frag.setCallBack((study_status, status_history) -> {
            this.study_status = study_status;
            this.status_history = status_history;
        });
        if (requireActivity() == null){return;}
        ((HomeActivity) requireActivity()).goToFragment(frag);
    }

    @OnClick(R.id.lblNew)
    public void newTapped() {
        // Returns to add mode; selectedCode keeps its old reference but is ignored while bNew is
        // true.
        bNew = true;
        tfReason.setText(null);
        lblNew.setVisibility(View.GONE);
        lblAdd.setText(getString(R.string.add));
    }

    @OnClick(R.id.lblAdd)
    void addTapped() {
        try {
            // Blank or whitespace-only descriptions are rejected before any change to the list.
            if (tfReason.getText().toString().trim().isEmpty()){
                Utilities.showAlert(requireContext(), getString(R.string.desc_required),getString(R.string.swipe_to_delete_desc));
                return;
            }

            if (bNew) {
                if (reason_list == null)reason_list = new ArrayList<>();
                JSONObject newJson = new JSONObject();
                newJson.put("qc_desc", tfReason.getText().toString());
                // qc_id -1 marks a code that exists only on the device; deleteCode removes such
                // codes without a request. Its sequence is one past the current count: with three
                // codes it gets "4".
                newJson.put("qc_id", -1);
                newJson.put("qc_seq",String.valueOf(reason_list.size() + 1));
                reason_list.add(newJson);
                // The new code reaches the server only through saveForm's reason_list or a reorder
                // save.
                configureTable();
                tfReason.setText(null);
            } else{
                // Rewrites the selected code's description in place; update mode and the text
                // stay, so another tap updates the same code again.
                if (selectedCode != null){
                    selectedCode.put("qc_desc", tfReason.getText().toString());
                }
                configureTable();
            }
        } catch (Exception e) {Log.e(TAG, e.toString());}
    }

    /**
     * Sends every setting under the same keys processConfig read, plus reason_list and the
     * projected site and subject counts. Changes are stored only when this request succeeds.
     */
    private void saveForm() throws JSONException {
        String urlString =  info.wsURL.concat("/study/6");

        JSONObject params = new JSONObject();
        params.put("use_inventory",swInv.isChecked());
        params.put("userand",swRand.isChecked());
        params.put("usesitedoc",swSD.isChecked());
        params.put("usesev",swSep.isChecked());
        params.put("forcesp",swFauto.isChecked());
        params.put("omitsp",swOauto.isChecked());
        params.put("use_site_id_no",swUsite.isChecked());
        params.put("save_draft",swDraft.isChecked());
        params.put("use_intdate_entry",swIDE.isChecked());
        params.put("no_vow",swSvow.isChecked());
        params.put("epro",swEPRO.isChecked());
        params.put("prot_man",swVC.isChecked());
        params.put("use_timeout",swUseTimeOut.isChecked());
        params.put("use_two_factor",swTwoFactor.isChecked());
        params.put("flsv",swFLV.isChecked());
        params.put("ori",swNoidx.isChecked());
        params.put("omitdate",swOmitDate.isChecked());
        params.put("lrv",swLRV.isChecked());
        params.put("use_cohort",swCohort.isChecked());
        params.put("studywide_seq",swSwide.isChecked());
        params.put("start_seq",swSseq.isChecked());
        params.put("audit",swAudit.isChecked());
        params.put("audit_reason",swRR.isChecked());
        params.put("audit_use_code",swUseCode.isChecked());
        params.put("audit_copy_reason",swCopyFirst.isChecked());
        params.put("grouped_visits",swGrouped.isChecked());
        params.put("use_adj",swAdj.isChecked());
        params.put("disp_tl",swTL.isChecked());
        params.put("blind_email",swBlindEmail.isChecked());
        params.put("epro_access",swEA.isChecked());
        params.put("def_interval",swDefInterval.isChecked());
        params.put("def_startseq",tfSseq.getText().toString());
        // Renumbers reason_list in place before sending, so qc_seq always follows the on-screen
        // order.
        params.put("reason_list",setSequence(reason_list));
        params.put("proj_sites",txtNoSites.getText().toString().trim());
        params.put("proj_subs",txtNoSubjects.getText().toString().trim());

        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(),info);
        apiHelper.jsonObjectPostRequest(urlString,params, (response, success) -> {
            activityIndicator.dismiss();
            if (success) {
                processSave(response);
            }
        });
    }

    private void processSave(JSONObject response) {
        String err = General.getErrorFromObject(response);
        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_config_failed), err);
            return;
        }
        // The version request starts before the pop, so its callback runs after this fragment has
        // left; that is why checkVersionAdminSites keeps its own Context.
        checkVersionAdminSites();
        getParentFragmentManager().popBackStack();
    }

    private void checkVersionAdminSites(){
        // Only when version control has just been switched on
        if (swVC.isChecked() && !bOrigVC){
            String urlString = info.wsURL.concat("/version/9");
            activityIndicator.show();
            // Taken before the request because requireContext throws once the fragment is
            // detached, which processSave's pop causes before the response arrives.
            Context context = requireContext();
            APIHelper apiHelper = new APIHelper(context,info);
            apiHelper.jsonObjectPostRequest(urlString,new JSONObject(), (response, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    String err = General.getErrorFromObject(response);
                    if (!err.isEmpty()) {
                        Utilities.showWsError(context, context.getString(R.string.apply_version_failed), err);
                    }
                }
            });
        }
    }

    /**
     * Writes qc_seq 1..n into each list object and returns copies holding only qc_desc, qc_id and
     * qc_seq as strings. Example: [A with seq "3", B with seq "1"] gives A "1" and B "2", and that
     * order is sent. An empty list gives an empty array.
     */
    private JSONArray setSequence(ArrayList<JSONObject> list) throws JSONException {
        JSONArray seq_list = new JSONArray();
        int seqNo = 1;

        for (int i = 0; i < list.size(); i++) {
            JSONObject val = list.get(i);
            val.put("qc_seq",String.valueOf(seqNo));

            JSONObject updItem = new JSONObject();
            updItem.put("qc_desc",General.getStringFromObject(val,"qc_desc"));
            updItem.put("qc_id",General.getStringFromObject(val,"qc_id"));
            updItem.put("qc_seq",General.getStringFromObject(val,"qc_seq"));
            seq_list.put(updItem);

            seqNo += 1;
        }
        return seq_list;
    }

    @Override
    public void helpPressed(boolean on) {
        rlContainer.enableHelpMode(info,on,10);
    }

    private void setColors(){
        // Shows "done" and the title, then keeps the form hidden until processConfig reveals it;
        // the status button appears only when Info grants the matching study right.
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));
        navTitle.setText(getString(R.string.define_study_behavior));
        scrollParent.setVisibility(View.GONE);
        if (info.rightGranted(18,10,info.study_rights_list)){
            btnInfo.setVisibility(View.VISIBLE);
            btnInfo.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.studystatus));
        }
        scrollParent.setBackgroundColor(info.bgColor);
        labSPI.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        labelEvents.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        labGeneral.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        labelChangeReason.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        labelRecordAudit.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        General.makeBuilderButton(lblAdd,info.segColor);
        General.makeBuilderButton(lblNew,info.segColor);
    }
}
