/*
 * Runs Subjects tab flows end to end under Robolectric and checks both the screen and the records
 * and per-path request counts held by the web service object ws. That service is the shared state:
 * tests seed or override its tables, flags and routes before acting, then read them back
 * afterwards. Replies arrive asynchronously, so each action is followed by idle() to run the main
 * looper and an await on a condition. An assertion made before that wait would still see the old
 * screen. Small finders locate the visit window, the topmost fragment dialog and the rows, and the
 * helpers that open the add dialog and sign back in are shared across tests.
 */
package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.SubjectsFragment;
import com.quadetec.datatrakdirect.fragments.subjects.SchVisitFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Subjects tab jobs C11-C19, each from the sign-in through the Subjects tab. */
public class SubjectsTest extends SubjectsTestBase {

    // ------------------------------------------------------------------ C11

    @Test
    public void c11_findAndOpenSubject() throws Exception {
        // Seeded before openSubjects, so the tab's first load already sees consent tracking.
        ws.insert("consent_configs", null, new JSONObject().put("st_id", 1).put("ic_track", true).put("ic_form", 101));
        openSubjects();
        assertTrue(shown("NC-002"));
        assertTrue(shown("SC-001"));

        SearchView search = view(R.id.searchBar);
        // With submit false the list filters as the text changes: "002" keeps NC-002 and drops
        // NC-001.
        search.setQuery("002", false);
        idle();
        assertTrue(shown("NC-002"));
        assertFalse(shown("NC-001"));
        // Clearing the query brings back the full list; without it the later taps on SC-001 and
        // NC-001 would find no row.
        search.setQuery("", false);
        idle();

        // With consent tracked, a subject without consent is refused after the server's check.
        tapText("SC-001");
        // Waiting on both the single request and the alert makes sure the message checked is the
        // one shown after the server replied.
        await("the consent alert", () -> served("GET /epro/2/3/1") == 1 && alertMessage() != null);
        assertEquals(current.getString(R.string.sub_not_consented_desc), alertMessage());
        alertOk();
        tapText("NC-001");
        await("the subject's visits", () -> fragment() instanceof SchVisitFragment && shown("Vital Signs"));
        // Exactly one post means opening the subject sent its request once, not once per tap path.
        assertEquals(1, served("POST /actionitem/2"));
    }

    /** A long press opens the subject's visit window, which hands its form the subject's own site. */
    @Test
    public void c11_visitWindowUsesTheSubjectsSite() {
        openSubjects();
        // findContaining can return an inner text view, so the loop climbs parents until it
        // reaches the view that takes long clicks, the row itself.
        View row = findContaining(current.getWindow().getDecorView(), "SC-001");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        idle();
        await("the visit window", () -> visitWindow() != null);
        assertEquals(1, served("GET /subject/3/3/-1"));
        // siteID is read from the dialog's arguments, so this checks what is handed over when the
        // window is created, not what it later displays.
        assertEquals(2, visitWindow().requireArguments().getInt("siteID"));
    }

    /** A held press opens the visit window alone; releasing it does not also open the subject. */
    @Test
    public void c11_longPressDoesNotAlsoOpenTheSubject() throws Exception {
        openSubjects();
        // Waits until no text is the bare "CRFs: " label; a row found before the rebuild could be
        // detached, and a press on it would reach nothing.
        await("the form counts, which rebuild the rows", () -> !texts().contains("CRFs: "));
        View row = findContaining(current.getWindow().getDecorView(), "SC-001");
        while (!row.isLongClickable()) row = (View) row.getParent();
        long t = android.os.SystemClock.uptimeMillis();
        // A real touch pair is built: DOWN and UP share down time t, so the view sees one gesture.
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper clock by 1500 ms runs the pending long-press callback, well
        // past the platform's long-press timeout, before UP arrives.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        await("the visit window", () -> visitWindow() != null);
        // Real time passes so that any open request sent after the release has had time to reach
        // the service; a zero count taken at once would prove nothing.
        Thread.sleep(1000);
        assertEquals(0, served("POST /actionitem/2"));
    }

    /**
     * Scans the activity's top-level fragments only, not child fragments, and returns the first
     * visit window, or null while none is attached.
     */
    androidx.fragment.app.DialogFragment visitWindow() {
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (f instanceof com.quadetec.datatrakdirect.fragments.subjects.sublayouts.VisitWindowDialog) return (androidx.fragment.app.DialogFragment) f;
        return null;
    }

    // ------------------------------------------------------------------ C12

    /** Chooses a site unless the add button shows already, enters the profile ID and taps the dialog's button. */
    android.app.Dialog startAdd(String profileId, String button) {
        // The + button stays hidden until a site is chosen; the await needs exactly one post on
        // that path, so a second call in the same test relies on the button already being visible
        // and skips this block.
        if (view(R.id.btnAddSubject).getVisibility() != View.VISIBLE) {
            choose(R.id.ddSite1, "North Clinic");
            await("the site's subjects", () -> served("POST /actionitem/1") == 1 && view(R.id.btnAddSubject).getVisibility() == View.VISIBLE);
        }
        click(R.id.btnAddSubject);
        // The latest dialog is the one the + button just opened, and its first EditText is the
        // profile ID field.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText txt = first(d.getWindow().getDecorView(), android.widget.EditText.class);
        txt.setText(profileId);
        // The button is found by its visible text, so callers pass the label as shown on screen.
        View add = findContaining(d.getWindow().getDecorView(), button);
        add.performClick();
        idle();
        // The dialog is returned so callers can check it is still open after refused input.
        return d;
    }

    @Test
    public void c12_addSubject() throws Exception {
        openSubjects();
        // Cancel first, then Register: the second call finds the button visible and goes straight
        // to the dialog.
        startAdd("NC-010", current.getString(R.string.cancel));
        assertTrue("Cancel gives the + button back", view(R.id.btnAddSubject).isEnabled());
        startAdd("NC-010", "Register");
        // View id 13 exists only once the form has rendered its fields.
        await("the registration form", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment
                && current.findViewById(13) != null);
        // The first radio option in field 13 is clicked; its stored value is checked below.
        android.widget.RadioButton female = first(current.findViewById(13), android.widget.RadioButton.class);
        female.performClick();
        idle();
        click(R.id.lblExit);
        // The pattern binding lets the same condition check the save spinner; waiting for it to
        // hide keeps back() from leaving mid-save.
        await("the save", () -> ws.find("subjects", "sub_profile_id", "NC-010") != null
                && fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment form && !form.activityIndicator.isShowing());
        JSONObject sub = ws.find("subjects", "sub_profile_id", "NC-010");
        // The new subject takes the site chosen in startAdd.
        assertEquals(1, sub.getInt("site_id"));
        // The registration record is reached through the subject's sub_reg_trans_id, and its
        // values are keyed by field id as strings.
        JSONObject reg = ws.find("records", "trans_id", sub.getInt("sub_reg_trans_id"));
        assertEquals("1", reg.getJSONObject("values").getString("13"));
        back();
        await("the list again", () -> fragment() instanceof SubjectsFragment && shown("NC-010"));
    }

    @Test
    public void c12_duplicateProfileIdIsRefused() {
        openSubjects();
        // "nc-001" differs from the existing NC-001 only in case, so the refusal shows the check
        // ignores case.
        startAdd("nc-001", "Register");
        await("the duplicate alert", () -> served("POST /subject/13") == 1 && alertMessage() != null);
        assertEquals(current.getString(R.string.dup_spi_desc), alertMessage());
        // The list is still current, so no registration form was opened.
        assertTrue(fragment() instanceof SubjectsFragment);
    }

    /** A failed duplicate check gives the + button back. */
    @Test
    public void c12_addButtonComesBackWhenTheCheckFails() {
        openSubjects();
        // Overridden after the tab loads, so only the check made from the add dialog gets a 500
        // with an error body.
        ws.on("POST", "/subject/13", r -> standin.WebService.reply(500, standin.WebService.error("500 down")));
        startAdd("NC-010", "Register");
        await("the server alert", () -> served("POST /subject/13") == 1 && alertMessage() != null);
        assertTrue(view(R.id.btnAddSubject).isEnabled());
    }

    @Test
    public void c12_emptyProfileIdIsRefusedWhenTheStudyAsksForOne() throws Exception {
        studyFlag("omitsp", true);
        openSubjects();
        // Two spaces count as an empty ID: the dialog stays open with the required message and no
        // check request is sent.
        android.app.Dialog d = startAdd("  ", "Register");
        assertTrue(d.isShowing());
        assertNotNull(findContaining(d.getWindow().getDecorView(), current.getString(R.string.profile_ID_required)));
        assertEquals(0, served("POST /subject/13"));
    }

    // ------------------------------------------------------------------ C13

    @Test
    public void c13_deleteSubjectWithReason() throws Exception {
        openSubjects();
        androidx.recyclerview.widget.RecyclerView rv = view(R.id.recyclerSites);
        // Swipes the NC-002 row to reveal its actions and taps the one labelled Delete.
        swipeAndTap(rv, rowOf(rv, "NC-002"), current.getString(R.string.delete));
        // The screen is treated as ready only once the subject request has returned and the form
        // label is hidden.
        await("the delete screen", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.DeleteEventFragment && served("GET /subject/3") == 1
                && view(R.id.lblForm).getVisibility() == View.GONE);
        click(R.id.btnDelete);
        // A missing reason is refused at once with an alert, before any request; the zero count
        // below confirms it.
        assertEquals("You must enter a reason for deleting this record.", alertMessage());
        alertOk();
        assertEquals(0, served("POST /subject/3"));
        type(R.id.txtReason, "Entered in error");
        click(R.id.btnDelete);
        await("the deletion", () -> served("POST /subject/3") == 1 && alertMessage() != null);
        // sub_id 2 is the swiped subject; deletion marks it and keeps the reason rather than
        // removing the row.
        assertTrue(ws.find("subjects", "sub_id", 2).optBoolean("deleted"));
        assertEquals("Entered in error", ws.find("subjects", "sub_id", 2).optString("delete_reason"));
        alertOk();
        // Seeing NC-001 confirms the list has reloaded before checking that NC-002 is gone.
        await("the list again", () -> fragment() instanceof SubjectsFragment && shown("NC-001"));
        assertFalse(shown("NC-002"));
    }

    // ------------------------------------------------------------------ C14

    @Test
    public void c14_changeCohort() throws Exception {
        studyFlag("use_cohort", true);
        // Cohort changes need the study flag, right "7.95" on role 2, and cohorts to choose from.
        ws.find("roles", "role_id", 2).getJSONArray("rights").put("7.95");
        ws.insert("cohorts", "coh_id", new JSONObject().put("st_id", 1).put("coh_desc", "Cohort A").put("coh_default", true));
        // coh_id is assigned on insert, so with an empty table Cohort B gets 2, the value asserted
        // at the end.
        ws.insert("cohorts", "coh_id", new JSONObject().put("st_id", 1).put("coh_desc", "Cohort B").put("coh_default", false));
        openSubjects();
        // The disclosure button on the NC-001 row opens the cohort dialog.
        androidx.recyclerview.widget.RecyclerView rv = view(R.id.recyclerSites);
        ((com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder) rv.findViewHolderForAdapterPosition(rowOf(rv, "NC-001"))).btnDisclosure.performClick();
        idle();
        await("the cohorts", () -> served("GET /visit/3") == 1 && findContaining(dialogView(), "Cohort B") != null);
        // The cohort label itself may not be clickable, so the loop climbs to the first ancestor
        // with a click listener.
        View b = findContaining(dialogView(), "Cohort B");
        while (!b.hasOnClickListeners()) b = (View) b.getParent();
        b.performClick();
        idle();
        await("the change", () -> served("POST /subject/11") == 1 && shown("Cohort B"));
        // The change is checked in stored data as well as on screen.
        assertEquals(2, ws.find("subjects", "sub_id", 1).getInt("coh_id"));
    }

    /** A cohort list the service refuses stops the dialog's spinner and brings its close icon back. */
    @Test
    public void c14_refusedCohortListStopsTheSpinner() throws Exception {
        studyFlag("use_cohort", true);
        ws.find("roles", "role_id", 2).getJSONArray("rights").put("7.95");
        openSubjects();
        // This route returns only an error body, not the reply(500, ...) wrapper used elsewhere.
        ws.on("GET", "/visit/3", r -> standin.WebService.error("No cohorts for this study"));
        androidx.recyclerview.widget.RecyclerView rv = view(R.id.recyclerSites);
        ((com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder) rv.findViewHolderForAdapterPosition(rowOf(rv, "NC-001"))).btnDisclosure.performClick();
        idle();
        // The toast shows the refusal was handled before the spinner is checked.
        await("the refusal", () -> served("GET /visit/3") == 1 && org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        View close = dialogView().findViewById(R.id.btnClose);
        // The spinner is the Progress view inside the close control; GONE means it was stopped,
        // not just hidden behind the icon.
        assertEquals(View.GONE, first(close, com.quadetec.datatrakdirect.cviews.Progress.class).getVisibility());
    }

    /**
     * Returns the decor view of the first fragment dialog that has a Dialog, otherwise the
     * activity's own decor. Callers compare against the activity decor to tell whether any dialog
     * is up. Plain Dialogs outside fragments are not found, which is why startAdd reads the latest
     * dialog instead.
     */
    View dialogView() {
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null)
                return ((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView();
        return current.getWindow().getDecorView();
    }

    // ------------------------------------------------------------------ C15

    void openVisits(String subject) {
        openSubjects();
        tapText(subject);
        // Waits for a visit name from the visit list, so the list has loaded and not just the
        // fragment.
        await("the subject's visits", () -> fragment() instanceof SchVisitFragment && shown("Vital Signs"));
    }

    @Test
    public void c15_scheduledVisits() throws Exception {
        // Set before the subject opens, so the visit screen is built with it.
        studyFlag("use_intdate_entry", true);
        openVisits("NC-001");
        androidx.recyclerview.widget.RecyclerView visits = view(R.id.recySchVisits);
        // The adapter reference is kept only as a marker for the next reply.
        Object screening = visits.getAdapter();
        // Two GETs on the visit-list path means the open plus the reload after choosing Baseline.
        choose(R.id.spiVisit, "Baseline");
        // each reply of the visit list gets a new adapter, so a changed adapter means the new reply is on the screen
        await("the baseline visit", () -> served("POST /subject/1") == 1 && served("GET /subject/4/1") == 2 && visits.getAdapter() != screening);
        // Choosing a visit also stores it as the user's current interval, 2 for Baseline.
        assertEquals(2, ws.find("users", "user_id", 1).getInt("curr_int_id"));
        com.quadetec.datatrakdirect.cviews.CustomDate date = view(R.id.dtVisitDate);
        date.setText("02/03/2026");
        Object baseline = visits.getAdapter();
        click(R.id.lblSaveInterval);
        // A third GET is the reload after saving the date.
        await("the visit date", () -> served("POST /subject/9") == 1 && served("GET /subject/4/1") == 3
                && visits.getAdapter() != baseline && shown("Vital Signs"));
        JSONObject d = null;
        // Keeps the last row for interval 2; if none exists, d stays null and the next line fails
        // the test.
        for (JSONObject si : ws.findAll("sub_intervals", "sub_id", 1)) if (si.getInt("int_id") == 2) d = si;
        assertEquals("02/03/2026", d.getString("int_date"));
        tapText("Vital Signs");
        // View id 21 appears once the chosen visit's form has rendered.
        await("the visit's form", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment
                && current.findViewById(21) != null);
    }

    /** The phone turned while a visit date is saving, then while another visit is chosen: each reply reaches the screen that was (it crashed the app). */
    @Test
    public void c15_phoneTurnedBeforeAVisitReply() throws Exception {
        studyFlag("use_intdate_entry", true);
        openVisits("NC-001");
        // The latch holds the save's reply back so the rotation happens while the request is in
        // flight.
        java.util.concurrent.CountDownLatch saved = hold("POST", "/subject/9", new JSONObject().put("error", ""));
        click(R.id.lblSaveInterval);
        // Turning before the request reaches the service would let the reply land on the original
        // screen and test nothing.
        waitHeld("POST /subject/9");
        turnThePhone();
        // There are no assertions: the test passes if delivering the reply to the rotated screen
        // throws nothing.
        letGo(saved, "POST /subject/9", 1);
        waitForTab(R.string.subjects); // the turned screen's own load is done

        // Same pattern for choosing a visit, after reopening the subject on the new screen.
        openVisits("NC-001");
        java.util.concurrent.CountDownLatch chosen = hold("POST", "/subject/1", new JSONObject().put("error", ""));
        choose(R.id.spiVisit, "Baseline");
        waitHeld("POST /subject/1");
        turnThePhone();
        letGo(chosen, "POST /subject/1", 1);
    }

    // ------------------------------------------------------------------ C16

    @Test
    public void c16_logForms() throws Exception {
        openVisits("NC-001");
        click(R.id.lblLogForms);
        await("the log forms", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.LogFormFragment && shown("Adverse Event"));
        click(R.id.lblAddNewLogForm);
        await("a new log record", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment
                && current.findViewById(41) != null);
        android.widget.EditText term = first(current.findViewById(41), android.widget.EditText.class);
        term.setText("Headache");
        idle();
        click(R.id.lblExit);
        // Two records with form 104 means one existing plus the new one, so get(1) below is the
        // new record in insertion order.
        await("the save", () -> served("POST /form/7") == 1 && ws.findAll("records", "form_id", 104).size() == 2
                && fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment form && !form.activityIndicator.isShowing());
        assertEquals("Headache", ws.findAll("records", "form_id", 104).get(1).getJSONObject("values").getString("41"));
        back();
        // Seeing the entered term confirms the log list reloaded after the save.
        await("the log list", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.LogFormFragment && shown("Headache"));
    }

    // ------------------------------------------------------------------ C17

    @Test
    public void c17_unscheduledVisitAndCycle() throws Exception {
        openVisits("NC-001");
        click(R.id.lblUnschVisits);
        await("the events", () -> shown("Unplanned Visit") && shown("Chemotherapy Cycle"));
        tapText("Unplanned Visit");
        await("the event's visits", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.UVFragment && served("GET /subject/10/1/1/-1") == 1
                && ((androidx.recyclerview.widget.RecyclerView) view(R.id.tableVisits)).getAdapter() != null);
        click(R.id.lblAdd);
        // Add with no date is refused with an alert before any request.
        assertEquals(current.getString(R.string.provide_visit_date), alertMessage());
        alertOk();
        ((com.quadetec.datatrakdirect.cviews.CustomDate) view(R.id.dtVisitDate)).setText("03/04/2026");
        click(R.id.lblAdd);
        // A second GET on the event's visit path is the refresh after the add.
        await("the new visit", () -> served("GET /subject/10/1/1/-1") == 2 && shown("03/04/2026"));
        tapText("03/04/2026");
        await("the visit's forms", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.UnSchFormFragment && shown("Unscheduled Assessment"));
        tapText("Unscheduled Assessment");
        await("the form", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment && current.findViewById(51) != null);
        first(current.findViewById(51), android.widget.EditText.class).setText("Rash");
        idle();
        click(R.id.lblExit);
        // The spinner check keeps back() from leaving before the save finishes.
        await("the save", () -> !ws.findAll("records", "form_id", 105).isEmpty()
                && fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment form && !form.activityIndicator.isShowing());
        JSONObject rec = ws.findAll("records", "form_id", 105).get(0);
        // The saved record carries the vee_id of the subject's first event visit, tying the form
        // to the visit it was opened from.
        assertEquals(ws.findAll("event_visits", "sub_id", 1).get(0).getInt("vee_id"), rec.getInt("vee_id"));

        // Each back() pops one screen; every await confirms the previous screen is rebuilt before
        // the next pop.
        back();
        await("the visit's forms", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.UnSchFormFragment && shown("Unscheduled Assessment"));
        back();
        await("the event's visits", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.UVFragment && shown("03/04/2026"));
        back();
        await("the events", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.UncheduledVisitsFragment && shown("Chemotherapy Cycle"));
        tapText("Chemotherapy Cycle");
        // Cycle lists use their own path, and the adapter check waits for the table to fill.
        await("the cycles", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.CycleFragment && served("GET /subject/4/1/2") == 1
                && ((androidx.recyclerview.widget.RecyclerView) view(R.id.tableCycles)).getAdapter() != null);
        type(R.id.txtCycleName, "Cycle 1");
        click(R.id.lblAdd);
        // One post on this path adds the cycle; the list then shows its name.
        await("the new cycle", () -> served("POST /subject/8") == 1 && shown("Cycle 1"));
        tapText("Cycle 1");
        // The cycle's visits load on a path that differs from the event's only in its last parts.
        await("the cycle's visits", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.UVFragment && served("GET /subject/10/1/2/1") == 1
                && ((androidx.recyclerview.widget.RecyclerView) view(R.id.tableVisits)).getAdapter() != null);
        assertTrue(shown("Cycle 1"));
    }

    /** The subject's header keeps its "Version - " prefix once the subject's details arrive. */
    @Test
    public void c17_unscheduledVisitsShowTheVersion() {
        openVisits("NC-001");
        click(R.id.lblUnschVisits);
        // At least one request, since the details may be requested more than once on the way.
        await("the events", () -> served("GET /subject/3/1") >= 1 && shown("Unplanned Visit"));
        assertTrue(shown("Version - 1.0"));
    }

    /** A failed subject-details request takes the progress dialog down. */
    @Test
    public void c17_failedDetailsLeaveNoSpinner() {
        openVisits("NC-001");
        // The {sub_id} template matches any subject; it is set after the visits screen loads so
        // only the details request fails.
        ws.on("GET", "/subject/3/{sub_id}", r -> standin.WebService.reply(500, standin.WebService.error("500 down")));
        click(R.id.lblUnschVisits);
        await("the server alert", () -> served("GET /subject/3/1") >= 1 && alertMessage() != null);
        // Reads the private activityIndicator field of the current fragment; it must be a Dialog
        // for this to work.
        android.app.Dialog spinner = org.robolectric.util.ReflectionHelpers.getField(fragment(), "activityIndicator");
        assertFalse(spinner.isShowing());
    }

    // ------------------------------------------------------------------ C18

    @Test
    public void c18_longitudinalRecordsAndMap() throws Exception {
        openVisits("NC-001");
        click(R.id.lblLongitudinalRecords);
        await("the records", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.LogitudinalSubjectsFragment
                && served("GET /subject/3/1/" + ws.find("users", "user_id", 1).optInt("curr_form_id")) >= 1 && shown("Vital Signs"));
        // The first RecyclerView in the fragment holds the records; the map button on the Vital
        // Signs row opens the map.
        androidx.recyclerview.widget.RecyclerView rv = first(fragment().getView(), androidx.recyclerview.widget.RecyclerView.class);
        ((com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder) rv.findViewHolderForAdapterPosition(rowOf(rv, "Vital Signs"))).btnMap.performClick();
        idle();
        await("the map", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.MapFragment);
        // Coordinates reach the map through its arguments, compared within 0.001.
        assertEquals(51.5, fragment().requireArguments().getDouble("lat"), 0.001);
        assertEquals(-0.12, fragment().requireArguments().getDouble("long"), 0.001);
    }

    // ------------------------------------------------------------------ C19

    @Test
    public void c19_handOffAndTakeBack() throws Exception {
        // consent tracked with form 101, as the consent set-up stores it; one activity at Screening
        ws.insert("consent_configs", null, new JSONObject().put("st_id", 1).put("ic_track", true).put("ic_form", 101));
        // insert returns the row with its generated act_id, which is then attached to interval 1.
        int act = ws.insert("activities", "act_id", new JSONObject().put("st_id", 1).put("act_name", "Blood draw")).getInt("act_id");
        ws.find("visits", "int_id", 1).put("activity_ids", new org.json.JSONArray().put(act));
        openSubjects();
        click(R.id.btnHandOff);
        await("the hand-off list", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.HandoffFragment
                && served("POST /form/13") == 1 && shown("SC-001") && shown("Activities Due: 1"));
        tapText("SC-001");
        await("the consent form", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment
                && current.findViewById(13) != null);
        HomeActivity home = (HomeActivity) current;
        // During hand-off the bottom menu is dimmed to half opacity and the bHandoff preference is
        // set.
        assertEquals(0.5f, home.bottomMenu.getAlpha(), 0.01);
        assertTrue(current.getSharedPreferences("TK_Handoff", android.content.Context.MODE_PRIVATE).getBoolean("bHandoff", false));

        // Taking the device back: the form's hand-off tool asks the staff member to sign in again.
        if (view(R.id.scrollOptions).getVisibility() != View.VISIBLE) click(R.id.btnOptions);
        view(R.id.render_toolbar).findViewById(R.id.btnHandOff).performClick();
        idle();
        // If the first tap leaves no fragment dialog up, the tool is tapped once more so the
        // sign-in prompt appears.
        if (dialogView() == current.getWindow().getDecorView()) {
            view(R.id.render_toolbar).findViewById(R.id.btnHandOff).performClick();
            idle();
        }
        signInToTakeBack(home);
        // Leaving the form screen shows the hand-back took the user back to the list.
        await("the subjects again", () -> !(fragment() instanceof com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment));
    }

    /** A consented subject gets the forms screen, where "Done" stands in for the back arrow and takes the device back. */
    @Test
    public void c19_doneOnTheFormsScreenTakesTheDeviceBack() {
        openSubjects();
        click(R.id.btnHandOff);
        await("the hand-off list", () -> served("POST /form/13") == 1 && shown("NC-001") && shown("Forms Due"));
        tapText("NC-001");
        await("the forms screen", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.ePRO.ePROFormsFragment
                && view(R.id.lblDone).getVisibility() == View.VISIBLE);
        HomeActivity home = (HomeActivity) current;
        // touch is used on the label rather than click.
        touch(view(R.id.lblDone));
        signInToTakeBack(home);
        // The default of true makes a missing preference fail the check, so only a cleared flag
        // passes.
        assertFalse(current.getSharedPreferences("TK_Handoff", android.content.Context.MODE_PRIVATE).getBoolean("bHandoff", true));
    }

    /** Signs in at the hand-off's prompt, which gives the device back to the staff member. */
    private void signInToTakeBack(HomeActivity home) {
        // Waits for the email field inside a fragment dialog, so the prompt is fully shown before
        // typing.
        await("the sign-in", () -> dialogView().findViewById(R.id.txtEmail) != null);
        View d = dialogView();
        ((android.widget.EditText) d.findViewById(R.id.txtEmail)).setText(EMAIL);
        ((android.widget.EditText) d.findViewById(R.id.txtPassword)).setText(PWD);
        d.findViewById(R.id.lblSignIn).performClick();
        idle();
        // A count of two includes the request made by the first sign-in, and full menu opacity
        // shows hand-off has ended.
        await("the hand-back", () -> served("POST /toc/11") == 2 && home.bottomMenu.getAlpha() == 1f);
    }
}
