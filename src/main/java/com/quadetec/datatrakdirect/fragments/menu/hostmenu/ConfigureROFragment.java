/*
 * Lets the user list, create, edit and delete reporting objects held by a web service. Opening the
 * screen runs loadForm, which fetches the library list; processObjects then fetches the
 * prepackaged list, and processPreObjects fills the dropdowns, resets the form and builds the
 * table. The content stays hidden until that second reply succeeds. Tapping a row copies its
 * values into the form, and choosing a study fetches that study's forms and fields through
 * loadLevelForms. Save and swipe-delete post to the service and, on success, rerun loadForm to
 * rebuild everything, while bChanged makes leaving ask first.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.graphics.Color;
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
import com.quadetec.datatrakdirect.cviews.CustomDD;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The toolbar back button and onBackPressed from IOnBackPressed share the same unsaved-changes
 * check before popping the fragment.
 */
public class ConfigureROFragment extends Fragment implements IOnBackPressed {
    private final String TAG = "ConfigROFrag";
    private Info info;
    /**
     * lib_obj_list holds the library objects from the first request and backs table rows, row
     * clicks and swipe deletes by position; field_list holds the fields of every form of the
     * chosen study, which loadFormFields filters per form.
     */
    private JSONArray lib_obj_list, field_list;
    /**
     * The row last clicked, or null after newForm.
     */
    private JSONObject currItem;
    /**
     * otID is -1 for a new object and the clicked row's ot_id when editing, and is sent as ot_id
     * on save. formID is the chosen form, -1 for none, and decides which fields loadFormFields
     * offers. row_index is the highlighted table row, -1 until a row is clicked.
     */
    private int levelID, otID, formID = -1, row_index = -1;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.txtReportName) EditText txtReportName;
    @BindView(R.id.lblReportName) TextView lblReportName;
    @BindView(R.id.txtWidth) EditText txtWidth;
    @BindView(R.id.lblWidth) TextView lblWidth;
    @BindView(R.id.txtHeight) EditText txtHeight;
    @BindView(R.id.lblHeight) TextView lblHeight;
    @BindView(R.id.lblChart) TextView lblChart;
    @BindView(R.id.lblStudy) TextView lblStudy;
    @BindView(R.id.lblForm) TextView lblForm;
    @BindView(R.id.lblField1) TextView lblField1;
    @BindView(R.id.lblField2) TextView lblField2;
    @BindView(R.id.lblPackObject) TextView lblPackObject;
    @BindView(R.id.lblReportType) TextView lblReportType;
    @BindView(R.id.lblCurrent) TextView lblCurrent;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.lblDefineNew) TextView lblDefineNew;
    @BindView(R.id.ddStudy) CustomDD ddStudy;
    @BindView(R.id.ddChart) CustomDD ddChart;
    @BindView(R.id.ddForm) CustomDD ddForm;
    @BindView(R.id.ddField1) CustomDD ddField1;
    @BindView(R.id.ddField2) CustomDD ddField2;
    @BindView(R.id.ddPackObject) CustomDD ddPackObject;
    @BindView(R.id.ddReportType) CustomDD ddReportType;
    @BindView(R.id.sw3D) CustomSwitch sw3D;
    @BindView(R.id.swVertLayout) CustomSwitch swVertLayout;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.tableObjects) RecyclerView tableObjects;
    @BindView(R.id.ll_table) LinearLayout llTable;
    /**
     * Set by any edit and cleared after loading, resetting or saving; back and onBackPressed ask
     * before leaving while it is true.
     */
    private boolean  bChanged;
    private AlertDialog activityIndicator;
    /**
     * Validation messages gathered by saveTapped, each led by a newline, emptied at the start of
     * every save.
     */
    private String errList;
    /**
     * Guards the text watchers and the swipe helper so that reloads after save or delete do not
     * attach them again to the same views.
     */
    private boolean bListenersAdded;

    public ConfigureROFragment() { }

    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.fragment_configure_ro, container, false);
        ButterKnife.bind (this, view);
        // Reset on each creation because a freshly inflated view has no watchers or swipe helper
        // yet.
        bListenersAdded = false;

        Bundle bundle = this.getArguments ();
        // Without arguments there is no Info, so nothing is fetched and the layout stays as
        // inflated.
        if (bundle != null) {
            info = bundle.getParcelable ("Info");
            // The progress dialog must exist before loadForm, which shows it at once.
            activityIndicator = Utilities.progressDialog (this.getContext ());
            loadForm ();
        }

        return view;
    }

    /**
     * Also hides the content, which processPreObjects reveals only after both lists have arrived.
     */
    private void setColors () {
        scrollContent.setVisibility (View.GONE);
        btnBack.setVisibility (View.VISIBLE);
        navTitle.setText (getString (R.string.reporting_obj_lib));

        scrollContent.setBackgroundColor (ContextCompat.getColor (requireContext (), R.color.bg_color));
        lblReportName.setTextColor (ContextCompat.getColor (requireContext (), R.color.title_color));
        lblStudy.setTextColor (ContextCompat.getColor (requireContext (), R.color.title_color));
        lblReportType.setTextColor (ContextCompat.getColor (requireContext (), R.color.title_color));
        lblHeight.setTextColor (ContextCompat.getColor (requireContext (), R.color.title_color));
        lblWidth.setTextColor (ContextCompat.getColor (requireContext (), R.color.title_color));
        lblPackObject.setTextColor (ContextCompat.getColor (requireContext (), R.color.title_color));
        lblChart.setTextColor (ContextCompat.getColor (requireContext (), R.color.title_color));
        lblForm.setTextColor (ContextCompat.getColor (requireContext (), R.color.title_color));
        lblField1.setTextColor (ContextCompat.getColor (requireContext (), R.color.title_color));
        lblField2.setTextColor (ContextCompat.getColor (requireContext (), R.color.title_color));
        // The two field labels are the field string followed by 1 or 2.
        lblField1.setText (String.format ("%s 1", getString (R.string.field)));
        lblField2.setText (String.format ("%s 2", getString (R.string.field)));

        lblCurrent.setTextColor (ContextCompat.getColor (requireContext (), R.color.text_color));
        lblDefineNew.setTextColor (ContextCompat.getColor (requireContext (), R.color.text_color));

        /* buttons */
        General.makeBuilderButton (lblSave, info.segColor);
        General.makeBuilderButton (lblNew, info.segColor);
    }

    /**
     * Rerun after each successful save or delete, so it restyles the screen, hides the content and
     * refetches both lists from the start.
     */
    private void loadForm () {
        setColors ();

        String endPoint = info.wsURL.concat ("/reportobjects/2");

        // Stays shown across both chained requests; it is dismissed on a failed first request, on
        // an error reply to it, or when the second request answers.
        activityIndicator.show();
        final APIHelper ws = new APIHelper (requireContext (), info);
        // A JSON failure in the reply is only logged.
        ws.jsonObjectGetRequest (endPoint, (response, isSuccess) -> {
            if (isSuccess) {
                try {
                    processObjects (response);
                } catch (JSONException e) {
                    Log.e (TAG, e.toString ());
                }
            } else {
                activityIndicator.dismiss ();
            }
        });
    }

    /**
     * Step two of the load: an error in the first reply stops the chain; otherwise the library
     * list is kept and the prepackaged list is requested.
     */
    private void processObjects (JSONObject response) throws JSONException {
        String errMessage = General.getErrorFromObject (response);
        if (!errMessage.isEmpty ()) {
            activityIndicator.dismiss ();
            Utilities.showWsError (requireContext (), getString (R.string.error_getting_objects), errMessage);
            return;
        }

        // Replaced on every load; the adapter and the swipe action read this field when they run,
        // so they see the newest list.
        lib_obj_list = response.getJSONArray ("object_list");

        String endPoint = info.wsURL.concat ("/reportobjects/1");

        final APIHelper ws = new APIHelper (requireContext (), info);
        ws.jsonObjectGetRequest (endPoint, (response1, isSuccess) -> {
            // Dismissed before the outcome is checked, so a failed second request still clears the
            // dialog.
            activityIndicator.dismiss ();
            if (isSuccess) {
                try {
                    processPreObjects (response1);
                } catch (JSONException e) {
                    Log.e (TAG, e.toString ());
                }
            }
        });
    }

    /**
     * Step three: builds every dropdown, attaches listeners, resets the form and rebuilds the
     * table.
     */
    private void processPreObjects (JSONObject response) throws JSONException {
        String errMessage = General.getErrorFromObject (response);
        if (!errMessage.isEmpty ()) {
            Utilities.showWsError (requireContext (), getString (R.string.error_getting_objects), errMessage);
            return;
        }

        scrollContent.setVisibility (View.VISIBLE);
        JSONArray pre_obj_list = response.getJSONArray ("object_list");
        // Cleared so the next save carries -1 unless a row is clicked again.
        otID = -1;

        // Changing the report type re-runs adjustFields so only the inputs for that type are
        // shown.
        JSONArray arrChoices = General.makeFieldChoicesStringArr (new String [] { getString (R.string.prepackaged), getString (R.string.cross_tab), getString (R.string.longitudinal) });
        ddReportType.setFieldValue (arrChoices, -1);
        ddReportType.setEventListener ((view, selectedIndex, selectedItem) -> {
            setChanged (true);
            adjustFields ();
        });

        // Chart names are offered in this fixed order; saving sends the list's current value as
        // ot_chart1, and a clicked row's ot_chart1 selects back into it.
        arrChoices = General.makeFieldChoicesStringArr (new String [] { "Point", "FastPoint", "Bubble", "Line", "Spline", "StepLine", "FastLine", "Bar", "StackedBar", "StackedBar100", "Column", "StackedColumn", "StackedColumn100", "Area", "SplineArea", "StackedArea", "StackedArea100", "Stock", "Candlestick", "Range", "SplineRange", "RangeBar", "RangeColumn", "Radar", "Polar", "ErrorBar", "BoxPlot", "Renko", "ThreeLineBreak", "Kagi", "PointAndFigure", "Funnel", "Pyramid", "Pie" });
        ddChart.setFieldValue (arrChoices, -1);
        ddChart.setEventListener ((view, selectedIndex, selectedItem) -> {
            setChanged (true);
        });

        // Prepackaged objects use pr_id as value; adjustFields and saveTapped treat 5 as the one
        // needing a form and a field.
        arrChoices = General.makeFieldChoices (pre_obj_list, "pr_desc", "pr_id");
        ddPackObject.setFieldValue (arrChoices, -1);
        ddPackObject.setEventListener ((view, selectedIndex, selectedItem) -> {
            setChanged (true);
            adjustFields ();
        });

        // Studies come from Info rather than the service; the chosen st_id is sent as ot_level on
        // save and used in the forms request.
        arrChoices = General.makeFieldChoices (info.userCurrentStudies, "st_name", "st_id");
        ddStudy.setFieldValue (arrChoices, -1);
        ddStudy.setEventListener ((view, selectedIndex, selectedItem) -> {
            // The chosen study level replaces the previous one, so the previously chosen form id
            // is discarded and that study's forms are offered.
            formID = -1;
            setChanged (true);
            loadLevelForms ();
        });

        // Watchers are attached only on the first load; later loads would otherwise stack extra
        // watchers on the same inputs.
        if (!bListenersAdded) {
            addListenerTxt (txtReportName);
            addListenerTxt (txtWidth);
            addListenerTxt (txtHeight);
        }

        // The setText calls in newForm fire the watchers just attached, setting bChanged; newForm
        // clears it again at its end.
        newForm ();

        // A new adapter each load so the table shows the newly fetched lib_obj_list.
        final TableAdapter adapter = new TableAdapter ();
        CommonFunctions.decorateTable (getContext (), 1, tableObjects, adapter);

        // Only on the first load; the delete action reads lib_obj_list at swipe time, so it still
        // matches the rows after a reload.
        if (!bListenersAdded) new SwipeHelper (getContext (), tableObjects) {
            @Override
            public void instantiateUnderlayButton (RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add (new SwipeHelper.UnderlayButton (ConfigureROFragment.this.getString (R.string.delete),
                    ContextCompat.getColor (ConfigureROFragment.this.requireContext (), R.color.deleteColor),
                    pos -> {
                        try {
                            // pos indexes lib_obj_list in the same order as the table rows.
                            JSONObject obj = lib_obj_list.getJSONObject (pos);
                            deleteObject (obj);
                        } catch (Exception e) {
                            Log.e (TAG, e.toString ());
                        }
                    }
                ));
            }
        };

        bListenersAdded = true;
        // Clears the flag the text watchers set while the form was being reset.
        setChanged (false);
    }

    /**
     * Shows lib_obj_list rows as name and type text; clicking a row loads that object into the
     * form for editing.
     */
    private class TableAdapter extends RecyclerView.Adapter <DetailLabelViewHolder> {
        TableAdapter () {
        }

        @NonNull
        @Override
        public DetailLabelViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from (parent.getContext ()).inflate(R.layout.row_unsch_visits, parent, false);
            return new DetailLabelViewHolder (view);
        }

        @Override
        public void onBindViewHolder (final DetailLabelViewHolder holder, final int position) {
            try {
                JSONObject obj = lib_obj_list.getJSONObject (position);
                String ot_name = General.getStringFromObject (obj, "ot_name");
                String ot_type_txt = General.getStringFromObject (obj, "ot_type_txt");

                holder.lblTitle.setText (ot_name);
                holder.lblDetail.setText (ot_type_txt);

                holder.lblTitle.setTextColor (ContextCompat.getColor (requireContext (), R.color.text_color));
                holder.lblDetail.setTextColor (ContextCompat.getColor (requireContext (), R.color.text_color));
                // The position is stored as the row's id so the click handler can recover which
                // object was tapped.
                holder.layoutRow.setId (position);
                holder.layoutRow.setBackgroundColor (Color.WHITE);
                holder.layoutRow.setOnClickListener (vRow -> {
                    try {
                        int index = vRow.getId ();
                        // Recorded for the highlight applied on the next bind.
                        row_index = index;

                        JSONObject obj1 = lib_obj_list.getJSONObject (index);
                        currItem = obj1;
                        String ot_name1 = General.getStringFromObject (obj1, "ot_name");
                        int ot_type = General.getIntFromObject (obj1, "ot_type");
                        int ot_level = General.getIntFromObject (obj1, "ot_level");
                        float ot_height = General.getFloatFromObject (obj1, "ot_height");
                        float ot_width = General.getFloatFromObject (obj1, "ot_width");
                        float ot_chart1 = General.getFloatFromObject (obj1, "ot_chart1");
                        boolean ot_threed = General.getBooleanFromObject (obj1, "ot_threed");
                        boolean ot_vertical = General.getBooleanFromObject (obj1, "ot_vertical");
                        levelID = ot_level;
                        // From here on a save carries this ot_id.
                        otID = General.getIntFromObject (obj1, "ot_id");

                        // These setText calls fire the text watchers; setChanged(false) after the
                        // type branches clears the flag they set.
                        txtReportName.setText (ot_name1);
                        txtHeight.setText (String.valueOf (ot_height));
                        txtWidth.setText (String.valueOf (ot_width));
                        ddReportType.setSelection (ot_type);
                        ddStudy.setSelection (ot_level);
                        // ot_chart1 is read as a float, so it goes through its string form and
                        // Utilities.convertStringNumber to get the int selection.
                        ddChart.setSelection (Utilities.convertStringNumber (String.valueOf (ot_chart1)));
                        sw3D.setChecked (ot_threed);
                        swVertLayout.setChecked (ot_vertical);

                        lblNew.setVisibility (View.VISIBLE);
                        lblDefineNew.setText (getString (R.string.edit_existing_report_object));
                        lblSave.setText (getString (R.string.update_reporting_object));
                        General.makeBuilderButton (lblSave, info.segColor);

                        // Type 1 with pr_id 5, and type 2, need the form list, so the row's
                        // of_form is kept in formID before loadLevelForms, which preselects it and
                        // filters the fields once the reply comes; other type 1 objects only need
                        // adjustFields.
                        if (ot_type == 1) {
                            //pack object
                            int pr_id = General.getIntFromObject (obj1, "pr_id");
                            ddPackObject.setSelection (pr_id);
                            if (pr_id == 5) {
                                //RRC
                                formID = General.getIntFromObject (obj1, "of_form");
                                loadLevelForms ();
                            } else {
                                adjustFields ();
                            }
                        } else if (ot_type == 2) {
                            //cross tab
                            formID = General.getIntFromObject (obj1, "of_form");
                            loadLevelForms ();
                        }

                        setChanged (false);

                    } catch (Exception e) {
                        Log.e (TAG, e.toString ());
                    }
                    // Rebinds every row so the highlight moves to the clicked one.
                    this.notifyDataSetChanged ();
                });

                // For example, after clicking row 2, row 2 gets hl_color and every other row
                // card_color.
                int rowBG = row_index == position ? R.color.hl_color : R.color.card_color;
                holder.layoutRow.setBackgroundColor (ContextCompat.getColor (requireContext (), rowBG));

            } catch (Exception e) {
                Log.e (TAG, e.toString ());
            }
        }

        @Override
        public int getItemCount () {
            // Zero until the first list arrives, so the table is empty before loading.
            return lib_obj_list != null ? lib_obj_list.length () : 0;
        }
    }

    private void loadLevelForms () {
        // The chosen study's forms with their fields, for cross-tab and RRC objects.
        String endPoint = info.wsURL.concat ("/reportobjects/4/").concat (String.valueOf (ddStudy.getCurrentValue ()));

        // Runs without the progress dialog; the reply replaces both the form list and field_list.
        final APIHelper ws = new APIHelper (requireContext (), info);
        ws.jsonObjectGetRequest (endPoint, (response, isSuccess) -> {
            if (isSuccess) {
                try {
                    processLevelForms (response);
                } catch (JSONException e) {
                    Log.e (TAG, e.toString ());
                }
            }
        });
    }

    /**
     * An error reply leaves the previous forms and fields in place.
     */
    private void processLevelForms (JSONObject response) throws JSONException {
        String errMessage = General.getErrorFromObject (response);
        if (!errMessage.isEmpty ()) {
            Utilities.showWsError (requireContext (), getString (R.string.error_getting_objects), errMessage);
            return;
        }

        // Holds the fields of all the study's forms; loadFormFields picks those of formID.
        field_list = response.getJSONArray ("field_list");
        JSONArray arrChoices = General.makeFieldChoices (response.getJSONArray ("form_list"), "form_name", "form_id");
        // formID is passed where the other lists pass -1, so a form id kept from a clicked row
        // reaches this list; after a study change it is -1.
        ddForm.setFieldValue (arrChoices, formID);
        ddForm.setEventListener ((view, selectedIndex, selectedItem) -> {
            // Selecting a form re-filters both field lists to that form.
            formID = ddForm.getCurrentValue ();
            loadFormFields ();
            setChanged (true);
        });
        // Run here so the field lists match the preset formID; adjustFields then shows or hides
        // the form and field inputs for the current type.
        loadFormFields ();
        adjustFields ();
    }

    /**
     * field_list is set by processLevelForms before either caller runs. Example: with fields of
     * form_id 7, 7 and 9 and formID 7, both field lists get the two form-7 fields.
     */
    private void loadFormFields () {
        // Only the chosen form's fields are offered.
        JSONArray fields = new JSONArray ();
        for (int i = 0; i < field_list.length (); i++) {
            JSONObject field = field_list.optJSONObject (i);
            if (General.getIntFromObject (field, "form_id") == formID) fields.put (field);
        }
        // Both lists get the same choices and lose any earlier selection.
        ddField1.setFieldValue (General.makeFieldChoices (fields, "fld_name", "fld_id"), -1);
        ddField2.setFieldValue (General.makeFieldChoices (fields, "fld_name", "fld_id"), -1);
    }

    /**
     * Does nothing when the fragment has no context; otherwise the user confirms first, and No
     * sends nothing.
     */
    private void deleteObject (JSONObject item) {
        if (getContext () == null) return;
        Utilities.customAlert (getContext(), getString(R.string.confirm_reporting_object_delete), getString(R.string.reporting_object_alert), getString(R.string.yes), getString(R.string.no), () -> {
            try {
                // ot_id goes in the body as a string, read from the row the swipe pointed at.
                String ot_id = General.getStringFromObject (item, "ot_id");

                activityIndicator.show ();

                String endPoint = info.wsURL.concat ("/reportobjects/5");

                JSONObject json = new JSONObject ();
                json.put ("ot_id", ot_id);

                final APIHelper ws = new APIHelper (requireContext (), info);
                ws.jsonObjectPostRequest (endPoint, json, (response, isSuccess) -> {
                    activityIndicator.dismiss();
                    if (isSuccess) {
                        // A failed request only dismisses the dialog; the list is not reloaded.
                        processDeleteObject (response);
                    }
                });
            } catch (Exception e) {
                Log.e (TAG, e.toString ());
            }
        }, null);
    }

    /**
     * An error reply shows the message and leaves the screen as it is; success reloads the whole
     * screen and resets the form.
     */
    private void processDeleteObject (JSONObject response) {
        String errMessage = General.getErrorFromObject (response);
        if (!errMessage.isEmpty ()) {
            Utilities.showWsError (requireContext (), getString (R.string.delete_randomization_failed), errMessage);
            return;
        }

        loadForm ();
    }

    /**
     * Returns the form to add mode: ids cleared so a save sends ot_id -1, all inputs emptied, and
     * the edit-only New label hidden.
     */
    private void newForm () {
        currItem = null;
        formID = -1;
        levelID = -1;
        otID = -1;
        txtReportName.setText (null);
        txtHeight.setText (null);
        txtWidth.setText (null);
        sw3D.setChecked (false);
        swVertLayout.setChecked (false);
        ddReportType.setSelection (-1);
        ddChart.setSelection (-1);
        ddForm.setSelection (-1);
        ddField1.setSelection (-1);
        ddField2.setSelection (-1);
        ddStudy.setSelection (-1);
        lblNew.setVisibility (View.GONE);
        lblDefineNew.setText (getString (R.string.new_reporting_objects));
        lblSave.setText (getString (R.string.add_reporting_object));
        // With the type cleared, adjustFields hides every type-specific input.
        adjustFields ();
        // Clears the flag that the text resets above set through the watchers.
        setChanged (false);
    }

    /**
     * Hides every type-specific input, then shows those the current type needs. A missing
     * selection (-1) becomes 0, which matches no branch, so all stay hidden. Example: type 1 with
     * pack 5 shows the pack, form and Field 1 inputs; type 2 shows the form and both fields.
     */
    private void adjustFields () {
        lblPackObject.setVisibility (View.GONE);
        ddPackObject.setVisibility (View.GONE);
        lblForm.setVisibility (View.GONE);
        ddForm.setVisibility (View.GONE);
        lblField1.setVisibility (View.GONE);
        ddField1.setVisibility (View.GONE);
        lblField2.setVisibility (View.GONE);
        ddField2.setVisibility (View.GONE);

        int type_id = ddReportType.getCurrentValue() != -1 ? ddReportType.getCurrentValue () : 0;
        if (type_id == 1) {
            //pack object reporting object type
            lblPackObject.setVisibility (View.VISIBLE);
            ddPackObject.setVisibility (View.VISIBLE);
            int pack_id = ddPackObject.getCurrentValue () != -1 ? ddPackObject.getCurrentValue () : 0;
            if (pack_id == 5) {
                //RRC
                lblForm.setVisibility (View.VISIBLE);
                ddForm.setVisibility (View.VISIBLE);
                lblField1.setVisibility (View.VISIBLE);
                ddField1.setVisibility (View.VISIBLE);
            }
        } else if (type_id == 2) {
            //cross tab reporting object
            lblForm.setVisibility (View.VISIBLE);
            ddForm.setVisibility (View.VISIBLE);
            lblField1.setVisibility (View.VISIBLE);
            ddField1.setVisibility (View.VISIBLE);
            lblField2.setVisibility (View.VISIBLE);
            ddField2.setVisibility (View.VISIBLE);
        }
    }

    /**
     * Visible only in edit mode; drops the current edit without asking.
     */
    @OnClick (R.id.lblNew)
    public void newTapped () {
        newForm ();
    }

    private void addListenerTxt (EditText txt) {
        txt.addTextChangedListener (new TextWatcher () {
            @Override
            public void afterTextChanged (Editable s) {
                // Any edit, emptying a field included, marks the form changed. Non-empty text also
                // clears that field's error box.
                if (!txt.getText ().toString ().isEmpty ()) {
                    clearError (txt);
                }
                setChanged (true);
            }

            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Only stores the flag; back and onBackPressed read it.
     */
    private void setChanged (boolean value) {
        bChanged = value;
    }

    /**
     * Pops at once when nothing changed; otherwise asks first.
     */
    @OnClick (R.id.btnBack)
    public void back () {
        if (bChanged) {
            showAlert ();
        } else {
            getParentFragmentManager ().popBackStack ();
        }
    }

    @Override
    public boolean onBackPressed () {
        if (bChanged) {
            showAlert ();
        } else {
            getParentFragmentManager ().popBackStack ();
        }
        // True in both branches, since the fragment handles the back itself either way.
        return true;
    }

    /**
     * Marks the input with the error box and appends its message on a new line.
     */
    private void addToErrorList (View vui, String msg) {
        errList += "\n" + msg;
        vui.setBackground (ContextCompat.getDrawable (requireContext (), R.drawable.error_box_white));
    }

    private void clearError (View vui) {
        vui.setBackground (ContextCompat.getDrawable (requireContext (), R.drawable.empty_box));
    }

    /**
     * Validates every input, collecting all failures in errList so they are shown together, then
     * posts the object. The Save label is disabled during the check and request so repeated taps
     * cannot send it twice, and is enabled again on a validation failure or when the reply comes.
     */
    @OnClick (R.id.lblSave)
    public void saveTapped () {
        errList = "";
        View focused = requireActivity ().getCurrentFocus ();
        if (focused != null) focused.clearFocus ();
        lblSave.setEnabled (false);

        // Read once; the type-specific checks and the JSON fields below branch on it.
        int type_id = ddReportType.getCurrentValue ();
        if (ddReportType.getCurrentValue () == -1) {
            ddReportType.setError (true);
            errList += "\n" + getString (R.string.provide_reporting_type_object);
        } else {
            ddReportType.setError (false);
        }

        // Blank or spaces-only text fails, as the text is trimmed first.
        if (txtReportName.getText ().toString ().trim ().isEmpty ()) {
            addToErrorList (txtReportName, getString (R.string.name_reporting_object));
        } else {
            clearError (txtReportName);
        }

        if (txtHeight.getText ().toString ().trim ().isEmpty ()) {
            addToErrorList (txtHeight, getString (R.string.enter_height));
        } else {
            clearError (txtHeight);
        }

        if (txtWidth.getText ().toString ().trim ().isEmpty ()) {
            addToErrorList (txtWidth, getString (R.string.enter_width));
        } else {
            clearError (txtWidth);
        }

        if (ddStudy.getCurrentValue () == -1) {
            ddStudy.setError (true);
            errList += "\n" + getString (R.string.provide_study_level);
        } else {
            ddStudy.setError (false);
        }

        // Type-specific checks: pack objects need a prepackaged choice, and cross tabs need a form
        // and two fields.
        if (type_id == 1) {
            // pack object
            if (ddPackObject.getCurrentValue () == -1) {
                ddPackObject.setError (true);
                errList += "\n" + getString (R.string.provide_prepackaged_object);
            } else {
                ddPackObject.setError (false);
            }
        } else if (type_id == 2) {
            // cross tab
            if (ddForm.getCurrentValue () == -1) {
                ddForm.setError (true);
                errList += "\n" + getString (R.string.provide_form_for_cross_tab);
            } else {
                ddForm.setError (false);
            }
            // Both fields are checked, as the two-field rule needs each of them chosen.
            if (ddField1.getCurrentValue () == -1 || ddField2.getCurrentValue () == -1) {
                ddField1.setError (ddField1.getCurrentValue () == -1);
                ddField2.setError (ddField2.getCurrentValue () == -1);
                errList += "\n" + getString (R.string.provide_atleast_two_fields);
            } else {
                ddField1.setError (false);
                ddField2.setError (false);
            }
        }

        // Example: a blank name and no study leave errList as two newline-led messages; the
        // trimmed text is not empty, so the alert lists both and nothing is sent.
        if (!errList.trim ().isEmpty ()) {
                /* display error message */
            Utilities.showAlert (getContext (), getString (R.string.save_unsuccessful), getString (R.string.fix_error_prior_saving_reporting_object) + ": " + errList);
            lblSave.setEnabled (true);
            return;
        }

        JSONObject json = new JSONObject ();
        try {
            activityIndicator.show ();

            // A chart is optional; -1 is sent when none is chosen.
            int chartID =  ddChart.getCurrentValue () != -1 ? ddChart.getCurrentValue () : -1;
            json.put ("ot_name", txtReportName.getText ().toString ());
            json.put ("ot_type", ddReportType.getCurrentValue ());
            json.put ("ot_level", ddStudy.getCurrentValue ());
            // Width and height are sent as the typed text, not as parsed numbers.
            json.put ("ot_width", txtWidth.getText ().toString ());
            json.put ("ot_height", txtHeight.getText ().toString ());
            json.put ("ot_chart1", chartID);
            // -1 for a new object, the clicked row's ot_id when editing.
            json.put ("ot_id", otID);
            json.put ("ot_threed", General.numberWithBool (sw3D.isChecked()));
            json.put ("ot_vertical", General.numberWithBool (swVertLayout.isChecked()));
            if (type_id == 1) {
                // pack object
                json.put ("pr_id", ddPackObject.getCurrentValue ());
            }
            // Form and field ids are sent only for prepackaged object 5 and for cross tabs, the
            // same cases in which adjustFields shows those inputs.
            if (type_id == 1 && ddPackObject.getCurrentValue () == 5) {
                //RCC prepackage objects
                json.put ("of_form", ddForm.getCurrentValue ());
                json.put ("of_field1", ddField1.getCurrentValue ());
            } else if (type_id == 2) {
                //cross tabulation
                json.put ("of_form", ddForm.getCurrentValue ());
                json.put ("of_field1", ddField1.getCurrentValue ());
                json.put ("of_field2", ddField2.getCurrentValue ());
            }

            // Adding and editing both post here; the body differs in ot_id.
            String endPoint = info.wsURL.concat ("/reportobjects/3");

            final APIHelper ws = new APIHelper (requireContext (), info);
            ws.jsonObjectPostRequest (endPoint, json, (response, isSuccess) -> {
                activityIndicator.dismiss ();
                lblSave.setEnabled (true);
                if (isSuccess) {
                    processSave (response);
                }
            });

        } catch (Exception e) {
            Log.e (TAG, e.toString ());
        }
    }

    /**
     * An error reply keeps the form as typed; success clears bChanged and reloads the whole
     * screen, which returns the form to add mode with a fresh list.
     */
    private void processSave (JSONObject response) {
        String errMsg = General.getErrorFromObject (response);
        if (!errMsg.isEmpty ()) {
            Utilities.showWsError (requireContext (), getString (R.string.save_object_failed), errMsg);
            return;
        }
        setChanged (false);
        loadForm ();
    }

    /**
     * Yes leaves without saving; No keeps the user on the form with bChanged still set.
     */
    private void showAlert () {
        Utilities.customAlert (getContext(), getString(R.string.changes_not_saved), getString(R.string.leave_form_before_saving), getString(R.string.yes), getString(R.string.no), () -> getParentFragmentManager ().popBackStack (), null);
    }
}
