/*
 * Lets the user edit a saved filter for a map of user coordinates, and draws a legend that pairs
 * each role with a pin image. The argument bundle supplies connection info, admin mode and two
 * JSON arrays. onCreateView binds the views and calls setColors, which styles the labels and then
 * starts loadForm. loadForm fetches the choice lists and saved filter values; processFilter fills
 * the dropdowns and date fields and then has buildColorTable draw the legend. Tapping layoutBack
 * posts the current selections and, on a reply with no error, pops this fragment off the back
 * stack.
 */
package com.quadetec.datatrakdirect.fragments.menu.adminmenu;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFilterFragment extends Fragment implements IOnBackPressed {

    /**
     * Tag that every catch block in this class uses with Log.e.
     */
    private final String TAG = "MapFilterFragment";

    @BindView(R.id.lblDone) TextView lblDone;
    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.lblRoleColorCode) TextView lblRoleColorCode;
    @BindView(R.id.lblDateFilter) TextView lblDateFilter;
    @BindView(R.id.lblLowDate) TextView lblLowDate;
    @BindView(R.id.lblHighDate) TextView lblHighDate;
    @BindView(R.id.lblContinent) TextView lblContinent;
    @BindView(R.id.lblCountry) TextView lblCountry;
    @BindView(R.id.lblRole) TextView lblRole;
    @BindView(R.id.lblUser) TextView lblUSer;

    @BindView(R.id.dtLowDate) CustomDate dtLowDate;
    @BindView(R.id.dtHighDate) CustomDate dtHighDate;
    @BindView(R.id.ddContinent) CustomDD ddContinent;
    @BindView(R.id.ddCountry) CustomDD ddCountry;
    @BindView(R.id.ddRole) CustomDD ddRole;
    @BindView(R.id.ddUser) CustomDD ddUser;
    /**
     * buildColorTable appends one row to this container for each distinct legend role; no code
     * here removes rows.
     */
    @BindView(R.id.ll_color_code) LinearLayout ll_ColorCode;
    @BindView(R.id.scrollContent) ScrollView scrollContent;

    /**
     * Created in setColors and shown before the requests in loadForm and back. It is dismissed in
     * their callbacks, or in back's catch block when building the request throws.
     */
    private AlertDialog activityIndicator;
    /**
     * Pin drawable names. A role's position in pu_roleList is used as the index into this list, so
     * it needs at least as many entries as the highest matched position plus one.
     */
    private ArrayList<String> pinArray;
    /**
     * Coordinate entries parsed from the "coor_list" argument; buildColorTable reads only each
     * entry's role_name.
     */
    private JSONArray pu_coor_list;
    /**
     * Role names parsed from "role_list"; their order decides which pin each role gets.
     */
    private JSONArray pu_roleList;
    /**
     * Supplies wsURL for both requests and dateFmtX/timeFmtX for the two date fields.
     */
    private Info info;
    /**
     * Picks the item key that loadForm puts in its URL.
     */
    private boolean bAdminMode;

    /**
     * A fragment needs a public no-argument constructor so the system can recreate it; its inputs
     * come through the argument bundle instead.
     */
    public MapFilterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_map_filter, container, false);
        // Fills every @BindView field and hooks up the layoutBack click, so it must run before
        // setColors touches those fields.
        ButterKnife.bind(this, view);

        // Initialize the view
        setColors();
        return view;
    }

    private void setColors() {
        try {
            // Created before the bundle check, so back() still has a dialog to show when the
            // arguments are absent.
            activityIndicator = Utilities.progressDialog(getContext());
            Bundle bundle = getArguments();
            // Without arguments, info, the arrays and the form are never set up, and loadForm is
            // not called.
            if (bundle == null) {
                return;
            }
            info = bundle.getParcelable("Info");
            bAdminMode = bundle.getBoolean("bAdminMode");
            // Both strings must hold JSON arrays. A parse failure lands in the catch below, which
            // logs it and skips everything after it, including loadForm.
            pu_coor_list = new JSONArray(bundle.getString("coor_list"));
            pu_roleList = new JSONArray(bundle.getString("role_list"));

            lblDone.setVisibility(View.VISIBLE);
            lblDone.setText(getString(R.string.done));
            navTitle.setText(getString(R.string.filter_user_plot));

            scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.bg_color));
            lblUSer.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
            lblRole.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
            lblCountry.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
            lblContinent.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
            lblDateFilter.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
            lblLowDate.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
            lblHighDate.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
            lblUSer.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));
            lblRoleColorCode.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_color));

            lblUSer.setTextSize(15);
            lblRole.setTextSize(15);
            lblCountry.setTextSize(15);
            lblContinent.setTextSize(15);
            lblDateFilter.setTextSize(15);
            lblLowDate.setTextSize(15);
            lblHighDate.setTextSize(15);
            lblUSer.setTextSize(15);
            lblRoleColorCode.setTextSize(15);

            // The pin names are loaded here, before loadForm, so they are ready when
            // buildColorTable runs from the response callback.
            this.pinArray = new ArrayList<>();
            String[] pinImages = CommonFunctions.getPINArray();
            this.pinArray.addAll(Arrays.asList(pinImages));

            // Runs last, after every field that loadForm and its callbacks read has been set.
            this.loadForm();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Requests the form data with a GET and passes a successful reply to processFilter. The key is
     * 8 normally and 9 in admin mode, so in admin mode the URL is wsURL followed by "/user/9".
     */
    private void loadForm() {
        int itemKey = 8;
        if (this.bAdminMode) {
            itemKey = 9;
        }

        String strURL = String.format("%s/user/%s", this.info.wsURL, itemKey);

        this.activityIndicator.show();
        APIHelper APIHelper = new APIHelper(requireContext(), info);
        // The callback receives the parsed reply and a success flag; the dialog is dismissed on
        // both branches.
        APIHelper.jsonObjectGetRequest(strURL, (data, success) -> {
            this.activityIndicator.dismiss();
            if (success) {
                try {
                    processFilter(data);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
            else {
                this.activityIndicator.dismiss();
            }
        });
    }

    /**
     * Fills four dropdowns and two date fields from the reply, then draws the legend. A non-empty
     * error from General.getErrorFromObject shows a dialog and leaves the form empty. Each
     * dropdown receives its choice list first, and then the saved sf_ value from filter_dict is
     * applied by its text.
     */
    private void processFilter(JSONObject data) throws JSONException {
        String strError = General.getErrorFromObject(data);
        if (!strError.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_coordinate_list), strError);
            return;
        }

        // getJSONObject throws when a key is absent; all five sections are read before any control
        // changes, so a missing one leaves the form untouched.
        JSONObject jsoncont_list = data.getJSONObject("cont_list");
        JSONObject jsonUserList = data.getJSONObject("user_list");
        JSONObject jsonRoleList = data.getJSONObject("role_list");
        JSONObject jsoncou_list = data.getJSONObject("cou_list");
        JSONObject jsonfilter_dict = data.getJSONObject("filter_dict");
        JSONArray continentArr = General.makeFieldChoicesFromJsonObj(jsoncont_list);
        this.ddContinent.setFieldValue(continentArr, -1);
        this.ddContinent.setEventListener((view, selIndex, selText) -> ddFormChanged());
        String itemName = General.getStringFromObject(jsonfilter_dict, "sf_continent");
        ddContinent.setSelectionStrVal(itemName);
        JSONArray userArr = General.makeFieldChoicesFromJsonObj(jsonUserList);
        this.ddUser.setFieldValue(userArr,-1);
        this.ddUser.setEventListener((view, selIndex, selText) -> ddFormChanged());
        itemName = General.getStringFromObject(jsonfilter_dict, "sf_user");
        ddUser.setSelectionStrVal(itemName);
        JSONArray roleArr = General.makeFieldChoicesFromJsonObj(jsonRoleList);
        this.ddRole.setFieldValue(roleArr,-1);
        this.ddRole.setEventListener((view, selIndex, selText) -> ddFormChanged());
        itemName = General.getStringFromObject(jsonfilter_dict, "sf_role");
        ddRole.setSelectionStrVal(itemName);
        JSONArray counArr = General.makeFieldChoicesFromJsonObj(jsoncou_list);
        this.ddCountry.setFieldValue(counArr,-1);
        this.ddCountry.setEventListener((view, selIndex, selText) -> ddFormChanged());
        ddCountry.setSelectionStrVal(General.getStringFromObject(jsonfilter_dict, "sf_country"));
        // Both date fields take their formats from info; the saved sf_lo_date and sf_hi_date
        // strings are set as text only after init.
        this.dtLowDate.init(getContext(), this.info.dateFmtX, this.info.timeFmtX, 1);
        this.dtLowDate.setText(General.getStringFromObject(jsonfilter_dict, "sf_lo_date"));
        this.dtHighDate.init(getContext(), this.info.dateFmtX, this.info.timeFmtX, 1);
        this.dtHighDate.setText(General.getStringFromObject(jsonfilter_dict, "sf_hi_date"));
        // The legend's inputs come from the bundle, but it is drawn only once the form data has
        // loaded.
        this.buildColorTable();
    }

    private void ddFormChanged() {

    }

    /**
     * Builds one legend row per distinct role, in the order the roles first appear in
     * pu_coor_list. The pin index is the role's position in pu_roleList, or 0 when the role is not
     * there. Example: coordinate roles [A, C, A] with role list [B, A] give a row for A with pin
     * 1, then a row for C with pin 0. The second A is skipped because jsonArray already records
     * it.
     */
    private void buildColorTable() throws JSONException {
        // Records which role names already have a row; it is used only for the duplicate check and
        // is sent nowhere.
        JSONArray jsonArray = new JSONArray();
        for (int coor_index = 0; coor_index < pu_coor_list.length(); coor_index++) {
            JSONObject jsonObject = pu_coor_list.getJSONObject(coor_index);
            String role_name = General.getStringFromObject(jsonObject, "role_name");
            boolean exists = false;
            String legend_role = role_name;
            int i = 0;
            // i rises in step with role_index, so on a match it equals the matched position.
            for (int role_index = 0; role_index < pu_roleList.length(); role_index++) {
                legend_role = pu_roleList.getString(role_index);
                if (legend_role.equals(role_name)) {
                    exists = true;
                    break;
                }
                ++i;
            }
            // Unknown roles fall back to the first pin
            if( !exists ) {
                i = 0;
                // Without this reset, legend_role would still hold the last role-list entry from
                // the scan, and the row would show the wrong name.
                legend_role = role_name;
            }

            // Looks up the drawable by name at run time, so each pin name must match a drawable
            // resource in this app's package.
            int image_pin = getResources().getIdentifier(this.pinArray.get(i), "drawable", this.getContext().getPackageName());
            // The same flag is reused for the search for an existing row.
            exists = false;
            for (int xrole = 0; xrole < jsonArray.length(); xrole++) {
                JSONObject jobj = jsonArray.getJSONObject(xrole);
                String jobj_value = General.getStringFromObject(jobj, "role_name");
                if (jobj_value.equals(legend_role)) {
                    exists = true;
                    break;
                }
            }
            if( !exists ) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("role_name", legend_role);
                jsonArray.put(jsonObject1);

                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout.setPadding(5, 5, 5, 5);

                ImageButton ibLocation = new ImageButton(getContext());
                ibLocation.setBackground(ContextCompat.getDrawable(getContext(), image_pin));
                // The pin is 25 by 30 dp, converted to pixels by Utilities.dpToPx.
                ibLocation.setLayoutParams(new LinearLayout.LayoutParams(Utilities.dpToPx(25), Utilities.dpToPx(30)));

                linearLayout.addView(ibLocation);

                TextView textView = new TextView(getContext());
                textView.setText(legend_role);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(14);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 5, 0, 5);
                textView.setLayoutParams(params);

                linearLayout.addView(textView);

                ll_ColorCode.addView(linearLayout);
            }
        }
    }

    /**
     * Saves the current selections as the filter and closes the form on success. It posts lo_date,
     * hi_date and the four dropdown texts to wsURL + "/user/24". A failed request only dismisses
     * the dialog, leaving the form open for another try.
     */
    @OnClick(R.id.layoutBack)
    public void back() {
        this.activityIndicator.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lo_date", dtLowDate.getText());
            jsonObject.put("hi_date", dtHighDate.getText());
            jsonObject.put("user_name", ddUser.getCurrentText());
            jsonObject.put("role_name", ddRole.getCurrentText());
            jsonObject.put("cou_name", ddCountry.getCurrentText());
            jsonObject.put("cont_name", ddContinent.getCurrentText());

            String strURL = info.wsURL.concat("/user/24");
            APIHelper APIHelper = new APIHelper(requireContext(), info);
            APIHelper.jsonObjectPostRequest(strURL, jsonObject, (data, success) -> {
                this.activityIndicator.dismiss();
                if (success) {
                    processSave(data);
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request is logged here, after the dialog
            // is dismissed.
            this.activityIndicator.dismiss();
            Log.e(TAG, e.toString());
        }
    }

    /**
     * On a reply with no error string, pops this fragment so the previous screen returns;
     * otherwise it shows the server error and stays open.
     */
    private void processSave(JSONObject data) {
        String strError = General.getErrorFromObject(data);
        if (!strError.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_filter_failed), strError);
            return;
        }

        getParentFragmentManager().popBackStack();
    }

    /**
     * Returns false in every case; saving and leaving go through back(), which is bound to
     * layoutBack, not through this hook.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
