/*
 * Shows the longitudinal form records of one subject and lets the user filter, open, locate or
 * delete them. setInfo must supply the connection info and subject JSON before the view is
 * created, because view creation reads both to fill the header and start loading. The first load
 * chains three GET requests (current form id, the subject's form list, then the records for that
 * form); the last one fills a form spinner and a RecyclerView whose adapter, swipe-to-delete
 * handler and click handlers all index the shared formRecs array. Picking a spinner entry posts
 * the choice and reruns the chain, while isLoaded and the cached recList let a recreated view
 * rebuild without refetching.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.app.Activity;
import android.content.Intent;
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
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.DLabel;
import com.quadetec.datatrakdirect.fragments.DeleteEventFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogitudinalSubjectsFragment extends Fragment {

    private static final String TAG = "LogitudinalSubjects";

    /**
     * Connection details: wsURL prefixes every request, and the object is passed on to the delete,
     * form-render and key screens.
     */
    private Info info;

    /**
     * Subject JSON from setInfo; setColors reads the header values from it, and row taps read
     * sub_ver_id, site_id and sub_id from it.
     */
    private JSONObject subInfo;

    private AlertDialog activityIndicator;

    /**
     * Set true only at the end of processRecList. setColors then reuses recList instead of
     * refetching, until onActivityResult clears it.
     */
    private boolean isLoaded = false;
    private int subID;
    private String siteName;
    private String subject;
    private String version;

    /**
     * form_list from the second request; it supplies the spinner choices and the name lookup in
     * setCurrentForm.
     */
    private JSONArray forms;
    /**
     * Comes from the server in loadSystem, then is overwritten by the spinner's value in
     * setCurrentForm and by ddFormChanged.
     */
    private int currFormID;
    private String currFormName;

    /**
     * Last records response, kept so a recreated view can be rebuilt from it.
     */
    private JSONObject recList;
    /**
     * rec_list array; adapter rows, swipe positions and row ids are all indexes into it.
     */
    private JSONArray formRecs;

    private JSONObject subAccessRights;

    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.btnInfo)
    ImageButton btnInfo;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.recyLongSubjects)
    RecyclerView recyLongSubjects;

    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    @BindView(R.id.lblSite1)
    DLabel lblSite;
    @BindView(R.id.lblSubject1)
    DLabel lblSubject;
    @BindView(R.id.lblVersion1)
    DLabel lblVersion;

    @BindView(R.id.spiLongForm)
    CSpinner spiLongForm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_logitudinal_subjects, container, false);
        // Binding must come before setColors, which writes into the bound views.
        ButterKnife.bind(this, view);

        setColors();
        return view;
    }

    /**
     * Must be called before the view is created, since setColors reads both values; the access
     * rights are pulled out here for the row-tap check.
     */
    public void setInfo(Info _info, JSONObject _subInfo) {
        info = _info;
        subInfo = _subInfo;
        subAccessRights = General.getJsonObjectFormObject(subInfo, "subject_access_rights");
    }

    private void setColors() {
        try {
            navTitle.setText(getString(R.string.long_subject_records));
            btnBack.setVisibility(View.VISIBLE);
            btnInfo.setVisibility(View.VISIBLE);

            // Content stays hidden until processRecList makes it visible.
            ll_content.setVisibility(View.GONE);
            ll_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));

            subID = General.getIntFromObject(subInfo, "sub_id");
            siteName = General.getStringFromObject(subInfo, "site_name");
            subject = General.getStringFromObject(subInfo, "sub_profile_id");
            version = General.getStringFromObject(subInfo, "sub_ver_txt");
            lblSite.setText(siteName);
            lblSubject.setText(subject);
            lblVersion.setText(version);

            // A new dialog is made on each view creation. loadSystem and ddFormChanged show it,
            // and whichever callback ends or fails the chain dismisses it.
            activityIndicator = Utilities.progressDialog(getContext());

            // recList is only null here if isLoaded was cleared and nothing has been fetched again
            // yet, so this null check just skips the rebuild.
            if (!isLoaded) {
                loadSystem();
            } else {
                if (recList != null) {
                    processRecList(recList);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Step one of the load chain: GET <wsURL>/subject/2 reads curr_form_id, then step two runs.
     * The dialog stays up on success and is dismissed on any failure or parse error.
     */
    private void loadSystem() {
        String urlString = info.wsURL.concat("/subject/2");
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(urlString, (object, status) -> {
            if (status) {
                try {
                    currFormID = object.getInt("curr_form_id");
                    processFormComponents();
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    activityIndicator.dismiss();
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processFormComponents() {
        // Step two: for subID 42 this requests <wsURL>/form/1/42 and stores form_list before step
        // three.
        String urlString = String.format("%s/form/1/%s", info.wsURL, subID);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(urlString, (object, status) -> {
            if (status) {
                try {
                    forms = object.getJSONArray("form_list");
                    processCurrentForm();
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    activityIndicator.dismiss();
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    private void processCurrentForm() {
        // Step three: for subID 42 and currFormID 7 the URL is <wsURL>/subject/3/42/7. The dialog
        // is dismissed first, whatever the status, because this callback ends the chain.
        String urlString = String.format("%s/subject/3/%s/%s", info.wsURL, subID, currFormID);
        new APIHelper(requireContext(), info).jsonObjectGetRequest(urlString, (object, status) -> {
            activityIndicator.dismiss();
            if (status) {
                try {
                    recList = object;
                    processRecList(recList);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        });
    }

    /**
     * Throws if rec_list is missing or forms was never loaded; the callers catch and log the
     * exception.
     */
    private void processRecList(JSONObject object) throws Exception {

        ll_content.setVisibility(View.VISIBLE);
        formRecs = object.getJSONArray("rec_list");

        JSONArray items = new JSONArray();
        // A leading choice with value 0 comes before the real forms. For forms [{form_id
        // 5,"A"},{form_id 9,"B"}] the list is [all_forms label→0, A→5, B→9].
        items.put(General.makeChoice(String.format("- %s -", getString(R.string.all_forms)), 0, true));

        for (int i = 0; i < forms.length(); ++i) {
            JSONObject form = forms.getJSONObject(i);

            JSONObject item = General.makeChoice(General.getStringFromObject(form, "form_name"),
                    General.getIntFromObject(form, "form_id"), true);

            items.put(item);
        }

        // Selects currFormID among these choices; later selections reach ddFormChanged with the
        // chosen form id.
        spiLongForm.setFieldValue(items, currFormID);
        spiLongForm.setEventListener((view, value, text) -> ddFormChanged(value));

        // The adapter reads formRecs directly, so formRecs must be set before this, as it is
        // above.
        LongSubjectRecordAdapter adapter = new LongSubjectRecordAdapter();
        CommonFunctions.decorateTable(getContext(), 0, recyLongSubjects, adapter);

        isLoaded = true;
        // Reads the spinner's value back into currFormID and finds its name for the delete screen.
        setCurrentForm();

        // Swipe Action
        new SwipeHelper(getContext(), recyLongSubjects) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // Each swiped row gets one delete button, and pos is used as an index into
                // formRecs.
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        LogitudinalSubjectsFragment.this.getString(R.string.delete),
                        ContextCompat.getColor(LogitudinalSubjectsFragment.this.getContext(), R.color.deleteColor),
                        pos -> {
                            try {
                                JSONObject object = formRecs.getJSONObject(pos);
                                int transID = General.getIntFromObject(object, "trans_id");
                                String subDesc = General.getStringFromObject(object, "trans_date_txt");
                                String desc = LogitudinalSubjectsFragment.this.getVisit(object);

                                // The record's trans_id identifies what to delete. The visit is
                                // always the log_form text, and desc uses the outer getVisit
                                // fallback order.
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("Info", info);
                                bundle.putString("site", siteName);
                                bundle.putString("sub", subject);
                                bundle.putString("form", currFormName == null ? "" : currFormName);
                                bundle.putString("visit", LogitudinalSubjectsFragment.this.getString(R.string.log_form));
                                bundle.putString("visit_date", subDesc);
                                bundle.putString("desc", desc);
                                bundle.putInt("trans_id", transID);
                                bundle.putString("title", LogitudinalSubjectsFragment.this.getString(R.string.delete_log_record));

                                DeleteEventFragment deleteEventFragment = new DeleteEventFragment();
                                // This fragment is registered as the target, so onActivityResult
                                // below is where a RESULT_OK clears the cache.
                                deleteEventFragment.setTargetFragment(LogitudinalSubjectsFragment.this, -1);
                                deleteEventFragment.setArguments(bundle);

                                ((HomeActivity) LogitudinalSubjectsFragment.this.requireActivity()).goToFragment(deleteEventFragment);
                            } catch (Exception ex) {
                                Log.e(TAG, ex.toString());
                            }
                        }
                ));
            }
        };
    }

    /**
     * RESULT_OK clears isLoaded, so the next view creation reruns loadSystem instead of redrawing
     * the cached recList. Other result codes keep the cache.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            isLoaded = false;
        }
    }

    /**
     * Picks the visit label in this order: int_name, else ev_name, else the log_form string. For
     * example, int_name "" and ev_name "Week 2" give "Week 2".
     */
    private String getVisit(JSONObject object) {
        String intName = General.getStringFromObject(object, "int_name");
        String eventName = General.getStringFromObject(object, "ev_name");
        String defaultValue = getString(R.string.log_form);
        String visit;
        if (!intName.equals("")) {
            visit = intName;
        } else {
            visit = !eventName.equals("") ? eventName : defaultValue;
        }
        return visit;
    }

    /**
     * currFormID is updated before the POST to <wsURL>/subject/1. The dialog is dismissed in the
     * callback, and a successful save shows it again through loadSystem.
     */
    private void ddFormChanged(int formID) {
        activityIndicator.show();
        currFormID = formID;
        JSONObject param = new JSONObject();
        try {
            param.put("curr_form_id", formID);
            String url = info.wsURL.concat("/subject/1");
            new APIHelper(requireContext(), info).jsonObjectPostRequest(url, param, (object, status) -> {
                activityIndicator.dismiss();
                if (status) {
                    processSaveForm(object);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * A non-empty error text shows an alert and keeps the current list. Otherwise the whole chain
     * reruns and reads curr_form_id back from the server.
     */
    private void processSaveForm(JSONObject object) {
        String err = General.getErrorFromObject(object);
        if (!err.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_saving_form), err);
        } else {
            loadSystem();
        }
    }

    /**
     * If no form has the spinner's value (such as the leading 0 choice), currFormName keeps its
     * previous value. On the first load it is null, and the delete bundle sends "" instead.
     */
    private void setCurrentForm() throws JSONException {
        currFormID = spiLongForm.getCurrentValue();
        for (int i = 0; i < forms.length(); i++) {
            JSONObject object = forms.getJSONObject(i);
            int formID = General.getIntFromObject(object, "form_id");
            if (currFormID == formID) {
                currFormName = General.getStringFromObject(object, "form_name");
                break;
            }
        }
    }

    /**
     * Wired to layoutBack by the binding class; it returns to the previous back-stack entry.
     */
    @OnClick(R.id.layoutBack)
    public void backToSubjectsTab() {
        getParentFragmentManager().popBackStack();
    }

    @OnClick(R.id.layoutInfo)
    void showKeyTapped() {
        Common.showKeyView(getParentFragmentManager(), info);
    }

    /**
     * Shows one card per entry of formRecs; getItemCount gives 0 until the records are loaded.
     */
    private class LongSubjectRecordAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {

        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int pos) {
            // Positions past the end of formRecs are only logged, and the card is left unfilled.
            if ((pos) >= formRecs.length()) {
                Log.e("", "");
            } else {
                try {
                    JSONObject object = formRecs.getJSONObject(pos);
                    holder.lblSubDetail.setText(General.getStringFromObject(object, "trans_date_txt"));
                    holder.lblDetail.setVisibility(View.VISIBLE);
                    holder.lblSubDetail.setVisibility(View.VISIBLE);
                    holder.lblTitle.setTextSize(15);
                    holder.lblDetail.setTextSize(11);
                    holder.lblSubDetail.setTextSize(11);

                    boolean hasLocation;
                    // The map button is offered only when the record has a rec_long key; rec_lat
                    // is read only when the button is tapped.
                    hasLocation = object.has("rec_long") && object.get("rec_long") != null;
                    holder.btnMap.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
                    holder.btnMap.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_map));
                    if (hasLocation) {
                        // The position is stored as the tag and read back through its string form.
                        // For example, pos 3 becomes "3" and then 3 again, which is used to index
                        // formRecs.
                        holder.btnMap.setTag(pos);
                        holder.btnMap.setVisibility(View.VISIBLE);
                        holder.btnMap.setOnClickListener(view -> {
                            try {
                                String posStr;
                                posStr = String.valueOf(view.getTag());
                                int index = Utilities.convertStringNumber(posStr);
                                JSONObject object1 = formRecs.getJSONObject(index);
                                Bundle bundle = new Bundle();
                                bundle.putString("siteName", siteName);
                                bundle.putString("subject", subject);
                                bundle.putString("version", version);
                                // getDouble throws if rec_lat or rec_long cannot be read as a
                                // number; the catch below logs it and no map opens.
                                bundle.putDouble("lat", object1.getDouble("rec_lat"));
                                bundle.putDouble("long", object1.getDouble("rec_long"));
                                bundle.putInt("sub_id", subID);
                                MapFragment mapFragment = new MapFragment();
                                mapFragment.setArguments(bundle);
                                ((HomeActivity) requireActivity()).goToFragment(mapFragment);
                            } catch (Exception ex) {
                                Log.e(TAG, ex.toString());
                            }
                        });
                    } else {
                        holder.btnMap.setVisibility(View.GONE);
                    }


                    holder.lblTitle.setText(object.getString("form_name"));
                    holder.lblDetail.setVisibility(View.VISIBLE);
                    holder.lblDetail.setText(getVisit(object));

                    holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                    holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                    holder.lblSubDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));

                    // The status icon is chosen from form_status, and only while a context is
                    // attached.
                    if (getContext() != null) {
                        Drawable drawable = CommonFunctions.getSatusIcon(getContext(), object, "form_status");
                        holder.btnStatus.setBackground(drawable);
                    }

                    // The row id holds the position, and the tap handler uses view.getId() to find
                    // the record.
                    holder.row.setId(pos);
                    holder.row.setOnClickListener(view -> {
                        try {
                            // "22" is the view-event access right
                            if (!General.getBooleanFromObject(subAccessRights, "22")) {
                                // Without that right, an alert is shown and no form opens.
                                Utilities.showAlert(getContext(), getString(R.string.no_view_subject_event_rights),
                                        getString(R.string.no_view_subject_event_access));

                            } else {
                                // Opens the record with fixed formType 3 and level 3, and with -1
                                // for fkID and cyID. The version, site and subject ids come from
                                // subInfo, and the other ids come from the tapped record.
                                JSONObject object1 = formRecs.getJSONObject(view.getId());
                                int verID = General.getIntFromObject(subInfo, "sub_ver_id");
                                int siteID = General.getIntFromObject(subInfo, "site_id");
                                int subID = General.getIntFromObject(subInfo, "sub_id");
                                int transID = General.getIntFromObject(object1, "trans_id");
                                int formID = General.getIntFromObject(object1, "form_id");
                                int intID = General.getIntFromObject(object1, "int_id");
                                int veeID = General.getIntFromObject(object1, "vee_id");

                                Bundle bundle = new Bundle();
                                bundle.putInt("intID", intID);
                                bundle.putInt("siteID", siteID);
                                bundle.putInt("formID", formID);
                                bundle.putInt("fkID", -1);
                                bundle.putInt("transID", transID);
                                bundle.putInt("veeID", veeID);
                                bundle.putInt("verID", verID);
                                bundle.putInt("formType", 3);
                                bundle.putInt("subID", subID);
                                bundle.putInt("level", 3);
                                bundle.putInt("cyID", -1);
                                bundle.putParcelable("Info", info);

                                FormRenderFragment formRenderFragment = new FormRenderFragment();
                                formRenderFragment.setArguments(bundle);
                                ((HomeActivity) requireActivity()).goToFragment(formRenderFragment);
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }
                    });
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        }


        /**
         * Uses the same order as the outer getVisit, but getString throws on a missing key,
         * leaving the log_form default. A result spelled "null" is also replaced by that default.
         */
        private String getVisit(JSONObject object) {
            String title = getString(R.string.log_form);
            try {
                if (!object.getString("int_name").equals("")) {
                    title = object.getString("int_name");
                } else {
                    if (!object.getString("ev_name").equals(""))
                        title = object.getString("ev_name");
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
            return title.equals("null") ? getString(R.string.log_form) : title;
        }

        @Override
        public int getItemCount() {
            return formRecs != null ? formRecs.length() : 0;
        }
    }

}
