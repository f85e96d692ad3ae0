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

import com.quadetec.datatrakdirect.fragments.SubjectsFragment;
import com.quadetec.datatrakdirect.fragments.subjects.SchVisitFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The way in to the Subjects tab and the screens behind it, shared by SubjectsTest and FormTest. */
public abstract class SubjectsTestBase extends AppTestBase {

    static final String EMAIL = "clinician@standin.test", PWD = "Clinic#2026";

    // ------------------------------------------------------------------ the way in

    /** Signs in as the site coordinator and opens the Subjects tab (bottom tab 2). */
    void openSubjects() {
        openSubjects(EMAIL, PWD);
    }

    void openSubjects(String email, String password) {
        signIn(email, password);
        waitForTab(R.string.subjects).performClick();
        idle();
        await("the subject list", () -> fragment() instanceof SubjectsFragment && shown("NC-001"));
    }

    Fragment fragment() {
        return ((FragmentActivity) current).getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /** Whether a label (not an input field) on the screen shows the text. */
    boolean shown(String text) {
        return findLabel(current.getWindow().getDecorView(), text) != null;
    }

    /** Taps the row (the nearest clickable parent) showing the text. */
    void tapText(String text) {
        View v = findLabel(current.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, v);
        touch(v);
    }

    /** Taps a view as a finger would: the nearest view holding it that takes clicks gets the tap. */
    void touch(View v) {
        View shown = v;
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("nothing clickable holds " + shown, v);
        v.performClick();
        idle();
    }

    /** A view showing the text that is not an input field. */
    static View findLabel(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && !(v instanceof android.widget.EditText) && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findLabel(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static View findContaining(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findContaining(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    void await(String what, java.util.function.BooleanSupplier cond) {
        try {
            waitFor(what, cond);
        } catch (AssertionError e) {
            System.out.println("LOG " + ws.log + " FRAG " + fragment() + " ALERT " + alertMessage() + " TEXTS " + texts());
            if (fragment() != null && fragment().getView() != null) dump(fragment().getView(), "");
            throw e;
        }
    }

    /** Taps OK on the latest bottom alert. */
    void alertOk() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(R.id.lblOk).performClick();
        idle();
    }

    /** Picks the entry showing the text in the dropdown, as a tap on it and then on the entry would. */
    void choose(int spinnerId, String text) {
        choose(current.findViewById(spinnerId), text);
    }

    void choose(View cspinner, String text) {
        android.widget.Spinner sp = first(cspinner, android.widget.Spinner.class);
        android.widget.SpinnerAdapter a = sp.getAdapter();
        int pos = -1;
        for (int i = 0; i < a.getCount(); i++) {
            View item = a.getView(i, null, sp);
            TextView tv = item instanceof TextView ? (TextView) item : first(item, TextView.class);
            if (tv != null && tv.getText().toString().equals(text)) pos = i;
        }
        assertTrue("no entry " + text, pos >= 0);
        cspinner.performClick();
        sp.setSelection(pos);
        idle();
    }

    /** Swipes a list row open and taps its underlay button with the text. */
    void swipeAndTap(androidx.recyclerview.widget.RecyclerView rv, int position, String button) throws Exception {
        com.quadetec.datatrakdirect.helpers.SwipeHelper helper = null;
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof androidx.recyclerview.widget.ItemTouchHelper) {
                java.lang.reflect.Field f = androidx.recyclerview.widget.ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                Object cb = f.get(rv.getItemDecorationAt(i));
                if (cb instanceof com.quadetec.datatrakdirect.helpers.SwipeHelper) helper = (com.quadetec.datatrakdirect.helpers.SwipeHelper) cb;
            }
        }
        assertNotNull("the list does not swipe", helper);
        androidx.recyclerview.widget.RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
        List<com.quadetec.datatrakdirect.helpers.SwipeHelper.UnderlayButton> buttons = new ArrayList<>();
        helper.instantiateUnderlayButton(vh, buttons);
        for (com.quadetec.datatrakdirect.helpers.SwipeHelper.UnderlayButton b : buttons) {
            java.lang.reflect.Field t = b.getClass().getDeclaredField("text");
            t.setAccessible(true);
            if (!button.equals(t.get(b))) continue;
            java.lang.reflect.Field l = b.getClass().getDeclaredField("clickListener");
            l.setAccessible(true);
            ((com.quadetec.datatrakdirect.helpers.SwipeHelper.UnderlayButtonClickListener) l.get(b)).onClick(position);
            idle();
            return;
        }
        throw new AssertionError("no button " + button);
    }

    /** The adapter position of the list row showing the text. */
    static int rowOf(androidx.recyclerview.widget.RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++)
            if (findContaining(rv.getChildAt(i), text) != null) return rv.getChildAdapterPosition(rv.getChildAt(i));
        return -1;
    }

    /** Sets a flag of the study's configuration (as the study set-up screen stores it). */
    void studyFlag(String flag, boolean on) throws Exception {
        JSONObject cfg = ws.find("study_configs", "st_id", 1);
        if (cfg == null) {
            cfg = new JSONObject().put("st_id", 1).put("study_status", 2).put("status_history", new org.json.JSONArray());
            ws.table("study_configs").put(cfg);
        }
        cfg.put(flag, on);
    }

    void back() {
        current.onBackPressed();
        idle();
    }

    static void dump(View v, String ind) {
        String idn = "-";
        try { idn = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-"; } catch (RuntimeException e) { idn = String.valueOf(v.getId()); }
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " id=" + idn + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }



    /** The demo study is live (status 2): data is entered at its sites only then, set-up studies are read-only. */
    @org.junit.Before
    public void liveStudy() throws Exception {
        ws.find("studies", "st_id", 1).put("st_status", 2).put("st_status_txt", "Live");
        studyFlag("use_cohort", false);
        JSONObject cfg = ws.find("study_configs", "st_id", 1);
        cfg.put("study_status", 2).put("status_history", new org.json.JSONArray().put(new JSONObject().put("ss_status", 2)));
    }
}
