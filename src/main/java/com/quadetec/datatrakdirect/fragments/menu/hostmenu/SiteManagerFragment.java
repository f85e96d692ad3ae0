/*
 * Fetches the current host's sites from the web service and keeps two lists: the full list and a
 * copy narrowed by the search text. The narrowed list is shown in a RecyclerView whose rows open
 * the site editor or the site's forms. onCreateView reads Info from the arguments, styles the
 * screen with the content hidden, and starts the GET; processSites stores the result, and
 * loadTable shows and rebuilds the table. Search, swipe-to-delete and row taps all index
 * filteredSites, so a row position is a position in the narrowed list. A confirmed delete posts
 * the site id to the same address as the load, then reloads the whole list.
 */
package com.quadetec.datatrakdirect.fragments.menu.hostmenu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

/**
 * Host site manager. Lists the sites of the current host, opens a site in AddSiteFragment, adds a
 * site with the button, deletes a site with a swipe and opens its site forms with the info button.
 */
public class SiteManagerFragment extends Fragment implements IOnBackPressed {
    /**
     * Tag for the Log.e calls in each catch block below.
     */
    private final String TAG = "SiteManagerFragment";
    @BindView(R.id.lblCount)    TextView lblSiteCount;
    @BindView(R.id.navTitle)    TextView navTitle;
    @BindView(R.id.btnBack)     ImageButton btnBack;
    @BindView(R.id.lblAddNew)   TextView lblAddNewSite;
    @BindView(R.id.tableView)   RecyclerView tableSites;
    @BindView(R.id.btnAddNew)   FloatingActionButton btnAddNewSite;
    @BindView(R.id.rl_content)  RelativeLayout rl_content;
    @BindView(R.id.searchBar)   SearchView searchBar;

    /**
     * arrSites is the full list from the server and filteredSites is what the adapter, swipe and
     * tap handlers index into; both stay null until processSites runs.
     */
    private JSONArray arrSites, filteredSites;
    /**
     * Progress dialog shown around each web request; it is only created when arguments are
     * present.
     */
    private AlertDialog activityIndicator;
    /**
     * Supplies the service base URL (wsURL), the accent color (segColor) and the host rights
     * checked before a delete.
     */
    private Info info;
    /**
     * Kept in a field so the swipe and cancel paths can call notifyDataSetChanged, which redraws
     * the swiped row in place.
     */
    private SiteManagerAdapter siteManagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflates the same manager layout the study manager uses; only texts, counts and handlers
        // differ.
        View v = inflater.inflate(R.layout.fragment_com_managers, parent, false);
        ButterKnife.bind(this, v);

        Bundle arguments = getArguments();
        if (arguments != null) {
            info = arguments.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(this.getContext());
        }
        // setColors runs first so the content is hidden before loadForm starts the request;
        // loadTable makes it visible again once data arrives.
        setColors();
        loadForm();

        return v;
    } //onCreateView

    private void setColors() {
        try {
            // The add button is always shown here, with no rights check.
            btnAddNewSite.show();
            btnBack.setVisibility(View.VISIBLE);
            navTitle.setText(getString(R.string.site_manager));

            searchBar.setVisibility(View.VISIBLE);
            General.makeBorder(searchBar);
            searchBar.setQueryHint("search site");
            searchBar.clearFocus();
            // Each change to the query text re-filters and rebuilds the table; returning false
            // leaves the SearchView's own handling in place.
            searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) { return false; }
                @Override
                public boolean onQueryTextChange(String s) {
                    filter(s);
                    return false;
                }
            });

            rl_content.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
            lblSiteCount.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            // The add-new label takes the accent color carried by Info.
            lblAddNewSite.setTextColor(info.segColor);
            // Hidden until the site list arrives.
            rl_content.setVisibility(View.GONE);
        } catch (Exception ex) { Log.e(TAG, ex.toString()); }
    } //setColors

    /**
     * Narrows the full list by the query, updates the count and rebuilds the table; e.g. 12 sites
     * with 3 matching the query give "<all_sites text>:  3", with two spaces after the colon.
     */
    private void filter(String s) {
        filteredSites = General.filterJSONArray(arrSites, s);
        lblSiteCount.setText(String.format("%s:  %s", getString(R.string.all_sites), filteredSites.length()));
        loadTable();
    }

    /*
     * Load the host's site list
     * */
    private void loadForm() {
        // The same address serves both the list GET here and the delete POST in deleteSite.
        String address = info.wsURL + "/site/4";

        // The dialog is dismissed in the callback whatever the outcome; on a failed request
        // nothing else happens and the table stays hidden.
        activityIndicator.show();
        new APIHelper(requireContext(), info).jsonObjectGetRequest(address, (object, isSuccess) -> {
            activityIndicator.dismiss();
            if (isSuccess) {
                processSites(object);
            }
        });
    }

    private void processSites(JSONObject object) {
        // An empty error code means success; otherwise the error is shown and the earlier list, if
        // any, is kept.
        String errorCode = General.getErrorFromObject(object);
        if (!errorCode.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_sites), errorCode);
            return;
        }

        // filteredSites is reset to the full list, so any earlier narrowing is dropped when fresh
        // data arrives.
        arrSites = General.getJsonArrayFormObject(object, "site_list");
        filteredSites = arrSites;
        lblSiteCount.setText(String.format("%s:  %s", getString(R.string.all_sites), filteredSites.length()));
        loadTable();
    }

    /*
     *  Add new site
     * */
    @OnClick(R.id.btnAddNew)
    void addNewSite() {
        // An empty object is sent as "{}" under userInfo, which marks a new site for
        // AddSiteFragment.
        openSite(new JSONObject());
    }

    /**
     * Opens AddSiteFragment with the site under "userInfo"; an empty object is a new site.
     */
    private void openSite(JSONObject siteInfo) {
        // Same keys the site-forms button uses: Info for the session and userInfo for the site
        // JSON as a string.
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putString("userInfo", siteInfo.toString());

        AddSiteFragment fragment = new AddSiteFragment();
        fragment.setArguments(bundle);
        ((HomeActivity) requireActivity()).goToFragment(fragment);
    }

    /*
     * Init Table
     * */
    private void loadTable() {
        // Shows the content that setColors hid.
        rl_content.setVisibility(View.VISIBLE);

        // Each call builds a new adapter, so every filter and every reload replaces the table's
        // adapter.
        siteManagerAdapter = new SiteManagerAdapter();
        CommonFunctions.decorateTable(requireContext(), 0, tableSites, siteManagerAdapter);
        // The anonymous SwipeHelper gives each swiped row a single Delete underlay button.
        new SwipeHelper(requireContext(), tableSites) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewholder,
                                                  List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        getString(R.string.delete),
                        ContextCompat.getColor(requireContext(), R.color.deleteColor),
                        pos -> {
                            try {
                                // Deleting a site needs the host site manager's delete right.
                                if (!info.rightGranted(11, 4, info.host_rights_list)) {
                                    Utilities.showAlert(getContext(),
                                            getString(R.string.no_delete_rights),
                                            getString(R.string.do_not_have_delete_rights));
                                    // Redraws the rows so the swiped row goes back to its normal
                                    // position after the refusal.
                                    siteManagerAdapter.notifyDataSetChanged();
                                    return;
                                }
                                // pos is a position in filteredSites, so the site removed is the
                                // one shown in that row under the current search.
                                deleteSiteConfirm(filteredSites.getJSONObject(pos));
                            } catch (JSONException e) { Log.e(TAG, e.toString()); }
                        }
                ));
            }
        };
    }

    private void deleteSiteConfirm(JSONObject site) {
        // The alert needs a context, so nothing is shown once the fragment is detached.
        if (this.getContext() == null) return;

        // E.g. for site_name "Main Clinic" the title is "<delete text> Main Clinic?".
        String title = String.format("%s %s?", getString(R.string.delete), General.getStringFromObject(site, "site_name"));
        // Yes runs deleteSite; No only refreshes the adapter so the swiped row returns.
        Utilities.customAlert(getContext(), title, getString(R.string.remove_all_users_from_site), getString(R.string.yes), getString(R.string.no),
                () -> deleteSite(site), siteManagerAdapter::notifyDataSetChanged);
    }

    private void deleteSite(JSONObject site) {
        String address = info.wsURL + "/site/4";
        JSONObject params = new JSONObject();
        try {
            // Only site_id is sent; it is read as an int from the site object.
            params.put("site_id", General.getIntFromObject(site, "site_id"));

            activityIndicator.show();
            new APIHelper(requireContext(), info).jsonObjectPostRequest(address, params, (obj, isSuccess) -> {
                activityIndicator.dismiss();
                // When the request itself fails, only the dialog is dismissed and the row stays
                // swiped.
                if (isSuccess) {
                    String errorCode = General.getErrorFromObject(obj);
                    if (!errorCode.isEmpty()) {
                        // A server error puts the swiped row back before showing the message.
                        siteManagerAdapter.notifyDataSetChanged();
                        Utilities.showWsError(requireContext(), getString(R.string.remove_site_failed), errorCode);
                        return;
                    }
                    // A successful delete reloads the whole list from the server instead of
                    // removing the row locally.
                    loadForm();
                }
            });
        } catch (Exception ex) { Log.e(TAG, ex.toString()); }
    } //deleteSite

    @OnClick(R.id.layoutBack)
    public void back() {
        // Returns to the previous fragment on the parent fragment manager's back stack.
        getParentFragmentManager().popBackStack();
    } //back

    /*
     * Custom Table
     * */
    private class SiteManagerAdapter extends RecyclerView.Adapter<SubjectsViewHolder> {
        /**
         * Every row uses the card_subjects layout through SubjectsViewHolder.
         */
        @Override
        public SubjectsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_subjects, viewGroup, false);
            return new SubjectsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SubjectsViewHolder customViewHolder, int i) {
            // Any exception while binding is logged, and the row keeps whatever it showed before.
            try {
                JSONObject site = filteredSites.getJSONObject(i);
                // The status button is not used in this list; the detail line is.
                customViewHolder.btnStatus.setVisibility(View.GONE);
                customViewHolder.lblDetail.setVisibility(View.VISIBLE);

                String siteName = General.getStringFromObject(site, "site_name");
                String siteNo = General.getStringFromObject(site, "site_id_no");
                String siteType = General.getStringFromObject(site, "site_type_txt");
                // site_active true shows the active text and false shows the suspended text.
                String status = (General.getBooleanFromObject(site, "site_active") ? getString(R.string.active) : getString(R.string.suspended));

                // e.g. "101 - Main Clinic" and "Provider - Active".
                customViewHolder.lblTitle.setText(String.format("%s - %s", siteNo, siteName));
                customViewHolder.lblDetail.setText(String.format("%s - %s", siteType, status));

                // btnMap is reused as the info button, with the ic_info image tinted in the title
                // color.
                customViewHolder.btnMap.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_info);
                customViewHolder.btnMap.setBackground(drawable);
                customViewHolder.btnMap.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.title_color));

                customViewHolder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                customViewHolder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
                customViewHolder.lblTitle.setTextSize(15);
                customViewHolder.lblDetail.setTextSize(11);

                // The row id stores the position, so the click listener reads the position back
                // from the view rather than capturing i.
                customViewHolder.row.setId(i);
                customViewHolder.row.setOnClickListener(view -> {
                    try {
                        openSite(filteredSites.getJSONObject(view.getId()));
                    } catch (Exception ex) { Log.e(TAG, ex.toString()); }
                });

                // The tag holds the position and is read back as text; e.g. tag 3 becomes "3" and
                // then 3.
                customViewHolder.btnMap.setTag(i);
                customViewHolder.btnMap.setOnClickListener(view -> {
                    try {
                        int position = Utilities.convertStringNumber(String.valueOf(view.getTag()));

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Info", info);
                        // Level 2 and formType 2 are passed as they are; the study manager passes
                        // formType 5 for its rows.
                        bundle.putInt("Level", 2);
                        bundle.putInt("formType", 2);
                        // The site goes under userInfo as JSON text, the same key openSite uses.
                        bundle.putString("userInfo", filteredSites.getJSONObject(position).toString());

                        UserFormsFragment fragment = new UserFormsFragment();
                        fragment.setArguments(bundle);
                        ((HomeActivity) requireActivity()).goToFragment(fragment);
                    } catch (Exception ex) { Log.e(TAG, ex.toString()); }
                });

            } catch (Exception ex) { Log.e(TAG, ex.toString()); }
        }

        @Override
        public int getItemCount() { return (filteredSites != null ? filteredSites.length() : 0); }
    } //siteManagerAdapter

    /**
     * Always answers false, and this fragment takes no action of its own on back.
     */
    @Override
    public boolean onBackPressed() { return false; }
}
