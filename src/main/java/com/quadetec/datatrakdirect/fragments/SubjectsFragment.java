/*
 * Shows the study's subject list, which can be searched, and starts the subject actions: opening a
 * subject, registering a new one, deleting, handing off, changing cohort and printing. loadSystem
 * fetches active sites and subjects, and processSites fills the site dropdown and sub_list, then
 * hands off to the adapter and to loadCRFs. A main-thread polling loop in checkFinished then asks
 * for CRF counts in batches and writes them into the same row objects. Row and button taps check
 * access rights and consent, call a web service, and then open other fragments or dialogs with
 * Info and JSON strings passed as arguments. sub_list is the list the rows index into, and filter
 * rebuilds it from fullSubjectList.
 */
package com.quadetec.datatrakdirect.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits.SVViewFragment;
import com.quadetec.datatrakdirect.fragments.subjects.ChangeCohortFragment;
import com.quadetec.datatrakdirect.fragments.subjects.HandoffFragment;
import com.quadetec.datatrakdirect.fragments.subjects.SchVisitFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.PrintSubjectFragment;
import com.quadetec.datatrakdirect.fragments.subjects.sublayouts.VisitWindowDialog;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.listeners.OnHelpPressed;
import com.quadetec.datatrakdirect.models.FRModel;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectsFragment extends Fragment implements IOnBackPressed, OnHelpPressed {
    private static final String TAG = "SubjectsFragment";
    private Info info; //This is passed in as a parcelable object
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.rlContainer) CRelativeLayout rlContainer;
    @BindView(R.id.ddSite1) CSpinner ddSite1;
    @BindView(R.id.recyclerSites) RecyclerView recyclerViewSites;
    @BindView(R.id.btnAddSubject) FloatingActionButton btnAddSubject;
    @BindView(R.id.searchBar) SearchView searchBar;
    @BindView(R.id.btnPDF) ImageButton btnPDF;
    @BindView(R.id.llHeader) LinearLayout llHeader;
    @BindView(R.id.lblSite) TextView lblSite;

    /**
     * site_list holds only the active sites, and sub_list holds the subjects now shown, in row
     * order. fullSubjectList keeps every subject from the last load so filter can rebuild sub_list
     * from it, and formRecs holds the last visit list fetched for the visit window.
     */
    private JSONArray site_list, sub_list, fullSubjectList, formRecs;
    /**
     * bFinishedLoad lets checkFinished send a CRF batch only when no batch request is still
     * waiting for its reply. forcesp and omitsp are read from site_reg_type and decide whether
     * addTapped asks for a profile ID and whether continueOn checks it with the server.
     */
    private boolean bUseGrp, bUseSch, bChangeCohort, bFinishedLoad, forcesp, omitsp;
    /**
     * currObject is the subject whose row was last tapped, and continueToSubject and
     * processSaveSubject read it. subDict is the subject last opened in the visit window.
     */
    private JSONObject subAccessRights, currObject, subDict;
    /**
     * recCount is the index of the next subject to send, recLoad is the batch size and maxRecs is
     * the subject count when loading began. regFormID stays -1 until processSites reads it from
     * the server.
     */
    private int curr_site_id, recCount, recLoad, maxRecs, regFormID = -1;
    /**
     * Created in configure only when the fragment has arguments, and shown around most of the web
     * requests.
     */
    private AlertDialog activityIndicator;
    /**
     * Holds the one pending 500 ms check from checkFinished, and is cancelled before another is
     * scheduled and again in onDestroyView.
     */
    private Timer timer;
    /**
     * Replaced by a new instance each time reloadData runs, so any code that notifies it reaches
     * the adapter the list is using at that moment.
     */
    private SubjectAdapter adapter;

    /**
     * Label for the confirm button in the profile dialog, taken from the server's sub_btn_text.
     */
    private String subBtnText;
    private AlertDialog alertDialogSubjectInfo;
    /**
     * Requested together in configure with request code 1, which onRequestPermissionsResult
     * matches.
     */
    private final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * Set once the settings alert has been shown, so that alert appears at most once for this
     * fragment instance.
     */
    private boolean isRationalShowed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife has to bind the annotated views before configure, because configure uses
        // them at once.
        View view = inflater.inflate(R.layout.fragment_subjects, container, false);
        ButterKnife.bind(this, view);
        configure();
        return view;
    }

    @Override
    public void onStart() {
        // Every time the fragment starts, it shows the host's toolbar and unlocks the drawer.
        super.onStart();
        ((HomeActivity) requireActivity()).toolbar.setVisibility(View.VISIBLE);
        ((HomeActivity) requireActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void configure() {
        // Arguments carrying Info are a precondition: info and activityIndicator are only set when
        // the bundle exists, and the lines below use both.
        Bundle bundle = getArguments();
        if(bundle != null){
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(requireContext());
        }

        // Asks for the permissions only if at least one of the four is not yet granted, and the
        // result comes back with request code 1.
        if(!hasPermissions(permissions)){
            ActivityCompat.requestPermissions(requireActivity(), permissions, 1);
        }

        rlContainer.setVisibility(View.GONE);
        // The header PDF button is shown only when the user's email contains the text "tester.a",
        // and configureRow applies the same test to each row's PDF button.
        btnPDF.setVisibility(info.userEmail.contains("tester.a") ? View.VISIBLE : View.GONE);
        bChangeCohort = info.rightGranted(7, 95, info.study_rights_list);
        refreshLayout.setDistanceToTriggerSync(Utilities.dpToPx(100));
        // A pull to refresh clears the search query and its focus and then reloads everything. The
        // spinner stops at once rather than when the request finishes, because activityIndicator
        // shows the progress instead.
        refreshLayout.setOnRefreshListener(() -> {
            searchBar.setQuery("", false);
            searchBar.clearFocus();
            loadSystem();
            refreshLayout.setRefreshing(false);
        });

        searchBar.setVisibility(View.VISIBLE);
        General.makeBorder(searchBar);
        searchBar.setQueryHint("Search subject");
        searchBar.clearFocus();
        // Each change to the query filters sub_list again, while submitting does nothing extra.
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return false;
            }
        });

        loadSystem();
    }

    /**
     * Sends a GET to the site service. On success processSites rebuilds the whole screen; on
     * failure the indicator is dismissed and the current list stays as it is.
     */
    public void loadSystem() {
        String fullURL = info.wsURL.concat("/site/2");
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(fullURL, (result, success) -> {
            activityIndicator.dismiss();
            if (!success) return;

            try{
                processSites(result);
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
        });
    }

    /**
     * Rebuilds every list and setting from one server response. Subjects are kept only when their
     * site_id matches an active site, so a subject of an inactive site never appears in sub_list.
     */
    private void processSites(JSONObject dict) throws JSONException {
        String error = General.getErrorFromObject(dict);
        if(!error.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_sites), error);
            return;
        }

        // The container stays hidden from configure until a response without an error arrives.
        rlContainer.setVisibility(View.VISIBLE);
        bUseGrp = General.getBooleanFromObject(dict, "use_grp");
        bUseSch = General.getBooleanFromObject(dict, "use_sch");
        curr_site_id = General.getIntFromObject(dict, "current_site_id");
        regFormID = General.getIntFromObject(dict, "reg_form_id");

        JSONArray listArray = General.getJsonArrayFormObject(dict, "site_list");
        site_list = new JSONArray();
        for(int dictCount = 0; dictCount < listArray.length(); dictCount++){
            JSONObject aDict = listArray.getJSONObject(dictCount);
            if(General.getBooleanFromObject(aDict, "site_active")){
                site_list.put(aDict);
            }
        }

        // The complete subject list is saved before the site filter is applied, so a later search
        // can start again from every subject.
        fullSubjectList = General.getJsonArrayFormObject(dict, "subject_list");

        listArray = General.getJsonArrayFormObject(dict, "subject_list");
        sub_list = new JSONArray();
        for(int dictCount = 0; dictCount < listArray.length(); dictCount++){
            JSONObject aDict = listArray.getJSONObject(dictCount);
            int site_id = General.getIntFromObject(aDict, "site_id");
            // Example: with active sites 3 and 5, a subject with site_id 4 is left out while one
            // with site_id 5 is kept.
            if(General.findDictKeyNumber(site_list, "site_id", site_id) != null){
                sub_list.put(aDict);
            }
        }

        subAccessRights = General.getJsonObjectFormObject(dict,"subject_access_rights");
        JSONObject siteRegType = General.getJsonObjectFormObject(dict, "site_reg_type");
        subBtnText = General.getStringFromObject(dict, "sub_btn_text");
        forcesp = General.getBooleanFromObject(siteRegType, "forcesp");
        omitsp = General.getBooleanFromObject(siteRegType, "omitsp");

        // The dropdown's first entry is "all sites" with value 0, followed by each active site
        // with its site_id as the value.
        JSONArray ddArray = new JSONArray();
        ddArray.put(General.makeChoice(getString(R.string.all_sites), 0, true));
        for(int dictCount = 0; dictCount < site_list.length(); dictCount++){
            JSONObject aDict = site_list.getJSONObject(dictCount);
            ddArray.put(General.makeChoice(aDict.getString("site_name"),
                    aDict.getInt("site_id"), true));
        }
        // The server's current_site_id decides which dropdown entry is selected.
        ddSite1.setFieldValue(ddArray, curr_site_id);
        // The listener passes the selected position on, and ddChangeSite posts that number as
        // curr_site_id.
        ddSite1.setEventListener((view, position, value) -> ddChangeSite(position));

        // A new subject needs one site, so the add button is hidden while "all sites" (0) is
        // selected. getSiteDictFromDD would find no site to register under.
        if(curr_site_id == 0){
            btnAddSubject.hide();
        }else{
            btnAddSubject.show();
        }

        // The table is drawn first with whatever no_crfs the subjects already carry, and the CRF
        // counts are filled in later by the batch loop.
        reloadData();
        loadCRFs();
    }

    /**
     * Creates a fresh adapter over sub_list and attaches a swipe helper. Swiping a row shows a
     * delete button whose callback gets the row position, which is used as an index into sub_list.
     */
    private void reloadData() {
        adapter = new SubjectAdapter();
        CommonFunctions.decorateTable2(requireContext(), 0, recyclerViewSites, adapter);

        new SwipeHelper(requireContext(), recyclerViewSites) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                String deleteText = getString(R.string.delete);
                int color = ContextCompat.getColor(requireContext(), R.color.deleteColor);

                underlayButtons.add(new UnderlayButton(deleteText, color,
                        position -> deleteSubject(position)));
            }
        };
    }

    /**
     * Resets the batch cursor and starts the polling loop. bFinishedLoad is set to true first so
     * that the first call to checkFinished sends a batch straight away.
     */
    private void loadCRFs() throws JSONException {
        recCount = 0;

        /*
        Request CRF counts for 20 subjects at a time.
         */
        recLoad = 20;
        // maxRecs is fixed here, while checkFinished also checks against the current length of
        // sub_list.
        maxRecs = sub_list.length();

        bFinishedLoad = true;
        checkFinished();
    }

    /**
     * A main-thread loop that sends one CRF batch at a time and checks back every 500 ms until no
     * subjects are left to send. While a batch is in flight it only schedules the next check.
     */
    private void checkFinished() throws JSONException {

        /*
        First of all, if a timer exists, then invalidate
        it completely before proceeding. We do this to
        prevent stacking of timers.
         */
        if(timer != null){
            timer.cancel();
            timer = null;
        }

        /*
        If the previous request has finished, collect the
        next subject ids and request their CRF counts.
         */
        if(bFinishedLoad){
            int recNumber;
            JSONArray subList = new JSONArray();

            // Each pass takes the next recLoad subjects, stopping at maxRecs. For example, with 27
            // subjects and recLoad 20, indices 0 to 19 go in the first request and 20 to 26 in the
            // second.
            for(recNumber = recCount; recNumber < recCount + recLoad; recNumber ++){
                if(recNumber >= maxRecs || recNumber >= sub_list.length()){
                    break;
                }

                JSONObject recDict = sub_list.getJSONObject(recNumber);
                subList.put(General.getIntFromObject(recDict, "sub_id"));
            }

            recCount = recNumber;
            // The loop ends here: after the last batch recCount equals maxRecs, so no ids are
            // collected and no timer is scheduled. Example: with 27 subjects, the third pass
            // starts at 27 and stops.
            if(subList.length() == 0){ return; }

            // This is cleared before the request goes out, so later timer ticks only reschedule
            // until processSubRecs sets it back to true. If the request fails it is set back to
            // true and the next batch is requested.
            bFinishedLoad = false;
            loadWSCRFs(subList);
        }

        /*
        Check again after 500 ms.
         */
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // java.util.Timer runs its task on a background thread, so the check is posted to
                // the main looper before it touches the views or the shared fields.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Stops the loop if the view has been destroyed since the tick was scheduled,
                    // because onDestroyView cannot cancel a tick that is already posted.
                    if(getView() == null) return;
                    try {
                        checkFinished();
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });
            };
        };

        // A new Timer is created for each check, because the previous one was cancelled above and
        // a cancelled Timer accepts no more tasks.
        timer = new Timer("Timer");
        timer.schedule(task, 500);
    }

    /**
     * Posts the batch of subject ids as "subrecs", and the reply goes to processSubRecs.
     */
    private void loadWSCRFs(JSONArray subList) throws JSONException {
        JSONObject dict = new JSONObject();
        dict.put("subrecs", subList);

        String fullURL = info.wsURL.concat("/subject/12");
        new APIHelper(requireContext(), info).jsonObjectPostRequest(fullURL, dict, (result, success) -> {
            // If the response cannot be processed, the exception is logged and bFinishedLoad stays
            // false. Later ticks then keep rescheduling without sending another batch.
            if (!success) { bFinishedLoad = true; return; }

            try{
                processSubRecs(result);
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
        });
    }

    /**
     * Matches each returned sub_id to its object in sub_list and writes no_crfs into that object
     * in place, then builds a new adapter so the rows show the counts.
     */
    private void processSubRecs(JSONObject dict) throws Exception {
        JSONArray listArray = General.getJsonArrayFormObject(dict, "subrecs");
        for(int dictCount = 0; dictCount < listArray.length(); dictCount++){
            JSONObject aDict = listArray.getJSONObject(dictCount);
            int subID = General.getIntFromObject(aDict, "sub_id");

            // A sub_id that is not in sub_list, for example one that a search has filtered out, is
            // skipped.
            JSONObject subDict = General.findDictKeyNumber(sub_list, "sub_id", subID);
            if(subDict != null){
                subDict.put("no_crfs", General.getIntFromObject(aDict, "no_crfs"));
            }
        }

        reloadData();
        bFinishedLoad = true;
    }

    /**
     * Called from the swipe button with an adapter position, which is an index into the current
     * sub_list.
     */
    private void deleteSubject(int position){
        try{
            JSONObject subDict = sub_list.getJSONObject(position);
            // The right stored under key "12" in subAccessRights must be true, or the delete stops
            // here.
            if(!General.getBooleanFromObject(subAccessRights, "12")){
                Utilities.showAlert(requireContext(), "No Delete Rights",
                        "You have no delete rights, therefore swipe to delete will not work, " +
                                "this subject will not be deleted");
                // Redraws every row so the swiped row is shown again instead of staying open on
                // its delete button.
                adapter.notifyDataSetChanged();
                return;
            }

            String sub_profile_id = General.getStringFromObject(subDict, "sub_profile_id");
            int sub_id = General.getIntFromObject(subDict, "sub_id");

            // DeleteEventFragment receives the site name as it appears in the dropdown, plus the
            // subject's profile ID and id.
            Bundle bundle = new Bundle();
            bundle.putParcelable("Info", info);
            bundle.putString("site", ddSite1.getCurrentText());
            bundle.putString("sub", sub_profile_id);
            bundle.putInt("sub_id", sub_id);
            bundle.putString("title", "Delete Subject");

            DeleteEventFragment fragment = new DeleteEventFragment();
            fragment.setArguments(bundle);
            ((HomeActivity) requireActivity()).goToFragment(fragment);

        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    @OnClick(R.id.btnKeyView)
    void showKeyView(){
        Common.showKeyView(requireActivity().getSupportFragmentManager(), info);
    }

    /**
     * Posts the new curr_site_id to the server and then calls loadSystem. On success the dropdown,
     * the lists and the add button are all rebuilt from the server's reply, including
     * current_site_id.
     */
    private void ddChangeSite(int siteID){
        try{
            JSONObject dict = new JSONObject();
            dict.put("curr_site_id", siteID);

            String fullURL = info.wsURL.concat("/actionitem/1");
            activityIndicator.show();
            new APIHelper(requireContext(), info).jsonObjectPostRequest(fullURL, dict, (result, success) -> {
                activityIndicator.cancel();
                if (!success) return;

                loadSystem();
            });

        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The button is disabled against repeated taps. It is re-enabled when no site matches the
     * dropdown, in processVerifySub or when its request fails, or when the profile dialog rejects
     * empty input or is cancelled. When forcesp is set and omitsp is not, the profile dialog is
     * skipped.
     */
    @OnClick(R.id.btnAddSubject)
    void addTapped(){
        try{
            btnAddSubject.setEnabled(false);
            JSONObject currSite = getSiteDictFromDD();
            if(currSite == null){
                btnAddSubject.setEnabled(true);
                return;
            }

            if(!omitsp && forcesp){
                moveToFormRender(null);
            }else{
                showProfileTextField();
            }

        }catch (Exception e){
            Log.e("AddSUB", e.toString());
        }
    }

    /**
     * Passes the sub_list shown at this moment, which may be filtered, as a JSON string.
     */
    @OnClick(R.id.btnHandOff)
    void handOffTapped(){
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putString("sub_list", sub_list.toString());

        HandoffFragment fragment = new HandoffFragment();
        fragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    @OnClick(R.id.btnPDF)
    void pdfTapped(){
        moveToPrintSubject(sub_list);
    }

    /**
     * A single JSONObject goes under "subInfo"; anything else, such as the whole sub_list from the
     * header button, goes under "subList". Either way it is sent as its toString text.
     */
    private void moveToPrintSubject(Object subData){
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putString(subData instanceof JSONObject ? "subInfo" : "subList", subData.toString());

        PrintSubjectFragment fragment = new PrintSubjectFragment();
        fragment.setArguments(bundle);
        fragment.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * When omitsp is off, the profile ID is checked with the server first, and a null becomes an
     * empty string. When omitsp is on, it goes straight to registration with no server check.
     */
    private void continueOn(String spi){
        try{
            if(!omitsp){
                if(spi == null) spi = "";
                activityIndicator.show();

                JSONObject dict = new JSONObject();
                dict.put("spi", spi);

                // spi is reassigned above, so the lambda needs this copy that is never reassigned.
                String finalSpi = spi;
                String fullURL = info.wsURL.concat("/subject/13");
                new APIHelper(getContext(), info).jsonObjectPostRequest(fullURL, dict, (result, success) -> {
                    activityIndicator.dismiss();
                    // A failed request re-enables the add button, because processVerifySub, which
                    // normally does that, is not reached.
                    if(!success){ btnAddSubject.setEnabled(true); return; }

                    processVerifySub(result, finalSpi);
                });
            }else{
                moveToFormRender(spi != null ? spi : "");
            }
        }catch (Exception e){
            Log.e("", e.toString());
        }
    }

    /**
     * The add button is enabled again in both branches. A duplicate ID only shows an alert, so the
     * user has to tap Add again to try another ID.
     */
    private void processVerifySub(JSONObject object, String spi){
        btnAddSubject.setEnabled(true);
        boolean dupFound = General.getBooleanFromObject(object, "duplicate");
        if(dupFound){
            Utilities.showAlert(getContext(), getString(R.string.dup_spi),
                    getString(R.string.dup_spi_desc));
        }else{
            moveToFormRender(spi);
        }
    }

    /**
     * Opens the registration form for the site selected in the dropdown. The site id and version
     * come from that site and the form id from regFormID, while the transaction, version-entry,
     * subject, interval and foreign-key ids are fixed at -1. registerForm fills some of these from
     * a subject instead.
     */
    private void moveToFormRender(String spi){
        try{
            JSONObject currSite = getSiteDictFromDD();

            FRModel frModel = new FRModel();
            frModel.setIntID(-1);
            frModel.setSiteID(General.getIntFromObject(currSite, "site_id"));
            frModel.setFormID(regFormID);
            frModel.setTransID(-1);
            frModel.setVeeID(-1);
            frModel.setVerID(General.getIntFromObject(currSite, "site_version"));
            frModel.setSubID(-1);
            frModel.setFkID(-1);
            frModel.setLevel(3);
            frModel.setFormType(3);

            // When forcesp skips the dialog, spi is null and no profile ID is set on the model.
            if(spi != null) frModel.setSpi(spi);
            frModel.setInfo(info);
            Common.moveToFormRender(requireActivity(), frModel);

        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Returns the active site whose site_id equals the dropdown's value. It returns null when none
     * matches, as with the "all sites" value 0 unless a site has id 0.
     */
    private JSONObject getSiteDictFromDD() throws Exception {
        int dd_site_id = ddSite1.getCurrentValue();
        for(int dictCount = 0; dictCount < site_list.length(); dictCount++){
            JSONObject dict = site_list.getJSONObject(dictCount);
            int site_id = General.getIntFromObject(dict, "site_id");
            if(site_id == dd_site_id){
                return dict;
            }
        }

        return null;
    }

    /**
     * Posts the tapped subject's id as curr_sub_id. The navigation happens in processSaveSubject,
     * which reads currObject again when the reply arrives.
     */
    private void continueToSubject() throws Exception {
        if(currObject == null){ return; }

        Bundle bundle = new Bundle();
        bundle.putInt("sub_id", General.getIntFromObject(currObject, "sub_id"));
        bundle.putInt("site_id", General.getIntFromObject(currObject, "site_id"));
        bundle.putParcelable("Info", info);
        bundle.putString("subAccessRights", subAccessRights.toString());

        JSONObject aDict = new JSONObject();
        aDict.put("curr_sub_id", General.getIntFromObject(currObject, "sub_id"));

        String fullURL = info.wsURL.concat("/actionitem/2");
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectPostRequest(fullURL, aDict, (result, success) -> {
            activityIndicator.dismiss();
            if (!success) return;

            try{
                processSaveSubject(result);
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
        });

    }

    private void processSaveSubject(JSONObject dict) throws Exception {
        String error = General.getErrorFromObject(dict);
        if(!error.isEmpty()){
            Utilities.showAlert(requireContext(), getString(R.string.error_saving_default_subject), error);
            return;
        }

        // The tapped subject is checked again, because currObject could be null once the reply
        // arrives.
        if(currObject == null){ return; }

        // Goes to SVViewFragment, with this fragment as its target under code 1, when scheduling
        // is on and info.bDefInterval is off. Otherwise it opens SchVisitFragment for the subject
        // directly.
        if(bUseSch && !info.bDefInterval){
            Bundle bundle = new Bundle();
            bundle.putParcelable("Info", info);

            SVViewFragment fragment = new SVViewFragment();
            fragment.setArguments(bundle);
            fragment.setTargetFragment(this, 1);
            ((HomeActivity) requireActivity()).goToFragment(fragment);
        }else{
            Bundle bundle = new Bundle();
            bundle.putInt("sub_id", General.getIntFromObject(currObject, "sub_id"));
            bundle.putInt("site_id", General.getIntFromObject(currObject, "site_id"));
            bundle.putParcelable("Info", info);
            bundle.putString("subAccessRights", subAccessRights.toString());

            SchVisitFragment fragment = new SchVisitFragment();
            // SchVisitFragment gets the same JSONObject that is held in sub_list, not a copy made
            // from its text.
            fragment.setSubDict(currObject);
            fragment.setArguments(bundle);
            ((HomeActivity) requireActivity()).goToFragment(fragment);
        }
    }

    /**
     * Only reached from a row tap when consent is in use and the subject has not consented. It
     * asks the server about the subject's consent for its version.
     */
    private void checkSubjectNeedsToConsent(JSONObject dict) throws Exception {
        int sub_id = General.getIntFromObject(dict, "sub_id");
        int sub_ver_id = General.getIntFromObject(dict, "sub_ver_id");

        activityIndicator.show();
        // %s formats the int ids as plain decimals. For example sub_id 42 with sub_ver_id 3 gives
        // "/epro/2/42/3".
        String fullURL = String.format("%s/epro/2/%s/%s", info.wsURL, sub_id, sub_ver_id);
        new APIHelper(getContext(), info).jsonObjectGetRequest(fullURL, (result, success) -> {
            activityIndicator.dismiss();
            if (!success) return;

            processSubCon(result);
        });
    }

    private void processSubCon(JSONObject dict){
        try{
            String error = General.getErrorFromObject(dict);
            if(!error.isEmpty()){
                Utilities.showWsError(requireContext(), getString(R.string.error_getting_data), error);
                return;
            }

            // Only a true "paper_consent" lets the subject open. The rights and record-status
            // checks in the row click are not run on this path.
            if(General.getBooleanFromObject(dict, "paper_consent")){
                continueToSubject();
            }else{
                Utilities.showAlert(requireContext(), getString(R.string.sub_not_consented),
                        getString(R.string.sub_not_consented_desc));
            }

        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Opens the registration form for an existing subject. The right under key "11" is required,
     * and the transaction, version and subject ids come from the subject's own record.
     */
    private void registerForm(JSONObject subject){
        if(!General.getBooleanFromObject(subAccessRights,"11")){
            Utilities.showAlert(requireContext(), getString(R.string.no_view_subject_reg_rights),
                    getString(R.string.no_view_subject_reg_access));
            return;
        }
        FRModel frModel = new FRModel();
        frModel.setIntID(-1);
        frModel.setSiteID(General.getIntFromObject(subject, "site_id"));
        frModel.setFormID(regFormID);
        frModel.setTransID(General.getIntFromObject(subject, "sub_reg_trans_id"));
        frModel.setVeeID(-1);
        frModel.setVerID(General.getIntFromObject(subject, "sub_ver_id"));
        frModel.setSubID(General.getIntFromObject(subject, "sub_id"));
        frModel.setFkID(-1);
        frModel.setLevel(3);
        frModel.setFormType(3);
        frModel.setInfo(info);
        Common.moveToFormRender(requireActivity(), frModel);
    }

    /**
     * Saves the subject in the subDict field, fetches its records and opens the visit window with
     * them.
     */
    private void displayAllVisitWindow(JSONObject subDict){
        this.subDict = subDict;

        int sub_id = General.getIntFromObject(this.subDict, "sub_id");
        String fullURL = String.format("%s/subject/3/%s/-1", info.wsURL, sub_id);
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(fullURL, (result, success) -> {
            activityIndicator.cancel();
            try{
                // The reply is read whatever the value of success; if it has no "rec_list", the
                // exception is logged and no dialog opens.
                formRecs = result.getJSONArray("rec_list");
                showSubjectInfo(formRecs, subDict);
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
        });
    }

    /**
     * Everything is passed as JSON strings in the arguments, so the dialog works on copies and not
     * on the objects in sub_list.
     */
    private void showSubjectInfo(JSONArray formRecs, JSONObject subDict){
        if(formRecs != null){
            Bundle bundle = new Bundle();
            bundle.putInt("siteID", General.getIntFromObject(subDict, "site_id"));
            bundle.putString("subDict", subDict.toString());
            bundle.putParcelable("Info", info);
            bundle.putString("visits", formRecs.toString());
            bundle.putString("subAccessRights", subAccessRights.toString());

            VisitWindowDialog visitWindowDialog = new VisitWindowDialog();
            visitWindowDialog.setArguments(bundle);
            visitWindowDialog.show(requireActivity().getSupportFragmentManager(), null);
        }
    }

    private boolean hasPermissions(String ...permissions) { //String... permissions is var args. This is just an unknown number of arguments.
        boolean hasAllPermissions = true;

        // Gives true for null or no permissions, and stops at the first permission not granted.
        if (permissions != null) {
            for (String s : permissions) {
                if (ContextCompat.checkSelfPermission(requireContext(), s) != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                    break;
                }
            }
        }

        return hasAllPermissions;
    }

    /**
     * Opens a two-button alert. The settings button opens this app's details page, built from the
     * package name.
     */
    private void showAlertPermission(){
        isRationalShowed = true;

        Utilities.customAlert(requireContext(),"Permissions Required",
                "You have forcefully denied some of the required permissions for this " +
                "action. Please open settings, go to permissions and allow them.",
                getString(R.string.settings), getString(R.string.cancel),
                () -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts
                        ("package", requireActivity().getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)), null);
    }

    /**
     * Handles only request code 1. For each denied permission from the list where Android would
     * show no rationale, the settings alert is shown once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if(requestCode == 1){
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale;

                    // Below API 23 the rationale check does not exist, so showRationale is true
                    // and the alert never appears there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = shouldShowRequestPermissionRationale( permission );
                    } else {
                        showRationale = true;
                    }

                    // Android reports no rationale after the user has chosen not to be asked
                    // again, so the settings page is the only way left to grant the permission.
                    if (! showRationale && ( permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            permission.equals(Manifest.permission.RECORD_AUDIO) ||
                            permission.equals(Manifest.permission.CAMERA))) {

                        if(!isRationalShowed){
                            showAlertPermission();
                        }
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the profile ID dialog in code: a card holding a vertical layout with the text field,
     * a hidden error label and an end-aligned row with Cancel and the confirm button.
     */
    private void showProfileTextField(){
        int padding = Utilities.dpToPx(5);
        int buttonMinWidth = Utilities.dpToPx(50);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(requireContext());

        CardView cardview = new CardView(requireContext());
        cardview.setRadius(padding);
        mBuilder.setView(cardview);

        LinearLayout linearLayout = new LinearLayout(requireContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        EditText txtProfile =  new EditText(requireContext());
        txtProfile.setFocusableInTouchMode(true);
        txtProfile.setSingleLine();
        txtProfile.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtProfile.setHint(getString(R.string.subject_profile_ID));

        mParam.setMargins(padding, padding + padding, padding, padding);
        linearLayout.addView(txtProfile, mParam);

        LinearLayout.LayoutParams warningParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        warningParams.setMargins(padding + padding, padding, padding, padding);
        TextView txtError = new TextView(requireContext());
        txtError.setTextSize(12);
        txtError.setText(String.format("* %s", getString(R.string.profile_ID_required)));
        txtError.setTextColor(ContextCompat.getColor(requireContext(), R.color.material_600_red));
        txtError.setVisibility(View.GONE);
        linearLayout.addView(txtError, warningParams);

        // Any edit hides the error label again before the text changes.
        txtProfile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                txtError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        LinearLayout buttonLayout = new LinearLayout(requireContext());
        buttonLayout.setGravity(Gravity.END);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(buttonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams mParamButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParamButton.setMargins(padding, padding, padding, padding);

        AlertDialog alertDialog = mBuilder.create();
        // The dialog cannot be closed with back or an outside touch. The two buttons are the only
        // way out, and both leave the add button in a known state.
        alertDialog.setCancelable(false);
        TextView btnNegative = new TextView(requireContext());
        btnNegative.setText(getString(R.string.cancel));
        btnNegative.setMinWidth(buttonMinWidth);
        // Cancel has to re-enable the add button, which addTapped disabled.
        btnNegative.setOnClickListener(v -> {
            alertDialog.dismiss();
            btnAddSubject.setEnabled(true);
        });
        General.makeBuilderButton(btnNegative, info.segColor);
        buttonLayout.addView(btnNegative, mParamButton);

        // A blank server label falls back to the "add" string. The field itself is overwritten, so
        // later dialogs reuse the result.
        subBtnText = subBtnText.trim().isEmpty() ? getString(R.string.add) : subBtnText;
        TextView btnPositive = new TextView(requireContext());
        btnPositive.setText(subBtnText);
        btnPositive.setMinWidth(Utilities.dpToPx(60));
        btnPositive.setOnClickListener(v -> {
            String spi = txtProfile.getText().toString();
            // When omitsp is on, empty or blank input shows the error and leaves the dialog open.
            // Any other input closes the dialog and goes on to continueOn.
            if (omitsp && spi.trim().isEmpty()) {
                txtError.setVisibility(View.VISIBLE);
                btnAddSubject.setEnabled(true);
                return;
            }
            alertDialog.dismiss();
            continueOn(spi);
        });
        General.makeBuilderButton(btnPositive, info.segColor);
        buttonLayout.addView(btnPositive, mParamButton);

        cardview.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A transparent window lets the card's rounded corners show without the default dialog
        // background behind them.
        if(alertDialog.getWindow() != null){
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }
    @Override
    public boolean onBackPressed() { return true; }

    @Override
    public void onDestroyView() {
        // Stops any pending check, so the batch loop stops when the view goes away.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void helpPressed(boolean helpMode) {
        rlContainer.enableHelpMode(info, helpMode, 5);
    }

    /**
     * Binds each row to the entry of sub_list at its position. Click handlers keep no index of
     * their own and read the row's index back from the view id, so they use sub_list as it is when
     * the click happens.
     */
    private class SubjectAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, final int position) {
            try{
                // The layout sizes and visibilities are set again on every bind, because recycled
                // holders arrive with their previous state.
                configureRow(holder);

                final JSONObject aDict = sub_list.getJSONObject(position);

                String site_version = General.getStringFromObject(aDict, "sub_ver_txt");
                holder.lblTitle.setText(General.getStringFromObject(aDict, "log_val"));
                // Shows whatever no_crfs the subject has at the moment, and processSubRecs fills
                // it in as each batch arrives.
                holder.lblDisclosure.setText(String.format("CRFs: %s", General.getStringFromObject(aDict, "no_crfs")));

                String short_cohort = General.getStringFromObject(aDict, "coh_desc");
                // A format with no specifier returns an empty string, so the cohort shows only
                // when it is in use and the change right is held. With coh_desc "A" that gives " -
                // A".
                String cohort = String.format((info.use_cohort && bChangeCohort) ? " - %s" : "", short_cohort);

                // Paper consent is checked first. Otherwise the consent state shows only when
                // consent is in use. Example: site "North", sub_ver_txt "2", cohort " - A" and a
                // consented subject give "North (2) - A - Consented".
                String UsingPaperConsent = "";
                boolean usesPaperConsent = General.getBooleanFromObject(aDict, "uses_paper_consent");
                if (usesPaperConsent){
                    UsingPaperConsent =" - Using Paper Consent";
                }else{
                    boolean sub_consent = General.getBooleanFromObject(aDict, "sub_consent");
                    UsingPaperConsent = info.use_consent ? ( sub_consent ? " - Consented" : " - NOT CONSENTED") : "";
                }

                holder.lblSubDetail.setText(String.format("%s (%s)%s%s",
                        General.getStringFromObject(aDict, "site_name"), site_version, cohort, UsingPaperConsent));

                holder.lblDetail.setText(General.getStringFromObject(aDict, "sub_profile_id"));
                Drawable statusDrawable = CommonFunctions.getSatusIcon(requireContext(), aDict, "sub_reg_status");

                holder.btnStatus.setBackground(statusDrawable);
                // The row position is stored as the view id, so the click can read it back with
                // v.getId() and fetch that subject from sub_list.
                holder.btnStatus.setId(position);
                holder.btnStatus.setOnClickListener(v -> {
                    try{
                        registerForm(sub_list.getJSONObject(v.getId()));
                    }catch (JSONException e){
                        Log.e(TAG, e.toString());
                    }
                });

                // The row carries its position in its id too, and both the long press and the
                // click read it from there.
                holder.row.setId(position);
                // The rights alert returns false, leaving the long press unconsumed, so Android
                // also delivers a click to the row on release. Otherwise the long press is consumed.
                holder.row.setOnLongClickListener(v -> {
                    try{
                        if(info.rightGranted(7, 110, info.study_rights_list)){
                            Utilities.showAlert(getContext(), getString(R.string.hide_longitudinal_list_rights),
                                    getString(R.string.hide_longitudinal_list_access));
                            return false;
                        }
                        displayAllVisitWindow(sub_list.getJSONObject(v.getId()));
                    }catch (JSONException e){
                        Log.e(TAG, e.toString());
                    }
                    return true;
                });

                // The checks run in order: unconsented subjects take the asynchronous consent
                // check, a record_status of 2 shows an alert, and the right under key "15" is
                // required before the subject opens.
                holder.row.setOnClickListener(v -> {
                    try{
                        // currObject is set before any check, because continueToSubject and
                        // processSaveSubject read it after their requests return.
                        currObject = sub_list.getJSONObject(v.getId());
                        boolean subject_consented = General.getBooleanFromObject(currObject, "sub_consent");
                        if (info.use_consent && !subject_consented){
                            checkSubjectNeedsToConsent(currObject);
                            return;
                        }

                        int record_status = General.getIntFromObject(currObject, "record_status");
                        if(record_status == 2){
                            Utilities.showAlert(requireContext(), getString(R.string.form_contains_errors),
                                    getString(R.string.form_with_no_errors));
                            return;
                        }

                        if(!General.getBooleanFromObject(subAccessRights,"15")){
                            Utilities.showAlert(requireContext(), getString(R.string.no_subject_record_page_rights),
                                    getString(R.string.no_subject_record_page_access));
                            return;
                        }
                        continueToSubject();
                    }catch (Exception e){
                        Log.e(TAG, e.toString());
                    }
                });

                // The cohort button appears under the same condition as the cohort text in the
                // detail line.
                holder.btnDisclosure.setVisibility(info.use_cohort && bChangeCohort ? View.VISIBLE : View.GONE);
                holder.btnDisclosure.setId(position);
                holder.btnDisclosure.setOnClickListener(v -> {

                    try{
                        final JSONObject sub = sub_list.getJSONObject(v.getId());

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Info", info);
                        bundle.putString("subInfo", sub.toString());

                        ChangeCohortFragment fragment = new ChangeCohortFragment();
                        fragment.setArguments(bundle);
                        // sub is the same object held in sub_list, so the new cohort is written in
                        // place and the row redraws with it through the list's current adapter (the
                        // CRF counts may have replaced this one since the dialog opened).
                        fragment.setCallBack(object -> {
                            try{
                                int coh_id = General.getIntFromObject(object, "coh_id");
                                String short_desc = General.getStringFromObject(object, "coh_desc");

                                sub.put("coh_id", coh_id);
                                sub.put("coh_desc", short_desc);
                                adapter.notifyDataSetChanged();
                            }catch (JSONException e){
                                Log.e(TAG, e.toString());
                            }
                        });

                        fragment.show(requireActivity().getSupportFragmentManager(), null);

                    }catch (JSONException e){
                        Log.e(TAG, e.toString());
                    }
                });

                // A row's PDF button passes a single subject, so moveToPrintSubject sends it under
                // "subInfo".
                holder.btnPDF.setId(position);
                holder.btnPDF.setOnClickListener(v -> {
                    try{
                        moveToPrintSubject(sub_list.getJSONObject(v.getId()));

                    }catch (Exception e){
                        Log.e("BtnPDF", e.toString());
                    }
                });
            }catch (Exception e){
                Log.e(TAG, e.toString());
            }
        }

        /**
         * One 28 dp layout params object with 5 dp margins is shared by both icon buttons, and
         * both icons are tinted with the text colour.
         */
        private void configureRow(@NonNull SubjectsViewHolder holder) {
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(Utilities.dpToPx(28), Utilities.dpToPx(28));
            buttonParams.setMargins(Utilities.dpToPx(5), Utilities.dpToPx(5), Utilities.dpToPx(5), Utilities.dpToPx(5));
            holder.btnDisclosure.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.schedule));
            holder.btnDisclosure.getBackground().setTint(ContextCompat.getColor(requireContext(), R.color.text_color));
            holder.btnDisclosure.setLayoutParams(buttonParams);

            holder.btnPDF.setVisibility(info.userEmail.contains("tester.a") ? View.VISIBLE : View.GONE);
            holder.btnPDF.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.ic_pdf));
            holder.btnPDF.getBackground().setTint(ContextCompat.getColor(requireContext(), R.color.text_color));
            holder.btnPDF.setLayoutParams(buttonParams);

            holder.lblTitle.setTextSize(15f);
            holder.lblDetail.setTextSize(15f);
            holder.lblSubDetail.setTextSize(11f);
            holder.lblDisclosure.setTextSize(11f);

            holder.lblDetail.setVisibility(View.VISIBLE);
            holder.lblSubDetail.setVisibility(View.VISIBLE);
            holder.lblDisclosure.setVisibility(View.VISIBLE);
        }

        /**
         * The list shows zero rows until processSites has loaded sub_list.
         */
        @Override
        public int getItemCount() {
            return sub_list != null ? sub_list.length() : 0;
        }
    }

    /**
     * Rebuilds sub_list from fullSubjectList and keeps only subjects of active sites. An empty
     * query keeps all of them; otherwise a subject is kept when its trimmed log_val or its profile
     * ID contains the query, ignoring case. Example: "ab" matches log_val "Lab-01".
     */
    private void filter(String searchText){
        try{
            // sub_list is replaced rather than emptied, so row positions and swipe positions from
            // then on index the filtered list.
            sub_list = new JSONArray();
            // A search before the first load works on an empty list, and sub_list ends up empty.
            fullSubjectList = fullSubjectList == null ? new JSONArray() : fullSubjectList;
            for (int i = 0; i < fullSubjectList.length(); i++){
                JSONObject aDict = fullSubjectList.getJSONObject(i);
                int site_id = General.getIntFromObject(aDict, "site_id");
                String profile = General.getStringFromObject(aDict, "sub_profile_id");

                String logVal = "";
                if(General.findDictKeyNumber(site_list, "site_id", site_id) != null){
                    if(searchText.length() == 0){
                        sub_list.put(aDict);
                    }else{
                        if(aDict.has("log_val")) {
                            logVal = General.getStringFromObject(aDict, "log_val").trim();
                        }

                        if(logVal.toLowerCase().contains(searchText.toLowerCase())
                                || profile.toLowerCase().contains(searchText.toLowerCase())) {
                            sub_list.put(aDict);
                        }
                    }
                }
            }
            // The adapter exists only after the first load, so an early search changes the data
            // without redrawing.
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }catch (JSONException e){
            Log.e(TAG, e.toString());
        }
    }
}
