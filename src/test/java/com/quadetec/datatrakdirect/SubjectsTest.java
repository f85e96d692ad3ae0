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

/** Subjects tab jobs C11-C19, each from the sign-in through the Subjects tab. */
public class SubjectsTest extends SubjectsTestBase {

    // ------------------------------------------------------------------ C11

    @Test
    public void c11_findAndOpenSubject() {
        openSubjects();
        assertTrue(shown("NC-002"));
        assertTrue(shown("SC-001"));

        SearchView search = view(R.id.searchBar);
        search.setQuery("002", false);
        idle();
        assertTrue(shown("NC-002"));
        assertFalse(shown("NC-001"));
        search.setQuery("", false);
        idle();

        tapText("NC-001");
        await("the subject's visits", () -> fragment() instanceof SchVisitFragment && shown("Vital Signs"));
        assertEquals(1, served("POST /actionitem/2"));
    }
}
