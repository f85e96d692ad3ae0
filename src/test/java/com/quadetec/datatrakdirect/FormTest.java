package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.quadetec.datatrakdirect.fragments.subjects.SchVisitFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;

import org.json.JSONObject;
import org.junit.Test;

/** Form jobs C20-C26, each from the sign-in through a subject's visit to the form. */
public class FormTest extends SubjectsTestBase {

    /** Subjects tab → the subject → its visits → the visit's form. */
    FormRenderFragment openForm(String subject, String form) {
        openSubjects();
        tapText(subject);
        await("the subject's visits", () -> fragment() instanceof SchVisitFragment && shown(form));
        tapText(form);
        await("the form", () -> fragment() instanceof FormRenderFragment && ((FormRenderFragment) fragment()).masterFields != null
                && current.findViewById(21) != null);
        return (FormRenderFragment) fragment();
    }

    /** Types into the form field with the id (its first EditText). */
    void typeField(int fldId, String text) {
        View v = current.findViewById(fldId);
        assertNotNull("no field " + fldId, v);
        EditText e = v instanceof EditText ? (EditText) v : first(v, EditText.class);
        e.setText(text);
        idle();
    }

    /** Save: the location request is answered as declined (the screen's own request is still open), so it saves without coordinates. */
    void save() {
        click(R.id.lblExit);
    }

    @Test
    public void c20_fillInAndSaveForm() throws Exception {
        openForm("NC-002", "Vital Signs");
        typeField(21, "XYZ");
        typeField(23, "82.5");
        save();
        await("the save", () -> served("POST /form/7") == 1 && !((FormRenderFragment) fragment()).activityIndicator.isShowing());
        JSONObject rec = null;
        for (JSONObject r : ws.findAll("records", "sub_id", 2)) if (r.optInt("form_id") == 102) rec = r;
        assertNotNull(rec);
        assertEquals("XYZ", rec.getJSONObject("values").optString("21"));
        assertEquals("82.5", rec.getJSONObject("values").optString("23"));
        assertEquals(1, rec.optInt("form_status"));
    }
}
