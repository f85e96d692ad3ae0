/*
 * Lets a signed-in user assign study users to sites and set each assignment's role. When arguments
 * are present, it loads sites, then users, then roles, one request after another, and then fills
 * three RecyclerViews: sites, users (minus those with role_hierarchy 0), and the users of the site
 * last tapped. Long-pressing a user row starts a drag. Dropping it on a site row adds the user to
 * that site's local user_list and posts the assignment, taking the add back if the reply carries
 * an error. Swiping a site-user row offers a delete, and changing a site-user row's spinner posts
 * a role change. The arrays, currSiteID and userInfo are set by the load chain and row handlers
 * and read by the drop, delete and role handlers.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.content.ClipData;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.UserSitesViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back navigation goes through the btnBack click, which pops the parent fragment manager's back
 * stack.
 */
public class UsersToSitesFragment extends Fragment implements IOnBackPressed {

    /**
     * The one progress dialog used by every request. It is created in onCreateView only when
     * arguments exist, so each handler that shows or dismisses it relies on that path having run.
     */
    private AlertDialog activityIndicator;
    /**
     * Taken from the "Info" argument; supplies wsURL as the base of every request URL, plus
     * userID, userCurrentStudyRoleID and defaultRole. defaultRole is written back here by
     * processRoles and ddRoleChanged.
     */
    private Info info;

    private static final String TAG = "UserToSites";

    /**
     * Site objects from the site request; each carries its own user_list array, which drops append
     * to and which the site title's count is read from.
     */
    private JSONArray siteArray;
    private JSONArray userArray;
    /**
     * The user_list of the site row last tapped; it backs the bottom table, and the swipe delete
     * indexes into it.
     */
    private JSONArray siteUserArray;
    /**
     * Set when a site row is tapped and sent as site_id by deleteSiteUser.
     */
    private int currSiteID;
    /**
     * A blank choice with value -1 followed by one choice per role; shared by the top spinner and
     * every site-user row spinner.
     */
    private JSONArray roleChoicesArray;
    /**
     * The user a drop will add; it is set while user rows bind and set again on long press, so the
     * drop uses the row that started the drag.
     */
    private JSONObject userInfo;
    /**
     * Holds the user-table adapter after processRoles, and site-table adapters after an add or
     * delete.
     */
    private UsersAdapter siteAdapter;
    /**
     * Stays null until a site row is tapped; continueAddUser checks this before rebuilding the
     * bottom table.
     */
    private UsersAdapter adpterSiteUser;
    /**
     * Role id of the first entry in role_list; it stays 0 when the list is empty.
     */
    private int firstValue;

    /**
     * Bound by ButterKnife in onCreateView; the top and bottom layouts are sized by adjustFields.
     */
    @BindView(R.id.tableSites)
    RecyclerView tableSites;
    @BindView(R.id.tableUsers)
    RecyclerView tableUsers;
    @BindView(R.id.tableSiteUsers)
    RecyclerView tableSiteUsers;
    @BindView(R.id.ddRole)
    CSpinner ddRole;
    @BindView(R.id.labSiteUsers)
    TextView labSiteUsers;
    @BindView(R.id.lblUser)
    TextView lblUser;
    @BindView(R.id.lblSite)
    TextView lblSite;
    @BindView(R.id.lblRole)
    TextView lblRole;
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.rlContent)
    RelativeLayout rlContent;
    @BindView(R.id.ll_topLayout)
    LinearLayout llTopLayout;
    @BindView(R.id.cardBottomLayout)
    CardView ll_bottomLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_users_to_sites, container, false);
        // Binding has to come before loadSystem, because setColors and the later handlers use
        // these views.
        ButterKnife.bind(this, view);

        Bundle extras = getArguments();

        // Without arguments no Info, dialog or requests exist, and the view stays as inflated.
        if (extras != null) {
            info = extras.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
            loadSystem();

        }

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Re-sizes the two panes for the new orientation before passing the change on.
        adjustFields();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the title and back button, and hides the content until processRoles shows it after the
     * roles arrive.
     */
    private void setColors()
    {
        //set titles
        navTitle.setText(getString(R.string.add_users_to_sites));
        btnBack.setVisibility(View.VISIBLE);
        rlContent.setVisibility(View.GONE);
        adjustFields();

        rlContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        labSiteUsers.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblSite.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblUser.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
    }

    /**
     * Gives the top list and bottom card half the screen height less 50 dp each; for example, with
     * a 1920 px screen and dpToPx(50) at 150, each gets 810 px. A phone in landscape, where width
     * exceeds height, uses a fixed 280 dp instead.
     */
    private void adjustFields() {

        int height = Utilities.getScreenHeight(requireActivity()) / 2 - Utilities.dpToPx(50);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        if (!Utilities.isTablet(getContext()) && Utilities.getScreenWidth(requireActivity()) > Utilities.getScreenHeight(requireActivity())){
            int rowHeight = Utilities.dpToPx(280);
            params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);

        }
        int margin = Utilities.dpToPx(5);
        llTopLayout.setLayoutParams(params2);

        params2.setMargins(0, margin, 0, margin);
        ll_bottomLayout.setLayoutParams(params2);
    }

    /***************************************************************************************************************************************************************
     *  Function Name : loadSystem
     *  Functionality : api call to get site list
     ****************************************************************************************************************************************************************/

    private void loadSystem() {
        // Runs before the request so the content is hidden while the lists load.
        setColors();
        String url = info.wsURL.concat("/site/6");
        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        // Sites, users and roles load one after another, each request started from the previous
        // callback. The progress dialog stays up across the chain and closes on a failed request,
        // a reply that comes after the screen was left, an error response, or the roles reply.
        apiHelper.jsonObjectGetRequest(url, (jsonObject, success) -> {
            if (success && isAdded()) {
                try {
                    processSites(jsonObject);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /***************************************************************************************************************************************************************
     *  Function Name : processSites
     *  Functionality : to get site list
     *  Parameter     : siteObject
     ***************************************************************************************************************************************************************/

    private void processSites(JSONObject siteObject) throws JSONException {
        // An empty error string means the reply is usable; otherwise the dialog closes and the
        // chain stops here.
        String error = General.getErrorFromObject(siteObject);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_sites), error);
        } else {
            // Kept for processRoles, which builds the site table only after the roles arrive.
            siteArray = General.getJsonArrayFormObject(siteObject, "site_list");

            //Get all users
            String url = info.wsURL.concat("/user/16");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectGetRequest(url, (jsonObject, success) -> {
                if (success && isAdded()) {
                    try {
                        processUsers(jsonObject);
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.toString());
                    }
                } else {
                    activityIndicator.dismiss();
                }
            });

        }
    }

    /***************************************************************************************************************************************************************
     *  Function Name : processUsers
     *  Functionality : to store user list and get role list
     *  @param userObject
     ***************************************************************************************************************************************************************/
    private void processUsers(JSONObject userObject) throws JSONException {

        String error = General.getErrorFromObject(userObject);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_sites), error);
        } else {
            // Kept for processRoles, which filters this array and uses it for the user table.
            userArray = General.getJsonArrayFormObject(userObject, "user_list");
            String url = info.wsURL.concat("/role/6");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectGetRequest(url, (jsonObject, success) -> {
                // Closes the dialog on any roles reply, before the isAdded check, so it never
                // stays up after the last request.
                activityIndicator.dismiss();
                if (!isAdded()) return;
                if (success) {
                    try {
                        processRoles(jsonObject);
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.toString());
                    }
                }
            });
        }
    }

    /**
     * Sets up the role choices and the site, user and site user tables
     * @param rolesObject
     * @throws JSONException
     */

    private void processRoles(JSONObject rolesObject) throws JSONException {
        // On an error the content stays hidden, as setColors left it.
        String error = General.getErrorFromObject(rolesObject);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.get_roles_failed), error);
        } else {

            rlContent.setVisibility(View.VISIBLE);
            JSONArray arrRoles = General.getJsonArrayFormObject(rolesObject, "role_list");

            JSONArray roleChoices = new JSONArray();

            // The blank first choice carries -1, which ddRoleChanged and continueAddUser treat as
            // no choice.
            JSONObject choice = General.makeChoice("", -1, false);

            roleChoices.put(choice);
            boolean first = true;
            int iRole;
            // For example, role_list with ids 4 and 7 gives choices [blank -1, 4, 7] and sets
            // firstValue to 4.
            for (int i = 0; i < arrRoles.length(); ++i) {

                iRole = General.getIntFromObject(arrRoles.getJSONObject(i), "role_id");

                choice = General.makeChoice(General.getStringFromObject(arrRoles.getJSONObject(i), "role_desc"), iRole, true);

                roleChoices.put(choice);
                if (first) {
                    firstValue = iRole;
                    first = false;
                }
            }

            roleChoicesArray = roleChoices;
            // Filled with -1 first, then moved to the default role; a defaultRole still at -1
            // means none was chosen before, so the first role is used.
            ddRole.setFieldValue(roleChoicesArray, -1);
            // Spinner changes feed ddRoleChanged with the current value, not the listener's
            // position.
            ddRole.setEventListener((view, position, value) -> ddRoleChanged(ddRole.getCurrentValue()));

            //Set default role
            if (info.defaultRole == -1)
                info.defaultRole = firstValue;

            ddRole.setSelection(info.defaultRole);

            //Site Table
            UsersAdapter tableAdapter = new UsersAdapter(siteArray, "site");
            CommonFunctions.decorateTable(getContext(), 0, tableSites, tableAdapter);


            // Drops users whose role_hierarchy is 0 from the user table. After a removal, i steps
            // back so the element shifted into slot i is checked too; with hierarchies [0, 0, 2],
            // both zeros go and the 2 stays.
            for (int i = 0; i < userArray.length(); ++i) {
                JSONObject user = userArray.getJSONObject(i);
                if (user.has("role_hierarchy")) {
                    if (user.getInt("role_hierarchy") == 0) {
                        userArray.remove(i);
                        i--;
                    }
                }
            }

            //User Table
            siteAdapter = new UsersAdapter(userArray, "user");
            CommonFunctions.decorateTable(getContext(), 0, tableUsers, siteAdapter);

           // Attaches a swipe Delete button to the site-user table. pos indexes siteUserArray, so
           // a site must have been tapped first; otherwise the exception is caught and logged.
           new SwipeHelper(getContext(), tableSiteUsers)
                   {

                       @Override
                       public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                           underlayButtons.add(new SwipeHelper.UnderlayButton(
                                   UsersToSitesFragment.this.getString(R.string.delete),
                                   ContextCompat.getColor(UsersToSitesFragment.this.getContext(), R.color.deleteColor),
                                   pos -> {
                                       try{
                                           JSONObject user = siteUserArray.getJSONObject(pos);
                                           deleteSiteUser(user);
                                       } catch (Exception e) {
                                           Log.e(TAG, e.toString());
                                       }
                                   }
                           ));

                       }
           };

        }
    }

    /**
     * Value comes from ddRole.getCurrentValue() through the spinner listener.
     */
    private void ddRoleChanged(int roleId) {
        // The role picked in the top spinner becomes the default for later drops. The blank
        // choice (-1) keeps the default, which drops then fall back to.
        if (roleId != -1) info.defaultRole = roleId;
    }


    private void deleteSiteUser(JSONObject user) {
        // Asks for confirmation first; only the yes action posts site_id (currSiteID) and the
        // user's user_id. The no action is null.
        Utilities.customAlert(getContext(), getString(R.string.confirm_remove_user), getString(R.string.remove_user_from_site), getString(R.string.yes), getString(R.string.no), () -> {

            JSONObject data = new JSONObject();

            try{
                String url = info.wsURL;
                url = url.concat("/user/12");
                data.put("site_id", currSiteID);
                data.put("user_id", General.getIntFromObject(user, "user_id"));
                // The dialog is shown only once the request body has been built.
                activityIndicator.show();

                APIHelper apiHelper = new APIHelper(requireContext(), info);
                apiHelper.jsonObjectPostRequest(url, data, (jsonObject, success) -> {
                    activityIndicator.dismiss();
                    if (!isAdded()) return;
                    if (success){
                        try {
                            processDeleteUser(jsonObject, user);
                        } catch (JSONException ex) {
                            Log.e(TAG, ex.toString());
                        }
                    }
                });


            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }, null);
    }


    /**
     * Handles the remove reply: on success it drops the user from the bottom table and rebuilds
     * the site table so the count in the site title goes down.
     */
    private void processDeleteUser(JSONObject data, JSONObject user_info) throws JSONException {
        String error = General.getErrorFromObject(data);

        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.remove_user_failed), error);
        }else {
            for (int i = 0; i < siteUserArray.length(); i++) {
                // Compares by reference, so only the very object passed from the swipe is removed,
                // not an equal copy.
                if (user_info == siteUserArray.getJSONObject(i)) {
                    siteUserArray.remove(i);
                }
            }
            adpterSiteUser.notifyDataSetChanged();

            siteAdapter = new UsersAdapter(siteArray, "site");
            CommonFunctions.decorateTable(getContext(), 0, tableSites, siteAdapter);
        }
    }


    //Site_User table
    private void siteUserDDChanged(int roleId, JSONObject user_info){

        try {
            String url = info.wsURL.concat("/user/11");

            JSONObject data = new JSONObject();
            data.put("role_id", roleId);
            data.put("user_id", General.getIntFromObject(user_info, "user_id"));
            user_info.put("role_id", roleId);

            activityIndicator.show();
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, data, (jsonObject, success) -> {
                activityIndicator.dismiss();
                if (!isAdded()) return;
                if (success){
                    String error = General.getErrorFromObject(jsonObject);

                    if(!error.isEmpty()) {
                        Utilities.showWsError(requireContext(), getString(R.string.update_role_failed), error);
                    }
                }
            });

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * One adapter class for all three tables, chosen by table: "site", "user", and any other
     * value, used as "site_user", for the bottom table.
     */
    private class UsersAdapter extends RecyclerView.Adapter<UserSitesViewHolder> {

        private final JSONArray arrData;
        private final String table;

        UsersAdapter(JSONArray arrData, String table) {
            this.arrData = arrData;
            this.table = table;
        }

        @Override
        public UserSitesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_users_sites, viewGroup, false);
            return new UserSitesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(UserSitesViewHolder holder, int position) {

            try {

                JSONObject item = arrData.getJSONObject(position);

                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                // setTextSize(float) sets the size in sp.
                holder.lblTitle.setTextSize(15);
                holder.lblDetail.setTextSize(11);

                switch (table) {
                    case "site":
                        String name = General.getStringFromObject(item, "site_name");
                        String type = General.getStringFromObject(item, "site_type_txt");
                        String active = General.getStringFromObject(item, "site_active_txt");
                        JSONArray users = General.getJsonArrayFormObject(item, "user_list");
                        // For example, a site named Main with three users in its user_list shows
                        // "Main(3)", with "type-active" below.
                        holder.lblTitle.setText(String.format("%s(%s)", name, users.length()));
                        holder.lblDetail.setText(String.format("%s-%s", type, active));

                        //Site has been selected
                        holder.layoutRow.setId(position);
                        holder.layoutRow.setOnClickListener(view -> {
                            try{
                                JSONObject siteObject = arrData.getJSONObject(view.getId());
                                currSiteID = General.getIntFromObject(siteObject, "site_id");
                                String name1 = General.getStringFromObject(siteObject, "site_name");
                                labSiteUsers.setText(String.format("%s: %s", getString(R.string.site_users), name1));

                                siteUserArray = General.getJsonArrayFormObject(item, "user_list");

                                adpterSiteUser = new UsersAdapter(siteUserArray, "site_user");
                                CommonFunctions.decorateTable(getContext(), 0, tableSiteUsers, adpterSiteUser);

                            }catch (JSONException e){
                                Log.e(TAG, e.toString());
                            }
                        });

                        // Every site row is a drop target for dragged users.
                        holder.layoutRow.setOnDragListener(new MyDragListener());

                        break;

                    case "user":
                        String userLName = General.getStringFromObject(item, "user_last_name");
                        // Set while binding and set again on long press (below), so the dragged
                        // user is the one added on drop.
                        userInfo = item;
                        String userFName = General.getStringFromObject(item, "user_first_name");
                        String userEmail = General.getStringFromObject(item, "user_email");
                        holder.layoutRow.setId(position);
                        String title = String.format("%s, %s", userLName, userFName);
                        holder.lblTitle.setText(title);
                        holder.lblDetail.setText(userEmail);
                        holder.btnSelect.setText(title);
                        // btnSelect carries the user's name and acts as the drag shadow; it is
                        // visible only while the drag starts.
                        holder.btnSelect.setVisibility(View.INVISIBLE);
                        holder.layoutRow.setOnLongClickListener(view -> {
                            ClipData data = ClipData.newPlainText("", "");
                            userInfo = item;
                            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(holder.btnSelect);
                            // From API 24 startDragAndDrop is used, and startDrag below that; both
                            // pass btnSelect as local state.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                holder.btnSelect.setVisibility(View.VISIBLE);
                                holder.btnSelect.startDragAndDrop(data, shadowBuilder, holder.btnSelect, 0);
                                holder.btnSelect.setVisibility(View.INVISIBLE);
                            } else {
                                holder.btnSelect.setVisibility(View.VISIBLE);
                                holder.btnSelect.startDrag(data, shadowBuilder, holder.btnSelect, 0);
                                holder.btnSelect.setVisibility(View.INVISIBLE);
                            }
                            return false;
                        });

                        break;

                    default:
                        String lname = General.getStringFromObject(item, "user_last_name");
                        userInfo = item;
                        // Only site-user rows show a role spinner.
                        holder.ddRole.setVisibility(View.VISIBLE);
                        String title2 = String.format("%s, %s - %s - %s", lname, General.getStringFromObject(item, "user_first_name"), General.getStringFromObject(item, "user_email"), General.getStringFromObject(item, "user_active_txt"));
                        holder.lblTitle.setText(title2);
                        holder.lblDetail.setText(getString(R.string.role));
                        holder.layoutRow.setId(position);

                        // Posted to the spinner's queue, then filled with the shared role choices
                        // and preselected with this user's role_id.
                        holder.ddRole.post(() -> {

                            int role = General.getIntFromObject(item, "role_id");
                            holder.ddRole.setFieldValue(roleChoicesArray, role);
                            holder.ddRole.setEventListener((view, position1, value) -> {
                                try{
                                    // The row is looked up by getAdapterPosition at change time,
                                    // not by the position it was bound at.
                                    siteUserDDChanged(holder.ddRole.getCurrentValue(), arrData.getJSONObject(holder.getAdapterPosition()));
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                            });
                        });

                        break;
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        public int getItemCount() {
            // A null array shows an empty table.
            return arrData != null ? arrData.length() : 0;
        }
    }

    /**
     * Makes each site row accept user drops; only ACTION_DROP does anything, and returning true
     * for every event, ACTION_DRAG_STARTED included, keeps the row receiving the drag's events.
     */
    class MyDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Drag started
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Hovered over draggable view
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    // Drag point has exited the bounding box of the View
                    break;
                case DragEvent.ACTION_DROP:

                    try {
                        // v.getId() is the row position set in onBindViewHolder, so it indexes the
                        // site that was dropped on.
                        if (siteArray.getJSONObject(v.getId()) != null) {
                            addUserToSite(siteArray.getJSONObject(v.getId()));
                        }
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.toString());
                    }

                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // after drop action
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    @OnClick(R.id.btnBack)
    public void back() {
        getParentFragmentManager().popBackStack();
    }

    //Site User table
    private void addUserToSite(JSONObject siteObject) throws JSONException{
        int userID = General.getIntFromObject(userInfo, "user_id");

        if (userID == info.userID) {
            //Users cannot change their own role
            if (ddRole.getCurrentValue() != info.userCurrentStudyRoleID) {
                Utilities.showAlert(getContext(), getString(R.string.cannot_change_your_role), getString(R.string.cannot_change_your_role_desc));
                return;
            }
        }
        continueAddUser(siteObject);
    }

    /**
     * Adds userInfo to the dropped site unless its user_id is already in that site's user_list, in
     * which case nothing happens and no message is shown.
     */
    private void continueAddUser(JSONObject siteObject) throws JSONException {
        int site_id = General.getIntFromObject(siteObject, "site_id");

        JSONArray users = General.getJsonArrayFormObject(siteObject, "user_list");

        int userID = General.getIntFromObject(userInfo, "user_id");

        boolean userExists = false;


        int siteUserID = 0;
        String baseURL;

        for (int i = 0; i < users.length(); ++i) {
            JSONObject user_info = users.getJSONObject(i);
            siteUserID = General.getIntFromObject(user_info, "user_id");

            if (siteUserID == userID) {
                userExists = true;
                break;
            }
        }

        if (userExists == false) {

            baseURL = info.wsURL;
            String url = baseURL.concat("/site/5");

            JSONObject data = new JSONObject();
            data.put("site_id", site_id);
            data.put("user_id", userID);

            //Use expected "default" unless UI is changed by user
            int role = ddRole.getCurrentValue();
            // The blank spinner choice falls back to info.defaultRole.
            if (role == -1)
                role = info.defaultRole;

            data.put("role_id", role);
            // userInfo is the user-table object itself, so role_id is set on it and that same
            // object is appended to the site's list.
            userInfo.put("role_id", role);
            users.put(userInfo);

            // Rebuilt before the reply so the site title's count goes up at once.
            siteAdapter = new UsersAdapter(siteArray, "site");
            CommonFunctions.decorateTable(getContext(), 0, tableSites, siteAdapter);

            APIHelper apiHelper = new APIHelper(requireContext(), info);
            // No progress dialog is shown for this request; only a reply carrying "error" takes
            // back the local add.
            apiHelper.jsonObjectPostRequest(url, data, (jsonObject, success) -> {
                if (!isAdded()) return;
                if (success) {
                    if (jsonObject.has("error")) {
                        // The local add is taken back, so the lists show what the server holds.
                        users.remove(users.length() - 1);
                        siteAdapter = new UsersAdapter(siteArray, "site");
                        CommonFunctions.decorateTable(getContext(), 0, tableSites, siteAdapter);
                        Utilities.showWsError(requireContext(), getString(R.string.add_users_to_sites), General.getErrorFromObject(jsonObject));
                    } else {
                        // The bottom table is rebuilt from siteUserArray only once a site row has
                        // been tapped.
                        if (adpterSiteUser != null) {
                            adpterSiteUser = new UsersAdapter(siteUserArray, "site_user");
                            CommonFunctions.decorateTable(getContext(), 0, tableSiteUsers, adpterSiteUser);
                        }
                    }
                }
            });

        }
    }


    /**
     * Always returns false; this screen's own back control is btnBack.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
