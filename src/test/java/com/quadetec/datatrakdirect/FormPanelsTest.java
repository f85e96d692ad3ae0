/*
 * Drives the app end to end under Robolectric, one test per job, against the test service `ws`,
 * whose JSON rows each test seeds before navigating and reads back afterwards. Every test signs in
 * through the base class, opens a subject's form with openForm, and returns to it with reopen. The
 * other helpers find the dialog fragment or alert on screen, tap views and let the main looper
 * settle. Checks cover what the sheets show, the rows the service stored, and how many times each
 * request path was served.
 */
package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.fragments.HelpFragment;
import com.quadetec.datatrakdirect.fragments.reports.supportinglayouts.RevokeReasonFragment;
import com.quadetec.datatrakdirect.fragments.subjects.KeyFragment;
import com.quadetec.datatrakdirect.fragments.subjects.SchVisitFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.ConfigureRBMFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.ErrorInfoFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FieldAuditFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.NewQueryViewFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.RecordDiaryFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.ReviewWindowFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Jobs C21-C26 around a form record, each from the sign-in through a subject's visit to the form. */
public class FormPanelsTest extends SubjectsTestBase {

    /** Subjects tab → the subject → its visits → the visit's form. */
    FormRenderFragment openForm(String subject, String form) {
        openSubjects();
        tapText(subject);
        // Waits until the visits screen is current and lists the form, so the tap in reopen lands
        // on that list. reopen repeats the check, which passes at once when called from here.
        await("the subject's visits", () -> fragment() instanceof SchVisitFragment && shown(form));
        return reopen(form);
    }

    /** From the subject's visits, opens the form again. */
    FormRenderFragment reopen(String form) {
        await("the subject's visits", () -> fragment() instanceof SchVisitFragment && shown(form));
        tapText(form);
        // The form counts as open only when its field list is parsed, its toolbar is visible and
        // the loading indicator is gone. Without this, a toolbar tap could reach a fragment that
        // is still loading.
        await("the form", () -> fragment() instanceof FormRenderFragment && ((FormRenderFragment) fragment()).masterFields != null
                && ((FormRenderFragment) fragment()).toolBar.getVisibility() == View.VISIBLE
                && !((FormRenderFragment) fragment()).activityIndicator.isShowing());
        // idle() runs on every try so pending layout work is done before the lookup. The view of
        // the second master field (index 1) must be in the layout, so the form needs at least two
        // fields or get(1) throws.
        waitFor("the form drawn", () -> { idle(); return current.findViewById(((FormRenderFragment) fragment()).masterFields.get(1).fldID) != null; });
        return (FormRenderFragment) fragment();
    }

    /** The study is live, so its sites' forms take data. */
    @org.junit.Before
    public void liveStudy() throws Exception {
        // Runs before every test, so every navigation in the test sees study 1 with study_status
        // 2.
        ws.find("study_configs", "st_id", 1).put("study_status", 2);
    }

    void grant(int roleId, String... rights) throws Exception {
        // Appends the rights to the role's own array without checking for duplicates. Each test
        // calls this before opening the form.
        JSONArray list = ws.find("roles", "role_id", roleId).getJSONArray("rights");
        for (String right : rights) list.put(right);
    }

    /** The shown dialog fragment of this class. */
    <T extends Fragment> T sheet(Class<T> type) {
        // Returns the first fragment of the type that is still added. A dismissed sheet is
        // skipped, so this returns null once it is closed, and the await conditions below rely on
        // that null.
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        return null;
    }

    /** The content of a shown dialog fragment (its own view, or the dialog's for a sheet built in setupDialog). */
    View content(DialogFragment f) {
        // A sheet built in setupDialog has no view of its own, so the dialog window's decor view
        // is searched instead. The sheet must be showing, since getDialog() is used without a null
        // check.
        return f.getView() != null ? f.getView() : f.getDialog().getWindow().getDecorView();
    }

    /** The title of the alert on screen ("" when none). */
    static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(R.id.lblTitle);
        // d is null only when t is null, so isShowing is never called on null. A dismissed latest
        // dialog also gives "", which lets assertions compare text instead of failing with an
        // exception.
        return t == null || !d.isShowing() ? "" : t.getText().toString();
    }

    void alertOk() {
        // Assumes a dialog was shown. idle() then runs whatever the OK handler posts before the
        // next step.
        ShadowDialog.getLatestDialog().findViewById(R.id.lblOk).performClick();
        idle();
    }

    /** Picks the choice with this value in a dropdown, waiting for the spinner to report it. */
    void pick(CustomDD dd, int value) {
        dd.setSelection(value);
        // The label carries the value, so a timeout names the choice that never took.
        waitFor("the choice " + value, () -> dd.getCurrentValue() == value);
    }

    void tap(View v) {
        // A missing view fails here as an assertion rather than as a NullPointerException inside
        // performClick.
        assertNotNull(v);
        v.performClick();
        idle();
    }

    /** The toolbar's option strip, opened as a user would before tapping one of its buttons. */
    void toolbar(FormRenderFragment fr, View button) {
        // btnOptions is tapped only while the strip is hidden, so several toolbar calls in one
        // test open it once.
        if (fr.toolBar.scrollOptions.getVisibility() != View.VISIBLE) tap(fr.toolBar.btnOptions);
        // A button hidden for want of a right fails here with a message instead of a silent click
        // on a hidden view.
        assertEquals("the toolbar button is offered", View.VISIBLE, button.getVisibility());
        tap(button);
    }

    int rows(RecyclerView table) {
        // A table whose list has not arrived yet has no adapter and counts as 0 rows.
        return table.getAdapter() == null ? 0 : table.getAdapter().getItemCount();
    }

    JSONObject reviewLevel(int wfId, String name, int status, int roleId, boolean sign, boolean fieldLevel) throws Exception {
        // wf_seq equals wf_id, so levels are ordered by their id, and only one role is set
        // (wf_role_1). For example, reviewLevel(1, "Site Review", 10, 2, true, false) makes level
        // 1 for role 2 with a signature required. In c22 the reviewed record's form_status then
        // becomes that 10.
        return ws.insert("review_levels", null, new JSONObject().put("wf_id", wfId).put("st_id", 1).put("wf_name", name)
                .put("wf_desc", name + " of the record").put("wf_status", status).put("wf_seq", wfId).put("wf_role_1", roleId)
                .put("wf_sign", sign).put("wf_fl", fieldLevel));
    }

    /** Adds a form to the study's first visit. */
    void visitForm(int formId, String name, JSONObject data, JSONArray objects) throws Exception {
        // Writes into the caller's data object, giving the form one page that holds the objects.
        data.put("formid", formId).put("name", name).put("form_type", 3).put("width_px", 700).put("height_px", 900).put("dategran", 4)
                .put("pages", new JSONArray().put(new JSONObject().put("_uid_", 1).put("title", name).put("objects", objects)));
        ws.insert("forms", null, new JSONObject().put("form_id", formId).put("level", 3).put("st_id", 1).put("form_name", name)
                .put("form_type", 3).put("form_version", 1).put("origin", 2).put("form_data", data));
        // Links the form to interval 1, which puts it among that visit's forms on the subject's
        // visits screen.
        ws.insert("visit_forms", null, new JSONObject().put("st_id", 1).put("int_id", 1).put("form_id", formId));
    }

    static JSONObject field(String type, int uid, int y, String name) throws Exception {
        // The name fills fname, rpt_label and text alike, and the uid becomes the view id. So
        // field("text", 1201, 60, "IC_INIT") is found later as current.findViewById(1201).
        return new JSONObject().put("type", type).put("_uid_", uid).put("fname", name).put("rpt_label", name).put("text", name)
                .put("x", 20).put("y", y).put("width", new JSONObject().put("unit", "px").put("value", 200)).put("oheight", 30);
    }

    // ------------------------------------------------------------------ C21

    /** Waits until the field's query list was read n times and the sheet is idle. */
    void settled(View q, int n) {
        // The path carries record 4 and field 21, the same values stored as trans_id and
        // qu_fld_id. n is cumulative for the test: 3 after raising the query, 4 after answering it
        // and 5 after closing it.
        await("the query list", () -> served("GET /query/1/4/21/-1/-1") == n && q.findViewById(R.id.rl_progress).getVisibility() != View.VISIBLE);
    }

    /** Taps the first query of the sheet's list. */
    void openQuery(View q) {
        RecyclerView table = q.findViewById(R.id.tableQueries);
        table.measure(0, 0);
        // A RecyclerView creates no rows until measured and laid out. Without this pass,
        // findViewByPosition returns null and tap fails its assertNotNull.
        table.layout(0, 0, 1000, 1000);
        tap(table.getLayoutManager().findViewByPosition(0));
    }

    @Test
    public void c21_raiseAnswerAndCloseAFieldQuery() throws Exception {
        grant(2, "16.1"); // the coordinator manages queries here, so may answer and close them
        FormRenderFragment fr = openForm("NC-001", "Vital Signs");
        // View id 21 is the field whose fld_id is 21, and its btnQuery opens the query sheet for
        // that field.
        View field = current.findViewById(21);
        tap(field.findViewById(R.id.btnQuery));
        // The sheet's fragment exists before its content is filled, so the wait also requires
        // ll_content to be visible.
        await("the query sheet", () -> sheet(NewQueryViewFragment.class) != null
                && content(sheet(NewQueryViewFragment.class)).findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        View q = content(sheet(NewQueryViewFragment.class));

        // the app's own checks: a description, a type and a role are required
        tap(q.findViewById(R.id.lblSaveQuery));
        assertEquals(current.getString(R.string.save_unsuccessful), alert());
        ShadowDialog.getLatestDialog().dismiss();
        // No POST was made, so the refusal came from the sheet's own checks.
        assertEquals(0, served("POST /query/1"));

        ((EditText) q.findViewById(R.id.tvDesc)).setText("Initials do not match the source");
        pick(q.findViewById(R.id.ddQueryType), 3);
        tap(q.findViewById(R.id.layoutRoles).findViewById(3)); // deployed to the monitor
        tap(q.findViewById(R.id.lblSaveQuery));
        settled(q, 3); // the list is read again, then the whole sheet
        assertEquals(1, served("POST /query/1"));
        assertEquals(1, rows(q.findViewById(R.id.tableQueries)));
        // saved is reused at the answer and close steps below without another find.
        JSONObject saved = ws.find("queries", "qu_fld_id", 21);
        assertEquals(4, saved.getInt("trans_id"));
        assertEquals(1, saved.getInt("qu_status"));
        // The roles list holds only role 3, the one checkbox tapped above.
        assertEquals(3, saved.getJSONArray("qu_roles").getInt(0));

        // answer it, then close it with a reason
        openQuery(q);
        ((EditText) q.findViewById(R.id.tvDesc)).setText("Please check the screening log");
        tap(q.findViewById(R.id.lblSaveQuery));
        settled(q, 4);
        // The diary now holds two entries: the raised query and its answer.
        assertEquals(2, saved.getJSONArray("qu_diary").length());

        openQuery(q);
        // The close switch appears only on an existing query, opened here from the list.
        assertEquals(View.VISIBLE, q.findViewById(R.id.swClose).getVisibility());
        ((EditText) q.findViewById(R.id.tvDesc)).setText("Corrected on site");
        tap(q.findViewById(R.id.swClose));
        tap(q.findViewById(R.id.lblSaveQuery)); // closing needs a reason
        assertEquals("Save Unsuccessful", alert());
        ShadowDialog.getLatestDialog().dismiss();
        // Choice 4 of the reason list is what is stored as close_code below.
        pick(q.findViewById(R.id.ddQueryReason), 4);
        tap(q.findViewById(R.id.lblSaveQuery));
        settled(q, 5);
        // Status moves from 1 at raising to 2 once closed.
        assertEquals(2, saved.getInt("qu_status"));
        assertEquals(4, saved.getInt("close_code"));

        // leaving the sheet hands the field's queries back to the form: one, closed
        tap(q.findViewById(R.id.btnClose));
        // The form's query list holds a single entry, and open 0 marks it closed.
        JSONArray all = fr.getAllQueryList();
        assertEquals(1, all.length());
        assertEquals(0, all.getJSONObject(0).getInt("open"));

        // a query on the whole form, from the toolbar
        toolbar(fr, fr.toolBar.btnQuery);
        // /query/6/4 is the form-level list for record 4. It follows the same count pattern as the
        // field list, reaching 3 reads after one save.
        await("the form's query sheet", () -> sheet(NewQueryViewFragment.class) != null && served("GET /query/6/4") == 1
                && content(sheet(NewQueryViewFragment.class)).findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        View fq = content(sheet(NewQueryViewFragment.class));
        ((EditText) fq.findViewById(R.id.tvDesc)).setText("Visit date missing from the source");
        pick(fq.findViewById(R.id.ddQueryType), 3);
        tap(fq.findViewById(R.id.layoutRoles).findViewById(2));
        tap(fq.findViewById(R.id.lblSaveQuery));
        await("the form query", () -> served("GET /query/6/4") == 3 && fq.findViewById(R.id.rl_progress).getVisibility() != View.VISIBLE);
        assertEquals(2, ws.find("queries", "qu_desc", "Visit date missing from the source").getInt("qu_type"));
        // 102 is the Vital Signs form, the same id in the RBM paths of c24.
        assertEquals(102, ws.find("queries", "qu_desc", "Visit date missing from the source").getInt("qu_form_id"));
        tap(fq.findViewById(R.id.btnClose));
        // The form now holds the closed field query and this open form query.
        assertEquals(2, fr.getAllQueryList().length());

        // the toolbar's query list shows both
        toolbar(fr, fr.toolBar.btnErrorList);
        ErrorInfoFragment list = sheet(ErrorInfoFragment.class);
        assertEquals(2, rows(list.getView().findViewById(R.id.tableList)));
    }

    /** The query sheet closed before its lists arrive: the late reply is dropped (it crashed the app). */
    @Test
    public void c21_querySheetClosedBeforeItsLists() throws Exception {
        openForm("NC-001", "Vital Signs");
        // The reply to this request is held back with an empty object until letGo.
        java.util.concurrent.CountDownLatch rights = hold("GET", "/query/3/-1", new JSONObject());
        tap(current.findViewById(21).findViewById(R.id.btnQuery));
        // The request must be in flight before the sheet is closed, or the race is not set up.
        waitHeld("GET /query/3/-1");
        NewQueryViewFragment q = sheet(NewQueryViewFragment.class);
        tap(content(q).findViewById(R.id.btnClose));
        // The fragment is detached before the reply is released, so the reply arrives for a closed
        // sheet. The test passes as long as nothing throws.
        assertFalse(q.isAdded());
        letGo(rights, "GET /query/3/-1", 1);
    }

    // ------------------------------------------------------------------ C22

    @Test
    public void c22_reviewUnlockAndFreezeARecord() throws Exception {
        // Level 1 for role 2 needs a signature. Level 2, for role 3, does not.
        reviewLevel(1, "Site Review", 10, 2, true, false);
        reviewLevel(2, "Monitor Review", 11, 3, false, false);
        grant(2, "7.58", "7.62");
        FormRenderFragment fr = openForm("NC-001", "Vital Signs");
        toolbar(fr, fr.toolBar.btnReview);
        ReviewWindowFragment review = sheet(ReviewWindowFragment.class);
        View v = review.getView();
        // The window opens on the first level, the one with the lowest wf_seq.
        assertEquals("Site Review", ((TextView) v.findViewById(R.id.lblTitle)).getText().toString());

        // a fingerprint tapped but not given signs nothing: the review still asks for the signature
        tap(v.findViewById(R.id.imgFingerPrint));
        tap(v.findViewById(R.id.lblReview));
        assertEquals("Signature Required", alert());
        ShadowDialog.getLatestDialog().dismiss();
        // The refusal is local, since nothing reached /reviewlevel/1.
        assertEquals(0, served("POST /reviewlevel/1"));

        // sign by signing in: a wrong password is refused by the window itself
        tap(v.findViewById(R.id.lblSwitchSign));
        // Switching to sign-in fills in the signed-in user's email, so only the password is typed.
        assertEquals(EMAIL, ((EditText) v.findViewById(R.id.txtEmail)).getText().toString());
        ((EditText) v.findViewById(R.id.txtPassword)).setText("wrong");
        tap(v.findViewById(R.id.lblReview));
        // A wrong password is refused with the sign-in string, and the review is not posted.
        assertEquals(current.getString(R.string.sign_in_unsuccessful), alert());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) v.findViewById(R.id.txtPassword)).setText(PWD);
        tap(v.findViewById(R.id.lblReview));
        // After a successful review the app leaves the form for the visits screen, so the form has
        // to be reopened.
        await("the review", () -> served("POST /reviewlevel/1") == 1 && fragment() instanceof SchVisitFragment);
        JSONObject rec = ws.find("records", "trans_id", 4);
        // 10 is Site Review's wf_status, copied onto the record.
        assertEquals(10, rec.getInt("form_status"));
        assertEquals(3, ws.find("reviews", "trans_id", 4).getInt("sea_sign_type"));

        // the reviewed record is locked; unlocking the level returns it to the saved state
        fr = reopen("Vital Signs");
        // The reopened form knows it is review-locked, which is what offers btnUnlockReviewLevel.
        assertTrue(fr.bReviewLock);
        toolbar(fr, fr.toolBar.btnUnlockReviewLevel);
        // The unlock goes to a different path than the review, and it too returns to the visits
        // screen.
        await("the unlock", () -> served("POST /reviewlevel/2") == 1 && fragment() instanceof SchVisitFragment);
        assertEquals(1, rec.getInt("form_status"));

        // freeze: the record becomes read only
        fr = reopen("Vital Signs");
        toolbar(fr, fr.toolBar.btnFreeze);
        // Freezing is a GET on /form/2/4 rather than a POST, and the row's frozen flag is checked
        // after it.
        await("the freeze", () -> served("GET /form/2/4") == 1 && fragment() instanceof SchVisitFragment);
        assertTrue(rec.getBoolean("frozen"));
        fr = reopen("Vital Signs");
        // Only a fresh render of the frozen record turns read-only on.
        assertTrue(fr.bReadOnly);
    }

    // ------------------------------------------------------------------ C23

    @Test
    public void c23_adjudicateARecord() throws Exception {
        // Form 131 is the form shown for adjudicating, with one label and one text field.
        visitForm(131, "Adjudication Review", new JSONObject(), new JSONArray().put(field("label", 1310, 20, "Assessment"))
                .put(field("text", 1311, 60, "ASSESS")));
        // Form 130 turns adjudication on for role 2, with role 3 as moderator. It names form 131
        // as its adjudication form and offers two votes, Confirmed (1) and Not confirmed (2).
        visitForm(130, "Endpoint Event", new JSONObject().put("adjudicate", 1).put("adj_role", 2).put("mod_role", 3).put("adj_form", 131)
                        .put("adjudication_text", "Is this a confirmed endpoint?").put("comment_type", 1)
                        .put("adjchoices", new JSONArray().put(new JSONObject().put("text", "Confirmed").put("value", 1))
                                .put(new JSONObject().put("text", "Not confirmed").put("value", 2))),
                new JSONArray().put(field("label", 1300, 20, "Event")).put(field("text", 1301, 60, "EVENT")));
        // A saved record (trans 50) of form 130 for subject 1 at interval 1, so opening the form
        // loads data. The adjudication request path then carries 50 and 130.
        ws.insert("records", null, new JSONObject().put("trans_id", 50).put("st_id", 1).put("sub_id", 1).put("site_id", 1).put("form_id", 130)
                .put("int_id", 1).put("vee_id", 0).put("form_status", 1).put("trans_date", "2026-01-08").put("user_id", 1)
                .put("values", new JSONObject().put("1301", "Stroke")).put("decoded", new JSONObject().put("1301", "Stroke")));
        FormRenderFragment fr = openForm("NC-001", "Endpoint Event");
        assertEquals(1, served("GET /adjudicate/1/50/130/1"));
        await("the adjudication form", () -> {
            Fragment f = ((FragmentActivity) current).getSupportFragmentManager().findFragmentByTag("adjFragment");
            return f instanceof FormRenderFragment && f.getView() != null && ((FormRenderFragment) f).masterFields != null;
        });
        // The adjudication form is a second FormRenderFragment, tagged adjFragment and rendering
        // form 131.
        FormRenderFragment adj = (FormRenderFragment) ((FragmentActivity) current).getSupportFragmentManager().findFragmentByTag("adjFragment");
        assertEquals(131, adj.f.formID);
        View a = adj.getView();
        tap(a.findViewById(R.id.lblAdjudicate));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_adjudication).getVisibility());
        assertEquals("Is this a confirmed endpoint?", ((TextView) a.findViewById(R.id.lblDesc)).getText().toString());
        tap(a.findViewById(R.id.lblSaveAdjudication));   // no vote chosen yet: refused, and Save can be tapped again
        // Unlike other refusals, this one goes to the server first: one POST, then the failure
        // alert.
        await("the refusal", () -> served("POST /adjudicate/1") == 1 && alert().equals("Adjudication Save Failed"));
        ShadowDialog.getLatestDialog().dismiss();
        // The button stays enabled after the failure, so a vote can be saved without reopening the
        // panel.
        assertTrue(a.findViewById(R.id.lblSaveAdjudication).isEnabled());
        pick(a.findViewById(R.id.ddVote), 1);
        ((EditText) a.findViewById(R.id.txtComments)).setText("Imaging confirms it");
        tap(a.findViewById(R.id.lblSaveAdjudication));
        // The second POST succeeds, and the row stores the picked value 1 (Confirmed) with the
        // comment.
        await("the vote", () -> served("POST /adjudicate/1") == 2 && alert().equals("Successful Save"));
        JSONObject vote = ws.find("adjudications", "trans_id", 50);
        assertEquals(1, vote.getInt("adj_value"));
        assertEquals("Imaging confirms it", vote.getString("adj_comment"));
        ShadowDialog.getLatestDialog().dismiss();

        // closing the panel offers it again
        tap(a.findViewById(R.id.btnClose));
        // Closing hides the panel and shows lblAdjudicate again, so a new vote can start.
        assertEquals(View.GONE, a.findViewById(R.id.ll_adjudication).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lblAdjudicate).getVisibility());
    }

    // ------------------------------------------------------------------ C24

    @Test
    public void c24_configureRiskBasedMonitoring() throws Exception {
        // fieldLevel true makes this a field-level review for role 3, the kind that RBM
        // verification works with.
        reviewLevel(1, "Source Verification", 10, 3, false, true);
        grant(2, "7.90");
        FormRenderFragment fr = openForm("NC-001", "Vital Signs");
        toolbar(fr, fr.toolBar.btnRBMConfig);
        // Define mode changes what a field's query button does, as the next tap shows.
        assertTrue(fr.bDefineRBMMode);
        // pick the initials for verification: the field's icon toggles it
        tap(current.findViewById(21).findViewById(R.id.btnQuery));
        JSONArray flsv = fr.getRbmFLSV();
        for (int i = 0; i < flsv.length(); i++)
            assertEquals(flsv.getJSONObject(i).getInt("fld_id") == 21 ? 1 : 0, flsv.getJSONObject(i).optInt("use_it"));

        tap(current.findViewById(R.id.btnInfo));
        // The sheet lists the form's existing configurations from /rbm/2/102, and the test waits
        // for that list to be attached.
        await("the RBM sheet", () -> sheet(ConfigureRBMFragment.class) != null && served("GET /rbm/2/102") == 1
                && sheet(ConfigureRBMFragment.class).getView() != null
                && ((RecyclerView) sheet(ConfigureRBMFragment.class).getView().findViewById(R.id.tableRBM)).getAdapter() != null);
        View s = sheet(ConfigureRBMFragment.class).getView();
        assertEquals("Vital Signs", ((TextView) s.findViewById(R.id.lblFormName)).getText().toString());
        tap(s.findViewById(R.id.lblSave)); // nothing chosen yet
        // Saving with no site, visit or date chosen is refused by the sheet itself.
        assertEquals(current.getString(R.string.save_config_unsuccessful), alert());
        ShadowDialog.getLatestDialog().dismiss();

        pick(s.findViewById(R.id.ddSite), 3); // all participants
        pick(s.findViewById(R.id.ddVisit), 2); // all visits
        ((CustomDate) s.findViewById(R.id.dtStartDate)).setText("01-Feb-2026");
        tap(s.findViewById(R.id.lblSave));
        // A save posts once and then reads the list again, for two reads in all.
        await("the saved configuration", () -> served("POST /rbm/1") == 1 && served("GET /rbm/2/102") == 2);
        JSONObject conf = ws.find("rbm_configs", "form_id", 102);
        assertEquals(3, conf.getInt("conf_site"));
        assertEquals(2, conf.getInt("conf_visit"));
        assertEquals("01-Feb-2026", conf.getString("conf_date"));
        // fld_list holds only the field toggled in define mode.
        assertEquals("[21]", conf.getJSONArray("fld_list").toString());
        waitFor("the list", () -> rows(s.findViewById(R.id.tableRBM)) == 1);
    }

    // ------------------------------------------------------------------ C25

    void consentForm() throws Exception {
        // hb_consent marks this help button as the one that opens the consent document.
        JSONObject help = field("helpbutton", 1202, 100, "Read the consent").put("hb_consent", 1);
        visitForm(120, "Informed Consent", new JSONObject(), new JSONArray().put(field("label", 1200, 20, "Initials"))
                .put(field("text", 1201, 60, "IC_INIT")).put(help));
        // Making form 120 the study's consent form is what lets saving it file the consent.
        ws.find("studies", "st_id", 1).put("cons_form_id", 120);
    }

    /**
     * Runs with ShadowPdfDocument in place of the platform's PdfDocument, so the save can print a
     * PDF.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = ShadowPdfDocument.class)
    public void c25_signFileAndRevokeConsent() throws Exception {
        consentForm();
        grant(2, "105.20");
        // SC-001 is the subject that the consent rows below find under sub_id 3.
        FormRenderFragment fr = openForm("SC-001", "Informed Consent");

        // the consent document opens from the form's help button
        tap(current.findViewById(1202));
        // The path carries subject 3, form 120 and button 1202. The document is written under
        // Reports, named after the form with its space turned to an underscore.
        await("the consent document", () -> served("GET /image/3/120/1202/2/-1") == 1 && !fr.activityIndicator.isShowing());
        assertTrue(new File(current.getFilesDir(), "Reports/Informed_Consent.pdf").length() > 0);

        // sign and file: the save prints IC_CRF.pdf, uploads it and files it
        EditText init = current.findViewById(1201) instanceof EditText ? current.findViewById(1201) : first(current.findViewById(1201), EditText.class);
        init.setText("SC");
        idle();
        // Exiting the form saves it, and the save is what triggers filing.
        click(R.id.lblExit);
        await("the filed consent", () -> served("POST /form/12") == 1);
        JSONObject sub = ws.find("subjects", "sub_id", 3);
        // The failure message carries the service log and any alert title to help explain a
        // failure.
        assertTrue(ws.log + " " + alert(), sub.getBoolean("sub_consent"));
        // The subject row points at the filed record, which must be of the consent form.
        JSONObject rec = ws.find("records", "trans_id", sub.getInt("cons_trans_id"));
        assertEquals(120, rec.getInt("form_id"));
        assertTrue(ws.find("consents", "sub_id", 3).getInt("pdf_size") > 0);

        // revoke, with a reason, from the consented record
        click(R.id.btnBack);
        FormRenderFragment again = reopen("Informed Consent");
        toolbar(again, again.toolBar.btnRevoke);
        // Revoking first asks for confirmation, then opens the reason sheet.
        alertOk();
        RevokeReasonFragment reason = sheet(RevokeReasonFragment.class);
        ((EditText) content(reason).findViewById(R.id.txtReason)).setText("Withdrew at the clinic");
        tap(content(reason).findViewById(R.id.lblRevoke));
        // The revocation clears the subject's consent flag and stores the typed reason on its
        // consent row.
        await("the revocation", () -> served("POST /form/14") == 1);
        assertFalse(sub.getBoolean("sub_consent"));
        assertEquals("Withdrew at the clinic", ws.find("consents", "sub_id", 3).getString("reason"));
    }

    // ------------------------------------------------------------------ C26

    @Test
    public void c26_fieldAuditDiaryKeyAndHelp() throws Exception {
        // the study's review levels (data.json): Site Review, then Monitor Review
        ws.insert("record_changes", "rc_id", new JSONObject().put("trans_id", 4).put("fld_id", 21).put("fld_label", "Initials")
                .put("oldvalue", "ABD").put("newvalue", "ABC").put("change_date", "2026-01-06").put("change_user", "Casey Clinician")
                .put("reason", "Typo").put("table_name", "").put("table_row", "").put("src_rec_id", 4).put("dest_rec_id", 4));
        // A help button without hb_consent shows its quickhelp_text in a help sheet instead of
        // opening a document.
        visitForm(121, "Study Information", new JSONObject(), new JSONArray().put(field("label", 1210, 20, "Information"))
                .put(field("text", 1211, 60, "INFO")).put(field("helpbutton", 1212, 100, "Fasting").put("quickhelp_text", "Fast for 8 hours before the visit.")));
        FormRenderFragment fr = openForm("NC-001", "Vital Signs");

        toolbar(fr, fr.toolBar.btnFieldAudit);
        FieldAuditFragment audit = sheet(FieldAuditFragment.class);
        RecyclerView rows = content(audit).findViewById(R.id.tableView);
        // One row, matching the single change inserted above for record 4.
        assertEquals(1, rows(rows));

        toolbar(fr, fr.toolBar.btnDiary);
        RecordDiaryFragment diary = sheet(RecordDiaryFragment.class);
        // The diary sheet is closed before the next toolbar button is tapped.
        assertEquals(1, rows(diary.getView().findViewById(R.id.tableList)));
        tap(diary.getView().findViewById(R.id.llClose));

        toolbar(fr, fr.toolBar.btnInfo);
        // The legend reads the review levels from /reviewlevel/1 and labels them in order: lab1,
        // then lab2.
        await("the legend", () -> sheet(KeyFragment.class) != null && served("GET /reviewlevel/1") == 1
                && "Site Review".equals(((TextView) content(sheet(KeyFragment.class)).findViewById(R.id.lab1)).getText().toString()));
        assertEquals("Monitor Review", ((TextView) content(sheet(KeyFragment.class)).findViewById(R.id.lab2)).getText().toString());

        // Back to the visits screen, since the help form is a different form of the same visit.
        click(R.id.btnBack);
        reopen("Study Information");
        tap(current.findViewById(1212));
        HelpFragment help = sheet(HelpFragment.class);
        assertEquals("Fast for 8 hours before the visit.", ((TextView) content(help).findViewById(R.id.lblHelp)).getText().toString());
        // The sheet's title is the button's text and its body is the quickhelp_text.
        assertEquals("Fasting", ((TextView) content(help).findViewById(R.id.navTitle)).getText().toString());
    }
}
