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

import com.quadetec.datatrakdirect.activities.HomeActivity;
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
 * The study menu (issue 10) and the form builder (issue 11), driven from sign-in through the
 * drawer's study menu. A tall screen shows every menu row at once.
 */
@Config(qualifiers = "w411dp-h2000dp")
public class StudyMenuTest extends AppTestBase {

    static final String EMAIL = "builder@vendor.example";
    static final String PASSWORD = "Build#2026";

    /**
     * A study administrator of the vendor (the study form builder is offered to its addresses
     * only) whose role holds the study set-up rights: 14 (seq 1-70), 6 (form library) and 15.
     */
    @Before
    public void studyAdministrator() throws Exception {
        JSONObject role = ws.find("roles", "role_id", 1);
        JSONArray rights = role.getJSONArray("rights");
        for (String r : new String[]{"6.1", "14.1", "14.20", "14.30", "14.40", "14.50", "14.60", "15.1", "40.1"}) rights.put(r);
        JSONObject admin = ws.find("users", "email", "admin@standin.test");
        JSONObject user = new JSONObject(admin.toString());
        user.put("user_id", 90).put("email", EMAIL).put("password", PASSWORD).put("first_name", "Blair").put("last_name", "Builder");
        ws.table("users").put(user);
    }

    // ------------------------------------------------------------------ the way in

    private void signInToStudyMenu() {
        launch();
        waitFor("the user choice", () -> view(R.id.ll_userSelection).getVisibility() == View.VISIBLE);
        click(R.id.lblClinician);
        next();
        type(R.id.rtxtEmail, EMAIL);
        type(R.id.rtxtPassword, PASSWORD);
        click(R.id.lblSignIn);
        waitFor("the home screen", () -> shadowOf(current).peekNextStartedActivity() != null);
        while (!(current instanceof HomeActivity)) {
            next();
            if (!(current instanceof HomeActivity))
                waitFor("the next screen", () -> shadowOf(current).peekNextStartedActivity() != null);
        }
        String studyMenu = current.getString(R.string.study_menu);
        waitFor("the drawer's study menu", () -> drawerRow(studyMenu) >= 0);
        ExpandableListView list = first(view(R.id.rlLeftNavigation), ExpandableListView.class);
        int row = drawerRow(studyMenu);
        list.performItemClick(list.getExpandableListAdapter().getGroupView(row, false, null, list), row, row);
        idle();
        waitFor("the study menu", () -> fragment() instanceof StudyMenuFragment && hasText(current.getString(R.string.study_func_conf)));
    }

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

    private static void collectAll(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectAll(((ViewGroup) v).getChildAt(i), out);
    }

    private boolean hasText(String text) {
        return texts().contains(text);
    }

    private Fragment fragment() {
        return ((FragmentActivity) current).getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /** Taps the row (the nearest clickable parent) showing the text. */
    private void tapText(String text) {
        View v = find(current.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, v);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        assertNotNull("no clickable row " + text, v);
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private int served(String request) {
        int n = 0;
        synchronized (ws.log) {
            for (String s : ws.log) if (s.equalsIgnoreCase(request)) n++;
        }
        return n;
    }

    // ------------------------------------------------------------------ T1

    @Test
    public void t1_configureStudyAndChangeReasons() throws Exception {
        signInToStudyMenu();
        tapText(current.getString(R.string.study_func_conf));
        waitFor("the study configuration", () -> fragment() instanceof StudyConfigFragment
                && view(R.id.scrollParent).getVisibility() == View.VISIBLE);

        type(R.id.tfReason, "Transcription error");
        click(R.id.lblAdd);
        click(R.id.swInv);
        click(R.id.layoutBack);
        waitFor("the saved configuration", () -> fragment() instanceof StudyMenuFragment);

        JSONObject cfg = ws.find("study_configs", "st_id", 1);
        assertTrue(cfg.getBoolean("use_inventory"));
        JSONObject code = ws.find("query_codes", "qc_desc", "Transcription error");
        assertNotNull(code);
        assertEquals(5, code.getInt("qc_type"));

        // Reopened, the screen shows what was saved.
        tapText(current.getString(R.string.study_func_conf));
        waitFor("the reloaded configuration", () -> fragment() instanceof StudyConfigFragment
                && view(R.id.scrollParent).getVisibility() == View.VISIBLE);
        waitFor("the saved reason", () -> hasText("Transcription error"));
    }

    @Test
    public void t1_versionControlCannotChangeOnceSubjectsExist() throws Exception {
        ws.table("subjects").put(new JSONObject().put("sub_id", 500).put("st_id", 1).put("site_id", 1));
        JSONObject body = new JSONObject().put("prot_man", true).put("reason_list", new JSONArray());
        java.net.HttpURLConnection c = post("/study/6", body);
        assertTrue(read(c).contains("Version control can only be changed"));
        assertFalse(ws.find("study_configs", "st_id", 1).optBoolean("prot_man"));
    }

    private java.net.HttpURLConnection post(String path, JSONObject body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(ws.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        String auth = java.util.Base64.getEncoder().encodeToString((EMAIL + ":" + PASSWORD).getBytes("UTF-8"));
        c.setRequestProperty("Authorization", "Basic " + auth);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return c;
    }

    private static String read(java.net.HttpURLConnection c) throws Exception {
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), "UTF-8");
    }

    // ------------------------------------------------------------------ T33 / T34

    private FB_Fragment openFormBuilder() {
        tapText(current.getString(R.string.study_form_builder));
        waitFor("the form builder", () -> fragment() instanceof FB_Fragment && served("POST /system/6") > 0);
        waitFor("the loaded form", () -> ((FB_Fragment) fragment()).f != null);
        idle();
        return (FB_Fragment) fragment();
    }

    /** Drags a tool from the tools panel and drops it on the page at (x, y) px. */
    private void dropTool(String tool, float x, float y) {
        click(R.id.btnTools);
        View toolView = current.getWindow().getDecorView().findViewWithTag("Tool-" + tool);
        assertNotNull("no tool " + tool, toolView);
        View formView = view(R.id.form_view);
        DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(drop, "mX", x);
        ReflectionHelpers.setField(drop, "mY", y);
        ReflectionHelpers.setField(drop, "mLocalState", toolView);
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
        assertEquals(0, formView.getChildCount());

        dropTool("datetime", 40, 40);
        dropTool("text", 40, 200);
        assertEquals(2, formView.getChildCount());
        assertTrue(fb.saveNeeded);

        click(R.id.layoutInfo);
        waitFor("the saved form", () -> ws.find("forms", "form_name", "New Form") != null && !fb.saveNeeded);
        JSONObject saved = ws.find("forms", "form_name", "New Form");
        JSONObject data = new JSONObject(saved.getString("form_data"));
        JSONArray objects = data.getJSONArray("pages").getJSONObject(0).getJSONArray("objects");
        assertEquals(2, objects.length());
        // The subject form's visit date is its date field.
        assertTrue(data.optInt("vd_field") > 0);

        // Leaving and coming back shows the saved form.
        click(R.id.lblDone);
        waitFor("the study menu", () -> fragment() instanceof StudyMenuFragment);
        openFormBuilder();
        waitFor("the reopened fields", () -> ((ViewGroup) view(R.id.form_view)).getChildCount() == 2);
    }

    @Test
    public void t33_aSubjectFormNeedsAVisitDateField() {
        signInToStudyMenu();
        openFormBuilder();
        dropTool("text", 40, 40);
        click(R.id.layoutInfo);
        idle();
        assertEquals(0, served("POST /formcreate/1"));
        assertEquals(null, ws.find("forms", "form_name", "New Form"));
    }

    private FormManagerFragment formManager() {
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (f instanceof FormManagerFragment && ((FormManagerFragment) f).getDialog() != null) return (FormManagerFragment) f;
        return null;
    }

    private View sheetRow(String text) {
        FormManagerFragment fm = formManager();
        return fm == null ? null : find(fm.getDialog().getWindow().getDecorView(), text);
    }

    @Test
    public void t34_openCreateAndDeleteForms() throws Exception {
        String form = "{\"name\":\"%s\",\"formid\":%d,\"form_type\":3,\"pages\":[{\"title\":\"Page 1\",\"_uid_\":\"1\",\"objects\":[]}]}";
        for (int id : new int[]{31, 32}) {
            String name = id == 31 ? "Vitals" : "Adverse Events";
            ws.insert("forms", "form_id", new JSONObject().put("form_id", id).put("level", 3).put("st_id", 1)
                    .put("form_name", name).put("form_type", 3).put("origin", 2)
                    .put("form_data", String.format(form, name, id)).put("date_created", "2026-12-01"));
        }
        signInToStudyMenu();
        FB_Fragment fb = openFormBuilder();
        String vitals = "A0: Vitals - " + current.getString(R.string.id) + ": 31";
        String events = "A0: Adverse Events - " + current.getString(R.string.id) + ": 32";

        // Open: the manager lists the study's forms; a tapped form becomes the builder's form and
        // the user's default.
        click(R.id.btnNewForm);
        waitFor("the form list", () -> sheetRow(vitals) != null);
        View row = sheetRow(vitals);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        waitFor("the default form", () -> served("POST /formcreate/3") > 0);
        assertEquals(31, fb.f.formID);
        assertEquals(31, ws.find("fb_defaults", "user_id", 90).getInt("form_id"));

        // Delete: only the ticked form goes, and the list is reloaded.
        click(R.id.btnNewForm);
        waitFor("the form list again", () -> sheetRow(events) != null);
        View sheet = formManager().getDialog().getWindow().getDecorView();
        row = sheetRow(events);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        first(row, com.quadetec.datatrakdirect.cviews.SvCheckBox.class).performClick();
        sheet.findViewById(R.id.btnDelete).performClick();
        idle();
        confirmAlert();
        waitFor("the deleted form", () -> ws.find("forms", "form_id", 32) == null && sheetRow(events) == null);
        assertNotNull(ws.find("forms", "form_id", 31));

        // Create: a new blank form replaces the open one.
        sheet.findViewById(R.id.btnAddNew).performClick();
        idle();
        assertEquals(-1, fb.f.formID);
        assertEquals(0, ((ViewGroup) view(R.id.form_view)).getChildCount());
    }

    // ------------------------------------------------------------------ T8, T14, T16, T17, T20

    @Test
    public void t8_publishAVersionAndAddTheNext() throws Exception {
        ws.find("study_configs", "st_id", 1).put("prot_man", true);
        signInToStudyMenu();
        tapText(current.getString(R.string.version_control));
        waitFor("the versions", () -> hasText("1.0"));
        assertEquals(View.VISIBLE, view(R.id.lblOnlyOne).getVisibility());

        tapText("Publish");
        confirmAlert();
        waitFor("the released version", () -> ws.find("versions", "ver_id", 1).optInt("ver_status") == 2);
        waitFor("the form open for a new version", () -> view(R.id.lblOnlyOne).getVisibility() == View.GONE);

        type(R.id.txtVersion, "2.0");
        ((com.quadetec.datatrakdirect.cviews.CustomDate) view(R.id.dtEffectiveDate)).setText("01-Feb-2027");
        click(R.id.lblAddVersion);
        waitFor("the new version", () -> ws.find("versions", "ver_version", "2.0") != null && hasText("2.0"));
        assertEquals(1, ws.find("versions", "ver_version", "2.0").getInt("ver_status"));
    }

    @Test
    public void t8_aVersionNeedsALabelAndADate() throws Exception {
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
    public void t14_rebuildTheMissedVisitTable() throws Exception {
        ws.find("subjects", "sub_id", 1).put("enrol_date", "2026-01-05");
        signInToStudyMenu();
        tapText(current.getString(R.string.rebuild_missed_visits));
        waitFor("the rebuild screen", () -> view(R.id.lblRebuild) != null);
        click(R.id.lblRebuild);
        waitFor("the confirmation", () -> view(R.id.lblDesc2).getVisibility() == View.VISIBLE);
        // Every interval of the subject enrolled long ago without a record is missed.
        assertTrue(ws.findAll("missed_visits", "sub_id", 1).size() > 0);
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
        waitFor("the settings", () -> served("GET /epro/3") > 0 && view(R.id.tfDays1) != null);
        idle();
        type(R.id.tfDays1, "2");
        type(R.id.tfDays2, "3");
        type(R.id.tvNoteText, "Your diary is due");
        click(R.id.labSave);
        waitFor("the saved settings", () -> served("POST /epro/7") > 0);
        JSONObject n = ws.find("study_configs", "st_id", 1).getJSONObject("epro_notify");
        assertEquals("2", n.getString("StartDays"));
        assertEquals("Your diary is due", n.getString("NotifyText"));
    }

    @Test
    public void t20_chooseHealthKitCategories() throws Exception {
        signInToStudyMenu();
        tapText(current.getString(R.string.healthkit_integration));
        waitFor("the categories", () -> served("GET /activity/1") > 0 && view(R.id.cbSleep) != null);
        idle();
        view(R.id.cbSleep).performClick();
        click(R.id.lblSave);
        waitFor("the saved categories", () -> served("POST /activity/3") > 0);
        assertTrue(ws.find("study_configs", "st_id", 1).getBoolean("hk_sleep"));
    }

    /** Taps OK on the confirmation alert on screen. */
    private void confirmAlert() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no alert", d);
        d.findViewById(R.id.lblOk).performClick();
        idle();
    }
}
