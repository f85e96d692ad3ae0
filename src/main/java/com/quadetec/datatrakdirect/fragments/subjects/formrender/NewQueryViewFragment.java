/*
 * Bottom sheet that lists, raises, answers, closes and deletes queries on either one form field
 * (queryType 3, optionally in a table row) or a whole form (queryType 2). getValues reads the
 * target from the arguments. loadForm then chains four web-service GETs (rights, codes, roles,
 * query list), and each successful callback starts the next one until processQuery fills the form
 * in new-query mode. Tapping a listed query reuses the same widgets in dialog mode through
 * goAhead, and the shared bNew flag decides whether saveTapped creates a query or posts a dialog
 * entry. Saves and deletes refetch the data. goBack writes the resulting queries into the parent
 * FormRenderFragment before dismissing, and the bChanged flag asks for confirmation before unsaved
 * edits are dropped.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.cviews.DLabel;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailLabelViewHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewQueryViewFragment extends BottomSheetDialogFragment {
    /**
     * ButterKnife binds these in onCreateView, so they are null until then; every method below
     * that touches a view relies on the view having been created first.
     */
    @BindView(R.id.rl_progress) RelativeLayout progressBar;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.ddQueryType) CustomDD ddQueryType;
    @BindView(R.id.ddQueryReason) CustomDD ddQueryReason;
    @BindView(R.id.lblNewQuery) TextView lblNewQuery;
    @BindView(R.id.tvDesc) EditText tvDesc;
    @BindView(R.id.layoutRoles) LinearLayout layoutRoles;
    @BindView(R.id.lblAddNewQuery) TextView lblAddNewQuery;
    @BindView(R.id.tableQueries) RecyclerView tableQueries;
    @BindView(R.id.tableDialog) RecyclerView tableDialog;
    @BindView(R.id.lblTable1) DLabel lblTable;
    @BindView(R.id.lblRow1) DLabel lblRow;
    @BindView(R.id.lblForm1) DLabel lblForm;
    @BindView(R.id.ll_tableDialog) LinearLayout ll_tableDialog;
    @BindView(R.id.scrollParent) NestedScrollView scrollParent;
    @BindView(R.id.lblQueryDesc) TextView lblQueryDesc;
    @BindView(R.id.lblQueryDialog) TextView lblQueryDialog;
    @BindView(R.id.lblExistingQueries) TextView lblExistingQueries;
    @BindView(R.id.lblSaveQuery) TextView lblSaveQuery;
    @BindView(R.id.ll_content) LinearLayout ll_content;
    @BindView(R.id.lblValue1) DLabel lblValue;
    @BindView(R.id.ll_tableQueries) LinearLayout ll_tableQueries;
    @BindView(R.id.lblReason) TextView lblReason;
    @BindView(R.id.swClose) CustomSwitch swClose;


    /**
     * fieldName and fld_id come from the arguments, but loadForm replaces them with fld's values
     * whenever a target fragment is present.
     */
    private String fieldName, formName;
    /**
     * queryType picks the mode: 3 is a field query and 2 is a form query, as the branches
     * throughout the class show. tableRowPK and tableRow describe the table row and are sent only
     * with field queries.
     */
    private int transID, fld_id, tableRowPK, tableRow, queryType, formID;
    /**
     * fld_query_list backs QueryAdapter, the swipe-to-delete lookup and goBack. query_dialog_list
     * backs DialogAdapter and is the same array object as quDict's "qu_diary", so appending to one
     * updates the other.
     */
    private JSONArray query_dialog_list, role_list, fld_query_list, qucodes, deploymentRoles, closecodes, allQueryList;
    private QueryAdapter queryAdapter;
    private String tableName, errList;
    /**
     * -1 means the field is not in a table; processQuery hides the table and row labels in that
     * case.
     */
    private int tableID = -1;
    /**
     * The query the user last tapped in the list; it is a reference into fld_query_list, so
     * changes written to it show up in the list adapter.
     */
    private JSONObject quDict;
    /**
     * bCreate, bClose and bDelete come from the rights request and are forced false when bReadOnly
     * is set. bNew is true in new-query mode and false in dialog mode. bChanged is the
     * unsaved-edits flag.
     */
    private boolean bChanged, bNew, bCreate, bClose, bDelete, bQMAccess;
    public boolean bReadOnly;
    private JSONObject fldValueDict;
    public Field fld;
    private FormRenderFragment fr;
    private Info info;


    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds the views before anything is hidden; the content stays
        // hidden until processQuery has received all four responses.
        View rootView = inflater.inflate(R.layout.fragment_new_query_view, container, false);
        ButterKnife.bind(this, rootView);

        progressBar.setVisibility(View.GONE);
        navTitle.setText(getString(R.string.query_manager));
        ll_content.setVisibility(View.GONE);
        // Arguments are read here, before onViewCreated runs loadForm, so the URLs built later
        // already hold the target IDs.
        getValues();

        return rootView;
    }

    private void getValues() {
        Bundle extras = getArguments();
        // Without arguments every field keeps its default: tableID stays -1, queryType stays 0,
        // and fldValueDict and allQueryList stay null.
        if (extras == null) return;
        try {
            // info is replaced by the "Info" argument here, so any value passed earlier through
            // setInfo is overwritten once arguments exist.
            info = extras.getParcelable("Info");
            // Each key falls back to the field's current value when it is absent, so a missing
            // "tableID" leaves the -1 default and the table labels hidden.
            formName = extras.containsKey("formName") ? extras.getString("formName") : formName;
            formID = extras.containsKey("formID") ? extras.getInt("formID") : formID;
            transID = extras.containsKey("transID") ? extras.getInt("transID") : transID;
            fld_id = extras.containsKey("fld_id") ? extras.getInt("fld_id") : fld_id;
            fieldName = extras.containsKey("fld_name") ? extras.getString("fld_name") : fieldName;
            tableRowPK = extras.containsKey("tableRowPK") ? extras.getInt("tableRowPK") : tableRowPK;
            tableName = extras.containsKey("tableName") ? extras.getString("tableName") : tableName;
            tableID = extras.containsKey("tableID") ? extras.getInt("tableID") : tableID;
            tableRow = extras.containsKey("tableRow") ? extras.getInt("tableRow") : tableRow;
            queryType = extras.containsKey("queryType") ? extras.getInt("queryType") : queryType;
            bReadOnly = extras.containsKey("bReadOnly") ? extras.getBoolean("bReadOnly") : bReadOnly;
            // Both JSON arguments arrive as strings and are parsed here. A missing key gives an
            // empty container, but a parse failure jumps to the catch and leaves every later
            // assignment undone.
            fldValueDict = extras.containsKey("fldValueDict") ?
                    new JSONObject(extras.getString("fldValueDict")) : new JSONObject();
            allQueryList = extras.containsKey("allQueryList") ?
                    new JSONArray(extras.getString("allQueryList")) : new JSONArray();
        } catch (Exception e) {
            Log.e("NewQuery", e.toString());
        }

    }
    public void setField(Field field)
    {
        this.fld = field;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Peek height is 88% of the screen height; on a 2000-pixel-tall display that is (int)
        // 1760.0 = 1760 pixels.
        final int bottomSheetHeight = (int) (requireActivity().getResources().getDisplayMetrics().heightPixels * 0.88);
        // The sheet's container only exists once the dialog is shown, so the behavior is
        // configured in the show listener instead of right here.
        dialog.setOnShowListener(dialog1 -> {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setHideable(false);//prevents the bottom sheet from completely hiding off the screen
                behavior.setPeekHeight(bottomSheetHeight); //initial height of the bottom sheet
            }

        });

        return dialog;
    }

    private void addListener() {
        // The watcher is the only thing that marks description edits as unsaved; dropdowns and
        // role switches raise the flag through their own listeners.
        tvDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag follows whether the box is empty, so clearing the text resets bChanged
                // to false even if a dropdown or switch had raised it earlier.
                setChanged(!tvDesc.getText().toString().isEmpty());
            }
        });
    }

    /**
     * Runs at the start of every loadForm, so colors are reapplied and the table and row labels
     * are hidden again until processQuery decides whether to show them.
     */
    private  void   setColors(){

        // The text watcher on tvDesc is registered once, in onViewCreated.
        scrollParent.setBackgroundColor(info.bgColor);
        lblReason.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblQueryDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblQueryDialog.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblNewQuery.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblExistingQueries.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblTable.setVisibility(View.GONE);
        lblRow.setVisibility(View.GONE);
        // Both buttons are styled with the study's segment color; addNewQuery restyles the save
        // button again after changing its text.
        General.makeBuilderButton(lblAddNewQuery, info.segColor);
        General.makeBuilderButton(lblSaveQuery, info.segColor);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
       // The listener is attached before loadForm, so the tvDesc.setText("") inside addNewQuery
       // already passes through the watcher.
       addListener();
       loadForm();
    }

    private void loadForm() {
        setColors();
        // The target fragment is the FormRenderFragment that opened this sheet. Only when it is
        // present are fieldName and fld_id taken from fld, and a null fld then gives fld_id -1.
        fr = (FormRenderFragment) getTargetFragment();
        if (fr != null) {
            fieldName = fld == null ? null : fld.fldName;
            fld_id = fld == null ? -1 : fld.fldID;
        }

        // First of the four chained requests. The progress bar stays visible until the last
        // request answers or any step fails.
        String url = this.info.wsURL.concat("/query/3/-1");
        progressBar.setVisibility(View.VISIBLE);
        new APIHelper(requireActivity(), info).jsonObjectGetRequest(url, (response, result) -> {
            // Each callback returns early once the fragment is detached, so a late response never
            // touches views or requireActivity() after dismissal.
            if (!isAdded()) return;
            if (result) {
                try {
                    processQueryRights(response);
                } catch (JSONException e) {
                    Log.e("NewQueryView", e.toString());
                    progressBar.setVisibility(View.GONE);
                }
            } else progressBar.setVisibility(View.GONE);
        });
    }

    private void processQueryRights(JSONObject response) throws JSONException {
        if(response.has("error")){
            Utilities.showWsError(requireActivity(), "Error Getting Query Rights", response.getString("error"));
            progressBar.setVisibility(View.GONE);
            return;
        }
        // These are the create, close and delete permissions for queries. bQMAccess is taken from
        // the study rights list and is used later to decide whether dialog replies may be posted.
        bCreate = General.getBooleanFromObject(response, "create_query");
        bClose = General.getBooleanFromObject(response, "close_query");
        bDelete = General.getBooleanFromObject(response, "delete_query");
        bQMAccess = info.rightGranted(16, 1, info.study_rights_list);

        // Read-only mode overrides whatever the server granted, so every later create, close and
        // delete check fails.
        if (bReadOnly) {
            bCreate = false;
            bClose = false;
            bDelete = false;
        }

        // Second request in the chain; it returns the query codes, close codes and default
        // deployment roles.
        String url = info.wsURL.concat("/query/8");
        new APIHelper(requireActivity(), info).jsonObjectGetRequest(url, (response1, result) -> {
            if (!isAdded()) return;
            if (result) {
                try {
                    processQueryCodes(response1);
                } catch (JSONException e) {
                    Log.e("NewQueryView", e.toString());
                    progressBar.setVisibility(View.GONE);
                }
            } else progressBar.setVisibility(View.GONE);
        });
    }

    private void processQueryCodes(JSONObject response) throws JSONException {
        if(response.has("error")){
            Utilities.showWsError(requireActivity(), "Error Getting Query Codes", response.getString("error"));
            progressBar.setVisibility(View.GONE);
            return;
        }
        // qucodes fills ddQueryType and closecodes fills ddQueryReason. deploymentRoles decides
        // which role switches start checked in buildRoleView.
        qucodes = response.getJSONArray("field_code_list");
        deploymentRoles = response.getJSONArray("deployment_roles");
        closecodes = response.getJSONArray("closequery_code_list");
        // Third request in the chain; it returns the roles that become the switch rows in
        // layoutRoles.
        String url = info.wsURL.concat("/role/1");
        new APIHelper(requireActivity(), info).jsonObjectGetRequest(url, (response1, result) -> {
            if (!isAdded()) return;
            if (result) {
                try {
                    processRoles(response1);
                } catch (JSONException e) {
                    Log.e("NewQueryView", e.toString());
                    progressBar.setVisibility(View.GONE);
                }
            } else progressBar.setVisibility(View.GONE);
        });
    }

    private void processRoles(JSONObject response) throws JSONException {
        if(response.has("error")){
            Utilities.showWsError(requireActivity(), "Error Getting Review Levels", response.getString("error"));
            progressBar.setVisibility(View.GONE);
            return;
        }
        role_list = response.getJSONArray("role_list");
        String url;
        // Field mode asks for the queries of one field and row, for example
        // ".../query/1/7/10/-1/0" for transID 7, fld_id 10, no table and tableRowPK 0. Every other
        // mode asks for the form queries of the transaction.
        if (queryType == 3) {
            url = String.format("%s/query/1/%s/%s/%s/%s", info.wsURL, transID, fld_id, tableID, tableRowPK);
        } else {
            url = String.format("%s/query/6/%s", info.wsURL, transID);
        }

        new APIHelper(requireActivity(), info).jsonObjectGetRequest(url, (response1, result) -> {
            // The spinner is hidden before the attachment check, so it goes away on success,
            // failure and detachment alike.
            progressBar.setVisibility(View.GONE);
            if (!isAdded()) return;
            if (result) {
                try {
                    processQuery(response1);
                } catch (JSONException e) {
                    Log.e("NewQueryView", e.toString());
                }
            }
        });
    }

    private void processQuery(JSONObject response) throws JSONException {
        // The error key is read as a string and trimmed, so a present but blank "error" counts as
        // success here. Earlier steps instead stop on any "error" key.
        String err = General.getStringFromObject(response, "error").trim();
        if (!err.isEmpty()) {
            Utilities.showWsError(requireActivity(), "Error Getting Query List", err);
            progressBar.setVisibility(View.GONE);
            return;
        }

        ll_content.setVisibility(View.VISIBLE);
        // Starts empty, so a queryType other than 2 or 3 shows an empty list rather than a null
        // one.
        fld_query_list = new JSONArray();
        if (queryType == 3) {
            fld_query_list = response.getJSONArray("query_list");
            // In field mode lblForm shows the field name, which addNewQuery writes. In form mode
            // it shows the form name and the value row is hidden.
            lblForm.setTitle(getString(R.string.field));
        } else if (queryType == 2) {
            fld_query_list = response.getJSONArray("form_query_list");
            lblForm.setTitle(getString(R.string.form));
            lblForm.setText(formName);
            lblValue.setVisibility(View.GONE);
        }
        JSONArray fieldCodes = General.makeFieldChoices(qucodes, "qc_desc", "qc_id");
        // Both dropdowns start at -1, which saveTapped and saveQueryDialog treat as nothing
        // chosen. Any later selection marks the form as changed.
        ddQueryType.setFieldValue(fieldCodes, -1);
        ddQueryType.setEventListener((view, id, value) -> setChanged(true));

        JSONArray closeFieldCodes = General.makeFieldChoices(closecodes, "qc_desc", "qc_id");
        ddQueryReason.setFieldValue(closeFieldCodes, -1);
        ddQueryReason.setEventListener((view, id, value) -> setChanged(true));
        // The table and row labels appear only for table fields, i.e. when the "tableID" argument
        // was given and was not -1.
        lblTable.setVisibility(tableID != -1 ? View.VISIBLE : View.GONE);
        lblRow.setVisibility(tableID != -1 ? View.VISIBLE : View.GONE);
        lblTable.setText(tableName);
        lblRow.setText(String.valueOf(tableRow));

        // Rebuilt on every load, so each role JSON object receives a fresh switch reference before
        // saveTapped reads it.
        buildRoleView();

        // When this right is granted, the role switches are turned off and dimmed to half opacity,
        // so the default deployment roles from the server cannot be changed.
        boolean disable = info.rightGranted(16, 70, info.study_rights_list);
        layoutRoles.setEnabled(!disable);
        Common.enableControls(!disable, layoutRoles);
        layoutRoles.setAlpha(disable ? 0.5f : 1.0f);

        // Puts the widgets into new-query mode before the list adapter is created. On a reload it
        // notifies the previous adapter, which is then replaced here.
        addNewQuery();
        queryAdapter = new QueryAdapter();
        CommonFunctions.decorateTable(requireActivity(), 1, tableQueries, queryAdapter);

        scrollParent.setVisibility(View.VISIBLE);
        // Clears any dirty flag raised while the widgets were being filled, so the freshly loaded
        // form counts as unsaved-free.
        setChanged(false);

        // Swipe-to-delete is offered only with the delete right. The underlay button's position
        // indexes fld_query_list, which matches QueryAdapter's row order, and deleteQuery asks for
        // confirmation before anything is sent.
        if (bDelete) {
            SwipeHelper swipeHelper = new SwipeHelper(requireActivity(), tableQueries) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> buffer) {
                    buffer.add(new SwipeHelper.UnderlayButton(NewQueryViewFragment.this.getString(R.string.delete),
                            ContextCompat.getColor(NewQueryViewFragment.this.getContext(), R.color.deleteColor),
                            pos -> {
                                try {
                                    JSONObject obj = fld_query_list.getJSONObject(pos);
                                    deleteQuery(obj);
                                } catch (Exception e) {
                                    Log.e("NewQueryView", e.toString());
                                }
                            }));
                }
            };
        }
    }

    /**
     * Builds one row per role in role_list, each holding a switch and a label; the switch is the
     * only place the user's role choice is kept.
     */
    private void buildRoleView() throws JSONException {
        layoutRoles.removeAllViews();

        for (int x = 0; x < role_list.length(); x++) {
            JSONObject obj = role_list.getJSONObject(x);
            int role_id = General.getIntFromObject(obj, "role_id");
            String role_desc = General.getStringFromObject(obj, "role_desc");

            // Create LinearLayout
            LinearLayout ll = new LinearLayout(requireActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(requireActivity(), R.style.customSwitch);
            CustomSwitch switch_Assess = new CustomSwitch(contextThemeWrapper);
            switch_Assess.setLayoutParams(params);
            // A role starts checked when its ID appears in deploymentRoles; with deploymentRoles
            // [2, 5], role 5 starts on and role 3 starts off.
            switch_Assess.setChecked(defaultRole(role_id));
            // The view ID is set to the role ID, but saveTapped reads role_id from the JSON object
            // and not from this ID.
            switch_Assess.setId(role_id);
            // The switch object is stored inside the role's JSON entry so saveTapped can walk
            // role_list and read each switch's state without searching the layout.
            obj.put("switch", switch_Assess);
            addSwitchChangeListener(switch_Assess);

            // Add Switch to LinearLayout
            ll.addView(switch_Assess);
            TextView lblRole = new TextView(requireActivity());
            lblRole.setText(role_desc);
            lblRole.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            ll.addView(lblRole);
            ll.setPadding(7,7,7,7);
            layoutRoles.addView(ll);
        }
    }

    /**
     * Switches the shared widgets into new-query mode: description, query type and role switches
     * are shown, and the close switch, reason dropdown and dialog table are hidden.
     */
    private void addNewQuery() {
        // Clearing the text fires the watcher, which resets bChanged to false.
        tvDesc.setText("");
        ddQueryType.setVisibility(View.VISIBLE);
        // The displayed value is the decoded field value from the "fldValueDict" argument;
        // saveTapped later sends this displayed text as qu_fld_value.
        lblValue.setText(General.getStringFromObject(fldValueDict, "fld_value_decode"));
        lblQueryDialog.setText(getString(R.string.query_deployment_roles));
        lblQueryDesc.setText(getString(R.string.query_description));
        lblReason.setText(getString(R.string.query_type));
        if(queryType == 3){
            lblForm.setText(fieldName);
        }
        lblAddNewQuery.setVisibility(View.GONE);
        lblSaveQuery.setText(getString(R.string.add_new_query));
        General.makeBuilderButton(lblSaveQuery, info.segColor);
        lblNewQuery.setText(getString(R.string.add_new_query));
        swClose.setVisibility(View.GONE);
        ll_tableDialog.setVisibility(View.GONE);
        ddQueryType.setVisibility(View.VISIBLE);
        ddQueryReason.setVisibility(View.GONE);
        layoutRoles.setVisibility(View.VISIBLE);
        if (queryAdapter != null) queryAdapter.notifyDataSetChanged();
        // With bNew set, the next save creates a query through saveTapped rather than posting a
        // dialog entry.
        bNew = true;
        // The new-query widgets are shown only with the create right and outside read-only mode;
        // otherwise only the existing-query list remains.
        hideorshowNewQuery(!bCreate || bReadOnly ? View.GONE : View.VISIBLE);
    }

    private void hideorshowNewQuery(int visibility) {
        // Read-only mode wins over any requested visibility, so goAhead's VISIBLE call also leaves
        // these widgets hidden.
        if (bReadOnly) {
            visibility = View.GONE;
        }
        lblNewQuery.setVisibility(visibility);
        lblQueryDesc.setVisibility(visibility);
        tvDesc.setVisibility(visibility);
        ddQueryType.setVisibility(visibility);
        layoutRoles.setVisibility(visibility);
        lblSaveQuery.setVisibility(visibility);
        lblQueryDialog.setVisibility(visibility);
        lblReason.setVisibility(visibility);
    }

    private void deleteQuery(JSONObject quDict) {
        // The delete runs only after the user confirms; cancel passes null, so nothing happens
        // then.
        Utilities.customAlert(
                requireActivity(),
                "Confirm Delete Query",
                "Are you sure you want to delete this Query? Deleting, will remove this query from the system, including the entire query dialog.",
                getString(R.string.yes),
                getString(R.string.no),
                () -> {
                    int qu_id = General.getIntFromObject(quDict, "qu_id");
                    JSONObject newRec = new JSONObject();

                    try {
                        // The server needs only the query ID; a missing "qu_id" is sent as
                        // whatever General.getIntFromObject returns for it.
                        newRec.put("qu_id", qu_id);
                        String url = this.info.wsURL.concat("/query/7");
                        progressBar.setVisibility(View.VISIBLE);
                        new APIHelper(requireActivity(), info).jsonObjectPostRequest(url, newRec,
                                (response1, result) -> {
                                    if (!isAdded()) return;
                                    if (result) {
                                        try {
                                            processDeleteQuery(response1);
                                        } catch (JSONException e) {
                                            Log.e("NewQueryView", e.toString());
                                        }
                                    } else progressBar.setVisibility(View.GONE);

                                });
                    } catch (Exception e) {
                        Log.e("NewQueryView", e.toString());
                    }

                },
                null
        );
    }

    /**
     * On success the list for the current target is fetched again, with the same URL choice as
     * processRoles, and the form goes back to new-query mode.
     */
    private void processDeleteQuery(JSONObject response) throws JSONException {
        if(response.has("error")){
            Utilities.showWsError(requireContext(), "Delete Query Failed", response.getString("error"));
            progressBar.setVisibility(View.GONE);
            return;
        }
        String url;
        if (queryType == 3) {
            url = String.format("%s/query/1/%s/%s/%s/%s", info.wsURL, transID, fld_id, tableID, tableRowPK);

            new APIHelper(requireActivity(), info).jsonObjectGetRequest(url, (response1, result) -> {
                progressBar.setVisibility(View.GONE);
                if (!isAdded()) return;
                if (result) {
                    try {
                        // The spinner is already hidden by this callback, so this path shows no
                        // loading state while the list is rebuilt.
                        processGetNewFieldQueryDelete(response1);
                    } catch (JSONException e) {
                        Log.e("NewQueryView", e.toString());
                    }
                }
            });
        } else {
            url = String.format("%s/query/6/%s", info.wsURL, transID);
            new APIHelper(requireActivity(), info).jsonObjectGetRequest(url, (response1, result) -> {
                progressBar.setVisibility(View.GONE);
                if (!isAdded()) return;
                if (result) {
                    try {
                        processGetNewFormQueryDelete(response1);
                    } catch (JSONException e) {
                        Log.e("NewQueryView", e.toString());
                    }
                }
            });
        }
    }

    private void processGetNewFieldQueryDelete(JSONObject response) throws JSONException{
        String err = General.getStringFromObject(response, "error").trim();
        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), "Error Getting Field Query", err);
            progressBar.setVisibility(View.GONE);
            return;
        }
        fld_query_list = response.getJSONArray("query_list");
        // A new adapter is attached directly here, while the form path below goes through
        // CommonFunctions.decorateTable; both read fld_query_list when they bind rows.
        queryAdapter = new QueryAdapter();
        tableQueries.setAdapter(queryAdapter);
        addNewQuery();
    }

    private void processGetNewFormQueryDelete(JSONObject response) throws JSONException{
        String err = General.getStringFromObject(response, "error").trim();
        if (!err.isEmpty()) {
            Utilities.showWsError(requireActivity(), "Error Getting Form Query", err);
            progressBar.setVisibility(View.GONE);
            return;
        }
        fld_query_list = response.getJSONArray("form_query_list");
        queryAdapter = new QueryAdapter();
        CommonFunctions.decorateTable(requireActivity(), 1, tableQueries, queryAdapter);
        addNewQuery();
    }

    /**
     * The single dirty flag. The description watcher, dropdown listeners and role switches set it;
     * a fresh load and a successful save clear it. Adding, leaving and opening a listed query each
     * ask for confirmation while it is set.
     */
    private void setChanged(boolean change) {
        bChanged = change;
    }

    @OnClick(R.id.lblAddNewQuery)
    void addNewQueryTapped() {
        // The "new" operation reaches showAlert's default branch, which calls addNewQuery once the
        // user confirms.
        if (bChanged)
            showAlert("Do you really want to Add a New Query before saving your changes?", "new");
        else
            addNewQuery();
    }

    private void addSwitchChangeListener(CustomSwitch switchCtl) {
        // Any toggle counts as a change, even toggling a switch back to its original state.
        switchCtl.setCallBack((isChecked) -> setChanged(true));
    }

    @OnClick(R.id.lblSaveQuery)
    public void saveTapped() {
        // The button is disabled to block double submissions. It is enabled again on a validation
        // failure or when the server answers, but stays disabled if building the request throws.
        lblSaveQuery.setEnabled(false);
        if (!bNew) {
            saveQueryDialog();
        } else {
            // errList collects one "\n"-prefixed line per problem, so the user sees every error at
            // once; an empty description plus no roles yields two lines.
            errList = "";
            if (tvDesc.getText().toString().trim().isEmpty()) {
                addToErrorList(tvDesc, "Please add a Query Description.");
            } else clearError(tvDesc);
            // -1 is the initial dropdown value set in processQuery, so it means no query type was
            // chosen.
            if (ddQueryType.getCurrentValue() == -1) {
                ddQueryType.setError(true);
                errList = errList.concat("\n").concat("Please select a Query Type.");
            } else ddQueryType.setError(false);
            try {

                JSONArray roles = new JSONArray();
                // Each role's switch was stored in its JSON entry by buildRoleView; the checked
                // ones contribute their role_id to qu_roles.
                for (int x = 0; x < role_list.length(); x++) {
                    JSONObject object = role_list.getJSONObject(x);
                    CustomSwitch switchAssess = (CustomSwitch) object.get("switch");
                    if (switchAssess.isChecked()) {
                        roles.put(General.getIntFromObject(object, "role_id"));
                    }
                }
                // At least one role must be checked; if none is, the role header gets the error
                // box, and otherwise its background is cleared.
                if (roles.length() == 0) {
                    addToErrorList(lblQueryDialog, "A query must be deployed to at least one role.");
                } else lblQueryDialog.setBackground(null);

                // Any collected error stops the save before a request is made or the spinner
                // appears.
                if (!errList.trim().isEmpty()) {
                    lblSaveQuery.setEnabled(true);
                    Utilities.showAlert(
                            requireActivity(),
                            getString(R.string.save_unsuccessful),
                            "The following errors must be fixed prior to adding this query:\n" + errList
                    );
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                lblQueryDialog.setBackgroundColor(Color.TRANSPARENT);

                JSONObject newQueryRec = new JSONObject();
                newQueryRec.put("qu_roles", roles);
                newQueryRec.put("qu_desc", tvDesc.getText().toString());
                newQueryRec.put("qu_trans_id", transID);
                newQueryRec.put("qc_id", ddQueryType.getCurrentValue());
                newQueryRec.put("qu_type", queryType);
                // Form queries carry only the form ID. Every other mode sends the field, value,
                // table and row details, and with no table tableID is sent as -1.
                if (queryType == 2) {
                    newQueryRec.put("qu_form_id", formID);
                } else {
                    newQueryRec.put("qu_fld_id", fld_id);
                    newQueryRec.put("qu_fld_value", lblValue.getText());
                    newQueryRec.put("qu_table_id", tableID);
                    newQueryRec.put("qu_table_row_pk", tableRowPK);
                    newQueryRec.put("qu_table_row", tableRow);
                    newQueryRec.put("qu_fld_name", fieldName);
                }

                // Form queries go to "/query/4" and all other modes to "/query/1".
                String url = this.info.wsURL.concat(queryType == 2 ? "/query/4" : "/query/1");
                new APIHelper(requireActivity(), info).jsonObjectPostRequest(url, newQueryRec,
                        (response1, result) -> {
                            if (!isAdded()) return;
                            lblSaveQuery.setEnabled(true);
                            if (result) {
                                // The parse of the response is left to procesSaveQuery, which
                                // reports a server error itself.
                                procesSaveQuery(response1);
                            } else progressBar.setVisibility(View.GONE);
                        });
            } catch (Exception e) {
                Log.e("NewQueryView", e.toString());
            }
        }

    }

    /**
     * After a successful create, the list for the current target is fetched again, with the same
     * URL choice as processRoles.
     */
    private void procesSaveQuery(JSONObject response) {
        String err = General.getStringFromObject(response, "error").trim();
        if (!err.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            Utilities.showWsError(requireActivity(), "Save Query Failed", err);
            return;
        }
        // The dirty flag is cleared as soon as the server accepts the save, before the list
        // refresh finishes.
        setChanged(false);
        String url;
        if (queryType == 3) {
            url = String.format("%s/query/1/%s/%s/%s/%s", info.wsURL, transID, fld_id, tableID, tableRowPK);
            new APIHelper(requireActivity(), info).jsonObjectGetRequest(url, (response1, result) -> {
                progressBar.setVisibility(View.GONE);
                if (!isAdded()) return;
                if (result) {
                    try {
                        processGetNewFieldQuery(response1);
                    } catch (JSONException e) {
                        Log.e("NewQueryView", e.toString());
                    }
                }
            });

        } else {
            url = String.format("%s/query/6/%s", info.wsURL, transID);
            new APIHelper(requireActivity(), info).jsonObjectGetRequest(url,
                    (response1, result) -> {
                        progressBar.setVisibility(View.GONE);
                        if (!isAdded()) return;
                        if (result) {
                            try {
                                processGewFormQuery(response1);
                            } catch (JSONException e) {
                                Log.e("NewQueryView", e.toString());
                            }
                        }
                    });
        }
    }

    /**
     * loadForm reruns the whole four-request chain, so the list stored here is fetched again and
     * replaced by processQuery, and the form returns to new-query mode.
     */
    private void processGetNewFieldQuery(JSONObject response) throws JSONException{
        String err = General.getStringFromObject(response, "error").trim();
        if (!err.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            Utilities.showWsError(requireActivity(), "Error Getting Field Query", err);
            return;
        }
        fld_query_list = response.getJSONArray("query_list");
        loadForm();
        // Scrolls to the top so the refreshed list and empty form are in view.
        scrollParent.scrollTo(0, 0);
    }

    private void processGewFormQuery(JSONObject response) throws JSONException{
        String err = General.getStringFromObject(response, "error").trim();
        if (!err.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            Utilities.showWsError(requireActivity(), "Error Getting Form Query", err);
            return;
        }
        fld_query_list = response.getJSONArray("form_query_list");
        loadForm();
        scrollParent.scrollTo(0, 0);
    }

    /**
     * Only Integer entries are compared, so a role ID stored in deploymentRoles as a string or
     * another number type never matches.
     */
    private boolean defaultRole(int role_id) throws JSONException {
        for (int y = 0; y < deploymentRoles.length(); y++) {
            Object temp = deploymentRoles.get(y);
            if (temp instanceof Integer) {
                int temp_role = deploymentRoles.getInt(y);
                if (temp_role == role_id) return true;
            }
        }
        return false;
    }

    /**
     * Dialog-mode save: a comment is always required, and a close reason is required only when
     * closing is allowed and the close switch is on.
     */
    private void saveQueryDialog() {
        errList = "";
        if (tvDesc.getText().toString().trim().isEmpty()) {
            addToErrorList(tvDesc, "Please add a Query Comment.");
        } else clearError(tvDesc);

        // Example: with the close right, the switch on and the reason dropdown still at -1, the
        // reason dropdown is flagged and the save stops.
        if (bClose && swClose.isChecked() && ddQueryReason.getCurrentValue() == -1) {
            ddQueryReason.setError(true);
            errList = errList.concat("\n").concat("Please provide a reason for closing this query.");
        } else ddQueryReason.setError(false);

        if (!errList.equals("")) {
            lblSaveQuery.setEnabled(true);
            Utilities.showAlert(
                    requireActivity(),
                    "Save Unsuccessful",
                    "The following errors must be fixed prior to adding this query:\n" + errList
            );
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        lblQueryDialog.setBackgroundColor(Color.TRANSPARENT);
        try {
            JSONObject newQueryRec = new JSONObject();
            // The target query comes from quDict, which the row click in QueryAdapter set before
            // goAhead ran.
            newQueryRec.put("qu_id", General.getIntFromObject(quDict, "qu_id"));
            newQueryRec.put("qu_type", queryType);
            // The reason dropdown is sent even when the query is not being closed, in which case
            // it is normally still -1.
            newQueryRec.put("qc_id", ddQueryReason.getCurrentValue());
            newQueryRec.put("qu_desc", tvDesc.getText().toString());
            newQueryRec.put("qu_fld_value", lblValue.getText());
            // The switch state goes through General.numberWithBool rather than being sent as a
            // JSON boolean.
            newQueryRec.put("qu_close", General.numberWithBool(swClose.isChecked()));

            String url = this.info.wsURL.concat("/query/2");
            new APIHelper(requireActivity(), info).jsonObjectPostRequest(url, newQueryRec,
                    (response1, result) -> {
                        progressBar.setVisibility(View.GONE);
                        if (!isAdded()) return;
                        lblSaveQuery.setEnabled(true);
                        if (result) {
                            try {
                                processSaveQueryDialog(response1);
                            } catch (JSONException e) {
                                Log.e("NewQueryView", e.toString());
                            }
                        } else progressBar.setVisibility(View.GONE);

                    });
        } catch (Exception e) {
            Log.e("NewQueryView", e.toString());
        }
    }

    private void processSaveQueryDialog(JSONObject response) throws JSONException {
        String err = General.getStringFromObject(response, "error").trim();
        if (!err.isEmpty()) {
            Utilities.showWsError(requireActivity(), "Save Query Failed", err);
            return;
        }
        setChanged(false);
        // quDict's diary array is the same object as query_dialog_list, so the entry appended
        // below reaches DialogAdapter without a new fetch.
        JSONArray queryDlgArray = quDict.getJSONArray("qu_diary");
        JSONObject temp = new JSONObject();
        JSONObject diary_rec = response.getJSONObject("diary_rec");
        int qu_status = General.getIntFromObject(response, "qu_status");
        // The new status is written back into quDict, which sits inside fld_query_list, so the
        // list row changes without a refetch.
        quDict.put("qu_status", qu_status);
        // Status 2 maps to "Closed" and 3 to "Reopened"; 1 and any other value keep "Open".
        String qu_status_text = "Open";
        switch (qu_status) {
            case 1:
                break;
            case 2:
                qu_status_text = "Closed";
                break;

            case 3:
                qu_status_text = "Reopened";
                break;
        }
        quDict.put("qu_status_txt", qu_status_text);
        if (queryAdapter != null) queryAdapter.notifyDataSetChanged();

        // A local diary record is built from the server's diary_rec ID and type plus the current
        // user and time, instead of refetching the dialog.
        temp.put("qd_id", General.getIntFromObject(diary_rec, "qd_id"));
        temp.put("qd_type", General.getIntFromObject(diary_rec, "qd_type"));
        int temp_qd_type = General.getIntFromObject(diary_rec, "qd_type");

        String qd_type_desc;
        // Type 2 is a message, 3 a close and 4 a reopen; any other type is labeled as an open
        // query.
        switch (temp_qd_type) {
            case 2:
                qd_type_desc = "Query Message";
                break;
            case 3:
                qd_type_desc = "Query Closed";
                break;
            case 4:
                qd_type_desc = "Query Reopened";
                break;
            default:
                qd_type_desc = "Open Query";
                break;
        }

        temp.put("qd_type_desc", qd_type_desc);
        Calendar cal = Calendar.getInstance();
        // The timestamp is the device's current time, formatted with the study's date and time
        // formats.
        temp.put("qd_date", CommonFunctions.stringFromDate(cal.getTime(), 0, info.dateFmtX, info.timeFmtX));
        temp.put("qd_user", info.userID);
        temp.put("qd_user_name", info.userLast.concat(", ").concat(info.userFirst));
        temp.put("qd_role", info.userCurrentStudyRoleID);
        temp.put("qd_role_desc", info.userCurrentStudyRoleName);
        // The code text and value come from ddQueryType, not from the reason dropdown that the
        // request posted.
        temp.put("qd_code_txt", ddQueryType.getCurrentText());
        temp.put("qd_code", ddQueryType.getCurrentValue());
        temp.put("qd_msg", tvDesc.getText().toString());
        queryDlgArray.put(temp);
        if (queryAdapter != null) queryAdapter.notifyDataSetChanged();
        scrollParent.scrollTo(0, 0);
        // loadForm then refetches everything and returns the form to new-query mode, so the local
        // updates are only visible until the reload finishes.
        loadForm();
    }

    @OnClick(R.id.back)
    public void back() {
            // Unsaved edits trigger a confirmation; otherwise the parent is updated and the sheet
            // closes at once.
            if (bChanged)
                showAlert("Do you really want to leave the Add New Manual Query Form before saving your changes?", "back");
            else {
                try {
                    goBack();
                } catch (JSONException e){
                    Log.e("NewQueryView", e.toString());
                }
            }
    }

    /**
     * Rewrites the parent form's query summary for this target and then always dismisses, also
     * when no target fragment was set.
     */
    private void goBack() throws JSONException{
        if (fr != null) {
            // Field mode dereferences fld, so setField must have been called whenever a target
            // fragment is present.
            if (queryType == 3) {
                JSONArray tempArray = new JSONArray();
                for (int x = 0; x < allQueryList.length(); x++) {
                    JSONObject obj = allQueryList.getJSONObject(x);
                    int obj_qu_type = General.getIntFromObject(obj, "qu_type");
                    int obj_fld_id = General.getIntFromObject(obj, "fld_id");
                    int obj_table_row_pk = General.getIntFromObject(obj, "table_row_pk");
                    // Keeps form queries, queries on other fields and queries on this field in
                    // other table rows; entries for this field and row are dropped and rebuilt
                    // from fld_query_list. With fld_id 10 and tableRowPK 4, an entry for field 10,
                    // row 5 is kept and one for field 10, row 4 is dropped.
                    if (obj_qu_type == 2 ||
                            (obj_qu_type == 3 && obj_fld_id != fld_id) ||
                            (obj_qu_type == 3 && obj_fld_id == fld_id && obj_table_row_pk != tableRowPK)
                    )
                        tempArray.put(obj);
                }
                // The field's own query array is replaced by the summaries built below, so it
                // holds only this row's queries.
                fld.fldQueryArray = new JSONArray();
                fld_query_list = fld_query_list == null ? new JSONArray() : fld_query_list;
                for (int x = 0; x < fld_query_list.length(); x++) {
                    JSONObject obj = fld_query_list.getJSONObject(x);
                    JSONObject query_obj = new JSONObject();
                    int status_type = General.getIntFromObject(obj, "qu_status");
                    int last_msg_type = General.getIntFromObject(obj, "qu_last_msg_type");
                    query_obj.put("fld_id", fld_id);
                    // A query counts as open unless its status is 2 (closed), so a reopened query
                    // with status 3 is open.
                    query_obj.put("open", status_type != 2 ? 1 : 0);
                    query_obj.put("qu_type", 3);
                    query_obj.put("table_id", tableID);
                    query_obj.put("table_row_pk", tableRowPK);
                    query_obj.put("qu_last_msg_type", last_msg_type);
                    query_obj.put("msg", General.getStringFromObject(obj, "qu_desc"));
                    tempArray.put(query_obj);
                    fld.fldQueryArray.put(query_obj);
                }
                fr.setAllQueryList(tempArray);
                // The icon name from General.getIconImage is lower-cased and looked up as a
                // drawable resource in this app's package before being applied to the field's
                // query icon view.
                String icon = General.getIconImage(fr, fld, tableRowPK);
                if (icon != null) {
                    int drawID = getContext().getResources().getIdentifier(icon.toLowerCase(),
                            "drawable", getContext().getPackageName());
                    Drawable drawable = ContextCompat.getDrawable(getContext(), drawID);
                    if (fld.fldQueryIcon != null) {
                        fld.fldQueryIcon.setBackground(drawable);
                    }
                }
                // The parent refreshes its review status from the query list it was just given.
                General.setReviewCurrentStatus(fr);
            } else if (queryType == 2) {
                // Form mode keeps only field queries from the full list and replaces every
                // form-query entry with summaries built from fld_query_list.
                JSONArray tempArray = new JSONArray();
                for (int x = 0; x < allQueryList.length(); x++) {
                    JSONObject obj = allQueryList.getJSONObject(x);
                    int obj_qu_type = General.getIntFromObject(obj, "qu_type");
                    if (obj_qu_type == 3) tempArray.put(obj);
                }
                fld_query_list = fld_query_list == null ? new JSONArray() : fld_query_list;
                for (int x = 0; x < fld_query_list.length(); x++) {
                    JSONObject query_obj = new JSONObject();
                    JSONObject obj = fld_query_list.getJSONObject(x);
                    int status_type = General.getIntFromObject(obj, "qu_status");
                    query_obj.put("msg", General.getStringFromObject(obj, "qu_desc"));
                    query_obj.put("qu_type", 2);
                    query_obj.put("open", status_type != 2 ? 1 : 0);
                    // Form-level summaries carry -1 for field, table and row, since they belong to
                    // no single field.
                    query_obj.put("fld_id", -1);
                    query_obj.put("table_id", -1);
                    query_obj.put("table_row_pk", -1);
                    tempArray.put(query_obj);
                }
                fr.setAllQueryList(tempArray);
                // checkFormQuery lets the parent react to the new form-query list before its
                // review status is refreshed.
                fr.checkFormQuery();
                General.setReviewCurrentStatus(fr);
            }
        }
        this.dismiss();
    }

    /**
     * Confirmation for dropping unsaved edits: OK runs the named operation and Cancel does
     * nothing.
     */
    private void showAlert(String msg, String operation) {
        Utilities.customAlert(
                requireActivity(),
                getString(R.string.changes_not_saved),
                msg,
                getString(R.string.ok),
                getString(R.string.cancel),
                () -> {
                    // "back" leaves, "exist" opens the query stored in quDict, and every other
                    // value, including the "new" from addNewQueryTapped, resets to new-query mode.
                    switch (operation) {
                        case "back":
                            try{
                                goBack();
                            }catch (JSONException e){
                                Log.e("NewQueryView", e.toString());
                            }
                            break;
                        case "exist":
                            goAhead(quDict);
                            break;
                        default:
                            addNewQuery();
                            break;
                    }
                },
                null
        );
    }

    /**
     * Switches the shared widgets into dialog mode for one existing query; bNew becomes false, so
     * the next save posts a dialog entry through saveQueryDialog.
     */
    private void goAhead(JSONObject quDict) {
        // isClosed is 1 only for status 2, so open and reopened queries both count as not closed.
        int isClosed = General.getIntFromObject(quDict, "qu_status") == 2 ? 1 : 0;
        hideorshowNewQuery(View.VISIBLE);
        tvDesc.setText("");
        bNew = false;
        // The "add new query" link appears only with the create right, offering a way back to
        // new-query mode.
        if (bCreate)
            lblAddNewQuery.setVisibility(View.VISIBLE);

        lblQueryDesc.setText(Common.valueOf("Query Comment"));
        lblReason.setText(Common.valueOf("Reason for Closing Query"));
        // Without query-manager access or the close right, the user can read the dialog but cannot
        // reply.
        if (!bQMAccess && !bClose) {
            lblQueryDesc.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
            lblSaveQuery.setVisibility(View.GONE);
            lblNewQuery.setVisibility(View.GONE);
        }

        // Closing controls appear only with the close right, on a query that is not closed,
        // outside read-only mode; for example, status 1 with the close right shows the switch, the
        // reason dropdown and its label.
        boolean bCloseField = bClose && isClosed == 0 && !bReadOnly;
        ddQueryReason.setVisibility(bCloseField ? View.VISIBLE : View.GONE);
        swClose.setVisibility(bCloseField ? View.VISIBLE : View.GONE);
        lblReason.setVisibility(bCloseField ? View.VISIBLE : View.GONE);
        ddQueryType.setVisibility(View.GONE);
        lblQueryDialog.setText(Common.valueOf("Query Dialog"));
        layoutRoles.setVisibility(View.GONE);
        ll_tableDialog.setVisibility(View.VISIBLE);
        lblNewQuery.setText(Common.valueOf("Add to Query Dialog"));
        lblSaveQuery.setText(Common.valueOf("Add Query Dialog"));
        // A closed query accepts no further comments, so the comment box is hidden whatever the
        // rights are.
        if (isClosed != 0) {
            lblQueryDesc.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
        }

        // The save button appears only with reply rights on a query that is not closed, outside
        // read-only mode; every other case hides it.
        if (!bQMAccess && !bClose) lblSaveQuery.setVisibility(View.GONE);
        else if (isClosed == 0 && !bReadOnly) lblSaveQuery.setVisibility(View.VISIBLE);
        else lblSaveQuery.setVisibility(View.GONE);

        if (isClosed != 0) lblNewQuery.setText(Common.valueOf("Query Dialog (Closed)"));

        // A new adapter is built on every open; it reads query_dialog_list, which the row click
        // set just before.
        DialogAdapter dlgAdapter = new DialogAdapter();
        CommonFunctions.decorateTable(requireActivity(), 1, tableDialog, dlgAdapter);
    }

    /**
     * Adds a newline-prefixed message to errList and marks the view with the error box drawable.
     */
    private void addToErrorList(View view, String error) {
        errList = errList.concat("\n").concat(error);
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    /**
     * Restores the plain box drawable that marks a field as valid.
     */
    private void clearError(View view) {
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    /**
     * Taps on the backdrop or root hide the soft keyboard.
     */
    @OnClick({R.id.transparent_view, R.id.rootView})
    void hideKeyBrd() {
        Common.hideKeyboard(requireActivity());
    }

    /**
     * The click handler makes the content area clickable, so taps there are handled here and do
     * not reach the keyboard-hiding handler of the surrounding views.
     */
    @OnClick(R.id.contentView)
    void dummy() {
        // consumes taps on the content area
    }

    /**
     * Lists the queries in fld_query_list; tapping a row opens that query in dialog mode.
     */
    private class QueryAdapter extends RecyclerView.Adapter<DetailLabelViewHolder> {

        @Override
        public DetailLabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_unsch_visits, parent, false);
            return new DetailLabelViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DetailLabelViewHolder holder, int position) {
            try {
                JSONObject obj = fld_query_list.getJSONObject(position);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                String qu_desc = General.getStringFromObject(obj, "qu_desc");
                String qu_date = General.getStringFromObject(obj, "qu_date");
                String qu_status_text = General.getStringFromObject(obj, "qu_status_txt");
                int qu_user = General.getIntFromObject(obj, "qu_user");
                int qu_status = General.getIntFromObject(obj, "qu_status");
                // A user ID of -1 marks a query the system created, shown as "System Generated"
                // instead of a user name.
                String user_name = qu_user == -1 ? "System Generated" : General.getStringFromObject(obj, "qu_user_name");
                String qu_id = General.getStringFromObject(obj, "qu_id");

                // The title reads "42: Check value" for qu_id 42 with description "Check value";
                // the detail line joins date, status text and user with " - ".
                holder.lblTitle.setText(String.format("%s: %s", qu_id, qu_desc));
                String diary_rec = String.format("%s - %s - %s", qu_date, qu_status_text, user_name);
                holder.lblDetail.setText(diary_rec);
                if (holder.btnAccessory != null) holder.btnAccessory.setVisibility(View.GONE);
                // Open (1) and reopened (3) queries are shown in red and all others in the study
                // text color, overriding the color set at the start of binding.
                holder.lblTitle.setTextColor(qu_status == 1 || qu_status == 3 ? Color.RED : info.textColor);
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setVisibility(View.VISIBLE);
                // The row's view ID holds its adapter position, which the click handler reads back
                // to find the query in fld_query_list.
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(view -> {
                    try {
                        // quDict and query_dialog_list are set before the unsaved-changes prompt,
                        // so the "exist" operation in showAlert opens this query; they stay set
                        // even if the user cancels.
                        quDict = fld_query_list.getJSONObject(view.getId());
                        query_dialog_list = quDict.getJSONArray("qu_diary");
                        if (bChanged)
                            showAlert("Do you really want to bring up the Query Comment Form before saving your changes?", "exist");
                        else
                            goAhead(quDict);
                    } catch (Exception e) {
                        Log.e("NewQueryView", e.toString());
                    }
                });
            } catch (Exception e) {
                Log.e("NewQueryView", e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows instead of failing before the first load finishes.
            return fld_query_list != null ? fld_query_list.length() : 0;
        }
    }

    /**
     * Lists the diary entries of the selected query from query_dialog_list, in array order.
     */
    private class DialogAdapter extends RecyclerView.Adapter<DetailLabelViewHolder> {

        @Override
        public DetailLabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_unsch_visits, parent, false);
            return new DetailLabelViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DetailLabelViewHolder holder, int position) {
            try {
                JSONObject obj = query_dialog_list.getJSONObject(position);
                String qd_type_desc = General.getStringFromObject(obj, "qd_type_desc");
                String qd_date = General.getStringFromObject(obj, "qd_date");
                int qd_user = General.getIntFromObject(obj, "qd_user");
                // A user ID of -1 marks a system entry, which is labeled "System Generated".
                String qd_user_name = qd_user == -1 ? "System Generated" : General.getStringFromObject(obj, "qd_user_name");
                String qd_role_desc = General.getStringFromObject(obj, "qd_role_desc");
                if (holder.btnAccessory != null) holder.btnAccessory.setVisibility(View.GONE);
                String qd_msg = General.getStringFromObject(obj, "qd_msg");
                // For form queries, an entry with an empty message shows the query's own
                // description instead.
                if (qd_msg.isEmpty() && queryType == 2) qd_msg = General.getStringFromObject(quDict, "qu_desc");
                // User entries append the author's role to the message; system entries show the
                // message alone.
                holder.lblTitle.setText(qd_user != -1 ? String.format("%s - %s", qd_msg, qd_role_desc) : qd_msg);
                String diary_rec = String.format("%s - %s - %s", qd_date, qd_type_desc, qd_user_name);
                holder.lblDetail.setText(diary_rec);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            } catch (Exception e) {
                Log.e("NewQueryView", e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // A null diary list shows no rows, for example before any query has been opened.
            return query_dialog_list != null ? query_dialog_list.length() : 0;
        }
    }

    @Override
    public int getTheme() {
        // Applies the bottom-sheet dialog theme to the dialog created in onCreateDialog.
        return R.style.BottomSheetDialogTheme;
    }

}
