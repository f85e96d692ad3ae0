/*
 * Builds an action-items screen: a row of summary cards with record counts, and below it a list of
 * the records behind the selected card. Each record can be opened as a form, and for some review
 * levels the records can be signed or bypassed in batch. Loading runs as a chain of GET requests:
 * each callback stores one report array in a field and starts the next, until processRLReport
 * fills the site drop-down and builds the cards and the list. The selected card's menu_option is
 * kept in aatype, which buildMenu2 uses to choose which records to fetch, which icon to show and
 * whether the sign controls stay on. List rows live in arrMenu2, built one for one with the raw
 * records in mainArray2, and the adapter, the checkboxes and the sign dialog all read and write
 * those two arrays.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.ReviewWindowFragment;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.AAReportViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every summary card built in buildReportItems; a card's view id
 * is its index in arrMenu.
 */
public class NewActionItemFragment extends Fragment implements IOnBackPressed, View.OnClickListener {

    private final static String TAG = "ActionItems";
    @BindView(R.id.navTitle)
    TextView navTitle;
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.llReportItems)
    LinearLayout llReportItems;
    @BindView(R.id.tableQueries)
    RecyclerView tableQueries;
    @BindView(R.id.lblSite)
    TextView lblSite;
    @BindView(R.id.ddSite)
    CSpinner ddSite;
    @BindView(R.id.cbSelectAll)
    SvCheckBox cbSelectAll;
    @BindView(R.id.lblSignSelected)
    TextView lblSignSelected;
    @BindView(R.id.lblSignAll)
    TextView lblSignAll;
    @BindView(R.id.lblByPass)
    TextView lblByPass;
    @BindView(R.id.rlContent)
    RelativeLayout rlContent;

    /**
     * Session data passed in the arguments; its wsURL is the base for every request here, and it
     * is forwarded to the form and sign screens.
     */
    private Info info;
    /**
     * arrMenu holds one entry per summary card, arrMenu2 one entry per row of the current list,
     * and mainArray2 the raw records behind those rows at the same indexes. review_level_rpt holds
     * one records array per review list, and selectedRecords holds the checked records gathered
     * for signing.
     */
    private JSONArray arrMenu, arrMenu2, review_level_rpt, review_levels, reason_records,
            missed_visits, draft_records, open_queries, mainArray2, selectedRecords;
    /**
     * Created only when arguments are present, yet shown and dismissed by every load, so this
     * fragment expects an Info argument.
     */
    private AlertDialog activityIndicator;
    /**
     * Default row icon for the current list, chosen in buildMenu2 or processRLReport2 and used by
     * the adapter when a row has no icon of its own.
     */
    private Drawable tableIcon;
    /**
     * aatype is the menu_option of the selected card and stays -1 until the first card is built.
     * checkedItem is that card's index, row_index the last tapped row, and curr_site_id the site
     * the server reports as current.
     */
    private int user_role_id, review_right, row_index = -1, aatype = -1, checkedItem = 0, curr_site_id;
    /**
     * bBatchLock and bBypass decide whether the sign-selected and bypass controls and the row
     * checkboxes appear; rc_right decides whether the four fixed cards are built.
     */
    private boolean rc_right, bBatchLock, bBypass;
    private JSONArray site_list;
    /**
     * The review_lists entry matched in processRLReport2, sent to the sign dialog along with the
     * selected records.
     */
    private JSONObject currReviewLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are inflated and bound before loadSystem because the load touches the bound
        // views at once through setColors.
        View view = inflater.inflate(R.layout.fragment_new_action_item, container, false);
        ButterKnife.bind(this, view);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            info = bundle.getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }

        loadSystem();
        return view;
    }

    private void setColors() {
        navTitle.setText(this.getString(R.string.action_items));
        btnBack.setVisibility(View.VISIBLE);

        // The content area stays hidden until processRLReport shows it, so nothing partial is
        // visible while the request chain runs.
        rlContent.setVisibility(View.GONE);

        rlContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
    }

    /**
     * Starts the load chain and is run again after a site change, which refreshes every count. The
     * progress dialog is shown here and stays up across the chained requests.
     */
    private void loadSystem() {
        setColors();

        String url = info.wsURL.concat("/actionitem/1");
        activityIndicator.show();
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (response, success) -> {
            if (success) {
                try {
                    processReport(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * First link of the chain: stores the current site, the site list and the rights that decide
     * which cards buildMenu creates, then requests the review-level configuration. A server error
     * ends the chain through processError.
     */
    private void processReport(JSONObject response) throws JSONException {
        if (processError(response)) return;

        curr_site_id = General.getIntFromObject(response, "curr_site_id");
        // getJSONArray throws when site_list is absent, which ends the chain with the exception
        // logged.
        site_list = response.getJSONArray("site_list");
        JSONObject userRoleObj = response.getJSONObject("user_role_info");

        rc_right = General.getBooleanFromObject(response, "rc_right");
        review_right = General.getIntFromObject(response, "review_right");
        user_role_id = General.getIntFromObject(userRoleObj, "role_id");

        String url = info.wsURL.concat("/reviewlevel/1");
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        // Each step starts the next request only from its success callback, so the fields are
        // filled in a fixed order and all are set before processRLReport uses them.
        apiHelper.jsonObjectGetRequest(url, (response1, success1) -> {
            if (success1) {
                try {
                    processReviewLevel(response1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stores the review-level configuration that buildMenu walks. Unlike the other steps, it
     * reports errors with the review-levels message before stopping the chain.
     */
    private void processReviewLevel(JSONObject response) throws JSONException {
        String msg = General.getErrorFromObject(response);
        if (!msg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_review_levels), msg);
            return;
        }

        review_levels = response.getJSONArray("review_level_config");

        // The missed-visit report comes next; loadReports fetches this same path again when the
        // missed-visit card is selected.
        String url = info.wsURL.concat("/actionitem/2/2");

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (response1, success1) -> {
            if (success1) {
                try {
                    processAAReport(response1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stores missed_visits, whose length becomes the count on the missed-visit card, then requests
     * the draft report.
     */
    private void processAAReport(JSONObject response) throws JSONException {
        if (processError(response)) return;

        missed_visits = response.getJSONArray("missed_visits");

        String url = info.wsURL.concat("/actionitem/2/3");

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (response1, success1) -> {
            if (success1) {
                try {
                    processDraftReport(response1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stores draft_records for the draft card's count, then requests the open-query report.
     */
    private void processDraftReport(JSONObject response) throws JSONException {
        if (processError(response)) return;

        draft_records = response.getJSONArray("draft_records");

        String url = info.wsURL.concat("/actionitem/2/4");

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (response1, success1) -> {
            if (success1) {
                try {
                    processOQReport(response1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stores openquery_records for the open-query card's count, then requests the data-change
     * report.
     */
    private void processOQReport(JSONObject response) throws JSONException {
        if (processError(response)) return;

        open_queries = response.getJSONArray("openquery_records");

        String url = info.wsURL.concat("/actionitem/2/1");

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (response1, success1) -> {
            if (success1) {
                try {
                    processDCReport(response1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stores reason_records for the count on the data-changes-without-reason card, then requests
     * the review-level report that ends the chain.
     */
    private void processDCReport(JSONObject response) throws JSONException {
        if (processError(response)) return;

        reason_records = response.getJSONArray("reason_records");

        String url = info.wsURL.concat("/actionitem/2/10");

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (response1, success1) -> {
            if (success1) {
                try {
                    processRLReport(response1);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Collects each review_lists entry's review_level_records into one array of arrays, keeping
     * the server's order. For two lists with 3 and 0 records, the result holds two arrays of
     * lengths 3 and 0. buildMenu pairs these arrays with matching review levels by position.
     */
    private JSONArray returnReportArray(JSONObject response) throws JSONException {
        JSONArray result = new JSONArray();

        JSONArray reviewLists = response.getJSONArray("review_lists");
        for (int i = 0; i < reviewLists.length(); ++i) {
            JSONObject reviewObj = reviewLists.getJSONObject(i);
            result.put(reviewObj.getJSONArray("review_level_records"));
        }

        return result;
    }

    /**
     * Last link of the chain. It dismisses the progress dialog before the error check, so the
     * dialog goes away whether or not the report holds an error.
     */
    private void processRLReport(JSONObject response) throws JSONException {
        activityIndicator.dismiss();

        if (processError(response)) return;

        // The content is shown only now that every report array is set.
        rlContent.setVisibility(View.VISIBLE);

        review_level_rpt = returnReportArray(response);

        // This list feeds the site drop-down. The first choice (-1) is blank, and id 0 stands for
        // all sites.
        JSONArray siteChoices = new JSONArray();
        siteChoices.put(General.makeChoice("", -1, false));
        //For all sites choice
        siteChoices.put(General.makeChoice("All Sites", 0, true));
        for (int i = 0; i < site_list.length(); ++i) {
            JSONObject obj = site_list.getJSONObject(i);
            int site_id = General.getIntFromObject(obj, "site_id");
            String site_name = General.getStringFromObject(obj, "site_name");
            siteChoices.put(General.makeChoice(site_name, site_id, true));
        }

        // The blank entry and All Sites are listed before the real sites, and the server's current
        // site is selected afterwards. Picking another site goes to ddChangeSite.
        ddSite.setFieldValue(siteChoices, -1);
        ddSite.setEventListener((currTextView, selectedId, selectedValue) -> ddChangeSite(selectedId));
        ddSite.setSelection(curr_site_id);
        // Order matters: buildMenu fills arrMenu, buildReportItems reads it and sets aatype from
        // the first card when none is chosen, and buildMenu2 then loads the list for that aatype.
        buildMenu();
        buildReportItems();
        buildMenu2();
    }

    /**
     * Shared error check for the chain steps. When the response carries an error message, it
     * dismisses the dialog, shows the message and returns true, so the caller stops before reading
     * any report field.
     */
    private boolean processError(JSONObject jsonObject) {
        String msg = General.getErrorFromObject(jsonObject);
        if (!msg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_action_item), msg);
            return true;
        }
        return false;
    }

    /**
     * Posts the chosen site id as the new current site. When the response has a success key, it
     * reloads the whole chain so every count and list follows that site; the curr_site_id field is
     * refreshed from the reply in processReport. Any other reply leaves the screen unchanged.
     */
    private void ddChangeSite(int curr_site_id) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("curr_site_id", curr_site_id);
            String url = info.wsURL.concat("/actionitem/1");
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(url, postData, (response, success) -> {
                if (success) {
                    if (response.has("success")) loadSystem();
                }
            });

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Rebuilds arrMenu from scratch. With rc_right, four fixed cards come first with menu_option 1
     * to 4, each counting the records of its report. Each review level the user may act on,
     * through a review_right of 1 or a matching wf_role_1, then adds a card whose menu_option is
     * its wf_status.
     */
    private void buildMenu() throws JSONException {
        arrMenu = new JSONArray();

        if (rc_right) {
            JSONObject obj1 = new JSONObject();
            obj1.put("menu_option_txt", this.getString(R.string.data_changes_with_out_reason));
            obj1.put("count", reason_records.length());
            obj1.put("menu_detail_txt", this.getString(R.string.provide_reason_for_data_changes));
            obj1.put("menu_option", 1);

            arrMenu.put(obj1);

            JSONObject obj2 = new JSONObject();
            obj2.put("menu_option_txt", this.getString(R.string.missing_scheduled_visits));
            obj2.put("count", missed_visits.length());
            obj2.put("menu_detail_txt", this.getString(R.string.missing_scheduled_visits));
            obj2.put("menu_option", 2);

            arrMenu.put(obj2);

            JSONObject draftObj = new JSONObject();
            String draft = this.getString(R.string.saved_draft_records);
            draftObj.put("count", draft_records.length());
            draftObj.put("menu_option_txt", draft);
            draftObj.put("menu_detail_txt", this.getString(R.string.records_saved_as_draft));
            draftObj.put("menu_option", 3);

            arrMenu.put(draftObj);

            JSONObject openQueryObj = new JSONObject();
            String openQuery = this.getString(R.string.open_query);
            openQueryObj.put("count", open_queries.length());
            openQueryObj.put("menu_option_txt", openQuery);
            openQueryObj.put("menu_detail_txt", this.getString(R.string.view_one_open_query));
            openQueryObj.put("menu_option", 4);

            arrMenu.put(openQueryObj);
        }

        int index = 0;
        // The review-level loop runs only when at least one review list came back.
        if (review_level_rpt != null && review_level_rpt.length() > 0) {
            for (int i = 0; i < review_levels.length(); ++i) {
                JSONObject reviewLevel = review_levels.getJSONObject(i);
                int wf_role_1 = General.getIntFromObject(reviewLevel, "wf_role_1");
                if (review_right == 1 || wf_role_1 == user_role_id) {
                    // index moves only on a matching level, so matching levels take the report
                    // arrays in order: if levels 0 and 2 of three match, they get arrays 0 and 1.
                    // This pairing holds only while review_lists lists the matching levels in the
                    // same order.
                    JSONArray revLevelRec = review_level_rpt.getJSONArray(index++);

                    String menu_option_txt = General.getStringFromObject(reviewLevel, "wf_name");
                    String menu_detail_txt = General.getStringFromObject(reviewLevel, "wf_desc");
                    int menu_option = General.getIntFromObject(reviewLevel, "wf_status");

                    JSONObject obj = new JSONObject();
                    obj.put("menu_option_txt", menu_option_txt);
                    obj.put("count", revLevelRec.length());
                    obj.put("menu_detail_txt", menu_detail_txt);
                    obj.put("menu_option", menu_option);

                    arrMenu.put(obj);
                }
            }
        }
    }

    /**
     * Replaces the card row with one CardView per arrMenu entry, each showing its title and its
     * count in a white oval. The card whose menu_option equals aatype is recorded in checkedItem
     * and highlighted at the end.
     */
    private void buildReportItems() {
        try {
            llReportItems.removeAllViews();
            // 5 dp in pixels, used for the margins and padding of every card part; the title's
            // left margin and padding are doubled.
            int padding = Utilities.dpToPx(5);

            for (int index = 0; index < arrMenu.length(); ++index) {
                JSONObject recDict = arrMenu.getJSONObject(index);

                CardView cardView = new CardView(requireContext());
                cardView.setElevation(Utilities.dpToPx(5));

                LinearLayout linLayout = new LinearLayout(requireContext());
                linLayout.setGravity(Gravity.CENTER_VERTICAL);

                String menu_option_txt = General.getStringFromObject(recDict, "menu_option_txt");

                LinearLayout.LayoutParams oLayout = new LinearLayout.LayoutParams(Utilities.dpToPx(30), Utilities.dpToPx(30));
                boolean isMQ = (menu_option_txt.equals(this.getString(R.string.manual_queries))) || menu_option_txt.equals(this.getString(R.string.system_queries));
                oLayout.setMargins(isMQ ? padding : padding + padding, padding, padding, padding);

                TextView lblTitle = new TextView(requireContext());
                lblTitle.setText(General.getStringFromObject(recDict, "menu_option_txt"));
                lblTitle.setTextColor(Color.WHITE);
                lblTitle.setTextSize(14);

                lblTitle.setPadding(padding + padding, padding, padding, padding);
                lblTitle.setGravity(Gravity.CENTER_VERTICAL);

                LinearLayout.LayoutParams oLayout2 = new LinearLayout.LayoutParams(Utilities.dpToPx(120), ViewGroup.LayoutParams.WRAP_CONTENT);
                oLayout2.setMargins(padding + padding, padding, padding, padding);
                linLayout.addView(lblTitle, oLayout2);

                LinearLayout.LayoutParams oLayout3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utilities.dpToPx(30));
                oLayout3.setMargins(padding, padding, padding, padding);
                TextView lblTitle2 = new TextView(requireContext());
                // count was stored as a number in buildMenu and is read back as text for the oval
                // badge.
                String count = General.getStringFromObject(recDict, "count");
                lblTitle2.setText(count);
                lblTitle2.setGravity(Gravity.CENTER);
                lblTitle2.setTextSize(11);
                lblTitle2.setMinWidth(Utilities.dpToPx(30));
                lblTitle2.setTextColor(ContextCompat.getColor(requireContext(), R.color.seg_color));

                linLayout.addView(lblTitle2, oLayout3);
                General.makeOvalView(lblTitle2, Color.WHITE);

                LinearLayout.LayoutParams oLayout1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                oLayout1.weight = 1;
                linLayout.setMinimumHeight(Utilities.dpToPx(45));
                linLayout.setMinimumWidth(Utilities.dpToPx(100));

                cardView.addView(linLayout, oLayout1);

                LinearLayout.LayoutParams oLayout4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                oLayout4.setMargins(padding, padding, padding, padding);
                llReportItems.addView(cardView, oLayout4);

                // The first card becomes the selection only when nothing was selected before.
                // After a site change aatype keeps its earlier value, so the same kind of card
                // stays selected.
                if (index == 0 && aatype == -1) {
                    aatype = General.getIntFromObject(recDict, "menu_option");
                }

                boolean bSel = false;
                if (aatype != -1) {
                    bSel = aatype == General.getIntFromObject(recDict, "menu_option");
                }

                // If no card matches aatype, checkedItem keeps its previous value.
                if (bSel) checkedItem = index;

                // The card id is its index in arrMenu; onClick and itemClicked rely on this.
                cardView.setId(index);
                cardView.setOnClickListener(this);

            }

            // Highlights the chosen card once all cards exist.
            itemClicked(checkedItem);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Scales a view's height from startScale to endScale over 100 ms while its width stays the
     * same. It pivots on the bottom edge, so the view grows or shrinks upward.
     */
    public void scaleView(View v, float startScale, float endScale) {
        Animation anim = new ScaleAnimation(
                1f, 1f, // Start and end values for the X axis scaling
                startScale, endScale, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(100);
        v.startAnimation(anim);
    }

    @Override
    public void onClick(View v) {
        try {
            checkedItem = v.getId();
            itemClicked(checkedItem);
            JSONObject recDict = arrMenu.getJSONObject(v.getId());
            aatype = General.getIntFromObject(recDict, "menu_option");
            //Build tables for each item
            buildMenu2();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Walks every card in the row. The one whose id equals the selected index is asked into focus
     * through its parent and gets the lt_seg_color3 oval, while the rest are set back to
     * seg_color.
     */
    private void itemClicked(int selected) {
        //Highlight the selected item and reset the others
        for (int index = 0; index < llReportItems.getChildCount(); ++index) {
            View child = llReportItems.getChildAt(index);
            boolean bSel = selected == child.getId();

            if (bSel) {
                ViewParent parent = child.getParent();
                parent.requestChildFocus(child, child);
            }

            int idColor = bSel ? R.color.lt_seg_color3 : R.color.seg_color;
            General.makeOvalView(child, ContextCompat.getColor(requireContext(), idColor));
        }
    }

    @OnClick(R.id.btnBack)
    public void back() {
        // Leaves the screen by popping the parent fragment manager's back stack.
        FragmentManager fm = getParentFragmentManager();
        fm.popBackStack();
    }

    /**
     * Loads the list for the current aatype. Values 1 to 5 fetch a fixed report key, 2 first posts
     * the site filter for missed visits, and any other value is a review-level wf_status handled
     * by processReviewLevel. The batch-sign and bypass rights are read first and then cleared for
     * any aatype below 10, so only review levels with a wf_status of 10 or more can show those
     * controls.
     */
    private void buildMenu2() {
        try {
            bBatchLock = info.rightGranted(7, 37, info.study_rights_list);
            bBypass = info.rightGranted(7, 40, info.study_rights_list);
            navTitle.setText(this.getString(R.string.action_items));

            switch (aatype) {
                case 1:
                    loadReports("reason_records");
                    tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_redflag);
                    break;
                case 2:
                    loadMissedVisitReport();
                    tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_redflag);
                    break;
                case 3:
                    loadReports("draft_records");
                    tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.draft_new);
                    break;
                case 4:
                    loadReports("openquery_records");
                    tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_open);
                    break;
                case 5:
                    loadReports("crferror_records");
                    tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_open);
                    break;
                default:
                    // Reads the review-level report for the selected wf_status; the rights may be
                    // cleared again there, and adjustControls runs a second time once the reply
                    // arrives.
                    processReviewLevel();
                    break;
            }

            if (aatype < 10) {
                bBatchLock = false;
                bBypass = false;
            }

            // Applies the flags as they stand now; on the review-level path, processRLReport2 may
            // change them later.
            adjustControls();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Colors the three action buttons with the study's segment color and shows each control from
     * the flags: sign-selected with bBatchLock, bypass with bBypass, and the select-all checkbox
     * only with both. lblSignAll is colored, but its visibility is not set here.
     */
    private void adjustControls() {
        //Assign Primary Color to Button
        General.makeBuilderButton(lblByPass, info.segColor);
        General.makeBuilderButton(lblSignAll, info.segColor);
        General.makeBuilderButton(lblSignSelected, info.segColor);

        lblSignSelected.setVisibility(bBatchLock ? View.VISIBLE : View.GONE);
        lblByPass.setVisibility(bBypass ? View.VISIBLE : View.GONE);
        //Checkbox
        cbSelectAll.setVisibility((bBatchLock && bBypass) ? View.VISIBLE : View.GONE);
        // Select-all writes the same isChecked value into every row of arrMenu2 and rebuilds the
        // table. The row checkboxes read isChecked when bound, so they show the new state.
        cbSelectAll.setCallBack(checkBox1 -> {
            try {
                for (int index = 0; index < arrMenu2.length(); ++index) {
                    JSONObject recDict = arrMenu2.getJSONObject(index);
                    recDict.put("isChecked", checkBox1.isChecked());
                }
                loadTable();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        });
    }

    /**
     * Builds the site filter for the missed-visit request: the current site id alone when one is
     * chosen, otherwise a comma-separated list of every site whose site_type is 1. With All Sites
     * chosen and sites 4 and 9 of type 1 and site 7 of type 2, the filter is "4,9".
     */
    private void loadMissedVisitReport() throws Exception {
        String site_string = "";
        if (curr_site_id > 0) {
            site_string = String.format("%s", curr_site_id);
        } else {
            for (int index = 0; index < site_list.length(); ++index) {
                JSONObject siteObj = site_list.getJSONObject(index);
                int site_id = General.getIntFromObject(siteObj, "site_id");
                int site_type = General.getIntFromObject(siteObj, "site_type");
                if (site_type == 1) {
                    if (site_string.length() > 0) site_string = site_string.concat(",");
                    site_string = site_string.concat(String.format("%s", site_id));
                }
            }
        }

        // The dialog stays up from this post through the loadReports fetch that follows, and
        // loadReports shows it only when it is not already showing.
        activityIndicator.show();

        JSONObject post_data = new JSONObject();
        post_data.put("sub_id", -1);
        post_data.put("site_id", site_string);

        String url = info.wsURL.concat("/missedvisit/-1");

        APIHelper apiHelper = new APIHelper(getContext(), info);
        // The reply to this post is only checked for an error in rebuildMV; the rows come from the
        // report fetched afterwards.
        apiHelper.jsonObjectPostRequest(url, post_data, (response, success) -> {
            if (success) {
                rebuildMV(response);
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * Stops with the review-levels error message if the server reported an error for the post;
     * otherwise fetches the missed_visits report through loadReports.
     */
    private void rebuildMV(JSONObject response) {
        String msg = General.getErrorFromObject(response);
        if (!msg.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), getString(R.string.error_retrieving_review_levels), msg);
            return;
        }
        loadReports("missed_visits");
    }

    /**
     * Fetches the action-item report numbered by aatype, for example /actionitem/2/3 for the draft
     * card, and hands the array under recordsKey to processData. A failed request only dismisses
     * the dialog and leaves the old list in place.
     */
    private void loadReports(String recordsKey) {
        String url = String.format("%s/actionitem/2/%s", info.wsURL, aatype);
        if (!activityIndicator.isShowing()) activityIndicator.show();

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (response, success) -> {
            activityIndicator.dismiss();
            if (success) {
                try {
                    processData(response, recordsKey);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Turns the fetched records into list rows, one per record and in the same order, so row
     * positions index mainArray2 directly. A missing key gives an empty list rather than an error.
     */
    private void processData(JSONObject data, String recordsKey) throws JSONException {
        mainArray2 = data.has(recordsKey) ? data.getJSONArray(recordsKey) : new JSONArray();
        arrMenu2 = new JSONArray();

        int i = 0;
        // Open-query records and aatype 5 records are dated by trans_date, the others by
        // event_date.
        boolean bPendingSign = aatype == 4 || aatype == 5;

        for (int x = 0; x < mainArray2.length(); ++x) {
            JSONObject recDict = mainArray2.getJSONObject(x);

            String sub_name = General.getStringFromObject(recDict, "sub_profile_id");
            String event_date = General.getStringFromObject(recDict, bPendingSign ? "trans_date" : "event_date");
            String site_name = General.getStringFromObject(recDict, "site_name");
            String form_name = General.getStringFromObject(recDict, "form_name");
            String int_name = General.getStringFromObject(recDict, "int_name");

            // The title joins site and subject, such as "Site A - 1001", and the detail joins
            // form, interval and date with the same separator.
            String legend = String.format("%s - %s", site_name, sub_name);
            String desc = String.format("%s - %s - %s", form_name, int_name, event_date);

            JSONObject obj = new JSONObject();
            obj.put("menu_option_txt", legend);
            obj.put("menu_detail_txt", desc);
            // menu_option here is just the row position. These rows carry no icon_image or
            // recDict, so the adapter falls back to tableIcon.
            obj.put("menu_option", i++);
            arrMenu2.put(obj);
        }

        loadTable();
    }

    /**
     * Fetches the full review-level report again and builds the list for the level whose status
     * equals aatype.
     */
    private void processReviewLevel() {

        String url = info.wsURL.concat("/actionitem/2/10");
        activityIndicator.show();

        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (response, success) -> {
            activityIndicator.dismiss();

            if (success) {
                try {
                    processRLReport2(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Finds the review_lists entry whose review_level_status equals aatype; it takes that entry's
     * records, its name for the title and its role, and keeps the entry in currReviewLevel for
     * signing. The loop stops at the match, so afterwards i is the match's position, or the list
     * length when nothing matches and mainArray2 stays empty.
     */
    private void processRLReport2(JSONObject data) throws JSONException {
        JSONArray arrReviewRecords = data.getJSONArray("review_lists");
        mainArray2 = new JSONArray();

        int i = 0, wf_role_1 = -1;
        JSONObject recDict;
        for (i = 0; i < arrReviewRecords.length(); ++i) {
            recDict = arrReviewRecords.getJSONObject(i);

            int review_level_status = General.getIntFromObject(recDict, "review_level_status");
            if (review_level_status != aatype) continue;

            String review_level_name = General.getStringFromObject(recDict, "review_level_name");
            wf_role_1 = General.getIntFromObject(recDict, "review_level_role");

            mainArray2 = recDict.getJSONArray("review_level_records");
            navTitle.setText(review_level_name);
            currReviewLevel = recDict;
            break;
        }

        // Sign and bypass controls stay only when the level's role is the user's current study
        // role. With no match, wf_role_1 stays -1 and both are cleared.
        if (wf_role_1 != info.userCurrentStudyRoleID) {
            bBypass = false;
            bBatchLock = false;
        }

        adjustControls();

        //Get Review Level Order Image
        switch (i) {
            // The icon follows the level's position: positions 0 to 4 use review1 to review5, and
            // any later position keeps the icon already in tableIcon.
            case 0: {
                tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.review1);
                break;
            }
            case 1: {
                tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.review2);
                break;
            }
            case 2: {
                tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.review3);
                break;
            }
            case 3: {
                tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.review4);
                break;
            }
            case 4: {
                tableIcon = ContextCompat.getDrawable(requireContext(), R.drawable.review5);
                break;
            }
        }

        // Rows are rebuilt from the level's records, each keeping its source record under recDict
        // so getSelectedRecs can send it for signing.
        arrMenu2 = new JSONArray();

        if (mainArray2.length() > 0) {
            for (i = 0; i < mainArray2.length(); ++i) {
                recDict = mainArray2.getJSONObject(i);

                Drawable drawable = tableIcon;
                // A record with any query_count gets the softreview1 icon in place of the level
                // icon.
                if (General.getIntFromObject(recDict, "query_count") > 0) {
                    drawable = ContextCompat.getDrawable(requireContext(), R.drawable.softreview1);
                }

                String sub_id = General.getStringFromObject(recDict, "sub_profile_id");
                String event_date = General.getStringFromObject(recDict, "event_date");
                String site_name = General.getStringFromObject(recDict, "site_name");
                String form_name = General.getStringFromObject(recDict, "form_name");
                String int_name = General.getStringFromObject(recDict, "visit_type");

                String legend = String.format("%s - %s", site_name, sub_id);
                String desc = String.format("%s - %s - %s", form_name, int_name, event_date);

                JSONObject obj = new JSONObject();
                obj.put("menu_option_txt", legend);
                obj.put("menu_detail_txt", desc);
                obj.put("menu_option", i);
                obj.put("icon_image", drawable);
                obj.put("recDict", recDict);
                arrMenu2.put(obj);
            }
        }

        loadTable();
    }

    /**
     * Binds arrMenu2 rows into the list; row positions double as indexes into arrMenu2 and
     * mainArray2 through the view ids set during binding.
     */
    private class AAReportAdapter extends RecyclerView.Adapter<AAReportViewHolder> {

        @Override
        public AAReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_aa_report, parent, false);
            return new AAReportViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AAReportViewHolder holder, final int position) {
            try {
                JSONObject recDict = arrMenu2.getJSONObject(position);

                String menu_option_txt = General.getStringFromObject(recDict, "menu_option_txt");
                String menu_option_detail = General.getStringFromObject(recDict, "menu_detail_txt");

                // Only review-level rows carry recDict, and the needs_flsv value read from it
                // decides between the unlock button and the checkbox.
                JSONObject reportDict = General.getJsonObjectFormObject(recDict, "recDict");
                boolean needs_flsv = General.getBooleanFromObject(reportDict, "needs_flsv");

                //Set drawables for each item
                Drawable icon_image = null;
                if (recDict.has("icon_image")) {
                    icon_image = (Drawable) recDict.get("icon_image");
                }
                //Get drawable
                Drawable drawable = icon_image != null ? icon_image : tableIcon;

                switch (aatype) {
                    case 1:
                        drawable = ContextCompat.getDrawable(requireContext(), R.drawable.redflag);
                        holder.checkbox.setVisibility(View.GONE);
                        break;
                    case 2:
                        drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_open);
                        holder.checkbox.setVisibility(View.GONE);
                        break;
                    case 3:
                        drawable = ContextCompat.getDrawable(requireContext(), R.drawable.draft_new);
                        holder.checkbox.setVisibility(View.GONE);
                        break;
                    case 4:
                        drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_manualquery);
                        holder.checkbox.setVisibility(View.GONE);
                        break;
                }

                holder.btnStatus.setBackground(drawable);
                holder.lblTitle.setText(menu_option_txt);
                holder.lblDesc1.setText(menu_option_detail);

                //Adjust Labels
                holder.lblTitle.setTextSize(15);
                holder.lblDesc1.setTextSize(11);

                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDesc1.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                holder.layoutRow.setId(position);

                holder.btnUnlock.setVisibility(needs_flsv ? View.VISIBLE : View.GONE);
                // The checkbox appears only for rows without needs_flsv and only while signing or
                // bypass is allowed. buildMenu2 clears both flags for aatype below 10, so only
                // review-level lists can show it.
                holder.checkbox.setVisibility(needs_flsv ? View.GONE : View.VISIBLE);
                if ((bBypass || bBatchLock) == false) {
                    holder.checkbox.setVisibility(View.GONE);
                }

                // The checkbox id is the row position, so its callback can write isChecked into
                // the matching arrMenu2 row. Keeping the state there lets it survive rebinding and
                // lets getSelectedRecs read it.
                holder.checkbox.setId(position);
                holder.checkbox.setChecked(General.getBooleanFromObject(recDict, "isChecked"));
                holder.checkbox.setCallBack(checkBox1 -> {
                    try {
                        JSONObject recDict1 = arrMenu2.getJSONObject(checkBox1.getId());
                        recDict1.put("isChecked", checkBox1.isChecked());
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });
                // A row tap records row_index, rebinds every row and opens the record's form.
                holder.layoutRow.setOnClickListener(view -> {
                    int index = view.getId();
                    row_index = index;
                    notifyDataSetChanged();
                    try {
                        rowSelected(index);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        /**
         * Opens the form for the tapped row, reading the raw record at the same index in
         * mainArray2 and passing its ids, the subject and Info to FormRenderFragment. The hosting
         * activity must be a HomeActivity, which performs the navigation.
         */
        private void rowSelected(int index) throws JSONException {

            JSONObject recDict = mainArray2.getJSONObject(index);
            if (recDict == null) return;

            int form_id = General.getIntFromObject(recDict, "form_id");
            int trans_id = General.getIntFromObject(recDict, "trans_id");
            int int_id = General.getIntFromObject(recDict, "int_id");
            int site_id = General.getIntFromObject(recDict, "site_id");
            int prot_id = General.getIntFromObject(recDict, "prot_id");
            int sub_id = General.getIntFromObject(recDict, "sub_id");
            int item_id = General.getIntFromObject(recDict, "fk_id");

            //Load Parameters
            Bundle bundle = new Bundle();
            bundle.putInt("intID", int_id);
            bundle.putInt("siteID", site_id);
            bundle.putInt("formID", form_id);
            bundle.putInt("fkID", item_id);
            bundle.putInt("transID", trans_id);
            bundle.putInt("veeID", -1);
            bundle.putInt("verID", prot_id);
            bundle.putInt("formType", 3);
            //Subject ID
            bundle.putInt("subID", sub_id);
            //Screen Level
            bundle.putInt("level", 3);
            //Info
            bundle.putParcelable("Info", info);

            //Create Fragment
            FormRenderFragment fragment = new FormRenderFragment();
            fragment.setArguments(bundle);
            ((HomeActivity) requireActivity()).goToFragment(fragment);
        }

        @Override
        public int getItemCount() {
            // Zero until the first list is built, while arrMenu2 is still null.
            return arrMenu2 != null ? arrMenu2.length() : 0;
        }
    }

    /**
     * Creates a new adapter over the current arrMenu2 and hands it, with the list view, to
     * decorateTable; every rebuild of the rows ends here.
     */
    private void loadTable() {
        AAReportAdapter adapter = new AAReportAdapter();
        CommonFunctions.decorateTable(getContext(), 0, tableQueries, adapter);
    }

    @OnClick(R.id.lblSignSelected)
    void btnSignSelectedTapped() {
        getSelectedRecs();
        if (selectedRecords.length() == 0) {
            Utilities.showAlert(getContext(), getString(R.string.no_records_selected), getString(R.string.not_selected_any_records));
            return;
        }
        showSignDialog(false);
    }

    @OnClick(R.id.lblByPass)
    void btnByPassTapped() {
        getSelectedRecs();
        if (selectedRecords.length() == 0) {
            Utilities.showAlert(getContext(), getString(R.string.no_records_selected), getString(R.string.not_selected_any_records));
            return;
        }
        showSignDialog(true);
    }

    /**
     * Rebuilds selectedRecords from the rows whose isChecked is true, taking each row's source
     * record from recDict. An exception stops the gathering and is only logged, leaving the
     * records collected so far.
     */
    private void getSelectedRecs() {
        try {
            selectedRecords = new JSONArray();
            for (int index = 0; index < arrMenu2.length(); ++index) {
                JSONObject recDict1 = arrMenu2.getJSONObject(index);
                boolean isChecked = General.getBooleanFromObject(recDict1, "isChecked");
                if (isChecked) {
                    JSONObject recDict = recDict1.getJSONObject("recDict");
                    selectedRecords.put(recDict);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Opens ReviewWindowFragment with Info, the bypass flag, the selected records and the current
     * review level as JSON text. currReviewLevel is set only in processRLReport2, so the dialog
     * depends on a review-level list having been loaded. When the dialog calls back, buildMenu2
     * reloads the list for the same aatype.
     */
    private void showSignDialog(boolean bypass) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);
        bundle.putBoolean("bBypass", bypass);
        bundle.putString("selectedRecs", selectedRecords.toString());
        bundle.putString("currReviewLevel", currReviewLevel.toString());

        // instantiate a dialog fragment and set the arguments
        ReviewWindowFragment fragment = new ReviewWindowFragment();
        fragment.setTargetFragment(this, 101);
        fragment.setArguments(bundle);
        fragment.setCallBack(this::buildMenu2);
        fragment.show(getParentFragmentManager(), "dialog");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
