/*
 * Robolectric UI tests that sign in, open account, admin, host and ePRO screens from the left
 * drawer, the right drawer or Home, act on their controls, and then check both the screen and the
 * tables that the web service ws recorded. The helpers at the top find views by their visible
 * text, tap the nearest clickable ancestor, answer CAlert dialogs, pick dropdown entries through
 * private fields, and fire a table row's swipe button. Each test chains them as sign in, open a
 * menu row, wait for the screen class, act, and wait for a condition. Tests that need extra data
 * change the ws tables before signIn, so the first replies already carry those rows. The tall
 * screen qualifier matters because rowOf, row and drawerRow only search children that are laid
 * out.
 */
package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.MenuFragment;
import com.quadetec.datatrakdirect.fragments.menu.AccountManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.AdminMenuFragment;
import com.quadetec.datatrakdirect.fragments.menu.UserFormsFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.BillingManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.DeleteLostUsersFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.EPROEmailManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.HostBillingManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.HostCleanupFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.JoinFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.MedicalCodingPermissionFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.RegPrepackageFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.RemoveFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.SynchEPROFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.ConfigureROFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.DeviceManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.MessageFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.AddAdminSiteFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.MapFilterFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.NotificationHistoryFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.PlotUsersFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.StudyNoteStatusFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu.ApiLibFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu.ApiMenuFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.langmenu.LangMenuFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.langmenu.TranslateToolFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.AddStudyToHostFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.CheckTOCFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.CopyHostFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.CrossHostCopyFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.DefineServerFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.TOCAdminFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.UpdateServerUsersFragment;
import com.quadetec.datatrakdirect.fragments.menu.ePRO.EproLongFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.AppNotificationFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.DeleteLogFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.HelpReportFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.PolicyDocsFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.SSByHostFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.TimeZoneFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.WipeSubjectLogFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.AddSiteFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.AddStudyFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.AddUserFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.DeviceDictionaryFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.SIReportFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.SiteManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.StudyMangerFragment;
import com.quadetec.datatrakdirect.fragments.menu.FormRightsFragment;
import com.quadetec.datatrakdirect.fragments.menu.PaymentFragment;
import com.quadetec.datatrakdirect.fragments.menu.RightsFragment;
import com.quadetec.datatrakdirect.fragments.menu.RightsGridFragment;
import com.quadetec.datatrakdirect.fragments.menu.SendNoteFragment;
import com.quadetec.datatrakdirect.fragments.menu.StudySearchFragment;
import com.quadetec.datatrakdirect.fragments.menu.HostManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.MyUserAccountFragment;
import com.quadetec.datatrakdirect.fragments.menu.ePRO.ePROFormsFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.AddHostFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.AddRoleFragment;
import com.quadetec.datatrakdirect.fragments.menu.hostmenu.UserManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.RoleSecurityFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.helpers.CAlert;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The account, admin, host and ePRO menus (jobs A1-A48 of shared/jobs/admin.md), each
 * driven from sign-in through the drawers or Home.
 */
@Config(qualifiers = "w411dp-h6000dp")
public class AdminTest extends AppTestBase {

    /**
     * Sign-in of the admin account used by nearly every test; user(ADMIN) also finds that
     * account's row in ws by this email.
     */
    static final String ADMIN = "admin@standin.test", ADMIN_PWD = "Admin#2026";

    // ------------------------------------------------------------------ the way in

    /** As the base's, and on a time-out it says where the screen and the stand-in were. */
    @Override
    protected void waitFor(String what, java.util.function.BooleanSupplier cond) {
        // Only failures are intercepted; a condition that passes returns exactly as in the base.
        try {
            super.waitFor(what, cond);
        } catch (AssertionError e) {
            List<String> log;
            // The copy is made while holding the log's own lock and keeps at most the last eight
            // requests: with 20 logged it takes subList(12, 20), and with 3 it takes all of them
            // because Math.max keeps the start at 0.
            synchronized (ws.log) {
                log = new ArrayList<>(ws.log.subList(Math.max(0, ws.log.size() - 8), ws.log.size()));
            }
            List<String> tables = new ArrayList<>();
            // Summaries of every table in the window are added, so a time-out shows whether a list
            // was empty, unlaid or hidden.
            tables(current.getWindow().getDecorView(), tables);
            // fragment() is only called when current is a HomeActivity, because it casts current;
            // other activities are printed as themselves.
            throw new AssertionError(e.getMessage() + " [screen " + (current instanceof HomeActivity ? fragment() : current)
                    + ", alert '" + alertTitle() + "': " + alertMessage() + ", requests " + log + ", texts " + texts() + ", tables " + tables + "]");
        }
    }

    /**
     * Depth-first walk that adds one entry per RecyclerView: its id name, adapter item count ("-"
     * without an adapter), attached child count, size and whether it is shown. For example,
     * tableView:12/9 1080x2400 vis true means 12 items with 9 rows laid out.
     */
    private static void tables(View v, List<String> out) {
        if (v instanceof RecyclerView) {
            RecyclerView t = (RecyclerView) v;
            out.add(v.getResources().getResourceEntryName(v.getId()) + ":" + (t.getAdapter() == null ? "-" : t.getAdapter().getItemCount())
                    + "/" + t.getChildCount() + " " + t.getWidth() + "x" + t.getHeight() + " vis " + v.isShown());
        }
        // The walk also descends into a RecyclerView's own rows, so nested tables are listed too.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tables(((ViewGroup) v).getChildAt(i), out);
    }

    /** Waits for a text on the screen. */
    void expectText(String text) {
        // Exact match against one visible text, as in hasText.
        waitFor("the text " + text, () -> hasText(text));
    }

    /** Taps a row of the left drawer (the menus). */
    void leftMenu(String text) {
        // The row is looked up again after the wait, and its child index is passed both as the
        // position and to getItemIdAtPosition, as a tap on that child would.
        waitFor("the drawer row " + text, () -> drawerRow(text) >= 0);
        ExpandableListView list = first(view(R.id.rlLeftNavigation), ExpandableListView.class);
        int row = drawerRow(text);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        idle();
    }

    /**
     * Returns the index among the list's attached children of the first row whose visible texts
     * include text exactly, or -1 when the left navigation holds no ExpandableListView yet.
     */
    private int drawerRow(String text) {
        ExpandableListView list = first(view(R.id.rlLeftNavigation), ExpandableListView.class);
        if (list == null) return -1;
        // contains on the list of texts needs one TextView whose whole text equals text; a longer
        // label such as "Admin Menu (3)" would not match "Admin Menu".
        for (int i = 0; i < list.getChildCount(); i++) if (textsIn(list.getChildAt(i)).contains(text)) return i;
        return -1;
    }

    /** Taps an item of the right drawer (the account screens). */
    void profileItem(String text) {
        // No wait comes between opening and tapping; tappable's last fallback finds the item while
        // the right drawer is still sliding in.
        click(R.id.btnUserProfile);
        tapText(text);
    }

    /** Opens a menu of the left drawer and taps one of its rows. */
    void menu(String menu, String row) {
        // The menu row opens its sub-rows in place, so the wait is for the sub-row's text rather
        // than for a new screen.
        leftMenu(menu);
        waitFor("the row " + row, () -> hasText(row));
        tapText(row);
    }

    /**
     * Precondition: current is a HomeActivity; the screen shown is whatever fragment occupies
     * home_container, or null.
     */
    Fragment fragment() {
        return ((HomeActivity) current).getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    <T extends Fragment> T screen(Class<T> type) {
        // Waits until that container holds an instance of type and returns it already cast, so
        // tests can read its fields.
        waitFor(type.getSimpleName(), () -> type.isInstance(fragment()));
        return type.cast(fragment());
    }

    /**
     * Exact equality with one visible text; hasTextStarting is the prefix form.
     */
    boolean hasText(String text) {
        return texts().contains(text);
    }

    boolean hasTextStarting(String text) {
        for (String t : texts()) if (t.startsWith(text)) return true;
        return false;
    }

    /**
     * Visible texts of one subtree in depth-first order, used to read a single table row or drawer
     * row.
     */
    static List<String> textsIn(View v) {
        List<String> out = new ArrayList<>();
        collectAll(v, out);
        return out;
    }

    private static void collectAll(View v, List<String> out) {
        // A view that is not VISIBLE is skipped with its whole subtree, so text inside a GONE card
        // is never reported even if the child itself is VISIBLE.
        if (v.getVisibility() != View.VISIBLE) return;
        // EditTexts and buttons are TextViews too, so typed values and button labels count as
        // texts.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectAll(((ViewGroup) v).getChildAt(i), out);
    }

    /** Taps the nearest clickable view holding the text. */
    void tapText(String text) {
        // idle runs what the click posted before the caller checks anything.
        tappable(text).performClick();
        idle();
    }

    /** The nearest clickable view holding the text. */
    View tappable(String text) {
        // the screen's own views first: the toolbar above it shows the study's name too
        View screen = current instanceof HomeActivity && fragment() != null ? fragment().getView() : null;
        // Only meaningful on Home with a fragment shown; elsewhere the search starts at the
        // window.
        View v = screen == null ? null : find(screen, text);
        if (v == null) v = find(current.getWindow().getDecorView(), text);
        // a drawer still sliding open is not yet visible
        if (v == null) v = findAny(current.getWindow().getDecorView(), text);
        // At this point no view at all holds the text.
        assertNotNull("no view " + text, v);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // The climb stops at the first view with a click listener; a text whose ancestors have
        // none fails here rather than tapping something unrelated.
        assertNotNull("nothing to tap at " + text, v);
        return v;
    }

    /**
     * Opens a screen from its menu row and goes back before the main looper runs again, so the
     * screen's first reply comes after it was left; then lets that reply come.
     */
    void leaveBeforeReply(String menu, String row, Class<? extends Fragment> type) {
        // Same route as menu, except that the final tap goes through tapThenLeave with the
        // screen's class.
        leftMenu(menu);
        waitFor("the row " + row, () -> hasText(row));
        tapThenLeave(tappable(row), type);
    }

    /**
     * Precondition: the view with this id is a TextView (EditTexts included); any other class
     * fails the cast.
     */
    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The latest alert of the app, or null. */
    CAlert alert() {
        // Newest dialogs first, and only CAlerts still showing; dismissed alerts and other dialog
        // classes, such as the host chooser of a11, are skipped.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i) instanceof CAlert && shown.get(i).isShowing()) return (CAlert) shown.get(i);
        return null;
    }

    String alertTitle() {
        CAlert a = alert();
        // An empty string means no alert, which lets waitForAlert compare with equals and lets a9
        // assert that no alert appeared.
        return a == null ? "" : ((TextView) a.findViewById(R.id.lblTitle)).getText().toString();
    }

    @Override
    protected String alertMessage() {
        CAlert a = alert();
        return a == null ? "" : ((TextView) a.findViewById(R.id.lblMsg)).getText().toString();
    }

    void waitForAlert(String title) {
        // Waits for an exact title match on the newest shown CAlert.
        waitFor("the alert " + title, () -> alertTitle().equals(title));
    }

    /** Answers the latest alert with its first (OK/Yes) button. */
    void alertOk() {
        // lblOk is the first button; the precondition is that an alert is showing, otherwise the
        // assert fails.
        CAlert a = alert();
        assertNotNull("no alert", a);
        a.findViewById(R.id.lblOk).performClick();
        idle();
    }

    /** Answers the latest alert with its second (No) button. */
    void alertNo() {
        // lblCancel is the second button, the answer that keeps the current state in a23, a26 and
        // a20.
        CAlert a = alert();
        assertNotNull("no alert", a);
        a.findViewById(R.id.lblCancel).performClick();
        idle();
    }

    /** Swipes the row at pos open and taps its (first) underlay button, as the swipe helper lets a user. */
    void swipeButton(int recyclerId, int pos) {
        // The table's ItemTouchHelper decoration is searched and its private mCallback is read as
        // the SwipeHelper; if several match, the last one wins.
        RecyclerView table = view(recyclerId);
        SwipeHelper helper = null;
        for (int i = 0; i < table.getItemDecorationCount(); i++)
            if (table.getItemDecorationAt(i) instanceof ItemTouchHelper)
                helper = ReflectionHelpers.getField(table.getItemDecorationAt(i), "mCallback");
        assertNotNull("no swipe on the table", helper);
        // The row at pos must be laid out; a -1 from rowOf fails here as "no row -1".
        RecyclerView.ViewHolder holder = table.findViewHolderForAdapterPosition(pos);
        assertNotNull("no row " + pos, holder);
        List<SwipeHelper.UnderlayButton> buttons = new ArrayList<>();
        // The helper is asked to build the row's underlay buttons, as it would for drawing, and
        // the first one's private listener is called with pos directly, so no gesture is
        // simulated.
        helper.instantiateUnderlayButton(holder, buttons);
        SwipeHelper.UnderlayButtonClickListener listener = ReflectionHelpers.getField(buttons.get(0), "clickListener");
        listener.onClick(pos);
        idle();
    }

    /** The row position showing the text in a table. */
    int rowOf(int recyclerId, String text) {
        // Unlike hasText this matches a substring of any visible text in the row, and it returns
        // the adapter position, not the child index, or -1 when no attached row matches.
        RecyclerView table = view(recyclerId);
        for (int i = 0; i < table.getChildCount(); i++)
            for (String t : textsIn(table.getChildAt(i))) if (t.contains(text)) return table.getChildAdapterPosition(table.getChildAt(i));
        return -1;
    }


    /** Chooses the entry with the text in a CustomDD or CSpinner, as a tap on the list would. */
    void choose(int id, String text) {
        View dd = view(id);
        // CustomDD keeps its entries in arrChs and the other dropdown class keeps them in
        // arrChoices; both are JSONArrays of objects with text and value.
        String field = dd instanceof com.quadetec.datatrakdirect.cviews.CustomDD ? "arrChs" : "arrChoices";
        // Until the entries load the array is null, which the loop treats as "not yet".
        waitFor("the choice " + text, () -> {
            JSONArray c = ReflectionHelpers.getField(dd, field);
            for (int i = 0; c != null && i < c.length(); i++) if (c.optJSONObject(i).optString("text").equals(text)) return true;
            return false;
        });
        JSONArray choices = ReflectionHelpers.getField(dd, field);
        for (int i = 0; i < choices.length(); i++) {
            if (choices.optJSONObject(i).optString("text").equals(text)) {
                // bUserClicked is set before the selection, so the control handles it with its
                // user-tap flag set; the entry's index in the JSONArray is used as the inner
                // Spinner's position, so both must list the entries in the same order.
                ReflectionHelpers.setField(dd, "bUserClicked", true);
                first(dd, Spinner.class).setSelection(i);
                idle();
                return;
            }
        }
        // Reached only if the entries changed between the wait and this loop.
        throw new AssertionError("no choice " + text);
    }



    /** Chooses the entry with the value in a CustomDD or CSpinner, as a tap on the list would. */
    void chooseValue(int id, int value) {
        // Same as choose, keyed by the numeric value; optInt returns 0 when value is missing, so
        // asking for 0 would also match entries that have no value.
        View dd = view(id);
        String field = dd instanceof com.quadetec.datatrakdirect.cviews.CustomDD ? "arrChs" : "arrChoices";
        waitFor("the choice " + value, () -> {
            JSONArray c = ReflectionHelpers.getField(dd, field);
            for (int i = 0; c != null && i < c.length(); i++) if (c.optJSONObject(i).optInt("value") == value) return true;
            return false;
        });
        JSONArray choices = ReflectionHelpers.getField(dd, field);
        for (int i = 0; i < choices.length(); i++) {
            if (choices.optJSONObject(i).optInt("value") == value) {
                ReflectionHelpers.setField(dd, "bUserClicked", true);
                first(dd, Spinner.class).setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no choice " + value);
    }

    /** The row (card) of a table showing the text. */
    View row(int recyclerId, String text) {
        // Same substring search as rowOf but returns the row view itself, so a test can reach
        // controls inside it by id or class; a miss throws at once instead of returning -1.
        RecyclerView table = view(recyclerId);
        for (int i = 0; i < table.getChildCount(); i++)
            for (String t : textsIn(table.getChildAt(i))) if (t.contains(text)) return table.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    /** Goes back as the system back key does. */
    void back() {
        // Calls the activity's handler directly, then lets it settle.
        current.onBackPressed();
        idle();
    }


    /** The body of the latest mail to the address. */
    String lastMailTo(String to) {
        // Each later mail overwrites body, so the result is the last match in findAll's order, or
        // "" when none was sent.
        String body = "";
        for (JSONObject m : ws.findAll("mail_outbox", "to", to)) body = m.optString("body");
        return body;
    }


    /** The study's administrative site (site type 2), or null. */
    JSONObject adminSite(int stId) {
        // The first site of the study with site_type 2 in table order.
        for (JSONObject site : ws.findAll("sites", "st_id", stId)) if (site.optInt("site_type") == 2) return site;
        return null;
    }

    /**
     * null once the account is deleted, which the deletion tests wait for.
     */
    JSONObject user(String email) {
        return ws.find("users", "email", email);
    }

    // ------------------------------------------------------------------ A1 my profile

    @Test
    public void a1_editMyProfileAndPreferences() throws Exception {
        // Account screens open from the right drawer via profileItem, not from the left menus.
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        profileItem(home.getString(R.string.my_user_account));
        screen(MyUserAccountFragment.class);
        waitFor("the profile", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        assertEquals("Admin", text(R.id.txtLastName));
        assertEquals(ADMIN, text(R.id.txtEmail));
        type(R.id.txtCity, "Boston");
        // The chosen date pattern is stored as date_format 1, as the later assert shows.
        choose(R.id.ddDateFmt1, "MM/dd/yyyy");
        click(R.id.lblSaveAccount);
        waitForAlert(home.getString(R.string.account_saved_successfully));
        JSONObject u = user(ADMIN);
        assertEquals("Boston", u.getString("city"));
        assertEquals(1, u.getInt("date_format"));
        // The time zone id is checked although this test chooses no time zone.
        assertEquals(2, u.getInt("tz_id"));
        // the form opened again shows the saved choice
        alertOk();
        // back() returns to the Home tab, from which the profile is opened fresh to read the saved
        // value.
        back();
        waitFor("the Home tab", () -> fragment() instanceof MenuFragment);
        profileItem(home.getString(R.string.my_user_account));
        waitFor("the profile again", () -> fragment() instanceof MyUserAccountFragment && view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        // The reopened form shows the date format as value 1, the same number saved on the user.
        assertEquals(1, ((com.quadetec.datatrakdirect.cviews.CSpinner) view(R.id.ddDateFmt1)).getCurrentValue());
    }

    @Test
    public void a1_theEmailIsRequired() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        profileItem(home.getString(R.string.my_user_account));
        waitFor("the profile", () -> fragment() instanceof MyUserAccountFragment && view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        // A single space counts as no email: the save is refused with contact_email_required.
        type(R.id.txtEmail, " ");
        click(R.id.lblSaveAccount);
        waitForAlert(home.getString(R.string.save_unsuccessful));
        assertTrue(alertMessage().contains(home.getString(R.string.contact_email_required)));
        // Validation stops the save before any request is sent, so the POST count stays 0.
        assertEquals(0, served("POST /user/19"));
    }

    // ------------------------------------------------------------------ A5 roles

    @Test
    public void a5_createAndDeleteAnAdministrativeRole() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        String rbs = home.getString(R.string.admin_role_based_security);
        menu(home.getString(R.string.admin_menu), rbs);
        screen(RoleSecurityFragment.class);
        // Roles are listed as "id: description"; role 20 is the System Administrator.
        waitFor("the roles", () -> hasText("20: System Administrator"));
        click(R.id.btnAddRole);
        screen(AddRoleFragment.class);
        type(R.id.txtRoleDesc, "Auditor");
        // The hierarchy is typed as text and stored as the number 2.
        type(R.id.txtRoleHierarchy, "2");
        click(R.id.lblSaveRole);
        waitForAlert(home.getString(R.string.save_successful));
        JSONObject role = ws.find("roles", "role_desc", "Auditor");
        // A role created from the admin menu gets role_level "admin".
        assertEquals("admin", role.getString("role_level"));
        assertEquals(2, role.getInt("role_hierarchy"));
        // The new role's id is issued above 20, the System Administrator's id.
        assertTrue(role.getInt("role_id") > 20);
        alertOk();

        // back on the list the role is listed, and a swipe deletes it
        current.onBackPressed();
        idle();
        // The list is rebuilt on return, so the wait checks both the screen class and the new "id:
        // Auditor" row.
        waitFor("the new role", () -> fragment() instanceof RoleSecurityFragment && hasText(role.optInt("role_id") + ": Auditor"));
        // The swipe's button asks for confirmation; OK then removes the role from ws and from the
        // list.
        swipeButton(R.id.tableRoles, rowOf(R.id.tableRoles, "Auditor"));
        waitForAlert(home.getString(R.string.confirm_delete_role));
        alertOk();
        waitFor("the role to go", () -> ws.find("roles", "role_desc", "Auditor") == null && !hasText(role.optInt("role_id") + ": Auditor"));
    }

    @Test
    public void a5_aRoleNeedsADescriptionAndAHierarchy() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.admin_role_based_security));
        screen(RoleSecurityFragment.class);
        // The add button only exists after the screen has inflated.
        waitFor("the add button", () -> view(R.id.btnAddRole) != null);
        click(R.id.btnAddRole);
        screen(AddRoleFragment.class);
        // Saving the empty form reports the missing description before any POST /role/2.
        click(R.id.lblSaveRole);
        waitForAlert(home.getString(R.string.save_unsuccessful));
        assertTrue(alertMessage().contains(home.getString(R.string.role_description_required)));
        assertEquals(0, served("POST /role/2"));
    }

    // ------------------------------------------------------------------ A7 users

    @Test
    public void a7_findFilterAndRemoveUsers() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.user_manager));
        screen(UserManagerFragment.class);
        // The expected total is read from ws, so the count label must end with " " plus that
        // number.
        int all = ws.all("users").size();
        waitFor("the user list", () -> text(R.id.lblCount).endsWith(" " + all));
        // Each row shows the user's name with the server name appended.
        expectText("Monitor, Morgan - " + home.getString(R.string.server) + ": Stand-in Server");

        // the search box narrows the list as the user types
        ((android.widget.SearchView) view(R.id.searchBar)).setQuery("monitor", false);
        idle();
        assertTrue(text(R.id.lblCount).endsWith(" 1"));
        ((android.widget.SearchView) view(R.id.searchBar)).setQuery("", false);
        idle();

        // omitting participants is saved and the list comes back without them
        click(R.id.cbOmitSubject);
        // With participants omitted the count is one less, and the choice is stored on the admin's
        // umf object.
        waitFor("the list without participants", () -> text(R.id.lblCount).endsWith(" " + (all - 1)));
        assertTrue(user(ADMIN).getJSONObject("umf").getBoolean("umf_omit_patient"));

        // a swipe removes a user from the system after two confirmations
        swipeButton(R.id.tableView, rowOf(R.id.tableView, "Newuser, Nico"));
        waitForAlert(home.getString(R.string.confirm_delete_user));
        alertOk();
        waitFor("the second confirmation", () -> alertTitle().startsWith(home.getString(R.string.absolutely)));
        alertOk();
        // all - 2 counts both the omitted participant and the removed user.
        waitFor("the user to go", () -> user("newuser@standin.test") == null && text(R.id.lblCount).endsWith(" " + (all - 2)));
    }

    @Test
    public void a7_removingAHostUserNeedsACompanyAddress() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        // The host menu's user manager lists only the current host's users.
        menu(home.getString(R.string.host_menu), home.getString(R.string.host_user_manager));
        screen(UserManagerFragment.class);
        waitFor("the host's users", () -> hasText("Clinician, Casey"));
        // For this user the swipe button answers with no_delete_rights instead of deleting.
        swipeButton(R.id.tableView, rowOf(R.id.tableView, "Clinician, Casey"));
        waitForAlert(home.getString(R.string.no_delete_rights));
        // No POST /user/10 was served and the user keeps its host membership.
        assertEquals(0, served("POST /user/10"));
        assertNotNull(ws.find("users", "email", "clinician@standin.test").getJSONArray("hosts").optJSONObject(0));
    }

    /** A7, A10, A13, A16, A30: a screen left before its first reply arrives takes the reply quietly and closes its progress indicator. */
    @Test
    public void a7_a10_a13_a16_a30_aScreenLeftBeforeItsReply() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        // Each call opens a screen, leaves it before its first reply, and lets the reply arrive;
        // any crash or alert from a screen already left would fail the test.
        leaveBeforeReply(home.getString(R.string.admin_menu), home.getString(R.string.host_manager), HostManagerFragment.class);
        leaveBeforeReply(home.getString(R.string.admin_menu), home.getString(R.string.user_manager), UserManagerFragment.class);
        leaveBeforeReply(home.getString(R.string.host_menu), home.getString(R.string.study_manager), StudyMangerFragment.class);
        leaveBeforeReply(home.getString(R.string.host_menu), home.getString(R.string.user_signin_audit), SIReportFragment.class);
        // a refusal, which the plot shows in an alert while it is up
        ws.on("GET", "/user/7", r -> standin.WebService.error("The sign-ins are not available"));
        leaveBeforeReply(home.getString(R.string.admin_menu), home.getString(R.string.plot_users), PlotUsersFragment.class);
        // The refusal arrived after the plot was left and left no CAlert showing.
        assertNull(alert());
    }

    /** A7, A30: when the list behind a screen was refused, its filter button still opens the filter. */
    @Test
    public void a7_a30_theFilterOpensAfterARefusedList() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        // The plot's list request fails first; the filter must still open.
        ws.on("GET", "/user/7", r -> standin.WebService.error("The sign-ins are not available"));
        menu(home.getString(R.string.admin_menu), home.getString(R.string.plot_users));
        screen(PlotUsersFragment.class);
        // The refusal shows error_getting_coordinate_list, and OK clears it before the filter
        // button is tapped.
        waitForAlert(home.getString(R.string.error_getting_coordinate_list));
        alertOk();
        click(R.id.btnSearch);
        screen(MapFilterFragment.class);
        // The filter screen has its own request, GET /user/9, for the role choices.
        waitFor("the filter's roles", () -> served("GET /user/9") == 1 && ReflectionHelpers.getField(view(R.id.ddRole), "arrChs") != null);

        // A refused /toc/7 makes the user manager show get_filter_failed.
        ws.on("GET", "/toc/7", r -> standin.WebService.error("The filter is not available"));
        menu(home.getString(R.string.admin_menu), home.getString(R.string.user_manager));
        screen(UserManagerFragment.class);
        waitForAlert(home.getString(R.string.get_filter_failed));
        alertOk();
        // layoutInfo still opens FilterUserFragment; every fragment of the manager is searched,
        // not only home_container.
        click(R.id.layoutInfo);
        assertTrue(home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.quadetec.datatrakdirect.fragments.menu.hostmenu.FilterUserFragment));
    }

    // ------------------------------------------------------------------ A10 hosts

    @Test
    public void a10_renameDeactivateAndCreateHosts() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.host_manager));
        screen(HostManagerFragment.class);
        // Host rows read "id: name - state", with the state from the active string.
        waitFor("the host list", () -> hasText("1: Demo Research Host - " + home.getString(R.string.active)));
        tapText("1: Demo Research Host - " + home.getString(R.string.active));
        screen(AddHostFragment.class);
        waitFor("the host form", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        // the host's language comes from the list
        type(R.id.txtHostName, "Demo Research Host II");
        click(R.id.lblSaveHost);
        // Saving an existing host reports rename_successful rather than save_successful.
        waitForAlert(home.getString(R.string.rename_successful));
        assertEquals("Demo Research Host II", ws.find("hosts", "host_id", 1).getString("host_name"));
        alertOk();
        // the activate button reads the host's state from the list's host_active
        assertEquals(home.getString(R.string.deactivate_host), text(R.id.lblActivateHost));
        click(R.id.lblActivateHost);
        waitFor("the host to be suspended", () -> ws.find("hosts", "host_id", 1).optBoolean("suspended")
                && text(R.id.lblActivateHost).equals(home.getString(R.string.activate_host)));

        // a new host is registered on the chosen server
        current.onBackPressed();
        idle();
        screen(HostManagerFragment.class);
        int hosts = ws.all("hosts").size();
        // The list header reads the hosts string followed by ": " and the count, read from ws
        // before adding.
        waitFor("the list", () -> view(R.id.btnAddNew) != null && hasText(home.getString(R.string.hosts) + ": " + hosts));
        click(R.id.btnAddNew);
        screen(AddHostFragment.class);
        waitFor("the host form", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        type(R.id.txtHostName, "Second Host");
        // Language and server are chosen by value 1 and the plan by its text; a new host is
        // registered through one POST /register.
        chooseValue(R.id.ddLanguage, 1);
        chooseValue(R.id.ddServer, 1);
        choose(R.id.ddPlan, "Standard");
        click(R.id.lblSaveHost);
        waitForAlert(home.getString(R.string.save_successful));
        assertEquals(hosts + 1, ws.all("hosts").size());
        assertEquals(1, served("POST /register"));
    }

    @Test
    public void a10_aHostNeedsANameAndAServer() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.host_manager));
        screen(HostManagerFragment.class);
        waitFor("the list", () -> view(R.id.btnAddNew) != null && hasTextStarting(home.getString(R.string.hosts)));
        click(R.id.btnAddNew);
        screen(AddHostFragment.class);
        waitFor("the host form", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        // Language and plan are set but no name and no server, so the alert names both as missing.
        chooseValue(R.id.ddLanguage, 1);
        choose(R.id.ddPlan, "Standard");
        click(R.id.lblSaveHost);
        waitForAlert(home.getString(R.string.save_unsuccessful));
        assertTrue(alertMessage().contains(home.getString(R.string.host_is_required)));
        assertTrue(alertMessage().contains(home.getString(R.string.server)));
        // Nothing is registered when validation fails.
        assertEquals(0, served("POST /register"));
    }

    // ------------------------------------------------------------------ A46 ePRO forms

    /** The participant's subject in the demo study. */
    void participantSubject(boolean consent) throws Exception {
        // Subject 50 of study 1 and site 1 is tied to the participant's user_id 4; consent decides
        // whether forms are due (see a47).
        ws.insert("subjects", "sub_id", new JSONObject().put("sub_id", 50).put("st_id", 1).put("site_id", 1)
                .put("sub_profile_id", "NC-050").put("sub_ver_id", 1).put("sub_consent", consent).put("user_id", 4));
    }

    @Test
    public void a46_aParticipantOpensADueForm() throws Exception {
        participantSubject(true);
        // lblFunc opens the participant's due forms.
        HomeActivity home = signInParticipant();
        click(R.id.lblFunc);
        screen(ePROFormsFragment.class);
        waitFor("the due forms", () -> hasText("Daily Vital Signs - Demo Study") && hasText("Symptom Check - Demo Study"));
        // With consent given, the consent card stays GONE.
        assertEquals(View.GONE, view(R.id.cardConsent).getVisibility());
        tapText("Daily Vital Signs - Demo Study");
        waitFor("the form", () -> fragment() instanceof FormRenderFragment);
        // Opening a due form sends one POST /user/16 and sets the user's current site to the
        // subject's site 1.
        assertEquals(1, served("POST /user/16"));
        assertEquals(1, user("participant@standin.test").getInt("current_site_id"));
    }

    // ------------------------------------------------------------------ A2-A4 host account, payment, study search

    @Test
    public void a2_hostAccountShowsTheTrialAndSavesTheContact() throws Exception {
        // The host's trial is set to have started 10 days before ws.today.
        ws.find("hosts", "host_id", 1).put("start_date", ws.today().minusDays(10).toString());
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        leftMenu(home.getString(R.string.account_manager));
        screen(AccountManagerFragment.class);
        waitFor("the account", () -> text(R.id.txtHostName).equals("Demo Research Host"));
        // Ten days in leaves 20 days remaining, shown with the trial label.
        assertEquals(String.format("%s - %s %s", home.getString(R.string.trial_version), 20, home.getString(R.string.days_remaining)),
                text(R.id.lblPaymentPlan));
        type(R.id.txtFirstName, "Alex");
        type(R.id.txtLastName, "Admin");
        // The contact's email and city are saved onto the host as con_email and con_city.
        type(R.id.txtEmail, "billing@standin.test");
        type(R.id.txtPhoneNumber, "(555) 201-0002");
        type(R.id.txtCity, "Boston");
        choose(R.id.ddLanguage, "English");
        click(R.id.lblSaveHost);
        waitForAlert(home.getString(R.string.account_saved_successfully));
        JSONObject host = ws.find("hosts", "host_id", 1);
        assertEquals("billing@standin.test", host.getString("con_email"));
        assertEquals("Boston", host.getString("con_city"));
        // saving the contact does not pay for the host
        assertFalse(host.optBoolean("paid"));
    }

    @Test
    public void a2_theHostContactNeedsAPhoneNumber() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        leftMenu(home.getString(R.string.account_manager));
        screen(AccountManagerFragment.class);
        waitFor("the account", () -> text(R.id.txtHostName).equals("Demo Research Host"));
        type(R.id.txtFirstName, "Alex");
        type(R.id.txtLastName, "Admin");
        type(R.id.txtEmail, "billing@standin.test");
        // No phone is typed, so the save stops with telephone_required and no POST /account/1.
        click(R.id.lblSaveHost);
        waitForAlert(home.getString(R.string.save_unsuccessful));
        assertTrue(alertMessage().contains(home.getString(R.string.telephone_required)));
        assertEquals(0, served("POST /account/1"));
    }

    @Test
    public void a3_theTrialOffersThePaymentOptionsOnly() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        leftMenu(home.getString(R.string.account_manager));
        screen(AccountManagerFragment.class);
        // The add-payment line appears only once the account has loaded.
        waitFor("the plan line", () -> view(R.id.lblAddPayment).getVisibility() == View.VISIBLE);
        click(R.id.lblAddPayment);
        screen(PaymentFragment.class);
        assertEquals(View.VISIBLE, view(R.id.lblCreditcard).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.lblInvoice).getVisibility());
        // the options only inform: nothing is paid from here
        view(R.id.lblCreditcard).performClick();
        view(R.id.lblInvoice).performClick();
        idle();
        assertTrue(fragment() instanceof PaymentFragment);
    }

    @Test
    public void a4_findAStudyAndSendItsTeamANote() throws Exception {
        // Study 1 is made listable, tagged with area 2, and given the description and keywords the
        // search will match.
        ws.find("studies", "st_id", 1).put("st_list", true).put("st_ta", new JSONArray().put(2))
                .put("st_desc", "Blood pressure in adults").put("st_keyword", "hypertension, adults");
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        leftMenu(home.getString(R.string.study_search));
        screen(StudySearchFragment.class);
        waitFor("the areas", () -> ReflectionHelpers.getField(view(R.id.ddTA), "arrChs") != null);
        // Cardiology is area 2, and the chosen area is stored on the admin as ss_ta_id.
        choose(R.id.ddTA, "Cardiology");
        type(R.id.txtKeyWord, "hypertension");
        click(R.id.labSearchStudy);
        // The results appear once GET /studysearch/2 has been served twice and the study's
        // description is visible.
        waitFor("the results", () -> served("GET /studysearch/2") == 2 && hasText("Blood pressure in adults"));
        assertEquals(2, user(ADMIN).getInt("ss_ta_id"));
        // Tapping a result opens the note screen for that study.
        tapText("Demo Study");
        screen(SendNoteFragment.class);
        type(R.id.txtNote, "We would like to take part.");
        click(R.id.lblSendNote);
        waitForAlert(home.getString(R.string.note_sent_successfully));
        JSONObject note = ws.all("study_notes").get(0);
        // The confirmation ends with ": " and the new note's id; study_notes starts empty, so the
        // note is at index 0.
        assertTrue(alertMessage().endsWith(": " + note.getInt("note_id")));
        assertEquals(1, note.getInt("st_id"));
        assertEquals("We would like to take part.", note.getString("note"));
    }

    // ------------------------------------------------------------------ A6 rights

    @Test
    public void a6_grantARoleAnApplicationRight() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        // Role 10 is opened at the Device Dictionary rights.
        openDeviceDictionaryRights(home, "10: Host Administrator", "Host Administrator");
        // the switch of the one right, then back: the rights of the application are saved
        com.quadetec.datatrakdirect.cviews.CustomSwitch sw = first(view(R.id.layoutRights), com.quadetec.datatrakdirect.cviews.CustomSwitch.class);
        if (sw != null) sw.performClick();
        else first(view(R.id.layoutRights), android.widget.CompoundButton.class).performClick();
        idle();
        // Leaving the rights screen saves them with one POST /role/3, after which role 10's rights
        // lack "100.1".
        back();
        waitFor("the save", () -> served("POST /role/3") == 1);
        assertFalse(ws.find("roles", "role_id", 10).getJSONArray("rights").toString().contains("\"100.1\""));
    }


    /** A6: the rights saved for another role are shown again when their application is chosen again. */
    @Test
    public void a6_anotherRolesSavedRightsShowAgain() throws Exception {
        // A host role with no rights is added; insert returns the row with its issued role_id.
        int roleId = ws.insert("roles", "role_id", new JSONObject().put("role_level", "host").put("role_desc", "Host Auditor")
                .put("role_hierarchy", 2).put("role_type", 1).put("rights", new JSONArray())).getInt("role_id");
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        openDeviceDictionaryRights(home, roleId + ": Host Auditor", "Host Auditor");
        // The one Device Dictionary right is switched on but not yet saved.
        first(view(R.id.layoutRights), com.quadetec.datatrakdirect.cviews.CustomSwitch.class).performClick();
        idle();
        // another application saves the right; coming back shows it granted
        choose(R.id.ddApplication, "Studies");
        waitFor("the save", () -> served("POST /role/3") == 1 && hasText("Create a study"));
        choose(R.id.ddApplication, "Device Dictionary");
        waitFor("its rights again", () -> hasText("Access"));
        // Coming back to Device Dictionary reloads the role, and the switch shows the right as
        // granted.
        assertTrue(first(view(R.id.layoutRights), com.quadetec.datatrakdirect.cviews.CustomSwitch.class).isChecked());
    }

    @Test
    public void a6_theRightsGridSavesAndExports() throws Exception {
        HomeActivity home = openRightsGrid();
        // The grid loads through GET /role/5/1.
        waitFor("the grid", () -> served("GET /role/5/1") == 1 && hasText("System Administrator"));
        // layoutInfo saves the grid, after which role 20's rights include "101.10".
        click(R.id.layoutInfo);
        waitForAlert(home.getString(R.string.save_successful));
        alertOk();
        assertTrue(ws.find("roles", "role_id", 20).getJSONArray("rights").toString().contains("\"101.10\""));
        click(R.id.btnExport);
        // The export is fetched as GET /image/-8/1/-1 and leaves a grid_export object on the user
        // with level 1 and no "switch" text.
        waitFor("the export", () -> served("GET /image/-8/1/-1") == 1);
        assertEquals(1, user(ADMIN).getJSONObject("grid_export").getInt("level"));
        assertFalse(user(ADMIN).getJSONObject("grid_export").toString().contains("switch"));
    }


    /** A6: a switch turned after a save of the grid is saved by the next save. */
    @Test
    public void a6_theGridSavesASwitchTurnedAfterASave() throws Exception {
        HomeActivity home = openRightsGrid();
        waitFor("the grid", () -> served("GET /role/5/1") == 1 && hasText("Therapeutic Areas"));
        // The Plot Users switch is turned and saved first, then the Therapeutic Areas switch is
        // turned after that save.
        first(row(R.id.tableRights, "Plot Users"), com.quadetec.datatrakdirect.cviews.CustomSwitch.class).performClick();
        click(R.id.layoutInfo);
        waitForAlert(home.getString(R.string.save_successful));
        alertOk();
        first(row(R.id.tableRights, "Therapeutic Areas"), com.quadetec.datatrakdirect.cviews.CustomSwitch.class).performClick();
        click(R.id.layoutInfo);
        // Two POST /role/6 mean the second save was sent; neither right "104.1" nor "85.1" remains
        // on role 20.
        waitFor("the second save", () -> served("POST /role/6") == 2 && alertTitle().equals(home.getString(R.string.save_successful)));
        String rights = ws.find("roles", "role_id", 20).getJSONArray("rights").toString();
        assertFalse(rights.contains("\"104.1\""));
        assertFalse(rights.contains("\"85.1\""));
    }

    @Test
    public void a6_formRightsOfARoleAndGrantAll() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        // The host menu's role security lists host roles such as 10.
        menu(home.getString(R.string.host_menu), home.getString(R.string.host_role_based_security));
        screen(RoleSecurityFragment.class);
        waitFor("the roles", () -> hasText("10: Host Administrator"));
        tapText("10: Host Administrator");
        screen(AddRoleFragment.class);
        waitFor("the role", () -> text(R.id.txtRoleDesc).equals("Host Administrator"));
        // lblFormRights opens the role's per-form rights.
        click(R.id.lblFormRights);
        screen(FormRightsFragment.class);
        waitFor("the forms", () -> hasText("Site Qualification"));
        // Turning the edit switch of one form is sent at once as POST /formrights/1.
        row(R.id.tableView, "Site Qualification").findViewById(R.id.swEdit).performClick();
        idle();
        waitFor("the right", () -> served("POST /formrights/1") == 1);
        JSONObject fr = null;
        // The last form_rights row for form 9003 is kept; granting edit also sets fr_view.
        for (JSONObject o : ws.findAll("form_rights", "role_id", 10)) if (o.getInt("form_id") == 9003) fr = o;
        assertNotNull(fr);
        assertTrue(fr.getBoolean("fr_edit") && fr.getBoolean("fr_view"));

        // Two backs leave the form rights and the role, returning to the role list.
        back();
        back();
        waitFor("the roles", () -> fragment() instanceof RoleSecurityFragment && view(R.id.lblGrantAll) != null);
        // Grant all is one POST /formrights/2 and leaves role 10 with one form_rights row per
        // entity form.
        click(R.id.lblGrantAll);
        waitFor("grant all", () -> served("POST /formrights/2") == 1);
        assertEquals(ws.all("entity_forms").size(), ws.findAll("form_rights", "role_id", 10).size());
    }

    // ------------------------------------------------------------------ A8-A9 user accounts and their forms

    @Test
    public void a8_createAHostUserWithStudiesThenSuspendAndResetIt() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.host_menu), home.getString(R.string.host_user_manager));
        screen(UserManagerFragment.class);
        waitFor("the host's users", () -> hasText("Clinician, Casey"));
        click(R.id.btnAddNew);
        screen(AddUserFragment.class);
        // The form is ready once its content shows and the host's studies table holds the study.
        waitFor("the form", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE && rowOf(R.id.tableStudies, "Demo Study") >= 0);
        type(R.id.txtLastName, "Nurse");
        type(R.id.txtFirstName, "Noa");
        type(R.id.txtEmail, "noa.nurse@standin.test");
        type(R.id.txtPhone, "(555) 201-0009");
        choose(R.id.ddLanguage, "English");
        // The admin role chosen by text is stored as role_id 10 on the host membership.
        choose(R.id.ddAdminRole, "Host Administrator");
        // Select-all adds study 1 as the user's first study.
        click(R.id.lblSelectAllStudies);
        click(R.id.lblSaveUser);
        waitForAlert(home.getString(R.string.save_successful));
        JSONObject noa = user("noa.nurse@standin.test");
        assertEquals(10, noa.getJSONArray("hosts").getJSONObject(0).getInt("role_id"));
        assertEquals(1, noa.getJSONArray("studies").getJSONObject(0).getInt("st_id"));
        // The new user is mailed a temporary password.
        assertTrue(lastMailTo("noa.nurse@standin.test").contains("temporary password"));
        alertOk();

        // the saved user is an existing one now: suspend and reset the password
        waitFor("the status", () -> view(R.id.rl_userStatus).getVisibility() == View.VISIBLE
                && text(R.id.labUserStatus).equals(home.getString(R.string.active)));
        // Deactivating sets suspended in ws and changes the status label.
        click(R.id.lblDeactivate);
        waitFor("the suspension", () -> noa.optBoolean("suspended") && text(R.id.labUserStatus).equals(home.getString(R.string.suspended)));
        // The password is captured so its change can be detected; the reset needs an OK and then
        // sets change_password.
        String before = noa.getString("password");
        click(R.id.lblResetPwd);
        alertOk();
        waitFor("the new password", () -> !before.equals(noa.optString("password")));
        assertTrue(noa.getBoolean("change_password"));
    }

    @Test
    public void a8_aUserNeedsAValidEmailAndARole() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.host_menu), home.getString(R.string.host_user_manager));
        screen(UserManagerFragment.class);
        waitFor("the host's users", () -> hasText("Clinician, Casey"));
        click(R.id.btnAddNew);
        screen(AddUserFragment.class);
        waitFor("the form", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        type(R.id.txtLastName, "Nurse");
        type(R.id.txtFirstName, "Noa");
        // A malformed email and no role give two messages in one alert, and no POST /user/3.
        type(R.id.txtEmail, "not an address");
        choose(R.id.ddLanguage, "English");
        click(R.id.lblSaveUser);
        waitForAlert(home.getString(R.string.save_unsuccessful));
        assertTrue(alertMessage().contains(home.getString(R.string.invalid_email)));
        assertTrue(alertMessage().contains("Role is required"));
        assertEquals(0, served("POST /user/3"));
    }

    @Test
    public void a9_theFormsAttachedToAUser() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.user_manager));
        screen(UserManagerFragment.class);
        waitFor("the users", () -> hasTextStarting("Clinician, Casey"));
        // The row is matched on the joined text of its views, and its btnMap opens the user's
        // forms.
        RecyclerView table = view(R.id.tableView);
        for (int i = 0; i < table.getChildCount(); i++)
            if (textsIn(table.getChildAt(i)).toString().contains("Clinician, Casey")) table.getChildAt(i).findViewById(R.id.btnMap).performClick();
        idle();
        screen(UserFormsFragment.class);
        // Forms read "id: name (many)" and their records "id: label"; both come from one GET
        // /user/1/1/1/1.
        waitFor("the forms", () -> hasText("1: User Training Record (" + home.getString(R.string.many) + ")"));
        assertEquals("Clinician, Casey (clinician@standin.test)", text(R.id.labelUser));
        assertTrue(hasText("1: GCP training 2026"));
        assertEquals(1, served("GET /user/1/1/1/1"));
        // a tapped record opens that record, and its form loads
        tapText("1: GCP training 2026");
        FormRenderFragment form = screen(FormRenderFragment.class);
        // The record's form is loaded through POST /form/18; the wait also needs the master fields
        // set and the progress indicator closed.
        waitFor("the form", () -> served("POST /form/18") == 1 && form.masterFields != null && !form.activityIndicator.isShowing());
        // The tapped record opens as transaction 1, and no alert is raised.
        assertEquals(1, form.transID);
        assertEquals("", alertTitle());
    }

    // ------------------------------------------------------------------ A12-A13 sites and studies

    @Test
    public void a12_addASiteAndJoinItToAStudy() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.host_menu), home.getString(R.string.site_manager));
        screen(SiteManagerFragment.class);
        // Sites are listed as "site id - name".
        waitFor("the sites", () -> hasText("101 - North Clinic") && hasText("102 - South Clinic"));
        click(R.id.btnAddNew);
        screen(AddSiteFragment.class);
        waitFor("the form", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        // An empty form titles itself add_new_site.
        assertEquals(home.getString(R.string.add_new_site), text(R.id.navTitle));
        type(R.id.txtSiteName, "East Clinic");
        type(R.id.txtSiteID, "103");
        choose(R.id.ddSiteType, home.getString(R.string.provider));
        click(R.id.lblSaveSite);
        waitFor("the site", () -> ws.find("sites", "site_name", "East Clinic") != null);
        JSONObject site = ws.find("sites", "site_name", "East Clinic");
        // A new site belongs to the current host, host 1.
        assertEquals(1, site.getInt("host_id"));
        // saved, the form lists the host's studies: joining the site to one is sent at once
        waitFor("the studies", () -> hasText("1:Demo Study"));
        row(R.id.tableStudies, "1:Demo Study").findViewById(R.id.swInclude).performClick();
        // The include switch of the study row sets the site's st_id to 1 without a separate save.
        waitFor("the membership", () -> site.optInt("st_id") == 1);
        back();
        // Back on the list the site shows as "103 - East Clinic".
        waitFor("the list", () -> fragment() instanceof SiteManagerFragment && hasText("103 - East Clinic"));
    }

    @Test
    public void a13_createAStudyAndArchiveIt() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.host_menu), home.getString(R.string.study_manager));
        screen(StudyMangerFragment.class);
        waitFor("the studies", () -> hasText("PRT-1: Demo Study"));
        click(R.id.btnAddNew);
        screen(AddStudyFragment.class);
        waitFor("the form", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        type(R.id.txtStudyName, "Second Study");
        type(R.id.txtProtocolId, "PRT-2");
        choose(R.id.ddStudyType, home.getString(R.string.testing_or_training));
        click(R.id.lblSaveStudy);
        waitForAlert(home.getString(R.string.study_successfully_saved));
        waitFor("the study", () -> ws.find("studies", "st_name", "Second Study") != null);
        JSONObject st = ws.find("studies", "st_name", "Second Study");
        assertEquals(1, st.getInt("host_id"));
        // The testing-or-training type is stored as st_type 20.
        assertEquals(20, st.getInt("st_type"));
        alertOk();

        // the new study is listed; archiving it sends it as no longer active
        waitFor("the list", () -> fragment() instanceof StudyMangerFragment && hasText("PRT-2: Second Study"));
        tapText("PRT-2: Second Study");
        screen(AddStudyFragment.class);
        waitFor("the study", () -> text(R.id.txtStudyName).equals("Second Study"));
        click(R.id.lblArchiveStudy);
        // optBoolean defaults to true, so the wait only passes once st_active is stored as false;
        // the button then offers activate_study.
        waitFor("the archive", () -> !st.optBoolean("st_active", true)
                && text(R.id.lblArchiveStudy).equals(home.getString(R.string.activate_study)));
    }

    @Test
    public void a13_aStudyNeedsANameAndAProtocolId() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.host_menu), home.getString(R.string.study_manager));
        screen(StudyMangerFragment.class);
        waitFor("the studies", () -> hasText("PRT-1: Demo Study"));
        click(R.id.btnAddNew);
        screen(AddStudyFragment.class);
        waitFor("the form", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        // The empty form names both the study and the study type as required, and no POST /study/3
        // is sent.
        click(R.id.lblSaveStudy);
        waitForAlert(home.getString(R.string.save_unsuccessful));
        assertTrue(alertMessage().contains(home.getString(R.string.study_name_required)));
        assertTrue(alertMessage().contains(home.getString(R.string.study_type_required)));
        assertEquals(0, served("POST /study/3"));
    }

    // Fault (AddStudyFragment): the investigator-list switch was always sent
    // as true and the therapeutic-area switches never reached st_ta; a plain setOnClickListener on
    // a CustomSwitch also replaced the switch's own toggle.
    @Test
    public void a13_editAStudysTherapeuticAreasAndInvestigatorList() throws Exception {
        // The investigator list starts on, so the tap on swPatInves should turn it off.
        ws.find("studies", "st_id", 1).put("st_list", true);
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.host_menu), home.getString(R.string.study_manager));
        screen(StudyMangerFragment.class);
        waitFor("the studies", () -> hasText("PRT-1: Demo Study"));
        tapText("PRT-1: Demo Study");
        screen(AddStudyFragment.class);
        waitFor("the study", () -> text(R.id.txtStudyName).equals("Demo Study") && hasText("Cardiology"));
        choose(R.id.ddStudyType, home.getString(R.string.testing_or_training));
        // Area 2 is Cardiology; after the save st_ta holds exactly [2] and st_list is false.
        row(R.id.tableThList, "Cardiology").findViewById(R.id.swInclude).performClick();
        click(R.id.swPatInves);
        click(R.id.lblSaveStudy);
        waitForAlert(home.getString(R.string.save_successful));
        JSONObject st = ws.find("studies", "st_id", 1);
        assertEquals("[2]", st.getJSONArray("st_ta").toString());
        assertFalse(st.getBoolean("st_list"));
    }

    // ------------------------------------------------------------------ A14-A16 host tools

    @Test
    public void a15_addADeviceToTheDictionary() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.host_menu), home.getString(R.string.device_dictionary));
        screen(DeviceDictionaryFragment.class);
        // Device rows start with their description.
        waitFor("the dictionary", () -> hasTextStarting("Phone (English)"));
        type(R.id.txtDesc, "Phone (German)");
        type(R.id.txtScreenWidth, "390");
        choose(R.id.ddDeviceType, "Phone");
        // Language value 4 is stored as dd_lang 4, and the typed width as dd_width 390.
        chooseValue(R.id.ddLanguage, 4);
        click(R.id.lblAddNew);
        waitFor("the device", () -> ws.find("device_dictionary", "dd_desc", "Phone (German)") != null);
        JSONObject d = ws.find("device_dictionary", "dd_desc", "Phone (German)");
        assertEquals(390, d.getInt("dd_width"));
        assertEquals(4, d.getInt("dd_lang"));
    }

    @Test
    public void a16_theSignInAuditOpensTheMapAtTheSignIn() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.host_menu), home.getString(R.string.user_signin_audit));
        screen(SIReportFragment.class);
        // The audit comes from GET /report/13 and lists sign-ins by email.
        waitFor("the sign-ins", () -> served("GET /report/13") == 1 && hasText("monitor@standin.test"));
        tapText("monitor@standin.test");
        com.quadetec.datatrakdirect.fragments.subjects.MapFragment map = screen(com.quadetec.datatrakdirect.fragments.subjects.MapFragment.class);
        // A tapped sign-in opens the map with its coordinates in the lat and long arguments,
        // compared within 0.0001.
        assertEquals(51.5074, map.requireArguments().getDouble("lat"), 0.0001);
        assertEquals(-0.1278, map.requireArguments().getDouble("long"), 0.0001);
    }

    /** A16: a filter saved on the sign-in audit narrows the report when the audit is opened again. */
    @Test
    public void a16_theSavedFilterNarrowsTheAuditWhenItOpensAgain() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.host_menu), home.getString(R.string.user_signin_audit));
        screen(SIReportFragment.class);
        // Re-reads tableView on each call, so later checks see the filtered rows and, after
        // reopening, the new screen's rows.
        java.util.function.Supplier<List<String>> rows = () -> textsIn(view(R.id.tableView));
        waitFor("the sign-ins", () -> rows.get().contains("monitor@standin.test") && rows.get().contains(ADMIN));
        ((android.widget.SearchView) view(R.id.sbEmail)).setQuery("monitor", false);
        idle();
        assertFalse(rows.get().contains(ADMIN));
        // lblSave stores the filter with POST /report/13.
        click(R.id.lblSave);
        waitFor("the filter to be saved", () -> served("POST /report/13") == 1);
        back();
        menu(home.getString(R.string.host_menu), home.getString(R.string.user_signin_audit));
        screen(SIReportFragment.class);
        // Reopened, the screen issues a second GET /report/13, restores the saved email query and
        // applies it.
        waitFor("the sign-ins again", () -> served("GET /report/13") == 2 && rows.get().contains("monitor@standin.test"));
        assertEquals("monitor", ((android.widget.SearchView) view(R.id.sbEmail)).getQuery().toString());
        assertFalse(rows.get().contains(ADMIN));
    }

    /** A16: at the host level the host box filters the host's sign-ins, and cleared it shows them all again. */
    @Test
    public void a16_theHostBoxFiltersAndClearedShowsEverySignIn() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.host_menu), home.getString(R.string.user_signin_audit));
        screen(SIReportFragment.class);
        java.util.function.Supplier<List<String>> rows = () -> textsIn(view(R.id.tableView));
        waitFor("the sign-ins", () -> rows.get().contains("monitor@standin.test") && rows.get().contains(ADMIN));
        android.widget.SearchView host = view(R.id.sbHost);
        // A host text that matches no host hides the sign-ins.
        host.setQuery("elsewhere", false);
        idle();
        assertFalse(rows.get().contains("monitor@standin.test"));
        // An empty host box shows every sign-in again.
        host.setQuery("", false);
        idle();
        assertTrue(rows.get().contains("monitor@standin.test") && rows.get().contains(ADMIN));
        // A fragment of the host's name keeps both rows.
        host.setQuery("research", false);
        idle();
        assertTrue(rows.get().contains("monitor@standin.test") && rows.get().contains(ADMIN));
    }

    // ------------------------------------------------------------------ A17, A26, A27, A29, A33, A35-A37 admin tools

    @Test
    public void a17_addATherapeuticArea() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.define_or_edit_therapeutic_areas));
        screen(com.quadetec.datatrakdirect.fragments.menu.adminmenu.TherapeuticAreasFragment.class);
        waitFor("the areas", () -> hasText("2: Cardiology"));
        type(R.id.txtDesc, "Dermatology");
        click(R.id.lblSave);
        // The new area is issued id 5 and listed as "5: Dermatology".
        waitFor("the new area", () -> hasText("5: Dermatology"));
        assertNotNull(ws.find("therapeutic_areas", "ta_desc", "Dermatology"));
    }

    @Test
    public void a26_addATimeZoneWithItsOffset() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.add_or_edit_timezone));
        screen(TimeZoneFragment.class);
        waitFor("the time zones", () -> hasText("(UTC-05:00) Eastern Time (GMT -5)"));
        type(R.id.txtDesc, "(UTC+09:00) Tokyo");
        type(R.id.txtOffset, "9");
        click(R.id.lblSave);
        // The list shows the offset as "(GMT 9)", with no plus sign; ws stores 9.0.
        waitFor("the new zone", () -> hasText("(UTC+09:00) Tokyo (GMT 9)"));
        assertEquals(9.0, ws.find("time_zones", "tz_desc", "(UTC+09:00) Tokyo").getDouble("tz_offset"), 0);
        // the profile's time zone choices follow
        assertEquals(ws.all("time_zones").size(), home.getInfo().tzArray.length());
    }

    @Test
    public void a26_theOffsetMustBeAnHourOffset() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.add_or_edit_timezone));
        screen(TimeZoneFragment.class);
        waitFor("the time zones", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        type(R.id.txtDesc, "Somewhere");
        // An offset of 15 is refused with save_unsuccessful, and no POST /timezone/1 is sent.
        type(R.id.txtOffset, "15");
        click(R.id.lblSave);
        waitForAlert(home.getString(R.string.save_unsuccessful));
        assertEquals(0, served("POST /timezone/1"));
    }


    /** A26: an edited zone is saved as itself when a tap on another zone is answered No. */
    @Test
    public void a26_anEditStaysWithItsZoneWhenAnotherIsTapped() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.add_or_edit_timezone));
        screen(TimeZoneFragment.class);
        waitFor("the time zones", () -> hasText("(UTC-05:00) Eastern Time (GMT -5)"));
        // Tapping a zone loads it into the form; the description is then edited.
        tapText("(UTC-05:00) Eastern Time (GMT -5)");
        type(R.id.txtDesc, "(UTC-05:00) New York");
        // The London row is found by prefix and tapped with its full text, which raises
        // changes_not_saved.
        tapText(texts().stream().filter(t -> t.startsWith("(UTC+00:00) London")).findFirst().get());
        waitForAlert(home.getString(R.string.changes_not_saved));
        // No keeps the edit on the first zone, so the save renames zone 2 and leaves zone 3 as it
        // was.
        alertNo();
        click(R.id.lblSave);
        waitFor("the list again", () -> hasTextStarting("(UTC-05:00) New York") || !hasTextStarting("(UTC+00:00) London"));
        assertEquals("(UTC-05:00) New York", ws.find("time_zones", "tz_id", 2).getString("tz_desc"));
        assertEquals("(UTC+00:00) London", ws.find("time_zones", "tz_id", 3).getString("tz_desc"));
    }

    @Test
    public void a27_openingTheWipeLogDeletesNothing() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        // Row counts are taken before opening the log, to prove that opening it deletes nothing.
        int records = ws.all("records").size(), subjects = ws.all("subjects").size();
        menu(home.getString(R.string.admin_menu), home.getString(R.string.wipe_subject_log));
        screen(WipeSubjectLogFragment.class);
        // The log loads through GET /study/9 and GET /study/10; its rows start with "study -
        // subject id".
        waitFor("the log", () -> served("GET /study/10") == 1 && hasTextStarting("Demo Study - NC-008"));
        assertEquals(1, served("GET /study/9"));
        assertEquals(records, ws.all("records").size());
        assertEquals(subjects, ws.all("subjects").size());
        assertNotNull(ws.find("studies", "st_id", 1));
        // "All Studies" lists the wipes of every study
        choose(R.id.ddStudy, "All Studies");
        // Choosing All Studies loads the log again with a second GET /study/10.
        waitFor("the log of all studies", () -> served("GET /study/10") == 2 && hasTextStarting("Demo Study - NC-008"));
        assertTrue(hasTextStarting("Demo Study - NC-008"));
    }

    @Test
    public void a29_studyStatusAcrossHosts() throws Exception {
        // the status the study-status screen stored
        JSONObject cfg = ws.find("study_configs", "st_id", 1);
        // The study's config row is created if ws has none, so the status can be set either way.
        if (cfg == null) cfg = ws.insert("study_configs", null, new JSONObject().put("st_id", 1));
        // Status 4 shows on the screen as Locked.
        cfg.put("study_status", 4);
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.study_status_host));
        screen(SSByHostFragment.class);
        waitFor("the studies", () -> hasText("Demo Study - Locked") && hasText("Demo Research Host"));
        // Choosing the host keeps the locked study listed.
        choose(R.id.ddHost, "Demo Research Host");
        assertTrue(hasText("Demo Study - Locked"));
    }

    @Test
    public void a33_publishAHomeScreenNotice() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.note_manager));
        screen(AppNotificationFragment.class);
        waitFor("the notices", () -> hasTextStarting("Scheduled maintenance"));
        type(R.id.txtNoteTitle, "New release");
        type(R.id.txtNoteText, "Version 2 is out.");
        // dated as the date-time pickers write it: it starts in three days
        java.time.format.DateTimeFormatter app = java.time.format.DateTimeFormatter.ofPattern("dd-MMM-yyyy hh:mm a", java.util.Locale.US);
        ((com.quadetec.datatrakdirect.cviews.CustomDate) view(R.id.dtStartDate)).setText(ws.today().plusDays(3).atStartOfDay().format(app));
        ((com.quadetec.datatrakdirect.cviews.CustomDate) view(R.id.dtStopDate)).setText(ws.today().plusDays(30).atStartOfDay().format(app));
        // Brand value 2 is chosen; the saved note is stored active with its text.
        chooseValue(R.id.ddBrand, 2);
        click(R.id.lblSave);
        waitFor("the notice", () -> ws.find("notes", "note_title", "New release") != null);
        JSONObject note = ws.find("notes", "note_title", "New release");
        assertEquals("Version 2 is out.", note.getString("note_txt"));
        assertTrue(note.getBoolean("active"));
        // with the seed notice off, Home shows no notice yet
        ws.find("notes", "note_id", 1).put("active", false);
        // A fresh sign-in returns a new HomeActivity, and with the seed notice off and the new one
        // not yet started, getNoteId is -1.
        assertEquals(-1, signIn(ADMIN, ADMIN_PWD).getNoteId());
    }


    // ------------------------------------------------------------------ A14 reporting objects, A18-A25, A28 admin tools

    @Test
    public void a14_theReportingObjectLibrary() throws Exception {
        // Pack object 5 and a type-3 form in study 1 with two number fields, _uid_ 1 and 2, are
        // added for the cross-tab choices.
        ws.insert("prepackaged_objects", null, new JSONObject().put("pr_id", 5).put("pr_desc", "Records by Review Level"));
        JSONArray fields = new JSONArray().put(new JSONObject().put("type", "number").put("_uid_", 1).put("fname", "Pulse"))
                .put(new JSONObject().put("type", "number").put("_uid_", 2).put("fname", "Weight"));
        ws.insert("forms", "form_id", new JSONObject().put("st_id", 1).put("form_type", 3).put("form_name", "Vitals")
                .put("form_data", new JSONObject().put("pages", new JSONArray().put(new JSONObject().put("objects", fields)))));
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.host_menu), home.getString(R.string.reporting_objects));
        screen(ConfigureROFragment.class);
        // Both GET /reportobjects/1 and GET /reportobjects/2 must be served before the form is
        // used.
        waitFor("the objects", () -> served("GET /reportobjects/2") == 1 && served("GET /reportobjects/1") == 1 && hasTextStarting("Enrollment Chart"));
        // each report type and pack object shows its own fields
        choose(R.id.ddReportType, home.getString(R.string.prepackaged));
        // Prepackaged shows the pack-object choice, and a chosen object shows the form choice;
        // cross-tab hides the pack object and shows the second field.
        assertEquals(View.VISIBLE, view(R.id.ddPackObject).getVisibility());
        chooseValue(R.id.ddPackObject, 5);
        assertEquals(View.VISIBLE, view(R.id.ddForm).getVisibility());
        choose(R.id.ddReportType, home.getString(R.string.cross_tab));
        assertEquals(View.GONE, view(R.id.ddPackObject).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ddField2).getVisibility());
        // a cross-tab object takes a form of the chosen study and two of its fields
        type(R.id.txtReportName, "Pulse by Weight");
        type(R.id.txtWidth, "600");
        type(R.id.txtHeight, "300");
        chooseValue(R.id.ddStudy, 1);
        choose(R.id.ddForm, "Vitals");
        choose(R.id.ddField1, "Pulse");
        choose(R.id.ddField2, "Weight");
        // the name field keeps the focus, as after typing on a device
        shadowOf(current).setCurrentFocus(view(R.id.txtReportName));
        click(R.id.lblSave);
        waitFor("the object", () -> ws.find("report_objects", "ot_name", "Pulse by Weight") != null);
        // of_field2 stores the chosen field's _uid_, 2 for Weight.
        assertEquals(2, ws.find("report_objects", "ot_name", "Pulse by Weight").getInt("of_field2"));
    }

    // Fault (ConfigureROFragment): saving while no view held the focus threw from
    // requireNonNull instead of saving.
    @Test
    public void a14_aReportingObjectSavesWithNoFieldFocused() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.host_menu), home.getString(R.string.reporting_objects));
        screen(ConfigureROFragment.class);
        waitFor("the objects", () -> served("GET /reportobjects/2") == 1 && served("GET /reportobjects/1") == 1 && hasTextStarting("Enrollment Chart"));
        choose(R.id.ddReportType, home.getString(R.string.prepackaged));
        // Pack object 2 is a prepackaged object, so no form or fields are chosen.
        chooseValue(R.id.ddPackObject, 2);
        type(R.id.txtReportName, "Queries Chart");
        type(R.id.txtWidth, "600");
        type(R.id.txtHeight, "300");
        chooseValue(R.id.ddStudy, 1);
        // With focus cleared, the save must still reach ws.
        shadowOf(current).setCurrentFocus(null);
        click(R.id.lblSave);
        waitFor("the object", () -> ws.find("report_objects", "ot_name", "Queries Chart") != null);
    }

    @Test
    public void a18_joinAStudyUnderARole() throws Exception {
        // A second study of host 1 is added for the join list.
        ws.insert("studies", "st_id", new JSONObject().put("st_id", 2).put("host_id", 1).put("st_name", "Second Study")
                .put("st_schema", "demo2").put("st_status", 1).put("st_status_txt", "Active"));
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.join_host_or_study));
        screen(JoinFragment.class);
        // Rows join the name, the id string and the study id, with two spaces after the colon.
        String row = "Second Study - " + home.getString(R.string.id) + ":  2";
        waitFor("the studies", () -> hasText(row));
        tapText(row);
        // Tapping a study loads its roles through GET /role/4/2 and names it in lblJoined.
        waitFor("the study's roles", () -> served("GET /role/4/2") == 1 && text(R.id.lblJoined).equals("Second Study"));
        choose(R.id.ddRole, "Monitor");
        click(R.id.lblJoin);
        // Joining as Monitor gives the admin a membership of study 2 with role_id 3.
        waitFor("the membership", () -> membershipRole(user(ADMIN), 2) == 3);
    }

    @Test
    public void a19_leaveAStudy() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.remove_yourself_from_host_or_study));
        screen(RemoveFragment.class);
        // Tapping the study row removes the membership at once with POST /study/10.
        waitFor("the studies", () -> hasText("Demo Study - ID:  1"));
        tapText("Demo Study - ID:  1");
        waitFor("the removal", () -> membershipRole(user(ADMIN), 1) == -1 && served("POST /study/10") == 1);
        assertEquals(1, served("POST /study/10"));
    }

    /**
     * Returns the role_id of the first membership of the study, or -1 when the user has no studies
     * array or no such membership.
     */
    int membershipRole(JSONObject u, int stId) {
        JSONArray a = u.optJSONArray("studies");
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i).optInt("st_id") == stId) return a.optJSONObject(i).optInt("role_id");
        return -1;
    }

    @Test
    public void a20_recordAHostPayment() throws Exception {
        // The host's payments come from GET /billing/1/1, each shown as a "Last:" line with amount
        // and date.
        openDemoHostBilling();
        waitFor("the payments", () -> served("GET /billing/1/1") == 1 && hasText("Last: $250.00 - 2026-01-05"));
        ((com.quadetec.datatrakdirect.cviews.CustomDate) view(R.id.dtPmtDate)).setText("2026-02-05");
        ((com.quadetec.datatrakdirect.cviews.CustomDate) view(R.id.dtNextDate)).setText("2026-03-05");
        type(R.id.txtAmount, "250.00");
        type(R.id.txtCheckNumber, "1002");
        type(R.id.txtAmountNext, "250.00");
        click(R.id.lblReceivePayment);
        // A payment is found by its check number and belongs to host 1.
        waitFor("the payment", () -> ws.find("payments", "pmt_number", "1002") != null);
        assertEquals(1, ws.find("payments", "pmt_number", "1002").getInt("host_id"));
        // recording a payment is bookkeeping: the host is still unpaid for the trial check
        assertFalse(ws.find("hosts", "host_id", 1).optBoolean("paid"));
    }


    /** A20: an edited payment is saved as itself when a tap on another payment is answered Cancel. */
    @Test
    public void a20_anEditStaysWithItsPaymentWhenAnotherIsTapped() throws Exception {
        // A second payment of host 1 is added so two rows can be tapped in turn.
        ws.insert("payments", "pmt_id", new JSONObject().put("host_id", 1).put("pmt_date", "2026-02-05").put("pmt_amount", "300.00")
                .put("pmt_number", "1002").put("pmt_next_due", "2026-03-05").put("pmt_next_amount", "300.00"));
        HomeActivity home = openDemoHostBilling();
        waitFor("the payments", () -> hasText("Last: $250.00 - 2026-01-05") && hasText("Last: $300.00 - 2026-02-05"));
        tapText("Last: $250.00 - 2026-01-05");
        // The first payment's check number is edited, then the second row is tapped, which raises
        // changes_not_saved.
        type(R.id.txtCheckNumber, "1001-A");
        tapText("Last: $300.00 - 2026-02-05");
        waitForAlert(home.getString(R.string.changes_not_saved));
        // No keeps the edit on the first payment, so the save updates pmt_id 1 and the second
        // payment is left alone.
        alertNo();
        click(R.id.lblReceivePayment);
        waitFor("the save", () -> ws.find("payments", "pmt_number", "1001-A") != null);
        assertEquals(1, ws.find("payments", "pmt_number", "1001-A").getInt("pmt_id"));
        assertNotNull(ws.find("payments", "pmt_number", "1002"));
    }

    @Test
    public void a21_ePROAccountsAndDeletingLostOnes() throws Exception {
        // An ePRO account (user_type 2) whose only membership is study 99.
        ws.insert("users", "user_id", new JSONObject().put("email", "lost@standin.test").put("password", "Lost#2026")
                .put("first_name", "Lee").put("last_name", "Lost").put("user_type", 2).put("epro_id", 7).put("epro_pin", "555111")
                .put("studies", new JSONArray().put(new JSONObject().put("st_id", 99))));
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.ePRO_email_Manager));
        screen(EPROEmailManagerFragment.class);
        // Accounts are listed as "email - pin".
        waitFor("the accounts", () -> hasText("participant@standin.test - 482913") && hasText("lost@standin.test - 555111"));
        click(R.id.lblDeleteLost);
        screen(DeleteLostUsersFragment.class);
        // The lost-accounts screen lists the new account but not the participant.
        waitFor("the lost accounts", () -> hasText("lost@standin.test") && !hasText("participant@standin.test"));
        click(R.id.lblDelete);
        // The deletion needs one OK, removes the lost account, and keeps the participant.
        alertOk();
        waitFor("the deletion", () -> user("lost@standin.test") == null);
        assertNotNull(user("participant@standin.test"));
    }

    @Test
    public void a22_grantMedicalCodingToAStudy() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.medical_coding_permission));
        screen(MedicalCodingPermissionFragment.class);
        waitFor("the studies", () -> rowOf(R.id.tableList, "Demo Study") >= 0);
        tapText("Demo Study");
        // Only the MedDRA switch is turned on before granting, so whodrug_enabled stays false.
        click(R.id.swMedra);
        click(R.id.lblGrantPermission);
        waitFor("the permission", () -> ws.find("studies", "st_id", 1).optBoolean("meddra_enabled"));
        assertFalse(ws.find("studies", "st_id", 1).optBoolean("whodrug_enabled"));
    }

    @Test
    public void a23_cleanUpAnInactiveHost() throws Exception {
        HomeActivity home = openCleanUpWithADormantHost();
        // The demo host, active today, is not offered for clean-up.
        assertFalse(hasTextStarting("Demo Research Host"));
        // a No at either prompt leaves Clean Up usable
        click(R.id.lblCleanUp);
        waitForAlert(home.getString(R.string.confirm_host_clean_up));
        alertNo();
        // After a No at the first prompt the button stays enabled.
        assertTrue(view(R.id.lblCleanUp).isEnabled());
        click(R.id.lblCleanUp);
        waitForAlert(home.getString(R.string.confirm_host_clean_up));
        alertOk();
        waitForAlert(home.getString(R.string.final_confirm_host_clean_up));
        alertNo();
        // After a No at the final prompt the button also stays enabled.
        assertTrue(view(R.id.lblCleanUp).isEnabled());
        click(R.id.lblCleanUp);
        waitForAlert(home.getString(R.string.confirm_host_clean_up));
        alertOk();
        waitForAlert(home.getString(R.string.final_confirm_host_clean_up));
        alertOk();
        // Two OKs remove the dormant host, and host 1 remains.
        waitFor("the host to go", () -> ws.find("hosts", "host_name", "Dormant Host") == null);
        assertNotNull(ws.find("hosts", "host_id", 1));
    }


    /** A23: the first tap on the select-all box unchecks every host, so a clean-up then removes none. */
    @Test
    public void a23_theFirstTapOnTheBoxUnchecksEveryHost() throws Exception {
        openCleanUpWithADormantHost();
        // Rows start checked, so the first tap on select-all unchecks them.
        click(R.id.cbSelectAll);
        assertFalse(first(row(R.id.tableHosts, "Dormant Host"), com.quadetec.datatrakdirect.cviews.SvCheckBox.class).isChecked());
    }

    @Test
    public void a24_registerAPrepackagedReportObject() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.register_packaged_report));
        screen(RegPrepackageFragment.class);
        waitFor("the objects", () -> hasText("2: Queries by Status"));
        // The object's id and description are typed; the new row reads "3: Visits by Window".
        type(R.id.txtObjectID, "3");
        type(R.id.txtObjectDesc, "Visits by Window");
        click(R.id.lblSave);
        waitFor("the object", () -> ws.find("prepackaged_objects", "pr_id", 3) != null && hasText("3: Visits by Window"));
    }

    @Test
    public void a25_devicesAndAMessageToOne() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.device_manager));
        screen(DeviceManagerFragment.class);
        waitFor("the devices", () -> hasTextStarting("Admin, Alex - Study Administrator"));
        // The device row is tapped by its prefix; the message screen loads with one GET
        // /device/3/1.
        tapText(texts().stream().filter(t -> t.startsWith("Admin, Alex")).findFirst().get());
        screen(MessageFragment.class);
        assertEquals(1, served("GET /device/3/1"));
    }

    @Test
    public void a28_ePROUsersWithDamagedCredentials() throws Exception {
        // An ePRO account with an empty PIN counts as damaged.
        ws.insert("users", "user_id", new JSONObject().put("email", "broken@standin.test").put("password", "Broken#2026")
                .put("first_name", "Bo").put("last_name", "Broken").put("user_type", 2).put("epro_id", 8).put("epro_pin", "")
                .put("studies", new JSONArray().put(new JSONObject().put("st_id", 1))));
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.display_damaged_ePRO_users));
        screen(SynchEPROFragment.class);
        // Damaged rows start with the ePRO id and " - "; the participant's account is not listed.
        waitFor("the damaged accounts", () -> hasTextStarting("8 - ") && texts().toString().contains("broken@standin.test"));
        assertFalse(texts().toString().contains("participant@standin.test"));
    }

    // ------------------------------------------------------------------ A30-A34, A38-A39 admin tools

    @Test
    public void a30_plotTheSignInsAndFilterThem() throws Exception {
        // One extra sign-in of user 3 in France on one day, used by the range filter below.
        ws.insert("signins", null, new JSONObject().put("user_id", 3).put("host_id", 1).put("st_id", 1).put("date", "2025-06-01 10:00")
                .put("lat", 48.85).put("long", 2.35).put("continent", "Europe").put("country", "France"));
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.plot_users));
        screen(PlotUsersFragment.class);
        // The plot holds its sign-ins in the private coor_list once GET /user/7 has answered; idle
        // lets the map finish before the filter opens.
        waitFor("the sign-ins", () -> served("GET /user/7") == 1 && ReflectionHelpers.getField(fragment(), "coor_list") != null);
        idle();
        click(R.id.btnSearch);
        screen(MapFilterFragment.class);
        waitFor("the filter", () -> served("GET /user/9") == 1 && ReflectionHelpers.getField(view(R.id.ddRole), "arrChs") != null);
        JSONArray roles = ReflectionHelpers.getField(view(R.id.ddRole), "arrChs");
        assertTrue(roles.toString().contains("Site Coordinator"));
        // Monitor is accepted either as visible text or among the role choices.
        assertTrue(hasText("Monitor") || ReflectionHelpers.getField(view(R.id.ddRole), "arrChs").toString().contains("Monitor"));
        // the date range chosen here, as its date-time pickers write it, narrows the plotted sign-ins to that day
        ((com.quadetec.datatrakdirect.cviews.CustomDate) view(R.id.dtLowDate)).setText("01-Jun-2025 12:00 AM");
        ((com.quadetec.datatrakdirect.cviews.CustomDate) view(R.id.dtHighDate)).setText("01-Jun-2025 11:59 PM");
        // layoutBack returns to the plot, which asks GET /user/7 again with the range applied.
        click(R.id.layoutBack);
        PlotUsersFragment plot = screen(PlotUsersFragment.class);
        waitFor("the sign-ins in the range", () -> served("GET /user/7") == 2
                && ReflectionHelpers.<JSONArray>getField(plot, "coor_list").length() == 1);
        // Only the French sign-in falls in the range; the reply names its country under
        // sd_cou_name.
        assertEquals("France", ReflectionHelpers.<JSONArray>getField(plot, "coor_list").getJSONObject(0).getString("sd_cou_name"));
    }

    @Test
    public void a31_sendMessageHasNoScreen() {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        // The Send Message row opens no screen, so the admin menu stays shown.
        menu(home.getString(R.string.admin_menu), "Send Message");
        assertTrue(fragment() instanceof AdminMenuFragment);
    }

    @Test
    public void a32_addAnAdministrativeSiteToAStudy() throws Exception {
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.add_admin_site));
        screen(AddAdminSiteFragment.class);
        waitFor("the studies", () -> rowOf(R.id.tableView, "Demo Study") >= 0);
        // Tapping a study adds an administrative site (site_type 2) to it.
        tapText("Demo Study");
        waitFor("the site", () -> adminSite(1) != null);
        assertEquals(2, adminSite(1).getInt("site_type"));
        // The list is reloaded by a second GET /study/13 and is then empty.
        waitFor("the list without the study", () -> served("GET /study/13") == 2
                && ((RecyclerView) view(R.id.tableView)).getAdapter().getItemCount() == 0);
    }



    // ------------------------------------------------------------------ A40-A45 server configuration

    void serverConfig(HomeActivity home, String screenTitle) {
        // Opens the server configuration menu and taps one of its screen titles.
        menu(home.getString(R.string.admin_menu), home.getString(R.string.server_config_menu));
        screen(TOCAdminFragment.class);
        waitFor("the server menu", () -> hasText(screenTitle));
        tapText(screenTitle);
    }







    // ------------------------------------------------------------------ A47-A48 consent and completed forms

    @Test
    public void a47_theConsentCardOpensTheConsentForm() throws Exception {
        participantSubject(false);
        // Study 1 gets consent form 101, and the subject has not consented.
        ws.find("studies", "st_id", 1).put("cons_form_id", 101);
        HomeActivity home = signInParticipant();
        click(R.id.lblFunc);
        screen(ePROFormsFragment.class);
        waitFor("the consent card", () -> view(R.id.cardConsent).getVisibility() == View.VISIBLE && hasText("Informed Consent"));
        assertTrue(hasText("Please review and sign the informed consent for Demo Study."));
        // without consent no form is due
        waitFor("the load", () -> served("GET /form/2/1/-1") == 1 && hasText(home.getString(R.string.no_forms_due)));
        assertFalse(hasText("Daily Vital Signs - Demo Study"));
        // lblConsent opens the consent form after one POST /toc/1.
        click(R.id.lblConsent);
        waitFor("the consent form", () -> fragment() instanceof FormRenderFragment);
        assertEquals(1, served("POST /toc/1"));
    }

    @Test
    public void a48_reviewMyCompletedForms() throws Exception {
        participantSubject(true);
        // A completed record of subject 50 for form 102.
        ws.insert("records", "trans_id", new JSONObject().put("st_id", 1).put("sub_id", 50).put("site_id", 1).put("form_id", 102)
                .put("int_id", 2).put("vee_id", 0).put("form_status", 1).put("trans_date", "2026-01-20").put("user_id", 4));
        // With epro_access on, the completed-forms card is shown.
        ws.find("study_configs", "st_id", 1).put("epro_access", true);
        HomeActivity home = signInParticipant();
        click(R.id.lblFunc);
        screen(ePROFormsFragment.class);
        waitFor("the completed forms card", () -> view(R.id.cardCompForms).getVisibility() == View.VISIBLE);
        click(R.id.cardCompForms);
        screen(EproLongFragment.class);
        // The completed form lists its name and its date in the app's day-month-year form.
        waitFor("the completed form", () -> hasText("Daily Vital Signs") && hasText("20-Jan-2026"));
    }

    // ------------------------------------------------------------------ A11 choose a host to work in

    @Test
    public void a11_chooseAHostToWorkIn() throws Exception {
        // A second host joins the admin's memberships as role 10.
        ws.insert("hosts", "host_id", new JSONObject().put("host_id", 2).put("host_name", "Partner Host").put("start_date", ws.today().toString())
                .put("plan_type", "30-Day Trial").put("paid", false).put("server_id", 1).put("lang_id", 1));
        user(ADMIN).getJSONArray("hosts").put(new JSONObject().put("host_id", 2).put("role_id", 10));
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        // select_host opens an AlertDialog list rather than a CAlert, so ShadowDialog's latest
        // dialog is used.
        profileItem(home.getString(R.string.select_host));
        androidx.appcompat.app.AlertDialog chooser = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        int partner = -1;
        for (int i = 0; i < chooser.getListView().getAdapter().getCount(); i++)
            if (String.valueOf(chooser.getListView().getAdapter().getItem(i)).contains("Partner Host")) partner = i;
        assertTrue(partner >= 0);
        // The partner row is chosen by position with no view, as the list's item click allows.
        chooser.getListView().performItemClick(null, partner, partner);
        // Switching sets current_host_id in ws and userCurrentHostID in the app's info, with one
        // POST /toc/1.
        waitFor("the switch", () -> user(ADMIN).optInt("current_host_id") == 2 && home.getInfo().userCurrentHostID == 2);
        assertEquals(1, served("POST /toc/1"));
        // the host menu now works in the chosen host
        menu(home.getString(R.string.host_menu), home.getString(R.string.site_manager));
        screen(SiteManagerFragment.class);
        // The site manager then asks GET /site/4 for host 2, which has no sites.
        waitFor("the partner's (empty) site list", () -> served("GET /site/4") == 1 && text(R.id.lblCount).endsWith(" 0"));
    }

    /** Opens the rights of the host role in this row of Role Based Security at the Device Dictionary application. */
    private void openDeviceDictionaryRights(HomeActivity home, String row, String desc) {
        // The role's rights screen is reached through btnInfo on the role form.
        menu(home.getString(R.string.host_menu), home.getString(R.string.host_role_based_security));
        screen(RoleSecurityFragment.class);
        waitFor("the roles", () -> hasText(row));
        tapText(row);
        screen(AddRoleFragment.class);
        waitFor("the role", () -> text(R.id.txtRoleDesc).equals(desc));
        click(R.id.btnInfo);
        screen(RightsFragment.class);
        waitFor("the applications", () -> view(R.id.scrollParent).getVisibility() == View.VISIBLE);
        // Device Dictionary is chosen by its text; its "Access" right shows when loaded.
        choose(R.id.ddApplication, "Device Dictionary");
        waitFor("its rights", () -> hasText("Access"));
        waitForReplies(); // the refresh that the choice started, too
    }

    /** Signs the admin in and opens the rights grid of Role Based Security. */
    private HomeActivity openRightsGrid() {
        // Role 20 must be listed before lblGrid is tapped.
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.admin_role_based_security));
        screen(RoleSecurityFragment.class);
        waitFor("the roles", () -> hasText("20: System Administrator"));
        click(R.id.lblGrid);
        screen(RightsGridFragment.class);
        return home;
    }

    /** Signs the admin in and opens the billing of the demo host. */
    private HomeActivity openDemoHostBilling() {
        // Billing lists hosts as "name - ..."; the demo host's row is tapped by that prefix.
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.trialkit_billing_manager));
        screen(BillingManagerFragment.class);
        waitFor("the hosts", () -> hasTextStarting("Demo Research Host - "));
        tapText(texts().stream().filter(t -> t.startsWith("Demo Research Host - ")).findFirst().get());
        screen(HostBillingManagerFragment.class);
        return home;
    }

    /** Adds a dormant host beside the demo host (active today), signs the admin in and opens Clean Up Hosts. */
    private HomeActivity openCleanUpWithADormantHost() throws Exception {
        // The demo host's last activity is today, so only the added host counts as inactive.
        ws.find("hosts", "host_id", 1).put("last_activity", ws.today().toString());
        // The dormant host has an old start date, is unpaid, and is not suspended.
        ws.insert("hosts", "host_id", new JSONObject().put("host_name", "Dormant Host").put("start_date", "2025-01-01")
                .put("plan_type", "30-Day Trial").put("paid", false).put("suspended", false).put("server_id", 1).put("lang_id", 1));
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        menu(home.getString(R.string.admin_menu), home.getString(R.string.clean_up_hosts));
        screen(HostCleanupFragment.class);
        waitFor("the inactive hosts", () -> hasTextStarting("Dormant Host"));
        return home;
    }
}
