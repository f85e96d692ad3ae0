package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.Page;
import com.quadetec.datatrakdirect.tools.NormTableView;
import com.quadetec.datatrakdirect.tools.RenderToolBar;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders one form and can host a second copy of itself as an adjudication window. That copy is
 * marked by bAdjudicateWindow and skips the toolbar, query and review handling.
 */
public class FormRenderFragment extends Fragment implements OnSuccess, IOnBackPressed {

    @BindView(R.id.btnInfo)
    ImageButton btnConfigureRBM;
    @BindView(R.id.scrollContent)
    public ScrollView container_main;
    @BindView(R.id.scrollView)
    public HorizontalScrollView container_parent;
    @BindView(R.id.lblAdjudicate)
    TextView lblAdjudicate;
    @BindView(R.id.navTitle)
    TextView lblFormName;
    @BindView(R.id.lyContent)
    RelativeLayout lyContent;
    @BindView(R.id.navbar)
    public LinearLayout navbar;
    @BindView(R.id.rl_container)
    public RelativeLayout rl_container;
    @BindView(R.id.lblExit)
    TextView saveBtn;
    @BindView(R.id.render_toolbar)
    public RenderToolBar toolBar;

    public Form f;
    public Info info;
    public Page p;
    public ArrayList<Field> fields;
    public ArrayList<Field> masterFields;
    public Dialog activityIndicator;
    public int unlockRight;
    public int fieldUnlockRight;
    public int dategran;
    public boolean isReviewer, bFLSV;
    public int form_id;
    public int userID;
    String adj_user_id;
    public int sub_id;
    public int transID;
    public boolean bReadOnly;
    public int site_id;
    public JSONArray invColArray;
    public JSONArray invItemArray;
    public JSONArray invNameArray;
    private JSONArray allQueryList;
    public boolean bAdjudicateWindow = false;
    private FormRenderFragment adjFragment;
    public boolean bReviewSoft;
    public boolean bReviewLock;
    public int createQuery;
    public int freezeRight;
    public boolean bDefineRBMMode;
    public boolean bConfigureRBM;
    public int in_flsv_review;
    private boolean isLoaded = false;
    public int screenHeight;
    public int screenWidth;
    public int maxScreenWidth;
    private int maxScreenHeight;

    boolean bReasonReq;

    private int form_int_id;
    private JSONArray read_only_reason;
    JSONArray form_errors;
    private JSONArray field_value_list;
    private JSONArray blinded_field_list;
    private JSONArray form_table_list;
    private JSONArray dest_value_list;
    private JSONArray interval_list;
    private JSONArray reviewLevels;
    public int formStatus;
    private boolean bInitial;
    private JSONArray flsv;
    public int form_ver_id;
    private int veeID;
    private int siteType;
    private int fkID = -1;
    private JSONArray rand_id_list;
    private String formName;
    private boolean bSoft;
    private boolean bModerator;
    private boolean bReconsentRight;
    private JSONObject pdfFormData;

    private JSONObject form_rights;
    private JSONObject currReviewLevel;
    public int formType = 0;
    public String keyID;
    public boolean bFormDraftEligible;


    private int adj_form_id;
    private boolean bUseAdj;
    private int adj_trans_id;


    /**
     * Parses the form response, builds the Form, then decides on adjudication. afterAdjudication
     * runs directly, or only after the adjudicate request returns. A web-service error stops
     * everything here, after dismissing the indicator.
     */
    private void processForm(JSONObject response) throws JSONException {
        String wsError = General.getErrorFromObject(response);
        if (!wsError.isEmpty()) {
            this.activityIndicator.dismiss();
            Utilities.showWsError(this.requireContext(), this.getString(R.string.error_loading_form), wsError);
            return;
        }

        // Only formType 3 collects the item_list_, item_cols_ and prod_name_ keys into arrays of
        // {"id", ...} objects. Each array follows the response's key iteration order.
        if (this.formType == 3) {
            invItemArray = new JSONArray();
            invColArray = new JSONArray();
            invNameArray = new JSONArray();
            Iterator<String> keys = response.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each prefix is 10 characters, so this keeps only keys with at least one
                // character after it. For example, "item_list_42" gives id "42".
                if (key.length() > 10) {
                    //process item list
                    if (key.contains("item_list_")) {
                        String itemID = key.replace("item_list_", "");
                        JSONObject obj = new JSONObject();
                        obj.put("id", itemID);
                        obj.put("list",General.getJsonArrayFormObject(response, key));
                        invItemArray.put(obj);
                        //process item columns
                    } else if (key.contains("item_cols_")) {
                        String itemID = key.replace("item_cols_", "");
                        JSONObject obj = new JSONObject();
                        obj.put("id", itemID);
                        obj.put("cols",General.getJsonArrayFormObject(response, key));
                        invColArray.put(obj);
                    } else if (key.contains("prod_name_")) {
                        String itemID = key.replace("prod_name_", "");
                        JSONObject obj = new JSONObject();
                        obj.put("id", itemID);
                        obj.put("name", General.getStringFromObject(response, key));
                        invNameArray.put(obj);
                    }
                }
            }
        }

        this.keyID = General.getStringFromObject(response, "key_id");
        this.bFormDraftEligible = General.getBooleanFromObject(response, "form_draft_eligible");

        this.rand_id_list = General.getJsonArrayFormObject(response, "rand_id_list");
        this.form_rights = General.getJsonObjectFormObject(response, "form_rights");
        this.bConfigureRBM = General.getBooleanFromObject(this.form_rights, "configure_rbm_right");

        this.form_errors = General.getJsonArrayFormObject(response, "form_errors");
        this.form_table_list = General.getJsonArrayFormObject(response, "form_table_list");
        this.formName = General.getStringFromObject(response, "form_name");

        JSONObject formData = General.getJsonObjectFormObject(response, "form_data");
        this.pdfFormData = General.getJsonObjectFormObject(response, "pdf_form_data_dict");
        this.field_value_list = General.getJsonArrayFormObject(response, "field_value_list");
        this.blinded_field_list = General.getJsonArrayFormObject(response, "blinded_fld_list");
        // Both names refer to the same JSONArray, so a change through one is seen through the
        // other.
        this.dest_value_list = field_value_list;
        this.formStatus = General.getIntFromObject(response, "form_status");
        this.bInitial = true;
        this.bReasonReq = General.getBooleanFromObject(response, "form_req_reason");
        this.flsv = General.getJsonArrayFormObject(response, "l_flsv");
        this.in_flsv_review = General.getIntFromObject(response, "in_flsv_review");


        this.f = new Form();
        this.f.init(this.info, formData, this);

        this.dategran = f.formDateGran;
        // The passed form_id is used only when Form.init left formID at -1. Any other mismatch
        // keeps the parsed id.
        if (this.f.formID != this.form_id) {
            if (this.f.formID == -1) {
                this.f.formID = this.form_id;
            }
        }


        this.masterFields = General.buildMasterFieldList2(this.f.pages);
        setFormChanged(false);

        //check adjudication
        boolean showAdj = false;
        // Adjudication is offered only for adjudicated forms, and only to the adjudicator or
        // moderator role. It is never offered on a record without a transID.
        if (General.boolWithNumber(this.f.formAdjudicate) && ((this.info.userCurrentStudyRoleID == this.f.formAdjRole) || this.info.userCurrentStudyRoleID == this.f.formModRole)) {
            showAdj = true;
            if (this.transID > 0) {
                // With an adjudication level set, or at status 2, the matching review level's
                // wf_status must be reached. Statuses of 20 and above drop by 10 first. For
                // example, form status 23 compares as 13 against wf_status. If no level has that
                // wf_id, it stays hidden.
                if (this.f.formAdjLevel != 0 || this.formStatus == 2) {
                    int status;
                    showAdj = false;
                    //find the adjudication review level and compare the form status with it
                    for (int i = 0; i < this.reviewLevels.length(); i++) {
                        JSONObject reviewLevel = this.reviewLevels.getJSONObject(i);
                        int wfID = General.getIntFromObject(reviewLevel, "wf_id");
                        if (wfID == this.f.formAdjLevel) {
                            status = General.getIntFromObject(reviewLevel, "wf_status");
                            int currStatus = this.formStatus >= 20 ? this.formStatus - 10 : this.formStatus;
                            if (currStatus >= status) {
                                showAdj = true;
                            }
                            break;
                        }
                    }
                }
            } else {
                showAdj = false;
            }
        }

        if (showAdj) {
            // Defaults to the current user. The id forms the last path part:
            // wsURL/adjudicate/1/transID/formID/userID.
            if (this.adj_user_id == null) this.adj_user_id = String.valueOf(this.info.userID);
            String url = String.format("%s/adjudicate/1/%s/%s/%s", this.info.wsURL, this.transID, this.form_id, this.adj_user_id);

            APIHelper apiHelper = new APIHelper(this.requireContext(), this.info);
            // On a failed request only the indicator is dismissed. afterAdjudication is not
            // reached, so the form is not displayed. A parse exception on success is just logged.
            apiHelper.jsonObjectGetRequest(url, (jsonResponse, bSuccess) -> {
                if (bSuccess) {
                    try {
                        processAdjRecord(jsonResponse);
                    } catch (Exception ex) {
                        Log.e("FormRenderFrag", ex.toString());
                    }
                } else {
                    this.activityIndicator.dismiss();
                }
            });
        } else {
            afterAdjudication();
        }

        this.bInitial = true;
    }

    private void processAdjRecord(JSONObject jsonObject) {
        this.adj_trans_id = General.getIntFromObject(jsonObject, "adj_trans_id");
        this.adj_form_id = General.getIntFromObject(jsonObject, "adj_form_id");
        this.bUseAdj = true;
        // Only the adjudicator or moderator role gets here, so any role other than the
        // adjudicator's counts as moderator.
        this.bModerator = info.userCurrentStudyRoleID != f.formAdjRole;
        this.lblAdjudicate.setVisibility(View.GONE);
        afterAdjudication();
    }

    /**
     * The nested adjudication window hides the navbar and toolbar and gets its own background, so
     * it stands apart from the host form.
     */
    public void adjustAdjudicateControls() {
        this.navbar.setVisibility(this.bAdjudicateWindow ? View.GONE : View.VISIBLE);
        this.toolBar.setVisibility(this.bAdjudicateWindow ? View.GONE : View.VISIBLE);
        this.rl_container.setBackgroundColor(this.bAdjudicateWindow ?
                Color.parseColor("#FFFFEC") :
                ContextCompat.getColor(requireContext(), R.color.bg_color));
    }

    /**
     * Marks the form loaded; displaySystem does nothing until this flag is set. With an
     * adjudication record, it also embeds the adjudication form below the main content.
     */
    private void afterAdjudication() {
        this.activityIndicator.dismiss();
        this.isLoaded = true;

        adjustAdjudicateControls();
        if (bUseAdj) {
            FrameLayout frameLayout = new FrameLayout(this.requireContext());
            frameLayout.setFitsSystemWindows(false);

            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    this.lyContent.getMeasuredHeight() / 2 - Utilities.dpToPx(50));

            rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlParams.setMargins(3, 3, 3, 3);
            this.lyContent.addView(frameLayout, rlParams);

            // The transaction below places the fragment into the view with this id, so the id must
            // be set before the commit.
            frameLayout.setId(1);
            frameLayout.setPadding(3, 3, 3, 3);

            Bundle bundle = new Bundle();
            bundle.putInt("intID", this.form_int_id);
            bundle.putInt("siteID", this.site_id);
            bundle.putInt("formID", this.adj_form_id);
            bundle.putInt("fkID", this.fkID);
            bundle.putInt("transID", this.adj_trans_id);
            bundle.putInt("veeID", this.veeID);
            bundle.putInt("verID", this.form_ver_id);
            // The nested fragment is always built as formType 3 and level 3, using the
            // adjudication trans and form ids.
            bundle.putInt("formType", 3);
            bundle.putInt("subID", this.sub_id);
            // adj_user_id must parse as an integer, or this throws. A value of 0 or below falls
            // back to the current user.
            bundle.putInt("user_id", Integer.parseInt(this.adj_user_id) <= 0 ? this.info.userID : Integer.parseInt(this.adj_user_id));
            bundle.putInt("level", 3);

            bundle.putParcelable("Info", this.info);

            this.adjFragment = new FormRenderFragment();
            this.adjFragment.bAdjudicateWindow = true;
            this.adjFragment.setArguments(bundle);
            FragmentManager manager = this.requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(frameLayout.getId(), this.adjFragment, "adjFragment");
            transaction.commit();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // Rendering runs one second later on the main thread, not inline.
        handler.postDelayed(this::displaySystem, 1000);
    }

    /**
     * The steps run in order, and any exception logs and skips the rest. Interval choices are
     * rebuilt before fields are displayed. Orphan queries are removed before queries are attached.
     * Query assignment reads table views, so it follows loadFormControls.
     */
    private void displaySystem() {

        if (!this.isLoaded) return;
        try {
            this.activityIndicator.dismiss();

            //set interval on fields
            updateIntervalFields();

            //determine the max height and width of the form.
            getScreenDimensionsByField();

            this.lblFormName.setText(String.valueOf(this.formName));
            loadFormControls();
            cleanQueryList();
            // Form-level query state is shown only in the main window.
            if (!this.bAdjudicateWindow) checkFormQuery();
            assignQueriesToFields();
            assignReviewFieldsToFieldObjects();
            checkReviewStuff();
            // The site and study checks apply only to formType 3 forms not already read-only.
            if (formType == 3 && !bReadOnly) {
                checkROSite();
            }

            this.displayPage(false, true);
            this.rerunPV();

            this.container_main.requestDisallowInterceptTouchEvent(true);
            this.container_parent.requestDisallowInterceptTouchEvent(true);

        } catch (Exception ex) {
            Log.e("FormRenderFrag", ex.toString());
        }
    }

    /**
     * RADIO and SELECT fields with fldSpecial 1 lose their existing choices. They get one {text:
     * int_name, value: int_id} per entry, in interval_list order. interval_list must be set by
     * then.
     */
    private void updateIntervalFields() throws JSONException {
        for (Field field : this.masterFields) {
            if (field.fType == FType.RADIO || field.fType == FType.SELECT) {
                if (field.fldSpecial == 1) {
                    field.fldChoices = new JSONArray();
                    for (int i = 0; i < this.interval_list.length(); i++) {
                        JSONObject obj = this.interval_list.getJSONObject(i);
                        JSONObject obj2 = new JSONObject();
                        //get interval from response
                        String intName = General.getStringFromObject(obj, "int_name");
                        String intID = General.getStringFromObject(obj, "int_id");
                        obj2.put("text", intName);
                        obj2.put("value", intID);
                        field.fldChoices.put(obj2);
                    }
                }
            }
        }
    }

    /**
     * Takes the furthest right and bottom edge over all fields except separators and tables.
     */
    private void getScreenDimensionsByField() {
        if (this.masterFields == null) return;
        float fMaxWidth = 0;
        float fMaxHeight = 0;

        for (Field field : this.masterFields) {
            if (field.fType != FType.SEP && field.fType != FType.TABLE) {
                float fRight = field.fldX + field.fldWidth;
                if (fRight > fMaxWidth) fMaxWidth = fRight;
                float fBottom = field.fldY + field.fldHeight;
                if (fBottom > fMaxHeight) fMaxHeight = fBottom;
            }
        }

        float fHeight = Utilities.pxToDp(this.screenHeight);

        // Height is at least the screen height in dp. Width is at least the screen width in dp,
        // and 100 is always added. For example, a 360dp screen with fields reaching 500 gives 600;
        // fields reaching 300 give 460.
        fMaxHeight = fMaxHeight < fHeight ? fHeight : fMaxHeight;
        fMaxWidth = fMaxWidth < Utilities.pxToDp(this.screenWidth) ? Utilities.pxToDp(this.screenWidth) + 100 : fMaxWidth + 100;

        this.maxScreenWidth = (int) fMaxWidth;
        this.maxScreenHeight =  (int) fMaxHeight;
    }

    private void loadFormControls() throws Exception {

        // When the loop ends, p and fields refer to the last page.
        for (Page page : this.f.pages) {
            this.p = page;
            this.fields = p.pFields;
            for (Field field : this.fields) {
                displayField(field, this.rl_container);
            }
        }
    }

    /**
     * Only qu_type 3 queries are checked. One is dropped when its fld_id matches no field, or when
     * its table_id is not -1 and matches no field. Other types are kept, and a null list stays
     * null.
     */
    private void cleanQueryList() throws Exception {
        if (this.allQueryList == null) return;
        JSONArray cleanList = new JSONArray();
        for (int i = 0; i < this.allQueryList.length(); i++) {
            JSONObject query = this.allQueryList.getJSONObject(i);
            boolean bOrphan = false;
            int querType = General.getIntFromObject(query, "qu_type");
            if (querType == 3) {
                int fieldID = General.getIntFromObject(query, "fld_id");
                int tableID = General.getIntFromObject(query, "table_id");
                if (tableID != -1) {
                    Field header = General.getFieldFromID(this.masterFields, tableID);
                    if (header == null) {
                        bOrphan = true;
                    }
                }
                Field field = General.getFieldFromID(this.masterFields, fieldID);
                if (field == null) {
                    bOrphan = true;
                }
            }
            if (!bOrphan) {
                cleanList.put(query);
            }
        }
        this.allQueryList = cleanList;
    }

    /**
     * qu_type 2 marks a form-level query, and one open query is enough for the open icon. With no
     * form query, the button is hidden when queries can't be created or the record is unsaved.
     * Otherwise it shows the new-query icon.
     */
    void checkFormQuery() throws JSONException {
        // A null list becomes empty here, so later steps can iterate it.
        if (this.allQueryList ==  null) this.allQueryList = new JSONArray();
        boolean bQuery = false, bUnresolved = false;

        for (int i = 0; i < this.allQueryList.length(); i++) {
            JSONObject query = this.allQueryList.getJSONObject(i);
            int queryType = General.getIntFromObject(query, "qu_type");
            if (queryType == 2) {
                bQuery = true;
                boolean bOpen = General.getBooleanFromObject(query, "open");
                if (bOpen) {
                    bUnresolved = true;
                    break;
                }
            }
        }

        if (!bQuery && (this.createQuery == 0 || this.transID == -1)) {
            this.toolBar.btnQuery.setVisibility(View.GONE);
        } else if (bQuery && bUnresolved) {
            this.toolBar.btnQuery.setImageDrawable(ContextCompat.getDrawable(this.requireContext(), R.drawable.ic_open));
        } else if (bQuery) {
            this.toolBar.btnQuery.setImageDrawable(ContextCompat.getDrawable(this.requireContext(), R.drawable.closedquery));
        } else {
            this.toolBar.btnQuery.setImageDrawable(ContextCompat.getDrawable(this.requireContext(), R.drawable.newquery));
        }

        if (bQuery) {
            this.toolBar.btnQuery.setVisibility(View.VISIBLE);
        }

        this.toolBar.arrangeToolBar();
    }

    private void assignQueriesToFields() throws Exception {
        // Each field's query list is rebuilt from scratch from queries with a matching fld_id.
        for (Field field : this.masterFields) {
            field.fldQueryArray = new JSONArray();
            for (int i = 0; i < this.allQueryList.length(); i++) {
                JSONObject query = this.allQueryList.getJSONObject(i);
                int fldID = General.getIntFromObject(query, "fld_id");
                if (fldID == field.fldID) {
                    field.fldQueryArray.put(query);
                }
            }

            if (field.fType == FType.TABLE) {
                NormTableView tableView = (NormTableView) field.fldView;
                int pkID = 0;
                int fldID = 0;
                // Table cells get queries matching both the cell's fld_id and the row's ntID as
                // table_row_pk.
                for (JSONObject jsonObject : tableView.tableDataArray) {
                    pkID = General.getIntFromObject(jsonObject, "ntID");
                    JSONArray colArray = jsonObject.getJSONArray("colArray");
                    for (int i = 0; i < colArray.length(); i++) {
                        JSONObject colOBj = colArray.getJSONObject(i);
                        Field tableField = (Field) colOBj.get("field");
                        for (int j = 0; j < this.allQueryList.length(); j++) {
                            JSONObject query = this.allQueryList.getJSONObject(j);
                            fldID = General.getIntFromObject(query, "fld_id");
                            int tblID = General.getIntFromObject(query, "table_row_pk");
                            if (fldID == tableField.fldID && pkID == tblID) {
                                tableField.fldQueryArray.put(query);
                            }
                        }
                    }
                }
            }
        }
    }

    public void checkReviewStuff() {
        try {
            // The adjudication window keeps the rights and review state it has.
            if (this.bAdjudicateWindow) return;
            this.toolBar.btnSave.setVisibility(this.bDefineRBMMode ? View.GONE : View.VISIBLE);
            if (this.bDefineRBMMode) {
                this.saveBtn.setVisibility(View.GONE);
                this.btnConfigureRBM.setVisibility(View.VISIBLE);
            } else {

                this.toolBar.setVisibility(this.bAdjudicateWindow ? View.GONE : View.VISIBLE);
                setRightBarSaveButton();
            }
            this.bReadOnly = General.getBooleanFromObject(this.form_rights, "read_only_form");
            // Throws when read_only_reason is missing. The catch below logs it, and the lock,
            // review and read-only steps are skipped.
            this.read_only_reason = this.form_rights.getJSONArray("read_only_reason");
            this.unlockRight = General.getIntFromObject(this.form_rights, "unlock_right");
            this.freezeRight = General.getIntFromObject(this.form_rights, "freeze_right");
            this.fieldUnlockRight = General.getIntFromObject(this.form_rights, "unlock_field_right");
            setSoftReview();
            setSoftReview();
            // Locked for statuses 10 through 20 unless the matching level is soft. For example, 15
            // on a non-soft level locks, and 21 does not.
            this.bReviewLock = (this.formStatus >= 10 && this.formStatus <= 20) && !this.bSoft;
            setCurrentReviewLevel();

            if (this.bReadOnly) {
                this.toolBar.lblFormStatus.setText(String.format("%s: %s", this.keyID, this.getString(R.string.form_read_only)));
                this.saveBtn.setVisibility(View.GONE);
                this.toolBar.lblFormStatus.setTextColor(Color.RED);
                if (!this.bAdjudicateWindow && !this.bUseAdj) this.toolBar.btnSave.setVisibility(View.GONE);
            }

            this.toolBar.arrangeToolBar();
            if (this.bReadOnly) this.displayROWindow();
        } catch (Exception ex) {
            Log.e("FormRenderFrag", ex.toString());
        }

    }

    /**
     * bSoft comes from the first review level whose wf_status equals the form status. It is false
     * when there is no match or no levels.
     */
    private void setSoftReview() throws JSONException {
        this.bSoft = false;
        if (this.reviewLevels == null) return;
        for (int i = 0; i < this.reviewLevels.length(); i++) {
            JSONObject reviewObj = this.reviewLevels.getJSONObject(i);
            int status = General.getIntFromObject(reviewObj, "wf_status");
            if (status == this.formStatus) {
                this.bSoft = General.getBooleanFromObject(reviewObj, "wf_soft");
                break;
            }
        }
    }

    /**
     * Each level is compared against the previous level's wf_status, starting from 1. When both
     * are below 10, the first level qualifies. Otherwise the form status must equal that previous
     * status, or that status plus 10. For example, levels 10 and 11 at form status 20 select the
     * second level. The first qualifying level ends the search. The user is a reviewer only if its
     * wf_role_1 matches their role.
     */
    private void setCurrentReviewLevel() throws JSONException {
        this.currReviewLevel = null;
        this.isReviewer = false;
        if (this.reviewLevels != null) {
            int status = 1;
            for (int i = 0; i < this.reviewLevels.length(); i++) {
                this.currReviewLevel = this.reviewLevels.getJSONObject(i);

                boolean bContinue = true;
                if (status >= 10 || this.formStatus >= 10) {
                    if (!(status == this.formStatus)) {
                        if (status >= 10) {
                            int wstatus = status + 10;
                            if (!(wstatus == this.formStatus)) {
                                bContinue = false;
                            }
                        } else {
                            bContinue = false;
                        }
                    }
                }

                if (bContinue) {
                    int roleID = General.getIntFromObject(this.currReviewLevel, "wf_role_1");
                    if (roleID == this.info.userCurrentStudyRoleID) {
                        this.bReviewSoft = General.getBooleanFromObject(this.currReviewLevel, "wf_soft");
                        this.bFLSV = General.getBooleanFromObject(this.currReviewLevel, "wf_fl");
                        this.isReviewer = true;
                        General.setReviewCurrentStatus(this);
                    }
                    // This stops at the first qualifying level even when its role doesn't match,
                    // so later levels are never checked.
                    break;
                }

                status = General.getIntFromObject(this.currReviewLevel, "wf_status");
            }
        }

        //hide the review icon when the user is not a reviewer
        if (!this.bAdjudicateWindow) {
            if (!this.isReviewer) {
                this.toolBar.btnReview.setVisibility(View.GONE);
            }
        }
    }

    public void setReviewOnToolbar(boolean bState) {
        if (this.bAdjudicateWindow) return;

        if (bState && this.formStatus != -1) {
            // The drawable name is built from wf_seq. For example, seq "2" looks up "review2".
            // getIdentifier returns 0 when no such drawable exists.
            String seq = General.getStringFromObject(this.currReviewLevel, "wf_seq");
            String review = String.format("Review%s", seq);
            review = review.toLowerCase();
            @SuppressLint("DiscouragedApi")
            int revLevel = this.getResources().getIdentifier(review, "drawable", this.requireContext().getPackageName());
            Drawable reviewIcon = ContextCompat.getDrawable(this.requireContext(), revLevel);
            this.toolBar.btnReview.setImageDrawable(reviewIcon);
            this.toolBar.btnReview.setVisibility(View.VISIBLE);
        } else {
            this.toolBar.btnReview.setVisibility(View.GONE);
        }
    }

    /**
     * Site type 1 is read-only when the study is at status 4 on a new record. It is also read-only
     * when the study is at neither status 2 nor 4. A consented patient reopening a consent form
     * without reconsent right is read-only too, and that reason replaces the earlier one.
     */
    private void checkROSite() throws Exception {
        boolean bRO = false;
        String reason = "";
        if (this.siteType == 1 && this.info.userCurrentStudyStatus == 4 && this.transID <= 0) {
            bRO = true;
            reason = this.getString(R.string.study_locked);
        } else if (this.siteType == 1 && this.info.userCurrentStudyStatus != 2 && this.info.userCurrentStudyStatus != 4) {
            bRO = true;
            reason = this.getString(R.string.study_not_live);
        }
        if (this.transID > 0 && this.info.bPatient && this.info.bConsentForm && !this.bReconsentRight && this.info.bConsented) {
            reason = this.getString(R.string.no_reconsent_right);
            bRO = true;
        }

        if (!this.bAdjudicateWindow && bRO) {
            if (this.read_only_reason == null || this.read_only_reason.length() > 0) this.read_only_reason = new JSONArray();
            this.read_only_reason.put(reason);

            this.bReadOnly = true;
            this.toolBar.lblFormStatus.setText(String.format("%s: %s", this.keyID, this.getString(R.string.form_read_only)));
            this.toolBar.lblFormStatus.setTextColor(Color.RED);
            this.toolBar.btnSave.setVisibility(View.GONE);
            this.saveBtn.setVisibility(View.GONE);
            this.toolBar.arrangeToolBar();
            this.displayROWindow();
        }
    }
}
