/*
 * Shows the cycles recorded for one subject event. The user can add a cycle by name, delete a
 * cycle that has no records by swiping when the study rights allow it, and open a cycle in
 * UVFragment. The arguments supply Info, the event id and name, and the subject JSON; configure
 * fills the header labels and calls loadSystem, whose response is stored in cycleRecs and drives
 * the adapter. A successful add, or any completed delete, reloads the list through loadSystem, and
 * one shared progress dialog is shown around every request.
 */
package com.quadetec.datatrakdirect.fragments.subjects;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.quadetec.datatrakdirect.cviews.DLabel;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CycleFragment extends Fragment implements IOnBackPressed {

    private static final String TAG = "CycleFragment";
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.btnInfo)
    ImageButton btnInfo;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.lblSite)
    DLabel lblSite;
    @BindView(R.id.lblSubject)
    DLabel lblSubject;
    @BindView(R.id.lblVersion)
    DLabel lblVersion;
    @BindView(R.id.lblEvent)
    DLabel lblEvent;
    @BindView(R.id.lblAdd)
    TextView lblAdd;
    @BindView(R.id.txtCycleName)
    EditText txtCycleName;
    @BindView(R.id.tableCycles)
    RecyclerView tableCycles;

    private Info info;
    /**
     * The latest cycle list, null until the first successful load. The adapter, the row taps and
     * the swipe-delete handler all index into it by position.
     */
    private JSONArray cycleRecs;
    /**
     * Replaced on every successful load. The swipe handler calls notifyDataSetChanged on it when
     * it refuses a delete.
     */
    private TableAdapter tableAdapter;
    /**
     * Used in the GET path, in the add request body and in the data handed to UVFragment.
     */
    private int evID;
    /**
     * Read from subInfo's sub_id and sent with every request.
     */
    private int subID;
    private String ev_name;
    private JSONObject subInfo;
    /**
     * Created in configure, which must run before any request. It is shown before each call and
     * dismissed in that call's callback.
     */
    private AlertDialog activityIndicator;

    public CycleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cycle, container, false);
        // Binding has to happen before configure, because configure writes to the bound labels.
        ButterKnife.bind(this, view);

        // buttons
        btnBack.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);

        // configure
        configure();
        return view;
    }

    /**
     * Returns early, with nothing loaded, when there are no arguments. If subInfo fails to parse,
     * the exception is logged and the rest of setup, including the load, is skipped.
     */
    private void configure() {
        try {
            Bundle bundle = getArguments();
            if (bundle == null) {
                return;
            }
            // get data and variables
            info = bundle.getParcelable("Info");
            ev_name = bundle.getString("ev_name");
            // Bundle.getInt gives 0 when ev_id is absent.
            evID = bundle.getInt("ev_id");
            subInfo = new JSONObject(bundle.getString("subInfo"));
            subID = General.getIntFromObject(subInfo, "sub_id");

            // set values
            navTitle.setText(ev_name);
            activityIndicator = Utilities.progressDialog(getContext());
            General.makeWhiteButton(lblAdd);

            lblSite.setText(General.getStringFromObject(subInfo, "site_name"));
            lblSubject.setText(General.getStringFromObject(subInfo, "sub_profile_id"));
            lblVersion.setText(General.getStringFromObject(subInfo, "sub_ver_txt"));
            lblEvent.setText(ev_name);

            // load data
            loadSystem();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Builds the URL as base/subject/4/subID/evID; for example, subID 12 and evID 5 give
     * ".../subject/4/12/5". A failed request only dismisses the dialog, so any table already shown
     * is kept.
     */
    private void loadSystem() {
        // getting cycles
        String urlString = String.format("%s/subject/4/%s/%s", info.wsURL, subID, evID);
        activityIndicator.show();
        APIHelper ws = new APIHelper(requireContext(), info);
        ws.jsonObjectGetRequest(urlString, (response, success) -> {
            activityIndicator.dismiss();
            if (success) {
                try {
                    processCycleInfo(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * A service error shows an alert and returns before cycleRecs is replaced. getJSONArray throws
     * when cycle_recs is missing, and loadSystem logs that. On success a new adapter is attached,
     * and the swipe setup runs again after every load.
     */
    private void processCycleInfo(JSONObject response) throws JSONException {
        // check for error
        String error = General.getErrorFromObject(response);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_accessing_cycles), error);
            return;
        }

        // process data
        cycleRecs = response.getJSONArray("cycle_recs");

        // set table
        tableAdapter = new TableAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableCycles, tableAdapter);

        addDeletePermission();
    }

    /**
     * Swipe buttons are added only when info.rightGranted(7, 30, info.study_rights_list) returns
     * true. The anonymous SwipeHelper subclass supplies one delete button for each swiped row.
     */
    private void addDeletePermission() {
        // check permissions
        if (info.rightGranted(7, 30, info.study_rights_list)) {
            //creating swipe helper to handle adding swipable buttons to the table
            new SwipeHelper(getContext(), tableCycles) {
                @Override
                public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                    // adding delete button
                    int color = ContextCompat.getColor(requireContext(), R.color.deleteColor);
                    underlayButtons.add(new UnderlayButton(getString(R.string.delete), color,
                            buttonPos -> {
                                    try {
                                        // getting json object at given position
                                        int position = viewHolder.getAdapterPosition();
                                        JSONObject jsonObject = cycleRecs.getJSONObject(position);

                                        // checking if cycle has forms
                                        int no_recs = General.getIntFromObject(jsonObject, "no_recs");
                                        // A cycle that still has records is refused with an alert.
                                        // The table is then redrawn instead of losing a row.
                                        if (no_recs > 0) {
                                            Utilities.showAlert(getContext(), getString(R.string.record_exist),
                                                    getString(R.string.delete_all_cycle_records));
                                            tableAdapter.notifyDataSetChanged();
                                            return;
                                        }

                                        // creating json object to send to service
                                        JSONObject jsonObject1 = new JSONObject();
                                        // cy_id is sent as the string read from the record, while
                                        // sub_id is sent as an int.
                                        jsonObject1.put("cy_id", General.getStringFromObject(jsonObject, "cy_id"));
                                        jsonObject1.put("sub_id", subID);

                                        // create api call
                                        String requestURL = info.wsURL.concat("/subject/7");
                                        activityIndicator.show();
                                        APIHelper ws = new APIHelper(requireContext(), info);
                                        // The list reloads whether or not the delete succeeded, so
                                        // the table is refreshed from the server either way.
                                        ws.jsonObjectPostRequest(requestURL, jsonObject1, (response, success) -> {
                                            activityIndicator.dismiss();
                                            // reload the table
                                            loadSystem();
                                        });
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());
                                    }
                            }));
                }
            };
        }
    }

    /**
     * A blank or whitespace-only name is rejected with an alert and an error outline, and a valid
     * name clears the outline. The check trims the text, but the untrimmed text is what gets
     * posted: "  C1 " passes and is sent as "  C1 ".
     */
    @OnClick(R.id.lblAdd)
    void addNewTapped() {
        // check if cycle name has been entered
        if (txtCycleName.getText().toString().trim().isEmpty()) {
            Utilities.showAlert(getContext(), getString(R.string.cycle_name_empty),
                    getString(R.string.provide_cycle_name));
            txtCycleName.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.error_box));
            return;
        }
        // reset background
        txtCycleName.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.empty_box));

        try {
            // form json object for service
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ev_id", evID);
            jsonObject.put("sub_id", subID);
            jsonObject.put("cy_name", txtCycleName.getText().toString());

            // create api call
            String requestURL = info.wsURL.concat("/subject/8");
            activityIndicator.show();
            APIHelper ws = new APIHelper(requireContext(), info);
            ws.jsonObjectPostRequest(requestURL, jsonObject, (response, success) -> {
                activityIndicator.dismiss();
                if (success) {
                    processInsertCycle(response);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * On a service error the typed name is kept so the user can try again. Otherwise the field is
     * cleared and unfocused, and the list reloads to show the new cycle.
     */
    private void processInsertCycle(JSONObject response) {
        // check for error
        String error = General.getErrorFromObject(response);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_adding_cycle), error);
            return;
        }

        // reset text field
        txtCycleName.setText(null);
        txtCycleName.clearFocus();

        // reload data
        loadSystem();
    }

    @OnClick(R.id.layoutBack)
    public void backToSubjectsTab() {
        // Pops the parent fragment manager's back stack, returning to the screen that opened this
        // one.
        getParentFragmentManager().popBackStack();
    }

    @OnClick(R.id.layoutInfo)
    void showKeyTapped() {
        Common.showKeyView(getParentFragmentManager(), info);
    }

    /**
     * Always returns false, because the fragment does nothing of its own when back is pressed.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Renders one detail row per entry of cycleRecs and opens the tapped cycle.
     */
    private class TableAdapter extends RecyclerView.Adapter<DetailViewHolder> {

        @NonNull
        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_detail, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) {
            try {
                // getting cycle name from array
                JSONObject jsonObject = cycleRecs.getJSONObject(position);
                String cycleName = General.getStringFromObject(jsonObject, "cy_name");
                holder.lblTitle.setText(cycleName);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                // show disclosure and hide image
                holder.btnDisclosure.setVisibility(View.VISIBLE);
                holder.ll_image.setVisibility(View.GONE);

                // listener for row press
                holder.row.setId(position);
                holder.row.setOnClickListener(v -> {
                    try {
                        // getting json object from array
                        JSONObject jsonObject1 = cycleRecs.getJSONObject(v.getId());
                        jsonObject1.put("ev_id", evID);
                        jsonObject1.put("ev_name", ev_name);
                        jsonObject1.put("ev_cyclical", 1);

                        // setup bundle
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Info", info);
                        bundle.putString("subInfo", subInfo.toString());
                        bundle.putString("vstType", jsonObject1.toString());

                        // create instance of uvFragment and add to stack
                        UVFragment uvFragment = new UVFragment();
                        uvFragment.setArguments(bundle);
                        ((HomeActivity) requireActivity()).goToFragment(uvFragment);
                    }
                    catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            return cycleRecs != null ? cycleRecs.length() : 0;
        }
    }
}
