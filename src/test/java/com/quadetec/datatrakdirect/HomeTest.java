/*
 * Exercises the signed-in home shell under Robolectric: each test changes the records the app will
 * read, signs in through the base class, then checks the views, the fragment in home_container and
 * the records written back. Changes made before signIn reach the first load; changes made
 * afterwards only show once the system reloads, through pull or HomeActivity.loadSystem. Reloads
 * finish asynchronously, so checks that follow them sit behind waitFor polls that compare the
 * container fragment with the instance seen before. The private helpers read views by id, find
 * bottom tabs by their string tag, collect texts depth first and read the newest dialog or popup
 * window.
 */
package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.activities.OpeningPageActivity;
import com.quadetec.datatrakdirect.cviews.PieChartView;
import com.quadetec.datatrakdirect.fragments.MenuFragment;
import com.quadetec.datatrakdirect.fragments.ReportsFragment;
import com.quadetec.datatrakdirect.fragments.SubjectsFragment;
import com.quadetec.datatrakdirect.fragments.menu.MyUserAccountFragment;
import com.quadetec.datatrakdirect.fragments.menu.PaymentFragment;
import com.quadetec.datatrakdirect.fragments.menu.ePRO.SelectICFragment;
import com.quadetec.datatrakdirect.fragments.menu.ePRO.ePROFormsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/** The home shell: Home screen (C9), reports by rights (C27), help mode (C28), idle timeout and sign-out (C29). */
public class HomeTest extends AppTestBase {

    /**
     * The two accounts the tests sign in with, an administrator and a site coordinator; each test
     * passes the matching password to signIn and reuses the email to look up the same user's
     * record afterwards.
     */
    private static final String ADMIN = "admin@standin.test", COORDINATOR = "clinician@standin.test";

    /**
     * Covers the full Home cycle: the study and role header, the chart and notice cards, a role
     * switch that is written back, a notice dismissal that survives a reload, and the main action.
     */
    @Test
    public void c9_homeShowsTheStudyAndSwitchesRoleAndDismissesTheNotice() throws Exception {
        // the host's trial runs (set by the test only), so Home offers the subjects
        ws.find("hosts", "host_id", 1).put("start_date", ws.today().toString());
        // notices saved from the admin screen (A33), dated as the app sends them: next month's and last month's
        DateTimeFormatter app = DateTimeFormatter.ofPattern("dd-MMM-yyyy '12:00 AM'", Locale.US);
        // Both notices start on the first of a month one month away from the current one and end
        // the day before the following first, so neither covers today; the notice card asserted
        // below must come from another note, which is why the check looks for maintenance wording
        // rather than "Not today".
        for (LocalDate start : new LocalDate[]{ws.today().withDayOfMonth(1).plusMonths(1), ws.today().withDayOfMonth(1).minusMonths(1)})
            ws.insert("notes", "note_id", new JSONObject().put("note_title", "Not today").put("note_txt", "Not today").put("active", true)
                    .put("start_date", start.format(app)).put("stop_date", start.plusMonths(1).minusDays(1).format(app)));
        // signIn hands back the HomeActivity whose fragment manager the later reload checks
        // compare against.
        HomeActivity home = signIn(ADMIN, "Admin#2026");
        assertEquals("Demo Study", ((android.widget.TextView) view(R.id.lblStudy)).getText().toString());
        assertTrue(text(R.id.lblNameRole).endsWith("Study Administrator"));
        assertEquals(home.getString(R.string.access_my_subjects), text(R.id.lblFunc));
        // The chart area must hold exactly two children, the first a PieChartView.
        assertEquals(2, ((ViewGroup) view(R.id.llChart)).getChildCount());
        assertTrue(((ViewGroup) view(R.id.llChart)).getChildAt(0) instanceof PieChartView);
        assertEquals(View.VISIBLE, view(R.id.cardNote).getVisibility());
        assertTrue(texts().toString().contains("Scheduled maintenance") || texts().toString().contains("offline on Sunday"));

        // switch to the Monitor role: the system reloads in that role
        view(R.id.ddRole2).performClick();
        // The role drop-down wraps a Spinner, found with first; the index is looked up by the
        // choice's "text" field, so the test does not depend on the order of roleChoices.
        Spinner spinner = first(view(R.id.ddRole2), Spinner.class);
        spinner.setSelection(indexOf(home.getInfo().roleChoices, "Monitor"));
        // The role change reloads asynchronously, so the label is polled until it ends with the
        // new role's name instead of being read once.
        waitFor("the reload in the new role", () -> text(R.id.lblNameRole).endsWith("Monitor"));
        // The switch is stored on the user's first study entry, whose role_id reads 3 after
        // Monitor is chosen.
        assertEquals(3, ws.find("users", "email", ADMIN).getJSONArray("studies").getJSONObject(0).getInt("role_id"));

        // dismiss the notice: gone now and after a reload, where no notice of another month shows
        waitFor("the home screen", () -> view(R.id.btnDismiss) != null);
        view(R.id.btnDismiss).performClick();
        waitFor("the notice to go", () -> view(R.id.cardNote).getVisibility() == View.GONE);
        // Dismissing writes to note 1's "dismissed" list, whose first entry is then 2.
        assertEquals(2, ws.find("notes", "note_id", 1).getJSONArray("dismissed").getInt(0));
        // Kept so the wait below can tell a freshly created MenuFragment from the one already
        // shown.
        Fragment before = containerFragment(home);
        pull(view(R.id.refreshLayout));
        // All three conditions are needed: a new instance shows the reload happened, the type
        // rules out another screen, and a filled main action label shows the data has been bound.
        waitFor("the reload", () -> containerFragment(home) != before && containerFragment(home) instanceof MenuFragment
                && !text(R.id.lblFunc).isEmpty());
        // After the reload no notice is selected, which getNoteId reports as -1, and the card
        // stays hidden although other notices exist.
        assertEquals(-1, home.getNoteId());
        assertEquals(View.GONE, view(R.id.cardNote).getVisibility());

        // the main action opens the Subjects tab
        view(R.id.lblFunc).performClick();
        // idle drains the main looper so the fragment transaction started by the click has
        // committed before the type check.
        idle();
        assertTrue(containerFragment(home) instanceof SubjectsFragment);
    }

    /**
     * Without the start_date change made in the first test, host 1 counts as expired, so the main
     * action reads "Subscribe to" plus the app name and opens PaymentFragment; marking the host
     * paid and reloading brings back the subjects action.
     */
    @Test
    public void c9_theSeededHostsTrialHasEndedSoHomeOffersTheSubscriptionAndAPaidHostDoesNot() throws Exception {
        // The host record is kept so the paid flag can be set later without a second lookup.
        JSONObject host = ws.find("hosts", "host_id", 1);
        HomeActivity home = signIn(ADMIN, "Admin#2026");
        assertTrue(home.getInfo().hostExpired);
        assertEquals("Subscribe to " + home.getString(R.string.app_name), text(R.id.lblFunc));
        view(R.id.lblFunc).performClick();
        idle();
        assertTrue(containerFragment(home) instanceof PaymentFragment);

        // billing reports the host paid (set by the test only): the trial no longer applies
        host.put("paid", true);
        Fragment before = containerFragment(home);
        // loadSystem is called directly, so this reload does not go through the refresh layout's
        // listener.
        home.loadSystem();
        waitFor("the reload", () -> containerFragment(home) != before && containerFragment(home) instanceof MenuFragment
                && !text(R.id.lblFunc).isEmpty());
        assertEquals(home.getString(R.string.access_my_subjects), text(R.id.lblFunc));
    }

    @Test
    public void c9_trialDaysCountFromTheHostStartDate() throws Exception {
        // With the start ten days back, the 30-day trial leaves 30 − 10 = 20 remaining days and
        // the host is not expired.
        ws.find("hosts", "host_id", 1).put("start_date", ws.today().minusDays(10).toString());
        HomeActivity home = signIn(COORDINATOR, "Clinic#2026");
        assertEquals("30-Day Trial", home.getInfo().userPlanType);
        assertEquals(20, home.getInfo().userRemDays);
        assertFalse(home.getInfo().hostExpired);
        // a Site Coordinator (role type 2) sees study and enrollment progress
        List<String> all = texts();
        assertTrue(all.contains(home.getString(R.string.study_progress)));
        assertTrue(all.contains(home.getString(R.string.enrollment_progress)));
    }

    @Test
    public void c9_withoutACurrentStudyTheStudyTabsAreDisabled() throws Exception {
        // A current_study_id of 0 makes getInfo report no study: the header asks to select one,
        // and of the three tabs checked only Home stays clickable.
        ws.find("users", "email", COORDINATOR).put("current_study_id", 0);
        HomeActivity home = signIn(COORDINATOR, "Clinic#2026");
        assertTrue(home.getInfo().bNoStudy);
        assertEquals(home.getString(R.string.select_study), text(R.id.lblStudy));
        assertFalse(tab(home, R.string.subjects).isClickable());
        assertFalse(tab(home, R.string.reports).isClickable());
        assertTrue(tab(home, R.string.home).isClickable());
    }

    @Test
    public void c9_switchingStudyFromTheProfileDrawerReloadsTheSystem() throws Exception {
        // A second active study on host 1 is added and the coordinator is given role 2 in it, so
        // the profile drawer's chooser has two entries.
        JSONObject second = new JSONObject().put("st_id", 2).put("host_id", 1).put("st_name", "Second Study")
                .put("st_schema", "demo2").put("st_status", 1).put("st_status_txt", "Active");
        ws.insert("studies", "st_id", second);
        ws.find("users", "email", COORDINATOR).getJSONArray("studies").put(new JSONObject().put("st_id", 2).put("role_id", 2));
        HomeActivity home = signIn(COORDINATOR, "Clinic#2026");
        view(R.id.btnUserProfile).performClick();
        idle();
        clickText(home.getString(R.string.select_study));
        // The chooser is the newest dialog; position 1 is its second row, which the wait below
        // expects to be "Second Study".
        androidx.appcompat.app.AlertDialog chooser = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        waitFor("the second study", () -> "Second Study".equals(text(R.id.lblStudy)));
        // The switch is kept as current_study_id 2 on the user's record.
        assertEquals(2, ws.find("users", "email", COORDINATOR).getInt("current_study_id"));
    }

    @Test
    public void c9_aParticipantHasHomeAndHelpAndTheirForms() {
        // A participant's bottom menu has just two children, tab returns null for Subjects because
        // no view carries that tag, and the metrics card is gone.
        HomeActivity home = signInParticipant();
        assertEquals("Show My Forms", text(R.id.lblFunc));
        assertEquals(2, home.bottomMenu.getChildCount());
        assertNull(tab(home, R.string.subjects));
        assertEquals(View.GONE, view(R.id.cardMetrics).getVisibility());
    }

    @Test
    public void c9_aFailedReloadShowsTheServiceErrorAndKeepsTheScreen() throws Exception {
        HomeActivity home = signIn(COORDINATOR, "Clinic#2026");
        // The account is deactivated only after sign-in, so it is the reload started by the pull
        // that meets the refusal.
        ws.find("users", "email", COORDINATOR).put("active", false);
        pull(view(R.id.refreshLayout));
        // Both the type and isShowing are checked, since the newest dialog could be a different
        // one or one already closed.
        waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof com.quadetec.datatrakdirect.helpers.CAlert
                && ShadowDialog.getLatestDialog().isShowing());
        List<String> shown = new ArrayList<>();
        // The alert's texts are gathered from its decor view; the assertion prints them if the
        // message is missing.
        collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("This account is no longer active"));
        // The error leaves the home fragment in place instead of leaving the screen.
        assertTrue(containerFragment(home) instanceof MenuFragment);
    }

    @Test
    public void c9_theMenuDrawerOpensAScreenAndBackReturnsToHome() {
        HomeActivity home = signIn(COORDINATOR, "Clinic#2026");
        // (the drawer slides in on a device; Robolectric draws no frames, so its items are tapped where they are)
        view(R.id.btnMenu).performClick();
        idle();
        android.widget.ExpandableListView menu = first(view(R.id.rlLeftNavigation), android.widget.ExpandableListView.class);
        int hostMenu = -1;
        // The host menu's group index is found by comparing each MenuModel's menuName with the
        // localized title, so the drawer's order does not matter.
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++)
            if (home.getString(R.string.host_menu).equals(((com.quadetec.datatrakdirect.models.MenuModel) menu.getExpandableListAdapter().getGroup(i)).menuName)) hostMenu = i;
        menu.performItemClick(null, hostMenu, hostMenu);
        idle();
        assertTrue(containerFragment(home) instanceof com.quadetec.datatrakdirect.fragments.menu.HostMenuFragment);
        home.onBackPressed();
        idle();
        assertTrue(containerFragment(home) instanceof MenuFragment);
        // the tab root keeps the back press
        home.onBackPressed();
        idle();
        assertFalse(home.isFinishing());
        assertTrue(containerFragment(home) instanceof MenuFragment);
    }

    @Test
    public void c27_reportsTabListsTheReportsTheRightsAllow() throws Exception {
        HomeActivity home = signIn(COORDINATOR, "Clinic#2026");
        tab(home, R.string.reports).performClick();
        // The wait also requires the queries report entry, so the list is filled before any
        // absence is asserted; on an empty list the assertFalse checks below would pass for the
        // wrong reason.
        waitFor("the report menu", () -> containerFragment(home) instanceof ReportsFragment && texts().contains(home.getString(R.string.queries_report)));
        List<String> all = texts();
        // Site Coordinator: queries (22.1) and audit (21.1) only
        assertTrue(all.contains(home.getString(R.string.regulatory_audit_reports)));
        assertFalse(all.contains(home.getString(R.string.action_items_report)));
        assertFalse(all.contains(home.getString(R.string.monitor_report)));
    }

    @Test
    public void c27_anAdministratorSeesMoreReports() throws Exception {
        HomeActivity home = signIn(ADMIN, "Admin#2026");
        tab(home, R.string.reports).performClick();
        waitFor("the report menu", () -> texts().contains(home.getString(R.string.queries_report)));
        List<String> all = texts();
        assertTrue(all.contains(home.getString(R.string.action_items_report)));
        assertTrue(all.contains(home.getString(R.string.monitor_report)));
        assertTrue(all.contains(home.getString(R.string.query_summary_table)));
    }

    @Test
    public void c28_helpModeShowsTheHelpOfATappedControl() throws Exception {
        HomeActivity home = signIn(ADMIN, "Admin#2026");
        tab(home, R.string.help).performClick();
        idle();
        // a tap on a control shows its help once the page's help has come from <help>/help/1/4
        String help = "The main action: opens your subjects, your forms, or what your account needs next.";
        // helpShownFor sends a fresh touch on each poll, so the tap is repeated until the page's
        // help has arrived and the popup holds the main action's text.
        waitFor("the help of the main action", () -> helpShownFor(view(R.id.lblFunc)).contains(help));
        // The page's help must have been requested as GET /help/1/4.
        assertTrue(ws.log.contains("GET /help/1/4"));
        // in help mode the control itself does nothing
        assertTrue(containerFragment(home) instanceof MenuFragment);
    }

    @Test
    public void c29_idleWarningThenBackToTheOpeningPage() throws Exception {
        // The timeout must be on before sign-in so getInfo reports bUseTimeOut.
        ws.find("study_configs", "st_id", 1).put("use_timeout", true);
        HomeActivity home = signIn(COORDINATOR, "Clinic#2026");
        assertTrue(home.getInfo().bUseTimeOut);
        // use within the minute restarts the countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        long t = SystemClock.uptimeMillis();
        // The touch goes through the activity's dispatchTouchEvent, the path that restarts the
        // countdown.
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertNull(visibleIdleWarning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNotNull(visibleIdleWarning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(OpeningPageActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void c29_signOutReturnsToTheOpeningPageWithLogout() {
        HomeActivity home = signIn(COORDINATOR, "Clinic#2026");
        view(R.id.btnUserProfile).performClick();
        idle();
        clickText("Sign Out");
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity in the
        // idle test, before next moves on.
        Intent intent = shadowOf(home).peekNextStartedActivity();
        assertEquals(OpeningPageActivity.class.getName(), intent.getComponent().getClassName());
        // getBooleanExtra defaults to false, so a missing Logout extra fails.
        assertTrue(intent.getBooleanExtra("Logout", false));
        assertTrue(home.isFinishing());
        next();
        waitFor("the user choice", () -> view(R.id.ll_userSelection).getVisibility() == View.VISIBLE);
        // bRemember is read with a default of true, so a missing key fails as well as a true one;
        // only a stored false passes.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("UserCredentials", Context.MODE_PRIVATE)
                .getBoolean("bRemember", true));
    }

    @Test
    public void c9_a47_theConsentStudyChoiceLeftBeforeItsRepliesStaysLeft() throws Exception {
        // two studies that ask the participant for consent: the consent card offers the choice of study
        ws.find("studies", "st_id", 1).put("cons_form_id", 120);
        ws.insert("studies", "st_id", new JSONObject().put("st_id", 2).put("host_id", 1).put("st_name", "Second Study")
                .put("st_schema", "demo2").put("st_status", 1).put("st_status_txt", "Active").put("cons_form_id", 120));
        // The participant found by epro_pin 482913 gets a second study with role_id 4 at site 1,
        // so both studies appear in the choice.
        ws.find("users", "epro_pin", "482913").getJSONArray("studies")
                .put(new JSONObject().put("st_id", 2).put("role_id", 4).put("site_ids", new JSONArray().put(1)));
        HomeActivity home = signInParticipant();
        click(R.id.lblFunc);

        // back from the choice while the switch to the other study is on its way
        CountDownLatch study = hold("POST", "/user/2", new JSONObject().put("st_id", 2));
        chooseConsentStudy(home, "Second Study");
        waitHeld("POST /user/2");
        click(R.id.layoutBack);
        letGo(study, "POST /user/2", 1);
        assertTrue(containerFragment(home) instanceof ePROFormsFragment);

        // back while the host is set, which the service then refuses
        CountDownLatch host = hold("POST", "/toc/1", standin.WebService.error("You have no access to this host"));
        chooseConsentStudy(home, "Demo Study");
        waitHeld("POST /toc/1");
        click(R.id.layoutBack);
        letGo(host, "POST /toc/1", 2);
        assertTrue(containerFragment(home) instanceof ePROFormsFragment);
    }

    /** A1: a language reply whose list can't be read still closes the account screen's progress indicator. */
    @Test
    public void a1_aLanguageReplyWithoutItsListClosesTheAccountIndicator() throws Exception {
        // a study with no languages set up yet: the list comes as null
        ws.on("GET", "/misc/2", r -> new JSONObject().put("lang_list", JSONObject.NULL));
        HomeActivity home = signIn(ADMIN, "Admin#2026");
        // The fragment's private activityIndicator is read by reflection, since no accessor
        // exposes it.
        Dialog indicator = ReflectionHelpers.getField(openAccount(home), "activityIndicator");
        waitFor("the indicator to close", () -> !indicator.isShowing());
        // No GET /user/10 is counted, so the load does not go on after the unreadable list.
        assertEquals(0, served("GET /user/10"));
    }

    /** A1: after an edit, emptying another field still keeps the form marked changed, so Back asks before leaving. */
    @Test
    public void a1_anEmptiedFieldKeepsTheEarlierEditsForTheLeavePrompt() {
        HomeActivity home = signIn(ADMIN, "Admin#2026");
        openAccount(home);
        waitFor("the account", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        // One real edit followed by emptying another field: the emptied field must not clear the
        // changed mark the first edit left.
        type(R.id.txtCity, "Boston");
        type(R.id.txtFirstName, "");
        click(R.id.layoutBack);
        assertEquals(home.getString(R.string.leave_account_manager_before_saving), alertMessage());
        assertTrue(containerFragment(home) instanceof MyUserAccountFragment);
    }

    /** A1: the account's load and save replies that come after the phone was turned are dropped. */
    @Test
    public void a1_anAccountReplyThatComesAfterThePhoneTurnedIsDropped() throws Exception {
        HomeActivity home = signIn(ADMIN, "Admin#2026");
        // the languages, the first of the load
        CountDownLatch langs = hold("GET", "/misc/2", new JSONObject().put("lang_list",
                new JSONArray().put(new JSONObject().put("lang_id", "1").put("lang_desc", "English"))));
        openAccount(home);
        waitHeld("GET /misc/2");
        // turnThePhone recreates the activity, so `home` goes stale and later checks read
        // `current`.
        turnThePhone();
        letGo(langs, "GET /misc/2", 1);
        // `current` is cast on each poll because the rotated activity is a new HomeActivity
        // instance.
        waitFor("the Home tab again", () -> containerFragment((HomeActivity) current) instanceof MenuFragment && !text(R.id.lblFunc).isEmpty());

        // the save
        HomeActivity turned = (HomeActivity) current;
        openAccount(turned);
        waitFor("the account", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        type(R.id.txtCity, "Boston");
        CountDownLatch save = hold("POST", "/user/19", new JSONObject());
        click(R.id.lblSaveAccount);
        waitHeld("POST /user/19");
        turnThePhone();
        letGo(save, "POST /user/19", 1);
        waitFor("the Home tab again", () -> containerFragment((HomeActivity) current) instanceof MenuFragment && !text(R.id.lblFunc).isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** From the participant's forms, opens the choice of study through the consent card's Sign and taps the study. */
    private void chooseConsentStudy(HomeActivity home, String study) {
        // The consent card must be present and visible before its Sign label is clicked.
        waitFor("the consent card", () -> view(R.id.cardConsent) != null && view(R.id.cardConsent).getVisibility() == View.VISIBLE);
        click(R.id.lblConsent);
        // Study rows read as the name followed by " - ", so the prefix picks the chosen study's
        // row once SelectICFragment shows.
        waitFor("the studies", () -> containerFragment(home) instanceof SelectICFragment && findStarting(current.getWindow().getDecorView(), study + " - ") != null);
        View row = findStarting(current.getWindow().getDecorView(), study + " - ");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        idle();
    }

    /** Opens My User Account from the profile drawer. */
    private MyUserAccountFragment openAccount(HomeActivity home) {
        // Profile drawer first, then My User Account; the wait makes sure the returned fragment is
        // the account screen and not the one before it.
        view(R.id.btnUserProfile).performClick();
        idle();
        clickText(home.getString(R.string.my_user_account));
        waitFor("the account screen", () -> containerFragment(home) instanceof MyUserAccountFragment);
        return (MyUserAccountFragment) containerFragment(home);
    }

    /** Pulls to refresh (the listener SwipeRefreshLayout calls when the pull is released). */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        // Robolectric offers no gesture that releases a pull, so the private mListener is read and
        // its onRefresh called, as the layout does on release.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
    }

    private static Fragment containerFragment(HomeActivity home) {
        // The fragment currently in home_container; tests compare instances of it to detect a
        // reload.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    private String text(int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((android.widget.TextView) view(id)).getText().toString();
    }

    private View tab(HomeActivity home, int name) {
        // Tabs carry their localized title as tag; a tab that is not there yields null, which the
        // participant test relies on.
        return home.bottomMenu.findViewWithTag(home.getString(name));
    }

    private void clickText(String text) {
        // The search starts at the current activity's decor view; a missing text fails with that
        // text in the message instead of a NullPointerException.
        View v = findAny(current.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no view with text " + text);
        v.performClick();
        idle();
    }

    private static int indexOf(org.json.JSONArray choices, String text) throws Exception {
        // optString yields "" for a choice without text, so such entries never match a non-empty
        // name; no match at all fails the test.
        for (int i = 0; i < choices.length(); i++) if (choices.getJSONObject(i).optString("text").equals(text)) return i;
        throw new AssertionError("no choice " + text);
    }

    private static Dialog visibleIdleWarning() {
        // Only a showing dialog that holds lblTap counts as the idle warning, so other dialogs
        // such as alerts are ignored.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        return d.findViewById(R.id.lblTap) != null ? d : null;
    }

    /** Taps the view in help mode and returns the texts of the help window it opens. */
    private static List<String> helpShownFor(View v) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; in help mode that alone must open the help window.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> shown = new ArrayList<>();
        // With no popup yet the list is empty, which keeps the caller's wait polling.
        if (popup != null) collectTexts(popup.getContentView(), shown);
        return shown;
    }

    private static void collectTexts(View v, List<String> out) {
        // Depth first: a TextView's own text comes before its children's, and children are visited
        // in index order.
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
    }
}
