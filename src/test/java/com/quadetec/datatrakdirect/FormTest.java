package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Form jobs C20 and C25 (revoking consent), each from the sign-in through a subject's visit to the form; FormPanelsTest has C21-C26. */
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

    /** The visit form of NC-001, which has a saved record (trans 4). */
    FormRenderFragment openSavedVitals() {
        return openForm("NC-001", "Vital Signs");
    }

    /** Taps a toolbar tool: the options button first shows them. */
    void tool(int id) {
        if (view(R.id.scrollOptions).getVisibility() != View.VISIBLE) click(R.id.btnOptions);
        View v = first(view(R.id.render_toolbar), View.class);
        View tool = view(R.id.render_toolbar).findViewById(id);
        assertNotNull("no tool", tool);
        tool.performClick();
        idle();
    }

    String fieldText(int fldId) {
        View v = current.findViewById(fldId);
        EditText e = v instanceof EditText ? (EditText) v : first(v, EditText.class);
        return e.getText().toString();
    }

    @Test
    public void c20_savedValuesShowWhenTheFormReopens() throws Exception {
        openForm("NC-002", "Vital Signs");
        typeField(21, "JKL");
        typeField(23, "64");
        typeField(29, "Slept well");
        save();
        await("the save", () -> served("POST /form/7") == 1 && !((FormRenderFragment) fragment()).activityIndicator.isShowing());
        back();
        await("the visits", () -> fragment() instanceof SchVisitFragment && shown("Vital Signs"));
        tapText("Vital Signs");
        await("the saved form", () -> fragment() instanceof FormRenderFragment && current.findViewById(21) != null && fieldText(21).equals("JKL"));
        assertEquals("64", fieldText(23));
        assertEquals("Slept well", fieldText(29));
    }

    @Test
    public void c20_requiredAndOutOfRangeValuesAreFormErrors() throws Exception {
        FormRenderFragment fr = openForm("NC-002", "Vital Signs");
        typeField(23, "500");
        save();
        await("the save", () -> served("POST /form/7") == 1 && !fr.activityIndicator.isShowing());
        JSONObject rec = null;
        for (JSONObject r : ws.findAll("records", "sub_id", 2)) if (r.optInt("form_id") == 102) rec = r;
        assertEquals(2, rec.getInt("form_status"));
        assertEquals("This field is required", rec.getJSONArray("form_errors").getJSONObject(0).getString("fld_error_txt"));
        assertEquals("The value must be between 30 and 250", rec.getJSONArray("form_errors").getJSONObject(1).getString("fld_error_txt"));
    }

    // ------------------------------------------------------------------ C25

    @Test
    public void c25_revokeConsent() throws Exception {
        ws.find("roles", "role_id", 2).getJSONArray("rights").put("105.20");
        ws.find("studies", "st_id", 1).put("cons_form_id", 101);
        openSubjects();
        tapText("NC-001");
        await("the visits", () -> fragment() instanceof SchVisitFragment);
        back();
        await("the list", () -> fragment() instanceof com.quadetec.datatrakdirect.fragments.SubjectsFragment && shown("NC-001"));
        androidx.recyclerview.widget.RecyclerView rv = view(R.id.recyclerSites);
        ((com.quadetec.datatrakdirect.viewholders.SubjectsViewHolder) rv.findViewHolderForAdapterPosition(rowOf(rv, "NC-001"))).btnStatus.performClick();
        idle();
        await("the consent form", () -> fragment() instanceof FormRenderFragment && current.findViewById(13) != null);
        tool(R.id.btnRevoke);
        alertOk();
        await("the revoke window", () -> dialogRoot() != null && dialogRoot().findViewById(R.id.txtReason) != null);
        View d = dialogRoot();
        ((EditText) d.findViewById(R.id.txtReason)).setText("Participant withdrew consent");
        d.findViewById(R.id.lblRevoke).performClick();
        idle();
        await("the revocation", () -> served("POST /form/14") == 1);
        assertFalse(ws.find("subjects", "sub_id", 1).optBoolean("sub_consent"));
    }

    View dialogRoot() {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null
                    && ((androidx.fragment.app.DialogFragment) f).getDialog().isShowing())
                return ((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView();
        return null;
    }
}
