/*
 * Runs an editor screen for eDiary configurations: it loads existing configurations, log forms and
 * intervals from the web service, lists the configurations in a reorderable table, and edits one
 * configuration at a time in a form above it. Tapping a row copies its values into the form, the
 * add button validates the form and posts it, and a successful save reloads everything from the
 * service. Dragging rows posts a new sequence for each row, and swiping a row offers a delete. The
 * fields, log-form check boxes and per-weekday time lists are shared state between the loader, the
 * row selection, the validator and the save request. A changed flag guards leaving the screen with
 * unsaved edits.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.adapters.DMRecViewAdapter;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.cviews.TimeOfDayDialog;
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
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment acting as its own drag starter, weekday button click handler, back-press handler and
 * help handler for the eDiary configuration editor.
 */
public class DiaryConfigFragment extends Fragment  implements IOnBackPressed, StartDragListener, View.OnClickListener, OnHelpPressed {

    private static final String TAG = "DiaryConfig";

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.lblName) TextView lblName;
    @BindView(R.id.txtName) EditText txtName;
    @BindView(R.id.lblForm) TextView lblForm;
    @BindView(R.id.ddEventForm) CSpinner ddEventForm;
    @BindView(R.id.lblFrequency) TextView lblFrequency;
    @BindView(R.id.txtFrequency) EditText txtFrequency;
    @BindView(R.id.lblExpiration) TextView lblExpiration;
    @BindView(R.id.txtExpiration) EditText txtExpiration;
    @BindView(R.id.lblDaysExp) TextView lblDaysExp;
    @BindView(R.id.ddInterval1) CSpinner ddInterval;
    @BindView(R.id.lblDesc) TextView lblDesc;
    @BindView(R.id.lblStartingInterval) TextView lblStartingInterval;
    @BindView(R.id.lblCompletion) TextView lblCompletion;
    @BindView(R.id.lblDaysCompletion) TextView lblDaysCompletion;
    @BindView(R.id.txtCompletion) EditText txtCompletion;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.ddTimeType) CSpinner ddTimeType;
    @BindView(R.id.ddDiaryType) CSpinner ddDiaryType;
    @BindView(R.id.logFormContainer) CardView logFormContainer;
    @BindView(R.id.llLogForms) LinearLayout llLogForms;
    @BindView(R.id.cbNotify) SvCheckBox cbNotify;
    @BindView(R.id.cbNoNotify) SvCheckBox cbNoNotify;
    @BindView(R.id.lblMsgTxt) TextView lblMsgTxt;
    @BindView(R.id.txtMsgTxt) EditText txtMsgTxt;
    @BindView(R.id.lblMaxForms) TextView lblMaxForms;
    @BindView(R.id.txtMaxForms) EditText txtMaxForms;
    @BindView(R.id.lblExisting) TextView lblExisting;
    @BindView(R.id.ll_table) LinearLayout ll_table;
    @BindView(R.id.lblDefineNew) TextView lblDefineNew;
    @BindView(R.id.lblAddNewDiary) TextView lblAddNew;
    @BindView(R.id.rlContainer) CRelativeLayout rlContainer;

    @BindView(R.id.daysContainer) HorizontalScrollView daysContainer;
    @BindView(R.id.llSelectDays) LinearLayout llSelectDays;
    @BindView(R.id.lblSelectDays) TextView lblSelectDays;

    @BindView(R.id.btnBack) ImageButton btnBack;

    /**
     * Session data from the fragment arguments; supplies the service base URL and the segment
     * colour used for the builder buttons.
     */
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * dayArray always holds seven inner arrays, index 0 for Monday through 6 for Sunday, each
     * holding the chosen time ids for that day; log_form_list entries gain "checked" and "button"
     * keys at run time; arrSelForms is rebuilt by isValid and sent by saveTapped.
     */
    private JSONArray config_list, dayArray, log_form_list, arrSelForms;
    private String errList;
    /**
     * edID is -1 for a new configuration; seqCount counts sequence posts still awaiting a response
     * during a reorder.
     */
    private int edID, edSeq, seqCount;
    /**
     * bChanged drives the unsaved-changes prompt; bNew tells saveTapped whether to send a new
     * record or update currObject.
     */
    private boolean bChanged, bNew;
    private DMRecViewAdapter mAdapter;
    /**
     * Row list bound to the table adapter, copied from config_list; deletes remove entries here.
     */
    private ArrayList<JSONObject> arrConfigList;
    private JSONObject currObject;
    private ItemTouchHelper touchHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary_config, container, false);
        ButterKnife.bind(this, view);
        // Watchers are attached before any text is set, so every later setText on these fields
        // also marks the form changed.
        this.addTextChangeListener(this.txtCompletion);
        this.addTextChangeListener(this.txtName);
        this.addTextChangeListener(this.txtExpiration);
        this.addTextChangeListener(this.txtFrequency);
        this.addTextChangeListener(this.txtMaxForms);
        this.addTextChangeListener(this.txtMsgTxt);

        // info and activityIndicator are only set when arguments exist, yet setColors and loadForm
        // read both, so the fragment expects an "Info" parcelable in its arguments.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.info = bundle.getParcelable("Info");
            this.activityIndicator = Utilities.progressDialog(getContext());
        }

        // Styling must come before loading, since it also creates the weekday buttons and the
        // empty dayArray that the loaded data relies on.
        this.setColors();
        this.loadForm();

        return view;
    }

    /**
     * Applies label colours and required-field markers, hides the content until data arrives, and
     * builds the weekday picker.
     */
    private void setColors() {

        this.btnBack.setVisibility(View.VISIBLE);
        this.navTitle.setText(getString(R.string.ediary_config));

        this.scrollContent.setVisibility(View.GONE);
        this.scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        this.lblName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblForm.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblFrequency.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblNew.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblExpiration.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblDaysExp.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblDesc.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblStartingInterval.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblCompletion.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblDaysCompletion.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblExisting.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        this.lblDefineNew.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        // Both action labels are drawn as buttons in the session's segment colour.
        General.makeBuilderButton(this.lblNew, this.info.segColor);
        General.makeBuilderButton(this.lblAddNew, this.info.segColor);

        this.lblExisting.setText(String.format("%s (%s)", getString(R.string.existing_eDiary_config), getString(R.string.tap_row_to_edit)));
        this.lblName.setText(String.format("%s *", getString(R.string.name)));
        this.lblForm.setText(String.format("%s *", getString(R.string.form)));
        this.lblStartingInterval.setText(String.format("%s *", getString(R.string.starting_interval)));
        this.lblExpiration.setText(String.format("%s *", getString(R.string.expiration)));
        this.lblCompletion.setText(String.format("%s *", getString(R.string.completion_window)));

        this.lblAddNew.setVisibility(View.GONE);

        this.buildDays();
        this.initializeDayArray();
    }

    /**
     * Resets dayArray to seven empty arrays, so a day with no times is an empty array rather than
     * a missing entry.
     */
    private void initializeDayArray() {
        this.dayArray = new JSONArray();
        for (int i = 0; i < 7; i++) {
            JSONArray arr = new JSONArray();
            this.dayArray.put(arr);
        }
    }

    /**
     * Adds one button per weekday, Monday first, each routed to onClick; the order here fixes the
     * index mapping used by onClick and dayArray.
     */
    private void buildDays() {

        int margins = Utilities.dpToPx(5);
        LinearLayout.LayoutParams p;
        TextView tv;

        this.llSelectDays.setOrientation(LinearLayout.HORIZONTAL);
        final ArrayList<String> array = new ArrayList<String>(Arrays.asList(this.getString(R.string.monday),
                this.getString(R.string.tuesday), this.getString(R.string.wednesday),
                this.getString(R.string.thursday), this.getString(R.string.friday),
                this.getString(R.string.saturday), this.getString(R.string.sunday)));

        p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < array.size(); i++) {
            tv = new TextView(getContext());
            tv.setText(array.get(i));
            // The localized day name doubles as the tag, and onClick compares it against the same
            // string resources to find the day index.
            tv.setTag(array.get(i));
            tv.setOnClickListener(this);
            // The same layout params object is reused for every button, so all share a right, top
            // and bottom margin of 5 dp and no left margin.
            p.setMargins(0, margins, margins, margins);
            llSelectDays.addView(tv, p);
            General.makeBuilderButton(tv, this.info.segColor);
        }

    }

    /**
     * Fetches the configuration data with a GET to "/epro/1" and hands the response to
     * processGetConfig on success; a JSON error is only logged.
     */
    private void loadForm() {

        this.activityIndicator.show();
        String url = this.info.wsURL.concat("/epro/1");

        APIHelper api = new APIHelper(requireContext(), this.info);
        api.jsonObjectGetRequest(url, (response, success) -> {
            // The progress dialog is dismissed before the success check, so it closes on failures
            // as well.
            this.activityIndicator.dismiss();
            if (!success) return;
            try {
                this.processGetConfig(response);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        });
    }

    /**
     * Fills every editor control from the load response, which must carry "ediary_config",
     * "log_forms" and "intervals" arrays; a service error shows an alert and leaves the content
     * hidden.
     */
    private void processGetConfig(JSONObject response) throws JSONException {
        String error = General.getErrorFromObject(response);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_review_levels), error);
            return;
        }

        // Content becomes visible only once the response has no error.
        this.scrollContent.setVisibility(View.VISIBLE);
        this.config_list = General.getJsonArrayFormObject(response, "ediary_config");
        this.log_form_list = General.getJsonArrayFormObject(response, "log_forms");

        this.config_list = response.getJSONArray("ediary_config");
        JSONArray interval_list = response.getJSONArray("intervals");

        //--- - a new bindable array will be built from this array
        this.arrConfigList = new ArrayList<JSONObject>();
        for (int i = 0; i < this.config_list.length(); i++) {
            this.arrConfigList.add(this.config_list.getJSONObject(i));
        }

        // Dropdown choices are built from the forms and intervals in the response, each starting
        // with no selection (-1); picking a value marks the form changed.
        JSONArray chDataForms = General.makeFieldChoices(this.log_form_list, "form_name", "form_id");
        this.ddEventForm.setFieldValue(chDataForms, -1);
        this.ddEventForm.setEventListener((view, sel_id, isDataChange) -> setChanged(true));

        JSONArray chDataInt = General.makeFieldChoices(interval_list, "int_name", "int_id");
        this.ddInterval.setFieldValue(chDataInt, -1);
        this.ddInterval.setEventListener((view, sel_id, isDataChange) -> setChanged(true));

        JSONArray chTimeTypes = General.makeFieldChoicesStringArr(new String[] { this.getString(R.string.days), "Hours", "Minutes" });
        this.ddTimeType.setFieldValue(chTimeTypes, -1);
        this.ddTimeType.setEventListener((view, sel_id, isDataChange) -> setChanged(true));

        JSONArray chDiaryTypes = General.makeFieldChoicesStringArr(new String[] { "Specific Time", this.getString(R.string.interval), "Event Driven" });
        this.ddDiaryType.setFieldValue(chDiaryTypes, -1);
        // Changing the diary type only re-runs adjustFields and does not set the changed flag by
        // itself.
        this.ddDiaryType.setEventListener((view, sel_id,isDataChange) -> adjustFields());

        // Run once with nothing selected, so only the fields shown for an unselected type appear
        // at first.
        this.adjustFields();

        // The log-form card is hidden when the service returns no log forms.
        this.logFormContainer.setVisibility(this.log_form_list.length() > 0 ? View.VISIBLE : View.GONE);
        // The check boxes must exist before goAheadNew, because goAheadNew unchecks them through
        // each form's "button" entry; the table is built last from arrConfigList.
        this.buildLogFormList();
        this.goAheadNew();

        this.configureTable();
    }

    /**
     * Shows or hides fields by the selected diary type: 1 shows the weekday picker, 2 and 3 show
     * frequency and maximum forms, 3 alone shows message text, event form and notify box, and any
     * type but 3 shows the other check box.
     */
    private void adjustFields() {

        // A value of zero or less means no diary type is chosen, which also hides the add button.
        int diaType = this.ddDiaryType.getCurrentValue();

        //--- - this is the option to create a new ediary configuration
        // - do NOT show it when diary type is not selected yet
        this.lblAddNew.setVisibility(diaType > 0 ? View.VISIBLE : View.GONE);
        //--- -

        boolean isDaysType = diaType == 1;
        this.lblSelectDays.setVisibility(isDaysType ? View.VISIBLE : View.GONE);
        this.llSelectDays.setVisibility(isDaysType ? View.VISIBLE : View.GONE);

        //--- - applies to INTERVAL type (2) or EVENT type (3)
        boolean shouldShow = diaType == 2 || diaType == 3;
        this.lblFrequency.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        this.txtFrequency.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        this.lblMaxForms.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        this.txtMaxForms.setVisibility(shouldShow ? View.VISIBLE : View.GONE);

        //--- - these are for EVENT TYPE = 3
        shouldShow = diaType == 3;
        this.lblMsgTxt.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        this.txtMsgTxt.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        this.ddEventForm.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        this.cbNotify.setVisibility(shouldShow ? View.VISIBLE : View.GONE);

        //--- - shown for every type except EVENT type (3)
        this.cbNoNotify.setVisibility(diaType != 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Lays the log-form check boxes out in horizontal rows of two on a phone or four on a tablet,
     * storing each box and an unchecked state back into its form object.
     */
    private void buildLogFormList() throws JSONException {

        this.llLogForms.removeAllViews();
        this.llLogForms.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.weight = 1;

        LinearLayout lic = this.getLayout();
        // Row count is the ceiling of forms over columns: 5 forms on a phone give 5 / 2 = 2, then
        // 2 * 2 < 5 adds one for 3 rows.
        int cnt = Utilities.isTablet(this.requireContext()) ? 4 : 2;
        int rows = this.log_form_list.length() / cnt;
        if (rows * cnt < this.log_form_list.length()) rows += 1;
        int offset = 0;
        for (int i = 0; i < this.log_form_list.length(); i++) {

            JSONObject object = this.log_form_list.getJSONObject(i);
            offset += 1;
            SvCheckBox cb = new SvCheckBox(this.getContext());
            cb.setText(General.getStringFromObject(object, "form_name"));
            cb.setTextSize(13);
            cb.setCallBack(this::cbTapped);
            lic.addView(cb, p);
            // Storing the check box inside the JSON object lets cbTapped, didSelectRow and
            // goAheadNew find a form's box by scanning log_form_list.
            object.put("checked", false);
            object.put("button", cb);

            // A row is added when it fills up, or on the last form once only one row remains; with
            // 5 forms on a phone rows close at offsets 2 and 4, then offset 5 closes the third
            // when rows has dropped to 1.
            if (offset % cnt == 0 || rows == 1 && offset == this.log_form_list.length()) {
                this.llLogForms.addView(lic, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                lic = this.getLayout();
                rows -= 1;
            }

        }

    }

    /**
     * Flips the tapped box by finding its form object by identity, so the stored "checked" value,
     * not the box itself, is the source of truth for the new state.
     */
    private void cbTapped(SvCheckBox cb) {
        try {
            for (int i = 0; i < this.log_form_list.length(); i++) {
                JSONObject object = this.log_form_list.getJSONObject(i);
                View box = (View)object.get("button");
                if (box == cb) {
                    boolean ckd = !General.getBooleanFromObject(object, "checked");
                    cb.setChecked(ckd);
                    object.put("checked", ckd);
                    setChanged(true);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    /**
     * Builds one check-box row whose weight sum matches the column count, so each box with weight
     * 1 takes an equal share.
     */
    private LinearLayout getLayout() {
        LinearLayout lic = new LinearLayout(this.getContext());
        lic.setOrientation(LinearLayout.HORIZONTAL);
        lic.setWeightSum(Utilities.isTablet(this.getContext()) ? 4 : 2);
        return lic;
    }

    /**
     * Replaces any earlier table with a new RecyclerView and adapter over arrConfigList, wiring
     * row binding, row taps and moves back to this fragment.
     */
    private void configureTable() {

        this.mAdapter = null;
        this.ll_table.removeAllViews();
        RecyclerView mRecView = new RecyclerView(this.getContext());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int margin = Utilities.dpToPx(3);
        p.setMargins(margin, margin, margin, margin);
        this.ll_table.addView(mRecView, p);

        // The adapter reports taps to didSelectRow and a finished drag to saveRowSequences with
        // the list in its new order.
        this.mAdapter = new DMRecViewAdapter(this.arrConfigList, this, new DMRecViewAdapter.Listener() {
            @Override
            public void bindViewHolder(CardViewHolder holder, int position, JSONObject data) {
                bindRow(holder, position, data);
            }

            @Override
            public void selectedRow(int row, JSONObject data) {
                didSelectRow(data);
            }

            @Override
            public void onMoved(ArrayList<JSONObject> moved) {
                saveRowSequences(moved);
            }
        });
        // Swiping a row reveals one underlay button that starts the delete prompt for that
        // position.
        ItemMoveCallback callback = new ItemMoveCallback(this.mAdapter, true, true, mRecView, this.getContext()) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                UnderlayButton deleteButton = new UnderlayButton(position -> deleteEDiary(position));
                underlayButtons.add(deleteButton);
            }
        };
        // Kept in a field so requestDrag can start a drag from a row's handle.
        this.touchHelper = new ItemTouchHelper(callback);
        this.touchHelper.attachToRecyclerView(mRecView);
        mRecView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        mRecView.setAdapter(this.mAdapter);

    }

    /**
     * Called through StartDragListener when a row asks to be dragged; needs configureTable to have
     * run first.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        this.touchHelper.startDrag(viewHolder);
    }

    /**
     * Shows a configuration's name in the row card and sets the row view id to the list position.
     */
    private void bindRow(CardViewHolder holder, int position, JSONObject data) {
        holder.lblTitle.setText(General.getStringFromObject(data, "ed_name"));
        holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        int padding = Utilities.dpToPx(10);
        holder.lblTitle.setPadding(padding,padding,padding,padding);
        holder.row.setId(position);
    }

    /**
     * Copies a tapped configuration into the editor and switches to edit mode; any failure is only
     * logged.
     */
    private void didSelectRow(JSONObject row) {

        try {
            this.currObject = row;
            this.txtName.setText(General.getStringFromObject(row, "ed_name"));
            this.txtCompletion.setText(General.getStringFromObject(row, "ed_cw"));
            this.txtExpiration.setText(General.getStringFromObject(row, "ed_expire"));
            this.txtFrequency.setText(General.getStringFromObject(row, "ed_freq"));
            this.txtMsgTxt.setText(General.getStringFromObject(row, "ed_msg"));
            // Dropdowns are set by the stored ids, and the diary type is kept in type for the
            // type-specific part below.
            this.ddEventForm.setSelection(General.getIntFromObject(row, "ed_event"));
            this.ddInterval.setSelection(General.getIntFromObject(row, "ed_int_id"));
            this.ddTimeType.setSelection(General.getIntFromObject(row, "ed_timeunit"));
            int type = General.getIntFromObject(row, "ed_type");
            this.ddDiaryType.setSelection(type);
            this.cbNotify.setChecked(General.getBooleanFromObject(row, "ed_notify"));
            this.cbNoNotify.setChecked(General.getBooleanFromObject(row, "ed_fu"));

            //--- - get array of forms associated with this config
            JSONArray sel_forms = General.getJsonArrayFormObject(row, "ed_forms");

            //...................................... set all forms to not checked
            for (int i = 0; i < this.log_form_list.length(); i++){
                // All forms are unchecked first so boxes from a previously shown configuration do
                // not stay checked.
                JSONObject object = this.log_form_list.getJSONObject(i);
                if (! (object.get("button") instanceof SvCheckBox)) continue;
                ((SvCheckBox)object.get("button")).setChecked(false);
                object.put("checked", General.numberWithBool(false));
            }
            //......................................

            //...................................... set forms checked
            for (int i = 0; i < this.log_form_list.length(); i++) {
                JSONObject object = this.log_form_list.getJSONObject(i);
                int form_id = General.getIntFromObject(object, "form_id");
                // A form is checked when any entry in the row's "ed_forms" has the same form id.
                for (int q = 0; q < sel_forms.length(); q++) {
                    JSONObject fObj = sel_forms.getJSONObject(q);
                    int sf_id = General.getIntFromObject(fObj, "form_id");
                    if (!(object.get("button") instanceof SvCheckBox)) continue;
                    if (sf_id != form_id) continue;
                    ((SvCheckBox) object.get("button")).setChecked(true);
                    object.put("checked", General.numberWithBool(true));
                }
            }
            //......................................

            this.txtMaxForms.setText(null);
            // For type 1 the saved times are regrouped by day: times day 0 at 8 and 14 and day 2
            // at 9 give dayArray [[8,14],[],[9],[],[],[],[]].
            if (type == 1) {
                JSONArray times = General.getJsonArrayFormObject(row, "ed_days");
                this.initializeDayArray();
                int day_id = 0;
                // Outer loop index and day_id advance together, so day_id always equals i.
                for (int i = 0; i < this.dayArray.length(); i++) {
                    JSONArray hourArray = this.dayArray.getJSONArray(i);
                    for (int t = 0; t < times.length(); t++) {
                        JSONObject tObject = times.getJSONObject(t);
                        if (General.getIntFromObject(tObject, "day_id") != day_id) continue;
                        hourArray.put(General.getIntFromObject(tObject,"time_id"));
                    }
                    day_id += 1;
                }
            } else if (type == 2 || type == 3) {
                this.txtFrequency.setText(General.getStringFromObject(row, "ed_freq"));
                this.txtMaxForms.setText(General.getStringFromObject(row, "ed_max"));
            }

            //-----
            this.lblNew.setVisibility(View.VISIBLE);
            // Edit mode; the add button now reads as an update, and the new button appears so the
            // user can go back to a blank form.
            this.bNew = false;
            this.lblDefineNew.setText(this.getString(R.string.edit_existing_eDiary_config));
            this.lblAddNew.setText(this.getString(R.string.update_eDiary_config));
            // Cleared after all fields are filled, because each setText above fires the text
            // watchers that mark the form changed.
            this.setChanged(false);
            //-----

            this.adjustFields();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Posts each configuration's new position to "/epro/4" as ed_seq starting at 1, one request
     * per row, then polls until every response has come back.
     */
    private void saveRowSequences(ArrayList<JSONObject> moved) {

        try {

            // Each request raises seqCount right after it is sent, so the count equals the number
            // of posts still waiting.
            this.seqCount = 0;
            int seq = 1;
            for (JSONObject object : moved) {

                JSONObject saveObject = new JSONObject();
                // Sequence follows list order: the top row after the move gets 1, the next 2, and
                // so on.
                saveObject.put("ed_seq", seq);
                saveObject.put("ed_id", General.getIntFromObject(object, "ed_id"));
                String url = this.info.wsURL.concat("/epro/4");
                this.activityIndicator.show();

                APIHelper api = new APIHelper(requireContext(), this.info);
                api.jsonObjectPostRequest(url, saveObject, (response, success) -> {
                    if (!success) {
                        this.activityIndicator.dismiss();
                        this.seqCount--;
                    } else {
                        String error = General.getErrorFromObject(response);
                        if (!error.isEmpty()) {
                            Utilities.showWsError(requireContext(), getString(R.string.save_sequence_failed), error);
                        }
                        // Every response lowers the count. checkFinished waits for the
                        // count to reach zero before rebuilding the table.
                        this.seqCount--;
                    }
                });

                seq += 1;
                this.seqCount += 1;
            }
            // Completion is not signalled by the requests; checkFinished first runs 100 ms later
            // and keeps polling.
            new Handler(Looper.getMainLooper()).postDelayed(this::checkFinished, 100);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Rebuilds the table once no sequence posts remain, otherwise checks again every 500 ms.
     */
    private void checkFinished() {

        // Zero or below counts as done, and the progress dialog is dismissed here on success.
        if (this.seqCount <= 0) {
            this.activityIndicator.dismiss();
            this.configureTable();
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(this::checkFinished, 500);
    }

    /**
     * Asks for confirmation, then posts the configuration's id to "/epro/5"; declining only
     * redraws the table so the swiped row slides back.
     */
    private void deleteEDiary(int row) {

        Utilities.customAlert(this.getContext(), this.getString(R.string.confirm_eDiary_config_delete),
                this.getString(R.string.eDiary_config_remove_alert), this.getString(R.string.yes),
                this.getString(R.string.no), () -> {
            // row is the adapter position from the swipe, looked up in arrConfigList only after
            // the user confirms.
            JSONObject object = this.arrConfigList.get(row);
            this.activityIndicator.show();

            try {
                JSONObject saveObject = new JSONObject();
                saveObject.put("ed_id", General.getIntFromObject(object, "ed_id"));
                String url = this.info.wsURL.concat("/epro/5");

                APIHelper api = new APIHelper(requireContext(), this.info);
                api.jsonObjectPostRequest(url, saveObject, (response, success) -> {

                    this.activityIndicator.dismiss();
                    if (!success) return;
                    String error = General.getErrorFromObject(response);
                    if (!error.isEmpty()) {
                        Utilities.showWsError(requireContext(), getString(R.string.delete_interval_failed), error);
                        return;
                    }
                    // On success the row leaves the local list and the editor resets to new mode
                    // before the table redraws.
                    this.arrConfigList.remove(row);
                    this.goAheadNew();
                    this.mAdapter.notifyDataSetChanged();
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }, () -> mAdapter.notifyDataSetChanged());
    }

    /**
     * Puts the editor into new-config mode and clears every field, form check and day time.
     * The changed flag is cleared once the fields are reset.
     */
    private void goAheadNew() {
        try {
            this.currObject = null;
            this.edID = -1;
            // Next sequence for a new record is one past the current number of rows, for example 4
            // when three rows are listed.
            this.edSeq = this.arrConfigList.size() + 1;
            this.txtName.setText(null);
            this.txtFrequency.setText(null);
            this.txtExpiration.setText(null);
            this.txtCompletion.setText(null);
            this.txtMaxForms.setText(null);
            this.txtMsgTxt.setText(null);
            // -1 clears each dropdown selection, which also leaves the diary type unset.
            this.ddEventForm.setSelection(-1);
            this.ddInterval.setSelection(-1);
            this.ddTimeType.setSelection(-1);
            this.ddDiaryType.setSelection(-1);

            // Only forms that already have a check box are reset, using the "button" entry set by
            // buildLogFormList.
            for (int i = 0; i < this.log_form_list.length(); i++) {
                JSONObject object = this.log_form_list.getJSONObject(i);
                if (!(object.get("button") instanceof SvCheckBox)) continue;
                ((SvCheckBox)object.get("button")).setChecked(false);
                object.put("checked", false);
            }
            this.initializeDayArray();

            this.bNew = true;
            this.lblNew.setVisibility(View.GONE);
            this.lblDefineNew.setText(this.getString(R.string.define_new_eDiary_config));
            this.lblAddNew.setText(this.getString(R.string.add_new_eDiary_config));
            General.makeBuilderButton(this.lblAddNew, this.info.segColor);
            this.cbNotify.setChecked(false);
            this.cbNoNotify.setChecked(false);
            // Last on purpose, since clearing the text fields above fires the watchers that set
            // the flag.
            this.setChanged(false);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Typing marks the form changed and clears any error box from the last validation. Emptying
     * the field also marks it changed.
     */
    private void addTextChangeListener(EditText txt) {
        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field keeps any error box it has; only text in the field clears it.
                if (txt.getText().toString().isEmpty()) {
                    setChanged(true);
                } else {
                    clearError(txt);
                    setChanged(true);
                }
            }
        });
    }

    /**
     * Appends a message to errList and outlines the view in the error style; errList must be set
     * first, which isValid does.
     */
    private void addToErrorList(View view, String error) {
        this.errList = this.errList.concat("\n").concat(error);
        view.setBackground(ContextCompat.getDrawable(this.requireContext(), R.drawable.error_box_white));
    }

    /**
     * Restores the plain box background used when a field passes validation.
     */
    private void clearError(View view) {
        view.setBackground(ContextCompat.getDrawable(this.requireContext(), R.drawable.empty_box));
    }

    /**
     * Single place for the changed flag read by back and onBackPressed.
     */
    private void setChanged(boolean changed) {
        this.bChanged = changed;
    }

    /**
     * Toolbar back: asks before leaving when there are unsaved changes, else pops this fragment.
     */
    @OnClick(R.id.btnBack)
    public void back() {
        if (this.bChanged) {
            this.showAlert();
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Returning true consumes the system back press while the prompt is shown; false lets normal
     * back handling proceed.
     */
    @Override
    public boolean onBackPressed() {
        if (this.bChanged) {
            this.showAlert();
            return true;
        }
        return false;
    }

    /**
     * Validates the form, then posts the whole configuration to "/epro/3" as a new record (ed_id
     * -1) or an update of currObject.
     */
    @OnClick(R.id.lblAddNewDiary)
    public void saveTapped() {
        try {

            // isValid also builds arrSelForms, which is sent below, so it must run before the
            // request body is built.
            if (!this.isValid()) return;
            int type = this.ddDiaryType.getCurrentValue();

            this.activityIndicator.show();
            JSONObject o = new JSONObject();

            // A new record takes the next sequence after the loaded list, for example 3 loaded
            // configurations give 4; an update keeps its stored sequence and id.
            this.edSeq = this.bNew ? this.config_list.length() + 1 : General.getIntFromObject(this.currObject, "ed_seq");
            this.edID = this.bNew ? -1 : General.getIntFromObject(this.currObject, "ed_id");

            o.put("ed_seq", this.edSeq);
            o.put("ed_msg", this.txtMsgTxt.getText().toString());
            o.put("ed_id", this.edID);
            o.put("ed_name", this.txtName.getText().toString());
            o.put("ed_int_id", this.ddInterval.getCurrentValue());
            o.put("ed_expire", this.txtExpiration.getText().toString());
            o.put("ed_timeunit", this.ddTimeType.getCurrentValue());
            o.put("ed_cw", this.txtCompletion.getText().toString());
            o.put("ed_sel_forms", this.arrSelForms);
            o.put("ed_type", this.ddDiaryType.getCurrentValue());
            o.put("ed_notify", General.numberWithBool(this.cbNotify.isChecked()));
            o.put("ed_fu", General.numberWithBool(this.cbNoNotify.isChecked()));
            o.put("ed_event", this.ddEventForm.getCurrentValue());
            o.put("ed_freq", this.txtFrequency.getText().toString());
            o.put("ed_max", this.txtMaxForms.getText().toString());

            // The weekday time lists are only sent for type 1.
            if (type == 1) {
                o.put("ed_day_array", this.dayArray);
            }

            String url = this.info.wsURL.concat("/epro/3");

            APIHelper api = new APIHelper(requireContext(), this.info);
            api.jsonObjectPostRequest(url, o, (response, success) -> {
                this.activityIndicator.dismiss();
                // Re-enables the add button that isValid disabled, whatever the outcome of the
                // request.
                this.lblAddNew.setEnabled(true);
                this.scrollContent.scrollTo(0, 0);
                if (!success) return;
                this.processSave(response);
            });

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Checks required fields for the chosen diary type, marks each failing control, gathers the
     * messages in errList and shows them in one alert; the add button stays disabled only when
     * validation passes.
     */
    private boolean isValid() throws Exception {

        // Disabled first so the button cannot be tapped again while a save is under way.
        this.lblAddNew.setEnabled(false);
        this.errList = "";

        if (this.txtCompletion.getText().toString().trim().isEmpty()) {
            this.addToErrorList(this.txtCompletion, this.getString(R.string.completion_window_required));
        } else {
            this.clearError(this.txtCompletion);
        }

        if (this.txtExpiration.getText().toString().trim().isEmpty()) {
            this.addToErrorList(this.txtExpiration, this.getString(R.string.expiration_required));
        } else {
            this.clearError(this.txtExpiration);
        }

        if (this.txtName.getText().toString().trim().isEmpty()) {
            this.addToErrorList(this.txtName, this.getString(R.string.name_is_required));
        } else {
            this.clearError(this.txtName);
        }

        if ((this.ddInterval.getCurrentText().trim()).isEmpty()) {
            this.ddInterval.setError(true);
            // Dropdown messages are put in front of errList while text field messages are added at
            // its end.
            this.errList = String.format("%s%n%s", this.getString(R.string.interval_required), this.errList);
        } else {
            this.ddInterval.setError(false);
        }

        if (this.ddDiaryType.getCurrentText().trim().isEmpty()) {
            this.ddDiaryType.setError(true);
            this.errList = String.format("%s%n%s", this.getString(R.string.ediary_type_required), this.errList);
        } else {
            this.ddDiaryType.setError(false);
        }

        if (this.ddTimeType.getCurrentText().trim().isEmpty()) {
            this.ddTimeType.setError(true);
            this.errList = String.format("%s %s%n%s", this.getString(R.string.time_type), this.getString(R.string.required), this.errList);
        } else {
            this.ddTimeType.setError(false);
        }

        // Collects the ids of checked log forms into arrSelForms; at least one must be checked.
        boolean bLogForm = false;
        this.arrSelForms = new JSONArray();
        for (int i = 0; i < this.log_form_list.length(); i++) {
            JSONObject object = this.log_form_list.getJSONObject(i);
            if (General.getBooleanFromObject(object, "checked")) {
                int form_id = General.getIntFromObject(object, "form_id");
                this.arrSelForms.put(form_id);
                bLogForm = true;
            }
        }
        // Transparent background when a form is checked, opaque red when none is.
        this.logFormContainer.setCardBackgroundColor(bLogForm ? 0x00000000 : 0xFFFF0000);
        if (!bLogForm) this.errList = String.format("%s%n%s", this.getString(R.string.please_select_one), this.errList);

        int diaType = this.ddDiaryType.getCurrentValue();
        // Type 1 needs at least one time on at least one weekday; types 2 and 3 need frequency and
        // maximum forms.
        if (diaType == 1) {

            bLogForm = false;
            for (int i = 0; i < this.dayArray.length(); i++) {
                JSONArray arr = this.dayArray.getJSONArray(i);
                if (arr.length() > 0) {
                    bLogForm = true;
                    break;
                }
            }
            this.daysContainer.setBackgroundColor(bLogForm ? 0x00000000 : 0xFFFF0000);
            if (!bLogForm) this.errList = String.format("%s%n%s", this.getString(R.string.please_select_one_time), this.errList);

        } else if (diaType == 2 || diaType == 3) {

            if (this.txtFrequency.getText().toString().trim().isEmpty()) {
                this.addToErrorList(this.txtFrequency, this.getString(R.string.frequency_required));
            } else {
                this.clearError(this.txtFrequency);
            }
            if (this.txtMaxForms.getText().toString().trim().isEmpty()) {
                this.addToErrorList(this.txtMaxForms, this.getString(R.string.max_required));
            } else {
                this.clearError(this.txtMaxForms);
            }

            if (diaType == 3) {
                // For type 3 message text is only required when notify is checked, and an event
                // form must be chosen.
                if (this.cbNotify.isChecked() && this.txtMsgTxt.getText().toString().trim().isEmpty()) {
                    this.addToErrorList(this.txtMsgTxt, this.getString(R.string.message_text_required));
                } else {
                    this.clearError(this.txtMsgTxt);
                }
                if (this.ddEventForm.getCurrentText().trim().isEmpty()) {
                    this.ddEventForm.setError(true);
                    this.errList = String.format("%s%n%s", this.getString(R.string.event_form_required), this.errList);
                } else {
                    this.ddEventForm.setError(false);
                }
            }

        }

        // Trimmed so the leading line breaks from the appended messages alone do not count as an
        // error.
        if (!this.errList.trim().isEmpty()) {
            this.lblAddNew.setEnabled(true);
            Utilities.showAlert(this.getContext(), getString(R.string.save_unsuccessful),
                    String.format("%s:%n%s", this.getString(R.string.fix_error_prior_saving_config), this.errList));
            return false;
        }

        return true;
    }

    /**
     * On a clean save response clears the changed flag and reloads from the service, which
     * rebuilds the table and resets the editor to new mode.
     */
    private void processSave(JSONObject response) {

        String error = General.getErrorFromObject(response);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(),
                    this.getString(R.string.save_review_level_failed),
                    error);
            return;
        }
        // Cleared before the reload so the reload's own field resets start from a clean state.
        this.setChanged(false);
        this.loadForm();

    }

    /**
     * Unsaved-changes prompt; yes pops this fragment, no just closes the prompt.
     */
    private void showAlert() {
        Utilities.customAlert(this.getContext(), this.getString(R.string.changes_not_saved),
                this.getString(R.string.leave_account_manager_before_saving), getString(R.string.yes),
                getString(R.string.no), () -> getParentFragmentManager().popBackStack(), null);
    }

    /**
     * Clears the editor into new-configuration mode without asking about unsaved changes.
     */
    @OnClick(R.id.lblNew)
    public void newTapped() {
        this.goAheadNew();
    }

    /**
     * Handles weekday buttons: maps the tapped button's tag to a day index and opens a time picker
     * for that day.
     */
    @Override
    public void onClick(View view) {
        try {

            int dayHitNum = -1;
            // Index follows the buildDays order, Monday 0 through Sunday 6.
            if (view.getTag().equals(this.getString(R.string.monday))) {
                dayHitNum = 0;
            } else if (view.getTag().equals(this.getString(R.string.tuesday))) {
                dayHitNum = 1;
            } else if (view.getTag().equals(this.getString(R.string.wednesday))) {
                dayHitNum = 2;
            } else if (view.getTag().equals(this.getString(R.string.thursday))) {
                dayHitNum = 3;
            } else if (view.getTag().equals(this.getString(R.string.friday))) {
                dayHitNum = 4;
            } else if (view.getTag().equals(this.getString(R.string.saturday))) {
                dayHitNum = 5;
            } else if (view.getTag().equals(this.getString(R.string.sunday))) {
                dayHitNum = 6;
            }

            TimeOfDayDialog tDialog = new TimeOfDayDialog();
            // The picker starts from that day's current time list and is told the index to return.
            tDialog.setHourArray(this.dayArray.getJSONArray(dayHitNum), dayHitNum);
            tDialog.setCallBack((hourArray, dayIndex) -> {
                try {
                    // The returned list replaces that day's slot in dayArray and the form is
                    // marked changed.
                    this.dayArray.put(dayIndex, hourArray);
                    setChanged(true);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            });
            tDialog.show(this.getParentFragmentManager(), null);

        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Passes the help request to the container with the session info and whether to show the
     * indicator.
     */
    @Override
    public void helpPressed(boolean showIndicator) {
        this.rlContainer.enableHelpMode(this.info, showIndicator, 11);
    }

}
