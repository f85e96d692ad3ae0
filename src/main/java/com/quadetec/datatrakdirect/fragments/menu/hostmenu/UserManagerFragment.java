/*
 * Shows a screen listing users fetched from the server, with search, an omit toggle, a filter
 * dialog and swipe-to-delete. onCreateView reads Info and Level from the arguments and styles the
 * views through setColors. loadForm then fetches the saved filter, processGet requests the user
 * list, and processUsers stores that list in arrUsers and filteredUsers. Search rebuilds
 * filteredUsers and the table, and the adapter, row taps and delete all index into filteredUsers
 * by position. The omit toggle, filter save, filter dialog and delete each post to the server and
 * then call loadForm again to refresh.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.ErrorBox;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.fragments.menu.UserFormsFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManagerFragment extends Fragment implements IOnBackPressed {
    private final String TAG = "UserManagerFragment";
    @BindView(R.id.lblCount)    TextView lblUserCount;
    @BindView(R.id.navTitle)    TextView navTitle;
    @BindView(R.id.btnBack)     ImageButton btnBack;
    @BindView(R.id.btnInfo)     ImageButton btnSearch;
    @BindView(R.id.lblAddNew)   TextView lblAddNewHost;
    @BindView(R.id.ll_table)      LinearLayout ll_table;
    @BindView(R.id.tableView)   RecyclerView tableUsers;
    @BindView(R.id.btnAddNew)   FloatingActionButton btnAddNewUser;
    @BindView(R.id.rl_content)  RelativeLayout rl_content;
    @BindView(R.id.cbOmitSubject)       SvCheckBox cbOmitSubject;
    @BindView(R.id.searchBar)   SearchView searchBar;
    @BindView(R.id.errorBox)    ErrorBox errorBox;

    /**
     * arrUsers holds the full list from the last load; filteredUsers is the subset on screen, and
     * every position from the adapter, a row tap or a swipe indexes into filteredUsers, not
     * arrUsers.
     */
    private JSONArray arrUsers,filteredUsers;

    /**
     * Both are fixed in onCreateView from the Level argument; user_app_id goes to the delete
     * rights check and to the add/edit and forms screens.
     */
    private int level, user_app_id;
    private JSONArray rights_list;

    /**
     * Last filter object read by processGet, handed to the filter dialog as a string.
     */
    private JSONObject filters;
    private AlertDialog activityIndicator;
    private Info info;
    private UserManagerAdapter userManagerAdapter;
    /**
     * bLoaded is set by the add/edit screen callback when that screen reports no refresh is
     * needed, so the next loadForm redraws the cached list instead of fetching; bOmit mirrors the
     * server's omit setting and is flipped locally by omitTapped.
     */
    private boolean bLoaded, bOmit;

    /*
     *  Override method
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_com_managers, parent, false);

        //        Linked with subview
        ButterKnife.bind(this, v);

        Bundle arguments = getArguments();
        if(arguments!=null) {
            info = arguments.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(this.getContext());
            level = arguments.getInt("Level");

            // Rights list and app id both follow level, e.g. Level 1 takes info.admin_rights_list
            // and 5, and any other level takes info.host_rights_list and 12.
            rights_list = (level == 1 ? info.admin_rights_list: info.host_rights_list );
            user_app_id = (level == 1 ? 5 : 12);
        }
        // Default until processGet reads umf_omit_patient from the server filter.
        bOmit = true;
        setColors();
        // setColors runs first because it hides rl_content, which stays hidden until the list
        // arrives or the cached table is redrawn.
        loadForm();

        return v;
    } //onCreateView



    /**
     * Sets up the header, search bar, filter button, omit checkbox and error box callbacks; an
     * exception stops the remaining setup and is only logged.
     */
    private void setColors()
    {
        try {
            if (level == 1)
            {
                btnAddNewUser.hide();
            }
            else
            {
                btnAddNewUser.show();
            }


            btnBack.setVisibility(View.VISIBLE);

            btnSearch.setVisibility(View.VISIBLE);
            Drawable filter_icon = ContextCompat.getDrawable(requireContext(),
                                                             R.drawable.ic_filter);
            btnSearch.setBackground(filter_icon);

            // Tapping the error box posts a reset filter through saveFilter.
            errorBox.setCallBack(this::saveFilter);

            cbOmitSubject.setVisibility(View.VISIBLE);
            cbOmitSubject.setCallBack(box -> omitTapped());

            navTitle.setText(getString(R.string.user_manager));

            searchBar.setVisibility(View.VISIBLE);
            General.makeBorder(searchBar);
            searchBar.setQueryHint("search user");
            searchBar.clearFocus();
            // Only text changes filter; submit returns false so the SearchView keeps its default
            // handling.
            searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) { return false; }
                @Override
                public boolean onQueryTextChange(String s) {
                    filter(s);
                    return false;
                }
            });

            btnBack.setVisibility(View.VISIBLE);

            rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
            lblUserCount.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            lblAddNewHost.setTextColor(info.segColor);
            // Hidden until processUsers or loadTable shows it again.
            rl_content.setVisibility(View.GONE);
        } catch (Exception ex) { Log.e(TAG, ex.toString()); }
    } //setColors

    /**
     * Rebuilds filteredUsers from the full arrUsers on each keystroke, so clearing the query
     * brings back the whole list; the count then shows the filtered size, e.g. "Users:  3" if the
     * users string reads "Users" and three match.
     */
    private void filter(String s) {
        filteredUsers = General.filterJSONArray(arrUsers, s);
        lblUserCount.setText(String.format("%s:  %s", getString(R.string.users), filteredUsers.length()));
        loadTable();
    }

    /*
    * Load user filter and user list
    * */
    private void loadForm(){
        // Set when the add/edit screen closed without asking for a refresh: the cached list is
        // redrawn once and the flag is cleared, so the next call fetches again.
        if(bLoaded){
            bLoaded = !bLoaded;
            loadTable();
            return;
        }

        //        Make Get Filter Request
        String address = info.tocWSURL+"/toc/7";

        // The indicator stays up across both requests, the filter GET and then the user-list POST,
        // whose callback dismisses it. A failed GET, or one answered after the screen was left,
        // dismisses it here instead.
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(address,
                                                                   (object, isSuccess) -> {
                                                                       if (isSuccess && isAdded()) {
                                                                           try {
                                                                               processGet(object);
                                                                           } catch (Exception ex) {
                                                                               Log.e(TAG, ex.toString());
                                                                           }
                                                                       }
                                                                       else {
                                                                           activityIndicator.dismiss();
                                                                       }
                                                                   });
    }

    /**
     * Process user filter and request user list
     */
    private void processGet(JSONObject obj) throws Exception {
        //        Process API Response
        String errorCode = General.getErrorFromObject(obj);
        // An empty error code means success; anything else ends the chain before the user list is
        // requested.
        if (!errorCode.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.get_filter_failed), errorCode);
            return;
        }

        // Kept for the filter dialog; the omit flag read from it replaces bOmit.
        filters = General.getJsonObjectFormObject(obj, "filter");
        bOmit = General.getBooleanFromObject(filters, "umf_omit_patient");
        JSONObject params = new JSONObject();
        params.put("auth_key", "YOUR_AUTH_KEY");

        // Level 2 scopes the list to the current host; other levels send no host id.
        if (level == 2) {
            params.put("tgt_host_id", info.userCurrentHostID);
        }
        String address = info.tocWSURL + "/toc/27";

        new APIHelper(requireContext(), info).jsonObjectPostRequest(address,
                                                                    params,
                                                                    (object, isSuccess) -> {
                                                                        activityIndicator.dismiss();
                                                                        if (!isAdded()) return;
                                                                        if (isSuccess) {
                                                                            try {
                                                                                processUsers(object);
                                                                            } catch (Exception ex) {
                                                                                Log.e("", ex.toString());
                                                                            }
                                                                        }
                                                                    });
    }

    /**
     * On an error code the alert is shown and arrUsers, filteredUsers and the table stay as they
     * were.
     */
    private void processUsers(JSONObject object) {
        String errorCode = General.getErrorFromObject(object);
        if (!errorCode.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.get_filter_failed), errorCode);
            return;
        }
        rl_content.setVisibility(View.VISIBLE);
        activityIndicator.dismiss();

        //        Process User List
        arrUsers = General.getJsonArrayFormObject(object, "user_list");
        // The current search text is not reapplied here, so the table starts unfiltered, with
        // filteredUsers the same array as arrUsers until the query changes.
        filteredUsers = arrUsers;
        lblUserCount.setText(String.format("%s:  %s", getString(R.string.users), filteredUsers.length()));
        loadTable();
    }

    /*
    *  Add new User
    * */
    @OnClick(R.id.btnAddNew)
    void addNewUser(){
        // Opens the add/edit screen with an empty userInfo object and the current rights list, or
        // an empty array if there is none; the callback sets bLoaded only when that screen reports
        // no refresh is needed.
        Bundle bundle = new Bundle();
                                     bundle.putParcelable("Info", info);
                                     bundle.putInt("Level", level);
                                     bundle.putString("userInfo", new JSONObject().toString());
                                     bundle.putInt("user_app_id", user_app_id);
                                     bundle.putString("rights_list",
                                                      (rights_list == null ? new JSONArray() : rights_list).toString());

        AddUserFragment fragment = new AddUserFragment();
        fragment.setArguments(bundle);
        fragment.setCallback(bRefresh -> bLoaded = !bRefresh);
        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    /*
    * Init Table
    * */
    private void loadTable() {
        // Runs after every load and every search, building a new adapter and a new swipe handler
        // on tableUsers each time.
        rl_content.setVisibility(View.VISIBLE);

        //        Create Table Adapter
        userManagerAdapter = new UserManagerAdapter();
        CommonFunctions.decorateTable(requireContext(), 0, tableUsers, userManagerAdapter);
        new SwipeHelper(requireContext(), tableUsers){
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewholder,
                                                  List<UnderlayButton> underlayButtons) {
                // The one swipe action is delete; pos is a position in filteredUsers.
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        getString(R.string.delete),
                        ContextCompat.getColor(requireContext(), R.color.deleteColor),
                        pos -> {
                            try {
                                //                                Check Add/Edit User Delete Right
                                if (!info.rightGranted(user_app_id, 4, rights_list) ||
                                        (level == 2 && !General.isCompany(info.userEmail))) {
                                    Utilities.showAlert(getContext(),
                                            getString(R.string.no_delete_rights),
                                            getString(R.string.do_not_have_delete_rights));
                                    userManagerAdapter.notifyDataSetChanged();
                                    return;
                                }

                                // Read at swipe time, so the user matches the filtered row that
                                // was swiped.
                                JSONObject user = filteredUsers.getJSONObject(pos);
                                deleteUserConfirm(user);
                            } catch (JSONException e) { Log.e(TAG, e.toString()); }
                        }
                ));
            } //instantiateUnderlayButton
        };
    } //LoadTable

    /**
     * First of two confirmations: No rebinds the rows, and Yes opens the second prompt in
     * deleteUser.
     */
    private void deleteUserConfirm(JSONObject user) {
        if(this.getContext() == null) return;

        String title = getString(R.string.confirm_delete_user);
        String msg = getString(R.string.delete_user_entire_system);
        Utilities.customAlert(getContext(), title, msg, getString(R.string.yes), getString(R.string.no),
                () -> deleteUser(user), userManagerAdapter::notifyDataSetChanged);
    }

    /**
    * Delete User
    * */
    private void deleteUser(JSONObject user) {
        // Second confirmation. On OK, level 1 wipes the user through the toc service, and any
        // other level posts user_id and level to info.wsURL at /user/10; Cancel rebinds the rows.
        if(getContext() == null) return;

        String confirmTitle = String.format("%s %s", getString(R.string.absolutely), getString(R.string.confirm_delete_user));
        String confirmMsg = getString(R.string.confirm_delete_user_alert);
        Utilities.customAlert(
                getContext(), confirmTitle, confirmMsg, getString(R.string.ok), getString(R.string.cancel),
                () -> {
                    //        Server Delete User
                    if (level == 1) {
                        int userID = General.getIntFromObject(user, "user_id");
                        wipeUserFromSystem(userID);
                        return;
                    }

                    String address = info.wsURL + "/user/10";
                    JSONObject params = new JSONObject();
                    try {
                        params.put("user_id", General.getIntFromObject(user, "user_id"));
                        params.put("level", level);

                        activityIndicator.show();
                        new APIHelper(requireContext(), info).jsonObjectPostRequest(address, params,
                                                                                    (obj, isSuccess) -> {
                                                                                        activityIndicator.dismiss();
                                                                                        if (!isAdded()) return;

                                                                                        // On a server error the rows are rebound before the
                                                                                        // alert; on success loadForm fetches the list again,
                                                                                        // so the deleted user only disappears after the
                                                                                        // reload.
                                                                                        if (isSuccess) {
                                                                                            String errorCode = General.getErrorFromObject(obj);
                                                                                            if (!errorCode.isEmpty()) {
                                                                                                userManagerAdapter.notifyDataSetChanged();
                                                                                                Utilities.showWsError(requireContext(), getString(R.string.delete_user_failed), errorCode);
                                                                                                return;
                                                                                            }

                                                                                            loadForm();
                                                                                        }
                                                                                    });
                    } catch (Exception ex) { Log.e(TAG, ex.toString()); }
                }, userManagerAdapter::notifyDataSetChanged
                                    );
    } //deleteUser


    /**
     * Level 1 delete posts del_user_id to the toc service; after any successful response loadForm
     * runs, even when an error code was shown, so the list is fetched again either way.
     */
    private void wipeUserFromSystem(final int deleteUserID){
        String address = info.tocWSURL+"/toc/14";
        JSONObject params = new JSONObject();
        try {
            params.put("del_user_id", deleteUserID);
            params.put("auth_key", "YOUR_AUTH_KEY");

            activityIndicator.show();
            new APIHelper(requireContext(), info).jsonObjectPostRequest(address, params, (object, isSuccess) -> {
                activityIndicator.dismiss();
                if (!isAdded()) return;
                if (isSuccess) {
                    String errorCode = General.getErrorFromObject(object);
                    if (!errorCode.isEmpty()){
                        userManagerAdapter.notifyDataSetChanged();
                        Utilities.showWsError(requireContext(), getString(R.string.delete_user_failed), errorCode);
                    }
                    loadForm();
                }
            });
        } catch (Exception ex) { Log.e(TAG, ex.toString()); }
    } //wipeUserFromSystem

    /**
     * Pops this screen off the parent fragment manager's back stack.
     */
    @OnClick(R.id.layoutBack)
    public void back(){
        getParentFragmentManager().popBackStack();
    } //back

    /**
     * Opens the filter dialog with the current omit flag; when the dialog calls back, the list is
     * reloaded and the error box is shown.
     */
    @OnClick(R.id.layoutInfo)
    void filterUser(){
        Bundle bundle = new Bundle();
                                     bundle.putBoolean("bOmit", bOmit);
                                     bundle.putParcelable("Info", info);
                                     // Passes the filter object last read by processGet; before one
                                     // was read an empty object goes, which leaves the fields blank.
                                     bundle.putString("filters", (filters == null ? new JSONObject() : filters).toString());

        FilterUserFragment fragment = new FilterUserFragment();
        fragment.setArguments(bundle);
        fragment.setCallback(() -> {
            loadForm();
            errorBox.setVisibility(View.VISIBLE);
        });
        fragment.show(requireActivity().getSupportFragmentManager(),null);
    } //filterUser

    /**
     * Save Filter Settings
     */
    private void saveFilter() {
        // Posts blank email and name fields and umf_status 1 with the current omit flag. On
        // success loadForm reads the saved filter back, and a server error code is shown in an
        // alert instead.
        JSONObject params = new JSONObject();
        try {
            params.put("umf_email", "");
            params.put("umf_first_name", "");
            params.put("umf_last_name", "");
            params.put("umf_status", 1);
            params.put("umf_omit", General.numberWithBool(bOmit));

            activityIndicator.show();

            String address = info.tocWSURL + "/toc/31";

            new APIHelper(requireContext(), info).jsonObjectPostRequest(address,
                                                                        params,
                                                                        (jsonObject, isSuccess) -> {
                                                                            activityIndicator.dismiss();
                                                                            if (!isAdded()) return;
                                                                            if (isSuccess) {
                                                                                String errorCode = General.getErrorFromObject(jsonObject);
                                                                                if (!errorCode.isEmpty()) {
                                                                                    Utilities.showAlert(getContext(), "Failed to clear Filter", errorCode);
                                                                                    return;
                                                                                }

                                                                                //        get user filter
                                                                                loadForm();
                                                                            }
                                                                        });
        } catch (Exception ex) { Log.e(TAG, ex.toString()); }
    } //saveFilter

    /**
     * Flips bOmit before posting so the request carries the new state, e.g. true becomes false and
     * umf_omit is sent as General.numberWithBool(false). On success loadForm fetches the filter
     * again, and its umf_omit_patient value then overwrites bOmit; on failure the flipped value
     * stays.
     */
    void omitTapped() {
        try {
            bOmit = !bOmit;
            JSONObject params = new JSONObject();
            params.put("umf_omit", General.numberWithBool(bOmit));

            activityIndicator.show();

            String address = info.tocWSURL + "/toc/32";

            new APIHelper(requireContext(), info).jsonObjectPostRequest(address, params, (jsonObject, isSuccess) -> {
                activityIndicator.dismiss();
                if (!isAdded()) return;
                if (isSuccess) {
                    String errorCode = General.getErrorFromObject(jsonObject);
                    if (!errorCode.isEmpty()) {
                        Utilities.showWsError(requireContext(),
                                              getString(R.string.save_omit_user_failed),
                                              errorCode);
                        return;
                    }
                    loadForm();
                }
            });
        } catch (Exception ex) { Log.e(TAG, ex.toString()); }
    } //omitTapped


    /*
    * Custom Table
    * */
    private class UserManagerAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        @Override
        public SubjectsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_subjects, viewGroup, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder customViewHolder, int i) {
            try {
                // Each bind reads row i from filteredUsers; a JSON or view error is only logged,
                // and the row keeps whatever it showed before.
                JSONObject user = filteredUsers.getJSONObject(i);
                customViewHolder.btnStatus.setVisibility(View.GONE);
                customViewHolder.lblDetail.setVisibility(View.VISIBLE);

                String lastName  = General.getStringFromObject(user, "user_last");
                String firstName = General.getStringFromObject(user, "user_first");
                String email     = General.getStringFromObject(user, "user_email");
                String serverName = General.getStringFromObject(user, "server_name");
                // A true user_active shows the active label; any other value shows the suspended
                // label.
                String status = (General.getBooleanFromObject(user, "user_active") ? getString(R.string.active): getString(R.string.suspended));

                // At level 2 the short pattern is used and String.format ignores the extra server
                // arguments: with last "Last", first "First" and server "East", level 2 gives
                // "Last, First" and level 1 gives "Last, First - Server: East" if the server
                // string reads "Server".
                String text = String.format((level == 2 ? "%s, %s" : "%s, %s - %s: %s"),
                                                         lastName, firstName, getString(R.string.server), serverName);
                String detailText = String.format("%s - %s", email, status);
                customViewHolder.lblTitle.setText(text);
                // Only a signed-in email that passes General.isCompany sees "email - status";
                // other users see the status alone.
                customViewHolder.lblDetail.setText((General.isCompany(info.userEmail) ? detailText : status));
                customViewHolder.btnStatus.setVisibility(View.GONE);
                customViewHolder.lblDetail.setVisibility(View.VISIBLE);

                //        Show View
                customViewHolder.btnMap.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_info);
                customViewHolder.btnMap.setBackground(drawable);
                customViewHolder.btnMap.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.title_color));

                customViewHolder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                customViewHolder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                customViewHolder.lblTitle.setTextSize(15);
                customViewHolder.lblDetail.setTextSize(11);

                // The row's view id carries its position, which the click listener below reads
                // back with getId().
                customViewHolder.row.setId(i);
                // Tapping a row opens the add/edit screen for that user, with the same bundle keys
                // and refresh callback as addNewUser.
                customViewHolder.row.setOnClickListener(view -> {
                    try {
                        int position = view.getId();
                        JSONObject userInfo = filteredUsers.getJSONObject(position);

                        Bundle bundle = new Bundle();
                                                     bundle.putParcelable("Info", info);
                                                     bundle.putInt("Level", level);
                                                     bundle.putString("userInfo", userInfo.toString());
                                                     bundle.putInt("user_app_id", user_app_id);
                                                     bundle.putString("rights_list",
                                                                      (rights_list == null ? new JSONArray() : rights_list).toString());

                        AddUserFragment fragment = new AddUserFragment();
                        fragment.setArguments(bundle);
                        fragment.setCallback(bRefresh -> bLoaded = !bRefresh);
                        ((HomeActivity) requireActivity()).goToFragment(fragment);
                    } catch (Exception ex) { Log.e(TAG, ex.toString()); }
                }); //onClick

                // Row position read back by the info button listener
                customViewHolder.btnMap.setTag(i);
                customViewHolder.btnMap.setOnClickListener(view -> {
                    try {
                        // Tag i is turned back into an int through its string form; the forms
                        // screen then opens with formType 1 for that row.
                        int position = Utilities.convertStringNumber(String.valueOf(view.getTag()));

                        Bundle bundle = new Bundle();
                                                     bundle.putParcelable("Info", info);
                                                     bundle.putInt("Level", level);
                                                     bundle.putInt("formType", 1);
                                                     bundle.putString("userInfo",
                                                                      filteredUsers.getJSONObject(position).toString());

                        UserFormsFragment fragment = new UserFormsFragment();
                        fragment.setArguments(bundle);
                        ((HomeActivity) requireActivity()).goToFragment(fragment);
                    } catch (Exception ex) { Log.e(TAG, ex.toString()); }
                });

            } catch (Exception ex) { Log.e(TAG, ex.toString()); }
        }

        /**
         * filteredUsers is null before the first load, so the table shows no rows until then.
         */
        @Override
        public int getItemCount() { return (filteredUsers != null ? filteredUsers.length() : 0); }
    } //userManagerAdapter


    /**
     * Always returns false.
     */
    @Override
    public boolean onBackPressed() { return false; }
}
