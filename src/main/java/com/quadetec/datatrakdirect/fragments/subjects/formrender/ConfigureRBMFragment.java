/*
 * Shows a bottom sheet for managing a form's RBM configurations. It reads its setup from the
 * fragment arguments, fetches the existing configurations from the web service, lists them in one
 * table with swipe-to-delete, and lists the form's fields in a second table. Tapping a
 * configuration row loads its values into the editor. Saving validates the inputs, posts them, and
 * on success reloads the whole screen. The methods share conf_list, currObject, or_id and
 * row_index, and views must be bound before configure runs, because configure and everything it
 * calls write to those views.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailViewHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built only from fragment arguments; when getArguments returns null, configure sets the titles
 * and loads nothing, so both tables stay empty.
 */
public class ConfigureRBMFragment extends BottomSheetDialogFragment  {

    @BindView(R.id.ddVisit) CustomDD ddVisit;
    @BindView(R.id.ddSite) CustomDD ddSite;
    /**
     * Position of the highlighted row in the existing-configuration table, or -1 when none is
     * selected; set by a row tap and reset by newTapped.
     */
    private int row_index = -1;
    /**
     * The conf_list entry currently being edited, or null while the editor is in new-configuration
     * mode.
     */
    private JSONObject currObject;
    /**
     * Field list parsed from the "rbmFLSV" argument; it supplies the rows of the second table, and
     * its fld_id and use_it values build fld_list on save.
     */
    private JSONArray rbmFLSV;
    private int transID;
    private RBMAdapter rbmAdapter;
    @BindView(R.id.scrollContent) NestedScrollView scrollContent;
    private Info info;
    @BindView(R.id.lblSite) TextView lblSite;
    @BindView(R.id.lblVisit) TextView lblVisit;
    @BindView(R.id.lblStartDate) TextView lblStartDate;
    @BindView(R.id.lblForm) TextView lblForm;
    @BindView(R.id.lblFormName) TextView lblFormName;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.lblDefineNew) TextView lblDefineNew;
    @BindView(R.id.lblExisting) TextView lblExisting;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.lblNewConfig) TextView lblNewConfig;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.tableRBM) RecyclerView tableRBM;
    @BindView(R.id.ll_tableRBM) LinearLayout ll_tableRBM;
    @BindView(R.id.newTableRBM) RecyclerView newTableRBM;
    @BindView(R.id.ll_newTableRBM) LinearLayout ll_newTableRBM;
    @BindView(R.id.dtStartDate) CustomDate dtStartDate;
    /**
     * Identifies the form in the load URL; conf_list is replaced on every successful load with the
     * server's "conf_list" array.
     */
    private int formID;
    private JSONArray conf_list;
    /**
     * Kept so that processDelete can find the removed entry by reference once the delete response
     * arrives.
     */
    private JSONObject deleteItem;
    private String conf_date;
    private AlertDialog activityIndicator;
    /**
     * Sent with every save; it is -1 in new mode and the selected entry's or_id in edit mode.
     */
    private int or_id;

    private static final String TAG = "ConfigureRBM";

    public ConfigureRBMFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_configure_rbm, container, false);

        // Binding must happen before configure, because configure writes to the bound labels,
        // dropdowns and tables.
        ButterKnife.bind(this,v);

        configure();

        return v;
    }

    private void configure() {

        navTitle.setText(getString(R.string.edit_RBM_config));

        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));

        Bundle bundle = getArguments();

        if (bundle != null) {

            // A JSONException from parsing "rbmFLSV" skips the rest of this block, so the progress
            // dialog is never created and loadForm never runs.
            try {
                info = bundle.getParcelable("Info");
                formID = bundle.getInt("formID");
                transID = bundle.getInt("transID");
                String formName = bundle.getString("formName");
                conf_date = bundle.getString("date");
                rbmFLSV = new JSONArray(bundle.getString("rbmFLSV"));

                lblFormName.setText(formName);

                // The indicator is created before loadForm because loadForm shows it right away.
                activityIndicator = Utilities.progressDialog(getContext());

                loadForm();


            }catch (JSONException ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle _savedInstanceState) {

        // The peek height is 88% of the screen height, so a 2000 px screen peeks at 1760 px; with
        // hideable false, dragging cannot hide the sheet, and it closes through the Done label.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(_savedInstanceState);

        DisplayMetrics displayMetrics = requireActivity().getResources().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        int bottomSheetHeight = (int) (heightPixels * 0.88);

        // Customize the BottomSheetDialog
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setHideable(false);
                behavior.setPeekHeight(bottomSheetHeight);
            }
        });

        // Return the configured BottomSheetDialog
        return dialog;
    }

    private void setColors() {

        // Backgrounds and button tints come from the Info passed in, while label colours come from
        // fixed resources.
        scrollContent.setBackgroundColor(info.bgColor);

        lblSite.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        lblVisit.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        lblStartDate.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        lblForm.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        lblFormName.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));

        lblDefineNew.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        lblExisting.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
        lblNewConfig.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));

        General.makeBuilderButton(lblSave,info.segColor);
        General.makeBuilderButton(lblNew,info.segColor);

    }

    private void loadForm() {

        setColors();

        // Builds the configuration list URL from the service base and the form id, e.g. formID 42
        // gives "<wsURL>/rbm/2/42".
        String url = String.format("%s/rbm/2/%s",info.wsURL,formID);

        activityIndicator.show();

        APIHelper apiHelper = new APIHelper(requireActivity(),info);

        apiHelper.jsonObjectGetRequest(url, (obj, isSuccess) -> {

            // The indicator is dismissed before the success check, so a failed request closes it
            // too; on failure nothing else happens.
            activityIndicator.dismiss();

            if (isSuccess) {

                try {
                    processConfs(obj);
                }catch (JSONException ex) {
                    Log.e(TAG, ex.toString());
                }

            }

        });
    }

    private void processConfs(JSONObject obj) throws JSONException {

        // The service can report an error inside a successful response; a non-empty message stops
        // here before conf_list or the dropdowns are touched.
        String errorMsg = General.getErrorFromObject(obj);

        if (!errorMsg.isEmpty()) {
            Utilities.showWsError(requireActivity(), getString(R.string.error_getting_rbm), errorMsg);
            return;
        }

        // Throws when "conf_list" is absent; loadForm catches and logs the exception, and the
        // screen keeps whatever it showed before.
        conf_list = obj.getJSONArray("conf_list");

        //set site choices
        JSONArray jsChoices = new JSONArray();

        // The blank first choice carries value -1, so selecting -1 shows nothing chosen, and
        // saveTapped treats -1 as a missing value.
        jsChoices.put(General.makeChoice("",-1,false));
        jsChoices.put(General.makeChoice(getString(R.string.just_this_participant),1,true));
        jsChoices.put(General.makeChoice(getString(R.string.all_site_participant),2,true));
        jsChoices.put(General.makeChoice(getString(R.string.all_participants),3,true));

        this.ddSite.setFieldValue(jsChoices,-1);

        //set visit choices
        JSONArray jsVChoices = new JSONArray();

        jsVChoices.put(General.makeChoice("",-1,false));
        jsVChoices.put(General.makeChoice(getString(R.string.just_this_visit),1,true));
        jsVChoices.put(General.makeChoice(getString(R.string.all_visits),2,true));

        ddVisit.setFieldValue(jsVChoices,-1);

        dtStartDate.init(getContext(), info.dateFmtX,info.timeFmtX,0);

        //set the date field
        dtStartDate.setText(conf_date);

        // Resets the editor to new-configuration mode before the tables are attached.
        this.goAheadNew();

        // A fresh adapter is made on every load, including the reload after a save, so the table
        // always reads the conf_list just fetched.
        rbmAdapter = new RBMAdapter();
        CommonFunctions.decorateTable(getContext(), 1, tableRBM, rbmAdapter);

        // Attaches a Delete underlay button to each row of the existing table; the swiped position
        // is passed on to deleteConfiguration only after the user confirms the alert.
        new SwipeHelper(getContext(),tableRBM) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                underlayButtons.add(new SwipeHelper.UnderlayButton(getString(R.string.delete), ContextCompat.getColor(getContext(), R.color.deleteColor), (pos) -> {

                    Utilities.customAlert(getContext(), getString(R.string.confirm_delete_config), getString(R.string.delete_config_alert), getString(R.string.ok), getString(R.string.cancel), () -> {
                        //okay
                        deleteConfiguration(pos);
                    }, null);
                }));

            }
        };

        // The field table gets no swipe actions and no click handling, so its rows are only
        // displayed.
        NewRBMAdapter newRBMAdapter = new NewRBMAdapter();
        CommonFunctions.decorateTable(getContext(), 1, newTableRBM, newRBMAdapter);

    }

    private void deleteConfiguration(int pos) {

        try {

            deleteItem = conf_list.getJSONObject(pos);

            // This local or_id shadows the field, so deleting an entry never changes the or_id the
            // editor will save with.
            int or_id = General.getIntFromObject(deleteItem, "or_id");

            JSONObject jReq = new JSONObject();
            jReq.put("or_id",or_id);

            // Posts {"or_id": n} to "<wsURL>/rbm/2"; the reply is handled by processDelete.
            String url = info.wsURL.concat("/rbm/2");

            activityIndicator.show();

            APIHelper apiHelper = new APIHelper(requireContext(),info);

            apiHelper.jsonObjectPostRequest(url, jReq, (obj, isSuccess) -> {
                activityIndicator.dismiss();

                if (isSuccess) {

                    try {
                        processDelete(obj);
                    }catch (JSONException ex) {
                        Log.e(TAG,ex.toString());
                    }

                }


            });


        }catch (JSONException ex) {
            Log.e(TAG, ex.toString());
        }
    }

    private void processDelete(JSONObject obj) throws JSONException {

        String errorMsg = General.getErrorFromObject(obj);

        if (!errorMsg.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.delete_configuration_failed), errorMsg);
            return;
        }

        //otherwise fix table by removing the deleted item
        for (int i=0;i<conf_list.length();i++) {
            JSONObject jsConf = conf_list.getJSONObject(i);

            if (jsConf == deleteItem) {
                conf_list.remove(i);
            }
        }

        // Positions after the removed entry shift down by one, so the whole table is refreshed.
        rbmAdapter.notifyDataSetChanged();

    }


    @OnClick(R.id.lblNew)
    public void newTapped() {

        // Clears the row highlight before the editor is switched back to new mode.
        row_index = -1;
        rbmAdapter.notifyDataSetChanged();

        //otherwise, clear input
        goAheadNew();

    }

    private void goAheadNew() {

        lblNew.setVisibility(View.GONE);

        this.currObject = null;
        // -1 marks the next save as a new configuration rather than an update of a listed one.
        this.or_id = -1;

        //otherwise, clear input
        lblDefineNew.setText(getString(R.string.define_new_config));
        lblSave.setText(getString(R.string.save_new_config));

        // -1 selects the blank choice added in processConfs.
        this.ddSite.setSelection(-1);
        this.ddVisit.setSelection(-1);

        this.dtStartDate.setText(null);
    }

    @OnClick(R.id.lblDone)
    public void back() {
        this.dismiss();
    }

    @OnClick(R.id.lblSave)
    public void saveTapped() {
        // Disabled to block repeated taps; it is enabled again when validation fails or when the
        // save request returns.
        lblSave.setEnabled(false);

        // Each problem is appended after a newline, so a missing visit and a missing site give
        // "\n<visit msg>\n<site msg>".
        String errors = "";

        int visValue = ddVisit.getCurrentValue();

        if (visValue == -1) {
            ddVisit.setError(true);
            errors = errors.concat("\n").concat(getString(R.string.visit_type_required));
        }else {
            ddVisit.setError(false);
        }

        int siteValue = ddSite.getCurrentValue();

        if (siteValue == -1) {
            ddSite.setError(true);
            errors = errors.concat("\n").concat(getString(R.string.site_type_required));
        }else {
            ddSite.setError(false);
        }

        String dateText = dtStartDate.getText();

        // A blank, non-null date text marks the date field as an error.
        if (dateText != null && dateText.trim().isEmpty()) {
            dtStartDate.setError(true);
            errors = errors.concat("\n").concat(getString(R.string.start_date_required));
        }else {
            dtStartDate.setError(false);
        }

        // Trimming ignores the leading newlines; the message puts the prompt, a platform line
        // break, and then the collected lines, each on its own line.
        if (!errors.trim().isEmpty()) {

            String message = String.format("%s:%n%s",getString(R.string.fix_error_prior_saving_config), errors);

            Utilities.showAlert(getContext(),getString(R.string.save_config_unsuccessful), message);

            lblSave.setEnabled(true);
            return;
        }

        try {
            // The body carries the date text, the visit and site choice values, or_id, which is -1
            // for new, and the transaction id from the arguments.
            JSONObject jReq = new JSONObject();
            jReq.put("conf_date",this.dtStartDate.getText());
            jReq.put("conf_visit",visValue);
            jReq.put("conf_site",siteValue);
            jReq.put("or_id",this.or_id);
            jReq.put("trans_id",transID);

            //set the field list, for all items checked in...
            JSONArray jFldList = new JSONArray();

            // Only fields whose use_it is true are sent, e.g.
            // [{fld_id:5,use_it:true},{fld_id:7,use_it:false}] gives fld_list [5].
            for (int i=0;i<rbmFLSV.length();i++) {
                JSONObject jlsField = rbmFLSV.getJSONObject(i);
                int fld_id = General.getIntFromObject(jlsField, "fld_id");

                boolean selected = General.getBooleanFromObject(jlsField, "use_it");

                if (selected) {
                    jFldList.put(fld_id);
                }

            }

            jReq.put("fld_list",jFldList);

            // Saves post to "<wsURL>/rbm/1", unlike deletes, which post to "/rbm/2".
            String url = info.wsURL.concat("/rbm/1");

            activityIndicator.show();

            APIHelper apiHelper = new APIHelper(requireContext(),info);

            apiHelper.jsonObjectPostRequest(url, jReq, (obj, isSuccess) -> {
                activityIndicator.dismiss();
                // Re-enabled whatever the outcome, so the user can retry after a failed request.
                lblSave.setEnabled(true);

                if (isSuccess) {

                    processSave(obj);
                }

            });


        }catch (Exception ex) {
            Log.e(TAG,ex.toString());
        }

    }

    /**
     * Shows the service error and keeps the editor contents when the response carries one;
     * otherwise the list is fetched again.
     */
    private void processSave(JSONObject obj) {

        String errorMsg = General.getErrorFromObject(obj);

        if (!errorMsg.isEmpty()) {
            Utilities.showWsError(requireActivity(), getString(R.string.save_config_failed), errorMsg);
            return;
        }

        //otherwise, restart the screen
        loadForm();

    }

    //this represents the rbm
    private class RBMAdapter extends RecyclerView.Adapter<DetailViewHolder> {

        @NonNull
        @Override
        public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_detail, parent, false);

            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {

            try {

                // Each row position maps directly to the same index in conf_list.
                JSONObject configObj = conf_list.getJSONObject(position);

                String dateValue = General.getStringFromObject(configObj,"conf_date");

                int confSites = General.getIntFromObject(configObj,"conf_site");
                int confVisit = General.getIntFromObject(configObj,"conf_visit");

                //set conf sites and visit
                String confSiteText = "";

                String confVisitTxt = "";

                // Codes other than the listed ones leave their text empty, so site 2 with visit 3
                // shows "<site text> - ".
                if (confVisit == 1) {
                    confVisitTxt = getString(R.string.this_visit_only);
                }else if (confVisit == 2) {
                    confVisitTxt = getString(R.string.all_visit_form);
                }


                if (confSites == 1) {
                    confSiteText = getString(R.string.this_participant_only);
                }else if (confSites == 2) {
                    confSiteText = getString(R.string.all_participant_for_site);
                }else if (confSites == 3) {
                    confSiteText = getString(R.string.all_participants_study);
                }

                String displayVisitSite = String.format("%s - %s",confSiteText, confVisitTxt);

                //set value
                holder.lblTitle.setText(dateValue);
                holder.lblTitle.setTextSize(15.0f);

                holder.lblDetail.setText(displayVisitSite);
                holder.lblDetail.setTextSize(13.0f);

                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));

                // The position is stored as the row's view id so the click listener can read it
                // back; every rebind overwrites it with the current position.
                holder.row.setId(position);

                holder.row.setOnClickListener(v -> {

                    int pos = v.getId();

                    row_index = pos;

                    // Refreshes all rows so the old highlight clears and the new row is painted.
                    notifyDataSetChanged();

                    try {
                        currObject = conf_list.getJSONObject(pos);

                        goAheadLoad();

                    }catch (JSONException ex) {
                        Log.e(TAG, ex.toString());
                    }

                });

                // 0 is a fully transparent ARGB colour, which clears a highlight left on a
                // recycled row.
                int color = 0; //transparent

                if (row_index == position) {
                    color = ContextCompat.getColor(requireContext(), R.color.header_color);
                }

                holder.row.setBackgroundColor(color);

            }catch (Exception ex) {
                Log.e(TAG,ex.toString());
            }

        }

        /**
         * Switches the editor to edit mode: the New button appears, the labels change, and or_id
         * is taken from the chosen entry, so the next save sends that id instead of -1.
         */
        private void goAheadLoad() {
            lblNew.setVisibility(View.VISIBLE);
            lblDefineNew.setText(getString(R.string.edit_existing_config));
            lblSave.setText(getString(R.string.save_existing_config));

            // The stored conf_visit and conf_site numbers go straight to setSelection; they are
            // the same numbers used as choice values in processConfs.
            if (currObject != null) {
                //update fields accordingly here
                int conf_site = General.getIntFromObject(currObject,"conf_site");
                int conf_visit = General.getIntFromObject(currObject,"conf_visit");

                String curDate = General.getStringFromObject(currObject,"conf_date");

                or_id = General.getIntFromObject(currObject, "or_id");

                ddVisit.setSelection(conf_visit);
                ddSite.setSelection(conf_site);
                dtStartDate.setText(curDate);
            }

        }

        @Override
        public int getItemCount() {
            // conf_list stays null until the first successful load, so the table shows no rows
            // until then.
            return conf_list != null ? conf_list.length() : 0;
        }
    }

    //this is the new Table
    private class NewRBMAdapter extends RecyclerView.Adapter<DetailViewHolder> {

        @NonNull
        @Override
        public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_detail, parent, false);

            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {

            try {

                // Rows follow rbmFLSV order, the same order used when fld_list is built on save.
                JSONObject fldObject = rbmFLSV.getJSONObject(position);

                String nameField = "fld_name";
                String rptField = "fld_report_label";

                String fldText = General.getStringFromObject(fldObject,"fld_id");
                String fldName = General.getStringFromObject(fldObject,nameField);
                String fldRptLbl = General.getStringFromObject(fldObject,rptField);

                // Falls back to the field name when the report label is missing or blank, e.g.
                // fld_id 12 with name "Weight" shows "12: Weight".
                if (fldRptLbl == null || fldRptLbl.trim().isEmpty()) {
                    fldRptLbl = fldName;
                }

                String displayName = String.format("%s: %s",fldText,fldRptLbl);

                holder.lblTitle.setText(displayName);
                holder.lblTitle.setTextSize(15.0f);
                // The padding values are raw pixels, not density-independent units.
                holder.lblTitle.setPadding(0,5,0,5); //top and bottom padding of 5

                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));



            }catch (Exception ex) {
                Log.e(TAG,ex.toString());
            }

        }

        @Override
        public int getItemCount() {
            // Null-safe because rbmFLSV is set only when the arguments parse successfully.
            return ConfigureRBMFragment.this.rbmFLSV != null ? ConfigureRBMFragment.this.rbmFLSV.length() : 0;
        }
    }

}
