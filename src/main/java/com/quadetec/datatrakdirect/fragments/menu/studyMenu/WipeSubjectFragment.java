/*
 * Shows the subjects for a site and wipes a chosen subject after the user confirms. onCreateView
 * reads an Info from the arguments and calls loadForm. That method GETs /site/2, and processSites
 * fills the site spinner and builds a list adapter over the returned subject_list. Choosing a site
 * POSTs /actionitem/1, and tapping a subject row POSTs /study/13 after a confirmation dialog. Each
 * successful response without an error string calls loadForm again, so the screen always shows
 * freshly fetched data. The fields info, activityIndicator and sub_list are shared by all these
 * steps.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WipeSubjectFragment extends Fragment {

    private static final String TAG = "WipeSubject";
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.rlContent)
    RelativeLayout rlContent;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblSite)
    TextView lblSite;
    @BindView(R.id.lblExistingSubjects)
    TextView lblExistingSubjects;
    @BindView(R.id.ddSite)
    CustomDD ddSite;
    @BindView(R.id.tableSubjects)
    RecyclerView tableSubjects;
    @BindView(R.id.ddSite1)
    CSpinner ddSite1;

    /**
     * Server settings taken from the "Info" argument; its wsURL is the base onto which every
     * endpoint path is appended.
     */
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * Subjects from the last /site/2 response. The adapter reads it on every bind, and each reload
     * replaces it.
     */
    private JSONArray sub_list;

    public WipeSubjectFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wipe_subject, container, false);
        ButterKnife.bind(this, view);

        // info and activityIndicator are set only when arguments are present; without them nothing
        // is loaded and the layout stays as inflated.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }
        return view;
    }

    private void setColors() {
        navTitle.setText(getString(R.string.wipe_subject));
        btnBack.setVisibility(View.VISIBLE);
        rlContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        // The content is hidden on every (re)load and shown again only in processSites, so after a
        // failed request it stays hidden.
        rlContent.setVisibility(View.GONE);
        lblSite.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblExistingSubjects.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    }

    private void loadForm() {
        setColors();
        activityIndicator.show();
        String endPoint = "/site/2";
        String urlStr = info.wsURL.concat(endPoint);
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(urlStr, (jsonResponse, success) -> {
            // The indicator is dismissed before success is checked, so it closes on failure too;
            // parse errors from processSites are only logged.
            activityIndicator.dismiss();
            if (success) {
                try {
                    processSites(jsonResponse);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processSites(JSONObject payload) throws JSONException {
        rlContent.setVisibility(View.VISIBLE);
        // The server's current site decides which spinner entry is preselected.
        int curr_site_id = General.getIntFromObject(payload, "current_site_id");
        JSONArray site_list = payload.getJSONArray("site_list");
        sub_list = payload.getJSONArray("subject_list");

        JSONArray choices = new JSONArray();
        // An "All Sites" entry with id 0 always comes first. With sites 5 "A" and 9 "B", the
        // choices are All Sites/0, A/5, B/9.
        choices.put(General.makeChoice("All Sites", 0, true));
        for (int i = 0; i < site_list.length(); i++) {
            JSONObject site = site_list.getJSONObject(i);
            int site_id = General.getIntFromObject(site, "site_id");
            String site_name = General.getStringFromObject(site, "site_name");
            choices.put(General.makeChoice(site_name, site_id, true));
        }
        ddSite1.setFieldValue(choices, curr_site_id);
        // The listener's data value is the selected choice's id, so picking All Sites sends 0.
        ddSite1.setEventListener((view, data, errorMsg) -> ddSiteChanged(data));
        // A new adapter is attached on each load. It reads sub_list at bind time, so it reflects
        // whatever the latest response stored.
        WipeSubjectFragment.SubjectAdapter subAdapter = new WipeSubjectFragment.SubjectAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableSubjects, subAdapter);
    }

    /**
     * Tells the server which site is current, then reloads the form on success so that the site
     * list and subjects match the new selection.
     */
    private void ddSiteChanged(int site_id) {
        try {
            activityIndicator.show();
            JSONObject payload = new JSONObject();
            payload.put("curr_site_id", site_id);
            String endPoint = "/actionitem/1";
            String urlStr = info.wsURL.concat(endPoint);
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(urlStr, payload, (jsonResponse, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    processSiteChange(jsonResponse);
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * A non-empty error string from the response shows an alert; an empty one means the switch
     * succeeded and the form is fetched again.
     */
    private void processSiteChange(JSONObject payload) {
        String error = General.getErrorFromObject(payload);
        if (!error.isEmpty()) {
            Utilities.showAlert(getContext(), getString(R.string.error_loading_sites), error);
        } else {
            loadForm();
        }
    }

    /**
     * Nothing is sent unless the user picks "yes"; the null last argument is passed as the "no"
     * action.
     */
    private void wipeSubject(JSONObject subject) {
        Utilities.customAlert(getContext(), getString(R.string.confirm_wipe_subject),
                getString(R.string.wipe_subject_alert), getString(R.string.yes),
                getString(R.string.no), () -> {
                    JSONObject payload = new JSONObject();
                    try {
                        // Only the subject's sub_id is sent to the server; the rest of the row
                        // object is unused here.
                        int sub_id = General.getIntFromObject(subject, "sub_id");
                        activityIndicator.show();
                        String endPoint = "/study/13";
                        String urlStr = info.wsURL.concat(endPoint);
                        payload.put("sub_id", sub_id);
                        APIHelper apiHelper = new APIHelper(requireContext(), info);
                        apiHelper.jsonObjectPostRequest(urlStr, payload, (jsonResponse, success) -> {
                            activityIndicator.dismiss();
                            if (success) {
                                processWipeSubject(jsonResponse);
                            }
                        });
                    }catch (Exception e){
                        Log.e(TAG, e.toString());
                    }
                }, null);
    }

    /**
     * On success the form is reloaded so the subject list reflects the server state after the
     * wipe.
     */
    private void processWipeSubject(JSONObject payload) {
        String error = General.getErrorFromObject(payload);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.wipe_subject_failed), error);
        } else {
            loadForm();
        }
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {
        // Removes this fragment by popping the parent manager's back stack, returning to the
        // previous screen.
        getParentFragmentManager().popBackStack();
    }

    /**
     * Shows one card per entry of sub_list. Tapping a card opens the wipe confirmation for that
     * subject.
     */
    private class SubjectAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {
            try {
                // The adapter position is used directly as an index into sub_list, so list order
                // matches the server's subject_list order.
                JSONObject oSub = sub_list.getJSONObject(position);
                String log_val = General.getStringFromObject(oSub, "log_val");
                String ver_txt = General.getStringFromObject(oSub, "sub_ver_txt");
                holder.lblTitle.setText(log_val.trim());
                // For example, no_crfs "3" shows "CRFs: 3", and site_name "North" with sub_ver_txt
                // "v2" shows "North (v2)".
                holder.lblDisclosure.setText(String.format("CRFs: %s",
                        General.getStringFromObject(oSub, "no_crfs")));
                holder.lblSubDetail.setText(String.format("%s (%s)",
                        General.getStringFromObject(oSub, "site_name"), ver_txt));
                holder.lblDetail.setText(General.getStringFromObject(oSub, "sub_profile_id"));
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDisclosure.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblSubDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblDisclosure.setVisibility(View.VISIBLE);
                holder.lblSubDetail.setVisibility(View.VISIBLE);
                // TextView.setTextSize(float) takes scaled pixels, so these two labels render at
                // 11sp.
                holder.lblSubDetail.setTextSize(11);
                holder.lblDisclosure.setTextSize(11);

                // getContext() is null once the fragment is detached, so the status icon is
                // skipped rather than crashing during a late bind.
                if (getContext() != null) {
                    Drawable drawable = CommonFunctions.getSatusIcon(getContext(), oSub, "sub_reg_status");
                    holder.btnStatus.setBackground(drawable);
                }

                // The row's view id is set to the position so the click handler can recover the
                // index at tap time. Rebinding a recycled holder overwrites both the id and the
                // listener.
                holder.row.setId(position);
                holder.row.setOnClickListener(view -> {
                    try {
                        int index = view.getId();
                        JSONObject oSub2 = sub_list.getJSONObject(index);
                        wipeSubject(oSub2);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 before the first successful load, so the list is empty rather than failing
            // on a null array.
            return sub_list != null ? sub_list.length() : 0;
        }
    }
}
