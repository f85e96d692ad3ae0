package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.DashBoardFragment;
import com.quadetec.datatrakdirect.fragments.SubjectsFragment;
import com.quadetec.datatrakdirect.fragments.dashBoard.ChartLayout;
import com.quadetec.datatrakdirect.fragments.dashBoard.FullChartFragment;
import com.quadetec.datatrakdirect.fragments.reports.AAReportFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** The Dashboard tab (C10): figures from the records, the site drop-down, drill-down from tables and charts. */
public class DashboardTest extends AppTestBase {

    @Test
    public void c10_theDashboardShowsFiguresFromTheRecordsAndFollowsTheSite() throws Exception {
        // one more subject at South Clinic, with a draft visit record that has an open query
        JSONObject sub = ws.insert("subjects", "sub_id", new JSONObject().put("st_id", 1).put("site_id", 2).put("sub_profile_id", "SC-900"));
        JSONObject rec = ws.insert("records", "trans_id", new JSONObject().put("st_id", 1).put("sub_id", sub.getInt("sub_id"))
                .put("site_id", 2).put("form_id", 102).put("int_id", 1).put("form_status", 5));
        ws.insert("queries", "qu_id", new JSONObject().put("trans_id", rec.getInt("trans_id")).put("qu_status", 1));
        // and an adverse event (form 104)
        ws.insert("records", "trans_id", new JSONObject().put("st_id", 1).put("sub_id", sub.getInt("sub_id"))
                .put("site_id", 2).put("form_id", 104).put("int_id", 0).put("form_status", 1));

        openDashboard();
        assertEquals(String.valueOf(subjects(0)), tally(R.id.ll_TableSSProgress, R.string.actual_subjects));
        assertEquals(String.valueOf(drafts(0)), tally(R.id.ll_TableStudyProgress, R.string.draft_CRFs));
        assertEquals(String.valueOf(openQueries(0)), tally(R.id.ll_TableQrySummary, R.string.open_queries));
        assertEquals(percent(aeSubjects(0), subjects(0)), tally(R.id.ll_TableAdverseEvents, R.string.percent_of_participant_with_one_adverse_event));

        // South Clinic only: the figures are recomputed for that site
        view(R.id.ddSite1).performClick();
        first(view(R.id.ddSite1), Spinner.class).setSelection(2);
        waitFor("the South Clinic figures", () -> String.valueOf(subjects(2)).equals(tally(R.id.ll_TableSSProgress, R.string.actual_subjects)));
        assertEquals(2, ws.find("users", "user_id", 2).getInt("curr_site_id"));
        assertEquals(String.valueOf(drafts(2)), tally(R.id.ll_TableStudyProgress, R.string.draft_CRFs));
        assertEquals(String.valueOf(openQueries(2)), tally(R.id.ll_TableQrySummary, R.string.open_queries));
        assertEquals("1", tally(R.id.ll_TableSSProgress, R.string.actual_sites));
        assertEquals(percent(aeSubjects(2), subjects(2)), tally(R.id.ll_TableAdverseEvents, R.string.percent_of_participant_with_one_adverse_event));
    }

    @Test
    public void c10_aTableRowOpensItsListAndAChartOpensTheFullChart() throws Exception {
        // a study that records no withdrawal reasons shows no withdrawal card; with no subjects the AE share is 0
        ws.find("dashboard_settings", "st_id", 1).put("use_wd_reason", false);
        for (JSONObject s : ws.all("subjects")) s.put("deleted", true);
        ws.remove("review_levels", "st_id", 1);   // this is the study's only review level
        ws.insert("review_levels", "wf_id", new JSONObject().put("st_id", 1).put("wf_name", "Monitor review").put("wf_status", 10));
        HomeActivity home = openDashboard();
        assertEquals(View.GONE, view(R.id.cardSW).getVisibility());
        assertEquals("0", tally(R.id.ll_TableAdverseEvents, R.string.percent_of_participant_with_one_adverse_event));

        // a tap on a chart opens it full size, with its title
        ViewGroup pies = view(R.id.ll_PieQueryChart);
        ChartLayout chart = (ChartLayout) pies.getChildAt(0);
        chart.getChildAt(chart.getChildCount() - 1).performClick();
        idle();
        FullChartFragment full = (FullChartFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(full);
        assertEquals("Query Status Chart", ((TextView) full.getDialog().findViewById(R.id.navTitle)).getText().toString());
        full.getDialog().findViewById(R.id.ll_Close).performClick();
        idle();

        // the "Draft CRFs" row opens the drafts list (action-item type 3)
        row(R.id.ll_TableStudyProgress, R.string.draft_CRFs).performClick();
        idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        assertTrue(shown instanceof AAReportFragment);
        assertEquals(3, shown.requireArguments().getInt("aaType"));

        // back on the dashboard, the first review level's row opens that level's list (type 10)
        home.getSupportFragmentManager().popBackStack();
        waitFor("the dashboard again", () -> dashboard(home) != null && findAny(view(R.id.ll_TableRLChart), "Monitor review") != null);
        findAny(view(R.id.ll_TableRLChart), "Monitor review").performClick();
        idle();
        shown = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        assertTrue(shown instanceof AAReportFragment);
        assertEquals(10, shown.requireArguments().getInt("aaType"));
    }

    @Test
    public void c10_withdrawalsShowByReasonOnlyWhenTheStudyUsesThem() throws Exception {
        ws.find("subjects", "sub_id", 3).put("sub_wd", true).put("wd_reason", "Moved away");
        openDashboard();
        assertEquals(View.VISIBLE, view(R.id.cardSW).getVisibility());
        assertEquals("1", tally(R.id.ll_TableStudyWithdrawal, R.string.total_subjects_withdrawn));
        assertEquals("1", tallyOf(R.id.ll_TableStudyWithdrawal, "Moved away"));
    }

    @Test
    public void c10_withdrawalsSwitchedOnLaterShowOnARefresh() throws Exception {
        JSONObject settings = ws.find("dashboard_settings", "st_id", 1).put("use_wd", false);
        HomeActivity home = openDashboard();
        assertEquals(View.GONE, view(R.id.cardSW).getVisibility());
        settings.put("use_wd", true);
        dashboard(home).loadSystem();
        waitFor("the withdrawals", () -> view(R.id.cardSW).getVisibility() == View.VISIBLE);
        assertEquals("0", tally(R.id.ll_TableStudyWithdrawal, R.string.total_subjects_withdrawn));
    }

    // Fault: DashBoardFragment, a reply that came after the user had left the Dashboard ran on the
    // detached screen and crashed the app (requireContext, requireActivity).
    @Test
    public void c10_aReplyThatComesAfterTheUserLeftTheDashboardIsDropped() throws Exception {
        // the site progress, the last of the load, comes once the user has gone to Subjects
        CountDownLatch held = hold("GET", "/report/6", new JSONObject(get("/report/6")));
        HomeActivity home = openDashboard();
        waitHeld("GET /report/6");
        home.bottomMenu.findViewWithTag(home.getString(R.string.subjects)).performClick();
        idle();
        letGo(held, "GET /report/6", 2);
        waitFor("the Subjects tab", () -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof SubjectsFragment);
    }

    // ------------------------------------------------------------------ helpers

    /** The stand-in's reply to a GET for the study administrator. */
    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ws.baseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin@standin.test:Admin#2026".getBytes(StandardCharsets.UTF_8)));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signs in as the study administrator (both sites) and opens the Dashboard tab. */
    private HomeActivity openDashboard() {
        HomeActivity home = signIn("admin@standin.test", "Admin#2026");
        home.bottomMenu.findViewWithTag(home.getString(R.string.dashboard)).performClick();
        waitFor("the dashboard figures", () -> dashboard(home) != null && row(R.id.ll_TableSSProgress, R.string.actual_subjects) != null
                && row(R.id.ll_TableQrySummary, R.string.open_queries) != null);
        return home;
    }

    private static DashBoardFragment dashboard(HomeActivity home) {
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        return f instanceof DashBoardFragment ? (DashBoardFragment) f : null;
    }

    /** Subjects of the study at the site (0: all sites). */
    private int subjects(int site) {
        int n = 0;
        for (JSONObject s : ws.findAll("subjects", "st_id", 1))
            if (!s.optBoolean("deleted") && (site == 0 || s.optInt("site_id") == site)) n++;
        return n;
    }

    private static String percent(int part, int whole) {
        return String.valueOf(Math.round(part * 100f / whole));
    }

    /** Draft records of those subjects. */
    private int drafts(int site) {
        int n = 0;
        for (JSONObject r : ws.findAll("records", "form_status", 5)) if (atSite(r, site)) n++;
        return n;
    }

    /** Open queries on the records of those subjects. */
    private int openQueries(int site) {
        int n = 0;
        for (JSONObject q : ws.all("queries")) {
            JSONObject r = ws.find("records", "trans_id", q.optInt("trans_id"));
            if (r != null && !q.optBoolean("closed") && q.optInt("qu_status", 1) != 2 && atSite(r, site)) n++;
        }
        return n;
    }

    /** Subjects with an adverse event (a saved record of the AE form, 104). */
    private int aeSubjects(int site) {
        Set<Integer> subs = new HashSet<>();
        for (JSONObject r : ws.findAll("records", "form_id", 104))
            if (r.optInt("form_status") != 5 && atSite(r, site)) subs.add(r.optInt("sub_id"));
        return subs.size();
    }

    private boolean atSite(JSONObject record, int site) {
        JSONObject s = ws.find("subjects", "sub_id", record.optInt("sub_id"));
        return s != null && !record.optBoolean("deleted") && s.optInt("st_id") == 1 && !s.optBoolean("deleted")
                && (site == 0 || s.optInt("site_id") == site);
    }

    /** The description cell of a table row (a tap on it opens the row). */
    private View row(int table, int desc) {
        return findAny(view(table), current.getString(desc));
    }

    private String tally(int table, int desc) {
        return tallyOf(table, current.getString(desc));
    }

    /** The count beside a description in a two-column table. */
    private String tallyOf(int table, String desc) {
        TextView label = findAny(view(table), desc);
        if (label == null) return null;
        ViewGroup row = (ViewGroup) label.getParent();
        return ((TextView) row.getChildAt(row.indexOfChild(label) + 1)).getText().toString();
    }
}
