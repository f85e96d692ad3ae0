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

import com.quadetec.datatrakdirect.activities.HomeActivity;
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
        launch();
        waitFor("the user choice", () -> view(R.id.ll_userSelection).getVisibility() == View.VISIBLE);
        click(R.id.lblClinician);
        next();
        type(R.id.rtxtEmail, EMAIL);
        type(R.id.rtxtPassword, PWD);
        click(R.id.lblSignIn);
        waitFor("the home screen", () -> shadowOf(current).peekNextStartedActivity() != null);
        while (!(current instanceof HomeActivity)) {
            next();
            if (!(current instanceof HomeActivity))
                waitFor("the next screen", () -> shadowOf(current).peekNextStartedActivity() != null);
        }
        String tab = current.getString(R.string.subjects);
        waitFor("the Subjects tab", () -> view(R.id.bottomMenu).findViewWithTag(tab) != null);
        view(R.id.bottomMenu).findViewWithTag(tab).performClick();
        idle();
        await("the subject list", () -> fragment() instanceof SubjectsFragment && shown("NC-001"));
    }

    Fragment fragment() {
        return ((FragmentActivity) current).getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    boolean shown(String text) {
        return find(current.getWindow().getDecorView(), text) != null;
    }

    /** Taps the row (the nearest clickable parent) showing the text. */
    void tapText(String text) {
        View v = find(current.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, v);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("nothing clickable holds " + text, v);
        v.performClick();
        idle();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    void await(String what, java.util.function.BooleanSupplier cond) {
        try {
            waitFor(what, cond);
        } catch (AssertionError e) {
            System.out.println("LOG " + ws.log + " FRAG " + fragment() + " TEXTS " + texts());
            if (fragment() != null && fragment().getView() != null) dump(fragment().getView(), "");
            throw e;
        }
    }

    static void dump(View v, String ind) {
        String idn = "-";
        try { idn = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-"; } catch (RuntimeException e) { idn = String.valueOf(v.getId()); }
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " id=" + idn + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    int served(String request) {
        int n = 0;
        synchronized (ws.log) {
            for (String s : ws.log) if (s.equalsIgnoreCase(request)) n++;
        }
        return n;
    }

    @org.junit.Before
    public void debugLog() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }
}
