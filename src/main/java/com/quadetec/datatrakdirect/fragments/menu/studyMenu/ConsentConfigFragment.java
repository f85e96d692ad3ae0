/*
 * Loads and edits a study's consent configuration through four chained GET requests and one POST,
 * and shows the results as dropdowns, switches and checkbox lists. onCreateView starts loadForm.
 * processResult routes each response to the next handler, which stores its list and issues the
 * next request: ePro forms, then site document forms, then form documents, then the saved
 * configuration. Only processCfg, reached last, fills the widgets, so every list it reads must
 * already be loaded. Checkbox state lives in "checked" keys added to the loaded JSON objects, and
 * the save path reads these back to build the POST body, with view ids linking each checkbox to
 * its JSON entry.
 */
package com.quadetec.datatrakdirect.fragments.menu.studyMenu;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.helpers.APIHelper;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.IOnBackPressed;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IOnBackPressed so the host can query it on back presses. The Info argument supplies
 * the web service base URL and the message list used for the email dropdown.
 */
public class ConsentConfigFragment extends Fragment implements IOnBackPressed {

    @BindView(R.id.navTitle) TextView navTitle;
    @BindView(R.id.btnBack) ImageButton btnBack;
    @BindView(R.id.scrollContent) ScrollView scrollContent;
    @BindView(R.id.lblConsentForm) TextView lblConsentForm;
    @BindView(R.id.ddConsentForm) CustomDD ddConsentForm;
    @BindView(R.id.lblDistEmail) TextView lblDistEmail;
    @BindView(R.id.ddDistEmail) CustomDD ddDistEmail;
    @BindView(R.id.llDocs) LinearLayout llDocs;
    @BindView(R.id.lblConsentDoc) TextView lblConsentDoc;
    @BindView(R.id.ddConsentDoc) CustomDD ddConsentDoc;
    @BindView(R.id.lblDocAttach) TextView lblDocAttach;
    @BindView(R.id.llDocAttach) LinearLayout llDocAttach;
    @BindView(R.id.lblEmail) TextView lblEmail;
    @BindView(R.id.txtEmailList) EditText txtEmailList;
    @BindView(R.id.lblSD) TextView lblSD;
    @BindView(R.id.llSD) LinearLayout llSD;
    @BindView(R.id.scrSD) NestedScrollView scrSD;
    @BindView(R.id.lblSave) TextView lblSave;
    @BindView(R.id.lblAddIC) TextView lblAddIC;
    @BindView(R.id.swTrack) CustomSwitch swTrack;
    @BindView(R.id.swCopy) CustomSwitch swCopy;

    private static final String TAG = "ConsentConfig";

    /**
     * docsList, formList and sdFormList hold the loaded catalogs, and cons_list is the flattened
     * field list behind the consent document dropdown. selDocs and selSiteDocs first hold the
     * saved selections from the server, then are replaced with the current selections when saving.
     */
    private JSONArray docsList, formList, sdFormList, cons_list, selDocs, selSiteDocs;
    private Info info;
    private AlertDialog activityIndicator;
    private final int padding = Utilities.dpToPx(5);
    /**
     * Ids of the saved consent form and field, kept so buildConsentDD can preselect the matching
     * dropdown entry.
     */
    private int ic_cons_fld, ic_cons_form;

    public ConsentConfigFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consent_config, container, false);
        ButterKnife.bind(this, view);

        // Without arguments there is no Info, so nothing is loaded and the layout stays as
        // inflated.
        Bundle args = this.getArguments();
        if (args != null) {
            info = args.getParcelable("Info");
            // The progress dialog is created before loadForm because every step of the request
            // chain shows or dismisses it.
            activityIndicator = Utilities.progressDialog(getContext());
            loadForm();
        }
        return view;
    }

    private void setColors() {
        navTitle.setText(getString(R.string.configure_concent));
        btnBack.setVisibility(View.VISIBLE);
        // Content stays hidden until processCfg has all four responses and fills the widgets.
        scrollContent.setVisibility(View.INVISIBLE);
        scrollContent.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_color));
        lblConsentForm.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblDistEmail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblConsentDoc.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblDocAttach.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblEmail.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
        lblSD.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));

        General.makeBuilderButton(lblSave, ContextCompat.getColor(requireContext(), R.color.seg_color));
        General.makeBuilderButton(lblAddIC, ContextCompat.getColor(requireContext(), R.color.seg_color));
    }

    private void loadForm() {
        setColors();
        activityIndicator.show();
        // The method name passed to apiCall is a key matched by the switch in processResult, so
        // renaming a handler means changing this string too.
        String url = info.wsURL + "/form/3"; // 3 -> ePro Forms
        apiCall(url, "processEPROForms", getString(R.string.error_getting_study_forms));
    }

    private void processEPROForms(JSONObject jo) throws JSONException {
        formList = jo.getJSONArray("form_list");
        String url = info.wsURL + "/form/4"; // 4 -> Site Document
        apiCall(url, "processSDForms", getString(R.string.error_getting_site_document_forms));
    }

    private void processSDForms(JSONObject jo) throws JSONException {
        sdFormList = jo.getJSONArray("form_list");
        String url = info.wsURL + "/form/5"; // 5 -> Form Documents
        apiCall(url, "processDocs", getString(R.string.error_getting_site_document_forms));
    }

    private void processDocs(JSONObject jo) throws JSONException {
        JSONArray da = General.getJsonArrayFormObject(jo, "doc_list");
        // docsList is rebuilt from scratch on each call rather than appended to.
        docsList = new JSONArray();
        for (int i = 0; i < da.length(); i++) {
            JSONObject dobj = da.getJSONObject(i);
            int doc_type = General.getIntFromObject(dobj, "doc_type");
            if (doc_type != 3) docsList.put(dobj); // skip documents of type 3
        }
        String url = info.wsURL + "/form/6"; // 6 -> Get Consent Configuration
        apiCall(url, "processCfg", getString(R.string.error_getting_site_document_forms));
    }

    private void processCfg(JSONObject jo) throws JSONException {
        // Reaching here means all four requests succeeded, so the content is shown and the dialog
        // dismissed before the widgets are filled.
        scrollContent.setVisibility(View.VISIBLE);
        activityIndicator.dismiss();

        // These arrays seed the initial checkbox states in buildDocTable and buildSDTable. A
        // missing key makes getJSONArray throw JSONException, which apiCall only logs, leaving the
        // screen partly filled.
        selSiteDocs = jo.getJSONArray("site_doc_list");
        selDocs = jo.getJSONArray("doc_list");

        boolean ic_track = General.getBooleanFromObject(jo, "ic_track");
        boolean ic_mail = General.getBooleanFromObject(jo, "ic_mail");
        int ic_form = General.getIntFromObject(jo, "ic_form");
        String ic_cc = General.getStringFromObject(jo, "ic_cc");
        int em_id = General.getIntFromObject(jo, "em_id");
        ic_cons_fld = General.getIntFromObject(jo, "ic_cons_fld");
        ic_cons_form = General.getIntFromObject(jo, "ic_cons_form");

        swTrack.setChecked(ic_track);
        swCopy.setChecked(ic_mail);
        txtEmailList.setText(ic_cc);

        // The choices map form names to form ids, so the dropdown's current value is the form id
        // that saveTapped sends as ic_form.
        JSONArray formChoices = General.makeFieldChoices(formList, "form_name", "form_id");
        ddConsentForm.setFieldValue(formChoices, ic_form);
        // Choosing any entry clears the error mark that saveTapped sets when validation fails.
        ddConsentForm.setEventListener((View view, int current, String value) -> {
            ddConsentForm.setError(false);
        });

        JSONArray emailChoices = General.makeFieldChoices(info.messageList, "msg_name", "msg_id");
        ddDistEmail.setFieldValue(emailChoices, em_id);
        ddDistEmail.setEventListener((View view, int current, String value) -> {
            ddDistEmail.setError(false);
        });

        // The documents section is hidden when no documents remain after the type filter.
        // buildDocTable still runs and simply adds no rows.
        llDocs.setVisibility(docsList.length() > 0 ? View.VISIBLE : View.GONE);
        buildDocTable();
        buildSDTable();
        buildConsentDD();
    }

    private void buildConsentDD() {
        try {
            // Each entry records a form id, field id and field name, and the loop below adds a
            // "value" key to it.
            cons_list = new JSONArray();

            int fld_id;
            String fname;
            JSONObject jo, fobj, fld;
            JSONArray fa;

            // Flattens the upload fields of every site document form, in list order, into one
            // list.
            for (int i = 0; i < sdFormList.length(); i++) {
                jo = sdFormList.getJSONObject(i);
                int form_id = General.getIntFromObject(jo, "form_id");

                fa = General.getJsonArrayFormObject(jo, "form_ul_fields");
                for (int j = 0; j < fa.length(); j++) {
                    fobj = fa.getJSONObject(j);
                    fld = new JSONObject();
                    fname = General.getStringFromObject(fobj, "fname");
                    fld_id = General.getIntFromObject(fobj, "_uid_");

                    fld.put("form_id", form_id);
                    fld.put("fld_id", fld_id);
                    fld.put("fld_name", fname);
                    cons_list.put(fld);
                }
            }

            // Each field gets a 1-based sequential value. cur stays -1 when no field matches the
            // saved form and field pair, so nothing is preselected. For example, fields A, B and C
            // get values 1, 2 and 3, and if the saved pair belongs to C then cur is 3.
            int cid, cur = -1, id = 1;
            JSONArray fl = new JSONArray();
            for (int i = 0; i < cons_list.length(); i++) {
                fld = cons_list.getJSONObject(i);
                cid = General.getIntFromObject(fld, "form_id");
                fld_id = General.getIntFromObject(fld, "fld_id");
                if (cid == ic_cons_form && fld_id == ic_cons_fld) cur = id;

                fname = General.getStringFromObject(fld, "fld_name");
                // Stored so saveTapped can map the dropdown's selected value back to its form and
                // field ids.
                fld.put("value", id);
                fl.put(General.makeChoice(fname, id++, true));
            }
            ddConsentDoc.setFieldValue(fl, cur);
        } catch (Exception e) {
            Log.e("buildConsentDd", e.toString());
        }
    }

    private void buildDocTable() throws JSONException {
        llDocAttach.removeAllViews();
        llDocAttach.setOrientation(LinearLayout.VERTICAL);

        JSONObject jo;
        boolean hit;
        int did, doc_id;
        String dname;
        LinearLayout ll;
        SvCheckBox cb;

        // Adds one checkbox per document, checked when its doc_id appears in selDocs. The doc_id
        // becomes the view id so cbDocTapped can find the JSON entry again.
        for (int i = 0; i < docsList.length(); i++) {
            jo = docsList.getJSONObject(i);
            dname = General.getStringFromObject(jo, "doc_orig_name");
            did = General.getIntFromObject(jo, "doc_id");

            // check if this doc is selected
            hit = false;
            for (int j = 0; j < selDocs.length(); j++) {
                doc_id = selDocs.getInt(j);
                if (doc_id == did) {
                    hit = true;
                    break;
                }
            }

            ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);

            cb = new SvCheckBox(getContext());
            cb.setCallBack((SvCheckBox view) -> cbDocTapped(view));
            cb.setId(did);
            cb.setText(dname);
            cb.setChecked(hit);
            // The checked flag is copied into the document object because getSelectedDocs reads
            // the selection from docsList, not from the views.
            jo.put("checked", General.numberWithBool(hit));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llDocAttach.addView(cb, lp);
        }
    }

    /**
     * Finds the document whose doc_id equals the tapped view's id, flips its stored flag and sets
     * the checkbox to match. An id with no matching document changes nothing.
     */
    private void cbDocTapped(View view) {
        int doc_id;
        boolean osel, hit;
        JSONObject jo;

        try {
            for (int i = 0; i < docsList.length(); i++) {
                jo = docsList.getJSONObject(i);
                doc_id = General.getIntFromObject(jo, "doc_id");
                if (view.getId() == doc_id) {
                    osel = General.getBooleanFromObject(jo, "checked");
                    hit = !osel;
                    jo.put("checked", General.numberWithBool(hit));
                    ((SvCheckBox) view).setChecked(hit);
                    break;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void buildSDTable() throws JSONException {
        llSD.removeAllViews();
        llSD.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp;

        JSONObject jo, fobj;
        JSONArray fa;
        LinearLayout ll;
        SvCheckBox cb;
        TextView lbl;

        int form_id, max_width = 0;
        String fname;

        // determine longest label
        for (int i = 0; i < sdFormList.length(); i++) {
            jo = sdFormList.getJSONObject(i);
            fname = General.getStringFromObject(jo, "form_name");

            lbl = new TextView(getContext());
            lbl.setTextSize(13);
            Rect sb = new Rect();
            lbl.getPaint().getTextBounds(fname, 0, fname.length(), sb);
            int textWidth = sb.width();
            if (textWidth > max_width) max_width = textWidth + 5;
        }

        // cid numbers the field checkboxes from 0 across all forms in list order. cbTapped
        // recounts the fields in the same order to map a view id back to its field, so sdFormList
        // must not be reordered between building and tapping.
        int cid = 0;
        for (int i = 0; i < sdFormList.length(); i++) {
            jo = sdFormList.getJSONObject(i);

            ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            // The label and each checkbox get weight 1 against a weight sum of 2.
            ll.setWeightSum(2.0f);

            lbl = new TextView(getContext());
            lbl.setText(General.getStringFromObject(jo, "form_name"));
            lbl.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color));
            lbl.setTextSize(13);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1.0f;
            ll.addView(lbl, lp);

            form_id = General.getIntFromObject(jo, "form_id");
            // getJSONArray throws JSONException when a form has no form_ul_fields key, which
            // aborts the table and the rest of processCfg.
            fa = jo.getJSONArray("form_ul_fields");
            // The row is only attached inside this loop, so a form with an empty field list shows
            // no row and no label.
            for (int j = 0; j < fa.length(); j++) {
                fobj = fa.getJSONObject(j);
                fname = General.getStringFromObject(fobj, "fname");
                int fld_id = General.getIntFromObject(fobj, "_uid_");

                // determine if this is selected
                boolean hit = false;
                JSONObject tobj;
                // A field starts checked when selSiteDocs holds an entry with the same ic_form_id
                // and ic_fld_id.
                for (int k = 0; k < selSiteDocs.length(); k++) {
                    tobj = selSiteDocs.getJSONObject(k);
                    int n_form_id = General.getIntFromObject(tobj, "ic_form_id");
                    int n_fld_id = General.getIntFromObject(tobj, "ic_fld_id");

                    if (n_form_id == form_id && n_fld_id == fld_id) {
                        hit = true;
                        break;
                    }
                }

                cb = new SvCheckBox(getContext());
                cb.setCallBack((SvCheckBox view) -> cbTapped(view));
                cb.setId(cid++);
                cb.setChecked(hit);
                cb.setText(fname);
                // As with documents, the selection is mirrored into the field object, which
                // getSelectedSiteDocs later reads.
                fobj.put("checked", General.numberWithBool(hit));

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1.0f;
                ll.addView(cb, lp);
                // the row is attached once, even when the form has several fields
                if (ll.getParent() == null) {
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llSD.addView(ll, lp);
                }
            }
        }
    }

    /**
     * Walks the fields in the order buildSDTable assigned ids, counting with oid until it reaches
     * the tapped view's id, then flips that field's flag and checkbox. For example, with two
     * fields in the first form and one in the second, id 2 is the second form's only field.
     */
    private void cbTapped(View view) {
        int cid, oid;
        boolean osel, hit;
        JSONObject jo, fobj;
        JSONArray fa;

        cid = view.getId();
        try {
            oid = 0;
            for (int i = 0; i < sdFormList.length(); i++) {
                jo = sdFormList.getJSONObject(i);
                fa = jo.getJSONArray("form_ul_fields");
                for (int j = 0; j < fa.length(); j++) {
                    fobj = fa.getJSONObject(j);
                    if (cid == oid) {
                        osel = General.getBooleanFromObject(fobj, "checked");
                        hit = !osel;
                        ((SvCheckBox) view).setChecked(hit); // do this to stay in synch
                        fobj.put("checked", hit);
                        return;
                    }
                    oid += 1;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Rebuilds selDocs from the checked flags in docsList as a plain array of doc ids. The field
     * itself is replaced, so it reflects what was last sent.
     */
    private JSONArray getSelectedDocs() throws JSONException {
        selDocs = new JSONArray();

        JSONObject jo;
        int doc_id;
        boolean sel;
        for (int i = 0; i < docsList.length(); i++) {
            jo = docsList.getJSONObject(i);
            doc_id = General.getIntFromObject(jo, "doc_id");
            sel = General.getBooleanFromObject(jo, "checked");
            if (sel) selDocs.put(doc_id); // pack the array
        }
        return selDocs;
    }

    /**
     * Collects every checked upload field as a pair of form_id and fld_id. These keys differ from
     * the ic_form_id and ic_fld_id names read from the loaded configuration.
     */
    private JSONArray getSelectedSiteDocs() throws JSONException {
        selSiteDocs = new JSONArray();

        JSONObject jo, fobj, tObj;
        JSONArray fa;
        int form_id, fld_id;
        boolean hit;
        for (int i = 0; i < sdFormList.length(); i++) {
            jo = sdFormList.getJSONObject(i);
            form_id = General.getIntFromObject(jo, "form_id");
            fa = jo.getJSONArray("form_ul_fields");
            for (int j = 0; j < fa.length(); j++) {
                fobj = fa.getJSONObject(j);
                fld_id = General.getIntFromObject(fobj, "_uid_");
                hit = General.getBooleanFromObject(fobj, "checked");
                if (hit) { // pack the array
                    tObj = new JSONObject();
                    tObj.put("form_id", form_id);
                    tObj.put("fld_id", fld_id);
                    selSiteDocs.put(tObj);
                }
            }
        }
        return selSiteDocs;
    }

    @OnClick(R.id.lblSave)
    public void saveTapped() {
        // The button is disabled to block repeat saves while a request is pending. Each validation
        // return and the response callback enable it again.
        lblSave.setEnabled(false);
        String url = info.wsURL + "/form/10";
        JSONObject jop = new JSONObject();
        String emailCC;
        JSONArray da;

        try {

            // The consent form is only required while tracking is on, and the distribution email
            // only when copies are also mailed. With tracking off, dropdown values of zero or less
            // are sent without any check.
            if (swTrack.isChecked()) {
                if (ddConsentForm.getCurrentValue() <= 0) {
                    Utilities.showAlert(getContext(), getString(R.string.consent_form_required), getString(R.string.select_consent_from_menu));
                    ddConsentForm.setError(true);
                    lblSave.setEnabled(true);
                    return;
                }

                if (swCopy.isChecked() && ddDistEmail.getCurrentValue() <= 0) {
                    Utilities.showAlert(getContext(), getString(R.string.distribution_email_required), getString(R.string.select_distribution_email_to_use));
                    ddDistEmail.setError(true);
                    lblSave.setEnabled(true);
                    return;
                }
            }

            int fldValue, value;
            // A value of 0 or less means no consent document field is chosen, and then
            // ic_cons_form and ic_cons_fld are left out of the request.
            value = ddConsentDoc.getCurrentValue();
            if (value > 0) {
                JSONObject fobj;
                // Searches cons_list for the entry whose "value", assigned by buildConsentDD,
                // equals the selection. For example, value 3 maps back to the third flattened
                // field.
                for (int i = 0; i < cons_list.length(); i++) {
                    fobj = cons_list.getJSONObject(i);
                    fldValue = General.getIntFromObject(fobj, "value");
                    if (fldValue == value) {
                        jop.put("ic_cons_form", General.getIntFromObject(fobj, "form_id"));
                        jop.put("ic_cons_fld", General.getIntFromObject(fobj, "fld_id"));
                        break;
                    }
                }
            }

            emailCC = txtEmailList.getText().toString();

            jop.put("ic_id", "-1");
            // Switch states are sent through General.numberWithBool, the same encoding used for
            // the stored checked flags.
            jop.put("ic_track", General.numberWithBool(swTrack.isChecked()));
            jop.put("ic_form", ddConsentForm.getCurrentValue());
            jop.put("ic_mail", General.numberWithBool(swCopy.isChecked()));
            jop.put("em_id", ddDistEmail.getCurrentValue());
            jop.put("ic_cc", emailCC);

            da = getSelectedDocs();
            jop.put("ic_docs", da);

            da = getSelectedSiteDocs();
            jop.put("ic_site_docs", da);

            activityIndicator.show();
            APIHelper api = new APIHelper(requireContext(), info);
            // The callback re-enables the button and dismisses the dialog whether or not the
            // request succeeded. Only a successful response is checked for a server-reported
            // error.
            api.jsonObjectPostRequest(url, jop, (JSONObject jo, boolean success) -> {
                lblSave.setEnabled(true); // re-enable button
                activityIndicator.dismiss();
                if (success) processSaveConfig(jo);
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void processSaveConfig(JSONObject jo) {
        // A non-empty error string in the response means the save failed, and the alert shows it
        // instead of the success message.
        String error = General.getErrorFromObject(jo);
        if (!error.isEmpty()) {
            Utilities.showWsError(requireContext(), getString(R.string.save_config_failed), error);
            return;
        }
        Utilities.showAlert(getContext(), getString(R.string.save_config_succeed), getString(R.string.consent_config_saved_successfully));
    }

    /**
     * Runs a GET and, on success, passes the response to processResult with the handler key. On
     * failure it only dismisses the progress dialog, so the chain stops and the content stays
     * hidden. Exceptions thrown by the handlers are logged.
     */
    private void apiCall(String url, String method, String apiName) {
        APIHelper api = new APIHelper(requireContext(), info);
        api.jsonObjectGetRequest(url, (JSONObject jo, boolean success) -> {
            if (success) {
                try {
                    processResult(jo, method, apiName);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                activityIndicator.dismiss();
            }
        });
    }

    /**
     * A server error message stops the chain here, with apiName as the alert title. Otherwise the
     * key selects the next handler, and an unknown key does nothing.
     */
    private void processResult(JSONObject jo, String method, String apiName) throws JSONException {

        String error = General.getErrorFromObject(jo);
        if (!error.isEmpty()) {
            activityIndicator.dismiss();
            Utilities.showWsError(requireContext(), apiName, error);
            return;
        }

        switch (method) {
            case "processEPROForms":
                processEPROForms(jo);
                break;
            case "processSDForms":
                processSDForms(jo);
                break;
            case "processDocs":
                processDocs(jo);
                break;
            case "processCfg":
                processCfg(jo);
                break;
        }
    }

    @OnClick(R.id.btnBack)
    public void backTapped() {
        // Returns to the previous entry on the parent fragment manager's back stack.
        this.getParentFragmentManager().popBackStack();
    }

    @OnClick(R.id.lblAddIC)
    void addTapped() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", info);

        Fragment newFragment = new PopulatePaperConsentFragment();
        newFragment.setArguments(bundle);

        HomeActivity homeActivity = (HomeActivity) this.requireActivity();
        homeActivity.goToFragment(newFragment);
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, leaving the press to whatever the IOnBackPressed caller does with
        // that result.
        return false;
    }
}
