/*
 * Builds the form screen's toolbar: a row of page tabs made of radio buttons, plus a collapsible
 * strip of action buttons, all acting on a FormRenderFragment looked up by tag at creation. A tab
 * check runs onCheckedChanged and then pageTapped, which pull the entered values from the form,
 * swap currPage and ask the fragment to redraw; next, previous and field navigation either feed
 * that path or redraw directly. arrangeToolBar derives the action buttons' visibility from the
 * fragment's modes, rights and status, so it needs rerunning after those change. Radio button ids
 * equal page indexes, which is how tabs, hidden-tab entries and pages are matched.
 */
package com.quadetec.datatrakdirect.tools;

import android.content.Context;
import android.os.Bundle;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.PrintSubjectFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Page;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as its own radio group's listener, so every tab check arrives in
 * onCheckedChanged.
 */
public class RenderToolBar extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG =  "RenderToolBar";

    /**
     * The fragment every button and navigation method acts on; it is null if no fragment tagged
     * "FormRenderFragment" exists when the view is built. Several handlers test it for null before
     * use.
     */
    private FormRenderFragment frvc;
    /**
     * The page whose fields are on screen, compared by reference against the form's page list; it
     * stays null until displayPages, a navigation method or a tab check assigns it.
     */
    public  Page currPage;
    /**
     * Whether the options strip is expanded; each tap on the options button flips it.
     */
    private boolean bShow;

    /**
     * Read when leaving handoff mode: together with the fragment's changed flag it decides whether
     * a confirmation comes before sign-in. Nothing in this class assigns it.
     */
    public boolean bChangedInHandoff;

    public RenderToolBar(Context context){
        this(context, null);
    }

    public RenderToolBar(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public RenderToolBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout into this view before binding, since the bound fields only exist after
     * inflation. The bar and its options strip start hidden, and arrangeToolBar is what makes the
     * bar visible. The context is cast to HomeActivity, so the view can only be built inside that
     * activity.
     */
    private void init(Context context) {
        View root = inflate(context, R.layout.tool_rendertool,this);
        ButterKnife.bind(this,root);

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setVisibility(View.GONE);
        scrollOptions.setVisibility(View.GONE);
        frvc = (FormRenderFragment) ((HomeActivity) getContext()).getSupportFragmentManager().findFragmentByTag("FormRenderFragment");
    }

    /**
     * Toggles the options strip and swaps the button icon between a cancel icon and a more icon to
     * match.
     */
    @OnClick(R.id.btnOptions)    void optionsTapped(){
        bShow = !bShow;
        btnOptions.setBackground(ContextCompat.getDrawable(getContext(),bShow ? R.drawable.cancel : R.drawable.ic_more));
        scrollOptions.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the page tabs from scratch. Existing buttons are removed first, so the row stays
     * empty when the fragment has no form or the form has one page or none. currPage defaults to
     * the first page if unset.
     */
    public void displayPages() {
        radioGrp.removeAllViews();
        radioGrp.setOnCheckedChangeListener(this);

        Form formInfo = frvc.f;
        if (formInfo == null) {
            return;
        }
        if (formInfo.pages.size() <= 1) {  return;  }

        currPage = (currPage == null) ? formInfo.pages.get(0) : currPage;
        // Each button's id is its page index (0, 1, 2 ...), which onCheckedChanged, tabHidden and
        // the navigation methods rely on to map a button back to formInfo.pages.
        int id = 0;
        for(Page page : formInfo.pages){
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(page.pageTitle);
            // A transparent button drawable hides the radio circle, so each tab looks like a plain
            // segment.
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setId(id);
            radioButton.setMaxLines(1);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            radioButton.setPadding(Utilities.dpToPx(10),Utilities.dpToPx(10),Utilities.dpToPx(10),Utilities.dpToPx(10));
            // Weight 1 spreads the tabs across the row, and the 1dp left margin leaves a thin gap
            // between neighbours.
            RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
            p.setMargins(Utilities.dpToPx(1),0,0,0);
            radioButton.setLayoutParams(p);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setTextColor(Color.WHITE);
            radioButton.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.seg_color));
            radioGrp.addView(radioButton);
            // Reference comparison: only the exact page object held in currPage gets checked.
            if(page == currPage) radioButton.setChecked(true);
            id++;
        }
    }

    /**
     * Applies the fragment's hidden-tab list. With an empty list every tab is made visible again;
     * otherwise each entry is turned into a page index and the tab with that id is hidden. Entries
     * may be any object, since each goes through String.valueOf before conversion, and an index
     * with no matching tab is skipped.
     */
    public void hideTabs() {
        if (this.frvc.hiddenTabs.isEmpty() && radioGrp != null) {
            for (int idx = 0; idx < radioGrp.getChildCount(); idx ++) {
                radioGrp.getChildAt(idx).setVisibility(View.VISIBLE);
            }
        }
        for (Object hiddenTab : frvc.hiddenTabs) {
            int idx = Utilities.convertStringNumber(String.valueOf(hiddenTab));
            if (radioGrp != null && radioGrp.findViewById(idx) != null) radioGrp.findViewById(idx).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        pageTapped(id);
        for(int i = 0; i < radioGroup.getChildCount(); i++){
            RadioButton rb = (RadioButton)radioGroup.getChildAt(i);
            rb.setTextColor(Color.WHITE);
            rb.setBackgroundColor(ContextCompat.getColor(getContext(),rb.getId() == id ? R.color.lt_seg_color : R.color.seg_color));
        }
    }

    /**
     * Values on the old page are read back into the fragment before currPage changes and
     * displayForm draws the new page. Both scroll containers are then reset so the new page starts
     * at its top. The index is used directly on the page list, so it must be a valid page index.
     */
    private void pageTapped(int newPageIndex) {
        Form formInfo = frvc.f;
        frvc.getValuesFromForm();
        currPage = formInfo.pages.get(newPageIndex);
        frvc.displayForm();
        frvc.container_parent.scrollTo(0,0);
        frvc.container_main.scrollTo(0,0);
    }

    @OnClick(R.id.btnSave) public void saveTapped(){
        if(frvc != null) frvc.saveForm();
    }

    @OnClick(R.id.btnErrorList) public void errorListTapped(){
        if(frvc != null) frvc.displayFormErrors();
    }

    @OnClick(R.id.btnRefresh) public void refreshTapped(){
        if(frvc != null) frvc.loadSystem();
    }

    @OnClick(R.id.btnQuery) public void queryTapped(){
        if(frvc != null)
            frvc.navigateToFormQuery();
    }

    @OnClick(R.id.btnReview) public void reviewTapped(){
        if(frvc != null) frvc.displayReviewWindow();
    }

    @OnClick(R.id.btnFieldAudit) public void fieldAuditTapped(){
        if(frvc != null) frvc.displayFieldAudit();
    }

    @OnClick(R.id.btnUnlockReviewLevel) public void unlockReviewLevelTapped(){
        // Posts the transaction id to the review-level endpoint while the activity indicator is
        // shown. On a successful response, an "error" string that is empty after trimming sends
        // the fragment back, while any other text is shown as an unlock-failed error. When the
        // request itself fails, only the indicator is dismissed.
        String url = frvc.info.wsURL.concat("/reviewlevel/2");
        frvc.activityIndicator.show();
        try {
            JSONObject params = new JSONObject();
            params.put("trans_id", frvc.transID);
            new APIHelper(getContext(), frvc.info).jsonObjectPostRequest(url,params,(result, bOK) -> {
                frvc.activityIndicator.dismiss();
                if(bOK){
                    String error = General.getStringFromObject(result,"error").trim();
                    if(!error.isEmpty()){
                        Utilities.showWsError(getContext(),getContext().getString(R.string.review_level_unlock_failed),error);
                    } else {
                        frvc.goBack();
                    }
                }
            });
        } catch (Exception e){
            // Any exception thrown while building or sending the request is logged here.
            Log.e(TAG,e.toString());
        }
    }

    @OnClick(R.id.btnFreeze) public void freezeTapped(){
        // Requests a freeze for this transaction with a GET to wsURL/form/2/<transID>; for
        // example, transID 42 gives ".../form/2/42". The fragment goes back only when the response
        // succeeds and carries a "success" key; otherwise the indicator is just cancelled.
        String url = String.format("%s/form/2/%s",frvc.info.wsURL, frvc.transID);
        frvc.activityIndicator.show();
        new APIHelper(getContext(), frvc.info).jsonObjectGetRequest(url,(result, bOK) -> {
            frvc.activityIndicator.cancel();
            if(bOK && result.has("success")) frvc.goBack();
        });
    }

    @OnClick(R.id.btnDiary) public void diaryTapped(){
        if(frvc != null) frvc.displayDiaryWindow();
    }

    @OnClick(R.id.btnDraft) public void draftTapped(){
        // The draft flag is raised around this single save call and cleared right after, so later
        // saves through saveForm run without it.
        frvc.bSaveAsDraft = true;
        frvc.saveForm();
        frvc.bSaveAsDraft = false;
    }

    @OnClick(R.id.btnRBMConfig)
    void rbmConfigTapped(){
        // The field list is built only when entering the mode. The form is then redrawn, the
        // toolbar rearranged for the new mode and review state rechecked. setFormChanged is called
        // with the current changed flag, so its effects are reapplied without altering the value.
        frvc.bDefineRBMMode = !frvc.bDefineRBMMode;
        if(frvc.bDefineRBMMode) buildRBMFieldList();
        frvc.displayForm();
        arrangeToolBar();
        frvc.checkReviewStuff();
        frvc.setFormChanged(frvc.bFormChanged);
    }

    @OnClick(R.id.btnInfo) public  void infoTapped(){
       frvc.displayKeyWindow();
    }

    @OnClick(R.id.btnPatient) public void patientTapped(){
        frvc.displaySubjectInfo();
    }

    @OnClick(R.id.btnPdf) void generatePdf(){
        // Passes the connection info as a parcelable under "Info" and the subject info JSON as
        // text under "subInfo" to a print dialog fragment shown on the activity's fragment
        // manager.
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", frvc.info);
        bundle.putString("subInfo", frvc.getSubInfo().toString());

        PrintSubjectFragment fragment = new PrintSubjectFragment();
        fragment.setArguments(bundle);
        fragment.show(((HomeActivity) getContext()).getSupportFragmentManager(), null);
    }

    /**
     * Collects per-field flags into one JSON array and hands it to the fragment. The first pass
     * adds each saveable field with its fldFLSV value as is. The second pass adds every column
     * field from the first data row of each table, with "use_it" forced to 1 or 0. Any exception,
     * such as a table whose view is not a NormTableView, abandons the whole list, and setRbmFLSV
     * is not called.
     */
    private void buildRBMFieldList() {
        try {
            JSONArray rbmColArray = new JSONArray();
            for(Field f : frvc.masterFields) {
                if (General.saveableField(f)) {
                    JSONObject af = new JSONObject();
                    af.put("fld_id", f.fldID);
                    af.put("fld_name", f.fldName);
                    af.put("use_it",f.fldFLSV);
                    rbmColArray.put(af);
                }
            }
            //table fields
            for(Field f : frvc.masterFields) {
                // A non-empty fldTableFields marks a table field. Only the first row's "colArray"
                // is read, so the column list comes from row 0 of the rendered table.
                if (f.fldTableFields.length() > 0)
                {
                    JSONObject firstRow = ((NormTableView)f.fldView).tableDataArray.get(0);
                    if (firstRow != null && firstRow.length() > 0)
                    {
                        JSONArray fCols = firstRow.getJSONArray("colArray");
                        for (int i = 0; i < fCols.length(); i++) {
                            // Each column entry holds its Field object under "field", so get
                            // returns the object itself and the cast recovers it.
                            Field tf = (Field)fCols.getJSONObject(i).get("field");
                            JSONObject af = new JSONObject();
                            af.put("fld_id", tf.fldID);
                            af.put("fld_name", tf.fldName);
                            af.put("fld_report_label", tf.fldReportLabel);
                            // Unlike the first pass, which copies the raw value, this pass
                            // normalises fldFLSV through boolWithNumber to exactly 1 or 0.
                            if(General.boolWithNumber(tf.fldFLSV)) af.put("use_it",1);
                            else af.put("use_it",0);
                            rbmColArray.put(af);
                        }
                    }
                }
            }
            frvc.setRbmFLSV(rbmColArray);
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
    }

    /**
     * Entering handoff mode redraws the form, rechecks review state, rearranges the toolbar and
     * disables the activity's bottom bar. Leaving it goes through sign-in, and this method does
     * not clear bHandoffMode itself. When the form changed during handoff, a confirmation alert is
     * shown with sign-in as its action, and the method returns without signing in directly.
     */
    @OnClick(R.id.btnHandOff) public void handOffTapped(){
        if(!frvc.bHandoffMode) {
            frvc.bHandoffMode = true;
            frvc.displayForm();
            frvc.checkReviewStuff();
            arrangeToolBar();
            ((HomeActivity)frvc.requireActivity()).disableBottomBar(true);
        } else {
            if(frvc.bFormChanged && bChangedInHandoff) {
                Utilities.customAlert(getContext(), getContext().getString(R.string.please_save_changes),
                        getContext().getString(R.string.leave_handoff_without_changes),
                        getContext().getString(R.string.yes),
                        getContext().getString(R.string.no),
                        this::signInForHandBack, null);
                return;
            }

            signInForHandBack();
        }
    }

    private void signInForHandBack() {
        frvc.displaySignIn();
    }

    /**
     * Makes the bar visible and sets the action buttons' visibility from the fragment's state. The
     * blocks run in order and later ones override earlier ones, so a button's final state comes
     * from the last rule that touches it. For example, for a userType 2 user outside handoff and
     * RBM modes, btnRefresh is hidden by the user-type block and then shown again by the no-mode
     * block. Without a fragment, only the closing Save rule runs.
     */
    public void arrangeToolBar() {
        this.setVisibility(View.VISIBLE);
        if(frvc!=null) {
            // A type-3 form counts as reviewable while its status is between 10 and 20 inclusive;
            // for example, status 15 qualifies and 21 does not. Unlock also needs the unlock
            // right, a saved transaction (transID not -1) and neither special mode.
            boolean reviewable = (frvc.formType == 3 && frvc.formStatus >= 10 && frvc.formStatus <= 20);
            if(!frvc.bHandoffMode && !frvc.bDefineRBMMode && frvc.formType == 3 && General.boolWithNumber(frvc.unlockRight) && frvc.transID != -1 && reviewable)
                btnUnlockReviewLevel.setVisibility(View.VISIBLE);
            else
                btnUnlockReviewLevel.setVisibility(View.GONE);

            // Freeze needs the freeze right on a saved type-3 form with no unsaved changes.
            if(frvc.formType == 3 && General.boolWithNumber(frvc.freezeRight) && frvc.transID != -1 && !frvc.bFormChanged)
                btnFreeze.setVisibility(View.VISIBLE);
            else
                btnFreeze.setVisibility(View.GONE);

            // The diary button needs rightGranted(7, 55, ...) against the study rights list, and
            // shows only for saved type-3 forms.
            boolean mayDiary = (frvc.formType == 3 && frvc.info.rightGranted(7,55,frvc.info.study_rights_list));
            if(mayDiary && frvc.transID != -1)
                btnDiary.setVisibility(View.VISIBLE);
            else
                btnDiary.setVisibility(View.GONE);

            if (frvc.bHandoffMode || frvc.bDefineRBMMode || frvc.info.userType == 2 || frvc.formType != 3)
                btnErrorList.setVisibility(View.GONE);

            // In RBM mode, for userType 2, or when the connection itself is in handoff, these six
            // buttons are hidden; the no-mode rule below can still reshow Refresh.
            if (frvc.bDefineRBMMode || frvc.info.userType == 2 || frvc.info.bHandoff) {
                btnQuery.setVisibility(View.GONE);
                btnDiary.setVisibility(View.GONE);
                btnFreeze.setVisibility(View.GONE);
                btnReview.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.GONE);
                btnHandoff.setVisibility(View.GONE);
            }

            // Handoff mode hides these eight buttons. Draft and RBMConfig are set again by later
            // rules that do not test handoff mode.
            if (frvc.bHandoffMode) {
                btnQuery.setVisibility(View.GONE);
                btnDiary.setVisibility(View.GONE);
                btnReview.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.GONE);
                btnFreeze.setVisibility(View.GONE);
                btnRBMConfig.setVisibility(View.GONE);
                btnUnlockReviewLevel.setVisibility(View.GONE);
                btnDraft.setVisibility(View.GONE);
            }

            if (!frvc.bHandoffMode && !frvc.bDefineRBMMode) {
                btnRefresh.setVisibility(View.VISIBLE);
                btnErrorList.setVisibility(View.VISIBLE);
            }

            if(frvc.bDefineRBMMode || !frvc.bFormDraftEligible || frvc.bReadOnly)
                btnDraft.setVisibility(View.GONE);
            else
                btnDraft.setVisibility(View.VISIBLE);

            // RBMConfig shows only when the fragment allows configuring, the transaction is saved
            // (transID above 0) and in_flsv_review reads as true.
            if(frvc.bConfigureRBM && frvc.transID>0 && General.boolWithNumber(frvc.in_flsv_review))
                btnRBMConfig.setVisibility(View.VISIBLE);
            else
                btnRBMConfig.setVisibility(View.GONE);

            // Handoff is offered only when the form's formEPRO flag is set, the user is not a
            // patient, rightGranted(7, 90, ...) passes, and the form is neither read-only nor
            // already opened under a handoff connection.
            boolean mayHandoff = (General.boolWithNumber(frvc.f.formEPRO) && !frvc.info.bPatient
                                && frvc.info.rightGranted(7,90,frvc.info.study_rights_list)
                                && !frvc.bReadOnly && !frvc.info.bHandoff);
            if(mayHandoff) btnHandoff.setVisibility(View.VISIBLE);
            else btnHandoff.setVisibility(View.GONE);

            // Resend starts hidden. It shows only for an editable, saved, non-consent form at
            // level 3 whose form_id equals the subject's "enrl_form" value, for example form_id 5
            // with enrl_form 5.
            btnResend.setVisibility(View.GONE);
            if(!frvc.bReadOnly && !frvc.info.bPatient && frvc.transID > 0 && !frvc.info.bConsentForm && frvc.level == 3) {
                JSONObject subInfo = frvc.getSubInfo();
                int formID = General.getIntFromObject(subInfo, "enrl_form");
                if (frvc.form_id == formID) {
                    btnResend.setVisibility(View.VISIBLE);
                }
            }

            btnLockAll.setVisibility(frvc.isReviewer && frvc.bFLSV ? View.VISIBLE : View.GONE);

            // Field audit needs rightGranted(7, 50, ...), a saved type-3 form and at least one
            // entry in the record change list.
            boolean mayViewFieldAudit = (frvc.info.rightGranted(7,50,frvc.info.study_rights_list) && frvc.formType == 3 && frvc.transID > 0 && frvc.getRec_change_list().length() > 0);
            btnFieldAudit.setVisibility(mayViewFieldAudit ? View.VISIBLE : View.GONE);
            final boolean bHideRevokeButton = !(frvc.isbRevokeRight() && frvc.info.bConsentForm && frvc.info.bConsented);
            btnRevoke.setVisibility(bHideRevokeButton ? View.GONE : View.VISIBLE);
            // Prefixes the status label with "<keyID>: Handoff Mode:", stripping any existing
            // prefix first so repeated calls do not stack it. With keyID 12 and label "12: Handoff
            // Mode: Open", the text reduces to "Open" and is rewritten as "12: Handoff Mode:
            // Open". When the text from index 7 on is exactly "Handoff", the label is left as it
            // is.
            if (frvc.bHandoffMode) {
                String handOffStatus = lblFormStatus.getText().toString();
                String handOffModeString = String.format( "%s: Handoff Mode:", frvc.keyID);

                if (handOffStatus.contains(handOffModeString)) {
                    handOffStatus = handOffStatus.replace(handOffModeString,"").trim();
                }

                String subStr = handOffStatus.length() > 7 ? handOffStatus.substring(7) : "";
                if (!subStr.equals("Handoff")) {
                    lblFormStatus.setText(String.format("%s: Handoff Mode: %s", frvc.keyID, handOffStatus));
                }
            }

            // Patient sessions hide these buttons and force Refresh and the patient button
            // visible. Being the last rule that depends on the fragment, this block wins over
            // earlier ones for the buttons it names.
            if(frvc.info.bPatient) {
                btnQuery.setVisibility(View.GONE);
                btnDiary.setVisibility(View.GONE);
                btnFreeze.setVisibility(View.GONE);
                btnReview.setVisibility(View.GONE);
                btnHandoff.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
                btnDraft.setVisibility(View.GONE);
                btnErrorList.setVisibility(View.GONE);
                btnRBMConfig.setVisibility(View.GONE);
                btnInfo.setVisibility(View.GONE);
                btnUnlockReviewLevel.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);
                btnPatient.setVisibility(View.VISIBLE);
            }
        }

        // Runs on every call, with or without a fragment, so Save ends up hidden even after the
        // patient block.
        btnSave.setVisibility(View.GONE);
    }

    /**
     * Moves to the nearest visible page before the current one, wrapping from the first page to
     * the last. The current page is found by reference, and if it is not in the list nothing
     * happens. For example, with four pages, page 0 current and tab 3 hidden, the loop steps to 3,
     * finds it hidden, and stops at 2.
     */
    public void navigateToPreviousPage() {
        if (frvc != null) {
            Form formInfo = frvc.f;
            int pageIndex;
            boolean bFoundPage = false;
            for (pageIndex = 0; pageIndex < formInfo.pages.size(); pageIndex++) {
                if (currPage == formInfo.pages.get(pageIndex)) {
                    bFoundPage = true;
                    break;
                }
            }

            if (!bFoundPage) return;

            // step backwards, wrapping around, skipping hidden tabs
            do {
                pageIndex--;
                if (pageIndex < 0) {
                    pageIndex = formInfo.pages.size() - 1;
                }
                // Coming back round to the current page means every other tab is hidden, so the
                // method returns without changing pages.
                if (formInfo.pages.get(pageIndex) == currPage) return;
            } while (tabHidden(pageIndex));

            Page newPage = formInfo.pages.get(pageIndex);
            // Values are read back before currPage changes. Checking the tab then reaches
            // onCheckedChanged through the group listener, which runs pageTapped and redraws. If
            // no tab has that id, currPage changes without a redraw.
            frvc.getValuesFromForm();
            this.currPage = newPage;
            if (radioGrp.findViewById(pageIndex) != null) ((RadioButton)radioGrp.findViewById(pageIndex)).setChecked(true);
        }
    }

    /**
     * Mirrors navigateToPreviousPage, stepping forward and wrapping from the last page to the
     * first. For example, with pages 0 to 3, page 3 current and tab 0 hidden, it steps to 0, skips
     * it, and lands on 1.
     */
    public void navigateToNextPage() {
        if(frvc!=null) {
            Form formInfo = frvc.f;
            int pageIndex = 0;
            boolean bFoundPage = false;
            for (Page page : formInfo.pages) {
                if (currPage == page) {
                    bFoundPage = true;
                    break;
                }
                pageIndex++;
            }

            if (!bFoundPage) return;
            // step forwards, wrapping around, skipping hidden tabs
            do {
                pageIndex++;
                if (pageIndex >= formInfo.pages.size()) pageIndex = 0;
                if (formInfo.pages.get(pageIndex) == currPage) return;
            } while (tabHidden(pageIndex));

            Page newPage = formInfo.pages.get(pageIndex);
            frvc.getValuesFromForm();
            currPage = newPage;
            if (radioGrp.findViewById(pageIndex) != null) ((RadioButton)radioGrp.findViewById(pageIndex)).setChecked(true);
        }
    }

    /**
     * Jumps to the page holding a field. For each page in turn, it checks the page's own fields by
     * fldID, then scans the table fields on every page for a "_uid_" equal to pFldID, so a table
     * match can win over a direct match on a later page. Being on the found page already does
     * nothing; otherwise currPage is set, the tabs are rebuilt so the new tab is checked, and the
     * form is redrawn.
     */
    public void navigateToPageWithField(int pFldID, int uid){
        try {
            Form formInfo = frvc.f;
            for (Page page : formInfo.pages){
                for (Field f : page.pFields){
                    if(pFldID == f.fldID){
                        if(page == currPage) return;
                        currPage = page;
                        displayPages();
                        frvc.displayForm();
                        return;
                    }
                }
                for (Page tablePage : formInfo.pages) {
                    for (Field f : tablePage.pFields){
                        if(f.fType == FType.TABLE) {
                            for(int i = 0; i < f.fldTableFields.length();i++) {
                                JSONObject tblField = f.fldTableFields.getJSONObject(i);
                                int tUid = General.getIntFromObject(tblField,"_uid_");
                                if(pFldID == tUid){
                                    if(tablePage == currPage) return;
                                    currPage = tablePage;
                                    displayPages();
                                    frvc.displayForm();
                                    return;
                                }
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            Log.e(TAG,e.toString());
        }
    }

    @OnClick(R.id.btnLockAll) void lockAllTapped() {
        // Asks for confirmation first; lockemAll is passed as the alert's action, and it redraws
        // the form after the fragment locks all fields.
        Utilities.customAlert(getContext(), getContext().getString(R.string.confirm_lock_all_failed),
                getContext().getString(R.string.lock_flsv_fields_alert),
                getContext().getString(R.string.ok),
                getContext().getString(R.string.cancel),
                this::lockemAll,null);
    }

    private void lockemAll() {
        frvc.lockAllFields();
        frvc.displayForm();
    }

    @OnClick(R.id.btnRevoke) void revokeTapped(){
        frvc.revokeConsent();
    }

    @OnClick(R.id.btnResend) void resendTapped(){
        frvc.resendCreds();
    }

    /**
     * Reports whether a page index is in the fragment's hidden-tab list, converting each entry
     * through String.valueOf and convertStringNumber the same way hideTabs does. An empty list
     * means no tab is hidden.
     */
    private boolean tabHidden(int index) {
        boolean bHidden = false;
        for (Object hiddenTab : frvc.hiddenTabs) {
            if (Utilities.convertStringNumber(String.valueOf(hiddenTab)) == index ) {
                bHidden = true;
                break;
            }
        }
        return bHidden;
    }

    /**
     * Views from tool_rendertool, filled in by ButterKnife.bind during init.
     */
    @BindView(R.id.lblFormStatus)    public TextView lblFormStatus;
    @BindView(R.id.scrollOptions)    public HorizontalScrollView scrollOptions;
    @BindView(R.id.radioGrp)         RadioGroup radioGrp;
    @BindView(R.id.btnOptions)       public ImageButton btnOptions;
    @BindView(R.id.btnSave)          public FloatingActionButton btnSave;
    @BindView(R.id.btnQuery)         public FloatingActionButton btnQuery;
    @BindView(R.id.btnDiary)         public FloatingActionButton btnDiary;
    @BindView(R.id.btnFreeze)        public FloatingActionButton btnFreeze;
    @BindView(R.id.btnInfo)          public FloatingActionButton btnInfo;
    @BindView(R.id.btnPatient)       public FloatingActionButton btnPatient;
    @BindView(R.id.btnRefresh)       public FloatingActionButton btnRefresh;
    @BindView(R.id.btnReview)        public FloatingActionButton btnReview;
    @BindView(R.id.btnRevoke)        public FloatingActionButton btnRevoke;
    @BindView(R.id.btnRBMConfig)     public FloatingActionButton btnRBMConfig;
    @BindView(R.id.btnDraft)         public FloatingActionButton btnDraft;
    @BindView(R.id.btnPdf)           public ImageButton btnPdf;
    @BindView(R.id.btnErrorList)     public FloatingActionButton btnErrorList;
    @BindView(R.id.btnHandOff)       public FloatingActionButton btnHandoff;

    @BindView(R.id.btnResend)        public ImageButton btnResend;
    @BindView(R.id.btnLockAll)       public FloatingActionButton btnLockAll;
    @BindView(R.id.btnFieldAudit)    public FloatingActionButton btnFieldAudit;
    @BindView(R.id.btnUnlockReviewLevel)  public FloatingActionButton btnUnlockReviewLevel;
}
