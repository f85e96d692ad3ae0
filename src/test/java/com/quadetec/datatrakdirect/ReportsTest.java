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

import com.quadetec.datatrakdirect.activities.HomeActivity;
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
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Reports tab jobs R1-R26: from sign-in through the Reports tab to each report, against the stand-in. */
@Config(qualifiers = "w411dp-h3000dp")
public class ReportsTest extends AppTestBase {

    // ---------------------------------------------------------------- records the reports are computed from

    /** Two subjects with four records, three queries, a data change and a site-user change. */
    private void seed() throws Exception {
        String today = ws.today().toString(), past = ws.today().minusDays(60).toString();
        // two sites of their own, the only ones the admin works at, keep the seeded records out of the counts
        ws.insert("sites", null, new JSONObject().put("site_id", 903).put("st_id", 1).put("site_name", "North Test Clinic").put("site_active", 1));
        ws.insert("sites", null, new JSONObject().put("site_id", 904).put("st_id", 1).put("site_name", "South Test Clinic").put("site_active", 1));
        ws.find("users", "user_id", 2).getJSONArray("studies").getJSONObject(0).put("site_ids", new JSONArray().put(903).put(904));
        ws.insert("forms", null, new JSONObject().put("form_id", 901).put("st_id", 1).put("level", 3).put("form_name", "Vital Signs")
                .put("form_data", new JSONObject().put("pages", new JSONArray().put(new JSONObject().put("fields",
                        new JSONArray().put(new JSONObject().put("_uid_", 11).put("fname", "weight"))))).toString()));
        ws.insert("subjects", null, new JSONObject().put("sub_id", 901).put("st_id", 1).put("site_id", 903)
                .put("sub_profile_id", "N-001").put("sub_start_date", past).put("sub_consent", true));
        ws.insert("subjects", null, new JSONObject().put("sub_id", 902).put("st_id", 1).put("site_id", 904)
                .put("sub_profile_id", "S-002").put("sub_start_date", today));
        rec(901, 901, 1, 1).put("reason_required", true).put("init_verify_date", past).put("init_verify_user_id", 3);
        rec(902, 901, 2, 5);
        rec(903, 902, 1, 1);
        rec(904, 902, 2, 2);
        ws.insert("queries", null, new JSONObject().put("qu_id", 901).put("trans_id", 903).put("qu_type", 3).put("qu_status", 1)
                .put("qu_last_msg_type", 1).put("qu_desc", "Weight out of range").put("qu_fld_name", "weight").put("qu_fld_id", 11)
                .put("qu_date", past).put("user_id", 0));
        ws.insert("queries", null, new JSONObject().put("qu_id", 902).put("trans_id", 904).put("qu_type", 2).put("qu_status", 1)
                .put("qu_last_msg_type", 2).put("qu_desc", "Please confirm the visit").put("qu_date", today).put("user_id", 3));
        ws.insert("queries", null, new JSONObject().put("qu_id", 903).put("trans_id", 901).put("qu_type", 2).put("qu_status", 2)
                .put("qu_desc", "Old question").put("qu_date", past).put("close_date", today).put("user_id", 3));
        ws.insert("query_codes", null, new JSONObject().put("qc_id", 951).put("st_id", 1).put("qc_type", 4).put("qc_desc", "Resolved"));
        ws.insert("record_changes", null, new JSONObject().put("trans_id", 901).put("change_date", today).put("fld_id", 11)
                .put("fld_label", "weight").put("oldvalue", "70").put("newvalue", "72").put("reason", "Typing slip").put("user_id", 1));
    }

    private JSONObject rec(int trans, int sub, int visit, int status) throws Exception {
        return ws.insert("records", null, new JSONObject().put("trans_id", trans).put("sub_id", sub).put("int_id", visit)
                .put("form_id", 901).put("ver_id", 1).put("form_status", status).put("user_id", 1)
                .put("trans_date", ws.today().minusDays(10 - visit).toString()));
    }

    // ---------------------------------------------------------------- driving the app

    /** Signs in from the launcher and opens the Reports tab. */
    private void openReports(String email, String pwd) throws Exception {
        seed();
        launch();
        waitFor("the user choice", () -> view(R.id.ll_userSelection) != null && view(R.id.ll_userSelection).getVisibility() == View.VISIBLE);
        click(R.id.lblClinician);
        next();
        type(R.id.rtxtEmail, email);
        type(R.id.rtxtPassword, pwd);
        click(R.id.lblSignIn);
        waitFor("Home", () -> {
            Intent i = shadowOf(current).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(HomeActivity.class.getName());
        });
        next();
        String reports = current.getString(R.string.reports);
        waitFor("the tabs", () -> view(R.id.bottomMenu).findViewWithTag(reports) != null);
        view(R.id.bottomMenu).findViewWithTag(reports).performClick();
        waitFor("the reports menu", () -> find(current.getString(R.string.queries_report)) != null || find(current.getString(R.string.monitor_report)) != null);
    }

    private void openAdminReports() throws Exception {
        openReports("admin@standin.test", "Admin#2026");
    }

    /** The visible TextView showing exactly this text on the current screen, or null. */
    private TextView find(String text) {
        return find(current.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Taps the row or button showing the text (the nearest view that takes clicks). */
    private void tap(String text) {
        View v = find(text);
        if (v == null) throw new AssertionError("nothing shows \"" + text + "\"; the screen shows " + texts());
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        if (v == null) throw new AssertionError("\"" + text + "\" takes no taps");
        v.performClick();
        idle();
    }

    private boolean shows(String text) {
        if (find(text) != null) return true;
        System.out.println("NOT SHOWN: " + text + " in " + texts());
        return false;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> cls) {
        for (Fragment f : ((AppCompatActivity) current).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return (T) f;
        return null;
    }

    private <T extends Fragment> T screen(Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> fragment(cls) != null && fragment(cls).getView() != null);
        return fragment(cls);
    }

    /** Waits until the table holds n rows; a timeout names what it holds and the last calls. */
    private void waitRows(String what, View table, int n) {
        try {
            waitFor(what, () -> rows(table) == n);
            // one more frame lays the rows out
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        } catch (AssertionError e) {
            List<String> log = new ArrayList<>(ws.log);
            throw new AssertionError(what + ": " + rows(table) + " rows, not " + n + "; last calls "
                    + log.subList(Math.max(0, log.size() - 6), log.size()));
        }
    }

    private static int rows(View table) {
        RecyclerView rv = (RecyclerView) table;
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The latest CAlert's title, or "". */
    private static String alertTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(R.id.lblTitle);
        return t == null || !d.isShowing() ? "" : t.getText().toString();
    }

    /** Picks the choice with this value in a CustomDD, as a tap on it and the list would. */
    private static void pick(CustomDD dd, int value) {
        dd.setSelection(value);
    }

    private List<String> logged(String prefix) {
        List<String> out = new ArrayList<>();
        synchronized (ws.log) {
            for (String s : ws.log) if (s.startsWith(prefix)) out.add(s);
        }
        return out;
    }

    // ---------------------------------------------------------------- R1 / R2 query report

    @Test
    public void r1_queryReportShowsTheCardsAndFilters() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.queries_report));
        NewQueryReportFragment f = screen(NewQueryReportFragment.class);
        View table = f.getView().findViewById(R.id.tableQueryReport);
        waitFor("the query rows", () -> rows(table) >= 0);
        // the first card lists the queries waiting for the site: only the field query on S-002
        assertEquals(1, rows(table));
        assertTrue(shows("Weight out of range"));
        card(f, 7);
        waitRows("all queries", table, 3);

        // filter: closed queries only
        f.getView().findViewById(R.id.layoutInfo).performClick();
        idle();
        QueryFilterFragment qf = (QueryFilterFragment) waitForFragment(QueryFilterFragment.class);
        View sheet = qf.requireDialog().getWindow().getDecorView();
        waitFor("the filter", () -> sheet.findViewById(R.id.scrollContent).getVisibility() == View.VISIBLE);
        ((CSpinner) sheet.findViewById(R.id.ddStatus1)).setSelection(2);
        sheet.findViewById(R.id.lblApply).performClick();
        waitFor("the filtered report", () -> logged("POST /report/4").size() >= 3);
        assertEquals(2, prefsOf(2).getInt("qs_status"));
        card(f, 7);
        waitRows("the closed query only", table, 1);
        assertTrue(shows("Old question"));
    }

    /** Taps the query report's category card at this position (7 is "All queries"). */
    private void card(NewQueryReportFragment f, int index) {
        ViewGroup cards = f.getView().findViewById(R.id.llReportItems);
        cards.getChildAt(index).performClick();
        idle();
    }

    private DialogFragment waitForFragment(Class<? extends DialogFragment> cls) {
        waitFor(cls.getSimpleName(), () -> fragment(cls) != null && fragment(cls).getDialog() != null);
        return fragment(cls);
    }

    private JSONObject prefsOf(int userId) {
        return ws.find("report_prefs", "user_id", userId);
    }

    @Test
    public void r2_bulkCloseClosesTheTickedQueries() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.queries_report));
        NewQueryReportFragment f = screen(NewQueryReportFragment.class);
        View table = f.getView().findViewById(R.id.tableQueryReport);
        waitRows("the query rows", table, 1);

        // nothing ticked: refused with an alert, nothing sent
        f.getView().findViewById(R.id.lblBulkClose).performClick();
        idle();
        assertEquals("No Queries Selected", alertTitle());
        ShadowDialog.getLatestDialog().dismiss();

        SvCheckBox box = first(((RecyclerView) table).getChildAt(0), SvCheckBox.class);
        box.performClick();
        f.getView().findViewById(R.id.lblBulkClose).performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        CustomDD reason = popup.findViewById(R.id.ddCloseReason);
        ((EditText) popup.findViewById(R.id.txtQueryComment)).setText("Checked with the site");
        // no reason picked: refused
        popup.findViewById(R.id.lblBulkClose).performClick();
        idle();
        assertEquals("Incomplete Data", alertTitle());
        assertTrue(logged("POST /query/8").isEmpty());

        pick(reason, 951);
        popup.findViewById(R.id.lblBulkClose).performClick();
        waitFor("the close", () -> logged("POST /query/8").size() == 1);
        waitRows("the reload", table, 0);
        JSONObject q = ws.find("queries", "qu_id", 901);
        assertEquals(2, q.getInt("qu_status"));
        assertEquals(951, q.getInt("close_code"));
        assertEquals("Checked with the site", q.getString("close_reason"));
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
        waitRows("the data changes", table, 1);
        assertTrue(shows("N-001"));

        // page through with one row a page: the toolbar's filter reaches the server
        AAToolBar bar = dc.getView().findViewById(R.id.aaToolbar);
        bar.txtRows.setText("1");
        bar.lblGo.performClick();
        waitFor("the saved filter", () -> logged("POST /report/21").size() == 1);
        assertEquals(1, prefsOf(2).getInt("mv_rows"));

        current.onBackPressed();
        waitFor("the action items again", () -> shows(current.getString(R.string.missing_scheduled_visits)));
        tap(current.getString(R.string.missing_scheduled_visits));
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
        waitFor("the action items", () -> shows(current.getString(R.string.saved_draft_records)));
        tap(current.getString(R.string.open_query));
        View table = screen(com.quadetec.datatrakdirect.fragments.reports.aamenu.OpenQueriesFragment.class).getView().findViewById(R.id.tableView);
        waitRows("the records with open queries", table, 2);
        AAToolBar bar = current.findViewById(R.id.aaToolbar);
        pick(bar.ddSite, 903);
        bar.lblGo.performClick();
        waitRows("North Clinic only", table, 0);
        pick(bar.ddSite, 904);
        bar.lblGo.performClick();
        waitRows("South Clinic only", table, 2);
    }

    // ---------------------------------------------------------------- R6 jobs

    @Test
    public void r6_jobStatusListsAndClearsJobs() throws Exception {
        ws.insert("jobs", "job_id", new JSONObject().put("st_id", 1).put("job_desc", "Nightly export").put("job_start", "2026-01-02")
                .put("job_status_txt", "Running").put("job_progress", "40%").put("user_id", 2));
        openAdminReports();
        tap(current.getString(R.string.action_items_report));
        waitFor("the action items", () -> shows(current.getString(R.string.job_status)));
        tap(current.getString(R.string.job_status));
        JobStatusFragment js = (JobStatusFragment) waitForFragment(JobStatusFragment.class);
        View sheet = js.requireDialog().getWindow().getDecorView();
        waitFor("the job", () -> find(sheet, "Nightly export") != null);
        sheet.findViewById(R.id.lblClearJob).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.lblOk).performClick();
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

        m.getView().findViewById(R.id.layoutInfo).performClick();
        FilterMonitorFragment fm = screen(FilterMonitorFragment.class);
        waitFor("the saved filter", () -> logged("GET /report/8").size() == 1 && ((CustomDD) fm.getView().findViewById(R.id.ddStatus)).getCurrentValue() == 1);
        pick(fm.getView().findViewById(R.id.ddStatus), 2);
        ((EditText) fm.getView().findViewById(R.id.txtSubject)).setText("S-");
        fm.getView().findViewById(R.id.layoutBack).performClick();
        waitFor("the report again", () -> fragment(MonitorReportFragment.class) != null && fragment(MonitorReportFragment.class).getView() != null
                && logged("GET /report/7").size() == 2);
        View table2 = fragment(MonitorReportFragment.class).getView().findViewById(R.id.tableMonitorReport);
        // awaiting verification at a subject like "S-": S-002's two records
        waitRows("the filtered rows", table2, 2);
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
        waitRows("the change", table, 1);
        assertTrue(shows("Typing slip"));
        assertTrue(shows("72"));

        a.getView().findViewById(R.id.btnInfo).performClick();
        AuditFilterFragment af = (AuditFilterFragment) waitForFragment(AuditFilterFragment.class);
        View sheet = af.requireDialog().getWindow().getDecorView();
        waitFor("the filter", () -> sheet.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        ((EditText) sheet.findViewById(R.id.txtSubProfileId)).setText("S-");
        sheet.findViewById(R.id.lblApply).performClick();
        waitFor("the reload", () -> logged("GET /report/10/3").size() == 2);
        waitRows("no change for S-", table, 0);
    }

    @Test
    public void r8_subjectTransactionAuditListsEveryRecord() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.regulatory_audit_reports));
        waitFor("the audit menu", () -> shows(current.getString(R.string.subject_record_TNX_audit)));
        tap(current.getString(R.string.subject_record_TNX_audit));
        View table = screen(SiteUserAuditFragment.class).getView().findViewById(R.id.tableAudit);
        waitRows("the transactions", table, 4);
        assertTrue(shows("Saved as draft"));
    }

    // ---------------------------------------------------------------- R24 export

    @Test
    public void r24_exportSharesTheExcelFile() throws Exception {
        openAdminReports();
        tap(current.getString(R.string.action_items_report));
        waitFor("the action items", () -> shows(current.getString(R.string.saved_draft_records)));
        tap(current.getString(R.string.saved_draft_records));
        View table = screen(com.quadetec.datatrakdirect.fragments.reports.aamenu.DraftsFragment.class).getView().findViewById(R.id.tableView);
        waitRows("the drafts", table, 1);
        current.findViewById(R.id.btnExport).performClick();
        waitFor("the share sheet", () -> shadowOf(current).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(current).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        assertTrue(uri.toString().endsWith("DraftRecords.xlsx") || uri.toString().contains(".xlsx"));
        assertTrue(logged("GET /image/-19/-1/-1").size() == 1);
        File file = new File(new File(current.getFilesDir(), "Reports"), uri.getLastPathSegment());
        String sheet = sheetText(file);
        assertTrue(sheet.contains("N-001"));
        assertFalse(sheet.contains("S-002"));
    }

    private static String sheetText(File xlsx) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(xlsx))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
                if (e.getName().equals("xl/worksheets/sheet1.xml")) return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
        throw new AssertionError("no sheet in " + xlsx);
    }
}
