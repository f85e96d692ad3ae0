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

public class FormRenderFragment extends Fragment implements OnSuccess, IOnBackPressed  {

    public interface CallBack {
        void onSuccess();
    }

    private final String TAG = "FormRenderFrag";
    public static final int LOCATION_REQUEST = 1000;
    public Info info;
    public Page p;
    public Form f;
    public ArrayList<Field> fields;
    public ArrayList<Field> masterFields;
    public Field selMMField;
    public int stID;
    public int site_id, form_id, transID, form_ver_id;
    public int hostID, userID, formType = 0, level, createQuery;
    public String keyID, seq;
    private String spi;
    private int study_id, form_int_id, veeID;
    private int fkID = -1;

    int adj_id, adj_value;
    private int adj_form_id, adj_trans_id, inv_fld_id, fixed_date_field_id, study_status, maxScreenHeight, mm_save_counter, mm_table_save_counter, mm_load_counter, mm_table_load_counter, edID, dt;
    public int fieldUnlockRight, dategran, maxScreenWidth, sub_id;
    private int deviceType = 3;
    public int formStatus, screenHeight, screenWidth;
    public String intName;
    private String formName, inv_value;
    String adj_user_id;
    private int groupID = -1;
    public ArrayList<Integer> disabledFields, hiddenFields, hideTriggers, pvTriggers;
    public ArrayList<Object> hiddenTabs;
    private JSONObject subInfo, constants, form_rights, pdfFormData;
    public JSONArray complete_interval_list;
    private JSONArray externals, flsv, rbmFLSV, changedTableRowsList, reviewLevels, interval_list, diary_list, read_only_reason, rand_id_list, form_table_list, blinded_field_list, field_value_list, change_fields, rec_change_list, allQueryList, event_list, dest_value_list;
    public int intID, freezeRight, unlockRight, in_flsv_review;
    public boolean bFormDraftEligible, bFormChanged, bSaveAsDraft, bDefineRBMMode, bConfigureRBM;
    private boolean bInitial, bSoft, bTablet;
    public boolean bReviewLock, bReviewSoft, bNewHiddenTab, bHandoffMode, isReviewer;
    private boolean bUseAdj, bModerator, bReconsentRight, bRevokeRight;
    private boolean bSaveOccurred;
    private PdfForm pdfform;
    private String fixed_date;
    public boolean bFLSV;
    private Date dateWD;
    JSONArray form_errors;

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
    @BindView(R.id.rl_save_next) SaveAndNext rl_save_next;
    @BindView(R.id.ll_adjudication) LinearLayout ll_adjudication;
    @BindView(R.id.adjudicationLayout) AdjudicationLayout adjudicationLayout;
    @BindView (R.id.navTitle) TextView lblFormName;

    public Dialog activityIndicator;

    boolean bLeaveAfterSave, bReasonReq;
    private boolean isLoaded = false;
    ReasonsFragment reasonsFragment;
    private FormRenderFragment adjFragment;
    private boolean bResend, use_fixed_date;
    private JSONObject currReviewLevel;
    public boolean bReadOnly;
    private String siteName;
    private int siteType;
    public boolean bAdjudicateWindow = false;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private boolean is_changed = false;
    private LocationCallback locationCallback;
    public JSONArray invItemArray;
    public JSONArray invColArray;
    public JSONArray invNameArray;
    private CallBack callBack;

    public JSONArray getRec_change_list() {
        return rec_change_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists. It reads the arguments, creates activityIndicator and
        // starts the first network request, so the fields used by setColors and the request
        // callbacks are set from here.
        processValues();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_form_render, container, false);
        ButterKnife.bind(this, rootView);

        // Reads info.bgColor and info.segColor, so info must already have been set from the
        // arguments in onCreate.
        setColors();

        if (!bAdjudicateWindow) {
            lblFormName.setText(getString(R.string.form));
        }
        displaySystem();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On phones rotation is unlocked only while this fragment is started. onPause locks it
        // back to portrait. Tablets are never touched.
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

        // Recompute the size first so the redraw below uses the new orientation's dimensions.
        getScreenDimensions();
        displayPage(true, false);
    }

    private void getScreenDimensions() {
        screenWidth = Utilities.getScreenWidth(requireActivity());
        screenHeight = Utilities.getScreenHeight(requireActivity());
    }

    private void setColors() {
        bTablet = Utilities.isTablet(requireContext());
        ll_adjudication.setVisibility(View.GONE);
        // Deleting and recreating "TK-AV" leaves the folder empty each time the view is created.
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

        btnConfigureRBM.setLayoutParams(new LinearLayout.LayoutParams(Utilities.dpToPx(28), Utilities.dpToPx(28)));
    }

    @OnClick ({R.id.rl_container, R.id.lyContent}) void parentTappedHideKeyboard() {
        Common.hideKeyboard(requireActivity());
    }

    private void processValues() {
        deviceType = Utilities.deviceType(requireActivity());

        Bundle args = getArguments();
        if (args != null) {
            // Arguments come in one of two shapes: a single FRModel parcel, or flat keys plus an
            // "Info" parcel. A null FRModel returns early, so neither the dialog nor the load is
            // started.
            if (args.containsKey("FRModel")) {
                FRModel frModel = args.getParcelable("FRModel");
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
                    // Only the flat shape reads edID, and it falls back to -1 when absent. Other
                    // missing int keys read as 0 (the Bundle.getInt default), so fkID becomes 0
                    // here rather than its initial -1.
                    edID = args.containsKey("edID") ? args.getInt("edID") : -1;
                    seq = args.getString("seq");
                    fkID = args.getInt("fkID");
                    spi = args.getString("spi");
                    adj_user_id = args.getString("adj_user_id");
                }
            }
        }

        if(info != null) {
            info.setDevice(requireActivity());
        }

        // Must come before loadSystem, which shows this dialog straight away. Both request
        // callbacks dismiss it.
        activityIndicator = Utilities.progressDialog(requireContext());
        loadSystem();
    }

    public void loadSystem() {

        try {

            hiddenFields = new ArrayList<>();
            disabledFields = new ArrayList<>();
            hideTriggers = new ArrayList<>();
            pvTriggers = new ArrayList<>();

            // 2 for tablets and 3 otherwise. It is kept in dt and sent as device_type here. The
            // form request sends deviceType instead.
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

            // The owner key depends on formType: 1 sends user_id, 2 site_id, 4 host_id and 5
            // study_id. Type 3 and any other value add nothing.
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
            // On success the chain continues in processLoad, which issues the form request. The
            // progress dialog stays up across both requests and is dismissed here only when this
            // one fails.
            apiHelper.jsonObjectPostRequest(sURL, jsonPayload, (response, success) -> {
                // Check for a response
                if (success) {
                    try {
                        processLoad(response);
                    } catch (Exception e) {
                        Log.e("FormRenderFrag", e.toString());
                    }
                    // No good response
                } else {
                    activityIndicator.dismiss();
                }
            });
        } catch (Exception e) {
            Log.e("FormRenderFrag", e.toString());
        }
    }


    private void processLoad(JSONObject response) throws JSONException {

        String error = General.getErrorFromObject(response);

        // Check for errors
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getResources().getString(R.string.error_loading_study_config), error);
            // No errors
        } else {
            // Only formType 3 reads rights, status, sites, intervals, the fixed date and the
            // review configuration. The remaining keys are read for every type.
            if (formType == 3) {
                JSONArray rightList = General.getJsonArrayFormObject(response, "study_rights_list");
                bRevokeRight = info.rightGranted(105, 20, rightList);
                bReconsentRight = !info.rightGranted(105, 50, rightList);

                // A record with transID > 0 requires right (7, 22), otherwise loading stops before
                // the form request. New records (transID 0) skip this check.
                if (!info.rightGranted(7, 22, rightList) && transID > 0) {
                    Utilities.showAlert(requireContext(), "No View Record Right", "You do not have the view record right, please contact your study administrator if you feel as though this is an error.");
                    return;
                }

                JSONArray status_history = info.status_history;
                // The last entry of status_history is taken as the current one. With a null or
                // empty history, ss_status is read from an empty object.
                JSONObject obj = status_history != null && status_history.length() > 0 ? status_history.getJSONObject(status_history.length() - 1) : new JSONObject();

                info.bConsentForm = General.getBooleanFromObject(response, "consent_form");

                rec_change_list = General.getJsonArrayFormObject(response, "record_change_list");

                study_status = General.getIntFromObject(obj, "ss_status");
                allQueryList = General.getJsonArrayFormObject(response, "field_list");

                createQuery = General.getIntFromObject(response, "create_query");

                JSONArray sites = General.getJsonArrayFormObject(response, "site_list");

                // The first site whose site_id matches wins. With no match, siteType and siteName
                // keep whatever they held before.
                for (int i = 0; i < sites.length(); i++) {
                    JSONObject site = sites.getJSONObject(i);
                    if (General.getIntFromObject(site, "site_id") == site_id) {
                        siteType = General.getIntFromObject(site, "site_type");
                        siteName = General.getStringFromObject(site, "site_name");
                        break;
                    }
                }

                subInfo = General.getJsonObjectFormObject(response, "subInfo_dict");

                if (General.getBooleanFromObject(subInfo, "sub_wd")) {
                    // dateWD is assigned only when sub_wd is true, so otherwise it keeps its
                    // earlier value.
                    dateWD = General.dateFromString(General.getStringFromObject(subInfo, "wd_date"), 0, info.dateFmtX, info.timeFmtX);
                }

                interval_list = General.getJsonArrayFormObject(response, "int_list");
                complete_interval_list = General.getJsonArrayFormObject(response, "comp_int_list");

                // Matched against intID, the same field sent as int_id in the form request, not
                // form_int_id.
                for (int i = 0; i < complete_interval_list.length(); i++) {
                    JSONObject jo = complete_interval_list.getJSONObject(i);

                    if (General.getIntFromObject(jo, "int_id") == intID) {
                        intName = General.getStringFromObject(jo, "int_name");
                        break;
                    }
                }

                int int_id = -1;

                // form_int_id takes precedence and veeID is the fallback. For example, form_int_id
                // 0 and veeID 7 give 7. The fixed-date keys are read only for a positive result.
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
            // The list is created on the first load only. Later loads append to it rather than
            // replacing it.
            hiddenTabs = hiddenTabs == null ? new ArrayList<>() : hiddenTabs;

            for (int i = 0; i < hidden.length(); i++) {
                hiddenTabs.add(hidden.get(i));
            }

            diary_list = General.getJsonArrayFormObject(response, "diary_list");

            int tranID = transID;
            int verID = form_ver_id;

            // seq defaults to "1". For formType 5 it becomes the version, e.g. "3" gives verID 3.
            seq = seq == null ? "1" : seq;
            // pk_id and ver_id depend on formType. Types 1, 2 and 4 use the user, site or host id
            // with version 1. Type 5 uses stID with the version from seq. Type 3 keeps transID and
            // form_ver_id but forces level 3.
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
            int scr_width = Math.max(Utilities.getScreenWidthInPx(requireActivity()), 400);

            // Falls back to language id 1 when no langDict is set.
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
            jsonPayload.put("int_id", intID);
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
            // Stays -1 unless assigned elsewhere.
            jsonPayload.put("group_id", groupID);
            jsonPayload.put("handoff_mode", info.bHandoff);
            // Server URL
            String formURL = info.wsURL.concat("/form/18");

            // Create a new API helper
            APIHelper apiHelper = new APIHelper(requireContext(), this.info);
            // Second request in the chain. On failure only the dialog is dismissed. On success
            // processForm takes over.
            apiHelper.jsonObjectPostRequest(formURL, jsonPayload, (response1, success) -> {
                // Check for a response
                if (success) {
                    try {
                        processForm(response1);
                    } catch (Exception e) {
                        Log.e("FormRenderFrag", e.toString());
                    }
                } else {
                    activityIndicator.dismiss();
                }
            });
        }
    }

}
