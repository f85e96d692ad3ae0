/*
 * Loads the active sites and their subjects from the web service, then the record and diary lists
 * for the current subject, and shows the records as a five-column table under site and subject
 * dropdowns. Control runs setupSystem, then processSiteList, which starts the second request, then
 * processRecList, which fills the dropdowns and attaches TableAdapter. The site and subject
 * arrays, formRecs, ediary_list, colWidth and cons_form_id are set by these loads and read by the
 * adapter and the row click handler. Changing a dropdown or assigning a diary to a row posts the
 * change and then reruns setupSystem to reload everything.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.fragments.reports.supportinglayouts.AssignEDFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.EmptyViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EDReportFragment extends Fragment {

    private static final String TAG = "EDReportFragment";

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.tableView) RecyclerView tableView;
    @BindView(R.id.ll_header) LinearLayout llHeader;
    @BindView(R.id.ddSite) CSpinner ddSite;
    @BindView(R.id.ddSubject) CSpinner ddSubject;
    @BindView(R.id.rlParent) RelativeLayout rlParent;

    /**
     * Set only when the fragment has arguments; setupSystem and every request read both of these.
     */
    private Info info;
    private AlertDialog activityIndicator;

    /**
     * formRecs backs the table rows, and ediary_list is handed unchanged to AssignEDFragment as
     * the list of choices.
     */
    private JSONArray formRecs;
    private JSONArray ediary_list;
    /**
     * siteArray keeps only active sites, and subArray keeps only subjects whose site_id is in
     * siteArray.
     */
    private JSONArray siteArray;
    private JSONArray subArray;
    /**
     * currTransID keeps the tapped row's trans_id so the assignment callback can send it later.
     */
    private int currSite, currSub, currTransID;
    /**
     * colWidth is the pixel width shared by every header label and every row cell. cons_form_id is
     * compared with each row's form_id.
     */
    private int colWidth, cons_form_id;
    /**
     * Stays null until the first record list loads, so onConfigurationChanged checks it before
     * refreshing.
     */
    private TableAdapter tableAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ed_report, container,false);
        // Binding must come before setupSystem, because setSize writes to navTitle and llHeader at
        // once.
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }

        setupSystem();

        return view;
    }

    /**
     * Recomputes colWidth for the new screen width and rebuilds the header, then rebinds the rows
     * so their cells take the new width as well.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        setSize();
        if (tableAdapter != null)
            tableAdapter.notifyDataSetChanged();
        super.onConfigurationChanged(newConfig);
    }

    private void setSize() {
        navTitle.setText(getString(R.string.ediary_report));
        btnBack.setVisibility(View.VISIBLE);

        // On phones the table is 1.5 times the screen width and split into five columns. For
        // example, 1080 px gives 1620 and then 324 px per column, while a 1600 px tablet gives
        // 320.
        int width = Utilities.getScreenWidth(requireActivity());
        if (!Utilities.isTablet(requireContext()))
            width = (int) (width * 1.5);
        colWidth = width / 5;

        addHeader();
    }

    private void addHeader() {
        // Clearing first keeps reloads and rotations from stacking duplicate header labels; the
        // five labels line up with the five cells built in onBindViewHolder.
        llHeader.removeAllViews();

        Common.makeLabel(llHeader, getString(R.string.form), colWidth);
        Common.makeLabel(llHeader, getString(R.string.date), colWidth);
        Common.makeLabel(llHeader, getString(R.string.status), colWidth);
        Common.makeLabel(llHeader, getString(R.string.visit), colWidth);
        Common.makeLabel(llHeader, getString(R.string.edsing), colWidth);
    }

    /**
     * Serves both as the first load and as the refresh after any change, so the content is hidden
     * until processRecList makes it visible again.
     */
    private void setupSystem() {
        setSize();

        rlParent.setVisibility(View.GONE);
        String url = info.wsURL.concat("/site/2");

        // The indicator stays up across both chained requests. It is dismissed in the second
        // request's callback, or here when the first request fails.
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, isSuccess) -> {
            if (isSuccess) {
                try {
                    processSiteList(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }else
                activityIndicator.dismiss();
        });
    }

    private void processSiteList(JSONObject json) throws JSONException {
        String error = General.getErrorFromObject(json);
        if (error.isEmpty()) {
            // These are the server's current selections, later used to preselect the dropdowns and
            // to build the record URL.
            currSite = General.getIntFromObject(json, "current_site_id");
            currSub = General.getIntFromObject(json, "curr_sub_id");

            JSONArray sArray = General.getJsonArrayFormObject(json, "site_list");
            siteArray = new JSONArray();
            for (int s = 0; s < sArray.length(); s++) {
                JSONObject dict = sArray.getJSONObject(s);
                boolean active = General.getBooleanFromObject(dict, "site_active");
                if (active)
                    siteArray.put(dict);
            }

            JSONArray subList = General.getJsonArrayFormObject(json, "subject_list");
            subArray = new JSONArray();
            // A subject is kept only when findDictKeyNumber finds a non-empty active site with the
            // same site_id, so subjects of inactive sites drop out.
            for (int s = 0; s < subList.length(); s++) {
                JSONObject dict = subList.getJSONObject(s);
                int siteId = General.getIntFromObject(dict, "site_id");
                JSONObject siteDict = General.findDictKeyNumber(siteArray, "site_id", siteId);
                if (siteDict != null && siteDict.length() > 0)
                    subArray.put(dict);
            }

            // When no current subject is set (0 or below), the first listed subject is used; when
            // the list is empty, the id becomes -1. For example, curr_sub_id 0 with a first sub_id
            // of 42 gives 42. A positive id with an empty list also becomes -1.
            if (currSub <= 0 && subArray.length() > 0) {
                currSub = General.getIntFromObject(subArray.getJSONObject(0), "sub_id");
            }else if (subArray.length() <= 0) {
                currSub = -1;
            }

            for (int s = 0; s < subArray.length(); s++) {
                JSONObject dict = subArray.getJSONObject(s);
                int subID = General.getIntFromObject(dict, "sub_id");
                if (subID == currSub)
                    break;
            }

            cons_form_id = General.getIntFromObject(json, "cons_form_id");

            // The subject id goes into the path with a trailing -1, for example
            // ".../subject/6/42/-1".
            String url = String.format("%s/subject/6/%s/%s", info.wsURL, currSub, -1);

            new APIHelper(getContext(), info).jsonObjectGetRequest(url, (response, isSuccess) -> {
                // Dismissed before the success check so the indicator closes on both outcomes of
                // the second request.
                activityIndicator.dismiss();
                if (isSuccess) {
                    try {
                        processRecList(response);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        } else {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_loading_site), error);
        }
    }

    private void processRecList(JSONObject json) throws JSONException {
        String error = General.getErrorFromObject(json);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_accessing_subject), error);
        }else {
            formRecs = General.getJsonArrayFormObject(json, "rec_list");
            ediary_list = General.getJsonArrayFormObject(json, "diary_list");

            // Site choices use site_name as the label and site_id as the value. Choosing one calls
            // ddChanged(true).
            JSONArray jArray = new JSONArray();
            for (int s = 0; s < siteArray.length(); s++) {
                JSONObject dict = siteArray.getJSONObject(s);
                int siteID = General.getIntFromObject(dict, "site_id");
                String siteName = General.getStringFromObject(dict, "site_name");
                jArray.put(General.makeChoice(siteName, siteID, true));
            }

            ddSite.setFieldValue(jArray, currSite);
            ddSite.setEventListener((view, value, text) -> ddChanged(true));

            jArray = new JSONArray();
            for (int s = 0; s < subArray.length(); s++) {
                JSONObject dict = subArray.getJSONObject(s);
                int subID = General.getIntFromObject(dict, "sub_id");
                String subjectID = General.getStringFromObject(dict, "sub_profile_id");
                String epro_email = General.getStringFromObject(dict, "epro_email");
                // The email is appended in parentheses only when it is non-blank and
                // General.isCompany accepts it; otherwise the label is just sub_profile_id.
                boolean isCompany = !epro_email.trim().isEmpty() && General.isCompany(epro_email);
                subjectID = String.format("%s%s", subjectID, (isCompany ? String.format(" (%s)", epro_email) : ""));
                jArray.put(General.makeChoice(subjectID, subID, true));
            }

            ddSubject.setFieldValue(jArray, currSub);
            ddSubject.setEventListener((view, value, text) -> ddChanged(false));

            // The content is revealed only after both dropdowns have been filled from this
            // response.
            rlParent.setVisibility(View.VISIBLE);

            // A fresh adapter is built on each load, and decorateTable attaches it to tableView.
            tableAdapter = new TableAdapter();
            CommonFunctions.decorateTable(requireContext(), 0, tableView, tableAdapter);
        }
    }

    /**
     * Posts only the dropdown that changed, as curr_site_id to actionitem/1 or as curr_sub_id to
     * actionitem/2. On a response with no error it calls setupSystem, which reads the current ids
     * back from the site request. A JSON or request setup exception is only logged.
     */
    private void ddChanged(boolean isSiteDD) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (isSiteDD)
                jsonObject.put("curr_site_id", ddSite.getCurrentValue());
            else
                jsonObject.put("curr_sub_id", ddSubject.getCurrentValue());

            activityIndicator.show();
            String url = String.format("%s/actionitem/%s", info.wsURL, (isSiteDD ? 1 : 2));
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, jsonObject, (response, isSuccess) -> {
                activityIndicator.dismiss();
                if (isSuccess) {
                    String error = General.getErrorFromObject(response);
                    if (error.isEmpty()) {
                        setupSystem();
                    }else {
                        Utilities.showWsError(requireContext(), getString(R.string.error_getting_data), error);
                    }
                }
            });

        }catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    // MARK: Adapter
    private class TableAdapter extends RecyclerView.Adapter<EmptyViewHolder> {

        @NonNull
        @Override
        public EmptyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_query_report, parent, false);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmptyViewHolder holder, int position) {
            try {
                // Recycled holders still hold the previous row's cells, so they are cleared before
                // new ones are added.
                holder.layoutRow.removeAllViews();

                JSONObject dict = formRecs.getJSONObject(position);
                String form = General.getStringFromObject(dict, "form_name");
                String date = General.getStringFromObject(dict, "trans_date_txt");
                String ediary_name = General.getStringFromObject(dict, "ed_name");
                String int_name = General.getStringFromObject(dict, "int_name");
                // Blank names show as "N/A".
                if (int_name.trim().isEmpty())
                    int_name = "N/A";

                // The consent-form check comes first, so a row whose form_id equals cons_form_id
                // shows "Informed Consent" even when it has an ed_name. Only a blank name then
                // falls back to "No Diary Association".
                int form_id = General.getIntFromObject(dict, "form_id");
                if (form_id == cons_form_id)
                    ediary_name = "Informed Consent";
                if (ediary_name.trim().isEmpty())
                    ediary_name = "No Diary Association";

                Common.makeLabel(holder.layoutRow, form, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, date, Gravity.START, colWidth);

                // The status column shows an icon picked from form_status rather than text.
                Drawable statusIcon = CommonFunctions.getSatusIcon(getContext(), dict, "form_status");

                makeStatusButton(holder.layoutRow, colWidth, statusIcon);
                Common.makeLabel(holder.layoutRow, int_name, Gravity.START, colWidth);
                Common.makeLabel(holder.layoutRow, ediary_name, Gravity.START, colWidth);
                // Even positions get bg_color and odd positions get card_color, giving alternating
                // row shading.
                holder.layoutRow.setBackgroundColor(ContextCompat.getColor(requireContext(), position % 2 == 0 ? R.color.bg_color : R.color.card_color));
                holder.layoutRow.setPadding(0, Utilities.dpToPx(5), 0, Utilities.dpToPx(5));
                // The view id carries the row position; the click listener reads it back to find
                // the record, and it is reset on each bind so it tracks recycling.
                holder.layoutRow.setId(position);

                holder.layoutRow.setOnClickListener(v -> {
                    try {
                        JSONObject rec = formRecs.getJSONObject(v.getId());
                        int transID = General.getIntFromObject(rec, "trans_id");

                        assignED(transID);
                    }catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });
            } catch (Exception e) {
                Log.e("RoleRightsAudit", e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until the first record list has loaded.
            return formRecs != null ? formRecs.length() : 0;
        }

        /**
         * Centres an 18dp icon inside a container colWidth wide and full row height, so the status
         * column lines up with the header.
         */
        private void makeStatusButton(LinearLayout layoutRow, int colWidth, Drawable icon) {
            LinearLayout linearLayout = new LinearLayout(layoutRow.getContext());
            linearLayout.setGravity(Gravity.CENTER);

            ImageButton imageButton = new ImageButton(layoutRow.getContext());
            imageButton.setBackground(icon);
            linearLayout.addView(imageButton, new LinearLayout.LayoutParams(Utilities.dpToPx(18), Utilities.dpToPx(18)));

            layoutRow.addView(linearLayout, new LinearLayout.LayoutParams(colWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @OnClick(R.id.layoutBack)
    public void moveBack() {
        getParentFragmentManager().popBackStack();
    }

    // MARK: Assign ED
    private void assignED(int transID) {
        // Saved in a field because the assignment callback reads currTransID when it runs, not the
        // transID argument.
        currTransID = transID;
        AssignEDFragment fragment = new AssignEDFragment();
        fragment.seteDiaryList(info, ediary_list, transID);
        // The chosen ed_id is posted together with the saved trans_id. A response with no error
        // reloads the whole screen through setupSystem.
        fragment.setCallBack(ed_id -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("trans_id", currTransID);
                jsonObject.put("ed_id", ed_id);

                String url = info.wsURL.concat("/subject/14");
                activityIndicator.show();
                new APIHelper(getContext(), info).jsonObjectPostRequest(url, jsonObject, (response, isSuccess) -> {
                    activityIndicator.dismiss();
                    if (isSuccess) {
                        String error = General.getErrorFromObject(response);
                        if (!error.isEmpty()) {
                            Utilities.showWsError(requireContext(), getString(R.string.error), error);
                        }else {
                            setupSystem();
                        }
                    }
                });
            }catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        });
        // Shown through the parent fragment manager with no tag.
        fragment.show(getParentFragmentManager(), null);
    }
}
