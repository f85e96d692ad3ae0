/*
 * Runs Robolectric UI tests of the study menu and the form builder as an extra administrator that
 * the @Before method adds, with extra rights on role 1. Each test signs in, opens the drawer's
 * study menu and drives one screen by view id or visible text. It then checks the results with
 * ws.find, ws.findAll and the counts from served. The view-tree helpers skip hidden subtrees,
 * climb from a label to its clickable or long-clickable row, and search dialog windows for sheets.
 * Drops are simulated by building an ACTION_DROP DragEvent by reflection and calling a view's
 * private drag listener directly. Where a reply must arrive late, the screen is opened while this
 * thread holds ws's monitor.
 */
package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quadetec.datatrakdirect.fragments.menu.StudyMenuFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.formmanager.FormManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.studyMenu.StudyConfigFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The study menu and the form builder, driven from sign-in through the
 * drawer's study menu. A tall screen shows every menu row at once.
 */
@Config(qualifiers = "w411dp-h2000dp")
public class StudyMenuTest extends AppTestBase {

    /**
     * EMAIL and PASSWORD sign in the user added before each test and also build the Basic
     * authorization header in get(), so both must match that user's row.
     */
    static final String EMAIL = "builder@vendor.example";
    static final String PASSWORD = "Build#2026";

    /**
     * A study administrator of the vendor (the study form builder is offered to its addresses
     * only) whose role holds the study set-up rights: 14 (seq 1-70), 6 (form library) and 15.
     */
    @Before
    public void studyAdministrator() throws Exception {
        // The rights are appended to the rights array of the role with id 1, before any test signs
        // in.
        JSONObject role = ws.find("roles", "role_id", 1);
        JSONArray rights = role.getJSONArray("rights");
        // JSONArray.put only appends, so a right the role already holds is added a second time
        // rather than skipped.
        for (String r : new String[]{"6.1", "14.1", "14.20", "14.30", "14.40", "14.50", "14.60", "15.1", "40.1"}) rights.put(r);
        JSONObject admin = ws.find("users", "email", "admin@standin.test");
        // Reparsing the admin row's text yields a separate JSONObject, so the edits below change
        // only the copy and leave the admin row as it was.
        JSONObject user = new JSONObject(admin.toString());
        // user_id 90 is the id that t34 later expects in the default-form row.
        user.put("user_id", 90).put("email", EMAIL).put("password", PASSWORD).put("first_name", "Blair").put("last_name", "Builder");
        ws.table("users").put(user);
    }

    // ------------------------------------------------------------------ the way in

    private void signInToStudyMenu() {
        // The drawer row must exist before openStudyMenu can find its index. The last wait needs
        // both the StudyMenuFragment and its configuration label, so the menu's rows are in place
        // before any test taps them.
        signIn(EMAIL, PASSWORD);
        String studyMenu = current.getString(R.string.study_menu);
        waitFor("the drawer's study menu", () -> drawerRow(studyMenu) >= 0);
        openStudyMenu();
        waitFor("the study menu", () -> fragment() instanceof StudyMenuFragment && hasText(current.getString(R.string.study_func_conf)));
    }

    /** Taps the drawer's study menu row. */
    private void openStudyMenu() {
        // The index from drawerRow is passed as both the position and the id of the click,
        // together with a group view freshly built by the adapter.
        ExpandableListView list = first(view(R.id.rlLeftNavigation), ExpandableListView.class);
        int row = drawerRow(current.getString(R.string.study_menu));
        list.performItemClick(list.getExpandableListAdapter().getGroupView(row, false, null, list), row, row);
        idle();
    }

    /**
     * Returns the index of the first drawer group whose rebuilt view shows the exact text among
     * its visible labels. It returns -1 when the list, its adapter or a match is missing, so
     * waitFor can poll until the drawer fills.
     */
    private int drawerRow(String text) {
        ExpandableListView list = first(view(R.id.rlLeftNavigation), ExpandableListView.class);
        if (list == null || list.getExpandableListAdapter() == null) return -1;
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++)
            if (texts(adapter.getGroupView(i, false, null, list)).contains(text)) return i;
        return -1;
    }

    private static List<String> texts(View v) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        collectAll(v, out);
        return out;
    }

    /**
     * Depth-first collection: a view that is not VISIBLE is skipped with its whole subtree, so
     * text inside a hidden or gone parent is never collected.
     */
    private static void collectAll(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectAll(((ViewGroup) v).getChildAt(i), out);
    }

    /** Whether a label shows the text; an input field may still hold what the test typed. */
    private boolean hasText(String text) {
        return hasLabel(current.getWindow().getDecorView(), text);
    }

    /**
     * Matches whole text exactly, depth-first, skipping hidden subtrees. EditText is a TextView
     * subclass, hence the explicit exclusion, so text the test typed never counts as a label.
     */
    private static boolean hasLabel(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && !(v instanceof android.widget.EditText) && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasLabel(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private Fragment fragment() {
        // Only the fragment in home_container counts here. Sheets and dialogs are found separately
        // through the fragment list by formManager, rightsSheet and gridSettings. The cast fails
        // if the current activity is not a FragmentActivity.
        return ((FragmentActivity) current).getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /** Taps the row (the nearest clickable parent) showing the text. */
    private void tapText(String text) {
        // Climbs from the matched label to its first ancestor with a click listener, because the
        // listener may sit on a parent row rather than on the label itself.
        View v = find(current.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, v);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        assertNotNull("no clickable row " + text, v);
        v.performClick();
        idle();
    }


    // ------------------------------------------------------------------ T1

    @Test
    public void t1_configureStudyAndChangeReasons() throws Exception {
        signInToStudyMenu();
        tapText(current.getString(R.string.study_func_conf));
        waitFor("the study configuration", () -> fragment() instanceof StudyConfigFragment
                && view(R.id.scrollParent).getVisibility() == View.VISIBLE);

        // The reason is typed and added, and the inventory switch is toggled. The configuration is
        // then stored by leaving with back, and the wait for the study menu marks the end of that
        // save.
        type(R.id.tfReason, "Transcription error");
        click(R.id.lblAdd);
        click(R.id.swInv);
        click(R.id.layoutBack);
        waitFor("the saved configuration", () -> fragment() instanceof StudyMenuFragment);

        // The added reason comes back as a query code of type 5 whose description is the typed
        // text.
        JSONObject cfg = ws.find("study_configs", "st_id", 1);
        assertTrue(cfg.getBoolean("use_inventory"));
        JSONObject code = ws.find("query_codes", "qc_desc", "Transcription error");
        assertNotNull(code);
        assertEquals(5, code.getInt("qc_type"));

        // Reopened, the screen shows what was saved.
        tapText(current.getString(R.string.study_func_conf));
        waitFor("the reloaded configuration", () -> fragment() instanceof StudyConfigFragment
                && view(R.id.scrollParent).getVisibility() == View.VISIBLE);
        // The reason is checked as a label, not as an input, because hasText ignores EditText.
        waitFor("the saved reason", () -> hasText("Transcription error"));
    }

    // Fault: StudyConfigFragment, back after a failed configuration load crashed on the null
    // reason list; leaving must not save the unloaded (blank) switches over the stored ones.
    @Test
    public void t1_backFromAConfigurationThatDidNotLoad() throws Exception {
        // use_inventory is set true beforehand so the final assertion can tell whether leaving the
        // screen wrote the blank switches over it.
        JSONObject cfg = ws.find("study_configs", "st_id", 1).put("use_inventory", true);
        signInToStudyMenu();
        // The count is taken before the error handler is installed, so the wait below passes only
        // on a request served after this point.
        int loads = served("GET /study/5");
        ws.on("GET", "/study/5", r -> standin.WebService.error("The configuration is not available"));
        open(current.getString(R.string.study_func_conf), StudyConfigFragment.class);
        waitFor("the error", () -> served("GET /study/5") > loads && alertMessage() != null);
        click(R.id.layoutBack);
        waitFor("the study menu", () -> fragment() instanceof StudyMenuFragment);
        // Leaving after the failed load must serve no POST /study/6 at all, and the stored switch
        // must still be true.
        assertEquals(0, served("POST /study/6"));
        assertTrue(cfg.getBoolean("use_inventory"));
    }

    /**
     * Responses with a status of 400 or more carry their body on the error stream, so the stream
     * is chosen by the status. getResponseCode also performs the request for a connection built by
     * get().
     */
    private static String read(java.net.HttpURLConnection c) throws Exception {
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), "UTF-8");
    }

    // ------------------------------------------------------------------ T33 / T34

    private FB_Fragment openFormBuilder() {
        // A slow network: the builder's load reply comes after its view is made.
        synchronized (ws) {
            // The tap and 10 ms of main-looper time both run while this thread holds ws's monitor,
            // and the lock is released only after both.
            tapText(current.getString(R.string.study_form_builder));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        // The builder's spinner goes once its load reply has been shown.
        waitFor("the form builder", () -> fragment() instanceof FB_Fragment && served("POST /system/6") > 0
                && !ReflectionHelpers.<android.app.Dialog>getField(fragment(), "activityIndicator").isShowing());
        // The first wait needs the builder in home_container, at least one POST /system/6 served
        // and its private activityIndicator dialog hidden. This second wait needs f to be non-null
        // before the fragment is handed back.
        waitFor("the loaded form", () -> ((FB_Fragment) fragment()).f != null);
        idle();
        return (FB_Fragment) fragment();
    }

    /** Drags a tool from the tools panel and drops it on the page at (x, y) px. */
    private void dropTool(String tool, float x, float y) {
        // The tools panel is opened first so that the view tagged "Tool-" plus the tool name can
        // be found in the window.
        click(R.id.btnTools);
        View toolView = current.getWindow().getDecorView().findViewWithTag("Tool-" + tool);
        assertNotNull("no tool " + tool, toolView);
        View formView = view(R.id.form_view);
        // DragEvent offers no public constructor, so one is built by reflection and its private
        // action, x, y and local state are set. The local state is the tool view, as a drag
        // started from that tool would carry.
        DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(drop, "mX", x);
        ReflectionHelpers.setField(drop, "mY", y);
        ReflectionHelpers.setField(drop, "mLocalState", toolView);
        // The form view's drag listener is read from its private ListenerInfo and called directly,
        // without the framework's drag dispatch. x and y are pixels in the form view.
        Object listenerInfo = ReflectionHelpers.getField(formView, "mListenerInfo");
        View.OnDragListener listener = ReflectionHelpers.getField(listenerInfo, "mOnDragListener");
        listener.onDrag(formView, drop);
        idle();
    }

    @Test
    public void t33_buildAFormSaveItAndReopenIt() throws Exception {
        signInToStudyMenu();
        FB_Fragment fb = openFormBuilder();
        ViewGroup formView = view(R.id.form_view);
        // A fresh builder starts with an empty form_view.
        assertEquals(0, formView.getChildCount());

        dropTool("datetime", 40, 40);
        dropTool("text", 40, 200);
        // Each drop adds one child, and after the drops the builder reports that a save is needed.
        assertEquals(2, formView.getChildCount());
        assertTrue(fb.saveNeeded);

        // layoutInfo starts the save. The wait needs both the stored "New Form" row and saveNeeded
        // cleared.
        click(R.id.layoutInfo);
        // The new form keeps its name though it was built before the builder's load reply.
        waitFor("the saved form", () -> ws.find("forms", "form_name", "New Form") != null && !fb.saveNeeded);
        JSONObject saved = ws.find("forms", "form_name", "New Form");
        JSONObject data = new JSONObject(saved.getString("form_data"));
        // Both dropped fields are in the first page's objects. vd_field is read with optInt, which
        // gives 0 when the key is absent, so the check below fails unless the saved data names a
        // field.
        JSONArray objects = data.getJSONArray("pages").getJSONObject(0).getJSONArray("objects");
        assertEquals(2, objects.length());
        // The subject form's visit date is its date field.
        assertTrue(data.optInt("vd_field") > 0);

        // Leaving and coming back shows the saved form.
        click(R.id.lblDone);
        waitFor("the study menu", () -> fragment() instanceof StudyMenuFragment);
        // Reopening goes through openFormBuilder again, so the reply is held back the same way,
        // and the test waits until two fields are rebuilt.
        openFormBuilder();
        waitFor("the reopened fields", () -> ((ViewGroup) view(R.id.form_view)).getChildCount() == 2);
    }

    @Test
    public void t33_aSubjectFormNeedsAVisitDateField() {
        signInToStudyMenu();
        openFormBuilder();
        // Only a text field is dropped, with no datetime field. The save is refused, so no POST
        // /formcreate/1 is served and no "New Form" row exists.
        dropTool("text", 40, 40);
        click(R.id.layoutInfo);
        idle();
        assertEquals(0, served("POST /formcreate/1"));
        assertEquals(null, ws.find("forms", "form_name", "New Form"));
    }

    private FormManagerFragment formManager() {
        // A FormManagerFragment counts only while it has a dialog. The first such fragment in the
        // manager's list is returned, or null, so waits can poll.
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (f instanceof FormManagerFragment && ((FormManagerFragment) f).getDialog() != null) return (FormManagerFragment) f;
        return null;
    }

    private View sheetRow(String text) {
        FormManagerFragment fm = formManager();
        // The sheet is searched in its dialog's own window, because a dialog's views are not under
        // the activity's decor view.
        return fm == null ? null : find(fm.getDialog().getWindow().getDecorView(), text);
    }

    @Test
    public void t34_openCreateAndDeleteForms() throws Exception {
        // A template for form_data: the name fills %s and the id fills %d, giving a form of type 3
        // with one empty page. Forms 31 and 32 are inserted with rows that match it.
        String form = "{\"name\":\"%s\",\"formid\":%d,\"form_type\":3,\"pages\":[{\"title\":\"Page 1\",\"_uid_\":\"1\",\"objects\":[]}]}";
        for (int id : new int[]{31, 32}) {
            String name = id == 31 ? "Vitals" : "Adverse Events";
            ws.insert("forms", "form_id", new JSONObject().put("form_id", id).put("level", 3).put("st_id", 1)
                    .put("form_name", name).put("form_type", 3).put("origin", 2)
                    .put("form_data", String.format(form, name, id)).put("date_created", "2026-12-01"));
        }
        signInToStudyMenu();
        FB_Fragment fb = openFormBuilder();
        // The row labels are rebuilt exactly as the manager shows them: the fixed "A0: " prefix,
        // the name, the localized id label and the id. For example, form 31 reads "A0: Vitals -
        // <id label>: 31".
        String vitals = "A0: Vitals - " + current.getString(R.string.id) + ": 31";
        String events = "A0: Adverse Events - " + current.getString(R.string.id) + ": 32";

        // Open: the manager lists the study's forms; a tapped form becomes the builder's form and
        // the user's default.
        click(R.id.btnNewForm);
        waitFor("the form list", () -> sheetRow(vitals) != null);
        View row = sheetRow(vitals);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // The nearest clickable ancestor of the label is the row. The wait after the tap needs a
        // POST /formcreate/3 to be served.
        row.performClick();
        waitFor("the default form", () -> served("POST /formcreate/3") > 0);
        // The tapped form's id 31 shows both as formID through f and as the form_id of user 90's
        // default row.
        assertEquals(31, fb.f.formID);
        assertEquals(31, ws.find("fb_defaults", "user_id", 90).getInt("form_id"));

        // Delete: only the ticked form goes, and the list is reloaded.
        click(R.id.btnNewForm);
        waitFor("the form list again", () -> sheetRow(events) != null);
        // The sheet's decor view is kept because btnDelete and btnAddNew are looked up in it after
        // the list reloads.
        View sheet = formManager().getDialog().getWindow().getDecorView();
        row = sheetRow(events);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        // Climbing to the RecyclerView's direct child gives the whole list item, and the first
        // SvCheckBox in that item ticks this form alone.
        first(row, com.quadetec.datatrakdirect.cviews.SvCheckBox.class).performClick();
        sheet.findViewById(R.id.btnDelete).performClick();
        idle();
        confirmAlert();
        // The wait needs form 32 gone both from the rows and from the reloaded sheet, while form
        // 31 must remain.
        waitFor("the deleted form", () -> ws.find("forms", "form_id", 32) == null && sheetRow(events) == null);
        assertNotNull(ws.find("forms", "form_id", 31));

        // Create: a new blank form replaces the open one.
        sheet.findViewById(R.id.btnAddNew).performClick();
        idle();
        // A new blank form has formID -1 and an empty form_view.
        assertEquals(-1, fb.f.formID);
        assertEquals(0, ((ViewGroup) view(R.id.form_view)).getChildCount());
    }

    // ------------------------------------------------------------------ T8, T14, T16, T17, T20

    @Test
    public void t8_publishAVersionAndAddTheNext() throws Exception {
        // prot_man is set true before sign-in, and version control is tapped only after that.
        ws.find("study_configs", "st_id", 1).put("prot_man", true);
        signInToStudyMenu();
        tapText(current.getString(R.string.version_control));
        waitFor("the versions", () -> hasText("1.0"));
        // lblOnlyOne shows while the single version is unreleased. It must become GONE after
        // publishing, which opens the add-version fields.
        assertEquals(View.VISIBLE, view(R.id.lblOnlyOne).getVisibility());

        tapText("Publish");
        confirmAlert();
        waitFor("the released version", () -> ws.find("versions", "ver_id", 1).optInt("ver_status") == 2);
        waitFor("the form open for a new version", () -> view(R.id.lblOnlyOne).getVisibility() == View.GONE);

        type(R.id.txtVersion, "2.0");
        ((com.quadetec.datatrakdirect.cviews.CustomDate) view(R.id.dtEffectiveDate)).setText("01-Feb-2027");
        click(R.id.lblAddVersion);
        waitFor("the new version", () -> ws.find("versions", "ver_version", "2.0") != null && hasText("2.0"));
        // A version just added has ver_status 1, while publishing moved version 1 to 2.
        assertEquals(1, ws.find("versions", "ver_version", "2.0").getInt("ver_status"));
    }

    @Test
    public void t8_aVersionNeedsALabelAndADate() throws Exception {
        // Version 1 is already released here, so the add fields are open without publishing first.
        // Clicking add with no label or date sends nothing and leaves one version.
        ws.find("versions", "ver_id", 1).put("ver_status", 2);
        ws.find("study_configs", "st_id", 1).put("prot_man", true);
        signInToStudyMenu();
        tapText(current.getString(R.string.version_control));
        waitFor("the versions", () -> hasText("1.0"));
        click(R.id.lblAddVersion);
        assertEquals(0, served("POST /version/2"));
        assertEquals(1, ws.findAll("versions", "st_id", 1).size());
    }

    @Test
    public void t8_migrateASiteAndASubjectToAnotherVersion() throws Exception {
        ws.find("study_configs", "st_id", 1).put("prot_man", true);
        // first is the first versions row for the study. Its ver_version and ver_id are used at
        // the end to move one subject back.
        JSONObject first = ws.findAll("versions", "st_id", 1).get(0);
        // The inserted version starts with status 1 and is released on screen before it is
        // dragged.
        JSONObject next = ws.insert("versions", "ver_id", new JSONObject().put("st_id", 1).put("ver_version", "9.0")
                .put("ver_status", 1).put("ver_date", "2027-02-01"));
        signInToStudyMenu();
        tapText(current.getString(R.string.version_control));
        waitFor("the versions", () -> hasText("9.0"));
        // layoutInfo opens the migration screen. The wait needs a label starting "South Clinic ("
        // and the new version shown.
        click(R.id.layoutInfo);
        waitFor("the sites and versions", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.MigrateFragment
                && screenText("South Clinic (") != null && hasText("9.0"));

        // Released, the new version moves South Clinic and its subjects.
        click(R.id.lblReleaseVersion);
        confirmAlert();
        // Released, the version's status becomes 2 and no "Development" label remains on screen.
        waitFor("the released version", () -> next.optInt("ver_status") == 2 && hasText("9.0") && !hasText("Development"));
        // swMigrateAll is turned on before the drop. The loop below then checks every subject of
        // the site, not only the site itself.
        click(R.id.swMigrateAll);
        // longPress starts from the version row, and dropOn delivers a bare ACTION_DROP to the
        // nearest drag target above the site label.
        longPress("9.0");
        dropOn(screenText("South Clinic ("));
        // The site label must end with " - 9.0", and the subject row SC-001 must be visible.
        waitFor("the migrated site", () -> screenText("South Clinic (") != null
                && ((TextView) screenText("South Clinic (")).getText().toString().endsWith(" - 9.0") && hasText("SC-001"));
        for (JSONObject sub : ws.findAll("subjects", "site_id", ws.find("sites", "site_name", "South Clinic").getInt("site_id")))
            assertEquals(next.getInt("ver_id"), sub.getInt("sub_ver_id"));

        // One subject goes back to the first version.
        longPress(first.getString("ver_version"));
        // Dropping the first version on SC-001's row must change only that subject: its sub_ver_id
        // and the lblDetail beside its label both become the first version.
        dropOn(find(current.getWindow().getDecorView(), "SC-001"));
        waitFor("the subject's version", () -> ws.find("subjects", "sub_profile_id", "SC-001").optInt("sub_ver_id") == first.optInt("ver_id"));
        waitFor("the subject's version label", () -> ((TextView) ((View) find(current.getWindow().getDecorView(), "SC-001").getParent())
                .findViewById(R.id.lblDetail)).getText().toString().equals(first.optString("ver_version")));
    }

    @Test
    public void t14_rebuildTheMissedVisitTable() throws Exception {
        // An enrolment date long before now leaves intervals with no records, so the rebuild has
        // missed visits to write for subject 1.
        ws.find("subjects", "sub_id", 1).put("enrol_date", "2026-01-05");
        signInToStudyMenu();
        tapText(current.getString(R.string.rebuild_missed_visits));
        waitFor("the rebuild screen", () -> view(R.id.lblRebuild) != null);
        // The confirmation shows only once the table is rebuilt.
        assertEquals(View.GONE, view(R.id.lblDesc2).getVisibility());
        click(R.id.lblRebuild);
        // Every interval of the subject enrolled long ago without a record is missed.
        waitFor("the confirmation and the rebuilt table", () -> view(R.id.lblDesc2).getVisibility() == View.VISIBLE
                && ws.findAll("missed_visits", "sub_id", 1).size() > 0);
    }

    @Test
    public void t16_browseTheFileRepository() {
        signInToStudyMenu();
        tapText(current.getString(R.string.file_repository));
        waitFor("the repository", () -> hasText("Protocol_v1.pdf"));
    }

    @Test
    public void t17_configureEproNotifications() throws Exception {
        signInToStudyMenu();
        tapText(current.getString(R.string.epro_notification));
        // Typing starts only after GET /epro/3 has been served and the content is visible.
        waitFor("the settings", () -> served("GET /epro/3") > 0 && view(R.id.tfDays1) != null
                && view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        idle();
        type(R.id.tfDays1, "2");
        type(R.id.tfDays2, "3");
        type(R.id.tvNoteText, "Your diary is due");
        click(R.id.labSave);
        waitFor("the saved settings", () -> served("POST /epro/7") > 0);
        // The settings come back under epro_notify with the day counts as strings, so tfDays1 "2"
        // is read as StartDays "2".
        JSONObject n = ws.find("study_configs", "st_id", 1).getJSONObject("epro_notify");
        assertEquals("2", n.getString("StartDays"));
        assertEquals("Your diary is due", n.getString("NotifyText"));
    }

    @Test
    public void t20_chooseHealthKitCategories() throws Exception {
        signInToStudyMenu();
        tapText(current.getString(R.string.healthkit_integration));
        waitFor("the categories", () -> served("GET /activity/1") > 0 && view(R.id.cbSleep) != null
                && view(R.id.llContent).getVisibility() == View.VISIBLE);
        idle();
        view(R.id.cbSleep).performClick();
        click(R.id.lblSave);
        waitFor("the saved categories", () -> served("POST /activity/3") > 0);
        // One tap on cbSleep followed by a save must leave hk_sleep true once POST /activity/3 has
        // been served.
        assertTrue(ws.find("study_configs", "st_id", 1).getBoolean("hk_sleep"));
    }

    // Fault: StudyMenuFragment, HKIntegrateFragment, UsersToSitesFragment, RoleSecurityFragment,
    // RoleRightsFragment, MigrateFragment, MessageFragment and PopulatePaperConsentFragment, a reply
    // that came after the user had left the screen ran on the detached screen and crashed the app
    // (requireContext, getString).
    @Test
    public void leavingAScreenBeforeItsReply() throws Exception {
        // A device row for user 1 gives the device manager an entry to open later in this test.
        ws.table("devices").put(new JSONObject().put("dev_id", 7).put("user_id", 1).put("dev_type", 1).put("date_created", "2026-01-05"));
        // Both of these requests answer with errors, so two of the late replies below are failures
        // rather than data.
        ws.on("POST", "/epro/12", r -> standin.WebService.error("The consent forms are not available"));
        ws.on("POST", "/activity/3", r -> standin.WebService.error("The categories cannot be saved"));
        signInToStudyMenu();
        // Each leaveBeforeReply step opens a screen and goes back before the named request is
        // answered. Its wait then needs that request served and the latest dialog hidden.
        leaveBeforeReply("GET /activity/1", () -> tapText(current.getString(R.string.healthkit_integration)));
        // The categories screen is then opened normally, so that a save can start from it and be
        // left before its error reply.
        open(current.getString(R.string.healthkit_integration), com.quadetec.datatrakdirect.fragments.menu.studyMenu.HKIntegrateFragment.class);
        waitFor("the categories", () -> view(R.id.llContent).getVisibility() == View.VISIBLE);
        leaveBeforeReply("POST /activity/3", () -> click(R.id.lblSave));
        leaveBeforeReply("GET /site/6", () -> tapText(current.getString(R.string.siteuser_manager)));

        // The study roles, and a role's rights opened from the role.
        leaveBeforeReply("GET /role/6", () -> tapText(current.getString(R.string.study_role_based_security)));
        open(current.getString(R.string.study_role_based_security), com.quadetec.datatrakdirect.fragments.menu.studyMenu.RoleSecurityFragment.class);
        waitFor("the study roles", () -> hasText("3: Monitor"));
        // The Monitor role opens AddRoleFragment. Its rights request is left early, and back then
        // returns through the role list to the study menu.
        open("3: Monitor", com.quadetec.datatrakdirect.fragments.menu.hostmenu.AddRoleFragment.class);
        leaveBeforeReply("GET /role/3/3", () -> click(R.id.lblRolePermissions));
        click(R.id.layoutBack);
        waitFor("the study roles again", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.RoleSecurityFragment
                && hasText("3: Monitor"));
        click(R.id.layoutBack);
        waitFor("the study menu again", () -> fragment() instanceof StudyMenuFragment && hasText(current.getString(R.string.study_func_conf)));

        // The study menu itself, left before its configuration comes; opened again, it offers
        // version control.
        ws.find("study_configs", "st_id", 1).put("prot_man", true);
        // Back leaves the study menu so openStudyMenu opens it anew, and its GET /study/5 is left
        // early. Opened once more with prot_man now true, the menu must show version control.
        current.onBackPressed();
        idle();
        leaveBeforeReply("GET /study/5", this::openStudyMenu);
        openStudyMenu();
        waitFor("the study menu", () -> fragment() instanceof StudyMenuFragment && hasText(current.getString(R.string.version_control)));

        open(current.getString(R.string.version_control), com.quadetec.datatrakdirect.fragments.menu.studyMenu.VersionManagerFragment.class);
        waitFor("the versions", () -> hasText("1.0"));
        // layoutInfo from version control starts GET /site/7, which is left before its reply.
        leaveBeforeReply("GET /site/7", () -> click(R.id.layoutInfo));
        current.onBackPressed();
        idle();

        open(current.getString(R.string.device_manager), com.quadetec.datatrakdirect.fragments.menu.studyMenu.DeviceManagerFragment.class);
        waitFor("the devices", () -> screenText("Clinician, Casey") != null);
        // The device row's full text is read from its prefix so that tapText can be given an exact
        // match.
        String device = ((TextView) screenText("Clinician, Casey")).getText().toString();
        // The first tap is left before GET /device/2/7 answers. The second tap reaches
        // MessageFragment, and the wait then counts both requests as 2.
        leaveBeforeReply("GET /device/2/7", () -> tapText(device));
        waitFor("the devices again", () -> screenText("Clinician, Casey") != null);
        tapText(device);
        waitFor("the messages", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.MessageFragment
                && served("GET /device/2/7") == 2);
        type(R.id.txtMessage, "Your visit is tomorrow");
        // The message send is left before its reply, and back then closes the screen.
        leaveBeforeReply("POST /device/1", () -> click(R.id.lblSendNewMsg));
        current.onBackPressed();
        idle();

        open(current.getString(R.string.informed_consent), com.quadetec.datatrakdirect.fragments.menu.studyMenu.ConsentConfigFragment.class);
        waitFor("the documents", () -> hasText("Patient_Information_Leaflet.pdf"));
        click(R.id.lblAddIC);
        waitFor("the populate screen", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.PopulatePaperConsentFragment);
        // Populate is left before the error reply that was set up at the start of this test.
        leaveBeforeReply("POST /epro/12", () -> click(R.id.lblPopulate));
    }

    /** Opens a screen, goes back before its reply, then lets the reply arrive: no spinner stays. */
    private void leaveBeforeReply(String reply, Runnable open) {
        // n is read before the screen opens so the wait passes only on a new reply. The open, the
        // back press and idle() all run while this thread holds ws's monitor, and the wait starts
        // after the lock is released.
        int n = served(reply);
        synchronized (ws) {
            open.run();
            current.onBackPressed();
            idle();
        }
        // getLatestDialog is the most recently shown dialog. Requiring it hidden fails the wait if
        // a spinner opened for the request stays on screen.
        waitFor(reply, () -> served(reply) > n && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ helpers for T2-T21

    /** Picks a dropdown value as a user's tap would (CustomDD or CSpinner). */
    private void pick(View dd, int value) {
        // The choices sit in a private field named arrChs on CustomDD and arrChoices otherwise.
        // The index of the entry whose "value" matches is used as the inner Spinner's position;
        // for example, value 3 in [{value:-1},{value:3}] selects position 1.
        JSONArray choices = ReflectionHelpers.getField(dd, dd instanceof com.quadetec.datatrakdirect.cviews.CustomDD ? "arrChs" : "arrChoices");
        for (int i = 0; i < choices.length(); i++) {
            if (choices.optJSONObject(i).optInt("value") == value) {
                // bUserClicked is set true just before setSelection. If no entry matches the
                // value, nothing is selected and only idle() runs.
                ReflectionHelpers.setField(dd, "bUserClicked", true);
                first(dd, android.widget.Spinner.class).setSelection(i);
                break;
            }
        }
        idle();
    }

    /** The nearest view (v or a parent) with a drag listener. */
    private static View dropTarget(View v) {
        // The walk stops where a parent is not a View, as at the root of the hierarchy.
        // ListenerInfo is null on a view that was never given a listener, so it is checked before
        // its drag listener is read.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Object li = ReflectionHelpers.getField(v, "mListenerInfo");
            if (li != null && ReflectionHelpers.getField(li, "mOnDragListener") != null) return v;
        }
        return null;
    }

    /** Drops what is being dragged on the row holding the view. */
    private void dropOn(View row) {
        // Unlike in dropTool, the event carries only ACTION_DROP, with x and y left at 0 and no
        // local state. The tests call longPress before each dropOn.
        DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
        View target = dropTarget(row);
        assertNotNull("no drop target", target);
        // As in dropTool, the listener comes from the target's private ListenerInfo and is called
        // directly.
        View.OnDragListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "mListenerInfo"), "mOnDragListener");
        l.onDrag(target, drop);
        idle();
    }

    /** The first visible text view whose text starts with the prefix. */
    private View textStarting(View v, String prefix) {
        // Depth-first, skipping hidden subtrees. Unlike hasLabel, it also matches EditText and
        // matches by prefix, so screenText("South Clinic (") finds the site label whatever follows
        // the bracket.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = textStarting(((ViewGroup) v).getChildAt(i), prefix);
                if (f != null) return f;
            }
        return null;
    }

    private View screenText(String prefix) {
        return textStarting(current.getWindow().getDecorView(), prefix);
    }

    /** Long-presses the row (nearest long-clickable parent) showing the text. */
    private void longPress(String text) {
        // Climbs to the nearest long-clickable ancestor and gives null at the root, which the
        // assert reports. performLongClick then runs that row's long-click handler, which the
        // dropOn calls that follow in the tests rely on.
        View v = find(current.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, v);
        while (v != null && !v.isLongClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("no long-clickable row " + text, v);
        v.performLongClick();
        idle();
    }

    private void grant(int roleId, String... rights) throws Exception {
        // Appends the given right strings to the role's rights array. Nothing is removed or
        // deduplicated, and the tests call it before sign-in.
        JSONArray r = ws.find("roles", "role_id", roleId).getJSONArray("rights");
        for (String right : rights) r.put(right);
    }

    /**
     * Returns an unopened connection to the path with a Basic header: Base64 of EMAIL, a colon and
     * PASSWORD in UTF-8. read() performs the request.
     */
    private java.net.HttpURLConnection get(String path) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(ws.baseUrl() + path).openConnection();
        String auth = java.util.Base64.getEncoder().encodeToString((EMAIL + ":" + PASSWORD).getBytes("UTF-8"));
        c.setRequestProperty("Authorization", "Basic " + auth);
        return c;
    }

    /**
     * Taps the row and waits until home_container holds an instance of the class, then returns it
     * cast. The class's simple name serves only as the wait's label.
     */
    private <T extends Fragment> T open(String row, Class<T> type) {
        tapText(row);
        waitFor(type.getSimpleName(), () -> type.isInstance(fragment()));
        return type.cast(fragment());
    }

    // ------------------------------------------------------------------ T2

    @Test
    public void t2_changeTheStudyStatusAndDeleteAllStudyData() throws Exception {
        // The admin's wipe log reads GET /study/9: reading it deletes nothing.
        assertTrue(read(get("/study/9")).contains("study_list"));
        // Three subjects exist before the test, so the final empty check shows that the removal
        // deleted them.
        assertEquals(3, ws.findAll("subjects", "st_id", 1).size());
        // The study is still in development.
        ws.find("study_configs", "st_id", 1).put("study_status", 1);

        signInToStudyMenu();
        open(current.getString(R.string.study_func_conf), StudyConfigFragment.class);
        waitFor("the configuration", () -> view(R.id.scrollParent).getVisibility() == View.VISIBLE);
        click(R.id.layoutInfo);
        waitFor("the study status", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.StudyStatusFragment);
        waitFor("the history", () -> hasText("Study created"));

        // A new status needs a reason.
        pick(view(R.id.ddStatus), 2);
        // Saving the new status without a reason must serve no POST /study/7.
        click(R.id.lblSave);
        assertEquals(0, served("POST /study/7"));
        type(R.id.txtReason, "First subject screened");
        click(R.id.lblSave);
        // With a reason the save goes through: study_status becomes 2 and the reason appears as a
        // history row.
        waitFor("the live study", () -> ws.find("study_configs", "st_id", 1).optInt("study_status") == 2);
        waitFor("the new history row", () -> hasText("First subject screened"));

        // Removing all data asks twice, so both confirmations are tapped. Afterwards no subjects
        // or records remain for study 1.
        click(R.id.lblRemoveAll);
        confirmAlert();
        confirmAlert();
        waitFor("the deleted subjects", () -> ws.findAll("subjects", "st_id", 1).isEmpty());
        assertTrue(ws.findAll("records", "st_id", 1).isEmpty());
    }

    // ------------------------------------------------------------------ T3

    @Test
    public void t3_studyRolesAndGrantAllFormRights() throws Exception {
        // Rights 4.1 to 4.4 are added to role 1 before sign-in, ahead of the form-rights grant.
        grant(1, "4.1", "4.2", "4.3", "4.4");
        signInToStudyMenu();
        open(current.getString(R.string.study_role_based_security), com.quadetec.datatrakdirect.fragments.menu.studyMenu.RoleSecurityFragment.class);
        waitFor("the study roles", () -> hasText("1: Study Administrator") && hasText("3: Monitor"));
        // Exactly one GET /role/6 is served while the list loads. form_rights starts empty and
        // must fill after lblGrantAll.
        assertEquals(1, served("GET /role/6"));
        assertTrue(ws.all("form_rights").isEmpty());
        click(R.id.lblGrantAll);
        waitFor("the granted form rights", () -> !ws.all("form_rights").isEmpty());

        // A new role's permissions: the role's own rights, by application, saved for the new role.
        click(R.id.btnAddRole);
        waitFor("the new role form", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.hostmenu.AddRoleFragment);
        type(R.id.txtRoleDesc, "Data Manager");
        type(R.id.txtRoleHierarchy, "5");
        pick(view(R.id.ddRoleType), 2);
        click(R.id.lblSaveRole);
        // The wait needs both the stored role and the alert, which is then dismissed.
        waitFor("the saved role", () -> ws.find("roles", "role_desc", "Data Manager") != null && alertMessage() != null);
        confirmAlert();
        int roleId = ws.find("roles", "role_desc", "Data Manager").getInt("role_id");
        // lblRolePermissions must be visible once the role has been saved.
        assertEquals(View.VISIBLE, view(R.id.lblRolePermissions).getVisibility());
        click(R.id.lblRolePermissions);
        // The application label is built from the first rights row's app_name plus " (", and it is
        // found by prefix.
        String app = ws.all("rights").get(0).getString("app_name") + " (";
        waitFor("the role's applications", () -> screenText(app) != null);
        // screenText supplies the label's full text so that tapText can tap its row.
        tapText(((TextView) screenText(app)).getText().toString());
        waitFor("the application's rights", () -> rightsSheet() != null);
        View sheet = rightsSheet().getDialog().getWindow().getDecorView();
        // The first SvCheckBox in the sheet is ticked and saved. The wait needs the new role to
        // hold exactly one right and the Progress inside btnClose to be GONE.
        first(sheet, com.quadetec.datatrakdirect.cviews.SvCheckBox.class).performClick();
        sheet.findViewById(R.id.lblSave).performClick();
        waitFor("the saved right", () -> ws.find("roles", "role_id", roleId).optJSONArray("rights").length() == 1
                && first(sheet.findViewById(R.id.btnClose), com.quadetec.datatrakdirect.cviews.Progress.class).getVisibility() == View.GONE);

        // Back on the list, the new role is there.
        sheet.findViewById(R.id.btnClose).performClick();
        idle();
        click(R.id.layoutBack);
        // Back on the form, a second save edits the new role instead of adding another.
        click(R.id.lblSaveRole);
        // The second save from the same form must edit the role rather than add one: POST /role/2
        // reaches a count of 2 while only one Data Manager row exists.
        waitFor("the second save", () -> served("POST /role/2") == 2 && alertMessage() != null);
        confirmAlert();
        assertEquals(1, ws.findAll("roles", "role_desc", "Data Manager").size());
        click(R.id.layoutBack);
        // The listed label is the stored role_id, then ": Data Manager".
        waitFor("the new role listed", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.RoleSecurityFragment
                && hasText(roleId + ": Data Manager"));
    }

    /**
     * Works like formManager, but for AssignRightsFragment: it returns the first one that has a
     * dialog, or null.
     */
    private androidx.fragment.app.DialogFragment rightsSheet() {
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (f instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.AssignRightsFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null)
                return (androidx.fragment.app.DialogFragment) f;
        return null;
    }

    // ------------------------------------------------------------------ T4

    @Test
    public void t4_dragAUserOntoASiteWithARole() throws Exception {
        signInToStudyMenu();
        open(current.getString(R.string.siteuser_manager), com.quadetec.datatrakdirect.fragments.menu.studyMenu.UsersToSitesFragment.class);
        // The site label is found by the prefix "North Clinic(", which has no space before the
        // bracket.
        waitFor("the users", () -> hasText("Newuser, Nico") && screenText("North Clinic(") != null);
        // Role 3 is picked before the drag so that the drop uses it.
        pick(view(R.id.ddRole), 3);

        longPress("Newuser, Nico");
        dropOn(screenText("North Clinic("));
        waitFor("the user at the site", () -> served("POST /site/5") == 1);
        // The user's first study entry must end with site_ids [2,1] and role_id 3.
        JSONObject m = ws.find("users", "user_id", 6).getJSONArray("studies").getJSONObject(0);
        assertEquals("[2,1]", m.getJSONArray("site_ids").toString());
        assertEquals(3, m.getInt("role_id"));

        // Dropped again, the user is already there: nothing is sent.
        dropOn(screenText("North Clinic("));
        // A second drop on the same site sends nothing more, so the count of POST /site/5 stays at
        // 1.
        assertEquals(1, served("POST /site/5"));
    }

    // Fault: UsersToSitesFragment, picking the blank top role made -1 the default role, so a drop
    // sent role -1 and the user was not added.
    @Test
    public void t4_aBlankRoleAddsTheUserWithTheDefaultRole() throws Exception {
        signInToStudyMenu();
        open(current.getString(R.string.siteuser_manager), com.quadetec.datatrakdirect.fragments.menu.studyMenu.UsersToSitesFragment.class);
        waitFor("the users", () -> hasText("Newuser, Nico") && screenText("North Clinic(") != null);
        // The role shown before the change is kept. After -1, the blank top entry, is picked, the
        // user must still be added with that earlier role.
        int role = ((com.quadetec.datatrakdirect.cviews.CSpinner) view(R.id.ddRole)).getCurrentValue();
        pick(view(R.id.ddRole), -1);

        longPress("Newuser, Nico");
        dropOn(screenText("North Clinic("));
        waitFor("the user at the site", () -> served("POST /site/5") == 1);
        JSONObject m = ws.find("users", "user_id", 6).getJSONArray("studies").getJSONObject(0);
        assertEquals("[2,1]", m.getJSONArray("site_ids").toString());
        assertEquals(role, m.getInt("role_id"));
    }

    // ------------------------------------------------------------------ T5

    @Test
    public void t5_addAReviewLevel() throws Exception {
        // levels is the study's review-level count before the test. With 2 levels, the new level
        // gets wf_status 12 and is listed as "12: Data Review - Monitor", and the second level
        // gets wf_status 13 and wf_seq 4.
        int levels = ws.findAll("review_levels", "st_id", 1).size();
        signInToStudyMenu();
        open(current.getString(R.string.study_workflow), com.quadetec.datatrakdirect.fragments.menu.studyMenu.WorkFlowFragment.class);
        waitFor("the form", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);

        // Name, verification text and role are required.
        type(R.id.txtReviewName, "Data Review");
        click(R.id.lblSaveNew);
        // With only the name filled, nothing is sent.
        assertEquals(0, served("POST /reviewlevel/4"));

        type(R.id.txtVerText, "I have reviewed this record");
        pick(view(R.id.ddRole), 3);
        click(R.id.lblSaveNew);
        waitFor("the saved level", () -> ws.find("review_levels", "wf_name", "Data Review") != null);
        JSONObject l = ws.find("review_levels", "wf_name", "Data Review");
        assertEquals(3, l.getInt("wf_role_1"));
        assertEquals(10 + levels, l.getInt("wf_status"));
        waitFor("the listed level", () -> hasText((10 + levels) + ": Data Review - Monitor"));

        // A second level added in the same visit goes after the first.
        type(R.id.txtReviewName, "Medical Review");
        type(R.id.txtVerText, "I have reviewed the medical data");
        pick(view(R.id.ddRole), 3);
        click(R.id.lblSaveNew);
        waitFor("the second level", () -> ws.find("review_levels", "wf_name", "Medical Review") != null);
        JSONObject second = ws.find("review_levels", "wf_name", "Medical Review");
        assertEquals(levels + 2, second.getInt("wf_seq"));
        assertEquals(11 + levels, second.getInt("wf_status"));
    }

    // Fault: WorkFlowFragment, clearing a text field reset the changed flag, so back left without
    // the unsaved-changes prompt after a switch was changed.
    @Test
    public void t5_clearingAFieldKeepsTheUnsavedChangesPrompt() throws Exception {
        signInToStudyMenu();
        open(current.getString(R.string.study_workflow), com.quadetec.datatrakdirect.fragments.menu.studyMenu.WorkFlowFragment.class);
        waitFor("the form", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        // A switch is changed, then a field is typed and cleared. Back must still show the
        // unsaved-changes alert and stay on WorkFlowFragment.
        click(R.id.swESig);
        type(R.id.txtReviewName, "Data Review");
        type(R.id.txtReviewName, "");
        click(R.id.layoutBack);
        assertEquals(current.getString(R.string.leave_workflow_config_before_saving), alertMessage());
        assertTrue(fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.WorkFlowFragment);
    }

    // ------------------------------------------------------------------ T6

    @Test
    public void t6_configureConsentAndPopulatePaperConsent() throws Exception {
        signInToStudyMenu();
        open(current.getString(R.string.informed_consent), com.quadetec.datatrakdirect.fragments.menu.studyMenu.ConsentConfigFragment.class);
        waitFor("the documents", () -> hasText("Patient_Information_Leaflet.pdf"));
        // Form_Print_Template.pdf must not be listed among the consent documents.
        assertFalse(hasText("Form_Print_Template.pdf"));

        // Tracking consent needs a consent form.
        click(R.id.swTrack);
        click(R.id.lblSave);
        // Turning tracking on without a consent form sends nothing.
        assertEquals(0, served("POST /form/10"));

        pick(view(R.id.ddConsentForm), 102);
        // Tapping the leaflet selects it, and the save stores it as document id 1 in doc_list.
        tapText("Patient_Information_Leaflet.pdf");
        click(R.id.lblSave);
        waitFor("the saved configuration", () -> served("POST /form/10") == 1
                && current.getString(R.string.consent_config_saved_successfully).equals(alertMessage()));
        JSONObject c = ws.find("consent_configs", "st_id", 1);
        assertTrue(c.getBoolean("ic_track"));
        assertEquals(102, c.getInt("ic_form"));
        assertEquals("[1]", c.getJSONArray("doc_list").toString());

        click(R.id.lblAddIC);
        waitFor("the paper consent screen", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.PopulatePaperConsentFragment);
        click(R.id.lblPopulate);
        // Populating paper consent marks subject 3 and leaves subject 1 unmarked. optBoolean reads
        // a missing flag as false.
        waitFor("the paper consent", () -> ws.find("subjects", "sub_id", 3).optBoolean("uses_paper_consent"));
        assertFalse(ws.find("subjects", "sub_id", 1).optBoolean("uses_paper_consent"));
    }

    // ------------------------------------------------------------------ T7

    @Test
    public void t7_addAQueryCode() throws Exception {
        signInToStudyMenu();
        open(current.getString(R.string.query_management), com.quadetec.datatrakdirect.fragments.menu.studyMenu.QMSFragment.class);
        waitFor("the codes", () -> served("GET /query/8") > 0 && view(R.id.scrollContent).getVisibility() == View.VISIBLE);

        // A code needs a description.
        click(R.id.labAdd);
        // The first add ran with an empty code. The code is then typed and added, and the save
        // stores it with qc_type 1, bringing the study to 5 codes.
        type(R.id.txtCode, "Visit outside window");
        click(R.id.labAdd);
        click(R.id.labSave);
        waitFor("the saved code", () -> ws.find("query_codes", "qc_desc", "Visit outside window") != null);
        assertEquals(1, ws.find("query_codes", "qc_desc", "Visit outside window").getInt("qc_type"));
        assertEquals(5, ws.findAll("query_codes", "st_id", 1).size());
    }

    @Test
    public void t7_aCodeAddedBeforeChangingTheTypeIsSaved() throws Exception {
        signInToStudyMenu();
        open(current.getString(R.string.query_management), com.quadetec.datatrakdirect.fragments.menu.studyMenu.QMSFragment.class);
        waitFor("the codes", () -> served("GET /query/8") > 0 && view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        type(R.id.txtCode, "Visit outside window");
        click(R.id.labAdd);
        // The query type changes after the add, yet the code added before it must still be saved.
        pick(view(R.id.ddQueryType), 3);
        click(R.id.labSave);
        waitFor("the save", () -> served("POST /query/5") == 1);
        assertNotNull(ws.find("query_codes", "qc_desc", "Visit outside window"));
    }

    @Test
    public void t7_aQueryNotificationSwitchIsSaved() throws Exception {
        signInToStudyMenu();
        open(current.getString(R.string.query_management), com.quadetec.datatrakdirect.fragments.menu.studyMenu.QMSFragment.class);
        waitFor("the codes", () -> served("GET /query/8") > 0 && view(R.id.scrollContent).getVisibility() == View.VISIBLE);
        // One tap on swNoteNewMsg followed by a save must leave querymsg_note true.
        click(R.id.swNoteNewMsg);
        click(R.id.labSave);
        waitFor("the save", () -> served("POST /query/5") == 1);
        assertTrue(ws.find("study_configs", "st_id", 1).getBoolean("querymsg_note"));
    }

    // ------------------------------------------------------------------ T9

    @Test
    public void t9_defineAnExternalVariableForUnscheduledVisits() throws Exception {
        signInToStudyMenu();
        open(current.getString(R.string.external_variables), com.quadetec.datatrakdirect.fragments.menu.studyMenu.ExtVarFragment.class);
        waitFor("the form", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);

        // Name, form, field and interval are required.
        type(R.id.txtName, "Last weight");
        // Saving with only a name, and then again without an interval, must serve no POST
        // /external/1.
        click(R.id.lblSave);
        pick(view(R.id.ddForm), 102);
        pick(view(R.id.ddField), 23);
        click(R.id.lblSave);
        assertEquals(0, served("POST /external/1"));

        // Once -1 is picked as the interval, the save goes through and stores ext_int_id -1.
        pick(view(R.id.ddInterval), -1);
        click(R.id.lblSave);
        waitFor("the saved variable", () -> ws.find("externals", "ext_name", "Last weight") != null);
        assertEquals(-1, ws.find("externals", "ext_name", "Last weight").getInt("ext_int_id"));
        waitFor("the listed variable", () -> hasText("Last weight"));

        // Opened again, it shows its interval.
        tapText("Last weight");
        // Reopening the variable must put -1 back in ddInterval.
        assertEquals(-1, ((com.quadetec.datatrakdirect.cviews.CustomDD) view(R.id.ddInterval)).getCurrentValue());
    }

    @Test
    public void t9_aDeclinedRowSwitchSavesTheVariableBeingEdited() throws Exception {
        // Two variables are inserted, and their objects are kept so their names can be checked
        // after the save.
        JSONObject weight = ws.insert("externals", "ext_id", new JSONObject().put("st_id", 1).put("ext_name", "Last weight")
                .put("ext_form_id", 102).put("ext_field_id", 23).put("ext_int_id", -1));
        JSONObject pulse = ws.insert("externals", "ext_id", new JSONObject().put("st_id", 1).put("ext_name", "Last pulse")
                .put("ext_form_id", 102).put("ext_field_id", 23).put("ext_int_id", -2));
        signInToStudyMenu();
        open(current.getString(R.string.external_variables), com.quadetec.datatrakdirect.fragments.menu.studyMenu.ExtVarFragment.class);
        waitFor("the variables", () -> hasText("Last weight") && hasText("Last pulse"));
        tapText("Last weight");
        type(R.id.txtName, "Latest weight");
        // Another row is tapped, and the prompt to drop the edit is answered No.
        tapText("Last pulse");
        // lblCancel in the latest dialog answers the prompt No, and the following save then sends
        // the edited variable.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lblCancel).performClick();
        idle();
        click(R.id.lblSave);
        // The wait needs one POST /external/1 and at least two GET /external/2. Only the edited
        // variable is renamed, and the other keeps its name.
        waitFor("the save", () -> served("POST /external/1") == 1 && served("GET /external/2") > 1);
        assertEquals("Latest weight", weight.getString("ext_name"));
        assertEquals("Last pulse", pulse.getString("ext_name"));
    }

    // ------------------------------------------------------------------ T10

    @Test
    public void t10_defineARandomizationUploadAndViewItsAllocations() throws Exception {
        signInToStudyMenu();
        open(current.getString(R.string.randomization), com.quadetec.datatrakdirect.fragments.menu.studyMenu.DefineRandFragment.class);
        waitFor("the form", () -> view(R.id.scrollParent).getVisibility() == View.VISIBLE);

        // A randomization needs a name and a form.
        type(R.id.tfName, "Treatment arm");
        // Saving with only a name must serve no POST /rand/1.
        click(R.id.lblSaveRand);
        assertEquals(0, served("POST /rand/1"));
        pick(view(R.id.ddForm), 102);
        pick(view(R.id.ddInterval), 2);
        click(R.id.lblSaveRand);
        // The wait needs the stored randomization and a second GET /rand/1 served. Form 102 and
        // interval 2 are stored on the row.
        waitFor("the saved randomization", () -> ws.find("randomizations", "rand_name", "Treatment arm") != null && served("GET /rand/1") == 2);
        JSONObject rd = ws.find("randomizations", "rand_name", "Treatment arm");
        assertEquals(102, rd.getInt("rand_form_id"));
        assertEquals(2, rd.getInt("rand_int_id"));

        // Opened again: upload an allocation list, then view it.
        waitFor("the listed randomization", () -> hasText("Treatment arm"));
        tapText("Treatment arm");
        click(R.id.lblUpload);
        waitFor("the upload screen", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.randomization.UploadRandFragment);
        // A CSV with a header and three rows is written to a temporary file. onActivityResult is
        // then called with request code 17, RESULT_OK and the file's Uri.
        java.io.File file = java.io.File.createTempFile("allocations", ".csv");
        java.nio.file.Files.write(file.toPath(), "seq,treatment\n1,Active\n2,Placebo\n3,Active\n".getBytes("UTF-8"));
        // The file picker returns the chosen file.
        fragment().onActivityResult(17, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        click(R.id.lblUpload);
        // The upload must store 3 allocation rows for this rand_id and show "3 allocations
        // loaded".
        waitFor("the loaded allocations", () -> ws.findAll("rand_allocs", "rand_id", rd.optInt("rand_id")).size() == 3
                && hasText("3 allocations loaded"));
        click(R.id.layoutBack);
        waitFor("the randomization again", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.DefineRandFragment);
        waitFor("the listed randomization", () -> hasText("Treatment arm"));
        tapText("Treatment arm");
        click(R.id.lblViewRand);
        waitFor("the allocations", () -> hasText("Placebo"));
    }

    // ------------------------------------------------------------------ T11

    @Test
    public void t11_addAScheduledVisitAndScheduleAFormOnTheGrid() throws Exception {
        // last is the highest int_order among the study's intervals. The new interval must get
        // last + 1, so 4 after orders 1, 2 and 3.
        int last = 0;
        for (JSONObject v : ws.findAll("visits", "st_id", 1)) last = Math.max(last, v.getInt("int_order"));
        signInToStudyMenu();
        open(current.getString(R.string.sch_visit), com.quadetec.datatrakdirect.fragments.menu.studyMenu.DefineSchVisitsFragment.class);
        waitFor("the intervals", () -> hasText("Week 4"));

        // The time unit is required.
        type(R.id.txtName, "Week 8");
        type(R.id.txtTimePost, "56");
        type(R.id.txtLowRange, "3");
        type(R.id.txtHighRange, "3");
        click(R.id.lblSave);
        // Without a time unit, nothing is sent.
        assertEquals(0, served("POST /visit/1"));
        pick(view(R.id.ddTimeUnit), 1);
        // The first switch under lyIncludedForms is turned on before the save.
        first(view(R.id.lyIncludedForms), com.quadetec.datatrakdirect.cviews.CustomSwitch.class).performClick();
        click(R.id.lblSave);
        waitFor("the saved interval", () -> ws.find("visits", "int_name", "Week 8") != null && hasText("Week 8"));
        int week8 = ws.find("visits", "int_name", "Week 8").getInt("int_id");
        // txtTimePost 56 with time unit 1 stores int_day 56.
        assertEquals(56, ws.find("visits", "int_name", "Week 8").getInt("int_day"));
        // A new interval goes one past the last.
        assertEquals(last + 1, ws.find("visits", "int_name", "Week 8").getInt("int_order"));

        // The grid: schedule the vital signs (the second row) at week 8 too.
        click(R.id.layoutInfo);
        // The wait needs four columns. The child at index 3 is used as Week 8's column, and child
        // 1 in it as the second row.
        waitFor("the grid", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits.SVGridViewFragment
                && ((ViewGroup) view(R.id.tableContent)).getChildCount() == 4);
        View week8Column = ((ViewGroup) view(R.id.tableContent)).getChildAt(3);
        first(((ViewGroup) week8Column).getChildAt(1), com.quadetec.datatrakdirect.cviews.SvCheckBox.class).performClick();
        // The old column view was kept so the wait can detect the rebuild: it needs POST /user/27
        // served once and a different view at index 3.
        click(R.id.btnSave);
        // The reply rebuilds the grid.
        waitFor("the saved grid", () -> served("POST /user/27") == 1 && ((ViewGroup) view(R.id.tableContent)).getChildAt(3) != week8Column);
        List<Integer> forms = new java.util.ArrayList<>();
        for (JSONObject vf : ws.findAll("visit_forms", "int_id", week8)) forms.add(vf.getInt("form_id"));
        // Week 8 must end with forms 101 and 102, in that order, and form 102 must be scheduled at
        // four intervals.
        assertEquals("[101, 102]", forms.toString());
        assertEquals(4, ws.findAll("visit_forms", "form_id", 102).size());

        // The preview shows the schedule for a subject.
        click(R.id.lblPreview);
        // The preview needs SVViewFragment, exactly one POST /system/5 and the Vital Signs label.
        waitFor("the preview", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits.SVViewFragment
                && served("POST /system/5") == 1 && hasText("Vital Signs"));
    }

    // Fault: GridConfigFragment, Apply with an emptied setting crashed (NumberFormatException)
    // instead of refusing it.
    @Test
    public void t11_anEmptyGridSettingIsRefused() throws Exception {
        signInToStudyMenu();
        open(current.getString(R.string.sch_visit), com.quadetec.datatrakdirect.fragments.menu.studyMenu.DefineSchVisitsFragment.class);
        waitFor("the intervals", () -> hasText("Week 4"));
        click(R.id.layoutInfo);
        waitFor("the grid", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits.SVGridViewFragment
                && ((ViewGroup) view(R.id.tableContent)).getChildCount() > 0);
        click(R.id.layoutInfo);
        waitFor("the grid settings", () -> gridSettings() != null);
        // txtTextSize is emptied in the sheet's own window. Apply must then leave the sheet
        // showing and produce a toast.
        View sheet = gridSettings().getDialog().getWindow().getDecorView();
        ((android.widget.EditText) sheet.findViewById(R.id.txtTextSize)).setText("");
        sheet.findViewById(R.id.lblApply).performClick();
        idle();
        assertTrue(gridSettings().getDialog().isShowing());
        assertNotNull(org.robolectric.shadows.ShadowToast.getLatestToast());
    }

    /**
     * Works like formManager, but for GridConfigFragment: it returns the first one that has a
     * dialog, or null.
     */
    private androidx.fragment.app.DialogFragment gridSettings() {
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (f instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits.GridConfigFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null)
                return (androidx.fragment.app.DialogFragment) f;
        return null;
    }

    // Fault: SVGridViewFragment, a refused grid save dropped the grid's checkboxes, so saving
    // again sent every interval with empty form lists and wiped the schedule.
    @Test
    public void t11_savingTheGridAgainAfterARefusalKeepsTheSchedule() throws Exception {
        // scheduled is the study's visit_forms count before either save, and the second save must
        // leave it unchanged.
        int scheduled = ws.findAll("visit_forms", "st_id", 1).size();
        signInToStudyMenu();
        open(current.getString(R.string.sch_visit), com.quadetec.datatrakdirect.fragments.menu.studyMenu.DefineSchVisitsFragment.class);
        waitFor("the intervals", () -> hasText("Week 4"));
        click(R.id.layoutInfo);
        waitFor("the grid", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.schvisits.SVGridViewFragment
                && ((ViewGroup) view(R.id.tableContent)).getChildCount() == 3);
        // Meanwhile an interval is taken away, so the service refuses the save.
        JSONObject week4 = ws.find("visits", "int_name", "Week 4");
        // Week 4 is removed before the first save and appended back before the second. The first
        // save must get its alert after POST /visit/11, and the second must reach POST /user/27.
        ws.remove("visits", "int_id", week4.getInt("int_id"));
        click(R.id.btnSave);
        waitFor("the refusal", () -> served("POST /visit/11") == 1 && alertMessage() != null);
        ws.table("visits").put(week4);
        click(R.id.btnSave);
        waitFor("the saved grid", () -> served("POST /user/27") == 1);
        assertEquals(scheduled, ws.findAll("visit_forms", "st_id", 1).size());
    }

    // ------------------------------------------------------------------ T12

    @Test
    public void t12_addAnUnscheduledEvent() throws Exception {
        // events is the count before the test, and the new event's ev_seq must be events + 1.
        int events = ws.findAll("events", "st_id", 1).size();
        signInToStudyMenu();
        open(current.getString(R.string.unsch_visit), com.quadetec.datatrakdirect.fragments.menu.studyMenu.DefineUnSchVisitsFragment.class);
        waitFor("the events", () -> hasText("Unplanned Visit"));

        // An event needs a name.
        pick(view(R.id.ddTableStyle), 1);
        first(view(R.id.lyIncludedForms), com.quadetec.datatrakdirect.cviews.CustomSwitch.class).performClick();
        click(R.id.lblSaveInterval);
        // A style and a form without a name must serve no POST /visit/4.
        assertEquals(0, served("POST /visit/4"));
        type(R.id.txtName, "Dose change");
        click(R.id.lblSaveInterval);
        waitFor("the saved event", () -> ws.find("events", "ev_name", "Dose change") != null && hasText("Dose change"));
        JSONObject ev = ws.find("events", "ev_name", "Dose change");
        assertEquals(1, ev.getInt("ev_style"));
        // A new event goes one past the last.
        assertEquals(events + 1, ev.getInt("ev_seq"));
    }

    // ------------------------------------------------------------------ T13

    @Test
    public void t13_addASpecificTimeDiary() throws Exception {
        signInToStudyMenu();
        open(current.getString(R.string.ediary), com.quadetec.datatrakdirect.fragments.menu.studyMenu.DiaryConfigFragment.class);
        waitFor("the form", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);

        // The diary gets a name, completion and expiration values, three dropdown picks and the
        // Adverse Event form, but no time on any day yet.
        type(R.id.txtName, "Morning symptoms");
        type(R.id.txtCompletion, "2");
        type(R.id.txtExpiration, "30");
        pick(view(R.id.ddInterval1), 2);
        pick(view(R.id.ddTimeType), 1);
        pick(view(R.id.ddDiaryType), 1);
        tapText("Adverse Event");

        // A specific-time diary needs a time on some day.
        click(R.id.lblAddNewDiary);
        // Without a time on any day, nothing is sent.
        assertEquals(0, served("POST /epro/3"));

        // The Monday toggle is found by its localized tag. In the dialog it opens, the view with
        // id 8 is tapped, and the view tagged with the save string confirms the choice.
        current.getWindow().getDecorView().findViewWithTag(current.getString(R.string.monday)).performClick();
        idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(8).performClick();
        d.getWindow().getDecorView().findViewWithTag(current.getString(R.string.save)).performClick();
        idle();
        click(R.id.lblAddNewDiary);
        waitFor("the saved diary", () -> ws.find("diaries", "ed_name", "Morning symptoms") != null);
        JSONObject d1 = ws.find("diaries", "ed_name", "Morning symptoms");
        assertEquals(1, d1.getInt("ed_type"));
        // Monday is stored as day_id 0 with time_id 8, the id of the view tapped in the dialog,
        // and form 104 is the diary's form.
        assertEquals("[{\"day_id\":0,\"time_id\":8}]", d1.getJSONArray("ed_days").toString());
        assertEquals(104, d1.getJSONArray("ed_forms").getJSONObject(0).getInt("form_id"));
    }

    // ------------------------------------------------------------------ T15

    @Test
    public void t15_sendAPushMessageToADevice() throws Exception {
        // A device for user 1 gives the device manager a row to open.
        ws.table("devices").put(new JSONObject().put("dev_id", 7).put("user_id", 1).put("dev_type", 1).put("date_created", "2026-01-05"));
        signInToStudyMenu();
        open(current.getString(R.string.device_manager), com.quadetec.datatrakdirect.fragments.menu.studyMenu.DeviceManagerFragment.class);
        waitFor("the devices", () -> screenText("Clinician, Casey") != null);
        // screenText turns the row's prefix into its full text, which tapText then matches
        // exactly.
        tapText(((TextView) screenText("Clinician, Casey")).getText().toString());
        waitFor("the messages", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.menu.studyMenu.MessageFragment);

        click(R.id.lblSendNewMsg);
        // An empty message must serve no POST /device/1.
        assertEquals(0, served("POST /device/1"));
        type(R.id.txtMessage, "Your visit is tomorrow");
        click(R.id.lblSendNewMsg);
        waitFor("the sent message", () -> ws.find("device_messages", "dev_id", 7) != null && hasText("Your visit is tomorrow"));
    }

    // ------------------------------------------------------------------ T18

    @Test
    public void t18_wipeASubject() throws Exception {
        signInToStudyMenu();
        open(current.getString(R.string.wipe_subject), com.quadetec.datatrakdirect.fragments.menu.studyMenu.WipeSubjectFragment.class);
        waitFor("the subjects", () -> hasText("NC-002"));
        // Tapping the subject and confirming wipes it. Subject 2 and its records go, a wipe_log
        // entry for NC-002 appears, and subject 1 stays.
        tapText("NC-002");
        confirmAlert();
        waitFor("the wiped subject", () -> ws.find("subjects", "sub_id", 2) == null && !hasText("NC-002"));
        assertTrue(ws.findAll("records", "sub_id", 2).isEmpty());
        assertNotNull(ws.find("wipe_log", "sub_profile_id", "NC-002"));
        assertNotNull(ws.find("subjects", "sub_id", 1));
    }

    // ------------------------------------------------------------------ T19

    @Test
    public void t19_assignARecordToAnAdjudicator() throws Exception {
        // Form 104's form_data is given adjudicate 1, adj_role 3 and adj_form 105. Record 50 is
        // added with log_val Headache, which the screen lists as "50: Headache".
        JSONObject ae = ws.find("forms", "form_id", 104);
        ae.getJSONObject("form_data").put("adjudicate", 1).put("adj_role", 3).put("adj_form", 105);
        ws.table("records").put(new JSONObject().put("trans_id", 50).put("st_id", 1).put("sub_id", 1).put("site_id", 1)
                .put("form_id", 104).put("form_status", 1).put("trans_date", "2026-01-09").put("log_val", "Headache"));
        signInToStudyMenu();
        open(current.getString(R.string.adjudication), com.quadetec.datatrakdirect.fragments.menu.studyMenu.AssignAdjudicatorFragment.class);
        waitFor("the records and adjudicators", () -> hasText("50: Headache") && hasText("Morgan Monitor"));

        // The adjudicator row is dragged onto the record. The assignment must store user_id 3, and
        // the row must show it as Incomplete.
        longPress("Morgan Monitor");
        dropOn(find(current.getWindow().getDecorView(), "50: Headache"));
        waitFor("the assignment", () -> ws.find("adj_assignments", "trans_id", 50) != null && hasText("Morgan Monitor - Incomplete"));
        assertEquals(3, ws.find("adj_assignments", "trans_id", 50).getInt("user_id"));
        // The same adjudicator is not added twice.
        dropOn(find(current.getWindow().getDecorView(), "50: Headache"));
        // A second drop of the same adjudicator on the record sends nothing more.
        assertEquals(1, served("POST /adjudicate/5"));
    }

    // ------------------------------------------------------------------ T21

    @Test
    public void t21_defineAMedicalCodingConfiguration() throws Exception {
        // Right 81.1 is added to role 1 before sign-in, and the screen is opened by its literal
        // row text.
        grant(1, "81.1");
        signInToStudyMenu();
        open("Medical Coding", com.quadetec.datatrakdirect.fragments.menu.studyMenu.CodingConfigFragment.class);
        waitFor("the form", () -> view(R.id.scrollContent).getVisibility() == View.VISIBLE);

        // Name, dictionary and form are required.
        click(R.id.lblSave);
        // Saving the empty form must serve no POST /medcode/11.
        assertEquals(0, served("POST /medcode/11"));

        type(R.id.txtConfigName, "Adverse event terms");
        pick(view(R.id.ddType), 1);
        pick(view(R.id.ddForm), 104);
        pick(view(R.id.ddRole1), 3);
        type(R.id.txtLevel1Desc, "Monitor review");
        click(R.id.lblSave);
        waitFor("the saved configuration", () -> ws.find("coding_configs", "mc_name", "Adverse event terms") != null);
        JSONObject c = ws.find("coding_configs", "mc_name", "Adverse event terms");
        // The saved configuration stores form 104, and role 3 as its first-level role.
        assertEquals(104, c.getInt("mc_form"));
        assertEquals(3, c.getInt("mc_role_1"));
        waitFor("the listed configuration", () -> hasText("Adverse event terms"));
    }

    /** Taps OK on the confirmation alert on screen. */
    private void confirmAlert() {
        // Uses the most recently shown dialog and fails if there is none. lblOk is looked up only
        // in that dialog, so the alert must be the latest dialog shown.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no alert", d);
        d.findViewById(R.id.lblOk).performClick();
        idle();
    }
}
