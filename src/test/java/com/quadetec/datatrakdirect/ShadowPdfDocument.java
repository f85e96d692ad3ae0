/*
 * Replaces PdfDocument's native side under Robolectric. startPage hands out a Page whose canvas
 * draws into a real bitmap and also records every drawText string in the static text list.
 * finishPage detaches that canvas and keeps the page's PageInfo, and writeTo serializes the kept
 * page sizes as a minimal PDF of empty pages. Calls must alternate startPage and finishPage, and
 * writeTo refuses while a page is open or after close. Because text is static and cleared by each
 * new document, it holds only the newest document's lines.
 */
package com.quadetec.datatrakdirect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's native PDF writer behind android.graphics.pdf.PdfDocument, which Robolectric does not
 * provide: pages are drawn on bitmap canvases and written as a plain PDF with one page of each page's size.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * PageInfo of each finished page in finish order; writeTo numbers the PDF page objects in this
     * same order.
     */
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    /**
     * The page handed out by startPage and not yet finished, or null; a non-null value blocks
     * another startPage.
     */
    private PdfDocument.Page current;
    /**
     * Set by close; startPage and writeTo then throw, while finishPage and getPages still work.
     */
    private boolean closed;
    /** The text of the last document, as its pages' StaticLayouts and single-line captions draw it, one entry a line. */
    static final List<String> text = new ArrayList<>();

    @Implementation
    protected void __constructor__() {
        // Runs for every new PdfDocument, so a test must read text before another document is
        // built.
        text.clear();
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        if (closed) throw new IllegalStateException("document is closed!");
        if (current != null) throw new IllegalStateException("Previous page not finished!");
        // Math.max(1, …) keeps a zero page size from failing bitmap creation, which needs positive
        // sizes; the PageInfo still carries the original size into the MediaBox.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, info.getPageWidth()), Math.max(1, info.getPageHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence t, int start, int end, float x, float y, Paint paint) {
                // Records only the drawn range start to end, so a multi-line layout that draws
                // line by line adds one entry per line.
                text.add(t.subSequence(start, end).toString());
                super.drawText(t, start, end, x, y, paint);
            }

            @Override
            public void drawText(String t, float x, float y, Paint paint) {
                text.add(t);
                super.drawText(t, x, y, paint);
            }
        };
        // Page has no public constructor here, so it is built by reflection from the recording
        // canvas and the caller's PageInfo.
        current = ReflectionHelpers.callConstructor(PdfDocument.Page.class, ClassParameter.from(Canvas.class, canvas),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
        return current;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        if (page == null || page != current) throw new IllegalStateException("invalid page");
        // Nulls the Page's canvas field so a finished page no longer exposes the recording canvas.
        ReflectionHelpers.setField(page, "mCanvas", null);
        pages.add(page.getInfo());
        current = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (closed) throw new IllegalStateException("document is closed!");
        if (current != null) throw new IllegalStateException("Current page not finished!");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        // Page objects are numbered from 3 because 1 is the catalog and 2 the page tree; two pages
        // give kids "3 0 R 4 0 R ".
        for (int i = 0; i < pages.size(); i++) kids.append(3 + i).append(" 0 R ");
        // offsets holds each object's position in order 1, 2, 3…, as the xref table needs;
        // character count equals byte count because only ASCII is appended and written as
        // ISO-8859-1.
        offsets.add(pdf.length());
        pdf.append("1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        offsets.add(pdf.length());
        pdf.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ").append(pages.size()).append(" >> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ").append(pages.get(i).getPageWidth())
                    .append(' ').append(pages.get(i).getPageHeight()).append("] >> endobj\n");
        }
        // Position of the xref section, written after startxref so a reader can find it.
        int xref = pdf.length();
        // Entry count is the objects plus the free object 0; with two pages that is 2 + 2 + 1 = 5.
        pdf.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
        // Each entry is a ten-digit zero-padded position, generation 00000 and in-use flag n;
        // position 9 gives 0000000009.
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer << /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // A copy, so callers cannot change the recorded page list.
        return new ArrayList<>(pages);
    }

    @Implementation
    protected void close() {
        closed = true;
    }
}
