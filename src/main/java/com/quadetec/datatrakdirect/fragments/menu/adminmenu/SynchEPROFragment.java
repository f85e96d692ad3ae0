/*
 * Fetches the list of ePRO accounts that the server returns as "bad_user_list" and shows each one
 * as a two-line row, with email and password on top and user id, PIN and creation date below.
 * onCreateView binds the views, reads info and calls loadForm, which applies colours and then
 * issues a GET whose callback feeds processBadEPRO. processBadEPRO builds a RecComAdapter whose
 * listener fills each row and records the tapped position in selIndex. The ButterKnife binding is
 * kept in unbinder and released in onDestroyView.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.adapters.RecComAdapter;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.DetailViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchEPROFragment extends Fragment implements IOnBackPressed {


    /**
     * -1 means no row is selected, and it is handed to the adapter only once, when the adapter is
     * created.
     */
    private int selIndex = -1;
    private Info info;
    private AlertDialog activityIndicator;
    /**
     * Holds the binding returned by ButterKnife.bind so that onDestroyView can release it.
     */
    private Unbinder unbinder;

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.rl_content) RelativeLayout rl_content;
    @BindView(R.id.tableObjects) RecyclerView tableObjects;
    @BindView(R.id.lblBadUsers) TextView lblBadUsers;
    @BindView(R.id.lblFix) TextView lblFix;
    @BindView(R.id.ll_table) LinearLayout ll_table;

    public SynchEPROFragment() {
        // Required empty public constructor
    }

   
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_synch_epro, container, false);
        // Binding has to happen before loadForm, because setColors writes to the bound views.
        unbinder = ButterKnife.bind(this, view);
        // Without arguments info stays null and nothing is loaded.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }
        return view;
    }


    //private functions
    private void setColors(){
            navTitle.setText(getString(R.string.sync_ePRO_accounts));
            btnBack.setVisibility(View.VISIBLE);
            lblBadUsers.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_color));
            rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.bg_color));
            // The content section stays hidden until a response arrives without an error.
            rl_content.setVisibility(View.GONE);
            // Uses the colour carried in info, so info must already be set.
            General.makeBuilderButton(lblFix, info.segColor);
    }

    //ws
    private void loadForm(){
        setColors();
            String ws_url;
            // For example, a wsURL of "X" gives "X/epro/4".
            ws_url = info.wsURL.concat("/epro/4");
            activityIndicator.show();
            APIHelper apiHelper = new APIHelper(requireContext(), info);

            apiHelper.jsonObjectGetRequest(ws_url, (responseObject, apiSuccess) -> {
                // The dialog is dismissed whether or not the request succeeded.
                activityIndicator.dismiss();
                if(apiSuccess){
                    try{
                        processBadEPRO(responseObject);
                    }catch (Exception exception){
                        Log.e("SyncEPROFrag",exception.toString());
                    }
                }
            });
    }

    private void processBadEPRO(JSONObject responseObject) throws JSONException {
        String error = General.getErrorFromObject(responseObject);
        if(!error.isEmpty()){
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_hosts), error);
        }else{
            // The section is made visible before the array is read, so a JSONException thrown on
            // the next line comes after this step.
            rl_content.setVisibility(View.VISIBLE);
            JSONArray bad_user_array = responseObject.getJSONArray("bad_user_list");
            // The listener supplies the row binding and the selection handling, while
            // RecComAdapter owns the array and the selection index it was given.
            RecComAdapter adapter = new RecComAdapter(bad_user_array, selIndex, new RecComAdapter.Listener() {
                @Override
                public void bindViewHolder(DetailViewHolder holder, int position, JSONObject rowObject) {
                    String epro_email = General.getStringFromObject(rowObject, "epro_email");
                    String epro_password = General.getStringFromObject(rowObject,"epro_password");
                    String epro_id = General.getStringFromObject(rowObject,"epro_id");
                    String epro_pin = General.getStringFromObject(rowObject,"epro_pin");
                    String epro_user_id = General.getStringFromObject(rowObject,"epro_user_id");
                    String date_created = General.getStringFromObject(rowObject,"date_created");
                    String title;
                    // With id 7, email e and password p, the title is "7 - <email>: 'e' -
                    // <password>: p", using the localized labels.
                    title = String.format("%s - %s: '%s' - %s: %s",epro_id, getString(R.string.email),
                            epro_email, getString(R.string.password), epro_password);
                    holder.lblTitle.setText(title);
                    holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                    holder.lblDetail.setVisibility(View.VISIBLE);
                    // The same variable is reused for the detail line: user id, PIN and creation
                    // date, joined by " - ".
                    title = String.format("%s: %s - %s: %s - %s: %s",
                            getString(R.string.user_ID), epro_user_id, getString(R.string.pin), epro_pin,
                            getString(R.string.date_created), date_created
                    );
                    holder.lblDetail.setText(title);
                    holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                }
                @Override
                public void selectedRow(int position, JSONObject rowObject) {
                    // The index is stored in the fragment, but nothing in this file reads it after
                    // the adapter is built.
                    selIndex = position;
                }
            });
            CommonFunctions.decorateTable(getContext(), 0, tableObjects, adapter);
        }
    }

    //actions
    @OnClick(R.id.layoutBack)
    public void back(){
        // Pops the back stack, returning to the screen that pushed this fragment.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        // After unbinding, the bound view fields are null, so later view access needs a fresh
        // onCreateView.
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false; the fragment keeps no back-press state of its own.
        return false;
    }
}
