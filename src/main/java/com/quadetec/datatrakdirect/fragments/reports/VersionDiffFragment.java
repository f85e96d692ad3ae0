/*
 * Shows a study's version history and, when the user taps a version, the form, field and interval
 * changes between that version and the one listed just before it. On creation the fragment fetches
 * the version list, and processVersion then installs one adapter per table; all four adapters read
 * the fragment's shared JSON lists, choosing theirs by a type string. A tap on a version row sets
 * currObject and prevObject and posts both version IDs, after which processVer fills the three
 * difference lists and refreshes their adapters. A progress dialog is shown around each request
 * and dismissed in its callback.
 */
package com.quadetec.datatrakdirect.fragments.reports;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionDiffFragment extends Fragment implements IOnBackPressed {
    private static final String TAG = "VersionDiffFrag";
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @BindView(R.id.navTitle)
    TextView    navTitle;
    @BindView(R.id.scrollContent)
    ScrollView  scrollContent;
    @BindView(R.id.lblDiff)
    TextView lblDiff;
    @BindView(R.id.lblFormDiff)
    TextView lblFormDiff;
    @BindView(R.id.lblFieldDiff)
    TextView lblFieldDiff;
    @BindView(R.id.lblIntervalDiff)
    TextView lblIntervalDiff;

    @BindView(R.id.ll_FormDiff)
    LinearLayout ll_FormDiff;
    @BindView(R.id.ll_FieldDiff)
    LinearLayout ll_FieldDiff;
    @BindView(R.id.ll_IntervalDiff)
    LinearLayout ll_IntervalDiff;

    @BindView(R.id.tableCurrentVersions)
    RecyclerView tableCurrentVersions;
    @BindView(R.id.tableFieldDiff)
    RecyclerView tableFieldDiff;
    @BindView(R.id.tableFormDiff)
    RecyclerView tableFormDiff;
    @BindView(R.id.tableIntervalDiff)
    RecyclerView tableIntervalDiff;

    /**
     * Created in processVersion. processVer calls notifyDataSetChanged on all three, so the
     * version list must have loaded before any difference is requested.
     */
    private VersionsAdapter fieldAdapter;
    private VersionsAdapter formAdapter;
    private VersionsAdapter intervalAdapter;

    /**
     * Created in onCreateView only when arguments are present. loadForm and displayDiff both show
     * it, so the fragment must be started with arguments.
     */
    private AlertDialog activityIndicator;

    /**
     * Connection details read from the "Info" argument; its wsURL is the base URL for both
     * requests.
     */
    private Info    info;
    /**
     * Version list from the first request. Row positions in the version table index into it, and a
     * diff compares entry n with entry n-1.
     */
    private JSONArray ver_list;
    /**
     * Difference rows from processVer, read directly by the field adapter; int_list is read the
     * same way by the interval adapter.
     */
    private JSONArray field_list;
    private JSONArray int_list;
    /**
     * Built by processVer, with one object per changed form holding the keys form_name and diff.
     */
    private JSONArray form_list;

    /**
     * The version pair being compared: currObject is the tapped row and prevObject is the row just
     * above it. currObject also stops a repeat tap on the same row from sending the request again.
     */
    private JSONObject currObject;
    private JSONObject prevObject;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedState) {
        View v = inflater.inflate(R.layout.fragment_version_diff, container, false);
        ButterKnife.bind(this, v);

        Bundle args = getArguments();
        if (args != null) {
            info = args.getParcelable("Info");
            this.activityIndicator = Utilities.progressDialog(getContext());
        }

        // Starts the version request at once; the tables are given their adapters only when it
        // returns.
        loadForm();
        return v;
    }
    private void setColors () {
        navTitle.setText(getString(R.string.display_version_differences));
        btnBack.setVisibility(View.VISIBLE);
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblFieldDiff.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblFormDiff.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblIntervalDiff.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
        lblDiff.setTextColor(ContextCompat.getColor(requireContext(), R.color.title_color));
    }
    /**
     * Fetches the version list with a GET to wsURL + "/version/1". The callback dismisses the
     * progress dialog first, so it closes whether or not the request succeeded. On failure nothing
     * else happens, and any exception while processing is only logged.
     */
    private void loadForm() {
        setColors();
        this.activityIndicator.show();
        String url = info.wsURL.concat("/version/1");
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(url, (result, ok) -> {
            this.activityIndicator.dismiss();
            if (ok) {
                try {
                    processVersion(result);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Handles the version-list response. An "error" key shows its message in an error dialog;
     * otherwise the list is stored and each table gets its adapter.
     */
    private void processVersion(JSONObject result) throws JSONException {
        if (result.has("error")) {
            this.activityIndicator.dismiss();
            String error = result.getString("error");
            Utilities.showWsError(requireContext(), "Error Getting Study Versions", error);
        } else {
            // Assigned before the adapters are attached, so the version adapter's first item count
            // sees the list.
            this.ver_list = result.getJSONArray("ver_list");
            // An empty type falls through to the adapter's default branches, which makes this the
            // version-list adapter with card rows.
            VersionsAdapter adapter = new VersionsAdapter("");
            CommonFunctions.decorateTable(getContext(), 0, tableCurrentVersions, adapter);
            // The three difference adapters start with zero items, since their lists stay null
            // until processVer runs.
            formAdapter = new VersionsAdapter("Form");
            CommonFunctions.decorateTable(getContext(), 0, tableFormDiff, formAdapter);
            fieldAdapter = new VersionsAdapter("Field");
            CommonFunctions.decorateTable(getContext(), 0, tableFieldDiff, fieldAdapter);
            intervalAdapter = new VersionsAdapter("Interval");
            CommonFunctions.decorateTable(getContext(), 0, tableIntervalDiff, intervalAdapter);
        }
    }
    /**
     * Tapping the header back area pops this fragment off the parent manager's back stack.
     */
    @OnClick(R.id.layoutBack)
    public void back () {
        this.getParentFragmentManager().popBackStack();
    }
    /**
     * Handles the difference response. Field and interval differences are stored as returned,
     * while form differences arrive as an object of objects and are flattened into form_list. An
     * "error" key instead shows its message and leaves the previous lists in place.
     */
    private void processVer(JSONObject result) throws JSONException {
        if (result.has("error")) {
            this.activityIndicator.dismiss();
            String error = result.getString("error");
            Utilities.showWsError(requireContext(), "Get Version Difference Failed", error);
        } else {
            this.field_list = General.getJsonArrayFormObject(result,"fld_diff");
            this.int_list =  General.getJsonArrayFormObject(result,"int_diff");
            JSONObject forms = General.getJsonObjectFormObject(result,"form_diff");
            this.form_list = new JSONArray();
            String formName = "Unknown";
            // formName is reset for each form, so a form without a form_name entry shows "Unknown"
            // instead of the previous form's name.
            for (int i = 0; i < forms.length(); i++) {
                formName = "Unknown";
                String key = Objects.requireNonNull(forms.names()).getString(i);
                JSONObject form = forms.getJSONObject(key);
                String changes = "";
                // Every property except form_name becomes one line of the form "name - value".
                // Example: {"form_name":"Demographics","status":"added"} gives form_name
                // "Demographics" and a diff of a line separator followed by "status - added". The
                // diff starts with a separator because changes begins empty.
                for (int x = 0; x < Objects.requireNonNull(form.names()).length(); x++) {
                    String name = Objects.requireNonNull(form.names()).getString(x);
                    String value = General.getStringFromObject(form, name);
                    if (name.equals("form_name"))
                        formName = value;
                    else
                        changes = String.format("%s%n%s - %s", changes, name, value);
                }
                JSONObject formObj = new JSONObject();
                formObj.put("form_name",formName);
                formObj.put("diff", changes);
                this.form_list.put(formObj);
            }
            // The adapters read the fragment's lists directly, so refreshing all three after the
            // lists are replaced is all that is needed to redraw them.
            fieldAdapter.notifyDataSetChanged();
            formAdapter.notifyDataSetChanged();
            intervalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false for every back press; leaving through the header goes through back() instead.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Holds one form row: the name label and a multi-line change label. The interval adapter
     * reuses it, putting the interval name and its details into the same two labels.
     */
    static class FormViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.lblFormName)
        TextView lblFormName;
        @BindView(R.id.lblChanges)
        TextView lblChanges;
        @BindView(R.id.row)
        LinearLayout row;

        FormViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds one field-difference row: form, field, type, change description and attributes.
     */
    static class FieldViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.lblForm)
        TextView lblForm;
        @BindView(R.id.lblField)
        TextView lblField;
        @BindView(R.id.lblType)
        TextView lblType;
        @BindView(R.id.lblChange)
        TextView lblChange;

        @BindView(R.id.lblAttributes)
        TextView lblAttributes;
        @BindView(R.id.row)
        LinearLayout row;

        FieldViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    /**
     * One adapter class serves all four tables, and type picks the row layout, the holder class
     * and the shared list the rows come from. "Field", "Form" and "Interval" map to their
     * difference lists. Any other value, such as the empty string used for the version table, maps
     * to ver_list.
     */
    private class VersionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String type;
        VersionsAdapter(String type) {
            super();
            this.type = type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The layout chosen here must match the cast in onBindViewHolder for the same type;
            // otherwise binding throws a ClassCastException, which the catch there only logs.
            switch (this.type) {
                case "Field":
                    return new FieldViewHolder(inflater.inflate(R.layout.row_field_diff, parent, false));
                case "Form":
                case "Interval":
                    return new FormViewHolder(inflater.inflate(R.layout.row_form_diff, parent, false));

            }
            return new SubjectsViewHolder(inflater.inflate(R.layout.card_subjects, parent, false));
        }
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {
                String version;
                String  date;
                String desc;
                String status;
                String formName;
                String changes;
                int sites;
                int subjects;
                int bg;
                switch (this.type) {
                    case "Field":
                        FieldViewHolder fvh = (FieldViewHolder) holder;
                        JSONObject fldObj = field_list.getJSONObject(position);
                        // Attributes are flattened to one line: line breaks and square, round and
                        // curly brackets are removed, then the ends are trimmed. Example: "[min=1,
                        // max=5]" followed by CRLF becomes "min=1, max=5".
                        String att = General.getStringFromObject(fldObj, "fld_att").replaceAll("([\\r\\n])"  , "");
                        att = att.replaceAll("[\\[\\](){}]","").trim();
                        formName = General.getStringFromObject(fldObj, "form_name");
                        fvh.lblForm.setText(formName);
                        fvh.lblField.setText(General.getStringFromObject(fldObj, "fld_name"));
                        fvh.lblType.setText(General.getStringFromObject(fldObj, "fld_type"));
                        fvh.lblChange.setText(General.getStringFromObject(fldObj, "desc"));
                        fvh.lblAttributes.setText(att);
                        // Alternating stripes: odd positions get card_color and even ones get
                        // bg_color, so row 0 uses the background colour.
                        bg = position % 2 != 0 ?  R.color.card_color: R.color.bg_color;
                        fvh.row.setBackgroundColor(ContextCompat.getColor(requireContext(), bg));
                        break;
                    case "Form":
                        FormViewHolder fmvh = (FormViewHolder) holder;
                        JSONObject formObj = form_list.getJSONObject(position);
                        fmvh.lblFormName.setText(General.getStringFromObject(formObj,"form_name"));
                        fmvh.lblChanges.setText(General.getStringFromObject(formObj,"diff"));
                        bg = position % 2 != 0 ?  R.color.card_color: R.color.bg_color;
                        fmvh.row.setBackgroundColor(ContextCompat.getColor(requireContext(), bg));
                        break;
                    case "Interval":
                        FormViewHolder ivh = (FormViewHolder) holder;
                        JSONObject interval = int_list.getJSONObject(position);
                        desc = General.getStringFromObject(interval, "desc");
                        String daysPostTx = General.getStringFromObject(interval,"days_post_tx");
                        int seq = General.getIntFromObject(interval,"seq");
                        ivh.lblFormName.setText(General.getStringFromObject(interval,"int_name"));
                        // Three lines: the description, the days post treatment and the sequence
                        // number, joined with the platform line separator.
                        changes = String.format("%s%nDays Post Treatement: %s%nSequence:%s", desc,daysPostTx,seq);
                        ivh.lblChanges.setText(changes);
                        bg = position % 2 != 0 ?  R.color.card_color: R.color.bg_color;
                        ivh.row.setBackgroundColor(ContextCompat.getColor(requireContext(), bg));
                        break;
                    default:
                        SubjectsViewHolder svh = (SubjectsViewHolder) holder;
                        JSONObject ver = ver_list.getJSONObject(position);
                        version = General.getStringFromObject(ver,"ver_version");
                        date = General.getStringFromObject(ver,"ver_date");
                        desc = General.getStringFromObject(ver,"ver_desc");
                        status = General.getStringFromObject(ver,"ver_status_txt");
                        sites = General.getIntFromObject(ver,"sites");
                        subjects = General.getIntFromObject(ver,"subjects");
                        // The row's view ID is set to its position, so the click listener created
                        // on each bind can read the position back from the view.
                        svh.row.setId(position);
                        svh.lblDetail.setVisibility(View.VISIBLE);
                        svh.lblTitle.setText(String.format("%s - %s %s",version,status,date));
                        changes = String.format("%s - Sites: %s Subjects: %s",desc,sites,subjects);
                        svh.lblDetail.setText(changes);
                        svh.row.setOnClickListener(view ->  {
                            // Row 0 has no earlier version to compare with, so its clicks are
                            // ignored and its status button is hidden below.
                            int loc = view.getId();
                            if (loc == 0)
                                return;
                            try {
                                // Compared by reference with the element fetched from the same
                                // array, so tapping the row that is already selected does nothing.
                                if (ver_list.getJSONObject(view.getId()) == currObject)
                                    return;
                                currObject = ver_list.getJSONObject(view.getId());
                                // The entry just before the tapped one is the base of the
                                // comparison; tapping row 3 compares ver_list[2] with ver_list[3].
                                prevObject = ver_list.getJSONObject(loc - 1);
                                displayDiff();
                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                            }

                        });
                        svh.btnStatus.setBackground(ContextCompat.getDrawable(requireContext(),R.drawable.versiondiff));
                        svh.btnStatus.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e(TAG,e.toString());
            }
        }
        /**
         * Requests the difference between prevObject and currObject. The header label names both
         * versions, and a POST to wsURL + "/version/8" sends the earlier version's ver_id as
         * src_ver_id and the tapped one's as dest_ver_id. The callback dismisses the progress
         * dialog and passes a successful result to processVer.
         */
        private void displayDiff() {
            activityIndicator.show();
            try {
                String prevVer = General.getStringFromObject(prevObject,"ver_version");
                String currVer = General.getStringFromObject(currObject,"ver_version");
                lblDiff.setVisibility(View.VISIBLE);
                lblDiff.setText(String.format("Difference between %s and %s", prevVer, currVer));
                int srcID = General.getIntFromObject(prevObject, "ver_id");
                int destID = General.getIntFromObject(currObject, "ver_id");
                JSONObject body = new JSONObject();
                body.put("src_ver_id", srcID);
                body.put("dest_ver_id", destID);
                String url = info.wsURL.concat("/version/8");
                APIHelper api = new APIHelper(requireContext(), info);
                api.jsonObjectPostRequest(url, body, (result, ok) -> {
                    activityIndicator.dismiss();
                    if (ok) {
                        try {
                            processVer(result);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
            } catch (Exception e) {
                Log.e (TAG, e.toString());
            }
        }
        @Override
        public int getItemCount() {
            // A null list counts as zero rows, which keeps the difference tables empty until the
            // first comparison loads.
            switch (this.type) {
                case "Field":
                    return field_list != null ? field_list.length() : 0;
                case "Form":
                    return form_list != null ? form_list.length() : 0;
                case "Interval":
                    return int_list != null ? int_list.length() : 0;
                default:
                    return ver_list != null ? ver_list.length() : 0;
            }
        }
    }

}
