/*
 * Lets the user define and edit the visit intervals of a study version. Loading runs as a chain of
 * GET requests: versions, then forms, then the intervals of the chosen version, then activities.
 * Each response goes through apiCall and processMethods to the next step by name, and the last
 * step builds the screen. Intervals appear in a RecyclerView. Dragging rows posts new sequence
 * numbers, an underlay button deletes a row, and tapping a row loads it into the edit form below.
 * Saving posts the form and reloads the chain. The form and activity switches are stored inside
 * the formList and activityList JSON objects, and saveTapped reads them back from there. The
 * bchanged flag guards every navigation away from unsaved edits.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits.SVGridViewFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.moverowcallbacks.ItemMoveCallback;
import com.quadetec.datatrakdirect.moverowcallbacks.StartDragListener;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StartDragListener through requestDrag, which the adapter calls. Implements
 * IOnBackPressed through onBackPressed, so the host can ask before the default back action runs.
 */
public class DefineSchVisitsFragment extends Fragment implements StartDragListener, IOnBackPressed {

    /**
     * These views are bound by ButterKnife.bind in onCreateView and are null before it runs.
     */
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.btnInfo) ImageButton btnInfo;
    @BindView(R.id.lyIncludedForms) LinearLayout lyIncludedForms;
    @BindView(R.id.lyIncludedActivities) LinearLayout lyIncludedActivities;
    @BindView(R.id.ddVersion) CustomDD ddVersion;
    @BindView(R.id.lblVersion) TextView lblVersion;
    @BindView(R.id.lblTapRow) TextView lblTapRow;
    @BindView(R.id.ll_table) LinearLayout llTable;
    @BindView(R.id.lblRelative) TextView lblRelative;
    @BindView(R.id.ddRelative) CustomDD ddRelative;
    @BindView(R.id.lblName) TextView lblName;
    @BindView(R.id.txtName) EditText txtName;
    @BindView(R.id.lblVisitDateForm) TextView lblVisitDateForm;
    @BindView(R.id.ddVisitDateForm) CustomDD ddVisitDateForm;
    @BindView(R.id.lblLowRange) TextView lblLowRange;
    @BindView(R.id.lblHighRange) TextView lblHighRange;
    @BindView(R.id.txtLowRange) EditText txtLowRange;
    @BindView(R.id.txtHighRange) EditText txtHighRange;
    @BindView(R.id.lblTimeUnit) TextView lblTimeUnit;
    @BindView(R.id.lblTimePost) TextView lblTimePost;
    @BindView(R.id.ddTimeUnit) CustomDD ddTimeUnit;
    @BindView(R.id.txtTimePost) EditText txtTimePost;
    @BindView(R.id.lblDefineNew) TextView lblDefineNew;
    @BindView(R.id.lblNew) TextView lblNew;
    @BindView(R.id.lblCurrentVisitIntervals) TextView lblCurrentVisitIntervals;
    @BindView(R.id.lblIncludedForms) TextView lblIncludedForms;
    @BindView(R.id.lblIncludedActivities) TextView lblIncludedActivities;
    @BindView(R.id.lblReadOnly) TextView lblReadOnly;
    @BindView(R.id.lblSave) TextView lblSave;

    /**
     * Read from the "Info" argument. It supplies wsURL for every request, segColor for the
     * buttons, and verObject, the version kept between screens. Without arguments it stays null,
     * so setColors fails at info.segColor, and the exception is caught and logged.
     */
    private Info info;
    /**
     * Progress dialog shown while requests are pending. It is created only when arguments are
     * present.
     */
    private AlertDialog activityIndicator;
    /**
     * verList, formList, intervalList and activityList hold the ver_list, form_list, int_list and
     * activity_list arrays from the server. visitDateList and relativeList are dropdown choice
     * arrays built from the forms and the intervals.
     */
    private JSONArray verList, formList, intervalList, activityList, visitDateList, relativeList;
    /**
     * The version whose intervals are shown. Its ver_id goes into every interval request, and its
     * ver_status decides read-only mode.
     */
    private JSONObject verObject;
    /**
     * List copy of intervalList that backs the adapter. Delete and reorder change this list, and
     * then intervalList is rebuilt from it.
     */
    private ArrayList<JSONObject> arrIntervalList;
    private DMRecViewAdapter mAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * bNew is true while the form holds a new interval, and bchanged while it holds unsaved edits.
     * bUseVer is the server's use_version_control flag. isLoaded is set once the full load chain
     * has finished, so a recreated view reuses the data instead of fetching again.
     */
    private boolean bNew, bchanged, bUseVer, isLoaded =false;
    /**
     * Newline-separated validation messages built up by saveTapped. Any text in it blocks the
     * save.
     */
    private String errlist;
    /**
     * i is a shared loop counter used by several methods, while the inner loops declare their own
     * local i. seqcount is the number of sequence-save requests still waiting for a callback.
     */
    private int i, seqcount;
    /**
     * The interval being edited, or null for a new one. bNew and currObject change together in
     * goAheadNew and goAheadLoad.
     */
    private JSONObject currObject;
    /**
     * The tapped row, held until goAheadLoad runs, either at once or after the user confirms
     * leaving unsaved edits.
     */
    private JSONObject pendingObject;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. Data
     * comes in through the arguments bundle.
     */
    public DefineSchVisitsFragment() {

    }

    /**
     * Inflates and binds the layout and attaches the text watchers. It then reads the arguments
     * and calls setColors, which either starts the load chain or rebuilds the screen from data
     * already loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_define_sch_visits, container, false);
        ButterKnife.bind(this, view);

        // The watchers are attached before any programmatic setText. For that reason goAheadNew
        // and goAheadLoad must clear the changed flag after they fill the fields.
        addTextChangeListener(txtName);
        addTextChangeListener(txtLowRange);
        addTextChangeListener(txtHighRange);
        addTextChangeListener(txtTimePost);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        setColors();
        return view;
    }

    /**
     * Applies the labels and colours, then decides between loading and rebuilding. Any exception,
     * including one from a missing info, is only logged.
     */
    private void setColors() {

        try{
            lblDone.setVisibility(View.VISIBLE);
            lblDone.setText(getString(R.string.done));

            btnInfo.setVisibility(View.VISIBLE);
            btnInfo.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_grid));

            navTitle.setText(getString(R.string.define_sch_visits));

            scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
            // The content stays hidden until setUpView has data to show.
            scrollContent.setVisibility(View.GONE);

            lblTapRow.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            lblRelative.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            lblName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            lblVisitDateForm.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            lblLowRange.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            lblHighRange.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            lblTimeUnit.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            lblTimePost.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            lblDefineNew.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            lblCurrentVisitIntervals.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            lblIncludedForms.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            lblIncludedActivities.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

            General.makeBuilderButton(lblSave, info.segColor);

            // On first creation the data is fetched. When the view is recreated after a completed
            // load, the stored arrays are redrawn without a request.
            if (isLoaded){
                setUpView();
            }else {
                loadForm();
            }
        }catch (Exception e){
            Log.e("UnSch_setUpView", e.toString());
        }
    }

    /**
     * First step of the load chain. The dialog shown here is dismissed by setUpView at the end, by
     * a failed request, or by a server error in processMethods.
     */
    private void loadForm() {

        String ws = info.wsURL.concat("/version/1");
        activityIndicator.show();

        apiCall(ws, "processVesrions", "Error Getting Versions");
    }

    /**
     * Stores the versions and the version-control flag, then requests the forms.
     */
    private void processVesrions(JSONObject jo) throws JSONException {

        verList = jo.getJSONArray("ver_list");
        bUseVer = General.getBooleanFromObject(jo,"use_version_control");

        String ws = info.wsURL.concat("/form/2");
        apiCall(ws, "processForms", "Error Getting Study Forms");
    }

    /**
     * setupddVersion must run before the interval request because it picks verObject. For example,
     * a ver_id of 7 gives the URL wsURL + "/visit/1/7".
     */
    private void processForms(JSONObject jo) throws Exception {

        formList = jo.getJSONArray("form_list");

        setupddVersion();

        int ver_id = General.getIntFromObject(verObject, "ver_id");

        String ws = String.format("%s/visit/1/%s", info.wsURL, ver_id);
        apiCall(ws, "processIntervals", "Error Getting Visit Intervals");
    }

    /**
     * The next request uses /visit/1 without a version id, and its response is read for
     * activity_list.
     */
    private void processIntervals(JSONObject jo) throws JSONException {

        intervalList = jo.getJSONArray("int_list");

        String ws = info.wsURL.concat("/visit/1");
        apiCall(ws, "processActivities", "Error Getting Activities");
    }

    /**
     * isLoaded is set before building the view, so a later view recreation skips the fetch.
     */
    private void processActivities(JSONObject jo) throws Exception {

        isLoaded = true;
        activityList = jo.getJSONArray("activity_list");

        setUpView();
    }

    /**
     * Builds the dropdowns from the loaded arrays and resets the form to a new interval. It then
     * copies the intervals into the adapter list, closes the dialog and draws the table.
     */
    private void setUpView() throws Exception {

        scrollContent.setVisibility(View.VISIBLE);

        setupddVersion();

        visitDateList = General.makeFieldChoices(formList, "form_name", "form_id");
        // The blank first choice of each list has value -1, and the code treats -1 as no
        // selection, as saveTapped does for the time unit.
        ddVisitDateForm.setFieldValue(visitDateList, -1);
        ddVisitDateForm.setEventListener((cDD, curChoice, curValue) -> setChanged (true));

        relativeList = General.makeFieldChoices(intervalList, "int_name", "int_id");
        ddRelative.setFieldValue(relativeList, -1);
        ddRelative.setEventListener((cDD, curChoice, curValue) -> setChanged (true));

        // Time unit codes are 1 for Day, 2 for Hour and 3 for Minute. These are the values sent as
        // int_timeunit and reselected from it in goAheadLoad.
        JSONArray unitList = new JSONArray();
        unitList.put(General.makeChoice("", -1, false));
        unitList.put(General.makeChoice("Day", 1, true));
        unitList.put(General.makeChoice("Hour", 2, true));
        unitList.put(General.makeChoice("Minute", 3, true));

        ddTimeUnit.setFieldValue(unitList, -1);
        ddTimeUnit.setEventListener((cDD, curChoice, curValue) -> setChanged (true));

        goAheadNew();
        bNew = true;
        lblNew.setVisibility(View.GONE);

        // Rebuilt from intervalList every time, so the adapter shows the latest server list after
        // a reload.
        arrIntervalList = new ArrayList<>();
        for (i = 0; i < intervalList.length(); i++) {
            JSONObject jo = intervalList.getJSONObject(i);
            arrIntervalList.add(jo);
        }

        activityIndicator.dismiss();
        configureTable();
        // Cleared last so the freshly built screen counts as having no unsaved edits.
        setChanged (false);
    }

    /**
     * Builds the version choices behind a blank -1 entry, each labelled as version and status
     * text. For example, version "3" with status "Draft" shows as "3(Draft)". It then selects a
     * version and stores it in info.
     */
    private void setupddVersion() throws Exception {

        JSONArray verChoice = new JSONArray();
        verChoice.put(General.makeChoice("", -1, false));

        for (i = 0; i < verList.length(); i++) {

            JSONObject jo = verList.getJSONObject(i);

            int verId = General.getIntFromObject(jo, "ver_id");
            // Overwritten on every pass, so after the loop verObject is the last entry in verList.
            // If the list is empty it keeps its earlier value.
            verObject = jo;

            String verStr = General.getStringFromObject(jo, "ver_version");
            String status = General.getStringFromObject(jo, "ver_status_txt");

            verChoice.put(General.makeChoice(String.format("%s(%s)", verStr, status), verId, true));
        }

        ddVersion.setFieldValue(verChoice, -1);
        ddVersion.setEventListener((cDD, curChoice, curValue) -> setChanged (true));
        // The default selection is that last version.
        int verId = General.getIntFromObject(verObject, "ver_id");

        // A version already stored in info takes precedence. Otherwise the default is saved into
        // info, so later loads and other screens given this Info start from the same version.
        if (info.verObject != null){
            verId = General.getIntFromObject(info.verObject, "ver_id");
            verObject = info.verObject;
        }else {
            info.verObject = verObject;
        }

        ddVersion.setSelection(verId);

        // With version control off, the dropdown is hidden but verObject is still chosen and sent
        // with every request.
        if (! bUseVer) {
            ddVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the table with a new RecyclerView on each call, which happens after the first load
     * and after every reorder. The adapter's callbacks route row binding, row taps and finished
     * moves back into this fragment.
     */
    private void configureTable() {

        mAdapter = null;

        int verStatus = General.getIntFromObject(verObject, "ver_status");

        // Removing the old views first keeps repeated calls from stacking several tables.
        llTable.removeAllViews();

        final RecyclerView recyclerView = new RecyclerView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        int margins = Utilities.dpToPx(3);
        params.setMargins(margins, margins, margins, margins);
        llTable.addView(recyclerView, params);

        mAdapter = new DMRecViewAdapter(arrIntervalList, this,
                new DMRecViewAdapter.Listener() {
                    public void bindViewHolder(final CardViewHolder holder, int row, JSONObject jo) {
                        bindTableRow(holder, row, jo);
                    }

                    public void selectedRow(int row, JSONObject jo) {
                        didSelectTableRow(jo);
                    }

                    @Override
                    public void onMoved(ArrayList<JSONObject> arrSource) {
                        saveTableRowSequences(arrSource);
                    }
                });

        ItemMoveCallback callback;
        // The callback is told whether ver_status equals 1. Its underlay button passes the row
        // position to deleteInterval.
        callback = new ItemMoveCallback(mAdapter, (verStatus == 1), true, recyclerView, getContext()) {

            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                underlayButtons.add(new UnderlayButton(pos -> deleteInterval(pos)));
            }
        };

        // Kept in a field so requestDrag can start drags on it.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Called by the adapter through StartDragListener. It relies on configureTable having set
     * itemTouchHelper.
     */
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Shows int_name as the row title and sets the row view's id to its position.
     */
    private void bindTableRow(final CardViewHolder holder, int row, JSONObject jo) {

        String name = General.getStringFromObject(jo, "int_name");

        holder.lblTitle.setText(name);

        int padding = Utilities.dpToPx(10);
        holder.lblTitle.setPadding(padding, padding, padding, padding);
        holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        holder.row.setId(row);
    }

    /**
     * With unsaved edits the user is asked first, and "Load" in showAlert resumes with
     * goAheadLoad.
     */
    private void didSelectTableRow(JSONObject jo) {

        // Kept aside before the prompt; goAheadLoad makes it current only if the user confirms.
        pendingObject = jo;

        if (bchanged) {
            showAlert("Load");
        } else {
            goAheadLoad();
        }
    }

    /**
     * Asks first. On yes it posts int_id and ver_id to /visit/3. Only a successful response with
     * an empty error removes the row at pos, and the form is reset in case it held the deleted
     * interval. On no, the list is redrawn. A failed request only closes the dialog.
     */
    private void deleteInterval(int pos) {

        Utilities.customAlert(getContext(), "Confirm Delete Interval",
                "Are you sure you want to delete this Interval? Deleting, will remove this interval from the study.",
                getString(R.string.yes), getString( R.string.no),
                () -> {

                    String intId = General.getStringFromObject(arrIntervalList.get(pos),"int_id");

                    activityIndicator.show();
                    String ws = info.wsURL.concat("/visit/3");

                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("int_id", intId);
                        jo.put("ver_id", General.getIntFromObject(verObject,"ver_id"));

                        new APIHelper(requireContext(), info).jsonObjectPostRequest(ws, jo, (joResponse, success) -> {
                            activityIndicator.dismiss();

                            if (success) {
                                String jsonError = General.getStringFromObject(joResponse,"error").trim();

                                if (! jsonError.isEmpty()) {
                                    Utilities.showWsError(requireContext(), getString(R.string.delete_interval_failed), jsonError);
                                } else {
                                    arrIntervalList.remove(pos);
                                    // Rebuilt so a later new interval's sequence, the list length
                                    // plus one, counts the remaining rows.
                                    intervalList = new JSONArray(arrIntervalList);
                                    goAheadNew();
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e("DefineSch_deleteInt", e.toString());
                    }}, () -> mAdapter.notifyDataSetChanged());
    }

    /**
     * Numbers the rows 1 to n in their new order and sends one /visit/2 request per row. For
     * example, three rows produce three requests with int_seq 1, 2 and 3. The value is written
     * into the row objects too, so the local copies match what was sent.
     */
    private void saveTableRowSequences(ArrayList<JSONObject> arrSource) {

        int seq = 1;

        try {
            int iposVer = General.getIntFromObject(verObject, "ver_id");
            // seqcount counts requests still outstanding. It rises once per request sent and falls
            // in each callback; checkFinished polls it.
            seqcount = 0;

            // seqcount rises after each send and falls in each callback, on success and on failure
            // alike, so checkFinished sees zero only when every reply has arrived.
            for(JSONObject jo : arrSource) {

                JSONObject jint = new JSONObject();
                int intId = General.getIntFromObject(jo, "int_id");
                jint.put("int_seq", seq);
                jo.put("int_seq", seq);
                // ver_id here is verObject's, the version whose intervals are shown.
                jint.put("ver_id", iposVer);
                jint.put("int_id", intId);

                String ws = info.wsURL.concat("/visit/2");
                activityIndicator.show();

                new APIHelper(requireContext(), info).jsonObjectPostRequest(ws, jint, (joResponse, success) -> {

                    if (success) {
                        String jsonError = General.getStringFromObject(joResponse,"error").trim();

                        if (! jsonError.isEmpty()) {
                            Utilities.showWsError(requireContext(), getString(R.string.save_sequence_failed), jsonError);
                        }
                        seqcount--;
                    } else {
                        // A failed request closes the dialog at once. The table is still rebuilt
                        // only when checkFinished finds the count at zero.
                        activityIndicator.dismiss();
                        seqcount--;
                    }});
                seq += 1;
                seqcount++;
            }

            // Rebuilt from arrIntervalList, whose objects now carry the new int_seq values.
            intervalList = new JSONArray(arrIntervalList);

            // First check after 100 ms. checkFinished then repeats every 500 ms.
            new Handler(Looper.getMainLooper()).postDelayed(this::checkFinished, 100);
        } catch (Exception e) {
            Log.e("DefineSch_saveSeq", e.toString());
        }
    }

    /**
     * Polls until all sequence requests have answered, then closes the dialog and redraws the
     * table. If a callback never arrives, the polling continues.
     */
    private void checkFinished() {

        if (seqcount <= 0) {
            activityIndicator.dismiss();
            configureTable();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(this::checkFinished, 500);
        }
    }

    /**
     * Puts the form in new-interval mode. It clears the text fields and dropdowns and rebuilds the
     * form and activity switches all off. It then applies the read-only rule and clears the
     * changed flag that the setText(null) calls raised.
     */
    private void goAheadNew() {
        bNew = true;
        lblNew.setVisibility(View.GONE);
        currObject = null;

        lblDefineNew.setText(String.format("%s", "Define New Interval"));
        lblSave.setText(String.format("%s", "Save New Interval"));

        General.makeBuilderButton(lblSave, info.segColor);

        txtHighRange.setText(null);
        txtLowRange.setText(null);
        txtName.setText(null);
        txtTimePost.setText(null);

        ddTimeUnit.setSelection(-1);
        ddRelative.setSelection(-1);
        ddVisitDateForm.setSelection(-1);

        // Passing empty arrays leaves every include and Required switch unchecked. These calls
        // also replace the switch references stored in formList and activityList.
        displayForms(new JSONArray());
        displayActivities(new JSONArray());

        hideSaveButton();

        setChanged(false);
    }

    /**
     * The form is read-only only when version control is on and ver_status is above 1. For
     * example, status 2 disables Save at half opacity and shows the read-only label, while status
     * 1, or version control off, keeps Save enabled.
     */
    private void hideSaveButton() {

        int verStatus = General.getIntFromObject(verObject, "ver_status");
        boolean bReadOnly = bUseVer && (verStatus > 1);

        lblSave.setEnabled(!bReadOnly);
        lblSave.setAlpha(bReadOnly ? .5f : 1f);
        lblReadOnly.setVisibility(bReadOnly ? View.VISIBLE : View.GONE);
    }

    /**
     * Draws one switch and name per entry of activityList. A switch starts checked when actList
     * holds an object with the same act_id, so [{"act_id":4}] checks only activity 4.
     */
    private void displayActivities(JSONArray actList) {

        lyIncludedActivities.removeAllViews();

        try {
            for (i = 0; i < activityList.length(); i++) {

                JSONObject jo = activityList.getJSONObject(i);

                LinearLayout actLayout = new LinearLayout(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                actLayout.setOrientation(LinearLayout.HORIZONTAL);
                actLayout.setPadding(5,5,5,5);

                ContextThemeWrapper cw = new ContextThemeWrapper(getContext(), R.style.customSwitch);
                CustomSwitch cSwitch = new CustomSwitch(cw);
                cSwitch.setLayoutParams(params);
                addSwitchListener(cSwitch);

                String actName = General.getStringFromObject(jo, "act_name");
                int actId = General.getIntFromObject(jo, "act_id");
                // The switch is stored in the activity's own JSON object under "switch", where
                // saveTapped reads its state. Its tag holds the act_id.
                jo.put("switch", cSwitch);
                cSwitch.setTag(actId);

                params.setMargins(10, 0,0,0);
                TextView act = new TextView(getContext());
                act.setText(actName);
                act.setTextSize(15);
                act.setLayoutParams(params);
                act.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

                cSwitch.setChecked(false);

                for (int i=0; i < actList.length(); i++) {

                    JSONObject actSaved = actList.getJSONObject(i);
                    if (General.getIntFromObject(actSaved, "act_id") == actId) {
                        cSwitch.setChecked(true);
                        break;
                    }
                }

                actLayout.addView(cSwitch);
                actLayout.addView(act);
                lyIncludedActivities.addView(actLayout);
                setChanged (false);
            }
        } catch (Exception e){
            Log.e("DefineSch_dispActs", e.toString());
        }}

    /**
     * Any toggle of an include or Required switch marks the form changed.
     */
    private void addSwitchListener(CustomSwitch cSwitch) {

        cSwitch.setCallBack(status -> setChanged (true));
    }

    /**
     * Typing a non-empty value marks the form changed and clears that field's error box. Emptying
     * a field also marks the form changed; goAheadNew clears the flag after its setText(null)
     * calls.
     */
    private void addTextChangeListener(EditText txt) {

        txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (txt.getText().toString().isEmpty()) {
                    setChanged (true);
                } else {
                    clearError(txt);
                    setChanged (true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    /**
     * Appends a line to errlist and outlines the view. For example, an empty name and an empty
     * time field give "\nInterval Name is required\nTime Post Treatment is required".
     */
    private void addToErrorList(View view, String err) {

        errlist += "\n" + err;
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View view) {
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    /**
     * Unsaved edits show as a " **" suffix on the Done label, for example "Done **".
     */
    private void setChanged(boolean changed) {

        bchanged = changed;
        lblDone.setText(bchanged ? String.format("%s **", getString(R.string.done)) : getString(R.string.done));
    }

    /**
     * Draws one row per form in two columns: the include switch with the form name, and the
     * Required switch with its label. A form is switched on when arrForms holds its form_id, and
     * Required then takes that entry's form_req.
     */
    private void displayForms(JSONArray arrForms) {

        try {
            lyIncludedForms.removeAllViews();

            for (i = 0; i < formList.length(); i++) {

                JSONObject jo = formList.getJSONObject(i);

                LinearLayout parentLayout = new LinearLayout(getContext());
                parentLayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout formLayout = new LinearLayout(getContext());
                formLayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout reqLayout = new LinearLayout(getContext());
                reqLayout.setOrientation(LinearLayout.HORIZONTAL);

                // Each column is half the screen width, so a 1080 px screen gives two 540 px
                // columns.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        Utilities.getScreenWidth(requireActivity()) / 2,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                formLayout.setLayoutParams(params1);
                reqLayout.setLayoutParams(params1);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                parentLayout.setPadding(5,5,5,5);

                ContextThemeWrapper cw = new ContextThemeWrapper(getContext(), R.style.customSwitch);
                CustomSwitch cSwitch = new CustomSwitch(cw);
                cSwitch.setLayoutParams(params);

                String strFormName = General.getStringFromObject(jo, "form_name");
                int formId = General.getIntFromObject(jo, "form_id");
                // The include switch, the Required switch and its label are stored in the form's
                // JSON object. saveTapped reads "switch" and "req_switch" from there.
                jo.put("switch", cSwitch);
                cSwitch.setTag(formId);

                addSwitchListener(cSwitch);

                params.setMargins(10,0,0,0);
                TextView lblFormName = new TextView(getContext());
                lblFormName.setText(strFormName);
                lblFormName.setTextSize(15);
                lblFormName.setLayoutParams(params);
                lblFormName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

                boolean bfRequired = false;
                cSwitch.setChecked(false);

                for (int i = 0; i < arrForms.length(); i++) {

                    JSONObject jsonFormItem = arrForms.getJSONObject(i);

                    if (General.getIntFromObject(jsonFormItem, "form_id") == formId) {
                        bfRequired = General.getBooleanFromObject(jsonFormItem, "form_req");
                        cSwitch.setChecked(true);
                        break;
                    }
                }

                CustomSwitch reqSwitch = new CustomSwitch(cw);
                jo.put("req_switch", reqSwitch);

                addSwitchListener(reqSwitch);

                // Required starts on only for a form included with form_req true. Every other form
                // starts with it off.
                reqSwitch.setChecked(bfRequired == true);
                params.setMargins(30,0,0,0);
                reqSwitch.setLayoutParams(params);

                TextView lblReq = new TextView(getContext());
                params.setMargins(10, 0,0,0);
                lblReq.setLayoutParams(params);
                lblReq.setText(String.format("%s", "Required"));
                lblReq.setTextSize(15);
                lblReq.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                jo.put("req_label", lblReq);

                formLayout.addView(cSwitch);
                formLayout.addView(lblFormName);
                reqLayout.addView(reqSwitch);
                reqLayout.addView(lblReq);

                parentLayout.addView(formLayout);
                parentLayout.addView(reqLayout);
                lyIncludedForms.addView(parentLayout);
            }
            setChanged(false);
        } catch (Exception e) {
            Log.e("DefineSch_dispForms", e.toString());
        }
    }

    /**
     * Asks before discarding unsaved edits. "Load" loads the tapped row, "Back" pops this fragment,
     * and any other value starts a new interval. Declining does nothing.
     */
    private void showAlert(final String nav) {

        Utilities.customAlert(getContext(), getString(R.string.changes_not_saved),
                getString(R.string.leave_form_before_saving),
                getString(R.string.yes),
                getString(R.string.no),
                () -> {
                    // "Load" comes from didSelectTableRow, "Back" from back and onBackPressed, and
                    // "New" from newTapped, which reaches the default case.
                    switch (nav) {
                        case "Load":
                            goAheadLoad();
                            break;
                        case "Back":
                            getParentFragmentManager().popBackStack();
                            break;
                        default:
                            goAheadNew();
                            break;
                    }}, null);
    }

    /**
     * Moves the pending row into currObject and switches to edit mode. It fills each field from
     * the interval's keys, so an int_neg_slack of 2 shows as "2". The interval must carry
     * form_list and activity_list arrays. If one is missing, the exception is logged, the fields
     * already filled stay, and the changed flag is still cleared by the call after the catch.
     */
    private void goAheadLoad() {

        try {
            currObject = pendingObject;
            JSONObject jo = currObject;

            bNew = false;
            lblNew.setVisibility(View.VISIBLE);
            General.makeBuilderButton(lblNew, info.segColor);

            lblDefineNew.setText(String.format("%s", "Edit Existing Interval"));
            lblSave.setText(String.format("%s", "Save Existing Interval"));
            General.makeBuilderButton(lblSave, info.segColor);

            txtName.setText (General.getStringFromObject(jo, "int_name"));
            ddTimeUnit.setSelection(General.getIntFromObject(jo, "int_timeunit"));
            txtTimePost.setText (String.valueOf(General.getIntFromObject(jo, "int_days_post_tx")));
            txtLowRange.setText (String.valueOf(General.getIntFromObject(jo, "int_neg_slack")));
            txtHighRange.setText (String.valueOf(General.getIntFromObject(jo, "int_pos_slack")));
            ddRelative.setSelection (General.getIntFromObject(jo, "int_relative"));
            ddVisitDateForm.setSelection(General.getIntFromObject(jo, "int_vd_form_id"));

            JSONArray jInt = jo.getJSONArray("form_list");
            displayForms(jInt);

            JSONArray jActs = jo.getJSONArray("activity_list");
            displayActivities(jActs);

            setChanged (false);
        } catch (Exception e) {
            Log.e("DefineSch_goAhea", e.toString());
        }
        setChanged (false);
    }

    /**
     * Starting a new interval discards edits, so unsaved changes go through the prompt first.
     */
    @OnClick(R.id.lblNew)
    public void newTapped() {
        if (bchanged) {
            showAlert("New");
        } else {
            goAheadNew();
        }
    }

    /**
     * Save is disabled at once so repeated taps can't send twice. It is enabled again when
     * validation fails or a response arrives. Validation requires the four text fields to be
     * non-blank, a time unit to be chosen, and at least one form or activity to be switched on.
     */
    @OnClick(R.id.lblSave)
    public void saveTapped() {

        lblSave.setEnabled(false);
        errlist = "";

        if (requireActivity() != null && requireActivity().getCurrentFocus() != null) {
            requireActivity().getCurrentFocus().clearFocus();
        }

        if (txtName.getText().toString().trim().isEmpty()) {
            addToErrorList(txtName, "Interval Name is required");
        } else {
            clearError(txtName);
        }

        if (txtTimePost.getText().toString().trim().isEmpty()) {
            addToErrorList(txtTimePost, "Time Post Treatment is required");
        } else {
            clearError(txtTimePost);
        }

        if (txtLowRange.getText().toString().trim().isEmpty()) {
            addToErrorList(txtLowRange, "Low Range of Visit Window is required");
        } else {
            clearError(txtLowRange);
        }

        if (txtHighRange.getText().toString().trim().isEmpty()) {
            addToErrorList(txtHighRange, "High Range of Visit Window is required");
        } else {
            clearError(txtHighRange);
        }

        if (ddTimeUnit.getCurrentValue() == -1) {
            ddTimeUnit.setError(true);
            errlist += "\n" + "Time Unit is required";
        } else {
            ddTimeUnit.setError(false);
        }

        try {
            CustomSwitch cs;
            // status stays true only while no form switch is on. The activity loop runs only in
            // that case, and true at the end means nothing was selected.
            boolean status = true;
            for (int i = 0; i < formList.length(); i++) {
                JSONObject jo = formList.getJSONObject(i);
                cs = (CustomSwitch) jo.get("switch");
                if (cs.isChecked()) {
                    status = false;
                    break;
                }
            }

            if (status) {
                for (int i = 0; i < activityList.length(); i++) {
                    JSONObject jo = activityList.getJSONObject(i);
                    cs = (CustomSwitch) jo.get("switch");
                    if (cs.isChecked()) {
                        status = false;
                        break;
                    }
                }
            }

            if (status) {
                addToErrorList(lyIncludedForms, "You must select at least one form or activity");
            } else {
                clearError(lyIncludedForms);
            }

            // errlist starts empty for each tap, so any recorded error makes it non-blank.
            if (! errlist.trim().isEmpty()) {
                lblSave.setEnabled(true);
                Utilities.showAlert(getContext(), getString(R.string.save_interval_unsuccessful), String.format("%s: %s", getString(R.string.fix_errors_prior_saving_interval), errlist));
                return;
            }

            activityIndicator.show();

            JSONObject jint = new JSONObject();
            // -1 marks a new interval. An edit sends the loaded interval's int_id.
            jint.put("int_id", bNew ? -1 : General.getIntFromObject(currObject, "int_id"));
            jint.put("ver_id", General.getIntFromObject(verObject, "ver_id"));
            jint.put("int_name", txtName.getText().toString());
            jint.put("int_timeunit", ddTimeUnit.getCurrentValue());
            // The three number fields are sent as their text, without parsing.
            jint.put("int_days_post_tx", txtTimePost.getText().toString());
            jint.put("int_neg_slack", txtLowRange.getText().toString());
            jint.put("int_pos_slack", txtHighRange.getText().toString());
            jint.put("int_relative", ddRelative.getCurrentValue());
            jint.put("int_vd_form_id", ddVisitDateForm.getCurrentValue());

            // An edited interval keeps its int_seq. A new one (-1) goes after the existing ones,
            // numbered from 1 as the drag re-sequencing does, so five existing intervals give 6.
            int seq = bNew ? -1 : General.getIntFromObject(currObject, "int_seq");

            if (seq == -1) {
                seq = intervalList.length() + 1;
            }

            jint.put("int_seq", seq);

            // Each included form becomes {form_id, form_req}, with form_req converted from the
            // Required switch by General.numberWithBool.
            JSONArray formArray = new JSONArray();

            for (int i = 0; i < formList.length(); i++) {
                JSONObject JFob = formList.getJSONObject(i);
                CustomSwitch on = (CustomSwitch) JFob.get("switch");

                if (on.isChecked()) {
                    JSONObject forms = new JSONObject();
                    CustomSwitch onfb = (CustomSwitch) JFob.get("req_switch");
                    int id = General.getIntFromObject(JFob,"form_id");

                    forms.put("form_id", id);
                    forms.put("form_req", General.numberWithBool(onfb.isChecked()));
                    formArray.put(forms);
                }
            }

            jint.put("formList", formArray);

            // Activities are sent as a plain array of act_id values, for example [4, 9].
            JSONArray actList = new JSONArray();

            for (int i = 0; i < activityList.length(); i++) {

                JSONObject JSact = activityList.getJSONObject(i);
                CustomSwitch switcher = (CustomSwitch) JSact.get("switch");

                if (switcher.isChecked() == true) {
                    int id = General.getIntFromObject(JSact, "act_id");
                    actList.put(id);
                }
            }

            jint.put("activityList", actList);

            String ws = info.wsURL.concat("/visit/1");
            // Whatever the outcome, the dialog closes, Save is enabled again and the form scrolls
            // back to the top.
            new APIHelper(requireContext(), info).jsonObjectPostRequest(ws, jint, (joResponse, success) -> {
                activityIndicator.dismiss();
                lblSave.setEnabled(true);
                scrollContent.scrollTo(0, 0);
                // A failed request has already been reported, and the entries stay for another try.
                if (!success) return;

                try {
                    processSaveForm(joResponse);
                } catch (JSONException e){
                    Log.e("DefineSch_save2", e.toString());
                }
                setChanged (false);
            });
        } catch (Exception e) {
            Log.e("DefineSch_save1", e.toString());
        }
    }

    /**
     * A server error is shown and the entries are kept. Otherwise the form is reset and the whole
     * load chain runs again, so the table shows the saved interval.
     */
    private void processSaveForm(JSONObject jo) throws JSONException {

        String jsonError = General.getStringFromObject(jo,"error").trim();

        if (! jsonError.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_visit_failed), jsonError);
        }else {
            setChanged (false);
            goAheadNew();
            loadForm();
        }
    }

    /**
     * Leaves straight away when nothing is unsaved. Otherwise the prompt decides.
     */
    @OnClick(R.id.btnBack)
    public void back() {
        if (bchanged) {
            showAlert("Back");
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onBackPressed() {
        //*** Returns true to say handled - so don't perform default back action
        //*** Returns false if not handled and default back action will run

        if (bchanged) {
            showAlert("Back");
            return true;
        } else {
            return false;
        } }

    /**
     * Opens SVGridViewFragment with the same Info. The cast requires the host activity to be
     * HomeActivity.
     */
    @OnClick(R.id.btnInfo)
    void gridTapped() {

        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        SVGridViewFragment f = new SVGridViewFragment();
        f.setArguments(bundle);

        ((HomeActivity) requireActivity()).goToFragment(f);
    }

    /**
     * Sends a GET request and passes a successful response to processMethods along with the name
     * of the next step. A failed request only closes the dialog, which ends the chain. An
     * exception from a step is logged.
     */
    private void apiCall(String url, String methodName, String txtError) {

        APIHelper apiHelper = new APIHelper(requireContext(), info);

        apiHelper.jsonObjectGetRequest(url, (joResponse, success) -> {

            if (success) {
                try {
                    processMethods(joResponse, methodName, txtError);
                } catch (Exception e) {
                    Log.e("FB_Fragment", e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * A non-empty "error" field stops the chain with an alert, because every caller passes a
     * message. Otherwise the response goes to the step whose name matches methodName exactly,
     * spelling included, and an unknown name does nothing.
     */
    private void processMethods(JSONObject joResponse, String methodName, String txtError) throws Exception {

        String jsonError = General.getStringFromObject(joResponse,"error").trim();

        if (!jsonError.isEmpty() && txtError != null) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), txtError, jsonError);
            return;
        }

        switch (methodName) {
            case "processVesrions":
                processVesrions(joResponse);
                break;
            case "processForms":
                processForms(joResponse);
                break;
            case "processIntervals":
                processIntervals(joResponse);
                break;
            case "processActivities":
                processActivities(joResponse);
                break;
        }
    }
}
