/*
 * Drives the app's administrator screens through Robolectric: it signs in, opens the left drawer's
 * admin menu, then works each screen by tapping texts, typing and choosing spinner values, and
 * checks both the views and the records read back through ws. The helpers form a chain. adminMenu
 * calls signIn and then openAdminMenu, which opens the drawer group and scrolls the menu table to
 * a row before tapping it, and serverConfig goes one level further into the server configuration
 * submenu. Nearly every lookup goes through the overridden waitFor, so a time-out reports the
 * latest alert, recent ws.log entries and the on-screen texts. Private widget fields are read and
 * written through ReflectionHelpers, so renaming them breaks these tests.
 */
package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomDate;
import com.quadetec.datatrakdirect.fragments.DeleteEventFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.DeleteLogFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.HelpReportFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.NotificationHistoryFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.PolicyDocsFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.StudyNoteStatusFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu.ApiLibFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu.ApiMenuFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.apimenu.ApiMethodFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.langmenu.LangMenuFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.langmenu.TranslateToolFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.AddStudyToHostFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.CheckTOCFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.CopyHostFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.CrossHostCopyFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.DefineServerFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.TOCAdminFragment;
import com.quadetec.datatrakdirect.fragments.menu.adminmenu.serverconfigmenu.UpdateServerUsersFragment;
import com.quadetec.datatrakdirect.helpers.CAlert;
import com.quadetec.datatrakdirect.helpers.SwipeHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The admin tools (jobs A34-A45 of shared/jobs/admin.md): ePRO notifications, help
 * texts, policy documents, the deletion log, the API and language tools and the server
 * configuration, each reached from sign-in through the left drawer's admin menu.
 */
@Config(qualifiers = "w411dp-h2400dp")
public class AdminToolsTest extends AppTestBase {

    /**
     * signIn passes these credentials to the base's two-argument signIn. a45 also uses ADMIN to
     * check that the account is left out of the clean-up table while its record stays.
     */
    static final String ADMIN = "admin@standin.test", ADMIN_PWD = "Admin#2026";

    // ------------------------------------------------------------------ the way in

    /** Signs in as the administrator and opens an entry of the admin menu. */
    HomeActivity adminMenu(String row) throws Exception {
        // signIn runs first because it seeds countryList and serverList, and the admin screens
        // read those lists once they open.
        HomeActivity home = signIn();
        openAdminMenu(row);
        return home;
    }

    /** Signs in as the administrator and waits for the Home tab. */
    HomeActivity signIn() throws Exception {
        // Each list is filled only when it is still null, so anything the app loaded itself is
        // kept. The seeded country value 231 is the one a40 picks in ddCountry.
        HomeActivity home = signIn(ADMIN, ADMIN_PWD);
        // The lists the server screens choose from; loadSystem does not fill them yet.
        if (home.getInfo().countryList == null)
            home.getInfo().countryList = new JSONArray().put(new JSONObject().put("co_id", 231).put("co_name", "United States of America"));
        // The single entry ws.server(1) is why the server spinners in a41, a42 and a45 can offer
        // and choose the value 1.
        if (home.getInfo().serverList == null) home.getInfo().serverList = new JSONArray().put(ws.server(1));
        return home;
    }

    /** Opens an entry of the left drawer's admin menu. */
    void openAdminMenu(String row) {
        // The drawer group must be expanded first, because tapRow waits for R.id.tableMenu to
        // exist with an adapter.
        showAdminMenu();
        tapRow(R.id.tableMenu, row);
    }

    /** Opens the left drawer's admin menu. */
    void showAdminMenu() {
        String menu = getString(R.string.admin_menu);
        // The drawer may fill its list after sign-in, so the row is polled for instead of being
        // looked up once.
        waitFor("the drawer row " + menu, () -> drawerRow(menu) >= 0);
        ExpandableListView list = first(view(R.id.rlLeftNavigation), ExpandableListView.class);
        int pos = drawerRow(menu);
        // The laid-out child index found by drawerRow is passed as the adapter position. This
        // matches only while the drawer list is not scrolled past its first row. idle then lets
        // the menu fragment attach.
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        idle();
    }

    /**
     * Scans only the list's laid-out children and returns the index of the first whose visible
     * texts include the text, or -1. The null check returns -1 while the drawer has no
     * ExpandableListView yet, so the wait in showAdminMenu keeps polling instead of throwing.
     */
    private int drawerRow(String text) {
        ExpandableListView list = first(view(R.id.rlLeftNavigation), ExpandableListView.class);
        for (int i = 0; list != null && i < list.getChildCount(); i++) if (textsIn(list.getChildAt(i)).contains(text)) return i;
        return -1;
    }

    /** Scrolls a table until the row with the text is shown, then taps it. */
    void tapRow(int tableId, String text) {
        // showRow only brings the row into view. The tap itself then searches the whole window for
        // the text.
        showRow(tableId, text);
        tapText(text);
    }

    /** Scrolls a table until the row with the text is shown. */
    void showRow(int tableId, String text) {
        // The wait covers both the view and its adapter, because the scroll loop below needs
        // getItemCount.
        waitFor("the table", () -> view(tableId) != null && ((RecyclerView) view(tableId)).getAdapter() != null);
        RecyclerView table = view(tableId);
        // Scrolls one position per step and stops once the text shows. Each step idles the main
        // looper 50 ms so the new rows get laid out. With 12 items at most 12 positions are tried.
        // If the text never appears the loop ends quietly, and the failure comes from the later
        // tap's waitFor.
        for (int i = 0; i < table.getAdapter().getItemCount() && !hasText(text); i++) {
            table.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Opens an entry of the admin menu and goes back before the main looper runs again, so the
     * screen's first reply comes after it was left; then lets that reply come.
     */
    void leaveBeforeReply(String row, Class<? extends Fragment> type) {
        // Unlike openAdminMenu, the row is only scrolled into view. Its clickable view is then
        // handed to tapThenLeave together with the fragment type.
        showAdminMenu();
        showRow(R.id.tableMenu, row);
        tapThenLeave(tappableIn(view(R.id.tableMenu), row), type);
    }

    /** Opens one of the server configuration screens. */
    void serverConfig(String screen) throws Exception {
        // The submenu's table uses the same id R.id.tableMenu as the admin menu. Waiting for
        // TOCAdminFragment first keeps tapRow from scrolling the table that is being replaced.
        adminMenu(getString(R.string.server_config_menu));
        screen(TOCAdminFragment.class);
        tapRow(R.id.tableMenu, screen);
    }

    String getString(int id) {
        // Expected labels come from the app's own string resources, so these tests follow the
        // resource texts rather than copies of them.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** As the base's, and on a time-out it tells what the screen showed and what was asked of the stand-in. */
    @Override
    protected void waitFor(String what, java.util.function.BooleanSupplier cond) {
        // Only the base wait's AssertionError is caught. The new error keeps its message and
        // appends the alert title, recent requests and screen texts.
        try {
            super.waitFor(what, cond);
        } catch (AssertionError e) {
            List<String> log;
            synchronized (ws.log) {
                // Copies at most the last six entries while holding ws.log's monitor. With 10
                // entries the window is subList(4, 10), and with 3 it is subList(0, 3). The copy
                // means the message never reads a live subList view.
                log = new ArrayList<>(ws.log.subList(Math.max(0, ws.log.size() - 6), ws.log.size()));
            }
            // When no activity is current, the texts are left empty instead of being read.
            // alertTitle gives an empty string when no alert shows.
            throw new AssertionError(e.getMessage() + " [alert '" + alertTitle() + "', requests " + log
                    + ", texts " + (current == null ? "" : texts()) + "]");
        }
    }

    Fragment fragment() {
        // The shown screen is the fragment in home_container. The cast expects current to be a
        // HomeActivity.
        return ((HomeActivity) current).getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    <T extends Fragment> T screen(Class<T> type) {
        // Polls until the container holds an instance of the type, then returns that fragment cast
        // to it. a39 keeps the result to read its lCode field.
        waitFor(type.getSimpleName(), () -> type.isInstance(fragment()));
        return type.cast(fragment());
    }

    boolean hasText(String text) {
        // List.contains compares whole strings with equals, so a part of a text does not match.
        // a41 and a42 use texts().toString() when they need a substring.
        return texts().contains(text);
    }

    static List<String> textsIn(View v) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with all its children, so gone labels and
        // hidden rows never match. EditTexts and buttons are TextViews, so their texts are
        // collected as well.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        // Depth-first walk: a container adds its children's texts in child order after its own.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(textsIn(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Taps the nearest clickable view holding the text. */
    void tapText(String text) {
        // The search starts at the current activity's decor view. Texts inside dialogs, which have
        // their own windows, are not reached from here.
        tapIn(current.getWindow().getDecorView(), text);
    }

    /** Taps the row of a table holding the text. */
    void tapIn(int tableId, String text) {
        // Limiting the search to a table keeps a40 and a38 from tapping an equal text elsewhere,
        // such as a form field holding the same name.
        tapIn(view(tableId), text);
    }

    private void tapIn(View root, String text) {
        tappableIn(root, text).performClick();
        // idle runs the work the click posted before the caller checks the result.
        idle();
    }

    /** The nearest clickable view under root holding the text. */
    private View tappableIn(View root, String text) {
        // find is polled until it sees the text, then called again for the view itself.
        waitFor("the text " + text, () -> find(root, text) != null);
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // A text with no clickable ancestor fails here, naming the text.
        assertNotNull("nothing to tap at " + text, v);
        return v;
    }

    /** The adapter position of the table row showing the text, or -1. */
    int rowOf(int tableId, String text) {
        // Only laid-out children are searched, so a row scrolled off screen yields -1 although it
        // exists. This is why a37 scrolls to the end first. The child's adapter position is
        // returned, which differs from its child index once the table has scrolled.
        RecyclerView table = view(tableId);
        for (int i = 0; i < table.getChildCount(); i++)
            if (textsIn(table.getChildAt(i)).contains(text)) return table.getChildAdapterPosition(table.getChildAt(i));
        return -1;
    }

    /** Whether a row of the table shows the text. */
    boolean tableHas(int tableId, String text) {
        // Matches against every visible text under the table, not row by row.
        return textsIn(view(tableId)).contains(text);
    }

    String text(int id) {
        View v = view(id);
        // Takes the view itself when it is a TextView, otherwise the first TextView inside it, as
        // for compound widgets like the save labels.
        return (v instanceof TextView ? (TextView) v : first(v, TextView.class)).getText().toString();
    }

    /** The app's alerts now showing. */
    List<CAlert> alerts() {
        List<CAlert> out = new ArrayList<>();
        // isShowing drops shown dialogs that have since been dismissed, and the instanceof check
        // drops dialogs of other classes such as progress indicators.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CAlert && d.isShowing()) out.add((CAlert) d);
        return out;
    }

    String alertTitle() {
        List<CAlert> shown = alerts();
        // The last shown alert counts as the latest. With no alert the result is the empty string,
        // which waitForAlert's real titles never equal.
        return shown.isEmpty() ? "" : ((TextView) shown.get(shown.size() - 1).findViewById(R.id.lblTitle)).getText().toString();
    }

    void waitForAlert(String title) {
        // Title equality is exact, so a title that changes only in its message still matches once
        // the title fits.
        waitFor("the alert " + title, () -> alertTitle().equals(title));
    }

    /** Answers the latest alert with its OK/Yes button. */
    void alertOk() {
        List<CAlert> shown = alerts();
        // Fails at once instead of waiting when nothing shows, so callers wait for the alert
        // before answering it.
        assertFalse("no alert", shown.isEmpty());
        // Only the newest alert is answered, and idle lets its callback run.
        shown.get(shown.size() - 1).findViewById(R.id.lblOk).performClick();
        idle();
    }


    /** Chooses the entry with the value in a CustomDD or CSpinner once it is offered, as a tap on the list would. */
    void chooseValue(int id, int value) {
        View dd = view(id);
        // CustomDD keeps its choices in arrChs, and the other spinner in arrChoices. Each entry is
        // a JSON object whose value field is compared.
        String field = dd instanceof CustomDD ? "arrChs" : "arrChoices";
        // The wait also covers choices that arrive later from a request, as in a43 where the
        // studies load after a host is chosen.
        waitFor("the choice " + value, () -> indexOf(ReflectionHelpers.getField(dd, field), value) >= 0);
        // The flag is set before the selection so the widget handles the change the way it handles
        // a user's choice, as the method's doc says. The index is then looked up again rather than
        // reused from the wait.
        ReflectionHelpers.setField(dd, "bUserClicked", true);
        first(dd, Spinner.class).setSelection(indexOf(ReflectionHelpers.getField(dd, field), value));
        idle();
    }

    private static int indexOf(JSONArray choices, int value) {
        // A null array, meaning choices not loaded yet, gives -1 and keeps chooseValue waiting.
        // Entries are compared with optInt, so an entry without a value reads as 0.
        for (int i = 0; choices != null && i < choices.length(); i++) if (choices.optJSONObject(i).optInt("value") == value) return i;
        return -1;
    }

    /** Swipes the row at pos open and taps its underlay button, as the swipe helper lets a user. */
    void swipeButton(int tableId, int pos) {
        RecyclerView table = view(tableId);
        SwipeHelper helper = null;
        // Reads the swipe callback, mCallback, from the ItemTouchHelper among the table's item
        // decorations. If there were several helpers, the last one would win.
        for (int i = 0; i < table.getItemDecorationCount(); i++)
            if (table.getItemDecorationAt(i) instanceof ItemTouchHelper)
                helper = ReflectionHelpers.getField(table.getItemDecorationAt(i), "mCallback");
        assertNotNull("no swipe on the table", helper);
        List<SwipeHelper.UnderlayButton> buttons = new ArrayList<>();
        // The underlay buttons are built for the row's view holder, so the row at pos must be laid
        // out. No gesture or drawing happens.
        helper.instantiateUnderlayButton(table.findViewHolderForAdapterPosition(pos), buttons);
        SwipeHelper.UnderlayButtonClickListener listener = ReflectionHelpers.getField(buttons.get(0), "clickListener");
        // The first button's listener is called directly with pos. a37 uses this to delete a
        // subject and a40 to delete server row 1.
        listener.onClick(pos);
        idle();
    }

    // ------------------------------------------------------------------ A34-A37

    @Test
    public void a34_notifyTheStudysParticipantsAndSeeTheHistory() throws Exception {
        adminMenu("Send epro notifications");
        screen(StudyNoteStatusFragment.class);
        waitFor("the participants", () -> hasText("participant@standin.test"));
        click(R.id.lblSendNote);
        // The notice is considered sent once a record exists and the latest dialog, the send's
        // progress indicator, is no longer showing.
        waitFor("the notice", () -> !ws.all("epro_notes").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        // the study's id goes out, not the placeholder text
        assertEquals(1, ws.all("epro_notes").get(0).getInt("st_id"));
        // The mail record is found by its recipient field. The body names the study, so the study
        // name was filled in.
        assertEquals("You have forms due in Demo Study", ws.find("mail_outbox", "to", "participant@standin.test").getString("body"));
        // Tapping a participant's row leads to their notification history, which must show the
        // message just sent.
        tapText("participant@standin.test");
        screen(NotificationHistoryFragment.class);
        waitFor("the history", () -> hasText("You have forms due in Demo Study"));
    }

    @Test
    public void a35_reviewTheHelpTexts() throws Exception {
        adminMenu("Help assistant");
        screen(HelpReportFragment.class);
        waitFor("the help texts", () -> hasText("Tap a subject to open its visits and forms.") && hasText("Subject list"));
        // The help texts are expected from exactly one GET /help/1, so the screen asks only once.
        assertEquals(1, served("GET /help/1"));
    }

    @Test
    public void a36_updateAPolicyDocumentAndAddOne() throws Exception {
        adminMenu("Policy docs");
        screen(PolicyDocsFragment.class);
        waitFor("the documents", () -> hasText("Privacy Policy"));
        // The id and the document count are taken before the edit, so the renamed record can be
        // found by id and the later add can be checked as count + 1.
        int id = ws.find("policy_docs", "ts_desc", "Privacy Policy").getInt("ts_id"), docs = ws.all("policy_docs").size();
        tapText("Privacy Policy");
        // Tapping a document fills the form and switches its labels to edit mode.
        assertEquals("Privacy Policy", text(R.id.tvDesc));
        assertEquals("01-Jan-2026", ((CustomDate) view(R.id.dtReleaseDate)).getText());
        assertEquals("Edit existing policy", text(R.id.lblDefineNew));
        assertEquals("Update Policy", text(R.id.lblSave));
        type(R.id.tvDesc, "Privacy Notice");
        click(R.id.lblSave);
        waitFor("the update", () -> ws.find("policy_docs", "ts_id", id).optString("ts_desc").equals("Privacy Notice") && tableHas(R.id.tableView, "Privacy Notice"));
        tapText("Privacy Notice");
        // New clears the form, changes the save label and hides itself while adding.
        click(R.id.lblNew);
        assertEquals("", text(R.id.tvDesc));
        assertEquals("Add new Policy", text(R.id.lblSave));
        assertEquals(View.GONE, view(R.id.lblNew).getVisibility());
        type(R.id.tvDesc, "Cookie Policy");
        ((CustomDate) view(R.id.dtReleaseDate)).setText("01-Feb-2026");
        click(R.id.lblSave);
        waitFor("the new document", () -> ws.find("policy_docs", "ts_desc", "Cookie Policy") != null && tableHas(R.id.tableView, "Cookie Policy"));
        assertEquals(docs + 1, ws.all("policy_docs").size());
        assertTrue(tableHas(R.id.tableView, "01-Feb-2026"));
    }

    /** A34, A36, A37: a screen left before its first reply arrives takes the reply quietly and closes its progress indicator. */
    @Test
    public void a34_a36_a37_aScreenLeftBeforeItsReply() throws Exception {
        // Only sign-in happens here, because leaveBeforeReply opens each menu itself.
        signIn();
        // a refusal, which the participants' screen shows in an alert while it is up
        ws.on("GET", "/epro/2/{st_id}", r -> standin.WebService.error("The participants are not available"));
        leaveBeforeReply("Send epro notifications", StudyNoteStatusFragment.class);
        leaveBeforeReply("Policy docs", PolicyDocsFragment.class);
        leaveBeforeReply("View delete log", DeleteLogFragment.class);
        // No alert may remain, not even for the refused participants request, because each screen
        // was left before its reply.
        assertTrue(alerts().isEmpty());
    }

    @Test
    public void a37_theDeletionLogNamesWhoDeletedWhat() throws Exception {
        // The subject is inserted before sign-in so that the Subjects tab lists it.
        ws.insert("subjects", "sub_id", new JSONObject().put("st_id", 1).put("site_id", 1).put("sub_profile_id", "NC-077").put("sub_ver_id", 1));
        signIn();
        // a subject deleted from the Subjects tab
        waitForTab(R.string.subjects).performClick();
        idle();
        waitFor("the subject", () -> view(R.id.recyclerSites) != null && rowOf(R.id.recyclerSites, "NC-077") >= 0);
        // Swiping the subject's row opens the delete screen through the row's underlay button.
        swipeButton(R.id.recyclerSites, rowOf(R.id.recyclerSites, "NC-077"));
        screen(DeleteEventFragment.class);
        // For a subject deletion, the form field is gone once the settings from GET /subject/3
        // have arrived.
        waitFor("the delete settings", () -> served("GET /subject/3") == 1 && view(R.id.lblForm).getVisibility() == View.GONE);
        type(R.id.txtReason, "Entered twice");
        click(R.id.btnDelete);
        waitFor("the deletion", () -> served("POST /subject/3") == 1 && !alerts().isEmpty());
        // OK dismisses the success alert so that the admin menu can be opened.
        alertOk();
        openAdminMenu("View delete log");
        screen(DeleteLogFragment.class);
        RecyclerView table = view(R.id.tableView);
        // The adapter count must match the stored log size, so the new entry has loaded before the
        // search.
        waitFor("the log", () -> table.getAdapter() != null && table.getAdapter().getItemCount() == ws.all("delete_log").size());
        // rowOf only sees laid-out rows, so the table is scrolled to its last entry first.
        table.scrollToPosition(table.getAdapter().getItemCount() - 1);
        waitFor("the deletion's row", () -> tableHas(R.id.tableView, "Entered twice"));
        View row = table.getLayoutManager().findViewByPosition(rowOf(R.id.tableView, "NC-077"));
        // The row must name the reason typed, the admin who deleted, and the kind of deletion.
        assertTrue(textsIn(row).containsAll(List.of("Entered twice", "Alex Admin", "Delete Subject")));
    }

    // ------------------------------------------------------------------ A38-A39

    @Test
    public void a38_addAnApiControllerThenEditAnother() throws Exception {
        adminMenu("Api configuration");
        screen(ApiMenuFragment.class);
        tapText("Api controllers");
        screen(ApiLibFragment.class);
        waitFor("the controllers", () -> hasText("Subject enrollment and lookup"));
        assertEquals("Add new controller", text(R.id.lblSave));
        type(R.id.txtControllerName, "Forms");
        type(R.id.txtControllerDesc, "Form definitions");
        click(R.id.lblSave);
        waitFor("the new controller", () -> ws.find("controllers", "ctrl_name", "Forms") != null && tableHas(R.id.tableView, "Form definitions"));
        // The new controller is given id 2 after the existing controller 1.
        assertEquals(2, ws.find("controllers", "ctrl_name", "Forms").getInt("ctrl_id"));
        // After the add, the form stays on the new controller in update mode.
        assertEquals("Update controller", text(R.id.lblSave));
        // "Add New" starts another controller
        click(R.id.lblAddNew);
        assertEquals("Add new controller", text(R.id.lblSave));
        assertEquals("", text(R.id.txtControllerName));
        // The tap is limited to the table, since Subjects must be picked as a row.
        tapIn(R.id.tableView, "Subjects");
        assertEquals("Subjects", text(R.id.txtControllerName));
        type(R.id.txtControllerDesc, "Subjects and their visits");
        click(R.id.lblSave);
        waitFor("the update", () -> ws.find("controllers", "ctrl_id", 1).optString("ctrl_desc").equals("Subjects and their visits"));
        // Still two controllers: the second save updated controller 1 instead of adding another.
        assertEquals(2, ws.all("controllers").size());
    }

    @Test
    public void a38_aControllerNeedsANameAndADescription() throws Exception {
        adminMenu("Api configuration");
        tapText("Api controllers");
        screen(ApiLibFragment.class);
        waitFor("the controllers", () -> tableHas(R.id.tableView, "Subjects"));
        type(R.id.txtControllerName, "Forms");
        // Only a name is given, so the save must fail without a description.
        click(R.id.lblSave);
        waitForAlert(getString(R.string.save_unsuccessful));
        assertEquals(0, served("POST /controller/1"));
        // No request is sent and Save stays enabled, so the user can complete the form and try
        // again.
        assertTrue(view(R.id.lblSave).isEnabled());
    }

    @Test
    public void a38_theMethodScreenOnlyDisplays() throws Exception {
        adminMenu("Api configuration");
        tapText("Api methods");
        screen(ApiMethodFragment.class);
        waitFor("the title", () -> text(R.id.navTitle).equals("Api methods"));
        // Save on the method screen must leave the screen without any alert.
        click(R.id.lblSave);
        assertTrue(alerts().isEmpty());
    }

    @Test
    public void a39_theTranslatorTakesATargetLanguage() throws Exception {
        adminMenu("Language tools");
        screen(LangMenuFragment.class);
        tapText("Translator");
        TranslateToolFragment tool = screen(TranslateToolFragment.class);
        type(R.id.txtSource, "Visit date");
        // German: the target the outside service is asked for (that service is not called here)
        JSONArray langs = ReflectionHelpers.getField(view(R.id.ddLanguage), "arrChoices");
        int german = -1;
        for (int i = 0; i < langs.length(); i++) if (langs.getJSONObject(i).optString("text").equals("German (de)")) german = langs.getJSONObject(i).getInt("value");
        chooseValue(R.id.ddLanguage, german);
        assertEquals("de", ReflectionHelpers.getField(tool, "lCode"));
    }

    // ------------------------------------------------------------------ A40-A45 server configuration

    @Test
    public void a40_addEditAndDeleteAServer() throws Exception {
        serverConfig("Define Servers");
        screen(DefineServerFragment.class);
        waitFor("the servers", () -> hasText("Stand-in Server"));
        type(R.id.txtDesc, "Second Server");
        // The new server's service URL is ws's base address.
        type(R.id.txtWSL, ws.baseUrl());
        type(R.id.txtWSiteUrl, "http://127.0.0.1/site");
        chooseValue(R.id.ddCountry, 231);
        click(R.id.lblSave);
        waitFor("the server", () -> ws.find("servers", "server_name", "Second Server") != null && tableHas(R.id.tableServers, "Second Server"));
        // The chosen country 231, seeded in signIn, is stored with the server.
        assertEquals(231, ws.find("servers", "server_name", "Second Server").getInt("server_country_id"));
        // the new row carries the id the service gave it, so editing it updates that server
        tapIn(R.id.tableServers, "Second Server");
        assertEquals(getString(R.string.update_server), text(R.id.lblSave));
        type(R.id.txtDesc, "Backup Server");
        click(R.id.lblSave);
        waitFor("the rename", () -> ws.find("servers", "server_name", "Backup Server") != null && tableHas(R.id.tableServers, "Backup Server")
                && text(R.id.lblSave).equals(getString(R.string.add_new_server)));
        // Two servers: the one seeded at sign-in and the renamed one.
        assertEquals(2, ws.all("servers").size());
        // Row 1 is the second row, the renamed server. OK confirms the deletion alert.
        swipeButton(R.id.tableServers, 1);
        alertOk();
        waitFor("the deletion", () -> ws.all("servers").size() == 1 && !tableHas(R.id.tableServers, "Backup Server"));
    }

    @Test
    public void a40_aServerNeedsItsUrlsAndACountry() throws Exception {
        serverConfig("Define Servers");
        screen(DefineServerFragment.class);
        waitFor("the servers", () -> hasText("Stand-in Server"));
        type(R.id.txtDesc, "Second Server");
        // Only a description is given, so the save must be refused.
        click(R.id.lblSave);
        waitForAlert(getString(R.string.save_unsuccessful));
        CAlert alert = alerts().get(alerts().size() - 1);
        String msg = ((TextView) alert.findViewById(R.id.lblMsg)).getText().toString();
        // One message lists both the missing service URL and the missing country.
        assertTrue(msg, msg.contains(getString(R.string.webserviceURL_is_required)) && msg.contains(getString(R.string.country_is_required)));
        assertEquals(0, served("POST /toc/8"));
    }

    @Test
    public void a41_checkTheTocForAllServersOrOne() throws Exception {
        // A host on server 9 and a study on host 42 are seeded, and the scan is expected to report
        // both by name.
        ws.insert("hosts", "host_id", new JSONObject().put("host_id", 5).put("host_name", "Lost Host").put("server_id", 9));
        ws.insert("studies", "st_id", new JSONObject().put("st_id", 9).put("host_id", 42).put("st_name", "Orphan Study"));
        serverConfig("Check TOC");
        screen(CheckTOCFragment.class);
        // The scan can start only once the content layout is visible.
        waitFor("the servers", () -> view(R.id.rlContent).getVisibility() == View.VISIBLE);
        click(R.id.lblScan);
        waitFor("the findings", () -> textsIn(view(R.id.tableView)).toString().contains("Lost Host")
                && textsIn(view(R.id.tableView)).toString().contains("Orphan Study"));
        // the server filter reaches the service: no finding is on the stand-in server
        chooseValue(R.id.ddServer, 1);
        click(R.id.lblScan);
        // The second scan is the second POST /toc/60, and its table must have no rows.
        waitFor("the second scan", () -> served("POST /toc/60") == 2 && ((RecyclerView) view(R.id.tableView)).getChildCount() == 0);
    }

    @Test
    public void a42_copyAHostToAServer() throws Exception {
        // The host count is taken before the copy, so the copied host is expected at index hosts.
        int hosts = ws.all("hosts").size();
        copyHostToTheServer();
        // toString lets a substring of the progress text match.
        waitFor("the job to finish", () -> ws.all("hosts").size() == hosts + 1 && texts().toString().contains("Complete: 100%"));
        assertEquals(1, served("POST /toc/33"));
        assertEquals("Demo Research Host", ws.all("hosts").get(hosts).getString("host_name"));
    }


    /** Opens Copy Host and starts a copy of the demo host to the stand-in server. */
    private void copyHostToTheServer() throws Exception {
        serverConfig("Copy Host");
        screen(CopyHostFragment.class);
        chooseValue(R.id.ddSourceHost, 1);
        chooseValue(R.id.ddDestSever, 1);
        click(R.id.lblCopyHost);
        // OK answers the confirmation alert that starts the copy.
        alertOk();
    }

    /** A42: leaving the screen while a copy is under way stops asking for its progress. */
    @Test
    public void a42_leavingDuringACopyStopsThePolling() throws Exception {
        copyHostToTheServer();
        // Backing out only after the copy request has been served means a job is running.
        waitFor("the copy to start", () -> served("POST /toc/33") == 1);
        click(R.id.layoutBack);
        waitFor("the server menu", () -> fragment() instanceof TOCAdminFragment);
        // Three seconds of scheduled main-looper time pass, and during that window the test
        // expects POST /study/51 never to be served.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, served("POST /study/51"));
    }

    @Test
    public void a42_aRefusedCopyIsReported() throws Exception {
        // Server 2 is added so the destination spinner offers it. It is removed before the copy so
        // the request must be refused.
        ws.insert("servers", "server_id", new JSONObject().put("server_id", 2).put("server_name", "Retired Server"));
        serverConfig("Copy Host");
        screen(CopyHostFragment.class);
        chooseValue(R.id.ddSourceHost, 1);
        chooseValue(R.id.ddDestSever, 2);
        ws.remove("servers", "server_id", 2);
        click(R.id.lblCopyHost);
        alertOk();
        waitForAlert(getString(R.string.job_terminated));
        // The refusal ends in the job_terminated alert, and no copy job is recorded.
        assertTrue(ws.all("copy_jobs").isEmpty());
    }

    @Test
    public void a42_aCopyNeedsASourceHostAndADestinationServer() throws Exception {
        serverConfig("Copy Host");
        screen(CopyHostFragment.class);
        waitFor("the form", () -> view(R.id.ll_parent).getVisibility() == View.VISIBLE);
        click(R.id.lblCopyHost);
        // The checks come in order: the source host first, then the destination.
        assertEquals(getString(R.string.source_host_required), alertTitle());
        alertOk();
        chooseValue(R.id.ddSourceHost, 1);
        click(R.id.lblCopyHost);
        assertEquals(getString(R.string.destination_server_required), alertTitle());
        // Neither failed attempt sends the copy request.
        assertEquals(0, served("POST /toc/33"));
    }

    @Test
    public void a43_copyAStudyWithItsSitesToAnotherHost() throws Exception {
        // A second host on server 1 serves as the destination.
        ws.insert("hosts", "host_id", new JSONObject().put("host_id", 2).put("host_name", "Partner Host").put("server_id", 1));
        serverConfig("Cross Host Copy Study");
        screen(CrossHostCopyFragment.class);
        chooseValue(R.id.ddSrcHost, 1);
        chooseValue(R.id.ddSrcStudy, 1);
        chooseValue(R.id.ddDestHost, 2);
        // This toggle asks for the study's sites and users as well, hence the two copied sites.
        click(R.id.lblIncSiteUser);
        click(R.id.lblCopyStudy);
        alertOk();
        // The job is done once host 2 has exactly one study.
        waitFor("the job to finish", () -> ws.findAll("studies", "host_id", 2).size() == 1);
        JSONObject copy = ws.findAll("studies", "host_id", 2).get(0);
        assertEquals("Demo Study", copy.getString("st_name"));
        assertEquals(2, ws.findAll("sites", "st_id", copy.getInt("st_id")).size());
    }

    @Test
    public void a43_aCopyNeedsASourceStudyAndADestinationHost() throws Exception {
        serverConfig("Cross Host Copy Study");
        screen(CrossHostCopyFragment.class);
        chooseValue(R.id.ddSrcHost, 1);
        // The studies of host 1 must have loaded before the tap, so the alert is about the missing
        // study choice and not about a list still loading.
        waitFor("the studies", () -> served("GET /study/2/1") == 1 && indexOf(ReflectionHelpers.getField(view(R.id.ddSrcStudy), "arrChs"), 1) >= 0);
        click(R.id.lblCopyStudy);
        assertEquals(getString(R.string.source_study_required), alertTitle());
        alertOk();
        chooseValue(R.id.ddSrcStudy, 1);
        click(R.id.lblCopyStudy);
        assertEquals(getString(R.string.destination_host_required), alertTitle());
        // No copy request goes out while a choice is missing.
        assertEquals(0, served("POST /toc/10"));
    }

    @Test
    public void a44_registerAStudyInTheToc() throws Exception {
        serverConfig("Add Study to Host");
        screen(AddStudyToHostFragment.class);
        chooseValue(R.id.ddSourceHost, 1);
        type(R.id.txtSorceID, "7");
        type(R.id.txtStudyName, "Legacy Study");
        click(R.id.lblAddStudy);
        // The registration is done when the study record exists and the latest dialog has closed.
        waitFor("the study", () -> ws.find("studies", "st_id", 7) != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Legacy Study", ws.find("studies", "st_id", 7).getString("st_name"));
        // The study is tied to host 1, the chosen source host.
        assertEquals(1, ws.find("studies", "st_id", 7).getInt("host_id"));
        // No alert shows after a successful registration.
        assertTrue(alerts().isEmpty());
    }

    @Test
    public void a44_aRefusedRegistrationShowsOneAlert() throws Exception {
        serverConfig("Add Study to Host");
        screen(AddStudyToHostFragment.class);
        chooseValue(R.id.ddSourceHost, 1);
        type(R.id.txtSorceID, "7");
        // No study name is given, so the service refuses.
        click(R.id.lblAddStudy);
        waitFor("the refusal", () -> !alerts().isEmpty());
        // An extra idle lets any second alert appear before the count is checked.
        idle();
        assertEquals(1, alerts().size());
        assertTrue(((TextView) alerts().get(0).findViewById(R.id.lblMsg)).getText().toString().contains("Study name is required"));
        // The refused study is not stored.
        assertNull(ws.find("studies", "st_id", 7));
    }

    @Test
    public void a45_retrieveAServersUsersAndRemoveTheOrphans() throws Exception {
        // The orphan user has no hosts or studies, which is what the clean-up removes.
        ws.insert("users", "user_id", new JSONObject().put("email", "orphan@standin.test").put("password", "Orphan#2026")
                .put("first_name", "Oli").put("last_name", "Orphan").put("user_type", 1).put("server_id", 1)
                .put("hosts", new JSONArray()).put("studies", new JSONArray()));
        serverConfig("Update Central Users");
        screen(UpdateServerUsersFragment.class);
        chooseValue(R.id.ddServer, 1);
        click(R.id.lblRetrieve);
        // Retrieve lists both the orphan and the admin for server 1.
        waitFor("the users", () -> tableHas(R.id.tableView, "orphan@standin.test") && tableHas(R.id.tableView, ADMIN));
        click(R.id.lblCleanUp);
        // The clean-up is done once the orphan's record is gone and the exceptions label reports
        // removed orphans.
        waitFor("the clean-up", () -> ws.find("users", "email", "orphan@standin.test") == null
                && text(R.id.lblExceptions).equals(getString(R.string.orphaned_users_found_and_removed)));
        // After the clean-up the table shows the removed orphan but not the admin, whose record
        // stays.
        assertTrue(tableHas(R.id.tableView, "orphan@standin.test"));
        assertFalse(tableHas(R.id.tableView, ADMIN));
        assertNotNull(ws.find("users", "email", ADMIN));
    }

    @Test
    public void a45_aServerMustBeChosen() throws Exception {
        serverConfig("Update Central Users");
        screen(UpdateServerUsersFragment.class);
        waitFor("the servers", () -> ReflectionHelpers.getField(view(R.id.ddServer), "arrChs") != null);
        click(R.id.lblRetrieve);
        // Both buttons need a chosen server and refuse with the same alert.
        assertEquals(getString(R.string.choose_server), alertTitle());
        alertOk();
        click(R.id.lblCleanUp);
        assertEquals(getString(R.string.choose_server), alertTitle());
        assertEquals(0, served("POST /toc/6"));
        // Neither refused action sends its request.
        assertEquals(0, served("POST /user/26"));
    }
}
