package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.quadetec.datatrakdirect.cviews.signpad.view.SignPad;
import com.quadetec.datatrakdirect.fragments.subjects.SchVisitFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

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

    /** A number with decimals typed with a slip (two dots) stays as typed when the user moves on to the next field (it crashed the app). */
    @Test
    public void c20_aMistypedDecimalNumberStaysWhenFocusMovesOn() throws Exception {
        openForm("NC-002", "Vital Signs");
        first(current.findViewById(23), EditText.class).requestFocus();
        typeField(23, "72..5");
        first(current.findViewById(21), EditText.class).requestFocus();
        idle();
        assertEquals("72..5", fieldText(23));
    }

    /** Subjects tab → NC-002 → its week 4 visit → the assessment form. */
    void openAssessments() {
        openSubjects();
        tapText("NC-002");
        await("the visits", () -> fragment() instanceof SchVisitFragment && shown("Vital Signs"));
        choose(R.id.spiVisit, "Week 4");
        await("the week 4 visit", () -> shown("Assessments"));
        tapText("Assessments");
        await("the form", () -> fragment() instanceof FormRenderFragment && current.findViewById(94) != null);
    }

    /** Every kind of field draws on the visit's assessment form, and those a user can fill here save their values. */
    @Test
    public void c20_everyFieldTypeDraws() throws Exception {
        openAssessments();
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

    /** Several files picked at once in an upload field are all listed as new files and all sent with the save (none was taken). */
    @Test
    public void c20_severalPickedFilesAreAllAttached() throws Exception {
        openAssessments();
        android.content.ClipData clip = null;
        for (String name : new String[]{"scan-1.pdf", "scan-2.pdf"}) {
            android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(current, "com.quadetec.datatrakdirect.my.package.name.provider",
                    new java.io.File(current.getCacheDir(), name));
            // the picker's provider names the file and hands over its content (a file descriptor is a device's)
            shadowOf(current.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(name.getBytes("UTF-8")));
            if (clip == null) clip = android.content.ClipData.newRawUri(name, uri);
            else clip.addItem(new android.content.ClipData.Item(uri));
        }
        current.findViewById(92).findViewById(R.id.llBrowse).performClick();
        android.content.Intent picked = new android.content.Intent();
        picked.setClipData(clip);
        shadowOf(current).receiveResult(shadowOf(current).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, picked);
        idle();
        assertNotNull(findLabel(current.findViewById(92), "scan-1.pdf"));
        assertNotNull(findLabel(current.findViewById(92), "scan-2.pdf"));
        save();
        await("the save", () -> served("POST /form/7") == 1 && !((FormRenderFragment) fragment()).activityIndicator.isShowing());
        int sent = 0;
        synchronized (ws.log) {
            for (String s : ws.log) if (s.startsWith("POST /image/") && s.contains("/92/")) sent++;
        }
        assertEquals(2, sent);
    }

    /** The partial date's day picker opens on the day the field holds: confirming day 1 keeps day 1 (it opened on day 2). */
    @Test
    public void c20_partialDateDayOneStaysDayOne() throws Exception {
        openAssessments();
        EditText day = current.findViewById(72).findViewById(R.id.txtDay);
        for (int pick = 0; pick < 2; pick++) {
            touch(day);
            android.widget.NumberPicker picker = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.numberSlider);
            if (pick == 0) picker.setValue(0);
            picker.performClick();
            idle();
            assertEquals("1", day.getText().toString());
        }
    }

    /** Opens the assessments form and gives its voice note (field 88) a recording of this many milliseconds. */
    private com.quadetec.datatrakdirect.tools.AudioView voiceNote(int millis) throws Exception {
        openAssessments();
        com.quadetec.datatrakdirect.tools.AudioView voice = current.findViewById(88);
        java.nio.file.Files.write(new java.io.File(voice.getAudioURL()).toPath(), new byte[64]);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(voice.getAudioURL()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(millis, 0));
        return voice;
    }

    /** A voice note that has played to its end plays again on the next tap (the finished player was kept, so later taps did nothing). */
    @Test
    public void c20_voiceNotePlaysAgainAfterItEnds() throws Exception {
        com.quadetec.datatrakdirect.tools.AudioView voice = voiceNote(2000);
        android.widget.TextView state = voice.findViewById(R.id.lblAudioState);
        voice.findViewById(R.id.btnPlayAudio).performClick();
        idle();
        assertEquals("Playing...", state.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("idle", state.getText().toString());
        voice.findViewById(R.id.btnPlayAudio).performClick();
        idle();
        assertEquals("Playing...", state.getText().toString());
    }

    /** Recording started while a voice note plays, then stopped: the counter stops with it (the playback's counter went on ticking). */
    @Test
    public void c20_voiceNoteCounterStopsWhenARecordingStops() throws Exception {
        com.quadetec.datatrakdirect.tools.AudioView voice = voiceNote(60000);
        android.widget.TextView counter = voice.findViewById(R.id.audioProgressLbl);
        voice.findViewById(R.id.btnPlayAudio).performClick();
        idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        voice.findViewById(R.id.btnCaptureAudio).performClick();
        idle();
        assertEquals("Recording...", ((android.widget.TextView) voice.findViewById(R.id.lblAudioState)).getText().toString());
        voice.findViewById(R.id.btnStopAudio).performClick();
        idle();
        String stopped = counter.getText().toString();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(stopped, counter.getText().toString());
    }

    /** A slider that a condition disables is emptied, as a disabled text field is (it showed its lowest value instead). */
    @Test
    public void c20_aSliderDisabledByAConditionIsEmptied() throws Exception {
        // a 0-10 slider on the vital signs, disabled while the subject is fasting (field 27 checked)
        ws.find("forms", "form_id", 102).getJSONObject("form_data").getJSONArray("pages").getJSONObject(0).getJSONArray("objects")
                .put(new JSONObject().put("type", "number").put("_uid_", 32).put("fname", "EFFORT").put("rpt_label", "Effort")
                        .put("x", 220).put("y", 420).put("width", new JSONObject().put("unit", "px").put("value", 300)).put("oheight", 40)
                        .put("special", 0).put("maxlength", 2).put("range", new JSONObject().put("min", "0").put("max", "10"))
                        .put("cond", new org.json.JSONArray().put(new JSONObject().put("_cid_", 1).put("type", 1).put("name", "Off when fasting")
                                .put("items", new org.json.JSONArray().put(new JSONObject().put("value", new JSONObject().put("type", 8).put("value", 27))
                                        .put("compop", 9))))));
        openForm("NC-002", "Vital Signs");
        com.quadetec.datatrakdirect.tools.NumberSliderView effort = current.findViewById(32);
        ((android.widget.SeekBar) effort.findViewById(R.id.seekBarValue)).setProgress(6);
        idle();
        assertEquals("6", effort.getValue());
        first(current.findViewById(27), android.widget.CheckBox.class).performClick();
        idle();
        assertFalse(effort.findViewById(R.id.seekBarValue).isEnabled());
        assertEquals("", effort.getValue());
    }

    /** A field disabled while the initials come after "M": empty or "AB" leaves it on, "XY" turns it off (it was off whatever the initials). */
    @Test
    public void c20_aTextConditionComparesItsValues() throws Exception {
        JSONObject notes = ws.find("forms", "form_id", 102).getJSONObject("form_data").getJSONArray("pages").getJSONObject(0).getJSONArray("objects").getJSONObject(9);
        assertEquals(29, notes.getInt("_uid_"));
        notes.put("cond", new org.json.JSONArray().put(new JSONObject().put("_cid_", 1).put("type", 1).put("items", new org.json.JSONArray().put(new JSONObject()
                .put("value", new JSONObject().put("type", 8).put("value", 21)).put("compop", 3).put("cvalue", new JSONObject().put("type", 1).put("value", "M"))))));
        openForm("NC-002", "Vital Signs");
        for (String initials : new String[]{"AB", "XY"}) {
            assertTrue(first(current.findViewById(29), EditText.class).isEnabled());
            first(current.findViewById(21), EditText.class).requestFocus();
            typeField(21, initials);
            first(current.findViewById(23), EditText.class).requestFocus();
            idle();
        }
        assertFalse(first(current.findViewById(29), EditText.class).isEnabled());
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

    /** The reasons window closed before its save or its load is answered: the late reply leaves the app running (it crashed). */
    @Test
    public void c20_reasonsClosedBeforeTheirReply() throws Exception {
        studyFlag("audit_reason", true);
        openForm("NC-001", "Vital Signs");
        typeField(23, "71");
        save();
        await("the reasons window", () -> reasons() != null && reasons().getView() != null
                && first(reasons().getView().findViewById(R.id.tableReason), EditText.class) != null);
        first(reasons().getView().findViewById(R.id.tableReason), EditText.class).setText("Scale recalibrated");
        java.util.concurrent.CountDownLatch held = hold("POST", "/form/11", new JSONObject().put("error", "Busy"));
        reasons().getView().findViewById(R.id.lblSave).performClick();
        waitHeld("POST /form/11");
        reasons().getView().findViewById(R.id.llClose).performClick();
        idle();
        letGo(held, "POST /form/11", 1);
        back();
        await("the visits", () -> fragment() instanceof SchVisitFragment && shown("Vital Signs"));
        held = hold("GET", "/form/11/{trans_id}", new JSONObject());
        tapText("Vital Signs");
        waitHeld("GET /form/11/{trans_id}");
        reasons().getView().findViewById(R.id.llClose).performClick();
        idle();
        letGo(held, "GET /form/11/4", 2);
    }

    com.quadetec.datatrakdirect.fragments.subjects.formrender.ReasonsFragment reasons() {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (f instanceof com.quadetec.datatrakdirect.fragments.subjects.formrender.ReasonsFragment)
                return (com.quadetec.datatrakdirect.fragments.subjects.formrender.ReasonsFragment) f;
        return null;
    }

    /** A saved record opened without the view-record right: the app says so and leaves the screen free. */
    @Test
    public void c20_aRecordWithoutTheViewRightIsRefused() throws Exception {
        assertEquals("7.22", ws.find("roles", "role_id", 2).getJSONArray("rights").remove(0)); // the coordinator's view-record right
        openSubjects();
        tapText("NC-001");
        await("the visits", () -> fragment() instanceof SchVisitFragment && shown("Vital Signs"));
        tapText("Vital Signs");
        await("the refusal", () -> alertMessage() != null && alertMessage().startsWith("You do not have the view record right"));
        assertFalse(((FormRenderFragment) fragment()).activityIndicator.isShowing());
    }

    /** A signature given and then cleared again before the save: the save still finishes. */
    @Test
    public void c20_aClearedSignatureSaves() throws Exception {
        openAssessments();
        FormRenderFragment fr = (FormRenderFragment) fragment();
        tapText("Signature Needed");
        View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        first(pad, SignPad.class).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        first(pad, SignPad.class).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 40, 0));
        findContaining(pad, current.getString(R.string.save)).performClick();
        idle();
        current.findViewById(86).findViewById(101).performClick(); // the field's clear button
        idle();
        save();
        await("the save", () -> served("POST /form/7") == 1 && !fr.activityIndicator.isShowing());
    }
}
