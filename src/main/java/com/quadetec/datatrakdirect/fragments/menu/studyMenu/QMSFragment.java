/*
 * Edits a query configuration made of four lists of query codes, four notification switches and a
 * set of deployment roles. Loading chains two GET requests: /query/8 returns the code lists,
 * switch states and deployment role ids, then /role/1 returns all roles, and only the second reply
 * reveals the content. The drop-down picks which code list feeds current_code_list, the rows the
 * code table edits in memory, and switching types writes those rows back to the list they came
 * from. Save gathers all four lists, renumbers their sequences, adds the switch states and checked
 * role ids, posts them to /query/5 and reloads.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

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
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.moverowcallbacks.ItemMoveCallback;
import com.quadetec.datatrakdirect.moverowcallbacks.StartDragListener;
import com.quadetec.datatrakdirect.viewholders.CardViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements back handling so the host can ask before leaving, and drag starting so code rows can
 * be dragged through this fragment's touch helper.
 */
public class QMSFragment extends Fragment implements IOnBackPressed, StartDragListener {
    private static final String TAG = "QMSFrag";
    @BindView(R.id.labQueryCodeType)
    TextView labQueryCodeType;
    @BindView(R.id.ddQueryType)
    CustomDD ddQueryType;
    @BindView(R.id.labelQueryCoding)
    TextView labelQueryCoding;
    @BindView(R.id.labNew)
    TextView labNew;
    @BindView(R.id.ll_role_table)
    LinearLayout ll_role_table;
    @BindView(R.id.labAdd)
    TextView labAdd;
    @BindView(R.id.txtCode)
    EditText txtCode;
    @BindView(R.id.labelQueryNotification)
    TextView labelQueryNotification;
    @BindView(R.id.swNoteNewMsg)
    CustomSwitch swNoteNewMsg;
    @BindView(R.id.swNoteNoSite)
    CustomSwitch swNoteNoSite;
    @BindView(R.id.swNoteManQuery)
    CustomSwitch swNoteManQuery;
    @BindView(R.id.swNoteNewQuery)
    CustomSwitch swNoteNewQuery;
    @BindView(R.id.labSave)
    TextView labSave;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.ll_deployment_table)
    LinearLayout ll_deployment_table;
    @BindView(R.id.tableDeployment)
    RecyclerView tableDeployment;
    @BindView(R.id.scrollContent)
    ScrollView scrollContent;

    /**
     * Adapter of the code table, replaced every time configureRoleTable rebuilds the table.
     */
    private DMRecViewAdapter mRoleAdapter;
    /**
     * Role ids from the load reply, used only to set each role's role_set flag when the roles
     * arrive.
     */
    private JSONArray deployment_roles;
    /**
     * All roles, each given a role_set flag; the role table binds these same objects and Save
     * sends the ids of those set.
     */
    private JSONArray role_list;
    private ItemTouchHelper touchHelper;
    private Info info;
    /**
     * Stored code arrays per type, chosen by currentCode: 1 interval, 2 visit or event, 3 field, 4
     * close query. Only the shown type's array can lag behind the screen until addAllVisitType
     * writes current rows back.
     */
    private JSONArray interval_code_list, visit_code_list, field_code_list, closequery_code_list;
    /**
     * Row last tapped in the code table; Add edits it in place while bNew is false.
     */
    private JSONObject selectedCode;
    /**
     * Rows the code table shows for the current type, holding the same objects as the stored
     * array.
     */
    private ArrayList<JSONObject> current_code_list;
    /**
     * Set by any edit and cleared only after a successful save; leaving asks for confirmation
     * while it is true.
     */
    private boolean bchanged;
    private AlertDialog activityIndicator;
    /**
     * True while Add appends a new code, false after a row is tapped and Add updates it.
     */
    private boolean bNew = true;
    /**
     * Starts at 1, so the interval list is shown first.
     */
    private int currentCode = 1;


    public QMSFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Loading runs only when arguments exist, since info supplies the base URL and color every
     * later step uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qm, container, false);
        ButterKnife.bind(this, view);

        Bundle b = this.getArguments();

        if (b != null) {
            info = b.getParcelable("Info");
            // The progress dialog must exist before loadSystem, which shows it at once.
            activityIndicator = Utilities.progressDialog(getContext());
            loadSystem();
        }

        return view;
    }

    /**
     * Besides colors, this hides the content until roles arrive and hides New, since no row is
     * selected yet.
     */
    private void setColors() {
        scrollContent.setVisibility(View.GONE);
        labNew.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);

        navTitle.setText(getString(R.string.query_config));

        swNoteManQuery.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        swNoteNewMsg.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        swNoteNewQuery.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        swNoteNoSite.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

        labQueryCodeType.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labelQueryCoding.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        labelQueryNotification.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        General.makeBuilderButton(labAdd, info.segColor);
        General.makeBuilderButton(labSave, info.segColor);
        General.makeBuilderButton(labNew, info.segColor);
    }

    /**
     * Also called after a successful save, so a reload repaints and refetches everything.
     */
    private void loadSystem() {
        setColors();

        String wsMethod = info.wsURL.concat("/query/8");
        activityIndicator.show();
        (new APIHelper(requireContext(), info)).jsonObjectGetRequest(wsMethod, (response, status) -> {

            // On success the indicator stays up, because processQc starts the second request and
            // that reply dismisses it.
            if(status) {
                try {
                    processQc(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
            else{
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stops with an error dialog if the reply carries an error message; otherwise keeps the four
     * code arrays, applies switch states and requests the role list.
     */
    private void processQc(JSONObject response) throws JSONException {
        String errorMsg = General.getErrorFromObject(response);
        if(!errorMsg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_query_config), errorMsg);
            return;
        }
        interval_code_list = response.getJSONArray("interval_code_list");
        visit_code_list =  response.getJSONArray("visit_code_list");
        field_code_list = response.getJSONArray("field_code_list");
        closequery_code_list = response.getJSONArray("closequery_code_list");

        swNoteNewMsg.setChecked( General.getBooleanFromObject(response, "querymsg_note"));
        swNoteNoSite.setChecked(General.getBooleanFromObject(response,"nosite_note"));
        swNoteManQuery.setChecked(General.getBooleanFromObject(response, "manquery_note"));
        swNoteNewQuery.setChecked(General.getBooleanFromObject(response,"newquery_note"));

        // Listeners go on after the loaded states are applied, so applying them is not done
        // through a registered change callback.
        addCheckedListener(swNoteNewMsg);
        addCheckedListener(swNoteNoSite);
        addCheckedListener(swNoteManQuery);
        addCheckedListener(swNoteNewQuery);

        deployment_roles = response.getJSONArray("deployment_roles" );

        // The indicator is dismissed on this reply whatever its status.
        String wsMethod = info.wsURL.concat("/role/1");
        (new APIHelper(requireContext(), info)).jsonObjectGetRequest(wsMethod, (response1, status) -> {
            activityIndicator.dismiss();
            if(status)
            {
                try {
                    processRoles(response1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Builds both tables: marks each role as set or not, fills the type drop-down and the code
     * table, then the role table.
     */
    private void processRoles(JSONObject response1) throws JSONException {
        String errorMsg = General.getErrorFromObject(response1);
        if(!errorMsg.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_review_levels), errorMsg);
            return;
        }
        scrollContent.setVisibility(View.VISIBLE);
        role_list = response1.getJSONArray("role_list" );
        // Mark each role that is already in the deployment roles
        for (int i = 0; i < role_list.length(); i++) {
            int nRoleID = General.getIntFromObject(role_list.getJSONObject( i ), "role_id");

            // Example: deployment_roles [2, 5] and roles with ids 1, 2, 3 give role_set false,
            // true, false.
            boolean nFound = false;
            for (int j = 0; j < deployment_roles.length(); j++) {
                if (deployment_roles.getInt( j ) == nRoleID) {
                    nFound = true;
                    break;
                }
            }
            role_list.getJSONObject( i ).put("role_set", nFound);

        }

        String[] strList = { getString(R.string.interval), getString(R.string.visit_or_event), getString(R.string.field), getString(R.string.close_query)};
        JSONArray queryTypes = General.makeFieldChoicesStringArr(strList);
        ddQueryType.setNoErase(true);
        ddQueryType.setFieldValue(queryTypes, -1);

        // The listener is attached before the selection so ddQueryTypeChanged can respond to it;
        // currentCode keeps the type shown before a reload.
        ddQueryType.setEventListener((v, position, Id) -> ddQueryTypeChanged(position));
        ddQueryType.setSelection(currentCode);

        // A fresh list, so a position outside 1 to 4 leaves the table empty rather than showing
        // stale rows.
        current_code_list =  new ArrayList<>();
        populateCodeList();
        configureRoleTable();

        // The role table binds role_list directly, so it needs no data passed in.
        DeploymentAdapter adapter = new DeploymentAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableDeployment, adapter);
    }

    /**
     * Rows are written back before currentCode changes, so they go to the type they came from;
     * reselecting the same type skips the write-back.
     */
    private void ddQueryTypeChanged(int position) {
        if (position != currentCode)
            addAllVisitType();
        currentCode = position;
        populateCodeList();
        configureRoleTable();
    }

    /**
     * Any position outside 1 to 4 matches no case and leaves current_code_list as it was.
     */
    private void populateCodeList(){
        switch (currentCode){
            case 1:
                populateCurrenCodeList(interval_code_list);
                break;
            case 3:
                populateCurrenCodeList(field_code_list);
                break;
            case 2:
                populateCurrenCodeList(visit_code_list);
                break;
            case 4:
                populateCurrenCodeList(closequery_code_list);
                break;
        }
    }

    /**
     * Builds a new RecyclerView, adapter and touch helper each call, so every table change is
     * shown by a full rebuild rather than an item update.
     */
    private void configureRoleTable() {
        mRoleAdapter = null;
        ll_role_table.removeAllViews();
        RecyclerView rView = new RecyclerView(getContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int nMargin = Utilities.dpToPx(3);
        layoutParams.setMargins( nMargin, nMargin, nMargin, nMargin);
        ll_role_table.addView(rView, layoutParams);

        mRoleAdapter = new DMRecViewAdapter(current_code_list, this, new DMRecViewAdapter.Listener()
        {
            // The row id is set to the position, so the ids match the order shown when the table
            // was last built.
            public void bindViewHolder(CardViewHolder holder, int position, JSONObject obj) {
                String strDescr = General.getStringFromObject(obj,"qc_desc" );
                holder.lblTitle.setText( strDescr );

                int nWidth = Utilities.dpToPx(7);
                holder.lblTitle.setPadding(nWidth, nWidth, nWidth, nWidth);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));
                holder.row.setId(position);
            }

            // Puts the form in update mode: the text field takes the row description, Add becomes
            // Update and New appears to return to adding.
            public void selectedRow(int position, JSONObject obj) {
                selectedCode = obj;
                txtCode.setText(General.getStringFromObject(obj,"qc_desc" ));
                bNew = false;
                labAdd.setText( getString( R.string.update ));
                labNew.setVisibility(View.VISIBLE);
            }

            public void onMoved(ArrayList<JSONObject> rows) {
                saveRowSequences();
            }

        });

        // Swiping a row reveals one underlay button that asks to delete the code at that position.
        ItemMoveCallback callback = new ItemMoveCallback(mRoleAdapter, true, true, rView, getContext())
        {
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(
                        position -> deleteVisitType(position) ));
            }
        };

        // A new helper for each new view; requestDrag uses the latest one, so it always drags on
        // the table shown.
        touchHelper = new ItemTouchHelper( callback );
        touchHelper.attachToRecyclerView( rView );


        rView.setLayoutManager(new LinearLayoutManager(getContext()));
        rView.setAdapter(mRoleAdapter);

    }

    /**
     * Drag callback from StartDragListener; touchHelper is set only by configureRoleTable, so this
     * relies on the table having been built.
     */
    @Override
    public void requestDrag( RecyclerView.ViewHolder viewHolder )
    {
        touchHelper.startDrag( viewHolder );
    }

    /**
     * Adds the very JSONObject instances the array holds, so in-place edits to descriptions and
     * sequences also reach the stored array; only additions and deletions need addAllVisitType.
     */
    private void populateCurrenCodeList(JSONArray codeArray) {
        current_code_list  =  new ArrayList<>();
        try {
            for (int i = 0; i < codeArray.length(); i++) {
                JSONObject obj = codeArray.getJSONObject(i);
                current_code_list.add(obj);
            }
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Besides the switch callback, this attaches a text watcher to the code field, so typing also
     * marks the screen changed.
     */
    private void addCheckedListener(CustomSwitch sw){
        sw.setCallBack(checked -> setChanged(true));



        txtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-blank text marks the screen changed. Blank text leaves the flag as it was.
                boolean bAdd = !(txtCode.getText().toString().trim().isEmpty());
                if (bAdd)
                    setChanged(true);
            }
        });

    }

    /**
     * Rebuilds the table after a move so each row's id again matches its position.
     */
    private void saveRowSequences() {
        configureRoleTable();
    }

    /**
     * Asks for confirmation first. A row whose id converts to -1, as addTapped gives new rows, is
     * only removed from the list; any other row is deleted on the server at once through /query/6
     * and removed locally only if that succeeds. Cancel rebuilds the table so the swiped row is
     * drawn again.
     */
    private void deleteVisitType(int position) {
        if(getContext() == null)
            return;
        Utilities.customAlert(getContext(), getString( R.string.confirm_delete_code ), getString( R.string.delete_code_alert ),
                getString( R.string.ok ), getString( R.string.cancel ), () -> {

                    try{
                        JSONObject obj = current_code_list.get(position);

                        String id = General.getStringFromObject(obj,"qc_id" );
                        if (Utilities.convertStringNumber( id ) == -1) {
                            for (JSONObject value : current_code_list) {
                                // Compared by reference, so only the exact object at the position
                                // is removed even if another row has the same content.
                                if (obj == value) {
                                    current_code_list.remove( value );
                                    break;
                                }
                            }
                            configureRoleTable();
                            return;
                        }

                        activityIndicator.show();
                        String wsMethod = info.wsURL.concat("/query/6");
                        JSONObject object = new JSONObject();
                        // The id goes out as the string read from the row.
                        object.put("qc_id",id);
                        (new APIHelper(requireContext(), info)).jsonObjectPostRequest(wsMethod, object, (response1, status) -> {
                            activityIndicator.dismiss();
                            if(status) {
                                String errorMsg = General.getErrorFromObject(response1);
                                if (!errorMsg.isEmpty()) {
                                    // On a server error the row stays in the list and the table is
                                    // not rebuilt.
                                    Utilities.showAlert(getContext(), getString( R.string.delete_query_code_failed ), errorMsg);
                                    return;
                                }
                                for (JSONObject value : current_code_list) {
                                    if (obj == value) {
                                        current_code_list.remove( value );
                                        break;
                                    }
                                }
                                configureRoleTable();
                            }
                        });

                    }catch (Exception e){
                        Log.e(TAG, e.toString());
                    }
                }, this::configureRoleTable );

    }


    /**
     * Blank text is rejected. In add mode a new row with id -1 and the current type is appended
     * and the field cleared; in update mode the selected row's description is replaced in place
     * and the form stays in update mode.
     */
    @OnClick(R.id.labAdd)
    void addTapped(){
        Common.hideKeyboard(requireActivity());

        if( txtCode.getText().toString().trim().isEmpty()) {
            Utilities.showAlert(getContext(), getString( R.string.desc_required ), getString( R.string.swipe_to_delete_desc ));
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            if (bNew) {
                obj.put("qc_desc", txtCode.getText().toString());
                obj.put("qc_id", -1);
                obj.put("qc_type", currentCode);
                // Example: with three rows shown, the new row gets qc_seq 4; Save renumbers all
                // rows anyway.
                obj.put("qc_seq", current_code_list.size() + 1);
                current_code_list.add(obj);
                configureRoleTable();
                txtCode.setText(null);
            } else {
                //Save the change to the description here.
                selectedCode.put("qc_desc", txtCode.getText().toString());
                configureRoleTable();
            }
            // Clearing the field above fires the text watcher, which leaves the flag as it was,
            // so this call marks the addition as unsaved.
            setChanged(true);
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    private void setChanged(boolean bStatus) {
        bchanged = bStatus;
    }

    /**
     * Returns the form to add mode; selectedCode is kept but not used until another row is tapped.
     */
    @OnClick(R.id.labNew)
    public void newTapped(){
        Common.hideKeyboard(requireActivity());
        bNew = true;
        labAdd.setText(getString(R.string.add));
        labNew.setVisibility(View.GONE);
        txtCode.setText(null);
    }

    /**
     * Numbers rows from 1 in array order, so the order on screen becomes the stored order; three
     * codes get qc_seq 1, 2, 3. The objects are changed in place.
     */
    private void setSequence(JSONArray codeArray) throws JSONException {
        int nSequence = 1;

        for(int codeCount = 0; codeCount < codeArray.length(); codeCount ++){
            codeArray.getJSONObject( codeCount ).put("qc_seq", nSequence);
            nSequence++;
        }
    }

    /**
     * The rows now shown become the stored array for the current code type only (the stored
     * array already holds the same objects, so appending would send them twice). The other three
     * types are sent as they were loaded.
     */
    private void addAllVisitType(){

        switch (currentCode){
            case 1:
                interval_code_list = new JSONArray(current_code_list);
                break;
            case 3:
                field_code_list = new JSONArray(current_code_list);
                break;
            case 2:
                visit_code_list = new JSONArray(current_code_list);
                break;
            case 4:
                closequery_code_list = new JSONArray(current_code_list);
                break;
        }
    }

    /**
     * addAllVisitType must run first so added or deleted rows of the shown type are part of the
     * request; the other three arrays go as loaded, with in-place edits already in them.
     */
    @OnClick(R.id.labSave)
    public void saveTapped() {
        Common.hideKeyboard(requireActivity());

        addAllVisitType();

        JSONObject params = new JSONObject();
        try{
            setSequence(interval_code_list);
            setSequence(field_code_list);
            setSequence(visit_code_list);
            setSequence(closequery_code_list);

            params.put("interval_code_list", interval_code_list);
            params.put("field_code_list", field_code_list);
            params.put("visit_code_list", visit_code_list);
            params.put("closequery_code_list", closequery_code_list);

            params.put("querymsg_note", swNoteNewMsg.isChecked());
            params.put("nosite_note", swNoteNoSite.isChecked());
            params.put("manquery_note", swNoteManQuery.isChecked());
            params.put("newquery_note", swNoteNewQuery.isChecked());

            // Only ids of roles whose role_set is true are sent; with no roles loaded an empty
            // array goes out.
            JSONArray roleArray = new JSONArray();
            if( role_list != null)
            {
                for (int i = 0; i < role_list.length(); i++)
                {
                    JSONObject obj = role_list.getJSONObject( i );
                    boolean bSet = General.getBooleanFromObject(obj, "role_set");
                    if (bSet)
                    {
                        int nRoleID = General.getIntFromObject(obj, "role_id");
                        roleArray.put( nRoleID );
                    }
                }
            }
            params.put("deployment_roles", roleArray);


            String wsMethod = info.wsURL.concat("/query/5");
            activityIndicator.show();
            (new APIHelper(requireContext(), info)).jsonObjectPostRequest(wsMethod, params, (response1, status) -> {
                // The view scrolls to the top on any reply, success or not.
                activityIndicator.dismiss();
                scrollContent.scrollTo( 0, 0 );

                if(status) {
                    String errorMsg = General.getErrorFromObject(response1);
                    if (!errorMsg.isEmpty()) {
                        Utilities.showWsError(requireContext(), getString( R.string.save_query_config_failed ), errorMsg);
                        return;
                    }

                    // The flag is cleared before reloading, and the reload replaces local rows,
                    // including those with id -1, with what the server returns.
                    setChanged(false);
                    loadSystem();
                }
            });


        }catch (Exception e){
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Asks before leaving only when there are unsaved changes; otherwise pops this fragment.
     */
    @OnClick(R.id.lblDone)
    public void back(){
        if( bchanged)
            showAlert();
        else
            getParentFragmentManager().popBackStack();
    }

    /**
     * Returning true tells the caller the back press was handled here, because the confirmation
     * dialog now decides whether to leave.
     */
    @Override
    public boolean onBackPressed() {
        if (bchanged){
            showAlert();
            return true;
        }
        return false;
    }
    /**
     * Yes pops this fragment and drops the changes; No stays and refreshes the code table.
     */
    private void showAlert(){
        if(getContext() == null)
            return;
        Utilities.customAlert(getContext(), getString( R.string.changes_not_saved ), getString( R.string.leave_QMS_config ),
                getString( R.string.yes ), getString( R.string.no ), () ->
                        getParentFragmentManager().popBackStack(),
                () -> mRoleAdapter.notifyDataSetChanged());
    }

    /**
     * Pops the back stack directly, without checking the change flag.
     */
    @OnClick(R.id.layoutBack)
    void backTapped(){
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Binds role_list, one row per role with a switch showing role_set.
     */
    private class DeploymentAdapter extends RecyclerView.Adapter<CardViewHolder> {

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from( parent.getContext()).inflate(R.layout.row_text_detail, parent, false);
            return new CardViewHolder( view );
        }

        @Override
        public void onBindViewHolder( CardViewHolder holder, int position ) {
            try {
                JSONObject obj = role_list.getJSONObject( position );

                String strDescr = General.getStringFromObject( obj, "role_desc" );
                holder.lblTitle.setText( strDescr );

                int nWidth = Utilities.dpToPx( 7 );
                holder.lblTitle.setPadding( nWidth, nWidth, nWidth, nWidth );

                // The shared row layout may hold a switch; this table needs it shown.
                Objects.requireNonNull( holder.swInclude ).setVisibility( View.VISIBLE );
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                boolean bSet = General.getBooleanFromObject( obj, "role_set" );
                holder.swInclude.setChecked( bSet );

                // Toggling writes role_set on the same object Save reads and marks the screen
                // changed.
                holder.swInclude.setCallBack( bVal ->
                {
                    try
                    {
                        obj.put("role_set", bVal);
                        setChanged(true);
                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, e.toString() );
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero until the role reply arrives, so the table is empty before then.
            return (role_list != null ? role_list.length() : 0);
        }

    }



}
