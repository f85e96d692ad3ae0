/*
 * Lists the accounts that the web service returns as lost and lets an admin delete them all after
 * a confirmation. loadForm sets the header and GETs /epro/9. processList stores user_list in
 * lostList, shows its size and enables the delete label only when the list is not empty. Tapping
 * delete asks first; on yes, deleteLost POSTs an empty object to the same path and, on an
 * error-free answer, calls loadForm again so the count and rows show what is left. lostList is
 * read by the count, the confirmation text and the adapter.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the ePRO sign-in accounts that have no study and no subject left, and deletes them all
 * after a confirmation. Opened from the ePRO e-mail manager.
 */
public class DeleteLostUsersFragment extends Fragment implements IOnBackPressed {
    private final String TAG = "DeleteLostUsersFrag";
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblCount) TextView lblCount;
    @BindView(R.id.lblDelete) TextView lblDelete;
    @BindView(R.id.tableView) RecyclerView tableView;

    private Info info;
    private AlertDialog activityIndicator;
    /**
     * Replaced on every load without errors. It is null before the first one, which the
     * confirmation text and getItemCount both handle.
     */
    private JSONArray lostList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_delete_lost_users, container, false);
        ButterKnife.bind(this, v);
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }
        loadForm();
        return v;
    }

    private void setColors() {
        navTitle.setText("Lost ePRO Users");
        btnBack.setVisibility(View.VISIBLE);
        lblCount.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblDelete.setText("Delete Lost Users");
        // Gives the delete label the button look that General.makeBuilderButton builds from
        // info.segColor.
        General.makeBuilderButton(lblDelete, info.segColor);
    }

    private void loadForm() {
        setColors();
        activityIndicator.show();
        // The same path serves the list on GET and the delete on POST.
        String url = info.wsURL + "/epro/9";
        new APIHelper(requireContext(), info).jsonObjectGetRequest(url, (response, success) -> {
            activityIndicator.dismiss();
            // A failed request leaves the previous list, count and button state as they were.
            if (success) processList(response);
        });
    }

    private void processList(JSONObject response) {
        String error = General.getErrorFromObject(response);
        if (!error.isEmpty()) {
            // On an error the list is not replaced, so the table keeps its previous rows.
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_users), error);
            return;
        }
        lostList = General.getJsonArrayFormObject(response, "user_list");
        // For example, with three lost accounts the label reads the epro_users string, ": " and 3.
        lblCount.setText(String.format("%s: %s", getString(R.string.epro_users), lostList.length()));
        // Nothing to delete, nothing to tap.
        lblDelete.setEnabled(lostList.length() > 0);
        // A new adapter is handed over on each load, so the rows follow the list just read.
        CommonFunctions.decorateTable(getContext(), 0, tableView, new LostAdapter());
    }

    @OnClick(R.id.lblDelete)
    void deleteTapped() {
        // The count in the question comes from the list on screen, for example "Delete 3 ePRO
        // users ...". Only yes runs deleteLost; no has no callback and does nothing.
        Utilities.customAlert(getContext(), getString(R.string.confirm_delete_user_system),
                String.format("Delete %s ePRO users that have no study and no subject?", lostList == null ? 0 : lostList.length()),
                getString(R.string.yes), getString(R.string.no), this::deleteLost, null);
    }

    private void deleteLost() {
        activityIndicator.show();
        String url = info.wsURL + "/epro/9";
        // The body is an empty object; no account from lostList is sent.
        new APIHelper(requireContext(), info).jsonObjectPostRequest(url, new JSONObject(), (response, success) -> {
            activityIndicator.dismiss();
            if (success) {
                String error = General.getErrorFromObject(response);
                if (!error.isEmpty()) {
                    Utilities.showWsError(requireContext(), getString(R.string.delete_user_failed), error);
                    return;
                }
                // Reloading refreshes lostList, the count and whether the delete label is enabled.
                loadForm();
            }
        });
    }

    @OnClick(R.id.layoutBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Reuses the subject card layout for each account, with the status button hidden and the
     * detail line shown.
     */
    private class LostAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @NonNull
        @Override
        public SubjectsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_subjects, parent, false);
            return new SubjectsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectsViewHolder holder, int position) {
            try {
                JSONObject obj = lostList.getJSONObject(position);
                holder.btnStatus.setVisibility(View.GONE);
                holder.lblDetail.setVisibility(View.VISIBLE);
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                // The title is the account e-mail; the detail pairs the member_since label with
                // date_created as the server formats it.
                holder.lblTitle.setText(General.getStringFromObject(obj, "epro_email"));
                holder.lblDetail.setText(String.format("%s: %s", getString(R.string.member_since),
                        General.getStringFromObject(obj, "date_created")));
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            return lostList != null ? lostList.length() : 0;
        }
    }
}
