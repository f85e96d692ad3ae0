/*
 * Loads one data-entry form inside a fragment, renders it and saves it back. Arguments name the
 * record. A POST to /system/3 returns study and subject configuration, and a POST to /form/18
 * returns the layout, stored values, errors, queries and rights. The fields then get custom views
 * placed by position on a scrolling container; each view is built once and added again whenever a
 * page is shown. dest_value_list holds the values: builders read it, getters write edited values
 * back into its entries, and the save request sends it. Saving runs as a chain: recompute, read
 * the page, check the withdrawal date, get a location, post to /form/7, then upload changed scalar
 * and table media under counters polled every second, before finishSave redraws the page. Hidden
 * and disabled state is recomputed from conditional actions on each redisplay. An adjudication
 * record can be shown as a second instance of this fragment in the lower half of the screen.
 */
package com.quadetec.datatrakdirect.fragments.subjects.formrender;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FRModel;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.Page;
import com.quadetec.datatrakdirect.pdf.PdfForm;
import com.quadetec.datatrakdirect.tools.RenderToolBar;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.tools.NormTableView;
import java.util.Iterator;
import com.quadetec.datatrakdirect.helpers.CAlert;
import com.quadetec.datatrakdirect.tools.AudioView;
import com.quadetec.datatrakdirect.tools.CheckBoxView;
import com.quadetec.datatrakdirect.tools.DateTimeView;
import com.quadetec.datatrakdirect.tools.HelpButtonView;
import com.quadetec.datatrakdirect.tools.ImageCView;
import com.quadetec.datatrakdirect.tools.LabelView;
import com.quadetec.datatrakdirect.tools.NewMultiSelectView;
import com.quadetec.datatrakdirect.tools.NumberSliderView;
import com.quadetec.datatrakdirect.tools.PainScaleView;
import com.quadetec.datatrakdirect.tools.PartialDateView;
import com.quadetec.datatrakdirect.tools.RadioView;
import com.quadetec.datatrakdirect.tools.SelectView;
import com.quadetec.datatrakdirect.tools.SignatureView;
import com.quadetec.datatrakdirect.tools.SketchpadView;
import com.quadetec.datatrakdirect.tools.TextFieldView;
import com.quadetec.datatrakdirect.tools.UploadView;
import com.quadetec.datatrakdirect.tools.VideoCView;
import com.quadetec.datatrakdirect.tools.VsliderView;
import android.app.Activity;
import android.content.Intent;
import com.quadetec.datatrakdirect.tools.BarCodeView;
import android.widget.EditText;
import com.quadetec.datatrakdirect.models.ComputeField;
import com.quadetec.datatrakdirect.models.ConditionalAction;
import com.quadetec.datatrakdirect.models.Constants;
import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import android.graphics.Rect;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import com.quadetec.datatrakdirect.fragments.reports.supportinglayouts.RevokeReasonFragment;
import com.quadetec.datatrakdirect.helpers.GpsUtils;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Objects;

/**
 * Receives dialog results through onSuccess, where the fragment name picks the action. It handles
 * the system back press through onBackPressed, which takes the same unsaved-changes path as the
 * on-screen back buttons. Most state is held in fields that the two load requests fill, and those
 * fields are changed in place as the user edits and saves.
 */
public class FormRenderFragment extends Fragment implements OnSuccess, IOnBackPressed  {


    /**
     * Implemented by whoever opens the form. goBack calls it after popping the back stack for a
     * consent form, and revokeIT calls it after a successful revoke. It is set through
     * setCallBack, and both paths skip it when it is null.
     */
    public interface CallBack {
        void onSuccess();
    }

    private final String TAG = "FormRenderFrag";
    /**
     * Request code passed by requestPermissions and matched in onRequestPermissionsResult. An
     * outer form holding a nested adjudication form forwards results that carry this code to the
     * nested instance.
     */
    public static final int LOCATION_REQUEST = 1000;
    public Info info;
    public Page p;
    public Form f;
    /**
     * Fields of the page being worked on. displayForm, setDisabledAndHiddenFields,
     * getValuesFromForm, loadFormControls, reSpaceForm and isAfterWDDate all reassign it, so its
     * content depends on which of them ran last.
     */
    public ArrayList<Field> fields;
    /**
     * Every field of every page, flattened once in processForm. Hidden and disabled evaluation,
     * query assignment, recomputation, and media upload and download walk this list rather than
     * the current page.
     */
    public ArrayList<Field> masterFields;
    /**
     * The media field whose activity result is pending. onActivityResult passes the result to its
     * view by field type and ignores results while it is null.
     */
    public Field selMMField;
    public int stID;
    public int site_id, form_id, transID, form_ver_id;
    /**
     * formType selects the record key in getPkID and the extra key sent to /system/3: 1 uses
     * userID, 2 site_id, 4 hostID, 5 stID, and any other value transID. Only type 3 loads rights,
     * subject, interval and review configuration in processLoad, and type 3 forces level to 3.
     */
    public int hostID, userID, formType = 0, level, createQuery;
    /**
     * keyID prefixes the status texts set in setFormChanged and the read-only label. seq falls
     * back to "1" in processLoad and saveForms and is a segment of most media URLs.
     */
    public String keyID, seq;
    private String spi;
    private int study_id, form_int_id, veeID;
    /**
     * The -1 default is kept only when there are no arguments, since both argument shapes
     * overwrite it. It is sent as fk_id on save and passed on to the nested adjudication form.
     */
    private int fkID = -1;

    /**
     * Set from the adjudicate response in processAdjRecord. adjudicateTapped loads the stored
     * signature and audio only when adj_id is above zero.
     */
    int adj_id, adj_value;
    // mm_table_save_counter: Outstanding table-cell image uploads; saveTableMM resets it, checkMMTableProgress waits on it.
    // mm_save_counter: Outstanding scalar media uploads; saveMM resets it, checkMM waits for it to reach zero or below.
    private int adj_form_id, adj_trans_id, inv_fld_id, fixed_date_field_id, study_status, maxScreenHeight, mm_save_counter, mm_table_save_counter, mm_load_counter, mm_table_load_counter, edID, dt;
    public int fieldUnlockRight, dategran, maxScreenWidth, sub_id;
    /**
     * Overwritten by Utilities.deviceType in processValues and sent as dev_type to /form/18.
     * /system/3 receives the separate dt value instead.
     */
    private int deviceType = 3;
    /**
     * The code tests these formStatus values: -1 shows the new-form text, 5 the draft text, 10
     * through 20 lock review unless the level is soft, and 20 or more is reduced by 10 before it
     * is compared with review levels for adjudication. screenWidth and screenHeight are in pixels.
     */
    public int formStatus, screenHeight, screenWidth;
    public String intName;
    private String formName, inv_value;
    String adj_user_id;
    /**
     * Sent as group_id to /form/18. This class never changes it, so the request carries -1.
     */
    private int groupID = -1;
    /**
     * createDisabledAndHiddenList rebuilds disabledFields and hiddenFields from scratch on every
     * redisplayForm; lockAllFields and allFieldsVerified read them afterwards. This class only
     * creates hideTriggers and pvTriggers as empty lists in loadSystem.
     */
    public ArrayList<Integer> disabledFields, hiddenFields, hideTriggers, pvTriggers;
    /**
     * processLoad creates the list on first use and appends each element of form_hid_tabs to it.
     * redisplayForm asks the toolbar to hide tabs whenever the list exists.
     */
    public ArrayList<Object> hiddenTabs;
    /**
     * subInfo is the subject dictionary from /system/3, constants holds the subject constants,
     * form_rights is the rights dictionary read by checkReviewStuff, and pdfFormData is the
     * pdf_form_data_dict object handed to PdfForm for consent documents.
     */
    private JSONObject subInfo, constants, form_rights, pdfFormData;
    /**
     * Matched on int_id to name the form's own interval (intName) and the visit title in
     * displaySubjectInfo.
     */
    public JSONArray complete_interval_list;
    // flsv: Review records with "fld_id", "reviewed", "table", "trans_id" and "row_pk"; numeric flags are read through General.boolWithNumber.
    // flsv: Entries hold fld_id, row_pk, reviewed (as a number), wf_id and trans_id.
    // dest_value_list: Entries are matched to fields by "fld_id".
    private JSONArray externals, flsv, rbmFLSV, changedTableRowsList, reviewLevels, interval_list, diary_list, read_only_reason, rand_id_list, form_table_list, blinded_field_list, field_value_list, change_fields, rec_change_list, allQueryList, event_list, dest_value_list;
    /**
     * freezeRight, unlockRight and fieldUnlockRight come from form_rights in checkReviewStuff.
     * in_flsv_review is read from the /form/18 response.
     */
    public int intID, freezeRight, unlockRight, in_flsv_review;
    /**
     * setFormChanged sets bFormChanged and is_changed together. bFormDraftEligible suppresses
     * error boxes and is cleared when a save comes back not stored as draft. This class only reads
     * bSaveAsDraft and bDefineRBMMode.
     */
    public boolean bFormDraftEligible, bFormChanged, bSaveAsDraft, bDefineRBMMode, bConfigureRBM;
    /**
     * bInitial is set during loading, and while it is true setFormChanged does not show the
     * read-only alert. bSoft holds wf_soft of the review level whose status equals formStatus.
     * bTablet is set in setColors.
     */
    private boolean bInitial, bSoft, bTablet;
    /**
     * bReviewLock is true for formStatus 10 through 20 when the matching level is not soft.
     * isReviewer is true when wf_role_1 of the current review level equals the user's role. A
     * successful sign-in in onSuccess clears bHandoffMode.
     */
    public boolean bReviewLock, bReviewSoft, bNewHiddenTab, bHandoffMode, isReviewer;
    /**
     * bUseAdj turns on when the adjudicate request succeeds; from then on saves and location
     * permission results go to adjFragment. bModerator is true when the user's role differs from
     * the form's adjudicator role.
     */
    private boolean bUseAdj, bModerator, bReconsentRight, bRevokeRight;
    private boolean bSaveOccurred;
    private PdfForm pdfform;
    private String fixed_date;
    public boolean bFLSV;
    /**
     * Withdrawal date. It is set only when subInfo marks the subject withdrawn, and isAfterWDDate
     * refuses a save whose visit date falls after it.
     */
    private Date dateWD;
    /**
     * Error entries carrying fld_id and fld_table_nt_id. They are replaced after each save and
     * each table row delete, counted in the status text, and searched by getFieldError and
     * displayQueryWindow.
     */
    JSONArray form_errors;

    /**
     * The views below are bound in onCreateView. The load callbacks reach code that uses them
     * through displaySystem, which does nothing until loading has finished.
     */
    @BindView(R.id.render_toolbar)
    public RenderToolBar toolBar;
    @BindView(R.id.scrollView) public HorizontalScrollView container_parent;
    @BindView(R.id.scrollContent) public ScrollView container_main;
    @BindView(R.id.lyContent) RelativeLayout lyContent;
    @BindView(R.id.decor_content_parent) LinearLayout layoutParent;
    @BindView(R.id.lblAdjudicate) TextView lblAdjudicate;
    @BindView(R.id.lblExit) TextView saveBtn;
    @BindView(R.id.btnBack) public ImageButton btnBack;
    @BindView(R.id.btnInfo) ImageButton btnConfigureRBM;
    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.navbar) public LinearLayout navbar;
    @BindView(R.id.rl_container) public RelativeLayout rl_container;
    /**
     * resizeView shows this bar only when the form allows draft saving (formSaveDraft 1) and has
     * more than one page.
     */
    @BindView(R.id.rl_save_next) SaveAndNext rl_save_next;
    @BindView(R.id.ll_adjudication) LinearLayout ll_adjudication;
    @BindView(R.id.adjudicationLayout) AdjudicationLayout adjudicationLayout;
    @BindView (R.id.navTitle) TextView lblFormName;

    /**
     * Created in processValues before loadSystem shows it. It is shown around each network call
     * and dismissed on completion, failure and error paths.
     */
    public Dialog activityIndicator;

    /**
     * When bLeaveAfterSave is set, finishSave leaves the form after a successful save. bReasonReq
     * comes from form_req_reason; on subject forms it opens the reasons dialog when the page is
     * displayed, and it keeps setRightBarSaveButton from showing the save button.
     */
    boolean bLeaveAfterSave, bReasonReq;
    /**
     * Stays false until afterAdjudication. displaySystem returns at once before then, so the call
     * from onCreateView does nothing while loading is still in flight.
     */
    private boolean isLoaded = false;
    /**
     * Created at most once; getReasons does nothing while an instance exists.
     */
    ReasonsFragment reasonsFragment;
    /**
     * Nested instance that shows the adjudication record in the lower half of the screen. The
     * outer form forwards saveForm and location permission results to it.
     */
    private FormRenderFragment adjFragment;
    /**
     * bResend is sent as resend; resendCreds sets it and a successful save clears it.
     * use_fixed_date is read from /system/3 only when the form has an interval or variable visit
     * id.
     */
    private boolean bResend, use_fixed_date;
    /**
     * Review level chosen by setCurrentReviewLevel. It is left at the last level walked when none
     * matches, and it is null when no levels were loaded.
     */
    private JSONObject currReviewLevel;
    public boolean bReadOnly;
    private String siteName;
    /**
     * site_type of the matching entry in site_list. The value 1 enables the study-status read-only
     * checks in checkROSite.
     */
    private int siteType;
    /**
     * The outer form sets this before setArguments on the nested instance. It hides navigation and
     * the toolbar, makes displayForm use the first page, and skips the review, query and read-only
     * windows.
     */
    public boolean bAdjudicateWindow = false;
    /**
     * getLocation builds the location client, request and callback for a single fix. The client is
     * set to null after the first update, so a later update does not save twice, and onDestroy
     * drops all three.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private boolean is_changed = false;
    private LocationCallback locationCallback;
    /**
     * Built in processForm for subject forms from response keys with the item_list_, item_cols_
     * and prod_name_ prefixes. Each entry is an object whose id is the key with the prefix
     * removed.
     */
    public JSONArray invItemArray;
    public JSONArray invColArray;
    public JSONArray invNameArray;
    private CallBack callBack;

    public JSONArray getRec_change_list() {
        return rec_change_list;
    }

    /**
     * processValues runs here, before any view exists, so both load requests may be in flight or
     * finished by the time onCreateView binds the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processValues();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_form_render, container, false);
        ButterKnife.bind(this, rootView);

        // setColors needs the bound views and info, which processValues filled in onCreate.
        setColors();

        if (!bAdjudicateWindow) {
            lblFormName.setText(getString(R.string.form));
        }
        // Does work only if loading has already finished, as when the view is created again for a
        // loaded form; otherwise afterAdjudication calls it later.
        displaySystem();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On phones the orientation is released while the form is visible, and onPause locks it to
        // portrait again. Tablets are left as they are.
        if (!Utilities.isTablet(requireContext())) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!Utilities.isTablet(requireContext())) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The pixel sizes are read again before redisplaying because the container sizes derive
        // from them. The current page is kept and media are not downloaded again.
        getScreenDimensions();
        displayPage(true, false);
    }

    private void getScreenDimensions() {
        screenWidth = Utilities.getScreenWidth(requireActivity());
        screenHeight = Utilities.getScreenHeight(requireActivity());
    }

    private void setColors() {
        // Also deletes and recreates the TK-AV folder each time the view is created; goBack
        // deletes it again when the form is left.
        bTablet = Utilities.isTablet(requireContext());
        // The adjudication panel starts hidden; adjudicateTapped shows it.
        ll_adjudication.setVisibility(View.GONE);
        General.deleteFolder("TK-AV");
        General.createFolder("TK-AV");
        getScreenDimensions();

        lyContent.setBackgroundColor(info.bgColor);
        General.makeBuilderButton(lblAdjudicate, info.segColor);

        btnBack.setVisibility(View.VISIBLE);

        saveBtn.setVisibility(View.VISIBLE);

        saveBtn.setText(getString(R.string.save));
        saveBtn.setTextColor(Color.WHITE);
        saveBtn.setTypeface(null, Typeface.BOLD);
        btnConfigureRBM.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.upload));

        // The RBM configure button gets a fixed 28 dp square. checkReviewStuff and
        // setRightBarSaveButton show it only in RBM definition mode.
        btnConfigureRBM.setLayoutParams(new LinearLayout.LayoutParams(Utilities.dpToPx(28), Utilities.dpToPx(28)));
    }

    /**
     * Tapping the form background or the content area hides the soft keyboard.
     */
    @OnClick ({R.id.rl_container, R.id.lyContent}) void parentTappedHideKeyboard() {
        Common.hideKeyboard(requireActivity());
    }

    /**
     * Reads the record identity from the arguments in one of two shapes: a parcelable FRModel
     * under "FRModel", or separate keys with the Info parcelable under "Info". The progress dialog
     * is then created and the first load starts.
     */
    private void processValues() {
        deviceType = Utilities.deviceType(requireActivity());

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("FRModel")) {
                FRModel frModel = args.getParcelable("FRModel");
                // A null FRModel returns before the progress dialog is created or any load starts,
                // leaving info null.
                if (frModel == null) {
                    return;
                }

                info = frModel.getInfo();
                study_id = info.userCurrentStudyID;
                site_id = frModel.getSiteID();
                form_id = frModel.getFormID();
                transID = frModel.getTransID();
                form_int_id = frModel.getIntID();
                form_ver_id = frModel.getVerID();
                sub_id = frModel.getSubID();
                formType = frModel.getFormType();
                level = frModel.getLevel();
                veeID = frModel.getVeeID();
                hostID = frModel.getHostID();
                userID = frModel.getUserID();
                stID = frModel.getStId();
                seq = frModel.getSeq();
                fkID = frModel.getFkID();
                spi = frModel.getSpi();
                adj_user_id = frModel.getAdjUserId();
            } else {

                info = args.getParcelable("Info");
                if (info != null) {
                    study_id = info.userCurrentStudyID;
                    site_id = args.getInt("siteID");
                    form_id = args.getInt("formID");
                    transID = args.getInt("transID");
                    form_int_id = args.getInt("intID");
                    form_ver_id = args.getInt("verID");
                    sub_id = args.getInt("subID");
                    formType = args.getInt("formType");
                    level = args.getInt("level");
                    veeID = args.getInt("veeID");
                    hostID = args.getInt("hostID");
                    userID = args.getInt("userID");
                    stID = args.getInt("stID");
                    // edID is read only in the key-based shape, and an absent key means -1.
                    edID = args.containsKey("edID") ? args.getInt("edID") : -1;
                    seq = args.getString("seq");
                    fkID = args.getInt("fkID");
                    spi = args.getString("spi");
                    adj_user_id = args.getString("adj_user_id");
                }
            }
        }

        if(info != null) {
            // info is null when arguments are missing or the Info entry is null; the device is set
            // only when info exists.
            info.setDevice(requireActivity());
        }

        activityIndicator = Utilities.progressDialog(requireContext());
        // Starts the first request. Everything after this continues from its callback.
        loadSystem();
    }

    /**
     * Posts the record identity to /system/3 and hands a successful response to processLoad. The
     * hidden and disabled field lists and the trigger lists start empty for this load. A failed
     * request only dismisses the progress dialog, and exceptions thrown in processLoad are logged.
     */
    public void loadSystem() {

        try {

            hiddenFields = new ArrayList<>();
            disabledFields = new ArrayList<>();
            hideTriggers = new ArrayList<>();
            pvTriggers = new ArrayList<>();

            // 2 on tablets and 3 on other devices, kept in dt; the form request later sends
            // deviceType instead.
            int type = Utilities.isTablet(requireContext()) ? 2 : 3;
            dt = type;

            JSONObject jsonPayload = new JSONObject();
            jsonPayload.put("trans_id", transID);
            jsonPayload.put("sub_id", sub_id);
            jsonPayload.put("ver_id", form_ver_id);
            jsonPayload.put("int_id", form_int_id);
            jsonPayload.put("vee_id", veeID);
            jsonPayload.put("form_id", form_id);
            jsonPayload.put("form_type", formType);
            jsonPayload.put("current_study", info.userCurrentStudyID);
            jsonPayload.put("device_type", type);

            // Only the key for the current formType is added: user_id for 1, site_id for 2,
            // host_id for 4, study_id for 5. Type 3 and other values add none.
            if (formType == 1) {
                jsonPayload.put("user_id", userID);
            } else if (formType == 2) {
                jsonPayload.put("site_id", site_id);
            } else if (formType == 4) {
                jsonPayload.put("host_id", hostID);
            } else if (formType == 5) {
                jsonPayload.put("study_id", stID);
            }

            // Server URL
            String sURL = info.wsURL.concat("/system/3");

            // Show the progress bar
            activityIndicator.show();
            // Create a new API helper
            APIHelper apiHelper = new APIHelper(requireContext(), this.info);
            apiHelper.jsonObjectPostRequest(sURL, jsonPayload, (response, success) -> {
                // Check for a response
                if (success) {
                    try {
                        processLoad(response);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    // No good response
                } else {
                    activityIndicator.dismiss();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    /**
     * Reads the configuration, then chains to the form request. For subject forms (type 3) it also
     * loads rights, the subject, intervals, the fixed visit date and the review levels. For every
     * type it reads constants, externals, hidden tabs and diary entries, then picks the key and
     * version sent to /form/18 and hands the reply to processForm.
     */
    private void processLoad(JSONObject response) throws JSONException {

        String error = General.getErrorFromObject(response);

        // Check for errors
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getResources().getString(R.string.error_loading_study_config), error);
            // No errors
        } else {
            if (formType == 3) {
                // Rights are looked up in study_rights_list by numeric pairs. bRevokeRight and
                // bReconsentRight are kept. Lacking the view right stops the load only for an
                // existing record (transID above zero), so new records still open.
                JSONArray rightList = General.getJsonArrayFormObject(response, "study_rights_list");
                bRevokeRight = info.rightGranted(105, 20, rightList);
                bReconsentRight = info.rightGranted(105, 50, rightList);

                if (!info.rightGranted(7, 22, rightList) && transID > 0) {
                    activityIndicator.dismiss();
                    Utilities.showAlert(requireContext(), "No View Record Right", "You do not have the view record right, please contact your study administrator if you feel as though this is an error.");
                    return;
                }

                // Uses the last status_history entry for ss_status; a null or empty history yields
                // an empty object.
                JSONArray status_history = info.status_history;
                JSONObject obj = status_history != null && status_history.length() > 0 ? status_history.getJSONObject(status_history.length() - 1) : new JSONObject();

                info.bConsentForm = General.getBooleanFromObject(response, "consent_form");

                rec_change_list = General.getJsonArrayFormObject(response, "record_change_list");

                study_status = General.getIntFromObject(obj, "ss_status");
                allQueryList = General.getJsonArrayFormObject(response, "field_list");

                createQuery = General.getIntFromObject(response, "create_query");

                JSONArray sites = General.getJsonArrayFormObject(response, "site_list");

                // The first site whose site_id equals this form's site supplies siteType and
                // siteName. With no match, both keep their previous values.
                for (int i = 0; i < sites.length(); i++) {
                    JSONObject site = sites.getJSONObject(i);
                    if (General.getIntFromObject(site, "site_id") == site_id) {
                        siteType = General.getIntFromObject(site, "site_type");
                        siteName = General.getStringFromObject(site, "site_name");
                        break;
                    }
                }

                subInfo = General.getJsonObjectFormObject(response, "subInfo_dict");
                info.bConsented = General.getBooleanFromObject(subInfo, "sub_consent");

                // The date is parsed only when sub_wd is true. Otherwise dateWD stays null and
                // isAfterWDDate never blocks a save.
                if (General.getBooleanFromObject(subInfo, "sub_wd")) {
                    dateWD = General.dateFromString(General.getStringFromObject(subInfo, "wd_date"), 0, info.dateFmtX, info.timeFmtX);
                }

                interval_list = General.getJsonArrayFormObject(response, "int_list");
                complete_interval_list = General.getJsonArrayFormObject(response, "comp_int_list");

                // Matched against form_int_id, the interval this form was opened for.
                for (int i = 0; i < complete_interval_list.length(); i++) {
                    JSONObject jo = complete_interval_list.getJSONObject(i);

                    if (General.getIntFromObject(jo, "int_id") == form_int_id) {
                        intName = General.getStringFromObject(jo, "int_name");
                        break;
                    }
                }

                // The form interval id wins over the variable visit id: form_int_id 0 with veeID 7
                // gives 7, and form_int_id 4 with veeID 7 gives 4. The fixed date is read only
                // when the chosen id is positive.
                int int_id = -1;

                if (form_int_id > 0 || veeID > 0) {
                    int_id = form_int_id > 0 ? form_int_id : veeID;
                }
                if (int_id > 0) {
                    // check if fixed date

                    use_fixed_date = General.getBooleanFromObject(response, "use_fixed_date");

                    if (use_fixed_date) {
                        // get date and field text
                        fixed_date = General.getStringFromObject(response, "fixed_date");
                        fixed_date_field_id = General.getIntFromObject(response, "fixed_date_field_id");
                    }
                }

                reviewLevels = General.getJsonArrayFormObject(response, "review_level_config");
            }

            constants = General.getJsonObjectFormObject(response, "sub_constants");

            externals = General.getJsonArrayFormObject(response, "form_externals");

            JSONArray hidden = General.getJsonArrayFormObject(response, "form_hid_tabs");
            // Entries are appended, not replaced, so a second load adds to the tabs already held.
            hiddenTabs = hiddenTabs == null ? new ArrayList<>() : hiddenTabs;

            for (int i = 0; i < hidden.length(); i++) {
                hiddenTabs.add(hidden.get(i));
            }

            diary_list = General.getJsonArrayFormObject(response, "diary_list");

            // tranID and verID start as the record and the form version, and the switch replaces
            // them per form type. formType 2 sends site_id as pk_id with version 1. formType 5
            // sends stID with seq converted to a number, so seq "3" gives version 3. formType 3
            // keeps both and forces level 3.
            int tranID = transID;
            int verID = form_ver_id;

            // seq must be non-null here because formType 5 converts it into the version.
            seq = seq == null ? "1" : seq;
            switch (formType) {
                case 1:
                    tranID = userID;
                    verID = 1;
                    break;
                case 2:
                    tranID = site_id;
                    verID = 1;
                    break;
                case 3:
                    level = 3;
                    break;
                case 4:
                    tranID = hostID;
                    verID = 1;
                    break;
                case 5:
                    tranID = stID;
                    verID = Utilities.convertStringToInt(seq);
                    break;
            }

            int lang_id;
            int scr_width = Math.max(Utilities.getScreenWidthInDp(requireActivity()), 400);

            // The language id comes from the "id" entry of langDict, or is 1 when no language
            // dictionary is set.
            if (info.langDict != null) {
                lang_id = General.getIntFromObject(info.langDict, "id");
            } else {
                lang_id = 1;
            }

            JSONObject jsonPayload = new JSONObject();
            // PK ID (if form type 2 = site_id)
            jsonPayload.put("pk_id", tranID);
            // Subject ID
            jsonPayload.put("sub_id", sub_id);
            jsonPayload.put("int_id", form_int_id);
            // Version ID
            jsonPayload.put("ver_id", verID);
            // Device type id
            jsonPayload.put("dev_type", deviceType);
            jsonPayload.put("form_id", form_id);
            // Level id
            jsonPayload.put("level_id", level);
            // Screen width
            jsonPayload.put("dev_width", screenWidth);
            jsonPayload.put("lang_id", lang_id);
            jsonPayload.put("site_id", site_id);
            jsonPayload.put("group_id", groupID);
            jsonPayload.put("handoff_mode", info.bHandoff);
            // Server URL
            String formURL = info.wsURL.concat("/form/18");

            // Create a new API helper
            APIHelper apiHelper = new APIHelper(requireContext(), this.info);
            apiHelper.jsonObjectPostRequest(formURL, jsonPayload, (response1, success) -> {
                // Check for a response
                if (success) {
                    try {
                        processForm(response1);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                } else {
                    activityIndicator.dismiss();
                }
            });
        }
    }



    /**
     * Turns the /form/18 reply into state; an error in the reply aborts with an alert. Otherwise
     * it stores the value, error, table and rights lists, builds the Form and the flat field list,
     * and decides whether an adjudication record must be fetched. Both paths end in
     * afterAdjudication, either directly or from the adjudicate callback.
     */
    private void processForm(JSONObject response) throws JSONException {
        String wsError = General.getErrorFromObject(response);
        if (!wsError.isEmpty()) {
            this.activityIndicator.dismiss();
            Utilities.showWsError(this.requireContext(), this.getString(R.string.error_loading_form), wsError);
            return;
        }

        if (this.formType == 3) {
            invItemArray = new JSONArray();
            invColArray = new JSONArray();
            invNameArray = new JSONArray();
            Iterator<String> keys = response.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys must be longer than ten characters, so each prefix is followed by at least
                // one character. Removing the prefix gives the id: "item_list_12" becomes
                // {"id":"12","list":[...]}, and the same pattern holds for columns and names. The
                // test uses contains, so the prefix may sit anywhere in the key.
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
        // The same array object, not a copy: the value getters update dest_value_list and with it
        // field_value_list.
        this.dest_value_list = field_value_list;
        this.formStatus = General.getIntFromObject(response, "form_status");
        this.bInitial = true;
        this.bReasonReq = General.getBooleanFromObject(response, "form_req_reason");
        this.flsv = General.getJsonArrayFormObject(response, "l_flsv");
        this.in_flsv_review = General.getIntFromObject(response, "in_flsv_review");


        this.f = new Form();
        this.f.init(this.info, formData, this);

        this.dategran = f.formDateGran;
        // When the parsed Form has no id (-1), the requested form_id is used. Any other mismatch
        // is left as parsed.
        if (this.f.formID != this.form_id) {
            if (this.f.formID == -1) {
                this.f.formID = this.form_id;
            }
        }


        // setFormChanged(false) here also writes the first status text on the toolbar.
        this.masterFields = General.buildMasterFieldList2(this.f.pages);
        setFormChanged(false);

        //check adjudication
        boolean showAdj = false;
        // Adjudication shows when the form is adjudicated and the user holds the adjudicator or
        // the moderator role. For an existing record with an adjudication level, or with
        // formStatus 2, the form status must also have reached the review level whose wf_id equals
        // formAdjLevel. Statuses of 20 and above are reduced by 10 first, so formStatus 22 against
        // wf_status 12 shows it and formStatus 11 does not. New records never show it.
        if (General.boolWithNumber(this.f.formAdjudicate) && ((this.info.userCurrentStudyRoleID == this.f.formAdjRole) || this.info.userCurrentStudyRoleID == this.f.formModRole)) {
            showAdj = true;
            if (this.transID > 0) {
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
            // A missing adjudication user defaults to the signed-in user's id, which the URL and
            // the nested form's userID then use.
            if (this.adj_user_id == null) this.adj_user_id = String.valueOf(this.info.userID);
            String url = String.format("%s/adjudicate/1/%s/%s/%s", this.info.wsURL, this.transID, this.form_id, this.adj_user_id);

            APIHelper apiHelper = new APIHelper(this.requireContext(), this.info);
            apiHelper.jsonObjectGetRequest(url, (jsonResponse, bSuccess) -> {
                if (bSuccess) {
                    try {
                        processAdjRecord(jsonResponse);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                } else {
                    this.activityIndicator.dismiss();
                }
            });
        } else {
            afterAdjudication();
        }

        // bInitial is set again after the adjudication decision, while the adjudicate request may
        // still be running.
        this.bInitial = true;
    }

    /**
     * Stores the adjudication record's ids and value, switches the form into adjudication mode and
     * continues with afterAdjudication. The user is treated as moderator whenever their role is
     * not the form's adjudicator role.
     */
    private void processAdjRecord(JSONObject jsonObject) {
        this.adj_trans_id = General.getIntFromObject(jsonObject, "adj_trans_id");
        this.adj_form_id = General.getIntFromObject(jsonObject, "adj_form_id");
        this.adj_id = General.getIntFromObject(jsonObject, "adj_id");
        this.adj_value = General.getIntFromObject(jsonObject, "adj_value");
        this.bUseAdj = true;
        this.bModerator = info.userCurrentStudyRoleID != f.formAdjRole;
        this.lblAdjudicate.setVisibility(View.GONE);
        afterAdjudication();
    }

    /**
     * The nested adjudication form hides the navbar and toolbar, shows the adjudicate label and
     * uses a pale yellow background. The outer form sets each of these the other way.
     */
    public void adjustAdjudicateControls() {
        this.navbar.setVisibility(this.bAdjudicateWindow ? View.GONE : View.VISIBLE);
        this.lblAdjudicate.setVisibility(this.bAdjudicateWindow ? View.VISIBLE : View.GONE);
        this.toolBar.setVisibility(this.bAdjudicateWindow ? View.GONE : View.VISIBLE);
        this.rl_container.setBackgroundColor(this.bAdjudicateWindow ?
                Color.parseColor("#FFFFEC") :
                ContextCompat.getColor(requireContext(), R.color.bg_color));
    }

    /**
     * Marks the form loaded and applies the adjudication layout. In adjudication mode it nests a
     * second FormRenderFragment showing the adjudication record. It then schedules displaySystem
     * one second later.
     */
    private void afterAdjudication() {
        this.activityIndicator.dismiss();
        this.isLoaded = true;

        adjustAdjudicateControls();
        if (bUseAdj) {
            FrameLayout frameLayout = new FrameLayout(this.requireContext());
            frameLayout.setFitsSystemWindows(false);

            // The height is half the measured content height minus 50 dp: with a measured 1800 px
            // at density 3 this is 900 - 150 = 750 px. The measurement comes from whatever layout
            // pass ran last.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    this.lyContent.getMeasuredHeight() / 2 - Utilities.dpToPx(50));

            rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlParams.setMargins(3, 3, 3, 3);
            this.lyContent.addView(frameLayout, rlParams);

            // Id 1 is the container id passed to transaction.add below.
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
            // The nested form loads as a subject form at level 3, using the adjudication form and
            // record ids rather than this form's.
            bundle.putInt("formType", 3);
            bundle.putInt("subID", this.sub_id);
            // A non-positive adjudication user id falls back to the signed-in user.
            bundle.putInt("userID", Integer.parseInt(this.adj_user_id) <= 0 ? this.info.userID : Integer.parseInt(this.adj_user_id));
            bundle.putInt("level", 3);

            bundle.putParcelable("Info", this.info);

            this.adjFragment = new FormRenderFragment();
            // Set before the transaction creates the nested fragment's view, because its
            // onCreateView and later display steps read this flag.
            this.adjFragment.bAdjudicateWindow = true;
            this.adjFragment.setArguments(bundle);
            FragmentManager manager = this.requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(frameLayout.getId(), this.adjFragment, "adjFragment");
            transaction.commit();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // displaySystem also runs from onCreateView. The isLoaded flag set above lets whichever
        // call comes after loading do the work.
        handler.postDelayed(this::displaySystem, 1000);
    }

    /**
     * Builds the loaded form on screen, and the order matters. Interval choices are filled before
     * views are built. Views for every page are built before queries are assigned to table cells.
     * The read-only checks run before the first page is shown, and rerunPV runs last against the
     * stored values. Any exception is logged and the remaining steps are skipped.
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
            // cleanQueryList removes queries whose field or table is not in this form before
            // checkFormQuery counts them and assignQueriesToFields hands them out.
            cleanQueryList();
            if (!this.bAdjudicateWindow) checkFormQuery();
            assignQueriesToFields();
            assignReviewFieldsToFieldObjects();
            checkReviewStuff();
            if (formType == 3 && !bReadOnly) {
                checkROSite();
            }

            // Resets to the first page and downloads media.
            this.displayPage(false, true);
            this.rerunPV();

            this.container_main.requestDisallowInterceptTouchEvent(true);
            this.container_parent.requestDisallowInterceptTouchEvent(true);

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Radio and select fields with fldSpecial 1 lose their configured choices and get one choice
     * per entry of interval_list, with int_name as text and int_id as value, both as strings. For
     * example {int_id 4, int_name "Week 1"} becomes {"text":"Week 1","value":"4"}.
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
     * Computes the scrollable area in dp from the right and bottom edges of all fields except
     * separators and tables. Height is at least the screen height. Width is the larger of the
     * screen width and the widest field, plus 100. At density 3 a 1080 px wide screen is 360 dp,
     * so fields reaching 300 give 460 and fields reaching 500 give 600.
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

        fMaxHeight = fMaxHeight < fHeight ? fHeight : fMaxHeight;
        fMaxWidth = fMaxWidth < Utilities.pxToDp(this.screenWidth) ? Utilities.pxToDp(this.screenWidth) + 100 : fMaxWidth + 100;

        this.maxScreenWidth = (int) fMaxWidth;
        this.maxScreenHeight =  (int) fMaxHeight;
    }

    /**
     * Creates a view for every field on every page, so fldView is set before queries, hidden lists
     * and media use it. p and fields are left on the last page; displayForm later clears the
     * container and adds the current page again.
     */
    private void loadFormControls() throws Exception {

        for (Page page : this.f.pages) {
            this.p = page;
            this.fields = p.pFields;
            for (Field field : this.fields) {
                displayField(field, this.rl_container);
            }
        }
    }

    /**
     * Only field queries (qu_type 3) can be dropped. One is removed when its field, or its table
     * header when table_id is not -1, is not in masterFields. Queries of other types are kept.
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
     * Picks the toolbar query icon from form-level queries (qu_type 2). An open one gives the open
     * icon, closed ones only give the closed icon, and none gives the new-query icon. With none,
     * the button is hidden when queries cannot be created or the record is new (transID -1).
     */
    void checkFormQuery() throws JSONException {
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

    /**
     * Fills each field's fldQueryArray with queries whose fld_id matches, replacing the previous
     * array. For tables it walks every row of the table view and adds to each cell field the
     * queries that match both its fld_id and, through table_row_pk, the row's ntID. Every table
     * must already have its view, which loadFormControls ensures.
     */
    private void assignQueriesToFields() throws Exception {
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

    /**
     * Applies rights and review state to the toolbar; the nested adjudication form skips it. The
     * read-only label and the read-only window follow form_rights. If form_rights has no
     * read_only_reason, getJSONArray throws there, and the remaining steps are skipped and logged.
     */
    public void checkReviewStuff() {
        try {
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
            this.read_only_reason = this.form_rights.getJSONArray("read_only_reason");
            this.unlockRight = General.getIntFromObject(this.form_rights, "unlock_right");
            this.freezeRight = General.getIntFromObject(this.form_rights, "freeze_right");
            this.fieldUnlockRight = General.getIntFromObject(this.form_rights, "unlock_field_right");
            setSoftReview();
            setSoftReview();
            // formStatus 15 with a non-soft level locks review; formStatus 21, or a soft level,
            // does not.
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
            Log.e(TAG, ex.toString());
        }

    }

    /**
     * bSoft comes from the first review level whose wf_status equals formStatus. With no match, or
     * with no levels loaded, it is false.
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
     * Finds the level the form is waiting for. status holds the previous level's wf_status and
     * starts at 1. A level matches when status and formStatus are both below 10, when status
     * equals formStatus, or when status is 10 or more and status + 10 equals formStatus. With
     * levels at wf_status 11 and 12, formStatus 1 picks the first level, and 11 and 21 both pick
     * the second. The first match ends the walk. The user is a reviewer only if wf_role_1 equals
     * their role.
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

    /**
     * Shows the review icon for the current level or hides it. The drawable name is "Review" plus
     * wf_seq, lower-cased, so wf_seq "2" looks up drawable review2. New forms (formStatus -1) hide
     * it, and the nested adjudication form leaves the button untouched.
     */
    public void setReviewOnToolbar(boolean bState) {
        if (this.bAdjudicateWindow) return;

        if (bState && this.formStatus != -1) {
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
     * Makes a subject form read-only for site or consent reasons. For site type 1, a locked study
     * (status 4) blocks new records, and any study status other than 2 or 4 blocks all records.
     * Separately, a patient who has already consented and reopens an existing consent form without
     * the reconsent right is blocked, and that reason replaces the site one.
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
            // Null and non-empty lists are replaced, so afterwards the list holds only this
            // reason.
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



    /**
     * Sets up page and fields based on current page state
     * param bKeepPage    boolean indicating whether or not to keep current page
     * param bReloadMM    boolean indicating whether or not to reload MM
     **/
    private void displayPage(boolean bKeepPage, boolean bReloadMM) {
        if (!bKeepPage && !bAdjudicateWindow) toolBar.currPage = f.pages.get(0);  // if not keeping page, display first
        resizeView();
        displayForm();
        if (f.pages.size() > 0 && !bAdjudicateWindow) toolBar.displayPages(); // if not from adjudicate window, display page buttons
        // Media are downloaded only when asked for, and never for a new subject record (formType 3
        // with transID 0 or below).
        if (bReloadMM)
            if (formType != 3 || transID > 0) {
                loadMM();
            }
        // Field extents are measured again, and the container is resized only when they differ
        // from the values used above.
        float oldWidth = maxScreenWidth;
        float oldHeight = maxScreenHeight;
        getScreenDimensionsByField();
        // check for maxWidth & maxHeight from field dimensions and resize as needed
        if (oldWidth != maxScreenWidth || oldHeight != maxScreenHeight)
            resizeView();
    }

    /**
     * Sizes are kept in dp and converted to pixels here. The container is sized even before a Form
     * exists; the save-and-next bar needs one.
     */
    private void resizeView() {
        rl_container.getLayoutParams().width = Utilities.dpToPx(maxScreenWidth);
        rl_container.getLayoutParams().height = Utilities.dpToPx(maxScreenHeight);
        if (f == null) return;
        if (f.formSaveDraft == 1 && f.pages.size() > 1) {
            rl_save_next.setVisibility(View.VISIBLE);
            rl_save_next.adjustControls();
        } else rl_save_next.setVisibility(View.GONE);
    }

    /**
     * Lists the read-only reasons numbered from 1, in the form "1. <reason>", in a CAlert. Nothing
     * is shown when adjudication is in use or in the nested form.
     */
    private void displayROWindow() throws Exception {
        if (bUseAdj || bAdjudicateWindow) return; // don't display if using adjudication or already from adjudicate window
        String[] reasonArray = new String[read_only_reason.length()];
        for (int i = 0; i < read_only_reason.length(); i++) {
            reasonArray[i] = String.format("%s. %s", i + 1, read_only_reason.getString(i));
        }
        CAlert alert = new CAlert(requireContext());
        alert.showRoAlert(reasonArray);
        alert.show();
    }

    /**
     * Displays all fields on the current page on the form
     **/
    public void displayForm() {
        try {
            // Rebuilds the current page. It removes every view, adds a 1 dp focusable view as the
            // first child, and adds the page's field views again. The container stays hidden until
            // redisplayForm has applied hidden and disabled state and re-spaced the fields.
            rl_container.removeAllViews();
            rl_container.setMinimumHeight(screenHeight);
            rl_container.setMinimumWidth(screenWidth);

            // Android  Focus on View after removing all Controls (first child)
            View v = new View(requireContext());
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utilities.dpToPx(1), Utilities.dpToPx(1));
            rl_container.addView(v, params);

            p = bAdjudicateWindow ? f.pages.get(0) : toolBar.currPage; // if adjudicate window, just get first page otherwise currPage

            fields = p.pFields;

            for (Field field : fields) {
                displayField(field, rl_container);
            }
            rl_container.setVisibility(View.INVISIBLE); // hide form until it is redisplayed
            redisplayForm();
            // getReasons creates its dialog once per fragment, so later redisplays do not open it
            // again.
            if (formType == 3 && bReasonReq && !bReadOnly && !info.bHandoff && !info.bPatient)
                getReasons();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Acts as a controller method and delegates displaying a field based on the type.
     * param field object
     * param page relative layout object
     **/
    private void displayField(Field field, RelativeLayout rel) throws Exception {
        // Maps each field type to its builder. Sketchpad and image-label share SketchpadView, and
        // text, number and email share TextFieldView. A type with no case adds no view.
        switch (field.fType) {
            case SIGNATURE:
                displaySignatureView(field, rel);
                break;
            case LABEL:
                displayLabel(field, rel);
                break;
            case SEP:
                displaySep(field, rel);
                break;
            case SKETCHPAD:
            case IMAGELABEL:
                displaySketchPad(field, rel);
                break;
            case SELECT:
                displaySelect(field, rel);
                break;
            case CHECK:
                displayCheckBoxField(field, rel);
                break;
            case MULTISELECT:
                displayMultiSelect(field, rel); // load field data within
                break;
            case UPLOAD:
                displayUploadField(field, rel);
                break;
            case DATETIME:
                displayDateTime(field, rel);
                break;
            case PARTDATE:
                displayPartDate(field, rel);
                break;
            case SLIDER:
                displaySliderField(field, rel);
                break;
            case PAINSCALE:
                displayPainScaleField(field, rel);
                break;
            case TEXT:
            case NUMBER:
            case EMAIL:
                displayTextField(field, rel);
                break;
            case IMAGE:
                displayImageField(field, rel);
                break;
            case RADIO:
                displayRadioField(field, rel);
                break;
            case MEMO:
                displayMemoField(field, rel);
                break;
            case TABLE:
                displayTableField(field, rel);
                break;
            case VSLIDER:
                displayVSliderField(field, rel);
                break;
            case HELPBUTTON:
                displayHelpButtonField(field, rel);
                break;
            case AV:
                displayAVField(field, rel);
                break;
            case AUDIO:
                displayAudioField(field, rel);
                break;
            case BARCODE:
                displayBarcodeField(field, rel);
                break;
        }
    }

    /**
     * Displays a label field based on a label object
     * param field the label object
     * param page relative layout
     **/
    private void displayLabel(Field field, RelativeLayout rel) {
        // A label's view is created once and kept on the Field. Later displays rebuild its
        // dimensions and add the same view again, which works because displayForm removed it from
        // the container first.
        if (field.fldView == null) {
            LabelView label = new LabelView(requireContext());
            label.init(field, this);
            field.fldView = label;
            rel.addView(label);
        } else {
            LabelView lblView = (LabelView) field.fldView;
            lblView.buildFieldDimensions();
            rel.addView(lblView);
        }
    }

    /**
     * Displays a separator field on the page of the current form
     * param field the separator field
     * param rel the relative layout to be displayed upon
     */
    private void displaySep(Field field, RelativeLayout rel) {
        // bIsSep is set before init, so the label is initialised as a separator.
        if (field.fldView == null) {
            LabelView label = new LabelView(requireContext());
            label.bIsSep = true;
            label.init(field, this);
            field.fldView = label;
            rel.addView(label);
        } else {
            LabelView lblView = (LabelView) field.fldView;
            lblView.buildFieldDimensions();
            rel.addView(lblView);
        }
    }

    /**
     * Displays a signature field on the page of the current form
     * param field the signature field
     * param rel the relative layout to be displayed upon
     */

    private void displaySignatureView(Field field, RelativeLayout rel) {
        // Same create-once pattern as labels; loadMM fetches the stored signature image later.
        if (field.fldView == null) {
            SignatureView sigView = new SignatureView(requireContext());
            sigView.init(field, this);
            field.fldView = sigView;
            rel.addView(sigView);
        } else {
            SignatureView sigView = (SignatureView) field.fldView;
            sigView.buildFieldDimensions();
            rel.addView(sigView);
        }
    }

    /**
     * Displays a sketchpad field on the page of the current form
     * param field sketchpad field
     * param rel the relative layout to be displayed upon
     */
    private void displaySketchPad(Field field, RelativeLayout rel) {
        // Used for both SKETCHPAD and IMAGELABEL fields. loadMM and setImageToField apply the
        // images later.
        if (field.fldView == null) {
            SketchpadView sketchpad = new SketchpadView(requireContext());
            sketchpad.init(field, this);
            field.fldView = sketchpad;
            rel.addView(sketchpad);
        } else {
            SketchpadView sketchpad = (SketchpadView) field.fldView;
            sketchpad.buildFieldDimensions();
            rel.addView(sketchpad);
        }
    }

    /**
     * Displays a select field on the page of the current form
     * param field select field
     * param rel relative layout to be displayed upon
     */
    private void displaySelect(Field field, RelativeLayout rel) throws Exception {
        // On first build the stored value is read from dest_value_list before the view exists.
        // Inventory selects (fldSpecial above 1000) replace their choices from the inventory
        // arrays first. The change listener marks the form changed, which getSelect does not do.
        // On later builds the tag search avoids adding a view that is already in the container,
        // because addView throws for a child that already has a parent.
        if (field.fldView == null) {
            int dataValue = Utilities.convertStringNumber(getFieldData(field, false)); // retrieve old data value beforehand
            if (field.fldSpecial > 1000) getInvItemsAsChoices(field);
            SelectView select = new SelectView(requireContext());
            select.init(field, this);
            select.setEventListener(() -> setFormChanged(true));
            field.fldView = select;
            rel.addView(select);
            select.displayCurrentValue(dataValue);
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                ((SelectView) field.fldView).buildFieldDimensions();
                // already on screen
            } else {
                ((SelectView) field.fldView).buildFieldDimensions();
                rel.addView(field.fldView);
            }
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a multi-select field on the page of the current form
     * param field multi-select field
     * param rel the relative layout to be displayed upon
     */
    private void displayMultiSelect(Field field, RelativeLayout rel) throws Exception {
        // The stored selection string is read before the view is created and shown with
        // displaySelected after the view is added. Inventory multi-selects get their choices the
        // same way selects do.
        if (field.fldView == null) {
            if (field.fldSpecial > 1000) getInvItemsAsChoices(field);
            String strSelected = getFieldData(field, false); // retrieve old data value beforehand
            NewMultiSelectView msv = new NewMultiSelectView(requireContext());
            msv.init(field, this);
            field.fldView = msv;
            rel.addView(msv);
            msv.displaySelected(strSelected);
        } else {
            ((NewMultiSelectView) field.fldView).buildFieldDimensions();
            rel.addView(field.fldView);
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays an upload field on the page of the current form
     * param field upload field
     * param rel  the relative layout to be displayed upon
     */
    private void displayUploadField(Field field, RelativeLayout rel) {
        // Files are not listed here; loadUploadField fills the view's existing-file list once the
        // list has been downloaded.
        if (field.fldView == null) {
            UploadView uploadView = new UploadView(requireContext());
            uploadView.init(field, this);
            field.fldView = uploadView;
            rel.addView(uploadView);
        } else {
            ((UploadView) field.fldView).buildFieldDimensions();
            rel.addView(field.fldView);
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Requests the inventory items for an inventory select field
     * @param field the current field
     * @param input selected value passed in
     */
    private void checkInventoryItemField(Field field, int input) throws Exception {
        // The inventory key is fldSpecial minus 1000, so fldSpecial 1012 asks for key 12 at this
        // site. The selected value is sent as a string.
        JSONObject inventoryItems = new JSONObject();
        inventoryItems.put("inv_key", field.fldSpecial - 1000);
        inventoryItems.put("site_id", site_id);
        // value is sent as a string
        inventoryItems.put("value", String.valueOf(input));

        // the field is not something that is passed through, so it just needs to be referenced in the listener
        JSONObject fldToItems = new JSONObject();
        // Carries the field to returnItems through the lambda; it is not sent.
        fldToItems.put("field", field);

        String wsURL = info.wsURL.concat("/inventory/1");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectPostRequest(wsURL, inventoryItems, (result, bSuccess) -> {
            if (bSuccess) {
                try {
                    returnItems(result, fldToItems);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                // call failed dismiss indicator
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Uses the input to create JSON choices for the inventory items.
     * @param result inventory item list
     * @param fldToItems JSONObject holding the field
     * @throws JSONException when reading JSON
     */
    private void returnItems(JSONObject result, JSONObject fldToItems) throws JSONException {
        // Rebuilds the select's choices from item_list as {"value": item_id, "text": item_value}
        // and creates a new SelectView showing fld_value. The new view replaces fldView without
        // being added here; the reuse branch of displaySelect adds it on the next display.
        // redisplayForm runs whenever item_list is present, even when it is empty.
        Field field = (Field) fldToItems.get("field");

        String wsError = General.getErrorFromObject(result);
        if (!wsError.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.return_inventory_items_failed), wsError);
        }

        JSONArray itemList = result.getJSONArray("item_list");
        if (itemList.length() > 0) {
            int defaultValue = General.getIntFromObject(result, "fld_value");
            field.fldChoices = new JSONArray();

            for (int i = 0; i < itemList.length(); i++) {
                JSONObject choice = new JSONObject();
                JSONObject individualItem = itemList.getJSONObject(i);
                int itemId = General.getIntFromObject(individualItem, "item_id");
                String itemValue = General.getStringFromObject(individualItem, "item_value");
                choice.put("value", itemId);
                choice.put("text", itemValue);
                field.fldChoices.put(choice);
            }
            SelectView sv = new SelectView(requireContext());
            sv.init(field, this);
            sv.displayCurrentValue(defaultValue);

            field.fldView = sv;
            checkAddFieldError(field, field.fldView);
        }
        redisplayForm();
    }

    /**
     * Displays a date time field on the page of the current form
     * param field date time field
     * param rel the relative layout to be displayed upon
     */
    private void displayDateTime(Field field, RelativeLayout rel) throws Exception {

        // The visit date field becomes fixed, with eraser and chooser hidden, for user type 2, in
        // hand-off mode, or when it is the fixed-date field. In that last case, outside hand-off,
        // its text is replaced by fixed_date from /system/3.
        if (field.fldView == null) {
            String data = getFieldData(field, true);
            DateTimeView dateTime = new DateTimeView(requireContext());
            dateTime.init(field, this);
            dateTime.setDate(data);
            field.fldView = dateTime;
            rel.addView(dateTime);

            if (f.formVDField == field.fldID && (info.userType == 2 || info.bHandoff || (use_fixed_date && (field.fldID == fixed_date_field_id)))) {
                dateTime.btnEraser.setVisibility(View.GONE);
                dateTime.btnChoose.setVisibility(View.GONE);
                if (use_fixed_date && (field.fldID == fixed_date_field_id) && !info.bHandoff)
                    dateTime.txtDate.setText(fixed_date);
                dateTime.setFixedDate(true);
            }
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                // already on screen
                ((DateTimeView) field.fldView).buildFieldDimensions();
            } else {
                DateTimeView dtv = (DateTimeView) field.fldView;
                dtv.buildFieldDimensions();
                rel.addView(dtv);
            }
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a partial date field on the page of the current form
     * param field partial date field
     * param rel the relative layout to be displayed upon
     */
    private void displayPartDate(Field field, RelativeLayout rel) throws Exception {
        // Only a stored value with exactly three dash-separated parts, such as "x-y-z", is
        // applied; anything else leaves the view blank.
        if (field.fldView == null) {
            String data = getFieldData(field, true);
            data = data == null ? "" : data;

            PartialDateView pd = new PartialDateView(requireContext());
            pd.init(field, this);

            String[] sDateParts = data.split("-");
            if (sDateParts.length == 3) {
                pd.setDate(sDateParts);
            }
            field.fldView = pd;
            rel.addView(pd);
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                // already on screen
                ((PartialDateView) field.fldView).buildFieldDimensions();
            } else {
                PartialDateView pd = (PartialDateView) field.fldView;
                pd.buildFieldDimensions();
                rel.addView(pd);
            }
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a text field on the page of the form
     * for text, number, email
     * param field the field's text field
     * param rel the relative layout to be displayed upon
     */
    private void displayTextField(Field field, RelativeLayout rel) throws Exception {
        // Text, number and email share this builder. On first build, a rand_id_list entry for the
        // field overrides the stored text.
        if (field.fldView == null) {
            String fieldData = getFieldData(field, false);
            TextFieldView textView = new TextFieldView(requireContext());
            textView.init(field, this);
            textView.setText(fieldData);
            field.fldView = textView;
            rel.addView(textView);

            checkRandIDAutoPopulate(field);
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                ((TextFieldView) field.fldView).buildFieldDimensions();
            } else {
                ((TextFieldView) field.fldView).buildFieldDimensions();
                rel.addView(field.fldView);
            }
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a pain scale field on the page of the current form
     * param field pain scale field
     * param rel the relative layout to be displayed upon
     */
    private void displayPainScaleField(Field field, RelativeLayout rel) throws Exception {
        // Blank or missing data is treated as "-1" before conversion. The stored value is applied
        // again on every display, which most other builders do not do.
        String fieldData = getFieldData(field, false);
        if (fieldData == null || fieldData.trim().isEmpty()) fieldData = "-1";
        int dataValue = Utilities.convertStringNumber(fieldData);
        if (field.fldView == null) {
            PainScaleView painView = new PainScaleView(requireContext());
            painView.init(field, this);
            field.fldView = painView;
            rel.addView(painView);
            painView.setBubble(dataValue);
            checkRandIDAutoPopulate(field);
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                PainScaleView painView = (PainScaleView) field.fldView;
                painView.buildFieldDimensions();
                painView.setBubble(dataValue);
            } else {
                PainScaleView painView = (PainScaleView) field.fldView;
                painView.buildFieldDimensions();
                painView.setBubble(dataValue);
                rel.addView(field.fldView);
            }
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Checks for the field in the list of random ID RI values.
     * If found, a text field's value is set.
     * @param field the current field
     */
    private void checkRandIDAutoPopulate(Field field) throws Exception {
        // Uses the first rand_id_list entry with this fld_id and writes its alloc_ri into text
        // views. Other view types, such as pain scales, are left as they are.
        if (rand_id_list == null || rand_id_list.length() <= 0) return;
        int fld_id = 0;
        JSONObject curRI;
        for (int i = 0; i < rand_id_list.length(); i++) {
            curRI = rand_id_list.getJSONObject(i);
            fld_id = General.getIntFromObject(curRI, "fld_id");
            if (fld_id == field.fldID) {
                String randVal = General.getStringFromObject(curRI, "alloc_ri");
                if (field.fldView instanceof TextFieldView) {
                    ((TextFieldView) field.fldView).setText(randVal);
                }
                break;
            }
        }
    }

    /**
     * Displays the slider field on the page of the current form
     * param field slider field
     * param rel the relative layout to be displayed upon
     */

    private void displaySliderField(Field field, RelativeLayout rel) throws Exception {

        // The decoded stored value is applied on every display, both to a new view and to a reused
        // one.
        String dataValue = getFieldData(field, true);

        if (field.fldView == null) {
            NumberSliderView sliderView = new NumberSliderView(requireContext());
            sliderView.init(field, this);
            sliderView.setValue(dataValue);
            field.fldView = sliderView;
            rel.addView(sliderView);
        } else {
            NumberSliderView sliderView = (NumberSliderView) field.fldView;
            sliderView.buildFieldDimensions();
            sliderView.setValue(dataValue);
            rel.addView(sliderView);
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays the image field on the page of the current form
     * param field image field
     * param rel the relative layout to be displayed upon
     */
    private void displayImageField(Field field, RelativeLayout rel) {
        if (field.fldView == null) {
            ImageCView imageView = new ImageCView(requireContext());
            imageView.init(field, this);
            field.fldView = imageView;
            rel.addView(imageView);
        } else {
            ImageCView imageView = (ImageCView) field.fldView;
            imageView.buildFieldDimensions();
            rel.addView(imageView);
        }
    }

    /**
     * Displays a radio field on the page of the current form
     * param field radio field
     * param rel the relative layout to be displayed upon
     * Throws new Exception
     */
    private void displayRadioField(Field field, RelativeLayout rel) throws Exception {
        // On reuse the view is added before its dimensions are rebuilt, and the selection is not
        // applied again.
        String fieldData = getFieldData(field, false);

        if (field.fldView == null) {
            RadioView radioView = new RadioView(requireContext());
            radioView.init(field, this);
            radioView.setSelectedRadioButton(fieldData);
            field.fldView = radioView;
            rel.addView(radioView);
        } else {
            RadioView radioButton = (RadioView) field.fldView;
            rel.addView(radioButton);
            radioButton.buildFieldDimensions();
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a checkbox field on the page of the current form
     * either checked or unchecked as specified by the field data
     * param field the checkbox field
     * param rel the relative layout to be displayed upon
     * Throws new Exception
     */
    private void displayCheckBoxField(Field field, RelativeLayout rel) throws Exception {
        String dataValue = getFieldData(field, true);

        // Checked only when the decoded value is exactly "Checked", the text getCheck writes.
        boolean bChecked = dataValue.equals("Checked");

        if (field.fldView == null) {
            CheckBoxView checkView = new CheckBoxView(requireContext());
            checkView.init(field, this);
            checkView.checkBox.setChecked(bChecked);
            field.fldView = checkView;
            rel.addView(checkView);
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                // already on screen
                ((CheckBoxView) field.fldView).buildFieldDimensions();
            } else {
                CheckBoxView checkView = (CheckBoxView) field.fldView;
                checkView.buildFieldDimensions();
                rel.addView(checkView);
            }
        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a memo field on the current form
     *
     * @param field the memo field to add.
     * @param rel the relative layout to add the field upon.
     */
    private void displayMemoField(Field field, RelativeLayout rel) throws Exception {
        // Memo fields use the decoded value, while displayTextField uses fld_value.
        if (field.fldView == null) {
            String fieldData = getFieldData(field, true);
            TextFieldView textView = new TextFieldView(requireContext());
            textView.init(field, this);
            textView.setText(fieldData);
            field.fldView = textView;
            rel.addView(textView);
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                // already on screen
                ((TextFieldView) field.fldView).buildFieldDimensions();
            } else {
                TextFieldView textView = (TextFieldView) field.fldView;
                textView.buildFieldDimensions();
                rel.addView(textView);
            }

        }
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Gets the Table's name and JSONArray of values using the ID of the passed in table
     * Once the information has been retrieved, we create the Normtable Object to create columns, rows
     * and other important facts for the table we're trying to add.
     *
     * @param field the table to add
     * @param rel the relative layout to add the field upon.
     */
    private void displayTableField(Field field, RelativeLayout rel) throws Exception {
        // Looks up the table's name and rows in form_table_list by table_id; without a match both
        // stay null. A new NormTableView is tagged here because tables do not go through
        // checkAddFieldError. A reused table already on screen is rebuilt. Otherwise it is added
        // again and then either loaded, when its row list exists but holds no rows, or rebuilt.
        int i;
        int iID;
        JSONArray jaTableData = null;
        String strTableName = null;
        JSONObject jo;
        for (i = 0; i < (form_table_list.length()); i++) {
            jo = form_table_list.getJSONObject(i);
            iID = General.getIntFromObject(jo, "table_id");
            if (iID == field.fldID) {
                strTableName = General.getStringFromObject(jo, "table_name");
                jaTableData = jo.getJSONArray("table_data");
                break;
            }
        }

        if (field.fldView == null) {
            NormTableView normTableView = new NormTableView(requireContext());
            normTableView.tableName = strTableName;
            normTableView.tableData = jaTableData;
            normTableView.init(field, this);
            normTableView.setTag(field.fldID);
            field.fldView = normTableView;

            rel.addView(normTableView);
        } else {
            if (rl_container.findViewWithTag(field.fldID) != null) {
                // already on screen
                NormTableView tableFldView = (NormTableView) field.fldView;
                tableFldView.rebuildTable();

            } else {

                NormTableView tableFldView = (NormTableView) field.fldView;

                rel.addView(tableFldView);
                if (tableFldView.tableDataArray != null && tableFldView.tableDataArray.isEmpty())
                    tableFldView.loadView(); // no rows loaded yet
                else
                    tableFldView.rebuildTable();

            }
        }

    }

    /**
     * Displays a vertical slider field on the page of the current form
     * @param field vslider field
     * @param rel relative layout to be displayed upon
     * @throws Exception
     */
    private void displayVSliderField(Field field, RelativeLayout rel) throws Exception {
        // A new view is created on every display and replaces fldView, so the value shown comes
        // from dest_value_list each time.
        String fieldData = getFieldData(field, true);

        VsliderView vslider = new VsliderView(requireContext());
        vslider.init(field, this);
        vslider.setValue(fieldData);
        field.fldView = vslider;
        rel.addView(vslider);
        checkAddFieldError(field, field.fldView);
    }

    /**
     * Displays a help button on the form instead of a normal
     * Question field.
     * @param field A question object
     * @param rel the relative layout where the buttons will be displayed
     */
    private void displayHelpButtonField(Field field, RelativeLayout rel) {
        // Help buttons are not tagged and not checked for errors.
        if (field.fldView == null) {

            HelpButtonView helpView = new HelpButtonView(requireContext());
            helpView.init(field, this);

            field.fldView = helpView;
            rel.addView(helpView);
        } else {
            HelpButtonView helpView = (HelpButtonView) field.fldView;
            helpView.buildFieldDimensions();
            rel.addView(helpView);
        }
    }

    /**
     * Displays audio/video capture on the page of the current form
     * @param field the audio/video field
     * @param rel the relative layout to be displayed upon
     */
    private void displayAVField(Field field, RelativeLayout rel) {
        // loadAVField fetches the video file and then asks this view to play it.
        if (field.fldView == null) {
            VideoCView videoView = new VideoCView(requireContext());
            videoView.init(field, this);

            field.fldView = videoView;
            rel.addView(videoView);
        } else {
            VideoCView videoView = (VideoCView) field.fldView;

            videoView.buildFieldDimensions();
            rel.addView(videoView);
        }
    }

    /**
     * Displays an audio field on the page of the current form
     * @param field the field object
     * @param rel a relative layout element
     */
    private void displayAudioField(Field field, RelativeLayout rel) {
        if (field.fldView == null) {
            AudioView audioView = new AudioView(requireContext());
            audioView.init(field, this);

            field.fldView = audioView;
            rel.addView(audioView);
        } else {
            AudioView audioView = (AudioView) field.fldView;
            audioView.buildFieldDimensions();
            rel.addView(audioView);
        }
    }


    /**
     * Same pattern as the date builders: the decoded value on first build, and the tag search on
     * reuse.
     */
    private void displayBarcodeField(Field fld, RelativeLayout rl) throws Exception {
        BarCodeView vBarcode;
        String value;
        if (fld.fldView == null) {
            value = getFieldData(fld, true);
            vBarcode = new BarCodeView(requireContext());
            vBarcode.init(fld, this);
            vBarcode.setValue(value);
            fld.fldView = vBarcode;
            rl.addView(vBarcode);
        } else {
            if (rl_container.findViewWithTag(fld.fldID) != null) {
                vBarcode = (BarCodeView) fld.fldView;
                vBarcode.buildFieldDimensions();
            } else {
                vBarcode = (BarCodeView) fld.fldView;
                vBarcode.buildFieldDimensions();
                rl.addView(vBarcode);
            }
        }

        checkAddFieldError(fld, fld.fldView);
    }

    /**
     * Returns fld_value_decode or fld_value of the first dest_value_list entry for the field, or
     * "" when there is none. For {fld_id 9, fld_value "2", fld_value_decode "Yes"} it gives "Yes"
     * with decoding and "2" without.
     */
    private String getFieldData(Field fld, boolean bWithDecode) throws Exception {
        JSONObject detail;
        for(int i = 0; i < dest_value_list.length(); i++) {
            detail = dest_value_list.getJSONObject(i);
            if(General.getIntFromObject(detail, "fld_id") == fld.fldID)
                return General.getStringFromObject(detail, bWithDecode ? "fld_value_decode" : "fld_value");
        }
        return "";
    }
    /**
     * Functions to get rawDataVal from Field Value
     */
    public void getValuesFromForm() {
        // Reads the views of the page being shown back into dest_value_list; fields on other pages
        // are not read here. Only saveable fields and tables take part, and only JSONException is
        // caught.
        try {
            p = this.bAdjudicateWindow ? f.pages.get(0) : toolBar.currPage;
            if (p == null) return;

            fields = p.pFields;

            for (Field fld : fields) {
                if (General.saveableField(fld) || fld.fType == FType.TABLE) {
                    getDataFromField(fld, dest_value_list);
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Table cells get a fresh object, so their writes never reach dest_value_list. Other fields
     * get their live entry from getValueDictionary. Tables ignore that entry and rewrite their
     * form_table_list entry instead.
     */
    private void getDataFromField(Field fld, JSONArray list) throws JSONException {
        JSONObject detail = fld.tableField ? new JSONObject() : getValueDictionary(fld, list);

        switch (fld.fType) {
            case CHECK:
                getCheck(fld, detail);
                break;
            case TEXT:
            case NUMBER:
            case EMAIL:
            case MEMO:
                getText(fld, detail);
                break;
            case UPLOAD:
                getUpload(fld, detail);
                break;
            case VSLIDER:
                getVSlider(fld, detail);
                break;
            case DATETIME:
                getDateTime(fld, detail);
                break;
            case IMAGE:
                getImage(fld, detail);
                break;
            case PAINSCALE:
                getPainScale(fld, detail);
                break;
            case PARTDATE:
                getPartialDate(fld, detail);
                break;
            case BARCODE:
                getBarCode(fld, detail);
                break;
            case RADIO:
                getRadio(fld, detail);
                break;
            case SELECT:
                getSelect(fld, detail);
                break;
            case SLIDER:
                getSlider(fld, detail);
                break;
            case SKETCHPAD:
                getSketchPad(fld, detail);
                break;
            case SIGNATURE:
                getSignature(fld, detail);
                break;
            case AUDIO:
                getAudio(fld, detail);
                break;
            case AV:
                getAV(fld, detail);
                break;
            case TABLE:
                getTable(fld);
                break;
            case MULTISELECT:
                getMultiSelect(fld, detail);
                break;
        }
    }
    private void getText(Field fld, JSONObject value_dict) throws JSONException {
        // Blinded fields are skipped here and in every getter below, so their stored values are
        // sent unchanged.
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        TextFieldView fldView = (TextFieldView) fld.fldView;
        // A missing view or null text counts as "". When the text differs from fld_value, both
        // keys get the new text, for example "abc" becoming "abd". The form is marked changed
        // unless the field is statically hidden.
        String dest_str = (fldView == null || fldView.getText() == null ? "" : fldView.getText());

        if (!src_str.equals(dest_str)) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    private void getPainScale(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        // A blank stored value is compared as "-1". A differing bubble is written to both keys as
        // a number.
        src_str = src_str.trim().isEmpty() ? "-1" : src_str;

        PainScaleView fldView = (PainScaleView) fld.fldView;
        int bubble = fldView.getBubble();
        if (bubble != Utilities.convertStringNumber(src_str)) {
            value_dict.put("fld_value", bubble);
            value_dict.put("fld_value_decode", bubble);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    private void getDateTime(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        // Compares with fld_value_decode because the view returns the displayed date text; both
        // keys receive the new text.
        String src_str = General.getStringFromObject(value_dict, "fld_value_decode");
        DateTimeView fldView = (DateTimeView)fld.fldView;
        String dest_str = (fldView != null ? fldView.getDate() : "");

        if (!src_str.equals(dest_str)) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    private void getPartialDate(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        PartialDateView fldView = (PartialDateView)fld.fldView;
        String dest_str = (fldView != null ? fldView.getDate() : "");
        if(!src_str.equals(dest_str)) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }

    }
    private void getRadio(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        RadioView fldView = (RadioView)fld.fldView;
        // fld_value gets the option value and fld_value_decode its displayed text. A missing view
        // counts as "".
        String currVal = (fldView != null ? fldView.getCurrValue() : "");
        String currValText = (fldView != null ? fldView.getCurrText() : "");

        if(!currVal.equals(src_str)) {
            value_dict.put("fld_value", currVal);
            value_dict.put("fld_value_decode", currValText);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    private void getCheck(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        CheckBoxView fldView = (CheckBoxView)fld.fldView;
        // Compares the checked state with strToBool of the stored value. Table cells write every
        // time, since their object is fresh, and this getter marks the form changed even for
        // hidden fields.
        boolean bval = (fldView != null && fldView.currValue());

        if ((bval && !Utilities.strToBool(src_str)) || (!bval && Utilities.strToBool(src_str)) ||
                fld.tableField) {
            value_dict.put("fld_value", General.numberWithBool(bval));
            value_dict.put("fld_value_decode", bval ? "Checked" : "Unchecked");
            setFormChanged(true);
        }
    }
    private void getSelect(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        // Compares against the stored "value" key and writes fld_value and fld_value_decode when
        // they differ; a missing view gives "-1". The form is not marked changed here, because the
        // select's listener does that.
        String src_str = General.getStringFromObject(value_dict, "value");
        if(isFieldBlinded(fld)) return;

        SelectView fldView = (SelectView)fld.fldView;
        String currValue = (fldView != null ? String.valueOf(fldView.getCurrentValue()) : "-1");
        String currText = (fldView != null ? fldView.getCurrentText() : "");

        if(!src_str.equals(currValue)) {
            value_dict.put("fld_value", currValue);
            value_dict.put("fld_value_decode", currText);
        }
    }
    private void getSlider(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        // Sliders store the same text in both keys.
        NumberSliderView fldView = (NumberSliderView) fld.fldView;
        String dest_str = (fldView != null ? fldView.getValue() : "");

        if(!src_str.equals(dest_str)) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    private void getVSlider(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str  = General.getStringFromObject(value_dict, "fld_value");
        VsliderView fldView = (VsliderView) fld.fldView;
        String dest_str = (fldView != null ? fldView.getValue() : "");

        if(!src_str.equals(dest_str)) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    private void getBarCode(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str  = General.getStringFromObject(value_dict, "fld_value");
        BarCodeView fldView = ((BarCodeView)fld.fldView);
        String dest_str = fldView == null ? "" : fldView.getValue();

        if(!src_str.equals(dest_str)) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            if (!General.boolWithNumber(fld.fldHidden)) setFormChanged(true);
        }
    }
    /**
     * Images, signatures, sketches, audio and video store only "t" or "f" for whether content is
     * present. saveMM sends the media bytes after the form is saved, and these getters never mark
     * the form changed.
     */
    private void getImage(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        ImageCView fldView = ((ImageCView)fld.fldView);
        value_dict.put("fld_value",  (fldView.img != null ? "t" : "f"));
        value_dict.put("fld_value_decode", (fldView.img != null ? "t" : "f"));
    }
    private void getSignature(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        SignatureView fldView = ((SignatureView)fld.fldView);
        value_dict.put("fld_value",  (fldView.getDisplayImage() != null ? "t" : "f"));
        value_dict.put("fld_value_decode", (fldView.getDisplayImage() != null ? "t" : "f"));
    }
    private void getSketchPad(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        SketchpadView fldView = ((SketchpadView)fld.fldView);
        value_dict.put("fld_value",  (fldView.displayImage != null ? "t" : "f"));
        value_dict.put("fld_value_decode", (fldView.displayImage != null ? "t" : "f"));
    }
    private void getAudio(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        AudioView fldView = ((AudioView)fld.fldView);
        value_dict.put("fld_value",  (fldView.getAudioURL() != null ? "t" : "f"));
        value_dict.put("fld_value_decode", (fldView.getAudioURL() != null ? "t" : "f"));
    }
    private void getAV(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        VideoCView fldView = ((VideoCView)fld.fldView);
        value_dict.put("fld_value",  (fldView.videoURL != null ? "t" : "f"));
        value_dict.put("fld_value_decode", (fldView.videoURL != null ? "t" : "f"));
    }
    private void getMultiSelect(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        String src_str = General.getStringFromObject(value_dict, "fld_value");
        NewMultiSelectView fldView = (NewMultiSelectView) fld.fldView;
        String dest_str = fldView.getSelectedValues();
        // An unchanged selection returns early, and a null selection leaves the entry as it is.
        if(src_str.equals(dest_str)) return;

        if (dest_str != null) {
            value_dict.put("fld_value", dest_str);
            value_dict.put("fld_value_decode", dest_str);
            setFormChanged(true);
        }
    }
    private void getUpload(Field fld, JSONObject value_dict) throws JSONException {
        if(isFieldBlinded(fld)) return;

        UploadView fldView = ((UploadView)fld.fldView);
        // "t" when the view holds any new or existing file, "f" otherwise.
        if(fldView.nfileList.size() > 0 || fldView.efileList.size() > 0) {
            value_dict.put("fld_value",  "t");
            value_dict.put("fld_value_decode", "t");
        } else {
            value_dict.put("fld_value",  "f");
            value_dict.put("fld_value_decode", "f");
        }
    }
    /**
     * Has the table view collect its cell values, then replaces table_data of the matching
     * form_table_list entry with one object per row. Each row object holds nt_id, nt_seq and, per
     * column, a "fld_<id>" object with the name, id, changed flag as a number, value, decoded
     * value and disabled state; column 42 gives key "fld_42". Without a matching entry the built
     * rows are dropped.
     */
    private void getTable(Field fld) throws JSONException {
        if(isFieldBlinded(fld)) return;

        JSONObject table_dict = null;

        for(int i = 0; i < form_table_list.length(); i++) {
            JSONObject detail = form_table_list.getJSONObject(i);
            if(General.getIntFromObject(detail, "table_id") == fld.fldID) {
                table_dict = detail;
                break;
            }
        }

        JSONArray table_arr = new JSONArray();
        NormTableView fldView = (NormTableView)fld.fldView;
        fldView.getTableFieldValues();

        for(JSONObject dict : fldView.tableDataArray) {
            JSONObject value_dict = new JSONObject();
            int nt_id = General.getIntFromObject(dict, "ntID");
            int nt_seq = General.getIntFromObject(dict, "ntSeq");
            value_dict.put("nt_id", nt_id);
            value_dict.put("nt_seq", nt_seq);

            JSONArray col_arr = dict.getJSONArray("colArray");
            for(int i = 0; i < col_arr.length(); i++) {
                JSONObject col_dict = col_arr.getJSONObject(i);
                Field col_fld = (Field) col_dict.get("field");
                boolean col_changed = General.getBooleanFromObject(col_dict, "col_changed");
                Object col_value = col_dict.get("field_value");
                String col_decode = General.getStringFromObject(col_dict, "field_value_decoded");

                String fldID =String.format("fld_%s", col_fld.fldID);

                JSONObject fld_value_dict = new JSONObject();
                fld_value_dict.put("fld_name", col_fld.fldName);
                fld_value_dict.put("fld_id", col_fld.fldID);
                fld_value_dict.put("fld_changed", General.numberWithBool(col_changed));
                fld_value_dict.put("fld_value", col_value);
                fld_value_dict.put("fld_value_decode", col_decode);
                fld_value_dict.put("fld_disabled", col_fld.fldDisabled);

                value_dict.put(fldID, fld_value_dict);
            }
            table_arr.put(value_dict);
        }

        if(table_dict != null) {
            table_dict.put("table_data", table_arr);
        }
    }
    /**
     * Functions to get field error
     */
    private void checkAddFieldError(Field fld, View v) {
        // Hides statically hidden fields and tags the view with the field id, which the builders
        // search for. The error box is drawn only for a field-level error that is not on a table
        // cell and not in a draft-eligible form. On subject forms the field must also have
        // queries.
        if(General.boolWithNumber(fld.fldHidden))
            fld.fldView.setVisibility(View.GONE);
        v.setTag(fld.fldID);

        boolean hasError = getFieldError(fld.fldID, -1);
        if (hasError && formType == 3 && (fld.fldQueryArray == null || fld.fldQueryArray.length() == 0))
            hasError = false;
        if (hasError && !fld.tableField && !bFormDraftEligible)
            v.setBackgroundResource(hasError ? R.drawable.error_box : 0);
    }
    /**
     * The first error entry for fldID decides. With ntID -1, an entry bound to a table row
     * (fld_table_nt_id above zero) returns false and a field-level entry returns true. With a row
     * id, a matching row returns true and a different row keeps the search going. For {fld_id 7,
     * fld_table_nt_id 3}: (7, -1) is false, (7, 3) is true, and (7, 4) is false once the search
     * ends. Failures are logged and read as false.
     */
    public boolean getFieldError(int fldID, int ntID) {
        try {
            for(int i = 0; i < form_errors.length(); i++) {
                JSONObject err_dict = form_errors.getJSONObject(i);
                int fld_id = General.getIntFromObject(err_dict, "fld_id");
                int fld_table_nt_id = General.getIntFromObject(err_dict, "fld_table_nt_id");
                if(fld_id == fldID) {
                    if(fld_table_nt_id > 0) {
                        if(ntID == -1)
                            return false;
                    }
                    if(ntID == -1)
                        return true;

                    if(fld_table_nt_id == ntID)
                        return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }
    /**
     * Misc Functions
     */
    private boolean isFieldBlinded(Field fld) throws JSONException {
        // Linear search of blinded_fld_list by fld_id; a null list means nothing is blinded.
        if(blinded_field_list != null) {
            for (int i = 0; i < blinded_field_list.length(); i++) {
                JSONObject blind_detail = blinded_field_list.getJSONObject(i);
                if (General.getIntFromObject(blind_detail, "fld_id") == fld.fldID)
                    return true;
            }
        }
        return false;
    }
    /**
     * Returns the entry object held inside the list, so a caller that puts values into it changes
     * dest_value_list directly. Returns null when the field has no entry.
     */
    private JSONObject getValueDictionary(Field fld, JSONArray list) throws JSONException {
        for(int i = 0; i < list.length(); i++) {
            JSONObject detail = list.getJSONObject(i);
            if(General.getIntFromObject(detail, "fld_id") == fld.fldID)
                return detail;
        }
        return null;
    }

    /**
     * Opens the adjudication panel. The stored signature and audio are loaded only for an existing
     * adjudication (adj_id above zero) and only when the layout uses them.
     */
    @OnClick (R.id.lblAdjudicate) void adjudicateTapped() {
        lblAdjudicate.setVisibility(View.GONE);
        ll_adjudication.setVisibility(View.VISIBLE);
        adjudicationLayout.load();
        if(adjudicationLayout.bUseSig && adj_id > 0) adjudicationLayout.loadSig();
        if(adjudicationLayout.bUseAudio && adj_id > 0) adjudicationLayout.loadAudio();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For GpsUtils.GPS_REQUEST (the GPS settings dialog), any result other than OK still goes
        // on to save. The result is then passed to the selected media field's view whatever the
        // request code was. The video and barcode views do not receive the result code.
        if(requestCode == GpsUtils.GPS_REQUEST && resultCode != Activity.RESULT_OK) {
            proceedSave();
        }
        if(selMMField != null) {
            switch (selMMField.fType) {
                case UPLOAD:
                    ((UploadView) selMMField.fldView).onActivityResult(requestCode, resultCode, data);
                    break;
                case IMAGE:
                    ((ImageCView) selMMField.fldView).onActivityResult(requestCode, resultCode, data);
                    break;
                case AV:
                    ((VideoCView) selMMField.fldView).onActivityResult(requestCode, data);
                    break;
                case BARCODE:
                    ((BarCodeView) selMMField.fldView).onActivityResult(requestCode, data);
                    break;
            }
        }
    }

    /**
     * Functions to Update Form Status
     * @param bchg whether the form now has unsaved changes
     */
    public void setFormChanged(boolean bchg) {
        // Sets both change flags and refreshes the status text. In RBM definition mode only the
        // RBM label is shown. A change to a read-only form shows an alert once loading is over and
        // leaves the label alone. Otherwise the text depends on state: draft (formStatus 5),
        // remaining errors, new form (-1), or saved. Subject forms word errors with the queries
        // string and other forms with the error string, and the saved-without-changes text turns
        // green.
        this.is_changed  = bchg;
        this.bFormChanged = bchg;

        // A change made in hand-off mode is recorded on the toolbar, and this class never clears
        // that flag.
        if(bHandoffMode && (bchg)) toolBar.bChangedInHandoff = true;
        if(bDefineRBMMode) {
            toolBar.lblFormStatus.setText(getString(R.string.risk_based_monitoring));
        } else if(!bAdjudicateWindow && bReadOnly && bchg) {
            if(!bInitial) Utilities.showAlert(requireContext(),
                    getString(R.string.read_only_form), String.format("%s. %s",
                    getString(R.string.form_read_only),
                    getString(R.string.changes_make_form_not_saved)));
        } else {
            toolBar.btnReview.setVisibility(View.GONE);
            toolBar.arrangeToolBar();
            toolBar.lblFormStatus.setTextColor(Color.parseColor("#852828"));
            String err = getString(R.string.queries);
            if(formType != 3)
                err = getString(R.string.error);
            toolBar.lblFormStatus.setTextColor(Color.parseColor("#852828"));

            keyID = keyID == null ? "" : keyID;
            if(formStatus == 5) {
                String msg = getString(R.string.form_saved_in_draft_mode);
                toolBar.lblFormStatus.setText(msg);
                toolBar.arrangeToolBar();
            } else if(form_errors != null && form_errors.length() > 0){
                String txt = String.format("%s: %s %s %s", keyID,
                        getString(R.string.form_requires_save), form_errors.length(), err);
                if(!is_changed) txt = String.format("%s: %s %s %s", keyID,
                        getString(R.string.form_saved_continues), form_errors.length(), err);
                toolBar.lblFormStatus.setText(txt);
                toolBar.arrangeToolBar();
            } else if(formStatus == -1){
                String txt = String.format("%s: %s", keyID, getString(R.string.this_is_new_form));
                toolBar.lblFormStatus.setText(txt);
            } else {
                String txt = String.format("%s: %s %s", keyID, getString(R.string.form_save_and_contains), err);
                if(!is_changed) {
                    txt = String.format("%s: %s %s", keyID, getString(R.string.form_has_saved), err);
                    toolBar.lblFormStatus.setTextColor(Color.parseColor("#32CD32"));
                }
                toolBar.lblFormStatus.setText(txt);
                toolBar.arrangeToolBar();
            }
        }
    }


    /**
     * Recomputes hidden and disabled state, applies it to the current page and rebuilds every
     * table. The container becomes visible only in the posted block, after reSpaceForm has placed
     * the fields using their measured sizes. Tabs are hidden both now and after the post.
     */
    public void redisplayForm() {
        try {
            createDisabledAndHiddenList();
            setDisabledAndHiddenFields();
            for (Field field : masterFields) {
                if (field.fType == FType.TABLE) {
                    NormTableView tView = (NormTableView) field.fldView;
                    if(tView != null ) tView.rebuildTable();
                }
            }

            rl_container.post(() -> {
                reSpaceForm();
                rl_container.setVisibility(View.VISIBLE);
                if (hiddenTabs != null) {
                    toolBar.hideTabs();
                }
            });
            if (hiddenTabs != null) {
                toolBar.hideTabs();
            }
        } catch (Exception ex) {
            Log.e(TAG,  ex.toString());
        }
    }

    /**
     * Clears the dynamic hidden and disabled flags of every field, then evaluates each conditional
     * action against dest_value_list. Disabled actions feed the disabled list. Hidden actions, and
     * any non-disabled action on a statically hidden field, feed the hidden list with integer
     * comparison turned off. Blinded fields are added as hidden. Labels follow the field named in
     * fldRelatedID: if field 12 is disabled, a label with fldRelatedID 12 is disabled and listed
     * too. No id is added twice.
     */
    private void createDisabledAndHiddenList() throws JSONException {
        disabledFields = new ArrayList<>();
        hiddenFields = new ArrayList<>();

        if (hiddenTabs == null) hiddenTabs = new ArrayList<>();

        JSONArray valA = dest_value_list;

        for (Field field : masterFields) {
            field.fldDynaHidden = General.numberWithBool(false);
            field.fldDisabled = General.numberWithBool(false);
            if (field.fldCAs.length() > 0) {
                for (int i = 0; i < field.fldCAs.length(); i++) {
                    Object o = field.fldCAs.get(i);
                    if (o instanceof ConditionalAction) {
                        ConditionalAction ca = (ConditionalAction) o;
                        if (ca.caType == Constants.CATYPE_DISABLED) ca.addToDisabledList(valA);
                        else if (ca.caType == Constants.CATYPE_HIDDEN || General.boolWithNumber(field.fldHidden)) {
                            ca.bIntCompare = false;
                            ca.addToHiddenList(valA);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < blinded_field_list.length(); i++) {
            JSONObject obj = blinded_field_list.getJSONObject(i);
            int fld_id = General.getIntFromObject(obj, "fld_id");
            if (!hiddenFields.contains(fld_id))
                hiddenFields.add(fld_id);
        }
        ArrayList<Integer> flist = new ArrayList<>();
        for (int fld : disabledFields) {
            for (Field fld1 : masterFields) {
                if (fld1.fType == FType.LABEL && fld1.fldRelatedID == fld) {
                    fld1.fldDisabled = General.numberWithBool(true);
                    flist.add(fld1.fldID);
                }
            }
        }
        for (int i : flist)
            if (!disabledFields.contains(i))
                disabledFields.add(i);

        ArrayList<Integer> hList = new ArrayList<>();
        for (int fld : hiddenFields) {
            for (Field fld1 : masterFields) {
                if (fld1.fType == FType.LABEL && fld1.fldRelatedID == fld) {
                    fld1.fldDynaHidden = General.numberWithBool(true);
                    hList.add(fld1.fldID);
                }
            }
        }
        for (int i : hList)
            if (!hiddenFields.contains(i))
                hiddenFields.add(i);
    }

    /**
     * Applies the lists to the current page. Fields hidden statically or dynamically are set to
     * GONE. Data is cleared only for dynamically hidden fields, and only when the form does not
     * preserve hidden data. Visible labels are measured again. Afterwards each reviewed flsv entry
     * with row_pk -1 disables its field, wherever that field sits in the form.
     */
    private void setDisabledAndHiddenFields() throws JSONException {
        p = bAdjudicateWindow ? f.pages.get(0) : toolBar.currPage;
        fields = p.pFields;
        for (Field field : fields) {
            if (General.boolWithNumber(field.fldHidden) || hiddenFields.contains(field.fldID)) {
                field.fldDynaHidden = General.numberWithBool(true);
                field.fldView.setVisibility(View.GONE);
                if (!General.boolWithNumber(f.formPreserve) && hiddenFields.contains(field.fldID))
                    clearData(field);
            } else {
                field.fldDynaHidden = General.numberWithBool(false);
                if (field.fldView instanceof LabelView) {
                    LabelView lbv = (LabelView)field.fldView;
                    lbv.buildFieldDimensions();
                }
                field.fldView.setVisibility(View.VISIBLE);
            }

            if (disabledFields.contains(field.fldID)) {
                field.fldDisabled = General.numberWithBool(true);
                setFieldDisabled(true, field);
            } else {
                field.fldDisabled = General.numberWithBool(false);
                setFieldDisabled(false, field);
            }
        }

        if ((flsv != null) && (flsv.length() > 0)) {
            for (int i = 0; i < flsv.length(); i++) {
                JSONObject obj = flsv.getJSONObject(i);
                boolean reviewed = General.getBooleanFromObject(obj, "reviewed");
                if (reviewed) {
                    int fldID = General.getIntFromObject(obj, "fld_id");
                    int tableRowPK = General.getIntFromObject(obj, "row_pk");
                    if (tableRowPK == -1) setFieldDisabled(true, General.getFieldFromID(masterFields, fldID));
                }
            }
        }
    }

    /**
     * Resets the view only; the emptied value reaches dest_value_list the next time the page is
     * read back. Tables, uploads, multi-selects and other types without a case keep their content.
     */
    private void clearData(Field field) {
        switch (field.fType) {
            case TEXT, NUMBER, EMAIL, MEMO -> ((TextFieldView) field.fldView).clearField();
            case DATETIME -> ((DateTimeView) field.fldView).clearField();
            case PARTDATE -> ((PartialDateView) field.fldView).clearField();
            case PAINSCALE -> ((PainScaleView) field.fldView).clearField();
            case SLIDER -> ((NumberSliderView) field.fldView).clearField();
            case SKETCHPAD -> ((SketchpadView) field.fldView).clearField();
            case SIGNATURE -> ((SignatureView) field.fldView).clearField();
            case IMAGE -> ((ImageCView) field.fldView).clearField();
            case AV -> ((VideoCView) field.fldView).videoURL = null;
            case RADIO -> ((RadioView) field.fldView).setSelection(-1);
            case SELECT -> ((SelectView) field.fldView).displayCurrentValue(-1);
            case AUDIO -> ((AudioView) field.fldView).setAudioURL(null);
            case CHECK -> ((CheckBoxView) field.fldView).setCheck(false);
            case BARCODE -> ((BarCodeView) field.fldView).clearBarCode();
            default -> {
            }
        }
    }

    /**
     * Types without a case, such as uploads, multi-selects, separators, vertical sliders and help
     * buttons, are left as they are.
     */
    public void setFieldDisabled(boolean disable, Field field) {
        switch (field.fType) {
            case LABEL -> {
                LabelView lView = (LabelView) field.fldView;
                lView.setDisabled(disable);
            }
            case TEXT, NUMBER, EMAIL, MEMO -> {
                TextFieldView tfView = (TextFieldView) field.fldView;
                tfView.setDisabled(disable);
            }
            case DATETIME -> {
                DateTimeView dView = (DateTimeView) field.fldView;
                dView.setDisabled(disable);
            }
            case SELECT -> {
                SelectView sView = (SelectView) field.fldView;
                sView.setDisabled(disable);
            }
            case PAINSCALE -> {
                PainScaleView paView = (PainScaleView) field.fldView;
                paView.setDisabled(disable);
            }
            case SLIDER -> {
                NumberSliderView nView = (NumberSliderView) field.fldView;
                nView.setDisabled(disable);
            }
            case SKETCHPAD, IMAGELABEL -> {
                SketchpadView sView = (SketchpadView) field.fldView;
                sView.setDisabled(disable);
            }
            case SIGNATURE -> {
                SignatureView sView = (SignatureView) field.fldView;
                sView.setDisabled(disable);
            }
            case IMAGE -> {
                ImageCView iView = (ImageCView) field.fldView;
                iView.setDisabled(disable);
            }
            case AV -> {
                VideoCView vView = (VideoCView) field.fldView;
                vView.setDisabled(disable);
            }
            case AUDIO -> {
                AudioView aView = (AudioView) field.fldView;
                aView.setDisabled(disable);
            }
            case TABLE -> {
                NormTableView tView = (NormTableView) field.fldView;
                tView.setDisabled(disable);
            }
            case CHECK -> {
                CheckBoxView cView = (CheckBoxView) field.fldView;
                cView.setDisabled(disable);
            }
            case BARCODE -> {
                BarCodeView bView = (BarCodeView) field.fldView;
                bView.setDisabled(disable);
            }
            case RADIO -> {
                RadioView rView = (RadioView) field.fldView;
                rView.setDisabled(disable);
            }
            case PARTDATE -> {
                PartialDateView pView = (PartialDateView) field.fldView;
                pView.setDisabled(disable);
            }
        }
    }

    private void setRightBarSaveButton() {
        // Java binds && before ||. The save button therefore shows either in a nested adjudication
        // form for a non-moderator, or when the form is editable, needs no reason and is not
        // defining RBM. Otherwise RBM mode shows the configure button, and any other case leaves
        // both buttons as they are.
        if (bAdjudicateWindow && !bModerator || (!bReadOnly && !bReasonReq && !bDefineRBMMode)) {
            btnConfigureRBM.setVisibility(View.GONE);
            saveBtn.setVisibility(View.VISIBLE);
            toolBar.btnSave.setEnabled(true);
        } else if (bDefineRBMMode) {
            btnConfigureRBM.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the RBM configuration dialog with the form and record ids and rbmFLSV as JSON text.
     * rbmFLSV is set only through setRbmFLSV.
     */
    @OnClick(R.id.btnInfo)
    void configureRBM() {
        ConfigureRBMFragment configureRBMFragment = new ConfigureRBMFragment();
        Bundle args = new Bundle();

        args.putParcelable("Info", info);
        args.putInt("formID", form_id);
        args.putInt("transID", transID);
        args.putString("formName", formName);
        args.putString("rbmFLSV", rbmFLSV.toString());

        configureRBMFragment.setArguments(args);
        configureRBMFragment.show(requireActivity().getSupportFragmentManager(), "sheet");
    }

    /**
     * With adjudication in use, the nested form saves itself and this form does not. Both save
     * buttons stay disabled until the save request answers or a check ends the save early.
     */
    @OnClick(R.id.lblExit)
    public void saveForm() {
        if (bUseAdj) {
            adjFragment.saveForm();
            return;
        }
        enableSave(false);
        save();
    }

    /**
     * The order matters. Computed fields are written into dest_value_list first, then the current
     * page is read back, a visit date after withdrawal stops the save, and a location is obtained
     * before posting. Coordinates count as known only when both are non-zero; otherwise
     * getLocation ends in proceedSave, which calls saveForms.
     */
    private void save() {
        try {
            recomputeAll();
            getValuesFromForm();
            if (isAfterWDDate()) {
                enableSave(true);
                return;
            }
            if (info.coorLongitude != 0 && info.coorLatitude != 0) saveForms();
            else getLocation();
        } catch (JSONException ex) {
            Log.e(TAG,  ex.toString());
        }
    }

    private void enableSave(boolean enable) {
        toolBar.btnSave.setEnabled(enable);
        saveBtn.setEnabled(enable);
    }

    private void saveForms() throws JSONException {
        // On the first save of a new record, every required, statically visible signature must
        // have been changed; otherwise the user is told and the buttons come back.
        if (transID == -1 && !checkRequiredSignature()) { // first save, check for signature
            Utilities.showAlert(requireContext(), getString(R.string.signature_required), getString(R.string.provide_signature));
            enableSave(true);
            setRightBarSaveButton();
            return;
        }

        JSONObject params = new JSONObject();
        params.put("form_id", form_id);
        params.put("form_type", formType);
        params.put("field_value_list", dest_value_list);
        if (bAdjudicateWindow) params.put("src_trans_id", transID);
        // getPkID picks the key by form type and, for subject forms, also sets level to 3 before
        // level is sent.
        int vid = form_ver_id;
        int pkID = getPkID();
        if (seq == null) seq = "1";
        if (edID < 0) edID = -1;
        params.put("pk_id", pkID);
        params.put("ver_id", vid);
        params.put("seq", seq);
        params.put("int_id", form_int_id);
        params.put("sub_id", sub_id);
        params.put("site_id", site_id);
        params.put("fk_id", fkID);
        params.put("vee_id", veeID);
        params.put("ed_id", edID);
        params.put("dev_type", info.deviceTypeRes);
        params.put("level", level);
        params.put("save_as_draft", General.numberWithBool(bSaveAsDraft));
        params.put("handoff_mode", General.numberWithBool(bHandoffMode));
        params.put("resend", General.numberWithBool(bResend));

        // Hand-off is sent as true when either this form or info is in hand-off mode.
        if (info.bHandoff) params.put("handoff_mode", General.numberWithBool(true));
        if (spi == null) spi = "";
        params.put("sub_profile_id", spi);
        if (info.coorLongitude != 0 && info.coorLatitude != 0) {
            params.put("latitude", info.coorLatitude);
            params.put("longitude", info.coorLongitude);
        }
        // changedTableRowsList is rebuilt from the table views just before sending.
        getTableRowsList();
        params.put("table_rows_list", changedTableRowsList);

        String url = info.wsURL.concat("/form/7");
        activityIndicator.show();
        APIHelper apiH = new APIHelper(requireContext(), info);
        // The buttons are re-enabled as soon as the request answers, whatever the outcome; a
        // success goes through validateResult.
        apiH.jsonObjectPostRequest(url, params, (o, resultOK) -> {
            saveBtn.setEnabled(true);
            toolBar.btnSave.setEnabled(true);
            if (resultOK) {
                try {
                    validateResult(o);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            } else activityIndicator.dismiss();
        });
    }

    /**
     * Adopts the server's version of the record: key, subject, status, tables, queries, errors and
     * change lists. A new record gets its key here, and the media URLs and row lookups below need
     * it. The inventory value applies only when it targets this form. New table rows then get
     * their keys, queries are assigned again, and the media upload chain starts, which ends in
     * finishSave.
     */
    private void validateResult(JSONObject result) throws Exception {
        String err = General.getErrorFromObject(result);

        if (!err.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.form_save_failed), err);
            return;
        }
        bResend = false; bSaveOccurred  = true;
        form_errors = General.getJsonArrayFormObject(result, "form_errors");
        transID = General.getIntFromObject(result, "pk_id");
        sub_id = General.getIntFromObject(result, "sub_id");
        formStatus = General.getIntFromObject(result, "form_status");
        form_table_list = General.getJsonArrayFormObject(result, "form_table_list");
        allQueryList =  General.getJsonArrayFormObject(result, "field_list");
        field_value_list = dest_value_list;
        rec_change_list = General.getJsonArrayFormObject(result, "record_change_list");
        change_fields = General.getJsonArrayFormObject(result, "change_fields");
        event_list = General.getJsonArrayFormObject(result, "event_list");
        bReasonReq = General.getBooleanFromObject(result, "form_req_reason");
        inv_value = null;
        if (result.has("inv_value")) {
            int iformID = General.getIntFromObject(result, "inv_form_id");
            if (iformID == form_id) {
                inv_fld_id = General.getIntFromObject(result, "inv_fld_id");
                inv_value = General.getStringFromObject(result, "inv_value");
            }
        }
        if(formType != 3) {
            // Non-subject forms take the sequence the server assigned.
            seq = String.format("%s", General.getIntFromObject(result, "seq"));
        }

        boolean bSavedAsDraft = General.getBooleanFromObject(result, "saved_as_draft");
        // A save that was not stored as draft ends draft eligibility.
        if(!bSavedAsDraft) bFormDraftEligible = false;
        rand_id_list = General.getJsonArrayFormObject(result, "rand_id_list");
        if (rand_id_list.length() > 0) {
            for (int i = 0; i < rand_id_list.length(); i++) {
                JSONObject s = rand_id_list.getJSONObject(i);
                int fld_id = General.getIntFromObject(s, "fld_id");
                String allocRI = General.getStringFromObject(s, "alloc_ri");

                // Each allocated value with a positive fld_id is written into its text view, and
                // the current page is read back after each entry.
                if (fld_id > 0) {
                    Field fldTmp = General.getFieldFromID(masterFields, fld_id);
                    TextFieldView pTxt = (TextFieldView) fldTmp.fldView;
                    if (pTxt != null) pTxt.setText(allocRI);
                }
                getValuesFromForm();
            }
        }
        getRowPKsFromSeq();
        assignQueriesToFields();
        checkFormQuery();
        saveMM();
        setFormChanged(false);
    }

    /**
     * For each compute action on a field shown as a text or date view, ComputeField evaluates it
     * from the view's EditText. A non-null result is written into fld_value of the field's
     * dest_value_list entry, and fld_value_decode is left unchanged. An exception stops the pass
     * and is logged.
     */
    private void recomputeAll() {
        try {
            ComputeField compute;
            for (Field field : masterFields) {
                if (field.fldCAs != null && field.fldCAs.length() > 0) {
                    for (int i = 0; i < field.fldCAs.length(); i++) {
                        Object o = field.fldCAs.get(i);
                        if (o instanceof ConditionalAction) {
                            ConditionalAction ca = (ConditionalAction) o;
                            if (ca.caType == Constants.CATYPE_COMPUTE) {
                                EditText eText = null;
                                if (field.fldView instanceof TextFieldView) {
                                    eText = ((TextFieldView) field.fldView).txtView;
                                } else if (field.fldView instanceof DateTimeView) {
                                    eText = ((DateTimeView) field.fldView).txtDate;
                                }
                                if (eText != null) {
                                    compute = new ComputeField(this, field);
                                    String stmp = compute.computeThisField(eText);
                                    if (stmp != null) placeInValueArray(stmp, field);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void placeInValueArray(String s, Field field) {
        // Writes through the live entry from getValueDictionary. A field without an entry throws,
        // and the error is only logged.
        try {
            JSONObject valueDict = getValueDictionary(field, dest_value_list);
            if (s == null) s = "";
            valueDict.put("fld_value", s);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void getTableRowsList() {
        // A new list is started for each save, so rows from an earlier save are not sent again.
        try {
            changedTableRowsList = new JSONArray();
            for (Field field : masterFields) {
                if (field.fType == FType.TABLE) {
                    getChangedTableRows(field);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * A table whose only row is empty sends nothing. Otherwise every row is sent with table_id,
     * nt_id, nt_seq and one {fld_id, fld_name, fld_value} per column. Image, sketchpad and
     * signature cells send the lower-cased text of their type instead of a value; saveTableMM
     * uploads their pixels.
     */
    private void getChangedTableRows(Field field) throws Exception {
        NormTableView tView = (NormTableView) field.fldView;
        if (tView == null) return;
        boolean tableEmpty = tView.tableDataArray.size() == 1 && tView.isRowEmpty(tView.tableDataArray.get(0));
        if (tableEmpty) return;

        int tableID = field.fldID;

        for (JSONObject o : tView.tableDataArray) {
            int ntID = General.getIntFromObject(o, "ntID"); //ntID.. -1 for new rows
            int ntSeq = General.getIntFromObject(o, "ntSeq");
            JSONArray cols = o.getJSONArray("colArray");
            JSONArray valA = new JSONArray();
            for (int i = 0; i < cols.length(); i++) {
                JSONObject t = cols.getJSONObject(i);
                JSONObject value = new JSONObject();
                Field rField = (Field) t.get("field");
                value.put("fld_id", rField.fldID);
                value.put("fld_name", rField.fldName);

                String fldval = General.getStringFromObject(t, "field_value");
                if (rField.fType == FType.IMAGE || rField.fType == FType.SKETCHPAD || rField.fType == FType.SIGNATURE) {
                    fldval = rField.fType.toString().toLowerCase();
                }
                value.put("fld_value", fldval);
                valA.put(value);
            }
            JSONObject t = new JSONObject();
            t.put("table_id", tableID);
            t.put("nt_id", ntID);
            t.put("nt_seq", ntSeq);
            t.put("field_value_list", valA);
            changedTableRowsList.put(t);
        }
    }

    /**
     * After a save, rows still holding ntID -1 take the nt_id the server stored for the same
     * nt_seq; a new row at seq 3 with server entry {nt_seq 3, nt_id 57} gets 57. Each table with
     * rows then rewrites its table_data from the views, replacing the server's entry with the
     * local rows that now carry those keys.
     */
    private void getRowPKsFromSeq() {
        try {
            for (Field f : masterFields) {
                if (f.fType == FType.TABLE) {
                    NormTableView nt = (NormTableView) f.fldView;
                    if (nt == null) continue;

                    for (JSONObject o : nt.tableDataArray) {
                        int ntID = General.getIntFromObject(o, "ntID");
                        int ntSeq = General.getIntFromObject(o, "ntSeq");

                        if (ntID == -1) {
                            int rpk = getTableRowPK(f.fldID, ntSeq);
                            if (rpk != -1) o.put("ntID", rpk);
                        }
                    }
                    if (!nt.tableDataArray.isEmpty()) getTable(f);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }



    // Returns the nt_id of the row with the given sequence in the given table, or -1 if there is none

    private int getTableRowPK(int table_id, int seq) throws JSONException {
        // The first table with this id and the first row with this sequence win.
        for (int index = 0; index < form_table_list.length(); index++) {
            JSONObject tableObject = form_table_list.getJSONObject(index);
            int tbl_id = General.getIntFromObject(tableObject,"table_id");
            if (tbl_id == table_id) {
                JSONArray tableDataList = tableObject.getJSONArray("table_data");
                for (int tdIndex = 0; tdIndex < tableDataList.length(); tdIndex++) {
                    JSONObject tableData = tableDataList.getJSONObject(tdIndex);
                    int tableSeq = General.getIntFromObject(tableData,"nt_seq");
                    if (tableSeq == seq) {
                        return General.getIntFromObject(tableData,"nt_id");
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Statically hidden signatures are exempt, while dynamically hidden ones still count.
     */
    private boolean checkRequiredSignature() {
        for (Field field : masterFields) {
            if (field.fType == FType.SIGNATURE) {
                if (General.boolWithNumber(field.fldReq) && !field.bChanged) {
                    if (!General.boolWithNumber(field.fldHidden)) { //check fld not hidden
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * First pass: a non-table flsv entry that is not reviewed blocks when its field is not in
     * hiddenFields, exists in the form, is not statically hidden and has fldFLSV set. Second pass:
     * in every table row, each column whose field appears anywhere in flsv needs a reviewed flsv
     * entry with the same trans_id and fld_id and with row_pk equal to the row's nt_id. Any
     * exception, such as a null list or a row key that is not an object, returns true.
     */
    public boolean allFieldsVerified() {
        try {
            boolean fDone = true;
            for (int index = 0; index < flsv.length(); index++) { //first check scalar fields
                JSONObject jdo = flsv.getJSONObject(index);
                int fld_id = General.getIntFromObject(jdo, "fld_id");
                int reviewed = General.getIntFromObject(jdo, "reviewed");
                int fld_table = General.getIntFromObject(jdo,"table");
                if (!General.boolWithNumber(fld_table)) {
                    if (!hiddenFields.contains(fld_id) && !General.boolWithNumber(reviewed)) {
                        Field field = General.getFieldFromID(masterFields, fld_id);
                        if (field != null) {
                            if (!General.boolWithNumber(field.fldHidden)) {
                                if (General.boolWithNumber(field.fldFLSV)) {
                                    fDone = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (!fDone) {
                return false;
            }

            //now check table fields

            for (int index = 0; index < form_table_list.length(); index++) {
                JSONObject tableObject = form_table_list.getJSONObject(index);
                JSONArray table_data = tableObject.getJSONArray("table_data");
                for (int tbIndex = 0; tbIndex < table_data.length(); tbIndex++) {
                    JSONObject trowData = table_data.getJSONObject(tbIndex);
                    int rowID = General.getIntFromObject(trowData, "nt_id");
                    Iterator<String> keys = trowData.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Keys other than nt_id, nt_seq and title_button are read as column
                        // objects.
                        if (!(key.equals("nt_id") || key.equals("nt_seq") || key.equals("title_button"))) {
                            JSONObject fldData = trowData.getJSONObject(key);
                            int fld_id = General.getIntFromObject(fldData,"fld_id");
                            if (fieldUsedFLSV(fld_id)) {
                                //now check flsv record in flsv list
                                int found = 0;
                                for (int flsvIndex = 0; flsvIndex < flsv.length(); flsvIndex++) {
                                    JSONObject flsvData = flsv.getJSONObject(flsvIndex);
                                    int trans_id = General.getIntFromObject(flsvData,"trans_id");
                                    int flsv_fld_id = General.getIntFromObject(flsvData,"fld_id");
                                    int nt_id = General.getIntFromObject(flsvData,"row_pk");
                                    int reviewed = General.getIntFromObject(flsvData,"reviewed");

                                    if (trans_id == transID && flsv_fld_id == fld_id && rowID == nt_id) {
                                        if (General.boolWithNumber(reviewed)) {
                                            found = 1;
                                            break;
                                        }
                                    }
                                }

                                if (found == 0) { //table field is not reviewed
                                    return false;
                                }
                            }
                        }
                    }
                }
            }

            return true;

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return true;
        }
    }

    /**
     * True when any flsv entry names the field, reviewed or not, on any row.
     */
    private boolean fieldUsedFLSV(int fld_id) throws JSONException {
        for (int index = 0; index < flsv.length(); index++) {
            JSONObject obj = flsv.getJSONObject(index);
            int fldid = General.getIntFromObject(obj,"fld_id");
            if (fldid == fld_id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any open query of any type counts; malformed entries are logged and skipped.
     */
    public boolean openQuery() {
        for (int index = 0; index < allQueryList.length(); index++) {
            try {
                JSONObject jdo = allQueryList.getJSONObject(index);
                boolean open = General.getBooleanFromObject(jdo,"open");
                if (open) {
                    return true;
                }
            } catch (JSONException je) {
                Log.e(TAG, je.toString());
            }
        }

        return false;
    }

    public void navigateToQuery(Field field, int tableId, int tableRowPK, int tableRow, String tableName, JSONObject tableFieldData, boolean bReadOnly) {
        // Cell queries pass their own field data, and field queries look up the dest_value_list
        // entry. The dialog opens as query type 3 with the table position and the read-only flag.
        JSONObject fldData = tableFieldData == null ? getFieldDataObject(field) : tableFieldData;
        Bundle bdl = queryBundle();
        bdl.putInt("fld_id",field.fldID);
        bdl.putString("fld_name",field.fldName);
        bdl.putInt("tableRowPK",tableRowPK);
        bdl.putString("tableName",tableName);
        bdl.putInt("tableID",tableId);
        bdl.putInt("tableRow",tableRow);
        bdl.putInt("queryType",3);
        bdl.putString("fldValueDict",fldData.toString());
        bdl.putBoolean("bReadOnly", bReadOnly);
        moveToQueryView(bdl, field);
    }

    /**
     * The query dialog targets this fragment with request code 100 and receives the field when one
     * is given; form-level queries pass none.
     */
    private void moveToQueryView(Bundle bundle, Field field) {
        NewQueryViewFragment dialogFragment = new NewQueryViewFragment();
        if (field != null) {
            dialogFragment.setField(field);
        }
        dialogFragment.setArguments(bundle);
        dialogFragment.setTargetFragment(FormRenderFragment.this,100);
        dialogFragment.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * Each query dialog receives the whole query list as JSON text, together with the form and
     * record ids.
     */
    private Bundle queryBundle() {
        Bundle bdl = new Bundle();
        bdl.putParcelable("Info", info);
        bdl.putString("allQueryList", allQueryList.toString());
        bdl.putString("formName", formName);
        bdl.putInt("formID", form_id);
        bdl.putInt("transID", transID);
        return bdl;
    }

    public void navigateToFormQuery() {
        Bundle bdl = queryBundle();
        bdl.putInt("queryType",2);
        bdl.putBoolean("bReadOnly", bReadOnly);
        moveToQueryView(bdl, null);
    }

    /**
     * Same lookup as getValueDictionary, except that errors are logged and give null.
     */
    private JSONObject getFieldDataObject(Field field) {
        try {
            for (int pos = 0; pos < dest_value_list.length(); pos++) {
                JSONObject obj = dest_value_list.getJSONObject(pos);
                int fld_id = General.getIntFromObject(obj,"fld_id");
                if (fld_id == field.fldID) {
                    return obj;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return null;
    }

    /**
     * Starts uploading changed scalar media: audio as .m4a, video as .mp4, images, sketches and
     * signatures as JPEG, and new upload files. The counter is raised before each upload starts
     * and lowered by each callback. checkMM polls every second and moves on to table media at zero
     * or below. An upload field counts once but lowers the counter once per file, so one field
     * with three files takes it from 1 to -2.
     */
    private void saveMM() throws Exception {
        mm_save_counter = 0;

        for (Field field : masterFields) { //first save these fields that have been modified with actual value
            switch (field.fType) {
                case AUDIO:
                    if (field.bChanged) {
                        mm_save_counter += 1;
                        saveAVField(field, ".m4a", -1);
                    }
                    break;
                case AV:
                    if (field.bChanged) {
                        mm_save_counter += 1;
                        saveAVField(field, ".mp4", -1);
                    }
                    break;
                case IMAGE:
                case SKETCHPAD:
                case SIGNATURE:
                    if (field.bChanged) {
                        mm_save_counter += 1;
                        saveImageField(field, -1);
                    }
                    break;
                case UPLOAD:
                    if (field.bChanged) {
                        UploadView view = (UploadView) field.fldView;
                        if (view.nfileList.size() > 0) {
                            mm_save_counter += 1;
                            uploadFiles(field, -1);
                        }
                    }
                    break;
            }
        }

        if (mm_save_counter > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                checkMM();
            }, 1000); //1 secs
        } else {
            saveTableMM();
        }
    }

    /**
     * Every new file is sent, then the new list is moved into the existing list at once without
     * waiting for the uploads, so a later save sends only files added after this one.
     */
    private void uploadFiles(Field field, int rowId) throws Exception {
        UploadView view = (UploadView) field.fldView;
        for (JSONObject data : view.nfileList) {
            String filename = data.getString("fileName");
            String fpath = data.getString("path");
            doFileUpload(field, filename, fpath, rowId);
        }

        view.efileList.addAll(view.nfileList); //now write the list to existing file list
        view.nfileList = new ArrayList<>();

    }

    private void doFileUpload(Field field, String filename, String fpath, int rowId) {
        // URL segments are level, form, field, record key, row (-1 for scalar fields) and seq. The
        // callback lowers the scalar or the table counter by row id, whatever the result.
        int pkid = getPkID();
        String url = String.format("%s/image/%s/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pkid, rowId, seq);
        File file = new File(fpath);
        try {
            byte[] data = getBytesFromFile(file);
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.saveMMField(url, filename, data, (msg, success) -> {
                if (rowId == -1) {
                    mm_save_counter -= 1;
                } else {
                    mm_table_save_counter -= 1;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Takes the bitmap from the image, sketchpad or signature view and uploads it as
     * AND_<fldID>.jpg at JPEG quality 100, for example AND_42.jpg. The seq segment is left out
     * when seq is "-1". When there is no image or the field is unchanged, a scalar field lowers
     * the counter at once, so the poll does not wait for it.
     */
    private void saveImageField(Field field, int rowId) {
        try {
            Bitmap image = null;
            if (field.fldView instanceof ImageCView) {
                ImageCView view = (ImageCView) field.fldView;
                image = view.getImage();
            } else if (field.fldView instanceof SketchpadView) {
                SketchpadView view = (SketchpadView) field.fldView;
                image = view.displayImage;
            } else if (field.fldView instanceof SignatureView) {
                SignatureView view = (SignatureView) field.fldView;
                image = view.getDisplayImage();
            }

            int pk_id = getPkID();
            String url = String.format("%s/image/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pk_id, rowId);
            if (!seq.equals("-1")) {
                url = String.format("%s/image/%s/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pk_id, rowId, seq);
            }

            if (image != null && field.bChanged) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] data = stream.toByteArray();

                String filename = String.format("AND_%s.jpg", field.fldID);
                APIHelper apiHelper = new APIHelper(requireContext(), info);
                apiHelper.saveMMField(url, filename, data, (msg, success) -> {
                    if (rowId == -1) {
                        mm_save_counter -= 1;
                    } else {
                        mm_table_save_counter -= 1;
                    }
                });
            } else if (rowId == -1) {
                mm_save_counter -= 1;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The extension picks the source: .mp4 reads videoURL, and anything else reads the audio URL.
     * A null path, a missing file or an empty file lowers the counter at once. Otherwise the whole
     * file is sent as AND_<fldID><ext>, for example AND_42.m4a. Only mm_save_counter is used,
     * whatever the row id.
     */
    private void saveAVField(Field field, String fileExt, int rowId) {
        String URL;
        if (fileExt.equals(".mp4")) {
            VideoCView view = (VideoCView) field.fldView;
            URL = view.videoURL;
        } else {
            AudioView view = (AudioView) field.fldView;
            URL = view.getAudioURL();
        }
        if (URL != null) {
            File file = new File(URL);
            if (!file.exists()) {
                mm_save_counter -= 1;
                return;
            }
            if (file.exists() && file.length() == 0) {
                mm_save_counter -= 1;
                return;
            }
            int pk_id = getPkID();
            String url = String.format("%s/image/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pk_id, rowId);
            if (!seq.equals("-1")) {
                url = String.format("%s/image/%s/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pk_id, rowId, seq);
            }

            if (field.bChanged) {
                byte[] data = new byte[(int) file.length()];
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    //read file into bytes[]
                    inputStream.read(data);

                    String filename = String.format("AND_%s%s", field.fldID, fileExt);
                    APIHelper apiHelper = new APIHelper(requireContext(), info);
                    apiHelper.saveMMField(url, filename, data, (msg, success) -> {
                        mm_save_counter -= 1;
                    });
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
        } else {
            mm_save_counter -= 1;
        }
    }

    /**
     * Uploads changed image, sketch and signature cells of every table. With none pending the save
     * finishes at once; otherwise checkMMTableProgress polls every second.
     */
    private void saveTableMM() throws Exception {
        mm_table_save_counter = 0;
        JSONObject tableDict = new JSONObject();
        tableDict.put("form_id", form_id);
        tableDict.put("pk_id", transID);
        tableDict.put("level_id", info.userCurrentStudyID);

        for (Field field : masterFields) {
            if (field.fType == FType.TABLE) {
                saveThisTableMM(field, tableDict);
            }
        }

        if (mm_table_save_counter > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(this::checkMMTableProgress, 1000); //1 secs
        } else {
            finishSave();
        }
    }

    /**
     * A cell counts only when its fldObjectChanged flag is set and its view holds an image. The
     * row's ntID, which getRowPKsFromSeq has already replaced for new rows, becomes the row
     * segment of the upload URL.
     */
    private void saveThisTableMM(Field field, JSONObject tableDict) throws Exception {
        NormTableView view = (NormTableView) field.fldView;
        tableDict.put("table_id", field.fldID);
        for (JSONObject object : view.tableDataArray) {
            int rowID = General.getIntFromObject(object, "ntID");
            tableDict.put("nt_id", rowID);
            JSONArray colArray = object.getJSONArray("colArray");
            for (int index = 0; index < colArray.length(); index++) {
                JSONObject colDict = colArray.getJSONObject(index);
                Field tableField = (Field) colDict.get("field");
                boolean fldObjectChanged = tableField.fldObjectChanged;
                if (tableField.fType == FType.IMAGE && fldObjectChanged) {
                    ImageCView tView = (ImageCView) tableField.fldView;
                    if (tView.getImage() != null) {
                        mm_table_save_counter += 1;
                        saveImageField(tableField, rowID);
                    }
                } else if (fldObjectChanged && tableField.fType == FType.SKETCHPAD) {
                    SketchpadView tView = (SketchpadView) tableField.fldView;
                    if (tView.getImage() != null) {
                        mm_table_save_counter += 1;
                        saveImageField(tableField, rowID);
                    }
                } else if (fldObjectChanged && tableField.fType == FType.SIGNATURE) {
                    SignatureView tView = (SignatureView) tableField.fldView;
                    if (tView.getImage() != null) {
                        mm_table_save_counter += 1;
                        saveImageField(tableField, rowID);
                    }
                }
            }
        }
    }

    /**
     * Polls every second until all scalar uploads have answered, then starts the table uploads.
     */
    private void checkMM() {
        try {
            if (mm_save_counter <= 0) {
                saveTableMM();
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(this::checkMM, 1000); //1 secs
            }
        } catch (Exception e) {
            Log.e("CheckMM", e.toString());
        }
    }

    /**
     * Once the table uploads have answered, the save is finished and the images are shown again
     * one second later.
     */
    private void checkMMTableProgress() {
        try {
            if (mm_table_save_counter <= 0) {
                finishSave();

                //display images in table
                new Handler(Looper.getMainLooper()).postDelayed(this::displayMM, 1000); //1 secs
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(this::checkMMTableProgress, 1000); //1 secs
            }
        } catch (Exception e) {
            Log.e("checkMMTableProgress", e.toString());
        }
    }

    /**
     * Downloads the content of every scalar media field while the progress dialog shows. Each
     * field raises the counter before its request, and callbacks lower it. checkloadMM polls every
     * half second after a first one-second wait, then shows the images and loads table media.
     */
    private void loadMM() {
        mm_load_counter = 0;
        activityIndicator.show();

        for (Field field : masterFields) {
            switch (field.fType) {
                case SIGNATURE:
                case IMAGE:
                case SKETCHPAD:
                case IMAGELABEL:
                    mm_load_counter++;
                    loadImageField(false, field, -1);
                    break;
                case UPLOAD:
                    mm_load_counter++;
                    loadUploadField(field, -1);
                    break;
                case AV:
                    mm_load_counter++;
                    loadAVField(field);
                    break;
                case AUDIO:
                    mm_load_counter++;
                    loadAudioField(field);
                    break;
            }
        }

        if (mm_load_counter > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(this::checkloadMM, 1000); //1 secs
        } else {
           loadTableMM();
        }
    }

    private void checkloadMM() {
        if (mm_load_counter <= 0) {
            displayMM();
            loadTableMM();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(this::checkloadMM, 500); //0.5 secs
        }
    }

    /**
     * For each table in form_table_list, every image, sketch and signature cell of every row is
     * downloaded with the row's ntID. With nothing to fetch the dialog is dismissed. Otherwise
     * progress is checked every 100 ms and the page is rebuilt at the end.
     */
    private void loadTableMM() {
        mm_table_load_counter = 0;
        try {
            for (int index = 0; index < form_table_list.length(); index++) {
                JSONObject tableObject = form_table_list.getJSONObject(index);
                int table_id = General.getIntFromObject(tableObject,"table_id");
                Field fld = General.getFieldFromID(masterFields,table_id);
                NormTableView view = (NormTableView) fld.fldView;
                for (JSONObject tdObject : view.tableDataArray) {
                    JSONArray colArray = tdObject.getJSONArray("colArray");
                    int rowID = General.getIntFromObject(tdObject, "ntID");
                    for (int colIndex = 0; colIndex < colArray.length(); colIndex++) {
                        JSONObject colObj = colArray.getJSONObject(colIndex);
                        Field colField = (Field) colObj.get("field");
                        switch (colField.fType) {
                            case IMAGE:
                            case SKETCHPAD:
                            case SIGNATURE:
                                mm_table_load_counter++;
                                loadImageField(true, colField, rowID);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        if (mm_table_load_counter > 0) {
            checkMMTableLoadProgress();
        } else {
            activityIndicator.dismiss();
        }
    }

    private void loadImageField(boolean inTable, Field field, int rowId) {
        // The counter is lowered before the image is applied, on success and on failure alike. A
        // failed or empty download leaves the field as it is.
        int pk_id = getPkID();
        String url = String.format("%s/image/%s/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pk_id, rowId, seq);
        APIHelper apiHelper = new APIHelper(requireContext(),info);
        apiHelper.downLoadMediaFile(url, (fldImg,success) -> {
            if (inTable) {
                mm_table_load_counter -= 1;
            } else {
                mm_load_counter -= 1;
            }
            if (success && fldImg != null) {
                setImageToField(field, fldImg);
            }
        });
    }

    private void setImageToField(Field field, Bitmap fldImg) {
        // The bitmap is also kept on the Field, so it is available even when the field has no view
        // yet.
        field.fldImg = fldImg;
        if (field.fldView != null) {
            if (field.fType == FType.IMAGE) {
                ImageCView iview = (ImageCView) field.fldView;
                iview.img = fldImg;
                iview.setImage(fldImg);
            }
            else if (field.fType == FType.SKETCHPAD) {
                SketchpadView sview = (SketchpadView) field.fldView;
                sview.setImage(fldImg);
                sview.displayImage = fldImg;
            }
            else if (field.fType == FType.SIGNATURE) {
                SignatureView sView = (SignatureView) field.fldView;
                sView.setImage(fldImg);
            }
        }
    }

    private void checkMMTableLoadProgress() {
        // Once every cell image has arrived, the page is rebuilt so the tables show them.
        if (mm_table_load_counter <= 0) {
            activityIndicator.dismiss();
            displayForm();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(this::checkMMTableLoadProgress, 100);
        }
    }

    /**
     * Applies again the images that signature, image and sketch views already hold, then loads
     * table media.
     */
    private void displayMM() {
        try {
            for (Field field : masterFields) {
                switch (field.fType) {
                    case SIGNATURE: {
                        SignatureView sView = (SignatureView) field.fldView;
                        if (sView != null) {
                            if (sView.getDisplayImage() != null) {
                                sView.setImage(sView.getDisplayImage());
                            }
                        }
                    }
                    break;
                    case IMAGE: {
                        ImageCView iView = (ImageCView) field.fldView;
                        if (iView != null && iView.img != null) {
                            iView.setImage(iView.img);
                        }
                    }
                    break;
                    case SKETCHPAD: {
                        SketchpadView dView = (SketchpadView) field.fldView;
                        if (dView != null) {
                            if (dView.displayImage != null) {
                                dView.setImage(dView.displayImage);
                            }
                        }
                    }
                    break;
                }
            }
            //load table fields
            loadTableMM();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Stores downloaded audio as "<fldID>.m4a", for example 42.m4a, through Common.createFile.
     * Empty or failed downloads write nothing.
     */
    private void loadAudioField(Field field) {
        int pk_id = getPkID();
        String url = String.format("%s/image/%s/%s/%s/%s/%s/%s", info.wsURL, level, form_id, field.fldID, pk_id, -1, seq);
        APIHelper apiHelper = new APIHelper(requireContext(),info);
        apiHelper.downLoadFile(url, (fData,success) -> {
            mm_load_counter -= 1;
            if (success && fData != null && fData.length > 0) {
                String filename = String.format("%s.m4a",field.fldID);
                Common.createFile(getContext(),filename,fData);
            }
        });
    }

    @OnClick({R.id.btnBack, R.id.cancel_left_button})
    void backPressed() {
        backTapped();
    }

    /**
     * Stores downloaded video as "<fldID>.mp4" and starts playback in the field's view.
     */
    private void loadAVField(Field f) {
        int pkID = getPkID();
        String url = (String.format("%s/image/%s/%s/%s/%s/%s/%s", info.wsURL, level, form_id, f.fldID, pkID, -1, seq));
        new APIHelper(requireContext(), info).downLoadFile(url, (result, canContinue) -> {
            mm_load_counter--;
            if (canContinue) {
                if (result != null && result.length > 0) {
                    String fName = String.format("%s.mp4", f.fldID);
                    Common.createFile(getContext(), fName, result);
                    ((VideoCView) f.fldView).playVideoClip(true);
                }
            }
        });
    }

    /**
     * Fetches the list of files already stored for an upload field. Each name in dirfiles becomes
     * {"fileName": name} in the view's existing list, and the view switches to mode 2. The counter
     * is lowered first, even when the request failed.
     */
    private void loadUploadField(Field f, int upload_type) {
        int pkID = getPkID();
        String url =
                String.format("%s/form/3/%s/%s/%s/%s/%s/%s/%s", info.wsURL, formType, form_id, pkID, seq, f.fldID, level, upload_type);
        new APIHelper(getContext(), info).jsonObjectGetRequest(url, (result, canContinue) -> {
            mm_load_counter--;
            if (canContinue) {
                try {
                    String st = General.getErrorFromObject(result);
                    if (!st.isEmpty()) {
                        Utilities.showAlert(getContext(), getString(R.string.error_getting_upload_field), st);
                    } else {
                        // We received a file for the Field
                        JSONArray dArr = General.getJsonArrayFormObject(result, "dirfiles");
                        ArrayList<JSONObject> images = new ArrayList<>();
                        for (int i = 0; i < dArr.length(); i++) {
                            JSONObject json = new JSONObject();
                            json.put("fileName", dArr.get(i));
                            images.add(json);
                        }
                        ((UploadView) f.fldView).efileList = images;
                        ((UploadView) f.fldView).mode = 2;
                        ((UploadView) f.fldView).doMode();
                    }
                } catch (Exception e) {
                    activityIndicator.dismiss();
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Leaves directly when the form is read-only or unchanged, except that hand-off consent forms
     * ask for sign-in first. Otherwise a confirmation dialog leaves only on yes.
     */
    private void backTapped() {
        // If the form is not read only and some changes are still not saved then notify the user
        if (bReadOnly || !is_changed) {
            if (bHandoffMode && info.bConsentForm) {
                displaySignIn();
            } else {
                goBack();
            }
        } else {
            Utilities.customAlert(requireContext(), getString(R.string.changes_not_saved), getString(R.string.leave_form_before_saving),
                    getString(R.string.yes), getString(R.string.no), this::goBack, null);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The system back press takes the same path as the back buttons.
        backTapped();
        return true;
    }

    /**
     * Consent forms in hand-off mode do not leave here; they require sign-in, and a successful
     * sign-in pops the form in onSuccess. Otherwise the TK-AV folder is removed and the form is
     * popped, calling the consent callback when one is set.
     */
    public void goBack() {
        if(info.bConsentForm && info.bHandoff){
            // Consent and hand-off on the same device: sign in again first
            displaySignIn();
        } else {
            General.deleteFolder("TK-AV");
            if (info.bConsentForm && callBack != null) {
                getParentFragmentManager().popBackStack();
                callBack.onSuccess();
            } else {
                getParentFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Returns whether the field (or field row) is marked as reviewed, false if it is not found
     *
     * @param fld_id the field's identifier
     * @param row_pk the row's primary key, -1 for any row
     */
    public boolean isFieldLocked(int fld_id, int row_pk) {
        // The first flsv entry for the field decides, and row_pk -1 accepts the entry for any row.
        // With entry {fld_id 5, row_pk 8, reviewed 1}, (5, -1) and (5, 8) are locked and (5, 9) is
        // not.
        try {
            for (int c = 0; c < flsv.length(); c++) {
                JSONObject json = flsv.getJSONObject(c);
                int int_fld_id = General.getIntFromObject(json, "fld_id");
                int int_row_pk = General.getIntFromObject(json, "row_pk");
                if (int_fld_id == fld_id && (row_pk == -1 || int_row_pk == row_pk)) {
                    return General.boolWithNumber(General.getIntFromObject(json, "reviewed"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * The dialog is modal, targets this fragment with request code 1 and is created once per
     * fragment.
     */
    private void getReasons() {
        Bundle b = new Bundle();
        b.putParcelable("Info", info);
        b.putInt("transID", transID);
        if (reasonsFragment == null) {
            reasonsFragment = new ReasonsFragment();
            reasonsFragment.setTargetFragment(this, 1);
            reasonsFragment.setCancelable(false);
            reasonsFragment.setArguments(b);
            reasonsFragment.show(getParentFragmentManager(), "dialog");
        }
    }

    public void displayFormErrors() {
        ErrorInfoFragment errorInfoFrag = new ErrorInfoFragment();
        errorInfoFrag.setCancelable(false);
        errorInfoFrag.setTargetFragment(this, 101);
        errorInfoFrag.show(getParentFragmentManager(), "dialog");
    }

    /**
     * Opens the review window
     */
    public void displayReviewWindow() {
        // Needs a current review level, which is passed as JSON text. Finishing a review leaves
        // the form through goBack.
        Bundle b = new Bundle();
        b.putParcelable("Info", info);
        b.putString("currReviewLevel", currReviewLevel.toString());
        b.putInt("formId", form_id);
        b.putInt("transId", transID);
        ReviewWindowFragment reviewWindowFrag = new ReviewWindowFragment();
        reviewWindowFrag.setTargetFragment(this, 1);
        reviewWindowFrag.setCallBack(this::goBack);
        reviewWindowFrag.setArguments(b);
        reviewWindowFrag.show(getParentFragmentManager(), "dialog2");
    }

    /**
     * Opens the "key information" window
     */
    public void displayKeyWindow() {
        Common.showKeyView(getParentFragmentManager(), info);
    }

    public void displayDiaryWindow() {
        // Opens only when diary entries were loaded.
        if (diary_list.length() > 0) {
            RecordDiaryFragment rdFrag = new RecordDiaryFragment();
            rdFrag.setCancelable(false);
            Bundle args = new Bundle();
            args.putInt("textColor", info.textColor);
            args.putInt("titleColor", info.titleColor);
            args.putString("diary_list", diary_list.toString());
            rdFrag.setArguments(args);
            rdFrag.show(getParentFragmentManager(), "dialog");
        }
    }

    // SignIn
    public void displaySignIn() {
        // Non-cancelable sign-in dialog. onSuccess handles its success under any name other than
        // "Review".
        Bundle args = new Bundle();
        args.putParcelable("Info", info);
        SignInDialogFragment signInFrag = new SignInDialogFragment();
        signInFrag.setCancelable(false);
        signInFrag.setTargetFragment(this, 1);
        signInFrag.setArguments(args);
        signInFrag.show(getParentFragmentManager(), "dialog2");
    }

    /**
     * Only successes are handled. "Review" leaves the form. Any other name ends hand-off: the
     * flags on this form and on the shared info are cleared, review state is applied again, back
     * and done are enabled, the host's bottom bar is enabled and the form is popped. The host
     * activity must be a HomeActivity for that cast.
     */
    @Override
    public void onSuccess(boolean success, String fragmentName) {
        if (success) {
            try {
                // Depending on which modal was opened/triggered also perform different type of behaviors
                // Use fragment name as the key
                switch (fragmentName) {
                    case "Review":
                        goBack();
                        break;
                    default:
                        // Any other caller is the sign in modal used in hand-off mode.
                        bHandoffMode = false;
                        info.bHandoff = false;
                        info.bConsent = false;
                        checkReviewStuff();
                        toolBar.arrangeToolBar();
                        lblDone.setEnabled(true);
                        lblDone.setAlpha(1);
                        // Re-enable the buttons after successfully sign in while on handoff mode.
                        btnBack.setEnabled(true);
                        btnBack.setAlpha(0.99f);
                        // Re-enable the bottom bar navigation
                        ((HomeActivity)requireActivity()).disableBottomBar(false);
                        getParentFragmentManager().popBackStack();
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Shows the first form error for the field; without one nothing opens.
     */
    public void displayQueryWindow(int fldId) {
        JSONObject json = null;
        for (int c = 0; c < form_errors.length(); c++) {
            try {
                JSONObject error = form_errors.getJSONObject(c);
                if (General.getIntFromObject(error, "fld_id") == fldId) {
                    json = error;
                    break;
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        if (json == null)
            return;
        Bundle args = new Bundle();
        args.putInt("textColor", info.textColor);
        args.putInt("titleColor", info.titleColor);
        args.putString("Type", "FInfo");
        args.putString("errorObject", json.toString());
        FieldErrorInfoFragment fieldErrorFrag = new FieldErrorInfoFragment();
        fieldErrorFrag.setCancelable(false);
        fieldErrorFrag.setArguments(args);
        fieldErrorFrag.show(getParentFragmentManager(), null);
    }

    /**
     * The visit title is the enrollment text for the subject's enrollment form. It is the log-form
     * text when the form has neither interval nor variable visit, the interval name when only an
     * interval is set (empty if the name is not found), and the variable/unscheduled text for
     * variable visits.
     */
    public void displaySubjectInfo() {
        try {
            String sTitle = "";
            if (General.getIntFromObject(subInfo, "enrl_form") == form_id) {
                sTitle = getString(R.string.enrollment_form);
            } else {
                if (form_int_id <= 0 && veeID <= 0) {
                    sTitle = getString(R.string.log_form);
                } else if (veeID <= 0) {
                    for (int c = 0; c < complete_interval_list.length(); c++) {
                        JSONObject json = complete_interval_list.getJSONObject(c);
                        int intID = General.getIntFromObject(json, "int_id");
                        if (intID == form_int_id) {
                            sTitle = General.getStringFromObject(json, "int_name");
                            break;
                        }
                    }
                } else {
                    sTitle = String.format("%s/%s", getString(R.string.variable), getString(R.string.unscheduled));
                }
            }
            Bundle args = new Bundle();
            args.putInt("textColor", info.textColor);
            args.putInt("titleColor", info.titleColor);
            args.putString("Type", "SInfo");
            args.putString("visit", sTitle);
            args.putParcelable("Info", info);
            args.putString("subInfo", subInfo.toString());
            FieldErrorInfoFragment fieldErrorFrag = new FieldErrorInfoFragment();
            fieldErrorFrag.setCancelable(false);
            fieldErrorFrag.setArguments(args);
            fieldErrorFrag.show(getParentFragmentManager(), null);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Flips reviewed on the first matching flsv entry, or adds a new reviewed entry with the
     * current level's wf_id and this record when none exists, and returns the new state. Only the
     * local list changes.
     */
    public boolean toggleLocked(int fldId, int rowPk) {
        boolean bResult = false;
        boolean bFound = false;
        try {
            for (int c = 0; c < flsv.length(); c++) {
                JSONObject json = flsv.getJSONObject(c);
                int int_fld_id = General.getIntFromObject(json, "fld_id");
                int int_row_pk = General.getIntFromObject(json, "row_pk");
                if (int_fld_id == fldId && (rowPk == -1 || int_row_pk == rowPk)) {
                    bResult = !General.boolWithNumber(General.getIntFromObject(json, "reviewed"));
                    bFound = true;
                    json.put("reviewed", General.numberWithBool(bResult));
                    break;
                }
            }
            // Not in the list yet: add it as reviewed
            if (!bFound) {
                JSONObject json = new JSONObject();
                json.put("fld_id", fldId);
                json.put("reviewed", General.numberWithBool(true));
                json.put("row_pk", rowPk);
                json.put("wf_id", General.getIntFromObject(currReviewLevel, "wf_id"));
                json.put("trans_id", transID);
                flsv.put(json);
                bResult = true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return bResult;
    }

    /**
     * Sends the review state of one field or cell to /reviewlevel/3 with the current level's
     * wf_id. A null table_name is sent as "".
     */
    public void postFieldLock(Field f, boolean lockIt, int rowPk, String tableName, int tableRow) {
        // Save the field in the mobile service
        JSONObject putData = new JSONObject();
        try {
            putData.put("trans_id", transID);
            putData.put("wf_id", General.getIntFromObject(currReviewLevel, "wf_id"));
            putData.put("fld_id", f.fldID);
            putData.put("fld_name", f.fldName);
            putData.put("row_pk", rowPk);
            putData.put("table_name", (tableName == null) ? "" : tableName);
            putData.put("table_row", tableRow);
            putData.put("reviewed", General.numberWithBool(lockIt));
            String wsURL = info.wsURL.concat("/reviewlevel/3");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(wsURL, putData, (result, canContinue) -> {
                if (canContinue) {
                    postLock(result);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * After a successful lock, the review icon shows only when all flsv-tracked fields are
     * reviewed, the user reviews this level, no query is open and the form has unsaved changes.
     */
    private void postLock(JSONObject result) {
        String st = General.getErrorFromObject(result);
        if (!st.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.field_lock_failed), st);
        } else {
            boolean bReviewable = (allFieldsVerified() && isReviewer && !openQuery() && is_changed);
            setReviewOnToolbar(bReviewable);
            // reset the menubar
            toolBar.arrangeToolBar();
        }
    }

    /**
     * Applies the reply of a table row delete; data carries the table view under "ntvc". The table
     * list, the error list and the status are replaced, a table left without rows reloads its
     * data, and the page is redrawn while keeping the change flag.
     */
    public void processDeleteTableRow(JSONObject result, JSONObject data) throws Exception {
        NormTableView ntvc = (NormTableView) data.get("ntvc");
        String st = General.getErrorFromObject(result);
        if (!st.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_deleting_table_row), st);
        } else {
            // Re-set the Values of the trn_table and the table Query Data
            form_table_list = result.getJSONArray("form_table_list");
            // Also reset the form_errors and the array data
            form_errors = result.getJSONArray("form_errors");
            formStatus = General.getIntFromObject(result, "form_status");
            // Reload the table when it has no data left
            if (ntvc.tableDataArray.isEmpty()) {
                ntvc.tableData = null;
                ntvc.getTableData();
                ntvc.rebuildTable();
            }
            assignQueriesToFields();
            checkFormQuery();
            displayPage(true, false);
            toolBar.arrangeToolBar();
            redisplayForm();
            setFormChanged(bFormChanged);
            activityIndicator.dismiss();
        }
    }

    /**
     * Updates the masterFields and screen after the form save to server.
     */
    private void finishSave() throws Exception {
        // The inventory field is filled first, so the redrawn page shows it.
        if (inv_value != null)
            fillInvField();
        displayForm();
        setFormChanged(false);
        // Re-enables the toolbar save for editable forms that need no reason, and always in
        // hand-off or for patients.
        if ((!bReasonReq && !bReadOnly) || info.bHandoff || info.bPatient) {
            toolBar.btnSave.setEnabled(true);
        }
        if (bAdjudicateWindow) {
            activityIndicator.dismiss();
            Utilities.showAlert(requireContext(), getString(R.string.adjudication_form_successfully_saved), getString(R.string.adjudication_form_saved));
        } else {
            // Refresh the toolbar
            toolBar.arrangeToolBar();
            // goBack runs before the consent or patient handling, which still runs afterwards.
            if (bLeaveAfterSave)
                goBack();
            // Handle how to handle the form when saved for Consent forms(saved for the user)
            if (info.bConsentForm)
                handleConsentDocs();
                // Handle how to handle the form when saved for Patient forms(saved for the patient)
            else
                checkPatientSave();
        }
    }

    /**
     * The first text field with inv_fld_id gets the value, which is then read back into its
     * dest_value_list entry.
     */
    private void fillInvField() {
        try {
            for (Field f : masterFields) {
                if (f.fldID == inv_fld_id && f.fldView instanceof TextFieldView) {
                    ((TextFieldView) f.fldView).setText(inv_value);
                    getDataFromField(f, dest_value_list);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * rc2's top is moved down 5 dp. After the intersect call rc1 holds the overlap. The result is
     * true when the rectangles meet, v1's right edge passes v2's left edge, and either the
     * overlap's bottom is at or above rc2's top or v1's bottom is below v2's top.
     */
    private boolean isViewOverlapping(View v1, View v2) {
        Rect rc1 = new Rect(v1.getLeft(), v1.getTop(), v1.getRight(), v1.getBottom());
        Rect rc2 = new Rect(v2.getLeft(), v2.getTop() + Utilities.dpToPx(5), v2.getRight(), v2.getBottom());
        // intersect() shrinks rc1 to the intersection
        if (rc1.contains(rc2) || rc1.intersect(rc2)) {
            Log.e("INtersec", rc1 + " * " + rc2);
            Log.e("INtersecss", rc1.bottom + " * " + rc2.top);
            if (v1.getRight() > v2.getLeft()) {
                if (rc1.bottom <= rc2.top) {
                    return true;
                } else {
                    if (v1.getBottom() > v2.getTop()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Re-spaces the visible fields of the current page vertically, closing gaps left by hidden fields.
     */
    private void reSpaceForm() {
        // Works in pixels. Each field starts at fldOriginalY minus the space already removed above
        // it. A gap of more than 15 dp below the lowest bottom so far shrinks to 10 dp, and the
        // removed space carries down to later fields. A gap of 15 dp or less is shifted by its
        // difference from 10 dp, so 4 dp becomes 10. A field that overlaps the previous bottom by
        // under 20 dp, or any field after a table, is pushed to 10 dp below it. Hidden fields keep
        // their original top. At density 1, a bottom at 100 and a field at 160 move the field to
        // 110.
        if (fields.isEmpty())
            return;
        if (bAdjudicateWindow) {
            p = f.pages.get(0);
        } else {
            p = toolBar.currPage;
        }
        fields = p.pFields;
        Field pf = null;
        float offsetValue = 0;
        float maxY = 0;
        float lastHeight = ((RelativeLayout.LayoutParams) fields.get(0).fldView.getLayoutParams()).topMargin;
        boolean bLastTable = false;
        for (Field f : fields) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) f.fldView.getLayoutParams();
            // Resize these field types to their measured dimension
            if (f.fType == FType.LABEL || f.fType == FType.SELECT || f.fType == FType.CHECK ||
                    f.fType == FType.RADIO || f.fType == FType.PARTDATE) {
                // These types take their measured size, which is why reSpaceForm runs in a posted
                // block.
                rlp.width = f.fldView.getMeasuredWidth();
                rlp.height = f.fldView.getMeasuredHeight();
            }
            f.fldFrame = rlp;
            /** we use topMargin in place of y... width, left**/
            f.fldFrame.topMargin = Utilities.dpToPx(f.fldOriginalY);
            // as we move up fields we need to record the offset lost
            if (!General.boolWithNumber(f.fldHidden) && !General.boolWithNumber(f.fldDynaHidden)) {
                f.fldFrame.topMargin -= offsetValue;
                if (f.fldFrame.topMargin > lastHeight) {
                    if (lastHeight < maxY)
                        lastHeight = maxY;
                    float gap = (f.fldFrame.topMargin - lastHeight);
                    if (gap > Utilities.dpToPx(15)) {
                        float tempSpace = (gap - Utilities.dpToPx(10));
                        offsetValue += tempSpace;
                        f.fldFrame.topMargin -= tempSpace;
                    } else {
                        int space = Utilities.dpToPx(10) - (int) gap;
                        offsetValue -= space;
                        if (space < 0)
                            space = Math.abs(space);
                        f.fldFrame.topMargin += space;
                    }
                } else if (f.fldFrame.topMargin < lastHeight) {
                    if (bLastTable) {
                        float tempSpace = (lastHeight - f.fldFrame.topMargin) + Utilities.dpToPx(10);
                        offsetValue -= tempSpace;
                        f.fldFrame.topMargin += tempSpace;
                    } else if ((lastHeight - f.fldFrame.topMargin) < Utilities.dpToPx(20)) {
                        float tempSpace = (lastHeight - f.fldFrame.topMargin) + Utilities.dpToPx(10);
                        offsetValue -= tempSpace;
                        f.fldFrame.topMargin += tempSpace;
                    }
                } else {
                    Log.e("Testtt **", "  " + f.fldX + "  " + f.fldY);
                }
                lastHeight = (f.fldFrame.topMargin + f.fldFrame.height);
                if ((float) (Math.floor(lastHeight)) >= (float) (Math.floor(maxY)))
                    maxY = lastHeight;
            }
            rlp.topMargin = f.fldFrame.topMargin;
            f.fldFrame = rlp;
            f.fldY = rlp.topMargin;
            Log.e("Align **", " Type * " + f.fType + " Top *" + f.fldFrame.topMargin + " Height * " + f.fldFrame.height);
            f.fldView.setLayoutParams(f.fldFrame);
            f.fldView.requestLayout();
            bLastTable = f.fType.equals(FType.TABLE);
            if (bLastTable) {
                f.fldY = ((RelativeLayout.LayoutParams) f.fldView.getLayoutParams()).topMargin;
            }
            if (pf != null) {
                // Only forms with formOrigin 1 check overlap with the previous field, and
                // non-table views get the same params applied again.
                if (this.f.formOrigin == 1 && isViewOverlapping(pf.fldView, f.fldView)) {
                    if (f.fldView instanceof NormTableView) {
                        Log.e("Respace", "Currently have issue");
                    } else {
                        f.fldView.setLayoutParams(rlp);
                        f.fldView.requestLayout();
                    }
                }
            }
            pf = f;
        }
    }

    /**
     * Runs every PV-type conditional action against dest_value_list; displaySystem calls it after
     * the first page is shown.
     */
    public void rerunPV() {
        try {
            JSONArray dvl = dest_value_list;
            for (Field f : masterFields) {
                if (f.fldCAs.length() > 0) {
                    for (int c = 0; c < f.fldCAs.length(); c++) {
                        Object o = f.fldCAs.get(c);
                        if (o instanceof ConditionalAction) {
                            ConditionalAction ca = (ConditionalAction) o;
                            if (ca.caType == Constants.CATYPE_PV) {
                                ca.doPV(dvl);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Returns the primary key that identifies the record for the current form type.
     */
    private int getPkID() {
        // Subject forms keep transID and, as a side effect, set level to 3, which the media URLs
        // and the save payload then carry.
        int pkID = transID;
        switch (formType) {
            case 1:
                pkID = userID;
                break;
            case 2:
                pkID = site_id;
                break;
            case 3:
                level = 3;
                break;
            case 4:
                pkID = hostID;
                break;
            case 5:
                pkID = stID;
                break;
        }
        return pkID;
    }

    public JSONObject getConstants() {
        return constants;
    }

    public JSONArray getDest_value_list() {
        return dest_value_list;
    }
    public JSONArray getFlsv() {
        return flsv;
    }
    public JSONArray getExternals() {
        return externals;
    }
    public JSONArray getRbmFLSV() {
        return rbmFLSV;
    }


    public JSONArray getAllQueryList() {
        return allQueryList;
    }

    public void setRbmFLSV(JSONArray rbmFLSV) {
        this.rbmFLSV = rbmFLSV;
    }

    void setAllQueryList(JSONArray allQueryList) {
        this.allQueryList = allQueryList;
    }

    /**
     * Makes two requests. /form/8 names the consent form and field, then the stored file for this
     * site is downloaded and written to Reports/Informed_Consent.pdf for the viewer.
     */
    public void displayConsentPDF() {
        activityIndicator.show();
        String surl = info.wsURL + "/form/8";

        new APIHelper(requireContext(), info).jsonObjectGetRequest(surl, (response, status) -> {
            if (status) {
                processCfg(response);
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processCfg(JSONObject response) {
        String sErr = General.getErrorFromObject(response);
        if (!sErr.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showAlert(requireContext(), getString(R.string.error_getting_site_document_forms), sErr);
            return;
        }


        // Get the PDF
        int icConsForm = General.getIntFromObject(response, "ic_cons_form");
        int icConsFld = General.getIntFromObject(response, "ic_cons_fld");

        // The URL uses level 3, the consent form and field, the site id as record key, and row -1.
        String surl = String.format("%s/image/%s/%s/%s/%s/%s",
                info.wsURL, 3, icConsForm, icConsFld, site_id, -1);

        new APIHelper(requireContext(), info).downLoadFile(surl, (data, status) -> {
            activityIndicator.dismiss();
            if (status) {
                writeBytesToFileClassic(data, requireContext());
            }
        });
    }


    /**
     * The viewer opens in finally, so it opens even when writing failed; a write error also shows
     * a toast.
     */
    private void writeBytesToFileClassic(byte[] data, Context ctx) {
        File wFile;
        wFile = Common.mkFile(ctx, "Reports", "Informed_Consent.pdf");
        try (FileOutputStream fos = new FileOutputStream(wFile)) {
            fos.write(data);
            fos.flush();
        } catch (IOException e) {
            Toast.makeText(ctx, "Download Failed" + e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            moveToPdfViewer("Informed Consent", "Informed_Consent");
        }
    }

    /**
     * The viewer receives the file name without its extension.
     */
    private void moveToPdfViewer(String inTitle, String inFile) {
        Bundle args = new Bundle();
        args.putString("title", inTitle);
        args.putString("fileName", inFile);

        PdfViewer viewer = new PdfViewer();
        viewer.setArguments(args);
        viewer.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * Shows the record change history returned by the last load or save.
     */
    public void displayFieldAudit() {
        Bundle args = new Bundle();
        args.putParcelable("Info", info);
        args.putString("rec_change_list", rec_change_list.toString());
        FieldAuditFragment fieldAudit = new FieldAuditFragment();
        fieldAudit.setArguments(args);
        fieldAudit.show(requireActivity().getSupportFragmentManager(), null);

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * Patients whose save left formStatus at 1 see a success message and return through goBack on
     * OK.
     */
    private void checkPatientSave() {
        if (activityIndicator != null && activityIndicator.isShowing()) {
            activityIndicator.dismiss();
        }
        if (info.bPatient && formStatus == 1) {
            String msg = "Congratulations, you have successfully saved this form. When you tap OK, you will be returned to the My Forms page.\n\nThank you for your continued support!";
            Utilities.customAlert(requireContext(), "Form Saved Successfully!", msg, getString(R.string.yes), null, this::goBack, null);
        }
    }

    /**
     * Gets one location fix and then saves. It asks for GPS to be switched on without waiting for
     * the answer; onActivityResult handles a declined GPS dialog. Without any location permission
     * it requests fine location and continues in onRequestPermissionsResult. With permission the
     * last known location is used when present; otherwise updates run at 10 s, fastest 5 s, until
     * the first fix.
     */
    private void getLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity());

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        GpsUtils gpsUtils = new GpsUtils(requireActivity());
        gpsUtils.turnGPSOn((shouldContinue) -> {


        });

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result saves without coordinates.
                if (locationResult == null) {
                    proceedSave();
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        info.coorLatitude = location.getLatitude();
                        info.coorLongitude = location.getLongitude();
                        // Only the first received location stops the updates and continues the save
                        if (mFusedLocationClient != null) {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                            mFusedLocationClient = null;
                            proceedSave();
                        }
                    }
                }
            }
        };

        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions();
        } else {
            mFusedLocationClient.getLastLocation().addOnSuccessListener(requireActivity(), location -> {
                if (location != null) {
                    info.coorLatitude = location.getLatitude();
                    info.coorLongitude = location.getLongitude();
                    proceedSave();
                } else {
                    mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                }
            });
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // LOCATION_REQUEST is the request code used in requestPermissions. A grant re-enters
        // getLocation; a denial or empty result saves without coordinates. With adjudication the
        // nested form's save asked, so the answer is its.
        if (requestCode == LOCATION_REQUEST && bUseAdj) {
            adjFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == LOCATION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else {
                proceedSave();
            }
        }
    }

    private void requestPermissions() {
        // Only fine location is requested, although the check in getLocation accepts coarse as
        // well.
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
    }

    /**
     * Common continuation of every location path.
     */
    private void proceedSave() {
        try {
            saveForms();
        } catch (JSONException e) {

            Log.e("proceedSave", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the client null, a late location update no longer reaches proceedSave.
        mFusedLocationClient = null;
        locationRequest = null;
        locationCallback = null;
    }

    public boolean isbRevokeRight() {
        return bRevokeRight;
    }
    private void assignReviewFieldsToFieldObjects() {
    }

    /**
     * Reverses adjudicateTapped.
     */
    @OnClick(R.id.btnClose)
    void closeAdjudication() {
        ll_adjudication.setVisibility(View.GONE);
        lblAdjudicate.setVisibility(View.VISIBLE);
    }

    public void getFieldReason(Field field, JSONObject object) {
    }

    /**
     * For each flsv entry that is not locked and whose field's query state is not 1, locks it
     * locally and, unless the field is disabled, posts the lock to the server. Entries already
     * locked are left alone, so nothing is unlocked here.
     */
    public void lockAllFields() {
        try {
            for (int i = 0; i < flsv.length(); i++) {
                JSONObject fld_lev_sub_value = flsv.getJSONObject(i);
                int fld_id = General.getIntFromObject(fld_lev_sub_value, "fld_id");
                int row_pk = General.getIntFromObject(fld_lev_sub_value, "row_pk");
                Field f = General.getFieldFromID(masterFields, fld_id);
                boolean bIsFieldLocked = isFieldLocked(fld_id, row_pk);
                if (General.returnQueryState(f) != 1) {
                    if (!bIsFieldLocked) {
                        boolean nLock = toggleLocked(fld_id, row_pk);
                        if (!disabledFields.contains(fld_id))
                            postFieldLock(f, nLock, row_pk, "", -1);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("lockAllFields", e.toString());
        }
    }

    /**
     * After confirmation a reason dialog opens, and its reason goes to revokeIT.
     */
    public void revokeConsent() {
        Utilities.customAlert(requireContext(), getString(R.string.confirm_revoke_consent), getString(R.string.confirm_revoke_consent_desc), getString(R.string.ok), getString(R.string.cancel), () -> {
            Bundle b = new Bundle();
            b.putParcelable("Info", info);
            b.putBoolean("revoke", true);
            RevokeReasonFragment revokeFragment = new RevokeReasonFragment();
            revokeFragment.setArguments(b);
            revokeFragment.setCallBack((reason) -> {
                revokeIT(reason);
            });
            revokeFragment.show(requireActivity().getSupportFragmentManager(), null);

        }, null);

    }

    /**
     * Posts sub_id and reason to /form/14. On success the form is popped and the callback runs
     * only when one is set; otherwise the form stays.
     */
    private void revokeIT(String reason) {
        JSONObject obj = new JSONObject();
        try {
            String surl = info.wsURL + "/form/14";
            obj.put("sub_id", sub_id);
            obj.put("reason", reason);
            activityIndicator.show();
            APIHelper api = new APIHelper(requireContext(), info);
            api.jsonObjectPostRequest(surl, obj, (resp, status) -> {
                activityIndicator.dismiss();
                if (status) {
                    String r = General.getErrorFromObject(resp);
                    if (!r.isEmpty()) {
                        Utilities.showAlert(requireContext(), getString(R.string.failed), r);
                        return;
                    }
                    if (callBack != null) {
                        getParentFragmentManager().popBackStack();
                        callBack.onSuccess();

                    }

                }
            });


        } catch (Exception e) {
            Log.e("revokeIT", e.toString());
        }
    }

    /**
     * Builds the consent PDF through PdfForm from this form's values, tables and PDF data for the
     * saved record. When its data is loaded the CRF is displayed, and its listener continues in
     * finishWait with the generated file.
     */
    private void handleConsentDocs() {
        try {
            if (!activityIndicator.isShowing()) {
                activityIndicator.show();
            }
            pdfform = new PdfForm();
            pdfform.initForIndependence(requireContext(), info, transID, info.userCurrentStudyID);
            pdfform.setCallBack(() -> {
                continueAfterPDFLoad();
            });
            pdfform.setListener(this::finishWait);
            pdfform.formType = formType;


            pdfform.pkID = transID;
            pdfform.bSingle = false;
            pdfform.mainFormName = formName;
            pdfform.mainFormID = form_id;
            pdfform.field_value_list = field_value_list;
            pdfform.level = level;
            pdfform.pdfFormData = pdfFormData;

            pdfform.form_table_list = form_table_list;
            pdfform.bIC = true;

            pdfform.printMode = 4;
            pdfform.f = f;
            pdfform.loadPDFFormData();
        } catch (Exception e) {
            Log.e("handleConsentDocs", e.toString());
        }
    }

    /**
     * Uploads the generated IC_CRF.pdf as a media file of this record with a fixed negative field
     * id and seq 1, then confirms the consent through processUploadPDF. A missing PDF stops with
     * an alert.
     */
    private void finishWait() {

        try {
            File fpdf = new File(Common.getPath(requireContext(), "IC_CRF.pdf"));
            if (!fpdf.exists()) {
                Utilities.showAlert(requireContext(), "Consenting Failed", "Consenting Failed. Failed to create form PDF.");
                activityIndicator.dismiss();
                return;
            }
            byte[] rawBytes = getBytesFromFile(fpdf);
            // Upload the generated consent PDF
            String url = String.format("%s/image/%s/%s/%s/%s/%s/%s",
                    info.wsURL, level, form_id, -99999, transID, -1, 1);
            APIHelper api = new APIHelper(requireContext(), info);
            api.saveMMField(url, "IC_CRF.pdf", rawBytes, (resp, status) -> {
                activityIndicator.dismiss();
                if (status) {
                    processUploadPDF();

                }
            });
        } catch (Exception e) {
            Log.e("finishWait", e.toString());
        }

    }

    /**
     * Posts trans_id to /form/12; on success it continues with the patient save message.
     */
    private void processUploadPDF() {
        String surl = info.wsURL + "/form/12";
        JSONObject obj = new JSONObject();

        try {
            obj.put("trans_id", transID);
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(surl, obj, (response, status) -> {
                if (status) {
                    String sErr = General.getErrorFromObject(response);
                    if (!sErr.isEmpty()) {
                        Utilities.showAlert(getContext(), "Alert!", General.getErrorFromObject(response));
                        return;
                    }
                    checkPatientSave();
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }


    private void continueAfterPDFLoad() {
        if (pdfform != null) {
            pdfform.displayCRF();
        }


    }

    /**
     * Reads the file at the Uri's path in 1 KB chunks. On an error the bytes read so far are
     * returned.
     */
    private byte[] ReadBytes(Uri path) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            FileInputStream fis = new FileInputStream(path.getPath());
            int readNum;
            byte[] buf = new byte[1024];
            while ((readNum = fis.read(buf)) != -1) {
                bos.write(buf, 0, readNum);
            }
        } catch (Exception e) {
            Log.e("ReadBytes", e.toString());
        }
        return bos.toByteArray();
    }

    /**
     * Loads a whole file into memory and rejects files longer than Integer.MAX_VALUE. read may
     * return fewer bytes than asked, so it loops until the array is full or the stream ends. For a
     * 2500-byte file, reads of 1024 and 1476 bytes leave offset at 2500 and end the loop; a stream
     * that ends early throws.
     */
    public static byte[] getBytesFromFile(File file) throws Exception {
        // Get the size of the file
        long length = file.length();

        if (length > Integer.MAX_VALUE) {
            // File is too large
            throw new IOException("File is too large!");
        }

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int) length];

        // Read in the bytes
        int offset = 0;
        try (InputStream is = new FileInputStream(file)) {
            int numRead;
            while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        return bytes;
    }

    public JSONObject getSubInfo() {
        return subInfo;
    }

    /**
     * Marks the save as a resend and runs the normal save path.
     */
    public void resendCreds() {
        bResend = true;
        saveForm();
    }


    /**
     * Scans the pages for the visit date field and checks its decoded stored value against the
     * withdrawal date; the first such field decides. p and fields are left on the page where the
     * scan stopped. When a withdrawal date exists, a date that cannot be parsed throws and is
     * logged, and the save goes on.
     */
    private boolean isAfterWDDate() {
        for (Page pg : f.pages) {

            p = pg;
            fields = p.pFields;

            try {
                for (Field f : fields) {
                    if (this.f.formVDField != f.fldID) {
                        continue;
                    }
                    String StrVal = getFieldData(f, true /*Force value*/);
                    Date sd = General.dateFromString(StrVal, f.fldTimeType == null ? 0 : f.fldTimeType, info.dateFmtX, info.timeFmtX);

                    if (dateWD != null && Objects.requireNonNull(sd).after(dateWD)) {
                        activityIndicator.dismiss();
                        Utilities.showAlert(requireContext(), getString(R.string.invalid_visit_date), getString(R.string.invalid_visit_date_desc));
                        return true;
                    }
                    return false;

                }

            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                break;
            }
        }
        return false;
    }

    /**
     * Replaces the choices of an inventory field from invItemArray and invColArray for the key
     * fldSpecial minus 1000; fldSpecial 1005 uses entries with id 5. The choice text comes from
     * the column flagged isIDCol, and without such a column the choices stay as they were. A blank
     * choice with value -1 comes first, then one choice per item with its item_id.
     */
    private void getInvItemsAsChoices(Field f) throws Exception {

        int item_id = f.fldSpecial - 1000;
        JSONArray itemlist = new JSONArray();

        for (int i = 0; i < invItemArray.length(); i++) {
            JSONObject item = invItemArray.getJSONObject(i);
            if (General.getIntFromObject(item, "id") != item_id) {
                continue;
            }
            itemlist = General.getJsonArrayFormObject(item, "list");
            break;
        }

        JSONArray columnlist = new JSONArray();

        for (int i = 0; i < invColArray.length(); i++) {
            JSONObject item = invColArray.getJSONObject(i);
            if (General.getIntFromObject(item, "id") != item_id) {
                continue;
            }
            columnlist = General.getJsonArrayFormObject(item, "cols");
            break;
        }
        String colName = "";
        for (int i = 0; i < columnlist.length(); i++) {
            JSONObject c = columnlist.getJSONObject(i);
            if (General.getBooleanFromObject(c, "isIDCol")) {
                colName = General.getStringFromObject(c, "name");
                break;
            }
        }
        if (colName.trim().isEmpty()) {
            return;
        }
        // Clean the fieldchoices
        f.fldChoices = new JSONArray();
        // now load them in...
        f.fldChoices.put(General.makeChoice("", -1, false));
        for (int i = 0; i < itemlist.length(); i++) {
            JSONObject invEntry = itemlist.getJSONObject(i);
            int entryItemId = General.getIntFromObject(invEntry, "item_id");
            String fName = General.getStringFromObject(invEntry, colName);
            f.fldChoices.put(General.makeChoice(fName, entryItemId, false));
        }
    }

    /**
     * Opens the non-cancelable item picker for the field, in multi-select mode for multi-select
     * fields, with this fragment as target.
     */
    public void displayInventoryItems(Field f) {
        SelectItemDialogFragment itemFragment = new SelectItemDialogFragment();
        itemFragment.setCancelable(false);
        itemFragment.setField(f);
        if (f.fType == FType.MULTISELECT) {

            itemFragment.setbMultiSelect(true);
        }
        itemFragment.setTargetFragment(this, 1);
        itemFragment.show(getParentFragmentManager(), "dialog2");
    }
}
