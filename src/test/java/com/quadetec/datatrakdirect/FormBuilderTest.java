/*
 * Drives the study form builder end to end through a signed-in user and checks what the test web
 * service `ws` holds afterwards. Before each test, builderAndForm grants role 1 two more rights,
 * clones the admin user as user 90 and seeds form 31 plus an fb_defaults row, so the builder opens
 * that form. openFormBuilder signs in only while no activity is current, then walks drawer, study
 * menu and builder, and waits for the load to finish. The other helpers tap views, pick CustomDD
 * entries, open a field's options popup, drop tools with a hand-built DragEvent, and save.
 * saveForm waits for a new POST /formcreate/1 and returns the stored form_data, which the tests
 * search by field _uid_ or compare with the builder's in-memory fields.
 */
package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.cviews.CustomDD;
import com.quadetec.datatrakdirect.cviews.CustomSwitch;
import com.quadetec.datatrakdirect.fragments.menu.StudyMenuFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.ChoiceListFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.FieldBlindingFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.CAFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.ConditionView;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.formmanager.FormLibraryFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.formmanager.FormManagerFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.formmanager.ManageLibFragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.SelectProperty;
import com.quadetec.datatrakdirect.models.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The form builder's library, conditional actions, choice lists, field blinding and data dictionary
 * (T35-T39), from sign-in through the drawer's study menu. The builder opens the study form
 * "Vitals Check" (a visit date, a select COLOR with One/Two and a text NOTE).
 */
@Config(qualifiers = "w411dp-h2000dp")
public class FormBuilderTest extends AppTestBase {

    /**
     * Sign-in for the user row added in builderAndForm; post() sends the same pair as Basic
     * authorization, so both paths act as that user.
     */
    static final String EMAIL = "builder@vendor.example";
    static final String PASSWORD = "Build#2026";
    /**
     * FORM is the seeded form's id, and the other three are the _uid_ values of its fields;
     * object() and field() look fields up by these, and copies pasted in the copy test take the
     * next ids, 5 and 6.
     */
    static final int FORM = 31, VISDAT = 2, COLOR = 3, NOTE = 4;

    /**
     * Runs before every test, so each test starts from the same form, user and rights no matter
     * what an earlier test saved.
     */
    @Before
    public void builderAndForm() throws Exception {
        // The rights array is changed in place, so role 1's row in `ws` itself gains the two
        // entries.
        JSONArray rights = ws.find("roles", "role_id", 1).getJSONArray("rights");
        for (String r : new String[]{"6.1", "14.1"}) rights.put(r);
        // Copying through toString and re-parsing gives a separate object, so the edits below
        // leave the admin row untouched, while every other column, role and sites included,
        // carries over.
        JSONObject user = new JSONObject(ws.find("users", "email", "admin@standin.test").toString());
        user.put("user_id", 90).put("email", EMAIL).put("password", PASSWORD);
        // Appended straight to the users table so the hand-set user_id 90 is kept; fb_defaults
        // below refers to that id.
        ws.table("users").put(user);
        // Three fields stacked at y 20, 80 and 140 so none overlaps; COLOR carries two choices
        // valued "1" and "2", and NOTE has maxlength 20, which the copy test expects on each
        // pasted copy.
        String objects = "[{\"type\":\"datetime\",\"_uid_\":2,\"fname\":\"VISDAT\",\"x\":20,\"y\":20,\"width\":{\"unit\":\"px\",\"value\":180},\"oheight\":30,\"timetype\":0},"
                + "{\"type\":\"select\",\"_uid_\":3,\"fname\":\"COLOR\",\"x\":20,\"y\":80,\"width\":{\"unit\":\"px\",\"value\":180},\"oheight\":30,"
                + "\"choices\":[{\"text\":\"One\",\"value\":\"1\"},{\"text\":\"Two\",\"value\":\"2\"}]},"
                + "{\"type\":\"text\",\"_uid_\":4,\"fname\":\"NOTE\",\"x\":20,\"y\":140,\"width\":{\"unit\":\"px\",\"value\":180},\"oheight\":30,\"maxlength\":20}]";
        // All three objects sit on one page; formid repeats FORM so the JSON and the table row
        // agree.
        String data = "{\"name\":\"Vitals Check\",\"formid\":31,\"form_type\":3,\"origin\":2,\"pages\":[{\"title\":\"Page 1\",\"_uid_\":\"1\",\"objects\":" + objects + "}]}";
        // The builder reads the form from this row's form_data string; tests that need other
        // settings re-parse it, edit it and put the string back before opening the builder.
        ws.insert("forms", "form_id", new JSONObject().put("form_id", FORM).put("level", 3).put("st_id", 1).put("form_version", 1)
                .put("form_name", "Vitals Check").put("form_type", 3).put("origin", 2).put("form_data", data).put("date_created", "2026-12-01"));
        // Points user 90's level-3 default at FORM, which is why the builder loads Vitals Check; a
        // test that removes this row gets a new form with id -1 instead.
        ws.insert("fb_defaults", null, new JSONObject().put("user_id", 90).put("level", 3).put("form_id", FORM));
    }

    // ------------------------------------------------------------------ the way in

    private FB_Fragment openFormBuilder() {
        // Used by every test that opens the seeded form.
        return openFormBuilder(FORM);
    }

    /** Signs in (the first time), opens the builder from the study menu and waits for the form it loads. */
    private FB_Fragment openFormBuilder(int formID) {
        // current is null only before the first sign-in; on later calls (reopen) the activity
        // already exists, so sign-in and the drawer are skipped and the study menu is awaited
        // directly.
        if (current == null) {
            signIn(EMAIL, PASSWORD);
            String studyMenu = current.getString(R.string.study_menu);
            // The drawer's adapter is filled only after sign-in, so the row is polled first and
            // looked up again below once it exists.
            waitFor("the drawer's study menu", () -> drawerRow(studyMenu) >= 0);
            ExpandableListView list = first(view(R.id.rlLeftNavigation), ExpandableListView.class);
            int row = drawerRow(studyMenu);
            // The group view is built through the adapter because performItemClick needs a view;
            // the row index serves as both position and id.
            list.performItemClick(list.getExpandableListAdapter().getGroupView(row, false, null, list), row, row);
            idle();
        }
        // Reached after sign-in or after Done in reopen; the wait needs the study menu fragment
        // and its builder entry before the tap.
        waitFor("the study menu", () -> fragment() instanceof StudyMenuFragment && find(decor(), current.getString(R.string.study_form_builder)) != null);
        tap(decor(), current.getString(R.string.study_form_builder));
        // The builder's spinner goes once its load reply has been shown (a new form's id is -1 before it too).
        waitFor("the form builder", () -> fragment() instanceof FB_Fragment && ((FB_Fragment) fragment()).f != null && served("POST /system/6") > 0
                && !ReflectionHelpers.<android.app.Dialog>getField(fragment(), "activityIndicator").isShowing());
        // The id check tells the requested form apart from whatever f held before: -1 for a new
        // form, FORM otherwise.
        waitFor("the loaded form", () -> ((FB_Fragment) fragment()).f.formID == formID);
        // Lets the field views laid out from the reply settle before the test touches them.
        idle();
        return (FB_Fragment) fragment();
    }

    /**
     * Returns -1 while the list or its adapter is missing, so it can be polled from waitFor before
     * the drawer is built.
     */
    private int drawerRow(String text) {
        ExpandableListView list = first(view(R.id.rlLeftNavigation), ExpandableListView.class);
        if (list == null || list.getExpandableListAdapter() == null) return -1;
        // Each group view is built fresh with a null convertView, so earlier rows are not reused
        // and the search sees current text.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
            if (find(list.getExpandableListAdapter().getGroupView(i, false, null, list), text) != null) return i;
        return -1;
    }

    /** Leaves the builder (nothing unsaved) and opens it again from the study menu. */
    private FB_Fragment reopen() {
        // Callers save before calling this, so the builder has nothing unsaved when Done is
        // tapped; openFormBuilder then waits for the study menu again.
        click(R.id.lblDone);
        return openFormBuilder();
    }

    /**
     * The fragment in home_container at the moment of the call; waits poll it because the screen
     * changes asynchronously.
     */
    private Fragment fragment() {
        return ((FragmentActivity) current).getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /**
     * Root of the activity's own window; dialog sheets have windows of their own, which sheetView
     * reaches.
     */
    private View decor() {
        return current.getWindow().getDecorView();
    }

    /** The showing sheet of that class, or null. */
    private <T extends DialogFragment> T sheet(Class<T> cls) {
        // Only a DialogFragment whose dialog exists and is showing counts, so a sheet that was
        // dismissed but is still held by the fragment manager gives null.
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                return cls.cast(f);
        return null;
    }

    private View sheetView(DialogFragment d) {
        return d.getDialog().getWindow().getDecorView();
    }

    /**
     * Waits for the sheet and for the text inside it, because sheet contents arrive with a reply
     * after the sheet opens; with text "Two", for example, it returns once the choice rows are
     * drawn.
     */
    private <T extends DialogFragment> View waitForSheet(Class<T> cls, String text) {
        waitFor(cls.getSimpleName() + " showing " + text, () -> sheet(cls) != null && find(sheetView(sheet(cls)), text) != null);
        return sheetView(sheet(cls));
    }

    /**
     * Depth-first, with the root included; collects every view with the id, which lets tests count
     * rows that repeat one id.
     */
    private static void views(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** Taps the nearest clickable view holding the text. */
    private void tap(View root, String text) {
        // Text usually sits in a TextView without its own listener, so the climb below walks up to
        // the first ancestor that handles clicks; the assert fails if none does.
        View v = find(root, text);
        assertNotNull("no " + text, v);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        assertNotNull("nothing to tap for " + text, v);
        v.performClick();
        idle();
    }

    /** The list row (a child of a RecyclerView) holding the text, or null. */
    private static View row(View root, String text) {
        // A RecyclerView holds only laid-out rows as children, so the child containing the text is
        // returned whole and off-screen rows are never found.
        if (root instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) root).getChildCount(); i++)
                if (find(((RecyclerView) root).getChildAt(i), text) != null) return ((RecyclerView) root).getChildAt(i);
            return null;
        }
        // Groups that are not visible are skipped, so a hidden panel's list cannot match.
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View r = row(((ViewGroup) root).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }

    /**
     * Fails at once when the id is missing under root, instead of letting a null click pass
     * unnoticed.
     */
    private void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        v.performClick();
        idle();
    }

    /** Picks the entry with the text in a CustomDD (plain or JSON mode) as a user would. */
    private void choose(CustomDD dd, String text) {
        // CustomDD keeps its entries either in arrChsJson or in arrChs; the JSON list is used when
        // its text contains the wanted entry, else the plain one.
        Spinner sp = first(dd, Spinner.class);
        JSONArray arr = ReflectionHelpers.getField(dd, "arrChsJson");
        if (arr == null || !arr.toString().contains(text)) arr = ReflectionHelpers.getField(dd, "arrChs");
        int pos = -1;
        // No break: the last entry whose text matches exactly wins, so a whole-string contains hit
        // with no exact match still ends in the assert below.
        for (int i = 0; i < arr.length(); i++) if (text.equals(arr.optJSONObject(i).optString("text"))) pos = i;
        assertTrue("no choice " + text, pos >= 0);
        // Opening the spinner and then setting the position follows the user's path, and idle lets
        // the selection listener run.
        dd.performClickSpinner();
        sp.setSelection(pos);
        idle();
    }

    /** Taps the field on the page and picks an item of the options popup above it. */
    private void fieldOption(FB_Fragment fb, int fldID, String item) {
        // Only the first page's fields are searched, which holds every field of the seeded form.
        Field field = null;
        for (Field f : fb.f.pages.get(0).pFields) if (f.fldID == fldID) field = f;
        assertNotNull(field);
        // DOWN and UP 50 ms apart at the same point (5, 5) make a short tap, not a drag; both go
        // straight to the builder's onTouch handler.
        long t = SystemClock.uptimeMillis();
        fb.onTouch(field.fldView, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        fb.onTouch(field.fldView, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // The options popup is private to the builder; its items are found by a tag equal to their
        // label, such as "Properties" or "Blinding".
        PopupWindow popup = ReflectionHelpers.getField(fb, "popUpOptions");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewWithTag(item).performClick();
        idle();
    }

    /** Saves the form with the builder's Save and waits for the stand-in to hold the data. */
    private JSONObject saveForm(FB_Fragment fb) throws Exception {
        // Counting the served saves before the tap makes the wait need a new POST, so an earlier
        // save cannot satisfy it.
        int before = served("POST /formcreate/1");
        click(R.id.layoutInfo);
        waitFor("the saved form", () -> served("POST /formcreate/1") > before && !fb.saveNeeded);
        // Always reads the row of FORM, so this fits only tests that save the seeded form.
        return new JSONObject(ws.find("forms", "form_id", FORM).getString("form_data"));
    }

    /**
     * Searches page one by _uid_; returns null when no object has that id.
     */
    private static JSONObject object(JSONObject data, int uid) {
        JSONArray objs = data.optJSONArray("pages").optJSONObject(0).optJSONArray("objects");
        for (int i = 0; i < objs.length(); i++) if (objs.optJSONObject(i).optInt("_uid_") == uid) return objs.optJSONObject(i);
        return null;
    }

    private static Field field(FB_Fragment fb, int uid) {
        for (Field f : fb.f.pages.get(0).pFields) if (f.fldID == uid) return f;
        return null;
    }


    /**
     * Gives the visible texts of the newest dialog joined with "|", or an empty string when none
     * is showing, so contains checks fail rather than throw.
     */
    private String latestAlert() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : String.join("|", texts(d.getWindow().getDecorView()));
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    /**
     * A view that is not visible is skipped along with all its children.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    // ------------------------------------------------------------------ T33 pages

    /** Tapping the page already shown keeps it current: a field dropped next lands on that page. */
    @Test
    public void t33_aFieldDroppedAfterTappingTheShownPageStaysOnIt() throws Exception {
        // A second, empty page is written into the stored form before the builder loads it.
        JSONObject form = ws.find("forms", "form_id", FORM);
        JSONObject data = new JSONObject(form.getString("form_data"));
        data.getJSONArray("pages").put(new JSONObject().put("title", "Page 2").put("_uid_", "2").put("objects", new JSONArray()));
        form.put("form_data", data.toString());
        FB_Fragment fb = openFormBuilder();
        // The second round taps Page 2 while it is already the shown page, which is the case under
        // test.
        for (int i = 0; i < 2; i++) {
            click(R.id.btnPages);
            waitFor("the pages panel", () -> find(decor(), "Page 2") != null);
            tap(decor(), "Page 2");
        }
        click(R.id.btnTools);
        dropTool("Tool-text");
        idle();

        // Page 1 keeps its 3 seeded fields and the one dropped text field lands on page 2.
        JSONArray pages = saveForm(fb).getJSONArray("pages");
        assertEquals(3, pages.getJSONObject(0).getJSONArray("objects").length());
        assertEquals(1, pages.getJSONObject(1).getJSONArray("objects").length());
    }

    /** A copied field pastes as a new field each time: new id and name, same settings, the original kept. */
    @Test
    public void t33_aCopiedFieldPastesAsANewFieldEachTime() throws Exception {
        FB_Fragment fb = openFormBuilder();
        long t = SystemClock.uptimeMillis();
        // A tap on NOTE selects it, so Copy below takes that field.
        fb.onTouch(field(fb, NOTE).fldView, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        fb.onTouch(field(fb, NOTE).fldView, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        click(R.id.btnCopy);
        click(R.id.btnPaste);
        click(R.id.btnPaste);

        JSONObject saved = saveForm(fb);
        // 3 seeded fields plus 2 pastes give 5; the copies take uids 5 and 6 and names with _1 and
        // _2, and keep NOTE's maxlength of 20.
        assertEquals(5, saved.getJSONArray("pages").getJSONObject(0).getJSONArray("objects").length());
        assertEquals("NOTE", object(saved, NOTE).getString("fname"));
        assertEquals("NOTE_1", object(saved, 5).getString("fname"));
        assertEquals("NOTE_2", object(saved, 6).getString("fname"));
        assertEquals(20, object(saved, 6).getInt("maxlength"));
    }

    /** A select field's properties card closed without an edit leaves its list type and adjudication setting. */
    @Test
    public void t33_selectPropertiesClosedUneditedChangeNothing() throws Exception {
        JSONObject form = ws.find("forms", "form_id", FORM);
        JSONObject data = new JSONObject(form.getString("form_data"));
        // Non-default values, so a card that reset them on close would show in the asserts below.
        object(data, COLOR).put("special", 1).put("adj_final", 1);
        form.put("form_data", data.toString());
        FB_Fragment fb = openFormBuilder();
        fieldOption(fb, COLOR, "Properties");
        View card = decor().findViewWithTag("ExtView");
        assertTrue(card instanceof SelectProperty);
        // The parent is taken before closing so its disappearing children can be cleared below.
        ViewGroup panel = (ViewGroup) card.getParent();
        click(card, R.id.btnClose);
        assertNull(decor().findViewWithTag("ExtView"));
        // The card leaves the window as its slide-out ends, which no frame drawn here reaches.
        panel.clearDisappearingChildren();
        assertFalse(card.isAttachedToWindow());
        // Both settings keep the seeded 1, and saveNeeded stays false because nothing was edited.
        assertEquals(1, field(fb, COLOR).fldSpecial);
        assertEquals(1, (int) field(fb, COLOR).fldAdjFinal);
        assertFalse(fb.saveNeeded);
    }

    // ------------------------------------------------------------------ T35 form library

    @Test
    public void t35_exportAFormToALibraryAndImportOne() throws Exception {
        FB_Fragment fb = openFormBuilder();
        click(R.id.btnNewForm);
        // Manager rows read "A0: <name> - <id label>: <form id>", with the label taken from
        // R.string.id.
        View manager = waitForSheet(FormManagerFragment.class, "A0: Vitals Check - " + current.getString(R.string.id) + ": 31");

        // Export: the form goes into the host's own library.
        click(row(manager, "A0: Vitals Check - " + current.getString(R.string.id) + ": 31"), R.id.lblExport);
        View lib = waitForSheet(FormLibraryFragment.class, "Vitals Check");
        // Exports into the private library, which the stored row must show as lib_id 2 below.
        choose((CustomDD) lib.findViewById(R.id.ddLibrary), "Demo Host Library (Private)");
        click(lib, R.id.lblExport);
        waitFor("the exported form", () -> ws.find("library_forms", "form_name", "Vitals Check") != null && row(lib, "Vitals Check") != null);
        assertEquals(2, ws.find("library_forms", "form_name", "Vitals Check").getInt("lib_id"));
        click(lib, R.id.btnBack);

        // Import: a library form becomes a form of the study, listed by the manager and opened from it.
        // The sheet keeps the library last chosen; the public one holds the form.
        click(manager, R.id.lblImportForm);
        View imp = waitForSheet(FormLibraryFragment.class, "Vitals Check");
        choose((CustomDD) imp.findViewById(R.id.ddLibrary), "Standard Forms (Public)");
        // The export went to the private library, so the public one must not list it.
        assertNull(row(imp, "Vitals Check"));
        tap(imp, "Demographics");
        waitFor("the imported form", () -> ws.find("forms", "form_name", "Demographics") != null);
        // The imported form's id is assigned by `ws`, so the manager row title is built from it.
        int id = ws.find("forms", "form_name", "Demographics").getInt("form_id");
        String title = "A0: Demographics - " + current.getString(R.string.id) + ": " + id;
        waitForSheet(FormManagerFragment.class, title);
        tap(sheetView(sheet(FormManagerFragment.class)), title);
        // The imported form is loaded once the builder holds that id with two fields on its first
        // page.
        waitFor("the imported form in the builder", () -> fb.f.formID == id && fb.f.pages.get(0).pFields.size() == 2);
    }

    @Test
    public void t35_manageLibrariesAndTheirRules() throws Exception {
        openFormBuilder();
        click(R.id.btnNewForm);
        View manager = waitForSheet(FormManagerFragment.class, "A0: Vitals Check - " + current.getString(R.string.id) + ": 31");
        click(manager, R.id.lblImportForm);
        View lib = waitForSheet(FormLibraryFragment.class, "Demographics");
        click(lib, R.id.lblManage);
        View manage = waitForSheet(ManageLibFragment.class, "Demo Host Library");
        // Only the host's own libraries are listed for editing.
        assertNull(find(manage, "Standard Forms"));

        click(manage, R.id.btnAddNew);
        ((EditText) manage.findViewById(R.id.txtFormLib)).setText("Cardiology");
        click(manage, R.id.lblSave);
        waitFor("the new library listed", () -> ws.find("form_libraries", "lib_name", "Cardiology") != null && row(manage, "Cardiology") != null);
        // A second library of the same name is refused.
        click(manage, R.id.lblAddNew);
        ((EditText) manage.findViewById(R.id.txtFormLib)).setText("cardiology");
        click(manage, R.id.lblSave);
        waitFor("the refused name", () -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                .contains(current.getString(R.string.save_library_failed)));
        // findAll matches the exact name, so one row means the refused save stored nothing.
        assertEquals(1, ws.findAll("form_libraries", "lib_name", "Cardiology").size());

        // Closing the manager refreshes the library sheet's libraries.
        click(manage, R.id.btnBack);
        // The refreshed choices are read from the dropdown's arrChs, where a private library shows
        // with "(Private)" after its name.
        waitFor("the refreshed libraries", () -> {
            JSONArray libs = ReflectionHelpers.getField(lib.findViewById(R.id.ddLibrary), "arrChs");
            return libs != null && libs.toString().contains("Cardiology (Private)");
        });

        // The public library takes no exports.
        assertTrue(post("/formlibrary/2", new JSONObject().put("lib_id", 1).put("form_id", FORM)).contains("own libraries"));
        // The refused export leaves no library row for the form.
        assertNull(ws.find("library_forms", "form_name", "Vitals Check"));
    }

    /** The library sheet closed before its libraries come: the late reply is dropped, and the manager stays. */
    @Test
    public void t35_aLibraryReplyAfterTheSheetClosedIsDropped() throws Exception {
        openFormBuilder();
        click(R.id.btnNewForm);
        View manager = waitForSheet(FormManagerFragment.class, "A0: Vitals Check - " + current.getString(R.string.id) + ": 31");
        // The library list request is held with an empty reply until letGo, giving time to close
        // the sheet first.
        CountDownLatch libs = hold("GET", "/formlibrary/1", new JSONObject().put("lib_list", new JSONArray()));
        click(manager, R.id.lblImportForm);
        // Waiting until the request is held makes sure it is in flight before the sheet closes.
        waitHeld("GET /formlibrary/1");
        FormLibraryFragment lib = sheet(FormLibraryFragment.class);
        click(sheetView(lib), R.id.btnBack);
        // The sheet is gone before its reply is let through.
        assertFalse(lib.isAdded());
        letGo(libs, "GET /formlibrary/1", 1);
        // No later request for library 2 shows that the late reply started no further loading.
        assertEquals(0, served("GET /formlibrary/2"));
        assertNotNull(sheet(FormManagerFragment.class));
    }

    /** A new form saved twice stays one form: the second save updates the id the first gave it. */
    @Test
    public void t35_aNewFormSavedTwiceStaysOne() throws Exception {
        // Without the default the builder opens a new form, whose id is -1.
        ws.remove("fb_defaults", "user_id", 90);
        FB_Fragment fb = openFormBuilder(-1);
        click(R.id.btnTools);
        dropTool("Tool-datetime");
        idle();
        click(R.id.layoutInfo);
        // The first save gives the form an id in `ws`, which the builder must adopt.
        waitFor("the first save", () -> ws.find("forms", "form_name", "New Form") != null && !fb.saveNeeded);
        int id = ws.find("forms", "form_name", "New Form").getInt("form_id");
        assertEquals(id, fb.f.formID);
        // Marking the form changed makes Save send again without an edit.
        fb.saveNeeded = true;
        click(R.id.layoutInfo);
        // Exactly two saves, and findAll below shows they touched one row.
        waitFor("the second save", () -> served("POST /formcreate/1") == 2 && !fb.saveNeeded);
        assertEquals(1, ws.findAll("forms", "form_name", "New Form").size());
    }

    /** A form loaded with an adjudicator and a final-outcome choice field keeps both when saved. */
    @Test
    public void t35_aSavedFormKeepsItsAdjudicationSettings() throws Exception {
        JSONObject form = ws.find("forms", "form_id", FORM);
        // The form-level adjudicator and the field's adj_final are seeded together, then saved
        // without an edit.
        JSONObject data = new JSONObject(form.getString("form_data")).put("adjudicator", 1);
        object(data, COLOR).put("adj_final", 1);
        form.put("form_data", data.toString());
        FB_Fragment fb = openFormBuilder();
        fb.saveNeeded = true;
        JSONObject saved = saveForm(fb);
        assertEquals(1, saved.getInt("adjudicator"));
        assertEquals(1, object(saved, COLOR).getInt("adj_final"));
    }

    // ------------------------------------------------------------------ T36 conditional actions

    @Test
    public void t36_aNewActionKeepsItsConditions() throws Exception {
        FB_Fragment fb = openFormBuilder();
        fieldOption(fb, NOTE, "Actions");
        waitFor("the actions", () -> sheet(CAFragment.class) != null);
        View ca = sheetView(sheet(CAFragment.class));
        choose((CustomDD) ca.findViewById(R.id.ddFldCaType), current.getString(R.string.hide));
        ((EditText) ca.findViewById(R.id.txtName)).setText("Hide unless one");

        // The condition COLOR equal Two, entered before the action is first saved.
        click(ca, R.id.lblCondition);
        ConditionView cv = first(ca, ConditionView.class);
        // Inserts one empty condition line; the count below confirms only one exists.
        click(cv, R.id.btnInsertLast);
        List<View> rows = new ArrayList<>();
        views(cv, R.id.ddCriteria1, rows);
        assertEquals(1, rows.size());
        // The row holding the first criterion also holds the operator and the second criterion.
        View condRow = (View) rows.get(0).getParent();
        choose((CustomDD) condRow.findViewById(R.id.ddCriteria1), "COLOR");
        choose((CustomDD) condRow.findViewById(R.id.ddOperator), "equal");
        choose((CustomDD) condRow.findViewById(R.id.ddCriteria2), "Two");
        click(cv, R.id.lblSave);
        click(ca, R.id.lblSave);
        // Saving the action marks the form as changed before Done closes the sheet.
        assertTrue(fb.saveNeeded);
        click(ca, R.id.lblDone);

        JSONObject saved = object(saveForm(fb), NOTE).getJSONArray("cond").getJSONObject(0);
        assertEquals(2, saved.getInt("type"));
        JSONObject line = saved.getJSONArray("items").getJSONObject(0);
        // The saved line points at COLOR by its uid and compares against the value 2 of the choice
        // "Two".
        assertEquals(COLOR, line.getJSONObject("value").getInt("value"));
        assertEquals(1, line.getInt("compop"));
        assertEquals(6, line.getJSONObject("cvalue").getInt("type"));
        assertEquals(2, line.getJSONObject("cvalue").getInt("value"));

        // Reopened, the field's action lists again with its condition.
        FB_Fragment again = reopen();
        // After a save and a reload the action and its one condition line come back from the
        // stored form.
        assertEquals(1, field(again, NOTE).fldCAs.length());
        fieldOption(again, NOTE, "Actions");
        waitForSheet(CAFragment.class, "Hide unless one");
        assertEquals(1, field(again, NOTE).fldCAs.getJSONObject(0).getJSONArray("items").length());
    }

    /** A computed action saved without a formula keeps none after another action's formula was shown. */
    @Test
    public void t36_aComputedActionWithoutAFormulaGetsNoneOnSave() throws Exception {
        JSONObject form = ws.find("forms", "form_id", FORM);
        JSONObject data = new JSONObject(form.getString("form_data"));
        // Two computed actions: Sum with no formula items and Total with one value item.
        object(data, NOTE).put("cond", new JSONArray()
                .put(new JSONObject().put("_cid_", 1).put("type", 5).put("name", "Sum").put("items", new JSONArray()))
                .put(new JSONObject().put("_cid_", 2).put("type", 5).put("name", "Total").put("items", new JSONArray())
                        .put("citems", new JSONArray().put(new JSONObject().put("type", "value").put("type_value", "1")))));
        form.put("form_data", data.toString());
        FB_Fragment fb = openFormBuilder();
        fieldOption(fb, NOTE, "Actions");
        View ca = waitForSheet(CAFragment.class, "Total");
        // Total is opened first so its formula is on screen; Sum, saved next, must not pick up
        // Total's items.
        tap(ca, "Total");
        tap(ca, "Sum");
        click(ca, R.id.lblSave);
        click(ca, R.id.lblDone);

        JSONObject sum = object(saveForm(fb), NOTE).getJSONArray("cond").getJSONObject(0);
        assertEquals("Sum", sum.getString("name"));
        assertFalse(sum.has("citems"));
    }

    /** A formula's function, saved by its name, shows again when the formula is reopened and stays when saved again. */
    @Test
    public void t36_aFormulaKeepsItsFunctionWhenSavedAgain() throws Exception {
        JSONObject form = ws.find("forms", "form_id", FORM);
        JSONObject data = new JSONObject(form.getString("form_data"));
        object(data, NOTE).put("cond", new JSONArray().put(new JSONObject().put("_cid_", 1).put("type", 5).put("name", "Root")
                .put("items", new JSONArray()).put("citems", new JSONArray().put(new JSONObject().put("type", "func").put("func", "SQRT")))));
        form.put("form_data", data.toString());
        FB_Fragment fb = openFormBuilder();
        fieldOption(fb, NOTE, "Actions");
        View ca = waitForSheet(CAFragment.class, "Root");
        tap(ca, "Root");
        click(ca, R.id.lblFormula);
        com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.FormulaView fv =
                first(ca, com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.FormulaView.class);
        // The function stored by name must show again in the formula's dropdown.
        assertEquals("SQRT", first(fv, com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.sublayouts.DropDown.class).getCurrentText());
        click(fv, R.id.lblSave);
        click(ca, R.id.lblSave);
        click(ca, R.id.lblDone);

        JSONObject root = object(saveForm(fb), NOTE).getJSONArray("cond").getJSONObject(0);
        assertEquals("SQRT", root.getJSONArray("citems").getJSONObject(0).getString("func"));
    }

    @Test
    public void t36_aComputedActionOffersTheStudyConstants() throws Exception {
        FB_Fragment fb = openFormBuilder();
        fieldOption(fb, NOTE, "Actions");
        waitFor("the actions", () -> sheet(CAFragment.class) != null);
        View ca = sheetView(sheet(CAFragment.class));
        choose((CustomDD) ca.findViewById(R.id.ddFldCaType), current.getString(R.string.computed));
        ((EditText) ca.findViewById(R.id.txtName)).setText("Days on study");
        click(ca, R.id.lblFormula);
        com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.FormulaView fv =
                first(ca, com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.FormulaView.class);
        // The formula keyboard's Const key: the constants come with the builder's load.
        fv.onKey(3, null);
        idle();
        com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.sublayouts.DropDown dd =
                first(fv, com.quadetec.datatrakdirect.fragments.menu.formbuilder.ca.sublayouts.DropDown.class);
        assertNotNull(dd);
        // The constants dropdown keeps its entries in a private arrChoices array.
        JSONArray consts = ReflectionHelpers.getField(dd, "arrChoices");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < consts.length(); i++) names.add(consts.getJSONObject(i).getString("text"));
        assertTrue(names.toString(), names.contains("Today's Date/Time") && names.contains("Site"));
    }

    // ------------------------------------------------------------------ T37 choice list

    @Test
    public void t37_addAChoiceAndReopen() throws Exception {
        FB_Fragment fb = openFormBuilder();
        fieldOption(fb, COLOR, "Choices");
        View chs = waitForSheet(ChoiceListFragment.class, "Two");
        click(chs, R.id.btnAddNew);
        List<View> texts = new ArrayList<>();
        // The new row is added asynchronously; the wait ends when three text fields exist, and
        // index 2 is the new one.
        waitFor("the new row", () -> {
            texts.clear();
            views(sheetView(sheet(ChoiceListFragment.class)), R.id.txtChText, texts);
            return texts.size() == 3;
        });
        ((EditText) texts.get(2)).setText("Three");
        idle();
        click(sheetView(sheet(ChoiceListFragment.class)), R.id.btnClose);
        assertNull(sheet(ChoiceListFragment.class));
        // Closing the sheet writes the third choice into the builder's field.
        assertEquals(3, field(fb, COLOR).fldChoices.length());

        JSONArray saved = object(saveForm(fb), COLOR).getJSONArray("choices");
        assertEquals(3, saved.length());
        assertEquals("Three", saved.getJSONObject(2).getString("text"));
        // The new choice's value, 3, follows the seeded values 1 and 2.
        assertEquals(3, saved.getJSONObject(2).getInt("value"));

        // Reopened, the built select field offers the new choice.
        FB_Fragment again = reopen();
        assertTrue(field(again, COLOR).fldChoices.toString().contains("Three"));
        // The built select view's own choice list must end with the new entry.
        JSONArray offered = ReflectionHelpers.getField(field(again, COLOR).fldView, "arrChoices");
        assertEquals("Three", offered.getJSONObject(offered.length() - 1).getString("text"));
    }

    @Test
    public void t37_choicesMustBeFilledAndUnique() throws Exception {
        FB_Fragment fb = openFormBuilder();
        fieldOption(fb, COLOR, "Choices");
        View chs = waitForSheet(ChoiceListFragment.class, "Two");
        click(chs, R.id.btnAddNew);
        List<View> texts = new ArrayList<>();
        waitFor("the new row", () -> {
            texts.clear();
            views(sheetView(sheet(ChoiceListFragment.class)), R.id.txtChText, texts);
            return texts.size() == 3;
        });
        // A blank choice is refused and the sheet stays.
        click(sheetView(sheet(ChoiceListFragment.class)), R.id.btnClose);
        // The empty third row is refused with an alert.
        assertTrue(latestAlert().contains(current.getString(R.string.illegal_choices)));
        assertNotNull(sheet(ChoiceListFragment.class));
        // So is a repeated one.
        ((EditText) texts.get(2)).setText("One");
        idle();
        click(sheetView(sheet(ChoiceListFragment.class)), R.id.btnClose);
        assertTrue(latestAlert().contains(current.getString(R.string.duplicate_choice)));
        // Both refusals leave the field's two choices and nothing to save.
        assertEquals(2, field(fb, COLOR).fldChoices.length());
        assertFalse(fb.saveNeeded);
    }

    // ------------------------------------------------------------------ T38 field blinding

    @Test
    public void t38_blindAFieldFromARole() throws Exception {
        FB_Fragment fb = openFormBuilder();
        fieldOption(fb, NOTE, "Blinding");
        View sheet = waitForSheet(FieldBlindingFragment.class, "Monitor");
        // Toggles the switch on the Monitor role's row.
        first(row(sheet, "Monitor"), CustomSwitch.class).performClick();
        click(sheet, R.id.btnClose);
        // Closing the sheet sends one POST /form/6 and then the sheet goes away.
        waitFor("the saved blinding", () -> served("POST /form/6") == 1 && sheet(FieldBlindingFragment.class) == null);
        JSONObject b = ws.find("field_blinding", "form_id", FORM);
        assertEquals(NOTE, b.getInt("field_id"));
        // The stored rule ties NOTE to role 3, the Monitor row switched above; an audit row
        // records the change.
        assertEquals(3, b.getInt("role_id"));
        assertEquals("Blinded", ws.find("field_blind_audit", "form_id", FORM).getString("fba_func_txt"));

        // Opened again, the role shows blinded.
        fieldOption(fb, NOTE, "Blinding");
        View again = waitForSheet(FieldBlindingFragment.class, "Monitor");
        // The reopened sheet reads the rule back: Monitor on, another role off.
        assertTrue(first(row(again, "Monitor"), CustomSwitch.class).isChecked());
        assertFalse(first(row(again, "Site Coordinator"), CustomSwitch.class).isChecked());
        // A form that was never saved has no fields to blind.
        assertTrue(post("/form/6", new JSONObject().put("form_id", -1).put("level", 3).put("field_id", 4)
                .put("role_list", new JSONArray().put(3))).contains("Save the form"));
    }

    // ------------------------------------------------------------------ T39 data dictionary, R26 the blank form

    @Test
    public void t39_exportTheDataDictionary() throws Exception {
        openFormBuilder();
        // a new form has no dictionary; the saved form opened from the form manager has one
        String title = "A0: Vitals Check - " + current.getString(R.string.id) + ": 31";
        click(R.id.btnNewForm);
        // Starting a new form from the manager hides the dictionary button.
        click(waitForSheet(FormManagerFragment.class, title), R.id.btnAddNew);
        assertEquals(View.GONE, view(R.id.btnDictionary).getVisibility());
        click(R.id.btnNewForm);
        tap(waitForSheet(FormManagerFragment.class, title), title);
        assertEquals(View.VISIBLE, view(R.id.btnDictionary).getVisibility());
        click(R.id.btnDictionary);
        // Tapping the button sends one GET for the dictionary of FORM.
        waitFor("the exported dictionary", () -> served("GET /image/-4/" + FORM + "/-1") == 1);
        // The workbook is written under Reports in app storage, named after the form id.
        java.io.File xlsx = new java.io.File(current.getFilesDir(), "Reports/FormDataDictionary_" + FORM + ".xlsx");
        waitFor("the workbook", () -> xlsx.length() > 0);
    }

    /**
     * The PDF document shadow lets the test read the text drawn into the printout.
     */
    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void r26_theBlankFormPrintsWithItsDataDictionary() throws Exception {
        openFormBuilder();
        click(R.id.btnExport);
        waitFor("the printout", () -> sheet(com.quadetec.datatrakdirect.fragments.subjects.formrender.PdfViewer.class) != null);
        // One data dictionary request is made for the printout.
        assertEquals(1, served("POST /datadictionary/1"));
        java.io.File pdf = new java.io.File(current.getFilesDir(), "Reports/CaseReportForm.pdf");
        // The bytes are read as ISO-8859-1 so each byte is one char; the first "/Count n" entry is
        // taken as the page total.
        java.util.regex.Matcher count = java.util.regex.Pattern.compile("/Count (\\d+)")
                .matcher(new String(java.nio.file.Files.readAllBytes(pdf.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1));
        assertTrue(count.find());
        // the form's page, then the data dictionary and validation pages
        assertEquals(3, Integer.parseInt(count.group(1)));
        // the dictionary lists every data field, not only radios
        assertTrue(ShadowPdfDocument.text.containsAll(java.util.Arrays.asList("VISDAT", "COLOR", "NOTE")));
    }

    /**
     * Sends a raw POST as the builder user; for a status of 400 or more the error stream is read,
     * so refusal messages can be checked.
     */
    private String post(String path, JSONObject body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(ws.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        String auth = java.util.Base64.getEncoder().encodeToString((EMAIL + ":" + PASSWORD).getBytes("UTF-8"));
        c.setRequestProperty("Authorization", "Basic " + auth);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), "UTF-8");
    }

    /** Drops the tool with this tag on the form at (40, 40), as the drag from the tools panel ends. */
    private void dropTool(String tag) {
        // DragEvent has no public constructor, so one is made by reflection and its drop action,
        // point (40, 40) and dragged tool view are set field by field.
        android.view.DragEvent drop = ReflectionHelpers.callConstructor(android.view.DragEvent.class);
        ReflectionHelpers.setField(drop, "mAction", android.view.DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(drop, "mX", 40f);
        ReflectionHelpers.setField(drop, "mY", 40f);
        ReflectionHelpers.setField(drop, "mLocalState", decor().findViewWithTag(tag));
        // The form view's drag listener is taken from its listener info and called directly, as
        // the end of a real drag would.
        Object listeners = ReflectionHelpers.getField(view(R.id.form_view), "mListenerInfo");
        ((View.OnDragListener) ReflectionHelpers.getField(listeners, "mOnDragListener")).onDrag(view(R.id.form_view), drop);
    }

    /** An image field tapped to choose a picture in the builder's preview opens nothing and does not crash the builder. */
    @Test
    public void t33_choosingAnImageInPreviewDoesNotCrash() throws Exception {
        openFormBuilder();
        click(R.id.btnTools);
        dropTool("Tool-image");
        idle();
        click(R.id.btnPreview);
        // The read permission is granted before the tap, so a missing picker cannot be put down to
        // a missing permission.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        List<View> images = new ArrayList<>();
        views(decor(), R.id.ll_chooseImage, images);
        assertFalse(images.isEmpty());
        images.get(0).performClick();
        idle();
        // Drains every activity started for a result; none may be a pick intent.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(current).getNextStartedActivityForResult()) != null; )
            assertFalse(android.content.Intent.ACTION_PICK.equals(r.intent.getAction()));
    }
}
