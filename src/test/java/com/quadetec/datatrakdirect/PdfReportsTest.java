/*
 * Robolectric tests that drive the app through saving a report table as a PDF and printing subject
 * records as PDFs, against the test web service `ws`. Each test seeds or overrides that service
 * and walks the UI with helpers inherited from SubjectsTestBase. It then waits for a PdfViewer
 * dialog and checks the written file, the requests served or the text captured by
 * ShadowPdfDocument. The private lookups `viewer()` and `print()` return null until their fragment
 * is ready, so `await` can poll them.
 */
package com.quadetec.datatrakdirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.fragments.reports.QuerySummaryFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.PdfViewer;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.PrintSubjectFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** R25 a report table saved as PDF and viewed; R26 a record printed as PDF with its queries, audit and events. */
@Config(qualifiers = "w411dp-h3000dp", shadows = ShadowPdfDocument.class)
public class PdfReportsTest extends SubjectsTestBase {

    @Test
    public void r25_reportTableIsSavedAsPdfAndViewed() throws Exception {
        openSubjects("admin@standin.test", "Admin#2026");
        String tab = current.getString(R.string.reports);
        // Bottom-menu items are found by a tag equal to their localized label, so the tab is
        // matched by the same string resource.
        view(R.id.bottomMenu).findViewWithTag(tab).performClick();
        idle();
        String title = current.getString(R.string.query_summary_table);
        await("the reports menu", () -> shown(title));
        tapText(title);
        // The wait goes on until the summary fragment has a view and its table reports at least
        // one row; `rows` gives -1 while no adapter is set, which also keeps it waiting.
        await("the summary", () -> fragment() instanceof QuerySummaryFragment && fragment().getView() != null
                && rows(fragment().getView().findViewById(R.id.tableView)) > 0);

        fragment().getView().findViewById(R.id.btnPdf).performClick();
        idle();
        await("the PDF viewer", () -> viewer() != null);
        // The export is named after the report title and stored under Reports in the app's files
        // directory; a non-zero length shows something was written.
        File pdf = new File(current.getFilesDir(), "Reports/" + title + ".pdf");
        assertTrue(pdf.length() > 0);
        assertEquals(title, ((TextView) viewer().requireDialog().findViewById(R.id.navTitle)).getText().toString());
    }

    @Test
    public void r26_recordIsPrintedWithItsQueriesAuditAndEvents() throws Exception {
        // Seeds one query, one field change and one event on trans_id 4, so the printout has a
        // query, an audit and an event page with content.
        ws.insert("queries", null, new JSONObject().put("qu_id", 961).put("trans_id", 4).put("qu_type", 3).put("qu_status", 1)
                .put("qu_desc", "Weight looks high").put("qu_fld_name", "weight").put("qu_fld_id", 23).put("qu_date", "2026-01-06").put("user_id", 3));
        ws.insert("record_changes", "rc_id", new JSONObject().put("trans_id", 4).put("fld_id", 21).put("fld_label", "Initials")
                .put("oldvalue", "ABD").put("newvalue", "ABC").put("change_date", "2026-01-06").put("change_user", "Casey Clinician")
                .put("reason", "Typo").put("table_name", "").put("table_row", ""));
        ws.insert("record_events", "ev_id", new JSONObject().put("trans_id", 4).put("event", "Record saved").put("date", "2026-01-05").put("user_id", 1));
        printRecord("Vital Signs");

        await("the printout", () -> viewer() != null);
        // Each fetch for the printed record is expected exactly once, which catches repeated or
        // skipped loads.
        assertEquals(1, served("GET /query/4/4"));
        assertEquals(1, served("GET /form/8/4"));
        assertEquals(1, served("GET /form/9/4"));
        File pdf = new File(current.getFilesDir(), "Reports/CaseReportForm.pdf");
        // ISO-8859-1 maps every byte to one char, so the binary PDF can be scanned as text; the
        // first /Count match is taken as the page-tree count.
        Matcher count = Pattern.compile("/Count (\\d+)").matcher(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1));
        assertTrue(count.find());
        // the form's page, then the query, field-audit and event report pages
        assertTrue(Integer.parseInt(count.group(1)) >= 4);
        assertEquals("Vital Signs", ((TextView) viewer().requireDialog().findViewById(R.id.navTitle)).getText().toString());
    }

    /** R26: a record whose form can't be read ends the print and takes the wait away. */
    @Test
    public void r26_printEndsWhenTheRecordCannotBeRead() throws Exception {
        // Only the form 7 route fails with 500, whatever the trans_id.
        ws.on("GET", "/form/7/{trans_id}", r -> standin.WebService.reply(500, standin.WebService.error("500 down")));
        // The private `activityIndicator` dialog is read by reflection from the print fragment
        // after the record is tapped.
        Dialog wait = ReflectionHelpers.getField(printRecord("Vital Signs"), "activityIndicator");
        waitFor("the wait to end", () -> !wait.isShowing());
        // A failed read must leave no viewer open.
        assertNull(viewer());
    }

    /** R26: a record whose images can't be fetched is still printed. */
    @Test
    public void r26_recordIsPrintedWhenItsImagesCannotBeFetched() throws Exception {
        // Record 6 on form 103 has empty values, so only the image fetch decides whether printing
        // goes ahead.
        ws.insert("records", null, new JSONObject().put("trans_id", 6).put("st_id", 1).put("sub_id", 1).put("site_id", 1).put("form_id", 103)
                .put("int_id", 3).put("vee_id", 0).put("form_status", 1).put("trans_date", "2026-01-09").put("user_id", 1)
                .put("values", new JSONObject()).put("decoded", new JSONObject()));
        // Every image path gets a 404, yet the viewer must still appear.
        ws.on("GET", "/image/{a}/{b}/{c}/{d}/{e}/{f}", r -> standin.WebService.reply(404, standin.WebService.error("404 no image")));
        printRecord("Assessments");
        await("the printout", () -> viewer() != null);
        // The record's image is requested once with these path segments and is not retried.
        assertEquals(1, served("GET /image/3/103/82/6/-1/1"));
    }

    /** R26: records printed together head their report pages each with its own form's name, not the last one loaded. */
    @Test
    public void r26_eachRecordsReportsNameItsOwnForm() throws Exception {
        signIn(EMAIL, PWD);
        // Calls the PDF loader directly with the activity's private `info` and two records, 4 and
        // 5, skipping the print screens.
        new com.quadetec.datatrakdirect.helpers.Pdf().loadSubjectData(current, ReflectionHelpers.getField(current, "info"),
                new JSONArray().put(new JSONObject().put("trans_id", 4)).put(new JSONObject().put("trans_id", 5)), 1, null);
        waitForReplies();
        // The captured text is passed as the failure message, so a failing run shows which
        // headings were written.
        assertTrue(ShadowPdfDocument.text.toString(), ShadowPdfDocument.text.containsAll(Arrays.asList("Vital Signs - Query Report", "Adverse Event - Query Report")));
    }

    /** Signs in as a tester (the print button shows only for tester accounts) and taps the subject's record in the print list. */
    private PrintSubjectFragment printRecord(String form) throws Exception {
        // Rewrites user 1's email before signing in, so the tester address resolves to that user's
        // row.
        ws.find("users", "user_id", 1).put("email", "tester.a@standin.test");
        openSubjects("tester.a@standin.test", PWD);
        click(R.id.btnPDF);
        // The print list loads asynchronously; waiting for the NC-001 label ensures the tap hits a
        // real row.
        await("the subjects to print", () -> print() != null && findLabel(print().getView(), "NC-001") != null);
        tapIn(print().getView(), "NC-001");
        await("the records to print", () -> findLabel(print().getView(), form) != null);
        tapIn(print().getView(), form);
        return print();
    }

    /**
     * Returns the first PdfViewer whose dialog exists, else null, so callers can poll until the
     * viewer is really shown.
     */
    private PdfViewer viewer() {
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (f instanceof PdfViewer && ((PdfViewer) f).getDialog() != null) return (PdfViewer) f;
        return null;
    }

    /**
     * Returns the first print fragment that has a view, else null.
     */
    private PrintSubjectFragment print() {
        for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments())
            if (f instanceof PrintSubjectFragment && f.getView() != null) return (PrintSubjectFragment) f;
        return null;
    }

    private void tapIn(View root, String text) {
        View v = findLabel(root, text);
        assertNotNull("nothing shows " + text, v);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("nothing clickable holds " + text, v);
        v.performClick();
        idle();
    }

    private static int rows(View table) {
        RecyclerView.Adapter<?> a = ((RecyclerView) table).getAdapter();
        // -1 marks "no adapter yet", kept apart from an empty table's 0.
        return a == null ? -1 : a.getItemCount();
    }
}
