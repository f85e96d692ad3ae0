/*
 * Shows a participant the ePRO forms and activities still due across their ePRO studies, and
 * routes taps to form rendering, consent signing or the completed-forms view. loadSystem resets
 * the views and sends one form-list request per study, or only for the current study during
 * handoff, counting the outstanding requests in loadCount; processForm merges each response into
 * allForms and takes one off the count. checkStudyLoadProgress polls every 500 ms until loadCount
 * is no longer positive, then continueAfterLoad filters the rows into allFormsNew and installs
 * FormsAdapter. A tapped form row switches the user's study through /user/16 before the form
 * opens, while the consent and completed-forms cards first switch host and, if needed, study, with
 * currDict and bInCompleted deciding where they end up. During handoff the screen can only be left
 * after a successful sign-in, which clears the handoff flag.
 */
package com.quadetec.datatrakdirect.fragments.menu.ePRO;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.fragments.AgreeTimeZoneFragment;
import com.quadetec.datatrakdirect.fragments.reports.PartProgFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.OnSuccess;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.SignInDialogFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.listeners.OnHelpPressed;
import com.quadetec.datatrakdirect.models.FRModel;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements back-press handling, the sign-in dialog's success callback and the help-mode toggle,
 * so the hosting activity and dialogs can call back into it.
 */
public class ePROFormsFragment extends Fragment implements IOnBackPressed, OnSuccess, OnHelpPressed {

    final static private String TAG = "ePROFormsFrag";

    /**
     * Session data read from the arguments; several flows change it in place (userAgree, bGetTZ,
     * bHandoff, userCurrentStudyID, userCurrentStudyStatus).
     */
    private Info info;
    /**
     * Progress dialog shown while the form lists load and during each host, study or lock request;
     * it is created in onCreateView before the first loadSystem call.
     */
    private AlertDialog activityIndicator;
    /**
     * sub_id of -1 means the screen was opened without a subject header. row_index is the
     * highlighted row, -1 for none. st_id is overwritten by every loadStudy call, so it only holds
     * the study requested last.
     */
    private int sub_id, row_index = -1, st_id;
    /**
     * Like st_id, it holds the name of the study requested last, not of the study a later response
     * belongs to.
     */
    private String st_name;
    /**
     * act holds the activity list of the response processed last. allForms collects the tagged
     * rows of every study, and allFormsNew is the filtered subset the adapter shows.
     */
    private JSONArray act, allForms, allFormsNew, arrFilteredForms;
    /**
     * sub_consent comes from the latest response. bNoRecs switches the table to a single
     * placeholder row. bInCompleted picks the screen that follows the host and study switch: the
     * completed-forms view when true, the consent form when false.
     */
    private boolean sub_consent, bNoRecs, bInCompleted;
    /**
     * currDict is the tapped row or the first study, and later requests and form arguments read
     * their ids from it. consentObj supplies the consent card's title and detail, and null keeps
     * the card hidden.
     */
    private JSONObject currDict, consentObj;
    /**
     * loadCount is raised once per form-list request sent and lowered once per response processed;
     * the polling loop waits for it to fall to zero. incompleteCount is reset on each load and
     * counts unfinished forms and activities.
     */
    private int incompleteCount, loadCount;

    @BindView(R.id.lyContent)
    public LinearLayout lyContent;
    @BindView(R.id.cardCompForms)
    public CardView cardCompForms;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblBody)
    TextView lblBody;
    @BindView(R.id.lblNote)
    TextView lblNote;
    @BindView(R.id.lblNoteDesc)
    TextView lblNoteDesc;
    @BindView(R.id.lblConsent)
    TextView lblConsent;
    @BindView(R.id.lblEditConsent)
    TextView lblEditConsent;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.lblDone)
    TextView lblDone;
    @BindView(R.id.tableForms)
    RecyclerView tableForms;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.llHeader)
    LinearLayout llHeader;
    @BindView(R.id.btnInfo)
    ImageButton btnInfo;
    @BindView(R.id.cardConsent)
    CardView cardConsent;
    @BindView(R.id.rlContainer)
    CRelativeLayout rlContainer;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eproforms, container, false);
        // Binding must happen before any @BindView field is touched below.
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            // Without arguments, info stays null and the info.bHandoff check further down would
            // fail.
            info = getArguments().getParcelable("Info");
            sub_id = getArguments().getInt("sub_id");
            ((HomeActivity) requireActivity()).toolbar.setVisibility(sub_id == -1 ? View.VISIBLE : View.GONE);
            // The activity toolbar and the local header row swap: sub_id -1 shows the toolbar and
            // hides llHeader, and any other value does the reverse. Bundle.getInt yields 0 when
            // the key is absent, which counts as "not -1".
            llHeader.setVisibility(sub_id == -1 ? View.GONE : View.VISIBLE);
        }

        // Unless the opener handed one on, the consent card asks for the first consent still to
        // be signed.
        if (consentObj == null) {
            setConsentObject(pendingConsent());
        }

        // Created before loadSystem runs, because loadSystem shows it straight away.
        activityIndicator = Utilities.progressDialog(getContext());
        loadSystem();

        // In handoff mode the bottom bar is disabled and the back arrow gives way to a Done label,
        // so the user cannot navigate away from the forms freely.
        if (info.bHandoff) {
            ((HomeActivity) requireActivity()).disableBottomBar(true);
            btnBack.setVisibility(View.GONE);
            lblDone.setVisibility(View.VISIBLE);
            lblDone.setText(getString(R.string.done));
        }

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setColors hides tableForms as part of its reset, so the list's visibility is saved first
        // and put back after, keeping a loaded list on screen across a configuration change.
        int formsVisibility = tableForms.getVisibility();
        setColors();
        tableForms.setVisibility(formsVisibility);
    }

    /**
     * Lets the opener supply the consent card text before the view is created; onCreateView only
     * computes a default when this was left null.
     */
    public void setConsentObject(JSONObject obj) {
        consentObj = obj;
    }

    /**
     * The consent card's text for the first ePRO study that asks for consent the participant has
     * not given yet, or null when none does.
     */
    private JSONObject pendingConsent() {
        try {
            // Stops at the first study that needs consent. A null study list ends the loop at once
            // and the method returns null, leaving the consent card hidden.
            for (int i = 0; info.epro_studies != null && i < info.epro_studies.length(); i++) {
                JSONObject obj = info.epro_studies.getJSONObject(i);
                if (General.getBooleanFromObject(obj, "study_consent") && !General.getBooleanFromObject(obj, "sub_consent")) {
                    JSONObject consent = new JSONObject();
                    consent.put("text", "Informed Consent");
                    consent.put("detail", String.format("Please review and sign the informed consent for %s.",
                            General.getStringFromObject(obj, "level_name")));
                    return consent;
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setColors() {

        try {
            navTitle.setText(getString(R.string.form_manager));
            btnBack.setVisibility(View.VISIBLE);
            lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            lblBody.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            General.makeWhiteButton(lblConsent);
            cardConsent.setVisibility(View.GONE);
            tableForms.setVisibility(View.GONE);
            lblEditConsent.setVisibility(View.GONE);
            // The user has to pull 100 dp before a refresh starts.
            refreshLayout.setDistanceToTriggerSync(Utilities.dpToPx(100));
            refreshLayout.setOnRefreshListener(() -> {
                refreshView();
                // The spinner is stopped at once because loadSystem shows its own progress dialog
                // for the reload.
                refreshLayout.setRefreshing(false);
            });

            // With bDispTL set, the content area is cleared and refilled with a header and a frame
            // that hosts the participant progress view.
            if (info.bDispTL) {
                lyContent.removeAllViews();

                TextView tvHeader = new TextView(requireContext());
                tvHeader.setText(getString(R.string.part_prog));
                tvHeader.setGravity(Gravity.CENTER);
                tvHeader.setMinHeight(Utilities.dpToPx(30));
                tvHeader.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.seg_color));
                tvHeader.setTextColor(Color.WHITE);
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                headerParams.setMargins(0, 0, 0, Utilities.dpToPx(5));
                lyContent.addView(tvHeader, headerParams);

                FrameLayout flLayout = new FrameLayout(requireContext());
                flLayout.setFitsSystemWindows(false);
                // The frame height is half the screen width plus 50 dp; on a screen 1080 pixels
                // wide that is 540 pixels plus 50 dp.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Utilities.getScreenWidth(requireActivity()) / 2 + Utilities.dpToPx(50));
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lyContent.addView(flLayout, params);

                // The transaction finds its container by view id, so the new frame is given id 1
                // before the commit below targets it.
                int containerID = 1;
                flLayout.setId(containerID);
                // The progress view always shows the first study's subject. An empty study list
                // throws here, which sends control to the outer catch.
                JSONObject obj = info.epro_studies.getJSONObject(0);
                int subID = General.getIntFromObject(obj, "sub_id");
                PartProgFragment adjFragment = new PartProgFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("Info", info);
                adjFragment.setArguments(bundle);
                adjFragment.bPartView = true;
                adjFragment.currSub = subID;
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(containerID, adjFragment, "adjFragment");
                transaction.commit();
            }

            // The completed-forms card only appears for users with ePRO access.
            cardCompForms.setVisibility(info.bEPROAccess ? View.VISIBLE : View.GONE);
            // consentObj comes from the opener or from pendingConsent in onCreateView; while it is
            // null the card stays hidden.
            if (consentObj != null) {
                cardConsent.setVisibility(View.VISIBLE);
                lblNote.setText(General.getStringFromObject(consentObj, "text"));
                lblNoteDesc.setText(General.getStringFromObject(consentObj, "detail"));
            }

            captureRequiredPermissions();

        } catch (Exception ex) {
            Log.e("epro", ex.toString());
        }
    }

    /**
     * Chains two bottom-sheet prompts. The user agreement comes first; its callback records the
     * agreement and calls this method again, so the time-zone prompt follows in the same pass. The
     * time-zone prompt only appears once the user has agreed and info.bGetTZ is set. Declining
     * either prompt leaves the flags unchanged, so the prompt returns on the next setColors.
     */
    private void captureRequiredPermissions() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);

        if (!info.userAgree) {
            bundle.putBoolean("bAgree", true);
            AgreeTimeZoneFragment adjAgreeFragment = new AgreeTimeZoneFragment();
            adjAgreeFragment.setArguments(bundle);
            adjAgreeFragment.setCallback((bAgree, obj) -> {
                if (bAgree) {
                    // The agreement is recorded both in this fragment's info and in HomeActivity's
                    // Info so the two stay in step; the recursive call then moves on to the
                    // time-zone check.
                    info.userAgree = true;
                    ((HomeActivity) requireActivity()).getInfo().userAgree = true;
                    captureRequiredPermissions();
                }
            });
            adjAgreeFragment.show(requireActivity().getSupportFragmentManager(), "Bottom");
        } else if (info.bGetTZ) {
            bundle.putBoolean("bTimeZone", true);
            AgreeTimeZoneFragment adjTimeFragment = new AgreeTimeZoneFragment();
            adjTimeFragment.setArguments(bundle);
            adjTimeFragment.setCallback((bTime, obj) -> {
                if (bTime) {
                    // Clearing bGetTZ in both Info objects stops the time-zone prompt from
                    // appearing on later reloads.
                    info.bGetTZ = false;
                    info.userTZ = obj;
                    ((HomeActivity) requireActivity()).getInfo().bGetTZ = false;
                    ((HomeActivity) requireActivity()).getInfo().userTZ = obj;
                }
            });
            adjTimeFragment.show(requireActivity().getSupportFragmentManager(), "Bottom");
        }
    }


    private void refreshView() {
        // A swipe refresh goes through the same full reload as the first load.
        loadSystem();
    }

    /**
     * Rebuilds the list from scratch: allForms and incompleteCount are reset, then one request
     * goes out per included study. For example, with three studies in handoff mode and
     * userCurrentStudyID matching one of them, only that study is requested and loadCount rises by
     * one.
     */
    private void loadSystem() {
        setColors();
        allForms = new JSONArray();

        try {
            activityIndicator.show();
            incompleteCount = 0;

            for (int i = 0; i < info.epro_studies.length(); i++) {
                JSONObject obj = info.epro_studies.getJSONObject(i);
                int stID = General.getIntFromObject(obj, "st_id");
                // During handoff only the study currently selected for the user is loaded;
                // otherwise every ePRO study is.
                boolean bStudyNotSelected = info.bHandoff && stID != info.userCurrentStudyID;

                if (!bStudyNotSelected) {
                    loadCount++;
                    loadStudy(obj);
                }
            }

            // Starts the wait for every response; the requests answer asynchronously, so the table
            // cannot be built here.
            checkStudyLoadProgress();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Re-checks every 500 ms on the main looper until loadCount is no longer positive, then builds
     * the table. For example, with two requests answered at 300 ms and 1200 ms, the checks at 0,
     * 500 and 1000 ms keep waiting and the one at 1500 ms continues. If no request went out and
     * loadCount is zero, it continues at once.
     */
    private void checkStudyLoadProgress() {
        try {
            if (loadCount > 0) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    checkStudyLoadProgress();
                }, 500);
            } else {
                continueAfterLoad();
            }
        } catch (Exception ex) {
            Log.e("checkStudyLoadProgress", ex.toString());
        }
    }

    /**
     * Sends the form-list request for one study. The study's id, name and status travel with the
     * request, and processForm reads them from the variables returned with the response rather
     * than from the st_id and st_name fields, which the next loop pass overwrites.
     */
    private void loadStudy(JSONObject obj) throws Exception {
        st_id = General.getIntFromObject(obj, "st_id");
        st_name = General.getStringFromObject(obj, "level_name");
        // The status pair is read from different keys depending on the object: when st_status is
        // present, the number comes from st_status and the text from study_status_txt; otherwise
        // the number comes from study_status and the text from st_status_txt.
        String studyStatusTxt = obj.has("st_status") ? General.getStringFromObject(obj, "study_status_txt") : General.getStringFromObject(obj, "st_status_txt");
        int studyStatus = obj.has("st_status") ? General.getIntFromObject(obj, "st_status") : General.getIntFromObject(obj, "study_status");

        // Study objects in handoff mode carry their display name under st_name instead of
        // level_name.
        if (info.bHandoff) {
            st_name = General.getStringFromObject(obj, "st_name");
        }

        // Targets the study and subject given in the path; for study 12 and subject 340 the URL
        // ends in /form/2/12/340.
        String urlString = String.format("%s/form/2/%s/%s", info.wsURL, st_id, sub_id);
        JSONObject vars = new JSONObject();
        vars.put("st_id", General.getIntFromObject(obj, "st_id"));
        vars.put("st_name", st_name);
        vars.put("st_status", studyStatus);
        vars.put("st_status_txt", studyStatusTxt);

        APIHelper helper = new APIHelper(requireContext(), info);
        helper.jsonObjectGetRequestWithDict(urlString, vars, (response, requestVars, error) -> {
            try {
                processForm(response, requestVars);
            } catch (JSONException ex) {
                Log.e(TAG, ex.toString());
            }
        });
    }

    /**
     * Merges one study's response into allForms. Rows are only added when the response reports the
     * subject's consent, but loadCount is lowered either way so the polling loop can finish.
     * Missing form_list or act_list keys count as empty lists.
     */
    private void processForm(JSONObject dict, JSONObject vars) throws JSONException {
        JSONObject obj = info.epro_studies != null && info.epro_studies.length() > 0 ? info.epro_studies.getJSONObject(0) : new JSONObject();
        JSONArray forms;

        tableForms.setVisibility(View.VISIBLE);
        forms = dict.has("form_list") ? dict.getJSONArray("form_list") : new JSONArray();
        act = dict.has("act_list") ? dict.getJSONArray("act_list") : new JSONArray();

        int stId = General.getIntFromObject(vars, "st_id");
        String stName = General.getStringFromObject(vars, "st_name");
        int stStatus = General.getIntFromObject(vars, "st_status");
        String stStatusTxt = General.getStringFromObject(vars, "st_status_txt");

        // A study whose subject has not consented adds no rows, so its forms stay hidden until
        // consent is given.
        sub_consent = General.getBooleanFromObject(dict, "sub_consent");
        if (sub_consent) {
            for (int i = 0; i < forms.length(); i++) {
                JSONObject form = forms.getJSONObject(i);
                // Type 1 marks a form row and type 2 an activity row; the adapter draws the two
                // differently.
                form.put("type", 1);
                form.put("st_id", stId);
                form.put("st_name", stName);
                form.put("st_status", stStatus);
                form.put("st_status_txt", stStatusTxt);
                allForms.put(form);

                int status = General.getIntFromObject(form, "form_status");
                // Forms with status 0 or below, or with status 2, count as incomplete.
                if (status <= 0 || status == 2) {
                    incompleteCount += 1;
                }
            }

            // Activities are tagged with their study's id and name but not its status.
            for (int i = 0; i < act.length(); i++) {
                JSONObject form = act.getJSONObject(i);
                form.put("type", 2);
                form.put("st_id", stId);
                form.put("st_name", stName);
                allForms.put(form);
                JSONObject actResults = form.has("act_results") ? form.getJSONObject("act_results") : null;
                int actID = General.getIntFromObject(actResults, "act_id");

                // Activities without act_results are never counted. Of those with results, act_id
                // 3 needs fe_max_flex, act_id 4 needs st_steps, and act_id 6 needs an avg_hr that
                // is neither "-1" nor blank; any other act_id is never counted.
                if (actResults != null) {
                    if (actID == 3) {
                        Object obres = null;
                        if (actResults.has("fe_max_flex")) {
                            obres = actResults.get("fe_max_flex");
                        }
                        if (obres == null) {
                            incompleteCount += 1;
                        }
                    } else if (actID == 4) {
                        Object obres = null;
                        if (actResults.has("st_steps")) {
                            obres = actResults.get("st_steps");
                        }
                        if (obres == null) {
                            incompleteCount += 1;
                        }
                    } else if (actID == 6) {
                        Object obres = null;
                        if (actResults.has("avg_hr")) {
                            obres = actResults.get("avg_hr");
                        }
                        if (obres == null) {
                            incompleteCount += 1;
                        } else {
                            String res = General.getStringFromObject(actResults, "avg_hr");
                            if (res.equals("-1") || res.trim().isEmpty()) {
                                incompleteCount += 1;
                            }
                        }
                    }
                }
            }
        }
        // This decrement is what lets checkStudyLoadProgress move on to building the table.
        loadCount--;
    }

    private void continueAfterLoad() throws Exception {
        activityIndicator.dismiss();

        // The placeholder row is used when no rows were merged and the last activity list was
        // empty or never loaded.
        bNoRecs = allForms.length() == 0 && (act == null || act.length() == 0);
        lblBody.setText(bNoRecs ? R.string.ePRO_form_manager : R.string.forms_and_activities_due_completion);
        allFormsNew = new JSONArray();

        // Only rows whose form_status is neither 1 nor 10 or above are shown; statuses -1, 1, 2
        // and 10 would keep -1 and 2.
        for (int i = 0; i < allForms.length(); i++) {
            JSONObject obj = allForms.getJSONObject(i);
            int formStatus = General.getIntFromObject(obj, "form_status");
            if (formStatus != 1 && formStatus < 10) {
                allFormsNew.put(obj);
            }
        }

        // A new adapter is made on every load and handed to CommonFunctions.decorateTable together
        // with the table.
        FormsAdapter adapter = new FormsAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableForms, adapter);
    }


    //region back button tapped
    @OnClick(R.id.btnBack)
    void backToMenu() {
        // During handoff the back arrow asks for a sign-in instead of leaving; onSuccess completes
        // the exit.
        if (info.bHandoff) {
            displaySignInDialog();
        } else {
            getParentFragmentManager().popBackStack();
        }
    }
    //endregion


    // IOnBackPressed override methods
    //region backPressed
    @Override
    public boolean onBackPressed() {
        // Patient users and handoff sessions both get true here; everyone else gets false.
        if (info.bPatient) {  //if patient user disable back button on this screen
            return true;
        }
        return info.bHandoff ? true : false;
    }
    //endregion


    //region handoff sign in option tapped
    @OnClick(R.id.btnReload)
    void refresh() {
        // The reload button reruns the full load, including the view reset and the agreement and
        // time-zone prompts.
        loadSystem();
    }

    @Override
    public void onSuccess(boolean bSuccess, String msg) {
        // Called by the sign-in dialog through its target fragment; a failed sign-in leaves
        // handoff mode in place.
        if (bSuccess) {
            handBack();
        }
    }

    /**
     * Ends handoff: the bottom bar comes back, the in-memory flag is cleared and the TK_Handoff
     * preference is set to false, so later reads of that preference also see handoff as over, then
     * the previous screen is shown.
     */
    private void handBack() {
        ((HomeActivity) requireActivity()).disableBottomBar(false);
        info.bHandoff = false;

        SharedPreferences prefs = getContext().getSharedPreferences("TK_Handoff", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("bHandoff", false);
        editor.apply();

        getParentFragmentManager().popBackStack();    //return to previous fragment
    }

    //region helper methods
    private void displaySignInDialog() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        SignInDialogFragment signInDialogFragment = new SignInDialogFragment();
        // Setting this fragment as the target, with request code 1, is how the dialog reaches
        // onSuccess.
        signInDialogFragment.setTargetFragment(this, 1);  //callback
        signInDialogFragment.setArguments(bundle);
        signInDialogFragment.show(getParentFragmentManager(), null);
    }
    //endregion helper methods
    //endregion handoff sign in option tapped


    //region postLock


    private void postLock(JSONObject obj) {
        String errorMsg = General.getErrorFromObject(obj);

        if (!errorMsg.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.set_user_default_study_failed), errorMsg);
        } else {
            Bundle bundle = new Bundle();
            int verID = General.getIntFromObject(currDict, "form_ver_id");
            int siteID = General.getIntFromObject(currDict, "form_site_id");
            int subID = General.getIntFromObject(currDict, "form_sub_id");
            int transID = General.getIntFromObject(currDict, "form_trans_id");
            int formID = General.getIntFromObject(currDict, "form_id");
            int intID = General.getIntFromObject(currDict, "form_int_id");
            int edID = General.getIntFromObject(currDict, "ed_id");
            bundle.putInt("intID", intID);
            bundle.putInt("siteID", siteID);
            bundle.putInt("formID", formID);
            bundle.putInt("transID", transID);
            bundle.putInt("verID", verID);
            bundle.putInt("subID", subID);
            bundle.putInt("edID", edID);
            // No visit, foreign-key or cycle context applies here, so those ids are -1, with form
            // type 3 and level 3 as in continueIC.
            bundle.putInt("veeID", -1);
            bundle.putInt("fkID", -1);
            bundle.putInt("formType", 3);
            bundle.putInt("level", 3);
            bundle.putParcelable("Info", info);

            FormRenderFragment adjFragment = new FormRenderFragment();
            adjFragment.setArguments(bundle);
            ((HomeActivity) requireActivity()).goToFragment(adjFragment);
        }
    }
    //endregion


    //region get activity forms
    private void getActivityForms(JSONObject obj, SubjectsViewHolder holder) throws Exception {
        String stName = General.getStringFromObject(obj, "st_name");
        int actID = General.getIntFromObject(obj, "act_id");
        String actDesc = General.getStringFromObject(obj, "act_desc");
        holder.lblTitle.setText(String.format("%s - %s", actDesc, stName));
        holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        String windowStart = General.getStringFromObject(obj, "form_window_start");
        String windowEnd = General.getStringFromObject(obj, "form_window_end");
        String intName = General.getStringFromObject((obj), "form_int_name");

        Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.activity);

        String status = "";
        JSONObject actResults = obj.has("act_results") ? obj.getJSONObject("act_results") : null;

        status = String.format("%s: %s", getString(R.string.status), getString(R.string.incomplete));
        holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        holder.lblDetail.setVisibility(View.VISIBLE);

        if (actResults != null) {
            // bFail starts true, so act_id 6 without an avg_hr key counts as not done; for example
            // avg_hr "72" gives complete and "-1.0" gives incomplete.
            boolean bFail = true;
            if (actID == 6) {
                if (actResults.has("avg_hr")) {
                    String hr = General.getStringFromObject(actResults, "avg_hr");
                    bFail = hr.equals("-1") || hr.equals("-1.0") || hr.trim().isEmpty();
                }
            }

            boolean bHasRes = actID == 3 && actResults.has("fe_max_flex");
            bHasRes = bHasRes || (actID == 4 && actResults.has("st_steps"));
            bHasRes = bHasRes || (actID == 6 && !bFail);

            drawable = ContextCompat.getDrawable(requireContext(), bHasRes ? R.drawable.activitycomplete : R.drawable.activity);
            status = bHasRes ? String.format("%s: %s", getString(R.string.status), getString(R.string.complete)) :
                    String.format("%s: %s", getString(R.string.status), getString(R.string.incomplete));
        }

        // The detail reads as the status text, then the interval name, then the window in
        // brackets: "<status>: <interval> - (<start> - <end>)".
        holder.lblDetail.setText(String.format("%s: %s - (%s - %s)", status, intName, windowStart, windowEnd));

        holder.btnStatus.setBackground(drawable);
    }

    //endregion

    //region help mode
    @Override
    public void helpPressed(boolean isChecked) {
        // Passes the shared info and the toggle state to the container, which switches its help
        // overlay on or off.
        rlContainer.enableHelpMode(info, isChecked, 7);
    }
    //endregion

    //region onBtnConsent Clicked
    @OnClick(R.id.cardConsent)
    void consentTapped() {
        bInCompleted = false;
        if (info.epro_studies.length() > 1) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("Info", info);
            SelectICFragment adjSelectICFragment = new SelectICFragment();
            adjSelectICFragment.setArguments(bundle);
            ((HomeActivity) requireActivity()).goToFragment(adjSelectICFragment);
        } else {
            setStudyAndHost();
        }
    }

    @OnClick(R.id.cardCompForms)
    void completedFormsTapped() {
        // Setting bInCompleted makes the flow end on the completed-forms view instead of the
        // consent form.
        bInCompleted = true;
        setStudyAndHost();
    }

    /**
     * Always works on the first ePRO study: it becomes currDict, replacing any row a tap stored
     * there, and its sp_id is posted as host_id to /toc/1. A failed request only hides the
     * progress dialog.
     */
    private void setStudyAndHost() {
        try {
            activityIndicator.show();
            currDict = info.epro_studies.getJSONObject(0);
            int hostID = General.getIntFromObject(currDict, "sp_id");
            String urlString = info.tocWSURL.concat("/toc/1");
            JSONObject vars = new JSONObject();
            vars.put("host_id", hostID);
            APIHelper helper = new APIHelper(getContext(), info);
            helper.jsonObjectPostRequest(urlString, vars, (dict, success) -> {
                if (success) {
                    try {
                        processSetHost(dict);
                    } catch (Exception ex) {
                        Log.e("consentTapped", ex.toString());
                    }
                } else {
                    activityIndicator.dismiss();
                }
            });
        } catch (Exception ex) {
            Log.e("consentTapped", ex.toString());
        }
    }

    /**
     * An error in the reply hides the dialog and shows it. Otherwise the first study's st_id is
     * compared with the st_id the host reply returns: if they differ, a /user/2 request switches
     * the study first; if they match, the status is recorded and the flow continues at once. Each
     * branch hides the dialog before going on.
     */
    private void processSetHost(JSONObject obj) {
        String errorMessage = General.getErrorFromObject(obj);
        if (!errorMessage.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.set_host_failed), errorMessage);
        } else {
            try {
                int stID = General.getIntFromObject(currDict, "st_id"),
                        currStudyID = General.getIntFromObject(obj, "st_id");
                if (currStudyID != stID) {
                    String urlString = info.wsURL.concat("/user/2");
                    JSONObject vars = new JSONObject();
                    vars.put("st_id", stID);
                    APIHelper helper = new APIHelper(requireContext(), info);
                    helper.jsonObjectPostRequest(urlString, vars, (dict, success) -> {
                        activityIndicator.dismiss();
                        if (success) {
                            processSetStudy(dict);
                        }
                    });
                } else {
                    activityIndicator.dismiss();
                    info.userCurrentStudyStatus = General.getIntFromObject(currDict, "study_status");
                    info.userCurrentStudyStatusTxt = General.getStringFromObject(currDict, "study_status_txt");

                    if (bInCompleted) {
                        continueCompleted();
                    } else {
                        continueIC();
                    }
                }
            } catch (Exception ex) {
                Log.e("processSetHost", ex.toString());
            }
        }
    }

    /**
     * Goes on only if the study switch reported no error; the bInCompleted flag set by the tapped
     * card picks the destination.
     */
    private void processSetStudy(JSONObject obj) {
        String errorMessage = General.getErrorFromObject(obj);
        if (!errorMessage.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.set_study_failed), errorMessage);
        } else {
            if (bInCompleted) {
                continueCompleted();
            } else {
                continueIC();
            }
        }
    }

    /**
     * Opens the first study's consent form using its cons_form_id and cons_trans_id; intake,
     * foreign-key, visit and cycle ids are -1 because consent is not tied to any of them. Once the
     * form calls back, HomeActivity reloads the system so the new consent is picked up.
     */
    private void continueIC() {
        activityIndicator.dismiss();
        info.userCurrentStudyStatus = General.getIntFromObject(currDict, "study_status");
        info.userCurrentStudyStatusTxt = General.getStringFromObject(currDict, "study_status_txt");

        int verID = General.getIntFromObject(currDict, "ver_id");
        int siteID = General.getIntFromObject(currDict, "site_id");
        int subID = General.getIntFromObject(currDict, "sub_id");
        int transID = General.getIntFromObject(currDict, "cons_trans_id");
        int formID = General.getIntFromObject(currDict, "cons_form_id");

        FRModel model = new FRModel();
        model.setSiteID(siteID);
        model.setFormID(formID);
        model.setTransID(transID);
        model.setVerID(verID);
        model.setSubID(subID);
        model.setIntID(-1);
        model.setFkID(-1);
        model.setVeeID(-1);
        model.setCyID(-1);
        model.setFormType(3);
        model.setLevel(3);
        model.setInfo(info);

        Bundle bundle = new Bundle();
        bundle.putParcelable("FRModel", model);

        FormRenderFragment adjFormRenderFragment = new FormRenderFragment();
        adjFormRenderFragment.setArguments(bundle);
        adjFormRenderFragment.setCallBack(() -> {
            ((HomeActivity) requireActivity()).refreshSystem();
        });
        ((HomeActivity) requireActivity()).goToFragment(adjFormRenderFragment);
    }

    /**
     * Opens the completed-forms view for the first study's subject; a missing study is only
     * logged.
     */
    private void continueCompleted() {
        try {
            JSONObject obj = info.epro_studies.getJSONObject(0);

            Bundle bundle = new Bundle();
            bundle.putParcelable("Info", info);
            int subID = General.getIntFromObject(obj, "sub_id");
            bundle.putInt("subID", subID);
            EproLongFragment adjFragment = new EproLongFragment();
            adjFragment.setArguments(bundle);
            ((HomeActivity) requireActivity()).goToFragment(adjFragment);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    //endregion onBtnConsent Clicked

    //region recyclerTable methods

    private class FormsAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        //region oncreateViewHolder and onBindViewHolder
        @Override
        public SubjectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder holder, int position) {
            // In the placeholder row the status and disclosure icons are hidden and only a
            // thank-you title and a no-forms-due detail remain.
            if (bNoRecs) {
                holder.btnStatus.setVisibility(View.GONE);
                holder.btnDisclosure.setVisibility(View.GONE);
                holder.lblTitle.setText(getString(R.string.thank_you_for_support));
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblDetail.setText(getString(R.string.no_forms_due));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
            } else {
                try {
                    JSONObject obj = allFormsNew.getJSONObject(position);
                    Drawable drawable;
                    int type = General.getIntFromObject(obj, "type");

                    // Activity rows are not opened; a tap only shows a note dialog.
                    if (type == 2) {
                        holder.row.setOnClickListener(v -> Utilities.showAlert(getContext(), getString(R.string.note),
                                getString(R.string.note)));
                        getActivityForms(obj, holder);
                    } else {
                        String formName = General.getStringFromObject(obj, "form_name") ;
                        String windowStart = General.getStringFromObject(obj, "form_window_start_txt");
                        String windowEnd = General.getStringFromObject(obj, "form_window_end_txt");
                        String intName = General.getStringFromObject((obj), "form_int_name");
                        int status = General.getIntFromObject(obj, "form_status");
                        String stName = General.getStringFromObject(obj, "st_name");

                        // The info icon stays for status -1; status 2 swaps it for a red X and
                        // every other status, 0 included, shows Complete with the gk_small icon.
                        drawable = ContextCompat.getDrawable(requireContext(), R.drawable.info);
                        holder.lblTitle.setText(String.format("%s - %s", formName, stName));
                        holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                        holder.lblDetail.setVisibility(View.VISIBLE);
                        holder.lblTitle.setTextSize(15);
                        holder.lblDetail.setTextSize(11.0f);
                        holder.lblSubDetail.setTextSize(11.0f);

                        String statusStr;
                        switch (status) {
                            case 2:
                                statusStr = String.format("%s: %s", getString(R.string.status), getString(R.string.complete_with_errors));
                                holder.lblDetail.setTextColor(Color.RED);
                                drawable = ContextCompat.getDrawable(requireContext(), R.drawable.redx);
                                break;
                            case -1:
                                statusStr = String.format("%s: %s", getString(R.string.status), getString(R.string.incomplete));
                                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                                break;
                            default:
                                statusStr = String.format("%s: %s", getString(R.string.status), getString(R.string.complete));
                                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                                drawable = ContextCompat.getDrawable(requireContext(), R.drawable.gk_small);
                                break;
                        }

                        //region recurring forms
                        int freq = General.getIntFromObject(obj, "form_freq");
                        String formStatus = String.format("%s - %s - (%s - %s)", statusStr, intName, windowStart, windowEnd);
                        // A frequency of 0 replaces the window dates with an always-available
                        // label, for example "<status> - <interval> - (Always Available)".
                        if (freq == 0) {
                            formStatus = String.format("%s - %s - (Always Available)", statusStr, intName);
                        }

                        holder.lblDetail.setText(formStatus);
                        holder.btnStatus.setBackground(drawable);
                        // The position is stored as the row's id on every bind, so the click
                        // listener reads the current position even after the view is recycled.
                        holder.row.setId(position);
                        holder.row.setOnClickListener(v -> {
                            int pos = v.getId();
                            // Saving the tapped position and rebinding every row moves the
                            // highlight to this row alone.
                            row_index = pos;
                            notifyDataSetChanged();

                            try {
                                // currDict must hold the tapped row before setEPROStudy, which
                                // reads its study and site ids, and later postLock, which reads
                                // its form ids.
                                currDict = allFormsNew.getJSONObject(pos);
                            } catch (Exception ex) {
                                Log.e(TAG, ex.toString());
                            }
                            setEPROStudy();
                        });
                    }

                    // Applies to both row types, so only the row at row_index gets the highlight
                    // colour.
                    holder.row.setBackgroundColor(ContextCompat.getColor(requireContext(), row_index == position ? R.color.hl_color : R.color.card_color));
                    //endregion
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        }
        //endregion

        private void setEPROStudy() {
            int stID = General.getIntFromObject(currDict, "st_id");
            int siteID = General.getIntFromObject(currDict, "form_site_id");
            info.userCurrentStudyStatus = General.getIntFromObject((currDict), "st_status");
            info.userCurrentStudyID = stID;
            String urlString = info.wsURL.concat("/user/16");
            JSONObject vars = new JSONObject();
            try {
                vars.put("st_id", stID);
                vars.put("site_id", siteID);
                activityIndicator.show();
                APIHelper helper = new APIHelper(requireContext(), info);
                helper.jsonObjectPostRequest(urlString, vars, (dict, success) -> {
                    activityIndicator.cancel();
                    if (success) {
                        postLock(dict);
                    }
                });
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // The placeholder needs exactly one row; before any load finishes allFormsNew is null
            // and the table has no rows.
            if (bNoRecs) {
                return 1;
            } else {
                return allFormsNew != null ? allFormsNew.length() : 0;
            }
        }

    }

    //endregion
}
