/*
 * Lets the user assign a release version to a site or to a single subject by dragging a version
 * row onto a site row or a subject row. On open it fetches sites and then versions, and fills the
 * sites and versions lists; tapping a site lists that site's subjects. A long press on a version
 * stores it in verObject and starts a drag. A drop calls addVersionToSite or addVerToSubject,
 * which post to the web service and then refresh the lists. verObject and migObject carry the
 * chosen version and the drop target between these asynchronous steps, and one progress dialog is
 * shown and dismissed around each request chain.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.CommonFunctions;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.viewholders.UserSitesViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MigrateFragment extends Fragment {

    private static final String TAG = "MigrateFrag";

    @BindView(R.id.btnBack)
    ImageButton btnBack;

    @BindView(R.id.navTitle)
    TextView navTitle;

    @BindView(R.id.swMigrateAll)
    CustomSwitch swMigrateAll;

    @BindView(R.id.lblReleaseVersion)
    TextView lblReleaseVersion;

    @BindView(R.id.tableVersions)
    RecyclerView tableVersions;

    @BindView(R.id.tableSites)
    RecyclerView tableSites;

    @BindView(R.id.tableSubjects)
    RecyclerView tableSubjects;

    @BindView(R.id.llContent)
    LinearLayout llContent;

    private Info info;
    /**
     * siteArray holds the last site list, and each of its rows carries its own subject_list;
     * subjectArray is whatever the subjects table currently shows. DragListener indexes into these
     * two arrays by row position, so they must match what the tables display.
     */
    private JSONArray siteArray, subjectArray, versionsArray;

    /**
     * Built in configure only when arguments exist; each request path below shows it and dismisses
     * it.
     */
    private AlertDialog activityIndicator;
    /**
     * verObject is the row picked by the last long press on a version, or the tapped row after a
     * site tap; migObject is the site or subject that a version was last dropped on, and it is
     * reused when the reply arrives.
     */
    private JSONObject migObject, verObject;

    public MigrateFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        view = inflater.inflate(R.layout.fragment_migrate, container, false);
        // Binding must happen before configure, which touches btnBack, navTitle and
        // lblReleaseVersion.
        ButterKnife.bind(this, view);

        configure();

        return view;
    }

    private void configure() {

        // info and the progress dialog come only from the arguments, and everything below
        // dereferences both, so the fragment expects to be created with an "Info" parcelable in
        // its arguments.
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            activityIndicator = Utilities.progressDialog(getContext());
        }

        btnBack.setVisibility(View.VISIBLE);
        navTitle.setText(getString(R.string.migrate_all_subjects));

        // Styles the release label with the colour carried in info.
        General.makeBuilderButton(lblReleaseVersion, info.segColor);

        setupSystem();
    }

    /**
     * Loads sites, then versions, one after the other. The progress dialog stays up across both
     * requests. It is closed by the last step, at whichever step fails, or by a reply that comes
     * after the screen was left.
     */
    private void setupSystem() {

        activityIndicator.show();

        String url = info.wsURL + "/site/7";
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(url, (object, success) -> {

            // isAdded stops the reply from touching views or resources after the fragment was
            // detached while the request was in flight.
            if (success && isAdded()) {

                processSites(object);
            }
            else {

                activityIndicator.dismiss();
            }
        });
    }

    private void processSites(JSONObject object) {

        // An empty string from getErrorFromObject means no error; anything else ends the chain
        // here, so the versions request is never sent.
        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {

            activityIndicator.dismiss();

            Utilities.showAlert(
                    getContext(), getString(R.string.error_getting_sites),
                    error
            );

            return;
        }

        // Stored now but only displayed after versions arrive, so the sites and versions tables
        // appear together.
        siteArray = General.getJsonArrayFormObject(object, "site_list");

        String url = info.wsURL + "/version/1";
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(url, (response, success) -> {

            if (success && isAdded()) {

                processVersion(response);
            }
            else {

                activityIndicator.dismiss();
            }
        });
    }

    private void processVersion(JSONObject object) {

        // Closed first because this is the last step of the load chain, whether it ends in an
        // alert or in filled tables.
        activityIndicator.dismiss();

        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {

            Utilities.showAlert(
                    getContext(), getString(R.string.error_getting_sites),
                    error
            );

            return;
        }

        // Each adapter keeps its own array, and its rows look themselves up by position in it.
        versionsArray = General.getJsonArrayFormObject(object, "ver_list");

        MigrateAdapter adapter = new MigrateAdapter(siteArray, "site");
        CommonFunctions.decorateTable(getContext(), 0, tableSites, adapter);

        MigrateAdapter verAdapter = new MigrateAdapter(versionsArray, "version");
        CommonFunctions.decorateTable(getContext(), 0, tableVersions, verAdapter);
    }

    /**
     * Asks for confirmation first; only the Yes button runs releaseVersion, and cancel passes null
     * so nothing happens.
     */
    @OnClick(R.id.lblReleaseVersion)
    void releaseTapped() {

        Utilities.customAlert(
                getContext(), getString(R.string.confirm_release_versions),
                getString(R.string.purpose_of_releasing),
                getString(R.string.yes),
                getString(R.string.cancel),
                this::releaseVersion, null
        );
    }

    private void releaseVersion() {

        activityIndicator.show();

        String url = info.wsURL + "/version/7";
        APIHelper api = new APIHelper(requireContext(), info);
        // Posts an empty body to version/7. The dialog closes on every reply before the attachment
        // check, and a failed request shows nothing; a reply with no error runs setupSystem again
        // so both lists reload.
        api.jsonObjectPostRequest(url, new JSONObject(), (object, success) -> {

            activityIndicator.dismiss();
            if (!isAdded()) return;

            if (success) {

                String error = General.getErrorFromObject(object);
                if (!error.isEmpty()) {

                    Utilities.showAlert(
                            getContext(), getString(R.string.release_version_failed),
                            error
                    );
                }
                else {

                    setupSystem();
                }

            }
        });
    }

    @OnClick(R.id.layoutBack)
    void backTapped() {

        getParentFragmentManager().popBackStack();
    }

    /**
     * Reached from a drop on a subject row. Sends the subject's sub_id together with the ver_id of
     * verObject to version/5, and keeps the dropped subject in migObject so that processVerUser
     * can update it in place.
     */
    private void addVerToSubject(JSONObject object) throws JSONException {

        migObject = object;
        activityIndicator.show();

        String url = info.wsURL + "/version/5";

        JSONObject dict = new JSONObject();
        dict.put("sub_id", General.getIntFromObject(object, "sub_id"));
        // verObject must already have been set by a long press on a version row.
        dict.put("ver_id", General.getIntFromObject(verObject, "ver_id"));

        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectPostRequest(url, dict, (response, success) -> {

            activityIndicator.dismiss();
            if (!isAdded()) return;

            if (success) {

                try {
                    // JSON errors while updating the row are only logged.
                    processVerUser(response);

                } catch (JSONException e) {

                    Log.e("Mi", e.toString());
                }
            }
        });
    }

    private void processVerUser(JSONObject object) throws JSONException {

        String error = General.getErrorFromObject(object);
        if (!error.isEmpty())  {

            activityIndicator.dismiss();

            Utilities.showAlert(
                    getContext(), getString(R.string.add_version_to_user_failed),
                    error
            );

            return;
        }

        // Writes the new version into the subject object itself. migObject is the same JSONObject
        // that subjectArray holds, so rebuilding the subjects table shows the new version without
        // a reload.
        migObject.put("sub_ver_id", General.getIntFromObject(verObject, "ver_id"));
        migObject.put("sub_version", General.getStringFromObject(verObject, "ver_version"));

        // The table name "subject" falls through to the default branch of onBindViewHolder, the
        // same branch "subjects" uses.
        MigrateAdapter adapter = new MigrateAdapter(subjectArray, "subject");
        CommonFunctions.decorateTable(getContext(), 0, tableSubjects, adapter);
    }

    /**
     * Reached from a drop on a site row. Refuses, with an alert and no request, when the dragged
     * version's ver_status is 1 and the site's site_type is 1; for example, ver_status 1 on a site
     * with site_type 2 passes the check.
     */
    private void addVersionToSite(JSONObject object) throws JSONException {

        int ver_status = General.getIntFromObject(verObject, "ver_status");
        int site_type = General.getIntFromObject(object, "site_type");

        if (ver_status == 1 && site_type == 1) {

            Utilities.showAlert(
                    getContext(), getString(R.string.illegal_operation),
                    getString(R.string.can_not_set_provider_site)
            );

            return;
        }

        // Shown only after the check above, so a refused drop leaves no dialog to close.
        activityIndicator.show();

        migObject = object;

        String url = info.wsURL + "/version/6";

        int site_id = General.getIntFromObject(object, "site_id");
        int ver_id = General.getIntFromObject(verObject, "ver_id");
        String ver_date = General.getStringFromObject(verObject, "ver_date");

        JSONObject dict = new JSONObject();
        dict.put("site_id", site_id);
        dict.put("ver_id", ver_id);
        // site_app_date takes the version's ver_date, and migrate_subjects carries the state of
        // the migrate-all switch as converted by numberWithBool.
        dict.put("site_app_date", ver_date);
        dict.put("migrate_subjects", General.numberWithBool(swMigrateAll.isChecked()));

        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectPostRequest(url, dict, (response, success) -> {

            // On a failed request or a detached fragment the dialog closes here; otherwise it
            // stays up across the site reload that follows.
            if (success && isAdded()) {

                processVerSite(response);
            }
            else {

                activityIndicator.dismiss();
            }

        });
    }

    private void processVerSite(JSONObject object) {

        String error = General.getErrorFromObject(object);

        if (!error.isEmpty()) {

            activityIndicator.dismiss();

            Utilities.showAlert(
                    getContext(), getString(R.string.add_version_to_user_failed),
                    error
            );

            return;
        }

        // Once the site update reports no error, the whole site list is fetched again so the site
        // rows show the new version.
        String url = info.wsURL + "/site/7";
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(url, (response, success) -> {

            if (success && isAdded()) {

                try {

                    // Any exception in the refresh, whether JSON or otherwise, is only logged.
                    processSitesAndSubs(response);
                }
                catch (Exception error1) {

                    Log.e("MIG", error1.toString());
                }
            }
            else {

                activityIndicator.dismiss();
            }
        });
    }

    private void processSitesAndSubs(JSONObject object) throws Exception {

        String error = General.getErrorFromObject(object);
        if (!error.isEmpty()) {

            activityIndicator.dismiss();

            Utilities.showAlert(
                    getContext(), getString(R.string.add_version_to_user_failed),
                    error
            );

            return;
        }

        // Closed before the tables are built, so a JSON exception further down still leaves the
        // dialog closed.
        activityIndicator.dismiss();

        siteArray = General.getJsonArrayFormObject(object, "site_list");
        MigrateAdapter adapter = new MigrateAdapter(siteArray, "site");
        CommonFunctions.decorateTable(getContext(), 0, tableSites, adapter);

        // Finds the dropped site in the new list by site_id and swaps migObject for the fresh row;
        // for example, a drop on site_id 12 picks the new row whose site_id is 12. If no row
        // matches, migObject stays the old dropped object and its older subject_list is shown.
        int site_id = General.getIntFromObject(migObject, "site_id");
        for (int i = 0; i < siteArray.length(); i++) {

            JSONObject item = siteArray.getJSONObject(i);
            if (General.getIntFromObject(item, "site_id") == site_id) {

                migObject = item;
                break;
            }
        }

        // The subjects table then shows that site's subjects, so a later drop on a subject row
        // indexes the list just displayed.
        subjectArray = General.getJsonArrayFormObject(migObject,"subject_list");
        MigrateAdapter adapter1 = new MigrateAdapter(subjectArray, "subjects");
        CommonFunctions.decorateTable(getContext(), 0, tableSubjects, adapter1);
    }

    /**
     * Attached to site rows and subject rows. Only ACTION_DROP acts: the row's view id holds its
     * adapter position, and its tag tells which array to index.
     */
    class DragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View view, DragEvent event) {

            if(event.getAction() == DragEvent.ACTION_DROP) {

                try {

                    // Rows without the "subject" tag, which includes every site row, index
                    // siteArray; tagged rows index subjectArray.
                    int rpos = view.getId();
                    JSONObject subItem = null;
                    JSONObject siteItem = null;
                    String tag = (view.getTag() != null) ? String.valueOf(view.getTag()) : null;

                    if (tag != null && tag.equals("subject")) {

                        subItem = subjectArray.getJSONObject(rpos);
                        if (subItem != null) {

                            addVerToSubject(subItem);
                        }
                    }
                    else {

                        siteItem = siteArray.getJSONObject(rpos);
                        if (siteItem != null) {

                            addVersionToSite(siteItem);
                        }
                    }

                } catch (JSONException e) {

                    Log.e(TAG, e.toString());
                }
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps this view
            // receiving the drag so that ACTION_DROP reaches it.
            return true;
        }
    }

    /**
     * One adapter class serves all three tables. The table string picks how rows render: "site",
     * "version", and any other value renders a subject row.
     */
    private class MigrateAdapter extends RecyclerView.Adapter<UserSitesViewHolder> {

        private final JSONArray arrData;
        private final String table;

        MigrateAdapter(JSONArray arrData, String table) {

            this.arrData = arrData;
            this.table = table;
        }

        @Override
        public UserSitesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_users_sites, parent, false);

            return new UserSitesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(UserSitesViewHolder holder, int position) {

            try {

                JSONObject item = arrData.getJSONObject(position);

                // Colours and text sizes are set on each bind because the holder may be reused for
                // another row.
                holder.lblTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
                holder.lblDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

                holder.lblTitle.setTextSize(15.0f);
                holder.lblDetail.setTextSize(11.0f);

                switch (table) {

                    case "site": {

                        String site_name = General.getStringFromObject(item, "site_name");
                        String site_type = General.getStringFromObject(item, "site_type_txt");
                        String site_active = General.getStringFromObject(item, "site_active_txt");
                        String site_version = General.getStringFromObject(item, "site_version");

                        JSONArray subjects = General.getJsonArrayFormObject(item, "subject_list");

                        // A blank version is shown as text; for example, site_name "North" with 3
                        // subjects and a blank site_version gives "North (3) - Not Versioned".
                        if (site_version.trim().isEmpty()) site_version = "Not Versioned";

                        String title = String.format(
                                "%s (%s) - %s", site_name,
                                subjects.length(), site_version
                        );

                        holder.lblTitle.setText(title);
                        holder.lblDetail.setText(String.format("%s - %s", site_type, site_active));

                        // The row id is set to the position, and the click and drop handlers read
                        // it back as the index; it is reset on every bind, so it follows the row's
                        // current position.
                        holder.layoutRow.setId(position);
                        holder.layoutRow.setOnDragListener(new DragListener());

                        holder.layoutRow.setOnClickListener(v -> {

                            try {

                                // Tapping a site stores the tapped row in verObject and shows that
                                // row's subject_list in the subjects table.
                                JSONObject arrItem = arrData.getJSONObject(v.getId());

                                verObject = arrItem;

                                subjectArray = General.getJsonArrayFormObject(verObject, "subject_list");
                                MigrateAdapter adapter1 = new MigrateAdapter(subjectArray, "subjects");
                                CommonFunctions.decorateTable(getContext(), 0, tableSubjects, adapter1);

                            } catch (JSONException e) {

                                Log.e(TAG, e.toString());
                            }

                        });

                        break;
                    }
                    case "version": {

                        String version = General.getStringFromObject(item, "ver_version");
                        String status = General.getStringFromObject(item, "ver_status_txt");

                        holder.layoutRow.setId(position);

                        holder.lblTitle.setText(version);
                        holder.lblDetail.setText(status);

                        // btnSelect carries the version text and is drawn as the drag shadow; it
                        // is made visible only while the drag starts and is hidden again
                        // afterwards.
                        holder.btnSelect.setText(version);
                        holder.btnSelect.setVisibility(View.INVISIBLE);

                        holder.layoutRow.setOnLongClickListener(v -> {

                            try {

                                // The version under the finger becomes verObject before the drag
                                // begins, and the drop handlers read the version from it.
                                verObject = arrData.getJSONObject(v.getId());

                                // The ClipData is empty; the drop side uses verObject, not the
                                // drag payload.
                                ClipData data = ClipData.newPlainText("", "");
                                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(holder.btnSelect);

                                // startDragAndDrop replaces startDrag from API 24 on
                                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                    holder.btnSelect.setVisibility(View.VISIBLE);
                                    holder.btnSelect.startDragAndDrop(data, shadowBuilder, holder.btnSelect, 0);
                                    holder.btnSelect.setVisibility(View.INVISIBLE);
                                }
                                else {

                                    holder.btnSelect.setVisibility(View.VISIBLE);
                                    holder.btnSelect.startDrag(data, shadowBuilder, holder.btnSelect, 0);
                                    holder.btnSelect.setVisibility(View.INVISIBLE);
                                }

                            }
                            catch (JSONException e) {

                                Log.e("MI", e.toString());
                            }

                            // Returning false reports the long press as not consumed.
                            return false;
                        });

                        break;
                    }
                    default: {

                        String profile_id = General.getStringFromObject(item, "sub_profile_id");
                        String subject_version = General.getStringFromObject(item, "sub_version");

                        holder.lblTitle.setText(profile_id);
                        holder.lblDetail.setText(subject_version);

                        // The "subject" tag routes drops on this row to addVerToSubject in
                        // DragListener.
                        holder.layoutRow.setTag("subject");
                        holder.layoutRow.setId(position);
                        holder.layoutRow.setOnDragListener(new DragListener());

                    }

                }

            }
            catch (Exception error) {

                // Any bind error, such as a missing key, is logged and leaves the row showing
                // whatever it was set to before.
                Log.e(TAG, error.toString());

            }

        }

        @Override
        public int getItemCount() {

            // A null array yields an empty table.
            return (arrData != null) ? arrData.length() : 0;
        }

    }

}
