/*
 * Shows a study search screen that loads therapeutic areas, the saved search criteria and the
 * matching studies through three chained GET requests, then fills a dropdown, a keyword box and a
 * list of studies. Each request starts only from the success callback of the one before. A single
 * progress dialog stays up across the chain until a failed request, an error reply or the last
 * response dismisses it. The search button posts the chosen area and keywords to the criteria
 * endpoint and, on success, reruns the whole chain. Tapping a study row opens a note-sending
 * screen that carries that study's JSON.
 */
package com.quadetec.datatrakdirect.fragments.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.fragments.HelpFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.AddSiteViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudySearchFragment extends Fragment implements IOnBackPressed {
    // Strings
    private static final String TAG = "StudySearch";

    // Layout Views
    @BindView(R.id.labTA) TextView labTA;
    /**
     * Choices are built in processResults; searchStudy reads the current selection back with
     * getCurrentValue.
     */
    @BindView(R.id.ddTA) CustomDD ddTA;
    @BindView(R.id.txtKeyWord) EditText txtKeyWord;
    @BindView(R.id.labSearchStudy) TextView labSearchStudy;
    @BindView(R.id.labKeywords) TextView labKeywords;
    @BindView(R.id.labsearcCriteria) TextView labsearcCriteria;
    @BindView(R.id.labelSearchResults) TextView labelSearchResults;
    @BindView(R.id.tableStudies) RecyclerView tableStudies;
    @BindView(R.id.ll_table) LinearLayout ll_table;

    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnHelp) ImageButton btnHelp;

    // model
    private int ta_id;
    /**
     * The saved criteria from the second request are held here until processResults can apply
     * them, because the dropdown needs ta_list first.
     */
    private String keyword;
    /**
     * ta_list is filled by processTA and read by processResults, so the chain order matters;
     * study_list backs the adapter and is re-read on every bind.
     */
    private JSONArray ta_list,study_list;

    /**
     * Supplies the base URL and button colour, and is passed to APIHelper and to child fragments.
     */
    private Info info;

    private AlertDialog activityIndicator;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_search, container,false);
        ButterKnife.bind(this, view);

        // Without arguments nothing is loaded, and info and activityIndicator remain null.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");

            activityIndicator = Utilities.progressDialog(getContext());

            loadForm();
        }

        return view;
    }

    /**
     * Also sets the bar texts; the "%s (%s)" formats produce labels of the form "A (B)" from two
     * string resources.
     */
    private void setColors(){
        lblDone.setVisibility(View.VISIBLE);
        lblDone.setText(getString(R.string.done));
        navTitle.setText(getString(R.string.study_search));

        labTA.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labKeywords.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        labsearcCriteria.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        labelSearchResults.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        General.makeBuilderButton(labSearchStudy, info.segColor);
        labelSearchResults.setText(String.format("%s (%s)", getString(R.string.search_results), getString(R.string.tap_row_to_send_message)));
        labKeywords.setText(String.format("%s (%s)", getString(R.string.keywords), getString(R.string.separate_by_comma)));
    }

    /**
     * Step one of the load chain, called from onCreateView and again after a successful search
     * save.
     */
    private void loadForm(){
        setColors();

        activityIndicator.show();

        // Endpoints are built by appending a path to info.wsURL, so wsURL is expected to have no
        // trailing slash.
        String url = info.wsURL.concat("/ta/1");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (object, success) -> {
            if(success){
                try{
                    processTA(object);
                }catch (JSONException error) {
                    Log.e(TAG, error.toString());
                }
            }
            else{
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Step two: an error reply stops the chain and closes the dialog; otherwise the areas are
     * stored and the saved criteria are requested.
     */
    private void processTA(JSONObject object) throws JSONException{
        String error_message = General.getErrorFromObject(object);
        if (!error_message.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_therapeutic_areas), error_message);
            return;
        }

        // getJSONArray throws JSONException if the key is absent, and loadForm's callback catches
        // and logs it.
        ta_list = object.getJSONArray("ta_list");

        String url = info.wsURL.concat("/studysearch/1");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (object1, success) -> {
            if(success){
                processSettings(object1);
            }
            else{
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Step three: records the saved criteria, then requests the study results.
     */
    private void processSettings(JSONObject object){
        String error_message = General.getErrorFromObject(object);
        if (!error_message.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_therapeutic_areas), error_message);
            return;
        }

        ta_id = General.getIntFromObject(object,"ta_id");
        keyword = General.getStringFromObject(object,"keyword");

        String url = info.wsURL.concat("/studysearch/2");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (object1, success) -> {
            // This is the last request, so the dialog is dismissed before the success check, on
            // both outcomes.
            activityIndicator.dismiss();
            if(success){
                try{
                    processResults(object1);
                }catch (JSONException error) {
                    Log.e(TAG, error.toString());
                }
            }
        });
    }

    /**
     * Builds the UI only after all three replies are in, using ta_list, ta_id and keyword from the
     * earlier steps.
     */
    private void processResults(JSONObject object) throws JSONException{
        String error_message = General.getErrorFromObject(object);
        if (!error_message.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_therapeutic_areas), error_message);
            return;
        }

        study_list = object.getJSONArray("studies");

        JSONArray items = new JSONArray();
        // A blank first choice with value -1 comes before the real areas, so index 0 never maps to
        // an area.
        items.put(General.makeChoice("", -1, false));
        for(int i = 0; i < ta_list.length(); i++){
            JSONObject obj = ta_list.getJSONObject(i);
            // This local ta_id shadows the field inside the loop only; the setFieldValue call
            // below still receives the field value saved by processSettings.
            int ta_id = General.getIntFromObject(obj, "ta_id");
            String ta_desc = General.getStringFromObject(obj, "ta_desc");

            items.put(General.makeChoice(ta_desc, ta_id, true));
        }

        ddTA.setFieldValue(items, ta_id);

        // A new adapter is attached on each load; it holds no copy and reads study_list directly.
        StudyAdapter adapter = new StudyAdapter();
        CommonFunctions.decorateTable(getContext(), 1, tableStudies, adapter);

        txtKeyWord.setText(keyword);
    }

    /**
     * Reuses the add-user study row layout, hiding its switch and showing name and description.
     */
    private class StudyAdapter extends RecyclerView.Adapter<AddSiteViewHolder> {

        @NonNull
        @Override
        public AddSiteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_adduser_study, parent, false);
            return new AddSiteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AddSiteViewHolder holder, int position) {
            try{
                JSONObject obj = study_list.getJSONObject(position);
                String st_name = General.getStringFromObject(obj, "st_name");
                String st_desc = General.getStringFromObject(obj, "st_desc");

                holder.lblTitle.setText(st_name);
                holder.swInclude.setVisibility(View.GONE);
                holder.lblDetail.setText(st_desc);
                // Visibility is reset to VISIBLE first because recycled holders may carry GONE
                // from an earlier row with a blank description.
                holder.lblDetail.setVisibility(View.VISIBLE);

                if(st_desc.trim().isEmpty()){
                    holder.lblDetail.setVisibility(View.GONE);
                }

                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                // The position is stored as the row's view id so the click handler can find its
                // study; a tap on row 3 reads study_list index 3.
                holder.layoutRow.setId(position);
                holder.layoutRow.setOnClickListener(view -> {
                    try {
                        JSONObject obj1 = study_list.getJSONObject(view.getId());

                        Bundle args = new Bundle();
                        args.putParcelable("Info", info);
                        args.putString("studyInfo", obj1.toString());
                        SendNoteFragment fragment = new SendNoteFragment();
                        fragment.setArguments(args);
                        ((HomeActivity)requireActivity()).goToFragment(fragment);
                    }
                    catch (Exception error){
                        Log.e(TAG, error.toString());
                    }
                });
            }catch (Exception error){
                Log.e(TAG, error.toString());
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the results request has filled study_list.
            return study_list != null ? study_list.length() : 0;
        }
    }

    /**
     * Saves the keyword text and selected area as the search criteria through a POST to the same
     * endpoint that loadForm's chain reads them from.
     */
    @OnClick(R.id.labSearchStudy)
    void searchStudy(){
        try{
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("keyword", txtKeyWord.getText().toString());
            jsonBody.put("ta_id", ddTA.getCurrentValue());

            String url = info.wsURL.concat("/studysearch/1");

            activityIndicator.show();

            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, jsonBody, (object1, success) -> {
                // The dialog closes on every reply, and no message is shown when the request
                // fails.
                activityIndicator.dismiss();

                if(success){
                    String error_message = General.getErrorFromObject(object1);
                    if (!error_message.isEmpty()) {
                        Utilities.showWsError(requireContext(), getString(R.string.save_search_criteria_failed), error_message);
                        return;
                    }

                    // A successful save reruns the full three-step chain, which redraws the
                    // dropdown, keywords and results.
                    loadForm();
                }
            });
        }catch (Exception error){
            Log.e(TAG, error.toString());
        }
    }

    /**
     * Shows help as a dialog, passing Done as 1 and the shared Info.
     */
    @OnClick(R.id.btnHelp)
    void moveToHelp(){
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putInt("Done", 1);
        args.putParcelable("Info", info);
        fragment.setArguments(args);

        fragment.show(getParentFragmentManager(), null);
    }

    /**
     * Bound to the layoutBack view, which has no field.
     */
    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
