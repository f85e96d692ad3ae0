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

/** Form job C20, filling in and saving a form, from the sign-in through a subject's visit to the form (FormPanelsTest has C21-C26). */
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
        assertTrue(((android.widget.TextView) view(R.id.lblFormStatus)).getText().toString().endsWith(current.getString(R.string.this_is_new_form)));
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
        // the toolbar's Pdf button opens the subject printout with the subject's records
        if (view(R.id.scrollOptions).getVisibility() != View.VISIBLE) click(R.id.btnOptions);
        view(R.id.render_toolbar).findViewById(R.id.btnPdf).performClick();
        idle();
        await("the printout", () -> served("GET /subject/3/2/-1") == 1 && ((androidx.fragment.app.FragmentActivity) current).getSupportFragmentManager()
                .getFragments().stream().anyMatch(f -> f instanceof com.quadetec.datatrakdirect.fragments.subjects.formrender.PrintSubjectFragment));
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

    /** Every kind of field draws on the visit's assessment form, and those a user can fill here save their values. */
    @Test
    public void c20_everyFieldTypeDraws() throws Exception {
        openSubjects();
        tapText("NC-002");
        await("the visits", () -> fragment() instanceof SchVisitFragment && shown("Vital Signs"));
        choose(R.id.spiVisit, "Week 4");
        await("the week 4 visit", () -> shown("Assessments"));
        tapText("Assessments");
        await("the form", () -> fragment() instanceof FormRenderFragment && current.findViewById(94) != null);
        Class<?>[] kinds = {com.quadetec.datatrakdirect.tools.PartialDateView.class, null,
                com.quadetec.datatrakdirect.tools.NumberSliderView.class, com.quadetec.datatrakdirect.tools.PainScaleView.class,
                com.quadetec.datatrakdirect.tools.VsliderView.class, com.quadetec.datatrakdirect.tools.ImageCView.class,
                com.quadetec.datatrakdirect.tools.SketchpadView.class, com.quadetec.datatrakdirect.tools.SignatureView.class,
                com.quadetec.datatrakdirect.tools.AudioView.class, com.quadetec.datatrakdirect.tools.VideoCView.class,
                com.quadetec.datatrakdirect.tools.UploadView.class, com.quadetec.datatrakdirect.tools.BarCodeView.class,
                com.quadetec.datatrakdirect.tools.HelpButtonView.class};
        int[] ids = {72, 74, 76, 78, 80, 82, 84, 86, 88, 90, 92, 94, 95};
        for (int i = 0; i < ids.length; i++) {
            View v = current.findViewById(ids[i]);
            assertNotNull("field " + ids[i] + " is not drawn", v);
            if (kinds[i] != null) assertTrue("field " + ids[i] + " is a " + v.getClass().getSimpleName(), kinds[i].isInstance(v));
        }
        ((EditText) current.findViewById(94).findViewById(R.id.txtBarCode)).setText("KIT-0042");
        ((android.widget.SeekBar) current.findViewById(76).findViewById(R.id.seekBarValue)).setProgress(7);
        idle();
        save();
        await("the save", () -> served("POST /form/7") == 1 && !ws.findAll("records", "form_id", 103).isEmpty());
        JSONObject values = ws.findAll("records", "form_id", 103).get(0).getJSONObject("values");
        assertEquals("KIT-0042", values.getString("94"));
        assertEquals("7", values.getString("76"));
    }

    /** A study that audits with reasons asks for a reason for each change of a saved record, and refuses the save without one. */
    @Test
    public void c20_changesOfASavedRecordNeedReasons() throws Exception {
        studyFlag("audit_reason", true);
        openForm("NC-001", "Vital Signs");
        typeField(23, "71");
        save();
        await("the reasons window", () -> served("GET /form/11/4") == 1 && reasons() != null
                && reasons().getView() != null && reasons().getView().findViewById(R.id.tableReason) != null
                && first(reasons().getView().findViewById(R.id.tableReason), EditText.class) != null);
        View d = reasons().getView();
        d.findViewById(R.id.lblSave).performClick();
        idle();
        assertEquals(current.getString(R.string.provide_reason_for_each_change), alertMessage());
        alertOk();
        assertEquals(0, served("POST /form/11"));
        first(d.findViewById(R.id.tableReason), EditText.class).setText("Scale recalibrated");
        d.findViewById(R.id.lblSave).performClick();
        idle();
        await("the reasons saved", () -> served("POST /form/11") == 1 && !ws.find("records", "trans_id", 4).optBoolean("req_reason"));
        JSONObject change = ws.findAll("record_changes", "trans_id", 4).get(0);
        assertEquals("Weight", change.getString("fld_label"));
        assertEquals("Scale recalibrated", change.getString("reason"));
    }

    com.quadetec.datatrakdirect.fragments.subjects.formrender.ReasonsFragment reasons() {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (f instanceof com.quadetec.datatrakdirect.fragments.subjects.formrender.ReasonsFragment)
                return (com.quadetec.datatrakdirect.fragments.subjects.formrender.ReasonsFragment) f;
        return null;
    }
}
