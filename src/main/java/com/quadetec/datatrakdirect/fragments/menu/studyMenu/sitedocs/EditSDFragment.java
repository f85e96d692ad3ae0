/*
 * Shows one site's document checklist. onCreateView reads the site from the arguments, fills the
 * header and calls loadDocuments. loadDocuments fetches the list and passes the reply to
 * processDocuments, which builds one row per document. Each row's switch calls saveDocument, and
 * its reply also goes through processDocuments, so after every change the table is rebuilt from
 * the server's answer rather than patched in place. The progress dialog is shown before each
 * request and dismissed in its callback. info and siteObject must be set before any request is
 * made, because both URLs and the posted body read them.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu.sitedocs;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One site's regulatory documents ("siteObject", the site_list entry as JSON text). /site/10/<id>
 * gives doc_list; each document has a Received switch, and flipping it posts the new state to
 * /site/10, whose reply is the site's updated list.
 */
public class EditSDFragment extends Fragment {

    /**
     * Tag used for the error log lines.
     */
    private static final String TAG = "EditSDFragment";

    /**
     * Connection details from the "Info" argument; loadDocuments and saveDocument use its wsURL as
     * the base of every request.
     */
    private Info info;
    /**
     * Starts as an empty object so the header lookups and the site_id read still have something to
     * query when there are no arguments or the text fails to parse.
     */
    private JSONObject siteObject = new JSONObject();
    private AlertDialog activityIndicator;
    /**
     * Container that processDocuments clears and refills with the document rows.
     */
    private LinearLayout llTable;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_sd, container, false);
        if (getArguments() != null) {
            info = getArguments().getParcelable("Info");
            try {
                // A missing "siteObject" argument falls back to "{}", which gives an empty site
                // rather than a parse error.
                siteObject = new JSONObject(getArguments().getString("siteObject", "{}"));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        // Created once here and reused by both the load and the save requests.
        activityIndicator = Utilities.progressDialog(getContext());
        ImageButton btnBack = view.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        TextView navTitle = view.findViewById(R.id.navTitle);
        navTitle.setText(General.getStringFromObject(siteObject, "site_name"));
        TextView lblSite = view.findViewById(R.id.lblSite);
        // Two spaces separate the site number from its type text, so an id of 12 and a type of X
        // read "12  X".
        lblSite.setText(String.format("%s  %s", General.getStringFromObject(siteObject, "site_id_no"),
                General.getStringFromObject(siteObject, "site_type_txt")));
        // Back pops this fragment off the parent manager's back stack.
        view.findViewById(R.id.layoutBack).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        llTable = view.findViewById(R.id.ll_table);
        loadDocuments();
        return view;
    }

    /**
     * Fetches the site's documents with a GET; if the request fails, the dialog is closed and the
     * current table is left as it is.
     */
    private void loadDocuments() {
        activityIndicator.show();
        // The site_id goes into the path, so a site_id of 42 requests <wsURL>/site/10/42.
        String url = String.format("%s/site/10/%s", info.wsURL, General.getIntFromObject(siteObject, "site_id"));
        APIHelper apiHelper = new APIHelper(requireContext(), info);
        apiHelper.jsonObjectGetRequest(url, (response, success) -> {
            activityIndicator.dismiss();
            if (success) processDocuments(response);
        });
    }

    /**
     * Rebuilds the table from a reply that carries doc_list; used for both the first GET and every
     * POST reply.
     */
    private void processDocuments(JSONObject response) {
        String error = General.getErrorFromObject(response);
        // A non-empty service error is shown in a dialog and the old rows stay, because this
        // return comes before removeAllViews.
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.error_getting_data), error);
            return;
        }
        JSONArray docList = General.getJsonArrayFormObject(response, "doc_list");
        // Old rows are removed first so a repeated call does not append duplicates.
        llTable.removeAllViews();
        // 8 dp converted to pixels once and used for all four sides of every row.
        int pad = Utilities.dpToPx(8);
        for (int index = 0; index < docList.length(); index++) {
            JSONObject doc = docList.optJSONObject(index);
            // Entries that are not JSON objects are skipped; the stripe colour still follows
            // index, so a skipped entry can leave two neighbouring rows the same colour.
            if (doc == null) continue;
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            // Even indexes use hl_color and odd ones card_color, which gives alternating stripes.
            row.setBackgroundColor(ContextCompat.getColor(requireContext(), index % 2 == 0 ? R.color.hl_color : R.color.card_color));

            TextView name = new TextView(requireContext());
            name.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            // Name and date share one label, on two lines.
            name.setText(String.format("%s\n%s", General.getStringFromObject(doc, "doc_name"), General.getStringFromObject(doc, "doc_date_txt")));
            // Width 0 with weight 1 lets the label take all the width the switch leaves free.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            CustomSwitch swReceived = new CustomSwitch(requireContext());
            swReceived.setText("Received");
            // The starting state comes from the document's doc_received value.
            swReceived.setChecked(General.getBooleanFromObject(doc, "doc_received"));
            // The callback captures this row's doc, so the post carries that document's doc_id.
            swReceived.setCallBack(bVal -> saveDocument(doc, bVal));
            row.addView(swReceived);
            llTable.addView(row);
        }
    }

    /**
     * Posts one document's new received state; the reply is treated as the site's updated list and
     * goes straight to processDocuments.
     */
    private void saveDocument(JSONObject doc, boolean received) {
        try {
            JSONObject params = new JSONObject();
            params.put("site_id", General.getIntFromObject(siteObject, "site_id"));
            params.put("doc_id", General.getIntFromObject(doc, "doc_id"));
            // The boolean is converted by General.numberWithBool instead of being put as a JSON
            // boolean.
            params.put("doc_received", General.numberWithBool(received));
            activityIndicator.show();
            APIHelper apiHelper = new APIHelper(requireContext(), info);
            apiHelper.jsonObjectPostRequest(info.wsURL.concat("/site/10"), params, (response, success) -> {
                activityIndicator.dismiss();
                if (success) processDocuments(response);
            });
        } catch (Exception e) {
            // Failures while building or sending the request are only logged.
            Log.e(TAG, e.toString());
        }
    }
}
