/*
 * Builds the home menu screen from the Info model passed in the arguments: a role switcher, a main
 * action button, study metric pie charts and a notification card. onCreate clears the stored
 * handoff flag and onCreateView binds the views and calls configure. doDisplay then runs, in
 * order, setColors, role filtering, required-step checks, adjustControls and buildProgress.
 * HomeActivity supplies the note data, a loadSystem reload used after pull-to-refresh and role
 * changes, and fragment navigation. Role changes and note dismissals are posted to the web service
 * through APIHelper, and the screen is refreshed from the callback.
 */
package com.quadetec.datatrakdirect.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CRelativeLayout;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.PieChartView;
import com.quadetec.datatrakdirect.fragments.menu.PaymentFragment;
import com.quadetec.datatrakdirect.fragments.menu.ePRO.ePROFormsFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.AddStudyFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.listeners.OnHelpPressed;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public class MenuFragment extends Fragment implements IOnBackPressed, OnHelpPressed {

    @BindView(R.id.ll_content)
    RelativeLayout ll_content;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.lblStudyMetrics)
    TextView lblStudyMetrics;
    @BindView(R.id.lblProgress1)
    TextView lblProgress1;
    @BindView(R.id.lblProgress2)
    TextView lblProgress2;
    @BindView(R.id.lblFunc)
    TextView lblFunc;
    @BindView(R.id.labelHostPlan)
    TextView labelHostPlan;
    @BindView(R.id.ddRole2)
    CSpinner ddRole;
    @BindView(R.id.scrollContent)
    NestedScrollView scrollContent;
    @BindView(R.id.layoutAppDesc)
    LinearLayout layoutAppDesc;
    @BindView(R.id.tableConfig)
    RecyclerView tableconfig;
    @BindView(R.id.tableMenuItems)
    RecyclerView tableMenuItems;
    @BindView(R.id.cardDesc)
    CardView cardDesc;
    @BindView(R.id.cardMetrics)
    CardView cardMetrics;
    @BindView(R.id.cardNote)
    CardView cardNote;
    @BindView(R.id.llChart)
    LinearLayout llChart;
    @BindView(R.id.llChart1)
    LinearLayout llChart1;
    @BindView(R.id.llChart2)
    LinearLayout llChart2;
    @BindView(R.id.lblNoteTitle)
    TextView lblNoteTitle;
    @BindView(R.id.lblNoteDismiss)
    TextView lblNoteDismiss;
    @BindView(R.id.llNote)
    LinearLayout llNote;
    @BindView(R.id.rlContainer)
    CRelativeLayout rlContainer;

    /**
     * Copied from HomeActivity in setColors; a positive value shows the note card, and dismissal
     * sets it to -1 to hide the card.
     */
    private int note_id;
    /**
     * Must be non-null when adjustControls runs because it is compared with equals; an empty value
     * is replaced with a fixed no-messages HTML page.
     */
    private String note_txt;
    private String note_title;
    private String appName;
    private Info info;
    /**
     * Set by adjustControls and read by funcTapped to decide whether the action button opens study
     * creation.
     */
    private boolean bCreate;
    /**
     * Shown while a role change request is pending; created only in onCreate, and only when
     * arguments exist.
     */
    private AlertDialog activityIndicator;

    public MenuFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            info = bundle.containsKey("Info") ? bundle.getParcelable("Info") : null;
            activityIndicator = Utilities.progressDialog(this.getContext());
            // Resets the persisted bHandoff flag in the TK_Handoff preferences and the matching
            // flag on Info; apply writes the preference asynchronously.
            SharedPreferences prefs = Objects.requireNonNull(getContext()).getSharedPreferences("TK_Handoff", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("bHandoff", false);
            editor.apply();
            Objects.requireNonNull(this.info).bHandoff = false;
            // Used later to build action button titles such as the search and subscribe prompts.
            appName = getString(com.quadetec.datatrakdirect.R.string.app_name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        ButterKnife.bind(this, view);
        // Content stays hidden until doDisplay finds a non-null Info and makes it visible.
        this.ll_content.setVisibility(View.GONE);
        configure();
        return view;
    }

    // Configure
    private void configure() {
        try {
            if (this.getArguments() != null) {
                // Re-reads Info from the arguments, replacing any value given earlier through
                // setInfo.
                info = this.getArguments().containsKey("Info") ? this.getArguments().getParcelable("Info") : null;
            }
            doDisplay();
        } catch (Exception ex) {
            Log.e("MenuEx", ex.toString());
        }
    }

    /**
     * Does not redraw; doDisplay must run again for the new Info to show.
     */
    public void setInfo(Info info) {
        this.info = info;
    }

    public Info getInfo() {
        return info;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both calls require the host activity to be HomeActivity, otherwise the cast throws; they
        // run on every start so the toolbar and drawer are restored when this screen returns.
        Objects.requireNonNull(((HomeActivity) requireActivity())).toolbar.setVisibility(View.VISIBLE); // Always show the Toolbar
        Objects.requireNonNull(((HomeActivity) requireActivity())).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void setColors() {
        if (this.info == null) {
            return;
        }
        if (this.refreshLayout != null) {
            // A refresh triggers after a 100 dp pull, and the spinner is cleared as soon as the
            // reload call returns.
            this.refreshLayout.setDistanceToTriggerSync(Utilities.dpToPx(100));
            this.refreshLayout.setOnRefreshListener(() -> {
                refreshView();
                refreshLayout.setRefreshing(false);
            });
        }
        // NOTE Dismiss
        General.makeWhiteButton(lblNoteDismiss);
        // Note data is read here so that adjustControls, which runs after setColors in doDisplay,
        // sees the current note.
        this.note_id = Objects.requireNonNull(((HomeActivity) requireActivity())).getNoteId();
        this.note_txt = Objects.requireNonNull(((HomeActivity) requireActivity())).getNoteText();
        this.note_title = ((HomeActivity) requireActivity()).getNoteTitle();
    }

    // Load System
    private void refreshView() {
        loadSystem();
    }

    /**
     * Delegates the full reload to HomeActivity; used by pull-to-refresh and after a successful
     * role change.
     */
    private void loadSystem() {
        ((HomeActivity) requireActivity()).loadSystem();
    }

    // Make certain required steps are done: password change, agreement, time zone
    private void captureRequiredPermissions() {
        // At most one dialog opens per call, checked in order: password change, then agreement,
        // then time zone. A completed password or agreement step calls this method again to reach
        // the next step; the time zone step is last and does not.
        Bundle payload = new Bundle();
        payload.putParcelable("Info", this.info);
        if (this.info.userChangePassword) {
            moveToCPFragment();
            return;
        }

        if (!this.info.userAgree) {
            AgreeTimeZoneFragment agreeFragment = new AgreeTimeZoneFragment();
            payload.putBoolean("bAgree", true);
            agreeFragment.setArguments(payload);
            agreeFragment.setCallback((bAgreeDone, tz) -> {
                // If the user does not agree, userAgree stays false and no later step is shown
                // until this method runs again.
                if (bAgreeDone) {
                    this.info.userAgree = true;
                    // The flag is also set on HomeActivity's Info, so the activity's state matches
                    // this fragment's.
                    Objects.requireNonNull(((HomeActivity) requireActivity()).getInfo()).userAgree = true;
                    captureRequiredPermissions();
                }
            });

            agreeFragment.show(requireActivity().getSupportFragmentManager(), "Bottom");
            return;
        }

        if (info.bGetTZ) {
            payload.putBoolean("bTimeZone", true);
            AgreeTimeZoneFragment agreeFragment = new AgreeTimeZoneFragment();
            agreeFragment.setArguments(payload);
            agreeFragment.setCallback((bAgreeDone, tz) -> {
                if (bAgreeDone) {
                    this.info.bGetTZ = false;
                    this.info.userTZ = tz;
                    // Time zone results are written to both Info objects, as with the agreement
                    // flag.
                    Objects.requireNonNull(((HomeActivity) requireActivity()).getInfo()).bGetTZ = false;
                    Objects.requireNonNull(((HomeActivity) requireActivity()).getInfo()).userTZ = tz;
                }
            });

            agreeFragment.show(requireActivity().getSupportFragmentManager(), "Bottom");
        }
    }

    // Force move to ChangePassWord View controller
    private void moveToCPFragment() {
        Bundle payload = new Bundle();
        payload.putParcelable("Info", this.info);
        payload.putInt("src", 2);
        ChangePasswordFragment chgps = new ChangePasswordFragment();
        chgps.setArguments(payload);
        chgps.setCallBack(this::captureRequiredPermissions);
        // Uses the parent fragment manager, unlike the agreement dialogs, which use the
        // activity's.
        chgps.show(getParentFragmentManager(), null);
    }

    @Override
    public boolean onBackPressed() {
        // Always reports true to the IOnBackPressed caller.
        return true;
    }

    public void doDisplay() {
        try {
            // Nothing is shown and no step runs until Info is set.
            if (this.info == null) {
                return;
            }
            setColors();
            this.ll_content.setVisibility(View.VISIBLE);
            boolean bNoStudy = this.info.bNoStudy;
            // bPatient is derived here from userType 2; buildProgress later uses it to hide the
            // metrics card.
            this.info.bPatient = this.info.userType == 2;
            boolean bNoHost = this.info.bNoHost;
            boolean bNoSubs = this.info.userType == 3;
            // userType 3 returns right after the content is revealed, so the role menu, required
            // steps, action button text and charts are all skipped.
            if (bNoSubs) {
                return;
            }
            // Because type 3 never reaches this line, the action button is in effect hidden only
            // when there is no host and the user is not type 2.
            this.lblFunc.setVisibility((bNoHost && this.info.userType != 2 && this.info.userType != 3) ? View.GONE : View.VISIBLE);

            // roleChoices is rebuilt on every display, so repeated calls do not add duplicate
            // entries.
            this.info.roleChoices = new JSONArray();
            // Handle Role Changes..if there are choices)
            if (this.info.studyRoles != null && this.info.studyRoles.length() > 0) {
                for (int k = 0; k < this.info.studyRoles.length(); ++k) {
                    JSONObject obj1 = this.info.studyRoles.getJSONObject(k);
                    int role_id = General.getIntFromObject(obj1, "role_id");
                    String role_desc = General.getStringFromObject(obj1, "role_desc");
                    int role_hierarchy = General.getIntFromObject(obj1, "role_hierarchy");
                    // Only roles with a hierarchy value at or below the user's current one are
                    // offered; e.g. with a user value of 3, roles at 1, 2 and 3 are listed and a
                    // role at 4 is skipped.
                    if (this.info.userCurrentStudyPermRoleHierarchy >= role_hierarchy) {
                        this.info.roleChoices.put(General.makeChoice(role_desc, role_id, true));
                    }
                }
            }

            // The role menu needs role switching to be enabled and both a host and a study to be
            // present.
            boolean bShowRoleMenu = this.info.bRoleSwitch && !bNoHost && !bNoStudy;
            ddRole.setVisibility(bShowRoleMenu ? View.VISIBLE : View.GONE);
            if (bShowRoleMenu) {
                ddRole.setFieldValue(this.info.roleChoices, this.info.userCurrentStudyRoleID);
                // The second value reported by the spinner is taken as the new role id.
                ddRole.setEventListener((obj, v1, v2) -> ddRoleChanged(v1));
            }
            captureRequiredPermissions(); // May need to get Time Zone
            adjustControls();
            buildProgress();
        } catch (Exception ex) {
            Log.e("MenuFrag", ex.toString());
        }
    }

    private void buildProgress() {
        // Progress
        this.cardMetrics.setVisibility(this.info.bPatient ? View.GONE : View.VISIBLE);
        // Only non-patients get metrics; the card itself is hidden for patients.
        if (!info.bPatient) {
            lblStudyMetrics.setText(getString(R.string.study_metrics));
            int chartCardWidth;
            // Card width is capped at 250 dp; e.g. on a 1080 px screen at density 2, half the
            // width is 540 px and exceeds 500 px, so 500 px is used; otherwise half the width
            // minus 40 dp is used.
            if (Utilities.getScreenWidth(requireActivity()) / 2 > Utilities.dpToPx(250))
                chartCardWidth = Utilities.dpToPx(250);
            else
                chartCardWidth = Utilities.getScreenWidth(requireActivity()) / 2 - Utilities.dpToPx(40);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;

            // Old charts are cleared first because this also runs after a note is dismissed;
            // without clearing, the charts would pile up.
            llChart.removeAllViews();

            // Role type 2 shows study and enrollment progress; every other role type shows open
            // queries and withdrawn subjects.
            if (info.userCurrentStudyRoleType == 2) {
                addChart(info.userCurrentStudyProgress, getString(R.string.study_progress));
                addChart(info.userCurrentEnrollmentProgress, getString(R.string.enrollment_progress));
            } else {
                addChart(info.userCurrentQueryForms, getString(R.string.open_queries));
                addChart(info.userCurrentWDForms, getString(R.string.subjects_withdrawn));
            }
        }
    }

    private void addChart(float value, String title) {
        // Every chart gets weight 1, so the charts share the row width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        PieChartView chart = new PieChartView(this.requireContext());
        chart.setValue(value);
        chart.setCaption(title);
        llChart.addView(chart, params);
    }

    // Change Role
    private void ddRoleChanged(int newRoleId) {
        // Posts the chosen role id with the progress dialog shown; a failed request only dismisses
        // the dialog, and a successful one is passed on for its error field to be checked.
        JSONObject root = new JSONObject();
        try {
            root.put("new_role_id", newRoleId);
            String url = this.info.wsURL.concat("/role/4");
            activityIndicator.show();
            new APIHelper(this.requireContext(), this.info).jsonObjectPostRequest(url, root, (result, bOk) -> {
                activityIndicator.dismiss();
                if (bOk) {
                    this.processRoleChanged(result);
                }
            });
        } catch (Exception ex) {
            Log.e("MenuFrag", ex.toString());
        }
    }

    private void processRoleChanged(JSONObject result) {
        // A non-blank error field is shown and the current role is kept; otherwise HomeActivity
        // reloads the system so the displayed data reflects the new role.
        String error = General.getStringFromObject(result, "error").trim();
        if (!error.isEmpty()) {
            Utilities.showWsError(this.requireContext(), "Change Role Failed", error);
            return;
        }
        loadSystem(); // Everything
    }

    private void adjustControls() {
        // Title logic runs only when doDisplay left the action button visible.
        boolean bVisible = this.lblFunc.getVisibility() == View.VISIBLE;
        String title = null;
        if (bVisible) {
            if (this.info.userType == 2) {  // PRO Role
                // Patients with at least one ePRO study get a forms shortcut; patients without one
                // get a search prompt that includes appName.
                title = this.info.epro_studies.length() > 0 ? "Show My Forms" : String.format("Search %s For a Study", this.appName);
                this.bCreate = false;
            } else if (this.info.userType == 3) // Why are we here?
            {
                title = String.format("Search %s For a Study", this.appName);
                this.bCreate = false;
            } else {
                this.bCreate = false;
                // Creation is offered only when rightGranted accepts 35 and 1 against the host
                // rights list and the user has no current studies; e.g. a user with that right and
                // an empty study list sees Create My First Study.
                this.bCreate = this.info.rightGranted(35, 1, this.info.host_rights_list) && (this.info.userCurrentStudies == null || this.info.userCurrentStudies.length() == 0);
                title = this.bCreate ? "Create My First Study" : getString(R.string.access_my_subjects);
                // An expired host overrides both titles and turns creation off, which sends
                // funcTapped to the payment screen.
                if (this.info.hostExpired) {
                    title = String.format("Subscribe to %s", this.appName);
                    this.bCreate = false;
                }
            }
            this.lblFunc.setText(title);
            // The suspended-plan label follows hostSuspended regardless of which title was picked.
            this.labelHostPlan.setVisibility(this.info.hostSuspended ? View.VISIBLE : View.GONE);
            General.makeBuilderButton(this.lblFunc, this.info.segColor);
        }
        // Notes
        this.cardNote.setVisibility(this.note_id > 0 ? View.VISIBLE : View.GONE);
        // The note views are rebuilt on each call even when the card is hidden, so no stale text
        // from an earlier note remains.
        llNote.removeAllViews();
        TextView noteTitle = new TextView(this.requireContext());
        noteTitle.setText(this.note_title);
        noteTitle.setTypeface(null, Typeface.BOLD);
        noteTitle.setTextSize(15f);
        noteTitle.setGravity(Gravity.CENTER);
        noteTitle.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.title_color));
        noteTitle.setPadding(Utilities.dpToPx(3), Utilities.dpToPx(3), Utilities.dpToPx(3), Utilities.dpToPx(3));
        llNote.addView(noteTitle, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(this.requireContext());
        textView.setTextSize(14f);
        // An empty note becomes a fixed HTML message, so the card never shows blank text.
        if (this.note_txt.equals("")) this.note_txt = "<html><body><h1>No new messages</h1></body></html>";
        // From Android N on, the extra flags put single line breaks after paragraphs, block
        // quotes, divs, headings, lists and list items; older versions use the one-argument legacy
        // parser.
        textView.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(this.note_txt, Html.FROM_HTML_MODE_LEGACY | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
        ) : Html.fromHtml(this.note_txt));
        textView.setPadding(Utilities.dpToPx(5), Utilities.dpToPx(3), Utilities.dpToPx(5), Utilities.dpToPx(5));
        llNote.addView(textView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        this.lblNoteTitle.setText(String.format("%s", "Important Notification"));
    }

    @OnClick(R.id.lblFunc)
    void funcTapped() {
        // Checks run in order: a patient with ePRO studies opens the forms list and any other
        // patient does nothing. For other users, creation comes first, then payment for an expired
        // host, and otherwise the subjects tab is selected in the bottom menu.
        if (info.userType == 2 && info.epro_studies.length() > 0) {
            ePROFormsFragment form = new ePROFormsFragment();
            Bundle payload = new Bundle();
            payload.putParcelable("Info", info);
            payload.putInt("sub_id", -1); // Initial EPRO View
            form.setArguments(payload);
            ((HomeActivity) requireActivity()).goToFragment(form);
            return;
        }

        if (info.userType == 2) // No Choice
        {
            return;
        }

        if (bCreate) {
            Bundle payload = new Bundle();
            payload.putParcelable("Info", info);
            payload.putBoolean("origin", true);
            AddStudyFragment addStudyFragment = new AddStudyFragment();
            addStudyFragment.setArguments(payload);
            ((HomeActivity) requireActivity()).goToFragment(addStudyFragment);
        } else if (info.hostExpired) {
            Bundle payload = new Bundle();
            payload.putParcelable("Info", info);
            PaymentFragment paymentFragment = new PaymentFragment();
            paymentFragment.setArguments(payload);
            ((HomeActivity) requireActivity()).goToFragment(paymentFragment);
        } else {
            ((HomeActivity) requireActivity()).bottomMenu.setChecked(getString(R.string.subjects));
        }
    }

    @OnClick(R.id.btnDismiss)
    void dismissTapped() {
        // Posts note_id to dismiss the note; the callback hides the card and redraws the controls
        // and charts whatever the result.
        String url = this.info.wsURL.concat("/user/28");
        JSONObject postData = new JSONObject();
        try {
            postData.put("note_id", this.note_id);
            new APIHelper(requireContext(), this.info).jsonObjectPostRequest(url, postData, (r, bOk) -> {
                // -1 hides the card on the next adjustControls, because only positive ids show it.
                note_id = -1;
                adjustControls();
                buildProgress();
            });
        } catch (Exception ex) {
            Log.e("dismissTapped", ex.toString());
        }
    }

    @Override
    public void helpPressed(boolean bEnable) {
        // Forwards the help mode toggle to rlContainer together with Info and the fixed value 4.
        this.rlContainer.enableHelpMode(this.info, bEnable, 4);
    }

    /**
     * Builds one entry holding the sequence, the name and a one-element pts array with the value
     * Utilities.convertStringToInt returns for choicePts; e.g. (1, "Yes", "5") gives sequence 1,
     * name Yes and a single pts entry.
     */
    private JSONObject dicObject(int sequence, String name, String choicePts) throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("sequence", sequence);
        ret.put("name", name);
        JSONArray pts = new JSONArray();
        pts.put(Utilities.convertStringToInt(choicePts));
        ret.put("pts", pts);
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
