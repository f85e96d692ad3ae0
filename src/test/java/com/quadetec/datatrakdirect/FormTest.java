package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.quadetec.datatrakdirect.fragments.subjects.SchVisitFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;

import org.json.JSONObject;
import org.junit.Test;

/** Form jobs C20-C26, each from the sign-in through a subject's visit to the form. */
public class FormTest extends SubjectsTestBase {

    /** Subjects tab → the subject → its visits → the visit's form. */
    FormRenderFragment openForm(String subject, String form) {
        openSubjects();
        tapText(subject);
        await("the subject's visits", () -> fragment() instanceof SchVisitFragment && shown(form));
        tapText(form);
        await("the form", () -> fragment() instanceof FormRenderFragment && ((FormRenderFragment) fragment()).masterFields != null
                && current.findViewById(21) != null);
        return (FormRenderFragment) fragment();
    }

    /** Types into the form field with the id (its first EditText). */
    void typeField(int fldId, String text) {
        View v = current.findViewById(fldId);
        assertNotNull("no field " + fldId, v);
        EditText e = v instanceof EditText ? (EditText) v : first(v, EditText.class);
        e.setText(text);
        idle();
    }

    /** Save: the location request is answered as declined (the screen's own request is still open), so it saves without coordinates. */
    void save() {
        click(R.id.lblExit);
    }

    @Test
    public void c20_fillInAndSaveForm() throws Exception {
        openForm("NC-002", "Vital Signs");
        typeField(21, "XYZ");
        typeField(23, "82.5");
        save();
        await("the save", () -> served("POST /form/7") == 1 && !((FormRenderFragment) fragment()).activityIndicator.isShowing());
        JSONObject rec = null;
        for (JSONObject r : ws.findAll("records", "sub_id", 2)) if (r.optInt("form_id") == 102) rec = r;
        assertNotNull(rec);
        assertEquals("XYZ", rec.getJSONObject("values").optString("21"));
        assertEquals("82.5", rec.getJSONObject("values").optString("23"));
        assertEquals(1, rec.optInt("form_status"));
    }

    /** The visit form of NC-001, which has a saved record (trans 4). */
    FormRenderFragment openSavedVitals() {
        return openForm("NC-001", "Vital Signs");
    }

    /** Taps a toolbar tool: the options button first shows them. */
    void tool(int id) {
        if (view(R.id.scrollOptions).getVisibility() != View.VISIBLE) click(R.id.btnOptions);
        View v = first(view(R.id.render_toolbar), View.class);
        View tool = view(R.id.render_toolbar).findViewById(id);
        assertNotNull("no tool", tool);
        tool.performClick();
        idle();
    }

    String fieldText(int fldId) {
        View v = current.findViewById(fldId);
        EditText e = v instanceof EditText ? (EditText) v : first(v, EditText.class);
        return e.getText().toString();
    }

    @Test
    public void c20_savedValuesShowWhenTheFormReopens() throws Exception {
        openForm("NC-002", "Vital Signs");
        typeField(21, "JKL");
        typeField(23, "64");
        typeField(29, "Slept well");
        save();
        await("the save", () -> served("POST /form/7") == 1 && !((FormRenderFragment) fragment()).activityIndicator.isShowing());
        back();
        await("the visits", () -> fragment() instanceof SchVisitFragment && shown("Vital Signs"));
        tapText("Vital Signs");
        await("the saved form", () -> fragment() instanceof FormRenderFragment && current.findViewById(21) != null && fieldText(21).equals("JKL"));
        assertEquals("64", fieldText(23));
        assertEquals("Slept well", fieldText(29));
    }

    @Test
    public void c20_requiredAndOutOfRangeValuesAreFormErrors() throws Exception {
        FormRenderFragment fr = openForm("NC-002", "Vital Signs");
        typeField(23, "500");
        save();
        await("the save", () -> served("POST /form/7") == 1 && !fr.activityIndicator.isShowing());
        JSONObject rec = null;
        for (JSONObject r : ws.findAll("records", "sub_id", 2)) if (r.optInt("form_id") == 102) rec = r;
        assertEquals(2, rec.getInt("form_status"));
        assertEquals("This field is required", rec.getJSONArray("form_errors").getJSONObject(0).getString("fld_error_txt"));
        assertEquals("The value must be between 30 and 250", rec.getJSONArray("form_errors").getJSONObject(1).getString("fld_error_txt"));
    }

    // ------------------------------------------------------------------ C21

    @Test
    public void c21_raiseAnswerAndCloseQuery() throws Exception {
        ws.insert("query_codes", "qc_id", new JSONObject().put("st_id", 1).put("qc_type", 1).put("qc_desc", "Value out of range").put("qc_seq", 1));
        ws.insert("query_codes", "qc_id", new JSONObject().put("st_id", 1).put("qc_type", 2).put("qc_desc", "Resolved").put("qc_seq", 1));
        openSavedVitals();
        tool(R.id.btnQuery);
        await("the query window", () -> served("GET /query/6/4") == 1 && dialogRoot() != null
                && dialogRoot().findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        View q = dialogRoot();
        choose(q.findViewById(R.id.ddQueryType), "Value out of range");
        ((EditText) q.findViewById(R.id.tvDesc)).setText("Please confirm the weight");
        com.quadetec.datatrakdirect.cviews.CustomSwitch sw = first(q.findViewById(R.id.layoutRoles), com.quadetec.datatrakdirect.cviews.CustomSwitch.class);
        sw.setChecked(true);
        q.findViewById(R.id.lblSaveQuery).performClick();
        idle();
        await("the new query", () -> served("POST /query/4") == 1 && !ws.all("queries").isEmpty());
        JSONObject query = ws.all("queries").get(0);
        assertEquals(2, query.getInt("qu_type"));
        assertEquals("Please confirm the weight", query.getString("qu_desc"));
        assertEquals(1, query.getInt("qu_status"));
    }

    View dialogRoot() {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null
                    && ((androidx.fragment.app.DialogFragment) f).getDialog().isShowing())
                return ((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView();
        return null;
    }

    boolean dialogShows(String text) {
        View r = dialogRoot();
        return r != null && find(r, text) != null;
    }

    // ------------------------------------------------------------------ C22

    @Test
    public void c22_reviewAndSignOffWithSignIn() throws Exception {
        ws.insert("review_levels", null, new JSONObject().put("wf_id", 1).put("st_id", 1).put("wf_name", "Data Review")
                .put("wf_desc", "Site review of the data").put("wf_status", 10).put("wf_sign", true).put("wf_soft", false).put("wf_role_1", 2));
        openSavedVitals();
        tool(R.id.btnReview);
        await("the review window", () -> dialogShows("Data Review"));
        View d = dialogRoot();
        d.findViewById(R.id.lblSwitchSign).performClick();
        idle();
        ((EditText) d.findViewById(R.id.txtEmail)).setText(EMAIL);
        ((EditText) d.findViewById(R.id.txtPassword)).setText(PWD);
        d.findViewById(R.id.lblReview).performClick();
        idle();
        await("the sign-off", () -> served("POST /reviewlevel/1") == 1 && ws.find("records", "trans_id", 4).optInt("form_status") == 10);
        assertEquals(1, ws.all("reviews").size());
    }

    // ------------------------------------------------------------------ C24

    @Test
    public void c24_configureRiskBasedMonitoring() throws Exception {
        ws.find("roles", "role_id", 2).getJSONArray("rights").put("7.90");
        openSavedVitals();
        tool(R.id.btnRBMConfig);
        await("the monitoring mode", () -> ((FormRenderFragment) fragment()).bDefineRBMMode && view(R.id.btnInfo).getVisibility() == View.VISIBLE);
        click(R.id.btnInfo);
        await("the configuration", () -> served("GET /rbm/2/102") == 1 && dialogRoot() != null && dialogRoot().findViewById(R.id.lblSave) != null);
        View d = dialogRoot();
        choose(d.findViewById(R.id.ddSite), current.getString(R.string.just_this_participant));
        choose(d.findViewById(R.id.ddVisit), current.getString(R.string.just_this_visit));
        ((com.quadetec.datatrakdirect.cviews.CustomDate) d.findViewById(R.id.dtStartDate)).setText("01/01/2026");
        d.findViewById(R.id.lblSave).performClick();
        idle();
        await("the saved configuration", () -> served("POST /rbm/1") == 1);
        assertEquals(1, ws.all("rbm_configs").size());
    }

    // ------------------------------------------------------------------ C25

    @Test
    public void c25_revokeConsent() throws Exception {
        ws.find("roles", "role_id", 2).getJSONArray("rights").put("105.20");
        ws.find("studies", "st_id", 1).put("cons_form_id", 101);
        openSubjects();
        tapText("NC-001");
        await("the visits", () -> fragment() instanceof SchVisitFragment);
        back();
        await("the list", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.SubjectsFragment && shown("NC-001"));
        androidx.recyclerview.widget.RecyclerView rv = view(R.id.recyclerSites);
        ((com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder) rv.findViewHolderForAdapterPosition(rowOf(rv, "NC-001"))).btnStatus.performClick();
        idle();
        await("the consent form", () -> fragment() instanceof FormRenderFragment && current.findViewById(13) != null);
        tool(R.id.btnRevoke);
        alertOk();
        await("the revoke window", () -> dialogRoot() != null && dialogRoot().findViewById(R.id.txtReason) != null);
        View d = dialogRoot();
        ((EditText) d.findViewById(R.id.txtReason)).setText("Participant withdrew consent");
        d.findViewById(R.id.lblRevoke).performClick();
        idle();
        await("the revocation", () -> served("POST /form/14") == 1);
        assertFalse(ws.find("subjects", "sub_id", 1).optBoolean("sub_consent"));
    }

    // ------------------------------------------------------------------ C26

    @Test
    public void c26_sidePanels() throws Exception {
        ws.insert("record_changes", "rc_id", new JSONObject().put("trans_id", 4).put("fld_id", 23).put("fld_label", "Weight")
                .put("oldvalue", "70").put("newvalue", "70.5").put("change_date", "2026-01-06").put("change_user", "Casey Clinician").put("reason", "Typo"));
        openSavedVitals();
        tool(R.id.btnFieldAudit);
        await("the field audit", () -> dialogShows("Weight") && dialogShows("Typo"));
        dialogRoot().findViewById(R.id.llClose).performClick();
        idle();
        tool(R.id.btnPatient);
        await("the subject information", () -> dialogShows("NC-001") && dialogShows("North Clinic"));
        dialogRoot().findViewById(R.id.llClose).performClick();
        idle();
        tool(R.id.btnInfo);
        await("the legend", () -> served("GET /reviewlevel/1") == 1 && dialogRoot() != null);
    }
}
