/*
 * Lets a user assign adjudicator users to records of a chosen form, and remove them, against a web
 * service under info.wsURL. Loading starts with endpoint 1, which returns the form list and saved
 * filter. That fills the dropdown, then endpoints 2 and 4 fill the adjudicator and record tables
 * for the current form. Long-pressing an adjudicator starts a drag. Dropping it on a record posts
 * to endpoint 5. Tapping a record shows its assignments in a rebuilt status table, whose
 * swipe-to-delete posts to endpoint 6. The adapter, drag listener and callbacks share state
 * through the fragment fields: the current record, the dragged user and the array being shown.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.content.ClipData;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.adapters.RecComAdapter;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both tables use the same inner adapter. Between asynchronous callbacks, state is passed only
 * through the fields below, so each handler reads what an earlier step stored.
 */
public class AssignAdjudicatorFragment extends Fragment  {
    private static final String TAG = "AssignAdjudicator";
    @BindView(R.id.ll_content) LinearLayout ll_content;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblForms) TextView lblForms;
    @BindView(R.id.lblAdjudicators) TextView lblAdjudicators;
    @BindView(R.id.lblCompletedForms) TextView lblCompletedForms;
    @BindView(R.id.lblRecordStatus) TextView lblRecordStatus;
    @BindView(R.id.tableForm) RecyclerView tableForm;
    @BindView(R.id.ll_tableForm) LinearLayout ll_tableForm;
    @BindView(R.id.tableAdj) RecyclerView tableAdj;
    @BindView(R.id.ll_tableAdj) LinearLayout ll_tableAdj;
    @BindView(R.id.tableRS) RecyclerView tableRS;
    @BindView(R.id.ll_tableRS) LinearLayout ll_tableRS;
    @BindView(R.id.ddForms) CustomDD ddForms;
    @BindView(R.id.btnBack) ImageButton btnBack;

    /**
     * Adapter positions of the highlighted adjudicator and record rows; -1 means nothing is
     * highlighted.
     */
    private int selIndexUser = -1;
    private int selIndexForm = -1;

    private AlertDialog activityIndicator;
    private Info info;

    /**
     * Id of the first form in the last loaded list; it is used when the server has no saved
     * filter.
     */
    private int firstValue;
    private int currFormID;
    /**
     * The record last tapped or last dropped onto; add and delete requests read its ids.
     */
    private JSONObject currRec;

    private JSONArray formArray;
    private JSONArray adjArray;
    /**
     * Assignment list of the selected record, shown in the status table; it is replaced after an
     * add.
     */
    private JSONArray rsArray;

    /**
     * The assignment picked for deletion, kept so the success handler can find the same instance
     * in rsArray.
     */
    private JSONObject delObject;
    /**
     * The adjudicator row being dragged, set on long press and read when the drop lands.
     */
    private JSONObject userInfo;

    /**
     * Scratch values for the pending add request, copied here so the response handler can build
     * the local row.
     */
    private JSONArray adj_list;
    private String adj_user_name;
    private int adj_user_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_assign_adjudicator, container, false);
        ButterKnife.bind(this,root);

        // receive the info
        Bundle args = getArguments();
        // Without arguments neither info nor activityIndicator is set and no loading starts, so
        // the other methods must not run in that case.
        if (args != null) {
            info = args.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            setupSystem();
        }
        return root;
    }

    private void setColors() {
        navTitle.setText(getString(R.string.records_to_adjudicators));
        btnBack.setVisibility(View.VISIBLE);

        ll_content.setBackgroundColor(ContextCompat.getColor(requireContext() ,R.color.bg_color));
        lblForms.setTextColor(ContextCompat.getColor(requireContext() ,R.color.title_color));
        lblAdjudicators.setTextColor(ContextCompat.getColor(requireContext() ,R.color.title_color));
        lblCompletedForms.setTextColor(ContextCompat.getColor(requireContext() ,R.color.title_color));
        lblRecordStatus.setTextColor(ContextCompat.getColor(requireContext() ,R.color.title_color));
    }

    /**
     * Entry point for a full reload, called on create and again after the filter is saved. It
     * shows the progress dialog, which processForms or the error path dismisses.
     */
    private void setupSystem() {
        setColors();

        activityIndicator.show();

        String urlString = info.wsURL + "/adjudicate/1";

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(urlString, (resp, success) -> {
            try {
                if (success) processForms(resp);
                else activityIndicator.dismiss();
            } catch (JSONException e) {
                activityIndicator.dismiss();
                Log.e(TAG, e.toString());
            }
        });
    }

    /**
     * Builds dropdown choices from adj_form_list and settles which form is current. For example, a
     * saved mod_filter_form of 0 with forms 7 and 9 gives firstValue 7 and currFormID 7, while a
     * saved 9 stays 9.
     */
    private void processForms(JSONObject resp) throws JSONException {

        String error = General.getErrorFromObject(resp);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_forms), error);
        }
        else {
            JSONArray formList = resp.getJSONArray("adj_form_list");
            currFormID = General.getIntFromObject(resp, "mod_filter_form");

            // fill in the dropdown form list and then load records
            boolean first = true;
            JSONArray choiceList = new JSONArray();
            for (int i = 0; i < formList.length(); i++) {
                JSONObject rec = formList.getJSONObject(i);
                int id = General.getIntFromObject(rec, "form_id");
                String name = General.getStringFromObject(rec, "form_name");
                choiceList.put(General.makeChoice(name, id, true));
                if (first) {
                    firstValue = id; // will use later as default value
                    first = false;
                }
            }
            // Any value of zero or less counts as no saved filter.
            if (currFormID <= 0) currFormID = firstValue;

            ddForms.setNoErase(true);
            ddForms.setFieldValue(choiceList, currFormID);
            // The listener is attached after setFieldValue, which sets the dropdown's starting
            // value.
            ddForms.setEventListener((rowID, text, varName) -> ddFormChanged());

            // fill the tableform with the adjudicators and forms
            fillAdjudicators();
            // Both table requests are asynchronous and run in parallel; the dialog is dismissed at
            // once and does not wait for their responses.
            fillRecords();
            activityIndicator.dismiss();
        }
    }

    /**
     * Runs when the user picks a form. The choice is saved on the server first, and only on
     * success does setupSystem reload everything with the new filter.
     */
    private void ddFormChanged() {
        currFormID = ddForms.getCurrentValue();

        // write the current value of the form to the server. Then call setup system to refresh to
        // new filter
        JSONObject infoObject = new JSONObject();
        try {
            infoObject.put("mod_filter_form", currFormID);
            activityIndicator.show();

            String urlString = info.wsURL + "/adjudicate/3";

            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(urlString, infoObject, (resp, success) -> {
                // The dialog is dismissed before processSaveFilter, because setupSystem shows it
                // again for the reload.
                activityIndicator.dismiss();
                if (success) processSaveFilter(resp);
            });
        }
        catch(Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void processSaveFilter(JSONObject resp) {
        String error = General.getErrorFromObject(resp);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.save_filter_failed), error);
        }
        else setupSystem();
    }

    /**
     * Loads the records of currFormID from endpoint 4; the id is put in the path.
     */
    private void fillRecords() {

        String urlString = String.format("%s/adjudicate/4/%s", info.wsURL, currFormID);

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(urlString, (resp, success) -> {
            try {
                if (success) processRecs(resp);
            } catch (JSONException e) {
                activityIndicator.dismiss();
                Log.e(TAG, e.toString());
            }
        });
    }

    private void processRecs(JSONObject resp) throws JSONException {
        String error = General.getErrorFromObject(resp);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_adjudicators), error);
        }
        else {
            // A new adapter is made for every load, so the table redraws from the fresh formArray.
            formArray = resp.getJSONArray("form_recs");

            TableAdapter adapter = new TableAdapter("Form");
            CommonFunctions.decorateTable(getContext(),1,tableForm, adapter);
        }
    }

    /**
     * Loads the adjudicators for currFormID from endpoint 2 into adjArray and tableAdj.
     */
    private void fillAdjudicators() {

        String urlString = String.format("%s/adjudicate/2/%s", info.wsURL, currFormID);

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(urlString, (resp, success) -> {
            try {
                if (success) processAdjs(resp);
            } catch (JSONException e) {
                activityIndicator.dismiss();
                Log.e(TAG, e.toString());
            }
        });
    }

    private void processAdjs(JSONObject resp) throws JSONException {
        String error = General.getErrorFromObject(resp);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_adjudicators), error);
        }
        else {
            adjArray = resp.getJSONArray("adj_list");

            TableAdapter adapter = new TableAdapter("Adj");
            CommonFunctions.decorateTable(getContext(),1,tableAdj, adapter);
        }
    }

    /**
     * One adapter class serves both tables. "Adj" selects adjArray with user rows, and any other
     * key selects formArray with record rows.
     */
    private class TableAdapter extends RecyclerView.Adapter<DetailViewHolder> {

        private final String table;

        TableAdapter(String table) { this.table = table; }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_detail, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DetailViewHolder row, int pos) {
            try {
                // Any key other than "Adj" reads formArray, so the "Form" case below is the only
                // other expected value.
                JSONArray list = table.equals("Adj") ? adjArray : formArray;
                JSONObject rec = list.getJSONObject(pos);

                switch (table) {
                    case "Adj":
                        String name = General.getStringFromObject(rec, "user_name");
                        String email = General.getStringFromObject(rec, "user_email");
                        row.lblTitle.setText(name);
                        row.lblDetail.setText(email);
                        row.lblDetail.setVisibility(View.VISIBLE);

                        row.lblTitle.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
                        row.lblDetail.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));

                        // The tag holds the position so the click and long-press lambdas can find
                        // the row's data without capturing pos.
                        row.row.setTag(pos);

                        // selection
                        row.row.setOnClickListener(v -> {
                            selIndexUser = (int) v.getTag();
                            // A full rebind is used so the row that was highlighted before loses
                            // its colour.
                            notifyDataSetChanged();
                        });

                        // drag and drop
                        row.row.setOnLongClickListener(v -> {
                            try {
                                int index = (int) v.getTag();
                                ClipData data = ClipData.newPlainText("", "");
                                userInfo = adjArray.getJSONObject(index);
                                TextView lbl = v.findViewById(R.id.lblTitle);
                                View.DragShadowBuilder shadowBuilder = new MyDragShadowBuilder(lbl);

                                // startDragAndDrop exists from API 24 (N); older releases use the
                                // startDrag call it replaces.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    lbl.startDragAndDrop(data, shadowBuilder, lbl, 0);
                                }
                                else lbl.startDrag(data, shadowBuilder, lbl, 0);
                            }
                            catch(Exception e) {
                                Log.e(TAG, e.toString());
                            }
                            return false;
                        });

                        int selValue = selIndexUser == pos ? R.color.hl_color : R.color.card_color;
                        row.row.setBackgroundColor(ContextCompat.getColor(requireContext(), selValue));
                        break;

                    case "Form":
                        configureFormCell(row, rec);

                        // Id and tag both hold the position. The click handler reads the id, and
                        // the drag listener reads the tag to find which record was dropped onto.
                        row.row.setId(row.getAdapterPosition());
                        row.row.setTag(row.getAdapterPosition());
                        row.row.setOnDragListener(new AssignAdjudicatorFragment.MyDragListener());

                        // selection
                        row.row.setOnClickListener(v -> {
                            int index = v.getId();
                            selIndexForm = index;
                            notifyDataSetChanged();

                            try {
                                // Tapping a record makes it current and shows its assignment list
                                // in the status table.
                                currRec = formArray.getJSONObject(index);
                                rsArray = currRec.getJSONArray("adj_list");
                                loadRSTable();
                            }
                            catch(Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        });

                        // The record highlight comes from info.hlColor, a colour value, while
                        // adjudicator rows use a colour resource.
                        int bg = selIndexForm == pos ? info.hlColor : Color.TRANSPARENT;
                        row.row.setBackgroundColor(bg);

                        break;
                }
            }
            catch(Exception e) {
                Log.e(TAG, e.toString());
            }

        }

        /**
         * Each array may still be null before its first response arrives, so the count is 0 until
         * then.
         */
        @Override
        public int getItemCount() {
            if (table.equals("Adj")) {
                if (adjArray == null) return 0;
                else return adjArray.length();
            }
            else {
                if (formArray == null) return 0;
                else return formArray.length();
            }
        }
    }

    /**
     * Fills a record row with an id and logic title and an event date, site and subject line. It
     * also picks a status icon; the row's labels and button are disabled.
     */
    private void configureFormCell(DetailViewHolder row, JSONObject rec) {
        String site = General.getStringFromObject(rec, "site_name");
        String sub = General.getStringFromObject(rec, "sub_profile_id");
        String date = General.getStringFromObject(rec, "trans_date_txt");
        int recordID = General.getIntFromObject(rec, "trans_id");
        String logic = General.getStringFromObject(rec,"log_val");
        String title = String.format("%s: %s", recordID, logic);

        row.lblTitle.setText(title);
        row.lblTitle.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));

        String subTitle = String.format("%s: %s - %s - %s", getString(R.string.event_date),
                date, site, sub);
        row.lblDetail.setText(subTitle);
        row.lblDetail.setVisibility(View.VISIBLE);
        row.lblDetail.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));

        row.lblTitle.setTextSize(15);
        row.lblDetail.setTextSize(11);

        row.lblTitle.setEnabled(false);
        row.lblDetail.setEnabled(false);
        row.ll_image.setEnabled(false);
        row.imgBtn.setEnabled(false);

        // set the image for the button
        String imgName;
        // The checks are ordered, so the first match picks the icon. For example, a set
        // reason_required shows RedFlag even when form_status is 2. With no flags set, status 21
        // gives Review2 and status 3 gives NewForm.
        int reqFlag = General.getIntFromObject(rec,"reason_required");
        int formStatus = General.getIntFromObject(rec,"form_status");
        int manQuery = General.getIntFromObject(rec,"form_man_query");
        int sysQuery = General.getIntFromObject(rec,"form_sys_query");
        if (General.boolWithNumber(reqFlag)) imgName = "RedFlag";
        else if (formStatus == 2) imgName = "RedX";
        else if (formStatus == 5) imgName = "Draft";
        else if (General.boolWithNumber(manQuery)) imgName = "Info";
        else if (General.boolWithNumber(sysQuery)) imgName = "RedX";
        else if (formStatus == 1) imgName = "GK_Small";
        else {
            // review states come in two ranges: 10-14 and 20-24
            switch (formStatus) {
                case 10:
                case 20:
                    imgName = "Review1";
                    break;
                case 11:
                case 21:
                    imgName = "Review2";
                    break;
                case 12:
                case 22:
                    imgName = "Review3";
                    break;
                case 13:
                case 23:
                    imgName = "Review4";
                    break;
                case 14:
                case 24:
                    imgName = "Review5";
                    break;
                default:
                    imgName = "NewForm";
                    break;
            }
        }
        // The icon name is lowercased before lookup, so "GK_Small" is looked up as "gk_small".
        Drawable drawable = Common.getDrawable(getContext(),imgName.toLowerCase());
        row.imgBtn.setBackground(drawable);

        row.ll_image.setVisibility(View.VISIBLE);
    }

    /**
     * Each call throws away the previous status table and builds a new RecyclerView. The swipe
     * helper is then attached to the new table, not the old one.
     */
    private void loadRSTable() {
        ll_tableRS.removeAllViews();
        RecyclerView table = new RecyclerView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_tableRS.addView(table, params);

        RecComAdapter adapter = new RecComAdapter(rsArray, -1, new RecComAdapter.Listener() {
            @Override
            public void bindViewHolder(DetailViewHolder row, int pos, JSONObject rec) {
                String userName = General.getStringFromObject(rec, "user_name");
                int progress = General.getIntFromObject(rec, "adj_trans_id");

                row.lblTitle.setTextColor(Color.GREEN);
                // An adj_trans_id above zero counts as Complete in green; zero or less, including
                // the -1 set for new local rows, counts as Incomplete in red.
                String status = progress <= 0 ? "Incomplete" : "Complete";
                row.lblTitle.setTextColor(progress <= 0 ? Color.RED : Color.GREEN);
                String value = String.format("%s - %s", userName, status);
                row.lblTitle.setText(value);
                row.lblDetail.setVisibility(View.GONE);
            }

            @Override
            public void selectedRow(int pos, JSONObject rec) {}
        });
        CommonFunctions.decorateTable(getContext(),1, table,adapter);

        // swipe stuff
        new SwipeHelper(getContext(),table) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                UnderlayButton button = new UnderlayButton(
                        AssignAdjudicatorFragment.this.getString(R.string.delete),
                        ContextCompat.getColor(AssignAdjudicatorFragment.this.getContext(), R.color.deleteColor),
                        pos -> {
                            // delete the selected row
                            Utilities.customAlert(AssignAdjudicatorFragment.this.getContext(),
                                    AssignAdjudicatorFragment.this.getString(R.string.confirm_delete_adjudicator),
                                    AssignAdjudicatorFragment.this.getString(R.string.delete_adjudicator_alert),
                                    AssignAdjudicatorFragment.this.getString(R.string.yes),
                                    AssignAdjudicatorFragment.this.getString(R.string.no),
                                    () -> deleteAdjudicator(pos),
                                    () -> {
                                        if (adapter != null)
                                            adapter.notifyDataSetChanged();
                                    });
                        });
                underlayButtons.add(button);
            }
        };
    }

    /**
     * Sends the chosen assignment's record id and user id to endpoint 6. delObject is kept so the
     * response handler can remove that exact object locally.
     */
    private void deleteAdjudicator(int pos) {
        try {
            delObject = rsArray.getJSONObject(pos);
            int recordID = General.getIntFromObject(delObject, "src_trans_id");
            int adjID = General.getIntFromObject(delObject, "adj_user_id");

            activityIndicator.show();

            String urlString = info.wsURL + "/adjudicate/6";

            JSONObject infoObject = new JSONObject();
            infoObject.put("trans_id", recordID);
            infoObject.put("user_id", adjID);

            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(urlString, infoObject, (resp,success) -> {
                activityIndicator.dismiss();
                try {
                    if (success) processDeleteAdjudicator(resp);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            });
        }
        catch(Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * On success the row is removed from rsArray by object identity with ==, not by matching
     * values, so only the stored delObject is taken out. With org.json, rsArray is the array held
     * inside currRec, so the removal also shows in formArray.
     */
    private void processDeleteAdjudicator(JSONObject resp) throws JSONException {
        String error = General.getErrorFromObject(resp);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.delete_auth_failed), error);
        }
        else {
            for (int i=0; i<rsArray.length(); i++) {
                JSONObject it = rsArray.getJSONObject(i);
                if (delObject == it) rsArray.remove(i);
            }
            loadRSTable();
        }
    }

    /**
     * Builds a drag shadow drawn from the pressed title label, with the finger anchored at its
     * bottom-right corner.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        private Point mScaleFactor;

        MyDragShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics (Point outShadowSize, Point outShadowTouchPoint) {

            int width;

            // Sets the width of the shadow to the width of the original View
            width = getView().getWidth();

            // Sets the height of the shadow to the height of the original View
            int height = getView().getHeight();

            // Sets the size parameter's width and height values. These get back to the system
            // through the size parameter.
            outShadowSize.set(width, height);

            // Sets size parameter to member that will be used for scaling shadow image
            mScaleFactor = outShadowSize;

            // Sets the touch point's position to the bottom-right corner of the drag shadow
            outShadowTouchPoint.set(width, height);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {

            // Draws the original View in the Canvas passed in from the system.
            canvas.scale(
                    (float)mScaleFactor.x / getView().getWidth(),
                    (float)mScaleFactor.y / getView().getHeight()
            );
            getView().draw(canvas);
        }
    }

    /**
     * Attached to each record row. It returns true for every event so the row keeps getting events
     * through the drop, and only ACTION_DROP does any work.
     */
    class MyDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            try {
                // Only a drop is handled
                switch(event.getAction()) {
                    case DragEvent.ACTION_DROP:
                        // The tag set during binding gives the dropped-on record's position in
                        // formArray.
                        int index = (int) v.getTag();
                        currRec = formArray.getJSONObject(index);
                        addUserToForm();
                        break;
                }
            }
            catch(JSONException e) {
                Log.e(TAG, e.toString());
            }

            return true;
        }

        /**
         * Assigns the dragged user from userInfo to currRec. It does nothing if the user's id
         * already appears in the record's adj_list; otherwise it posts the pair to endpoint 5.
         */
        private void addUserToForm() throws JSONException {

            int src_trans_id = General.getIntFromObject(currRec, "trans_id");
            adj_list = currRec.getJSONArray("adj_list");
            adj_user_id = General.getIntFromObject(userInfo, "user_id");
            adj_user_name = General.getStringFromObject(userInfo, "user_name");

            // see if this user is already on this record. Each user only once per record
            boolean userOn = false;
            for (int i=0; i<adj_list.length(); i++) {
                JSONObject obj = adj_list.getJSONObject(i);
                int userID = General.getIntFromObject(obj, "adj_user_id");
                if (userID == adj_user_id) {
                    userOn = true;
                    break;
                }
            }

            if (userOn) return;

            // else add a new row to the activity and also to the records
            String urlString = info.wsURL + "/adjudicate/5";

            JSONObject infoObject = new JSONObject();
            infoObject.put("trans_id", src_trans_id); // record id
            infoObject.put("user_id", adj_user_id); // user id

            activityIndicator.show();

            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(urlString, infoObject, (resp, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    try {
                        processAddAdjudicator(resp);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        }

        /**
         * After a successful add, appends a local row with adj_trans_id -1 so it shows as
         * Incomplete. The dropped record's list then becomes the shown status table, even if
         * another record was selected before.
         */
        private void processAddAdjudicator(JSONObject resp) throws JSONException {
            String error = General.getErrorFromObject(resp);
            if (!error.isEmpty()) {
                Utilities.showWsError(requireContext(), getString(R.string.add_adjudicator_record_failed), error);
            }
            else {
                // The null check guards adj_list before the local row is put into it.
                adj_list = adj_list == null ? new JSONArray() : adj_list;
                JSONObject rec = new JSONObject();
                rec.put("adj_user_id", adj_user_id);
                rec.put("adj_trans_id", -1);
                rec.put("user_name", adj_user_name);
                rec.put("src_trans_id", General.getIntFromObject(currRec, "trans_id"));
                adj_list.put(rec);

                rsArray = adj_list;
                loadRSTable();
            }
        }
    }

    @OnClick(R.id.btnBack)
    public void back() {
        // Returns to the previous screen by popping this fragment off the parent manager's back
        // stack.
        getParentFragmentManager().popBackStack();
    }
}
