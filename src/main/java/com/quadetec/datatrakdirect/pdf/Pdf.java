/*
 * Builds paginated PDF reports and form renderings on an Android PdfDocument by drawing onto the
 * canvas of one open page at a time. A caller first sizes the page with setupPDFPage or configure,
 * which derive margins and page size from dpi. makePdf then opens a page, draws a header of logo,
 * title, timestamp and description, lays out a table of JSON header and row cells, writes the file
 * and shows it in a PdfViewer. The table code shares the mutable cursor yPos with colWidth,
 * rowHeight and maxHeight, so each cell draw reads state left by the step before it. The HTML,
 * radio, text, memo and signature methods build detached Android views, render them to bitmaps and
 * paint them onto the current page, so a page must already be open through getPage or
 * initializePage.
 */
package com.quadetec.datatrakdirect.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.helpers.Common;
import com.quadetec.datatrakdirect.helpers.General;
import com.quadetec.datatrakdirect.helpers.Utilities;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.PdfViewer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlAssetsImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class Pdf extends PdfDocument {

    public Info info;
    public Form fo;
    public LoadFormImages formImages;

    /**
     * pageWidth and pageHeight are the printable area left after setSize subtracts the margins,
     * passed through Utilities.dpToPx when a page starts; maxHeight is the tallest cell of the row
     * being drawn, used to centre shorter cells vertically.
     */
    private int pageWidth, pageHeight, maxHeight;
    /**
     * Each margin is a quarter of dpi once setSize has run.
     */
    private double lmargin, rmargin, bmargin;
    public double tmargin;
    /**
     * colWidth is rewritten per column by addRow and addReportHeaders and read by drawColumn and
     * getMaxRowHeight; rowHeight collects the tallest cell drawn in the current row; yPos is the
     * vertical cursor every draw step advances.
     */
    private int colWidth, rowHeight, yPos, pageno;
    public int fontSize, nopages;
    public String headerDesc;
    public int dpi;

    public String rptVersion, rptName;

    private JSONArray rptHeaders, rptData;
    /**
     * The page being drawn; null after closePage until getPage or initializePage starts another.
     */
    private PdfDocument.Page currPage;
    private Context mContext;

    private String title;
    private String desc;

    /**
     * Optional per-column widths as percentages of the usable width; null means equal columns.
     */
    private ArrayList<Integer> colWidthArray;
    public JSONArray allQueryList;

    public Pdf() {
    }

    public void setRptData(JSONArray rptData) {
        this.rptData = rptData;
    }

    public void setRptHeaders(JSONArray rptHeaders) {
        this.rptHeaders = rptHeaders;
    }

    /**
     * Renders rptHdr and rptData as a full report and saves it as "<title>.pdf" in the Reports
     * location returned by Common.mkFile. Any exception or OutOfMemoryError is logged and ends the
     * drawing, but the finally block shows the PdfViewer in every case, so the viewer opens even
     * when writing failed. setupPDFPage must have set info, title and the page size first.
     */
    public void makePdf(Context context, JSONArray rptHdr, JSONArray rptData, FragmentManager supportFragmentManager) {
        try {
            int noOfColumns = rptHdr.length();
            // Equal width per column from the usable width: at dpi 72 pageWidth is 576, less 2 ×
            // 18 gives 540, so 4 columns get 135 each; with zero columns the double division gives
            // Infinity, which the int cast turns into Integer.MAX_VALUE.
            colWidth = (int) ((pageWidth - (lmargin * 2)) / noOfColumns);
            mContext = context;

            rptHeaders = rptHdr;
            this.rptData = rptData;

            addNewPage();

            Canvas canvas = currPage.getCanvas();
            Paint paint = new Paint();

            doHeader(title, desc);

            addReportData(canvas, paint);

            // writeTo rejects a document whose current page is not finished, so the last page is
            // closed first.
            closePage();

            File file = Common.mkFile(mContext, "Reports", String.format("%s.pdf", title));

            try (FileOutputStream out = new FileOutputStream(file)) {
                writeTo(out);
            }

            // After close no further pages can be started on this object.
            close();
        } catch (Exception | OutOfMemoryError e) {
            Log.e("MakePDF", e.toString());
        } finally {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("fileName", title);
            PdfViewer pdfViewer = new PdfViewer();
            pdfViewer.setArguments(args);
            pdfViewer.show(supportFragmentManager, null);
        }
    }

    /**
     * Draws the same header and table as makePdf from the data given to setRptHeaders and
     * setRptData, with the context from setContext. The last page stays open and nothing is
     * written, so the caller must call closePage and write the document; errors are only logged.
     */
    public void displayReport() {
        try {
            yPos = (int) (tmargin);
            rowHeight = 0;

            int noOfColumns = rptHeaders.length();
            colWidth = (int) ((pageWidth - (lmargin * 2)) / noOfColumns);

            addNewPage();

            Canvas canvas = currPage.getCanvas();
            Paint paint = new Paint();

            doHeader(title, desc);

            addReportData(canvas, paint);
        } catch (Exception | OutOfMemoryError e) {
            Log.e("MakePDF", e.toString());
        }
    }

    /**
     * Draws the header band, then each row, starting a new page when the next row would pass the
     * bottom. An exception from the first addReportHeaders reaches the caller, while one inside
     * the row loop is logged and ends the remaining rows.
     */
    public void addReportData(Canvas canvas, Paint paint) throws Exception {

        addReportHeaders(canvas, paint);

        yPos += Utilities.dpToPx(4);

        try {
            for (int i = 0; i < rptData.length(); i++) {
                JSONArray rowData = rptData.getJSONArray(i);

                // getMaxRowHeight lays every cell out at the width currently in colWidth, which
                // after a drawn row is the last column's width.
                maxHeight = getMaxRowHeight(rowData, false);
                // The cursor plus this row's height plus one top margin, converted with pxToDp, is
                // checked against pageHeight; on overflow a new page starts at the top margin and
                // repeats the column headers. addReportHeaders leaves maxHeight at the header
                // height, so the row drawn right after a break is centred against that value.
                if (Utilities.pxToDp(yPos + maxHeight + (int)tmargin) > pageHeight) {
                    addNewPage();
                    Canvas canvas2 = currPage.getCanvas();
                    Paint paint2 = new Paint();

                    addReportHeaders(canvas2, paint2);
                    // Following rows go onto the new page
                    canvas = canvas2;
                }
                addRow(canvas, rowData);
            }
        } catch (Exception ex) {
            Log.e("pdf", ex.toString());
        }
    }

    public void addNewPage() {
        yPos = (int)(tmargin);
        currPage = getPage();
    }

    /**
     * Draws one row left to right starting at lmargin + 5, in the units given to Utilities.dpToPx.
     * Each col_text is trimmed and stripped of line breaks, so wrapping comes only from the column
     * width. rowHeight is reset so drawColumn records this row's tallest cell.
     */
    private void addRow(Canvas canvas, JSONArray rowData) throws Exception {
        int x = (int) lmargin + 5;
        rowHeight = 0;

        String str;

        for (int i = 0; i < rowData.length(); i++) {

            // colWidth must hold this column's width before drawColumn wraps the text, and x
            // advances by the same width.
            colWidth = getWidth(i);

            JSONObject colData = rowData.getJSONObject(i);

            str = General.getStringFromObject(colData, "col_text").trim().replace("\n", "").replace("\r", "");

            drawColumn(canvas, str, Utilities.dpToPx(x));

            x += colWidth;
        }

        // Each row advances by its own tallest cell plus 8.
        yPos = (yPos + rowHeight) + Utilities.dpToPx(8);
    }

    /**
     * With no width list, returns the shared colWidth unchanged; otherwise the column's percentage
     * of the usable width, e.g. 25 of 540 gives 135. An index past the list's end throws
     * IndexOutOfBoundsException.
     */
    private int getWidth(int noColumn) {

        if (colWidthArray == null)

            return colWidth;
        else {
            double perPercentage = colWidthArray.get(noColumn) / 100f;
            return (int) (((pageWidth - (lmargin * 2)) * perPercentage));
        }
    }

    /**
     * Starts page 1 sized from the pageWidth and pageHeight fields set by setSize; unlike getPage
     * it does not finish an open page first, and any failure is only logged.
     */
    public void initializePage(int pageWidth, int pageHeight) {
        try {
            PdfDocument.PageInfo pi = new PdfDocument.PageInfo.Builder(Utilities.dpToPx(this.pageWidth),
                    Utilities.dpToPx(this.pageHeight), 1).create();
            currPage = startPage(pi);
        } catch (Exception et) {
            Log.e("", "");
        }
    }

    public void setColWidthArray(ArrayList<Integer> array) {
        this.colWidthArray = array;
    }

    /**
     * Uses the flag-taking Html.fromHtml in legacy mode from API 24 on, and the one-argument form
     * below that.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Html.fromHtml(source);
        } else {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
    }

    /**
     * Renders a detached view into a new ARGB_8888 bitmap. A view never measured has a measured
     * height of 0, so the fresh views built by the draw methods take the first branch: measure,
     * lay out at the origin, draw at the measured size. Otherwise the bitmap takes the
     * layout-param size, which must then be positive pixels for createBitmap to succeed.
     */
    private Bitmap loadBitmapFromView(View view) {
        if (view.getMeasuredHeight() <= 0) {
            view.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(c);
            return b;
        } else {
            Bitmap b = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(c);
            return b;
        }
    }

    /**
     * Clearing currPage makes a second call harmless, so getPage can always call this first.
     */
    public void closePage() {
        if (currPage != null) {
            finishPage(currPage);
        }
        currPage = null;
    }

    /**
     * Finishes any open page and starts a new one of the page size; each PageInfo is built with
     * page number 1.
     */
    public PdfDocument.Page getPage() {
        closePage();
        PdfDocument.PageInfo pi = new PdfDocument.PageInfo.Builder(Utilities.dpToPx(pageWidth), Utilities.dpToPx(pageHeight), 1).create();
        return startPage(pi);
    }

    /**
     * Draws a line of stroke dpToPx(3) in info.segColor at the cursor, the header_text cells below
     * it, and a closing line under the tallest header, leaving yPos on that line. maxHeight is set
     * from the headers so drawColumn centres shorter headers, and the same paint keeps segColor
     * for both lines.
     */
    private void addReportHeaders(Canvas canvas, Paint paint) throws Exception {

        paint.setColor(info.segColor);
        paint.setStrokeWidth(Utilities.dpToPx(3));
        canvas.drawLine((float)lmargin, yPos, Utilities.dpToPx((int) (pageWidth - lmargin)), yPos, paint);

        yPos += Utilities.dpToPx(2);

        int x = (int) lmargin + 5;
        rowHeight = 0;

        String hdr;

        maxHeight = getMaxRowHeight(rptHeaders, true);

        for (int i = 0; i < rptHeaders.length(); i++) {

            colWidth = getWidth(i);

            JSONObject colData = rptHeaders.getJSONObject(i);
            hdr = General.getStringFromObject(colData, "header_text");

            drawColumn(canvas, hdr, Utilities.dpToPx(x));

            x += colWidth;
        }

        // Moves below the tallest header plus a dpToPx(2) gap before the closing line.
        yPos = (yPos + rowHeight) + Utilities.dpToPx(2);

        canvas.drawLine((float)lmargin, yPos, Utilities.dpToPx((int)(pageWidth - rmargin - 3)), yPos, paint);
    }

    /**
     * Draws one line centred horizontally on the canvas clip bounds and moves yPos down by the
     * text height plus tmargin. The colour also picks the size: Color.GREEN gives 11, any other
     * colour 15, both through dpToPx. Null text draws as empty.
     */
    public void drawCenter(Canvas canvas, Paint paint, String text, int color) {
        paint.setTextAlign(Paint.Align.LEFT);

        paint.setTextSize(Utilities.dpToPx((color == Color.GREEN ? 11 : 15)));

        if (text == null) text = "";
        paint.setColor(color);
        Rect r = canvas.getClipBounds();

        RectF bounds = new RectF(r);
        bounds.right = paint.measureText(text, 0, text.length());
        bounds.bottom = paint.descent() - paint.ascent();
        // Left edge is the clip left plus half the free width, e.g. clip width 600 from 0 and text
        // width 200 give left 200; LEFT alignment is set because this offset already centres the
        // text.
        bounds.left += (r.width() - bounds.right) / 2.0f;

        // ascent is negative, so yPos - ascent places the baseline one ascent below the cursor and
        // the glyph tops at yPos.
        canvas.drawText(text, bounds.left, yPos - paint.ascent(), paint);

        yPos = (int) (yPos + (bounds.bottom + tmargin));
    }

    /**
     * Wraps textCol to the column width as a centred StaticLayout and draws it at x and the cursor
     * without moving yPos; the row's caller advances yPos once all cells are drawn. Text size is
     * 14 times screen density, matching getMaxRowHeight so both measure the same height.
     */
    private void drawColumn(Canvas canvas, String textCol, int x) {

        float scale = mContext.getResources().getDisplayMetrics().density;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.rgb(61, 61, 61));
        textPaint.setTextSize((int) (14 * scale));
        textPaint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        StaticLayout textColLayout = getStaticLayout(textCol, textPaint, Utilities.dpToPx(colWidth));
        int moveY = textColLayout.getHeight();

        // rowHeight ends as the tallest cell drawn since its last reset.
        rowHeight = (rowHeight == 0) ? moveY : rowHeight;

        rowHeight = Math.max(rowHeight, moveY);

        int differenceHeight = 0;

        // Shorter cells move down by half their gap to maxHeight, e.g. maxHeight 60 and a 20-high
        // cell give an offset of 20, centring the cell in the row.
        if (maxHeight > moveY) {
            differenceHeight = maxHeight - moveY;
        }

        if (differenceHeight > 0) {
            differenceHeight = differenceHeight / 2;
        }

        // save and restore keep the translation from shifting later draws on the same canvas.
        canvas.save();

        canvas.translate(x, (yPos + differenceHeight));
        textColLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns the height of the tallest cell, reading header_text for headers and col_text
     * otherwise, or 0 for an empty array. Row text is measured as stored, without the trimming and
     * line-break removal addRow applies before drawing.
     */
    private int getMaxRowHeight(JSONArray rowData, boolean isHeader) throws Exception {

        int moveY = 0;
        String str;

        for (int i = 0; i < rowData.length(); i++) {

            JSONObject colData = rowData.getJSONObject(i);
            str = General.getStringFromObject(colData, isHeader ? "header_text" : "col_text");

            float scale = mContext.getResources().getDisplayMetrics().density;

            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.rgb(61, 61, 61));
            textPaint.setTextSize((int) (14 * scale));
            textPaint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);

            StaticLayout textColLayout = getStaticLayout(str, textPaint, Utilities.dpToPx(colWidth));
            moveY = Math.max(moveY, textColLayout.getHeight());
        }
        return moveY;
    }

    /**
     * Draws multi-line text from the left margin, wrapped to the canvas width less 16
     * density-scaled units and centred within it, then moves yPos below it plus tmargin.
     */
    public void drawCenter2(Canvas canvas, String text) {
        float scale = mContext.getResources().getDisplayMetrics().density;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.rgb(61, 61, 61));
        textPaint.setTextSize((int) (14 * scale));
        textPaint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        StaticLayout textColLayout = getStaticLayout(text, textPaint, canvas.getWidth() - (int) (16 * scale));
        int moveY = textColLayout.getHeight();

        canvas.save();

        canvas.translate((float)lmargin, yPos);
        textColLayout.draw(canvas);
        canvas.restore();

        yPos = (int) (yPos + moveY + tmargin);
    }

    /**
     * Null text becomes empty; spacing multiplier 1, extra 0 and no font padding make the height
     * the plain sum of line heights.
     */
    private StaticLayout getStaticLayout(String text, TextPaint textPaint, int width) {
        if (text == null) text = "";

        return new StaticLayout(text, textPaint, width,
                Layout.Alignment.ALIGN_CENTER, 1.0f,
                0f, false);
    }

    /**
     * Stores info for colours and date formats, title for the heading and file name, and desc for
     * the subtitle, then derives margins and page size from dpi.
     */
    public void setupPDFPage(int dpi, Info info, String title, String desc) {
        this.info = info;
        this.title = title;
        this.desc = desc;
        this.dpi = dpi;
        setSize();
    }

    /**
     * Repeats setSize's arithmetic on the dpi already held, leaving info, title and desc as they
     * are.
     */
    public void setupPDFPage() {
        if (dpi < 36) {
            dpi = 72;
        }

        fontSize = 12;

        pageno = 1;
        nopages = 0;

        lmargin = dpi * 0.25;
        rmargin = dpi * 0.25;
        tmargin = dpi * 0.25;
        bmargin = dpi * 0.25;

        pageWidth = (int) ((int) (dpi * 8.5) - lmargin - rmargin);
        pageHeight = (int) (dpi * 11 - tmargin - bmargin);
    }

    /**
     * Sets only dpi and info before sizing; title and desc keep whatever values they had.
     */
    public void configure(int dpi, Info info) {
        this.dpi = dpi;
        this.info = info;
        setSize();
    }

    /**
     * Any dpi below 36 becomes 72. The page is dpi × 8.5 by dpi × 11 less the margins: at 72 the
     * margins are 18, pageWidth 612 − 36 = 576 and pageHeight 792 − 36 = 756. The table code
     * subtracts lmargin twice more from pageWidth for its usable width.
     */
    private void setSize() {
        if (dpi < 36) {
            dpi = 72;
        }

        fontSize = 12;

        pageno = 1;
        nopages = 0;

        lmargin = dpi * 0.25;
        rmargin = dpi * 0.25;
        tmargin = dpi * 0.25;
        bmargin = dpi * 0.25;

        pageWidth = (int) ((int) (dpi * 8.5) - lmargin - rmargin);
        pageHeight = (int) (dpi * 11 - tmargin - bmargin);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Renders HTML, with images loaded through HtmlAssetsImageGetter, at the given width and draws
     * it at x and y on the current page. A blank fldColor or "-1" becomes "#000000" and is written
     * back into fld; Color.parseColor throws IllegalArgumentException for any other string it
     * cannot parse.
     */
    public void drawAttributedStringInRectWithColor(String text, int x, int y, int width, Field fld) {

        HtmlTextView htmlTextView = new HtmlTextView(mContext);

        htmlTextView.setHtml(text, new HtmlAssetsImageGetter(mContext));

        fld.fldColor = (fld.fldColor.trim().isEmpty() || fld.fldColor.equals("-1")) ? "#000000" : fld.fldColor;

        htmlTextView.setTextColor(Color.parseColor(fld.fldColor));

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        htmlTextView.setLayoutParams(layoutParams);

        Bitmap viewBitmap = loadBitmapFromView(htmlTextView);

        Bitmap bm = Bitmap.createScaledBitmap(viewBitmap, viewBitmap.getWidth(),
                viewBitmap.getHeight(), false);

        this.currPage.getCanvas().drawBitmap(bm, x, y, null);
    }

    /**
     * Builds one row per option: an 18-unit icon, rad_check for each option whose "value" equals
     * value and rad_un_check otherwise, beside its text. align goes straight to setOrientation.
     * The group is rendered and drawn at x and y; an exception is logged instead.
     */
    public void drawRadio(int x, int y, int align, int value, JSONArray options) {

        LinearLayout radioLayout = new LinearLayout(mContext);

        radioLayout.setOrientation(align);

        radioLayout.setGravity(Gravity.CENTER_VERTICAL);

        Drawable icon;

        try {
            for (int i = 0; i < options.length(); i++) {

                boolean selectThis = (value == General.getIntFromObject(options.getJSONObject(i), "value"));

                String sText = General.getStringFromObject(options.getJSONObject(i), "text");

                icon = ContextCompat.getDrawable(mContext, (selectThis ? R.drawable.rad_check : R.drawable.rad_un_check));

                LinearLayout linearLayout = new LinearLayout(mContext);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);

                ImageButton imageButton = new ImageButton(mContext);

                imageButton.setBackground(icon);

                imageButton.setLayoutParams(new ViewGroup.LayoutParams(Utilities.dpToPx(18), Utilities.dpToPx(18)));

                linearLayout.addView(imageButton);

                TextView textView = new TextView(mContext);

                textView.setText(sText);

                textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));

                LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                textViewParam.setMargins(Utilities.dpToPx(1), Utilities.dpToPx(1), Utilities.dpToPx(1), Utilities.dpToPx(1));

                linearLayout.addView(textView, textViewParam);

                radioLayout.addView(linearLayout, textViewParam);
            }

            Bitmap viewBitmap = loadBitmapFromView(radioLayout);

            Bitmap bm = Bitmap.createScaledBitmap(viewBitmap, viewBitmap.getWidth(),
                    viewBitmap.getHeight(), false);

            this.currPage.getCanvas().drawBitmap(bm, x, y, null);
        } catch (Exception e) {
            Log.e("PdfRad", e.toString());
        }
    }

    /**
     * Renders text in one EditText of the given width, at least 100 units wide, and draws it at x
     * and y on the current page.
     */
    public void drawText(int x, int y, int width, String text) {

        EditText editText = new EditText(mContext);

        editText.setText(text);
        editText.setTextSize(14);
        editText.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
        editText.setTextColor(ContextCompat.getColor(mContext, R.color.seg_color));

        editText.setPadding(Utilities.dpToPx(2), Utilities.dpToPx(2), Utilities.dpToPx(2), Utilities.dpToPx(5));

        editText.setMinimumWidth(Utilities.dpToPx(100));

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        editText.setLayoutParams(layoutParams);

        Bitmap viewBitmap = loadBitmapFromView(editText);

        Bitmap bm = Bitmap.createScaledBitmap(viewBitmap, viewBitmap.getWidth(),
                viewBitmap.getHeight(), false);

        this.currPage.getCanvas().drawBitmap(bm, x, y, null);
    }

    /**
     * Places sig in an ImageView of at least 200 by 100 and draws it at x and y; the unmeasured
     * view makes loadBitmapFromView size the bitmap by measuring, not from width and height.
     */
    public void drawSignature(int x, int y, int width, int height, Bitmap sig) {

        ImageView imageView = new ImageView(mContext);

        imageView.setImageBitmap(sig);

        imageView.setMinimumWidth(Utilities.dpToPx(200));
        imageView.setMinimumHeight(Utilities.dpToPx(100));

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);

        imageView.setLayoutParams(layoutParams);

        Bitmap viewBitmap = loadBitmapFromView(imageView);

        Bitmap bm = Bitmap.createScaledBitmap(viewBitmap, viewBitmap.getWidth(),
                viewBitmap.getHeight(), false);

        this.currPage.getCanvas().drawBitmap(bm, x, y, null);
    }

    /**
     * Like drawText but with the empty_box background and a minimum of 200 by 100.
     */
    public void drawMemo(int x, int y, int width, String text) {

        EditText editText = new EditText(mContext);

        editText.setText(text);
        editText.setTextSize(14);
        editText.setBackground(ContextCompat.getDrawable(mContext, R.drawable.empty_box));
        editText.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));

        editText.setPadding(Utilities.dpToPx(2), Utilities.dpToPx(2), Utilities.dpToPx(2), Utilities.dpToPx(5));

        editText.setMinimumWidth(Utilities.dpToPx(200));
        editText.setMinimumHeight(Utilities.dpToPx(100));

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        editText.setLayoutParams(layoutParams);

        Bitmap viewBitmap = loadBitmapFromView(editText);

        Bitmap bm = Bitmap.createScaledBitmap(viewBitmap, viewBitmap.getWidth(),
                viewBitmap.getHeight(), false);

        this.currPage.getCanvas().drawBitmap(bm, x, y, null);
    }

    /**
     * Draws the page header from the cursor: logo, bold title, timestamp, then the description.
     * The pattern joins info.dateFmtX and info.timeFmtX with a space and formats the current time
     * in the default locale; an invalid pattern makes SimpleDateFormat throw
     * IllegalArgumentException.
     */
    private void doHeader(String title, String hdrDesc) {

        Canvas canvas = currPage.getCanvas();

        String strFormat = String.format("%s %s", info.dateFmtX, info.timeFmtX);
        SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat, Locale.getDefault());
        Date date = new Date();

        String currentDate = dateFormat.format(date);

        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo);

        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, Utilities.dpToPx(100), Utilities.dpToPx(100), false);

        // Half the page width minus 50 centres the 100-wide logo, both passed through dpToPx.
        int w = (pageWidth / 2) - 50;

        canvas.drawBitmap(bitmap, Utilities.dpToPx(w), yPos, null);

        // yPos is added twice, so under the logo the cursor gains a gap equal to its start value;
        // from addNewPage that is tmargin, e.g. 18 + dpToPx(100) + 18 at dpi 72.
        yPos = yPos + Utilities.dpToPx(100) + yPos;

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        drawCenter(canvas, paint, title, Color.BLACK);

        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        paint.setColor(Color.GREEN);
        // Passing Color.GREEN makes drawCenter use the smaller size 11 for the date line.
        drawCenter(canvas, paint, currentDate, Color.GREEN);

        paint.setColor(Color.BLACK);
        drawCenter2(canvas, hdrDesc);
    }
}
