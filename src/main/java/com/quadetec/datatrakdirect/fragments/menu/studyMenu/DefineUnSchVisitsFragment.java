/*
 * Lets a user list, create, edit, reorder and delete the unscheduled events of a study version
 * through a web service. Setup in setColors ends in loadForm, which chains three GET requests:
 * versions, then study forms, then the events of the resolved version. Each callback starts the
 * next request, and processIntervals fills both dropdowns, the event list and a blank editor. Row
 * taps, the New label and back navigation go through showAlert while bChanged is set, so unsaved
 * edits are confirmed before being discarded. Saves, deletes and drag reorders POST to the
 * service, and a save or a version change reruns the whole load chain.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.graphics.Color;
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
import com.quadetec.datatrakdirect.adapters.DMRecViewAdapter;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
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
 * Acts as its own drag listener: the adapter built in configureTable is handed this fragment, and
 * requestDrag forwards to the current ItemTouchHelper. Back presses are intercepted through
 * onBackPressed.
 */
public class DefineUnSchVisitsFragment extends Fragment implements IOnBackPressed, StartDragListener {

    private static final String TAG = "DefineUnSchVisits";

    /**
     * Parcelable read from the "Info" argument. It supplies wsURL, segColor for button styling and
     * verObject, which this screen both reads and writes so the chosen version is kept on it.
     */
    private Info info;

    @BindView(R.id.btnBack)
    ImageButton btnBack;

    @BindView(R.id.scrollContent)
    ScrollView scrollContent;

    @BindView(R.id.navTitle)
    TextView navTitle;

    @BindView(R.id.lblSaveInterval)
    TextView lblSaveInterval;

    @BindView(R.id.lblReadOnly)
    TextView lblReadOnly;

    @BindView(R.id.lblVersion)
    TextView lblVersion;

    @BindView(R.id.lblTableStyle)
    TextView lblTableStyle;

    @BindView(R.id.lblName)
    TextView lblName;

    @BindView(R.id.txtName)
    EditText txtName;

    @BindView(R.id.swCyclical1)
    CustomSwitch swCyclical1;

    @BindView(R.id.swFixed1)
    CustomSwitch swFixed1;

    @BindView(R.id.lblIncludedForms)
    TextView lblIncludedForms;

    @BindView(R.id.lyIncludedForms)
    LinearLayout lyIncludedForms;

    @BindView(R.id.lblNew)
    TextView lblNew;

    @BindView(R.id.lblDefineNew)
    TextView lblDefineNew;

    @BindView(R.id.ddVersion)
    CustomDD ddVersion;

    @BindView(R.id.lblUnsheduledEvents)
    TextView lblUnsheduledEvents;

    @BindView(R.id.ddTableStyle)
    CustomDD ddTableStyle;

    @BindView(R.id.ll_table)
    LinearLayout llTable;

    /**
     * Progress dialog shown around requests. The load chain dismisses it at its last request or
     * when a request or reply fails.
     */
    private AlertDialog activityIndicator;
    private JSONArray verList;
    /**
     * Study forms for the current version. displayForms stores each form's on-screen switch inside
     * its object under "switch", and saveTapped reads it back from there.
     */
    private JSONArray formList;
    /**
     * Raw events from the last load; its length sets the sequence given to a new event.
     */
    private JSONArray unschedList;
    private JSONObject verObject;
    /**
     * Rows shown by the adapter, copied from unschedList so that deletes change only this list.
     */
    private ArrayList<JSONObject> arrUnSchVisits;

    /**
     * Version control flag from the versions reply; together with ver_status it decides in
     * hideSaveButton whether saving is allowed.
     */
    private boolean bUseVer = false;
    /**
     * Set by edits in the editor and cleared after a reset, a load or a successful save. While
     * set, navigation asks for confirmation first.
     */
    private boolean bChanged = false;
    /**
     * Event being edited, or null for a new one; saveTapped reads its ev_id and ev_seq when bNew
     * is false.
     */
    private JSONObject currObject;
    /**
     * Row chosen in the list, held until goAheadLoad runs, possibly after the confirm dialog.
     */
    private JSONObject pendingObject;
    private boolean bNew = false;
    /**
     * Newline-separated validation messages. saveTapped resets it to empty before validating, and
     * addToErrorList needs it non-null.
     */
    private String errList;
    private DMRecViewAdapter mAdapter;
    private ItemTouchHelper touchHelper;
    /**
     * Number of sequence POSTs still awaiting a reply; see saveRowSequences.
     */
    private int seqCount;

    public DefineUnSchVisitsFragment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_define_un_sch_visits, container, false);
        ButterKnife.bind(this, view); // Initialise bindings
        // Despite its name, setColors also reads the arguments, wires the listeners and starts the
        // first load.
        setColors();

        return view;
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        // touchHelper is assigned in configureTable, so it is null until the table has been built
        // once.
        touchHelper.startDrag(viewHolder);
    }

    private void setColors() {
        if (getArguments() != null) {
            // Precondition: an "Info" argument must be present, since info.segColor below is read
            // without a null check.
            info = getArguments().getParcelable("Info");
        }

        activityIndicator = Utilities.progressDialog(getContext());
        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.define_unsch_visits));
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        swCyclical1.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblName.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        swFixed1.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblTableStyle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDefineNew.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblIncludedForms.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        General.makeBuilderButton(lblSaveInterval, info.segColor);

        // The star marks the two fields that saveTapped requires.
        lblName.setText(String.format("%s *", getString(R.string.name)));
        lblTableStyle.setText(String.format("%s *", getString(R.string.table_style)));

        // Listeners are attached before loadForm, so programmatic text fills later also fire the
        // watcher; goAheadNew and goAheadLoad undo this by clearing bChanged last.
        addTextChangeListener(txtName);
        addSwitchListener(swCyclical1);
        addSwitchListener(swFixed1);

        loadForm();
    }

    private void loadForm() {
        // Dismissed by whichever step ends the chain: a failed request, an error reply, or the
        // events request in processForm.
        activityIndicator.show();
        String urlString = info.wsURL + "/version/1";

        // Load the versions, then the forms and the unscheduled events
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        // Step one of three; processVersions sends the forms request and processForm sends the
        // events request.
        apiHelper.jsonObjectGetRequest(urlString, (object1, isSuccess) -> {
            if (isSuccess) {
                try {
                    processVersions(object1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * First reply handler: it works out which version to use, then requests that version's forms.
     */
    private void processVersions(JSONObject object) throws JSONException {
        // A non-empty error string in the reply stops the chain here with a dialog.
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            String title = getString(R.string.error_getting_versions);
            Utilities.showWsError(requireContext(), title, error);
            return;
        }

        // getJSONArray throws JSONException if "ver_list" is missing, and the caller only logs it.
        verList = object.getJSONArray("ver_list");
        bUseVer = General.getBooleanFromObject(object, "use_version_control");

        // Starts from the version this fragment already holds, if any. A version on info takes
        // precedence; otherwise the fragment's version is copied onto info.
        int currVer = General.getIntFromObject(verObject, "ver_id");
        if (info.verObject != null) {
            currVer = General.getIntFromObject(info.verObject, "ver_id");
            verObject = info.verObject;
        } else {
            info.verObject = verObject;
        }

        String urlString = String.format("%s/form/6/%s", info.wsURL, currVer);
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(urlString, (object1, isSuccess) -> {
            if (isSuccess) {
                try {
                    processForm(object1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });

    }

    /**
     * Second step: keeps the forms and requests the events for the same version.
     */
    private void processForm(JSONObject object) throws JSONException {
        // Check for further errors
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            String title = getString(R.string.error_getting_study_forms);
            Utilities.showWsError(requireContext(), title, error);
            return;
        }

        formList = object.getJSONArray("form_list");
        // verObject equals info.verObject after processVersions, so this is the same id used for
        // the forms request.
        int currVer = General.getIntFromObject(verObject, "ver_id");

        String urlString = String.format("%s/visit/2/%s", info.wsURL, currVer);
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(urlString, (object1, isSuccess) -> {
            // Dismissed before parsing because this is the last request; for that reason
            // processIntervals does not dismiss it on its own error path.
            activityIndicator.dismiss();
            if (isSuccess) {
                try {
                    processIntervals(object1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Final step: fills the version and table style dropdowns, copies the events into the list
     * model, resets the editor and builds the table.
     */
    private void processIntervals(JSONObject object) throws JSONException {
        // Check for further errors
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            String title = getString(R.string.error_getting_unscheduled_events);
            Utilities.showWsError(requireContext(), title, error);
            return;
        }

        unschedList = object.getJSONArray("ev_list");

        int currVer = General.getIntFromObject(verObject, "ver_id");
        JSONArray choiceList = new JSONArray();
        // A leading blank choice with id -1, then one choice per version labelled as ver_version
        // followed by ver_status_txt in parentheses.
        choiceList.put(General.makeChoice("", -1, false));

        for (int c = 0; c < verList.length(); c++) {
            JSONObject obj = verList.getJSONObject(c);
            int thisVer = General.getIntFromObject(obj, "ver_id");
            // The chosen version stays current; with none chosen yet, the last one is used.
            if (currVer == 0 || thisVer == currVer) verObject = obj;
            String value = String.format("%s (%s)", General.getStringFromObject(obj, "ver_version"), General.getStringFromObject(obj, "ver_status_txt"));
            choiceList.put(General.makeChoice(value, thisVer, true));
        }

        ddVersion.setNoErase(true);
        ddVersion.setFieldValue(choiceList, -1);
        ddVersion.setEventListener((view, position, id) -> ddVersionChanged());
        // Selects the version the loop above kept in verObject.
        ddVersion.setSelection(General.getIntFromObject(verObject, "ver_id"));

        choiceList = new JSONArray();
        choiceList.put(General.makeChoice("", -1, false));
        // Table style ids are 1 and 2; the blank -1 entry is the value saveTapped rejects.
        choiceList.put(General.makeChoice(getString(R.string.display_all_forms), 1, true));
        choiceList.put(General.makeChoice(getString(R.string.select_form), 2, true));
        ddTableStyle.setFieldValue(choiceList, -1);
        ddTableStyle.setEventListener((view, position, id) -> setChanged(true));

        arrUnSchVisits = new ArrayList<>();
        for (int i = 0; i < unschedList.length(); i++) {
            arrUnSchVisits.add(unschedList.getJSONObject(i));
        }

        // Hidden because the editor starts on a new event; goAheadLoad shows it again.
        lblNew.setVisibility(View.GONE);
        bNew = false;

        // Build a new interval with default values
        goAheadNew();

        // Build the table
        configureTable();
    }

    private void ddVersionChanged() {
        try {
            // Finds the version matching the dropdown, stores it on both the fragment and info,
            // then reruns the full load so forms and events follow the new version. If no version
            // matches, the previous one stays in place.
            int ver_id = ddVersion.getCurrentValue();
            for (int c = 0; c < verList.length(); c++) {
                JSONObject obj = verList.getJSONObject(c);
                int verID = General.getIntFromObject(obj, "ver_id");
                if (verID == ver_id) {
                    verObject = obj;
                    info.verObject = obj;
                    break;
                }
            }

            loadForm();

        } catch (Exception e) {
            Log.e("TAG", "ddVersionChanged");
        }
    }

    private void configureTable() {

        // Each call rebuilds the list from scratch. The old RecyclerView is removed along with its
        // adapter and touch helper, and new ones are made from arrUnSchVisits.
        mAdapter = null;
        int intVerStatus = General.getIntFromObject(verObject, "ver_status");

        // Clear the table
        llTable.removeAllViews();

        // Create a new recycler view for the unscheduled visits
        RecyclerView mRecView = new RecyclerView(getContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        int padValue = Utilities.dpToPx(3);
        layoutParams.setMargins(padValue, padValue, padValue, padValue);
        llTable.addView(mRecView, layoutParams);

        // Passing this makes the fragment the adapter's StartDragListener. The listener routes
        // binding, taps and finished moves into bindRow, didSelectRow and saveRowSequences.
        mAdapter = new DMRecViewAdapter(arrUnSchVisits, this, new DMRecViewAdapter.Listener() {
            @Override
            public void bindViewHolder(CardViewHolder holder, int position, JSONObject source) {
                bindRow(holder, position, source);
            }

            @Override
            public void selectedRow(int position, JSONObject source) {
                didSelectRow(source);
            }

            @Override
            public void onMoved(ArrayList<JSONObject> sources) {
                saveRowSequences(sources);
            }
        });

        // The second argument is true only when the current version's status is 1. The underlay
        // button added below calls deleteInterval with the swiped row's position.
        ItemMoveCallback callback = new ItemMoveCallback(mAdapter, intVerStatus == 1, true, mRecView, getContext()) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<ItemMoveCallback.UnderlayButton> underlayButtons) {
                // MARK: Tap to delete interval
                underlayButtons.add(new ItemMoveCallback.UnderlayButton(position -> deleteInterval(position)));
            }
        };

        // Kept in the field so that requestDrag drives the helper of the latest table.
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecView);

        mRecView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecView.setAdapter(mAdapter);
    }

    /**
     * Binds one row: the event name as the title, with 10 dp padding, and the row view id set to
     * the adapter position.
     */
    private void bindRow(CardViewHolder holder, int position, JSONObject source) {
        String name = General.getStringFromObject(source, "ev_name");
        holder.lblTitle.setText(name);

        int padValue = Utilities.dpToPx(10);
        holder.lblTitle.setPadding(padValue, padValue, padValue, padValue);
        holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        holder.row.setId(position);
    }

    private void didSelectRow(JSONObject source) {
        // Held until goAheadLoad copies it into currObject, either at once or after the user
        // confirms discarding edits.
        pendingObject = source;
        if (bChanged) showAlert("Load");
        else goAheadLoad();
    }

    /**
     * Sends one request per row, numbering them 1, 2, 3… in their new order. For 3 rows seqCount
     * climbs to 3 as requests are queued and falls back by one in each callback.
     * checkFinished polls until it reaches zero or below, then redraws the table.
     */
    private void saveRowSequences(ArrayList<JSONObject> sources) {
        try {
            int seq = 1;
            int verID = ddVersion.getCurrentValue();
            // Reset before queuing so that counts from an earlier reorder do not carry over.
            seqCount = 0;

            for (JSONObject source : sources) {
                JSONObject post = new JSONObject();
                post.put("ev_seq", seq);
                post.put("ver_id", verID);
                post.put("ev_id", General.getIntFromObject(source, "ev_id"));
                // The new sequence is also written into the row object itself, so the rebuilt
                // table and later saves see it without reloading.
                source.put("ev_seq", seq);

                String urlString = info.wsURL + "/visit/6";

                // Shown on every pass; checkFinished dismisses it once all replies are counted.
                activityIndicator.show();

                APIHelper apiHelper = new APIHelper(requireContext(), info);
                apiHelper.jsonObjectPostRequest(urlString, post, (object, isSuccess) -> {
                    if (isSuccess) {
                        String error = General.getErrorFromObject(object);
                        if (!error.isEmpty()) {
                            String title = getString(R.string.save_sequence_failed);
                            Utilities.showWsError(requireContext(), title, error);
                        }
                        // Counted down on success and on failure alike, so an error reply still
                        // lets the poll finish.
                        seqCount -= 1;
                    } else {
                        activityIndicator.dismiss();
                        seqCount -= 1;
                    }
                });

                seq += 1;
                seqCount += 1;
            }

            Handler mHandler = new Handler(Looper.getMainLooper());
            // First poll after 100 ms; checkFinished then repeats every 500 ms.
            mHandler.postDelayed(this::checkFinished, 100);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void checkFinished() {
        // In the three-row example, three callbacks bring the count from 3 to 0. The table is then
        // rebuilt from the row objects that now hold their new ev_seq.
        if (seqCount <= 0) {
            activityIndicator.dismiss();
            configureTable();
        } else {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(this::checkFinished, 500);
        }
    }

    /**
     * Confirms before deleting; on Yes it posts the event and version ids to the delete endpoint.
     */
    private void deleteInterval(final int position) {

        String title = getString(R.string.confirm_delete_interval);
        String message = getString(R.string.delete_event_alert);
        String okText = getString(R.string.yes);
        String cancelText = getString(R.string.no);

        Utilities.customAlert(getContext(), title, message, okText, cancelText,
                () -> {
                    // The position is the one captured when the row was swiped and is read only
                    // after the user confirms. ev_id is sent as a string here, while the sequence
                    // save sends it as an int.
                    String evID = General.getStringFromObject(arrUnSchVisits.get(position), "ev_id");
                    activityIndicator.show();

                    String urlString = info.wsURL + "/visit/5";

                    try {
                        JSONObject post = new JSONObject();
                        post.put("ev_id", evID);
                        // The version id comes from verObject, which ddVersionChanged keeps in
                        // step with the dropdown.
                        post.put("ver_id", General.getIntFromObject(verObject, "ver_id"));

                        APIHelper apiHelper = new APIHelper(requireContext(), info);
                        apiHelper.jsonObjectPostRequest(urlString, post, (object, isSuccess) -> {
                            activityIndicator.dismiss();
                            if (isSuccess) {
                                String error = General.getErrorFromObject(object);
                                if (!error.isEmpty()) {
                                    String errTitle = getString(R.string.delete_unscheduled_event_failed);
                                    Utilities.showWsError(requireContext(), errTitle, error);
                                    return;
                                }

                                // Removed locally only after the service reports no error, so a
                                // failed delete leaves the list unchanged.
                                arrUnSchVisits.remove(position);

                                // The editor is reset to a new event even if a different row was
                                // being edited.
                                goAheadNew();
                                mAdapter.notifyDataSetChanged();
                            }
                        });

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }, null);
    }

    @OnClick(R.id.lblNew)
    public void newTapped() {
        // Confirms first when there are unsaved edits; otherwise clears the editor at once.
        if (bChanged) showAlert("New");
        else goAheadNew();
    }

    private void goAheadNew() {
        // bNew makes saveTapped send ev_id and ev_seq as -1, and a null currObject marks that no
        // row is loaded.
        bNew = true;
        lblNew.setVisibility(View.GONE);
        currObject = null;
        lblDefineNew.setText(getString(R.string.define_new_interval));
        lblSaveInterval.setText(getString(R.string.save_new_interval));
        General.makeBuilderButton(lblSaveInterval, info.segColor);

        txtName.setText(null);
        swCyclical1.setChecked(false);
        swFixed1.setChecked(false);
        ddTableStyle.setSelection(-1);
        // An empty selection list leaves every form switch unchecked while still rebuilding them
        // from formList.
        displayForms(new JSONArray());
        // Applies the version lock to the save button on every reset.
        hideSaveButton();
        // Last, as clearing txtName fires the text watcher, which marks the form changed.
        setChanged(false);
    }

    private void goAheadLoad() {
        try {
            // Error highlights left by a failed save are cleared first.
            clearError(txtName);
            lyIncludedForms.setBackgroundColor(Color.TRANSPARENT);
            currObject = pendingObject;
            JSONObject obj = currObject;

            bNew = false;
            // The New label appears only while an existing event is being edited.
            lblNew.setVisibility(View.VISIBLE);
            General.makeBuilderButton(lblNew, info.segColor);
            lblDefineNew.setText(getString(R.string.edit_existing_interval));
            lblSaveInterval.setText(getString(R.string.save_existing_interval));
            General.makeBuilderButton(lblSaveInterval, info.segColor);

            txtName.setText(General.getStringFromObject(obj, "ev_name"));
            // ev_style holds a table style id, 1 or 2, as listed in processIntervals.
            ddTableStyle.setSelection(General.getIntFromObject(obj, "ev_style"));
            swCyclical1.setChecked(General.getBooleanFromObject(obj, "ev_cyclical"));
            swFixed1.setChecked(General.getBooleanFromObject(obj, "ev_fixed_date"));

            // The event's own form_list only decides which switches start checked; switches are
            // built for every study form.
            displayForms(General.getJsonArrayFormObject(obj, "form_list"));
            // Cleared last because the fills above fire the name watcher.
            setChanged(false);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void hideSaveButton() {
        // Saving is blocked only when version control is on and the status is above 1. With
        // bUseVer true, status 2 disables the button, shows the read-only label and dims the
        // button to 0.5; status 1, or bUseVer false, keeps it enabled at full opacity.
        int intVerStatus = General.getIntFromObject(verObject, "ver_status");

        lblSaveInterval.setEnabled(!bUseVer || intVerStatus <= 1);
        lblReadOnly.setVisibility(bUseVer && intVerStatus > 1 ? View.VISIBLE : View.GONE);
        lblSaveInterval.setAlpha(bUseVer && intVerStatus > 1 ? (float) 0.5 : 1);
    }

    private void displayForms(JSONArray formList1) {
        try {
            lyIncludedForms.removeAllViews();
            // Loops over every study form in formList; formList1 is used only to decide which
            // switches start checked. For example, an event listing form ids 3 and 7 checks
            // exactly those two switches.
            for (int i = 0; i < formList.length(); i++) {
                JSONObject obj = formList.getJSONObject(i);

                LinearLayout.LayoutParams sWParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                ContextThemeWrapper customStyle = new ContextThemeWrapper(getContext(), R.style.customSwitch);
                CustomSwitch customSwitch = new CustomSwitch(customStyle);
                customSwitch.setLayoutParams(sWParam);

                String caption = General.getStringFromObject(obj, "form_name");
                int formID = General.getIntFromObject(obj, "form_id");

                // Stores the view in the form's JSON object so saveTapped can read each form's
                // checked state without searching the layout.
                obj.put("switch", customSwitch);
                // Toggling a form switch marks the editor as changed.
                addSwitchListener(customSwitch);
                customSwitch.setTag(formID);

                // The margins take effect because sWParam is the same object already set on the
                // switch; they are raw pixels, not dp.
                sWParam.setMargins(10, 0, 0, 0);
                customSwitch.setText(caption);
                customSwitch.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                customSwitch.setChecked(false);

                for (int c = 0; c < formList1.length(); c++) {
                    JSONObject obj1 = formList1.getJSONObject(c);

                    if (General.getIntFromObject(obj1, "form_id") == formID) {
                        customSwitch.setChecked(true);
                    }
                }

                lyIncludedForms.addView(customSwitch);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void addTextChangeListener(EditText fieldTxt) {
        fieldTxt.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Emptying the name also counts as a change.
                if (fieldTxt.getText().toString().isEmpty()) {
                    setChanged(true);
                } else {
                    // A non-empty name removes the error box set by a failed save.
                    clearError(fieldTxt);
                    setChanged(true);
                }
            }
        });
    }

    private void addToErrorList(View view, String msg) {
        // Each message starts on a new line, so the list begins with a newline that saveTapped's
        // trim ignores.
        errList = errList.concat("\n").concat(msg);
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box_white));
    }

    private void clearError(View view) {
        view.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));
    }

    @OnClick({R.id.btnBack})
    public void back() {
        // Pops this fragment directly when nothing is unsaved.
        if (bChanged) showAlert("Back");
        else getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when it shows the unsaved-changes prompt, which consumes the back
        // press; false leaves handling to the caller.
        if (bChanged) {
            showAlert("Back");
            return true;
        } else return false;
    }

    private void setChanged(boolean changed) {
        this.bChanged = changed;
    }

    /**
     * alertName picks the action run on Yes: "New", "Load" or "Back". Any other name resets the
     * editor, the same as "New".
     */
    private void showAlert(String alertName) {
        String title = getString(R.string.changes_not_saved);
        String message = getString(R.string.leave_form_before_saving);
        String okText = getString(R.string.yes);
        String cancelText = getString(R.string.no);

        Utilities.customAlert(getContext(), title, message, okText, cancelText,
                () -> {
                    switch (alertName) {
                        case "New":
                            goAheadNew();
                            break;

                        case "Load":
                            goAheadLoad();
                            break;

                        case "Back":
                            getParentFragmentManager().popBackStack();
                            break;

                        default:
                            goAheadNew();
                            break;
                    }
                }, null);
    }

    /**
     * Validates the editor, then posts the event with its included forms. New events and edits use
     * the same endpoint and are told apart by ev_id.
     */
    @OnClick(R.id.lblSaveInterval)
    public void saveTapped() {

        // Emptied so that messages from the previous attempt are not repeated.
        errList = "";
        // Disabled during validation and the request. It is re-enabled when validation fails or
        // when the reply arrives, whether or not the request succeeded.
        lblSaveInterval.setEnabled(false);

        // Clearing focus ends any edit in progress before the fields are read.
        if (requireActivity() != null && requireActivity().getCurrentFocus() != null) {
            requireActivity().getCurrentFocus().clearFocus();
        }

        // Three checks gather every problem before one dialog is shown: a name that is not blank
        // after trimming, a table style other than -1, and at least one checked form switch.
        if (txtName.getText().toString().trim().isEmpty()) {
            addToErrorList(txtName, getString(R.string.event_name_required));
        } else {
            clearError(txtName);
        }

        if (ddTableStyle.getCurrentValue() == -1) {
            ddTableStyle.setError(true);
            errList = errList.concat("\n").concat(getString(R.string.table_style_required));
        } else {
            ddTableStyle.setError(false);
        }

        try {
            boolean noneIncluded = true;
            for (int i = 0; i < formList.length(); i++) {
                JSONObject obj = formList.getJSONObject(i);
                // Relies on displayForms having put a switch into every form object.
                CustomSwitch customSwitch = (CustomSwitch) obj.get("switch");
                if (customSwitch.isChecked()) {
                    noneIncluded = false;
                    break;
                }
            }

            if (noneIncluded) {
                addToErrorList(lyIncludedForms, getString(R.string.select_one_form_atleast));
            } else {
                lyIncludedForms.setBackgroundColor(Color.TRANSPARENT);
            }

            // Any message makes errList non-blank; the joined list is appended to the dialog text.
            if (!errList.trim().isEmpty()) {
                lblSaveInterval.setEnabled(true);

                String title = getString(R.string.save_interval_unsuccessful);
                String message = getString(R.string.fix_errors_prior_saving_interval) + ": " + errList;
                Utilities.showAlert(getContext(), title, message);
                return;
            }

            activityIndicator.show();

            JSONObject jsonObject = new JSONObject();
            // New events send -1 as ev_id; existing ones resend their loaded id.
            jsonObject.put("ev_id", bNew ? -1 : General.getIntFromObject(currObject, "ev_id"));
            jsonObject.put("ver_id", General.getIntFromObject(verObject, "ver_id"));
            jsonObject.put("ev_name", txtName.getText().toString());
            jsonObject.put("ev_fixed_date", swFixed1.isChecked());
            jsonObject.put("ev_cyclical", swCyclical1.isChecked());
            jsonObject.put("ev_style", ddTableStyle.getCurrentValue());

            int currSeq = bNew ? -1 : General.getIntFromObject(currObject, "ev_seq");
            // A sequence of -1 goes one past the loaded events, numbered from 1 as the drag
            // re-sequencing does. For example, 4 loaded events give 5.
            jsonObject.put("ev_seq", currSeq == -1 ? unschedList.length() + 1 : currSeq);

            // Only the ids of checked forms are sent. For example, checked switches for forms 3
            // and 7 give two entries, form_id 3 and form_id 7.
            JSONArray includedForms = new JSONArray();
            for (int i = 0; i < formList.length(); i++) {
                JSONObject obj = formList.getJSONObject(i);
                CustomSwitch customSwitch = (CustomSwitch) obj.get("switch");

                if (customSwitch.isChecked()) {
                    JSONObject formObject = new JSONObject();
                    formObject.put("form_id", General.getIntFromObject(obj, "form_id"));
                    includedForms.put(formObject);
                }
            }

            jsonObject.put("form_list", includedForms);

            String urlString = info.wsURL + "/visit/4";
            APIHelper apiHelper = new APIHelper(requireContext(), info);

            apiHelper.jsonObjectPostRequest(urlString, jsonObject, (object, isSuccess) -> {
                // Runs on success and on failure; only a successful reply is checked further.
                lblSaveInterval.setEnabled(true);
                activityIndicator.dismiss();
                scrollContent.scrollTo(0, 0);

                if (isSuccess) {
                    processSaveForm(object);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void processSaveForm(JSONObject object) {
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {
            String title = getString(R.string.save_unscheduled_event_failed);
            Utilities.showWsError(requireContext(), title, error);
            return;
        }

        // On success the editor is reset and the full load is rerun so the list shows the saved
        // event. processIntervals resets the editor once more when the events arrive.
        setChanged(false);
        goAheadNew();
        loadForm();
    }

    private void addSwitchListener(CustomSwitch customSwitch) {
        // The checked state is ignored: any toggle, on or off, marks the editor as changed.
        customSwitch.setCallBack(isChecked -> setChanged(true));
    }
}
