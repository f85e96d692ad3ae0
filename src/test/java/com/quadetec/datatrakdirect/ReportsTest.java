/*
 * Drives the app's Reports tab end to end under Robolectric. Every test signs in as the admin and
 * reaches each report by tapping the text it shows. It then waits on two things: the requests
 * recorded in ws.log, and the row counts that each RecyclerView adapter reports. seed runs before
 * every test, so each expected count comes from its rows plus whatever the test inserts or edits
 * before signing in. The later tests hold a reply with hold, leave or turn the screen while it is
 * pending, and release it with letGo to check that the late reply is dropped.
 */
package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.cviews.CSpinner;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.SvCheckBox;
import com.quadetec.datatrakdirect.fragments.reports.AuditFilterFragment;
import com.quadetec.datatrakdirect.fragments.reports.FilterMonitorFragment;
import com.quadetec.datatrakdirect.fragments.reports.MonitorReportFragment;
import com.quadetec.datatrakdirect.fragments.reports.NewQueryReportFragment;
import com.quadetec.datatrakdirect.fragments.reports.QueryFilterFragment;
import com.quadetec.datatrakdirect.fragments.reports.SiteUserAuditFragment;
import com.quadetec.datatrakdirect.fragments.reports.aamenu.AAToolBar;
import com.quadetec.datatrakdirect.fragments.reports.aamenu.DataChangesFragment;
import com.quadetec.datatrakdirect.fragments.reports.aamenu.JobStatusFragment;
import com.quadetec.datatrakdirect.fragments.reports.aamenu.MVVFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Reports tab jobs R1-R26: from sign-in through the Reports tab to each report, against the stand-in. */
@Config(qualifiers = "w411dp-h3000dp")
public class ReportsTest extends AppTestBase {

    // ---------------------------------------------------------------- records the reports are computed from

    /** Two sites of the admin's own with two subjects, four records, three queries and a data change. */
    @Before
    public void seed() throws Exception {
        // Dates are ISO strings taken from ws.today(), and past is 60 days earlier. Several
        // results are measured from that age: r3 expects the closed query under "Over 60 days",
        // and r4 and r18 expect N-001's Week 4 visit to be missed.
        String today = ws.today().toString(), past = ws.today().minusDays(60).toString();
        // two sites of their own, the only ones the admin works at, keep the seeded records out of the counts
        ws.insert("sites", null, new JSONObject().put("site_id", 903).put("st_id", 1).put("site_name", "North Test Clinic").put("site_active", 1));
        ws.insert("sites", null, new JSONObject().put("site_id", 904).put("st_id", 1).put("site_name", "South Test Clinic").put("site_active", 1));
        // ws.find hands back the stored object, so a put on it changes what the service answers
        // afterwards. The tests read the admin's report prefs as user 2, and this edit gives that
        // user's first study just the two sites inserted above.
        ws.find("users", "user_id", 2).getJSONArray("studies").getJSONObject(0).put("site_ids", new JSONArray().put(903).put(904));
        // Form 901 has one page with one field, uid 11, named weight. Query 901 and the record
        // change below refer to that same uid and name.
        ws.insert("forms", null, new JSONObject().put("form_id", 901).put("st_id", 1).put("level", 3).put("form_name", "Test Vitals")
                .put("form_data", new JSONObject().put("pages", new JSONArray().put(new JSONObject().put("fields",
                        new JSONArray().put(new JSONObject().put("_uid_", 11).put("fname", "weight"))))).toString()));
        // N-001 is at site 903, started 60 days ago and consented. S-002 is at site 904, starts
        // today and has no sub_consent key, which r17 expects to show as not consented.
        ws.insert("subjects", null, new JSONObject().put("sub_id", 901).put("st_id", 1).put("site_id", 903)
                .put("sub_profile_id", "N-001").put("sub_start_date", past).put("sub_consent", true));
        ws.insert("subjects", null, new JSONObject().put("sub_id", 902).put("st_id", 1).put("site_id", 904)
                .put("sub_profile_id", "S-002").put("sub_start_date", today));
        // rec returns the inserted object, so extra keys can be chained onto it. Record 901 is
        // N-001's first visit, and it also carries reason_required and an earlier verification by
        // user 3.
        rec(901, 901, 1, 1).put("reason_required", true).put("init_verify_date", past).put("init_verify_user_id", 3);
        // The four records are N-001's visits 1 and 2 (trans 901, 902) and S-002's visits 1 and 2
        // (903, 904). r7 sees three monitored records and r15 sees one draft, and both results
        // single out record 902 with status 5.
        rec(902, 901, 2, 5);
        rec(903, 902, 1, 1);
        rec(904, 902, 2, 2);
        // Query 901 is open on S-002's first record, is tied to field uid 11, and was raised by
        // user 0. It is the single row r1 expects on the first card and the row r2 ticks and
        // closes.
        ws.insert("queries", null, new JSONObject().put("qu_id", 901).put("trans_id", 903).put("qu_type", 3).put("qu_status", 1)
                .put("qu_last_msg_type", 1).put("qu_desc", "Weight out of range").put("qu_fld_name", "weight").put("qu_fld_id", 11)
                .put("qu_date", past).put("user_id", 0));
        // Query 902 is open on S-002's second record and was raised by user 3. r2 checks that it
        // stays at status 1 when only 901 is ticked.
        ws.insert("queries", null, new JSONObject().put("qu_id", 902).put("trans_id", 904).put("qu_type", 2).put("qu_status", 1)
                .put("qu_last_msg_type", 2).put("qu_desc", "Please confirm the visit").put("qu_date", today).put("user_id", 3));
        // Query 903 is already closed on N-001's first record and has a close_date. It is the only
        // row left once r1 filters on closed queries.
        ws.insert("queries", null, new JSONObject().put("qu_id", 903).put("trans_id", 901).put("qu_type", 2).put("qu_status", 2)
                .put("qu_desc", "Old question").put("qu_date", past).put("close_date", today).put("user_id", 3));
        // Close code 951 is the reason r2 picks in the bulk-close popup. r2 then expects 951 as
        // the query's close_code.
        ws.insert("query_codes", null, new JSONObject().put("qc_id", 951).put("st_id", 1).put("qc_type", 4).put("qc_desc", "Resolved"));
        // A single change on record 901, weight from 70 to 72 with a reason. Because it belongs to
        // N-001, r8's filter on subjects like "S-" empties the change audit.
        ws.insert("record_changes", null, new JSONObject().put("trans_id", 901).put("change_date", today).put("fld_id", 11)
                .put("fld_label", "weight").put("oldvalue", "70").put("newvalue", "72").put("reason", "Typing slip").put("user_id", 1));
    }

    /**
     * Inserts a record of form 901, version 1, by user 1, and returns the stored object. Its date
     * is 10 minus the visit number days before today: visit 1 is 9 days ago, visit 2 is 8, visit 3
     * is 7. Later visits therefore always have later dates.
     */
    private JSONObject rec(int trans, int sub, int visit, int status) throws Exception {
        return ws.insert("records", null, new JSONObject().put("trans_id", trans).put("sub_id", sub).put("int_id", visit)
                .put("form_id", 901).put("ver_id", 1).put("form_status", status).put("user_id", 1)
                .put("trans_date", ws.today().minusDays(10 - visit).toString()));
    }

    // ---------------------------------------------------------------- driving the app

    /** Signs in from the launcher and opens the Reports tab. */
    private void openReports(String email, String pwd) throws Exception {
        // reportsTab waits until the menu shows, so callers can tap a menu row straight after this
        // returns.
        signIn(email, pwd);
        reportsTab();
    }

    /** Taps the Reports tab and waits for its menu. */
    private void reportsTab() {
        tapReportsTab();
        // The wait passes as soon as either the query report row or the monitor report row is
        // shown, so a menu carrying only one of them still counts as loaded.
        waitFor("the reports menu", () -> find(current.getString(R.string.queries_report)) != null || find(current.getString(R.string.monitor_report)) != null);
    }

    private void tapReportsTab() {
        // No idle follows this click, unlike tap. reportsTab waits for the menu itself, and the
        // rotation test waits for its held menu request instead.
        waitForTab(R.string.reports).performClick();
    }

    private void openAdminReports() throws Exception {
        // Signs in with the admin account. The tests read this account's report prefs and user row
        // as user 2.
        openReports("admin@standin.test", "Admin#2026");
    }

    /** The visible TextView showing exactly this text on the current screen, or null. */
    private TextView find(String text) {
        // Only the activity's own window is searched. Text inside a dialog or bottom sheet lives
        // in that dialog's window, which is why the sheet tests call find with the dialog's decor
        // view instead.
        return find(current.getWindow().getDecorView(), text);
    }

    /** Taps the row or button showing the text (the nearest view that takes clicks). */
    private void tap(String text) {
        // idle runs the main looper's queued work, so the screen the tap leads to is built before
        // the next step looks for it.
        tappable(text).performClick();
        idle();
    }

    /** The row or button showing the text (the nearest view that takes clicks). */
    private View tappable(String text) {
        // find returns the TextView itself. Rows often put their click listener on a container, so
        // the loop below climbs parents until one has a listener.
        View v = find(text);
        // The failure message lists texts(), every text on screen, so a missing label shows what
        // was there instead.
        if (v == null) throw new AssertionError("nothing shows \"" + text + "\"; the screen shows " + texts());
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        if (v == null) throw new AssertionError("\"" + text + "\" takes no taps");
        return v;
    }

    private boolean shows(String text) {
        // A label counts as shown only when find returns it, which needs exactly this text.
        return find(text) != null;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> cls) {
        // Only fragments added directly to the activity's support fragment manager are looked at,
        // not child fragments, and the first one of the class in that list is returned. It returns
        // null when none is present.
        for (Fragment f : ((AppCompatActivity) current).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return (T) f;
        return null;
    }

    private <T extends Fragment> T screen(Class<T> cls) {
        // The fragment is waited for together with its view, because getView stays null until its
        // view is created. It is fetched again after the wait instead of being captured earlier.
        waitFor(cls.getSimpleName(), () -> fragment(cls) != null && fragment(cls).getView() != null);
        return fragment(cls);
    }

    /** Waits until the table holds n rows; a timeout names what it holds and the last calls. */
    private void waitRows(String what, View table, int n) {
        // waitFor ends a timeout with an AssertionError. The catch turns that into a message
        // giving the row count actually reached and the latest service calls.
        try {
            waitFor(what, () -> rows(table) == n);
            // one more frame lays the rows out
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        } catch (AssertionError e) {
            // The log is copied into a list so its tail can be sliced. With 10 entries the message
            // shows entries 4 to 9, and with 3 entries it shows all of them, because Math.max
            // keeps the start at zero or more.
            List<String> log = new ArrayList<>(ws.log);
            throw new AssertionError(what + ": " + rows(table) + " rows, not " + n + "; last calls "
                    + log.subList(Math.max(0, log.size() - 6), log.size()));
        }
    }

    /**
     * Returns -1 while the list has no adapter, which keeps "not loaded yet" apart from "loaded
     * and empty" (0). That is why r1 waits for rows >= 0 before asserting an exact count. The cast
     * fails for any view that is not a RecyclerView.
     */
    private static int rows(View table) {
        RecyclerView rv = (RecyclerView) table;
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The latest CAlert's title, or "". */
    private static String alertTitle() {
        // The latest dialog may already be dismissed, or may have no lblTitle. In both cases the
        // result is "", so a stale alert never matches an expected title.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(R.id.lblTitle);
        return t == null || !d.isShowing() ? "" : t.getText().toString();
    }

    /** Picks the choice with this value in a CustomDD, as a tap on it and the list would. */
    private static void pick(CustomDD dd, int value) {
        // Sets the value directly, without opening the drop-down. userPick is the variant that
        // goes through the drop-down as a user would.
        dd.setSelection(value);
    }

    /**
     * The match is on a prefix. For example, "GET /adjudicate/5/" also matches "GET
     * /adjudicate/5/903", so r14's sum counts that request twice.
     */
    private List<String> logged(String prefix) {
        List<String> out = new ArrayList<>();
        // The scan holds ws.log's own lock, so entries logged while it runs cannot upset the loop.
        synchronized (ws.log) {
            for (String s : ws.log) if (s.startsWith(prefix)) out.add(s);
        }
        return out;
    }


    /** Picks a choice as a user would: opens the drop-down and selects the entry with this value. */
    private void userPick(CustomDD dd, int value) {
        // Opens the drop-down the way a tap would, before the selection is made.
        dd.performClickSpinner();
        // The choices come from the widget's private arrChs field. Position i in that array is
        // taken to be position i in the inner Spinner, so the entry whose value matches is
        // selected by its index.
        JSONArray choices = org.robolectric.util.ReflectionHelpers.getField(dd, "arrChs");
        for (int i = 0; i < choices.length(); i++)
            if (choices.optJSONObject(i).optInt("value") == value) first(dd, Spinner.class).setSelection(i);
        idle();
        // Checks that the widget reports the value, so a pick that did not take fails here rather
        // than later.
        assertEquals(value, dd.getCurrentValue());
    }

    /** Sets a study flag of the demo study (study_configs), as the study set-up would. */
    private void studyFlag(String flag, boolean on) throws Exception {
        // The demo study's config row is created when it is missing. The flag is then put on the
        // stored object, so it has to be set before sign-in for the app to see it on its next
        // load.
        JSONObject cfg = ws.find("study_configs", "st_id", 1);
        if (cfg == null) cfg = ws.insert("study_configs", null, new JSONObject().put("st_id", 1));
        cfg.put(flag, on);
    }

    /** Opens an entry of the audit menu. */
    private void openAudit(int title) throws Exception {
        // title is a string resource id. Both the audit menu and the chosen entry are waited for
        // by their labels, because the menu appears only after its load.
        openAdminReports();
        tap(current.getString(R.string.regulatory_audit_reports));
        waitFor("the audit menu", () -> shows(current.getString(title)));
        tap(current.getString(title));
    }

    private <T extends Fragment> View table(Class<T> cls, int id) {
        // Waits for the fragment's view through screen, then looks up the view by id inside it.
        return screen(cls).getView().findViewById(id);
    }

    // ---------------------------------------------------------------- R1 / R2 query report

    @Test
    public void r1_queryReportShowsTheCardsAndFilters() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.queries_report));
        NewQueryReportFragment f = screen(NewQueryReportFragment.class);
        View table = f.getView().findViewById(R.id.tableQueryReport);
        // rows >= 0 only means the adapter is set. The exact count is asserted on the next line.
        waitFor("the query rows", () -> rows(table) >= 0);
        // the first card lists the queries waiting for the site: only the field query on S-002
        assertEquals(1, rows(table));
        assertTrue(shows("Weight out of range"));
        // Card 7 lists all three seeded queries: the two open ones and the closed one.
        card(f, 7);
        waitRows("all queries", table, 3);

        // filter: closed queries only
        f.getView().findViewById(R.id.layoutInfo).performClick();
        idle();
        QueryFilterFragment qf = (QueryFilterFragment) waitForFragment(QueryFilterFragment.class);
        View sheet = qf.requireDialog().getWindow().getDecorView();
        // The sheet's content is only made visible once its loads are done, so picking a status
        // any earlier could be undone.
        waitFor("the filter", () -> sheet.findViewById(R.id.scrollContent).getVisibility() == View.VISIBLE);
        ((CSpinner) sheet.findViewById(R.id.ddStatus1)).setSelection(2);
        sheet.findViewById(R.id.lblApply).performClick();
        // the reload starts again from the first card ("Queries site"), which the table's title shows once its rows are in
        waitFor("the filtered report", () -> logged("POST /report/4").size() >= 3 && shows(current.getString(R.string.queries_site)));
        // The status just applied is stored in user 2's report prefs as qs_status.
        assertEquals(2, prefsOf(2).getInt("qs_status"));
        // The reload returns to the first card, so "All queries" is tapped again to see the
        // filtered set.
        card(f, 7);
        waitRows("the closed query only", table, 1);
        // Query 903 is the only closed query in the seed.
        assertTrue(shows("Old question"));
    }

    @Test
    public void r1_queryReportHeaderShowsItsColumns() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.queries_report));
        // ll_header holds the column labels. The participant label is searched only inside it, so
        // a match elsewhere on screen cannot satisfy the wait.
        View header = screen(NewQueryReportFragment.class).getView().findViewById(R.id.ll_header);
        String participant = current.getString(R.string.participant);
        // each column's label takes a share of the header's width, so it can be seen and tapped
        waitFor("the header", () -> find(header, participant) != null && find(header, participant).getWidth() > 0);
    }

    /** Taps the query report's category card at this position (7 is "All queries"). */
    private void card(NewQueryReportFragment f, int index) {
        // index is a child position in llReportItems, so it depends on the card order in that
        // layout.
        ViewGroup cards = f.getView().findViewById(R.id.llReportItems);
        cards.getChildAt(index).performClick();
        idle();
    }

    /**
     * For each {path, reply} load: holds the load, opens the sheet with the opener, closes it with its close
     * control while the load is on its way, then lets the reply come.
     */
    private void closeBeforeEachLoad(View opener, Class<? extends DialogFragment> type, int close, Object[][] loads) throws Exception {
        // Each load is done in turn: the sheet is opened, only this one path is held, and the
        // sheet is closed before the reply comes.
        for (Object[] load : loads) {
            String request = "GET " + load[0];
            // n is the number of times this request was served before. letGo is then told to
            // expect n + 1, that is, the held request completing exactly once.
            int n = served(request);
            // load[1] is the reply the held request gets. It is either a JSON body or a service
            // error built with standin.WebService.error.
            CountDownLatch held = hold("GET", (String) load[0], load[1]);
            opener.performClick();
            // The sheet is looked up anew on each pass, because closing it ends that dialog and
            // the next open builds another.
            View sheet = waitForFragment(type).requireDialog().getWindow().getDecorView();
            waitHeld(request);
            sheet.findViewById(close).performClick();
            idle();
            letGo(held, request, n + 1);
        }
    }

    private DialogFragment waitForFragment(Class<? extends DialogFragment> cls) {
        // getDialog stays null until the dialog fragment has created its dialog, so both
        // conditions are waited for.
        waitFor(cls.getSimpleName(), () -> fragment(cls) != null && fragment(cls).getDialog() != null);
        return fragment(cls);
    }

    private JSONObject prefsOf(int userId) {
        // Returns the report_prefs row of that user, which the screens' saved filters write into.
        return ws.find("report_prefs", "user_id", userId);
    }

    @Test
    public void r2_bulkCloseClosesTheTickedQueries() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.queries_report));
        NewQueryReportFragment f = screen(NewQueryReportFragment.class);
        View table = f.getView().findViewById(R.id.tableQueryReport);
        // The first card shows just query 901, so the list holds one row.
        waitRows("the query rows", table, 1);

        // nothing ticked: refused with an alert, nothing sent
        f.getView().findViewById(R.id.lblBulkClose).performClick();
        idle();
        assertEquals("No Queries Selected", alertTitle());
        // Dismissed so this alert no longer shows when the next title is read.
        ShadowDialog.getLatestDialog().dismiss();

        // The list's only row is query 901, and its first SvCheckBox ticks it.
        SvCheckBox box = first(((RecyclerView) table).getChildAt(0), SvCheckBox.class);
        box.performClick();
        f.getView().findViewById(R.id.lblBulkClose).performClick();
        idle();
        // With the earlier alert dismissed, the latest dialog is the close popup holding the
        // reason list and comment box.
        Dialog popup = ShadowDialog.getLatestDialog();
        CustomDD reason = popup.findViewById(R.id.ddCloseReason);
        ((EditText) popup.findViewById(R.id.txtQueryComment)).setText("Checked with the site");
        // no reason picked: refused
        popup.findViewById(R.id.lblBulkClose).performClick();
        idle();
        assertEquals("Incomplete Data", alertTitle());
        // The refused attempt sent no close request, so the count checked below must be exactly
        // one.
        assertTrue(logged("POST /query/8").isEmpty());

        // 951 is the only close code seeded for the study.
        pick(reason, 951);
        popup.findViewById(R.id.lblBulkClose).performClick();
        waitFor("the close", () -> logged("POST /query/8").size() == 1);
        // After the close, the first card's query is gone, so the reloaded list holds no rows.
        waitRows("the reload", table, 0);
        JSONObject q = ws.find("queries", "qu_id", 901);
        assertEquals(2, q.getInt("qu_status"));
        assertEquals(951, q.getInt("close_code"));
        assertEquals("Checked with the site", q.getString("close_reason"));
        // Query 902 was never ticked and keeps status 1.
        assertEquals(1, ws.find("queries", "qu_id", 902).getInt("qu_status"));
    }

    // ---------------------------------------------------------------- R4 action items

    @Test
    public void r4_actionItemListsShowTheirRecords() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.action_items_report));
        waitFor("the action items", () -> shows(current.getString(R.string.data_changes_with_out_reason)));
        tap(current.getString(R.string.data_changes_with_out_reason));
        DataChangesFragment dc = screen(DataChangesFragment.class);
        View table = dc.getView().findViewById(R.id.tableView);
        // The single seeded change belongs to record 901, so the row shows N-001.
        waitRows("the data changes", table, 1);
        assertTrue(shows("N-001"));

        // page through with one row a page: the toolbar's filter reaches the server
        AAToolBar bar = dc.getView().findViewById(R.id.aaToolbar);
        // The rows-per-page box on the toolbar is set to 1 before Go is tapped.
        bar.txtRows.setText("1");
        bar.lblGo.performClick();
        // Go stays disabled until the reply has been shown
        waitFor("the saved filter", () -> logged("POST /report/21").size() == 1 && bar.lblGo.isEnabled());
        // The page size is stored in user 2's prefs under mv_rows, even on this data-change list.
        assertEquals(1, prefsOf(2).getInt("mv_rows"));

        // Back returns from the list to the action items menu.
        current.onBackPressed();
        waitFor("the action items again", () -> shows(current.getString(R.string.missing_scheduled_visits)));
        tap(current.getString(R.string.missing_scheduled_visits));
        // The missed-visit list is a separate fragment with its own tableView.
        MVVFragment mv = screen(MVVFragment.class);
        View mvTable = mv.getView().findViewById(R.id.tableView);
        // N-001 started 60 days ago and has Screening and Baseline: Week 4 (day 35) is missed; paging shows 1 a page
        waitRows("the missed visits", mvTable, 1);
        assertTrue(shows("Week 4"));
    }

    @Test
    public void r4_siteFilterNarrowsTheList() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.action_items_report));
        // The wait is on the saved drafts row, but open_query is tapped next, so the whole menu
        // has loaded by then.
        waitFor("the action items", () -> shows(current.getString(R.string.saved_draft_records)));
        tap(current.getString(R.string.open_query));
        View table = screen(com.quadetec.datatrakdirect.fragments.reports.aamenu.OpenQueriesFragment.class).getView().findViewById(R.id.tableView);
        // Both open queries sit on S-002's records at site 904, which gives two rows.
        waitRows("the records with open queries", table, 2);
        AAToolBar bar = current.findViewById(R.id.aaToolbar);
        // Site 903 holds N-001, which has no open query, so the filtered list is empty.
        pick(bar.ddSite, 903);
        bar.lblGo.performClick();
        waitRows("North Clinic only", table, 0);
        // Site 904 brings back both S-002 records.
        pick(bar.ddSite, 904);
        bar.lblGo.performClick();
        waitRows("South Clinic only", table, 2);
    }

    @Test
    public void r4_headerTapSortsByThatColumn() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.action_items_report));
        waitFor("the action items", () -> shows(current.getString(R.string.open_query)));
        tap(current.getString(R.string.open_query));
        View screen = screen(com.quadetec.datatrakdirect.fragments.reports.aamenu.OpenQueriesFragment.class).getView();
        // The list is waited for first, so the header tap sorts a loaded report.
        waitRows("the records with open queries", screen.findViewById(R.id.tableView), 2);
        String subject = current.getString(R.string.subject);
        // The Subject label is found inside the header only, and tapping it asks for a sorted
        // reload.
        find(screen.findViewById(R.id.ll_header), subject).performClick();
        // the tapped header is marked once the sorted report is shown
        waitFor("the sorted report", () -> logged("GET /report/22").size() == 2
                && find(screen.findViewById(R.id.ll_header), subject).getCurrentTextColor() == android.graphics.Color.YELLOW);
        // the second column (0 is the site) is the sort the service keeps
        assertEquals(1, prefsOf(2).getInt("mv_sort_col"));
    }

    @Test
    public void r4_refusedPageRequestCanBeRetried() throws Exception {
        // From here on, every POST /report/21 is answered with this error, so the saved filter is
        // refused each time.
        ws.on("POST", "/report/21", r -> standin.WebService.error("The filter could not be saved"));
        openAdminReports();
        tap(current.getString(R.string.action_items_report));
        waitFor("the action items", () -> shows(current.getString(R.string.data_changes_with_out_reason)));
        tap(current.getString(R.string.data_changes_with_out_reason));
        DataChangesFragment dc = screen(DataChangesFragment.class);
        waitRows("the data changes", dc.getView().findViewById(R.id.tableView), 1);
        AAToolBar bar = dc.getView().findViewById(R.id.aaToolbar);
        // Page 2 is requested so the reset to "1" checked below is visible.
        bar.txtPage.setText("2");
        bar.lblGo.performClick();
        waitFor("the refusal", () -> alertTitle().equals(current.getString(R.string.save_report_filter_failed)));
        // Go can be tapped again, and the page box shows the page on screen
        assertTrue(bar.lblGo.isEnabled());
        assertEquals("1", bar.txtPage.getText().toString());
    }


    // ---------------------------------------------------------------- R5 batch sign at a review level

    @Test
    public void r5_batchSignLocksTheWaitingRecords() throws Exception {
        ws.remove("review_levels", "st_id", 1);   // this is the study's only review level
        // The study's single review level is 951, open to role 1. After the batch sign, record 901
        // is expected to carry this level's wf_status, 10, as its form_status.
        ws.insert("review_levels", null, new JSONObject().put("wf_id", 951).put("st_id", 1).put("wf_name", "Data manager review")
                .put("wf_desc", "First review").put("wf_status", 10).put("wf_role_1", 1).put("wf_sign", false));
        openAdminReports();
        tap(current.getString(R.string.action_items_report));
        waitFor("the review level", () -> shows("Data manager review"));
        tap("Data manager review");
        // The review list appears once its fragment's view is in place.
        View t = table(com.quadetec.datatrakdirect.fragments.reports.aamenu.ReviewReportFragment.class, R.id.tableView);
        // N-001's saved visit waits; the draft, the record with errors and the one with an open query do not
        waitRows("the waiting records", t, 1);
        // nothing ticked: refused
        current.findViewById(R.id.lblSignSelected).performClick();
        idle();
        assertEquals(current.getString(R.string.no_records_selected), alertTitle());
        ShadowDialog.getLatestDialog().dismiss();
        ((SvCheckBox) current.findViewById(R.id.cbSelectAll)).performClick();
        current.findViewById(R.id.lblSignSelected).performClick();
        // Signing goes through the review window dialog, and its lblReview control confirms it.
        DialogFragment rw = waitForFragment(com.quadetec.datatrakdirect.fragments.subjects.formrender.ReviewWindowFragment.class);
        rw.requireDialog().getWindow().getDecorView().findViewById(R.id.lblReview).performClick();
        waitFor("the batch sign", () -> logged("POST /reviewlevel/7").size() == 1);
        waitFor("the record locked", () -> ws.find("records", "trans_id", 901).optInt("form_status") == 10);
        // Once 901 is signed, nothing remains waiting at this level.
        waitRows("nothing left to sign", t, 0);
    }

    @Test
    public void r5_reviewListHeaderTapReordersTheRecords() throws Exception {
        ws.remove("review_levels", "st_id", 1);
        ws.insert("review_levels", null, new JSONObject().put("wf_id", 951).put("st_id", 1).put("wf_name", "Data manager review")
                .put("wf_desc", "First review").put("wf_status", 10).put("wf_role_1", 1).put("wf_sign", false));
        rec(905, 902, 3, 1);   // S-002's saved visit waits as well
        openAdminReports();
        // The action items menu lists review levels by their names, as the next two steps use.
        tap(current.getString(R.string.action_items_report));
        waitFor("the review level", () -> shows("Data manager review"));
        tap("Data manager review");
        View screen = screen(com.quadetec.datatrakdirect.fragments.reports.aamenu.ReviewReportFragment.class).getView();
        RecyclerView t = screen.findViewById(R.id.tableView);
        // Both S-002's new saved visit and N-001's record wait at this level.
        waitRows("the waiting records", t, 2);
        // Before any tap, N-001 comes first. Its site, 903, is the lower site id.
        assertNotNull(find(t.getChildAt(0), "N-001"));
        // sorted by site: tapping that column reverses the list, each record once
        find(screen.findViewById(R.id.ll_header), current.getString(R.string.site)).performClick();
        // The second POST /report/24 is the reload after the header tap. Checking rows == 2 as
        // well shows that no record appears twice after the reversal.
        waitFor("the reversed list", () -> logged("POST /report/24").size() == 2 && rows(t) == 2
                && t.getChildAt(0) != null && find(t.getChildAt(0), "S-002") != null);
    }

    // ---------------------------------------------------------------- R6 jobs

    @Test
    public void r6_jobStatusListsAndClearsJobs() throws Exception {
        // The job belongs to study 1 and user 2, so the admin's job list shows it.
        ws.insert("jobs", "job_id", new JSONObject().put("st_id", 1).put("job_desc", "Nightly export").put("job_start", "2026-01-02")
                .put("job_status_txt", "Running").put("job_progress", "40%").put("user_id", 2));
        openAdminReports();
        tap(current.getString(R.string.action_items_report));
        waitFor("the action items", () -> shows(current.getString(R.string.job_status)));
        tap(current.getString(R.string.job_status));
        // Job status opens as a dialog fragment, so its text is searched inside the dialog's own
        // window.
        JobStatusFragment js = (JobStatusFragment) waitForFragment(JobStatusFragment.class);
        View sheet = js.requireDialog().getWindow().getDecorView();
        waitFor("the job", () -> find(sheet, "Nightly export") != null);
        sheet.findViewById(R.id.lblClearJob).performClick();
        idle();
        // The latest dialog is the confirmation that clearing raises, and lblOk accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.lblOk).performClick();
        // Both sides are checked: the service has no jobs left for the study, and the sheet no
        // longer shows the job.
        waitFor("the cleared list", () -> ws.findAll("jobs", "st_id", 1).isEmpty() && find(sheet, "Nightly export") == null);
    }

    // ---------------------------------------------------------------- R7 monitor report

    @Test
    public void r7_monitorReportAndItsFilter() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.monitor_report));
        MonitorReportFragment m = screen(MonitorReportFragment.class);
        View table = m.getView().findViewById(R.id.tableMonitorReport);
        // drafts are not monitored: three saved records
        waitRows("the monitor rows", table, 3);

        // Here the filter is a plain fragment with a view, not a dialog, so screen finds it.
        m.getView().findViewById(R.id.layoutInfo).performClick();
        FilterMonitorFragment fm = screen(FilterMonitorFragment.class);
        // GET /report/8 reads the saved filter. The status box shows value 1 once that reply has
        // been applied.
        waitFor("the saved filter", () -> logged("GET /report/8").size() == 1 && ((CustomDD) fm.getView().findViewById(R.id.ddStatus)).getCurrentValue() == 1);
        pick(fm.getView().findViewById(R.id.ddStatus), 2);
        ((EditText) fm.getView().findViewById(R.id.txtSubject)).setText("S-");
        // Going back from the filter saves it and reloads the report, which makes the second GET
        // /report/7 waited for below.
        fm.getView().findViewById(R.id.layoutBack).performClick();
        waitFor("the report again", () -> fragment(MonitorReportFragment.class) != null && fragment(MonitorReportFragment.class).getView() != null
                && logged("GET /report/7").size() == 2);
        // The table is looked up again from the fragment now present, rather than reusing the
        // earlier view.
        View table2 = fragment(MonitorReportFragment.class).getView().findViewById(R.id.tableMonitorReport);
        // awaiting verification at a subject like "S-": S-002's two records
        waitRows("the filtered rows", table2, 2);
        // The subject text is stored in user 2's prefs as mr_subject.
        assertEquals("S-", prefsOf(2).getString("mr_subject"));
    }

    // ---------------------------------------------------------------- R8 audits

    @Test
    public void r8_subjectRecordChangeAuditWithFilter() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.regulatory_audit_reports));
        waitFor("the audit menu", () -> shows(current.getString(R.string.subject_record_change_audit)));
        tap(current.getString(R.string.subject_record_change_audit));
        SiteUserAuditFragment a = screen(SiteUserAuditFragment.class);
        View table = a.getView().findViewById(R.id.tableAudit);
        // One row per change, and the seed has one.
        waitRows("the change", table, 1);
        assertTrue(shows("Typing slip"));
        // "72" is the change's new value.
        assertTrue(shows("72"));

        a.getView().findViewById(R.id.btnInfo).performClick();
        AuditFilterFragment af = (AuditFilterFragment) waitForFragment(AuditFilterFragment.class);
        View sheet = af.requireDialog().getWindow().getDecorView();
        // ll_content becomes visible once the filter's own loads are done.
        waitFor("the filter", () -> sheet.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        ((EditText) sheet.findViewById(R.id.txtSubProfileId)).setText("S-");
        sheet.findViewById(R.id.lblApply).performClick();
        // The second GET /report/10/3 is the reload after Apply.
        waitFor("the reload", () -> logged("GET /report/10/3").size() == 2);
        // The only change is on N-001's record, so a filter on subjects like "S-" leaves none.
        waitRows("no change for S-", table, 0);
    }

    @Test
    public void r8_subjectTransactionAuditListsEveryRecord() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.regulatory_audit_reports));
        waitFor("the audit menu", () -> shows(current.getString(R.string.subject_record_TNX_audit)));
        tap(current.getString(R.string.subject_record_TNX_audit));
        View table = screen(SiteUserAuditFragment.class).getView().findViewById(R.id.tableAudit);
        // One row per seeded record, four in all.
        waitRows("the transactions", table, 4);
        // Record 902 shows as saved as draft.
        assertTrue(shows("Saved as draft"));
    }


    // ---------------------------------------------------------------- R3 query summary

    @Test
    public void r3_querySummaryCountsQueriesByAge() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.query_summary_table));
        View t = table(com.quadetec.datatrakdirect.fragments.reports.QuerySummaryFragment.class, R.id.tableView);
        // The summary table is expected to hold six rows for the seeded queries.
        waitRows("the summary", t, 6);
        // the summary counts the same filtered queries the report lists: one closed, 60 days old
        assertTrue(shows("Closed"));
        assertTrue(shows("Over 60 days"));
    }

    // ---------------------------------------------------------------- R9 version differences

    @Test
    public void r9_versionDiffListsTheChangedFields() throws Exception {
        // Version 902, labelled 2.0, is a second version of the study. Its form adds a height
        // field to the weight field of version 1.
        ws.insert("versions", null, new JSONObject().put("ver_id", 902).put("st_id", 1).put("ver_version", "2.0").put("ver_status", 2)
                .put("ver_date", ws.today().toString()).put("ver_desc", "Adds height"));
        // Form 901 is pinned to version 1 so the two versions can be compared.
        ws.find("forms", "form_id", 901).put("ver_id", 1);
        ws.insert("forms", null, new JSONObject().put("form_id", 911).put("st_id", 1).put("level", 3).put("form_name", "Test Vitals")
                .put("ver_id", 902).put("form_data", new JSONObject().put("pages", new JSONArray().put(new JSONObject().put("fields",
                        new JSONArray().put(new JSONObject().put("_uid_", 11).put("fname", "weight"))
                                .put(new JSONObject().put("_uid_", 12).put("fname", "height").put("ftype", "number"))))).toString()));
        openAudit(R.string.study_version_diff_audit);
        com.quadetec.datatrakdirect.fragments.reports.VersionDiffFragment vd = screen(com.quadetec.datatrakdirect.fragments.reports.VersionDiffFragment.class);
        // Version cards show a label starting with the version and " - ". The rest of the label is
        // not matched.
        waitFor("the versions", () -> findStarting(current.getWindow().getDecorView(), "2.0 - ") != null);
        View card = findStarting(current.getWindow().getDecorView(), "2.0 - ");
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        idle();
        // Tapping a card asks the service for the differences through POST /version/8.
        waitFor("the differences", () -> logged("POST /version/8").size() == 1);
        waitFor("the added field", () -> shows("height"));
        assertTrue(shows("Added"));
    }

    // ---------------------------------------------------------------- R10 - R12 audits

    @Test
    public void r10_rightsAuditListsRightChanges() throws Exception {
        ws.insert("rights_audit", null, new JSONObject().put("st_id", 1).put("rra_date", ws.today().toString()).put("app_id", 6)
                .put("role_id", 2).put("right_name", "Edit forms").put("right_transaction", "Granted").put("user_id", 2));
        openAudit(R.string.rights_audit);
        // The expected count is every rights_audit row of study 1, including any the service
        // already held, not just the one inserted here.
        waitRows("the right changes", table(com.quadetec.datatrakdirect.fragments.reports.RoleRightsAuditFragment.class, R.id.tableAudit),
                ws.findAll("rights_audit", "st_id", 1).size());
        assertTrue(shows("Edit forms"));
        // The row's role_id 2 is expected to show by its name, Site Coordinator.
        assertTrue(shows("Site Coordinator"));
    }

    @Test
    public void r11_blindedFieldAuditListsBlindingChanges() throws Exception {
        ws.insert("field_blind_audit", null, new JSONObject().put("st_id", 1).put("fba_date", ws.today().toString())
                .put("fba_func_txt", "Field blinded").put("user_id", 2).put("role_id", 3).put("form_id", 901).put("field_name", "weight"));
        openAudit(R.string.blinded_field_audit);
        // As in r10, the count covers every field_blind_audit row of study 1.
        waitRows("the blindings", table(com.quadetec.datatrakdirect.fragments.reports.FieldBlindAuditFragment.class, R.id.tableAudit),
                ws.findAll("field_blind_audit", "st_id", 1).size());
        assertTrue(shows("Field blinded"));
        // The row shows user 2 by the admin's sign-in address.
        assertTrue(shows("admin@standin.test"));
    }

    @Test
    public void r12_versionOverrideAuditOpensItsDifferences() throws Exception {
        // Version 902 (2.0) has ver_status 1, unlike r9's version.
        ws.insert("versions", null, new JSONObject().put("ver_id", 902).put("st_id", 1).put("ver_version", "2.0").put("ver_status", 1));
        ws.find("forms", "form_id", 901).put("ver_id", 1);
        // This form keeps its fields directly under form_data, with no pages list.
        ws.insert("forms", null, new JSONObject().put("form_id", 911).put("st_id", 1).put("form_name", "Test Vitals").put("ver_id", 902)
                .put("form_data", new JSONObject().put("fields", new JSONArray().put(new JSONObject().put("_uid_", 13).put("fname", "pulse"))).toString()));
        // The override is by user 1, on form 901 version 1, with a reason. The list row shows that
        // reason, and tapping it opens the differences.
        ws.insert("version_overrides", null, new JSONObject().put("ov_id", 1).put("st_id", 1).put("ov_date", ws.today().toString())
                .put("form_id", 901).put("ver_id", 1).put("user_id", 1).put("reason", "Paper form used"));
        openAudit(R.string.ver_override_audit);
        View t = table(com.quadetec.datatrakdirect.fragments.reports.VOAuditFragment.class, R.id.tableAudit);
        waitRows("the override", t, 1);
        tap("Paper form used");
        // The override's differences arrive through POST /version/10.
        waitFor("the differences", () -> logged("POST /version/10").size() == 1);
        waitFor("the changed fields", () -> shows("pulse"));
    }


    // ---------------------------------------------------------------- R13 / R14 adjudication

    /** Marks the test form for adjudication with two choices and gives both S-002 records adjudicators. */
    private void adjudication() throws Exception {
        // Adjudication is switched on for the study before sign-in.
        studyFlag("use_adj", true);
        // form_data is replaced whole, so form 901 loses its page with the weight field and keeps
        // only the adjudication question and its two choices.
        ws.find("forms", "form_id", 901).put("form_data", new JSONObject().put("adjudicate", 1).put("adj_text", "Is this a serious event?")
                .put("adj_choices", new JSONArray().put(new JSONObject().put("value", 1).put("text", "Serious"))
                        .put(new JSONObject().put("value", 2).put("text", "Not serious"))).toString());
        // Both S-002 records, 903 and 904, are assigned to users 2 and 3.
        for (int trans : new int[]{903, 904}) {
            ws.insert("adj_assignments", null, new JSONObject().put("trans_id", trans).put("user_id", 2));
            ws.insert("adj_assignments", null, new JSONObject().put("trans_id", trans).put("user_id", 3));
        }
        // Both adjudicators vote 1 on record 903. Record 904 has no votes, so it is the one still
        // to be adjudicated.
        ws.insert("adjudications", "adj_id", new JSONObject().put("trans_id", 903).put("user_id", 2).put("adj_value", "1").put("date", ws.today().toString()));
        ws.insert("adjudications", "adj_id", new JSONObject().put("trans_id", 903).put("user_id", 3).put("adj_value", "1").put("date", ws.today().toString()));
    }

    @Test
    public void r13_adjudicatorListFiltersByProgress() throws Exception {
        adjudication();
        openAdminReports();
        tap(current.getString(R.string.adjudication_aa));
        View t = table(com.quadetec.datatrakdirect.fragments.reports.AdjReportFragment.class, R.id.table);
        // User 2 is assigned two records, 903 and 904.
        waitRows("the assigned records", t, 2);
        userPick(current.findViewById(R.id.ddRecordType), 1);
        // Choosing a progress filter saves it through POST /adjudicate/2.
        waitFor("the saved filter", () -> logged("POST /adjudicate/2").size() == 1);
        // Only record 904, which has no votes, remains.
        waitRows("the records not yet adjudicated", t, 1);
        // The chosen filter is kept on the user row as adj_filter_type.
        assertEquals(1, ws.find("users", "user_id", 2).getInt("adj_filter_type"));
    }

    @Test
    public void r14_moderatorSavesTheFinalOutcome() throws Exception {
        adjudication();
        // the moderator last looked at the test form
        ws.find("users", "user_id", 2).put("adj_filter_form", 901);
        openAdminReports();
        tap(current.getString(R.string.moderate_adjudication));
        com.quadetec.datatrakdirect.fragments.reports.ModeratorReportFragment m = screen(com.quadetec.datatrakdirect.fragments.reports.ModeratorReportFragment.class);
        // The visits of form 901 are loaded by a path ending in the form id.
        waitFor("the visits", () -> logged("GET /adjudicate/3/901").size() == 1);
        RecyclerView visits = m.getView().findViewById(R.id.recordTable);
        // One row per S-002 record: 903 and 904.
        waitFor("the visit rows", () -> visits.getAdapter() != null && visits.getAdapter().getItemCount() == 2);
        idle();
        // no outcome chosen: refused on the screen
        m.getView().findViewById(R.id.lblSave).performClick();
        idle();
        assertEquals(current.getString(R.string.select_final), alertTitle());
        ShadowDialog.getLatestDialog().dismiss();
        // an outcome but no visit: the service refuses it
        userPick(m.getView().findViewById(R.id.ddConclusion), 1);
        m.getView().findViewById(R.id.lblSave).performClick();
        waitFor("the refusal", () -> logged("POST /adjudicate/4").size() == 1 && alertTitle().equals(current.getString(R.string.error_saving_outcome)));
        // optInt falls back to -1, so this checks that the refused save left no trans_adj_final at
        // all.
        assertEquals(-1, ws.find("records", "trans_id", 903).optInt("trans_adj_final", -1));
        ShadowDialog.getLatestDialog().dismiss();
        // The first visit row is record 903, the one with the two votes.
        visits.getChildAt(0).performClick();
        // The votes request is matched with or without a record id after the slash.
        waitFor("the votes", () -> logged("GET /adjudicate/5/").size() + logged("GET /adjudicate/5/903").size() >= 1);
        // Both votes are value 1, so the choice "Serious" shows with a count of 2.
        waitFor("the vote counts", () -> shows("Serious (2)"));
        userPick(m.getView().findViewById(R.id.ddConclusion), 1);
        m.getView().findViewById(R.id.lblSave).performClick();
        // With a visit chosen, the outcome is stored on record 903 as trans_adj_final.
        waitFor("the outcome", () -> ws.find("records", "trans_id", 903).optInt("trans_adj_final") == 1);
    }

    // ---------------------------------------------------------------- R15 / R16 study events

    @Test
    public void r15_studyEventsListAndFilterByEvent() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.study_events_report));
        View t = table(com.quadetec.datatrakdirect.fragments.reports.StudyEventFragment.class, R.id.tableQueryReport);
        // One event per seeded record, four rows.
        waitRows("one event a record", t, 4);
        assertTrue(shows("Saved as draft"));
        current.findViewById(R.id.layoutInfo).performClick();
        DialogFragment ef = waitForFragment(com.quadetec.datatrakdirect.fragments.reports.EventFilterFragment.class);
        View sheet = ef.requireDialog().getWindow().getDecorView();
        // The choice list is waited for until it holds more than one entry after GET /report/12,
        // so the pick below finds its value.
        waitFor("the event filter", () -> logged("GET /report/12").size() == 1 && rowsOf((CustomDD) sheet.findViewById(R.id.ddEvent)) > 1);
        // Event 5 keeps only draft records.
        pick(sheet.findViewById(R.id.ddEvent), 5);
        sheet.findViewById(R.id.btnFilter).performClick();
        // Filtering saves the choice through POST /report/5 before the list reloads.
        waitFor("the saved filter", () -> logged("POST /report/5").size() == 1);
        // Record 902 is the only draft.
        waitRows("the drafts only", t, 1);
        // The event is stored in user 2's prefs as ev_event.
        assertEquals(5, prefsOf(2).getInt("ev_event"));
    }

    private static int rowsOf(CustomDD dd) {
        // Counts the entries of the inner Spinner's adapter, or 0 while it has none.
        Spinner sp = first(dd, Spinner.class);
        return sp.getAdapter() == null ? 0 : sp.getAdapter().getCount();
    }

    @Test
    public void r16_bulkUnlockReopensSignedRecords() throws Exception {
        // Record 903 is given form_status 10 before sign-in, the same status r5 sees on a signed
        // record.
        ws.find("records", "trans_id", 903).put("form_status", 10);
        openAdminReports();
        tap(current.getString(R.string.study_events_report));
        View t = table(com.quadetec.datatrakdirect.fragments.reports.StudyEventFragment.class, R.id.tableQueryReport);
        waitRows("the events", t, 4);
        // nothing ticked: refused
        current.findViewById(R.id.lblBulkClose).performClick();
        idle();
        assertEquals(current.getString(R.string.no_records_selected), alertTitle());
        ShadowDialog.getLatestDialog().dismiss();
        SvCheckBox box = null;
        // The loop takes the first laid-out row that carries an SvCheckBox, since not every row
        // need have one.
        for (int i = 0; i < ((RecyclerView) t).getChildCount() && box == null; i++) box = first(((RecyclerView) t).getChildAt(i), SvCheckBox.class);
        assertNotNull(box);
        box.performClick();
        current.findViewById(R.id.lblBulkClose).performClick();
        idle();
        // The latest dialog is the confirmation, and lblOk accepts the unlock.
        ShadowDialog.getLatestDialog().findViewById(R.id.lblOk).performClick();
        waitFor("the unlock", () -> logged("POST /reviewlevel/9").size() == 1);
        // The unlocked record is expected back at form_status 1.
        waitFor("the record reopened", () -> ws.find("records", "trans_id", 903).optInt("form_status") == 1);
        // The second GET /report/11 is the reload after the unlock.
        waitFor("the reload", () -> logged("GET /report/11").size() == 2);
    }

    // ---------------------------------------------------------------- R17 consent

    @Test
    public void r17_consentReportRevokesTheTickedConsents() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.consent_report));
        View t = table(com.quadetec.datatrakdirect.fragments.reports.ConsentReportFragment.class, R.id.tableConsent);
        // One row per subject: N-001 and S-002.
        waitRows("the subjects", t, 2);
        // N-001 has sub_consent true, and S-002 has no sub_consent at all.
        assertTrue(shows(current.getString(R.string.consented)));
        assertTrue(shows(current.getString(R.string.not_consented)));
        // nothing ticked: refused
        current.findViewById(R.id.lblRevoke).performClick();
        idle();
        assertEquals(current.getString(R.string.no_records_selected), alertTitle());
        ShadowDialog.getLatestDialog().dismiss();
        ((SvCheckBox) current.findViewById(R.id.cbSelectAll)).performClick();
        current.findViewById(R.id.lblRevoke).performClick();
        DialogFragment rr = waitForFragment(com.quadetec.datatrakdirect.fragments.reports.supportinglayouts.RevokeReasonFragment.class);
        View d = rr.requireDialog().getWindow().getDecorView();
        // With several subjects ticked, the dialog's button reads as a bulk revoke.
        assertEquals(current.getString(R.string.bulk_revoke_consent), ((TextView) d.findViewById(R.id.lblRevoke)).getText().toString());
        // no reason: refused
        d.findViewById(R.id.lblRevoke).performClick();
        idle();
        assertEquals(current.getString(R.string.consent_reason_required), alertTitle());
        ((EditText) d.findViewById(R.id.txtReason)).setText("Withdrew from the study");
        // With a reason typed, the revoke is sent.
        d.findViewById(R.id.lblRevoke).performClick();
        waitFor("the revoke", () -> logged("POST /report/17").size() == 1);
        waitFor("the reload", () -> logged("GET /report/17").size() == 2);
        JSONObject sub = ws.find("subjects", "sub_id", 901);
        // N-001 was the consented subject, and its consent is now false with the typed reason
        // stored.
        assertFalse(sub.getBoolean("sub_consent"));
        assertEquals("Withdrew from the study", sub.getString("revoke_reason"));
        waitFor("the revoked row", () -> shows(current.getString(R.string.consent_revoked)));
    }

    // ---------------------------------------------------------------- R18 participant progress

    @Test
    public void r18_participantProgressShowsEachVisit() throws Exception {
        // Both study flags are set before sign-in, so the menu and the progress view read them
        // when they load.
        studyFlag("epro", true);
        studyFlag("disp_tl", true);
        openAdminReports();
        tap(current.getString(R.string.part_prog));
        View t = table(com.quadetec.datatrakdirect.fragments.reports.PartProgFragment.class, R.id.tableProgress);
        // Three visit rows for N-001.
        waitRows("the visits", t, 3);
        // N-001 started 60 days ago: Screening and Baseline done, Week 4 overdue
        assertTrue(shows("Overdue"));
        // N-001's progress is loaded by a path ending in its subject id, 901, exactly once.
        assertTrue(logged("GET /report/18/901").size() == 1);
    }

    // ---------------------------------------------------------------- R19 eDiary report

    @Test
    public void r19_eDiaryReportLinksARecordToADiary() throws Exception {
        studyFlag("epro", true);
        // Diary 931 is the one eDiary defined for study 1.
        ws.insert("diaries", null, new JSONObject().put("ed_id", 931).put("st_id", 1).put("ed_name", "Sleep diary"));
        // Setting user 2's role in its first study to 1 applies to this report's load after
        // sign-in.
        ws.find("users", "user_id", 2).getJSONArray("studies").getJSONObject(0).put("role_id", 1);
        openAdminReports();
        tap(current.getString(R.string.ediary_report));
        // The subject records request is matched with or without a trailing path part.
        waitFor("the records", () -> logged("GET /subject/6/").size() >= 1 || !logged("GET /subject/6").isEmpty());
        View t = table(com.quadetec.datatrakdirect.fragments.reports.EDReportFragment.class, R.id.tableView);
        // N-001's two records, 901 and 902.
        waitRows("N-001's records", t, 2);
        ((RecyclerView) t).getChildAt(0).performClick();
        DialogFragment as = waitForFragment(com.quadetec.datatrakdirect.fragments.reports.supportinglayouts.AssignEDFragment.class);
        View d = as.requireDialog().getWindow().getDecorView();
        ((CSpinner) d.findViewById(R.id.ddDiary)).setSelection(931);
        d.findViewById(R.id.lblSave).performClick();
        waitFor("the link", () -> logged("POST /subject/14").size() == 1);
        // Exactly one record now carries ed_id 931.
        waitFor("the diary on the record", () -> ws.findAll("records", "ed_id", 931).size() == 1);
        waitFor("the diary shown", () -> shows("Sleep diary"));
    }

    /** C27: the EMPOWER study's own eDiary row (code 100) opens the same report. */
    @Test
    public void c27_empowerEDiaryRowOpensTheEDiaryReport() throws Exception {
        studyFlag("epro", false);   // no code-15 row: the only eDiary row is EMPOWER's
        // The study's name is changed before sign-in.
        ws.find("studies", "st_id", 1).put("st_name", "EMPOWER");
        openAdminReports();
        tap(current.getString(R.string.ediary_report));
        // The test only checks that the eDiary report's fragment comes up with its view.
        screen(com.quadetec.datatrakdirect.fragments.reports.EDReportFragment.class);
    }

    // ---------------------------------------------------------------- R20 report builder

    @Test
    public void r20_reportBuilderSavesANewDefinition() throws Exception {
        studyFlag("epro", true);
        openAdminReports();
        tap(current.getString(R.string.report_builder));
        com.quadetec.datatrakdirect.fragments.reports.RBFormsFragment rb = screen(com.quadetec.datatrakdirect.fragments.reports.RBFormsFragment.class);
        // the builder opens on a new definition
        waitFor("the builder", () -> logged("GET /role/1").size() >= 1 && shows(current.getString(R.string.define_new_report))
                && find(current.findViewById(R.id.llRoles), "Monitor") != null);
        // nothing filled in: refused
        current.findViewById(R.id.lblSaveReport).performClick();
        idle();
        // The save is refused when nothing has been filled in.
        assertEquals(current.getString(R.string.save_unsuccessful), alertTitle());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) current.findViewById(R.id.txtReportName)).setText("Vitals by subject");
        // Report type 5 is picked through the drop-down, which makes the app load that type's
        // forms.
        userPick(current.findViewById(R.id.ddReportType), 5);
        // the type's forms arrive with their own request (GET /form/1)
        waitFor("the forms", () -> find(current.findViewById(R.id.llIncludedForms), "Test Vitals") != null);
        // Form 901 is ticked in the included forms, then the Monitor role.
        tapBox(R.id.llIncludedForms, "Test Vitals");
        tapBox(R.id.llRoles, "Monitor");
        current.findViewById(R.id.lblSaveReport).performClick();
        waitFor("the save", () -> logged("POST /report/25").size() == 1);
        JSONObject saved = ws.find("custom_reports", "rpt_name", "Vitals by subject");
        assertNotNull(saved);
        assertEquals(5, saved.getInt("rpt_type"));
        // The saved definition lists form 901.
        assertEquals(901, saved.getJSONArray("forms").getInt(0));
        // Role 3 is what the Monitor box stands for in the saved roles.
        assertEquals(3, saved.getJSONArray("roles").getInt(0));
    }

    /** Ticks the checkbox labelled with this text inside the container. */
    private void tapBox(int container, String label) {
        // The label is searched within the container only. The climb then stops at the SvCheckBox
        // that encloses the label.
        View c = current.findViewById(container);
        TextView t = find(c, label);
        if (t == null) throw new AssertionError("no box " + label + " in " + texts());
        View v = t;
        while (!(v instanceof SvCheckBox)) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    // ---------------------------------------------------------------- R22 / R23 outcome and PDF reports

    @Test
    public void r22_outcomeSummaryListsTheStudyReports() throws Exception {
        // One outcome report for study 1.
        ws.insert("outcome_reports", null, new JSONObject().put("rpt_id", 1).put("st_id", 1).put("rpt_name", "Primary outcome by site"));
        openAdminReports();
        tap(current.getString(R.string.outcome_summary_reports));
        waitFor("the outcome report", () -> shows("Primary outcome by site"));
        // choosing a site reloads the list, which still holds the study's reports once each
        View screen = screen(com.quadetec.datatrakdirect.fragments.reports.OutcomeSummaryFragment.class).getView();
        // The current adapter is kept, so the reload can be told apart by a new adapter instance.
        RecyclerView.Adapter<?> before = ((RecyclerView) screen.findViewById(R.id.tableReports)).getAdapter();
        userPick(screen.findViewById(R.id.ddSite), 904);
        // each load shows its list through a new adapter
        waitFor("the reload", () -> logged("GET /dbmerge/1").size() == 2
                && ((RecyclerView) screen.findViewById(R.id.tableReports)).getAdapter() != before);
        // Choosing a site stores it on user 2's row as curr_site_id.
        assertEquals(904, ws.find("users", "user_id", 2).getInt("curr_site_id"));
        // After the reload, the row count equals the number of outcome_reports rows for study 1,
        // so no report appears twice.
        assertEquals(ws.findAll("outcome_reports", "st_id", 1).size(), rows(screen.findViewById(R.id.tableReports)));
    }

    @Test
    public void r23_pdfReportsListsTheStudyPdfs() throws Exception {
        // One PDF report for study 1. Only its description is checked on screen.
        ws.insert("pdf_reports", null, new JSONObject().put("st_id", 1).put("pdf_desc", "Annual safety summary"));
        openAdminReports();
        tap(current.getString(R.string.pdf_reports));
        waitFor("the PDF report", () -> shows("Annual safety summary"));
    }

    // ---------------------------------------------------------------- R21 medical coding

    @Test
    public void r21_medicalCodingAutocodesAndSavesCodes() throws Exception {
        // Coding set-up 941 codes form 901 with one review step for role 1. The second step has an
        // empty description and role -1.
        ws.insert("coding_configs", null, new JSONObject().put("mc_id", 941).put("st_id", 1).put("mc_name", "Adverse events")
                .put("mc_type", 1).put("mc_form", 901).put("mc_desc_1", "Coder review").put("mc_role_1", 1).put("mc_desc_2", "")
                .put("mc_role_2", -1));
        // Two coding entries, Headache on S-002's record 903 and Sore throat on record 904.
        ws.insert("coding_entries", null, new JSONObject().put("mc_id", 941).put("trans_id", 903).put("meddra_fld_fid", 21).put("medterm", "Headache"));
        ws.insert("coding_entries", null, new JSONObject().put("mc_id", 941).put("trans_id", 904).put("meddra_fld_fid", 21).put("medterm", "Sore throat"));
        // the seeded MedDRA dictionary holds Headache (10019211)
        openAdminReports();
        tap(current.getString(R.string.medical_coding));
        waitFor("the set-ups", () -> shows("Adverse events"));
        tap("Adverse events");
        View t = table(com.quadetec.datatrakdirect.fragments.reports.MeddraFragment.class, R.id.tableReports);
        // rowWith finds a row by its text, so the tests do not depend on which term comes first.
        waitRows("the coding records", t, 2);
        // autocode the first row (Headache): the dictionary has it
        int row = rowWith((RecyclerView) t, "Headache");
        ((RecyclerView) t).getChildAt(row).findViewById(R.id.btnAutoCode).performClick();
        // Autocoding sends POST /medcode/5 for the row.
        waitFor("the autocode", () -> logged("POST /medcode/5").size() == 1);
        // Both the stored entry and the table must show the code before the test moves on.
        waitFor("the code", () -> "10019211".equals(entry(903).optString("medcode")) && find(t, "10019211") != null);
        // The automatic match is stored as Exact.
        assertEquals("Exact", entry(903).optString("match_status"));
        // type a code for the other row and save it
        waitRows("the reload", t, 2);
        int other = rowWith((RecyclerView) t, "Sore throat");
        ((EditText) ((RecyclerView) t).getChildAt(other).findViewById(R.id.txtMedCode)).setText("10041367");
        ((RecyclerView) t).getChildAt(other).findViewById(R.id.btnSave).performClick();
        // A typed code is saved on record 904's entry.
        waitFor("the save", () -> "10041367".equals(entry(904).optString("medcode")));
        // A typed code is stored as Manual.
        assertEquals("Manual", entry(904).optString("match_status"));

        // a comment on the Headache record
        waitFor("the reload", () -> logged("POST /medcode/1/941").size() == 3 && findStarting(t, "Manual (") != null);
        // By now the list has been loaded three times: on open, after the autocode and after the
        // save. Its rows are counted again because the reload replaced them.
        waitRows("the records again", t, 2);
        ((RecyclerView) t).getChildAt(rowWith((RecyclerView) t, "Headache")).findViewById(R.id.btnComment).performClick();
        DialogFragment cf = waitForFragment(com.quadetec.datatrakdirect.fragments.reports.supportinglayouts.MeddraCommentFragment.class);
        View d = cf.requireDialog().getWindow().getDecorView();
        ((EditText) d.findViewById(R.id.txtComments)).setText("Confirmed with the site");
        // The adapter is kept, so the reload after the comment save can be seen as a new adapter.
        RecyclerView.Adapter<?> listed = ((RecyclerView) t).getAdapter();
        // The close control is what sends the comment here.
        d.findViewById(R.id.lblClose).performClick();
        // the list is fetched again after the save and shown through a new adapter
        waitFor("the comment", () -> "Confirmed with the site".equals(entry(903).optString("mcrec_comment"))
                && ((RecyclerView) t).getAdapter() != listed);

        // the dictionary search for the Headache record's term
        waitRows("the records again", t, 2);
        ((RecyclerView) t).getChildAt(rowWith((RecyclerView) t, "Headache")).findViewById(R.id.btnDetails).performClick();
        // The details button opens the dictionary search with its own table.
        View hits = table(com.quadetec.datatrakdirect.fragments.reports.supportinglayouts.MeddraSearchFragment.class, R.id.tableObjects);
        // The search is sent as POST /medcode/8.
        waitFor("the search", () -> logged("POST /medcode/8").size() == 1);
        // One dictionary hit for Headache.
        waitRows("the dictionary entry", hits, 1);
        assertTrue(shows("10019211"));
    }

    private JSONObject entry(int trans) {
        // Returns the first coding entry for the record, or an empty object, so optString gives ""
        // for a record with no entry.
        for (JSONObject e : ws.findAll("coding_entries", "trans_id", trans)) return e;
        return new JSONObject();
    }

    private static int rowWith(RecyclerView rv, String text) {
        // Only laid-out children are searched, and the index returned is a child index for
        // getChildAt, not an adapter position.
        for (int i = 0; i < rv.getChildCount(); i++) if (find(rv.getChildAt(i), text) != null) return i;
        throw new AssertionError("no row shows " + text);
    }

    // ---------------------------------------------------------------- R24 export

    @Test
    public void r24_exportSharesTheExcelFile() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.action_items_report));
        // The wait is on the saved drafts row, which is then tapped.
        waitFor("the action items", () -> shows(current.getString(R.string.saved_draft_records)));
        tap(current.getString(R.string.saved_draft_records));
        View table = screen(com.quadetec.datatrakdirect.fragments.reports.aamenu.DraftsFragment.class).getView().findViewById(R.id.tableView);
        // The only draft is N-001's record 902.
        waitRows("the drafts", table, 1);
        current.findViewById(R.id.btnExport).performClick();
        // The export ends by starting a share chooser, which the shadow activity records rather
        // than launching.
        waitFor("the share sheet", () -> shadowOf(current).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(current).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, which carries the file's uri as EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        assertTrue(uri.toString().endsWith("DraftRecords.xlsx") || uri.toString().contains(".xlsx"));
        // The export makes exactly one request to this image path.
        assertTrue(logged("GET /image/-19/-1/-1").size() == 1);
        // The file is read from the app's files directory, under Reports, by the uri's last path
        // segment.
        File file = new File(new File(current.getFilesDir(), "Reports"), uri.getLastPathSegment());
        String sheet = sheetText(file);
        // The sheet holds the draft's subject, N-001, and not S-002, which has no draft.
        assertTrue(sheet.contains("N-001"));
        assertFalse(sheet.contains("S-002"));
    }

    private static String sheetText(File xlsx) throws Exception {
        // An xlsx file is a zip archive. Only its first worksheet part is read, and the call
        // throws if the archive has no such part.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(xlsx))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
                if (e.getName().equals("xl/worksheets/sheet1.xml")) return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
        throw new AssertionError("no sheet in " + xlsx);
    }

    // ---------------------------------------------------------------- C27 / R8 / R21 a reply that comes after the user has left

    @Test
    public void c27_r8_r21_aReplyThatComesAfterTheUserLeftIsDropped() throws Exception {
        // One coding set-up and one entry are enough for the autocode and list holds below.
        ws.insert("coding_configs", null, new JSONObject().put("mc_id", 941).put("st_id", 1).put("mc_name", "Adverse events")
                .put("mc_type", 1).put("mc_form", 901).put("mc_desc_1", "Coder review").put("mc_role_1", 1).put("mc_role_2", -1));
        ws.insert("coding_entries", null, new JSONObject().put("mc_id", 941).put("trans_id", 903).put("meddra_fld_fid", 21).put("medterm", "Headache"));
        openAdminReports();
        tap(current.getString(R.string.regulatory_audit_reports));
        waitFor("the audit menu", () -> shows(current.getString(R.string.subject_record_change_audit)));
        tap(current.getString(R.string.subject_record_change_audit));
        // The audit report's view is kept for reopening its filter below.
        View report = screen(SiteUserAuditFragment.class).getView();

        // R8: the audit filter closed after Apply, before the service refuses the save
        report.findViewById(R.id.btnInfo).performClick();
        View filter = waitForFragment(AuditFilterFragment.class).requireDialog().getWindow().getDecorView();
        waitFor("the filter", () -> filter.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        // The filter save, POST /report/1, is held and will be answered with an error once let go.
        CountDownLatch save = hold("POST", "/report/1", standin.WebService.error("The filter could not be saved"));
        filter.findViewById(R.id.lblApply).performClick();
        idle();
        // The save is waited for until it is actually held, so the close below comes while it is
        // pending.
        waitHeld("POST /report/1");
        filter.findViewById(R.id.ll_Close).performClick();
        idle();
        // The held save is served once, after the filter has closed.
        letGo(save, "POST /report/1", 1);
        // ... and closed while each of its four loads is on its way
        Object[][] loads = {{"/site/1", new JSONObject().put("study_sites", new JSONArray())},
                {"/form/2", new JSONObject().put("form_list", new JSONArray())},
                {"/user/5", new JSONObject().put("user_list", new JSONArray())},
                {"/report/4", standin.WebService.error("The filter could not be read")}};
        // Each of the audit filter's four loads gets its own open, hold and close in turn.
        closeBeforeEachLoad(report.findViewById(R.id.btnInfo), AuditFilterFragment.class, R.id.ll_Close, loads);
        // After all the late replies, the audit report is still the visible screen.
        assertTrue(fragment(SiteUserAuditFragment.class).isVisible());

        // R21: the phone turned while a row's autocode is on its way (the progress indicator keeps every tap
        // off the screen meanwhile), then while the coding list is
        view(R.id.bottomMenu).findViewWithTag(current.getString(R.string.home)).performClick();
        // After the Home tab, found by its tag equal to the home label, Reports is opened again so
        // its menu loads anew.
        reportsTab();
        tap(current.getString(R.string.medical_coding));
        waitFor("the set-ups", () -> shows("Adverse events"));
        tap("Adverse events");
        RecyclerView rows = (RecyclerView) table(com.quadetec.datatrakdirect.fragments.reports.MeddraFragment.class, R.id.tableReports);
        // The single coding entry gives one row.
        waitRows("the coding record", rows, 1);
        // The autocode reply is an empty JSON object, held until the phone has turned.
        CountDownLatch code = hold("POST", "/medcode/5", new JSONObject());
        rows.getChildAt(0).findViewById(R.id.btnAutoCode).performClick();
        waitHeld("POST /medcode/5");
        turnThePhone();
        // The held autocode is served once, after the turn.
        letGo(code, "POST /medcode/5", 1);
        // The turned screen lands outside Reports, so the tab is opened again.
        reportsTab();
        tap(current.getString(R.string.medical_coding));
        waitFor("the set-ups", () -> shows("Adverse events"));
        // The count of list loads so far. letGo then expects exactly one more.
        int lists = served("POST /medcode/1/941");
        // hold is given the route with {mc_id} in it, while served and letGo count the logged
        // request, which has 941 in its place.
        CountDownLatch list = hold("POST", "/medcode/1/{mc_id}", new JSONObject().put("code_list", new JSONArray()));
        tap("Adverse events");
        waitHeld("POST /medcode/1/{mc_id}");
        turnThePhone();
        letGo(list, "POST /medcode/1/941", lists + 1);

        // C27: the phone turned while the report menu is on its way (once the turned screen's own load is done)
        waitForTab(R.string.reports);
        // The count of menu loads so far, including the turned screen's own load.
        int menus = served("GET /study/5");
        CountDownLatch menu = hold("GET", "/study/5", new JSONObject());
        tapReportsTab();
        waitHeld("GET /study/5");
        turnThePhone();
        // The held menu load is served once, after the turn.
        letGo(menu, "GET /study/5", menus + 1);
        // The Reports tab is still there after the late menu reply.
        waitForTab(R.string.reports);
    }

    // ---------------------------------------------------------------- R1 / R7 / R10 / R12 a report or filter left before its reply

    @Test
    public void r1_r7_r10_r12_aReportLeftBeforeItsReplyDropsIt() throws Exception {
        openAdminReports();
        // R7, R10, R12: each report left before its rows come, and the medical coding set-ups
        tapThenLeave(tappable(current.getString(R.string.medical_coding)), com.quadetec.datatrakdirect.fragments.reports.MCSelectFragment.class);
        tapThenLeave(tappable(current.getString(R.string.monitor_report)), MonitorReportFragment.class);
        tap(current.getString(R.string.regulatory_audit_reports));
        waitFor("the audit menu", () -> shows(current.getString(R.string.rights_audit)));
        tapThenLeave(tappable(current.getString(R.string.rights_audit)), com.quadetec.datatrakdirect.fragments.reports.RoleRightsAuditFragment.class);
        tapThenLeave(tappable(current.getString(R.string.ver_override_audit)), com.quadetec.datatrakdirect.fragments.reports.VOAuditFragment.class);

        // R1: the query filter closed while each of its five loads is on its way
        current.onBackPressed();
        idle();
        // Back from the audit menu shows the main menu again, where the query report is tapped.
        tap(current.getString(R.string.queries_report));
        View report = screen(NewQueryReportFragment.class).getView();
        // The report's list has an adapter before the filter is opened.
        waitFor("the query rows", () -> rows(report.findViewById(R.id.tableQueryReport)) >= 0);
        // Five filter loads, each given a reply of its own shape. The last is an empty object.
        Object[][] loads = {{"/query/8", new JSONObject().put("closequery_code_list", new JSONArray())},
                {"/visit/4", new JSONObject().put("int_list", new JSONArray())},
                {"/form/1", new JSONObject().put("form_list", new JSONArray())},
                {"/role/1", new JSONObject().put("role_list", new JSONArray())},
                {"/query/7", new JSONObject()}};
        closeBeforeEachLoad(report.findViewById(R.id.layoutInfo), QueryFilterFragment.class, R.id.btnClose, loads);
        // ... and closed after Apply, before the service refuses the save
        CountDownLatch save = hold("POST", "/query/3", standin.WebService.error("The filter could not be saved"));
        // The filter's save is held by the time this returns.
        View filter = applyQueryFilter(report);
        filter.findViewById(R.id.btnClose).performClick();
        idle();
        // The refused save is served once, after the sheet is closed.
        letGo(save, "POST /query/3", 1);
        // The query report is still visible after the late refusal.
        assertTrue(fragment(NewQueryReportFragment.class).isVisible());
        // ... and a save that the service takes after the phone was turned
        CountDownLatch taken = hold("POST", "/query/3", new JSONObject());
        applyQueryFilter(report);
        turnThePhone();
        // Two saves have now been served: the refused one and this accepted one.
        letGo(taken, "POST /query/3", 2);
    }

    /** Opens the query report's filter, taps Apply once it shows, and waits for the held save; the filter sheet. */
    private View applyQueryFilter(View report) {
        // The sheet is reached from the report's layoutInfo. Apply is tapped only once the content
        // is visible.
        report.findViewById(R.id.layoutInfo).performClick();
        View filter = waitForFragment(QueryFilterFragment.class).requireDialog().getWindow().getDecorView();
        waitFor("the filter", () -> filter.findViewById(R.id.scrollContent).getVisibility() == View.VISIBLE);
        filter.findViewById(R.id.lblApply).performClick();
        idle();
        // Returns only once the save has been held, so callers act while it is pending, and the
        // sheet view is handed back for the close.
        waitHeld("POST /query/3");
        return filter;
    }
}
