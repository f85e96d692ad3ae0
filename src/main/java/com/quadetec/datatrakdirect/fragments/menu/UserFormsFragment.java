/*
 * Shows the forms, and the records under each form, for one site, host, study or user, and opens a
 * chosen row for rendering. When the view is created, the fragment reads its arguments and uses
 * formType to pick the entity. It then requests the forms list from the web service and flattens
 * forms and records into tableRows, which the inner adapter reads by position. Tapping a row packs
 * ids, level and the shared Info into a bundle and hands a FormRenderFragment to HomeActivity.
 * formType, the entity id fields, level and info are set before the request and read again later
 * by the click handler.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFormsFragment extends Fragment implements IOnBackPressed {

    private static final String TAG = "UserFormsFrag";

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;

    @BindView(R.id.lblHost) TextView lblHost;
    @BindView(R.id.labelUser) TextView labelUser;
    @BindView(R.id.lblUrf) TextView lblUrf;

    @BindView(R.id.tableForms) RecyclerView tableForms;
    @BindView(R.id.ll_content) LinearLayout ll_content;

    /**
     * Selects the entity this screen is for; it decides the labels and URL in setupMenu and which
     * id the click handler passes on.
     */
    private int formType;
    /**
     * Only the id matching formType is filled in by setupMenu; the other entity ids stay 0.
     */
    private int siteID;
    private int hostID;
    private int userID;
    private int stID;
    private int level;
    /**
     * Flat list of form header rows and record rows in display order; it is null until the first
     * successful response, and getItemCount treats null as empty.
     */
    private JSONArray tableRows;
    private Info info;
    /**
     * Progress dialog shown while the forms request runs and dismissed first thing in its
     * callback, whether or not the request succeeded.
     */
    private AlertDialog activityIndicator;
    /**
     * Entity details passed in as a JSON string under "userInfo"; the names and ids for the labels
     * and URL are read from it.
     */
    private JSONObject objInfo;

    public UserFormsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_forms, container, false);
        // Binding must happen before configure, because configure and the methods it calls write
        // to the bound views.
        ButterKnife.bind(this, view);
        btnBack.setVisibility(View.VISIBLE);
        configure();
        return view;
    }

    private void configure() {
        try {
            Bundle bundle = getArguments();
            // Without arguments nothing is configured: the views keep their layout defaults and no
            // request is sent.
            if (bundle != null) {
                info = bundle.getParcelable("Info");
                activityIndicator = Utilities.progressDialog(getContext());
                formType = bundle.getInt("formType");
                level = bundle.getInt("Level");
                // A missing or malformed "userInfo" throws here and is logged by the catch below,
                // so setColors and setupMenu do not run.
                objInfo = new JSONObject(bundle.getString("userInfo"));
                setColors();
                setupMenu();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void setColors() {
        ll_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        // Content stays hidden until processForms receives a response with no error.
        ll_content.setVisibility(View.GONE);
        lblHost.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labelUser.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblUrf.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblUrf.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labelUser.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
    }

    private void setupMenu() {
        String title = "";
        String label = "";
        String topic = "";
        String entity = "";
        // Every branch of the switch, the default included, sets entityID and type, so the URL
        // never carries these -1 defaults.
        int entityID = -1;
        int type = -1;
        // formType: 2 = site, 4 = host, 5 = study, anything else = user
        switch (formType) {
            case 2: {
                title = getString(R.string.site_forms);
                label = General.getStringFromObject(objInfo, "site_name");
                siteID = General.getIntFromObject(objInfo, "site_id");
                topic = getString(R.string.site_forms_list);
                entity = getString(R.string.site);
                entityID = siteID;
                type = 2;
                break;
            }
            case 4: {
                title = getString(R.string.host_forms);
                label = General.getStringFromObject(objInfo, "host_name");
                hostID = General.getIntFromObject(objInfo, "host_id");
                topic = getString(R.string.host_forms_list);
                entity = getString(R.string.host);
                entityID = hostID;
                type = 4;
                break;
            }
            case 5: {
                title = getString(R.string.study_forms);
                label = General.getStringFromObject(objInfo, "st_name");
                stID = General.getIntFromObject(objInfo, "st_id");
                topic = getString(R.string.study_forms_list);
                entity = getString(R.string.study);
                entityID = stID;
                type = 5;
                break;
            }
            default: {
                title = getString(R.string.user_forms);
                // With user_last "Lee", user_first "Kim" and user_email "kl", the label reads
                // "Lee, Kim (kl)".
                label = String.format("%s, %s (%s)", General.getStringFromObject(objInfo, "user_last"), General.getStringFromObject(objInfo, "user_first"), General.getStringFromObject(objInfo, "user_email"));
                userID = General.getIntFromObject(objInfo, "user_id");
                topic = getString(R.string.user_forms_list);
                entity = getString(R.string.user);
                entityID = userID;
                // Type 1 is sent for any formType other than 2, 4 and 5.
                type = 1;
            }
        }
        navTitle.setText(title);
        labelUser.setText(label);
        lblUrf.setText(topic);
        lblHost.setText(String.format("%s:", entity));
        activityIndicator.show();
        String url;
        // The path is the lowercased localized entity string, a fixed 1, then level, entity id and
        // type code; with entity "Site", level 3 and siteID 12 this gives wsURL +
        // "/site/1/3/12/2". Because the entity string comes from a string resource, the path
        // follows the app's locale.
        url = String.format("%s/%s/1/%s/%s/%s", info.wsURL, entity.toLowerCase(), level, entityID, type);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            activityIndicator.dismiss();
            // On failure the dialog closes and nothing else happens, so the content stays hidden
            // and the list stays empty.
            if(success) {
                try {
                    processForms(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void processForms(JSONObject resp) throws JSONException {
        // An empty error string means success; otherwise the message is shown through showWsError
        // and the list is not built.
        String error = General.getErrorFromObject(resp);
        if(error.isEmpty()) {
            ll_content.setVisibility(View.VISIBLE);
            JSONArray forms = resp.getJSONArray("forms_list");
            JSONObject objForm;
            JSONArray recordList;
            JSONObject objRecord;
            // Rebuilt from scratch on each response, so rows from an earlier response are not
            // kept.
            tableRows = new JSONArray();
            // Flatten forms and their records into one list of rows
            for(int i = 0; i < forms.length(); i++) {
                objForm = forms.getJSONObject(i);
                // The response objects are marked in place and put into tableRows directly, each
                // form followed by its records; forms A with records a1, a2 and B with none give
                // rows A, a1, a2, B.
                objForm.put("row_type", "1");
                tableRows.put(objForm);
                // getJSONArray throws if a form lacks "record_list"; the exception leaves
                // processForms and is logged in the request callback, leaving the list unbuilt.
                recordList = objForm.getJSONArray("record_list");
                int formID = General.getIntFromObject(objForm, "form_id");
                boolean formLog = General.getBooleanFromObject(objForm, "form_log");
                for(int j = 0; j < recordList.length(); j++) {
                    objRecord = recordList.getJSONObject(j);
                    // Each record gets its parent form's id and form_log, so a record row can be
                    // bound and opened without looking up its header row.
                    objRecord.put("form_id", formID);
                    objRecord.put("form_log", General.numberWithBool(formLog));
                    objRecord.put("row_type", "2");
                    tableRows.put(objRecord);
                }
            }
            UserFormsAdapter adapter = new UserFormsAdapter();
            CommonFunctions.decorateTable(getContext(), 0, tableForms, adapter);
        } else {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_user_forms), error);
        }
    }

    /**
     * Attached to layoutBack by the view binding; pops the top entry off the parent manager's back
     * stack.
     */
    @OnClick(R.id.layoutBack) public void back() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Holds no data of its own and reads the enclosing fragment's tableRows directly, so it is
     * only useful once tableRows has been filled.
     */
    private class UserFormsAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        public UserFormsAdapter() {
        }

        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {
            try {
                JSONObject objForm = tableRows.getJSONObject(position);
                // A row_type other than 1 or 2 matches no case, leaving an empty label and the
                // new-form icon.
                int rowType = General.getIntFromObject(objForm, "row_type");
                String label = "";
                Drawable icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_newform);
                // Headers carry form_log from the server and records carry the copy added in
                // processForms; cantidad appears only in header labels.
                boolean multiple = General.getBooleanFromObject(objForm, "form_log");
                String cantidad = multiple ? getString(R.string.many) : getString(R.string.one);
                // row_type: 1 = form header, 2 = record
                switch (rowType){
                    case 1:{
                        // With form_seq 3, form_name "Intake" and form_log true, the label is "3:
                        // Intake (" followed by the many string and ")".
                        label = String.format("%s: %s (%s)", General.getIntFromObject(objForm,"form_seq"), General.getStringFromObject(objForm, "form_name"), cantidad);
                        break;
                    }
                    case 2: {
                        String title = General.getStringFromObject(objForm, "rec_title");
                        int status = General.getIntFromObject(objForm, "rec_status");
                        // Only status 1 and 2 get their own icons; any other status keeps the
                        // new-form icon.
                        if(status == 1) {
                            icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_open);
                        } else if(status == 2) {
                            icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_ready_for_review);
                        }
                        label = String.format("%s: %s", General.getIntFromObject(objForm, "rec_seq"), title);
                        break;
                    }
                }
                holder.lblTitle.setText(label);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.btnStatus.setBackground(icon);
                // The row's view id carries its adapter position so the click listener can find
                // its item; rebinding a recycled holder overwrites it with the new position.
                holder.row.setId(position);
                holder.row.setOnClickListener(view -> {
                    try {
                        // Header rows can be opened too: they have form_id but no rec_id, so
                        // transID becomes -1.
                        JSONObject item = tableRows.getJSONObject(view.getId());
                        int intID = -1;
                        int siteID = -1;
                        int formID = General.getIntFromObject(item, "form_id");
                        int fkID = -1;
                        int transID = item.optInt("rec_id", -1);
                        int veeID = -1;
                        int verID = -1;
                        int subID = -1;
                        int hostID = -1;
                        int userID = -1;
                        int stID = -1;
                        // Only the id belonging to the current formType is copied from the
                        // fragment; the others stay -1. Case 1 is matched explicitly here, while
                        // setupMenu treats every value other than 2, 4 and 5 as a user.
                        switch (formType) {
                            case 1: {
                                userID = UserFormsFragment.this.userID;
                                break;
                            }
                            case 2: {
                                siteID = UserFormsFragment.this.siteID;
                                break;
                            }
                            case 4: {
                                hostID = UserFormsFragment.this.hostID;
                                break;
                            }
                            case 5: {
                                stID = UserFormsFragment.this.stID;
                                break;
                            }
                        }
                        // Every key is always present in the bundle; ids that do not apply to this
                        // screen carry -1.
                        Bundle bundle = new Bundle();
                        bundle.putInt("intID", intID);
                        bundle.putInt("siteID", siteID);
                        bundle.putInt("formID", formID);
                        bundle.putInt("fkID", fkID);
                        bundle.putInt("transID", transID);
                        bundle.putInt("veeID", veeID);
                        bundle.putInt("verID", verID);
                        bundle.putInt("formType", formType);
                        bundle.putInt("subID", subID);
                        bundle.putInt("level", level);
                        bundle.putInt("hostID", hostID);
                        bundle.putInt("userID", userID);
                        bundle.putInt("stID", stID);
                        bundle.putParcelable("Info", info);
                        FormRenderFragment fragment = new FormRenderFragment();
                        fragment.setArguments(bundle);
                        ((HomeActivity) requireActivity()).goToFragment(fragment);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });
            } catch (Exception e) {
                // Any error while binding is only logged, so the holder keeps whatever it showed
                // before for the parts not yet set.
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Zero until tableRows exists, so the list is empty before the first successful
            // response.
            return tableRows != null ? tableRows.length() : 0;
        }
    }
}
